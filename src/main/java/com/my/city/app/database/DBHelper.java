/*
 * Keeps one open SQLite database for the city set in Utils.city_UDID, stored as City_<id>.sqlite
 * in the app's private storage. getReadableDatabase opens or creates it on first use or after it
 * was closed. setDB_name closes it when the city id has changed, so the next read opens the new
 * city's file.
 */
package com.my.city.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.my.city.app.utils.Utils;

/**
 * Opens the database that holds a city's content, one database per city.
 */
public class DBHelper {
    private final Context context;
    private String dbName = databaseName();
    private SQLiteDatabase database;

    public DBHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private static String databaseName() {
        return "City_" + Utils.city_UDID + ".sqlite";
    }

    /**
     * Switches to the database of the city chosen now.
     */
    public synchronized void setDB_name(Context context) {
        if (!databaseName().equals(dbName)) {
            if (database != null) {
                database.close();
                database = null;
            }
            dbName = databaseName();
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Reads and writes share one connection.
        return getReadableDatabase();
    }
}
