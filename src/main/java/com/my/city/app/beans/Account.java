/*
 * Holds one linked account as a plain bean, with a little logic over its fields. getDisplayName
 * and getFullAddress derive display text from the stored fields. equals and hashCode decide when
 * two accounts count as the same. The raw server JSON round-trips through a string. The financial,
 * auto-pay and waste-notification objects stay null until their setters are called.
 */
package com.my.city.app.beans;

import com.my.city.app.Print;
import com.my.city.app.utilitybilling.model.UBAccountFinancial;
import com.my.city.app.utilitybilling.model.UBAccountService;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A linked account of the user: a utility billing account (type "UB") or a waste address (type
 * "WA"). latitude and longitude are the waste address location. The server JSON the account was
 * parsed from is kept as text (JSONObject is not Serializable) and handed out by getRawData for
 * caching. Text values start as "", lists as empty, and loadStatus tracks the detail download.
 */
public class Account implements Serializable {

    /**
     * Besides these three values, the field can be null, which is its starting value.
     */
    public enum LoadStatus {
        LOADING, LOADED_SUCCESS, LOADED_FAIL
    }

    /**
     * Text fields start as "", so getters return empty text rather than null unless a setter is
     * given null.
     */
    private String accountType = "";
    private String accountNumber = "";
    private String accountIdentifier = "";
    private String displayName = "";
    private String firstName = "";
    private String lastName = "";
    private String phoneNumber = "";
    private String serviceAddress = "";
    private String serviceAddressCity = "";
    private String serviceAddressState = "";
    private String serviceAddressZip = "";
    private String mailingAddress = "";
    private String mailingAddressLine2 = "";
    private String mailingAddressCity = "";
    private String mailingAddressState = "";
    private String mailingAddressZip = "";
    private String pdfInfo = "";
    /**
     * Both start at 0.0 and are read through getWasteLocationLat and getWasteLocationLng.
     */
    private double latitude;
    private double longitude;
    private boolean hasServiceRequests;
    /**
     * Text form of the server JSON, kept instead of the JSONObject so that default Java
     * serialization can store the account.
     */
    private String rawData;
    private LoadStatus loadStatus;
    private UBAccountFinancial accountFinancial;
    private UBAutoPay autoPayInfo;
    private WasteNotificationInfo wasteNotificationInfo;
    /**
     * Lists start empty. Only setZones turns null into an empty list; the other list setters store
     * whatever they get.
     */
    private ArrayList<WasteAddressZone> zones = new ArrayList<>();
    private ArrayList<UBAccountTransaction> ubAccountTransactions = new ArrayList<>();
    private ArrayList<UBAccountService> ubAccountServices = new ArrayList<>();

