/*
 * Shows one configured tab as a live web page, a PDF drawn in a native PDFView, or inline HTML,
 * inside a WebView with a small navigation toolbar inflated from the shared webview layout. After
 * construction, setData must be called: it stores the tab and runs loadData. loadData then does
 * one of three things: reattach a WebView cached in Fragment_WebView.webViewMap, check a remote
 * URL's content type on a background task before loading it, or render the tab's HTML string. PDFs
 * are downloaded after a delay on a background task and streamed into the PDFView, with UI changes
 * posted back to the main thread. The inner clients keep the toolbar and spinner in step with page
 * events and send phone, mail, popup and file-chooser requests outside the page.
 */
package com.my.city.app.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.Fragment_WebView;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HtmlTabView extends LinearLayout {
    public static final String TAG = "HTML_TAB_VIEW";
    /**
     * Set only by setData; the file chooser's failure toast uses it, so it is null until setData
     * runs.
     */
    private Context context;
    private int position;
    private HtmlTab htmlTab;
    private WebView myWebView;
    private WebSettings webSettings;
    private MyCustomWebViewClient webViewClient;
    private LinearLayout webToolbar;
    private ImageView webForward, webBack, webStop, webRefresh, webClose;
    private boolean isViewLoaded = false;
    private FrameLayout webViewContainer;
    /**
     * Local code from setNavigationType, 0 to 4; starts at 0, so an unmatched navigation type
     * leaves the NONE code in place.
     */
    private int navigationType = 0;
    /**
     * True only for inline HTML tabs, where every ordinary link leaves the WebView; URL tabs clear
     * it once their load starts.
     */
    private boolean shouldOpenExternalBrowser;
    private PDFView pdfView;
    private RelativeLayout pdfLayout;
    private View progressBar;
    /**
     * Alpha for disabled toolbar buttons; alphaVisible marks enabled ones.
     */
    private float alpha = 0.5f;
    private float alphaVisible = 1.0f;
    private AppBarLayout appBarLayout;
    private RelativeLayout topbar_rl_bg;

    /**
     * Builds the whole view hierarchy right away; no tab content exists until setData is called.
     */
    public HtmlTabView(Context context) {
        super(context);
        init();
    }

    /**
     * Opens a connection only to read the Content-Type header, which makes the HTTP request. It
     * must run off the main thread: on the main thread Android throws a network exception, which
     * is caught here and turns into "". The result can also be null when the server sends no
     * Content-Type header, so callers check for null.
     */
    public static String getMimeType(String url) {
        URLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = u.openConnection();
            String contentType = conn.getContentType();
            return contentType;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        // Reached only after an exception (bad URL, network failure); callers see an empty string
        // and treat it as not a PDF.
        return "";
    }

    private void init() {
        inflateLayout();
        initView();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview, this);
    }

    /**
     * Every step is inside one try, so a failure partway through is logged and leaves the later
     * fields null.
     */
    private void initView() {
        try {
            topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
            webViewContainer = (FrameLayout) findViewById(R.id.frame_webViewContainer);
            pdfLayout = (RelativeLayout) findViewById(R.id.pdf_layout);
            pdfView = (PDFView) findViewById(R.id.pdfView);
            progressBar = findViewById(R.id.progressBar);
            // The shared layout has its own top bar and app bar; inside a tab they are hidden.
            topbar_rl_bg.setVisibility(GONE);
            appBarLayout.setVisibility(GONE);
            myWebView = (WebView) findViewById(R.id.webView1);
            webSettings = myWebView.getSettings();
            webSettings.setSupportMultipleWindows(true);
            myWebView.setBackgroundColor(Color.WHITE);
            // Pads each side by 10 scaled by Global.density, so the spacing keeps the same
            // physical size across screen densities.
            myWebView.setPadding((int) (Global.density * 10), (int) (Global.density * 10),
                    (int) (Global.density * 10), (int) (Global.density * 10));

            int margin = (int) (getContext().getResources().getDimension(R.dimen.rating_bar));
            // The cast needs webView1 to sit directly inside a FrameLayout in the layout;
            // otherwise it throws and the rest of initView is skipped.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myWebView.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            myWebView.setLayoutParams(params);

            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setDomStorageEnabled(true);
            myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            myWebView.getSettings().setLoadWithOverviewMode(true);
            myWebView.getSettings().setUseWideViewPort(true);
            myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            myWebView.getSettings().setDisplayZoomControls(false);

            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.setAcceptFileSchemeCookies(true);


            myWebView.getSettings().setUseWideViewPort(true);

            myWebView.getSettings().setDomStorageEnabled(true);

            myWebView.getSettings().setAllowFileAccess(true);
            myWebView.getSettings().setAllowContentAccess(true);
            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            // Together with setSupportMultipleWindows above, this sends window.open calls to
            // MyWebChromeClient.onCreateWindow instead of loading them in place.
            myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            webViewClient = new MyCustomWebViewClient();
            myWebView.setWebViewClient(webViewClient);

            // Every download the page starts goes to the PDF viewer, whatever its reported mime
            // type.
            myWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimeType,
                                            long contentLength) {
                    try {
                        downloadPDFAndDisplay(url);
                        Print.printMessage(HtmlTabView.TAG, "URL " + url
                                + " userAgent " + userAgent
                                + " Content Dispostion " + contentDisposition
                                + " Mime type " + mimeType);
                    } catch (Exception e) {
                        Print.printMessage(HtmlTabView.TAG, HtmlTabView.TAG, e);
                    }
                }
            });

            webToolbar = (LinearLayout) findViewById(R.id.ll_webToolBar);
            webBack = (ImageView) findViewById(R.id.webBack_iv);
            webForward = (ImageView) findViewById(R.id.webforward_iv);
            webStop = (ImageView) findViewById(R.id.webStop_iv);
            webRefresh = (ImageView) findViewById(R.id.webRefresh_iv);
            webClose = (ImageView) findViewById(R.id.webClose_iv);
            // Set after the toolbar lookups; setting it is what lets onCreateWindow and
            // onShowFileChooser be reached.
            if (myWebView != null)
                myWebView.setWebChromeClient(new MyWebChromeClient());

        } catch (Exception e) {
            Print.log(e);
        }


    }

    /**
     * Order matters: the navigation type must be known before loadData, because loadData and the
     * async load both call initToolBar. A null navigation type throws in setNavigationType before
     * anything loads.
     */
    public void setData(HtmlTab tab, int position, Context context) {
        this.htmlTab = tab;
        this.position = position;
        this.context = context;
        setNavigationType(tab.getNavigation_type());
        loadData();
    }

    private void loadData() {
        // is_cache "yes" lets the WebView use its HTTP cache and also keeps this WebView in
        // webViewMap below; any other value bypasses the cache.
        if (htmlTab.getIs_cache().equalsIgnoreCase("yes")) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        final String url = htmlTab.getAndroid_url();
        // Runs before the branches; an empty URL (the inline HTML case) returns early and leaves
        // the user agent as it was.
        setupWebviewAgent(url);
        // Cache key built from tab id and menu id, e.g. id 7 and menu 3 give "7_3".
        String tabkey = htmlTab.getId() + "_" + htmlTab.getMenu_id();
        if (!url.equalsIgnoreCase("")) {
            // Reuse path: the cached WebView keeps its page and history. It must still be the
            // first child of a FrameLayout, because it is detached with removeViewAt(0) before
            // being added here; a WebView with no parent would throw.
            if (Fragment_WebView.webViewMap.size() > 0 && Fragment_WebView.webViewMap.get(tabkey) != null) {
                {
                    webViewContainer.removeAllViewsInLayout();
                    myWebView = null;
                    myWebView = Fragment_WebView.webViewMap.get(tabkey);
                    ((FrameLayout) myWebView.getParent()).removeViewAt(0);
                    webViewContainer.addView(myWebView);
                    // Undoes the onPause that onDestroyView applied when the earlier tab view went
                    // away.
                    myWebView.onResume();
                    webToolbar.setVisibility(View.VISIBLE);
                }
            } else {
                String finalurl = url;
                if (!url.trim().startsWith("http://") && !url.trim().startsWith("https://"))
                    finalurl = "http://" + url;
                if (finalurl != null && finalurl.endsWith(".pdf")) {
                    // The mime-type task below still runs for .pdf URLs, so the WebView also loads
                    // the file behind the native PDF layer; the toolbar back button hides that
                    // layer to show it.
                    downloadPDFAndDisplay(finalurl);
                } else {
                    pdfLayout.setVisibility(GONE);
                }
                new AsyncTask<String, Void, String>() {
                    // Shadows the outer url; it holds the trimmed finalurl passed to execute, so
                    // scheme-less URLs load with the added prefix.
                    String url;

                    @Override
                    protected void onPreExecute() {
                        showLocalLoading();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        url = strings[0];
                        return getMimeType(url);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        hideLocalLoading();
                        // A content type mentioning pdf is opened in the online document viewer
                        // with the address added unencoded; any other type, an empty string or
                        // null loads the address directly.
                        if (s != null && s.contains("pdf")) {

                            loadUrl(myWebView, "https://docs.google.com/viewer?url=" + url);
                            shouldOpenExternalBrowser = false;
                            webToolbar.setVisibility(View.VISIBLE);

                        } else {
                            loadUrl(myWebView, url.trim());
                            shouldOpenExternalBrowser = false;
                            webToolbar.setVisibility(View.VISIBLE);
                        }
                        if (navigationType >= 0) {
                            // Runs again after the page load starts, so the toolbar alphas reflect
                            // the new history state.
                            initToolBar();
                        }
                    }
                }.execute(finalurl.trim());
                // The WebView is stored right away, before the async load finishes, so a later
                // view for the same key reuses it even while loading.
                if (htmlTab.getIs_cache().equalsIgnoreCase("yes"))
                    Fragment_WebView.webViewMap.put(tabkey, myWebView);
            }
        } else {
            //initialize the HTMLView;
            String htmldata = "";
            // The HTML is checked case-insensitively for "iframe", and only the first flag passed
            // to Functions.getHtmlData changes with the result.
            if (htmlTab.getHtml().toString().toLowerCase().contains("iframe"))
                htmldata = Functions.getHtmlData(htmlTab.getHtml().toString(), true, false, "-1");
            else
                htmldata = Functions.getHtmlData(htmlTab.getHtml().toString(), false, false, "-1");
            // A null base URL loads the content with no origin page; links in it then go through
            // shouldOverrideUrlLoading, which opens them outside because shouldOpenExternalBrowser
            // is set just below.
            myWebView.loadDataWithBaseURL(null, htmldata, "text/html", "UTF-8", null);
            webToolbar.setVisibility(GONE);
            shouldOpenExternalBrowser = true;
        }
        // navigationType is only ever 0 to 4, so this test always passes and the toolbar is always
        // set up; NONE then hides it inside initToolBar.
        if (navigationType >= 0) {
            initToolBar();
        }
    }

    private void setupWebviewAgent(String url) {
        try {
            if (url == null || url.isEmpty() || myWebView == null) return;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // The desktop user agent is chosen for fb: links whose host contains "profile" and for
            // any host containing facebook.com; every other URL gets the standard
            // Utils.USER_AGENT.
            boolean isFbProfile = "fb".equalsIgnoreCase(scheme) && host != null && host.contains("profile");
            boolean isFbWeb = host != null && host.contains("facebook.com");// includes m.facebook.com
            if (isFbProfile || isFbWeb) {
                myWebView.getSettings().setUserAgentString(Utils.USER_AGENT_DESKTOP);
            } else {
                myWebView.getSettings().setUserAgentString(Utils.USER_AGENT);
            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to the calling thread.
     * The layout is shown with the PDFView hidden so only the spinner appears until the document
     * finishes loading.
     */
    private void downloadPDFAndDisplay(final String pdfurl) {
        try {
            showLocalLoading();
            pdfLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);
            // Starts the background download after a 1000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PDFDownloadTask(pdfurl).execute();
                }
            }, 1000);
        } catch (Exception e) {
            Print.printMessage(HtmlTabView.TAG, TAG, e);
        }
    }

    private void showLocalLoading() {
        try {
            progressBar.setVisibility(VISIBLE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void hideLocalLoading() {
        try {
            progressBar.setVisibility(GONE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Each match is case-insensitive; NONE→0, COMPLETE→1, REFRESH→2, FULL_SCREEN→3,
     * INAPP_DEFAULT→4. initToolBar compares these codes with Constants.NavigationType ordinals, so
     * the numbers here must follow the enum's declaration order for those checks to match.
     */
    private void setNavigationType(String nType) {
        if (nType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.NONE.toString().toLowerCase())) {
            navigationType = 0;
        } else if (nType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.COMPLETE.toString().toLowerCase())) {
            navigationType = 1;
        } else if (nType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.REFRESH.toString().toLowerCase())) {
            navigationType = 2;
        } else if (nType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.FULL_SCREEN.toString().toLowerCase())) {
            navigationType = 3;
        } else if (nType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.INAPP_DEFAULT.toString().toLowerCase())) {
            navigationType = 4;
        }
    }

    private void loadUrl(WebView webView, String url) {
        try {
            // The load is started before the connectivity check, so an offline user sees the
            // WebView error page together with the no-internet toast.
            webView.loadUrl(url);
            if (getContext() != null)
                if (!Constants.isOnline(getContext())) {
                    MainActivity.instance.showToast(getContext().getResources().getString(R.string.no_internet));
                }
            Print.printMessage(TAG, "Method loadUrl()" + url);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * setBackward and setForward read the current history, so calling this again after navigation
     * refreshes the button alphas.
     */
    private void initToolBar() {
        setBackward();
        setForward();
        setRefresh();
        setStop(true);
        setToolBarClickListener();

        int defaulttType = Constants.NavigationType.FULL_SCREEN.ordinal();
        // In REFRESH mode back, forward and stop are dimmed, leaving only refresh looking active;
        // their click listeners stay attached.
        if (navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            webBack.setAlpha(alpha);
            webForward.setAlpha(alpha);
            webStop.setAlpha(alpha);
        }

        webToolbar.setBackgroundColor(Constants.topBar_Color);
        if (navigationType == Constants.NavigationType.NONE.ordinal())
            webToolbar.setVisibility(GONE);
    }

    /**
     * The refresh listener is attached separately in setRefresh.
     */
    private void setToolBarClickListener() {
        webBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the native PDF layer is showing, back closes it instead of moving through
                // the WebView history.
                if (pdfLayout.getVisibility() == View.VISIBLE) {
                    pdfLayout.setVisibility(View.GONE);
                } else {
                    myWebView.goBack();
                }
            }
        });
        webStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myWebView.stopLoading();
            }
        });

        webForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myWebView.goForward();
            }
        });
    }

    /**
     * Full alpha when the WebView has forward history, dimmed otherwise; it only changes how the
     * button looks, and the click listener stays attached.
     */
    private void setForward() {
        if (webForward != null) {
            if (myWebView.canGoForward()) {
                webForward.setAlpha(alphaVisible);
            } else {
                webForward.setAlpha(alpha);
            }
        }
    }


    private void setBackward() {
        if (webBack != null) {
            if (myWebView.canGoBack()) {
                webBack.setAlpha(alphaVisible);
            } else {
                webBack.setAlpha(alpha);
            }
        }
    }

    private void setRefresh() {
        if (webRefresh != null)
            webRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myWebView.reload();
                }
            });
    }

    /**
     * true shows stop at full alpha while a page loads; false dims it once loading ends.
     */
    private void setStop(boolean enable) {
        if (webStop != null) {
            if (enable) {
                webStop.setAlpha(alphaVisible);
            } else {
                webStop.setAlpha(alpha);
            }
        }
    }

    private class MyCustomWebViewClient extends WebViewClient {

        public MyCustomWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLocalLoading();
            // Reads the shared static Constants.navigationType, not this view's field. Outside
            // REFRESH mode the arrows track the history on each page start.
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
            }
            // Stop is lit on every page start, in every mode.
            setStop(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLocalLoading();
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
                setStop(false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String mHost = Uri.parse(url).getHost();

            // Phone links go to Functions.callPerson with the prefix removed, e.g. "tel:123"
            // passes "123"; reload brings the page back after the app is switched.
            if (url.startsWith("tel:")) {
                Functions.callPerson(MainActivity.instance, url.substring("tel:".length()));
                view.reload();
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent _eMailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (_eMailIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(_eMailIntent);
                } else {
                    Functions.showToast(getContext(), getContext().getString(R.string.no_application_avail));
                }
                view.reload();
                return true;
            }
            // check the URL and take action
            else if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
                Functions.openWebURL((Activity) getContext(), url, false);
                return true;
            } else if (!TextUtils.isEmpty(mHost) && url.startsWith("fb://")
                    && mHost.contains("profile")) {
                return true;
            }
            // Checked last, so it only sees http(s) links from URL tabs and "#mycivic" links.
            if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
                Functions.openApp(MainActivity.instance, url);
                return true;
            }
            // Falls through to the default handling, which lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            try {
                Context context = null;
                if (view.getContext() != null) {
                    context = view.getContext();
                } else if (getContext() != null) {
                    context = getContext();
                }
                final String failingUrl = error.getUrl();
                // The dialog is shown only when the failing certificate belongs to the page's own
                // current URL; any other failing request is cancelled without asking.
                if (view.getUrl() != null && view.getUrl().equalsIgnoreCase(failingUrl)) {
                    new AlertDialog.Builder(context)
                            .setTitle("SSL Certificate Error")
                            .setMessage("The certificate for this site is not trusted. Do you want to continue anyway?")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e(TAG, "failing url : " + failingUrl);
                                    handler.cancel();
                                }
                            })
                            .setCancelable(false).show();
                } else {
                    handler.cancel();
                }
            } catch (Exception e) {
                Print.printMessage(TAG, "showWebPageSSLIssue", e);
            }
        }

    }

    class MyWebChromeClient extends WebChromeClient {
        // Opens new-window requests (e.g. window.open) through an ACTION_VIEW intent
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            try {
                final WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                Context context = view.getContext();
                // Requests without a user gesture, or with no link under the touch point, get a
                // temporary WebView so the new-window message can still be answered.
                if (!isUserGesture || data == null) {
                    return openWindowExternally(context, resultMsg);
                }
                // For a tapped link, the link from the hit test opens directly. Returning false
                // tells the WebView that no new window was created.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                context.startActivity(browserIntent);
            } catch (Exception e) {
                Print.log(e);
            }
            return false;
        }

        /**
         * The temporary WebView is never shown: its first navigation is turned into an ACTION_VIEW
         * intent and then blocked. Sending resultMsg with the transport filled in lets the page's
         * window request finish.
         */
        private boolean openWindowExternally(final Context context, Message resultMsg) {
            WebView popup = new WebView(context);
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String u) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
                    } catch (Exception e) {
                        Print.log(e);
                    }
                    return true;
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            // Only one pending chooser callback is kept, in a static field on MainActivity; an
            // older one is answered with null first so the earlier request is closed before it is
            // replaced.
            if (MainActivity.uploadMessage != null) {
                MainActivity.uploadMessage.onReceiveValue(null);
                MainActivity.uploadMessage = null;
            }
            MainActivity.uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                // The selected files come back through MainActivity with FILE_CHOOSER_REQUEST, and
                // that result completes uploadMessage.
                MainActivity.instance.startActivityForResult(intent, MainActivity.FILE_CHOOSER_REQUEST);
            } catch (ActivityNotFoundException e) {
                // Clearing the callback and returning false tells the WebView the chooser did not
                // open.
                MainActivity.uploadMessage = null;
                Toast.makeText(context, getContext().getString(R.string.can_not_open_file_chooser), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }

    /**
     * Pauses the WebView instead of destroying it, so a copy cached in webViewMap can be resumed
     * by a later loadData. Only the field is cleared; the client stays attached to the WebView.
     */
    public void onDestroyView() {
        myWebView.onPause();
        webViewClient = null;
        hideLocalLoading();
    }

    /**
     * Runs on the PDFDownloadTask background thread. The stream is given to the PDFView, and the
     * listeners post their UI changes to the main looper because they may be called off the UI
     * thread.
     */
    private void downloadPDF(final String url) {
        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
            pdfView.fromStream(bis)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            try {
                                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pdfView.setVisibility(View.VISIBLE);
                                        // The connection is closed only after the document has
                                        // finished loading from the stream.
                                        urlConnection.disconnect();
                                        hideLocalLoading();
                                    }
                                });
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    }).onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // Both library errors and exceptions here, such as a failed connection
                            // or a non-HTTP URL that cannot be cast, end in the same failure
                            // handling.
                            onPdfLoadFailed();
                        }
                    }).load();
        } catch (Exception e) {
            Print.printMessage(e);
            onPdfLoadFailed();
        }
    }

    /**
     * Hides the spinner and the PDF layer and shows a generic error toast, all posted to the main
     * thread because it is called from the background task.
     */
    private void onPdfLoadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideLocalLoading();
                pdfLayout.setVisibility(View.GONE);
                Functions.showToast(getContext(), getContext().getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Raw AsyncTask with no onPostExecute: all results come back through the handler posts in
     * downloadPDF and onPdfLoadFailed.
     */
    private class PDFDownloadTask extends AsyncTask {
        String url;

        public PDFDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            downloadPDF(url);
            return null;
        }
    }

}
