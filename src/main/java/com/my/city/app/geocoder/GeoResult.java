package com.my.city.app.geocoder;

import java.io.Serializable;

/**
 * An address found by geocoding. The street, city, state and postal code lines are what the
 * address fields show; unit, address lines, magic key and address id are the extra parts some
 * geocoders return (null when absent). A suggestion with additionalCallRequired needs a lookup by
 * addressId to get its coordinates. A coordinate of 0 means no location.
 */
public class GeoResult implements Serializable {

    private String formattedAddress;
    private String featureName;
    private String subLocality;
    private String streetLine;
    private String cityLine;
    private String stateLine;
    private String postalCode;
    private String country;
    private String unit;
    private String addressLine1;
    private String addressLine2;
    private String magicKey;
    private String addressId;
    private boolean additionalCallRequired;
    private double latitude;
    private double longitude;

    public GeoResult() {
    }

    /**
     * Clears the address to "no address found": the text lines become "", the extra parts null,
     * the coordinates 0.
     */
    public void reset() {
        formattedAddress = "";
        featureName = "";
        subLocality = null;
        streetLine = "";
        cityLine = "";
        stateLine = "";
        postalCode = "";
        country = "";
        unit = null;
        addressLine1 = null;
        addressLine2 = null;
        magicKey = null;
        addressId = null;
        additionalCallRequired = false;
        latitude = 0;
        longitude = 0;
    }

    /** True when both coordinates are set (non-zero). */
    public boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getStreetLine() {
        return streetLine;
    }

    public void setStreetLine(String streetLine) {
        this.streetLine = streetLine;
    }

    public String getCityLine() {
        return cityLine;
    }

    public void setCityLine(String cityLine) {
        this.cityLine = cityLine;
    }

    public String getStateLine() {
        return stateLine;
    }

    public void setStateLine(String stateLine) {
        this.stateLine = stateLine;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getMagicKey() {
        return magicKey;
    }

    public void setMagicKey(String magicKey) {
        this.magicKey = magicKey;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public boolean isAdditionalCallRequired() {
        return additionalCallRequired;
    }

    public void setAdditionalCallRequired(boolean additionalCallRequired) {
        this.additionalCallRequired = additionalCallRequired;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
