package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

/**
 * Sends a material name the recycle guide does not know, for the city to add; the callback gets the server's message.
 */
public class SubmitMaterialSuggestedNameAPIController extends APIController<JsonObject> {

    public SubmitMaterialSuggestedNameAPIController(Context context) {
        super(context);
    }

    public static SubmitMaterialSuggestedNameAPIController getController(androidx.fragment.app.FragmentActivity context) {
        SubmitMaterialSuggestedNameAPIController controller = new SubmitMaterialSuggestedNameAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public SubmitMaterialSuggestedNameAPIController postData(String name, String menuId) {
        resetRequestObject();
        addCommonParts();
        part("suggested_name", name);
        part("menu_id", menuId);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSubmitMaterialSuggestedNameAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            postCallbackSuccess(json.optString("response_message", ""));
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    /** A text part; a missing value is sent empty. */
    private void part(String key, String value) {
        addPart(key, value == null ? "" : value);
    }

    /** The parts every request carries: the city, the device, the API version and the session of a logged-in user. */
    private void addCommonParts() {
        part("city_id", Utils.city_UDID);
        part("device_id", Constants.android_DeviceId);
        part("api_version", "6.0");
        AppPreference preference = AppPreference.getInstance(context);
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            part("sessionkey", preference.getWebLoginSession());
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            part("sessionkey", preference.getSessionId());
        }
    }
}
