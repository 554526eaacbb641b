/*
 * Turns an open Survey into a list of answerable SurveyFormData fields, builds a view for each
 * field, checks the required answers and posts all answers to the server. setSurvey swaps the
 * survey and clears the cached fields, and getFormData rebuilds them lazily from SurveyJson on its
 * next call. The views from createFormView write into those same cached objects, so validation and
 * submission read what the user entered. The request's progress and failures reach the screen only
 * through the networkState LiveData.
 */
package com.my.city.survey.viewmodel;

import android.app.Application;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Survey;
import com.my.city.app.utils.Functions;
import com.my.city.survey.NetworkState;
import com.my.city.survey.apicontroller.SubmitSurveyAPIController;
import com.my.city.survey.data.SurveyFormData;
import com.my.city.survey.data.SurveyJson;
import com.my.city.survey.presenters.SurveyFormDataViewPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of one open survey: one field per question, the check that every required question is
 * answered, and the sending of the answers.
 */
public class CreateSurveyViewModel extends ViewModel {
    private final Application application;
    private final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    /**
     * Starts as an empty Survey so that getFormTitle and getFormData work before setSurvey is
     * called.
     */
    private Survey survey = new Survey();
    /**
     * Cached fields. Null means they are rebuilt from the current survey on the next getFormData
     * call.
     */
    private List<SurveyFormData> formData;
    private String errorMessage = "";

    public CreateSurveyViewModel(Application application) {
        this.application = application;
    }

    public void setSurvey(Survey survey) {
        // A null survey is ignored, which keeps the previous survey and its entered answers.
        if (survey != null) {
            this.survey = survey;
            // Drops the old survey's fields so that its answers cannot carry over to the new
            // survey.
            formData = null;
        }
    }

    public MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    /** The form is built from the survey each time the screen's view is made. */
    public boolean hasData() {
        return false;
    }

    public String getFormTitle() {
        return survey.getTitle();
    }

    public List<SurveyFormData> getFormData() {
        if (formData == null) {
            formData = new ArrayList<>();
            // SurveyJson parses the survey's JSON again on each call and yields an empty array
            // when there are no questions or the JSON is unreadable. In that case the form has no
            // fields.
            JSONArray questions = SurveyJson.getQuestions(survey);
            for (int i = 0; i < questions.length(); i++) {
                formData.add(new SurveyFormData(questions.optJSONObject(i)));
            }
        }
        return formData;
    }

    /**
     * A question and its answer field. Text is typed; a choice, date or time field opens the
     * presenter's picker when tapped.
     */
    public View createFormView(LayoutInflater inflater, SurveyFormData form, SurveyFormDataViewPresenter presenter) {
        // With no parent passed, the root's XML layout params are not applied here; the caller
        // adds the view to its container.
        View view = inflater.inflate(R.layout.layout_survey_question, null, false);
        ((TextView) view.findViewById(R.id.survey_question)).setText(form.isRequired() ? form.getQuestion() + " *" : form.getQuestion());
        EditText answer = view.findViewById(R.id.survey_answer);
        // Only text questions take typed input. Every other type becomes a non-focusable field
        // that reacts to a click, and that includes a type string the code does not know.
        if (SurveyFormData.TYPE_TEXT.equals(form.getType())) {
            answer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit stores the raw text. getAnswer trims it only when the answer is
                    // read, so an answer of only spaces counts as empty.
                    form.setTextValue(s.toString());
                }
            });
        } else {
            // Because the field is not focusable, the keyboard never opens and a tap goes to the
            // click listener.
            answer.setFocusable(false);
            answer.setOnClickListener(v -> {
                // The type is checked again at click time. For a type other than choice, date or
                // time, the click does nothing.
                if (SurveyFormData.TYPE_CHOICE.equals(form.getType())) {
                    presenter.openDropDownAlert(v, form);
                } else if (SurveyFormData.TYPE_DATE.equals(form.getType())) {
                    presenter.openDatePicker(v, form);
                } else if (SurveyFormData.TYPE_TIME.equals(form.getType())) {
                    presenter.openTimePicker(v, form);
                }
            });
        }
        return view;
    }

    /**
     * Whether every required question has an answer. The screen moves on to the thank-you page
     * when it has, so the answers are sent from here; a refusal by the server is shown as a toast.
     */
    public boolean hasFormValid() {
        // Stops at the first required question, in list order, whose answer is empty, so the
        // message names only that one question.
        for (SurveyFormData form : getFormData()) {
            if (form.isRequired() && form.getAnswer().isEmpty()) {
                errorMessage = application.getString(R.string.survey_answer_required, form.getQuestion());
                return false;
            }
        }
        errorMessage = "";
        // The request is started before true is returned. Its outcome arrives later through
        // networkState, not through this return value.
        submitAnswers();
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private void submitAnswers() {
        try {
            JSONObject answers = new JSONObject();
            for (SurveyFormData form : getFormData()) {
                // Answers are keyed by question id, and every question is included, with an
                // unanswered optional one sent as an empty string. If two questions share an id,
                // JSONObject.put keeps only the later answer.
                answers.put(form.getId(), form.getAnswer());
            }
            // The survey id is read from the survey's JSON and is an empty string when absent.
            SubmitSurveyAPIController.getController(application).postData(SurveyJson.getId(survey), answers.toString())
                    .startWebService(new WebControllerCallback<String>() {
                        @Override
                        public void pre() {
                            // postValue can be called from any thread. The screen sees LOADING,
                            // then either LOADED or an error state.
                            networkState.postValue(NetworkState.LOADING);
                        }

                        @Override
                        public void postSuccess(String message) {
                            networkState.postValue(NetworkState.LOADED);
                        }

                        @Override
                        public void postFail(APIController controller, String message) {
                            networkState.postValue(NetworkState.error(message));
                            // A refusal is stored as an error state carrying the server's message
                            // and is also shown as a toast.
                            Functions.showToast(application, message);
                        }

                        @Override
                        public void onNetworkError() {
                            networkState.postValue(NetworkState.error(application.getString(R.string.no_internet)));
                            Functions.showToast(application, application.getString(R.string.no_internet));
                        }

                        @Override
                        public void onTokenExp() {
                            // A token expiry only sets a generic error state. Unlike the network
                            // and server failures, it shows no toast.
                            networkState.postValue(NetworkState.error(application.getString(R.string.something_wrong)));
                        }
                    });
        } catch (Exception e) {
            // A JSON or controller exception is only printed and networkState is not changed, so
            // the screen receives no outcome.
            Print.e(e);
        }
    }

    /**
     * Passes the Application in, which the default NewInstanceFactory cannot do. modelClass is not
     * checked, so this factory always builds a CreateSurveyViewModel.
     */
    public static class CreateSurveyViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final Application application;

        public CreateSurveyViewModelFactory(Application application) {
            this.application = application;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new CreateSurveyViewModel(application);
        }
    }
}
