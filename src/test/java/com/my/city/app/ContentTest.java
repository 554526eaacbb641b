/*
 * Drives the app's content screens under Robolectric. Before each test, setUp starts the test
 * server, builds MainActivity and waits for the home menu. Each test then taps one home item and
 * inspects the fragment that lands in the content frame. List rows are read in one of two ways: by
 * binding them straight through their adapters (rowText), or by laying a RecyclerView out at a
 * fixed size so that real row views exist to click (tapRow). Every step that waits for loaded data
 * or a fragment change goes through TestServer.idleUntil, so the order of tap, wait, then assert
 * matters throughout. Launched activities are read from the shadow's next started intent, and some
 * of those intents are then built as real activities.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.my.city.app.common.CommonPageFragment;
import com.my.city.newsImageGallery.NewsImageGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Content screens, each begun from the home against the replacement server: city contacts, the web
 * page, the calendar, the news, the city hall, the places, the HTML tabs, the people and the
 * notice bulletins.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Rebuilt before every test by setUp; the helpers and assertions reach views and fragments
     * through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Started before MainActivity is built, so the activity meets a running server from its
        // first lifecycle step.
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has taken the activity to resumed, but the home titles come later. Every test
        // taps a home item, so none may begin before that list is non-empty.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    /** Taps the home menu item with this title and waits for the screen it opens. */
    private <T extends Fragment> T tapHome(String title, Class<T> screen) {
        RequestPatrolTest.tapHomeItem(main, title);
        // The check uses isInstance, so the wait ends on any fragment of the requested class or a
        // subclass of it.
        TestServer.idleUntil("the screen of " + title, () -> screen.isInstance(shown()));
        // shown() is read again after the wait; the cast cannot fail because the wait has already
        // proved the type.
        return screen.cast(shown());
    }

    private Fragment shown() {
        // Delegates to RequestPatrolTest so that both test classes agree on which fragment counts
        // as the current screen.
        return RequestPatrolTest.screen(main);
    }

    /**
     * Reads one row's text without any layout pass: it creates a holder of that position's view
     * type and binds it directly, so it also works for rows that would be off screen. The id must
     * name a TextView in that row's layout, or the cast throws.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void cityContactsListTheCitysPhoneDetails() {
        CityContactFragment contacts = tapHome("City Contacts", CityContactFragment.class);
        // The title view is read through a static field on MainActivity, not through main.
        assertEquals("City Contacts", MainActivity.actionbar_tv_title.getText().toString());
        // the map never loads here; its loaded callback reads the city's contacts
        contacts.fetchCityInfoDetail(main);
        // No wait follows fetchCityInfoDetail, so the count below relies on that call filling the
        // adapter before it returns.
        RecyclerView list = contacts.getView().findViewById(R.id.listView);
        // Two contact rows: the name is checked in row 0's first text and the address in row 1's
        // second text.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("City Hall", rowText(list, 0, R.id.text1));
        assertEquals("200 Monroe St, Springfield, IL 62701", rowText(list, 1, R.id.text2));
    }

    @Test
    public void contactsWithoutWebsiteShowNoWebsiteButton() {
        CityContactFragment contacts = tapHome("City Contacts", CityContactFragment.class);
        contacts.fetchCityInfoDetail(main);
        RecyclerView list = contacts.getView().findViewById(R.id.listView);
        // View type 0 is passed directly instead of asking the adapter, and the holder is then
        // bound to position 1, the contact the test calls police.
        RecyclerView.ViewHolder police = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(police, 1);
        // GONE rather than INVISIBLE, so the absent website button takes no space in the row.
        assertEquals(View.GONE, police.itemView.findViewById(R.id.websiteLayout).getVisibility());
        police.itemView.findViewById(R.id.callLayout).performClick();
        // The dial intent carries a tel: URI made from the phone text as shown, with its spaces
        // and parentheses kept.
        assertEquals("tel:(555) 010-2000", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void webPageLoadsTheMenusAddress() {
        WebViewFragment page = tapHome("Web Page", WebViewFragment.class);
        WebView web = page.getView().findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the ending of the URL is matched, so the check does not depend on the host part of
        // the server's address.
        assertTrue(url, url.endsWith("/pages/about.html"));
        assertEquals("Web Page", MainActivity.actionbar_tv_title.getText().toString());
    }

    /** Lays the list out and taps the row at the position. */
    private static View tapRow(RecyclerView list, int position) {
        // Exact 1080 by 1920 specs give the list a size, so layout creates its child views.
        // Without them findViewHolderForAdapterPosition returns null and the next lines throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only positions that fit on the laid-out screen have a holder, so the position must be
        // near the top of the list.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    private String text(int id) {
        // Searches the whole activity, not one fragment, so it also finds the views of a detail
        // screen that has replaced the list.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void calendarListsAYearsEventsByDayAndOpensOne() {
        CalendarFragment calendar = tapHome("Calendar", CalendarFragment.class);
        RecyclerView years = calendar.getView().findViewById(R.id.rv_years);
        // Row 0 of the years list is 2026; tapping it fills the events list for that year.
        assertEquals("2026", rowText(years, 0, R.id.dataTextView));
        tapRow(years, 0);
        RecyclerView events = calendar.getView().findViewById(R.id.rv_events);
        // There are three 2026 events. Row 2's time reads 6:00 PM - 8:00 PM in the list, while the
        // detail below shows the same event as 18:00 - 20:00.
        assertEquals(3, events.getAdapter().getItemCount());
        assertEquals("Winter Farmers Market", rowText(events, 0, R.id.eventTitle));
        assertEquals("Council Meeting", rowText(events, 1, R.id.eventTitle));
        assertEquals("6:00 PM - 8:00 PM", rowText(events, 2, R.id.eventTime));
        // the second event of a day leaves the day out
        assertEquals(View.INVISIBLE, tapRow(events, 2).findViewById(R.id.dayInfoLayout).getVisibility());
        // The tap on row 2 also opened that event; this wait covers the fragment change.
        TestServer.idleUntil("the event", () -> shown() instanceof CalendarDetailFragment);
        assertEquals("Holiday Lights Parade", text(R.id.tv_eventTitle));
        assertEquals("18:00 - 20:00", text(R.id.tv_eventTime));
        // Previous steps back one event in list order, from row 2 (Holiday Lights Parade) to row 1
        // (Council Meeting).
        main.findViewById(R.id.iv_eventPrev).performClick();
        assertEquals("Council Meeting", text(R.id.tv_eventTitle));
        assertEquals("City Hall, 100 Main St", text(R.id.tv_eventLocation));
    }

    @Test
    public void calendarShowsOnlyTheChosenYear() {
        CalendarFragment calendar = tapHome("Calendar", CalendarFragment.class);
        // Row 1 of the years list is the other year, which holds a single event.
        tapRow(calendar.getView().findViewById(R.id.rv_years), 1);
        RecyclerView events = calendar.getView().findViewById(R.id.rv_events);
        assertEquals(1, events.getAdapter().getItemCount());
        assertEquals("New Year Run", rowText(events, 0, R.id.eventTitle));
        // With events present, the empty-list message is GONE.
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.tv_noEvents).getVisibility());
        // back leaves the menu's pages for the home
        main.onBackPressed();
        TestServer.idleUntil("the home", () -> shown() instanceof HomeFragment);
        // A single child in the content frame shows that the calendar's pages were removed, not
        // left beneath the home.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());
    }

    @Test
    public void anEventWithoutPlaceHasNoMapButton() {
        CalendarFragment calendar = tapHome("Calendar", CalendarFragment.class);
        tapRow(calendar.getView().findViewById(R.id.rv_years), 0);
        // Row 0 of 2026 is the market, which has neither a place nor a time.
        tapRow(calendar.getView().findViewById(R.id.rv_events), 0);
        TestServer.idleUntil("the event", () -> shown() instanceof CalendarDetailFragment);
        assertEquals("Winter Farmers Market", text(R.id.tv_eventTitle));
        // The missing place makes the map button GONE and the missing time hides the time line. As
        // the first event, its previous arrow is INVISIBLE, so the arrow keeps its slot in the
        // layout.
        assertEquals(View.GONE, main.findViewById(R.id.btn_eventMap).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_eventTime).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_eventPrev).getVisibility());
    }

    @Test
    public void newsListsTheMenusNewsAndOpensTheirText() {
        CommonPageFragment page = tapHome("News", CommonPageFragment.class);
        ListView list = page.getView().findViewById(R.id.lv_news);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for item 0 outside any layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Parade Highlights", ((TextView) first.findViewById(R.id.news_itm_title)).getText().toString());
        // performItemClick calls the list's item click listener, as a real tap would.
        list.performItemClick(first, 0, 0);
        TestServer.idleUntil("the news text", () -> shown() instanceof WebViewFragment);
        WebView web = shown().getView().findViewById(R.id.webView1);
        // The news body is loaded as data with a base URL rather than as an address, so the check
        // searches the loaded HTML string.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Watch the best moments of the parade."));
    }

    @Test
    public void newsPhotosOpenTheGalleryAndVideosThePlayer() {
        CommonPageFragment page = tapHome("News", CommonPageFragment.class);
        // The photos button fills the grid with photo items. The videos button below refills this
        // same grid object, which is why grid is not looked up again.
        page.getView().findViewById(R.id.btn_newsPhotos).performClick();
        GridView grid = page.getView().findViewById(R.id.gv_news);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The gallery intent is run as a real activity so that the title it shows can be read.
        NewsImageGallery gallery = Robolectric.buildActivity(NewsImageGallery.class, intent).setup().get();
        assertEquals("main street reopens", ((TextView) gallery.findViewById(R.id.tv_img_title)).getText().toString());

        page.getView().findViewById(R.id.btn_newsVideos).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        // The player intent is run the same way; the video URI is then read back from the
        // VideoView's shadow.
        VideoViewAct player = Robolectric.buildActivity(VideoViewAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String video = shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
        assertTrue(video, video.endsWith("/pages/parade.mp4"));
    }

    @Test
    public void cityHallOpensItsFirstCategoryAndStepsThroughItsPeople() {
        // two categories are too few to choose from: the first one's page opens
        CityHallPageFragment page = tapHome("City Hall", CityHallPageFragment.class);
        // Looked up through main rather than through the fragment's view.
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.vp_common);
        // Page 1 of the pager is titled Council, the second of the two categories.
        assertEquals("Council", pager.getAdapter().getPageTitle(1).toString());
        ListView list = page.getView().findViewById(R.id.lv_cityHall);
        assertEquals(2, list.getAdapter().getCount());
        View mayor = list.getAdapter().getView(0, null, list);
        // The mayor row uses the platform's two-line ids, with the role in text2.
        assertEquals("Mayor", ((TextView) mayor.findViewById(android.R.id.text2)).getText().toString());
        list.performItemClick(mayor, 0, 0);
        TestServer.idleUntil("the city hall detail", () -> shown() instanceof CityHallDetailFragment);
        assertEquals("Jane Porter", text(R.id.txt_profile_name));
        // The body WebView is reached by position, as the third child of llContainer.
        WebView web = (WebView) ((android.view.ViewGroup) main.findViewById(R.id.llContainer)).getChildAt(2);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("office hours on Mondays"));
        main.findViewById(R.id.emailLayout).performClick();
        // The email row starts a mailto: intent built from the person's address.
        assertEquals("mailto:mayor@springfield.example", shadowOf(main).getNextStartedActivity().getData().toString());

        // Next moves to the category's second entry, which has no email and no designation. Those
        // views are GONE, while the call row still starts a tel: intent.
        main.findViewById(R.id.city_hall_iv_next).performClick();
        assertEquals("City Clerk's Office", text(R.id.txt_profile_name));
        assertEquals(View.GONE, main.findViewById(R.id.emailLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_profile_designation).getVisibility());
        main.findViewById(R.id.callLayout).performClick();
        assertEquals("tel:(555) 010-1002", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void placesChooseACategoryWhosePlacesOpenTheirHoursAndMaps() {
        // the phone starts the permission library's provider from its manifest entry
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        CategoryViewerFragment chooser = tapHome("Places", CategoryViewerFragment.class);
        GridView categories = chooser.getView().findViewById(R.id.gridView);
        // The chooser's adapter is only set once the categories have loaded, hence the wait on a
        // non-null adapter.
        TestServer.idleUntil("the categories", () -> categories.getAdapter() != null);
        assertEquals(5, categories.getAdapter().getCount());
        // Tapping category 0 replaces the chooser with a tabbed CommonPageFragment whose list
        // holds two places.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        TestServer.idleUntil("the category's page", () -> shown() instanceof CommonPageFragment);
        ListView list = shown().getView().findViewById(R.id.lv_items);
        assertEquals(2, list.getAdapter().getCount());
        // the next category's only place has a map of its own: its page is the map
        com.google.android.material.tabs.TabLayout strip = main.findViewById(R.id.tl_common);
        strip.getTabAt(1).select();
        TestServer.idleUntil("the landmark's map", () -> shown() instanceof com.my.city.app.common.placehotspot.PlaceHotSpotFragment);
        // The landmark is the only place in its category, so the map's next arrow is INVISIBLE.
        assertEquals(View.INVISIBLE, shown().getView().findViewById(R.id.place_map_next).getVisibility());
        strip.getTabAt(0).select();
        // Tab 0 is selected again, and the test keeps using the list reference it fetched before
        // switching tabs.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestServer.idleUntil("the place", () -> shown() instanceof PlaceDetailFragment);
        assertEquals("Washington Park", text(R.id.tv_placeTitle));
        // Next steps from the first place, Washington Park, to the second, Lincoln Library.
        main.findViewById(R.id.place_iv_next).performClick();
        assertEquals("Lincoln Library", text(R.id.tv_placeTitle));
        // no opening hours, but a point on the map
        assertEquals(View.GONE, main.findViewById(R.id.btn_placeHours).getVisibility());
        // Previous returns to Washington Park, which does have hours.
        main.findViewById(R.id.place_iv_prev).performClick();
        main.findViewById(R.id.btn_placeHours).performClick();
        TestServer.idleUntil("the hours", () -> shown() instanceof HoursOfOperationFragment);
        // The hours screen holds seven rows in timming_list.
        assertEquals(7, ((android.view.ViewGroup) main.findViewById(R.id.timming_list)).getChildCount());
        // popBackStackImmediate returns to the place detail synchronously, before the direction
        // button is clicked.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.btn_placeDirection).performClick();
        TestServer.idleUntil("the map", () -> shown() instanceof PlaceMapFragment);
        // The map opens on the first place, so its previous arrow is INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.place_map_prev).getVisibility());
    }

    @Test
    public void galleryOpensOnTheTappedItemsText() {
        CommonPageFragment page = tapHome("News", CommonPageFragment.class);
        ListView list = page.getView().findViewById(R.id.lv_news);
        java.util.List<com.my.city.app.beans.News> all = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.add((com.my.city.app.beans.News) list.getAdapter().getItem(i));
        }
        // The gallery is built straight from an intent here, so the news items it pages through
        // are placed in the static Constants.news first.
        com.my.city.app.utils.Constants.news = all;
        // IMG_POSITION 2 selects the third of the three items, whose title is checked below.
        Intent intent = new Intent(main, NewsImageGallery.class).putExtra("IMG_POSITION", 2);
        NewsImageGallery gallery = Robolectric.buildActivity(NewsImageGallery.class, intent).setup().get();
        assertEquals("library winter hours", ((TextView) gallery.findViewById(R.id.tv_img_title)).getText().toString());
    }

    @Test
    public void htmlTabsShowTheirTextOrTheirPageOrStartTheBrowser() {
        CategoryViewerFragment tabs = tapHome("City Services", CategoryViewerFragment.class);
        GridView list = tabs.getView().findViewById(R.id.gridView);
        TestServer.idleUntil("the tabs", () -> list.getAdapter() != null);
        // City Services opens a chooser whose grid holds three tabs.
        assertEquals(3, list.getAdapter().getCount());
        // Tab 2 opens outside the app: the click starts an ACTION_VIEW intent for the page instead
        // of showing a fragment.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/pages/about.html"));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Tab 1 shows its page inside the app. The wait needs a new fragment whose root view is an
        // HtmlTabView.
        TestServer.idleUntil("the second tab", () -> shown() != tabs && shown().getView() instanceof com.my.city.app.common.fragment.HtmlTabView);
        WebView web = shown().getView().findViewById(R.id.webView1);
        // the tab asks the server what the page is before showing it
        TestServer.idleUntil("the tab's page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/about.html"));
        // a phone link on a device without a dialer tells the user, and the app stays open
        shadowOf(main.getApplication()).checkActivities(true);
        // A true result means the client handled the tel: link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5551234"));
        assertEquals(main.getString(R.string.no_application_avail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).checkActivities(false);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tl_common)).getTabAt(0).select();
        // Waits for a different WebView, because the first tab's view replaces the second tab's.
        TestServer.idleUntil("the first tab", () -> shown().getView().findViewById(R.id.webView1) != web);
        WebView text = shown().getView().findViewById(R.id.webView1);
        // Tab 0 shows inline HTML text, which is checked in the loaded data.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Trash is picked up every Tuesday."));
    }

    /** Gives background loads half a second to finish and post their results. */
    private static void settle() {
        // 50 rounds of a 10 ms park, each followed by draining the main looper: 50 × 10 ms = 500
        // ms of real time for other threads, while their posted results still run.
        for (int i = 0; i < 50; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void peopleGridLoadsPastItsFirstFiftyAndOpensOne() {
        // the city has 50 more people than its two: stored as the content download stores them
        android.database.sqlite.SQLiteDatabase db = com.my.city.app.utils.UILApplication.application.getDbHelper().getWritableDatabase();
        // Inserts 50 rows under menu 111. For i = 0 this gives id "90", name "Stray 0" and sort
        // order "10", and for i = 49 it gives "949", "Stray 49" and "59".
        for (int i = 0; i < 50; i++) {
            db.execSQL("INSERT INTO people_object (people_id, menu_id, name, gender, age, image, description, sort_order)"
                    + " VALUES (?, '111', ?, '', '', '', '', ?)",
                    new Object[]{"9" + i, "Stray " + i, String.valueOf(10 + i)});
        }
        CategoryViewerFragment people = tapHome("People", CategoryViewerFragment.class);
        GridView grid = people.getView().findViewById(R.id.gridView);
        TestServer.idleUntil("the people", () -> grid.getAdapter() != null);
        // The grid shows a first page of 50.
        assertEquals(50, grid.getAdapter().getCount());
        // scrolling that stops at the top loads nothing; two quick stops at the bottom load the
        // next page once
        android.widget.AbsListView.OnScrollListener scrolling = org.robolectric.util.ReflectionHelpers.getField(grid, "mOnScrollListener");
        scrolling.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // settle() gives any load started by the idle state time to land before the unchanged
        // count of 50 is checked.
        settle();
        assertEquals(50, grid.getAdapter().getCount());
        // Selecting index 49, the last loaded item, moves the grid to its bottom. Idling the
        // looper applies the selection before the scroll events arrive.
        grid.setSelection(49);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two idle events in a row; the count must still rise to exactly 52, so the second stop
        // must not load the page again.
        scrolling.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scrolling.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.idleUntil("the next people", () -> grid.getAdapter().getCount() >= 52);
        // settle() lets a duplicate load show itself before the exact count is checked.
        settle();
        assertEquals(52, grid.getAdapter().getCount());
        // Mia is item 1 in the grid.
        View mia = grid.getAdapter().getView(1, null, grid);
        assertEquals("Mia", ((TextView) mia.findViewById(R.id.tv_peopleName)).getText().toString());
        grid.performItemClick(mia, 1, 1);
        TestServer.idleUntil("the person", () -> shown() instanceof com.my.city.app.common.fragment.FrPeopleObjDetail);
        assertEquals("Mia", text(R.id.tv_personName));
        assertEquals("2 years", text(R.id.tv_personAge));
        // trim() drops whitespace around the description text before comparing.
        assertEquals("Grey cat, friendly.", text(R.id.tv_personDescription).trim());
        // back leaves the person, which took the people grid's place, for the home
        main.onBackPressed();
        TestServer.idleUntil("the home", () -> shown() instanceof HomeFragment);
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());
    }

    @Test
    public void noticeBulletinsOpenOnAllNoticesThenTheirCategories() {
        CommonPageFragment page = tapHome("Notice Board", CommonPageFragment.class);
        ListView all = page.getView().findViewById(R.id.lv_items);
        assertEquals(3, all.getAdapter().getCount());
        // Notice rows are plain strings: the title, a newline, then the date.
        assertEquals("Zoning hearing\n2026-12-20", all.getAdapter().getItem(0));
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.vp_common);
        assertEquals("All notices", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Road Closures", pager.getAdapter().getPageTitle(1).toString());
        // Page 1 is the Road Closures category, shown in a different CommonPageFragment.
        pager.setCurrentItem(1);
        TestServer.idleUntil("the category", () -> shown() != page && shown() instanceof CommonPageFragment);
        ListView notices = shown().getView().findViewById(R.id.lv_items);
        assertEquals(2, notices.getAdapter().getCount());
        assertEquals("Elm St closed\n2026-12-14", notices.getAdapter().getItem(0));
        // Row 1 of the category opens its text in a WebViewFragment.
        notices.performItemClick(notices.getAdapter().getView(1, null, notices), 1, 1);
        TestServer.idleUntil("the notice", () -> shown() instanceof WebViewFragment);
        WebView web = shown().getView().findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("One lane of Oak Ave is closed."));
    }

    @Test
    public void aNewsVideoWithoutAddressIsRefused() {
        // A blank video_url, here a single space, makes VideoViewAct finish during setup and show
        // the invalid-address toast.
        VideoViewAct player = Robolectric.buildActivity(VideoViewAct.class,
                new Intent(main, VideoViewAct.class).putExtra("video_url", " ")).setup().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.invalid_video_url), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
