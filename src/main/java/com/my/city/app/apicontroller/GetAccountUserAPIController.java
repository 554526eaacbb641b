/*
 * Posts the city, device, API version and session key as one JSON part, then splits the reply's
 * response_data into the utility and waste lists. postData builds the body and calls queryList.
 * postSuccess checks the code, then runs parseAccounts on each list; parseAccounts turns every
 * entry into an Account through parseUBAccountJson and stamps it with the list it came from.
 * parseUBAccountJson is public and static, so other code can read an account from the same JSON
 * shape.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fetches the accounts linked to the logged-in user: a map with the utility accounts under "UB"
 * and the waste accounts under "WA".
 */
public class GetAccountUserAPIController extends APIController<JsonObject> {
    /**
     * The same strings serve as the keys inside response_data, the keys of the result map and the
     * account types set on each Account.
     */
    public static final String UB = "UB";
    public static final String WA = "WA";
    /**
     * Set by screens that need only the waste accounts.
     */
    public static boolean waste_account_only;

    public GetAccountUserAPIController(Context context) {
        super(context);
    }

    public static GetAccountUserAPIController newInstance(Context context) {
        GetAccountUserAPIController controller = new GetAccountUserAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetAccountUserAPIController postData() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("api_version", "6.0");
            AppPreference preference = AppPreference.getInstance(context);
            // A web login session is preferred over the app session id. Both need isUserLogin, and
            // with neither the body has no session_key.
            if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getWebLoginSession());
            } else if (preference.hasSessionData() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The body's text is sent as a single POST_JSON part.
        createRequest().put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString()));
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUserAccountsAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            // The code is checked before response_data is touched; on failure only the server's
            // message is passed on.
            if (getResponseCode() != 1) {
                postCallbackFail(response.has("response_message") ? response.get("response_message").getAsString() : "");
                return;
            }
            JsonObject data = response.getAsJsonObject("response_data");
            HashMap<String, ArrayList<Account>> accounts = new HashMap<>();
            // Both keys are always in the map, because a missing UB or WA array makes
            // getAsJsonArray return null and parseAccounts turns that into an empty list. A
            // missing response_data throws and fails with the generic message.
            accounts.put(UB, parseAccounts(data.getAsJsonArray(UB), UB));
            accounts.put(WA, parseAccounts(data.getAsJsonArray(WA), WA));
            postCallbackSuccess(accounts);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    private static ArrayList<Account> parseAccounts(JsonArray array, String type) throws Exception {
        ArrayList<Account> accounts = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            // Each entry is turned into org.json through its text so that parseUBAccountJson can
            // read it.
            Account account = parseUBAccountJson(new JSONObject(array.get(i).toString()));
            // This overrides the UB type that parseUBAccountJson sets, so an entry of the WA list
            // ends up as a WA account.
            account.setAccountType(type);
            accounts.add(account);
        }
        return accounts;
    }

    /**
     * Reads an account as the city's billing system describes it; a waste account also carries the
     * collection zones of its address ("zones").
     */
    public static Account parseUBAccountJson(JSONObject json) {
        Account account = new Account();
        // Every account starts as UB; code that reads waste accounts through this method must set
        // the type afterwards, as parseAccounts does.
        account.setAccountType(UB);
        // optString yields an empty string for a missing key, so every field is set even when an
        // entry is sparse.
        account.setAccountIdentifier(json.optString("Id"));
        account.setAccountNumber(json.optString("AccountNumber"));
        account.setDisplayName(json.optString("ContactFullName"));
        account.setFirstName(json.optString("FirstName"));
        account.setLastName(json.optString("LastName"));
        account.setPhoneNumber(json.optString("PhoneNumber"));
        account.setServiceAddress(json.optString("ServiceAddressLocation"));
        account.setServiceAddressCity(json.optString("ServiceAddressCity"));
        account.setServiceAddressState(json.optString("ServiceAddressState"));
        account.setServiceAddressZip(json.optString("ServiceAddressZip"));
        account.setMailingAddress(json.optString("ContactAddressLine1"));
        account.setMailingAddressLine2(json.optString("ContactAddressLine2"));
        account.setMailingAddressCity(json.optString("ContactAddressCity"));
        account.setMailingAddressState(json.optString("ContactAddressState"));
        account.setMailingAddressZip(json.optString("ContactAddressZip"));
        // zones arrives as a JSON array and is re-read by Gson through its text. With no zones
        // key, the fallback "[]" gives an empty list.
        account.setZones(new Gson().fromJson(json.optString("zones", "[]"), new TypeToken<ArrayList<WasteAddressZone>>() {
        }.getType()));
        // The whole entry is kept, so fields not mapped above stay available.
        account.setRawData(json);
        return account;
    }
}
