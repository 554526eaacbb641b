/*
 * Fetches the signed-in user's reported issues one page at a time and hands the parsed `Report`
 * list to the registered callback. `getController` hands out one shared instance, rebinding its
 * context each time. `postData(index)` records the start offset, cancels any earlier call and
 * sends the request built by `createRequest`. On a successful response, `postSuccess` checks that
 * a "my_issues" array is present and, for offset 0 only, stores the whole response in preferences
 * and caches its issues in the database. It then parses the list, posts it to the callback through
 * the handler, and updates `hasMore` and the stored timestamp. When the request fails for offset
 * 0, `onFailure` replays the stored first-page response through `postSuccess`.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Report;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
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

public class GetRAIMyReportListingAPIController extends APIController<JsonObject> {
    /**
     * One shared instance is reused by every `getController` call, so `index` and `hasMore` carry
     * over from one caller to the next.
     */
    private static GetRAIMyReportListingAPIController controller;


    public static GetRAIMyReportListingAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetRAIMyReportListingAPIController(context);
        }
        // The context is replaced on every lookup, so later preference, database and web-service
        // calls use the newest caller's context.
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }
    /**
     * Start offset of the latest request, set in `queryList(int)` before sending. `postSuccess`
     * reads it to decide whether to cache, and `onFailure` reads it to decide whether to fall back
     * to the stored response.
     */
    private int index;
    @Override
    public void queryList() {
        // Sends the request again with the last stored offset, so a retry asks for the same page.
        queryList(index);
    }
    /**
     * Only set when a response carries "has_more"; otherwise it keeps its previous value.
     */
    private boolean hasMore;

    public boolean isHasMore() {
        return hasMore;
    }

    public GetRAIMyReportListingAPIController(Context context) {
        super(context);
    }

    /**
     * The Gson object is serialized back to text because the application's shared response parser
     * takes a string.
     */
    public static ArrayList<Report> getMyReportList(Context context,JsonObject response_data) {
         return UILApplication.application.responseParser.parseReport_Response(context, response_data.toString());
    }

    public GetRAIMyReportListingAPIController postData(int index) {
        controller.queryList(index);
        return this;
    }

    private void queryList(int index) {
        // The offset is stored before the call goes out so the asynchronous success and failure
        // handlers see the page this request asked for.
        this.index = index;
        // An earlier page still in flight is cancelled first; its `onFailure` then returns early
        // because the call reports itself cancelled.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller().getRAIReportList(APIConstant.getRAIMyReportListingAPI(), createRequest(index));
    }

    @Override
    protected void postSuccess(JsonObject json) {

        try {
            if (isOKEY(json)) {
                // Only the first page is persisted. The raw JSON goes to preferences, where
                // `onFailure` reads it back, and its issue array goes to the database cache.
                if (index == 0) {
                    AppPreference.getInstance(context).saveMyReport(json);
                    cacheRecords(json);
                }
                // The list is fully built before the runnable is posted, so the callback receives
                // the finished list.
                final ArrayList<Report> myReportArrayList = new ArrayList<>();

                myReportArrayList.addAll(getMyReportList(context,json));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postSuccess(myReportArrayList);
                    }
                });

                if (json.has("has_more")) {
                    // Any value other than "0", compared case-insensitively, means more pages
                    // exist; for example "1" gives true and "0" gives false.
                    hasMore = !json.get("has_more").getAsString().equalsIgnoreCase("0");
                }
                // A missing or non-numeric "timestamp" only logs the exception, so the success
                // already posted stands.
                try {
                    AppPreference.getInstance(context).setMyReportTimeStamp( json.get("timestamp").getAsLong());
                }catch (Exception e){
                    Print.printMessage(e);
                }
            } else {
                sendPostFailCallback(json);
            }
        } catch (Exception e) {
            // Any exception while checking or parsing is reported as a failure. If building that
            // failure also throws, a generic message is posted instead.
            try {
                sendPostFailCallback(json);
            } catch (Exception e1) {
                Print.log(e1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(GetRAIMyReportListingAPIController.this, "Something went wrong.");
                    }
                });
            }
        }
    }

    /**
     * The Gson object is converted to org.json by re-serializing it, because the database helper
     * takes a `JSONArray`. When "my_issues" is absent or not an array, `optJSONArray` gives null
     * and nothing is cached.
     */
    private void cacheRecords(JsonObject object) {
        if (object != null){
            try {
                String str = object.toString();
                JSONObject json = new JSONObject(str);
                JSONArray dataArray = json.optJSONArray("my_issues");
                if (dataArray != null) {
                    SyncDBHelper.cacheManageReportDetail(context, dataArray);
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * Reports the server's "response_message" when present, and otherwise a generic message. Every
     * branch posts through the handler rather than calling the callback directly.
     */
    private void sendPostFailCallback(final JsonObject jsonObject) {
        try {
            if (jsonObject.has("response_message")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(GetRAIMyReportListingAPIController.this, jsonObject.get("response_message").getAsString());
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(GetRAIMyReportListingAPIController.this, "Something went wrong.");
                    }
                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(GetRAIMyReportListingAPIController.this, "Something went wrong.");
                }
            });
        }
    }

    /**
     * A response counts as valid only when "my_issues" exists and is a JSON array;
     * `getAsJsonArray` throws for a string or object value, and that case returns false. No
     * response code is checked.
     */
    private boolean isOKEY(JsonObject json) {

        try {
            if (json.has("my_issues")) {
                json.getAsJsonArray("my_issues");
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    @Override
    public void onFailure(Call<JsonObject> call, final Throwable t) {
        // A call stopped by cancelWebService reports nothing.
        if (call.isCanceled()) {
            return;
        }

        // For later pages, an `UnknownHostException` (the host could not be resolved) goes to
        // `onNetworkError`; any other error becomes a generic failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // First page falls back to the cached report list
                if(index == 0)
                    postSuccess(AppPreference.getInstance(context).getMyReport());
                else
                 if (t instanceof UnknownHostException)
                    callback.onNetworkError();
                else
                    callback.postFail(GetRAIMyReportListingAPIController.this, "Something went wrong.");
            }
        });
    }

    /**
     * Sends a single "POST_JSON" text part holding the whole JSON request, with `start` set to the
     * page offset. A `JSONException` is only logged, so the map is still returned with the fields
     * added before it.
     */
    public HashMap<String, RequestBody> createRequest(int index) {
        HashMap<String, RequestBody> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("city_id", Utils.city_UDID);
            json.put("deviceuid", Constants.android_DeviceId);
            // The same device id is sent under both "deviceuid" and "device_id".
            json.put("device_id", Constants.android_DeviceId);
            json.put("start", index);
            json.put("api_version", "6.0");
            // A web-login session takes priority over the app session; either is sent only while
            // the user is logged in, and with neither the request carries no "sessionkey".
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                json.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
            } else  if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                json.put("sessionkey", AppPreference.getInstance(context).getSessionId());
            }
        } catch (JSONException e) {
            Print.log(e);
        }
        map.put("POST_JSON", RequestBody.create(MediaType.parse("text/plain"), json.toString()));
        return map;
    }

}
