/*
 * Static checks that decide whether biometric sign-in can be offered: whether BiometricManager
 * reports usable enrolled biometrics, whether either biometric permission is granted, and whether
 * the device has a secure lock screen.
 */
package com.my.city.app.fingerprint;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;

public class BiometricUtils {
    private static String TAG = "BiometricUtils";

    //check appropriate biometric authentication is available or not
    public static boolean canAuthenticate(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        // Only BIOMETRIC_SUCCESS gives true; the listed error codes and any other status all give
        // false, the unlisted ones through the final return.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d(TAG, "App can authenticate using biometrics.");
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.d(TAG, "No biometric features available on this device.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.d(TAG, "Biometric features are currently unavailable.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.d(TAG, "The user has not associated any biometric credentials with their account.");
                return false;
        }

        return false;
    }

    public static boolean isPermissionGranted(Context context) {
        // Either the newer USE_BIOMETRIC or the older USE_FINGERPRINT permission is enough.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True when a PIN, pattern or password protects the device; keystore keys that need user
        // authentication depend on such a lock screen.
        return keyguardManager.isDeviceSecure();
    }


    public static boolean isSdkVersionSupported() {
        return true;
    }
}
