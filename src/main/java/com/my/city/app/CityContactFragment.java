/*
 * Shows city contacts both as a list in a bottom sheet and as clustered markers on a map.
 * onViewCreated styles the shared toolbar and wires up the list, bottom sheet and map. When the
 * map is ready, initGoogleMap configures it and setupCluster builds the ClusterManager, and the
 * city info is fetched through MainActivity only after the map has loaded. The reply replaces
 * cityInfo and phoneDetails, rebuilds the list adapter and starts UpdateMapLayoutAsyncTask, which
 * turns contacts that have coordinates into cluster items, gathers bounds and then places the
 * camera. Most steps catch and print exceptions instead of passing them on.
 */
package com.my.city.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.adapter.CityContactAdapter;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.CityPhoneDetails;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.helper.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CityContactFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CityContactFragment";

    /**
     * Kept as one instance and refilled in place on each reply; the adapter is given this same
     * list.
     */
    private ArrayList<CityPhoneDetails> phoneDetails = new ArrayList<CityPhoneDetails>();

    private CityInfo cityInfo;
    /**
     * Built on the background thread in doInBackground and then handed to clusterManager.addItems.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans;
    private GoogleMap googleMap;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RecyclerView listView;
    private ClusterManager<ClusterItemBean> clusterManager;
    private MapWrapperLayout mapWrapperLayout;
    private ImageView currentLocationBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_city_contact, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateHeader();
        initUI(view);
    }

    private void initUI(View view) {
        try {
            listView = (RecyclerView) view.findViewById(R.id.listView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listView.setLayoutManager(linearLayoutManager);

            mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.mapLayout);

            View bottomSheet = view.findViewById(R.id.bottomSheet);
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // The sheet cannot be hidden and starts collapsed, so the map stays visible above it.
            mBottomSheetBehavior.setHideable(false);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            currentLocationBtn = view.findViewById(R.id.iv_current_location);
            currentLocationBtn.setOnClickListener(this);


            // The map is a child fragment declared in the inflated layout; googleMap stays null
            // until the async callback assigns it.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    initGoogleMap();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initGoogleMap() {
        try {
            // The my-location dot is shown only with permission. The built-in location button
            // stays off because currentLocationBtn does that job in onClick.
            if (isLocationPermissionEnable()) {
                this.googleMap.setMyLocationEnabled(true);
            }

            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(true);

            setupCluster();
            // On the first camera idle after setup this listener replaces itself with
            // clusterManager, so later camera stops re-cluster the markers.
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (clusterManager != null) {

                        googleMap.setOnCameraIdleListener(clusterManager);
                    }
                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateMapLayout() {
        try {
            // A new task is made on each call because an AsyncTask instance can be executed only
            // once.
            UpdateMapLayoutAsyncTask updateMapLayoutAsyncTask = new UpdateMapLayoutAsyncTask();
            updateMapLayoutAsyncTask.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateHeader() {
        try {
            //Set Toolbar style
            MainActivity.actionbar_tv_title.setText(getString(R.string.city_contact));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);

            Utils.setCityNumber(MainActivity.btn_city_no, false);

            //Show back button, hide phone button
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);

            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CityContactFragment.this.getActivity().onBackPressed();
                }
            });

            if (null != MainActivity.instance) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }

            // A "title" argument, if present, replaces the default title set above.
            final Bundle bundle = this.getArguments();
            if (bundle != null) {
                MainActivity.actionbar_tv_title.setText(bundle.getString("title", getString(R.string.city_contact)));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void fetchCityInfoDetail(Activity activity) {
        try {
            // The reply replaces cityInfo, swaps the contents of phoneDetails in place and then
            // rebuilds the list and map through updateUI.
            MainActivity.fetchCityInfoDetail(CityContactFragment.this.getActivity(), new Callback<CityInfo>() {
                @Override
                public void reply(CityInfo cityInfo) {
                    CityContactFragment.this.cityInfo = cityInfo;
                    List<CityPhoneDetails> details = cityInfo.getCityPhoneDetails();
                    phoneDetails.clear();
                    phoneDetails.addAll(details);
                    updateUI();
                }
            });
        } catch (Exception e) {
            Print.printMessage(CityContactFragment.TAG, "fetchCityInfoDetail", e);
        }
    }

    private void updateUI() {
        try {
            // A fresh adapter is built on each reply, and the map layout is rebuilt after it.
            CityContactAdapter adapter = new CityContactAdapter(this);
            adapter.setData(phoneDetails);
            listView.setAdapter(adapter);
            updateMapLayout();
            currentLocationBtn.setColorFilter(Constants.topBar_Color);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_current_location:
                    // Jumps, without animation, to the location held by the application object at
                    // zoom 16.
                    double latitide = ((UILApplication) getActivity().getApplication()).getLatitude();
                    double longitude = ((UILApplication) getActivity().getApplication()).getLongitude();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(latitide, longitude))
                            .zoom(16)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    break;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * The ClusterManager is created only once and reused, while the renderer is set again on each
     * call. Marker clicks go to the cluster manager. The fetch waits for onMapLoaded because the
     * camera move that fits the contact bounds without explicit dimensions needs the map to have
     * been laid out.
     */
    private void setupCluster() {
        if (googleMap != null) {

            if (clusterManager == null)
                clusterManager = new ClusterManager<>(getActivity(), googleMap);

            //Add custom render
            clusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, clusterManager));

            googleMap.setOnMarkerClickListener(clusterManager);

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    fetchCityInfoDetail(getActivity());
                }
            });
        }
    }

    private void moveToCurrentLocation() {
        try {

            // Prefers the fetched city location and falls back to the user's last saved location,
            // then animates to zoom 15.
            LatLng fetchedCityLatLng = cityInfo.getCityLocation();
            LatLng currentLatLng = AppPreference.getInstance(getContext()).getUserLastLocation();

            CameraUpdate center = CameraUpdateFactory.newLatLng(fetchedCityLatLng != null ? fetchedCityLatLng : currentLatLng);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

            googleMap.moveCamera(center);
            googleMap.animateCamera(zoom);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Runs the marker and bounds work off the UI thread and returns the bounds builder, or null,
     * to onPostExecute. startLatLng holds the first contact position and is later replaced by the
     * centre of the bounds.
     */
    private class UpdateMapLayoutAsyncTask extends AsyncTask<Void, Void, LatLngBounds.Builder> {
        private LatLng startLatLng = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread, so the map is cleared before the background work starts.
            googleMap.clear();
        }

        @Override
        protected LatLngBounds.Builder doInBackground(Void... voids) {

            LatLngBounds.Builder builder = null;

            try {

                // builder stays null unless all of these hold, and onPostExecute then skips the
                // bounds fit.
                if (cityInfo != null && phoneDetails != null && phoneDetails.size() > 0 && googleMap != null) {
                    mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();

                    clusterManager.clearItems();
                    clusterManager.getClusterMarkerCollection().clear();
                    builder = LatLngBounds.builder();

                    //Add city Location
                    LatLng city = cityInfo.getCityLocation();

                    if (city != null) {
                        builder.include(city);
                    }

                    int nMarker = 0;
                    for (int i = 0; i < phoneDetails.size(); i++) {

                        CityPhoneDetails cityPhoneDetail = phoneDetails.get(i);
                        
                        // Both ternaries return the getter's value either way; a contact with zero
                        // in either coordinate is skipped by the check below.
                        double latitude = cityPhoneDetail.getLatitude() != 0 ? cityPhoneDetail.getLatitude() : 0;
                        double longitude = cityPhoneDetail.getLongitude() != 0 ? cityPhoneDetail.getLongitude() : 0;


                        if (latitude == 0 || longitude == 0)
                            continue;
                        // The index i ties each cluster item back to its row in phoneDetails.
                        mClusterItemBeans.add(new ClusterItemBean(latitude, longitude, i, -1, cityPhoneDetail.getName(), true));

                        LatLng pos = new LatLng(phoneDetails.get(i).getLatitude(), phoneDetails.get(i).getLongitude());
                        builder.include(pos);
                        nMarker++;
                        if (startLatLng == null)
                            startLatLng = pos;
                    }

                    clusterManager.addItems(mClusterItemBeans);

                    // A padding of 39 pixels, the same value used for the bounds fit in
                    // onPostExecute.
                    int padding = 39;
                    mapWrapperLayout.init(googleMap, padding);
                    // With no contact placed, null is returned even if the city was added to the
                    // builder. For example, with 3 contacts and only 2 having coordinates, nMarker
                    // is 2 and the bounds hold the city (if known) plus those 2 points.
                    if (nMarker == 0)
                        return null;
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }

            return builder;
        }

        @Override
        protected void onPostExecute(LatLngBounds.Builder builder) {
            super.onPostExecute(builder);

            try {

                // Renders the items added in the background; this runs on the UI thread.
                clusterManager.cluster();
                if (builder != null) {
                    int padding = 39;
                    LatLngBounds cameraBounds = builder.build();
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(cameraBounds, padding);
                    // The camera is first fitted to all points, and startLatLng becomes the centre
                    // of the bounds.
                    googleMap.moveCamera(cu);
                    startLatLng = cameraBounds.getCenter();
                }

                if (clusterManager != null) {
                    // Then the camera is centred on the city location if known, otherwise on
                    // startLatLng, at zoom 12. When there is no start point at all,
                    // moveToCurrentLocation falls back to zoom 15.
                    if (startLatLng != null) {
                        LatLng fetchedCityLatLng = cityInfo.getCityLocation();
                        LatLng currentLatLng = startLatLng;

                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(fetchedCityLatLng != null ? fetchedCityLatLng : currentLatLng));
                        googleMap.animateCamera(zoom);
                    } else {
                        moveToCurrentLocation();
                    }
                } else
                    moveToCurrentLocation();

            } catch (Exception e) {
                Print.printMessage(e);
            }

        }
    }
}
