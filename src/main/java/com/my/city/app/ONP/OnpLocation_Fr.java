/*
 * Lets the user choose the location for a report, either by moving a Google map or by typing or
 * picking an address, then saves it and opens the notes screen. The camera and the four address
 * fields are kept in step. When the camera settles, its centre is geocoded into the fields. When
 * an address is submitted or picked, the camera moves to it, and the one-shot ignoredCameraMove
 * flag stops that move from overwriting the fields. The chosen point lives in
 * userLocationLat/userLocationLong, which Next checks against the KML polygons or a city radius
 * before saving through AppPreference and opening OnpAddNotes_Fr. One shared Timer delays both
 * camera handling and suggestion searches by 500 ms.
 */
package com.my.city.app.ONP;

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
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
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
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own editor-action listener for the four address fields, its own click
 * listener for Next and the current-location button, and its own text watcher on the street field.
 */
public class OnpLocation_Fr extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {

    /**
     * Root view kept from onViewCreated; initView looks up widgets through it and getAddressLines
     * passes it to hideKeyboard.
     */
    private View v;
    private Button nextBT;

    /**
     * Street input with a suggestion dropdown. Whenever code fills it, the watcher (selfRef) is
     * removed first and added back after, so programmatic text does not start a suggestion search.
     */
    private AutoCompleteTextView Street_Edt;
    private EditText Pole_numEdt;
    private EditText mCityEdt, mStateEdt, mZipEdt;

    private ImageView iv_current_location, iv_center_location;
    private RelativeLayout rl_current_location;

    /**
     * Static, so all instances share it; setData resets it to 2 every time the form is set up.
     */
    public static int radioChecked = 2;
    

    /**
     * Static flag; checkForKMLDownload sets it to false. When it is true, Next tests the point
     * against kmlLayer's polygons and MapZoomToCenter fits the camera to bounds instead of the
     * city centre.
     */
    public static boolean isKMLAvail = false;
    // Maximum distance in miles from the city center
    final double cityRadious = 100.0;
    /**
     * While this is null, checkLocationIsUnderRect returns false for every point.
     */
    private KmlLayer kmlLayer;

    /**
     * Debounce delay in milliseconds, used for both camera changes and typing.
     */
    private final long DELAY = 500;
    /**
     * When true, Next rejects points outside the boundary or radius with a toast; when false, such
     * points are saved anyway.
     */
    private boolean isLocationINCity ;

    /**
     * The point that will be saved. A value of exactly 0.0/0.0 means "no location yet" in every
     * check here, so a real position at 0,0 counts as unknown.
     */
    public double userLocationLat = 0.0;
    public double userLocationLong = 0.0;

    /**
     * Copied from the settled camera target; setUserLocationitNeeded zeroes it when no device
     * location can be found.
     */
    public double lastSelectedLat = 0.0;
    public double lastSelectedLong = 0.0;

    
    
    /**
     * Set only when the fragment skips straight to the notes screen.
     */
    boolean performing = false;
    
    private MapView mMapView;

    private GoogleMap googleMap;
    /**
     * The same object as this. Anonymous listeners need it to remove and re-add the fragment as
     * the street field's TextWatcher, because inside them this is the inner object.
     */
    OnpLocation_Fr selfRef = this;
    /**
     * Camera bounds used with 50 px padding by MapZoomToCenter when isKMLAvail is true.
     */
    private LatLngBounds bounds = null;
    private Marker marker = null;
    private ArrayList<GeoResult> addressModelArrayList = new ArrayList<GeoResult>();
    private boolean disableTextWatcher = false;
    /**
     * If set, afterTextChanged cancels it before scheduling a new suggestion search.
     */
    private Connection searchAddressTextAPI = null;


    private AutocompleteAddressAdapter autocompleteAddressAdapter;

