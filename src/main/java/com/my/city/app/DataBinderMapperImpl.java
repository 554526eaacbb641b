/*
 * Maps a layout resource id to the generated binding class for that layout, built around a view
 * that is already inflated. The array overload binds only the first view. Tag and binding-id
 * lookups always return no answer: 0 and null.
 */
package com.my.city.app;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.databinding.FragmentAllAssetTabBinding;
import com.my.city.app.databinding.FragmentSurveyCompleteBinding;
import com.my.city.app.databinding.FragmentSurveyTabBinding;
import com.my.city.app.databinding.LayoutFragmentCreateSurveyBinding;
import com.my.city.app.databinding.LayoutFragmentSurveyResultBinding;

/**
 * The app module's layouts with a binding class, as the data-binding compiler maps them. The
 * layouts are plain (no &lt;layout&gt; root), so the bindings find their views by id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_survey_tab) {
            return new FragmentSurveyTabBinding(component, view);
        } else if (layoutId == R.layout.fragment_all_asset_tab) {
            return new FragmentAllAssetTabBinding(component, view);
        } else if (layoutId == R.layout.fragment_survey_complete) {
            return new FragmentSurveyCompleteBinding(component, view);
        } else if (layoutId == R.layout.layout_fragment_create_survey) {
            return new LayoutFragmentCreateSurveyBinding(component, view);
        } else if (layoutId == R.layout.layout_fragment_survey_result) {
            return new LayoutFragmentSurveyResultBinding(component, view);
        }
        // Any layout id not listed here yields null, so a caller gets no binding for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array gives null; with several roots only views[0] is bound, so {a, b}
        // gives the binding of a.
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag maps to 0, so no layout is found from a tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Every binding id maps to null, so no id has a readable name here.
        return null;
    }
}
