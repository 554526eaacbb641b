/*
 * Lists the city halls stored under one parent id, read from the local database with the
 * getCityHall_Some query filled with that id. newInstance packs the parent id, display type, page
 * position and header name into arguments, which onCreate unpacks into fields before the view is
 * made. Each row shows the entry's name and title. A tap opens CityHallDetailFragment with the
 * entry's id, name and parent id and this page's display type, and puts it on the back stack.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The city hall entries of one category (or of the open menu when no category is given): name
 * and title of each; a tap opens the entry's detail, where previous and next step through the
 * same list.
 */
public class CityHallPageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private int position;
    private String parentId = "";
    private String displayType = "";
    private String parentName = "";
    private final List<CityHall> cityHalls = new ArrayList<>();

    public static Fragment newInstance(int position, Category category, String parentName) {
        CityHallPageFragment fragment = new CityHallPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // Without a category the open menu's id is the parent and the display type is empty.
        bundle.putString("parent_id", category != null ? category.getCategory_id() : Constants.ITEM_MENU_ID);
        bundle.putString("display_type", category != null ? category.getCategory_display_type() : "");
        bundle.putString("parent_name", parentName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page of a subcategory of the city hall menu: the city halls under it.
     */
    public static Fragment newInstance(int position, com.my.city.app.beans.SubCategory subCategory, String parentName) {
        // Built as the no-category page, then the subcategory's id and display type overwrite
        // those two arguments, so both overloads give the same keys.
        Fragment fragment = newInstance(position, (Category) null, parentName);
        fragment.getArguments().putString("parent_id", subCategory.getSubCategory_id());
        fragment.getArguments().putString("display_type", subCategory.getSubCategory_display_type());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to 0 and empty strings.
            position = bundle.getInt("position");
            parentId = bundle.getString("parent_id", "");
            displayType = bundle.getString("display_type", "");
            parentName = bundle.getString("parent_name", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_hall_page, container, false);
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

            // Cleared first because the view, and with it this method, can be made again for the
            // same fragment while the list field lives on.
            cityHalls.clear();
            cityHalls.addAll(new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getCityHall(String.format(DBParser.getCityHall_Some, parentId), 0, 0));
            ListView list = view.findViewById(R.id.lv_cityHall);
            // simple_list_item_2 has two text views; the base getView fills text1 from toString,
            // which is then overwritten with the name, and text2 gets the title.
            list.setAdapter(new ArrayAdapter<CityHall>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, cityHalls) {
                @NonNull
                @Override
                public View getView(int row, View convertView, @NonNull ViewGroup parent) {
                    View item = super.getView(row, convertView, parent);
                    ((TextView) item.findViewById(android.R.id.text1)).setText(cityHalls.get(row).getCityhall_name());
                    ((TextView) item.findViewById(android.R.id.text2)).setText(cityHalls.get(row).getCityhall_title());
                    return item;
                }
            });
            list.setOnItemClickListener(this);
            // The empty text shows only when the query returned no rows.
            view.findViewById(R.id.tv_noCityHall).setVisibility(cityHalls.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        // Rows map one to one onto cityHalls, since the adapter was built on this list.
        CityHall cityHall = cityHalls.get(row);
        Bundle bundle = new Bundle();
        bundle.putString("city_hall_id", cityHall.getCityhall_id());
        bundle.putString("city_hall_name", cityHall.getCityhall_name());
        bundle.putString("cityhall_parent_id", cityHall.getCityhall_parent_id());
        // The detail gets this page's display type, not one of the entry's own.
        bundle.putString("display_type", displayType);
        CityHallDetailFragment detail = new CityHallDetailFragment();
        detail.setArguments(bundle);
        // The back stack entry is named after this class, so back returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, detail)
                .addToBackStack(CityHallPageFragment.class.getName())
                .commit();
    }
}
