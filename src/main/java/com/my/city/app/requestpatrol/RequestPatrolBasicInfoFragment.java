/*
 * Collects the first page of a patrol request: a leaving date and time, a return date and time,
 * and the contact and account text fields. onClick routes taps to date and time pickers. Their
 * callbacks edit two shared Calendars and a Status of four flags, then call updateDateData to
 * redraw the labels from that state. Picks are checked against today's midnight, a 180-day limit,
 * the current minute and the other endpoint, and a rejected or adjusted value comes with a toast.
 * On submit, saveAndValidate checks the flags and fields and copies them into a RequestPatrol,
 * which openRequestPatrolSegment hands to the next fragment.
 */
package com.my.city.app.requestpatrol;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles every clickable view itself through onClick, so the listeners set in initUI all point
 * back to this instance.
 */
public class RequestPatrolBasicInfoFragment extends BaseFragment implements View.OnClickListener {

    private String TAG_RequestPatrolFragment = "RequestPatrolBasicInfoFragment";
    private String MENU_ID = "";

    private TextView lblTimeOfRtrn, lblDtOfRtrn, mlblTimeLeaving;
    private TextView mDTLeavingField;
    private EditText edtEmailAddress, edtFirstName, edtLastName, edtRequestMadeBy, edtPhoneNumber, edtPassword, edtRetypePassword, edtSecurityQ1, edtSecurityQ2;
    /**
     * Both formats put a space on each side of the value. HH is 24-hour time, which matches the
     * 24-hour mode the time pickers are opened in.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(" yyyy-MM-dd "),
            timeFormat = new SimpleDateFormat(" HH:mm ");
    /**
     * Null until the first accepted leaving date. After that it holds both the chosen day and the
     * chosen time of leaving, and it is never set back to null.
     */
    private Calendar dateOfLeaving = null;
    /**
     * Holds the return day and time. It is set back to null when a new leaving date moves past it,
     * which makes updateDateData show the placeholders and clear both return flags.
     */
    private Calendar dateOfReturn = null;
    /**
     * Midnight 180 days from now, set in onCreate. It is an exclusive upper bound on the leaving
     * date, so day 179 is accepted and day 180 is rejected.
     */
    private Calendar MaxDateTime;
    /**
     * A Calendar can be non-null while its time flag is false. In that case the time label is left
     * blank and submit is refused until a time is picked again.
     */
    private Status state = new Status();

    private RequestPatrol mRequestPatrol;
    /**
     * After onCreate this is today's midnight. It is the inclusive lower bound for leaving dates.
     */
    private Calendar currentDateTime;

    public static class Status {
        public boolean isDateOfReturnSelected = false;
        public boolean isTimeOfReturnSelected = false;
        boolean isTimeOfLeavingSelected = false;
        boolean isDateOfLeavingSelected = false;

    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The
     * request object is created here so onCreate can store the menu id in it.
     */
    public RequestPatrolBasicInfoFragment() {
        currentDateTime = Calendar.getInstance();
        mRequestPatrol = new RequestPatrol();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects arguments carrying "menu_id" to be set before the fragment is created, because
        // getArguments() is read without a null check.
        MENU_ID = bundle.getString("menu_id");
        mRequestPatrol.setMenuId(MENU_ID);

        currentDateTime = Calendar.getInstance();
        // Zeroing the time of day makes the date checks compare whole days rather than the moment
        // the screen opened.
        currentDateTime.set(Calendar.HOUR_OF_DAY, 0);
        currentDateTime.set(Calendar.MINUTE, 0);
        currentDateTime.set(Calendar.SECOND, 0);
        currentDateTime.set(Calendar.MILLISECOND, 0);

        MaxDateTime = Calendar.getInstance();

        // The 180 days are added before the time is zeroed, so the bound lands on that day's
        // midnight.
        MaxDateTime.add(Calendar.DATE, 180);
        MaxDateTime.set(Calendar.HOUR_OF_DAY, 0);
        MaxDateTime.set(Calendar.MINUTE, 0);
        MaxDateTime.set(Calendar.SECOND, 0);
        MaxDateTime.set(Calendar.MILLISECOND, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The last argument is false because the fragment manager attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_reqpat_part1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view references are looked up here, so updateDateData can only work once the view
        // exists.
        initUI(view);
    }

    private void initUI(View view) {
        try {
            // Any lookup or cast failure is caught and logged, which leaves the remaining fields
            // unassigned.
            view.findViewById(R.id.btn_submit).setOnClickListener(this);
            mDTLeavingField = (TextView) view.findViewById(R.id.dateOfLeaving);
            mlblTimeLeaving = (TextView) view.findViewById(R.id.lblTimeOfLeaving);
            mlblTimeLeaving.setOnClickListener(this);

            // This is the same view as mDTLeavingField, found a second time to attach the click
            // listener.
            view.findViewById(R.id.dateOfLeaving).setOnClickListener(this);

            lblDtOfRtrn = (TextView) view.findViewById(R.id.lblDtOfRtrn);
            lblDtOfRtrn.setOnClickListener(this);

            lblTimeOfRtrn = (TextView) view.findViewById(R.id.lblTimeOfRtrn);
            lblTimeOfRtrn.setOnClickListener(this);

            edtEmailAddress = (EditText) view.findViewById(R.id.edtEmailAddress);
            edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
            edtLastName = (EditText) view.findViewById(R.id.edtLastName);
            edtRequestMadeBy = (EditText) view.findViewById(R.id.edtRequestMadeBy);
            edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);
            edtPassword = (EditText) view.findViewById(R.id.edtPassword);
            edtRetypePassword = (EditText) view.findViewById(R.id.edtRetypePassword);
            edtSecurityQ1 = (EditText) view.findViewById(R.id.edtSecurityQ1);
            edtSecurityQ2 = (EditText) view.findViewById(R.id.edtSecurityQ2);
            // The formatter is attached as a text watcher on the phone field and holds the field
            // only through a WeakReference.
            UsPhoneNumberFormatter addLineNumberFormatter =
                    new UsPhoneNumberFormatter(new WeakReference<EditText>(edtPhoneNumber));
            edtPhoneNumber.addTextChangedListener(addLineNumberFormatter);
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "initUI",e);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the labels each time the fragment starts. The Calendars and flags live in
        // fields, so values picked earlier show again when the view is rebuilt after coming back
        // from the next step.
        updateDateData();
    }

