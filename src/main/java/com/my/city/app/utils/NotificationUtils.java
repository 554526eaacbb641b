package com.my.city.app.utils;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.beans.NotificationBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Helpers for the stored notification inbox and the unread count shown on the badge.
 */
public class NotificationUtils {
    private static final long THIRTY_DAYS_SECONDS = 30L * 24 * 60 * 60;

    /**
     * The notifications whose timestamp (in seconds) lies within the last 30 days; entries without
     * a readable timestamp are left out.
     */
    public static List<NotificationBean> getLast30DaysNotifications(List<NotificationBean> list) {
        List<NotificationBean> result = new ArrayList<>();
        long from = System.currentTimeMillis() / 1000 - THIRTY_DAYS_SECONDS;
        for (NotificationBean bean : list) {
            try {
                if (Long.parseLong(bean.getTimestamp()) >= from) {
                    result.add(bean);
                }
            } catch (Exception e) {
                Print.log(e);
            }
        }
        return result;
    }

    /**
     * Keeps one notification per id, the last one in the list.
     */
    public static List<NotificationBean> removeDuplicatesById(List<NotificationBean> list) {
        LinkedHashMap<String, NotificationBean> byId = new LinkedHashMap<>();
        for (NotificationBean bean : list) {
            byId.remove(bean.getId());
            byId.put(bean.getId(), bean);
        }
        return new ArrayList<>(byId.values());
    }

    public static int getNotificationCount(Context context) {
        return AppPreference.getInstance(context).getUnreadCount();
    }

    public static void incrementNotificationCount(Context context) {
        AppPreference.getInstance(context).setUnreadCount(getNotificationCount(context) + 1);
    }
}
