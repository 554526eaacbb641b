/*
 * Shows either a web page, inline HTML or a downloaded PDF inside one fragment, with an optional
 * back/forward/stop/refresh/close toolbar. onViewCreated binds the views and configures the
 * WebView, reads the URL, title and inline data from the fragment arguments, then picks a display
 * path and styles the activity header. Page events from the custom WebViewClient keep the toolbar
 * dimming and the progress dialog in step with loading. PDF URLs are fetched on a worker thread
 * with the WebView's cookies, cached to a file and rendered by PDFView on the main looper. Several
 * static Constants flags shape the behaviour and are reset when the view is destroyed.
 */
package com.my.city.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Also acts as the listener for the close-confirmation dialog, so a positive click there leaves
 * the screen.
 */
public class WebViewFragment extends BaseFragment implements AlertDialogManager.AlertListener {
    String ua = "Mozilla/5.0 (Linux; Android 10; RMX1851 Build/QKQ1.190918.001; wv) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Version/4.0 Chrome/83.0.4103.106 Mobile Safari/537.36";
    /**
     * Cached arguments bundle; while it is non-null, fetchArgumentIfRequired does not read the
     * arguments again.
     */
    private Bundle arguments;
    /**
     * url is the page to open; when it is empty, dataToLoad is rendered as inline HTML instead,
     * and title goes to the activity header.
     */
    private String url, title, dataToLoad;
    private WebView myWebView;
    /**
     * Copy of the first URL, used by the download listener to tell the initial PDF apart from PDFs
     * reached later by navigation.
     */
    private String originalURL = "";
    /**
     * shouldOpenExternalBrowser is true only while inline HTML is shown, so links tapped in that
     * content leave the app.
     */
    private boolean shouldOpenExternalBrowser, allowCustomBottomBar;
    private static String TAG = "WebViewFragment";
    private ImageView webBack, webForward, webRefresh, webStop, webClose;
    private MyCustomWebViewClient webViewClient;
    private LinearLayout webToolbar;
    private FrameLayout webViewContainer;
    /**
     * Alpha for a dimmed toolbar button and for an active one.
     */
    private float alpha = 0.5f, alphaVisible = 1.0f;
    private PDFView pdfView;
    private RelativeLayout pdfLayout;
    /**
     * Loader dialog shared by page loads and PDF downloads; it is null if no activity was attached
     * when initUI ran.
     */
    private ProgressDialog mDialog;
    /**
     * Request code matched in onActivityResult to route the file chooser result back to the
     * WebView.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10001;
    /**
     * Pending file-upload callback from the page; at most one is kept, and it is cleared once
     * answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        return view;
    }


    /**
     * Setup order matters: views and the WebView must exist before updateUI uses them, and the
     * arguments must be read first so url, dataToLoad and title are set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        fetchArgumentIfRequired();
        updateUI();
        updateHeader();

    }

    /**
     * Picks how content is shown and whether the toolbar is wired; full-screen mode hides the
     * activity's top bar and app bar, and onDestroy shows them again.
     */
    private void updateUI() {
        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            MainActivity.instance.topbar_rl_bg.setVisibility(View.GONE);
            MainActivity.instance.appBarLayout.setVisibility(View.GONE);
        }

        // A URL ending in .pdf is downloaded and drawn in the PDF layout; the WebView still loads
        // the same URL next.
        if (url != null && url.endsWith(".pdf")) {
            downloadPDFAndDisplay(url);
        }
        else {
            pdfLayout.setVisibility(View.GONE);
        }
        openWebUrl();

