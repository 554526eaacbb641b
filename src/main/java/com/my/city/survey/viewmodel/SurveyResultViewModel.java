/*
 * Presents the results that are already part of a closed survey's JSON, so no request is made here
 * and this class never posts to networkState. setSurvey and the lazy getFormData cache work as in
 * the answering form and give one SurveyFormData per question. createFormView reads each
 * question's result object and builds one text block from it. For a choice question that is one
 * count line per option; for any other type it is a total followed by each answer.
 */
package com.my.city.survey.viewmodel;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.my.city.app.R;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.beans.Survey;
import com.my.city.survey.NetworkState;
import com.my.city.survey.data.SurveyFormData;
import com.my.city.survey.data.SurveyJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one closed survey, which come with it from the survey list: per question, the
 * count of each option or the answers given.
 */
public class SurveyResultViewModel extends ViewModel {
    private final Application application;
    private final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    /**
     * An empty Survey until setSurvey is called, so the title and field list work before a survey
     * is set.
     */
    private Survey survey = new Survey();
    private List<SurveyFormData> formData;

    public SurveyResultViewModel(Application application) {
        this.application = application;
    }

    public void setSurvey(Survey survey) {
        if (survey != null) {
            this.survey = survey;
            formData = null;
        }
    }

    public MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public boolean hasData() {
        return false;
    }

    public String getFormTitle() {
        return survey.getTitle();
    }

    /** The number of people who answered, as the server counted them. */
    public int getTotalResponse() {
        // Read from total_responses in the survey's JSON; it is 0 when the key is absent or the
        // JSON cannot be read.
        return SurveyJson.getTotalResponses(survey);
    }

    public List<SurveyFormData> getFormData() {
        if (formData == null) {
            formData = new ArrayList<>();
            JSONArray questions = SurveyJson.getQuestions(survey);
            for (int i = 0; i < questions.length(); i++) {
                formData.add(new SurveyFormData(questions.optJSONObject(i)));
            }
        }
        return formData;
    }

    /** The question and its results, one line per option or per answer. */
    public View createFormView(LayoutInflater inflater, SurveyFormData form) {
        View view = inflater.inflate(R.layout.layout_survey_result_question, null, false);
        ((TextView) view.findViewById(R.id.survey_question)).setText(form.getQuestion());
        // All lines are joined with newlines into one string for a single TextView.
        StringBuilder lines = new StringBuilder();
        JSONObject result = form.getResult();
        if (SurveyFormData.TYPE_CHOICE.equals(form.getType())) {
            JSONObject counts = result.optJSONObject("counts");
            for (ChoiceOption option : form.getChoiceOptions()) {
                // Options are listed in the question's own order, including options nobody chose,
                // and a missing counts object or option id counts as 0. For example, options a and
                // b with counts {a:3} give a line for a with 3 and a line for b with 0.
                int count = counts == null ? 0 : counts.optInt(option.getId(), 0);
                // A newline is added only before the second and later lines, so the text never
                // starts with a blank line.
                lines.append(lines.length() > 0 ? "\n" : "").append(application.getString(R.string.survey_option_count, option.getData(), count));
            }
        } else {
            JSONArray answers = result.optJSONArray("answers");
            // Without an answers array, the count line shows 0 and no answers follow it.
            int count = answers == null ? 0 : answers.length();
            lines.append(application.getString(R.string.survey_answer_count, count));
            for (int i = 0; i < count; i++) {
                // Each answer goes on its own line below the count line, and optString turns
                // non-string entries into text.
                lines.append("\n").append(answers.optString(i));
            }
        }
        ((TextView) view.findViewById(R.id.survey_result)).setText(lines.toString());
        return view;
    }

    /**
     * Passes the Application to the ViewModel. modelClass is not checked, so this factory always
     * builds a SurveyResultViewModel.
     */
    public static class SurveyResultViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final Application application;

        public SurveyResultViewModelFactory(Application application) {
            this.application = application;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new SurveyResultViewModel(application);
        }
    }
}
