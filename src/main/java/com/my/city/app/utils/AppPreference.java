package com.my.city.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.my.city.app.Print;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.beans.Witness;
import com.my.city.app.utilitybilling.model.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved state: the city, the user and session, and drafts, in SharedPreferences.
 */
public class AppPreference {
    private static final String FILE = "AppPreference";
    private static final String CITY_ID = "city_id";
    private static final String OFFLINE_STORING = "offline_storing";
    private static final String LOCATION_FORM = "location_form";
    private static final String INSPECTION_FORM = "inspection_form";
    private static final String OFFENDER_FORM = "offender_form";
    private static final String VICTIM_FORM = "victim_form";
    private static final String COMMEND_FORM = "commend_form";
    private static final String FORM_DATA = "form_data";
    private static final String ONP_FORM = "onp_form";
    private static final String ONP_LOCATION = "onp_location";
    private static final String CITY_NAME = "city_name";
    private static final String DASHBOARD_TYPE = "dashboard_type";
    private static final String USER_INFO_REQUIRED = "user_info_required";
    private static final String DB_API_TIMESTAMP = "db_api_timestamp";
    private static final String APP_LANGUAGE = "app_language";
    private static final String LANGUAGE_FROM_APPSETTING = "language_from_appsetting";
    private static final String USER_LOGIN = "user_login";
    private static final String USER_DATA = "user_data";
    private static final String SESSION_DATA = "session_data";
    private static final String WEB_LOGIN_SESSION = "web_login_session";
    private static final String APP_USE_AS_GUEST = "app_use_as_guest";
    private static final String LOGGED_IN_FROM_REGISTER = "logged_in_from_register";
    private static final String BIOMETRIC_SESSION_VALID = "biometric_session_valid";
    private static final String GENERATE_BIOMETRIC_KEY = "generate_biometric_key";
    private static final String LAST_LOCATION = "last_location";
    private static final String LOCATION_PERMISSION_DENIED = "location_permission_denied";
    private static final String MAP_THIRD_PARTY_TYPE = "map_third_party_type";
    private static final String WITNESS = "witness";
    private static final String INCODE_SITE_SETTINGS = "incode_site_settings";
    private static final String CACHE_WASTE_ACCOUNT = "cache_waste_account";
    private static final String MY_REPORT = "my_report";
    private static final String MY_REPORT_TIMESTAMP = "my_report_timestamp";
    private static final String NOTIFICATION_LIST = "notification_list";
    private static final String NOTIFICATION_TIMESTAMP = "notification_timestamp";
    private static final String UNREAD_COUNT = "unread_count";

    private final SharedPreferences preferences;

    private AppPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The preferences live in the application's context, which keeps them cached.
     */
    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // ---- the city

    public String getCityId() {
        return get(CITY_ID);
    }

    public void setCityId(String cityId) {
        put(CITY_ID, cityId);
    }

    public String getCityName() {
        return get(CITY_NAME);
    }

    public void setCityName(String cityName) {
        put(CITY_NAME, cityName);
    }

