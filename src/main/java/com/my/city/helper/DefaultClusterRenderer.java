/*
 * Customizes map marker clustering. Groups form only when a global flag allows it and the group is
 * large enough, and single items may get a colored marker in place of the library default.
 */
package com.my.city.helper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.Print;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

public class DefaultClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer {
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
    }

    /**
     * With the flag on, a group of 6 items shows as one cluster while a group of 5 shows as 5
     * separate markers. With the flag off nothing clusters.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // cluster has more than 5 items
        return Constants.shouldCluster_zoom && cluster.getSize() > 5;
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        // The library defaults are applied first, so only the icon is overridden. Items that are
        // not ClusterItemBean, or that ask for the default marker, keep it, and a failure while
        // building the icon is only logged.
        super.onBeforeClusterItemRendered(item, markerOptions);
        try {
            if (item instanceof ClusterItemBean) {
                ClusterItemBean clusterItem = (ClusterItemBean) item;
                if (!clusterItem.isUseDefaultMarker()) {
                    markerOptions.icon(Functions.getMarkerDescriptor(clusterItem.getColor()));
                }
            }
        } catch (Exception e) {
            Print.e(e);
        }
    }
}
