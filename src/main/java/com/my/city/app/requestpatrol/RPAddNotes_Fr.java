/*
 * Collects a free-text note for a request patrol report that arrives in the arguments, asks the
 * user to confirm, and then posts the whole request as JSON through the submit controller. A
 * progress dialog is shown before the post and is closed on every outcome: offline, exception,
 * failure, network error, token expiry and parsed response. A parsed response opens a result
 * dialog whose buttons lead back to the report list, open a new request form, resubmit, or return
 * to the dashboard. The requestPatrol object carries the note into each submission, and
 * isBtClicked is shared by the result dialogs so that only one button tap acts.
 */
package com.my.city.app.requestpatrol;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.HomeFragment;
import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitRPRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

public class RPAddNotes_Fr extends BaseFragment implements View.OnClickListener {
    private View v, submitBT;
    private EditText edt_addNotes;
    private CustomTextView tv_notesLabel;
    private RequestPatrol requestPatrol;
    private String mMenuId;
    /**
     * Set by the first tap on any result-dialog button and checked by all three, so a double tap
     * cannot dismiss and navigate twice; showSuccessDialog sets it back to false for each new
     * dialog.
     */
    boolean isBtClicked = false;
    private String timeStamp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a RequestPatrol under "data"; without them this line throws
        // and the fragment cannot start.
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        mMenuId = requestPatrol.getMenuId();
        // The note starts empty and is filled from the text box only when submitData runs.
        requestPatrol.setAddNote("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_add_note, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.v = v;
        // init must run first, because setData uses the submit button it looks up.
        init();
        setData();
    }

    private void init() {
        edt_addNotes = (EditText) v.findViewById(R.id.edt_addNotes);
        tv_notesLabel = (CustomTextView) v.findViewById(R.id.tv_notesLbl);
        submitBT = v.findViewById(R.id.rai_submitBt);
    }

