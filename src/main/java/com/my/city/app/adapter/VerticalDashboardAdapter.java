/*
 * Shows a list of dashboard menu items as swipeable pages of a grid with three columns and a row
 * count given at construction. Each page is built on demand as a TableLayout filled by getCell.
 * Slots past the end of the list become invisible cells, so every row keeps three equal columns.
 * On the last page, a final row holding one or two items is spaced so they sit at the center or at
 * the edges. A tap on a cell hands the item's name and list index back to the fragment.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.viewpager.widget.PagerAdapter;

import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.R;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class VerticalDashboardAdapter extends PagerAdapter {
    /**
     * pageCount is computed once in the constructor from the list size; COLS stays 3, while the
     * constructor replaces ROWS.
     */
    private int pageCount, ROWS = 3, COLS = 3;
    private DisplayImageOptions options;
    private Context mContext;
    private List<DashboardMenu> arr_DashboardMenu;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private HomeVerticalFragment fragment;

    public VerticalDashboardAdapter(HomeVerticalFragment fragment, List<DashboardMenu> arr_dashboard_menu, int grid_rows) {
        this.fragment = fragment;
        this.mContext = fragment.getActivity();
        arr_DashboardMenu = arr_dashboard_menu;
        ROWS = grid_rows;
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisk(true).build();
        // This is the number of pages needed, rounded up: 10 items with 3 rows give 10 / 9 = 1.11,
        // so 2 pages, and an empty list gives 0 pages.
        pageCount = (int) Math.ceil((double) arr_DashboardMenu.size() / (ROWS * COLS));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, since instantiateItem returns the same TableLayout it
        // added to the container.
        return view == (TableLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        TableLayout tableLayout = new TableLayout(mContext);
        // Stretching every column, together with the invisible cells, keeps the three columns the
        // same width on every row.
        tableLayout.setStretchAllColumns(true);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // based on position, determine which page to show
        // and calculate up to which position
        int initial = position * ROWS * COLS;
        // Despite its name, totalPages is the exclusive end index of this page's items, capped at
        // the list size: page 1 of 10 items with 3 rows covers indexes 9 up to 10.
        int totalPages = initial + ROWS * COLS;
        totalPages = totalPages > arr_DashboardMenu.size() ? arr_DashboardMenu.size() : totalPages;
        for (int i = 0; i < ROWS; i++) {
            TableRow tableRow = new TableRow(mContext);
            tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            tableRow.setGravity(Gravity.CENTER);

            for (int j = 0; j < COLS; j++) {
                // Every row starts at a multiple of 3 because the page size is one, so an
                // incomplete last row always begins at j = 0.
                int currentPos = i * COLS + initial + j;

                if (currentPos < totalPages) {
                    // With one item left over (size % 3 == 1), the last item is centered between
                    // two placeholders. With 10 items, item 9 fills the middle of the row, and
                    // break ends the row at three cells.
                    if ((position == (pageCount - 1)) && (arr_DashboardMenu.size() % COLS == 1) && (currentPos == arr_DashboardMenu.size() - 1)) {
                        tableRow.addView(getCell(mContext, null));
                        tableRow.addView(getCell(mContext, arr_DashboardMenu.get(currentPos)));
                        tableRow.addView(getCell(mContext, null));
                        break;
                    } else if ((position == (pageCount - 1)) && (arr_DashboardMenu.size() % COLS == 2) && (currentPos == arr_DashboardMenu.size() - 2)) {
                        tableRow.addView(getCell(mContext, arr_DashboardMenu.get(currentPos)));
                        tableRow.addView(getCell(mContext, null));
                        tableRow.addView(getCell(mContext, arr_DashboardMenu.get(currentPos + 1)));
                        break;
                    } else {
                        tableRow.addView(getCell(mContext, arr_DashboardMenu.get(currentPos)));
                    }
                } else {
                    tableRow.addView(getCell(mContext, null));
                }
            }
            tableLayout.addView(tableRow);
        }
        container.addView(tableLayout);
        return tableLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    /**
     * Builds one grid cell for the given menu item;
     * a null item gives an invisible placeholder cell.
     */
    private View getCell(Context mContext, final DashboardMenu menuObj) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.lyt_home_typefour_item, null);
        if (menuObj != null) {


            CustomTextView txt_title = (CustomTextView) view.findViewById(R.id.titleTxt);
            txt_title.setText(menuObj.getmenu_item_name());
            txt_title.setTextColor(Constants.font_color);
            ImageView img_icon = (ImageView) view.findViewById(R.id.iconImg);
            // The placeholder is shown at once only for an empty icon URL when a placeholder is
            // set; otherwise the URL goes to the image loader, cached in memory and on disk, even
            // when it is empty.
            if (Constants.urlPlaceholder != null && menuObj.getmenu_item_icon().equalsIgnoreCase("")) {
                img_icon.setImageBitmap(Constants.urlPlaceholder);
            } else {
                imageLoader.displayImage(menuObj.getmenu_item_icon(), img_icon, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View view, FailReason arg1) {
                                // A failed or cancelled load falls back to the placeholder when
                                // one exists; otherwise the view keeps whatever the layout gave
                                // it.
                                if (view != null && Constants.urlPlaceholder != null) {
                                    ((ImageView) view).setImageBitmap(Constants.urlPlaceholder);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View view, Bitmap bmp) {
                                if (view != null) {
                                    if (bmp != null) {
                                        ((ImageView) view).setImageBitmap(bmp);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (view != null && Constants.urlPlaceholder != null) {
                                    ((ImageView) view).setImageBitmap(Constants.urlPlaceholder);
                                }
                            }
                        });
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is found by indexOf at click time, so it is the position of the
                    // first list element equal to this item.
                    fragment.menuClick(menuObj.getmenu_item_name(), arr_DashboardMenu.indexOf(menuObj));
                }
            });
            view.setVisibility(View.VISIBLE);
            view.setContentDescription(menuObj.getmenu_item_name());
        } else {
            // INVISIBLE rather than GONE, so the empty cell still takes up its column's space.
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
