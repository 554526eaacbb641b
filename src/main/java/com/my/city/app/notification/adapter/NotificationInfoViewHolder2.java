/*
 * Binds a swipeable notification row whose right edge pulls out a bottom panel, and shows a
 * section header at fixed positions. getInstance inflates the row and attaches the activity,
 * fragment, adapter and view type. The constructor caches the child views and the header's layout
 * text. onBindViewHolder sets up the swipe, builds the accessibility text from whatever the views
 * currently hold, and picks the header by position alone; the bound Notification2 is never read.
 */
package com.my.city.app.notification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Notification2;
import com.my.city.app.rviewholder.BaseViewHolder;

public class NotificationInfoViewHolder2 extends BaseViewHolder<Notification2> implements
        View.OnClickListener {
    private final FrameLayout mIcon;
    private final TextView mTitle;
    private final TextView description;
    private final TextView mDateAgo;
    private final TextView mSectionText;
    /**
     * Captured before any bind so that position 0 can restore this text after a recycled row has
     * shown "older".
     */
    private final CharSequence mSectionDefaultText;
    private final View mRow;
    private final CardView mRowNotification;
    private final SwipeLayout swipeLayout;
    private final View bottomWrapper;

    AppCompatActivity activity;

    /**
     * The context argument is not stored here; getInstance passes it to setActivity.
     */
    public NotificationInfoViewHolder2(View view, FragmentActivity context) {
        super(view);
        mIcon = (FrameLayout) view.findViewById(R.id.icon);
        mTitle = (TextView) view.findViewById(R.id.title);
        mDateAgo = view.findViewById(R.id.date);
        description = (TextView) view.findViewById(R.id.description);
        mRow = view.findViewById(R.id.row);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        bottomWrapper = (View) view.findViewById(R.id.bottom_wrapper);
        mSectionText = (TextView) view.findViewById(R.id.notification_section);
        mSectionDefaultText = mSectionText.getText();
        mRowNotification = (CardView) view.findViewById(R.id.row_notification);

    }

    public static NotificationInfoViewHolder2 getInstance(ViewGroup parent, int viewType,
                                                          FragmentActivity context, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .lyt_notification_info_view_holder2, parent, false);
        NotificationInfoViewHolder2 holder = new NotificationInfoViewHolder2(view, context);
        holder.setActivity(context);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position, final Notification2 data) {
        try {
            // With PullOut, the bottom panel moves in together with the row as it is dragged.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Runs on each bind, including rebinds of a recycled row.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper);
            // Taps on the panel go to this holder's onClick.
            bottomWrapper.setOnClickListener(this);

            mRowNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only records the activity from the tapped view; no navigation follows.
                    activity = (AppCompatActivity) view.getContext();
                }
            });

            // Uses whatever texts the views hold at this point, since this bind does not set the
            // title, date or description.
            setAccessibleText();
            // Position 0 shows the layout's header text and position 2 shows the older string.
            // Position 1 and positions 3 onward hide the header.
            if (position == 0) {
                mSectionText.setVisibility(View.VISIBLE);
                mSectionText.setText(mSectionDefaultText);
            } else if (position == 2) {
                mSectionText.setVisibility(View.VISIBLE);
                mSectionText.setText(getContext().getString(R.string.older));
            } else {
                mSectionText.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // Exceptions are logged, and the steps after the failing one are skipped.
            Print.printMessage(e);
        }

    }

    private void openNotificationDetailPage() {

    }

    @Override
    public void onClick(View view) {

    }

    private void setAccessibleText() {
        try {
            // Date, title and description go on separate lines and are set on the row view, not on
            // the card.
            String title = mDateAgo.getText() + "\n" + mTitle.getText() + "\n  " + description.getText();
            mRow.setContentDescription(title);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }
}
