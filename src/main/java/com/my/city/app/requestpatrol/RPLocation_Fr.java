/*
 * A location-picking step of a request-patrol form, which fills street, city, state and zip fields
 * and a map whose camera target is the chosen point. onCreate reads a RequestPatrol from the
 * "data" argument, clears its address and asks for location permission; onViewCreated builds the
 * views and the map, and when the map is ready reloadLocalData restores any saved point and calls
 * loadMap, which resolves a starting location and attaches the camera listener. Camera moves are
 * debounced into a reverse lookup that fills the fields. Typing three or more characters is
 * debounced into address suggestions, and choosing one, or pressing Done, moves the camera there
 * instead. The ignoredCameraMove and locationChangedManaualAddressChanged flags coordinate these
 * paths, and Next validates the point, writes it into the RequestPatrol and replaces this fragment
 * with RPSegmentBasicInfo2Fragment.
 */
package com.my.city.app.requestpatrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.data.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.AutocompleteAddressAdapter;
import com.my.city.app.apicontroller.Connection;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequestCallback;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the editor, click and text-watcher interfaces itself, so the same instance (selfRef)
 * can be detached from and reattached to Street_Edt around each programmatic setText.
 */
public class RPLocation_Fr extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {

    private View v;
    private EditText Pole_numEdt;
    private AutoCompleteTextView Street_Edt;
    private EditText mCityEdt;
    private EditText mStateEdt;
    private EditText mZipEdt;
    private Button nextBT;
    private RequestPatrol requestPatrol;
    /**
     * True when Constants.location_in_city_mandatory equals "yes" in any case; Next then refuses
     * points outside the KML border or the city radius instead of saving them anyway.
     */
    private boolean isLocationINCity;
    private ImageView iv_current_location, iv_center_location;
    private RelativeLayout rl_current_location;
    /**
     * Static, so it is shared by every instance; checkForKMLDownload sets it to false, which sends
     * onNextButton down the radius branch and MapZoomToCenter to the city center.
     */
    public static boolean isKMLAvail;

    private MapView mMapView;
    /**
     * In miles, compared with Functions.getDistanceMile measured from the first cityInfo entry's
     * coordinates.
     */
    final double cityRadious = 100;
    private GoogleMap googleMap;
    /**
     * Milliseconds used by both debounce timers, the camera one and the typed-text one.
     */
    private final long DELAY = 500;

     /**
      * The currently selected point; 0,0 means no point, and onNextButton also treats -1,-1 with
      * typed text as undetermined.
      */
     public double userLocationLat = 0;
     public double userLocationLong = 0;

    /**
     * Copied from the user location on each settled camera move and zeroed together with it in
     * setUserLocationitNeeded.
     */
    public double lastSelectedLat = 0;
    public double lastSelectedLong = 0;

      boolean performing = false;
      /**
       * Set in onPause so that onResume only resumes the MapView and rechecks location after a
       * real pause, not on the first resume.
       */
      boolean isFromPause=false;

    /**
     * Needed inside anonymous callbacks, where this would refer to the callback object rather than
     * the fragment.
     */
    RPLocation_Fr selfRef=this;

    /**
     * Used only by MapZoomToCenter when isKMLAvail is true, as camera bounds with 50 px padding.
     */
    private LatLngBounds bounds = null;
    private Marker marker = null;
    /**
     * When null, checkLocationIsUnderRect returns false for every point.
     */
    private KmlLayer kmlLayer;
    public static int radioChecked = 2;

    private AutocompleteAddressAdapter autocompleteAddressAdapter;
    /**
     * Backing list shared with autocompleteAddressAdapter; suggestion results are cleared and
     * re-added into this same instance so the adapter keeps seeing it.
     */
    private ArrayList<GeoResult> addressModelArrayList = new ArrayList<>();
    private boolean disableTextWatcher=false;
    private Connection searchAddressTextAPI = null;

