/*
 * Runs one step of a multi-step request form: a Yes/No answer to whether a key was left at another
 * home and, under Yes, a list of contacts with a name and a phone number. All state lives in the
 * RequestPatrol object from the "data" argument. The radio group writes its flag, each row's text
 * watchers write into that row's RPPersonInfo, and submit hands the same object to
 * RPSegmentDriveWayVechileInfoFragment. initUI wires the listeners and makes sure one entry
 * exists, then updateUI rebuilds the rows from the list and sets the radio from the flag. Rows are
 * renumbered from their list position on every rebuild, and the row with id 0 shows no delete
 * button.
 */
package com.my.city.app.requestpatrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.RPPersonInfo;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Row views live only in mContainer, and each row view's tag is its PersonInfoViewHolder. A
 * holder, its two text fields and the matching list entry all refer to the same RPPersonInfo.
 */
public class RPSegmentKeyLeftInfoFragment extends BaseFragment implements View.OnClickListener {


    private String TAG_RequestPatrolFragment = "RPSegmentKeyLeftInfoFragment";
    /**
     * Read from the "data" argument and passed on under the same key to the next step. Edits on
     * this screen are written directly into it, so nothing is copied back on submit.
     */
    private RequestPatrol requestPatrol;
    private View             btnAdd;


