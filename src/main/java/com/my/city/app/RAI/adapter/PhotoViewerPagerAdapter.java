/*
 * Pages through a list of photo addresses with one ImageView per page. The ViewPager creates each
 * page through instantiateItem and drops it through destroyItem. Each address picks its loader by
 * prefix: one starting with "file" in any case goes to Universal Image Loader, and every other
 * address goes to Glide with the launcher icon as the error image. The list is held, not copied,
 * so a change to it needs notifyDataSetChanged before the pager sees it.
 */
package com.my.city.app.RAI.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.my.city.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photos of a report, one page each: local files through ImageLoader, URLs through Glide.
 */
public class PhotoViewerPagerAdapter extends PagerAdapter {
    private final ArrayList<String> photos;

    public PhotoViewerPagerAdapter(ArrayList<String> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a view matches only its own
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The label counts from one, so position 0 reads "Image 1".
        imageView.setContentDescription("Image " + (position + 1));
        String url = photos.get(position);
        // The prefix is lowercased first, so "FILE:" and "file:" both take the local loader, and
        // any other scheme goes to Glide.
        if (url.toLowerCase().startsWith("file")) {
            ImageLoader.getInstance().displayImage(url, imageView);
        } else {
            Glide.with(container.getContext()).load(url).error(R.drawable.ic_launcher).into(imageView);
        }
        // The view must be in the container before it is returned, as PagerAdapter requires.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
