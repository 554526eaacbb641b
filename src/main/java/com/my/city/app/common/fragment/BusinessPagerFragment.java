/*
 * Shows one page of businesses for a category, either as a list or as clustered markers on a
 * Google map, with rows read from the local database through SQL built in prepareQuery. The view
 * is inflated in onCreateView but is only wired up by initDefaultLayout once the page is
 * menu-visible or receives a user-visible hint, and isFragmentLoaded guards that step. Sort,
 * search and list-position requests arrive as local broadcasts. Until the layout is set up, the
 * latest request is held in savePendingLastAction and replayed from setUserVisibleHint.
 * LoadMoreAsync refills businesses for the list. LoadMarkerData fills mapAllData and
 * mClusterItemBeans off the main thread, and setData2Map pushes them to the cluster manager on the
 * UI thread.
 */
package com.my.city.app.common.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.BusinessDetailFragment;
import com.my.city.app.BusinessMapFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.BusinessListAdapter;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.helper.DefaultClusterRenderer;
import com.my.city.lyfcycle.LocalBroadCastAttachListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusinessPagerFragment extends Fragment implements BusinessListener.SearchListener, LocalBroadCastAttachListener.OnBroadCastListener {
    /**
     * Log tag used by LoadMarkerData when it reports how many rows a marker load returned.
     */
    public static String TAG = "Business";
    /**
     * Root view kept from onViewCreated. When it is set, onCreateView hands it back as is, and
     * initDefaultLayout and setUserVisibleHint look up every widget inside it.
     */
    private View v;
    /**
     * Page position set by newInstance. Sort and search requests carry a position that is compared
     * with this one so that only the matching page reacts, and performBusinessClick stores it in
     * Constants.
     */
    private int mContent = 0;
    /**
     * Category shown by this page. filterBy, prepareQuery, performBusinessClick and the mode
     * switch in initDefaultLayout call methods on it directly, so those paths expect newInstance
     * to have set it.
     */
    private Category categories = null;
    private ListView mListView;
    private ImageView ivListView, ivMapView;
    private BusinessListAdapter mAdapter;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Rows behind the list adapter. onCreateView fills it only when a category is set, and
     * LoadMoreAsync clears it when rowIndex is 0 and appends each result page to it.
     */
    private List<Business> businesses;
    private LinearLayout noResult_ll;
    /**
     * Created in googleMapInit once the map is ready, so it stays null until then. It receives
     * every cluster item and also acts as the marker click and camera idle listener.
     */
    private ClusterManager<ClusterItemBean> clusterManager;
    private LoadMarkerData loadMarkerData;
    // Google Map
    private GoogleMap googleMap;
    private MapView mMapView;
    /**
     * Rows behind the map markers, looked up by the index stored in each ClusterItemBean. A
     * copy-on-write list is used because LoadMarkerData appends to it on a background thread while
     * info windows read it on the UI thread.
     */
    private List<Business> mapAllData = new CopyOnWriteArrayList<Business>();
    /**
     * Box around every marker coordinate of the latest load, built from builder in LoadMarkerData.
     * setData2Map turns it into the default camera update with 200 pixels of padding.
     */
    private LatLngBounds bounds;
    /**
     * Camera update chosen by setData2Map. It is a field so that the deferred onMapLoaded callback
     * can still apply it when moving the camera right away throws.
     */
    private CameraUpdate cu;
    /**
     * Count of rows currently in businesses. When it is 0, the next LoadMoreAsync clears the list
     * and starts over. After each load it is set to businesses.size(), for example 20 after a load
     * that returned 20 rows.
     */
    private int rowIndex = 0;
    Resources resources;
    /**
     * Makes initDefaultLayout run once, from whichever of onViewCreated or setUserVisibleHint
     * first finds the view ready.
     */
    private boolean isFragmentLoaded = false;
    /**
     * False only until the first marker load reaches setData2Map. That first pass shows a progress
     * dialog in onPreExecute and picks the starting camera. Later loads skip both.
     */
    private boolean isCenteringDone = false;
    /**
     * True while a non-empty search is active. It selects the filtered SQL templates in
     * prepareQuery and decides whether a cleared search or a list reload also rebuilds the
     * markers.
     */
    private boolean isFiltered = false;
    /**
     * Search text after quote escaping. setQuerySorting passes it to LoadMoreAsync so that
     * re-sorting keeps the active filter.
     */
    private String searchString = "";
    private CustomTextView listCounter;

    /**
     * Item whose marker was tapped last. The cluster item click listener sets it before the info
     * window is built, and getInfoWindow reads its index to find the matching row.
     */
    private ClusterItemBean clickedClusterItem;

    private Thread mThread;
    /**
     * Gates onBroadCastReceived. While it is false, an incoming intent is stored rather than
     * handled, because the list and map widgets do not exist yet.
     */
    private boolean isViewCreatedCalled = false;
    /**
     * Bundle from onViewCreated, kept so that a setup deferred to setUserVisibleHint can still
     * pass it to MapView.onCreate.
     */
    private Bundle savedInstance;
    private BroadcastReceiver broadReceiver;
    /**
     * Last broadcast that arrived before setup. A later intent overwrites it, so only the most
     * recent request is replayed.
     */
    private Intent savePendingLastAction;
    /**
     * Toggles between list and map. In both branches mMapView stays VISIBLE, and only its wrapper
     * mapWrapperLayout is shown or hidden, so the map keeps its state while the list is shown. The
     * chosen mode is written to BusinessFragment.isMap before the sorter visibility is refreshed.
     */
    private View.OnClickListener viewChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivListView) {
                //for list
                mListView.setVisibility(View.VISIBLE);
                mapWrapperLayout.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);
                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_selected));
                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_unselected));
                BusinessFragment.isMap = false;
            } else {
                //for map
                mListView.setVisibility(View.GONE);
                mapWrapperLayout.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.VISIBLE);
                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_unselected));
                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_selected));
                BusinessFragment.isMap = true;
            }
            BusinessFragment.changeSorterVisibility();
        }
    };
    /**
     * Recreated each time the page becomes visible. Its searchListener is handed to
     * BusinessFragment so that the parent's sort button reaches this page.
     */
    BusinessListener business_SearchListener;
    /**
     * Marker items for the current load. A reset load replaces the list object instead of clearing
     * it, and setData2Map always reads the field, so it adds whatever list is current.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();

    /**
     * Collects marker coordinates for bounds. It is replaced on reset loads; otherwise points keep
     * accumulating across loads.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();

    /**
     * Loading overlay, hidden once the UI runnable in initDefaultLayout has bound the list data.
     */
    private FrameLayout frameProgressBar;

    public BusinessPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Stores position and category in fields rather than in arguments, so an instance built
     * through the empty constructor starts at position 0 with no category.
     */
    public static BusinessPagerFragment newInstance(int position, Category mData) {
        BusinessPagerFragment f = new BusinessPagerFragment();
        f.mContent = position;
        f.categories = mData;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    /**
     * Listens for sort, search and list-position actions on the app-local bus. The receiver is
     * kept so that onDestroy can unregister it. Every intent goes through onBroadCastReceived,
     * which defers it until the layout is set up.
     */
    private void registerLocalBroadcast() {
        try {
            Print.printMessage("BusinessQuery", "Register broadcast");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_alphabat_sort");
            intentFilter.addAction("action_search");
            intentFilter.addAction("action_list_pos");
            broadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Any exception thrown while handling an intent is logged here, so the
                        // receiver itself never throws.
                        Print.printMessage("BusinessQuery", "Register broadcast" + mContent + " isViewCreatedCalled " + isViewCreatedCalled);
                        onBroadCastReceived(intent);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };
            localBroadcastManager.registerReceiver(broadReceiver, intentFilter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v != null) {
            // back from a screen over the pages: the page keeps the view it set up once
            return v;
        }
        registerLocalBroadcast();
        resources = getResources();
        // Loads the full unfiltered list for this category on the calling thread, with the current
        // sort setting. The list is not bound to an adapter until setData runs.
        if (categories != null) {
            DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            businesses = dbparser.getBusiness(prepareQuery("", BusinessFragment.isAlphabeticSorting), 0, 0);
        }

        // Constants record an open business with objType 2 and a non-empty content id. When that
        // business was opened from this page position, its detail screen is pushed again at once
        // with the stored ids.
        if (Constants.objType == 2 && !Constants.content_id.equalsIgnoreCase("") && (Constants.businessPager_Pos == mContent)) {

            performBusinessClick(Constants.content_id, Constants.subCategory_id, Constants.content_name);
        }
        // Inflated without a parent. onViewCreated stores the result in v, which makes later calls
        // return early.
        return inflater.inflate(R.layout.business_main_layout, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        this.v = v;
        super.onViewCreated(v, savedInstanceState);
        this.savedInstance = savedInstanceState;
        if (!isFragmentLoaded) {
            if (isMenuVisible()) {
                isFragmentLoaded = true;
                initDefaultLayout(savedInstance);
                isViewCreatedCalled = true;
            }
        }
        Print.printMessage("BusinessQuery", " onViewCreated isViewCreatedCalled " + isViewCreatedCalled);
    }

    /**
     * Finds the widgets and keeps the list hidden until data is bound. The map work is posted to
     * the main thread from a new thread, so this method returns before mMapView and
     * mapWrapperLayout are assigned. That is why onResume and setUserVisibleHint check them for
     * null.
     */
    private void initDefaultLayout(final Bundle savedInstanceState) {
        noResult_ll = (LinearLayout) v.findViewById(R.id.ll_noResult);
        noResult_ll.setVisibility(View.GONE);
        mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setVisibility(View.GONE);
        listCounter = (CustomTextView) v.findViewById(R.id.tv_listCounter);
        frameProgressBar = (FrameLayout) v.findViewById(R.id.frameProgress);
        ivListView = (ImageView) v.findViewById(R.id.iv_busi_ListView);
        ivMapView = (ImageView) v.findViewById(R.id.iv_busi_mapView);

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gets the MapView from the XML layout and creates it
                        if (!MainActivity.instance.mapInitialized) {
                            MapsInitializer.initialize(getActivity());
                            MainActivity.instance.mapInitialized = true;
                        }
                        mMapView = (MapView) v.findViewById(R.id.map);
                        mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);
                        mapWrapperLayout.setVisibility(View.GONE);
                        mMapView.setVisibility(View.VISIBLE);
                        // The MapView is created after the fragment has already resumed, so
                        // onCreate and onResume are forwarded here by hand. It receives the bundle
                        // kept from onViewCreated.
                        mMapView.onCreate(savedInstanceState);
                        mMapView.onResume();
                        // googleMapInit runs only when the map is ready, which can be after
                        // setData below. For that reason setData touches only the list and the
                        // toggle buttons.
                        mMapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googlemap) {
                                googleMap = googlemap;
                                googleMapInit();
                            }
                        });
                        setData();
                        frameProgressBar.setVisibility(View.GONE);

                        // Initial mode comes from the category's display type. The value "5" opens
                        // the map and anything else opens the list, using the same visibility and
                        // icon changes as viewChangeListener.
                        if (mListView != null && mMapView != null) {
                            if (categories.getCategory_display_type().equalsIgnoreCase("5")) {
                                mListView.setVisibility(View.GONE);
                                mapWrapperLayout.setVisibility(View.VISIBLE);
                                mMapView.setVisibility(View.VISIBLE);
                                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_unselected));
                                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_selected));
                                BusinessFragment.isMap = true;
                            } else {
                                //for list
                                mListView.setVisibility(View.VISIBLE);
                                mapWrapperLayout.setVisibility(View.GONE);
                                mMapView.setVisibility(View.VISIBLE);
                                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_selected));
                                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_unselected));
                                BusinessFragment.isMap = false;
                            }
                            BusinessFragment.changeSorterVisibility();
                        }
                    }
                });
                mThread.interrupt();
            }
        });
        mThread.start();
        getResources().getDisplayMetrics();
    }

    //----Map SetUp-----//
    private void googleMapInit() {
        try {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                clusterManager = new ClusterManager<ClusterItemBean>(MainActivity.instance, googleMap);
                clusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, clusterManager));
                // The cluster manager becomes the camera idle listener only after the first camera
                // change, so re-clustering on zoom starts from the first move on.
                googleMap.setOnCameraChangeListener(getCameraChangeListener());
                googleMap.setOnMarkerClickListener(clusterManager);

                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                loadCityCenter();
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        loadCityCenter();
                        if (!isFiltered) {
                            startLoadingMarkers(0, true, null, "", false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Centers on the first entry of MainActivity.cityInfo at zoom 12 when that entry has a
     * location. Errors such as an empty city list are caught and logged.
     */
    private void loadCityCenter() {
        try {
            if (MainActivity.cityInfo != null) {
                CityInfo ci = MainActivity.cityInfo.get(0);
                if (ci.getCityLocation() != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(ci.getCityLocation()).zoom(12).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Listener that hands camera idle events to the cluster manager once the camera moves.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                googleMap.setOnCameraIdleListener(clusterManager);
            }
        };
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isFragmentLoaded && v != null) {
            isFragmentLoaded = true;
            initDefaultLayout(savedInstance);
            isViewCreatedCalled = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Both views are null until the runnable posted by initDefaultLayout has run. In that
            // case, that runnable applies the mode itself.
            if (mListView != null && mMapView != null) {
                if (categories.getCategory_display_type().equalsIgnoreCase("5")) {
                    mListView.setVisibility(View.GONE);
                    mapWrapperLayout.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.VISIBLE);
                    ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_unselected));
                    ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_selected));
                    BusinessFragment.isMap = true;
                } else {
                    //for list
                    mListView.setVisibility(View.VISIBLE);
                    mapWrapperLayout.setVisibility(View.GONE);
                    mMapView.setVisibility(View.VISIBLE);
                    ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_selected));
                    ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_unselected));
                    BusinessFragment.isMap = false;
                }
                BusinessFragment.changeSorterVisibility();
            }
        }
        if (isVisibleToUser) {
            business_SearchListener = new BusinessListener();
            business_SearchListener.registerSearchListener(this);
            //REFERENCE FOR SortingButton Click
            BusinessFragment.setCurrChildListener(business_SearchListener.searchListener);
        }
        if (savePendingLastAction != null) {
            isViewCreatedCalled = true;
            Print.printMessage("BusinessQuery", "save pending intent found " + mContent);
            onBroadCastReceived(savePendingLastAction);
        } else {
            Print.printMessage("BusinessQuery", "save pending intent not found " + mContent);
        }
    }

    /**
     * Builds a new adapter around businesses each time it is called and records the row count in
     * rowIndex. When businesses is null, only the toggle listeners are attached.
     */
    private void setData() {
        if (businesses != null) {
            mAdapter = new BusinessListAdapter(MainActivity.instance, mContent, businesses, this, listCounter, noResult_ll);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            rowIndex = businesses.size();
        }
        ivListView.setOnClickListener(viewChangeListener);
        ivMapView.setOnClickListener(viewChangeListener);
    }


    @Override
    public void setSearch(String keyword, int pos) {
        FilterListby(keyword, pos);
    }

    /**
     * Doubles single quotes so the text can sit inside a single-quoted SQL literal, for example
     * Joe's becomes Joe''s. A non-empty search filters only the page whose position matches. An
     * empty search runs on every page that receives it, whatever pos is: it rebuilds all markers
     * if a filter was active, then reloads the list from row 0 with a loader.
     */
    public void FilterListby(String searchString, int pos) {
        searchString = searchString.replace("'", "''").trim();
        if (searchString != null) {
            this.searchString = searchString;
            if (searchString.length() > 0) {
                isFiltered = true;
                if (mAdapter != null && mContent == pos) {
                    filterBy();
                }
            } else {
                if (isFiltered) {
                    mapAllData.clear();
                    startLoadingMarkers(0, true, null, "", false);
                }
                isFiltered = false;
                rowIndex = 0;
                new LoadMoreAsync("", true).execute();
            }
        }
    }

    /**
     * On display type "5" pages, the map is refreshed with the search text and isMapSearch set, so
     * LoadMarkerData also updates the list. Other pages reload the list, and LoadMoreAsync then
     * rebuilds the markers from the filtered rows.
     */
    private void filterBy() {
        if (categories.getCategory_display_type().equalsIgnoreCase("5")) {
            mapAllData.clear();
            startLoadingMarkers(0, true, null, searchString, true);
        } else {
            rowIndex = 0;
            new LoadMoreAsync(searchString, true).execute();
        }
    }

    /**
     * The task always receives index 0. A null or empty list makes it query the database; a
     * non-empty list makes it build markers from those rows.
     */
    private void startLoadingMarkers(int pos, boolean toReset, List<Business> businesses,
                                     String searchText, boolean isMapSearch) {
        loadMarkerData = new LoadMarkerData(0, toReset, businesses, searchText, isMapSearch);
        loadMarkerData.execute();
    }

    /**
     * Does nothing but dismiss the progress dialog when the map is not ready yet. Otherwise it
     * posts all map changes to the UI thread. The markers added are the current mClusterItemBeans
     * field, not the business argument.
     */
    private synchronized void setData2Map(final List<Business> business, final boolean toReset) {
        if (googleMap != null) {
            synchronized (business) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reset removes every drawn shape and cluster item before the
                                // new set is added, so markers from the previous search do not
                                // linger.
                                if (toReset) {
                                    googleMap.clear();
                                    clusterManager.clearItems();
                                }
                                clusterManager.addItems(mClusterItemBeans);
                                mapWrapperLayout.init(googleMap, 39);
                                // Default camera fits every marker of the latest load with 200
                                // pixels of padding. The first-pass checks below can replace it.
                                if (bounds != null)
                                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);

                                // Only the first load chooses a starting view. Later loads keep
                                // the bounds update or the previous cu.
                                if (!isCenteringDone) {
                                    MainActivity.dismissProgressDialog();
                                    isCenteringDone = true;
                                    // These locations start at 0,0 and only receive coordinates
                                    // when a valid fix or city value exists, so a zero latitude or
                                    // longitude below means none is known.
                                    Location gpsLocation = new Location("");
                                    Location cityInfLocation = new Location("");
                                    Location currentLocation = UILApplication.getCurrentLocation(getActivity());
                                    if (currentLocation != null && UILApplication.isValid(currentLocation)) {
                                        gpsLocation.setLatitude(currentLocation.getLatitude());
                                        gpsLocation.setLongitude(currentLocation.getLongitude());
                                    }

                                    cityInfLocation.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                                    cityInfLocation.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

                                    // With more than 5 markers, the view starts at zoom 4 on the
                                    // city, or on the first marker when the city coordinates are
                                    // zero. For example, 10 markers and a city at 40.0, -75.0 give
                                    // a zoom-4 view of the city.
                                    if (mClusterItemBeans != null && mClusterItemBeans.size() > 5) {
                                        if (cityInfLocation.getLatitude() != 0.0 && cityInfLocation.getLongitude() != 0.0) {
                                            cu = CameraUpdateFactory.newLatLngZoom(new LatLng(cityInfLocation.getLatitude(), cityInfLocation.getLongitude()), 4);
                                        } else {
                                            if (mClusterItemBeans != null && mClusterItemBeans.size() > 0) {
                                                cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mClusterItemBeans.get(0).getPosition().latitude, mClusterItemBeans.get(0).getPosition().longitude), 4);
                                            }
                                        }
                                    }

                                    // When both the city and the user are known and the user is
                                    // within 8 miles, the view is centered on the user at zoom 13.
                                    // For example, 10,000 metres times 0.000621371 is about 6.21
                                    // miles, which passes the check.
                                    if (cityInfLocation.getLatitude() != 0.0 && cityInfLocation.getLongitude() != 0.0
                                            && gpsLocation.getLatitude() != 0.0 && gpsLocation.getLongitude() != 0.0) {
                                        // distance in miles
                                        double distance = cityInfLocation.distanceTo(gpsLocation) * 0.000621371;
                                        if (Functions.roundToDecimal(distance) <= 8) {
                                            cu = CameraUpdateFactory.newLatLngZoom(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()), 13);

                                        }
                                    }
                                }
                                MainActivity.dismissProgressDialog();
                                // A bounds update throws IllegalStateException before the map has
                                // been laid out. In that case the same cu is applied once the map
                                // reports it has loaded.
                                try {
                                    if (cu != null)
                                        googleMap.moveCamera(cu);
                                } catch (IllegalStateException ex) {
                                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        @Override
                                        public void onMapLoaded() {
                                            if (cu != null) {
                                                googleMap.moveCamera(cu);
                                            }
                                        }
                                    });

                                }
                                // Re-clusters after the items change, then reinstalls the info
                                // window handlers for this load.
                                clusterManager.cluster();
                                setting_MapInfo_Window();
                            }
                        });

                    }
                }).start();
            }
        } else {
            MainActivity.dismissProgressDialog();
        }
    }

    /**
     * Routes info windows through the cluster manager's marker manager. A cluster item tap stores
     * the item and returns false, so the map goes on to open the info window. That window is then
     * built by the adapter on the marker collection below.
     */
    private synchronized void setting_MapInfo_Window() {
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        googleMap.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {
            @Override
            public void onClusterInfoWindowClick(Cluster<ClusterItemBean> cluster) {

            }
        });
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {
            @Override
            public boolean onClusterItemClick(ClusterItemBean item) {
                clickedClusterItem = item;
                return false;
            }
        });

        clusterManager.getMarkerCollection().setInfoWindowAdapter(
                new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(final Marker marker) {
                        LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View v = inflater.inflate(R.layout.map_info_window, null);

                        marker.getPosition();
                        final CustomTextView tvTitle = ((CustomTextView) v.findViewById(R.id.marker_info_title));
                        final CustomTextView tvSnippet = ((CustomTextView) v.findViewById(R.id.marker_info_addr));
                        final ImageView imgCall = ((ImageView) v.findViewById(R.id.marker_info_call));
                        final ImageView imgWebsite = ((ImageView) v.findViewById(R.id.marker_info_website));
                        final ImageView imgDirection = ((ImageView) v.findViewById(R.id.marker_info_direction));
                        final ImageView imgFavorite = ((ImageView) v.findViewById(R.id.marker_info_favorite));

                        // With no tapped item, or an index outside mapAllData, the unfilled
                        // template is returned. For example, index 3 with 3 rows stays empty.
                        if (clickedClusterItem == null) {
                            return v;
                        }
                        v.setTag(clickedClusterItem.getIndex());

                        int placeId = clickedClusterItem.getIndex();
                        if (placeId < 0 || placeId >= mapAllData.size()) {
                            return v;
                        }
                        try {
                            if (mapAllData.size() > placeId) {
                                tvTitle.setText(mapAllData.get(placeId).getBusiness_name());
                                tvSnippet.setText(mapAllData.get(placeId).getBusiness_address());
                            }
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                        tvTitle.setTag(placeId);
                        tvTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (Functions.isAccessibleOn(getContext()))
                                        openBusiness(view);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        });
                        // Each action has two paths. Plain click listeners act only when
                        // Functions.isAccessibleOn is true; otherwise the
                        // OnInfoWindowElemTouchListener subclasses call the same action.
                        tvTitle.setOnTouchListener(new OnInfoWindowElemTouchListener(tvTitle, null, null) {
                            protected void onClickConfirmed(View v, Marker marker) {
                                openBusiness(v);
                            }
                        });

                        tvSnippet.setTag(placeId);
                        tvSnippet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (Functions.isAccessibleOn(getContext()))
                                        openBusiness(view);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        });
                        tvSnippet.setOnTouchListener(new OnInfoWindowElemTouchListener(tvSnippet, null, null) {
                            protected void onClickConfirmed(View v, Marker marker) {
                                openBusiness(v);
                            }
                        });

                        imgCall.setTag(placeId);
                        // The call icon appears only for a non-empty phone number, the website
                        // icon only for a non-empty address, and the direction icon only when both
                        // coordinates are non-null.
                        if (mapAllData.get(placeId).getBusiness_phone() != null && !mapAllData.get(placeId).getBusiness_phone().isEmpty()) {
                            imgCall.setVisibility(View.VISIBLE);
                        } else {
                            imgCall.setVisibility(View.GONE);
                        }

                        imgCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (Functions.isAccessibleOn(getContext()))
                                        openCall(view);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        });
                        imgCall.setOnTouchListener(new OnInfoWindowElemTouchListener(imgCall, null, null) {
                            protected void onClickConfirmed(View v, Marker marker) {
                                openCall(v);
                            }
                        });

                        imgWebsite.setTag(placeId);
                        if (mapAllData.get(placeId).getBusiness_website() != null && mapAllData.get(placeId).getBusiness_website().length() > 0)
                            imgWebsite.setVisibility(View.VISIBLE);
                        else
                            imgWebsite.setVisibility(View.GONE);
                        imgWebsite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Functions.isAccessibleOn(getContext()))
                                    openWebsite(view);
                            }
                        });
                        imgWebsite.setOnTouchListener(new OnInfoWindowElemTouchListener(imgWebsite, null, null) {
                            protected void onClickConfirmed(View v, Marker marker) {
                                openWebsite(v);
                            }
                        });

                        imgDirection.setTag(placeId);
                        if (mapAllData.get(placeId).getBusiness_latitude() != null && mapAllData.get(placeId).getBusiness_longitude() != null)
                            imgDirection.setVisibility(View.VISIBLE);
                        else
                            imgDirection.setVisibility(View.GONE);
                        imgDirection.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Functions.isAccessibleOn(getContext()))
                                    openDirection(view);
                            }
                        });
                        imgDirection.setOnTouchListener(new OnInfoWindowElemTouchListener(imgDirection, null, null) {
                            protected void onClickConfirmed(View v, Marker marker) {
                                openDirection(v);
                            }
                        });

                        imgFavorite.setTag(placeId);
                        imgFavorite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Functions.isAccessibleOn(getContext()))
                                    makeBuzzFavorites(view);
                            }
                        });
                        imgFavorite.setOnTouchListener(new OnInfoWindowElemTouchListener(imgFavorite, null, null) {
                            protected void onClickConfirmed(View v, Marker marker) {
                                makeBuzzFavorites(v);
                            }
                        });

                        // In accessibility mode, the window is shown in a dialog instead, labeled
                        // with the title and address. Returning null from both adapter methods
                        // lets the map fall back to its default window for the marker.
                        if (Functions.isAccessibleOn(getContext())) {
                            final StringBuilder sb = new StringBuilder();

                            sb.append(tvTitle.getText())
                                    .append("\n")
                                    .append(" address ")
                                    .append(tvSnippet.getText());

                            showMarkerInfoDialog(v, sb.toString());
                            return null;
                        }
                        // Otherwise the wrapper is given the marker and its window, so that the
                        // touch listeners above can be served.
                        mapWrapperLayout.setMarkerWithInfoWindow(marker, v);
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker arg0) {
                        return null;
                    }
                }
        );

        // Setting a new click listener replaces the cluster manager listener installed at the top
        // of this method, so a tap on the window itself does nothing.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
    }

    /**
     * Uses the first entry of the comma-separated thumbnail list, so "a.jpg,b.jpg" gives "a.jpg".
     * A bad tag or an index outside mapAllData is caught and logged.
     */
    private void makeBuzzFavorites(View view) {
        try {
            String business_thumb = "";
            int placeId = Integer.parseInt(view.getTag().toString());
            String photoArray[] = mapAllData.get(placeId).getBusiness_thumb().toString().split(",");
            if (photoArray.length > 0) {
                business_thumb = photoArray[0];
            }
            Functions.createShortcut(MainActivity.instance,
                    mapAllData.get(placeId).getBusiness_menu_id(),
                    Constants.menuType,
                    mapAllData.get(placeId).getBusiness_parent_id(),
                    mapAllData.get(placeId).getBusiness_item_id(),
                    mapAllData.get(placeId).getBusiness_name(),
                    business_thumb,
                    "FAVORITE MENU", "Record");
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Coordinates are stored as strings and parsed with Functions.getDouble before the direction
     * screen is shown for the row.
     */
    private void openDirection(View view) {
        try {
            int placeId = Integer.parseInt(view.getTag().toString());
            double latitude = Functions.getDouble(mapAllData.get(placeId).getBusiness_latitude());
            double longitude = Functions.getDouble(mapAllData.get(placeId).getBusiness_longitude());
            Functions.showDirection(MainActivity.instance, new LatLng(latitude, longitude), mapAllData.get(placeId).getBusiness_name());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openWebsite(View view) {
        try {
            int placeId = Integer.parseInt(view.getTag().toString());
            Functions.openBrowser(this, mapAllData.get(placeId).getBusiness_website(), mapAllData.get(placeId).getBusiness_name());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openCall(View view) {
        try {
            int placeId = Integer.parseInt(view.getTag().toString());
            Functions.callPerson(MainActivity.instance, mapAllData.get(placeId).getBusiness_phone());
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Opens the detail screen for the row whose index is stored in the tapped view's tag.
     */
    private void openBusiness(View view) {
        try {
            int placeId = Integer.parseInt(view.getTag().toString());
            performBusinessClick(mapAllData.get(placeId).getBusiness_item_id(), mapAllData.get(placeId).getBusiness_parent_id(), mapAllData.get(placeId).getBusiness_name());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reuses the info window view as dialog content and reveals its bottom bar. The combined text
     * becomes the root's content description, and the close button dismisses the dialog.
     */
    private void showMarkerInfoDialog(View v, String marketTitle) {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rl = v.findViewById(R.id.rl_root);
        rl.setContentDescription(marketTitle);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(v);
        View ll = v.findViewById(R.id.bottombar);
        ll.setVisibility(View.VISIBLE);

        View close_image = v.findViewById(R.id.close);
        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Records this page as the last category or sub-category position, depending on
     * CommonFragment.HAS_SUB. It then stores the business in Constants, which lets onCreateView
     * reopen it later. When objType is already 2, as it is on that reopen path, removeSmiley is
     * skipped.
     */
    public void performBusinessClick(String businessId, String parentId, String businessName) {

        if (CommonFragment.HAS_SUB) {
            Constants.SubCat_Pos = mContent;
        } else {
            Constants.Cat_Pos = mContent;

        }
        if (Constants.objType != 2)
            AppPreference.getInstance(MainActivity.instance).removeSmiley(businessId);


        Constants.content_id = businessId;
        Constants.content_name = businessName;

        Constants.objType = 2;

        Constants.subCategory_id = categories.getCategory_id();
        Constants.subCategory_name = categories.getCategory_name();
        Constants.businessPager_Pos = mContent;
        BusinessFragment.isFocus = true;
        Bundle args = new Bundle();
        args.putString("business_id", businessId);
        args.putString("business_parent_id", parentId);
        args.putString("business_name", businessName);
        Fragment nextFrag = new BusinessDetailFragment();
        nextFrag.setArguments(args);
        FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, nextFrag);
        // The back stack entry is named after the fragment currently in content_frame, so a
        // fragment must already be there.
        ft.addToBackStack(fm.findFragmentById(R.id.content_frame)
                .getClass().getName().toString());
        ft.commit();
    }

    /**
     * Pushes the business map screen. The "from" argument is "direction" when isDircetion is true
     * and "map" otherwise.
     */
    private void goToMapScreen(String businessId, String parntId, String businessName, boolean isDircetion) {
        Constants.businessPager_Pos = mContent;
        Bundle args = new Bundle();
        args.putString("business_id", businessId);
        args.putString("business_parent_id", parntId);
        args.putString("business_name", businessName);
        if (!isDircetion)
            args.putString("from", "map");
        else
            args.putString("from", "direction");
        Fragment nextFrag = new BusinessMapFragment();
        nextFrag.setArguments(args);
        FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, nextFrag);
        ft.addToBackStack(
                fm.findFragmentById(R.id.content_frame)
                        .getClass().getName().toString());
        ft.commit();
    }

    @Override
    public void onDestroy() {
        try {
            if (loadMarkerData != null)
                loadMarkerData.cancel(true);
            if (mMapView != null)
                mMapView.onDestroy();
            super.onDestroy();
            if (mThread != null) {
                if (mThread != null) {
                    mThread.interrupt();
                    mThread = null;
                }
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(broadReceiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    @Override
    public void setQuerySorting(boolean isAlphabeticSorting, int pos) {
        try {
            Print.printMessage("BusinessQuery", pos + " == " + mContent);
            if (pos == mContent) {
                rowIndex = 0;
                new LoadMoreAsync(searchString, false).execute();
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Picks one of four DBParser templates: local-deals or single category, each plain or
     * filtered. It then appends an order clause. Alphabetic order puts names with a numeric value
     * first, highest first, then sorts by name. Distance order uses the squared degree difference;
     * for example, user 40,-75 and row 41,-74 give 1+1 = 2.
     */
    private String prepareQuery(String searchString, boolean alphaSort) {
        String query = "";
        Location currentLocation = UILApplication.getCurrentLocation(getContext());
        // The plain templates are used only when the text argument is empty and no filter is
        // active.
        if (searchString.length() == 0 && !isFiltered) {
            if (Functions.trim(categories.getCategory_name()).contains(Functions.trim(getString(R.string.local_deals_key)))) {
                if (alphaSort || !MainActivity.instance.hasUserLocation()) {
                    query = String.format(DBParser.getBusiness_Local + ", business_name * 1 DESC, business_name ASC", "YES");
                } else {
                    query = String.format(DBParser.getBusiness_Local + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", "YES", currentLocation.getLatitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLongitude());
                }
            } else {
                if (alphaSort || !MainActivity.instance.hasUserLocation()) {
                    query = String.format(DBParser.getBusiness_Some + ", business_name * 1 DESC, business_name ASC", categories.getCategory_id());
                } else {
                    query = String.format(DBParser.getBusiness_Some + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", categories.getCategory_id(), currentLocation.getLatitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLongitude());
                }
            }
        } else {
            if (Functions.trim(categories.getCategory_name()).contains(Functions.trim(getString(R.string.local_deals_key)))) {
                if (alphaSort || !MainActivity.instance.hasUserLocation()) {
                    query = String.format(DBParser.getBusiness_Local_Filtered + ", business_name * 1 DESC, business_name ASC", "YES", searchString);
                } else {
                    query = String.format(DBParser.getBusiness_Local_Filtered + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", "YES", searchString, currentLocation.getLatitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLongitude());
                }
            } else {
                if (alphaSort || !MainActivity.instance.hasUserLocation()) {
                    // The general filtered template takes this.searchString three times, followed
                    // by the category id, rather than the text argument.
                    query = String.format(DBParser.getBusiness_Filtered + ", business_name * 1 DESC, business_name ASC", this.searchString, this.searchString, this.searchString, categories.getCategory_id());
                } else {
                    query = String.format(DBParser.getBusiness_Filtered + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", this.searchString, this.searchString, this.searchString, categories.getCategory_id(), currentLocation.getLatitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLongitude());
                }
            }
        }
        Print.printMessage("BusinessQuery", query);
        Print.printMessage("BusinessQuery content page " + mContent);
        return query;
    }

    @Override
    public void onBroadCastReceived(Intent intent) {
        try {
            if (isViewCreatedCalled) {
                Print.printMessage("BusinessQuery", "Content Number : " + mContent + " ");

                if (intent.getAction().equalsIgnoreCase("action_alphabat_sort")) {
                    setQuerySorting(intent.getBooleanExtra("data", false), mContent);
                    Print.printMessage("BusinessQuery", "Sorting value: " + intent.getBooleanExtra("data", false) + " ");
                }
                if (intent.getAction().equalsIgnoreCase("action_search")) {
                    FilterListby(intent.getStringExtra("data"), intent.getIntExtra("id", -1));
                }
                if (intent.getAction().equalsIgnoreCase("action_list_pos")) {
                    mListView.setSelection(Constants.businessList_Pos);
                    Constants.businessList_Pos = 0;
                }
                // Clearing the stored intent after handling stops setUserVisibleHint from
                // replaying it again.
                savePendingLastAction = null;
            } else {
                Print.printMessage("BusinessQuery", "save pending intent " + mContent);
                savePendingLastAction = intent;
            }

        } catch (Exception e) {
            Print.log(e);
        }


    }

    /**
     * Works in two modes. With no rows given, it queries the database and appends the results to
     * mapAllData. With rows given, it only builds markers from them. Each item's index is its
     * position in the processed list, which is how info windows find the row. FilterListby,
     * filterBy and LoadMoreAsync clear mapAllData before their loads so the two stay aligned.
     */
    private class LoadMarkerData extends AsyncTask<Void, Void, List<Business>> {
        private boolean toReset = false;
        private int index = 0;
        private List<Business> mBusinesses;
        private String searchIt;
        private boolean isMapSeach;
        private boolean isCancelled = false;

        public LoadMarkerData(int pos, boolean toReset, List<Business> businesses, String searchText, boolean isMapSeach) {
            this.toReset = toReset;
            index = pos;
            this.mBusinesses = businesses;
            this.searchIt = searchText;
            this.isMapSeach = isMapSeach;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shows only before the first centering. setData2Map or
            // onPostExecute dismisses it.
            if (!isCenteringDone) {
                MainActivity.showProgressDialog();
            }
        }

        @Override
        protected List<Business> doInBackground(Void... voids) {
            List<Business> mBusiness = new ArrayList<Business>();

            // A reset starts new item and bounds collections, so only this load's coordinates are
            // kept.
            if (toReset) {
                mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();
                builder = new LatLngBounds.Builder();
            }

            if (mBusinesses == null || mBusinesses.size() == 0) {
                if (categories != null) {
                    DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mBusiness = dbParser.getBusiness(prepareQuery(searchIt, BusinessFragment.isAlphabeticSorting), 0, 0);
                }
                if (mBusiness.size() > 0) {
                    mapAllData.addAll(mBusiness);
                }
                boolean boundFlag = false;
                for (int i = 0; i < mBusiness.size(); i++) {
                    Business business = mBusiness.get(i);
                    double lat = 0.0;
                    double lng = 0.0;
                    // A blank coordinate stays 0, and rows with a zero latitude or longitude get
                    // no marker. For example, latitude "12.5" with longitude "" is skipped, but it
                    // keeps its index slot.
                    if (!business.getBusiness_latitude().equals("")) {
                        lat = lat + Functions.getDouble(business.getBusiness_latitude());
                    }
                    if (!business.getBusiness_longitude().equals("")) {
                        lng = lng + Functions.getDouble(business.getBusiness_longitude());
                    }
                    if (lat != 0.0 && lng != 0.0) {
                        ClusterItemBean ci = new ClusterItemBean(lat, lng, i, Constants.topBar_Color, business.getBusiness_name(), false);
                        mClusterItemBeans.add(ci);
                        builder.include(new LatLng(lat, lng));
                        boundFlag = true;
                    }
                }
                // Bounds are built only when at least one marker was added, since a
                // LatLngBounds.Builder with no points cannot build.
                if (mBusiness != null && boundFlag) {
                    bounds = builder.build();
                }
            } else {

                // In this mode the cluster manager must already exist, which means the map has to
                // be ready.
                clusterManager.clearItems();
                boolean boundFlag = false;
                for (int i = 0; i < mBusinesses.size(); i++) {
                    Business business = mBusinesses.get(i);
                    double lat = 0.0;
                    double lng = 0.0;
                    if (!business.getBusiness_latitude().equals("")) {
                        lat = lat + Functions.getDouble(business.getBusiness_latitude());
                    }
                    if (!business.getBusiness_longitude().equals("")) {
                        lng = lng + Functions.getDouble(business.getBusiness_longitude());
                    }
                    if (lat != 0.0 && lng != 0.0) {
                        ClusterItemBean ci = new ClusterItemBean(lat, lng, i, Constants.topBar_Color, business.getBusiness_name(), false);
                        mClusterItemBeans.add(ci);
                        builder.include(new LatLng(lat, lng));
                        boundFlag = true;
                    }
                }
                if (mBusinesses != null && boundFlag) {
                    bounds = builder.build();
                }
            }
            // In the given-rows mode this list stays empty, so onPostExecute falls back to
            // mBusinesses in that case.
            return mBusiness;
        }

        @Override
        protected void onPostExecute(List<Business> business) {
            // In database mode, an empty result only dismisses the dialog. A map search also
            // pushes the rows into the list, either into the existing adapter marked as a filter
            // result or through setData.
            if (mBusinesses == null || mBusinesses.size() == 0) {
                Print.printMessage(TAG, "Number Of Business List " + business.size());
                if (business.size() != 0) {
                    setData2Map(business, toReset);
                } else {
                    MainActivity.dismissProgressDialog();
                }
                if (isMapSeach) {
                    if (mAdapter != null) {
                        mAdapter.updateList(business);
                        mAdapter.setFilterResult(true);
                    } else {
                        setData();
                    }
                }
            } else {
                setData2Map(mBusinesses, toReset);
            }

            super.onPostExecute(business);
        }


        @Override
        protected void onCancelled() {
            isCancelled = true;
            super.onCancelled();
        }
    }

    /**
     * Reloads the list from the database with the current sort. When rowIndex is 0 it clears
     * businesses first; each result page is appended.
     */
    private class LoadMoreAsync extends AsyncTask<Void, Void, List<Business>> {
        private String searchIt;
        private boolean showLoader;

        public LoadMoreAsync(String searchText, boolean showLoader) {
            this.searchIt = searchText;
            this.showLoader = showLoader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoader) {
                MainActivity.showProgressDialog();
            }
        }

        @Override
        protected List<Business> doInBackground(Void... voids) {
            List<Business> mBusiness = null;
            if (rowIndex >= 0) {
                if (rowIndex == 0) {
                    businesses.clear();
                }
                if (categories != null) {
                    DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mBusiness = dbParser.getBusiness(prepareQuery(searchIt, BusinessFragment.isAlphabeticSorting), rowIndex, 0);

                }
            }
            if (mBusiness != null && mBusiness.size() > 0) businesses.addAll(mBusiness);
            return mBusiness;
        }

        @Override
        protected void onPostExecute(List<Business> m) {
            super.onPostExecute(m);
            // A reload from row 0 rebuilds the adapter through setData, while a later page updates
            // the existing adapter.
            if (mAdapter != null && rowIndex != 0) {
                mAdapter.updateList(businesses);
            } else {
                setData();
            }

            // When filtered, mapAllData becomes a copy of the list rows and the markers are
            // rebuilt from that same list, so marker indexes match row positions.
            if (isFiltered) {
                mAdapter.setFilterResult(true);
                mapAllData.clear();
                mapAllData = new CopyOnWriteArrayList<Business>(businesses);
                startLoadingMarkers(0, true, businesses, "", false);
            } else {
                MainActivity.dismissProgressDialog();
            }
            // Records the new row count, which is the value the next page load is given.
            rowIndex = businesses.size();

            // The marker task started above finishes later, so this clear runs before its markers
            // are added back by setData2Map.
            if (isFiltered) {
                if (googleMap != null) {
                    googleMap.clear();
                    MainActivity.dismissProgressDialog();
                }
            }
        }
    }


}
