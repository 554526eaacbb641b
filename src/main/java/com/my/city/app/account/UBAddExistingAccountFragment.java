/*
 * Builds a form at run time from the utility-billing questions the server returns, with one
 * EditText per question. It sends the answers, keyed by each question's field name, to link an
 * existing account. The questions and answers lists are filled together in postSuccess and read by
 * index in onClick, so index i of one always pairs with index i of the other. After a successful
 * link, the shared flag Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS chooses the next screen: the
 * notification preferences when it is set, otherwise home with the bills on top. Both requests
 * show a progress dialog and close it on every outcome.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetCityUBQuestionsAPIController;
import com.my.city.app.apicontroller.RegisterExistingUBAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.model.UBRegistrationQuestionRequirement;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Links a utility account the user already has with the city: the city's questions (such as the
 * account number and the service zip code) are asked, the answers sent; once linked the bills
 * open, or, when the profile's "Add account" began the link, the account's notification preferences.
 */
public class UBAddExistingAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The container for the generated fields; it is emptied before each fill.
     */
    private LinearLayout questionsLayout;
    /**
     * The questions in server order, index-aligned with answers.
     */
    private final List<UBRegistrationQuestionRequirement> questions = new ArrayList<>();
    private final List<EditText> answers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_add_existing_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The action bar views are static fields on MainActivity. If they are not available,
            // the exception is logged and the form still loads.
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_add_existing_account));
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
        } catch (Exception e) {
            Print.printMessage(e);
        }
        questionsLayout = view.findViewById(R.id.ll_questions);
        Button submit = view.findViewById(R.id.btn_submit);
        submit.setBackgroundColor(Constants.topBar_Color);
        submit.setTextColor(Constants.font_color);
        submit.setOnClickListener(this);
        // Questions are fetched every time the view is created, so returning to this page rebuilds
        // the form.
        loadQuestions();
    }

    private void loadQuestions() {
        GetCityUBQuestionsAPIController controller = GetCityUBQuestionsAPIController.newInstance(getContext());
        controller.postData();
        controller.startWebService(new WebControllerCallback<List<UBRegistrationQuestionRequirement>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(List<UBRegistrationQuestionRequirement> list) {
                dismissProgressDialog();
                // All three are cleared first, so a repeated response does not append duplicate
                // fields.
                questions.clear();
                answers.clear();
                questionsLayout.removeAllViews();
                for (UBRegistrationQuestionRequirement question : list) {
                    EditText answer = new EditText(getContext());
                    answer.setHint(question.getDisplayName());
                    // Only the data type "number", in any case, switches to the numeric keyboard;
                    // every other type keeps the default text input.
                    if ("number".equalsIgnoreCase(question.getDataType())) {
                        answer.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    questionsLayout.addView(answer);
                    questions.add(question);
                    answers.add(answer);
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                showMessageDialog(message);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                // An expired token only closes the dialog, and no message is shown here.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A LinkedHashMap keeps the parameters in question order.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < questions.size(); i++) {
            String value = answers.get(i).getText().toString().trim();
            // Answers are trimmed, so spaces alone count as blank. The first blank answer stops
            // the submit and names its question. For example, if the second field is empty, the
            // dialog names the second question and nothing is posted.
            if (value.isEmpty()) {
                showMessageDialog(getString(R.string.ub_answer_required, questions.get(i).getDisplayName()));
                return;
            }
            // If two questions share a field name, the later answer overwrites the earlier one.
            params.put(questions.get(i).getFieldName(), value);
        }
        RegisterExistingUBAccountAPIController controller = RegisterExistingUBAccountAPIController.newInstance(getContext());
        controller.postData(params);
        controller.startWebService(new WebControllerCallback<Account>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(Account account) {
                dismissProgressDialog();
                showToast(getString(R.string.ub_account_linked, account.getAccountNumber()));
                // The flag is read here, not reset.
                if (Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS) {
                    openNotificationPreferences(account);
                } else {
                    openBills();
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                showMessageDialog(message);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * The new account's notification preferences; saving them pops this flow (link account, add
     * account, this page and the preferences) back to the profile.
     */
    private void openNotificationPreferences(Account account) {
        // The account goes in as a Serializable argument with the edit action. The transaction is
        // added to the back stack, so Back returns to this page.
        NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", account);
        bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /** Back to the home, and the bills over it, now with the linked account. */
    private void openBills() {
        try {
            // moveToHome runs first, and then the bills replace the content on top of it.
            // commitAllowingStateLoss lets this commit even after the activity's state has been
            // saved, though the transaction is then not restored.
            MainActivity.instance.moveToHome();
            MainActivity.instance.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new UtilityBillingMainFragment()).addToBackStack(null).commitAllowingStateLoss();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
