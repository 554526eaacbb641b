/*
 * Base screen that applies the saved app language, prepares one shared non-cancelable progress
 * dialog, and configures fused location updates whose results are saved as the user's last
 * location and passed to the application's device registration. onCreate builds the location
 * client, request and callback, so subclasses must call addLocationObserver only after
 * super.onCreate; the lifecycle observer then drives the updates. Static helpers fetch the last
 * known location into preferences asynchronously. setMissingPermission shows a permission request,
 * records its outcome on MainActivity.instance and in preferences, and triggers a GPS check while
 * the stored latitude is exactly zero.
 */
package com.my.city.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.LocaleHelper;
import com.my.city.app.utils.UILApplication;
import com.my.city.lyfcycle.LocationListener;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mDialog;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resources load, makes every string and layout of the activity
        // resolve in the stored language.
        super.attachBaseContext(LocaleHelper.wrap(newBase, AppPreference.getInstance(newBase).getAppLanguage()));
    }

    /**
     * Always returns null; the location arrives later in the success listener and is written to
     * AppPreference, which callers must read instead.
     */
    public static Location updateLocationWithGoogleAPIClient(Context context) {
        try {
            Application application = null;
            // Only an Application or a MainActivity yields an application; any other context
            // leaves it null.
            if (context instanceof Application) {
                application = (Application) context;
            } else if (context instanceof MainActivity) {
                application = ((MainActivity) context).getApplication();
            }

            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(application);

            // Only fine location is checked, so a user with just coarse permission gets null here.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e("permission" , "denied");
                return null;
            }

            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location != null) {
                            try {
                                Log.e("TAG", "fusedLocationClient: >>> ### " + location.getLatitude());
                                AppPreference.getInstance(context).setUserLastLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

    public static boolean canGetLocation(Context context) {
        updateLocationWithGoogleAPIClient(context);
        // The update above is asynchronous, so this reflects a location stored earlier, not the
        // one just requested; a first call can return false even when a fix is coming.
        return (AppPreference.getInstance(context).getUserLastLocation() != null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        // Runs before the dialog setup so that the client, request and callback exist before a
        // subclass registers the observer.
        initFusedLocation();
        try {
            // Created once per activity; if creation fails, mDialog stays null and showProgress
            // and dismissProgress become no-ops.
            mDialog = new ProgressDialog(BaseActivity.this, R.style.ProgressDialogTheme);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initFusedLocation() {
        try {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(120000L); // 2 minutes interval
            // Together with the 100 m displacement, updates arrive at most once a minute and only
            // after the device has moved that far.
            locationRequest.setFastestInterval(60000L);
            locationRequest.setSmallestDisplacement(100.0F);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {

                    // Empty or missing results are ignored; when several locations arrive, only
                    // the first is used.
                    if (locationResult == null || locationResult.getLocations() == null || locationResult.getLocations().size() <= 0) {
                        return;
                    }
                    Location currentLocation = locationResult.getLocations().get(0);
                    Print.printMessage("LocationListener", "Location " + currentLocation.getLatitude() + " " + currentLocation.getLongitude());
                    callRegisterDeviceAPI(currentLocation);
                }
            };
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void callRegisterDeviceAPI(Location location) {
        if (location != null) {
            try {

                // The location is saved before registerDevice, so preferences are updated even if
                // registration throws; a non-UILApplication application throws at the cast, and
                // the error is only logged.
                UILApplication application = (UILApplication) getApplication();
                AppPreference.getInstance(application).setUserLastLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                application.registerDevice(location);
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    protected void addLocationObserver() {
        // Each call adds another observer, so a second call would register a second set of
        // updates.
        getLifecycle().addObserver(new LocationListener(fusedLocationClient, locationCallback, locationRequest));
    }

    /**
     * shows progress dialog
     */
    public void showProgress() {
        try {
                // The showing check runs on the caller's thread and the show runs on the UI
                // thread; the loader layout is applied only after show().
                if (mDialog != null && !mDialog.isShowing())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                mDialog.show();
                                mDialog.setContentView(R.layout.loader_dialog);
                            } catch (Exception e) {
                                Print.logMint("MainActivity", "MainActivity:-> ShowProgressDialog ", e);
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * dismiss progress dialog
     */
    public void dismissProgress() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check sits inside the UI runnable, so it sees the dialog state after any
                    // pending show has run.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    protected void setMissingPermission(Context context, final boolean locationPermission) {
        // MainActivity.instance may be null, so every flag write and GPS check on it is guarded.
        if (MainActivity.instance != null)
            MainActivity.instance.androidPermissionWindowDisplayed = true;
        // The first branch runs only while location was never recorded as denied; it clears the
        // denied flag and persists a future denial. The other branch asks for the same three
        // permissions but neither clears the flag nor persists anything.
        if (locationPermission && !AppPreference.getInstance(context).getCityLocationPermissionDenied()) {

            if (MainActivity.instance != null)
                MainActivity.instance.androidPermissionWindowDenied = false;

            TedPermission.create()
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (MainActivity.instance != null && checkLocationinPref(context)) {
                                MainActivity.instance.checkGPS();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            if (MainActivity.instance != null) {
                                MainActivity.instance.androidPermissionWindowDenied = true;
                                if (checkLocationinPref(context)) {
                                    MainActivity.instance.checkGPS();
                                }
                            }
                            // Once either location permission is denied, later calls take the else
                            // branch even when locationPermission is true.
                            if (deniedPermissions != null && (deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                                    || deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                                AppPreference.getInstance(context).setCityLocationPermissionDenied(true);
                            }
                        }
                    })
                    .setDeniedMessage(getString(R.string.location_reject))
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
                    .check();
        } else {
            TedPermission.create()
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (MainActivity.instance != null && checkLocationinPref(context)) {
                                MainActivity.instance.checkGPS();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            if (MainActivity.instance != null) {
                                MainActivity.instance.androidPermissionWindowDenied = true;
                                if (checkLocationinPref(context)) {
                                    MainActivity.instance.checkGPS();
                                }
                            }
                        }
                    })
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
                    .check();
        }
    }

    final boolean checkLocationinPref(Context context) {
        // A stored latitude of exactly 0.0 is treated as having no real location yet, which is
        // what triggers checkGPS in the permission callbacks.
        return Double.compare(AppPreference.getInstance(context).getUserLastLocation().latitude, 0) == 0;
    }

    public void showMessageDialog(String message, DialogInterface.OnClickListener callback) {
        // Not cancelable and with a single "Ok" button, so the dialog closes only through that
        // button, which then runs callback.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        alertBuilder.setNegativeButton("Ok", callback);
        alertBuilder.show();
    }

}
