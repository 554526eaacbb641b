/*
 * Shows the results of one survey. onCreate reads a Survey parcelable from the argument "data".
 * onViewCreated then builds a fragment-scoped view model, hands it that survey, observes its
 * network state to drive a progress dialog and error messages, and fills the form container when
 * the view model reports no data. Last, it restyles the shared MainActivity toolbar. Every step
 * catches and logs its own exceptions, so a failure leaves the screen partly built instead of
 * crashing.
 */
package com.my.city.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Survey;
import com.my.city.app.databinding.LayoutFragmentSurveyResultBinding;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;
import com.my.city.survey.data.SurveyFormData;
import com.my.city.survey.viewmodel.SurveyResultViewModel;

public class SurveyResultFragment extends BaseFragment {
    private static final String TAG = "SurveyResultFragment";
    private LayoutFragmentSurveyResultBinding viewDataBinding;
    private SurveyResultViewModel surveyResultViewModel;
    /**
     * Stays null when there are no arguments or no "data" entry, and is passed to setSurvey as it
     * is.
     */
    private Survey survey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.layout_fragment_survey_result, container, false);
        return viewDataBinding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read here so survey is already set when onViewCreated later passes it to
        // the view model.
        fetchArgument();
    }

    private void fetchArgument() {
        try {
            if (getArguments() != null) {
                survey = getArguments().getParcelable("data");
            }
        } catch (Exception e) {
            Print.e(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        updateToolbar();
    }

    /**
     * The toolbar views are static fields on MainActivity shared by every screen, so this fragment
     * resets colour, title and buttons on each view creation. It hides the phone button and routes
     * the back arrow to MainActivity.instance.onBackPressed().
     */
    private void updateToolbar() {
        try {
            MainActivity.topbar_rl_bg
                    .setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title
                    .setText(Constants.parent_name);
            MainActivity.actionbar_tv_title
                    .setTextColor(Constants.font_color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.instance.onBackPressed();
                }
            });

            Utils.setCityNumber(MainActivity.btn_city_no, false);

        } catch (Exception e) {
            Print.e(e);
        }
    }

    private void initViewModel() {
        try {
            // The provider is scoped to this fragment, so the same view model instance is returned
            // across configuration changes while the fragment lives.
            surveyResultViewModel = new ViewModelProvider(this,
                    new SurveyResultViewModel.SurveyResultViewModelFactory(getActivity().getApplication())).get(SurveyResultViewModel.class);
            surveyResultViewModel.setSurvey(survey);
            // Bound to the view lifecycle, so updates stop once the view is destroyed. LOADING is
            // compared by reference with the shared constant, and any other state dismisses the
            // dialog.
            surveyResultViewModel.getNetworkState().observe(getViewLifecycleOwner(), new Observer<NetworkState>() {
                @Override
                public void onChanged(NetworkState networkState) {
                    try {
                        if (networkState == NetworkState.LOADING) {
                            showProgressDialog();
                        } else {
                            dismissProgressDialog();
                        }
                        // A failed state shows its message as a dialog when showDialogForError is
                        // set and as a toast otherwise; other states only toggle the progress
                        // dialog.
                        if (networkState.status == NetworkState.Status.FAILED) {
                            if (networkState.showDialogForError) {
                                Functions.showSimpleDialog(getActivity(), getString(R.string.app_name), networkState.msg, "OK");
                            } else {
                                Functions.showToast(getActivity(), networkState.msg);
                            }
                        }
                    } catch (Exception e) {
                        Print.e(TAG, "API network state", e);
                    }
                }
            });

            // The form is built only when the view model says it has no data yet.
            if (!surveyResultViewModel.hasData()) {
                fetchDataAndInitForm();
            }

        } catch (Exception e) {
            Print.e(e);
        }
    }

    /**
     * Builds the form from values the view model already holds and requests nothing itself. The
     * container is cleared first so a repeated call does not stack duplicate rows.
     */
    private void fetchDataAndInitForm() {
        try {
            viewDataBinding.formContainer.removeAllViews();

            viewDataBinding.formTitle.setText(surveyResultViewModel.getFormTitle());
            // The count is appended to a fixed label, e.g. 12 gives "Total Number of response :
            // 12".
            viewDataBinding.totalResponse.setText("Total Number of response : " + surveyResultViewModel.getTotalResponse());

            // A null or empty list leaves only the title and the response count on screen.
            if (surveyResultViewModel.getFormData() != null && surveyResultViewModel.getFormData().size() > 0) {

                LayoutInflater layoutInflater = LayoutInflater.from(getContext());

                // Each entry adds two children, its form view and then a divider, so 3 entries
                // give 6 children, the last being a divider.
                for (int index = 0; index < surveyResultViewModel.getFormData().size(); index++) {
                    SurveyFormData surveyFormData = surveyResultViewModel.getFormData().get(index);

                    //add form view
                    View formView = surveyResultViewModel.createFormView(layoutInflater, surveyFormData);
                    viewDataBinding.formContainer.addView(formView);

                    //add divider
                    viewDataBinding.formContainer.addView(layoutInflater.inflate(R.layout.layout_survey_divider, null, false));
                }
            }
        } catch (Exception e) {
            Print.e(e);
        }
    }
}
