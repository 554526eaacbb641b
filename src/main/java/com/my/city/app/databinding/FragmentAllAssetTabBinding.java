package com.my.city.app.databinding;

import android.view.View;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.R;

/**
 * The binding of layout/fragment_all_asset_tab.xml as the data-binding compiler generates it: one field per view
 * with an id. The layout is plain, so the views are found by id.
 */
public class FragmentAllAssetTabBinding extends ViewDataBinding {
    public final RecyclerView list;
    public final TextView noRecord;
    public final SwipeRefreshLayout refreshLayout;

    public FragmentAllAssetTabBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        list = root.findViewById(R.id.list);
        noRecord = root.findViewById(R.id.no_record);
        refreshLayout = root.findViewById(R.id.refresh_layout);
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
