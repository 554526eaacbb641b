package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A report-an-issue subcategory (sub type) from the content database. Field names are the column
 * names: the database reader sets them by name. id is the row id, rai_subcat_id the server id.
 * Flags are true for "yes", "1" or "true" (case ignored). indexPosition is screen state.
 */
public class RaiSubcategory implements Serializable {

    private String id = "";
    private String rai_subcat_id = "";
    private String rai_subcat_name = "";
    private String rai_subcat_type = "";
    private String rai_subcat_autoresponse_text = "";
    private String third_party_type = "";
    private String location_required = "";
    private String contact_info_required = "";
    private String attachment_required = "";
    private String prevent_duplicate_issue = "";
    private String is_login_required = "";
    private String disclaimer_enabled = "";
    private String disclaimer_title = "";
    private String disclaimer_text = "";
    private String disclaimer_phone = "";
    private String disclaimer_url = "";

    private int indexPosition;

    private static boolean isYes(String value) {
        String v = value != null ? value.trim() : "";
        return v.equalsIgnoreCase("yes") || v.equals("1") || v.equalsIgnoreCase("true");
    }

    public String getId() {
        return id;
    }

    public String getRaiSubcat_id() {
        return rai_subcat_id;
    }

    public String getRaiSubcat_name() {
        return rai_subcat_name;
    }

    public String getRaiSubcat_type() {
        return rai_subcat_type;
    }

    public String getRaiSubcat_autoresponse_text() {
        return rai_subcat_autoresponse_text;
    }

    public String getThirdPartyType() {
        return third_party_type;
    }

    /** A third-party issue type is any type other than blank or "0". */
    public boolean isThirdPartyIssueType() {
        String v = third_party_type != null ? third_party_type.trim() : "";
        return v.length() > 0 && !v.equals("0");
    }

    /** Never null; callers still null-check it. */
    public Boolean isLocationRequired() {
        return isYes(location_required);
    }

    /** The raw "yes"/"no" text; callers compare it themselves. */
    public String getContactInfoRequired() {
        return contact_info_required;
    }

    public boolean isAttachmentRequired() {
        return isYes(attachment_required);
    }

    public boolean isLoginRequired() {
        return isYes(is_login_required);
    }

    /** 0 when the column is blank or not a number. */
    public int getPreventDuplicateIssue() {
        try {
            return Integer.parseInt(prevent_duplicate_issue.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDisclaimerEnabled() {
        return disclaimer_enabled;
    }

    public String getDisclaimerTitle() {
        return disclaimer_title;
    }

    public String getDisclaimerText() {
        return disclaimer_text;
    }

    public String getDisclaimerPhone() {
        return disclaimer_phone;
    }

    public String getDisclaimerURL() {
        return disclaimer_url;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    /**
     * The selected sub type as sent with a report (SELECTED_SUB_TYPE), keyed by column name.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("rai_subcat_id", rai_subcat_id);
            json.put("rai_subcat_name", rai_subcat_name);
            json.put("rai_subcat_type", rai_subcat_type);
            json.put("third_party_type", third_party_type);
        } catch (Exception e) {
            Print.log(e);
        }
        return json;
    }
}
