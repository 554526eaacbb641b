/*
 * Shows one patrol request passed in through the fragment arguments, loads its full record from a
 * detail API and fills a details tab with labels and repeated row views. A second tab lists the
 * request's note history, fetched in pages of COUNT entries as the list scrolls. A delete button
 * asks for confirmation, calls a delete API and, on success, notifies the registered Callback and
 * leaves the screen. The arguments are read in onCreate before any request is built, and initUI
 * must wire the views before any fetch, since the fetch paths write into those views.
 * mFullRequestPatrol, noteHistory, INDEX, HAS_MORE and CURRENT_TAB are shared between the request
 * callbacks and the tab and scroll listeners.
 */
package com.my.city.app.requestpatrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetRPDetailAPIController;
import com.my.city.app.apicontroller.RPDeleteAPIController;
import com.my.city.app.apicontroller.RPNoteHistoryAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.requestpatrol.adapter.RPNoteAdapter;
import com.my.city.app.requestpatrol.model.RPHistory;
import com.my.city.app.requestpatrol.model.RPPersonInfo;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.requestpatrol.viewmodel.CarInfoView;
import com.my.city.app.requestpatrol.viewmodel.KeysLeftInfoView;
import com.my.city.app.requestpatrol.viewmodel.PetRowView;
import com.my.city.app.requestpatrol.viewmodel.WeaponRowView;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the delete button, and it is also handed to
 * RPNoteAdapter as its listener.
 */
