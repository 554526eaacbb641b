// Replacement for the city's server: the geocoder over the city's small address list (city.json "addresses").
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import static com.my.city.server.CityServer.fail;
import static com.my.city.server.CityServer.ok;

/** Address suggestions, look-up by id, address to place and place to address. */
final class GeoApi {
    private final JsonArray addresses;

    private GeoApi(JsonArray addresses) {
        this.addresses = addresses;
    }

    static void register(CityServer s, JsonArray addresses) {
        GeoApi api = new GeoApi(addresses == null ? new JsonArray() : addresses);
        s.route("geocoder/address_suggest", api::suggest);
        s.route("geocoder/address_by_id", api::byId);
        s.route("geocoder/geocode", api::geocode);
        s.route("geocoder/reverse_geocode", api::reverse);
    }

    /** The address as the app reads it, its index in the list as its id. */
    private JsonObject item(int i) {
        JsonObject a = addresses.get(i).getAsJsonObject().deepCopy();
        a.addProperty("address_id", String.valueOf(i));
        a.addProperty("additional_call_required", "no");
        a.addProperty("formatted_address", a.get("streetaddress").getAsString() + ", " + a.get("city").getAsString()
                + ", " + a.get("state").getAsString() + " " + a.get("zipcode").getAsString());
        return a;
    }

    /** Every word of the text is found in the address (street, city, state, zip). */
    private boolean matches(int i, String text) {
        JsonObject a = addresses.get(i).getAsJsonObject();
        String all = (a.get("streetaddress").getAsString() + " " + a.get("city").getAsString() + " "
                + a.get("state").getAsString() + " " + a.get("zipcode").getAsString()).toLowerCase(Locale.US);
        for (String word : text.toLowerCase(Locale.US).split("[\\s,]+")) {
            if (!word.isEmpty() && !all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Part address: up to five addresses that hold every typed word. */
    private JsonObject suggest(Req r) {
        String text = r.get("address");
        if (text.length() < 3) {
            return fail("Please type at least three letters of the address.");
        }
        JsonArray found = new JsonArray();
        for (int i = 0; i < addresses.size() && found.size() < 5; i++) {
            if (matches(i, text)) {
                found.add(item(i));
            }
        }
        return found.size() == 0 ? fail("No address found.") : ok("", found);
    }

    /** Part address_id. */
    private JsonObject byId(Req r) {
        try {
            int i = Integer.parseInt(r.get("address_id"));
            JsonArray one = new JsonArray();
            one.add(item(i));
            return ok("", one);
        } catch (RuntimeException e) {
            return fail("No address found.");
        }
    }

    /** Part address (street, city, state and zip typed by the user): the first address that holds them. */
    private JsonObject geocode(Req r) {
        String text = r.get("address");
        for (int i = 0; i < addresses.size(); i++) {
            if (!text.replaceAll("[\\s,]", "").isEmpty() && matches(i, text)) {
                JsonArray one = new JsonArray();
                one.add(item(i));
                return ok("", one);
            }
        }
        return fail("No address found.");
    }

    /** Parts latitude and longitude: the nearest address within half a kilometre. */
    private JsonObject reverse(Req r) {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.get("latitude"));
            lng = Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            return fail("Unable to determine the location.");
        }
        int best = -1;
        double bestKm = 0.5;
        for (int i = 0; i < addresses.size(); i++) {
            JsonObject a = addresses.get(i).getAsJsonObject();
            double km = km(lat, lng, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble());
            if (km <= bestKm) {
                best = i;
                bestKm = km;
            }
        }
        if (best < 0) {
            return fail("No address found near this place.");
        }
        JsonArray one = new JsonArray();
        one.add(item(best));
        return ok("", one);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
