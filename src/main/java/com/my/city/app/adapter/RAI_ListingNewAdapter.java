/*
 * ArrayAdapter over reported issues with its own row layout. The resource id 0 goes to the base
 * class because getView always inflates the row itself. Each row shows the issue's name, status
 * and address, and colours the status text with the issue's colour code.
 */
package com.my.city.app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ReportedIssue;

import java.util.ArrayList;

/**
 * The community's reported issues: name, status (in its colour) and address.
 */
public class RAI_ListingNewAdapter extends ArrayAdapter<ReportedIssue> {

    public RAI_ListingNewAdapter(FragmentActivity activity, ArrayList<ReportedIssue> issues) {
        super(activity, 0, issues);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_community_issue_rai, parent, false);
        }
        // getItem reads from the list passed to the constructor.
        ReportedIssue issue = getItem(position);
        TextView name = convertView.findViewById(R.id.tv_issueRowName);
        TextView status = convertView.findViewById(R.id.tv_issueRowStatus);
        TextView address = convertView.findViewById(R.id.tv_issueRowAddress);
        name.setText(issue.getIssue_name());
        status.setText(issue.getIssue_status());
        address.setText(issue.getIssue_address());
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB, so #FF0000 paints the
        // status red. A null or malformed code throws; the exception is logged and the text colour
        // is left unchanged.
        try {
            status.setTextColor(Color.parseColor(issue.getIssue_status_colorcode()));
        } catch (Exception e) {
            Print.log(e);
        }
        return convertView;
    }
}
