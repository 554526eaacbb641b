/*
 * Runs the last step of the report flow, where the user adds notes and submits a request that was
 * gathered on earlier screens. Pressing submit first checks login; a logged-in user submits at
 * once, and otherwise a login screen opens whose "WEB_LOGIN_ONP" local broadcast triggers the
 * submit later. The submit builds one JSON object from shared settings, the location and form
 * arrays saved in AppPreference, and the note text, then posts it through
 * SubmitONPRequestAPIController. The response code picks a success or failure dialog, and its
 * buttons clear the shared selection state before they navigate back, to my reports, or to the
 * dashboard.
 */
package com.my.city.app.ONP;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.HomeFragment;
import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitONPRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnpAddNotes_Fr extends BaseFragment implements OnClickListener {
    private EditText edtAddNotes;

    private View v;
    private Dialog confirmDialog;
    private ImageView submitBT;

    /**
     * Guards the three dialog buttons so that only the first tap is handled; showSuccessDialog
     * resets it to false just before each dialog is shown.
     */
    boolean isBtClicked = false;
    /**
     * Categories matching Constants.selCategory_id, loaded in init; the first entry's autoresponse
     * text is the fallback success message.
     */
    private List<RaiCategory> raiCategories;
    /**
     * Created in onCreate and unregistered in both onDestroyView and onDestroy.
     */
    private BroadcastReceiver mLoginReceiver;
    /**
     * Static, so all instances share it; it is filled by the background task from onCreate or, if
     * still empty on submit, by a query on the calling thread in openLoginActivity.
     */
    private static List<CityInfo> cityInfo;
    double userLat, userLong;
    private CustomTextView tvNoteslabel ;
    /**
     * Kept across retries so that a resubmit after a failure sends the same timestamp; it is
     * cleared only after a success or when the failure dialog is closed.
     */
    private String timeStamp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading city info early so openLoginActivity can usually use the cached list
        // instead of querying the database itself.
        fetchCityInfoDetail(getActivity());
        // Registered here rather than in onCreateView, so it lives as long as the fragment
        // instance, not just its view.
        setupBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onp_submit_notes, null);
    }

    private void setupBroadcast() {
        try {
            // Submits the report once the login flow reports back
            mLoginReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Reaching this means the login flow finished, so the report goes straight
                        // to submission with no second login check.
                        validateData();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            // Same action string that openLoginActivity passes as "key_action" to the login
            // screens.
            filter.addAction("WEB_LOGIN_ONP");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, filter);
        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        v = view;

        // Missing arguments leave both coordinates at 0.0, the default for double fields.
        if (getArguments() != null) {
            userLat = getArguments().getDouble("userlat", 0.0);
            userLong = getArguments().getDouble("userlong", 0.0);
        }

        init();
        setOnClickListener();
    }

    private void init() {
        edtAddNotes = (EditText) v.findViewById(R.id.edt_addNotes);
        tvNoteslabel = (CustomTextView) v.findViewById(R.id.tv_notesLbl);
        submitBT = (ImageView) v.findViewById(R.id.rai_submitBt);
        DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // The format template is filled with the category chosen earlier in the flow; an empty id
        // gives whatever the query returns for that value.
        raiCategories = dbp.getRaiCategories(String.format(DBParser.getRaiCategory_Some, Constants.selCategory_id));
    }


    private void setOnClickListener() {
        submitBT.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, but the id check keeps other
        // views from starting a submit.
        if (v.getId() != R.id.rai_submitBt) {
            return;
        }
        checkUserLogin();
    }

    /**
     * Called by both the broadcast receiver and the logged-in branches of openLoginActivity; it
     * forwards straight to callSubmit.
     */
    private void validateData() {
        callSubmit();
    }


    private void callSubmit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cityhash_id", Utils.city_UDID);
            jsonObject.put("menu_id", Constants.parent_id);
            jsonObject.put("deviceuid", Constants.android_DeviceId);
            // A new timestamp is made only when none is pending, so repeated attempts for one
            // report share a value, for example "1700000000000" on the first try and on each "try
            // again".
            if (timeStamp.equalsIgnoreCase("")) {
                timeStamp = "" + System.currentTimeMillis();
            }
            jsonObject.put("timestamp", timeStamp);
            jsonObject.put("deviceuid", Constants.android_DeviceId);
            jsonObject.put("device_id", Constants.android_DeviceId);

            // Both branches add the same name, email and phone fields from the stored user data;
            // when that data is null, no contact fields are sent.
            if (Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                UserInfo userData = AppPreference.getInstance(getActivity()).getUserData();
                if (userData != null) {
                    jsonObject.put("name", userData.getFullName());
                    jsonObject.put("email", userData.getEmail());
                    jsonObject.put("phone", userData.getPhoneNumber());
                }

            } else {
                UserInfo userData = AppPreference.getInstance(getActivity()).getUserData();
                if (userData != null) {
                    jsonObject.put("name", userData.getFullName());
                    jsonObject.put("email", userData.getEmail());
                    jsonObject.put("phone", userData.getPhoneNumber());
                }

            }

            // Read by fixed index, so the stored location array needs at least seven entries:
            // street, cross street, latitude, longitude, city, state and zip.
            String[] locationData = AppPreference.getInstance(getActivity()).getONPLocationData();

            // Street and cross street are joined with a single space, e.g. "Main St" and "2nd Ave"
            // become "Main St 2nd Ave".
            jsonObject.put("location", locationData[0] + " " + locationData[1]);   //street and cross
            jsonObject.put("latitude", locationData[2]);
            jsonObject.put("longitude", locationData[3]);
            jsonObject.put("RAI_STREET", locationData[0].toString());
            jsonObject.put("RAI_CITY", locationData[4].toString());
            jsonObject.put("RAI_STATE", locationData[5].toString());
            jsonObject.put("RAI_ZIP", locationData[6].toString());

            // The form array is read at indexes 0, 1, 3, 5, 7, 9 and 10, so it needs at least
            // eleven entries; only JSONException is caught below, so other failures go to the
            // caller.
            String[] formData = AppPreference.getInstance(getActivity()).getONPFormData();

            jsonObject.put("date_of_request", formData[0]);
            jsonObject.put("vin", formData[10]);
            jsonObject.put("vehicle_make", formData[3]);
            jsonObject.put("plate_number", formData[1]);
            jsonObject.put("request_source", "app");
            jsonObject.put("vehicle_model", formData[5]);
            jsonObject.put("plate_state", formData[9]);
            jsonObject.put("vehicle_color", formData[7]);


            jsonObject.put("notes", edtAddNotes.getText().toString());

            jsonObject.put("api_version", "6.0");

            // Picks one session key: the web-login session when login is required and present,
            // otherwise the app session id if one is stored and the user is logged in; when
            // neither holds, no key is sent.
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getContext()).isUserLogin()) {
                jsonObject.put("sessionkey", AppPreference.getInstance(getContext()).getWebLoginSession());

            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("onp_details", jsonObject);
            call_SubmitAPI(APIConstant.getOnpSubmitAPI(), jsonObject);

        } catch (JSONException e) {
            Print.log(e);
        }

    }
    /**
     * Progress is shown in pre and dismissed on every outcome; only a successful response goes on
     * to parsing, while failure, network error and token expiry just close the progress without
     * showing a dialog.
     */
    private void call_SubmitAPI(String strApi, JSONObject PostDataStr) {
        SubmitONPRequestAPIController SubmitIssueAPIController = (SubmitONPRequestAPIController) SubmitONPRequestAPIController.getController(getActivity()).postData(PostDataStr.toString()).setWebControllerCallback(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                MainActivity.showProgressDialog();
            }

            @Override
            public void postSuccess(String response) {
                MainActivity.dismissProgressDialog();
                parseSubmitONPRequestAPIResponse(response);
            }

            @Override
            public void postFail(APIController controller, String message) {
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
        });

        // When offline the request is never started and only a toast appears, so the pending
        // timestamp stays for the next attempt.
        if (Constants.isOnline(getActivity())) {
            SubmitIssueAPIController.startWebService();
        } else {
            Functions.showToast(getActivity(), getActivity().getString(R.string.no_internet));
        }
    }

    private void parseSubmitONPRequestAPIResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject responseStatus = jsonObject.getJSONObject("response_status");
            // A missing response_code reads as 0; code 1 shows the success dialog, code 0 the
            // failure dialog, and any other code shows no dialog.
            int code = responseStatus.optInt("response_code", 0);
            if (code == 0) {
                showSuccessDialog(false);
            } else if (code == 1) {
                showSuccessDialog(true);

            }
        } catch (JSONException e) {
            // A body that is not valid JSON or has no response_status object is treated as a
            // failed submission.
            showSuccessDialog(false);

        }
        // Dismisses the progress again; the success callback has already closed it, so this is a
        // second close on the same path.
        MainActivity.dismissProgressDialog();
    }

    /**
     * Builds a fresh full-screen dialog each time, closing any one still shown; the same layout
     * serves success and failure, with failure changing the message and the labels of two buttons.
     */
    private void showSuccessDialog(boolean isSuccess) {
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        confirmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.rai_confirmation_dialog);
        CustomTextView dialogHeader = (CustomTextView) confirmDialog.findViewById(R.id.dialogHeader);
        CustomTextView tvTitle = (CustomTextView) confirmDialog.findViewById(R.id.message_Title);
        tvTitle.setVisibility(View.GONE);
        WebView wvText = (WebView) confirmDialog.findViewById(R.id.webview);
        CustomTextView tvMessage = (CustomTextView) confirmDialog.findViewById(R.id.message_body);
        CustomTextView btCancel = (CustomTextView) confirmDialog.findViewById(R.id.rai_cancel_Bt);
        CustomTextView btNewReport = (CustomTextView) confirmDialog.findViewById(R.id.rai_new_report);
        CustomTextView btFinish = (CustomTextView) confirmDialog.findViewById(R.id.rai_finish_Bt);

        String strHtml = "";
        dialogHeader.setText(Constants.parent_name);
        dialogHeader.setSingleLine(true);
        if (isSuccess) {
            // Clearing the timestamp here makes the next report get a new one.
            timeStamp = "";
            if (raiCategories != null && raiCategories.size() > 0) {
                // Subcategory autoresponse text wins when it is non-empty; otherwise the first
                // loaded category's text is used, and with no categories the web view stays
                // hidden.
                strHtml = Constants.selSubcat_autoresponse_text == null || Constants.selSubcat_autoresponse_text.length() <= 0 ?
                        raiCategories.get(0).getRai_cat_autoresponse_text().toString() : Constants.selSubcat_autoresponse_text;
            }
        } else {
            strHtml = getString(R.string.alert);
            tvMessage.setText(R.string.report_submission_failed);
            btCancel.setText(R.string.Close);
            btNewReport.setText(R.string.try_again);
        }

        // HTML is wrapped by Functions.getHtmlData and loaded with a null base URL, so it shows
        // only when there is text.
        if (strHtml != null && strHtml.length() > 0) {
            String data_html = Functions.getHtmlData(strHtml, false, true, "-1");
            wvText.loadDataWithBaseURL(null, data_html, "text/html", "UTF-8", null);
            wvText.setVisibility(View.VISIBLE);
        }

        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isBtClicked) {
                    isBtClicked = true;
                    // On success Close leads to the my-reports screen; on failure it only drops
                    // the pending timestamp and closes the dialog, so the next submit is a new
                    // attempt.
                    if (isSuccess) {
                        confirmDialog.dismiss();
                        goto_MyReports();
                    } else {
                        timeStamp = "";
                        confirmDialog.dismiss();
                    }
                }
            }
        });


        btNewReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isBtClicked) {
                    isBtClicked = true;
                    confirmDialog.dismiss();
                    // The second button means "new report" after a success, clearing saved forms
                    // and going back one screen, and "try again" after a failure, resubmitting
                    // with the same timestamp.
                    if (isSuccess) {
                        try {
                            removePreference_N_back();
                        } catch (Exception e) {
                            Print.log(e);
                        }

                    } else {
                        callSubmit();
                    }
                }
            }
        });


        btFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isBtClicked) {
                    isBtClicked = true;
                    confirmDialog.dismiss();
                    goto_dashBoard();
                }
            }
        });
        // Reset after the listeners are set so each newly shown dialog accepts exactly one button
        // tap.
        isBtClicked = false;
        // Screen readers get the plain text of the HTML message followed by the message view's own
        // text.
        tvMessage.setContentDescription(Html.fromHtml(strHtml).toString() + "\n" + tvMessage.getText());
        confirmDialog.show();

    }


    /**
     * Resets the shared selections and saved form data for a new report, then pops one back stack
     * entry; goto_OnpHome is cleared with the other flags and set to true again only after the
     * saved forms are removed.
     */
    private void removePreference_N_back() {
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
        Constants.goto_OnpMyReport = false;

        Constants.goto_OnpHome = false;

        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();
        AppPreference.getInstance(getActivity()).removeFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();
        Constants.goto_OnpHome = true;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Same reset as removePreference_N_back plus category type, issue and pager positions, then
     * raises canCall_MyReport_Content and goto_OnpMyReport before popping one back stack entry.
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
        Constants.goto_OnpMyReport = false;

        Constants.goto_OnpHome = false;

        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();
        AppPreference.getInstance(getActivity()).removeFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();
        Constants.CATEGORY_TYPE = "";
        Constants.CATEGORY_TYPE_ID = "";
        Constants.ISSUE_CAT_ID = "";
        Constants.ISSUE_ACCESS = "";
        Constants.ENABLE_DUPLICATE_ISSUE = false;

        // Shows progress and passes 500 to MainActivity.hideHandler before popping back.
        MainActivity.showProgressDialog();
        MainActivity.hideHandler(500);
        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        Constants.businessPager_Pos = 0;
        Constants.canCall_MyReport_Content = true;
        Constants.goto_OnpMyReport = true;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns to the dashboard: clears the selection state, including parent menu id and name, and
     * saved forms, pops the whole back stack, and puts a new home fragment into the content frame.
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
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();
        AppPreference.getInstance(getActivity()).removeFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();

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
        Constants.content_id = "";
        Constants.content_name = "";
        Constants.show_list_category = true;

        Constants.enable_all_issues = false;

        Constants.isLocation_required = true;

        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text = "";
        // The category type goes back to the first RAI type instead of an empty string, unlike
        // goto_MyReports.
        Constants.CATEGORY_TYPE = Constants.RAI_TYPE[0];
        Constants.current_OpenCategory = 0;
        Constants.needToShowLogIn = true;
        MainActivity.menuSIndex = -1;
        FragmentManager manager = MainActivity.instance.getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.content_frame);
        FragmentTransaction transaction = manager.beginTransaction();
        // Popping to the first entry with POP_BACK_STACK_INCLUSIVE removes every entry; with an
        // empty stack the else branch pops, which has no entry to remove.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry firstEntry = manager.getBackStackEntryAt(0);
            manager.popBackStack(firstEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.popBackStack();
        }

        // The stored dashboard type picks the background image and home fragment: 1 and unknown
        // values use the first background, 2 the vertical home, 3 the full background, and 4 to 7
        // a transparent background, all but 2 with HomeFragment.
        switch (AppPreference.getInstance(UILApplication.application).getDashboardType()) {
            case 1:
                // Home
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                transaction.replace(R.id.content_frame, new HomeFragment());
                break;
            case 2:
                // HomeVertical
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_second);
                transaction.replace(R.id.content_frame, new HomeVerticalFragment());
                break;
            case 3:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.full_background);
                transaction.replace(R.id.content_frame, new HomeFragment());

                break;
            case 4:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                transaction.replace(R.id.content_frame, new HomeFragment());
                break;
            case 5:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                transaction.replace(R.id.content_frame, new HomeFragment());

                break;
            case 6:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                transaction.replace(R.id.content_frame, new HomeFragment());

                break;
            case 7:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                transaction.replace(R.id.content_frame, new HomeFragment());

                break;
            default:
                // Home
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                transaction.replace(R.id.content_frame, new HomeFragment());
                break;
        }

        // Allowing state loss lets the change go through even when the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();
        transaction.remove(currentFragment);
        // Header changes run on the UI thread through MainActivity's static views: transparent top
        // bar, hidden left buttons, city number shown and an empty title.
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
     * Any exception from the login check or from starting the login screen is logged, so a tap on
     * submit never crashes the fragment.
     */
    private void checkUserLogin() {
        try {
            openLoginActivity();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void openLoginActivity() {
        // When login is required, a logged-in user submits at once; otherwise the web login screen
        // opens, and its "WEB_LOGIN_ONP" action leads back to the receiver set up in
        // setupBroadcast.
        if (Constants.IS_LOGIN_NEEDED) {
            if (!AppPreference.getInstance(getContext()).isUserLogin()) {
                // The static isStarted flag is set before startActivity, so a quick second tap
                // does not open a second login screen.
                if (!WebLoginActivity.isStarted) {
                    Intent intent = new Intent(getContext(), WebLoginActivity.class);
                    intent.putExtra("is_profile_page", false);
                    intent.putExtra("show_header", true);
                    intent.putExtra("key_menu_id", "-1");
                    intent.putExtra("is_dashboard_menu", false);
                    intent.putExtra("use_as_dialog", true);
                    intent.putExtra("key_action", "WEB_LOGIN_ONP");
                    WebLoginActivity.isStarted = true;
                    startActivity(intent);
                }
            }else {
                  validateData();
            }
        } else {
            // Without required login, the city's rules decide: no city info, a failed
            // checkUserLogin, or a default popup login with all user info empty each start the
            // menu login; any other case submits directly.
            AppPreference appPref = AppPreference.getInstance(getContext());
            List<CityInfo> info = cityInfo;
            // The background load may not have finished yet, so an empty cache is filled by a
            // query here and saved for later taps.
            if (info == null || info.isEmpty()) {
                DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                info = dbp.getCityInfo(getActivity());
                cityInfo = info;
            }
            CityInfo cyInfo = (info == null || info.isEmpty()) ? null : info.get(0);
            if (cyInfo == null || !appPref.checkUserLogin(cyInfo)
                    ||
                    (cyInfo.isDefaultPopupLoginEnable() && appPref.isAllUserInfoEmpty())) {
                MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_ONP", false);
            } else {
                validateData();

            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroad();
    }

    /**
     * Called from both onDestroyView and onDestroy, so the second call removes a receiver that is
     * already gone; any exception it throws is ignored.
     */
    private void unregisterBroad() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Static and tied to no fragment instance: it queries city info on a background thread and
     * stores it in the shared cityInfo field; a failed query is logged and leaves the earlier
     * value in place.
     */
    public static void fetchCityInfoDetail(final Activity context) {
        try {
            new AsyncTask<Void, Void, List<CityInfo>>() {

                @Override
                protected List<CityInfo> doInBackground(Void... params) {
                    try {
                        DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        cityInfo = dbp.getCityInfo(context);
                    } catch (Exception e) {
                        Print.printMessage("fetchCityInfo", "fetchCityInfoDetail Async Task", e);
                    }
                    return cityInfo;
                }

                // The result is already stored in doInBackground, so nothing else happens on the
                // main thread.
                protected void onPostExecute(List<CityInfo> result) {
                    super.onPostExecute(result);

                }

            }.execute();

        } catch (Exception e) {
            Print.printMessage("fetchCityInfo", "fetchCityInfoDetail", e);
        }
    }

}
