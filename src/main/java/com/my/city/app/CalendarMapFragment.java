/*
 * Shows one event from a list on an embedded MapView, centring the camera on its coordinates and
 * marking it, with back and forward buttons that step through the list. newInstance packs the list
 * and the starting index into the arguments, and onViewCreated reads them into eventList,
 * eventPosition and currentEvent before setting up the shared toolbar, the buttons and the map, in
 * that order. The fragment passes each lifecycle call on to the MapView, whose onCreate runs in
 * initMap. Once the map is ready, setData draws the current event, and each button press shifts
 * eventPosition, updates the buttons and redraws.
 */
package com.my.city.app;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.beans.Event;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;

public class CalendarMapFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {

    private View rootView;
    private MapView mapView;
    private GoogleMap googleMap;
    private ImageView backImage;
    private ImageView forwardImage;
    private Event currentEvent;
    /**
     * Index into eventList of the event on screen; it stays between 0 and size-1 because
     * enableDisableNavigationImages disables the button at each end.
     */
    private int eventPosition;
    private ArrayList<Event> eventList;


    /**
     * The list goes in as a Serializable argument so it is restored with the fragment;
     * clickedPosition must be a valid index, because onViewCreated reads that element directly.
     */
    public static CalendarMapFragment newInstance(ArrayList<Event> eventArrayList, int clickedPosition) {


        CalendarMapFragment calendarMapFragment = new CalendarMapFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("eventList", eventArrayList);
        bundle.putInt("eventPosition", clickedPosition);
        calendarMapFragment.setArguments(bundle);

        return calendarMapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_calendar_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        //Read event list and selected position from arguments
        final Bundle bundle = this.getArguments();
        if (null != bundle) {
            if (bundle.getSerializable("eventList") != null) {
                // Unchecked cast that relies on newInstance having stored an ArrayList<Event>
                // under this key.
                eventList = (ArrayList<Event>) bundle.getSerializable("eventList");
                eventPosition = bundle.getInt("eventPosition");

                currentEvent = eventList.get(eventPosition);
            }
        }

        // initToolbar reads currentEvent and initUI reads eventList, so both need the arguments
        // above; initMap runs last so setData, reached from onMapReady, finds currentEvent already
        // set.
        initToolbar();
        initUI();
        initMap(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the fragment lifecycle by itself, so each callback here passes
        // it on.
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the view hierarchy made in onViewCreated, so it is destroyed
        // along with that view rather than in onDestroy.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {

        // Both buttons go to moveToDifferentEvent, which takes the direction from the id.
        switch (v.getId()) {
            case R.id.iv_back:
                moveToDifferentEvent(v.getId());
                break;
            case R.id.iv_forward:
                moveToDifferentEvent(v.getId());
                break;

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (googleMap != null) {
            // The my-location layer and its button are turned on only when location permission is
            // granted.
            if (isLocationPermissionEnable()) {
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                this.googleMap.setMyLocationEnabled(false);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }

            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            this.googleMap.getUiSettings().setCompassEnabled(true);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
            this.googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // Drawn here because setData returns early while googleMap is still null.
            setData();
        }
    }

    /**
     * Greys out and disables back at index 0 and forward at the last index, and gives every other
     * case the toolbar colour. For example, with 3 events at position 2, back is enabled and
     * forward is disabled. The casts assume both backgrounds are GradientDrawable shapes.
     */
    private void enableDisableNavigationImages() {

        GradientDrawable bgBack = (GradientDrawable) backImage.getBackground();
        GradientDrawable bgForward = (GradientDrawable) forwardImage.getBackground();

        if (eventPosition == 0) { //Disable Back Button
            bgBack.setColor(ContextCompat.getColor(getContext(), R.color.light_grey));
            backImage.setEnabled(false);
        } else {

            bgBack.setColor(Constants.topBar_Color);
            backImage.setEnabled(true);
        }

        if (eventPosition == eventList.size() - 1) { //Disable Forward Button
            bgForward.setColor(ContextCompat.getColor(getContext(), R.color.light_grey));
            forwardImage.setEnabled(false);

        } else {
            bgForward.setColor(Constants.topBar_Color);
            forwardImage.setEnabled(true);
        }
    }

    /**
     * Any id other than iv_back counts as forward. Disabled buttons receive no clicks, so the
     * index stays in range, and the buttons are updated before the new event is read.
     */
    private void moveToDifferentEvent(int viewID) {

        if (viewID == R.id.iv_back)
            eventPosition--;
        else
            eventPosition++;

        enableDisableNavigationImages();
        currentEvent = eventList.get(eventPosition);
        setData();

    }

    private void setData() {

        if (googleMap == null)
            return;

        // Removes the previous event's marker so only the current one is shown.
        googleMap.clear();
        MainActivity.actionbar_tv_title.setText(currentEvent.getEvent_title());

        double latitude = Functions.getDouble(currentEvent.getEvent_latitude());
        double longitude = Functions.getDouble(currentEvent.getEvent_longitude());

        // A zero in either coordinate is taken as no location, so the toast is shown instead of a
        // marker.
        if (latitude != 0 && longitude != 0) {

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(15)
                    .build();

            // Animated to zoom 15, centred on the event.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            MarkerOptions marker = new MarkerOptions().position(
                    new LatLng(latitude, longitude));
            marker.title(currentEvent.getEvent_title());
            googleMap.addMarker(marker);

        } else
            Functions.showToast(getContext(), getString(R.string.location_not_found));
    }

    private void initToolbar() {

        // The toolbar widgets are static fields on MainActivity shared with other fragments, so
        // they are touched only while an instance exists.
        if (MainActivity.instance != null) {

            //Set Toolbar style
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(currentEvent.getEvent_title());
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            // The back arrow hands off to the activity's own back handling.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    MainActivity.instance.onBackPressed();
                }
            });
        }

    }

    private void initUI() {
        LinearLayout linearLayoutButtons = (LinearLayout) rootView.findViewById(R.id.ll_navigationButtons);
        backImage = (ImageView) rootView.findViewById(R.id.iv_back);
        forwardImage = (ImageView) rootView.findViewById(R.id.iv_forward);

        // The navigation row appears only when there is more than one event to step through.
        if (eventList.size() > 1) {
            linearLayoutButtons.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.VISIBLE);
            forwardImage.setVisibility(View.VISIBLE);

            backImage.setOnClickListener(this);
            forwardImage.setOnClickListener(this);
            enableDisableNavigationImages();

        } else {
            linearLayoutButtons.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            forwardImage.setVisibility(View.GONE);
        }
    }

    private void initMap(Bundle savedInstanceState) {

        mapView = (MapView) rootView.findViewById(R.id.map);
        // The saved state must reach the MapView's onCreate before getMapAsync; onMapReady on this
        // fragment is called back later.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }
}
