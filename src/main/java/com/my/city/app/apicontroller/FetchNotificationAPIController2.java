/*
 * Requests one page of notifications from the start of the list, wraps each row's JSON in a
 * Notification2, caches the page in SQLite and calls back with it. postData records the index and
 * sends the city, device, index, a fixed timestamp of "0" and the session key. postSuccess also
 * saves has_more for isHasMore. getCachedRecord needs no network call; it reads back whatever the
 * cache holds.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Notification2;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The older, paged notification list: one page from the given offset, each row kept as its JSON
 * (Notification2). Rows received are cached in SQLite for the offline copy; the reply's has_more
 * tells whether another page follows.
 */
public class FetchNotificationAPIController2 extends APIController<JsonObject> {
    private int index;
    /**
     * Set only by a successful reply. After a failed fetch it keeps the value of the last page
     * read, and it is false before any page.
     */
    private boolean hasMore;

    public FetchNotificationAPIController2(Context context) {
        super(context);
    }

    public static FetchNotificationAPIController2 getController(FragmentActivity activity) {
        return new FetchNotificationAPIController2(activity);
    }

    /** The cached rows, in the order stored; an empty list when none. */
    public static void getCachedRecord(FragmentActivity activity, Callback<ArrayList<Notification2>> callback) {
        SyncDBHelper.getInstance(activity).getCachedNotificationList(activity, new Callback<JSONArray>() {
            @Override
            public void reply(JSONArray rows) {
                ArrayList<Notification2> list = new ArrayList<>();
                // A null array from the cache gives an empty list rather than an error.
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    Notification2 notification = new Notification2();
                    notification.setData(rows.optJSONObject(i));
                    list.add(notification);
                }
                callback.reply(list);
            }
        });
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public void queryList() {
        queryList(index);
    }

    public FetchNotificationAPIController2 postData(int index) {
        queryList(index);
        return this;
    }

    private void queryList(int index) {
        this.index = index;
        cancelWebService();
        // Each page starts from a cleared request, so parts of the previous page don't carry over.
        resetRequestObject();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getNotificationListAPI(), createRequest(index));
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            if (data == null || !"1".equals(data.get("response_code").getAsString())) {
                postCallbackFail(data != null && data.has("response_message") ? data.get("response_message").getAsString() : "Something went wrong.");
                return;
            }
            ArrayList<Notification2> list = new ArrayList<>();
            for (JsonElement row : data.getAsJsonArray("response_data")) {
                Notification2 notification = new Notification2();
                // Each row is re-read as org.json through its text, so every field the server sent
                // is kept, not only the known ones.
                notification.setData(new JSONObject(row.toString()));
                list.add(notification);
            }
            // A missing has_more means no more pages. getAsBoolean accepts true or the string
            // "true"; a value of "1" reads as false.
            hasMore = data.has("has_more") && data.get("has_more").getAsBoolean();
            // The cache is written before the callback. If writing throws, the page is reported as
            // failed even though it was parsed.
            SyncDBHelper.cacheNotificationListData2(context, list);
            postCallbackSuccess(list);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    private HashMap<String, RequestBody> createRequest(int index) {
        HashMap<String, RequestBody> request = createRequest();
        try {
            request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
            request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
            request.put("index", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(index)));
            // The timestamp is fixed at "0", so this list never depends on the saved timestamp and
            // paging rests on index alone.
            request.put("timestamp", RequestBody.create(MediaType.parse("multipart/form-data"), "0"));
            // A web login session is preferred over the app session id, and both need isUserLogin;
            // otherwise no session_key is sent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                request.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                request.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return request;
    }
}
