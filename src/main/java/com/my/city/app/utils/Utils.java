package com.my.city.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.my.city.app.BuildConfig;
import com.my.city.app.Print;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {
    public static String city_UDID = BuildConfig.cityID;
    public static boolean showWeather_info = true;
    public static boolean isValet_CityInfo;
    /** True while a valet-type menu is open: its messages speak of requests, not reports. */
    public static boolean isValet_Menu;
    /** True when the valet menu's number is numeric, so its field takes digits only. */
    public static boolean isValet_number;
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    public static final String USER_AGENT_DESKTOP = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Safari/537.36";

    /**
     * Shows or hides the action bar's button that calls the city.
     */
    public static void setCityNumber(View button, boolean show) {
        if (button != null) {
            button.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static DrawableCrossFadeFactory getDrawableCrossFadeFactory() {
        return new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    }

    /**
     * Pads the view so that its content stays clear of a display cutout.
     */
    public static void applyDisplayCutouts(View view) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                v.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
            return insets;
        });
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return today's week day, e.g. "Monday".
     */
    /**
     * Whole days from a time in seconds since the epoch to now, as text: "0" today, "1" yesterday.
     */
    public static String daysCalculation(long timestampSeconds) {
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTimeInMillis(timestampSeconds * 1000);
        java.util.Calendar today = java.util.Calendar.getInstance();
        long days = Math.round((startOfDay(today) - startOfDay(then)) / 86400000.0);
        return String.valueOf(Math.max(0, days));
    }

    private static long startOfDay(java.util.Calendar c) {
        java.util.Calendar day = (java.util.Calendar) c.clone();
        day.set(java.util.Calendar.HOUR_OF_DAY, 12);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    public static String getDay() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
    }

    /**
     * @return the week day of a yyyy-MM-dd date, or "" when the date does not parse.
     */
    public static String getDay(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(parsed);
        } catch (Exception e) {
            Print.log(e);
            return "";
        }
    }

    /**
     * @return today's date, e.g. "March 05, 2026".
     */
    public static String getCurDate() {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * A US phone number: ten digits, separators aside.
     */
    public static boolean isValidPhoneNo(String phone) {
        return phone != null && phone.replaceAll("[\\s()+.-]", "").matches("1?\\d{10}");
    }

    /**
     * Keeps the number of unread notifications, which the notification inbox shows.
     */
    public static void addBadgeCount(Context context, int count) {
        AppPreference.getInstance(context).setUnreadCount(count);
    }
    /** Sets the text size of the view from a dimension resource (in pixels). */
    public static void setTextSize(android.content.Context context, int dimenId, android.widget.TextView view) {
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenId));
    }
}
