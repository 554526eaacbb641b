/*
 * Binds a list of notification categories to RecyclerView rows, each with a name, a description
 * and a switch. The switch starts from the category's subscribed flag, and user toggles go to the
 * OnToggleChangeListener along with that row's category and the new state. The adapter keeps a
 * reference to the caller's list rather than a copy, so the caller must notify the adapter after
 * changing that list.
 */
package com.my.city.app.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.beans.ManageNotificationCategoryBean;

import java.util.List;

public class ManageNotificaitonAdapter extends RecyclerView.Adapter<ManageNotificaitonAdapter.MyViewHolder> {
    /**
     * Read on every call to getItemCount and onBindViewHolder, so it always reflects the list's
     * current contents.
     */
    private final List<ManageNotificationCategoryBean> mList;
    private final OnToggleChangeListener mListener;
    private final Context context;

    /**
     * The listener may be null, and switch changes are then ignored.
     */
    public ManageNotificaitonAdapter(Context context, List<ManageNotificationCategoryBean> mList, OnToggleChangeListener mListener) {
        this.context=context;
        this.mList = mList;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_manage_notificaiton, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // Final for lambda access
            ManageNotificationCategoryBean data = mList.get(position);
            holder.mTitle.setText(data.getName());
            holder.mDescription.setText(data.getDescription());

            // Detach the listener of a recycled row so setChecked does not report a toggle for the old item
            holder.notificationSwitch.setOnCheckedChangeListener(null);
            // Any nonzero subscribed value counts as on, so 2 turns the switch on just as 1 does.
            if (data.getIsSubscribed()==0) {
                holder.notificationSwitch.setChecked(false);
            } else {
                holder.notificationSwitch.setChecked(true);
            }

            //Toggle Listener
            holder.notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The listener is attached after setChecked, so the bind itself is never reported
                // and only user toggles reach it. The lambda captures this row's category.
                if (mListener != null) {
                    mListener.onNotificationToggle(data, isChecked);
                }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return mList.size();
    }


    /**
     * Looks up the three child views once per inflated row so that binding does not repeat
     * findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle, mDescription;
        SwitchCompat notificationSwitch;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle=itemView.findViewById(R.id.notification_title);
            mDescription=itemView.findViewById(R.id.notification_description);
            notificationSwitch=itemView.findViewById(R.id.notification_switch);
        }
    }

    /**
     * Receives the bound category and the switch's new state. The adapter never updates the
     * category's subscribed flag itself.
     */
    public interface OnToggleChangeListener {
        void onNotificationToggle( ManageNotificationCategoryBean notificationBean, boolean isChecked  );
    }
}
