/*
 * Shows one event of a list shared through Constants.calendarParents, copied into events each time
 * the view is made, and steps through it by a position held in the fragment. The start position
 * comes from the eventPosition argument only on the first view; when the view is rebuilt, such as
 * on return from the map, the position the user stepped to is kept. showEvent redraws every field
 * of the event at position and hides the arrows at either end of the list.
 */
package com.my.city.app;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.city.app.beans.Event;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;

/**
 * One event of the calendar list: its title, day, time, place and description, with buttons to the
 * previous and next events and to the map. The list is {@link Constants#calendarParents}, the
 * position the argument "eventPosition".
 */
public class CalendarDetailFragment extends BaseFragment implements View.OnClickListener {

    private ArrayList<Event> events;
    private int position;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // events is null only before the first view, so the argument is read once; a number that
        // does not parse leaves position at 0.
        if (events == null) {
            try {
                position = Integer.parseInt(getArguments().getString("eventPosition", "0"));
            } catch (Exception e) {
                Print.log(e);
            }
        }
        events = new ArrayList<>(Constants.calendarParents);
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
        view.findViewById(R.id.iv_eventPrev).setOnClickListener(this);
        view.findViewById(R.id.iv_eventNext).setOnClickListener(this);
        view.findViewById(R.id.btn_eventMap).setOnClickListener(this);
        showEvent();
    }

    private void showEvent() {
        // A position outside the list, such as any position in an empty list, leaves the views as
        // inflated.
        if (position < 0 || position >= events.size()) {
            return;
        }
        try {
            Event event = events.get(position);
            ((TextView) rootView.findViewById(R.id.tv_eventTitle)).setText(event.getEvent_title());
            ((TextView) rootView.findViewById(R.id.tv_eventDate)).setText(event.getEvent_startdate());
            String time = "";
            // A start of 00:00 or empty means no time, and the row is hidden. The end is added
            // only after a real start, so 09:30 with 11:00 shows 09:30 - 11:00, while 00:00 with
            // 11:00 shows nothing.
            if (!event.getEvent_starttime().isEmpty() && !"00:00".equals(event.getEvent_starttime())) {
                time = event.getEvent_starttime();
                if (!event.getEvent_endtime().isEmpty() && !"00:00".equals(event.getEvent_endtime())) {
                    time += " - " + event.getEvent_endtime();
                }
            }
            TextView timeView = rootView.findViewById(R.id.tv_eventTime);
            timeView.setText(time);
            timeView.setVisibility(time.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_eventLocation)).setText(event.getEvent_location());
            TextView description = rootView.findViewById(R.id.tv_eventDescription);
            // The description is HTML; LinkMovementMethod makes its links tappable.
            description.setText(Html.fromHtml(event.getEvent_description()));
            description.setMovementMethod(LinkMovementMethod.getInstance());
            // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift at
            // either end.
            rootView.findViewById(R.id.iv_eventPrev).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            rootView.findViewById(R.id.iv_eventNext).setVisibility(position < events.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            rootView.findViewById(R.id.btn_eventMap).setVisibility(hasLocation(event) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * A missing or unparseable coordinate, or either one being exactly 0, counts as no location
     * and hides the map button.
     */
    private static boolean hasLocation(Event event) {
        try {
            return Double.parseDouble(event.getEvent_latitude()) != 0 && Double.parseDouble(event.getEvent_longitude()) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_eventPrev && position > 0) {
            position--;
            showEvent();
        } else if (v.getId() == R.id.iv_eventNext && position < events.size() - 1) {
            position++;
            showEvent();
        } else if (v.getId() == R.id.btn_eventMap) {
            // The map gets the whole list and the current position; the back stack entry is named
            // after this class.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CalendarMapFragment.newInstance(events, position))
                    .addToBackStack(CalendarDetailFragment.class.getName())
                    .commit();
        }
    }
}
