package com.my.city.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SwipeableViewPagerAdapter. Adapter class for {@link ViewPager}
 */
public class SwipeableViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The fragment pages.
     */
    private List<Fragment> fragmentPages;

    /**
     * Instantiates a new SwipeableViewPagerAdapter.
     *
     * @param fragmentManager the fragment manager
     * @param pages           the pages
     */
    public SwipeableViewPagerAdapter(final FragmentManager fragmentManager, final List<Fragment> pages) {
        super(fragmentManager);
        // A copy is taken so later changes to the caller's list do not alter the pager. A null
        // list gives an empty pager.
        if (pages != null) {
            fragmentPages = new ArrayList<>(pages);
        } else {
            fragmentPages = new ArrayList<>();
        }
    }

    @Override
    public Fragment getItem(final int position) {
        // FragmentPagerAdapter calls this only when the fragment for this position is not already
        // held by the FragmentManager.
        return fragmentPages.get(position);
    }

    @Override
    public int getCount() {
        return fragmentPages.size();
    }

}
