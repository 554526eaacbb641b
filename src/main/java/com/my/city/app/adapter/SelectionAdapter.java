/*
 * Lists choice options as rows, showing a check mark only for options whose own selected flag is
 * set, and narrows them with a case-insensitive text search. The list given at construction is the
 * search source. mObjects holds what is displayed: it starts as a copy of all options and is
 * replaced by each filter result. Count, item and row lookups all read the displayed list, so
 * positions refer to the current filter result.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import androidx.appcompat.widget.AppCompatImageView;

import com.my.city.app.R;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends BaseAdapter {
	/**
	 * objects is the search source the filter reads; mObjects is the displayed list that every
	 * count, item and row method reads.
	 */
	List<ChoiceOption> objects, mObjects = new ArrayList<ChoiceOption>();
	LayoutInflater inflater;
	Context mContext;
	boolean singleOption = true;
	private CustomFilter mFilter;
	private ViewHolder lastSelectedHolder;

	public SelectionAdapter(Context context, List<ChoiceOption> objects) {
		this.mContext = context;
		this.objects = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mObjects.addAll(objects);
	}

	public SelectionAdapter(Context context, List<ChoiceOption> objects, boolean singleOption) {
		this.mContext = context;
		this.objects = objects;
		this.singleOption = singleOption;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mObjects.addAll(objects);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public ChoiceOption getItem(int i) {
		return mObjects.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			// Inflating against the parent without attaching lets the row pick up layout params
			// from the list.
			view = inflater.inflate(R.layout.muliple_option_row, viewGroup, false);
			holder = new ViewHolder();
			holder.textView = (CustomTextView) view.findViewById(R.id.common_custom_textview);
			holder.imgSelectUser = view.findViewById(R.id.img_select);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The row position is stored on the check image and rewritten on every bind, because
		// recycled views carry an old position.
		holder.imgSelectUser.setTag(position);

		// Selection lives on the ChoiceOption itself, so changing an option's flag and calling
		// notifyDataSetChanged redraws the mark.
		if (mObjects.get(position).isSelected()) {
			holder.imgSelectUser.setImageResource(R.drawable.rai_check_sign);
			holder.imgSelectUser.setVisibility(View.VISIBLE);
		} else {
			holder.imgSelectUser.setImageResource(R.drawable.rai_check_sign);
			holder.imgSelectUser.setVisibility(View.GONE);
		}
		holder.textView.setText(mObjects.get(position).getData());

		return view;
	}

	private class ViewHolder {
		AppCompatImageView imgSelectUser;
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

			// A null or empty query returns a new copy of all options. Otherwise the filter keeps
			// options whose text contains the query, both sides lower-cased, so "PARK" matches
			// "City park".
			if (constraint != null && constraint.length() != 0) {
				ArrayList<ChoiceOption> filterList = new ArrayList<ChoiceOption>();
				for (int i = 0; i < objects.size(); i++) {
					if ((objects.get(i).getData().toLowerCase()).contains(constraint.toString()
							.toLowerCase())) {
						filterList.add(objects.get(i));

					}
				}
				results.values = filterList;
				results.count = filterList.size();
				return results;

			} else {
				ArrayList<ChoiceOption> list = new ArrayList<>(objects);
				results.values = list;
				results.count = list.size();
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Only the displayed list is replaced; the search source is left intact, so clearing
			// the query restores every option.
			mObjects = (List<ChoiceOption>) results.values;

			notifyDataSetChanged();

		}
	}
}
