/*
 * Shows the signed-in user's profile page: name, email and phone, the linked utility and waste
 * accounts, and saved payment methods, with buttons that open the edit, link, payment and
 * account-deletion screens. On every start it gets the city settings, either from MainActivity's
 * shared list or by a fetch, and those settings decide which sections show and whether the account
 * and payment-method requests run. Fetched lists are kept in fields, so a later pass redraws from
 * memory unless a child screen opened with request code 864, 865 or 901 returned RESULT_OK and set
 * a refresh flag. Account lists fall back to copies stored in AppPreference when the account
 * request fails for most reasons or the network is down. One progress dialog is shared by the two
 * requests and closes only when neither is still running.
 */
package com.my.city.app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.account.AccountFragment;
import com.my.city.app.account.EditUtilityAccountInfoFragment;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteInsiteAccountAPIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.utilitybilling.adapter.ProfilePaymentMethodRecyclerViewAdapter;
import com.my.city.app.utilitybilling.fragment.UBAddPaymentMethodFragment;
import com.my.city.app.utilitybilling.fragment.UBManagePaymentMethodFragment;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every button and container wired in initUI, and onClick tells
 * them apart by view id.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = "ProfileFragment";

    /**
     * Reloaded from AppPreference on each getData pass, and updateUserDataUI reads it without a
     * null check, so it must be set before that call.
     */
    private UserInfo userData;

    private TextView profileName;
    private TextView emailAddress;
    private TextView phoneNumber;
    private TextView utilityInfo;
    private TextView utilityAddress;
    private TextView wasteAccountInfo;
    private TextView wasteAccountAddress;
    /**
     * Each account container is shown or hidden together with its divider, so the two must always
     * change as a pair.
     */
    private View wasteAccountInfoContainer;
    private View wasteAccountInfoContainerDivider;
    private View utilityAccountInfoContainer;
    private View utilityAccountInfoContainerDivider;
    private LinearLayout paymentMethodsLayout;
    private TableLayout accountsTableLayout;
    private RecyclerView paymentMethodsRecyclerView;
    private ProfilePaymentMethodRecyclerViewAdapter paymentMethodsAdapter;
    private GetPaymentMethodsAPIController paymentMethodsAPIController;
    private GetAccountUserAPIController getAccountUserAPIController;
    /**
     * Cached payment methods. A non-empty list is redrawn as it is on the next pass, while an
     * empty list always triggers a new request.
     */
    private List<UBPaymentMethod> paymentMethods;
    /**
     * Root view saved in onViewCreated. initUI and the phone-row removal look up child views
     * through it.
     */
    private View v;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Lists come from the "UB" and "WA" keys of the account response or from the AppPreference
     * cache. They stay null until the first load.
     */
    private ArrayList<Account> ubAccountList,wasteAccountList;
    private TextView errorNoAccount, errorNoPaymentMethods;
    /**
     * Set in onActivityResult when a child screen returns RESULT_OK. Each flag is cleared only
     * after its request succeeds, so a failed refresh is tried again on the next pass.
     */
    private boolean refreshAccounts, refreshPaymentMethods;
    /**
     * Kept because onClick for the delete button and the account callbacks need the settings after
     * updatePageBaseOnCityInfo has returned.
     */
    private CityInfo cityInfo;
    private View paymentMethodLabel;
    private View accPaymentSection;
    private View editProfilePasswordLayout;
    private Button btn_delete_ac;
    private View editProfileBtn,profileline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before initUI, which finds every view through this field.
        this.v = view;
        // an add-account flow begun here ends when the profile shows again, linked or not
        Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS = false;
        // The header is set on every view creation because onDestroyView hides the shared back
        // arrow again.
        updateHeader();
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the page starts, including on return from a back-stack screen. The view
        // is rebuilt then, but fields such as the account lists survive on the same fragment
        // instance.
        fetchCityInfoDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 864 comes from the add-payment screen and 865 from the manage-payment screen. 901 is
            // the target code of the account list and edit screens, and 101 is the web-login
            // activity. These flags only mark data as stale, and fetchDataIfRequired reads them on
            // its next pass.
            if (requestCode == 864 ||
                    requestCode == 865) {
                if (resultCode == Activity.RESULT_OK) {
                    refreshPaymentMethods = true;
                }
            } else if (requestCode == 901) {
                if (resultCode == Activity.RESULT_OK) {
                    refreshAccounts = true;
                }
            }else if(Activity.RESULT_OK==resultCode && requestCode == 101)
            {
                // Clears the flag that openWebLogin set, but only when the web login reports
                // success.
                WebLoginActivity.isStarted=false;
            }
        } catch (Exception e) {

        }
        // Runs even if the branches above throw, because their exceptions are caught and dropped.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void fetchCityInfoDetail() {
        try {

            // When MainActivity already holds city settings, the first entry is used and no
            // request is made.
            if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                cityInfo = MainActivity.cityInfo.get(0);
                updatePageBaseOnCityInfo(MainActivity.cityInfo.get(0));
                return;
            }
            // The callback stores the result before updating the page, so later clicks on the
            // delete button can read cityInfo.
            MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {
                @Override
                public void reply(CityInfo info) {
                    cityInfo = info;
                    updatePageBaseOnCityInfo(info);
                }
            });

        } catch (Exception e) {
            Print.printMessage(TAG, "fetchCityInfoDetail", e);
        }
    }

    private void updatePageBaseOnCityInfo(CityInfo aCityInfo) {
        try {
            // INVISIBLE rather than GONE keeps the layout's space when password editing is hidden
            // for web-login cities.
            if (aCityInfo.isWebLoginEnable()){
                editProfilePasswordLayout.setVisibility(View.INVISIBLE);
            }else{
                editProfilePasswordLayout.setVisibility(View.VISIBLE);
            }
            // This is the same condition that getData uses to decide whether to fetch accounts and
            // payment methods, so the section never shows without its data being requested.
            if (aCityInfo.isInsiteLoginEnable() && (aCityInfo.isUtilityBillingEnabled() || aCityInfo.isWasteAddressEnable())){
                accPaymentSection.setVisibility(View.VISIBLE);
            }else{
                accPaymentSection.setVisibility(View.INVISIBLE);
            }
            // The values "1" and "2" are the only login types that onClick handles for the delete
            // button. For any other value the button is GONE. Both checks trim the value and
            // ignore case.
            if(aCityInfo.getLoginType().trim().equalsIgnoreCase("1")||aCityInfo.getLoginType().trim().equalsIgnoreCase("2"))
            {
                btn_delete_ac.setVisibility(View.VISIBLE);
            }else{
                btn_delete_ac.setVisibility(View.GONE);
            }
            // Called last so that visibility is settled first. If any step above throws, the catch
            // logs it and getData is skipped for this pass.
            getData(aCityInfo);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void getData(CityInfo aCityInfo) {
        // Read again on every pass, so profile changes saved to preferences since the last visit
        // appear on return.
        userData = AppPreference.getInstance(getContext()).getUserData();
        updateUserDataUI();
        if (aCityInfo.isInsiteLoginEnable() && (aCityInfo.isUtilityBillingEnabled() || aCityInfo.isWasteAddressEnable())){
            fetchDataIfRequired(aCityInfo);
        }
    }

    private void fetchDataIfRequired(CityInfo cityInfo) {
        // Both controllers are rebuilt on each pass even when only one request runs, because
        // tryToDismissProgressDialog queries both. onRefreshData also depends on them already
        // existing.
        getAccountUserAPIController = GetAccountUserAPIController.newInstance(getContext());
        paymentMethodsAPIController = GetPaymentMethodsAPIController.newInstance(getContext());
        if (cityInfo.isUtilityBillingEnabled()){
            paymentMethodsLayout.setVisibility(View.VISIBLE);
            paymentMethodLabel.setVisibility(View.VISIBLE);
            // Example: with two cached methods and no refresh flag, the list is redrawn without a
            // request. With zero methods, or after code 864 or 865 returned RESULT_OK, the methods
            // are fetched again.
            if(paymentMethods == null || paymentMethods.size()==0 || refreshPaymentMethods){
                getPaymentMethods();
            }else{
                updatePaymentMethodsUI(paymentMethods);
            }
        }else{
            paymentMethodsLayout.setVisibility(View.GONE);
            paymentMethodLabel.setVisibility(View.GONE);
        }


        // The accounts are fetched when both lists are null or empty. If, for example, one utility
        // account is cached and the waste list is empty, the cache is redrawn unless
        // refreshAccounts is set.
        if ((ubAccountList == null || ubAccountList.size() == 0) && (wasteAccountList == null || wasteAccountList.size() == 0)){
            getUserAccounts(cityInfo);
        }else{
            if (refreshAccounts){
                getUserAccounts(cityInfo);
            }else{
                updateUserAccountUI(ubAccountList, cityInfo);
                updateUserWasteAccountUI(wasteAccountList, cityInfo);
            }
        }
    }

    private void getUserAccounts(final CityInfo cityInfo) {
        // postData prepares the request and startWebService sends it. Every callback path tries to
        // close the shared dialog before doing anything else.
        getAccountUserAPIController.postData();
        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, ArrayList<Account>>>() {

            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, ArrayList<Account>> map) {
                tryToDismissProgressDialog();
                // A null map leaves the lists, the error state and the refresh flag as they were.
                if (map!=null){
                    setNoAccountError(false);
                    // A missing key yields null, which the update methods treat as having no
                    // accounts, so they hide that container.
                    ubAccountList = map.get("UB");
                    updateUserAccountUI(ubAccountList, cityInfo);
                    wasteAccountList = map.get("WA");
                    updateUserWasteAccountUI(wasteAccountList, cityInfo);
                    refreshAccounts = false;
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                tryToDismissProgressDialog();
                // A 401 response closes the dialog but loads no cached accounts. Every other
                // failure falls back to the AppPreference copies.
                if (controller.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED){
                    fetchUBAccountsDataFromCache();

                }
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                fetchUBAccountsDataFromCache();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                // Token expiry falls back to the cache in the same way as a network error, and no
                // re-login is started from here.
                fetchUBAccountsDataFromCache();
            }
        });
    }

    /**
     * Reads the stored account lists on a background thread, then redraws on the main thread.
     * size() is called on both results directly, so AppPreference must return non-null lists.
     */
    private void fetchUBAccountsDataFromCache() {
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                ubAccountList = AppPreference.getInstance(getContext()).getUBAccounts();
                wasteAccountList = AppPreference.getInstance(getContext()).getWasteAccounts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Closes the dialog unconditionally instead of checking whether a payment request
                // is still running.
                dismissProgressDialog();

                updateUserAccountUI(ubAccountList, cityInfo);
                updateUserWasteAccountUI(wasteAccountList, cityInfo);

                // When both lists are empty, the user sees a no-internet toast if offline and the
                // no-account message if online. If either list has entries, neither is shown.
                if (ubAccountList.size() == 0 && wasteAccountList.size() == 0 && !Constants.isOnline(getActivity())) {
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }else if(ubAccountList.size() == 0 && wasteAccountList.size() == 0){
                    setNoAccountError(true);
                }
            }
        }.execute();

    }

    /**
     * The container shows only when there is at least one account and utility billing is on.
     * Example: three accounts show "3 " plus the utility_accounts string and the
     * multiple-addresses text. One account shows its display name and its address parts joined by
     * spaces.
     */
    private void updateUserAccountUI(final List<Account> accounts, CityInfo aCityInfo) {
        if (accounts != null && accounts.size() > 0 && aCityInfo.isUtilityBillingEnabled()) {
            utilityAccountInfoContainerDivider.setVisibility(View.VISIBLE);
            utilityAccountInfoContainer.setVisibility(View.VISIBLE);
            if (accounts.size() > 1) {
                utilityInfo.setText(accounts.size() + " " + getActivity().getString(R.string.utility_accounts));
                utilityAddress.setText(getActivity().getString(R.string.multiple_addresses));

            } else {
                Account account= accounts.get(0);
                utilityInfo.setText(account.getDisplayName());
                utilityAddress.setText(account.getServiceAddress()+ " " + account.getServiceAddressCity() + " " +
                        account.getServiceAddressState() + " " + account.getServiceAddressZip());
            }
        } else {
            utilityAccountInfoContainerDivider.setVisibility(View.GONE);
            utilityAccountInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The list is stored first so that item clicks index the same list the adapter shows. An empty
     * list leaves whatever adapter was set before in place.
     */
    private void updatePaymentMethodsUI(final List<UBPaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
        if (paymentMethods.size() > 0) {
            // A new layout manager and adapter are made on each call instead of updating the
            // existing adapter.
            paymentMethodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            paymentMethodsAdapter = new ProfilePaymentMethodRecyclerViewAdapter(getContext(), this.paymentMethods);
            paymentMethodsAdapter.setClickListener(new ProfilePaymentMethodRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position given by the adapter indexes the fragment's list, and the
                    // source id of that entry selects the method to manage.
                    UBPaymentMethod paymentMethod = ProfileFragment.this.paymentMethods.get(position);
                    openManagePaymentMethodPage(paymentMethod.getSourceId());
                }
            });
            paymentMethodsRecyclerView.setAdapter(paymentMethodsAdapter);
        }

    }

    /**
     * On success the error is cleared, the list is redrawn and the refresh flag is dropped.
     * postFail shows the error text in place of the list. A network error or token expiry only
     * closes the dialog and leaves the previous list on screen.
     */
    private void getPaymentMethods() {
        paymentMethodsAPIController.postData();
        paymentMethodsAPIController.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {

            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(List<UBPaymentMethod> message) {
                tryToDismissProgressDialog();
                setNoPaymentMethodsError(false);
                updatePaymentMethodsUI(message);
                refreshPaymentMethods = false;
            }

            @Override
            public void postFail(APIController controller, String message) {
                tryToDismissProgressDialog();
                setNoPaymentMethodsError(true);
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
            }
        });
    }

    /**
     * Phone numbers are formatted with PhoneNumberUtils for both the text and its accessibility
     * description. Each description puts a localized label in front of the value.
     */
    private void updateUserDataUI() {
        profileName.setText(userData.getFullName());
        emailAddress.setText(userData.getEmail());
        profileName.setContentDescription(getResources().getString(R.string.username) + " " + userData.getFullName());
        emailAddress.setContentDescription(getResources().getString(R.string.email_address_text) + " " + userData.getEmail());
        String phoneNo_ = userData.getPhoneNumber();
        // Both an empty value and the literal text "null" count as missing. In that case the phone
        // row is removed from the table for the life of this view.
        if (!TextUtils.isEmpty(phoneNo_) && !phoneNo_.equalsIgnoreCase("null")) {
            phoneNumber.setText(PhoneNumberUtils.formatNumber(phoneNo_));
            phoneNumber.setContentDescription(getResources().getString(R.string.phone_number_text) + " " + PhoneNumberUtils.formatNumber(phoneNo_));
        } else {
            TableLayout userTableLayout = v.findViewById(R.id.userInfoLayout);
            userTableLayout.removeView((TableRow) v.findViewById(R.id.phoneNumberRow));
        }

    }

    private void updateUserWasteAccountUI(final List<Account> accounts, CityInfo aCityInfo) {
        // When MainActivity holds city settings, its first entry decides the waste flag instead of
        // the argument.
        boolean isWasteEnable = aCityInfo.isWasteAddressEnable();
        if(MainActivity.cityInfo!=null && MainActivity.cityInfo.size()>0)
        {
            isWasteEnable= MainActivity.cityInfo.get(0).isWasteAddressEnable();
        }
        if (accounts != null && accounts.size() > 0 && isWasteEnable) {
            wasteAccountInfoContainer.setVisibility(View.VISIBLE);
            wasteAccountInfoContainerDivider.setVisibility(View.VISIBLE);
            // Example: two waste accounts show "2 " plus the waste_accounts string. A single
            // account shows the fixed waste_account label, not the account's own name, followed by
            // its address.
            if (accounts.size() > 1) {
                wasteAccountInfo.setText(accounts.size() + " " + getString(R.string.waste_accounts));
                wasteAccountAddress.setText(getActivity().getString(R.string.multiple_addresses));

            } else {
                Account account = accounts.get(0);

                wasteAccountInfo.setText(getActivity().getString(R.string.waste_account));
                wasteAccountAddress.setText(account.getServiceAddress() + " " + account.getServiceAddressCity() + " " +
                        account.getServiceAddressState() + " " + account.getServiceAddressZip());
            }
        } else {
            wasteAccountInfoContainer.setVisibility(View.GONE);
            wasteAccountInfoContainerDivider.setVisibility(View.GONE);
        }
    }

    //Change the Actionbar Items
    private void updateHeader() {
        // These are static views owned by MainActivity, so the header shared by every screen is
        // changed directly.
        MainActivity.actionbar_tv_title.setText(getString(R.string.profile));
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.instance.showHideDrawer(true);

        //Set the Action of Backbutton
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });

        // The slider icon and drawer unlock run only when MainActivity.instance is set.
        if (MainActivity.instance != null) {
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
        }
    }

    /**
     * Binds every view field and click target. It must finish before any update method runs, since
     * those methods use the fields without checks, and a failure partway leaves the later fields
     * null.
     */
    private void initUI() {
        try {
            profileName = v.findViewById(R.id.profileName);
            emailAddress = v.findViewById(R.id.emailAddress);
            phoneNumber = v.findViewById(R.id.phoneNumber);
            accPaymentSection = v.findViewById(R.id.accPaymentSection);
            editProfilePasswordLayout = v.findViewById(R.id.editProfilePasswordLayout);
            paymentMethodsRecyclerView = v.findViewById(R.id.paymentMethodRecyclerView);
            swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
            wasteAccountInfo = v.findViewById(R.id.wasteAccountInfo);
            wasteAccountAddress = v.findViewById(R.id.wasteAddress);
            btn_delete_ac =  v.findViewById(R.id.btn_delete_ac);
            btn_delete_ac.setOnClickListener(this);
            utilityInfo = v.findViewById(R.id.utilityInfo);
            utilityAddress = v.findViewById(R.id.utilityAddress);
            wasteAccountInfoContainer = v.findViewById(R.id.wasteAccountInfoContainer);
            wasteAccountInfoContainerDivider = v.findViewById(R.id.wasteAccountInfoContainerDivider);
            utilityAccountInfoContainer = v.findViewById(R.id.utilityAccountInfoContainer);
            utilityAccountInfoContainerDivider = v.findViewById(R.id.utilityAccountInfoContainerDivider);
            accountsTableLayout = v.findViewById(R.id.accountsTableLayout);
            paymentMethodsLayout = v.findViewById(R.id.paymentInfoContainer);
            paymentMethodLabel = v.findViewById(R.id.paymentMethodLabel);
            errorNoAccount = v.findViewById(R.id.tv_errorNoAccount);
            errorNoPaymentMethods = v.findViewById(R.id.tv_errorNoPaymentMethods);
            editProfileBtn = v.findViewById(R.id.editProfileBtn);
            profileline = v.findViewById(R.id.profileline);

            v.findViewById(R.id.editProfileBtn).setOnClickListener(this);
            v.findViewById(R.id.resetPasswordBtn).setOnClickListener(this);
            v.findViewById(R.id.addAccountBtn).setOnClickListener(this);
            v.findViewById(R.id.addPaymentBtn).setOnClickListener(this);
            // The account containers are clickable themselves, and they open the account list or
            // the edit page for the single account.
            v.findViewById(R.id.utilityAccountInfoContainer).setOnClickListener(this);
            v.findViewById(R.id.wasteAccountInfoContainer).setOnClickListener(this);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // The pull-to-refresh spinner stops at once, and the progress dialog shows
                        // the reload instead.
                        swipeRefreshLayout.setRefreshing(false);
                        onRefreshData();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

            // Starting state before the city settings arrive. updatePageBaseOnCityInfo and
            // fetchDataIfRequired then narrow it.
            accPaymentSection.setVisibility(View.VISIBLE);
            accountsTableLayout.setVisibility(View.VISIBLE);
            paymentMethodsLayout.setVisibility(View.VISIBLE);
            errorNoAccount.setVisibility(View.GONE);
            errorNoPaymentMethods.setVisibility(View.GONE);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits 2000 ms on the main looper, then reloads once if another screen raised either
        // flag. Both flags are cleared before the reload so that a later resume does not repeat
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.IS_LAST_FRAG_NOTIFICATION_PREF || Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG) {
                    Constants.IS_LAST_FRAG_NOTIFICATION_PREF = false;
                    Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG = false;
                    onRefreshData();
                }
            }
        }, 2000);
    }

    /**
     * Requests both payment methods and accounts without checking the city settings. It relies on
     * the controllers made in fetchDataIfRequired.
     */
    private void onRefreshData() {
        try {
            // Takes the shared city settings only if none were stored yet, so the account
            // callbacks have settings to pass on.
            if (cityInfo == null && MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                cityInfo = MainActivity.cityInfo.get(0);
            }
            getPaymentMethods();
            getUserAccounts(cityInfo);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Hides the shared back arrow when this view goes, and updateHeader shows it again on
            // the next view creation.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.editProfileBtn) {
            openEditProfilePage("type_update_profile");

        } else if (viewId == R.id.resetPasswordBtn) {
            openEditProfilePage("type_update_password");

        } else if (viewId == R.id.addAccountBtn) {
            // The flag is raised before the link page opens, and onViewCreated lowers it when the
            // profile is shown again.
            Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS = true;
            addAccountPage();

        } else if (viewId == R.id.addPaymentBtn) {
            openAddPaymentMethodPage();

        } else if (viewId == R.id.utilityAccountInfoContainer) {
            openAccountPage("UB");
        }else if (viewId == R.id.wasteAccountInfoContainer) {
            openAccountPage("WA");

        }else if(viewId == R.id.btn_delete_ac){
            // Login type "1" goes through web login and type "2" asks for confirmation and then
            // calls the delete request. Any other type does nothing, and the button is GONE for
            // those types.
            if(cityInfo.getLoginType().trim().equalsIgnoreCase("1")){
                openWebLogin();
            }else if(cityInfo.getLoginType().trim().equalsIgnoreCase("2"))
            {
                openDeleteConformationDialog();
            }
        }
    }

    /**
     * Cancel only closes the dialog. The positive button closes it and then sends the delete
     * request.
     */
    private void openDeleteConformationDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.delete_account_profile));
            builder.setMessage(getString(R.string.remove_ub_ac_confirm_msg));
            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.delete_account), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteAccountAPICalls();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton is called after show, once the dialog's buttons exist, to keep their
            // labels in their own case.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The callback is set before startWebService. On success the app logs out through
     * MainActivity, and each failure closes the dialog and shows a toast. The dialog is closed
     * directly because no other request shares it here.
     */
    private void deleteAccountAPICalls() {
        try {
            DeleteInsiteAccountAPIController deleteAccountController = DeleteInsiteAccountAPIController.getController(getContext());
            deleteAccountController.postData("");
            deleteAccountController.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String success) {
                    try {
                        dismissProgressDialog();

                        if (MainActivity.instance != null) {
                            MainActivity.instance.onSideMenuLogoutCall();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), message);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.something_wrong));
                }
            });
            deleteAccountController.startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Marks web login as required in preferences, then starts WebLoginActivity with code 101. With
     * a saved web session both profile flags are sent as true, and without one only
     * is_profile_page is sent, as false. isStarted is set before launch and cleared in
     * onActivityResult on RESULT_OK.
     */
    private void openWebLogin() {
        AppPreference.getInstance(getContext()).setWebLoginRequired(true);

        Intent intent = new Intent(getContext(), WebLoginActivity.class);

        if(AppPreference.getInstance(getContext()).isHasWebLoginSession()) {
            intent.putExtra("is_profile_page", true);
            intent.putExtra("is_profile_page_delete_ac", true);
        }else{
            intent.putExtra("is_profile_page", false);
        }
        intent.putExtra("show_header", true);
        intent.putExtra("key_menu_id", "");
        intent.putExtra("is_dashboard_menu", false);

        WebLoginActivity.isStarted=true;
        startActivityForResult(intent,101);
    }

    /**
     * The type argument is "type_update_profile" from the edit button or "type_update_password"
     * from the reset button.
     */
    private void openEditProfilePage(String pageProfileType) {

        try {
            EditProfileFragment frag=new EditProfileFragment();
            Bundle args = new Bundle();
            args.putString("type",pageProfileType);
            frag.setArguments(args);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, frag);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * More than one account opens the AccountFragment list with target code 901. Zero or one skips
     * the list and opens the edit page for the first entry. A click reaches here only while a
     * container is visible, and a container is made visible only when its list has at least one
     * account.
     */
    private void openAccountPage(String accountType) {
        try {
            Bundle bundle = new Bundle();
            boolean doesShowList = true;
            if (accountType.equalsIgnoreCase("WA")) {
                // Example: a waste list of size 1 sets doesShowList to false, so its only account
                // is edited directly.
                if (wasteAccountList.size() <= 1)
                    doesShowList = false;
                bundle.putSerializable("data", wasteAccountList);
            } else if (accountType.equalsIgnoreCase("UB")) {
                if (ubAccountList.size() <= 1)
                    doesShowList = false;
                bundle.putSerializable("data", ubAccountList);
            }
            if (doesShowList) {
                Fragment fragment = new AccountFragment();
                bundle.putString("account_type", accountType);
                fragment.setArguments(bundle);
                fragment.setTargetFragment(this, 901);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            } else {
                if (accountType.equalsIgnoreCase("UB")) {
                    openUtilityEditAccount(ubAccountList.get(0));
                } else  if (accountType.equalsIgnoreCase("WA")) {
                    openWastAccountEditPage(wasteAccountList.get(0));
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openWastAccountEditPage(Account account) {
        // The RaiLocation_Fr screen is used to edit a waste account, marked by the "from"
        // argument. The two static flags are set before it opens.
        RaiLocation_Fr frag = new RaiLocation_Fr();
        Constants.goto_Addnotes = false;
        Constants.isLocation_required = true;
        Bundle args = new Bundle();
        args.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
        args.putSerializable("account", account);
        args.putSerializable("pos", 0);
        // The callback removes the entry at the returned position from the cached list and redraws
        // the waste section. Any exception from this is dropped.
        frag.setCallback(new Callback<Bundle>() {
            @Override
            public void reply(Bundle bundle) {
                try {
                    wasteAccountList.remove(bundle.getInt("pos"));
                    updateUserWasteAccountUI(wasteAccountList, cityInfo);

                } catch (Exception e) {
                }
            }
        });
        args.putSerializable("doesShowDeleteButton", true);
        // Target code 901 means a RESULT_OK from this screen marks the accounts for refetching.
        frag.setTargetFragment(this, 901);
        frag.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openUtilityEditAccount(Account account) {
        try {
            // Opens the edit page for the single utility account at position 0, with the delete
            // button enabled and target code 901.
            EditUtilityAccountInfoFragment fragment = new EditUtilityAccountInfoFragment();
            fragment.setTargetFragment(this, 901);
            fragment.setCallback(new Callback<Integer>() {
                @Override
                public void reply(Integer i) {
                    try {
                        // The callback always removes the first entry, matching the position 0
                        // sent in the arguments, and then redraws the utility section.
                        ubAccountList.remove(0);
                        updateUserAccountUI(ubAccountList, cityInfo);
                    } catch (Exception e) {
                    }
                }
            });
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            bundle.putInt("pos", 0);
            bundle.putBoolean("doesShowDeleteButton", true);
            fragment.setArguments(bundle);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void addAccountPage() {
        try {
            // Opens the link-account screen with no target fragment or arguments.
            LinkAccountFragment fragment = new LinkAccountFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openManagePaymentMethodPage(String paymentId) {
        try {
            // The chosen method's source id is passed on, and target code 865 marks payment
            // methods for refetching when the screen returns RESULT_OK.
            UBManagePaymentMethodFragment fragment = new UBManagePaymentMethodFragment();
            fragment.setTargetFragment(this, 865);
            Bundle args = new Bundle();
            args.putString("sourceId", paymentId);
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openAddPaymentMethodPage() {
        try {
            // fromCaller names this screen, and target code 864 marks payment methods for
            // refetching when the screen returns RESULT_OK.
            UBAddPaymentMethodFragment fragment = new UBAddPaymentMethodFragment();
            fragment.setTargetFragment(this, 864);
            Bundle args = new Bundle();
            args.putString("fromCaller", "ProfileFragment");
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void tryToDismissProgressDialog() {
        // Example: if the account request finishes while the payment request is still running, the
        // dialog stays open, and the payment callback closes it. Both controllers must exist when
        // this is called.
        if (!getAccountUserAPIController.isWebServiceRunning() && !paymentMethodsAPIController.isWebServiceRunning()) {
            dismissProgressDialog();
        }
    }

    /**
     * The no-account message and the accounts table are always switched in opposite directions.
     */
    private void setNoAccountError(boolean value) {
        if (value) {
            errorNoAccount.setVisibility(View.VISIBLE);
            accountsTableLayout.setVisibility(View.GONE);
        } else {
            errorNoAccount.setVisibility(View.GONE);
            accountsTableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same swap is done for payment methods: the error text replaces the payment list, or the
     * reverse.
     */
    private void setNoPaymentMethodsError(boolean value) {
        if (value) {
            errorNoPaymentMethods.setVisibility(View.VISIBLE);
            paymentMethodsLayout.setVisibility(View.GONE);
        } else {
            errorNoPaymentMethods.setVisibility(View.GONE);
            paymentMethodsLayout.setVisibility(View.VISIBLE);
        }
    }
}
