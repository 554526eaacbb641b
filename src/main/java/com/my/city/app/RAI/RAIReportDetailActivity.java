/*
 * Shows one report's detail screen with a details tab (fields, photos, map and a section chosen by
 * report type) and an activity tab (history timeline), and lets the user add a text note or images
 * to the report. onCreate takes the issue id from one of three intent extras. A synced report is
 * fetched through FetchRAIReportDetailAPIController, with SyncDBHelper's cached copy used when
 * offline or on network or token errors. An unsynced report is rebuilt from its stored raw JSON
 * and zip. Every load passes through updateUIAfterValidIssueBeanObject, which merges locally
 * pending notes, numbers the history and redraws through setData and updateReportUI. Notes go out
 * through call_submitApi, images after ZIPCreatorTask zips them; if the post can't be made and
 * offline storing is on, the note is saved with SyncDBHelper and local broadcasts keyed by issue
 * id or sync id trigger reloads.
 */
package com.my.city.app.RAI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.image.ImageUtils;
import com.image.MediaObject;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.BottomMenuDialogFragment;
import com.my.city.app.RAI.adapter.IssueHistoryAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchRAIReportDetailAPIController;
import com.my.city.app.apicontroller.RAIReportCommentAPIController;
import com.my.city.app.apicontroller.ReadHistoryTimelineAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CarDetail;
import com.my.city.app.beans.CommendInfo;
import com.my.city.app.beans.CrimeInfo;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.IssueStatus;
import com.my.city.app.beans.IssueStatusView;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.beans.Report;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.UnZipFiles;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.WorkaroundMapFragment;
import com.my.city.app.utils.ZIPCreatorTask;
import com.my.city.lyfcycle.LocalBroadCastAttachListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces: clicks on its own views, the result of the
 * back-confirmation alert, status chip changes from IssueStatusView and local broadcasts delivered
 * through the LocalBroadCastAttachListener observer added in onCreate. All rendering reads the
 * issueBean field, so the render methods assume a load has finished first.
 */
public class RAIReportDetailActivity extends BaseActivity implements View.OnClickListener, AlertDialogManager.AlertListener, IssueStatusView.StatusChangeListener, LocalBroadCastAttachListener.OnBroadCastListener {
    /**
     * Background task that zips the images picked for a comment; when it finishes, its
     * attachmentNames become the attachments field of the posted comment, and call_submitApi tests
     * it for null as part of deciding whether anything is to be sent.
     */
    private ZIPCreatorTask zipCreator;
    /**
     * Zip archive of the current comment's images, created under the cache's Sync folder by
     * postImage. openAddNoteActivity sets it to null for a text-only note, call_submitApi posts
     * whatever it holds, and a successful response deletes the file.
     */
    private File zipFile;
    /**
     * Unread-update count on the activity tab; setData shows it with getNewUpdateCount() when that
     * is above 0, and any JSON reply to the read-timeline call hides it.
     */
    private TextView badge;
    private ImageView backBt;
    private CustomTextView tv_reportHeader;
    private CustomTextView tv_status;
    private CustomTextView tv_address;
    private CustomTextView tv_description;
    private View imageGallery;
    private View noRecordFound;
    private LinearLayout ll_Container;
    private CustomTextView tv_subtype;
    private CustomTextView tv_date;
    private LinearLayout reportDetail_Container, reportCotainerLayout;
    private LayoutInflater inflater;
    /**
     * Source of the header text; updateHeader shows it behind a '#', and
     * updateUIAfterValidIssueBeanObject replaces it with the issue's display number before the
     * header is drawn.
     */
    private String mTitle = "";
    /**
     * Issue currently on screen. It is replaced by each load, by a successful comment response and
     * by an ACTION_RAI_COMMENT_ broadcast, and nearly every render method dereferences it.
     */
    private IssueBean issueBean;
    private CustomTextView tv_descriptionLBL;
    private LinearLayout ll_SrollContainer;
    private View mapLayout, addNoteLoader, botoomBar, mainContentContainer;
    private View detailTABLayout, activityTABLayout, tabToolbarHeader, mAssignWorker, mAssignSupportWorker;
    private RecyclerView historyActivityData, mAssignWorkerList, mAssignSupportWorkerList;
    private EditText commentTextView;
    /**
     * 0 selects the details tab, 1 the activity tab; updateTabLayout draws from it and
     * onBroadCastReceived uses 1 to decide whether a reload should also mark the timeline read.
     */
    private int currentTABPosition = 0;
    private RecyclerView mStatusListView;
    private HorizontalScrollView mStatusList, horizontalScroll;
    private LinearLayout mStatusContainer;
    private View activityTAB;
    private CustomTextView activityTABText;
    private View detailsTAB;
    private CustomTextView detailsTABText;
    /**
     * Status types of the issue, refreshed from issueBean each time the status row is built.
     */
    private ArrayList<IssueStatus> issueStatusTypes;
    /**
     * One IssueStatusView per entry of issueStatusTypes, in the same order, rebuilt on every
     * render.
     */
    private ArrayList<IssueStatusView> issueStatusView;
    private IssueHistoryAdapter issueHistoryAdapter;
    /**
     * Absolute cache directory path, set near the end of onCreate and handed to SyncDBHelper when
     * a note is stored offline.
     */
    private String cacheDirPath;
    /**
     * Index into issueStatusTypes whose name matches the report's status, set by
     * populate_statusSpinner; it keeps its earlier value, 0 at first, when no name matches.
     */
    private int statusPos = 0;
    /**
     * Server id of the shown issue. It comes from whichever intent extra was present, drives the
     * detail fetch and the read-timeline call, names the MY_REPORT_ broadcast, and is replaced
     * when an ACTION_RAI_ broadcast brings a non-blank id.
     */
    private String ISSUE_ID = "";
    /**
     * Notification that opened the screen, kept only when the activity was started from a push
     * extra.
     */
    private PushNotification pushData;
    private RelativeLayout topbar_rl_bg;
    private View appBarLayout;
    private CustomTextView actionbar_tv_title, tv_lbl_address, tv_lbl_offline_rai;
    private View descriptionDivider;
    /**
     * Images attached to the comment being sent. onActivityResult empties it at the start of every
     * result, and saveCommentOffline clears it once the note is stored.
     */
    private ArrayList<MediaObject> mediaObjectsComment;
    /**
     * MediaStore row the camera writes the photo into; saved in onSaveInstanceState and restored
     * in onCreate so the TAKE_PHOTO result can still resolve the file after the activity is
     * recreated while the camera is open.
     */
    private Uri mCapturedImageURI;
    /**
     * Offline timestamp of the latest comment, refreshed by createPostKeyValueJson; the same value
     * is posted and, on failure, stored with the offline copy.
     */
    private long timeStamp = 0;
    /**
     * Set only when getMapAsync delivers the map. The location button's handler uses it, so a
     * press before that point throws inside onClick and is only logged.
     */
    private GoogleMap googleMap;
    private WorkaroundMapFragment mMapFragment;
    private ImageButton ib_bottom_indicator;
    private LinearLayout ll_mainContainer;
    /**
     * Single loader dialog, created on first use by showProgressDialog and reused afterwards.
     */
    private ProgressDialog mDialog;
    /**
     * Kept from onCreate because configGoogleMap and the reloads triggered by broadcasts run after
     * onCreate has returned and still pass it on.
     */
    private Bundle savedInstanceState;
    private NestedScrollView scrollView;
    /**
     * Underline indicators under the two tab labels; updateTabLayout makes one visible and the
     * other invisible.
     */
    private View dashDetail, dashActivity;
    /**
     * Suffix of the ACTION_RAI_ and ACTION_RAI_COMMENT_ broadcast actions: the local sync id for
     * an unsynced report, the issue id for a synced one, and empty when the activity was not
     * opened with a Report.
     */
    private String actionSyncID;
    private Report mReport;
    /**
     * Fetch controller, created on the first getIssueDetail call and reused by every later reload.
     */
    private FetchRAIReportDetailAPIController mFetchRAIReportDetailAPIController;
    /**
     * False only when the Report extra says the report has not reached the server; then the detail
     * is rebuilt from the local copy and markNotificationAsRead sends nothing.
     */
    private boolean isSync = true;

