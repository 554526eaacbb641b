package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Content jobs, each begun from the home against the replacement server: city contacts and the
 * web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    /** Taps the home menu item with this title and waits for the screen it opens. */
    private Fragment tapHome(String title) {
        RecyclerView menu = main.findViewById(R.id.arcRecyclerView);
        RecyclerView.Adapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(R.id.label_app_name);
            if (label != null && title.contentEquals(label.getText())) {
                label.performClick();
                TestServer.idleUntil("the screen of " + title, () -> !(shown() instanceof HomeFragment));
                return shown();
            }
        }
        throw new AssertionError("no home item " + title);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void cityContactsListTheCitysPhoneDetails() {
        CityContactFragment contacts = (CityContactFragment) tapHome("City Contacts");
        assertEquals("City Contacts", MainActivity.actionbar_tv_title.getText().toString());
        // the map never loads here; its loaded callback reads the city's contacts
        contacts.fetchCityInfoDetail(main);
        RecyclerView list = contacts.getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("City Hall", rowText(list, 0, R.id.text1));
        assertEquals("200 Monroe St, Springfield, IL 62701", rowText(list, 1, R.id.text2));
    }

    @Test
    public void contactsWithoutWebsiteShowNoWebsiteButton() {
        CityContactFragment contacts = (CityContactFragment) tapHome("City Contacts");
        contacts.fetchCityInfoDetail(main);
        RecyclerView list = contacts.getView().findViewById(R.id.listView);
        RecyclerView.ViewHolder police = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(police, 1);
        assertEquals(View.GONE, police.itemView.findViewById(R.id.websiteLayout).getVisibility());
        police.itemView.findViewById(R.id.callLayout).performClick();
        assertEquals("tel:(555) 010-2000", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void webPageLoadsTheMenusAddress() {
        WebViewFragment page = (WebViewFragment) tapHome("Web Page");
        WebView web = page.getView().findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/pages/about.html"));
        assertEquals("Web Page", MainActivity.actionbar_tv_title.getText().toString());
    }
}
