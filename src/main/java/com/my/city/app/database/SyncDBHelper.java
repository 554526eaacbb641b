/*
 * Stores offline data for the app in one SQLite file with two tables. PostSyncTable queues report
 * and comment submissions made without a network, along with their zip attachment paths and media
 * names. APIResponse caches server JSON keyed by module, associate id and the current city id from
 * AppPreference. Callers reach a single shared helper through getInstance, and it keeps one open
 * connection reused for reads and writes. The static cache* methods loop on AsyncTask threads and
 * send each item through cacheAPIResponse, which updates a matching row or inserts a new one.
 * Queries for pending rows return unsynced entries, and queued rows leave the table only by being
 * deleted by id.
 */
package com.my.city.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.AsyncTask;

import com.image.MediaObject;
import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.Notification;
import com.my.city.app.beans.Notification2;
import com.my.city.app.beans.PostSyncTable;
import com.my.city.app.beans.Report;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UnZipFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared SQLiteOpenHelper for both tables; the connection fields and the stored Context live as
 * long as the singleton does.
 */
public class SyncDBHelper extends SQLiteOpenHelper {

    public static final String OFFLINE_DATA = "OFFLINE_DATA";
    /**
     * Passed to the framework as the schema version; an installed database with a lower stored
     * version is routed through onUpgrade, whose only step is keyed to versions below 5.
     */
    public static final int DB_VERSION = 5;
    private final Context mContext;
    /**
     * Lazily opened by the overridden getters. Both fields are filled from
     * super.getWritableDatabase(), and the framework caches the database it opens, so they
     * normally hold the same object.
     */
    private SQLiteDatabase db, rdb;
    private static final String DATABASE_NAME = "SyncDB.sqlite";
    private static final String TABLE_NAME = "PostSyncTable";
    private static final String TABLE_NAME_CACHED_RESPONSE = "APIResponse";
    /**
     * Returns queued rows for one city, newest first. Rows match when is_sync is 0 or NULL. No
     * insert in this class writes is_sync, so every newly queued row matches until it is deleted.
     */
    private static final String SQL_GET_PENDING_REQUEST = "select * from PostSyncTable where (is_sync = 0 or is_sync is null) and app_id =? order by id DESC";
    /**
     * Binds arguments in the order module, associate id, app id; getCachedRAIReportDetail passes
     * the fixed module "RAI_REPORT" first.
     */
    private static final String SQL_GET_API_RESPONSE = "select * from APIResponse where module = ? and associate_id = ? and app_id = ?";

    private static final String KEY_ID = "id";
    private static final String KEY_API_NAME = "api_name";
    private static final String KEY_VALUES = "key_values";
    private static final String KEY_IS_SYNC = "is_sync";
    private static final String KEY_ZIP_PATH = "zip_path";
    private static final String KEY_ZIP_KEY = "zip_key";
    private static final String KEY_ISSUE_ID = "issue_id";
    private static final String KEY_MODULE = "module";
    private static final String KEY_MEDIA_NAMES = "media_name";

    /**
     * Column that, together with module and app_id, picks out one cached response; the list caches
     * use the item identifier here, the single-response caches an empty string.
     */
    private static final String KEY_ASSOCITE_ID = "associate_id";
    private static final String KEY_API_RESPONSE = "api_response";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * Values written to APIResponse.module. The first five modules keep one row per app id with an
     * empty associate id. The account and notification modules keep one row per item, identified
     * by the associate id.
     */
    private static final String MODULE_RAI_MAP = "RAI_MAP_RESPONSE";
    private static final String MODULE_RAI_V2 = "RAI_V2_RESPONSE";
    private static final String MODULE_ONP_RESPONSE = "ONP_RESPONSE";
    private static final String MODULE_RP_RESPONSE = "RP_RESPONSE";
    private static final String MODULE_MATERIAL_RESPONSE = "MATERIAL_RESPONSE";
    private static final String MODULE_UTILITY_ACCOUNTS_LIST = "UTILITY_ACCOUNT_LIST";
    private static final String MODULE_WASTE_ACCOUNTS_LIST = "WASTE_ACCOUNT_LIST";
    private static final String MODULE_NOTIFICATION_LIST = "NOTIFICATION_LIST";
    private static final String MODULE_ACCOUNTS_LIST = "ACCOUNTS_LIST";
    /**
     * One row per queued request. key_values holds a JSON array of {"key","value"} objects,
     * media_name holds a JSON array of file names, and timestamp is an INTEGER. Any column added
     * here must also be added in onUpgrade so that upgraded installs get the same layout.
     */
    private static final String POST_SYNC_TABLE = "CREATE TABLE " + TABLE_NAME + " ( `" + KEY_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, `" + KEY_API_NAME + "` TEXT, `" + KEY_VALUES + "` TEXT, `" +
            KEY_IS_SYNC + "` TEXT, `" + KEY_ZIP_PATH + "`" + " TEXT, `" + KEY_ZIP_KEY + "`" + " TEXT, `" + KEY_ISSUE_ID + "`" + " TEXT, `" + KEY_MEDIA_NAMES + "` TEXT ," +
            "`" + KEY_MODULE + "` TEXT, `" + KEY_DATA + "` TEXT, `" + KEY_TIMESTAMP + "` INTEGER," + "`" + KEY_USER_ID + "` TEXT ," + "`" + KEY_APP_ID + "` TEXT )";
    /**
     * The table has no unique constraint on (module, associate_id, app_id). Keeping one row per
     * combination depends on the writers checking for an existing row before they insert.
     */
    private static final String API_RES_TABLE = "CREATE TABLE `" + TABLE_NAME_CACHED_RESPONSE + "` ( `" + KEY_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, `" + KEY_MODULE + "` TEXT, `" + KEY_ASSOCITE_ID + "` TEXT, `" + KEY_API_RESPONSE + "` TEXT, " +
            "`" + KEY_USER_ID + "` TEXT ," + "`" + KEY_APP_ID + "` TEXT ," + " `" + KEY_DATA + "` TEXT," + "`" + KEY_TIMESTAMP + "` INTEGER )";
    /**
     * Created by the first getInstance call and then reused for the life of the process; it keeps
     * the Context that was passed on that first call.
     */
    private static SyncDBHelper dbHelper;

