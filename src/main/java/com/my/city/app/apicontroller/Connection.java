package com.my.city.app.apicontroller;

import android.os.AsyncTask;

/**
 * A request running in the background that a screen keeps so it can cancel it when a newer one
 * replaces it.
 */
public abstract class Connection extends AsyncTask<String, Void, String> {
}
