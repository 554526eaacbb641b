/*
 * Shows opening hours for either a Business or a Places object from the fragment arguments, one
 * row per time interval. onCreate picks the source object, and onViewCreated sets the shared top
 * bar, then fills the inflated list from whichever object is non-null, with business checked
 * first. Each day's hours string is split on a literal "||" into intervals, and only the first row
 * of each day gets the day label. Days run Monday to Sunday, and a day whose string is null gets
 * no rows.
 */
package com.my.city.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.my.city.app.beans.Business;
import com.my.city.app.beans.Places;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

public class HoursOfOperationFragment extends BaseFragment {
	/**
	 * Set in onCreate when the arguments hold the "data" key; when non-null it is the object
	 * rendered.
	 */
	private Business business = null;
	/**
	 * Read from "data_place" only when "data" is absent; stays null if that key is missing too.
	 */
	private Places place=null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null here, and the mere presence of the "data" key decides
		// the branch, even if its value is null.
		if (getArguments().containsKey("data")) {
			business =(Business) getArguments().getSerializable("data");
		}else{
			place =(Places) getArguments().getSerializable("data_place");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.business_hour_of_operation_dialog, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is set before the list, so the top bar changes even when neither object is
		// set and the list stays as inflated.
		updateHeader();
		if (business!=null) {
			initUIAndUpdateUI(view);
		}else if(place!=null){
			initUIAndUpdateUIForPlace(view);
		}

	}
	
	/**
	 * Builds the list from a Places object, labelling days through getLabel with the activity as
	 * context. Any exception, such as a null activity, is logged and leaves the rows already added
	 * in place.
	 */
	private void initUIAndUpdateUIForPlace(View view) {
		try {
			LinearLayout timmingList = (LinearLayout) view.findViewById(R.id.timming_list);
			// Clearing first means only the rows built below remain in the list.
			timmingList.removeAllViewsInLayout();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (place.getPlaceOpenHoursMon() != null) {
				// Example: "9:00-12:00||13:00-17:00" gives two entries, so two rows: "MON" with
				// "9:00-12:00", then an empty label with "13:00-17:00". An empty string still
				// yields one entry and one blank row, and trailing empty parts after a final "||"
				// are dropped by split.
				String[] timmings = place.getPlaceOpenHoursMon().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					// Later rows keep an empty label, so the day name appears once per group.
					String value = "";
					if (i == 0)
						value =Constants.ShortWeekDays.Mon.getLabel(getActivity()).toUpperCase();
					// Trimming removes spaces around each "||" before the interval reaches the
					// row.
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// TUE
			if (place.getPlaceOpenHoursTue() != null) {
				// Each remaining day repeats the Monday pattern; the order of these blocks is the
				// display order.
				String[] timmings = place.getPlaceOpenHoursTue().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Tue.getLabel(getActivity()).toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// WED
			if (place.getPlaceOpenHoursWed() != null) {
				String[] timmings = place.getPlaceOpenHoursWed().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Wed.getLabel(getActivity()).toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// THU
			if (place.getPlaceOpenHoursThu() != null) {
				String[] timmings = place.getPlaceOpenHoursThu().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Thu.getLabel(getActivity()).toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// FRI
			if (place.getPlaceOpenHoursFri() != null) {
				String[] timmings = place.getPlaceOpenHoursFri().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Fri.getLabel(getActivity()).toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// SAT
			if (place.getPlaceOpenHoursSat() != null) {
				String[] timmings = place.getPlaceOpenHoursSat().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Sat.getLabel(getActivity()).toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// SUN
			if (place.getPlaceOpenHoursSun() != null) {
				String[] timmings = place.getPlaceOpenHoursSun().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Sun.getLabel(getActivity()).toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}
			
			// The layout's close button is hidden; leaving goes through the top-bar back control
			// set in updateHeader.
			CustomTextView txt_close=(CustomTextView) view.findViewById(R.id.dialog_close_btn);
			txt_close.setVisibility(View.GONE);
			
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Same splitting and labelling as the place version, except the day label is the ShortWeekDays
	 * constant's toString upper-cased, so no context is involved.
	 */
	private void initUIAndUpdateUI(View view) {
		try {
			LinearLayout timmingList = (LinearLayout) view.findViewById(R.id.timming_list);
			timmingList.removeAllViewsInLayout();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (business.getBusiness_hours_mon() != null) {
				String[] timmings = business.getBusiness_hours_mon().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Mon.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// TUE
			if (business.getBusiness_hours_tue() != null) {
				String[] timmings = business.getBusiness_hours_tue().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Tue.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// WED
			if (business.getBusiness_hours_wed() != null) {
				String[] timmings = business.getBusiness_hours_wed().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Wed.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// THU
			if (business.getBusiness_hours_thu() != null) {
				String[] timmings = business.getBusiness_hours_thu().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Thu.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// FRI
			if (business.getBusiness_hours_fri() != null) {
				String[] timmings = business.getBusiness_hours_fri().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Fri.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// SAT
			if (business.getBusiness_hours_sat() != null) {
				String[] timmings = business.getBusiness_hours_sat().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Sat.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}

			// SUN
			if (business.getBusiness_hours_sun() != null) {
				String[] timmings = business.getBusiness_hours_sun().split("\\|\\|");
				for (int i = 0; i < timmings.length; i++) {
					String value = "";
					if (i == 0)
						value = Constants.ShortWeekDays.Sun.toString().toUpperCase();
					timmingList.addView(Functions.getHoursItem(inflater,value, timmings[i].trim()));
				}
			}
			
			CustomTextView txt_close=(CustomTextView) view.findViewById(R.id.dialog_close_btn);
			txt_close.setVisibility(View.GONE);
			
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Writes MainActivity's static top-bar views, which other screens can also change, so the
	 * title, colours and back handler set here last only until another screen rewrites them. An
	 * exception is logged and skips the remaining header steps.
	 */
	private void updateHeader() {
		try {
			MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
			MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.hours_of_operation));
			MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
			// INVISIBLE keeps the phone button's layout space while the back button is shown.
			MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
			MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

			Utils.setCityNumber(MainActivity.btn_city_no, false);

			// The new listener replaces any earlier one on the shared back button, so back from
			// here goes through the activity's back handling.
			MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().onBackPressed();
				}
			});
			
		} catch (Exception e) {
			Print.log(e);
		}
	}
}
