/*
 * Turns a UBPayment into one JSON body and sends it to the payment URL through the parent's send.
 * The body holds an accounts array with accountIdentifier and amount per map entry, the amount,
 * fee and total, the payment source id, the security code, the e-mail and an optional payment
 * date. parse hands back the confirmation number.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBPayment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Sends a payment of utility bills to the city's billing system: the amount for each account, the
 * saved payment method (its source id) and the payment date. The callback gets the confirmation
 * number.
 */
public class IncodePaymentProcessAPIController extends UtilityAPIController {

    public IncodePaymentProcessAPIController(Context context) {
        super(context);
    }

    public static IncodePaymentProcessAPIController newInstance(Context context) {
        IncodePaymentProcessAPIController controller = new IncodePaymentProcessAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public IncodePaymentProcessAPIController postData(UBPayment payment) {
        JSONObject body = createBody();
        try {
            JSONArray accounts = new JSONArray();
            // One array element is added per entry in the account-to-amount map, in the map's
            // iteration order. An empty map sends an empty accounts array.
            for (Map.Entry<String, Double> entry : payment.getAccountsPaymentAmount().entrySet()) {
                JSONObject account = new JSONObject();
                account.put("accountIdentifier", entry.getKey());
                account.put("amount", entry.getValue());
                accounts.put(account);
            }
            body.put("accounts", accounts);
            body.put("paymentAmount", payment.getPaymentAmount());
            body.put("transactionFee", payment.getTransactionFee());
            body.put("totalPaymentAmount", payment.getTotalPaymentAmount());
            body.put("sourceId", payment.getPaymentMethodSourceId());
            body.put("securityCode", payment.getSecurityCode());
            body.put("email", payment.getUserEmail());
            // A null date leaves the paymentDate key out entirely.
            if (payment.getPaymentDate() != null) {
                // Formatted with Locale.US, so the digits are ASCII whatever the device locale.
                body.put("paymentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(payment.getPaymentDate().getTime()));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        send(body);
        return this;
    }

    @Override
    protected String getUrl() {
        return APIConstant.getIncodePaymentProcessAPI();
    }

    @Override
    protected Object parse(JsonObject response) {
        JsonObject data = response.getAsJsonObject("response_data");
        // A missing response_data or confirmationNumber yields an empty string, not a failure.
        return data != null && data.has("confirmationNumber") ? data.get("confirmationNumber").getAsString() : "";
    }
}
