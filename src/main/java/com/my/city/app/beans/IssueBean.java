/*
 * Carries one report's full detail as a Serializable set of text fields, one count, one flag and
 * several lists. The only logic is the static factory, which maps the JSON saved for an offline
 * submission onto the same fields, so a queued report can be shown like one from the server.
 * Getters return the stored list objects themselves and setters keep the reference they are given,
 * so a caller that edits a returned list edits the bean. Serializing the bean also serializes
 * every list element, so each element type must itself be serializable.
 */
package com.my.city.app.beans;

import android.content.Context;
import android.net.Uri;

import com.my.city.app.Print;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full detail of one reported issue, as shown on the report detail screen. added_on is epoch
 * milliseconds as text; report_statusColor is "r,g,b"; latitude and longitude are decimal text, ""
 * or "0" for none; report_details is a JSON object text of extra title/value pairs. Text values
 * start as "" (report_details as null, meaning "no detail loaded") and lists as empty.
 */
public class IssueBean implements Serializable {

    private String report_id = "";
    private String displayWo = "";
    private String report_type = "";
    private String rai_issue_type = "";
    private String report_status = "";
    private String report_statusColor = "";
    private String subtype = "";
    private String description = "";
    private String report_address = "";
    private String latitude = "";
    private String longitude = "";
    private String added_on = "";
    /**
     * Starts at 0 and the offline factory never sets it.
     */
    private int newUpdateCount;
    /**
     * Unlike the other text fields this may be null, so readers must check for null before parsing
     * it.
     */
    private String report_details;
    private String plate = "";
    private String light_pole_number = "";
    private String inspection_time = "";
    private String inspection_code = "";
    private String permit_no = "";
    private String permit_type = "";
    /**
     * Defaults to false, and the offline factory leaves it false.
     */
    private boolean citizenAllowToSendNote;
    /**
     * Each list starts empty, so its getter returns non-null unless a setter was given null.
     */
    private ArrayList<String> issue_image = new ArrayList<>();
    private ArrayList<HistoryObject> historyObjects = new ArrayList<>();
    private ArrayList<IssueStatus> issueTypes = new ArrayList<>();
    private ArrayList<CarDetail> carDetails = new ArrayList<>();
    private ArrayList<FormData> form_data = new ArrayList<>();
    /**
     * Declared as List rather than ArrayList, so setCrime_info accepts any List; serializing the
     * bean fails if that List's class is not serializable.
     */
    private List<CrimeInfo> crime_info = new ArrayList<>();
    private ArrayList<CommendInfo> commend_info = new ArrayList<>();

    /**
     * Builds the bean of a report that is still waiting in the offline queue, from the JSON that
     * was saved for submission. It is labelled "OFFLINE #syncId" with status PENDING, and notes
     * cannot be added to it. Its images point at the files of the report's zip as unpacked into the
     * cache dir ("cacheDir/zipName/mediaName"), which may happen only after this call. Whatever was
     * set before a failure stays set.
     */
    public static IssueBean createIssueBeanFromRAICacheReport(Context context, JSONObject report, String mediaNames, String syncId, String zipFilePath) {
        // The bean is created before the try, so the method never returns null; any field after a
        // failing step keeps its initial "" or empty list.
        IssueBean bean = new IssueBean();
        try {
            // The id and the display number get the same label: syncId "7" gives "OFFLINE #7", and
            // a null syncId gives "OFFLINE #null" through string concatenation.
            bean.setReport_id("OFFLINE #" + syncId);
            bean.setDisplayWo("OFFLINE #" + syncId);
            bean.setReport_status("PENDING");
            // Black, in the same "r,g,b" form that server statuses use.
            bean.setReport_statusColor("0,0,0");
            // "{}" rather than null marks the detail as loaded but empty, so code that parses it
            // finds no title/value pairs.
            bean.setReport_details("{}");
            // The "" fallbacks keep absent keys in the same empty-text form as the field defaults.
            bean.setReport_type(report.optString("name", ""));
            bean.setRai_issue_type(report.optString("type", ""));
            bean.setSubtype(report.optString("subtype", ""));
            bean.setDescription(report.optString("notes", ""));
            bean.setReport_address(report.optString("address", ""));
            // Coordinates stay as the saved text; an absent key gives "", which the class treats
            // as no location.
            bean.setLatitude(report.optString("RAI_LAT", ""));
            bean.setLongitude(report.optString("RAI_LONG", ""));
            // The saved timestamp is already in milliseconds.
            bean.setAdded_on(String.valueOf(report.optLong("timestamp", System.currentTimeMillis())));

            // Images are attached only when both the zip path and the media list are non-blank;
            // trim() makes whitespace-only values count as blank. Otherwise issue_image stays
            // empty.
            if (zipFilePath != null && zipFilePath.trim().length() > 0 && mediaNames != null && mediaNames.trim().length() > 0) {
                // Only the zip's file name is kept, not its folder: zipFilePath "/data/q/abc.zip"
                // with cache dir "/cache" gives base "/cache/abc.zip", so the unpack folder is
                // named after the zip, extension included.
                String basePath = context.getCacheDir().getAbsolutePath() + "/" + new File(zipFilePath).getName();
                // mediaNames must be JSON array text such as ["p1.jpg"]; any other text throws
                // here and is caught below, leaving no images.
                JSONArray names = new JSONArray(mediaNames);
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < names.length(); i++) {
                    images.add(Uri.fromFile(new File(basePath + "/" + names.getString(i))).toString());
                }
                // The list is attached only after every name has been converted, so an exception
                // inside the loop leaves issue_image empty rather than partly filled.
                bean.setIssue_image(images);
            }
        } catch (Exception e) {
            // The error is logged and swallowed; the caller gets the partly filled bean and is not
            // told that anything failed.
            Print.log(e);
        }
        return bean;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getDisplayWo() {
        return displayWo;
    }