    private void setData() {
        submitBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rai_submitBt:
                validateData();
                break;
        }
    }

    private void validateData() {
        try {
            // Posting happens only on confirm; cancelling leaves the screen as it was, so the note
            // can still be edited.
            showConfirmationDialog(getString(R.string.txt_want_submit), new OnConfirmationListener() {

                @Override
                public void onConfirm() {
                    try {
                        submitData();
                    } catch (Exception e) {
                        Print.log(e);
                    }

                }

                @Override
                public void onCancel() {


                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }


    private void submitData() {
        try {
            // Copied from the box on each call, including a retry from the failure dialog, so a
            // retry sends the box's current text.
            requestPatrol.setAddNote(edt_addNotes.getText().toString().trim());
            SubmitRPRequestAPIController ctrlr = SubmitRPRequestAPIController.getController(getActivity());
            try {
                showProgressDialog();
                // The whole request goes as one JSON string in the part named "POST_JSON".
                ctrlr.addPart("POST_JSON", requestPatrol.createRPSubmitRequest(getActivity()).toString());
                ctrlr.setWebControllerCallback(getSubmitRPRequestAPICallback());
                // The progress dialog is already showing here, so the offline branch must close it
                // itself.
                if (Tools.isNetworkConnectionAvailable(getActivity())) {
                    ctrlr.postData().startWebService();
                } else {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(),
                            getResources().getString(R.string.no_internet));
                }
            } catch (Exception e) {
                Print.log(e);
                dismissProgressDialog();
            }
        } catch (Exception e1) {
            try {
                Print.log(e1);
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }

    private WebControllerCallback getSubmitRPRequestAPICallback() {
        return new WebControllerCallback<String>() {

            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String data) {
                // Only this path shows a result dialog; the other callbacks just close the
                // progress dialog and show the user nothing.
                parseSubmitRPRequestResponse(data);
            }

            @Override
            public void postFail(APIController apiController, String errmsg) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        };
    }

    private void parseSubmitRPRequestResponse(String data) {
        try {
            JSONObject mainJson = new JSONObject(data);
            // A missing code defaults to "0" and so counts as success:
            // {"response_message":"Saved"} opens the success dialog with "Saved", while a code
            // such as "1" opens the failure dialog.
            String response_code = mainJson.optString("response_code",
                    "0");
            if (response_code.equalsIgnoreCase("0")) {
                showSuccessDialog(true, mainJson.optString("response_message",
                        ""));
            } else {
                showSuccessDialog(false, mainJson.optString("response_message",
                        ""));
            }
            // Closed after the result dialog is built; the catch below closes it too if parsing
            // throws.
            dismissProgressDialog();
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    /**
     * Show success/failure dialog
     *
     * @param status  Status of post
     * @param message Message to be shown
     */
    private void showSuccessDialog(final boolean status, String message) {
        final Dialog confirmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.rai_confirmation_dialog);

        CustomTextView tvDialogHeader = (CustomTextView) confirmDialog.findViewById(R.id.dialogHeader);

        CustomTextView tvMessageTitle = (CustomTextView) confirmDialog.findViewById(R.id.message_Title);
        // The title stays hidden in both outcomes, so the failure text set on it below is not
        // seen.
        tvMessageTitle.setVisibility(View.GONE);

        WebView webview = (WebView) confirmDialog.findViewById(R.id.webview);

        CustomTextView tvMessageBody = (CustomTextView) confirmDialog.findViewById(R.id.message_body);
        CustomTextView tvCancelBt = (CustomTextView) confirmDialog.findViewById(R.id.rai_cancel_Bt);
        CustomTextView tvNewRequestBt = (CustomTextView) confirmDialog.findViewById(R.id.rai_new_report);
        CustomTextView tvFinishBt = (CustomTextView) confirmDialog.findViewById(R.id.rai_finish_Bt);

        // The header is fixed, so the empty and "null" checks below always pass.
        String headerTitle = "Request Patrol";

        if (!headerTitle.equalsIgnoreCase("")
                && !headerTitle.equalsIgnoreCase("null")) {

            tvDialogHeader.setText(headerTitle);
            tvDialogHeader.setSingleLine(true);
        }

        // On success the body and buttons keep the layout's own texts; on failure the body shows
        // the server message and the two buttons become close and try again.
        if (status) {
            timeStamp = "";
        } else {
            tvMessageTitle.setText(getActivity().getString((R.string.report_submission_failed)));
            tvMessageBody.setText(message);
            tvCancelBt.setText(getActivity().getString(R.string.close));
            tvNewRequestBt.setText(getActivity().getString(R.string.try_again));
        }

        if (message != null && message.length() > 0) {
            // Any non-empty message is also rendered as HTML in the web view, which is then made
            // visible.
            String html_data = Functions.getHtmlData(message, false, true, "-1");
            webview.loadDataWithBaseURL(null, html_data, "text/html", "UTF-8", null);
            webview.setVisibility(View.VISIBLE);
        }
        // String.replace is case-sensitive and replaces every match, so "Your report was sent"
        // becomes "Your request was sent", while "Report" is left unchanged.
        if (Utils.isValet_Menu) {
            tvMessageBody.setText(tvMessageBody.getText().toString().replace("report", "request"));
        }
        // On success this pops back to the report list; on failure it only closes the dialog,
        // leaving the note screen open.
        tvCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isBtClicked) {
                    isBtClicked = true;
                    if (status) {
                        confirmDialog.dismiss();
                        goToMyReport();
                    } else {
                        timeStamp = "";
                        confirmDialog.dismiss();
                    }
                }
            }
        });

        // On success it returns to the report list and then pushes a fresh request form; on
        // failure it resubmits the same request, which later opens a new result dialog.
        tvNewRequestBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isBtClicked) {
                    isBtClicked = true;
                    confirmDialog.dismiss();
                    if (status) {
                        // The pop is requested before the new form's transaction, so the form is
                        // placed on top of the popped stack.
                        goToMyReport();
                        openCreateNewRequest();
                    } else {
                        submitData();
                    }
                }
            }
        });

        tvFinishBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isBtClicked) {
                    isBtClicked = true;
                    confirmDialog.dismiss();
                    goToDashBoard();
                }
            }
        });

        // The flag is a field shared with any earlier dialog, whose tap may have left it true.
        isBtClicked = false;

        // Screen readers hear the message with its HTML markup stripped, followed by the body
        // text.
        tvMessageBody.setContentDescription(Html.fromHtml(message) + "\n" + tvMessageBody.getText());

        confirmDialog.show();
    }

    private void openCreateNewRequest() {

        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();

        // The new form gets the current menu id and is told not to update the header.
        RequestPatrolBasicInfoFragment fragment = new RequestPatrolBasicInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("updateHeader", false);
        args.putString("menu_id", mMenuId);
        fragment.setArguments(args);
        transaction.replace(R.id.content_frame, fragment, "MyRequestPatrolRequestFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void goToDashBoard() {
        // In single-menu mode MainActivity may open the dashboard itself; only when it declines
        // does the code below run.
        if (Constants.isOnlySingleRAIMenu) {
            if (MainActivity.instance != null
                    && MainActivity.instance.openSingleDashboardMenu()) {
                return;
            }

        }
        FragmentManager manager;
        FragmentTransaction transaction;
        manager = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.content_frame);
        transaction = manager.beginTransaction();

        // Popping the first entry inclusively empties the whole back stack; with no entries, the
        // plain pop has nothing to remove.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager
                    .getBackStackEntryAt(0);
            manager.popBackStack(first.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.popBackStack();
        }


        // The stored dashboard type picks the background and home screen: 2 uses the vertical
        // home, 3 the full background, 4 to 7 a transparent background, and 1 or any other value
        // the first background.
        switch (AppPreference.getInstance(UILApplication.application).getDashboardType()) {
            case 1:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                transaction.replace(R.id.content_frame, new HomeFragment());
                break;

            case 2:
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
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                transaction.replace(R.id.content_frame, new HomeFragment());
                break;
        }

        transaction.commitAllowingStateLoss();
        transaction.remove(fragment);

        // The top-bar reset is posted to the UI thread through MainActivity's static views: its
        // background is cleared, the left buttons are hidden, and the title is emptied.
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

    private void goToMyReport() {
        try {
            // Pops every entry down to and including the one named
            // "MyRequestPatrolRequestFragment"; any exception is only logged.
            getFragmentManager().popBackStack("MyRequestPatrolRequestFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Print.log(e);
        }
    }


}
