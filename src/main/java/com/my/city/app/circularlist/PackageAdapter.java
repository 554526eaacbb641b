/*
 * Supplies dashboard menu rows, each an icon and a label, to a RecyclerView. A null entry in the
 * menu list becomes an invisible zero-size spacer row; every other entry gets the circle_list_item
 * layout filled from its DashboardMenu. Binding stores the row index under key_position on the row
 * and on both child views. Taps on the icon or label go to a single OnCircleItemClickListener,
 * which can find the row from the tag of the view it receives.
 */
package com.my.city.app.circularlist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> implements View.OnClickListener {

    private static final int VIEW_TYPE_SPACER   = 0;
    private static final int VIEW_TYPE_NORMAL   = 1;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private OnCircleItemClickListener mOnCircleItemClickListener;
    /**
     * The constructor initializes this shared singleton with a default configuration.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    List<DashboardMenu> dashboardMenus;

    public PackageAdapter(@NonNull Context context, List<DashboardMenu> dashboardMenuList) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
        imageLoader.init(config);
        dashboardMenus = dashboardMenuList;
    }

    public int getCount() {
        return dashboardMenus.size();
    }

    /**
     * Wraps the position modulo the list size; for example, 5 items and position 7 give item 2.
     * Returns null for an empty list and for a null entry, which getItemViewType turns into a
     * spacer.
     */
    public DashboardMenu getItem(int position) {
        if(dashboardMenus.size() > 0)
            return dashboardMenus.get(position % dashboardMenus.size());
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the item or its menu item id is null; otherwise the item's id string is
        // parsed, and a non-numeric id throws NumberFormatException.
        DashboardMenu dashboardMenu = getItem(position);
        if(dashboardMenu != null && dashboardMenu.getmenu_item_id() != null)
            return Long.parseLong(dashboardMenu.getId());
        else
            return 0;
    }

    /**
     * Converts dp to pixels using the display density, truncating any fraction.
     */
    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A spacer is a plain transparent 0x0 View, so it takes no space in the list.
        if (viewType == VIEW_TYPE_SPACER) {
            View view = new View(parent.getContext());
            int width = 0;
            int height = 0;
            view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
            view.setAlpha(0f);
            return new SpacerViewHolder(view);
        } else { // VIEW_TYPE_NORMAL
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.circle_list_item, parent, false);
            return new ViewHolder(view);
        }
    }

    // Spacer ViewHolder with no child views
    public static class SpacerViewHolder extends ViewHolder {
        /**
         * The spacer view is not a ViewGroup, so the inherited findViewById lookups leave all four
         * holder fields null; onBindViewHolder never touches them for spacers.
         */
        public SpacerViewHolder(View itemView) {
            super(itemView);
            // No views to bind as this is a spacer
        }
    }

    // ViewHolder that binds the item views
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mAppName;
        ConstraintLayout rl_main;
        FrameLayout fl_main;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mAppName = itemView.findViewById(R.id.label_app_name);
            rl_main = itemView.findViewById(R.id.rl_main);
            fl_main = itemView.findViewById(R.id.fl_main);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Spacer rows are left unbound here because their holder fields are null.
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_SPACER) {
            // Spacer items have no data
        } else {
            // Bind data for normal items
            View view = holder.itemView;
            DashboardMenu app = dashboardMenus.get(position);

            // The parent at bind time and the row index are stored as tags for code that later
            // receives only a view. Examples are CircularViewModifier reading key_position and
            // click handlers receiving the icon or label.
            ViewParent tag = view.getParent();
            view.setTag(R.id.key_parent, tag);
            view.setTag(R.id.key_position, position);
            holder.mAppName.setTag(R.id.key_position, position);
            holder.mIcon.setTag(R.id.key_position, position);
            holder.mAppName.setTextColor(Constants.font_color);

            holder.mAppName.setOnClickListener(this);
            holder.mIcon.setOnClickListener(this);
            int scaledSizeInPixels;
            // Constants.tab_size_icon is in dp, and +0.5 rounds to the nearest pixel; for example,
            // 48 dp at density 2.0 gives 96 px. At 0 or less, the layout's own icon size is kept.
            if(Constants.tab_size_icon > 0) {
                float density = holder.mIcon.getContext().getResources().getDisplayMetrics().density;
                scaledSizeInPixels = (int) (Constants.tab_size_icon * density + 0.5f);
                ViewGroup.LayoutParams layoutParams = holder.mIcon.getLayoutParams();
                layoutParams.width = scaledSizeInPixels;
                layoutParams.height = scaledSizeInPixels;
                holder.mIcon.setLayoutParams(layoutParams);
            }

            // Every branch sets visibility and content description explicitly because holders are
            // reused; skipping one could leave another item's icon or label showing.
            if (app != null) {
                if(app.getmenu_item_icon() != null) {
                    holder.mIcon.setVisibility(View.VISIBLE);

                    // Glide shows Constants.urlPlaceholder while loading and again if the load
                    // fails. It caches both the source and the resized image on disk.
                    Glide.with(holder.mIcon)
                            .load(app.getmenu_item_icon())
                            .placeholder(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder))
                            .error(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.mIcon);
                }else{
                    holder.mIcon.setVisibility(View.INVISIBLE);
                }
                if(app.getmenu_item_name() != null && app.getmenu_item_name().length() > 0) {
                    holder.mAppName.setText(app.getmenu_item_name());
                    holder.mAppName.setVisibility(View.VISIBLE);
                    view.setContentDescription(app.getmenu_item_name());
                }else{
                    holder.mAppName.setVisibility(View.INVISIBLE);
                    view.setContentDescription("");
                }
            } else {
                holder.mIcon.setImageDrawable(null);
                holder.mAppName.setText(null);
                holder.mIcon.setVisibility(View.INVISIBLE);
                holder.mAppName.setVisibility(View.INVISIBLE);
                view.setContentDescription("");
            }
            holder.mAppName.setMaxLines(2);

            // When the device maximum font flag is set, the frame, the row and the label get a 20
            // dp left inset, and both containers are widened to the full screen width.
            if(Constants.deviceMaxFontsSet) {
                int paddingPLD = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, holder.itemView.getContext().getResources().getDisplayMetrics());
                holder.fl_main.setPadding(paddingPLD, 0, 0, 0);
                int deviceWidth = holder.itemView.getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams rlMainParams = holder.fl_main.getLayoutParams();
                rlMainParams.width = deviceWidth;
                holder.fl_main.setLayoutParams(rlMainParams);
                ViewGroup.LayoutParams rlMainParams2 = holder.rl_main.getLayoutParams();
                rlMainParams2.width = deviceWidth;
                holder.rl_main.setLayoutParams(rlMainParams2);
                holder.mAppName.setPadding(paddingPLD, 0, 0, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dashboardMenus.size();
    }

    /**
     * A null from getItem means either an empty list or a null entry; both become spacer rows.
     */
    @Override
    public int getItemViewType(int position) {
        // Items without data are shown as spacers
        if (getItem(position) == null) {
            return VIEW_TYPE_SPACER;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public void onClick(View view) {

        // The listener always receives a null adapter; any exception it throws is logged and not
        // rethrown.
        try {
            if (mOnCircleItemClickListener != null) {
                mOnCircleItemClickListener.onClick(view, null);
            }
        }catch (Exception e){
            Print.log(e);
        }

    }

    public void setOnCircleItemClickListener(OnCircleItemClickListener pCircleItemClickListener) {
        mOnCircleItemClickListener = pCircleItemClickListener;
    }

    public interface OnCircleItemClickListener {
        public void onClick(View v, BaseAdapter adapter);
    }

}
