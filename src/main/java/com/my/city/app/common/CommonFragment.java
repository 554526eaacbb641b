package com.my.city.app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.R;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.pageradapter.CommonViewpagerFragmentAdapter;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a content menu, as the category screen opens them (arguments of
 * Functions.getCommonBundle()): a page strip over a pager whose pages (city hall, places, calendar,
 * report an issue, ...) come from CommonViewpagerFragmentAdapter, opening at Constants.Cat_Pos.
 */
public class CommonFragment extends Fragment {
    public static int selectedCategory;
    public static int selectedSubCategory;
    /** Whether the pages are the sub-categories of a category rather than categories. */
    public static boolean HAS_SUB;
    /** Whether a menu with a single place opens that place's page at once. */
    public static boolean isOpenPlaceDetailPageOnLaunch;
    /** The view of the open menu's pages, kept while the menu is open; null for a new menu. */
    public static View v;
    /** The pages told when the user comes back to them from a screen opened over them. */
    public static ArrayList<FragmentBackLoadListener> fragmentBackLoadListeners = new ArrayList<>();
    private final MutableLiveData<Bundle> filterOptionChange = new MutableLiveData<>();

    /** A page that wants to know when it shows again after a screen over it was closed. */
    public interface FragmentBackLoadListener {
        void onFragmentVisible();
    }

    public static void registerChildLoadListener(FragmentBackLoadListener listener) {
        if (!fragmentBackLoadListeners.contains(listener)) {
            fragmentBackLoadListeners.add(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v != null) {
            // back from a screen opened over the pages: the same pages, on the same page
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            return v;
        }
        v = inflater.inflate(R.layout.fragment_common, container, false);
        Bundle bundle = getArguments();
        String parentId = bundle.getString("parent_id", "");
        String parentName = bundle.getString("parent_name", "");
        String menuType = Functions.trim(bundle.getString("menu_type", ""));
        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // the city's content has no sub-categories: the pages are the menu's categories
        HAS_SUB = false;
        CommonViewpagerFragmentAdapter adapter;
        if (menuType.equalsIgnoreCase("HTMLTABBED")) {
            adapter = new CommonViewpagerFragmentAdapter(getChildFragmentManager(), parentName,
                    dbParser.getHtmlTabs(String.format(DBParser.getHtmlTabs, parentId)), filterOptionChange);
        } else if (menuType.equalsIgnoreCase("noticebulletin")) {
            // the local "All notices" entry first, as on the category screen (Cat_Pos counts it)
            List<NoticeCategory> noticeCategories = dbParser.getNoticeCategories(String.format(DBParser.getNoticeCategory_Menu, parentId));
            if (noticeCategories.size() > 0) {
                noticeCategories.add(0, Functions.createLocalNoticeCategoryObject(noticeCategories.get(0).getMenu_id()));
            }
            adapter = new CommonViewpagerFragmentAdapter(getChildFragmentManager(), parentName, noticeCategories, filterOptionChange);
        } else {
            adapter = new CommonViewpagerFragmentAdapter(getChildFragmentManager(),
                    dbParser.getCategory(String.format(DBParser.getCategory_Some, parentId)), parentName, filterOptionChange);
        }
        ViewPager pager = v.findViewById(R.id.vp_common);
        pager.setAdapter(adapter);
        pager.setCurrentItem(Constants.Cat_Pos);
        // a single page (calendar, report an issue, businesses) has no strip
        TabLayout strip = v.findViewById(R.id.tl_common);
        if (adapter.getCount() > 1) {
            strip.setupWithViewPager(pager);
        } else {
            strip.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // not when the back stack is emptied through it (going home): only when its pages show
        if (getParentFragmentManager().findFragmentById(R.id.content_frame) != this) {
            return;
        }
        for (FragmentBackLoadListener listener : new ArrayList<>(fragmentBackLoadListeners)) {
            listener.onFragmentVisible();
        }
    }
}
