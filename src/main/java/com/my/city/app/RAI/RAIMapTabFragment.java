/*
 * Shows the parent RaiListing's reported issues as clustered markers on a MapView, optionally
 * overlaid with a KML boundary that is downloaded once and cached on disk, and asks the parent to
 * reload issues around the camera target when the view moves far enough. Setup runs from the
 * map-ready callback, and from the permission grant, into loadMap, whose map-loaded callback calls
 * populateClusterManager. That rebuilds the markers and then takes one of two routes: it fetches
 * the KML through GetKml, whose result passes through loadLayer and moveCameraToKml, or it focuses
 * the camera directly; both routes end in callMAPPinAPI. Local broadcasts repopulate markers,
 * force a request, or toggle the loading overlay. Camera moves are debounced for three seconds,
 * and then a distance check against maplat and maplng, the position of the last request, decides
 * whether to request again.
 */
package com.my.city.app.RAI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.google.maps.android.data.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.helper.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Markers are tied to issues by index: each cluster item stores its position in the parent's
 * arrReportedIssueMap, and the info window and detail navigation read that list back. Markers
 * therefore match issues only while the list keeps the order it had when populateClusterManager
 * last ran.
 */
public class RAIMapTabFragment extends BaseFragment {

    /**
     * Source of the issue list, the status colors, the reload request and detail navigation. It is
     * null after the no-argument constructor until onCreate takes it from getParentFragment.
     */
    private RaiListing parentFragment;
    private View mLoadingLayout;

    /**
     * Built anew by each loadMap run. populateClusterManager, setting_MapInfo_Window and
     * setCameraChangeListener all use the current instance, so they must run after loadMap has set
     * it.
     */
    private ClusterManager<ClusterItemBean> clusterManager;
    /**
     * Set by loadLayer; checkLocationIsUnderRect reads its containers to test whether the user
     * lies inside the boundary.
     */
    private KmlLayer kmlLayer;
    private GoogleMap googleMap;
    /**
     * Last marker item clicked; its index selects the issue drawn in the info window and the one
     * opened on an info window click.
     */
    private ClusterItemBean clickedClusterItem;
    private MapView mMapView;
    /**
     * KML cache folder, resolved lazily by getKmlDirectory and read by GetKml on its background
     * thread.
     */
    private File dirFile;
    /**
     * Zoom used by MapZoomToCenter when it centers on the user or on the city;
     * setLocationDependOnZone uses 18 for its closer focus on the user.
     */
    private static int ZOOM_LEVEL = 14;

    /**
     * At most one download is kept, because checkForKMLDownload cancels this task before starting
     * a new one.
     */
    private GetKml getKml;
    private BroadcastReceiver receiver;

    /**
     * Area covering the KML geometry, built in moveCameraToKml. When a KML is configured,
     * MapZoomToCenter fits the camera to it with 50 pixels of padding.
     */
    private LatLngBounds bounds;

    private DisplayImageOptions options;
    /*image loader*/
    private ImageLoader imageLoader;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * False until an ACTION_RAI_MAP_GET broadcast arrives. From then on callMAPPinAPI ignores
     * requests that are not scroll-driven, so repopulating after fresh data does not trigger
     * another request.
     */
    private boolean isOnMapLoadAPICall;
    /**
     * Camera target sent with the last request. A value of 0 means there has been no request yet,
     * and checkNearIssueReportRequired then always allows one.
     */
    private double maplat;
    private double maplng;
    /**
     * Debounce timer for camera moves. It is replaced with a new Timer each time, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer waitTimer;
    /**
     * Bound to the main looper so that work arriving from the timer thread reaches the map on the
     * UI thread.
     */
    Handler handler;

    /**
     * Static, so every instance shares it. checkForKMLDownload sets it true when it finds a KML
     * URL, and that switches the camera logic to the KML boundary.
     */
    public static boolean isKMLAvail = false;
    /**
     * user current location - falls back to the city center if not able to get current location
     **/

    public double userLocationLat = 0;
    /**
     * Stays 0 until checkUserLocation fills both coordinates; setUserLocationitNeeded resets both
     * to 0 when no real user position was found.
     */
    public double userLocationLong;
    /**
     * Distance in miles from the city center within which, when there is no KML, the user's
     * position becomes the camera target.
     */
    int cityRadious = 25;

