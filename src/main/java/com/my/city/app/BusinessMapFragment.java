/*
 * Looks up the business by its id in the local database and puts a marker with its name and
 * address on a MapView, zoomed to level 15. The title comes straight from the business_name
 * argument, so it shows even when no business is found. The fragment forwards its onViewCreated,
 * onResume, onPause and onDestroyView calls to the MapView, which stays null when no business was
 * found; the later calls check for that.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.beans.Business;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

/**
 * A business on the map (args business_id, business_parent_id, business_name, from). With from
 * "direction" it also opens the directions to it.
 */
public class BusinessMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_map_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            final Business business = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getBusinessById(getArguments().getString("business_id", ""));
            MainActivity.actionbar_tv_title.setText(getArguments().getString("business_name", ""));
            if (business == null) {
                return;
            }
            // The stored latitude and longitude are strings, turned into numbers by
            // Functions.getDouble.
            final LatLng point = new LatLng(Functions.getDouble(business.getBusiness_latitude()), Functions.getDouble(business.getBusiness_longitude()));
            mapView = view.findViewById(R.id.map_business);
            // MapView needs its host's lifecycle forwarded, starting with onCreate and the saved
            // state, before the map can be fetched.
            mapView.onCreate(savedInstanceState);
            // The marker and camera are set once the map is ready, which can be after this method
            // returns.
            mapView.getMapAsync(map -> {
                map.addMarker(new MarkerOptions().position(point).title(business.getBusiness_name()).snippet(business.getBusiness_address()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            });
            if ("direction".equalsIgnoreCase(getArguments().getString("from", ""))) {
                // Directions open at once, on top of the map already set up.
                Functions.showDirection(getActivity(), point, business.getBusiness_name());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }
}
