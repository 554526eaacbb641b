/*
 * Shows one utility account's name, phone and mailing address for editing, and lets the user pick
 * a state, open notification preferences, or remove or delete the account. The account, its list
 * position and a delete-button flag are read from the fragment arguments in onCreate, and
 * onViewCreated then binds the views and fills them from that account. Save only checks the form
 * against the stored account and reports the outcome. Remove and delete each ask for confirmation
 * first, then run a web controller whose callbacks drive the progress dialog, toasts and back
 * navigation. A successful delete reports the position through the callback given to setCallback,
 * while a successful remove pops the top two back-stack entries.
 */
package com.my.city.app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.apicontroller.RemoveUserAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.Map;

/**
 * Most methods wrap their body in a try/catch that only logs through Print, so a failing step
 * leaves the screen as it was instead of crashing.
 */
public class EditUtilityAccountInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The account being shown; every field and both web calls read from it, and it is never
     * replaced after onCreate.
     */
    private Account account;
    private TextInputLayout til_phoneNumber;
    private EditText et_firstName, et_lastName, et_phoneNumber;
    private TextView tv_mailingAddressLine1, tv_mailingAddressLine2, tv_mailingAddressLine3;
    private EditText et_mailing_address_line1, et_mailing_address_line2, et_mailing_city,
            et_mailing_state, et_mailing_zip;

    /**
     * Kept parallel with statesAbbrivationList: both are filled in the same loop, so index i in
     * each refers to the same state and a picker position maps straight to an abbreviation.
     */
    private ArrayList<String> statesSpinnerList;
    private ArrayList<String> statesAbbrivationList;
    private Map<String, String> states;

    /**
     * Position last chosen in the state picker, passed back to the picker when it reopens; it
     * starts at -1 and is not derived from the account's stored state.
     */
    private int selectedMailingAddressStatePos;
    /**
     * Set from outside through setCallback; while it is null, the delete button does nothing.
     */
    private Callback<Integer> callback = null;
    /**
     * Row index of this account in the caller's list, from the "pos" argument; -1 means none was
     * given, which also blocks deletion.
     */
    private int position = -1;
    private boolean doesShowDeleteButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        try {
            // If no arguments were set, getArguments() returns null and this line throws, so every
            // later assignment in the try is skipped and the fields keep their defaults.
            account = (Account) getArguments().getSerializable("account");
            position = getArguments().getInt("pos", -1);
            doesShowDeleteButton = getArguments().getBoolean("doesShowDeleteButton", false);
            states = Constants.getStates();
            selectedMailingAddressStatePos = -1;
            statesSpinnerList = new ArrayList<>();
            statesAbbrivationList = new ArrayList<>();
            // The order of both lists follows the key iteration order of the map returned by
            // Constants.getStates().
            for (String abvr : states.keySet()) {
                statesSpinnerList.add(states.get(abvr));
                statesAbbrivationList.add(abvr);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied against the container.
        return inflater.inflate(R.layout.frag_edit_utility_account_info, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run before updateUI, because updateUI writes into the views that initUI
        // looks up; if initUI fails, updateUI fails on null views and its catch only logs.
        updateToolbarUI();
        initUI(view);
        updateUI();
    }

    private void initUI(View view) {
        try {
            et_firstName = view.findViewById(R.id.et_firstName);
            et_lastName = view.findViewById(R.id.et_lastName);
            et_phoneNumber = view.findViewById(R.id.et_phoneNumber);
            // Formats the phone number as text is set, including the value updateUI puts in from
            // the account.
            et_phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            til_phoneNumber = view.findViewById(R.id.til_phoneNumber);
            // Name and phone fields are shown but not editable, so at save time they normally
            // still equal the account's values.
            Functions.disableEditTextEditing(et_firstName);
            Functions.disableEditTextEditing(et_lastName);
            Functions.disableEditTextEditing(et_phoneNumber);

            tv_mailingAddressLine1 = view.findViewById(R.id.tv_mailingAddressLine1);
            tv_mailingAddressLine2 = view.findViewById(R.id.tv_mailingAddressLine2);
            tv_mailingAddressLine3 = view.findViewById(R.id.tv_mailingAddressLine3);

            et_mailing_address_line1 = view.findViewById(R.id.et_mailing_address_line1);
            et_mailing_address_line2 = view.findViewById(R.id.et_mailing_address_line2);
            et_mailing_city = view.findViewById(R.id.et_mailing_city);
            et_mailing_state = view.findViewById(R.id.et_mailing_state);
            et_mailing_zip = view.findViewById(R.id.et_mailing_zip);
            // The state field cannot be typed into; clicking it opens the picker through onClick,
            // which writes the chosen abbreviation back.
            Functions.disableEditTextEditing(et_mailing_state);

            et_mailing_state.setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_save).setOnClickListener(this);
            view.findViewById(R.id.btn_remove_ac).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.tv_editNotificationPreference)).setOnClickListener(this);
            view.findViewById(R.id.deleteBtn).setOnClickListener(this);

            // The delete button shows only when the caller passed doesShowDeleteButton as true.
            if (doesShowDeleteButton) {
                view.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateUI() {
        try {
            et_firstName.setText(account.getFirstName());
            et_lastName.setText(account.getLastName());


            // The whole phone input layout is hidden when the account has no phone number, so no
            // empty field is shown.
            if (TextUtils.isEmpty(account.getPhoneNumber())) {
                til_phoneNumber.setVisibility(View.GONE);
            } else {
                til_phoneNumber.setVisibility(View.VISIBLE);
                et_phoneNumber.setText(account.getPhoneNumber());
            }

            String mailingAddressLine1 = null, mailingAddressLine2 = null, mailingAddressLine3 = null;

            String mailingAddress = account.getMailingAddress();
            String mailingAddressLine2_New = account.getMailingAddressLine2();
            // Builds the third display line, e.g. city "Springfield", state "IL" and zip "62701"
            // give "Springfield, IL 62701"; a null part prints as the text null.
            String mailingAddressLine3_New = String.format("%s, %s %s",
                    account.getMailingAddressCity(),
                    account.getMailingAddressState(),
                    account.getMailingAddressZip());

            mailingAddressLine1 = mailingAddress;
            mailingAddressLine2 = mailingAddressLine2_New;
            mailingAddressLine3 = mailingAddressLine3_New;

            tv_mailingAddressLine1.setText(mailingAddressLine1);
            tv_mailingAddressLine3.setText(mailingAddressLine3);
            if (TextUtils.isEmpty(mailingAddressLine2)) {
                tv_mailingAddressLine2.setVisibility(View.GONE);
            } else {
                tv_mailingAddressLine2.setVisibility(View.VISIBLE);
                tv_mailingAddressLine2.setText(mailingAddressLine2);
            }

            // The edit fields get the raw parts of the address, separate from the combined
            // read-only lines above.
            et_mailing_address_line1.setText(account.getMailingAddress());
            et_mailing_address_line2.setText(account.getMailingAddressLine2());
            et_mailing_city.setText(account.getMailingAddressCity());
            et_mailing_state.setText(account.getMailingAddressState());
            et_mailing_zip.setText(account.getMailingAddressZip());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateToolbarUI() {
        try {
            // The toolbar views are static fields of MainActivity, shared by every page, so this
            // page resets each one it depends on.
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_tv_title.setText(getString(R.string.page_title_edit_utility));
            MainActivity.actionbar_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
            // The toolbar back arrow goes through the activity's normal back handling, the same as
            // the cancel button.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Results from the notification preferences page, which is opened with this fragment as its
     * target, arrive here and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.et_mailing_state) {
                openStatesDialogFragment(et_mailing_state, selectedMailingAddressStatePos);
            } else if (id == R.id.btn_cancel) {
                getActivity().onBackPressed();
            } else if (id == R.id.btn_save) {
                validate();
            } else if (id == R.id.tv_editNotificationPreference) {
                openNotificationPreferencesPage();
            } else if (id == R.id.deleteBtn) {
                deleteAccount();
            } else if (id == R.id.btn_remove_ac) {
                removeAccount();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void removeAccount() {
        try {
            preConfirmRemoveUserAccount();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void deleteAccount() {
        try {
            // Deletion needs both a callback and a known position, because a successful delete
            // reports that position through the callback.
            if (callback != null && position != -1) {
                preConfirmDeleteUserAccount();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void preConfirmRemoveUserAccount() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Remove Account?");
        alertDialog.setMessage(getString(R.string.remove_ub_ac_confirm_msg));

        alertDialog.setPositiveButton("Remove Account", (dialog, which) -> {
            dialog.dismiss();
            removeUserAccount();
        });
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons can.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void preConfirmDeleteUserAccount() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Delete!");
        // The confirmation text is formatted with the account number, so the user sees which
        // account will be deleted.
        alertDialog.setMessage(getString(R.string.delete_confirm_msg, account.getAccountNumber()));

        alertDialog.setPositiveButton("Confirm", (dialog, which) -> {
            dialog.dismiss();
            deleteUserAccount();
        });
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void deleteUserAccount() {
        try {
            // Delete identifies the account by its type and identifier, unlike remove, which sends
            // only the account number.
            String accountType = account.getAccountType();
            String accountIdentifier = account.getAccountIdentifier();

            DeleteUserAccountAPIController deleteUserAccountAPIController = DeleteUserAccountAPIController.getController(getContext());
            // The request data and the callback are both set on the controller before
            // startWebService is called at the end.
            deleteUserAccountAPIController.postData(accountType, accountIdentifier);
            deleteUserAccountAPIController.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    // Shows a progress dialog that every other callback below dismisses.
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String msg) {
                    try {
                        Functions.showToast(getContext(), msg);
                        dismissProgressDialog();
                        // The callback and the target fragment are told before the back press,
                        // while this fragment is still attached and getActivity() is not null.
                        callback.reply(position);
                        Fragment target = getTargetFragment();
                        if (target != null) {
                            // Tells a target fragment, if one was set, that the delete succeeded,
                            // with no data intent.
                            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String msg) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), msg);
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
            deleteUserAccountAPIController.startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void removeUserAccount() {
        try {
            String accountNumber = account.getAccountNumber();

            RemoveUserAccountAPIController removeUserAccountAPIController = RemoveUserAccountAPIController.getController(getContext());
            removeUserAccountAPIController.postData(accountNumber);
            removeUserAccountAPIController.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String msg) {
                    try {
                        // Sets a flag in Constants, which is shared application-wide, before
                        // leaving the page.
                        Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG = true;
                        Functions.showToast(getContext(), msg);
                        dismissProgressDialog();
                        // Pop this page together with the one beneath it
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Pops the entry second from the top and everything above it; for example,
                        // with 3 entries it pops entries 1 and 2 and leaves entry 0. With fewer
                        // than 2 entries the index is negative and the catch only logs.
                        FragmentManager.BackStackEntry firstEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
                        fm.popBackStack(firstEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String msg) {
                    dismissProgressDialog();
                    // Unlike the delete failure path, this shows the fixed text "fail" instead of
                    // the server's msg.
                    Functions.showToast(getContext(), "fail");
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
            removeUserAccountAPIController.startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void validate() {
        try {
            Functions.hideKeyboard(getActivity());

            String firstName = et_firstName.getText().toString().trim();
            String lastName = et_lastName.getText().toString().trim();

            String mailingAddressLine1 = et_mailing_address_line1.getText().toString().trim();
            String mailingAddressCity = et_mailing_city.getText().toString().trim();
            String mailingAddressState = et_mailing_state.getText().toString().trim();
            String mailingAddressZip = et_mailing_zip.getText().toString().trim();

            // Every empty required field adds one line to errorMsg, while canSave turns true if
            // any filled field differs from the stored account.
            String errorMsg = "";
            boolean canSave = false;

            if (firstName != null && firstName.length() != 0) {
                if (!firstName.equalsIgnoreCase(account.getFirstName())) {
                    canSave = true;
                }
            } else {
                errorMsg += "First name is required\n";
            }


            if (lastName != null && lastName.length() != 0) {
                if (!lastName.equalsIgnoreCase(account.getLastName())) {
                    canSave = true;
                }
            } else {
                errorMsg += "Last name is required\n";
            }


            if (mailingAddressLine1.length() == 0) {
                errorMsg += "Mailing address line 1 is required\n";
            } else {
                if (!mailingAddressLine1.equalsIgnoreCase(account.getMailingAddress())) {
                    canSave = true;
                }
            }

            if (mailingAddressCity.length() == 0) {
                errorMsg += "Mailing City is required\n";
            } else {
                if (!mailingAddressCity.equalsIgnoreCase(account.getMailingAddressCity())) {
                    canSave = true;
                }
            }

            if (mailingAddressState.length() == 0) {
                errorMsg += "Mailing State is required\n";
            } else {
                if (!mailingAddressState.equalsIgnoreCase(account.getMailingAddressState())) {
                    canSave = true;
                }
            }

            if (mailingAddressZip.length() == 0) {
                errorMsg += "Mailing Zip is required\n";
            } else {
                if (!mailingAddressZip.equalsIgnoreCase(account.getMailingAddressZip())) {
                    canSave = true;
                }
            }

            // Errors win over changes: if any required field is empty, only the error dialog is
            // shown, listing all missing fields at once.
            if (errorMsg.length() > 0) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Error")
                        .setMessage(errorMsg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                // With changes, the only effects here are the success toast and leaving the page;
                // with none, the user gets a toast and stays.
                if (canSave) {
                    Functions.showToast(getContext(), getString(R.string.account_updated));
                    getActivity().onBackPressed();
                } else {
                    Functions.showToast(getContext(), "No changes are made");
                }
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openStatesDialogFragment(EditText editText, int selectedPos) {
        UBDialogFragment dialogFragment = new UBDialogFragment();
        dialogFragment.setCancelable(true);
        dialogFragment.setData(statesSpinnerList, getResources().getString(R.string.ub_states));
        // Gives the picker the field to fill and the last chosen position; on the first opening
        // that position is -1.
        dialogFragment.setTextViewRefAndLastPosition(editText, selectedPos);
        dialogFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos, Object item) {
                try {
                    // The position is stored only for the mailing state field, so this method
                    // could serve other fields without touching that state.
                    if (editText.getId() == R.id.et_mailing_state) {
                        selectedMailingAddressStatePos = pos;
                    }
                    // The picker shows full state names, but the field receives the abbreviation
                    // at the same index.
                    editText.setText(statesAbbrivationList.get(pos));
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Shown through this fragment's own fragment manager under the tag "stateDialog".
        dialogFragment.show(getFragmentManager(), "stateDialog");
    }

    private void openNotificationPreferencesPage() {
        try {
            Bundle bundle = new Bundle();

            NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
            // Setting this fragment as target with the request code routes that page's result to
            // onActivityResult here.
            fragment.setTargetFragment(this, NotificationPreferencesFragment.NOTIFICATION_UPDATED_REQUEST_CODE);

            bundle.putSerializable("account", account);
            // The same account object is passed on, together with an action string telling the
            // next page which mode to open in.
            bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            fragment.setArguments(bundle);
            FragmentTransaction fryTrans = getActivity().getSupportFragmentManager().beginTransaction();
            fryTrans.replace(R.id.content_frame, fragment);
            // Added to the back stack, so going back from preferences returns to this page instead
            // of leaving it.
            fryTrans.addToBackStack(null);
            fryTrans.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Must be called before the user taps delete; until it is, deleteAccount does nothing.
     */
    public void setCallback(Callback<Integer> callback) {
        this.callback = callback;
    }
}
