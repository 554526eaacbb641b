/*
 * Holds one report's fields as strings, plus a raw JSON text from which rating details are read
 * when asked for. The timestamp setters take strings and parse them to longs. When parsing fails
 * they log and store 0. The update count is kept as text and parsed only when it is read. Each of
 * the four rating accessors parses rawText again on every call, so setRawText has to come first;
 * if that parse fails, the accessor logs and returns a fixed fallback.
 */
package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Bean class for an individual report
 */
public class Report implements Serializable {
	private String displayWo;
	public String getDisplayWo() {
		return displayWo;
	}

	public void setDisplayWo(String displayWo) {
		this.displayWo = displayWo;
	}

	public String getReport_status_color() {
		return report_status_color;
	}

	public void setReport_status_color(String report_status_color) {
		this.report_status_color = report_status_color;
	}

	String report_id;
	String report_Category;
	String report_SubCategory;
	String report_lastAction_date;
	String report_description;
	String report_status;
	String report_status_color;
	String report_url;
	String cityReportId;
	String report_issue_type;
	String thirdParty;
	/**
	 * JSON text that hasRated, getRatingValue, getRatingColor and getRatingId each parse afresh on
	 * every call; nothing here keeps it in step with the separate string fields.
	 */
	private String rawText;
	/**
	 * Stored already parsed; it is 0 whenever the setter's input was not a number.
	 */
	private long lastVisitedTime;
	/**
	 * Kept exactly as given to the setter; getNewUpdateCount does the parsing when it is read.
	 */
	private String newUpdateCount;
	private String zipFilePath;
	private String mediaName;
	/**
	 * A new report starts marked as synced, and only setIsSync changes that.
	 */
	private boolean isSync = true;
	private String syncId;
	private long added_on;
	private long updatedTimeStamp;
	/**
	 * @return the updatedTimeStamp
	 */
	public long getUpdatedTimeStamp() {
		return updatedTimeStamp;
	}