    /**
     * Notes saved on the device but not yet posted for this report; each render puts them in front
     * of the server history.
     */
    private ArrayList<HistoryObject> pendingHistoryObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Restoring the camera URI lets onActivityResult build the photo's media object even when
        // this is a recreated instance.
        if (savedInstanceState != null)
            mCapturedImageURI = savedInstanceState.getParcelable("mCapturedImageURI");
        // Window features have to be requested before setContentView, so this call stays ahead of
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rai_report_detail);

        this.inflater = LayoutInflater.from(this);
        // initConstant fills the shared screen density that thumbnails and the dynamic sections
        // multiply by, so it runs before anything is drawn.
        initConstant();
        // Views are bound before the intent is read because the push branch below clicks
        // activityTAB, which must already exist.
        initUI();
        // Three ways in: a Report from a list, a push notification, or an id string for a nearby
        // report; when none of the extras is present, finish() is called.
        if (getIntent().hasExtra("data")) {
            mReport = (Report) getIntent().getSerializableExtra("data");
            this.mTitle = "#" + mReport.getReport_id();
            this.ISSUE_ID = mReport.getReport_id();
        } else if (getIntent().hasExtra("extra_push_data")) {
            this.pushData = (PushNotification) getIntent().getSerializableExtra("extra_push_data");
            this.ISSUE_ID = this.pushData.getIssueID();
            this.mTitle = "#" + this.pushData.getIssueID();
            // A push opens on the activity tab; performClick goes through onClick, which sets tab
            // 1 and redraws the tabs.
            activityTAB.performClick();
            markNotificationAsRead();
        } else if (getIntent().hasExtra("near_rai")) {
            this.ISSUE_ID = getIntent().getStringExtra("near_rai");
            this.mTitle = "#" + this.ISSUE_ID;
        } else finish();
        initAppHeader();
        updateUI();
        // Cleared here; only a Report extra sets it below, so push and id-only openings register
        // the two sync-keyed actions with an empty suffix.
        actionSyncID = "";
        // Only a Report carries sync state, so push and id-only openings keep isSync true and take
        // the server path.
        if (mReport != null) {
            pendingHistoryObject = fetchPendingRequest(mReport.getReport_id());
            isSync = mReport.getIsSync();
            // An unsynced report is still identified by its local sync id, which the sync-keyed
            // broadcasts use until the server assigns an id.
            if (!isSync) actionSyncID = mReport.getSyncId();
            else
                actionSyncID = ISSUE_ID;
        }
        // Synced reports load from the server or, failing that, the local cache; unsynced ones are
        // rebuilt from the stored raw JSON and zip.
        if (isSync) getIssueDetail(this.ISSUE_ID, savedInstanceState);
        else{
            getIssueDetailFromNonSyncRAI(mReport);
        }
        // Registers for three local broadcast actions for the lifetime of the activity. The names
        // are built from ISSUE_ID and actionSyncID as they are now, so later changes to those
        // fields do not change which action strings were handed to the listener.
        getLifecycle().addObserver(new LocalBroadCastAttachListener(this, this,
                "MY_REPORT_" + ISSUE_ID
                , "ACTION_RAI_" + actionSyncID, "ACTION_RAI_COMMENT_" + actionSyncID));
        // Captured after the load has been started; saveCommentOffline is the only reader here.
        cacheDirPath = getCacheDir().getAbsolutePath();
        ((UILApplication) getApplication()).postPendingRequest(this.getApplicationContext(), false);
    }

    /**
     * Renders a report that exists only on the device. Its saved zip is unpacked into the cache
     * with a callback, and meanwhile an IssueBean is built from the report's raw JSON text, media
     * name, sync id and zip path, then drawn through the usual render path.
     */
    private void getIssueDetailFromNonSyncRAI(Report report) {
        try {
            // When unpacking reports success, the photo strip is rebuilt 5000 ms later on the main
            // thread, replacing the thumbnails drawn by the first render; errors in that later
            // rebuild are swallowed.
            SyncDBHelper.unZipIntoCacheDir(this.getApplicationContext(), report.getZipFilePath(), new UnZipFiles.Callback() {
                @Override
                public void onSuccess() {
                    try {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addMediaObjects();
                                } catch (Exception ignored) {}
                            }
                        }, 5000);
                    }catch (Exception e){
                        Print.log(e);
                    }
                }
            });
            // The bean is built and drawn right away, not from the unzip callback. A raw text that
            // is not a JSON object, or any error while building, is logged and leaves the content
            // container in its initial state.
            updateUIAfterValidIssueBeanObject(IssueBean.createIssueBeanFromRAICacheReport(this.getApplicationContext(), new JSONObject(report.getRawText()), report.getMediaName(),report.getSyncId(),
                    report.getZipFilePath()));
        }catch (Exception e){
            Print.log(e);
        }
    }

    /**
     * Reads the notes saved offline for the given report id from SyncDBHelper, passing the
     * absolute cache directory path along with this activity.
     */
    private ArrayList<HistoryObject> fetchPendingRequest(String reportId) {
        File savedFile = getCacheDir();
        return SyncDBHelper
                .getInstance(this.getApplicationContext())
                .getPendingHistoryNote(this, reportId, savedFile.getAbsolutePath());
    }

    /**
     * Tints the tab header bar with the shared top bar colour.
     */
    private void updateUI() {
        tabToolbarHeader.setBackgroundColor(Constants.topBar_Color);
    }

    /**
     * Fills Constants' density, width and height only while both width and height are still 0, so
     * the first screen to run this fixes the values for every later one.
     */
    private void initConstant() {
        if (Constants.width == 0 && Constants.height == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Constants.density = dm.density;
            Constants.width = dm.widthPixels;
            Constants.height = dm.heightPixels;
        }
    }

    private void initUI() {
        // Applies display cutout handling to the root layout before any other view is bound.
        Utils.applyDisplayCutouts(findViewById(R.id.ll_main));
        tabToolbarHeader = findViewById(R.id.tabToolbarHeader);
        botoomBar = findViewById(R.id.botoomBar);
        addNoteLoader = findViewById(R.id.addNoteLoader);
        badge = findViewById(R.id.badge);
        mainContentContainer = findViewById(R.id.mainContentContainer);
        scrollView = findViewById(R.id.reportDetail_scrollView);
        detailTABLayout = findViewById(R.id.detailTABLayout);
        tv_reportHeader = findViewById(R.id.tv_reportHeader);
        tv_status = findViewById(R.id.tv_status);
        tv_lbl_offline_rai = findViewById(R.id.tv_lbl_offline_rai);
        tv_address = findViewById(R.id.tv_address);
        tv_description = findViewById(R.id.tv_lbl_description_report_value);
        tv_descriptionLBL = findViewById(R.id.tv_lbl_description_report);
        tv_lbl_address = findViewById(R.id.tv_lbl_address);
        horizontalScroll = findViewById(R.id.horizontalScroll);
        ll_SrollContainer = findViewById(R.id.ll_SrollContainer);
        commentTextView = findViewById(R.id.commentTextView);
        imageGallery = findViewById(R.id.imageGallery);
        ll_Container = findViewById(R.id.ll_Container);
        tv_subtype = findViewById(R.id.tv_subtype);
        tv_date = findViewById(R.id.tv_date);
        // The add-image button opens the gallery/camera menu through onClick.
        findViewById(R.id.addImage).setOnClickListener(this);
        tv_lbl_address.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        ib_bottom_indicator = findViewById(R.id.ib_bottom_indicator);
        ll_mainContainer = findViewById(R.id.ll_mainContainer);
        reportDetail_Container = findViewById(R.id.ll_reportContainer);
        reportCotainerLayout = findViewById(R.id.reportCotainerLayout);
        mapLayout = findViewById(R.id.mapLayout);
        // Hidden until setupMap finds usable coordinates for the issue.
        mapLayout.setVisibility(View.GONE);
        activityTAB = findViewById(R.id.activityTAB);
        activityTABText = findViewById(R.id.activityTABText);
        detailsTAB = findViewById(R.id.detailsTAB);
        detailsTABText = findViewById(R.id.detailsTABText);

        mStatusList = findViewById(R.id.statusList);
        mStatusListView = findViewById(R.id.statusListView);
        // The status list scrolls horizontally, one chip after another.
        LinearLayoutManager statusLayoutManager = new LinearLayoutManager(this);
        statusLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStatusListView.setLayoutManager(statusLayoutManager);

        mStatusContainer = findViewById(R.id.statusContainer);
        mAssignWorker = findViewById(R.id.assignWorker);
        mAssignSupportWorker = findViewById(R.id.assignSupportWorker);
        mAssignWorkerList = findViewById(R.id.assignWorkerList);
        mAssignSupportWorkerList = findViewById(R.id.assignSupportWorkerList);
        mAssignWorker.setOnClickListener(this);
        mAssignSupportWorker.setOnClickListener(this);

        activityTAB.setOnClickListener(this);
        activityTABText.setOnClickListener(this);
        detailsTAB.setOnClickListener(this);
        detailsTABText.setOnClickListener(this);

        activityTABLayout = findViewById(R.id.activityTABLayout);
        historyActivityData = findViewById(R.id.historyActivityData);
        noRecordFound = findViewById(R.id.no_record);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // History entries are listed vertically, newest first after the adapter's sort.
        historyActivityData.setLayoutManager(linearLayoutManager);


        descriptionDivider = findViewById(R.id.descriptionDivider);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        // Each worker list gets its own layout manager; a RecyclerView cannot share one with
        // another list.
        mAssignWorkerList.setLayoutManager(layoutManager1);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mAssignSupportWorkerList.setLayoutManager(layoutManager2);

        // These four layouts and the add-note and location buttons all route through onClick; only
        // addNote and moveToCurrentLocation have branches there.
        findViewById(R.id.reassignIssueLayout2).setOnClickListener(this);
        findViewById(R.id.timeAndCostLayout2).setOnClickListener(this);
        findViewById(R.id.rportInfoLayout2).setOnClickListener(this);
        findViewById(R.id.setReminderLayout2).setOnClickListener(this);
        findViewById(R.id.addNote).setOnClickListener(this);
        findViewById(R.id.moveToCurrentLocation).setOnClickListener(this);

        dashActivity = findViewById(R.id.dashActivity);
        dashDetail = findViewById(R.id.dashDetail);
        // Draws the starting tab state, which is the details tab because currentTABPosition begins
        // at 0.
        updateTabLayout();
        this.ib_bottom_indicator.setOnClickListener(this);

    }

    /**
     * Colours the shared app bar with the configured colours, hides it in full-screen navigation
     * mode, and turns the left slot into a back button. Any view that is missing or of another
     * type ends the setup silently, leaving the rest unstyled.
     */
    private void initAppHeader() {
        try {
            actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            actionbar_tv_title.setTextColor(Constants.font_color);
            topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);
            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);
            // In full-screen navigation both the top bar and the app bar are removed from layout.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                topbar_rl_bg.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.actionbar_left_phone).setVisibility(View.INVISIBLE);
            backBt = (ImageView) findViewById(R.id.actionbar_left_back);
            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            // MULTIPLY tints the back icon with the font colour so it matches the title text.
            backBt.setColorFilter(Constants.font_color, android.graphics.PorterDuff.Mode.MULTIPLY);
            backBt.setOnClickListener(this);
            ((FrameLayout) findViewById(R.id.linear)).setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // With Constants.showAlert set, back asks for confirmation first; the dialog's answer
            // arrives in onAlertClick, which finishes only on the positive button.
            if (v == this.backBt) {
                if (Constants.showAlert)
                    new AlertDialogManager(this, false, getString(R.string.alert_title),
                            getString(R.string.alert_onWeb_msg), getString(R.string.alert_close),
                            getString(R.string.alert_cancel), this).show();
                else finish();
            } else if (v.getId() == R.id.activityTAB || v.getId() == R.id.activityTABText) {
                // Moving to the activity tab also reports the timeline as read; the server's reply
                // hides the badge.
                this.currentTABPosition = 1;
                updateTabLayout();
                markNotificationAsRead();
            } else if (v.getId() == R.id.detailsTAB || v.getId() == R.id.detailsTABText) {
                this.currentTABPosition = 0;
                updateTabLayout();
            } else if (v.getId() == R.id.addNote) openAddNoteActivity();
            else if (v.getId() == R.id.addImage) openImageOptions();
            else if (v.getId() == R.id.ib_bottom_indicator) {
                scrollToDown();
            } else if (v.getId() == R.id.moveToCurrentLocation) {
                // Re-centres the map on the issue's coordinates at zoom 16. It needs both the
                // loaded issue and the map object; before either exists the exception is caught
                // below.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(this.issueBean.getLatitude()), Double.valueOf(this.issueBean.getLongitude())))
                        .zoom(16)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }catch (Exception e){
            Print.log(e);
        }

    }

    /**
     * Tells the server that this issue's timeline has been seen, sending issue id, city id, device
     * id, API version 6.0 and, for a logged-in user, a session key. The request goes out only when
     * the device is online and the report is synced.
     */
    private void markNotificationAsRead() {
        try {
            ReadHistoryTimelineAPIController readHistoryTimelineAPIController
                    = ReadHistoryTimelineAPIController.getController(this);
            readHistoryTimelineAPIController.addPart("issue_id", ISSUE_ID);
            readHistoryTimelineAPIController.addPart("city_id", Utils.city_UDID);
            readHistoryTimelineAPIController.addPart("device_id", Constants.android_DeviceId);
            readHistoryTimelineAPIController.addPart("api_version", "6.0");
            // The web-login session is preferred; the app session is the fallback, and a
            // logged-out user sends no session key at all.
            if (AppPreference.getInstance(this).isHasWebLoginSession() && AppPreference.getInstance(this).isUserLogin())
                readHistoryTimelineAPIController.addPart("sessionkey", AppPreference.getInstance(this).getWebLoginSession());
            else if (AppPreference.getInstance(this).hasSessionData() && AppPreference.getInstance(this).isUserLogin())
                readHistoryTimelineAPIController.addPart("sessionkey", AppPreference.getInstance(this).getSessionId());
            readHistoryTimelineAPIController.setWebControllerCallback(readHistoryTimelineAPIControllerCallback());
            if (Constants.isOnline(this) && isSync) readHistoryTimelineAPIController.postData().startWebService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only success has an effect, by parsing the reply to hide the badge; failures, network errors
     * and token expiry change nothing.
     */
    private WebControllerCallback<String> readHistoryTimelineAPIControllerCallback() {
        return new WebControllerCallback<String>() {

            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String result) {
                parseReadHistoryTimelineAPIControllerResponse(result);
            }

            @Override
            public void postFail(APIController controller, String error) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onTokenExp() {

            }
        };
    }

    /**
     * Any non-empty reply that parses as a JSON object hides the badge, whatever response_code
     * says. Text that is not a JSON object throws before the hide and is only printed, so the
     * badge stays.
     */
    private void parseReadHistoryTimelineAPIControllerResponse(String response) {
        if (response != null && response.length() > 0) {
            try {
                JSONObject obj = new JSONObject(response);
                final String responseCode = obj.optString("response_code", "");
                final String responseMessage = obj.optString("response_message", "");
                final JSONObject responseData = obj.optJSONObject("response_data");
                badge.setVisibility(View.GONE);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scrolls the details to the bottom for the scroll-down button; errors are logged.
     */
    private void scrollToDown() {
        try {
            scrollView.fullScroll(View.FOCUS_DOWN);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sends a text-only note. zipFile is cleared first so no archive from an earlier image post is
     * attached, and blank or whitespace-only input shows a prompt instead.
     */
    private void openAddNoteActivity() {
        closeKeyboard();
        zipFile = null;
        final String commentText = commentTextView.getText().toString().trim();
        if (commentText.length() > 0)
            call_submitApi(null, commentText);
        else showToast(getString(R.string.enter_notes));
    }

    @Override
    public void onAlertClick(int rcode) {
        if (rcode == DialogInterface.BUTTON_POSITIVE) finish();
    }

    /**
     * Loads the issue from the server when online, else from the local cache. The controller is
     * created once and reused; postData(issueID) prepares it before the connectivity check, which
     * answers asynchronously through the callback.
     */
    public void getIssueDetail(final String issueID, final Bundle savedInstanceState) {
        try {
            if (mFetchRAIReportDetailAPIController == null)
                mFetchRAIReportDetailAPIController = FetchRAIReportDetailAPIController.getController(this);

            mFetchRAIReportDetailAPIController.postData(issueID);
            Constants.isOnline(this, new Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        // isOnline may arrive as null; only an explicit true starts the network
                        // call.
                        if (isOnline != null && isOnline)
                            getIssueDetailAPICall(mFetchRAIReportDetailAPIController, true, issueID);
                        else {
                            // Offline: the cached copy is drawn if one exists, and the no-internet
                            // toast is shown whether or not it does.
                            loadIssueDetailFromCacheIfAvailable(issueID);
                            showToast(getString(R.string.no_internet));
                            dismissProgressDialog();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Asks SyncDBHelper for a cached IssueBean by id. A hit goes through the same render path as a
     * server response; a miss only shows the no-internet toast.
     */
    private void loadIssueDetailFromCacheIfAvailable(String issueID) {
        try {
            SyncDBHelper
                    .getInstance(this)
                    .getIssueDetail(this, issueID, new Callback<IssueBean>() {
                        @Override
                        public void reply(IssueBean model) {

                            try {
                                if (model != null)
                                    updateUIAfterValidIssueBeanObject(model);
                                else
                                    showToast(getString(R.string.no_internet));
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Starts the fetch. The loader dialog appears in pre() only when showProgress is true and is
     * dismissed in every outcome. Network errors and an expired token both fall back to the cached
     * copy, while a server failure only shows its error text.
     */
    private void getIssueDetailAPICall(FetchRAIReportDetailAPIController controller, final boolean showProgress, final String issue_id) {
        controller.startWebService(new WebControllerCallback<IssueBean>() {
            @Override
            public void pre() {
                if (showProgress) showProgressDialog();
            }

            @Override
            public void postSuccess(IssueBean response) {
                try {
                    dismissProgressDialog();
                    updateUIAfterValidIssueBeanObject(response);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void postFail(APIController controller, String error) {
                try {
                    dismissProgressDialog();
                    Functions.showToast(getApplicationContext(), error);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void onNetworkError() {
                try {
                    dismissProgressDialog();
                    loadIssueDetailFromCacheIfAvailable(issue_id);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void onTokenExp() {
                try {
                    dismissProgressDialog();
                    loadIssueDetailFromCacheIfAvailable(issue_id);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    /**
     * Rebuilds the issue from the Report extra's raw JSON with ResponseParser and renders it;
     * without a Report it renders whatever issueBean is already held, and with neither it does
     * nothing.
     */
    private void updateUIAfterNetworkFail() {
        try {


            if (mReport != null) {
                issueBean = ResponseParser.parseIssues_Object(new JSONObject(mReport.getRawText()));
            }
            if (this.issueBean != null) {

                updateUIAfterValidIssueBeanObject(this.issueBean);
            }


        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Single render path for a loaded issue: it stores the bean, merges pending offline notes,
     * numbers the history and redraws when report_details is present.
     */
    private void updateUIAfterValidIssueBeanObject(IssueBean issueBean) {
        try {
            this.issueBean = issueBean;
            // Pending notes are re-read on each render so that notes added or removed since
            // onCreate appear correctly; this only happens for screens opened with a Report.
            if (mReport != null) pendingHistoryObject = fetchPendingRequest(mReport.getReport_id());
            if (this.pendingHistoryObject != null)
                this.issueBean.getHistoryObjects().addAll(0, pendingHistoryObject);
            assignSortOrder(this.issueBean.getHistoryObjects());
            // Nothing is drawn unless report_details is present; in that case the container keeps
            // its earlier state.
            if (this.issueBean != null && this.issueBean.getReport_details() != null) {
                // updateHeader then shows '#' followed by this display number.
                this.mTitle = this.issueBean.getDisplayWo();
                mainContentContainer.setVisibility(View.VISIBLE);
                setData(savedInstanceState);
                updateReportUI();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sorts the list in place with HistoryObject.sortByTimeStamp and stamps each entry with its
     * new position, so three notes sorted as A, B, C get sort orders 0, 1 and 2.
     */
    private void assignSortOrder(ArrayList<HistoryObject> issueBeanObjects) {
        Collections.sort(issueBeanObjects, HistoryObject.sortByTimeStamp);
        int index = 0;
        for (HistoryObject issueBeanObject : issueBeanObjects) {
            issueBeanObject.setSortOrder(index);
            index++;
        }
    }

    /**
     * Creates one non-cancelable, indeterminate dialog on first use and reuses it. show() is
     * posted to the UI thread, and the loader layout is set after show() so it replaces the
     * content the dialog installs when first shown.
     */
    private void showProgressDialog() {
        try {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(false);
            }
            if (mDialog != null && !mDialog.isShowing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mDialog.show();
                        mDialog.setContentView(R.layout.loader_dialog);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the shared dialog if it is showing; the check and dismiss run on a newly started
     * thread rather than the caller's.
     */
    public void dismissProgressDialog() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Switches label colours, the visible layout and the underline indicator between the two tabs.
     * Selecting the activity tab also hides the scroll-down button; positions other than 0 and 1
     * change nothing.
     */
    private void updateTabLayout() {
        try {
            if (this.currentTABPosition == 0) {
                detailsTABText.setTextColor(getResources().getColor(R.color.white));
                activityTABText.setTextColor(getResources().getColor(R.color.tab_text_unselected));
                detailTABLayout.setVisibility(View.VISIBLE);
                activityTABLayout.setVisibility(View.GONE);

                dashActivity.setVisibility(View.INVISIBLE);
                dashDetail.setVisibility(View.VISIBLE);

            } else if (this.currentTABPosition == 1) {
                detailsTABText.setTextColor(getResources().getColor(R.color.tab_text_unselected));
                activityTABText.setTextColor(getResources().getColor(R.color.white));
                activityTABLayout.setVisibility(View.VISIBLE);
                detailTABLayout.setVisibility(View.GONE);
                ib_bottom_indicator.setVisibility(View.GONE);

                dashActivity.setVisibility(View.VISIBLE);
                dashDetail.setVisibility(View.INVISIBLE);

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Redraws everything derived from issueBean in a fixed order: type, status, detail rows and
     * history, then status chips, header and the note bar. It also runs after each posted or
     * offline-saved note and after a comment broadcast.
     */
    private void updateReportUI() {
        try {
            genReport();
            createStatusUI();

            updateHeader();

            updateAddNoteUI();

        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * The note bar appears only when the issue allows citizen notes and the device is online at
     * render time; it is set again only on the next render.
     */
    private void updateAddNoteUI() {
        if (this.issueBean.isCitizenAllowToSendNote() && Constants.isOnline(this))
            botoomBar.setVisibility(View.VISIBLE);
        else botoomBar.setVisibility(View.GONE);
    }

    /**
     * Shows the title behind a '#' and gives screen readers a 'Report id' description.
     */
    private void updateHeader() {
        if (this.actionbar_tv_title != null) {
            this.actionbar_tv_title.setText("#" + this.mTitle);
            this.actionbar_tv_title.setContentDescription("Report id " + this.mTitle);
        }
    }

    /**
     * Fills the details tab from issueBean: scroll tracking, address, description, badge, status
     * text and colour, subtype, date, map, photos and the type-specific section, in that order.
     */
    private void setData(final Bundle savedInstanceState) {
        // Shows the scroll-down button until the content bottom is within 90 px of the visible
        // bottom. For example, child bottom 2000, view height 1200 and scrollY 750 give diff 50,
        // so the button hides.
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView != null) {
                    View view = scrollView.getChildAt(0);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    if (diff <= 90) {
                        ib_bottom_indicator.setVisibility(View.GONE);
                    } else ib_bottom_indicator.setVisibility(View.VISIBLE);
                }
            }
        });
        if (this.issueBean.getReport_address().trim().length() > 0) {
            this.tv_address.setText(this.issueBean.getReport_address().trim());
            tv_lbl_address.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        } else {
            tv_lbl_address.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        }

        // With no description, both the label and the value are hidden.
        if (this.issueBean.getDescription().trim().length() > 0) {
            this.tv_description.setText(this.issueBean.getDescription().trim());
        } else {
            tv_descriptionLBL.setVisibility(View.GONE);
            tv_description.setVisibility(View.GONE);
        }
        // The badge shows the unread count as text, such as '3', and hides at 0.
        if (this.issueBean.getNewUpdateCount() > 0) {
            this.badge.setVisibility(View.VISIBLE);
            this.badge.setText("" + this.issueBean.getNewUpdateCount());
        } else this.badge.setVisibility(View.GONE);
        String status = this.issueBean.getReport_status();
        // Capitalises only the first letter, so 'open' becomes 'Open'; an empty status throws at
        // charAt(0), ends setData early and is logged by the caller.
        String statusNAme = String.valueOf(status.charAt(0)).toUpperCase() + status.substring(1, status.length());
        this.tv_status.setText(statusNAme);
        this.tv_status.setContentDescription("Report status " + statusNAme);
        // A pending status shows the offline label.
        if (statusNAme.equalsIgnoreCase("pending")) tv_lbl_offline_rai.setVisibility(View.VISIBLE);
        // Status colour arrives as 'r,g,b' decimal text; '0,128,0' becomes Color.rgb(0,128,0),
        // tinting both the text and the rounded background. Any other count of parts keeps the
        // default look, and a non-number part is only printed.
        if (!this.issueBean.getReport_statusColor().equalsIgnoreCase("")) {
            String[] statusColor = this.issueBean.getReport_statusColor().split(",");
            if (statusColor.length == 3) {
                try {
                    int r = Integer.parseInt(statusColor[0]);
                    int g = Integer.parseInt(statusColor[1]);
                    int b = Integer.parseInt(statusColor[2]);
                    tv_status.setTextColor(Color.rgb(r, g, b));
                    final GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.rounded_trans_green_shape);
                    shape.setColorFilter(Color.rgb(r, g, b), PorterDuff.Mode.SRC_ATOP);
                    tv_status.setBackgroundDrawable(shape);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // An empty subtype hides its view; any other text is shown and spoken with a 'Report
        // subtype' prefix.
        this.tv_subtype.setText(this.issueBean.getSubtype());
        this.tv_subtype.setContentDescription("Report subtype " + this.issueBean.getSubtype());
        if (this.tv_subtype.getText().toString().trim().length() == 0)
            this.tv_subtype.setVisibility(View.GONE);
        else this.tv_subtype.setVisibility(View.VISIBLE);
        // added_on is treated as epoch milliseconds in text form and formatted in the device's
        // time zone as MM/dd/yyyy; text that is not a number throws and ends setData.
        final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(Long.valueOf(this.issueBean.getAdded_on()));
        this.tv_date.setText(formatter.format(date));
        // The maps SDK is initialised before the map fragment is configured.
        MapsInitializer.initialize(this);
        configGoogleMap();
        addMediaObjects();
        // The type-specific section is built last, after the shared fields.
        checkReportType();

    }

    /**
     * Rebuilds the thumbnail strip from issue_image. Old thumbnails are removed first, so the
     * render and the delayed call after unzipping do not stack duplicates; with no images the
     * strip and its gallery label are hidden.
     */
    private void addMediaObjects() {
        try {
            if (this.issueBean.getIssue_image() != null &&
                    this.issueBean.getIssue_image().size() > 0) {
                this.horizontalScroll.setVisibility(View.VISIBLE);
                this.imageGallery.setVisibility(View.VISIBLE);
                ll_SrollContainer.removeAllViews();
                for (int i = 0; i < this.issueBean.getIssue_image().size(); i++) {
                    addImageToLayout(this.issueBean.getIssue_image().get(i), i);
                }
            } else {
                this.horizontalScroll.setVisibility(View.GONE);
                this.imageGallery.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void configGoogleMap() {
        try {
            this.mMapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // A touch on the map stops the outer NestedScrollView from claiming the gesture, so
            // panning the map does not scroll the page.
            this.mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
            // The fragment receives the activity's saved state in its onCreate before the map is
            // requested.
            this.mMapFragment.onCreate(savedInstanceState);
            // Everything that needs the map runs in this callback: store it, set terrain type and
            // UI options, draw the marker with setupMap, then install the info window.
            this.mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        RAIReportDetailActivity.this.googleMap = googleMap;
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        // setMyLocationEnabled requires location permission to have been granted;
                        // if it throws, the catch below logs it and the marker and info window are
                        // not set up.
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(true);
                        googleMap.getUiSettings().setRotateGesturesEnabled(false);
                        googleMap.getUiSettings().setZoomGesturesEnabled(true);
                        googleMap.getUiSettings().setZoomGesturesEnabled(true);
                        setupMap();
                        // Custom info window built from the balloon layout, showing the trimmed
                        // address; a tap on the window is forwarded as a click on the address text
                        // view.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker arg0) {
                                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(RAIReportDetailActivity.this.getApplicationContext(), R.style.Transparent);
                                LayoutInflater inflater = (LayoutInflater) contextThemeWrapper.getSystemService(LAYOUT_INFLATER_SERVICE);
                                View view = inflater.inflate(R.layout.map_address_ballon, null);
                                final TextView tv = (TextView) view.findViewById(R.id.text1);
                                tv.setText("" + RAIReportDetailActivity.this.issueBean.getReport_address().trim());
                                // The click listener is installed each time a window is built; the
                                // map keeps only the latest one.
                                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                    @Override
                                    public void onInfoWindowClick(Marker arg0) {
                                        tv_address.performClick();
                                    }
                                });
                                return view;
                            }

                            @Override
                            public View getInfoContents(Marker arg0) {
                                return null;
                            }
                        });
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Clears earlier markers, then shows the map only when both coordinates are neither empty nor
     * '0'. The test compares text, so a value such as '0.0' passes and is used as a coordinate.
     */
    private void setupMap() {
        try {
            this.googleMap.clear();
            if (!this.issueBean.getLatitude().equalsIgnoreCase("") && !this.issueBean.getLatitude().equalsIgnoreCase("0") &&
                    !this.issueBean.getLongitude().equalsIgnoreCase("0") && !this.issueBean.getLongitude().equalsIgnoreCase("")) {
                mapLayout.setVisibility(View.VISIBLE);
                // With the map visible, the divider under the description is hidden; it is shown
                // again in the no-map branch.
                descriptionDivider.setVisibility(View.GONE);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(this.issueBean.getLatitude()), Double.valueOf(this.issueBean.getLongitude())))
                        .zoom(16)
                        .build();
                this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(Double.valueOf(this.issueBean.getLatitude()), Double.valueOf(this.issueBean.getLongitude())));
                // Anchoring at (0.5, 0.5) centres the pin image on the coordinate.
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.title(this.issueBean.getReport_address().trim());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_mappin));
                // The info window opens immediately so the address is visible without a tap.
                this.googleMap.addMarker(markerOptions).showInfoWindow();
            } else {
                mapLayout.setVisibility(View.GONE);
                descriptionDivider.setVisibility(View.VISIBLE);
                // Without a map, the address fields are shown only for a screen opened with a
                // Report and an issue with a non-empty address.
                if (mReport != null) {
                    if (mReport != null && this.issueBean.getReport_address().trim().length() > 0) {
                        tv_lbl_address.setVisibility(View.VISIBLE);
                        tv_address.setVisibility(View.VISIBLE);
                    } else {
                        tv_lbl_address.setVisibility(View.GONE);
                        tv_address.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the header type and status, then turns report_details into one title/value row per
     * key, in the order the key iterator returns them. For example {"Size":"Large"} yields a
     * single row titled Size with value Large, and an empty object hides the whole section.
     */
    private void genReport() {
        this.tv_reportHeader.setText(this.issueBean.getReport_type());
        this.tv_reportHeader.setContentDescription("Report type " + this.tv_reportHeader.getText());
        String status = this.issueBean.getReport_status();
        String statusNAme = String.valueOf(status.charAt(0)).toUpperCase() + status.substring(1, status.length());
        this.tv_status.setText(statusNAme);
        this.tv_status.setContentDescription("Report status " + statusNAme);

        try {
            // A report_details string that is not a JSON object throws here, before the container
            // is cleared, so the rows from the previous render remain.
            JSONObject object = new JSONObject(this.issueBean.getReport_details());
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            Iterator<String> keysItr = object.keys();
            while (keysItr.hasNext()) {
                try {
                    String key = keysItr.next();
                    // getString turns non-string values into text; a failure on one key is printed
                    // and skipped without stopping the rest.
                    String value = object.getString(key);
                    keys.add(key);
                    values.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            reportDetail_Container.removeAllViews();
            for (int i = 0; i < keys.size(); i++) {
                View view = inflater.inflate(R.layout.lyt_report_view, null);
                CustomTextView reportTitle = (CustomTextView) view
                        .findViewById(R.id.reportTitle);
                CustomTextView reportDetail = (CustomTextView) view
                        .findViewById(R.id.reportDetail);
                reportTitle.setText(keys.get(i).toString());
                reportDetail.setText(values.get(i).toString());
                reportDetail_Container.addView(view);
            }
            if (keys.size() == 0) reportCotainerLayout.setVisibility(View.GONE);
            else reportCotainerLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // History is bound only when entries exist; otherwise only the no-record view is shown.
        if (this.issueBean.getHistoryObjects() != null && this.issueBean.getHistoryObjects().size() > 0) {
            noRecordFound.setVisibility(View.GONE);
            setHistoryData(issueBean, null);
        } else noRecordFound.setVisibility(View.VISIBLE);
    }


    private void createStatusUI() {
        populate_statusSpinner();
    }

    /**
     * Builds one IssueStatusView per status type into mStatusContainer, each followed by a padding
     * view, and records which index matches the current status. Without status types, both status
     * views are hidden.
     */
    private void populate_statusSpinner() {
        this.issueStatusTypes = this.issueBean.getIssueTypes();
        if (this.issueStatusTypes != null && this.issueStatusTypes.size() > 0) {
            mStatusList.setVisibility(View.GONE);
            mStatusListView.setVisibility(View.VISIBLE);
            issueStatusView = new ArrayList<>();

            mStatusContainer.removeAllViews();
            final String report_status = this.issueBean.getReport_status();
            for (int i = 0; i < this.issueStatusTypes.size(); i++) {
                final View parent = LayoutInflater.from(this).inflate(R.layout.status_icon, null);
                final View padding = LayoutInflater.from(this).inflate(R.layout.padding_layout, null);
                final View lastPadding = LayoutInflater.from(this).inflate(R.layout.padding_layout, null);
                final IssueStatusView statusView = new IssueStatusView(this, parent, issueStatusTypes
                        .get(i), i);
                statusView.setStatusChangeListener(this);
                // The match ignores case and surrounding spaces: with 'Open', 'In Progress' and
                // 'Closed' and a status of ' closed ', statusPos becomes 2.
                if (report_status.trim().equalsIgnoreCase(this.issueStatusTypes.get(i).getName().trim())) this.statusPos = i;
                this.issueStatusView.add(statusView);
                this.mStatusContainer.addView(statusView.getView());
                this.mStatusContainer.addView(lastPadding);
            }
            updateIssueStatus();
        } else {
            this.mStatusListView.setVisibility(View.GONE);
            mStatusList.setVisibility(View.GONE);
        }

    }


    /**
     * Re-reads the status types from the issue; errors are printed.
     */
    private void updateIssueStatus() {
        try {
            this.issueStatusTypes = this.issueBean.getIssueTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(IssueStatus issueStatus, final int openPopUp) {
    }

    /**
     * Sorts the bean's own history list in place with HistoryObject.sorter, creates a fresh
     * adapter on each call and binds it. Positions that the adapter sends back therefore index
     * this sorted list, which removeComment relies on.
     */
    private void setHistoryData(final IssueBean issueBean, HistoryObject prependInObj) {
        try {
            final ArrayList<HistoryObject> historyObjects = issueBean.getHistoryObjects();
            Collections.sort(historyObjects, HistoryObject.sorter);
            this.issueHistoryAdapter = new IssueHistoryAdapter(this);
            // Adapter actions: 'remove' asks to delete a pending note at the given position,
            // 'sync' asks the application to post queued requests with the true flag, and
            // 'openExternal' opens the entry's external URL.
            this.issueHistoryAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle b) {
                    try {
                        if (b.getString("action").equalsIgnoreCase("remove")) {
                            removeComment((HistoryObject) b.getSerializable("data"), b.getInt("pos"));
                        } else if (b.getString("action").equalsIgnoreCase("sync")) {
                            ((UILApplication) getApplication()).postPendingRequest(getApplicationContext(), true);
                        } else if(b.getString("action").equalsIgnoreCase("openExternal")) {
                            Functions.openExternalURL(RAIReportDetailActivity.this, ((HistoryObject) b.getSerializable("data")).getExternalURL());
                        }
                    }catch (Exception e){
                        Print.log(e);
                    }
                }
            });
            this.issueHistoryAdapter.setIssue(issueBean);
            // An extra entry can be placed ahead of the sorted list; the only call here passes
            // null.
            if (prependInObj != null)
                historyObjects.add(0, prependInObj);
            this.issueHistoryAdapter.setData(historyObjects);
            if (historyObjects.size() == 0)
                noRecordFound.setVisibility(View.VISIBLE);
            else
                noRecordFound.setVisibility(View.GONE);
            this.historyActivityData.setAdapter(this.issueHistoryAdapter);
        }catch (Exception ignored){}
    }

    /**
     * Confirms before deleting a pending note. 'Yes' is attached to the negative button and 'No'
     * to the positive one, and only 'Yes' acts.
     */
    private void removeComment(final HistoryObject data, int pos) {
        try {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(getString(R.string.delete_pending_request));
            alertbox.setNegativeButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                // Deletes the stored request, removes the entry at pos from the
                                // sorted history the adapter shows, refreshes the list and tells
                                // the report list to refresh.
                                SyncDBHelper.removeRaiCommentByIssueId(getApplicationContext(), data);
                                issueBean.getHistoryObjects().remove(pos);
                                issueHistoryAdapter.notifyDataSetChanged();
                                sendBroadcastToMyReport();
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }

                    });
            alertbox.setPositiveButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
            alertbox.show();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Adds one 72 dp square, centre-cropped thumbnail. Paths starting with 'file' (any case) load
     * through Universal Image Loader, all others through Glide; a tap opens the photo viewer at
     * this index.
     */
    private void addImageToLayout(final String imagePath, final int pos) {
        final ImageView image = new ImageView(this);
        if (imagePath.toLowerCase().startsWith("file")) ImageLoader.getInstance().displayImage(imagePath, image);
        else Glide.with(this).load(imagePath).into(image);
        image.setContentDescription("Photo " + (pos + 1));
        ll_SrollContainer.addView(image);
        // LayoutParams only exist after addView, which is why the size is set after adding. At
        // density 3 this gives 216 px square with a 30 px left margin.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) image.getLayoutParams());
        layoutParams.width = (int) (72 * Constants.density);
        layoutParams.height = (int) (72 * Constants.density);
        layoutParams.leftMargin = (int) (10 * Constants.density);
        image.setLayoutParams(layoutParams);
        image.requestLayout();
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setTag(imagePath);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The viewer receives the whole bean, the report id as toolbar title and the
                    // tapped index as a long.
                    Intent intent = new Intent(RAIReportDetailActivity.this, PhotoViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IssueBean", RAIReportDetailActivity.this.issueBean);
                    bundle.putString("toolbarTitle", issueBean.getReport_id());
                    bundle.putLong("position", pos);
                    intent.putExtras(bundle);
                    RAIReportDetailActivity.this.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Picks the type-specific section by rai_issue_type, trimmed and compared without case. 'Crime
     * Report' and 'standard' hide the container; an unknown type leaves it empty with its
     * visibility unchanged.
     */
    private void checkReportType() {
        // Cleared first so a re-render does not stack a second copy of the section.
        this.ll_Container.removeAllViews();
        if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("Crime Report")) {
            this.ll_Container.setVisibility(View.GONE);
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("standard")) {
            this.ll_Container.setVisibility(View.GONE);
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("Request An Inspection Report")) {
            createRequestAnInspectionLayout();
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("Light Pole Issue Report")) {
            createLightPoleLayout();
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("Abandoned Vehicle Report")) {
            createAbandonedVehicleLayout();
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("Crime Info")) {
            createCrimeInfoLayout();
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("Commend Officer")) {
            createCommendOfficerLayout();
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("form_type_car")) {
            createFormTypeCar();
        } else if (this.issueBean.getRai_issue_type().trim().equalsIgnoreCase("form_type")) {
            createFormTypeLayout();
        }
    }

    /**
     * Builds a plate block, a Make/Model/Color header row, then one row per CarDetail. Each block
     * is focusable and carries a spoken description, and the plate value is padded with a blank
     * line above and below.
     */
    private void createAbandonedVehicleLayout() {
        LinearLayout mainLyt = new LinearLayout(this);
        mainLyt.setOrientation(LinearLayout.VERTICAL);
        mainLyt.setFocusable(true);
        mainLyt.setContentDescription(getString(R.string.vehicle_information));

        LinearLayout brand_model_layout = new LinearLayout(this);
        brand_model_layout.setOrientation(LinearLayout.VERTICAL);
        brand_model_layout.setFocusable(true);
        // getPlate() must not be null: toUpperCase would throw and abort the section and the
        // remaining render steps.
        brand_model_layout.setContentDescription(getString(R.string.vehicle_plate_number_are) + this.issueBean.getPlate().toUpperCase());

        CustomTextView title = createHeaderTextView();
        title.setText(getString(R.string.plate));
        title.setGravity(Gravity.LEFT);
        brand_model_layout.addView(title);

        CustomTextView value = createValueTextView();
        value.setText("\n" + this.issueBean.getPlate() + "\n");
        value.setGravity(Gravity.LEFT);
        brand_model_layout.addView(value);
        mainLyt.addView(brand_model_layout);


        LinearLayout add_layout = new LinearLayout(this);
        // The cast truncates density before multiplying, so at density 2.75 this gives 2 * 6 = 12
        // px rather than 16.
        add_layout.setPadding(0, (int) Constants.density * 6, 0, 0);
        add_layout.setOrientation(LinearLayout.HORIZONTAL);
        // One weighted LayoutParams object is shared by every cell, so the three columns split the
        // width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        CustomTextView make = createHeaderTextView();
        make.setText(getString(R.string.make));
        make.setGravity(Gravity.LEFT);
        make.setLayoutParams(layoutParams);
        add_layout.addView(make);

        CustomTextView model = createHeaderTextView();
        model.setText(getString(R.string.model));
        model.setGravity(Gravity.LEFT);
        model.setLayoutParams(layoutParams);
        add_layout.addView(model);

        CustomTextView color = createHeaderTextView();
        color.setText(getString(R.string.color));
        color.setGravity(Gravity.LEFT);
        color.setLayoutParams(layoutParams);
        add_layout.addView(color);
        mainLyt.addView(add_layout);


        ArrayList<CarDetail> carDetails = this.issueBean.getCarDetails();
        // Each car becomes a horizontal row of make, model and colour aligned under the header
        // columns.
        for (int i = 0; i < carDetails.size(); i++) {
            final CarDetail carDetail = carDetails.get(i);
            LinearLayout add_layout1 = new LinearLayout(this);
            add_layout1.setPadding(0, (int) Constants.density * 6, 0, 0);
            add_layout1.setOrientation(LinearLayout.HORIZONTAL);
            CustomTextView make1 = createValueTextView();
            make1.setText(carDetail.getMake());
            make1.setGravity(Gravity.LEFT);
            make1.setLayoutParams(layoutParams);
            add_layout1.addView(make1);


            CustomTextView model1 = createValueTextView();
            model1.setText(carDetail.getModels());
            model1.setGravity(Gravity.LEFT);
            model1.setLayoutParams(layoutParams);
            add_layout1.addView(model1);

            CustomTextView color1 = createValueTextView();
            color1.setText(carDetail.getColors());
            color1.setGravity(Gravity.LEFT);
            color1.setLayoutParams(layoutParams);
            add_layout1.addView(color1);

            add_layout1.setFocusable(true);
            // Spoken as, for example, 'Vehicle 1 Make by' followed by the make, then the model and
            // colour on their own lines.
            add_layout1.setContentDescription("Vehicle " + (i + 1) + " Make by " + carDetail.getMake() + " \n model " + carDetail.getModels() + " \n color " + carDetail.getColors());
            mainLyt.addView(add_layout1);

        }
        this.ll_Container.addView(mainLyt);
    }

    /**
     * Form reports delegate to the builder below.
     */
    private void createFormTypeLayout() {
        callNewCreateFormTypeLayout();
    }

    /**
     * Each FormData holds a JSON array string of rows with title, value and type; each form
     * becomes its own vertical block of label/value rows. A form whose string does not parse is
     * logged and skipped while the others still render.
     */
    private void callNewCreateFormTypeLayout() {
        try {
            ArrayList<FormData> formData = this.issueBean.getForm_data();
            for (int count = 0; count < formData.size(); count++) {
                try {
                    FormData formData1 = formData.get(count);
                    LinearLayout mainLyt = new LinearLayout(this);
                    mainLyt.setOrientation(LinearLayout.VERTICAL);
                    // qCount grows once for every object row, including rows whose own rendering
                    // failed, so question numbers follow row position; non-object entries are
                    // skipped and not counted.
                    int qCount = 1;
                    JSONArray tempObj = new JSONArray(formData1.getJson_string().toString());
                    for (int i = 0; i < tempObj.length(); i++) {
                        final JSONObject row = tempObj.optJSONObject(i);
                        if (row == null) continue;
                        try {
                            LinearLayout temp = new LinearLayout(this);
                            temp.setOrientation(LinearLayout.HORIZONTAL);
                            temp.setPadding(0, (int) (6 * Constants.density), 0, 0);
                            String label = row.optString("title");
                            String value = row.optString("value");
                            String type = row.optString("type");
                            String valueLebalText = "" + value;
                            // Type '1' rows show '1' as Yes and '0' as No; any other value is
                            // shown as it stands.
                            if (type.equalsIgnoreCase("1")) {
                                if (valueLebalText.equals("1")) valueLebalText = "Yes";
                                else if (valueLebalText.equals("0")) valueLebalText = "No";
                            }
                            CustomTextView lebal = new CustomTextView(this);
                            lebal.setTextColor(getResources().getColor(R.color.coffee_text));
                            lebal.setText(label.toUpperCase() + "" + "");
                            lebal.setTypeFace(getString(R.string.font_regular));
                            lebal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            lebal.setLayoutParams(layoutParams);
                            temp.addView(lebal);
                            final String valueLebalText1 = valueLebalText;
                            CustomTextView valueLebal = new CustomTextView(this);
                            valueLebal.setTextColor(getResources().getColor(R.color.rai_text_color));
                            valueLebal.setText("" + valueLebalText1);
                            valueLebal.setGravity(Gravity.RIGHT);
                            valueLebal.setTypeFace(getString(R.string.font_rai_regular));
                            valueLebal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            valueLebal.setLayoutParams(layoutParams12);
                            temp.addView(valueLebal);
                            temp.setFocusable(true);
                            String titlePrefix, answerPrefix;
                            // Labels ending in '?' are announced as numbered questions: a third
                            // row titled 'Is it safe?' with value '1' reads 'Question 3 is it
                            // safe?', then 'Answer yes'. Other rows are read as label and value
                            // with no prefix.
                            if (label.toUpperCase().trim().endsWith("?")) {
                                titlePrefix = "Question " + qCount;
                                answerPrefix = "Answer ";
                            } else {
                                titlePrefix = "";
                                answerPrefix = "";
                            }
                            temp.setContentDescription(titlePrefix + " " + lebal.getText().toString().toLowerCase() + "\n\n" + answerPrefix + " " + valueLebal.getText().toString().toLowerCase());

                            mainLyt.addView(temp);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                        qCount++;
                    }
                    this.ll_Container.addView(mainLyt);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Car forms show the vehicle block first and the form rows after it, both added to the same
     * container.
     */
    private void createFormTypeCar() {
        createAbandonedVehicleLayout();
        createFormTypeLayout();
    }

    /**
     * Adds a header row of four column labels, then for each CrimeInfo three blocks: victims,
     * offenders and witnesses. Each block has a shaded title and one row per person, and its
     * spoken description lists only the fields that are not blank.
     */
    private void createCrimeInfoLayout() {
        LinearLayout mainLyt = new LinearLayout(this);
        mainLyt.setOrientation(LinearLayout.HORIZONTAL);
        mainLyt.setPadding(0, 0, 0, (int) Constants.density * 4);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        CustomTextView coffee_text = createHeaderTextView();
        coffee_text.setText(getString(R.string.first_name).toUpperCase());
        coffee_text.setGravity(Gravity.LEFT);
        coffee_text.setLayoutParams(layoutParams);
        mainLyt.addView(coffee_text);

        CustomTextView lebal1 = createHeaderTextView();
        lebal1.setText(getString(R.string.last_name).toUpperCase());
        lebal1.setGravity(Gravity.LEFT);
        lebal1.setLayoutParams(layoutParams);
        mainLyt.addView(lebal1);

        CustomTextView lebal2 = createHeaderTextView();
        lebal2.setText(getString(R.string.email).toUpperCase());
        lebal2.setGravity(Gravity.LEFT);
        lebal2.setLayoutParams(layoutParams);
        mainLyt.addView(lebal2);

        CustomTextView lebal3 = createHeaderTextView();
        lebal3.setText(getString(R.string.phone).toUpperCase());
        lebal3.setGravity(Gravity.LEFT);
        lebal3.setLayoutParams(layoutParams);
        mainLyt.addView(lebal3);
        mainLyt.setFocusable(false);
        // The container itself is focusable and announced as crime information, while the header
        // row is not focusable.
        this.ll_Container.setContentDescription(getString(R.string.crime_information));
        this.ll_Container.setFocusable(true);

        this.ll_Container.addView(mainLyt);
        for (int i = 0; i < this.issueBean.getCrime_info().size(); i++) {

            LinearLayout victim_inflate = new LinearLayout(this);
            victim_inflate.setContentDescription(getString(R.string.victim_info));
            victim_inflate.setFocusable(true);
            victim_inflate.setOrientation(LinearLayout.VERTICAL);
            CrimeInfo crimeInfo = (CrimeInfo) this.issueBean.getCrime_info().get(i);
            CustomTextView victim_info_tv = createValueTextView();
            victim_info_tv.setText(getString(R.string.victim_info));
            victim_info_tv.setTypeFace(getString(R.string.font_rai_bold));
            victim_info_tv.setTextColor(Color.WHITE);
            victim_info_tv.setGravity(Gravity.LEFT);
            victim_info_tv.setTextColor(getResources().getColor(R.color.rai_text_color));
            victim_info_tv.setBackgroundColor(getResources().getColor(R.color.rounded_date_box));
            // The cast truncates density, so at density 2.75 the padding is 8 px.
            victim_info_tv.setPadding((int) Constants.density * 4, (int) Constants.density * 4, 0, (int) Constants.density * 4);
            victim_inflate.addView(victim_info_tv);
            for (int j = 0; j < crimeInfo.getVictim_info().size(); j++) {
                Victim victim = (Victim) crimeInfo.getVictim_info().get(j);

                LinearLayout add_layout = new LinearLayout(this);
                add_layout.setPadding(0, (int) Constants.density * 2, 0, (int) Constants.density * 2);
                add_layout.setOrientation(LinearLayout.HORIZONTAL);
                CustomTextView value_tv = createHeaderTextView();
                value_tv.setText(victim.getFname());
                value_tv.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv.setGravity(Gravity.LEFT);
                value_tv.setLayoutParams(layoutParams);
                add_layout.addView(value_tv);

                CustomTextView value_tv1 = createHeaderTextView();
                value_tv1.setText(victim.getLname());
                value_tv1.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv1.setGravity(Gravity.LEFT);
                value_tv1.setLayoutParams(layoutParams);
                add_layout.addView(value_tv1);

                CustomTextView value_tv2 = createHeaderTextView();
                value_tv2.setText(victim.getEmail());
                value_tv2.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv2.setGravity(Gravity.LEFT);
                value_tv2.setLayoutParams(layoutParams);
                add_layout.addView(value_tv2);

                CustomTextView value_tv3 = createHeaderTextView();
                value_tv3.setText(victim.getPhone());
                value_tv3.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv3.setGravity(Gravity.LEFT);
                value_tv3.setLayoutParams(layoutParams);
                add_layout.addView(value_tv3);

                // Each field joins the description only when non-null and not blank, with blank
                // lines between fields.
                String contentDesc = "";
                if (victim.getFname() != null && victim.getFname().trim().length() > 0) {
                    contentDesc += getString(R.string.first_name_space) + victim.getFname() + "\n\n";
                }
                if (victim.getLname() != null && victim.getLname().trim().length() > 0) {
                    contentDesc += getString(R.string.last_name_space) + victim.getLname() + "\n\n";
                }
                if (victim.getEmail() != null && victim.getEmail().trim().length() > 0) {
                    contentDesc += getString(R.string.email_space) + victim.getEmail() + "\n\n";
                }
                if (victim.getPhone() != null && victim.getPhone().trim().length() > 0) {
                    contentDesc += getString(R.string.phone_space) + victim.getPhone() + "\n\n";
                }
                add_layout.setContentDescription(contentDesc);
                add_layout.setFocusable(true);
                victim_inflate.addView(add_layout);

            }
            this.ll_Container.addView(victim_inflate);


            LinearLayout offender_inflate = new LinearLayout(this);
            offender_inflate.setContentDescription(getResources().getString(R.string.offender_info));
            offender_inflate.setFocusable(true);
            offender_inflate.setOrientation(LinearLayout.VERTICAL);
            CustomTextView offender_info_tv = createValueTextView();
            offender_info_tv.setText(getResources().getString(R.string.offender_info));
            offender_info_tv.setTypeFace(getString(R.string.font_rai_bold));
            offender_info_tv.setTextColor(getResources().getColor(R.color.rai_text_color));
            offender_info_tv.setGravity(Gravity.LEFT);
            offender_info_tv.setBackgroundColor(getResources().getColor(R.color.rounded_date_box));
            offender_info_tv.setPadding((int) Constants.density * 4, (int) Constants.density * 4, 0, (int) Constants.density * 4);
            offender_inflate.addView(offender_info_tv);
            for (int j = 0; j < crimeInfo.getOffender_info().size(); j++) {
                Offender offender = (Offender) crimeInfo.getOffender_info().get(j);

                LinearLayout add_layout = new LinearLayout(this);
                add_layout.setPadding(0, (int) Constants.density * 2, 0, (int) Constants.density * 2);
                add_layout.setOrientation(LinearLayout.HORIZONTAL);
                CustomTextView value_tv = createHeaderTextView();
                value_tv.setText(offender.getFname());
                value_tv.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv.setGravity(Gravity.LEFT);
                value_tv.setLayoutParams(layoutParams);
                add_layout.addView(value_tv);

                CustomTextView value_tv1 = createHeaderTextView();
                value_tv1.setText(offender.getLname());
                value_tv1.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv1.setGravity(Gravity.LEFT);
                value_tv1.setLayoutParams(layoutParams);
                add_layout.addView(value_tv1);

                CustomTextView value_tv2 = createHeaderTextView();
                value_tv2.setText(offender.getEmail());
                value_tv2.setGravity(Gravity.LEFT);
                value_tv2.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv2.setLayoutParams(layoutParams);
                add_layout.addView(value_tv2);

                CustomTextView value_tv3 = createHeaderTextView();
                value_tv3.setText(offender.getPhone());
                value_tv3.setGravity(Gravity.LEFT);
                value_tv3.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv3.setLayoutParams(layoutParams);
                add_layout.addView(value_tv3);


                String contentDesc = "";
                if (offender.getFname() != null && offender.getFname().trim().length() > 0) {
                    contentDesc += getString(R.string.first_name_space) + offender.getFname() + "\n\n";
                }
                if (offender.getLname() != null && offender.getLname().trim().length() > 0) {
                    contentDesc += getString(R.string.last_name_space) + offender.getLname() + "\n\n";
                }
                if (offender.getEmail() != null && offender.getEmail().trim().length() > 0) {
                    contentDesc += getString(R.string.email_space) + offender.getEmail() + "\n\n";
                }
                if (offender.getPhone() != null && offender.getPhone().trim().length() > 0) {
                    contentDesc += getString(R.string.phone_space) + offender.getPhone() + "\n\n";
                }
                add_layout.setContentDescription(contentDesc);
                add_layout.setFocusable(true);
                offender_inflate.addView(add_layout);
            }
            this.ll_Container.addView(offender_inflate);

            LinearLayout witness_inflate = new LinearLayout(this);
            witness_inflate.setContentDescription(getResources().getString(R.string.witness_info));
            witness_inflate.setFocusable(true);
            witness_inflate.setOrientation(LinearLayout.VERTICAL);
            CustomTextView witness_info_tv = createValueTextView();
            witness_info_tv.setText(getResources().getString(R.string.witness_info));
            witness_info_tv.setTypeFace(getString(R.string.font_rai_bold));
            witness_info_tv.setTextColor(getResources().getColor(R.color.rai_text_color));
            witness_info_tv.setGravity(Gravity.LEFT);
            witness_info_tv.setBackgroundColor(getResources().getColor(R.color.rounded_date_box));
            witness_info_tv.setPadding((int) Constants.density * 4, (int) Constants.density * 4, 0, (int) Constants.density * 4);
            witness_inflate.addView(witness_info_tv);
            for (int j = 0; j < crimeInfo.getWitness_info().size(); j++) {
                Witness witness = (Witness) crimeInfo.getWitness_info().get(j);
                LinearLayout add_layout = new LinearLayout(this);
                add_layout.setPadding(0, (int) Constants.density * 2, 0, (int) Constants.density * 2);
                add_layout.setOrientation(LinearLayout.HORIZONTAL);
                CustomTextView value_tv = createHeaderTextView();
                value_tv.setText(witness.getFname());
                value_tv.setGravity(Gravity.LEFT);
                value_tv.setLayoutParams(layoutParams);
                value_tv.setTextColor(getResources().getColor(R.color.rai_text_color));
                add_layout.addView(value_tv);

                CustomTextView value_tv1 = createHeaderTextView();
                value_tv1.setText(witness.getLname());
                value_tv1.setGravity(Gravity.LEFT);
                value_tv1.setLayoutParams(layoutParams);
                value_tv1.setTextColor(getResources().getColor(R.color.rai_text_color));
                add_layout.addView(value_tv1);


                CustomTextView value_tv2 = createHeaderTextView();
                value_tv2.setText(witness.getEmail());
                value_tv2.setGravity(Gravity.LEFT);
                value_tv2.setLayoutParams(layoutParams);
                value_tv2.setTextColor(getResources().getColor(R.color.rai_text_color));
                add_layout.addView(value_tv2);


                CustomTextView value_tv3 = createHeaderTextView();
                value_tv3.setText(witness.getPhone());
                value_tv3.setGravity(Gravity.LEFT);
                value_tv3.setTextColor(getResources().getColor(R.color.rai_text_color));
                value_tv3.setLayoutParams(layoutParams);
                add_layout.addView(value_tv3);
                witness_inflate.addView(add_layout);
                String contentDesc = "";
                if (witness.getFname() != null && witness.getFname().trim().length() > 0) {
                    contentDesc += getString(R.string.first_name_space) + witness.getFname() + "\n\n";
                }
                if (witness.getLname() != null && witness.getLname().trim().length() > 0) {
                    contentDesc += getString(R.string.last_name_space) + witness.getLname() + "\n\n";
                }
                if (witness.getEmail() != null && witness.getEmail().trim().length() > 0) {
                    contentDesc += getString(R.string.email_space) + witness.getEmail() + "\n\n";
                }
                if (witness.getPhone() != null && witness.getPhone().trim().length() > 0) {
                    contentDesc += getString(R.string.phone_space) + witness.getPhone() + "\n\n";
                }
                add_layout.setContentDescription(contentDesc);
                add_layout.setFocusable(true);
            }
            this.ll_Container.addView(witness_inflate);


        }
    }

    /**
     * Adds a four-column header of first name, last name, email and phone, then one row per
     * CommendInfo. Each row is focusable with a description made of its non-blank fields.
     */
    private void createCommendOfficerLayout() {
        ArrayList<CommendInfo> crime_info = this.issueBean.getCommend_info();

        LinearLayout add_layout = new LinearLayout(this);
        add_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        CustomTextView first_name = createHeaderTextView();
        first_name.setText(getResources().getString(R.string.first_name).toUpperCase());
        first_name.setGravity(Gravity.LEFT);
        first_name.setLayoutParams(layoutParams);
        add_layout.addView(first_name);

        CustomTextView last_name = createHeaderTextView();
        last_name.setText(getResources().getString(R.string.last_name).toUpperCase());
        last_name.setGravity(Gravity.LEFT);
        last_name.setLayoutParams(layoutParams);
        add_layout.addView(last_name);

        CustomTextView email = createHeaderTextView();
        email.setText(getResources().getString(R.string.email).toUpperCase());
        email.setGravity(Gravity.LEFT);
        email.setLayoutParams(layoutParams);
        add_layout.addView(email);

        CustomTextView phone = createHeaderTextView();
        phone.setText(getResources().getString(R.string.phone).toUpperCase());
        phone.setGravity(Gravity.LEFT);
        phone.setLayoutParams(layoutParams);
        add_layout.addView(phone);

        this.ll_Container.setFocusable(true);
        this.ll_Container.addView(add_layout);

        for (int i = 0; i < crime_info.size(); i++) {
            final CommendInfo commendInfo = crime_info.get(i);
            LinearLayout addedContent = new LinearLayout(this);
            addedContent.setOrientation(LinearLayout.HORIZONTAL);

            CustomTextView first_name_value = createValueTextView();
            first_name_value.setText("" + commendInfo.getFname());
            first_name_value.setGravity(Gravity.LEFT);
            first_name_value.setLayoutParams(layoutParams);
            addedContent.addView(first_name_value);


            CustomTextView last_name_value = createValueTextView();
            last_name_value.setText("" + commendInfo.getLname());
            last_name_value.setGravity(Gravity.LEFT);
            last_name_value.setLayoutParams(layoutParams);
            addedContent.addView(last_name_value);

            CustomTextView email_value = createValueTextView();
            email_value.setText("" + commendInfo.getEmail());
            email_value.setGravity(Gravity.LEFT);
            email_value.setLayoutParams(layoutParams);
            addedContent.addView(email_value);

            CustomTextView phone_value = createValueTextView();
            phone_value.setText("" + commendInfo.getPhone());
            phone_value.setGravity(Gravity.LEFT);
            phone_value.setLayoutParams(layoutParams);
            addedContent.addView(phone_value);

            addedContent.setFocusable(true);
            String contentDes = "";
            if (commendInfo.getFname().trim().length() > 0) {
                contentDes += getString(R.string.first_name_space) + commendInfo.getFname() + "\n";
            }
            if (commendInfo.getLname().trim().length() > 0) {
                contentDes += getString(R.string.last_name_space) + commendInfo.getLname() + "\n";
            }
            if (commendInfo.getEmail().trim().length() > 0) {
                contentDes += getString(R.string.email_space) + commendInfo.getEmail() + "\n";
            }
            // The phone number is formatted with PhoneNumberUtils.formatNumber for the spoken
            // text; if that throws, the raw number is used instead.
            try {
                if (commendInfo.getPhone().trim().length() > 0) {
                    contentDes += getString(R.string.phone_space) + PhoneNumberUtils.formatNumber(commendInfo.getPhone()) + "\n";
                }
            } catch (Exception ee) {
                if (commendInfo.getPhone().trim().length() > 0) {
                    contentDes += getString(R.string.phone_space) + commendInfo.getPhone() + "\n";
                }
            }
            addedContent.setContentDescription(contentDes);
            this.ll_Container.addView(addedContent);
        }

    }

    /**
     * Label style shared by the dynamic sections: coffee colour, regular font, 14 dip.
     */
    private CustomTextView createHeaderTextView() {
        CustomTextView headerTextView = new CustomTextView(this);
        headerTextView.setTextColor(getResources().getColor(R.color.coffee_text));
        headerTextView.setTypeFace(getString(R.string.font_regular));
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return headerTextView;
    }

    /**
     * Value style shared by the dynamic sections: report text colour, report regular font, 14 dip.
     */
    private CustomTextView createValueTextView() {
        CustomTextView valueTextView = new CustomTextView(this);
        valueTextView.setTextColor(getResources().getColor(R.color.rai_text_color));
        valueTextView.setTypeFace(getString(R.string.font_rai_regular));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return valueTextView;
    }

    /**
     * Shows the light pole number under its label in one focusable block, spoken as the lowercased
     * label, ' is ', then the number.
     */
    private void createLightPoleLayout() {
        LinearLayout mainLyt = new LinearLayout(this);
        mainLyt.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        CustomTextView coffee_text = new CustomTextView(this);
        coffee_text.setTextColor(getResources().getColor(R.color.coffee_text));
        coffee_text.setText(R.string.light_pole_number);
        coffee_text.setTypeFace(getString(R.string.font_regular));
        coffee_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        coffee_text.setLayoutParams(layoutParams);
        mainLyt.addView(coffee_text);

        CustomTextView lebal = new CustomTextView(this);
        lebal.setTextColor(getResources().getColor(R.color.rai_text_color));
        lebal.setText(this.issueBean.getLight_pole_number() + "");
        lebal.setTypeFace(getString(R.string.font_rai_regular));
        lebal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams layoutParams123 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lebal.setLayoutParams(layoutParams123);
        mainLyt.addView(lebal);
        mainLyt.setFocusable(true);
        mainLyt.setContentDescription(coffee_text.getText().toString().toLowerCase() + " is " + lebal.getText().toString());
        this.ll_Container.addView(mainLyt);
    }


    /**
     * Adds three focusable blocks: inspection time, permit number with permit type, and inspection
     * code, each with a spoken description joining its labels and values.
     */
    private void createRequestAnInspectionLayout() {
        this.ll_Container.setContentDescription(getString(R.string.inspection_information));
        this.ll_Container.setFocusable(true);

        LinearLayout valueTimeLayout = new LinearLayout(this);
        valueTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);


        CustomTextView coffee_text = createHeaderTextView();
        coffee_text.setPadding(0, (int) Constants.density * 6, 0, 0);
        coffee_text.setText(R.string.time_for_the_inspection);
        coffee_text.setGravity(Gravity.LEFT);
        // Utils.setTextSize applies the shared 14 size dimension after the header style has set 14
        // dip.
        Utils.setTextSize(this, R.dimen.font_regular_14, coffee_text);

        coffee_text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        valueTimeLayout.addView(coffee_text);

        CustomTextView lebal = createValueTextView();
        lebal.setText(this.issueBean.getInspection_time());
        lebal.setPadding((int) Constants.density * 6, 0, 0, 0);
        lebal.setGravity(Gravity.LEFT);
        lebal.setLayoutParams(layoutParams);
        Utils.setTextSize(this, R.dimen.font_regular_14, lebal);
        valueTimeLayout.addView(lebal);

        valueTimeLayout.setFocusable(true);
        valueTimeLayout.setContentDescription(coffee_text.getText() + "  " + lebal.getText());
        this.ll_Container.addView(valueTimeLayout);

        LinearLayout permit_number_layout = new LinearLayout(this);
        permit_number_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout add_layout = new LinearLayout(this);
        add_layout.setOrientation(LinearLayout.HORIZONTAL);
        add_layout.setPadding(0, (int) Constants.density * 6, 0, 0);

        CustomTextView permit_number_header = createHeaderTextView();
        permit_number_header.setText(R.string.permit_number);
        permit_number_header.setGravity(Gravity.LEFT);
        permit_number_header.setLayoutParams(layoutParams);
        Utils.setTextSize(this, R.dimen.font_regular_14, permit_number_header);
        add_layout.addView(permit_number_header);

        CustomTextView permit_type_header = createHeaderTextView();
        permit_type_header.setText(getString(R.string.permit_type));
        permit_type_header.setGravity(Gravity.LEFT);
        permit_type_header.setLayoutParams(layoutParams);
        Utils.setTextSize(this, R.dimen.font_regular_14, permit_type_header);
        add_layout.addView(permit_type_header);

        permit_number_layout.addView(add_layout);

        LinearLayout permit_number_valuelayout = new LinearLayout(this);
        permit_number_valuelayout.setOrientation(LinearLayout.HORIZONTAL);

        CustomTextView permit_number_value = createValueTextView();
        permit_number_value.setText(this.issueBean.getPermit_no());
        permit_number_value.setGravity(Gravity.LEFT);
        permit_number_value.setLayoutParams(layoutParams);
        Utils.setTextSize(this, R.dimen.font_regular_14, permit_number_value);
        permit_number_valuelayout.addView(permit_number_value);

        CustomTextView permit_type_value = createValueTextView();
        permit_type_value.setText(this.issueBean.getPermit_type());
        permit_type_value.setGravity(Gravity.LEFT);
        permit_type_value.setLayoutParams(layoutParams);
        Utils.setTextSize(this, R.dimen.font_regular_14, permit_type_value);
        permit_number_valuelayout.addView(permit_type_value);
        permit_number_layout.addView(permit_number_valuelayout);

        permit_number_layout.setFocusable(true);
        permit_number_layout.setContentDescription(permit_number_header.getText() + "  " + permit_number_value.getText() + "\n\n" + permit_type_header.getText() + " " + permit_type_value.getText());
        this.ll_Container.addView(permit_number_layout);


        LinearLayout inspection_code_layout = new LinearLayout(this);
        inspection_code_layout.setOrientation(LinearLayout.VERTICAL);
        CustomTextView inspection_code_header = createHeaderTextView();

        inspection_code_header.setPadding(0, (int) Constants.density * 6, 0, 0);
        inspection_code_header.setText(getString(R.string.inspection_code));
        inspection_code_header.setGravity(Gravity.LEFT);
        Utils.setTextSize(this, R.dimen.font_regular_14, inspection_code_header);
        inspection_code_layout.addView(inspection_code_header);


        final CustomTextView inspection_code_value = createValueTextView();
        inspection_code_value.setText(this.issueBean.getInspection_code());
        inspection_code_value.setGravity(Gravity.LEFT);
        Utils.setTextSize(this, R.dimen.font_regular_14, inspection_code_value);
        inspection_code_layout.addView(inspection_code_value);
        inspection_code_layout.setFocusable(true);
        inspection_code_layout.setContentDescription(inspection_code_header.getText() + "  " + inspection_code_value.getText());
        this.ll_Container.addView(inspection_code_layout);
    }


    /**
     * Menu index 0 opens the gallery and 1 the camera. Both ask for the permissions first; on a
     * denial only the gallery still opens.
     */
    private void openImageOptions() {
        try {
            final BottomMenuDialogFragment fragment = BottomMenuDialogFragment.newInstance(new String[]{"Photo Gallery", "Camera"});
            fragment.show(getSupportFragmentManager(), "OptionMenuDialog");
            fragment.setCancelable(false);
            fragment.setOnButtonsClickListener(new BottomMenuDialogFragment.OnButtonsClickListener() {
                @Override
                public void onButtons(final DialogFragment fragment, final int index) {
                    fragment.dismiss();
                    // TedPermission checks all three permissions together, so the camera is
                    // launched only when every one of them is granted.
                    checkStoragePermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (index == 1)
                                captureImage();
                            else if (index == 0)
                                getSingleImage(true);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            if (index == 0)
                                getSingleImage(true);
                        }
                    });

                }

                @Override
                public void onCancel(DialogFragment fragment) {
                    fragment.dismiss();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests storage read, storage write and camera through TedPermission with a rejection
     * message; the listener receives either the grant or the list of denied permissions.
     */
    private void checkStoragePermission(PermissionListener permissionListener) {
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getResources().getString(R.string.other_permission_reject))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }

    /**
     * Inserts an empty MediaStore image row first, so the camera app writes the photo to that URI,
     * and keeps the URI in mCapturedImageURI for onActivityResult. Any failure is logged and no
     * camera opens.
     */
    private void captureImage() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "sdfsdfs.png");
            mCapturedImageURI = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            if (UILApplication.application != null)
                UILApplication.application.setIsOpenCameraGalleryApp(true);
            startActivityForResult(captureIntent, Functions.MediaCallingType.TAKE_PHOTO.ordinal());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Results always arrive under the MULTIPLE_IMAGE request code whatever allowMulti is, and
     * onActivityResult handles one or many picks there.
     */
    public void getSingleImage(boolean allowMulti) {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (allowMulti)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if (UILApplication.application != null)
            UILApplication.application.setIsOpenCameraGalleryApp(true);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Functions.MediaCallingType.MULTIPLE_IMAGE.ordinal());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The image list is reset on every result, even a cancelled one, so each pick or photo
            // is sent as a separate comment.
            if (mediaObjectsComment == null)
                mediaObjectsComment = new ArrayList<>();
            else mediaObjectsComment.clear();

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Functions.MediaCallingType.SINGLE_IMAGE.ordinal()) {
                    addImage(data.getData());
                    postImage();
                } else if (requestCode == Functions.MediaCallingType.MULTIPLE_IMAGE.ordinal()) {
                    Uri uri01 = data.getData();
                    ClipData clipData = data.getClipData();
                    // A single pick arrives through getData without ClipData; several picks arrive
                    // as ClipData items, each added in order.
                    if (uri01 != null && clipData == null) {
                        addImage(uri01);
                    } else {
                        ClipData clip = data.getClipData();
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            ClipData.Item item = clip.getItemAt(i);
                            uri01 = item.getUri();
                            addImage(uri01);
                        }
                    }
                    postImage();
                } else if (requestCode == Functions.MediaCallingType.TAKE_PHOTO.ordinal()) {
                    // The photo's path is resolved from the URI saved before the camera opened,
                    // with the same 800, 800 arguments used for gallery images.
                    MediaObject mediaObject = new MediaObject(ImageUtils.getRealPathFromURI(this, mCapturedImageURI.toString()),
                            null, 0, null, 800, 800);
                    mediaObjectsComment.add(mediaObject);
                    postImage();
                }
            }
        } catch (Exception e) {
            showToast("Image Selection Failed, Please try again.");
            Print.logMint("CaptureImage", "handle", e);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCapturedImageURI != null)
            outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
    }

    /**
     * Resolves the picked URI to a file path through ImageUtils and adds it to the comment's image
     * list.
     */
    private void addImage(Uri uri) {
        uri.getPath();
        MediaObject mediaObject = new MediaObject(ImageUtils.getImagePath(this, uri),
                null, 0, null, 800, 800);
        mediaObjectsComment.add(mediaObject);
    }

    /**
     * Zips the picked images on a background ZIPCreatorTask into a file named after the current
     * milliseconds in the cache's Sync folder, shows the note loader meanwhile, and when zipping
     * finishes posts an image-only comment with the attachment names the task collected.
     */
    private void postImage() {
        try {
            closeKeyboard();
            String fileName = System.currentTimeMillis() + "_images.zip";
            File syncFolder = new File(getCacheDir(), "Sync");
            // mkdir leaves an existing folder in place and its result is not checked.
            syncFolder.mkdir();
            zipFile = new File(syncFolder, fileName);
            ArrayList<MediaObject> attachmentFiles = mediaObjectsComment;
            new Functions();
            JSONObject formData = new JSONObject();
            zipCreator = new ZIPCreatorTask(this.getApplicationContext(), formData, attachmentFiles, zipFile.getAbsolutePath(), false, false) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    call_submitApi(zipCreator.attachmentNames, "");
                }

            };
            addNoteLoader.setVisibility(View.VISIBLE);
            zipCreator.execute();
        } catch (Exception e) {
            addNoteLoader.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Adds each field from createPostKeyValueJson as a form part in array order and attaches
     * zipFile, then posts if online. Offline with offline storing enabled, the input is cleared
     * and the comment stored locally; offline without it, a no-internet toast is shown.
     */
    private void call_submitApi(final StringBuilder attchments, final String commentStr) {
        final RAIReportCommentAPIController raiReportCommentAPIController = RAIReportCommentAPIController.getController(this);
        final JSONArray postKeyValuePair = createPostKeyValueJson(attchments, commentStr);
        try {
            for (int i = 0; i < postKeyValuePair.length(); i++) {

                JSONObject tmpJsonObject = postKeyValuePair.getJSONObject(i);
                raiReportCommentAPIController.addPart(tmpJsonObject.getString("key"), tmpJsonObject.getString("value"));

            }
            // Nothing to send: no attachments and no note text
            if ((zipCreator == null || attchments == null || attchments.length() == 0) && commentStr.length() == 0) return;
        } catch (Exception ignored) {
        }
        // For a text-only note zipFile is null, because openAddNoteActivity clears it.
        raiReportCommentAPIController.postZipFile(this.zipFile, null);
        raiReportCommentAPIController.setWebControllerCallback(staffCommentAPIControllerCallback(commentStr, postKeyValuePair));
        // The preference is read once, before the asynchronous connectivity check answers.
        final boolean isOfflineEnable = AppPreference.getInstance(this.getApplicationContext()).isOfflineStoringEnable();
        Constants.isOnline(this, new Callback<Boolean>() {
            @Override
            public void reply(Boolean isOnline) {
                try {
                    if (isOnline != null && isOnline) {
                        addNoteLoader.setVisibility(View.VISIBLE);
                        raiReportCommentAPIController.postData().startWebService();
                    } else {
                        if (isOfflineEnable) {
                            commentTextView.setText("");
                            // With attachments the current image list is stored; a text note
                            // stores an empty list.
                            saveCommentOffline(postKeyValuePair, commentStr, timeStamp, attchments != null ? mediaObjectsComment : new ArrayList<MediaObject>());
                            addNoteLoader.setVisibility(View.GONE);
                        } else {
                            Functions.showToast(getApplicationContext(), getResources().getString(R.string.no_internet));
                            addNoteLoader.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });

    }

    /**
     * Builds the form fields as an ordered array of {key, value} objects so the same array can be
     * posted now or stored for a later offline send. Fields: issue id, notes, city id, empty
     * notify, API version 6.0, an optional session key, empty notifyids, optional attachments and
     * the offline timestamp.
     */
    private JSONArray createPostKeyValueJson(StringBuilder attchment, String commentStr) {
        JSONArray array = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "issue_id");
            jsonObject.put("value", this.issueBean.getReport_id());
            array.put(jsonObject);

            JSONObject jsonObject01 = new JSONObject();
            jsonObject01.put("key", "notes");
            jsonObject01.put("value", commentStr);
            array.put(jsonObject01);

            JSONObject jsonObjectLocale = new JSONObject();
            jsonObjectLocale.put("key", "city_id");
            jsonObjectLocale.put("value", Utils.city_UDID);
            array.put(jsonObjectLocale);

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("key", "notify");
            jsonObject1.put("value", "");
            array.put(jsonObject1);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("key", "api_version");
            jsonObject3.put("value", "6.0");
            array.put(jsonObject3);

            if (AppPreference.getInstance(this).isHasWebLoginSession() && AppPreference.getInstance(this).isUserLogin()) {
                JSONObject jsonObject4 = new JSONObject();
                jsonObject4.put("key", "sessionkey");
                jsonObject4.put("value", AppPreference.getInstance(this).getWebLoginSession());
                array.put(jsonObject4);
            } else if (AppPreference.getInstance(this).hasSessionData() && AppPreference.getInstance(this).isUserLogin()) {
                JSONObject jsonObject4 = new JSONObject();
                jsonObject4.put("key", "sessionkey");
                jsonObject4.put("value", AppPreference.getInstance(this).getSessionId());
                array.put(jsonObject4);
            }
            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put("key", "notifyids");
            jsonObject5.put("value", "");
            array.put(jsonObject5);

            if (attchment != null && attchment.length() > 0) {
                JSONObject jsonObject6 = new JSONObject();
                jsonObject6.put("key", "attachments");
                // The attachment names are wrapped in square brackets, so a builder holding x,y
                // becomes [x,y].
                jsonObject6.put("value", "[" + attchment + "]");
                array.put(jsonObject6);
            }
            // Also refreshes the timeStamp field, which the offline-save paths then pass on, so a
            // stored note keeps the timestamp that was posted with it.
            timeStamp = Functions.getOfflineTimestamp();
            JSONObject jsonObject7 = new JSONObject();
            jsonObject7.put("key", Constants.offline_timestamp);
            jsonObject7.put("value", "" + timeStamp);
            array.put(jsonObject7);
        } catch (Exception e) {
            Print.log(e);
        }

        return array;
    }

    /**
     * Success parses the reply and hides the loader. Every failure path hides the loader and, when
     * offline storing is on, stores the comment with the same fields and timestamp; otherwise it
     * shows an error toast.
     */
    private WebControllerCallback<String> staffCommentAPIControllerCallback(final String comment, final JSONArray postKeyValuePair) {
        return new WebControllerCallback<String>() {

            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String result) {
                parseStaffCommentAPIControllerResponse(result, comment);
                addNoteLoader.setVisibility(View.GONE);
            }

            @Override
            public void postFail(APIController controller, String error) {
                try {
                    addNoteLoader.setVisibility(View.GONE);
                    final boolean isOfflineEnable = AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable();
                    if (isOfflineEnable) {
                        saveCommentOffline(postKeyValuePair, comment, timeStamp, mediaObjectsComment);
                    } else Functions.showToast(getApplicationContext(), error);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void onNetworkError() {
                try {
                    addNoteLoader.setVisibility(View.GONE);
                    final boolean isOfflineEnable = AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable();
                    if (isOfflineEnable) {
                        saveCommentOffline(postKeyValuePair, comment, timeStamp, mediaObjectsComment);
                    } else
                        Functions.showToast(getApplicationContext(), getString(R.string.something_wrong));
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void onTokenExp() {
                try {
                    addNoteLoader.setVisibility(View.GONE);
                    final boolean isOfflineEnable = AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable();
                    if (isOfflineEnable) {
                        saveCommentOffline(postKeyValuePair, comment, timeStamp, mediaObjectsComment);
                    } else
                        Functions.showToast(getApplicationContext(), getString(R.string.something_wrong));
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        };
    }

    /**
     * Appends IS_OFFLINE_MAP=1 to the passed field array, stores the note through SyncDBHelper
     * with the zip, text, timestamp and images, and puts the returned entry at the top of the
     * history. It then clears the image list, redraws and tells the report list to refresh.
     */
    private void saveCommentOffline(JSONArray array, String commentStr, long timeStamp, final ArrayList<MediaObject> mediaObjectsComment) {
        try {
            JSONObject jsonObjectIsOfflineMap = new JSONObject();
            jsonObjectIsOfflineMap.put("value", "1");
            jsonObjectIsOfflineMap.put("key", "IS_OFFLINE_MAP");
            array.put(jsonObjectIsOfflineMap);
            // Checked again here, so a call made when offline storing is off only adds the marker
            // field.
            final boolean isOfflineEnable = AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable();

            if (isOfflineEnable) {
                HistoryObject historyObject = SyncDBHelper
                        .getInstance(this.getApplicationContext())
                        .saveRAIHistoryNote(this,
                                this.issueBean.getReport_id()
                                , array, this.zipFile, commentStr, timeStamp, mediaObjectsComment, cacheDirPath);
                if (historyObject != null)
                    this.issueBean.getHistoryObjects().add(0, historyObject);
                if (mediaObjectsComment != null)
                    mediaObjectsComment.clear();
                updateReportUI();
                sendBroadcastToMyReport();
            }
        } catch (Exception e) {
            Print.log(e);
        }


    }

    /**
     * Sends the local 'Refresh_Report' broadcast with no extras.
     */
    private void sendBroadcastToMyReport() {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        final Intent intent = new Intent();
        intent.setAction("Refresh_Report");
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * When ResponseParser accepts the reply, the first item of response_data replaces issueBean,
     * the screen is redrawn, and a toast tells a note apart from an image. Afterwards the note
     * input is cleared, the zip deleted and, on acceptance, the activity tab selected.
     */
    private void parseStaffCommentAPIControllerResponse(String response, String commentStr) {
        try {
            boolean isRegistered = ResponseParser.parseRegister_device(this, response, false);
            if (isRegistered) {
                JSONObject object1 = new JSONObject(response);
                JSONArray responseDataArray = object1.optJSONArray("response_data");
                // An absent or empty response_data throws here, which skips the toast, the input
                // clear and the zip delete; only the dismiss after the catch still runs.
                JSONObject jsonObject = responseDataArray.getJSONObject(0);
                if (jsonObject != null && jsonObject.length() > 0) {
                    this.issueBean = ResponseParser.parseIssues_Object(jsonObject);
                    updateReportUI();
                }
                if (commentStr.length() > 0) showToast("Your Note Submitted Successfully");
                else showToast("Image Submitted Successfully");
            }
            if (commentStr.length() > 0)
                commentTextView.setText("");
            if (this.zipFile != null && this.zipFile.exists())
                this.zipFile.delete();

            if (this.activityTAB != null && isRegistered) {
                this.activityTAB.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every outcome, including a rejected or unparseable reply.
        dismissProgressDialog();
    }

    private void showToast(String msg) {
        try {
            Functions.showToast(this, msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    public void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Looks up the DATA column for the URI. When the query fails, lacks the column or returns no
     * rows, the URI's own path is returned instead, and the cursor is closed in every case.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String realPath = "";
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            realPath = cursor.getString(columnIndex);
        } catch (Exception e) {
            realPath = contentUri.getPath();
        } finally {
            if (cursor != null) cursor.close();
        }
        return realPath;

    }


    @Override
    public void onBroadCastReceived(Intent intent) {
        try {
            if (intent.getAction().equalsIgnoreCase("MY_REPORT_" + this.ISSUE_ID)) {
                getIssueDetail(this.ISSUE_ID, savedInstanceState);
                if (currentTABPosition == 1) markNotificationAsRead();
            } else if(intent.getAction().toLowerCase().equalsIgnoreCase("ACTION_RAI_" + actionSyncID)) {
                // A missing 'id' extra throws here and is logged; a blank one is ignored.
                if(intent.getStringExtra("id").trim().length() > 0) {
                    this.ISSUE_ID = intent.getStringExtra("id");
                    getIssueDetail(this.ISSUE_ID, savedInstanceState);
                }
            } else if(intent.getAction().toLowerCase().equalsIgnoreCase("ACTION_RAI_COMMENT_" + actionSyncID)) {
                final IssueBean issueBeans = (IssueBean) intent.getSerializableExtra("data");
                // A comment broadcast without a bean changes nothing.
                if(issueBeans != null)
                { this.issueBean = issueBeans;
                updateReportUI();
                }
            }
        }catch (Exception e){
            Print.log(e);
        }
    }

    /**
     * Returns whether a network connection is available; when there is none, it warns only if
     * offline storing is disabled.
     */
    private boolean hasInternet() {
        if (Tools.isNetworkConnectionAvailable(this)) {
            return true;
        } else {
            if (!AppPreference.getInstance(this.getApplicationContext()).isOfflineStoringEnable()) {
                Functions.showToast(this, this.getResources().getString(R.string.no_internet));
            }
            return false;
        }
    }


}
