/*
 * Maps tab positions to the account, usage and history pages and their titles, using the same
 * position switch in both places so titles match pages. Every page is built with the parent
 * fragment passed in through setParentFragment, so that setter has to run before the pager first
 * asks for a page.
 */
package com.my.city.app.utilitybilling.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.my.city.app.BaseFragment;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.fragment.UBAccountFragment;
import com.my.city.app.utilitybilling.fragment.UBHistoryFragment;
import com.my.city.app.utilitybilling.fragment.UBUsageFragment;
import com.my.city.app.utils.Constants;

/**
 * The tabs of the utility bills: accounts, usage and history, in the order of the tab titles. Each
 * page reads the accounts from the parent fragment.
 */
public class UBDetailViewPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;
    private BaseFragment parentFragment;

    public UBDetailViewPagerAdapter(FragmentManager fm, int tabCount) {
        // With this behaviour only the visible page is resumed; pages beside it stay created but
        // not resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    /**
     * Read when a page is first created; pages made before this call receive null.
     */
    public void setParentFragment(UtilityBillingMainFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 1 and 2 give usage and history; 0 and any other value give the accounts page.
        switch (position) {
            case 1:
                return new UBUsageFragment(parentFragment);
            case 2:
                return new UBHistoryFragment(parentFragment);
            default:
                return new UBAccountFragment(parentFragment);
        }
    }

    @Override
    public int getCount() {
        // Set by the caller; any count above three adds further accounts pages.
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same mapping as getItem, so any position beyond 2 is titled as accounts.
        switch (position) {
            case 1:
                return Constants.ub_usage_tab_text;
            case 2:
                return Constants.ub_history_tab_text;
            default:
                return Constants.ub_account_tab_text;
        }
    }
}
