/*
 * Holds every answer of a request patrol and converts it to and from the server's JSON. Setters
 * and the list add/remove methods fill it, and createRPSubmitRequest builds the single submit
 * object. parseListObject reads the short list rows, and parseDetailObject builds on it to add the
 * remaining fields and the four item lists. Each section's yes/no flag decides whether that
 * section's details are sent, so turning a flag off hides its entries without clearing them. The
 * class is Serializable so it can travel in a Bundle, as the list adapter sends it.
 */
package com.my.city.app.requestpatrol.model;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A request patrol (house watch while the residents are away): filled in step by step by the
 * request screens, sent as one JSON object, and read back from the list and detail replies.
 * Dates travel as yyyy-MM-dd and times as HH:mm.
 */
public class RequestPatrol implements Serializable {
    /**
     * Wire patterns for the date and time fields. format and parse both use them with Locale.US,
     * so the text does not depend on the device locale.
     */
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm";

    /**
     * Stays empty until a reply is parsed, and there is no setter. parseListObject rejects any row
     * without it.
     */
    private String ID = "";
    /**
     * Only stored and returned; no JSON method reads or writes it.
     */
    private int position;
    /**
     * Sent as menu_id; setMenuId turns null into an empty string.
     */
    private String menuId = "";

    /**
     * Date and time are kept as separate Calendars. Only the date part of the date fields and only
     * hours and minutes of the time fields reach the JSON. Null means not chosen and is sent as an
     * empty string.
     */
    private Calendar dateOfLeaving, timeOfLeaving, dateOfReturn, timeOfReturn;
    private String firstName = "", lastName = "", requestMadeBy = "", phoneNumber = "", emailAddress = "";
    /**
     * securityQuestion2 holds the answer: it is sent and read back under security_answer. password
     * is written to the submit object but is never parsed from a reply and has no getter.
     */
    private String password = "", securityQuestion = "", securityQuestion2 = "";

    /**
     * The coordinates are kept as strings. "0" is the value both when they were never set and when
     * a detail reply lacks them.
     */
    private String streetAddress = "", city = "", state = "", zip = "", addressLat = "0", addressLng = "0";

    private boolean alarmSystemEnable;
    private String alarmCompanyName = "";
    /**
     * 3, paired with the text None, is the default light choice. The submit sends light_location
     * only when the choice is not 3, and a detail reply without these keys falls back to the same
     * pair.
     */
    private int lightChoice = 3;
    private String lightChoiceText = "None";
    private String lightLocation = "";
    private boolean emergencyContactEnable;
    private String emergencyContactName = "", emergencyPhoneNumber = "";

    private boolean weaponInHome;
    /**
     * Each list is sent only while its flag is true, but its entries stay here when the flag is
     * turned off. They are sent again if the flag is turned back on.
     */
    private ArrayList<WeaponInfo> weaponsList = new ArrayList<>();
    private boolean keyLeftInOtherHome;
    private ArrayList<RPPersonInfo> personListWhoHasKey = new ArrayList<>();
    private boolean hasCarAtHome;
    private ArrayList<VechileInfo> vechileInfoList = new ArrayList<>();
    private boolean petAtHome;
    private ArrayList<PetInfo> petInfoList = new ArrayList<>();

    private String addNote = "";

    // ---- JSON ---------------------------------------------------------------------------------

