package com.my.city.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.my.city.app.utils.UILApplication;
import com.my.city.server.CityServer;

import java.util.function.BooleanSupplier;

/**
 * The shared test set-up: one replacement server per test run, the setting that points the app at
 * it, and waiting on the main looper until a condition holds.
 */
public final class TestServer {
    private static CityServer server;

    private TestServer() {
    }

    /** Starts the server once, points the app at it and forgets the base URL and token. */
    public static synchronized CityServer start() {
        if (server == null) {
            server = new CityServer();
            server.start(0);
            System.setProperty("city.portal.url", server.baseUrlLookup());
        }
        UILApplication.BASE_URL = "";
        UILApplication.TOKEN = "";
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
