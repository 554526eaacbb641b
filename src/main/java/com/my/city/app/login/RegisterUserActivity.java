/*
 * Collects a new user's name, phone, email and password, checks them locally and posts them to a
 * registration web service; on success it shows an activation message and goes back. Clicks lead
 * to register, which runs validateInputs and then isPasswordValid, keeps one request in flight,
 * and handles the controller's callbacks around a shared progress dialog. Launch extras read in
 * onCreate set mFrom and the menu and broadcast fields, which configIntentData and the sign-in and
 * main-screen paths pass on to the next screen. Each onStart loads city info from the local
 * database on a background task and then draws the city logo on the main thread.
 */
package com.my.city.app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.BaseActivity;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.UserRegisterAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.database.DBParser;
import com.my.city.app.fingerprint.BiometricCipherHelper;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This Activity lets a new user register an account
 *
 */
public class RegisterUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the side menu item; initConfigValues and configIntentData use the same text as
     * a literal, so the two must stay equal.
     */
    public static final String KEY_SIDE_MENU_ITEM = "key_side_menu_item";
    public static final String KEY_DASHBOARD_MENU = "key_dashboard_menu";
    /**
     * Launch mode chosen by the "from" extra; the sign-in and main-screen paths act only for
     * "from_on_board", "from_side_menu" and "from_menu_item", compared ignoring case, and do
     * nothing for any other value.
     */
    private String mFrom = "from_on_board";

    private String mBroadcastActionName;

    private Menus mSideMenuItem;

    private DashboardMenu mDashboardMenuItem;

    /**
     * Accounts passed on under "UB" by configIntentData, and only when the list holds at least one
     * entry.
     */
    private ArrayList<Account> ubAccountList = new ArrayList<>();

    private GetAccountUserAPIController getAccountUserAPIController;

    private UserRegisterAPIController userRegisterAPIController;

    /**
     * Filled from the form by validateInputs on each register attempt, so the web call always
     * sends the text as it was at the last tap.
     */
    private String firstName, lastName, emailAddress, password, confirmPassword, phoneNumber;

    private ImageView cityLogoView;

    /**
     * Cached after the first database load so later onStart calls skip the read; it is written on
     * the background thread and read in onPostExecute on the main thread.
     */
    private List<CityInfo> cityInfo;

    /*
     *
     *   Sets up the screen
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_user);
        // Launch extras are read first so mFrom and the menu fields are set before any click can
        // use them.
        initConfigValues();
        initUI();
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the logo is drawn again each time the screen returns to the
        // foreground, even when cityInfo is already cached.
        fetchCityInfo();
    }


    /*
     *
     *  Handles the clicks on the buttons
     *
     */

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_register:
                    register();
                    break;
                case R.id.btn_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.tv_signIn:
                    openSignInScreen();
                break;

            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /*
     *
     * Validate the Inputs before calling the Webservice
     *
     */

    private void register(){
        // The first failed check shows its own toast and returns false, so nothing is sent until
        // every field passes.
        if (validateInputs()){
            if (userRegisterAPIController != null){
                // A second tap while a request is still running is ignored, which keeps the
                // account from being posted twice.
                if (userRegisterAPIController.isWebServiceRunning()){
                    return;
                }
            }
            userRegisterAPIController = UserRegisterAPIController.newInstance(this);
            // The form values are handed over before startWebService so the request carries this
            // attempt's input.
            userRegisterAPIController.postData(firstName, lastName, phoneNumber, password, emailAddress);
            userRegisterAPIController.startWebService(new WebControllerCallback<Boolean>() {

                public void pre() {
                    try {
                        showProgress();
                        // Stored user details are cleared before the request, so no earlier
                        // session remains once registration proceeds.
                        AppPreference.getInstance(getApplicationContext()).removeAllUserDetail();


                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postSuccess(Boolean object) {
// The message stays on screen until the user taps it; the analytics event and the back navigation
// happen only then, not when the server replies.
showMessageDialog(getString(R.string.activate_your_account),
        new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog,
            int which) {
        Analytics.logEvent(RegisterUserActivity.this, "INCODE_SIGNUP", null);

        onBackPressed();

    }
});

                    // The progress dialog is closed only if no controller still reports a running
                    // request.
                    tryToDismissProgressDialog();
                }

                @Override
                public void postFail(APIController controller, String error) {
                    tryToDismissProgressDialog();
                    showMessageDialog(error, null);
                }

                /**
                 * On network error a toast message is displayed
                 */
                @Override
                public void onNetworkError() {
                    tryToDismissProgressDialog();
                    Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
                }


                /**
                 * toast message is displayed when the token is expired.
                 */
                @Override
                public void onTokenExp() {
                    tryToDismissProgressDialog();
                    Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
                }

            });
        }
    }

    /**
     * Generates the biometric cipher key if it is needed and
     * clears the flag once the cipher initializes
     */
    private void generateKeyForFingerprintCipher() {
        // The flag is cleared only when initCipher(false) returns true, so a failed cipher setup
        // makes the next call generate the key again.
        if (AppPreference.getInstance(this).shouldGenerateKeyForBiometric()) {
            BiometricCipherHelper biometricCipherHelper = new BiometricCipherHelper(this);
            biometricCipherHelper.generateKey();
            if (biometricCipherHelper.initCipher(false)){
                AppPreference.getInstance(this).setShouldGenerateKeyForBiometric(false);
            }
        }
    }

    private void startMainActivity() {
        try {
            // In on-boarding mode the main screen is started as a fresh task; in the other two
            // modes the screen just finishes and the caller gets the result already set.
            if (mFrom.equalsIgnoreCase("from_on_board")) {
                // Any MainActivity instance held in the static field is finished first so the new
                // one is not stacked over it.
                if (MainActivity.mFragmentActivity != null)
                    MainActivity.mFragmentActivity.finish();
                UILApplication.application.getDbHelper().setDB_name(this);
                Intent intent = configIntentData(new Intent(this, MainActivity.class));
                // getStringExtra gives null for a missing key, so a launch without a message
                // passes on null; the empty string is used only when there is no intent at all.
                intent.putExtra("message", (getIntent() != null ? getIntent().getStringExtra("message") : ""));
                intent.putExtra("title", (getIntent() != null ? getIntent().getStringExtra("title") : ""));
                if (getIntent() != null && getIntent().hasExtra("extra_push_data")) {
                    intent.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
                }
                // NEW_TASK with CLEAR_TASK removes every earlier screen, so back from the main
                // screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Print.printMessage("MainActivity", " start Main Activity called");
                startActivity(intent);
                finish();
                UILApplication.application.registerDevice();

            }
            else if (mFrom.equalsIgnoreCase("from_side_menu")) {
                finish();
            }
            else if (mFrom.equalsIgnoreCase("from_menu_item")) {
                finish();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /*
     Validates all the fields input by user
     */
    private boolean validateInputs(){
        EditText firstName_et = (EditText) findViewById(R.id.et_firstName);
        EditText lastName_et = (EditText) findViewById(R.id.et_lastName);
        EditText phoneNumber_et = (EditText) findViewById(R.id.et_phoneNumber);
        EditText email_et = (EditText) findViewById(R.id.et_email);
        EditText password_et = (EditText) findViewById(R.id.et_password);
        EditText confirmPassword_et = (EditText) findViewById(R.id.et_confirmationPassword);


    /*
    * store the input values into variables
    */
        firstName = firstName_et.getText().toString();
        lastName = lastName_et.getText().toString();
        // The phone text is not checked and may contain the separators added by the formatting
        // watcher set in initUI.
        phoneNumber = phoneNumber_et.getText().toString();
        emailAddress = email_et.getText().toString();
        password = password_et.getText().toString();
        confirmPassword = confirmPassword_et.getText().toString();
        //This Validates the Input For First and last Names

        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            Functions.showToast(this, getString(R.string.first_and_last_name_are_required));
            return false;
        }

        //This Validates the Input For Email
        if (TextUtils.isEmpty(emailAddress)){
            Functions.showToast(this, getString(R.string.email_is_required));
            return false;
        }

        //This Validates the Input For Password Field
        if (TextUtils.isEmpty(password)||(TextUtils.isEmpty(confirmPassword))){
            Functions.showToast(this, getString(R.string.password_is_required));
            return false;
        }

        // The email format is checked only after the password fields are known to be filled, so an
        // empty password is reported before a bad email.
        if (!TextUtils.isEmpty(emailAddress) && !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            Functions.showToast(this, getString(R.string.invalid_email_address));
            return false;
        }

        // Strength is checked before the match test, so a weak password reports its strength error
        // even when the confirmation differs, and both fields are cleared.
        if (!isPasswordValid(password)){
            password_et.setText("");
            confirmPassword_et.setText("");
            return false;
        }

        if((!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) && (!password.equals(confirmPassword))){
            Functions.showToast(this, getString(R.string.password_do_not_match));
            return false;
        }

    return true;
    }

    /*
     *
     * Checks if the Password meets the Password Criteria
     *
     */

    private boolean isPasswordValid(String password) {

        // Checks run in a fixed order and only the first failure is shown: for "abcdefgh" the
        // length passes at 8 but the special-character test fails with password_error_2, while
        // "Abcdefg1!" passes all five.
        if (!TextUtils.isEmpty(password) && password.length() < 8) {
            Functions.showToast(this, getString(R.string.password_error_1));
            return false;
        }

        // Anything but an ASCII letter or digit counts as special, including a space or an
        // accented letter such as "é".
        Pattern specialCharsRegex = Pattern.compile("[^A-Za-z0-9]");
        // Each check skips an empty password, so an empty value passes here; validateInputs
        // rejects empty passwords before this is called.
        if (!TextUtils.isEmpty(password) && !specialCharsRegex.matcher(password).find()) {
            Functions.showToast(this, getString(R.string.password_error_2));
            return false;
        }

        Pattern numberRegex = Pattern.compile("[0-9]");
        if (!TextUtils.isEmpty(password) && !numberRegex.matcher(password).find()) {
            Functions.showToast(this, getString(R.string.password_error_3));
            return false;
        }

        Pattern smallAlphaRegex = Pattern.compile("[a-z]");
        if (!TextUtils.isEmpty(password) && !smallAlphaRegex.matcher(password).find()) {
            Functions.showToast(this, getString(R.string.password_error_4));
            return false;
        }

        Pattern capAlphaRegex = Pattern.compile("[A-Z]");
        if (!TextUtils.isEmpty(password) && !capAlphaRegex.matcher(password).find()) {
            Functions.showToast(this, getString(R.string.password_error_5));
            return false;
        }

        return true;
    }


    /*
     *
     * Opens the Login Screen, From on Boarding
     *
     */

    private void openSignInScreen(){
        try {
            // Only the on-boarding mode opens the login screen, forwarding the push-related
            // extras; the other modes just return to the caller.
            if (mFrom.equalsIgnoreCase("from_on_board")) {
                Intent intent = new Intent(this, LoginActivity.class);
                addIntentData(intent);
                startActivity(intent);
                // The result is set before finish so the caller gets RESULT_CANCELED rather than
                // whatever was set earlier.
                setResult(RESULT_CANCELED);
                finish();
            }
            else if (mFrom.equalsIgnoreCase("from_side_menu")) {
                setResult(RESULT_CANCELED);
                finish();
            }
            else if (mFrom.equalsIgnoreCase("from_menu_item")) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }



    /*
     *
     *  Initializes the UI
     *
     */


    private void initUI(){
        try {

            cityLogoView = (ImageView) findViewById(R.id.cityLogo);

            Button btnRegister = (Button) findViewById(R.id.btn_register);
            btnRegister.setOnClickListener(this);

            // The cast needs the button's background to be a shape drawable; if it is not, the
            // exception skips the setup below, leaving cancel and sign-in without listeners.
            GradientDrawable mDrawable = (GradientDrawable) btnRegister.getBackground();
            mDrawable.setColor(ContextCompat.getColor(this, R.color.primary));
            btnRegister.setBackground(mDrawable);

            Button btnCancel = (Button) findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(this);

            TextView signInButton = (TextView) findViewById(R.id.tv_signIn);
            signInButton.setOnClickListener(this);

            EditText phoneNumField = (EditText) findViewById(R.id.et_phoneNumber);
            // The watcher reformats the number as the user types, following the device locale's
            // phone format.
            phoneNumField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /*
     * init tool bar
     */

    private void initToolbar() {

        try {
            TextView title_tv = (TextView) findViewById(R.id.actionbar_tv_title);
            title_tv.setText(AppPreference.getInstance(this).getCityName());
            title_tv.setTextColor(Color.parseColor("#ffffff"));

            findViewById(R.id.topbar_rl_bg).setBackgroundColor(ContextCompat.getColor(this, R.color.primary));

            ImageView menu_icon = findViewById(R.id.actionbar_left_phone);
            menu_icon.setImageResource(R.drawable.back);
            // The back icon is styled and given this listener but kept hidden, so the user cannot
            // tap it on this screen.
            menu_icon.setVisibility(View.GONE);
            menu_icon.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            menu_icon.setOnClickListener(this);

            findViewById(R.id.linear).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addIntentData(Intent intent) {
        try {
            // Mirrors the forwarding in startMainActivity, so the login screen gets the same
            // message, title and push data this screen got.
            intent.putExtra("message", (getIntent() != null ? getIntent().getStringExtra("message") : ""));
            intent.putExtra("title", (getIntent() != null ? getIntent().getStringExtra("title") : ""));
            if (getIntent() != null && getIntent().hasExtra("extra_push_data")) {
                intent.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /*
     *
     * Sets configuration values from the extra
     *
     */
    private void initConfigValues(){
        try {
            // Each extra is read only when present, so missing keys keep their defaults, and mFrom
            // stays "from_on_board".
            if (getIntent().hasExtra("from")) {
                mFrom = getIntent().getStringExtra("from");
            }

            if (getIntent().hasExtra("broad_cast_action")) {
                mBroadcastActionName = getIntent().getStringExtra("broad_cast_action");
            }

            if (getIntent().hasExtra("key_side_menu_item")) {
                mSideMenuItem = (Menus) getIntent().getSerializableExtra("key_side_menu_item");
            }

            if (getIntent().hasExtra("key_dashboard_menu")) {
                mDashboardMenuItem = (DashboardMenu) getIntent().getSerializableExtra("key_dashboard_menu");
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /*
     *
     * Saves the demo user as logged in and opens the main screen
     *
     */


    private void doLogin(){
        // Stores the demo user from UserInfo as the logged-in account and marks the login as
        // coming from registration, not as a guest.
        AppPreference.getInstance(this).saveUserData(UserInfo.getDemoUserJsonObject());
        AppPreference.getInstance(this).setUserLogin(true);
        AppPreference.getInstance(this).setLoggedInFromRegister(true);
        AppPreference.getInstance(this).setAppUseAsGuest(false);
        AppPreference.getInstance(this).setIsBiometricSessionValid(true);
        // The key is generated only after the biometric session is marked valid.
        generateKeyForFingerprintCipher();
        Intent intent = new Intent();
        configIntentData(intent);
        // The result is set before startMainActivity calls finish, so the caller receives
        // RESULT_OK with the configured extras.
        setResult(RESULT_OK, intent);
        startMainActivity();
    }


    /**
     * add any extra field
     */
    private Intent configIntentData(Intent intent) {
        // "result" is always set to "user_sign_in"; the other extras are added only when they hold
        // a value, so the receiver must check that each key is present.
        intent.putExtra("result", "user_sign_in");
        if (ubAccountList != null && ubAccountList.size() > 0) {
            intent.putExtra("UB", ubAccountList);

        }
        if (mBroadcastActionName != null && !TextUtils.isEmpty(mBroadcastActionName)) {
            intent.putExtra("broad_cast_action", mBroadcastActionName);
        }
        if (mSideMenuItem != null) {
            intent.putExtra("key_side_menu_item", mSideMenuItem);
        }
        if (mDashboardMenuItem != null) {
            intent.putExtra("key_dashboard_menu", mDashboardMenuItem);
        }
        return intent;
    }



    /*
     *
     *
     * Try to dismiss progress
     *
     */

    private void tryToDismissProgressDialog(){
        // The dialog stays up while either controller reports a running request, so the last
        // request to finish is the one that closes it.
        if (getAccountUserAPIController != null){
            if (getAccountUserAPIController.isWebServiceRunning()){
                return;
            }
        }

        if (userRegisterAPIController.isWebServiceRunning()){
            return;
        }
        dismissProgress();
    }

    /**
     *
     * Loads the city info and then updates the logo
     *
     */

    private void fetchCityInfo() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The database is read only on the first start; on later starts the cached
                        // list is reused and only the logo step runs.
                        if (cityInfo == null) {
                            // Each call builds its own DBParser over a readable database taken
                            // from the application's helper.
                            cityInfo =
                                    new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                                            .getCityInfo(RegisterUserActivity.this);
                            new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                                    .getDashboard_info(RegisterUserActivity.this);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread, which is where the Glide call that
                    // follows has to be made.
                    updateUI();
                }
            }.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }



    /*
     *
     * Updates the Logo
     *
     */


    private void updateUI() {
        try {
            // Only the first city entry is used; a null or empty list throws here, the catch logs
            // it, and the logo keeps its layout image.
            if (cityInfo.get(0).getAppIcon() != null && cityInfo.get(0).getAppIcon().trim().length() > 0) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(RegisterUserActivity.this)
                        .load(cityInfo.get(0).getAppIcon())
                        .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .placeholder(R.drawable.ic_blank))
                        .error(R.drawable.ic_blank))
                        .into(cityLogoView);

            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

}
