/*
 * Fetches the notification categories and turns the reply into ManageNotificationCategoryBean
 * objects for the registered callback. A caller takes the shared instance from getController,
 * which swaps in the caller's context and resets the request, and then calls postData. postData
 * goes through queryList, which cancels any running call and starts a GET-main call with a form
 * map that carries a session key when the user is logged in. The reply arrives in postSuccess.
 * Transport failures arrive in onFailure, which posts its report through the handler.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.ManageNotificationCategoryBean;
import com.my.city.app.utils.AppPreference;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class ManageNotificationAPIController extends APIController<JsonObject> {
    /**
     * One instance is shared by every caller. getController reuses it and only replaces the
     * context, so two screens using it at the same time share one request and one callback.
     */
    private static ManageNotificationAPIController controller;
    /**
     * Remembered so the no-argument queryList can repeat the last request. It is passed to
     * createRequest as page, which does not add it to the map.
     */
    private int index;

    public ManageNotificationAPIController(Context context) {
        super(context);
    }

    public static ManageNotificationAPIController getController(Context context) {
        if (controller == null) {
            controller = new ManageNotificationAPIController(context);
        }
        // The context is replaced on every call so the shared instance works with the current
        // caller's context rather than the first one.
        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }

    @Override
    public void queryList() {
        queryList(index);
    }

    /**
     * Uses the static instance rather than this; after getController has run, both refer to the
     * same object.
     */
    public ManageNotificationAPIController postData() {
        controller.queryList(index);
        return this;
    }


    private void queryList(int index) {
        this.index = index;
        // Cancelling first means only the newest request can reach postSuccess, and onFailure
        // ignores the cancelled one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getNotificationCategoriesAPI(), createRequest(index));
    }


    @Override
    protected void postSuccess(JsonObject data) {
        // Both stay empty when data is null, so a null body goes to postFail with an empty
        // message.
        String responseCode = "";
        String responseMessage = "";
        try {
            if (data != null) {
                JSONObject jObject = new JSONObject(data.toString());
                responseMessage = jObject.optString("response_message", "");
                responseCode = jObject.optString("response_code", "-1");
                jObject.optString("response_data");
                jObject.optString("timestamp");
            }

            if (callback != null) {
                // Only "1" counts as success, and a missing response_code is read as "-1". For
                // example, {"response_code":1,"response_data":[...]} gives "1" from optString and
                // builds the list, while {"response_code":0,"response_message":"x"} calls postFail
                // with "x".
                if (responseCode.equalsIgnoreCase("1")) {
                    List<ManageNotificationCategoryBean> manageNotificationCategoryBeanList = new ArrayList<>();
                    // Each element must be an object with id, name, description and is_subscribed.
                    // A missing key makes get return null, and the exception path then sends
                    // "Something went wrong." An empty array passes an empty list to postSuccess.
                    JsonArray posts = data.getAsJsonArray("response_data");
                    for (int i = 0; i < posts.size(); i++) {
                        ManageNotificationCategoryBean manageNotificationCategoryBean = new ManageNotificationCategoryBean();
                        manageNotificationCategoryBean.setId(posts.get(i).getAsJsonObject().get("id").getAsInt());
                        manageNotificationCategoryBean.setName(posts.get(i).getAsJsonObject().get("name").getAsString());
                        manageNotificationCategoryBean.setDescription(posts.get(i).getAsJsonObject().get("description").getAsString());
                        manageNotificationCategoryBean.setIsSubscribed(posts.get(i).getAsJsonObject().get("is_subscribed").getAsInt());
                        manageNotificationCategoryBeanList.add(manageNotificationCategoryBean);
                    }
                    callback.postSuccess(manageNotificationCategoryBeanList);
                } else {
                    callback.postFail(this, responseMessage);
                }
            } else {
                Log.e("TAG", "postSuccess: >>> no callback set");
            }
        } catch (Exception e) {
            Print.log(e);
            if (callback != null) {
                callback.postFail(this, "Something went wrong.");
            }
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // A call stopped by cancelWebService reports nothing.
        if (call.isCanceled()) {
            return;
        }
        Log.e("TAG", "onFailure: >>>" + t.toString());
        handler.post(() -> {
            // An UnknownHostException, as when the host name cannot be resolved, is reported as a
            // network error; every other failure gets the generic message.
            if (t instanceof UnknownHostException) {
                callback.onNetworkError();
            } else {
                callback.postFail(this, "Something went wrong.");
            }
        });
    }


    private HashMap<String, RequestBody> createRequest(int page) {
        HashMap<String, RequestBody> map = createRequest();
        try {
            // The web login session takes precedence over the app session. Neither is sent unless
            // the user is logged in, so a logged-out request carries only the base parts from
            // createRequest().
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                map.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                map.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        Log.e("TAG", "createRequest: >>>" + new JSONObject(map));
        return map;
    }

}
