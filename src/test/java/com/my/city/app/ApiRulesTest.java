/*
 * Runs the app's API controllers end to end under Robolectric, against a local test server started
 * before each test. The run helper starts a controller with a recording callback and idles until
 * one of its four outcomes arrives. registerAndLogIn chains registration and log-in before each
 * scenario. The tests then check what the controllers leave in UILApplication and AppPreference,
 * and how they react when the server expires sessions or tokens.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.UserLoginAPIController;
import com.my.city.app.apicontroller.UserRegisterAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.UILApplication;
import com.my.city.server.CityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The API layer against the replacement server: registration and log-in, failures with the
 * server's message, and APIController's base-URL, session (401) and token (403) rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    private CityServer server;
    private Context context;

    /** Records what a controller reports. */
    static class Result<T> implements WebControllerCallback<T> {
        T success;
        String failure;
        boolean done;

        @Override
        public void pre() {
        }

        @Override
        public void postSuccess(T data) {
            success = data;
            done = true;
        }

        @Override
        public void postFail(APIController controller, String message) {
            failure = message;
            done = true;
        }

        @Override
        public void onNetworkError() {
            failure = "network";
            done = true;
        }

        @Override
        public void onTokenExp() {
            failure = "token";
            done = true;
        }
    }

    @Before
    public void setUp() {
        // A server is started before every test, and each test registers its own email.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Blocks the test until the callback reports, so the assertions see a finished call. idleUntil
     * is given a description of what it waits for.
     */
    private <T> Result<T> run(APIController<?> controller) {
        Result<T> result = new Result<>();
        controller.startWebService(result);
        TestServer.idleUntil("the server's reply", () -> result.done);
        return result;
    }

    private void registerAndLogIn(String email) {
        Result<Boolean> registered = run(UserRegisterAPIController.newInstance(context)
                .postData("Ann", "Lee", "5550101234", "Secret#123", email));
        assertEquals(Boolean.TRUE, registered.success);
        Result<Object> loggedIn = run(UserLoginAPIController.getUserLoginAPIController(context)
                .postData(email, "Secret#123"));
        // The failure text is passed as the assertion message, so a failed log-in shows the
        // server's reason.
        assertNotNull(loggedIn.failure, loggedIn.success);
        // as LoginActivity does on success
        AppPreference.getInstance(context).setUserLogin(true);
    }

    @Test
    public void registerThenLogInSavesUserAndSession() {
        // the base URL is unknown, so the first call fetches it before it runs
        assertEquals("", UILApplication.BASE_URL);
        registerAndLogIn("ann@example.com");

        // Once the call has run, the fetched base URL equals the test server's URL.
        assertEquals(server.baseUrl(), UILApplication.BASE_URL);
        AppPreference preference = AppPreference.getInstance(context);
        assertTrue(preference.hasSessionData());
        // The session id saved on the device must map back to this user on the server.
        assertEquals("ann@example.com", server.sessionUser(preference.getSessionId()));
        assertEquals("Ann", preference.getUserData().getFirstName());
        assertNotNull(server.user("ann@example.com"));
    }

    @Test
    public void failuresCarryTheServersMessage() {
        registerAndLogIn("bo@example.com");
        Result<Object> wrong = run(UserLoginAPIController.getUserLoginAPIController(context)
                .postData("bo@example.com", "wrong"));
        // A wrong password gives no success value, only the server's message as the failure.
        assertEquals(null, wrong.success);
        assertEquals("Invalid email or password.", wrong.failure);

        // Registering the same email a second time is refused with the server's message.
        Result<Boolean> again = run(UserRegisterAPIController.newInstance(context)
                .postData("Bo", "Ray", "5550101234", "Secret#123", "bo@example.com"));
        assertEquals("An account with this email already exists.", again.failure);
    }

    @Test
    public void expiredSessionBroadcastsInvalidSession() {
        registerAndLogIn("cy@example.com");
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("INVALID_SESSION"));
        // After the server invalidates every session, the next authenticated call must fail with
        // an empty message and send one local INVALID_SESSION broadcast.
        server.expireSessions();

        Result<Object> result = run(GetAccountUserAPIController.newInstance(context).postData());
        assertEquals("", result.failure);
        // The broadcast can arrive after the callback has reported, so the test idles until
        // exactly one has been received instead of asserting at once.
        TestServer.idleUntil("the broadcast", () -> broadcasts.get() == 1);
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRunsAgain() {
        registerAndLogIn("di@example.com");
        String oldToken = UILApplication.TOKEN;
        // With every token expired, the controller must renew the token itself. The call still
        // reaches a success, and UILApplication.TOKEN no longer holds the old value.
        server.expireTokens();

        Result<Object> result = run(GetAccountUserAPIController.newInstance(context).postData());
        // The failure text is the assertion message, so the test shows why the repeated call did
        // not succeed.
        assertNotNull(result.failure, result.success);
        assertFalse(oldToken.equals(UILApplication.TOKEN));
    }
}
