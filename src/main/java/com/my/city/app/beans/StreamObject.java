/*
 * Wraps one JSON object describing a stream and exposes its keys as trimmed strings, presence
 * checks and a list of DepotObject wrappers. To be passed as Parcelable, the object is turned into
 * a single JSON string. writeToParcel writes data.toString(), and the Parcel constructor parses it
 * back. The getters wrapped in try blocks log any exception and return "" or false, so an absent
 * key or a null data object reads as empty there.
 */
package com.my.city.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.my.city.app.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamObject implements Parcelable {
    /**
     * Backing JSON for every getter. The no-argument constructor starts it empty, setData swaps in
     * the caller's object, and it stays null if the Parcel constructor fails to parse.
     */
    private JSONObject data;

    public StreamObject() {
        data = new JSONObject();
    }

    public StreamObject(Parcel in) {
        try {
            // If the parcelled string is not valid JSON, the exception is logged and data is left
            // null.
            data = new JSONObject(in.readString());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public String getTitle() {
        try {
            if (getData().has("stream_title")) {
                return getData().optString("stream_title").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    public String getDescription() {
        try {
            // The key is read exactly as spelled here, so the JSON source must use the same name.
            if (getData().has("stream_desription")) {
                return getData().optString("stream_desription").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    public boolean hasSetOutTime() {
        try {
            // Counts as present only when the key exists and its value is non-blank after
            // trimming, so "   " reads as absent here while getSetOutTime returns "" for it.
            if (getData().has("stream_setout_time") && getData().optString("stream_setout_time").trim().length() > 0) {
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public String getSetOutTime() {
        try {
            if (getData().has("stream_setout_time")) {
                return getData().optString("stream_setout_time").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    public boolean hasBackYardComposing() {
        try {
            // Same rule as hasSetOutTime: the key must exist and its trimmed value must be
            // non-empty.
            if (getData().has("txt_backyad_composting") && getData().optString("txt_backyad_composting").trim().length() > 0) {
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public String getBackYardComposing() {
        try {
            if (getData().has("txt_backyad_composting")) {
                return getData().optString("txt_backyad_composting").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    public boolean hasLandFillCart() {
        try {
            if (getData().has("txt_landfill_cart") && getData().optString("txt_landfill_cart").trim().length() > 0) {
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public String getLandFillCart() {
        try {
            if (getData().has("txt_landfill_cart")) {
                return getData().optString("txt_landfill_cart").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    public String getLandFillColor() {
        try {
            if (getData().has("txt_landfill_color")) {
                return getData().optString("txt_landfill_color").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    public boolean hasDepotDetails() {
        try {
            // optJSONArray returns null when the value is not an array; the resulting exception is
            // caught, so a non-array value yields false, as does an empty array.
            if (getData().has("depots_details") && getData().optJSONArray("depots_details").length() > 0) {
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public ArrayList<DepotObject> getDepotList() {
        ArrayList<DepotObject> depotList = new ArrayList<>();

        if (getData().has("depots_details")) {
            JSONArray depotDetails = getData().optJSONArray("depots_details");
            DepotObject depot;
            // The null check makes a non-array value produce an empty list. Elements that are not
            // objects reach DepotObject as null from optJSONObject.
            for (int i = 0; depotDetails != null && i < depotDetails.length(); i++) {
                depot = new DepotObject();
                depot.setData(depotDetails.optJSONObject(i));
                depotList.add(depot);
            }
        }

        return depotList;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates the typed array
     * the Parcel framework asks for.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public StreamObject createFromParcel(Parcel in) {
            return new StreamObject(in);
        }

        @Override
        public StreamObject[] newArray(int size) {
            return new StreamObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one string, matching the single readString in the Parcel
        // constructor.
        dest.writeString(data.toString());
    }

    public String getStreamIcon() {
        // Unlike the other getters, this value is not trimmed, and a missing key gives "".
        return data.optString("stream_icon", "");
    }
}
