/*
 * Shows a usage chart for the utility account picked in the parent billing screen. Loading starts
 * from the parent's account list and fetches that account's services. For the chosen service it
 * then computes a date window and fetches chart information for it. Smart-meter services render in
 * a WebView from a server-supplied HTML template filled with a locally signed token. Other
 * services, and any service after the page reports an error, render as a native two-year bar
 * chart. Account, service, interval and mode choices and the previous and next arrows all feed
 * back into this shared state, and a local broadcast or pull-to-refresh restarts the whole flow.
 */
package com.my.city.app.utilitybilling.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.textfield.TextInputLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetUBServicesAPIController;
import com.my.city.app.apicontroller.IncodeTSMInfoAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.dialog.UBAccountDialogFragment;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.model.UBAccountService;
import com.my.city.app.utilitybilling.model.UBCode;
import com.my.city.app.utilitybilling.model.UBNonTSMConsumptionData;
import com.my.city.app.utilitybilling.model.UBTSMInfo;
import com.my.city.app.utils.AppPreference;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.SecretKey;

/**
 * Listens for pull-to-refresh and for clicks on the account field, the three selectors and the two
 * date arrows, with every click routed through onClick by view id.
 */
public class UBUsageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private EditText selectedAccountName, tv_chartIntervalSpinner, tv_chartServiceSpinner, tv_chartModeSpinner;
    /**
     * The chart window, recomputed by updateChartDateRange, and the moment after which the cached
     * chart token stops being reused.
     */
    private Calendar chartEndDate, chartStartDate, chartTokenExpirationDate;
    private LinearLayout ll_usageMainLayout;
    private ProgressBar layoutProgressBar;
    private TextView tv_previousDate, tv_nextDate, tv_chartDateRange;
    /**
     * Signed token reused across renders until a caller forces a new one or it is within ten
     * minutes of chartTokenExpirationDate.
     */
    private String chartToken;
    private WebView chartWebView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Indexes into chartIntervalList, chartServiceList and chartModeList; the interval and mode
     * indexes are forced back to 0 whenever the chart is drawn natively.
     */
    private int selectedChartIntervalPos, selectedChartServicePos, selectedChartModePos;
    /**
     * Index into accountArrayList; the refresh broadcast resets it to 0.
     */
    private int selectedAccountPos;
    /**
     * Holds only services whose meter group is not blank, in the order the services request
     * returned them.
     */
    private ArrayList<UBAccountService> chartServiceList;
    private ArrayList<UBCode> chartIntervalList, chartModeList;
    /**
     * Display strings for the selection dialogs, built in the same order as the model lists so a
     * dialog position maps straight back to a model index.
     */
    private ArrayList<String> chartServiceSpinnerList, chartIntervalSpinnerList, chartModeSpinnerList;
    private TextInputLayout chartIntervalSpinnerBorder, chartModeSpinnerBorder;
    private BroadcastReceiver receiver;
    private ArrayList<Account> accountArrayList;
    private BarChart nativeChart;
    private List<UBNonTSMConsumptionData> nonTSMConsumptionDataList;
    /**
     * True only while the selected service is drawn in the WebView; displayChart does nothing when
     * it is false.
     */
    private boolean isTSMAccount;
    private UBTSMInfo tsmInfo;
    /**
     * Set when the chart page posts tsmError; while set, updateUI and the TSM info callback take
     * the native chart path even for smart meters. Picking another account, service or mode clears
     * it.
     */
    private boolean isTSMError = false;

    /**
     * Must be a UtilityBillingMainFragment at runtime, since account loading, refresh and the
     * account dialog cast it to that type.
     */
    private BaseFragment parentFragment;

    /**
     * The system re-creates a page through this; onCreate then takes the parent it sits in.
     */
    public UBUsageFragment() {
        this(null);
    }

    /**
     * Lets the creating screen hand over its parent directly; onCreate falls back to
     * getParentFragment only when this is null.
     */
    public UBUsageFragment(BaseFragment fragment) {
        parentFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (parentFragment == null) {
            parentFragment = (BaseFragment) getParentFragment();
        }
        // Registered here and removed in onDestroy, so the receiver spans the fragment's whole
        // lifetime rather than only the view's.
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An ACTION_REFRESH broadcast jumps back to the first account and reruns the full
                // load, services and chart included.
                try {
                    selectedAccountPos = 0;
                    loadData();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ub_usage, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view references must be bound before loadData, which writes into them straight away.
        initUI(view);
        loadData();
    }

    private void loadData() {
        // Any other parent type makes this cast throw, and nothing here catches it.
        accountArrayList = ((UtilityBillingMainFragment) parentFragment).getAccounts();
        if (accountArrayList != null && accountArrayList.size() > 0) {
            selectedAccountName.setText(accountArrayList.get(selectedAccountPos).getDisplayName());
            // Replacing the empty string puts a space between every character, so a screen reader
            // spells the name out: AB1 becomes A B 1, and each dot then gets an extra following
            // space.
            String str = selectedAccountName.getText().toString().replace("", " ").trim();
            View.AccessibilityDelegate acs = new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setText(str.replace(".", ". "));
                }
            };
            selectedAccountName.setAccessibilityDelegate(acs);
        }
        // Everything below resets chart state, so a reload discards the previous account's
        // selections.
        nonTSMConsumptionDataList = new ArrayList<>();
        chartTokenExpirationDate = Calendar.getInstance();
        // An expiry at the earliest possible instant makes the first displayChart call always sign
        // a fresh token.
        chartTokenExpirationDate.setTime(new Date(Long.MIN_VALUE));
        chartStartDate = Calendar.getInstance();
        chartEndDate = Calendar.getInstance();

        chartServiceList = new ArrayList<>();
        chartIntervalList = new ArrayList<>();
        chartModeList = new ArrayList<>();
        tsmInfo = new UBTSMInfo();

        // The ids are what updateChartDateRange, setDisplayDateRange and the HTML template read;
        // the descriptions are only shown to the user.
        chartIntervalList.add(new UBCode("M", "Monthly"));
        chartIntervalList.add(new UBCode("C", "Daily"));
        chartIntervalList.add(new UBCode("H", "Hourly"));

        chartModeList.add(new UBCode("Usage", "Consumption"));
        chartModeList.add(new UBCode("Cost", "Cost"));

        selectedChartIntervalPos = 0;
        selectedChartModePos = 0;
        selectedChartServicePos = 0;
        loadAccountServiceData();
    }

    private void loadAccountServiceData() {
        try {
            // With no accounts nothing is requested and the chart area keeps whatever it showed
            // before.
            if (accountArrayList == null || accountArrayList.size() == 0) {
                return;
            }
            // A new account starts at its first service, and the old list is emptied before the
            // request so stale services cannot be picked while it runs.
            selectedChartServicePos = 0;
            chartServiceList.clear();
            String accountIdentifier = accountArrayList.get(selectedAccountPos).getAccountIdentifier();
            GetUBServicesAPIController getUBServicesAPIController = GetUBServicesAPIController.newInstance(getContext());
            getUBServicesAPIController.postData(accountIdentifier);
            getUBServicesAPIController.startWebService(new WebControllerCallback<ArrayList<UBAccountService>>() {
                @Override
                public void pre() {
                    shouldEnableViews(false);
                }

                @Override
                public void postSuccess(ArrayList<UBAccountService> accountServices) {
                    shouldEnableViews(true);
                    if (accountServices != null) {
                        // The account object keeps the full unfiltered list; only the chart list
                        // is filtered.
                        accountArrayList.get(selectedAccountPos).setUBAccountServices(accountServices);
                        for (int i = 0; i < accountServices.size(); i++) {
                            UBAccountService service = accountServices.get(i);
                            // Services with a blank meter group are left out of the chart
                            // selector.
                            if (service.getMeterGroup().trim().length() > 0)
                                chartServiceList.add(service);
                        }
                        // Spinner labels must be rebuilt before updateUI, because the dialogs read
                        // them.
                        initChartSpinnerLists();
                        // Both flags set: sign a new token and fetch chart information for the new
                        // service.
                        updateUI(true, true);
                    }
                }

                @Override
                public void postFail(APIController object, String message) {
                    // Re-enabling first and then letting onServicesAPIFailed lock the chart
                    // controls leaves only the account field usable.
                    shouldEnableViews(true);
                    onServicesAPIFailed();
                }

                @Override
                public void onNetworkError() {
                    shouldEnableViews(true);
                    if (getActivity() != null) {
                        showToast(getString(R.string.no_internet));
                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                    onServicesAPIFailed();
                }

                @Override
                public void onTokenExp() {
                    shouldEnableViews(true);
                    if (getActivity() != null) {
                        showToast(getString(R.string.something_wrong_try_again_later));
                    } else {
                        Toast.makeText(getContext(), getString(R.string.something_wrong_try_again_later), Toast.LENGTH_LONG).show();
                    }
                    onServicesAPIFailed();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Redraws the selectors for the current account and service, picks the web or native chart
     * path, resets the window to end now and hands off to updateChartDateRange. reRenderChartData
     * forces a new token and isSpinnerChanged makes the chart information be fetched again.
     */
    private void updateUI(boolean reRenderChartData, boolean isSpinnerChanged) {
        try {
            if (accountArrayList != null && accountArrayList.size() > 0) {
                selectedAccountName.setText(accountArrayList.get(selectedAccountPos).getDisplayName());
                String str = selectedAccountName.getText().toString().replace("", " ").trim();
                View.AccessibilityDelegate acs = new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setText(str.replace(".", ". "));
                    }
                };
                selectedAccountName.setAccessibilityDelegate(acs);
            }
            UBAccountService selectedService = null;
            if (chartServiceList != null && chartServiceList.size() > 0) {
                tv_chartServiceSpinner.setText(chartServiceList.get(selectedChartServicePos).getServiceDescription());
                selectedService = chartServiceList.get(selectedChartServicePos);
            } else {
                tv_chartServiceSpinner.setText("");
            }
            TextView tv_noChartInfo = rootView.findViewById(R.id.tv_noChartInfo);
            tv_noChartInfo.setVisibility(View.GONE);
            // With no service there is nothing to chart, so the no-info message replaces both
            // charts.
            if (selectedService == null) {
                displayNoInfo();
                return;
            }
            // The native chart uses only the monthly usage window, so interval and mode go back to
            // their first entries and their selectors are hidden.
            if ((selectedService != null && !selectedService.getIsSmartMeter()) || isTSMError) {
                isTSMAccount = false;
                selectedChartIntervalPos = 0;
                selectedChartModePos = 0;
                chartIntervalSpinnerBorder.setVisibility(View.GONE);
                chartModeSpinnerBorder.setVisibility(View.GONE);
                nativeChart.setVisibility(View.VISIBLE);
                nativeChart.clear();
                chartWebView.setVisibility(View.GONE);
            } else {
                isTSMAccount = true;
                chartIntervalSpinnerBorder.setVisibility(View.VISIBLE);
                chartModeSpinnerBorder.setVisibility(View.VISIBLE);
                tv_chartIntervalSpinner.setText(chartIntervalList.get(selectedChartIntervalPos).getDescription());
                tv_chartModeSpinner.setText(chartModeList.get(selectedChartModePos).getDescription());
                nativeChart.setVisibility(View.GONE);
                chartWebView.setVisibility(View.VISIBLE);
            }
            // The window is always rebuilt from the current time, which discards any earlier
            // previous or next navigation.
            chartEndDate = Calendar.getInstance();
            updateChartDateRange(0, reRenderChartData, isSpinnerChanged);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI(View v) {
        refreshLayout = v.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        selectedAccountName = v.findViewById(R.id.accountName);
        selectedAccountName.setOnClickListener(this);
        disableEditTextEditing(selectedAccountName);
        ll_usageMainLayout = v.findViewById(R.id.ll_usageMainLayout);
        layoutProgressBar = v.findViewById(R.id.layoutProgressBar);
        tv_previousDate = v.findViewById(R.id.tv_previousDate);
        tv_nextDate = v.findViewById(R.id.tv_nextDate);
        tv_chartDateRange = v.findViewById(R.id.tv_chartDateRange);
        tv_chartIntervalSpinner = v.findViewById(R.id.chartInterval_Spinner);
        disableEditTextEditing(tv_chartIntervalSpinner);
        tv_chartServiceSpinner = v.findViewById(R.id.chartService_Spinner);
        disableEditTextEditing(tv_chartServiceSpinner);

        tv_chartModeSpinner = v.findViewById(R.id.chartMode_Spinner);
        chartIntervalSpinnerBorder = v.findViewById(R.id.chartInternal_SpinnerBorder);
        chartModeSpinnerBorder = v.findViewById(R.id.chartMode_SpinnerBorder);
        disableEditTextEditing(tv_chartModeSpinner);
        chartWebView = v.findViewById(R.id.chartWebView);
        WebSettings webSettings = chartWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is needed both for the template's chart script and for the nativeApp bridge
        // that reports errors and page load back.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        chartWebView.setWebViewClient(webViewClient);
        nativeChart = v.findViewById(R.id.nativeChart);
        tv_previousDate.setOnClickListener(this);
        tv_nextDate.setOnClickListener(this);
        tv_chartIntervalSpinner.setOnClickListener(this);
        tv_chartServiceSpinner.setOnClickListener(this);
        tv_chartModeSpinner.setOnClickListener(this);
    }

    /**
     * Turns an EditText into a click-only display with no focus or cursor, so taps reach onClick
     * and open a dialog instead of a keyboard.
     */
    private void disableEditTextEditing(EditText editable) {
        editable.setOnKeyListener(null);
        editable.setCursorVisible(false);
        editable.setFocusable(false);
    }

    @Override
    public void onRefresh() {
        try {
            // The spinner stops at once and reloading is left to the parent's account load; the
            // cast throws for any other parent type and is caught here.
            refreshLayout.setRefreshing(false);
            ((UtilityBillingMainFragment) parentFragment).loadAccount();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Copies descriptions into new lists in model order, so a dialog's selected position is also
     * the index into the matching model list.
     */
    private void initChartSpinnerLists() {
        chartServiceSpinnerList = new ArrayList<>();
        chartIntervalSpinnerList = new ArrayList<>();
        chartModeSpinnerList = new ArrayList<>();
        for (UBAccountService service : chartServiceList) {
            chartServiceSpinnerList.add(service.getServiceDescription());
        }
        for (UBCode code : chartIntervalList) {
            chartIntervalSpinnerList.add(code.getDescription());
        }
        for (UBCode code : chartModeList) {
            chartModeSpinnerList.add(code.getDescription());
        }
    }

    /**
     * Moves and reshapes the chart window for the current interval, then updates the range label
     * and the chart. monthsToAdd is a step count, not always months: one day for hourly, seven
     * days for daily and twenty-four months for monthly; 0 keeps the current end.
     */
    private void updateChartDateRange(int monthsToAdd, boolean callChartToken, boolean isSpinnerChanged) {
        String chartInterval = chartIntervalList.get(selectedChartIntervalPos).getId();
        switch (chartInterval) {
            // Hourly: the end goes to 23:00 of the chosen day and the start 23 hours earlier to
            // 00:00, so the window holds 24 hourly points of one day.
            case "H":
                chartEndDate.add(Calendar.DATE, monthsToAdd);
                chartEndDate.set(Calendar.HOUR_OF_DAY, 23);
                chartEndDate.set(Calendar.MINUTE, 0);
                chartEndDate.set(Calendar.SECOND, 0);
                chartEndDate.set(Calendar.MILLISECOND, 0);
                chartStartDate.setTime(chartEndDate.getTime());
                chartStartDate.add(Calendar.HOUR_OF_DAY, -23);
                break;
            // Daily: the end keeps its time of day and the start is exactly seven days before it,
            // so each step moves a whole week.
            case "C":
                chartEndDate.add(Calendar.DATE, monthsToAdd * 7);
                chartStartDate.setTime(chartEndDate.getTime());
                chartStartDate.add(Calendar.DATE, -7);
                break;
            default:
                // On the first build the end snaps to the last day of its month: add a month, go
                // to day 1, step back a day. From the 15th of a 30-day month this gives the 30th.
                if (monthsToAdd == 0) {
                    chartEndDate.add(Calendar.MONTH, 1);
                    chartEndDate.set(Calendar.DAY_OF_MONTH, 1);
                    chartEndDate.add(Calendar.DATE, -1);
                }
                // A step of 24 months keeps the end in the same calendar month; the start then
                // goes 23 months back to day 1, giving 24 whole months from 00:00:00 on the first
                // day to 23:59:59 on the last.
                chartEndDate.add(Calendar.MONTH, monthsToAdd * 24);
                chartStartDate.setTime(chartEndDate.getTime());
                chartStartDate.add(Calendar.MONTH, -23);
                chartStartDate.set(Calendar.DAY_OF_MONTH, 1);
                chartEndDate.set(Calendar.HOUR_OF_DAY, 23);
                chartEndDate.set(Calendar.MINUTE, 59);
                chartEndDate.set(Calendar.SECOND, 59);
                chartEndDate.set(Calendar.MILLISECOND, 0);
                chartStartDate.set(Calendar.HOUR_OF_DAY, 0);
                chartStartDate.set(Calendar.MINUTE, 0);
                chartStartDate.set(Calendar.SECOND, 0);
                chartStartDate.set(Calendar.MILLISECOND, 0);
                break;
        }
        // Both the label and the chart read the calendars set above, so they must run after them.
        setDisplayDateRange();
        loadInsiteChart(callChartToken, isSpinnerChanged);
    }

    /**
     * Writes the window label and shows the next arrow only when the window does not already end
     * at the present.
     */
    private void setDisplayDateRange() {
        String chartInterval = chartIntervalList.get(selectedChartIntervalPos).getId();
        SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM, yyyy", new Locale(AppPreference.getInstance(getActivity()).getAppLanguage()));
        SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d", new Locale(AppPreference.getInstance(getActivity()).getAppLanguage()));

        Date startDate = chartStartDate.getTime();
        Date endDate = chartEndDate.getTime();
        String displayDate;
        switch (chartInterval) {
            case "M":
                // A monthly window spans 24 months, so start and end differ in year and print as
                // month and year.
                if (chartStartDate.get(Calendar.YEAR) != chartEndDate.get(Calendar.YEAR))
                    displayDate = getDateRangeText(monthYearFormat.format(startDate), monthYearFormat.format(endDate));
                else
                    displayDate = getDateRangeText(monthDayFormat.format(startDate), monthDayFormat.format(endDate));
                break;
            default:
                // Hourly and daily: across months both ends print as month and day; within one
                // month the end prints as a day number only, as in Mar 8 - 15; when both fall on
                // the same day, as hourly does, one date prints.
                if (chartStartDate.get(Calendar.MONTH) != chartEndDate.get(Calendar.MONTH)) {
                    displayDate = getDateRangeText(monthDayFormat.format(startDate), monthDayFormat.format(endDate));
                } else if (chartStartDate.get(Calendar.DAY_OF_MONTH) != chartEndDate.get(Calendar.DAY_OF_MONTH)) {
                    displayDate = getDateRangeText(monthDayFormat.format(startDate), String.valueOf(chartEndDate.get(Calendar.DAY_OF_MONTH)));
                } else {
                    displayDate = monthDayFormat.format(endDate);
                }
                break;
        }
        tv_chartDateRange.setText(displayDate);
        Calendar today = Calendar.getInstance();
        // Because && binds tighter than ||, the arrow shows for hourly and daily when the end's
        // day or month differs from today, and for any interval when the year differs, so a
        // monthly window hides it only while ending in the current year.
        if ((chartEndDate.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH) && !chartInterval.equalsIgnoreCase("M")) || (chartEndDate.get(Calendar.MONTH) != today.get(Calendar.MONTH) && !chartInterval.equalsIgnoreCase("M") || chartEndDate.get(Calendar.YEAR) != today.get(Calendar.YEAR))) {
            tv_nextDate.setVisibility(View.VISIBLE);
        } else
            tv_nextDate.setVisibility(View.INVISIBLE);
    }

    /**
     * With callTSMInfo false the current tsmInfo is reused and only the web chart is redrawn;
     * otherwise chart information for the window is fetched first and its answer decides between
     * web and native drawing.
     */
    private void loadInsiteChart(boolean callChartToken, boolean callTSMInfo) {
        if (!callTSMInfo) {
            displayChart(callChartToken);
            return;
        }
        String accountIdentifier = accountArrayList.get(selectedAccountPos).getAccountIdentifier();
        UBAccountService accountService = chartServiceList.get(selectedChartServicePos);
        String serviceId = accountService.getServiceId();

        Calendar calendar = Calendar.getInstance();
        // Request window: from the day after the same date two years before the end, up to the
        // end. An end on the 31st asks from the 1st of the next month two years earlier; fields
        // not set here keep the current time of day.
        calendar.set(chartEndDate.get(Calendar.YEAR) - 2, chartEndDate.get(Calendar.MONTH), chartEndDate.get(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DATE, 1);
        Date startDate = calendar.getTime();
        Date endDate = chartEndDate.getTime();

        IncodeTSMInfoAPIController tsmInfoAPIController = IncodeTSMInfoAPIController.newInstance(getContext());
        tsmInfoAPIController.setTSMError(isTSMError);
        tsmInfoAPIController.postData(accountIdentifier, serviceId, startDate, endDate);
        tsmInfoAPIController.startWebService(new WebControllerCallback<UBTSMInfo>() {
            @Override
            public void pre() {
                shouldEnableViews(false);
            }

            @Override
            public void postSuccess(UBTSMInfo ubtsmInfo) {
                shouldEnableViews(true);
                if (ubtsmInfo != null) {
                    // Non-smart services also replace tsmInfo, since the native chart reads its
                    // consumption list from it.
                    tsmInfo = ubtsmInfo;
                    // Smart meters with no reported page error go to the WebView; everything else
                    // becomes the native bar chart.
                    if (accountService.getIsSmartMeter() && !isTSMError)
                        displayChart(callChartToken);
                    else
                        processNonTSMConsumptionData(tsmInfo.getUbNonTSMConsumptionDataList());
                }
            }

            @Override
            public void postFail(APIController object, String message) {
                shouldEnableViews(true);
                displayNoInfo();
            }

            @Override
            public void onNetworkError() {
                shouldEnableViews(true);
                if (getActivity() != null) {
                    showToast(getString(R.string.no_internet));
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
                displayNoInfo();
            }

            @Override
            public void onTokenExp() {
                shouldEnableViews(true);
                if (getActivity() != null) {
                    showToast(getString(R.string.something_wrong_try_again_later));
                } else {
                    Toast.makeText(getContext(), getString(R.string.something_wrong_try_again_later), Toast.LENGTH_LONG).show();
                }
                displayNoInfo();
            }
        });
    }

    /**
     * Splits the 24-month window into an older and a newer 12 months and draws them as two bar
     * series over the same 12 month slots, so each month of one year sits beside the same month of
     * the other.
     */
    private void processNonTSMConsumptionData(List<UBNonTSMConsumptionData> nonTSMConsumptionDataList) {
        TextView tv_noChartInfo = rootView.findViewById(R.id.tv_noChartInfo);
        tv_noChartInfo.setVisibility(View.GONE);
        this.nonTSMConsumptionDataList = nonTSMConsumptionDataList;
        List<UBNonTSMConsumptionData> currentYearData = new ArrayList<>();
        List<UBNonTSMConsumptionData> previousYearData = new ArrayList<>();
        Calendar cal1 = chartEndDate;
        Calendar cal2 = chartStartDate;
        // Despite its name this is the start of the newer year: window start at 00:00:00 plus 12
        // months. The matching end below is the day before it at 23:59:59, closing the older year.
        Calendar previousYearStartDate = Calendar.getInstance();
        previousYearStartDate.set(chartStartDate.get(Calendar.YEAR), chartStartDate.get(Calendar.MONTH), chartStartDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        previousYearStartDate.set(Calendar.MILLISECOND, 0);
        previousYearStartDate.add(Calendar.MONTH, 12);
        Calendar previousYearEndDate = Calendar.getInstance();
        previousYearEndDate.set(chartStartDate.get(Calendar.YEAR), chartStartDate.get(Calendar.MONTH), chartStartDate.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        previousYearEndDate.set(Calendar.MILLISECOND, 0);
        previousYearEndDate.add(Calendar.MONTH, 12);
        previousYearEndDate.add(Calendar.DATE, -1);
        int startMonth = chartStartDate.get(Calendar.MONTH);

        for (UBNonTSMConsumptionData consumptionData : nonTSMConsumptionDataList) {
            Calendar calendar = consumptionData.getCalendar();
            // Bounds are inclusive. A record is tested against the newer year first and against
            // the older year only otherwise; a record outside both is dropped.
            if (isDateWithinRange(calendar.getTime(), previousYearStartDate.getTime(), cal1.getTime())) {
                currentYearData.add(consumptionData);
            } else if (isDateWithinRange(calendar.getTime(), cal2.getTime(), previousYearEndDate.getTime())) {
                previousYearData.add(consumptionData);
            }
        }
        List<BarEntry> previousYearEntries = new ArrayList<>(), currentYearEntries = new ArrayList<>();
        for (UBNonTSMConsumptionData consumptionData : previousYearData) {
            // mod keeps the slot in 0 to 11 relative to the window's first month: with startMonth
            // 3 (April), a record with month 5 lands in slot 1 and one with month 2 in slot 10,
            // because 1 - 3 = -2 wraps to 10.
            int index = mod((consumptionData.getMonth() - 1) - startMonth, 12);
            previousYearEntries.add(new BarEntry(consumptionData.getAmount(), index));
        }
        for (UBNonTSMConsumptionData consumptionData : currentYearData) {
            int index = mod((consumptionData.getMonth() - 1) - startMonth, 12);
            currentYearEntries.add(new BarEntry(consumptionData.getAmount(), index));
        }
        // The response can arrive after the fragment has detached, and the colour lookups below
        // need a context.
        if (getContext() == null) return;
        int previousYearBarColor = ContextCompat.getColor(getContext(), R.color.ub_native_chart_previous_year_bar);
        int currentYearBarColor = ContextCompat.getColor(getContext(), R.color.ub_native_chart_current_year_bar);
        BarDataSet previousYearDataSet = new BarDataSet(previousYearEntries, "");
        BarDataSet currentYearDataSet = new BarDataSet(currentYearEntries, "");
        previousYearDataSet.setHighlightEnabled(false);
        currentYearDataSet.setHighlightEnabled(false);

        previousYearDataSet.setColor(previousYearBarColor);
        currentYearDataSet.setColor(currentYearBarColor);

        List<String> labels = new ArrayList<>();
        // Slot i is labelled with calendar month (i + startMonth) % 12, matching the slots
        // computed above.
        for (int i = 0; i < 12; i++) {
            labels.add(getMonthText((i + startMonth) % 12));
        }

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(previousYearDataSet);
        dataSets.add(currentYearDataSet);
        BarData data = new BarData(labels, dataSets);
        // Value text is hidden both by size and by flag, so bars show no numbers.
        data.setValueTextSize(0f);
        data.setDrawValues(false);

        // Legend text uses the device's default locale, while the range label uses the app
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        // The legend entries run from window start to the older year's end, and from the newer
        // year's start to window end.
        String previousYearLabel = sdf.format(chartStartDate.getTime()) + " to " + sdf.format(previousYearEndDate.getTime());
        String currentYearLabel = sdf.format(previousYearStartDate.getTime()) + " to " + sdf.format(chartEndDate.getTime());

        List<Integer> colors = new ArrayList<>();
        colors.add(previousYearBarColor);
        colors.add(currentYearBarColor);

        List<String> legendLabels = new ArrayList<>();
        legendLabels.add(previousYearLabel);
        legendLabels.add(currentYearLabel);

        displayNativeChart(data, colors, legendLabels);
    }

    /**
     * Axis and legend are configured before setData; notifyDataSetChanged and invalidate then make
     * the chart recompute and redraw with the new entries.
     */
    private void displayNativeChart(BarData data, List<Integer> colors, List<String> labels) {
        setChartAxis(nativeChart);
        setChartLegend(nativeChart, labels, colors);
        nativeChart.setFocusable(true);
        nativeChart.setVisibility(View.VISIBLE);
        nativeChart.setDescription("");
        nativeChart.setMinOffset(30f);
        nativeChart.setPinchZoom(false);
        nativeChart.setDoubleTapToZoomEnabled(false);
        nativeChart.setGridBackgroundColor(Color.TRANSPARENT);
        // The bars grow upward over 1000 milliseconds.
        nativeChart.animateY(1000);
        nativeChart.setData(data);

        nativeChart.notifyDataSetChanged();
        nativeChart.invalidate();
    }

    private void setChartAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();

        xAxis.setTextSize(12f);
        xAxis.setLabelRotationAngle(-45f);
        // Skipping no labels with zero spacing draws all 12 month names, and the -45 degree tilt
        // keeps them from overlapping.
        xAxis.setLabelsToSkip(0);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        chart.setVisibleXRangeMaximum(100f);
        chart.getAxisLeft().setTextSize(12f);
        chart.getAxisLeft().setDrawLabels(true);
        chart.getAxisLeft().setDrawGridLines(false);
        // Only the left axis shows values; the right axis stays but draws nothing.
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
    }

    private void setChartLegend(BarChart barChart, List<String> labels, List<Integer> colors) {
        Legend legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(10f);
        legend.setTextSize(14f);
        legend.setFormToTextSpace(5f);
        legend.setXEntrySpace(20f);
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        // The custom legend replaces the one the data sets would give, whose labels are empty,
        // with the two date ranges in matching colours.
        legend.setCustom(colors, labels);
        legend.setWordWrapEnabled(true);
    }

    private void displayNoInfo() {
        try {
            // Shows the no-info text in place of both charts; if the view is not yet built the
            // lookup throws and is logged.
            TextView tv_noChartInfo = rootView.findViewById(R.id.tv_noChartInfo);
            tv_noChartInfo.setVisibility(View.VISIBLE);
            chartWebView.setVisibility(View.GONE);
            nativeChart.setVisibility(View.GONE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Fills the server HTML template for the current window, interval and mode and loads it into
     * the WebView. The token is signed again when the caller asks, when none exists, or when it
     * expires within the next ten minutes.
     */
    private void displayChart(boolean fetchChartToken) {
        if (!isTSMAccount)
            return;
        TextView tv_noChartInfo = rootView.findViewById(R.id.tv_noChartInfo);
        tv_noChartInfo.setVisibility(View.GONE);
        chartWebView.setVisibility(View.VISIBLE);
        Calendar testDate = Calendar.getInstance();
        testDate.add(Calendar.MINUTE, 10);
        if (fetchChartToken || chartToken == null || chartToken.equalsIgnoreCase("") || chartTokenExpirationDate.before(testDate)) {
            chartToken = getInsiteChartToken();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startDate = sdf.format(chartStartDate.getTime());
        String endDate = sdf.format(chartEndDate.getTime());
        String insiteAuthToken = chartToken;
        SimpleDateFormat sdfIncodeAuth = new SimpleDateFormat("yyyyMMddHH");
        // The format stops at the hour, so this value changes only once an hour.
        String incodeAuth = sdfIncodeAuth.format(Calendar.getInstance().getTime());
        String chartInterval = chartIntervalList.get(selectedChartIntervalPos).getId();
        // Missing or empty ids fall back to monthly and usage.
        chartInterval = chartInterval == null || chartInterval.equalsIgnoreCase("") ? "M" : chartInterval;
        String chartMode = chartModeList.get(selectedChartModePos).getId();
        chartMode = chartMode == null || chartMode.equalsIgnoreCase("") ? "Usage" : chartMode;
        // The template is a MessageFormat pattern whose placeholders 0 to 9 take, in order, the
        // page style, the hourly stamp, the token, window start and end, interval, mode and the
        // three chart strings from tsmInfo; MessageFormat quoting rules apply, so literal
        // apostrophes and braces in it must be quoted.
        String htmlData = MessageFormat.format(tsmInfo.getTsmHtml(),
                new String("height:100%;width:100%;margin:0px;padding:0px;"),
                incodeAuth,
                insiteAuthToken,
                startDate,
                endDate,
                chartInterval,
                chartMode,
                tsmInfo.getChartInfo(),
                tsmInfo.getDataSeries(),
                tsmInfo.getSmartMeterInfo()
        );
        // JavascriptInterface methods run on a WebView background thread, so view changes are
        // posted to the UI thread. The page sends tsmError to switch to the native chart, which
        // updateUI picks once isTSMError is set, and pageLoaded to stop the spinner started in
        // onPageStarted.
        chartWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String name) {
                try {
                    Print.printMessage("JVM", name);
                    if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("tsmError")) {
                        isTSMError = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chartWebView.setVisibility(View.GONE);
                                nativeChart.setVisibility(View.GONE);
                                updateUI(true, true);
                            }
                        });
                    } else if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("pageLoaded")) {
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        }, "nativeApp");
        // With a null base URL the page has no site origin, and all of its content comes from
        // htmlData.
        chartWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    /**
     * Builds the claims for the chart page from tsmInfo, the selected service and the selected
     * account, moves chartTokenExpirationDate four hours ahead, and signs an HS512 token with the
     * app secret.
     */
    private String getInsiteChartToken() {
        if (tsmInfo == null)
            return "";
        String insiteUserEmail = "";
        if (AppPreference.getInstance(getContext()).getUserData().getEmail() != null)
            insiteUserEmail = AppPreference.getInstance(getContext()).getUserData().getEmail();
        String insiteAppId = tsmInfo.getClientId();
        String insiteAuthKey = tsmInfo.getAppSecret();
        String tsmAppKey = tsmInfo.getAppKey();
        String meterGroup = "", miuId = "", latitude = "", longitude = "";
        // With no services, meter group, reader id and coordinates stay empty strings.
        if (chartServiceList.size() != 0) {
            UBAccountService accountService = chartServiceList.get(selectedChartServicePos);
            meterGroup = accountService.getMeterGroup();
            miuId = accountService.getRemoteReadId();
            latitude = accountService.getLatitude();
            longitude = accountService.getLongitude();
        }
        Account accountData = accountArrayList.get(selectedAccountPos);
        String account = accountData.getAccountNumber();
        String shippingCity = accountData.getServiceAddressCity();
        String shippingState = accountData.getServiceAddressState();
        String shippingZip = accountData.getServiceAddressZip();

        Map<String, Object> claims = new HashMap<>();
        claims.put("client_id", insiteAppId);
        claims.put("app_key", tsmAppKey);
        claims.put("meter_group", meterGroup);
        claims.put("miu_list", miuId);
        claims.put("account", account);
        claims.put("user", insiteUserEmail);
        claims.put("city", shippingCity);
        claims.put("state", shippingState);
        claims.put("postal_code", shippingZip);
        try {
            // Coordinates are added only when both parse to non-zero numbers; since parsing
            // happens before either put, a value that fails to parse leaves both out.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                if (Double.parseDouble(latitude) != 0 && Double.parseDouble(longitude) != 0) {
                    claims.put("latitude", latitude);
                    claims.put("longitude", longitude);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The same calendar drives both the token's expiration claim and displayChart's ten-minute
        // reuse check.
        chartTokenExpirationDate = Calendar.getInstance();
        chartTokenExpirationDate.add(Calendar.HOUR_OF_DAY, 4);
        // The secret's UTF-8 bytes are cut or padded to exactly 64 bytes, the 512-bit length HS512
        // needs, so hmacShaKeyFor accepts the key whatever the secret's length.
        SecretKey secretKey = Keys.hmacShaKeyFor(Arrays.copyOf(insiteAuthKey.getBytes(StandardCharsets.UTF_8), 64));
        JwtBuilder jwtBuilder = Jwts.builder();
        jwtBuilder.setClaims(claims);
        jwtBuilder.setExpiration(chartTokenExpirationDate.getTime());
        jwtBuilder.signWith(secretKey, SignatureAlgorithm.HS512);
        String token = jwtBuilder.compact();
        return token;
    }

    /**
     * Previous and next step the window by one unit and refetch chart information for it but keep
     * the cached token; the other ids open their selection dialogs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_previousDate) {
            updateChartDateRange(-1, false, true);
        } else if (id == R.id.tv_nextDate) {
            updateChartDateRange(1, false, true);
        } else if (id == R.id.chartService_Spinner) {
            openChartServiceDialog();
        } else if (id == R.id.chartInterval_Spinner) {
            openChartIntervalDialog();
        } else if (id == R.id.chartMode_Spinner) {
            openChartModeDialog();
        } else if (id == R.id.accountName) {
            openAccountSelectionDialog();
        }
    }

    private void openAccountSelectionDialog() {
        UBAccountDialogFragment ubAccountDialogFragment = new UBAccountDialogFragment();
        ubAccountDialogFragment.setCancelable(true);
        ubAccountDialogFragment.setData(((UtilityBillingMainFragment) parentFragment).getAccounts(), getResources().getString(R.string.ub_accounts_title));
        ubAccountDialogFragment.setTextViewRefAndLastPosition(selectedAccountName, selectedAccountPos);
        ubAccountDialogFragment.setOnItemSelectedListener(new UBAccountDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object object) {
                try {
                    // Only a different account triggers work: the error flag is cleared and
                    // services are reloaded, which resets the service choice and redraws the
                    // chart.
                    if (selectedAccountPos != position) {
                        selectedAccountPos = position;
                        isTSMError = false;
                        loadAccountServiceData();
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void onNothingSelected() {
                // Nothing has been selected
            }
        });
        ubAccountDialogFragment.show(getFragmentManager(), "accountSelectionDialog");
    }

    /**
     * Joins two already formatted parts as start - end.
     */
    private String getDateRangeText(String startDate, String endDate) {
        return MessageFormat.format("{0} - {1}", startDate, endDate);
    }

    /**
     * Shows the refresh spinner while a page loads, and once it has loaded injects listeners that
     * parse each message event as JSON and forward its event field to nativeApp.postMessage.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Forward the page's message events to the native bridge
            String tsmError = ("javascript:(function() { window.addEventListener('message', function(event) { var message = JSON.parse(event.data); var result = message.event; nativeApp.postMessage(result); }.bind(this)); window.addEventListener('onmessage', function(event) { var message = JSON.parse(event.data); var result = message.event; nativeApp.postMessage(result); }.bind(this)); })()");
            // A javascript: URL runs the script inside the page already loaded instead of
            // navigating away, so it has to wait until the page finishes.
            chartWebView.loadUrl(tsmError);
        }
    };

    private void openChartServiceDialog() {
        UBDialogFragment chartServiceDialogFragment = new UBDialogFragment();
        chartServiceDialogFragment.setCancelable(true);
        chartServiceDialogFragment.setData(chartServiceSpinnerList, getResources().getString(R.string.ub_service));
        chartServiceDialogFragment.setTextViewRefAndLastPosition(tv_chartServiceSpinner, selectedChartServicePos);
        chartServiceDialogFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object object) {
                // A new service clears the error flag and goes through updateUI with both flags
                // set, giving a fresh token, fresh chart information and a window ending now.
                if (selectedChartServicePos != position) {
                    selectedChartServicePos = position;
                    isTSMError = false;
                    updateUI(true, true);
                }
            }

            @Override
            public void onNothingSelected() {
                // Nothing has been selected
            }
        });
        chartServiceDialogFragment.show(getFragmentManager(), "chartServiceDialog");
    }

    private void openChartIntervalDialog() {
        UBDialogFragment chartIntervalDialogFragment = new UBDialogFragment();
        chartIntervalDialogFragment.setCancelable(true);
        chartIntervalDialogFragment.setData(chartIntervalSpinnerList, getResources().getString(R.string.ub_interval));
        chartIntervalDialogFragment.setTextViewRefAndLastPosition(tv_chartIntervalSpinner, selectedChartIntervalPos);
        chartIntervalDialogFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object object) {
                // A new interval restarts the window from now but neither refetches chart
                // information nor forces a token, so the existing tsmInfo is drawn over the new
                // range.
                if (selectedChartIntervalPos != position) {
                    selectedChartIntervalPos = position;
                    chartEndDate = Calendar.getInstance();
                    updateChartDateRange(0, false, false);
                }
            }

            @Override
            public void onNothingSelected() {
                // Nothing has been selected
            }
        });
        chartIntervalDialogFragment.show(getFragmentManager(), "chartIntervalDialog");
    }

    private void openChartModeDialog() {
        UBDialogFragment chartModeDialogFragment = new UBDialogFragment();
        chartModeDialogFragment.setCancelable(true);
        chartModeDialogFragment.setData(chartModeSpinnerList, getResources().getString(R.string.ub_mode));
        chartModeDialogFragment.setTextViewRefAndLastPosition(tv_chartModeSpinner, selectedChartModePos);
        chartModeDialogFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object object) {
                // Mode only changes the template arguments, so the page is redrawn with the
                // current data and token; non-smart services skip it because displayChart returns
                // early.
                if (selectedChartModePos != position) {
                    selectedChartModePos = position;
                    isTSMError = false;
                    loadInsiteChart(false, false);
                }
            }

            @Override
            public void onNothingSelected() {
                // Nothing has been selected
            }
        });
        chartModeDialogFragment.show(getFragmentManager(), "chartModeDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        try {
            // Exceptions here are logged so that onDestroy still completes.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * month must be 0 to 11, since it indexes the month-name array directly.
     */
    private String getMonthText(int month) {
        String[] months = getResources().getStringArray(R.array.ub_arr_month);
        return months[month];
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are lifted by b: mod(-2, 12) is
     * -2 + 12 = 10, while mod(14, 12) is 2.
     */
    private int mod(int a, int b) {
        int mod = a % b;
        mod = mod < 0 ? b + mod : mod;
        return mod;
    }

    /**
     * Inclusive at both ends: a date equal to start or end counts as inside.
     */
    private boolean isDateWithinRange(Date targetDate, Date startDate, Date endDate) {
        return (targetDate.after(startDate) && targetDate.before(endDate)) ||
                targetDate.equals(startDate) || targetDate.equals(endDate);
    }

    private void generateNonTSMDemoData(List<BarEntry> currentYearData, List<BarEntry> previousYearData) {
        // Generate demo data for last year and current year
        Set<Integer> currentYearUsedIndexes = new TreeSet<>();
        Set<Integer> previousYearUsedIndexes = new TreeSet<>();

        // Step 1: Store used indexes
        for (BarEntry entry : currentYearData) {
            currentYearUsedIndexes.add(entry.getXIndex());
        }
        for (BarEntry entry : previousYearData) {
            previousYearUsedIndexes.add(entry.getXIndex());
        }

        // Step 2: Fill missing values
        Random random = new Random();
        for (int i = 0; i < 12; i++) {
            if (!previousYearUsedIndexes.contains(i)) {
                previousYearData.add(new BarEntry(random.nextInt(50), i));
            }
            if (!currentYearUsedIndexes.contains(i)) {
                currentYearData.add(new BarEntry(random.nextInt(50), i));
            }
        }
    }

    /**
     * Each request calls this with false in pre and with true in each of its four outcomes, so the
     * progress bar and the control lock clear whenever a request ends.
     */
    private void shouldEnableViews(boolean enable) {
        selectedAccountName.setEnabled(enable);
        tv_nextDate.setEnabled(enable);
        tv_previousDate.setEnabled(enable);
        tv_chartServiceSpinner.setEnabled(enable);
        tv_chartIntervalSpinner.setEnabled(enable);
        tv_chartModeSpinner.setEnabled(enable);
        if (enable) {
            layoutProgressBar.setVisibility(View.GONE);
        } else {
            layoutProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after shouldEnableViews(true) in each services failure path and locks the chart
     * controls again, leaving only the account field usable for choosing another account.
     */
    private void onServicesAPIFailed() {
        displayNoInfo();
        tv_nextDate.setEnabled(false);
        tv_previousDate.setEnabled(false);
        tv_chartServiceSpinner.setEnabled(false);
        tv_chartIntervalSpinner.setEnabled(false);
        tv_chartModeSpinner.setEnabled(false);
    }
}
