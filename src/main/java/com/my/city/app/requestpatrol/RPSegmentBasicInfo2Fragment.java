/*
 * Collects the alarm-system, lighting and emergency-contact answers for one step of a patrol
 * request and writes them into a RequestPatrol model read from the fragment arguments. onCreate
 * resets this step's model fields to defaults. onViewCreated binds the views and their listeners
 * first, then copies the model into the views. From then on every radio change and keystroke is
 * written straight back into the model. The submit button validates the model and, if it passes,
 * replaces this fragment with the weapon-info step, handing on the same arguments Bundle.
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

import androidx.fragment.app.FragmentManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;

public class RPSegmentBasicInfo2Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed to Print.logMint by most catch blocks here; initUI logs under a different literal
     * tag.
     */
    private String TAG_RequestPatrolFragment = "RPSegmentBasicInfo2Fragment";

    /**
     * Model shared by every listener and by validation; each answer on this step is stored here as
     * soon as the view changes.
     */
    private RequestPatrol requestPatrol;

    /**
     * Each radio group switches a matching text field on or off. Only the groups and text fields
     * are read later; the individual buttons are looked up but not used elsewhere in this class.
     */
    private RadioGroup edtAlrmSystemGroup;
    private RadioButton edtAlrmSystemYes;
    private RadioButton edtAlrmSystemNo;
    private EditText edtAlrmCompanyName;

    private RadioGroup edtLightRadioGroup;
    private RadioButton edtConstantRadio;
    private RadioButton edtTimedRadio;
    private RadioButton edtNoneRadio;
    private EditText edtLightLocation;

    private RadioGroup edtEmergencyRadioGroup;
    private RadioButton edtEmergRdoYes;
    private RadioButton edtEmergRdoNo;
    private EditText edtName;
    private EditText edtPhoneNumber;

    private LinearLayout vechileContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was created without arguments; the resulting exception is not
        // caught here.
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        // Wipes this step's answers each time onCreate runs, so the view always starts from "No",
        // "None" and empty text.
        resetData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reqpat_part2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: listeners are attached in initUI before updateUI sets values, so
        // updateUI's check() and setText() calls also fire those listeners and rewrite the model
        // with the same (trimmed) values.
        initUI(view);
        updateUI();
    }

    /**
     * Mirrors the model into the views. Enabling tracks the radio choice: the company name field
     * is editable only for "Yes", and the light location field only for choices 1 (Constant) or 2
     * (Timed).
     */
    private void updateUI(){
        try {
            if (requestPatrol.isAlarmSystemEnable()) {
                edtAlrmSystemGroup.check(R.id.edtAlrmSystemYes);
                edtAlrmCompanyName.setEnabled(true);
            } else {
                edtAlrmSystemGroup.check(R.id.edtAlrmSystemNo);
                edtAlrmCompanyName.setEnabled(false);
            }
            edtAlrmCompanyName.setText(requestPatrol.getAlarmCompanyName());

            // Light choices are stored as ints: 1 Constant, 2 Timed, 3 None.
            switch (requestPatrol.getLightChoice()) {
                case 1:
                    edtLightLocation.setEnabled(true);
                    edtLightRadioGroup.check(R.id.edtConstantRadio);
                    break;
                case 2:
                    edtLightLocation.setEnabled(true);
                    edtLightRadioGroup.check(R.id.edtTimedRadio);
                    break;
                case 3:
                    edtLightLocation.setEnabled(false);
                    edtLightRadioGroup.check(R.id.edtNoneRadio);
                    break;
                default:
                    // Unknown choices fall back to "None" without touching the location field state
                    edtLightRadioGroup.check(R.id.edtNoneRadio);
                    break;
            }
            edtLightLocation.setText(requestPatrol.getLightLocation());

            if (requestPatrol.isEmergencyContactEnable()){
                edtEmergencyRadioGroup.check(R.id.edtEmergRdoYes);
                edtName.setEnabled(true);
                edtPhoneNumber.setEnabled(true);
            }else{
                edtEmergencyRadioGroup.check(R.id.edtEmergRdoNo);
                edtName.setEnabled(false);
                edtPhoneNumber.setEnabled(false);
            }
            edtPhoneNumber.setText(requestPatrol.getEmergencyPhoneNumber());
            edtName.setText(requestPatrol.getEmergencyContactName());

        } catch (Exception ex) {
            Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", ex);
        }

    }

    /**
     * Looks up every view and wires listeners that keep the model in step with the screen. Any
     * exception aborts the remaining wiring and is only logged.
     */
    private void initUI(View view) {
        try {
            view.findViewById(R.id.btn_submit).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);

            edtAlrmSystemGroup = (RadioGroup) view.findViewById(R.id.edtAlrmSystemGroup);
            edtAlrmSystemYes = (RadioButton) view.findViewById(R.id.edtAlrmSystemYes);
            edtAlrmSystemNo = (RadioButton) view.findViewById(R.id.edtAlrmSystemNo);
            edtAlrmCompanyName = (EditText) view.findViewById(R.id.edtAlrmCompanyName);

            edtLightRadioGroup = (RadioGroup) view.findViewById(R.id.edtLightRadioGroup);
            edtConstantRadio = (RadioButton) view.findViewById(R.id.edtConstantRadio);
            edtTimedRadio = (RadioButton) view.findViewById(R.id.edtTimedRadio);
            edtNoneRadio = (RadioButton) view.findViewById(R.id.edtNoneRadio);
            edtLightLocation = (EditText) view.findViewById(R.id.edtLightLocation);

            edtEmergencyRadioGroup = (RadioGroup) view.findViewById(R.id.edtEmergencyRadioGroup);
            edtEmergRdoYes = (RadioButton) view.findViewById(R.id.edtEmergRdoYes);
            edtEmergRdoNo = (RadioButton) view.findViewById(R.id.edtEmergRdoNo);
            edtName = (EditText) view.findViewById(R.id.edtName);
            edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);


            edtAlrmSystemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        // Stays false when no button is checked (checked id -1), so a cleared
                        // group counts as "No".
                        boolean _isAlrmRdoChecked = false;
                        if (radioGroup.getCheckedRadioButtonId() == R.id.edtAlrmSystemNo) {
                            edtAlrmCompanyName.setEnabled(false);
                            _isAlrmRdoChecked = false;
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.edtAlrmSystemYes) {
                            edtAlrmCompanyName.setEnabled(true);
                            _isAlrmRdoChecked = true;
                        }
                        requestPatrol.setIsAlarmSystemEnable(_isAlrmRdoChecked);
                    } catch (Exception ex) {
                        Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", ex);
                    }
                }
            });
            edtAlrmCompanyName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Reads the field itself rather than s, and trims it, so a name of only
                        // spaces is stored as "" and fails validation.
                        requestPatrol.setAlarmCompanyName(edtAlrmCompanyName.getText().toString().trim());
                    } catch (Exception e) {
                        Print.logMint(TAG_RequestPatrolFragment,
                                "edtAlrmCompanyName.addTextChangedListener", e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            edtLightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        // Defaults to 3 (None) when no button is checked, but then the choice text
                        // is left as it was.
                        int choice = 3;
                        if (radioGroup.getCheckedRadioButtonId() == R.id.edtConstantRadio) {
                            edtLightLocation.setEnabled(true);
                            choice = 1;
                            requestPatrol.setLightChoiceText("Constant");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.edtTimedRadio) {
                            edtLightLocation.setEnabled(true);
                            choice = 2;
                            requestPatrol.setLightChoiceText("Timed");
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.edtNoneRadio) {
                            edtLightLocation.setEnabled(false);
                            choice = 3;
                            requestPatrol.setLightChoiceText("None");
                        }
                        requestPatrol.setLightChoice(choice);
                    } catch (Exception ex) {
                        Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", ex);
                    }
                }
            });
            edtLightLocation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try{
                        // Failures here are swallowed without logging, unlike the alarm-name
                        // watcher.
                        requestPatrol.setLightLocation(edtLightLocation.getText().toString().trim());
                    }catch (Exception e){}
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });

            edtEmergencyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(RadioGroup radioGroup, int i) {
                   try{

                       boolean isEmergencyContactEnable = false;
                       if (radioGroup.getCheckedRadioButtonId() == R.id.edtEmergRdoNo){
                           edtName.setEnabled(false);
                           edtPhoneNumber.setEnabled(false);
                           isEmergencyContactEnable = false;
                       }else if (radioGroup.getCheckedRadioButtonId() == R.id.edtEmergRdoYes){
                           edtName.setEnabled(true);
                           edtPhoneNumber.setEnabled(true);
                           isEmergencyContactEnable = true;
                       }

                       requestPatrol.setEmergencyContactEnable(isEmergencyContactEnable);
                   }catch (Exception ex){
                       Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", ex);
                   }
               }
           });

            // Registered before the formatter below, so for each edit this watcher runs first and
            // stores the field's trimmed text at that moment.
            edtPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        requestPatrol.setEmergencyPhoneNumber(edtPhoneNumber.getText().toString().trim());
                    }catch (Exception e){}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        requestPatrol.setEmergencyContactName(edtName.getText().toString().trim());
                    }catch(Exception e){}
                }

                @Override
                public void afterTextChanged(Editable s) {
                    
                }
            });

            // The formatter is given the field only through a WeakReference, so it does not by
            // itself keep the EditText alive.
            UsPhoneNumberFormatter usPhoneNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(edtPhoneNumber));
            edtPhoneNumber.addTextChangedListener(usPhoneNumberFormatter);

        } catch (Exception ex) {
            Print.logMint("RequestPatrolBasicInfoFragment", "initUI", ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Submit advances only if validation passes; cancel pops back through the activity.
            if (view.getId() == R.id.btn_submit) {
                openRequestPatrolSegment();
            } else if (view.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            }
            
            // Runs after either button, including after a submit that failed validation.
            Functions.hideKeyboard(getActivity());
        } catch (Exception ex) {
            Print.logMint(TAG_RequestPatrolFragment, "onClick", ex);
        }
    }

    private void openRequestPatrolSegment() {
        try {
            if (saveAndValidate()) {

                // The arguments Bundle is shared with the next step, not rebuilt. addToBackStack
                // lets Back return here. Coming back re-runs onViewCreated but not onCreate, so
                // the data is not reset and updateUI repopulates the views from the model.
                // commitAllowingStateLoss lets the commit go through even after state is saved, at
                // the cost that the transaction may be lost on restore.
                FragmentManager fragmentManager = getFragmentManager();
                RPSegmentWeaponInfoFragment reqPatFrag = new RPSegmentWeaponInfoFragment();
                reqPatFrag.setArguments(getArguments());
                fragmentManager.beginTransaction().replace(R.id.content_frame, reqPatFrag).addToBackStack(null).commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", ex);
        }
    }

    /**
     * Checks the model in a fixed order and stops at the first failure, showing one toast. Only
     * the alarm and phone failures move focus to their field. Returns false as well if any getter
     * throws.
     */
    private boolean saveAndValidate() {
        try {
            // Example: "Yes" with name "   " is stored trimmed as "", so the length is 0 and
            // validation fails here.
            if (requestPatrol.isAlarmSystemEnable() && requestPatrol.getAlarmCompanyName().length() == 0) {
                showToast("Please enter Alarm Company Name");
                edtAlrmCompanyName.requestFocus();
                return false;
            }

            // Uses != 3 rather than checking for 1 or 2, so any choice other than None, known or
            // not, requires a location.
            if (requestPatrol.getLightChoice() != 3 && requestPatrol.getLightLocation().length() == 0) {
                showToast("Please enter Light Location. ");
                return false;
            }

            // This fails when either name or phone is empty, so only a filled pair reaches the
            // phone format check below.
            if (requestPatrol.isEmergencyContactEnable() && (requestPatrol.getEmergencyContactName().length() == 0
                    || requestPatrol.getEmergencyPhoneNumber().length() == 0)) {
                showToast("Please enter Name and Phone number. ");
                return false;
            }

            // Validates the field's current trimmed text, not the stored model value. Because the
            // formatter runs after the model watcher, the two can differ after an edit.
            if (requestPatrol.isEmergencyContactEnable() && !Functions.chkPhoneNumber(edtPhoneNumber.getText().toString().trim())) {
                    showToast("Invalid Phone Number format.");
                    edtPhoneNumber.requestFocus();
                return false;
            }


            return true;
        } catch (Exception ex) {
            Print.logMint(TAG_RequestPatrolFragment, "saveAndValidate", ex);
            return false;
        }
    }

    /**
     * Sets defaults that agree with updateUI: alarm "No", light choice 3 with text "None",
     * emergency contact "No", and every text field "".
     */
    private void resetData() {

        try {

            requestPatrol.setIsAlarmSystemEnable(false);
            requestPatrol.setAlarmCompanyName("");
            requestPatrol.setLightChoice(3);
            requestPatrol.setLightChoiceText("None");
            requestPatrol.setLightLocation("");

            requestPatrol.setEmergencyContactEnable(false);
            requestPatrol.setEmergencyPhoneNumber("");
            requestPatrol.setEmergencyContactName("");

        } catch (Exception e) {
            Print.log(e);
        }
    }
}
