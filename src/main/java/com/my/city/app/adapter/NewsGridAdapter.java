/*
 * Backs a grid of news entries, shown either as image thumbnails or as video tiles depending on
 * the isImage flag given at construction. getView inflates or reuses a cell, sizes its image,
 * loads the first thumbnail URL through the shared Universal Image Loader instance, and stores the
 * row position in the view's tag. The adapter itself is every cell's click listener. onClick reads
 * that tag back, then either opens the image gallery with the whole list placed in Constants.news
 * or, when online, starts the video activity with the item's YouTube URL.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.VideoViewAct;
import com.my.city.app.beans.News;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.newsImageGallery.NewsImageGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NewsGridAdapter extends BaseAdapter implements View.OnClickListener {

	private List<News> mNews_Content;
	private Context context;
	private LayoutInflater inflator;
	private DisplayImageOptions options;
	private boolean isImage = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Animation animation;
	private Fragment frg;
	private float density = 1;
	/**
	 * Shared across calls. getView refills its view fields from convertView on every bind, so it
	 * always points at the cell being bound rather than the one it was created with.
	 */
	Holder h;
	/**
	 * Set once the placeholder-aware display options exist, so while Constants.urlPlaceholder is
	 * non-null they are built only on the first bind.
	 */
	private boolean hasHolder = false;
	private int width = 0;
	private int pagerPosition;

	public NewsGridAdapter(Context context, int pagerPosition,
			List<News> newsList, Fragment frg, boolean isImage) {
		this.mNews_Content = newsList;
		this.context = context;
		this.frg = frg;
		this.isImage = isImage;
		this.pagerPosition = pagerPosition;
		inflator = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		density = context.getResources().getDisplayMetrics().density;
		// Cell side is a third of Global.screenWidth minus three 3dp margins. For example, screenWidth 1080 and
		// density 3 give margin 9 and width 360 - 27 = 333 px.
		int margin=(int) (3*Global.density);
		width = (int) ((Global.screenWidth / 3.0F) - (margin*3));
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	@Override
	public int getCount() {
		return mNews_Content.size();
	}

	@Override
	public Object getItem(int position) {
		return mNews_Content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mNews_Content.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.list_video_item, null);
			h = new Holder();
		}
		h.comn_ImageView = (ImageView) convertView
				.findViewById(R.id.comn_img_view);
		h.comn_playBt = (ImageView) convertView
				.findViewById(R.id.comn_play_bt);
		h.comn_VideoUrl = (CustomTextView) convertView
				.findViewById(R.id.comn_video_url);

		RelativeLayout.LayoutParams params = null;
		// Image cells are squares of the computed width, falling back to 100dp (300 px at density
		// 3) when width is not positive. Video cells span the parent and stand 175dp tall.
		if (isImage) {
			params = new RelativeLayout.LayoutParams((int) (width > 0 ? width
					: (100 * density)),
					(int) (width > 0 ? width : (100 * density)));
			h.comn_playBt.setVisibility(View.GONE);
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (175 * density));
			// setMargins takes pixels, so this is 4 px above and below at any density.
			params.setMargins(0, 4, 0, 4);
			h.comn_playBt.setVisibility(View.VISIBLE);
		}

		h.comn_ImageView.setLayoutParams(params);

		if (Constants.urlPlaceholder != null) {
			if (!hasHolder) {
				hasHolder = true;
				options = Functions
						.getDisplayOptions(context, 0,
								true);
			}
		} else if (options == null)
			options = Functions.getDisplayOptions(
					context, 0, false);

		// An empty thumbnail string shows the bundled no_image drawable. Otherwise only the first
		// comma-separated URL is loaded, trimmed of spaces, so "a.jpg, b.jpg" shows a.jpg.
		if (!mNews_Content.get(position).getNews_thumb_image().equalsIgnoreCase("")) {

			String[] imageUrls = mNews_Content.get(position).getNews_thumb_image().toString().split(",");
			if (!imageUrls[0].equalsIgnoreCase("")) {
				imageLoader.displayImage(imageUrls[0].toString()
						.trim(), h.comn_ImageView, options);
			} else {
				imageLoader.displayImage(imageUrls[0].toString()
						.trim(), h.comn_ImageView, options);
			}
		}

		else {
			h.comn_ImageView.setImageResource(R.drawable.no_image);
		}

		h.comn_VideoUrl.setText(mNews_Content.get(position).getNews_title());
		// onClick parses this tag back into the position, so the tag must stay the plain row
		// index.
		convertView.setTag(position);
		convertView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());

		if (isImage) {
			performNewsImageClick(position);
		} else {
			performNewsVideoClick(position);
		}
	}

	private void performNewsImageClick(int position) {
			Intent iBook = new Intent(context, NewsImageGallery.class);
			Bundle iBundle = new Bundle();

			iBundle.putInt("IMG_POSITION", position);
			iBook.putExtras(iBundle);
			// Constants.news hands the list to the gallery, which receives only the starting index
			// through IMG_POSITION. An empty list leaves Constants.news as it was.
			if (mNews_Content.size() > 0) {
				Constants.news = mNews_Content;
			}
			Constants.isImageGallery_Called = true;

			context.startActivity(iBook);
	}

	private void performNewsVideoClick(int position) {
		// Needs both a connection and a non-null URL. Otherwise a toast explains why nothing
		// opens.
		if (Constants.isOnline(context)) {
            if (mNews_Content.get(position).getNews_youtube_url() != null){
                Constants.isImageGallery_Called = true;
                Intent i = new Intent(context, VideoViewAct.class);
                i.putExtra("video_url", mNews_Content.get(position).getNews_youtube_url());
                context.startActivity(i);
            }else {
                Functions.showToast(
                        context, "Invalid Video URL.");
            }

		} else {
			Functions.showToast(
					context, "You are offline, Internet is required for this section");
		}
	}

	private class Holder {
		CustomTextView comn_VideoUrl;
		ImageView comn_ImageView, comn_playBt;
	}
}
