/*
 * Surveys are opened from the home menu after the tabs fragment appears, and the tests then check
 * lists, forms and results against the answers SurveyApi reads from the server. setUp gives every
 * test a new ANDROID_ID and copies it into Constants.android_DeviceId, so the once-per-device rule
 * starts clean each time. The page helper lays out a tab's list by hand so its rows exist, row
 * finds a row by title, and answerAndSubmit fills the parks form through its choice dialog.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.my.city.app.utils.Constants;
import com.my.city.server.CityServer;
import com.my.city.server.SurveyApi;
import com.my.city.survey.ClosedSurveyFragment;
import com.my.city.survey.CreateSurveyFragment;
import com.my.city.survey.OpenSurveyFragment;
import com.my.city.survey.SurveyCompleteFragment;
import com.my.city.survey.SurveyResultFragment;
import com.my.city.survey.SurveyTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Surveys: the open and closed lists, taking a survey, its rules, and the results. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private CityServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The hex of System.nanoTime() differs from test to test, so the server sees each test as
        // a new device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        Constants.android_DeviceId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
        NotificationTest.tapHome(main, "Surveys");
        TestServer.idleUntil("the survey tabs", () -> NotificationTest.shown(main) instanceof SurveyTabFragment);
    }

    /** The list of the tab page of this type, laid out. */
    private RecyclerView page(Class<? extends Fragment> type) {
        for (Fragment f : NotificationTest.shown(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.list);
                // measure(0, 0) is an unspecified measure. The fixed 1080 by 2000 layout then
                // makes the RecyclerView create its rows, and getChildCount counts only those
                // rows.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 2000);
                return list;
            }
        }
        // The result is null while the tab's fragment has no view yet. row() treats that as not
        // found, so the waits keep polling.
        return null;
    }

    private View row(Class<? extends Fragment> type, String title) {
        RecyclerView list = page(type);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.survey_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void openParksSurvey() {
        TestServer.idleUntil("the open survey", () -> row(OpenSurveyFragment.class, "Parks and recreation survey") != null);
        row(OpenSurveyFragment.class, "Parks and recreation survey").performClick();
        TestServer.idleUntil("the form", () -> NotificationTest.shown(main) instanceof CreateSurveyFragment);
    }

    private void answerAndSubmit(String text) {
        LinearLayout form = main.findViewById(R.id.form_container);
        // The first question's answer field opens a choice dialog. Item index 1 shows "Every
        // month", and the storage test expects "2" stored for question "1".
        form.getChildAt(0).findViewById(R.id.survey_answer).performClick();
        TestServer.idleUntil("the choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices).clickOnItem(1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling applies the dialog's choice to the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Every month", ((EditText) form.getChildAt(0).findViewById(R.id.survey_answer)).getText().toString().trim());
        ((EditText) form.getChildAt(2).findViewById(R.id.survey_answer)).setText(text);
        main.findViewById(R.id.submit).performClick();
    }

    @Test
    public void takingASurveyStoresTheAnswers() {
        openParksSurvey();
        assertEquals("Parks and recreation survey", ((TextView) main.findViewById(R.id.form_title)).getText().toString());
        main.findViewById(R.id.submit).performClick();
        // An empty submit is stopped with a toast naming the question that needs an answer.
        assertEquals("Please answer: How often do you visit a city park?", ShadowToast.getTextOfLatestToast());

        // The server may already hold answers from other tests. The count before submitting marks
        // the index where this test's answer will land.
        int before = SurveyApi.of(server).answers("1").size();
        answerAndSubmit("More benches");
        TestServer.idleUntil("the thank-you page", () -> NotificationTest.shown(main) instanceof SurveyCompleteFragment);
        TestServer.idleUntil("the stored answers", () -> SurveyApi.of(server).answers("1").size() == before + 1);
        JsonObject stored = SurveyApi.of(server).answers("1").get(before);
        assertEquals("2", stored.get("1").getAsString());
        assertEquals("More benches", stored.get("2").getAsString());
    }

    @Test
    public void closedSurveyShowsItsResults() {
        TestServer.idleUntil("the closed survey", () -> row(ClosedSurveyFragment.class, "Recycling pickup survey") != null);
        row(ClosedSurveyFragment.class, "Recycling pickup survey").performClick();
        TestServer.idleUntil("the results", () -> NotificationTest.shown(main) instanceof SurveyResultFragment);
        LinearLayout form = main.findViewById(R.id.form_container);
        assertEquals("Which day suits you best?", ((TextView) form.getChildAt(0).findViewById(R.id.survey_question)).getText().toString());
        // Each choice is listed with its count, and the total is 1 + 2 = 3.
        assertEquals("Monday: 1\nFriday: 2", ((TextView) form.getChildAt(0).findViewById(R.id.survey_result)).getText().toString());
        assertEquals("Total Number of response : 3", ((TextView) main.findViewById(R.id.total_response)).getText().toString());
    }

    @Test
    public void searchFiltersTheListsByTitle() {
        TestServer.idleUntil("the open survey", () -> row(OpenSurveyFragment.class, "Parks and recreation survey") != null);
        ((EditText) main.findViewById(R.id.search_edit)).setText("recycl");
        TestServer.idleUntil("the filter", () -> row(OpenSurveyFragment.class, "Parks and recreation survey") == null);
        assertEquals(View.VISIBLE, ((View) page(OpenSurveyFragment.class).getParent().getParent()).findViewById(R.id.no_record).getVisibility());
        assertEquals(1, page(ClosedSurveyFragment.class).getChildCount());
    }

    @Test
    public void aSurveyIsTakenOncePerDevice() {
        openParksSurvey();
        answerAndSubmit("Lights");
        TestServer.idleUntil("the thank-you page", () -> NotificationTest.shown(main) instanceof SurveyCompleteFragment);
        main.findViewById(R.id.done_btn).performClick();
        TestServer.idleUntil("the survey list", () -> NotificationTest.shown(main) instanceof SurveyTabFragment);
        openParksSurvey();
        answerAndSubmit("Lights again");
        // The second submit is refused by the server. The last stored answer is still "Lights", so
        // the refused one was not saved.
        TestServer.idleUntil("the refusal", () -> "You have already taken this survey.".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> stored = SurveyApi.of(server).answers("1");
        assertEquals("Lights", stored.get(stored.size() - 1).get("2").getAsString());
    }
}
