/*
 * Adapter for a report's history rows: the rows are the data list held by the ViewAdapter base,
 * and each holder comes from IssueHistoryViewHolder's factory with this adapter's activity and
 * fragment. It also holds one IssueBean, set by the owner and read back through getIssue.
 */
package com.my.city.app.RAI.adapter;

import android.view.ViewGroup;

import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;

/**
 * The rows of a report's history, each bound by IssueHistoryViewHolder.
 */
public class IssueHistoryAdapter extends ViewAdapter<HistoryObject> {

    public IssueHistoryAdapter(com.my.city.app.RAI.RAIReportDetailActivity owner) {
        // The owner is an activity, so the fragment slot of the base constructor is left null.
        super(owner, null);
    }

    @Override
    public String getTag() {
        return "IssueHistoryAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return IssueHistoryViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return data == null ? 0 : data.size();
    }

    private IssueBean issue;

    public IssueBean getIssue() {
        return issue;
    }

    public void setIssue(IssueBean issue) {
        this.issue = issue;
    }
}
