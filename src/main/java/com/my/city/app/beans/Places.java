package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A place (point of interest) from the content database. Field names are the column names: the
 * database reader sets them by name. Opening hours are "||"-separated periods per day.
 */
public class Places implements Serializable {

    private String place_id = "";
    private String place_category_id = "";
    private String place_title = "";
    private String place_latitude = "";
    private String place_longitude = "";
    private String place_kml = "";
    private String place_open_hours_mon = "";
    private String place_open_hours_tue = "";
    private String place_open_hours_wed = "";
    private String place_open_hours_thu = "";
    private String place_open_hours_fri = "";
    private String place_open_hours_sat = "";
    private String place_open_hours_sun = "";

    public String getPlace_id() {
        return place_id;
    }

    public String getPlace_category_id() {
        return place_category_id;
    }

    public String getPlace_title() {
        return place_title;
    }

    public String getPlace_latitude() {
        return place_latitude;
    }

    public String getPlace_longitude() {
        return place_longitude;
    }

    /** URL of the place's KML file, "" when it has none. */
    public String getPlace_kml() {
        return place_kml;
    }

    public String getPlaceOpenHoursMon() {
        return place_open_hours_mon;
    }

    public String getPlaceOpenHoursTue() {
        return place_open_hours_tue;
    }

    public String getPlaceOpenHoursWed() {
        return place_open_hours_wed;
    }

    public String getPlaceOpenHoursThu() {
        return place_open_hours_thu;
    }

    public String getPlaceOpenHoursFri() {
        return place_open_hours_fri;
    }

    public String getPlaceOpenHoursSat() {
        return place_open_hours_sat;
    }

    public String getPlaceOpenHoursSun() {
        return place_open_hours_sun;
    }
}
