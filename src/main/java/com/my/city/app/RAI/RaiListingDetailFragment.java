/*
 * Fills a read-only detail view from the ReportedIssue passed in the arguments. If anything fails
 * along the way, for example a missing argument or view, the error is logged and the views set so
 * far keep their values.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Functions;

/**
 * One issue of the community list or map (argument "reportedIssue"): its type, status, address,
 * date and description.
 */
public class RaiListingDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rai_listing_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ReportedIssue issue = (ReportedIssue) getArguments().getSerializable("reportedIssue");
            ((TextView) view.findViewById(R.id.tv_issueDetailName)).setText(issue.getIssue_name());
            TextView status = view.findViewById(R.id.tv_issueDetailStatus);
            status.setText(issue.getIssue_status());
            // The status is coloured with the issue's colour code. The view's current text colour
            // is passed as the second argument of getParseColor.
            status.setTextColor(Functions.getParseColor(issue.getIssue_status_colorcode(), status.getCurrentTextColor()));
            ((TextView) view.findViewById(R.id.tv_issueDetailAddress)).setText(issue.getIssue_address());
            // The submitted date is in seconds. Multiplying by the long 1000L gives milliseconds
            // without int overflow. The first two parts of the result are joined with a comma.
            String[] date = Functions.parseMillis(issue.getIssue_submitted_date() * 1000L);
            ((TextView) view.findViewById(R.id.tv_issueDetailDate)).setText(date[0] + ", " + date[1]);
            ((TextView) view.findViewById(R.id.tv_issueDetailDescription)).setText(issue.getIssue_description());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
