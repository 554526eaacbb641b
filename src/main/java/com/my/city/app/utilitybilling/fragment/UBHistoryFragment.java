/*
 * Shows a utility-billing account's transaction history between two chosen dates, with its current
 * balance and per-transaction PDF links. The account list and the selected index come from the
 * parent UtilityBillingMainFragment and are refreshed through local broadcasts; loadData rebuilds
 * the adapter, filters the selected account's transactions by the date range and updates the
 * header. The date fields and the account name open a date picker or an account dialog, and each
 * change re-runs filtering or loadData. For each transaction kept by the filter,
 * getPdfForTransaction fills in its PDF string, fetching it from the server if needed, and
 * refreshes that row.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetBillPdfAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.adapter.UBTransactionAdapter;
import com.my.city.app.utilitybilling.dialog.UBAccountDialogFragment;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UBHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    /**
     * List handed to the adapter as its data; filterAccountTransactions clears and refills it in
     * place and then notifies the adapter, so this reference is kept rather than replaced.
     */
    private ArrayList<UBAccountTransaction> filteredAccountTransactions = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Only assigned in the broadcast receiver, so until the first ACTION_LOAD_STATUS_CHANGE
     * arrives it stays null and loadData, initUI's name block and filtering do nothing.
     */
    private ArrayList<Account> accountArrayList;
    /**
     * Month comes before day: the second of March is shown as "03/02/" followed by the four-digit
     * year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private BroadcastReceiver receiver;
    private BaseFragment parentFragment;
    /**
     * Inclusive bounds of the shown range, both kept at midnight; the from date must never fall
     * after the to date (see validateSelectedDate).
     */
    private Calendar fromDate;
    private Calendar toDate;
    private TextView tv_noTransaction;
    private RecyclerView transactionListView;
    private UBTransactionAdapter transactionListAdapter;
    private ArrayList<UBAccountTransaction> accountTransactions;
    private EditText selectedAccountName;
    /**
     * Index into accountArrayList of the account on screen; reset to 0 on ACTION_REFRESH and set
     * from the account dialog.
     */
    private int selectedAccountPos = 0;
    private EditText tv_historyFromDate;
    private EditText tv_historyToDate;
    private LinearLayout ll_historyMainLayout;
    private ProgressBar layoutProgressBar;
    private TextView tv_currentBalance;
    private TextView tv_currentBalanceValue;


    /**
     * The system re-creates a page through this; onCreate then takes the parent it sits in.
     */
    public UBHistoryFragment() {
        this(null);
    }

    /**
     * The parent is later cast to UtilityBillingMainFragment to read the account list and request
     * reloads.
     */
    public UBHistoryFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Registered in onCreate and removed in onDestroy, so updates arrive for the whole fragment
     * lifetime, including while its view is not created.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOAD_STATUS_CHANGE");
        intentFilter.addAction("ACTION_REFRESH");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    // Reads the parent's current account list and reloads only when the changed
                    // account's number matches the shown one, ignoring case; an empty list returns
                    // early, and any exception is logged.
                    if (action.equalsIgnoreCase("ACTION_LOAD_STATUS_CHANGE")) {
                        /*Check if the change of status is of the same account shown in our view*/
                        accountArrayList = ((UtilityBillingMainFragment)parentFragment).getAccounts();
                        if (accountArrayList != null && accountArrayList.size() == 0) {
                            return;
                        }
                        Account changedAccount = (Account) intent.getSerializableExtra("account");
                        Account shownAccount = accountArrayList.get(selectedAccountPos);
                        if (changedAccount.getAccountNumber().equalsIgnoreCase(shownAccount.getAccountNumber())) {
                            loadData();
                        }
                    } else if (action.equalsIgnoreCase("ACTION_REFRESH")) {
                        // Only resets the selection to the first account; nothing is reloaded
                        // until a later status change for that account arrives.
                        selectedAccountPos = 0;
                    }
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the no-argument constructor was used, the parent falls back to the enclosing
        // fragment.
        if (parentFragment == null) {
            parentFragment = (BaseFragment) getParentFragment();
        }
        try {
            registerBroadcastReceiver();

            // The default range starts on the first day of the month two months back: on the 15th
            // of March, subtracting two months gives the 15th of January, then adding 1 - 15 = -14
            // days gives the 1st of January.
            fromDate = Calendar.getInstance();
            fromDate.add(Calendar.MONTH, -2);
            fromDate.add(Calendar.DAY_OF_MONTH, 1 - fromDate.get(Calendar.DAY_OF_MONTH));
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);

            // The default end is today at midnight, so today's transactions fall inside the range.
            toDate = Calendar.getInstance();
            toDate.set(Calendar.HOUR_OF_DAY, 0);
            toDate.set(Calendar.MINUTE, 0);
            toDate.set(Calendar.SECOND, 0);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ub_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        // initUI must run first, because loadData uses the list view, the labels and the date
        // fields it looks up.
        loadData();
    }

    /**
     * Rebuilds the list before the header, and is used on view creation, on a matching status
     * change and on a new account choice.
     */
    private void loadData() {
        loadAccountTransactions();
        updateUI();
    }

    private void updateUI() {
        try{
            if(accountArrayList != null && accountArrayList.size()>0) {
                Account currentAccount = accountArrayList.get(selectedAccountPos);
                selectedAccountName.setText(currentAccount.getDisplayName());

                // Replacing the empty string puts a space between every character and at both
                // ends, and trim removes the outer two, so "A1.2" becomes "A 1 . 2". The
                // accessibility delegate then turns each "." into ". ", so the node text reads "A
                // 1 .  2" while the field keeps its normal text.
                final String temp = selectedAccountName.getText().toString().replace(""," ").trim();
                View.AccessibilityDelegate delegate = new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setText(temp.replace(".",". "));
                    }
                };
                selectedAccountName.setAccessibilityDelegate(delegate);

                // Falls back to a formatted zero when the account has no financial data yet.
                String zeroBalance = Functions.formatAsCurrency(0.0);
                String balanceStr = (currentAccount.getAccountFinancial() != null ?
                        Functions.formatAsCurrency(currentAccount.getAccountFinancial().getBalance()) : zeroBalance);
                tv_currentBalanceValue.setText(balanceStr);

                // While the account is still loading, the inputs are disabled and the progress bar
                // replaces the empty-list label.
                shouldEnableViews(currentAccount.getLoadStatus() != Account.LoadStatus.LOADING);
            }
        }catch(Exception e){
            Print.log(e);
        }
    }

    private void initUI(View view) {
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);

        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.ll_accountLayoutHeader);
        headerLayout.setBackgroundColor(Constants.topBar_Color);

        tv_currentBalance = (TextView)  view.findViewById(R.id.tv_currentBalance);
        tv_currentBalanceValue = (TextView)  view.findViewById(R.id.tv_currentBalanceValue);
        tv_currentBalance.setTextColor(Color.WHITE);
        tv_currentBalanceValue.setTextColor(Color.WHITE);

        selectedAccountName = (EditText) view.findViewById(R.id.accountName);
        selectedAccountName.setOnClickListener(this);
        // Editing is switched off so the fields only show text and respond through onClick.
        disableEditTextEditing(selectedAccountName);

        ll_historyMainLayout = (LinearLayout) view.findViewById(R.id.ll_historyMainLayout);
        layoutProgressBar = (ProgressBar) view.findViewById(R.id.layoutProgressBar);

        tv_historyFromDate = (EditText)  view.findViewById(R.id.tv_historyFromDate);
        disableEditTextEditing(tv_historyFromDate);
        tv_historyToDate = (EditText)  view.findViewById(R.id.tv_historyToDate);
        disableEditTextEditing(tv_historyToDate);

        transactionListView = view.findViewById(R.id.transactionListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transactionListView.setLayoutManager(layoutManager);

        tv_historyFromDate.setOnClickListener(this);
        tv_historyToDate.setOnClickListener(this);

        tv_historyFromDate.setText(dateFormat.format(fromDate.getTime()));
        tv_historyToDate.setText(dateFormat.format(toDate.getTime()));

        tv_noTransaction = view.findViewById(R.id.noTransactionLabel);
        tv_noTransaction.setVisibility(View.GONE);

        accountTransactions = new ArrayList<>();

        // Runs only when the account list was already set before the view was created, for example
        // after the view is re-created.
        if (accountArrayList != null && accountArrayList.size() > 0) {
            selectedAccountName.setText(accountArrayList.get(selectedAccountPos).getDisplayName());
            final String temp = selectedAccountName.getText().toString().replace(""," ").trim();
            View.AccessibilityDelegate delegate = new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setText(temp.replace(".",". "));
                }
            };
            selectedAccountName.setAccessibilityDelegate(delegate);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The spinner is stopped at once; the list only changes when the parent's reload
            // produces a status change for the shown account.
            refreshLayout.setRefreshing(false);
            UtilityBillingMainFragment parentFrag = ((UtilityBillingMainFragment)parentFragment);
            parentFrag.loadAccount();
        } catch (Exception ex)
        {
            Print.printMessage(ex);

        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Both date fields share one picker, which receives the clicked view id to know which
        // bound it edits.
        if (vId == R.id.tv_historyFromDate || vId == R.id.tv_historyToDate) {
            openTransactionDatePicker(vId);
        } else if (vId == R.id.accountName) {
            openAccountSelectionDialog();
        }
    }

    private void openTransactionDatePicker(final int viewId) {
        int dayOfMonth = 0;
        int month = 0;
        int year = 0;
        // Pre-fills the picker from the bound being edited; Calendar and DatePickerDialog both
        // count months from 0, so the month passes through unchanged.
        if (viewId == R.id.tv_historyFromDate) {
            dayOfMonth = fromDate.get(Calendar.DAY_OF_MONTH);
            month = fromDate.get(Calendar.MONTH);
            year = fromDate.get(Calendar.YEAR);

        } else {
            dayOfMonth = toDate.get(Calendar.DAY_OF_MONTH);
            month = toDate.get(Calendar.MONTH);
            year = toDate.get(Calendar.YEAR);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int iYear, int iMonth,
                                          int iDayOfMonth) {
                        // An invalid choice shows a toast and leaves the bound, its text and the
                        // list unchanged.
                        final boolean isValidDate = validateSelectedDate(viewId, iYear, iMonth, iDayOfMonth);
                        if (isValidDate) {
                            if (viewId == R.id.tv_historyFromDate) {
                                fromDate.set(iYear, iMonth, iDayOfMonth, 0, 0, 0);
                                tv_historyFromDate.setText(dateFormat.format(fromDate.getTime()));

                            } else {
                                toDate.set(iYear, iMonth, iDayOfMonth, 0, 0, 0);
                                tv_historyToDate.setText(dateFormat.format(toDate.getTime()));

                            }
                            filteredAccountTransactions.clear();
                            filterAccountTransactions();
                        }
                    }
                }, year, month, dayOfMonth);
        datePickerDialog.show();
    }

    /**
     * Keeps transactions whose date lies in the inclusive range and whose account number matches
     * the selected account, ignoring case; with no transactions the empty label is shown instead
     * of the list.
     */
    private void filterAccountTransactions() {
        if (accountArrayList == null || accountArrayList.size() == 0) {
            return;
        }
        accountTransactions = accountArrayList.get(selectedAccountPos).getUbAccountTransactions();
        if (accountTransactions == null || accountTransactions.size() == 0) {
            transactionListView.setVisibility(View.GONE);
            tv_noTransaction.setVisibility(View.VISIBLE);
            return;
        }

        // Dividing milliseconds by 1000, 3600 and 24 gives whole days since the epoch, so times
        // within a day are ignored: 86,400,000 ms becomes day 1, and 129,600,000 ms (one and a
        // half days) also becomes day 1.
        long fromDateTime = fromDate.getTime().getTime()/1000/3600/24;
        long toDateTime = toDate.getTime().getTime()/1000/3600/24;

        filteredAccountTransactions.clear();
        for (UBAccountTransaction transaction : accountTransactions) {
            long transactionDateTime = transaction.getTransactionDate().getTime()/1000/3600/24;
            if (transactionDateTime >= fromDateTime && transactionDateTime <= toDateTime &&
                    transaction.getAccountNumber().equalsIgnoreCase(accountArrayList.get(selectedAccountPos).getAccountNumber())) {
                filteredAccountTransactions.add(transaction);
                // Starts a PDF lookup for each kept transaction, so each date change can trigger
                // server requests for transactions still lacking PDF data.
                getPdfForTransaction(transaction);
            }
        }
        transactionListAdapter.notifyDataSetChanged();
        if (filteredAccountTransactions == null || filteredAccountTransactions.size() == 0) {
            transactionListView.setVisibility(View.GONE);
            tv_noTransaction.setVisibility(View.VISIBLE);
        } else {
            transactionListView.setVisibility(View.VISIBLE);
            tv_noTransaction.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new adapter on every call, wires its PDF action and binds it to the shared
     * filtered list before filtering fills that list.
     */
    private void loadAccountTransactions() {
        if (accountArrayList == null || accountArrayList.size() == 0) {
            return;
        }
        try {
            accountTransactions = accountArrayList.get(selectedAccountPos).getUbAccountTransactions();

            transactionListAdapter = new UBTransactionAdapter(getActivity(), this);

            transactionListAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter a, Bundle data) {
                    try {
                        if (data.containsKey("action") && data.getString("action").equalsIgnoreCase("open_pdf")
                                && data.containsKey("data")) {
                            // The matching entry in accountTransactions is opened, rather than the
                            // object taken from the bundle, because that entry is the one whose
                            // PDF string getPdfForTransaction sets.
                            UBAccountTransaction t = (UBAccountTransaction) data.getSerializable("data");
                            //Find transaction in the ArrayList
                            for (UBAccountTransaction at : accountTransactions) {
                                if (at.getTransactionId().equalsIgnoreCase(t.getTransactionId())) {
                                    openPdf(at);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

            transactionListAdapter.setData(filteredAccountTransactions);
            transactionListView.setAdapter(transactionListAdapter);

            if (accountTransactions != null && accountTransactions.size() > 0) {
                filterAccountTransactions();
            } else {
                transactionListView.setVisibility(View.GONE);
                tv_noTransaction.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * With a stored PDF string the row is only refreshed; otherwise the PDF is requested by
     * transaction id. On success the returned string is stored, and on failure an empty string is
     * stored, so openPdf shows "Invalid PDF file" and the next filtering pass requests it again.
     * Both outcomes refresh the row if it is still in the filtered list.
     */
    private void getPdfForTransaction(UBAccountTransaction transaction) {
        if (!TextUtils.isEmpty(transaction.getPdfInfo())) {
            int transactionPosition = getTransactionIndex(transaction);
            if (transactionPosition != -1 && transactionListAdapter != null) {
                transactionListAdapter.notifyItemChanged(transactionPosition);
            }
            return;
        } else
        {
            final String transactionId = transaction.getTransactionId();
            GetBillPdfAPIController apiController = GetBillPdfAPIController.newInstance(getContext());
            apiController.postData(transactionId);
            apiController.startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {

                }



                @Override
                public void postSuccess(String data) {
                    transaction.setPdfInfo(data);
                    int transactionPosition = getTransactionIndex(transaction);
                    if (transactionPosition != -1 && transactionListAdapter != null) {
                        transactionListAdapter.notifyItemChanged(transactionPosition);
                    }
                }

                @Override
                public void onNetworkError() {

                }

                @Override
                public void onTokenExp() {

                }

                @Override
                public void postFail(APIController ctrl, String errMsg) {
                    transaction.setPdfInfo("");
                    int transactionPosition = getTransactionIndex(transaction);
                    if (transactionPosition != -1 && transactionListAdapter != null) {
                        transactionListAdapter.notifyItemChanged(transactionPosition);
                    }
                }
            });
        }
    }

    /**
     * The stored string is passed to the system's PDF opener as a URL; an empty or null value only
     * shows a toast.
     */
    private void openPdf(UBAccountTransaction transaction) {
        if (!TextUtils.isEmpty(transaction.getPdfInfo())) {
            Functions.openDefaultPDFApplicationFromUrl(getContext(), transaction.getPdfInfo());
        } else {
            Functions.showToast(getContext(), "Invalid PDF file");
        }
    }

    private boolean validateSelectedDate(int viewId, int year, int month, int day) {
        // Cloned from the other bound so the selected day carries the same midnight time, and each
        // check compares against that bound itself.
        Calendar selectedDate = (Calendar) (viewId == R.id.tv_historyFromDate ? toDate : fromDate).clone();
        // The selected date takes the time of day of the date it is compared with, so both sit at
        // midnight.
        selectedDate.set(year, month, day);
        // A from date equal to the to date is accepted; only a later day is rejected. With the to
        // date on the 10th, picking the 10th passes and picking the 11th fails.
        if(viewId == R.id.tv_historyFromDate){
            if(selectedDate.after(toDate)){
                showToast("From date must be before to date");
                return false;
            }
        }
        else if(viewId == R.id.tv_historyToDate){
            if(selectedDate.before(fromDate)){
                showToast("To date must be after from date");
                return false;
            }
        }
        return true;
    }

    private void disableEditTextEditing(EditText editText)
    {
        // With focus disabled the keyboard does not open, but clicks still reach the click
        // listener set in initUI.
        editText.setOnKeyListener(null);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
    }

    private void openAccountSelectionDialog(){
        UBAccountDialogFragment dialog = new UBAccountDialogFragment();
        dialog.setCancelable(true);
        // The dialog receives the parent's current account list, which may be newer than
        // accountArrayList, together with the name field and the current index for it to mark.
        dialog.setData(((UtilityBillingMainFragment)parentFragment).getAccounts(),
                getResources().getString(R.string.ub_accounts_title));
        dialog.setTextViewRefAndLastPosition(selectedAccountName, selectedAccountPos);
        dialog.setOnItemSelectedListener(new UBAccountDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object data) {
                // Picking the already shown account does nothing. Otherwise the view is reloaded,
                // and an account whose earlier load failed is reloaded by the parent; its result
                // returns as a status-change broadcast.
                if(selectedAccountPos != position){
                    selectedAccountPos = position;
                    loadData();

                    if(accountArrayList.get(selectedAccountPos).getLoadStatus() == Account.LoadStatus.LOADED_FAIL){
                        UtilityBillingMainFragment parentFrag = ((UtilityBillingMainFragment)parentFragment);
                        parentFrag.loadSingleAccountDetail(accountArrayList.get(selectedAccountPos));
                    }
                }
            }
            @Override
            public void onNothingSelected() {
            }
        });
        dialog.show(getFragmentManager(), "accountSelectionDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver stops receiving broadcasts once
        // the fragment is destroyed.
        unregisterBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        try{
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    /**
     * The three inputs are enabled or disabled together. When disabling, the empty-list label is
     * hidden so only the progress bar shows.
     */
    private void shouldEnableViews(boolean b) {
        selectedAccountName.setEnabled(b);
        tv_historyFromDate.setEnabled(b);
        tv_historyToDate.setEnabled(b);

        if(b){
            layoutProgressBar.setVisibility(View.GONE);
        }else{
            tv_noTransaction.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the transaction's position in the filtered list, the adapter's data, so one row can be
     * refreshed; returns -1 when the list or transaction is null or no entry matches.
     */
    private int getTransactionIndex(UBAccountTransaction transaction) {
        if (filteredAccountTransactions == null || transaction == null) {
            return -1;
        }

        for (int i = 0; i < filteredAccountTransactions.size(); i++) {
            if (filteredAccountTransactions.get(i).getTransactionId() == transaction.getTransactionId()) {
                return i;
            }
        }

        return -1;
    }
}
