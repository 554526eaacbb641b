package com.my.city.app.beans;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A map marker for the cluster manager. index points back into the list the markers were built
 * from; color is the marker colour used when useDefaultMarker is false.
 */
public class ClusterItemBean implements ClusterItem {

    private final LatLng position;
    private final int index;
    private final int color;
    private final String title;
    private final boolean useDefaultMarker;

    public ClusterItemBean(double latitude, double longitude, int index, int color, String title, boolean useDefaultMarker) {
        this.position = new LatLng(latitude, longitude);
        this.index = index;
        this.color = color;
        this.title = title;
        this.useDefaultMarker = useDefaultMarker;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public boolean isUseDefaultMarker() {
        return useDefaultMarker;
    }
}
