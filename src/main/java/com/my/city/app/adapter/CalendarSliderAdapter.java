/*
 * Builds a sectioned calendar list in which each CalendarParent in continentList is a header
 * showing its name, and each Event in its getCalendarObj list is a row showing date, original
 * start and title. numberOfSections, numberOfRows and getRowItem expose this two-level list, and
 * the two view methods turn its entries into inflated layouts. getRowView stores the row's event
 * in the shared updts field and then reads that field to bind the row. Tapping a row copies its
 * section's events into Constants.calendarParents and swaps a CalendarDetailFragment, given the
 * row index, into content_frame.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.CalendarDetailFragment;
import com.my.city.app.R;
import com.my.city.app.beans.CalendarParent;
import com.my.city.app.beans.Event;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class CalendarSliderAdapter extends SectionAdapter {

	String Studio_id = "";

	String business_name = "";

	String activityname = "";
	Context _context;

	/**
	 * Reused across calls: each getRowView overwrites it with the split date of the row being
	 * bound.
	 */
	String[] dateArr;
	int diffInDays;
	ArrayList<CalendarParent> continentList = new ArrayList<CalendarParent>();
	
	/**
	 * Event of the row currently being bound; when getRowItem throws, the value from the previous
	 * call stays.
	 */
	Event updts = null;
	/**
	 * Host fragment whose activity's support FragmentManager runs the navigation to the detail
	 * screen.
	 */
	Fragment frg;
	public CalendarSliderAdapter(Context context,ArrayList<CalendarParent> continentList,Fragment fragment) {
		this._context = context;
		this.continentList = continentList;
		this.frg = fragment;
	}



	public int numberOfSections() {
		return continentList.size();
	}

	/**
	 * A null list or a section past the end gives 0 rows, while a negative section is clamped to
	 * the first one, so -1 reports section 0's row count.
	 */
	public int numberOfRows(int section) {
		if (continentList == null || section >= continentList.size()) {
			return 0;
		}
		if (section < 0) {
			section = 0;
		}

		return continentList.get(section).getCalendarObj().size();
	}

	public Object getRowItem(int section, int row) {
		return continentList.get(section).getCalendarObj().get(row);

	}
	public int getSectionHeaderViewTypeCount() {
		return 2;
	}
	public int getSectionHeaderItemViewType(int section) {
		// Even sections get header type 0 and odd sections type 1, which fits the count of 2
		// returned above.
		return section % 2;
	}


	@Override
	public boolean hasSectionHeaderView(int section) {
		// An out-of-range index throws inside the try and is caught, so it yields false just like
		// a null entry.
		try {
			Object headerItem = continentList.get(section);
			if (headerItem != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public Object getSectionHeaderItem(int section) {
		try {
			return continentList.get(section);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public View getRowView(final int section, final int row, View convertView,
			ViewGroup parent) {

		try {
			updts = (Event) getRowItem(section, row);
		} catch (Exception _ex) {

		}

		// A new holder is made on every call and never stored as a tag, so every bind looks the
		// views up again, even for a recycled convertView.
		exp_child holder = new exp_child();

		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(
					R.layout.ly_login_child_expand_data1, null);

		}

		holder.header = (LinearLayout) convertView.findViewById(R.id.header);
		holder.cal_iv_add = (ImageView) convertView
				.findViewById(R.id.cal_iv_add);
		holder.cal_tv_date = (CustomTextView) convertView
				.findViewById(R.id.cal_tv_date);
		holder.cal_tv_day_time = (CustomTextView) convertView
				.findViewById(R.id.cal_tv_day_time);
		holder.cal_tv_title = (CustomTextView) convertView
				.findViewById(R.id.cal_tv_title);

		// Only the second comma-separated piece of the parsed start date is shown, so the parsed
		// text must contain at least one comma.
		dateArr = Utils.parseDate1(updts.getEvent_startdate()).split(",");
		holder.cal_tv_date.setText(dateArr[1]);
		holder.cal_tv_date.setContentDescription("Date " + dateArr[1]);

		holder.cal_tv_day_time.setText(updts.getEvent_OriginalStartDate().toString());
		holder.cal_tv_title.setText(updts.getEvent_title());

		// tag is "row-section", read back by the click handler
		holder.header.setTag(row +"-" + section);

		holder.header.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The tag written above is split back into row and section, so a tag of "3-1"
				// gives eventPosition "3" and the events of section 1.
				String tag = v.getTag().toString();
				String[] tags = tag.split("-");

				Bundle bundle = new Bundle();			
				bundle.putString("eventPosition", tags[0]);
				try {
					// A new list is built from the section's events, so later changes to that list
					// do not reach the shared copy; a parse failure leaves the previous value in
					// place.
					Constants.calendarParents =  new ArrayList<Event>(continentList.get(Integer.parseInt(tags[1])).getCalendarObj());
				}catch(Exception e){}
				
				final CalendarDetailFragment frg = new CalendarDetailFragment();
				frg.setArguments(bundle);

				// Qualified with the outer class because the local frg above shadows the
				// host-fragment field.
				FragmentManager fragmentManager = CalendarSliderAdapter.this.frg.getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, frg);
				// The back-stack entry is named after the class of the fragment still in
				// content_frame, which is read before commit replaces it.
				fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
				fragmentTransaction.commit();
			}
		});



		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// Cast to CalendarParent so that its name can be used as the header text.
		CalendarParent headerItem = (CalendarParent) getSectionHeaderItem(section);
		exp_parent holder = new exp_parent();
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.ly_custom_parent, null);
		}
		holder.lblListHeader = (CustomTextView) convertView
				.findViewById(R.id.txtexpandname);

		if (holder.lblListHeader != null) {
			// The header colours come from the shared Constants values, not from the layout.
			holder.lblListHeader.setBackgroundColor(Constants.topBar_Color);
			holder.lblListHeader.setTextColor(Constants.font_color);
			holder.lblListHeader.setText(headerItem.getName());
		}
		return (convertView);
	}

	public void onRowItemClick(AdapterView<?> parent, View view, int section,
			int row, long id) {
		super.onRowItemClick(parent, view, section, row, id);
	}

	/**
	 * Holds the header's label view for getSectionHeaderView.
	 */
	public static class exp_parent {
		CustomTextView lblListHeader;
	}

	/**
	 * Holds the row's views; getRowView fills it on every call.
	 */
	public static class exp_child {
		LinearLayout header;
		ImageView cal_iv_add;
		CustomTextView cal_tv_date;
		CustomTextView cal_tv_day_time;
		CustomTextView cal_tv_title;
	}

}
