/*
 * Tests the language setting against the test server. setUp gives Robolectric a fixed ANDROID_ID
 * and copies it into Constants.android_DeviceId, so the server's language record can be looked up
 * by that id. choose opens the Language screen and clicks the row with the given label. Each test
 * then confirms or cancels the dialog, reading it from ShadowDialog's latest dialog, or checks the
 * list itself.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.languagesetting.LanguageSettingFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.server.CityServer;
import com.my.city.server.LanguageApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The language setting: the city's languages, the confirmation, the server's record, the app's locale. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private CityServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The id is written through the settings provider and read back, so Constants holds the
        // same value the settings return.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6a7b8");
        Constants.android_DeviceId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    /**
     * Lays the list out at 1080 by 2000 so its rows exist as child views, then matches labels
     * exactly. Only rows that fit that height can be found.
     */
    private void choose(String name) {
        NotificationTest.tapHome(main, "Language");
        TestServer.idleUntil("the language list", () -> NotificationTest.shown(main) instanceof LanguageSettingFragment);
        RecyclerView list = main.findViewById(R.id.rvLanguage);
        // Both specs are 0, that is, UNSPECIFIED with no size.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_language);
            if (name.contentEquals(label.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Reaching this line means that no laid-out row carried the label.
        throw new AssertionError("no language " + name);
    }

    private AlertDialog confirmation() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void choosingSpanishSwitchesTheAppAfterTheServerAccepts() {
        choose("Español");
        assertEquals("Switch language to Español(es)", shadowOf(confirmation()).getTitle().toString());
        assertEquals("The app will be shown in the language you chose.", shadowOf(confirmation()).getMessage().toString());
        // The positive button starts the switch; the three waits below follow it in order.
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // First the server stores es for this device, then the preference holds es, then the
        // activity is recreated so that MainActivity.instance is a new object.
        TestServer.idleUntil("the server's record", () -> "es".equals(LanguageApi.of(server).language(Constants.android_DeviceId)));
        TestServer.idleUntil("the switch", () -> "es".equals(AppPreference.getInstance(main).getAppLanguage()));
        TestServer.idleUntil("the recreated screen", () -> MainActivity.instance != main);
        // The string is read from the new instance, so it resolves against the Spanish resources.
        assertEquals("Seleccionar idioma", MainActivity.instance.getString(R.string.title_select_language));
    }

    @Test
    public void cancellingKeepsTheLanguage() {
        choose("Español");
        confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.idleUntil("the dialog to close", () -> !confirmation().isShowing());
        // After cancelling, the preference is still empty and the server holds no language for the
        // device.
        assertEquals("", AppPreference.getInstance(main).getAppLanguage());
        assertNull(LanguageApi.of(server).language(Constants.android_DeviceId));
    }

    @Test
    public void aCityWithoutLanguagesShowsAnEmptyList() {
        // Deleting every language_info row before the screen opens leaves its adapter with nothing
        // to show.
        UILApplication.application.getDbHelper().getWritableDatabase().delete("language_info", null, null);
        NotificationTest.tapHome(main, "Language");
        TestServer.idleUntil("the language list", () -> NotificationTest.shown(main) instanceof LanguageSettingFragment);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvLanguage)).getAdapter().getItemCount());
    }
}