    @Override
    public void onClick(View view) {
        try {
            // Hides the keyboard before any action, so pickers and toasts are not covered by it.
            Functions.hideKeyboard(getActivity());
            if (view.getId() == R.id.btn_submit) {
                openRequestPatrolSegment();
            } else if (view.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            } else if (view.getId() == R.id.dateOfLeaving) {
                openDateSelectionForLeaving();
            } else if (view.getId() == R.id.lblTimeOfLeaving) {
                preLeavingTimeSelection();
            } else if (view.getId() == R.id.lblDtOfRtrn) {
                openDateSelectionForReturn();
            } else if (view.getId() == R.id.lblTimeOfRtrn) {
                preReturnTimeSelection();
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "onClick",e);
        }
    }

    private void preReturnTimeSelection() {
        // The time picker edits dateOfReturn in place, so a return date has to exist before a
        // return time can be chosen.
        if (dateOfReturn == null) {
            showToast("Please select first Date Return");
            return;
        }
        selectReturnTime();
    }

    private void selectReturnTime() {

        int hour = dateOfReturn.get(Calendar.HOUR_OF_DAY);
        int minute = dateOfReturn.get(Calendar.MINUTE);
        // When a leaving time exists, the picker opens at that time instead of the stored return
        // time. The same values are used to undo a rejected pick.
        if (state.isTimeOfLeavingSelected) {
            hour = dateOfLeaving.get(Calendar.HOUR_OF_DAY);
            minute = dateOfLeaving.get(Calendar.MINUTE);
        }
        // Copied into finals so the listener below can restore them.
        final int finalHour = hour;
        final int finalMinute = minute;
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                dateOfReturn.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateOfReturn.set(Calendar.MINUTE, minute);
                // Compares full date and time. For example, with leaving at 09:30 and return on
                // the same day, picking 08:00 puts the time back to 09:30, shows a toast and
                // clears the flag, so the time label stays blank.
                if (dateOfReturn.before(dateOfLeaving)) {
                    dateOfReturn.set(Calendar.HOUR_OF_DAY, finalHour);
                    dateOfReturn.set(Calendar.MINUTE, finalMinute);
                    showToast("You can't select a time before time of leaving");
                    state.isTimeOfReturnSelected = false;
                } else {
                    // Seconds and milliseconds of now are zeroed so that a return in the current
                    // minute is not counted as past.
                    Calendar now = Calendar.getInstance();
                    now.set(Calendar.MILLISECOND, 0);
                    now.set(Calendar.SECOND, 0);
                    state.isTimeOfReturnSelected = true;
                    // A return time in the past is moved to the current hour and minute, but the
                    // flag stays false, so the user still has to pick a valid time.
                    if (dateOfReturn.before(now)) {
                        dateOfReturn.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                        dateOfReturn.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                        dateOfReturn.set(Calendar.MILLISECOND, 0);
                        showToast("You can not select past datetime.");
                        state.isTimeOfReturnSelected = false;
                    }
                }
                // Runs on every outcome, so the labels always match the flags just set.
                updateDateData();
            }
        }, finalHour, finalMinute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    private void preLeavingTimeSelection() {
        if (dateOfLeaving == null) {
            showToast("Please select first Date Leaving");
            return;
        }
        selectLeavingTime();
    }

