package com.my.city.app.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The businesses menu: one {@link BusinessPagerFragment} per business category of the menu, with
 * a search box and a sort button over them. The sort button acts on the page shown last (through
 * the listener that page registers); the search is broadcast with the shown page's position.
 */
public class BusinessFragment extends Fragment {
    public static View v;
    /** Whether the pages show the map rather than the list. */
    public static boolean isMap = false;
    /** Whether the businesses are sorted by name rather than by distance to the user. */
    public static boolean isAlphabeticSorting = true;
    /** Set when a business was opened; on return the shown page scrolls back to its row. */
    public static boolean isFocus = false;
    private static BusinessListener.SearchListener currChildListener;
    private List<Category> categories = new ArrayList<>();
    private ViewPager pager;

    public static void setCurrChildListener(BusinessListener.SearchListener listener) {
        currChildListener = listener;
    }

    /** The sort button is shown in list mode only. */
    public static void changeSorterVisibility() {
        if (v != null) {
            v.findViewById(R.id.btn_busi_sort).setVisibility(isMap ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v != null) {
            // back from a business: the same pages, search and sort while the menu stays open
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            return v;
        }
        v = inflater.inflate(R.layout.business_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(b -> getActivity().onBackPressed());
            if (pager != null) {
                return;
            }
            categories = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id));
            pager = view.findViewById(R.id.vp_business);
            pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return BusinessPagerFragment.newInstance(position, categories.get(position));
                }

                @Override
                public int getCount() {
                    return categories.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return categories.get(position).getCategory_name();
                }
            });
            pager.setCurrentItem(Constants.businessPager_Pos < categories.size() ? Constants.businessPager_Pos : 0);

            final Button sort = view.findViewById(R.id.btn_busi_sort);
            sort.setText(isAlphabeticSorting ? R.string.biz_sort_alpha : R.string.biz_sort_distance);
            sort.setOnClickListener(b -> {
                isAlphabeticSorting = !isAlphabeticSorting;
                sort.setText(isAlphabeticSorting ? R.string.biz_sort_alpha : R.string.biz_sort_distance);
                if (currChildListener != null) {
                    currChildListener.setQuerySorting(isAlphabeticSorting, pager.getCurrentItem());
                }
            });
            final EditText search = view.findViewById(R.id.et_busi_search);
            search.setOnEditorActionListener((t, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Functions.hideKeyboard(getActivity(), search);
                    Intent intent = new Intent("action_search");
                    intent.putExtra("data", search.getText().toString());
                    intent.putExtra("id", pager.getCurrentItem());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    return true;
                }
                return false;
            });
            changeSorterVisibility();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFocus) {
            isFocus = false;
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_list_pos"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }
}
