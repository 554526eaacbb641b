/*
 * Sends the account identifier, in the body from createBody, to the services URL and turns the
 * response_data array into a list of UBAccountService. Sending is done by the inherited send; this
 * class supplies the body, getUrl and parse.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBAccountService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the metered services of a utility account (water, electric, ...): a list of
 * UBAccountService.
 */
public class GetUBServicesAPIController extends UtilityAPIController {

    public GetUBServicesAPIController(Context context) {
        super(context);
    }

    public static GetUBServicesAPIController newInstance(Context context) {
        GetUBServicesAPIController controller = new GetUBServicesAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /**
     * A failed put is handed to Print.printMessage, and the body is sent without the identifier.
     */
    public GetUBServicesAPIController postData(String accountIdentifier) {
        JSONObject body = createBody();
        try {
            body.put("accountIdentifier", accountIdentifier);
        } catch (Exception e) {
            Print.printMessage(e);
        }
        send(body);
        return this;
    }

    @Override
    protected String getUrl() {
        return APIConstant.getUBServicesAPI();
    }

    @Override
    protected Object parse(JsonObject response) throws Exception {
        ArrayList<UBAccountService> services = new ArrayList<>();
        // No response_data gives an empty list. A response_data that is not an array throws from
        // getAsJsonArray.
        JsonArray array = response.has("response_data") ? response.getAsJsonArray("response_data") : new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            // Each element is reparsed into org.json, so missing fields fall back to an empty
            // string from optString and false from optBoolean.
            JSONObject json = new JSONObject(array.get(i).toString());
            UBAccountService service = new UBAccountService();
            service.setServiceId(json.optString("ServiceId"));
            service.setServiceDescription(json.optString("ServiceDescription"));
            service.setMeterGroup(json.optString("MeterGroup"));
            service.setRemoteReadId(json.optString("RemoteReadId"));
            // optBoolean also accepts the strings true and false, in any case.
            service.setIsSmartMeter(json.optBoolean("IsSmartMeter"));
            // Coordinates stay as text; nothing here checks that they are numbers.
            service.setLatitude(json.optString("Latitude"));
            service.setLongitude(json.optString("Longitude"));
            services.add(service);
        }
        return services;
    }
}