    /**
     * Replaced with a fresh list on every populate, so items from the previous pass are not
     * carried over.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<>();
    /**
     * Null until the listener from setCameraChangeListener sees a camera change. Once it is set,
     * automatic focus on the user is skipped and MapZoomToCenter restores this position instead.
     */
    private LatLng lastTarget = null;
    /**
     * Zoom paired with lastTarget; it starts at 14 to match ZOOM_LEVEL.
     */
    private float lastZoomLevel = 14.0f;

    /**
     * The system re-creates a page through this; onCreate then takes the parent it sits in.
     */
    public RAIMapTabFragment() {
        // Delegates so the timer, handler and broadcast receiver are prepared exactly as in the
        // one-argument form.
        this(null);
    }

    /**
     * Class constructor
     *
     * @param RaiListing The parent fragment which is using this fragment
     */
    public RAIMapTabFragment(RaiListing RaiListing) {
        parentFragment = RaiListing;
        imageLoader = ImageLoader.getInstance();
        isOnMapLoadAPICall = false;
        // A Timer exists from the start so the first camera change has one to cancel.
        waitTimer = new Timer();
        handler = new Handler(Looper.getMainLooper());
        maplat = 0;
        maplng = 0;
        // The receiver is registered during construction, and onDestroy unregisters this same
        // instance.
        setUpBroadcastReceiver();
    }

    /**
     * Location permission decides only whether loadMap runs at this point. The map-ready callback
     * in onViewCreated also calls loadMap, so a denial still yields a map, just without the
     * my-location layer.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed after the system re-creates the page through the no-argument constructor.
        if (parentFragment == null) {
            parentFragment = (RaiListing) getParentFragment();
        }
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Does nothing if the map is not ready yet, because loadMap checks googleMap for
                // null.
                loadMap();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        });
    }

    /**
     * Maps four local broadcast actions onto this fragment: repopulate markers, request issues,
     * and show or hide the loading overlay. Any failure, including one during registration, is
     * only logged.
     */
    private void setUpBroadcastReceiver() {
        try {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Actions are compared ignoring case. An intent without an action throws
                        // here, and the exception is logged.
                        if (intent.getAction().equalsIgnoreCase("ACTION_RAI_MAP_GET")) {
                            // The flag is set before repopulating so that the callMAPPinAPI(false,
                            // true) reached from populateClusterManager does not request the same
                            // data again.
                            isOnMapLoadAPICall = true;
                            populateClusterManager();
                        } else if (intent.getAction().equalsIgnoreCase("ACTION_HIDE_PROGRESS_BAR_MAP")) {
                            dismissProgressDialog();
                        } else if (intent.getAction().equalsIgnoreCase("ACTION_SHOW_PROGRESS_BAR_MAP")) {
                            showProgressDialog();
                        } else if (intent.getAction().equalsIgnoreCase("ACTION_RAI_MAP_CALL_API")) {
                            // isScrool true with incudeMapPinIcon false skips the distance check,
                            // so this always requests issues at the current camera target.
                            callMAPPinAPI(true, false);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };
            IntentFilter iF = new IntentFilter();
            iF.addAction("ACTION_RAI_MAP_GET");
            iF.addAction("ACTION_RAI_MAP_CALL_API");
            iF.addAction("ACTION_SHOW_PROGRESS_BAR_MAP");
            iF.addAction("ACTION_HIDE_PROGRESS_BAR_MAP");
            broadcastManager.registerReceiver(receiver, iF);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rai_listing_map_tab, container, false);
    }

    @Override
    public void onViewCreated(View mInflater, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(mInflater, savedInstanceState);
        // Initialised before any map object is created from the layout.
        MapsInitializer.initialize(getActivity());

        mMapView = (MapView) mInflater.findViewById(R.id.map);
        mLoadingLayout = mInflater.findViewById(R.id.loadinLayout);
        // Create display option for universal imager loader
        options = Functions.getDisplayOptions(MainActivity.instance,
                (int) (84 * Global.density), true);
        mapWrapperLayout = (MapWrapperLayout) mInflater.findViewById(R.id.map_relative_layout);
        mapWrapperLayout.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.VISIBLE);

