/*
 * Binds each RequestPatrol in the inherited data list to a row_my_rp_request row, and turns the
 * two taps on a row into Bundles handed to interact. onCreateViewHolder inflates a row and caches
 * its four views in Holder. onBindViewHolder fills those views from the item at that position and
 * sets new click listeners on every bind. setOnClickListener replaces the old listener, so a
 * recycled row never reports the item it showed before. The receiver reads the keys action, data
 * and pos from the Bundle.
 */
package com.my.city.app.requestpatrol.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.requestpatrol.MyRequestPatrolRequestFragment;
import com.my.city.app.requestpatrol.model.RequestPatrol;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Rows of the user's request-patrol requests: id, address and the dates away. A tap on the row
 * reports "VIEW", a tap on its delete button "REMOVE", each with the request and its position.
 */
public class MyRPRequestAdapter extends ViewAdapter<RequestPatrol> {

    public MyRPRequestAdapter(FragmentActivity activity, MyRequestPatrolRequestFragment fragment) {
        super(activity, fragment);
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the recycler adds the row itself; parent is still passed
        // so the row's XML layout params take effect.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_rp_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, final int position) {
        final Holder h = (Holder) viewHolder;
        // The item and position are final so the two listeners below can capture them; each tap
        // reports the values from the latest bind.
        final RequestPatrol rp = data.get(position);
        h.id.setText(rp.getID());
        h.address.setText(rp.getFullAddress());
        // A null date formats as an empty string, so a request with no return date shows its
        // leaving date followed by " - " and nothing after it.
        h.dates.setText(date(rp.getDateOfLeaving()) + " - " + date(rp.getDateOfReturn()));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interact(bundle("VIEW", rp, position));
            }
        });
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interact(bundle("REMOVE", rp, position));
            }
        });
    }

    /**
     * Puts the action name, the whole request as a Serializable and its adapter position into a
     * new Bundle.
     */
    private static Bundle bundle(String action, RequestPatrol rp, int pos) {
        Bundle b = new Bundle();
        b.putString("action", action);
        b.putSerializable("data", rp);
        b.putInt("pos", pos);
        return b;
    }

    private static String date(Calendar c) {
        // Builds a new formatter on each call, in the device's default locale. A null Calendar
        // gives an empty string instead of an exception.
        return c == null ? "" : new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
    }

    /**
     * Finds the row's views once per inflated row so later binds need no tree search; the filling
     * is done by the adapter, so this holder's own bind method stays empty.
     */
    static class Holder extends BaseViewHolder<RequestPatrol> {
        final TextView id, address, dates;
        final View delete;

        Holder(View v) {
            super(v);
            id = v.findViewById(R.id.rp_id);
            address = v.findViewById(R.id.rp_address);
            dates = v.findViewById(R.id.rp_dates);
            delete = v.findViewById(R.id.delete);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, RequestPatrol data) {
        }
    }
}
