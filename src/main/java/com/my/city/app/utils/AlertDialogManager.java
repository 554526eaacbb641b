/*
 * Builds an AlertDialog in one of three shapes and shows or dismisses it on demand: an HTML dialog
 * with a custom layout and a WebView, a message with two buttons, or a message with one button.
 * Each constructor only configures the AlertDialog.Builder and wires button clicks to the
 * AlertListener as BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing is displayed until show(), which
 * keeps the created dialog so that hide() can dismiss it. The HTML variant also sends links in the
 * page to other apps and sizes its container to the content once the page has loaded.
 */
package com.my.city.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.R;

public class AlertDialogManager {

    AlertListener mAlertListener;

    /**
     * Receives DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; the single-button constructor
     * reports BUTTON_POSITIVE too.
     */
    public interface AlertListener {
        public void onAlertClick(int which);
    }

    AlertDialog.Builder builder;
    AlertDialog mAlertDialog;
    private Context context;

    private void announceForAccessiblityForWebView(String message) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (!accessibilityManager.isEnabled()) {
                return;
            }

            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(context.getPackageName());
            event.getText().add(message);
            accessibilityManager.sendAccessibilityEvent(event);
        } catch (Exception e) {
            Print.log(e);
        }
    }
    /**
     * The listener must be non-null, since both custom buttons call it directly. Clicking either
     * button does not dismiss the dialog, so that is left to the listener, for example through
     * hide(). The header text and the email line are optional, while the submit and cancel labels
     * are always applied.
     */
    public AlertDialogManager(Context context, boolean isCancelable, String string, String html, String email, String submit, String cancel, AlertListener listener, boolean isPRC) {
        // Kept because the WebViewClient below starts activities and reads strings through it
        // after the constructor has returned.
        this.context = context;
        this.mAlertListener = listener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(isCancelable);

        LayoutInflater dialogInflater = LayoutInflater.from(context);
        View dialogView = dialogInflater.inflate(R.layout.rai_disclaimer_dialog, null);
        View dialogContainer = dialogView.findViewById(R.id.ll_dialog_container);
        CustomTextView mHeaderTitle = dialogView.findViewById(R.id.headerTitle);
        CustomTextView mSubmit = dialogView.findViewById(R.id.rai_login_submit);
        CustomTextView mCancel = dialogView.findViewById(R.id.rai_login_cancel);
        TextView mEmailTxt = dialogView.findViewById(R.id.txt_number);

        WebView webView = dialogView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // To make WebView work for accessibility
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        if (string != null) {
            mHeaderTitle.setText(string);
        }
        mSubmit.setText(submit);
        mCancel.setText(cancel);
        // Spoken labels get " button" appended, so a screen reader reads the label followed by its
        // role.
        mSubmit.setContentDescription(submit + "  button");
        mCancel.setContentDescription(cancel + "  button");

        if (email != null) {
            mEmailTxt.setText(email);
            dialogContainer.setContentDescription(email);
        }else{
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            mEmailTxt.setVisibility(View.INVISIBLE);
        }
        webView.setVisibility(View.GONE);
        // Loads with a null base URL. Removing target="_blank" makes link clicks navigate in
        // place, so they reach shouldOverrideUrlLoading below instead of requesting a new window,
        // which the multiple-window setting would otherwise allow.
        webView.loadDataWithBaseURL(null, Functions.getHtmlData(html, false, false, "-1").replace("target=\"_blank\"", ""), "text/html", "UTF-8", null);

        webView.setVisibility(View.VISIBLE);



        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Hands links to other apps: tel: opens the dialer, any URL starting with "http" opens
            // a viewer, and mailto: opens a mail app or shows a toast when none resolves.
            // Returning true stops the WebView from loading the link itself. Other schemes, and
            // any exception thrown while starting an activity, return false and let the WebView
            // load the link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                    if (url.startsWith("http") || url.startsWith("https")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                        return true;
                    }
                    if (url.startsWith("mailto:")) {
                        Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (email.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(email);
                        } else {
                            Functions.showToast(context, context.getString(R.string.no_application_avail));
                        }
                        view.reload();

                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Post a Runnable to ensure getContentHeight() is computed after layout
                view.post(() -> {
                    // The cap is 60% of the screen height taken from the system display metrics;
                    // on a screen 2000 px tall that is 1200 px.
                    int maxHeightPx = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.6f); // 60%
                    // getContentHeight is in CSS pixels, so it is scaled by density before
                    // comparing with the cap. Content of 500 at density 3 gives 1500, which is not
                    // below 1200, so the container is fixed at 1200 and the page scrolls inside
                    // it. Content of 300 gives 900, so the container wraps its content.
                    int contentHeight = (int) (view.getContentHeight() * Resources.getSystem().getDisplayMetrics().density);

                    View parent = (View) view.getParent(); // Container whose height is adjusted
                    if (parent == null) return;

                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    if (contentHeight < maxHeightPx) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.height = maxHeightPx;
                    }
                    parent.setLayoutParams(params);
                });
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        builder.setView(dialogView);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_POSITIVE);
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_NEGATIVE);
            }

        });
    }

    /**
     * Builds a plain message dialog: the optional title becomes a centred black custom title, and
     * the message is a centred black TextView used as the body. Builder buttons also dismiss the
     * dialog when clicked, unlike the custom buttons of the HTML variant.
     */
    public AlertDialogManager(
            android.content.Context context,
            boolean cancelable,
            String title,
            String message,
            String yesLabel,
            String noLabel,
            AlertListener alertListener) {
        mAlertListener = alertListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);

        if (title != null) {
            TextView tv2 = new TextView(context);
            tv2.setGravity(Gravity.CENTER);
            tv2.setPadding(10, 18, 10, 18);
            tv2.setText(title);
            tv2.setTextColor(Color.BLACK);
            builder.setCustomTitle(tv2);
        }

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 8, 5, 8);
        tv.setText(message);
        tv.setTextColor(Color.BLACK);
        builder.setView(tv);

        builder.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_POSITIVE);
            }
        });

        builder.setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Uses the same layout as the two-button form but has one button, wired as the positive one,
     * so the listener sees BUTTON_POSITIVE from it.
     */
    public AlertDialogManager(
            Context context,
            boolean cancelable,
            String title,
            String message,
            String neutralLabel,
            AlertListener alertListener) {

        mAlertListener = alertListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);

        if (title != null) {
            TextView tv2 = new TextView(context);
            tv2.setGravity(Gravity.CENTER);
            tv2.setPadding(10, 18, 10, 18);
            tv2.setText(title);
            tv2.setTextColor(Color.BLACK);
            builder.setCustomTitle(tv2);
        }

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 8, 5, 8);
        tv.setText(message);
        tv.setTextColor(Color.BLACK);
        builder.setView(tv);

        builder.setPositiveButton(neutralLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * builder.show() creates and displays a new dialog on each call; only the latest one is kept,
     * so hide() dismisses that one.
     */
    public void show() {

        if (builder != null) {
            mAlertDialog = builder.show();
        }
    }

    /**
     * Does nothing if show() has not been called yet.
     */
    public void hide() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
