package com.my.city.app.utils;

import android.app.Application;
import android.content.Context;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetBaseUrlAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;

public class UILApplication extends Application {
    public static UILApplication application;
    public static String BASE_URL = "";
    public static String TOKEN = "";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * Fetches the base URL of the city's API and a new API token.
     */
    public static void syncToken(Context context, final GetBaseUrlAPIController.TokenCallback callback) {
        new GetBaseUrlAPIController(context).postData().startWebService(new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String baseUrl) {
                callback.onSuccess();
            }

            @Override
            public void postFail(APIController controller, String message) {
                callback.onFail();
            }

            @Override
            public void onNetworkError() {
                callback.onNetworkError();
            }

            @Override
            public void onTokenExp() {
                callback.onFail();
            }
        });
    }
}
