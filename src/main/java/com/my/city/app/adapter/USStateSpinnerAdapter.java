/*
 * Backs a spinner or list of US states, showing each state's long name in a text row with the icon
 * hidden, and filters by name. The list passed in is the filter's source. A separate displayed
 * list starts as a copy of it and is replaced by each filter result, and count, item and row
 * lookups all read that displayed list.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import com.my.city.app.R;
import com.my.city.app.beans.US_State;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The USStateSpinnerAdapter class is used to manage data for UI incase spinner.
 *
 */
public class USStateSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Source list for filtering, kept as passed in.
	 */
	private ArrayList<US_State> arrUSState;
	private CustomFilter mFilter;
	/**
	 * Displayed list; starts with every state and is swapped out by each filter result.
	 */
	private List<US_State> mObjects = new ArrayList<US_State>();

	public USStateSpinnerAdapter(Context context,
								 ArrayList<US_State> arrUSState) {
		this.mContext = context;
		this.arrUSState = arrUSState;
		this.mObjects.addAll(arrUSState);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.mObjects.size();
	}

	@Override
	public US_State getItem(int pos) {
		return this.mObjects.get(pos);
	}

	@Override
	public long getItemId(int id) {
		// The id is the position in the displayed list, so it shifts as the filter changes what is
		// shown.
		return id;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {

		Holder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.row, null);
			holder = new Holder();
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// The row views are looked up on every bind, including for recycled rows, and the icon is
		// always hidden because rows show only the name.
		holder.imageView = (ImageView) view.findViewById(R.id.row_icon);
		holder.imageView.setVisibility(View.GONE);

		holder.textView = (CustomTextView) view.findViewById(R.id.row_title);
		holder.textView.setText(this.mObjects.get(pos).getState_long());
		// Text is always black here, independent of any theme colour.
		holder.textView.setTextColor(this.mContext.getResources().getColor(R.color.black));

		return view;
	}

	private class Holder {
		ImageView imageView;
		CustomTextView textView;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new CustomFilter();
		}
		return mFilter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class CustomFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty query returns a new copy of every state. Otherwise the filter keeps
			// states whose long name contains the query, ignoring case, so "new" matches "New
			// York" and "New Jersey".
			if (constraint != null && constraint.length() != 0) {
				ArrayList<US_State> filterList = new ArrayList<US_State>();
				for (int i = 0; i < arrUSState.size(); i++) {
					US_State mUSState = arrUSState.get(i);
					if ((mUSState.getState_long().toLowerCase()).contains(constraint.toString()
							.toLowerCase())) {
						filterList.add(mUSState);
					}
				}
				results.values = filterList;
				results.count = filterList.size();
				return results;

			} else {
				ArrayList<US_State> list = new ArrayList<>(arrUSState);
				results.values = list;
				results.count = list.size();
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Replaces only the displayed list; the source stays whole, so a later, broader query
			// brings back dropped states.
			mObjects = (List<US_State>) results.values;

			notifyDataSetChanged();
		}
	}

}
