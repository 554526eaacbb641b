/*
 * Handles the GCM intent on a worker thread. When the extras carry a real "message", it builds a
 * PushNotification and passes both to sendNotification, which prepares a notification on channel
 * "channel_01" that opens NotificationActivity. As in the receiver, isDeliverNotificationOnScreen
 * first tries local broadcasts for type "2" pushes, and the system notification is posted only if
 * no receiver took them. completeWakefulIntent is reached only on the message path.
 */
package com.my.city.app.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.PushNotification;

public class GcmIntentService extends IntentService {
	private NotificationManager mNotificationManager;

	public final static String TAG = "GCM";
	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		// The name labels the worker thread that IntentService runs onHandleIntent on.
		super("GcmIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging.getInstance(this);

		// Intents without a message, or whose message trims to "null", do nothing, and
		// completeWakefulIntent is not called for them.
		if (extras.get("message") != null
				&& !extras.getString("message").trim().equals("null")) {
			PushNotification n = PushNotification.createFromExtra(extras);
			 sendNotification("" + extras.getString("message"),
			 extras.getString("title"),extras,n);
			Log.e(TAG,"Received: " + extras.toString());
			// This runs after the notification work, so the wakeful hold ends only once posting or
			// broadcasting is done.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void sendNotification(String message, String title, Bundle extras, PushNotification pushNotification) {
        Log.e(TAG,"Preparing to send notification...: " + message);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(this, NotificationActivity.class);

		intent.putExtra("message", "kns 3 >>>" + message);
		intent.putExtra("title", title);
		
		if (pushNotification != null) {
			intent.putExtra("extra_push_data", pushNotification);
		}

		// A time-based request code gives each notification its own PendingIntent;
		// FLAG_CANCEL_CURRENT replaces any older one that has the same code.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationChannel mChannel;

		Notification n;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setContentTitle(getString(R.string.app_name).toString());

			NotificationCompat.Style style = new NotificationCompat.BigTextStyle()
					.bigText(message);

			builder.setStyle(style).setContentText(message);
			builder.setSmallIcon(R.drawable.ic_action_mail);

			String CHANNEL_ID = "channel_01";
		    CharSequence name = this.getString(R.string.app_name);
		    int importance = NotificationManager.IMPORTANCE_HIGH;
			mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

			// The notification is tied to the channel created next. "channel_01" differs from the
			// receiver's "channel_02", so the two paths post to separate channels.
			builder.setChannelId(CHANNEL_ID);

			mNotificationManager.createNotificationChannel(mChannel);

		    builder.setAutoCancel(true);
			builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
			builder.setContentIntent(contentIntent);

			// Only a "sound" extra equal to "1", in any case, turns on the default sound.
			if (extras.get("sound") != null
					&& extras.getString("sound").equalsIgnoreCase("1")) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			n = builder.build();



		boolean isRelatedPush = isDeliverNotificationOnScreen(pushNotification);
		if (!isRelatedPush) {
			// The millisecond-based ID adds a new notification each time instead of replacing the
			// last one; NOTIFICATION_ID is not used here.
			mNotificationManager.notify((int) System.currentTimeMillis(), n);
		}
        Log.d(TAG,"Notification sent successfully.");
	}
	
	private boolean isDeliverNotificationOnScreen(PushNotification pushNotification) {
		boolean isSending = false;
		try {
			// Only type "2" pushes try in-app delivery; any other type returns false, so the
			// notification is posted.
			if (pushNotification!=null && pushNotification.getType().equalsIgnoreCase("2")) {
				LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getApplicationContext());
				Intent intent1 = new Intent();
				intent1.setAction("MY_REPORT_UPDATE");
				isSending = localBroadcastMgr.sendBroadcast(intent1);

				Intent intent = new Intent();
				intent.setAction("MY_REPORT_"+pushNotification.getIssueID());
				// The issue broadcast is always sent, whether or not "MY_REPORT_UPDATE" reached
				// a receiver.
				isSending = localBroadcastMgr.sendBroadcast(intent) || isSending;
				return isSending;
			}
		} catch (Exception e) {
			Print.log(e);
		}
		return isSending;
	}

}
