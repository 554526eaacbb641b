/*
 * A RecyclerView row that shows one image from a string address. Strings starting with "file" are
 * loaded by Universal Image Loader, and all others by Glide, with the launcher icon as placeholder
 * and error image, a cross-fade, and full disk caching. A click forwards the adapter position in a
 * Bundle to the holder's interaction listener. getInstance inflates view_holder_gallery and
 * attaches the activity, fragment, adapter and view type.
 */
package com.my.city.app.RAI.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryViewHolder extends BaseViewHolder<String> implements View.OnClickListener {

    Context mContext;
    private ImageView imageView;

    public GalleryViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        // The application context ties Glide loads to the app's lifetime rather than the
        // activity's.
        mContext = activity.getApplicationContext();
        initUI(itemView);
    }

    private void initUI(View itemView) {
        try {
            imageView = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position_, String data) {
        try {
            // A null data value throws here; the exception is caught and printed, and the image
            // view keeps its earlier content.
            String imageUrl = data;
            // Local files go through ImageLoader, remote URLs through Glide
            if (imageUrl.toLowerCase().startsWith("file")) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            } else {
                RequestBuilder<Drawable> load = Glide.with(mContext).load(imageUrl)
                        .error(R.drawable.ic_launcher)
                        .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_launcher);

                load.into(imageView);
            }
            // Numbered from one, so position 0 reads "Image 1".
            imageView.setContentDescription("Image " + (position_ + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Factory used by the adapter. It inflates against the parent without attaching, then hands
     * the holder its activity, fragment, adapter and view type.
     */
    public static GalleryViewHolder getInstance(ViewGroup parent, int viewType,
                                                FragmentActivity activity,
                                                Fragment fragment,
                                                RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_gallery, parent, false);
        GalleryViewHolder viewHolder = new GalleryViewHolder(holderView, activity);
        viewHolder.setActivity(activity);
        viewHolder.setFragment(fragment);
        viewHolder.setViewAdapter(viewAdapter);
        viewHolder.setViewType(viewType);
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        try {
            if (getInteractionListener() != null) {
                Bundle bundle = new Bundle();
                // Stored as a long under "position", so receivers must read it with getLong.
                bundle.putLong("position", getAdapterPosition());
                getInteractionListener().onInteraction(((ViewAdapter) getViewAdapter()), bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
