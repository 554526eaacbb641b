/*
 * Binds one IssueStatus to an inflated status-bar view. The constructor fills the name label, uses
 * the same name as the view's accessibility description, and registers itself as the view's click
 * handler. A tap passes the status and the position given at construction to whichever listener
 * was set most recently; taps before setStatusChangeListener, or after it is given null, do
 * nothing.
 */
package com.my.city.app.beans;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.R;

/**
 * One step of a report's status bar: the status's name under a dot. The activity showing it
 * listens for a tap through StatusChangeListener.
 */
public class IssueStatusView implements View.OnClickListener {

    public interface StatusChangeListener {
        void onStatusChanged(IssueStatus issueStatus, int openPopUp);
    }

    private final View view;
    private final IssueStatus issueStatus;
    private final int position;
    private StatusChangeListener statusChangeListener;

    public IssueStatusView(Context context, View view, IssueStatus issueStatus, int position) {
        this.view = view;
        this.issueStatus = issueStatus;
        this.position = position;
        // The view must contain tv_issueStatusName; otherwise findViewById returns null and
        // setText throws.
        TextView name = view.findViewById(R.id.tv_issueStatusName);
        name.setText(issueStatus.getName());
        view.setContentDescription(issueStatus.getName());
        view.setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    @Override
    public void onClick(View v) {
        if (statusChangeListener != null) statusChangeListener.onStatusChanged(issueStatus, position);
    }
}