    public Account() {
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    /**
     * The name set by the server, or the account number when it has none.
     */
    public String getDisplayName() {
        // Blank means null, empty or only spaces, so displayName "  " with accountNumber "1001"
        // returns "1001". A non-blank name is returned untrimmed.
        return displayName != null && displayName.trim().length() > 0 ? displayName : accountNumber;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getServiceAddressCity() {
        return serviceAddressCity;
    }

    public void setServiceAddressCity(String serviceAddressCity) {
        this.serviceAddressCity = serviceAddressCity;
    }

    public String getServiceAddressState() {
        return serviceAddressState;
    }

    public void setServiceAddressState(String serviceAddressState) {
        this.serviceAddressState = serviceAddressState;
    }

    public String getServiceAddressZip() {
        return serviceAddressZip;
    }

    public void setServiceAddressZip(String serviceAddressZip) {
        this.serviceAddressZip = serviceAddressZip;
    }

    /**
     * The service address on one line, "street, city, state zip", leaving out blank parts. For
     * example "12 Main St, Springfield, IL 62701".
     */
    public String getFullAddress() {
        // Street, city and state are trimmed and joined by ", ", and the zip follows after a
        // space. Street "12 Main St", a blank city, state "IL" and zip "62701" give "12 Main St,
        // IL 62701". With every part blank the result is empty text, and with only a zip it is the
        // zip alone.
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{serviceAddress, serviceAddressCity, serviceAddressState}) {
            if (part != null && part.trim().length() > 0) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(part.trim());
            }
        }
        if (serviceAddressZip != null && serviceAddressZip.trim().length() > 0) {
            if (builder.length() > 0) builder.append(" ");
            builder.append(serviceAddressZip.trim());
        }
        return builder.toString();
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public String getMailingAddressLine2() {
        return mailingAddressLine2;
    }

    public void setMailingAddressLine2(String mailingAddressLine2) {
        this.mailingAddressLine2 = mailingAddressLine2;
    }

    public String getMailingAddressCity() {
        return mailingAddressCity;
    }

    public void setMailingAddressCity(String mailingAddressCity) {
        this.mailingAddressCity = mailingAddressCity;
    }

    public String getMailingAddressState() {
        return mailingAddressState;
    }

    public void setMailingAddressState(String mailingAddressState) {
        this.mailingAddressState = mailingAddressState;
    }

    public String getMailingAddressZip() {
        return mailingAddressZip;
    }

    public void setMailingAddressZip(String mailingAddressZip) {
        this.mailingAddressZip = mailingAddressZip;
    }

    /** URL of the current bill PDF. */
    public String getPdfInfo() {
        return pdfInfo;
    }

    public void setPdfInfo(String pdfInfo) {
        this.pdfInfo = pdfInfo;
    }

    public double getWasteLocationLat() {
        // Returns the field that setLatitude sets; the getter and setter are named differently,
        // and so is the longitude pair.
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getWasteLocationLng() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setHasServiceRequests(boolean hasServiceRequests) {
        this.hasServiceRequests = hasServiceRequests;
    }

    public boolean hasServiceRequests() {
        return hasServiceRequests;
    }

    /**
     * A new object parsed from the kept JSON text on every call; null when none was set or it does
     * not parse.
     */
    public JSONObject getRawData() {
        try {
            // Parsing anew means a caller can change the returned object without touching the
            // stored text.
            return rawData != null ? new JSONObject(rawData) : null;
        } catch (Exception e) {
            Print.log(e);
            return null;
        }
    }

    public void setRawData(JSONObject rawData) {
        // Passing null clears the kept text, after which getRawData returns null.
        this.rawData = rawData != null ? rawData.toString() : null;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    /** Null until the account detail has been loaded. */
    public UBAccountFinancial getAccountFinancial() {
        return accountFinancial;
    }

    public void setAccountFinancial(UBAccountFinancial accountFinancial) {
        this.accountFinancial = accountFinancial;
    }

    public UBAutoPay getAutoPayInfo() {
        return autoPayInfo;
    }

    public void setAutoPayInfo(UBAutoPay autoPayInfo) {
        this.autoPayInfo = autoPayInfo;
    }

    public WasteNotificationInfo getWasteNotificationInfo() {
        return wasteNotificationInfo;
    }

    public void setWasteNotificationInfo(WasteNotificationInfo wasteNotificationInfo) {
        this.wasteNotificationInfo = wasteNotificationInfo;
    }

    public ArrayList<WasteAddressZone> getZones() {
        return zones;
    }

    /** Null is stored as an empty list. */
    public void setZones(ArrayList<WasteAddressZone> zones) {
        this.zones = zones != null ? zones : new ArrayList<WasteAddressZone>();
    }

    public ArrayList<UBAccountTransaction> getUbAccountTransactions() {
        return ubAccountTransactions;
    }

    public void setUbAccountTransactions(ArrayList<UBAccountTransaction> ubAccountTransactions) {
        this.ubAccountTransactions = ubAccountTransactions;
    }

    public void setUBAccountServices(ArrayList<UBAccountService> ubAccountServices) {
        this.ubAccountServices = ubAccountServices;
    }

    /**
     * Two accounts are equal when they have the same type and the same non-blank identifier. When
     * either has no identifier yet (a waste address not saved to the server), they are equal when
     * their full addresses match, ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Account)) return false;
        Account other = (Account) o;
        // The type compare trims both sides and ignores case, so "UB" matches " ub"; a null type
        // counts as empty.
        if (!text(accountType).equalsIgnoreCase(text(other.accountType))) return false;
        // With both identifiers present, the addresses are never looked at: "A1" and "A1 " are
        // equal, while "a1" and "A1" are not.
        if (text(accountIdentifier).length() > 0 && text(other.accountIdentifier).length() > 0) {
            return text(accountIdentifier).equals(text(other.accountIdentifier));
        }
        // Reached when either identifier is blank. Two accounts of the same type whose addresses
        // are all blank are equal here, since both full addresses are empty text.
        return getFullAddress().equalsIgnoreCase(other.getFullAddress());
    }

    @Override
    public int hashCode() {
        // Uses only the trimmed, lower-cased type, which both equality rules agree on, so any two
        // equal accounts share a hash. All accounts of one type hash alike.
        return text(accountType).toLowerCase().hashCode();
    }

    private static String text(String value) {
        // Maps null to empty text and trims, so null, "" and spaces compare alike.
        return value != null ? value.trim() : "";
    }
}
