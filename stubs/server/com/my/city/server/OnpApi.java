// Replacement for the city's server: overnight parking requests (submit and the device's list).
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The overnight parking endpoints. The request travels as the JSON part "onp_details", the list
 * query as "onp_request"; replies carry response_status {response_code 1 or 0, response_message},
 * and the list's rows in response_status.response_data. Requests belong to the device.
 */
final class OnpApi {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final String[] REQUIRED = {"date_of_request", "plate_number", "plate_state", "vehicle_make",
            "vehicle_model", "vehicle_color", "RAI_STREET"};
    private final CityServer s;
    private final List<JsonObject> requests = new ArrayList<>();

    private OnpApi(CityServer s) {
        this.s = s;
    }

    static void register(CityServer s) {
        OnpApi api = new OnpApi(s);
        s.route("onp/submit", api::submit);
        s.route("onp/my_requests", api::myRequests);
    }

    private static JsonObject status(int code, String message) {
        JsonObject st = new JsonObject();
        st.addProperty("response_code", code);
        st.addProperty("response_message", message);
        JsonObject o = new JsonObject();
        o.add("response_status", st);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private synchronized JsonObject submit(Req r) {
        JsonObject in = r.jsonPart("onp_details");
        for (String key : REQUIRED) {
            if (str(in, key).isEmpty()) {
                return status(0, "Please fill in " + key.replace("RAI_", "").replace('_', ' ').toLowerCase() + ".");
            }
        }
        double lat;
        try {
            lat = Double.parseDouble(str(in, "latitude"));
        } catch (NumberFormatException e) {
            lat = 0;
        }
        if (lat == 0) {
            return status(0, "Please choose the place of the vehicle.");
        }
        LocalDate night;
        try {
            night = LocalDate.parse(str(in, "date_of_request"), DATE);
        } catch (RuntimeException e) {
            return status(0, "Please give the date as MM/dd/yyyy.");
        }
        if (night.isBefore(LocalDate.now())) {
            return status(0, "The date of the request has passed.");
        }
        String plate = str(in, "plate_number").toUpperCase();
        for (JsonObject o : requests) {
            if (str(o, "plate_number").equalsIgnoreCase(plate) && str(o, "plate_state").equals(str(in, "plate_state"))
                    && str(o, "date_of_request").equals(str(in, "date_of_request"))) {
                return status(0, "A request for this vehicle on " + str(in, "date_of_request") + " already exists.");
            }
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", s.newId());
        rec.addProperty("owner", str(in, "deviceuid"));
        rec.addProperty("menu_id", str(in, "menu_id"));
        rec.addProperty("date_of_request", str(in, "date_of_request"));
        rec.addProperty("plate_number", plate);
        for (String key : new String[]{"plate_state", "vin", "vehicle_make", "vehicle_model", "vehicle_color",
                "location", "latitude", "longitude", "notes", "name", "email", "phone"}) {
            rec.addProperty(key, str(in, key));
        }
        rec.addProperty("record_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        requests.add(0, rec);
        return status(1, "Your overnight parking request #" + rec.get("id").getAsString() + " has been received.");
    }

    /** onp_request {index, count, menu_id, deviceuid}: a page of the device's requests, newest first. */
    private synchronized JsonObject myRequests(Req r) {
        JsonObject q = r.jsonPart("onp_request");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : requests) {
            if (str(o, "owner").equals(str(q, "deviceuid"))) {
                mine.add(o);
            }
        }
        int index, count;
        try {
            index = Integer.parseInt(str(q, "index"));
            count = Integer.parseInt(str(q, "count"));
        } catch (NumberFormatException e) {
            return status(0, "Bad page.");
        }
        if (mine.isEmpty()) {
            return status(0, "You have no overnight parking requests.");
        }
        JsonArray page = new JsonArray();
        for (int i = index; i < mine.size() && i < index + count; i++) {
            JsonObject row = mine.get(i).deepCopy();
            row.remove("owner");
            page.add(row);
        }
        JsonObject o = status(1, "");
        o.getAsJsonObject("response_status").add("response_data", page);
        return o;
    }
}
