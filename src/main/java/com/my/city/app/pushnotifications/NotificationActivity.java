package com.my.city.app.pushnotifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.city.app.MainActivity;

/**
 * Opened by a tap on a push notification: hands the notification's extras on to MainActivity,
 * which shows the app, and closes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
