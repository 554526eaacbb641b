/*
 * Calls the database cache endpoint through one shared controller. getController reuses a static
 * instance, rebinds its context and resets its request. queryList sends the form fields built by
 * createRequestObject, and postSuccess hands the raw response JSON to the callback as a string.
 * Unlike the JSON-wrapped requests, each field here is its own form part.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GetMainAPIController extends APIController<JsonObject> {

    public GetMainAPIController(Context context) {
        super(context);
    }

    private static GetMainAPIController controller;

    public static GetMainAPIController getController(Context context) {

        if (controller == null) {
            controller = new GetMainAPIController(context);
        }

        // The static instance outlives its first caller, so each call points it at the current
        // context.
        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }

    public GetMainAPIController postData() {
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .getMain(APIConstant.getDatabaseCacheUrl(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject body) {
        try {
            if (callback != null) {
                callback.postSuccess(body.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    private void sendPostFailCallback(JsonObject body) {
        try {
            if (body.has("response_message")) {
                postCallbackFail(body.get("response_message").getAsString());
            }
        } catch (Exception e) {
            postCallbackFail("Something went wrong.");
        }
    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        return createRequestObject(this.context);
    }

    /**
     * Builds one form part per field. Both device_id and deviceuid carry the same device id. The
     * timestamp comes from the stored DB API timestamp. The method is static, so it can be used
     * without a controller instance.
     */
    public static HashMap<String, RequestBody> createRequestObject(Context context) {
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        data.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        data.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        data.put("deviceuid", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        data.put("timestamp", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getDBApiTimestamp()));
        data.put("app_type", RequestBody.create(MediaType.parse("multipart/form-data"), "1"));

        String language = AppPreference.getInstance(context).getAppLanguage();
        // A missing or empty saved language falls back to "en", so the language part is always
        // sent.
        if (language == null || language.isEmpty()) {
            language = "en";
        }

        data.put("language", RequestBody.create(MediaType.parse("multipart/form-data"), language));

        // The web login session is preferred over the stored session id. The key is sessionkey,
        // with no underscore, and it is sent only for a logged-in user.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            data.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            data.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        }
        return data;
    }
}
