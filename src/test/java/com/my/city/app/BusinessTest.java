/*
 * Drives the businesses feature of MainActivity under Robolectric against a local test server. On
 * that server the opened category lists three businesses and the Local Deals page lists two. setUp
 * resets the static navigation values and the sort flag, starts the activity and waits for the
 * home menu. Helpers then open the Businesses item, find the fragment on screen and read the
 * ViewPager's current page. Each test acts through real views, idles until the server's reply
 * changes the screen, then checks visible text, toasts or what BusinessApi stored on the server.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.beans.Business;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.server.BusinessApi;
import com.my.city.server.CityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The businesses menu from the home against the replacement server: the list of a category
 * (sorted by name or distance, searched), a business's detail, its check-in and its opinions.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
    private MainActivity main;
    private CityServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // These statics outlive any single activity, so they are reset here to keep one test's
        // navigation from changing where the next test starts.
        Constants.objType = 0;
        Constants.content_id = "";
        Constants.businessPager_Pos = 0;
        // Name order is the starting order the tests expect; the distance test then changes it.
        BusinessFragment.isAlphabeticSorting = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home menu titles have loaded before any test taps one.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    private BusinessFragment openBusinesses() {
        RequestPatrolTest.tapHomeItem(main, "Businesses");
        // Returns only once the current page's list has at least one row.
        TestServer.idleUntil("the business list", () -> names().size() > 0);
        return (BusinessFragment) shown();
    }

    private Fragment shown() {
        return RequestPatrolTest.screen(main);
    }

    private ListView list() {
        // Returns null while another screen is shown or before the view exists, so idle conditions
        // can poll it without throwing.
        if (!(shown() instanceof BusinessFragment) || shown().getView() == null) {
            return null;
        }
        ViewPager pager = shown().getView().findViewById(R.id.vp_business);
        // A FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so this
        // tag finds the page currently on screen.
        Fragment page = shown().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.listview);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = list();
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Names are read in adapter order, which is the order shown on screen.
                names.add(((Business) list.getAdapter().getItem(i)).getBusiness_name());
            }
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void businessesListACategoryByNameAndSearchIt() {
        BusinessFragment businesses = openBusinesses();
        assertEquals("Businesses", MainActivity.actionbar_tv_title.getText().toString());
        assertEquals("[Alpha Pizza, Main Street Cafe, Zeta Diner]", names().toString());
        EditText search = businesses.getView().findViewById(R.id.et_busi_search);
        // The lower-case query "diner" still matches Zeta Diner, so the search ignores case. It is
        // triggered through the keyboard's search action.
        search.setText("diner");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil("the search result", () -> names().size() == 1);
        assertEquals("[Zeta Diner]", names().toString());
        View page = (View) list().getParent();
        // The counter shows the count followed by "results", even when there is one.
        assertEquals("1 results", ((TextView) page.findViewById(R.id.tv_listCounter)).getText().toString());
        search.setText("sushi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil("no result", () -> names().isEmpty());
        // An empty result shows the no-result layout.
        assertEquals(View.VISIBLE, ((LinearLayout) page.findViewById(R.id.ll_noResult)).getVisibility());
    }

    @Test
    public void localDealsPageListsTheDealsOfEveryCategoryAndBackLeavesADetail() {
        BusinessFragment businesses = openBusinesses();
        ViewPager pager = businesses.getView().findViewById(R.id.vp_business);
        // The pager's second page is Local Deals, which lists deals from every category.
        assertEquals("Local Deals", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        TestServer.idleUntil("the local deals", () -> names().toString().equals("[Corner Books, Main Street Cafe]"));
        list().getAdapter().getView(0, null, list()).performClick();
        TestServer.idleUntil("the detail", () -> shown() instanceof BusinessDetailFragment && shown().getView() != null);
        assertEquals("Corner Books", text(R.id.tv_busi_name));
        // Going back from the detail must return to the business list with the Local Deals rows
        // still there.
        main.onBackPressed();
        TestServer.idleUntil("the list again", () -> shown() instanceof BusinessFragment && list() != null);
        // Runs pending main-thread work so the restored list has finished binding before its names
        // are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("[Corner Books, Main Street Cafe]", names().toString());
        EditText search = shown().getView().findViewById(R.id.et_busi_search);
        search.setText("books");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching still filters the deals after coming back from the detail.
        TestServer.idleUntil("the search after back", () -> names().toString().equals("[Corner Books]"));
    }

    @Test
    public void sortButtonOrdersByDistanceToTheUser() {
        // The user's location is set before the list opens so the distance sort has a point to
        // measure from. The list still opens in name order.
        AppPreference.getInstance(main).setUserLastLocation(new LatLng(39.8010, -89.6480));
        BusinessFragment businesses = openBusinesses();
        assertEquals("Alpha Pizza", names().get(0));
        businesses.getView().findViewById(R.id.btn_busi_sort).performClick();
        // The sort button switches to distance order. The test waits for both a full list and a
        // new first row.
        TestServer.idleUntil("the nearest first", () -> names().size() == 3 && names().get(0).equals("Zeta Diner"));
        assertEquals("[Zeta Diner, Main Street Cafe, Alpha Pizza]", names().toString());
    }

    @Test
    public void businessDetailChecksInAndTakesOpinions() {
        openBusinesses();
        ListView list = list();
        // In name order, row 1 is Main Street Cafe.
        list.getAdapter().getView(1, null, list).performClick();
        TestServer.idleUntil("the detail", () -> shown() instanceof BusinessDetailFragment && shown().getView() != null);
        assertEquals("Main Street Cafe", text(R.id.tv_busi_name));
        assertEquals("100 Main St, Springfield, IL", text(R.id.tv_busi_address));
        LinearLayout opinions = main.findViewById(R.id.ll_busi_opinions);
        // With no opinions yet, the container holds a single placeholder text.
        TestServer.idleUntil("the opinions", () -> opinions.getChildCount() == 1);
        assertEquals(main.getString(R.string.biz_no_opinions), ((TextView) opinions.getChildAt(0)).getText().toString());

        main.findViewById(R.id.btn_busi_checkin).performClick();
        TestServer.idleUntil("the check-in", () -> !text(R.id.tv_busi_checkins).isEmpty());
        assertEquals("Check-ins: 1", text(R.id.tv_busi_checkins));
        // The check-in is stored on the server as well as shown on the detail screen.
        assertEquals(1, BusinessApi.of(server).checkIns("703"));

        ((EditText) main.findViewById(R.id.et_busi_opinion)).setText("Great coffee");
        main.findViewById(R.id.btn_busi_opinion).performClick();
        // The new opinion replaces the placeholder as the container's first child.
        TestServer.idleUntil("the new opinion", () -> ((TextView) opinions.getChildAt(0)).getText().toString().startsWith("Great coffee"));
    }

    @Test
    public void anEmptyOpinionIsRefused() {
        openBusinesses();
        ListView list = list();
        list.getAdapter().getView(0, null, list).performClick();
        TestServer.idleUntil("the detail", () -> shown() instanceof BusinessDetailFragment && shown().getView() != null);
        LinearLayout opinions = main.findViewById(R.id.ll_busi_opinions);
        TestServer.idleUntil("the opinions", () -> opinions.getChildCount() == 1);
        // Submitting an empty opinion must show the refusal toast and leave the placeholder in
        // place.
        main.findViewById(R.id.btn_busi_opinion).performClick();
        TestServer.idleUntil("the refusal", () -> "Please write your opinion.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.biz_no_opinions), ((TextView) opinions.getChildAt(0)).getText().toString());
    }

    @Test
    public void mapButtonSwitchesThePageToTheMapAndTheDetailOpensTheBusinessMap() {
        BusinessFragment businesses = openBusinesses();
        View page = (View) list().getParent();
        page.findViewById(R.id.iv_busi_mapView).performClick();
        // The map button hides the list, shows the map layout and hides the sort button. The list
        // button then brings the sort button back.
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.map_relative_layout).getVisibility());
        assertEquals(View.GONE, businesses.getView().findViewById(R.id.btn_busi_sort).getVisibility());
        page.findViewById(R.id.iv_busi_ListView).performClick();
        assertEquals(View.VISIBLE, businesses.getView().findViewById(R.id.btn_busi_sort).getVisibility());

        // Row 2 is Zeta Diner, whose name becomes the action bar title on its map screen.
        list().getAdapter().getView(2, null, list()).performClick();
        TestServer.idleUntil("the detail", () -> shown() instanceof BusinessDetailFragment && shown().getView() != null);
        main.findViewById(R.id.btn_busi_map).performClick();
        TestServer.idleUntil("the map", () -> shown() instanceof BusinessMapFragment);
        assertEquals("Zeta Diner", MainActivity.actionbar_tv_title.getText().toString());
    }

    @Test
    public void businessDetailRatingOpensTheFeedbackThatTheServerStores() {
        openBusinesses();
        list().getAdapter().getView(0, null, list()).performClick();
        TestServer.idleUntil("the detail", () -> shown() instanceof BusinessDetailFragment && shown().getView() != null);
        ((RatingBar) main.findViewById(R.id.rb_busi_rating)).setRating(4);
        TestServer.idleUntil("the feedback", () -> shown() instanceof FeedbackNoteFragment && shown().getView() != null);
        ((EditText) main.findViewById(R.id.edt_addNotes)).setText("Tasty");
        main.findViewById(R.id.rai_submitBt).performClick();
        // Submitting the notes opens a contact dialog, which is taken as the latest dialog shown.
        Dialog contact = ShadowDialog.getLatestDialog();
        ((EditText) contact.findViewById(R.id.edt_firstName)).setText("Jo");
        ((EditText) contact.findViewById(R.id.edt_lastName)).setText("Park");
        ((EditText) contact.findViewById(R.id.edt_email)).setText("jo@example.com");
        contact.findViewById(R.id.rai_login_submit).performClick();
        // Feedback already stored is counted first, so the new entry is the one at index before.
        int before = BusinessApi.of(server).feedback().size();
        TestServer.idleUntil("the stored feedback", () -> BusinessApi.of(server).feedback().size() > before);
        com.google.gson.JsonObject stored = BusinessApi.of(server).feedback().get(before);
        // The stored record holds the business id, the rating as text and the notes.
        assertEquals("702", stored.get("business_id").getAsString());
        assertEquals("4", stored.get("rating").getAsString());
        assertEquals("Tasty", stored.get("notes").getAsString());
        // Once the feedback is sent, the app goes back to the business detail.
        TestServer.idleUntil("the detail again", () -> shown() instanceof BusinessDetailFragment);
    }
}
