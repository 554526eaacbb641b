/*
 * One step of the request-patrol form. It reads the RequestPatrol from its arguments and shows a
 * yes/no choice; for yes it shows a row of type and place fields per weapon. A radio change writes
 * the answer into the model and rebuilds the rows, and text watchers copy each edit straight into
 * its WeaponInfo. Add and delete change the list and rebuild the rows. Submit validates and hands
 * the edited object to RPSegmentKeyLeftInfoFragment on the back stack.
 */
package com.my.city.app.requestpatrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.my.city.app.requestpatrol.model.WeaponInfo;
import com.my.city.app.utils.Functions;

/**
 * Form step for weapons kept in the house: the yes/no answer and, for yes, each weapon's type and
 * place. It edits the RequestPatrol received under "data" and passes it on to the key-holder step.
 */
public class RPSegmentWeaponInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Every control writes into this object, and submit hands it on under "data".
     */
    private RequestPatrol requestPatrol;
    private View btnAdd;
    private LinearLayout mContainer;
    private RadioButton edRadioNo;
    private RadioButton edtRadioYes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a RequestPatrol under "data".
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        try {
            // The answer is reset to no only on a first start with no weapons; a model that
            // already has weapons, or a restored fragment, keeps its state.
            if (savedInstanceState == null && requestPatrol.getWeaponsList().size() == 0) {
                requestPatrol.setIsWeaponInHome(false);
                requestPatrol.getWeaponsList().clear();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reqpat_part3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            view.findViewById(R.id.btn_submit).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            btnAdd = view.findViewById(R.id.addWeapon);
            btnAdd.setOnClickListener(this);
            mContainer = view.findViewById(R.id.weaponContainer);
            edtRadioYes = view.findViewById(R.id.edtRadioYes);
            edRadioNo = view.findViewById(R.id.edRadioNo);
            RadioGroup group = view.findViewById(R.id.edtRadioGrop);
            // The listener is set before a button is checked below, so that check runs it once and
            // builds the first rows.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    boolean yes = radioGroup.getCheckedRadioButtonId() == R.id.edtRadioYes;
                    requestPatrol.setIsWeaponInHome(yes);
                    btnAdd.setEnabled(yes);
                    // Choosing yes with no weapons adds one empty row to fill in. Choosing no
                    // keeps the rows but makes them read-only through the rebuild.
                    if (yes && requestPatrol.getWeaponsList().size() == 0) {
                        requestPatrol.addWeaponInfo(new WeaponInfo());
                    }
                    reloadData();
                }
            });
            if (requestPatrol.isWeaponInHome()) {
                edtRadioYes.setChecked(true);
            } else {
                edRadioNo.setChecked(true);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Rebuilds the rows from the list; ids follow the position, and only "yes" lets them be edited. */
    private void reloadData() {
        try {
            // Old rows go away with their watchers, so after a rebuild each field has exactly one
            // watcher.
            mContainer.removeAllViews();
            for (int i = 0; i < requestPatrol.getWeaponsList().size(); i++) {
                addWeaponRow(requestPatrol.getWeaponsList().get(i), i);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addWeaponRow(final WeaponInfo weaponInfo, int count) {
        // Ids are renumbered on every rebuild. For example, after deleting the second of three
        // weapons, the third becomes id 1 and is titled with 2.
        weaponInfo.setId(count);
        View row = LayoutInflater.from(getContext()).inflate(R.layout.inc_add_weaponinfo, mContainer, false);
        ((TextView) row.findViewById(R.id.title)).setText(getString(R.string.weapon_hash) + (count + 1));
        final EditText type = row.findViewById(R.id.weaponType);
        final EditText place = row.findViewById(R.id.weaponLocation);
        // The text is set before the watchers are added, so filling the fields does not write back
        // into the model.
        type.setText(weaponInfo.getWeaponType());
        place.setText(weaponInfo.getWeaponLocation());
        type.setEnabled(requestPatrol.isWeaponInHome());
        place.setEnabled(requestPatrol.isWeaponInHome());
        type.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Saved trimmed, so a value of only spaces is stored as empty.
                weaponInfo.setWeaponType(editable.toString().trim());
            }
        });
        place.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                weaponInfo.setWeaponLocation(editable.toString().trim());
            }
        });
        View delete = row.findViewById(R.id.delete);
        // The first row has no delete button, so yes keeps at least one weapon row.
        delete.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        delete.setContentDescription("Delete Weapon Info " + (count + 1));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this row's own WeaponInfo, then rebuilds so the ids and titles close the
                // gap.
                requestPatrol.removeWeaponInfo(weaponInfo);
                reloadData();
            }
        });
        mContainer.addView(row);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_submit) {
                // Submit and add both require every listed weapon to be complete when the answer
                // is yes; when it is no, they always pass.
                if (validate()) {
                    FragmentManager fragmentManager = getFragmentManager();
                    RPSegmentKeyLeftInfoFragment fragment = new RPSegmentKeyLeftInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", requestPatrol);
                    fragment.setArguments(bundle);
                    // commitAllowingStateLoss lets the step change even after the state was saved,
                    // but the change is lost if the activity is then restored.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    showToast(getString(R.string.lbl_weapon_info_missing));
                }
            } else if (view.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            } else if (view.getId() == R.id.addWeapon) {
                if (validate()) {
                    requestPatrol.addWeaponInfo(new WeaponInfo());
                    reloadData();
                } else {
                    showToast(getString(R.string.lbl_weapon_info_missing));
                }
            }
            // Runs after every handled click, including one that failed validation.
            Functions.hideKeyboard(getActivity());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** True for "no"; for "yes" every weapon needs its type and place. */
    private boolean validate() {
        if (requestPatrol.isWeaponInHome()) {
            for (WeaponInfo info : requestPatrol.getWeaponsList()) {
                if (!info.isValidate()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empty bodies for the two TextWatcher methods not needed here, so each field watcher
     * overrides only afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
