package com.my.city.app.requestpatrol.model;

import java.io.Serializable;

/**
 * A weapon kept in the house: its type and where it is kept.
 */
public class WeaponInfo implements Serializable {
    private int id;
    private String weaponType = "";
    private String weaponLocation = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWeaponType() {
        return weaponType;
    }

    public void setWeaponType(String weaponType) {
        this.weaponType = weaponType == null ? "" : weaponType;
    }

    public String getWeaponLocation() {
        return weaponLocation;
    }

    public void setWeaponLocation(String weaponLocation) {
        this.weaponLocation = weaponLocation == null ? "" : weaponLocation;
    }

    /** Both the type and the place are given. */
    public boolean isValidate() {
        return weaponType.trim().length() > 0 && weaponLocation.trim().length() > 0;
    }
}
