/*
 * Checks the push path end to end. FCMListenerService receives a message, the shadowed
 * NotificationManager must hold exactly one notification carrying its text, and that
 * notification's content intent is replayed into NotificationActivity, which finishes and starts
 * the next activity. The test delivers that intent to the running MainActivity, waits for the
 * inbox to hold the notification the server sent, and then waits for its detail to open. It also
 * checks the side menu's unread count against the count read before the push. A final
 * report-update intent must start RAIReportDetailActivity with the issue id.
 */
package com.my.city.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.notification.NotificationDetailFragment;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.pushnotifications.NotificationActivity;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.fcm.FCMListenerService;
import com.my.city.server.CityServer;
import com.my.city.server.NotificationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * A push message is shown as a notification and counted in the side menu; a tap on it opens what it
 * is about: its notification in the inbox, or a report update's report.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Receives the push and taps its notification: the intent that NotificationActivity hands on. */
    private static Intent receiveAndTap(RemoteMessage message) {
        // The service is created by Robolectric, and onMessageReceived is called directly with the
        // test's message.
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(message);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, so a second would mean the message was posted
        // twice.
        assertEquals(1, shown.size());
        assertEquals(message.getData().get("message"), shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The pending intent is not sent; its saved intent starts a new NotificationActivity, as a
        // tap would.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // NotificationActivity is expected to finish at once; the intent it started is what
        // receiveAndTap returns.
        assertTrue(opened.isFinishing());
        return shadowOf(opened).getNextStartedActivity();
    }

    @Test
    public void pushIsCountedAndATapOpensWhatItIsAbout() {
        CityServer server = TestServer.start();
        // The same device id goes into the secure settings and into Constants, so the app sees it
        // whichever source it reads.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Constants.android_DeviceId = "a1b2c3d4";
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
        // Read before the push, so the expected label is this count plus one whatever earlier
        // state left.
        int unread = AppPreference.getInstance(main).getUnreadCount();

        // The id the server returns travels as notification_id in the push, so the inbox can be
        // matched to this notification.
        String id = NotificationApi.of(server).send("1", "Street sweeping tomorrow", "<p>Move cars off Elm Street.</p>");
        Intent next = receiveAndTap(new RemoteMessage.Builder("city@fcm.example").addData("message", "Street sweeping tomorrow")
                .addData("title", "Public works").addData("type", "1").addData("notification_id", id).build());
        ListView side = main.findViewById(R.id.side_menu_list);
        // Position 2 of the side menu is read as the notifications entry, with the unread count in
        // parentheses.
        assertEquals("Notifications (" + (unread + 1) + ")", ((TextView) side.getAdapter().getView(2, null, side)).getText().toString());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // newIntent delivers the tapped intent to the running MainActivity instead of building a
        // second one.
        app.newIntent(next);
        TestServer.idleUntil("the inbox", () -> NotificationTest.shown(main) instanceof NotificationFragment
                && AppPreference.getInstance(main).getNotiFicationList().stream().anyMatch(n -> n.getId().equals(id)));
        // idleFor advances the main looper's clock by three seconds, running posts delayed within
        // that span before the detail is awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.idleUntil("the notification", () -> NotificationTest.shown(main) instanceof NotificationDetailFragment);
        assertEquals("Street sweeping tomorrow", ((TextView) main.findViewById(R.id.notification_title)).getText().toString());

        // a report update opens its report (what NotificationActivity hands on)
        Bundle update = new Bundle();
        // Type 2 with an issue id is the bundle shape read as a report update; PushNotification is
        // built from it as NotificationActivity would hand it on.
        update.putString("type", "2");
        update.putString("issue_id", "7");
        app.newIntent(new Intent(main, MainActivity.class).putExtra("message", "Your report was updated")
                .putExtra("extra_push_data", PushNotification.createFromExtra(update)));
        // MainActivity is expected to start the report detail rather than show the message itself.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(RAIReportDetailActivity.class.getName(), report.getComponent().getClassName());
        // The PushNotification travels on as a Serializable extra with its issue id intact.
        assertEquals("7", ((PushNotification) report.getSerializableExtra("extra_push_data")).getIssueID());
    }
}
