/*
 * Runs the report-an-issue flow and the neighbouring features of MainActivity under Robolectric
 * against the CityServer that setUp starts, asserting both on screens and on what the server
 * stored. setUp resets static fields in Constants that a previous test may have changed, then
 * waits for the home menu. report() drives category, sub-category or form step, location and notes
 * through to the answer dialog. row(), textsOf(), allTexts() and withText() find rows and views by
 * visible text, building list rows from their adapters. firstRow() and firstZoneRow() lay out or
 * bind a RecyclerView row by hand so that it exists to click. Other tests cover back navigation,
 * ratings, report detail and history, community filters, the profile, linked accounts, the recycle
 * guide, waste reminders and a report queued while offline.
 */
package com.my.city.app;

import static com.my.city.app.RequestPatrolTest.click;
import static com.my.city.app.RequestPatrolTest.screen;
import static com.my.city.app.RequestPatrolTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.RAI.LogIntoIssue;
import com.my.city.app.RAI.RAIListingTabFragment;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.RAI.RaiAddNotes_Fr;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.RAI.SubCategory_Fr;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.utils.Constants;
import com.my.city.server.CityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Report an issue and what follows, begun from the home against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RaiTest {
    /**
     * Kept so tests can read back the stored reports and users and change a report's status on the
     * server side.
     */
    private CityServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // start returns the server whose stored state the assertions read.
        server = TestServer.start();
        // a new app process: no report in progress
        Constants.android_DeviceId = "rai-test-device";   // a device has an id; Robolectric's has none
        // These static fields keep their values between tests in one process, so each is set back
        // before the activity is built.
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Addnotes = false;
        Constants.selSubcategory = -1;
        Constants.selSubcategory_id = "";
        // Set up before the activity is created and resumed on the next line.
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends once homeTitles is non-empty, because each test begins by tapping a home
        // entry by title.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    /**
     * Finds the first adapter row whose joined texts contain the title, clicks it through
     * performItemClick, and idles the main looper so the navigation it posts has run. The row is
     * built fresh from the adapter, not taken from the screen. If no row matches, an
     * AssertionError names the missing title.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (textsOf(row).contains(title)) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Joins the texts of every adapter row. The null check lets it be polled before the list has
     * an adapter, when it returns an empty string.
     */
    private static String allTexts(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(textsOf(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the argument. Children are
     * searched in order before the view itself is tested, and null is returned if nothing matches.
     */
    private static View withText(View v, String text) {
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
    }

    /**
     * A TextView gives its text alone, and a group gives each child's texts followed by '|',
     * recursively; any other view gives an empty string. For example, a row holding the texts
     * Pothole, Submitted and 480 Lake Dr reads as "Pothole|Submitted|480 Lake Dr|", so a contains
     * check can require neighbouring fields in order.
     */
    private static String textsOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(textsOf(((android.view.ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return b.toString();
    }

    /** From the home: category, sub-category (or the form step's answer), place and notes; the answer dialog. */
    private Dialog report(String category, String subCategory, String street, String notes) {
        RequestPatrolTest.tapHome(main, "Report an Issue");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof LogIntoIssue);
        row((ListView) view(main, R.id.listview), category);
        // Some categories ask a form question instead of showing a sub-category list; the first
        // field of that step takes the subCategory text as its answer.
        if (screen(main) instanceof com.my.city.app.RAI.RaiFormDetail_Fr) {
            RequestPatrolTest.type(((android.view.ViewGroup) view(main, R.id.ll_formStepFields)).getChildAt(0), subCategory);
            click(main, R.id.btn_formStepNext);
        } else if (subCategory != null) {
            assertTrue(screen(main) instanceof SubCategory_Fr);
            row((ListView) view(main, R.id.listview), subCategory);
        }
        assertTrue(screen(main) instanceof RaiLocation_Fr);
        RequestPatrolTest.pickAddress(main, street);
        click(main, R.id.rai_nextBt);
        assertTrue(screen(main) instanceof RaiAddNotes_Fr);
        RequestPatrolTest.type(view(main, R.id.edt_addNotes), notes);
        click(main, R.id.rai_submitBt);
        // The answer dialog is recognised by its header, so other dialogs do not end the wait.
        TestServer.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialogHeader) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backLeavesTheReportsStepsOneByOne() {
        RequestPatrolTest.tapHome(main, "Report an Issue");
        // Pothole has sub-categories, so the flow passes SubCategory_Fr on the way in and back
        // must return through it.
        row((ListView) view(main, R.id.listview), "Pothole");
        row((ListView) view(main, R.id.listview), "In the road");
        RequestPatrolTest.pickAddress(main, "Oak Spring");
        click(main, R.id.rai_nextBt);
        assertTrue(screen(main) instanceof RaiAddNotes_Fr);
        back();
        assertTrue(screen(main) instanceof RaiLocation_Fr);
        back();
        assertTrue(screen(main) instanceof SubCategory_Fr);
        back();
        assertTrue(screen(main) instanceof LogIntoIssue);
        // a category with no sub-categories went straight to its location: back gives the categories
        row((ListView) view(main, R.id.listview), "Graffiti");
        assertTrue(screen(main) instanceof RaiLocation_Fr);
        back();
        assertTrue(screen(main) instanceof LogIntoIssue);
    }

    /**
     * Idling runs the work that back posts, so the next screen check sees its result.
     */
    private void back() {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportAnIssueIsStoredAndShowsInMyReports() {
        Dialog answer = report("Pothole", "In the road", "Oak Spring", "Deep hole by the curb.");
        // The first stored report is taken to be this one, which holds only while the server has
        // no earlier report.
        JsonObject stored = server.raiReports().get(0);
        assertEquals("Pothole", stored.get("category").getAsString());
        assertEquals("In the road", stored.get("subtype").getAsString());
        assertEquals("Deep hole by the curb.", stored.get("notes").getAsString());
        // The stored address is the server's full address for the picked place, not the search
        // text.
        assertEquals("212 Oak Ave", stored.get("address").getAsString());
        String workOrder = stored.get("work_order").getAsString();
        // The header must contain the work order number that the server stored.
        assertTrue(((TextView) answer.findViewById(R.id.dialogHeader)).getText().toString().contains(workOrder));

        // "My reports" of the answer
        answer.findViewById(R.id.rai_cancel_Bt).performClick();
        // Cancel on the answer dialog is expected to open my reports once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof MyReports_Fr);
        View row = firstRow(main);
        // The row title joins the category and sub-category with " - ".
        assertEquals("Pothole - In the road", ((TextView) row.findViewById(R.id.tv_reportRowTitle)).getText().toString());
        assertEquals(workOrder, ((TextView) row.findViewById(R.id.tv_reportRowId)).getText().toString());
        assertEquals("Submitted", ((TextView) row.findViewById(R.id.tv_reportRowStatus)).getText().toString());

        // the row of a report not yet rated opens its rating
        row.findViewById(R.id.btn_reportRowRate).performClick();
        // The rate button of a report not yet rated opens the feedback screen directly, with no
        // wait.
        assertTrue(screen(main) instanceof FeedbackNoteFragment);
        // The fourth rate icon is chosen, matched by the stored rating of 4 below.
        click(main, R.id.iv_rate4);
        RequestPatrolTest.type(view(main, R.id.edt_addNotes), "Filled the same week.");
        click(main, R.id.rai_submitBt);
        // Submitting the rating asks for contact details in a dialog before anything is sent.
        Dialog contact = ShadowDialog.getLatestDialog();
        RequestPatrolTest.type(contact.findViewById(R.id.edt_firstName), "Pat");
        RequestPatrolTest.type(contact.findViewById(R.id.edt_lastName), "Ray");
        RequestPatrolTest.type(contact.findViewById(R.id.edt_email), "pat@example.com");
        contact.findViewById(R.id.rai_login_submit).performClick();
        // The stored report gains a rating field only once the rating arrives, which is what the
        // wait checks.
        TestServer.idleUntil("the rating", () -> server.raiReports().get(0).has("rating"));
        assertEquals(4, server.raiReports().get(0).get("rating").getAsInt());
        assertEquals("Filled the same week.", server.raiReports().get(0).get("rating_notes").getAsString());
    }

    /** The first row of my reports, laid out. */
    private static View firstRow(MainActivity main) {
        RecyclerView list = (RecyclerView) view(main, R.id.listview);
        TestServer.idleUntil("my reports", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout at a fixed 1080 by 1920 size the RecyclerView has no view
        // holders, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aFormReportsAnswerReachesTheServerAndItsDetail() {
        report("Damaged Sign", "Stop sign bent over", "Main Spring", "Hit by a truck.");
        // For a form-step category the typed answer is stored as enterdValue in the first entry of
        // new_form_data.
        JsonObject answer = server.raiReports().get(0).getAsJsonArray("new_form_data").get(0).getAsJsonObject();
        assertEquals("Stop sign bent over", answer.get("enterdValue").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.rai_cancel_Bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        firstRow(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda keep the matching intent. getNextStartedActivity
        // hands out each started intent only once, so a match must be saved when it is seen.
        android.content.Intent[] started = new android.content.Intent[1];
        TestServer.idleUntil("the detail", () -> {
            android.content.Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && RAIReportDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        android.content.Intent intent = started[0];
        // The detail activity is built from the captured intent, because the start is only
        // recorded and never launched.
        RAIReportDetailActivity detail = Robolectric.buildActivity(RAIReportDetailActivity.class, intent).setup().get();
        // The status reading Submitted is taken as the sign that the report has loaded.
        TestServer.idleUntil("the report", () -> "Submitted".contentEquals(((TextView) detail.findViewById(R.id.tv_status)).getText()));
        assertTrue(textsOf(detail.findViewById(R.id.ll_Container)).contains("Stop sign bent over"));
        ((TextView) detail.findViewById(R.id.commentTextView)).setText("It is getting worse.");
        // addNote sends the comment text set just above.
        detail.findViewById(R.id.addNote).performClick();
        assertEquals("Damaged Sign", ((TextView) detail.findViewById(R.id.tv_reportHeader)).getText().toString());
        assertEquals("100 Main St", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        // the report's history: its submission, then the note
        RecyclerView history = detail.findViewById(R.id.historyActivityData);
        // Two entries means the submission and then the note; the server's second history entry
        // must carry the note's text.
        TestServer.idleUntil("the note in the history", () -> history.getAdapter() != null && history.getAdapter().getItemCount() == 2);
        assertEquals("It is getting worse.", server.raiReports().get(0).getAsJsonArray("history").get(1).getAsJsonObject().get("historyDetails").getAsString());
    }

    @Test
    public void communityIssuesListThePublicReportsAndFilterThem() {
        // Lake is the search text whose address, 480 Lake Dr, is matched in the listing below.
        report("Pothole", "On the sidewalk", "Lake", "Crater by the bus stop.");
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the answer and going home leaves the report flow before the community listing
        // opens.
        main.moveToHome();
        shadowOf(Looper.getMainLooper()).idle();
        RequestPatrolTest.tapHome(main, "Community Issues");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof RaiListing);
        ((androidx.viewpager.widget.ViewPager) view(main, R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RAIListingTabFragment tab = null;
        // The tab is a child fragment of the listing; if several were found, the last one would be
        // used.
        for (androidx.fragment.app.Fragment f : screen(main).getChildFragmentManager().getFragments()) {
            if (f instanceof RAIListingTabFragment) {
                tab = (RAIListingTabFragment) f;
            }
        }
        ListView list = tab.getView().findViewById(R.id.listView);
        // The '|' separators make the match require category, status and address in that order
        // within one row.
        TestServer.idleUntil("the community's issues", () -> allTexts(list).contains("Pothole|Submitted|480 Lake Dr|"));

        // The loading layout turning GONE is taken as the end of the filtered reload.
        View loading = tab.getView().findViewById(R.id.loadinLayout);
        filter(R.id.issueTypeSelection, "Pothole");
        assertEquals("Pothole", RequestPatrolTest.text(main, R.id.txt_issuetype));
        TestServer.idleUntil("the potholes", () -> loading.getVisibility() == View.GONE);

        // the city closes it; the filters "Pothole" and "Closed" show it as the server has it
        server.setRaiStatus(server.raiReports().get(0).get("id").getAsString(), "closed");
        filter(R.id.statusSelection, "Closed");
        TestServer.idleUntil("the closed issues", () -> allTexts(list).contains("Pothole|Closed|480 Lake Dr|"));
        // No Submitted text may remain, and the list's texts serve as the failure message.
        assertFalse(allTexts(list), allTexts(list).contains("Submitted"));
    }

    /** Ticks the options of a community filter that read the text, and applies the filter. */
    private void filter(int selection, String text) {
        click(main, selection);
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView options = filter.findViewById(R.id.listView);
        // Every option is set either checked or unchecked, so any option left ticked from before
        // is cleared unless its text matches.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View option = options.getAdapter().getView(i, null, options);
            ((android.widget.CheckBox) option.findViewById(R.id.cb_filterOption)).setChecked(textsOf(option).contains(text));
        }
        // txt_finish applies the ticks and closes the filter.
        filter.findViewById(R.id.txt_finish).performClick();
    }

    @Test
    public void profileShowsTheUserAndLinksAnAccountWithItsNotificationPreferences() {
        // The nanoTime suffix gives each run a new address, so registration does not meet an
        // earlier account.
        String email = "link" + System.nanoTime() + "@example.com";
        RequestPatrolTest.registerAndLogIn(main, email);
        RequestPatrolTest.tapHome(main, "My Profile");
        TestServer.idleUntil("the profile", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment);
        TestServer.idleUntil("the profile", () -> email.contentEquals(((TextView) view(main, R.id.emailAddress)).getText()));
        assertEquals("Ann Lee", ((TextView) view(main, R.id.profileName)).getText().toString());
        click(main, R.id.addAccountBtn);
        RecyclerView options = (RecyclerView) view(main, R.id.recyclerView);
        // The link options are a RecyclerView and have no holder until they are measured and laid
        // out.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        ((CheckBox) options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_linkAccountOption)).setChecked(true);
        click(main, R.id.btn_continue);
        click(main, R.id.cv_add_existing_account);
        LinearLayout questions = (LinearLayout) view(main, R.id.ll_questions);
        // Exactly two questions are awaited, and the two answers are typed in that order.
        TestServer.idleUntil("the questions", () -> questions.getChildCount() == 2);
        RequestPatrolTest.type(questions.getChildAt(0), "100-2001");
        RequestPatrolTest.type(questions.getChildAt(1), "62701");
        click(main, R.id.btn_submit);
        // The preferences step counts as reached only once the latest dialog is no longer showing.
        TestServer.idleUntil("the preferences", () -> screen(main) instanceof NotificationPreferencesFragment
                && !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.btn_firstPage);
        TestServer.idleUntil("the profile again", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment);
        assertEquals("Your preferences have been saved.", ShadowToast.getTextOfLatestToast());
        // The user's ub list on the server holds the linked account's number.
        assertEquals("100-2001", server.user(email).ub.get(0).getAsJsonObject().get("AccountNumber").getAsString());
    }

    @Test
    public void profileSavesItsChangesAndANewPassword() {
        String email = "rai" + System.nanoTime() + "@example.com";
        RequestPatrolTest.registerAndLogIn(main, email);
        RequestPatrolTest.tapHome(main, "My Profile");
        TestServer.idleUntil("the profile", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment);
        TestServer.idleUntil("the profile", () -> email.contentEquals(((TextView) view(main, R.id.emailAddress)).getText()));
        assertEquals("Ann Lee", ((TextView) view(main, R.id.profileName)).getText().toString());
        click(main, R.id.editProfileBtn);
        // Only the first name changes; the profile must show it joined with the unchanged last
        // name, and the server record must match.
        RequestPatrolTest.type(view(main, R.id.et_firstName), "Anna");
        click(main, R.id.btn_save);
        TestServer.idleUntil("the saved profile", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment
                && "Anna Lee".contentEquals(((TextView) view(main, R.id.profileName)).getText()));
        assertEquals("Anna", server.user(email).firstName);

        click(main, R.id.resetPasswordBtn);
        RequestPatrolTest.type(view(main, R.id.etOldPassword), "Secret#123");
        RequestPatrolTest.type(view(main, R.id.etNewPassword), "Better#456");
        RequestPatrolTest.type(view(main, R.id.etConfirmPassword), "Better#456");
        click(main, R.id.btn_save);
        TestServer.idleUntil("the saved password", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment);
        // The first tap logs out and the second is expected to start LoginActivity, whose intent
        // is read below.
        main.findViewById(R.id.side_menu_login).performClick();
        main.findViewById(R.id.side_menu_login).performClick();
        com.my.city.app.login.LoginActivity login = Robolectric.buildActivity(com.my.city.app.login.LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RequestPatrolTest.type(login.findViewById(R.id.et_username), email);
        RequestPatrolTest.type(login.findViewById(R.id.et_password), "Better#456");
        login.findViewById(R.id.btn_signIn).performClick();
        // LoginActivity finishing is taken to mean the new password was accepted.
        TestServer.idleUntil("the log-in with the new password", login::isFinishing);
    }

    @Test
    public void recycleGuideListsMaterialsAndOpensOne() {
        RequestPatrolTest.tapHome(main, "Recycle Guide");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof com.my.city.app.recycle.RecycleFragment);
        RecyclerView list = (RecyclerView) view(main, R.id.listView);
        // Exactly three materials are expected before the first one is clicked.
        TestServer.idleUntil("the materials", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof com.my.city.app.recycle.RecycleDetailFragment);
        // The text is awaited rather than asserted at once, so the detail has time to fill.
        TestServer.idleUntil("the detail", () -> textsOf(screen(main).getView()).contains("Rinse and put in the blue cart."));

        // its drop-off depot
        withText(screen(main).getView(), "Springfield Recycling Depot").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof com.my.city.app.recycle.RecycleDepotDetailFragment);
        // The depot's address text is awaited on the depot screen in the same way.
        TestServer.idleUntil("the depot", () -> textsOf(screen(main).getView()).contains("300 Depot Rd"));
    }

    @Test
    public void wasteCalendarShowsTheZonesOfAnAddressAndItsSavedReminder() {
        RequestPatrolTest.registerAndLogIn(main, "zone" + System.nanoTime() + "@example.com");
        RequestPatrolTest.tapHome(main, "Waste Calendar");
        // The waste calendar first asks for an address on the same location screen that reports
        // use.
        TestServer.idleUntil("the address screen", () -> screen(main) instanceof RaiLocation_Fr);
        RequestPatrolTest.pickAddress(main, "Main Spring");
        click(main, R.id.rai_nextBt);
        String zone = firstZone();
        // The zone row's texts serve as the failure message.
        assertTrue(zone, zone.contains("Every Monday"));

        // a reminder for the zone: text and push, the day before
        firstZoneRow().findViewById(R.id.row).performClick();
        // Tapping a zone while logged in opens its reminder preferences.
        TestServer.idleUntil("the reminder", () -> screen(main) instanceof NotificationPreferencesFragment);
        ((android.widget.Switch) view(main, R.id.tv_wasteReminderText)).setChecked(true);
        ((android.widget.Switch) view(main, R.id.tv_wasteReminderPush)).setChecked(true);
        click(main, R.id.et_wasteDayPicker);
        ListView days = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the day list is the choice that is later read back as "Day before".
        days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
        click(main, R.id.btn_firstPage);
        // Leaving the preferences screen is taken as the end of the save.
        TestServer.idleUntil("the saved reminder", () -> !(screen(main) instanceof NotificationPreferencesFragment));

        // the next visit shows it
        main.moveToHome();
        shadowOf(Looper.getMainLooper()).idle();
        RequestPatrolTest.tapHome(main, "Waste Calendar");
        firstZone();
        // The bell icon on the zone row shows the saved reminder.
        assertEquals(View.VISIBLE, firstZoneRow().findViewById(R.id.ic_notification_on).getVisibility());
        firstZoneRow().findViewById(R.id.row).performClick();
        // Opening the reminder again must show both switches and the day as they were saved.
        TestServer.idleUntil("the reminder again", () -> screen(main) instanceof NotificationPreferencesFragment);
        assertTrue(((android.widget.Switch) view(main, R.id.tv_wasteReminderText)).isChecked());
        assertTrue(((android.widget.Switch) view(main, R.id.tv_wasteReminderPush)).isChecked());
        assertEquals("Day before", RequestPatrolTest.text(main, R.id.et_wasteDayPicker));
    }

    @Test
    public void aZoneTappedLoggedOutOpensItsReminderAfterTheLogIn() {
        String email = "wz" + System.nanoTime() + "@example.com";
        RequestPatrolTest.registerAndLogIn(main, email);
        main.findViewById(R.id.side_menu_login).performClick();   // log out
        RequestPatrolTest.tapHome(main, "Waste Calendar");
        TestServer.idleUntil("the address screen", () -> screen(main) instanceof RaiLocation_Fr);
        RequestPatrolTest.pickAddress(main, "Main Spring");
        click(main, R.id.rai_nextBt);
        firstZone();
        // the calendar's "+ add address", then back to the calendar
        click(main, R.id.wasteAccountSelector);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first option is chosen from the selector's dialog.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        TestServer.idleUntil("the address screen", () -> screen(main) instanceof RaiLocation_Fr);
        // Back returns to the calendar, whose two zones are awaited again.
        main.onBackPressed();
        firstZone();

        firstZoneRow().findViewById(R.id.row).performClick();
        // While logged out, the zone row starts LoginActivity for a result instead of opening the
        // reminder.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        com.my.city.app.login.LoginActivity login = Robolectric.buildActivity(com.my.city.app.login.LoginActivity.class, request.intent).setup().get();
        RequestPatrolTest.type(login.findViewById(R.id.et_username), email);
        RequestPatrolTest.type(login.findViewById(R.id.et_password), "Secret#123");
        login.findViewById(R.id.btn_signIn).performClick();
        TestServer.idleUntil("the log-in", login::isFinishing);
        // Results are not passed between activities here by themselves; receiveResult hands the
        // login's result code and intent to MainActivity, which must then open the reminder.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestServer.idleUntil("the reminder", () -> screen(main) instanceof NotificationPreferencesFragment);
    }

    /** The first zone the waste calendar shows, once it shows two. */
    private String firstZone() {
        TestServer.idleUntil("the calendar", () -> screen(main) instanceof com.my.city.app.wastercalendar.fragment.WasteCalendarFragment);
        RecyclerView zones = (RecyclerView) view(main, R.id.wasteZoneSelection);
        // Exactly two zones are expected for the picked address before the first row is read.
        TestServer.idleUntil("the zones", () -> zones.getAdapter() != null && zones.getAdapter().getItemCount() == 2);
        return textsOf(firstZoneRow());
    }

    /**
     * Binds position 0 into a new view holder instead of reading the laid-out list, so no measure
     * pass is needed. Each call builds a new view that reflects the adapter's current data.
     */
    private View firstZoneRow() {
        RecyclerView zones = (RecyclerView) view(main, R.id.wasteZoneSelection);
        RecyclerView.ViewHolder holder = zones.getAdapter().createViewHolder(zones, zones.getAdapter().getItemViewType(0));
        zones.getAdapter().bindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void linkedAccountsShowTheirZonesAndAreRemovedFromTheProfile() {
        String email = "wa" + System.nanoTime() + "@example.com";
        RequestPatrolTest.registerAndLogIn(main, email);
        // Two waste accounts are added straight to the server's user record, so the profile should
        // count two and removing the first should leave WA-78.
        for (String id : new String[]{"WA-77", "WA-78"}) {
            JsonObject account = new JsonObject();
            account.addProperty("Id", id);
            account.addProperty("AccountNumber", id);
            account.addProperty("ContactFullName", "Waste account " + id);
            account.addProperty("ServiceAddressLocation", "100 Main St");
            account.addProperty("ServiceAddressZip", "62701");
            server.user(email).wa.add(account);
        }
        // Linking a utility account gives the user the ub entry whose removal ends the test.
        server.utility.link(email, "100-2002");
        RequestPatrolTest.tapHome(main, "Waste Calendar");
        String zone = firstZone();
        assertTrue(zone, zone.contains("Every Monday"));
        main.moveToHome();
        shadowOf(Looper.getMainLooper()).idle();

        RequestPatrolTest.tapHome(main, "My Profile");
        TestServer.idleUntil("the profile", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment);
        // The info text starts with the count, so "2 " matches the two accounts added above.
        TestServer.idleUntil("the waste accounts", () -> view(main, R.id.wasteAccountInfoContainer).getVisibility() == View.VISIBLE
                && ((TextView) view(main, R.id.wasteAccountInfo)).getText().toString().startsWith("2 "));
        click(main, R.id.wasteAccountInfoContainer);
        assertTrue(screen(main) instanceof com.my.city.app.account.AccountFragment);
        RecyclerView list = (RecyclerView) view(main, R.id.listview);
        TestServer.idleUntil("the accounts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Remove is pressed on the first account row, which is laid out by the measure and layout
        // above.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_accountRowRemove).performClick();
        TestServer.idleUntil("the removal", () -> server.user(email).wa.size() == 1);
        assertEquals("WA-78", server.user(email).wa.get(0).getAsJsonObject().get("Id").getAsString());

        // the utility account: its page's "Remove account"
        main.onBackPressed();
        TestServer.idleUntil("the utility account", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment
                && view(main, R.id.utilityAccountInfoContainer).getVisibility() == View.VISIBLE);
        // "Add account" left unlinked: the account's preferences then save back to its page
        click(main, R.id.addAccountBtn);
        // Back without choosing an option returns to the profile with the utility account still
        // shown.
        main.onBackPressed();
        TestServer.idleUntil("the profile after add account", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment
                && view(main, R.id.utilityAccountInfoContainer).getVisibility() == View.VISIBLE);
        click(main, R.id.utilityAccountInfoContainer);
        click(main, R.id.tv_editNotificationPreference);
        TestServer.idleUntil("the preferences", () -> screen(main) instanceof NotificationPreferencesFragment
                && !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.btn_firstPage);
        TestServer.idleUntil("the account again", () -> screen(main) instanceof com.my.city.app.account.EditUtilityAccountInfoFragment);
        click(main, R.id.btn_remove_ac);
        // The removal asks for confirmation before the server is changed.
        RequestPatrolTest.confirm();
        // An empty ub list means the utility account is gone from the server.
        TestServer.idleUntil("the utility account's removal", () -> server.user(email).ub.size() == 0);
    }

    @Test
    public void aReportMadeOfflineIsSentLater() {
        RequestPatrolTest.tapHome(main, "Report an Issue");
        shadowOf(Looper.getMainLooper()).idle();
        row((ListView) view(main, R.id.listview), "Graffiti");
        RequestPatrolTest.pickAddress(main, "Maple");
        click(main, R.id.rai_nextBt);
        assertTrue(screen(main) instanceof RaiAddNotes_Fr);
        RequestPatrolTest.type(view(main, R.id.edt_addNotes), "Tagged while offline.");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved and then cleared, so the app finds no connection when
        // submitting.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = server.raiReports().size();
        click(main, R.id.rai_submitBt);
        TestServer.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogHeader) != null);
        // The server's count is unchanged, so the report was held locally instead of sent.
        assertEquals(before, server.raiReports().size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // SyncUpdateService is started by hand to send the queued report now that the network is
        // back.
        Robolectric.buildService(com.my.city.app.utils.SyncUpdateService.class).create().startCommand(0, 1);
        // until the queue has marked it sent (the queue's helper outlives the test)
        TestServer.idleUntil("the queued report", () -> server.raiReports().size() == before + 1
                && com.my.city.app.database.SyncDBHelper.getInstance(main).getPendingRAIReport().isEmpty());
        // The notes typed before going offline are the ones the server now holds.
        assertEquals("Tagged while offline.", server.raiReports().get(0).get("notes").getAsString());
    }

    @Test
    public void theUserDeletesTheirAccountFromTheProfile() {
        String email = "gone" + System.nanoTime() + "@example.com";
        RequestPatrolTest.registerAndLogIn(main, email);
        RequestPatrolTest.tapHome(main, "My Profile");
        TestServer.idleUntil("the profile", () -> screen(main) instanceof com.my.city.app.profile.ProfileFragment);
        TestServer.idleUntil("the profile", () -> email.contentEquals(((TextView) view(main, R.id.emailAddress)).getText()));
        // Deletion is checked on both sides: the server no longer knows the email, and the app's
        // preferences no longer show a login.
        click(main, R.id.btn_delete_ac);
        RequestPatrolTest.confirm();
        TestServer.idleUntil("the deletion", () -> server.user(email) == null);
        TestServer.idleUntil("the log-out", () -> !com.my.city.app.utils.AppPreference.getInstance(main).isUserLogin());
    }

    @Test
    public void anUnknownMaterialCanBeSuggested() {
        RequestPatrolTest.tapHome(main, "Recycle Guide");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) view(main, R.id.listView);
        TestServer.idleUntil("the materials", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        TextView search = (TextView) view(main, R.id.tv_searchBar);
        search.setText("Sofa");
        // The search is run through the editor action, as the keyboard's search key would run it.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // A name with no match shows the suggestion box, whose button sends the name; the toast
        // must quote it.
        TestServer.idleUntil("no match", () -> view(main, R.id.suggestItemBox).getVisibility() == View.VISIBLE);
        click(main, R.id.addSuggestedItemButton);
        TestServer.idleUntil("the thanks", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("\"Sofa\""));
    }
}
