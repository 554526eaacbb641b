package com.my.city.app.beans;

/**
 * One day of the city weather from the content database. Field names are the column names: the
 * database reader sets them by name.
 */
public class WeatherInfo {

    private String day = "";
    private String date = "";
    private String temp = "";
    private String temp_icon = "";

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getTemp() {
        return temp;
    }

    public String getTemp_icon() {
        return temp_icon;
    }
}
