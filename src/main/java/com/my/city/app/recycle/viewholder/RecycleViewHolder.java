/*
 * Shows one Recycle item in a list row, with its image loaded through Glide and its title as text,
 * and reports taps on the row. getInstance inflates the row layout and hands the holder its
 * activity, fragment, adapter and view type. The constructor looks up the two views and makes the
 * holder the row's click listener. onBindViewHolder stores the item it binds, so a later tap wraps
 * that item in a Bundle under "data" and passes it, with the adapter, to the interaction listener.
 */
package com.my.city.app.recycle.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Recycle;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

public class RecycleViewHolder extends BaseViewHolder<Recycle> implements View.OnClickListener {

    /**
     * Taken from the parent's context in getInstance and used for every Glide request of this row.
     */
    Context mContext;

    /**
     * Last item bound to this row and the payload of onClick; it stays null until the first bind.
     */
    private Recycle data;
    private ImageView mImage;
    private TextView text1;


    public RecycleViewHolder(View view, Context mContext) {
        super(view);
        this.mContext = mContext;

        initUI(view);
    }

    private void initUI(View view) {
        try {


            mImage = view.findViewById(R.id.image1);
            text1 = view.findViewById(R.id.text1);


            // The whole row is the tap target, not just the image or the text.
            view.setOnClickListener(this);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position, Recycle data) {
        try {
            // Stored before any view work, so a tap still sends the newest item even if loading
            // the image or setting the title throws.
            this.data = data;
            // A null or empty image string skips the Glide load and clears the ImageView.
            if(data.getImage() != null && data.getImage().length() > 0){
                Glide.with(mContext).load(data.getImage()).into(mImage);
            } else {
                // Clearing cancels a load still pending from the row's previous item, so an old
                // image cannot arrive in the reused view later.
                Glide.with(mContext).clear(mImage);
                mImage.setImageDrawable(null);
            }
            text1.setText(data.getTitle());

        } catch (Exception e) {
            Print.log(e);
        }
    }

    public static RecycleViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment baseFragment, RecyclerView.Adapter<BaseViewHolder> adapter) {

        // Not attached here, because RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_holder_recycle, parent, false);
        RecycleViewHolder viewHolder = new RecycleViewHolder(view, parent.getContext());
        viewHolder.setActivity(activity);
        viewHolder.setFragment(baseFragment);
        viewHolder.setViewAdapter(adapter);
        viewHolder.setViewType(viewType);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        try {

            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);

            // With no listener set, a tap builds the bundle and then does nothing.
            if (getInteractionListener() != null) {
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }
}
