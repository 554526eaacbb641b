package com.my.city.app;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * The web pages kept between visits: the web view of each HTML tab whose content may be cached,
 * by "tab id_menu id".
 */
public class Fragment_WebView {
    public static HashMap<String, WebView> webViewMap = new HashMap<>();
}
