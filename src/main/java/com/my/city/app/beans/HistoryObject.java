/*
 * Holds one entry in an issue's history timeline as a serializable bean: title, details, staff
 * name, update date, share flag, attachment URIs, external URL and a timestamp in seconds. Entries
 * built directly start with isSync true. createUnSyncHistoryObject instead builds a local,
 * unsynced entry from saved notes and an optional zip of pictures, turning each picture name into
 * a file URI. The two static comparators sort lists either by ascending sortOrder or with the
 * newest timestamp first.
 */
package com.my.city.app.beans;

import android.net.Uri;
import android.webkit.URLUtil;

import com.my.city.app.Print;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;

public class HistoryObject implements Serializable {

    /**
     * Text fields start as empty strings, so their getters return "" rather than null until set.
     * issueId, zipFilePath and offlineID below have no initializer and start as null.
     */
    private String historyTitle = "";
    private int sortOrder = 0;
    private String historyDetails = "";
    private String historystaffName = "";
    private String dateOfUpdate = "";
    private String share_citizen = "";
    /**
     * Starts as an empty list, so entries without uploads still return a non-null list. The setter
     * stores the caller's list reference without copying it.
     */
    private ArrayList<String> arrStaffUpload = new ArrayList<>();
    /**
     * Defaults to true, so only entries built by createUnSyncHistoryObject, or changed through
     * setIsSync, count as offline.
     */
    private boolean isSync = true;
    private String externalURL = "";

    public String getExternalURL() {
        return externalURL;
    }

    public void setExternalURL(String value) {
        externalURL = value;
    }

    public HistoryObject() {

    }

    public String getHistoryTitle() {
        return historyTitle;
    }

    public void setHistoryTitle(String value) {
        historyTitle = value;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public String getHistoryDetails() {
        // Stored as given and trimmed on every read, so "  note  " comes back as "note".
        return historyDetails.trim();
    }

    public void setHistoryDetails(String value) {
        historyDetails = value;
    }

    public String getHistorystaffName() {
        return historystaffName;
    }

    public void setHistorystaffName(String value) {
        historystaffName = value;
    }

    public String getDateOfUpdate() {
        return dateOfUpdate;
    }

    public void setDateOfUpdate(String value) {
        dateOfUpdate = value;
    }

    public ArrayList<String> getArrStaffUpload() {
        return arrStaffUpload;
    }

    public void setArrStaffUpload(ArrayList<String> value) {
        this.arrStaffUpload = value;
    }


    public String getShare_citizen() {
        return share_citizen;
    }

    public void setShare_citizen(String share_citizen) {
        this.share_citizen = share_citizen;
    }

    private long timestamp;

    /**
     * Return the UNIX timestamp as seconds from EPOCH
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long time_seconds) {
        timestamp = time_seconds;
    }

    /**
     * This is used to check whether this is an offline item Offline items are
     * those types of history items that are available here but not called from
     * the network time of creation
     */
    public void setIsSync(boolean value) {
        isSync = value;
    }

    public boolean getIsSync() {
        return isSync;
    }

    private String issueId;

    public void setIssueId(String value) {
        issueId = value;
    }

    public String getIssueId() {
        return issueId;
    }

    private String zipFilePath;

    public void setZipFilePath(String value) {
        zipFilePath = value;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    private String offlineID;

    public String getOfflineID() {
        return offlineID;
    }

    public void setOfflineID(String offlineID) {
        this.offlineID = offlineID;
    }

    /**
     * Builds an offline entry with a fixed title, sortOrder 0, share flag "yes", empty staff name,
     * date and URL, and the offline id turned into a string. Attachments are added only when the
     * zip file exists and uploadedPics is a non-empty JSON array of names. Any exception, such as
     * a null argument or bad JSON, is logged, and the entry is returned without attachments.
     */
    public static HistoryObject createUnSyncHistoryObject(String notes, long timeInMillies, String issueId, String uploadedPics, String uploads_base_path, String zipFilePadth, long offlineID) {
        HistoryObject obj = new HistoryObject();
        obj.setHistoryTitle("Offline Note Added");
        obj.setSortOrder(0);
        obj.setHistoryDetails(notes);
        obj.setHistorystaffName("");
        obj.setDateOfUpdate("");
        obj.setIsSync(false);
        obj.setIssueId(issueId);
        obj.setZipFilePath(zipFilePadth);
        obj.setOfflineID("" + offlineID);
        obj.setExternalURL("");
        obj.setShare_citizen("yes");
        // Integer division drops the leftover milliseconds, so 12999 ms becomes 12 s.
        obj.setTimestamp(timeInMillies / 1000);
        try {
            File zipFile = new File(zipFilePadth);
            // A missing zip or an empty picture list is not an error; the entry is returned with
            // its default empty upload list.
            if (!zipFile.exists() || uploadedPics.length() <= 0) {
                return obj;
            }
            JSONArray array = new JSONArray(uploadedPics);
            ArrayList<String> uploads = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String path = uploads_base_path + "/" + zipFile.getName() + "/" + array.getString(i);
                uploads.add(Uri.fromFile(new File(path)).toString());
            }
            // Set only after the loop finishes, so a failure partway through leaves the empty
            // default list rather than a partial one.
            obj.setArrStaffUpload(uploads);
            return obj;
        } catch (Exception e) {
            Print.log(e);
        }

        return obj;
    }

    /**
     * A null or blank URL returns false before URLUtil.isValidUrl is reached. Any exception from
     * the check is logged and also gives false.
     */
    public boolean hasExternalURL() {
        try {
            return (externalURL != null && externalURL.trim().length() > 0) ? URLUtil.isValidUrl(externalURL) : false;
        } catch (Exception nn) {
            Print.e(nn);
        }

        return false;
    }

    /**
     * Shared static comparator instances; neither holds state, so one of each can serve every
     * sort.
     */
    public static Sorter sorter = new Sorter();
    public static SorterByTime sortByTimeStamp = new SorterByTime();

    /**
     * Orders by ascending sortOrder. Entries with equal sortOrder compare as 0, so a stable sort
     * such as Collections.sort keeps their existing relative order.
     */
    public static class Sorter implements Comparator<HistoryObject> {

        @Override
        public int compare(HistoryObject a, HistoryObject b) {
            if (a.getSortOrder() < b.getSortOrder()) {
                return -1;
            } else if (a.getSortOrder() > b.getSortOrder()) {
                return 1;
            } else {
                int logType = a.getSortOrder();
                int logTypeB = b.getSortOrder();
            }
            return 0;
        }

    }

    /**
     * Orders by descending timestamp so the newest entry comes first; for example, timestamps 100
     * and 200 sort as 200, then 100.
     */
    public static class SorterByTime implements Comparator<HistoryObject> {

        @Override
        public int compare(HistoryObject a, HistoryObject b) {
            long t1 = a.getTimestamp();
            long t2 = b.getTimestamp();

            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Changing this value makes data serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1316681899990347817L;

}
