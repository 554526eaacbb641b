/*
 * Holds one vehicle's make, model and colour text for a vehicle report, each read and written
 * through a plain getter and setter pair.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A vehicle of a vehicle report.
 */
public class CarDetail implements Serializable {

    /**
     * Fields start as empty text, so a field that was never set reads as "" rather than null.
     */
    private String make = "";
    private String models = "";
    private String colors = "";

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModels() {
        return models;
    }

    public void setModels(String models) {
        this.models = models;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }
}
