/*
 * Holds one vehicle's list index, make, model, colour and VIN. Each setter stores null as an empty
 * string, so every getter returns a non-null string. That lets the trimmed checks below and the
 * string joins in the detail rows run without null checks.
 */
package com.my.city.app.requestpatrol.model;

import java.io.Serializable;

/**
 * A vehicle left in the driveway: make, model, colour and VIN (the VIN may be left out).
 */
public class VechileInfo implements Serializable {
    private int id;
    private String vMake = "";
    private String vModel = "";
    private String vColor = "";
    private String vVIN = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVMake() {
        return vMake;
    }

    public void setVMake(String vMake) {
        this.vMake = vMake == null ? "" : vMake;
    }

    public String getVModel() {
        return vModel;
    }

    public void setVModel(String vModel) {
        this.vModel = vModel == null ? "" : vModel;
    }

    public String getVColor() {
        return vColor;
    }

    public void setVColor(String vColor) {
        this.vColor = vColor == null ? "" : vColor;
    }

    public String getVVIN() {
        return vVIN;
    }

    public void setVVIN(String vVIN) {
        this.vVIN = vVIN == null ? "" : vVIN;
    }

    /** Make, model and colour are given. */
    public boolean isValidate() {
        // A value made only of spaces counts as missing. The VIN is not checked, so an entry with
        // make, model and colour but no VIN is valid.
        return vMake.trim().length() > 0 && vModel.trim().length() > 0 && vColor.trim().length() > 0;
    }
}
