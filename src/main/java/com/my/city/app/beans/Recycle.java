package com.my.city.app.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.my.city.app.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recyclable material of the waste guide, from the material list or detail API. It wraps the
 * item's JSONObject (converted from the Gson object given to setData) and is parcelled as its JSON
 * text. Text getters return the trimmed value or "" for a missing key; each has*() is true when its
 * text is not blank.
 */
public class Recycle implements Parcelable {

    private JSONObject data = new JSONObject();

    public Recycle() {
    }

    /**
     * Reads the single string written by writeToParcel. If it doesn't parse, the error is logged
     * and data stays empty.
     */
    public Recycle(Parcel in) {
        try {
            data = new JSONObject(in.readString());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * A null object, or one that can't be converted, leaves the previous data.
     */
    public void setData(JsonObject object) {
        try {
            if (object != null) {
                data = new JSONObject(object.toString());
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private String text(String key) {
        return data.optString(key, "").trim();
    }

    /** The trimmed text under key, "" when absent. */
    public String getText(String key) {
        return text(key);
    }

    private boolean has(String key) {
        return text(key).length() > 0;
    }

    public String getMaterialId() {
        return text("material_id");
    }

    public String getTitle() {
        return text("material_title");
    }

    public String getImage() {
        return text("material_image");
    }

    /**
     * Loads the image into the view; a blank image leaves the view unchanged.
     */
    public void setImage(Context context, ImageView imageView) {
        try {
            if (getImage().length() > 0) {
                Glide.with(context).load(getImage()).into(imageView);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public boolean hasStreamDetail() {
        JSONArray streams = data.optJSONArray("stream_details");
        return streams != null && streams.length() > 0;
    }

    /**
     * One StreamObject per object in "stream_details"; never null.
     */
    public ArrayList<StreamObject> getStreamDetailList() {
        ArrayList<StreamObject> list = new ArrayList<>();
        JSONArray streams = data.optJSONArray("stream_details");
        if (streams != null) {
            for (int i = 0; i < streams.length(); i++) {
                if (streams.optJSONObject(i) != null) {
                    StreamObject stream = new StreamObject();
                    stream.setData(streams.optJSONObject(i));
                    list.add(stream);
                }
            }
        }
        return list;
    }

    public boolean hasRethinkInfo() {
        return has("txt_rethink");
    }

    public boolean hasRotInfo() {
        return has("txt_rot");
    }

    public boolean hasRecycleInfo() {
        return has("txt_recycle");
    }

    public boolean hasReuse() {
        return has("txt_reuse");
    }

    public boolean hasReduce() {
        return has("txt_reduce");
    }

    public boolean hasDidYouKnow() {
        return has("txt_did_you_know");
    }

    public boolean hasSpecialInstraction() {
        return has("txt_special_instruction");
    }

    public boolean hasLandFillGrayCart() {
        return has("txt_landfill_gray_cart");
    }

    public boolean hasDropOffInstruction() {
        return has("txt_drop_off_instruction");
    }

    public boolean hasSetOutTime() {
        return has("txt_setout_time");
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Recycle createFromParcel(Parcel in) {
            return new Recycle(in);
        }

        @Override
        public Recycle[] newArray(int size) {
            return new Recycle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data.toString());
    }
}
