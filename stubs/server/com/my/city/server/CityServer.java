// Replacement for the city's server: HTTP front, token and session rules, envelopes, content and test hooks.
package com.my.city.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.HashSet;

/**
 * The city's server for the app's tests and runs: in-memory state, content from city.json.
 * Every API call is answered with HTTP 200 and a JSON body whose response_code carries the outcome.
 */
public class CityServer {
    /** Answers one API call; add one per path with {@link #route}. */
    public interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String FOLDER = "stubs/server/com/my/city/server/";

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, User> sessions = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final List<String> passwordResets = new ArrayList<>();
    private final JsonObject city;
    private int nextId = 1;
    private HttpServer http;
    private int port;
    public final UtilityApi utility = UtilityApi.register(this);
    private final RaiApi rai;
    final WasteApi waste;

    public CityServer() {
        city = JsonParser.parseString(new String(resource("city.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        UserApi.register(this);
        GeoApi.register(this, city.getAsJsonArray("addresses"));
        RequestPatrolApi.register(this);
        OnpApi.register(this);
        NotificationApi.register(this);
        LanguageApi.register(this);
        SurveyApi.register(this);
        BusinessApi.register(this);
        rai = RaiApi.register(this, city.getAsJsonObject("content").getAsJsonArray("rai_category"));
        RecycleApi.register(this);
        waste = WasteApi.register(this);
        route("city/database_cache", this::databaseCache);
    }

    public static void main(String[] args) {
        CityServer s = new CityServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("City server running; base-URL lookup: " + s.baseUrlLookup());
    }

    // ---- lifecycle -------------------------------------------------------------------------

    /** Starts on the port (0 = any free port) and returns the port. */
    public int start(int wanted) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::exchange);
        http.start();
        port = http.getAddress().getPort();
        return port;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String server() {
        return "http://127.0.0.1:" + port;
    }

    public String baseUrlLookup() {
        return server() + "/token/get_baseurl";
    }

    public String baseUrl() {
        return server() + "/api/";
    }

    /** Adds the handler for a path under the base URL, such as "user/login". */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    // ---- envelopes -------------------------------------------------------------------------

    public static JsonObject reply(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", code);
        o.addProperty("response_message", message);
        return o;
    }

    /** Success: response_code 1, the message, and response_data when data is not null. */
    public static JsonObject ok(String message, JsonElement data) {
        JsonObject o = reply(1, message);
        if (data != null) {
            o.add("response_data", data);
        }
        return o;
    }

    public static JsonObject ok(JsonObject data) {
        return ok("", data);
    }

    /** Failure the app shows: response_code 0 and the message. */
    public static JsonObject fail(String message) {
        return reply(0, message);
    }

    // ---- state helpers for the handlers ----------------------------------------------------

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    synchronized String newSession(User u) {
        String key = random();
        sessions.put(key, u);
        return key;
    }

    /** The user with this e-mail and password, or null. */
    synchronized User check(String email, String password) {
        User u = users.get(email.trim().toLowerCase());
        return u != null && u.password.equals(password) ? u : null;
    }

    // ---- test hooks ------------------------------------------------------------------------

    /** The reported issues, newest first (report-an-issue area). */
    public List<JsonObject> raiReports() {
        return rai.reports;
    }

    /** Changes a report's status ("submitted", "in_progress" or "closed"), as the city's staff would. */
    public void setRaiStatus(String reportId, String status) {
        rai.setStatus(reportId, status);
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized void expireSessions() {
        sessions.clear();
    }

    public synchronized User user(String email) {
        return users.get(email.trim().toLowerCase());
    }

    /** The e-mail of a live session's user, or null. */
    public synchronized String sessionUser(String sessionKey) {
        User u = sessions.get(sessionKey);
        return u == null ? null : u.email;
    }

    public synchronized List<JsonObject> deviceRegistrations() {
        List<JsonObject> list = new ArrayList<>();
        devices.values().forEach(d -> list.add(d.deepCopy()));
        return list;
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/token/get_baseurl")) {
                send(ex, 200, "application/json", GSON.toJson(token()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/web_login")) {
                webLogin(ex, path, Req.read(ex));
            } else if (path.startsWith("/api/")) {
                JsonObject reply = api(path.substring(5), ex.getRequestHeaders().getFirst("token"), Req.read(ex));
                send(ex, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/photos/") && rai.photo(path.substring(8)) != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", rai.photo(path.substring(8)));
            } else if (path.startsWith("/bills/")) {
                byte[] pdf = utility.billPdf(path.substring(7));
                send(ex, pdf == null ? 404 : 200, "application/pdf", pdf == null ? new byte[0] : pdf);
            } else if ((path.startsWith("/icons/") || path.startsWith("/pages/")) && !path.contains("..")) {
                byte[] file = resource(path.substring(1));
                send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html", file);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (UncheckedIOException e) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject token() {
        String token = random();
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("base_url", baseUrl());
        data.addProperty("token", token);
        return ok(data);
    }

    /** The token rule (403), then the session rule (401), then the path's handler. */
    private synchronized JsonObject api(String path, String token, Req r) throws Exception {
        if (token == null || !tokens.contains(token)) {
            return reply(403, "Token expired");
        }
        String key = r.sessionKey();
        if (!key.isEmpty()) {
            r.user = sessions.get(key);
            if (r.user == null) {
                return reply(401, "Invalid session");
            }
        }
        Handler h = routes.get(path);
        return h == null ? fail("Unknown endpoint") : h.handle(r);
    }

    /** Changes a field of the city's info, as the city's staff would; the app sees it at its next start. */
    public synchronized void setCityInfo(String key, String value) {
        city.getAsJsonObject("content").getAsJsonArray("city_info").get(0).getAsJsonObject().addProperty(key, value);
    }

    private JsonObject databaseCache(Req r) {
        String content = GSON.toJson(city.get("content")).replace("{server}", server());
        JsonObject o = ok(JsonParser.parseString(content).getAsJsonObject());
        o.addProperty("timestamp", city.get("timestamp").getAsString());
        return o;
    }

    // ---- web log-in pages ------------------------------------------------------------------

    private void webLogin(HttpExchange ex, String path, Req r) throws IOException {
        if (path.equals("/api/web_login/done")) {
            html(ex, "<h1>You are signed in</h1><p>You can return to the app.</p>");
        } else if (ex.getRequestMethod().equals("POST")) {
            User u = check(r.get("email"), r.get("password"));
            if (u == null) {
                html(ex, form("Invalid email or password."));
            } else {
                ex.getResponseHeaders().set("Location", "/api/web_login/done?session_key=" + newSession(u));
                ex.sendResponseHeaders(302, -1);
            }
        } else {
            html(ex, form(""));
        }
    }

    private static String form(String error) {
        return "<h1>Sign in to Springfield</h1>"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/api/web_login\">"
                + "<p><label>Email <input type=\"email\" name=\"email\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form>";
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Springfield</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file of this package: from the class path, else from the source folder under the working dir. */
    static byte[] resource(String name) {
        try (InputStream in = CityServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
            return Files.readAllBytes(Path.of(FOLDER + name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
