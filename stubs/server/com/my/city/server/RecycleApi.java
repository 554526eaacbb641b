// Replacement for the city's server: the recycle guide (materials, a material's detail, suggested names).
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recycle guide. Materials are searched by title ("search_text"), 50 a page (the app's step)
 * from "index"; replies are the top-level envelope with "Has_more" ("Yes"/"No"). A material's detail
 * adds its disposal streams (stream_details) with their drop-off depots (depots_details).
 */
final class RecycleApi {
    private static final int PAGE = 50;
    private final List<JsonObject> materials = new ArrayList<>();
    /** Names users asked the guide to add. Tests read them. */
    final List<String> suggested = new ArrayList<>();

    private RecycleApi() {
        materials.add(material("1", "Glass bottle", "Rinse and put in the blue cart.", "Blue cart",
                "Put the cart at the curb by 7 am.", depot("Springfield Recycling Depot", "300 Depot Rd", "39.80", "-89.64", "Mon-Sat 8am-5pm", "5550101000")));
        materials.add(material("2", "Pizza box", "Greasy boxes go in the green cart.", "Green cart", "", null));
        materials.add(material("3", "Paint can", "Take leftover paint to the depot.", "Drop-off", "",
                depot("Household Waste Depot", "12 Hazard Way", "39.79", "-89.66", "Sat 9am-1pm", "")));
    }

    static RecycleApi register(CityServer s) {
        RecycleApi api = new RecycleApi();
        s.route("recycle/materials", api::list);
        s.route("recycle/material_detail", api::detail);
        s.route("recycle/suggest_name", api::suggest);
        return api;
    }

    private static JsonObject depot(String title, String address, String lat, String lng, String hours, String phone) {
        JsonObject d = new JsonObject();
        d.addProperty("depot_title", title);
        d.addProperty("depot_description", "Open to residents.");
        d.addProperty("depot_address", address);
        d.addProperty("depot_latitude", lat);
        d.addProperty("depot_longitude", lng);
        d.addProperty("depot_hours", hours);
        d.addProperty("depot_phone", phone);
        return d;
    }

    private static JsonObject material(String id, String title, String recycle, String stream, String setOut, JsonObject depot) {
        JsonObject m = new JsonObject();
        m.addProperty("material_id", id);
        m.addProperty("material_title", title);
        m.addProperty("image", "");
        m.addProperty("txt_recycle", recycle);
        m.addProperty("txt_setout_time", setOut);
        JsonObject st = new JsonObject();
        st.addProperty("stream_title", stream);
        st.addProperty("stream_desription", recycle);
        JsonArray depots = new JsonArray();
        if (depot != null) {
            depots.add(depot);
        }
        st.add("depots_details", depots);
        JsonArray streams = new JsonArray();
        streams.add(st);
        m.add("stream_details", streams);
        return m;
    }

    private static JsonObject summary(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("material_id", m.get("material_id").getAsString());
        o.addProperty("material_title", m.get("material_title").getAsString());
        o.addProperty("image", "");
        return o;
    }

    private synchronized JsonObject list(Req r) {
        String q = r.get("search_text").toLowerCase();
        int index;
        try {
            index = Integer.parseInt(r.get("index"));
        } catch (NumberFormatException e) {
            index = 0;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : materials) {
            if (m.get("material_title").getAsString().toLowerCase().contains(q)) {
                found.add(m);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = index; i < found.size() && i < index + PAGE; i++) {
            page.add(summary(found.get(i)));
        }
        JsonObject o = CityServer.ok("", page);
        o.addProperty("Has_more", index + PAGE < found.size() ? "Yes" : "No");
        return o;
    }

    private synchronized JsonObject detail(Req r) {
        for (JsonObject m : materials) {
            if (m.get("material_id").getAsString().equals(r.get("material_id"))) {
                JsonArray data = new JsonArray();
                data.add(m.deepCopy());
                return CityServer.ok("", data);
            }
        }
        return CityServer.fail("This material is no longer in the guide.");
    }

    private synchronized JsonObject suggest(Req r) {
        String name = r.get("suggested_name");
        if (name.isEmpty()) {
            return CityServer.fail("Please enter the name of the item.");
        }
        suggested.add(name);
        return CityServer.ok("Thank you, we will add \"" + name + "\" to the guide.", null);
    }
}
