/*
 * Collects the vehicles kept at a home as one step of a patrol request, editing the RequestPatrol
 * passed in the "data" argument. A yes/no radio group sets the model's has-car flag and enables or
 * disables both the add button and every row's fields. Each vehicle gets an inflated row whose
 * CarInfoViewHolder writes edits straight into that VechileInfo through text watchers. reloadData
 * rebuilds all rows from the model's list and renumbers ids to list positions. Submit validates
 * the rows and hands the same RequestPatrol on to RPSegmentPetInfoFragment.
 */
package com.my.city.app.requestpatrol;

import android.content.Context;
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
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.requestpatrol.model.VechileInfo;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;

public class RPSegmentDriveWayVechileInfoFragment extends BaseFragment implements View.OnClickListener {
    private String TAG_RequestPatrolFragment = "RequestPatrolBasicInfoFragment";
    private RadioGroup edtRadioGrop;
    private RadioButton edtRadioYes, edRadioNo;
    /**
     * Holds one inflated row per vehicle, each tagged with its CarInfoViewHolder; enableListData
     * and disableListData rely on that tag.
     */
    private LinearLayout mContainer;
    private RequestPatrol requestPatrol;
    private LinearLayout vechileContainer;
    private ArrayList<VechileInfo> vechileInfos = new ArrayList<>();
    private View btnAdd;
    /**
     * True only while the add button appends a row, so addVechileInfo sends its focus event for
     * that path alone.
     */
    private boolean isAddingNewEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a RequestPatrol under "data".
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        // Runs on every onCreate, so each new instance starts with the flag false and an empty
        // vehicle list, whatever the passed model held. A view recreated from the back stack skips
        // onCreate and keeps the list.
        resetData();
    }

    private void resetData() {
        try {
            requestPatrol.setIsHasCarAtHome(false);
            requestPatrol.getVechileInfoList().clear();
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reqpat_part5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first: it binds the views and, for an empty list, seeds the blank
        // vehicle that updateUI then redraws.
        initUI(view);
        updateUI();
    }

    private void updateUI() {
        try {
            // Rows are rebuilt before the radio is set so that enable or disable acts on the new
            // rows. Checking a radio also fires the group listener from initUI, which repeats the
            // flag and add-button update.
            reloadData();
            if(requestPatrol.isHasCarAtHome()) {
                edtRadioYes.setChecked(true);
                enableListData();
            } else {
                edRadioNo.setChecked(true);
                disableListData();
            }
        } catch (Exception ex) {
            Print.log(ex);
        }

    }

    private void reloadData() {
        try {
            // Clears every row and re-inflates one per list entry. addVechileInfo sets each id to
            // its index, so after deleting the second of three vehicles the remaining two get ids
            // 0 and 1 and titles ending in 1 and 2. The returned vehicle is not added to the list
            // again here.
            mContainer.removeAllViews();
            for (int i = 0; i < requestPatrol.getVechileInfoList().size(); i++) {
                addVechileInfo(requestPatrol.getVechileInfoList().get(i), i);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    private void initUI(View view) {
        try {
            view.findViewById(R.id.btn_submit).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.addWeapon).setOnClickListener(this);
            mContainer = view.findViewById(R.id.weaponContainer);
            edtRadioGrop = view.findViewById(R.id.edtRadioGrop);
            edtRadioYes = view.findViewById(R.id.edtRadioYes);
            edRadioNo = view.findViewById(R.id.edRadioNo);
            btnAdd = view.findViewById(R.id.addWeapon);
            btnAdd.setOnClickListener(this);
            // Yes enables adding, sets the flag, makes sure at least one row exists and unlocks
            // every row; No does the reverse but keeps the rows.
            edtRadioGrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (group.getCheckedRadioButtonId() == R.id.edtRadioYes) {
                            btnAdd.setEnabled(true);
                            requestPatrol.setIsHasCarAtHome(true);
                            addInfoIfContainerEmpty();
                            enableListData();
                        } else if (group.getCheckedRadioButtonId() == R.id.edRadioNo) {
                            btnAdd.setEnabled(false);
                            requestPatrol.setIsHasCarAtHome(false);
                            disableListData();
                        }
                    } catch (Exception ex) {
                        Print.log(ex);
                    }
                }
            });
            // The initial add-button state follows the flag, which is false right after resetData.
            if(requestPatrol.isHasCarAtHome()) {
                btnAdd.setEnabled(true);
            } else {
                btnAdd.setEnabled(false);
            }
            // Seeds one blank vehicle at index 0 so the form opens with a row. It is appended to
            // both the container and the model list.
            if (requestPatrol.getVechileInfoList().size() == 0) {
                requestPatrol.addVechileInfo(addVechileInfo(new VechileInfo(), requestPatrol.getVechileInfoList().size()));
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "initUI", e);
        }
    }

    private void disableListData() {
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                // Each child's tag is the holder set in addVechileInfo; a child without one
                // throws, and the catch ends the loop.
                CarInfoViewHolder cv = (CarInfoViewHolder) (mContainer.getChildAt(i).getTag());
                cv.disable();
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    private void enableListData() {
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                CarInfoViewHolder cv = (CarInfoViewHolder) (mContainer.getChildAt(i).getTag());
                cv.enable();
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    private void addInfoIfContainerEmpty() {
        try {
            // Tests the container rather than the model list, so a blank row is added only when no
            // row is shown.
            if(mContainer.getChildCount() == 0) {
                requestPatrol.addVechileInfo(addVechileInfo(new VechileInfo(), requestPatrol.getVechileInfoList().size()));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_submit) {
                openRequestPatrolSegment();
            } else if (v.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            } else if (v.getId() == R.id.addWeapon) {
                // A new row is appended only when every existing row passes validate. The new
                // vehicle's index is the current list size, so with two vehicles it gets id 2 and
                // a title ending in 3.
                if(validate()) {
                    // The flag is set around this one call so that only rows added here announce
                    // themselves.
                    isAddingNewEntry = true;
                    requestPatrol.addVechileInfo(
                            addVechileInfo(new VechileInfo(), requestPatrol.getVechileInfoList().size()));
                    isAddingNewEntry = false;
                } else {
                    showToast(getString(R.string.lbl_car_info_missing));
                }
            }
            // The keyboard is hidden after every click, including a failed validation.
            Functions.hideKeyboard(getActivity());
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "onClick", e);
        }
    }

    /**
     * Ties one row's views to its VechileInfo; the vehicle is also stored as the tag of each text
     * field.
     */
    public static class CarInfoViewHolder {
        public View btnDelete;
        public TextView title;
        private VechileInfo vehicle;
        public EditText edtMake, edtModel, edtColor, edtVIN;

        public void init() {
            // Each watcher reads the vehicle from a field's tag and stores the trimmed text. Make
            // is written on both onTextChanged and afterTextChanged; the other three fields are
            // written only in afterTextChanged.
            edtMake.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        VechileInfo taggedVehicle = (VechileInfo) edtMake.getTag();
                        taggedVehicle.setVMake(edtMake.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        VechileInfo taggedVehicle = (VechileInfo) edtMake.getTag();
                        taggedVehicle.setVMake(edtMake.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                }
            });

            edtModel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        VechileInfo taggedVehicle = (VechileInfo) edtModel.getTag();
                        taggedVehicle.setVModel(edtModel.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                }
            });

            edtColor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // addVechileInfo tags all four fields with the same VechileInfo, so the
                        // model field's tag is this row's vehicle.
                        VechileInfo taggedVehicle = (VechileInfo) edtModel.getTag();
                        taggedVehicle.setVColor(edtColor.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                }
            });

            edtVIN.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        VechileInfo taggedVehicle = (VechileInfo) edtModel.getTag();
                        taggedVehicle.setVVIN(edtVIN.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                }
            });
        }

        public void setCarInfo(VechileInfo vehicle) {
            this.vehicle = vehicle;
        }

        public VechileInfo getCarInfo() {
            return vehicle;
        }

        /**
         * Only the four text fields change state; the delete button and title are left as they
         * are.
         */
        public void disable() {
            try {
                edtColor.setEnabled(false);
                edtMake.setEnabled(false);
                edtModel.setEnabled(false);
                edtVIN.setEnabled(false);

            } catch (Exception ex) {
            }
        }

        public void enable() {
            try {
                edtColor.setEnabled(true);
                edtMake.setEnabled(true);
                edtModel.setEnabled(true);
                edtVIN.setEnabled(true);

            } catch (Exception ex) {
                Print.log(ex);
            }
        }

        /**
         * setText fires the watchers registered in init, which write the same values back trimmed.
         */
        public void updateUI(Context ctx) {
            try {
                edtColor.setText(vehicle.getVColor());
                edtVIN.setText(vehicle.getVVIN());
                edtModel.setText(vehicle.getVModel());
                edtMake.setText(vehicle.getVMake());
                // The title is the resource text followed by the 1-based position; id 0 shows 1.
                title.setText(ctx.getString(R.string.vehicle_information_hash) + (vehicle.getId() + 1));
                // Because reloadData renumbers ids, whichever vehicle is first in the list never
                // shows a delete button.
                if (vehicle.getId() == 0) {
                    btnDelete.setVisibility(View.GONE);
                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Print.log(ex);
            }
        }
    }

    /**
     * Inflates a row for the vehicle, sets its id to idx, links views and holder through tags,
     * fills the fields and appends the row to mContainer. It returns the same vehicle even when an
     * exception stops the build, so callers still add it to the model.
     */
    private VechileInfo addVechileInfo(VechileInfo vehicle, int idx) {
        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.inc_add_drivewayinfo, null);
            vehicle.setId(idx);
            CarInfoViewHolder vh = new CarInfoViewHolder();
            vh.title = v.findViewById(R.id.title);
            vh.edtMake = v.findViewById(R.id.carMake);
            vh.edtMake.setTag(vehicle);
            vh.edtModel = v.findViewById(R.id.carModel);
            vh.edtModel.setTag(vehicle);
            vh.edtColor = v.findViewById(R.id.carColor);
            vh.edtColor.setTag(vehicle);
            vh.edtVIN = v.findViewById(R.id.carVIN);
            vh.edtVIN.setTag(vehicle);
            vh.btnDelete = v.findViewById(R.id.delete);
            // The delete button's tag is the row view, and the row's tag is the holder. The
            // handler walks back through these tags to find the vehicle rather than capturing it.
            vh.btnDelete.setTag(v);
            vh.setCarInfo(vehicle);
            v.setTag(vh);
            // The description carries the 1-based row number.
            vh.btnDelete.setContentDescription("Delete Vehicle Info " + (idx + 1));
            vh.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        View wView = (View) v.getTag();
                        CarInfoViewHolder holder = (CarInfoViewHolder) wView.getTag();
                        VechileInfo rowVehicle = holder.getCarInfo();
                        // The vehicle is removed from the model and then from the container. If no
                        // row remains, checking No makes the group listener clear the flag and
                        // disable adding.
                        requestPatrol.removeVechileInfo(rowVehicle);
                        mContainer.removeView(wView);
                        if(mContainer.getChildCount() == 0) {
                            edRadioNo.setChecked(true);
                        }
                        // The rebuild renumbers ids and titles. Rebuilt rows come up enabled, so
                        // they are disabled again when the flag is off.
                        reloadData();
                        if (!requestPatrol.isHasCarAtHome()) {
                            disableListData();
                        }
                    } catch (Exception ex) {
                        Print.log(ex);
                    }
                }
            });
            // init runs before updateUI so the starting values also pass through the watchers.
            vh.init();
            vh.updateUI(getContext());
            mContainer.addView(v);
            // Announces a row added with the add button, other than the first, to accessibility
            // services.
            if (isAddingNewEntry && idx != 0) {
                vh.title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            return vehicle;
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", e);
        }

        return vehicle;
    }

    private void openRequestPatrolSegment() {
        try {
            if(validate()) {
                // Passes the same RequestPatrol to the next step under "data". The transaction
                // replaces content_frame and goes on the back stack, so Back returns here and
                // onViewCreated rebuilds the rows from the list.
                FragmentManager fm = getFragmentManager();
                RPSegmentPetInfoFragment fragment = new RPSegmentPetInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", requestPatrol);
                fragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
            } else {
                showToast(getString(R.string.lbl_car_info_missing));
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", e);
        }
    }

    /**
     * Returns true when the flag is off or the list is empty. Otherwise it stops at the first
     * vehicle whose isValidate is false: for valid, invalid, valid it returns false after the
     * second.
     */
    private boolean validate() {
        boolean val = true;
        if(requestPatrol.isHasCarAtHome()) {
            for (int i=0; i< requestPatrol.getVechileInfoList().size(); i++) {
                VechileInfo vehicle = requestPatrol.getVechileInfoList().get(i);
                val = vehicle.isValidate();
                if (!val)
                    break;
            }
        }
        return val;
    }

}
