/*
 * Shows the signed-in user's accounts of one type, "UB" or "WA" as chosen by the "account_type"
 * argument, in a swipeable RecyclerView list. Rows come from the "data" argument, from the server
 * through GetAccountUserAPIController when online, or from AppPreference when offline or when the
 * server call fails. Every load passes through notifiyUserAccountAdapter, which uses INDEX to
 * decide whether to replace or append to mUserAccountList, the list handed to the adapter. Swiping
 * a row left removes it from the adapter at once and asks for confirmation. The remove or delete
 * request then runs, and the row is put back on cancel or on any failure. Tapping a row opens an
 * edit screen in R.id.content_frame and forwards this fragment's target fragment with request code
 * 901.
 */
package com.my.city.app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.adapter.UserAccountAdapter;
import com.my.city.app.account.adapter.UserAccountInfoViewHolder;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.apicontroller.FetchUserAllAccountAPIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.RemoveUserAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.RecyclerItemTouchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String PAGE_TITLE_WASTE = "Waste Accounts";
    private static final String PAGE_TITLE_UTILITY = "Utility Accounts";
    /**
     * Public and static, so one field is shared by every instance of this fragment. It holds the
     * layout of whichever view ran initUI last, and onDestroyView clears it only when it still
     * belongs to the view being destroyed.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private UserAccountAdapter mUserAccountAdapter;
    private RecyclerView mListView;
    private ArrayList<Account> mUserAccountList = new ArrayList<>();
    /**
     * Checked by the load-more listener for whether more pages exist and whether a request is
     * running. When non-null, notifiyUserAccountAdapter resets its call attempt after each load.
     */
    private FetchUserAllAccountAPIController allAccountsAPIController;
    private EndLessScroll endlessScroll;
    /**
     * Offset of the next load. Zero makes the next result replace the list, and any other value
     * makes it append. Refresh sets it to 0, and load-more sets it to the current row count.
     */
    private int INDEX = 0;
    /**
     * Selects which set of accounts is shown. Comparisons with "WA" and "UB" ignore case, and any
     * value other than "WA" loads utility accounts.
     */
    private String accountType = "UB";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData()
    {
        try
        {
            // A missing "account_type" defaults to "UB". If there are no arguments, the exception
            // stops before the next line, leaving "UB" and the empty initial list. A missing
            // "data" key keeps the empty initial list.
            accountType = getArguments().getString("account_type", "UB");
            // The list taken from the arguments replaces the empty default before onViewCreated
            // creates the adapter, so the adapter receives this same list object through setData.
            ArrayList<Account> data = (ArrayList<Account>) getArguments().getSerializable("data");
            if (data != null)
            {
                mUserAccountList = data;
            }
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.lyt_account_page, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initUI must assign mListView before setUserAccountAdapter uses it, and
        // the adapter must be created before it is attached.
        initUI(view);

        updateToolbarUI();
        createAccountAdapterIfRequired();
        setUserAccountAdapter();
    }

    @Override
    public void onDestroyView()
    {
        View v = getView();
        // The static layout is nulled only if it is this view's own layout, so a newer instance
        // that has since assigned its layout keeps it.
        if (v != null && mSwipeRefreshLayout == v.findViewById(R.id.swipeRefreshLayout))
        {
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is created in onResume on the main thread, so the check runs there about
        // 2000 ms later. It refreshes when either flag is set but clears only
        // IS_LAST_FRAG_NOTIFICATION_PREF.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                //Refreshing fragment on updating account information
                if (Constants.IS_LAST_FRAG_NOTIFICATION_PREF || Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG) {
                    Constants.IS_LAST_FRAG_NOTIFICATION_PREF = false;
                    onRefreshFromOutside();
                }
            }
        }, 2000);

    }

    private void fetchAllAccountsIfRequired(boolean showPreLoader)
    {
        try
        {
            // A fetch happens only when there are no rows yet, for example when no "data" argument
            // was passed.
            if (mUserAccountList == null || ((mUserAccountList != null && mUserAccountList.size() == 0)))
            {
                fetchAllAccounts(showPreLoader);
            }
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void setLoadMoreListener()
    {
        //endless scroller for load more.
        try
        {
            endlessScroll = new EndLessScroll((LinearLayoutManager) mListView.getLayoutManager())
            {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
                {
                    try
                    {
                        // Loads the next page only if the controller reports more data and no
                        // request is in flight, so repeated scroll events do not start overlapping
                        // calls.
                        if (allAccountsAPIController != null && (allAccountsAPIController.isHasMore() && !allAccountsAPIController.isWebServiceRunning()))
                        {
                            // Using the current size as the offset makes the result append; with
                            // 20 rows shown, INDEX becomes 20 and the new rows follow them.
                            INDEX = mUserAccountList.size();
                            fetchAllAccounts(true);
                        }
                    }
                    catch (Exception e)
                    {
                        Print.log(e);
                    }
                }
            };

            mListView.addOnScrollListener(endlessScroll);
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }

    }

    /**
     * Fetch all accounts. This is for Utility account and waste accounts.
     */
    private void fetchAllAccounts(boolean showPreLoader)
    {
        try
        {
            // When offline the cache is read instead of the network. The showPreLoader argument
            // does not change which path runs.
            boolean isOnline = Constants.isOnline(getContext());
            if (isOnline)
            {
                fetchUBUserAccounts();
            }
            else
            {
                fetchDataFromCache();
            }
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    /**
     * Fetch the user's accounts from the server and show those of the current account type.
     */
    private void fetchUBUserAccounts()
    {
        GetAccountUserAPIController mAccountService = GetAccountUserAPIController.newInstance(getContext());
        // postData prepares the request before startWebService sends it with the callback below.
        mAccountService.postData();
        mAccountService.startWebService(new WebControllerCallback<HashMap<String, ArrayList<Account>>>()
        {
            @Override
            public void pre()
            {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, ArrayList<Account>> result)
            {
                dismissProgressDialog();
                if (result != null)
                {
                    // The server returns both account sets in one map keyed "WA" and "UB", and
                    // only the set matching accountType is shown.
                    if (accountType.equalsIgnoreCase("WA"))
                    {
                        notifiyUserAccountAdapter(result.get("WA"));
                    }
                    else
                    {
                        notifiyUserAccountAdapter(result.get("UB"));
                    }
                }
            }

            @Override
            public void postFail(APIController controller, String msg)
            {
                dismissProgressDialog();
                // After showing the server's message, the list falls back to the cached accounts
                // of the current type.
                showToast(msg);
                fetchDataFromCache();
            }

            @Override
            public void onNetworkError()
            {
                dismissProgressDialog();
                fetchDataFromCache();
            }

            @Override
            public void onTokenExp()
            {
                // On token expiry only the dialog is dismissed, and the list is left as it was.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetch data from cache if the server can't be reached.
     */
    private void fetchDataFromCache()
    {
        // Reads the stored accounts in doInBackground off the main thread. The dialog and list
        // updates happen in onPreExecute and onPostExecute, which run on the main thread.
        new AsyncTask<Void, Void, ArrayList<Account>>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                showProgressDialog();
            }

            @Override
            protected ArrayList<Account> doInBackground(Void... voids)
            {
                if (accountType.equalsIgnoreCase("WA"))
                {
                    return AppPreference.getInstance(getContext()).getWasteAccounts();
                }
                else
                {
                    return AppPreference.getInstance(getContext()).getUBAccounts();
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Account> results)
            {
                dismissProgressDialog();
                notifiyUserAccountAdapter(results);
                // The no-internet toast appears only when the cache returned no accounts and the
                // device is still offline.
                if (results.size() == 0)
                {

                    if (!Constants.isOnline(getActivity()))
                    {
                        Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                    }
                }
            }
        }.execute();
    }

    private void notifiyUserAccountAdapter(List<Account> data)
    {
        try
        {
            // With INDEX 0 and 3 rows shown, 5 fetched accounts leave 5 rows. With INDEX 3 the
            // same fetch leaves 8.
            if (INDEX == 0)
            {
                mUserAccountList.clear();
            }
            mUserAccountList.addAll(data);
            mUserAccountAdapter.notifyDataSetChanged();

            // Lets the paging controller start its retry count again after a load succeeds.
            if (allAccountsAPIController != null)
            {
                allAccountsAPIController.resetCallAttempt();
            }
        }
        catch (Exception e)
        {
            Print.log(e);
        }
        finally
        {
            // The finally block dismisses the progress dialog even when the update throws, so a
            // failed update cannot leave it showing.
            dismissProgressDialog();
        }
    }

    private void setUserAccountAdapter()
    {
        try
        {
            // The adapter outlives the view, so a recreated RecyclerView, which starts with no
            // adapter, gets the existing one back with its rows.
            if (mListView.getAdapter() == null)
            {
                mListView.setAdapter(mUserAccountAdapter);
            }
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void createAccountAdapterIfRequired()
    {
        try
        {
            // Built once per fragment instance. It is bound to mUserAccountList, which later loads
            // fill in place, and its taps are routed to onListItemClick.
            if (mUserAccountAdapter == null)
            {
                mUserAccountAdapter = new UserAccountAdapter(this);
                mUserAccountAdapter.setInteractionListener(new ViewAdapter.InteractionListener()
                {
                    @Override
                    public void onInteraction(ViewAdapter sender, Bundle data)
                    {
                        onListItemClick(sender, data);
                    }
                });
                mUserAccountAdapter.setData(mUserAccountList);
            }
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void onListItemClick(ViewAdapter adapter, Bundle data)
    {
        try
        {
            Account account = (Account) data.getSerializable("data");
            String action = data.getString("action");
            int pos = data.getInt("pos");

            // Adapter interactions carry the keys "data", "action" and "pos". A "remove" action on
            // a "UB" account unlinks it by account number, and any other type is deleted by type
            // and identifier.
            if (action.equalsIgnoreCase("remove"))
            {
                if (account.getAccountType().equalsIgnoreCase("UB"))
                {
                    removeUserAccount(data);
                }
                else
                {
                    deleteUserAccount(data);
                }
            }
            else
            {
                // Taps on accounts that are neither "UB" nor "WA" do nothing.
                if (account.getAccountType().equalsIgnoreCase("UB"))
                {
                    openUtilityEditAccount(account, pos);
                }
                else if (account.getAccountType().equalsIgnoreCase("WA"))
                {
                    openWasteAccountFragment(account, true, pos);
                }
            }
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void deleteUserAccount(Bundle data)
    {
        try
        {
            Account account = (Account) data.getSerializable("data");
            String account_type = account.getAccountType();
            String account_number = account.getAccountIdentifier();
            int posNumber = data.getInt("pos");
            DeleteUserAccountAPIController mDeleteAccountController = DeleteUserAccountAPIController.getController(getContext());
            // The callback is attached before startWebService so that pre and the result handlers
            // receive this request.
            mDeleteAccountController.postData(account_type, account_number);
            mDeleteAccountController.setWebControllerCallback(new WebControllerCallback<String>()
            {
                @Override
                public void pre()
                {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String successStatus)
                {
                    try
                    {
                        Functions.showToast(getContext(), successStatus);
                        dismissProgressDialog();
                        //get target fragment to refresh listview
                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null)
                        {
                            // Reports RESULT_OK with this fragment's own target request code and
                            // no Intent, so the target can reload after the deletion.
                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        } else
                        {
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String errorStatus)
                {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), errorStatus);
                    // The row was removed from the adapter when it was swiped, so every failure
                    // path puts it back at its original position.
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onNetworkError()
                {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.no_internet));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onTokenExp()
                {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.something_wrong));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }
            });
            mDeleteAccountController.startWebService();
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void removeUserAccount(Bundle data)
    {
        try
        {
            Account account = (Account) data.getSerializable("data");
            int posNumber = data.getInt("pos");

            // Utility accounts are removed by account number alone. On success no target fragment
            // is notified, unlike deleteUserAccount.
            String account_number = account.getAccountNumber();
            RemoveUserAccountAPIController mRemoveAccountController = RemoveUserAccountAPIController.getController(getContext());
            mRemoveAccountController.postData(account_number);
            mRemoveAccountController.setWebControllerCallback(new WebControllerCallback<String>()
            {
                @Override
                public void pre()
                {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String successStatus)
                {
                    try
                    {
                        Functions.showToast(getContext(), successStatus);
                        dismissProgressDialog();
                    }
                    catch (Exception e)
                    {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String errorStatus)
                {
                    dismissProgressDialog();
                    // This failure shows the fixed text "fail" instead of the server's
                    // errorStatus.
                    Functions.showToast(getContext(), "fail");

                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onNetworkError()
                {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.no_internet));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onTokenExp()
                {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.something_wrong));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }
            });
            mRemoveAccountController.startWebService();
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void openWasteAccountFragment(Account account, boolean editNotification, int pos)
    {
        try
        {
            WasteAccountAddressFragment fragment = new WasteAccountAddressFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            bundle.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
            // The position is stored with putSerializable as a boxed Integer under "pos".
            bundle.putSerializable("pos", pos);
            Bundle args = getArguments();
            // An inherited "flowEndFragment" takes precedence, and the edit-notification action is
            // added only when that key is absent.
            if (args != null && args.containsKey("flowEndFragment"))
            {
                bundle.putString("flowEndFragment", args.getString("flowEndFragment"));
            }
            else if (editNotification)
            {
                bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            }

            // Forwarding the target with request code 901 lets the opened screen report back to
            // the fragment that opened this list.
            if (getTargetFragment() != null)
            {
                fragment.setTargetFragment(getTargetFragment(), 901);
            }

            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Because the transaction is added to the back stack, Back returns to this list.
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void openWastAccountEditPage(Account account, int pos)
    {
        RaiLocation_Fr fragment = new RaiLocation_Fr();
        // When the opened screen replies, the row at the position it returns is removed, and
        // exceptions, such as a position out of range, are ignored.
        fragment.setCallback(new Callback<Bundle>()
        {
            @Override
            public void reply(Bundle data)
            {
                try
                {
                    mUserAccountList.remove(data.getInt("pos"));
                    mUserAccountAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
            }
        });

        if (getTargetFragment() != null)
        {
            fragment.setTargetFragment(getTargetFragment(), 901);
        }

        // These global flags are set before the location screen is opened and affect how that
        // screen behaves.
        Constants.goto_Addnotes = false;
        Constants.isLocation_required = true;
        Bundle bundle = new Bundle();
        bundle.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
        bundle.putSerializable("account", account);
        bundle.putSerializable("pos", pos);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void openUtilityEditAccount(Account account, int pos)
    {
        try
        {
            EditUtilityAccountInfoFragment fragment = new EditUtilityAccountInfoFragment();
            if (getTargetFragment() != null)
            {
                fragment.setTargetFragment(getTargetFragment(), 901);
            }
            // The reply value is ignored, and the row at the position captured at open time is
            // removed.
            fragment.setCallback(new Callback<Integer>()
            {
                @Override
                public void reply(Integer result)
                {
                    try
                    {
                        mUserAccountList.remove(pos);
                        mUserAccountAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            bundle.putSerializable("pos", pos);
            fragment.setArguments(bundle);
            // Uses getFragmentManager, whereas the waste screens use the activity's support
            // fragment manager.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void initUI(View v)
    {
        try
        {
            mListView = (RecyclerView) v.findViewById(R.id.listview);

            mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
            // Stores this view's layout in the shared static field and sends pull-to-refresh to
            // onRefresh.
            mSwipeRefreshLayout.setOnRefreshListener(this);

            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // use a linear layout manager since the cards are vertically scrollable
            mListView.setLayoutManager(mLayoutManager);

            // Drag flags of 0 and ItemTouchHelper.LEFT allow only left swipes, with no
            // drag-to-reorder.
            RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT,
                    new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener()
                    {
                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction,
                                             int position)
                        {
                            try
                            {
                                if (viewHolder instanceof UserAccountInfoViewHolder)
                                {
                                    // get the swiped item before removing it
                                    Account deletedItem = mUserAccountList.get(viewHolder.getAdapterPosition());
                                    // The item and its index are read before removeItem, because
                                    // afterwards that index refers to a different row.
                                    int deletedIndex = viewHolder.getAdapterPosition();
                                    // remove the item from recycler view
                                    mUserAccountAdapter.removeItem(deletedIndex);
                                    // The position given by the swipe callback, not deletedIndex,
                                    // is what later restores use to reinsert the row.
                                    onItemDelete(deletedItem, position, mUserAccountAdapter);
                                }
                            }
                            catch (Exception e)
                            {
                                Print.printMessage(e);
                            }

                        }
                    });
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mListView);
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }


    private void onItemDelete(Account deletedItem, int position, UserAccountAdapter mUserAccountAdapter)
    {
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Delete!");
            // Waste accounts are named in the prompt by full address, and all other types by
            // account number.
            if (deletedItem.getAccountType().equalsIgnoreCase("WA"))
            {

                alertDialogBuilder.setMessage(getString(R.string.delete_confirm_msg, deletedItem.getFullAddress()));
            }
            else
            {
                alertDialogBuilder.setMessage(getString(R.string.delete_confirm_msg, deletedItem.getAccountNumber()));
            }
            // Confirm builds a bundle with the same "data" and "pos" keys that onListItemClick
            // reads, then sends "UB" to removeUserAccount and any other type to deleteUserAccount.
            alertDialogBuilder.setPositiveButton("Confirm",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            arg0.dismiss();
                            Bundle data = new Bundle();
                            data.putSerializable("data", deletedItem);
                            data.putInt("pos", position);

                            if (deletedItem.getAccountType().equalsIgnoreCase("UB"))
                            {
                                removeUserAccount(data);
                            }
                            else
                            {
                                deleteUserAccount(data);
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Cancelling reinserts the swiped row, since the adapter already dropped it.
                    restoreDeletedRowItem(mUserAccountAdapter, deletedItem, position);
                }
            });

            // Touching outside the dialog or pressing Back cannot dismiss it, so the row is always
            // either confirmed for removal or restored.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
        catch (Exception e)
        {

        }


    }

    private void restoreDeletedRowItem(UserAccountAdapter adapter, Account deletedItem, int pos)
    {
        try
        {
            // Restoring happens inside a try block, so a failed restore is only printed and never
            // reaches the network callbacks.
            adapter.restoreItem(deletedItem, pos);
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    private void updateToolbarUI()
    {
        try
        {
            // The title is set only for "UB" or "WA", and for any other type the previous title
            // stays.
            if (accountType.equalsIgnoreCase("UB"))
            {
                MainActivity.actionbar_tv_title.setText(PAGE_TITLE_UTILITY);
            }
            else if (accountType.equalsIgnoreCase("WA"))
            {
                MainActivity.actionbar_tv_title.setText(PAGE_TITLE_WASTE);
            }
            MainActivity.actionbar_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.showHideDrawer(false);
            // The toolbar back arrow goes through the activity's back handling, which pops the
            // back stack entries added by the open methods.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getActivity().onBackPressed();
                }
            });
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }

    @Override
    public void onRefresh()
    {
        try
        {
            if (mSwipeRefreshLayout != null)
            {
                // The swipe spinner is stopped at once, and the progress dialog shows the load
                // instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Resetting the offset makes the refreshed result replace the list instead of
            // appending duplicates.
            INDEX = 0;
            fetchAllAccounts(true);
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }


    /**
     * Public so it can be called from outside this fragment. Here it is called from the delayed
     * check in onResume. It behaves like onRefresh: it stops the spinner, resets INDEX and
     * reloads.
     */
    public void onRefreshFromOutside() {
        try
        {
            if (mSwipeRefreshLayout != null)
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            INDEX = 0;
            if (accountType.equalsIgnoreCase("WA"))
            {

            }
            fetchAllAccounts(true);
        }
        catch (Exception e)
        {
            Print.printMessage(e);
        }
    }
}
