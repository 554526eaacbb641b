package com.my.city.app.beans;

/**
 * A US state for the state picker. The field name is the column name: the database reader sets it
 * by name.
 */
public class US_State {

    private String state_long = "";

    /** The full state name, e.g. "Texas". */
    public String getState_long() {
        return state_long;
    }
}
