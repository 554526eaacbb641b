/*
 * Holds one report-an-issue category row as plain text fields and turns some of them into typed
 * answers on read. The yes/no columns go through isYes, the duplicate-prevention column is parsed
 * as an int with 0 on failure, and the other columns are handed back as raw text. The selected and
 * indexPosition fields are not transient, so they are kept when the object is serialized.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A report-an-issue category from the content database. Field names are the column names: the
 * database reader sets them by name. Flags are true for "yes", "1" or "true" (case ignored).
 * selected and indexPosition are screen state, not columns.
 */
public class RaiCategory implements Serializable {

    /**
     * Every column starts as "", so a getter returns "" rather than null for a column the reader
     * never sets.
     */
    private String rai_cat_id = "";
    private String rai_cat_name = "";
    private String rai_cat_type = "";
    private String rai_cat_image = "";
    private String rai_cat_autoresponse_text = "";
    private String rai_cat_disclosure = "";
    private String server_id = "";
    private String menu_id = "";
    private String share_action = "";
    private String third_party_type = "";
    private String allow_multiple_subtypes = "";
    private String location_required = "";
    private String contact_info_required = "";
    private String attachment_required = "";
    private String enable_duplicate_issue = "";
    private String prevent_duplicate_issue = "";
    private String is_login_required = "";
    private String disclaimer_enabled = "";
    private String disclaimer_title = "";
    private String disclaimer_text = "";
    private String disclaimer_number = "";
    private String disclaimer_url = "";

    private boolean selected;
    private int indexPosition;

    private static boolean isYes(String value) {
        // A null column counts as "", so the answer is false instead of an exception. Surrounding
        // spaces are ignored, so " Yes " is true, while "no", "y" or "2" are false.
        String v = value != null ? value.trim() : "";
        return v.equalsIgnoreCase("yes") || v.equals("1") || v.equalsIgnoreCase("true");
    }

    public String getRai_cat_id() {
        return rai_cat_id;
    }

    public String getRai_cat_name() {
        return rai_cat_name;
    }

    public String getRai_cat_type() {
        return rai_cat_type;
    }

    public String getRai_cat_image() {
        return rai_cat_image;
    }

    public String getRai_cat_autoresponse_text() {
        return rai_cat_autoresponse_text;
    }

    public String getRai_cat_disclosure() {
        return rai_cat_disclosure;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getShareAction() {
        return share_action;
    }

    public String getThirdPartyType() {
        return third_party_type;
    }

    /**
     * Returned untouched, unlike the flags that go through isYes.
     */
    public String getallow_multiple_subtypes() {
        return allow_multiple_subtypes;
    }

    /** The raw "yes"/"no" text; callers compare it themselves. */
    public String getLocation_required() {
        return location_required;
    }

    public boolean isContactInfoRequired() {
        return isYes(contact_info_required);
    }

    public boolean isAttachmentRequired() {
        return isYes(attachment_required);
    }

    public boolean isEnableDuplicateIssue() {
        return isYes(enable_duplicate_issue);
    }

    /** 0 when the column is blank or not a number. */
    public int getPreventDuplicateIssue() {
        try {
            // The text is trimmed first, so " 3 " gives 3. "abc", "", or a number outside int
            // range throws and falls to 0, as does a null column, which fails at the trim.
            return Integer.parseInt(prevent_duplicate_issue.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The same rule as the other yes/no flags: "1" or "TRUE" means login is required, and anything
     * else means it is not.
     */
    public boolean getIsLoginRequired() {
        return isYes(is_login_required);
    }

    /**
     * Raw text like the other disclaimer columns; nothing here turns it into a boolean.
     */
    public String getDisclaimer_enabled() {
        return disclaimer_enabled;
    }

    public String getDisclaimer_title() {
        return disclaimer_title;
    }

    public String getDisclaimer_text() {
        return disclaimer_text;
    }

    public String getDisclaimer_number() {
        return disclaimer_number;
    }

    public String getDisclaimer_url() {
        return disclaimer_url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }
}