    /** The submit request: the device and session fields, then every answer of the form. */
    public JSONObject createRPSubmitRequest(Context context) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("city_id", Utils.city_UDID);
        obj.put("device_id", Constants.android_DeviceId);
        // Every submit carries this fixed API version.
        obj.put("api_version", "6.0");
        obj.put("menu_id", menuId);
        AppPreference pref = AppPreference.getInstance(context);
        // A web-login session takes precedence over the app session. If neither exists, or the
        // user is not logged in, sessionkey is left out entirely.
        if (pref.isHasWebLoginSession() && pref.isUserLogin()) {
            obj.put("sessionkey", pref.getWebLoginSession());
        } else if (pref.hasSessionData() && pref.isUserLogin()) {
            obj.put("sessionkey", pref.getSessionId());
        }
        // format gives an empty string for a null Calendar, so an unchosen date or time is sent as
        // "" and never as JSON null.
        obj.put("date_of_leaving", format(dateOfLeaving, DATE));
        obj.put("time_of_leaving", format(timeOfLeaving, TIME));
        obj.put("date_of_return", format(dateOfReturn, DATE));
        obj.put("time_of_return", format(timeOfReturn, TIME));
        // These string fields go in as stored. JSONObject.put removes the key when the value is
        // null, so a field set to null is left out of the request.
        obj.put("first_name", firstName);
        obj.put("last_name", lastName);
        obj.put("request_made_by", requestMadeBy);
        obj.put("phone_number", phoneNumber);
        obj.put("email", emailAddress);
        obj.put("password", password);
        obj.put("security_question", securityQuestion);
        obj.put("security_answer", securityQuestion2);
        obj.put("street_address", streetAddress);
        obj.put("city", city);
        obj.put("state", state);
        obj.put("zip", zip);
        obj.put("latitude", addressLat);
        obj.put("longitude", addressLng);
        // Flags are sent as the strings Yes and No; isYes reads them back without regard to case.
        obj.put("alarm_system", yesNo(alarmSystemEnable));
        // A dependent field is blanked, not omitted, when its flag is off, so the key is present
        // in every submit.
        obj.put("alarm_company_name", alarmSystemEnable ? alarmCompanyName : "");
        obj.put("light_choice", lightChoice);
        obj.put("light_choice_text", lightChoiceText);
        // For example, with lightChoice 3 an empty light_location is sent even if a location was
        // typed for an earlier choice.
        obj.put("light_location", lightChoice != 3 ? lightLocation : "");
        obj.put("emergency_contact", yesNo(emergencyContactEnable));
        obj.put("emergency_contact_name", emergencyContactEnable ? emergencyContactName : "");
        obj.put("emergency_phone_number", emergencyContactEnable ? emergencyPhoneNumber : "");
        obj.put("weapon_in_home", yesNo(weaponInHome));
        JSONArray weapons = new JSONArray();
        // When the flag is false a new empty list is iterated, so the weapons key is still sent as
        // an empty array. Entries are sent as stored; isValidate is not checked here.
        for (WeaponInfo w : weaponInHome ? weaponsList : new ArrayList<WeaponInfo>()) {
            weapons.put(new JSONObject().put("weapon_type", w.getWeaponType()).put("weapon_location", w.getWeaponLocation()));
        }
        obj.put("weapons", weapons);
        obj.put("key_left", yesNo(keyLeftInOtherHome));
        JSONArray keys = new JSONArray();
        // Key holders follow the same pattern with the keys name and phone. No id is sent, because
        // parseDetailObject rebuilds it from the array index.
        for (RPPersonInfo p : keyLeftInOtherHome ? personListWhoHasKey : new ArrayList<RPPersonInfo>()) {
            keys.put(new JSONObject().put("name", p.getPersonName()).put("phone", p.getPersonPhoneNumber()));
        }
        obj.put("key_holders", keys);
        obj.put("car_at_home", yesNo(hasCarAtHome));
        JSONArray cars = new JSONArray();
        for (VechileInfo v : hasCarAtHome ? vechileInfoList : new ArrayList<VechileInfo>()) {
            // The VIN is sent even when it is empty.
            cars.put(new JSONObject().put("make", v.getVMake()).put("model", v.getVModel())
                    .put("color", v.getVColor()).put("vin", v.getVVIN()));
        }
        obj.put("vehicles", cars);
        obj.put("pet_at_home", yesNo(petAtHome));
        JSONArray pets = new JSONArray();
        for (PetInfo p : petAtHome ? petInfoList : new ArrayList<PetInfo>()) {
            pets.put(new JSONObject().put("name", p.getPetName()));
        }
        obj.put("pets", pets);
        obj.put("note", addNote);
        return obj;
    }

    /** A row of the list: id, dates and address; null when the row has no id. */
    public static RequestPatrol parseListObject(JSONObject o) {
        // Any exception while reading is logged and null is returned, the same result as a missing
        // id.
        try {
            RequestPatrol rp = new RequestPatrol();
            rp.ID = o.optString("rp_id", "");
            // A row whose rp_id is missing or empty gives null, so callers must skip null results.
            if (rp.ID.length() == 0) {
                return null;
            }
            // optString without a default gives "" for a missing key, and parse turns that into
            // null. Text the pattern cannot read also becomes null instead of throwing.
            rp.dateOfLeaving = parse(o.optString("date_of_leaving"), DATE);
            rp.timeOfLeaving = parse(o.optString("time_of_leaving"), TIME);
            rp.dateOfReturn = parse(o.optString("date_of_return"), DATE);
            rp.timeOfReturn = parse(o.optString("time_of_return"), TIME);
            rp.firstName = o.optString("first_name", "");
            rp.lastName = o.optString("last_name", "");
            rp.streetAddress = o.optString("street_address", "");
            rp.city = o.optString("city", "");
            rp.state = o.optString("state", "");
            rp.zip = o.optString("zip", "");
            return rp;
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    /** The whole record of the detail reply. */
    public static RequestPatrol parseDetailObject(JSONObject o) {
        // Starts from the list fields, so a detail reply without rp_id also gives null.
        RequestPatrol rp = parseListObject(o);
        if (rp == null) {
            return null;
        }
        // Unlike the list parse, a failure here keeps the object. Fields read before the error are
        // set, and the rest keep their defaults or stay empty.
        try {
            rp.requestMadeBy = o.optString("request_made_by", "");
            rp.phoneNumber = o.optString("phone_number", "");
            rp.emailAddress = o.optString("email", "");
            rp.securityQuestion = o.optString("security_question", "");
            rp.securityQuestion2 = o.optString("security_answer", "");
            rp.addressLat = o.optString("latitude", "0");
            rp.addressLng = o.optString("longitude", "0");
            // Only "yes" in any case sets a flag. A missing key, "No" or any other text leaves the
            // flag false.
            rp.alarmSystemEnable = isYes(o.optString("alarm_system"));
            rp.alarmCompanyName = o.optString("alarm_company_name", "");
            rp.lightChoice = o.optInt("light_choice", 3);
            rp.lightChoiceText = o.optString("light_choice_text", "None");
            rp.lightLocation = o.optString("light_location", "");
            rp.emergencyContactEnable = isYes(o.optString("emergency_contact"));
            rp.emergencyContactName = o.optString("emergency_contact_name", "");
            rp.emergencyPhoneNumber = o.optString("emergency_phone_number", "");
            rp.weaponInHome = isYes(o.optString("weapon_in_home"));
            // The loop condition tests a for null, so a missing weapons key or one that is not an
            // array leaves the list empty. Each entry's id is its array index, starting at 0.
            JSONArray a = o.optJSONArray("weapons");
            for (int i = 0; a != null && i < a.length(); i++) {
                WeaponInfo w = new WeaponInfo();
                w.setId(i);
                // getJSONObject throws if an element is not an object. The throw goes to the catch
                // below, so the sections after it are not read.
                w.setWeaponType(a.getJSONObject(i).optString("weapon_type"));
                w.setWeaponLocation(a.getJSONObject(i).optString("weapon_location"));
                rp.weaponsList.add(w);
            }
            rp.keyLeftInOtherHome = isYes(o.optString("key_left"));
            // The same array pattern repeats for key holders, vehicles and pets. The item setters
            // turn null into an empty string.
            a = o.optJSONArray("key_holders");
            for (int i = 0; a != null && i < a.length(); i++) {
                RPPersonInfo p = new RPPersonInfo();
                p.setId(i);
                p.setPersonName(a.getJSONObject(i).optString("name"));
                p.setPersonPhoneNumber(a.getJSONObject(i).optString("phone"));
                rp.personListWhoHasKey.add(p);
            }
            rp.hasCarAtHome = isYes(o.optString("car_at_home"));
            a = o.optJSONArray("vehicles");
            for (int i = 0; a != null && i < a.length(); i++) {
                VechileInfo v = new VechileInfo();
                v.setId(i);
                v.setVMake(a.getJSONObject(i).optString("make"));
                v.setVModel(a.getJSONObject(i).optString("model"));
                v.setVColor(a.getJSONObject(i).optString("color"));
                v.setVVIN(a.getJSONObject(i).optString("vin"));
                rp.vechileInfoList.add(v);
            }
            rp.petAtHome = isYes(o.optString("pet_at_home"));
            a = o.optJSONArray("pets");
            for (int i = 0; a != null && i < a.length(); i++) {
                PetInfo p = new PetInfo();
                p.setId(i);
                p.setPetName(a.getJSONObject(i).optString("name"));
                rp.petInfoList.add(p);
            }
            // The note is read last, so any earlier failure leaves it empty.
            rp.addNote = o.optString("note", "");
        } catch (Exception e) {
            Print.log(e);
        }
        return rp;
    }

    private static String yesNo(boolean b) {
        return b ? "Yes" : "No";
    }

    /**
     * A null argument gives false, because equalsIgnoreCase returns false for null.
     */
    private static boolean isYes(String s) {
        return "yes".equalsIgnoreCase(s);
    }

    private static String format(Calendar c, String pattern) {
        // Only the fields in the pattern appear in the output; for example, a time Calendar at
        // 9:05 PM gives 21:05 with TIME.
        return c == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /**
     * Blank or unreadable text gives null instead of throwing, and the text is trimmed before
     * parsing. Fields not in the pattern come from the epoch, so a parsed HH:mm value carries the
     * epoch's date in the default time zone. SimpleDateFormat is lenient by default, so an
     * out-of-range part such as minute 75 rolls over instead of failing.
     */
    private static Calendar parse(String s, String pattern) {
        try {
            if (s == null || s.trim().length() == 0) {
                return null;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(pattern, Locale.US).parse(s.trim()));
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- accessors -----------------------------------------------------------------------------

    public String getID() { return ID; }
    /**
     * The position is only held here for callers; no parsing or JSON method touches it.
     */
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getMenuId() { return menuId; }
    public void setMenuId(String menuId) { this.menuId = menuId == null ? "" : menuId; }

    public Calendar getDateOfLeaving() { return dateOfLeaving; }
    /**
     * The setters store a clone, so later changes to the caller's Calendar do not reach this
     * object. The getters return the stored instance itself, so changes made through them do.
     */
    public void setDateOfLeaving(Calendar c) { dateOfLeaving = copy(c); }
    public Calendar getTimeOfLeaving() { return timeOfLeaving; }
    public void setTimeOfLeaving(Calendar c) { timeOfLeaving = copy(c); }
    public Calendar getDateOfReturn() { return dateOfReturn; }
    public void setDateOfReturn(Calendar c) { dateOfReturn = copy(c); }
    public Calendar getTimeOfReturn() { return timeOfReturn; }
    public void setTimeOfReturn(Calendar c) { timeOfReturn = copy(c); }

    private static Calendar copy(Calendar c) {
        return c == null ? null : (Calendar) c.clone();
    }

    public String getFirstName() { return firstName; }
    /**
     * Unlike the item classes and setMenuId, these setters keep null as given.
     */
    public void setFirstName(String s) { firstName = s; }
    public String getLastName() { return lastName; }
    public void setLastName(String s) { lastName = s; }
    public String getRequestMadeBy() { return requestMadeBy; }
    public void setRequestMadeBy(String s) { requestMadeBy = s; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String s) { phoneNumber = s; }
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String s) { emailAddress = s; }
    public void setPassword(String s) { password = s; }
    public String getSecurityQuestion() { return securityQuestion; }
    public void setSecurityQuestion(String s) { securityQuestion = s; }
    public String getSecurityQuestion2() { return securityQuestion2; }
    public void setSecurityQuestion2(String s) { securityQuestion2 = s; }

    public String getStreetAddress() { return streetAddress; }
    /**
     * getFullAddress trims street, city, state and zip, so none of them may be set to null.
     */
    public void setStreetAddress(String s) { streetAddress = s; }
    public String getCity() { return city; }
    public void setCity(String s) { city = s; }
    public String getState() { return state; }
    public void setState(String s) { state = s; }
    public String getZip() { return zip; }
    public void setZip(String s) { zip = s; }
    public String getAddressLat() { return addressLat; }
    public void setAddressLat(String s) { addressLat = s; }
    public String getAddressLng() { return addressLng; }
    public void setAddressLng(String s) { addressLng = s; }

    /** Street, city, state and zip, as one line; empty parts are left out. */
    public String getFullAddress() {
        // For example, city "C" with an empty state gives "C, ", and the regex strips the trailing
        // ", " to leave "C". With both empty, ", " loses its leading match and becomes empty, so
        // the part is skipped.
        StringBuilder b = new StringBuilder(streetAddress.trim());
        String cityState = (city.trim() + ", " + state.trim()).replaceAll("^, |, $", "").trim();
        if (cityState.length() > 0) {
            // A separator is added only when something comes before it, so with no street the
            // result starts with the city part, and a lone zip has no leading space.
            b.append(b.length() > 0 ? ", " : "").append(cityState);
        }
        if (zip.trim().length() > 0) {
            b.append(b.length() > 0 ? " " : "").append(zip.trim());
        }
        return b.toString();
    }

    public boolean isAlarmSystemEnable() { return alarmSystemEnable; }
    public void setIsAlarmSystemEnable(boolean b) { alarmSystemEnable = b; }
    public String getAlarmCompanyName() { return alarmCompanyName; }
    public void setAlarmCompanyName(String s) { alarmCompanyName = s; }
    public int getLightChoice() { return lightChoice; }
    public void setLightChoice(int i) { lightChoice = i; }
    public String getLightChoiceText() { return lightChoiceText; }
    public void setLightChoiceText(String s) { lightChoiceText = s; }
    public String getLightLocation() { return lightLocation; }
    public void setLightLocation(String s) { lightLocation = s; }
    public boolean isEmergencyContactEnable() { return emergencyContactEnable; }
    public void setEmergencyContactEnable(boolean b) { emergencyContactEnable = b; }
    public String getEmergencyContactName() { return emergencyContactName; }
    public void setEmergencyContactName(String s) { emergencyContactName = s; }
    public String getEmergencyPhoneNumber() { return emergencyPhoneNumber; }
    public void setEmergencyPhoneNumber(String s) { emergencyPhoneNumber = s; }

    public boolean isWeaponInHome() { return weaponInHome; }
    /**
     * Each section flag has its own setter; the key flag has two, setIsKeyLeftInOtherHome and
     * setKeyLeftInOtherHome, which do the same thing.
     */
    public void setIsWeaponInHome(boolean b) { weaponInHome = b; }
    /**
     * The list getters return the live lists, so callers that change them change this object.
     * remove works through equals, which the shown item classes do not override, so it removes
     * that exact instance.
     */
    public ArrayList<WeaponInfo> getWeaponsList() { return weaponsList; }
    public void addWeaponInfo(WeaponInfo w) { weaponsList.add(w); }
    public void removeWeaponInfo(WeaponInfo w) { weaponsList.remove(w); }

    public boolean isKeyLeftInOtherHome() { return keyLeftInOtherHome; }
    public void setIsKeyLeftInOtherHome(boolean b) { keyLeftInOtherHome = b; }
    public void setKeyLeftInOtherHome(boolean b) { keyLeftInOtherHome = b; }
    public ArrayList<RPPersonInfo> getPersonListWhoHasKey() { return personListWhoHasKey; }
    public void addPersonInfoWhoHasKey(RPPersonInfo p) { personListWhoHasKey.add(p); }
    public void removePersonWhoHasKey(RPPersonInfo p) { personListWhoHasKey.remove(p); }

    public boolean isHasCarAtHome() { return hasCarAtHome; }
    public void setIsHasCarAtHome(boolean b) { hasCarAtHome = b; }
    public ArrayList<VechileInfo> getVechileInfoList() { return vechileInfoList; }
    public void addVechileInfo(VechileInfo v) { vechileInfoList.add(v); }
    public void removeVechileInfo(VechileInfo v) { vechileInfoList.remove(v); }

    public boolean isPetAtHome() { return petAtHome; }
    public void setIsHasPetAtHome(boolean b) { petAtHome = b; }
    public ArrayList<PetInfo> getPetInfoList() { return petInfoList; }
    public void addPetInfo(PetInfo p) { petInfoList.add(p); }
    public void removePetInfo(PetInfo p) { petInfoList.remove(p); }

    public String getAddNote() { return addNote; }
    public void setAddNote(String s) { addNote = s; }
}
