package com.my.city.app.common.placehotspot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.PlaceMapFragment;

/**
 * The map page of a place that is opened directly from its category: the place's map with its
 * spot, read from the same arguments as {@link PlaceMapFragment} (place_id, place_name,
 * place_parent_id), the map being the place's own drawing ("from" kml).
 */
public class PlaceHotSpotFragment extends PlaceMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().putString("from", "kml");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
