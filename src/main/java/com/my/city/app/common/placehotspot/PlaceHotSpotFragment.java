package com.my.city.app.common.placehotspot;

import com.my.city.app.PlaceMapFragment;

/**
 * The map page of a place that is opened directly from its category: the place's map with its
 * spot, read from the same arguments as {@link PlaceMapFragment} (place_id, place_name,
 * place_parent_id).
 */
public class PlaceHotSpotFragment extends PlaceMapFragment {
}
