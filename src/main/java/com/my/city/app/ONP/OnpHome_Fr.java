/*
 * Home screen of the ONP feature, which either redirects straight to the reports list or builds a
 * branded menu page. onCreate dismisses MainActivity's progress dialog and starts a city-info
 * fetch. onViewCreated then checks Constants.goto_OnpMyReport and calls init only when that flag
 * is not set. init colours the top bar and three buttons from Constants, shows the first city's
 * logo and name, and renders the selected menu's item details in a WebView. The buttons lead to
 * the create-request form after an online check, to the disclaimer and to the reports list. Each
 * does so by replacing content_frame and pushing a back-stack entry named after the outgoing
 * fragment.
 */
package com.my.city.app.ONP;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;

public class OnpHome_Fr extends BaseFragment implements View.OnClickListener {

    private View v;
    private CustomTextView btn_information, btn_my_request, btn_create_request;
    private WebView webView;
    private ImageView img_CityLogo;
    private CustomTextView txt_CityName;
    private LinearLayout ll_topLayout;
    /*Anonymous alert*/
    private Dialog logInDialog, cancelAlert;
    private CustomTextView cancelBt, submitBt;
    private TextView tvsubHeader, tvCross;
    private String first = "", last="", email="",phone="";
    /**
     * Lets showLoginPopup offer the dialog at most once per fragment instance; it is cleared
     * before the dialog is shown.
     */
    private boolean showPopup = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per instance before any view exists, so the city-info request is issued before
        // init reads MainActivity.cityInfo.
        MainActivity.dismissProgressDialog();
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null parent, so the container's layout params are not applied; v is assigned later in
        // onViewCreated.
        return inflater.inflate(R.layout.onp_home, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        v = view;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        // A one-shot redirect: the flag is reset before navigating so a later return here builds
        // the normal home view. In this branch init is skipped, so the button fields stay
        // unassigned.
        if(Constants.goto_OnpMyReport){
            Constants.goto_OnpMyReport = false;
            performMyReportClick();
        }else{
            // The normal path clears both navigation flags before building the view.
            Constants.goto_OnpMyReport = false;
            Constants.goto_OnpHome = false;
            init();
        }
    }

    /**
     * Shows the login dialog only once and only when Constants.IS_LOGIN_NEEDED is false; all three
     * listener callbacks are empty, so choosing any option adds no behaviour here.
     */
    private void showLoginPopup() {

        try{

            if(showPopup){
                showPopup = false;
                if(!Constants.IS_LOGIN_NEEDED){
                        showLoginDialog(false, new LoginDialogListener() {
                        @Override
                        public void onSubmit() {

                        }

                        @Override
                        public void onAnonmyous() {

                        }

                        @Override
                        public void onCross() {

                        }
                    });
                }
            }

        }catch (Exception e){
            Print.log(e);
        }

    }

    private void init() {

        // The shared title bar takes the configured top-bar colour and the parent menu's name.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);

        btn_create_request = v.findViewById(R.id.btn_create_request);
        btn_create_request.setOnClickListener(this);

        btn_information = v.findViewById(R.id.btn_information);
        btn_information.setOnClickListener(this);

        btn_my_request = v.findViewById(R.id.btn_my_request);
        btn_my_request.setOnClickListener(this);

        img_CityLogo = v.findViewById(R.id.img_CityLogo);
        txt_CityName = v.findViewById(R.id.txt_CityName);

        webView = v.findViewById(R.id.webView);
        ll_topLayout = v.findViewById(R.id.ll_topLayout);
        // Logo and name come from the first cityInfo entry; when the list is null or empty those
        // views keep their layout defaults.
        if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
            String imgUrl = MainActivity.cityInfo.get(0).getDefault_icon();
            Glide.with(getActivity()).load(imgUrl).into(img_CityLogo);
            txt_CityName.setText(MainActivity.cityInfo.get(0).getName());
        }

