// Replacement for the city's server: business check-ins, opinions and feedback.
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static com.my.city.server.CityServer.fail;
import static com.my.city.server.CityServer.ok;

/**
 * The businesses of city.json's content: check-ins counted per business, opinions stored and
 * listed newest first, feedback (rating_details: business_id, rating, notes) stored.
 */
public final class BusinessApi {
    private static final Map<CityServer, BusinessApi> APIS = new WeakHashMap<>();
    private final CityServer s;
    private final Set<String> businesses = new HashSet<>();
    private final Map<String, Integer> checkIns = new HashMap<>();
    private final Map<String, List<JsonObject>> opinions = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    private BusinessApi(CityServer s) {
        this.s = s;
        JsonObject city = JsonParser.parseString(new String(CityServer.resource("city.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : city.getAsJsonObject("content").getAsJsonArray("business")) {
            businesses.add(e.getAsJsonObject().get("business_item_id").getAsString());
        }
    }

    static void register(CityServer s) {
        BusinessApi api = new BusinessApi(s);
        synchronized (APIS) {
            APIS.put(s, api);
        }
        s.route("business/check_in", api::checkIn);
        s.route("business/opinions", api::opinions);
        s.route("business/comment_opinion", api::comment);
        s.route("business/submit_feedback", api::feedback);
    }

    public static BusinessApi of(CityServer s) {
        synchronized (APIS) {
            return APIS.get(s);
        }
    }

    private JsonObject checkIn(Req r) {
        String id = r.get("business_id");
        if (!businesses.contains(id)) {
            return fail("Unknown business.");
        }
        synchronized (s) {
            int count = checkIns.merge(id, 1, Integer::sum);
            JsonObject data = new JsonObject();
            data.addProperty("business_id", id);
            data.addProperty("check_in_count", String.valueOf(count));
            return ok("You are checked in.", data);
        }
    }

    private JsonObject opinions(Req r) {
        String id = r.get("business_id");
        if (!businesses.contains(id)) {
            return fail("Unknown business.");
        }
        return ok("", list(id));
    }

    /** Stores an opinion on a business and answers the business's opinions. */
    private JsonObject comment(Req r) {
        String id = r.get("business_id");
        String text = r.get("opinion");
        if (!businesses.contains(id)) {
            return fail("Unknown business.");
        }
        if (text.isEmpty()) {
            return fail("Please write your opinion.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("opinion_id", s.newId());
        o.addProperty("name", r.user != null ? r.user.firstName : r.get("name"));
        o.addProperty("opinion", text);
        o.addProperty("date", CityServer.now());
        synchronized (s) {
            opinions.computeIfAbsent(id, k -> new ArrayList<>()).add(0, o);
        }
        return ok("Thank you for your opinion.", list(id));
    }

    /** Feedback replies as FeedbackNoteFragment reads them: response_status {code, message}. */
    private JsonObject feedback(Req r) {
        JsonObject details = r.jsonPart("rating_details");
        String id = details.has("business_id") ? details.get("business_id").getAsString() : "";
        String rating = details.has("rating") ? details.get("rating").getAsString() : "";
        if (!businesses.contains(id)) {
            return status(fail("Unknown business."));
        }
        if (rating.isEmpty() || "0".equals(rating)) {
            return status(fail("Please rate the business."));
        }
        synchronized (s) {
            feedback.add(details.deepCopy());
        }
        return status(ok("Thank you for your feedback.", null));
    }

    private static JsonObject status(JsonObject reply) {
        JsonObject o = new JsonObject();
        o.add("response_status", reply);
        return o;
    }

    private JsonArray list(String id) {
        JsonArray a = new JsonArray();
        synchronized (s) {
            opinions.getOrDefault(id, new ArrayList<>()).forEach(o -> a.add(o.deepCopy()));
        }
        return a;
    }

    /** The check-ins of a business, for tests. */
    public int checkIns(String businessId) {
        synchronized (s) {
            return checkIns.getOrDefault(businessId, 0);
        }
    }

    /** The feedback given (rating_details as sent), for tests. */
    public List<JsonObject> feedback() {
        synchronized (s) {
            return new ArrayList<>(feedback);
        }
    }
}
