// Replacement for the city's server: one registered user and the accounts linked to it.
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A registered user. Fields are public so tests can read what the server stored. */
public final class User {
    public final String id;
    public final String email;
    public String password;
    public String firstName;
    public String lastName;
    public String phone;
    public String cityId;
    /** Linked utility-billing accounts (the app's "UB" list). */
    public final JsonArray ub = new JsonArray();
    /** Linked waste accounts (the app's "WA" list). */
    public final JsonArray wa = new JsonArray();

    User(String id, String email) {
        this.id = id;
        this.email = email;
    }

    /** The user_data object the app saves at login. */
    public JsonObject data() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("first_name", firstName);
        o.addProperty("last_name", lastName);
        o.addProperty("email", email);
        o.addProperty("phone", phone);
        o.addProperty("city_id", cityId);
        o.add("ub_info", ub.deepCopy());
        return o;
    }
}
