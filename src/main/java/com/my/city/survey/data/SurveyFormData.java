package com.my.city.survey.data;

import com.my.city.app.beans.ChoiceOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One question of a survey and the answer given to it. type is "text", "choice", "date" or
 * "time"; a choice answer is the comma-joined option ids (captionValue).
 */
public class SurveyFormData {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_CHOICE = "choice";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_TIME = "time";

    private final JSONObject question;
    private final ArrayList<ChoiceOption> choiceOptions = new ArrayList<>();
    private String captionValue = "";
    private String textValue = "";
    private String dateValue = "";
    private String timeValue = "";

    public SurveyFormData(JSONObject question) {
        this.question = question;
        JSONArray options = question.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            choiceOptions.add(new ChoiceOption(option.optString("id"), option.optString("data")));
        }
    }

    public String getId() {
        return question.optString("id");
    }

    public String getQuestion() {
        return question.optString("question");
    }

    public String getType() {
        return question.optString("type", TYPE_TEXT);
    }

    public boolean isRequired() {
        return question.optInt("required", 0) == 1;
    }

    public boolean isAllowMultipleSelect() {
        return question.optInt("allow_multiple", 0) == 1;
    }

    public ArrayList<ChoiceOption> getChoiceOptions() {
        return choiceOptions;
    }

    /** The results of a closed survey's question: {counts: {optionId: n}} or {answers: [...]}. */
    public JSONObject getResult() {
        JSONObject result = question.optJSONObject("result");
        return result == null ? new JSONObject() : result;
    }

    public void setCaptionValue(String captionValue) {
        this.captionValue = captionValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    /** The answer as sent: option ids for a choice, else the text, date or time entered. */
    public String getAnswer() {
        switch (getType()) {
            case TYPE_CHOICE:
                return captionValue;
            case TYPE_DATE:
                return dateValue;
            case TYPE_TIME:
                return timeValue;
            default:
                return textValue.trim();
        }
    }
}
