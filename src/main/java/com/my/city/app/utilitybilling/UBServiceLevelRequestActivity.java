/*
 * Lets the user file a service request for the utility account passed in the "account" intent
 * extra. On creation it reads a site setting that decides whether a request-date field is shown
 * and sent, builds the screen, and, only when an account is present, fetches the available request
 * codes from the server. Their labels fill a picker, with the first one preselected, and the
 * picker dialog writes the chosen index back into selectedServicePos. Submitting validates that
 * index, maps the label back to a code, posts the request, and on success swaps in a confirmation
 * fragment. A failed or empty code fetch shows a message and leaves the screen.
 */
package com.my.city.app.utilitybilling;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetServiceRequestTypesAPIController;
import com.my.city.app.apicontroller.SubmitServiceRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.fragment.UBServiceRequestConfirmationFragment;
import com.my.city.app.utilitybilling.model.UBServiceLevelRequestData;
import com.my.city.app.utilitybilling.model.UBServiceRequestCode;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UBServiceLevelRequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "account" extra and may stay null; in that case codes are never fetched, so
     * validation blocks every submit before this is dereferenced.
     */
    private Account currentAccount;
    /**
     * Replaced as a whole by the server list on a successful, non-empty fetch.
     */
    private List<UBServiceRequestCode> serviceRequestCodes;
    /**
     * Labels shown in the picker, index-aligned with serviceRequestCodes because updateUI appends
     * them in the same order.
     */
    private ArrayList<String> serviceRequestSpinnerList;
    private EditText et_typeOfServiceSpinner;
    private EditText et_requestDate;
    private View et_requestDateLayout;
    private EditText et_instruction;
    private int selectedServicePos; // -1 = no selection
    /**
     * Set once in readIncodeSiteSettings; it decides both the date field's visibility and whether
     * the date is sent on submit.
     */
    private boolean isMunisConnectionType = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ub_service_level_request);
        {
            // Getting intent objects
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                currentAccount = (Account) intent.getExtras().getSerializable("account");
            }
        }

        serviceRequestCodes = new ArrayList<>();
        serviceRequestSpinnerList = new ArrayList<>();
        selectedServicePos = -1;
        // Must run before initUI, which reads isMunisConnectionType to show or hide the
        // request-date field.
        readIncodeSiteSettings();
        initToolbar();
        initUI();
        // Without an account the code list stays empty and selectedServicePos stays -1, so the
        // screen shows but cannot submit.
        if (currentAccount != null) {
            getServiceRequestCodes();
        }
    }

    private void readIncodeSiteSettings(){
        try{
            IncodeSiteSetting incodeSiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
            // True only when the setting exists, its connection type is non-null and it equals
            // "Munis" ignoring case; any exception leaves it false.
            isMunisConnectionType = incodeSiteSetting != null &&
                    incodeSiteSetting.getSiteConnectionType()!=null &&
                    incodeSiteSetting.getSiteConnectionType().equalsIgnoreCase("Munis");
        }catch (Exception e){
            Print.printMessage(e);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submitRequest();
        } else if (id == R.id.et_typeOfServiceSpinner) {
            openServiceDialogFragment();
        } else if (id == R.id.et_requestDateSpinner) {
            openRequestDateDialog();
        }
    }


    private void openRequestDateDialog(){
        try{
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
            final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy ");
            // The listener writes into the same Calendar that seeded the picker, then formats it
            // into the date field.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month,
                                      int day) {
                    // set selected date into the request date field
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    et_requestDate.setText(dateFormat.format(c.getTime()));
                }
            }, mYear, mMonth, mDay);
            // The minimum date is now plus one day, minus one second, so today and earlier days
            // cannot be chosen; at 10:00 the minimum is 09:59:59 the next day, which leaves
            // tomorrow selectable.
            Calendar calendarAfterOneDay = Calendar.getInstance();
            calendarAfterOneDay.add(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(calendarAfterOneDay.getTime().getTime() - 1000);
            datePickerDialog.show();
        }catch (Exception e){
            Print.printMessage(e);
        }
    }
    /**
     * Shows progress while the request runs; each callback dismisses it before acting.
     */
    private void getServiceRequestCodes() {
        GetServiceRequestTypesAPIController apiController = GetServiceRequestTypesAPIController.newInstance(getApplicationContext());
        apiController.postData();
        apiController.startWebService(new WebControllerCallback<List<UBServiceRequestCode>>() {

            @Override
            public void pre() {
                showProgress();
            }

            @Override
            public void postSuccess(List<UBServiceRequestCode> obj) {
                dismissProgress();
                // A null or empty list counts the same as a failure, telling the user the service
                // is unavailable and closing the screen.
                if (obj != null && obj.size() > 0) {
                    serviceRequestCodes = obj;
                    updateUI();
                } else {
                    dismissPage(getString(R.string.service_request_unavailable));
                }
            }

            @Override
            public void postFail(APIController api, String msg) {
                dismissProgress();
                // A server failure also closes the screen, showing the message the server
                // returned.
                dismissPage(msg);
            }

            @Override
            public void onNetworkError() {
                // Network and token errors only show a toast and keep the screen open with no
                // codes, so submit stays blocked by validation.
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Appends to the label list without clearing it and preselects index 0, so the first code is
     * the default choice.
     */
    private void updateUI() {
        for (UBServiceRequestCode requestCode:serviceRequestCodes){
            serviceRequestSpinnerList.add(requestCode.toString());
        }
        if (serviceRequestCodes.size() > 0) {
            et_typeOfServiceSpinner.setText(serviceRequestSpinnerList.get(0));
            selectedServicePos = 0;
        }
    }

    /**
     * Any exception here is swallowed, so missing views leave the toolbar partly styled and do not
     * crash the screen.
     */
    private void initToolbar() {
        try {
            CustomTextView title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            title.setTextColor(Constants.font_color);
            title.setText(getString(R.string.ub_service_request));

            RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
            linearLayout.setBackgroundColor(Constants.topBar_Color);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);
            // Full-screen navigation hides both the top bar and the app bar.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                linearLayout.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }

            findViewById(R.id.actionbar_left_phone).setVisibility(View.INVISIBLE);
            ((FrameLayout) findViewById(R.id.linear)).setVisibility(View.INVISIBLE);
            ImageView backBtn = (ImageView) findViewById(R.id.actionbar_left_back);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    private void initUI() {
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setTextColor(Color.WHITE);
        // mutate() gives this button its own drawable state, so recoloring it does not change
        // other views that share the same background resource.
        GradientDrawable shape = (GradientDrawable) btnSubmit.getBackground();
        shape.mutate();
        shape.setColor(Constants.topBar_Color);
        btnSubmit.setOnClickListener(this);
        {
            //ADDRESS
            CustomTextView tv_serviceAddressLine = (CustomTextView) findViewById(R.id.tv_serviceAddressLine);
            CustomTextView tv_serviceAddressCityState = (CustomTextView) findViewById(R.id.tv_serviceAddressCity);
            if (currentAccount != null) {
                tv_serviceAddressLine.setText(currentAccount.getServiceAddress());
                tv_serviceAddressCityState.setText(currentAccount.getServiceAddressCity());
            }
        }
        {
            // SERVICE TYPE SPINNER
            et_typeOfServiceSpinner = (EditText) findViewById(R.id.et_typeOfServiceSpinner);
            et_typeOfServiceSpinner.setOnClickListener(this);
            // Editing is disabled so the field acts as a tap target that opens the picker dialog.
            Functions.disableEditTextEditing(et_typeOfServiceSpinner);
        }
        {
            // INSTRUCTIONS
            et_instruction = (EditText) findViewById(R.id.et_instructions);
        }
        {
            // REQUEST DATE
            et_requestDate = (EditText)findViewById(R.id.et_requestDateSpinner);
            et_requestDate.setOnClickListener(this);
            Functions.disableEditTextEditing(et_requestDate);
            et_requestDateLayout = findViewById(R.id.et_requestDateSpinnerLayout);
            // The date field is shown only for Munis sites, matching the submit step that sends
            // the date only in that case.
            if (isMunisConnectionType) {
                et_requestDateLayout.setVisibility(View.VISIBLE);
            } else {
                et_requestDateLayout.setVisibility(View.GONE);
            }
        }
    }

    private void submitRequest() {
        // A passing validation implies a selection exists, which in turn means codes loaded and
        // currentAccount is non-null.
        if (!validate()) {
            return;
        }
        UBServiceLevelRequestData requestData = new UBServiceLevelRequestData();
        requestData.setAccountNumber(currentAccount.getAccountNumber());
        requestData.setSpecialInstruction(et_instruction.getText().toString());
        // The date is not validated, so if the user never picked one the field's current text is
        // sent as is.
        if (isMunisConnectionType){
            requestData.setRequestDate(et_requestDate.getText().toString());
        }
        // The label is mapped back to a code by matching descriptions case-insensitively; the
        // first match wins, and if none matches no code is set on the request.
        String selectedServiceType = serviceRequestSpinnerList.get(selectedServicePos);
        for (UBServiceRequestCode serviceCode : serviceRequestCodes) {
            if (serviceCode.getCodeDescription().equalsIgnoreCase(selectedServiceType)) {
                requestData.setServiceRequestCode(serviceCode.getCode());
                break;
            }
        }
        SubmitServiceRequestAPIController apiController = SubmitServiceRequestAPIController.newInstance(getApplicationContext());
        apiController.postData(requestData);
        apiController.startWebService(new WebControllerCallback<Boolean>() {
            @Override
            public void pre() {
                showProgress();
            }

            @Override
            public void postSuccess(Boolean requestSubmitted) {
                dismissProgress();
                // A false result keeps the user on the form with a toast, so they can retry.
                if (requestSubmitted) {
                    openConfirmationPage();
                } else {
                    Functions.showToast(getApplicationContext(), getString(R.string.unable_to_submit_service_request));
                }
            }

            @Override
            public void postFail(APIController api, String msg) {
                dismissProgress();
                Functions.showToast(getApplicationContext(), msg);
            }

            @Override
            public void onNetworkError() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Replaces content_frame without adding to the back stack, so pressing back leaves the
     * activity rather than returning to the form.
     */
    private void openConfirmationPage() {
        UBServiceRequestConfirmationFragment frag = new UBServiceRequestConfirmationFragment();
        FragmentManager fragMng = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMng.beginTransaction();
        fragTran.replace(R.id.content_frame, frag);
        fragTran.commit();
    }

    /**
     * Errors are joined with newlines into one alert; for example, errors "A" and "B" give the
     * message "A\nB". At present the only check is that a service type has been selected.
     */
    private boolean validate() {
        List<String> errorList = new ArrayList<String>();

        // TYPE OF SERVICE REQUIRED
        if (selectedServicePos < 0) {
            errorList.add("Type of service is required");
        }

        if (errorList.size() > 0) {
            String errorMessage = errorList.get(0);
            for (int position = 1; position < errorList.size(); position++) {
                errorMessage = errorMessage + '\n' + errorList.get(position);
            }
            new AlertDialog.Builder(this).setTitle("Error").setMessage(errorMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
            return false;
        }
        return true;
    }

    /**
     * The dialog gets the labels, a title, the field reference and the last chosen index; the
     * listener only stores the new index, which submitRequest later reads.
     */
    private void openServiceDialogFragment() {
        UBDialogFragment frag = new UBDialogFragment();
        frag.setCancelable(true);
        frag.setData(serviceRequestSpinnerList, this.getResources().getString(R.string.ub_type_of_service));
        frag.setTextViewRefAndLastPosition(et_typeOfServiceSpinner, selectedServicePos);
        frag.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object userSelectedObject) {
                selectedServicePos = position;
            }

            @Override
            public void onNothingSelected() {
            }
        });
        frag.show(getSupportFragmentManager(), "typeOfServiceDialog");
    }

    /**
     * The toast is shown before leaving, using the application context so it stays visible after
     * the activity closes.
     */
    private void dismissPage(String message) {
        Functions.showToast(getApplicationContext(), message);
        onBackPressed();
    }
}
