package com.my.city.app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.PlaceDetailFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebViewFragment;
import com.my.city.app.adapter.NewsGridAdapter;
import com.my.city.app.adapter.NewsListAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.News;
import com.my.city.app.beans.Notice;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.common.fragment.HtmlTabView;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a content menu: the items of one category (a news menu's page shows the whole menu
 * when no category is given). For a news menu these are the news, shown as a list, as a grid of
 * photos that opens the gallery, or as the videos that open the player; a tap on a news row opens
 * its text. For a places menu they are the places of the category; a tap opens the place. An
 * HTML-tabbed menu's page is one tab, showing its content. A notice-bulletin menu's page is one
 * notice category with its notices ("All notices": every notice of the menu).
 */
public class CommonPageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String KEY_POSITION = "position";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_PARENT_NAME = "parent_name";
    private static final String KEY_HTML_TAB = "html_tab";
    private static final String KEY_NOTICE_CATEGORY = "notice_category";

    private int position;
    private String categoryId = "";
    private String categoryName = "";
    private String parentName = "";
    private HtmlTab htmlTab;
    private NoticeCategory noticeCategory;
    private MutableLiveData<Bundle> filterOptionChange;
    private final List<News> news = new ArrayList<>();
    private ListView newsList;
    private GridView newsGrid;
    private View noNews;

    /**
     * The page of a category of the open menu; a null category shows the whole menu (news).
     */
    public static Fragment newInstance(int position, Category category, String parentName, MutableLiveData<Bundle> filterOptionChange) {
        CommonPageFragment fragment = new CommonPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        if (category != null) {
            bundle.putString(KEY_CATEGORY_ID, category.getCategory_id());
            bundle.putString(KEY_CATEGORY_NAME, category.getCategory_name());
        }
        bundle.putString(KEY_PARENT_NAME, parentName);
        fragment.setArguments(bundle);
        fragment.filterOptionChange = filterOptionChange;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(KEY_POSITION);
            categoryId = bundle.getString(KEY_CATEGORY_ID, "");
            categoryName = bundle.getString(KEY_CATEGORY_NAME, "");
            parentName = bundle.getString(KEY_PARENT_NAME, "");
            htmlTab = (HtmlTab) bundle.getSerializable(KEY_HTML_TAB);
            noticeCategory = (NoticeCategory) bundle.getSerializable(KEY_NOTICE_CATEGORY);
        }
    }

    /**
     * The page of one tab of an HTML-tabbed menu.
     */
    public static Fragment newInstance(int position, HtmlTab htmlTab, String parentName, MutableLiveData<Bundle> filterOptionChange) {
        Fragment fragment = newInstance(position, (Category) null, parentName, filterOptionChange);
        fragment.getArguments().putSerializable(KEY_HTML_TAB, htmlTab);
        return fragment;
    }

    /**
     * The page of one category of a notice-bulletin menu.
     */
    public static Fragment newInstance(int position, NoticeCategory noticeCategory, String parentName, MutableLiveData<Bundle> filterOptionChange) {
        Fragment fragment = newInstance(position, (Category) null, parentName, filterOptionChange);
        fragment.getArguments().putSerializable(KEY_NOTICE_CATEGORY, noticeCategory);
        return fragment;
    }

    /**
     * The one page of a menu shown as a whole (a businesses menu): the business pages, one per
     * category.
     */
    public static Fragment newInstance(List<Category> categories, String parentName, MutableLiveData<Bundle> filterOptionChange) {
        return new com.my.city.app.common.fragment.BusinessFragment();
    }

    /**
     * The one page of a notice-bulletin menu shown in a segment: the notices of all its notice
     * categories.
     */
    public static Fragment newInstance(int position, List<NoticeCategory> noticeCategories, String parentName, MutableLiveData<Bundle> filterOptionChange) {
        return newInstance(position, Functions.createLocalNoticeCategoryObject(noticeCategories.get(0).getMenu_id()), parentName, filterOptionChange);
    }

    /**
     * The page of a subcategory of the open menu: its items.
     */
    public static Fragment newInstance(int position, com.my.city.app.beans.SubCategory subCategory, String parentName, MutableLiveData<Bundle> filterOptionChange) {
        Fragment fragment = newInstance(position, (Category) null, parentName, filterOptionChange);
        fragment.getArguments().putString(KEY_CATEGORY_ID, subCategory.getSubCategory_id());
        fragment.getArguments().putString(KEY_CATEGORY_NAME, subCategory.getSubCategory_name());
        return fragment;
    }

    private static boolean isNews() {
        return "news".equalsIgnoreCase(Constants.menuType.trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (htmlTab != null) {
            HtmlTabView tabView = new HtmlTabView(getActivity());
            tabView.setOrientation(LinearLayout.VERTICAL);
            tabView.setData(htmlTab, position, getActivity());
            return tabView;
        }
        return inflater.inflate(isNews() ? R.layout.fragment_common_page_news : R.layout.fragment_common_page_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            MainActivity.actionbar_tv_title.setText(parentName);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
            if (htmlTab != null) {
                return;
            }
            if ("noticebulletin".equalsIgnoreCase(Constants.menuType.trim())) {
                showNotices(view);
                return;
            }
            if (!isNews()) {
                showPlaces(view);
                return;
            }

            newsList = view.findViewById(R.id.lv_news);
            newsGrid = view.findViewById(R.id.gv_news);
            noNews = view.findViewById(R.id.tv_noNews);
            view.findViewById(R.id.btn_newsList).setOnClickListener(this);
            view.findViewById(R.id.btn_newsPhotos).setOnClickListener(this);
            view.findViewById(R.id.btn_newsVideos).setOnClickListener(this);
            newsList.setOnItemClickListener(this);

            news.clear();
            news.addAll(new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getNews(Constants.ITEM_MENU_ID, categoryId));
            showList();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Lists the places by name; a tap opens the place.
     */
    private void showPlaces(View view) {
        final List<Places> places = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .getPlaces(String.format(DBParser.getPlaces_Some, categoryId), 0, 0);
        List<String> titles = new ArrayList<>();
        for (Places place : places) {
            titles.add(place.getPlace_title());
        }
        ListView list = view.findViewById(R.id.lv_items);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, row, index, id) -> {
            Places place = places.get(index);
            Bundle bundle = new Bundle();
            bundle.putString("place_id", place.getPlace_id());
            bundle.putString("place_parent_id", place.getPlace_category_id());
            bundle.putString("place_name", place.getPlace_title());
            PlaceDetailFragment detail = new PlaceDetailFragment();
            detail.setArguments(bundle);
            open(detail);
        });
        view.findViewById(R.id.tv_noItems).setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists the notices of the page's notice category (of the whole menu for the local "All
     * notices" entry, which has no id) by title and date, a tap opening the notice's text.
     */
    private void showNotices(View view) {
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        List<String> titles = new ArrayList<>();
        ListView list = view.findViewById(R.id.lv_items);
        final List<Notice> notices = noticeCategory.getId().isEmpty() ? parser.getMenuNotices(noticeCategory.getMenu_id())
                : parser.getNotices(noticeCategory.getId());
        for (Notice notice : notices) {
            titles.add(notice.getNotice_title() + "\n" + notice.getNotice_date());
        }
        list.setOnItemClickListener((parent, row, index, id) -> {
            Bundle bundle = new Bundle();
            bundle.putString("param_URL", "");
            bundle.putString("param_DATA", notices.get(index).getNotice_description());
            bundle.putString("TITLE", notices.get(index).getNotice_title());
            WebViewFragment detail = new WebViewFragment();
            detail.setArguments(bundle);
            open(detail);
        });
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        view.findViewById(R.id.tv_noItems).setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(CommonPageFragment.class.getName())
                .commit();
    }

    private void showList() {
        newsList.setAdapter(new NewsListAdapter(getActivity(), news, this,
                categoryName.isEmpty() ? parentName : categoryName, false));
        show(newsList, news);
    }

    /**
     * The news with a picture as a grid of photos, or the news with a video as a column of
     * videos.
     */
    private void showGrid(boolean photos) {
        List<News> items = new ArrayList<>();
        for (News item : news) {
            String value = photos ? item.getNews_thumb_image() : item.getNews_youtube_url();
            if (value != null && !value.trim().isEmpty()) {
                items.add(item);
            }
        }
        newsGrid.setNumColumns(photos ? 3 : 1);
        newsGrid.setAdapter(new NewsGridAdapter(getActivity(), position, items, this, photos));
        show(newsGrid, items);
    }

    private void show(View list, List<News> items) {
        newsList.setVisibility(list == newsList ? View.VISIBLE : View.GONE);
        newsGrid.setVisibility(list == newsGrid ? View.VISIBLE : View.GONE);
        noNews.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_newsList) {
            showList();
        } else if (v.getId() == R.id.btn_newsPhotos) {
            showGrid(true);
        } else if (v.getId() == R.id.btn_newsVideos) {
            showGrid(false);
        }
    }

    /**
     * Opens the text of the news row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        News item = news.get(row);
        Bundle bundle = new Bundle();
        bundle.putString("param_URL", "");
        bundle.putString("param_DATA", item.getNews_description());
        bundle.putString("TITLE", item.getNews_title());
        WebViewFragment detail = new WebViewFragment();
        detail.setArguments(bundle);
        open(detail);
    }
}
