/*
 * Posts one JSON body as a single POST_JSON part, then rebuilds the account from response_data.
 * The body holds the city, the device, api_version 6.0, the account identifier and, for a
 * logged-in user, a session key. The basic fields come from
 * RegisterExistingUBAccountAPIController.parseRegisteredAccountInfo, the transaction list from
 * parseTransactions and the autopay data from AddUpdateAutoPayAPIController.parseAutoPayInfo.
 * accountNumber is remembered when postData runs, so a failed reply can still name the account.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.model.UBAccountFinancial;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fetches the details of a utility account: its basic data and its balance. The callback gets a
 * list holding the refreshed account.
 */
public class GetUBAccountDetailAPIController extends APIController<JsonObject> {

    public GetUBAccountDetailAPIController(Context context) {
        super(context);
    }

    public static GetUBAccountDetailAPIController newInstance(Context context) {
        GetUBAccountDetailAPIController controller = new GetUBAccountDetailAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Filled by postData and read back in postSuccess, so a controller reused for another account
     * reports the latest account on failure.
     */
    private String accountNumber = "";

    public GetUBAccountDetailAPIController postData(Account account) {
        // The number is kept for failure reports, while the identifier, a separate value, is what
        // the server is asked for.
        accountNumber = account.getAccountNumber();
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("api_version", "6.0");
            bodyJson.put("accountIdentifier", account.getAccountIdentifier());
            AppPreference preference = AppPreference.getInstance(context);
            // A web-login session key takes precedence over the stored session id. Neither is sent
            // unless the user is logged in, so a guest request carries no session_key.
            if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getWebLoginSession());
            } else if (preference.hasSessionData() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The whole body travels as one part named POST_JSON in the request map, not as separate
        // form fields.
        createRequest().put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString()));
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUBAccountDetailAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        // A failure names the account (its number), which is how the bills screen finds the
        // account whose load failed.
        if (getResponseCode() != 1 || !response.has("response_data")) {
            postCallbackFail(accountNumber);
            return;
        }
        String data = response.getAsJsonObject("response_data").toString();
        ArrayList<Account> accounts = new ArrayList<>();
        Account account = RegisterExistingUBAccountAPIController.parseRegisteredAccountInfo(data);
        // Transactions and AutoPay are read in one try. A bad transaction date stops the AutoPay
        // read too, yet the account is still returned with its basic fields.
        try {
            JSONObject json = new JSONObject(data);
            account.setUbAccountTransactions(parseTransactions(json.optJSONArray("Transactions")));
            JSONObject autoPay = json.optJSONObject("AutoPay");
            // An absent or non-object AutoPay makes optJSONObject return null, so the account's
            // autopay info is left untouched.
            if (autoPay != null) {
                account.setAutoPayInfo(AddUpdateAutoPayAPIController.parseAutoPayInfo(autoPay.toString()));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        accounts.add(account);
        // Success always carries a list of exactly one account.
        postCallbackSuccess(accounts);
    }

    /**
     * Reads the bills and payments of an account; TransactionDate is "yyyy-MM-dd".
     */
    public static ArrayList<UBAccountTransaction> parseTransactions(JSONArray array) throws Exception {
        // A null array gives an empty list, because the loop condition checks for null on each
        // pass.
        ArrayList<UBAccountTransaction> transactions = new ArrayList<>();
        // The formatter is created per call, so no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            UBAccountTransaction transaction = new UBAccountTransaction();
            transaction.setTransactionId(json.optString("Id"));
            transaction.setAccountNumber(json.optString("AccountNumber"));
            // An empty or malformed TransactionDate throws ParseException and ends the parse, so
            // the caller gets no list at all.
            transaction.setTransactionDate(format.parse(json.optString("TransactionDate")));
            transaction.setDescription(json.optString("Description"));
            // A missing or non-numeric Amount becomes 0.
            transaction.setAmount(json.optDouble("Amount", 0));
            transactions.add(transaction);
        }
        return transactions;
    }

    /**
     * Reads the balance part of an account; none gives a zero balance.
     */
    public static UBAccountFinancial parseAccountFinancialJsonObject(JSONObject json) {
        UBAccountFinancial financial = new UBAccountFinancial();
        if (json != null) {
            // Balance falls back to 0 when missing or not numeric. CurrentBillTransactionId falls
            // back to an empty string.
            financial.setBalance(json.optDouble("Balance", 0));
            financial.setCurrentBillTransactionId(json.optString("CurrentBillTransactionId"));
        }
        return financial;
    }
}