    /**
     * @return the home screen's layout type, 1 (the circular home) when the city gives none.
     */
    public int getDashboardType() {
        try {
            return Integer.parseInt(get(DASHBOARD_TYPE));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void setDashboardType(String dashboardType) {
        put(DASHBOARD_TYPE, dashboardType);
    }

    /**
     * Whether the city asks for the user's contact details, so that nothing is reported
     * anonymously.
     */
    public boolean isUserInfoRequired() {
        return preferences.getBoolean(USER_INFO_REQUIRED, false);
    }

    public void setUserInfoRequired(boolean required) {
        put(USER_INFO_REQUIRED, required);
    }

    /**
     * @return the time stamp of the city content last stored, "" before the first download.
     */
    public String getDBApiTimestamp() {
        return get(DB_API_TIMESTAMP);
    }

    public void setDBApiTimestamp(String timestamp) {
        put(DB_API_TIMESTAMP, timestamp);
    }

    public String getAppLanguage() {
        return get(APP_LANGUAGE);
    }

    /** The language the user chose in the app's language setting (not the phone's). */
    public void setLanguageFromAppsetting(String language) {
        put(LANGUAGE_FROM_APPSETTING, language);
    }

    public void saveAppLanguage(String language) {
        put(APP_LANGUAGE, language);
    }

    public String getMapThirdPartyType() {
        return get(MAP_THIRD_PARTY_TYPE);
    }

    public String getIncodeSiteSettings() {
        return get(INCODE_SITE_SETTINGS);
    }

    public void saveIncodeSiteSettings(String settings) {
        put(INCODE_SITE_SETTINGS, settings);
    }

    // ---- the user and the session

    public boolean isUserLogin() {
        return preferences.getBoolean(USER_LOGIN, false);
    }

    public void setUserLogin(boolean login) {
        put(USER_LOGIN, login);
    }

    public UserInfo saveUserData(JSONObject userData) {
        put(USER_DATA, userData.toString());
        return getUserData();
    }

    /**
     * @return the logged-in user, or the contact details a guest gave; null when there are none.
     */
    public UserInfo getUserData() {
        String data = get(USER_DATA);
        return data.isEmpty() ? null : UserInfo.parseUserInfo(data);
    }

    /**
     * Keeps the contact details a guest gives for reports.
     */
    public void saveUserInfoForDefaultLoginType(String firstName, String lastName, String email, String phone) {
        UserInfo userInfo = getUserData();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setFirstName(firstName);
        userInfo.setLastName(lastName);
        userInfo.setEmail(email);
        userInfo.setPhoneNumber(phone);
        put(USER_DATA, userInfo.getData().toString());
    }

    public void saveSessionData(JSONObject sessionData) {
        put(SESSION_DATA, sessionData.toString());
    }

    public boolean hasSessionData() {
        return !getSessionId().isEmpty();
    }

    public String getSessionId() {
        try {
            String data = get(SESSION_DATA);
            return data.isEmpty() ? "" : new JSONObject(data).optString("session_id", "");
        } catch (Exception e) {
            Print.log(e);
            return "";
        }
    }

    public boolean isHasWebLoginSession() {
        return !getWebLoginSession().isEmpty();
    }

    public String getWebLoginSession() {
        return get(WEB_LOGIN_SESSION);
    }

    public void setWebLoginSession(String session) {
        put(WEB_LOGIN_SESSION, session);
    }

    /**
     * Forgets the user, the sessions and the user's cached lists, as at log-out.
     */
    public void removeAllUserDetail() {
        preferences.edit().remove(USER_LOGIN).remove(USER_DATA).remove(SESSION_DATA).remove(WEB_LOGIN_SESSION)
                .remove(MY_REPORT).remove(MY_REPORT_TIMESTAMP).remove(NOTIFICATION_LIST).remove(NOTIFICATION_TIMESTAMP).remove(UNREAD_COUNT)
                .remove(CACHE_WASTE_ACCOUNT).remove(UB_ACCOUNTS).remove(WASTE_ACCOUNTS).remove(BIOMETRIC_SESSION_VALID).apply();
    }

    public void setAppUseAsGuest(boolean guest) {
        put(APP_USE_AS_GUEST, guest);
    }

    public void setLoggedInFromRegister(boolean fromRegister) {
        put(LOGGED_IN_FROM_REGISTER, fromRegister);
    }

    public void setIsBiometricSessionValid(boolean valid) {
        put(BIOMETRIC_SESSION_VALID, valid);
    }

    public boolean shouldGenerateKeyForBiometric() {
        return preferences.getBoolean(GENERATE_BIOMETRIC_KEY, true);
    }

    public void setShouldGenerateKeyForBiometric(boolean generate) {
        put(GENERATE_BIOMETRIC_KEY, generate);
    }

    // ---- reports in progress

    /** Forgets the location step of a report in progress. */
    public void removeLocationForm() {
        preferences.edit().remove(LOCATION_FORM).apply();
    }

    public void removeInspectionForm() {
        preferences.edit().remove(INSPECTION_FORM).apply();
    }

    public void removeOffender() {
        preferences.edit().remove(OFFENDER_FORM).apply();
    }

    public void removeVictim() {
        preferences.edit().remove(VICTIM_FORM).apply();
    }

    public void removeWitness() {
        preferences.edit().remove(WITNESS).apply();
    }

    public void removeCommander() {
        preferences.edit().remove(COMMEND_FORM).apply();
    }

    public void removeFormData() {
        preferences.edit().remove(FORM_DATA).apply();
    }

    // ---- overnight parking request in progress

    /**
     * Keeps the vehicle form: 0 date, 1 plate number, 2 make position, 3 make, 4 model position,
     * 5 model, 6 colour position, 7 colour, 8 plate state position, 9 plate state, 10 VIN.
     */
    public void saveONPFormData(String... values) {
        put(ONP_FORM, new org.json.JSONArray(java.util.Arrays.asList(values)).toString());
    }

    /** The vehicle form as saveONPFormData kept it, eleven entries ("" when none was kept). */
    public String[] getONPFormData() {
        return readArray(ONP_FORM, 11);
    }

    /** Keeps the location: street, cross street, latitude, longitude, city, state, zip. */
    public void saveONPLocation(String street, String cross, String latitude, String longitude, String city, String state, String zip) {
        put(ONP_LOCATION, new org.json.JSONArray(java.util.Arrays.asList(street, cross, latitude, longitude, city, state, zip)).toString());
    }

    /** The location as saveONPLocation kept it, seven entries (latitude and longitude "0" when none). */
    public String[] getONPLocationData() {
        String[] data = readArray(ONP_LOCATION, 7);
        if (data[2].isEmpty()) {
            data[2] = "0";
            data[3] = "0";
        }
        return data;
    }

    /** Forgets the request in progress: the vehicle form and the location. */
    public void removeONPFormData() {
        preferences.edit().remove(ONP_FORM).remove(ONP_LOCATION).apply();
    }

    public void removeONPForm() {
        removeONPFormData();
    }

    private String[] readArray(String key, int size) {
        String[] values = new String[size];
        java.util.Arrays.fill(values, "");
        try {
            org.json.JSONArray array = new org.json.JSONArray(get(key).isEmpty() ? "[]" : get(key));
            for (int i = 0; i < size && i < array.length(); i++) {
                values[i] = array.optString(i, "");
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return values;
    }

    // ---- guest contact details

    /** No name, e-mail or phone has been kept for the user. */
    public boolean isAllUserInfoEmpty() {
        UserInfo u = getUserData();
        return u == null || (isBlank(u.getFirstName()) && isBlank(u.getLastName()) && isBlank(u.getEmail()) && isBlank(u.getPhoneNumber()));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * @return whether the user may go on as the city asks: the city needs no details, or the user
     * is logged in, or has given contact details.
     */
    public boolean checkUserLogin(CityInfo cityInfo) {
        return !cityInfo.isUserInfoRequired() || isUserLogin() || !isAllUserInfoEmpty();
    }

    // ---- offline

    /** Whether lists may be shown from the saved copy of their last reply when offline. */
    public boolean isOfflineStoringEnable() {
        return preferences.getBoolean(OFFLINE_STORING, false);
    }

    public void setOfflineStoringEnable(boolean enable) {
        put(OFFLINE_STORING, enable);
    }

    // ---- location

    public LatLng getUserLastLocation() {
        String[] parts = get(LAST_LOCATION).split(",");
        if (parts.length != 2) {
            return null;
        }
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    public void setUserLastLocation(LatLng location) {
        put(LAST_LOCATION, location.latitude + "," + location.longitude);
    }

    public boolean getCityLocationPermissionDenied() {
        return preferences.getBoolean(LOCATION_PERMISSION_DENIED, false);
    }

    public void setCityLocationPermissionDenied(boolean denied) {
        put(LOCATION_PERMISSION_DENIED, denied);
    }

    // ---- drafts and cached lists

    public ArrayList<Witness> getWitness() {
        ArrayList<Witness> witnesses = new Gson().fromJson(get(WITNESS), new TypeToken<ArrayList<Witness>>() {
        }.getType());
        return witnesses == null ? new ArrayList<>() : witnesses;
    }

    public void setWitness(ArrayList<Witness> witnesses) {
        put(WITNESS, new Gson().toJson(witnesses));
    }

    public void setCacheWasteAccount(String accounts) {
        put(CACHE_WASTE_ACCOUNT, accounts);
    }

    public void saveMyReport(JsonObject reports) {
        put(MY_REPORT, reports.toString());
    }

    public JsonObject getMyReport() {
        String reports = get(MY_REPORT);
        return reports.isEmpty() ? new JsonObject() : JsonParser.parseString(reports).getAsJsonObject();
    }

    public void setMyReportTimeStamp(long timestamp) {
        preferences.edit().putLong(MY_REPORT_TIMESTAMP, timestamp).apply();
    }

    public ArrayList<NotificationBean> getNotiFicationList() {
        ArrayList<NotificationBean> list = new Gson().fromJson(get(NOTIFICATION_LIST), new TypeToken<ArrayList<NotificationBean>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setNotficaitonList(List<NotificationBean> notifications) {
        put(NOTIFICATION_LIST, new Gson().toJson(notifications));
    }

    /** The server time of the last inbox fetch, sent back to get only newer rows; "0" fetches all. */
    public String getNotificaitonTimeStamp() {
        String timestamp = get(NOTIFICATION_TIMESTAMP);
        return timestamp.isEmpty() ? "0" : timestamp;
    }

    public void setNotificaitonTimeStamp(String timestamp) {
        put(NOTIFICATION_TIMESTAMP, timestamp);
    }

    public void removeNotiFicationList() {
        preferences.edit().remove(NOTIFICATION_LIST).apply();
    }

    public int getUnreadCount() {
        return preferences.getInt(UNREAD_COUNT, 0);
    }

    public void setUnreadCount(int count) {
        preferences.edit().putInt(UNREAD_COUNT, count).apply();
    }

    public void removeNotiFicationCount() {
        preferences.edit().remove(UNREAD_COUNT).apply();
    }

    // ---- favourites and "new" marks of content items

    /** Adds the favourite unless one with the same item_id is stored. */
    public void addFavorite(org.json.JSONObject item) throws org.json.JSONException {
        String stored = get("favorites");
        org.json.JSONArray list = stored.isEmpty() ? new org.json.JSONArray() : new org.json.JSONArray(stored);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("item_id").equals(item.optString("item_id"))) {
                return;
            }
        }
        list.put(item);
        put("favorites", list.toString());
    }

    /** The stored favourites, as a JSON array text ("" when none). */
    public String getFavorites() {
        return get("favorites");
    }

    /** Clears the "new" mark of a content item once it has been opened. */
    public void removeSmiley(String itemId) {
        java.util.Set<String> marks = new java.util.HashSet<>(preferences.getStringSet("smiley_ids", new java.util.HashSet<>()));
        if (marks.remove(itemId)) {
            preferences.edit().putStringSet("smiley_ids", marks).apply();
        }
    }

    // ---- report an issue in progress, linked accounts (report-an-issue area)

    private static final String VEHICLE_FORM = "vehicle_form_";
    private static final String UB_ACCOUNTS = "ub_accounts";
    private static final String WASTE_ACCOUNTS = "waste_accounts";
    private static final String ACCOUNT_LINKING_OPTIONS = "account_linking_options";
    private static final String ESRI_MAP_SERVICE = "esri_map_service";
    private static final String NEW_KML_FILE = "new_kml_file";
    private static final String FILTERED_ISSUE_TYPE_IDS = "filtered_issue_type_ids";
    private static final String WEB_LOGIN_REQUIRED = "web_login_required";
    private static final String BUSINESS_CATEGORY_BG = "business_category_bg";

    /** The saved array under key, or null when none was saved. */
    private String[] readSaved(String key, int size) {
        return get(key).isEmpty() ? null : readArray(key, size);
    }

    /**
     * Keeps the location step: 0 "true" when the current location was used, 1 street, 2 cross
     * street, 3 pole number, 4 latitude, 5 longitude, 6 city, 7 state, 8 zip.
     */
    public void saveLocation(boolean currentLocation, String street, String cross, String poleNumber, String latitude, String longitude, String city, String state, String zip) {
        put(LOCATION_FORM, new org.json.JSONArray(java.util.Arrays.asList(String.valueOf(currentLocation), street, cross, poleNumber, latitude, longitude, city, state, zip)).toString());
    }

    /** The location step as saveLocation kept it (nine entries), or null. */
    public String[] getRAILocationDATA() {
        return readSaved(LOCATION_FORM, 9);
    }

    /** Keeps the inspection form: date, permit number, permit type position, permit type, code position, code, contact name, contact phone. */
    public void saveRAIInspectionData(String... values) {
        put(INSPECTION_FORM, new org.json.JSONArray(java.util.Arrays.asList(values)).toString());
    }

    /** The inspection form (eight entries), or null. */
    public String[] getRAIInspectionData() {
        return readSaved(INSPECTION_FORM, 8);
    }

    /** Keeps vehicle number index: 0 plate number, 1 plate state, 2 make, 3 make position, 4 model, 5 model position, 6 colour. */
    public void saveRAIVehicleData(int index, String... values) {
        put(VEHICLE_FORM + index, new org.json.JSONArray(java.util.Arrays.asList(values)).toString());
    }

    public boolean hasRAIVehicleData(int index) {
        return !get(VEHICLE_FORM + index).isEmpty();
    }

    public String[] getRAIVehicleData(int index) {
        return readSaved(VEHICLE_FORM + index, 7);
    }

    public void removeVehicleForm(int index) {
        preferences.edit().remove(VEHICLE_FORM + index).apply();
    }

    public ArrayList<com.my.city.app.beans.Offender> getOffender() {
        ArrayList<com.my.city.app.beans.Offender> list = new Gson().fromJson(get(OFFENDER_FORM), new TypeToken<ArrayList<com.my.city.app.beans.Offender>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setOffender(ArrayList<com.my.city.app.beans.Offender> offenders) {
        put(OFFENDER_FORM, new Gson().toJson(offenders));
    }

    public ArrayList<com.my.city.app.beans.Victim> getVictim() {
        ArrayList<com.my.city.app.beans.Victim> list = new Gson().fromJson(get(VICTIM_FORM), new TypeToken<ArrayList<com.my.city.app.beans.Victim>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setVictim(ArrayList<com.my.city.app.beans.Victim> victims) {
        put(VICTIM_FORM, new Gson().toJson(victims));
    }

    /** The commender of a commend-officer report, or null. */
    public com.my.city.app.beans.Commender getCommander() {
        return new Gson().fromJson(get(COMMEND_FORM), com.my.city.app.beans.Commender.class);
    }

    public void setCommander(com.my.city.app.beans.Commender commender) {
        put(COMMEND_FORM, new Gson().toJson(commender));
    }

    public List<com.my.city.app.beans.FormData> getFormData() {
        List<com.my.city.app.beans.FormData> list = new Gson().fromJson(get(FORM_DATA), new TypeToken<ArrayList<com.my.city.app.beans.FormData>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setFormData(List<com.my.city.app.beans.FormData> formData) {
        put(FORM_DATA, new Gson().toJson(formData));
    }

    /** The utility accounts last fetched, for showing them offline. */
    public ArrayList<com.my.city.app.beans.Account> getUBAccounts() {
        return readAccounts(UB_ACCOUNTS);
    }

    public ArrayList<com.my.city.app.beans.Account> getWasteAccounts() {
        return readAccounts(WASTE_ACCOUNTS);
    }

    public void setUBAccounts(ArrayList<com.my.city.app.beans.Account> accounts) {
        put(UB_ACCOUNTS, new Gson().toJson(accounts));
    }

    public void setWasteAccounts(ArrayList<com.my.city.app.beans.Account> accounts) {
        put(WASTE_ACCOUNTS, new Gson().toJson(accounts));
    }

    private ArrayList<com.my.city.app.beans.Account> readAccounts(String key) {
        ArrayList<com.my.city.app.beans.Account> list = new Gson().fromJson(get(key), new TypeToken<ArrayList<com.my.city.app.beans.Account>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** The account types ("UB", "WA") the user chose to link after registering. */
    public java.util.Set<String> getMultipleAccountLinkingOptions() {
        return new java.util.LinkedHashSet<>(preferences.getStringSet(ACCOUNT_LINKING_OPTIONS, new java.util.LinkedHashSet<String>()));
    }

    public void setMultipleAccountLinkingOptions(java.util.Set<String> options) {
        preferences.edit().putStringSet(ACCOUNT_LINKING_OPTIONS, new java.util.LinkedHashSet<>(options)).apply();
    }

    public boolean isESRIMapServiceEnable() {
        return preferences.getBoolean(ESRI_MAP_SERVICE, false);
    }

    /** 0 until the city's KML boundary file has been downloaded once. */
    public int getNewKmlFile() {
        return preferences.getInt(NEW_KML_FILE, 0);
    }

    public void setNewKmlFile() {
        preferences.edit().putInt(NEW_KML_FILE, 1).apply();
    }

    /** Keeps the issue-type filter of the community issues as ",id1,id2," ("" for none). */
    public void saveFilteredIssueTypeIds(String ids) {
        put(FILTERED_ISSUE_TYPE_IDS, ids);
    }

    /** Whether the issue type is in the saved filter (false when no filter is saved). */
    public boolean isMatchWithFilteredIssueTypeIds(String issueTypeId) {
        return get(FILTERED_ISSUE_TYPE_IDS).contains("," + issueTypeId + ",");
    }

    public void setWebLoginRequired(boolean required) {
        put(WEB_LOGIN_REQUIRED, required);
    }

    /** The background image URL of business categories ("" when none). */
    public String getBusinessCategoryBg() {
        return get(BUSINESS_CATEGORY_BG);
    }
}
