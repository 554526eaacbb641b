/*
 * Searches for issues near the user for a given issue type and menu, and returns them as
 * `NearestIssue` objects. `postData` stores both ids, cancels the pending call and sends a
 * multipart request with one part per field. `postSuccess` accepts the response only when
 * `response_status.response_code` is 1, then turns each element of `response_status.response_data`
 * into a `NearestIssue`. The callback is invoked directly rather than posted to a handler.
 */
package com.my.city.app.apicontroller;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.NearestIssue;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetSearchNearestIssueAPIController extends APIController<JsonObject> {
    /**
     * Shared instance from `getSearchNearestIssueAPIController`, rebound to the caller's context
     * each time.
     */
    private static GetSearchNearestIssueAPIController controller;
    /**
     * Last menu id and issue type, stored by `queryNearestIssue` so `queryList` can repeat the
     * same search.
     */
    private String ITEM_MENU_ID;
    private boolean hasMore;
    private String issue_type_id;


    public static GetSearchNearestIssueAPIController getSearchNearestIssueAPIController(Context context) {
        if (controller == null) {
            controller = new GetSearchNearestIssueAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        queryNearestIssue(issue_type_id, ITEM_MENU_ID);
    }

    public GetSearchNearestIssueAPIController(Context context) {
        super(context);
    }

    public GetSearchNearestIssueAPIController postData(String issue_type_id, String ITEM_MENU_ID) {
        controller.queryNearestIssue(issue_type_id, ITEM_MENU_ID);
        return this;
    }

    private void queryNearestIssue(String issue_type_id, String ITEM_MENU_ID) {
        // Both ids are stored before sending. A null `issue_type_id` throws at `trim()` before any
        // request is built.
        this.issue_type_id = issue_type_id;
        this.ITEM_MENU_ID = ITEM_MENU_ID;
        cancelWebService();
        // Note the argument order: `createRequest` takes the menu id first and the trimmed issue
        // type second.
        service = WebServiceController.getInstance(context).createRAIAPICaller().searchNearestIssue(APIConstant.getNearestIssueAPI(), createRequest(ITEM_MENU_ID, issue_type_id.trim()));
    }


    @Override
    public void cancelWebService() {
        // Cancels only when a call exists, Retrofit does not report it as executed or enqueued,
        // and it is not already cancelled.
        if (service != null && !service.isExecuted() && !service.isCanceled())
            service.cancel();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            if (isOKEY(json)) {
                ArrayList<NearestIssue> array = new ArrayList<>();
                // The list sits under `response_status`, not at the top level; an empty array
                // still gives a success with an empty list.
                JsonObject jobj = json.getAsJsonObject("response_status");
                JsonArray jarray = jobj.getAsJsonArray("response_data");
                for (int i = 0; i < jarray.size(); i++) {
                    JsonObject object = jarray.get(i).getAsJsonObject();
                    // Each element is re-serialized to text because the `NearestIssue` constructor
                    // takes a JSON string.
                    NearestIssue issue = new NearestIssue(object.toString());
                    array.add(issue);
                }

                callback.postSuccess(array);
            } else {
                // The failure message is read from the top-level "response_message". If that key
                // is missing, `get` returns null, the call throws, and the catch block posts the
                // generic message instead.
                callback.postFail(this, json.get("response_message").getAsString());
            }
        } catch (Exception e) {
            Print.log(e);
            callback.postFail(this, "Something went wrong.");

        }
    }

    /**
     * Reads `response_code` from the nested `response_status` object. A missing object or key, or
     * a non-numeric value, returns false; for example, 1 gives true and 0 gives false.
     */
    public static boolean isOKEY(JsonObject json) {
        int code = 0;
        try {
            JsonObject res = json.getAsJsonObject("response_status");
            code = res.get("response_code").getAsInt();
        } catch (Exception e) {
            Print.log(e);
            return false;
        }
        return code == 1;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t)
    {
        // A call stopped by cancelWebService reports nothing.
        if (call.isCanceled()) {
            return;
        }
        // An `UnknownHostException` means the host could not be resolved and goes to
        // `onNetworkError`; anything else becomes a generic failure. Unlike the report-listing
        // controller, there is no cached fallback.
        if (t instanceof UnknownHostException)
            callback.onNetworkError();
        else
            callback.postFail(this, "Something went wrong.");
    }

    public HashMap<String, RequestBody> createRequest(String ITEM_MENU_ID, String issue_type_id) {
        HashMap<String, RequestBody> map = new HashMap<>();
        // Each field is its own multipart part rather than one JSON body.
        map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        map.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), ITEM_MENU_ID));
        // Concatenating with "" turns a null device id into the text "null" instead of failing.
        map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        map.put("issue_type_id", RequestBody.create(MediaType.parse("multipart/form-data"), issue_type_id));
        // A web-login session wins over the app session; both require the user to be logged in,
        // and otherwise no "sessionkey" part is sent.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        }
        return map;
    }

    private void dummy() {
        ArrayList<NearestIssue> array = new ArrayList<>();
        array.addAll(parseResponsedummy());
        callback.postSuccess(array);
    }

    private ArrayList<NearestIssue> parseResponsedummy() {
        ArrayList<NearestIssue> nearestIssueList = new ArrayList<>();
        try {
            String jsonString = Functions.loadJSONFromAsset(((Activity) context), "near.json");
            Print.printMessage("Near", jsonString);
            JSONObject parentJsonObj = new JSONObject(jsonString);

            JSONObject jobj = parentJsonObj.optJSONObject("response_status");

            JSONArray array = jobj.optJSONArray("response_data");
            Print.printMessage("Near", "Dummy Array " + array.length());
            if (null != array && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    NearestIssue nearestIssue;
                    nearestIssue = new NearestIssue(array.getJSONObject(i).toString());
                    nearestIssueList.add(nearestIssue);
                }
            }
        } catch (JSONException e) {
            Print.log(e);
        }

        return nearestIssueList;
    }

}
