/*
 * Receives Firebase Cloud Messaging data messages, turns each one into a system notification that
 * opens the notification screen, and stores refreshed registration tokens. On each message the
 * shared notification counter is incremented first and then read back, so the count on the
 * notification and the badge already includes the new message. For pushes of type "2" the service
 * first tries local broadcasts to the report screens, and it skips the bar notification when any
 * receiver took one. Afterwards, a running main activity exposed through its static instance is
 * told to refresh its count.
 */
package com.my.city.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.pushnotifications.NotificationActivity;
import com.my.city.app.utils.NotificationUtils;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    private static final String TAG = "FCMListener";
    NotificationManager mNotificationManager;
    public static final String CHANEL_ID = "PushAppCity";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // If notification message is received instead of data message, it will be handled by OS. IN ALL OTHER CASES WE ARE DISPLAYING CUSTOM NOTIFICATIONS

        NotificationUtils.incrementNotificationCount(this);

        // Runs after the increment, so the count read inside already includes this message.
        displyNotification(remoteMessage);

    }


    private void displyNotification(RemoteMessage remoteMessage) {

        Print.printMessage("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Print.printMessage("Data Message Body: " + remoteMessage.getData());


            // The data map's keys become JSON fields; "message", "title" and "sound" are read from
            // it later, and any missing ones are treated as empty.
            JSONObject joHeader = new JSONObject(remoteMessage.getData());
            try {
                PushNotification pushData = PushNotification.createFromExtra(joHeader);

                int notificationCount = NotificationUtils.getNotificationCount(this);
                Log.e(TAG, "displyNotification: >>> "+notificationCount );

                // A message without "message" or "title" still produces a notification, with empty
                // strings in those places.
                sendNotification(joHeader.optString("message","")+"",joHeader.optString("title",""),joHeader,pushData,notificationCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Notification payloads are only logged here, and their display is left to the system.
        if(remoteMessage.getNotification() != null) {
            Print.printMessage("Notification Message Body: " + remoteMessage.getNotification().getBody());

            Print.printMessage("We do not parse notification body - leave it to system");
        }

    }

    private void sendNotification(String messageBody, String title, JSONObject extra, PushNotification pushData, int notificationCount) {

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = null;


        intent = new Intent(this, NotificationActivity.class);
        // To pass any data to next activity - to get data in next activity call Activity().getIntent().getExtras() to get data
        intent.putExtra("message", messageBody);
        intent.putExtra("title", title);

        if (pushData != null) {
            intent.putExtra("extra_push_data", pushData);
        }

        // The request code is the current time truncated to int, so each notification normally
        // gets a distinct pending intent carrying its own extras. FLAG_CANCEL_CURRENT replaces any
        // matching intent that still exists.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        mBuilder.setContentTitle(getString(R.string.app_name).toString());

        mBuilder.setNumber(0);
        mBuilder.setNumber(notificationCount);

        mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        mBuilder.setContentText(messageBody);

        mBuilder.setSmallIcon(R.drawable.ic_notification_icon);





        mBuilder.setChannelId("channel_01");
        // Creates the "channel_01" channel with high importance before posting. Creating a channel
        // that already exists only updates its name.
        NotificationChannel mChannel = new NotificationChannel("channel_01", getString(R.string.app_name) , NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(mChannel);

        Utils.addBadgeCount(this, notificationCount);


        mBuilder.setAutoCancel(true);

        final Notification myNotification = mBuilder.getNotification();
        myNotification.flags |= Notification.FLAG_AUTO_CANCEL;


        mBuilder.setContentIntent(contentIntent);
        // Default sound is set only when the data has "sound" equal to "1", ignoring case; any
        // other value adds no sound default.
        if (extra.has("sound")) {
            String sound = extra.optString("sound","");

            if(sound.equalsIgnoreCase("1")) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }

        Notification notification = mBuilder.build();

        if (isDeliverNotificationOnScreen(pushData)) {
            // Notification should be delivered on screen like Report status, Message reply. so skip bar notification
        } else {
            Log.e(TAG, "mNotificationManager.notify >>>" );
            // Because the id is fixed at 1001, each new bar notification replaces the previous one
            // instead of stacking.
            mNotificationManager.notify(1001, notification);
        }

        Log.e(TAG, "Notification sent successfully. >>>");

        if (MainActivity.instance != null) {
            MainActivity.instance.updateNotificaitonCounnt();
        }

    }

    /**
     * Returns true only when a type "2" push reached at least one registered local receiver. Any
     * other type, a null push or an exception gives false, and the caller then posts the bar
     * notification.
     */
    private boolean isDeliverNotificationOnScreen(PushNotification pushData) {
        boolean isDelivered = false;
        if (pushData != null) {
            try {
                if (pushData.getType().equalsIgnoreCase("2")) { // Deliver Issue updates on Report Listing/Details Page

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                    Intent updateIntent = new Intent();
                    // A general report update goes out first, then one keyed by issue id (for
                    // example "MY_REPORT_42" for issue 42), so an open details page for that issue
                    // can react.
                    updateIntent.setAction("MY_REPORT_UPDATE");
                    isDelivered = localBroadcastManager.sendBroadcast(updateIntent);


                    Intent updateIssue = new Intent();
                    updateIssue.setAction("MY_REPORT_" + pushData.getIssueID());
                    // The issue-specific "MY_REPORT_<id>" broadcast is always sent, whether or not
                    // a receiver took "MY_REPORT_UPDATE".
                    isDelivered = localBroadcastManager.sendBroadcast(updateIssue) || isDelivered;

                }
            } catch (Exception e) {
                Print.log(e);
                // Ignore exceptions
            }
        }

        return isDelivered;
    }

    @Override
    public void onNewToken(String token) {
        try {
            super.onNewToken(token);
            // The token is stored in private mode (0) under "registration_id" in "GCM_Registrar",
            // and commit writes it synchronously before returning.
            SharedPreferences registrationSps = getSharedPreferences("GCM_Registrar", 0);
            SharedPreferences.Editor prefEditor = registrationSps.edit();
            prefEditor.putString("registration_id", token);
            prefEditor.commit();
        } catch (Exception e) {
            Print.e(e);
        }
    }
}