        // A negative navigation type with no custom bar allowed leaves the toolbar buttons
        // unstyled and without click handlers.
        if (Constants.navigationType < 0 && !allowCustomBottomBar) {
            return;
        }
        initToolBar();

    }

    /**
     * Restores the activity bars that full-screen mode hid; errors are caught, for example when
     * the activity instance is no longer usable.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            MainActivity.instance.topbar_rl_bg.setVisibility(View.VISIBLE);
            MainActivity.instance.appBarLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * A non-empty URL is loaded directly with the toolbar shown; otherwise dataToLoad is wrapped
     * by Functions.getHtmlData and loaded with a null base URL, the toolbar is hidden and later
     * link taps open externally.
     */
    private void openWebUrl() {
        if (!url.equalsIgnoreCase("")) {
            setupWebviewAgent(url);
            shouldOpenExternalBrowser = false;
            myWebView.loadUrl(url);
            webToolbar.setVisibility(View.VISIBLE);
            shouldOpenExternalBrowser = false;
            myWebView.getSettings().setBuiltInZoomControls(true);
            myWebView.getSettings().setSupportMultipleWindows(true);
            myWebView.getSettings().setDisplayZoomControls(false);
            myWebView.getSettings().setAllowFileAccess(true);
        } else {
            String html;
            // The second argument to getHtmlData is chosen by whether the content contains
            // "iframe", ignoring case.
            if (dataToLoad.toLowerCase().contains("iframe")) {
                html = Functions.getHtmlData(dataToLoad, true, false, "-1");
            } else {
                html = Functions.getHtmlData(dataToLoad, false, false, "-1");
            }
            // With a null base URL, relative links in the inline HTML have no origin to resolve
            // against.
            myWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            webToolbar.setVisibility(View.GONE);
            shouldOpenExternalBrowser = true;
        }
    }

    /**
     * Sets the desktop user agent for links with the fb scheme whose host contains "profile", or
     * for any host containing facebook.com, and the mobile agent for everything else; it does
     * nothing when the URL is empty or the WebView is missing.
     */
    private void setupWebviewAgent(String url) {
        try {
            if (url != null && !url.isEmpty() && myWebView != null) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();

                boolean isProfileURL = "fb".equalsIgnoreCase(scheme) && host != null && host.contains("profile");
                boolean isFacebookFallback = host != null && host.contains("facebook.com");

                if (isProfileURL || isFacebookFallback) {
                    myWebView.getSettings().setUserAgentString(Utils.USER_AGENT_DESKTOP);
                } else {
                    myWebView.getSettings().setUserAgentString(Utils.USER_AGENT);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Binds every view, turns on JavaScript, DOM storage, file and content access and multiple
     * windows, then installs the chrome client, the page client and the download listener.
     */
    private void initUI(View view) {
        pdfLayout = view.findViewById(R.id.pdf_layout);
        pdfView = view.findViewById(R.id.pdfView);
        myWebView = (WebView) view.findViewById(R.id.webView1);
        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.setBackgroundColor(Color.WHITE);
        // Padding is 10 dp on every side converted to pixels, so a density of 2.0 gives 20 px.
        myWebView.setPadding((int) (Global.density * 10), (int) (Global.density * 10), (int) (Global.density * 10), (int) (Global.density * 10));
        FrameLayout.LayoutParams wv_params = (FrameLayout.LayoutParams) myWebView.getLayoutParams();
        myWebView.setLayoutParams(wv_params);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // When the page opens a file picker, any still-pending callback is answered with null
        // first so the WebView is not left waiting, and the new callback is stored for
        // onActivityResult.
        myWebView.setWebChromeClient(new CivicWebViewChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

                uploadMessageAboveL = filePathCallback;
                return openChooserActivity(fileChooserParams);
            }
        });
        webViewClient = new MyCustomWebViewClient();
        myWebView.setWebViewClient(webViewClient);
        // A PDF served as a download is shown in the PDF view, unless it is the initial .pdf URL,
        // which updateUI already downloads.
        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    if (mimetype.equalsIgnoreCase("application/pdf")
                            && !(url.equals(originalURL) && originalURL.endsWith(".pdf"))) {
                        downloadPDFAndDisplay(url);
                    }
                } catch (Exception e) {
                    Print.printMessage(TAG, TAG, e);
                }
            }
        });
        webViewContainer = (FrameLayout) view.findViewById(R.id.frame_webViewContainer);
        webToolbar = view.findViewById(R.id.ll_webToolBar);
        webToolbar.setVisibility(View.VISIBLE);
        webBack = view.findViewById(R.id.webBack_iv);
        webForward = view.findViewById(R.id.webforward_iv);
        webStop = view.findViewById(R.id.webStop_iv);
        webRefresh = view.findViewById(R.id.webRefresh_iv);
        webClose = view.findViewById(R.id.webClose_iv);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // When Constants.navigationCatch is true the normal HTTP cache rules apply; otherwise
        // every load goes to the network.
        if (Constants.navigationCatch) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // no cache
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setDomStorageEnabled(true);

        // This second chrome client replaces the one set above, so this instance is the one the
        // WebView uses.
        myWebView.setWebChromeClient(new CivicWebViewChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

                uploadMessageAboveL = filePathCallback;
                return openChooserActivity(fileChooserParams);
            }
        });
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The dialog needs an activity context, so without one mDialog stays null and the show and
        // dismiss calls do nothing.
        if (getActivity() != null) {
            mDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
            mDialog.setCancelable(true);
        }

    }

    /**
     * Launches the system picker built from the page's parameters and returns true so the WebView
     * waits for onActivityResult; with no picker app it drops the callback, shows a toast and
     * returns false.
     */
    private boolean openChooserActivity(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        try {
            startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            uploadMessageAboveL = null;
            Toast.makeText(getActivity(), getString(R.string.can_not_open_file_chooser), Toast.LENGTH_LONG).show();
        }


        return false;
    }

    /**
     * Reads the arguments only on the first call; the TITLE lookup falls back to the current
     * title, and a negative "allowcustombar" value forces the custom bar off while other values
     * leave the flag as it is.
     */
    private void fetchArgumentIfRequired() {
        if (this.arguments == null) {
            this.arguments = getArguments();
            if (this.arguments != null) {
                // originalURL and url start equal; only url is used for loading, so originalURL
                // keeps the starting address.
                originalURL = url = this.arguments.getString("param_URL");
                title = this.arguments.getString("TITLE", title);

                if (this.arguments.containsKey("param_DATA")) {
                    dataToLoad = this.arguments.getString("param_DATA");
                }

                if (this.arguments.containsKey("allowcustombar")) {
                    int allowbar = this.arguments.getInt("allowcustombar", 0);
                    if (allowbar < 0) {
                        allowCustomBottomBar = false;
                    }
                }

            }
        }
    }

    /**
     * Only the positive button, labelled close, leaves the screen; cancel just dismisses the
     * dialog.
     */
    @Override
    public void onAlertClick(int buttonFlag) {
        if (buttonFlag == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    /**
     * Leaves by sending a back press to the host activity; it does nothing once the fragment is
     * detached.
     */
    private void finish() {
        try {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "finish", e);
        }
    }

    /**
     * The back button is dimmed to 0.5 when there is no history behind the page and fully opaque
     * otherwise; it is called again on every page start and finish so the dimming follows
     * navigation.
     */
    private void setBackward() {
        if (webBack != null) {
            if (myWebView.canGoBack()) {
                webBack.setAlpha(alphaVisible);
            } else {
                webBack.setAlpha(alpha);
            }

            webBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.goBack();
                }
            });
        }
    }

    private void setRefresh() {
        if (webRefresh != null) {
            webRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.reload();
                }
            });
        }
    }

    /**
     * The close button is only made visible and wired in full-screen mode, where the activity's
     * own back control is hidden.
     */
    private void setClose() {
        if (webClose != null) {
            webClose.setVisibility(View.VISIBLE);
            webClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Constants.showAlert set, closing first asks for confirmation through
                    // AlertDialogManager, and onAlertClick finishes on confirm.
                    if (Constants.showAlert) {
                        new AlertDialogManager(getActivity(), false, getString(R.string.alert_title),
                                getString(R.string.alert_onWeb_msg), getString(R.string.alert_close),
                                getString(R.string.alert_cancel), WebViewFragment.this).show();
                    } else {
                        finish();
                    }

                }
            });
        }
    }

    /**
     * bool true shows the stop button as active while a page loads; false dims it after the load
     * finishes.
     */
    private void setStop(boolean bool) {
        if (webStop != null) {
            if (bool) {
                webStop.setAlpha(alphaVisible);
            } else {
                webStop.setAlpha(alpha);
            }
            webStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.stopLoading();
                }
            });
        }
    }

    /**
     * Same dimming rule as setBackward, based on forward history.
     */
    private void setForward() {
        if (webForward != null) {
            if (myWebView.canGoForward()) {
                webForward.setAlpha(alphaVisible);
            } else {
                webForward.setAlpha(alpha);
            }
            webForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.goForward();
                }
            });
        }

    }


    /**
     * Styles the activity header with the configured colours and this page's title and hides the
     * left back and phone controls; failures are logged so a missing header view does not stop the
     * fragment.
     */
    private void updateHeader() {
        try {
            MainActivity.instance.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(title);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_back.setVisibility(View.GONE);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            // On tablets the title is kept to one line.
            if (Utils.isTablet(MainActivity.instance)) {
                MainActivity.actionbar_tv_title.setMaxLines(1);
            }
            Utils.setCityNumber(MainActivity.instance.btn_city_no, false);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Tints every button with the font colour, wires the listeners, then applies the navigation
     * type: FULL_SCREEN adds close, REFRESH leaves only refresh usable, NONE hides the whole bar.
     */
    private void initToolBar() {
        webBack.setColorFilter(Constants.font_color);
        webForward.setColorFilter(Constants.font_color);
        webStop.setColorFilter(Constants.font_color);
        webRefresh.setColorFilter(Constants.font_color);
        webClose.setColorFilter(Constants.font_color);

        setBackward();
        setForward();
        setRefresh();
        // The stop button starts active because a load was just started in openWebUrl.
        setStop(true);

        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            setClose();
        }

        // In REFRESH mode back, forward and stop are disabled and dimmed; the page client skips
        // updating back and forward in this mode so they stay dimmed.
        if (Constants.navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            webBack.setEnabled(false);
            webForward.setEnabled(false);
            webStop.setEnabled(false);

            webBack.setAlpha(alpha);
            webForward.setAlpha(alpha);
            webStop.setAlpha(alpha);
        }

        if (Constants.navigationType == Constants.NavigationType.NONE.ordinal()) {
            webToolbar.setVisibility(View.GONE);
        }
        webToolbar.setBackgroundColor(Constants.topBar_Color);
    }


    /**
     * Pauses the WebView, closes the loader and resets the shared static Constants flags to their
     * defaults so the next screen does not inherit this screen's navigation type, cache choice or
     * alert setting.
     */
    @Override
    public void onDestroyView() {
        myWebView.onPause();
        dismissProgressDialog();
        Constants.isWebActivity_Called = false;
        Constants.navigationCatch = true;
        // -1 is the negative value updateUI treats as no toolbar unless a custom bar is allowed.
        Constants.navigationType = -1;
        Constants.showAlert = false;
        super.onDestroyView();
    }

    /**
     * Shows the loader once; repeated calls while it is showing do nothing.
     */
    @Override
    public void showProgressDialog() {
        if (mDialog != null && !mDialog.isShowing() && getActivity() != null) {
            mDialog.show();
            // The loader layout is set after show, replacing the dialog's default content.
            mDialog.setContentView(R.layout.loader_dialog);

        }

    }

    /**
     * Dismisses only when showing and still attached, so it is harmless to call from several load
     * and error paths.
     */
    @Override
    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing() && getActivity() != null)
            mDialog.dismiss();

    }

    private void openExternalBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }


    /**
     * Ties page events to the loader and toolbar state and decides which URLs the WebView loads
     * itself and which go to other apps.
     */
    private class MyCustomWebViewClient extends WebViewClient {
        public MyCustomWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page start shows the loader, and onPageFinished dismisses it.
            showProgressDialog();

            // Back and forward are refreshed after each navigation except in REFRESH mode, where
            // initToolBar keeps them dimmed.
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
            }
            setStop(true);
        }

        /**
         * Closes the loader and, outside REFRESH mode, updates history buttons and dims stop.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            dismissProgressDialog();

            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
                setStop(false);
            }
        }

        /**
         * Every branch returns true, so the WebView never handles a link on its own: each URL is
         * sent to the dialer, a mail app, the external browser or an installed app, blocked, or
         * reloaded here through loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            Log.d("override url ", url);
            // "tel:123" passes "123" to Functions.callPerson; the current page is then reloaded.
            if (url.startsWith("tel:")) {
                Functions.callPerson(getActivity(), url.substring("tel:".length()));
                view.reload();
                return true;
            }

            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The mail intent is started only if some app can handle it; otherwise a toast
                // says no app is available.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Functions.showToast(getContext(), getString(R.string.no_application_avail));
                }
                view.reload();
                return true;
            }

            // Links from inline HTML content open externally unless tagged with "#mycivic"
            if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
                // Inline HTML content is still shown, so this link opens externally instead of
                // replacing it.
                Functions.openWebURL(getActivity(), url, false);
                return true;
            }

            // Links with the fb scheme whose host contains "profile" are consumed without loading
            // anything.
            if (!TextUtils.isEmpty(host)) {
                if (url.startsWith("fb://") && host.contains("profile")) {
                    return true;
                }
            }

            // If Functions.appInstalledOrNot reports an app for the URL, the URL is handed to it
            // instead of being loaded.
            if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
                Functions.openApp(MainActivity.instance, url);
                return true;
            }
            // Showing the loader here covers the wait before onPageStarted fires for the new load.
            showProgressDialog();
            view.loadUrl(url);
            return true;
        }

        /**
         * Logs the failing URL, then leaves the decision to the default WebViewClient handling,
         * which cancels the load.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            try {
                final String failingUrl = error.getUrl();
                Log.e(TAG, "failing url : " + failingUrl);
            } catch (Exception ex) {
                Print.printMessage(TAG, "showWebPageSSLIssue", ex);
            }
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Moves the PDF download off the caller; downloadPdfWithCookies itself starts another worker
     * thread, so this task returns right away.
     */
    private class PDFDownloadTask extends AsyncTask {
        String url;

        public PDFDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            downloadPdfWithCookies(url);

            return null;
        }
    }


    /**
     * Shows the loader and the PDF layout with the PDF view hidden until the file is drawn, then
     * starts the download 1000 ms later on the calling thread's looper.
     */
    private void downloadPDFAndDisplay(String pdfurl) {
        try {
             showProgressDialog();

            pdfLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PDFDownloadTask(pdfurl).execute();
                }
            }, 1000);

        } catch (Exception e) {
            Print.printMessage(TAG, TAG, e);
        }
    }

    /**
     * Streams the PDF straight into PDFView without cookies; the connection is closed and the
     * loader dismissed on the main looper once the pages load.
     */
    private void downloadPDF2(String pdfUrl) {
        try {
            URL pdfurl = new URL(pdfUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) pdfurl.openConnection();

            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

            pdfView.fromStream(bis)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            try {
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pdfView.setVisibility(View.VISIBLE);
                                        urlConnection.disconnect();
                                        dismissProgressDialog();
                                    }
                                });
                            } catch (Exception ex) {
                                Print.printMessage(ex);
                            }
                        }
                    }).load();
        } catch (Exception ex) {

        }
    }

    /**
     * Runs on a new thread: downloads the PDF with the WebView's cookies for that URL, saves it to
     * the cache directory, then loads the file into PDFView on the main looper; every failure goes
     * to showPdfFailed.
     */
    private void downloadPdfWithCookies(String pdfUrl) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // The WebView's cookies for the URL are sent so the download carries the same
                // session as the page.
                String cookies = CookieManager.getInstance().getCookie(pdfUrl);
                URL url = new URL(pdfUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Cookie", cookies);
                connection.connect();

                String contentType = connection.getContentType();
                // Only a Content-Type of exactly "application/pdf" passes; a null type or one with
                // extra parameters takes the failure path.
                if (!"application/pdf".equals(contentType)) {
                    Log.e("PDF >>>", "Not a valid PDF. Got: " + contentType);
                    showPdfFailed();
                    return;
                }

                // The same cache file is overwritten on each download, so only the latest PDF is
                // kept.
                File file = new File(getContext().getCacheDir(), "secure.pdf");
                try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    // Copies in chunks of at most 1024 bytes; a 2500-byte body is written as 1024,
                    // 1024 and 452.
                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                // PDFView is a view, so the load and the later visibility change are posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Now load into PDFView
                    pdfView.fromFile(file)
                            .onLoad(nbPages -> {
                                pdfView.setVisibility(View.VISIBLE);
                                dismissProgressDialog();
                            })
                            .onError(t -> {
                                // A file that downloaded but cannot be parsed is handled like a
                                // network failure.
                                Log.e("PDF >>>", "Error loading PDF", t);
                                showPdfFailed();
                            })
                            .load();
                });
            } catch (Exception e) {
                Log.e("PDF >>> ", "Exception downloading PDF", e);
                showPdfFailed();
            } finally {
                // The file is fully written before this point, so the connection can close while
                // PDFView reads from the file.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Posts to the main looper because it is called from the worker thread; it closes the loader,
     * hides the PDF layout and shows a retry message.
     */
    private void showPdfFailed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            dismissProgressDialog();
            pdfLayout.setVisibility(View.GONE);
            Functions.showToast(getContext(), getString(R.string.something_wrong_try_again_later));
        });
    }

    /**
     * Answers the pending upload callback with the URIs parsed from the picker result, or null if
     * the picker was cancelled, then clears it so the next chooser starts fresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessageAboveL = null;
            }
        }
    }

}
