/*
 * Supplies grid cells for a list of categories, each showing the category name in the theme font
 * colour and an icon loaded with Glide from the category's image URL. The icon size is fixed in dp
 * and converted with the screen density captured at construction. The placeholder is
 * Constants.urlPlaceholder when set, otherwise the bundled launcher drawable.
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

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.List;

public class ReportMenuGridAdapter extends BaseAdapter {

	/**
	 * Pixels per dp, read once from the display metrics in the constructor.
	 */
	float density = 1;
	private Context context;
	List<Category> mCategories;
    private LayoutInflater inflator;
	Holder holder;
	Fragment frg;

	public ReportMenuGridAdapter(Context context, List<Category> catList, int show, Fragment frg) {
		this.density = (context.getResources().getDisplayMetrics().density);
		this.context = context;
		this.frg = frg;
		this.mCategories = catList;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Category, so callers must index the category
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		if (view == null) {
			view = inflator.inflate(R.layout.round_menu_item, null);
			holder = new Holder();
		}
		holder.iconView = (ImageView) view.findViewById(R.id.business_icon_img);
		holder.customTextView = (CustomTextView) view.findViewById(R.id.rnd_tv);
		holder.customTextView.setText(mCategories.get(position).getCategory_name().toString());
		holder.customTextView.setTextColor(Constants.font_color);

		// A 60 dp square converted to pixels: at density 2.0 the icon is 120 by 120 px, and the
		// int cast drops any fraction.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				(int) (60 * density),
				(int) (60 * density));
		// These padding values are raw pixels, not scaled by density.
		holder.customTextView.setPadding(0, 8, 0, 0);
		holder.customTextView.setBackgroundColor(Color.TRANSPARENT);
		holder.customTextView.setTypeFace("OpenSans-SemiBold.ttf");

		holder.iconView.setVisibility(View.VISIBLE);
		holder.iconView.setLayoutParams(param);

        String iconPath = mCategories.get(position).getCategory_image_url();
        // A null or empty URL skips Glide and shows the placeholder image directly.
        if(iconPath != null && !iconPath.equalsIgnoreCase("")) {
			// Each call wraps the shared placeholder bitmap in a new BitmapDrawable, using the
			// fragment's resources.
			if (Constants.urlPlaceholder != null) {
				Glide.with(context)
						.load(iconPath)
						.placeholder(new BitmapDrawable(frg.getResources(), Constants.urlPlaceholder))
						.into(holder.iconView);
			} else {
				Glide.with(context)
						.load(iconPath)
						.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_launcher)
						.into(holder.iconView);
			}
        } else {
			if (Constants.urlPlaceholder != null) {
				holder.iconView.setImageDrawable(new BitmapDrawable(frg.getResources(), Constants.urlPlaceholder));
			} else {
				holder.iconView.setImageResource(R.drawable.ic_launcher);
			}
		}

		return view;
	}

	private class Holder {
		ImageView iconView;
		CustomTextView customTextView;
	}
}
