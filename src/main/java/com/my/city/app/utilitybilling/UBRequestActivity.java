/*
 * Builds the service-request form, then on submit checks it, wraps it in a service-level request
 * and posts it to the server. Subclasses decide the title, the request code, which fields are
 * required and how the fields become the instruction text. onCreate must finish before any
 * subclass touches the fields, since it loads the account extra and finds every field. A tap on
 * the date field opens a picker limited to tomorrow and later; a tap on submit runs validation and
 * then the web call, whose outcome either shows the confirmation fragment or a toast.
 */
package com.my.city.app.utilitybilling;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitServiceRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.fragment.UBServiceRequestConfirmationFragment;
import com.my.city.app.utilitybilling.model.UBServiceLevelRequestData;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The form shared by the connect and disconnect requests: name, phone, an address, the date the
 * service should start or stop (from tomorrow on) and instructions. It is sent as a service request
 * of the subclass's code, the form's details in the instructions; success shows the confirmation.
 */
public abstract class UBRequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "account" extra in onCreate; null when the screen was opened without one, as
     * for a new connection.
     */
    protected Account currentAccount;
    /**
     * Null until onCreate finds them, so subclasses may use them only after calling
     * super.onCreate.
     */
    protected EditText et_name, et_phone, et_address, et_requestDate, et_instructions;

    protected abstract String getTitleText();

    /** The service request code sent for this form. */
    protected abstract String getServiceCode();

    /** The first missing field's message, or null when the form is complete. */
    protected abstract String validate();

    /** The form's details as the instructions of the request. */
    protected abstract String getInstructions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ub_connect_request);
        // A missing extra leaves currentAccount null rather than failing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            currentAccount = (Account) getIntent().getExtras().getSerializable("account");
        }
        TextView title = findViewById(R.id.actionbar_tv_title);
        title.setText(getTitleText());
        title.setTextColor(Constants.font_color);
        findViewById(R.id.topbar_rl_bg).setBackgroundColor(Constants.topBar_Color);
        findViewById(R.id.actionbar_left_back).setOnClickListener(v -> onBackPressed());
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        et_requestDate = findViewById(R.id.et_requestDateSpinner);
        et_instructions = findViewById(R.id.et_instructions);
        // Typing is disabled, so the date can only come from the picker and always has the
        // picker's format.
        Functions.disableEditTextEditing(et_requestDate);
        et_requestDate.setOnClickListener(this);
        Button submit = findViewById(R.id.btn_submit);
        submit.setBackgroundColor(Constants.topBar_Color);
        submit.setTextColor(Constants.font_color);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the date field and the submit button, told apart by view id.
        if (v.getId() == R.id.et_requestDateSpinner) {
            openRequestDateDialog();
        } else if (v.getId() == R.id.btn_submit) {
            submitRequest();
        }
    }

    private void openRequestDateDialog() {
        final Calendar c = Calendar.getInstance();
        // The picker opens on tomorrow, with the current time of day kept in the calendar.
        c.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, day) -> {
            // Keeps the time of day from the calendar; the picker's month is zero-based, so month
            // 0 is written as "01".
            c.set(year, month, day);
            et_requestDate.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The minimum is tomorrow at this time less one second, so today and earlier days cannot
        // be chosen while tomorrow can.
        dialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
        dialog.show();
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty in validation.
     */
    protected static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void submitRequest() {
        // The subclass's required fields are checked first; the date message appears only when
        // those pass.
        String error = validate();
        if (error == null && TextUtils.isEmpty(text(et_requestDate))) {
            error = getString(R.string.ub_request_date_required);
        }
        if (error != null) {
            Functions.showSimpleDialog(this, getString(R.string.ub_error), error, getString(R.string.alert_close));
            return;
        }
        UBServiceLevelRequestData data = new UBServiceLevelRequestData();
        // A connect request has no account, so it is sent with an empty account number.
        data.setAccountNumber(currentAccount != null ? currentAccount.getAccountNumber() : "");
        data.setServiceRequestCode(getServiceCode());
        data.setSpecialInstruction(getInstructions());
        data.setRequestDate(text(et_requestDate));
        // The application context is handed over so the controller is not tied to this activity.
        SubmitServiceRequestAPIController controller = SubmitServiceRequestAPIController.newInstance(getApplicationContext());
        controller.postData(data);
        // pre shows the progress indicator and every outcome below dismisses it before doing
        // anything else.
        controller.startWebService(new WebControllerCallback<Boolean>() {
            @Override
            public void pre() {
                showProgress();
            }

            @Override
            public void postSuccess(Boolean submitted) {
                dismissProgress();
                // The confirmation replaces whatever fills the content frame; the result flag
                // itself is not examined.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new UBServiceRequestConfirmationFragment()).commit();
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgress();
                // The server's message is shown when present; otherwise a generic failure text.
                Functions.showToast(getApplicationContext(), TextUtils.isEmpty(message) ? getString(R.string.unable_to_submit_service_request) : message);
            }

            @Override
            public void onNetworkError() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgress();
                // An expired token only produces a retry message here; no sign-in is started.
                Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }
}
