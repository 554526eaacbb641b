/*
 * Shows and saves notification preferences for one account, and builds one of two layouts by
 * account type. "UB" accounts get an email reminder page and a second page of usage alerts; "WA"
 * accounts get waste reminder settings for each calendar zone. onViewCreated reads the account,
 * action and zone index from the arguments and builds the views in initUI. It then either fetches
 * the UB settings from the server or applies the stored waste preferences. User choices live in
 * the switches, text fields and two channel maps; bottomButtonPressed validates them and sends
 * them through the matching API controller, then unwinds the back stack or opens the next screen
 * depending on whether the action edits existing preferences.
 */
package com.my.city.app.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.EditUBNotificationInfoAPIController;
import com.my.city.app.apicontroller.GetUBNotificationInfoAPIController;
import com.my.city.app.apicontroller.GetWasteSettingAPIController;
import com.my.city.app.apicontroller.SaveWasteAddressAPIController;
import com.my.city.app.apicontroller.SaveWasteNotificationAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.beans.WasteNotificationInfo;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.model.GetWasteSettingModel;
import com.my.city.app.utilitybilling.model.UBInsiteNotificationInfo;
import com.my.city.app.utilitybilling.model.UBNotificationInfo;
import com.my.city.app.utilitybilling.model.UBTSMNotificationInfo;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;
import com.santalu.maskedittext.MaskEditText;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Acts as its own click, switch and focus listener, so onClick, onCheckedChanged and onFocusChange
 * dispatch on the view id. Calendar labels added at runtime reuse onClick, with ids equal to their
 * zone index.
 */
