package com.my.city.app.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetBaseUrlAPIController;
import com.my.city.app.apicontroller.GetIncodeSiteSettingsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.database.DBHelper;
import com.my.city.app.parser.ResponseParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class UILApplication extends Application {
    public static UILApplication application;
    public static String BASE_URL = "";
    public static String TOKEN = "";
    public ResponseParser responseParser = new ResponseParser();
    private DBHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Constants.android_DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The database of the chosen city's content.
     */
    public synchronized DBHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DBHelper(this);
        }
        return dbHelper;
    }

    /** Whether the place screens already asked for the location once. */
    public boolean isShown_place;

    /** The user's last known location, or null when none is stored. */
    public static Location getCurrentLocation(Context context) {
        LatLng last = AppPreference.getInstance(context).getUserLastLocation();
        if (last == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(last.latitude);
        location.setLongitude(last.longitude);
        return location;
    }

    /** Whether the location is a real position rather than 0,0. */
    public static boolean isValid(Location location) {
        return location != null && (location.getLatitude() != 0 || location.getLongitude() != 0);
    }

    /**
     * Asks for a fresh location; when the location service is off and asked to, offers to turn it
     * on.
     */
    public static void updateLocation(boolean askToTurnOn, androidx.fragment.app.FragmentActivity activity) {
        if (askToTurnOn && activity instanceof com.my.city.app.MainActivity) {
            ((com.my.city.app.MainActivity) activity).checkGPS();
        } else {
            com.my.city.app.BaseActivity.updateLocationWithGoogleAPIClient(activity);
        }
    }

    /** The latitude of the user's last known location, or 0 when none is stored. */
    public double getLatitude() {
        LatLng last = AppPreference.getInstance(this).getUserLastLocation();
        return last != null ? last.latitude : 0;
    }

    /** The longitude of the user's last known location, or 0 when none is stored. */
    public double getLongitude() {
        LatLng last = AppPreference.getInstance(this).getUserLastLocation();
        return last != null ? last.longitude : 0;
    }

    public void registerDevice() {
        registerDevice(getCurrentLocation(this));
    }

    /**
     * Registers this device, its push token, its location and the logged-in user with the city.
     */
    public void registerDevice(final Location location) {
        APIController<JsonObject> controller = new APIController<JsonObject>(this) {
            @Override
            public void queryList() {
                service = WebServiceController.getInstance(context).createGetMainAPICaller()
                        .callURL(APIConstant.getRegisterDeviceAPI(), createRequest());
            }

            @Override
            protected void postSuccess(JsonObject response) {
                Print.printMessage("device registered: " + response);
            }
        };
        controller.addPart("city_id", Utils.city_UDID);
        controller.addPart("device_id", "" + Constants.android_DeviceId);
        controller.addPart("device_token", getSharedPreferences("GCM_Registrar", 0).getString("registration_id", ""));
        controller.addPart("platform", "android");
        controller.addPart("api_version", "6.0");
        if (location != null) {
            controller.addPart("latitude", "" + location.getLatitude());
            controller.addPart("longitude", "" + location.getLongitude());
        }
        String session = AppPreference.getInstance(this).getSessionId();
        if (session != null && session.length() > 0) {
            controller.addPart("sessionkey", session);
        }
        controller.queryList();
        controller.startWebService();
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

    /**
     * The city's utility billing settings (what the bills screens offer), as last fetched by
     * GetIncodeSiteSettingsAPIController; null when none were fetched.
     */
    public IncodeSiteSetting getIncodeUtilitySiteSetting() {
        String saved = AppPreference.getInstance(this).getIncodeSiteSettings();
        if (saved == null || saved.isEmpty()) {
            return null;
        }
        HashMap<String, IncodeSiteSetting> sites = GetIncodeSiteSettingsAPIController.parseIncodeSiteSettings(saved);
        return sites.isEmpty() ? null : sites.values().iterator().next();
    }
    // ---- report an issue (report-an-issue area)

    /** Whether the report-an-issue screen has asked for a fresh location since the app started. */
    public boolean isShown_rai = false;
    private boolean isOpenCameraGalleryApp = false;

    /** Set while the camera or the gallery is open for the app, so coming back is not a new start. */
    public void setIsOpenCameraGalleryApp(boolean open) {
        this.isOpenCameraGalleryApp = open;
    }

    public boolean isOpenCameraGalleryApp() {
        return isOpenCameraGalleryApp;
    }

    /**
     * Sends the reports and comments kept on the device while offline, through SyncUpdateService,
     * unless it is already sending them. userAction: the user asked for it (the service is started
     * either way).
     */
    public void postPendingRequest(Context context, boolean userAction) {
        try {
            if (!SyncUpdateService.isWorking) {
                androidx.core.content.ContextCompat.startForegroundService(context, new android.content.Intent(context, SyncUpdateService.class));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
