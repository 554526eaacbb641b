/*
 * Wraps a JSONObject as the single store for a user's profile, reading and writing fixed keys
 * through typed accessors. getData creates the object on first use, so every accessor works on a
 * fresh instance, and parseUserInfo puts a parsed object in its place instead. Getters fall back
 * to "" for absent keys, and setters log JSON errors instead of throwing them.
 */
package com.my.city.app.utilitybilling.model;

import com.my.city.app.Print;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private JSONObject data;

    public UserInfo() {
    }

    public UserInfo( String email, String phoneNumber, String fullName)
    {
    }
    
    public static UserInfo getDemoUser() {
        UserInfo demoUser = new UserInfo("demo@demo.example", "(555) 555-0100", "Alex Sample");
        demoUser.setFirstName("Alex");
        demoUser.setLastName("Sample");
        return demoUser;
    }

    /**
     * Builds raw JSON with the keys email, phone and full_name; getFullName never reads full_name,
     * so a UserInfo wrapping this object reports a name of " ".
     */
    public static JSONObject getDemoUserJsonObject() {
        JSONObject demoUser = new JSONObject();
        try {
            demoUser.put("email", "demo@demo.example");
            demoUser.put("phone", "(555) 555-0100");
            demoUser.put("full_name", "Alex Sampel");
        } catch (Exception e) {
            Print.log(e);
        }

        return demoUser;
    }
    
    /**
     * Returns null when the text can't be parsed as a JSON object, because the exception is only
     * logged, so callers must check for null.
     */
    public static UserInfo parseUserInfo(String userInfoJson) {
        UserInfo userInfo = null;
        try {
            JSONObject userinfodata = new JSONObject(userInfoJson);
            userInfo = new UserInfo();
            userInfo.setData(userinfodata);
        } catch (Exception e) {
            Print.printMessage(e);

        }
        return userInfo; 
    }
    
    public String getEmail() {
        return getData().optString("email", "");
    }

    public void setEmail(String email) {
        try {
            getData().put("email", email);
        } catch (JSONException e) {
            Print.printMessage(e);
        }
    }
    
    public String getPhoneNumber() {
        return getData().optString("phone","");
    }

    public void setPhoneNumber(String phoneNumber) {
        try {
            getData().put("phone", phoneNumber);
        } catch (JSONException e) {
            Print.printMessage(e);
        }
    }

    /**
     * Joins the first and last name with one space; with first name "Alex" and no last name the
     * result is "Alex ".
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public String getFirstName() {
        return getData().optString("first_name","");
    }

    public void setFirstName(String firstName) {
        try {
            getData().put("first_name",firstName);
        } catch (JSONException e) {
            Print.printMessage(e);
        }
    }

    public String getLastName() {
        return getData().optString("last_name","");
    }

    public void setLastName(String lastName) {
        try {
            getData().put("last_name", lastName);
        } catch (JSONException e) {
            Print.printMessage(e);
        }
    }

    /**
     * Lazily creates an empty object, so the getters and setters never see null.
     */
    public JSONObject getData() {
        if(data == null) {
            data = new JSONObject();
        }
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
