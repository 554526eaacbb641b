/*
 * Runs one step of a multi-step request form: a Yes/No answer to whether there are pets at home
 * and, under Yes, a list of pet names. The RequestPatrol from the "data" argument holds the flag
 * and the PetInfo list. The radio group writes the flag, each row's watcher writes the name into
 * its PetInfo, and submit passes the same object to RPAddNotes_Fr. initUI wires the listeners and
 * makes sure one entry exists, then updateUI rebuilds the rows from the list, numbering them by
 * position, and sets the radio from the flag. While the answer is Yes, adding a pet and submitting
 * both require every entry to pass isValidate.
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
import com.my.city.app.requestpatrol.model.PetInfo;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Functions;

/**
 * Row views in mContainer carry their PetInfoViewHolder as tag. A holder, its name field and the
 * matching list entry share one PetInfo.
 */
public class RPSegmentPetInfoFragment extends BaseFragment implements View.OnClickListener {

    private String TAG_RequestPatrolFragment = "RequestPatrolBasicInfoFragment";
    /**
     * Taken from the "data" argument and forwarded under the same key; the rows write into it
     * directly.
     */
    private RequestPatrol requestPatrol;

    private View         btnAdd;

    private LinearLayout mContainer;
    private RadioGroup           edtRadioGrop;
    private RadioButton          edRadioNo;
    private RadioButton          edtRadioYes;
    private LinearLayout         vechileContainer;
    /**
     * Set only around the add button's addPetInfo call, so only a pet row the user adds moves
     * accessibility focus.
     */
    private boolean              isAddingNewEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a RequestPatrol under "data".
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        // Runs only when the instance is first created. A new instance starts with No and no pets,
        // while a return via the back stack or a restored instance keeps the entries.
        if (savedInstanceState == null) {
            resetData();
        }


    }

    /**
     * Clears the pet answer and empties the pet list, so a fresh fragment starts with no pets.
     */
    private void resetData() {
        try {
            requestPatrol.setIsHasPetAtHome(false);
            requestPatrol.getPetInfoList().clear();
        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reqpat_part6, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI finds the views and may add a blank first pet, which updateUI then rebuilds as a
        // row.
        initUI(view);
        updateUI();
    }

    /**
     * Rebuilds the rows, then sets the radio. The group listener runs only when the checked button
     * changes, so the explicit enable or disable call covers a radio that was already in that
     * state.
     */
    private void updateUI() {
        try {
            reloadData();
            if (requestPatrol.isPetAtHome()) {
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
     * Drops all rows and adds one per entry in list order. Each entry's id is reset to its index,
     * so ids stay 0, 1, 2 after a deletion.
     */
    private void reloadData() {
        try {
            mContainer.removeAllViews();
            for (int i = 0; i < requestPatrol.getPetInfoList().size(); i++) {
                addPetInfo(
                        requestPatrol.getPetInfoList().get(i),
                        i

                );

            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Wires the clicks and the radio listener, sets the add button from the flag, and adds a blank
     * first entry when the list is empty. That entry's row is replaced when updateUI reloads the
     * rows.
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
            // Yes enables adding, makes sure one row exists and unlocks the names. No disables
            // adding and locks the names but keeps the entries for a later Yes.
            edtRadioGrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (radioGroup.getCheckedRadioButtonId() == R.id.edtRadioYes) {
                            btnAdd.setEnabled(true);
                            requestPatrol.setIsHasPetAtHome(true);
                            addInfoIfContainerEmpty();
                            enableListData();
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.edRadioNo) {
                            btnAdd.setEnabled(false);
                            requestPatrol.setIsHasPetAtHome(false);
                            disableListData();
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            if (requestPatrol.isPetAtHome()) {
                btnAdd.setEnabled(true);
            } else {
                btnAdd.setEnabled(false);
            }


            // An empty list gets one blank pet with id 0, whose delete button is hidden.
            if (requestPatrol.getPetInfoList().size() == 0) {
                PetInfo pet = addPetInfo(new com.my.city.app.requestpatrol.model.PetInfo(),
                        requestPatrol.getPetInfoList().size()
                );
                requestPatrol.addPetInfo(pet);
            }

        } catch (Exception e) {
            Print.logMint("RequestPatrolBasicInfoFragment", "initUI", e);
        }
    }
    /**
     * Locks each row's name field; the entries keep their names.
     */
    private void disableListData() {
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View v = (View) mContainer.getChildAt(i);
                PetInfoViewHolder holder = (PetInfoViewHolder) v.getTag();
                holder.disable();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void enableListData() {
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View v = (View) mContainer.getChildAt(i);
                PetInfoViewHolder holder = (PetInfoViewHolder) v.getTag();
                holder.enable();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }
    /**
     * Adds one blank pet, with an id equal to the list size, when Yes is chosen and no row is
     * shown. Exceptions are ignored.
     */
    private void addInfoIfContainerEmpty() {
        try {
            if (mContainer.getChildCount() == 0) {

                PetInfo pet = addPetInfo(new PetInfo(),
                        requestPatrol.getPetInfoList().size()
                );
                requestPatrol.addPetInfo(pet);
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Inflates one pet row, binds it to the given entry, appends it and returns the entry, so a
     * new one can be appended to the list. Count becomes the entry's id and must be its list
     * position.
     */
    private PetInfo addPetInfo(PetInfo pet, int count) {


        try {
            LayoutInflater vi = LayoutInflater.from(getContext());
            final View pView = vi.inflate(R.layout.inc_add_petinfo, null);


            pet.setId(count);

            PetInfoViewHolder holder = new PetInfoViewHolder();
            holder.name = pView.findViewById(R.id.name);
            // Rows share one view id, so the text is restored from the entry and not from view state.
            holder.name.setSaveEnabled(false);
            holder.title = pView.findViewById(R.id.title);
            // The watcher in PetInfoViewHolder.init reads the entry from this tag.
            holder.name.setTag(pet);
            holder.btnDelete = pView.findViewById(R.id.delete);
            // The delete handler finds its row through this tag, and the holder through the row's
            // tag.
            holder.btnDelete.setTag(pView);
            holder.setPetInfo(pet);
            pView.setTag(holder);
            // The spoken label is numbered like the title: count 1 gives Delete Pet Info 2.
            holder.btnDelete.setContentDescription("Delete Pet Info "+(count+1));
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        View v = (View) view.getTag();
                        PetInfoViewHolder h = (PetInfoViewHolder) v.getTag();
                        PetInfo rowPet = h.getPetInfo();

                        // Removes the entry, then its view. reloadData renumbers the rest, so
                        // deleting Pet #2 of three turns the old Pet #3 into Pet #2.
                        requestPatrol.removePetInfo(rowPet);
                        mContainer.removeView(v);
                        if (mContainer.getChildCount() == 0) {
                            edRadioNo.setChecked(true);
                        }
                        reloadData();
                        // reloadData sets no enabled state on the rebuilt rows, so they are locked
                        // again here when the answer is No.
                        if (!requestPatrol.isPetAtHome()) {
                            disableListData();
                        }

                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            // init runs before updateUI, so writing the saved name into the field passes through
            // the watcher, which stores the trimmed name back.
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
        return pet;
    }


    /**
     * Dispatches by view id and hides the keyboard after every click that reaches here.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_submit) {

               openRequestPatrolSegment();

            } else if (view.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            } else if (view.getId() == R.id.addWeapon) {

                if(validate()) {
                    isAddingNewEntry = true;
                    // The row is built before the entry is appended, so count is the new index:
                    // with one pet, count 1 gives id 1 and the title Pet #2.
                    PetInfo pet = addPetInfo(new com.my.city.app.requestpatrol.model.PetInfo(),
                            requestPatrol.getPetInfoList().size()
                    );
                    isAddingNewEntry = false;
                    requestPatrol.addPetInfo(pet);
                }else{
                    showToast(getString(R.string.lbl_pets_info_missing));
                }
            }
            Functions.hideKeyboard(getActivity());

        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "onClick", e);
        }
    }

    /**
     * Only validate gates the move, since pets have no phone check. The same RequestPatrol goes to
     * RPAddNotes_Fr, and the back stack entry returns here on back.
     */
    private void openRequestPatrolSegment() {
        try {
            if (validate()) {

                FragmentManager fragmentManager = getFragmentManager();
                RPAddNotes_Fr fragment = new RPAddNotes_Fr();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("data", requestPatrol);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
            } else {
                showToast(getString(R.string.lbl_pets_info_missing));

            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", e);
        }
    }

    /**
     * Returns true when the answer is No or the list is empty; otherwise it stops at the first
     * PetInfo that fails isValidate.
     */
    private boolean validate() {

        boolean isValid = true;
        if (requestPatrol.isPetAtHome()) {
            for (int i = 0; i < requestPatrol.getPetInfoList().size(); i++) {
                com.my.city.app.requestpatrol.model.PetInfo info = requestPatrol.getPetInfoList().get(i);
                isValid = info.isValidate();
                if (!isValid) {
                    break;
                }
            }


        }
        return isValid;

    }


    /**
     * Static link between one row's views and one PetInfo.
     */
    public static class PetInfoViewHolder {

        private PetInfo petInfo;
        public EditText name;
        public View btnDelete;
        public TextView title;

        /**
         * Copies the name, trimmed, into the tagged PetInfo during each change and after it.
         * Exceptions are ignored.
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
                            PetInfo pet = (PetInfo) name.getTag();
                            pet.setPetName(name.getText().toString().trim());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            PetInfo pet = (PetInfo) name.getTag();
                            pet.setPetName(name.getText().toString().trim());
                        } catch (Exception e) {

                        }
                    }
                });


            } catch (Exception e) {
            }
        }

        /**
         * The delete handler reads the entry back through getPetInfo.
         */
        public void setPetInfo(PetInfo pet) {
            petInfo = pet;
        }

        public PetInfo getPetInfo() {
            return petInfo;
        }

        /**
         * Only the name field is locked or unlocked; the delete button is left as it is.
         */
        public void disable() {
            try {
                name.setEnabled(false);
            } catch (Exception e) {
            }
        }
        public void enable() {
            try {
                name.setEnabled(true);
            } catch (Exception e) {
                Print.log(e);
            }
        }
        /**
         * The title shows id + 1, so id 0 reads Pet #1. Only id 0 hides the delete button, which
         * keeps the first pet in place.
         */
        public void updateUI() {
            try {
                name.setText(petInfo.getPetName());
                title.setText("Pet #"+(petInfo.getId() + 1));
                if (petInfo.getId() == 0) {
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
