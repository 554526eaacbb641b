package com.my.city.app.utils;

import android.app.Application;

public class UILApplication extends Application {
    public static UILApplication application;
    public static String BASE_URL = "";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
