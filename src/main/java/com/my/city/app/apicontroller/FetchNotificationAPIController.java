/*
 * Requests the notification rows since the saved timestamp and folds them into the stored inbox.
 * postData or queryList records the index, clears the request and sends the city, device, index,
 * saved timestamp and session key. postSuccess builds a NotificationBean per row and passes them
 * to storeNotifications, then moves the saved timestamp forward before calling back.
 * storeNotifications rewrites the stored list and the unread count, and refreshes the counter and
 * badge of MainActivity when an instance is set.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.NotificationUtils;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fetches the notification inbox from the stored timestamp on. The rows received are merged into
 * the list kept in AppPreference (a row's newer copy replaces the older), the reply's timestamp is
 * kept for the next fetch and the unread count is recomputed; the callback gets the rows received.
 */
public class FetchNotificationAPIController extends APIController<JsonObject> {
    /**
     * The last index asked for, kept so that queryList() can repeat the same request. It is 0
     * until postData is called.
     */
    private int index;

    public FetchNotificationAPIController(Context context) {
        super(context);
    }

    public static FetchNotificationAPIController getController(FragmentActivity activity) {
        FetchNotificationAPIController controller = new FetchNotificationAPIController(activity);
        controller.context = activity;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(index);
    }

    public FetchNotificationAPIController postData(int index) {
        queryList(index);
        return this;
    }

    private void queryList(int index) {
        this.index = index;
        cancelWebService();
        // The reset runs on every call, so each fetch carries only the parts that
        // createRequest(index) adds.
        resetRequestObject();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getNotificationListAPI(), createRequest(index));
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            // A missing response_code throws on getAsString and ends in the catch. A code of 1
            // sent as a number still passes, since getAsString gives "1".
            if (data == null || !"1".equals(data.get("response_code").getAsString())) {
                postCallbackFail(data != null && data.has("response_message") ? data.get("response_message").getAsString() : "Something went wrong.");
                return;
            }
            ArrayList<NotificationBean> received = new ArrayList<>();
            JsonArray rows = data.getAsJsonArray("response_data");
            // Each row needs all five fields. One missing field throws, and the whole reply fails
            // with nothing stored and the timestamp unchanged.
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                NotificationBean bean = new NotificationBean();
                bean.setId(row.get("id").getAsString());
                bean.setTitle(row.get("title").getAsString());
                bean.setDescription(row.get("description").getAsString());
                bean.setTimestamp(row.get("timestamp").getAsString());
                bean.setIsRead(row.get("is_read").getAsString());
                received.add(bean);
            }
            // The rows are stored before the timestamp moves on, so if storing throws, the next
            // fetch asks again from the old timestamp.
            storeNotifications(received);
            if (data.has("timestamp")) {
                AppPreference.getInstance(context).setNotificaitonTimeStamp(data.get("timestamp").getAsString());
            }
            postCallbackSuccess(received);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    /**
     * Newest first, one row per id, and the unread count of the last 30 days.
     */
    private void storeNotifications(ArrayList<NotificationBean> received) {
        // The stored list is copied into a new list before the received rows are appended after
        // the stored ones.
        List<NotificationBean> all = new ArrayList<>(AppPreference.getInstance(context).getNotiFicationList());
        all.addAll(received);
        List<NotificationBean> merged = NotificationUtils.removeDuplicatesById(all);
        // Sorted descending by numeric timestamp. A timestamp that isn't a number counts as 0 and
        // sinks to the end: for example, "1800", "1700" and "x" sort as 1800, 1700, x.
        merged.sort((a, b) -> Long.compare(parse(b.getTimestamp()), parse(a.getTimestamp())));
        AppPreference.getInstance(context).setNotficaitonList(merged);
        int unread = 0;
        // Only rows of the last 30 days whose is_read is "0" count, so an older unread row doesn't
        // raise the number.
        for (NotificationBean bean : NotificationUtils.getLast30DaysNotifications(merged)) {
            if ("0".equalsIgnoreCase(bean.getIsRead())) {
                unread++;
            }
        }
        AppPreference.getInstance(context).setUnreadCount(unread);
        // These refreshes are skipped when no MainActivity instance is set; the stored count is
        // still updated.
        if (MainActivity.instance != null) {
            MainActivity.instance.updateNotificaitonCounnt();
            MainActivity.instance.displayNotificationBadge();
        }
    }

    /**
     * Null, empty or non-numeric text gives 0, so a bad timestamp never stops the sort.
     */
    private static long parse(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (Exception e) {
            return 0;
        }
    }

    private HashMap<String, RequestBody> createRequest(int index) {
        HashMap<String, RequestBody> request = createRequest();
        try {
            request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
            request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
            request.put("index", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(index)));
            request.put("timestamp", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getNotificaitonTimeStamp()));
            // A web login session is preferred over the app session id. Both need isUserLogin, and
            // when neither applies no session_key part is sent.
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
