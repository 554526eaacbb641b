package com.my.city.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;

/**
 * Builds the web views that content pages add to their layouts, and opens addresses outside the
 * app.
 */
public final class UIModule {

    /** Decides what happens when a page in the web view asks for another address. */
    public interface WebViewURLLoadCallback {
        /** @return true when the request was handled, so the web view loads nothing itself */
        boolean urlRequest(WebView webView, String url);
    }

    private UIModule() {
    }

    /**
     * A web view filling the width, with JavaScript on when asked, that hands every address
     * request to the callback.
     */
    public static WebView createWebView(FragmentActivity activity, boolean javaScript, final WebViewURLLoadCallback callback) {
        WebView webView = new WebView(activity);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        webView.getSettings().setJavaScriptEnabled(javaScript);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback != null && callback.urlRequest(view, url);
            }
        });
        return webView;
    }

    /** Opens the address in the phone's browser. */
    public static void openExtrnalWebView(FragmentActivity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
