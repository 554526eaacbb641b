/*
 * Collects a one-to-five rating, a written note and optional images for either a report or a
 * business, then posts them to one of two rating endpoints. Rating taps set mSelectedRatingIndex
 * and redraw the bar, while camera and gallery results append MediaObject entries and rebuild the
 * image strip. Submitting validates the input and then either submits at once, shows a login
 * dialog, or opens WebLoginActivity, whose "WEB_LOGIN_FEEDBACK" local broadcast later calls
 * callSubmit. callSubmit builds the request JSON and runs ZIPCreatorTask in the background, and
 * its onPostExecute nests that JSON under "rating_details" and posts it with zipFile. The response
 * parser deletes zipFile once the call finishes, and mFrom, set from the arguments, decides which
 * endpoint is used.
 */
package com.my.city.app.RAI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gun0912.tedpermission.PermissionListener;
import com.image.ImageUtils;
import com.image.MediaObject;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitBuzzFeedbackAPIController;
import com.my.city.app.apicontroller.SubmitRAIRatingAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.Report;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ZIPCreatorTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackNoteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only when the FROM argument equals FROM_REPORT, and read by callSubmit for "report_id".
     */
    private Report mReport;
    /**
     * Set only when the FROM argument equals FROM_BUZZ, and read by callSubmit for "business_id",
     * which takes precedence over the report id.
     */
    private Business mBusiness;
    /**
     * Argument key whose value, compared ignoring case, chooses between report mode and business
     * mode.
     */
    public static final String FROM = "from";
    public static final String FROM_REPORT = "from_report";
    public static final String FROM_BUZZ = "from_buzz";
    private ImageView mRate1, mRate2, mRate3, mRate4, mRate5;
    private View mIVRate1, mIVRate2, mIVRate3, mIVRate4, mIVRate5;
    private EditText mEdtNote;
    private BroadcastReceiver mLoginReceiver;
    private String mFrom;
    /**
     * Replaced on every getContainerView call, so it only ever refers to the most recently built
     * row.
     */
    private RaiAddNotes_Fr.ViewHolder holder;
    private LinearLayout mediaListView;
    /**
     * MediaStore URI the camera writes into, saved in onSaveInstanceState so the TAKE_PHOTO result
     * can still find the image if the fragment is recreated while the camera is open.
     */
    private Uri mCapturedImageURI;
    /**
     * Images in display order, and a row's delete tag is its index in this list, so removals must
     * be followed by a full rebuild.
     */
    List<MediaObject> mediaObjects = new ArrayList<>();
    private JSONObject newJsonObject;

    /**
     * Zero means no rating is chosen, and otherwise it holds the 1 to 5 tag of the tapped view. In
     * business mode it starts from the "position" argument.
     */
    private int mSelectedRatingIndex = 0;
    /**
     * Assigned in callSubmit and deleted in parseAPIResponse, so the two must refer to the same
     * file.
     */
    private File zipFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the capture URI before anything else so a camera result delivered after
        // recreation is not lost.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
        }
        // Assumes arguments were supplied. A FROM value that is neither constant leaves both beans
        // null, so neither id is added to the request.
        mFrom = getArguments().getString(FROM, "");
        if (mFrom.equalsIgnoreCase(FROM_REPORT)) {
            mReport = (Report) getArguments().getSerializable("data");
        } else if (mFrom.equalsIgnoreCase(FROM_BUZZ)) {
            mBusiness = (Business) getArguments().getSerializable("data");
            mSelectedRatingIndex = getArguments().getInt("position", 0);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance.
        setupBroadcast();
    }

    private void setupBroadcast() {
        try {
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        Print.printMessage("Call Broadcast RaiAddNote");
                        // Clears the anonymous flag before submitting, because this broadcast
                        // follows a completed web login.
                        Constants.isReportIssueAnonymously = false;
                        callSubmit();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("WEB_LOGIN_FEEDBACK");
            // Needs the fragment to be attached, since getActivity supplies the context for
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, intentFilter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captured_image_uri", mCapturedImageURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_feedback, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * Each rating has two views, an icon and its backing view, tagged with the same number so a
     * tap on either selects the same rating.
     */
    private void initUI(View view) {

        view.findViewById(R.id.rai_submitBt).setOnClickListener(this);
        view.findViewById(R.id.iv_takePic).setOnClickListener(this);
        view.findViewById(R.id.iv_uploadPic).setOnClickListener(this);
        mEdtNote = (EditText) view.findViewById(R.id.edt_addNotes);
        mediaListView = (LinearLayout) view.findViewById(R.id.mediaListView);

        mRate1 = (ImageView) view.findViewById(R.id.iv_rate1);
        mIVRate1 = view.findViewById(R.id.ivRate1);
        mRate1.setTag(1);
        mIVRate1.setTag(1);
        mIVRate1.setOnClickListener(this);
        mRate1.setOnClickListener(this);

        mRate2 = (ImageView) view.findViewById(R.id.iv_rate2);
        mIVRate2 = view.findViewById(R.id.ivRate2);
        mRate2.setTag(2);
        mIVRate2.setTag(2);
        mIVRate2.setOnClickListener(this);
        mRate2.setOnClickListener(this);


        mRate3 = (ImageView) view.findViewById(R.id.iv_rate3);
        mIVRate3 = view.findViewById(R.id.ivRate3);
        mRate3.setTag(3);
        mIVRate3.setTag(3);
        mIVRate3.setOnClickListener(this);
        mRate3.setOnClickListener(this);


        mRate4 = (ImageView) view.findViewById(R.id.iv_rate4);
        mIVRate4 = view.findViewById(R.id.ivRate4);
        mRate4.setOnClickListener(this);
        mIVRate4.setOnClickListener(this);
        mRate4.setTag(4);
        mIVRate4.setTag(4);


        mRate5 = (ImageView) view.findViewById(R.id.iv_rate5);
        mIVRate5 = view.findViewById(R.id.ivRate5);
        mRate5.setOnClickListener(this);
        mIVRate5.setOnClickListener(this);
        mRate5.setTag(5);
        mIVRate5.setTag(5);


        // Draws the initial state, which in business mode may already show the rating passed as
        // "position".
        updateRatingBars();
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.rai_submitBt) {
                onSubmit();
            } else if (view.getId() == R.id.iv_takePic) {
                onTakePic();
            } else if (view.getId() == R.id.iv_uploadPic) {
                onUploadPic();
            } else {
                // Any other click falls through to the rating check, which ignores views that are
                // not rating views.
                checkRatingClickAndHandle(view);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void checkRatingClickAndHandle(View view) {
        try {
            if (view.getId() == R.id.iv_rate1
                    || view.getId() == R.id.iv_rate2
                    || view.getId() == R.id.iv_rate3
                    || view.getId() == R.id.iv_rate4
                    || view.getId() == R.id.iv_rate5
                    || view.getId() == R.id.ivRate1
                    || view.getId() == R.id.ivRate2
                    || view.getId() == R.id.ivRate3
                    || view.getId() == R.id.ivRate4
                    || view.getId() == R.id.ivRate5) {
                // The tag was set as an int in initUI, so this cast unboxes it. For example,
                // tapping ivRate3 yields 3.
                mSelectedRatingIndex = (int) view.getTag();
                updateRatingBars();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void updateRatingBars() {
        try {
            // Resets every view first so the previous selection is cleared before one rating is
            // highlighted.
            mIVRate5.setBackgroundColor(Color.WHITE);
            mIVRate4.setBackgroundColor(Color.WHITE);
            mIVRate3.setBackgroundColor(Color.WHITE);
            mIVRate2.setBackgroundColor(Color.WHITE);
            mIVRate1.setBackgroundColor(Color.WHITE);
            mRate1.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate2.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate3.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate4.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate5.setColorFilter(getResources().getColor(R.color.rating_color));
            // For example, index 4 tints only mRate4 and fills ivRate4 with the selected colour.
            // Only the end positions 1 and 5 use the rounded left and right drawables, and index 0
            // leaves everything in the reset state.
            if (mSelectedRatingIndex > 0) {
                if (mSelectedRatingIndex == 1) {
                    mRate1.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate1.setBackground(getResources().getDrawable(R.drawable.rounded_rating_left));
                } else if (mSelectedRatingIndex == 2) {
                    mRate2.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate2.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
                } else if (mSelectedRatingIndex == 3) {
                    mRate3.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate3.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
                } else if (mSelectedRatingIndex == 4) {
                    mRate4.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate4.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
                } else if (mSelectedRatingIndex == 5) {
                    mRate5.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate5.setBackground(getResources().getDrawable(R.drawable.rounded_rating_right));
                }
            }
        } catch (Exception e) {
        }
    }

    private void onUploadPic() {
        // Both the granted and the denied callbacks open the gallery picker, so a denial does not
        // block image selection.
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
    }

    private void onTakePic() {
        // Unlike the gallery path, a denial does nothing here and the camera is not launched.
        checkStoragePermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                takePhoto();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        });
    }

    public void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "sdfsdfs.png");
        // Inserts an empty MediaStore row so the camera has a target URI. The URI is kept in the
        // field for onActivityResult.
        mCapturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        if (UILApplication.application != null) {
            // Flags the application that an external camera or gallery app is open before leaving
            // the screen.
            UILApplication.application.setIsOpenCameraGalleryApp(true);
        }
        // The request code is the ordinal of TAKE_PHOTO, and onActivityResult matches against the
        // same ordinals.
        startActivityForResult(intent, Functions.MediaCallingType.TAKE_PHOTO.ordinal());
    }

    public void getSingleImage(final boolean isAllowMultiSelection) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // With true the picker allows multiple selection, but the request code stays SINGLE_IMAGE,
        // so only data.getData() is read for the result.
        if (isAllowMultiSelection == true) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (UILApplication.application != null) {
            UILApplication.application.setIsOpenCameraGalleryApp(true);
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Functions.MediaCallingType.SINGLE_IMAGE.ordinal());
    }

    private void onSubmit() {
        try {
            // Checks the rating first, then the trimmed note. A note of only spaces is rejected.
            if (mSelectedRatingIndex <= 0) {
                showToast("Please select rating.");
                return;
            }
            if (mEdtNote.getText().toString().trim().length() == 0) {
                showToast("Please enter your feedback.");
                return;
            }

            submitFeedback();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void submitFeedback() {
        checkUserLogin();
    }

    private void populateGridView() {
        // Rebuilds every row from scratch so the delete tags always match the current list
        // indices.
        mediaListView.removeAllViews();
        if (mediaObjects.size() > 0) {
            for (int i = 0; i < mediaObjects.size(); i++) {
                View view = getContainerView(i);
                mediaListView.addView(view);
            }
        }
    }

    public View getContainerView(int position) {
        View vi = null;

        vi = LayoutInflater.from(getContext()).inflate(R.layout.media_image_item, null);
        holder = new RaiAddNotes_Fr.ViewHolder();
        holder.imageView = (ImageView) vi.findViewById(R.id.img_media_image);
        holder.imgName = (CustomTextView) vi.findViewById(R.id.tv_itemName);

        holder.deleteBt = (CustomTextView) vi.findViewById(R.id.tv_itemDelete);
        MediaObject mediaObject = mediaObjects.get(position);
        holder.imageView.setImageBitmap(mediaObject.getImageSelf());
        holder.imgName.setText(mediaObject.getMediaName());

        // For example, with three images, deleting index 1 leaves two, and the rebuild retags the
        // remaining rows 0 and 1.
        holder.deleteBt.setTag(position);
        holder.deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = Integer.parseInt(v.getTag().toString());
                    // Removes by int index, not by object, because pos is a primitive.
                    mediaObjects.remove(pos);
                    populateGridView();

                } catch (Exception e) {
                    Print.logMint("RaiAddNote", "RaiAddNote Image Delete", e);
                }

            }
        });

        return vi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recreates the list if it is null before any branch adds to it.
        if (this.mediaObjects == null) {
            this.mediaObjects = new ArrayList<>();
        }

        // Results other than RESULT_OK are ignored and nothing is added.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Functions.MediaCallingType.SINGLE_IMAGE.ordinal()) {
                // image single selection
                Uri mImageUri = data.getData();
                String selectedImagePath = mImageUri.getPath();
                // The path passed to MediaObject comes from the ImageUtils lookup, which replaces
                // the value taken from getPath.
                selectedImagePath = ImageUtils.getImagePath(getActivity(), mImageUri);
                // All three branches build MediaObject with the same trailing arguments.
                MediaObject obj = new MediaObject(selectedImagePath, null, 0, null, 800, 800);
                mediaObjects.add(obj);
                populateGridView();

            } else if (requestCode == Functions.MediaCallingType.MULTIPLE_IMAGE.ordinal()) {
                // multiple image selection

                if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())
                        && data.hasExtra(Intent.EXTRA_STREAM)) {
                    // retrieve a collection of selected images
                    ArrayList<Parcelable> list = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    // iterate over these images
                    for (Parcelable parcel : list) {
                        // Each stream entry is expected to be a Uri, and each is resolved and
                        // appended before a single rebuild.
                        Uri uri = (Uri) parcel;
                        String selectedImagePath = ImageUtils.getImagePath(getActivity(), uri);
                        MediaObject obj = new MediaObject(selectedImagePath, null, 0, null, 800, 800);
                        mediaObjects.add(obj);
                    }
                    populateGridView();
                }

            } else if (requestCode == Functions.MediaCallingType.TAKE_PHOTO.ordinal()) {
                // Image Capture
                String selectedImagePath = ImageUtils.getRealPathFromURI(getActivity(), mCapturedImageURI.toString());
                // Relies on mCapturedImageURI, set in takePhoto or restored in onCreate.
                MediaObject obj = new MediaObject(selectedImagePath, null, 0, null, 800, 800);
                mediaObjects.add(obj);
                populateGridView();

            }
        }

        // The superclass runs after local handling, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getRealPathFromURI(Uri contentUri) {

        // Asks the content resolver for the DATA column of the URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Returning here still runs the finally block, so the cursor is closed on success too.
            return cursor.getString(column_index);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached on any failure, including a null cursor, and falls back to the URI's own path.
        return contentUri.getPath();

    }

    private void checkUserLogin() {
        try {
            openLoginActivity();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void openLoginActivity() {
        // When login is required and the user lacks either a web session or a login flag,
        // WebLoginActivity is opened. If the static isStarted flag is already set, the code
        // submits directly instead.
        if (Constants.IS_LOGIN_NEEDED) {
            if (!(AppPreference.getInstance(getActivity()).isHasWebLoginSession()
                    && AppPreference.getInstance(getActivity()).isUserLogin())) {
                if (!WebLoginActivity.isStarted) {
                    Intent intent = new Intent(getActivity(), WebLoginActivity.class);
                    intent.putExtra("is_profile_page", false);
                    intent.putExtra("show_header", true);
                    intent.putExtra("key_menu_id", "-1");
                    intent.putExtra("is_dashboard_menu", false);
                    intent.putExtra("use_as_dialog", true);
                    // This action matches the filter in setupBroadcast, so a successful web login
                    // triggers callSubmit through the receiver.
                    intent.putExtra("key_action", "WEB_LOGIN_FEEDBACK");
                    // Set before starting the activity so a second submit does not open another
                    // login screen.
                    WebLoginActivity.isStarted = true;
                    startActivity(intent);
                } else {
                    callSubmit();
                }
            } else {
                // Already logged in: submit directly
                callSubmit();
            }
        } else {
            // When login is not required, the dialog decides the outcome: submit continues, the
            // anonymous choice only shows a toast, and closing does nothing.
            showLoginDialog(false, new LoginDialogListener() {
                @Override
                public void onSubmit() {
                    callSubmit();
                }

                @Override
                public void onAnonmyous() {
                    showToast("user info required.");
                }

                @Override
                public void onCross() {
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver cannot call callSubmit after the
        // fragment is destroyed.
        unregisterBroad();
    }

    private void unregisterBroad() {
        try {
            // Failures such as a missing activity are swallowed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
        }
    }

    private void callSubmit() {
        // Both identity branches below add the same four user fields whenever stored UserInfo
        // exists.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("deviceuid", Constants.android_DeviceId);

            if (Constants.IS_LOGIN_NEEDED
                    && AppPreference.getInstance(getActivity()).isHasWebLoginSession()
                    && AppPreference.getInstance(getActivity()).isUserLogin()) {
                UserInfo userInfo = AppPreference.getInstance(getActivity()).getUserData();
                if (userInfo != null) {
                    jsonObject.put("first_name", userInfo.getFirstName());
                    jsonObject.put("last_name", userInfo.getLastName());
                    jsonObject.put("email_address", userInfo.getEmail());
                    jsonObject.put("phone_number", userInfo.getPhoneNumber());
                }
            } else {
                UserInfo userInfo = AppPreference.getInstance(getActivity()).getUserData();
                if (userInfo != null) {
                    jsonObject.put("first_name", userInfo.getFirstName());
                    jsonObject.put("last_name", userInfo.getLastName());
                    jsonObject.put("email_address", userInfo.getEmail());
                    jsonObject.put("phone_number", userInfo.getPhoneNumber());
                }
            }

            // The rating is sent as a string, for example "3".
            jsonObject.put("rating", mSelectedRatingIndex + "");

            if (mBusiness != null){
                jsonObject.put("business_id", mBusiness.getBusiness_item_id());
            } else if (mReport != null){
                jsonObject.put("report_id", mReport.getCityReportId());
            }

            jsonObject.put("notes", mEdtNote.getText().toString().trim());
            jsonObject.put("api_version", "6.0");
            // The web login session is used when login is required and both flags hold. Otherwise
            // the stored session id is used if present and the user is logged in, and else no
            // "sessionkey" is sent.
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession()
                    && Constants.IS_LOGIN_NEEDED
                    && AppPreference.getInstance(getActivity()).isUserLogin()) {
                jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        } catch (Exception e) {
        }

        Functions functions = new Functions();
        // Fixed name in the cache directory, so each submit replaces the previous archive.
        zipFile = new File(getActivity().getCacheDir(), "feedbackImages.zip");
        ZIPCreatorTask task = new ZIPCreatorTask(getActivity(), jsonObject, mediaObjects, zipFile.getAbsolutePath(), false, false) {
            @Override
            protected void onPostExecute(String entity) {


                // A null entity means no zip result, so "zip_files" is set to an empty string and
                // the JSON text is used as the entity.
                if (entity == null && jsonObject != null) {
                    System.out.println("Getting entity without zip so creating new entity with blank zip parameter");
                    try {
                        jsonObject.put("zip_files", "");
                    } catch (JSONException e) {
                    }

                    try {
                        entity = new String(jsonObject.toString());
                    } catch (Exception e) {
                    }
                }

                if (entity != null) {
                    // Moves "zip_files" out of the inner object into "images.zip", then nests the
                    // inner object as "rating_details" beside "api_version".
                    newJsonObject = new JSONObject();
                    try {
                        newJsonObject.put("images.zip", jsonObject.opt("zip_files"));
                        jsonObject.remove("zip_files");
                        newJsonObject.put("api_version", "6.0");
                        newJsonObject.put("rating_details", jsonObject);
                    } catch (JSONException e) {
                    }
                    // Compared ignoring case, and anything other than FROM_BUZZ, including report
                    // mode, goes to the report rating endpoint.
                    if (mFrom.equalsIgnoreCase(FROM_BUZZ))
                        callSubmitBuzzFeedbackAPIController(newJsonObject);
                    else
                        callSubmitRAIReportRating(newJsonObject);

                }
                super.onPostExecute(entity);
            }
        };

        // The progress dialog is shown only when online, and the callbacks or the response parser
        // dismiss it. Offline, only a toast is shown and no task runs.
        if (Constants.isOnline(getActivity())) {
            MainActivity.showProgressDialog();
            task.execute();
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    private void callSubmitRAIReportRating(JSONObject object) {
        // Sends "rating_details" as a text part and zipFile as the file, then sets the callback
        // before postData().startWebService() starts the call.
        SubmitRAIRatingAPIController apiController = SubmitRAIRatingAPIController.getController(getActivity());
        try {
            apiController.addPart("rating_details", object.getJSONObject("rating_details").toString());
            apiController.postZipFile(zipFile, null);
            apiController.setWebControllerCallback(getAPIControllerCallback());
            apiController.postData().startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void callSubmitBuzzFeedbackAPIController(JSONObject object) {
        // Same sequence as the report rating call, sent through the business feedback controller.
        SubmitBuzzFeedbackAPIController apiController = SubmitBuzzFeedbackAPIController.getController(getActivity());
        try {
            apiController.addPart("rating_details", object.getJSONObject("rating_details").toString());
            apiController.postZipFile(zipFile, null);
            apiController.setWebControllerCallback(getAPIControllerCallback());
            apiController.postData().startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Every outcome dismisses the progress dialog, and only a successful response is parsed.
     */
    private WebControllerCallback getAPIControllerCallback() {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String output) {
                parseAPIResponse(output);
                MainActivity.dismissProgressDialog();
            }

            @Override
            public void postFail(APIController apiController, String output) {
                MainActivity.dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                MainActivity.dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                MainActivity.dismissProgressDialog();
            }
        };
    }

    private void parseAPIResponse(String output) {
        try {
            Print.printMessage("API_OUTPUT", output);
            // Reads only the "response_status" object, and a missing code defaults to 0.
            JSONObject jsonObject = new JSONObject(output).getJSONObject("response_status");
            int response_code = jsonObject.optInt("response_code", 0);
            String response_msg = jsonObject.optString("response_message", "");

            // Code 0 shows any non-empty message and deletes the archive but stays on this screen
            // so the user can retry.
            if (response_code == 0) {
                if (!response_msg.equalsIgnoreCase("")) {
                    showToast(response_msg);
                }
                // Delete Zip File
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }

            } else if (response_code == 1) {
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
                showToast(response_msg);
                // Navigates back through the host activity, so the activity must still be present.
                getActivity().onBackPressed();
                if (!response_msg.equalsIgnoreCase("")) {
                }
            }
        } catch (Exception e) {
            // Delete Zip File
            if (zipFile != null && zipFile.exists()) {
                // A response that cannot be parsed still removes the archive.
                zipFile.delete();
            }
        }
        // Dismissed here as well so the dialog closes on every branch of parsing.
        MainActivity.dismissProgressDialog();
    }
}
