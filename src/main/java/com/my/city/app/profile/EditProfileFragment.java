/*
 * Lets the signed-in user either edit their name and phone number or change their password,
 * depending on the "type" argument. onCreate loads the stored user and the page type.
 * onViewCreated sets up the shared action bar, binds the views, fills the fields and shows one of
 * the two layouts. A save click goes to updateProfile or updatePassword, which validate the input
 * and send either the profile fields or the passwords through callUpdateUserProfileAPI. On success
 * the returned user replaces the stored field, the form is refilled and the fragment navigates
 * back.
 */
package com.my.city.app.profile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.UpdateUserInfoAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;

import java.util.regex.Pattern;

public class EditProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Accepted values of the "type" argument; PAGE_TYPE is compared with them ignoring case.
     */
    public static final String TYPE_UPDATE_PROFILE = "type_update_profile";
    public static final String TYPE_UPDATE_PASSWORD = "type_update_password";

    /**
     * Trimmed field values captured by validateInput; hasChange and updateProfile read them, so
     * validateInput must run first.
     */
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String emailAddress;

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPhoneNumber;
    private EditText etEmailAddress;

    /**
     * Loaded from preferences in initUserInfo and replaced by the server response on success. If
     * it stays null, updatUI throws before switching layouts and logs the error, and hasChange
     * throws inside updateProfile, so save does nothing.
     */
    private UserInfo userInfo = null;

    private View updateProfileLayout;
    private View updatePasswordLayout;

    /**
     * Starts as profile mode and is overwritten only when the arguments contain "type".
     */
    private String PAGE_TYPE = TYPE_UPDATE_PROFILE;

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    /**
     * Replaced by each request so tryToDismissProgressDialog checks the latest controller.
     */
    private UpdateUserInfoAPIController updateUserInfoAPIController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so userInfo and PAGE_TYPE are ready when updatUI runs from
        // onViewCreated.
        initUserInfo();
    }

    private void initUserInfo() {
        try {
            // On any exception the error is logged, userInfo keeps its last value and PAGE_TYPE
            // keeps the profile default.
            userInfo = AppPreference.getInstance(getContext()).getUserData();
            if (getArguments() != null && getArguments().containsKey("type")) {
                PAGE_TYPE = getArguments().getString("type");
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHeader();
        // initUI must bind the fields before updatUI writes into them.
        initUI(view);
        updatUI();
    }

    private void updatUI() {
        try {
            etFirstName.setText(userInfo.getFirstName());
            etLastName.setText(userInfo.getLastName());
            etEmailAddress.setText(userInfo.getEmail());

            String phone = userInfo.getPhoneNumber();
            // Leaves the field blank for an empty phone number or the literal text "null", so that
            // word is never shown as a number.
            if (!TextUtils.isEmpty(phone) && !phone.equalsIgnoreCase("null")) {
                etPhoneNumber.setText(userInfo.getPhoneNumber());
            }

            // Any type other than the password one, including unknown values, shows the profile
            // layout.
            if (PAGE_TYPE.equalsIgnoreCase(TYPE_UPDATE_PASSWORD)) {
                updatePasswordLayout.setVisibility(View.VISIBLE);
                updateProfileLayout.setVisibility(View.GONE);
            } else {
                updatePasswordLayout.setVisibility(View.GONE);
                updateProfileLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI(View parentView) {
        try {
            etPhoneNumber = (EditText) parentView.findViewById(R.id.et_phoneNumber);
            etFirstName = (EditText) parentView.findViewById(R.id.et_firstName);
            etLastName = (EditText) parentView.findViewById(R.id.et_lastName);
            etEmailAddress = (EditText) parentView.findViewById(R.id.et_email);

            updateProfileLayout = parentView.findViewById(R.id.updateProfileLayout);
            updatePasswordLayout = parentView.findViewById(R.id.updatePasswordLayout);

            // The watcher formats the number as it is typed. Text set later in updatUI also passes
            // through it, so the field may hold a formatted form of the stored number, and that
            // form is what gets sent.
            etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            etNewPassword = (EditText) parentView.findViewById(R.id.etNewPassword);
            etConfirmPassword = (EditText) parentView.findViewById(R.id.etConfirmPassword);
            etOldPassword = (EditText) parentView.findViewById(R.id.etOldPassword);

            ((Button) parentView.findViewById(R.id.btn_cancel)).setOnClickListener(this);
            Button btn_save = (Button) parentView.findViewById(R.id.btn_save);
            // The email field cannot be edited here, but it is still validated and compared. The
            // update request does not send it.
            Functions.disableEditTextEditing(etEmailAddress);

            // mutate() gives this button its own drawable before recoloring. If the background is
            // not a GradientDrawable, the cast throws and the save listener below is never set,
            // although cancel already works.
            GradientDrawable drawable = (GradientDrawable) ((GradientDrawable) btn_save.getBackground()).mutate();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
            btn_save.setBackground(drawable);
            btn_save.setOnClickListener(this);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateHeader() {
        // Writes to static views held by MainActivity, which must already be set up.
        MainActivity.actionbar_tv_title.setText(getString(R.string.edit_profile_info));
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception here, such as a null activity after detaching, is ignored.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                }
            }
        });

        // The left slider is shown and the drawer unlocked only while a MainActivity instance
        // exists.
        if (MainActivity.instance != null) {
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden for every click, before the branch is chosen.
            Functions.hideKeyboard(getActivity());
            if (view.getId() == R.id.btn_cancel) {
                onCancelClick();
                return;
            }
            // Save is routed by PAGE_TYPE. A type that matches neither constant makes save do
            // nothing.
            if (view.getId() == R.id.btn_save && PAGE_TYPE.equalsIgnoreCase(TYPE_UPDATE_PROFILE)) {
                updateProfile();
                return;
            }
            if (view.getId() == R.id.btn_save && PAGE_TYPE.equalsIgnoreCase(TYPE_UPDATE_PASSWORD)) {
                updatePassword();
                return;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updatePassword() {
        try {
            String confirmPassword = etConfirmPassword.getText().toString();
            String newPassword = etNewPassword.getText().toString();
            String oldPassword = etOldPassword.getText().toString();

            // All three fields are required. If one is empty, control falls through to the "all
            // fields required" toast. Otherwise the checks run in order: length, special
            // character, then match.
            if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(confirmPassword)) {

                // minimum password length validation
                if (!TextUtils.isEmpty(newPassword) && newPassword.length() < 8) {
                    Functions.showToast(getContext(), getString(R.string.password_must_contain_eight_char));
                    return;
                }

                // password must contain one special char
                String regex = "[^A-Za-z0-9]";
                Pattern pattern = Pattern.compile(regex);
                if (!TextUtils.isEmpty(newPassword) && !pattern.matcher(newPassword).find()) {
                    Functions.showToast(getContext(), getString(R.string.password_one_special_char));
                    return;
                }

                // Exact, case-sensitive comparison, so "Secret!12" and "secret!12" do not match.
                if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword) && !newPassword.equals(confirmPassword)) {
                    Functions.showToast(getContext(), getString(R.string.password_do_not_match));
                    return;
                }

                // The four profile arguments are null; only the old and new passwords are passed.
                callUpdateUserProfileAPI(null, null, null, null, oldPassword, newPassword);
                return;
            }

            Functions.showToast(getContext(), getString(R.string.all_fields_required));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateProfile() {
        try {
            if (!validateInput()) {
                return;
            }

            boolean hasChange = hasChange();
            if (!hasChange) {
                return;
            }
            // Sends the trimmed values captured by validateInput with null passwords. The email is
            // included here even though its field cannot be edited.
            callUpdateUserProfileAPI(firstName, lastName, emailAddress, phoneNumber, null, null);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void callUpdateUserProfileAPI(String firstName, String lastName, String emailAddress, String phoneNumber, String oldPassword, String newPassword) {
        // Each call creates a fresh controller and overwrites the field before the request starts.
        updateUserInfoAPIController = UpdateUserInfoAPIController.newInstance(getContext());
        updateUserInfoAPIController.postData(firstName, lastName, emailAddress, phoneNumber, oldPassword, newPassword);
        updateUserInfoAPIController.startWebService(new WebControllerCallback<UserInfo>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(UserInfo response) {
                tryToDismissProgressDialog();
                // A null response only dismisses the dialog. No toast is shown and the screen
                // stays open.
                if (response != null) {
                    // The field is replaced before updatUI so the form shows the server's values.
                    // The same "profile updated" message is shown after a password change too.
                    userInfo = response;
                    updatUI();
                    Functions.showToast(getContext(), getString(R.string.msg_profile_updated));
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void postFail(APIController apiController, String errorMassage) {
                tryToDismissProgressDialog();
                // The server's error text is shown as is.
                Functions.showToast(getContext(), errorMassage);
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                Functions.showToast(getContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                // An expired token gets only a generic error message.
                Functions.showToast(getContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    private boolean hasChange() {
        // Email is compared without regard to case, names exactly, and the phone number without
        // separators. A stored null never equals the entered text, so it always counts as
        // a change.
        boolean hasChange = !firstName.equals(userInfo.getFirstName()) || !lastName.equals(userInfo.getLastName()) || !PhoneNumberUtils.stripSeparators(phoneNumber).equals(PhoneNumberUtils.stripSeparators(userInfo.getPhoneNumber())) || !emailAddress.equalsIgnoreCase(userInfo.getEmail());
        if (!hasChange) {
            // A literal English string, not a string resource like the other messages.
            Functions.showToast(getContext(), "No changes are made");
        }
        return hasChange;
    }

    private boolean validateInput() {
        // Values are trimmed, so a field holding only spaces counts as empty.
        firstName = this.etFirstName.getText().toString().trim();
        lastName = this.etLastName.getText().toString().trim();
        phoneNumber = this.etPhoneNumber.getText().toString().trim();
        emailAddress = this.etEmailAddress.getText().toString().trim();
        // The phone number must not be empty, but its format is not checked. The email must also
        // match Patterns.EMAIL_ADDRESS.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(emailAddress)) {
            Functions.showToast(getContext(), getString(R.string.all_fields_required));
            return false;
        } else if (!TextUtils.isEmpty(emailAddress) && !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            Functions.showToast(getContext(), getString(R.string.invalid_email_address));
            return false;
        }
        return true;
    }

    private void onCancelClick() {
        try {
            getActivity().onBackPressed();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void tryToDismissProgressDialog() {
        // The dialog is dismissed only when a controller exists and reports no request running.
        // Otherwise it stays up.
        if (updateUserInfoAPIController != null && !updateUserInfoAPIController.isWebServiceRunning()) {
            dismissProgressDialog();
        }
    }
}
