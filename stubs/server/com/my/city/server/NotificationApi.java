// Replacement for the city's server: the notification inbox, read marks and category subscriptions.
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
 * The city's notifications (seeded from city.json's "notifications", each of one category, with
 * an age in days) and those the city sends later. A device reads the ones newer than the timestamp
 * it sends; a logged-in user gets only the categories subscribed to (all, until changed). Read
 * marks are kept per device.
 */
public final class NotificationApi {
    private static final Map<CityServer, NotificationApi> APIS = new WeakHashMap<>();
    private static final int PAGE_SIZE = 20;
    private final CityServer s;
    private final List<JsonObject> notifications = new ArrayList<>();
    private final JsonArray categories;
    private final Map<String, Set<String>> readByDevice = new HashMap<>();
    /** Per user e-mail, the category ids the user has unsubscribed from. */
    private final Map<String, Set<String>> unsubscribed = new HashMap<>();
    private int nextId = 1;

    private NotificationApi(CityServer s) {
        this.s = s;
        JsonObject city = JsonParser.parseString(new String(CityServer.resource("city.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        categories = city.getAsJsonArray("notification_categories");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : city.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            add(n.get("category_id").getAsString(), n.get("title").getAsString(), n.get("description").getAsString(),
                    now - n.get("age_days").getAsLong() * 86400);
        }
    }

    static void register(CityServer s) {
        NotificationApi api = new NotificationApi(s);
        synchronized (APIS) {
            APIS.put(s, api);
        }
        s.route("notification/list", api::list);
        s.route("notification/status", api::status);
        s.route("notification/categories", api::categories);
        s.route("notification/subscription", api::subscription);
    }

    /** The notification part of this server, for tests. */
    public static NotificationApi of(CityServer s) {
        synchronized (APIS) {
            return APIS.get(s);
        }
    }

    /** The city sends a notification now; returns its id. */
    public String send(String categoryId, String title, String description) {
        synchronized (s) {
            return add(categoryId, title, description, System.currentTimeMillis() / 1000);
        }
    }

    /** Whether the device has marked the notification read. */
    public boolean isRead(String deviceId, String notificationId) {
        synchronized (s) {
            return readByDevice.getOrDefault(deviceId, new HashSet<>()).contains(notificationId);
        }
    }

    private String add(String categoryId, String title, String description, long timestamp) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextId++));
        n.addProperty("category_id", categoryId);
        n.addProperty("title", title);
        n.addProperty("description", description);
        n.addProperty("timestamp", String.valueOf(timestamp));
        notifications.add(n);
        return n.get("id").getAsString();
    }

    /** Parts city_id, device_id, index, timestamp, [session_key]; newest first, 20 a page from index. */
    private JsonObject list(Req r) {
        String device = r.get("device_id");
        if (device.isEmpty()) {
            return fail("Missing device_id.");
        }
        long since;
        try {
            since = r.get("timestamp").isEmpty() ? 0 : Long.parseLong(r.get("timestamp"));
        } catch (NumberFormatException e) {
            return fail("Invalid timestamp.");
        }
        Set<String> off = r.user == null ? new HashSet<>() : unsubscribed.getOrDefault(r.user.email, new HashSet<>());
        Set<String> read = readByDevice.getOrDefault(device, new HashSet<>());
        JsonArray rows = new JsonArray();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JsonObject n = notifications.get(i);
            if (Long.parseLong(n.get("timestamp").getAsString()) >= since && !off.contains(n.get("category_id").getAsString())) {
                JsonObject row = n.deepCopy();
                row.addProperty("is_read", read.contains(n.get("id").getAsString()) ? "1" : "0");
                rows.add(row);
            }
        }
        int index;
        try {
            index = r.get("index").isEmpty() ? 0 : Integer.parseInt(r.get("index"));
        } catch (NumberFormatException e) {
            return fail("Invalid index.");
        }
        JsonArray page = new JsonArray();
        for (int i = index; i < rows.size() && i < index + PAGE_SIZE; i++) {
            page.add(rows.get(i));
        }
        JsonObject o = ok("", page);
        o.addProperty("has_more", index + PAGE_SIZE < rows.size());
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return o;
    }

    /** Parts city_id, notification_id, device_id, [session_key]. */
    private JsonObject status(Req r) {
        String id = r.get("notification_id");
        if (notifications.stream().noneMatch(n -> n.get("id").getAsString().equals(id))) {
            return fail("Notification not found.");
        }
        if (r.get("device_id").isEmpty()) {
            return fail("Missing device_id.");
        }
        readByDevice.computeIfAbsent(r.get("device_id"), k -> new HashSet<>()).add(id);
        return ok("Marked as read.", null);
    }

    /** Part session_key: the categories with the user's choice. */
    private JsonObject categories(Req r) {
        if (r.user == null) {
            return fail("Please log in to manage your notifications.");
        }
        Set<String> off = unsubscribed.getOrDefault(r.user.email, new HashSet<>());
        JsonArray rows = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("is_subscribed", off.contains(c.get("id").getAsString()) ? 0 : 1);
            rows.add(c);
        }
        return ok("", rows);
    }

    /** Parts session_key, category_id, subscribe (0 or 1). */
    private JsonObject subscription(Req r) {
        if (r.user == null) {
            return fail("Please log in to manage your notifications.");
        }
        String id = r.get("category_id");
        JsonObject category = null;
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                category = e.getAsJsonObject();
            }
        }
        if (category == null) {
            return fail("Unknown notification category.");
        }
        Set<String> off = unsubscribed.computeIfAbsent(r.user.email, k -> new HashSet<>());
        String name = category.get("name").getAsString();
        if ("1".equals(r.get("subscribe"))) {
            off.remove(id);
            return ok("You are subscribed to " + name + ".", null);
        } else if ("0".equals(r.get("subscribe"))) {
            off.add(id);
            return ok("You are unsubscribed from " + name + ".", null);
        }
        return fail("Invalid subscribe value.");
    }
}
