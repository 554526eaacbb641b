/*
 * Feeds a list view with either report categories or the subcategories of one category, depending
 * on which constructor runs, and narrows either list by name. getView fills a reused row from the
 * active list. It then asks the hosting fragment to mark the row selected or unselected, using
 * selection indices and lists kept in Constants, and greys out rows that may not be picked. A
 * row's plain tag holds its position while it is selectable and is set to null when it is blocked,
 * and the later colour steps read that tag. The filter searches copies taken at construction, then
 * swaps in the active list and redraws.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.RAI.LogIntoIssue;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.RAI.SubCategory_Fr;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RAI_categoryAdapter extends BaseAdapter implements Filterable {

    Context mContext;
    /**
     * When true, the category list drives every count, item, row and filter step; the subcategory
     * constructor always sets it false.
     */
    boolean isCategory;
    List<RaiSubcategory> mRaiSubcategories;
    List<RaiCategory> mRaiCategories;
    /**
     * Snapshot of the lists given at construction; filtering always searches these copies, so
     * narrowing the shown list never drops entries for good.
     */
    private final ArrayList<RaiCategory> mOrignalRaiCategories = new ArrayList<>();
    private final ArrayList<RaiSubcategory> mOrignalRaiSubcategories = new ArrayList<>();
    private RaiCategory parentRaiCategory = null;
    private boolean isEnable_custom_bg = false;
    private ItemFilter mFilter = new ItemFilter();
    private LayoutInflater inflater;
    Fragment mFragment;
    /**
     * Built from Constants.urlPlaceholder on the first category row that needs it, then reused for
     * every later row.
     */
    private BitmapDrawable bitmapDrawable = null;

    /**
     * Category mode when caller is true; only the category list and its snapshot are filled here.
     */
    public RAI_categoryAdapter(Context context, List<RaiCategory> category, Fragment fragment, boolean caller, boolean customTheme) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mRaiCategories = category;
        this.mOrignalRaiCategories.addAll(mRaiCategories);
        this.isCategory = caller;
        this.isEnable_custom_bg = customTheme;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Subcategory mode; only the subcategory list and its snapshot are filled, and the category
     * list is left unset.
     */
    public RAI_categoryAdapter(Context context, List<RaiSubcategory> subcat, RaiCategory parentRaiCategory, Fragment fragment, boolean customTheme) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mRaiSubcategories = subcat;
        this.mOrignalRaiSubcategories.addAll(mRaiSubcategories);
        this.isCategory = false;
        this.isEnable_custom_bg = customTheme;
        this.parentRaiCategory = parentRaiCategory;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (isCategory) {
            return mRaiCategories.size();
        } else {
            return mRaiSubcategories.size();
        }
    }

    @Override
    public Object getItem(int pos) {
        if (isCategory) {
            return mRaiCategories.get(pos);
        } else {
            return mRaiSubcategories.get(pos);
        }
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position in the currently filtered list, so the same entry gets a
        // different id once the filter narrows the list.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.rai_category_child, null);
            holder = new ViewHolder();

            holder.tvTitle = (CustomTextView) view.findViewById(R.id.category_title);
            holder.categoryIcon = (ImageView) view.findViewById(R.id.category_imgicon);
            holder.checkMark = (AppCompatImageView) view.findViewById(R.id.category_sel);

            // Text colour is set only when a row is first inflated, because customTheme is fixed
            // for the adapter's lifetime.
            if (isEnable_custom_bg) {
                holder.tvTitle.setTextColor(Constants.font_color);
            } else {
                holder.tvTitle.setTextColor(Color.BLACK);
            }
            // Stored under a resource-id key so the plain tag can later hold the position, or
            // null, without losing the holder.
            view.setTag(R.string.holderTag, holder);

        } else {
            holder = (ViewHolder) view.getTag(R.string.holderTag);
        }
        if (isCategory) {
            holder.tvTitle.setText(mRaiCategories.get(pos).getRai_cat_name());
            boolean isPlaceholder = false;
            // A placeholder bitmap in Constants takes priority; without one, rows fall back to the
            // bundled blank drawable with a cross-fade and full disk caching.
            if (Constants.urlPlaceholder != null) {
                isPlaceholder = true;
                if (bitmapDrawable == null)
                    bitmapDrawable = new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder);
            }
            if (!mRaiCategories.get(pos).getRai_cat_image().equals("")) {
                if (isPlaceholder && bitmapDrawable != null) {
                    Glide.with(mContext)
                            .load(mRaiCategories.get(pos).getRai_cat_image())
                            .placeholder(bitmapDrawable)
                            .into(holder.categoryIcon);
                } else {
                    Glide.with(mContext)
                            .load(mRaiCategories.get(pos).getRai_cat_image())
                            .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_blank)
                            .into(holder.categoryIcon);
                }
            } else {
                // Cancels any load still bound to this recycled icon, so an image requested for an
                // earlier row cannot arrive here after the static image is set.
                Glide.with(mContext).clear(holder.categoryIcon);
                if (isPlaceholder && bitmapDrawable != null) {
                    holder.categoryIcon.setImageDrawable(bitmapDrawable);
                } else {
                    holder.categoryIcon.setImageResource(R.drawable.ic_blank);
                }
            }
            holder.categoryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setText(mRaiSubcategories.get(pos).getRaiSubcat_name());
            holder.categoryIcon.setVisibility(View.GONE);
        }
        // The check mark starts hidden on every bind; the fragment's setSelected and setUnSelected
        // decide how a selected row looks.
        holder.checkMark.setVisibility(View.INVISIBLE);
        // The plain tag marks the row as selectable; the branches below replace it with null for
        // blocked rows.
        view.setTag(pos);
        // A selection index of -1 or below means nothing is chosen, so neither fragment callback
        // runs.
        if (isCategory && Constants.selCategory > -1) {
            if (Constants.selCategory == pos) {
                if (mFragment instanceof LogIntoIssue) {
                    ((LogIntoIssue) mFragment).setSelected(view, pos);
                } else if (mFragment instanceof RaiListing) {
                    ((RaiListing) mFragment).setSelected(view, pos);
                }
            } else {
                if (mFragment instanceof LogIntoIssue) {
                    ((LogIntoIssue) mFragment).setUnSelected(view);
                } else if (mFragment instanceof RaiListing) {
                    ((RaiListing) mFragment).setUnSelected(view);
                }
            }
        } else if (!isCategory && Constants.selSubcategory > -1) {
            // This branch casts the fragment to SubCategory_Fr without checking, so subcategory
            // mode expects that fragment type.
            if (Constants.selSubcategory == pos) {
                ((SubCategory_Fr) mFragment).setSelected(view, pos);
            } else {
                ((SubCategory_Fr) mFragment).setUnSelected(view, pos);
            }
        } else if (!isCategory && Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
            // With no single selected index but a list of chosen subcategories, the first chosen
            // entry is the reference for the type rules below.
            RaiSubcategory parentSubCatList = Constants.mSubcategoryList.get(0);

            // setUnSelected may run once for each non-matching entry before a match; on a match
            // setSelected runs last and the loop stops, so an id match (ignoring case) wins.
            for (RaiSubcategory mList : Constants.mSubcategoryList) {
                if (((RaiSubcategory) getItem(pos)).getId().equalsIgnoreCase(mList.getId())) {
                    ((SubCategory_Fr) mFragment).setSelected(view, pos);
                    break;
                } else {
                    ((SubCategory_Fr) mFragment).setUnSelected(view, pos);
                }
            }

            String parentRai_Type = parentSubCatList.getRaiSubcat_type();

            boolean hasAnyThirdPartyIssueType = false;
            String thirdPartyIssueCatId = "-1";

            // Finds the id of the first chosen third-party subcategory; the id stays "-1" and the
            // flag stays false if there is none.
            for (int p = 0; p < Constants.mSubcategoryList.size(); p++) {
                RaiSubcategory subCat = Constants.mSubcategoryList.get(p);

                if (subCat.isThirdPartyIssueType()) {
                    thirdPartyIssueCatId = subCat.getRaiSubcat_id();
                    hasAnyThirdPartyIssueType = true;
                    break;
                }
            }

            // True when the reference type matches one of three RAI_TYPE entries or is not blank,
            // so any non-blank type switches the restriction on.
            final boolean applyRestrictionIfMultiplePersonCanSelect = parentRai_Type.equalsIgnoreCase(Constants.RAI_TYPE[7]) ||
                    parentRai_Type.equalsIgnoreCase(Constants.RAI_TYPE[8]) ||
                    parentRai_Type.equalsIgnoreCase(Constants.RAI_TYPE[2]) ||
                    !parentRai_Type.trim().isEmpty();

            // A row whose type differs from the reference entry is greyed and tagged null.
            // Example: reference id "12", type "A" (non-blank): row "12"/"A" stays clear, row
            // "15"/"A" is greyed, and row "20"/"B" is greyed.
            if (parentSubCatList.getRaiSubcat_type().equalsIgnoreCase(((RaiSubcategory) getItem(pos)).getRaiSubcat_type())) {
                if (applyRestrictionIfMultiplePersonCanSelect && !((RaiSubcategory) getItem(pos)).getRaiSubcat_id().equalsIgnoreCase(parentSubCatList.getRaiSubcat_id())) {
                    view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
                    view.setTag(null);
                } else {
                    if (hasAnyThirdPartyIssueType) {
                        // When a third-party entry is chosen, a different third-party row is
                        // blocked, so only that one third-party subcategory stays available.
                        if (!((RaiSubcategory) getItem(pos)).getRaiSubcat_id().equalsIgnoreCase(thirdPartyIssueCatId) && ((RaiSubcategory) getItem(pos)).isThirdPartyIssueType()) {
                            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
                            view.setTag(null);
                        } else {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            } else {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
                view.setTag(null);
            }
        }
        if (isCategory) {
            // Offline rows that need login or location are greyed and made clickable, so the row
            // consumes the tap and the list's item click does not fire; other rows get a clear
            // background and pass taps through.
            boolean isOnCat = mRaiCategories.get(pos).getIsLoginRequired();
            if (!Constants.isOnline(mContext) && (isOnCat || mRaiCategories.get(pos).getLocation_required().equalsIgnoreCase("yes"))) {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
                view.setClickable(true);
            } else {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                view.setClickable(false);
            }
        }

        if (!isCategory) {
            // Only rows still tagged (not blocked above) are reset to clear here, so the grey set
            // by the type rules survives.
            if (view.getTag() != null)
                view.setBackgroundColor(Color.TRANSPARENT);
            // Offline rows that need login or location are greyed whether or not they were
            // blocked; the else branch clears only tagged rows, keeping blocked rows grey.
            if (!Constants.isOnline(mContext) && (mRaiSubcategories.get(pos).isLoginRequired() || mRaiSubcategories.get(pos).isLocationRequired())) {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
                view.setClickable(true);
            } else {
                if (view.getTag() != null)
                    view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                view.setClickable(false);
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Always the same filter instance, created with the adapter.
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lower-cased before contains, so an empty query matches every entry
            // and returns the full snapshot; "wa" matches "Water Leak".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (isCategory) {
                final ArrayList<RaiCategory> list = mOrignalRaiCategories;
                final int count = list.size();
                final ArrayList<RaiCategory> nlist = new ArrayList<RaiCategory>();
                RaiCategory filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getRai_cat_name().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            } else {
                final ArrayList<RaiSubcategory> list = mOrignalRaiSubcategories;
                final int count = list.size();
                final ArrayList<RaiSubcategory> nlist = new ArrayList<RaiSubcategory>();
                RaiSubcategory filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getRaiSubcat_name().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (isCategory) {
                // Only the active list is replaced; the snapshot stays intact, so a later, wider
                // query brings entries back.
                mRaiCategories = (ArrayList<RaiCategory>) results.values;
            } else {
                mRaiSubcategories = (ArrayList<RaiSubcategory>) results.values;
            }
            notifyDataSetChanged();
        }

    }

    private class ViewHolder {
        CustomTextView tvTitle;
        ImageView categoryIcon;
        AppCompatImageView checkMark;
        boolean isSet;
    }
}
