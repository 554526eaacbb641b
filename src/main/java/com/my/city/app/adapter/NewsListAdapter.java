/*
 * Fills a list of news rows, each showing a title, a day-prefixed date, the adapter-wide title as
 * its category, and an optional thumbnail. getView reuses rows through a Holder kept in the view
 * tag and sizes the thumbnail once per inflated row. Thumbnails come from the first
 * comma-separated URL in the item and are loaded by the shared Universal Image Loader instance.
 * Once a bitmap arrives, it is replaced by the result of Functions.getCroppedBitmap before
 * display. Rows with no thumbnail URL hide the image view entirely.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.beans.News;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflator;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Animation animation;
    Fragment frg;
    /**
     * Reassigned on every getView call, either to a new Holder or to the one read from the
     * recycled view's tag.
     */
    Holder h;
    String title = "";
    List<News> mNews_Content;
    private boolean isSocial;

    public NewsListAdapter(Context context, List<News> newsList, Fragment frg, String title,
                           boolean isSocial) {
        this.mNews_Content = newsList;
        this.context = context;
        this.frg = frg;
        this.title = title;
        this.isSocial = isSocial;
        this.inflator = LayoutInflater.from(context);
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.animation = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
    }

    public int getCount() {
        return this.mNews_Content.size();
    }

    public Object getItem(int position) {
        return this.mNews_Content.get(position);
    }

    public long getItemId(int position) {
        return this.mNews_Content.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflator.inflate(R.layout.news_item, null);
            this.h = new Holder();
            this.h.news_itm_title = (CustomTextView) convertView
                    .findViewById(R.id.news_itm_title);
            h.news_itm_date = (CustomTextView) convertView.findViewById(R.id.news_itm_date);
            h.news_itm_cat = (CustomTextView) convertView
                    .findViewById(R.id.news_itm_cat);
            h.news_itm_img = (ImageView) convertView
                    .findViewById(R.id.news_itm_img);
            LinearLayout.LayoutParams imgp = (LinearLayout.LayoutParams) h.news_itm_img.getLayoutParams();
            // The thumbnail is a fixed 65dp square, set only when the row is inflated; at density
            // 3 that is 195 by 195 px. Recycled rows keep this size.
            imgp.height = (int) (Global.density * 65);
            imgp.width = (int) (Global.density * 65);
            h.news_itm_img.setLayoutParams(imgp);
            convertView.setTag(h);
        } else
            h = (Holder) convertView.getTag();

        // Titles drop to one line when Constants.deviceMaxFontsSet is on and otherwise allow two.
        // The flag is checked on each bind, so recycled rows follow its current value.
        if (Constants.deviceMaxFontsSet)
            h.news_itm_title.setMaxLines(1);
        else h.news_itm_title.setMaxLines(2);

        if (!isSocial)
            h.news_itm_title.setText(mNews_Content.get(position).getNews_title());
        else
            h.news_itm_title.setText(mNews_Content.get(position).getNews_title());

        // With a placeholder image available, the options are rebuilt on every bind with the
        // arguments 68 and true. Without one, they are built once and reused.
        if (Constants.urlPlaceholder != null)
            options = Functions.getDisplayOptions(context, 68, true);
        else
            if (options == null)
                options = Functions.getDisplayOptions(
                        context, 0, false);
        // A non-empty thumbnail string makes the image visible again. This matters because a
        // recycled row may have been hidden by an earlier item with no thumbnail.
        if (!mNews_Content.get(position).getNews_thumb_image().equalsIgnoreCase("")) {
            h.news_itm_img.setVisibility(View.VISIBLE);

            String[] imageUrls = mNews_Content.get(position).getNews_thumb_image().toString().split(",");

            imageLoader.displayImage(imageUrls[0].toString(),
                    h.news_itm_img, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // view is the ImageView passed to displayImage. The cropped bitmap is
                            // sized from the loaded image's width.
                            if (view != null) {
                                Bitmap bitmap = Functions.getCroppedBitmap(loadedImage,
                                        loadedImage.getWidth());
                                ((ImageView) view).setImageBitmap(bitmap);
                                view.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {

                        }
                    });
        } else {
            h.news_itm_img.setVisibility(View.GONE);
        }

        // The date text is Utils.getDay of the raw date, a comma and a space, then the raw date
        // itself, so both parts come from the same string.
        String date = Utils.getDay(mNews_Content.get(position).getNews_date()) + ", " + mNews_Content.get(position).getNews_date();
        h.news_itm_date.setText(date);

        // Every row shows the same category, the title passed to the constructor.
        h.news_itm_cat.setText(title);

        return convertView;
    }

    private void initializeView(int position, Holder holder) {

    }

    private class Holder {
        CustomTextView news_itm_cat, news_itm_date;
        CustomTextView news_itm_title;
        ImageView news_itm_img;

    }
}
