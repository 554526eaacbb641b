package com.my.city.app.geocoder;

/**
 * Which geocoder serves a screen. INTERNAL reverse geocodes with the platform Geocoder, EXTERNAL
 * uses the server API for everything, and WASTE_LOCATION also takes its address suggestions from
 * the waste address API.
 */
public enum GeoServiceType {
    INTERNAL, EXTERNAL, WASTE_LOCATION;

    /**
     * Maps the saved map-provider preference: a blank value is INTERNAL, an enum name (case
     * ignored) is that type, and any other value is EXTERNAL.
     */
    public static GeoServiceType getServiceType(String value) {
        if (value == null || value.trim().length() == 0) {
            return INTERNAL;
        }
        for (GeoServiceType type : values()) {
            if (type.name().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        return EXTERNAL;
    }
}
