package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.my.city.app.pushnotifications.NotificationActivity;
import com.my.city.fcm.FCMListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push message is shown as a notification, and a tap on it opens the app with the message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushShowsANotificationThatOpensTheApp() {
        FCMListenerService service = Robolectric.setupService(FCMListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("city@fcm.example")
                .addData("message", "Street sweeping tomorrow")
                .addData("title", "Public works")
                .addData("type", "1")
                .build());

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Street sweeping tomorrow", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent next = shadowOf(opened).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Street sweeping tomorrow", next.getStringExtra("message"));
        assertEquals("Public works", next.getStringExtra("title"));
        assertTrue(opened.isFinishing());
    }
}
