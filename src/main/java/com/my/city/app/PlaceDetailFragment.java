/*
 * Shows one place of a category and lets the user step through that category's places.
 * onViewCreated loads the category's places from the database and finds the index of the requested
 * one. That index, currID, drives both showPlace and onClick. showPlace sets the title and decides
 * which buttons appear from the place's coordinates, KML and opening hours. The hours, map and
 * directions buttons each open a new fragment over this one on the back stack.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Places;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One place of a category (arguments place_id, place_parent_id, place_name): its name, and
 * buttons to its opening hours, to the place (or its area's KML) on the map and to the directions
 * there; previous and next step through the category's places.
 */
public class PlaceDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled once in onViewCreated. currID indexes into it and stays -1 when no place has the
     * argument's id.
     */
    private List<Places> places = new ArrayList<>();
    private int currID = -1;
    /**
     * Kept so that showPlace can refresh the views after prev or next.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        try {
            Bundle bundle = getArguments();
            String placeId = bundle.getString("place_id", "");
            // The parent id is formatted into the DBParser.getPlaces_Some query, so the list holds
            // that category's places in the query's order.
            places = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getPlaces(String.format(DBParser.getPlaces_Some, bundle.getString("place_parent_id", "")), 0, 0);
            // The first place whose id matches, ignoring case, becomes the current one.
            for (int i = 0; i < places.size(); i++) {
                if (places.get(i).getPlace_id().equalsIgnoreCase(placeId)) {
                    currID = i;
                    break;
                }
            }
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
            // All five buttons share onClick, which tells them apart by id.
            for (int id : new int[]{R.id.place_iv_prev, R.id.place_iv_next, R.id.btn_placeHours, R.id.btn_placeMap, R.id.btn_placeDirection}) {
                view.findViewById(id).setOnClickListener(this);
            }
            showPlace();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void showPlace() {
        // An index out of range leaves the views as inflated.
        if (currID < 0 || currID >= places.size()) {
            return;
        }
        Places place = places.get(currID);
        ((TextView) rootView.findViewById(R.id.tv_placeTitle)).setText(place.getPlace_title());
        // a page of the menu's pager, built beside the one shown, keeps the menu's name
        MainActivity.actionbar_tv_title.setText(getParentFragment() == null ? place.getPlace_title() : Constants.parent_name);
        // Both coordinates must be non-zero; a zero in either counts as no point.
        boolean hasPoint = Functions.getDouble(place.getPlace_latitude()) != 0 && Functions.getDouble(place.getPlace_longitude()) != 0;
        // KML takes precedence. A place with a point and a KML shows the map button, which opens
        // the KML, and no directions button.
        rootView.findViewById(R.id.btn_placeMap).setVisibility(hasPoint || !place.getPlace_kml().isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_placeDirection).setVisibility(hasPoint && place.getPlace_kml().isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_placeHours).setVisibility(hasHours(place) ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift at
        // either end of the list.
        rootView.findViewById(R.id.place_iv_prev).setVisibility(currID > 0 ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.place_iv_next).setVisibility(currID < places.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private static boolean hasHours(Places place) {
        // One day with non-blank text is enough to show the hours button.
        for (String hours : new String[]{place.getPlaceOpenHoursMon(), place.getPlaceOpenHoursTue(), place.getPlaceOpenHoursWed(),
                place.getPlaceOpenHoursThu(), place.getPlaceOpenHoursFri(), place.getPlaceOpenHoursSat(), place.getPlaceOpenHoursSun()}) {
            if (hours != null && !hours.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no current place, every button is ignored.
        if (currID < 0) {
            return;
        }
        // Read before prev or next moves the index; only the hours, map and directions branches
        // use it.
        Places place = places.get(currID);
        if (v.getId() == R.id.place_iv_prev && currID > 0) {
            currID--;
            showPlace();
        } else if (v.getId() == R.id.place_iv_next && currID < places.size() - 1) {
            currID++;
            showPlace();
        } else if (v.getId() == R.id.btn_placeHours) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data_place", place);
            HoursOfOperationFragment hours = new HoursOfOperationFragment();
            hours.setArguments(bundle);
            open(hours);
        } else if (v.getId() == R.id.btn_placeMap) {
            // Picks "kml" or "map" by the same KML test that showPlace uses for the button.
            openMap(place, place.getPlace_kml().isEmpty() ? "map" : "kml");
        } else if (v.getId() == R.id.btn_placeDirection) {
            openMap(place, "direction");
        }
    }

    private void openMap(Places place, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("place_id", place.getPlace_id());
        bundle.putString("place_name", place.getPlace_title());
        bundle.putString("place_parent_id", place.getPlace_category_id());
        bundle.putString("from", from);
        PlaceMapFragment map = new PlaceMapFragment();
        map.setArguments(bundle);
        open(map);
    }

    private void open(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(PlaceDetailFragment.class.getName())
                .commit();
    }
}