    public void setDisplayWo(String displayWo) {
        this.displayWo = displayWo;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getRai_issue_type() {
        return rai_issue_type;
    }

    public void setRai_issue_type(String rai_issue_type) {
        this.rai_issue_type = rai_issue_type;
    }

    public String getReport_status() {
        return report_status;
    }

    public void setReport_status(String report_status) {
        this.report_status = report_status;
    }

    public String getReport_statusColor() {
        return report_statusColor;
    }

    public void setReport_statusColor(String report_statusColor) {
        this.report_statusColor = report_statusColor;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReport_address() {
        return report_address;
    }

    public void setReport_address(String report_address) {
        this.report_address = report_address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAdded_on() {
        return added_on;
    }

    public void setAdded_on(String added_on) {
        this.added_on = added_on;
    }

    public int getNewUpdateCount() {
        return newUpdateCount;
    }

    public void setNewUpdateCount(int newUpdateCount) {
        this.newUpdateCount = newUpdateCount;
    }

    /**
     * Returns null until a detail is set, unlike the other text getters, which start at "".
     */
    public String getReport_details() {
        return report_details;
    }

    public void setReport_details(String report_details) {
        this.report_details = report_details;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getLight_pole_number() {
        return light_pole_number;
    }

    public void setLight_pole_number(String light_pole_number) {
        this.light_pole_number = light_pole_number;
    }

    public String getInspection_time() {
        return inspection_time;
    }

    public void setInspection_time(String inspection_time) {
        this.inspection_time = inspection_time;
    }

    public String getInspection_code() {
        return inspection_code;
    }

    public void setInspection_code(String inspection_code) {
        this.inspection_code = inspection_code;
    }

    public String getPermit_no() {
        return permit_no;
    }

    public void setPermit_no(String permit_no) {
        this.permit_no = permit_no;
    }

    public String getPermit_type() {
        return permit_type;
    }

    public void setPermit_type(String permit_type) {
        this.permit_type = permit_type;
    }

    public boolean isCitizenAllowToSendNote() {
        return citizenAllowToSendNote;
    }

    public void setCitizenAllowToSendNote(boolean citizenAllowToSendNote) {
        this.citizenAllowToSendNote = citizenAllowToSendNote;
    }

    public ArrayList<String> getIssue_image() {
        return issue_image;
    }

    public void setIssue_image(ArrayList<String> issue_image) {
        this.issue_image = issue_image;
    }

    public ArrayList<HistoryObject> getHistoryObjects() {
        return historyObjects;
    }

    public void setHistoryObjects(ArrayList<HistoryObject> historyObjects) {
        this.historyObjects = historyObjects;
    }

    public ArrayList<IssueStatus> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(ArrayList<IssueStatus> issueTypes) {
        this.issueTypes = issueTypes;
    }

    public ArrayList<CarDetail> getCarDetails() {
        return carDetails;
    }

    public void setCarDetails(ArrayList<CarDetail> carDetails) {
        this.carDetails = carDetails;
    }

    public ArrayList<FormData> getForm_data() {
        return form_data;
    }

    public void setForm_data(ArrayList<FormData> form_data) {
        this.form_data = form_data;
    }

    public List<CrimeInfo> getCrime_info() {
        return crime_info;
    }

    public void setCrime_info(List<CrimeInfo> crime_info) {
        this.crime_info = crime_info;
    }

    public ArrayList<CommendInfo> getCommend_info() {
        return commend_info;
    }

    public void setCommend_info(ArrayList<CommendInfo> commend_info) {
        this.commend_info = commend_info;
    }
}
