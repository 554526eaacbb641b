package com.my.city.app.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.my.city.app.Print;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Event;
import com.my.city.app.beans.News;
import com.my.city.app.beans.Notice;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.LanguageInfo;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the city's content database, and stores the content the server sends: each key of the
 * content is a table and each element of its array a row, every value kept as text. A row is read
 * into a bean by setting the bean's fields that are named as the row's columns.
 */
public class DBParser {
    public static final String getDashBoard_All = "SELECT * FROM dashboard_menu ORDER BY CAST(sort_order AS INTEGER)";
    public static final String getSideMenu_All = "SELECT * FROM side_menu ORDER BY CAST(sort_order AS INTEGER)";
    public static final String getMenuByID = "SELECT * FROM dashboard_menu WHERE menu_item_id = '%s'";
    public static final String getRaiCategory_Some = "SELECT * FROM rai_category WHERE rai_cat_id = '%s'";
    public static final String getCityHall_Some = "SELECT * FROM city_hall WHERE cityhall_parent_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
    /** The notice categories of a menu that ask to be shown together in one segment. */
    public static final String hasToShowInSegment = "SELECT * FROM notice_category WHERE menu_id = '%s' AND LOWER(IFNULL(show_in_segment, '')) IN ('yes', '1', 'true')";
    public static final String getPlace_id = "SELECT * FROM places WHERE place_id = ?";
    public static final String getPlaces_Some = "SELECT * FROM places WHERE place_category_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
    public static final String getHtmlTabs = "SELECT * FROM html_tabs WHERE menu_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
    public static final String getNoticeCategory_Menu = "SELECT * FROM notice_category WHERE menu_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
    public static final String getNotices_Category = "SELECT * FROM notices WHERE notice_category_id = ? ORDER BY notice_date DESC";
    public static final String getNotices_Menu = "SELECT notices.* FROM notices JOIN notice_category ON notices.notice_category_id = notice_category.id WHERE notice_category.menu_id = ? ORDER BY notice_date DESC";
    public static final String getPeopleObj_id = "SELECT * FROM people_object WHERE people_id = ?";
    public static final String getPeopleObj_menu = "SELECT * FROM people_object WHERE menu_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
    public static final String getEvents_Menu = "SELECT * FROM events WHERE event_menu_id = ?";
    public static final String getNews_Menu = "SELECT * FROM news WHERE news_menu_id = ? ORDER BY news_date DESC";
    public static final String getCategory_Some = "SELECT * FROM category WHERE category_parent_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
    /**
     * Business list templates. The caller appends the rest of the ORDER BY (", name" or
     * ", distance"); the first key is the column the WHERE fixes, so the appended keys decide.
     */
    public static final String getBusiness_Some = "SELECT * FROM business WHERE business_parent_id = '%s' ORDER BY business_parent_id";
    public static final String getBusiness_Local = "SELECT * FROM business WHERE business_local_deals = '%s' ORDER BY business_local_deals";
    public static final String getBusiness_Filtered = "SELECT * FROM business WHERE (business_name LIKE '%%%s%%' OR business_address LIKE '%%%s%%' OR business_phone LIKE '%%%s%%') AND business_parent_id = '%s' ORDER BY business_parent_id";
    public static final String getBusiness_Local_Filtered = "SELECT * FROM business WHERE business_local_deals = '%s' AND business_name LIKE '%%%s%%' ORDER BY business_local_deals";
    public static final String getBusiness_Id = "SELECT * FROM business WHERE business_item_id = ?";
    public static final String getNews_Category = "SELECT * FROM news WHERE news_category_id = ? ORDER BY news_date DESC";
    // report an issue: the categories of a menu (optionally without those needing a login), all
    // of them, those of a menu among given ids, and a category's sub-categories (a third argument
    // adds a condition, "" for none)
    public static final String getRaiCategory_All = "SELECT * FROM rai_category ORDER BY rai_cat_name";
    public static final String getRaiCategory_Menu = "SELECT * FROM rai_category WHERE menu_id = '%s' ORDER BY rai_cat_name";
    public static final String getRaiCategory_Menu_ExcludeLoginRequiredIssue = "SELECT * FROM rai_category WHERE menu_id = '%s' AND LOWER(IFNULL(is_login_required, '')) NOT IN ('yes', '1', 'true') ORDER BY rai_cat_name";
    public static final String getRaiIssueTypeCategory = "SELECT * FROM rai_category WHERE menu_id = '%s' AND rai_cat_id IN (%s) ORDER BY rai_cat_name";
    public static final String getRaiSubcategory_Some = "SELECT * FROM rai_subcategory WHERE rai_cat_id = '%s' AND menu_id = '%s'%s ORDER BY rai_subcat_name";

