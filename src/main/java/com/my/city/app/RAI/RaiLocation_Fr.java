/*
 * Lets the user pick an address on a Google Map, either to report an issue or to add, edit or look
 * up a waste account address, chosen by the "from" argument held in mFromPage. Once the map is
 * ready it is set up with its UI options, issue clusters, an optional KML boundary layer and a
 * debounced camera listener. Each settled camera move turns the map centre into address lines.
 * Typed text goes through suggestions or a geocode, and the result moves the camera. The fields
 * share state through userLocationLat/userLocationLong, geoResult, the ignoredCameraMove and
 * manual-address flags and one Timer. Next validates the address against the KML polygon or the
 * city radius, then routes by page: the notes screen, the waste calendar or a saved waste address.
 */
package com.my.city.app.RAI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.data.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.adapter.AutocompleteAddressAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.CheckDuplicateIssueAPIController;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.apicontroller.GetSearchNearestIssueAPIController;
import com.my.city.app.apicontroller.SaveWasteAddressAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.beans.NearestIssue;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequestCallback;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.apicontroller.GetWasteAddressZonesAPIController;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;
import com.my.city.helper.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fragment is its own click listener for Next, the location and zone buttons and the waste
 * account buttons. It is the TextWatcher for the street field only, and the editor action listener
 * for all four address fields when ESRI is off.
 */
