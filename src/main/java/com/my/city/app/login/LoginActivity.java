/*
 * Shows a sign-in screen that accepts an email and password or a biometric prompt, then routes the
 * user onward based on where the screen was opened from. onCreate reads the launch extras into
 * fields, wires the views and decides once whether biometrics can be offered. onStart loads city
 * info from the local database on a background task and then fills in the logo and privacy text,
 * and onResume tries a silent biometric prompt. A password sign-in calls the login web service.
 * Both sign-in paths then fetch the "UB" accounts and end in doLogin, which marks the user logged
 * in, sets the result and hands off to startMainActivity. The progress dialog is only dismissed
 * once neither web controller reports it is running.
 */
package com.my.city.app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.BaseActivity;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.UserLoginAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.database.DBParser;
import com.my.city.app.fingerprint.BiometricCipherHelper;
import com.my.city.app.fingerprint.BiometricHandler;
import com.my.city.app.fingerprint.BiometricUtils;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String USER_SIGNIN = "user_sign_in";
    public static final String RESULT = "result";
    private static final int REGISTER_REQUEST_CODE = 103;
    public static final String KEY_NOTIFICATION = "broad_cast_action";
    public static final String FROM_MENU_ITEM = "from_menu_item";
    public static final String FROM_SIDE_MENU = "from_side_menu";
    public static final String FROM_ON_BOARD = "from_on_board";
    public static final String KEY_FROM = "from";
    public static final String KEY_SIDE_MENU_ITEM = "key_side_menu_item";
    public static final String KEY_DASHBOARD_MENU = "key_dashboard_menu";
    public static final String KEY_MENU_ID = "key_menu_item_id";
    public static final String KEY_OPEN_PAGE_ID = "key_open_page_id";
    public static Date lastLoggedOutTime;
    public static final String IS_SHOW_CONTINUE_AS_GUEST = "is_show_continue_as_guest";
    /**
     * Defaults to on-board when no KEY_FROM extra is passed. In that case startMainActivity
     * launches MainActivity in a cleared task, while the side-menu and menu-item values just
     * finish this screen.
     */
    private String mFrom = FROM_ON_BOARD;
    private Menus mSideMenuItem;
    private DashboardMenu mDashboardMenuItem;
    private GetAccountUserAPIController getAccountUserAPIController;
    private UserLoginAPIController userLoginAPIController;
    private ImageView mCityLogo;

    /**
     * username and password are only filled by validateInputs, so a biometric sign-in leaves them
     * as they were. userStoredEmail comes from the saved user data and is compared with the typed
     * email before a biometric prompt.
     */
    private String mBroadcastActionName = null, username, password, userStoredEmail;
    private boolean isShowContinueAsGuest = true;
    private TextView continueAsGuest;
    private List<CityInfo> cityInfo;
    /**
     * Decided once in initBiometrics; while false, checkToPromptBiometric returns without doing
     * anything.
     */
    private boolean canUseBiometric;

    private TextView mbottomTextView;

    private BiometricHandler biometricHandler;

    /**
     * Holds the "UB" entry of the accounts response; only its first element is forwarded as the
     * "UB" extra.
     */
    private ArrayList<Account> ubAccountList = new ArrayList<>();

    /**
     * -1 means no page was requested; configIntentData forwards the value either way.
     */
    private int mOpenPageID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Biometrics compatibility: create the authentication handler ...
        biometricHandler = new BiometricHandler(this);
        // ... and set stored email, if any
        UserInfo userInfo = AppPreference.getInstance(this).getUserData();
        // With no saved user the email stays null, which makes initBiometrics turn biometrics off.
        if (userInfo != null)
            userStoredEmail = userInfo.getEmail();

        //requesting to remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before the content view is set, or Android throws.
        setContentView(R.layout.activity_login);

        // initConfigValues must run before initUI, because initUI reads isShowContinueAsGuest.
        // initBiometrics comes last because it needs the inflated password field and the stored
        // email read above.
        initConfigValues();
        initUI();
        applyDisplayCutouts();
        initToolbar();
        initBiometrics();
    }

    private void applyDisplayCutouts() {
        View rootView = findViewById(R.id.fl_main);
        Utils.applyDisplayCutouts(rootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies launch extras into fields; each is read only when present, so absent keys keep the
     * field defaults. A single try wraps all reads, so a failing cast stops the reads that follow
     * it.
     */
    private void initConfigValues() {
        try {
            if (getIntent().hasExtra(KEY_FROM)) {
                mFrom = getIntent().getStringExtra(KEY_FROM);
            }
            if (getIntent().hasExtra(KEY_NOTIFICATION)) {
                mBroadcastActionName = getIntent().getStringExtra(KEY_NOTIFICATION);
            }

            if (getIntent().hasExtra(IS_SHOW_CONTINUE_AS_GUEST)) {
                isShowContinueAsGuest = getIntent().getBooleanExtra(IS_SHOW_CONTINUE_AS_GUEST, true);
            }

            if (getIntent().hasExtra(KEY_SIDE_MENU_ITEM))
                mSideMenuItem = (Menus) getIntent().getSerializableExtra(KEY_SIDE_MENU_ITEM);

            if (getIntent().hasExtra(KEY_DASHBOARD_MENU))
                mDashboardMenuItem = (DashboardMenu) getIntent().getSerializableExtra(KEY_DASHBOARD_MENU);

            if (getIntent().hasExtra(KEY_OPEN_PAGE_ID))
                mOpenPageID = getIntent().getIntExtra(KEY_OPEN_PAGE_ID, -1);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but the background load only queries the database while cityInfo is
        // null, so later starts just re-run updateUI.
        fetchCityInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // false keeps the check silent: if biometrics cannot be used, nothing is shown, but when
        // everything passes the prompt appears on each resume.
        checkToPromptBiometric(false);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden before any button action runs.
            Functions.hideKeyboard(this);
            switch (v.getId()) {
                case R.id.continueAsGuest:
                    continueAsGuest();
                    break;

                case R.id.btn_signIn:
                    signIn(false, null);
                    break;

                case R.id.btn_register:
                    openRegisterScreen();
                    break;

                case R.id.tv_forgotPassword:
                    openForgotPasswordScreen();
                    break;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openForgotPasswordScreen() {
        try {
            Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When opened from a menu item and user info is required, the screen cancels with
            // action "back". Otherwise a menu-item back press sets the anonymous report flag
            // before the normal back handling.
            if (mFrom.equalsIgnoreCase(FROM_MENU_ITEM)) {
                if (AppPreference.getInstance(this).isUserInfoRequired()) {
                    Intent intent = new Intent();
                    intent.putExtra("action", "back");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    Constants.isReportIssueAnonymously = true;
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * isBiometricPrompt skips field validation; with user data present it goes straight to
     * fetching accounts, and with null userInfo it continues to the web login below.
     */
    private void signIn(boolean isBiometricPrompt, UserInfo userInfo) {
        Functions.hideKeyboard(this);
        if (!isBiometricPrompt) { // No need to validate input in case of biometric sign-in
            if (!validateInputs())
                return;
        }

        if (isBiometricPrompt) {
            if (userInfo != null) {
                fetchUserAccounts(); // ... and log in once user accounts are fetched
                return;
            }
        }

        // Ignores repeated taps while a login request is still in flight.
        if (userLoginAPIController != null && userLoginAPIController.isWebServiceRunning())
            return;

        userLoginAPIController = UserLoginAPIController.getUserLoginAPIController(LoginActivity.this);
        userLoginAPIController.postData(username, password);
        userLoginAPIController.startWebService(new WebControllerCallback<UserInfo>() {
            @Override
            public void pre() {
                try {
                    showProgress();
                    // Stored user details are wiped before the request, so a failed login leaves
                    // no previous user data behind.
                    AppPreference.getInstance(getApplicationContext()).removeAllUserDetail();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void postSuccess(UserInfo userInfo) {
                // The accounts request is started before the dismissal attempt.
                // tryToDismissProgressDialog only dismisses when neither controller reports it is
                // running.
                fetchUserAccounts();
                tryToDismissProgressDialog();
                Analytics.logEvent(LoginActivity.this, "INCODE_LOGIN", null);
            }

            @Override
            public void postFail(APIController apController, String errorTitle) {
                tryToDismissProgressDialog();
                Functions.showToast(getApplicationContext(), errorTitle);
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Runs after the accounts call ends in any outcome. The result is set before
     * startMainActivity, because that method finishes this activity in every branch it handles.
     */
    private void doLogin() {
        generateKeyForBiometricCipher();

        setResult(RESULT_OK, configIntentData(new Intent()));
        AppPreference.getInstance(this).setUserLogin(true);
        AppPreference.getInstance(this).setLoggedInFromRegister(false);
        AppPreference.getInstance(this).setAppUseAsGuest(false);
        AppPreference.getInstance(this).setIsBiometricSessionValid(true);
        startMainActivity();
    }

    /**
     * Adds RESULT plus any stored routing extras to the given intent and returns that same intent.
     * Null or empty values are skipped, except the page id, which is always written.
     */
    private Intent configIntentData(Intent intent) {
        try {
            intent.putExtra(RESULT, USER_SIGNIN);

            if (ubAccountList != null && ubAccountList.size() > 0) {
                intent.putExtra("UB", ubAccountList.get(0));
            }

            if (mBroadcastActionName != null && !TextUtils.isEmpty(mBroadcastActionName))
                intent.putExtra(KEY_NOTIFICATION, mBroadcastActionName);

            if (mSideMenuItem != null)
                intent.putExtra(KEY_SIDE_MENU_ITEM, mSideMenuItem);

            if (mDashboardMenuItem != null) {
                intent.putExtra(KEY_DASHBOARD_MENU, mDashboardMenuItem);
            }

            intent.putExtra(KEY_OPEN_PAGE_ID, mOpenPageID);
        } catch (Exception e) {
            Print.printMessage(e);
        }

        return intent;
    }

    /**
     * The key is generated only while the preference asks for it. The flag is cleared only when
     * initCipher succeeds, so a failed init retries on the next login.
     */
    private void generateKeyForBiometricCipher() {
        if (AppPreference.getInstance(this).shouldGenerateKeyForBiometric()) {
            BiometricCipherHelper cipherHelper = new BiometricCipherHelper(this);
            cipherHelper.generateKey();
            if (cipherHelper.initCipher(false))
                AppPreference.getInstance(this).setShouldGenerateKeyForBiometric(false);
        }
    }

    private boolean validateInputs() {
        EditText edt_username = (EditText) findViewById(R.id.et_username);
        EditText edt_password = (EditText) findViewById(R.id.et_password);

        username = edt_username.getText().toString().trim();
        password = edt_password.getText().toString();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.both_username_password_required), Toast.LENGTH_LONG).show();
            return false;
        }

        // username is never empty here, because the empty case already returned above.
        if (!TextUtils.isEmpty(username)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                Toast.makeText(this, getString(R.string.pls_enter_email), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * From a menu item, this sets the anonymous-report flag and cancels with action "nope".
     * Otherwise the app is marked as guest; if menuType is "REPORTISSUE" it returns OK with the
     * routing extras, and if not it cancels with an empty intent.
     */
    private void continueAsGuest() {
        Intent intent = new Intent();

        if (mFrom.equalsIgnoreCase(FROM_MENU_ITEM)) {
            Constants.isReportIssueAnonymously = true;
            intent.putExtra("action", "nope");
        } else {
            AppPreference.getInstance(LoginActivity.this).setAppUseAsGuest(true);
            if(Constants.menuType.equalsIgnoreCase("REPORTISSUE")) {
                setResult(RESULT_OK, configIntentData(new Intent()));
                startMainActivity();
                return;
            }
        }
        setResult(RESULT_CANCELED, intent);
        startMainActivity();
    }

    /**
     * Only the on-board path builds a new MainActivity; the side-menu and menu-item paths just
     * finish and rely on the result already set. Any other mFrom value does nothing here.
     */
    private void startMainActivity() {
        try {
            if (mFrom.equalsIgnoreCase(FROM_ON_BOARD)) {
                // Any existing MainActivity instance is finished through its static reference
                // before a new one is started.
                if (MainActivity.mFragmentActivity != null)
                    MainActivity.mFragmentActivity.finish();

                UILApplication.application.getDbHelper().setDB_name(this);

                Intent intentMainActivity = new Intent(LoginActivity.this, MainActivity.class);
                Intent passedIntent = configIntentData(intentMainActivity);
                passedIntent.putExtra("message", (getIntent() != null) ? getIntent().getStringExtra("message") : "");
                passedIntent.putExtra("title", (getIntent() != null) ? getIntent().getStringExtra("title") : "");

                if (getIntent() != null && getIntent().hasExtra("extra_push_data"))
                    passedIntent.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));

                // NEW_TASK with CLEAR_TASK removes the existing back stack, so back from
                // MainActivity cannot return to this screen.
                passedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Print.printMessage("MainActivity", " start Main Activity called");

                startActivity(passedIntent);
                finish();

                // Runs after the new activity is started and this one is finished.
                UILApplication.application.registerDevice();
            } else if (mFrom.equalsIgnoreCase(FROM_SIDE_MENU)) {
                finish();
            } else if (mFrom.equalsIgnoreCase(FROM_MENU_ITEM)) {
                finish();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * A side-menu item takes precedence over a dashboard item, so only one of them is forwarded;
     * an OK result from registration is handled in onActivityResult.
     */
    private void openRegisterScreen() {
        try {
            Intent intent = new Intent(this, RegisterUserActivity.class);

            if (mBroadcastActionName != null)
                intent.putExtra(KEY_NOTIFICATION, mBroadcastActionName);

            if (mSideMenuItem != null)
                intent.putExtra(KEY_SIDE_MENU_ITEM, mSideMenuItem);
            else if (mDashboardMenuItem != null) {
                intent.putExtra(KEY_DASHBOARD_MENU, mDashboardMenuItem);
            }
            addIntentData(intent);
            startActivityForResult(intent, REGISTER_REQUEST_CODE);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The database reads run off the main thread in doInBackground, and onPostExecute then applies
     * the result on the main thread through updateUI.
     */
    private void fetchCityInfo() {
        try {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (cityInfo == null) {
                            // The city info and the dashboard info each use a new parser over the
                            // readable database.
                            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                            cityInfo = parser.getCityInfo(LoginActivity.this);
                            parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                            parser.getDashboard_info(LoginActivity.this);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    updateUI();
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Uses only the first city. If cityInfo is null or empty the exception is caught and logged,
     * and the logo and privacy text stay as laid out.
     */
    private void updateUI() {
        try {
            if (cityInfo.get(0).getAppIcon() != null && cityInfo.get(0).getAppIcon().trim().length() > 0) {
                // The logo is cached on disk for all sources and cross-fades in; ic_blank is shown
                // while loading and on error.
                Glide.with(this).load(cityInfo.get(0).getAppIcon()).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_blank).error(R.drawable.ic_blank).into(mCityLogo);
            }
            if (cityInfo.get(0).isEnablePrivacyText() && cityInfo.get(0).getPrivacyText().trim().length() > 0) {
                // The privacy text is stored as HTML and rendered with legacy parsing; it is only
                // shown when enabled and non-blank.
                Spanned result = Html.fromHtml(cityInfo.get(0).getPrivacyText(), Html.FROM_HTML_MODE_LEGACY);
                mbottomTextView.setText(result);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI() {
        try {
            mCityLogo = findViewById(R.id.cityLogo);
            mbottomTextView = findViewById(R.id.bottomTextlbl);
            Button signInButton = findViewById(R.id.btn_signIn);
            signInButton.setOnClickListener(this);
            // Recolours the button's shape to the primary colour. One try wraps this whole method,
            // so an exception here skips the remaining listener and visibility setup.
            GradientDrawable gradientDrawable = (GradientDrawable) signInButton.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(this, R.color.primary));
            signInButton.setBackground(gradientDrawable);

            Button registerButton = findViewById(R.id.btn_register);
            registerButton.setOnClickListener(this);

            continueAsGuest = (TextView) findViewById(R.id.continueAsGuest);
            continueAsGuest.setOnClickListener(this);

            if (isShowContinueAsGuest) {
                continueAsGuest.setVisibility(View.VISIBLE);
            } else {
                continueAsGuest.setVisibility(View.GONE);
            }

            EditText password = findViewById(R.id.et_password);
            password.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Index 2 of the compound drawables is the right-hand one, the biometric
                        // icon; initBiometrics clears it when biometrics are off.
                        Drawable drawableRight = password.getCompoundDrawables()[2];
                        if (drawableRight != null) {
                            int drawablePaddingRight = DisplayHelper.convertDpToPx(getApplicationContext(), 20.0F);
                            // Example: with a 600px-wide field, a 48px icon and 20dp converting to
                            // 40px, xBias is 512. A down-touch at x 530 prompts biometrics, while
                            // x 300 falls through.
                            int xBias = password.getWidth() - drawableRight.getBounds().width() - drawablePaddingRight; // width of drawable plus its padding
                            if (event.getX() >= xBias) { // touch on the right drawable
                                password.clearFocus();
                                checkToPromptBiometric(true);
                                // Consuming the down event stops the touch from reaching the
                                // field's normal handling; here the prompt runs with feedback
                                // shown.
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            View tvForgotPass = findViewById(R.id.tv_forgotPassword);
            tvForgotPass.setOnClickListener(this);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Shows the city name on the primary colour bar and hides the back image and the linear
     * section. Failures are only logged.
     */
    private void initToolbar() {
        try {
            TextView title = findViewById(R.id.actionbar_tv_title);
            title.setText(AppPreference.getInstance(this).getCityName());
            title.setTextColor(Color.parseColor("#ffffff"));
            findViewById(R.id.topbar_rl_bg).setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
            ImageView backImage = findViewById(R.id.actionbar_left_phone);

            backImage.setImageResource(R.drawable.back);
            backImage.setVisibility(View.GONE);
            backImage.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            backImage.setOnClickListener(this);

            findViewById(R.id.linear).setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Copies message, title, mFrom and any push data from the launch intent so the register screen
     * can route the same way.
     */
    private void addIntentData(Intent intent) {
        try {
            //send message, title, and extra_push_data from getIntent() extras
            intent.putExtra("message", (getIntent() != null) ? getIntent().getStringExtra("message") : "");
            intent.putExtra("title", (getIntent() != null) ? getIntent().getStringExtra("title") : "");
            intent.putExtra(KEY_FROM, mFrom);

            if (getIntent() != null && getIntent().hasExtra("extra_push_data"))
                intent.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration is passed straight back to the caller and closes this screen;
        // any other request or result is ignored.
        if (requestCode == REGISTER_REQUEST_CODE && RESULT_OK == resultCode) {
            try {
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * Biometrics are offered only when the SDK is supported, the device can authenticate,
     * permission is granted, an email is stored and a previous login is recorded. If any check
     * fails, the icon is removed and canUseBiometric stays false.
     */
    private void initBiometrics() {
        // Check for compatibility ...
        canUseBiometric = true;
        boolean isLogged = AppPreference.getInstance(this).isUserLogin();
        // ... needs a supported SDK version, ...
        if (!BiometricUtils.isSdkVersionSupported()
                // ... only if biometric authentication is available, ...
                || !BiometricUtils.canAuthenticate(this)
                // ... check for biometry privileges, ...
                || !BiometricUtils.isPermissionGranted(this)
                // ... check if email is stored, ...
                || TextUtils.isEmpty(userStoredEmail)
                // ... or if user logged in previously.
                || !isLogged) {
            EditText edtPassword = findViewById(R.id.et_password);
            // Clear previous right drawable (if any)
            edtPassword.setCompoundDrawables(null, null,
                    // in case biometrics are not supported
                    null, null);
            canUseBiometric = false;
        }
    }

    /**
     * Runs silently from onResume and with feedback from the icon tap. The checks run in order
     * (email match, authentication available, device secure, cipher ready), and the first failure
     * stops the prompt.
     */
    private void checkToPromptBiometric(boolean showFeedback) {
        if (canUseBiometric) {
            // Check if email matches stored email
            EditText etUsername = findViewById(R.id.et_username);
            String currentEmailDigits = etUsername.getText().toString().trim();
            if (!TextUtils.isEmpty(currentEmailDigits) && !currentEmailDigits.equalsIgnoreCase(userStoredEmail)) {
                displayBiometricFeedback(showFeedback, getString(R.string.different_user),
                        getString(R.string.biometric_different_user), getString(R.string.ok));
                return;
            }
            // Check if biometric authentication is available ...
            if (!BiometricUtils.canAuthenticate(this)) {
                displayBiometricFeedback(showFeedback, getString(R.string.biometric_unavailable));
                return;
            }
            // ... check if device security is on
            else if (!BiometricUtils.isDeviceSecure(this)) {
                displayBiometricFeedback(showFeedback, getString(R.string.biometric_device_not_secured));
                return;
            }
            // ... and if the cipher can be initialised, prompt user for authentication:
            BiometricCipherHelper cipherHelper = new BiometricCipherHelper(this);
            // showFeedback is passed on so the cipher helper can report its own failure only on an
            // explicit tap.
            if (cipherHelper.initCipher(showFeedback)) {
                biometricHandler.setHandlerListener(new BiometricHandler.BiometricHandlerListener() {
                    @Override
                    public void onSuccess() {
                        // The user data is read at success time and passed to signIn, which then
                        // skips the web login.
                        UserInfo userInfo = AppPreference.getInstance(getApplicationContext()).getUserData();
                        signIn(true, userInfo);
                    }
                });
                biometricHandler.startAuthentication(cipherHelper.getCipher());
            }
        }
    }

    /**
     * The dialog variant, with an OK-style neutral button; nothing appears when showFeedback is
     * false.
     */
    private void displayBiometricFeedback(boolean showFeedback, String title, String message, String neutralButtonText) {
        if (showFeedback)
            Functions.showSimpleDialog(this, title, message, neutralButtonText);
    }

    /**
     * The toast variant for short messages, also suppressed when showFeedback is false.
     */
    private void displayBiometricFeedback(boolean showFeedback, String text) {
        if (showFeedback)
            Functions.showToast(this, text);
    }

    private void fetchUserAccounts() {
        // Login is marked true before the accounts call, so every outcome below reaches doLogin
        // with that flag already set.
        AppPreference.getInstance(this).setUserLogin(true);

        // When the pending action is the waste calendar, the accounts request is skipped and login
        // completes at once.
        if (mBroadcastActionName != null && mBroadcastActionName.equalsIgnoreCase("WASTE_CALENDAR_FRAGMENT")) {
            tryToDismissProgressDialog();
            doLogin();
            return;
        }

        getAccountUserAPIController = GetAccountUserAPIController.newInstance(getApplicationContext());
        getAccountUserAPIController.postData();
        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, List<Account>>>() {
            @Override
            public void pre() {
                // Shows the progress dialog through MainActivity's static helper rather than this
                // activity's.
                MainActivity.showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, List<Account>> resultObj) {
                if (resultObj != null) {
                    ubAccountList.clear();
                    // Replaces any earlier list with the "UB" entry of the response map.
                    ubAccountList.addAll(resultObj.get("UB"));
                }

                tryToDismissProgressDialog();
                doLogin();
            }

            @Override
            public void postFail(APIController apController, String errorTitle) {
                // Failure, network error and token expiry still complete login, just without
                // accounts, so "UB" is not forwarded.
                tryToDismissProgressDialog();
                doLogin();
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                doLogin();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                doLogin();
            }
        });
    }

    private void tryToDismissProgressDialog() {
        // Dismisses only when neither controller exists or is still running. For example, with the
        // login finished but the accounts call still running, the dialog stays up until the
        // accounts callback tries again.
        if ((getAccountUserAPIController == null || !getAccountUserAPIController.isWebServiceRunning()) && (userLoginAPIController == null || !userLoginAPIController.isWebServiceRunning())) {
            dismissProgress();
        }
    }
}
