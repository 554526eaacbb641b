package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.my.city.app.Print;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * this class have some common method that are used across the application
 */
public class Tools {

    /**
     * date format
     */
    public static String HUMAN_DATE = "dd/MM/yyyy h:mm a";
    /**
     * This text form sorts in time order and matches SQLite's datetime text.
     */
    public static String STD_DATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * The same pattern that Date.toString() produces.
     */
    public static String JAVA_DATE = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * showing toast
     *
     * @param message pass message to display
     * @param act     current context
     */
    public static void toast(String message, Context act) {
        try {
            Functions.showToast(act, message);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * read inputstream response
     *
     * @param inputStream inputstream object
     * @return response
     */
    public static String readStream(InputStream inputStream) {
        // readLine drops line terminators, so "a\nb" comes back as "ab". On an IO error the text
        // read so far is returned, and the stream is closed either way.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("Input Stream", "IO Error");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("Input Stream", "Error closing stream");
            }
        }
        return sb.toString();
    }

    /**
     * This method is used to verify if network connection is available or not.
     *
     * @param context
     * @return true if connected or connecting, false otherwise; true if the check fails.
     */
    public static boolean isNetworkConnectionAvailable(Context context) {
        try {
            boolean result = false;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                result = false;
            } else {

                NetworkInfo.State status = networkInfo.getState();

                // A connection that is still being set up already counts as available.
                if (status == NetworkInfo.State.CONNECTED
                        || status == NetworkInfo.State.CONNECTING) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;

        } catch (Exception e) {
            Print.log(e);
        }
        return true;
    }

    /**
     * formats the date (or now, if null) with HUMAN_DATE for showing in UI
     */
    public static String getHumanDateFormat(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // English locale keeps AM/PM the same on every device.
        SimpleDateFormat dt = new SimpleDateFormat(HUMAN_DATE, Locale.ENGLISH);
        if (date == null)
            date = new Date();
        try {
            return dt.format(date);
        } catch (NullPointerException e) {
            return "";
        }

    }

    /**
     * Formats with STD_DATE, using the current time when date is null.
     */
    public static String getStdDateFormat(Date date) {
        SimpleDateFormat dt = new SimpleDateFormat(STD_DATE, Locale.ENGLISH);
        if (date == null)
            date = new Date();
        try {
            return dt.format(date);
        } catch (NullPointerException e) {
            return "";
        }
    }

    public static Date readSQLiteDate(String date) {
        Date formated_date;
        SimpleDateFormat dt = new SimpleDateFormat(STD_DATE, Locale.ENGLISH);
        // Null, empty and "0" all mean no date and return null. Text that cannot be parsed gives
        // the current time instead.
        if (date != null && !date.isEmpty() && !date.equals("0")) {
            try {
                formated_date = dt.parse(date);
            } catch (ParseException e) {
                formated_date = new Date();
            }
            return formated_date;
        }
        return null;
    }

    /**
     * Copies a bitmap into a new ARGB_8888 bitmap.
     *
     * @param img - Source image.
     * @return a copy of img in ARGB_8888 format.
     */
    private static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get source pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }


    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        return smallBitmap;

    }

}
