// Replacement for the city's server: the language each device has chosen.
package com.my.city.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static com.my.city.server.CityServer.fail;
import static com.my.city.server.CityServer.ok;

/** Stores a device's language, one of the city's languages (city.json language_info). */
public final class LanguageApi {
    private static final Map<CityServer, LanguageApi> APIS = new WeakHashMap<>();
    private final CityServer s;
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, String> byDevice = new HashMap<>();

    private LanguageApi(CityServer s) {
        this.s = s;
        JsonObject city = JsonParser.parseString(new String(CityServer.resource("city.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : city.getAsJsonObject("content").getAsJsonArray("language_info")) {
            names.put(e.getAsJsonObject().get("language_code").getAsString(), e.getAsJsonObject().get("language_name").getAsString());
        }
    }

    static void register(CityServer s) {
        LanguageApi api = new LanguageApi(s);
        synchronized (APIS) {
            APIS.put(s, api);
        }
        s.route("device/language", api::update);
    }

    public static LanguageApi of(CityServer s) {
        synchronized (APIS) {
            return APIS.get(s);
        }
    }

    /** The language the device chose, or null. */
    public String language(String deviceId) {
        synchronized (s) {
            return byDevice.get(deviceId);
        }
    }

    /** Parts city_id, device_id, language, [session_key]. */
    private JsonObject update(Req r) {
        String language = r.get("language");
        if (r.get("device_id").isEmpty()) {
            return fail("Missing device_id.");
        }
        if (!names.containsKey(language)) {
            return fail("This language is not available.");
        }
        byDevice.put(r.get("device_id"), language);
        return ok("Language changed to " + names.get(language) + ".", null);
    }
}
