package com.my.city.survey.presenters;

import android.view.View;

import com.my.city.survey.data.SurveyFormData;

/**
 * What a survey form's fields ask of their screen: the pickers that fill a field's view.
 */
public interface SurveyFormDataViewPresenter {
    void onClick(SurveyFormData surveyFormData);

    void openDropDownAlert(View view, SurveyFormData formData);

    void openDatePicker(View view, SurveyFormData surveyFormData);

    void openTimePicker(View view, SurveyFormData surveyFormData);
}
