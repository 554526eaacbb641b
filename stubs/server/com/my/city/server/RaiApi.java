// Replacement for the city's server: reported issues (report an issue, my reports, detail, comments,
// rating, delete, the community list and map, duplicates and nearby issues).
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * The report-an-issue endpoints. A report travels as the JSON part "issue_details" (with the photos
 * as the zip "file_zip") and belongs to the device that sent it ("deviceuid"); the data of its
 * category's step (vehicle, crime, inspection, officer, light pole, form, contact) is kept and read
 * back in the detail, and the photos are served under /photos/. Replies of submit,
 * rating and the community lists carry response_status {response_code, response_message, ...} (the
 * community lists' success code is 0); my reports answer {my_issues, has_more, timestamp}; the
 * others the top-level envelope.
 */
final class RaiApi {
    static final String[][] STATUSES = {{"submitted", "Submitted", "#1E88E5"}, {"in_progress", "In Progress", "#FB8C00"},
            {"closed", "Closed", "#43A047"}};
    /** The category types of the app and the report types its detail shows a step's data for. */
    private static final String[][] TYPES = {{"inspection", "Request An Inspection Report"}, {"streetlight", "Light Pole Issue Report"},
            {"vehicle", "Abandoned Vehicle Report"}, {"crime", "Crime Info"}, {"commend", "Commend Officer"}, {"form", "form_type"},
            {"multiple_form", "form_type_car"}};
    /** The step data of a report as the app sends it. */
    private static final String[] STEPS = {"car_info", "crimeInfo", "inspection_info", "commendOfficer", "light_pole_info",
            "new_form_data", "report_contact_info"};
    private final CityServer s;
    /** The report categories of the city's content (rai_category), of every menu. */
    private final JsonArray categories;
    /** Every report, newest first. Tests read them. */
    final List<JsonObject> reports = new ArrayList<>();
    /** The photos of the reports, by "report id/file name". */
    private final Map<String, byte[]> photos = new HashMap<>();

    private RaiApi(CityServer s, JsonArray categories) {
        this.s = s;
        this.categories = categories;
    }

    static RaiApi register(CityServer s, JsonArray categories) {
        RaiApi api = new RaiApi(s, categories);
        s.route("rai/report_issue", api::submit);
        s.route("rai/my_reports", api::myReports);
        s.route("rai/report_detail", api::detail);
        s.route("rai/delete_report", api::delete);
        s.route("rai/comment", api::comment);
        s.route("rai/rating", api::rating);
        s.route("rai/history_timeline", api::historyTimeline);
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

    /** The files in the uploaded zip by name (none when no zip came). */
    private static Map<String, byte[]> zipFiles(Req r) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] zip = r.files.get("file_zip");
        if (zip == null) {
            return files;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                files.put(e.getName(), in.readAllBytes());
            }
        } catch (Exception e) {
            files.clear();
        }
        return files;
    }

    /** Keeps the photos of a report; answers their addresses. */
    private JsonArray keep(JsonObject rec, Map<String, byte[]> files) {
        JsonArray addresses = new JsonArray();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            rec.getAsJsonArray("photos").add(f.getKey());
            photos.put(str(rec, "id") + "/" + f.getKey(), f.getValue());
            addresses.add(s.server() + "/photos/" + str(rec, "id") + "/" + f.getKey());
        }
        return addresses;
    }

    /** A stored photo by "report id/file name", or null. */
    synchronized byte[] photo(String path) {
        return photos.get(path);
    }

    private static JsonObject history(String title, String details, String by) {
        JsonObject h = new JsonObject();
        h.addProperty("historyTitle", title);
        h.addProperty("historyDetails", details);
        h.addProperty("historystaffName", by);
        h.addProperty("dateOfUpdate", CityServer.now());
        h.addProperty("timestamp", System.currentTimeMillis() / 1000);
        h.addProperty("share_citizen", "yes");
        return h;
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
        rec.add("photos", new JsonArray());
        keep(rec, zipFiles(r));
        rec.add("history", new JsonArray());
        rec.getAsJsonArray("history").add(history("Submitted", str(in, "notes"), "You"));
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "type"}) {
            rec.addProperty(key, str(in, key));
        }
        for (String key : STEPS) {
            if (in.has(key)) {
                rec.add(key, in.get(key).deepCopy());
            }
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

    /** People of a step ({fNameValue, lNameValue, emailValue, phoneValue[, agreeValue]}) as the detail reads them. */
    private static JsonArray people(JsonElement list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("fname", str(p, "fNameValue"));
            o.addProperty("lname", str(p, "lNameValue"));
            o.addProperty("email", str(p, "emailValue"));
            o.addProperty("phone", str(p, "phoneValue"));
            o.addProperty("wasVictim", "true".equals(str(p, "agreeValue")));
            out.add(o);
        }
        return out;
    }

    private static JsonObject object(JsonObject rec, String key) {
        return rec.has(key) && rec.get(key).isJsonObject() ? rec.getAsJsonObject(key) : new JsonObject();
    }

    /** The data of the report's step, in the IssueBean fields the detail shows for its type. */
    private static void addSteps(JsonObject rec, JsonObject o, JsonObject details) {
        String type = "standard";
        for (String[] t : TYPES) {
            if (t[0].equalsIgnoreCase(str(rec, "type"))) {
                type = t[1];
            }
        }
        o.addProperty("rai_issue_type", type);
        JsonArray cars = new JsonArray();
        for (JsonElement e : rec.has("car_info") ? rec.getAsJsonArray("car_info") : new JsonArray()) {
            JsonObject car = e.getAsJsonObject(), c = new JsonObject();
            if (cars.size() == 0) {
                o.addProperty("plate", str(car, "plate_number"));
            }
            c.addProperty("make", str(car, "make"));
            c.addProperty("models", str(car, "model"));
            c.addProperty("colors", str(car, "color"));
            cars.add(c);
        }
        o.add("carDetails", cars);
        o.addProperty("light_pole_number", str(object(rec, "light_pole_info"), "pole_number"));
        JsonObject inspection = object(rec, "inspection_info");
        o.addProperty("inspection_time", str(inspection, "TimeString"));
        o.addProperty("permit_no", str(inspection, "permitno"));
        o.addProperty("permit_type", str(inspection, "permitType"));
        o.addProperty("inspection_code", str(inspection, "inspectionCode"));
        if (rec.has("crimeInfo")) {
            JsonObject crime = object(rec, "crimeInfo"), c = new JsonObject();
            c.add("victim_info", people(crime.get("victimInfo")));
            c.add("offender_info", people(crime.get("offenderInfo")));
            c.add("witness_info", people(crime.get("witnessInfo")));
            JsonArray crimes = new JsonArray();
            crimes.add(c);
            o.add("crime_info", crimes);
        }
        o.add("commend_info", people(object(rec, "commendOfficer").get("commend")));
        if (rec.has("new_form_data")) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : rec.getAsJsonArray("new_form_data")) {
                JsonObject q = e.getAsJsonObject(), row = new JsonObject();
                row.addProperty("title", str(q, "caption"));
                row.addProperty("value", str(q, "enterdValue"));
                row.addProperty("type", str(q, "type"));
                rows.add(row);
            }
            JsonObject form = new JsonObject();
            form.addProperty("json_string", rows.toString());
            JsonArray forms = new JsonArray();
            forms.add(form);
            o.add("form_data", forms);
        }
        JsonObject contact = object(rec, "report_contact_info");
        String name = (str(contact, "firstName") + " " + str(contact, "lastName")).trim();
        for (String part : new String[]{str(contact, "email"), str(contact, "phoneNumber")}) {
            name = part.isEmpty() ? name : name.isEmpty() ? part : name + ", " + part;
        }
        if (!name.isEmpty()) {
            details.addProperty("Contact", name);
        }
    }

    /** The report as the app's IssueBean reads it. */
    private JsonObject bean(JsonObject rec) {
        String[] st = statusOf(rec);
        JsonObject o = new JsonObject();
        o.addProperty("report_id", str(rec, "id"));
        o.addProperty("displayWo", str(rec, "work_order"));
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
        addSteps(rec, o, details);
        o.addProperty("report_details", details.toString());
        o.addProperty("citizenAllowToSendNote", true);
        JsonArray types = new JsonArray();
        for (String[] t : STATUSES) {
            JsonObject it = new JsonObject();
            it.addProperty("name", t[1]);
            types.add(it);
        }
        o.add("issueTypes", types);
        o.add("historyObjects", rec.getAsJsonArray("history").deepCopy());
        JsonArray images = new JsonArray();
        for (JsonElement p : rec.getAsJsonArray("photos")) {
            images.add(s.server() + "/photos/" + str(rec, "id") + "/" + p.getAsString());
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
        Map<String, byte[]> files = zipFiles(r);
        if (r.get("notes").isEmpty() && files.isEmpty()) {
            return CityServer.fail("Please write a note or add a photo.");
        }
        JsonObject h = history("Citizen note", r.get("notes"), "You");
        h.add("arrStaffUpload", keep(rec, files));
        rec.getAsJsonArray("history").add(h);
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

    /** The report's history, oldest first: its submission, the citizen's notes and its status changes. */
    private synchronized JsonObject historyTimeline(Req r) {
        JsonObject rec = find(r.get("issue_id"));
        if (rec == null) {
            return CityServer.fail("This report no longer exists.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("issue_id", str(rec, "id"));
        data.add("history", rec.getAsJsonArray("history").deepCopy());
        return CityServer.ok("", data);
    }

    /** Changes a report's status (a key of STATUSES), as the city's staff do. */
    synchronized void setStatus(String id, String status) {
        JsonObject rec = find(id);
        for (String[] st : STATUSES) {
            if (rec != null && st[0].equals(status)) {
                rec.addProperty("status", status);
                rec.addProperty("updated", CityServer.now());
                rec.getAsJsonArray("history").add(history("Status changed to " + st[1], "", "City staff"));
                return;
            }
        }
        throw new IllegalArgumentException("no report " + id + " or status " + status);
    }

    /**
     * The community's public reports, filtered by the status and issue type names the app shows
     * (comma-separated, "all" for every status), with the issue types of the menu for its filter.
     */
    private synchronized JsonObject community(Req r, boolean map) {
        JsonObject filter = r.jsonPart("FilterOptions");
        String statuses = "," + str(filter, "status").toLowerCase() + ",";
        String types = "," + str(filter, "issue_type").toLowerCase() + ",";
        int index = (int) num(r.get("index"));
        int limit = map ? Integer.MAX_VALUE : Math.max(1, (int) num(r.get("limit")));
        JsonArray data = new JsonArray();
        List<String> typeIds = new ArrayList<>();
        for (JsonElement c : categories) {
            if (str(c.getAsJsonObject(), "menu_id").equals(r.get("menu_id"))) {
                typeIds.add(str(c.getAsJsonObject(), "rai_cat_id"));
            }
        }
        int seen = 0;
        boolean more = false;
        for (JsonObject rec : reports) {
            if (!"public".equalsIgnoreCase(str(rec, "share"))) {
                continue;
            }
            String[] st = statusOf(rec);
            if (statuses.length() > 2 && !",all,".equals(statuses) && !statuses.contains("," + st[1].toLowerCase() + ",")) {
                continue;
            }
            if (types.length() > 2 && !types.contains("," + str(rec, "category").toLowerCase() + ",")) {
                continue;
            }
            if (seen >= index && data.size() < limit) {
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
