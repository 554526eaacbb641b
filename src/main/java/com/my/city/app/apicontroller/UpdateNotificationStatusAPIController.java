/*
 * Tells the server that one notification was read and, on success, mirrors that in local storage.
 * postData or queryList sends the city, the notification id, the device and any session key.
 * postSuccess then marks the matching stored notification as read, removes duplicates and
 * recomputes the unread count over the last 30 days. It also asks the main activity, when one
 * exists, to refresh its count and badge. The id passed last is kept, so a later queryList() with
 * no argument resends it.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.util.Log;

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
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UpdateNotificationStatusAPIController extends APIController<JsonObject> {
    /**
     * Starts empty, so calling queryList() before any postData sends an empty notification id.
     */
    private String notification_id = "";

    public UpdateNotificationStatusAPIController(Context context) {
        super(context);
    }

    /**
     * Each call creates a separate controller bound to the given context.
     */
    public static UpdateNotificationStatusAPIController getController(Context context) {
        UpdateNotificationStatusAPIController controller = new UpdateNotificationStatusAPIController(context);
        controller.context = context;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(notification_id);
    }

    public UpdateNotificationStatusAPIController postData(String notification_id) {
        queryList(notification_id);
        return this;
    }

    private void queryList(String notification_id) {
        this.notification_id = notification_id;
        cancelWebService();
        this.service = WebServiceController.getInstance(this.context).createGetMainAPICaller().getMain(APIConstant.updateNotificationStatusAPI(), createRequest(notification_id));
    }

    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            // Local state is updated only when a callback is registered. Without one, the stored
            // list is left unchanged and a failure is reported.
            if (callback != null) {
                resetData();
                callback.postSuccess("");
                return;
            }
            postCallbackFail("");
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    private void resetData() {
        // Every stored entry whose id equals notification_id is marked read, so all copies of it
        // are marked before duplicates are removed.
        List<NotificationBean> mList = AppPreference.getInstance(context).getNotiFicationList();

        for (int i = 0; i < mList.size(); i++) {
            if (Objects.equals(mList.get(i).getId(), notification_id)) {
                mList.get(i).setIsRead("1");
            }
        }

        List<NotificationBean> mList2 = NotificationUtils.removeDuplicatesById(mList);
        // The stored list is removed and then rewritten with the deduplicated copy.
        AppPreference.getInstance(context).removeNotiFicationList();
        Log.e("TAG", "resetData: mList2.size() >>>" + mList2.size());
        AppPreference.getInstance(context).setNotficaitonList(mList2);
        List<String> arrayList = new ArrayList<>();
        List<NotificationBean> mList3 = NotificationUtils.getLast30DaysNotifications(mList2);
        // Only the size of arrayList is used: it counts the unread entries, those with isRead "0",
        // within the last 30 days. For example, with two recent unread entries, one of them the
        // entry just marked, the stored count becomes 1.
        for (int i = 0; i < mList3.size(); i++) {
            if (mList3.get(i).getIsRead().equalsIgnoreCase("0")) {
                arrayList.add(mList3.get(i).getIsRead());
            }
        }

        AppPreference.getInstance(context).removeNotiFicationCount();
        AppPreference.getInstance(context).setUnreadCount(arrayList.size());
        // MainActivity.instance may be null when that screen is not alive, and in that case only
        // the stored values change.
        if (MainActivity.instance != null) {
            MainActivity.instance.updateNotificaitonCounnt();
            MainActivity.instance.displayNotificationBadge();
        }
    }

    private HashMap<String, RequestBody> createRequest(String notification_id) {
        HashMap<String, RequestBody> request = createRequest();
        try {
            request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
            request.put("notification_id", RequestBody.create(MediaType.parse("multipart/form-data"), notification_id));
            request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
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
