/*
 * Shows the user's request-patrol records in a paged list, with a filter form, delete, a detail
 * page and a create page. fetchData checks connectivity, then either posts a page request or falls
 * back to a cached response. Each successful response is saved to SyncDBHelper and parsed into
 * requestPatrolArrayList, the same list the adapter displays. INDEX, HAS_MORE and mFilterData
 * carry paging and filter state across swipe-refresh, endless scroll, submit and reset. Deletes
 * post to the server after a confirmation and remove the row only when the server returns code
 * "0".
 */
package com.my.city.app.requestpatrol;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetRPRequestListAPIController;
import com.my.city.app.apicontroller.RPDeleteAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.adapter.MyRPRequestAdapter;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for every filter-form control and the create button; onClick
 * dispatches on view identity or id.
 */
public class MyRequestPatrolRequestFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "MyRequestPatrolRequestFragment";

	private RecyclerView mListView;
	private View mNoRecordlbl, topHeader;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Backing list handed to the adapter in setupAdapter; it is only cleared and refilled in
	 * place, so the adapter always sees the current rows.
	 */
	private ArrayList<RequestPatrol> requestPatrolArrayList = new ArrayList<>();

	private MyRPRequestAdapter mMyRPRequestAdapter;

	/**
	 * Offset of the next page to request. It grows by COUNT only after a non-empty page and
	 * returns to 0 on refresh, submit and reset. For example, after two full pages it is 100.
	 */
	private int INDEX = 0;
	private int COUNT = 50;
	private String MENU_ID = "";
	/**
	 * Taken from the last response whose response_code was "0"; endless scroll requests another
	 * page only while this is true.
	 */
	private boolean HAS_MORE = false;

	private LinearLayout ll_reportFilter_form;
	private CustomTextView startDate_tv;
	private CustomTextView stopDate_tv;

	private EditText address;
	private TextView type;

	private View reset;
	private View submit;

	private View expandSearchLayout;

	/**
	 * Null means no date chosen. The picker keeps the leaving date at or before the returning
	 * date, and a returning date can only be picked once a leaving date exists.
	 */
	private Calendar mStartDate = null;
	private Calendar mStopDate = null;
	/**
	 * Current filter JSON, reused by swipe-refresh and load-more so later pages stay within the
	 * same filter.
	 */
	private JSONObject mFilterData;

	private SimpleDateFormat dateFormat = new SimpleDateFormat(" MM/dd/yyyy ");
	/**
	 * Used both for the date labels and for the DATE_LEAVING and DATE_RETURNING values sent to the
	 * server.
	 */
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Index last chosen in the type dialog. It is sent as the TYPE string, so position 0 becomes
	 * "0".
	 */
	private int selectedPosition = 0;
	private CustomTextView expandSearch_Field;
	private ImageView searchIcon;
	private View openTooltip;
	private boolean isSearchApply = false;

	public MyRequestPatrolRequestFragment() {

	}

	/**
	 * Grows the view from height 0 to the target height, one frame step at a time. A target of 0
	 * animates to the measured height. Duration is the pixel height divided by screen density, so
	 * 300 px at density 2 lasts 150 ms.
	 */
	public static void expand(final View view, int targetHeight) {
		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A zero height ends the animation at WRAP_CONTENT
		final int wrapContentValue = targetHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : targetHeight;
		targetHeight = targetHeight == 0 ? view.getMeasuredHeight() : targetHeight;
		final int targetHeightJ = targetHeight;
		// The height is set to 0 before the view becomes visible, so the first drawn frame is not
		// at full height.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the height becomes wrapContentValue, not the animated pixel
				// value. A 0 target therefore leaves the view free to wrap its content afterwards.
				view.getLayoutParams().height = interpolatedTime == 1 ? wrapContentValue : (int) (targetHeightJ * interpolatedTime);

				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	/**
	 * Shrinks the view linearly from its current measured height. With 400 px, a time of 0.25
	 * gives 400 - 100 = 300 px. On the last frame the view is set to GONE instead of being given
	 * height 0.
	 */
	public static void collapse(final View view) {
		final int initialHeight = view.getMeasuredHeight();
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					// The layout height stays at the last animated value; expand resets it to 0
					// before showing the view again.
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here. The menu id is sent with every request and passed to
		// the detail and create fragments.
		MENU_ID = getArguments().getString("menu_id", "");
		// Default unfiltered query: type "0" and empty dates, address and zip. It is built before
		// the view exists, so the first fetch can use it.
		mFilterData = createFilterData("" + selectedPosition, "", "", "", "");
		MainActivity.fetchCityInfoDetail(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lyt_my_rp_request, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initUI runs first because every later step relies on the views it looks up.
		initUI(view);
		// Fetches only when the list is empty. A fragment restored from the back stack keeps its
		// fields, so its rows are shown again without a new request.
		fetchDataIfNessary();
		// The adapter is built once and reattached to the newly inflated RecyclerView.
		setupAdapter();
		// Restores the chosen dates on the labels after the view is recreated.
		updateDateField();
		updateHeader();
	}

	/**
	 * Sets the activity-wide top bar held in MainActivity statics: colours, title, a hidden phone
	 * button and a back button that calls the activity's onBackPressed. Any failure is only
	 * logged.
	 */
	private void updateHeader() {

		try {
			MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
			MainActivity.actionbar_tv_title.setText(Constants.parent_name);
			MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
			MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
			MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
			Utils.setCityNumber(MainActivity.btn_city_no, false);
			MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						getActivity().onBackPressed();
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}
			});
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * A null date leaves its label with whatever text it already has, either the layout's text or
	 * the hint set by reset.
	 */
	private void updateDateField() {
		try {
			if (mStartDate != null) {
				startDate_tv.setText(dateFormat2.format(mStartDate.getTime()));
			}

			if (mStopDate != null) {
				stopDate_tv.setText(dateFormat2.format(mStopDate.getTime()));
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	private void fetchDataIfNessary() {
		try {
			if (requestPatrolArrayList.size() == 0) {
				fetchData(INDEX, mFilterData);
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Builds the FilterData object with keys TYPE, DATE_LEAVING, DATE_RETURNING, ADDRESS and ZIP.
	 * Every shown caller passes an empty zip and empty strings for unset values.
	 */
	private JSONObject createFilterData(String type, String dateLeaving, String dateReturning, String address, String zip) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TYPE", type);
			jsonObject.put("DATE_LEAVING", dateLeaving);
			jsonObject.put("DATE_RETURNING", dateReturning);
			jsonObject.put("ADDRESS", address);
			jsonObject.put("ZIP", zip);
		} catch (JSONException e) {
			Print.log(e);
		}
		return jsonObject;
	}

	/**
	 * Sends the page request when Constants.isOnline replies true. A null or false reply goes to
	 * the cache path instead.
	 */
	private void fetchData(final int index, final JSONObject filterData) {
		try {
			Constants.isOnline(getContext(), new Callback<Boolean>() {
				@Override
				public void reply(Boolean result) {
					try {
						if (result != null && result) {

							callGetRPRequestListAPIController(index, filterData);

						} else {
							loadDataFromCacheIfRequired();
						}
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}
			});
		} catch (Exception e) {
			Print.log(e);
		}

	}

	/**
	 * Posts the whole request as one POST_JSON part: city, device, api version, menu, filter,
	 * count and offset. A session key is added only for a logged-in user, preferring the web login
	 * session over the app session. A second connectivity check through Tools dismisses the
	 * progress dialog and shows a toast if it fails.
	 */
	private void callGetRPRequestListAPIController(int index, JSONObject filterData) {
		try {
			showProgressDialog();

			final GetRPRequestListAPIController controller = GetRPRequestListAPIController.getController(getActivity());
			JSONObject obj = new JSONObject();
			try {

				obj.put("city_id", Utils.city_UDID);
				obj.put("device_id", Constants.android_DeviceId);
				obj.put("api_version", "6.0");
				obj.put("menu_id", MENU_ID);
				obj.put("FilterData", filterData);
				obj.put("count", COUNT);
				obj.put("index", index);

				if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
					obj.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
				} else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
					obj.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
				}

				controller.addPart("POST_JSON", obj.toString());
			} catch (Exception e) {
				Print.log(e);
			}

			controller.setWebControllerCallback(getRPRequestListAPICallback());
			if (Tools.isNetworkConnectionAvailable(getActivity())) {
				controller.postData().startWebService();
			} else {
				dismissProgressDialog();
				Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
			}

		} catch (Exception e) {
			Print.printMessage(e);
			dismissProgressDialog();
		}
	}

	/**
	 * A success response goes to parsing and caching. A failure or token expiry only closes the
	 * progress dialog. A network error also tries the cached response, so the list can still be
	 * filled offline.
	 */
	private WebControllerCallback getRPRequestListAPICallback() {
		return new WebControllerCallback<String>() {
			@Override
			public void pre() {
			}

			@Override
			public void postSuccess(String data) {
				parseRPRequestListAPIResponse(data);
			}

			@Override
			public void postFail(APIController apiController, String data) {
				dismissProgressDialog();
			}

			@Override
			public void onNetworkError() {
				dismissProgressDialog();
				loadDataFromCacheIfRequired();
			}

			@Override
			public void onTokenExp() {
				dismissProgressDialog();
			}
		};
	}

	/**
	 * With offline storing on, the cache is read only for the first page (INDEX 0); an offline
	 * load-more leaves the list unchanged. With it off, a toast is shown and the empty label is
	 * updated.
	 */
	private void loadDataFromCacheIfRequired() {
		if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
			if (INDEX == 0) {
				loadDataFromCache();
			}
		} else {
			Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
			checkRecords();
		}
	}

	/**
	 * The cached string goes through the same parser as a live response. A null reply shows the
	 * no-internet toast.
	 */
	private void loadDataFromCache() {
		try {

			SyncDBHelper.getInstance(getContext()).fetchRPReportResponse(new Callback<String>() {
				@Override
				public void reply(String data) {
					try {
						if (data != null) {
							parseResponseAndUpdateUI(data);
						} else {
							Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
							checkRecords();
						}
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}
			});

		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Every successful response is stored before parsing, whatever the filter or page, so the
	 * cache holds what the server last returned.
	 */
	private void parseRPRequestListAPIResponse(String data) {
		try {
			SyncDBHelper.getInstance(getContext()).saveRPReport(data);
			parseResponseAndUpdateUI(data);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * A non-empty page replaces the list when INDEX is 0 and appends otherwise, then advances
	 * INDEX by COUNT. Example: 50 rows at offset 0 leave 50 rows and INDEX 50; a next page of 20
	 * leaves 70 rows and INDEX 100.
	 */
	private void parseResponseAndUpdateUI(String data) {
		try {

			ArrayList<RequestPatrol> wrRequestList = parseResponse(data);

			if (wrRequestList != null && wrRequestList.size() > 0) {

				if (INDEX == 0) {
					requestPatrolArrayList.clear();
					requestPatrolArrayList.addAll(wrRequestList);
				} else {
					requestPatrolArrayList.addAll(wrRequestList);
				}
				INDEX += COUNT;
			} else {

				// A successful but empty first page (an empty list, not null) replaces the list,
				// leaving it empty; an empty later page keeps the list. A null result, from an
				// error code or unparsable JSON, keeps the list as it was. Either way any server
				// message is shown.
				if (wrRequestList != null && INDEX == 0) {
					requestPatrolArrayList.clear();
					requestPatrolArrayList.addAll(wrRequestList);
				}
				showAPIMessage(data);
			}

			// The dialog, the empty label and the adapter are updated for every parse result, so a
			// null or empty page still leaves the screen consistent.
			dismissProgressDialog();
			checkRecords();
			mMyRPRequestAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * The empty label and the list are shown in turn, so exactly one of them is visible.
	 */
	private void checkRecords() {
		if (requestPatrolArrayList.size() == 0) {
			mNoRecordlbl.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

		} else {
			mNoRecordlbl.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A toast is shown only when the response has a response_message key. Text that is not valid
	 * JSON is only logged.
	 */
	public void showAPIMessage(String data) {
		try {
			JSONObject object = new JSONObject(data);
			if (object.has("response_message")) {
				showToast(object.optString("response_message", ""));
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Returns a list, possibly empty, only when response_code equals "0". Any other code, a
	 * missing code or a parse error returns null. Entries that parseListObject turns into null are
	 * skipped. This local list is separate from the field of the same name.
	 */
	private ArrayList<RequestPatrol> parseResponse(String data) {
		try {
			ArrayList<RequestPatrol> requestPatrolArrayList = new ArrayList<>();

			JSONObject object = new JSONObject(data);

			if (object.has("response_code") && object.getString("response_code").equalsIgnoreCase("0")) {

				// The match is case-insensitive, and a missing key counts as no more pages.
				HAS_MORE = object.has("Has_more") && object.getString("Has_more").equalsIgnoreCase("Yes");

				JSONArray optJSONArray = object.optJSONArray("response_data");
				if (optJSONArray != null && optJSONArray.length() > 0) {

					for (int i = 0; i < optJSONArray.length(); i++) {
						RequestPatrol weekendPatrol = RequestPatrol.parseListObject(optJSONArray.getJSONObject(i));
						if (weekendPatrol != null) {
							requestPatrolArrayList.add(weekendPatrol);
						}
					}

				}

				return requestPatrolArrayList;
			}
		} catch (Exception e) {
			Print.logMint("PARSER", e);
		}
		return null;
	}

	/**
	 * The adapter reports row actions through a Bundle carrying "action", a serializable "data"
	 * record and its "pos". VIEW opens the detail page; REMOVE checks connectivity before asking
	 * for confirmation.
	 */
	private void setupAdapter() {
		try {
			if (mMyRPRequestAdapter == null) {
				mMyRPRequestAdapter = new MyRPRequestAdapter(getActivity(), this);
				mMyRPRequestAdapter.setData(requestPatrolArrayList);
				mMyRPRequestAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
					@Override
					public void onInteraction(final ViewAdapter adapter, final Bundle bundle) {
						try {
							if (bundle.getString("action", "").equalsIgnoreCase("VIEW")) {
								openDetailPage((RequestPatrol) bundle.getSerializable("data"), bundle.getInt("pos"));
							} else if (bundle.getString("action", "").equalsIgnoreCase("REMOVE")) {
								Constants.isOnline(getActivity(), new Callback<Boolean>() {
									@Override
									public void reply(Boolean result) {
										try {
											if (result != null && result) {
												deleteRequestPatrol((RequestPatrol) bundle.getSerializable("data"), bundle.getInt("pos"));
											} else {
												Functions.showToast(getContext(), getString(R.string.no_internet));
											}
										} catch (Exception e) {
											Print.printMessage(e);
										}
									}
								});

							}
						} catch (Exception e) {
							Print.printMessage(e);
						}
					}
				});
			}
			mListView.setAdapter(mMyRPRequestAdapter);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Nothing is deleted until the user confirms; cancelling does nothing.
	 */
	private void deleteRequestPatrol(final RequestPatrol requestSafeWalk, final int pos) {
		try {
			showConfirmationDialog(getString(R.string.txt_want_delete), new OnConfirmationListener() {
				@Override
				public void onConfirm() {
					deleteData(requestSafeWalk, pos);
				}

				@Override
				public void onCancel() {

				}
			});
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Stores the row index on the record before sending it to the detail page. When that page
	 * reports a delete, the row at the stored index is removed here. The screen opens only when
	 * online.
	 */
	private void openDetailPage(final RequestPatrol patrol, final int pos) {
		Constants.isOnline(getActivity(), new Callback<Boolean>() {
			@Override
			public void reply(Boolean result) {
				try {
					if (result != null && result) {

						patrol.setPosition(pos);

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						RequestPatrolDetailFragment catFragment = new RequestPatrolDetailFragment();

						catFragment.setCallback(new RequestPatrolDetailFragment.Callback() {
							@Override
							public void onDelete(RequestPatrol requestPatrol) {
								try {
									requestPatrolArrayList.remove(requestPatrol.getPosition());
									mMyRPRequestAdapter.notifyItemRemoved(requestPatrol.getPosition());
									mMyRPRequestAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									Print.log(e);
								}
							}
						});

						Bundle bundle = new Bundle();
						bundle.putBoolean("updateHeader", false);
						bundle.putSerializable("data", patrol);
						bundle.putString("menu_id", MENU_ID);
						catFragment.setArguments(bundle);
						// Replaces the content frame and adds the change to the back stack, so
						// Back returns to this list. commitAllowingStateLoss lets the commit go
						// ahead even after the activity state has been saved.
						ft.replace(R.id.content_frame, catFragment);
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					} else {
						Functions.showToast(getContext(), getString(R.string.no_internet));
					}
				} catch (Exception e) {
					Print.log(e);
				}
			}
		});
	}

	/**
	 * Finds all views and wires swipe-refresh, endless scroll and the filter-form click handlers.
	 * Any missing view is only logged.
	 */
	private void initUI(View view) {
		try {
			mNoRecordlbl = view.findViewById(R.id.no_record);
			topHeader = view.findViewById(R.id.topHeader);
			mListView = (RecyclerView) view.findViewById(R.id.listView);

			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			layoutManager.setOrientation(RecyclerView.VERTICAL);
			mListView.setLayoutManager(layoutManager);

			mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {

					// The swipe spinner is stopped at once; the fetch shows its own progress
					// dialog.
					mSwipeRefreshLayout.setRefreshing(false);
					// Restarting at offset 0 makes the parser replace the list rather than append
					// to it.
					INDEX = 0;
					fetchData(INDEX, mFilterData);

				}
			});

			mListView.addOnScrollListener(new EndLessScroll(layoutManager) {
				@Override
				public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

					try {
						if (HAS_MORE) {
							// Requests the page at the current INDEX with the same filter, and
							// only when the last successful response reported more pages.
							fetchData(INDEX, mFilterData);
						}
					} catch (Exception e) {
						Print.log(e);
					}
				}
			});

			topHeader.setBackgroundColor(Color.WHITE);

			ll_reportFilter_form = view.findViewById(R.id.ll_reportFilter_form);

			startDate_tv = view.findViewById(R.id.tv_startDate);
			stopDate_tv = view.findViewById(R.id.tv_stopDate);

			address = view.findViewById(R.id.address);

			type = view.findViewById(R.id.type);
			reset = view.findViewById(R.id.reset);
			submit = view.findViewById(R.id.submit);

			expandSearchLayout = view.findViewById(R.id.expandSearch);
			expandSearch_Field = view.findViewById(R.id.expandSearch_Field);

			type.setOnClickListener(this);

			searchIcon = view.findViewById(R.id.searchIcon);
			openTooltip = view.findViewById(R.id.openTooltip);

			openTooltip.setOnClickListener(this);
			expandSearch_Field.setOnClickListener(this);
			expandSearchLayout.setOnClickListener(this);

			startDate_tv.setOnClickListener(this);
			stopDate_tv.setOnClickListener(this);

			reset.setOnClickListener(this);
			submit.setOnClickListener(this);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Posts the same identity and session fields as the list request, plus rp_id. The row position
	 * goes to the callback so the matching list entry can be removed.
	 */
	private void deleteData(final RequestPatrol patrol, final int pos) {
		try {
			showProgressDialog();

			final RPDeleteAPIController rpDeleteAPIController = RPDeleteAPIController.getController(getActivity());
			JSONObject obj = new JSONObject();
			try {
				obj.put("city_id", Utils.city_UDID);
				obj.put("device_id", Constants.android_DeviceId);
				obj.put("api_version", "6.0");
				obj.put("menu_id", MENU_ID);
				obj.put("rp_id", patrol.getID());

				if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
					obj.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
				} else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
					obj.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
				}

				rpDeleteAPIController.addPart("POST_JSON", obj.toString());
			} catch (Exception e) {
				Print.log(e);
			}

			rpDeleteAPIController.setWebControllerCallback(getRPDeleteAPICallback(pos));
			// Connectivity is checked after the progress dialog is shown, so the offline branch
			// must dismiss it.
			Constants.isOnline(getActivity(), new Callback<Boolean>() {
				@Override
				public void reply(Boolean result) {
					try {
						if (result != null && result) {
							rpDeleteAPIController.postData().startWebService();
						} else {
							dismissProgressDialog();
							Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
						}
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}
			});

		} catch (Exception e) {
			Print.log(e);
			dismissProgressDialog();
		}
	}

	/**
	 * Only a success response changes anything. Every failure closes the progress dialog and
	 * leaves the list unchanged.
	 */
	private WebControllerCallback getRPDeleteAPICallback(final int pos) {
		return new WebControllerCallback<String>() {
			@Override
			public void pre() {
			}

			@Override
			public void postSuccess(String data) {
				parseRPDeleteAPIResponse(data, pos);
			}

			@Override
			public void postFail(APIController apiController, String data) {
				dismissProgressDialog();
			}

			@Override
			public void onNetworkError() {
				dismissProgressDialog();
			}

			@Override
			public void onTokenExp() {
				dismissProgressDialog();
			}
		};
	}

	/**
	 * Removes the row at pos only when response_code is "0". The server message is shown either
	 * way. Unparsable text closes the progress dialog and is only logged.
	 */
	private void parseRPDeleteAPIResponse(String data, int pos) {
		try {
			JSONObject object = new JSONObject(data);
			if (object.has("response_code") && object.getString("response_code").equalsIgnoreCase("0")) {
				requestPatrolArrayList.remove(pos);
				mMyRPRequestAdapter.notifyItemRemoved(pos);
				mMyRPRequestAdapter.notifyDataSetChanged();
			}

			showToast(object.optString("response_message"));

			dismissProgressDialog();
			checkRecords();

		} catch (Exception e) {
			Print.log(e);
			dismissProgressDialog();
		}
	}

	@Override
	public void onClick(View view) {

		try {
			// The keyboard is hidden before any action, so the address field does not stay open
			// over dialogs or the collapsing form.
			Functions.hideKeyboard(getActivity());

			// The search field is matched by reference and the header by id; both toggle the form
			// according to its current visibility.
			if (view == expandSearch_Field || view.getId() == R.id.expandSearch) {
				if (ll_reportFilter_form.getVisibility() == View.VISIBLE) {
					showForm(false);
				} else {
					showForm(true);
				}
			} else if (view.getId() == R.id.tv_startDate) {
				datePickerDialog(true, mStartDate, startDate_tv);
			} else if (view.getId() == R.id.tv_stopDate) {
				// The returning date cannot be picked before a leaving date exists.
				if (mStartDate != null) {
					datePickerDialog(false, mStopDate, stopDate_tv);
				} else {
					showToast("Please select Leaving date.");
				}
			} else if (view.getId() == R.id.type) {
				selectType();
			} else if (view.getId() == R.id.reset) {
				resetSearchResult();
				showForm(false);
			} else if (view.getId() == R.id.submit) {
				// Submit and reset both collapse the form after starting their fetch.
				onSubmit();
				showForm(false);
			} else if (view.getId() == R.id.openTooltip) {
				checkActiveNetOpenCreateNewRequest();
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * When online, builds a new filter from the current type, the dates (empty if unset) and the
	 * trimmed address, then fetches from offset 0 so results replace the list.
	 */
	private void onSubmit() {
		try {
			Constants.isOnline(getActivity(), new Callback<Boolean>() {
				@Override
				public void reply(Boolean result) {
					try {
						if (result != null && result) {
							isSearchApply = true;
							mFilterData = createFilterData("" + selectedPosition, mStartDate != null ? dateFormat2.format(mStartDate.getTime()) : "", mStopDate != null ? dateFormat2.format(mStopDate.getTime())
									: "", address.getText().toString().trim(), "");
							INDEX = 0;
							fetchData(INDEX, mFilterData);
						} else {
							Functions.showToast(getContext(), getString(R.string.no_internet));
						}
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}
			});
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Clears every filter field back to its hint text and fetches the unfiltered first page. There
	 * is no connectivity check here; fetchData falls back to the cache when offline.
	 */
	private void resetSearchResult() {
		mStopDate = null;
		mStartDate = null;
		startDate_tv.setText(getString(R.string.txt_date_leaving));
		stopDate_tv.setText(getString(R.string.txt_date_returning));
		type.setText(getString(R.string.type));
		address.setText("");
		selectedPosition = 0;
		isSearchApply = false;
		mFilterData = createFilterData("" + selectedPosition, "", "", "", "");
		INDEX = 0;
		fetchData(0, mFilterData);
	}

	/**
	 * The dialog gets the type label and the last position; its listener only records the new
	 * position. Nothing is fetched until submit.
	 */
	private void selectType() {
		TypesDialogFragment typesDialogFragment = new TypesDialogFragment();
		typesDialogFragment.setCancelable(false);
		typesDialogFragment.setTextViewRefAndLastPosition(type, selectedPosition);

		typesDialogFragment.setOnItemSelectedListener(new TypesDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position, Object data) {
				Functions.hideKeyboard(getActivity());
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected() {
			}
		});

		typesDialogFragment.show(getFragmentManager(), "vehicalMake");
	}

	/**
	 * Opens a picker on the existing date, or on today when none is set. finalDate's time of day
	 * is cleared, so before and after compare whole days. Equal leaving and returning dates are
	 * accepted because both checks are strict.
	 */
	private void datePickerDialog(boolean isStartDate, Calendar calendar, CustomTextView textView) {

		try {

			final Calendar presentDate = Calendar.getInstance();
			presentDate.set(Calendar.HOUR, 0);
			presentDate.set(Calendar.MINUTE, 0);
			presentDate.set(Calendar.SECOND, 0);
			presentDate.set(Calendar.MILLISECOND, 0);

			final Calendar finalDate = Calendar.getInstance();
			if (calendar != null) {
				finalDate.setTime(calendar.getTime());
			}
			int year = finalDate.get(Calendar.YEAR);
			int month = finalDate.get(Calendar.MONTH);
			int day = finalDate.get(Calendar.DAY_OF_MONTH);

			finalDate.set(Calendar.HOUR_OF_DAY, 0);
			finalDate.set(Calendar.MINUTE, 0);
			finalDate.set(Calendar.SECOND, 0);
			finalDate.set(Calendar.MILLISECOND, 0);

			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Only the date fields change, so the cleared time of day is kept.
					finalDate.set(year, monthOfYear, dayOfMonth);

					if (isStartDate) {
						if (mStopDate != null) {
							if (finalDate.after(mStopDate)) {
								showToast("Please select date before Returning date.");
							} else {
								// A fresh Calendar is stored, so the field never shares the
								// picker's finalDate instance.
								mStartDate = Calendar.getInstance();
								mStartDate.setTime(finalDate.getTime());
							}
						} else {
							mStartDate = Calendar.getInstance();
							mStartDate.setTime(finalDate.getTime());
						}
					} else {

						if (mStartDate == null) {
							showToast("Please first select Leaving date.");
						} else if (finalDate.before(mStartDate)) {
							showToast("Please select date after Leaving date.");
						} else {
							mStopDate = Calendar.getInstance();
							mStopDate.setTime(finalDate.getTime());
						}

					}
					// Labels refresh after every pick, including a rejected one, which then just
					// shows the unchanged dates.
					updateDateField();
				}

			}, year, month, day);

			datePickerDialog.show();

		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Expanding passes a target of 0, so the form ends up wrapping its content. Collapsing also
	 * clears and hides the search field.
	 */
	private void showForm(boolean show) {
		if (show) {
			ll_reportFilter_form.setVisibility(View.VISIBLE);
			expandSearch_Field.setVisibility(View.VISIBLE);
			searchIcon.setImageResource(R.drawable.collpase);
			expandSearchLayout.setContentDescription(getString(R.string.ada_collapse_filter));
			expand(ll_reportFilter_form, 0);
		} else {
			collapse(ll_reportFilter_form);
			expandSearch_Field.setVisibility(View.GONE);
			expandSearchLayout.setContentDescription(getString(R.string.ada_expand_filter));
			searchIcon.setImageResource(R.drawable.filter);
			expandSearch_Field.setText("");
		}
	}

	/**
	 * Creating a request needs connectivity; offline, only a toast is shown.
	 */
	public void checkActiveNetOpenCreateNewRequest() {
		Constants.isOnline(getActivity(), new Callback<Boolean>() {
			@Override
			public void reply(Boolean result) {
				try {
					if (result != null && result) {
						openCreateNewRequest();
					} else {
						Functions.showToast(getActivity(), getString(R.string.action_not_avail_in_offline));
					}

				} catch (Exception e) {
					Print.printMessage(e);
				}
			}
		});
	}

	/**
	 * Opens the create screen in the content frame, tagged and placed on the back stack under TAG,
	 * so Back returns to this list.
	 */
	private void openCreateNewRequest() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		RequestPatrolBasicInfoFragment catFragment = new RequestPatrolBasicInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("updateHeader", false);
		bundle.putString("menu_id", MENU_ID);
		catFragment.setArguments(bundle);
		ft.replace(R.id.content_frame, catFragment, TAG);
		ft.addToBackStack(TAG);
		ft.commitAllowingStateLoss();
	}

}
