// Replacement for the city's server: users (register, login, forgot password, accounts) and devices.
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.regex.Pattern;

import static com.my.city.server.CityServer.fail;
import static com.my.city.server.CityServer.ok;

/** The user and device endpoints. The server calls these while holding its lock. */
final class UserApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private final CityServer s;

    private UserApi(CityServer s) {
        this.s = s;
    }

    static void register(CityServer s) {
        UserApi api = new UserApi(s);
        s.route("user/register", api::registerUser);
        s.route("user/login", api::login);
        s.route("user/forgot_password", api::forgotPassword);
        s.route("user/accounts", api::accounts);
        s.route("user/update", api::update);
        s.route("device/register", api::registerDevice);
    }

    /** POST_JSON Email, Password, PhoneNumber, FirstName, LastName, city_id. */
    private JsonObject registerUser(Req r) {
        String email = r.get("Email");
        if (email.isEmpty()) {
            return fail("Please enter your email address.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return fail("Please enter a valid email address.");
        }
        if (r.get("Password").isEmpty()) {
            return fail("Please enter a password.");
        }
        String key = email.toLowerCase();
        if (s.users.containsKey(key)) {
            return fail("An account with this email already exists.");
        }
        User u = new User(s.newId(), email);
        u.password = r.get("Password");
        u.firstName = r.get("FirstName");
        u.lastName = r.get("LastName");
        u.phone = r.get("PhoneNumber");
        u.cityId = r.get("city_id");
        s.users.put(key, u);
        JsonObject data = new JsonObject();
        data.addProperty("successful", true);
        return ok("Your account has been created. Please check your email to activate your account.", data);
    }

    /** POST_JSON username, password, city_id, device_id: user_data and session_data at top level. */
    private JsonObject login(Req r) {
        if (r.get("username").isEmpty() || r.get("password").isEmpty()) {
            return fail("Please enter your email and password.");
        }
        User u = s.check(r.get("username"), r.get("password"));
        if (u == null) {
            return fail("Invalid email or password.");
        }
        String key = s.newSession(u);
        JsonObject session = new JsonObject();
        session.addProperty("city_id", r.get("city_id").isEmpty() ? u.cityId : r.get("city_id"));
        session.addProperty("device_id", r.get("device_id"));
        session.addProperty("user_id", u.id);
        session.addProperty("session_id", key);
        session.addProperty("date_added", CityServer.now());
        session.addProperty("expiry", LocalDateTime.now().plusDays(1).format(CityServer.TIME));
        session.addProperty("access_token", CityServer.random());
        session.addProperty("refresh_token", CityServer.random());
        JsonObject reply = ok("Login successful.", null);
        reply.add("user_data", u.data());
        reply.add("session_data", session);
        return reply;
    }

    /** POST_JSON email. */
    private JsonObject forgotPassword(Req r) {
        String email = r.get("email");
        if (email.isEmpty()) {
            return fail("Please enter your email address.");
        }
        if (!s.users.containsKey(email.toLowerCase())) {
            return fail("No account was found for this email.");
        }
        s.passwordResets.add(email.toLowerCase());
        return ok("Password reset instructions have been sent to " + email + ".", null);
    }

    /**
     * POST_JSON session_key with FirstName, LastName, PhoneNumber (the profile) or OldPassword and
     * NewPassword (the password): stores the change and answers the user_data.
     */
    private JsonObject update(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        if (r.json.has("NewPassword")) {
            if (!r.user.password.equals(r.get("OldPassword"))) {
                return fail("Your current password is not correct.");
            }
            if (r.get("NewPassword").isEmpty()) {
                return fail("Please enter a new password.");
            }
            r.user.password = r.get("NewPassword");
        }
        if (r.json.has("FirstName")) {
            if (r.get("FirstName").isEmpty() || r.get("LastName").isEmpty()) {
                return fail("Please enter your name.");
            }
            r.user.firstName = r.get("FirstName");
            r.user.lastName = r.get("LastName");
            r.user.phone = r.get("PhoneNumber");
        }
        JsonObject data = new JsonObject();
        data.add("user_data", r.user.data());
        return ok("Your profile has been updated.", data);
    }

    /** POST_JSON session_key: the user's linked utility (UB) and waste (WA, with their zones) accounts. */
    private JsonObject accounts(Req r) {
        if (r.user == null) {
            return fail("Please log in.");
        }
        JsonObject data = new JsonObject();
        data.add("UB", r.user.ub.deepCopy());
        JsonArray wa = r.user.wa.deepCopy();
        for (JsonElement a : wa) {
            JsonElement zip = a.getAsJsonObject().get("ServiceAddressZip");
            a.getAsJsonObject().add("zones", s.waste.zonesOf(a.getAsJsonObject().get("AccountNumber").getAsString(), zip == null ? "" : zip.getAsString()));
        }
        data.add("WA", wa);
        return ok(data);
    }

    /** Parts device_id, city_id, device_token, platform, latitude, longitude, [sessionkey]. */
    private JsonObject registerDevice(Req r) {
        String id = r.get("device_id");
        if (id.isEmpty()) {
            return fail("Missing device_id.");
        }
        JsonObject d = new JsonObject();
        for (String k : new String[] {"device_id", "city_id", "device_token", "platform", "latitude", "longitude"}) {
            d.addProperty(k, r.get(k));
        }
        d.addProperty("user_id", r.user == null ? "" : r.user.id);
        d.addProperty("email", r.user == null ? "" : r.user.email);
        d.addProperty("date_updated", CityServer.now());
        s.devices.put(id, d);
        return ok("Device registered.", null);
    }
}
