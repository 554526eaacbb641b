package com.my.city.app.rviewholder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Report;
import com.my.city.app.radapter.ViewAdapter;

/**
 * One row of my reports: the report's work order, category, status and last action date. A tap opens
 * the report ("open" with its position); the sync button of an unsent report asks to send it ("Sync");
 * the rating button of a report not yet rated opens its rating ("Review").
 */
public class MyReportRowViewHolder extends BaseViewHolder<Report> implements View.OnClickListener {
    private TextView tv_title, tv_id, tv_status, tv_date;
    private View ib_sync, btn_rate;
    private final ColorStateList defaultStatusColors;

    public MyReportRowViewHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_reportRowTitle);
        tv_id = itemView.findViewById(R.id.tv_reportRowId);
        tv_status = itemView.findViewById(R.id.tv_reportRowStatus);
        defaultStatusColors = tv_status.getTextColors();
        tv_date = itemView.findViewById(R.id.tv_reportRowDate);
        ib_sync = itemView.findViewById(R.id.ib_reportRowSync);
        btn_rate = itemView.findViewById(R.id.btn_reportRowRate);
        itemView.setOnClickListener(this);
        ib_sync.setOnClickListener(this);
        btn_rate.setOnClickListener(this);
    }

    public static BaseViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_report_rai, parent, false);
        MyReportRowViewHolder holder = new MyReportRowViewHolder(view);
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Report data) {
        try {
            String title = data.getReport_Category();
            if (title == null || title.length() == 0) {
                // a report kept on the device has no category, only its issue type
                title = data.getReport_issue_type();
            }
            if (data.getReport_SubCategory() != null && data.getReport_SubCategory().length() > 0) {
                title = title + " - " + data.getReport_SubCategory();
            }
            tv_title.setText(title);
            tv_id.setText(data.getDisplayWo());
            tv_status.setText(data.getReport_status());
            try {
                tv_status.setTextColor(Color.parseColor(data.getReport_status_color()));
            } catch (Exception e) {
                // no colour from the server: the default text colour is used
                tv_status.setTextColor(defaultStatusColors);
            }
            tv_date.setText(data.getReport_lastAction_date());
            ib_sync.setVisibility(data.getIsSync() ? View.GONE : View.VISIBLE);
            btn_rate.setVisibility(data.hasRated() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (getInteractionListener() == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("action", v == ib_sync ? "Sync" : v == btn_rate ? "Review" : "open");
        bundle.putInt("pos", getAdapterPosition());
        getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
    }
}
