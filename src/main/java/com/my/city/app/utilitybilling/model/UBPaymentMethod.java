package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * A saved payment method of the utility billing user. displayNameOne is the main label (e.g. the
 * card type), displayNameTwo the detail (e.g. the last digits); sourceId identifies it to the
 * payment API. selected is screen state.
 */
public class UBPaymentMethod implements Serializable {

    private String displayNameOne;
    private String displayNameTwo;
    private String sourceId;
    private String type;
    private boolean isDefault;
    private boolean selected;

    public String getDisplayNameOne() {
        return displayNameOne;
    }

    public void setDisplayNameOne(String displayNameOne) {
        this.displayNameOne = displayNameOne;
    }

    public String getDisplayNameTwo() {
        return displayNameTwo;
    }

    public void setDisplayNameTwo(String displayNameTwo) {
        this.displayNameTwo = displayNameTwo;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
