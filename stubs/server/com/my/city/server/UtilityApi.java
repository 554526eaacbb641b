// Replacement for the city's server: the city's utility billing system (accounts, bills, usage,
// payments, autopay, payment methods, service requests).
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.my.city.server.CityServer.fail;
import static com.my.city.server.CityServer.ok;

/**
 * The utility endpoints. The city's accounts come from city.json ("utility"); balances, bills and
 * payments change as the app pays. An account is the user's once linked (User.ub). The server calls
 * these while holding its lock; the test hooks are synchronized on the server.
 */
public final class UtilityApi {
    private final CityServer s;
    private final JsonObject settings;
    private final JsonArray requestTypes;
    private final JsonArray questions;
    /** The city's accounts by account number, each with Balance, Transactions and Services. */
    private final Map<String, JsonObject> ledger = new LinkedHashMap<>();
    private final Map<String, JsonArray> paymentMethods = new HashMap<>();
    /** Autopay enrolments by user id and account number. */
    private final Map<String, JsonObject> autoPay = new HashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final List<JsonObject> serviceRequests = new ArrayList<>();
    /** The bill PDFs that bill_pdf wrote, by file name (the transaction id and ".pdf"). */
    private final Map<String, byte[]> billPdfs = new HashMap<>();

    private UtilityApi(CityServer s) {
        this.s = s;
        JsonObject utility = JsonParser.parseString(new String(CityServer.resource("city.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("utility");
        settings = utility.getAsJsonObject("settings");
        requestTypes = utility.getAsJsonArray("service_request_types");
        questions = utility.getAsJsonArray("questions");
        for (JsonElement e : utility.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            for (JsonElement t : a.getAsJsonArray("Transactions")) {
                // "-N:DD" is day DD of the month N months ago, so the bills are always recent.
                String[] when = t.getAsJsonObject().get("TransactionDate").getAsString().substring(1).split(":");
                t.getAsJsonObject().addProperty("TransactionDate", YearMonth.now().minusMonths(Integer.parseInt(when[0]))
                        .atDay(Integer.parseInt(when[1])).toString());
            }
            ledger.put(a.get("AccountNumber").getAsString(), a);
        }
    }

    static UtilityApi register(CityServer s) {
        UtilityApi api = new UtilityApi(s);
        s.route("utility/site_setting", api::siteSetting);
        s.route("utility/questions", api::questions);
        s.route("utility/register_existing_account", api::registerExisting);
        s.route("utility/account_detail", api::accountDetail);
        s.route("utility/bill_pdf", api::billPdf);
        s.route("utility/services", api::services);
        s.route("utility/tsm_info", api::usage);
        s.route("utility/payment_methods", api::paymentMethods);
        s.route("utility/payment_method_url", api::paymentMethodUrl);
        s.route("utility/payment", api::pay);
        s.route("utility/autopay/info", api::autoPayInfo);
        s.route("utility/autopay/register", r -> api.enrolAutoPay(r, false));
        s.route("utility/autopay/edit", r -> api.enrolAutoPay(r, true));
        s.route("utility/autopay/cancel", api::cancelAutoPay);
        s.route("utility/service_request_types", api::requestTypes);
        s.route("utility/service_request", api::serviceRequest);
        return api;
    }

    // ---- helpers ---------------------------------------------------------------------------

    private JsonObject config() {
        return settings.getAsJsonObject("Configuration");
    }

    private boolean flag(String key) {
        return config().get(key).getAsBoolean();
    }

    /** The linked account with this number or Id, else null. */
    private static JsonObject linked(User u, String key) {
        for (JsonElement e : u.ub) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("AccountNumber").getAsString().equalsIgnoreCase(key) || a.get("Id").getAsString().equalsIgnoreCase(key)) {
                return a;
            }
        }
        return null;
    }

    /** The city's record of a linked account, else null. */
    private JsonObject record(User u, String key) {
        JsonObject a = linked(u, key);
        return a == null ? null : ledger.get(a.get("AccountNumber").getAsString());
    }

    private static JsonObject basic(JsonObject record) {
        JsonObject b = record.deepCopy();
        for (String k : new String[] {"Balance", "CurrentBillTransactionId", "Transactions", "Services"}) {
            b.remove(k);
        }
        return b;
    }

    private static JsonObject financial(JsonObject record) {
        JsonObject f = new JsonObject();
        f.addProperty("Balance", record.get("Balance").getAsDouble());
        f.addProperty("CurrentBillTransactionId", record.get("CurrentBillTransactionId").getAsString());
        return f;
    }

    private JsonObject method(User u, String sourceId) {
        for (JsonElement e : paymentMethods.getOrDefault(u.id, new JsonArray())) {
            if (e.getAsJsonObject().get("sourceId").getAsString().equals(sourceId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    // ---- endpoints -------------------------------------------------------------------------

    private JsonObject siteSetting(Req r) {
        JsonObject data = new JsonObject();
        JsonArray value = new JsonArray();
        value.add(settings.deepCopy());
        data.add("value", value);
        return ok(data);
    }

    private JsonObject questions(Req r) {
        return ok("", questions.deepCopy());
    }

    /** questionnaire [{key, value}]: the account number and the service zip must match one account. */
    private JsonObject registerExisting(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        Map<String, String> answers = new HashMap<>();
        if (r.json.has("questionnaire")) {
            for (JsonElement e : r.json.getAsJsonArray("questionnaire")) {
                answers.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("value").getAsString().trim());
            }
        }
        JsonObject record = ledger.get(answers.getOrDefault("AccountNumber", ""));
        if (record == null || !record.get("ServiceAddressZip").getAsString().equals(answers.get("ServiceZip"))) {
            return fail("No account matches that account number and zip code.");
        }
        if (linked(r.user, record.get("AccountNumber").getAsString()) != null) {
            return fail("This account is already linked.");
        }
        r.user.ub.add(basic(record));
        JsonObject data = new JsonObject();
        data.add("AccountBasic", basic(record));
        data.add("AccountFinancial", financial(record));
        return ok("Account linked.", data);
    }

    /** accountIdentifier (Id): the account, its balance, its bills and payments, its autopay. */
    private JsonObject accountDetail(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        JsonObject record = record(r.user, r.get("accountIdentifier"));
        if (record == null) {
            return fail("This account is not linked to you.");
        }
        JsonObject data = new JsonObject();
        data.add("AccountBasic", basic(record));
        data.add("AccountFinancial", financial(record));
        JsonArray transactions = new JsonArray();
        for (JsonElement t : record.getAsJsonArray("Transactions")) {
            JsonObject copy = t.getAsJsonObject().deepCopy();
            copy.add("AccountNumber", record.get("AccountNumber"));
            transactions.add(copy);
        }
        data.add("Transactions", transactions);
        data.add("AutoPay", autoPayOf(r.user, record));
        return ok(data);
    }

    /** transactionId: writes that bill's PDF and answers its address. */
    private JsonObject billPdf(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        String id = r.get("transactionId");
        for (JsonElement e : r.user.ub) {
            JsonObject record = ledger.get(e.getAsJsonObject().get("AccountNumber").getAsString());
            for (JsonElement t : record.getAsJsonArray("Transactions")) {
                if (!id.isEmpty() && t.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    billPdfs.put(id + ".pdf", pdf(record.get("AccountNumber").getAsString(), t.getAsJsonObject()));
                    return ok("", new com.google.gson.JsonPrimitive(s.server() + "/bills/" + id + ".pdf"));
                }
            }
        }
        return fail("No bill was found.");
    }

    /** The PDF that bill_pdf wrote under this file name, or null. */
    byte[] billPdf(String name) {
        synchronized (s) {
            return billPdfs.get(name);
        }
    }

    /** A plain one-page PDF of the bill: the account, the date and the amount. */
    private static byte[] pdf(String account, JsonObject bill) {
        String text = "BT /F1 16 Tf 72 720 Td 24 TL (Springfield Utilities - Bill) Tj T* (Account " + account + ") Tj"
                + " T* (Date " + bill.get("TransactionDate").getAsString() + ") Tj"
                + String.format(java.util.Locale.US, " T* (Amount $%.2f) Tj ET", bill.get("Amount").getAsDouble());
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private JsonObject services(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        JsonObject record = record(r.user, r.get("accountIdentifier"));
        if (record == null) {
            return fail("This account is not linked to you.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("Services")) {
            JsonObject copy = e.getAsJsonObject().deepCopy();
            copy.remove("MonthlyUsage");
            list.add(copy);
        }
        return ok("", list);
    }

    /** accountIdentifier, serviceId, startDate, endDate: the metered usage by month in that range. */
    private JsonObject usage(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        JsonObject record = record(r.user, r.get("accountIdentifier"));
        JsonObject service = null;
        for (JsonElement e : record == null ? new JsonArray() : record.getAsJsonArray("Services")) {
            if (e.getAsJsonObject().get("ServiceId").getAsString().equals(r.get("serviceId"))) {
                service = e.getAsJsonObject();
            }
        }
        if (service == null) {
            return fail("No such service.");
        }
        YearMonth from;
        YearMonth to;
        try {
            from = YearMonth.from(LocalDate.parse(r.get("startDate")));
            to = YearMonth.from(LocalDate.parse(r.get("endDate")));
        } catch (Exception e) {
            return fail("Please give the dates as yyyy-MM-dd.");
        }
        JsonArray usage = service.getAsJsonArray("MonthlyUsage");
        JsonArray consumption = new JsonArray();
        YearMonth now = YearMonth.now();
        for (YearMonth m = from; !m.isAfter(to) && !m.isAfter(now); m = m.plusMonths(1)) {
            JsonObject month = new JsonObject();
            month.addProperty("Year", m.getYear());
            month.addProperty("Month", m.getMonthValue());
            // A year earlier the household used a tenth less.
            double base = usage.get(m.getMonthValue() - 1).getAsDouble();
            month.addProperty("Amount", m.isAfter(now.minusMonths(12)) ? base : round(base * 0.9));
            consumption.add(month);
        }
        JsonObject data = new JsonObject();
        for (String k : new String[] {"ClientId", "AppKey", "AppSecret", "TsmHtml", "ChartInfo", "DataSeries", "SmartMeterInfo"}) {
            data.addProperty(k, "");
        }
        data.add("Consumption", consumption);
        return ok(data);
    }

    private JsonObject paymentMethods(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        return ok("", paymentMethods.getOrDefault(r.user.id, new JsonArray()).deepCopy());
    }

    /**
     * [source_id]: the payment provider's card page, to add a card or change the given one. The
     * provider's page stands in as a static page (it saves nothing; tests add cards with
     * addPaymentMethod).
     */
    private JsonObject paymentMethodUrl(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        String source = r.get("source_id");
        if (!source.isEmpty() && method(r.user, source) == null) {
            return fail("No such payment method.");
        }
        String token = CityServer.random();
        JsonObject data = new JsonObject();
        data.addProperty("add_url", s.server() + "/pages/card.html?token=" + token);
        data.addProperty("edit_url", source.isEmpty() ? "" : s.server() + "/pages/card.html?token=" + token + "&source_id=" + source);
        data.addProperty("token", token);
        return ok(data);
    }

    /** accounts [{accountIdentifier (number), amount}], sourceId: pays against the balances. */
    private JsonObject pay(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        if (!flag("AllowOnlinePayments")) {
            return fail("Online payments are not available.");
        }
        if (method(r.user, r.get("sourceId")) == null) {
            return fail("Please choose a saved payment method.");
        }
        JsonArray accounts = r.json.has("accounts") ? r.json.getAsJsonArray("accounts") : new JsonArray();
        if (accounts.size() == 0) {
            return fail("Please choose an account to pay.");
        }
        double total = 0;
        for (JsonElement e : accounts) {
            String number = e.getAsJsonObject().get("accountIdentifier").getAsString();
            double amount = round(e.getAsJsonObject().get("amount").getAsDouble());
            JsonObject record = record(r.user, number);
            if (record == null) {
                return fail("Account " + number + " is not linked to you.");
            }
            double balance = record.get("Balance").getAsDouble();
            if (amount <= 0) {
                return fail("Please enter an amount above zero.");
            }
            if (!flag("AllowOverpayments") && amount > Math.max(balance, 0)) {
                return fail("The amount is more than the balance of account " + number + ".");
            }
            if (!flag("AllowPartialPayments") && amount < balance) {
                return fail("The whole balance of account " + number + " must be paid.");
            }
            total += amount;
        }
        double max = Double.parseDouble(config().get("MaxAllowedPayment").getAsString());
        if (max > 0 && total > max) {
            return fail("A payment can be at most " + max + ".");
        }
        String confirmation = "SPF-" + (7000 + Integer.parseInt(s.newId()));
        for (JsonElement e : accounts) {
            String number = e.getAsJsonObject().get("accountIdentifier").getAsString();
            double amount = round(e.getAsJsonObject().get("amount").getAsDouble());
            JsonObject record = record(r.user, number);
            record.addProperty("Balance", round(record.get("Balance").getAsDouble() - amount));
            JsonObject t = new JsonObject();
            t.addProperty("Id", "T-" + s.newId());
            t.addProperty("TransactionDate", LocalDate.now().toString());
            t.addProperty("Description", "Payment " + confirmation);
            t.addProperty("Amount", -amount);
            record.getAsJsonArray("Transactions").add(t);
        }
        JsonObject payment = r.json.deepCopy();
        payment.remove("session_key");
        payment.addProperty("confirmationNumber", confirmation);
        payment.addProperty("user", r.user.email);
        payments.add(payment);
        JsonObject data = new JsonObject();
        data.addProperty("confirmationNumber", confirmation);
        return ok("Payment received.", data);
    }

    private JsonObject autoPayInfo(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        JsonObject record = record(r.user, r.get("accountIdentifier"));
        if (record == null) {
            return fail("This account is not linked to you.");
        }
        return ok(autoPayOf(r.user, record));
    }

    /** The user's autopay of the account; not enrolled (no sourceId) when there is none. */
    private JsonObject autoPayOf(User u, JsonObject record) {
        JsonObject enrolled = autoPay.get(u.id + ":" + record.get("AccountNumber").getAsString());
        if (enrolled != null) {
            return enrolled.deepCopy();
        }
        JsonObject none = new JsonObject();
        none.addProperty("userName", u.email);
        none.add("accountIdentifier", record.get("AccountNumber"));
        none.addProperty("sourceId", "");
        none.addProperty("paymentDay", 0);
        return none;
    }

    /** day, sourceId, accountIdentifier (number): enrols (or, when editing, changes) autopay. */
    private JsonObject enrolAutoPay(Req r, boolean edit) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        if (!flag("AllowAutoPayments")) {
            return fail("Autopay is not available.");
        }
        JsonObject record = record(r.user, r.get("accountIdentifier"));
        if (record == null) {
            return fail("This account is not linked to you.");
        }
        String number = record.get("AccountNumber").getAsString();
        if (edit != autoPay.containsKey(r.user.id + ":" + number)) {
            return fail(edit ? "This account is not enrolled in autopay." : "This account is already enrolled in autopay.");
        }
        if (method(r.user, r.get("sourceId")) == null) {
            return fail("Please choose a saved payment method.");
        }
        int day;
        try {
            day = Integer.parseInt(r.get("day"));
        } catch (NumberFormatException e) {
            return fail("Please choose a payment day.");
        }
        int min = flag("RestrictDraftDateRange") ? config().get("DraftDateMinPaymentDay").getAsInt() : 1;
        int max = flag("RestrictDraftDateRange") ? config().get("DraftDateMaxPaymentDay").getAsInt() : 28;
        if (flag("AllowDraftOnDueDateOnly") ? day != 0 : day < min || day > max) {
            return fail("Please choose a payment day from " + min + " to " + max + ".");
        }
        JsonObject enrolled = new JsonObject();
        enrolled.addProperty("userName", r.user.email);
        enrolled.addProperty("accountIdentifier", number);
        enrolled.addProperty("sourceId", r.get("sourceId"));
        enrolled.addProperty("paymentDay", day);
        autoPay.put(r.user.id + ":" + number, enrolled);
        return ok(edit ? "Autopay updated." : "Enrolled in autopay.", enrolled.deepCopy());
    }

    private JsonObject cancelAutoPay(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        JsonObject record = record(r.user, r.get("accountIdentifier"));
        if (record == null || autoPay.remove(r.user.id + ":" + record.get("AccountNumber").getAsString()) == null) {
            return fail("This account is not enrolled in autopay.");
        }
        return ok("Autopay cancelled.", null);
    }

    private JsonObject requestTypes(Req r) {
        return ok("", flag("ShowServiceRequests") ? requestTypes.deepCopy() : new JsonArray());
    }

    /**
     * account_number, selected_service, special_instructions, [request_date]. CONNECT needs no
     * account (a new service) but the details; every other request is about a linked account.
     */
    private JsonObject serviceRequest(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        String service = r.get("selected_service");
        boolean known = false;
        for (JsonElement e : requestTypes) {
            known |= e.getAsJsonObject().get("value").getAsString().equals(service);
        }
        if (service.equals("CONNECT") && !flag("EnableConnectService") || service.equals("DISCONNECT") && !flag("EnableDisconnectService")
                || !known && !service.equals("CONNECT") && !service.equals("DISCONNECT")) {
            return fail("This service request is not available.");
        }
        if (service.equals("CONNECT") ? r.get("special_instructions").isEmpty() : record(r.user, r.get("account_number")) == null) {
            return fail(service.equals("CONNECT") ? "Please give the service address." : "This account is not linked to you.");
        }
        JsonObject request = new JsonObject();
        request.addProperty("id", s.newId());
        request.addProperty("user", r.user.email);
        for (String k : new String[] {"account_number", "selected_service", "special_instructions", "request_date"}) {
            request.addProperty(k, r.get(k));
        }
        serviceRequests.add(request);
        JsonObject data = new JsonObject();
        data.add("request_id", request.get("id"));
        return ok("success", data);
    }

    // ---- test hooks (what the city's staff or the card page would do) --------------------------

    /** Saves a card for the user, as the payment provider's card page does; returns its source id. */
    public String addPaymentMethod(String email, String nameOne, String nameTwo, boolean isDefault) {
        synchronized (s) {
            User u = s.users.get(email.toLowerCase());
            JsonObject m = new JsonObject();
            String id = "SRC-" + s.newId();
            m.addProperty("display_name_one", nameOne);
            m.addProperty("display_name_two", nameTwo);
            m.addProperty("sourceId", id);
            m.addProperty("type", "card");
            m.addProperty("isDefault", isDefault);
            paymentMethods.computeIfAbsent(u.id, k -> new JsonArray()).add(m);
            return id;
        }
    }

    /** Links an account to the user, as linking it in the app does. */
    public void link(String email, String accountNumber) {
        synchronized (s) {
            s.users.get(email.toLowerCase()).ub.add(basic(ledger.get(accountNumber)));
        }
    }

    public double balance(String accountNumber) {
        synchronized (s) {
            return ledger.get(accountNumber).get("Balance").getAsDouble();
        }
    }

    public JsonObject autoPay(String email, String accountNumber) {
        synchronized (s) {
            JsonObject a = autoPay.get(s.users.get(email.toLowerCase()).id + ":" + accountNumber);
            return a == null ? null : a.deepCopy();
        }
    }

    public List<JsonObject> payments() {
        synchronized (s) {
            return new ArrayList<>(payments);
        }
    }

    public List<JsonObject> serviceRequests() {
        synchronized (s) {
            return new ArrayList<>(serviceRequests);
        }
    }

    /** Changes one of the city's billing settings (a flag or a value). */
    public void setSetting(String key, Object value) {
        synchronized (s) {
            if (value instanceof Boolean) {
                config().addProperty(key, (Boolean) value);
            } else if (value instanceof Number) {
                config().addProperty(key, (Number) value);
            } else {
                config().addProperty(key, String.valueOf(value));
            }
        }
    }
}
