/*
 * Shows a fill-in form for one survey, which arrives as the "data" parcelable argument, and checks
 * the form on submit. onCreate reads the survey, and onViewCreated hands it to a view model scoped
 * to this fragment, which supplies the form title, the field list and a view for each field. Field
 * views call back into this fragment, as the form presenter, to open a choice dialog, a date
 * picker or a time picker, and the chosen values are written into that field's form data. On
 * submit the view model validates the form: a pass replaces the page with the completion page, and
 * a failure shows its error message as a toast.
 */
package com.my.city.survey;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.beans.Survey;
import com.my.city.app.databinding.LayoutFragmentCreateSurveyBinding;
import com.my.city.app.dialog.MultipleChoiceFormDialog;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;
import com.my.city.survey.data.SurveyFormData;
import com.my.city.survey.presenters.SurveyFormDataViewPresenter;
import com.my.city.survey.viewmodel.CreateSurveyViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CreateSurveyFragment extends BaseFragment implements SurveyFormDataViewPresenter, View.OnClickListener {
    private static String TAG = "CreateSurveyFragment";
    private LayoutFragmentCreateSurveyBinding viewDataBinding;
    private CreateSurveyViewModel createSurveyViewModel;
    private Survey survey;


    public CreateSurveyFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.layout_fragment_create_survey, container, false);
        return viewDataBinding.getRoot();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the argument here, before any view exists, makes survey ready when initViewModel
        // passes it on in onViewCreated; with no argument bundle, survey stays null.
        fetchArgument();
    }

    private void fetchArgument() {
        try {
            if (getArguments() != null) {
                survey = getArguments().getParcelable("data");
            }
        } catch (Exception ex) {
            Print.e(ex);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        updateToolbar();
        initUI();


    }

    private void initUI() {
        viewDataBinding.submit.setOnClickListener(this);
    }

    private void updateToolbar() {
        try {
            // The shared top bar is held in static fields of MainActivity, so each page resets its
            // colours, title and back button when it is shown.
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.instance.onBackPressed();
                }
            });
            Utils.setCityNumber(MainActivity.btn_city_no, false);
        } catch (Exception ex) {
            Print.e(ex);
        }
    }

    private void initViewModel() {
        try {
            // Scoped to this fragment, the view model survives configuration changes of its view
            // but not the removal of the fragment; the factory gives it the application.
            createSurveyViewModel = new ViewModelProvider(this,
                    new CreateSurveyViewModel.CreateSurveyViewModelFactory(getActivity().getApplication()))
                    .get(CreateSurveyViewModel.class);


            createSurveyViewModel.setSurvey(survey);
            // Any state other than the LOADING constant, compared by reference, dismisses the
            // progress dialog. A FAILED state then shows its message as a dialog or as a toast, as
            // its showDialogForError flag chooses. A null state dismisses the dialog, then fails
            // on reading status, and the catch logs it.
            createSurveyViewModel.getNetworkState().observe(getViewLifecycleOwner(), new Observer<NetworkState>() {
                @Override
                public void onChanged(@Nullable NetworkState networkState) {
                    try {
                        if (networkState == NetworkState.LOADING)
                            showProgressDialog();
                        else
                            dismissProgressDialog();

                        if (networkState.status == NetworkState.Status.FAILED) {
                            if (networkState.showDialogForError)
                                Functions.showSimpleDialog(getActivity(), getString(R.string.app_name), networkState.msg, "OK");
                            else
                                Functions.showToast(getActivity(), networkState.msg);
                        }
                    } catch (Exception ex) {
                        Print.e(TAG, "API network state", ex);
                    }
                }
            });
            // The form views are built only when hasData() returns false.
            if (!createSurveyViewModel.hasData()) fetchDataAndInitForm();
        } catch (Exception ex) {
            Print.e(ex);
        }
    }


    private void fetchDataAndInitForm() {
        try {
            // Clearing the container first stops a repeated build from adding every field twice.
            viewDataBinding.formContainer.removeAllViews();
            viewDataBinding.formTitle.setText(createSurveyViewModel.getFormTitle());

            if (createSurveyViewModel.getFormData() != null && createSurveyViewModel.getFormData().size() > 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                // Each field is followed by a divider, so n fields add 2n children and the last
                // one is a divider; passing this fragment as presenter routes each field's
                // dropdown and picker requests back to the methods below.
                for (int i = 0; i < createSurveyViewModel.getFormData().size(); i++) {
                    SurveyFormData form = createSurveyViewModel.getFormData().get(i);
                    viewDataBinding.formContainer.addView(createSurveyViewModel.createFormView(layoutInflater, form, CreateSurveyFragment.this));
                    viewDataBinding.formContainer.addView(layoutInflater.inflate(R.layout.layout_survey_divider, null, false));
                }
            }
        } catch (Exception ex) {
            Print.e(ex);
        }
    }

    @Override
    public void onClick(SurveyFormData surveyFormData) {

    }

    @Override
    public void openDropDownAlert(View view, SurveyFormData formData) {
        try {
            // The field view must be an EditText; any other view throws on the cast, the catch
            // only logs it, and no dialog opens.
            EditText textView = (EditText) view;
            MultipleChoiceFormDialog multipleChoiceFormDialog = new MultipleChoiceFormDialog();
            multipleChoiceFormDialog.setChoiceOptions(formData.getChoiceOptions());
            multipleChoiceFormDialog.setMultiple(formData.isAllowMultipleSelect());
            // Not cancelable, so Back or a tap outside does not close the dialog.
            multipleChoiceFormDialog.setCancelable(false);
            multipleChoiceFormDialog.setOnSelectListener(new MultipleChoiceFormDialog.OnSelected() {
                @Override
                public void onCancelDone(boolean isSuccess, ArrayList<ChoiceOption> switchAlertOptions, ArrayList<ChoiceOption> selectedIds) {
                    // A cancel leaves both the field text and its form data unchanged.
                    if (isSuccess) {
                        try {
                            // The text is cleared first, so val starts empty and both strings are
                            // rebuilt from the selected options only. For two selected options
                            // with data A and B and ids 3 and 5, val becomes " A, B" and id
                            // becomes "3,5". The caption value keeps the ids and the text value
                            // keeps the labels.
                            textView.setText("");
                            String val = textView.getText().toString().trim();
                            String id = "";
                            for (int i = 0; i < selectedIds.size(); i++) {
                                if (selectedIds.get(i).isSelected()) {
                                    if (val.trim().length() > 0) val += ",";
                                    if (id.trim().length() > 0) id += ",";
                                    val += " " + selectedIds.get(i).getData();
                                    id += selectedIds.get(i).getId();
                                }
                            }
                            formData.setCaptionValue(id);
                            formData.setTextValue(val);
                            textView.setText(val);
                        } catch (Exception ex) {
                            Print.e(ex);
                        }
                    }
                }
            });
            multipleChoiceFormDialog.show(getFragmentManager(), "choice");
        } catch (Exception ex) {
            Print.e(ex);
        }
    }

    @Override
    public void openDatePicker(View view, SurveyFormData surveyFormData) {

        try {
            EditText textView = (EditText) view;

            // The dialog opens on today's date. DatePicker months are zero-based like Calendar
            // months, so the picked month goes straight into the calendar; month index 2 formats
            // as "03". The stored date value is the same MM-dd-yyyy text that is shown in the
            // field.
            final String myFormat = "MM-dd-yyyy";
            final SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            final Calendar myCalendar = Calendar.getInstance();

            int year = myCalendar.get(Calendar.YEAR);
            int month = myCalendar.get(Calendar.MONTH);
            int day = myCalendar.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    myCalendar.set(Calendar.YEAR, i);
                    myCalendar.set(Calendar.MONTH, i1);
                    myCalendar.set(Calendar.DAY_OF_MONTH, i2);
                    textView.setText(sdf.format(myCalendar.getTime()));
                    surveyFormData.setDateValue(textView.getText().toString());
                }
            }, year, month, day);
            datePickerDialog.show();
        } catch (Exception ex) {
            Print.e(ex);
        }
    }

    @Override
    public void openTimePicker(View view, SurveyFormData surveyFormData) {
        try {
            EditText textView = (EditText) view;
            final Calendar myCalendar = Calendar.getInstance();

            int year = myCalendar.get(Calendar.YEAR);
            int month = myCalendar.get(Calendar.MONTH);
            int day = myCalendar.get(Calendar.DAY_OF_MONTH);
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            TimePickerDialog mTimePicker;
            // The picker opens at the current hour and minute in 24-hour mode; hour 14 and minute
            // 5 are shown and stored as "14:05".
            mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    myCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                    myCalendar.set(Calendar.MINUTE, selectedMinute);
                    textView.setText(sdf.format(myCalendar.getTime()));
                    surveyFormData.setTimeValue(textView.getText().toString());
                }
            }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true);//Yes 24 hour time
            mTimePicker.show();

        } catch (Exception ex) {
            Print.e(ex);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the submit button has this page as its click listener.
        checkFormData();
    }

    private void checkFormData() {
        try {
            Functions.hideKeyboard(getActivity());
            if (createSurveyViewModel.hasFormValid()) {
                // The completion page replaces the content frame without a back-stack entry of its
                // own, using a plain commit; a failed check keeps the form as it is.
                Fragment fragment = new SurveyCompleteFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            } else {
                Functions.showToast(getContext(), createSurveyViewModel.getErrorMessage());
            }
        } catch (Exception ex) {
            Print.e(ex);
        }
    }
}