public class RequestPatrolDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Summary object taken from the arguments. Its ID keys the detail, history and delete
     * requests. It is the object passed to onDelete, and it is shown as is when the device is
     * offline.
     */
    private RequestPatrol requestPatrol;

    /**
     * Set by parseHistoryNote from the response's "Has_more" flag; the endless-scroll listener
     * loads another page only while it is true.
     */
    private boolean HAS_MORE = false;

    private View no_record;
    private View tabToolbarHeader;
    private View detailsTAB;
    private View activityTAB;

    private SwipeRefreshLayout refreshFullDetail;
    private SwipeRefreshLayout historyListRefresh;
    private RecyclerView historyListView;
    private TextView mRPId;
    private View dataContainer;


    private TextView mDTMReturning;
    private TextView mDTMLeaving;

    private TextView mlblFirstName;
    private TextView mlblLastName;
    private TextView mlblAddress;
    private TextView mlblRequestMadeBy;
    private TextView mlblPhoneNumber;
    private TextView mlblEmailAddrss;
    private TextView mlblSecurityQ;
    private TextView mlblSecurityAnswer;
    private TextView mlblAlrmSystemAnswer;
    private TextView mlblAlrmSystemBoolAnswer;

    private TextView mlblLightBoolAnswer;
    private TextView mlblLightAnswer;

    private TextView mlblWeaponHave;
    private LinearLayout mWeaponContainer;

    private TextView mlblPetsHave;
    private LinearLayout mContainerPets;

    private TextView mlblHaveLftKey;
    private LinearLayout mContainerKeysInfo;

    private LinearLayout mContainerOtherInfo;
    private TextView mlblHaveOtherContact;

    private TextView mlblHaveCar;
    private LinearLayout mContainerCarInfo;

    private TextView mlblAdditionInfo;


    private View dateOfLeavingRow;
    private View dateOfReturningRow;
    private View firstNameRow;
    private View lastNameRow;
    private View addressRow;
    private View requestMadeByRow;
    private View phoneNumberRow;
    private View emailRow;


    /**
     * Row helpers for the current record. Each add*Info method clears its list together with its
     * container before rebuilding, so a refresh never leaves duplicate rows.
     */
    private ArrayList<WeaponRowView> weaponRowViews = new ArrayList<>();
    private ArrayList<PetRowView> petRowViews = new ArrayList<>();
    private ArrayList<KeysLeftInfoView> keysLeftInfoViews = new ArrayList<>();
    private ArrayList<KeysLeftInfoView> otherContactInfoViews = new ArrayList<>();
    private ArrayList<CarInfoView> carInfoViews = new ArrayList<>();

    /**
     * The same list instance is handed to RPNoteAdapter through setData and is then changed in
     * place, so notifyDataSetChanged is enough to show new pages.
     */
    private ArrayList<RPHistory> noteHistory = new ArrayList<>();
    private RPNoteAdapter rpNoteAdapter;

    /**
     * Read from the arguments and sent as menu_id in every request built here.
     */
    private String MENU_ID = "";

    /**
     * Offset of the next history page. It restarts at 0 on refresh and grows by COUNT after each
     * non-empty page, e.g. 0, 50, 100.
     */
    private int INDEX = 0;
    private int COUNT = 50;


    /**
     * 1 means the details tab is showing and 2 the activity tab; only the tab click listeners
     * change it.
     */
    private int CURRENT_TAB = 1;
    /**
     * The record actually rendered. It stays null until a detail response parses or the offline
     * path copies requestPatrol into it. It is a field of the fragment, so if the view is created
     * again on the same instance, fetchDataIfNessary reuses it without a request.
     */
    private RequestPatrol mFullRequestPatrol;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No try block here: the arguments must exist and carry "menu_id" and a serializable
        // "data", or onCreate throws.
        MENU_ID = getArguments().getString("menu_id");
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_patrol_detail, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up and wired first, because both fetch paths and updateUI write into
        // them.
        initUI(view);
        fetchDataIfNessary();
        updateHeader();
    }

    /**
     * Restyles the activity's shared top bar through MainActivity's static views; any failure,
     * such as one of them not being set, is only logged.
     */
    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

            Utils.setCityNumber(MainActivity.btn_city_no, false);

            // The back arrow simply defers to the activity's back handling, which pops this screen
            // like the system back key does.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Avoids a second detail request when a record is already held, for example when the view is
     * rebuilt after a back navigation.
     */
    private void fetchDataIfNessary() {
        try {
            if (mFullRequestPatrol != null) {
                updateUI();
            } else {
                fetchFullDetail();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Builds the detail request body from the city, device, menu and request IDs, then waits for a
     * connectivity answer before sending. Progress is shown up front and dismissed by whichever
     * path ends the request.
     */
    private void fetchFullDetail() {
        try {
            showProgressDialog();
            final GetRPDetailAPIController detailAPIController = GetRPDetailAPIController.getController(getActivity());
            JSONObject object = new JSONObject();
            try {
                object.put("city_id", Utils.city_UDID);
                object.put("device_id", Constants.android_DeviceId);
                object.put("api_version", "6.0");
                object.put("menu_id", MENU_ID);
                object.put("rp_id", requestPatrol.getID());

                // A web login session takes priority when the user is logged in; otherwise the app
                // session is used. If neither applies, the body goes out with no sessionkey field
                // at all.
                boolean fromWeb = AppPreference.getInstance(getActivity()).isHasWebLoginSession();
                if (fromWeb && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                // The whole JSON body travels as a single "POST_JSON" part; a failure while
                // building it is logged and the request is still sent with whatever was added.
                detailAPIController.addPart("POST_JSON", object.toString());
            } catch (Exception exception) {
                Print.log(exception);
            }


            detailAPIController.setWebControllerCallback(getRPDetailAPICallback());
            // The online check answers through a callback, so the send happens inside reply rather
            // than on this line.
            Constants.isOnline(getActivity(), new com.my.city.app.utils.Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        // A null answer counts as offline. The screen then falls back to the
                        // summary from the arguments, so the user still sees what the list screen
                        // already had.
                        if (isOnline == null || !isOnline) {
                            dismissProgressDialog();
                            mFullRequestPatrol = requestPatrol;
                            updateUI();
                            // Clicking the details tab again makes sure the details pane, not the
                            // history pane, is the visible one after data arrives.
                            if (CURRENT_TAB == 1) {
                                detailsTAB.performClick();
                            }
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                            return;
                        }

                        // The response comes back through getRPDetailAPICallback; only its success
                        // branch touches the displayed data.
                        detailAPIController.postData().startWebService();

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
     * Failure, network-error and token-expiry branches only dismiss progress, leaving whatever
     * record was shown before unchanged.
     */
    private WebControllerCallback getRPDetailAPICallback() {
         return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String response) {
                parseGetRPDetailAPIResponse(response);
            }

            @Override
            public void postFail(APIController controller, String exception) {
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
     * A parse that yields null keeps the previous mFullRequestPatrol, so a failed pull-to-refresh
     * leaves the old data on screen. Only when no record was ever loaded does it toast and
     * navigate back.
     */
    private void parseGetRPDetailAPIResponse(String response) {
        try {
            RequestPatrol full = parseResponse(response);
            if (full != null) {
                mFullRequestPatrol = full;
            }
            updateUI();
            dismissProgressDialog();

            // Progress is dismissed before the tab is reapplied so the dialog does not cover the
            // final layout.
            if (CURRENT_TAB == 1) {
                detailsTAB.performClick();
            }

            if (mFullRequestPatrol == null) {
                showToast("Something went wrong. please try again later.");
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Succeeds only when response_code is "0" and response_data holds exactly one object; an empty
     * array or two or more entries also give null. A non-zero code shows the server's
     * response_message as a toast.
     */
    private RequestPatrol parseResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("response_code") &&
                    object.getString("response_code").equalsIgnoreCase("0")) {
                JSONArray responseData = object.optJSONArray("response_data");
                if (responseData != null && responseData.length() == 1) {
                    JSONObject object1 = responseData.getJSONObject(0);
                    RequestPatrol parseDetailObject = RequestPatrol.parseDetailObject(object1);
                    return parseDetailObject;
                }
            } else {
                showToast(object.optString("response_message"));
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    /**
     * Does nothing while no record is held, so dataContainer is made visible only after a record
     * exists; every section is then rebuilt from the same object.
     */
    private void updateUI() {
        if (mFullRequestPatrol != null) {
            dataContainer.setVisibility(View.VISIBLE);
            setBasicInfo();
            addWeaponInfo();
            addPetInfo();
            addKeysInfo();
            addOtherContactInfo();
            addCarInfo();
        }
    }

    /**
     * Each value is paired with a content description made of its label plus the value, so
     * TalkBack reads a whole row as one phrase.
     */
    private void setBasicInfo() {
        // Any exception skips the remaining assignments in this block and is only logged, leaving
        // later labels with their previous text.
        try {
            mRPId.setText(mFullRequestPatrol.getID());
            mRPId.setTextColor(Constants.topBar_Color);
            mRPId.setContentDescription(getString(R.string.ada_rp_id_is, mFullRequestPatrol.getID()));

            // The visible text uses a short date form, while the spoken description uses the
            // year-first form from setTalkBackDateTime.
            mDTMLeaving.setText(setDateTime(mFullRequestPatrol.getDateOfLeaving(), mFullRequestPatrol.getTimeOfLeaving()));
            dateOfLeavingRow.setContentDescription(getString(R.string.txt_dt_tm_leaving) + " " + setTalkBackDateTime(mFullRequestPatrol.getDateOfLeaving(), mFullRequestPatrol.getTimeOfLeaving()));

            mDTMReturning.setText(setDateTime(mFullRequestPatrol.getDateOfReturn(), mFullRequestPatrol.getTimeOfReturn()));
            dateOfReturningRow.setContentDescription(getString(R.string.txt_dt_tm_return) + " " + setTalkBackDateTime(mFullRequestPatrol.getDateOfReturn(), mFullRequestPatrol.getTimeOfReturn()));

            mlblFirstName.setText(mFullRequestPatrol.getFirstName());
            firstNameRow.setContentDescription(getString(R.string.txt_first_name) + " " + mFullRequestPatrol.getFirstName());

            mlblLastName.setText(mFullRequestPatrol.getLastName());
            lastNameRow.setContentDescription(getString(R.string.txt_last_name) + " " + mFullRequestPatrol.getLastName());

            mlblAddress.setText(mFullRequestPatrol.getFullAddress());
            addressRow.setContentDescription(getString(R.string.txt_addr) + " " + mFullRequestPatrol.getFullAddress());

            mlblRequestMadeBy.setText(mFullRequestPatrol.getRequestMadeBy());
            requestMadeByRow.setContentDescription(getString(R.string.txt_req_md_by) + " " + mFullRequestPatrol.getRequestMadeBy());

            mlblPhoneNumber.setText(mFullRequestPatrol.getPhoneNumber());
            phoneNumberRow.setContentDescription(getString(R.string.txt_phone) + " " + mFullRequestPatrol.getPhoneNumber());

            mlblEmailAddrss.setText(mFullRequestPatrol.getEmailAddress());
            emailRow.setContentDescription(getString(R.string.txt_email) + " " + mFullRequestPatrol.getEmailAddress());

            mlblSecurityQ.setText(mFullRequestPatrol.getSecurityQuestion());
            mlblSecurityAnswer.setText(mFullRequestPatrol.getSecurityQuestion2());

            // A blank or whitespace-only company name shows "---" and keeps the label's existing
            // content description.
            if (mFullRequestPatrol.getAlarmCompanyName().trim().length() > 0) {
                mlblAlrmSystemAnswer.setText(mFullRequestPatrol.getAlarmCompanyName());
                mlblAlrmSystemAnswer.setContentDescription("alarm company name " + mFullRequestPatrol.getAlarmCompanyName());
            } else {
                mlblAlrmSystemAnswer.setText("---");
            }
            // Flags are rendered as literal "Yes"/"No" strings, not localized resources.
            mlblAlrmSystemBoolAnswer.setText(mFullRequestPatrol.isAlarmSystemEnable() ? "Yes" : "No");
            // The light choice text is upper-cased for display only; the model value is left as it
            // is.
            mlblLightBoolAnswer.setText(mFullRequestPatrol.getLightChoiceText().toUpperCase());

            if (mFullRequestPatrol.getLightLocation().trim().length() > 0) {
                mlblLightAnswer.setText(mFullRequestPatrol.getLightLocation());
                mlblLightAnswer.setContentDescription(mFullRequestPatrol.getLightLocation());
            } else {
                mlblLightAnswer.setText("---");
            }

            mlblWeaponHave.setText(mFullRequestPatrol.isWeaponInHome() ? "Yes" : "No");
            mlblPetsHave.setText(mFullRequestPatrol.isPetAtHome() ? "Yes" : "No");
            mlblHaveLftKey.setText(mFullRequestPatrol.isKeyLeftInOtherHome() ? "Yes" : "No");
            mlblHaveOtherContact.setText(mFullRequestPatrol.isEmergencyContactEnable() ? "Yes" : "No");
            mlblHaveCar.setText(mFullRequestPatrol.isHasCarAtHome() ? "Yes" : "No");
            mlblAdditionInfo.setText(mFullRequestPatrol.getAddNote());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Wires both pull-to-refresh layouts, the two tab switches and the paging scroll listener,
     * then opens the details tab.
     */
    private void initUI(View view) {
        try {
            initUIElement(view);

            view.findViewById(R.id.btnDelete).setOnClickListener(this);
            refreshFullDetail.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // The swipe spinner is stopped at once; the progress dialog from
                        // fetchFullDetail takes its place.
                        refreshFullDetail.setRefreshing(false);
                        fetchFullDetail();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            historyListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        historyListRefresh.setRefreshing(false);
                        // Resetting INDEX to 0 makes parseRPNoteHistoryAPIResponse replace the
                        // list instead of appending to it.
                        INDEX = 0;
                        fetchHistoryNote(INDEX);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            tabToolbarHeader.setBackgroundColor(Constants.topBar_Color);

            // Only one of the two SwipeRefreshLayouts is visible at a time; CURRENT_TAB records
            // which one.
            detailsTAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CURRENT_TAB = 1;
                    refreshFullDetail.setVisibility(View.VISIBLE);
                    historyListRefresh.setVisibility(View.GONE);
                }
            });

            activityTAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CURRENT_TAB = 2;
                    refreshFullDetail.setVisibility(View.GONE);
                    historyListRefresh.setVisibility(View.VISIBLE);
                    // History is fetched lazily on the first visit to this tab; later visits only
                    // reattach or refresh the adapter.
                    setUpHistoryListIfNeeded();
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            historyListView.setLayoutManager(layoutManager);
            // The page and totalItemsCount values supplied by EndLessScroll are ignored; the next
            // offset always comes from INDEX.
            historyListView.addOnScrollListener(new EndLessScroll(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        if (HAS_MORE) {
                            fetchHistoryNote(INDEX);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            // Starts on the details tab, which also sets CURRENT_TAB to 1 before any response
            // checks it.
            detailsTAB.performClick();

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Every id must exist in fragment_request_patrol_detail, or the matching field stays null and
     * later writes to it fail inside their try blocks.
     */
    private void initUIElement(View view) {
        try {
            no_record = view.findViewById(R.id.no_record);
            tabToolbarHeader = view.findViewById(R.id.tabToolbarHeader);
            detailsTAB = view.findViewById(R.id.detailsTAB);
            activityTAB = view.findViewById(R.id.activityTAB);
            refreshFullDetail = view.findViewById(R.id.refreshFullDetail);
            historyListRefresh = view.findViewById(R.id.historyListRefresh);
            historyListView = view.findViewById(R.id.historyList);
            mRPId = view.findViewById(R.id.id);
            dataContainer = view.findViewById(R.id.dataContainer);
            mDTMReturning = view.findViewById(R.id.dt_tm_returning);
            mDTMLeaving = view.findViewById(R.id.dt_tm_leaving);
            mlblFirstName = view.findViewById(R.id.lbl_first_name);
            mlblLastName = view.findViewById(R.id.lbl_last_name);
            mlblAddress = view.findViewById(R.id.lbl_address);
            mlblRequestMadeBy = view.findViewById(R.id.lbl_req_made_by);
            mlblPhoneNumber = view.findViewById(R.id.lbl_phone_number);
            mlblEmailAddrss = view.findViewById(R.id.lblEmailAddrss);
            mlblSecurityQ = view.findViewById(R.id.mlblSecurityQ);
            mlblSecurityAnswer = view.findViewById(R.id.mlblSecurityAnswer);
            mlblAlrmSystemAnswer = view.findViewById(R.id.mlblAlrmSystemAnswer);
            mlblAlrmSystemBoolAnswer = view.findViewById(R.id.mlblAlrmSystemBoolAnswer);
            mlblLightBoolAnswer = view.findViewById(R.id.mlblLightBoolAnswer);
            mlblLightAnswer = view.findViewById(R.id.mlblLightAnswer);
            mlblWeaponHave = view.findViewById(R.id.mlblWeaponHave);
            mWeaponContainer = view.findViewById(R.id.container_weapon);
            mlblPetsHave = view.findViewById(R.id.mlblPetsHave);
            mContainerPets = view.findViewById(R.id.mContainerPets);
            mlblHaveLftKey = view.findViewById(R.id.mlblHaveLftKey);
            mContainerKeysInfo = view.findViewById(R.id.mContainerKeysInfo);
            mContainerOtherInfo = view.findViewById(R.id.mContainerOtherInfo);
            mlblHaveOtherContact = view.findViewById(R.id.mlblHaveOtherContact);
            mlblHaveCar = view.findViewById(R.id.mlblHaveCar);
            mContainerCarInfo = view.findViewById(R.id.mContainerCarInfo);
            mlblAdditionInfo = view.findViewById(R.id.mlblAdditionInfo);
            dateOfLeavingRow = view.findViewById(R.id.dateOfLeavingRow);
            dateOfReturningRow = view.findViewById(R.id.dateOfReturningRow);
            firstNameRow = view.findViewById(R.id.firstNameRow);
            lastNameRow = view.findViewById(R.id.lastNameRow);
            requestMadeByRow = view.findViewById(R.id.requestMadeByRow);
            phoneNumberRow = view.findViewById(R.id.phoneNumberRow);
            emailRow = view.findViewById(R.id.emailRow);
            addressRow = view.findViewById(R.id.addressRow);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * An empty noteHistory triggers a first-page fetch; otherwise the cached entries are shown
     * again without a request.
     */
    private void setUpHistoryListIfNeeded() {
        try {
            if (noteHistory.size() == 0) {
                INDEX = 0;
                fetchHistoryNote(INDEX);
            } else {
                setHistoryNoteAdapter();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The adapter is created once and bound to noteHistory. Afterwards it is either notified of
     * changes or, if the RecyclerView has lost its adapter, attached again.
     */
    private void setHistoryNoteAdapter() {
        try {
            if (rpNoteAdapter == null) {
                rpNoteAdapter = new RPNoteAdapter(getActivity(), this);
                rpNoteAdapter.setData(noteHistory);
                historyListView.setAdapter(rpNoteAdapter);
            } else {
                if (historyListView.getAdapter() != null) {
                    rpNoteAdapter.notifyDataSetChanged();
                } else {
                    historyListView.setAdapter(rpNoteAdapter);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The request uses the index argument for its offset, while the offline branch below tests the
     * INDEX field; every caller passes INDEX, so the two agree.
     */
    private void fetchHistoryNote(int index) {
        try {
            showProgressDialog();
            final RPNoteHistoryAPIController histotyAPIController = RPNoteHistoryAPIController.getController(getActivity());
            JSONObject object = new JSONObject();
            try {
                object.put("city_id", Utils.city_UDID);
                object.put("device_id", Constants.android_DeviceId);
                object.put("api_version", "6.0");
                object.put("menu_id", MENU_ID);
                object.put("rp_id", requestPatrol.getID());
                object.put("count", COUNT);
                object.put("index", index);
                object.put("app_type", "CITY");

                boolean fromWeb = AppPreference.getInstance(getActivity()).isHasWebLoginSession();
                if (fromWeb && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                histotyAPIController.addPart("POST_JSON", object.toString());
            } catch (Exception exception) {
                Print.log(exception);
            }

            histotyAPIController.setWebControllerCallback(getRPNoteHistoryAPICallback());
            // Unlike the detail fetch, this checks connectivity synchronously before sending.
            if (Tools.isNetworkConnectionAvailable(getActivity())) {
                histotyAPIController.postData().startWebService();
            } else {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                // The "no record" view is shown offline only when the first page is requested and
                // nothing is cached; offline failures on later pages leave the list as it is.
                if (INDEX == 0) {
                    if (noteHistory == null || (noteHistory != null && noteHistory.size() == 0)) {
                        no_record.setVisibility(View.VISIBLE);
                        historyListView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    /**
     * Success parses the page and then dismisses progress; every other branch only dismisses it.
     */
    private WebControllerCallback getRPNoteHistoryAPICallback() {
         return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String response) {
                parseRPNoteHistoryAPIResponse(response);
                dismissProgressDialog();
            }

            @Override
            public void postFail(APIController controller, String exception) {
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
     * Merges one page into noteHistory. A non-empty page replaces the list when INDEX is 0 and
     * appends otherwise. An empty or unparsable page changes nothing unless INDEX is 0, in which
     * case the list is emptied and the "no record" view shown.
     */
    private void parseRPNoteHistoryAPIResponse(String response) {
        try {
            ArrayList<RPHistory> historyArrayList = parseHistoryNote(response);
            if (historyArrayList != null && historyArrayList.size() > 0) {
                if (INDEX == 0) {
                    noteHistory.clear();
                    noteHistory.addAll(historyArrayList);
                } else {
                    noteHistory.addAll(historyArrayList);
                }
                // INDEX grows by COUNT even for a short page. Example: a first page of 50 sets
                // INDEX to 50; a second page of 20 is appended and INDEX becomes 100, and HAS_MORE
                // then decides whether scrolling asks again.
                INDEX += COUNT;

                historyListView.setVisibility(View.VISIBLE);
                no_record.setVisibility(View.GONE);
            } else {
                if (INDEX == 0) {
                    noteHistory.clear();
                    if (historyArrayList != null) {
                        noteHistory.addAll(historyArrayList);
                    }
                    no_record.setVisibility(View.VISIBLE);
                    historyListView.setVisibility(View.GONE);
                }
            }
            // Runs on every branch so the adapter reflects the list even after it was emptied.
            setHistoryNoteAdapter();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void showAPIMessage(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("response_message")) {
                showToast(object.optString("response_message", ""));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    //add weapon details into container which item contains details of weapons at home
    private void addWeaponInfo() {
        // Weapon rows get a zero-based position, and only the final row receives markAsLast.
        try {
            mWeaponContainer.removeAllViews();
            weaponRowViews.clear();
            for (int i = 0; i < mFullRequestPatrol.getWeaponsList().size(); i++) {
                WeaponRowView rowView = WeaponRowView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getWeaponsList().get(i));
                rowView.updateUI(i);
                weaponRowViews.add(rowView);
                mWeaponContainer.addView(rowView.getView());
            }
            // With no weapons nothing is marked, and the container stays empty.
            if (weaponRowViews.size() > 0) {
                weaponRowViews.get(weaponRowViews.size() - 1).markAsLast();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    //add pets details into container which item contains details of pets at home
    private void addPetInfo() {
        try {
            mContainerPets.removeAllViews();
            petRowViews.clear();
            for (int i = 0; i < mFullRequestPatrol.getPetInfoList().size(); i++) {
                PetRowView rowView = PetRowView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getPetInfoList().get(i));
                rowView.updateUI(i);
                petRowViews.add(rowView);
                mContainerPets.addView(rowView.getView());
            }
            if (petRowViews.size() > 0) {
                petRowViews.get(petRowViews.size() - 1).markAsLast();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    //add details of persons who have a key into container, numbered from 1
    private void addKeysInfo() {
        try {
            mContainerKeysInfo.removeAllViews();
            keysLeftInfoViews.clear();
            for (int i = 0; i < mFullRequestPatrol.getPersonListWhoHasKey().size(); i++) {
                KeysLeftInfoView rowView = KeysLeftInfoView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getPersonListWhoHasKey().get(i));
                // Unlike weapons and pets, key holders get a one-based number and no row is marked
                // as last.
                rowView.updateUI(i + 1);
                keysLeftInfoViews.add(rowView);
                mContainerKeysInfo.addView(rowView.getView());
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    //add emergency contact details into container as a single row
    private void addOtherContactInfo() {
        // A row is always added, even when the emergency name and phone are empty. It reuses
        // KeysLeftInfoView by wrapping the two fields in a new RPPersonInfo with id 0, numbered 1.
        try {
            mContainerOtherInfo.removeAllViews();
            otherContactInfoViews.clear();
            KeysLeftInfoView rowView = KeysLeftInfoView.create(LayoutInflater.from(getContext()));
            RPPersonInfo person = new RPPersonInfo();
            person.setId(0);
            person.setPersonName(mFullRequestPatrol.getEmergencyContactName());
            person.setPersonPhoneNumber(mFullRequestPatrol.getEmergencyPhoneNumber());
            rowView.setData(person);
            rowView.updateUI(1);
            otherContactInfoViews.add(rowView);
            mContainerOtherInfo.addView(rowView.getView());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    //add car details into container, numbered from 1
    private void addCarInfo() {
        try {
            mContainerCarInfo.removeAllViews();
            carInfoViews.clear();
            // Vehicles reuse the same rebuild pattern: clear the container and list, then inflate
            // one CarInfoView per entry in list order.
            for (int i = 0; i < mFullRequestPatrol.getVechileInfoList().size(); i++) {
                CarInfoView rowView = CarInfoView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getVechileInfoList().get(i));
                rowView.updateUI(i + 1);
                carInfoViews.add(rowView);
                mContainerCarInfo.addView(rowView.getView());
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Every click first waits for the online check; offline it only toasts. Online, only the
     * delete button id is acted on.
     */
    @Override
    public void onClick(View view) {
        try {
            Constants.isOnline(getActivity(), new com.my.city.app.utils.Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline == null || !isOnline) {
                            Functions.showToast(getContext(), getString(R.string.no_internet));
                            return;
                        }

                        if (view.getId() == R.id.btnDelete) {
                           preDelete();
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
     * The confirmation dialog guards deletion; cancelling does nothing and leaves the screen as it
     * is.
     */
    private void preDelete() {
        try {
            showConfirmationDialog(getString(R.string.txt_want_delete), new OnConfirmationListener() {
                @Override
                public void onConfirm() {
                    // The summary object from the arguments is the one deleted, and its ID is
                    // sent.
                    deleteData(requestPatrol);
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
     * Builds the delete body the same way as the detail request and sends it only when the
     * synchronous network check passes; otherwise it dismisses progress and toasts.
     */
    private void deleteData(RequestPatrol data) {
        try {
            showProgressDialog();

            final RPDeleteAPIController controller = RPDeleteAPIController.getController(getActivity());
            JSONObject object = new JSONObject();
            try {
                object.put("city_id", Utils.city_UDID);
                object.put("device_id", Constants.android_DeviceId);
                object.put("api_version", "6.0");
                object.put("menu_id", MENU_ID);
                object.put("rp_id", data.getID());
                // logged before the session key is added
                Print.printMessage("RP_DELETE", object.toString());


                // The same session-key choice as the other requests: the web session first, then
                // the app session, else no key.
                boolean fromWeb = AppPreference.getInstance(getActivity()).isHasWebLoginSession();
                if (fromWeb && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                controller.addPart("POST_JSON", object.toString());
            } catch (Exception e) {
                Print.log(e);
            }
            controller.setWebControllerCallback(getRPDeleteAPICallback());
            if (Tools.isNetworkConnectionAvailable(getActivity())) {
                controller.postData().startWebService();
            } else {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    /**
     * Only a success response reaches parsing; failures merely dismiss progress and keep the user
     * on this screen.
     */
    private WebControllerCallback getRPDeleteAPICallback() {
         return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String response) {
                parseRPDeleteAPIResponse(response);
            }

            @Override
            public void postFail(APIController controller, String exception) {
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
     * Progress is dismissed and the server message toasted whatever the code; optString gives an
     * empty string when the message is absent.
     */
    private void parseRPDeleteAPIResponse(String response) {
        try {
            dismissProgressDialog();
            JSONObject object = new JSONObject(response);
            showToast(object.optString("response_message"));
            // On code "0" the host is told first and then the screen is popped, so the listener
            // runs while the fragment is still attached.
            if (object.has("response_code") && object.getString("response_code")
                    .equalsIgnoreCase("0")) {
                if (getCallback() != null) {
                    getCallback().onDelete(requestPatrol);
                }
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Joins the short date and 12-hour time with " - ". With only a time the result starts with
     * the separator, e.g. " - 09:30 PM"; with neither it is an empty string, and any formatting
     * failure also yields an empty string.
     */
    private String setDateTime(Calendar date, Calendar time) {
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
            String value = "";
            if (date != null) {
                value = formatDate.format(date.getTime());
            }

            if (time != null) {
                value =  value + " - " +  formatTime.format(time.getTime());
            }
            return value;
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }


    /**
     * The same join for TalkBack but with a year-first date and a plain space, so the spoken text
     * has no dash.
     */
    private String setTalkBackDateTime(Calendar date, Calendar time) {
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
            String value = "";
            if (date != null) {
                value = formatDate.format(date.getTime());
            }

            if (time != null) {
                value =  value + " " +  formatTime.format(time.getTime());
            }
            return value;
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    /**
     * Lets the host screen react after the server has confirmed a deletion; it receives the
     * summary object from the arguments.
     */
    public interface Callback {
        void onDelete(RequestPatrol data);
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns null for a non-zero response_code or any parse error, and an empty list for code "0"
     * with no data. The two cases differ only in whether a result exists; the caller treats them
     * alike.
     */
    private ArrayList<RPHistory> parseHistoryNote(String response) {
        try {
            ArrayList<RPHistory> history = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            if (json.has("response_code") &&
                    json.getString("response_code").equalsIgnoreCase("0")) {

                // Only updated on code "0" responses, so a failed page keeps the previous value;
                // the match on "Yes" ignores case.
                HAS_MORE = json.has("Has_more") && json.getString("Has_more").equalsIgnoreCase("Yes");

                JSONArray root = json.optJSONArray("response_data");
                if (root != null && root.length() > 0) {
                    for (int i = 0; i < root.length(); i++) {
                        RPHistory data = new RPHistory();
                        data.setData(root.getJSONObject(i));
                        history.add(data);
                    }
                }
                return history;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }
    /**
     * Set by the host through setCallback; it may stay null, which parseRPDeleteAPIResponse checks
     * before calling it.
     */
    private Callback callback;
}
