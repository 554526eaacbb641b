/*
 * Gives code typed access to the survey tab layout's tab strip, pager, search box and search row,
 * each looked up once by id when the binding is built; since the layout declares no variables, the
 * binding overrides do nothing and report no pending work.
 */
package com.my.city.app.databinding;

import android.view.View;

import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.R;

/**
 * The binding of layout/fragment_survey_tab.xml as the data-binding compiler generates it: one field per view
 * with an id. The layout is plain, so the views are found by id.
 */
public class FragmentSurveyTabBinding extends ViewDataBinding {
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final EditText searchEdit;
    public final LinearLayout searchLayout;

    public FragmentSurveyTabBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        searchEdit = root.findViewById(R.id.search_edit);
        searchLayout = root.findViewById(R.id.search_layout);
        // Stores this binding on the root view as its tag, so it can later be found from that
        // view.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id because the layout has no variables to set.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
