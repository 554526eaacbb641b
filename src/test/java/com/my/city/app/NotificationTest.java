/*
 * Tests the notification inbox and the per-category subscriptions against the test server. setUp
 * fixes the device id, builds MainActivity and waits for the home menu. The static tapHome and
 * shown helpers are also used by LanguageTest. Rows are read by laying the RecyclerViews out at
 * 1080 by 4000 so that each row becomes a child view. The inbox and the unread count are then
 * compared with what NotificationApi records on the server.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.UserLoginAPIController;
import com.my.city.app.apicontroller.UserRegisterAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.notification.ManageNotificationFragment;
import com.my.city.app.notification.NotificationDetailFragment;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.server.CityServer;
import com.my.city.server.NotificationApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The notification inbox: list, detail with mark read, unread count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private CityServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        // A phone has an ANDROID_ID, which UILApplication reads as the device id; Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Constants.android_DeviceId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    static void tapHome(MainActivity main, String title) {
        // Package-level so other test classes can reach it; it only forwards to RequestPatrolTest.
        RequestPatrolTest.tapHomeItem(main, title);
    }

    static Fragment shown(MainActivity main) {
        // The fragment currently in content_frame, or null when there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The titles of the inbox rows, as laid out. */
    private List<String> rows() {
        RecyclerView list = main.findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        // There is no listview before the inbox opens, so a waiting check sees an empty list
        // instead of a null pointer.
        if (list == null) {
            return titles;
        }
        list.measure(0, 0);
        // The 4000 height lets every row of a short inbox be laid out as a child.
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void inboxShowsTheLast30DaysAndOpeningOneMarksItRead() {
        // The message sent here is the newest and heads the list; the inbox's other two rows come
        // from data the server already holds.
        String id = NotificationApi.of(server).send("1", "Water main flushing tonight", "<p>Expect low pressure.</p>");
        tapHome(main, "Notifications");
        TestServer.idleUntil("the inbox", () -> rows().size() == 3);
        assertEquals("Water main flushing tonight", rows().get(0));
        assertTrue(rows().contains("Main Street closed for repairs"));
        // All three rows are unread before any of them is opened.
        assertEquals(3, AppPreference.getInstance(main).getUnreadCount());

        RecyclerView list = main.findViewById(R.id.listview);
        // the row over a week old heads the older ones in every row holder that shows it
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(2));
            list.getAdapter().bindViewHolder(holder, 2);
            TextView header = holder.itemView.findViewById(R.id.notification_section);
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(main.getString(R.string.older), header.getText().toString());
        }
        // Clicking the row_notification area of the first laid-out row opens the newest message.
        list.getChildAt(0).findViewById(R.id.row_notification).performClick();
        TestServer.idleUntil("the detail", () -> shown(main) instanceof NotificationDetailFragment);
        assertEquals("Water main flushing tonight", ((TextView) main.findViewById(R.id.notification_title)).getText().toString());
        // The message was sent during the test, so its day label is today.
        assertEquals(main.getString(R.string.today), ((TextView) main.findViewById(R.id.notification_day)).getText().toString());
        // Opening the message sends the read mark: the count drops from 3 to 2 and the server
        // records it as read for this device.
        TestServer.idleUntil("the read mark", () -> AppPreference.getInstance(main).getUnreadCount() == 2);
        assertTrue(NotificationApi.of(server).isRead(Constants.android_DeviceId, id));
    }

    /** Registers and logs the user in through the app's own controllers. */
    static void logIn(MainActivity main, String email) {
        // A one-element array lets the lambda set a flag that the waiting check can read.
        boolean[] done = {false};
        UserRegisterAPIController.newInstance(main).postData("Nia", "Park", "5550101234", "Secret#123", email)
                .startWebService(new Reply(() -> done[0] = true));
        TestServer.idleUntil("the registration", () -> done[0]);
        UserLoginAPIController login = UserLoginAPIController.getUserLoginAPIController(main);
        login.postData(email, "Secret#123");
        login.startWebService(new Reply(() -> { }));
        // The wait is on the stored session data, because this reply's action does nothing.
        TestServer.idleUntil("the session", () -> AppPreference.getInstance(main).hasSessionData());
        // The logged-in flag is set directly once the session data is present.
        AppPreference.getInstance(main).setUserLogin(true);
    }

    @Test
    public void unsubscribingFromACategoryLeavesItOutOfTheInbox() {
        logIn(main, "nia@example.com");
        tapHome(main, "Notifications");
        TestServer.idleUntil("the inbox", () -> rows().contains("Main Street closed for repairs"));
        main.findViewById(R.id.mTvManageNotification).performClick();
        TestServer.idleUntil("the categories", () -> shown(main) instanceof ManageNotificationFragment && categories().size() == 2);
        // Category 1 is Road closures, which starts out subscribed.
        View roads = categories().get(1);
        assertEquals("Road closures", ((TextView) roads.findViewById(R.id.notification_title)).getText().toString());
        assertTrue(((CompoundButton) roads.findViewById(R.id.notification_switch)).isChecked());
        ((CompoundButton) roads.findViewById(R.id.notification_switch)).setChecked(false);
        TestServer.idleUntil("the server's answer", () -> "You are unsubscribed from Road closures.".equals(ShadowToast.getTextOfLatestToast()));

        // Two pops leave the manage screen, then the inbox.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        AppPreference.getInstance(main).removeNotiFicationList();
        tapHome(main, "Notifications");
        TestServer.idleUntil("the inbox", () -> rows().contains("Council meeting moved to Thursday"));
        // Another category's notice is present while the roads notice is absent, which rules out
        // an inbox that is merely empty.
        assertFalse(rows().contains("Main Street closed for repairs"));
    }

    /**
     * Uses the same layout step as rows(), but returns whole row views so the test can reach both
     * the title and the switch.
     */
    private List<View> categories() {
        RecyclerView list = main.findViewById(R.id.rvManageNotification);
        List<View> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Runs the action on any answer. */
    static final class Reply implements WebControllerCallback<Object> {
        /**
         * Run once for whichever outcome arrives.
         */
        private final Runnable action;

        Reply(Runnable action) {
            this.action = action;
        }

        /**
         * Does nothing; only the outcome callbacks run the action.
         */
        public void pre() {
        }

        public void postSuccess(Object data) {
            action.run();
        }

        public void postFail(APIController controller, String message) {
            action.run();
        }

        public void onNetworkError() {
            action.run();
        }

        public void onTokenExp() {
            action.run();
        }
    }
}
