/*
 * Shows and checks the vehicle form of an overnight parking request, then hands off to the
 * location step. restore fills the views from the kept form's slots. pickDate changes requestDate,
 * which holds the chosen night. saveAndValidate writes the slots back in the layout restore reads
 * them from. The date is a day-only choice: both the picker and Next refuse a night before today,
 * comparing year and day of year. When either go-to flag is set, the screen pops itself before
 * binding anything.
 */
package com.my.city.app.ONP;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The vehicle form of an overnight parking request: the night of the request, the plate and its
 * state, make, model, colour and VIN. Next keeps it (AppPreference.saveONPFormData) and opens the
 * location step; a kept form is shown again when the screen comes back.
 */
public class OnpDetailForm_Fr extends BaseFragment implements View.OnClickListener {
    /**
     * Locale.US keeps the digits and layout fixed. The same pattern parses the kept date in
     * restore and writes it in saveAndValidate, so the two must match.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private TextView txtDate;
    private EditText edtPlate, edtMake, edtModel, edtVin;
    private Spinner spnState, spnColor;
    /**
     * Set in restore and replaced only by a pick that passes the past-date check. Both the
     * picker's start date and the saved date come from it.
     */
    private Calendar requestDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onp_detail_form, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Either flag means the flow is going back past this screen (as OnpLocation_Fr does).
        if (Constants.goto_OnpMyReport || Constants.goto_OnpHome) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // a new request: no notes step to go back to from an earlier one (as LogIntoIssue does)
        Constants.goto_Addnotes = false;
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        txtDate = v.findViewById(R.id.txt_date);
        edtPlate = v.findViewById(R.id.edt_plate);
        edtMake = v.findViewById(R.id.edt_make);
        edtModel = v.findViewById(R.id.edt_model);
        edtVin = v.findViewById(R.id.edt_vin);
        spnState = v.findViewById(R.id.spn_plate_state);
        spnColor = v.findViewById(R.id.spn_color);
        // The saved value is the spinner's position, so the order of these string arrays is part
        // of the kept data.
        spnState.setAdapter(adapter(R.array.onp_plate_states));
        spnColor.setAdapter(adapter(R.array.onp_colors));
        txtDate.setOnClickListener(this);
        v.findViewById(R.id.btn_next).setOnClickListener(this);
        // Runs last, because it writes into the views looked up above.
        restore();
    }

    private ArrayAdapter<String> adapter(int array) {
        ArrayAdapter<String> a = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(array));
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    /** Shows the kept form, or today's date and empty fields. */
    private void restore() {
        // Slots read: 0 date, 1 plate, 3 make, 5 model, 6 colour position, 8 state position, 10
        // VIN.
        String[] form = AppPreference.getInstance(getActivity()).getONPFormData();
        requestDate = Calendar.getInstance();
        try {
            // An empty kept date leaves today. If the text fails to parse, parse throws before
            // setTime, so requestDate also stays today and only a log line is written.
            if (form[0].length() > 0) {
                requestDate.setTime(dateFormat.parse(form[0]));
            }
        } catch (Exception e) {
            Print.log(e);
        }
        txtDate.setText(dateFormat.format(requestDate.getTime()));
        edtPlate.setText(form[1]);
        edtMake.setText(form[3]);
        edtModel.setText(form[5]);
        // The positions are stored as text such as "3". Math.max turns any negative result into 0,
        // the first row.
        spnColor.setSelection(Math.max(0, (int) Functions.getDouble(form[6])));
        spnState.setSelection(Math.max(0, (int) Functions.getDouble(form[8])));
        edtVin.setText(form[10]);
    }

    @Override
    public void onClick(View v) {
        try {
            // The date view is matched by reference; Next is matched by id. Any exception from
            // either path is logged and the screen stays as it is.
            if (v == txtDate) {
                pickDate();
            } else if (v.getId() == R.id.btn_next) {
                Functions.hideKeyboard(getActivity());
                if (saveAndValidate()) {
                    openLocation();
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** The request may be for today or a later night. */
    private void pickDate() {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // set changes only the date fields and keeps the current time of day. That is
                // harmless because the check below compares whole days only, so today is accepted.
                picked.set(year, month, day);
                Calendar today = Calendar.getInstance();
                // Key is year*400 + day of year. Because a day of year is at most 366, the key
                // orders by year first: the last day of year Y gives Y*400+366, which is below
                // (Y+1)*400+1 for the first day of the next year.
                if (picked.get(Calendar.YEAR) * 400 + picked.get(Calendar.DAY_OF_YEAR)
                        < today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR)) {
                    // A refused pick leaves the earlier requestDate and its text unchanged.
                    showToast(getString(R.string.onp_past_date));
                    return;
                }
                requestDate = picked;
                txtDate.setText(dateFormat.format(picked.getTime()));
            }
        }, requestDate.get(Calendar.YEAR), requestDate.get(Calendar.MONTH), requestDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private boolean saveAndValidate() {
        String plate = edtPlate.getText().toString().trim();
        String make = edtMake.getText().toString().trim();
        String model = edtModel.getText().toString().trim();
        // Position 0 of either spinner counts as nothing chosen. The VIN is optional.
        if (plate.isEmpty() || make.isEmpty() || model.isEmpty()
                || spnState.getSelectedItemPosition() <= 0 || spnColor.getSelectedItemPosition() <= 0) {
            showToast(getString(R.string.onp_form_required));
            return false;
        }
        Calendar today = Calendar.getInstance();
        // Checked again here because a restored date, or one picked earlier, can be in the past
        // once the day has turned.
        if (requestDate.get(Calendar.YEAR) * 400 + requestDate.get(Calendar.DAY_OF_YEAR)
                < today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR)) {
            showToast(getString(R.string.onp_past_date));
            return false;
        }
        // Writes slots in the order restore reads them. Slots 2 and 4 are left empty, and colour
        // and state each keep their position followed by their text.
        AppPreference.getInstance(getActivity()).saveONPFormData(
                dateFormat.format(requestDate.getTime()), plate,
                "", make,
                "", model,
                "" + spnColor.getSelectedItemPosition(), spnColor.getSelectedItem().toString(),
                "" + spnState.getSelectedItemPosition(), spnState.getSelectedItem().toString(),
                edtVin.getText().toString().trim());
        return true;
    }

    private void openLocation() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, new OnpLocation_Fr());
        // The back-stack entry is named after the fragment shown in content_frame at this point,
        // which is this form.
        transaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
        transaction.commit();
    }
}
