/*
 * Shows the places that share one parent on a Google map, one place at a time, with next and
 * previous buttons that step `currID` through the list loaded from the database. `setData` is the
 * single redraw step. It clears the map and, for the place at `currID`, shows one of three things:
 * a zoomed marker (modes "map" and "kml"), a marker pair with a downloaded route (mode
 * "direction"), or a KML layer fetched by `GetKml` and cached on disk. `setData` only runs once
 * the map object exists: from `onMapReady`, `onCreateView`, `onResume` or a button click. Each
 * background task records the index it was started for, and its result is dropped if `currID` has
 * moved on by the time it finishes.
 */
package com.my.city.app;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.beans.Places;
import com.my.city.app.database.DBParser;
import com.my.city.app.parser.DirectionsJSONParser;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.DownloadTask;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PlaceMapFragment extends BaseFragment implements View.OnClickListener {

    public View v;
    public List<Places> place = new ArrayList<>();
    /**
     * Index into `place` of the place now shown; `setData` reads it, and the async callbacks
     * compare against it to discard stale results.
     */
    public int currID = 0;
    public ImageView place_map_next, place_map_prev;
    private GoogleMap googleMap;
    private MapView mMapView;
    public String place_id, place_name, from, place_parent_id, lat, lon;
    private KmlLayer kmlLayer;
    private GetKml getKml;
    public CameraUpdate cu;
    /**
     * In direction mode `currentlocation` holds the shown place's position (the route start) and
     * `classlocation` the device position, where (0, 0) stands for unknown.
     */
    public LatLng currentlocation, classlocation;
    public Double latitude, longitude;
    /**
     * Cache folder for KML files, shared by all instances and set lazily by `getKmlDirectory`;
     * `GetKml` expects it to be non-null.
     */
    private static File dirFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On grant the map is requested; any exception from that request is swallowed, and
        // `onCreateView` requests the map again regardless.
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    initialiMap();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_place_map, container, false);
        if (!Constants.content_id.equals("")) {
            Constants.objType = 2;
        }
        Bundle bundle = getArguments();
        place_id = bundle.getString("place_id");
        place_name = bundle.getString("place_name");
        from = bundle.getString("from");
        place_parent_id = bundle.getString("place_parent_id");

        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());

        // Loads every place under `place_parent_id`, then finds the requested `place_id` ignoring
        // case; if it is absent, `currID` stays 0 and the first place is shown.
        place = dbParser.getPlaces(String.format(DBParser.getPlaces_Some, place_parent_id), 0, 0);

        for (int i = 0; i < place.size(); i++) {
            if (place.get(i).getPlace_id().equalsIgnoreCase(place_id)) {
                currID = i;
                break;
            }
        }
        // In direction mode a usable device position is captured now; without one, a location
        // update is asked for only while the app-wide `isShown_place` flag is still false, so this
        // happens once per app run.
        if (from.equalsIgnoreCase("direction")) {
            Location provider = UILApplication.getCurrentLocation(getContext());
            if (provider != null && UILApplication.isValid(provider)) {
                classlocation = new LatLng(provider.getLatitude(), provider.getLongitude());
            } else if (!UILApplication.application.isShown_place) {
                UILApplication.updateLocation(true, getActivity());
                UILApplication.application.isShown_place = true;
            }
        }
        // Sets the static cache folder before any `GetKml` can run, since `doInBackground` uses
        // `dirFile` directly.
        getKmlDirectory(MainActivity.instance);
        MapsInitializer.initialize(getActivity());
        mMapView = v.findViewById(R.id.map);
        // The `MapView` must receive lifecycle calls by hand; `onResume` is forwarded here as well
        // as in `onResume` so the map starts drawing right away.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        initComponent();
        initialiMap();
        // `googleMap` is only assigned in `onMapReady`, so this draws immediately only if an
        // earlier callback already set it; otherwise the callback does the drawing.
        if (place != null && place.size() > 0 && googleMap != null) {
            setData();
        }
        return v;
    }

    public static File getKmlDirectory(Activity mContext) {
        if (dirFile == null) {
            dirFile = new File(mContext.getExternalCacheDir(), "mycitykmlFiles");
        }
        return dirFile;
    }

    @Override
    public void onResume() {
        // Redraws on return only in the direction case where the device position was recorded as
        // unknown (latitude 0), giving the route another chance to be built.
        if (googleMap != null && place != null && place.size() > 0)
            if (classlocation != null && classlocation.latitude == 0)
                setData();
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroyView();
    }

    private void setData() {
        // Clearing removes the previous place's markers, route and KML layer before the new place
        // is drawn.
        googleMap.clear();
        MainActivity.actionbar_tv_title.setText(place.get(currID).getPlace_title().toString());
        latitude = Functions.getDouble(place.get(currID).getPlace_latitude());
        longitude = Functions.getDouble(place.get(currID).getPlace_longitude());
        // Coordinates are parsed with `Functions.getDouble` and must both be non-zero, with no KML
        // URL, to take the marker path; a non-empty KML URL always takes the KML path; otherwise
        // an alert is shown. Example: latitude "0" with an empty KML gives the alert.
        if (latitude != 0.0 && longitude != 0.0 && place.get(currID).getPlace_kml().equalsIgnoreCase("")) {
            if (from.equalsIgnoreCase("map") || from.equalsIgnoreCase("kml")) {
                // Zoom 20 centres closely on the single marker.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude)).zoom(20).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude));
                options.title(place.get(currID).getPlace_title());
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue));
                googleMap.addMarker(options);
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(true);
            } else if (from.equalsIgnoreCase("direction")) {
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(true);
                currentlocation = new LatLng(latitude, longitude);
                MarkerOptions options = new MarkerOptions().position(currentlocation);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_green));
                options.title(place.get(currID).getPlace_title());
                googleMap.addMarker(options);
                // Device position is taken first from the map's my-location, then from
                // `UILApplication`, and falls back to (0, 0) when neither is available.
                if (isLocationPermissionEnable() && googleMap.getMyLocation() != null)
                    classlocation = new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude());
                else if (UILApplication.getCurrentLocation(getContext()) != null) {
                    Location provider = UILApplication.getCurrentLocation(getContext());
                    classlocation = new LatLng(provider.getLatitude(), provider.getLongitude());
                } else
                    classlocation = new LatLng(0.0, 0.0);

                // The my-location layer is turned on above so `getMyLocation` can report a
                // position, then turned off so that only the blue marker marks the device.
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(false);
                MarkerOptions options1 = new MarkerOptions().position(classlocation);
                options1.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue));
                // An unknown own position is kept as (0, 0) and its marker hidden
                if (classlocation.latitude == 0.0 && classlocation.longitude == 0.0)
                    options1.visible(false);
                else
                    options1.title("Current location");
                googleMap.addMarker(options1);
                // The camera bounds always include the place and add the device position only when
                // it is known, so with an unknown position they collapse to the place alone.
                boolean ownLocationKnown = !(classlocation.latitude == 0.0 && classlocation.longitude == 0.0);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(options.getPosition());
                if (ownLocationKnown)
                    builder.include(options1.getPosition());
                // This overload takes an explicit 200 by 200 size and a padding of 50, so it does
                // not depend on the map view already having a layout.
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200, 200, 50);

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.moveCamera(cu);
                            googleMap.animateCamera(cu);
                        }
                    });
                } catch (Exception e) {
                }
                // Without a known device position no directions URL is built and no route is
                // drawn.
                if (!ownLocationKnown)
                    return;
                String url = Functions.getDirectionsUrl(currentlocation, classlocation);
                Functions functions = new Functions();
                // Copies into finals freeze this call's endpoints and index; `onPostExecute`
                // starts parsing only if the user is still on the same place.
                final LatLng routeStart = currentlocation;
                final LatLng routeEnd = classlocation;
                final int routeIndex = currID;
                DownloadTask downloadTask = new DownloadTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (routeIndex != currID)
                            return;
                        ParserTask parserTask = new ParserTask();
                        parserTask.index = routeIndex;
                        parserTask.start = routeStart;
                        parserTask.end = routeEnd;
                        parserTask.execute(new String[]{result});
                    }
                };
                downloadTask.execute(new String[]{url});
            }
        } else if (!place.get(currID).getPlace_kml().equalsIgnoreCase("")) {
            if (isLocationPermissionEnable())
                googleMap.setMyLocationEnabled(true);
            // The shared URL is set before the task starts.
            Constants.rai_kml_url = place.get(currID).getPlace_kml();
            // Cancelling the previous download makes its `onPostExecute` skip `loadLayer`, so a
            // slow earlier file cannot draw over the new place.
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            // The task is given the index rather than reading `currID`, so it keeps fetching the
            // place it was started for even if the user navigates.
            getKml = new GetKml(currID);
            getKml.execute();
        } else {
            new AlertDialogManager(MainActivity.instance, true, "Alert", "Unable to point on Map", "Ok", new AlertDialogManager.AlertListener() {
                @Override
                public void onAlertClick(int id) {
                }
            }).show();
        }
    }

    private void initComponent() {
        place_map_next = v.findViewById(R.id.place_map_next);
        place_map_prev = v.findViewById(R.id.place_map_prev);
        place_map_next.setOnClickListener(this);
        place_map_prev.setOnClickListener(this);
        // The previous button is hidden on the first place and the next button on the last one;
        // with a single place both are hidden.
        if (currID == 0) {
            place_map_prev.setVisibility(View.INVISIBLE);
        }
        if (currID == (place.size() - 1)) {
            place_map_next.setVisibility(View.INVISIBLE);
        }
    }

    private void initialiMap() {
        // Drawing waits for the asynchronous map; the callback stores the map, configures it and
        // draws the current place, logging any failure.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                try {
                    googleMap = mMap;
                    googleMapInit(googleMap);
                    if (place != null && place.size() > 0 && googleMap != null) {
                        setData();
                    }
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }

    private void googleMapInit(GoogleMap googleMap) {
        if (googleMap != null) {
            try {
                // Calls to `setMyLocationEnabled` are guarded by the permission check throughout,
                // and the built-in my-location button is hidden.
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.place_map_next:
                // `currID` moves before the bounds check. Because the next button is invisible on
                // the last place, presses arrive only while there is a next place. Example: size 3
                // and `currID` 1 gives 2, which is drawn and then hides next because 2 >= 2.
                if (++currID < place.size()) {
                    place_map_prev.setVisibility(View.VISIBLE);
                    place_map_next.setVisibility(View.VISIBLE);
                    if (googleMap != null) {
                        setData();
                    }
                    if (currID >= (place.size() - 1)) {
                        place_map_next.setVisibility(View.INVISIBLE);
                        return;
                    }
                }
                return;

            case R.id.place_map_prev:
                // Mirrors the next case: after moving back, reaching index 0 hides the previous
                // button.
                if (--currID >= 0) {
                    place_map_prev.setVisibility(View.VISIBLE);
                    place_map_next.setVisibility(View.VISIBLE);
                    if (googleMap != null) {
                        setData();
                    }
                    if (currID <= 0) {
                        place_map_prev.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                }
                return;

            default:
                return;
        }
    }

    /**
     * Produces a stream for one place's KML, preferring the disk cache and otherwise downloading
     * it and saving it there first.
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {
        private boolean isInterrupted;
        private int index;

        public GetKml(int index) {
            isInterrupted = false;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog covers the fetch and is dismissed in `onPostExecute` whether or
            // not a layer was loaded.
            MainActivity.showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Void... params) {
            String file_name = place.get(index).getPlace_kml();
            int lastIndex = file_name.lastIndexOf("/");
            String name = file_name.substring(lastIndex + 1);
            // The cache name combines `city_UDID`, the place id and the URL's last path segment,
            // so two places sharing a file name do not collide. Example: place 7 with URL ending
            // "/area.kml" gives `city_UDID` followed by "_7_area.kml".
            name = Utils.city_UDID + "_" + place.get(index).getPlace_id() + "_" + name;

            if (!dirFile.exists())
                dirFile.mkdirs();

            File file = new File(dirFile, name);
            // A cached file is always used as-is and is never downloaded again.
            if (file.exists()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            } else {
                try {
                    URL url = new URL(place.get(index).getPlace_kml().toString());
                    InputStream inputStream = url.openStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The whole response is read into memory in 16 KB chunks until `read` returns
                    // -1, and the network stream is closed in all cases.
                    byte[] bytes = new byte[16384];
                    try {
                        while (true) {
                            int byteReaded = inputStream.read(bytes, 0, bytes.length);
                            if (byteReaded == -1)
                                break;
                            byteArrayOutputStream.write(bytes, 0, byteReaded);
                        }
                    } finally {
                        inputStream.close();
                    }
                    byteArrayOutputStream.flush();
                    Functions.saveKml(dirFile, byteArrayOutputStream.toByteArray(), name);
                    // After saving, the file is reopened from disk; if no file appeared, the
                    // in-memory bytes are returned instead.
                    if (file.exists()) {
                        try {
                            return new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            return null;
                        }
                    } else
                        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                // A bad URL or an I/O failure yields null, so nothing is drawn but the dialog
                // still closes.
                return null;
            }
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // A cancelled task has been replaced by a newer one, so its stream is not loaded.
            if (inputStream != null && !isCancelled())
                loadLayer(inputStream);
            super.onPostExecute(inputStream);
            MainActivity.dismissProgressDialog();
        }
    }

    private void loadLayer(InputStream inputStream) {
        if (kmlLayer != null)
            kmlLayer = null;
        try {
            // The layer parses the stream and adds its features to the map; a parse failure is
            // printed and leaves the camera where it was.
            kmlLayer = new KmlLayer(googleMap, inputStream, MainActivity.instance);
            kmlLayer.addLayerToMap();
            moveCameraToKml(kmlLayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void moveCameraToKml(KmlLayer kmlLayer) {
        try {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            // The builder is handed to `Functions.accessContainers` along with the layer's
            // containers. `build` throws if no point was added, and the catch then leaves the
            // camera unmoved.
            Functions.accessContainers(kmlLayer.getContainers(), bounds);
            LatLngBounds latlngBounds = bounds.build();
            if (googleMap != null)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, 50));
        } catch (Exception e) {
        }
    }

    /**
     * Turns the directions JSON into paths on a background thread, each path being a list of maps
     * with "lat" and "lng" strings, and draws a route on the UI thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        private int index;
        private LatLng start, end;

        private ParserTask() {
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                return new DirectionsJSONParser().parse(jObject);
            } catch (Exception e) {
                // Any JSON or parser error becomes a null result, which `onPostExecute` treats as
                // no route.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // A route for a place the user has already left is discarded.
            if (index != currID)
                return;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            // A null or empty result draws no line.
            if (result == null || result.size() <= 0) {
                int size = 0;
                if (result != null) {
                    size = result.size();
                }
                return;
            }
            for (int i = 0; i < result.size(); i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                // Each line runs from the place through the decoded points to the device position,
                // so it meets both markers even if the route points stop short of them.
                points.add(start);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double lat = Functions.getDouble(point.get("lat"));
                    double lng = Functions.getDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                points.add(end);

                lineOptions.addAll(points);
                lineOptions.width(2.0f);
                lineOptions.color(-65536);
            }
            // `lineOptions` is replaced on every pass, so only the last path built reaches
            // `addPolyline`.
            googleMap.addPolyline(lineOptions);
        }
    }
}