public class NotificationPreferencesFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    public static final int NOTIFICATION_UPDATED_REQUEST_CODE = 665;
    /**
     * Replaced by the "account" argument in onViewCreated. Its account type decides which half of
     * the layout is built and which APIs are called.
     */
    private Account account;

    private View v;
    /**
     * US currency formatter for the billing threshold field and the bill statistics, e.g. 45.5 is
     * shown as "$45.50".
     */
    private NumberFormat currencyFormat;
    /**
     * Prints two decimals, e.g. 3.14159 becomes "3.14". It also rounds the parsed billing
     * threshold in onFocusChange.
     */
    private DecimalFormat twoDecimalsFormat;
    // UB Account
    private LinearLayout ll_UBAccountUI;
    private LinearLayout ll_insiteNotificationInfo;
    private LinearLayout ll_tsmNotificationInfo;
    private LinearLayout ll_leakAlert;
    private LinearLayout ll_billingThresholdAlert;
    private LinearLayout ll_consumptionThresholdAlert;
    private LinearLayout ll_waterThreshold;
    private LinearLayout ll_electricThreshold;
    private LinearLayout ll_gasThreshold;
    private TextView tv_usageAlertText;
    private TextView tv_usageAlertEmail;
    private TextView tv_usageAlertVoice;
    private Switch sw_utilityUsageAlerts;
    private Switch sw_leakAlerts;
    private Switch sw_billingThresholdAlerts;
    private Switch sw_consumptionThresholdAlerts;
    private Switch sw_emailReminders;
    private MaskEditText et_tsmNotificationPhone;
    private EditText et_tsmNotificationEmail;
    private EditText et_insiteNotificationEmail;
    private EditText et_billingThresholdAmount;
    private EditText et_waterConsumptionThreshold;
    private EditText et_electricConsumptionThreshold;
    private EditText et_gasConsumptionThreshold;
    private TextView tv_billingThresholdStats;
    private TextView tv_waterThresholdStats;
    private TextView tv_electricThresholdStats;
    private TextView tv_gasThresholdStats;
    /**
     * Selected usage-alert channels for UB accounts. setupUBAccountNotificationTypeData creates it
     * with all four keys false, and the toggle code only flips keys that are already present.
     */
    private Map<NotificationType, Boolean> utilityUsageNotificationSelection;
    /**
     * Parsed billing threshold in dollars. 0 means no amount was entered, which validateInputs
     * rejects while the billing threshold switch is on.
     */
    private double billingThresholdAmount;

    // Waste Account
    private LinearLayout ll_wasteAccountUI;
    private LinearLayout ll_updateProfile;
    private EditText et_email;
    private MaskEditText et_phoneNumber;
    private TextInputLayout til_phoneNumber;
    private TextInputLayout til_email;
    private Switch tv_wasteReminderText;
    private Switch tv_wasteReminderEmail;
    private Switch tv_wasteReminderPush;
    private EditText et_wasteDayPicker;
    private EditText et_wasteTimePicker;
    /**
     * Waste reminder channels loaded from the account's stored reminder type. Saving reads the
     * three switches instead of this map.
     */
    private Map<NotificationType, Boolean> wasteReminderNotificationSelection;
    /**
     * Indices 0 and 1 match selectedDayPosition. The chosen string itself is sent as the day type
     * and compared case-insensitively with stored preferences.
     */
    private final String[] daySelections = {"Day of", "Day before"};
    private int selectedDayPosition;
    /**
     * Default time shown in the field and the seed for the time picker. onCreate sets it to 7:00,
     * and only the picker's OK button changes it afterwards.
     */
    private Calendar wasteNotificationTime;

    /**
     * 0 shows the email reminder section and 1 the usage alert section; switchPage is the only
     * code that changes it.
     */
    private int currentPageIndex;
    private Button firstPageButton;
    private Button secondPageButton;
    /**
     * Site-wide flag for email reminders. When false, the UB screen starts on page 1 and the back
     * arrow on page 1 leaves the screen.
     */
    private boolean isEmailReminderSettingOn;
    /**
     * Holds the UB settings. It starts as empty objects so the UI code can read it before the
     * fetch finishes, and the server result replaces it.
     */
    private UBNotificationInfo notificationInfo;
    /**
     * When it equals "EDIT_NOTIFICATION_PREFERENCES" (case-insensitive), the screen edits existing
     * settings: Skip is hidden, the buttons say Save, and saving returns to earlier screens
     * instead of opening the registration completion page.
     */
    private String action;

    /**
     * Zone whose waste preference is shown and saved. onViewCreated sets it to the "zone_index"
     * argument, or 0 if that is absent.
     */
    private int selectedCalendarIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getSupportFragmentManager();
        account = new Account();
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        twoDecimalsFormat = new DecimalFormat("0.00");
        // Only the hour and minute are used; the date part of this Calendar is never shown. Hour 7
        // and minute 0 give a default of "7:00 AM".
        wasteNotificationTime = Calendar.getInstance();
        wasteNotificationTime.set(Calendar.HOUR_OF_DAY, 7); // Set hours
        wasteNotificationTime.set(Calendar.MINUTE, 0); // Set minutes to 0
        // Empty nested info objects let updateControlsFromInsiteSettings and validateInputs run
        // before a fetch succeeds, or when it never does.
        notificationInfo = new UBNotificationInfo();
        notificationInfo.setInsiteNotificationInfo(new UBInsiteNotificationInfo());
        notificationInfo.setTsmNotificationInfo(new UBTSMNotificationInfo());
        IncodeSiteSetting siteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
        // A missing site setting counts as email reminders being off.
        isEmailReminderSettingOn = siteSetting != null && siteSetting.isEmailRemindersEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_preferences, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initUI because initUI and updateToolbarUI both branch on the
        // account type and the action.
        Bundle bundle = getArguments();
        selectedCalendarIndex = 0;
        if (bundle != null) {
            if (bundle.getSerializable("account") != null) {
                account = (Account) bundle.getSerializable("account");
            }
            if (!TextUtils.isEmpty(bundle.getString("action"))) {
                action = bundle.getString("action");
            }
            selectedCalendarIndex = bundle.getInt("zone_index", 0);
        }
        v = view;
        // Pan mode shifts the window so the focused field stays visible above the keyboard,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initUI();
        updateToolbarUI();

        // UB settings load asynchronously, and updateUIWithUserData runs when the fetch succeeds.
        // WA data is already held in the account, so it is applied at once while the waste setting
        // request is still running. loadPreferenceForZoneIndex runs last because it overwrites the
        // email and phone that updateUIWithUserData set.
        if (account.getAccountType().equalsIgnoreCase("UB")) {
            getUBAccountNotificationPreferences();
        } else if (account.getAccountType().equalsIgnoreCase("WA")) {
            callGetWasteSettingAPI();
            updateUIWithUserData();
            loadPreferenceForZoneIndex(selectedCalendarIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands control of the nav bar icons back to the activity; updateToolbarUI turned it off.
        MainActivity.automaticallyChangeNavBarIcons = true;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Calendar labels get ids 0..n-1 in setupWasteAccountTypeUI, so any id below the zone
            // count is treated as a label tap. This relies on layout resource ids being larger
            // than the zone count.
            if (account!=null && account.getZones().size()>0 && id<account.getZones().size()) {
                for (int i=0; i<account.getZones().size(); i++) {
                    account.getZones().get(i).setSelected(false);
                    updateCalendarLabelUI(i, account.getZones().get(i).getSelected());
                }
                loadPreferenceForZoneIndex(id);
            } else if (id == R.id.tv_skip) {
                skip();
            } else if (id == R.id.tv_usageAlertText || id == R.id.tv_usageAlertEmail || id == R.id.tv_usageAlertVoice) {
                updateUsageAlertNotificationType(id);
            } else if (id == R.id.tv_wasteReminderText || id == R.id.tv_wasteReminderEmail || id == R.id.tv_wasteReminderPush) {
                // waste reminder switches are handled in onCheckedChanged
            } else if (id == R.id.btn_firstPage || id == R.id.btn_secondPage) {
                bottomButtonPressed();
            } else if (id == R.id.et_wasteTimePicker) {
                openTimePickerDialog();
            } else if (id == R.id.et_wasteDayPicker) {
                openDaySelectionDialog();
            }
        } catch (Exception e) {
            // Any exception thrown by a handler is logged, and the tap is otherwise ignored. One
            // example is threshold text that does not parse as a number in validateInputs.
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * Marks one zone as selected and restyles every calendar label. It then fills the waste form
     * in layers: profile email and phone, the default time and day, all channels off, and finally
     * the zone's stored preference, if any.
     */
    public void loadPreferenceForZoneIndex(int index) {
        // An index beyond the zone list leaves the current selection and the form untouched.
        if (account==null || index >= account.getZones().size()) {
            return;
        }
        // Every zone is cleared first so exactly one label ends up highlighted.
        for (int i=0; i<account.getZones().size(); i++) {
            account.getZones().get(i).setSelected(false);
            updateCalendarLabelUI(i, account.getZones().get(i).getSelected());
        }
        account.getZones().get(index).setSelected(true);
        updateCalendarLabelUI(index, account.getZones().get(index).getSelected());
        selectedCalendarIndex = index;
        WasteNotificationInfo preference = account.getZones().get(selectedCalendarIndex).getPreference();
        UserInfo userData = AppPreference.getInstance(getContext()).getUserData();
        if (!TextUtils.isEmpty(userData.getEmail())) {
            et_email.setText(userData.getEmail());
        } else {
            et_email.setText("");
        }

        if (!TextUtils.isEmpty(userData.getPhoneNumber())) {
            // Strips parentheses, whitespace and hyphens so the masked field gets bare digits,
            // e.g. "(123) 456-7890" becomes "1234567890".
            et_phoneNumber.setText(userData.getPhoneNumber().replaceAll("[()\\s-]+", "").trim());
        } else {
            et_phoneNumber.setText("");
        }

        // Unchecking first means any channel missing from the preference shows as off. Each
        // setChecked that changes state fires onCheckedChanged.
        tv_wasteReminderEmail.setChecked(false);
        tv_wasteReminderPush.setChecked(false);
        tv_wasteReminderText.setChecked(false);

        //text views for time and day notifications.
        DateFormat fmt = new SimpleDateFormat("h:mm a");
        et_wasteTimePicker.setText(fmt.format(wasteNotificationTime.getTime()));
        et_wasteDayPicker.setText(daySelections[0]);
        selectedDayPosition = 0;
        if (preference != null) {

            et_email.setText(preference.getEmail());
            et_phoneNumber.setText(preference.getPhone().replaceAll("[()\\s-]+", "").trim());

            String wasteReminderType = preference.getWasteReminderType();
            // The stored type is channel names joined by "|", in the format built by
            // callSaveAndUpdateWasteNotification. For example, "email|push" checks the email and
            // push switches; unknown tokens are ignored.
            StringTokenizer st = new StringTokenizer(wasteReminderType, "|");
            // The do-while calls nextToken before testing, so this count check keeps an empty
            // string from throwing NoSuchElementException.
            if (st.countTokens() > 0) {
                do {
                    String nextToken = st.nextToken();
                    if (nextToken.equalsIgnoreCase("push")) {
                        tv_wasteReminderPush.setChecked(true);
                    } else if (nextToken.equalsIgnoreCase("email")) {
                        tv_wasteReminderEmail.setChecked(true);
                    } else if (nextToken.equalsIgnoreCase("text")) {
                        tv_wasteReminderText.setChecked(true);
                    }
                } while (st.hasMoreTokens());
            }
            if (preference.getTime().length() > 0) {
                et_wasteTimePicker.setText(preference.getTime());
            }
            // Only "Day before" changes the position. Any other non-empty value keeps the "Day of"
            // default set above.
            if (preference.getDayType().trim().length() > 0) {
                if (preference.getDayType().equalsIgnoreCase(daySelections[1])) {
                    selectedDayPosition = 1;
                    et_wasteDayPicker.setText(daySelections[1]);
                }
            }

        }

        // Runs for all three channels explicitly, because setChecked does not fire the listener
        // when the state is unchanged. Without this, the email and phone fields could keep a
        // visibility that no longer matches their switches.
        updateSingleNotificationTypeUI(R.id.tv_wasteReminderEmail, tv_wasteReminderEmail.isChecked());
        updateSingleNotificationTypeUI(R.id.tv_wasteReminderPush, tv_wasteReminderPush.isChecked());
        updateSingleNotificationTypeUI(R.id.tv_wasteReminderText, tv_wasteReminderText.isChecked());
    }

    /**
     * Switches the billing threshold field between a plain number while it has focus and a
     * formatted currency string otherwise.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.et_billingThresholdAmount) {
            // On focus, the raw value replaces the currency text, e.g. "$45.50" becomes "45.5", so
            // the user edits a plain number.
            if (hasFocus && billingThresholdAmount != 0) {
                et_billingThresholdAmount.setText(String.valueOf(billingThresholdAmount));
                return;
            }

            // Leaving the field empty resets the amount to 0, which counts as no threshold.
            if (!hasFocus && et_billingThresholdAmount.getText().toString().equalsIgnoreCase("")) {
                billingThresholdAmount = 0;
                return;
            }

            if (!hasFocus) {
                try {
                    String formattedAmount = et_billingThresholdAmount.getText().toString();
                    // A leading US currency symbol is dropped before parsing, so leaving an
                    // already formatted value without edits still parses.
                    if (!TextUtils.isEmpty(formattedAmount) && formattedAmount.startsWith(Currency.getInstance(Locale.US).getSymbol())) {
                        formattedAmount = formattedAmount.substring(1);
                    }
                    double amount = Double.parseDouble(formattedAmount);
                    // Rounds to two decimals by formatting and parsing back: "$45.678" gives
                    // 45.678, then "45.68", and is finally shown as "$45.68".
                    amount = Double.valueOf(twoDecimalsFormat.format(amount));
                    billingThresholdAmount = amount;
                    formattedAmount = currencyFormat.format(amount);
                    et_billingThresholdAmount.setText(formattedAmount);
                } catch (Exception e) {
                    Print.printMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Handles the UB master switch and the three waste channel switches. The other switches
     * registered here, such as the email reminder switch and the sub-alert switches, match no
     * branch.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
        int id = compoundButton.getId();
        if (id == R.id.sw_utilityUsageAlerts) {
            LinearLayout ll_usageAlertsSubSettings = v.findViewById(R.id.ll_usageAlertsSubSettings);
            if (isSelected) {
                ll_usageAlertsSubSettings.setVisibility(View.VISIBLE);
            } else {
                // Turning the master switch off also turns off every sub-alert and clears all
                // channel selections, so a later save sends them all disabled. Each sub-switch
                // change re-enters this method but matches no branch.
                sw_leakAlerts.setChecked(false);
                sw_billingThresholdAlerts.setChecked(false);
                sw_consumptionThresholdAlerts.setChecked(false);
                ll_usageAlertsSubSettings.setVisibility(View.GONE);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertText, false);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertEmail, false);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertVoice, false);
                resetNotificationMapSelection(utilityUsageNotificationSelection);
            }
        } else {
            // For waste switches, only the matching email or phone field is shown or hidden.
            // Saving reads the switch state directly.
            if (id == R.id.tv_wasteReminderText) {
                updateSingleNotificationTypeUI(R.id.tv_wasteReminderText, tv_wasteReminderText.isChecked());
            } else if (id == R.id.tv_wasteReminderEmail) {
                updateSingleNotificationTypeUI(R.id.tv_wasteReminderEmail, tv_wasteReminderEmail.isChecked());
            } else if (id == R.id.tv_wasteReminderPush) {
                updateSingleNotificationTypeUI(R.id.tv_wasteReminderPush, tv_wasteReminderPush.isChecked());
            }
        }
    }

    /**
     * Puts the profile email into the read-only insite field, then fetches the UB settings by
     * account number and identifier. On success the result replaces notificationInfo and the whole
     * UB form is refreshed. On any failure the empty defaults from onCreate stay and only a toast
     * is shown.
     */
    private void getUBAccountNotificationPreferences() {
        UserInfo userData = AppPreference.getInstance(getContext()).getUserData();
        et_insiteNotificationEmail.setText(userData.getEmail());
        String accountIdentifier = account.getAccountIdentifier();
        String accountNumber = account.getAccountNumber();
        GetUBNotificationInfoAPIController controller = GetUBNotificationInfoAPIController.newInstance(getContext());
        controller.postData(
                accountNumber,
                accountIdentifier
        );
        controller.startWebService(new WebControllerCallback<UBNotificationInfo>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(UBNotificationInfo info) {
                dismissProgressDialog();
                if (info != null) {
                    notificationInfo = info;
                    updateUIWithUserData();
                }
            }

            @Override
            public void postFail(APIController controller, String error) {
                dismissProgressDialog();
                showToast(error);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Fills the statistics labels under each threshold input and adds the service units to the
     * consumption hints, e.g. an average of 12.5 in unit "gal" gives "Average daily use = 12.50
     * gal" and the hint "Water (gal)". It is called only from the consumption branch of
     * updateControlsFromTSMSettings, so the billing stats are written only when consumption alerts
     * are also available.
     */
    private void getAccountBillingUsageStats() {
        UBTSMNotificationInfo tsmNotificationInfo = notificationInfo.getTsmNotificationInfo();
        if (tsmNotificationInfo != null) {
            if (tsmNotificationInfo.isBillingThresholdAlertAvailable()) {
                double averageBillAmount = tsmNotificationInfo.getAverageBillAmount();
                double highestBillAmount = tsmNotificationInfo.getHighestBillAmount();
                String stats = String.format("Your average bill for the last 12 months was %s.Your highest bill in the last 12 months was %s.", currencyFormat.format(averageBillAmount), currencyFormat.format(highestBillAmount));
                tv_billingThresholdStats.setText(stats);
            }
            if (tsmNotificationInfo.isConsumptionThresholdAlertAvailable()) {
                if (tsmNotificationInfo.hasWaterService()) {
                    double averageDailyUse = tsmNotificationInfo.getWaterAverageDailyUse();
                    String waterUnit = tsmNotificationInfo.getWaterUnit();
                    String stats = String.format("Average daily use = %s %s", twoDecimalsFormat.format(averageDailyUse), waterUnit);
                    tv_waterThresholdStats.setText(stats);
                    TextInputLayout til_waterThresholdInputLayout = v.findViewById(R.id.til_waterThresholdInputLayout);
                    til_waterThresholdInputLayout.setHint("Water (" + waterUnit + ")");
                }
                if (tsmNotificationInfo.hasElectricService()) {
                    double averageDailyUse = tsmNotificationInfo.getElectricAverageDailyUse();
                    String electricUnit = tsmNotificationInfo.getElectricUnit();
                    String stats = String.format("Average daily use = %s %s", twoDecimalsFormat.format(averageDailyUse), electricUnit);
                    tv_electricThresholdStats.setText(stats);
                    TextInputLayout til_electricThresholdInputLayout = v.findViewById(R.id.til_electricThresholdInputLayout);
                    til_electricThresholdInputLayout.setHint("Electric (" + electricUnit + ")");
                }
                if (tsmNotificationInfo.hasGasService()) {
                    double averageDailyUse = tsmNotificationInfo.getGasAverageDailyUse();
                    String gasUnit = tsmNotificationInfo.getGasUnit();
                    String stats = String.format("Average daily use = %s %s", twoDecimalsFormat.format(averageDailyUse), gasUnit);
                    tv_gasThresholdStats.setText(stats);
                    TextInputLayout til_gasThresholdInputLayout = v.findViewById(R.id.til_gasThresholdInputLayout);
                    til_gasThresholdInputLayout.setHint("Gas (" + gasUnit + ")");
                }
            }
        }
    }

    /**
     * Applies loaded data to the form for the current account type. For UB it also decides whether
     * the screen can be used at all and which page to start on.
     */
    private void updateUIWithUserData() {
        if (account.getAccountType().equalsIgnoreCase("UB")) {
            updateControlsFromInsiteSettings();
            updateControlsFromTSMSettings();
            // With neither site email reminders nor the usage alert service there is nothing to
            // edit. In edit mode an error dialog whose close button goes back is shown; otherwise
            // the registration flow moves on to the completion page.
            if (!isEmailReminderSettingOn && !notificationInfo.isTSMEnabled()) {
                // No Notification Config available
                if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                    showErrorDialog(getString(R.string.notification_settings_not_available));
                } else {
                    openAccountRegistrationCompletionPage();
                }
                return;
            }

            // Page 0 holds only the email reminder switch, so without site email reminders the
            // user starts on the usage alert page.
            if (!isEmailReminderSettingOn) {
                // insite notification info not available show TSM notification UI
                switchPage(1);
            }
        } else if (account.getAccountType().equalsIgnoreCase("WA")) {
            UserInfo userData = AppPreference.getInstance(getContext()).getUserData();
            // The email prefers the account's stored waste info and falls back to the profile. The
            // phone follows the same order, with separators stripped.
            WasteNotificationInfo wasteNotificationInfo = account.getWasteNotificationInfo();
            if (wasteNotificationInfo != null) {
                et_email.setText(wasteNotificationInfo.getEmail());
            } else if (!TextUtils.isEmpty(userData.getEmail())) {
                et_email.setText(userData.getEmail());
            }

            if (wasteNotificationInfo != null) {
                et_phoneNumber.setText(wasteNotificationInfo.getPhone().replaceAll("[()\\s-]+", "").trim());
            } else {
                if (!TextUtils.isEmpty(userData.getPhoneNumber())) {
                    et_phoneNumber.setText(userData.getPhoneNumber().replaceAll("[()\\s-]+", "").trim());
                }
            }
        }
    }

    /**
     * Flips one usage-alert channel in the map and recolours its tile. Choosing a channel also
     * turns on the master switch, whose listener then reveals the sub-alert options; deselecting
     * one never turns the master switch off.
     */
    private void updateUsageAlertNotificationType(int id) {
        NotificationType notificationType = getNotificationType(id);
        if (notificationType != null) {
            if (utilityUsageNotificationSelection.containsKey(notificationType)) {
                Boolean isSelected = !utilityUsageNotificationSelection.get(notificationType);
                utilityUsageNotificationSelection.put(notificationType, isSelected);
                // UI component;
                updateSingleNotificationTypeUI(id, isSelected);
                if (isSelected) {
                    if (!sw_utilityUsageAlerts.isChecked()) {
                        sw_utilityUsageAlerts.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Flips one waste channel entry and shows or hides its input field. It is called once per
     * token while the stored reminder type loads, so a repeated token flips the entry back off.
     */
    private void updateWasteReminderNotificationType(int id) {
        NotificationType notificationType = getNotificationType(id);
        if (notificationType != null) {
            if (wasteReminderNotificationSelection.containsKey(notificationType)) {
                Boolean isSelected = !wasteReminderNotificationSelection.get(notificationType);
                wasteReminderNotificationSelection.put(notificationType, isSelected);
                // UI component;
                updateSingleNotificationTypeUI(id, isSelected);
            }
        }
    }

    /**
     * Maps a tile or switch id to its channel. PUSH exists only for waste reminders and VOICE only
     * for usage alerts; any other id gives null, which callers skip.
     */
    private NotificationType getNotificationType(int id) {
        if (id == R.id.tv_usageAlertText || id == R.id.tv_wasteReminderText) {
            return NotificationType.TEXT;
        } else if (id == R.id.tv_usageAlertEmail || id == R.id.tv_wasteReminderEmail) {
            return NotificationType.EMAIL;
        } else if (id == R.id.tv_wasteReminderPush) {
            return NotificationType.PUSH;
        } else if (id == R.id.tv_usageAlertVoice) {
            return NotificationType.VOICE;
        }
        return null;
    }

    /**
     * Colours a calendar label, whose id is its zone index. A selected label gets the primary fill
     * with white text, and an unselected one the inverse. A LayerDrawable background is coloured
     * through its layer with id R.id.layer; a label with neither kind of background keeps its
     * look.
     */
    private void updateCalendarLabelUI(int id, boolean isSelected) {
        TextView textView = v.findViewById(id);

        if (textView != null) {
            GradientDrawable gradientDrawable = null;
            if (textView.getBackground() instanceof GradientDrawable) {
                gradientDrawable = (GradientDrawable) textView.getBackground();
            } else if (textView.getBackground() instanceof LayerDrawable) {
                gradientDrawable = (GradientDrawable) ((LayerDrawable) textView.getBackground()).findDrawableByLayerId(R.id.layer);
            }

            if (gradientDrawable != null) {
                if (isSelected) {
                    gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
                }
            }
        }
    }

    /**
     * Shows or hides the email or phone field for the waste channel switches and recolours
     * usage-alert tiles. Waste switches keep their background, while usage tiles get the selected
     * colour or white.
     */
    private void updateSingleNotificationTypeUI(int id, boolean isSelected) {
        TextView textView = v.findViewById(id);
        if (textView != null) {
            GradientDrawable gradientDrawable = null;
            if (textView.getBackground() instanceof GradientDrawable) {
                gradientDrawable = (GradientDrawable) textView.getBackground();
            } else if (textView.getBackground() instanceof LayerDrawable) {
                gradientDrawable = (GradientDrawable) ((LayerDrawable) textView.getBackground()).findDrawableByLayerId(R.id.layer);
            }

            if (isSelected) {
                if (id == R.id.tv_wasteReminderEmail) {
                    til_email.setVisibility(View.VISIBLE);
                } else if (id == R.id.tv_wasteReminderText) {
                    til_phoneNumber.setVisibility(View.VISIBLE);
                }
            } else {
                if (id == R.id.tv_wasteReminderEmail) {
                    til_email.setVisibility(View.GONE);
                } else if (id == R.id.tv_wasteReminderText) {
                    til_phoneNumber.setVisibility(View.GONE);
                }
            }

            if (gradientDrawable != null) {
                if (isSelected) {
                    if (id == R.id.tv_wasteReminderText || id == R.id.tv_wasteReminderEmail || id == R.id.tv_wasteReminderPush) {
                        // do nothing
                    } else {
                        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.ub_notification_type_selected));
                    }
                } else {
                    if (id == R.id.tv_wasteReminderText || id == R.id.tv_wasteReminderEmail || id == R.id.tv_wasteReminderPush) {
                        // do nothing
                    } else {
                        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Leaves the flow without saving. Nothing happens if the main activity instance is absent.
     */
    private void skip() {
        if (MainActivity.instance != null) {
            MainActivity.instance.moveToHome();
        }
    }

    /**
     * Handles both bottom buttons. A UB account on page 0 with the usage alert service just moves
     * to page 1, without validating. In every other case the inputs are validated and the matching
     * save runs.
     */
    private void bottomButtonPressed() {
        if (account.getAccountType().equalsIgnoreCase("UB") && currentPageIndex == 0 && notificationInfo.isTSMEnabled()) {
            switchPage(1);
        } else if (validateInputs()) {
            if (account.getAccountType().equalsIgnoreCase("WA")) {
                // A waste account without an identifier has no saved address yet.
                // callSaveWasteAddress stores the address and then calls this method again, and
                // the second pass reaches the notification save.
                if (account.getAccountIdentifier() == null || account.getAccountIdentifier().isEmpty()) {
                    callSaveWasteAddress();
                } else {
                    Bundle bundle = getArguments();
                    // When the flow should end on RecycleFragment, the whole back stack is cleared
                    // inclusively after saving and the recycling page opens. Any non-empty message
                    // returned by the server is shown as a toast.
                    if (bundle != null && bundle.containsKey("flowEndFragment")) {
                        String endFragmentName = bundle.getString("flowEndFragment");
                        if (!TextUtils.isEmpty(endFragmentName) && endFragmentName.equalsIgnoreCase("RecycleFragment")) {
                            callSaveAndUpdateWasteNotification(new Callback<String>() {
                                @Override
                                public void reply(String value) {
                                    if (value != null && value.length() > 0) {
                                        showToast(value);
                                    }
                                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    openWasteWikiPage();
                                }
                            });
                        }
                    } else {
                        // Without a flow end, the usual completion path runs with the server's
                        // message.
                        callSaveAndUpdateWasteNotification(new Callback<String>() {
                            @Override
                            public void reply(String value) {
                                completePageBaseOnAction(value);
                            }
                        });
                    }
                }
            } else if (account.getAccountType().equalsIgnoreCase("UB")) {
                // UB saves reach this point only on page 1, or when the account has no usage alert
                // service.
                updateNotificationInfo();
            }
        }
    }

    /**
     * Sends the account's service address and coordinates as a GeoResult. On success, the
     * identifier and number returned for the waste account are copied onto this account before
     * bottomButtonPressed runs again. Because the identifier is now set, that second pass saves
     * the notification instead of saving the address again.
     */
    private void callSaveWasteAddress() {
        GeoResult geoResult = new GeoResult();
        geoResult.setLongitude(account.getWasteLocationLng());
        geoResult.setLatitude(account.getWasteLocationLat());
        geoResult.setCityLine(account.getServiceAddressCity());
        geoResult.setStreetLine(account.getServiceAddress());
        geoResult.setPostalCode(account.getServiceAddressZip());
        geoResult.setStateLine(account.getServiceAddressState());

        SaveWasteAddressAPIController saveWasteAddressAPIController =
                SaveWasteAddressAPIController.getController(getContext());
        saveWasteAddressAPIController.postData(geoResult, null);
        saveWasteAddressAPIController.setWebControllerCallback(new WebControllerCallback<ArrayList<TrashInfo>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(ArrayList<TrashInfo> arrayList) {
                dismissProgressDialog();
                NotificationPreferencesFragment.this.account.setAccountIdentifier(saveWasteAddressAPIController.getWasteAccount().getAccountIdentifier());
                NotificationPreferencesFragment.this.account.setAccountNumber(saveWasteAddressAPIController.getWasteAccount().getAccountNumber());
                bottomButtonPressed();
            }

            @Override
            public void postFail(APIController apiController, String str) {
                dismissProgressDialog();
                showToast(str);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });
        saveWasteAddressAPIController.startWebService();
    }

    /**
     * Sends the selected zone's reminder settings. After a success it calls the callback,
     * dismisses the progress dialog and copies the sent values onto the account-level waste info.
     * Nothing is sent when the selected zone index is out of range.
     */
    private void callSaveAndUpdateWasteNotification(final Callback<String> callback) {
        try {
            if (account != null && selectedCalendarIndex>=0 && selectedCalendarIndex<account.getZones().size()) {
                SaveWasteNotificationAPIController controller = SaveWasteNotificationAPIController.getController(getContext());
                String phoneNumber = et_phoneNumber.getText().toString();
                String email = et_email.getText().toString();
                String notificationType = "";
                // Builds the channel string in the fixed order email, text, push, joined by "|".
                // For example, email and push checked give "email|push", and no channel gives an
                // empty string; the loaders parse this same format.
                if (tv_wasteReminderEmail.isChecked()) {
                    notificationType = "email";
                }
                if (tv_wasteReminderText.isChecked()) {
                    if (notificationType.length() == 0) {
                        notificationType = "text";
                    } else {
                        notificationType += "|" + "text";
                    }
                }
                if (tv_wasteReminderPush.isChecked()) {
                    if (notificationType.length() == 0) {
                        notificationType = "push";
                    } else {
                        notificationType += "|" + "push";
                    }
                }
                String finalNotificationType = notificationType;
                // The day type sent is the display string, "Day of" or "Day before". The time is
                // the picker text, such as "7:00 AM".
                String finalDayType = daySelections[selectedDayPosition];
                String finalTime = et_wasteTimePicker.getText().toString();
                String waste_calendar_id = account.getZones().get(selectedCalendarIndex).getWaste_calendar_id();
                // Stays null when the zone has no stored preference; otherwise the request carries
                // that preference's id.
                String notificationInfoId = null;
                if (account!=null && account.getZones().get(selectedCalendarIndex).getPreference()!=null) {
                    notificationInfoId = account.getZones().get(selectedCalendarIndex).getPreference().getWasteNotificationId();
                }
                controller.postData(account.getAccountNumber(), waste_calendar_id, finalNotificationType, finalDayType, finalTime, phoneNumber,
                        email, notificationInfoId);
                controller.setWebControllerCallback(new WebControllerCallback<String>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(String str) {
                        try {
                            // The callback runs first, so navigation starts before the progress
                            // dialog is dismissed and before the account copy is updated.
                            callback.reply(str);
                            dismissProgressDialog();
                            // Only the account-level info is updated here; the zone's stored
                            // preference object stays as loaded.
                            if (NotificationPreferencesFragment.this.account.getWasteNotificationInfo() != null) {
                                WasteNotificationInfo wasteNotificationInfo = NotificationPreferencesFragment.this.account.getWasteNotificationInfo();
                                wasteNotificationInfo.setDayType(finalDayType);
                                wasteNotificationInfo.setTime(finalTime);
                                wasteNotificationInfo.setPhone(phoneNumber);
                                wasteNotificationInfo.setEmail(email);
                                wasteNotificationInfo.setWasteReminderType(finalNotificationType);
                            }
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    }

                    @Override
                    public void postFail(APIController apiController, String str) {
                        dismissProgressDialog();
                        showToast(str);
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        showToast(getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                        showToast(getString(R.string.something_wrong_try_again_later));
                    }
                });
                controller.startWebService();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds a fresh UBNotificationInfo from the form in a local variable that shadows the field.
     * The insite part is always included, and the usage alert part only when the loaded settings
     * have the service. If the server returns true, the channel map is cleared and the page
     * completes; false shows a save error.
     */
    private void updateNotificationInfo() {
        try {
            String accountNumber = account.getAccountNumber();
            String accountIdentifier = account.getAccountIdentifier();
            UBNotificationInfo notificationInfo = new UBNotificationInfo();
            UBInsiteNotificationInfo insiteNotificationInfo = new UBInsiteNotificationInfo();
            insiteNotificationInfo.setEnableEmail(sw_emailReminders.isChecked());
            notificationInfo.setInsiteNotificationInfo(insiteNotificationInfo);

            if (this.notificationInfo.isTSMEnabled()) {
                UBTSMNotificationInfo tsmNotificationInfo = new UBTSMNotificationInfo();
                tsmNotificationInfo.setPhoneNumber(et_tsmNotificationPhone.getText().toString());
                tsmNotificationInfo.setEmailAddress(et_tsmNotificationEmail.getText().toString());
                // Unboxes the map entries, which exist because setupUBAccountNotificationTypeData
                // puts all four keys.
                tsmNotificationInfo.setEnableEmail(utilityUsageNotificationSelection.get(NotificationType.EMAIL));
                tsmNotificationInfo.setEnableTextMessage(utilityUsageNotificationSelection.get(NotificationType.TEXT));
                tsmNotificationInfo.setEnablePhoneCall(utilityUsageNotificationSelection.get(NotificationType.VOICE));
                tsmNotificationInfo.setEnableLeakAlert(sw_leakAlerts.isChecked());
                tsmNotificationInfo.setEnableConsumptionThresholdAlert(sw_consumptionThresholdAlerts.isChecked());
                tsmNotificationInfo.setEnableBillingThresholdAlert(sw_billingThresholdAlerts.isChecked());
                tsmNotificationInfo.setBillingThreshold(billingThresholdAmount);
                // Empty threshold fields are sent as 0. Text that is not a number throws, the
                // outer catch logs it, and no request is sent.
                double waterThreshold = !TextUtils.isEmpty(et_waterConsumptionThreshold.getText().toString()) ? Double.parseDouble(et_waterConsumptionThreshold.getText().toString()) : 0.0;
                double electricThreshold = !TextUtils.isEmpty(et_electricConsumptionThreshold.getText().toString()) ? Double.parseDouble(et_electricConsumptionThreshold.getText().toString()) : 0.0;
                double gasThreshold = !TextUtils.isEmpty(et_gasConsumptionThreshold.getText().toString()) ? Double.parseDouble(et_gasConsumptionThreshold.getText().toString()) : 0.0;
                tsmNotificationInfo.setWaterConsumptionThreshold(waterThreshold);
                tsmNotificationInfo.setElectricConsumptionThreshold(electricThreshold);
                tsmNotificationInfo.setGasConsumptionThreshold(gasThreshold);
                notificationInfo.setTsmNotificationInfo(tsmNotificationInfo);
            }

            EditUBNotificationInfoAPIController controller = EditUBNotificationInfoAPIController.newInstance(getContext());
            controller.postData(
                    accountNumber,
                    accountIdentifier,
                    notificationInfo
            );
            controller.startWebService(new WebControllerCallback<Boolean>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Boolean updated) {
                    dismissProgressDialog();
                    if (updated) {
                        resetNotificationMapSelection(utilityUsageNotificationSelection);
                        completePageBaseOnAction("");
                    } else {
                        showToast(getString(R.string.unable_to_save_notification));
                    }
                }

                @Override
                public void postFail(APIController controller, String error) {
                    dismissProgressDialog();
                    showToast(error);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * Fetches the site waste settings. The text reminder row is shown only when text notifications
     * are "active" and text reminders are "yes", both compared case-insensitively; any other
     * response hides it. The request runs alongside the synchronous waste form setup in
     * onViewCreated.
     */
    private void callGetWasteSettingAPI() {
        try {
            GetWasteSettingAPIController controller = GetWasteSettingAPIController.newInstance(getContext());
            controller.postData();
            controller.startWebService(new WebControllerCallback<GetWasteSettingModel>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(GetWasteSettingModel info) {
                    dismissProgressDialog();
                        if (info.getResponseData().getTextNotification().equalsIgnoreCase("active")) {
                            if (info.getResponseData().getTextReminderOn().equalsIgnoreCase("yes")){
                                if (getView().findViewById(R.id.tv_wasteReminderTextView) != null) {
                                    getView().findViewById(R.id.tv_wasteReminderTextView).setVisibility(View.VISIBLE);
                                }
                            }else {
                                if (getView().findViewById(R.id.tv_wasteReminderTextView) != null) {
                                    getView().findViewById(R.id.tv_wasteReminderTextView).setVisibility(View.GONE);
                                }
                            }
                        }else {
                            if (getView().findViewById(R.id.tv_wasteReminderTextView) != null) {
                                getView().findViewById(R.id.tv_wasteReminderTextView).setVisibility(View.GONE);
                            }
                        }
                }

                @Override
                public void postFail(APIController controller, String error) {
                    dismissProgressDialog();
                    showToast(error);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * Finishes after a save. In edit mode it shows the message or a default, clears the arguments
     * of any WasteCalendarFragment found by its class-name tag, and pops back by an amount chosen
     * by the static origin flags. Outside edit mode it opens the registration completion page.
     */
    private void completePageBaseOnAction(String msg) {
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
            if (msg == null || msg.trim().length() <= 0) {
                msg = getString(R.string.notification_updated);
            }
            showToast(msg);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            WasteCalendarFragment fragment = (WasteCalendarFragment) fragmentManager.findFragmentByTag(WasteCalendarFragment.class.getName());
            if (fragment != null) {
                fragment.setArguments(null);
            }
            if (Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS) {
                Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS = false;
                Constants.IS_LAST_FRAG_NOTIFICATION_PREF = true;

                // Pops back to the fourth entry from the top, removing four entries: with 6
                // entries the target is index 2, and 2 entries remain. There must be at least four
                // entries, or getBackStackEntryAt throws. The flag is cleared first, so this path
                // is taken once.
                int id = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 4).getId();
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the target entry is
                // removed as well.
                fragmentManager.popBackStack(id, 1);
            } else if (Constants.IS_FROM_FRAG_WASTEACCOUNT_ADDRESS) {
                Constants.IS_LAST_FRAG_NOTIFICATION_PREF = true;

                // Removes the top two entries: with 5 entries the target is index 3, and 3 entries
                // remain. Unlike the profile flag, this flag is not cleared here.
                int id = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getId();
                fragmentManager.popBackStack(id, 1);
            } else
                fragmentManager.popBackStack();
        } else {
            openAccountRegistrationCompletionPage();
        }
    }

    /**
     * Replaces the content frame with RecycleFragment, passes the same account object under
     * "account", and adds the change to the back stack.
     */
    private void openWasteWikiPage() {
        try {
            RecycleFragment recycleFragment = new RecycleFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            recycleFragment.setArguments(bundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, recycleFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Opens the registration completion page in the content frame, on the back stack, so back
     * returns to this screen.
     */
    private void openAccountRegistrationCompletionPage() {
        try {
            RegisterAccountCompletionFragment registerAccountCompletionFragment = new RegisterAccountCompletionFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, registerAccountCompletionFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Checks the form for the current account type. It shows a toast for the first problem and
     * returns false; true means the save may proceed. UB checks run only when the usage alert
     * service exists, so a UB account with email reminders alone always passes.
     */
    private boolean validateInputs() {
        if (account.getAccountType().equalsIgnoreCase("UB")) {
            if (notificationInfo.isTSMEnabled()) {
                String emailAddress = et_tsmNotificationEmail.getText().toString();
                String phoneNumber = et_tsmNotificationPhone.getText().toString();
                double waterThreshold = !TextUtils.isEmpty(et_waterConsumptionThreshold.getText().toString()) ? Double.parseDouble(et_waterConsumptionThreshold.getText().toString()) : 0.0;
                double electricThreshold = !TextUtils.isEmpty(et_electricConsumptionThreshold.getText().toString()) ? Double.parseDouble(et_electricConsumptionThreshold.getText().toString()) : 0.0;
                double gasThreshold = !TextUtils.isEmpty(et_gasConsumptionThreshold.getText().toString()) ? Double.parseDouble(et_gasConsumptionThreshold.getText().toString()) : 0.0;
                boolean isUsageEmailSelected = utilityUsageNotificationSelection.get(NotificationType.EMAIL);
                boolean isPhoneDependentNotificationSelected = isPhoneDependentNotification(utilityUsageNotificationSelection);

                // The checks run in this order. An email is required only if the email channel is
                // on, but any non-empty email must match the Android email pattern. Then a phone
                // is required for text or voice, and then at least one channel when alerts are on.
                if (isUsageEmailSelected && TextUtils.isEmpty(emailAddress)) {
                    Functions.showToast(getContext(), getString(R.string.required_email));
                    return false;
                } else if (!TextUtils.isEmpty(emailAddress) && !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    Functions.showToast(getContext(), getString(R.string.invalid_email_address));
                    return false;
                } else if (TextUtils.isEmpty(phoneNumber) && isPhoneDependentNotificationSelected) {
                    Functions.showToast(getContext(), getString(R.string.is_phone_dependent));
                    return false;
                } else if (sw_utilityUsageAlerts.isChecked() && !didSelectANotificationType(utilityUsageNotificationSelection)) {
                    Functions.showToast(getContext(), getString(R.string.select_utility_usage_alert_notification_type));
                    return false;
                } else {
                    // With alerts on, at least one sub-alert is also required. Billing alerts need
                    // a nonzero amount, and consumption alerts need at least one nonzero service
                    // threshold; e.g. water 0, electric 0, gas 50 passes.
                    boolean isUsageSubAlertSelected = sw_leakAlerts.isChecked() || sw_billingThresholdAlerts.isChecked() || sw_consumptionThresholdAlerts.isChecked();
                    if (sw_utilityUsageAlerts.isChecked() && !isUsageSubAlertSelected) {
                        Functions.showToast(getContext(), getString(R.string.select_utility_usage_alert_sub_alert));
                        return false;
                    } else if (sw_billingThresholdAlerts.isChecked() && billingThresholdAmount == 0) {
                        Functions.showToast(getContext(), getString(R.string.required_amount_billing_threshold));
                        return false;
                    } else {
                        boolean isThresholdAmountTestFilled = waterThreshold != 0 || electricThreshold != 0 || gasThreshold != 0;

                        if (sw_consumptionThresholdAlerts.isChecked() && !isThresholdAmountTestFilled) {
                            Functions.showToast(getContext(), getString(R.string.required_amount_consumption_threshold));
                            return false;
                        }
                    }
                }
            }
        } else if (account.getAccountType().equalsIgnoreCase("WA")) {
            String emailAddress = et_email.getText().toString();
            String phoneNumber = et_phoneNumber.getText().toString();
            // Text reminders count only if the switch is both visible and checked. A hidden switch
            // left checked does not require a phone.
            boolean textNotificationEnabled = tv_wasteReminderText!=null
                    && tv_wasteReminderText.getVisibility()==View.VISIBLE
                    && tv_wasteReminderText.isChecked();


            if (!TextUtils.isEmpty(emailAddress) && !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                Functions.showToast(getContext(), getString(R.string.invalid_email_address));
                return false;
            }
            // An empty email with the visible email switch checked also shows the invalid-email
            // message.
            if (emailAddress.length() == 0 && tv_wasteReminderEmail!=null && tv_wasteReminderEmail.getVisibility()==View.VISIBLE && tv_wasteReminderEmail.isChecked()) {
                Functions.showToast(getContext(), getString(R.string.invalid_email_address));
                return false;
            }

            if (TextUtils.isEmpty(phoneNumber) && textNotificationEnabled) {
                Functions.showToast(getContext(), getString(R.string.is_phone_dependent));
                return false;
            }
        }
        return true;
    }

    /**
     * True when TEXT or VOICE is selected, the channels that need a phone number.
     */
    private boolean isPhoneDependentNotification(Map<NotificationType, Boolean> notificationMapSelection) {
        for (NotificationType key : notificationMapSelection.keySet()) {
            if ((key == NotificationType.TEXT || key == NotificationType.VOICE) && notificationMapSelection.get(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any channel is on. PUSH never becomes true for usage alerts, since no usage tile
     * maps to it.
     */
    private boolean didSelectANotificationType(Map<NotificationType, Boolean> notificationMapSelection) {
        for (NotificationType key : notificationMapSelection.keySet()) {
            if (notificationMapSelection.get(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the shared controls, then the half of the layout for the account type. It runs before
     * any data loads, so the type-specific setup only finds views and sets defaults.
     */
    private void initUI() {
        TextView tv_skip = v.findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(this);

        // In edit mode the user cannot skip.
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
            tv_skip.setVisibility(View.GONE);
        }

        firstPageButton = v.findViewById(R.id.btn_firstPage);
        // mutate gives this button its own copy of the shape, so recolouring it does not change
        // other views that share the same drawable resource.
        GradientDrawable firstButtonDrawable = (GradientDrawable) ((GradientDrawable) firstPageButton.getBackground()).mutate();
        firstButtonDrawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        firstPageButton.setBackground(firstButtonDrawable);
        firstPageButton.setOnClickListener(this);

        secondPageButton = v.findViewById(R.id.btn_secondPage);
        GradientDrawable secondButtonBackground = (GradientDrawable) secondPageButton.getBackground();
        // mutate on the already mutated first drawable returns that same object, so both buttons
        // share one background instance.
        GradientDrawable secondButtonDrawable = (GradientDrawable) firstButtonDrawable.mutate();
        secondButtonDrawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        secondPageButton.setBackground(secondButtonDrawable);
        secondPageButton.setOnClickListener(this);

        ll_UBAccountUI = v.findViewById(R.id.ll_UBAccountUI);
        ll_insiteNotificationInfo = v.findViewById(R.id.ll_insiteNotificationInfo);
        ll_tsmNotificationInfo = v.findViewById(R.id.ll_tsmNotificationInfo);
        ll_wasteAccountUI = v.findViewById(R.id.ll_wasteAccountUILayout);
        ll_updateProfile = v.findViewById(R.id.updateProfileLayout);

        if (account != null && account.getAccountType().equalsIgnoreCase("UB")) {
            // currentPageIndex is still 0 here, so UB starts on the email reminder page. The map
            // is created after the views and before updateUIWithUserData needs it.
            switchPage(currentPageIndex);
            setupUBAccountTypeUI();
            setupUBAccountNotificationTypeData();
        } else if (account != null && account.getAccountType().equalsIgnoreCase("WA")) {
            updateBottomButton();
            setupWasteAccountTypeUI();
            // Views are set up first because loading the stored channels shows or hides the email
            // and phone fields that setup finds.
            setupWasteAccountNotificationTypeData();
        }
    }

    /**
     * Shows exactly one UB section and relabels the buttons. Page 0 is email reminders; any other
     * value shows the usage alert page.
     */
    private void switchPage(int pageIndex) {
        currentPageIndex = pageIndex;
        if (pageIndex == 0) {
            ll_insiteNotificationInfo.setVisibility(View.VISIBLE);
            ll_tsmNotificationInfo.setVisibility(View.GONE);
        } else {
            ll_tsmNotificationInfo.setVisibility(View.VISIBLE);
            ll_insiteNotificationInfo.setVisibility(View.GONE);
        }
        updateBottomButton();
    }

    /**
     * Sets which bottom button is visible and its label. For UB, page 0 shows the first button and
     * page 1 the second. In edit mode the first button says Save when there is no usage alert
     * service, or Continue on page 0, and the second always says Save. Outside edit mode only the
     * second is relabelled, to Continue. Waste accounts use only the second button.
     */
    private void updateBottomButton() {
        if (account.getAccountType().equalsIgnoreCase("UB")) {
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                if (!notificationInfo.isTSMEnabled()) {
                    // hide continue to second page
                    firstPageButton.setText(getString(R.string.save));
                } else {
                    if (currentPageIndex == 0) {
                        firstPageButton.setText(getString(R.string.continue_text));
                    }
                }
                secondPageButton.setText(getString(R.string.save));
            } else {
                secondPageButton.setText(getString(R.string.continue_text));
            }
            if (currentPageIndex == 0) {
                firstPageButton.setVisibility(View.VISIBLE);
                secondPageButton.setVisibility(View.GONE);
            } else {
                firstPageButton.setVisibility(View.GONE);
                secondPageButton.setVisibility(View.VISIBLE);
            }
        } else {
            firstPageButton.setVisibility(View.GONE);
            secondPageButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                secondPageButton.setText(getString(R.string.save));
            } else {
                secondPageButton.setText(getString(R.string.continue_text));
            }
        }
    }

    //region Utility Billing Account Part
    private void setupUBAccountTypeUI() {
        // Finds the UB-only views and wires their listeners. The Done action clears focus from the
        // billing amount so onFocusChange formats it, and it returns false so the keyboard's own
        // Done handling still runs. The insite email is read-only, and the waste sections are
        // hidden.
        ll_leakAlert = v.findViewById(R.id.ll_leakAlerts);
        ll_billingThresholdAlert = v.findViewById(R.id.ll_billingThresholdAlerts);
        ll_consumptionThresholdAlert = v.findViewById(R.id.ll_consumptionThresholdAlerts);
        ll_waterThreshold = v.findViewById(R.id.ll_waterThreshold);
        ll_electricThreshold = v.findViewById(R.id.ll_electricThreshold);
        ll_gasThreshold = v.findViewById(R.id.ll_gasThreshold);
        et_tsmNotificationEmail = v.findViewById(R.id.et_tsmNotificationEmail);
        et_tsmNotificationPhone = v.findViewById(R.id.et_tsmNotificationPhone);
        et_insiteNotificationEmail = v.findViewById(R.id.et_insiteNotificationEmail);
        Functions.disableEditTextEditing(et_insiteNotificationEmail);
        tv_billingThresholdStats = v.findViewById(R.id.tv_billingThresholdStats);
        tv_waterThresholdStats = v.findViewById(R.id.tv_waterThresholdStats);
        tv_electricThresholdStats = v.findViewById(R.id.tv_electricThresholdStats);
        tv_gasThresholdStats = v.findViewById(R.id.tv_gasThresholdStats);
        et_billingThresholdAmount = v.findViewById(R.id.et_billingThresholdAmount);
        et_waterConsumptionThreshold = v.findViewById(R.id.et_waterConsumptionThreshold);
        et_electricConsumptionThreshold = v.findViewById(R.id.et_electricConsumptionThreshold);
        et_gasConsumptionThreshold = v.findViewById(R.id.et_gasConsumptionThreshold);
        et_billingThresholdAmount.setOnFocusChangeListener(this);
        et_billingThresholdAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    et_billingThresholdAmount.clearFocus();
                }
                return false;
            }
        });

        sw_emailReminders = v.findViewById(R.id.sw_emailReminders);
        sw_utilityUsageAlerts = v.findViewById(R.id.sw_utilityUsageAlerts);
        sw_leakAlerts = v.findViewById(R.id.sw_leakAlerts);
        sw_billingThresholdAlerts = v.findViewById(R.id.sw_billingThresholdAlerts);
        sw_consumptionThresholdAlerts = v.findViewById(R.id.sw_consumptionThresholdAlerts);

        // All five switches report to onCheckedChanged, though only the master switch has a branch
        // there.
        sw_emailReminders.setOnCheckedChangeListener(this);
        sw_utilityUsageAlerts.setOnCheckedChangeListener(this);
        sw_leakAlerts.setOnCheckedChangeListener(this);
        sw_billingThresholdAlerts.setOnCheckedChangeListener(this);
        sw_consumptionThresholdAlerts.setOnCheckedChangeListener(this);

        ll_wasteAccountUI.setVisibility(View.GONE);
        ll_updateProfile.setVisibility(View.GONE);
    }

    /**
     * Sets the email reminder switch from the loaded insite settings. Before a fetch succeeds,
     * these are the defaults created in onCreate.
     */
    private void updateControlsFromInsiteSettings() {
        UBInsiteNotificationInfo insiteNotificationInfo = notificationInfo.getInsiteNotificationInfo();
        sw_emailReminders.setChecked(insiteNotificationInfo.isEnableEmail());
    }

    /**
     * Builds the usage alert page from the loaded settings. It shows only the allowed channel
     * tiles and preloads their selections, shows the available alert types with their stored
     * amounts, then sets the switches. It runs after each successful fetch, and relies on the
     * selection map that initUI created.
     */
    private void updateControlsFromTSMSettings() {
        LinearLayout ll_tsmNotificationInfo = v.findViewById(R.id.ll_tsmNotificationInfo);

        if (notificationInfo.isTSMEnabled() && notificationInfo.getTsmNotificationInfo() != null) {
            ll_tsmNotificationInfo.setVisibility(View.VISIBLE);
            UBTSMNotificationInfo tsmNotificationInfo = notificationInfo.getTsmNotificationInfo();
            tv_usageAlertText = v.findViewById(R.id.tv_usageAlertText);
            tv_usageAlertEmail = v.findViewById(R.id.tv_usageAlertEmail);
            tv_usageAlertVoice = v.findViewById(R.id.tv_usageAlertVoice);
            // Collects the visible tiles in display order (text, email, voice) so the segment
            // shapes round only the outer ends.
            List<TextView> views = new ArrayList<>();

            if (tsmNotificationInfo.isAllowTextNotification()) {
                tv_usageAlertText.setVisibility(View.VISIBLE);
                tv_usageAlertText.setOnClickListener(this);
                views.add(tv_usageAlertText);
            } else {
                tv_usageAlertText.setVisibility(View.GONE);
            }

            if (tsmNotificationInfo.isAllowEmailNotification()) {
                tv_usageAlertEmail.setVisibility(View.VISIBLE);
                tv_usageAlertEmail.setOnClickListener(this);
                views.add(tv_usageAlertEmail);
            } else {
                tv_usageAlertEmail.setVisibility(View.GONE);
            }

            if (tsmNotificationInfo.isAllowPhoneNotification()) {
                tv_usageAlertVoice.setVisibility(View.VISIBLE);
                tv_usageAlertVoice.setOnClickListener(this);
                views.add(tv_usageAlertVoice);
            } else {
                tv_usageAlertVoice.setVisibility(View.GONE);
            }

            LinearLayout ll_usageAlertsSegment = v.findViewById(R.id.ll_usageAlertsSegment);
            generateSegmentBackgroundForLayout(views, ll_usageAlertsSegment);

            if (tsmNotificationInfo.isAllowTextNotification()) {
                boolean textNotificationEnabled = tsmNotificationInfo.isEnableTextMessage();
                NotificationType notificationType = getNotificationType(R.id.tv_usageAlertText);
                utilityUsageNotificationSelection.put(notificationType, textNotificationEnabled);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertText, textNotificationEnabled);
            }

            if (tsmNotificationInfo.isAllowPhoneNotification()) {
                boolean phoneCallEnabled = tsmNotificationInfo.isEnablePhoneCall();
                NotificationType notificationType = getNotificationType(R.id.tv_usageAlertVoice);
                utilityUsageNotificationSelection.put(notificationType, phoneCallEnabled);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertVoice, phoneCallEnabled);
            }

            if (tsmNotificationInfo.isAllowEmailNotification()) {
                boolean emailNotificationEnabled = tsmNotificationInfo.isEnableEmail();
                NotificationType notificationType = getNotificationType(R.id.tv_usageAlertEmail);
                utilityUsageNotificationSelection.put(notificationType, emailNotificationEnabled);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertEmail, emailNotificationEnabled);
            }

            // The master switch turns on if any channel is allowed and any channel is enabled; its
            // listener then shows the sub-alert settings.
            if ((tsmNotificationInfo.isAllowEmailNotification() || tsmNotificationInfo.isAllowPhoneNotification() || tsmNotificationInfo.isAllowTextNotification())
                    && (tsmNotificationInfo.isEnableEmail() || tsmNotificationInfo.isEnablePhoneCall() || tsmNotificationInfo.isEnableTextMessage())) {
                sw_utilityUsageAlerts.setChecked(true);
            }

            if (tsmNotificationInfo.isLeakAlertAvailable()) {
                ll_leakAlert.setVisibility(View.VISIBLE);
            } else {
                ll_leakAlert.setVisibility(View.GONE);
            }

            if (tsmNotificationInfo.isBillingThresholdAlertAvailable()) {
                ll_billingThresholdAlert.setVisibility(View.VISIBLE);
                // A stored billing threshold of 0 leaves the field and billingThresholdAmount as
                // they were.
                if (tsmNotificationInfo.getBillingThreshold() != 0) {
                    double amount = tsmNotificationInfo.getBillingThreshold();
                    billingThresholdAmount = amount;
                    String formattedAmount = currencyFormat.format(amount);
                    et_billingThresholdAmount.setText(formattedAmount);
                }
            } else {
                ll_billingThresholdAlert.setVisibility(View.GONE);
            }

            if (tsmNotificationInfo.isConsumptionThresholdAlertAvailable()) {
                ll_consumptionThresholdAlert.setVisibility(View.VISIBLE);

                if (tsmNotificationInfo.hasWaterService()) {
                    ll_waterThreshold.setVisibility(View.VISIBLE);
                    if (tsmNotificationInfo.getWaterConsumptionThreshold() != 0) {
                        et_waterConsumptionThreshold.setText(String.valueOf(tsmNotificationInfo.getWaterConsumptionThreshold()));
                    }
                } else {
                    ll_waterThreshold.setVisibility(View.GONE);
                }

                if (tsmNotificationInfo.hasElectricService()) {
                    ll_electricThreshold.setVisibility(View.VISIBLE);
                    if (tsmNotificationInfo.getElectricConsumptionThreshold() != 0) {
                        et_electricConsumptionThreshold.setText(String.valueOf(tsmNotificationInfo.getElectricConsumptionThreshold()));
                    }
                } else {
                    ll_electricThreshold.setVisibility(View.GONE);
                }

                if (tsmNotificationInfo.hasGasService()) {
                    ll_gasThreshold.setVisibility(View.VISIBLE);
                    if (tsmNotificationInfo.getGasConsumptionThreshold() != 0) {
                        et_gasConsumptionThreshold.setText(String.valueOf(tsmNotificationInfo.getGasConsumptionThreshold()));
                    }
                } else {
                    ll_gasThreshold.setVisibility(View.GONE);
                }

                getAccountBillingUsageStats();
            } else {
                ll_consumptionThresholdAlert.setVisibility(View.GONE);
            }

            if (tsmNotificationInfo.isLeakAlertAvailable() && tsmNotificationInfo.isEnableLeakAlert()) {
                sw_leakAlerts.setChecked(true);
            }
            if (tsmNotificationInfo.isBillingThresholdAlertAvailable() && tsmNotificationInfo.isEnableBillingThresholdAlert()) {
                sw_billingThresholdAlerts.setChecked(true);
            }
            if (tsmNotificationInfo.isConsumptionThresholdAlertAvailable() && tsmNotificationInfo.isEnableConsumptionThresholdAlert()) {
                sw_consumptionThresholdAlerts.setChecked(true);
            }

            // Any enabled sub-alert also forces the master switch on, even when no channel was
            // enabled.
            if (sw_leakAlerts.isChecked() || sw_billingThresholdAlerts.isChecked() || sw_consumptionThresholdAlerts.isChecked()) {
                sw_utilityUsageAlerts.setChecked(true);
            }

            if (!TextUtils.isEmpty(tsmNotificationInfo.getPhoneNumber())) {
                et_tsmNotificationPhone.setText(tsmNotificationInfo.getPhoneNumber().replaceAll("[()\\s-]+", "").trim());
            }
            if (!TextUtils.isEmpty(tsmNotificationInfo.getEmailAddress())) {
                et_tsmNotificationEmail.setText(tsmNotificationInfo.getEmailAddress());
            }

            // The section is hidden again after being filled, and switchPage decides when it
            // appears. updateBottomButton runs again now that the service flag is known.
            ll_tsmNotificationInfo.setVisibility(View.GONE);
            updateBottomButton();
        } else {
            ll_tsmNotificationInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a row of toggles a segmented look. A single view gets a fully rounded border;
     * otherwise the first view is rounded on the left, the last on the right, and the middle ones
     * get top and bottom borders. A 1dp separator is inserted after each view except the last, so
     * three views gain two separators.
     */
    private void generateSegmentBackgroundForLayout(List<TextView> views, LinearLayout linearLayout) {
        if (views.size() == 1) {
            TextView tv = views.get(0);
            tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.full_rounded_border_view_primary_color));
        } else {
            for (int i = 0; i < views.size(); i++) {
                TextView tv = views.get(i);
                if (i == 0) {
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_border_view_primary_color));
                } else if (i == views.size() - 1) {
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_border_view_primary_color));
                } else {
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bottom_border_view_primary_color));
                }

                // When the waste text switch is hidden, a view whose text is exactly "Email" gets
                // a left-rounded border, and the first separator stays uncoloured.
                if (tv_wasteReminderText!=null && tv_wasteReminderText.getVisibility()==View.GONE && tv.getText().equals("Email")) {
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_border_view_primary_color));
                }

                if (i < views.size() - 1) {
                    // Add a vertical separator
                    View separator = new View(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            DisplayHelper.convertDpToPx(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    separator.setLayoutParams(params);
                    if (tv_wasteReminderText!=null && tv_wasteReminderText.getVisibility()==View.GONE && i==0) {
                        // do nothing
                    } else {
                        separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                    }
                    // Inserting each separator directly after its view keeps it between its
                    // neighbours, even when the row holds other children.
                    linearLayout.addView(separator, linearLayout.indexOfChild(views.get(i)) + 1);
                }
            }
        }
    }

    private void setupUBAccountNotificationTypeData() {
        // All four channels start false. The toggle code only flips keys present here, and
        // validateInputs and updateNotificationInfo unbox these entries.
        utilityUsageNotificationSelection = new HashMap<>();
        utilityUsageNotificationSelection.put(NotificationType.TEXT, false);
        utilityUsageNotificationSelection.put(NotificationType.EMAIL, false);
        utilityUsageNotificationSelection.put(NotificationType.PUSH, false);
        utilityUsageNotificationSelection.put(NotificationType.VOICE, false);
    }
    //endregion

    //region Waste Account Part
    private void setupWasteAccountTypeUI() {
        // Finds the waste views and creates one calendar label per zone, using the zone index as
        // its view id. It then wires the listeners and fills the time and day from the defaults or
        // the account's stored waste info. An exception is logged and leaves the rest of the setup
        // undone.
        try {
            et_email = v.findViewById(R.id.et_email);
            et_phoneNumber = v.findViewById(R.id.et_phoneNumber);
            til_phoneNumber = v.findViewById(R.id.til_phoneNumber);
            til_email = v.findViewById(R.id.til_email);
            tv_wasteReminderText = v.findViewById(R.id.tv_wasteReminderText);
            tv_wasteReminderEmail = v.findViewById(R.id.tv_wasteReminderEmail);
            tv_wasteReminderPush = v.findViewById(R.id.tv_wasteReminderPush);
            List<Switch> views = new ArrayList<>();
            views.add(tv_wasteReminderText);
            views.add(tv_wasteReminderEmail);
            views.add(tv_wasteReminderPush);
            LinearLayout ll_wasteCalendarsSegment = v.findViewById(R.id.ll_wasteCalendarsSegment);

            List<TextView> labels = new ArrayList<>();
            if (account!=null) {
                for (int i=0; i<account.getZones().size(); i++) {
                    // Each label is inflated without a parent so it can be added to the segment
                    // row. Its id is the zone index, which onClick and updateCalendarLabelUI rely
                    // on.
                    TextView tv_calLabel = (TextView) getLayoutInflater().inflate(R.layout.lyt_calendar_opt, null);
                    tv_calLabel.setText(account.getZones().get(i).getWaste_calendar_category_name());
                    tv_calLabel.setId(i);
                    tv_calLabel.setOnClickListener(this);
                    ll_wasteCalendarsSegment.addView(tv_calLabel);
                    labels.add(tv_calLabel);
                }
                generateSegmentBackgroundForLayout(labels, ll_wasteCalendarsSegment);
            }

            et_wasteDayPicker = v.findViewById(R.id.et_wasteDayPicker);
            et_wasteTimePicker = v.findViewById(R.id.et_wasteTimePicker);
            tv_wasteReminderText.setOnCheckedChangeListener(this);
            tv_wasteReminderEmail.setOnCheckedChangeListener(this);
            tv_wasteReminderPush.setOnCheckedChangeListener(this);
            et_wasteDayPicker.setOnClickListener(this);
            et_wasteTimePicker.setOnClickListener(this);
            // The day and time fields accept no typing; taps open the selection dialogs through
            // onClick.
            disableEditTextEditing(et_wasteDayPicker);
            disableEditTextEditing(et_wasteTimePicker);

            //text views for time and day notifications.
            DateFormat fmt = new SimpleDateFormat("h:mm a");
            et_wasteTimePicker.setText(fmt.format(wasteNotificationTime.getTime()));
            et_wasteDayPicker.setText(daySelections[0]);
            selectedDayPosition = 0;
            // For waste accounts the profile section is shown and the UB section hidden.
            ll_updateProfile.setVisibility(View.VISIBLE);
            ll_UBAccountUI.setVisibility(View.GONE);

            if (account.getWasteNotificationInfo() != null) {
                WasteNotificationInfo wasteNotificationInfo = account.getWasteNotificationInfo();

                //text views for time and day notifications.
                if (wasteNotificationInfo.getTime().length() > 0) {
                    et_wasteTimePicker.setText(wasteNotificationInfo.getTime());
                }
                if (wasteNotificationInfo.getDayType().trim().length() > 0) {
                    if (wasteNotificationInfo.getDayType().equalsIgnoreCase(daySelections[1])) {
                        selectedDayPosition = 1;
                        et_wasteDayPicker.setText(daySelections[1]);
                    }
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Starts the three channels as false, then flips one entry per token in the stored
     * "|"-separated reminder type. Flipping email or text also shows the matching email or phone
     * field.
     */
    private void setupWasteAccountNotificationTypeData() {
        try {
            wasteReminderNotificationSelection = new HashMap<>();
            wasteReminderNotificationSelection.put(NotificationType.TEXT, false);
            wasteReminderNotificationSelection.put(NotificationType.EMAIL, false);
            wasteReminderNotificationSelection.put(NotificationType.PUSH, false);


            if (account.getWasteNotificationInfo() != null) {
                String wasteReminderType = account.getWasteNotificationInfo().getWasteReminderType();
                StringTokenizer st = new StringTokenizer(wasteReminderType, "|");
                if (st.countTokens() > 0) {
                    do {
                        String nextToken = st.nextToken();
                        if (nextToken.equalsIgnoreCase("push")) {
                            updateWasteReminderNotificationType(R.id.tv_wasteReminderPush);
                        } else if (nextToken.equalsIgnoreCase("email")) {
                            updateWasteReminderNotificationType(R.id.tv_wasteReminderEmail);
                        } else if (nextToken.equalsIgnoreCase("text")) {
                            updateWasteReminderNotificationType(R.id.tv_wasteReminderText);
                        }
                    } while (st.hasMoreTokens());
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Shows both day options with the current one marked. Picking the current option changes
     * nothing; any other pick updates the position and the field text.
     */
    private void openDaySelectionDialog() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList(daySelections));
        UBDialogFragment newFragment = new UBDialogFragment();
        newFragment.setCancelable(true);
        newFragment.setData(items, getResources().getString(R.string.day));
        newFragment.setTextViewRefAndLastPosition(et_wasteDayPicker, selectedDayPosition);
        newFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object object) {
                if (selectedDayPosition == position) {
                    return;
                }
                selectedDayPosition = position;
                et_wasteDayPicker.setText(daySelections[selectedDayPosition]);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        newFragment.show(getFragmentManager(), "wasteDayDialog");
    }

    /**
     * Builds a 12-hour picker with half-hour steps and seeds it from wasteNotificationTime, not
     * from the text in the field. On OK it writes the chosen time back to both.
     */
    private void openTimePickerDialog() {
        // Create an AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // Inflate the custom layout
        View view = getLayoutInflater().inflate(R.layout.custom_time_picker, null);
        builder.setView(view);

        // Get references to NumberPickers
        NumberPicker hourPicker = view.findViewById(R.id.hourPicker);
        NumberPicker minutePicker = view.findViewById(R.id.minutePicker);
        NumberPicker amPmPicker = view.findViewById(R.id.ampmPicker);

        // Configure hour picker (1-12)
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);

        // Configure minute picker (0, 30)
        String[] minuteValues = new String[]{"00", "30"};
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minuteValues.length-1);
        minutePicker.setDisplayedValues(minuteValues);

        // Configure AM/PM picker
        String[] amPmValues = new String[]{"AM", "PM"};
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(amPmValues.length-1);
        amPmPicker.setDisplayedValues(amPmValues);

        // Set default values based on existing wasteNotificationTime
        int currentHour = wasteNotificationTime.get(Calendar.HOUR_OF_DAY);
        int currentMinute = wasteNotificationTime.get(Calendar.MINUTE);
        // Converts 24-hour time to 12-hour time: 19:45 gives 7 PM, and 0:10 gives 12 AM. Minutes
        // round down to a half-hour slot, so 45 shows as 30.
        boolean isPm = currentHour >= 12;
        currentHour = currentHour % 12; // Convert to 12-hour format
        if (currentHour == 0) currentHour = 12;

        hourPicker.setValue(currentHour);
        minutePicker.setValue(currentMinute < 30 ? 0 : 1); // 0 for 00 min, 1 for 30 min
        amPmPicker.setValue(isPm ? 1 : 0);

        // Add OK/Cancel buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            // Get selected values
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue() * 30; // 0 or 30
            int amPmIndex = amPmPicker.getValue();

            // Converts back to 24-hour time: 7 PM gives 19, 12 PM stays 12, and 12 AM gives 0.
            boolean pm = amPmIndex == 1;
            if (pm && hour != 12) {
                hour += 12;
            } else if (!pm && hour == 12) {
                hour = 0;
            }

            // Update wasteNotificationTime
            wasteNotificationTime.set(Calendar.HOUR_OF_DAY, hour);
            wasteNotificationTime.set(Calendar.MINUTE, minute);

            // Format time to h:mm a (e.g., 4:30 PM)
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            String formattedTime = timeFormat.format(wasteNotificationTime.getTime());

            // Update et_wasteTimePicker
            et_wasteTimePicker.setText(formattedTime);
        });

        builder.setNegativeButton("Cancel", null);

        // Show the dialog
        builder.show();
    }
    //endregion

    private void resetNotificationMapSelection(Map<NotificationType, Boolean> mapSelection) {
        // Sets every existing key to false. Replacing the value of an existing key is not a
        // structural change, so it is allowed while iterating the key set.
        for (NotificationType key : mapSelection.keySet()) {
            mapSelection.put(key, false);
        }
    }

    /**
     * Makes a field act like a button: without focus the keyboard never opens, and taps reach the
     * click listener.
     */
    private void disableEditTextEditing(EditText editText) {
        editText.setOnKeyListener(null);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
    }

    /**
     * Styles the shared action bar. In edit mode it shows a back arrow: from page 1 it returns to
     * page 0 when email reminders exist, and otherwise it goes back. Outside edit mode the
     * navigation icons are hidden and the drawer is locked. Automatic nav bar icon changes stay
     * off until onDestroy.
     */
    private void updateToolbarUI() {
        if (MainActivity.instance != null) {
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.notification_preferences));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.showHideDrawer(false);
                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
                MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentPageIndex == 1 && isEmailReminderSettingOn) {
                            switchPage(0);
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                });
            } else {
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
                MainActivity.instance.lockSlidingDrawer();
                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            }
            MainActivity.automaticallyChangeNavBarIcons = false;
        }
    }

    /**
     * Shows a message that cannot be cancelled and whose only button goes back. It is used when
     * the account has no notification settings to edit.
     */
    private void showErrorDialog(String msg) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setMessage(msg);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getString(R.string.alert_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Channels used as map keys. PUSH applies only to waste reminders and VOICE only to usage
     * alerts.
     */
    private enum NotificationType {
        TEXT,
        EMAIL,
        PUSH,
        VOICE
    }
}
