/*
 * Shows the child items of the current menu and opens the next screen, using the static menu
 * settings in Constants to pick one of four modes: HTML tabs, people objects, notice categories,
 * or plain categories. onViewCreated sets up the header and views, then setData reads the mode's
 * list from the database on a background thread and hands off to updateUI on the main thread.
 * updateUI either shows a list or grid whose item clicks set Constants and call gotoNext, or, when
 * there is too little to choose from, goes straight to gotoNext or the people detail screen.
 * People objects are loaded in pages of 50 as the grid is scrolled, with rowIndex, isLoadingPeople
 * and hasMorePeople shared between the scroll listener and LoadPeopleData.
 */
package com.my.city.app;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.adapter.CategoryViewGrideAdapter;
import com.my.city.app.adapter.PeopleObjAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.FrPeopleObjDetail;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewerFragment extends Fragment {
    private static  final String TAG = "CategoryViewerFragment";
    /**
     * Threshold for showing a chooser. Plain categories need at least this many items, while
     * notice categories need more than this many (counting the local entry added at index 0).
     */
    private final int MIN_CATEGORY_SIZE = 5;
    /**
     * Root view kept from onViewCreated; init and updateUI look up child views through it.
     */
    private View view;
    private List<Category> categories;
    private List<HtmlTab> htmlTabs;
    private List<PeopleObject> peopleObjects;
    private PeopleObjAdapter peopleObjAdapter;
    private List<NoticeCategory> noticeCategories;
    private GridView gridView;
    private ListView listView;
    private CustomTextView standAloneTitle;
    /**
     * Offset of the next people page, equal to the number of people loaded so far.
     */
    private int rowIndex = 0;
    /**
     * isLoadingPeople stops a second page request while one is running; hasMorePeople is true only
     * while the last page came back full (50 rows).
     */
    private boolean isLoadingPeople, hasMorePeople;

    public CategoryViewerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_cat_selector, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // init must run before setData, since updateUI and updateBackground use the listView and
        // gridView fields it fills. updateBackground runs here before the data arrives, and again
        // from setData's onPostExecute after updateUI has set its adapters.
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        updateHeader();
        init();
        setData();
        updateBackground();
    }

    /**
     * Applies the stored business category background image to both the grid and the list, over
     * the top bar colour on their parents. Notice bulletin and people object menus keep their own
     * backgrounds and return at once. Any failure, such as a missing parent, is logged and
     * ignored.
     */
    private void updateBackground() {
        try {
            if (Functions.trim(Constants.menuType).equalsIgnoreCase("noticebulletin") || Functions.trim(Constants.menuType)
                    .equalsIgnoreCase("peopleobject")) {
                return;
            }
            String bg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
            if (bg.startsWith("http://")) {
                bg = "https://" + bg.substring(7);
            }

            gridView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);
            // The grid image is requested only when the setting is neither empty nor "0"; the
            // image replaces the grid background when Glide delivers it.
            if (!bg.equalsIgnoreCase("") && !bg.equalsIgnoreCase("0")) {
                Glide.with(this).load(bg).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        gridView.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }

            listView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);
            // The list image is requested when the setting is non-empty and the fragment is still
            // attached to an activity.
            if (!bg.equalsIgnoreCase("") && getActivity() != null) {
                Glide.with(this).load(bg).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        listView.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sets the activity's shared action bar views from Constants: both left buttons hidden, title
     * set to the parent menu name, and the bar tinted with the top bar colour.
     */
    private void updateHeader() {
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
    }

    private void init() {
        listView = (ListView) view.findViewById(R.id.cat_listview);
        standAloneTitle = (CustomTextView) view.findViewById(R.id.standAloneTitle);
        gridView = (GridView) view.findViewById(R.id.gridView);
        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);

        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_grey)));
        // Divider is one density-independent pixel, e.g. density 2.0 gives a 2 px line.
        listView.setDividerHeight((int) (1.0f * Global.density));
    }

    /**
     * Reads the database off the main thread, then builds the UI on it. doInBackground only fills
     * fields (htmlTabs, peopleObjects, noticeCategories or categories, plus rowIndex and the
     * people flags), and onPostExecute reads them after the load finishes. The Boolean result is
     * always null and unused.
     */
    private void setData() {
        try {
            new AsyncTask<Void, Void, Boolean>() {
                protected void onPreExecute() {
                    super.onPreExecute();

                    Print.printMessage("MYCivic", "Inside In Pre Async Task");
                }

                protected Boolean doInBackground(Void... voidArr) {
                    Print.printMessage("MYCivic", "Inside In Async Task");
                    loadDataFromDB();
                    Print.printMessage("MYCivic", "Inside In Async Task End");
                    return null;
                }

                protected void onPostExecute(Boolean bool) {
                    updateUI();
                    updateBackground();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            Print.printMessage(TAG, "setData", e);
        }
    }

    /**
     * Picks the screen for the current menu type. A list or grid is shown only when there is a
     * real choice to make; otherwise control passes straight on to gotoNext or showPeopleDetail.
     * Any exception is logged and the screen stays as it is.
     */
    private void updateUI() {
        try {
            if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("HTMLTABBED".toLowerCase()))) {
                if (htmlTabs != null && htmlTabs.size() > 0) {
                    // show_list_category decides between letting the user pick a tab here and
                    // jumping straight to a preselected tab.
                    if (Constants.show_list_category) {
                        if (Utils.city_UDID.equalsIgnoreCase("448ab13d23e99f79b76296f30aeccdf6")) {
                            standAloneTitle.setVisibility(View.GONE);
                        } else {
                            standAloneTitle.setVisibility(View.GONE);
                        }

                        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
                        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);
                        standAloneTitle.setBackgroundColor(Constants.topBar_Color);
                        standAloneTitle.setTextColor(Constants.font_color);
                        standAloneTitle.setText(getActivity().getString(R.string.please_choose_category));

                        // Display type "1" gives a two-column icon grid through
                        // CategoryImageAdapter; any other value gives the single-column text list.
                        if (Constants.menuCatDisplayType != null && Constants.menuCatDisplayType.length() > 0 && Constants.menuCatDisplayType.equalsIgnoreCase("1")) {
                            gridView.setNumColumns(2);
                            gridView.setVerticalSpacing(30);
                            gridView.setPadding(0, 25, 0, 0);
                            gridView.setBackgroundColor(Color.TRANSPARENT);
                            CategoryImageAdapter categoryImageAdapter = new CategoryImageAdapter();

                            gridView.setAdapter(categoryImageAdapter);
                            gridView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Adapter positions match htmlTabs indexes because
                                    // CategoryImageAdapter reads the same list.
                                    HtmlTab htmlTab = htmlTabs.get(position);

                                    openHtmlTabOption(htmlTab);
                                }
                            });
                        } else {

                            // The list and its parent get the top bar colour in place of the white
                            // set in init.
                            listView.setBackgroundColor(Constants.topBar_Color);
                            ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);

                            CategoryAdapter categoryAdapter = new CategoryAdapter();
                            listView.setAdapter(categoryAdapter);
                            gridView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    HtmlTab htmlTab = htmlTabs.get(position);
                                    openHtmlTabOption(htmlTab);
                                }
                            });
                        }

                    } else {
                        // Chooses which tab to open: objType 1 uses subCategory_id, objType 2 uses
                        // content_id, and any other value leaves catId empty. The database then
                        // turns that id into the tab index stored in Cat_Pos before gotoNext.
                        String catId = "";
                        if (Constants.objType == 1) {
                            catId = Constants.subCategory_id;
                        } else if (Constants.objType == 2) {
                            catId = Constants.content_id;
                        }
                        DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        Constants.Cat_Pos = dbparser.getHTMlTabIndex_filter(catId, Constants.parent_id);

                        gotoNext();
                    }
                } else {
                    // No tabs were found, so no chooser is shown.
                    gotoNext();
                }
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("peopleobject".toLowerCase()))) {
                // objType 0 shows the paged grid of people. Any other objType means one person is
                // already selected, so the detail screen opens directly.
                if (Constants.objType == 0) {
                    gridView.setNumColumns(2);
                    gridView.setVerticalSpacing(30);
                    gridView.setPadding(0, 25, 0, 0);
                    gridView.setBackgroundColor(Color.WHITE);
                    peopleObjAdapter = new PeopleObjAdapter(getActivity(), peopleObjects);
                    gridView.setAdapter(peopleObjAdapter);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The detail screen is given the selected person through
                            // Constants.content_id, which must be set before showPeopleDetail.
                            Constants.content_id = (peopleObjects.get(position)).getPeople_id();
                            showPeopleDetail();
                        }
                    });

                    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        private int currentVisibleItemCount, currentScrollState, currentFirstVisibleItem;

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            this.currentScrollState = scrollState;
                            this.isScrollCompleted();
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            this.currentFirstVisibleItem = firstVisibleItem;
                            this.currentVisibleItemCount = visibleItemCount;
                        }

                        // A new page is requested when scrolling comes to rest at the bottom, while
                        // no page is loading and the last page was full. LoadPeopleData reads from
                        // rowIndex and appends whatever comes back.
                        private void isScrollCompleted() {
                            if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE
                                    && this.currentFirstVisibleItem + this.currentVisibleItemCount >= peopleObjects.size()
                                    && !isLoadingPeople && hasMorePeople) {
                                isLoadingPeople = true;
                                new LoadPeopleData().execute();
                            }
                        }
                    });
                } else {
                    showPeopleDetail();
                }
            } else if (Functions.trim(Constants.menuType.toLowerCase())
                    .equals(Functions.trim("noticebulletin".toLowerCase()))) {
                // The local entry added in loadDataFromDB counts toward the size, so 5 categories
                // from the database become 6 and pass the "more than 5" test. A list is shown only
                // at the top level (objType 0) and when no category is marked for segment display;
                // otherwise gotoNext opens the next screen directly.
                if (noticeCategories != null && noticeCategories.size() > MIN_CATEGORY_SIZE && Constants.objType == 0 && !Constants.show_in_segment) {
                    CategoryAdapter categoryAdapter = new CategoryAdapter();
                    listView.setAdapter(categoryAdapter);
                    view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The list position is passed on as Cat_Pos, and position 0 is the
                            // added local entry.
                            Constants.Cat_Pos = position;
                            gotoNext();
                        }
                    });
                } else {
                    gotoNext();
                }
            } else if (categories != null && categories.size() >= MIN_CATEGORY_SIZE && Constants.objType == 0 && !Functions.trim(Constants.menuType)
                    .equalsIgnoreCase("businesses")) {
                if (Constants.menuCatDisplayType != null && Constants.menuCatDisplayType.length() > 0 && Constants.menuCatDisplayType.equalsIgnoreCase("1")) {
                    // Same HTTPS rewrite and background image rules as updateBackground, applied
                    // here to the grid before its adapter is set.
                    String bg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                    if (bg.startsWith("http://")) {
                        bg = "https://" + bg.substring(7);
                    }
                    gridView.setBackgroundColor(Constants.topBar_Color);
                    ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);
                    if (!bg.equalsIgnoreCase("") && !bg.equalsIgnoreCase("0")) {
                        Glide.with(this).load(bg).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                gridView.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                    }

                    view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
                    CategoryViewGrideAdapter categoryAdapter = new CategoryViewGrideAdapter(getActivity(), categories);
                    gridView.setNumColumns(2);
                    gridView.setVerticalSpacing(30);
                    gridView.setPadding(0, 25, 0, 0);
                    gridView.setAdapter(categoryAdapter);
                    gridView.setVisibility(View.VISIBLE);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Records the chosen category for the next screen, marks it as picked
                            // by the user, and clears any earlier sub category before navigating.
                            Constants.Cat_Pos = position;
                            Constants.isCategoryClicked = true;
                            Constants.subCategory_id = "";
                            gotoNext();
                        }
                    });
                    listView.setVisibility(View.GONE);
                } else {
                    // List variant of the same background handling; here "0" is also skipped.
                    String bg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                    if (bg.startsWith("http://")) {
                        bg = "https://" + bg.substring(7);
                    }
                    listView.setBackgroundColor(Constants.topBar_Color);
                    ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);
                    if (!bg.equalsIgnoreCase("") && getActivity() != null) {
                        if (!bg.equalsIgnoreCase("0")) {
                            Glide.with(this).load(bg).into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                    listView.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                        }
                    }
                    CategoryAdapter categoryAdapter = new CategoryAdapter();
                    listView.setAdapter(categoryAdapter);
                    view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Constants.Cat_Pos = position;
                            Constants.isCategoryClicked = true;
                            Constants.subCategory_id = "";
                            gotoNext();
                        }
                    });
                }
            } else {
                // Too few categories or a non-top-level menu: no user choice is recorded and the
                // next screen opens directly.
                Constants.isCategoryClicked = false;
                gotoNext();
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "setData PostExecute", e);
        }
    }

    /**
     * Acts on a tapped or preselected HTML tab. A non-empty Android app package opens that app, or
     * its store page when it is not installed. Otherwise the tab's URL opens in an external or
     * default browser, or inside the app through gotoNext with Cat_Pos set to the tab's index.
     */
    private void openHtmlTabOption(HtmlTab htmlTab) {
        Log.e(TAG, "htmlTab.getNavigation_type() >>> " + htmlTab.getNavigation_type());
        try {

            if (!htmlTab.getAndroid_app_url().equalsIgnoreCase("")) {

                if (Functions.appInstalledOrNot(MainActivity.instance, htmlTab.getAndroid_app_url()))
                    Functions.openApp(MainActivity.instance, htmlTab.getAndroid_app_url());
                else
                    Functions.redirectToPlayStore(MainActivity.instance, htmlTab.getAndroid_app_url());

            } else {

                // android_url, when set, replaces the generic url, and isOriginal = false tells
                // openWebURL which of the two is being opened.
                String strURL = htmlTab.getUrl();
                boolean isOriginal = true;

                if (!htmlTab.getAndroid_url().equalsIgnoreCase("")) {
                    strURL = htmlTab.getAndroid_url();
                    isOriginal = false;
                }
                if (htmlTab.getDevice_id_needed().equalsIgnoreCase("yes")) {
                    strURL += "?device_id:" + Constants.android_DeviceId;
                }
                if (htmlTab.getOpen_external_browser().equalsIgnoreCase("yes")) {
                    Functions.openWebURL(MainActivity.instance, strURL, isOriginal);
                } else if (htmlTab.getOpen_external_browser().equalsIgnoreCase("no")
                        && htmlTab.getNavigation_type().equalsIgnoreCase("default_browser")) {
                    Functions.openDefaultBrowser(MainActivity.instance, strURL);
                } else {

                    // In-app display: the tab's position among the menu's tabs becomes Cat_Pos for
                    // the next screen.
                    DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    Constants.Cat_Pos = dbparser.getHTMlTabIndex_filter(htmlTab.getId(), htmlTab.getMenu_id());

                    gotoNext();
                }
            }
        } catch (Exception exp) {
            Log.e(TAG, "openHtmlTabOption: exp >>> " + exp);
            Print.printMessage(exp);
        }
    }

    /**
     * Runs on the AsyncTask's background thread and fills only the field that matches the menu
     * type, which is what lets CategoryAdapter take the first non-null list. Exceptions are
     * logged, which leaves the field null and lets updateUI fall through to its no-choice
     * branches.
     */
    private void loadDataFromDB() {
        try {
            if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("HTMLTABBED".toLowerCase()))) {
                DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                htmlTabs = dbparser.getHtmlTabs(String.format(DBParser.getHtmlTabs, Constants.parent_id));

            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("peopleobject".toLowerCase()))) {
                DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                // First page of people: 50 rows from rowIndex, which is 0 for a fresh fragment.
                peopleObjects = dbparser.getPeopleObj(String.format(DBParser.getPeopleObj_menu, Constants.parent_id), rowIndex, 50);
                // Example: 50 rows give rowIndex 50 and hasMorePeople true, while 37 rows give
                // rowIndex 37 and no further paging.
                rowIndex = peopleObjects.size();
                hasMorePeople = rowIndex == 50;
            } else if (Functions.trim(Constants.menuType.toLowerCase())
                    .equals(Functions.trim("noticebulletin".toLowerCase()))) {
                DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                noticeCategories = dbparser.getNoticeCategories(String.format(DBParser.getNoticeCategory_Menu, Constants.parent_id));
                if (noticeCategories != null && noticeCategories.size() > 0) {
                    // A locally built category is put in front of the database rows, using the
                    // menu id of the first row. An empty result gets no entry, so it stays empty.
                    noticeCategories.add(0, Functions.createLocalNoticeCategoryObject(noticeCategories.get(0).getMenu_id()));
                }
                dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                List<NoticeCategory> segmentCategories = dbparser.getNoticeCategories(String.format((DBParser.hasToShowInSegment), Constants.parent_id));
                // show_in_segment is set true when any category of this parent is marked for
                // segment display; this method never sets it back to false.
                if (segmentCategories.size() > 0) {
                    Constants.show_in_segment = true;
                }
            } else {
                DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                categories = dbparser.getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id));
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "setData --> loadDataFromDB", e);
        }
    }

    /**
     * Replaces the screen in content_frame with a new CommonFragment built from the common bundle.
     * Callers set Constants such as Cat_Pos and isCategoryClicked first. The static view caches of
     * CommonFragment and BusinessFragment are cleared and the back-load listeners list is
     * replaced, so the new screen starts without them. commitAllowingStateLoss lets the commit go
     * through even after the activity's state has been saved, such as when the load finishes in
     * the background.
     */
    private void gotoNext() {
        CommonFragment.isOpenPlaceDetailPageOnLaunch = false;
        FragmentManager fr = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = new CommonFragment();
        Bundle bundle = Functions.getCommonBundle();
        fragment.setArguments(bundle);
        CommonFragment.v = null;
        BusinessFragment.v = null;
        CommonFragment.fragmentBackLoadListeners = new ArrayList<>();
        FragmentTransaction fragmentTransaction = fr.beginTransaction();
        fragmentTransaction.remove(fr.findFragmentById(R.id.content_frame));
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Text list adapter for whichever list loadDataFromDB filled, checked in the order categories,
     * htmlTabs, noticeCategories. The first non-null list supplies both the count and the items,
     * and 0 items are shown when all three are null.
     */
    private class CategoryAdapter extends BaseAdapter {

        public CategoryAdapter() {
        }

        @Override
        public int getCount() {

            if (categories != null) {
                return categories.size();
            } else if (htmlTabs != null) {
                return htmlTabs.size();
            } else if (noticeCategories != null) {

                return noticeCategories.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (categories != null) {
                return categories.get(position);
            } else if (htmlTabs != null) {
                return htmlTabs.get(position);
            } else if (noticeCategories != null) {

                return noticeCategories.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are built in code: a 60dp horizontal LinearLayout with a 36dp icon as child 0 and
         * the text as child 1. Recycled rows are read back by those child indexes, so the order of
         * the addView calls must stay as it is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout listViewLayout;
            CustomTextView textview;
            ImageView imageView;
            if (convertView == null) {
                listViewLayout = new LinearLayout(MainActivity.instance);
                listViewLayout.setOrientation(LinearLayout.HORIZONTAL);
                listViewLayout.setGravity(Gravity.CENTER_VERTICAL);
                AbsListView.LayoutParams listViewLayoutParems = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * Global.density));
                listViewLayout.setLayoutParams(listViewLayoutParems);

                textview = new CustomTextView(MainActivity.instance);
                // The default text colour is chosen only when a row is created. Categories use
                // font_color, other lists use invertFont_color, and notice categories override
                // both with black. HtmlTab rows set font_color again on every bind.
                if (categories != null) {
                    textview.setTextColor(Constants.font_color);
                } else {
                    textview.setTextColor(Constants.invertFont_color);
                }

                if (noticeCategories != null) {
                    textview.setTextColor(Color.BLACK);
                }

                // Tablets get a 52dp text area with 3dp vertical padding and a 15 size font;
                // phones get 48dp with 8dp padding and a 16 size font.
                if (Utils.isTablet(MainActivity.instance)) {
                    textview.setPadding((int) (10 * Global.density), (int) (3 * Global.density), (int) (8 * Global.density), (int) (3 * Global.density));
                    Utils.setTextSize(getContext(), R.dimen.font_regular_15, textview);
                    textview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * Global.density)));
                } else {
                    textview.setPadding((int) (10 * Global.density), (int) (8 * Global.density), (int) (8 * Global.density), (int) (8 * Global.density));
                    Utils.setTextSize(getContext(), R.dimen.font_regular_16, textview);

                    textview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * Global.density)));
                }
                textview.setTypeFace("OpenSans-SemiBold.ttf");
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setSingleLine();
                textview.setEllipsize(TextUtils.TruncateAt.END);

                imageView = new ImageView(MainActivity.instance);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete));
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int) (36 * Global.density), (int) (36 * Global.density));
                layoutparams.leftMargin = (int) (15 * Global.density);
                imageView.setLayoutParams(layoutparams);

                listViewLayout.addView(imageView);
                listViewLayout.addView(textview);
            } else {
                listViewLayout = (LinearLayout) convertView;
                imageView = (ImageView) listViewLayout.getChildAt(0);
                textview = (CustomTextView) listViewLayout.getChildAt(1);
            }
            Object o = getItem(position);

            if (o != null) {
                String strIcon = "";
                if (o instanceof Category) {
                    imageView.setVisibility(View.VISIBLE);
                    Category category = (Category) o;
                    textview.setText(category.getCategory_name().toString());
                    // Category icons load through Glide with a disk cache and cross-fade. The
                    // placeholder is the shared urlPlaceholder bitmap when it exists, otherwise
                    // the launcher icon. Categories without an icon URL hide the image view.
                    strIcon = category.getCategory_image_url();
                    if (strIcon != null && !strIcon.equalsIgnoreCase("")) {
                        imageView.setVisibility(View.VISIBLE);
                        if (Constants.urlPlaceholder != null) {

                            Glide.with(getContext()).load(strIcon).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(new BitmapDrawable(getActivity().getResources(), Constants.urlPlaceholder)).into(imageView);
                        } else {
                            Glide.with(getContext()).load(strIcon).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                        }
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                } else if (o instanceof HtmlTab) {
                    textview.setTextColor(Constants.font_color);
                    imageView.setVisibility(View.GONE);
                    HtmlTab htmlTabo = (HtmlTab) o;
                    textview.setText(htmlTabo.getTitle());
                    showHtmlTabOptionImage(htmlTabo, imageView);
                } else if (o instanceof NoticeCategory) {
                    imageView.setVisibility(View.GONE);
                    NoticeCategory noticeCategory = (NoticeCategory) o;
                    textview.setText(noticeCategory.getName().toString());
                } else {
                    imageView.setVisibility(View.GONE);
                    textview.setText("");
                }
            } else {
                // A null item only clears the text and leaves the recycled row's icon as it was.
                textview.setText("");
            }
            return listViewLayout;
        }

        /**
         * Shows the tab's icon with the same placeholder rules as category icons, or hides the
         * image view when the icon is null or empty. Load errors are logged.
         */
        private void showHtmlTabOptionImage(HtmlTab o, ImageView imageView) {
            try {
                imageView.setVisibility(View.VISIBLE);
                String strIcon = o.getIcon();
                if (strIcon != null && !strIcon.equalsIgnoreCase("")) {
                    imageView.setVisibility(View.VISIBLE);
                    if (Constants.urlPlaceholder != null) {
                        Glide.with(getContext()).load(strIcon).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(new BitmapDrawable(getActivity().getResources(), Constants.urlPlaceholder)).into(imageView);
                    } else {
                        Glide.with(getContext()).load(strIcon).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).into(imageView);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } catch (Exception exp) {
                Print.printMessage(exp);
            }

        }
    }

    /**
     * Two-column grid adapter for HTML tabs built from round_menu_item rows, each with a 60dp icon
     * and the tab title. It reads htmlTabs directly and shows nothing while that list is null.
     */
    private class CategoryImageAdapter extends BaseAdapter {
        float density = 1f;

        public CategoryImageAdapter() {
            // Screen density, used to turn the 60dp icon size into pixels, e.g. 60 x 3.0 = 180 px.
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        public int getCount() {
            if (htmlTabs != null)
                return htmlTabs.size();
            else
                return 0;
        }

        @Override
        public HtmlTab getItem(int position) {
            if (htmlTabs != null)
                return htmlTabs.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.round_menu_item, null);
                holder = new ViewHolder();
                holder.customTextView = (CustomTextView) convertView.findViewById(R.id.rnd_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.business_icon_img);
                holder.customTextView.setTextColor(Constants.font_color);
                LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams((int) (60 * density), (int) (60 * density));
                holder.customTextView.setPadding(0, 8, 0, 0);
                holder.customTextView.setBackgroundColor(Color.TRANSPARENT);

                Utils.setTextSize(getContext(), R.dimen.font_regular_12, holder.customTextView);
                holder.customTextView.setTypeFace("OpenSans-SemiBold.ttf");
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setLayoutParams(imgLayoutParams);
                // The holder is stored under the R.string.holderTag key, and recycled views read
                // it back with the same key.
                convertView.setTag(R.string.holderTag, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.string.holderTag);
            }
            holder.customTextView.setText(getItem(position).getTitle());
            String imgUrl = getItem(position).getIcon();
            if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
                if (Constants.urlPlaceholder != null) {
                    Glide.with(getContext()).load(imgUrl).placeholder(new BitmapDrawable(getResources(), Constants.urlPlaceholder)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconView);
                } else {
                    Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_launcher).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconView);

                }
            } else {
                // Tabs without an icon URL show the placeholder image directly, so a recycled cell
                // never keeps the previous tab's icon.
                if (Constants.urlPlaceholder != null)
                    holder.iconView.setImageDrawable(new BitmapDrawable(getResources(), Constants.urlPlaceholder));
                else
                    holder.iconView.setImageResource(R.drawable.ic_launcher);
            }
            return convertView;
        }

        /**
         * Caches the title and icon views of one grid cell so that a recycled cell skips
         * findViewById.
         */
        private class ViewHolder {
            public ImageView iconView;
            public CustomTextView customTextView;

        }
    }

    //Threads
    private class LoadPeopleData extends AsyncTask<Void, Void, List<PeopleObject>> {

        @Override
        protected List<PeopleObject> doInBackground(Void... voidArr) {
            // rowIndex is 0 when the first load returned no people, and then no further pages are
            // fetched. A page shorter than 50 is the last, after which no page is requested.
            if (rowIndex > 0) {
                DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                return dbparser.getPeopleObj(String.format(DBParser.getPeopleObj_menu, Constants.parent_id), rowIndex, 50);
            }
            return null;
        }

        /**
         * Runs on the main thread. The loading flag is cleared first so the next idle scroll can
         * ask again, and a null or short page ends paging. Example with 120 people: pages of 50,
         * 50 and 20 leave rowIndex at 120 with hasMorePeople false. Each non-empty page is
         * appended to the list shared with the adapter before it is told to redraw.
         */
        protected void onPostExecute(List<PeopleObject> list) {
            isLoadingPeople = false;
            hasMorePeople = list != null && list.size() == 50;
            if (list != null && list.size() > 0) {
                peopleObjects.addAll(list);
                peopleObjAdapter.notifyDataSetChanged();
                rowIndex = peopleObjects.size();
            }
            super.onPostExecute(list);
        }
    }

    /**
     * Opens FrPeopleObjDetail in content_frame for the person in Constants.content_id, using the
     * same remove-then-replace transaction as gotoNext but without clearing the CommonFragment and
     * BusinessFragment statics.
     */
    private void showPeopleDetail() {
        FragmentManager fr = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = new FrPeopleObjDetail();
        Bundle bundle = Functions.getCommonBundle();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fr.beginTransaction();
        fragmentTransaction.remove(fr.findFragmentById(R.id.content_frame));
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
