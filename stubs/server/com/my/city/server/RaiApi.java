// Replacement for the city's server: reported issues (report an issue, my reports, detail, comments,
// rating, delete, the community list and map, duplicates and nearby issues).
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * The report-an-issue endpoints. A report travels as the JSON part "issue_details" (with the photos
 * as the zip "file_zip") and belongs to the device that sent it ("deviceuid"). Replies of submit,
 * rating and the community lists carry response_status {response_code, response_message, ...} (the
 * community lists' success code is 0); my reports answer {my_issues, has_more, timestamp}; the
 * others the top-level envelope.
 */
final class RaiApi {
    static final String[][] STATUSES = {{"submitted", "Submitted", "#1E88E5"}, {"in_progress", "In Progress", "#FB8C00"},
            {"closed", "Closed", "#43A047"}};
    private final CityServer s;
    /** Every report, newest first. Tests read them. */
    final List<JsonObject> reports = new ArrayList<>();

    private RaiApi(CityServer s) {
        this.s = s;
    }

    static RaiApi register(CityServer s) {
        RaiApi api = new RaiApi(s);
        s.route("rai/report_issue", api::submit);
        s.route("rai/my_reports", api::myReports);
        s.route("rai/report_detail", api::detail);
        s.route("rai/delete_report", api::delete);
        s.route("rai/comment", api::comment);
        s.route("rai/rating", api::rating);
        s.route("rai/history_timeline", r -> CityServer.ok("", null));
        s.route("rai/reported_issues", r -> api.community(r, false));
        s.route("rai/reported_issues_map", r -> api.community(r, true));
        s.route("rai/check_duplicate", api::checkDuplicate);
        s.route("rai/nearest_issues", api::nearest);
        return api;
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
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject find(String id) {
        for (JsonObject o : reports) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The names of the files in the uploaded zip (none when no zip came). */
    private static List<String> zipNames(Req r) {
        List<String> names = new ArrayList<>();
        byte[] zip = r.files.get("file_zip");
        if (zip == null) {
            return names;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        } catch (Exception e) {
            names.clear();
        }
        return names;
    }

    private synchronized JsonObject submit(Req r) {
        JsonObject in = r.jsonPart("issue_details");
        String category = str(in, "name");
        if (category.isEmpty() || str(in, "issue_cat_id").isEmpty()) {
            return status(0, "Please choose the type of the issue.");
        }
        double lat = num(str(in, "RAI_LAT")), lng = num(str(in, "RAI_LONG"));
        String address = str(in, "address").isEmpty() ? str(in, "RAI_STREET") : str(in, "address");
        if ((lat == 0 || lng == 0) && address.isEmpty()) {
            return status(0, "Please choose the place of the issue.");
        }
        JsonObject rec = new JsonObject();
        String id = s.newId();
        rec.addProperty("id", id);
        rec.addProperty("work_order", "WO-" + (1000 + Integer.parseInt(id)));
        rec.addProperty("owner", str(in, "deviceuid"));
        rec.addProperty("menu_id", str(in, "menu_id"));
        rec.addProperty("issue_cat_id", str(in, "issue_cat_id"));
        rec.addProperty("category", category);
        rec.addProperty("subtype", str(in, "subtype"));
        rec.addProperty("notes", str(in, "notes"));
        rec.addProperty("address", address);
        rec.addProperty("latitude", lat);
        rec.addProperty("longitude", lng);
        rec.addProperty("share", str(in, "share_options").isEmpty() ? "public" : str(in, "share_options"));
        rec.addProperty("status", "submitted");
        rec.addProperty("submitted", System.currentTimeMillis() / 1000);
        rec.addProperty("updated", CityServer.now());
        rec.addProperty("rated", false);
        rec.add("photos", CityServer.GSON.toJsonTree(zipNames(r)));
        rec.add("comments", new JsonArray());
        for (String key : new String[]{"first_name", "last_name", "email", "phone"}) {
            rec.addProperty(key, str(in, key));
        }
        reports.add(0, rec);
        JsonObject o = status(1, "Thank you, your report #" + str(rec, "work_order") + " has been received.");
        JsonObject st = o.getAsJsonObject("response_status");
        st.addProperty("work_order", str(rec, "work_order"));
        st.addProperty("submitted_report_id", id);
        return o;
    }

    private static String[] statusOf(JsonObject rec) {
        for (String[] st : STATUSES) {
            if (st[0].equals(str(rec, "status"))) {
                return st;
            }
        }
        return STATUSES[0];
    }

    /** A row of my reports (the keys of the app's Report bean, plus id and timestamp for its cache). */
    private static JsonObject myRow(JsonObject rec) {
        String[] st = statusOf(rec);
        JsonObject o = new JsonObject();
        o.addProperty("id", str(rec, "id"));
        o.addProperty("timestamp", rec.get("submitted").getAsLong());
        o.addProperty("report_id", str(rec, "id"));
        o.addProperty("cityReportId", str(rec, "id"));
        o.addProperty("displayWo", str(rec, "work_order"));
        o.addProperty("report_Category", str(rec, "category"));
        o.addProperty("report_SubCategory", str(rec, "subtype").replace("|", ", "));
        o.addProperty("report_lastAction_date", str(rec, "updated"));
        o.addProperty("report_description", str(rec, "notes"));
        o.addProperty("report_status", st[1]);
        o.addProperty("report_status_color", st[2]);
        o.addProperty("report_issue_type", str(rec, "issue_cat_id"));
        o.addProperty("hasRated", rec.get("rated").getAsBoolean() ? "yes" : "no");
        if (rec.has("rating")) {
            o.addProperty("ratingValue", str(rec, "rating"));
            o.addProperty("ratingID", str(rec, "id"));
        }
        return o;
    }

    private boolean mine(JsonObject rec, Req r) {
        String device = r.get("deviceuid").isEmpty() ? r.get("device_id") : r.get("deviceuid");
        return str(rec, "owner").equals(device);
    }

    /** POST_JSON {deviceuid, start}: the device's reports, 10 a page, newest first. */
    private synchronized JsonObject myReports(Req r) {
        int start = (int) num(r.get("start"));
        JsonArray page = new JsonArray();
        int seen = 0;
        boolean more = false;
        for (JsonObject rec : reports) {
            if (!mine(rec, r)) {
                continue;
            }
            if (seen >= start && page.size() < 10) {
                page.add(myRow(rec));
            } else if (seen >= start) {
                more = true;
            }
            seen++;
        }
        JsonObject o = new JsonObject();
        o.add("my_issues", page);
        o.addProperty("has_more", more ? "1" : "0");
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return o;
    }

    /** The report as the app's IssueBean reads it. */
    private static JsonObject bean(JsonObject rec) {
        String[] st = statusOf(rec);
        JsonObject o = new JsonObject();
        o.addProperty("report_id", str(rec, "id"));
        o.addProperty("displayWo", str(rec, "work_order"));
        o.addProperty("rai_issue_type", str(rec, "category"));
        o.addProperty("report_status", st[1]);
        o.addProperty("report_statusColor", st[2]);
        o.addProperty("subtype", str(rec, "subtype"));
        o.addProperty("description", str(rec, "notes"));
        o.addProperty("report_address", str(rec, "address"));
        o.addProperty("latitude", str(rec, "latitude"));
        o.addProperty("longitude", str(rec, "longitude"));
        o.addProperty("report_type", str(rec, "category"));
        o.addProperty("added_on", String.valueOf(rec.get("submitted").getAsLong() * 1000));
        JsonObject details = new JsonObject();
        details.addProperty("Issue", str(rec, "category"));
        if (!str(rec, "subtype").isEmpty()) {
            details.addProperty("Type", str(rec, "subtype").replace("|", ", "));
        }
        details.addProperty("Notes", str(rec, "notes"));
        o.addProperty("report_details", details.toString());
        o.addProperty("citizenAllowToSendNote", true);
        JsonArray types = new JsonArray();
        for (String[] t : STATUSES) {
            JsonObject it = new JsonObject();
            it.addProperty("name", t[1]);
            types.add(it);
        }
        o.add("issueTypes", types);
        o.add("historyObjects", rec.getAsJsonArray("comments").deepCopy());
        JsonArray images = new JsonArray();
        for (JsonElement p : rec.getAsJsonArray("photos")) {
            images.add("photos/" + str(rec, "id") + "/" + p.getAsString());
        }
        o.add("issue_image", images);
        return o;
    }

    private synchronized JsonObject detail(Req r) {
        JsonObject rec = find(r.get("issue_id"));
        if (rec == null) {
            return CityServer.fail("This report no longer exists.");
        }
        JsonArray data = new JsonArray();
        data.add(bean(rec));
        return CityServer.ok("", data);
    }

    private synchronized JsonObject delete(Req r) {
        JsonObject rec = find(r.get("report_id"));
        if (rec == null || !mine(rec, r)) {
            return CityServer.fail("This report cannot be deleted.");
        }
        reports.remove(rec);
        return CityServer.ok("The report has been deleted.", null);
    }

    /** A note (and photos) of the citizen on a report; the answer holds the updated report. */
    private synchronized JsonObject comment(Req r) {
        JsonObject rec = find(r.get("issue_id"));
        if (rec == null) {
            return CityServer.fail("This report no longer exists.");
        }
        List<String> photos = zipNames(r);
        if (r.get("notes").isEmpty() && photos.isEmpty()) {
            return CityServer.fail("Please write a note or add a photo.");
        }
        JsonObject h = new JsonObject();
        h.addProperty("historyTitle", "Citizen note");
        h.addProperty("historyDetails", r.get("notes"));
        h.addProperty("historystaffName", "You");
        h.addProperty("dateOfUpdate", CityServer.now());
        h.addProperty("timestamp", System.currentTimeMillis() / 1000);
        h.addProperty("share_citizen", "yes");
        JsonArray uploads = new JsonArray();
        for (String p : photos) {
            rec.getAsJsonArray("photos").add(p);
            uploads.add("photos/" + str(rec, "id") + "/" + p);
        }
        h.add("arrStaffUpload", uploads);
        rec.getAsJsonArray("comments").add(h);
        rec.addProperty("updated", CityServer.now());
        JsonArray data = new JsonArray();
        data.add(bean(rec));
        return CityServer.ok("Your note has been added.", data);
    }

    /** rating_details {report_id, rating, notes}: rates a closed report once. */
    private synchronized JsonObject rating(Req r) {
        JsonObject in = r.jsonPart("rating_details");
        JsonObject rec = find(str(in, "report_id"));
        if (rec == null) {
            return status(0, "This report no longer exists.");
        }
        int stars = (int) num(str(in, "rating"));
        if (stars < 1 || stars > 5) {
            return status(0, "Please choose a rating.");
        }
        if (rec.get("rated").getAsBoolean()) {
            return status(0, "This report has already been rated.");
        }
        rec.addProperty("rated", true);
        rec.addProperty("rating", stars);
        rec.addProperty("rating_notes", str(in, "notes"));
        return status(1, "Thank you for your feedback.");
    }

    /** The community's public reports of the menu, filtered by status keys and issue types. */
    private synchronized JsonObject community(Req r, boolean map) {
        JsonObject filter = r.jsonPart("FilterOptions");
        String statuses = str(filter, "status");
        String types = "," + str(filter, "issue_type") + ",";
        int index = (int) num(r.get("index"));
        int limit = map ? Integer.MAX_VALUE : Math.max(1, (int) num(r.get("limit")));
        JsonArray data = new JsonArray();
        List<String> typeIds = new ArrayList<>();
        int seen = 0;
        boolean more = false;
        for (JsonObject rec : reports) {
            if (!"public".equalsIgnoreCase(str(rec, "share"))) {
                continue;
            }
            if (!typeIds.contains(str(rec, "issue_cat_id"))) {
                typeIds.add(str(rec, "issue_cat_id"));
            }
            if (!statuses.isEmpty() && !"all".equalsIgnoreCase(statuses) && !("," + statuses + ",").contains("," + str(rec, "status") + ",")) {
                continue;
            }
            if (types.length() > 2 && !types.contains("," + str(rec, "issue_cat_id") + ",")) {
                continue;
            }
            if (seen >= index && data.size() < limit) {
                String[] st = statusOf(rec);
                JsonObject o = new JsonObject();
                o.addProperty("issue_id", str(rec, "id"));
                o.addProperty("issue_name", str(rec, "category"));
                o.addProperty("subtype", str(rec, "subtype"));
                o.addProperty("issue_description", str(rec, "notes"));
                o.addProperty("issue_address", str(rec, "address"));
                o.addProperty("issue_status", st[1]);
                o.addProperty("issue_status_colorcode", st[2]);
                o.addProperty("issue_submitted_date", rec.get("submitted").getAsLong());
                o.addProperty("issue_latitude", rec.get("latitude").getAsDouble());
                o.addProperty("issue_longitude", rec.get("longitude").getAsDouble());
                data.add(o);
            } else if (seen >= index) {
                more = true;
            }
            seen++;
        }
        JsonObject o = status(0, data.size() == 0 ? "No issues found." : "");
        JsonObject st = o.getAsJsonObject("response_status");
        st.addProperty("has_more", more ? "yes" : "no");
        st.add("response_data", data);
        JsonObject names = new JsonObject(), colors = new JsonObject();
        for (String[] t : STATUSES) {
            names.addProperty(t[0], t[1]);
            colors.addProperty(t[0], t[2]);
        }
        st.add("status", names);
        st.add("status_color", colors);
        st.addProperty("filtered_issue_type_ids", String.join("|", typeIds));
        return o;
    }

    /** An open report of the same category within about 50 m: the user may still submit. */
    private synchronized JsonObject checkDuplicate(Req r) {
        double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
        for (JsonObject rec : reports) {
            if (str(rec, "issue_cat_id").equals(r.get("issue_cat_id")) && !"closed".equals(str(rec, "status"))
                    && Math.abs(rec.get("latitude").getAsDouble() - lat) < 0.0005
                    && Math.abs(rec.get("longitude").getAsDouble() - lng) < 0.0005) {
                JsonObject o = CityServer.ok("This issue was already reported here as #" + str(rec, "work_order") + ".", null);
                o.addProperty("allowDuplicate", "1");
                return o;
            }
        }
        return CityServer.ok("", null);
    }

    /** The open public reports of an issue type, for the location step's map. */
    private synchronized JsonObject nearest(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject rec : reports) {
            if (str(rec, "issue_cat_id").equals(r.get("issue_type_id")) && "public".equals(str(rec, "share"))) {
                JsonObject o = bean(rec);
                o.addProperty("issue_id", str(rec, "id"));
                data.add(o);
            }
        }
        JsonObject o = new JsonObject();
        JsonObject st = new JsonObject();
        st.addProperty("response_code", 1);
        st.add("response_data", data);
        o.add("response_status", st);
        return o;
    }
}
