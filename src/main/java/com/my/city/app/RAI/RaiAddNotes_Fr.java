/*
 * Runs the final step of reporting an issue: the user adds notes and photos, then the report is
 * built as JSON, zipped with its images, and posted, or stored for later sync. Context comes from
 * static Constants fields, AppPreference form data and the saved location. onCreate and
 * onCreateView read arguments and the matching menu, register the login broadcast, and decide
 * which of the submit and anonymous buttons show. A tap goes through checkUserLogin or
 * openLoginActivity, or the WEB_LOGIN_RAI broadcast after login, into validateData and then
 * callSubmit. callSubmit runs a ZIPCreatorTask and, after an online check, calls call_SubmitAPI or
 * showSuccessDialog. The dialog's buttons reset the shared static state and navigate away;
 * mediaObjects, zipFile, timeStamp and newJsonObject carry state between these steps.
 */
package com.my.city.app.RAI;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.image.ImageUtils;
import com.image.MediaObject;
import com.my.city.app.BaseFragment;
import com.my.city.app.HomeFragment;
import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.Commender;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ZIPCreatorTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiAddNotes_Fr extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RaiAddNotes_Fr";
    /**
     * v is the root inflated in onCreateView, and init looks up every other view in it.
     * shareOptionView wraps the public/private choice, and updateUI sets whether it is visible.
     */
    private View v, shareOptionView;
    LayoutInflater inflater;
    /**
     * Content URI of the MediaStore row that takePhoto creates for the camera to write into. It is
     * kept in the saved state so the TAKE_PHOTO result can still find the photo if the fragment
     * was recreated.
     */
    Uri mCapturedImageURI;
    private LinearLayout ll_root, mediaListView;
    private CustomTextView iv_uploadPic, iv_takePic, tv_notesLabel, tv_mediaLabel;
    private EditText edt_addNotes;
    private View submitBT, rai_stay_anonymous;
    /**
     * Reassigned for every row built by getContainerView, so it only ever refers to the row built
     * most recently.
     */
    ViewHolder holder;
    private LinearLayout ll_mediaBtContainer;
    /**
     * Attachments in display order. A row's delete tag is its index here. The same list goes to
     * ZIPCreatorTask, to the files_metadata entries and to offline storage.
     */
    List<MediaObject> mediaObjects = new ArrayList<MediaObject>();
    private BroadcastReceiver mLoginReceiver;
    /**
     * Stops a second tap on any button of the result dialog from acting. It is set by the first
     * tap and reset to false each time showSuccessDialog builds a dialog.
     */
    boolean isBtClicked = false;
    private RadioGroup issueGroup;
    private RadioButton publicIssueRadioBtn,privateIssueRadioBtn;
    /**
     * Categories for Constants.selCategory_id, loaded at the end of init. The first entry supplies
     * the fallback auto-response text on the success dialog.
     */
    private List<RaiCategory> raiCategories;
    private RaiCategory raiCategory;
    /**
     * Read from the "RAI_SUB_CAT" argument only when "RAI_CAT" is present. Each entry is
     * serialized into the SELECTED_SUB_TYPE array.
     */
    private ArrayList<RaiSubcategory> raiSubcategories;
    /**
     * Set only when the DB lookup for Constants.ITEM_MENU_ID returns exactly one menu. Its
     * navigation type "AAQ" makes notes mandatory in validateData.
     */
    private Menus selectedMenu;
    /**
     * Empty means no timestamp has been assigned yet. callSubmit sets it once, so "Try again"
     * resends the same value. It is cleared after a success or when the failure dialog is closed.
     */
    private String timeStamp = "";
    private boolean fromRAILocation = false;
    private UserInfo userInfo;
    /**
     * Read from the arguments with a default of 0. callSubmit sends a 0 coordinate as an empty
     * string.
     */
    double userLat, userLong;
    private GeoResult geoResult = null;
    /**
     * Set in init when stored user info exists. If it is set and the device is offline,
     * showSuccessDialog shows a toast instead of the dialog.
     */
    private boolean isOfflineRaiForNoneCityType = false;
    /**
     * Zip built for the current submission inside the cache "Sync" folder. It is deleted once the
     * server's answer has been parsed.
     */
    File zipFile;
    /**
     * Upload wrapper built in onPostExecute, holding "images.zip", "api_version" and
     * "issue_details". call_SubmitAPI and the offline branch both read it.
     */
    JSONObject newJsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target so a photo taken before the fragment was recreated is still
        // picked up in onActivityResult.
        if (savedInstanceState != null) {
            mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
        }

        // The login receiver is registered before any view exists, so a login broadcast sent now
        // still reaches validateData.
        setupBroadcast();
        getMenuFromDB();
        MainActivity.fetchCityInfoDetail(getActivity(), null);
        readArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captured_image_uri", mCapturedImageURI);
    }

    /**
     * getArguments() returning null throws here; the exception is only logged, and raiCategory,
     * raiSubcategories and geoResult stay null.
     */
    private void readArguments() {
        try {
            // Both category values are read only when "RAI_CAT" is present, so a bundle carrying
            // only "RAI_SUB_CAT" leaves raiSubcategories null.
            if(getArguments().containsKey("RAI_CAT")){
                raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
                raiSubcategories = (ArrayList) getArguments().getSerializable("RAI_SUB_CAT");
            }

            // A key mapped to null is skipped, so geoResult keeps its previous value.
            if (getArguments().containsKey("geoResult") && getArguments().getSerializable("geoResult") != null) {
                this.geoResult = (GeoResult) getArguments().getSerializable("geoResult");
            }
        }catch (Exception ex){
            Print.printMessage(ex);
        }
    }

    private void getMenuFromDB(){
        try{
            DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            // Filters the menu table by ITEM_MENU_ID for the current city. getCityInfo may fill
            // MainActivity.cityInfo from the DB as a side effect.
            List<Menus> menuList = dbParser.getMenu(String.format(DBParser.getMenuByID, Constants.ITEM_MENU_ID), getCityInfo());
            // Zero matches, or more than one, leave selectedMenu null, and validateData then skips
            // the AAQ notes check.
            if(menuList.size() == 1){
                selectedMenu = menuList.get(0);
            }
        }catch (Exception e){
            Print.log(e);
        }
    }


    private void setupBroadcast() {
        try {
            // A completed login arrives as a WEB_LOGIN_RAI broadcast. The report then counts as
            // identified, not anonymous, and goes straight into validation.
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        Print.printMessage("Call Broadcast RaiAddNote");
                        Constants.isReportIssueAnonymously = false;
                        validateData();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("WEB_LOGIN_RAI");
            // Registered in onCreate and again in each onCreateView. Both onDestroyView and
            // onDestroy unregister, with errors ignored.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, intentFilter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters from the fragment container are not
        // applied to the root.
        v = inflater.inflate(R.layout.rai_submit_notes, null);
        // Unregistering first takes the receiver from onCreate out of LocalBroadcastManager before
        // setupBroadcast registers a new one. A recreated view then leaves one live receiver, and
        // a login triggers validateData once.
        unregisterBroad();
        setupBroadcast();
        // This inflater builds the attachment rows in getContainerView; rows are never added
        // before onCreateView has run.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Any arguments bundle marks the screen as opened from the location step. Missing
        // coordinates fall back to 0.
        if (getArguments() != null) {
            fromRAILocation = true;
            userLat = getArguments().getDouble("userlat", 0);
            userLong = getArguments().getDouble("userlong", 0);
        }

        // The order is needed: setData and updateUI use views that init looks up. updateUI also
        // reads the visibility that init and the layout have set.
        init();
        setData();
        updateUI();

        return v;
    }

    private void updateUI(){
        try{
            // The share choice is shown only when all issue types are enabled and the current
            // category type id is in the stored filter list.
            if(Constants.enable_all_issues && AppPreference.getInstance(getActivity()).isMatchWithFilteredIssueTypeIds(Constants.CATEGORY_TYPE_ID)){
                shareOptionView.setVisibility(View.VISIBLE);
                // Called after the visibility is set in both branches, because
                // setDefaultShareOptionValue reads that visibility.
                setDefaultShareOptionValue();
            }else{
                shareOptionView.setVisibility(View.GONE);
                setDefaultShareOptionValue();
            }
        }catch (Exception ex){
            Print.log(ex);
        }
    }

    /**
     * Checks "private" only when the city default is "private" and the choice is hidden; any other
     * case checks "public". With the choice visible the user starts at public even if the city
     * default is private.
     */
    private void setDefaultShareOptionValue(){
        try{
            if(MainActivity.cityInfo != null && MainActivity.cityInfo.size()>0) {
                // A null default value throws here, and the exception is only logged. Neither
                // button is checked then, so callSubmit, which tests only the public button, sends
                // "private".
                if(MainActivity.cityInfo.get(0).getDefaultShareOptionValue().equalsIgnoreCase("private") && shareOptionView.getVisibility() == View.GONE){
                    privateIssueRadioBtn.setChecked(true);
                }else{
                    publicIssueRadioBtn.setChecked(true);
                }
            }else{
                publicIssueRadioBtn.setChecked(true);
            }
        }catch (Exception ex){
            Print.printMessage(TAG, "setDefaultShareOptionValue", ex);
        }
    }

    /**
     * Looks up the views, then decides whether the anonymous button shows and whether submit stays
     * visible for the current login and network state.
     */
    private void init() {

        try {
            shareOptionView = v.findViewById(R.id.shareOption);
            publicIssueRadioBtn = (RadioButton) v.findViewById(R.id.publicIssue);
            privateIssueRadioBtn = (RadioButton) v.findViewById(R.id.privateIssue);
            issueGroup = (RadioGroup) v.findViewById(R.id.issueGroup);
            edt_addNotes = (EditText) v.findViewById(R.id.edt_addNotes);
            iv_uploadPic = (CustomTextView) v.findViewById(R.id.iv_uploadPic);
            iv_takePic = (CustomTextView) v.findViewById(R.id.iv_takePic);
            ll_root = (LinearLayout) v.findViewById(R.id.ll_root);
            mediaListView = (LinearLayout) v.findViewById(R.id.mediaListView);
            tv_notesLabel = (CustomTextView) v.findViewById(R.id.tv_notesLbl);
            tv_mediaLabel = (CustomTextView) v.findViewById(R.id.tv_mediaLbl);
            ll_mediaBtContainer = (LinearLayout) v.findViewById(R.id.ll_mediaButtons);
            rai_stay_anonymous = v.findViewById(R.id.rai_stay_anonymous);
            rai_stay_anonymous.setOnClickListener(this);
            submitBT = v.findViewById(R.id.rai_submitBt);


            Log.e(TAG, "isHasWebLoginSession >>> "+AppPreference.getInstance(getActivity()).isHasWebLoginSession());
            Log.e(TAG, "isUserLogin >>> "+AppPreference.getInstance(getActivity()).isUserLogin());
            Log.e(TAG, "hasSessionId >>> "+(AppPreference.getInstance(getActivity()).getSessionId() != null));
            Log.e(TAG, "isOnline: >>> "+Constants.isOnline(getContext()));

            userInfo = AppPreference.getInstance(getActivity()).getUserData();

            // Any of three conditions hides the anonymous option: stored user info is required,
            // the selected category needs login, or a selected subcategory needs login.
            if (AppPreference.getInstance(MainActivity.instance).isUserInfoRequired() ||
                    (Constants.selRaiCategory != null && Constants.selRaiCategory.getIsLoginRequired()) ||
                    isLoginRequired()) {
                rai_stay_anonymous.setVisibility(View.GONE);
            } else {
                // Throws if selRaiCategory or raiCategory is null. The catch below only logs it,
                // and the rest of this branch is skipped.
                boolean isCityType = Constants.selRaiCategory.getThirdPartyType().equalsIgnoreCase("13");
                if(isCityType && raiCategory.isContactInfoRequired()){
                    rai_stay_anonymous.setVisibility(View.GONE);
                }else {
                    // Offline without both a web-login session and a logged-in user, identified
                    // submission is hidden.
                    if (!Constants.isOnline(getContext()) && !(AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin())) {
                        submitBT.setVisibility(View.GONE);
                    }

                    // With stored user info, submit visibility depends only on a non-empty email,
                    // and this overrides the offline hide above.
                    if (userInfo != null) {

                        if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
                            submitBT.setVisibility(View.VISIBLE);
                        } else {
                            submitBT.setVisibility(View.GONE);
                        }
                        isOfflineRaiForNoneCityType = true;
                    }

                    rai_stay_anonymous.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Print.log(e);
        }

        // Runs outside the try, so a failure to read the categories is not caught here.
        DBParser _dbOpenHelper = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        raiCategories = _dbOpenHelper.getRaiCategories(String.format(DBParser.getRaiCategory_Some, Constants.selCategory_id));
    }

    /**
     * Returns true at the first selected subcategory that needs login. A null or empty list, or an
     * exception while checking, gives false.
     */
    private boolean isLoginRequired(){
        try{
            if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
                for(int j=0;j<Constants.mSubcategoryList.size();j++) {
                    if (Constants.mSubcategoryList.get(j).isLoginRequired()) {
                        return true;
                    }
                }
            }
        }catch (Exception ex){
            Print.printMessage(ex);
        }
        return false;
    }

    private void setData() {


        iv_uploadPic.setOnClickListener(this);
        iv_takePic.setOnClickListener(this);

        // Valet mode turns the notes field into a single-line, required valet number field,
        // numeric when Utils.isValet_number is set. The media label and buttons are hidden.
        if (Utils.isValet_Menu) {
            tv_notesLabel.setVisibility(View.INVISIBLE);
            tv_notesLabel.setText(getString(R.string.parking_valet_number));
            edt_addNotes.setSingleLine(true);
            edt_addNotes.setHint(getString(R.string.parking_valet_number) + "*");

            if (Utils.isValet_number) {
                edt_addNotes.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            tv_mediaLabel.setVisibility(View.GONE);
            ll_mediaBtContainer.setVisibility(View.GONE);
        }
        submitBT.setOnClickListener(this);

        // && binds tighter than ||, so either a non-null dashboard menu or a non-null selected
        // menu with enable_custom_bg "yes" turns on the custom background.
        if (Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getEnable_custom_bg().equalsIgnoreCase("yes")
                || (Constants.selectedMenu != null && Constants.selectedMenu.getEnable_custom_bg().equalsIgnoreCase("yes"))) {

            String bussCateBakg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
            if (bussCateBakg.startsWith("http://")) {
                bussCateBakg = "https://" + bussCateBakg.substring(7);
            }

            // The top-bar color stays as the background until the image loads, or for good when no
            // URL is stored.
            ll_root.setBackgroundColor(Constants.topBar_Color);
            if (!bussCateBakg.equalsIgnoreCase("")) {

                // Glide loads into a CustomTarget, and only a loaded drawable replaces the
                // background. onLoadCleared does nothing, so a drawable that was set stays in
                // place.
                Glide.with(getActivity()).load(bussCateBakg).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        try {
                            // Errors from setting the background are ignored, for example when the
                            // load finishes after the view is gone.
                            ll_root.setBackground(resource);
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }
        } else {
            ll_root.setBackgroundColor(Color.WHITE);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateToolbar();
    }

    private void updateToolbar(){
        try{
            // A single-menu app locks the side drawer and hides its opener. Exceptions, such as a
            // host activity that is not MainActivity, are ignored.
            if(Constants.isOnlySingleRAIMenu){
                ((MainActivity)getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            }
        }catch (Exception ex){
        }
    }

    @Override
    public void onClick(View mView) {

        switch (mView.getId()) {
            case R.id.iv_uploadPic:

                // Both permission outcomes open the picker (see the comment on
                // checkStoragePermission), so the gallery stays usable after a denial.
                checkStoragePermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        getSingleImage(false);
                    }
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        getSingleImage(false);
                    }
                });

                break;

            case R.id.iv_takePic:
                // The camera opens only after the permission is granted; a denial does nothing.
                checkStoragePermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        takePhoto();
                    }
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                    }
                });
                break;

            case R.id.rai_submitBt:
                // Clearing the anonymous flag first makes callSubmit include the stored contact
                // fields if this path reaches it.
                Constants.isReportIssueAnonymously = false;
                checkUserLogin();
                break;

            case R.id.rai_stay_anonymous:
                // Skips login entirely. With the flag set, callSubmit leaves out first_name,
                // last_name, email and phone.
                Constants.isReportIssueAnonymously = true;
                validateData();
                break;
            default:
                break;
        }

    }

    private void checkUserLogin(){
        try{
            // init's visibility choice for the anonymous button doubles as the login switch. When
            // the button shows, an identified submit goes through login first; when it is hidden,
            // validation starts at once.
            if(rai_stay_anonymous.getVisibility()==View.VISIBLE){
                openLoginActivity();
            }else{
                validateData();
            }
        }catch (Exception ex){
            Print.log(ex);
        }
    }

    private void openLoginActivity(){
        // IS_LOGIN_NEEDED selects the web-login flow; otherwise the city's own login check in
        // AppPreference decides.
        if (Constants.IS_LOGIN_NEEDED) {
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                validateData();
            }else {
                // The static isStarted flag is set before startActivity so a second tap while the
                // login screen is opening does not launch it again.
                if(!WebLoginActivity.isStarted) {
                    Intent mIntent = new Intent(getContext(), WebLoginActivity.class);
                    mIntent.putExtra("is_profile_page", false);
                    mIntent.putExtra("show_header", true);
                    mIntent.putExtra("key_menu_id", "-1");
                    mIntent.putExtra("is_dashboard_menu", false);
                    mIntent.putExtra("use_as_dialog", true);
                    // key_action matches the action the login receiver listens for, so finishing
                    // login broadcasts back into validateData.
                    mIntent.putExtra("key_action", "WEB_LOGIN_RAI");
                    WebLoginActivity.isStarted = true;
                    startActivity(mIntent);
                }
            }
        } else {
            AppPreference pref = AppPreference.getInstance(getContext());
            // Throws when MainActivity.cityInfo is empty. checkUserLogin catches and logs it, and
            // nothing is submitted.
            CityInfo cityInfo = MainActivity.cityInfo.get(0);
            if (pref.checkUserLogin(cityInfo)) {
                // with the default login popup enabled, empty user info still needs the login screen
                if (cityInfo.isDefaultPopupLoginEnable() && pref.isAllUserInfoEmpty()) {
                    // The second argument is true when stored user info is not required.
                    MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_RAI", !AppPreference.getInstance(getContext()).isUserInfoRequired());
                } else {
                    validateData();
                }
            } else {
                MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_RAI", !AppPreference.getInstance(getContext()).isUserInfoRequired());
            }
        }
    }

    /**
     * The camera permission is requested for both the gallery and the camera buttons. On a
     * denial only the gallery button still opens its picker.
     */
    @Override
    public void checkStoragePermission(PermissionListener permissionListener) {
        // TedPermission shows the other_permission_reject text to the user when the permission is
        // denied.
        TedPermission.create().setPermissionListener(permissionListener)
                .setDeniedMessage(getActivity().getResources().getString(R.string.other_permission_reject))
                .setPermissions(Manifest.permission.CAMERA).check();
    }

    /**
     * Passing true adds EXTRA_ALLOW_MULTIPLE. Here it is only called with false, and the result
     * comes back under the SINGLE_IMAGE request code either way.
     */
    public void getSingleImage(boolean isMultiFile_Required) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if(isMultiFile_Required) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (UILApplication.application != null)
            UILApplication.application.setIsOpenCameraGalleryApp(true);
        // The request code is the enum ordinal, and onActivityResult compares against the same
        // ordinals.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Functions.MediaCallingType.SINGLE_IMAGE.ordinal());
    }

    /**
     * Inserts an empty MediaStore image row and asks the camera to write into its URI. The URI is
     * kept in mCapturedImageURI for onActivityResult.
     */
    public void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "sdfsdfs.png");
        // If insert returns null the camera still starts, but the TAKE_PHOTO branch is skipped
        // because of its null check.
        mCapturedImageURI = this.getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        if (UILApplication.application != null)
            UILApplication.application.setIsOpenCameraGalleryApp(true);
        startActivityForResult(intent, Functions.MediaCallingType.TAKE_PHOTO.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recreates the list if it is null so the branches below can add to it.
        if (mediaObjects == null) {
            mediaObjects = new ArrayList<MediaObject>();
        }
        // Cancelled or failed picks and captures are ignored, but super still gets the result.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Functions.MediaCallingType.SINGLE_IMAGE.ordinal()) {
                if (data != null && data.getData() != null) {
                    Uri mImageCaptureUri = data.getData();
                    String pathName = mImageCaptureUri.getPath(); // File Uri
                    DocumentFile mFileDocument = DocumentFile.fromSingleUri(getContext(), mImageCaptureUri);
                    // DocumentFile reads the document's last-modified time; 0 stands for unknown.
                    long modifiedTime = mFileDocument.lastModified();

                    String strModifiedTime = null;

                    // A lastModified of 0 means unknown, so the creation date stays null. "HH" is
                    // the 24-hour clock, so 15:30 is written as "15:30:00".
                    if (modifiedTime > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        strModifiedTime = sdf.format(new Date(modifiedTime));
                    }
                    // Only gallery picks carry a creation date; the other two branches use the
                    // constructor without one. Every attachment is created with the values 1000
                    // and 1000.
                    MediaObject mediaObject = new MediaObject(ImageUtils.getImagePath(getActivity(), mImageCaptureUri),
                            null, 0, null, 1000, 1000, strModifiedTime);
                    mediaObjects.add(mediaObject);
                    populateGridView();
                } else {
                    Log.d("onActivityResult", "Data or Uri is null. RequestCode: " + requestCode);
                }
            }else if (requestCode == Functions.MediaCallingType.MULTIPLE_IMAGE.ordinal()) {
                // Reads the picked URIs from EXTRA_STREAM only when the result's action is
                // ACTION_SEND_MULTIPLE. Each URI becomes an attachment, and the list is redrawn
                // once at the end.
                if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())
                        && data.hasExtra(Intent.EXTRA_STREAM)) {
                    // retrieve a collection of selected images
                    ArrayList<Parcelable> list = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    // iterate over these images
                    for (Parcelable parcel : list) {
                        Uri uri = (Uri) parcel;
                        MediaObject mediaObject = new MediaObject(ImageUtils.getImagePath(getActivity(), uri),
                                null, 0, null, 1000, 1000);
                        mediaObjects.add(mediaObject);
                    }
                    populateGridView();
                }
            } else if (requestCode == Functions.MediaCallingType.TAKE_PHOTO.ordinal() && mCapturedImageURI != null) {
                // The file path of the captured photo is resolved from the URI string stored when
                // takePhoto started.
                MediaObject mediaObject = new MediaObject(ImageUtils.getRealPathFromURI(getActivity(), mCapturedImageURI.toString()),
                        null, 0, null, 1000, 1000);
                mediaObjects.add(mediaObject);
                populateGridView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds every row from mediaObjects so each delete tag matches the current index. Deleting
     * index 1 of three turns the old index 2 into row 1 with tag 1.
     */
    private void populateGridView() {
        mediaListView.removeAllViews();

        if (mediaObjects.size() > 0) {
            for (int i = 0; i < mediaObjects.size(); i++) {
                mediaListView.addView(getContainerView(i));
            }
        }
    }

    /**
     * Builds one attachment row from the shared inflater. It shows the media object's bitmap and
     * name, with the list index stored as the delete button's tag.
     */
    public View getContainerView(int position) {
        View convertView = inflater.inflate(R.layout.media_image_item, null);

        holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.img_media_image);
        holder.imgName = (CustomTextView) convertView.findViewById(R.id.tv_itemName);
        holder.deleteBt = (CustomTextView) convertView.findViewById(R.id.tv_itemDelete);

        MediaObject mediaObject = mediaObjects.get(position);
        holder.imageView.setImageBitmap(mediaObject.getImageSelf());
        holder.imgName.setText(mediaObject.getMediaName());

        holder.deleteBt.setTag(position);
        holder.deleteBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // The tag holds the index given when the row was built. Removing by that index
                    // and then rebuilding keeps tags and list positions in step.
                    int position = Integer.parseInt(v.getTag().toString());
                    mediaObjects.remove(position);
                    populateGridView();
                } catch (Exception e) {
                    Print.logMint("RaiAddNote", "RaiAddNote Image Delete", e);
                }

            }
        });
        return convertView;
    }

    /**
     * Builds one {"filename", "metadata": {"creation_date"}} entry per attachment, in list order.
     * A null creation date makes JSONObject.put remove the key, so metadata is {}. An entry that
     * throws is left out.
     */
    private JSONArray getFileMetaDataJSON() {

        JSONArray fileDataArray = new JSONArray();
        for (MediaObject mObject : mediaObjects){
            try {
                JSONObject fileMetaDataObject = new JSONObject();

                fileMetaDataObject.put("filename", mObject.getMediaName());

                JSONObject fileMetaDataValue = new JSONObject();
                fileMetaDataValue.put("creation_date", mObject.getMediaCreationDate());
                fileMetaDataObject.put("metadata", fileMetaDataValue);

                fileDataArray.put(fileMetaDataObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  fileDataArray;
    }

    /**
     * Checks run in order: valet number required in valet mode, otherwise notes required for an
     * AAQ menu, then an attachment if one is required. The first failure shows a toast and stops
     * before callSubmit.
     */
    private void validateData() {
        if (Utils.isValet_Menu) {
            // Trimming first means a value of only spaces counts as empty.
            if (Functions.trim(edt_addNotes.getText().toString()).equalsIgnoreCase("")) {
                Functions.showToast(getActivity(), getResources().getString(R.string.no_valet_numb));
                return;
            }
        } else if(selectedMenu != null
                && selectedMenu.getMenu_web_navigationType() != null
                && selectedMenu.getMenu_web_navigationType().equalsIgnoreCase("AAQ")) {
            if(Functions.trim(edt_addNotes.getText().toString()).length() == 0){
                Functions.showToast(getActivity(), getResources().getString(R.string.no_add_notes));
                return;
            }
        }

        if(isImageRequiredOnReport()){
            if(mediaObjects == null || mediaObjects.size() == 0){
                Functions.showToast(getActivity(), getString(R.string.msg_attachment_required));
                return;
            }
        }

        callSubmit();
    }

    private void callSubmit() {

        // Final so the ZIPCreatorTask subclass below can read and change it after the zip step.
        final JSONObject input = new JSONObject();

        try {

            input.put("city_id", Utils.city_UDID);
            input.put("menu_id", Constants.ITEM_MENU_ID);

            // Kept between attempts so a retry from the failure dialog sends the same timestamp.
            if (timeStamp.equalsIgnoreCase("")) {
                timeStamp = "" + System.currentTimeMillis();
            }

            input.put("timestamp", timeStamp);
            input.put("deviceuid", Constants.android_DeviceId);
            input.put("device_id", Constants.android_DeviceId);

            // Both login branches read the same stored user data. Without stored user data the
            // contact keys are left out even for an identified report.
            if (!Constants.isReportIssueAnonymously) {
                if (Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {

                    UserInfo user = AppPreference.getInstance(getActivity()).getUserData();
                    if (user != null) {
                        input.put("first_name", user.getFirstName());
                        input.put("last_name", user.getLastName());
                        input.put("email", user.getEmail());
                        input.put("phone", user.getPhoneNumber());
                    }

                } else {
                    UserInfo user = AppPreference.getInstance(getActivity()).getUserData();
                    if (user != null) {
                        input.put("first_name", user.getFirstName());
                        input.put("last_name", user.getLastName());
                        input.put("email", user.getEmail());
                        input.put("phone", user.getPhoneNumber());
                    }
                }
            }


            input.put("type", Constants.CATEGORY_TYPE);
            input.put("type_id", Constants.CATEGORY_TYPE_ID);
            input.put("name", Constants.CATEGORY_NAME);

            input.put("issue_cat_id", Constants.ISSUE_CAT_ID);



            // Joins the selected subcategory names with "|" and drops the last bar:
            // ["Pothole","Crack"] gives "Pothole|Crack|" and then "Pothole|Crack".
            if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
                String subName = "";
                for (RaiSubcategory mSubcat : Constants.mSubcategoryList) {
                    subName = subName + mSubcat.getRaiSubcat_name() + "|";
                }
                input.put("subtype", subName.substring(0, subName.length() - 1));
            } else {
                // A stored subcategory name of "0" is sent as an empty subtype.
                input.put("subtype", Constants.subCat_Name.equalsIgnoreCase("0") ? "" : Constants.subCat_Name);
            }

            JSONArray mSubType = new JSONArray();

            if(raiSubcategories != null){
                for (int i = 0; i < raiSubcategories.size(); i++){
                    mSubType.put(raiSubcategories.get(i).toJSONObject());
                }
            }

            input.put("SELECTED_SUB_TYPE", mSubType);


            // Get all saved address
            String[] rai_submitAdd = AppPreference.getInstance(getActivity()).getRAILocationDATA();
            // The stored location must have exactly nine entries, read by index. 0 is the
            // coordinate flag, 1 and 2 are address lines, 3 is the pole number, 4 and 5 are
            // latitude and longitude, and 6 to 8 are city, state and zip.
            if (rai_submitAdd != null && rai_submitAdd.length == 9) {

                String lat = rai_submitAdd[4].equals("") ? "0" : rai_submitAdd[4];
                String lng = rai_submitAdd[5].equals("") ? "0" : rai_submitAdd[5];

                String address = "";
                // Joins the two address entries with ", " only when both have text: "Main St" and
                // "Apt 2" give "Main St, Apt 2", and an empty first line gives just "Apt 2".
                if (rai_submitAdd[1].trim().length() > 0) {
                    address = rai_submitAdd[1].trim();
                }
                if (rai_submitAdd[2].trim().length() > 0) {
                    if (!address.trim().isEmpty())
                        address = address + ", ";
                    address = address + rai_submitAdd[2].trim();
                }

                // A flag of "false" sends the address text as location. Otherwise "lat,lng" is
                // sent unless either value is exactly "0.0", which falls back to the address text.
                if (rai_submitAdd[0].equalsIgnoreCase("false")) {
                    input.put("location", address);
                } else {
                    if (lat.equalsIgnoreCase("0.0") || lng.equalsIgnoreCase("0.0")) {
                        input.put("location", address);
                    } else {
                        String locValue = lat + "," + lng;
                        input.put("location", locValue);
                    }
                }
                input.put("address", address);

                input.put("RAI_STREET", rai_submitAdd[1].toString());
                input.put("RAI_CITY", rai_submitAdd[6].toString());
                input.put("RAI_STATE", rai_submitAdd[7].toString());
                input.put("RAI_ZIP", rai_submitAdd[8].toString());

                // Geocoder extras are added only when the nine-entry location was found.
                addGeoResultExtraInput(input);
            }

            // For valet number
            if (Utils.isValet_Menu) {
                // Valet reports replace whatever location was set above with fixed values.
                input.put("location", "0,0");
                input.put("address", "valet");
            }

            input.put("notes", edt_addNotes.getText().toString());

            // Compares the category type, lower-cased, with entries of Constants.RAI_TYPE, and
            // adds the extra block for that type. Index 4 adds vehicles, 3 a pole number, 2
            // inspection details, 5 crime parties, 6 an officer commendation, and 7 or 8 form data
            // plus vehicles.
            if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[4])) {
                addCarInfoInAPIRequest(input);
            }else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {

                JSONObject streetLight_Info = new JSONObject();
                // Without the nine-entry location the pole info goes out as an empty object.
                if (rai_submitAdd != null && rai_submitAdd.length == 9) {
                    streetLight_Info.put("pole_number", rai_submitAdd[3]);
                }

                input.put("light_pole_info", streetLight_Info);

            } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[2])) {

                JSONObject inspection_Info = new JSONObject();

                String[] inspectionDetail = AppPreference.getInstance(getActivity()).getRAIInspectionData();
                // Inspection data needs exactly eight entries; only indexes 0, 1, 3, 5, 6 and 7
                // are sent.
                if (inspectionDetail != null && inspectionDetail.length == 8) {

                    // Get current Time
                    Calendar cal = Calendar.getInstance();
                    // Calendar.HOUR is the 12-hour field and the numbers are not padded, so 15:05
                    // gives "3:5 " followed by entry 0, and noon gives hour 0.
                    String valS = cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + " " + inspectionDetail[0];
                    inspection_Info.put("TimeString", valS);
                    inspection_Info.put("permitno", inspectionDetail[1]);
                    inspection_Info.put("permitType", inspectionDetail[3]);
                    inspection_Info.put("inspectionCode", inspectionDetail[5]);
                    inspection_Info.put("ContactNameOnsite", inspectionDetail[6]);
                    inspection_Info.put("ContactPhoneOnsite", inspectionDetail[7]);
                    inspection_Info.put("street", "");
                    inspection_Info.put("cross", "");
                }

                input.put("inspection_info", inspection_Info);
            }else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[5])) {

                JSONObject crimeInfo = new JSONObject();
                JSONArray offenderInfo = getOffenderJArray();
                JSONArray victimInfo = getVictimJArray();
                JSONArray witnessInfo = getWitnessJArray();

                crimeInfo.put("offenderInfo", offenderInfo);
                crimeInfo.put("victimInfo", victimInfo);
                crimeInfo.put("witnessInfo", witnessInfo);

                input.put("crimeInfo", crimeInfo);
            }else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[6])) {

                JSONObject officerInfo = new JSONObject();
                JSONArray commenderInfo = getCommendJArray();
                officerInfo.put("commend", commenderInfo);
                input.put("commendOfficer", officerInfo);
            }else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[7]) ||
                    Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[8])) {
                // Form answers go out twice: as a caption-to-value object and as an ordered array
                // with types and sort order.
                input.put("form_data", getFormDataJSON());
                input.put("new_form_data", getNewFormDataJSON());
                addCarInfoInAPIRequest(input);
            }

            // A coordinate of exactly 0, which includes a missing argument, is sent as an empty
            // string.
            input.put("RAI_LAT", userLat == 0 ? "" : userLat);
            input.put("RAI_LONG", userLong == 0 ? "" : userLong);
            input.put("share_options", publicIssueRadioBtn.isChecked() ? "public" : "private");
            input.put("files_metadata", getFileMetaDataJSON());
            input.put("api_version", "6.0");

            // The web-login session key takes precedence. Otherwise the app session id is used if
            // session data exists and the user is logged in. Anonymous reports still carry a
            // session key when one applies.
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getActivity()).isUserLogin()) {
                input.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            }else if(AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()){
                input.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }

            // Any exception in this block stops filling input but does not stop submission; the
            // zip step runs with the keys put so far.
            if(Constants.RAI_CONTACT_INFO != null){
                input.put("report_contact_info", Constants.RAI_CONTACT_INFO);
            }
        } catch (Exception e) {

        }

        // Named from the current millis, e.g. "1700000000000_images.zip", in the cache "Sync"
        // folder. mkdir's result is ignored, so an existing folder is fine.
        String zipFileName = System.currentTimeMillis() + "_images" + ".zip";
        Functions functions = new Functions();

        File cacheFolder = new File(getActivity().getCacheDir(), "Sync");
        cacheFolder.mkdir();

        zipFile = new File(cacheFolder, zipFileName);

        ZIPCreatorTask creatorTask = new ZIPCreatorTask(getActivity(), input, mediaObjects, zipFile.getAbsolutePath(),false, false) {
            @Override
            protected void onPostExecute(String entity) {

                // if don't have any media file
                if (entity == null && input != null) {
                    System.out.println("Getting entity without zip so creating new entity with blank zip parameter");
                    try {
                        input.put("zip_files", "");
                    } catch (JSONException e) {
                    }

                    try {
                        entity = input.toString();
                    } catch (Exception e) {
                    }
                }

                if (entity != null) {
                    RaiAddNotes_Fr.this.newJsonObject = new JSONObject();
                    // One offline timestamp goes into issue_details and is passed on to both the
                    // upload and the offline store, so both refer to the same value.
                    long offlineTimestamp = Functions.getOfflineTimestamp();
                    try {
                        // Moves the "zip_files" value from the issue details to the wrapper's
                        // "images.zip" key, then removes it from the details.
                        RaiAddNotes_Fr.this.newJsonObject.put("images.zip", input.opt("zip_files"));
                        input.remove("zip_files");
                        input.put(Constants.offline_timestamp, offlineTimestamp);
                        RaiAddNotes_Fr.this.newJsonObject.put("api_version", "6.0");
                        RaiAddNotes_Fr.this.newJsonObject.put("issue_details", input);
                    } catch (JSONException e) {
                    }

                    // The network check calls back asynchronously. Online goes to the upload;
                    // offline goes straight to showSuccessDialog with the details so they can be
                    // stored for sync.
                    Constants.isOnline(RaiAddNotes_Fr.this.getContext(),new Callback<Boolean>() {
                        @Override
                        public void reply(Boolean isNetworkAvailable) {
                            try {
                                if (isNetworkAvailable != null && isNetworkAvailable) {
                                    call_SubmitAPI(APIConstant.getReportAndIssueAPI(), RaiAddNotes_Fr.this.newJsonObject, offlineTimestamp);
                                } else {
                                    showSuccessDialog(false, RaiAddNotes_Fr.this.newJsonObject.optJSONObject("issue_details"), RaiAddNotes_Fr.this.zipFile, RaiAddNotes_Fr.this.mediaObjects, offlineTimestamp, "","");
                                    MainActivity.dismissProgressDialog();
                                }
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    });
                }
                super.onPostExecute(entity);
            }
        };
        // The progress dialog opens before the zip task starts. It is dismissed by the offline
        // branch, the callback's fail, network-error and token paths, or response parsing.
        MainActivity.showProgressDialog();
        creatorTask.execute();
    }

    /**
     * Adds each geocoder field that is non-null. The magic key is also skipped when it is blank,
     * and nothing is added when geoResult is null.
     */
    private void addGeoResultExtraInput(JSONObject input) {
        try {
            if (this.geoResult != null) {
                String addrLine1 = geoResult.getAddressLine1();
                String addrLine2 = geoResult.getAddressLine2();
                String unit = geoResult.getUnit();
                String magicKey = geoResult.getMagicKey();

                if (addrLine1 != null) {
                    input.put("addressline1", addrLine1);
                }

                if (addrLine2 != null) {
                    input.put("addressline2", addrLine2);
                }

                if (unit != null) {
                    input.put("unit", unit);
                }

                if (magicKey != null && magicKey.trim().length() > 0) {
                    input.put("magic_key", magicKey);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Walks vehicle slots 0 to vehicalIndex inclusive, so vehicalIndex 1 checks two slots. Slots
     * with no data or without exactly seven entries are skipped, and only entries 0, 2, 4 and 6
     * are sent.
     */
    private void addCarInfoInAPIRequest(JSONObject input) {
        try {
            JSONArray carInfoArray = new JSONArray();
            for (int j = 0; j <= Constants.vehicalIndex; j++) {
                if (AppPreference.getInstance(getActivity()).hasRAIVehicleData(j)) {
                    String[] vehicleDetail = AppPreference.getInstance(getActivity()).getRAIVehicleData(j);
                    if (vehicleDetail != null && vehicleDetail.length == 7) {
                        JSONObject car_Info = new JSONObject();
                        car_Info.put("plate_number", vehicleDetail[0]);
                        car_Info.put("make", vehicleDetail[2]);
                        car_Info.put("model", vehicleDetail[4]);
                        car_Info.put("color", vehicleDetail[6]);
                        carInfoArray.put(car_Info);
                    }
                }
            }

            // car_info is added only when at least one vehicle was read.
            if (carInfoArray.length() > 0) {
                input.put("car_info", carInfoArray);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends issue_details as one part and the zip as a file only when attachments exist. The
     * callback keeps the details and the zip so a failure can still be stored offline.
     */
    private void call_SubmitAPI(String api, JSONObject input, long   offlineTimestamp ) {
        ReportAnIssueAPIController controller =
                ReportAnIssueAPIController.getController(getActivity());
        controller.addPart("issue_details", input.optJSONObject("issue_details").toString());

        if(mediaObjects != null && mediaObjects.size() > 0) {
            controller.postZipFile(zipFile, null);
        }
        controller.setWebControllerCallback(getReportAnIssueAPIControllerCallback(input.optJSONObject("issue_details"), zipFile, offlineTimestamp));
        controller.postData().startWebService();
    }

    /**
     * Success goes to response parsing. Failure and network error show the failure path with the
     * details for offline storage. Token expiry only closes the progress dialog.
     */
    private WebControllerCallback getReportAnIssueAPIControllerCallback(final JSONObject issueDetails, final File zipFile, final long offlineTimestamp) {
        return new WebControllerCallback<String>() {
            @Override
            public void postSuccess(String response) {
                parseReportAnIssueAPIControllerResponse(response);
            }

            @Override
            public void postFail(APIController controller, String message) {
                MainActivity.dismissProgressDialog();
                showSuccessDialog(false, issueDetails, zipFile, mediaObjects, offlineTimestamp, message,"");
            }

            @Override
            public void pre() {
            }

            @Override
            public void onNetworkError() {
                MainActivity.dismissProgressDialog();
                showSuccessDialog(false, issueDetails, zipFile, mediaObjects, offlineTimestamp, "","");
            }

            @Override
            public void onTokenExp() {
                MainActivity.dismissProgressDialog();
            }
        };
    }

    /**
     * Reads response_status.response_code. 0 shows the failure dialog and toasts any message; 1
     * shows success with "#" plus the work order, e.g. "#1234". Other codes only close the
     * progress dialog.
     */
    private void parseReportAnIssueAPIControllerResponse(String responseString) {

        try {
            JSONObject responseResult = new JSONObject(responseString);
            JSONObject responseObj = responseResult.getJSONObject("response_status");
            int status = responseObj.optInt("response_code", 0);
            String message = responseObj.optString("response_message", "");

            if (status == 0) {
                // Details are passed as null here, so a rejected report is not stored for offline
                // sync.
                showSuccessDialog(false, null, null, null, 0,message,"");

                if (!message.equalsIgnoreCase(""))
                    Functions.showToast(getActivity(), message);
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            } else if (status == 1) {
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
                showSuccessDialog(true, null, null, null, 0,"","#"+responseObj.optString("work_order", ""));
            }

        }catch(JSONException e){
            // A response that is not valid JSON is treated as a failure; the zip is removed and
            // nothing is stored offline.
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
            showSuccessDialog(false, null, null, null, 0,"","");
        }
        MainActivity.dismissProgressDialog();
    }

    /**
     * Shows both the result dialog for success and for failure. With offline storing on, a failure
     * that carries issue details is first saved to the sync DB and then shown as a success.
     */
    private void showSuccessDialog(boolean isSuccessForceTrue, JSONObject issueDetails, File zipFile, List<MediaObject> mediaObjects, long offlineTimestamp, String errorMessage, String requestNo) {

        try {
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rai_confirmation_dialog);

            CustomTextView rai_call_Title = (CustomTextView) dialog.findViewById(R.id.dialogHeader);
            CustomTextView rai_msgBody = (CustomTextView) dialog.findViewById(R.id.message_body);
            CustomTextView rai_msgBodyTitle = (CustomTextView) dialog.findViewById(R.id.message_Title);
            rai_msgBodyTitle.setVisibility(View.GONE);
            WebView rai_msgWebBody = (WebView) dialog.findViewById(R.id.webview);

            CustomTextView rai_cancel_Bt = (CustomTextView) dialog.findViewById(R.id.rai_cancel_Bt);
            CustomTextView rai_finish_Bt = (CustomTextView) dialog.findViewById(R.id.rai_new_report);
            CustomTextView rai_call_finish = (CustomTextView) dialog.findViewById(R.id.rai_finish_Bt);

            rai_msgWebBody.getSettings().setJavaScriptEnabled(true);
            rai_msgWebBody.getSettings().setDomStorageEnabled(true);

            // The request number fills the title template and the title may use two lines.
            if (requestNo != null && requestNo.length() > 0) {
                rai_call_Title.setText(String.format(getResources().getString(R.string.report_submitted), requestNo));
                rai_call_Title.setMaxLines(2);
            }

            String autoResponseMessage = "";

            boolean isCityOfflineStoringEnable = AppPreference.getInstance(getContext()).isOfflineStoringEnable();

            Log.e(TAG, "isSuccess: >>>"+isSuccessForceTrue);
            Log.e(TAG, "issueDetail: >>>"+issueDetails);
            Log.e(TAG, "city level flag: isOfflineEnable >>>"+isCityOfflineStoringEnable);

            // Saves for later sync only when the result is not a success, details exist and the
            // city allows offline storing.
            if (!isSuccessForceTrue && issueDetails != null && isCityOfflineStoringEnable) {
                SyncDBHelper.getInstance(getContext()).saveRAISubmitData(issueDetails,zipFile,mediaObjects,offlineTimestamp,userLat,userLong);
            }

            // After that save the report counts as accepted. For example, a network error with
            // offline storing on shows the success layout, while the same error with it off shows
            // the failure layout with "Try again".
            if (isCityOfflineStoringEnable && issueDetails != null) {
                isSuccessForceTrue = true;
            }

            if (isSuccessForceTrue) {
                // Cleared so the next report gets a fresh timestamp.
                timeStamp = "";
                if (raiCategories != null && raiCategories.size() > 0) {

                    // Offline, the web body shows the offline title text and the plain body the
                    // offline message. Online, subcategory auto-response text wins over the first
                    // category's. No text is chosen when no categories were loaded.
                    if(!Constants.isOnline(getContext())){
                        autoResponseMessage = getResources().getString(R.string.offline_rai_alert_title);
                        rai_msgBody.setText(getResources().getString(R.string.offline_rai_alert_body));
                    } else if (Constants.selSubcat_autoresponse_text != null
                            && Constants.selSubcat_autoresponse_text.length() > 0) {
                        autoResponseMessage = Constants.selSubcat_autoresponse_text;
                    } else {
                        autoResponseMessage = raiCategories.get(0).getRai_cat_autoresponse_text().toString();
                    }
                }

                if (Utils.isValet_Menu) {
                    rai_cancel_Bt.setVisibility(View.GONE);
                    rai_finish_Bt.setVisibility(View.GONE);
                }

            } else {
                // The failure layout relabels the two buttons as Close and Try again and shows the
                // error message.
                rai_call_Title.setText(getActivity().getString(R.string.report_submission_failed));
                rai_msgBody.setText(errorMessage);
                rai_cancel_Bt.setText(getResources().getString(R.string.close));
                rai_finish_Bt.setText(getResources().getString(R.string.try_again));
            }

            // Auto-response text is HTML and shows in the web view only when non-empty.
            if(autoResponseMessage != null && autoResponseMessage.length() > 0) {
                rai_msgWebBody.loadDataWithBaseURL(null, Functions.getHtmlData(autoResponseMessage, false, true, "-1"), "text/html", "UTF-8", null);
                rai_msgWebBody.setVisibility(View.VISIBLE);
            }


            if (Utils.isValet_Menu) {
                // Valet mode replaces every "report" in the body text with "request".
                rai_msgBody.setText(rai_msgBody.getText().toString().replace("report", "request"));
            }

            // The listeners need a final copy because the offline-storing rule may have changed
            // the parameter.
            final boolean finalIsSuccessForceTrue = isSuccessForceTrue;

            rai_cancel_Bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isBtClicked) {
                        isBtClicked = true;
                        if (finalIsSuccessForceTrue) {
                            dialog.dismiss();
                            // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the "RAI_LIST" entry is
                            // popped too before My Reports opens.
                            getActivity().getSupportFragmentManager().popBackStack("RAI_LIST", 1);
                            goto_MyReports();
                        } else {
                            // Closing the failure dialog drops the timestamp, so a later submit
                            // counts as a new report.
                            timeStamp = "";
                            dialog.dismiss();
                        }
                    }
                }
            });
            rai_finish_Bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBtClicked) {
                        isBtClicked = true;
                        dialog.dismiss();
                        if (finalIsSuccessForceTrue) {
                            removePreference_N_back();
                        } else {
                            // Retries with the current inputs. timeStamp was not cleared on this
                            // path, so the retry reuses it.
                            callSubmit();
                        }
                    }
                }
            });
            rai_call_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBtClicked) {
                        isBtClicked = true;
                        dialog.dismiss();
                        goto_dashBoard();
                    }
                }
            });

            // Each new dialog starts with its buttons enabled again.
            isBtClicked = false;

            // Sets the accessibility description to the auto-response as plain text followed by
            // the body text.
            rai_msgBody.setContentDescription(Html.fromHtml(autoResponseMessage).toString() + "\n" + rai_msgBody.getText());
            // For a user who has stored info while offline, a toast replaces the dialog.
            if (isOfflineRaiForNoneCityType && !Constants.isOnline(getContext())) {
                Functions.showToast(getActivity(), getResources().getString(R.string.offline_rai_error));
            } else {
                dialog.show();
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Clears the selection statics and the stored step forms, then pops back to the second
     * back-stack entry inclusively, leaving only the first. Unlike goto_MyReports it keeps
     * selCategory and the category type values.
     */
    private void removePreference_N_back() {

        try {
            Constants.selSubcategory = -1;
            Constants.selCategory_id = "";
            Constants.selSubcategory_id = "";
            Constants.selSubcat_autoresponse_text = "";
            Constants.RAI_CategoryName = "";
            Constants.subCat_Name = "";
            Constants.Inspect_street = "";
            Constants.Inspect_cross = "";
            Constants.performOn_zero = true;
            Constants.goto_Location = false;
            Constants.goto_Inspection = false;
            Constants.goto_Vehicle = false;
            Constants.goto_Addnotes = false;
            Constants.goto_Offender = false;
            Constants.goto_Victim = false;
            Constants.goto_Witness = false;
            Constants.goto_CommendOfficer = false;
            Constants.goto_FormData = false;

            AppPreference.getInstance(getActivity()).removeLocationForm();
            AppPreference.getInstance(getActivity()).removeInspectionForm();
            for (int i = 0; i <= Constants.vehicalIndex; i++) {
                AppPreference.getInstance(getActivity()).removeVehicleForm(i);
            }
            AppPreference.getInstance(getActivity()).removeOffender();
            AppPreference.getInstance(getActivity()).removeVictim();
            AppPreference.getInstance(getActivity()).removeWitness();
            AppPreference.getInstance(getActivity()).removeCommander();

            AppPreference.getInstance(getActivity()).removeFormData();

            FragmentManager fManager = MainActivity.instance.getSupportFragmentManager();
            fManager.findFragmentByTag("REPORTISSUE");
            // Throws when the back stack has fewer than two entries; the exception is only logged.
            fManager.popBackStack(fManager.getBackStackEntryAt(1).getId(), 1);
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Does the same reset as removePreference_N_back and also clears the category type, id, issue
     * id and access values. It then replaces the content frame with My Reports.
     */
    private void goto_MyReports() {
        Constants.selCategory = -1;
        Constants.selSubcategory = -1;
        Constants.selCategory_id = "";
        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text = "";
        Constants.RAI_CategoryName = "";
        Constants.subCat_Name = "";
        Constants.Inspect_street = "";
        Constants.Inspect_cross = "";
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        for (int i = 0; i <= Constants.vehicalIndex; i++) {
            AppPreference.getInstance(getActivity()).removeVehicleForm(i);
        }
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();

        AppPreference.getInstance(getActivity()).removeFormData();

        Constants.CATEGORY_TYPE = "";
        Constants.CATEGORY_TYPE_ID = "";
        Constants.ISSUE_CAT_ID = "";
        Constants.ISSUE_ACCESS = "";
        Constants.ENABLE_DUPLICATE_ISSUE = false;
        MainActivity.showProgressDialog();
        // Shows the progress dialog and then calls hideHandler with 500.
        MainActivity.hideHandler(500);

        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        Constants.businessPager_Pos = 0;

        Constants.canCall_MyReport_Content = true;
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment mFragment = new MyReports_Fr();
        mFragmentTransaction.replace(R.id.content_frame, mFragment);
        // The back-stack entry is named after the class of the fragment being replaced. If the
        // frame is empty this throws, and nothing catches it here.
        mFragmentTransaction.addToBackStack(mFragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        mFragmentTransaction.commit();
    }

    /**
     * Does the fullest reset of the report statics and stored forms, then shows the dashboard for
     * the stored dashboard type. Category type goes back to RAI_TYPE[0], and the login prompt flag
     * is set again.
     */
    private void goto_dashBoard() {

        Constants.selCategory = -1;
        Constants.selSubcategory = -1;
        Constants.selCategory_id = "";
        Constants.RAI_CategoryName = "";
        Constants.subCat_Name = "";
        Constants.Inspect_street = "";
        Constants.Inspect_cross = "";
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        for (int i = 0; i <= Constants.vehicalIndex; i++) {
            AppPreference.getInstance(getActivity()).removeVehicleForm(i);
        }
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();

        AppPreference.getInstance(getActivity()).removeFormData();

        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        Constants.businessPager_Pos = 0;
        Constants.parent_id = "";
        Constants.parent_name = "";
        Constants.show_in_segment = false;
        Constants.subCategory_id = "";
        Constants.subCategory_name = "";
        Constants.content_id ="";
        Constants.content_name ="";
        Constants.show_list_category = true;
        Constants.enable_all_issues = false;
        Constants.isLocation_required = true;
        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text = "";
        Constants.CATEGORY_TYPE = Constants.RAI_TYPE[0];
        Constants.current_OpenCategory = 0;
        Constants.needToShowLogIn = true;

        MainActivity.menuSIndex = -1;

        // A single-menu app that opens its one dashboard menu returns here, without touching the
        // back stack.
        if(Constants.isOnlySingleRAIMenu && MainActivity.instance != null && MainActivity.instance.openSingleDashboardMenu()){
            return;
        }

        FragmentManager fManager = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = fManager.findFragmentById(R.id.content_frame);
        FragmentTransaction fTransaction = fManager.beginTransaction();

        // remove backstack
        if (fManager.getBackStackEntryCount() > 0) {
            // Popping the first entry inclusively empties the back stack. With no entries
            // popBackStack has nothing to pop.
            fManager.popBackStack(fManager.getBackStackEntryAt(0).getId(), 1);
        } else {
            fManager.popBackStack();
        }

        // Type 2 shows HomeVerticalFragment and every other type shows HomeFragment. Types 1 and
        // unknown values use the first background, 2 the second, 3 the full background, and 4 to 7
        // a transparent one.
        switch (AppPreference.getInstance(UILApplication.application).getDashboardType()) {
            case 1:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                Fragment classicMenuTab = new HomeFragment();
                fTransaction.replace(R.id.content_frame, classicMenuTab);
                break;
            case 2:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_second);
                Fragment HorizontalTab = new HomeVerticalFragment();
                fTransaction.replace(R.id.content_frame, HorizontalTab);
                break;
            case 3:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.full_background);
                Fragment homeVerticalNewFragment = new HomeFragment();
                fTransaction.replace(R.id.content_frame, homeVerticalNewFragment);
                break;
            case 4:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                Fragment fourthTab = new HomeFragment();
                fTransaction.replace(R.id.content_frame, fourthTab);
                break;
            case 5:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                Fragment fifthTab = new HomeFragment();
                fTransaction.replace(R.id.content_frame, fifthTab);
                break;
            case 6:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                Fragment sixthTab = new HomeFragment();
                fTransaction.replace(R.id.content_frame, sixthTab);
                break;
            case 7:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                Fragment sevenTab = new HomeFragment();
                fTransaction.replace(R.id.content_frame, sevenTab);
                break;
            default:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                Fragment defaultTab = new HomeFragment();
                fTransaction.replace(R.id.content_frame, defaultTab);
                break;
        }
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        fTransaction.commitAllowingStateLoss();
        fTransaction.remove(fragment);

        // Top-bar views are changed on the UI thread, because this method can run from a dialog
        // callback.
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.topbar_rl_bg.setBackgroundColor(Color.TRANSPARENT);
                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);

                Utils.setCityNumber(MainActivity.btn_city_no, true);

                MainActivity.actionbar_tv_title.setText("");
                MainActivity.instance.callHeader_HideShow();
            }
        });
    }

    /**
     * Maps each stored offender to fNameValue, lNameValue, emailValue and phoneValue. An entry
     * that throws is skipped, and a null list gives [].
     */
    private JSONArray getOffenderJArray() {

        JSONArray mOffenderArray = new JSONArray();

        ArrayList<Offender> myOffender = AppPreference.getInstance(getActivity()).getOffender();
        if (myOffender != null) {

            for (int i = 0; i < myOffender.size(); i++) {

                try {
                    JSONObject ms = new JSONObject();

                    Offender mOffender = myOffender.get(i);
                    ms.put("fNameValue", mOffender.getFname());
                    ms.put("lNameValue", mOffender.getLname());
                    ms.put("emailValue", mOffender.getEmail());
                    ms.put("phoneValue", mOffender.getPhone());
                    mOffenderArray.put(ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mOffenderArray;
    }

    private JSONArray getVictimJArray() {

        JSONArray mVictimArray = new JSONArray();
        ArrayList<Victim> myVictim = AppPreference.getInstance(getActivity()).getVictim();
        if (myVictim != null) {

            for (int i = 0; i < myVictim.size(); i++) {

                try {
                    JSONObject ms = new JSONObject();

                    Victim mVictim = myVictim.get(i);
                    ms.put("fNameValue", mVictim.getFname());
                    ms.put("lNameValue", mVictim.getLname());
                    ms.put("emailValue", mVictim.getEmail());
                    ms.put("phoneValue", mVictim.getPhone());
                    // Victims add agreeValue, taken from isWasVictim, to the four name and contact
                    // fields.
                    ms.put("agreeValue", mVictim.isWasVictim());
                    mVictimArray.put(ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mVictimArray;
    }

    private JSONArray getWitnessJArray() {

        JSONArray mWitnessArray = new JSONArray();
        ArrayList<Witness> myWitness = AppPreference.getInstance(getActivity()).getWitness();

        if (myWitness != null) {

            for (int i = 0; i < myWitness.size(); i++) {

                try {
                    JSONObject ms = new JSONObject();
                    Witness mWitness = myWitness.get(i);
                    ms.put("fNameValue", mWitness.getFname());
                    ms.put("lNameValue", mWitness.getLname());
                    ms.put("emailValue", mWitness.getEmail());
                    ms.put("phoneValue", mWitness.getPhone());
                    mWitnessArray.put(ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mWitnessArray;
    }

    /**
     * Only one commender is stored, so the array has at most one entry. An exception leaves it
     * empty.
     */
    private JSONArray getCommendJArray() {

        JSONArray mCommendArray = new JSONArray();
        try {
            Commender myCommender = AppPreference.getInstance(getActivity()).getCommander();

            if (myCommender != null) {
                JSONObject ms = new JSONObject();
                ms.put("fNameValue", myCommender.getFname());
                ms.put("lNameValue", myCommender.getLname());
                ms.put("emailValue", myCommender.getEmail());
                ms.put("phoneValue", myCommender.getPhone());
                mCommendArray.put(ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCommendArray;
    }

    /**
     * Maps each field's caption to its answer: type 1 sends the selected radio index as text,
     * types 2 to 7 send the entered value, and other types are left out. A repeated caption keeps
     * the last value.
     */
    private JSONObject getFormDataJSON(){
        JSONObject formData = new JSONObject();
        List<FormData> formDataList= AppPreference.getInstance(getActivity()).getFormData();
        if (formDataList != null) {

            for (int i = 0; i < formDataList.size(); i++) {

                try {
                    FormData mFormData = formDataList.get(i);
                    if(mFormData.getType()  == 1){
                        formData.put(mFormData.getCaption(), ""+mFormData.getSelectedRadio());
                    }else if(mFormData.getType() == 2 || mFormData.getType() == 3 || mFormData.getType() == 4 ||
                            mFormData.getType() == 5 || mFormData.getType() == 6 || mFormData.getType() == 7){
                        formData.put(mFormData.getCaption(), mFormData.getCaptionvalue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return  formData;
    }

    /**
     * Keeps every field in stored order with caption, type and sort_order. Types outside 1 to 7
     * get no enterdValue, and values are turned into strings, so null becomes "null".
     */
    private JSONArray getNewFormDataJSON(){
        JSONArray formDataAsArray = new JSONArray();
        List<FormData> formDataList= AppPreference.getInstance(getActivity()).getFormData();
        if (formDataList != null) {

            for (int i = 0; i < formDataList.size(); i++) {

                try {
                    FormData mFormData = formDataList.get(i);
                    JSONObject formDataObj = new JSONObject();
                    formDataObj.put("caption", mFormData.getCaption());
                    formDataObj.put("type", mFormData.getType());
                    formDataObj.put("sort_order", mFormData.getSort_order());
                    if(mFormData.getType()  == 1){
                        formDataObj.put("enterdValue", mFormData.getSelectedRadio() + "");
                    }else if(mFormData.getType() == 2 || mFormData.getType() == 3 || mFormData.getType() == 4 ||
                            mFormData.getType() == 5 || mFormData.getType() == 6 || mFormData.getType() == 7){
                        formDataObj.put("enterdValue", mFormData.getCaptionvalue() + "");
                    }
                    formDataAsArray.put(formDataObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return  formDataAsArray;
    }

    /**
     * Holds the three views of one attachment row while getContainerView fills it.
     */
    public static class ViewHolder {
        ImageView imageView;
        CustomTextView imgName;
        CustomTextView deleteBt;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroad();
    }

    private void unregisterBroad() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Starts from the category's flag, but any selected subcategory replaces it. The result is
     * true at the first subcategory that requires an attachment, otherwise the last one's false. A
     * required category with subcategories [false, false] gives false.
     */
    public boolean isImageRequiredOnReport() {
        // Throws if selRaiCategory is null; validateData does not catch it.
        boolean isImageRequired = Constants.selRaiCategory.isAttachmentRequired();
        if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
            for (RaiSubcategory mSubcat : Constants.mSubcategoryList) {
                isImageRequired = mSubcat.isAttachmentRequired();
                if(isImageRequired)
                    break;
            }
        }
        return isImageRequired;
    }

    /**
     * Fills the shared MainActivity.cityInfo from the DB when it is null or empty, then returns
     * its first entry, or null when there is none or on error.
     */
    private CityInfo getCityInfo() {
        try {
            CityInfo cityInfo = null;

            if (MainActivity.cityInfo == null || MainActivity.cityInfo.size() == 0) {
                DBParser _dbOpenHelper = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                MainActivity.cityInfo = _dbOpenHelper.getCityInfo(MainActivity.instance);
            }

            if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                cityInfo = MainActivity.cityInfo.get(0);
            }
            return cityInfo;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

}
