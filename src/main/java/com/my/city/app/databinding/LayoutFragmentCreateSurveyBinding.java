package com.my.city.app.databinding;

import android.view.View;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.R;

/**
 * The binding of layout/layout_fragment_create_survey.xml as the data-binding compiler generates it: one field per view
 * with an id. The layout is plain, so the views are found by id.
 */
public class LayoutFragmentCreateSurveyBinding extends ViewDataBinding {
    public final LinearLayout formContainer;
    public final TextView formTitle;
    public final Button submit;

    public LayoutFragmentCreateSurveyBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        formContainer = root.findViewById(R.id.form_container);
        formTitle = root.findViewById(R.id.form_title);
        submit = root.findViewById(R.id.submit);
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
