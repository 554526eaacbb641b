/*
 * Shows the payment provider's card page inside a WebView. When the view is created, it styles the
 * shared action bar, sets up the WebView, then asks GetPaymentMethodWebUrlAPIController for the
 * page addresses, posting the subclass's source id. The subclass's key picks which address from
 * the returned map is loaded; a missing or empty one shows an error instead. Each page start goes
 * through onPageAddress, which reports RESULT_OK to the target fragment and pops this fragment
 * once the address contains the saved marker.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetPaymentMethodWebUrlAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.Constants;

import java.util.Map;

/**
 * The payment provider's card page, where a saved payment method is added or changed: the city's
 * server hands out the page's address; when the page reaches its "saved" address the caller
 * (target fragment) gets RESULT_OK so that it reloads the payment methods, and this page closes.
 */
public abstract class UBPaymentMethodWebFragment extends BaseFragment {
    /** The page the provider shows once the card is saved. */
    public static final String SAVED_PAGE = "card_saved";

    private WebView webView;
    private ProgressBar progressBar;

    /** "add_url" or "edit_url" of the server's answer. */
    protected abstract String getUrlKey();

    /** The payment method to change, or null to add one. */
    protected abstract String getSourceId();

    protected abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_payment_method_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar views are static fields of MainActivity; a failure while styling them is
        // only logged, so the page setup below still runs.
        try {
            MainActivity.actionbar_tv_title.setText(getTitle());
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
        } catch (Exception e) {
            Print.printMessage(e);
        }
        progressBar = view.findViewById(R.id.progressBar);
        webView = view.findViewById(R.id.paymentMethodWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The saved check runs when a page starts rather than when it finishes, so the
                // screen closes as soon as loading of the saved address begins.
                onPageAddress(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar shown by the request's pre step is hidden here once a page
                // finishes loading, or in the failure callbacks below.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Must run after webView and progressBar are assigned, since the request callbacks use
        // both.
        loadPage();
    }

    private void loadPage() {
        GetPaymentMethodWebUrlAPIController controller = GetPaymentMethodWebUrlAPIController.newInstance(getContext());
        controller.postData(getSourceId());
        controller.startWebService(new WebControllerCallback<Map<String, String>>() {
            @Override
            public void pre() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void postSuccess(Map<String, String> urls) {
                // A key absent from the map gives null, which TextUtils.isEmpty treats like an
                // empty address, so both cases show the generic error instead of loading.
                String url = urls.get(getUrlKey());
                if (TextUtils.isEmpty(url)) {
                    progressBar.setVisibility(View.GONE);
                    showMessageDialog(getString(R.string.something_wrong_try_again_later));
                } else {
                    webView.loadUrl(url);
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                progressBar.setVisibility(View.GONE);
                // The server's message is shown when there is one, otherwise the generic try-again
                // text.
                showMessageDialog(TextUtils.isEmpty(message) ? getString(R.string.something_wrong_try_again_later) : message);
            }

            @Override
            public void onNetworkError() {
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                // On an expired token only the spinner is hidden; no message is shown here.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /** Closes the page once the provider shows its "saved" page. */
    void onPageAddress(String url) {
        // Matching is by substring, so any address containing card_saved anywhere, query text
        // included, counts as the saved page.
        if (url == null || !url.contains(SAVED_PAGE)) {
            return;
        }
        try {
            // The result is delivered by calling onActivityResult on the target fragment directly,
            // with no data intent; a page opened without a target just closes.
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
            // A failure while popping is only logged, which leaves the page open.
            getParentFragmentManager().popBackStack();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