    /**
     * One-shot flag. It is set just before a camera move made by code, so the next settled camera
     * change still records the coordinates but skips reverse geocoding, which would replace the
     * address already shown. Then it clears itself.
     */
    private boolean ignoredCameraMove = false;
    /**
     * True after an address was submitted from the keyboard, whether or not it resolved; Next then
     * asks for confirmation. It is cleared when the camera geocode refills the fields or a
     * suggestion is picked.
     */
    private boolean locationChangedManaualAddressChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadMap does nothing while googleMap is still null, so this only has an effect if the
        // map is already ready. A denial is ignored and the map works without the my-location
        // layer.
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    loadMap();
                } catch (Exception e) {

                }

            }

            @Override
            public void onPermissionDenied(List<String> permissionGranted) {

            }
        });
    }

    boolean isFromPause = false;

    /**
     * Re-enables the my-location layer turned off in onPause. After a pause, it may also reload
     * the map through backFromSetting.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Pan mode shifts the window for the keyboard instead of resizing the layout that holds
        // the map.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);

        addMyLocation();

        // isFromPause is set in onPause, so backFromSetting runs only on a resume that follows a
        // pause, not on the first one.
        if (isFromPause) {
            isFromPause = false;
            backFromSetting();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onp_new_location, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either navigation flag means the user is heading back past this screen, so the fragment
        // pops itself without setting up its views.
        if (Constants.goto_OnpMyReport || Constants.goto_OnpHome) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {

            v = view;

            // performNext sets goto_Addnotes. While it stays set, each new view of this fragment
            // forwards straight to the notes screen, and it does the same when no location is
            // required.
            if (Constants.goto_Addnotes || !Constants.isLocation_required) {
                performing = true;
                performNext();
            } else {
                initView(savedInstanceState);
                setData();
            }
        }

    }

    /**
     * Binds the views, starts the MapView lifecycle, requests the map and wires the street
     * autocomplete. Calls that touch the widgets, such as setData, must come after this.
     */
    private void initView(Bundle savedInstanceState) {

        // Any value other than a case-insensitive "yes" makes outside locations acceptable.
        isLocationINCity = Constants.location_in_city_mandatory.equalsIgnoreCase("yes") ? true : false;
        Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);
        Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);

        mCityEdt = (EditText) v.findViewById(R.id.city);
        mStateEdt = (EditText) v.findViewById(R.id.state);
        mZipEdt = (EditText) v.findViewById(R.id.zip);

        nextBT = (Button) v.findViewById(R.id.rai_nextBt);

        iv_current_location = (ImageView) v.findViewById(R.id.iv_current_location);
        iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
        rl_current_location = (RelativeLayout) v.findViewById(R.id.rl_current_location);


        // Maps must be initialised before the MapView is used.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) v.findViewById(R.id.map);

        // MapView needs its host's lifecycle passed to it by hand. It gets onCreate with the saved
        // state and an immediate onResume here, and onPause/onDestroy in onDestroy.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.setEnabled(false);

        initGoogleMap();

        setAutoCompleteText();

        Street_Edt.setOnEditorActionListener(this);
        mCityEdt.setOnEditorActionListener(this);
        mStateEdt.setOnEditorActionListener(this);
        mZipEdt.setOnEditorActionListener(this);
    }

    /**
     * Requests the map only when online; offline it shows a toast and googleMap stays null, so
     * onClick calls this again later.
     */
    private void initGoogleMap() {

        if (Constants.isOnline(getActivity())) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {

                    googleMap = mMap;

                    // Saved data has seven slots in the order saveValidate writes them: street, an
                    // always-empty slot, latitude, longitude, city, state, zip. Any other length
                    // leaves the form empty and the camera where it starts.
                    String[] str = AppPreference.getInstance(getActivity()).getONPLocationData();
                    if (str != null && str.length == 7) {
                        reloadLocalData(str);
                    }

                }
            });
        } else {
            Functions.showToast(getActivity(), getString(R.string.you_are_offline_internet_is_required_for_this_section));
        }
    }

    
    private void setData() {

        // Reset each time, because the field is static and may hold a value from an earlier
        // instance.
        radioChecked = 2;

        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3]))
            Pole_numEdt.setVisibility(View.GONE);
        else
            Pole_numEdt.setVisibility(View.GONE);

        nextBT.setOnClickListener(this);

        rl_current_location.setOnClickListener(this);

        iv_current_location.setColorFilter(Constants.topBar_Color);
        iv_center_location.setColorFilter(Constants.topBar_Color);
        
        // Prefills the street from the shared inspection street when one is set.
        if (!Constants.Inspect_street.equalsIgnoreCase("")) {
            Street_Edt.setText(Constants.Inspect_street);
        }
    }


    /**
     * Restores the saved location into the fields and camera, then calls loadMap. A stored "0"
     * coordinate means nothing was saved: the fields stay empty, and only the street field's Done
     * handling depends on whether a default city/state exists.
     */
    private void reloadLocalData(String[] str) {

        // Only the literal "0" matches. saveValidate writes ""+0.0, which is "0.0", so such data
        // takes the else branch, where the 0.0 guard below skips the camera move.
        if (str[2].equalsIgnoreCase("0") || str[3].equalsIgnoreCase("0")) {

            userLocationLat = 0.0;
            userLocationLong = 0.0;
            String default_address_to_search = "";

            if (Constants.selectedDashboardMenu != null) {

                default_address_to_search = Constants.selectedDashboardMenu.getDefault_city() + " " + Constants.selectedDashboardMenu.getDefault_state();
            } else {
                if (Constants.selectedMenu != null)
                    default_address_to_search = Constants.selectedMenu.getDefault_city() + " " + Constants.selectedMenu.getDefault_state();
            }

            // With a default city/state the fragment handles Done on the street field; without one
            // the listener is removed, so Done does not run a search.
            if (default_address_to_search.trim().length() > 0) {
                Street_Edt.setOnEditorActionListener(this);
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                Street_Edt.setOnEditorActionListener(null);
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

        } else {
            userLocationLat = Double.parseDouble(str[2]);
            userLocationLong = Double.parseDouble(str[3]);

            // Only slot 0 is ever written into the form; slot 1 is written empty by saveValidate.
            if (!str[0].equalsIgnoreCase("") || !str[1].equalsIgnoreCase("")) {
                if (!str[0].equalsIgnoreCase(""))
                    Street_Edt.setText(str[0].toString());
            }

            mCityEdt.setText(str[4].toString());
            mStateEdt.setText(str[5].toString());
            mZipEdt.setText(str[6].toString());

            // Set before the camera move so the restored address is not replaced by geocoding. It
            // is set even when the move is skipped, so in that case the next camera change skips
            // geocoding once.
            ignoredCameraMove = true;

            if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        if (Constants.isOnline(getActivity())) {
            loadMap();
        } else {
            Functions.showToast(getActivity(), getString(R.string.you_are_offline_internet_is_required_for_this_section));

        }

        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3]))
            Pole_numEdt.setText(str[3].toString());
    }

    /**
     * Configures the ready map and registers the camera listener; it needs googleMap to be
     * non-null. It can run from the permission grant, reloadLocalData and backFromSetting, and
     * each call replaces the camera listener.
     */
    private void loadMap() {

        if (googleMap != null) {

            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }

            UiSettings uiSettings = googleMap.getUiSettings();
            // The map's own location button is hidden; rl_current_location does this job through
            // onClick.
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(true);

            // If no coordinates are known yet, this centres the camera on the device or city
            // before the camera listener is attached.
            checkForKMLDownload();
            setMapCameraListener();
        }
    }

    private Timer timer;

    /**
     * Debounces camera movement. Each change cancels the pending timer and schedules a new one, so
     * only a position held for 500 ms is processed. The timer field is shared with
     * afterTextChanged, so moving the map also cancels a pending suggestion search, and the
     * reverse is true too.
     */
    private void setMapCameraListener() {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {

                try {

                    if (timer != null) {
                        timer.cancel();
                    }

                    timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            final FragmentActivity activity = getActivity();
                            // The timer thread can fire after the fragment has detached, when
                            // getActivity returns null.
                            if (activity == null) {
                                return;
                            }
                            // Timer tasks run on a background thread, and views and the map must
                            // be touched on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LatLng position = cameraPosition.target;

                                    userLocationLat = position.latitude;
                                    userLocationLong = position.longitude;
                                    lastSelectedLat = userLocationLat;
                                    lastSelectedLong = userLocationLong;

                                    // Coordinates are always recorded. The address lookup is
                                    // skipped once after a camera move made by code.
                                    if (!ignoredCameraMove) {
                                        getAddressLines(userLocationLat, userLocationLong);
                                        locationChangedManaualAddressChanged = false;
                                    } else {
                                        ignoredCameraMove = false;
                                    }
                                }
                            });

                        }
                    }, DELAY);

                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        try {

            // Retries setting up the map if it was offline or not yet ready when the view was
            // created.
            if (googleMap == null)
                initGoogleMap();

            if (v == nextBT) {

                // After a typed-address search the pin may not match the text. "Use pin" only
                // closes the dialog so the user can adjust, and "Continue" validates what is
                // there.
                if (locationChangedManaualAddressChanged) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getString(R.string.confirm_location));
                    alertDialog.setMessage(getString(R.string.you_have_entered_your_address));
                    alertDialog.setNegativeButton(getString(R.string.lbl_use_pin), null);
                    alertDialog.setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNextButton();

                        }
                    });
                    alertDialog.show();
                } else {
                    onNextButton();
                }

            } else if (v == rl_current_location) {

                // Recentres on the device location, or falls back to the city centre with a toast.
                setUserLocationitNeeded(checkUserLocation());

            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Validates in order: coordinates known and street non-empty, then all four fields filled,
     * then the boundary test. Only then does it call saveValidate. For example, 0.0/0.0 with a
     * filled street gives the "cannot determine" toast, and a filled street with an empty zip
     * gives "address required".
     */
    private void onNextButton() {

        try {

            if (userLocationLat == -1.0 && userLocationLong == -1.0 && Street_Edt.getText().toString().trim().length() > 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if ((userLocationLat == 0.0 && userLocationLong == 0.0) || Street_Edt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));

            } else if (Street_Edt.getText().toString().trim().length() == 0 || mCityEdt.getText().toString().trim().length() == 0
                    || mStateEdt.getText().toString().trim().length() == 0 || mZipEdt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.address_required));

            } else {

                // With a KML layer, the point must fall inside one of its polygons.
                if (isKMLAvail) {
                    if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                        saveValidate();
                    } else {
                        if (isLocationINCity) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    }
                } else {

                    // Without KML, the point must be within cityRadious miles of the first
                    // cityInfo entry. For example, a point 120 miles away is rejected with the
                    // outside-border toast when isLocationINCity is true, and saved when it is
                    // false.
                    Location locationA = new Location("");
                    locationA.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                    locationA.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

                    Location locationB = new Location("");
                    locationB.setLatitude(userLocationLat);
                    locationB.setLongitude(userLocationLong);

                    double distance = Functions.getDistanceMile(locationA, locationB);
                    if (userLocationLat != 0.0 && userLocationLong != 0.0 && distance <= cityRadious) {
                        saveValidate();
                    } else {
                        if (isLocationINCity) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        try {

            // The key-event test is evaluated only when the action is neither search nor done.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                Functions.hideKeyboard(getActivity());
                // Combines the fields into one query, for example "12 Main St Springfield,IL
                // 62701", using the current text of all four fields whichever one triggered the
                // action.
                String str = Street_Edt.getText() + " " + mCityEdt.getText() + "," + mStateEdt.getText() + " " + mZipEdt.getText();

                if (Constants.isOnline(getActivity())) {
                    MainActivity.showProgressDialog();

                    getMapRequest().reverseGeocode(str, new MapRequestCallback<GeoResult>() {
                        @Override
                        public void onResult(GeoResult result) {

                            try {

                                // Set on success and on failure, so Next will ask the user to
                                // confirm the pin against the typed address.
                                locationChangedManaualAddressChanged = true;

                                if (result != null && result.hasLocation()) {
                                    // Keeps the user's own street text rather than the service's
                                    // formatted version.
                                    result.setFormattedAddress(Street_Edt.getText().toString());
                                    // The camera move that follows must not geocode the new centre
                                    // and overwrite what the user typed.
                                    ignoredCameraMove = true;
                                    moveCameraToSelectedLocation(result);
                                } else {
                                    // With no match, this falls back to the device or city
                                    // location if no coordinates are known yet.
                                    checkForKMLDownload();
                                    showToast(getString(R.string.not_determin_location));
                                }

                                MainActivity.dismissProgressDialog();

                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            try {

                                MainActivity.dismissProgressDialog();
                                checkForKMLDownload();
                                if (msg != null)
                                    showToast(msg);
                                else
                                    showToast(getString(R.string.not_determin_location));

                                locationChangedManaualAddressChanged = true;

                            } catch (Exception e) {
                                Print.log(e);

                            }
                        }
                    });
                } else {
                    Functions.showToast(getActivity(), getActivity().getString(R.string.no_internet));
                }

                // Reports the action as handled so the field does not apply its default Done or
                // Enter behaviour.
                return true;
            }
        } catch (Exception ex) {
            Print.logMint("onEditorAction", "onEditorAction", ex);
        }
        return false;
    }

    @Override
    public void onPause() {
        // The my-location layer is turned off while paused and turned back on in onStart and onResume.
        isFromPause = true;
        super.onPause();

        removeMyLocation();
    }

    /**
     * On returning, for example from system settings, this reloads the map only if a location is
     * required, the device can now supply one, and nothing has been chosen yet: no coordinates and
     * an empty street.
     */
    private void backFromSetting() {

        if (Constants.isLocation_required && BaseActivity.canGetLocation(getActivity())
                && userLocationLat == 0.0 && userLocationLong == 0.0 && Street_Edt.getText().toString().trim().length() == 0
                && userLocationLat == 0.0 && userLocationLong == 0.0
               ) {

            MainActivity.instance.attachStateChangeListener = null;
            loadMap();
        }
    }

    /**
     * Restores the main screen's side menu, title and drawer lock before leaving. Then it saves
     * the seven slots that reloadLocalData reads back and moves on to the notes screen.
     */
    private void saveValidate() {

        MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);

        MainActivity main = (MainActivity) getActivity();
        main.unlockSlidingDrawer();

        // Coordinates are stored as decimal strings, for example 41.5 becomes "41.5"; slot 1 is
        // always empty.
        AppPreference.getInstance(getActivity()).saveONPLocation(Street_Edt.getText().toString(), "",
                "" + userLocationLat, "" + userLocationLong,
                mCityEdt.getText().toString(), mStateEdt.getText().toString(), mZipEdt.getText().toString());

        performNext();
    }

    /**
     * Replaces the content frame with the notes screen and passes the coordinates as
     * "userlat"/"userlong". The content frame must hold a fragment, because its class name becomes
     * the back-stack entry name.
     */
    private void performNext() {
        Fragment newFragment = new OnpAddNotes_Fr();
        Bundle b = new Bundle();

        b.putDouble("userlat", userLocationLat);
        b.putDouble("userlong", userLocationLong);
        newFragment.setArguments(b);
        // This flag makes later views of this fragment forward straight to notes (see
        // onViewCreated).
        Constants.goto_Addnotes = true;
        FragmentManager fragManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.content_frame, newFragment);
        transaction.addToBackStack(fragManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        transaction.commit();
    }

    /**
     * Fills the four fields from the address at the given coordinates. Next is disabled and a
     * progress dialog shown until the lookup ends. Every path must re-enable Next: the callbacks
     * do it on the async path, and the code at the end does it on the offline and null paths.
     */
    public void getAddressLines(Double userLocationLat, Double userLocationLong) {
        MainActivity.showProgressDialog();
        nextBT.setEnabled(false);
        if (userLocationLat != null && userLocationLong != null) {

            if (Constants.isOnline(getActivity())) {
                getMapRequest().geocode(userLocationLat, userLocationLong, new MapRequestCallback<GeoResult>() {
                    @Override
                    public void onResult(GeoResult result) {

                        try {

                            // The watcher is removed so filling the street does not start a
                            // suggestion search.
                            Street_Edt.removeTextChangedListener(selfRef);
                            Street_Edt.setText(result.getStreetLine());
                            mCityEdt.setText(result.getCityLine());
                            mStateEdt.setText(result.getStateLine());
                            mZipEdt.setText(result.getPostalCode());
                            Street_Edt.addTextChangedListener(selfRef);

                        } catch (Exception e) {
                            Print.log(e);

                        }

                        MainActivity.dismissProgressDialog();
                        nextBT.setEnabled(true);

                    }

                    @Override
                    public void onError(String msg) {

                        MainActivity.dismissProgressDialog();
                        nextBT.setEnabled(true);

                        if (msg == null)
                            Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                        else
                            Functions.showToast(getActivity(), msg);

                        // On failure the old address is cleared so it cannot be saved with the new
                        // pin position.
                        blankAddressField();

                    }
                });
                Functions.hideKeyboard(getActivity(), v);
                // Returns here so the code below does not re-enable Next before the callback runs.
                return;
            } else {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            }
        } else {
            Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
        }

        MainActivity.dismissProgressDialog();
        nextBT.setEnabled(true);

    }

    private void blankAddressField() {
        try {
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


    /**
     * Point-in-polygon test against the polygons taken from the KML layer's containers.
     */
    private boolean checkLocationIsUnderRect(double lat, double lng) {
        if (kmlLayer != null) {
            LatLng selectedLocation = new LatLng(lat, lng);
            return Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), selectedLocation);
        }

        return false;
    }

    /**
     * Clears the KML flag. If no coordinates are known, it resolves a device location, or the
     * city-centre fallback, and moves the camera there.
     */
    private void checkForKMLDownload() {

        isKMLAvail = false;
        if (userLocationLat == 0.0 && userLocationLong == 0.0)
            setUserLocationitNeeded(checkUserLocation());
    }

    /**
     * Tries three sources in order: the map's my-location fix, the coordinates held by
     * UILApplication, and the first cityInfo entry. It returns true only when a non-zero device
     * position was found. In every false case the city centre is stored, but
     * setUserLocationitNeeded(false) then overwrites it with zeros.
     */
    private boolean checkUserLocation() {

        if ((isLocationPermissionEnable() && googleMap.getMyLocation() != null)) {

            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();

            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

                return false;
            }

            return true;

        } else if (BaseActivity.canGetLocation(getActivity())) {
            userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();

            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

                return false;
            }

            return true;

        } else {
            userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

            return false;
        }

    }

    /**
     * True: checks the position against the city radius and moves the camera. False: clears every
     * coordinate, shows a toast and centres the map. Nothing counts as selected until a settled
     * camera change sets the coordinates from the new camera target.
     */
    private void setUserLocationitNeeded(boolean canGetLocation) {

        try {

            if (canGetLocation) {
                setLocationDependOnZone(true);
            } else {

                userLocationLat = 0.0;
                userLocationLong = 0.0;
                lastSelectedLat = 0.0;
                lastSelectedLong = 0.0;

                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                MapZoomToCenter();
            }
        } catch (Exception e) {
            Print.log(e);

        }

    
    }

    /**
     * Within cityRadious of the city centre, the camera moves to the user. Further away, the
     * street is cleared, and the camera still moves unless the coordinates are 0/0. For example, a
     * user 150 miles away keeps the pin on their position with an empty street.
     */
    private void setLocationDependOnZone(boolean animateToPosition) {

        Location locationA = new Location("");
        locationA.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
        locationA.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

        Location locationB = new Location("");
        locationB.setLatitude(userLocationLat);
        locationB.setLongitude(userLocationLong);

        double distance = Functions.getDistanceMile(locationA, locationB);
        if (userLocationLat != 0.0 && userLocationLong != 0.0 && distance <= cityRadious) {
            setMarkerForZoom();

        } else {
            Street_Edt.setText("");
            if (!(userLocationLat == 0.0 && userLocationLong == 0.0))
                setMarkerForZoom();
        }
    }

    /**
     * Centres the camera on userLocationLat/Long at zoom 16. Once it settles, the camera listener
     * geocodes that point unless ignoredCameraMove is set.
     */
    private void setMarkerForZoom() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * With KML, fits the camera to bounds with 50 px padding, which needs bounds to be non-null;
     * otherwise centres on the first cityInfo entry at zoom 16.
     */
    private void MapZoomToCenter() {

        if (isKMLAvail) {

            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Starts a suggestion search once the street holds at least 3 characters, debounced by 500 ms.
     * For example, "Mai" schedules a search and "Ma" does not. It cancels any pending timer, which
     * may be a pending camera update, and any search still running.
     */
    @Override
    public void afterTextChanged(final Editable editable) {

        try {
            if (editable.length() >= 3) {

                if (timer != null) {
                    timer.cancel();
                }

                if (searchAddressTextAPI != null) {
                    searchAddressTextAPI.cancel(true);
                }

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {

                            // getActivity may be null after detaching; the exception is caught and
                            // logged.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The editable is read when the timer fires, so the search
                                    // uses the latest text.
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

    /**
     * Loads suggestions for the typed text into the dropdown. The list is refilled in place rather
     * than replaced, so it stays the same list object that setAutoCompleteText gave to the
     * adapter.
     */
    private void call_getSuggestionAddress(String address) {
        if (Constants.isOnline(getActivity())) {

            getMapRequest().getAddressSuggestion(address, new MapRequestCallback<ArrayList<GeoResult>>() {
                @Override
                public void onResult(ArrayList<GeoResult> suggestions) {
                    try {

                        addressModelArrayList.clear();
                        addressModelArrayList.addAll(suggestions);
                        autocompleteAddressAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Print.log(e);

                    }
                }

                @Override
                public void onError(String msg) {
                    try {

                        if (msg != null)
                            Functions.showToast(getActivity(), msg);
                        else
                            Functions.showToast(getActivity(), getString(R.string.not_determin_location));

                    } catch (Exception e) {
                        Print.log(e);

                    }

                }
            });

        } else {
            Functions.showToast(getActivity(), getString(R.string.no_internet));
        
        }
    }

    /**
     * Binds the suggestion adapter to the shared list and handles picks. This also attaches the
     * fragment as the street's editor listener and text watcher, the watcher that other methods
     * remove and re-add.
     */
    private void setAutoCompleteText() {


        autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);
        Street_Edt.setAdapter(autocompleteAddressAdapter);
        Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {
                    if (addressModelArrayList.get(position) != null) {

                        if (Street_Edt != null && position < addressModelArrayList.size()) {

                            final GeoResult geoResult = addressModelArrayList.get(position);

                            // A suggestion without full details needs an addressById lookup, and
                            // updateMapLocation runs when it returns. Until then the street is
                            // cleared with the watcher detached, so the dropdown text does not
                            // start a new search.
                            if (geoResult.isAdditionalCallRequired()) {

                                showProgressDialog();

                                getMapRequest().addressById(geoResult, new MapRequestCallback<GeoResult>() {
                                    @Override
                                    public void onResult(GeoResult result) {
                                        updateMapLocation(result);
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        dismissProgressDialog();

                                        if (msg == null)
                                            Functions.showToast(getContext(), getString(R.string.not_determin_location));
                                        else
                                            Functions.showToast(getContext(), msg);

                                    }
                                });

                                Street_Edt.removeTextChangedListener(selfRef);

                                Street_Edt.setText("");
                                // Set ahead of the camera move that updateMapLocation makes when
                                // the lookup returns.
                                ignoredCameraMove = true;
                                locationChangedManaualAddressChanged = false;

                                Street_Edt.addTextChangedListener(selfRef);

                            } else {
                                updateMapLocation(geoResult);
                            }
                        }
                    }

                    // The keyboard is hidden after any pick; exceptions here are silently ignored.
                    Functions.hideKeyboard(getActivity());
                } catch (Exception e) {
                }


            }
        });
        Street_Edt.setOnEditorActionListener(this);
        Street_Edt.addTextChangedListener(this);
    }

    /**
     * Applies a resolved address: it fills all four fields with the watcher detached, stores the
     * coordinates, clears the manual-address flag and moves the camera without geocoding again.
     */
    private void updateMapLocation(GeoResult result) {

        try {

            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText(result.getStreetLine());
            mCityEdt.setText(result.getCityLine());
            mStateEdt.setText(result.getStateLine());
            mZipEdt.setText(result.getPostalCode());

            // Coordinates are stored right away, so Next works before the camera listener fires;
            // that listener later stores the camera target, which is this same point.
            userLocationLat = result.getLatitude();
            userLocationLong = result.getLongitude();
            ignoredCameraMove = true;
            locationChangedManaualAddressChanged = false;
            moveCameraToSelectedLocation(result);

            Street_Edt.addTextChangedListener(selfRef);

        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Moves the camera to the result at zoom 16 without animation. Any failure, such as googleMap
     * still being null, is silently ignored.
     */
    private void moveCameraToSelectedLocation(GeoResult geoResult) {
        try {

            double latitude = geoResult.getLatitude();
            double longitude = geoResult.getLongitude();

            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } catch (Exception ex) {

        }
    }

    public void asynAddress() {

    }

    /**
     * Called from onStart and onResume. Before the map is ready googleMap is null and the
     * exception is swallowed; loadMap turns the layer on later.
     */
    private void addMyLocation() {
        try {
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        addMyLocation();
    }

    /**
     * Failures, such as the map not being ready, are silently ignored.
     */
    private void removeMyLocation() {
        try {
            googleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the shared timer so no pending camera or search task runs after destruction, then
     * passes pause and destroy on to the MapView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMyLocation();
        if (timer != null) {
            timer.cancel();
        }
        if (mMapView != null) {
            mMapView.onPause();
            mMapView.onDestroy();
        }
    }

    
}
