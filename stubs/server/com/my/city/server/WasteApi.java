// Replacement for the city's server: waste collection (an address's zones, waste accounts, reminders)
// and the account endpoints of the profile (remove a linked account, delete the user, UB notices).
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Waste collection. An address's zones follow from its zip code (the city's two collection areas),
 * and so do a waste account's (user/accounts adds them); saving an address makes a waste account of
 * the logged-in user (the user's "wa" list); reminders are kept per account and calendar. Replies
 * are the top-level envelope.
 */
final class WasteApi {
    private final CityServer s;
    /** Saved reminders, one per waste account and zone. */
    final List<JsonObject> reminders = new ArrayList<>();
    /** Notification preferences of utility accounts, by account identifier. */
    private final JsonObject ubNotices = new JsonObject();

    private WasteApi(CityServer s) {
        this.s = s;
    }

    static WasteApi register(CityServer s) {
        WasteApi api = new WasteApi(s);
        s.route("waste/address_zones", api::zones);
        s.route("waste/save_address", api::saveAddress);
        s.route("waste/save_notification", api::saveNotification);
        s.route("waste/setting", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("text_notification", "active");
            data.addProperty("text_reminder_on", "yes");
            return CityServer.ok("", data);
        });
        s.route("user/remove_linked_account", api::removeLinked);
        s.route("utility/remove_account", api::removeUtility);
        s.route("user/delete", api::deleteUser);
        s.route("utility/notification_info", api::ubNotice);
        s.route("utility/edit_notification_info", api::editUbNotice);
        return api;
    }

    private static JsonObject zone(String id, String name, String frequency) {
        JsonObject z = new JsonObject();
        z.addProperty("waste_calendar_id", id);
        z.addProperty("waste_calendar_category_name", name);
        z.addProperty("frequency_desc", frequency);
        return z;
    }

    /** The zones of an address: zip 62701 is the north area, any other zip the south area. */
    static JsonArray zonesOf(String zip) {
        JsonArray zones = new JsonArray();
        if ("62701".equals(zip)) {
            zones.add(zone("N-G", "Garbage", "Every Monday"));
            zones.add(zone("N-R", "Recycling", "Every other Thursday"));
        } else {
            zones.add(zone("S-G", "Garbage", "Every Tuesday"));
            zones.add(zone("S-Y", "Yard waste", "Every Friday, April to November"));
        }
        return zones;
    }

    /** A waste account's zones, each with the reminder saved for the account and zone as its preference. */
    synchronized JsonArray zonesOf(String accountNumber, String zip) {
        JsonArray zones = zonesOf(zip);
        for (JsonElement zone : zones) {
            for (JsonObject o : reminders) {
                if (o.get("account_number").getAsString().equals(accountNumber)
                        && o.get("waste_calendar_id").getAsString().equals(zone.getAsJsonObject().get("waste_calendar_id").getAsString())) {
                    JsonObject preference = new JsonObject();
                    preference.addProperty("wasteReminderType", o.get("notification_type").getAsString());
                    preference.addProperty("dayType", o.get("day_type").getAsString());
                    for (String k : new String[]{"time", "phone", "email"}) {
                        preference.addProperty(k, o.get(k).getAsString());
                    }
                    zone.getAsJsonObject().add("preference", preference);
                }
            }
        }
        return zones;
    }

    private JsonObject zones(Req r) {
        if (r.get("address").isEmpty() || r.get("zip").isEmpty()) {
            return CityServer.fail("Please choose an address.");
        }
        return CityServer.ok("", zonesOf(r.get("zip")));
    }

    private synchronized JsonObject saveAddress(Req r) {
        if (r.user == null) {
            return CityServer.fail("Please log in to save a waste address.");
        }
        if (r.get("address").isEmpty()) {
            return CityServer.fail("Please choose an address.");
        }
        JsonObject account = null;
        for (JsonElement e : r.user.wa) {
            if (e.getAsJsonObject().get("AccountNumber").getAsString().equals(r.get("account_number"))) {
                account = e.getAsJsonObject();
            }
        }
        if (account == null) {
            account = new JsonObject();
            String id = "WA-" + s.newId();
            account.addProperty("Id", id);
            account.addProperty("AccountNumber", id);
            r.user.wa.add(account);
        }
        account.addProperty("ContactFullName", "Waste account");
        account.addProperty("ServiceAddressLocation", r.get("address"));
        account.addProperty("ServiceAddressCity", r.get("city"));
        account.addProperty("ServiceAddressState", r.get("state"));
        account.addProperty("ServiceAddressZip", r.get("zip"));
        JsonArray saved = new JsonArray();
        JsonObject info = new JsonObject();
        info.addProperty("waste_address_id", account.get("Id").getAsString());
        info.addProperty("account_number", account.get("AccountNumber").getAsString());
        info.addProperty("address", r.get("address"));
        saved.add(info);
        JsonObject o = CityServer.ok("The waste address has been saved.", saved);
        JsonObject copy = account.deepCopy();
        copy.add("zones", zonesOf(account.get("AccountNumber").getAsString(), r.get("zip")));
        o.add("account", copy);
        return o;
    }

    private synchronized JsonObject saveNotification(Req r) {
        String types = r.get("notification_type");
        if (types.contains("email") && !r.get("email").contains("@")) {
            return CityServer.fail("Please enter a valid e-mail address.");
        }
        if (types.contains("text") && r.get("phone").replaceAll("\\D", "").length() < 10) {
            return CityServer.fail("Please enter a valid phone number.");
        }
        reminders.removeIf(o -> o.get("account_number").getAsString().equals(r.get("account_number"))
                && o.get("waste_calendar_id").getAsString().equals(r.get("waste_calendar_id")));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"account_number", "waste_calendar_id", "notification_type", "day_type", "time", "phone", "email"}) {
            o.addProperty(k, r.get(k));
        }
        reminders.add(o);
        return CityServer.ok("Your reminder has been saved.", null);
    }

    /** Removes a linked account of the user ("UB" or "WA") by its identifier or number. */
    private synchronized JsonObject removeLinked(Req r) {
        return remove(r, "WA".equalsIgnoreCase(r.get("account_type")), r.get("account_identifier"));
    }

    /** POST_JSON accountIdentifier (the account number), session_key: unlinks a utility account. */
    private synchronized JsonObject removeUtility(Req r) {
        return remove(r, false, r.get("accountIdentifier"));
    }

    private JsonObject remove(Req r, boolean waste, String identifier) {
        if (r.user == null) {
            return CityServer.fail("Please log in.");
        }
        JsonArray list = waste ? r.user.wa : r.user.ub;
        for (int i = 0; i < list.size(); i++) {
            JsonObject a = list.get(i).getAsJsonObject();
            if (a.get("Id").getAsString().equals(identifier) || a.get("AccountNumber").getAsString().equals(identifier)) {
                list.remove(i);
                return CityServer.ok("The account has been removed.", null);
            }
        }
        return CityServer.fail("This account is not linked to you.");
    }

    private synchronized JsonObject deleteUser(Req r) {
        if (r.user == null) {
            return CityServer.fail("Please log in.");
        }
        s.users.remove(r.user.email.toLowerCase());
        return CityServer.ok("Your account has been deleted.", null);
    }

    private synchronized JsonObject ubNotice(Req r) {
        String id = r.get("account_identifier");
        if (id.isEmpty()) {
            return CityServer.fail("Missing account.");
        }
        if (!ubNotices.has(id)) {
            JsonObject insite = new JsonObject();
            insite.addProperty("enableEmail", false);
            JsonObject o = new JsonObject();
            o.add("insiteNotificationInfo", insite);
            ubNotices.add(id, o);
        }
        return CityServer.ok("", ubNotices.get(id).deepCopy());
    }

    private synchronized JsonObject editUbNotice(Req r) {
        String id = r.get("account_identifier");
        if (id.isEmpty()) {
            return CityServer.fail("Missing account.");
        }
        ubNotices.add(id, com.google.gson.JsonParser.parseString(r.get("notification_info")));
        return CityServer.ok("Your preferences have been saved.", null);
    }
}
