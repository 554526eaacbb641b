/*
 * Holds one metered service of a utility account as a serializable bean, with string fields that
 * start empty and a smart-meter flag that starts false. Plain getters and setters read and write
 * each field; the coordinates are kept as strings.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * A metered service of a utility account (e.g. water). A smart meter's usage is read by its
 * meterGroup and remoteReadId.
 */
public class UBAccountService implements Serializable {

    /**
     * Starts empty rather than null, so reads from an instance whose setters were never called
     * need no null check.
     */
    private String serviceId = "";
    private String serviceDescription = "";
    private String meterGroup = "";
    private String remoteReadId = "";
    /**
     * Read through getIsSmartMeter rather than an is-prefixed getter.
     */
    private boolean isSmartMeter;
    /**
     * Coordinates are stored as text, so any numeric use needs a parse first.
     */
    private String latitude = "";
    private String longitude = "";

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getMeterGroup() {
        return meterGroup;
    }

    public void setMeterGroup(String meterGroup) {
        this.meterGroup = meterGroup;
    }

    public String getRemoteReadId() {
        return remoteReadId;
    }

    public void setRemoteReadId(String remoteReadId) {
        this.remoteReadId = remoteReadId;
    }

    public boolean getIsSmartMeter() {
        return isSmartMeter;
    }

    public void setIsSmartMeter(boolean isSmartMeter) {
        this.isSmartMeter = isSmartMeter;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
