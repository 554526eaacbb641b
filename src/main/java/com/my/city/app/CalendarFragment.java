/*
 * Loads the open menu's events from the local database each time the view is made, keeping those
 * whose start date parses as MM/dd/yyyy, sorts them by day and start time, and collects their
 * years. The year row starts on the current year when it has events, otherwise on the first year;
 * picking a year rebuilds the event list through showYear, which flags each day's first event and
 * sets the shown date text on the shared Event objects. The year's events are copied to
 * Constants.calendarParents before the detail screen opens, which is how the detail steps through
 * the same list.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.beans.Event;
import com.my.city.app.calendar.CalendarEventRecyclerViewAdapter;
import com.my.city.app.calendar.CalendarYearRecyclerViewAdapter;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The events of the open calendar menu, one year at a time: a row of years to pick from and the
 * year's events by date, each day's date shown on its first event. A tap opens the event; the map
 * button shows the year's events on the map.
 */
public class CalendarFragment extends BaseFragment {

    /**
     * Every usable event of the menu, sorted; showYear filters it by year.
     */
    private final List<Event> allEvents = new ArrayList<>();
    private final List<String> years = new ArrayList<>();
    /**
     * The events of the year on screen, in list order, so a tapped position indexes it directly.
     */
    private ArrayList<Event> shownEvents = new ArrayList<>();
    private RecyclerView eventList;
    private TextView noEvents;
    private View mapButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called outside the try so the header is set even if building the lists fails.
        updateHeader();
        try {
            eventList = view.findViewById(R.id.rv_events);
            eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
            noEvents = view.findViewById(R.id.tv_noEvents);
            mapButton = view.findViewById(R.id.iv_calendarMap);
            mapButton.setOnClickListener(v -> openMap());

            readEvents();
            // Years are strings cut from the dates, so the current year is looked up as text; when
            // it has no events, the first year is chosen.
            int selected = years.indexOf(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            if (selected < 0) {
                selected = 0;
            }
            RecyclerView yearList = view.findViewById(R.id.rv_years);
            yearList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            CalendarYearRecyclerViewAdapter yearAdapter = new CalendarYearRecyclerViewAdapter(getActivity(), years, selected);
            yearAdapter.setClickListener((v, position) -> showYear(years.get(position)));
            yearList.setAdapter(yearAdapter);
            // With no events at all the empty year matches nothing, so the list is empty and the
            // no-events text shows.
            showYear(years.isEmpty() ? "" : years.get(selected));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateHeader() {
        try {
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the menu's events with a readable date, sorted by date and start time, and the years
     * they fall in.
     */
    private void readEvents() {
        allEvents.clear();
        years.clear();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        for (Event event : new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getEvents(Constants.ITEM_MENU_ID)) {
            try {
                // Only the parse matters here: an event whose date does not parse is logged and
                // left out, so the sort and the year cut below can rely on the format.
                dateFormat.parse(event.getEvent_startdate());
                allEvents.add(event);
            } catch (Exception e) {
                Print.log(e);
            }
        }
        Collections.sort(allEvents, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                try {
                    Date first = dateFormat.parse(a.getEvent_startdate());
                    Date second = dateFormat.parse(b.getEvent_startdate());
                    int byDate = first.compareTo(second);
                    // Events on the same day fall back to start minutes, so 09:30 (570) comes
                    // before 14:00 (840); an event without a readable time counts as 0 and comes
                    // first.
                    return byDate != 0 ? byDate : startMinutes(a) - startMinutes(b);
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        for (Event event : allEvents) {
            // The year is everything from index 6 of MM/dd/yyyy. Since the list is sorted, years
            // are added in ascending order.
            String year = event.getEvent_startdate().substring(6);
            if (!years.contains(year)) {
                years.add(year);
            }
        }
    }

    private static int startMinutes(Event event) {
        try {
            String[] parts = event.getEvent_starttime().split(":");
            // Hours times 60 plus minutes, so 09:30 gives 570. A missing part or a non-number
            // gives 0.
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Lists the events of the year, marking the first event of each day.
     */
    private void showYear(String year) {
        shownEvents = new ArrayList<>();
        String lastDay = "";
        for (Event event : allEvents) {
            // Matching on the ending "/yyyy" tests the year part of the date only.
            if (!event.getEvent_startdate().endsWith("/" + year)) {
                continue;
            }
            // The list is sorted, so events of one day are neighbours and only the first of a run
            // differs from lastDay.
            event.setFirstEventOfDay(!event.getEvent_startdate().equals(lastDay));
            // The shown date carries the start time only when it is after midnight, so 00:00
            // events and those without a readable time show the date alone.
            event.setEvent_OriginalStartDate(event.getEvent_startdate()
                    + (startMinutes(event) > 0 ? " " + event.getEvent_starttime() : ""));
            lastDay = event.getEvent_startdate();
            shownEvents.add(event);
        }
        CalendarEventRecyclerViewAdapter adapter = new CalendarEventRecyclerViewAdapter(getActivity(), shownEvents);
        adapter.setClickListener((v, position) -> openEvent(position));
        eventList.setAdapter(adapter);
        noEvents.setVisibility(shownEvents.isEmpty() ? View.VISIBLE : View.GONE);
        mapButton.setVisibility(shownEvents.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openEvent(int position) {
        // A negative position is ignored.
        if (position < 0) {
            return;
        }
        // The detail reads its list from here, so it steps through this year's events in the same
        // order.
        Constants.calendarParents = new ArrayList<>(shownEvents);
        Bundle bundle = new Bundle();
        bundle.putString("eventPosition", String.valueOf(position));
        CalendarDetailFragment detail = new CalendarDetailFragment();
        detail.setArguments(bundle);
        open(detail);
    }

    private void openMap() {
        if (!shownEvents.isEmpty()) {
            // The map gets a copy starting at the first event.
            open(CalendarMapFragment.newInstance(new ArrayList<>(shownEvents), 0));
        }
    }

    private void open(Fragment fragment) {
        // Each screen goes on the back stack under this class's name, so back returns to the
        // calendar.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(CalendarFragment.class.getName())
                .commit();
    }
}
