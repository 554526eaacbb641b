/*
 * Shows the signed-in user's ONP reports as a paged list, fetching pages of 20 from a web API when
 * online and falling back to a cached first-page response when offline. Each page that arrives is
 * parsed and appended to arrONPReport, which the adapter reads by reference. index holds the
 * offset of the latest requested page: load-more advances it, refresh resets it, and
 * onPageLoadFailed rolls it back. Tapping a row opens OnpMyReportDetail_Fr with that report.
 */
package com.my.city.app.ONP;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetONPMyRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.OnpReport;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OnpMyReports_Fr extends Fragment {

	private View view;
	private LoadMoreListView listView;
	private ReportAdapter adapter;
	private LayoutInflater inflater;

	/**
	 * Shared with ReportAdapter by reference, so appending here and calling notifyDataSetChanged
	 * updates the rows; only a refresh clears it.
	 */
	private ArrayList<OnpReport> arrONPReport = new ArrayList<>();
	private boolean isPaused = false;
	/**
	 * Offset sent to the API as the first post parameter; it changes only through load-more,
	 * refresh and onPageLoadFailed.
	 */
	private int index = 0;
	/**
	 * Page size sent to the API, and also the step used to decide whether another page may exist.
	 */
	private int countPerRequest = 20;


	@Override
	public void onResume() {

		isPaused = false;
		// Fetching only when the list is empty keeps a return from the detail screen from loading
		// or appending the same rows again.
		if (arrONPReport.size() == 0)
			getReports(index);
		super.onResume();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{

		view = inflater.inflate(R.layout.list_view, null);


		// The shared top bar lives in static MainActivity fields, so each screen resets its look
		// when its view is created.
		MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
		MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);

		if (MainActivity.instance != null) {
			MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
			MainActivity.instance.unlockSlidingDrawer();
		}


		Utils.setCityNumber(MainActivity.btn_city_no, false);


		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

		// A NullPointerException from init is caught so the view is still returned; any set-up
		// after the throwing line is then skipped.
		try {
			init();

		} catch (NullPointerException e) {
		}

		return view;
	}


	@Override
	public void onPause() {
		super.onPause();

	}


	/**
	 * Initialize the controls
	 */
	public void init() {
		listView = (LoadMoreListView) view
				.findViewById(R.id.listview);
		listView.setBackgroundColor(Color.WHITE);
		// Side padding is 16 scaled by Global.density, e.g. a density of 2 gives 32 pixels on each
		// side.
		listView.setPadding((int) (16 * Global.density), 0, (int) (16 * Global.density), 0);

		// Kept in a field because ReportAdapter.getView inflates rows with it.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		adapter = new ReportAdapter(arrONPReport);

		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				OnpMyReportDetail_Fr onpMyReportDetailFr = new OnpMyReportDetail_Fr();

				Bundle bundle = new Bundle();
				// The list view's position is one ahead of the report index, so position 1 maps to
				// the first report.
				bundle.putSerializable("ONPRequest", (Serializable) arrONPReport.get(position - 1));
				onpMyReportDetailFr.setArguments(bundle);

				FragmentManager frgManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, onpMyReportDetailFr);
				// The back stack entry is named after the fragment still in content_frame, which
				// is this one because the transaction is not yet committed.
				fragmentTransaction.addToBackStack(frgManager
						.findFragmentById(R.id.content_frame).getClass().getName()
						.toString());
				fragmentTransaction.commit();
			}
		});

		listView.setOnRefreshListener(new LoadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Clearing before the new first page arrives keeps the refreshed rows from being
				// appended to the old ones.
				arrONPReport.clear();
				adapter.notifyDataSetChanged();
				index = 0;
				getReports(index);
			}
		});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {

				// A further page is requested only if the last one came back full: with index 0
				// and 20 items, 20 >= 20 moves index to 20; with 15 items the spinners just stop.
				if (arrONPReport != null && arrONPReport.size() >= (index + countPerRequest)) {
					index = index + countPerRequest;
					getReports(index);
				} else {
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}

			}
		});
	}

	/**
	 * The online check answers through a callback; online goes to the API, otherwise to the cache
	 * path, and any exception in the reply is printed.
	 */
	private void getReports(final int index) {
		Constants.isOnline(getContext(), new Callback<Boolean>() {
			@Override
			public void reply(Boolean isOnline) {
				try {
					if (isOnline != null && isOnline) {
						callGetONPMyRequestAPIController(index);
					} else {
						loadDataFromCacheIfRequired(index);
					}
				} catch (Exception ex) {
					Print.printMessage(ex);
				}
			}
		});
	}

	/**
	 * With offline storing off, the user sees the no_internet toast and the page is treated as
	 * failed.
	 */
	private void loadDataFromCacheIfRequired(int index) {
		if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
			// The cache is read only for the first page. Later pages requested offline are not
			// loaded here.
			if (index == 0) {
				loadDataFromCache();
			} else {
				onPageLoadFailed(index);
			}
		} else {
			Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
			onPageLoadFailed(index);
		}

	}


	/**
	 * The cached raw first-page string is parsed exactly like a network response; a null reply
	 * means nothing was cached.
	 */
	private void loadDataFromCache() {

		try {
			SyncDBHelper.getInstance(getContext()).fetchONPResponse(new Callback<String>() {
				@Override
				public void reply(String onpResponse) {
					try {
						if (onpResponse != null) {
							parseResponseAndUpdateUI(onpResponse);
						} else {
							Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
						}
					} catch (Exception ex) {
						Print.printMessage(ex);
					}
				}
			});
		} catch (Exception ex) {
			Print.printMessage(ex);
		}
	}

	private void parseResponseAndUpdateUI(String response) {
		parseMyONPRequestResponse(response);
	}

	/**
	 * The offset is rolled back only for a failed later page that is still the latest request: a
	 * failed load at 20 sets index back to 0, so the next load-more asks for 20 again.
	 */
	private void onPageLoadFailed(int failedIndex) {
		if (failedIndex > 0 && index == failedIndex)
			index = failedIndex - countPerRequest;
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}

	/**
	 * Offset and page size go out as strings; the progress dialog opened in pre is dismissed in
	 * every outcome.
	 */
	private void callGetONPMyRequestAPIController(final int index) {
		try {
			GetONPMyRequestAPIController.getController(getActivity()).postData(index + "", countPerRequest + "")
					.startWebService(new WebControllerCallback<String>() {

						@Override
						public void pre() {
							MainActivity.showProgressDialog();

						}

						@Override
						public void postSuccess(String onpResponse) {
							// Saves the raw first-page response before parsing it, so it can be
							// shown offline later.
							if (index == 0)
								SyncDBHelper.getInstance(getContext()).saveONPMyReports(onpResponse);
							parseMyONPRequestResponse(onpResponse);
							MainActivity.dismissProgressDialog();
						}

						@Override
						public void postFail(APIController controller, String message) {
							MainActivity.dismissProgressDialog();
							// A failed call and an expired token are handled the same way, ending
							// the spinners and rolling back the offset.
							onPageLoadFailed(index);

						}

						@Override
						public void onTokenExp() {
							MainActivity.dismissProgressDialog();
							onPageLoadFailed(index);

						}

						@Override
						public void onNetworkError() {
							MainActivity.dismissProgressDialog();
							// A network error falls back to the cache path rather than simply
							// failing the page.
							loadDataFromCacheIfRequired(index);
						}

					});
		} catch (Exception ex) {
			Print.printMessage(ex);
		}
	}

	/**
	 * A response_code of 0, also used when the field is absent, shows the server message; 1
	 * appends the parsed reports; any other code leaves the list as it is. Malformed JSON or a
	 * missing response_status object lands in the catch, which skips the empty-state and spinner
	 * steps.
	 */
	private void parseMyONPRequestResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject json_responseStatus = json.getJSONObject("response_status");
			int code = json_responseStatus.optInt("response_code", 0);
			String message = json_responseStatus.optString("response_message", "");
			if (code == 0) {
				Functions.showToast(getActivity(), message);
			} else {

				if (code == 1) {
					arrONPReport.addAll(UILApplication.application.responseParser.parseONPReport_Response(response));
					adapter.notifyDataSetChanged();
				}

			}

			// The adapter count is the shared list's size, so an empty list swaps in the
			// ll_noResult panel.
			if (adapter.getCount() == 0) {
				listView.setVisibility(View.GONE);
				view.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);

			} else {
				listView.setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_noResult).setVisibility(View.INVISIBLE);

			}
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		} catch (JSONException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * getItem returns the position, not the report; the click handler reads arrONPReport directly
	 * instead.
	 */
	private class ReportAdapter extends BaseAdapter {

		ArrayList<OnpReport> arrONPReport;

		ReportAdapter(ArrayList<OnpReport> arrONPReport) {
			this.arrONPReport = arrONPReport;
		}

		@Override
		public int getCount() {
			return arrONPReport.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are looked up once per inflated row and reused through the tag when
			// Android recycles convertView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_onp_reports_item, null);
				holder = new ViewHolder();
				holder.id = (CustomTextView) convertView.findViewById(R.id.report_id);
				holder.date = (CustomTextView) convertView.findViewById(R.id.report_date);

				holder.txt_address = (CustomTextView) convertView.findViewById(R.id.txt_address);
				holder.txt_plateNo = (CustomTextView) convertView.findViewById(R.id.txt_plateNo);
				holder.txt_made = (CustomTextView) convertView.findViewById(R.id.txt_made);
				holder.txt_State = (CustomTextView) convertView.findViewById(R.id.txt_State);
				holder.txt_Model = (CustomTextView) convertView.findViewById(R.id.txt_Model);
				holder.txt_Vin = (CustomTextView) convertView.findViewById(R.id.txt_Vin);
				holder.txt_Color = (CustomTextView) convertView.findViewById(R.id.txt_Color);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OnpReport e = arrONPReport.get(position);
			holder.id.setText("# " + e.getId());

			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			// The record timestamp is a string of seconds, multiplied by 1000 into the
			// milliseconds Date expects, then formatted in the default locale and time zone.
			String date = sdf.format(new Date(Long.valueOf(e.getRecord_timestamp()) * 1000));
			holder.date.setText(date);
			holder.txt_address.setText(e.getLocation());
			holder.txt_plateNo.setText(e.getPlate_number());
			holder.txt_made.setText(e.getVehicle_make());
			holder.txt_State.setText(e.getPlate_state());
			holder.txt_Model.setText(e.getVehicle_model());
			// An empty VIN is shown as a dash so the field never looks blank.
			String vin = e.getVin().length() > 0 ? e.getVin() : "-";
			holder.txt_Vin.setText(vin);
			holder.txt_Color.setText(e.getVehicle_color());

			return convertView;
		}
	}

	/**
	 * Caches the text views of one row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		CustomTextView txt_address, txt_plateNo, txt_made, txt_Model, id, txt_State, txt_Vin, txt_Color, date;
	}
}
