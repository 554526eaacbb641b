/*
 * Binds one waste-zone entry into a list row and reports taps on that row to the adapter's
 * interaction listener. The static factory inflates the row layout and attaches the activity,
 * fragment, adapter and view type before the holder is used. Binding stores the item in a field so
 * the click handler can send it later. The two notification icons work as a pair, with exactly one
 * visible according to the item's notification preference.
 */
package com.my.city.app.wastercalendar.viewholder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

public class WasteZoneViewHolder extends BaseViewHolder<WasteAddressZone> implements View.OnClickListener {

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself. The setters must
     * run before any click, since onClick reads the adapter set here.
     */
    public static WasteZoneViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_waste_zone_view_holder, parent, false);
        WasteZoneViewHolder viewHolder = new WasteZoneViewHolder(v);

        viewHolder.setActivity(activity);
        viewHolder.setFragment(fragment);
        viewHolder.setViewAdapter(adapter);
        viewHolder.setViewType(viewType);
        return viewHolder;
    }

    private final LinearLayout mRow;
    private final TextView mTitle;
    private final TextView mDescription;
    private WasteAddressZone data;
    private final ImageView notification_on;
    private final ImageView notification_off;

    public WasteZoneViewHolder(View itemView) {
        super(itemView);

        mRow = itemView.findViewById(R.id.row);
        mTitle = itemView.findViewById(R.id.title);
        mDescription = itemView.findViewById(R.id.description);

        notification_on = itemView.findViewById(R.id.ic_notification_on);
        notification_off = itemView.findViewById(R.id.ic_notification_off);



    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i, WasteAddressZone item) {

        try {
            // Kept in a field because onClick runs later without an item argument, so a tap always
            // sends the item bound last.
            data = item;
            mRow.setOnClickListener(this);

            mTitle.setText(data.getWaste_calendar_category_name());
            mDescription.setText(data.getFrequency_desc());

            if(data.hasNotificationPref()){
                notification_on.setVisibility(View.VISIBLE);
                notification_off.setVisibility(View.GONE);
            }else{
                notification_on.setVisibility(View.GONE);
                notification_off.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            // Any failure while binding is only logged, so a bad item can leave the row showing
            // the text and icons of the previous item.
            Print.printMessage(e);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // The bundle carries the adapter position under "pos" and the bound item under "data".
            // The listener receives it along with the adapter cast to ViewAdapter.
            Bundle bundle = new Bundle();
            bundle.putInt("pos", super.getAdapterPosition());
            bundle.putSerializable("data", data);
            getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
