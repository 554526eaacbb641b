/*
 * Each test starts the replacement server, launches MainActivity, waits for the home menu, and
 * then drives the log-in, registration and report screens by clicking views. Robolectric neither
 * opens the next activity nor returns results on its own, so next() builds each started activity
 * from its intent, and receiveResult hands a log-in's outcome back to main. Checks read both the
 * screen (toasts, dialog messages, labels) and what the server recorded: users, sessions, resets
 * and device registrations. The main field is set only by startMain, so every helper that touches
 * main needs it to have run first.
 */
package com.my.city.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.login.ForgotPasswordActivity;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.login.RegisterUserActivity;
import com.my.city.app.profile.ProfileFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.server.CityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Start-up flows, each begun from MainActivity against the replacement server: the home, log-in
 * and log-out, registration, forgot password, web log-in, and the biometric and guest rules.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CityServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Puts the city back on the ordinary log-in type, undoing the web log-in test's switch to
        // "1".
        server.setCityInfo("login_type", "2");
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home menu filling in is the sign that the server's city data has arrived.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    /** Taps the home menu item with this title. */
    private void tapHome(String title) {
        RequestPatrolTest.tapHomeItem(main, title);
    }

    /** The activity that the given one started last, built and shown. */
    private <A extends Activity> A next(Activity from, Class<A> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // followed once. That is why the biometric test only peeks while it waits.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent that was started, so it receives the extras
        // its caller set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog is shown or the dialog has no standard message view. Callers
        // compare with the expected text on the left so that null just keeps the wait going.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void registerOnServer(String email) {
        // Goes from the side-menu log-in to the register screen. The first name is always "Eve"
        // whatever the email, and the registration test relies on this.
        Activity login = openSideMenuLogin();
        login.findViewById(R.id.btn_register).performClick();
        RegisterUserActivity register = next(login, RegisterUserActivity.class);
        type(register, R.id.et_firstName, "Eve");
        type(register, R.id.et_lastName, "Moss");
        type(register, R.id.et_email, email);
        type(register, R.id.et_phoneNumber, "5550104567");
        type(register, R.id.et_password, "Secret#123");
        type(register, R.id.et_confirmationPassword, "Secret#123");
        register.findViewById(R.id.btn_register).performClick();
        // The activation message shows only after the server accepts the account, so this also
        // waits for the network call.
        TestServer.idleUntil("the activation message", () -> register.getString(R.string.activate_your_account).equals(latestDialogMessage()));
    }

    private LoginActivity openSideMenuLogin() {
        // When no user is signed in, this side-menu item starts LoginActivity directly. Once a
        // user is signed in, the same item logs out.
        main.findViewById(R.id.side_menu_login).performClick();
        return next(main, LoginActivity.class);
    }

    private void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.et_username, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_signIn).performClick();
    }

    @Test
    public void startShowsTheCitysHomeMenu() {
        startMain();
        List<String> titles = StartApp.homeTitles(main);
        assertEquals(22, titles.size());
        assertEquals("Report an Issue", titles.get(0));
        assertEquals("Springfield", ((TextView) main.findViewById(R.id.actionbar_tv_title)).getText().toString());
        // The device registers itself asynchronously after start-up, so this polls for an Android
        // entry with a non-empty device id instead of asserting at once.
        TestServer.idleUntil("the device's registration", () -> server.deviceRegistrations().stream()
                .anyMatch(d -> d.get("platform").getAsString().equals("android") && !d.get("device_id").getAsString().isEmpty()));
    }

    @Test
    public void logInFromAMenuThatNeedsItThenLogOut() {
        startMain();
        registerOnServer("eve@example.com");

        tapHome("My Reports");
        // A menu item that needs a user starts the log-in for a result under LOGIN_REQUEST instead
        // of opening, and main completes the step once the result comes back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(MainActivity.LOGIN_REQUEST, request.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        TextView privacy = login.findViewById(R.id.bottomTextlbl);
        // The privacy text comes from the server, so the screen is usable only after it loads.
        TestServer.idleUntil("the city's privacy text", () -> privacy.getText().toString().startsWith("Springfield keeps your details"));

        signIn(login, "eve@example.com", "wrong");
        // A wrong password shows the server's own message as a toast and leaves the preferences
        // logged out.
        TestServer.idleUntil("the server's message", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPreference.getInstance(main).isUserLogin());

        signIn(login, "eve@example.com", "Secret#123");
        TestServer.idleUntil("the log-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The session id saved in preferences must map to this user on the server side.
        assertEquals("eve@example.com", server.sessionUser(AppPreference.getInstance(main).getSessionId()));

        // Main's side menu updates only once the result is delivered: the user's name appears and
        // the log-in item turns into log-out.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("Eve Moss", ((TextView) main.findViewById(R.id.side_menu_user_name)).getText().toString());
        assertEquals(main.getString(R.string.logout), ((TextView) main.findViewById(R.id.side_menu_login)).getText().toString());

        main.findViewById(R.id.side_menu_login).performClick();
        assertFalse(AppPreference.getInstance(main).isUserLogin());
        assertEquals(main.getString(R.string.guest), ((TextView) main.findViewById(R.id.side_menu_user_name)).getText().toString());
    }

    /** Taps the side menu's item at this position. */
    private void tapSideMenu(int position) {
        ListView side = main.findViewById(R.id.side_menu_list);
        // The row view comes from the adapter so that the click carries a real view, and the
        // position doubles as the id. Idling the main looper then runs whatever the click posted.
        side.performItemClick(side.getAdapter().getView(position, null, side), position, position);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aSideMenuItemThatNeedsAUserOpensAfterTheLogIn() {
        startMain();
        registerOnServer("kim@example.com");
        tapSideMenu(1);   // My Profile
        // Before the log-in, the profile must not replace the content.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        signIn(login, "kim@example.com", "Secret#123");
        TestServer.idleUntil("the log-in", login::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // After the result arrives, main opens the profile that it held back.
        TestServer.idleUntil("the profile", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
    }

    @Test
    public void registerStoresTheUserAndRejectsASecondAccount() {
        startMain();
        registerOnServer("fay@example.com");
        assertNotNull(server.user("fay@example.com"));
        // The first name is "Eve" because registerOnServer types that name for every email.
        assertEquals("Eve", server.user("fay@example.com").firstName);

        registerOnServer2("fay@example.com");
    }

    /**
     * Runs twice on one form. First the confirmation differs from the password, then it matches
     * but the email is already taken.
     */
    private void registerOnServer2(String email) {
        Activity login = openSideMenuLogin();
        login.findViewById(R.id.btn_register).performClick();
        RegisterUserActivity register = next(login, RegisterUserActivity.class);
        type(register, R.id.et_firstName, "Fay");
        type(register, R.id.et_lastName, "Moss");
        type(register, R.id.et_email, email);
        type(register, R.id.et_phoneNumber, "5550104567");
        type(register, R.id.et_password, "Secret#123");
        type(register, R.id.et_confirmationPassword, "Other#123");
        register.findViewById(R.id.btn_register).performClick();
        // This is asserted right after the click with no idling, so the mismatch has to be caught
        // on the device without a server call.
        assertEquals(register.getString(R.string.password_do_not_match), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_confirmationPassword, "Secret#123");
        register.findViewById(R.id.btn_register).performClick();
        TestServer.idleUntil("the server's message", () -> "An account with this email already exists.".equals(latestDialogMessage()));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() {
        startMain();
        registerOnServer("gil@example.com");
        LoginActivity login = openSideMenuLogin();
        login.findViewById(R.id.tv_forgotPassword).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        type(forgot, R.id.et_username, "nobody@example.com");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        // An unknown email gets the server's message as a toast. A known one gets a confirmation
        // dialog instead, and the server records the reset.
        TestServer.idleUntil("the server's message", () -> "No account was found for this email.".equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.et_username, "gil@example.com");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        TestServer.idleUntil("the confirmation", () -> forgot.getString(R.string.forgot_password_email_send_msg).equals(latestDialogMessage()));
        assertTrue(server.passwordResets().contains("gil@example.com"));
    }

    @Test
    public void webLogInSavesTheSessionThatThePageHandsBack() throws Exception {
        startMain();
        registerOnServer("hal@example.com");
        server.setCityInfo("login_type", "1");
        // A second MainActivity is started so it reads the changed city info. The wait is on the
        // static MainActivity.cityInfo, whose first entry must report "1".
        startMain();
        TestServer.idleUntil("the web log-in setting", () -> "1".equals(MainActivity.cityInfo.get(0).getLoginType()));

        main.findViewById(R.id.side_menu_login).performClick();
        // With web log-in on, the same side-menu item opens WebLoginActivity instead of
        // LoginActivity.
        WebLoginActivity web = next(main, WebLoginActivity.class);
        WebView view = web.findViewById(R.id.web_login_webview);
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.baseUrl()));

        // what the page's form does in a browser: post the e-mail and password, follow the answer
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("email=hal%40example.com&password=Secret%23123".getBytes(StandardCharsets.UTF_8));
        // Location is resolved against the page URL, so a relative redirect also becomes absolute.
        String done = new URL(new URL(page), post.getHeaderField("Location")).toString();
        // The redirect target is handed to the activity's WebViewClient the way a navigation would
        // be. The asserts below expect the activity to finish with the session saved.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, done);

        assertTrue(web.isFinishing());
        AppPreference preference = AppPreference.getInstance(main);
        assertTrue(preference.isUserLogin());
        // The web session is kept apart from getSessionId and is read through getWebLoginSession.
        assertEquals("hal@example.com", server.sessionUser(preference.getWebLoginSession()));
    }

    @Test
    public void afterA401TheLogInOffersTheFingerprintToTheSameUserOnASecureDeviceAndBackLogsOut() {
        startMain();
        registerOnServer("ida@example.com");
        LoginActivity first = openSideMenuLogin();
        signIn(first, "ida@example.com", "Secret#123");
        TestServer.idleUntil("the log-in", first::isFinishing);

        // The biometric shadow reports that it can authenticate, and the permission is granted.
        // Together these allow the fingerprint icon on the password field.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_BIOMETRIC);
        // the session ends on the server: the profile's call gets a 401, the log-in opens for the stored user
        server.expireSessions();
        tapSideMenu(1);   // My Profile
        // Peeks without consuming, so next() can still take the intent.
        TestServer.idleUntil("the log-in", () -> shadowOf(main).peekNextStartedActivity() != null);
        LoginActivity login = next(main, LoginActivity.class);
        EditText password = login.findViewById(R.id.et_password);
        // Index 2 of the compound drawables is the right-hand one, where the icon must be.
        assertNotNull("the biometric icon", password.getCompoundDrawables()[2]);

        type(login, R.id.et_username, "someone.else@example.com");
        tapIcon(password);
        // A username that differs from the stored user is refused with a dialog before any
        // fingerprint check.
        assertEquals(login.getString(R.string.biometric_different_user), latestDialogMessage());

        type(login, R.id.et_username, "ida@example.com");
        tapIcon(password);
        // The matching user gets past the user check and reaches the device check, which here
        // answers with the not-secured toast.
        assertEquals(login.getString(R.string.biometric_device_not_secured), ShadowToast.getTextOfLatestToast());

        // back without signing in: logged out, as the ended session is no use
        login.onBackPressed();
        // The log-in's own intent serves as the request when its result is fed back to main.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertFalse(AppPreference.getInstance(main).isUserLogin());
    }

    private static void tapIcon(EditText field) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at x = width - 1, y = 1 hits the field's right edge, where the icon
        // sits. The test relies on the field reacting to the down event alone.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getWidth() - 1, 1, 0));
    }

    @Test
    public void guestGivesContactInfoOrGoesOnAnonymously() {
        startMain();
        // the contact dialog of a report: the city requires the user's details
        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the fragment at once, so it has an activity before it shows the
        // dialog.
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        // A one-element array lets the anonymous listener record the call.
        boolean[] submitted = {false};
        fragment.showLoginDialog(true, new BaseFragment.LoginDialogListener() {
            @Override
            public void onSubmit() {
                submitted[0] = true;
            }

            @Override
            public void onCross() {
            }

            @Override
            public void onAnonmyous() {
            }
        });
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // With true passed, the cancel control is hidden, so a guest cannot skip giving details.
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.rai_login_cancel).getVisibility());
        ((EditText) dialog.findViewById(R.id.edt_firstName)).setText("Jo");
        ((EditText) dialog.findViewById(R.id.edt_lastName)).setText("Park");
        ((EditText) dialog.findViewById(R.id.edt_email)).setText("jo@");
        dialog.findViewById(R.id.rai_login_submit).performClick();
        // "jo@" is rejected on the device with a toast, and onSubmit is not called.
        assertEquals(main.getString(R.string.plz_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(submitted[0]);
        ((EditText) dialog.findViewById(R.id.edt_email)).setText("jo@example.com");
        dialog.findViewById(R.id.rai_login_submit).performClick();
        assertTrue(submitted[0]);
        assertFalse(dialog.isShowing());

        // a report step asks for log-in and lets the user go on as a guest
        main.startLoginActivityForMenuItem("WEB_LOGIN_RAI", true);
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.continueAsGuest).performClick();
        assertTrue(login.isFinishing());
        // Going on as a guest finishes the log-in as cancelled with action "nope", sets the static
        // anonymous-report flag and leaves the preferences logged out.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals("nope", shadowOf(login).getResultIntent().getStringExtra("action"));
        assertTrue(com.my.city.app.utils.Constants.isReportIssueAnonymously);
        assertFalse(AppPreference.getInstance(main).isUserLogin());
    }
}
