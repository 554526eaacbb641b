/*
 * Collects witness details as a list of inflated witness forms inside ll_main, saves them to
 * AppPreference and then moves on to RaiLocation_Fr. When Constants.goto_Location is already set,
 * onCreateView forwards at once. Otherwise it rebuilds one form per stored witness, or shows a
 * single blank form. The index field follows where the next form is inserted, and the add and
 * delete buttons move it up and down. Save runs validation(), which rebuilds arr_Witness from the
 * forms and stops on a bad email or phone, then stores the list and calls performNext().
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Witness;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class RaiWitness_Fr extends Fragment implements View.OnClickListener {
    private View v;
    private Button btn_add_witness, btn_save_next;
    private TextView txt_title;
    private LinearLayout ll_main;
    /**
     * Position in ll_main where the next added form is inserted. With three restored witnesses it
     * ends at 2, so the next add goes in at 3, which is just ahead of btn_add_witness.
     */
    private int index = 0;
    /**
     * Starts as the witnesses loaded from preferences; validation() replaces it with the list read
     * back from the forms.
     */
    private ArrayList<Witness> arr_Witness = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.rai_witness_detail, null);
        // ADJUST_PAN makes the soft keyboard pan the window instead of resizing it, so the focused
        // field stays on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Reset on every view creation because the fragment's fields outlive its view when it
        // comes back from the back stack.
        index = 0;
        // Once performNext has set the flag, this screen skips straight on to the location step,
        // and init() and the form building never run.
        if (Constants.goto_Location) {
            performNext();
        } else {
            init();
            arr_Witness = AppPreference.getInstance(getActivity()).getWitness();
            if (arr_Witness != null && arr_Witness.size() > 0) {
                // Leaves only btn_add_witness in ll_main, so the restored forms at positions
                // 0..n-1 all sit before it in their stored order.
                ll_main.removeAllViews();
                ll_main.addView(btn_add_witness);
                for (int i = 0; i < arr_Witness.size(); i++) {
                    addWitnessLayout(i, arr_Witness.get(i));
                }
                index = arr_Witness.size() - 1;
            } else {
                // With nothing stored, a single blank form goes in at position 0, where its delete
                // button is hidden.
                arr_Witness = new ArrayList<>();
                addWitnessLayout(index, null);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateToolbar();
    }

    private void init() {

        txt_title = v.findViewById(R.id.txt_title);
        txt_title.setTextColor(Constants.topBar_Color);
        ll_main = v.findViewById(R.id.ll_main);
        btn_add_witness = v.findViewById(R.id.btn_add_witness);
        btn_add_witness.setOnClickListener(this);
        btn_save_next = v.findViewById(R.id.btn_save_next);
        btn_save_next.setOnClickListener(this);
    }

    /**
     * Inflates one lyt_witness form, fills it from witness when that is non-null, and inserts it
     * at the given position. The parameter hides the field of the same name.
     */
    private void addWitnessLayout(final int index, Witness witness) {
        View lyt = getActivity().getLayoutInflater().inflate(R.layout.lyt_witness, null);
        final Button btn_del_witness = lyt.findViewById(R.id.btn_del_witness);
        if (witness != null) {
            EditText edt_fname = lyt.findViewById(R.id.edt_fname);
            EditText edt_lname = lyt.findViewById(R.id.edt_lname);
            EditText edt_email = lyt.findViewById(R.id.edt_email);
            EditText edt_phoneNumber = lyt.findViewById(R.id.edt_phoneNumber);
            edt_fname.setText(witness.getFname());
            edt_lname.setText(witness.getLname());
            edt_email.setText(witness.getEmail());
            edt_phoneNumber.setText(witness.getPhone());
        }
        // Only a form added at position 0 loses its delete button, so the first form can't be
        // removed.
        if (index == 0) {
            btn_del_witness.setVisibility(View.GONE);
        } else {
            btn_del_witness.setVisibility(View.VISIBLE);
        }
        btn_del_witness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the form's position when the click happens, not the captured index,
                // because earlier deletions shift later forms up. This relies on the delete button
                // being a direct child of the inflated form root.
                int index = ll_main.indexOfChild((View) v.getParent());
                ll_main.removeViewAt(index);
                // Lowers the outer index so the next added form still lands just before the add
                // button.
                RaiWitness_Fr.this.index--;
            }
        });
        ll_main.addView(lyt, index);
    }

    /**
     * Treats every LinearLayout child of ll_main as a witness form, so the Button child is
     * skipped. It returns true once any form has been seen, and returns false at the first invalid
     * email or phone, after showing a toast numbered i + 1.
     */
    private boolean validation() {
        arr_Witness = new ArrayList<>();
        boolean flag = false;
        for (int i = 0; i <= ll_main.getChildCount(); i++) {
            View view = ll_main.getChildAt(i);
            if (view instanceof LinearLayout) {
                Witness witness = new Witness();
                EditText edt_fname = view.findViewById(R.id.edt_fname);
                EditText edt_lname = view.findViewById(R.id.edt_lname);
                EditText edt_email = view.findViewById(R.id.edt_email);
                EditText edt_phoneNumber = view.findViewById(R.id.edt_phoneNumber);
                String fname = edt_fname.getText().toString().trim();
                String lname = edt_lname.getText().toString().trim();
                String email = edt_email.getText().toString().trim();
                String phone = edt_phoneNumber.getText().toString().trim();
                boolean isValidEmailAddress = false;
                boolean isValidPhoneNumber = false;
                // A fully blank form is left out of arr_Witness, but it still sets flag, so saving
                // goes ahead.
                if (fname.length() == 0 && lname.length() == 0 && email.length() == 0 && phone.length() == 0) {
                    flag = true;
                } else {
                    if (fname.length() > 0) {
                        witness.setFname(fname);
                    } else {
                        witness.setFname("");
                    }
                    if (lname.length() > 0) {
                        witness.setLname(lname);
                    } else {
                        witness.setLname("");
                    }
                    if (email.length() > 0) {
                        // Checks against Android's Patterns.EMAIL_ADDRESS. A failure returns
                        // straight away, leaving arr_Witness partly built.
                        isValidEmailAddress = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                        if (isValidEmailAddress) {
                            witness.setEmail(email);
                        } else {
                            witness.setEmail("");
                            Functions.showToast(getActivity(), getString(R.string.witnessEmailValidation, i + 1));
                            return false;
                        }
                    } else {
                        witness.setEmail("");
                    }
                    if (phone.length() > 0) {
                        isValidPhoneNumber = Utils.isValidPhoneNo(phone);
                        if (isValidPhoneNumber) {
                            witness.setPhone(phone);
                        } else {
                            witness.setPhone("");
                            Functions.showToast(getActivity(), getString(R.string.witnessPhoneValidation, i + 1));
                            return false;
                        }
                    } else {
                        witness.setPhone("");
                    }
                    // Invalid values have already returned, so each mix of empty and valid email
                    // and phone adds the witness. For example, a name with no email and no phone
                    // takes the first branch, with both fields stored as empty strings.
                    if ((email.length() == 0 && phone.length() == 0)) {
                        arr_Witness.add(witness);
                    } else if (email.length() > 0 && isValidEmailAddress && phone.length() > 0 && isValidPhoneNumber) {
                        arr_Witness.add(witness);
                    } else if (email.length() == 0 && phone.length() > 0 && isValidPhoneNumber) {
                        arr_Witness.add(witness);
                    } else if (email.length() > 0 && isValidEmailAddress && phone.length() == 0) {
                        arr_Witness.add(witness);
                    }
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the fields set in init().
        if (view == btn_save_next) {
            if (validation()) {
                // An all-blank form saves an empty list, replacing any previously stored
                // witnesses in preferences.
                if (arr_Witness != null) {
                    AppPreference.getInstance(getActivity()).setWitness(arr_Witness);
                }
                performNext();
            }
        } else if (view == btn_add_witness) {
            // Pre-increment gives the slot just after the last form. For example, index 0 with one
            // blank form inserts the new form at 1.
            addWitnessLayout(++index, null);
        }
    }

    /**
     * Sets goto_Location before leaving, so a later return to this fragment forwards again. It
     * replaces content_frame with RaiLocation_Fr, passing "from" as PAGE_FOR_SUBMIT_RAI.
     */
    private void performNext() {
        Constants.goto_Location = true;
        FragmentManager fragmentManager;
        Fragment mCurrentFragment;
        FragmentTransaction transaction;
        Bundle bundle;
        bundle = new Bundle();
        RaiLocation_Fr myFragment = new RaiLocation_Fr();
        bundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
        myFragment.setArguments(bundle);
        fragmentManager = getActivity().getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, myFragment);
        // Runs before commit, so it still finds the fragment currently in content_frame, whose
        // class name becomes the back-stack entry name.
        mCurrentFragment = fragmentManager.findFragmentById(R.id.content_frame);
        transaction.addToBackStack(mCurrentFragment.getClass().getName().toString());
        transaction.commit();
    }

    /**
     * In single-RAI-menu mode it locks the drawer and hides the left slider icon. Any exception,
     * such as a ClassCastException when the host isn't a MainActivity, is swallowed.
     */
    private void updateToolbar() {
        try {
            if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }
}