    private LinearLayout mContainer;
    private RadioGroup           edtRadioGrop;
    private RadioButton          edRadioNo;
    private RadioButton          edtRadioYes;
    private LinearLayout            vechileContainer;
    private ArrayList<RPPersonInfo> rpPersonInfos = new ArrayList<>();
    /**
     * True only while the add button's handler runs addPersonInfo, so only a row the user adds
     * moves accessibility focus. Rows rebuilt by reloadData or created by initUI leave it false.
     */
    private boolean                 isAddingNewEntry;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a RequestPatrol under "data".
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        // Runs only when the fragment instance is created. A new instance starts with the answer
        // No and an empty list, while a recreation from saved state or a return to this step from
        // the back stack keeps what was entered.
        if (savedInstanceState == null) {
            resetData();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reqpat_part4, container, false);


        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must come first: it finds the views and may add a blank entry, which updateUI
        // then builds as a row from the list.
        initUI(view);
        updateUI();
    }

    /**
     * Rebuilds every row from the model, then sets the radio from the flag. Checking a radio fires
     * the group listener only when the checked button changes, so enableListData or
     * disableListData is also called here to set the rows' editability when the radio was already
     * in that state.
     */
    private void updateUI() {
        try {
            reloadData();
            if (requestPatrol.isKeyLeftInOtherHome()) {
                edtRadioYes.setChecked(true);
                enableListData();
            } else {
                edRadioNo.setChecked(true);
                disableListData();

            }

        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Discards all row views and inflates one per entry, in list order. The index passed as count
     * becomes each entry's id, so after a deletion the remaining entries are renumbered 0, 1, 2,
     * and their titles and delete buttons follow.
     */
    private void reloadData() {
        try {
            mContainer.removeAllViews();
            for (int i = 0; i < requestPatrol.getPersonListWhoHasKey().size(); i++) {
                addPersonInfo(
                        requestPatrol.getPersonListWhoHasKey().get(i),
                        i

                );

            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Wires the buttons and the radio group, sets the add button from the flag, and ensures the
     * list has at least one entry. The row view built here for that entry is replaced when
     * updateUI's reloadData rebuilds the rows; the entry itself stays in the list.
     */
    private void initUI(View view) {

        try {
            view.findViewById(R.id.btn_submit).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(com.my.city.app.R.id.addWeapon).setOnClickListener(this);
            mContainer = (LinearLayout) view.findViewById(com.my.city.app.R.id.weaponContainer);
            edtRadioGrop = (RadioGroup) view.findViewById(com.my.city.app.R.id.edtRadioGrop);
            edtRadioYes = (RadioButton) view.findViewById(com.my.city.app.R.id.edtRadioYes);
            edRadioNo = (RadioButton) view.findViewById(com.my.city.app.R.id.edRadioNo);
            btnAdd = view.findViewById(R.id.addWeapon);
            btnAdd.setOnClickListener(this);
            // Yes sets the flag, enables adding, makes sure one row exists and unlocks the fields.
            // No clears the flag and locks the fields but keeps the entries, so switching back to
            // Yes shows them again.
            edtRadioGrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (radioGroup.getCheckedRadioButtonId() == R.id.edtRadioYes) {
                            btnAdd.setEnabled(true);
                            requestPatrol.setIsKeyLeftInOtherHome(true);
                            addInfoIfContainerEmpty();
                            enableListData();
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.edRadioNo) {
                            btnAdd.setEnabled(false);
                            requestPatrol.setIsKeyLeftInOtherHome(false);
                            disableListData();
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            if (requestPatrol.isKeyLeftInOtherHome()) {
                btnAdd.setEnabled(true);
            } else {
                btnAdd.setEnabled(false);
            }


            // Count 0 gives the new entry id 0, the row whose delete button is hidden, so the list
            // starts with a first contact that cannot be deleted.
            if (requestPatrol.getPersonListWhoHasKey().size() == 0) {
                RPPersonInfo rpPersonInfo = addPersonInfo(new com.my.city.app.requestpatrol.model.RPPersonInfo(),
                        requestPatrol.getPersonListWhoHasKey().size());
                requestPatrol.addPersonInfoWhoHasKey(rpPersonInfo);


            }

        } catch (Exception e) {
            Print.logMint("RequestPatrolBasicInfoFragment", "initUI", e);
        }
    }

    /**
     * Adds a blank entry when Yes is chosen and no rows are shown. Its id is the current list
     * size, which is 0 when the list is also empty. Exceptions here are swallowed.
     */
    private void addInfoIfContainerEmpty() {
        try {
            if (mContainer.getChildCount() == 0) {
                RPPersonInfo rpPersonInfo = addPersonInfo(new com.my.city.app.requestpatrol.model.RPPersonInfo(),
                        requestPatrol.getPersonListWhoHasKey().size());
                requestPatrol.addPersonInfoWhoHasKey(rpPersonInfo);
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Makes every row's name and phone fields editable. Each child of mContainer must carry its
     * PersonInfoViewHolder as its tag, as addPersonInfo sets.
     */
    public void enableListData() {
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View v = (View) mContainer.getChildAt(i);
                PersonInfoViewHolder holder = (PersonInfoViewHolder) v.getTag();
                holder.enable();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Locks the name and phone fields of every row. The delete buttons keep their state, and the
     * entered values stay in the model.
     */
    public void disableListData() {
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View v = (View) mContainer.getChildAt(i);
                PersonInfoViewHolder holder = (PersonInfoViewHolder) v.getTag();
                holder.disable();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Dispatches by view id. The keyboard is hidden after every click that reaches here, including
     * an add or a submit that was refused.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_submit) {

                openRequestPatrolSegment();
            } else if (view.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            } else if (view.getId() == R.id.addWeapon) {

                // A new contact can be added only when every existing entry passes isValidate;
                // while the answer is No, validate returns true without checking.
                if(validate()) {
                    isAddingNewEntry = true;
                    // The row is built before the entry is appended, so count equals the new
                    // entry's index. With two contacts, count is 2, the id becomes 2 and the title
                    // reads Add Contact #3.
                    RPPersonInfo rpPersonInfo = addPersonInfo(new com.my.city.app.requestpatrol.model.RPPersonInfo(),
                            requestPatrol.getPersonListWhoHasKey().size()
                    );
                    isAddingNewEntry = false;
                    requestPatrol.addPersonInfoWhoHasKey(rpPersonInfo);
                }else {
                    showToast(getString(R.string.lbl_key_info_missing));
                }
            }
            Functions.hideKeyboard(getActivity());

        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "onClick", e);
        }
    }


    /**
     * Inflates one contact row, binds it to the given entry, appends it to mContainer and returns
     * the same entry, so a caller with a new entry can append it to the list. The entry's id is
     * set to count, so callers must pass its list position.
     */
    private RPPersonInfo addPersonInfo(com.my.city.app.requestpatrol.model.RPPersonInfo rpPersonInfo, int count) {


        try {
            LayoutInflater vi = LayoutInflater.from(getContext());
            final View pView = vi.inflate(R.layout.inc_add_person_name_phone, null);


            // Overwrites any earlier id. Id 0 later hides the delete button, and id + 1 is shown
            // in the title.
            rpPersonInfo.setId(count);

            PersonInfoViewHolder holder = new PersonInfoViewHolder();
            holder.title = pView.findViewById(R.id.title);
            holder.name = pView.findViewById(R.id.name);
            // Both fields carry the entry in their tags, and the holder's text watchers read it
            // from there to write typed text back.
            holder.name.setTag(rpPersonInfo);



            holder.phonenumber = pView.findViewById(R.id.phonenumber);
            holder.phonenumber.setTag(rpPersonInfo);
            // The phone formatter is registered before holder.init adds the watcher that copies
            // the text into the entry.
            UsPhoneNumberFormatter addLineNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(holder.phonenumber));
            holder.phonenumber.addTextChangedListener(addLineNumberFormatter);



            holder.btnDelete = pView.findViewById(R.id.delete);
            // The delete button holds its row view, and the row view holds the holder, so the
            // click handler finds the row and its entry through tags.
            holder.btnDelete.setTag(pView);
            holder.setPersonInfo(rpPersonInfo);
            pView.setTag(holder);
            // The spoken label is numbered like the title: count 2 gives Delete Contact Info 3.
            holder.btnDelete.setContentDescription( "Delete Contact Info "+(count + 1));
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        View v = (View) view.getTag();
                        PersonInfoViewHolder h = (PersonInfoViewHolder) v.getTag();
                        com.my.city.app.requestpatrol.model.RPPersonInfo person = h.getPersonInfo();

                        // The entry is removed from the model before its view is removed. updateUI
                        // then rebuilds all rows so ids and titles close the gap: deleting Add
                        // Contact #2 of three turns the old #3 into #2.
                        requestPatrol.removePersonWhoHasKey(person);
                        mContainer.removeView(v);
                        if (mContainer.getChildCount() == 0) {
                            edRadioNo.setChecked(true);
                        }
                        updateUI();

                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            // holder.updateUI runs after init, so setting the saved text fires the new watchers,
            // which write the trimmed text back into the entry.
            holder.init();
            holder.updateUI();
            // The row is attached before the focus event. Only a row added with the add button,
            // other than count 0, gets a focus move.
            mContainer.addView(pView);
            // Move accessibility focus to the title of a newly added entry
            if(isAddingNewEntry && count!=0) {
                holder.title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", e);
        }
        return rpPersonInfo;
    }


    /**
     * Moves on only when every entry passes isValidate and then chkPhoneNumber, and each failed
     * check shows its own message. The same RequestPatrol goes to the next fragment, and the back
     * stack entry lets back navigation return here.
     */
    private void openRequestPatrolSegment() {
        try {
            if (validate()) {
                if (validatePhoneNumber()) {
                    FragmentManager fragmentManager = getFragmentManager();
                    RPSegmentDriveWayVechileInfoFragment fragment = new RPSegmentDriveWayVechileInfoFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("data", requestPatrol);
                    fragment.setArguments(bundle);
                    // commitAllowingStateLoss lets the commit run even after the activity has
                    // saved its state, and in that case the transaction is not part of the saved
                    // state.
                    fragmentManager.beginTransaction().replace(com.my.city.app.R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
                }else{
                    showToast(getString(R.string.lbl_key_invalide_number));
                }

            } else {
                showToast(getString(R.string.lbl_key_info_missing));

            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", e);
        }
    }

    /**
     * Returns true when the answer is No or the list is empty. Otherwise it stops at the first
     * entry whose chkPhoneNumber is false.
     */
    private boolean validatePhoneNumber() {

        boolean isValid = true;
        if (requestPatrol.isKeyLeftInOtherHome()) {
            for (int i = 0; i < requestPatrol.getPersonListWhoHasKey().size(); i++) {
                RPPersonInfo info = requestPatrol.getPersonListWhoHasKey().get(i);
                isValid = info.chkPhoneNumber();
                if (!isValid) {
                    break;
                }
            }


        }
        return isValid;

    }


    /**
     * Uses the same pattern as validatePhoneNumber but with isValidate; both the add button and
     * submit depend on it.
     */
    private boolean validate() {

        boolean isValid = true;
        if (requestPatrol.isKeyLeftInOtherHome()) {
            for (int i = 0; i < requestPatrol.getPersonListWhoHasKey().size(); i++) {
                RPPersonInfo info = requestPatrol.getPersonListWhoHasKey().get(i);
                isValid = info.isValidate();
                if (!isValid) {
                    break;
                }
            }


        }
        return isValid;

    }

    /**
     * Clears the answer through both of the model's flag setters and empties the contact list.
     */
    private void resetData() {
        try {
            requestPatrol.setKeyLeftInOtherHome(false);
            requestPatrol.setIsKeyLeftInOtherHome(false);
            requestPatrol.getPersonListWhoHasKey().clear();
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Links one row's views to one RPPersonInfo. Being static, it keeps no reference to the
     * fragment.
     */
    public static class PersonInfoViewHolder {

        private RPPersonInfo info;
        public EditText name;
        public EditText phonenumber;
        public View btnDelete;
        public TextView title;

        /**
         * Adds watchers that copy the trimmed text into the entry found in each field's tag rather
         * than in the info field; addPersonInfo makes both the same object. The name is written
         * during each change and again after it, the phone only after it. Exceptions are ignored.
         */
        public void init() {
            try {
                name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        try {
                            com.my.city.app.requestpatrol.model.RPPersonInfo person = (com.my.city.app.requestpatrol.model.RPPersonInfo) name.getTag();
                            person.setPersonName(name.getText().toString().trim());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            com.my.city.app.requestpatrol.model.RPPersonInfo person = (RPPersonInfo) name.getTag();
                            person.setPersonName(name.getText().toString().trim());
                        } catch (Exception e) {

                        }
                    }
                });
                phonenumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            com.my.city.app.requestpatrol.model.RPPersonInfo person = (RPPersonInfo) phonenumber.getTag();
                            person.setPersonPhoneNumber(phonenumber.getText().toString().trim());
                        } catch (Exception e) {

                        }
                    }
                });

            } catch (Exception e) {
            }
        }

        /**
         * Kept for the delete handler, which reads the entry back to remove it from the list.
         */
        public void setPersonInfo(RPPersonInfo person) {
            info = person;
        }

        public RPPersonInfo getPersonInfo() {
            return info;
        }

        /**
         * Only the text fields are locked; the delete button keeps its state.
         */
        public void disable() {
            try {
                name.setEnabled(false);
                phonenumber.setEnabled(false);

            } catch (Exception e) {
            }
        }

        public void enable() {
            try {
                name.setEnabled(true);
                phonenumber.setEnabled(true);
            } catch (Exception e) {
                Print.log(e);
            }
        }

        /**
         * Fills the fields from the entry and numbers the title from its id, so id 0 shows Add
         * Contact #1. Only the row with id 0 hides its delete button, which keeps the first
         * contact in place.
         */
        public void updateUI() {
            try {
                name.setText(info.getPersonName());
                phonenumber.setText(info.getPersonPhoneNumber());
                title.setText("Add Contact #"+(info.getId() + 1));
                if (info.getId() == 0) {
                    btnDelete.setVisibility(View.GONE);
                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }



}