        // A MapView needs its host's lifecycle forwarded. onCreate and onResume here start it, and
        // the overrides below forward the rest.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // The map arrives asynchronously. googleMap stays null until this callback runs; code that
        // reaches the map earlier either fails or is skipped by a null check.
        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMapInit();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // On the first start googleMap is usually still null. The resulting exception is swallowed
        // in addMyLocation, and loadMap enables the layer later.
        addMyLocation();
    }

    @SuppressLint("MissingPermission")
    private void addMyLocation() {
        try {
            // Permission is checked first, because enabling the my-location layer without it
            // throws a SecurityException.
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
        } catch (Exception ignored) {
        }
    }

    private void removeMyLocation() {
        try {
            googleMap.setMyLocationEnabled(false);
        } catch (Exception ignored) {
            Print.printMessage(ignored);
        }
    }

    /**
     * Exceptions from the whole map setup are logged here instead of escaping the map-ready
     * callback.
     */
    private void googleMapInit() {
        try {
            loadMap();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void loadMap() {
        // Guards against the call from the permission callback, which can arrive before
        // onMapReady.
        if (googleMap != null) {
            // Resolves the KML cache folder before GetKml needs it.
            dirFile = getKmlDirectory();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // loadMap may run twice, once from the permission grant and once from onMapReady, and
            // each run replaces the cluster manager and its renderer.
            clusterManager = new ClusterManager<ClusterItemBean>(MainActivity.instance, googleMap);
            clusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, clusterManager));
            // This first listener only updates the clustering flag. setCameraChangeListener later
            // replaces it with one that also tracks the camera and schedules requests.
            googleMap.setOnCameraChangeListener(getCameraChangeListener());
            googleMap.setOnMarkerClickListener(clusterManager);

            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            // Running after the map has loaded lets camera updates such as newLatLngBounds, which
            // need a laid-out map, be applied inside populateClusterManager.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    populateClusterManager();
                }
            });
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Each MapView callback is guarded because the view exists only after onViewCreated.
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in the constructor, then turns the my-location layer
        // off. removeMyLocation logs rather than fails when the map never loaded.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        removeMyLocation();
    }

    /**
     * Sets the shared Constants.shouldCluster_zoom flag to true while the zoom is more than four
     * levels below the map's maximum. With a maximum of 21, zoom 16.9 gives true and 17 gives
     * false. The logged comparison value is only printed.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                Constants.shouldCluster_zoom = position.zoom < (googleMap.getMaxZoomLevel() - 4);
                Print.printMessage("ZOOM Level", position.zoom + "  " + (googleMap.getMaxZoomLevel() - 5));
            }
        };
    }

    /**
     * Rebuilds every marker from the parent's list, then loads the KML or focuses the camera,
     * wires the info windows and installs the tracking camera listener. Any exception, such as
     * parentFragment or clusterManager still being null, is logged, and the later steps are
     * skipped.
     */
    private void populateClusterManager() {
        try {
            mClusterItemBeans = new CopyOnWriteArrayList<>();
            clusterManager.clearItems();
            double issue_latitude, issue_longitude;
            // The loop index i is stored in each item so the info window can find the issue again,
            // even when earlier issues were skipped.
            for (int i = 0; i < parentFragment.arrReportedIssueMap.size(); i++) {
                ReportedIssue Issue_Report_Map_Pojo = parentFragment.arrReportedIssueMap.get(i);
                if (Issue_Report_Map_Pojo.getIssue_latitude() != 0) {
                    issue_latitude = Issue_Report_Map_Pojo.getIssue_latitude();
                } else {
                    issue_latitude = 0;
                }
                if (Issue_Report_Map_Pojo.getIssue_longitude() != 0) {
                    issue_longitude = Issue_Report_Map_Pojo.getIssue_longitude();
                } else {
                    issue_longitude = 0;
                }
                // Issues with either coordinate equal to 0 are left off the map.
                if (issue_latitude != 0 && issue_longitude != 0) {
                    mClusterItemBeans.add(new ClusterItemBean(
                            issue_latitude, issue_longitude, i,
                            parentFragment.getRaiStatusColor(Issue_Report_Map_Pojo),
                            Issue_Report_Map_Pojo.getIssue_name(),
                            false));
                }
            }
            // Clearing the map removes all markers and overlays, including a KML layer from an
            // earlier pass; checkForKMLDownload then adds the layer again.
            googleMap.clear();
            clusterManager.addItems(mClusterItemBeans);
            mapWrapperLayout.init(googleMap, 39);
            clusterManager.cluster();

            // Either starts the KML download or focuses the camera and requests issues right away.
            checkForKMLDownload();
            setting_MapInfo_Window();
            setCameraChangeListener();
        } catch (Exception e) {
            Print.printMessage("RaiMapTabFragment","populateClusterManager",e);
        }
    }

    /**
     * A configured rai_kml_url takes priority over the city's map KML; with neither, the map runs
     * without a boundary.
     */
    private void checkForKMLDownload() {
        if(!Constants.rai_kml_url.equalsIgnoreCase("")){
            isKMLAvail = true;
            // The running download is cancelled so that only the newest task's result is applied;
            // onPostExecute skips loading for a cancelled task.
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            String fileName, strURL = null;
            //Get the My CIty KML file from given fileURl
            int index = Constants.rai_kml_url.lastIndexOf("/");
            // The cache name combines the city, the menu and the URL's last path segment. For a
            // URL ending in /area.kml, with city id c1 and menu id 7, the name is c1_7_area.kml.
            fileName = Constants.rai_kml_url.substring(index + 1);
            fileName = Utils.city_UDID+"_"+ Constants.ITEM_MENU_ID+"_"+fileName;
            strURL = Constants.rai_kml_url;
            getKml = new GetKml(fileName, strURL);
            getKml.execute();
        } else if(!MainActivity.cityInfo
                .get(0).getCity_Map_Kml().equalsIgnoreCase("")) {
            isKMLAvail = true;
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            String fileName, strURL = null;
            //Get the My CIty KML file from given fileURl
            strURL = MainActivity.cityInfo
                    .get(0).getCity_Map_Kml();
            int index = strURL.lastIndexOf("/");
            fileName = strURL.substring(index + 1);
            fileName = Utils.city_UDID+"_"+Constants.ITEM_MENU_ID+"_"+fileName;
            getKml = new GetKml(fileName, strURL);
            getKml.execute();
        }else{
            // Without a KML, the camera is focused and issues are requested immediately. With a
            // KML, moveCameraToKml does both after the layer loads.
            isKMLAvail = false;
            ChangeMapFocus();
            callMAPPinAPI(false, true);
        }
    }

    /**
     * A camera position saved on MainActivity takes precedence over any location lookup.
     */
    private void ChangeMapFocus() {
        if (MainActivity.instance.cameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(MainActivity.instance.cameraPosition));
        } else {
            // checkUserLocation fills the user fields and reports whether they hold a real
            // position rather than the city center.
            setUserLocationitNeeded(checkUserLocation());
        }
    }

    private void setUserLocationitNeeded(boolean isInKML) {
        if (isInKML) {
            setLocationDependOnZone(isInKML);
        } else {
            // Zeroing the fields makes MapZoomToCenter skip its user branch and fall back to the
            // KML bounds, the last camera position or the city center.
            userLocationLat = 0;
            userLocationLong = 0;
            MapZoomToCenter();
        }
    }

    /**
     * With a KML, the user is focused at zoom 18 only when inside the boundary polygon and only if
     * the camera has not moved yet. Without a KML, the user must be within cityRadious miles of
     * the city center. In every other case MapZoomToCenter decides.
     */
    private void setLocationDependOnZone(boolean isInKML) {
        if (isKMLAvail) {
            if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(userLocationLat, userLocationLong))
                        .zoom(18)
                        .build();
                if (lastTarget == null) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else {
                MapZoomToCenter();
            }
        } else {
            Location city_loc = new Location("");
            city_loc.setLatitude(Functions.getDouble(MainActivity.cityInfo
                    .get(0).getLatitude()));
            city_loc.setLongitude(Functions.getDouble(MainActivity.cityInfo
                    .get(0).getLongitude()));
            Location boothLocation = new Location("");
            boothLocation.setLatitude(userLocationLat);
            boothLocation.setLongitude(userLocationLong);
            // For example, a user 10 miles from the center is inside the 25-mile radius and gets
            // focused, while one 30 miles away falls back to MapZoomToCenter.
            double dis_in_miles = Functions.getDistanceMile(city_loc,
                    boothLocation);
            if (userLocationLat != 0 && userLocationLong != 0 && dis_in_miles <= cityRadious) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(userLocationLat, userLocationLong))
                        .zoom(18)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                MapZoomToCenter();
            }
        }
    }

    /**
     * Takes the first matching case. First, a known user position with no camera history, zoomed
     * to ZOOM_LEVEL. Then the KML bounds, then the last camera position, then the city center at
     * ZOOM_LEVEL.
     */
    private void MapZoomToCenter() {
        if (userLocationLat != 0 && userLocationLong != 0 && lastTarget==null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(userLocationLat, userLocationLong))
                    .zoom(ZOOM_LEVEL)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if (isKMLAvail) {
            // bounds is set in moveCameraToKml before its ChangeMapFocus call leads here.
            if (googleMap != null)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            if(lastTarget!=null){
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(lastTarget)
                        .zoom(lastZoomLevel)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }else{
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Functions.getDouble(MainActivity.cityInfo
                                .get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo
                                .get(0).getLongitude())))
                        .zoom(ZOOM_LEVEL)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Tries the map's own my-location fix first. If that is missing, it uses the position kept by
     * UILApplication when location can be obtained, and otherwise the city center. Returns true
     * only for a real fix; a fix of exactly (0, 0) counts as none and is replaced by the city
     * center, returning false.
     */
    private boolean checkUserLocation() {
        if (isLocationPermissionEnable() && googleMap != null && googleMap.getMyLocation() != null) {
            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();
            if (userLocationLat == 0 && userLocationLong == 0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLongitude());
                return false;
            }
            return true;
        } else {

            if (BaseActivity.canGetLocation(getActivity())) {
                userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
                userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();
                if (userLocationLat == 0 && userLocationLong == 0) {
                    userLocationLat = Functions.getDouble(MainActivity.cityInfo
                            .get(0).getLatitude());
                    userLocationLong = Functions.getDouble(MainActivity.cityInfo
                            .get(0).getLongitude());
                    return false;
                }
                return true;
            } else {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLongitude());
                return false;
            }
        }

    }

    /**
     * Routes info window drawing through the cluster manager to a custom adapter, and sets the
     * click handlers for clusters, items and info windows.
     */
    private synchronized void setting_MapInfo_Window() {

        // The marker manager forwards drawing to the adapter set on the marker collection below.
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        googleMap.setOnInfoWindowClickListener(clusterManager);
        // click listeners for clusters and cluster items
        clusterManager
                .setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {
                    @Override
                    public void onClusterInfoWindowClick(
                            Cluster<ClusterItemBean> cluster) {
                        System.out.println("" + cluster.getPosition());
                    }
                });

        clusterManager
                .setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {

                    @Override
                    public boolean onClusterItemClick(ClusterItemBean clusterItem) {
                        clickedClusterItem = clusterItem;

                        // Returning false keeps the map's default handling, which opens the info
                        // window, so getInfoWindow runs with this item already recorded.
                        return false;
                    }
                });
        // create an InfoWindowAdapter for Marker
        clusterManager.getMarkerCollection().setInfoWindowAdapter(
                new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker arg0) {
                        return null;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = null;

                        // When accessibility is on, a separate layout is used and shown in a
                        // dialog instead of the map's window.
                        if (Functions.isAccessibleOn(getContext())) {
                            v = inflater.inflate(R.layout.rai_listing_info_window_ada, null);
                        } else {
                            v = inflater.inflate(R.layout.rai_listing_info_window, null);
                        }

                        // Before any item has been clicked there is no issue to show, so the empty
                        // layout is returned.
                        if (clickedClusterItem == null) {
                            return v;
                        }
                        int markerViewTag = clickedClusterItem.getIndex();
                        v.setTag(markerViewTag);

                        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
                        TextView txt_subTitle = (TextView) v.findViewById(R.id.txt_subTitle);
                        ImageView img_icon = (ImageView) v.findViewById(R.id.imageView);
                        TextView address = (TextView) v.findViewById(R.id.txt_address);
                        TextView submission = (TextView) v.findViewById(R.id.txt_submited);
                        TextView comment = (TextView) v.findViewById(R.id.txt_comment);
                        TextView status = (TextView) v.findViewById(R.id.txt_status);
                        RelativeLayout rl_root = (RelativeLayout) v.findViewById(R.id.rl_root);
                        RelativeLayout rl_root_child = (RelativeLayout) rl_root.findViewById(R.id.rl_root_child);

                        if (txt_subTitle != null) {
                            txt_subTitle.setVisibility(View.VISIBLE);
                        }
                        if (!Functions.isAccessibleOn(getContext())) {
                            Point p = new Point();
                            getActivity().getWindowManager().getDefaultDisplay().getSize(p);

                            rl_root.measure(p.x, p.y);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_root_child.getLayoutParams();
                            // Margins scale with the measured root width: for a width of 1000
                            // pixels, left and right get 80 and top gets 60.
                            layoutParams.leftMargin = (int) ((double) rl_root.getMeasuredWidth() * .08);
                            layoutParams.rightMargin = (int) ((double) rl_root.getMeasuredWidth() * .08);
                            layoutParams.topMargin = (int) ((double) rl_root.getMeasuredWidth() * .06);
                            rl_root_child.setLayoutParams(layoutParams);
                            rl_root_child.requestLayout();
                        }

                        // The same index that populateClusterManager stored, pointing into the
                        // parent's current list.
                        int pos = clickedClusterItem.getIndex();

                        txt_title.setText(parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_name());

                        txt_subTitle.setText(parentFragment.arrReportedIssueMap.get(pos)
                                .getSubtype());

                        txt_title.setText(parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_name());

                        address.setText(parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_address().trim());

                        status.setText(parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_status().toUpperCase());

                        // Color.TRANSPARENT is passed to getParseColor as the fallback color.
                        status.setTextColor(Functions.getParseColor(parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_status_colorcode(), Color.TRANSPARENT));

                        // An empty description shows the no_comments text instead.
                        if (parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_description().length() > 0) {
                            comment.setText(parentFragment.arrReportedIssueMap.get(pos)
                                    .getIssue_description());
                        } else
                            comment.setText(R.string.no_comments);

                        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                        // The stored value is in seconds. It is a long, so the millisecond
                        // product is computed in long arithmetic.
                        String formatedSubmissionDate = formatter.format(new Date(parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_submitted_date() * 1000L));
                        // For example, a stored value of 86400 becomes 86,400,000 ms and prints as
                        // 01/02/1970 when the device time zone is UTC.
                        submission.setText(formatedSubmissionDate);

                        // Only the issue's first image is shown; with no image, the icon is
                        // hidden.
                        if (parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_image() != null && parentFragment.arrReportedIssueMap.get(pos)
                                .getIssue_image().size() > 0) {
                            imageLoader.displayImage(parentFragment.arrReportedIssueMap.get(pos)
                                    .getIssue_image().get(0), img_icon, options);
                            img_icon.setVisibility(View.VISIBLE);
                        } else {
                            img_icon.setVisibility(View.GONE);
                        }

                        img_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // The accessible path joins labels and values into one content
                        // description, tags the open button with the issue index, shows the view
                        // in a dialog and returns null. getInfoContents also returns null, so the
                        // map falls back to its default window.
                        if (Functions.isAccessibleOn(getContext())) {
                            String detailedDescription = (txt_title
                                    .getText()
                                    + getString(R.string.submitted_on)
                                    + submission.getText()
                                    + getString(R.string.address_ada)
                                    + address.getText()
                                    + getString(R.string.status_ada)
                                    + status.getText()
                                    + getString(R.string.comment_ada)
                                    + comment.getText());
                            View openDialog = v.findViewById(R.id.open);
                            openDialog.setTag(clickedClusterItem.getIndex());
                            showMarkerInfoDialog(v, detailedDescription);
                            return null;
                        } else
                            mapWrapperLayout.setMarkerWithInfoWindow(marker, v);

                        return v;
                    }
                });

        // The map keeps a single info window click listener, so this one replaces the cluster
        // manager set above and opens the detail for the last clicked item.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                parentFragment.moveToRaiDetail(clickedClusterItem.getIndex(), googleMap);
            }
        });
    }

    private void showMarkerInfoDialog(View v, String detailedDescription) {

        // Hosts the already filled info view in a borderless dialog; the description is placed on
        // rl_root for screen readers.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        v.findViewById(R.id.rl_root).setContentDescription(detailedDescription);

        dialog.setCancelable(true);
        dialog.setContentView(v);

        // close only dismisses the dialog, while open navigates to the issue and then dismisses.
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // v here is the open button, whose tag getInfoWindow set to the issue index. A
                    // missing tag makes the cast fail, and the exception is logged.
                    parentFragment.moveToRaiDetail((int) v.getTag(), googleMap);
                    dialog.dismiss();
                } catch (Exception e) {
                    Print.printMessage(e);
                }

            }
        });

        dialog.show();
    }

    /**
     * Replaces the first camera listener. Each change records the camera in lastTarget and
     * lastZoomLevel, updates the clustering flag and restarts a three-second timer.
     * callMAPPinAPI(true, true) runs only once the camera stays still for three seconds: a pan
     * lasting one second causes a single request, three seconds after it ends.
     */
    public void setCameraChangeListener() {
        try {
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    lastTarget = position.target;
                    lastZoomLevel = position.zoom;
                    Constants.shouldCluster_zoom = position.zoom < (googleMap.getMaxZoomLevel() - 4);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A cancelled Timer cannot schedule again, so it is cancelled here
                                // and replaced by a new one below.
                                waitTimer.cancel();
                                // recreate time object
                                TimerTask doAsynchronousTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // A TimerTask runs on the timer's own thread; posting
                                        // moves the request back to the main thread, where the map
                                        // can be read.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callMAPPinAPI(true, true);
                                            }
                                        });
                                    }
                                };
                                waitTimer = new Timer();
                                waitTimer.schedule(doAsynchronousTask, 3000);
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    });

                }
            });
            // Camera idle events and marker clicks go to the cluster manager so it can recluster
            // and handle item clicks.
            googleMap.setOnCameraIdleListener(clusterManager);
            googleMap.setOnMarkerClickListener(clusterManager);
        } catch (Exception ignored) {
        }
    }

    /**
     * Load the kml layer on the default google map
     *
     * @param stream Input stream of the kml data
     */
    private void loadLayer(InputStream stream) {
        // Parses the stream into a KmlLayer, adds it to the map and focuses on it. A parse failure
        // is swallowed, and in that case neither the camera focus nor the request in
        // moveCameraToKml happens.
        if (kmlLayer != null)
            kmlLayer = null;
        try {
            kmlLayer = new KmlLayer(googleMap, stream, MainActivity.instance);
            kmlLayer.addLayerToMap();
            moveCameraToKml(kmlLayer);
        } catch (Exception ignored) {
        }
    }


    /**
     * Move camera to the given KML
     *
     * @param kml The kml layer on the google map
     */
    private void moveCameraToKml(KmlLayer kml) {
        try {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Functions.accessContainers receives the layer's containers and this builder. build()
            // throws if no point was included, and the catch swallows that.
            Functions.accessContainers(kml.getContainers(), builder);
            bounds = builder.build();
            // bounds must be set before ChangeMapFocus, because MapZoomToCenter may fit the camera
            // to it.
            ChangeMapFocus();
            callMAPPinAPI(false, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * isScrool marks a camera-driven request, and incudeMapPinIcon turns on the distance check.
     * (true, true), from the debounce timer, requests only after a large enough move. (true,
     * false), from a broadcast, always requests. (false, true), from camera focus, requests only
     * while parentFragment is set and no ACTION_RAI_MAP_GET has arrived.
     */
    private void callMAPPinAPI(boolean isScrool, boolean incudeMapPinIcon) {
        try {
            //on zoom or move, only call when the camera moved beyond the zoom-dependent radius
            if (isScrool && incudeMapPinIcon){
                boolean canCall = checkNearIssueReportRequired(
                        googleMap.getCameraPosition().target.latitude,
                        googleMap.getCameraPosition().target.longitude);
                Print.printMessage("NearISSUE", "can call " + canCall);
                isScrool = canCall;
            }
            if ((parentFragment != null && !isOnMapLoadAPICall)||isScrool) {
                // The request point is stored as maplat and maplng, the reference for the next
                // distance check.
                maplat = googleMap.getCameraPosition().target.latitude;
                maplng = googleMap.getCameraPosition().target.longitude;
                // Coordinates are passed as decimal strings built by concatenation.
                parentFragment.callGetReportedIssueMapAPI(maplat + "", maplng + "");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * @param latitude current camera target latitude
     * @param longitude current camera target longitude
     * @return whether the camera moved far enough from the last API call position to call the API again
     */
    private boolean checkNearIssueReportRequired(double latitude, double longitude) {
        // Any exception returns false, which blocks the timer's request.
        try {
           /*
           * MAP PAN => maplat,maplong changes, latitude, longitude no change
	        * API requires
	            * MAP pin view -> call API
	            * MAP PAN => maplat and map long changes
	                * API => Radius less than or equal to the zoom-dependent radius => No Call
	                * API => Radius more than the zoom-dependent radius => Call API
             * */
            Location ll1 = new Location("");
            ll1.setLatitude(maplat);
            ll1.setLongitude(maplng);

            Location ll2 = new Location("");
            ll2.setLatitude(latitude);
            ll2.setLongitude(longitude);
            // A latitude or longitude of exactly 0 counts as no prior request.
            if (maplat != 0 && maplng != 0) {
                double radiusInMeter = Functions.getDistanceInMeter(ll2,
                        ll1);
                Print.printMessage("NearISSUE", "Radius " + radiusInMeter);
                float zoomLevel = googleMap.getCameraPosition().zoom;
                Print.printMessage("MapZoom", zoomLevel + " Map zoom");
                //zoom level 16 and above => use 1000 meter radius for start calling
                //for less than 16 use dynamic range for the calling to API
                if (zoomLevel > 16) {
                    zoomLevel = 16;
                }
                // The threshold is (17 - zoom) km after capping zoom at 16. Zoom 16 or more needs
                // a 1000 m move, zoom 14 needs 3000 m and zoom 10 needs 7000 m.
                float finalRadiusInMeter = 17f - zoomLevel;
                finalRadiusInMeter = finalRadiusInMeter * 1000;
                Print.printMessage("NearISSUE", " Radius Con " + finalRadiusInMeter);
                return radiusInMeter > finalRadiusInMeter;
            } else {
                return true;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return false;
    }

    /**
     * Delegates the point-in-polygon test to Functions, using the polygon built from kmlLayer's
     * containers; kmlLayer must already be set.
     */
    private boolean checkLocationIsUnderRect(double latitude, double longitude) {
        LatLng userlocation = new LatLng(latitude, longitude);
        List<LatLng> polygon = Functions.getPolygons(kmlLayer.getContainers());
        if (Functions.liesOnPolygon(polygon, userlocation)) {
            return true;
        }

        return false;
    }


    /**
     * Accepts null and ignores close errors, so it can run in cleanup paths.
     */
    private void closeStream(InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Created lazily under the app's external cache folder. Only the File object is made here;
     * GetKml creates the folder itself.
     */
    public File getKmlDirectory() {
        if (dirFile == null)
            dirFile = new File(MainActivity.instance.getExternalCacheDir(),
                    "mycitykmlFiles");
        return dirFile;
    }

    @Override
    public void showProgressDialog() {
        if (mLoadingLayout != null) mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressDialog() {
        if (mLoadingLayout != null) mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Loads a KML as an InputStream, preferring a cached file named fileName. Without a cached
     * copy, it downloads the file, saves it with Functions.saveKml and reopens the saved copy. A
     * cached file is reused as it is, without checking the link again.
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {

        private String link;

        private String fileName;

        /**
         * Constructor
         *
         * @param fileName the kml file name
         * @param link     the file download location link
         */
        public GetKml(String fileName, String link) {
            this.fileName = fileName;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, showing the loading overlay
            // until onPostExecute hides it.
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Void... params) {
            // Creates the cache folder on first use.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(dirFile, fileName);
            InputStream ins = null;
            // A cache hit skips the network entirely.
            if (file.exists()) {
                try {
                    ins = new FileInputStream(file);
                    return ins;
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
            try {
                ins = new URL(link).openStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The whole response is copied into memory in 16 KB chunks before it is saved.
                byte[] buffer = new byte[16384];
                int bytesRead;
                while ((bytesRead = ins.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, bytesRead);
                }
                outStream.flush();
                // The network stream is closed before the file is written.
                closeStream(ins);
                Functions.saveKml(dirFile, outStream.toByteArray(), fileName);
                // The saved copy is opened fresh, so the caller reads from disk.
                if (file.exists()) {
                    try {
                        ins = new FileInputStream(file);
                        return ins;
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                }
                return ins;
            } catch (IOException e) {
                // On any I/O error the stream is closed and null is returned, which onPostExecute
                // treats as no layer.
                closeStream(ins);
                return null;
            }
        }

        /**
         * A cancelled task never reaches onPostExecute, so the stream is closed here.
         */
        @Override
        protected void onCancelled(InputStream result) {
            closeStream(result);
            super.onCancelled(result);
        }

        /**
         * Loads the layer only for a non-null, uncancelled result; the loading overlay is hidden
         * either way.
         */
        @Override
        protected void onPostExecute(InputStream result) {
            if (result != null) {
                if (!isCancelled()) {
                    loadLayer(result);
                }
            }
            super.onPostExecute(result);
            dismissProgressDialog();
        }

    }


}
