// Replacement for the city's server: one parsed request (multipart, url-encoded form or query string).
package com.my.city.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The text parts, file parts and POST_JSON object of a request, plus the session's user once checked. */
public final class Req {
    public final Map<String, String> text = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileNames = new HashMap<>();
    /** The POST_JSON part, or an empty object. */
    public JsonObject json = new JsonObject();
    /** The user of the request's live session, or null. */
    public User user;

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            r.multipart(body, boundary(type));
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            r.form(new String(body, StandardCharsets.UTF_8));
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            r.form(query);
        }
        String post = r.text.get("POST_JSON");
        if (post != null && !post.isBlank()) {
            JsonElement e = JsonParser.parseString(post);
            if (e.isJsonObject()) {
                r.json = e.getAsJsonObject();
            }
        }
        return r;
    }

    private static String boundary(String type) {
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                return p.substring(9).replace("\"", "");
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Splits the body on the boundary; ISO-8859-1 keeps one char per byte, so file bytes survive. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = all.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary));
        for (String chunk : chunks) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0 || chunk.startsWith("--")) {
                continue;
            }
            String headers = chunk.substring(0, split);
            byte[] value = chunk.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = null, fileName = null;
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-disposition:")) {
                    name = param(h, "name");
                    fileName = param(h, "filename");
                }
            }
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                files.put(name, value);
                fileNames.put(name, fileName);
            } else {
                text.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private void form(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            text.putIfAbsent(k, v);
        }
    }

    /** A text part, else the same key of POST_JSON, else "" (trimmed). */
    public String get(String key) {
        String v = text.get(key);
        if (v == null && json.has(key) && !json.get(key).isJsonNull()) {
            JsonElement e = json.get(key);
            v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return v == null ? "" : v.trim();
    }

    /** A part holding a JSON object (such as issue_details), or an empty object. */
    public JsonObject jsonPart(String name) {
        String v = text.get(name);
        JsonElement e = v == null || v.isBlank() ? null : JsonParser.parseString(v);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The session key under either of the app's names, or "". */
    public String sessionKey() {
        String k = get("sessionkey");
        return k.isEmpty() ? get("session_key") : k;
    }
}
