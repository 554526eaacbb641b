/*
 * Loads the web log-in page in a JavaScript-enabled WebView and checks the URLs the page navigates
 * to for a session_key query parameter. The first URL that carries a non-empty key ends the flow.
 * The key is stored in AppPreference, the user is marked logged in and not a guest, the caller's
 * key_action is broadcast locally, and the screen finishes with RESULT_OK. The result passes back
 * the sign-in value and any menu extras the screen was started with. The static isStarted flag is
 * set in onCreate and cleared in onDestroy.
 */
package com.my.city.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.utils.AppPreference;

/**
 * The city's web log-in page. When the page hands back a session key, the key is kept as the
 * user's web session, the caller's action (key_action) is broadcast and the screen closes with
 * RESULT_OK.
 */
public class WebLoginActivity extends BaseActivity {
    public static final String KEY_ACTION = "key_action";
    public static final String SESSION_KEY = "session_key";
    /**
     * Set by callers before they start this screen, so that it opens once.
     */
    public static boolean isStarted;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStarted = true;
        setContentView(R.layout.activity_web_login);
        // The title bar shows unless the caller passes show_header as false.
        findViewById(R.id.web_login_title).setVisibility(getIntent().getBooleanExtra("show_header", true) ? View.VISIBLE : View.GONE);
        WebView webView = findViewById(R.id.web_login_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example, a URL whose query holds session_key=abc yields abc, and a URL
                // without that parameter yields null.
                String session = Uri.parse(url).getQueryParameter(SESSION_KEY);
                if (session == null || session.isEmpty()) {
                    // Without a key the WebView loads the URL itself.
                    return false;
                }
                onSessionReceived(session);
                // Returning true stops the WebView from loading the URL that carried the key.
                return true;
            }
        });
        webView.loadUrl(APIConstant.getWebLoginAPI());
    }

    private void onSessionReceived(String session) {
        AppPreference preference = AppPreference.getInstance(this);
        preference.setWebLoginSession(session);
        preference.setUserLogin(true);
        preference.setAppUseAsGuest(false);
        // With no action extra, nothing is broadcast.
        String action = getIntent().getStringExtra(KEY_ACTION);
        if (action != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        }
        // Each menu extra is copied back only when the caller supplied it, so the caller gets back
        // the same item it sent.
        Intent result = new Intent().putExtra(LoginActivity.RESULT, LoginActivity.USER_SIGNIN);
        if (getIntent().hasExtra(LoginActivity.KEY_DASHBOARD_MENU)) {
            result.putExtra(LoginActivity.KEY_DASHBOARD_MENU, getIntent().getSerializableExtra(LoginActivity.KEY_DASHBOARD_MENU));
        }
        if (getIntent().hasExtra(LoginActivity.KEY_SIDE_MENU_ITEM)) {
            result.putExtra(LoginActivity.KEY_SIDE_MENU_ITEM, getIntent().getSerializableExtra(LoginActivity.KEY_SIDE_MENU_ITEM));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        isStarted = false;
        super.onDestroy();
    }
}