    private final SQLiteDatabase db;

    public DBParser(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Replaces the stored content with the given one, in one transaction.
     */
    public void storeContent(JSONObject content) throws Exception {
        db.beginTransaction();
        try {
            Iterator<String> tables = content.keys();
            while (tables.hasNext()) {
                String table = tables.next();
                JSONArray rows = content.getJSONArray(table);
                Set<String> columns = new LinkedHashSet<>();
                for (int i = 0; i < rows.length(); i++) {
                    Iterator<String> keys = rows.getJSONObject(i).keys();
                    while (keys.hasNext()) {
                        columns.add(keys.next());
                    }
                }
                db.execSQL("DROP TABLE IF EXISTS " + table);
                if (columns.isEmpty()) {
                    continue;
                }
                db.execSQL("CREATE TABLE " + table + " (" + String.join(" TEXT, ", columns) + " TEXT)");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (String column : columns) {
                        values.put(column, row.isNull(column) ? "" : row.optString(column, ""));
                    }
                    db.insert(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the rows of the query as beans of the given type; none when the table is missing.
     */
    private <T> List<T> read(String sql, Class<T> type, String... args) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args.length == 0 ? null : args)) {
            while (cursor.moveToNext()) {
                T bean = type.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    try {
                        Field field = type.getDeclaredField(cursor.getColumnName(i));
                        field.setAccessible(true);
                        field.set(bean, cursor.getString(i));
                    } catch (NoSuchFieldException ignored) {
                        // a column the bean does not keep
                    }
                }
                list.add(bean);
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return list;
    }

    /** At most limit rows of the list from the offset on; all of them when limit is 0. */
    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        return new ArrayList<>(all.subList(from, to));
    }

    /** The report categories the query selects (none when the city has none). */
    public List<RaiCategory> getRaiCategories(String sql) {
        return read(sql, RaiCategory.class);
    }

    /** The report sub-categories the query selects. */
    public List<com.my.city.app.beans.RaiSubcategory> getRaiSubcategory(String sql) {
        return read(sql, com.my.city.app.beans.RaiSubcategory.class);
    }

    /** Whether the city's report categories carry the is_login_required column. */
    public boolean isRAILoginRequiredColExist() {
        try (Cursor cursor = db.rawQuery("SELECT * FROM rai_category LIMIT 0", null)) {
            return cursor.getColumnIndex("is_login_required") >= 0;
        } catch (Exception e) {
            Print.log(e);
            return false;
        }
    }

    public List<CityInfo> getCityInfo(Context context) {
        return read("SELECT * FROM city_info", CityInfo.class);
    }

    /**
     * Keeps the city's home type, name, colours and offline setting for the screens.
     */
    public void getDashboard_info(Activity activity) {
        List<CityInfo> cityInfo = getCityInfo(activity);
        if (cityInfo.isEmpty()) {
            return;
        }
        CityInfo city = cityInfo.get(0);
        AppPreference preference = AppPreference.getInstance(activity);
        preference.setCityId(city.getCity_id());
        preference.setCityName(city.getName());
        preference.setDashboardType(city.getDashboard_type());
        preference.setUserInfoRequired(city.isUserInfoRequired());
        preference.setOfflineStoringEnable(city.isOfflineStoringEnable());
        try {
            Constants.topBar_Color = Color.parseColor(city.getTop_bar_color());
            Constants.font_color = Color.parseColor(city.getFont_color());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * @return the home menu; items without a default city or state take the city's.
     */
    public List<DashboardMenu> getDashboardMenu(String sql, CityInfo cityInfo) {
        List<DashboardMenu> menus = read(sql, DashboardMenu.class);
        for (DashboardMenu menu : menus) {
            if (menu.getDefault_city() == null || menu.getDefault_city().isEmpty()) {
                menu.setDefault_city(cityInfo.getName());
            }
            if (menu.getDefault_state() == null || menu.getDefault_state().isEmpty()) {
                menu.setDefault_state(cityInfo.getState());
            }
        }
        return menus;
    }

    public List<Menus> getMenu(String sql, CityInfo cityInfo) {
        List<Menus> menus = read(sql, Menus.class);
        for (Menus menu : menus) {
            if (menu.getDefault_city() == null || menu.getDefault_city().isEmpty()) {
                menu.setDefault_city(cityInfo.getName());
            }
            if (menu.getDefault_state() == null || menu.getDefault_state().isEmpty()) {
                menu.setDefault_state(cityInfo.getState());
            }
        }
        return menus;
    }

    public List<WeatherInfo> getWeatherInfo(Context context) {
        return read("SELECT * FROM weather_info", WeatherInfo.class);
    }

    public List<LanguageInfo> getLanguageInfo(Context context) {
        return read("SELECT * FROM language_info", LanguageInfo.class);
    }

    /**
     * @return the events of a calendar menu, in the stored order.
     */
    public List<Event> getEvents(String menuId) {
        return read(getEvents_Menu, Event.class, menuId);
    }

    /**
     * @return the news of a content menu, or of one of its categories when one is given, newest
     * first.
     */
    public List<News> getNews(String menuId, String categoryId) {
        return categoryId == null || categoryId.isEmpty() ? read(getNews_Menu, News.class, menuId)
                : read(getNews_Category, News.class, categoryId);
    }

    /**
     * @return at most limit city hall entries of the query from the offset on; all of them when
     * limit is 0.
     */
    public List<CityHall> getCityHall(String sql, int offset, int limit) {
        return page(read(sql, CityHall.class), offset, limit);
    }

    /**
     * @return at most limit places of the query from the offset on; all of them when limit is 0.
     */
    public List<Places> getPlaces(String sql, int offset, int limit) {
        return page(read(sql, Places.class), offset, limit);
    }

    /**
     * @return the position of the tab with the id among the menu's tabs ({@link #getHtmlTabs}), 0 when
     * it is not there.
     */
    public int getHTMlTabIndex_filter(String tabId, String menuId) {
        List<HtmlTab> tabs = read(String.format(getHtmlTabs, menuId), HtmlTab.class);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId().equals(tabId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * @return whether the place has a map of its own (a KML drawing of it).
     */
    public boolean hasPlaceMap(String placeId) {
        List<Places> places = read(getPlace_id, Places.class, placeId);
        return !places.isEmpty() && places.get(0).getPlace_kml().trim().length() > 0;
    }

    /**
     * @return whether the place's map can be opened at once: the place has its coordinates.
     */
    public boolean canOpenDirectly(String placeId) {
        List<Places> places = read(getPlace_id, Places.class, placeId);
        return !places.isEmpty() && places.get(0).getPlace_latitude().trim().length() > 0
                && places.get(0).getPlace_longitude().trim().length() > 0;
    }

    /**
     * @return the tabs of the query (an HTML-tabbed menu's, {@link #getHtmlTabs}).
     */
    public List<HtmlTab> getHtmlTabs(String sql) {
        return read(sql, HtmlTab.class);
    }

    /**
     * @return at most limit people of the query ({@link #getPeopleObj_menu}) from the offset on.
     */
    public List<PeopleObject> getPeopleObj(String sql, int offset, int limit) {
        return page(read(sql, PeopleObject.class), offset, limit);
    }

    /**
     * @return the person with the id, or null.
     */
    public PeopleObject getPeopleObjById(String peopleId) {
        List<PeopleObject> people = read(getPeopleObj_id, PeopleObject.class, peopleId);
        return people.isEmpty() ? null : people.get(0);
    }

    /**
     * @return the notice categories of the query ({@link #getNoticeCategory_Menu}).
     */
    public List<NoticeCategory> getNoticeCategories(String sql) {
        return read(sql, NoticeCategory.class);
    }

    /**
     * @return the notices of a category, newest first.
     */
    public List<Notice> getNotices(String categoryId) {
        return read(getNotices_Category, Notice.class, categoryId);
    }

    /**
     * @return the notices of all the notice categories of a menu, newest first.
     */
    public List<Notice> getMenuNotices(String menuId) {
        return read(getNotices_Menu, Notice.class, menuId);
    }

    /** The categories the query selects ({@link #getCategory_Some}: a menu's categories). */
    public List<Category> getCategory(String sql) {
        return read(sql, Category.class);
    }

    /**
     * @return at most limit businesses of the query from the offset on; all of them when limit is 0.
     */
    public List<Business> getBusiness(String sql, int offset, int limit) {
        return page(read(sql, Business.class), offset, limit);
    }

    /** @return the business with the id, or null. */
    public Business getBusinessById(String businessId) {
        List<Business> list = read(getBusiness_Id, Business.class, businessId);
        return list.isEmpty() ? null : list.get(0);
    }
}
