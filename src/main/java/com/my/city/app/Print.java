/*
 * Writes log lines to Android's log, mostly under one fixed tag. Messages pass through
 * String.valueOf, so a null message is logged as "null". Each throwable is attached for its stack
 * trace. The method chosen sets the level: debug, warning or error.
 */
package com.my.city.app;

import android.util.Log;

/**
 * Logging helpers used across the app.
 */
public class Print {
    private static final String TAG = "CityApp";

    public static void printMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void printMessage(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }

    public static void printMessage(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printMessage(String tag, String message, Exception e) {
        Log.w(tag, String.valueOf(message), e);
    }

    /**
     * Same output as printMessage(Throwable), but taking only an Exception.
     */
    public static void log(Exception e) {
        Log.w(TAG, String.valueOf(e), e);
    }

    /**
     * The where text is the whole message.
     */
    public static void logMint(String where, Exception e) {
        Log.w(TAG, where, e);
    }

    public static void logMint(String where, String message, Exception e) {
        Log.w(TAG, where + ": " + message, e);
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(String tag, String message, Exception e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
