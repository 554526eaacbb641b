/*
 * Shows the waste-calendar zones of one of the user's waste accounts (addresses) in a vertical
 * list and routes the user onward: a bottom sheet switches accounts or starts adding an address,
 * and tapping a zone opens notification preferences for it. When the view is created, the action
 * bar is restyled, the account selector is wired, data is loaded according to the fragment
 * arguments, and a local broadcast receiver is registered. Accounts come from a "new_account"
 * argument or from the account web service, and loadAccount is the single place that turns an
 * index into the displayed account. The selected account index, address and zone are shared across
 * these callbacks and carry a tapped zone across the login round trip.
 */
package com.my.city.app.wastercalendar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.adaptor.WasteZoneAdaptor;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.util.ArrayList;
import java.util.HashMap;

public class WasteCalendarFragment extends BaseFragment {

    private static final String TAG = "WasteCalendarFragment";

    private View view;
    private ArrayList<WasteAddressZone> mZones = new ArrayList<>();
    private RecyclerView wasteZoneSelection;
    private WasteZoneAdaptor mZoneAdapter;
    private ArrayList<Account> wasteAccountList = new ArrayList<>();
    private Account selected_address = null;
    private WasteAddressZone selected_address_zone = null;
    private GetAccountUserAPIController getAccountUserAPIController;
    /**
     * Index into wasteAccountList of the displayed account; -1 means none chosen yet, and loadData
     * turns it into 0 before the first load.
     */
    private int selectAccountIndex = -1;
    private TextView wasteAccountSelector;
    private BroadcastReceiver mLoginReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_waste_calendar, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        wasteZoneSelection = view.findViewById(R.id.wasteZoneSelection);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        wasteZoneSelection.setLayoutManager(linearLayoutManager);
        // init must run before loadData, because loadAccount writes into wasteAccountSelector,
        // which init looks up; the layout manager is set first so the adapter set during loading
        // can lay out.
        updateHeader();
        init();
        loadData();
        setupBroadcast();
    }

    // Reopens the pending zone once the user has logged in from the login screen
    private void setupBroadcast() {
        try {
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        Print.printMessage("Call Broadcast RaiAddNote");
                        userLoggedIn();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };

            IntentFilter filters = new IntentFilter();
            filters.addAction("WASTE_CALENDAR_FRAGMENT");
            // The receiver is registered with each view and unregistered in onDestroyView, so it
            // also listens again after the view comes back. onDestroy unregisters it once more.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, filters);
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Chooses one start path from the arguments: leave, open the add-address screen, show a
     * just-added account, or fetch accounts from the server.
     */
    private void loadData() {
        if (selectAccountIndex < 0) {
            selectAccountIndex = 0;
        }
        Bundle args = getArguments();
        boolean isLoginUser = AppPreference.getInstance(getContext()).isUserLogin();
        if (args != null) {
            boolean exit = args.getBoolean("exit", false);
            // openAddWasteAddressScreen(true) stores "exit" in this fragment's own arguments, so
            // when this view is rebuilt on return from that screen the fragment pops itself
            // instead of showing an empty list.
            if (exit) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (!isLoginUser && args.getBoolean("FROM_MENU", false)) {
                // Clearing the flag keeps a later rebuild of the view from opening the add-address
                // screen again for a logged-out user arriving from the menu.
                args.putBoolean("FROM_MENU", false);
                setArguments(args);
                openAddWasteAddressScreen(true);
            } else if (args.getSerializable("new_account") != null) {
                Account account = (Account) args.getSerializable("new_account");
                Boolean isExists = false;
                // Duplicates are detected with Account.equals; an unseen account is put first so
                // that loadAccount(0) shows it, and a known one is not added twice.
                for (Account a : wasteAccountList) {
                    if (a.equals(account)) {
                        isExists = true;
                    }
                }
                if (!isExists) {
                    wasteAccountList.add(0, account);
                }
                loadAccount(0);
            } else {
                fetchAccounts(true);
            }
        } else {
            fetchAccounts(true);
        }
    }

    /**
     * Builds a fresh adapter for the account's zones each time an account is loaded and routes
     * item clicks to onListItemClick.
     */
    private void setZonesAdaptor(Account account) {
        try {
            mZones = account.getZones();
            mZoneAdapter = new WasteZoneAdaptor(this);
            mZoneAdapter.setData(mZones);
            mZoneAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter vw, Bundle b) {
                    onListItemClick(vw, b);
                }
            });
            wasteZoneSelection.setAdapter(mZoneAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The item bundle carries the tapped zone under "data"; it is kept in selected_address_zone so
     * it survives the login screen when the user is logged out.
     */
    private void onListItemClick(ViewAdapter vw, Bundle b) {
        try {
            WasteAddressZone wasteAddressZone = (WasteAddressZone) b.getSerializable("data");
            selected_address_zone = wasteAddressZone;
            if (!AppPreference.getInstance(getContext()).isUserLogin()) {
                Constants.OPEN_WASTE_CALENDER_PAGE = true;
                MainActivity activity = (MainActivity) getActivity();
                // The tag passed here is the same string as the action the receiver in
                // setupBroadcast filters on.
                activity.startLoginActivityForMenuItem("WASTE_CALENDAR_FRAGMENT", false);
            } else {
                userLoggedIn();
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Opens preferences only when both an account and a zone are chosen; loadAccount clears the
     * zone, so switching accounts cancels a pending zone.
     */
    private void userLoggedIn() {
        if (selected_address_zone != null && selected_address != null) {
            openNotificationPreferencesPage(selected_address, selected_address_zone, true);
        }
    }

    /**
     * Restyles the shared action bar of MainActivity through its static views; the title is
     * Constants.parent_name when non-empty, otherwise the waste schedule string, and the back
     * arrow delegates to the activity's back handling.
     */
    private void updateHeader() {
        try {
            if (Constants.parent_name.length() == 0) {
                MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.waste_schedule));
            } else {
                MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            }
            MainActivity.instance.showHideDrawer(false);
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception ex) {
            Print.log(ex);
        }
    }


    /**
     * Replaces the content frame with the location screen and adds it to the back stack, so back
     * returns to this fragment. With add true, this fragment's arguments are replaced by a bundle
     * holding only "exit", which makes loadData pop it on return.
     */
    private void openAddWasteAddressScreen(Boolean add) {
        try {
            if (add) {
                Bundle args = new Bundle();
                args.putBoolean("exit", true);
                setArguments(args);
            }
            RaiLocation_Fr locationFr = new RaiLocation_Fr();
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;
            Bundle b = new Bundle();
            b.putString("from", "WASTE_CALENDAR_FRAGMENT");
            b.putString("flowEndFragment", getClass().getSimpleName());
            locationFr.setArguments(b);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, locationFr);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Marks only the zone whose waste calendar id matches the chosen zone (case-insensitive) as
     * selected and passes its position. For ids A, B, C and a tapped B, only B is selected and
     * zone_index is 1; with no match zone_index stays 0.
     */
    private void openNotificationPreferencesPage(Account account, WasteAddressZone waste_address_zone, boolean fromAdd) {
        try {
            NotificationPreferencesFragment fr = new NotificationPreferencesFragment();
            Bundle b = new Bundle();
            if (account != null) {
                b.putSerializable("account", account);
            }
            if (waste_address_zone != null) {
                b.putSerializable("zone", waste_address_zone);
            }
            int ind = 0;
            for (int i = 0; i < account.getZones().size(); i++) {
                account.getZones().get(i).setSelected(false);
                if (account.getZones().get(i).getWaste_calendar_id().equalsIgnoreCase(waste_address_zone.getWaste_calendar_id())) {
                    account.getZones().get(i).setSelected(true);
                    ind = i;
                }
            }
            b.putInt("zone_index", ind);
            // A "flowEndFragment" in this fragment's arguments is passed on; only without it does
            // fromAdd add the EDIT_NOTIFICATION_PREFERENCES action.
            Bundle args = getArguments();
            if (args != null && args.containsKey("flowEndFragment")) {
                b.putString("flowEndFragment", args.getString("flowEndFragment"));
            } else if (fromAdd) {
                b.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            }
            fr.setArguments(b);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fr);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Shows and tints both dividers with the app font colour and wires the account selector; the
     * selector is disabled when Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS is set, so the account
     * cannot be switched in that flow.
     */
    private void init() {
        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);
        wasteAccountSelector = view.findViewById(R.id.wasteAccountSelector);
        if (Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS) {
            wasteAccountSelector.setEnabled(false);
        } else {
            wasteAccountSelector.setEnabled(true);
        }
        wasteAccountSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount();
            }
        });
    }

    /**
     * Central display step: an empty list sends the user to add an address, a negative index is
     * clamped to 0, and an index past the end leaves the current display unchanged. Otherwise it
     * shows the address, records the index and account, and rebuilds the zone list.
     */
    private void loadAccount(int index) {
        if (wasteAccountList.size() == 0) {
            openAddWasteAddressScreen(true);
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= wasteAccountList.size()) {
            return;
        }

        wasteAccountSelector.setText(wasteAccountList.get(index).getFullAddress());
        selectAccountIndex = index;
        setZonesAdaptor(wasteAccountList.get(index));
        selected_address = wasteAccountList.get(index);
        selected_address_zone = null;
    }

    /**
     * Reads the cached waste accounts first; the web service is called when isAPI is true or the
     * cache is null or empty, otherwise the cached list is shown at the current index.
     */
    private void fetchAccounts(Boolean isAPI) {
        getAccountUserAPIController = GetAccountUserAPIController.newInstance(getContext());
        wasteAccountList = AppPreference.getInstance(getContext()).getWasteAccounts();
        if (isAPI || wasteAccountList == null || wasteAccountList.size() == 0) {
            getUserAccounts();
        } else {
            loadAccount(selectAccountIndex);
        }
    }


    private void getUserAccounts() {

        // A logged-out user gets no request, so the list read by fetchAccounts stays as it was.
        if (!AppPreference.getInstance(getContext()).isUserLogin()) {
            return;
        }
        // Sets a static flag on the controller class before posting, so it applies to this request
        // and to any other user of that class until changed.
        GetAccountUserAPIController.waste_account_only = true;
        getAccountUserAPIController.postData();
        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, ArrayList<Account>>>() {

            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, ArrayList<Account>> accountsHashMap) {
                dismissProgressDialog();
                if (accountsHashMap != null) {
                    // The waste accounts arrive under the "WA" key and replace the list.
                    wasteAccountList = (ArrayList<Account>) accountsHashMap.get("WA");
                    if (selected_address != null) {
                        // Finds the previously shown address again by trimmed, case-insensitive
                        // full address, so the same address stays selected if the server returns
                        // it at another position; without a match the old index is kept and
                        // loadAccount clamps or ignores it.
                        for (int i = 0; i < wasteAccountList.size(); i++) {
                            if (wasteAccountList.get(i).getFullAddress().trim().equalsIgnoreCase(selected_address.getFullAddress().trim())) {
                                selectAccountIndex = i;
                                break;
                            }
                        }
                    }
                    loadAccount(selectAccountIndex);
                }
            }

            @Override
            public void postFail(APIController apiController, String error) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Position 0 of the bottom sheet is the add-address entry, so account i sits at position i+1.
     * With selectAccountIndex 2, position 3 is preselected, and picking position 3 maps back to
     * index 2; picking position 0 opens the add-address screen without the exit flag.
     */
    private void selectAccount() {
        ArrayList<String> listfilter = new ArrayList<>();
        listfilter.add("+ " + getString(R.string.add_address_underlined));
        for (int i = 0; i < wasteAccountList.size(); i++) {
            listfilter.add(wasteAccountList.get(i).getFullAddress());
        }
        WasteAccountSelectFragment bottomSheetDialogFragment = WasteAccountSelectFragment.newInstance(selectAccountIndex + 1, listfilter, new WasteAccountSelectFragment.OptionSelectListener() {
            @Override
            public void filterOptionSelected(String value, int position) {
                if (position == 0) {
                    openAddWasteAddressScreen(false);
                    return;
                }
                wasteAccountSelector.setText(value);
                selectAccountIndex = position - 1;
                loadAccount(selectAccountIndex);
            }
        });
        bottomSheetDialogFragment.show(getChildFragmentManager(), "Bottom Sheet Dialog Fragment");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroad();
    }

    /**
     * getActivity() can be null once the fragment is detached, and unregistering a receiver that
     * is not registered can throw; any exception is swallowed so both lifecycle callbacks can call
     * this.
     */
    private void unregisterBroad() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
        }
    }

}
