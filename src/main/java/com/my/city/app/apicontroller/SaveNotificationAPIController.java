/*
 * Changes the user's subscription to one notification category. postData stores the category ID
 * and subscribe flag, cancels any running call, and sends both as form parts together with the
 * session key; the no-argument queryList resends the last stored pair. postSuccess turns
 * response_code "1" into success with the server message and any other code into failure.
 * onFailure ignores cancelled calls and reports host lookup errors as network errors.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;

import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class SaveNotificationAPIController extends APIController<JsonObject> {
    private static SaveNotificationAPIController controller;
    private int index;
    /**
     * These are kept so queryList() can repeat the last request; both start at 0 until postData
     * runs.
     */
    private int mCategoryId;
    private int isSubscribe;

    public SaveNotificationAPIController(Context context) {
        super(context);
    }

    public static SaveNotificationAPIController getController(Context context) {
        if (controller == null) {
            controller = new SaveNotificationAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }

    @Override
    public void queryList() {
        queryList(mCategoryId, isSubscribe);
    }

    public SaveNotificationAPIController postData(int mCategoryId, int isSubscribe) {
        controller.queryList(mCategoryId, isSubscribe);
        return this;
    }


    /**
     * Storing both values before the call lets a later queryList() resend the same change.
     */
    private void queryList(int mCategoryId, int isSubscribe) {
        this.index = index;
        this.mCategoryId = mCategoryId;
        this.isSubscribe = isSubscribe;
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.manageNotificationSubscription(), createRequest(mCategoryId, isSubscribe));
    }


    @Override
    protected void postSuccess(JsonObject data) {
        // Both stay empty when data is null, so the code fails the "1" check and postFail receives
        // an empty message.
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
                // For example, {"response_code":1,"response_message":"Saved"} gives "1" from
                // optString and calls postSuccess("Saved"), while a missing code is read as "-1"
                // and leads to postFail.
                if (responseCode.equalsIgnoreCase("1")) {
                    callback.postSuccess(responseMessage);
                } else {
                    callback.postFail(this, responseMessage);
                }
            } else {
                // No callback is set, so there is no one to report the result to.
            }
        } catch (Exception e) {
            Print.log(e);
            // After an exception the generic message is sent only if a callback exists; otherwise
            // the error is just logged.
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
        handler.post(() -> {
            // A host lookup failure is reported as a network error; all other transport failures
            // get the generic message.
            if (t instanceof UnknownHostException) {
                callback.onNetworkError();
            } else {
                callback.postFail(this, "Something went wrong.");
            }
        });
    }


    private HashMap<String, RequestBody> createRequest(int mCategoryId, int isSubscribe) {
        HashMap<String, RequestBody> map = createRequest();

        try {
            // The web login session wins over the app session, and no session_key is sent for a
            // logged-out user.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                map.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                map.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
            }
            // Both integers are sent as decimal text parts, so category 7 with subscribe 1 becomes
            // "7" and "1".
            map.put("category_id", RequestBody.create(MediaType.parse("multipart/form-data"), mCategoryId + ""));
            map.put("subscribe", RequestBody.create(MediaType.parse("multipart/form-data"), isSubscribe + ""));
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return map;
    }

}
