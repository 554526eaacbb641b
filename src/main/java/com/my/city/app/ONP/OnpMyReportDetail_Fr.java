/*
 * Shows the details of one OnpReport received in the fragment arguments under "ONPRequest".
 * onViewCreated reads the report, binds the text views and drives a MapView by hand: create and
 * resume now, pause and destroy in onDestroyView. It then asks for the map asynchronously. setData
 * fills the text immediately. googleMapInit runs later from onMapReady and shows a locked,
 * non-interactive map centred on the report with a single marker.
 */
package com.my.city.app.ONP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.OnpReport;
import com.my.city.app.utils.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnpMyReportDetail_Fr extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onViewCreated before setData runs or the map callback can fire; both read it
     * without a null check.
     */
    private OnpReport onpReport;
    private CustomTextView txt_State,txt_Number,txt_Vin,txt_Make,txt_Model,txt_Color,txt_Notes,txt_Address, report_id, report_date;
    private MapView mMapView;
    /**
     * Null until onMapReady delivers the map.
     */
    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        // Null parent, so the container's layout params are not applied to the root.
        return inflater.inflate(R.layout.onp_my_report_detail, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires non-null arguments holding an OnpReport under "ONPRequest"; otherwise this line
        // throws.
        onpReport = (OnpReport) getArguments().getSerializable("ONPRequest");
        txt_State = view.findViewById(R.id.txt_State);
        report_id = view.findViewById(R.id.report_id);
        report_date = view.findViewById(R.id.report_date);
        txt_Number = view.findViewById(R.id.txt_Number);
        txt_Vin = view.findViewById(R.id.txt_Vin);
        txt_Make = view.findViewById(R.id.txt_Make);
        txt_Model= view.findViewById(R.id.txt_Model);
        txt_Color= view.findViewById(R.id.txt_Color);
        txt_Address= view.findViewById(R.id.txt_Address);
        txt_Notes= view.findViewById(R.id.txt_Notes);

        mMapView = (MapView) view.findViewById(R.id.mapview);
        if (mMapView != null) {
            // The MapView's lifecycle is forwarded manually here, and its pause and destroy happen
            // in onDestroyView.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();
            mMapView.setEnabled(false);
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    googleMap = mMap;
                    googleMapInit();
                }
            });
        }

        // Runs right away, independent of map readiness, so the text shows even if the map never
        // loads.
        setData();
    }


    private void googleMapInit() {

        try {

            // Guards against a null map delivered to the callback.
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                // All controls and gestures end up off, so the map acts as a static preview of the
                // location.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                // Removes any earlier overlays before the single report marker is added.
                googleMap.clear();

                // Latitude and longitude are strings parsed with Double.valueOf. A non-numeric
                // value throws NumberFormatException, caught below, leaving the map with no camera
                // move or marker.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(
                                Double.valueOf(onpReport.getLatitude()),
                                Double.valueOf(onpReport.getLongitude()))) // Sets the center of the map to the report location
                        .zoom(16) // Sets the zoom
                        .build(); // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                MarkerOptions marker = new MarkerOptions()
                        .position(
                                new LatLng(
                                        Double.valueOf(onpReport.getLatitude()),
                                        Double.valueOf(onpReport.getLongitude())));

                // The marker title is the report's location text and its icon comes from a
                // drawable resource.
                marker.title(onpReport.getLocation());
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_locaotr));

                googleMap.addMarker(marker);

            }
        } catch (NumberFormatException e) {
            // Only number-format failures are caught here; other exceptions propagate out of
            // onMapReady.
            Print.log(e);
        }
    }

    private void setData() {
        txt_Address.setText(onpReport.getLocation());
        txt_Number.setText(onpReport.getPlate_number());
        txt_State.setText(onpReport.getPlate_state());
        // VIN and notes fall back to "-" when empty; the other fields are shown exactly as
        // returned.
        txt_Vin.setText(onpReport.getVin().length() > 0?onpReport.getVin():"-");
        txt_Notes.setText(onpReport.getNotes().length() > 0?onpReport.getNotes():"-");
        txt_Model.setText(onpReport.getVehicle_model());
        txt_Make.setText(onpReport.getVehicle_make());
        txt_Color.setText(onpReport.getVehicle_color());

        report_id.setText("REQ # "+onpReport.getId());
        // The timestamp string counts seconds; multiplying by 1000 gives Date's milliseconds, e.g.
        // "1600000000" becomes 1600000000000. It is formatted as month abbreviation, day and
        // four-digit year in the default locale and time zone.
        report_date.setText(new SimpleDateFormat("MMM dd, yyyy").format(new Date(Long.valueOf(onpReport.getRecord_timestamp()) * 1000L)));
    }

    @Override
    public void onDestroyView() {
        // Null check matches onViewCreated, which only starts the MapView when the layout contains
        // one.
        if (mMapView != null) {
            mMapView.onPause();
            mMapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }
}
