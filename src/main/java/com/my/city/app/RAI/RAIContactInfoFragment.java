/*
 * Collects optional contact details in the report-an-issue flow before the next step. The category
 * and subcategories come from the arguments. The fields are prefilled from the logged-in profile.
 * The subcategory or category flags and the global Tyler311Setting decide whether Skip shows and
 * which hints get a star. On Next or Skip, validateForm copies the four fields. openNextScreen
 * then stores createContactInfoJSONObject's result in Constants.RAI_CONTACT_INFO and swaps in the
 * fragment SubCategory_Fr picks. onCreate clears that shared value first.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.Tyler311Setting;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class RAIContactInfoFragment extends BaseFragment implements View.OnClickListener{

    private Button nextButton, skipButton;
    private EditText firstName, lastName, eMail, phoneNumber;
    /**
     * Snapshots of the field text, filled by validateForm and read by createContactInfoJSONObject,
     * so validation must run before the JSON is built.
     */
    private String first, last, email, phone;
    private RaiCategory raiCategory;
    private ArrayList<RaiSubcategory> raiSubcategories;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on creation so contact info from an earlier pass is not carried into this
        // report.
        Constants.RAI_CONTACT_INFO = null;
        initArguments();
    }

    private void initArguments() {
        // Missing or mistyped arguments throw here and are only logged, leaving both fields null.
        try {
            Bundle arguments = getArguments();
            raiCategory    = (RaiCategory)arguments.getSerializable("RAI_CAT");
            raiSubcategories    = (ArrayList<RaiSubcategory>)arguments.getSerializable("RAI_SUB_CAT");
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the view.
        return inflater.inflate(R.layout.rai_contact_info, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view) {

        try {
            nextButton = (Button) view.findViewById(R.id.nextButton);
            skipButton = (Button) view.findViewById(R.id.skipButton);
            firstName = (EditText) view.findViewById(R.id.edt_firstName);
            lastName = (EditText) view.findViewById(R.id.edt_lastName);

            // Only the name fields get the character filter; email and phone do not.
            addTextWatcher(firstName);
            addTextWatcher(lastName);

            eMail = (EditText) view.findViewById(R.id.edt_email);
            phoneNumber = (EditText) view.findViewById(R.id.edt_phoneNumber);

            // The formatter holds the phone field through a weak reference, so it does not keep
            // the view alive by itself.
            UsPhoneNumberFormatter addLineNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(phoneNumber));
            phoneNumber.addTextChangedListener(addLineNumberFormatter);
            nextButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);

            //fill profile info
            UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
            // Prefills only for a logged-in user with stored profile data; otherwise the fields
            // start empty.
            if(userInfo != null && AppPreference.getInstance(getContext()).isUserLogin()) {
                firstName.setText(userInfo.getFirstName());
                lastName.setText(userInfo.getLastName());
                eMail.setText(userInfo.getEmail());
                phoneNumber.setText(userInfo.getPhoneNumber());
            }

            // Runs last because it sets hints on the fields looked up above.
            showHideSkipButton();
        }catch (Exception e){
            Print.log(e);
        }
    }

    private void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count) {
                String text = string.toString();
                // Allowed characters are letters, digits, hyphen, apostrophe and space; typing
                // "Ann3!" leaves "Ann3". The cursor moves to the end. The setText call fires this
                // watcher again, but the cleaned text matches, so it stops after one pass.
                if (!text.matches("^[A-Za-z0-9-' ]*$")) {
                    editText.setText(text.replaceAll("[^A-Za-z0-9-' ]", ""));
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Copied from Constants.const_tyler311Setting in showHideSkipButton. While null, no hint is
     * starred and validateForm treats no field as required.
     */
    Tyler311Setting tyler311Setting = null;
    private void showHideSkipButton() {

        // With exactly one subcategory, its contactInfoRequired value "yes" in any case hides
        // Skip. Otherwise the category's own flag decides.
        if(raiSubcategories.size() == 1){
            if(raiSubcategories.get(0).getContactInfoRequired().equalsIgnoreCase("yes")){
                skipButton.setVisibility(View.GONE);
            }else{
                skipButton.setVisibility(View.VISIBLE);
            }

        }else{
            if(raiCategory.isContactInfoRequired()){
                skipButton.setVisibility(View.GONE);
            }else{
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        if(Constants.const_tyler311Setting != null) {
            tyler311Setting = Constants.const_tyler311Setting;
        }
        // Without settings the hints stay unstarred.
        if(tyler311Setting == null) {
            return;
        }
        if(tyler311Setting.isFirstNameRequired()) {
            // A trailing " *" marks a required field in the hint.
            firstName.setHint(getString(R.string.first_name) + " *");
        }
        if(tyler311Setting.isLastNameRequired()) {
            lastName.setHint(getString(R.string.last_name) +" *");
        }
        if(tyler311Setting.isEmailAddressRequired()) {
           eMail.setHint(getString(R.string.email_address_text) +" *");
        }
        if(tyler311Setting.isPhoneNumberRequired()) {
            phoneNumber.setHint(getString(R.string.phone_number_text) +" *");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if(v.getId()== R.id.nextButton){
                openNextScreen(false);
            }else if(v.getId()== R.id.skipButton){
                openNextScreen(true);
            }

        }catch (Exception e){
            Print.printMessage(e);
        }
    }


    private void openNextScreen(boolean isSkipClicked) {
        try{
            // The keyboard is hidden first, whether or not validation passes.
            Functions.hideKeyboard(getActivity());
            // Skip still goes through validateForm so the field snapshots are taken. It returns
            // true at once, so typed values are still sent.
            if(validateForm(isSkipClicked)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("RAI_CAT", raiCategory);
                bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);

                // Set before the next fragment is created, so that screen can read the contact
                // info from the shared constant.
                Constants.RAI_CONTACT_INFO = createContactInfoJSONObject();
                Fragment fragment = SubCategory_Fr.getAppropriateRAIFragment(bundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                // The back-stack entry is named after the fragment currently in the frame, this
                // one, so Back returns to the form.
                transaction.addToBackStack(fm.findFragmentById(R.id.content_frame)
                        .getClass().getName());
                transaction.commit();
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private JSONObject createContactInfoJSONObject() {
        JSONObject contactInfo = new JSONObject();
        try{
            boolean toSendContactInfo = false;

            if(first.trim().length() > 0){
                toSendContactInfo = true;
                contactInfo.put("firstName", first);
            }
            if(last.trim().length() > 0){
                toSendContactInfo = true;
                contactInfo.put("lastName", last);
            }
            if(email.trim().length() > 0){
                toSendContactInfo = true;
                contactInfo.put("email", email);
            }
            if(phone.trim().length() > 0){
                toSendContactInfo = true;
                contactInfo.put("phoneNumber", phone);
            }

            if(!toSendContactInfo){
                return null;
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
        // If a put throws, the exception is logged and the partly filled object is still returned.
        return contactInfo;
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and returns false. The
     * required-field checks apply only when settings exist. The email and phone format checks
     * apply whenever those fields are non-blank, so an empty optional phone passes but "123"
     * fails.
     */
    private boolean validateForm(boolean isSkipClicked){
        first = "";
        last = "";
        email = "";
        phone = "";

        first = firstName.getText().toString();
        last = lastName.getText().toString();
        email = eMail.getText().toString();
        phone = phoneNumber.getText().toString();

        if(isSkipClicked){
            return true;
        }
        if (Functions.trim(first).length() == 0 && tyler311Setting != null && tyler311Setting.isFirstNameRequired()) {
            Functions.showToast(getContext(),getString(R.string.please_enter_first_name));
            return false;
        } else if (Functions.trim(last).length() == 0 && tyler311Setting != null && tyler311Setting.isLastNameRequired()) {
            Functions.showToast(getContext(), getString(R.string.please_enter_last_name));
            return false;
        } else if (Functions.trim(email).length() == 0 && tyler311Setting != null && tyler311Setting.isEmailAddressRequired()) {
            Functions.showToast(getContext(), getString(R.string.please_enter_email_address));
            return false;
        } else if (Functions.trim(email).length() > 0 && !Functions.validateEmail(email)) {
            Functions.showToast(getContext(), getString(R.string.plz_enter_valid_email));
            return false;
        } else if (Functions.trim(phone).length() == 0 && tyler311Setting != null && tyler311Setting.isPhoneNumberRequired()) {
            Functions.showToast(getContext(), getString(R.string.please_enter_phone_number));
            return false;
        } else if (Functions.trim(phone).length() > 0 && !Functions.chkPhoneNumber(phone)) {
            Functions.showToast(getContext(), getString(R.string.plz_enter_correct_phone));
            return false;
        }

        return true;
    }

    /**
     * True if the globally selected category requires login or any entry in
     * Constants.mSubcategoryList does. The loop stops at the first match. An exception is logged
     * and the value found so far is returned.
     */
    private boolean isLoginRequired(){
        boolean isLoginRequired = false;
        if(Constants.selRaiCategory!=null && Constants.selRaiCategory.getIsLoginRequired()) {
            isLoginRequired = true;
        }

        try{
            if(Constants.mSubcategoryList!=null && Constants.mSubcategoryList.size()>0){
                for(int i=0;i<Constants.mSubcategoryList.size();i++){
                    if(Constants.mSubcategoryList.get(i).isLoginRequired()){
                        isLoginRequired = true;
                        break;
                    }
                }
            }
        } catch (Exception e){
            Print.printMessage(e);
        }
        return isLoginRequired;
    }
}
