/*
 * Shows the detail screen for one recyclable material: it reads the item from the fragment
 * arguments, fetches the full record through the material-detail controller unless `fullDetail` is
 * already set, then fills two stacked containers with info rows built by RecycleInfoViewHolder.
 * Stream rows also gather depot records: all of them become clickable rows that open a depot
 * detail screen, and those with coordinates become markers on an embedded map. A LiveData counter
 * tracks pending loads that other code reports through the public add/minus methods, and when it
 * reaches zero the mask and progress dialog are hidden after 1.5 seconds. The sections must be
 * built in a fixed order, because the depot rows and the map read lists that the stream step
 * fills.
 */
package com.my.city.app.recycle;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetMaterialDetailAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.DepotObject;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.StreamObject;
import com.my.city.app.recycle.viewholder.RecycleInfoViewHolder;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.WorkaroundMapFragment;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the map's move-to-current-location button, which is wired in
 * addStreamMAP.
 */
public class RecycleDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public, so it can be set before the view exists. When it is non-null, fetchDataIfNessary
     * renders it without calling the API.
     */
    public Recycle fullDetail;
    /**
     * Holds the item passed in the arguments. Only its material id is used, as the key for the
     * detail request.
     */
    private Recycle mData;
    private GetMaterialDetailAPIController controller;
    private NestedScrollView nestedScrollView;
    private ImageView mImage;
    private View moveToCurrentLocation;
    private View mImageContainer;
    private TextView mTitle;
    //------------------Pull to refresh----------------------------
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mInfoContainer, mInfoContainer2;
    /**
     * A value of -1 means "reset, nothing counted yet", and 0 means "all done", which triggers the
     * delayed hide of the mask. For example, from -1 two adds give 1 and then 2, and two minuses
     * give 1 and then 0, which hides the mask.
     */
    public MutableLiveData<Integer> webStateCounter = new MutableLiveData<>();
    private ArrayList<StreamObject> streamDetailList;
    /**
     * Collects every holder created during one build; setInfoInContainer clears it before
     * rebuilding.
     */
    private ArrayList<RecycleInfoViewHolder> infoViewHolders = new ArrayList<>();
    private GoogleMap googleMap;
    private View mapLayout;
    private WorkaroundMapFragment mMapFragment;
    private MapView mMapView;
    private Bundle savedInstanceState;
    private ArrayList<DepotObject> depotObjectArrayList;
    /**
     * Holds only depots with a non-null LatLng. setUpMAP and addStreamMAP read it to decide
     * whether a map is shown.
     */
    private ArrayList<DepotObject> depotObjectArrayListWithValidLatLong = new ArrayList<>();
    /**
     * Set by setUpMAP. Until then zoomToMap fails and its exception is swallowed.
     */
    private LatLngBounds bounds;
    /**
     * Cached map layout, reused on rebuilds within the same view so the map is not inflated twice.
     * It is reset in onDestroyView.
     */
    private View mapView;
    private LayoutInflater inflater;
    private View mMask;
    /**
     * Only addUI sets this flag. Stream and depot rows added through addStreamUI do not count as
     * info here.
     */
    private boolean hasAnyInfo = false;

    public MutableLiveData<Integer> getWebStateCounter() {
        return webStateCounter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a Recycle parcelable under "data" in the arguments.
        mData = (Recycle) getArguments().getParcelable("data");

        // Starting at -1 keeps the observer's first delivery from hiding the mask before any
        // loading is counted.
        webStateCounter.setValue(-1);
        // Bound to the fragment's lifecycle rather than the view's, so it survives view
        // recreation. It reacts only when the value is 0.
        webStateCounter.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                try {
                    Print.printMessage("WebStateCounter : " + integer);
                    if (integer == 0) {
                        final Handler ha = new Handler();
                        // Waits 1500 ms after the count reaches zero before removing the mask and
                        // the progress dialog. Exceptions inside are swallowed.
                        ha.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mMask.setVisibility(View.GONE);
                                    dismissProgressDialog();
                                } catch (Exception e) {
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_recycle_detail, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so it can be handed to the map fragment's onCreate once the map layout is attached.
        this.savedInstanceState = savedInstanceState;
        // initUI binds the views that updateHeader and updateUI write to, so it must run first.
        initUI(view, savedInstanceState);
        updateHeader();
        fetchDataIfNessary();

    }

    private void fetchDataIfNessary() {
        try {
            // A null record triggers a fetch. Otherwise the cached record is redrawn, for example
            // when the view is recreated after returning from the depot screen.
            if (fullDetail == null) {
                callDetailAPI();
            } else {
                updateUI();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void callDetailAPI() {
        try {


            // The controller is created lazily once and reused for later refreshes.
            if (controller == null) {
                controller = GetMaterialDetailAPIController.getController(getActivity());

            }
            // Request parameters are set before startWebService runs: the material id and the item
            // menu id.
            controller.postData(mData.getMaterialId(), Constants.ITEM_MENU_ID);

            controller.startWebService(new WebControllerCallback<Recycle>() {

                @Override
                public void pre() {
                    showProgressDialog();
                }


                @Override
                public void postSuccess(final Recycle detail) {

                    fullDetail = detail;
                    updateUI();


                }

                @Override
                public void postFail(APIController callingObj, final String errMsg) {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), errMsg);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {

                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void updateUI() {
        try {

            // The dialog shown here is dismissed only by the webStateCounter observer.
            showProgressDialog();

            mTitle.setText(fullDetail.getTitle());
            fullDetail.setImage(getContext(), mImage);

            // A blank (trimmed) image path hides the image card. If any step here throws, the
            // error is logged and the info sections are not built.
            if (fullDetail.getImage().trim().length() == 0) {
                this.mImageContainer.setVisibility(View.GONE);
            } else {
                this.mImageContainer.setVisibility(View.VISIBLE);
            }

            setInfoInContainer();

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void setInfoInContainer() {
        try {
            // A fresh list on each build; addStreamObjects appends every stream's depots to it.
            depotObjectArrayList = new ArrayList<>();
            // Clearing both containers and the holder list stops rebuilds from duplicating rows.
            mInfoContainer.removeAllViews();
            mInfoContainer2.removeAllViews();
            infoViewHolders.clear();
            // This inflater field is used by addUI, addStreamUI and addStreamMAP, so it must be
            // set before they run.
            inflater = LayoutInflater.from(getContext());
            // Resets the counter so the holders created below count from -1; the first add then
            // jumps straight to 1.
            getWebStateCounter().setValue(-1);
            hasAnyInfo = false;

            // The call order sets the on-screen order. The first container gets drop-off, streams,
            // depots, map, special instructions and did-you-know; the second gets reduce, reuse,
            // recycle, rot and rethink. addStreamObjects must come before addDepotObjects and
            // addStreamMAP.
            addDropOffInstruction();

            addStreamObjects();


            addDepotObjects();

            addStreamMAP();

            addSpeicalInstraction();

            addDidYouKnow();

            addReduceInfo();
            addResueInfo();
            addRecycleInfo();
            addRotInfo();

            addRethinkInfo();

            // When no addUI section was added, the counter is forced to 0 so the mask still clears
            // after the delay.
            if (!hasAnyInfo) {
                getWebStateCounter().setValue(0);
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addDepotObjects() {
        // Each depot gets one row with no divider; addStreamUI returns the holder so a click
        // action can be attached.
        for (int i = 0; i < depotObjectArrayList.size(); i++) {
            final DepotObject object = depotObjectArrayList.get(i);
            RecycleInfoViewHolder viewHolder = addStreamUI("UI_DEPORT", mInfoContainer, false, object);
            viewHolder.setClickAction(new RecycleInfoViewHolder.ClickAction() {
                @Override
                public void onClick(DepotObject object) {
                    // Opens the depot screen in content_frame and adds it to the back stack. It
                    // passes the depot and the full record, and returning shows this fragment
                    // again without refetching because fullDetail stays set.
                    RecycleDepotDetailFragment fragment = new RecycleDepotDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", object);
                    bundle.putParcelable("fullDetail", fullDetail);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
    }

    private void addStreamMAP() {

        try {
            // The map is added only when at least one depot has coordinates.
            if (depotObjectArrayListWithValidLatLong.size() > 0) {
                // Inflated once per view and wired to the location button; later rebuilds re-add
                // the same view after removeAllViews.
                if (mapView == null) {
                    mapView = inflater.inflate(R.layout.recycle_map, null);
                    mapLayout = mapView.findViewById(R.id.mapLayout);
                    mapLayout.setVisibility(View.VISIBLE);
                    moveToCurrentLocation = mapView.findViewById(R.id.moveToCurrentLocation);
                    moveToCurrentLocation.setContentDescription("Move to location");
                    moveToCurrentLocation.setOnClickListener(this);
                }
                mInfoContainer.addView(mapView);
                mInfoContainer.addView(inflater.inflate(R.layout.divider, null));
                // Deferred until after the layout has been added, so findFragmentById can locate
                // the map fragment declared in recycle_map.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mMapFragment = (WorkaroundMapFragment) getFragmentManager()
                                .findFragmentById(R.id.map);
                        // Touching the map stops the scroll view from intercepting, so panning the
                        // map does not scroll the page.
                        mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                            @Override
                            public void onTouch() {
                                nestedScrollView.requestDisallowInterceptTouchEvent(true);
                            }
                        });
                        mMapFragment.onCreate(savedInstanceState);

                        mMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                try {
                                    // Stored for setUpMAP, zoomToMap and onClick, all of which
                                    // need a ready map.
                                    RecycleDetailFragment.this.googleMap = googleMap;
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    try {
                                        // Throws SecurityException without location permission.
                                        // The error is logged and the map is set up without the
                                        // location layer.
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
                                    // Draws the markers once the map is ready.
                                    setUpMAP();

                                } catch (Exception e) {
                                    Print.log(e);
                                }


                            }
                        });
                    }
                });
                // Also runs immediately. On a first build googleMap is still null, so the marker
                // loop throws and setUpMAP logs it. When a map from an earlier build is held, the
                // markers are redrawn at once.
                setUpMAP();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addStreamObjects() {

        try {
            // Cleared each build so markers from an earlier record do not linger.
            depotObjectArrayListWithValidLatLong.clear();
            if (fullDetail.hasStreamDetail()) {
                streamDetailList = fullDetail.getStreamDetailList();


                for (int i = 0; i < streamDetailList.size(); i++) {
                    StreamObject object = streamDetailList.get(i);
                    // The stream header row has no divider. Each optional row below appears only
                    // when its data exists and is followed by a divider.
                    addStreamUI("UI_STREAM", mInfoContainer, false, object);
                    if (object.getDescription().trim().length() > 0) {
                        addStreamUI("UI_STREAM_description", mInfoContainer, true, object);
                    }
                    if (object.hasBackYardComposing()) {
                        addStreamUI("UI_STREAM_backyard", mInfoContainer, true, object);
                    }
                    if (object.hasSetOutTime()) {
                        addStreamUI("UI_STREAM_setouttime", mInfoContainer, true, object);
                    }
                    if (object.hasLandFillCart()) {
                        addStreamUI("UI_STREAM_land_fill_cart", mInfoContainer, true, object);
                    }

                    // Every depot goes into the row list, but only those with coordinates go to
                    // the map. For example, a stream with 3 depots, one lacking a LatLng, yields 3
                    // rows and 2 markers.
                    if (object.hasDepotDetails()) {

                        ArrayList<DepotObject> objects = object.getDepotList();
                        depotObjectArrayList.addAll(objects);
                        for (DepotObject depot : objects) {
                            if (depot.getLatLng() != null) {
                                depotObjectArrayListWithValidLatLong.add(depot);
                            }
                        }


                    }


                }


            }
        } catch (Exception e) {
            Print.log(e);

        }

    }

    private void addRethinkInfo() {
        try {
            if (fullDetail.hasRethinkInfo()) {
                // Each of these section adders checks one `has` flag on the record and adds one
                // row through addUI. This one and the three above it go in the second container
                // without a divider.
                addUI("UI_TYPE_RETHINK", mInfoContainer2, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addRotInfo() {
        try {
            if (fullDetail.hasRotInfo()) {
                addUI("UI_TYPE_ROT", mInfoContainer2, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addRecycleInfo() {
        try {
            if (fullDetail.hasRecycleInfo()) {
                addUI("UI_TYPE_RECYCLE_INFO", mInfoContainer2, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addResueInfo() {
        try {
            if (fullDetail.hasReuse()) {
                addUI("UI_TYPE_REUSE", mInfoContainer2, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addReduceInfo() {
        try {

            if (fullDetail.hasReduce()) {
                addUI("UI_TYPE_REDUCE", mInfoContainer2, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addDidYouKnow() {
        try {
            if (fullDetail.hasDidYouKnow()) {
                // Sections in the first container are followed by a divider.
                addUI("UI_TYPE_DID_YOU_KNOW", mInfoContainer, true);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addSpeicalInstraction() {
        try {
            if (fullDetail.hasSpecialInstraction()) {
                addUI("UI_TYPE_SPECIAL_INSTRACTION", mInfoContainer, true);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addLandFillGrayCart() {
        try {

            if (fullDetail.hasLandFillGrayCart()) {
                addUI("UI_TYPE_LAND_FILL_GRAY_CART", mInfoContainer, true);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addDropOffInstruction() {
        try {
            if (fullDetail.hasDropOffInstruction()) {
                addUI("UI_TYPE_DROP_OFF", mInfoContainer, true);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    private void addSetOutTime() {
        try {
            if (fullDetail.hasSetOutTime()) {
                addUI("UI_TYPE_SET_OUT_TIME", mInfoContainer, true);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Builds a record-level row, with a null stream object, through
     * RecycleInfoViewHolder.createUI, passing this fragment. It registers the holder, attaches its
     * view, fills it, and then marks that the screen has info.
     */
    private void addUI(String UIType, LinearLayout container, boolean needDivider) {
        RecycleInfoViewHolder viewHolder = RecycleInfoViewHolder.createUI(this, getActivity(), inflater, fullDetail, null, UIType);
        infoViewHolders.add(viewHolder);
        container.addView(viewHolder.getView());
        viewHolder.updateUI();

        if (needDivider) {
            container.addView(inflater.inflate(R.layout.divider, null));
        }
        hasAnyInfo = true;
    }

    private void initUI(View rootView, Bundle savedInstanceState) {
        try {
            nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
            mTitle = rootView.findViewById(R.id.title);
            mImage = rootView.findViewById(R.id.image);
            mImageContainer = rootView.findViewById(R.id.card_view);
            mInfoContainer = rootView.findViewById(R.id.container_info);
            mInfoContainer2 = rootView.findViewById(R.id.container_info2);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh is disabled, so the refetch listener below is not triggered by the
            // gesture.
            swipeRefreshLayout.setEnabled(false);
            mImage.setVisibility(View.GONE);
            mMask = rootView.findViewById(R.id.mask);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(false);
                    callDetailAPI();
                }
            });

            // Every scroll change re-fits the camera to the depot bounds.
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

    private void zoomToMap() {
        try {
            // Uses 150 px of padding, compared with 50 in setUpMAP. If the map or the bounds are
            // null, the exception is ignored.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        } catch (Exception e) {

        }
    }

    private void setUpMAP() {
        try {
            if (googleMap != null) {
                // Clearing first lets repeated calls (from onStart, map-ready and rebuilds) redraw
                // without duplicate markers.
                googleMap.clear();
            }

            if (depotObjectArrayListWithValidLatLong.size() > 0) {
                mapLayout.setVisibility(View.VISIBLE);
                // The size check and the non-null filter in addStreamObjects ensure the builder
                // gets at least one point, which build requires.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < depotObjectArrayListWithValidLatLong.size(); i++) {
                    final DepotObject object = depotObjectArrayListWithValidLatLong.get(i);
                    LatLng latLng = depotObjectArrayListWithValidLatLong.get(i).getLatLng();
                    if (latLng != null) {
                        builder.include(latLng);
                        MarkerOptions options = new MarkerOptions().position(latLng);
                        // Centres the pin icon on the depot's position.
                        options.anchor(0.5f, 0.5f);
                        options.title(object.getTitle());
                        // The address is shown as the snippet only when it is non-blank.
                        if (object.getAddress().trim().length() > 0) {
                            options.snippet(object.getAddress());
                        }
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_mappin));
                        googleMap.addMarker(options);
                        // Replaced on every pass, but each version does the same thing: clicking
                        // an info window opens directions to that marker's position and title.
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                try {
                                    Functions.showDirection(getContext(), marker.getPosition(), marker.getTitle());
                                } catch (Exception e) {
                                    Print.log(e);
                                }


                            }
                        });
                    }
                }

                bounds = builder.build();
                // Fitting to bounds with padding can throw if the map has not been laid out yet;
                // the catch below logs it.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } else {
                // mapLayout is null when no map was ever inflated for this view.
                if (mapLayout != null) {
                    mapLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    private void updateHeader() {
        try {
            // Writes to static top-bar views held by MainActivity and makes the shared back button
            // pop this screen.
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);

            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception ignored) {

                    }
                }
            });

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private RecycleInfoViewHolder addStreamUI(String UIType, LinearLayout container, boolean needDivider, StreamObject streamObject) {

        RecycleInfoViewHolder viewHolder = RecycleInfoViewHolder.createUI(this, getActivity(), inflater, fullDetail, streamObject, UIType);
        infoViewHolders.add(viewHolder);
        container.addView(viewHolder.getView());
        viewHolder.updateUI();

        if (needDivider) {
            container.addView(inflater.inflate(R.layout.divider, null));
        }
        return viewHolder;


    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Redraws the markers when the fragment becomes visible again, if a map is already
            // held.
            setUpMAP();
            if (UILApplication.application != null) {
                // Set to true while this screen is started and back to false in onDestroyView.
                UILApplication.application.setIsOpenCameraGalleryApp(true);
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.moveToCurrentLocation:
                    // getMyLocation returns null without a fix or when the location layer is off.
                    // In that case the last location stored in preferences is used, and the camera
                    // animates to it at zoom 16.
                    Location currentLocation = googleMap.getMyLocation();
                    LatLng latLng = null;
                    if (currentLocation == null) {
                        latLng = AppPreference.getInstance(getContext()).getUserLastLocation();
                    } else {
                        latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    }

                    CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(16.0f).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    break;
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mMapFragment != null) {
                // Removes the nested map fragment so the next view finds a fresh one in its own
                // layout.
                getFragmentManager().beginTransaction().remove(mMapFragment).commit();
            }
            // The map layout belongs to this view; the next view inflates its own.
            mapView = null;
            // Hides the shared back button that updateHeader showed.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            if (UILApplication.application != null) {
                UILApplication.application.setIsOpenCameraGalleryApp(false);
            }
        } catch (Exception ignored) {

        }
    }

    public void addWebViewStateCount() {

        // The first add after a reset goes from -1 straight to 1, so it never passes through 0 and
        // hides the mask early. Later adds step by one.
        if (webStateCounter.getValue() == -1) {
            webStateCounter.setValue(webStateCounter.getValue() + 2);
        } else {
            webStateCounter.setValue(webStateCounter.getValue() + 1);
        }


    }

    public void minusWebViewStateCount() {
        // Never goes below 0. Calling this at -1 or 0 sets 0, which makes the observer schedule
        // the hide, because LiveData notifies on every setValue.
        if (webStateCounter.getValue() > 0) {
            webStateCounter.setValue(webStateCounter.getValue() - 1);
        } else {
            webStateCounter.setValue(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
