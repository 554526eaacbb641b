/*
 * Drives the app's utility-billing screens end to end under Robolectric against the shared
 * CityServer. Each test signs up a fresh user through call and stores that user's login in
 * AppPreference. It then taps the home item and walks fragments and activities, checking the
 * results through server.utility. The helpers do the common work: openBills links an account and
 * waits for its balance, row gives a list row, waitFor advances the main looper, and
 * latestDialogMessage reads the open dialog. Robolectric only records started activities, so tests
 * take the recorded Intent and build the activity themselves. The server outlives each test, so
 * records are filtered by this test's email and changed settings are put back.
 */
package com.my.city.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.account.UBAddAccountSelectionFragment;
import com.my.city.app.account.UBAddExistingAccountFragment;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utilitybilling.UBDisconnectRequestActivity;
import com.my.city.app.utilitybilling.UBServiceLevelRequestActivity;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.fragment.EnrollAutoPayFragment;
import com.my.city.app.utilitybilling.fragment.UBAddPaymentMethodFragment;
import com.my.city.app.utilitybilling.fragment.UBManagePaymentMethodFragment;
import com.my.city.app.utilitybilling.fragment.UBServiceRequestSelectionFragment;
import com.my.city.app.utilitybilling.fragment.UtilityBillingPaymentFragment;
import com.my.city.app.utilitybilling.fragment.UtilityBillingPaymentSummaryFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;
import com.my.city.server.CityServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.YearMonth;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Utility bills, each begun from the home's "Utility Billing" item against the
 * replacement server: accounts, bill PDF, history and usage; paying; autopay; service requests; and
 * linking an account when none is linked.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityBillingTest {
    /**
     * One server for the whole run, created once by TestServer.start, so payments, requests and
     * settings left by other tests are still on it.
     */
    private CityServer server;
    private MainActivity main;
    /**
     * Unique per test; this test's links, payments, autopay and requests on the shared server are
     * found or filtered by it.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Eight characters of a random UUID keep each registration apart from users made by
        // earlier tests on the same server.
        email = "ub" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject user = new JsonObject();
        user.addProperty("Email", email);
        user.addProperty("Password", "Secret#123");
        user.addProperty("FirstName", "Eve");
        user.addProperty("LastName", "Moss");
        // The reply is ignored, but an error status would still throw inside call.
        call("user/register", user);
        JsonObject login = new JsonObject();
        login.addProperty("username", email);
        login.addProperty("password", "Secret#123");
        // The login reply carries user_data and session_data, copied into the app's preferences
        // below so the app acts as this signed-in user.
        JsonObject reply = call("user/login", login);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreference preference = AppPreference.getInstance(main);
        // JsonElement.toString gives JSON text, re-parsed into org.json objects because
        // AppPreference takes JSONObject.
        preference.saveUserData(new JSONObject(reply.get("user_data").toString()));
        preference.saveSessionData(new JSONObject(reply.get("session_data").toString()));
        preference.setUserLogin(true);
        // Tests tap home items by title, so the menu titles must be loaded first.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    /** Posts to the server as the app does (POST_JSON with a fresh API token). */
    private JsonObject call(String path, JsonObject body) throws Exception {
        // First request: a plain GET to the lookup URL, whose reply holds response_data.token, a
        // fresh API token for the request below.
        HttpURLConnection token = (HttpURLConnection) new URL(server.baseUrlLookup()).openConnection();
        String key = JsonParser.parseString(new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("response_data").get("token").getAsString();
        // The path is appended to baseUrl() as given, e.g. user/login with no leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", key);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The body is one form field, POST_JSON, holding the URL-encoded JSON text;
            // setDoOutput makes HttpURLConnection send it as a POST.
            out.write(("POST_JSON=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws on an error status, so a refused call fails
        // the test here instead of returning JSON.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Runs the main looper, letting its clock move so that layout passes run, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            // Unlike TestServer.idleUntil, idleFor moves the looper's clock 20 ms each pass, so
            // delayed posts run too; plain idle runs only tasks already due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The real sleep gives the app's background work and server calls time between
                // passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void tapHome(String title) {
        RequestPatrolTest.tapHomeItem(main, title);
    }

    private Fragment shown() {
        // The fragment now filling content_frame, or null if none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A row of a list, bound afresh (its buttons act as the shown row's do). */
    private static View row(RecyclerView list, int position) {
        // Precondition: the list has an adapter, else this throws NullPointerException, and
        // position is one of its items.
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder on each call, not the one on screen, so it reflects the adapter's data as
        // it is now; waits call row again rather than keep an old view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        // Binding runs the adapter's own bind code, so click listeners set there are attached to
        // this view as well.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, a dismissed one, or one without the standard message view all give null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Opens the bills with this account linked and waits until its balance shows. */
    private View openBills(String accountNumber) {
        // Linked before the tap, so the page's first fetch already sees the account.
        server.utility.link(email, accountNumber);
        tapHome("Utility Billing");
        // The list view exists once the bills fragment's layout is in place, though it may still
        // be empty.
        waitFor("the bills", () -> shown() instanceof UtilityBillingMainFragment && shown().getView() != null
                && shown().getView().findViewById(R.id.accountsInfoListView) != null);
        View bills = shown().getView();
        TextView total = bills.findViewById(R.id.tv_currentBalanceValue);
        // The expected text is the server's balance put through the app's own formatter, so the
        // wait ends only when loaded data shows.
        String expected = Functions.formatAsCurrency(server.utility.balance(accountNumber));
        waitFor("the balance", () -> total.getVisibility() == View.VISIBLE && expected.equals(total.getText().toString()));
        return bills;
    }

    private View accountRow(View bills) {
        RecyclerView accounts = bills.findViewById(R.id.accountsInfoListView);
        // Each caller links exactly one account, so any other count fails here.
        assertEquals(1, accounts.getAdapter().getItemCount());
        return row(accounts, 0);
    }

    @Test
    public void billsShowTheAccountItsBillHistoryAndUsage() throws Exception {
        View bills = openBills("100-2001");
        View account = accountRow(bills);
        assertEquals("Eve Moss", ((TextView) account.findViewById(R.id.tv_accountName)).getText().toString());
        assertEquals("12 Elm Street, Springfield, IL 62701", ((TextView) account.findViewById(R.id.tv_accountAddress)).getText().toString());

        // The current bill's PDF opens in the viewer.
        RecyclerView accounts = bills.findViewById(R.id.accountsInfoListView);
        // The PDF button shows only after bill data arrives, so a freshly bound row is polled
        // until it does.
        waitFor("the bill's PDF", () -> row(accounts, 0).findViewById(R.id.btn_viewBill).getVisibility() == View.VISIBLE);
        row(accounts, 0).findViewById(R.id.btn_viewBill).performClick();
        // The started activity is recorded, not launched; the intent is read back from the shadow.
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        // the server wrote it from the bill: the account, the date and the amount
        String file = new String(new URL(pdf.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.US_ASCII);
        // The date is the 5th of the month before the run, in ISO form, so the check holds in any
        // month; the file text is the failure message.
        assertTrue(file, file.startsWith("%PDF-1.4") && file.contains("(Account 100-2001)") && file.contains("(Amount $84.50)")
                && file.contains("(Date " + YearMonth.now().minusMonths(1).atDay(5) + ")"));

        // History: the last two months' bills and payments, each with its PDF.
        ViewPager pager = bills.getRootView().findViewById(R.id.pager);
        // Page 2 of the pager is the history and page 1 the usage chart; both are looked up from
        // the root view.
        pager.setCurrentItem(2);
        // Three or more rows, with the first row's PDF button shown, means the bills and payments
        // have loaded.
        waitFor("the history", () -> {
            RecyclerView list = pager.getRootView().findViewById(R.id.transactionListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3
                    && row(list, 0).findViewById(R.id.btn_transactionPdf).getVisibility() == View.VISIBLE;
        });
        RecyclerView history = pager.getRootView().findViewById(R.id.transactionListView);
        assertEquals("Bill", ((TextView) row(history, 0).findViewById(R.id.tv_transactionDescription)).getText().toString());
        // The first row is a $79.20 bill, not the current $84.50 one.
        assertEquals("$79.20", ((TextView) row(history, 0).findViewById(R.id.tv_transactionAmount)).getText().toString());

        // Usage: the water meter's months as bars, this year against last year.
        pager.setCurrentItem(1);
        waitFor("the usage chart", () -> {
            BarChart chart = pager.getRootView().findViewById(R.id.nativeChart);
            return chart != null && chart.getData() != null && chart.getData().max() > 0;
        });
        BarChart chart = pager.getRootView().findViewById(R.id.nativeChart);
        // Twelve x labels, one per month.
        assertEquals(12, chart.getData().xValues.size());
        // The service picker is an EditText showing the chosen service's name.
        assertEquals("Water", ((EditText) pager.getRootView().findViewById(R.id.chartService_Spinner)).getText().toString());
    }

    @Test
    public void payABillLowersTheBalanceAndShowsTheConfirmation() {
        // One saved card, so the payment page lists exactly one method.
        server.utility.addPaymentMethod(email, "Visa", "04/30", true);
        View bills = openBills("100-2001");
        // Read before paying so the drop can be checked exactly.
        double before = server.utility.balance("100-2001");
        accountRow(bills).findViewById(R.id.btn_payNow).performClick();
        waitFor("the payment page", () -> shown() instanceof UtilityBillingPaymentFragment && shown().getView() != null);
        View pay = shown().getView();
        RecyclerView methods = pay.findViewById(R.id.paymentMethodList);
        waitFor("the payment methods", () -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 1);
        LinearLayout rows = pay.findViewById(R.id.ll_paymentAccounts);
        EditText amount = rows.getChildAt(0).findViewById(R.id.et_amount);
        // The amount starts at the full balance, two decimals in US form, e.g. 84.5 shows as
        // 84.50.
        assertEquals(String.format(java.util.Locale.US, "%.2f", before), amount.getText().toString());
        amount.setText("20.00");
        pay.findViewById(R.id.btn_continue).performClick();

        waitFor("the summary", () -> shown() instanceof UtilityBillingPaymentSummaryFragment && shown().getView() != null);
        View summary = shown().getView();
        assertEquals("Visa", ((TextView) summary.findViewById(R.id.cardDetailInfo)).getText().toString());
        assertEquals("$20.00", ((TextView) summary.findViewById(R.id.total)).getText().toString());
        summary.findViewById(R.id.submitBtn).performClick();
        waitFor("the confirmation", () -> summary.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);

        // Payments from every test are on the server, so this user's is found by email; get()
        // throws if none was recorded.
        JsonObject payment = server.utility.payments().stream().filter(p -> email.equals(p.get("user").getAsString())).findFirst().get();
        String confirmation = payment.get("confirmationNumber").getAsString();
        assertEquals("Your confirmation code is " + confirmation + ".",
                ((TextView) summary.findViewById(R.id.tv_confirmationNumber)).getText().toString());
        // Doubles compared within 0.001, e.g. 84.50 before leaves 64.50.
        assertEquals(before - 20, server.utility.balance("100-2001"), 0.001);
        // The payment's first account line carries the amount entered, not the balance.
        assertEquals(20.0, payment.getAsJsonArray("accounts").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void payingMoreThanTheBalanceIsRefusedBeforeAnythingIsSent() {
        server.utility.addPaymentMethod(email, "Visa", "04/30", true);
        View bills = openBills("100-2001");
        accountRow(bills).findViewById(R.id.btn_payNow).performClick();
        waitFor("the payment page", () -> shown() instanceof UtilityBillingPaymentFragment && shown().getView() != null);
        View pay = shown().getView();
        RecyclerView methods = pay.findViewById(R.id.paymentMethodList);
        waitFor("the payment methods", () -> methods.getAdapter() != null && methods.getAdapter().getItemCount() == 1);
        LinearLayout rows = pay.findViewById(R.id.ll_paymentAccounts);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_amount)).setText("99999");
        pay.findViewById(R.id.btn_continue).performClick();
        waitFor("the refusal", () -> latestDialogMessage() != null);
        assertTrue(latestDialogMessage(), latestDialogMessage().startsWith("You can pay at most the balance of"));
        // Still on the payment page; the summary never opened.
        assertTrue(shown() instanceof UtilityBillingPaymentFragment);
        // No payment for this user reached the server, so the check happens in the app before any
        // request.
        assertTrue(server.utility.payments().stream().noneMatch(p -> email.equals(p.get("user").getAsString())));
    }

    @Test
    public void theCitysSettingsDecideWhatTheAccountOffers() {
        // Settings are server-wide and outlive the test, so the finally block puts both back to
        // true for later tests.
        server.utility.setSetting("AllowOnlinePayments", false);
        server.utility.setSetting("ShowServiceRequests", false);
        try {
            View bills = openBills("100-2001");
            View account = accountRow(bills);
            // With payments off, Pay Now and the page's view-payment button hide; with service
            // requests off, the more button hides; autopay stays offered.
            assertEquals(View.GONE, account.findViewById(R.id.btn_payNow).getVisibility());
            assertEquals(View.GONE, account.findViewById(R.id.btn_more).getVisibility());
            assertEquals(View.VISIBLE, account.findViewById(R.id.btn_autoPay).getVisibility());
            assertEquals(View.GONE, bills.findViewById(R.id.btn_viewPayment).getVisibility());
        } finally {
            server.utility.setSetting("AllowOnlinePayments", true);
            server.utility.setSetting("ShowServiceRequests", true);
        }
    }

    /** Opens the autopay page of the only account. */
    private View openAutoPay() {
        // Precondition: the bills page is shown; otherwise bills is null and the next line throws
        // NullPointerException.
        View bills = shown() instanceof UtilityBillingMainFragment ? shown().getView() : null;
        RecyclerView accounts = bills.findViewById(R.id.accountsInfoListView);
        row(accounts, 0).findViewById(R.id.btn_autoPay).performClick();
        waitFor("the autopay page", () -> shown() instanceof EnrollAutoPayFragment && shown().getView() != null);
        return shown().getView();
    }

    private void pickDay(View autopay, int day) {
        RecyclerView days = autopay.findViewById(R.id.paymentDayList);
        // Days count from 1 and rows from 0: day 15 is row 14.
        row(days, day - 1).findViewById(R.id.tv_paymentDay).performClick();
    }

    @Test
    public void autopayEnrolChangeAndCancel() {
        // The returned source id is kept to check that autopay uses this card.
        String source = server.utility.addPaymentMethod(email, "Visa", "04/30", false);
        openBills("100-2002");
        View autopay = openAutoPay();
        assertEquals(View.VISIBLE, autopay.findViewById(R.id.enrollAutoPay).getVisibility());
        // Clicking the bound row's item view picks the only payment method.
        row(autopay.findViewById(R.id.paymentMethodList), 0).performClick();
        pickDay(autopay, 15);
        autopay.findViewById(R.id.enrollAutoPay).performClick();
        // Enrolment is checked on the server's record, not on screen.
        waitFor("the enrolment", () -> server.utility.autoPay(email, "100-2002") != null);
        assertEquals(15, server.utility.autoPay(email, "100-2002").get("paymentDay").getAsInt());
        assertEquals(source, server.utility.autoPay(email, "100-2002").get("sourceId").getAsString());

        // Enrolled: the page offers save and cancel, with the enrolled day picked.
        waitFor("the bills again", () -> shown() instanceof UtilityBillingMainFragment && shown().getView() != null);
        autopay = openAutoPay();
        assertEquals(View.VISIBLE, autopay.findViewById(R.id.btn_save).getVisibility());
        pickDay(autopay, 20);
        autopay.findViewById(R.id.btn_save).performClick();
        // Saving replaces the day: 15 becomes 20.
        waitFor("the change", () -> server.utility.autoPay(email, "100-2002").get("paymentDay").getAsInt() == 20);

        waitFor("the bills again", () -> shown() instanceof UtilityBillingMainFragment && shown().getView() != null);
        autopay = openAutoPay();
        autopay.findViewById(R.id.btn_cancelAutopay).performClick();
        // Cancelling asks first; the latest dialog is that confirmation, and its positive button
        // confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cancellation", () -> server.utility.autoPay(email, "100-2002") == null);
        waitFor("the message", () -> "Autopay of account 100-2002 is cancelled.".equals(latestDialogMessage()));
    }

    @Test
    public void serviceRequestAndDisconnectAreSentForTheAccount() {
        View bills = openBills("100-2001");
        RecyclerView accounts = bills.findViewById(R.id.accountsInfoListView);
        // The more button shows only once the service-request setting has loaded.
        waitFor("the service requests", () -> row(accounts, 0).findViewById(R.id.btn_more).getVisibility() == View.VISIBLE);
        row(accounts, 0).findViewById(R.id.btn_more).performClick();
        waitFor("the request choices", () -> shown() instanceof UBServiceRequestSelectionFragment && shown().getView() != null);
        View choices = shown().getView();

        choices.findViewById(R.id.cv_serviceRequest).performClick();
        // The request screen is a separate activity, built here from the recorded intent so it
        // gets whatever extras the app put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UBServiceLevelRequestActivity.class.getName(), intent.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(UBServiceLevelRequestActivity.class, intent).setup().get();
        EditText type = request.findViewById(R.id.et_typeOfServiceSpinner);
        // The type field fills with Report a leak once the types load; it is sent as LEAK.
        waitFor("the request types", () -> "Report a leak".equals(type.getText().toString()));
        ((EditText) request.findViewById(R.id.et_instructions)).setText("Water in the basement");
        request.findViewById(R.id.btn_submit).performClick();
        // The confirmation view exists only after the request is accepted.
        waitFor("the confirmation", () -> request.findViewById(R.id.tv_confirmationMessage) != null);

        choices.findViewById(R.id.cv_disconnectRequest).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UBDisconnectRequestActivity.class.getName(), intent.getComponent().getClassName());
        Activity disconnect = Robolectric.buildActivity(UBDisconnectRequestActivity.class, intent).setup().get();
        // A missing address is refused at once with a dialog, so it is read without waiting.
        disconnect.findViewById(R.id.btn_submit).performClick();
        assertEquals(disconnect.getString(R.string.ub_address_required), latestDialogMessage());
        ((EditText) disconnect.findViewById(R.id.et_address)).setText("9 Pine Road, Chicago");
        ((EditText) disconnect.findViewById(R.id.et_requestDateSpinner)).setText("12/31/2030");
        disconnect.findViewById(R.id.btn_submit).performClick();
        waitFor("the confirmation", () -> disconnect.findViewById(R.id.tv_confirmationMessage) != null);

        // Only this user's requests are kept, in the order sent: the leak, then the disconnect.
        List<JsonObject> sent = server.utility.serviceRequests();
        sent.removeIf(r -> !email.equals(r.get("user").getAsString()));
        assertEquals(2, sent.size());
        assertEquals("LEAK", sent.get(0).get("selected_service").getAsString());
        assertEquals("100-2001", sent.get(0).get("account_number").getAsString());
        assertEquals("Water in the basement", sent.get(0).get("special_instructions").getAsString());
        assertEquals("DISCONNECT", sent.get(1).get("selected_service").getAsString());
        assertEquals("12/31/2030", sent.get(1).get("request_date").getAsString());
        // The address has no field of its own in the request; it goes inside special_instructions.
        assertTrue(sent.get(1).get("special_instructions").getAsString().contains("9 Pine Road, Chicago"));
    }

    @Test
    public void withoutAccountsTheUserLinksOneOrAsksForANewConnection() {
        // No account is linked for this user, so Utility Billing opens the add-account choice
        // instead of the bills.
        tapHome("Utility Billing");
        waitFor("the add-account page", () -> shown() instanceof UBAddAccountSelectionFragment && shown().getView() != null);
        View selection = shown().getView();

        // A new connection: its details go out as a CONNECT request.
        selection.findViewById(R.id.cv_add_new_account).performClick();
        // This screen is started for a result, so its intent is read from the for-result record
        // rather than getNextStartedActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UBConnectRequestActivity.class.getName(), intent.getComponent().getClassName());
        Activity connect = Robolectric.buildActivity(UBConnectRequestActivity.class, intent).setup().get();
        ((EditText) connect.findViewById(R.id.et_name)).setText("Eve Moss");
        ((EditText) connect.findViewById(R.id.et_address)).setText("7 Birch Lane");
        ((EditText) connect.findViewById(R.id.et_requestDateSpinner)).setText("01/15/2031");
        connect.findViewById(R.id.btn_submit).performClick();
        waitFor("the confirmation", () -> connect.findViewById(R.id.tv_confirmationMessage) != null);
        JsonObject sent = server.utility.serviceRequests().stream().filter(r -> email.equals(r.get("user").getAsString())).findFirst().get();
        assertEquals("CONNECT", sent.get("selected_service").getAsString());
        assertTrue(sent.get("special_instructions").getAsString().contains("7 Birch Lane"));

        // An existing account: a wrong zip code is refused, the right one links it.
        selection.findViewById(R.id.cv_add_existing_account).performClick();
        // The two question fields take the account number first and the zip code second.
        waitFor("the questions", () -> shown() instanceof UBAddExistingAccountFragment && shown().getView() != null
                && ((LinearLayout) shown().getView().findViewById(R.id.ll_questions)).getChildCount() == 2);
        LinearLayout questions = shown().getView().findViewById(R.id.ll_questions);
        ((EditText) questions.getChildAt(0)).setText("100-2002");
        ((EditText) questions.getChildAt(1)).setText("99999");
        shown().getView().findViewById(R.id.btn_submit).performClick();
        waitFor("the refusal", () -> "No account matches that account number and zip code.".equals(latestDialogMessage()));
        // The refusal left nothing linked.
        assertEquals(0, server.user(email).ub.size());

        ((EditText) questions.getChildAt(1)).setText("62702");
        shown().getView().findViewById(R.id.btn_submit).performClick();
        waitFor("the bills", () -> shown() instanceof UtilityBillingMainFragment && shown().getView() != null);
        // The right zip, 62702, links 100-2002 as the user's first account.
        assertEquals("100-2002", server.user(email).ub.get(0).getAsJsonObject().get("AccountNumber").getAsString());
        TextView total = shown().getView().findViewById(R.id.tv_currentBalanceValue);
        // 100-2002 shows a zero balance.
        waitFor("the balance", () -> "$0.00".equals(total.getText().toString()) && total.getVisibility() == View.VISIBLE);
    }

    /** Opens a fragment over the home as the profile does, and returns its card page. */
    private WebView openCardPage(Fragment page) {
        // Added to the back stack, so the page can close by popping back to the screen shown
        // before.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).addToBackStack(null).commit();
        waitFor("the card page", () -> page.getView() != null);
        return page.getView().findViewById(R.id.paymentMethodWebView);
    }

    @Test
    public void cardPagesComeFromTheServerAndCloseOnceTheCardIsSaved() {
        String source = server.utility.addPaymentMethod(email, "Visa", "04/30", true);
        UBManagePaymentMethodFragment manage = new UBManagePaymentMethodFragment();
        Bundle args = new Bundle();
        args.putString("sourceId", source);
        manage.setArguments(args);
        WebView page = openCardPage(manage);
        // A shadow WebView loads nothing; it only records the last URL given to it.
        waitFor("the edit page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The edit page is card.html on the server, with a token first and the source id last.
        assertTrue(url, url.startsWith(server.server() + "/pages/card.html?token=") && url.endsWith("&source_id=" + source));

        // The provider's page reaches its "saved" page: the card page closes.
        shadowOf(page).getWebViewClient().onPageStarted(page, server.server() + "/pages/card_saved.html", null);
        waitFor("the card page to close", () -> !(shown() instanceof UBManagePaymentMethodFragment));

        WebView add = openCardPage(new UBAddPaymentMethodFragment());
        waitFor("the add page", () -> shadowOf(add).getLastLoadedUrl() != null);
        // The add page gets only a hex token and no source_id.
        assertTrue(shadowOf(add).getLastLoadedUrl().matches(".*/pages/card\\.html\\?token=[0-9a-f]+"));

        // Someone else's card cannot be changed.
        args = new Bundle();
        args.putString("sourceId", "SRC-unknown");
        UBManagePaymentMethodFragment other = new UBManagePaymentMethodFragment();
        other.setArguments(args);
        openCardPage(other);
        // The server refuses an id it does not know, and the app shows its message.
        waitFor("the refusal", () -> "No such payment method.".equals(latestDialogMessage()));
    }
}
