/*
 * Grid adapter that shows each Category as a round menu item, with an image above its name.
 * getView inflates round_menu_item only when no view is recycled; it styles the label, fixes the
 * image size and stores the views in a ViewHolder under the R.string.holderTag key, and a recycled
 * view gets its holder back from that key. The image is loaded with Glide from the category's URL.
 * The placeholder is the Constants.urlPlaceholder bitmap when one is set and the launcher icon
 * otherwise, and the same choice is used when there is no URL.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewGrideAdapter extends BaseAdapter {
    private Context mContext;
    private List<Category> peopleObjects = new ArrayList<Category>();

    public CategoryViewGrideAdapter(Context context, List<Category> peopleObjects) {
        this.mContext = context;
        this.peopleObjects = peopleObjects;
    }

    @Override
    public int getCount() {
        return peopleObjects.size();
    }

    @Override
    public Category getItem(int position) {
        return peopleObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    private class ViewHolder {
        public ImageView ivPeople;
        public CustomTextView tvPeopleName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This first holder is replaced in both branches below.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.round_menu_item, null);
            holder = new ViewHolder();
            holder.ivPeople = (ImageView) convertView
                    .findViewById(R.id.business_icon_img);

            holder.tvPeopleName = (CustomTextView) convertView.findViewById(R.id.rnd_tv);
            holder.tvPeopleName.setTextColor(Constants.font_color);

            // The 8 is in raw pixels, since setPadding takes pixel values.
            holder.tvPeopleName.setPadding(0, 8, 0, 0);

            holder.tvPeopleName.setBackgroundColor(Color.TRANSPARENT);
            holder.tvPeopleName.setTypeFace("OpenSans-SemiBold.ttf");

            // The side of the square icon is 60 scaled by Global.density, so a density of 2.0
            // gives 120 by 120 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60 * Global.density), (int) (60 * Global.density));
            holder.ivPeople.setLayoutParams(params);


            // Stored under a keyed tag so the plain view tag stays free; the else branch reads it
            // back with the same key.
            convertView.setTag(R.string.holderTag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.holderTag);

        }
        Category bean = getItem(position);
        holder.tvPeopleName.setText(bean.getCategory_name());


        String url = bean.getCategory_image_url();
        // A null or empty URL skips Glide completely and shows the placeholder directly.
        if (url != null && !url.equalsIgnoreCase("")) {
            if (Constants.urlPlaceholder != null) {
                // With the custom bitmap as placeholder, this request sets no cross-fade and no
                // disk cache strategy.
                Glide.with(mContext).load(url).placeholder(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder)).into(holder.ivPeople);

            } else {
                // With no custom placeholder, the image fades in, DiskCacheStrategy.ALL caches
                // both the source and the transformed result, and the launcher icon shows while it
                // loads.
                Glide.with(mContext)
                        .load(url).
                        transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_launcher)
                        .into(holder.ivPeople);
            }

        } else {
            if (Constants.urlPlaceholder != null) {
                holder.ivPeople.setImageDrawable(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder));
            } else {
                holder.ivPeople.setImageResource(R.drawable.ic_launcher);
            }
        }
        return convertView;
    }

}
