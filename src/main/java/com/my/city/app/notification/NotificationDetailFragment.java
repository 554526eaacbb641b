/*
 * Shows one notification's title, HTML body and dates, and sends its id through the update-status
 * controller. onViewCreated first restyles the shared toolbar held in MainActivity's static
 * fields. It then reads a NotificationBean and a ready-made date string from the fragment
 * arguments, renders the description inside a small HTML wrapper in a WebView, formats the seconds
 * timestamp, and finally makes the status call. Links requested by the body open through an
 * outside ACTION_VIEW intent instead of inside the WebView. When the status call fails or the
 * device is offline, MainActivity's notification count and badge are refreshed.
 */
package com.my.city.app.notification;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.UpdateNotificationStatusAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationDetailFragment extends BaseFragment {
    CustomTextView mTitle, mDate, mDateTime;
    UpdateNotificationStatusAPIController updateNotificationStatusAPIController;
    /**
     * Both data and date are filled from the fragment arguments in onViewCreated, and later
     * methods read data from here.
     */
    NotificationBean data;
    String date;
    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lyt_notification_detail, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar views are static fields on MainActivity and are shared by screens, so they
        // are reset for this screen each time its view is created.
        updateToolbarUI();

        // Callers must put a NotificationBean under the key "NotificationBean" and a display
        // string under "date". The bundle is used without a null check, and date is read through
        // getSerializable and cast to String.
        Bundle bundle = getArguments();
        data = (NotificationBean) bundle.getSerializable("NotificationBean");
        date = (String) bundle.getSerializable("date");

        String description = data.getDescription();

        mTitle = view.findViewById(R.id.notification_title);
        webView = view.findViewById(R.id.notification_description_webview);
        // Basic settings
        setupWebview(webView);
        mDateTime = view.findViewById(R.id.notification_datetime);
        mDate = view.findViewById(R.id.notification_day);
        // The title view is made visible only for a non-empty title; otherwise it keeps the
        // visibility the layout gives it.
        if (data.getTitle() != null && data.getTitle().length() > 0) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(data.getTitle());
        }

        // Wraps the raw description in a page whose viewport matches the device width and whose
        // images shrink to fit it. Long words wrap, so wide content does not force sideways
        // scrolling.
        String htmlData = "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<style>" +
                "body { word-wrap: break-word; margin: 0; padding: 0; }" +
                "img { max-width: 100%; height: auto; display: block; margin: 10px 0; }" +
                "</style>" +
                "</head>" +
                "<body>" + data.getDescription() + "</body>" +
                "</html>";

        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

        mDate.setText(date);

        // The timestamp is a string of seconds, so "1700000000" is parsed to a long, multiplied by
        // 1000 in convertTimestampToDate, and printed in the device's default time zone as
        // month/day/year with 12-hour time and AM/PM.
        String dateTime = convertTimestampToDate(Long.parseLong(data.getTimestamp()), "MM/dd/yyyy hh:mm a");
        mDateTime.setText(dateTime);

        // Runs each time the view is created, so returning to this screen sends the update again.
        callUpdateNotificaitonAPI();
    }
    /**
     * Zoom controls are off and text zoom is fixed at 100, so the system font scale does not
     * resize the body. Overview mode with a wide viewport fits the page to the screen width.
     */
    private void setupWebview(WebView webview) {
        webview.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);

        // Prevent opening links inside the WebView
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
                return true; // Handled
            }
        });
    }
    /**
     * Date expects milliseconds, and timestamp is a long, so the times-1000 step stays in long
     * arithmetic. Locale.ENGLISH keeps month and AM/PM text in English whatever the device
     * language.
     */
    private String convertTimestampToDate(long timestamp, String dateFormat) {
        // Convert seconds to milliseconds
        Date date = new Date(timestamp * 1000);
        // Create a date format
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

        return sdf.format(date);  // Format and return the date as a string
    }
    /**
     * Sends the bean's id through a controller that is built on first use and kept for later
     * calls.
     */
    private void callUpdateNotificaitonAPI() {
        try {
            if (Constants.isOnline(getActivity())) {
                if (updateNotificationStatusAPIController == null) {
                    updateNotificationStatusAPIController = UpdateNotificationStatusAPIController.getController(getActivity());
                }
                Log.d("TAG", "callUpdateNotificaitonAPI: >>> "+data.getId()+" -- "+data.getTitle());
                updateNotificationStatusAPIController.postData(data.getId());

                // A raw callback is used, so postSuccess receives a plain Object, and it ignores
                // the result.
                updateNotificationStatusAPIController.startWebService(new WebControllerCallback() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(Object result) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void postFail(APIController controller, String status) {
                        dismissProgressDialog();
                        // On failure, and below on a network error, MainActivity's count and badge
                        // are refreshed when an instance exists. Success only closes the dialog.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.updateNotificaitonCounnt();
                            MainActivity.instance.displayNotificationBadge();
                        }

                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        if (MainActivity.instance != null) {
                            MainActivity.instance.updateNotificaitonCounnt();
                            MainActivity.instance.displayNotificationBadge();
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                    }
                });

            } else {
                dismissProgressDialog();
                Functions.showToast(getContext(), getString(R.string.no_internet));
                // Offline, no request is sent, but the count and badge are still refreshed the
                // same way.
                if (MainActivity.instance != null) {
                    MainActivity.instance.updateNotificaitonCounnt();
                    MainActivity.instance.displayNotificationBadge();
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Needs MainActivity's static views and instance to be set already. The back arrow replaces
     * the phone button, the drawer is hidden, and a tap on the arrow runs the activity's back
     * handling.
     */
    private void updateToolbarUI() {
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(getResources().getString(R.string.menu_notification));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        MainActivity.instance.showHideDrawer(false);
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBackPressed();
            }
        });
    }
}
