package com.my.city.app.utils;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web views; screens override the file chooser.
 */
public class CivicWebViewChromeClient extends WebChromeClient {
}
