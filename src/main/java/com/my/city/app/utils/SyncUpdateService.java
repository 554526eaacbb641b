/*
 * Runs as a foreground service that uploads queued requests read from SyncDBHelper, one at a time.
 * onStartCommand shows the ongoing notification and checks connectivity. If the base URL is null
 * or blank, it fetches that first and then calls syncData. Rows are sent by callAPI from the last
 * index down to 0. Every callback or caught exception calls submitPendingRequestRecursive(position
 * - 1), and the service stops when the index reaches -1. The shared fields postSyncTables and
 * mZipFile depend on this serial order, while the static isWorking flag and the ACTION_START_SYNC
 * / ACTION_STOP_SYNC local broadcasts report whether the service is alive.
 */
package com.my.city.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetBaseUrlAPIController;
import com.my.city.app.apicontroller.RAIReportCommentAPIController;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.PostSyncTable;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncUpdateService extends Service{
    private static final int NOTIFICATION_ID = 101;
    public static final String CHANEL_ID_SYNC_DATA = "SyncDataService";
    /**
     * Set true in onCreate and false in onDestroy, so it tracks the service's lifetime rather than
     * whether a request is in flight; public and static so other code can read it without binding.
     */
    public static boolean isWorking = false;
    private SyncDBHelper synchDBHelper;
    private NotificationManager mNotificationManager;
    /**
     * Snapshot of pending rows taken in syncData; the position passed through callAPI and its
     * callbacks is an index into this list.
     */
    private ArrayList<PostSyncTable> postSyncTables;
    private String TAG = "SyncUpdateService";
    private Notification notification;
    /**
     * File attached to the current request; set by setZipFile and read in postSuccess, which
     * relies on only one request being built at a time.
     */
    private File mZipFile;

    @Override
    public void onCreate() {
        super.onCreate();
        isWorking = true;
        Print.printMessage("Syncing Started");
        sendSyncStartNotification();


    }

    /**
     * Sent only inside this app through LocalBroadcastManager; any failure is logged so it cannot
     * break onCreate.
     */
    private void sendSyncStartNotification() {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction("ACTION_START_SYNC");
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            Print.printMessage(TAG, "sendSyncStartNotification", e);
        }
    }

    private void sendSyncStopNotification() {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction("ACTION_STOP_SYNC");
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            Print.printMessage(TAG, "sendSyncStopNotification", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Print.printMessage("SyncUpdateService", "SyncUpdateService is destroy");
        Print.printMessage("Syncing end");
        isWorking = false;
        sendSyncStopNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        notification = new NotificationCompat.Builder(this, CHANEL_ID_SYNC_DATA)
                .setContentTitle("Sync")
                .setContentText("Syncing..")
                .setSmallIcon(R.drawable.sync_notification)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
        // Promoted to foreground before any network work, since a started foreground service must
        // call startForeground soon after starting; stopService later removes this notification.
        startForeground(NOTIFICATION_ID, notification);
        if (Constants.isOnline(getApplicationContext())) {
            // Treats null or whitespace as missing, e.g. "  " trims to length 0 and triggers the
            // base URL fetch.
            if (UILApplication.BASE_URL == null || (UILApplication.BASE_URL != null && UILApplication.BASE_URL.trim().length() == 0)) {
                Print.printMessage(TAG, "call get base url method");
                // The sync waits on this asynchronous call: only onSuccess goes on to syncData,
                // and both failure callbacks stop the service with nothing uploaded.
                UILApplication.syncToken(getApplicationContext(), new GetBaseUrlAPIController.TokenCallback() {
                    @Override
                    public void onSuccess() {
                        Print.printMessage(TAG, "BASE_URL _ get success");
                        syncData();
                    }

                    @Override
                    public void onFail() {
                        Print.printMessage(TAG, "BASE_URL _ get fail");
                        stopService();
                    }

                    @Override
                    public void onNetworkError() {
                        Print.printMessage(TAG, "BASE_URL _ get network fail");
                        stopService();
                    }
                });
            } else {
                Print.printMessage(TAG, "base url exist call sync data");
                syncData();
            }
        } else {
            Print.printMessage(TAG, "stop service no internet");
            stopService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void syncData() {
        try {
            synchDBHelper = SyncDBHelper.getInstance(getApplicationContext());
            postSyncTables = synchDBHelper.getPendingRequest();
            // Starting at size - 1 walks the list backwards: with 3 rows the order is index 2, 1,
            // 0, then -1 stops the service; an empty list stops it at once.
            if (postSyncTables.size() > 0) {
                submitPendingRequestRecursive(postSyncTables.size() - 1);
            } else {
                stopService();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * A non-negative position sends that row; any negative position ends the pass by stopping the
     * service.
     */
    private void submitPendingRequestRecursive(int position) {
        try {
            if (position >= 0) {
                PostSyncTable data = postSyncTables.get(position);
                callAPI(data, position);
            } else {
                stopService();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * stopSelf leads to onDestroy, which clears isWorking and sends ACTION_STOP_SYNC;
     * stopForeground(true) also removes the ongoing notification.
     */
    private void stopService() {
        try {
            stopSelf();
            stopForeground(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds one request for a row and always moves on to position - 1: a row with no matching
     * controller, malformed keyValues JSON or any thrown exception is skipped without updateRecord
     * being called.
     */
    private void callAPI(PostSyncTable data, int position) {
        try {
            APIController controller = getAppropriateController(data);
            if (controller != null) {
                String keyValues = data.getKeyValues();
                if (keyValues != null && keyValues.trim().length() > 0) {
                    // keyValues holds a JSON array of objects with "key" and "value" strings, e.g.
                    // [{"key":"title","value":"Pothole"}] adds one part title=Pothole; an entry
                    // missing either field throws and sends the row to the catch below.
                    JSONArray partArray = new JSONArray(keyValues);
                    if (partArray.length() > 0) {
                        for (int i = 0; i < partArray.length(); i++) {
                            JSONObject jsonObject = partArray.getJSONObject(i);
                            controller.addPart(jsonObject.getString("key"), jsonObject.getString("value"));
                        }
                    }
                }

                // Also records the file in mZipFile so it can be deleted after a successful
                // upload.
                setZipFile(controller, data);

                controller.setWebControllerCallback(new WebControllerCallback() {
                    @Override
                    public void pre() {

                    }

                    @Override
                    public void postSuccess(Object obj) {
                        try {
                            // Order on success: update the database row, notify listeners, delete
                            // the uploaded zip and any same-named file in the cache directory, and
                            // only then start the next row.
                            updateRecord(data);
                            sendNotificationBroadCast(data, obj);
                            String fileName = null;
                            if (mZipFile != null && mZipFile.exists()) {
                                fileName = mZipFile.getName();
                                mZipFile.delete();
                            }
                            if (fileName != null) {
                                clearCache(fileName);
                            }
                            submitPendingRequestRecursive(position - 1);
                        } catch (Exception e) {
                            Print.log(e);
                        }

                    }

                    @Override
                    public void postFail(APIController obj, String message) {
                        // setIsSync changes only the in-memory row; no database call follows
                        // before the pass continues.
                        data.setIsSync("1");
                        submitPendingRequestRecursive(position - 1);
                    }

                    @Override
                    public void onNetworkError() {
                        // Network errors and token expiry are not retried in this pass; the next
                        // row is sent instead.
                        submitPendingRequestRecursive(position - 1);
                    }

                    @Override
                    public void onTokenExp() {
                        submitPendingRequestRecursive(position - 1);
                    }
                });
                controller.queryList();
                controller.startWebService();

            } else {
                submitPendingRequestRecursive(position - 1);
            }
        } catch (Exception e) {
            Print.log(e);
            submitPendingRequestRecursive(position - 1);
        }
    }

    /**
     * Always sends "ACTION_" plus the module name with the row id. For RAI with a non-empty
     * response_status.submitted_report_id it also sends a row-specific action, e.g. row 7 gives
     * ACTION_RAI_7 carrying the server id. For RAI_COMMENT it sends ACTION_RAI_COMMENT_ plus the
     * parsed report id, carrying the IssueBean. Parsing errors are caught separately, so the
     * generic broadcast still goes out.
     */
    private void sendNotificationBroadCast(PostSyncTable data, Object obj) {
        String submitId = null;
        IssueBean issueBean = null;
        try {
            if (obj != null) {
                if (data.getModuleName().equalsIgnoreCase("RAI")) {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    if (jsonObject.has("response_status")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("response_status");
                        if (jsonObject1.has("submitted_report_id")) {
                            submitId = jsonObject1.optString("submitted_report_id", "");
                        }
                    }
                } else if (data.getModuleName().equalsIgnoreCase("RAI_COMMENT")) {
                    issueBean = createIssueBeanObjectFromResponse(obj.toString());
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent intent = new Intent();
            // The module name is matched case-insensitively above but used here with its stored
            // case.
            intent.setAction("ACTION_" + data.getModuleName());
            intent.putExtra("id", data.getId());
            localBroadcastManager.sendBroadcast(intent);
            if (submitId != null && submitId.trim().length() > 0) {
                Intent intent1 = new Intent();
                intent1.setAction("ACTION_" + data.getModuleName() + "_" + data.getId());
                intent1.putExtra("id", submitId);
                localBroadcastManager.sendBroadcast(intent1);
            }
            if (issueBean != null) {
                Intent intent2 = new Intent();
                intent2.setAction("ACTION_" + data.getModuleName() + "_" + issueBean.getReport_id());
                intent2.putExtra("data", issueBean);
                localBroadcastManager.sendBroadcast(intent2);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Returns null unless parseRegister_device accepts the response; only the first element of
     * response_data is parsed, and a missing or empty array throws inside the try and also yields
     * null.
     */
    private IssueBean createIssueBeanObjectFromResponse(String response) {
        IssueBean bean = null;
        try {
            if (ResponseParser.parseRegister_device(getApplicationContext(), response, false)) {
                JSONObject resObject = new JSONObject(response);
                JSONArray dataArray = resObject.optJSONArray("response_data");
                JSONObject dataObject = dataArray.getJSONObject(0);
                if (dataObject != null && dataObject.length() > 0) {
                    bean = ResponseParser.parseIssues_Object(dataObject);
                }
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        return bean;
    }

    /**
     * Deletes a file with the uploaded file's name from the app cache directory, if present; only
     * the name is reused, not the original path.
     */
    private void clearCache(String fileName) {
        try {
            File file = new File(getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void setZipFile(APIController controller, PostSyncTable data) {
        // forget the previous request's file so a later success cannot delete it
        mZipFile = null;
        try {
            // A null or blank path means no attachment; a path whose file no longer exists is
            // still kept in mZipFile but not attached, so the exists check in postSuccess skips
            // deletion.
            if (data.getZipPath() != null && data.getZipPath().trim().length() > 0) {
                mZipFile = new File(data.getZipPath());
                if (mZipFile.exists()) {
                    controller.postZipFile(mZipFile, data.getZipKey());
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void updateRecord(PostSyncTable data) {
        try {
            SyncDBHelper dbHelper = SyncDBHelper.getInstance(getApplicationContext());
            dbHelper.updateRecord(data);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Matches the api name case-insensitively; any other name returns null, which makes callAPI
     * skip the row, and a null name throws into callAPI's catch.
     */
    private APIController getAppropriateController(PostSyncTable data) {
        APIController controller = null;
        if (data.getApiName().equalsIgnoreCase("report_an_issue")) {
            controller = ReportAnIssueAPIController.getController(getApplicationContext());
        } else if (data.getApiName().equalsIgnoreCase("add_comments_citizen")) {
            controller = RAIReportCommentAPIController.getController(getApplicationContext());
        }
        return controller;
    }
}