    /**
     * Set just before a programmatic camera move so the next debounced camera callback stores the
     * point without reverse-looking-up its address, which would overwrite the fields; that
     * callback resets it.
     */
    private  boolean ignoredCameraMove=false;
    /**
     * True after a typed address was looked up, false after a camera-driven lookup or a suggestion
     * pick; when true, Next asks the user to confirm the pin first.
     */
    private  boolean locationChangedManaualAddressChanged =false;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Requires arguments holding a RequestPatrol under "data", the same key performNext uses
        // to pass it on.
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        // Because this stores "0" for both coordinates, reloadLocalData later takes its
        // no-saved-location branch for this instance.
        resetData();
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                try {
                    // loadMap does nothing while googleMap is still null, so if permission arrives
                    // before the map is ready, configuration happens later through
                    // reloadLocalData.
                    loadMap();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        });

    }

    private void resetData() {
        try {
            requestPatrol.setStreetAddress("");
            requestPatrol.setCity("");
            requestPatrol.setState("");
            requestPatrol.setZip("");
            requestPatrol.setAddressLat("0");
            requestPatrol.setAddressLng("0");
        } catch (Exception e) {
            Print.log(e);
        }
    }


    public RPLocation_Fr() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pan the window rather than resize it when the keyboard opens, so the map layout keeps
        // its size.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The first resume skips this because initView already called mMapView.onResume; later
        // resumes forward it and retry location in case settings were changed.
        if (isFromPause) {
            isFromPause=false;
            mMapView.onResume();
            backFromSetting();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onp_new_location, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.v = v;
        initView(savedInstanceState);
        setData();

    }

    private void initView(Bundle savedInstanceState) {
        // Read once per view creation; later changes to the constant are not picked up until the
        // view is rebuilt.
        isLocationINCity = (Constants.location_in_city_mandatory.equalsIgnoreCase("yes")) ? true : false;
        Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);
        Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);
        mCityEdt = (EditText) v.findViewById(R.id.city);
        mStateEdt = (EditText) v.findViewById(R.id.state);
        mZipEdt = (EditText) v.findViewById(R.id.zip);
        nextBT = (Button) v.findViewById(R.id.rai_nextBt);
        iv_current_location = (ImageView) v.findViewById(R.id.iv_current_location);
        iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
        rl_current_location = (RelativeLayout) v.findViewById(R.id.rl_current_location);
        // Initializes the Maps SDK before the MapView is created.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) v.findViewById(R.id.map);
        // The fragment forwards MapView lifecycle calls by hand: create and resume here, pause in
        // onPause, destroy in onDestroyView.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();


        mMapView.setEnabled(false);

        // When offline, googleMap stays null; a tap on rl_current_location retries initGoogleMap.
        if (Constants.isOnline(getActivity())) {
            initGoogleMap();
        } else {
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
        }

        // Also registers this fragment as Street_Edt's text watcher, which is why setData's
        // prefill can already start a suggestion search.
        setAutoCompleteText();
        // Done or Enter in any of the four fields looks up the combined address text.
        Street_Edt.setOnEditorActionListener(this);
        mCityEdt.setOnEditorActionListener(this);
        mStateEdt.setOnEditorActionListener(this);
        mZipEdt.setOnEditorActionListener(this);

    }

    private void initGoogleMap() {
        try {
            // The callback arrives asynchronously with the ready map; every map call in this class
            // depends on googleMap having been set here.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    googleMap = gMap;
                    // reloadLocalData ends by calling loadMap, so map settings and the camera
                    // listener are set up from this path.
                    if (requestPatrol != null)
                        reloadLocalData(requestPatrol);

                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }


    private void setData() {
        // Resets the shared static each time the view is set up.
        radioChecked = 2;
        // Both branches hide the pole number field.
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
            Pole_numEdt.setVisibility(View.GONE);
        } else {
            Pole_numEdt.setVisibility(View.GONE);
        }
        nextBT.setOnClickListener(this);
        rl_current_location.setOnClickListener(this);
        iv_current_location.setColorFilter(Constants.topBar_Color);
        iv_center_location.setColorFilter(Constants.topBar_Color);
        // Runs after the text watcher is attached, so a prefill of three or more characters
        // schedules a suggestion lookup.
        if (!Constants.Inspect_street.equalsIgnoreCase("")) {
            Street_Edt.setText(Constants.Inspect_street);
        }

    }

    private void reloadLocalData(RequestPatrol requestPatrol) {


        // Coordinates are stored as strings, and a saved point is restored only when neither
        // equals "0"; for example lat "40.1" with lng "0" is treated as no saved point.
        if (!requestPatrol.getAddressLat().equalsIgnoreCase("0") && !requestPatrol.getAddressLng().equalsIgnoreCase("0")) {
            userLocationLat = Double.parseDouble(requestPatrol.getAddressLat());
            userLocationLong = Double.parseDouble(requestPatrol.getAddressLng());
            if (!requestPatrol.getStreetAddress().equalsIgnoreCase("")) {
                Street_Edt.setText(requestPatrol.getStreetAddress());
            }
            mCityEdt.setText(requestPatrol.getCity());
            mStateEdt.setText("" + requestPatrol.getState());
            mZipEdt.setText("" + requestPatrol.getZip());


            // Set before moveCamera so the resulting camera callback keeps the restored field text
            // instead of replacing it with a reverse lookup.
            ignoredCameraMove=true;
            //move camera to the saved location
            CameraPosition cameraPosition;
            if (userLocationLat != 0 && userLocationLong != 0) {

                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(userLocationLat, userLocationLong)).zoom(16)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } else {
            // No saved point: coordinates are cleared and Street_Edt is set to show a Done action
            // that triggers onEditorAction.
            userLocationLat = 0;
            userLocationLong = 0;
            if ("".trim().length() > 0) {
                Street_Edt.setOnEditorActionListener(this);
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                Street_Edt.setOnEditorActionListener(this);
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

        }
        if (Constants.isOnline(getActivity())) {
            loadMap();
        } else {
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
        }

    }


    /**
     * Does nothing until the map is ready; the built-in my-location button is hidden because
     * rl_current_location provides that action.
     */
    private void loadMap() {
        if (googleMap != null) {
            if (isLocationPermissionEnable()) {
                // Showing the device location layer only when permission is granted, since the SDK
                // requires it.
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);

            // checkForKMLDownload picks a starting point and moves the camera before the camera
            // listener is attached.
            checkForKMLDownload();
            setMapCameraListener();


        }
    }

    /**
     * A single Timer shared by the camera debounce and the text debounce, so a new camera move
     * cancels a pending suggestion search and new typing cancels a pending camera lookup.
     */
    private Timer timer=null;
    private void setMapCameraListener() {

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                try{

                    //debounce camera moves before looking up the address
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try{
                                // TimerTask runs on the Timer's background thread, so field and
                                // map work is posted to the main thread; if the fragment is
                                // detached, getActivity returns null and the exception is
                                // swallowed.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {


                                        try{

                                            // The camera target at rest becomes the selected
                                            // point, so dragging the map is how the user picks a
                                            // location.
                                            LatLng latLng = cameraPosition.target;
                                            userLocationLat = latLng.latitude;
                                            userLocationLong = latLng.longitude;

                                            lastSelectedLat = userLocationLat;
                                            lastSelectedLong = userLocationLong;

                                        // Reverse lookup fills the fields for a user-driven move;
                                        // for a programmatic move the flag is consumed instead.
                                        if (!ignoredCameraMove) {
                                                getAddressLines(userLocationLat,
                                                        userLocationLong
                                                );
                                                locationChangedManaualAddressChanged = false;
                                            } else
                                                ignoredCameraMove = false;

                                        }catch (Exception ignored){}

                                    }
                                });
                            }catch (Exception e){}


                        }
                    }, DELAY);
                }catch (Exception e){
                    Print.log(e);
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        try {
            if (view == nextBT) {

                // When the address was typed, a dialog asks the user to check the pin; the
                // negative button has no listener, so it only dismisses and leaves the user on
                // this screen.
                if(locationChangedManaualAddressChanged) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Confirm Location");

                    dialog.setMessage("You have entered your address manually, please make sure that your location is showing on the map correctly.");
                    dialog.setNegativeButton(getString(R.string.lbl_use_pin), null);
                    dialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNextButton();

                        }
                    });

                    dialog.show();
                }else
                    onNextButton();
            } else if (view == rl_current_location) {
                // Retries map setup when it failed earlier, for example because the device was
                // offline.
                if (googleMap == null) {
                    if (Constants.isOnline(getActivity())) {
                        initGoogleMap();
                    } else {
                        Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
                    }
                }
                // checkUserLocation chooses a point, and setUserLocationitNeeded either zooms to
                // it or clears it and centers on the city.
                setUserLocationitNeeded(checkUserLocation());
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Checks run in order: point determined, all four fields filled, then border or radius; only
     * saveValidate advances to the next step.
     */
    private void onNextButton() {
        try {

            // A -1,-1 point with street text is treated as undetermined.
            if ((userLocationLat == -1 && userLocationLong == -1) && Street_Edt.getText().toString().trim().length() > 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                return;
            } else if ((userLocationLat == 0 && userLocationLong == 0) || Street_Edt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                return;
            }

            // All four fields must be non-blank after trimming.
            if (Street_Edt.getText().toString().trim().length() == 0 ||
                    mCityEdt.getText().toString().trim().length() == 0 ||
                    mStateEdt.getText().toString().trim().length() == 0 ||
                    mZipEdt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.address_required));
                return ;
            }

            // A point inside the KML polygons is always accepted; outside it is accepted only when
            // isLocationINCity is false.
            if (isKMLAvail) {
                if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                    saveValidate();
                    return;
                } else if (isLocationINCity) {
                    Functions.showToast(getActivity(), getString(R.string.txt_outside_border));

                } else {
                    saveValidate();
                    return;
                }
            } else {

                //without a KML border, accept locations within cityRadious miles of the city center
                Location currentPosion = new Location("");
                // Example: a point 120 miles from the first cityInfo center exceeds cityRadious,
                // so it shows the outside-border toast when isLocationINCity is true and is saved
                // anyway when it is false.
                currentPosion.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                currentPosion.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

                Location target = new Location("");
                target.setLatitude(userLocationLat);
                target.setLongitude(userLocationLong);

                double distanceMile = Functions.getDistanceMile(currentPosion, target);

                if (userLocationLat != 0 && userLocationLong != 0 && distanceMile <= cityRadious) {
                    //    center locaton inside city radious
                    saveValidate();
                    return;
                } else if (isLocationINCity) {
                    Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                } else {
                    saveValidate();
                    return;
                }
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        try {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Functions.hideKeyboard(getActivity());

                // Joins the fields as "street city,state zip", for example "12 Main St
                // Springfield,IL 62701", into one lookup query.
                String address = Street_Edt.getText() + " " + mCityEdt.getText() + "," + mStateEdt.getText() + " " + mZipEdt.getText();
                if (Constants.isOnline(getActivity())) {
                    MainActivity.showProgressDialog();
                    getMapRequest().reverseGeocode(address, new MapRequestCallback<GeoResult>() {
                        @Override
                        public void onResult(GeoResult result) {
                           try{

                               // Set on every result, so even a successful typed lookup later
                               // triggers the confirmation dialog on Next.
                               locationChangedManaualAddressChanged=true;
                            if (result != null && result.hasLocation()) {

                                // Keeps the user's typed street as the result's formatted address.
                                result.setFormattedAddress(Street_Edt.getText().toString());
                                // Suppresses the reverse lookup from the coming camera move so the
                                // typed fields stay as entered.
                                ignoredCameraMove=true;
                                moveCameraToSelectedLocation(result);

                            } else {
                                // On a failed lookup, checkForKMLDownload falls back to the user
                                // location only when no point is set yet.
                                checkForKMLDownload();
                                showToast(getString(R.string.not_determin_location));
                            }
                            MainActivity.dismissProgressDialog();

                           }catch (Exception e){
                               Print.log(e);
                           }
                        }

                        @Override
                        public void onError(String err) {
                          try{
                              MainActivity.dismissProgressDialog();
                              checkForKMLDownload();
                              if (err != null) {
                                  showToast(err);
                              } else {
                                  showToast(getString(R.string.not_determin_location));
                              }
                              locationChangedManaualAddressChanged=true;

                          }catch (Exception e){
                              Print.log(e);
                          }

                        }
                    });


                } else {
                    Functions.showToast(getActivity(), getActivity().getString(R.string.no_internet));
                }
                // Consumes the action so the keyboard does not also handle it.
                return true;
            }
        } catch (Exception e) {
            Print.logMint("onEditorAction", "onEditorAction", e);
        }
        return false;
    }

    @Override
    public void onPause() {
        isFromPause=true;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending debounce task so it does not post work after the views are gone.
        if (timer != null) {
            timer.cancel();
        }
        mMapView.onDestroy();
        super.onDestroyView();
    }

    private void backFromSetting() {
        // Reloads the map only when location services are available and neither a point nor a
        // street has been chosen.
        if (BaseActivity.canGetLocation(getActivity()) && userLocationLat == 0 && userLocationLong == 0 && Street_Edt.getText().toString().trim().length() == 0) {
            if (userLocationLat == 0 && userLocationLong == 0)
                loadMap();
        }
    }

    private void saveValidate() {
        // Trimmed field text and the current coordinates are copied into the shared RequestPatrol;
        // coordinates become strings by concatenation, for example 40.5 becomes "40.5".
        requestPatrol.setStreetAddress(Street_Edt.getText().toString().trim());
        requestPatrol.setCity(mCityEdt.getText().toString().trim());
        requestPatrol.setState(mStateEdt.getText().toString().trim());
        requestPatrol.setZip(mZipEdt.getText().toString().trim());

        requestPatrol.setAddressLat(userLocationLat + "");
        requestPatrol.setAddressLng(userLocationLong + "");

        performNext();
    }

    private void performNext() {
        try {
            // Replaces content_frame and adds to the back stack, so Back returns to this step;
            // commitAllowingStateLoss lets this run even after state was saved.
            FragmentManager fragmentManager = getFragmentManager();
            RPSegmentBasicInfo2Fragment nextFrag = new RPSegmentBasicInfo2Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", requestPatrol);
            nextFrag.setArguments(bundle);

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, nextFrag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

        } catch (Exception e) {
            Print.logMint("", "openRequestPatrolSegment", e);
        }
    }


    /**
     * Shows progress and disables Next until the lookup ends, so the user cannot save half-updated
     * fields; the result, the error and the offline path each dismiss progress and re-enable Next.
     */
    public void getAddressLines(final Double lat, final Double lng) {
        MainActivity.showProgressDialog();
        nextBT.setEnabled(false);
        if (lat != null && lng != null && Constants.isOnline(getActivity())) {

            getMapRequest().geocode(lat, lng, new MapRequestCallback<GeoResult>() {
                @Override
                public void onResult(GeoResult result) {
                    try{
                        // Detached so these programmatic updates do not start a suggestion search.
                        Street_Edt.removeTextChangedListener(selfRef);
                        Street_Edt.setText(result.getStreetLine());
                        mCityEdt.setText(result.getCityLine());
                        mStateEdt.setText(result.getStateLine());
                        mZipEdt.setText(result.getPostalCode());
                        Street_Edt.addTextChangedListener(selfRef);

                    }catch (Exception e){Print.log(e);}
                    MainActivity.dismissProgressDialog();
                    nextBT.setEnabled(true);
                }

                @Override
                public void onError(String err) {
                    if (err == null) {
                        Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                    } else {
                        Functions.showToast(getActivity(), err);
                    }

                    //blank address fields

                   blankAddressField();
                    MainActivity.dismissProgressDialog();
                    nextBT.setEnabled(true);

                }
            });
            Functions.hideKeyboard(getActivity(), v);

        } else {
            // Reached when a coordinate is null or the device is offline.
            Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            MainActivity.dismissProgressDialog();
            nextBT.setEnabled(true);
        }
    }

    private void blankAddressField() {
        try {
            // Same detach and reattach pattern as in the lookup result, so clearing the text
            // starts no search.
            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText("");
            mCityEdt.setText("");
            mStateEdt.setText("");
            mZipEdt.setText("");
            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private boolean checkLocationIsUnderRect(double lat, double lng) {
        if (kmlLayer != null) {
            LatLng latLng = new LatLng(lat, lng);
            // Builds polygons from the KML layer's containers and tests whether the point lies on
            // them.
            return Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), latLng);

        }
        return false;


    }


    private void checkForKMLDownload() {
        //no KML border is loaded; fall back to the user location
        isKMLAvail = false;
        // Only resolves a starting point when none is set, so a restored or chosen point is kept.
        if (userLocationLat == 0 && userLocationLong == 0) {
            setUserLocationitNeeded(checkUserLocation());
        }

    }


    /**
     * Sets the user location from the map or the app, falling back to the city center
     *
     * @return true when a user location is available
     */
    private boolean checkUserLocation() {
        if (isLocationPermissionEnable() && googleMap.getMyLocation() != null) {
            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();

            if (!(userLocationLat == 0 && userLocationLong == 0)) {
                return true;
            } else {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            }
        } else if (BaseActivity.canGetLocation(getActivity())) {
            userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();

            if (!(userLocationLat == 0 && userLocationLong == 0)) {
                return true;
            } else {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            }


        }
        userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
        userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
        return false;
    }

    /**
     * Zooms to the user location when available, otherwise clears it and centers the map on the city.
     *
     * @param isLocationAvailable
     */
    private void setUserLocationitNeeded(boolean isLocationAvailable) {
        try {

            if (isLocationAvailable) {
                setLocationDependOnZone(true);
                return;
            }

            userLocationLat = 0;
            userLocationLong = 0;

            lastSelectedLat = 0;
            lastSelectedLong = 0;

            Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            MapZoomToCenter();
        } catch (Exception ignored) {
            Print.log(ignored);
        }

    }

    /**
     * Any non-zero point is zoomed to; the distance only decides whether the street text is kept.
     * Example: a point 150 miles away clears Street_Edt, then the camera still moves there.
     */
    private void setLocationDependOnZone(boolean isLocationAvailable) {

        Location currentPosion = new Location("");
        currentPosion.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
        currentPosion.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

        Location target = new Location("");
        target.setLatitude(userLocationLat);
        target.setLongitude(userLocationLong);

        double distanceMile = Functions.getDistanceMile(currentPosion, target);

        if (userLocationLat != 0 && userLocationLong != 0 && distanceMile <= cityRadious) {
            setMarkerForZoom();
        } else {
            // Clearing leaves fewer than three characters, so no suggestion search is scheduled.
            Street_Edt.setText("");
            if (userLocationLat != 0 && userLocationLong != 0) {
                //zoom camera to currentLocationPoint
                setMarkerForZoom();
            }

        }
    }


    /**
     * Move camera to centroid of the area, if location service is not working
     */
    private void MapZoomToCenter() {

        // bounds is used with 50 px padding in the KML case; otherwise the camera goes to the
        // first cityInfo center at zoom 16.
        if (isKMLAvail) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        } else {
            //This is default case, when current location is not available
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(
                            Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()),
                            Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).zoom(16)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }


    }

    private void setMarkerForZoom() {
        // Moves the camera to the current point at zoom 16 without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(userLocationLat, userLocationLong)).zoom(16)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        try {
            // Fewer than three characters does nothing and leaves any pending task in place; for
            // example "Ma" is ignored and "Mai" schedules a search after DELAY.
            if (editable.length() >= 3) {//action delayed
                if (timer != null) {
                    timer.cancel();
                }

                // Cancels an in-flight suggestion request before scheduling a new one.
                if (searchAddressTextAPI != null) {
                    searchAddressTextAPI.cancel(true);
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // The Editable is live, so the query is the text at the moment
                                    // the task runs, not when it was scheduled.
                                    call_getSuggestionAddress(editable.toString());
                                }
                            });
                        } catch (Exception e) {
                            Print.log(e);
                        }

                    }
                }, DELAY);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void call_getSuggestionAddress(String query) {
        if (Constants.isOnline(getActivity())) {

            getMapRequest().getAddressSuggestion(query, new MapRequestCallback<ArrayList<GeoResult>>() {
                @Override
                public void onResult(ArrayList<GeoResult> result) {
                    try {
                        // Replaces the contents in place and notifies the adapter so the dropdown
                        // shows the new list.
                        addressModelArrayList.clear();
                        addressModelArrayList.addAll(result);
                        autocompleteAddressAdapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

                @Override
                public void onError(String err) {
                    try {
                        if (err != null) {
                            Functions.showToast(getActivity(), err);
                        } else {

                            Functions.showToast(getActivity(), getString(R.string.not_determin_location));
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }

                }
            });



        } else {
            Functions.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void setAutoCompleteText() {
        autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);

        Street_Edt.setAdapter(autocompleteAddressAdapter);
        Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {
                    if (addressModelArrayList.get(position) != null) {
                        if (Street_Edt != null)
                            if (position < addressModelArrayList.size()) {

                                //partial results need an extra lookup to fill all address fields
                                final GeoResult newAddress = addressModelArrayList.get(position);

                                // A partial suggestion is completed by addressById before
                                // updateMapLocation fills the fields and moves the map.
                                if (newAddress.isAdditionalCallRequired()) {
                                    showProgressDialog();
                                    getMapRequest().addressById(newAddress, new MapRequestCallback<GeoResult>() {
                                        @Override
                                        public void onResult(GeoResult result) {
                                            updateMapLocation(result);
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onError(String err) {
                                            dismissProgressDialog();
                                            if (err == null) {
                                                Functions.showToast(getContext(), getString(R.string.not_determin_location));
                                            } else {
                                                Functions.showToast(getContext(), err);
                                            }
                                        }
                                    });

                                    // Runs right after the request starts, before its result: the
                                    // street is cleared without starting a search, and the flags
                                    // prepare for the camera move updateMapLocation will make.
                                    Street_Edt.removeTextChangedListener(selfRef);

                                    Street_Edt.setText("");
                                    ignoredCameraMove=true;
                                    locationChangedManaualAddressChanged=false;
                                    Street_Edt.addTextChangedListener(selfRef);

                                }else
                                    updateMapLocation(newAddress);


                            }
                    }
                    // Hides the keyboard whichever way the selection was handled.
                    Functions.hideKeyboard(getActivity());
                } catch (Exception ex) {
                }

            }
        });

        Street_Edt.setOnEditorActionListener(this);
        // Registered once here; every later removeTextChangedListener is paired with an add, so
        // only one registration remains.
        Street_Edt.addTextChangedListener(this);

    }

    private void updateMapLocation(GeoResult newAddress) {
        // Fields are set with the watcher detached, and the coordinates are stored directly
        // because the camera callback will skip them while ignoredCameraMove is set.
        Street_Edt.removeTextChangedListener(selfRef);

        Street_Edt.setText(newAddress.getStreetLine());
        mCityEdt.setText(newAddress.getCityLine());
        mStateEdt.setText(newAddress.getStateLine());
        mZipEdt.setText(newAddress.getPostalCode());
        userLocationLat = newAddress.getLatitude();
        userLocationLong = newAddress.getLongitude();
        ignoredCameraMove=true;
        // A picked suggestion counts as a confirmed location, so Next skips the confirmation
        // dialog.
        locationChangedManaualAddressChanged=false;
        moveCameraToSelectedLocation(newAddress);
        Street_Edt.addTextChangedListener(selfRef);
    }

    private void moveCameraToSelectedLocation(GeoResult result) {
        try {
            // Zooms to the result at level 16; exceptions, for example a null googleMap before the
            // map is ready, are swallowed.
            final double lat = result.getLatitude();
            final double lng = result.getLongitude();

            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception ignored) {
        }
    }

    public void asynAddress() {
    }
}