        ll_topLayout.setBackgroundColor(Constants.topBar_Color);
        txt_CityName.setTextColor(Constants.font_color);
        btn_create_request.setTextColor(Constants.font_color);
        btn_information.setTextColor(Constants.topBar_Color);
        btn_my_request.setTextColor(Constants.topBar_Color);
        // Backgrounds are cast to GradientDrawable, so these buttons need shape drawables or a
        // ClassCastException is thrown. Create-request gets a solid top-bar fill; the other two
        // get white with a 4-pixel stroke in that colour.
        GradientDrawable draw1 = (GradientDrawable) btn_create_request.getBackground();
        draw1.setColor(Constants.topBar_Color);

        GradientDrawable draw2 = (GradientDrawable) btn_information.getBackground();
        draw2.setStroke(4, Constants.topBar_Color);
        draw2.setColor(Color.WHITE);

        GradientDrawable draw3 = (GradientDrawable) btn_my_request.getBackground();
        draw3.setStroke(4, Constants.topBar_Color);
        draw3.setColor(Color.WHITE);

        try {

            String data = "";

            // Reads item details, not the item data the disclaimer page uses, with the same
            // selectedMenu-then-dashboard fallback and "" when neither has any.
            if (Constants.selectedMenu != null && Constants.selectedMenu.getmenu_item_details().length() > 0){
                data = Constants.selectedMenu.getmenu_item_details();
            }else if(Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getmenu_item_details().length() > 0){
                data = Constants.selectedDashboardMenu.getmenu_item_details();
            }

            // Masks off the alpha byte and prints the low 24 bits as six upper-case hex digits,
            // e.g. 0xFF1A2B3C becomes "#1A2B3C".
            String fontColor = String.format("#%06X", 0xFFFFFF & Constants.font_color);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Same colour as ll_topLayout, set on the WebView itself.
            webView.setBackgroundColor(Constants.topBar_Color);

            // The iframe flag follows the same "iframe" text test as the disclaimer page, but the
            // last argument here is the computed font colour.
            String htmlData = data.contains("iframe")?Functions.getHtmlData(data, true, false, fontColor) : Functions.getHtmlData(data, false, false, fontColor);

            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        try {

            // Buttons are matched by identity and the login-dialog views by resource id; the
            // cancel id has no action.
            if (v == btn_create_request) {
                openCreateRequestPage();
            } else if (v == btn_information) {
                performDisclaimerClick();
            } else if (v == btn_my_request) {
                performMyReportClick();
            }else if(v.getId() == R.id.rai_login_cancel ){

            }else if(v.getId() == R.id.tvCross){
                // Closing the login dialog with the cross switches reporting to anonymous. If the
                // preferences say user info is required, a synthetic back key-down is dispatched
                // to the activity.
                logInDialog.dismiss();
                Constants.isReportIssueAnonymously = true;
                if (AppPreference.getInstance(getActivity()).isUserInfoRequired()) {
                    getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void openCreateRequestPage() {
        try {

            // Saved ONP form data is removed only after a non-null true reply and before the form
            // opens; otherwise the offline toast is shown.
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

    /**
     * Has no try/catch, so its exceptions reach the catch inside the isOnline reply.
     */
    private void performCreateRequestClick() {
        Fragment fragment;
        fragment = new OnpDetailForm_Fr();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        // Entry named after the fragment being replaced, looked up before commit.
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        fragmentTransaction.commit();
    }

    private void performDisclaimerClick() {
        Fragment fragment;
        fragment = new OnpDisclaimer_Fr();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        fragmentTransaction.commit();
    }

    /**
     * Called from onClick and from the onViewCreated redirect. Popping that entry re-creates this
     * fragment's view, and because the flag was already cleared, onViewCreated then runs init.
     */
    private void performMyReportClick() {
        Fragment fragment;
        fragment = new OnpMyReports_Fr();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        fragmentTransaction.commit();
    }
}
