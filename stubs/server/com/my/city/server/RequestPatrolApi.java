// Replacement for the city's server: request patrol (house watch) requests, their notes, list, detail and delete.
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The request-patrol endpoints. Every request is one POST_JSON part; every reply carries
 * response_code "0" for success and "1" with a message for a refusal. Requests belong to the
 * session's user, or to the device when no one is logged in.
 */
final class RequestPatrolApi {
    private static final String[] REQUIRED = {"date_of_leaving", "time_of_leaving", "date_of_return", "time_of_return",
            "first_name", "last_name", "phone_number", "email", "street_address", "city", "state", "zip"};
    private final CityServer s;
    private final List<JsonObject> requests = new ArrayList<>();

    private RequestPatrolApi(CityServer s) {
        this.s = s;
    }

    static RequestPatrolApi register(CityServer s) {
        RequestPatrolApi api = new RequestPatrolApi(s);
        s.route("request_patrol/submit", api::submit);
        s.route("request_patrol/list", api::list);
        s.route("request_patrol/detail", api::detail);
        s.route("request_patrol/note_history", api::noteHistory);
        s.route("request_patrol/delete", api::delete);
        return api;
    }

    private static JsonObject done(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", "0");
        o.addProperty("response_message", message);
        return o;
    }

    private static JsonObject refused(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", "1");
        o.addProperty("response_message", message);
        return o;
    }

    private static String owner(Req r) {
        return r.user != null ? "user:" + r.user.email : "device:" + r.get("device_id");
    }

    private JsonObject find(Req r) {
        for (JsonObject o : requests) {
            if (o.get("rp_id").getAsString().equals(r.get("rp_id")) && o.get("owner").getAsString().equals(owner(r))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static JsonObject note(String text, String by) {
        JsonObject n = new JsonObject();
        n.addProperty("note", text);
        n.addProperty("added_by", by);
        n.addProperty("date", CityServer.now());
        return n;
    }

    /** The whole form; stores it with a new id and its first notes. */
    private synchronized JsonObject submit(Req r) {
        JsonObject in = r.json;
        for (String key : REQUIRED) {
            if (str(in, key).isEmpty()) {
                return refused("Please fill in " + key.replace('_', ' ') + ".");
            }
        }
        if (str(in, "latitude").isEmpty() || Double.parseDouble(str(in, "latitude")) == 0) {
            return refused("Please choose the address on the map.");
        }
        LocalDate leaving, returning;
        try {
            leaving = LocalDate.parse(str(in, "date_of_leaving"));
            returning = LocalDate.parse(str(in, "date_of_return"));
        } catch (RuntimeException e) {
            return refused("Please give the dates as yyyy-MM-dd.");
        }
        if (returning.isBefore(leaving)) {
            return refused("The return date is before the leaving date.");
        }
        JsonObject rp = in.deepCopy();
        for (String key : new String[]{"password", "sessionkey", "city_id", "device_id", "api_version"}) {
            rp.remove(key);
        }
        rp.addProperty("rp_id", "RP-" + s.newId());
        rp.addProperty("owner", owner(r));
        rp.addProperty("created", CityServer.now());
        JsonArray notes = new JsonArray();
        notes.add(note("Request received.", "City"));
        if (!str(in, "note").isEmpty()) {
            notes.add(note(str(in, "note"), str(in, "first_name") + " " + str(in, "last_name")));
        }
        rp.add("notes", notes);
        requests.add(0, rp);
        return done("Your request " + rp.get("rp_id").getAsString() + " has been received.");
    }

    /** The record as the app reads it (no owner, no notes). */
    private static JsonObject out(JsonObject rp) {
        JsonObject o = rp.deepCopy();
        o.remove("owner");
        o.remove("notes");
        return o;
    }

    /** FilterData {TYPE 0 all / 1 active / 2 upcoming / 3 past, DATE_LEAVING, DATE_RETURNING, ADDRESS, ZIP}, index, count. */
    private synchronized JsonObject list(Req r) {
        JsonObject filter = r.json.has("FilterData") && r.json.get("FilterData").isJsonObject()
                ? r.json.getAsJsonObject("FilterData") : new JsonObject();
        String type = str(filter, "TYPE");
        String from = str(filter, "DATE_LEAVING");
        String to = str(filter, "DATE_RETURNING");
        String address = str(filter, "ADDRESS").toLowerCase(Locale.US);
        String zip = str(filter, "ZIP");
        LocalDate today = LocalDate.now();
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject rp : requests) {
            if (!rp.get("owner").getAsString().equals(owner(r))) {
                continue;
            }
            LocalDate leaving = LocalDate.parse(str(rp, "date_of_leaving"));
            LocalDate returning = LocalDate.parse(str(rp, "date_of_return"));
            boolean ok = switch (type) {
                case "1" -> !leaving.isAfter(today) && !returning.isBefore(today);
                case "2" -> leaving.isAfter(today);
                case "3" -> returning.isBefore(today);
                default -> true;
            };
            ok &= from.isEmpty() || !leaving.isBefore(LocalDate.parse(from));
            ok &= to.isEmpty() || !returning.isAfter(LocalDate.parse(to));
            String full = (str(rp, "street_address") + " " + str(rp, "city") + " " + str(rp, "state") + " " + str(rp, "zip")).toLowerCase(Locale.US);
            ok &= address.isEmpty() || full.contains(address);
            ok &= zip.isEmpty() || zip.equals(str(rp, "zip"));
            if (ok) {
                match.add(rp);
            }
        }
        int index = parse(r.get("index"), 0);
        int count = parse(r.get("count"), 50);
        JsonArray page = new JsonArray();
        for (int i = index; i < match.size() && i < index + count; i++) {
            page.add(out(match.get(i)));
        }
        JsonObject o = done(match.isEmpty() ? "No requests found." : "");
        o.addProperty("Has_more", index + count < match.size() ? "Yes" : "No");
        o.add("response_data", page);
        return o;
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** rp_id: one record. */
    private synchronized JsonObject detail(Req r) {
        JsonObject rp = find(r);
        if (rp == null) {
            return refused("This request was not found.");
        }
        JsonObject o = done("");
        JsonArray one = new JsonArray();
        one.add(out(rp));
        o.add("response_data", one);
        return o;
    }

    /** rp_id, index, count: a page of the request's notes. */
    private synchronized JsonObject noteHistory(Req r) {
        JsonObject rp = find(r);
        if (rp == null) {
            return refused("This request was not found.");
        }
        JsonArray notes = rp.getAsJsonArray("notes");
        int index = parse(r.get("index"), 0);
        int count = parse(r.get("count"), 50);
        JsonArray page = new JsonArray();
        for (int i = index; i < notes.size() && i < index + count; i++) {
            JsonObject n = notes.get(i).getAsJsonObject().deepCopy();
            n.addProperty("id", String.valueOf(i + 1));
            page.add(n);
        }
        JsonObject o = done("");
        o.addProperty("Has_more", index + count < notes.size() ? "Yes" : "No");
        o.add("response_data", page);
        return o;
    }

    /** rp_id: removes the request. */
    private synchronized JsonObject delete(Req r) {
        JsonObject rp = find(r);
        if (rp == null) {
            return refused("This request was not found.");
        }
        requests.remove(rp);
        return done("Your request " + rp.get("rp_id").getAsString() + " has been deleted.");
    }
}
