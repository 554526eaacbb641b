/*
 * Shows the detail page of one recycling depot. It reads the depot and its parent Recycle record
 * from the fragment arguments, builds a list of info rows for whichever depot fields are present
 * and, when the depot has a usable position, adds a Google map with a marker for it. onViewCreated
 * sets the order: initUI finds the views, updateHeader restyles the shared toolbar held in static
 * MainActivity fields, and updateUI shows a progress dialog and fills the rows and map. A LiveData
 * counter, changed through the two public count methods, decides when the loading mask and dialog
 * go away: 1.5 seconds after it reaches 0.
 */
package com.my.city.app.recycle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.DepotObject;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.StreamObject;
import com.my.city.app.recycle.viewholder.RecycleInfoViewHolder;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.WorkaroundMapFragment;

import java.util.ArrayList;

/**
 * Acts as the click listener for the map's move-to-location button, which addStreamMAP wires to
 * this fragment.
 */
public class RecycleDepotDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Parent record read from the "fullDetail" argument and handed unchanged to every info row
     * that addStreamUI creates.
     */
    public Recycle fullDetail;

    //header UI
    private View mMask, mImageContainer, moveToCurrentLocation, mapLayout, mapView;
    private TextView mTitle;
    private ImageView mImage;
    private LinearLayout mInfoContainer, mInfoContainer2;

    /**
     * The single depot shown on this page, read from the "data" argument; when it is null,
     * addDepotObjects adds no rows and no map.
     */
    DepotObject depotObject;

    /**
     * -1 marks a fresh or reset state, a positive value counts pending work, and 0 makes the
     * observer in onCreate hide the mask and dismiss the dialog.
     */
    public MutableLiveData<Integer> webStateCounter = new MutableLiveData<>();
    private ArrayList<RecycleInfoViewHolder> infoViewHolders = new ArrayList<>();
    /**
     * Cleared and refilled by addDepotObjects, so it holds at most this one depot, and only when
     * its position is valid; addStreamMAP and setUpMAP read it to decide whether to show a map.
     */
    private ArrayList<DepotObject> depotObjectArrayListWithValidLatLong = new ArrayList<>();
    /**
     * Set in setInfoInContainer before any row or map is built; addStreamUI and addStreamMAP
     * depend on it being set first.
     */
    private LayoutInflater inflater;

    private SwipeRefreshLayout swipeRefreshLayout;
    private GoogleMap googleMap;
    private WorkaroundMapFragment mMapFragment;
    private NestedScrollView nestedScrollView;

    /**
     * Area around all markers, built by setUpMAP and reused by zoomToMap on every scroll.
     */
    private LatLngBounds bounds;
    /**
     * Kept so that the runnable posted in addStreamMAP can pass it to the map fragment's onCreate
     * after onViewCreated has returned.
     */
    private Bundle savedInstanceState;

    public MutableLiveData<Integer> getWebStateCounter() {
            return webStateCounter;
        }


    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments() must be non-null and carry both parcelables; a missing key leaves the
            // field null.
            depotObject = (DepotObject) getArguments().getParcelable("data");
            fullDetail = (Recycle) getArguments().getParcelable("fullDetail");

            // Starts at the reset value so the first increment jumps straight to 1, as
            // addWebViewStateCount shows.
            webStateCounter.setValue(-1);
            // Observed with this fragment as lifecycle owner, so changes reach the observer only
            // while the fragment is at least started. An initial -1 is delivered but does nothing.
            webStateCounter.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer state) {
                    try {
                        Print.printMessage("WebStateCounter : " +state);
                        // Only an exact 0 hides the mask; with no decrement the overlay and dialog
                        // stay up.
                        if (state == 0) {
                            // The 1.5 second delay keeps the mask over the rows for a short time
                            // after the last count drops. The inner catch drops the failure
                            // quietly when the view is gone by then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mMask.setVisibility(View.GONE);
                                        dismissProgressDialog();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }, 1500);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so the root's layout params from the XML are not applied
            // until the fragment container adds the view.
            return inflater.inflate(R.layout.lyt_recycle_detail, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            this.savedInstanceState = savedInstanceState;
            initUI(view, savedInstanceState);
            updateHeader();
            updateUI();
        }

        /**
         * Changes toolbar views that MainActivity holds in static fields, so this also affects
         * whatever screen shares that toolbar. onDestroyView hides the back icon again.
         */
        private void updateHeader() {
            try {
                //Set Background Color To TopBAr
                MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
                MainActivity.actionbar_tv_title.setText(Constants.parent_name);//set Title in ActionBar
                MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
                //hide phone icon on actionBar(ToolBar)
                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                //visible back icon on actionBar(ToolBar)
                MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
                Utils.setCityNumber(MainActivity.btn_city_no, false);

                //back to previous page on back click
                MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any failure here, such as the fragment being detached so
                            // getActivity() is null, is swallowed and the click does nothing.
                            getActivity().onBackPressed();
                        } catch (Exception ignore) {
                        }
                    }
                });

            } catch (Exception e) {
                Print.log(e);
            }
        }

        private void initUI(final View v, Bundle savedInstanceState) {
            try {

                nestedScrollView = (NestedScrollView)v. findViewById(R.id.nestedScrollView);
                mTitle = v.findViewById(R.id.title);
                mImage = v.findViewById(R.id.image);
                mImageContainer = v.findViewById(R.id.card_view);
                mInfoContainer = v.findViewById(R.id.container_info);
                mInfoContainer2 = v.findViewById(R.id.container_info2);

                swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
                // Pull-to-refresh is turned off for this page; the second setEnabled(false) below
                // repeats it.
                swipeRefreshLayout.setEnabled(false);
                mImage.setVisibility(View.GONE);

                mMask = v.findViewById(R.id.mask);
                swipeRefreshLayout.setEnabled(false);
                // Every scroll refits the map to the markers with 150 px padding, more than the 50
                // px used when the map is first drawn.
                nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        zoomToMap();
                    }
                });
            } catch (Exception e) {
                Print.log(e);
            }
        }

    /**
     * Before the map is ready or bounds is built, googleMap or bounds is null; the resulting
     * exception is ignored, so early scrolls have no effect.
     */
    private void zoomToMap() {
        try {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        } catch (Exception ignore) {
        }
    }


        private void updateUI() {
            try {
                // The dialog stays open until the webStateCounter observer sees 0.
                showProgressDialog();
                mTitle.setVisibility(View.GONE);
                mImageContainer.setVisibility(View.GONE);
                setInfoInContainer();

            } catch (Exception e) {
                Print.log(e);
            }
        }

        @SuppressLint("InflateParams")
        private void setInfoInContainer() {
            try {
                mInfoContainer.removeAllViews();
                mInfoContainer2.removeAllViews();
                infoViewHolders.clear();

                // Recreated on each fill from the current context, because the later steps inflate
                // rows and the map with it.
                inflater = LayoutInflater.from(getContext());
                // Resets the pending count before any row is created, so rows added in this pass
                // start counting from the reset value.
                getWebStateCounter().setValue(-1);
                addDepotObjects();
                addStreamMAP();


            } catch (Exception e) {
                Print.log(e);
            }
        }

        /**
         * The first row ("UI_DEPORT_2") is always added and has no divider. The optional rows each
         * add a divider below them: description when non-blank after trimming, then hours,
         * website, address and phone. A depot whose description is "  " gets no description row,
         * because trim() leaves it empty.
         */
        private void addDepotObjects() {
            if (depotObject != null) {
                depotObjectArrayListWithValidLatLong.clear();
                DepotObject depot = depotObject;

                addStreamUI("UI_DEPORT_2", mInfoContainer, false, depot);
                if (depot.getDescription().trim().length() > 0) {
                    addStreamUI("UI_DEPORT_description", mInfoContainer, true, depot);
                }

                if (depot.hasHourOperation()) {
                    addStreamUI("UI_DEPORT_hour_op", mInfoContainer, true, depot);
                }
                if (depot.hasWebSite()) {
                    addStreamUI("UI_DEPORT_website", mInfoContainer, true, depot);
                }
                if (depot.getAddress().length() > 0) {
                    addStreamUI("UI_DEPORT_address", mInfoContainer, true, depot);
                }
                if (depot.hasPhoneNumber()) {
                    addStreamUI("UI_DEPORT_phonenumber", mInfoContainer, true, depot);
                }
                // Only a depot that passes hasValidLatLng() goes on to the map; without one,
                // addStreamMAP adds nothing.
                if (depot.hasValidLatLng()) {
                    depotObjectArrayListWithValidLatLong.add(depot);
                }

            }


        }

        @SuppressLint("InflateParams")
        private RecycleInfoViewHolder addStreamUI(String type, LinearLayout mInfoContainer,
                                                  boolean hasDivider, StreamObject streamObject) {

            // Each row receives this fragment, the activity, the shared inflater, the parent
            // record, the depot and the row type string that selects its layout.
            RecycleInfoViewHolder infoViewHolder = RecycleInfoViewHolder.
                    createUI(this, getActivity(), inflater, fullDetail, streamObject, type);
            infoViewHolders.add(infoViewHolder);
            mInfoContainer.addView(infoViewHolder.getView());
            // Run after the view is attached to the container, so the holder fills a view that
            // already has a parent.
            infoViewHolder.updateUI();

            if (hasDivider) {
                mInfoContainer.addView(inflater.inflate(R.layout.divider, null));
            }
            return infoViewHolder;
        }

    @SuppressLint("InflateParams")
    private void addStreamMAP() {
        try {
            if (depotObjectArrayListWithValidLatLong.size() > 0) {

                if (mapView == null) {
                    mapView = inflater.inflate(R.layout.recycle_map, null);
                    mapLayout = mapView.findViewById(R.id.mapLayout);

                    mapLayout.setVisibility(View.VISIBLE);
                    moveToCurrentLocation = mapView.findViewById(R.id.moveToCurrentLocation);
                    moveToCurrentLocation.setContentDescription("Move Location");
                    moveToCurrentLocation.setOnClickListener(this);
                }
                mInfoContainer.addView(mapView);
                mInfoContainer.addView(inflater.inflate(R.layout.divider, null));
                // Deferred until mapView has gone through a layout pass, so findFragmentById can
                // find the WorkaroundMapFragment declared in recycle_map.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mMapFragment = (WorkaroundMapFragment) getFragmentManager()
                                .findFragmentById(R.id.map);
                        // let the map receive touch gestures inside the scroll view
                        mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                            @Override
                            public void onTouch() {
                                nestedScrollView.requestDisallowInterceptTouchEvent(true);
                            }
                        });
                        // setup map
                        mMapFragment.onCreate(savedInstanceState);
                        mMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap map) {
                                try {
                                    googleMap = map;
                                    // The UI settings here turn off the zoom buttons, the
                                    // my-location button and rotation, and keep the compass and
                                    // pinch zoom on; zoom gestures are enabled twice.
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    // This needs location permission and throws SecurityException
                                    // without it. That is logged here, and the settings after it
                                    // still apply.
                                    try {
                                        googleMap.setMyLocationEnabled(true);
                                    } catch (SecurityException e) {
                                        Print.log(e);
                                    }
                                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    googleMap.getUiSettings().setCompassEnabled(true);
                                    googleMap.getUiSettings().setRotateGesturesEnabled(false);
                                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                                    googleMap.getUiSettings().setZoomGesturesEnabled(true);

                                    // Draws the markers now that googleMap is set.
                                    setUpMAP();
                                } catch (Exception e) {
                                    Print.log(e);
                                }
                            }
                        });
                    }
                });
                // Also runs at once, before the posted runnable; when no map is held yet,
                // googleMap is null and setUpMAP's own catch logs the failure, and the map-ready
                // callback draws again later.
                setUpMAP();
            }


        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Redraws all markers from depotObjectArrayListWithValidLatLong. It removes any old markers
     * first, so calling it twice (directly and from onMapReady) does not stack duplicates.
     */
    private void setUpMAP() {
        try {


            if (this.googleMap != null) {
                this.googleMap.clear();
            }

            if (depotObjectArrayListWithValidLatLong.size() > 0) {
                mapLayout.setVisibility(View.VISIBLE);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (int i = 0; i < depotObjectArrayListWithValidLatLong.size(); i++) {
                    DepotObject depotObject = depotObjectArrayListWithValidLatLong.get(i);
                    LatLng latLng = depotObjectArrayListWithValidLatLong.get(i).getLatLng();

                    if (latLng != null) {
                        builder.include(latLng);
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                        // Anchors the pin at its centre rather than its bottom tip.
                        markerOptions.anchor((float) 0.5, (float) 0.5);
                        markerOptions.title(depotObject.getTitle());

                        if (depotObject.getAddress().trim().length() > 0) {
                            markerOptions.snippet(depotObject.getAddress());
                        }

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_mappin));
                        googleMap.addMarker(markerOptions);
                        // Set once per marker, but it is one map-wide listener, so the last one
                        // set handles all info windows; tapping one opens directions to that
                        // marker's position and title.
                        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker m) {
                                try {
                                    Functions.showDirection(getContext(), m.getPosition(), m.getTitle());
                                } catch (Exception e) {
                                    Print.log(e);
                                }
                            }
                        });
                    }
                }

                // LatLngBounds.Builder.build() throws when no point was included, for example when
                // every getLatLng() returned null; the catch below then logs it and the camera
                // stays where it was.
                bounds = builder.build();
                // With one depot the bounds shrink to a single point, so the camera centres on
                // that pin with 50 px padding.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

            } else {
                // Hides the map area when no depot has a position, so an inflated map is not left
                // showing empty.
                mapLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * From the reset value -1 it goes straight to 1, skipping 0, which would make the observer
     * hide the mask. For example, three increments give -1, 1, 2, 3. Otherwise it adds one.
     * getValue() is unboxed here, so it relies on onCreate having set a value first.
     */
    public void addWebViewStateCount() {
        Integer state = webStateCounter.getValue();
        if (state == -1) {
            webStateCounter.setValue(state + 2);
        } else {
            webStateCounter.setValue(state + 1);
        }

    }

    /**
     * Counts down and never goes below 0, so any decrement from -1, 0 or 1 lands on 0 and starts
     * the hide. Example: after two increments (value 2), two decrements give 1 and then 0, and the
     * mask goes 1.5 seconds later.
     */
    public void minusWebViewStateCount() {
        Integer state = webStateCounter.getValue();
        if (state > 0) {
            webStateCounter.setValue(state - 1);
        } else {
            webStateCounter.setValue(0);
        }

    }

    @Override
        public void onDestroyView() {
            super.onDestroyView();
            try {
                // Removes the map fragment added with this view's layout so it is not found by id
                // again when a new view inflates its own recycle_map.
                if (mMapFragment != null)
                    getFragmentManager()
                            .beginTransaction()
                            .remove(mMapFragment)
                            .commit();
                // The map layout belongs to this view; the next view inflates its own.
                mapView = null;
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
                // Clears the application-wide camera/gallery flag when it exists, as this page
                // closes.
                if (UILApplication.application != null) {
                    UILApplication.application.setIsOpenCameraGalleryApp(false);
                }
            } catch (Exception ignore) {
            }
        }

    @Override
    public void onClick(View v) {

    }
}
