/*
 * Holds a survey as its raw JSON object and passes it through a Parcel as one JSON string. The
 * open and close dates are parsed from the month-day-year, 12-hour pattern with an AM/PM marker
 * and then reformatted with the pattern the caller passes.
 */
package com.my.city.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.my.city.app.Print;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Survey implements Parcelable {
    private JSONObject rawJsonObject = new JSONObject();

    public Survey() {
    }

    public Survey(JSONObject jsonObject) {
        this.rawJsonObject = jsonObject;
    }

    public Survey(Parcel in) {
        try {
            // On bad JSON the exception is logged, and the field keeps the empty object from its
            // initializer.
            rawJsonObject = new JSONObject(in.readString());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawJsonObject.toString());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Survey createFromParcel(Parcel in) {
            return new Survey(in);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };

    public String getTitle() {
        return rawJsonObject.optString("title", "");
    }

    public String getCloseDate(String dateFormat) {
        String closeDate = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
            closeDate = rawJsonObject.optString("close_date", "");
            // A missing key gives "", which fails to parse; closeDate then still holds the raw
            // text, and the catch path returns it unchanged.
            Date date = inputFormat.parse(closeDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat);

            return outputFormat.format(date);
        } catch (Exception e) {
            Print.log(e);
        }
        return closeDate;
    }

    public String getOpenDate(String dateFormat) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
            String openDate = rawJsonObject.optString("open_date", "");
            // Unlike getCloseDate, a parse failure here returns "" rather than the raw text.
            Date date = inputFormat.parse(openDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat);

            return outputFormat.format(date);
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
