package com.my.city.app;

import androidx.fragment.app.Fragment;

/**
 * A home screen: it shows the city's dashboard menu, read by {@link #setData()}.
 */
public abstract class HomePageBaseFragment extends Fragment {

    /**
     * Reads the city and its dashboard menu from the content database into the screen.
     */
    public abstract void setData();
}
