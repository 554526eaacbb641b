package com.my.city.survey.data;

import android.os.Parcel;

import com.my.city.app.Print;
import com.my.city.app.beans.Survey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a Survey's fields beyond its title and dates from the JSON the server sent, which the
 * Survey writes whole to a Parcel: id, questions (each {id, question, type, required,
 * allow_multiple, options[], result}) and total_responses.
 */
public final class SurveyJson {
    private SurveyJson() {
    }

    public static JSONObject of(Survey survey) {
        Parcel parcel = Parcel.obtain();
        try {
            survey.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new JSONObject(parcel.readString());
        } catch (Exception e) {
            Print.log(e);
            return new JSONObject();
        } finally {
            parcel.recycle();
        }
    }

    public static String getId(Survey survey) {
        return of(survey).optString("id", "");
    }

    public static JSONArray getQuestions(Survey survey) {
        JSONArray questions = of(survey).optJSONArray("questions");
        return questions == null ? new JSONArray() : questions;
    }

    public static int getTotalResponses(Survey survey) {
        return of(survey).optInt("total_responses", 0);
    }
}
