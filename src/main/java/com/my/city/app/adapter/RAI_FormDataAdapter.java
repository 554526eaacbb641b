/*
 * Shows a list of FormData items as editable form rows and writes each edit straight back into the
 * same list the caller passed in. getView inflates a fresh rai_formdata layout for each row and
 * shows one of its five child panels, picked by the item's type: a yes/no radio pair, a month/year
 * field, free text, a choice dialog, or date/time pickers. Text watchers, radio listeners, dialogs
 * and pickers update the FormData at the row's position. focused_index and previousEdt are shared
 * by all rows so that the last touched field gets focus again when rows are rebuilt.
 */
package com.my.city.app.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.beans.FormData;
import com.my.city.app.dialog.MultipleChoiceFormDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RAI_FormDataAdapter extends BaseAdapter {


    /**
     * Position of the row whose field should hold focus; it is set when a text field is touched
     * and checked by the type two, three and four binders on each bind. It starts at 0, so the
     * first row asks for focus on its first bind.
     */
    public int focused_index = 0;
    int currentlyFocusedRow = -1;

    private Context mContext;
    /**
     * Kept by reference, not copied, so values written by the watchers and listeners are visible
     * to the caller that owns the list.
     */
    private List<FormData> mFormDatas;
    /**
     * The EditText touched most recently. Its focus is cleared before another field takes focus.
     */
    private EditText previousEdt = null;
    private LayoutInflater inflater;
    public RAI_FormDataAdapter(Context context,
                               List<FormData> mFormDatas) {
        super();
        this.mContext = context;
        this.mFormDatas = mFormDatas;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }



    public int getCount() {
        return mFormDatas.size();
    }

    public Object getItem(int position) {
        return mFormDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the five panels and the widgets found inside the one that is shown. getView builds a
     * new holder on every call and never attaches it to the view, so the watchers created in it
     * belong to a single bound row.
     */
    private class ViewHolder {
        LinearLayout view1;
        LinearLayout view2;
        LinearLayout view3;
        public LinearLayout view4;
        public LinearLayout view5;
        TextView txt_caption;
        public TextView txt_captionView5,edt_captionView5;
        public TextView txt_caption_value;
        public View view4Row;
        RadioButton rb_yes;
        RadioButton rb_no;
        EditText edt_caption;
        View seprator;
        public View sepratorView5;
        QtyWatcher qtyWatcher;
        DateWatcher dateWatcher;
    }

    /**
     * Binds by type: 1 is radio, 2 is month/year, 3 is text, 4 is choice, and 5, 6 and 7 are
     * date/time. Any other type falls back to the text panel. An exception during binding is
     * logged and the partly bound row is still returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        FormData item = mFormDatas.get(position);
        // A new layout is inflated on every call and the recycled convertView is replaced. Each
        // bind therefore starts from fresh widgets with no listeners left over from earlier rows.
        convertView = inflater.inflate(R.layout.rai_formdata, null);
        try
        {
            ViewHolder holder = new ViewHolder();

            // The panels are found by child index 0 to 4. The layout's root must be a LinearLayout
            // whose first five children are LinearLayouts in this order, or the cast throws and
            // the catch below logs it.
            holder.view1 = (LinearLayout) ((LinearLayout) convertView)
                    .getChildAt(0);
            holder.view2 = (LinearLayout) ((LinearLayout) convertView)
                    .getChildAt(1);
            holder.view3 = (LinearLayout) ((LinearLayout) convertView)
                    .getChildAt(2);
            holder.view4 = (LinearLayout) ((LinearLayout) convertView)
                    .getChildAt(3);
            holder.view5 = (LinearLayout) ((LinearLayout) convertView)
                    .getChildAt(4);

            // All panels are hidden first so that only the one chosen by type is shown.
            holder.view1.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
            holder.view3.setVisibility(View.GONE);
            holder.view4.setVisibility(View.GONE);
            holder.view5.setVisibility(View.GONE);

            if (item.getType() == 1) {
                setTypeOne(holder, item, position);
            } else if (item.getType() == 2) {
                setTypeTwo(holder, item, position);
            }else if(item.getType() == 3){
                setTypeThree(holder,item,position);
            }else if(item.getType() == 4){
                setTypeFour(holder,item,position,item.getAllowMultipleSelect());
            }else if(item.getType() == 5 || item.getType() == 6 || item.getType() == 7){
                setTypeFive(holder, item, position);

            } else {
                setTypeThree(holder,item,position);
            }
        } catch(Exception nullPointer) {
            Print.printMessage(nullPointer);
        }
        return convertView;
    }

    /**
     * Handles types 5, 6 and 7. A tap on the panel opens the pickers for the type, and each pick
     * is formatted and stored as the item's caption value. Type 5 picks a date and then a time,
     * type 6 picks a date only, and type 7 picks a time only.
     */
    private void setTypeFive(final ViewHolder holder, final FormData formData, final int position) {



        holder.view5.setVisibility(View.VISIBLE);
        holder.txt_captionView5 = (TextView) holder.view5
                .findViewById(R.id.txt_caption);
        holder.edt_captionView5 = (TextView) holder.view5
                .findViewById(R.id.edt_caption);


        holder.txt_captionView5.setText(formData.getCaption());
        holder.edt_captionView5.setHint(formData.getPlaceholder());
        holder.sepratorView5 = (View)holder.view5.findViewById(R.id.seprator);
        holder.edt_captionView5.setTag(position);
        // The divider is hidden on the last row only. Every binder uses the same check.
        if(position == mFormDatas.size()-1)
        {
            holder.sepratorView5.setVisibility(View.GONE);
        }
        else
        {
            holder.sepratorView5.setVisibility(View.VISIBLE);
        }

        // A stored value is shown as the field's text. Otherwise the text is cleared and the
        // placeholder hint shows through.
        if(mFormDatas.get(position).getCaptionvalue().length()>0){
            holder.edt_captionView5.setText(mFormDatas.get(position).getCaptionvalue());
            holder.edt_captionView5.setVisibility(View.VISIBLE);
        }else{
            holder.edt_captionView5.setText("");
        }


        holder.view5.setTag(position);
        holder.view5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {
                    // The calendar is taken at the moment of the tap. It seeds the pickers with
                    // the current date and time, and every callback updates it.
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    // The three patterns give month-dash-day-dash-year, that plus a 24-hour time,
                    // and the time alone. They use the device's default locale.
                    final SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                    if(formData.getType() == 5 || formData.getType() == 6) {


                        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        c.set(Calendar.YEAR, year);
                                        c.set(Calendar.MONTH, monthOfYear);
                                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                        // The date alone is stored first, so a type 6 item ends
                                        // with only the date.
                                        holder.edt_captionView5.setText(dateFormat.format(c.getTime()));
                                        formData.setCaptionvalue(holder.edt_captionView5.getText().toString());
                                        if (formData.getType() == 5) {

                                            // For type 5, the date is stored again with the hour
                                            // and minute the calendar already holds, which is the
                                            // time of the tap. If the time picker is dismissed
                                            // without a choice, that time stays in the value.
                                            holder.edt_captionView5.setText(dateAndTimeFormat.format(c.getTime()));
                                            formData.setCaptionvalue(holder.edt_captionView5.getText().toString());

                                            // The time picker opens only after a date is chosen,
                                            // seeded with the calendar's hour and minute and set
                                            // to a 24-hour view.
                                            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                                                    new TimePickerDialog.OnTimeSetListener() {
                                                        @Override
                                                        public void onTimeSet(
                                                                TimePicker view, int hourOfDay, int minute) {
                                                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                            c.set(Calendar.MINUTE, minute);

                                                            // Choosing a time overwrites the stored value with
                                                            // the selected date and time together.
                                                            holder.edt_captionView5.setText(dateAndTimeFormat.format(c.getTime()));
                                                            formData.setCaptionvalue(holder.edt_captionView5.getText().toString());


                                                        }
                                                    }, c
                                                    .get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                                                    true);

                                            timePickerDialog.show();

                                        }
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
                    }
                    else if(formData.getType() == 7)
                    {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(
                                            TimePicker view, int hourOfDay, int minute) {
                                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        c.set(Calendar.MINUTE, minute);
                                        // Only the time is formatted. For example, hour 9 and
                                        // minute 5 give "09:05".
                                        holder.edt_captionView5.setText(timeFormat.format(c.getTime()));
                                        formData.setCaptionvalue(holder.edt_captionView5.getText().toString());
                                    }
                                }, c
                                .get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                }catch(Exception e){
                    Print.printMessage(e);
                }
            }
        });

    }

    /**
     * Shows the stored display text and opens a MultipleChoiceFormDialog when the row is tapped.
     * checkedMultiple, taken from the item's allow-multiple flag, is passed on to the dialog. A
     * confirmed selection writes the chosen ids and the chosen captions back to the item.
     */
    private void setTypeFour(final ViewHolder holder, final FormData item, final int position, final boolean checkedMultiple) {

        try {
            holder.view4.setVisibility(View.VISIBLE);
            holder.txt_caption = (TextView) holder.view4
                    .findViewById(R.id.txt_caption);
            holder.view4Row = (View)holder.view4
                    .findViewById(R.id.row);
            holder.txt_caption_value = (TextView) holder.view4
                    .findViewById(R.id.txt_caption_value);

            holder.txt_caption.setText(item.getCaption());
            holder.seprator = (View)holder.view4.findViewById(R.id.seprator);
            holder.txt_caption_value.setTag(position);
            if(position == mFormDatas.size()-1)
            {
                holder.seprator.setVisibility(View.GONE);
            }
            else
            {
                holder.seprator.setVisibility(View.VISIBLE);
            }

            // The panel shows the enter-text value, which is the caption list built below, and not
            // the caption value, which holds the ids.
            if(mFormDatas.get(position).getEnterTextValue().length()>0)
            {
                holder.txt_caption_value.setText(mFormDatas.get(position).getEnterTextValue());
            }
            else
            {
                holder.txt_caption_value.setText("");
            }


            holder.view4Row.setTag(position);
            holder.view4Row.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {

                    MultipleChoiceFormDialog choiceFormDataDialog = new MultipleChoiceFormDialog();
                    choiceFormDataDialog.setFormData(item);
                    choiceFormDataDialog.setMultiple(checkedMultiple);
                    // The dialog cannot be cancelled by tapping outside it. The row changes only
                    // through the listener, and only when selected is true.
                    choiceFormDataDialog.setCancelable(false);
                    choiceFormDataDialog.setOnSelectListener(new MultipleChoiceFormDialog.OnSelected() {
                        @Override
                        public void onCancelDone(boolean selected, ArrayList<ChoiceOption> commaseperatedSource, ArrayList<ChoiceOption> commaseperatedCaption) {
                            try {
                                if (selected) {
                                    // The text is cleared before it is read back, so caption
                                    // starts empty and only the options selected in this pass are
                                    // listed.
                                    holder.txt_caption_value.setText("");

                                    String caption = holder.txt_caption_value.getText().toString().trim();
                                    String caption_value = "";
                                    // Each selected option adds a comma-separated entry. Captions
                                    // get a leading space and ids do not. For example, options "A"
                                    // with id 3 and "B" with id 7 give the caption " A, B" and the
                                    // value "3,7".
                                    for (int i = 0; i < commaseperatedCaption.size(); i++) {
                                        if (commaseperatedCaption.get(i).isSelected()) {
                                            if (caption.trim().length() > 0)
                                                caption = caption + ",";
                                            if (caption_value.trim().length() > 0)
                                                caption_value = caption_value + ",";

                                            caption = caption + " " + commaseperatedCaption.get(i).getData();
                                            caption_value = caption_value + commaseperatedCaption.get(i).getId();
                                        }
                                    }
                                    // The ids go to the caption value and the readable list goes
                                    // to the enter-text value. The display and the submitted value
                                    // come from the same selection.
                                    item.setCaptionvalue(caption_value);
                                    item.setEnterTextValue(caption);
                                    holder.txt_caption_value.setText(caption);
                                }
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }

                        }
                    });
                    // The cast needs the adapter's context to be a FragmentActivity. Otherwise it
                    // throws when the row is tapped.
                    FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                    choiceFormDataDialog.show(fm, "choice");
                }
            });

            // Focus goes back to this row if it was the last one marked as focused.
            if (position == focused_index) {
                holder.txt_caption_value.requestFocus();
            } else {
                holder.txt_caption_value.clearFocus();
            }
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Binds the yes/no pair and marks one of the two as checked from the item's selected-radio
     * value. Any value other than "YES", compared ignoring case, checks "No". It also sets an
     * accessibility description such as "Caption selected yes".
     */
    private void setTypeOne(final ViewHolder holder, final FormData item, final int position) {
        holder.view1.setVisibility(View.VISIBLE);
        holder.txt_caption = (TextView) holder.view1
                .findViewById(R.id.txt_caption);
        holder.rb_yes = (RadioButton) holder.view1.findViewById(R.id.rb_yes);
        holder.rb_no = (RadioButton) holder.view1.findViewById(R.id.rb_no);
        holder.seprator = (View)holder.view1.findViewById(R.id.seprator);

        holder.txt_caption.setText(item.getCaption());
        holder.rb_yes.setTag(position);
        holder.rb_no.setTag(position);
        if(position == mFormDatas.size()-1)
        {
            holder.seprator.setVisibility(View.GONE);
        }
        else
        {
            holder.seprator.setVisibility(View.VISIBLE);
        }

        // The listeners are registered before the buttons are checked below, so the first bind
        // also fires them. The row position is read from the button's tag.
        holder.rb_yes
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        int pos = (Integer) buttonView.getTag();
                        // The model is written and the list refreshed only when the selection
                        // really changes. The setChecked call during binding matches the stored
                        // value, so it causes no refresh and no rebind loop.
                        if (isChecked && !"YES".equals(mFormDatas.get(pos).getSelectedRadio())) {
                            mFormDatas.get(pos).setSelectedRadio("YES");
                            notifyDataSetChanged();
                        }
                    }
                });
        holder.rb_no
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        int pos = (Integer) buttonView.getTag();
                        if (isChecked && !"NO".equals(mFormDatas.get(pos).getSelectedRadio())) {
                            mFormDatas.get(pos).setSelectedRadio("NO");
                            notifyDataSetChanged();
                        }
                    }
                });
        // A null selected-radio value would throw on the call below, and getView's catch would log
        // it.
        String radioselected="yes";
        if (item.getSelectedRadio().equalsIgnoreCase("YES")) {
            holder.rb_yes.setChecked(true);
        } else {
            holder.rb_no.setChecked(true);
            radioselected="no";
        }
        holder.view1.setContentDescription(holder.txt_caption.getText().toString()+" selected " + radioselected);
    }

    /**
     * Binds the month/year field. A DateWatcher holds the text in the two-digit month, slash,
     * four-digit year mask and stores the result. Touching the field makes this row the focused
     * one.
     */
    private void setTypeTwo(final ViewHolder holder, final FormData item, final int position) {
        holder.view2.setVisibility(View.VISIBLE);
        holder.txt_caption = (TextView) holder.view2
                .findViewById(R.id.txt_caption);
        holder.edt_caption = (EditText) holder.view2
                .findViewById(R.id.edt_caption);

        holder.txt_caption.setText(item.getCaption());
        holder.seprator = (View)holder.view2.findViewById(R.id.seprator);
        if(position == mFormDatas.size()-1)
        {
            holder.seprator.setVisibility(View.GONE);
        }
        else
        {
            holder.seprator.setVisibility(View.VISIBLE);
        }
        holder.edt_caption.setTag(position);
        holder.dateWatcher = new DateWatcher();
        holder.dateWatcher.setEditTextView(holder.edt_caption);
        holder.edt_caption.addTextChangedListener(holder.dateWatcher);
        // The watcher stays inactive while the initial text is set, as in setTypeThree, so binding
        // does not write to the model.
        holder.dateWatcher.setActive(false);
        // The position is set before the text and again below. Either way the watcher points at
        // this row by the time it becomes active.
        holder.dateWatcher.setPosition(position);

        if(mFormDatas.get(position).getCaptionvalue().length()>0){
            holder.edt_caption.setText(mFormDatas.get(position).getCaptionvalue(), TextView.BufferType.EDITABLE);
        }else{
            // The watcher is inactive here, so this mask is only shown and not stored.
            holder.edt_caption.setText("--/----", TextView.BufferType.EDITABLE);
            // The cursor is placed after the first dash of the mask. For example, typing 5 gives
            // "-5/----", which the watcher turns into "5-/----" with the cursor after the 5.
            holder.edt_caption.setSelection(1);
        }

        holder.dateWatcher.setPosition(position);
        holder.dateWatcher.setActive(true);
        // On touch-down, the previous field loses focus, this field is remembered, and its row
        // becomes focused_index. Returning false lets the EditText handle the touch as usual,
        // placing the cursor and showing the keyboard.
        holder.edt_caption.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    if (previousEdt != null)
                        previousEdt.clearFocus();

                    previousEdt = (EditText) v;

                    focused_index = (Integer)v.getTag();


                    holder.edt_caption.requestFocus();

                }
                return false;
            }
        });
        // Fields are rebuilt on every bind, for example after notifyDataSetChanged, so focus is
        // requested again only for the recorded row.
        if (position == focused_index) {
            holder.edt_caption.requestFocus();
        } else {
            holder.edt_caption.clearFocus();
        }


    }

    /**
     * Binds a plain text field. Every edit is copied whole into the item's caption value through a
     * QtyWatcher, and touch focus is tracked as in setTypeTwo. It is also the fallback for unknown
     * types.
     */
    private void setTypeThree(final ViewHolder holder, final FormData item, final int position)
    {
        holder.view3.setVisibility(View.VISIBLE);
        holder.txt_caption = (TextView) holder.view3
                .findViewById(R.id.txt_caption);
        holder.edt_caption = (EditText) holder.view3
                .findViewById(R.id.edt_caption);
        holder.txt_caption.setText(item.getCaption());
        holder.edt_caption.setHint(item.getPlaceholder());
        holder.seprator = (View)holder.view3.findViewById(R.id.seprator);
        holder.qtyWatcher = new QtyWatcher();
        holder.edt_caption.addTextChangedListener(holder.qtyWatcher);
        holder.edt_caption.setTag(position);
        // Setting the initial text below would fire the watcher. While it is inactive, binding
        // does not write to the model.
        holder.qtyWatcher.setActive(false);

        if(position == mFormDatas.size()-1)
        {
            holder.seprator.setVisibility(View.GONE);
        }
        else
        {
            holder.seprator.setVisibility(View.VISIBLE);
        }

        if(mFormDatas.get(position).getCaptionvalue().length()>0){
            holder.edt_caption.setText(mFormDatas.get(position).getCaptionvalue(), TextView.BufferType.EDITABLE);
        }else{
            holder.edt_caption.setText("", TextView.BufferType.EDITABLE);
        }
        // Set before activation so that the first user edit goes to this row's item.
        holder.qtyWatcher.setPosition(position);
        holder.qtyWatcher.setActive(true);
        holder.edt_caption.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    if (previousEdt != null)
                        previousEdt.clearFocus();

                    previousEdt = (EditText) v;

                    focused_index = (Integer)v.getTag();


                    holder.edt_caption.requestFocus();

                }
                return false;
            }
        });
        if (position == focused_index) {
            holder.edt_caption.requestFocus();
        } else {
            holder.edt_caption.clearFocus();
        }
    }

    /**
     * Copies the field's full text into the caption value of the row at mPosition, but only while
     * active. It needs setPosition before setActive(true).
     */
    class QtyWatcher implements TextWatcher
    {
        private boolean mActive;
        private int mPosition;

        void setPosition(int pos)
        {
            mPosition = pos;
        }
        void setActive(boolean active)
        {
            mActive = active;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (mActive) {
                try {
                    //set  the input
                    if (mFormDatas.size() > 0) {
                        mFormDatas.get(mPosition).setCaptionvalue(s.toString());
                    }
                } catch (Exception error) {
                    //on error
                    if (mFormDatas.size() > 0) {
                        // If the write throws, an empty value is stored instead.
                        mFormDatas.get(mPosition).setCaptionvalue("");
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }
    }

    // Keeps the field in the MM/yyyy mask and stores the formatted value
    class DateWatcher implements TextWatcher
    {
        /**
         * The field the watcher rewrites. It must be set before activation, or the first edit
         * throws and the catch stores an empty value.
         */
        private EditText editText;
        /**
         * The last text this watcher wrote. It starts empty, so the first real change is always
         * handled.
         */
        private String current = "";
        /**
         * Padding used for the digits not yet typed. It is six characters, one for each of the two
         * month and four year digits.
         */
        private String ddmmyyyy = "------";
        private Calendar cal = Calendar.getInstance();
        private boolean mActive;
        private int mPosition;

        void setPosition(int pos)
        {
            mPosition = pos;
        }
        void setActive(boolean active)
        {
            mActive = active;
        }
        void setEditTextView(EditText v)
        {
            editText = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {


        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (mActive) {
                try {
                    // The setText below fires this method again with identical text. This equality
                    // check stops the recursion.
                    if (!s.toString().equals(current)) {
                        // Everything except digits and periods is removed, leaving the raw month
                        // and year digits. The same is done to the previous text for comparison.
                        String clean = s.toString().replaceAll("[^\\d.]", "");
                        String cleanC = current.replaceAll("[^\\d.]", "");

                        // The cursor goes after the typed digits, plus one for the slash once two
                        // or more digits exist. For example, "52" gives "52/----" with the cursor
                        // at 3.
                        int cl = clean.length();
                        int sel = cl;
                        for (int i = 2; i <= cl && i < 4; i += 2) {
                            sel++;
                        }

                        // Equal digits mean only the mask changed, for example when the slash was
                        // deleted, so the cursor moves back one place instead of forward.
                        if (clean.equals(cleanC)) sel--;

                        if (clean.length() < 6) {
                            // Fewer than six digits are padded with dashes. For example, "5"
                            // becomes "5-----".
                            clean = clean + ddmmyyyy.substring(clean.length());
                        } else {
                            // With six or more digits, the month is clamped to 1..12, the year is
                            // clamped to 1900..2100 and extra digits are dropped. For example,
                            // "1318505" becomes "12/1900".
                            int mon = Integer.parseInt(clean.substring(0, 2));
                            int year = Integer.parseInt(clean.substring(2, 6));
                            if (mon > 12) mon = 12; else if (mon < 1) mon = 1;
                            cal.set(Calendar.MONTH, mon - 1);
                            year = (year < 1900) ? 1900 : (year > 2100) ? 2100 : year;
                            cal.set(Calendar.YEAR, year);
                            clean = String.format("%02d%02d", mon, year);
                        }

                        // A slash is inserted after the second character. For example, "52----"
                        // becomes "52/----".
                        clean = String.format("%s/%s", clean.substring(0, 2), clean.substring(2, 6));

                        // The cursor is clamped to the range 0 to the text length, so setSelection
                        // cannot go past the end.
                        sel = sel < 0 ? 0 : sel;
                        current = clean;
                        // The formatted text, with the mask and slash, is what gets stored as the
                        // caption value below.
                        editText.setText(current);
                        editText.setSelection(sel < current.length() ? sel : current.length());

                        if (mFormDatas.size() > 0)
                            mFormDatas.get(mPosition).setCaptionvalue(current);
                    }
                } catch (Exception g) {
                    // Any failure, such as a parse error, leaves an empty caption value for the
                    // row.
                    if (mFormDatas.size() > 0)
                        mFormDatas.get(mPosition).setCaptionvalue("");
                }
            }
        }
    }



}
