package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base of the utility billing calls that have no controller of their own in the first commit: the
 * body is one POST_JSON part with city_id, device_id, api_version and the session key, plus the
 * call's own fields; a reply with response_code 1 is parsed by {@link #parse}, any other fails with
 * its response_message.
 */
public abstract class UtilityAPIController extends APIController<JsonObject> {

    public UtilityAPIController(Context context) {
        super(context);
    }

    /** The address of the call. */
    protected abstract String getUrl();

    /** Reads the successful reply into what the callback gets. */
    protected abstract Object parse(JsonObject response) throws Exception;

    protected JSONObject createBody() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("api_version", "6.0");
            AppPreference preference = AppPreference.getInstance(context);
            if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getWebLoginSession());
            } else if (preference.hasSessionData() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return bodyJson;
    }

    protected void send(JSONObject bodyJson) {
        createRequest().put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString()));
        queryList();
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(getUrl(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        if (getResponseCode() != 1) {
            postCallbackFail(response.has("response_message") ? response.get("response_message").getAsString() : "");
            return;
        }
        try {
            postCallbackSuccess(parse(response));
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }
}
