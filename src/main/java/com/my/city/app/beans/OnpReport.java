/*
 * Carries one request as plain text fields with getters and setters, and can be serialized whole
 * because every field is a String. Nothing is parsed or checked: the coordinates and the timestamp
 * stay text, and each field starts as "" rather than null.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One of the user's own ONP (vehicle/parking) requests. record_timestamp is epoch seconds as text; latitude and longitude are decimal text.
 */
public class OnpReport implements Serializable {

    private String id = "";
    private String plate_number = "";
    private String plate_state = "";
    private String vin = "";
    private String vehicle_make = "";
    private String vehicle_model = "";
    private String vehicle_color = "";
    /**
     * Free-text location held apart from latitude and longitude; nothing keeps the two in step.
     */
    private String location = "";
    private String latitude = "";
    private String longitude = "";
    private String notes = "";
    /**
     * Epoch seconds, whereas IssueBean's offline factory fills added_on in milliseconds; multiply
     * by 1000 before passing it to millisecond-based date APIs.
     */
    private String record_timestamp = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getPlate_state() {
        return plate_state;
    }

    public void setPlate_state(String plate_state) {
        this.plate_state = plate_state;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVehicle_make() {
        return vehicle_make;
    }

    public void setVehicle_make(String vehicle_make) {
        this.vehicle_make = vehicle_make;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getVehicle_color() {
        return vehicle_color;
    }

    public void setVehicle_color(String vehicle_color) {
        this.vehicle_color = vehicle_color;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        // Any text is stored, including "", so readers must handle a non-numeric value before
        // parsing it as a coordinate.
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRecord_timestamp() {
        return record_timestamp;
    }

    public void setRecord_timestamp(String record_timestamp) {
        // Stored as given; no unit conversion takes place.
        this.record_timestamp = record_timestamp;
    }
}
