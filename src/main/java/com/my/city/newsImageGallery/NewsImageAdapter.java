/*
 * Creates one ImageView page per News item and loads the first URL of its comma-separated
 * news_thumb_image with Universal Image Loader. When that URL is empty, the page shows the
 * no_image drawable instead. The page view itself is the key object returned by instantiateItem,
 * which isViewFromObject compares and destroyItem removes.
 */
package com.my.city.newsImageGallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.my.city.app.R;
import com.my.city.app.beans.News;
import com.my.city.app.utils.Functions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * The pages of the news gallery: one page per news item, showing its first image whole.
 */
public class NewsImageAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<News> news;
    /** Whether the images are cropped to fill the page rather than shown whole. */
    private final boolean crop;
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public NewsImageAdapter(Activity activity, List<News> news, boolean crop) {
        this.activity = activity;
        this.news = news;
        this.crop = crop;
        // Initializes the shared loader from each new adapter; the library ignores, with a
        // warning, an init after the first.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        // CENTER_CROP fills the page and may cut edges; FIT_CENTER shows the whole image inside
        // it.
        image.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // "a.jpg, b.jpg" gives "a.jpg". An empty field, or one starting with a comma, gives "" and
        // the placeholder.
        String url = news.get(position).getNews_thumb_image().split(",")[0].trim();
        if (url.isEmpty()) {
            image.setImageResource(R.drawable.no_image);
        } else {
            imageLoader.displayImage(url, image, Functions.getDisplayOptions(activity, 0, false));
        }
        // Each page fills the pager in both directions.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
