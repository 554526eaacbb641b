/*
 * Shows a disclaimer page whose HTML comes from the selected menu's item data, with one button
 * that moves on to the ONP detail form. onCreateView inflates the layout into v, hides two shared
 * action-bar icons and then runs init, which binds the button and loads the WebView. A click first
 * removes saved ONP form data, then runs an online check. Only a positive reply replaces
 * content_frame with OnpDetailForm_Fr and records a back-stack entry.
 */
package com.my.city.app.ONP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

public class OnpDisclaimer_Fr extends Fragment implements View.OnClickListener {

    /**
     * Root view set in onCreateView before init runs, because init finds every child view through
     * it.
     */
    private View v;
    private WebView webView;
    private Button btn_save_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        v = inflater.inflate(R.layout.onp_disclaimer, null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        init();
        return v;
    }

    private void init() {

        btn_save_next = v.findViewById(R.id.btn_save_next);
        btn_save_next.setOnClickListener(this);

        webView = v.findViewById(R.id.webView);
        try {

            String data = "";

            // Prefers Constants.selectedMenu's item data and falls back to selectedDashboardMenu
            // only when the first is null or its data is empty; if both miss, data stays "".
            if (Constants.selectedMenu != null && Constants.selectedMenu.getMenu_item_data().length() > 0){
                data = Constants.selectedMenu.getMenu_item_data();
            }else if(Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getMenu_item_data().length() > 0){
                data = Constants.selectedDashboardMenu.getMenu_item_data();
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            // The second argument is true only when the text contains "iframe"; the other three
            // arguments are fixed for this page.
            String htmlData = data.contains("iframe")?Functions.getHtmlData(data, true, false, "-1") : Functions.getHtmlData(data, false, false, "-1");

            // A null base URL means the page loads with about:blank as its origin, so relative
            // links have no base to resolve against.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);

        } catch (Exception e) {
            // Any failure while building or loading the HTML is only printed, leaving the WebView
            // without content.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by identity because the save-next button is the only view this fragment
        // registers as a click listener.
        if(v == btn_save_next){
            AppPreference.getInstance(getActivity()).removeONPFormData();
            performNext();
        }
    }

    private void performNext() {
        try {

            // The reply arrives through the callback; navigation happens only for a non-null true,
            // while false or null shows the offline toast.
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean input) {
                    try {
                        if (input != null && input) {
                            AppPreference.getInstance(getActivity()).removeONPFormData();
                            performCreateRequestClick();
                        } else {
                            Functions.showToast(getActivity(), getString(R.string.action_not_avail_in_offline));
                        }

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void performCreateRequestClick() {
        try {

            Fragment fragment;
            fragment = new OnpDetailForm_Fr();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // The back-stack entry is named after the class of the fragment currently in
            // content_frame, looked up before commit, so it names the fragment being replaced.
            fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
            fragmentTransaction.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
