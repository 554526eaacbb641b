/*
 * Turns an incoming GCM broadcast with a usable "message" extra into a high-importance
 * notification that opens NotificationActivity. onReceive wraps the extras in a PushNotification
 * and hands both to sendNotificationNew, which builds the notification on channel "channel_02".
 * Before posting, it asks isDeliverNotificationOnScreen whether an open screen took the update
 * through a local broadcast, and posts only when none did. Any exception in onReceive is logged
 * and swallowed, so the result code is then left unset.
 */
package com.my.city.app.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmReceiver;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.PushNotification;

public class GcmBroadcastReceiver extends GcmReceiver {
	private NotificationManager mNotificationManager;

	public final static String TAG = "GCM";
	public static final int NOTIFICATION_ID = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.e(TAG, "onReceive: >>> GcmBroadcastReceiver");

			ComponentName comp = new ComponentName(context.getPackageName(),
					GcmIntentService.class.getName());
			// Point the intent at GcmIntentService.
			intent.setComponent(comp);
			
			// Handle normal message case.
			Bundle extras = intent.getExtras();
			// A missing extra or text that trims to "null" (for example " null ") skips the
			// notification, but the result is still set to OK.
			if (extras.get("message") != null
					&& !extras.getString("message").trim().equals("null")) {
				PushNotification n = PushNotification.createFromExtra(extras);
				sendNotificationNew(context, "" + extras.getString("message"),
						extras.getString("title"), extras, n);
			}
			
			setResultCode(Activity.RESULT_OK);
		} catch (Exception e) {
			Print.log(e);
		}
		
	}
	
	private void sendNotificationNew(Context context, String message,
			String title, Bundle extras, PushNotification pushNotification) {

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.e(TAG, "sendNotificationNew: >>>>>");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"channel_02");
		
		// This must match the ID given to the builder above, or the notification targets a channel
		// this method never creates.
		String CHANNEL_ID = "channel_02";

		Intent intent = new Intent(context, NotificationActivity.class);
		intent.putExtra("message", "kns >>>" + message);
		intent.putExtra("title", title);
		if (pushNotification != null) {
			intent.putExtra("extra_push_data", pushNotification);
		}
		
		// The current time cut to int gives a request code that differs per millisecond, so each
		// notification gets its own PendingIntent. FLAG_CANCEL_CURRENT drops any older one that
		// has the same code.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentTitle(context.getString(R.string.app_name));

		NotificationCompat.Style style = new NotificationCompat.BigTextStyle()
				.bigText(message);
		
		builder.setStyle(style).setContentText(message);
		
		builder.setSmallIcon(R.drawable.ic_action_directions);
		
		CharSequence name = context.getString(R.string.app_name);
		String description = name.toString();
		int importance = NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
		mChannel.setDescription(description);
		mChannel.setShowBadge(true);

		builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

		// Re-creating an existing channel only refreshes its name and description; the importance
		// set the first time stays.
		mNotificationManager.createNotificationChannel(mChannel);

		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);

		// Only a "sound" extra equal to "1", in any case, adds the default sound.
		if (extras.get("sound") != null
				&& extras.getString("sound").equalsIgnoreCase("1")) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		Notification n = builder.build();
		boolean b = isDeliverNotificationOnScreen(context, pushNotification);
		if (!b) {
			mNotificationManager.notify((int) System.currentTimeMillis(), n);
		}
	}

	/**
	 * Type "2" sends two local broadcasts, "MY_REPORT_UPDATE" and one keyed by issue (issue ID 57
	 * gives "MY_REPORT_57"). It returns true if either reached a registered receiver. A null push,
	 * another type, or an exception gives false, unless the first broadcast had already been
	 * delivered.
	 */
	private boolean isDeliverNotificationOnScreen(Context context,
			PushNotification pushNotification) {
		boolean isSending = false;
		try {
			if (pushNotification != null
					&& pushNotification.getType().equalsIgnoreCase("2")) {
				LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager
						.getInstance(context);
				Intent intent1 = new Intent();
				intent1.setAction("MY_REPORT_UPDATE");
				isSending = localBroadcastMgr.sendBroadcast(intent1);

				Intent intent = new Intent();
				intent.setAction("MY_REPORT_"+pushNotification.getIssueID());
				// The issue broadcast is always sent; true if either broadcast reached a receiver.
				isSending = localBroadcastMgr.sendBroadcast(intent) || isSending;
				return isSending;
			}
		} catch (Exception e) {
			Print.log(e);
		}
		return isSending;
	}
}