	public String getReport_id() {
		return report_id;
	}

	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}

	public String getReport_Category() {
		return report_Category;
	}

	public void setReport_Category(String report_Category) {
		this.report_Category = report_Category;
	}

	public String getReport_SubCategory() {
		// A null sub-category reads as the empty string; otherwise surrounding whitespace is
		// removed, so " Potholes " comes back as "Potholes".
		if(report_SubCategory!=null){
			return  report_SubCategory.trim();
		}
		return "";
	}

	public void setReport_SubCategory(String report_SubCategory) {
		this.report_SubCategory = report_SubCategory;
	}

	public String getReport_lastAction_date() {
		return report_lastAction_date;
	}

	public void setReport_lastAction_date(String report_lastAction_date) {
		this.report_lastAction_date = report_lastAction_date;
	}

	public String getReport_description() {
		return report_description;
	}

	public void setReport_description(String report_description) {
		this.report_description = report_description;
	}

	public String getReport_status() {
		return report_status;
	}

	public void setReport_status(String report_status) {
		this.report_status = report_status;
	}

	public String getReport_url() {
		return report_url;
	}

	public void setReport_url(String report_url) {
		this.report_url = report_url;
	}

	public String getReport_issue_type() {
		return report_issue_type;
	}

	public void setReport_issue_type(String report_issue_type) {
		this.report_issue_type = report_issue_type;
	}

	public String getCityReportId() {
		return cityReportId;
	}

	public void setCityReportId(String cityReportId) {
		this.cityReportId = cityReportId;
	}

	public void setThirdParty(String report_id) {
		this.thirdParty = report_id;
	}

	public String getRawText() {
		return rawText;
	}

	public void setRawText(String rawText) {
		this.rawText = rawText;
	}

	public boolean hasRated() {
		try {
			JSONObject jsonObject = new JSONObject(getRawText());
			// optString gives "" for an absent key, so only an explicit "no" in any letter case
			// yields false here. A missing key or any other value counts as rated, and only a
			// parse failure of rawText reaches the false below.
			if (!jsonObject.optString("hasRated").equalsIgnoreCase("no")) {
				return true;
			}
		} catch (Exception e) {
			Print.log(e);
		}
		return false;
	}

	public int getRatingValue() {
		try {
			JSONObject jsonObject = new JSONObject(getRawText());
			// optInt returns 0 when the key is missing or its value is not numeric; the 1 below is
			// returned only when rawText itself cannot be parsed.
			return jsonObject.optInt("ratingValue");
		} catch (Exception e) {
			Print.log(e);
		}
		return 1;
	}

	public String getRatingColor() {
		try {
			JSONObject jsonObject = new JSONObject(getRawText());
			// The same "255,0,0" text is the answer both when the key is absent and when rawText
			// fails to parse.
			return jsonObject.optString("ratingColor", "255,0,0");
		} catch (Exception e) {
			Print.log(e);
		}
		return "255,0,0";
	}

	public String getRatingId() {
		try {
			JSONObject jsonObject = new JSONObject(getRawText());
			return jsonObject.optString("ratingID", "");
		} catch (Exception e) {
			Print.log(e);
		}
		return "";
	}

	/**
	 * @return the lastVisitedTime
	 */
	public long getLastVisitedTime() {
		return lastVisitedTime;
	}

	/**
	 * @param lastVisitedTime the lastVisitedTime to set
	 */
	public void setLastVisitedTime(String lastVisitedTime) {
		try {
			// For example "42" stores 42; null, "" or "abc" throw NumberFormatException, which is
			// logged, and the field becomes 0.
			this.lastVisitedTime = Long.parseLong(lastVisitedTime);
		} catch (Exception e) {
			Print.log(e);
			this.lastVisitedTime = 0;
		}
	}

	/**
	 * @return the newUpdateCount
	 */
	public int getNewUpdateCount() {
		try {
			// Null or non-numeric text yields 0 without logging; "3" yields 3 and "" yields 0.
			return Integer.parseInt(newUpdateCount);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @param newUpdateCount the newUpdateCount to set
	 */
	public void setNewUpdateCount(String newUpdateCount) {
		this.newUpdateCount = newUpdateCount;
	}

	/**
	 * @return the zipFilePath
	 */
	public String getZipFilePath() {
		return zipFilePath;
	}

	/**
	 * @param zipFilePath the zipFilePath to set
	 */
	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	/**
	 * @return the mediaName
	 */
	public String getMediaName() {
		return mediaName;
	}

	/**
	 * @param mediaName the mediaName to set
	 */
	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	/**
	 * @return the isSync
	 */
	public boolean getIsSync() {
		return isSync;
	}

	/**
	 * @param isSync the isSync to set
	 */
	public void setIsSync(boolean isSync) {
		this.isSync = isSync;
	}

	/**
	 * @return the syncId
	 */
	public String getSyncId() {
		return syncId;
	}

	/**
	 * @param syncId the syncId to set
	 */
	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	/**
	 * @return the added_on
	 */
	public long getAdded_on() {
		return added_on;
	}

	/**
	 * @param added_on the added_on to set
	 */
	public void setAdded_on(String added_on) {
		try {
			// Same parse rule as setLastVisitedTime: a non-numeric string is logged and stored as
			// 0.
			this.added_on = Long.parseLong(added_on);
		} catch (Exception e) {
			Print.log(e);
			this.added_on = 0;
		}
	}


	public void setUpdatedTimeStamp(String updatedTimeStamp) {

		try {
			// A value that does not parse as a long is logged and stored as 0, so a 0 timestamp
			// means missing or bad input.
			this.updatedTimeStamp = Long.parseLong(updatedTimeStamp);
		} catch (Exception e) {
			Print.log(e);
			this.updatedTimeStamp = 0;
		}
	}

}
