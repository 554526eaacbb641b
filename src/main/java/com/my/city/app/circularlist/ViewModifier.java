package com.my.city.app.circularlist;

import android.view.View;
import android.widget.AbsListView;

/**
 * Changes a list's child view according to its place in the list.
 */
public abstract class ViewModifier {
    abstract void applyToView(View view, AbsListView parent);
}
