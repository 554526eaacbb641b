/*
 * Drives the overnight-parking screens of MainActivity under Robolectric and checks both what the
 * screens show and what the server answers. setUp starts the test server, clears three static
 * navigation flags in Constants, builds the activity, registers a fresh user and opens the
 * overnight-parking home, so every test begins on OnpHome_Fr. fillForm and submitNotes are shared
 * steps: each asserts the screen it expects before typing, so a test that reaches the wrong step
 * fails at that step rather than later. The tests cover the answer dialog's texts, the form's
 * required-field toast, the refusal of a duplicate request, and the my-requests list and its
 * detail.
 */
package com.my.city.app;

import static com.my.city.app.RequestPatrolTest.click;
import static com.my.city.app.RequestPatrolTest.pickAddress;
import static com.my.city.app.RequestPatrolTest.screen;
import static com.my.city.app.RequestPatrolTest.text;
import static com.my.city.app.RequestPatrolTest.type;
import static com.my.city.app.RequestPatrolTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.city.app.ONP.OnpAddNotes_Fr;
import com.my.city.app.ONP.OnpDetailForm_Fr;
import com.my.city.app.ONP.OnpDisclaimer_Fr;
import com.my.city.app.ONP.OnpHome_Fr;
import com.my.city.app.ONP.OnpLocation_Fr;
import com.my.city.app.ONP.OnpMyReportDetail_Fr;
import com.my.city.app.ONP.OnpMyReports_Fr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Overnight parking, begun from the home against the replacement server: a request through
 * the disclaimer, the vehicle form, the location and the notes; the user's requests and a detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OvernightParkingTest {
    /**
     * Rebuilt in setUp for each test; the helpers read its current fragment and views through the
     * static helpers of RequestPatrolTest.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Started before the activity is built, since the home menu awaited below depends on it.
        TestServer.start();
        // a new app process: no report step to go back to
        com.my.city.app.utils.Constants.goto_Addnotes = false;
        com.my.city.app.utils.Constants.goto_OnpHome = false;
        com.my.city.app.utils.Constants.goto_OnpMyReport = false;
        // Set up before the activity is created and resumed on the next line.
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends once homeTitles is non-empty, because the taps below look up home entries
        // by their titles.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
        // the city asks for the user's details before a request is sent
        RequestPatrolTest.registerAndLogIn(main, "onp" + System.nanoTime() + "@example.com");
        // The home entry is found by its visible title, and the assertion below confirms that it
        // opened the overnight-parking home.
        RequestPatrolTest.tapHome(main, "Overnight Parking");
        assertTrue(screen(main) instanceof OnpHome_Fr);
    }

    /**
     * Fills the plate, make and model fields and the two spinners, then presses next; the caller
     * checks which screen follows.
     */
    private void fillForm(String plate) {
        assertTrue(screen(main) instanceof OnpDetailForm_Fr);
        type(view(main, R.id.edt_plate), plate);
        ((Spinner) view(main, R.id.spn_plate_state)).setSelection(1);   // IL
        type(view(main, R.id.edt_make), "Honda");
        type(view(main, R.id.edt_model), "Civic");
        ((Spinner) view(main, R.id.spn_color)).setSelection(2);         // Blue
        click(main, R.id.btn_next);
    }

    /**
     * Types the notes, submits, and returns the dialog that shows the server's answer. The dialog
     * is recognised only when it is showing and has a cancel button, so an older dialog still held
     * by ShadowDialog does not end the wait.
     */
    private Dialog submitNotes(String notes) {
        assertTrue(screen(main) instanceof OnpAddNotes_Fr);
        type(view(main, R.id.edt_addNotes), notes);
        click(main, R.id.rai_submitBt);
        TestServer.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.rai_cancel_Bt) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void requestThroughDisclaimerFormLocationAndNotes() {
        // The information button leads to the disclaimer; btn_save_next accepts it and opens the
        // vehicle form that fillForm asserts.
        click(main, R.id.btn_information);
        assertTrue(screen(main) instanceof OnpDisclaimer_Fr);
        click(main, R.id.btn_save_next);
        fillForm("abc123");
        assertTrue(screen(main) instanceof OnpLocation_Fr);
        pickAddress(main, "Oak Spring");
        // Next on the location step opens the notes step that submitNotes asserts.
        click(main, R.id.rai_nextBt);
        // Success and failure use the same dialog layout; only the text of rai_new_report tells
        // them apart, as the duplicate test shows.
        Dialog answer = submitNotes("Visitor parking for the night.");
        // the success dialog: no "try again"
        assertNotEquals(main.getString(R.string.try_again), ((TextView) answer.findViewById(R.id.rai_new_report)).getText().toString());
    }

    @Test
    public void aSecondRequestForTheSameVehicleAndNightIsRefusedAndAnotherCarsRequestStartsAnew() {
        // Two passes with the same plate and address: the first is accepted and the second, for
        // the same vehicle, is refused.
        for (int i = 0; i < 2; i++) {
            click(main, R.id.btn_create_request);
            fillForm("dup555");
            pickAddress(main, "Main Spring");
            click(main, R.id.rai_nextBt);
            // Empty notes still reach submission, so the refusal comes from the duplicate and not
            // from the notes.
            Dialog answer = submitNotes("");
            TextView again = answer.findViewById(R.id.rai_new_report);
            // The second pass shows try again and the failed-submission message; its close button
            // dismisses the dialog without leaving the flow.
            if (i == 1) {
                assertEquals(main.getString(R.string.try_again), again.getText().toString());
                assertEquals(main.getString(R.string.report_submission_failed), ((TextView) answer.findViewById(R.id.message_body)).getText().toString());
                answer.findViewById(R.id.rai_cancel_Bt).performClick();   // "close"
            } else {
                answer.findViewById(R.id.rai_new_report).performClick();   // "new request": back to the ONP home
                // The click posts its navigation to the main looper; idling runs it before the
                // wait for the home.
                shadowOf(Looper.getMainLooper()).idle();
                TestServer.idleUntil("the ONP home", () -> screen(main) instanceof OnpHome_Fr);
            }
        }
        // the side menu's home, then a request for another car: the location step comes again
        ListView side = main.findViewById(R.id.side_menu_list);
        // Position 0 of the side menu is taken as home; the item view is built from the adapter
        // rather than read from the list's children.
        side.performItemClick(side.getAdapter().getView(0, null, side), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RequestPatrolTest.tapHome(main, "Overnight Parking");
        click(main, R.id.btn_create_request);
        // A different plate passes the form, showing that the refusal above was tied to the
        // duplicate vehicle.
        fillForm("new777");
        assertTrue(screen(main) instanceof OnpLocation_Fr);
    }

    @Test
    public void formNeedsPlateStateMakeModelAndColor() {
        // Only the plate is filled; the state, make, model and color are left empty.
        click(main, R.id.btn_create_request);
        type(view(main, R.id.edt_plate), "abc123");
        click(main, R.id.btn_next);
        // The toast and the unchanged screen both show that next was blocked.
        assertEquals(main.getString(R.string.onp_form_required), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main) instanceof OnpDetailForm_Fr);
    }

    @Test
    public void myRequestsListTheSentRequestAndItsDetail() {
        click(main, R.id.btn_create_request);
        fillForm("xyz987");
        pickAddress(main, "Maple");
        click(main, R.id.rai_nextBt);
        // Cancel on the success dialog leads on to my requests.
        submitNotes("Driveway is blocked.").findViewById(R.id.rai_cancel_Bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestServer.idleUntil("my requests", () -> screen(main) instanceof OnpMyReports_Fr);
        ListView list = (ListView) view(main, R.id.listview);
        TestServer.idleUntil("the request", () -> list.getAdapter().getCount() == 3);   // header, row, footer
        // The adapter is expected to hold exactly three entries, so position 1 is the only request
        // row.
        View row = list.getAdapter().getView(1, null, list);
        // The plate typed in lower case comes back upper case, and the address is the full one the
        // server holds for the place picked by the search text.
        assertEquals("XYZ987", ((TextView) row.findViewById(R.id.txt_plateNo)).getText().toString());
        assertEquals("9 Maple Ct", ((TextView) row.findViewById(R.id.txt_address)).getText().toString());

        // Position 1 and id 1 match the row built above; the click opens that request's detail.
        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof OnpMyReportDetail_Fr);
        assertEquals("Driveway is blocked.", text(main, R.id.txt_Notes));
        // The detail shows the color name chosen by the spinner position in fillForm.
        assertEquals("Blue", text(main, R.id.txt_Color));
    }
}
