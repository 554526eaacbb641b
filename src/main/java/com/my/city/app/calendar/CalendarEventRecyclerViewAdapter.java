/*
 * Adapter for a RecyclerView that lists events in list order, using event_row_item_layout for each
 * row. The first event of a day gets a header with the short weekday and the day number, circled
 * in the top-bar color when that date is today. Later events that day hide the header but keep its
 * space. Start and end times in hour:minute form are shown as 12-hour text, and an empty start or
 * "00:00" hides the time line. Row clicks go to the listener set with setClickListener, along with
 * the adapter position.
 */
package com.my.city.app.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Event;
import com.my.city.app.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarEventRecyclerViewAdapter extends RecyclerView.Adapter<CalendarEventRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference; getEventList and getItem hand it out directly and the item count follows
     * its size, so anyone changing it must notify the adapter.
     */
    private List<Event> data;
    /**
     * Typed as the year adapter's listener interface and null until setClickListener runs; while
     * null, clicks are ignored.
     */
    private CalendarYearRecyclerViewAdapter.ItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private Context context;


    // data is passed into the constructor
    public CalendarEventRecyclerViewAdapter(Context context, List<Event> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.event_row_item_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Event event = data.get(position);

            // Set the day of the week, day of the month
            if (event.isFirstEventOfDay())
            {
                holder.dayInfoLayout.setVisibility(View.VISIBLE);
                // The start date must be in "MM/dd/yyyy" form; otherwise parse throws, and the
                // catch below skips the rest of this row's binding.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = dateFormat.parse(event.getEvent_startdate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                String dayOfWeek = getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                String dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

                holder.dayOfWeek.setText(dayOfWeek);
                holder.dayOfMonth.setText(dayOfMonth);

                // Set circle background for the current day of the month
                Calendar currentDate = Calendar.getInstance();
                int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
                int currentMonth = currentDate.get(Calendar.MONTH);
                int currentYear = currentDate.get(Calendar.YEAR);

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // Day, month and year are all compared, so the same day number in another month or
                // year does not get the circle.
                if (day == currentDay && month == currentMonth && year == currentYear) {
                    // Set circle background using a drawable with proper color
                    GradientDrawable circleDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.primary_circle_drawable);
                    circleDrawable.setColor(Constants.topBar_Color);
                    holder.dayOfMonth.setBackground(circleDrawable);
                    holder.dayOfMonth.setTextColor(Constants.font_color);
                } else {
                    // The reset is needed because view holders are recycled; without it, a row
                    // that once showed today would keep the circle and text color.
                    holder.dayOfMonth.setBackground(null); // Remove circle background for other days
                    holder.dayOfMonth.setTextColor(context.getColor(R.color.default_gray_text)); // Reset text color
                }

            }
            else
            {
                // INVISIBLE rather than GONE keeps the header's space, so the row keeps the same
                // layout as a row that shows the header.
                holder.dayInfoLayout.setVisibility(View.INVISIBLE);
            }

            // Set event title
            String title = event.getEvent_title();
            holder.eventTitle.setText(title);

            // Set event time
            String eventStartTime = event.getEvent_starttime();
            String eventEndTime = event.getEvent_endtime();

            // The end time is considered only when a start time is shown. For example "09:00" and
            // "00:00" give "9:00 AM", while "09:00" and "17:30" give "9:00 AM - 5:30 PM".
            if (!TextUtils.isEmpty(eventStartTime) && !eventStartTime.equalsIgnoreCase("00:00")) { // Check if start time is provided and is not "00:00"
                String formattedStartTime = getFormattedTime(eventStartTime);

                String eventTime = formattedStartTime;

                if (!TextUtils.isEmpty(eventEndTime) && !eventEndTime.equalsIgnoreCase("00:00")) { // Check if end time is provided and is not "00:00"
                    String formattedEndTime = getFormattedTime(eventEndTime);
                    eventTime += " - " + formattedEndTime;
                }

                holder.eventTime.setText(eventTime);
                holder.eventTime.setVisibility(View.VISIBLE);
            } else {
                holder.eventTime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // On any failure it prints the exception and skips the rest of this row, leaving those
            // views as the earlier binding left them.
            Print.printMessage(e);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dayOfWeek;
        TextView dayOfMonth;
        TextView eventTitle;
        TextView eventTime;
        LinearLayout dayInfoLayout;
        LinearLayout eventLayout;

        ViewHolder(View itemView) {
            super(itemView);
            dayOfWeek = itemView.findViewById(R.id.dayOfWeek);
            dayOfMonth = itemView.findViewById(R.id.dayOfMonth);
            eventTitle = itemView.findViewById(R.id.eventTitle);
            eventTime = itemView.findViewById(R.id.eventTime);
            dayInfoLayout = itemView.findViewById(R.id.dayInfoLayout);
            eventLayout = itemView.findViewById(R.id.eventLayout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
            // changing, and that value is passed on as is.
            if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Maps the Calendar constants SUNDAY through SATURDAY to three-letter labels; any other value
     * gives "".
     */
    private String getDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "SUN";
            case Calendar.MONDAY:
                return "MON";
            case Calendar.TUESDAY:
                return "TUE";
            case Calendar.WEDNESDAY:
                return "WED";
            case Calendar.THURSDAY:
                return "THU";
            case Calendar.FRIDAY:
                return "FRI";
            case Calendar.SATURDAY:
                return "SAT";
            default:
                return "";
        }
    }

    private String getFormattedTime(String timeString) {
        // Expects an hour and minute split by a colon. For example "14:05" gives hours 14 and
        // minutes 5, which becomes "2:05 PM". Text without a colon or with non-digits throws, and
        // onBindViewHolder catches it.
        String[] timeParts = timeString.split(":");
        int hours = Integer.valueOf(timeParts[0]);
        int minutes = Integer.valueOf(timeParts[1]);

        // Starts from the current moment, and only hour and minute are changed, since the "h:mm a"
        // output shows nothing else; the AM/PM text follows the default locale.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a");
        return outputFormat.format(calendar.getTime());
    }

    public List<Event> getEventList() {
        return data;
    }

    // convenience method for getting data at click position
    public Event getItem(int id) {
        // Indexes the shared list directly, so a position outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return data.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(CalendarYearRecyclerViewAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
