/*
 * Shows a user's utility billing accounts in a three-tab pager and loads their data from web
 * services. After the header and tabs are set up, the account list is fetched. Then the pager
 * adapter is attached, and one detail request and one bill PDF request run per account. Results
 * are merged into the shared accountArrayList, and each change is announced with a
 * LocalBroadcastManager intent that carries the affected Account. An empty account list or an
 * empty detail response replaces this screen with the add-account page. Errors show a dialog whose
 * close button navigates back.
 */
package com.my.city.app.utilitybilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.UBAddAccountSelectionFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetBillPdfAPIController;
import com.my.city.app.apicontroller.GetServiceRequestTypesAPIController;
import com.my.city.app.apicontroller.GetUBAccountDetailAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.adapter.UBDetailViewPagerAdapter;
import com.my.city.app.utilitybilling.model.UBServiceRequestCode;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilityBillingMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent when setAdapterIfRequired finds the pager already has an adapter, instead of attaching
     * one again.
     */
    public static final String ACTION_REFRESH = "ACTION_REFRESH";
    /**
     * Sent with the "account" extra each time an account enters LOADING, LOADED_SUCCESS or
     * LOADED_FAIL.
     */
    public static final String ACTION_LOAD_STATUS_CHANGE = "ACTION_LOAD_STATUS_CHANGE";
    /**
     * Sent with a boolean "hasServiceRequest" extra once the service request code call finishes
     * with success or failure.
     */
    public static final String ACTION_SERVICE_REQUEST = "ACTION_SERVICE_REQUEST";
    /**
     * Sent with the "account" extra after a bill PDF request ends; a failed request leaves the
     * account's pdf info empty.
     */
    public static final String ACTION_PDF_LOADED = "ACTION_PDF_LOADED";
    private static String TAG = UtilityBillingMainFragment.class.getSimpleName();
    public static int selectedTabIndex = -1;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UBDetailViewPagerAdapter adapter;
    /**
     * Shared by every loader here: it is cleared and refilled from the account list response, and
     * detail results are merged into these same Account objects in place. getAccounts returns this
     * live list, not a copy.
     */
    private ArrayList<Account> accountArrayList = new ArrayList<>();
    private GetAccountUserAPIController getAccountUserAPIController;
    /**
     * Fallback for back navigation when getActivity() returns null; set in onAttach and cleared in
     * onDetach.
     */
    protected AppCompatActivity mActivity;


    public ArrayList<Account> getAccounts() {
        return accountArrayList;
    }

    public UtilityBillingMainFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any Activity host is cast to AppCompatActivity, so a host of another Activity type would
        // throw here.
        if (context instanceof Activity)
            mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_utilitybilling_main, container,
                false);
        return rootView;
    }

    /**
     * initUI must run before loadAccountIfRequired, because setAdapterIfRequired reads tabLayout
     * and viewPager and would fail on null views otherwise.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHeader();
        initUI(view);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        loadAccountIfRequired();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

    }

    /**
     * If accounts are still held from an earlier view of this instance, the adapter is only
     * reattached and nothing is requested again.
     */
    private void loadAccountIfRequired() {

        // loadAccount uses this controller, so it must be created before loadAccount is called.
        getAccountUserAPIController = GetAccountUserAPIController.newInstance(getContext());

        if (accountArrayList == null || accountArrayList.size() == 0) {
            loadAccount();
        } else {
            setAdapterIfRequired();
        }

    }

    /**
     * The adapter is created only once, sized by the tab count initUI set up (three tabs). If the
     * pager has no adapter yet, the adapter is attached. Otherwise ACTION_REFRESH is broadcast
     * instead. Exceptions are logged, not rethrown.
     */
    private void setAdapterIfRequired() {
        try {
            if (adapter == null) {
                adapter = new UBDetailViewPagerAdapter(getChildFragmentManager(),
                        tabLayout.getTabCount());

                adapter.setParentFragment(this);
            }

            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(adapter);
            } else {
                Intent refreshIntent = new Intent();
                refreshIntent.setAction(ACTION_REFRESH);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(refreshIntent);
            }

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * pre shows the progress dialog, and every other callback dismisses it. On success the "UB"
     * entry of the response map replaces the held accounts. A non-empty list starts the
     * per-account detail loads; an empty list opens the add-account page.
     */
    public void loadAccount() {

        getAccountUserAPIController.postData();

        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, List<Account>>>() {

            @Override
            public void postSuccess(HashMap<String, List<Account>> localHashmap) {
                dismissProgressDialog();
                if (localHashmap != null) {

                    accountArrayList.clear();
                    accountArrayList.addAll(localHashmap.get("UB"));

                    if (accountArrayList.size() > 0) {
                        fetchAccountDetailInfo();
                    } else {
                        openUBAddAccountSelectionPage();
                    }

                } else {
                    showErrorDialog(getString(R.string.something_wrong_try_again_later));
                }
            }

            @Override
            public void postFail(APIController controller, String responseString) {
                dismissProgressDialog();
                // Responses with INVALID_SESSION_CODE show no dialog here.
                if (controller.getResponseCode() != APIController.INVALID_SESSION_CODE) {
                    showErrorDialog(responseString);
                }
            }

            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showErrorDialog(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showErrorDialog(getString(R.string.something_wrong_try_again_later));
            }
        });

    }

    /**
     * The adapter is attached before any detail request starts. Then one independent detail
     * request is sent per account, so responses can come back in any order.
     */
    private void fetchAccountDetailInfo() {

        if (accountArrayList == null || accountArrayList.size() == 0) {
            return;
        }

        setAdapterIfRequired();

        //getServiceRequestCodes. need to get it before loading any of the account page, 
        IncodeSiteSetting incodeUtilitySiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
        // When the site setting is missing or turns service requests off, no
        // ACTION_SERVICE_REQUEST broadcast is ever sent.
        if (incodeUtilitySiteSetting != null && incodeUtilitySiteSetting.isShowServiceRequests()) {
            getServiceRequestCodes();
        }

        for (Account account : accountArrayList) {
            loadSingleAccountDetail(account);
        }
    }

    /**
     * Success and failure both broadcast a result, with failure treated as "no codes". Network
     * error and token expiry send nothing and show no dialog.
     */
    private void getServiceRequestCodes() {

        GetServiceRequestTypesAPIController controller = GetServiceRequestTypesAPIController.newInstance(getContext());
        controller.postData();
        controller.startWebService(new WebControllerCallback<List<UBServiceRequestCode>>() {
            @Override
            public void postSuccess(List<UBServiceRequestCode> ubServiceRequestCodes) {
                notifyServiceRequestLoaded(ubServiceRequestCodes);
            }

            @Override
            public void postFail(APIController controller, String responseString) {
                notifyServiceRequestLoaded(null);
            }

            @Override
            public void pre() {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onTokenExp() {

            }
        });
    }

    private void notifyServiceRequestLoaded(List<UBServiceRequestCode> ubServiceRequestCodes) {

        // For example, null or an empty list gives false, and a list of two codes gives true.
        boolean hasServiceRequest = ubServiceRequestCodes != null && ubServiceRequestCodes.size() > 0;

        Intent serviceRequestIntent = new Intent();
        serviceRequestIntent.setAction(ACTION_SERVICE_REQUEST);
        serviceRequestIntent.putExtra("hasServiceRequest", hasServiceRequest);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(serviceRequestIntent);

    }

    /**
     * The account is marked LOADING and broadcast before its request is sent. Only the first
     * account in the response is used. It is merged into every held account whose number matches,
     * ignoring case; for example, a response for "ab12" updates a held "AB12".
     */
    public void loadSingleAccountDetail(Account account) {

        account.setLoadStatus(Account.LoadStatus.LOADING);
        Intent intent = new Intent();
        intent.setAction(ACTION_LOAD_STATUS_CHANGE);
        intent.putExtra("account", account);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        GetUBAccountDetailAPIController getUBAccountDetailAPIController = GetUBAccountDetailAPIController.newInstance(getContext());
        getUBAccountDetailAPIController.postData(account);
        getUBAccountDetailAPIController.startWebService(new WebControllerCallback<ArrayList<Account>>() {
            @Override
            public void postSuccess(ArrayList<Account> localArraylist) {

                // An empty detail response is treated as having no account and opens the
                // add-account page.
                if (localArraylist == null || localArraylist.size() == 0) {
                    openUBAddAccountSelectionPage();
                } else {
                    Account accountObj = localArraylist.get(0);

                    for (Account acc : accountArrayList) {
                        if (acc.getAccountNumber().equalsIgnoreCase(accountObj.getAccountNumber())) {
                            acc.setAccountFinancial(accountObj.getAccountFinancial());
                            acc.setUbAccountTransactions(accountObj.getUbAccountTransactions());
                            acc.setAutoPayInfo(accountObj.getAutoPayInfo());
                            acc.setLoadStatus(Account.LoadStatus.LOADED_SUCCESS);
                            Intent intent = new Intent();
                            intent.setAction(ACTION_LOAD_STATUS_CHANGE);
                            intent.putExtra("account", acc);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            // This runs after the merge above because the PDF request needs the
                            // account financial data just set.
                            loadPdfForAccount(acc);
                        }

                    }

                }

            }

            @Override
            public void postFail(APIController controller, String responseString) {
                if (controller.getResponseCode() != APIController.INVALID_SESSION_CODE) {
                    for (Account acc : accountArrayList) {
                        // On failure the response string is compared with account numbers, so only
                        // an account whose number equals it is marked LOADED_FAIL. If none
                        // matches, the account stays LOADING.
                        if (acc.getAccountNumber().equalsIgnoreCase(responseString)) {
                            acc.setLoadStatus(Account.LoadStatus.LOADED_FAIL);
                            Intent intent = new Intent();
                            intent.setAction(ACTION_LOAD_STATUS_CHANGE);
                            intent.putExtra("account", acc);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }

                    }

                }
            }

            @Override
            public void pre() {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onTokenExp() {
            }
        });

    }

    /**
     * A non-empty pdf info means the PDF is already loaded, so nothing is requested. A failure
     * stores "", which lets a later call try again. The request is keyed by the current bill
     * transaction id, so account financial data must already be set.
     */
    private void loadPdfForAccount(Account account) {

        if (!TextUtils.isEmpty(account.getPdfInfo())) {
            return;
        }

        //controller to fetch the current bill pdf
        GetBillPdfAPIController apiController = GetBillPdfAPIController.newInstance(getContext());

        apiController.postData(account.getAccountFinancial().getCurrentBillTransactionId());
        apiController.startWebService(new WebControllerCallback<String>() {
            @Override
            public void postSuccess(String localString) {
                account.setPdfInfo(localString);

                Intent intent = new Intent();
                intent.setAction(ACTION_PDF_LOADED);
                intent.putExtra("account", account);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            @Override
            public void postFail(APIController controller, String responseString) {
                account.setPdfInfo("");

                Intent intent = new Intent();
                intent.setAction(ACTION_PDF_LOADED);
                intent.putExtra("account", account);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            @Override
            public void pre() {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onTokenExp() {

            }
        });

    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read in
     * each chunk. Neither stream is flushed or closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so this fragment holds no reference to an activity it no longer belongs to.
        mActivity = null;
    }

    /**
     * The dialog cannot be cancelled, so its close button is the only way out, and it also leaves
     * the screen through onBackPressed. Failures such as building it while detached are logged.
     */
    private void showErrorDialog(String message) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.alert_close),
                    (dialog, id) -> {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI(View view) {

        try {

            viewPager = view.findViewById(R.id.pager);
            tabLayout = view.findViewById(R.id.tabLayout);
            // The tabs take the top bar color kept in Constants.
            tabLayout.setBackgroundColor(Constants.topBar_Color);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ub_account_tab)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ub_usage_tab)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ub_history_tab)));

            // The tab titles are also stored in static Constants fields.
            Constants.ub_account_tab_text = getResources().getString(R.string.ub_account_tab);
            Constants.ub_usage_tab_text = getResources().getString(R.string.ub_usage_tab);
            Constants.ub_history_tab_text = getResources().getString(R.string.ub_history_tab);

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

            // With three tabs, a limit of 3 keeps every page alive when the user switches tabs.
            viewPager.setOffscreenPageLimit(3);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Sets up the shared static header views in MainActivity for this screen. The back button uses
     * getActivity() and falls back to mActivity. Any exception is logged, which can leave the
     * header partly updated.
     */
    private void updateHeader() {
        try {

            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

            MainActivity.actionbar_left_back.setOnClickListener((View) -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                } else {
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    }
                }
            });

            MainActivity.instance.removeActionBarShadow();

            if (MainActivity.instance != null) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Pops this fragment first, then puts the add-account page in content_frame on the back stack.
     * Any exception is logged.
     */
    private void openUBAddAccountSelectionPage() {

        try {

            dismissProgressDialog();

            Functions.showToast(getContext(), getString(R.string.msg_no_account_found));
            UBAddAccountSelectionFragment fragment = new UBAddAccountSelectionFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            // The back press runs after the transaction is built but before it is committed. The
            // host activity is taken from getActivity(), or from mActivity when that is null.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            } else {
                mActivity.onBackPressed();
            }
            fragmentTransaction.commit();
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }
}
