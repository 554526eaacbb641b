/*
 * Builds holders through WasteZoneViewHolder.getInstance, passing the owner's activity and
 * fragment and the adapter itself. The rows come from the inherited data list.
 */
package com.my.city.app.wastercalendar.adaptor;

import android.view.ViewGroup;

import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;
import com.my.city.app.wastercalendar.viewholder.WasteZoneViewHolder;

/**
 * The rows of the waste zones of an address, each bound by WasteZoneViewHolder.
 */
public class WasteZoneAdaptor extends ViewAdapter<WasteAddressZone> {

    public WasteZoneAdaptor(com.my.city.app.wastercalendar.fragment.WasteCalendarFragment owner) {
        super(owner);
    }

    @Override
    public String getTag() {
        return "WasteZoneAdaptor";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing this lets each holder reach back to the adapter that created it.
        return WasteZoneViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list shows empty until data is set.
        return data == null ? 0 : data.size();
    }

}
