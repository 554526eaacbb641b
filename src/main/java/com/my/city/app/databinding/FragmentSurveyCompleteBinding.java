package com.my.city.app.databinding;

import android.view.View;

import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.R;

/**
 * The binding of layout/fragment_survey_complete.xml as the data-binding compiler generates it: one field per view
 * with an id. The layout is plain, so the views are found by id.
 */
public class FragmentSurveyCompleteBinding extends ViewDataBinding {
    public final Button doneBtn;

    public FragmentSurveyCompleteBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        doneBtn = root.findViewById(R.id.done_btn);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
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
