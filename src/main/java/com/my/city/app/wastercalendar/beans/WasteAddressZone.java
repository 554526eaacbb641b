package com.my.city.app.wastercalendar.beans;

import com.my.city.app.beans.WasteNotificationInfo;

import java.io.Serializable;

/**
 * A waste collection calendar (zone) that applies to a waste address, with the reminder
 * preference saved for it, if any. selected is screen state.
 */
public class WasteAddressZone implements Serializable {

    private String waste_calendar_id = "";
    private String waste_calendar_category_name = "";
    private String frequency_desc = "";
    private WasteNotificationInfo preference;
    private boolean selected;

    public String getWaste_calendar_id() {
        return waste_calendar_id;
    }

    public void setWaste_calendar_id(String waste_calendar_id) {
        this.waste_calendar_id = waste_calendar_id;
    }

    public String getWaste_calendar_category_name() {
        return waste_calendar_category_name;
    }

    public void setWaste_calendar_category_name(String waste_calendar_category_name) {
        this.waste_calendar_category_name = waste_calendar_category_name;
    }

    /** Text describing how often pickup happens, e.g. "Every Monday". */
    public String getFrequency_desc() {
        return frequency_desc;
    }

    public void setFrequency_desc(String frequency_desc) {
        this.frequency_desc = frequency_desc;
    }

    /** Null when no reminder preference is saved for this zone. */
    public WasteNotificationInfo getPreference() {
        return preference;
    }

    public void setPreference(WasteNotificationInfo preference) {
        this.preference = preference;
    }

    public boolean hasNotificationPref() {
        return preference != null;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