public class RaiLocation_Fr extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * Static, so it is shared by every instance. checkForKMLDownload sets it when a KML source is
     * configured. onNextButton, MapZoomToCenter and setLocationDependOnZone read it to choose
     * polygon checks over the city radius check.
     */
    public static boolean isKMLAvail = false;
    /**
     * Static cache of the KML folder. getKmlDirectory fills it, and GetKml.doInBackground reads it
     * directly, so initView calls getKmlDirectory before any download starts.
     */
    private static File dirFile;
    public static String TAG = "RaiLocation_Fr";
    /**
     * setData resets it to 2. callSubmitAPI saves it to preferences as the boolean radioChecked ==
     * 1, so with the value 2 that boolean is false.
     */
    public static int radioChecked = 2;
    /**
     * Compared with Functions.getDistanceMile from the city centre. For example, a point 120 miles
     * away counts as outside and one 40 miles away counts as inside.
     */
    final double cityRadious = 100 ;//100 Mile
    /**
     * One delay, used by both debounces: address suggestions in afterTextChanged and camera
     * settling in setMapCameraListener.
     */
    private final long DELAY = 500; //millisecond delay confic for Auto complete
    /**
     * 0.0 in either coordinate is treated as "no location" by onNextButton,
     * checkNearIssueReportRequired, setLocationDependOnZone and reInitGoogleMap. Each settled
     * camera move overwrites it with the map centre.
     */
    public double userLocationLat = 0.0;
    public double userLocationLong = 0.0;
    /**
     * Copied from the map centre after each settled camera move, and zeroed together with the user
     * location when setUserLocationitNeeded gets false.
     */
    public double lastSelectedLat = 0.0;
    public double lastSelectedLong = 0.0;
    SupportMapFragment mapFragment;
    boolean performing = false;
    /**
     * Set in onPause. onResume and attachedToWindowListener use it to run backFromSetting once on
     * return, for example after a trip to the system settings.
     */
    boolean isFromPause = false;
    /**
     * Anonymous listeners need this outer reference, because "this" inside them is the anonymous
     * object. Removing and re-adding selfRef around each programmatic setText keeps those texts
     * from starting a suggestion lookup that would clear geoResult.
     */
    RaiLocation_Fr selfRef = this;
    private AutoCompleteTextView Street_Edt;
    private EditText mCityEdt;
    private EditText mStateEdt;
    private EditText mZipEdt;
    private EditText Pole_numEdt;
    private EditText accountName;
    private EditText emailAddress;
    private EditText phoneNumberAccount;
    private TextInputLayout poleNumberLayout;
    private View accountDetailForm;

    private LatLngBounds bounds = null;
    private Marker marker = null;

    private ArrayList<GeoResult> addressModelArrayList = new ArrayList<GeoResult>();
    private AutocompleteAddressAdapter autocompleteAddressAdapter;
    private Timer timer = new Timer();
    /**
     * Set before each programmatic camera move, such as a chosen result or a restored account. The
     * next settled move then skips the address lookup and clears the flag, so the typed or
     * restored address is not overwritten.
     */
    private boolean ignoredCameraMove = false;
    /**
     * Set true when an address was geocoded from typed text. onClick then asks the user to confirm
     * the pin before Next proceeds. A settled camera lookup or a chosen suggestion resets it.
     */
    private boolean locationChangedManaualAddressChanged = false;
    /**
     * Starts true, so the first address lookup fetches nearby issues. checkNearIssueReportRequired
     * recomputes it from the distance moved and the zoom.
     */
    private boolean isCallNearestIssuesTypeSearch = true;

    /**
     * Runs backFromSetting only when the fragment came back from a pause. This is the same work as
     * onResume, so that path clears isFromPause before it calls backFromSetting.
     */
    onAttachedToWindowListener attachedToWindowListener = new onAttachedToWindowListener() {
        @Override
        public void onAttachedToWindow() {
            if (isFromPause) {
                backFromSetting();
            }
        }
    };
    /**
     * Replaced wholesale by fetchNearesRAIReports. Cluster items keep their index into this list,
     * and the info window and moveToRaiDetail read entries by that index.
     */
    private ArrayList<NearestIssue> nearestDataList = new ArrayList<NearestIssue>();
    private GoogleMap googleMap;
    /**
     * At most one download runs at a time: checkForKMLDownload cancels the previous task before it
     * starts a new one.
     */
    private GetKml getKml;
    private KmlLayer kmlLayer;
    /**
     * Kept so that a new nearby-issue request can cancel the one still running.
     */
    private GetSearchNearestIssueAPIController mGetSearchNearstIssueAPIController;
    private ClusterManager<ClusterItemBean> clusterManager;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Set by the cluster item click listener, which returns false so the default marker handling
     * and info window still run. The info window adapter and the info window click read it.
     */
    private ClusterItemBean clickedClusterItem;
    private View noMapLayout;
    private RelativeLayout rl_current_location, rl_zone_location;
    private ImageView iv_current_location, iv_center_location, iv_zone_location;
    private View v, nextBT;
    private RaiCategory raiCategory;
    private ArrayList<RaiSubcategory> raiSubcategories;

    /**
     * Rebuilt from nearestDataList on each populateClusterManager call, and holds only issues with
     * non-zero coordinates.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();

    //MyCity Solid Waste
    private String mFromPage = "PAGE_FOR_SUBMIT_RAI";
    /**
     * Set only when the page is EDIT_WASTE_ACCOUNT_FRAGMENT. When present it pre-fills the fields,
     * and it is mutated in place by updateWasteAddress and reused by addWasteAddress and
     * registerWasteAddress.
     */
    private Account mAccount;
    /**
     * Set from outside through setCallback. deleteUserAccount and accountAddedSuccessfully reply
     * through it with a Bundle.
     */
    private Callback<Bundle> callback;

    /**
     * The "pos" argument. It is sent back under the same key after a delete, and stays -1 when
     * absent.
     */
    private int accountPosition = -1;
    private boolean doesShowDeleteButton = false;


    /**
     * Lazily builds a "mycitykmlFiles" folder under the external cache dir of
     * MainActivity.instance and caches it statically. The folder is created later by GetKml if it
     * does not exist.
     */
    public static File getKmlDirectory() {
        if (dirFile == null) {
            dirFile = new File(MainActivity.instance.getExternalCacheDir(), "mycitykmlFiles");
        }
        return dirFile;
    }

    /**
     * Both serialized values are read only when RAI_CAT is present. A cast or lookup failure is
     * logged, and the category fields are left null.
     */
    private void readArguments() {
        try {
            if (getArguments().containsKey("RAI_CAT")) {
                raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
                raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the page mode and arguments before onCreateView, which picks the layout from
     * mFromPage. With no arguments the default PAGE_FOR_SUBMIT_RAI stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                // With arguments but no "from" key, this becomes empty. That matches no page name,
                // so onCreateView inflates the waste layout and the page-specific branches are
                // skipped.
                mFromPage = getArguments().getString("from", "");
                if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                    this.mAccount = (Account) getArguments().getSerializable("account");
                    accountPosition = getArguments().getInt("pos", -1);
                }
                doesShowDeleteButton = getArguments().getBoolean("doesShowDeleteButton", false);

                readArguments();
            }

            // If permission arrives after the map is ready, the map is re-initialised so the My
            // Location layer and the saved location apply. Before the map is ready, onMapReady
            // does that work instead.
            checkLocationPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    if (googleMap != null) {
                        reInitGoogleMap();
                    }
                }

                @Override
                public void onPermissionDenied(List<String> permissionDeniedPermissions) {

                }
            });

            // Image options for info window thumbnails, sized 84 times the screen density; for
            // example, 84 * 2.0 gives 168 pixels.
            options = Functions.getDisplayOptions(MainActivity.instance, (int) (84 * Global.density), true);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }


    /**
     * Restores after a pause and re-checks connectivity, because the device may have gone on or
     * off line while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Pan mode keeps the map size fixed while the keyboard is open, so the map centre and its
        // address do not shift.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The flag is cleared first, so attachedToWindowListener does not repeat the reload.
        if (isFromPause) {
            isFromPause = false;
            backFromSetting();
        }
        checkNetwork();
    }


    /**
     * Offline, the no-map overlay shows and the current-location button hides; online, the
     * reverse. Both views exist only after initView, so before that only the zone button update
     * runs. It runs again after each settled camera move.
     */
    private void checkNetwork() {
        try {
            if (noMapLayout != null && rl_current_location != null) {
                if (Constants.isOnline(getContext())) {
                    noMapLayout.setVisibility(View.GONE);
                    rl_current_location.setVisibility(View.VISIBLE);
                } else {
                    noMapLayout.setVisibility(View.VISIBLE);
                    rl_current_location.setVisibility(View.GONE);
                }
            }
            updateZoneButtonVisiblity();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The report page uses its own layout. Every other mode, including an empty mode, uses the
     * waste layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            return inflater.inflate(R.layout.rai_new_submit_location, null);
        } else {
            return inflater.inflate(R.layout.lyt_waste_location, null);
        }
    }

    /**
     * The toolbar is set first in every path. It skips the map entirely when notes are already due
     * or a location is not required, and goes straight to the notes screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            updateToolbarUI(view);
            this.v = view;
            // performNext(false) adds no back stack entry, so Back from the notes screen does not
            // return to this skipped screen.
            if (!Constants.goto_Addnotes && Constants.isLocation_required) {
                initView(savedInstanceState);
                setData();
            } else {
                performing = true;
                performNext(false);
            }

            handleIsOnlySingleRAICondition();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Sets up the shared MainActivity toolbar for the three waste modes. The add mode locks the
     * drawer, and resetHeader unlocks it in onDestroy. The report mode keeps the toolbar as it is.
     */
    private void updateToolbarUI(View view) {
        if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

            MainActivity.automaticallyChangeNavBarIcons = false;
            MainActivity.actionbar_tv_title.setText(getString(R.string.add_waste_address));

            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
        } else if ((mFromPage.equalsIgnoreCase("WASTE_CALENDAR_FRAGMENT"))) {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

            MainActivity.automaticallyChangeNavBarIcons = false;
            MainActivity.actionbar_tv_title.setText(getString(R.string.title_edit_waste_info));

            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));

            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

        }
    }

    /**
     * In single-report-menu mode the drawer and its button are hidden. Any failure, such as a host
     * that is not MainActivity, is ignored.
     */
    private void handleIsOnlySingleRAICondition() {
        try {
            if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Binds the views, starts map loading and wires the address input. isLocationINCity must be
     * set here, before updateZoneButtonVisiblity and the Next checks read it.
     */
    private void initView(Bundle b) {
        try {
            // "yes" in any case makes in-city placement mandatory. Other values allow reports
            // outside the border.
            isLocationINCity = Constants.location_in_city_mandatory.equalsIgnoreCase("yes");
            mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);

            Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);
            poleNumberLayout = (TextInputLayout) v.findViewById(R.id.poleNumberLayout);
            accountDetailForm = v.findViewById(R.id.accountDetailForm);
            emailAddress = (EditText) v.findViewById(R.id.emailAddress);
            accountName = (EditText) v.findViewById(R.id.accountName);
            phoneNumberAccount = (EditText) v.findViewById(R.id.phoneNumber);

            Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);
            mCityEdt = (EditText) v.findViewById(R.id.city);
            mStateEdt = (EditText) v.findViewById(R.id.state);
            mZipEdt = (EditText) v.findViewById(R.id.zip);

            nextBT = v.findViewById(R.id.rai_nextBt);
            iv_current_location = (ImageView) v.findViewById(R.id.iv_current_location);
            iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
            iv_zone_location = (ImageView) v.findViewById(R.id.iv_zone_location);
            rl_current_location = (RelativeLayout) v.findViewById(R.id.rl_current_location);
            rl_zone_location = (RelativeLayout) v.findViewById(R.id.rl_zone_location);
            noMapLayout = v.findViewById(R.id.noMapLayout);

            updateZoneButtonVisiblity();

            // Makes sure the static KML folder exists before any GetKml task reads dirFile.
            getKmlDirectory();
            MapsInitializer.initialize(getActivity());

            // The map is fetched only once. After a view recreation the kept googleMap is reused
            // and no new callback is registered.
            if (googleMap == null) {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap mGoogleMap) {
                        googleMap = mGoogleMap;
                        reInitGoogleMap();
                    }
                });
            }

            //prepare auto complete
            setAutoCompleteText();
            // Without ESRI, pressing search, done or enter in any of the four fields geocodes the
            // combined address in onEditorAction.
            if (!AppPreference.getInstance(getContext()).isESRIMapServiceEnable()) {
                Street_Edt.setOnEditorActionListener(this);
                mCityEdt.setOnEditorActionListener(this);
                mStateEdt.setOnEditorActionListener(this);
                mZipEdt.setOnEditorActionListener(this);
            }
            // With ESRI, city, state and zip cannot be typed, because TYPE_NULL brings up no
            // keyboard, and touching them hides an open keyboard. They are filled only from chosen
            // results.
            if (AppPreference.getInstance(getContext()).isESRIMapServiceEnable()) {
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        Functions.hideKeyboard(getActivity());
                        return false;
                    }
                };
                mCityEdt.setInputType(InputType.TYPE_NULL);
                mCityEdt.setOnTouchListener(onTouchListener);
                mStateEdt.setInputType(InputType.TYPE_NULL);
                mStateEdt.setOnTouchListener(onTouchListener);
                mZipEdt.setInputType(InputType.TYPE_NULL);
                mZipEdt.setOnTouchListener(onTouchListener);
            }
            if ((mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT"))) {
                this.nextBT.setContentDescription(getString(R.string.submit).toLowerCase());
            }

            phoneNumberAccount.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            // Edit mode turns Next into Save and shows the notification preference link. The
            // delete button's visibility follows the doesShowDeleteButton argument.
            if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                if (this.nextBT instanceof Button) {
                    ((Button) this.nextBT).setText(getString(R.string.save));
                }
                View notifyView = v.findViewById(R.id.notifyUI);
                TextView textView = (TextView) v.findViewById(R.id.tv_editNotificationPreference);
                textView.setVisibility(View.VISIBLE);
                notifyView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(this);
                v.findViewById(R.id.deleteBtn).setOnClickListener(this);

                if (doesShowDeleteButton) {
                    v.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
                }
            }

            // Only a GradientDrawable background can be recoloured in place. Any other background
            // keeps its colour, and a log line records it.
            Drawable nextBTdrawable = nextBT.getBackground();
            if (nextBTdrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) nextBTdrawable;
                gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
            } else {
                Log.e("TAG", "Background is not a GradientDrawable: >>>" + nextBTdrawable);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Runs on map ready and on permission grant. Report mode restores the last saved location only
     * when exactly 9 entries were stored. Waste edit and calendar modes start from the account or
     * the city centre.
     */
    private void reInitGoogleMap() {
        try {
            if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
                String[] raiLocationDATA = AppPreference.getInstance(getActivity()).getRAILocationDATA();
                // A saved array of any other length is ignored, and the map stays unloaded here.
                if (raiLocationDATA != null && raiLocationDATA.length == 9) {
                    reloadLocalData(raiLocationDATA);
                    if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT") || mFromPage.equalsIgnoreCase("WASTE_CALENDAR_FRAGMENT")) {
                initMapWithAccountInfo();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields from the account and centres on its stored waste location at zoom 16.
     * Without an account it uses the first city info entry and sets the street field's action to
     * Done.
     */
    private void initMapWithAccountInfo() {
        try {
            if (mAccount != null) {
                userLocationLat = mAccount.getWasteLocationLat();
                userLocationLong = mAccount.getWasteLocationLng();

                Street_Edt.setText(mAccount.getServiceAddress());
                mCityEdt.setText(mAccount.getServiceAddressCity());
                mStateEdt.setText(mAccount.getServiceAddressState());
                mZipEdt.setText(mAccount.getServiceAddressZip());

                // Stops the first settled camera move from replacing the account address with the
                // lookup of its coordinates.
                ignoredCameraMove = true;
            } else {
                // Only the first cityInfo entry is used as the city centre, here and everywhere
                // else in this class.
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            if (Constants.isOnline(getActivity())) {
                loadMap();
            } else {
                Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
            }

            if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Handles a picked suggestion in one of three ways. If details are needed, it fetches them by
     * id while blanking the street field. If the suggestion has no location, it fills the fields
     * and then geocodes the text. Otherwise it uses the suggestion directly.
     */
    private void setAutoCompleteText() {
        try {
            this.autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);

            Street_Edt.setAdapter(this.autocompleteAddressAdapter);
            Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                    try {
                        if (addressModelArrayList.get(position) != null && Street_Edt != null) {
                            final GeoResult addressModel = addressModelArrayList.get(position);
                            // A progress dialog stays up until the lookup by id answers. An error
                            // blanks all fields, and geoResult is left unset.
                            if (addressModel.isAdditionalCallRequired()) {
                                showProgressDialog();
                                getMapRequest().addressById(addressModel, new MapRequestCallback<GeoResult>() {
                                    @Override
                                    public void onResult(GeoResult result) {
                                        geoResult = result;
                                        updateMapLocation(result);
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onError(String mgs) {
                                        dismissProgressDialog();
                                        if (mgs == null) {
                                            Functions.showToast(getContext(), getString(R.string.not_determin_location));
                                        } else {
                                            Functions.showToast(getContext(), mgs);
                                        }
                                        blankAddressField();
                                    }
                                });
                                // The listener is removed so that blanking the field does not
                                // schedule a suggestion query that would null geoResult.
                                Street_Edt.removeTextChangedListener(selfRef);
                                Street_Edt.setText("");
                                ignoredCameraMove = true;
                                locationChangedManaualAddressChanged = false;
                                Street_Edt.addTextChangedListener(selfRef);
                            } else if (!addressModel.hasLocation()) {
                                updateMapLocation(addressModel);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        StringBuilder builder = new StringBuilder();
                                        builder.append(addressModel.getStreetLine()).append(" ").append(addressModel.getCityLine()).append(",").append(addressModel.getStateLine()).append(" ").append(addressModel.getPostalCode());
                                        callReverseGeoCoder(builder.toString());
                                    }
                                }, 500);
                            } else {
                                // A suggestion with coordinates becomes the chosen result at once,
                                // so Next can proceed without any other lookup.
                                geoResult = addressModel;
                                updateMapLocation(addressModel);
                            }
                        }
                        Functions.hideKeyboard(getActivity());
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The fields are written with the watcher removed, and the flags are set before the camera
     * moves. The settled listener then keeps these fields instead of replacing them. The keyboard
     * is hidden at the end.
     */
    private void updateMapLocation(GeoResult result) {
        try {
            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText(result.getStreetLine());
            mCityEdt.setText(result.getCityLine());
            mStateEdt.setText(result.getStateLine());
            mZipEdt.setText(result.getPostalCode());

            ignoredCameraMove = true;
            locationChangedManaualAddressChanged = false;
            // The distance check inside measures from the previous stored position, so the
            // position is updated only after it.
            moveCameraToSelectedLocation(result);
            userLocationLat = result.getLatitude();
            userLocationLong = result.getLongitude();
            Street_Edt.addTextChangedListener(selfRef);
            Functions.hideKeyboard(getActivity());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Decides whether nearby issues must be refetched, then jumps to the point at zoom 16. Any
     * failure, for example a map that is not ready yet, is swallowed.
     */
    private void moveCameraToSelectedLocation(GeoResult result) {
        try {
            double latitude = result.getLatitude();
            double longitude = result.getLongitude();
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
            checkNearIssueReportRequired(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {

        }
    }

    /**
     * Only on the report page. It refetches nearby issues when the new point is farther from the
     * last one than a zoom-based radius, or when no issues are loaded, or when there is no
     * previous point.
     */
    private void checkNearIssueReportRequired(double latitude, double longitude) {
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            Location startLocation = new Location("");
            startLocation.setLatitude(userLocationLat);
            startLocation.setLongitude(userLocationLong);
            Location endLocation = new Location("");
            endLocation.setLatitude(latitude);
            endLocation.setLongitude(longitude);

            // A zero previous point means nothing has been placed yet, so a fetch is always
            // wanted.
            if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                double Radius = Functions.getDistanceInMeter(endLocation, startLocation);
                Print.printMessage("NearISSUE", "Radius " + Radius);
                float cameraZoom = googleMap.getCameraPosition().zoom;
                Print.printMessage("MapZoom", cameraZoom + " Map zoom");
                // The zoom is clamped to 16, and each level below 17 adds 1000 metres. At zoom 14
                // the threshold is 3000 m, so a move of 3500 m refetches. At zoom 18 it clamps to
                // 16, giving 1000 m.
                float zoomResast = cameraZoom > 16 ? 16.0f : cameraZoom;
                float RadiusConsi = (17 - zoomResast) * 1000;
                Print.printMessage("NearISSUE", " Radius Con " + RadiusConsi);
                isCallNearestIssuesTypeSearch = Radius > RadiusConsi;
                // An empty list forces a fetch even for a small move.
                if (nearestDataList == null || (nearestDataList != null && nearestDataList.size() == 0)) {
                    isCallNearestIssuesTypeSearch = true;
                }
            } else {
                isCallNearestIssuesTypeSearch = true;
            }
        }
    }

    /**
     * Sets up the form for the current mode and attaches the click handlers. The report mode tints
     * the map buttons with the top bar colour, and the waste modes use the primary colour.
     */
    private void setData() {
        radioChecked = 2;
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {

            // The pole number field is shown only when the category type equals the fourth RAI
            // type.
            if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
                changePoleNumberVisiblity(View.VISIBLE);

            } else {
                changePoleNumberVisiblity(View.GONE);
            }
            accountDetailForm.setVisibility(View.GONE);

            iv_current_location.setColorFilter(Constants.topBar_Color);
            iv_center_location.setColorFilter(Constants.topBar_Color);
            iv_zone_location.setColorFilter(Constants.topBar_Color);

        } else if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT") || mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
            changePoleNumberVisiblity(View.GONE);
            accountDetailForm.setVisibility(View.GONE);

            iv_current_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
            iv_center_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
            iv_zone_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
        }

        nextBT.setOnClickListener(this);
        rl_current_location.setOnClickListener(this);
        rl_zone_location.setOnClickListener(this);

        // Pre-fills the street from Constants.Inspect_street when it is non-empty. The watcher is
        // attached at this point, so this text can also start a suggestion lookup.
        if (!Constants.Inspect_street.equalsIgnoreCase("")) {
            Street_Edt.setText(Constants.Inspect_street);
        }

    }

    /**
     * Hides the whole input layout when present, so its hint and label go too. It falls back to
     * the bare field otherwise.
     */
    private void changePoleNumberVisiblity(int visibility) {
        try {
            if (poleNumberLayout != null) {
                poleNumberLayout.setVisibility(visibility);
            } else if (Pole_numEdt != null) {
                Pole_numEdt.setVisibility(visibility);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Indices match the argument order given to saveLocation in callSubmitAPI: 1 street, 3 pole
     * number, 4 latitude, 5 longitude, 6 city, 7 state, 8 zip.
     */
    private void reloadLocalData(String[] savedLocation) {
        // A coordinate stored as "0" means no saved point. Both coordinates are zeroed, and the
        // fields are left untouched.
        if (savedLocation[4].equalsIgnoreCase("0") || savedLocation[5].equalsIgnoreCase("0")) {
            userLocationLat = 0.0;
            userLocationLong = 0.0;
            Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            userLocationLat = Double.parseDouble(savedLocation[4]);
            userLocationLong = Double.parseDouble(savedLocation[5]);
            // Only a non-empty saved street replaces the field. City, state and zip are always
            // written in this branch.
            if (!savedLocation[1].equalsIgnoreCase("") || !savedLocation[2].equalsIgnoreCase("")) {
                if (!savedLocation[1].equalsIgnoreCase(""))
                    Street_Edt.setText(savedLocation[1].toString());
            }

            mCityEdt.setText(savedLocation[6].toString());
            mStateEdt.setText(savedLocation[7].toString());
            mZipEdt.setText(savedLocation[8].toString());
            ignoredCameraMove = true;
        }

        if (Constants.isOnline(getActivity())) {
            loadMap();
        } else {
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
        }

        // The pole number is restored only for the category type that shows that field.
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
            Pole_numEdt.setText(savedLocation[3]);
        }

    }

    /**
     * Does nothing until googleMap exists. The My Location dot is shown only with permission, and
     * its button is hidden because the layout's own current-location button is used.
     */
    private void loadMap() {
        if (googleMap != null) {
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);

            // Clusters are set up before the KML download, so the camera listener installed last
            // can hand idle events to the cluster manager.
            setupCluster();

            checkForKMLDownload(new KmlCallback() {
                @Override
                public void onLayerCreated() {
                    kmlAddToMapAndZoom(true);
                }

                @Override
                public void onFail() {

                }
            });

            setMapCameraListener();
        }
    }

    /**
     * The manager is created once and reused, but a fresh renderer is attached on each call. Items
     * are filled only after the map reports it has loaded.
     */
    private void setupCluster() {
        if (googleMap != null) {
            if (clusterManager == null) {
                clusterManager = new ClusterManager<ClusterItemBean>(getActivity(), googleMap);
            }
            // Marker clicks go through the cluster manager, so clicks on items and clusters reach
            // its listeners.
            clusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, clusterManager));
            googleMap.setOnMarkerClickListener(clusterManager);

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    populateClusterManager();
                }
            });

        }
    }

    /**
     * Rebuilds every cluster item from nearestDataList, clusters them and then installs the info
     * window handling.
     */
    private void populateClusterManager() {
        mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();
        clusterManager.clearItems();
        clusterManager.getClusterMarkerCollection().clear();

        // Index i is kept in each item even when entries are skipped. For example, an issue at
        // position 3 still maps back to nearestDataList.get(3).
        for (int i = 0; i < nearestDataList.size(); i++) {
            final NearestIssue data = nearestDataList.get(i);
            double lat = data.getLatitude() != 0.0 ? data.getLatitude() : 0.0;
            double lng = data.getLongitude() != 0.0 ? data.getLongitude() : 0.0;
            if (lat == 0.0 || lng == 0.0) {
                continue;
            }
            // The marker colour comes from the issue's colour code, with 0 passed as the fallback.
            mClusterItemBeans.add(new ClusterItemBean(lat, lng, i, Functions.getParseColor(data.getIssue_status_colorcode(), 0), data.getIssue_name(), false));
        }

        clusterManager.addItems(mClusterItemBeans);
        mapWrapperLayout.init(googleMap, 39);
        // Re-clusters after the items change, so markers show without waiting for a camera move.
        clusterManager.cluster();

        setting_MapInfo_Window();
    }

    /**
     * Info windows are routed through the cluster manager. Item windows build a custom view from
     * the clicked issue, and a click on a window opens that issue's detail.
     */
    private synchronized void setting_MapInfo_Window() {
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        googleMap.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {
            @Override
            public void onClusterInfoWindowClick(Cluster<ClusterItemBean> cluster) {
                System.out.println("" + cluster.getPosition());
            }
        });
        // Records the clicked item before the info window adapter runs. Returning false lets the
        // map show the window and centre on the marker.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {
            @Override
            public boolean onClusterItemClick(ClusterItemBean cluster) {
                clickedClusterItem = cluster;
                return false;
            }
        });

        // getInfoWindow returns the whole window, so getInfoContents is never needed and returns
        // null.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker mMarker) {
                LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = null;

                // Accessibility mode uses a separate layout, which is shown later as a dialog
                // instead of a map window.
                if (Functions.isAccessibleOn(getContext())) {
                    v = inflater.inflate(R.layout.rai_listing_info_window_ada, null);
                } else {
                    v = inflater.inflate(R.layout.rai_listing_info_window, null);
                }

                // Without a clicked item, the bare inflated layout is shown unfilled.
                if (clickedClusterItem == null) {
                    return v;
                }

                v.setTag(clickedClusterItem.getIndex());

                final TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
                final TextView txt_subTitle = (TextView) v.findViewById(R.id.txt_subTitle);
                txt_subTitle.setVisibility(View.VISIBLE);
                final ImageView image = (ImageView) v.findViewById(R.id.imageView);
                TextView txt_address = (TextView) v.findViewById(R.id.txt_address);
                final TextView txt_submited = (TextView) v.findViewById(R.id.txt_submited);
                TextView txt_comment = (TextView) v.findViewById(R.id.txt_comment);
                TextView txt_status = (TextView) v.findViewById(R.id.txt_status);
                RelativeLayout rl_root = (RelativeLayout) v.findViewById(R.id.rl_root);
                RelativeLayout rl_root_child = (RelativeLayout) rl_root.findViewById(R.id.rl_root_child);
                // The inner margins follow the measured width. For a width of 1000 px, left and
                // right get 80 and top gets 60.
                if (!Functions.isAccessibleOn(getContext())) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    rl_root.measure(size.x, size.y);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_root_child.getLayoutParams();
                    params.leftMargin = (int) (rl_root.getMeasuredWidth() * 0.08);
                    params.rightMargin = (int) (rl_root.getMeasuredWidth() * 0.08);
                    params.topMargin = (int) (rl_root.getMeasuredWidth() * 0.06);
                    rl_root_child.setLayoutParams(params);
                    rl_root_child.requestLayout();
                }
                int index = clickedClusterItem.getIndex();
                txt_title.setText(nearestDataList.get(index).getIssue_name());
                txt_subTitle.setText(nearestDataList.get(index).getSubType());
                txt_address.setText(nearestDataList.get(index).getIssue_address().trim());
                txt_status.setText(nearestDataList.get(index).getIssue_status().toUpperCase());
                txt_status.setTextColor(Functions.getParseColor(nearestDataList.get(index).getIssue_status_colorcode(), 0));
                if (nearestDataList.get(index).getIssue_description().length() > 0) {
                    txt_comment.setText(nearestDataList.get(index).getIssue_description());
                } else {
                    txt_comment.setText(getString(R.string.no_comments));
                }

                // Submitted date is in seconds. It is a long, so multiplying by 1000 for
                // milliseconds is done in long arithmetic and does not overflow.
                Date submittedDate = new Date(nearestDataList.get(index).getIssue_submitted_date() * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                txt_submited.setText(sdf.format(submittedDate));

                if (nearestDataList.get(index).getIssue_image() != null && nearestDataList.get(index).getIssue_image().size() > 0 && nearestDataList.get(index).showInfoWindowImage()) {
                    imageLoader.displayImage(nearestDataList.get(index).getIssue_image().get(0), image, options);
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }

                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The description joins title, date, address, status and comment, so a screen
                // reader reads the dialog as one item. The index is stored on the open button for
                // its click.
                if (Functions.isAccessibleOn(getContext())) {
                    String contentDescription = txt_title.getText() + getString(R.string.submitted_on) + txt_submited.getText();
                    contentDescription += getString(R.string.address_ada) + txt_address.getText();
                    contentDescription += getString(R.string.status_ada) + txt_status.getText();
                    contentDescription += getString(R.string.comment_ada) + txt_comment.getText();
                    v.findViewById(R.id.open).setTag(clickedClusterItem.getIndex());

                    showMarkerInfoDialog(v, contentDescription);
                } else {
                    // The wrapper layout is given the marker and view so it can route touches
                    // inside the window.
                    mapWrapperLayout.setMarkerWithInfoWindow(mMarker, v);
                    return v;
                }

                // Returning null leaves the map with no custom window, and the dialog replaces it.
                return null;
            }

            @Override

            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Replaces the earlier info window click routing to the cluster manager, so window clicks
        // open the clicked issue's detail.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker mMarker) {
                if (clickedClusterItem != null) {
                    //do click action
                    moveToRaiDetail(clickedClusterItem.getIndex());
                } else {
                    Log.e("MapInfoWindow", "clickedClusterItem is null for marker: " + mMarker.getId());
                }
            }
        });
    }

    /**
     * A titleless dialog on a transparent background, cancelable. Close dismisses it; open
     * dismisses it and goes to the detail for the index in the button's tag.
     */
    private void showMarkerInfoDialog(View view, String ada_text) {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.rl_root).setContentDescription(ada_text);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(view);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                    moveToRaiDetail((Integer) v.getTag());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Only report mode navigates, and only for issues that allow opening. Parsing or index
     * failures are logged and nothing happens.
     */
    private void moveToRaiDetail(int index) {//moving to detailPage
        // Saves the camera on MainActivity.instance before leaving, so the map position is kept on
        // MainActivity when the user comes back.
        MainActivity.instance.cameraPosition = googleMap.getCameraPosition();
        try {
            if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
                NearestIssue issue = nearestDataList.get(index);
                // The detail gets a ReportedIssue parsed from the issue's raw JSON, not the
                // NearestIssue itself.
                if (issue.isAllowOpenDetail()) {
                    RaiListingDetailFragment raiListingDetailFragment = new RaiListingDetailFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("reportedIssue", ResponseParser.parse_ReportedIssue(issue.jsonObject));
                    raiListingDetailFragment.setArguments(b);
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, raiListingDetailFragment);
                    // The back stack entry is named after the fragment now in the content frame.
                    ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName()
                            .toString());
                    ft.commit();
                    return;
                }

            }
        } catch (Exception e) {
            Print.logMint("IndexOut", "IndexOut", e);
        }
    }

    /**
     * Set in initView from location_in_city_mandatory. When true, online submissions outside the
     * boundary are refused, and the zone button is shown online.
     */
    private boolean isLocationINCity;

    /**
     * Debounces camera changes: each change cancels the pending task, so only the last position,
     * DELAY ms after movement stops, is handled on the UI thread.
     */
    private void setMapCameraListener() {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition pos) {

                // The first user-driven camera change clears the default-location state. A move
                // flagged as programmatic keeps it.
                if (isDefaultLocation && !ignoredCameraMove) {
                    isDefaultLocation = false;
                }
                // Clustering is on while the zoom is more than 4 levels below the maximum. For a
                // maximum of 21, that is any zoom below 17.
                Constants.shouldCluster_zoom = pos.zoom < (googleMap.getMaxZoomLevel() - 4);
                if (clusterManager != null) {
                    googleMap.setOnCameraIdleListener(clusterManager);
                }

                // This timer is shared with afterTextChanged, so a camera change also cancels a
                // pending suggestion query, and the other way round.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task may fire after the fragment has detached. A null activity skips
                        // the work.
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LatLng latLng = pos.target;
                                // Runs before the location is overwritten, because the check
                                // measures from the previous point.
                                checkNearIssueReportRequired(latLng.latitude, latLng.longitude);
                                userLocationLat = latLng.latitude;
                                userLocationLong = latLng.longitude;
                                lastSelectedLat = userLocationLat;
                                lastSelectedLong = userLocationLong;

                                // A programmatic move consumes the flag and keeps the current
                                // fields. Every other move looks up the centre's address and
                                // clears the manual-entry flag.
                                if (ignoredCameraMove && !isDefaultLocation) {
                                    ignoredCameraMove = false;
                                } else {
                                    getAddressLines(userLocationLat, userLocationLong);
                                    locationChangedManaualAddressChanged = false;
                                    // At the default location the flag is cleared even after the
                                    // lookup, so later moves keep updating the address.
                                    if (isDefaultLocation) {
                                        ignoredCameraMove = false;
                                    }
                                }

                                checkNetwork();
                            }
                        });
                    }
                }, DELAY);
            }
        });
    }

    /**
     * Next may first show a confirmation. A manually typed address asks to verify the pin, and
     * "use pin" just closes the dialog. A default location asks to confirm, and Continue goes on
     * to onNextButton.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == nextBT) {
                // This check comes before the default-location check, so a manual address that
                // fell back to the centre shows only the manual dialog.
                if (locationChangedManaualAddressChanged) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirm Location");
                    builder.setMessage("You have entered your address manually, please make sure that your location is showing on the map correctly.");
                    builder.setNegativeButton(getString(R.string.lbl_use_pin), null);
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNextButton();
                        }
                    });
                    builder.show();
                } else if (isDefaultLocation()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirm Location");
                    builder.setMessage("Are you sure you would like to report this issue on the default address location?");
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNextButton();
                        }
                    });
                    builder.show();
                } else {
                    onNextButton();
                }
            } else if (v == rl_current_location) {
                // Tries the device location and moves there. Without a location it shows a toast
                // and recentres on the zone or the city.
                setUserLocationitNeeded(checkUserLocation());
            } else if (v == rl_zone_location) {
                // The zone button acts only when in-city placement is mandatory, which is the only
                // case where it is shown.
                if (isLocationINCity) {
                    MapZoomToCenter();
                }
            } else if (v.getId() == R.id.tv_editNotificationPreference) {
                if (mAccount != null) {
                    openNotificationPreferencesPage(this.mAccount, true);
                }
            } else if (v.getId() == R.id.deleteBtn) {
                deleteWasteAccount();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Set by setOverlayCenter when a typed address could not be placed and the map fell back to
     * the centre. The first user-driven camera change clears it.
     */
    private boolean isDefaultLocation = false;

    private boolean isDefaultLocation() {
        return isDefaultLocation;
    }

    /**
     * Asks for confirmation with the account's full address before deleting. The dialog cannot be
     * dismissed outside its buttons.
     */
    private void deleteWasteAccount() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Delete!");
            builder.setMessage(getString(R.string.delete_confirm_msg, mAccount.getFullAddress()));
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteUserAccount();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Posts the account type and identifier, then starts the request. On success it replies with
     * the list position, tells any target fragment RESULT_OK and goes back. Failures show a toast
     * and stay on the page.
     */
    private void deleteUserAccount() {
        try {
            Account mAccount = this.mAccount;
            String account_type = mAccount.getAccountType();
            String accountIdentifier = mAccount.getAccountIdentifier();

            DeleteUserAccountAPIController controller = DeleteUserAccountAPIController.getController(getContext());
            controller.postData(account_type, accountIdentifier);
            controller.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String message) {
                    try {
                        Functions.showToast(getContext(), message);
                        dismissProgressDialog();
                        Bundle data = new Bundle();
                        data.putInt("pos", accountPosition);
                        // Replies with the stored position, so the caller can drop the deleted
                        // account. The callback comes from setCallback.
                        callback.reply(data);
                        Fragment targetFragment = getTargetFragment();
                        // Also reports the result to a target fragment when one was set, through
                        // onActivityResult with this fragment's request code.
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String err) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), err);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.something_wrong));
                }
            });
            Bundle data = new Bundle();
            data.putInt("pos", accountPosition);
            controller.startWebService();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Checks run in order and stop at the first failure: a chosen result, known coordinates, all
     * four fields filled, then placement inside the KML polygon or within the city radius. Only
     * then does saveValidate run.
     */
    private void onNextButton() {
        try {
            // Editing the street clears geoResult in afterTextChanged, so a new lookup or
            // suggestion must complete before Next works.
            if (this.geoResult == null) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (userLocationLat == -1.0 && userLocationLong == -1.0 && Street_Edt.getText().toString().trim().length() > 0 && Constants.isOnline(getContext())) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if ((userLocationLat == 0.0 || userLocationLong == 0.0) && Constants.isOnline(getContext())) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (Street_Edt.getText().toString().trim().length() == 0 || mCityEdt.getText().toString().trim().length() == 0 || mStateEdt.getText().toString().trim().length() == 0 || mZipEdt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.address_required));
            } else if (isKMLAvail == true) {
                if (checkLocationIsUnderRect(userLocationLat, userLocationLong) == true) {
                    if (Constants.isOnline(getContext())) {
                        saveValidate();
                    } else {//ForOffline Mode
                        saveValidate();
                    }
                } else {
                    // Offline the boundary cannot be trusted, so the submission proceeds.
                    if (isLocationINCity) {
                        if (Constants.isOnline(getContext())) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {//ForOffline Mode
                            saveValidate();
                        }
                    } else {
                        saveValidate();
                    }
                }

            } else {

                // Without a KML layer the distance from the first city centre decides. For
                // example, 150 miles is above the 100-mile limit and is refused when mandatory and
                // online.
                Location citylocation = new Location("");
                citylocation.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                citylocation.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
                Location currentLocation = new Location("");
                currentLocation.setLatitude(userLocationLat);
                currentLocation.setLongitude(userLocationLong);
                double radious = Functions.getDistanceMile(citylocation, currentLocation);

                // A zero coordinate is also treated as outside here, but it only blocks when
                // mandatory and online.
                if ((userLocationLat == 0.0 || userLocationLong == 0.0) || radious > cityRadious) {
                    if (isLocationINCity) {
                        if (Constants.isOnline(getContext())) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {//ForOffline Mode
                            saveValidate();
                        }
                    } else {
                        saveValidate();
                    }
                } else {
                    saveValidate();
                }

            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Marks the pause so resume can reload, and hides the My Location layer while the screen is
     * not visible.
     */
    @Override
    public void onPause() {
        this.isFromPause = true;
        super.onPause();
        removeMyLocation();
    }


    /**
     * Clears all four fields with the watcher removed, so no suggestion query starts. geoResult is
     * not changed here.
     */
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence editable, int start, int before, int count) {

    }

    /**
     * Texts of 2 or more characters schedule a suggestion query DELAY ms later, and each new
     * keystroke cancels the pending one. Shorter texts leave any pending query in place.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        // For example, typing "M" starts nothing, and "Ma" schedules a query for "Ma".
        if (editable.length() >= 2) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Typed text no longer matches the chosen address, so the result
                                // is dropped before new suggestions load.
                                geoResult = null;
                                call_getSuggestionAddress(editable.toString());
                            }
                        });
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            }, DELAY);
        }
    }

    /**
     * Search, Done or a pressed Enter geocodes the four fields as one string. Other actions return
     * false, so the system handles them.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            // Because && binds tighter than ||, the key event is read only when the action is
            // neither Search nor Done. A null event at that point throws, is logged, and false is
            // returned.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Functions.hideKeyboard(getActivity());
                StringBuilder builder = new StringBuilder();
                builder.append(Street_Edt.getText()).append(" ").append(mCityEdt.getText()).append(",").append(mStateEdt.getText()).append(" ").append(mZipEdt.getText());
                callReverseGeoCoder(builder.toString());
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    /**
     * The address chosen for submission. It is set by lookups and suggestions, cleared by typing,
     * and passed to the notes screen and the waste APIs.
     */
    private GeoResult geoResult = null;

    /**
     * Online only: turns the address text into a location. Any answer marks the address as manual,
     * so Next asks for confirmation. A miss falls back to the zone or city centre.
     */
    private void callReverseGeoCoder(final String addressStr) {
        try {
            if (Constants.isOnline(getActivity())) {
                MainActivity.showProgressDialog();
                getMapRequest().reverseGeocode(addressStr, new MapRequestCallback<GeoResult>() {
                    @Override
                    public void onResult(GeoResult result) {
                        try {
                            geoResult = result;
                            MainActivity.dismissProgressDialog();
                            // Set in both outcomes, so Next always asks to confirm a typed
                            // address.
                            locationChangedManaualAddressChanged = true;
                            if (result != null && result.hasLocation()) {
                                // Keeps the user's own street text as the formatted address
                                // instead of the geocoder's.
                                result.setFormattedAddress(Street_Edt.getText().toString());
                                ignoredCameraMove = true;
                                moveCameraToSelectedLocation(result);
                            } else {
                                // The result is kept even without coordinates. The map then
                                // centres on the zone, and isDefaultLocation makes Next ask for
                                // confirmation.
                                showToast(getString(R.string.not_determin_location));
                                setOverlayCenter();
                            }
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onError(String arg0) {
                        try {
                            MainActivity.dismissProgressDialog();
                            setOverlayCenter();
                            showToast(getString(R.string.not_determin_location));
                            locationChangedManaualAddressChanged = true;
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Marks the default location and flags the move as programmatic, so the camera listener runs a
     * lookup once and then clears the flag.
     */
    private void setOverlayCenter() {
        try {
            isDefaultLocation = true;
            ignoredCameraMove = true;
            MapZoomToCenter();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Drops the activity's attach listener, so the activity does not keep calling into a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        if (MainActivity.instance != null) {
            MainActivity.instance.attachStateChangeListener = null;
        }
        super.onDetach();
    }

    /**
     * Reloads the map only when a location is required and can be had, nothing is placed yet and
     * the street is empty. This covers a return from enabling location services.
     */
    private void backFromSetting() {
        // For example, coordinates 0.0/0.0 with a blank street and location enabled pass this
        // check. A typed street blocks it.
        if (Constants.isLocation_required && BaseActivity.canGetLocation(getActivity()) && userLocationLat == 0.0 && userLocationLong == 0.0 && Street_Edt.getText().toString().trim().length() == 0) {
            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT") && mAccount != null) {
                    initMapWithAccountInfo();
                }

                MainActivity.instance.attachStateChangeListener = null;
                loadMap();
            }
        }
    }

    /**
     * Only the report page runs the duplicate check, and only when some category asks for it.
     * Every other page submits directly.
     */
    private void saveValidate() {
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            //Check duplicate Issue and submit Api call;
            if (isPreventDuplicateOn()) {
                callPreventDuplicateAPI();
            } else {
                callSubmitAPI();
            }
        } else {
            callSubmitAPI();
        }
    }

    /**
     * Sends the coordinates, address fields, category id and subcategory ids, then decides from
     * the answer whether to warn or submit.
     */
    private void callPreventDuplicateAPI() {//call Api for confirm duplicate entry
        try {
            CheckDuplicateIssueAPIController controller = CheckDuplicateIssueAPIController.newInstance(getContext());
            String raiCatID = "", raiSubCatIds = "";

            if (raiCategory != null) {
                raiCatID = raiCategory.getRai_cat_id();
                if (raiSubcategories != null) {
                    // Joins subcategory ids with commas; for example ids 4 and 9 give "4,9".
                    // Without a category, both ids stay empty.
                    for (RaiSubcategory category : raiSubcategories) {
                        if (raiSubCatIds.length() == 0) {
                            raiSubCatIds = category.getRaiSubcat_id();
                        } else {
                            raiSubCatIds += "," + category.getRaiSubcat_id();
                        }
                    }
                }
            }
            controller.postData("" + userLocationLat, "" + userLocationLong, Street_Edt.getText().toString(), mCityEdt.getText().toString(), mStateEdt.getText().toString(), mZipEdt
                    .getText().toString(), raiCatID, raiSubCatIds);
            controller.setWebControllerCallback(new WebControllerCallback<Bundle>() {
                @Override
                public void pre() {
                    MainActivity.showProgressDialog();
                }

                @Override
                public void postSuccess(Bundle data) {
                    try {
                        MainActivity.dismissProgressDialog();
                        String msg = data.getString("message");
                        // Stays -1 when the key is missing, which submits without any dialog.
                        String isAllowDuplicate = "-1";
                        if (data.containsKey("allowDuplicate")) {
                            isAllowDuplicate = data.getString("allowDuplicate");
                        }
                        if (isAllowDuplicate.equalsIgnoreCase("2")) {// message with a cancel option only
                            showConfirmationDialog(msg, isAllowDuplicate);
                        } else if (isAllowDuplicate.equalsIgnoreCase("1")) {// message with an option to submit anyway
                            showConfirmationDialog(msg, isAllowDuplicate);
                        } else {
                            callSubmitAPI();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController fail, String msg) {
                    MainActivity.dismissProgressDialog();
                    Functions.showToast(getActivity(), msg);
                }

                @Override
                public void onNetworkError() {
                    MainActivity.dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    MainActivity.dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.something_wrong));
                }
            });
            controller.startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * "Cancel" is placed on the positive button and does nothing but close. A Submit option
     * appears only for "1", and it submits anyway.
     */
    public void showConfirmationDialog(String msg, final String allowDuplicate) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(msg);
        builder1.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (allowDuplicate.equalsIgnoreCase("1")) {
            builder1.setNegativeButton("Submit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callSubmitAPI();
                }
            });
        }
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Runs after validation for every page. The report page stores the location and moves to
     * notes. The edit page saves the waste address, and the calendar and add pages look up address
     * zones.
     */
    private void callSubmitAPI() {//for Rai and WasteAddress
        MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
        // While the offline overlay is visible, coordinates are zeroed and the address is sent on
        // its own.
        if (this.noMapLayout.getVisibility() == View.VISIBLE) {
            userLocationLat = 0.0;
            userLocationLong = 0.0;
        }
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            ((MainActivity) getActivity()).unlockSlidingDrawer();
            // Nine values, in the order reloadLocalData reads back. The second text is always
            // empty.
            AppPreference.getInstance(getActivity()).saveLocation(radioChecked == 1 ? true : false, Street_Edt.getText().toString(), "", Pole_numEdt.getText().toString(), "" + userLocationLat, "" + userLocationLong, mCityEdt.getText().toString(), mStateEdt.getText().toString(), mZipEdt.getText().toString());
            performNext(true);
        } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
            Print.printMessage("On Save Waste" + userLocationLat + " " + userLocationLong);
            getTrashDayInfo(Street_Edt.getText().toString().trim(), mCityEdt.getText().toString().trim(), mStateEdt.getText().toString().trim(), mZipEdt.getText().toString().trim(), userLocationLat, userLocationLong);
        } else if (mFromPage.equalsIgnoreCase("WASTE_CALENDAR_FRAGMENT") || mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
            Print.printMessage("On Save Waste" + userLocationLat + " " + userLocationLong);
            getCalendarsInfo(Street_Edt.getText().toString().trim(), mCityEdt.getText().toString().trim(), mStateEdt.getText().toString().trim(), mZipEdt.getText().toString().trim(), userLocationLat, userLocationLong);
        }
    }

    /**
     * Rewrites geoResult from the fields, because the fields may differ from the last lookup, then
     * asks for the address's waste zones. On success it opens the calendar with an account built
     * from the current fields.
     */
    private void getCalendarsInfo(String streetAddress, String city, String state, String zipCode, double latitude, double longitude) {

        // Keeps only the part before the first hyphen; for example "62701-1234" becomes "62701".
        if (zipCode.contains("-")) {
            String[] zip = TextUtils.split(zipCode, "-");
            zipCode = zip[0];
        }

        // geoResult can be null here, for example offline or after typing, so a blank one is
        // created before it is filled.
        if (this.geoResult == null) {
            this.geoResult = new GeoResult();
        }
        this.geoResult.setLongitude(longitude);
        this.geoResult.setLatitude(latitude);
        this.geoResult.setCityLine(city);
        this.geoResult.setStreetLine(streetAddress);
        this.geoResult.setPostalCode(zipCode);
        this.geoResult.setStateLine(state);

        GetWasteAddressZonesAPIController controller = GetWasteAddressZonesAPIController.getController(getContext());
        controller.postData(this.geoResult);
        // An effectively-final copy for the callback, because zipCode was reassigned above.
        String finalZipCode = zipCode;
        controller.setWebControllerCallback(new WebControllerCallback<ArrayList<WasteAddressZone>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(ArrayList<WasteAddressZone> wasteAddressZones) {
                dismissProgressDialog();
                Bundle data = new Bundle();
                // These values are read again from the fields when the answer arrives, but the zip
                // is the trimmed one computed above.
                data.putString("street_address", Street_Edt.getText().toString().trim());
                data.putString("lat", "" + userLocationLat);
                data.putString("lng", "" + userLocationLong);
                data.putString("city", mCityEdt.getText().toString().trim());
                data.putString("state", mStateEdt.getText().toString().trim());
                data.putString("zip", finalZipCode);
                data.putString("account_type", "WA");

                addWasteAddress(data, wasteAddressZones);


            }

            @Override
            public void postFail(APIController controller, String err) {
                dismissProgressDialog();
                showToast(err);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });
        controller.startWebService();

    }


    /**
     * Saves the edited address under the account's number, if any, and passes the returned trash
     * days and account on to createEventForTrashDay.
     */
    private void getTrashDayInfo(String streetAddress, String city, String state, String zipCode, double latitude, double longitude) {
        String wasteAccountNumber = null;
        if (this.mAccount != null) {
            wasteAccountNumber = this.mAccount.getAccountNumber();
        }

        // Filled from the field values as in getCalendarsInfo, so the saved address matches the
        // form.
        if (this.geoResult == null) {
            this.geoResult = new GeoResult();
        }
        this.geoResult.setLongitude(longitude);
        this.geoResult.setLatitude(latitude);
        this.geoResult.setCityLine(city);
        this.geoResult.setStreetLine(streetAddress);
        this.geoResult.setPostalCode(zipCode);
        this.geoResult.setStateLine(state);

        SaveWasteAddressAPIController saveWasteAddressAPIController = SaveWasteAddressAPIController.getController(getContext());
        saveWasteAddressAPIController.postData(this.geoResult, wasteAccountNumber);
        saveWasteAddressAPIController.setWebControllerCallback(new WebControllerCallback<ArrayList<TrashInfo>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(ArrayList<TrashInfo> trashDays) {
                dismissProgressDialog();
                // The controller's account holds the server's view of the saved address, which
                // updateWasteAddress copies.
                createEventForTrashDay(trashDays, saveWasteAddressAPIController.getWasteAccount());
            }

            @Override
            public void postFail(APIController controller, String err) {
                dismissProgressDialog();
                showToast(err);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });
        saveWasteAddressAPIController.startWebService();
    }

    /**
     * Builds the address bundle and sends it to register for the add page or update for the edit
     * page. Other pages build the bundle and do nothing with it.
     */
    private void createEventForTrashDay(ArrayList<TrashInfo> trashDays, Account wasteAccount) {

        try {
            Bundle data = new Bundle();
            data.putString("street_address", Street_Edt.getText().toString().trim());
            data.putString("lat", "" + userLocationLat);
            data.putString("lng", "" + userLocationLong);
            data.putString("city", mCityEdt.getText().toString().trim());
            data.putString("state", mStateEdt.getText().toString().trim());
            data.putString("zip", mZipEdt.getText().toString().trim());
            data.putString("account_type", "WA");
            // The returned account's number wins. Otherwise the first trash day's address id is
            // used, and with no trash days the id is left out.
            if (wasteAccount != null) {
                data.putString("waste_address_id", wasteAccount.getAccountNumber());
            } else {
                if (trashDays != null && trashDays.size() > 0) {
                    data.putString("waste_address_id", trashDays.get(0).getWasteAddressId());
                }
            }

            // Adds the stored user's email and phone when a user is saved.
            UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
            if (userInfo != null) {
                data.putString("email", userInfo.getEmail());
                data.putString("phone", userInfo.getPhoneNumber());
            }
            if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
                registerWasteAddress(data);
            } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                updateWasteAddress(data, wasteAccount);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Copies the server's saved values into the account given in the arguments, so the previous
     * screen sees the new address. The toast and back navigation happen even when either account
     * is null.
     */
    private void updateWasteAddress(Bundle data, Account waste_Account) {
        if (this.mAccount != null && waste_Account != null) {
            this.mAccount.setAccountType(waste_Account.getAccountType());
            this.mAccount.setAccountIdentifier(waste_Account.getAccountIdentifier());
            this.mAccount.setAccountNumber(waste_Account.getAccountNumber());

            this.mAccount.setLongitude(waste_Account.getWasteLocationLng());
            this.mAccount.setLatitude(waste_Account.getWasteLocationLat());
            this.mAccount.setServiceAddress(waste_Account.getServiceAddress());
            this.mAccount.setServiceAddressCity(waste_Account.getServiceAddressCity());
            this.mAccount.setServiceAddressState(waste_Account.getServiceAddressState());
            this.mAccount.setServiceAddressZip(waste_Account.getServiceAddressZip());

            this.mAccount.setWasteNotificationInfo(waste_Account.getWasteNotificationInfo());
        }

        Functions.showToast(getContext(), getString(R.string.account_updated));
        getActivity().onBackPressed();
    }

    /**
     * Hands the coordinates, categories and chosen geoResult to the notes screen. isBack decides
     * whether Back returns here.
     */
    private void performNext(boolean isBack) {
        Fragment rai_issueInfo_fr = new RaiAddNotes_Fr();
        Bundle data = new Bundle();
        data.putDouble("userlat", userLocationLat);
        data.putDouble("userlong", userLocationLong);
        data.putSerializable("RAI_CAT", raiCategory);
        data.putSerializable("RAI_SUB_CAT", raiSubcategories);
        data.putSerializable("geoResult", this.geoResult);
        rai_issueInfo_fr.setArguments(data);
        // Setting this global makes onViewCreated skip straight to notes the next time this screen
        // is created while it stays true.
        Constants.goto_Addnotes = true;

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, rai_issueInfo_fr);
        // Without a back stack entry, Back from notes skips this screen.
        if (isBack) {
            ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
        }
        ft.commit();
    }


    /**
     * True if any subcategory, or failing that the category, has a preventDuplicateIssue value
     * above 0. An exception counts as true, so the check still runs.
     */
    private boolean isPreventDuplicateOn() {
        try {
            boolean isAllowAfterCheckDuplicate = false;
            if (raiSubcategories != null) {
                for (int i = 0; i < raiSubcategories.size(); i++) {
                    if (raiSubcategories.get(i).getPreventDuplicateIssue() > 0) {
                        isAllowAfterCheckDuplicate = true;
                        break;
                    }
                }
            }
            if (!isAllowAfterCheckDuplicate) {
                if (raiCategory != null) {
                    if (raiCategory.getPreventDuplicateIssue() > 0) {
                        isAllowAfterCheckDuplicate = true;
                    }
                }
            }
            return isAllowAfterCheckDuplicate;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // Reached only after an exception, so a failure leans toward checking for duplicates.
        return true;
    }


    /**
     * The geocode is asynchronous. The progress dialog is closed and Next re-enabled when the
     * result or the error arrives.
     */
    public void getAddressLines(final Double lat, final Double longt) {
        try {
            // The dialog shows and Next stays disabled until the lookup answers, so Next cannot
            // run against half-filled fields.
            MainActivity.showProgressDialog();
            this.nextBT.setEnabled(false);
            // With null coordinates or no connection, no request is made, and the dialog and
            // button are released at once.
            if (lat != null && longt != null) {
                if (Constants.isOnline(getActivity())) {
                    getMapRequest().geocode(lat, longt, new MapRequestCallback<GeoResult>() {
                        @Override
                        public void onResult(GeoResult result) {
                            try {
                                geoResult = result;
                                Street_Edt.removeTextChangedListener(selfRef);
                                Street_Edt.setText(result.getStreetLine());
                                mCityEdt.setText(result.getCityLine());
                                mStateEdt.setText(result.getStateLine());
                                mZipEdt.setText(result.getPostalCode());

                                fetchNearestRAIReportsIfRequired();

                                Street_Edt.addTextChangedListener(selfRef);
                            } catch (Exception e) {
                                Print.log(e);
                            }
                            MainActivity.dismissProgressDialog();
                            nextBT.setEnabled(true);
                        }

                        @Override
                        public void onError(String error) {

                            MainActivity.dismissProgressDialog();
                            nextBT.setEnabled(true);
                            try {
                                if (error == null) {
                                    error = getResources().getString(R.string.not_determin_location);
                                    Functions.showToast(getActivity(), error);
                                } else {
                                    Functions.showToast(getActivity(), error);
                                }
                                blankAddressField();
                            } catch (Exception e) {
                                Print.e(e);
                            }

                        }
                    });
                    // After starting the request, the keyboard is hidden and the early return
                    // skips the immediate release below.
                    Functions.hideKeyboard(getActivity(), v);
                    return;
                }
            }
            // Releases the UI for the offline and null cases. Online, the callbacks release it
            // instead.
            MainActivity.dismissProgressDialog();
            this.nextBT.setEnabled(true);
        } catch (Exception e) {
            Print.printMessage(TAG, "getAddressLines", e);
        }
    }

    /**
     * Parses the stream into a new layer. A parse failure is printed and leaves kmlLayer null,
     * which onPostExecute reports as onFail.
     */
    private void loadLayer(InputStream stream) {
        if (kmlLayer != null) {
            kmlLayer = null;
        }
        try {
            kmlLayer = new KmlLayer(googleMap, stream, MainActivity.instance);
        } catch (Exception ex) {
            System.out.println(ex.getLocalizedMessage());
        }
    }

    /**
     * Draws the boundary and refreshes the zone button. True, from loadMap, also fits the camera
     * and places the user; false, after loading nearby issues, leaves the camera where it is.
     */
    private void kmlAddToMapAndZoom(boolean startedRetrivingLocation) {
        try {

            kmlLayer.addLayerToMap();

            updateZoneButtonVisiblity();

            if (startedRetrivingLocation) {
                moveCameraToKml(kmlLayer);
            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Shown only when in-city placement is mandatory and the device is online; hidden otherwise.
     */
    private void updateZoneButtonVisiblity() {
        if (rl_zone_location != null) {
            if (isLocationINCity) {
                if (Constants.isOnline(getContext())) {
                    rl_zone_location.setVisibility(View.VISIBLE);
                } else {
                    rl_zone_location.setVisibility(View.GONE);
                }

            } else {
                rl_zone_location.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fits the camera to the KML shapes, then moves on to the user's point if one is known, or
     * tries the device location if none is.
     */
    private void moveCameraToKml(KmlLayer kmlLayer) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Adds every coordinate in the layer's containers to the builder and returns how many
            // were added.
            int count = Functions.accessContainers(kmlLayer.getContainers(), builder);

            // Bounds are built only with at least one point, because LatLngBounds.Builder.build
            // throws when empty. With none, the old bounds stay.
            if (count > 0) {
                bounds = builder.build();
            }

            MapZoomToCenter();

            // With no point yet, the device location is tried. Otherwise the known point is
            // treated as found and the camera goes there at zoom 16.
            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                boolean locationFound = checkUserLocation();
                setUserLocationitNeeded(locationFound);
            } else {
                setUserLocationitNeeded(true);
            }
        } catch (Exception e) {
            Print.logMint("RaiLocation_Fr.java -> moveCameraToKml()", e);
        }
    }

    /**
     * True only when a layer exists and the point lies inside one of its polygons. Without a layer
     * it is always false.
     */
    private boolean checkLocationIsUnderRect(double latitude, double longitude) {
        boolean isUnderKML = false;
        if (kmlLayer != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            isUnderKML = Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), latLng);
        }
        return isUnderKML;
    }

    /**
     * Prefers the report KML URL, then the city map KML. With neither, it marks no KML and places
     * the user from the device location when nothing is placed yet.
     */
    private void checkForKMLDownload(final KmlCallback callback) {
        if (!Constants.rai_kml_url.equalsIgnoreCase("")) {
            isKMLAvail = true;
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            // The cache file name is the URL's last path segment prefixed with the city id and
            // menu id, so each menu keeps its own copy.
            final int lastSeparation = Constants.rai_kml_url.lastIndexOf("/");
            final String replacement = Constants.rai_kml_url.substring(lastSeparation + 1);
            final String kmlFileName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + replacement;
            getKml = new GetKml(kmlFileName, Constants.rai_kml_url, callback);
            getKml.execute();

        } else if (!MainActivity.cityInfo.get(0).getCity_Map_Kml().equalsIgnoreCase("")) {
            // Same as the first branch, but downloads the city map KML. The file name is still
            // built from rai_kml_url.
            isKMLAvail = true;
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            final int lastSeparation = Constants.rai_kml_url.lastIndexOf("/");
            final String replacement = Constants.rai_kml_url.substring(lastSeparation + 1);
            final String kmlFileName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + replacement;
            getKml = new GetKml(kmlFileName, MainActivity.cityInfo.get(0).getCity_Map_Kml(), callback);
            getKml.execute();
        } else {
            // No boundary, so onNextButton and setLocationDependOnZone fall back to the city
            // radius check.
            isKMLAvail = false;
            rl_zone_location.setVerticalGravity(4);
            // Places the user only when nothing is placed yet. A restored point keeps its camera.
            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                boolean locationFound = checkUserLocation();
                setUserLocationitNeeded(locationFound);
            }
        }
    }

    /**
     * Tries the map's My Location fix (with permission), then the app's stored location, then the
     * first city centre. It returns true only for a non-zero device location. On false the city
     * centre is left in the fields.
     */
    private boolean checkUserLocation() {
        if (isLocationPermissionEnable()) {
            // A fix of exactly 0,0 counts as missing, so the city centre is used and false is
            // returned.
            if (googleMap != null && googleMap.getMyLocation() != null) {
                this.userLocationLat = googleMap.getMyLocation().getLatitude();
                this.userLocationLong = googleMap.getMyLocation().getLongitude();
                if (userLocationLat != 0.0 || userLocationLong != 0.0) {
                    return true;
                } else {
                    this.userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                    this.userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                    return false;
                }

            }
        }
        // Reached with permission but no map fix yet, or without permission.
        if (BaseActivity.canGetLocation(getActivity())) {
            this.userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            this.userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();
            if (userLocationLat != 0.0 || userLocationLong != 0.0) {
                return true;
            } else {
                this.userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                this.userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            }
        } else {
            this.userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
            this.userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
            return false;
        }
    }

    /**
     * A found location is placed on the map. Otherwise every coordinate is zeroed, undoing the
     * city centre set by checkUserLocation, a toast shows and the map recentres.
     */
    private void setUserLocationitNeeded(boolean locationFound) {
        try {
            if (locationFound) {
                setLocationDependOnZone(locationFound);//Set Location
            } else {
                // Zeroing makes Next refuse online until the user picks a point.
                this.userLocationLat = 0.0;
                this.userLocationLong = 0.0;

                this.lastSelectedLat = 0.0;
                this.lastSelectedLong = 0.0;
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                MapZoomToCenter();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * With non-zero coordinates the camera goes there at zoom 16, and otherwise the street is
     * cleared. In the radius branch the same happens on both sides of the 100-mile test. In the
     * KML branch a point inside the polygon is always placed.
     */
    private void setLocationDependOnZone(boolean locationFound) {
        if (isKMLAvail == true) {
            if (checkLocationIsUnderRect(userLocationLat, userLocationLong) == true) {
                setMarkerForZoom();
            } else {
                if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                    setMarkerForZoom();
                } else {
                    Street_Edt.setText("");
                }
            }
        } else {
            Location citylocation = new Location("");
            citylocation.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
            citylocation.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
            Location currentLocation = new Location("");
            currentLocation.setLatitude(userLocationLat);
            currentLocation.setLongitude(userLocationLong);
            double radious = Functions.getDistanceMile(citylocation, currentLocation);

            if ((userLocationLat == 0.0 || userLocationLong == 0.0) || radious > cityRadious) {
                if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                    setMarkerForZoom();
                } else {
                    Street_Edt.setText("");
                }

            } else {


                if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                    setMarkerForZoom();
                } else {
                    Street_Edt.setText("");
                }

            }
        }
    }

    /**
     * Jumps without animation, so the camera listener sees one change and settles after DELAY.
     */
    private void setMarkerForZoom() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Fits the KML bounds with 50 px padding when a layer and bounds exist; otherwise centres on
     * the first city centre at zoom 16.
     */
    private void MapZoomToCenter() {
        try {
            // Bounds exist only after moveCameraToKml built them from at least one point.
            if (isKMLAvail && bounds != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } else {
                CameraPosition cameraPosition;
                cameraPosition = new CameraPosition.Builder().target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } catch (Exception e) {
            // Any failure, such as moveCamera throwing, falls back to the city centre. A second
            // failure is only logged.
            Print.log(e);
            try {
                CameraPosition cameraPosition;
                cameraPosition = new CameraPosition.Builder().target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception ex) {
                Print.log(ex);
            }
        }

    }

    /**
     * Fetches suggestions for the text and refreshes the dropdown. Errors show a toast and keep
     * the old list.
     */
    private void call_getSuggestionAddress(String query) {

        try {
            getMapRequest().getAddressSuggestion(query, new MapRequestCallback<ArrayList<GeoResult>>() {
                @Override
                public void onResult(ArrayList<GeoResult> outPut) {
                    try {
                        // The list is cleared and refilled in place, because the adapter holds
                        // this same list object.
                        addressModelArrayList.clear();
                        addressModelArrayList.addAll(outPut);
                        autocompleteAddressAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Print.log(e);
                    }

                }

                @Override
                public void onError(String error) {
                    try {
                        if (error != null) {
                            Functions.showToast(getActivity(), error);
                        } else {
                            Functions.showToast(getActivity(), getString(R.string.not_determin_location));
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Fetches nearby issues only when the last move was large enough and duplicate-issue display
     * is enabled.
     */
    private void fetchNearestRAIReportsIfRequired() {
        if (isCallNearestIssuesTypeSearch && Constants.ENABLE_DUPLICATE_ISSUE) {
            fetchNearesRAIReports();
        } else {
            Print.printMessage("NearISSUE", "Near issue OFF");
        }
    }

    /**
     * Cancels any running request and, when online, loads nearby issues for the current category
     * and menu. On success they replace the list and clusters are set up again.
     */
    private void fetchNearesRAIReports() {
        try {
            // Cancelling first ensures a slow earlier answer cannot follow a newer request.
            if (mGetSearchNearstIssueAPIController != null) {
                mGetSearchNearstIssueAPIController.cancelWebService();
            }
            if (Constants.isOnline(getActivity())) {
                mGetSearchNearstIssueAPIController = GetSearchNearestIssueAPIController.getSearchNearestIssueAPIController(getActivity());
                mGetSearchNearstIssueAPIController.postData(Constants.ISSUE_CAT_ID, Constants.ITEM_MENU_ID);
                mGetSearchNearstIssueAPIController.startWebService(new WebControllerCallback<ArrayList<NearestIssue>>() {
                    @Override
                    public void pre() {
                        Print.printMessage("NearISSUE", "Pre api call");
                    }

                    @Override
                    public void postSuccess(ArrayList<NearestIssue> data) {
                        Print.printMessage("NearISSUE", "post success" + data.size());
                        // The new list replaces the old one, and setupCluster waits for the
                        // map-loaded callback to fill the markers.
                        nearestDataList = data;
                        setupCluster();

                        if (kmlLayer == null) {
                            checkForKMLDownload(new KmlCallback() {
                                @Override
                                public void onLayerCreated() {
                                    kmlAddToMapAndZoom(false);
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                        }

                    }

                    @Override
                    public void postFail(APIController fail, String msg) {
                        Print.printMessage("NearISSUE", "post fail");
                    }

                    @Override
                    public void onNetworkError() {
                        Print.printMessage("NearISSUE", "network error");
                    }

                    @Override
                    public void onTokenExp() {

                    }
                });
            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Hides the My Location layer when the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeMyLocation();
    }

    /**
     * Cancels the shared timer so no pending camera or suggestion task runs after destruction,
     * restores clustering at all zooms and gives the drawer back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMyLocation();
        timer.cancel();
        Constants.shouldCluster_zoom = true;
        resetHeader();
    }

    /**
     * Only the add mode locked the drawer in updateToolbarUI, so only it unlocks here.
     */
    private void resetHeader() {
        try {
            if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Turning off the My Location layer fails when the map is null. Any failure is ignored.
     */
    private void removeMyLocation() {
        try {
            googleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * Loads a KML file on a background thread, from the cache when present and from the network
     * otherwise. On the main thread it builds the layer and reports to the callback. A progress
     * dialog covers the whole run.
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {
        private final KmlCallback callback;
        String fileName;
        String link;

        public GetKml(String fileName, String link, KmlCallback callback) {
            this.fileName = fileName;
            this.link = link.startsWith("http://") ? "https://" + link.substring(7) : link;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            MainActivity.showProgressDialog();
            super.onPreExecute();
        }

        /**
         * Opens the cached file when it exists. Otherwise it downloads the whole body, saves it
         * through Functions.saveKml and opens the saved file. Any failure yields null.
         */
        @Override
        protected InputStream doInBackground(Void... arg0) {
            System.out.println("Exception for KML link11=" + link + "file=" + fileName);
            // The folder is created on first use, so the cache file can be written.
            if (!dirFile.exists()) {
                System.out.println("Exception for KML link12=" + link);
                dirFile.mkdirs();
            }
            File file = new File(dirFile, fileName);
            // While the stored flag is 0, every cached file is deleted first, forcing a fresh
            // download. onPostExecute calls setNewKmlFile after each load.
            if (AppPreference.getInstance(getActivity()).getNewKmlFile() == 0) {
                try {
                    if (dirFile.isDirectory()) {
                        String[] children = dirFile.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(dirFile, children[i]).delete();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (file.exists()) {
                try {
                    InputStream ins = new FileInputStream(file);
                    return ins;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            try {
                InputStream inputStream = new URL(link).openStream();
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                // The body is read in 16384-byte chunks into memory. A 40000-byte file takes three
                // reads, of 16384, 16384 and 7232 bytes.
                byte[] data = new byte[16384];
                int bytesRead = 0;
                try {
                    while ((bytesRead = inputStream.read(data, 0, data.length)) != -1) {
                        buff.write(data, 0, bytesRead);
                    }
                } finally {
                    inputStream.close();
                }
                buff.flush();
                // After saving, the file is reopened from disk, so the layer reads the stored
                // copy.
                Functions.saveKml(dirFile, buff.toByteArray(), fileName);
                if (file.exists()) {
                    try {
                        InputStream ins = new FileInputStream(file);
                        return ins;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    // If saving produced no file, the network stream is returned, and it has
                    // already been read to the end and closed.
                    return inputStream;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null stream or a cancelled task skips both the layer and the callback. The progress
         * dialog is dismissed after the check.
         */
        @Override
        protected void onPostExecute(InputStream istr) {
            // Cancelled tasks are skipped, so an older download that checkForKMLDownload replaced
            // cannot overwrite the newer layer.
            if (istr != null && !isCancelled()) {
                loadLayer(istr);
                if (kmlLayer != null) {
                    callback.onLayerCreated();
                } else {
                    callback.onFail();
                }
                // Updated after each load that had a stream, whether the layer parsed or not.
                // doInBackground checks this value before it deletes the cache.
                AppPreference.getInstance(getActivity()).setNewKmlFile();
            }
            super.onPostExecute(istr);
            MainActivity.dismissProgressDialog();
        }
    }

    /**
     * Implemented by attachedToWindowListener, which reloads the map after a pause.
     */
    public interface onAttachedToWindowListener {
        public void onAttachedToWindow();
    }

    //MyCity Solid Waste
    public Callback<Bundle> getCallback() {
        return callback;
    }

    /**
     * Set by the screen that opens this fragment. Without it, a delete fails when it replies, and
     * the failure is only logged.
     */
    public void setCallback(Callback<Bundle> callback) {
        this.callback = callback;
    }

    /**
     * Opens notification preferences for the account. It passes on flowEndFragment when this
     * screen was given one, and otherwise marks the page as an edit when isEdit is true.
     */
    private void openNotificationPreferencesPage(Account wasteAccount, boolean isEdit) {
        try {
            NotificationPreferencesFragment preferencesFragment = new NotificationPreferencesFragment();

            Bundle data = new Bundle();
            data.putSerializable("account", wasteAccount);

            Bundle argument = getArguments();
            // flowEndFragment wins over the edit action, so only one of the two keys is set.
            if (argument != null && argument.containsKey("flowEndFragment")) {
                data.putString("flowEndFragment", argument.getString("flowEndFragment"));
            } else if (isEdit) {
                data.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            }

            preferencesFragment.setArguments(data);

            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, preferencesFragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Replaces the content with the calendar for the account, tagged with the class name and added
     * to the back stack.
     */
    private void openWasteCalendarPage(Account wasteAccount) {
        try {
            WasteCalendarFragment calendarFragment = new WasteCalendarFragment();
            Bundle data = new Bundle();
            data.putSerializable("new_account", wasteAccount);
            calendarFragment.setArguments(data);
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, calendarFragment, WasteCalendarFragment.class.getName());
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds the account from the bundle, reusing mAccount when present, adds the zones from the
     * lookup and opens the calendar.
     */
    private void addWasteAddress(Bundle mData, ArrayList<WasteAddressZone> wasteAddressZones) {
        try {
            Account account = new Account();
            if (this.mAccount != null) account = this.mAccount;

            account.setAccountType(mData.getString("account_type"));
            account.setServiceAddress(mData.getString("street_address"));
            account.setServiceAddressCity(mData.getString("city"));
            account.setServiceAddressState(mData.getString("state"));
            account.setServiceAddressZip(mData.getString("zip"));

            // The coordinates were put in as "" + double, so parseDouble reads them back exactly;
            // for example "41.5" gives 41.5.
            account.setLatitude(Double.parseDouble(mData.getString("lat")));
            account.setLongitude(Double.parseDouble(mData.getString("lng")));
            account.setZones(wasteAddressZones);

            openWasteCalendarPage(account);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Like addWasteAddress, but it sets the returned address id as both account number and
     * identifier, and carries no coordinates or zones.
     */
    private void registerWasteAddress(Bundle mData) {
        try {
            Account account = new Account();
            if (this.mAccount != null) account = this.mAccount;

            account.setAccountType(mData.getString("account_type"));
            account.setServiceAddress(mData.getString("street_address"));
            account.setServiceAddressCity(mData.getString("city"));
            account.setServiceAddressState(mData.getString("state"));
            account.setServiceAddressZip(mData.getString("zip"));

            // Without a waste_address_id in the bundle, both values become null.
            account.setAccountNumber(mData.getString("waste_address_id"));
            account.setAccountIdentifier(mData.getString("waste_address_id"));

            updateAccountLinkingOptions();
            openWasteCalendarPage(account);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Removes the "WA" type, the type this screen sets on accounts, from the set returned by
     * preferences.
     */
    private void updateAccountLinkingOptions() {
        Set<String> userAccountsLinkingOptions = AppPreference.getInstance(getContext()).getMultipleAccountLinkingOptions();
        if (!userAccountsLinkingOptions.isEmpty()) {
            if (userAccountsLinkingOptions.contains("WA")) {
                userAccountsLinkingOptions.remove("WA");
            }
        }
    }

    /**
     * A callback that, on success, replies with dataValue and goes back. On failure it stays and
     * shows a toast. A token expiry shows the no-internet message.
     */
    private WebControllerCallback getSubmitAccountAPIControllerCallback(final Bundle dataValue) {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(String data) {
                accountAddedSuccessfully(dataValue);
                dismissProgressDialog();
            }

            @Override
            public void postFail(APIController controller, String err) {
                dismissProgressDialog();
                Functions.showToast(getActivity(), err);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        };
    }

    /**
     * Replies only when a callback is set, then goes back and confirms with a toast.
     */
    private void accountAddedSuccessfully(Bundle data) {
        try {
            if (this.callback != null) {
                this.callback.reply(data);
            }
            getActivity().onBackPressed();
            Functions.showToast(getContext(), getString(R.string.succesfully_add_account));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Reports the result of a KML load. onLayerCreated means kmlLayer is ready to be drawn, and
     * onFail means the layer could not be parsed.
     */
    public interface KmlCallback {
        public void onLayerCreated();

        public void onFail();
    }
}
