package com.my.city.app.common;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The pages of a content menu; a new menu starts at its first category. Its pages (city hall,
 * places, calendar, report an issue, ...) come from CommonViewpagerFragmentAdapter, which joins the
 * build with the report-an-issue screens it names; until then this class holds the state its
 * callers share.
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
    public void onResume() {
        super.onResume();
        for (FragmentBackLoadListener listener : new ArrayList<>(fragmentBackLoadListeners)) {
            listener.onFragmentVisible();
        }
    }
}
