/*
 * Shows the subcategories of a selected report category, lets the user pick one or several, and
 * opens the next report screen. onCreateView loads the subcategories from the database, then
 * chooses one of three paths from static Constants flags: advance automatically, show a disclosure
 * panel, or show the list. A row tap goes through checkSubCategoryDiscalimer, then
 * onCategoryClick, then performClickListener. That method either opens the next screen or starts a
 * login, and a local broadcast resumes openNextScreen once the login succeeds. The selection lives
 * in static Constants fields such as mSubcategoryList, selSubcategory and CATEGORY_TYPE, which
 * later screens and a returning instance of this fragment read.
 */
package com.my.city.app.RAI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.adapter.RAI_categoryAdapter;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomAutoCompleteTextView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.List;

public class SubCategory_Fr extends Fragment {

    /**
     * Row view most recently toggled by setSelected. In single-select mode its check icon is
     * hidden before the tapped row's icon is toggled.
     */
    public View oldSelected = null;
    ListView listView;
    View v;
    LinearLayout ll_CrimeWeb;
    CustomTextView webTitle;
    CustomTextView web_Message;
    Button nextBt;
    Button rai_nextBt;
    /**
     * Loaded in onCreateView only when arguments carry a non-empty category id. After
     * setCustomIndex, each item's index position equals its index in this list.
     */
    List<RaiSubcategory> mSubcategories;
    String catId = "0";
    String catType = "";
    String menuId = "-1";
    boolean performing = false;
    private RaiCategory raiCategory;
    private View mSearchLayout;
    private CustomAutoCompleteTextView tvSearchbar;
    private View rai_filer_result_status;
    private RAI_categoryAdapter categoryAdapter;
    private AlertDialogManager alertManager;
    private BroadcastReceiver mLoginReceiver;
    /**
     * Position waiting to be resumed after login; -1 means no single row.
     */
    private int mSelectedPosition = -1;
    /**
     * True while a login started from this screen is waiting to resume navigation.
     */
    private boolean mLoginPending = false;

