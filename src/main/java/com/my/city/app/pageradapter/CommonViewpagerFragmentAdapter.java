/*
 * Supplies the pages of a ViewPager, picking each page's fragment from the list given at
 * construction and from the global Constants.menuType string. Each constructor fills a different
 * list: categories, subcategories, or one of htmlTabs and noticeCategories. getCount, getPageTitle
 * and getItem each test those lists in their own order, so whichever list is non-null decides the
 * page count, the titles and the fragment types. getItem caches each fragment it builds by
 * position and sets the MainActivity action bar title whenever it builds a new one. Some category
 * pages read DBParser results and open a detail fragment for a single record instead of a listing.
 */
package com.my.city.app.pageradapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.MutableLiveData;

import com.my.city.app.CalendarFragment;
import com.my.city.app.CityHallDetailFragment;
import com.my.city.app.CityHallPageFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.PlaceDetailFragment;
import com.my.city.app.RAI.LogIntoIssue;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.common.CommonPageFragment;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.List;
import java.util.WeakHashMap;

public class CommonViewpagerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Category> categories;
    private List<SubCategory> subCategories;
    private List<HtmlTab> htmlTabs;
    private List<NoticeCategory> noticeCategories;
    private String mParentName = "";
    /**
     * Keys are boxed positions held weakly, so an entry can drop out once its key is collected;
     * getItem then simply builds that page again.
     */
    private WeakHashMap<Integer, Fragment> fragmentHashMap = new WeakHashMap<>();
    /**
     * Passed on only to CommonPageFragment pages; city hall, detail, calendar and report-issue
     * pages never receive it.
     */
    private MutableLiveData<Bundle> filterOptionChange;

    /**
     * When subCategories is set, all three pager methods take the subcategory branch first, so
     * categoryList is not read by them.
     */
    public CommonViewpagerFragmentAdapter(FragmentManager fm, List<Category> categoryList,
                                          List<SubCategory> subCategoryList,
                                          String parentName, MutableLiveData<Bundle> filterOptionChange) {
        super(fm);
        this.categories = categoryList;
        this.subCategories = subCategoryList;
        this.mParentName = parentName;
        this.filterOptionChange = filterOptionChange;
    }

    /**
     * Leaves subCategories null, so the pager is driven by the category list together with the
     * menu type.
     */
    public CommonViewpagerFragmentAdapter(FragmentManager fm, List<Category> categoryList,
                                          String parentName, MutableLiveData<Bundle> filterOptionChange) {
        super(fm);
        this.categories = categoryList;
        this.mParentName = parentName;
        this.filterOptionChange = filterOptionChange;
    }

    /**
     * The list's element type is judged only from its first element: a list of HtmlTab fills
     * htmlTabs, a list of NoticeCategory fills noticeCategories, and an empty list fills neither.
     * With neither filled, getCount gives 1 page for HTMLTABBED and 0 for noticebulletin unless
     * show_in_segment is set.
     */
    public CommonViewpagerFragmentAdapter(FragmentManager fm, String parentName,
                                          Object list,
                                          MutableLiveData<Bundle> filterOptionChange) {
        super(fm);
        this.mParentName = parentName;
        this.filterOptionChange = filterOptionChange;
        if (list != null && list instanceof List) {
            List list1 = (List) list;
            if (list1.size() > 0) {
                if (list1.get(0) instanceof HtmlTab) {
                    this.htmlTabs = list1;
                } else if (list1.get(0) instanceof NoticeCategory) {
                    this.noticeCategories = list1;
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A cached entry skips both building a page and the title update.
        Fragment mFragment = fragmentHashMap.get(position);
        if (mFragment != null) {
            return mFragment;
        }
        // Positions stay within subCategories here because getCount returns its size for this
        // case.
        if (subCategories != null) {
            if (Functions.trim(Constants.menuType).equalsIgnoreCase("cityhall")) {
                mFragment = CityHallPageFragment.newInstance(position,
                        this.subCategories.get(position), mParentName);
            } else {
                mFragment = CommonPageFragment.newInstance(position,
                        this.subCategories.get(position), mParentName,
                        this.filterOptionChange);
            }
        } else if ((categories != null && categories.size() > position)
                || Functions.trim(Constants.menuType.toLowerCase())
                .equalsIgnoreCase(Functions.trim("HTMLTABBED".toLowerCase()))
                || Functions.trim(Constants.menuType.toLowerCase())
                .equalsIgnoreCase(Functions.trim("noticebulletin".toLowerCase()))) {

            // A contains test, unlike the exact "cityhall" match above, so any menu type holding
            // that text takes the city hall path.
            if (Functions.trim(Constants.menuType).toLowerCase()
                    .contains(Functions.trim("cityhall"))) {
                List<CityHall> list = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                        .getCityHall(String.format(DBParser.getCityHall_Some, categories.get(position).getCategory_id()), 0, 50);
                // A single city hall row, or display type "6", opens the first row's details
                // directly. For example, 3 rows with type "2" give a CityHallPageFragment listing,
                // while 3 rows with type "6" open the detail of row 0.
                if (list != null && !list.isEmpty() && (list.size() == 1 || categories.get(position).getCategory_display_type().equalsIgnoreCase("6"))) {
                    mFragment = new CityHallDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("city_hall_id", list.get(0).getCityhall_id());
                    bundle.putString("cityhall_parent_id", list.get(0).getCityhall_parent_id());
                    bundle.putString("display_type", categories.get(position).getCategory_display_type());
                    mFragment.setArguments(bundle);
                } else {
                    mFragment = CityHallPageFragment.newInstance(position,
                            this.categories.get(position), mParentName);
                }
            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar")) {
                // Calendar, report-issue and businesses each make a one-page pager, since getCount
                // returns 1 for them.
                mFragment = new CalendarFragment();
            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {
                // The whole category list goes into one page instead of one page per category.
                mFragment = CommonPageFragment.newInstance(this.categories,
                        mParentName, this.filterOptionChange);
            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))) {
                // Cancels any pending MainActivity.hideDialog run on the shared handler before the
                // report-issue page is created.
                MainActivity.handler.removeCallbacks(MainActivity.hideDialog);
                // The flag chooses between the listing of all issues and the LogIntoIssue page.
                if (Constants.enable_all_issues) {
                    mFragment = new RaiListing();
                } else {
                    mFragment = new LogIntoIssue();
                }
            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("HTMLTABBED"))
                    && htmlTabs != null && htmlTabs.size() > position) {
                mFragment = CommonPageFragment.newInstance(position,
                        this.htmlTabs.get(position), mParentName, this.filterOptionChange);
            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("noticebulletin"))
                    && noticeCategories != null && noticeCategories.size() > position) {
                // In segment mode one page gets the whole notice list. This matches getCount
                // returning 1 and getPageTitle showing Constants.parent_name.
                if (Constants.show_in_segment) {
                    mFragment = CommonPageFragment.newInstance(position,
                            this.noticeCategories,
                            mParentName, this.filterOptionChange);
                } else {
                    mFragment = CommonPageFragment.newInstance(position,
                            this.noticeCategories.get(position),
                            mParentName, this.filterOptionChange);
                }
            } else if (categories != null) {
                // When this throws IndexOutOfBoundsException, mFragment stays null and an empty
                // page is used below.
                try {
                    List<Places> list2 = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                            .getPlaces(String.format(DBParser.getPlaces_Some, categories.get(position).getCategory_id()), 0, 50);
                    // Exactly one place skips the listing and opens that place directly. Two or
                    // more places, or none, fall back to a CommonPageFragment for the category.
                    if (list2 != null && list2.size() == 1) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("place_id", list2.get(0).getPlace_id());
                        bundle2.putString("place_parent_id", list2.get(0).getPlace_category_id());
                        bundle2.putString("place_name", list2.get(0).getPlace_title());
                        // The hotspot page is used only when the place has a map and
                        // canOpenDirectly also agrees; otherwise the plain detail page opens with
                        // the same arguments.
                        if (new DBParser(
                                UILApplication.application.getDbHelper().getReadableDatabase())
                                .hasPlaceMap(list2.get(0).getPlace_id())
                                && new DBParser(
                                UILApplication.application.getDbHelper().getReadableDatabase())
                                .canOpenDirectly(list2.get(0).getPlace_id())) {
                            mFragment = new PlaceHotSpotFragment();
                        } else {
                            mFragment = new PlaceDetailFragment();
                        }
                        mFragment.setArguments(bundle2);
                    } else {
                        mFragment = CommonPageFragment.newInstance(position,
                                this.categories.get(position), mParentName,
                                this.filterOptionChange);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // No category for this page; the page is left without a fragment
                }
            }
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar")) {
            mFragment = new CalendarFragment();
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))) {
            MainActivity.handler.removeCallbacks(MainActivity.hideDialog);
            if (Constants.enable_all_issues) {
                mFragment = new RaiListing();
            } else {
                mFragment = new LogIntoIssue();
            }
        }
        if (mFragment == null) {
            // No page matches this position, e.g. an empty category list; an empty page is shown
            mFragment = new Fragment();
        }

        // Every newly built page resets the title to the parent name, whatever the position; a
        // cache hit leaves the title unchanged.
        MainActivity.actionbar_tv_title.setText(mParentName.toString());
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        // Stores even the empty fallback fragment, so a position without data is not looked up in
        // the database again while cached.
        fragmentHashMap.put(position, mFragment);
        return mFragment;
    }

    @Override
    public int getCount() {
        // Branch order decides the count. For example, with an empty category list and a menu type
        // of "places", the last branch returns 1, and getItem then finds no category and shows an
        // empty Fragment. A null category list gives 0 pages.
        if (subCategories != null) {
            return subCategories.size();
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar") ||
                Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))
                || Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {
            return 1;
        } else if (Functions.trim(Constants.menuType.toLowerCase())
                .equalsIgnoreCase(Functions.trim("HTMLTABBED".toLowerCase()))) {
            return htmlTabs != null && htmlTabs.size() > 0 ? htmlTabs.size() : 1;
        } else if (Functions.trim(Constants.menuType.toLowerCase())
                .equalsIgnoreCase(Functions.trim("noticebulletin".toLowerCase()))) {
            // Without segment mode there is one page per notice category, and 0 pages when there
            // are none.
            return Constants.show_in_segment ? 1 : noticeCategories != null && noticeCategories.size() > 0 ? noticeCategories.size() : 0;
        } else {
            // An empty category list still yields one page, while a null list yields none.
            return (categories != null ? categories.size() > 0 ? this.categories.size() : 1 : 0);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Checks categories before htmlTabs and noticeCategories, which differs from getCount's
        // order. So a calendar or businesses pager that has categories is titled with the first
        // category name.
        if (subCategories != null) {
            return subCategories.get(position).getSubCategory_name();
        } else if (categories != null && categories.size() > position) {
            return categories.get(position).getCategory_name();
        } else if (htmlTabs != null) {
            return htmlTabs.get(position).getTitle();
        } else if (noticeCategories != null) {
            // In segment mode the single page is titled with the global parent name rather than a
            // notice category name.
            return Constants.show_in_segment ? Constants.parent_name.toString() :
                    noticeCategories.get(position).getName().toString();
        }
        // Shown when no list is set, for example an HTMLTABBED pager built from an empty list.
        return "";
    }


}
