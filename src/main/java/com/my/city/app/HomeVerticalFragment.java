/*
 * Builds the grid home. On view creation it sets the home action bar, reads the dashboard menu of
 * the first stored city and hands it to a pager adapter, three rows to a page. A tap passes the
 * menu at that index to MainActivity, which records it as the open menu and opens either the
 * log-in or the page. It relies on MainActivity.instance being set before the view is created.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.adapter.VerticalDashboardAdapter;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The home of dashboard type 2: the menu as pages of a three by three grid.
 */
public class HomeVerticalFragment extends HomePageBaseFragment {
    /**
     * Rows per grid page, handed to the adapter.
     */
    private static final int GRID_ROWS = 3;
    /**
     * Starts empty, so the adapter gets a list even when no city is stored; menuClick indexes into
     * this list.
     */
    private List<DashboardMenu> dashboardMenus = new ArrayList<>();
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_vertical, container, false);
        // Found before setData runs, since setData sets its adapter.
        pager = view.findViewById(R.id.vp_dashboard);
        MainActivity.instance.setHomeHeader();
        setData();
        return view;
    }

    @Override
    public void setData() {
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // With no stored city the list is left as it was, which is empty on the first call.
        if (!MainActivity.cityInfo.isEmpty()) {
            dashboardMenus = parser.getDashboardMenu(DBParser.getDashBoard_All, MainActivity.cityInfo.get(0));
        }
        pager.setAdapter(new VerticalDashboardAdapter(this, dashboardMenus, GRID_ROWS));
    }

    /**
     * Opens the menu item tapped in the grid.
     */
    public void menuClick(String name, int index) {
        // The index is a position in dashboardMenus as given to the adapter; an index outside it
        // throws.
        DashboardMenu menu = dashboardMenus.get(index);
        MainActivity.menuSIndex = index;
        MainActivity.identifyData(menu);
        // openLoginPage returns true when it opened the log-in, and the page then opens after a
        // successful log-in; so openAppPage runs only when no log-in is needed.
        if (!MainActivity.openLoginPage(getActivity(), menu, menu.getmenu_item_id(), true)) {
            MainActivity.instance.openAppPage(index, menu);
        }
    }

    @Override
    public void onResume() {
        // Every time the home resumes, the side menu button is shown and the drawer unlocked.
        MainActivity.instance.showHideDrawer(true);
        super.onResume();
    }
}
