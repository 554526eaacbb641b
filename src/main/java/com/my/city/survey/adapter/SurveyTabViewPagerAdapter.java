/*
 * Position 0 yields an OpenSurveyFragment and every other position a ClosedSurveyFragment. Both
 * get the parent fragment and the shared view model. The page count is whatever was passed in.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed. setParentFragment has
 * to be called before pages or titles are requested, because getItem passes the parent on and
 * getPageTitle calls it.
 */
package com.my.city.survey.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.my.city.app.R;
import com.my.city.survey.ClosedSurveyFragment;
import com.my.city.survey.OpenSurveyFragment;
import com.my.city.survey.SurveyTabFragment;
import com.my.city.survey.viewmodel.SurveyTabViewModel;

/**
 * The pages of the survey tabs: open surveys first, then closed ones, both fed by the tab screen's
 * view model.
 */
public class SurveyTabViewPagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;
    private final SurveyTabViewModel surveyTabViewModel;
    private SurveyTabFragment parentFragment;

    public SurveyTabViewPagerAdapter(FragmentManager fragmentManager, int tabCount, SurveyTabViewModel surveyTabViewModel) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
        this.surveyTabViewModel = surveyTabViewModel;
    }

    public void setParentFragment(SurveyTabFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // With a tabCount above 2, positions 1 and up would all be closed-survey pages.
            return OpenSurveyFragment.getInstance(parentFragment, surveyTabViewModel);
        }
        return ClosedSurveyFragment.getInstance(parentFragment, surveyTabViewModel);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /** The tab titles, which setupWithViewPager takes from here. */
    @Override
    public CharSequence getPageTitle(int position) {
        // getString needs the parent fragment set and attached to a context. Any position other
        // than 0 is titled as closed.
        return parentFragment.getString(position == 0 ? R.string.lbl_open : R.string.lbl_closed);
    }
}