    private void selectLeavingTime() {
        int hour = dateOfLeaving.get(Calendar.HOUR_OF_DAY);
        int minute = dateOfLeaving.get(Calendar.MINUTE);
        Calendar cuTime = Calendar.getInstance();
        if (!state.isTimeOfReturnSelected) {//if return time not selected then start the picker at the current time
            hour = cuTime.get(Calendar.HOUR_OF_DAY);
            minute = cuTime.get(Calendar.MINUTE);
        }
        final int finalHour = hour;
        final int finalMinute = minute;
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                dateOfLeaving.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateOfLeaving.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed to match now below, so picking the current
                // minute does not count as past.
                dateOfLeaving.set(Calendar.MILLISECOND, 0);
                dateOfLeaving.set(Calendar.SECOND, 0);
                // Checked only when a return time has been picked. A leaving time later than the
                // return is put back to the picker's starting value.
                if (state.isTimeOfReturnSelected && dateOfLeaving.after(dateOfReturn)) {
                    dateOfLeaving.set(Calendar.HOUR_OF_DAY, finalHour);
                    dateOfLeaving.set(Calendar.MINUTE, finalMinute);
                    showToast("You can't select a time after time of return");
                }

                Calendar now = Calendar.getInstance();
                now.set(Calendar.MILLISECOND, 0);
                now.set(Calendar.SECOND, 0);

                // Runs after the return check. For example, with leaving set for today and the
                // clock at 14:20, picking 13:00 stores 14:20 and shows a toast.
                if (dateOfLeaving.before(now)) {
                    dateOfLeaving.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                    dateOfLeaving.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                    dateOfLeaving.set(Calendar.MILLISECOND, 0);
                    showToast("You can not select past datetime.");
                }
                // Unlike the return time, the leaving time is always marked as selected, even when
                // it was adjusted.
                state.isTimeOfLeavingSelected = true;
                updateDateData();
            }
        }, finalHour, finalMinute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

    private void openDateSelectionForLeaving() {
        // The picker opens on today's date. The date it returns is checked only in the callback.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar tempDate = Calendar.getInstance();
                // Only the date fields and time of day are set, so tempDate keeps the current
                // milliseconds when it is compared with the midnight bounds.
                tempDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                Print.printMessage("Temp Date " + tempDate.getTimeInMillis() + " Current date" + currentDateTime.getTimeInMillis());
                // Today or later passes this check. An earlier date falls to the "past date" toast
                // in the outer else.
                if (tempDate.after(currentDateTime) || tempDate.equals(currentDateTime)) {
                    // Only dates strictly before MaxDateTime are accepted. Later dates get the
                    // 180-day message.
                    if (tempDate.before(MaxDateTime)) {

                        // A new leaving Calendar starts at midnight. An existing one keeps its
                        // previously picked time, and only the date fields are replaced below.
                        if (dateOfLeaving == null) {
                            dateOfLeaving = Calendar.getInstance();

                            dateOfLeaving.set(Calendar.MILLISECOND, 0);
                            dateOfLeaving.set(Calendar.SECOND, 0);
                            dateOfLeaving.set(Calendar.MINUTE, 0);
                            dateOfLeaving.set(Calendar.HOUR_OF_DAY, 0);
                        }

                        dateOfLeaving.set(Calendar.YEAR, year);
                        dateOfLeaving.set(Calendar.MONTH, monthOfYear);
                        dateOfLeaving.set(Calendar.DATE, dayOfMonth);
                        state.isDateOfLeavingSelected = true;

                        // A return that is now earlier than the new leaving date and time is
                        // dropped entirely, so the user must choose the return again.
                        if (dateOfReturn != null) {
                            if (dateOfLeaving.after(dateOfReturn)) {
                                state.isDateOfReturnSelected = false;
                                state.isTimeOfReturnSelected = false;
                                dateOfReturn = null;
                            }
                        }
                        // The leaving time is marked unpicked after every date change, which also
                        // locks the return date picker until a time is chosen again.
                        state.isTimeOfLeavingSelected = false;
                        updateDateData();
                    } else if (tempDate.after(MaxDateTime)) {
                        showToast("You can not select leaving date more than 180 days.");
                    } else {
                        showToast("You can not select past date.");
                    }
                } else {
                    showToast("You can not select past date.");
                }
            }
        }, year, month, day);
        dialog.show();

    }

    private void openDateSelectionForReturn() {
        // Both leaving flags are needed because the return is validated against the full leaving
        // date and time.
        if (state.isDateOfLeavingSelected && state.isTimeOfLeavingSelected) {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar tempReturnDate = Calendar.getInstance();
                    tempReturnDate.set(Calendar.MILLISECOND, 0);
                    tempReturnDate.set(Calendar.SECOND, 0);
                    tempReturnDate.set(Calendar.MINUTE, 0);
                    tempReturnDate.set(Calendar.HOUR_OF_DAY, 0);
                    // Sets only the date and keeps the zeroed time of day built above.
                    tempReturnDate.set(year, monthOfYear, dayOfMonth);

                    // An alias of dateOfLeaving, not a copy. It is only read here.
                    Calendar tempDate = dateOfLeaving;

                    // The leaving time is copied onto the candidate, so the check below compares
                    // days only. A return on the same day as leaving is accepted, and an earlier
                    // day is rejected.
                    if (state.isTimeOfLeavingSelected) {//the return time is cleared below, so use the leaving time as minimum

                        tempReturnDate.set(Calendar.HOUR_OF_DAY, tempDate.get(Calendar.HOUR_OF_DAY));
                        tempReturnDate.set(Calendar.MINUTE, tempDate.get(Calendar.MINUTE));
                        tempReturnDate.set(Calendar.SECOND, tempDate.get(Calendar.SECOND));
                        tempReturnDate.set(Calendar.MILLISECOND, tempDate.get(Calendar.MILLISECOND));
                    }


                    if (!tempReturnDate.after(tempDate) && !tempReturnDate.equals(tempDate)) {
                        showToast("You can not select return date before leaving date/time.");
                        return;
                    }

                    // As with leaving, a new return Calendar starts at midnight, and an existing
                    // one keeps its time while only its date fields are replaced.
                    if (dateOfReturn == null) {
                        dateOfReturn = Calendar.getInstance();

                        dateOfReturn.set(Calendar.MILLISECOND, 0);
                        dateOfReturn.set(Calendar.SECOND, 0);
                        dateOfReturn.set(Calendar.MINUTE, 0);
                        dateOfReturn.set(Calendar.HOUR_OF_DAY, 0);
                    }
                    dateOfReturn.set(Calendar.YEAR, year);
                    dateOfReturn.set(Calendar.MONTH, monthOfYear);
                    dateOfReturn.set(Calendar.DATE, dayOfMonth);
                    state.isDateOfReturnSelected = true;
                    // Every new return date clears the return time, so a time checked against the
                    // old date cannot be submitted.
                    state.isTimeOfReturnSelected = false;
                    updateDateData();
                }
            }, year, month, day);
            dialog.show();
        } else {
            showToast("Please select first Date/Time of Leaving.");
        }
    }

    /**
     * Draws both endpoints from the Calendars and flags. A picked time is shown only when its flag
     * is set, and a null Calendar shows the select-date string and "HH:MM".
     */
    private void updateDateData() {
        try {
            if (dateOfLeaving != null) {
                mDTLeavingField.setText(dateFormat.format(dateOfLeaving.getTime()));
                if (state.isTimeOfLeavingSelected) {
                    mlblTimeLeaving.setText(timeFormat.format(dateOfLeaving.getTime()));
                } else {
                    mlblTimeLeaving.setText("");
                }
            } else {
                mDTLeavingField.setText(getActivity().getString(R.string.select_date));
                mlblTimeLeaving.setText("HH:MM");
                // Clearing the flags here keeps them consistent with a null Calendar, whatever set
                // them before.
                state.isTimeOfLeavingSelected = false;
                state.isDateOfLeavingSelected = false;
            }

            if (dateOfReturn != null) {
                lblDtOfRtrn.setText(dateFormat.format(dateOfReturn.getTime()));
                if (state.isTimeOfReturnSelected) {
                    lblTimeOfRtrn.setText(timeFormat.format(dateOfReturn.getTime()));
                } else {
                    lblTimeOfRtrn.setText("");
                }
            } else {
                lblDtOfRtrn.setText(getActivity().getString(R.string.select_date));
                lblTimeOfRtrn.setText("HH:MM");
                // This is where the return flags are cleared after dateOfReturn is set back to
                // null by a new leaving date.
                state.isTimeOfReturnSelected = false;
                state.isDateOfReturnSelected = false;
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment",e);
        }
    }

    private void openRequestPatrolSegment() {
        try {
            if (saveAndValidate()) {
                FragmentManager fragmentManager = getFragmentManager();
                RPLocation_Fr fragment2 = new RPLocation_Fr();

                Bundle bundle = new Bundle();
                // The filled request goes to the next step under the key "data" as a Serializable
                // argument.
                bundle.putSerializable("data", mRequestPatrol);
                fragment2.setArguments(bundle);

                // Adding to the back stack lets Back return to this page with its fields intact.
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // has been saved.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment2)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment",e);
        }
    }

    private boolean saveAndValidate() {
        try {
            // All four picker flags and all nine text fields, after trimming, must be non-empty
            // before any format check runs.
            if (state.isDateOfLeavingSelected && state.isDateOfReturnSelected && state.isTimeOfReturnSelected && state.isTimeOfLeavingSelected
                    && edtFirstName.getText().toString().trim().length() > 0
                    && edtLastName.getText().toString().trim().length() > 0
                    && edtRequestMadeBy.getText().toString().trim().length() > 0
                    && edtPhoneNumber.getText().toString().trim().length() > 0
                    && edtEmailAddress.getText().toString().trim().length() > 0
                    && edtPassword.getText().toString().trim().length() > 0
                    && edtRetypePassword.getText().toString().trim().length() > 0
                    && edtSecurityQ1.getText().toString().trim().length() > 0
                    && edtSecurityQ2.getText().toString().trim().length() > 0) {

                // The checks run in order: password match, then email, then phone. Only the first
                // failure gets a toast and moves focus to its field.
                if (edtRetypePassword.getText().toString().trim().equals(edtPassword.getText().toString().trim())) {
                    // What counts as a valid email or phone number is decided by
                    // Functions.validateEmail and Functions.chkPhoneNumber.
                    if (Functions.validateEmail(edtEmailAddress.getText().toString().trim())) {

                        if (Functions.chkPhoneNumber(edtPhoneNumber.getText().toString().trim())) {

                            saveDataLocal();
                            return true;
                        } else {
                            showToast("Invalid Phone Number format.");
                            edtPhoneNumber.requestFocus();
                        }
                    } else {
                        showToast("Invalid Email Address format.");
                        edtEmailAddress.requestFocus();
                    }
                } else {
                    showToast("Password and Retype password does not match.");
                    edtPassword.requestFocus();
                }
            } else {
                // Which follow-up message is shown depends on whether the date and time picks are
                // complete or only text fields are empty.
                showToast("* marked fields are mandatory");
                if (state.isDateOfReturnSelected && state.isDateOfLeavingSelected
                        && state.isTimeOfLeavingSelected && state.isTimeOfReturnSelected) {
                    showToast("* marked fields are mandatory");
                } else {
                    showToast("Please select date/time of leaving and returning.");
                }
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "saveAndValidate",e);
        }
        // Any failed check or caught exception ends here, so navigation happens only after
        // saveDataLocal has run.
        return false;
    }

    private void saveDataLocal() {
        if (mRequestPatrol == null) mRequestPatrol = new RequestPatrol();

        // The same Calendar goes into both the date and the time setter for each endpoint, because
        // one Calendar holds both parts.
        mRequestPatrol.setDateOfLeaving(dateOfLeaving);
        mRequestPatrol.setTimeOfLeaving(dateOfLeaving);
        mRequestPatrol.setDateOfReturn(dateOfReturn);
        mRequestPatrol.setTimeOfReturn(dateOfReturn);

        mRequestPatrol.setFirstName(edtFirstName.getText().toString().trim());
        mRequestPatrol.setLastName(edtLastName.getText().toString().trim());
        mRequestPatrol.setRequestMadeBy(edtRequestMadeBy.getText().toString().trim());
        mRequestPatrol.setPhoneNumber(edtPhoneNumber.getText().toString().trim());
        mRequestPatrol.setEmailAddress(edtEmailAddress.getText().toString().trim());
        // Values are stored trimmed, the same way they were validated. The retype field is only
        // compared and never stored.
        mRequestPatrol.setPassword(edtPassword.getText().toString().trim());
        mRequestPatrol.setSecurityQuestion(edtSecurityQ1.getText().toString().trim());
        mRequestPatrol.setSecurityQuestion2(edtSecurityQ2.getText().toString().trim());
    }
}
