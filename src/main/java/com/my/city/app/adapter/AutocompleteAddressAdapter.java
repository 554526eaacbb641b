/*
 * Feeds server-made address suggestions into a drop-down. The list passed in is both the
 * ArrayAdapter's data and the field that getView and the filter read, so it is shared with the
 * caller. The filter never narrows it: every result is the whole list. Choosing a suggestion puts
 * only its street line into the field.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.geocoder.GeoResult;

import java.util.ArrayList;

/**
 * The address suggestions under an address field. The server has already matched them to the
 * typed text, so the filter keeps them all; each shows its street line and city.
 */
public class AutocompleteAddressAdapter extends ArrayAdapter<GeoResult> {
    private final ArrayList<GeoResult> items;

    public AutocompleteAddressAdapter(FragmentActivity activity, ArrayList<GeoResult> items) {
        super(activity, android.R.layout.simple_dropdown_item_1line, items);
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused. The one-line drop-down layout is a single TextView, which the
        // cast relies on.
        View v = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        ((TextView) v).setText(text(items.get(position)));
        return v;
    }

    private static String text(GeoResult r) {
        // A null city becomes empty, so no comma is added. For example, street "12 Elm Rd" with
        // city "Town" shows "12 Elm Rd, Town", and with a null city it shows just "12 Elm Rd".
        String city = r.getCityLine() == null ? "" : r.getCityLine();
        return r.getStreetLine() + (city.length() > 0 ? ", " + city : "");
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is ignored, so whatever was typed, every item is returned.
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This redraws the current list rather than swapping in results.values, which is
                // that same list anyway.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Selecting a suggestion fills the field with the street line only, without the
                // city.
                return ((GeoResult) resultValue).getStreetLine();
            }
        };
    }
}
