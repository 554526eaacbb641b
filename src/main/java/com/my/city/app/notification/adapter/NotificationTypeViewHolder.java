/*
 * Shows one notification type as a selectable filter row, with its text, an accessibility label,
 * and a background that marks the adapter's selected position. Clicking the row sends the adapter
 * and a Bundle holding the row's adapter position under "pos" to the holder's interaction
 * listener. getViewAdapter must return a NotificationTypeAdapter, because bind casts to it to read
 * the selection.
 */
package com.my.city.app.notification.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

public class NotificationTypeViewHolder extends BaseViewHolder<String> implements View.OnClickListener {
	private final ImageView mIcon;
	private final TextView mTitle;
	private final View mRow;

	public NotificationTypeViewHolder(View view) {
		super(view);
		mIcon = view.findViewById(R.id.icon);
		mTitle = view.findViewById(R.id.title);
		mRow = view.findViewById(R.id.row);
	}

	/**
	 * The adapter attached here is used by both bind and click through getViewAdapter.
	 */
	public static NotificationTypeViewHolder getInstance(ViewGroup parent, int viewType,
														   FragmentActivity context, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_notification_type, parent, false);
		NotificationTypeViewHolder holder = new NotificationTypeViewHolder(view);
		holder.setActivity(context);
		holder.setFragment(fragment);
		holder.setViewAdapter(adapter);
		holder.setViewType(viewType);
		return holder;
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, final int position, final String data) {
		try {
			mTitle.setText(data);
			//TODO :: Set Icons

			setAccessibleText();
			// The click listener is set on each bind, and onClick acts only when the clicked
			// view's id is the row id.
			mRow.setOnClickListener(this);

			// Only the row at getSelectedPosition gets the selected drawable. Every other row is
			// reset to the plain background, so recycled rows do not keep the highlight.
			if(((NotificationTypeAdapter)getViewAdapter()).getSelectedPosition() == position){
				mRow.setBackground(getContext().getDrawable(R.drawable.filter_btn_bg_select));
			} else {
				mRow.setBackgroundResource(R.drawable.filter_btn_bg);
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}

	}

	// =============================================================================================
	// TITLE :: Click Listener
	// =============================================================================================
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.row) {
				Bundle bundle = new Bundle();
				// getAdapterPosition is read at click time, so it reflects moves since binding,
				// unlike the position captured at bind.
				bundle.putInt("pos", getAdapterPosition());
				this.getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
			}
		} catch (Exception e) {
		}
	}

	private void setAccessibleText() {
		try {
			// The accessibility label is the same text shown in the title.
			mRow.setContentDescription(mTitle.getText());
		} catch (Exception e) {
			Print.printMessage(e);
		}

	}
}