    /**
     * Picks the next report fragment by comparing Constants.CATEGORY_TYPE, case-insensitively,
     * with RAI_TYPE entries 2, 4, 5, 6 and 7 or 8; any other type falls back to the location
     * screen. It also sets the matching goto_ flag, which onCreateView tests to advance past this
     * screen again. The given bundle is changed in place with the "from" marker before it becomes
     * the fragment's arguments.
     */
    public static Fragment getAppropriateRAIFragment(Bundle menuArgs) {
        Fragment fr;
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[2])) {
            fr = new RaiInspection_Fr();
            Constants.goto_Inspection = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[4])) {
            fr = new RaiCarDetail_Fr();
            Constants.goto_Vehicle = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[5])) {
            fr = new RaiOffender_Fr();
            Constants.goto_Offender = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[6])) {
            fr = new RaiCommendOfficer_Fr();
            Constants.goto_CommendOfficer = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[7])
                || Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[8])) {
            fr = new RaiFormDetail_Fr();
            Constants.goto_FormData = true;
        } else {
            fr = new RaiLocation_Fr();
            Constants.goto_Location = true;
        }
        menuArgs.putString("from", "PAGE_FOR_SUBMIT_RAI");
        fr.setArguments(menuArgs);
        return fr;
    }

    /**
     * Returns the type of the first selected subcategory, falling back to the selected category's
     * type. The fallback applies when nothing is selected, when that type is null or blank, or
     * when reading the list throws. For example, a first subcategory with type "  " trims to empty
     * and yields the category type.
     */
    public static String getRAICategoryType() {
        try {
            String type = "";
            if (Constants.mSubcategoryList.size() > 0) {
                type = Constants.mSubcategoryList.get(0).getRaiSubcat_type();
            }
            if (type != null && (type == null || !type.trim().isEmpty())) {
                return type;
            } else {
                return Constants.selRaiCategory.getRai_cat_type();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return Constants.selRaiCategory.getRai_cat_type();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so a pending login can still resume
        // while the view is recreated; it is removed in onDestroy.
        setupBroadcast();
    }

    @Override
    public void onDestroy() {
        try {
            if (mLoginReceiver != null) {
                // LocalBroadcastManager.getInstance returns one manager per application, so this
                // unregisters from the same manager that setupBroadcast registered with through
                // the activity.
                LocalBroadcastManager.getInstance(UILApplication.application).unregisterReceiver(mLoginReceiver);
                mLoginReceiver = null;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.rai_login_fr, container, false);
        v.setBackgroundColor(Color.WHITE);
        listView = v.findViewById(R.id.listview);
        mSearchLayout = v.findViewById(R.id.searchLayout);
        tvSearchbar = v.findViewById(R.id.tv_business_searchbar);
        rai_filer_result_status = v.findViewById(R.id.rai_filer_result_status);

        Bundle bundle = getArguments();
        if (bundle != null) {
            raiCategory = (RaiCategory) bundle.getSerializable("RAI_CAT");
            catId = bundle.getString("RAI_CAT_ID");
            catType = bundle.getString("RAI_CAT_TYPE");
            menuId = bundle.getString("RAI_MENU_ID");

            if (catId != null && !catId.equalsIgnoreCase("")) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                // Subcategories are queried by category id and menu id, with an empty string as
                // the third format argument.
                mSubcategories = dbParser.getRaiSubcategory(String.format(DBParser.getRaiSubcategory_Some, catId, menuId, ""));
                // With two or more subcategories the user must choose, so the automatic advance to
                // row 0 is switched off.
                if (mSubcategories != null && mSubcategories.size() > 1)
                    Constants.performOn_zero = false;
                setCustomIndex(mSubcategories);
            }
        }

        ll_CrimeWeb = v.findViewById(R.id.ll_CrimeContainer);
        webTitle = v.findViewById(R.id.descri_Title);
        web_Message = v.findViewById(R.id.descri_message);
        nextBt = v.findViewById(R.id.rai_crimenextBt);
        rai_nextBt = v.findViewById(R.id.rai_nextBt);

        // A previously stored selection or any goto_ flag causes an automatic advance. It goes to
        // row 0 while performOn_zero holds, or replays the stored selSubcategory otherwise. The
        // exception is a return from contact info, which clears that flag and shows the list
        // again.
        if ((Constants.selSubcategory > -1 && !Constants.selSubcategory_id.equalsIgnoreCase(""))
                || Constants.goto_Inspection || Constants.goto_Location || Constants.goto_Vehicle
                || Constants.goto_Offender || Constants.goto_Victim || Constants.goto_Witness || Constants.goto_CommendOfficer || Constants.goto_FormData) {
            performing = true;
            if (Constants.performOn_zero) {
                performClickListener(0);
            } else if (Constants.from_back_contact_info) {
                Constants.from_back_contact_info = false;
                hideCrimeView();
                showSubcategory();
            } else
                performClickListener(Constants.selSubcategory);
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[1]) && Constants.selSubcategory == -1) {
            showCrimeView();
        } else {
            hideCrimeView();
            showSubcategory();
        }

        // Re-filters the list on every keystroke, using the full current text of the search bar.
        tvSearchbar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                onCategoryFilter(tvSearchbar.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        return v;
    }

    /**
     * Filtering runs asynchronously, so the empty-result notice is updated in the callback from
     * the adapter's filtered count. If the adapter is not built yet, the exception is logged and
     * nothing changes.
     */
    private void onCategoryFilter(String name) {
        try {
            categoryAdapter.getFilter().filter(name, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int arg0) {
                    try {
                        if (categoryAdapter.getCount() == 0)
                            rai_filer_result_status.setVisibility(View.VISIBLE);
                        else {
                            rai_filer_result_status.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Stamps each item with its list index so a row picked from a filtered adapter can be mapped
     * back to mSubcategories. The search bar appears only above five items: six items show it,
     * five hide it. A null list throws and is only logged.
     */
    private void setCustomIndex(List<RaiSubcategory> mRaiCategories) {
        try {
            for (int i = 0; i < mRaiCategories.size(); i++) {
                mRaiCategories.get(i).setIndexPosition(i);
            }
            if (mRaiCategories.size() > 5)
                mSearchLayout.setVisibility(View.VISIBLE);
            else
                mSearchLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Switches from the disclosure panel to the list. In multi-select categories it also shows a
     * Next button that calls performClickListener(-1). There, -1 means no single row, so the
     * already collected selection is used as is.
     */
    private void hideCrimeView() {
        ll_CrimeWeb.setVisibility(View.GONE);
        webTitle.setVisibility(View.GONE);
        web_Message.setVisibility(View.GONE);
        nextBt.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (Constants.selRaiCategory.getallow_multiple_subtypes().equalsIgnoreCase("yes")) {
            rai_nextBt.setVisibility(View.VISIBLE);
            rai_nextBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClickListener(-1);
                }
            });
        }
    }

    /**
     * Renders Constants.desclosure as HTML and hides both the list and the multi-select Next
     * button until the user continues.
     */
    private void showCrimeView() {
        ll_CrimeWeb.setVisibility(View.VISIBLE);
        webTitle.setVisibility(View.VISIBLE);
        web_Message.setVisibility(View.VISIBLE);
        web_Message.setText(Html.fromHtml(Constants.desclosure.toString()));
        nextBt.setVisibility(View.VISIBLE);
        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCrimeView();
                showSubcategory();
            }
        });

        listView.setVisibility(View.GONE);
        rai_nextBt.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter and row handling for the list. A custom background is used when either
     * the dashboard menu or the selected menu enables it; that choice is the flag passed to the
     * adapter. A list with no subcategories either advances once with row 0, clearing
     * performOn_zero, or sends a Back key press to the activity to leave this screen.
     */
    private void showSubcategory() {
        boolean flag = false;
        if (((Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getEnable_custom_bg().equalsIgnoreCase("yes"))
                || (Constants.selectedMenu != null && Constants.selectedMenu.getEnable_custom_bg().equalsIgnoreCase("yes")))) {
            final String item_url = AppPreference.getInstance(getActivity()).getBusinessCategoryBg().trim();
            String url = item_url;
            if (url.startsWith("http://"))
                url = "https://" + url.substring(7);
            // The top bar colour shows until the image arrives; an empty URL keeps it permanently.
            listView.setBackgroundColor(Constants.topBar_Color);
            if (!url.equalsIgnoreCase("")) {
                Glide.with(this).load(url)
                        .into(new CustomTarget<Drawable>() {

                            @Override
                            public void onLoadCleared(Drawable arg0) {
                            }

                            @Override
                            public void onResourceReady(Drawable arg0, Transition<? super Drawable> transition) {

                                if (arg0 != null) {
                                    try {
                                        // Only BitmapDrawable results are used. Any other drawable
                                        // type throws here and the exception is ignored, leaving
                                        // the top bar colour.
                                        Bitmap bitmap = ((BitmapDrawable) arg0).getBitmap();
                                        listView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
            }
            flag = true;
        } else
            listView.setBackgroundColor(Color.WHITE);
        categoryAdapter = new RAI_categoryAdapter(getActivity(), mSubcategories, raiCategory, this, flag);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows without a tag are ignored.
                if (view.getTag() != null) {
                    // The position refers to the adapter's current, possibly filtered, items; the
                    // item's own index position is used afterwards to reach mSubcategories.
                    RaiSubcategory raiCategory = (RaiSubcategory) categoryAdapter.getItem(position);
                    checkSubCategoryDiscalimer(raiCategory, view);
                }
            }
        });
        if (mSubcategories.size() < 1) {
            if (Constants.performOn_zero) {
                Constants.performOn_zero = false;
                performClickListener(0);
            } else {
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        }
    }

    /**
     * In multi-select mode, tapping a checked row deselects it immediately: it is removed from the
     * shared selection by id and its icon is toggled, with no disclaimer shown. Otherwise an
     * enabled disclaimer is shown first. Its positive button label and action follow phone first,
     * then URL, then plain continue. Only the continue case goes on to onCategoryClick; calling or
     * opening the URL selects nothing.
     */
    private void checkSubCategoryDiscalimer(final RaiSubcategory raiCategory, final View view) {
        try {
            // Index in the unfiltered mSubcategories list, stored by setCustomIndex.
            final int finalPosition = raiCategory.getIndexPosition();

            if (isAllowedMultipleSubTypeSelection() && ((AppCompatImageView) view.findViewById(R.id.category_sel)).getVisibility() == View.VISIBLE) {
                for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                    if (Constants.mSubcategoryList.get(i).getRaiSubcat_id().equalsIgnoreCase(mSubcategories.get(finalPosition).getRaiSubcat_id())) {
                        Constants.mSubcategoryList.remove(i);
                    }
                }
                setSelected(view, finalPosition);

                categoryAdapter.notifyDataSetChanged();
                return;
            }

            if (raiCategory.getDisclaimerEnabled().equalsIgnoreCase("yes")) {
                int text = R.string.alert_continue;
                if (!raiCategory.getDisclaimerPhone().equalsIgnoreCase(""))
                    text = R.string.alert_call;
                else if (!raiCategory.getDisclaimerURL().equalsIgnoreCase(""))
                    text = R.string.alert_open;
                alertManager = new AlertDialogManager(getActivity(), false,
                        raiCategory.getDisclaimerTitle(), raiCategory.getDisclaimerText(),
                        raiCategory.getDisclaimerPhone(),
                        getString(text),
                        getString(R.string.alert_cancel),
                        new AlertDialogManager.AlertListener() {

                            @Override
                            public void onAlertClick(int button) {
                                if (button == DialogInterface.BUTTON_POSITIVE) {
                                    if (!raiCategory.getDisclaimerPhone().equalsIgnoreCase(""))
                                        Functions.callPerson(getActivity(), raiCategory.getDisclaimerPhone());
                                    else if (!raiCategory.getDisclaimerURL().equalsIgnoreCase(""))
                                        Functions.openWebURL(getActivity(), raiCategory.getDisclaimerURL(), true);
                                    else
                                        onCategoryClick(view, finalPosition);
                                    alertManager.hide();
                                } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                                    alertManager.hide();
                                }

                            }
                        }, true);
                // Hides the keyboard so the search bar's keyboard does not cover the dialog.
                Functions.hideKeyboard(getActivity(), view);
                alertManager.show();

            } else {
                onCategoryClick(view, finalPosition);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * In multi-select mode, toggles the row's membership in Constants.mSubcategoryList and its
     * check icon without leaving the screen. Items are added at the front and only when contains,
     * which uses RaiSubcategory equality, does not find them. In single-select mode the selection
     * becomes just this row: its index and id are stored, and the screen advances immediately with
     * -1 because the selection is already recorded.
     */
    public void onCategoryClick(View view, int selSubcategory) {
        if (isAllowedMultipleSubTypeSelection()) {
            if (((AppCompatImageView) view.findViewById(R.id.category_sel)).getVisibility() == View.VISIBLE) {
                for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                    if (Constants.mSubcategoryList.get(i).getRaiSubcat_id().equalsIgnoreCase(mSubcategories.get(selSubcategory).getRaiSubcat_id())) {
                        Constants.mSubcategoryList.remove(i);
                    }
                }
            } else {
                if (!Constants.mSubcategoryList.contains(mSubcategories.get(selSubcategory))) {
                    Constants.mSubcategoryList.add(0, mSubcategories.get(selSubcategory));
                }
            }
            setSelected(view, selSubcategory);
        } else {
            Constants.mSubcategoryList.clear();
            Constants.mSubcategoryList.add(0, mSubcategories.get(selSubcategory));
            setSelected(view, selSubcategory);
            Constants.selSubcategory = selSubcategory;
            Constants.selSubcategory_id = mSubcategories.get(selSubcategory).getRaiSubcat_id();
            performClickListener(-1);
        }

        // Rebinds rows so the adapter redraws the check icons from the updated selection.
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the row's check icon: a visible icon becomes GONE, otherwise it becomes VISIBLE. In
     * single-select mode the previous row's icon is set INVISIBLE first. Tapping the same row
     * again therefore hides and then re-shows it, so it stays checked.
     */
    public void setSelected(View view, int position) {
        if (!isAllowedMultipleSubTypeSelection()) {
            if (oldSelected != null) {
                ((AppCompatImageView) oldSelected.findViewById(R.id.category_sel)).setVisibility(View.INVISIBLE);
            }
        }
        if (view != null) {
            oldSelected = view;
            if (((AppCompatImageView) view.findViewById(R.id.category_sel)).getVisibility() == View.VISIBLE) {
                ((AppCompatImageView) view.findViewById(R.id.category_sel)).setVisibility(View.GONE);
            } else {
                ((AppCompatImageView) view.findViewById(R.id.category_sel)).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUnSelected(View view, int position) {
        if (view != null) {
            ((AppCompatImageView) view.findViewById(R.id.category_sel)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Login gate before navigation: a login is required if any selected subcategory needs it. Web
     * login is used when enabled and there is neither a web session nor a logged-in user; it
     * stores the position, marks the login pending and returns. In-site login is used when enabled
     * and the user is not logged in. Otherwise the next screen opens directly. The broadcast
     * receiver resumes a pending login with the stored position.
     */
    public void performClickListener(int position) {
        Functions.hideKeyboard(getActivity());
        boolean isLoginRequiredForSubCat = false;
        if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
            for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                if (Constants.mSubcategoryList.get(i).isLoginRequired()) {
                    isLoginRequiredForSubCat = true;
                    break;
                }
            }
        }
        // Reset on every call so that a login abandoned earlier does not trigger navigation when a
        // later broadcast arrives.
        mSelectedPosition = position;
        mLoginPending = false;

        if (MainActivity.cityInfo.get(0).isWebLoginEnable() && !AppPreference.getInstance(getContext()).isHasWebLoginSession() &&
                !AppPreference.getInstance(getContext()).isUserLogin() && isLoginRequiredForSubCat) {
            mSelectedPosition = position;
            mLoginPending = true;
            // The static isStarted flag is set before starting the activity, so a repeated tap
            // while the login screen is open does not launch it twice.
            if (!WebLoginActivity.isStarted) {
                Intent intent = new Intent(getContext(), WebLoginActivity.class);
                intent.putExtra("is_profile_page", false);
                intent.putExtra("show_header", true);
                intent.putExtra("key_menu_id", "-1");
                intent.putExtra("is_dashboard_menu", false);
                intent.putExtra("use_as_dialog", true);
                // This action string matches the broadcast action registered in setupBroadcast.
                intent.putExtra("key_action", "WEB_LOGIN_RAI_SUB_CAT");
                WebLoginActivity.isStarted = true;
                startActivity(intent);
            }
            return;
        } else if (MainActivity.cityInfo.get(0).isInsiteLoginEnable()
                && !AppPreference.getInstance(getActivity()).isUserLogin() && isLoginRequiredForSubCat) {
            mLoginPending = true;
            startLoginActivity();
        } else {
            openNextScreen(position);
        }
    }

    /**
     * Starts the app's own login only when checkUserLogin reports no logged-in user. Its action
     * key matches the broadcast action, and the second argument is the negation of
     * isUserInfoRequired.
     */
    private void startLoginActivity() {
        if (!AppPreference.getInstance(getActivity()).checkUserLogin(MainActivity.cityInfo.get(0))) {
            MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_RAI_SUB_CAT", !AppPreference.getInstance(getContext()).isUserInfoRequired());
        }
    }

    /**
     * When subcategories exist but none is selected, it shows a toast and stops. Otherwise it
     * derives type, location requirement and auto-response text from the selection, and records
     * the given row unless it is -1. The third-party type 13 check leads to the contact info
     * screen; any other selection goes to the type-specific fragment. Both bundles carry the
     * category and the shared selection list.
     */
    private void openNextScreen(int position) {
        if (isAllowedMultipleSubTypeSelection() && mSubcategories.size() > 0) {
            if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() == 0) {
                Functions.showToast(getContext(), getString(R.string.plz_select_issue_sub_type));
                return;
            }
        } else if (mSubcategories.size() > 0 && Constants.mSubcategoryList.size() == 0) {
            Functions.showToast(getContext(), getString(R.string.plz_select_issue_sub_type));
            return;
        }

        // CATEGORY_TYPE must be set before getAppropriateRAIFragment runs, because that method
        // reads it.
        Constants.CATEGORY_TYPE = getRAICategoryType();
        Constants.isLocation_required = getLocationRequired();
        Constants.selSubcat_autoresponse_text = getAutoResponseText();

        // A concrete row overrides the auto-response text set above. With an empty list the id
        // falls back to "0" and the name and text to empty strings.
        if (position != -1) {
            Constants.selSubcategory = position;
            Constants.selSubcategory_id = mSubcategories.size() != 0 ? mSubcategories.get(position).getRaiSubcat_id() : "0";
            Constants.subCat_Name = mSubcategories.size() != 0 ? mSubcategories.get(position).getRaiSubcat_name() : "";
            Constants.selSubcat_autoresponse_text = mSubcategories.size() != 0 ? mSubcategories.get(position).getRaiSubcat_autoresponse_text() : "";
        }

        Bundle mbundle = new Bundle();
        mbundle.putSerializable("RAI_CAT", raiCategory);
        mbundle.putSerializable("RAI_SUB_CAT", Constants.mSubcategoryList);
        Fragment fragment;
        if (isThirdPArtyType311()) {
            fragment = new RAIContactInfoFragment();
            mbundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
            fragment.setArguments(mbundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.replace(R.id.content_frame, fragment);
            // The back stack entry, named after the class currently in content_frame, is added
            // only when subcategories exist. With none, this screen is replaced outright, so Back
            // from the next screen does not return here.
            if (mSubcategories != null && mSubcategories.size() > 0) {
                Class fragClass = fragmentManager.findFragmentById(R.id.content_frame).getClass();
                fragTransaction.addToBackStack(fragClass.getName());
            }
            fragTransaction.commit();

        } else {
            fragment = getAppropriateRAIFragment(mbundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.replace(R.id.content_frame, fragment);
            if (mSubcategories != null && mSubcategories.size() > 0) {
                Class fragClass = fragmentManager.findFragmentById(R.id.content_frame).getClass();
                fragTransaction.addToBackStack(fragClass.getName());
            }
            fragTransaction.commit();
        }
    }

    /**
     * Uses the category's text when there are no subcategories. Otherwise it uses the first entry
     * of the selection, which in multi-select is the most recently added one because items are
     * inserted at index 0.
     */
    private String getAutoResponseText() {
        String autoText = "";
        if (mSubcategories == null || mSubcategories.isEmpty()) {
            autoText = Constants.selRaiCategory.getRai_cat_autoresponse_text();
        } else autoText = Constants.mSubcategoryList.get(0).getRaiSubcat_autoresponse_text();

        return autoText;
    }

    /**
     * Type RAI_TYPE[3] always requires a location. Otherwise the category flag is the default.
     * Selected entries with an empty type are skipped, and the first typed entry that requires a
     * location returns true. Any other typed entry sets false but the loop continues. Example: [A
     * typed, not required; B typed, required] gives false, then true, so the result is true. A
     * list holding only an untyped entry keeps the category flag.
     */
    private boolean getLocationRequired() {
        if (getRAICategoryType().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
            return true;
        }

        boolean loc_required = (Constants.selRaiCategory.getLocation_required().equalsIgnoreCase("yes")) ? true : false;

        if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
            for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                RaiSubcategory sCat = Constants.mSubcategoryList.get(i);
                if (sCat.isLocationRequired() != null && sCat.isLocationRequired() && !sCat.getRaiSubcat_type().isEmpty()) {
                    loc_required = sCat.isLocationRequired();
                    break;
                } else if (sCat.getRaiSubcat_type().isEmpty()) {
                    continue;
                }

                loc_required = false;
            }
        }

        return loc_required;

    }

    private boolean isContactInfoRequired() {
        boolean flag = Constants.selRaiCategory.isContactInfoRequired();

        if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
            for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                RaiSubcategory sCat = Constants.mSubcategoryList.get(i);
                if (sCat.getContactInfoRequired().equalsIgnoreCase("yes") && !sCat.getRaiSubcat_type().isEmpty()) {
                    flag = true;
                    break;
                } else if (sCat.getRaiSubcat_type().isEmpty()) {
                    continue;
                }

                flag = false;
            }
        }

        return flag;

    }

    /**
     * The result starts from Constants.selSubcategoryThirdpartyType. Any selected entry with
     * third-party type "13" makes it true; untyped entries are skipped, and any other typed entry
     * sets it false without stopping the loop. A category whose own third-party type is "13"
     * returns true regardless of the selection.
     */
    private boolean isThirdPArtyType311() {
        boolean flag = Constants.selSubcategoryThirdpartyType;
        if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
            for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                RaiSubcategory sCat = Constants.mSubcategoryList.get(i);
                if (sCat.getThirdPartyType().equalsIgnoreCase("13")) {
                    flag = true;
                    break;
                } else if (sCat.getRaiSubcat_type().isEmpty()) {
                    continue;
                }
                flag = false;
            }
        }

        if (Constants.selRaiCategory.getThirdPartyType().equalsIgnoreCase("13"))
            return true;

        return flag;

    }

    /**
     * Reads the statically selected category on every call, so it follows whatever category is
     * currently stored in Constants.
     */
    public boolean isAllowedMultipleSubTypeSelection() {
        return Constants.selRaiCategory.getallow_multiple_subtypes().equalsIgnoreCase("yes");
    }

    /**
     * Listens for the "WEB_LOGIN_RAI_SUB_CAT" action, the same key passed to both login paths in
     * performClickListener. Failures while creating or registering the receiver are only logged,
     * leaving mLoginReceiver possibly unregistered.
     */
    private void setupBroadcast() {
        try {
            // Resumes navigation once the login flow reports success
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Resumes with the stored position, including -1 from the multi-select
                        // Next and single-select taps, when a login from this screen is pending.
                        if (mLoginPending) {
                            // Cleared before navigating, so a second broadcast for the same login
                            // does not open the next screen twice.
                            mLoginPending = false;
                            openNextScreen(mSelectedPosition);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            IntentFilter listIntentFilter = new IntentFilter();
            listIntentFilter.addAction("WEB_LOGIN_RAI_SUB_CAT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, listIntentFilter);
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