    /**
     * Private so that instances come only from getInstance; the stored Context supplies the city
     * id for every scoped query.
     */
    private SyncDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    /**
     * To get SyncDB database instance
     *
     * @param context - Context
     * @return - SyncDBHelper instance
     */
    public static SyncDBHelper getInstance(Context context) {
        // Later calls ignore their context argument and get back the instance built from the first
        // one.
        if (dbHelper == null) {
            dbHelper = new SyncDBHelper(context);
        }
        return dbHelper;
    }

    /**
     * Deletes the queued PostSyncTable row whose id equals the history object's offline id; the
     * issue id is not used. The offline id is turned into a String by concatenation, so 12 becomes
     * "12".
     */
    public static void removeRaiCommentByIssueId(Context context, HistoryObject report) {
        try {
            SyncDBHelper dbHelper = getInstance(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            final String whereClause = KEY_ID + "=?";
            int rawsDeleted = database.delete(TABLE_NAME, whereClause, new String[]{report.getOfflineID() + ""});
            // The zip is removed only when a row was actually deleted, so an unknown id leaves the
            // files alone. Null or whitespace-only paths are skipped.
            if (rawsDeleted > 0) {
                if (report.getZipFilePath() != null && report.getZipFilePath().trim().length() > 0) {
                    File file = new File(report.getZipFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // method to remove RAI offline report
    public static void removeRAIReportById(Context context, Report report) {
        try {
            SyncDBHelper dbHelper = getInstance(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            final String whereClause = KEY_ID + "=?";
            // The sync id is the PostSyncTable id that getPendingRAIReport stores through
            // setSyncId, so this removes exactly the row behind a listed offline report, plus its
            // zip file.
            int rawsDeleted = database.delete(TABLE_NAME, whereClause, new String[]{report.getSyncId()});
            if (rawsDeleted > 0) {
                if (report.getZipFilePath() != null && report.getZipFilePath().trim().length() > 0) {
                    File file = new File(report.getZipFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    //method to cache the issue detail in sqlite
    public static void cacheIssueDetailAPIResponse(final Context context, String apiResponse, String issueId, long timestamp, boolean doUpdateOnly) {
        // Stored under module "RAI_REPORT", which getCachedRAIReportDetail reads back. When
        // doUpdateOnly is true, only an issue that is already cached is refreshed.
        try {
            final SyncDBHelper DBHelper = SyncDBHelper.getInstance(context);
            DBHelper.cacheAPIResponse("RAI_REPORT", issueId, apiResponse, timestamp, doUpdateOnly);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the cached issue JSON on a background thread, parses it into an IssueBean and delivers
     * it on the main thread. When nothing is cached, getCachedRAIReportDetail returns "". new
     * JSONObject("") then throws, and the catch turns that into a null reply.
     */
    public void getIssueDetail(Context context, String issueId, final Callback<IssueBean> reportCallback) {
        try {
            AsyncTask<Void, Void, IssueBean> issueDetailTask = new AsyncTask<Void, Void, IssueBean>() {
                @Override
                protected IssueBean doInBackground(Void... voids) {
                    try {
                        Print.printMessage("OFFLINE_DATA", "Get Issue Detail");
                        String rawResponse = getCachedRAIReportDetail(issueId);
                        return ResponseParser.parseIssues_Object(new JSONObject(rawResponse));
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(IssueBean reportArrayList) {
                    try {
                        super.onPostExecute(reportArrayList);
                        // With a null callback the parsed result is simply dropped.
                        if (reportCallback != null) {
                            reportCallback.reply(reportArrayList);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };
            issueDetailTask.execute();
        } catch (Exception e) {
            // Reached if creating or starting the task throws; the callback then gets null on the
            // calling thread instead of waiting for a result that will never come.
            Print.printMessage(e);
            try {
                if (reportCallback != null) {
                    reportCallback.reply(null);
                }
            } catch (Exception e1) {
                Print.printMessage(e1);
            }
        }
    }

    //method to cache issue detail data in sqlite
    public static void cacheManageReportDetail(final Context context, final JSONArray issues) {
        try {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        if (issues != null) {
                            for (int i = 0; i < issues.length(); i++) {
                                try {
                                    JSONObject jsonObject = issues.getJSONObject(i);
                                    // The server value is multiplied by 1000, so it is read as
                                    // seconds and stored as milliseconds. For example, 1500
                                    // becomes 1500000, and a missing key gives 0.
                                    long timestamp = jsonObject.optLong("timestamp", 0) * 1000;
                                    // getString throws when "id" is missing. The inner catch then
                                    // skips only that element, and the loop goes on with the next
                                    // issue.
                                    String issueId = jsonObject.getString("id");
                                    String response = jsonObject.toString();
                                    // doUpdateOnly is false, so issues not yet cached are
                                    // inserted, and ones already cached are overwritten with the
                                    // new JSON.
                                    SyncDBHelper.cacheIssueDetailAPIResponse(context, response, issueId, timestamp, false);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    // The Boolean result is always null, and no onPostExecute is defined, so
                    // callers get no completion signal.
                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Starts an UnZipFiles task for a non-blank path. For a null or blank path nothing runs and
     * the callback is never called. Callers in this class pass a null callback.
     */
    public static void unZipIntoCacheDir(final Context context, String zipFilePath, UnZipFiles.Callback unZipFiles) {
        try {
            if (zipFilePath != null && zipFilePath.trim().length() > 0) {
                final UnZipFiles task = new UnZipFiles(context);
                task.setCallback(unZipFiles);
                task.setZipFilePath(zipFilePath);
                task.execute();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public static void cacheAccountAPIResponse(Context context, String apiResponse, String associateId, long timestamp, boolean doUpdateOnly, String type) {
        try {
            // "WA" in any letter case selects the waste accounts module, and every other value
            // selects utility accounts. A null type throws, which is caught and logged, so nothing
            // is cached.
            String module = type.equalsIgnoreCase("WA")? MODULE_WASTE_ACCOUNTS_LIST : MODULE_UTILITY_ACCOUNTS_LIST;
            final SyncDBHelper DBHelper = SyncDBHelper.getInstance(context);
            DBHelper.cacheAPIResponse(module, associateId, apiResponse, timestamp, doUpdateOnly);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * All notifications share one module and are told apart only by associate id, so caching the
     * same identifier again replaces its stored JSON.
     */
    public static void cacheNotificationAPIResponse(Context context, String apiResponse, String associateId, long timestamp, boolean doUpdateOnly) {
        try {
            final SyncDBHelper DBHelper = SyncDBHelper.getInstance(context);
            DBHelper.cacheAPIResponse(MODULE_NOTIFICATION_LIST, associateId, apiResponse, timestamp, doUpdateOnly);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //method to cache user account data in sqlite
    public static void cacheAccountListData(final Context context, final ArrayList<Account> accountArrayList, final String type) {
        try {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        if (accountArrayList != null) {
                            for (int i = 0; i < accountArrayList.size(); i++) {
                                try {
                                    final Account account = accountArrayList.get(i);
                                    // A null raw data object makes toString throw; the inner catch
                                    // then skips that one account.
                                    JSONObject rawData = account.getRawData();
                                    // The time of caching is used, not a value from the account
                                    // data. cacheAPIResponse writes it only on insert, so a row
                                    // that is refreshed later keeps its first timestamp.
                                    long timestamp = System.currentTimeMillis();
                                    String associateId = account.getAccountIdentifier();
                                    String response = rawData.toString();
                                    SyncDBHelper.cacheAccountAPIResponse(context, response, associateId, timestamp, false, type);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //method to cache notification list data in sqlite
    public static void cacheNotificationListData(final Context context, final ArrayList<Notification> notificationArrayList) {
        try {
            // Same per-item loop as the account cache, with each notification's data stored under
            // its notification identifier.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        if (notificationArrayList != null) {
                            for (int i = 0; i < notificationArrayList.size(); i++) {
                                try {
                                    final Notification notification = notificationArrayList.get(i);
                                    JSONObject rawData = notification.getData();
                                    long timestamp = System.currentTimeMillis();
                                    String associateId = notification.getNotificationIdentifier();
                                    String response = rawData.toString();
                                    SyncDBHelper.cacheNotificationAPIResponse(context, response, associateId, timestamp, false);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //old method to cache notifications in sqlite
    @Deprecated
    public static void cacheNotificationListData2(final Context context, final ArrayList<Notification2> notificationArrayList) {
        // Writes Notification2 items into the same NOTIFICATION_LIST module as
        // cacheNotificationListData. Entries from both bean types therefore overwrite each other
        // when their identifiers match.
        try {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        if (notificationArrayList != null) {
                            for (int i = 0; i < notificationArrayList.size(); i++) {
                                try {
                                    final Notification2 notification = notificationArrayList.get(i);
                                    JSONObject rawData = notification.getData();
                                    long timestamp = System.currentTimeMillis();
                                    String associateId = notification.getNotificationIdentifier();
                                    String response = rawData.toString();
                                    SyncDBHelper.cacheNotificationAPIResponse(context, response, associateId, timestamp, false);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Method to save API response in Database
     *
     * @param module       - Module type
     * @param associate_id - associate id, could be issue_id, account_id, notification_id etc
     * @param apiResponse  - API Response String
     */
    public void cacheAPIResponse(String module, String associate_id, String apiResponse, long timeStamp, boolean doUpdateOnly) {
        // Upsert into APIResponse with user_id always set to "". An existing row is updated, and
        // the update leaves its timestamp unchanged. With no row and doUpdateOnly true, nothing is
        // written. Otherwise a row is inserted, and a timestamp of -1 leaves the column NULL.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, module);
            values.put(KEY_ASSOCITE_ID, associate_id);
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());
            // Used for every module, not only RAI. A failed lookup returns false, so an error here
            // leads to an insert rather than an update.
            if (isRAIReportExist(associate_id, module)) {
                final String where = " associate_id = ? and module = ? and app_id = ? ";
                final String[] whereArgs = {associate_id, module, AppPreference.getInstance(mContext).getCityId()};
                // The WHERE clause covers the whole key, so if duplicate rows exist for it, all of
                // them get the new response.
                getWritableDatabase().update(TABLE_NAME_CACHED_RESPONSE, values, where, whereArgs);
                return;
            } else if (doUpdateOnly) {
                return;
            } else if (timeStamp != -1) {
                values.put(KEY_TIMESTAMP, timeStamp);
            }
            getWritableDatabase().insert(TABLE_NAME_CACHED_RESPONSE, null, values);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Check Report exist in APIResponse table or not
     *
     * @param issueId - RAI id
     * @return - true/false
     */
    private boolean isRAIReportExist(String issueId, String type) {
        // Any matching row counts as found. Errors are logged and reported as not found.
        boolean found = false;
        try {
            AppPreference preference = AppPreference.getInstance(mContext);
            Cursor cursor = getReadableDatabase().rawQuery("Select * from " + TABLE_NAME_CACHED_RESPONSE + " where associate_id = ? and module = ?  and app_id = ?", new String[]{issueId, type, preference.getCityId()});
            if (cursor != null && cursor.getCount() > 0) {
                found = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return found;
    }

    /**
     * Create post sync and API Response cache tables
     *
     * @param db - SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new database file, building both tables at the current layout;
        // onUpgrade is not called in that case.
        db.execSQL(POST_SYNC_TABLE);
        db.execSQL(API_RES_TABLE);
    }

    /**
     * Create API Response cache table and add new columns to post sync table
     *
     * @param db         - SQLiteDatabase
     * @param oldVersion - Older Version
     * @param newVersion - New Version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Brings a pre-5 schema up to date by creating APIResponse and adding the four newer
        // PostSyncTable columns. All statements share one try, so a failure stops the rest of the
        // steps and is only logged, while the version still advances.
        if (oldVersion < 5) {
            try {
                db.execSQL(API_RES_TABLE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + KEY_DATA + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + KEY_TIMESTAMP + " INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + KEY_USER_ID + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + KEY_APP_ID + " TEXT");
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    //Implement singleton connection
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The first call opens the database through the framework and keeps it; later calls return
        // the kept handle without asking the framework again.
        if (db == null) {
            db = super.getWritableDatabase();
        }
        return db;
    }

    //Implement singleton connection
    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (rdb == null) {
            //Reads also go through a writable connection
            rdb = super.getWritableDatabase();
        }
        return rdb;
    }

    @Override
    public synchronized void close() {
        // If the framework close throws, the method logs the error and returns without closing the
        // two kept handles.
        try {
            super.close();
        } catch (Exception e) {
            Print.printMessage(e);
            return;
        }

        // Errors while closing the kept handles are swallowed without logging.
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
        }

        try {
            if (rdb != null) {
                rdb.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queues a new report for later upload. key_values becomes a one-element array [{"value":
     * parameter JSON, "key":"issue_details"}], and getPendingRAIReport reads that element back by
     * index 0. Any exception is logged and the report is not queued.
     */
    public void saveRAISubmitData(JSONObject parameter, File zipFile, List<MediaObject> mediaObjectList, long timeStamp, double latitude, double longitude) {
        try {

            // flag the report when no location is available
            if ((latitude == 0 && longitude == 0) && Constants.isLocation_required) {
                // This changes the caller's JSONObject before it is serialised. (0,0) counts as no
                // location only when Constants.isLocation_required is set; otherwise the
                // coordinates are not checked.
                parameter.put("IS_OFFLINE_MAP", "1");
            }
            ContentValues values = new ContentValues();
            values.put(KEY_API_NAME, "report_an_issue");
            values.put(KEY_MODULE, "RAI");
            // The parameter is stored as a string inside the value field, so readers must parse
            // twice: first the array, then the value.
            JSONArray jsonArray = new JSONArray();
            JSONObject popObj = new JSONObject();
            popObj.put("value", parameter.toString());
            popObj.put("key", "issue_details");
            jsonArray.put(popObj);
            values.put(KEY_VALUES, jsonArray.toString());
            // "file_zip" is kept as the key name for the attachment. With no zip, both zip columns
            // stay NULL.
            if (zipFile != null) {
                values.put(KEY_ZIP_KEY, "file_zip");
                values.put(KEY_ZIP_PATH, zipFile.getAbsolutePath());
            }
            JSONArray keyNames = new JSONArray();
            if (mediaObjectList != null) {
                for (int i = 0; i < mediaObjectList.size(); i++) {
                    keyNames.put(mediaObjectList.get(i).getMediaName());
                }
            }

            // Media names are stored as a JSON array string, for example ["a.jpg","b.jpg"]; a null
            // or empty list gives "[]".
            values.put(KEY_MEDIA_NAMES, keyNames.toString());
            // user_id and is_sync are left NULL, so the row shows up in the pending queries
            // straight away.
            values.put(KEY_TIMESTAMP, timeStamp);
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());
            getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Lists every queued request for the current city, newest first. The data, timestamp, user_id
     * and app_id columns are not copied into the beans. On an error, the rows read so far are
     * returned.
     */
    public ArrayList<PostSyncTable> getPendingRequest() {
        ArrayList<PostSyncTable> list = new ArrayList<>();
        try {
            Cursor mCursor = getReadableDatabase().rawQuery(SQL_GET_PENDING_REQUEST, new String[]{AppPreference.getInstance(mContext).getCityId()});
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    PostSyncTable postSyncTable = new PostSyncTable();
                    // Columns are looked up by name, so their position in the table does not
                    // matter.
                    postSyncTable.setApiName(mCursor.getString(mCursor.getColumnIndex(KEY_API_NAME)));
                    postSyncTable.setId(mCursor.getString(mCursor.getColumnIndex(KEY_ID)));
                    postSyncTable.setIsSync(mCursor.getString(mCursor.getColumnIndex(KEY_IS_SYNC)));
                    postSyncTable.setKeyValues(mCursor.getString(mCursor.getColumnIndex(KEY_VALUES)));
                    postSyncTable.setZipPath(mCursor.getString(mCursor.getColumnIndex(KEY_ZIP_PATH)));
                    postSyncTable.setZipKey(mCursor.getString(mCursor.getColumnIndex(KEY_ZIP_KEY)));
                    postSyncTable.setIssueId(mCursor.getString(mCursor.getColumnIndex(KEY_ISSUE_ID)));
                    postSyncTable.setMediaNames(mCursor.getString(mCursor.getColumnIndex(KEY_MEDIA_NAMES)));
                    postSyncTable.setModuleName(mCursor.getString(mCursor.getColumnIndex(KEY_MODULE)));

                    list.add(postSyncTable);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        } catch (Exception e) {
            Print.log(e);
        }
        return list;
    }

    /**
     * The row is deleted rather than flagged as synced, so a handled request leaves the queue
     * entirely. Its zip file is not removed here.
     */
    public void updateRecord(PostSyncTable postSyncTable) {
        try {
            String whereClause = KEY_ID + "=?";
            final String[] whereArgs = {postSyncTable.getId()};
            // The id comes from the bean's string id, as filled in by getPendingRequest.
            getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Queues a comment on an issue and returns a HistoryObject that the UI can show before
     * syncing. Unlike saveRAISubmitData, the parameter is already the key/value array and is
     * stored as it is. Any exception returns null.
     */
    public HistoryObject saveRAIHistoryNote(Context context, String issueId, JSONArray parameter, File zipFile, String notes, long timeStamp,
                                            ArrayList<MediaObject> mediaObjects, String zoneName) {
        try {
            JSONArray keyNames = new JSONArray();
            if (mediaObjects != null) {
                for (int i = 0; i < mediaObjects.size(); i++) {
                    keyNames.put(mediaObjects.get(i).getMediaName());
                }
            }

            ContentValues values = new ContentValues();
            values.put(KEY_API_NAME, "add_comments_citizen");
            values.put(KEY_MODULE, "RAI_COMMENT");
            values.put(KEY_ISSUE_ID, issueId);
            values.put(KEY_VALUES, parameter.toString());
            values.put(KEY_MEDIA_NAMES, keyNames.toString());
            values.put(KEY_TIMESTAMP, timeStamp);
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            String zipPath = "";
            if (zipFile != null) {
                values.put(KEY_ZIP_KEY, "file_zip");
                zipPath = zipFile.getAbsolutePath();
                values.put(KEY_ZIP_PATH, zipPath);

                // The zip is unpacked right away with no callback, so its media can be shown in
                // the unsynced history entry.
                unZipIntoCacheDir(context, zipFile.getAbsolutePath(), null);
            }

            // insert returns the new row id, or -1 when the insert fails; that value is passed on
            // as the history object's id.
            long id = getWritableDatabase().insert(TABLE_NAME, null, values);

            // Built from the same fields that getPendingHistoryNote uses later, so a freshly saved
            // note looks the same as one reloaded from the queue.
            return HistoryObject.createUnSyncHistoryObject(notes, timeStamp, issueId, keyNames.toString(), zoneName, zipPath, id);
        } catch (Exception e) {
            Print.log(e);
            return null;
        }
    }

    /**
     * Rebuilds unsynced comment entries for one issue from the queue and unpacks each zip again so
     * their media is available. The query filters only by issue id, module and sync state.
     */
    public ArrayList<HistoryObject> getPendingHistoryNote(Context context, String issueId, String zoneName) {
        ArrayList<HistoryObject> list = new ArrayList<>();
        Cursor mCursor = null;
        try {

            // No ORDER BY is given, so rows come back in whatever order SQLite chooses.
            mCursor = getReadableDatabase().query(TABLE_NAME, null, "(is_sync = 0 or is_sync is null) and issue_id=? and module='RAI_COMMENT'", new String[]{issueId}, null, null, null);
            if (mCursor != null && mCursor.moveToFirst()) {

                do {
                    JSONArray jsonArray = new JSONArray(mCursor.getString(mCursor.getColumnIndex(KEY_VALUES)));
                    String zipPath = mCursor.getString(mCursor.getColumnIndex(KEY_ZIP_PATH));
                    String mediaNames = mCursor.getString(mCursor.getColumnIndex(KEY_MEDIA_NAMES));
                    long id = mCursor.getLong(mCursor.getColumnIndex(KEY_ID));
                    String notes = "";
                    long timeStamp = 0;
                    // Scans the stored key/value array. For example,
                    // [{"key":"notes","value":"Pothole"},{"key":offline_timestamp,"value":"1500"}]
                    // gives notes "Pothole" and timestamp 1500. Missing keys leave "" and 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("key").equalsIgnoreCase("notes")) {
                            notes = jsonObject.getString("value");
                        }
                        // A non-numeric value makes parseLong throw, which ends the whole loop and
                        // returns the entries built so far.
                        if (jsonObject.getString("key").equalsIgnoreCase(Constants.offline_timestamp)) {
                            timeStamp = Long.parseLong(jsonObject.getString("value"));
                        }
                    }

                    // Runs for every row on every call; a null or blank zip path does nothing.
                    SyncDBHelper.unZipIntoCacheDir(context, zipPath, null);

                    list.add(HistoryObject.createUnSyncHistoryObject(notes, timeStamp, issueId, mediaNames, zoneName, zipPath, id));
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            Print.log(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * Turns queued RAI submissions for the current city into placeholder Report objects for
     * display, newest first. Every report gets status PENDING and isSync false, and its sync id
     * can be passed back to removeRAIReportById.
     */
    public ArrayList<Report> getPendingRAIReport() {
        ArrayList<Report> list = new ArrayList<>();
        // Dates are formatted as month/day/year in the device's default time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        Cursor mCursor = null;
        try {
            mCursor = getReadableDatabase().query(TABLE_NAME, null, "(is_sync = 0 or is_sync is null)  and module='RAI' and app_id=?", new String[]{AppPreference.getInstance(mContext).getCityId()}, null, null, "id DESC");
            if (mCursor != null && mCursor.moveToFirst()) {

                do {
                    JSONArray jsonArray = new JSONArray(mCursor.getString(mCursor.getColumnIndex(KEY_VALUES)));
                    // Element 0 is the issue_details entry written by saveRAISubmitData; its
                    // string value is parsed back into the original parameter object.
                    JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(0).optString("value"));
                    String zipPath = mCursor.getString(mCursor.getColumnIndex(KEY_ZIP_PATH));
                    String mediaNames = mCursor.getString(mCursor.getColumnIndex(KEY_MEDIA_NAMES));
                    String id = mCursor.getString(mCursor.getColumnIndex(KEY_ID));
                    Report report = new Report();
                    // For example, row id 7 becomes "OFFLINE #7" and is used as report id, city
                    // report id and display text.
                    report.setReport_id("OFFLINE #" + id);
                    report.setCityReportId("OFFLINE #" + id);
                    report.setDisplayWo("OFFLINE #" + id);
                    report.setReport_issue_type(jsonObject.optString("name"));
                    // The parameter's timestamp is read as milliseconds for the date and divided
                    // by 1000 for the other fields. For example, 1500000 gives "1500". A missing
                    // key gives 0, which formats as the epoch date.
                    report.setReport_lastAction_date(dateformat.format(new Date(jsonObject.optLong("timestamp"))));
                    report.setLastVisitedTime(((jsonObject.optLong("timestamp") / 1000) + ""));
                    report.setAdded_on((jsonObject.optLong("timestamp") / 1000) + "");
                    report.setUpdatedTimeStamp((jsonObject.optLong("timestamp") / 1000) + "");
                    report.setReport_description("");
                    report.setReport_status("PENDING");
                    report.setNewUpdateCount("0");
                    // Color.rgb(0,0,0) is opaque black, so the status colour is stored as
                    // "-16777216".
                    report.setReport_status_color(Color.rgb(0, 0, 0) + "");
                    report.setRawText(jsonObject.toString());
                    report.setZipFilePath(zipPath);
                    report.setMediaName(mediaNames);
                    report.setIsSync(false);
                    report.setSyncId(id);
                    // getString throws when "subtype" is missing. That ends the loop, and only the
                    // reports built before that row are returned.
                    report.setReport_SubCategory(jsonObject.getString("subtype"));
                    list.add(report);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            Print.log(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * Collects the issue ids that still have queued comments for the current city. The map is used
     * as a set, with "" as every value.
     */
    public HashMap<String, String> getPendingIssueHistoryIds() {
        Cursor mCursor = null;
        try {
            // Grouping by issue_id returns one row per issue, however many comments are queued for
            // it.
            mCursor = getReadableDatabase().query(TABLE_NAME, null, "(is_sync = 0 or is_sync is null)  and module='RAI_COMMENT' and app_id =?", new String[]{AppPreference.getInstance(mContext).getCityId()}, KEY_ISSUE_ID, null, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                HashMap<String, String> ids = new HashMap<>();
                do {
                    String issueId = mCursor.getString(mCursor.getColumnIndex(KEY_ISSUE_ID));
                    // An empty map is returned when nothing matches or when the query fails.
                    ids.put(issueId, "");
                } while (mCursor.moveToNext());
                return ids;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return new HashMap<>();
    }

    // save material list response
    public void saveMaterialAPIResponse(String apiResponse) {
        // Keeps one material response per city: the row is updated if one exists and inserted
        // otherwise. No timestamp is written.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, MODULE_MATERIAL_RESPONSE);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            // The city id is read again for the check and for the WHERE arguments; all three reads
            // must give the same value for the update to hit the row just checked.
            if (isResponseExist(MODULE_MATERIAL_RESPONSE, AppPreference.getInstance(mContext).getCityId())) {
                final String where = "module=?" + " and " + KEY_APP_ID + "=?";
                final String[] whereArgs = {MODULE_MATERIAL_RESPONSE, AppPreference.getInstance(mContext).getCityId()};
                getWritableDatabase().update(TABLE_NAME_CACHED_RESPONSE, values, where, whereArgs);
            } else {
                getWritableDatabase().insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //method to check whether the response exists or not
    private boolean isResponseExist(String module, String appId) {
        // Ignores associate_id, so any row of the module for that app id counts, which suits the
        // single-response caches.
        boolean found = false;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME_CACHED_RESPONSE + " where module = ? and app_id = ?", new String[]{module, appId});
            if (cursor != null && cursor.getCount() > 0) {
                found = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return found;
    }

    //fetch cached material list
    public void fetchMaterialListResponse(final Callback<String> stringCallback) {
        // Reads the cached material response off the main thread and replies on it, with null when
        // nothing is cached. The callback must not be null, since it is called without a check.
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(), MODULE_MATERIAL_RESPONSE);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    // Runs on the main thread after doInBackground returns.
                    stringCallback.reply(response);
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
            stringCallback.reply(null);
        }
    }

    //method to fetch a cached module response from sqlite
    private String fetchMaterialListResponse(String appId, String module) {
        // Shared single-row reader for every fetch* method, whatever its name. It returns the
        // first row's api_response for the given app id and module, or null when no row exists or
        // an error occurs.
        String response = null;
        try {
            Cursor cursor = getReadableDatabase().query(TABLE_NAME_CACHED_RESPONSE, null, KEY_APP_ID + "= ?" + " and " + KEY_MODULE + "= ?", new String[]{appId, module}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Moves from before the first row onto the first row; any further rows are
                // ignored.
                cursor.moveToNext();
                response = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return response;
    }

    //save RP report data as offline
    public void saveRPReport(String apiResponse) {
        // Same one-row-per-city upsert as the material cache, keyed by the RP module.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, MODULE_RP_RESPONSE);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            if (isResponseExist(MODULE_RP_RESPONSE, AppPreference.getInstance(mContext).getCityId())) {
                final String where = "module=?" + " and " + KEY_APP_ID + "=?";
                final String[] whereArgs = {MODULE_RP_RESPONSE, AppPreference.getInstance(mContext).getCityId()};
                getWritableDatabase().update(TABLE_NAME_CACHED_RESPONSE, values, where, whereArgs);
            } else {
                getWritableDatabase().insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //fetch rp report from db
    public void fetchRPReportResponse(final Callback<String> stringCallback) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(), MODULE_RP_RESPONSE);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    stringCallback.reply(response);
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
            stringCallback.reply(null);
        }
    }

    //save onp report
    public void saveONPMyReports(String apiResponse) {
        // Same one-row-per-city upsert, keyed by the ONP module.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, MODULE_ONP_RESPONSE);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            if (isResponseExist(MODULE_ONP_RESPONSE, AppPreference.getInstance(mContext).getCityId())) {
                final String where = "module=?" + " and " + KEY_APP_ID + "=?";
                final String[] whereArgs = {MODULE_ONP_RESPONSE, AppPreference.getInstance(mContext).getCityId()};
                getWritableDatabase().update(TABLE_NAME_CACHED_RESPONSE, values, where, whereArgs);
            } else {
                getWritableDatabase().insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //fetch onp report from db
    public void fetchONPResponse(final Callback<String> stringCallback) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(), MODULE_ONP_RESPONSE);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    stringCallback.reply(response);
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
            stringCallback.reply(null);
        }
    }

    //save rai report data as offline
    public void saveRAIReportV2(String apiResponse) {
        // Same upsert, keyed by the RAI v2 module. It is kept separate from the map response,
        // which has its own module row.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, MODULE_RAI_V2);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            if (isResponseExist(MODULE_RAI_V2, AppPreference.getInstance(mContext).getCityId())) {
                final String where = "module=?" + " and " + KEY_APP_ID + "=?";
                final String[] whereArgs = {MODULE_RAI_V2, AppPreference.getInstance(mContext).getCityId()};
                getWritableDatabase().update(TABLE_NAME_CACHED_RESPONSE, values, where, whereArgs);
            } else {
                getWritableDatabase().insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //save rai map data to db
    public void saveRAIReportMap(String apiResponse) {
        // Same upsert, keyed by the RAI map module and read back by fetchRAIV2ReportMap.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, MODULE_RAI_MAP);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            if (isResponseExist(MODULE_RAI_MAP, AppPreference.getInstance(mContext).getCityId())) {
                final String where = "module=?" + " and " + KEY_APP_ID + "=?";
                final String[] whereArgs = {MODULE_RAI_MAP, AppPreference.getInstance(mContext).getCityId()};
                getWritableDatabase().update(TABLE_NAME_CACHED_RESPONSE, values, where, whereArgs);
            } else {
                getWritableDatabase().insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //fetch rai v2 report from db
    public void fetchRAIV2Report(final Callback<String> stringCallback) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(), MODULE_RAI_V2);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    stringCallback.reply(response);
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
            stringCallback.reply(null);
        }
    }

    /**
     * Delivers the cached RAI map response on the main thread, or null when none is stored.
     */
    public void fetchRAIV2ReportMap(final Callback<String> stringCallback) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(), MODULE_RAI_MAP);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    stringCallback.reply(response);
                }
            };
            task.execute();
        } catch (Exception e) {
            Print.printMessage(e);
            stringCallback.reply(null);
        }
    }

    //method to fetch report detail from sqlite
    public String getCachedRAIReportDetail(String associate_id) {
        // Returns "" rather than null when the issue is not cached or the lookup fails, and
        // callers parsing the result must handle that. It runs on the calling thread.
        String response = "";
        try {
            AppPreference preference = AppPreference.getInstance(mContext);
            Cursor cursor = getReadableDatabase().rawQuery(SQL_GET_API_RESPONSE, new String[]{"RAI_REPORT", associate_id, preference.getCityId()});
            // Only the first matching row is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                response = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return response;
    }

    //method to fetch user account list from sqlite database
    public void getCachedUserAccountList(Context context, String type, Callback<JSONArray> jsonArrayCallback) {
        // Runs on the calling thread despite taking a callback. The finally block always replies
        // with the array, which may be empty or only partly filled after an error.
        JSONArray responseArray = new JSONArray();
        try {
            // The same "WA" rule as cacheAccountAPIResponse, so accounts are read from the module
            // they were written to.
            String module = type.equalsIgnoreCase("WA")? MODULE_WASTE_ACCOUNTS_LIST : MODULE_UTILITY_ACCOUNTS_LIST;
            AppPreference.getInstance(mContext);
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME_CACHED_RESPONSE + " where module = ? and app_id = ?", new String[]{module, AppPreference.getInstance(mContext).getCityId()});
            if (cursor != null && cursor.getCount() > 0) {
                // Puts the cursor on the first row so that the do-while handles every row exactly
                // once. A row with invalid JSON is skipped by the inner catch.
                cursor.moveToNext();
                do {
                    try {
                        String response = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
                        responseArray.put(new JSONObject(response));
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        } finally {
            // Runs whether or not the query succeeded, so the callback is called exactly once and
            // must not be null.
            jsonArrayCallback.reply(responseArray);
        }
    }

    //method to fetch user notifications from sqlite database
    public void getCachedNotificationList(Context context, Callback<JSONArray> jsonArrayCallback) {
        // Collects every cached notification for the current city into one array on the calling
        // thread, skipping rows that do not parse as JSON objects.
        JSONArray responseArray = new JSONArray();
        try {
            AppPreference.getInstance(mContext);
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME_CACHED_RESPONSE + " where module = ? and app_id = ?", new String[]{MODULE_NOTIFICATION_LIST, AppPreference.getInstance(mContext).getCityId()});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                do {
                    try {
                        String response = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
                        responseArray.put(new JSONObject(response));
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        } finally {
            // The reply is sent even after a failure, with the items parsed before it.
            jsonArrayCallback.reply(responseArray);
        }
    }
}
