package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A day of the month offered for autopay; selected is screen state.
 */
public class PaymentDate implements Serializable {
    private int dayNumber;
    private boolean selected;

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
