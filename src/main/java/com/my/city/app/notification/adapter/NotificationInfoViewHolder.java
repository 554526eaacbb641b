/*
 * Shows one notification in a card row with its title, a relative age ("today", "yesterday" or "N
 * days ago"), read or unread colours, and an "older" section header before the first row more than
 * seven days old. getInstance inflates the row and attaches the activity, fragment, adapter and
 * view type. onBindViewHolder then fills the row from a NotificationBean and reads the previous
 * row from the adapter's data to decide the header. Tapping the card takes the activity from the
 * clicked view and replaces the content frame with a NotificationDetailFragment that carries the
 * bean and the shown age, added to the back stack.
 */
package com.my.city.app.notification.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.notification.NotificationDetailFragment;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Utils;

public class NotificationInfoViewHolder extends BaseViewHolder<NotificationBean> implements
        View.OnClickListener {
    private NotificationBean data;
    private FrameLayout mIcon;
    private TextView mTitle;
    private TextView description;
    private TextView mDaysAgo;
    private TextView mSectionText;
    private CardView mRowNotification;
    /**
     * Set only when the card is tapped, from the clicked view's context, and read right after by
     * openNotificationDetailPage.
     */
    AppCompatActivity activity;

    /**
     * The context argument is not stored here; getInstance passes it to setActivity instead.
     */
    public NotificationInfoViewHolder(View view, FragmentActivity context) {
        super(view);
        mIcon = (FrameLayout) view.findViewById(R.id.icon);
        mTitle = (TextView) view.findViewById(R.id.notification_title);
        mDaysAgo = view.findViewById(R.id.notification_date);
        description = (TextView) view.findViewById(R.id.notification_description);
        mSectionText = (TextView) view.findViewById(R.id.notification_section);
        mRowNotification = (CardView) view.findViewById(R.id.row_notification);

    }

    /**
     * The setters give the holder the adapter and other references that later calls such as
     * getViewAdapter depend on.
     */
    public static NotificationInfoViewHolder getInstance(ViewGroup parent, int viewType,
                                                         FragmentActivity context, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
               .lyt_notification_info_view_holder, parent, false);
        NotificationInfoViewHolder holder = new NotificationInfoViewHolder(view, context);
        holder.setActivity(context);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position, final NotificationBean data) {
        // Any exception, such as a non-numeric timestamp, is logged, and binding stops at that
        // step.
        try {
            // Display Title
            if (data.getTitle() != null && data.getTitle().length() > 0) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(data.getTitle());
            } else {
                // The text is cleared rather than the view hidden, so a recycled row never keeps
                // another notification's title; visibility is left as it was.
                mTitle.setText("");
            }

            // The age is reset first so that if timestamp parsing throws below, the row shows no
            // stale age from an earlier item.
            mDaysAgo.setText("");
            // The view's context must be an AppCompatActivity for this cast. The age label is read
            // at tap time, so the detail page gets the formatted label rather than the raw
            // timestamp.
            mRowNotification.setOnClickListener(v -> {
                activity = (AppCompatActivity) v.getContext();
                openNotificationDetailPage(data, mDaysAgo.getText().toString());
            });

            // Setting up notification colour ( read/unread)
            if ("1".equalsIgnoreCase(data.getIsRead())) {
                // An isRead value of "1" marks the row as read. Any other value, including null,
                // gets the white unread style.
                mRowNotification.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.notification_cell_gray_bg));
                mTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.notification_cell_text ));
                mDaysAgo.setTextColor(ContextCompat.getColor(getContext(),R.color.notification_cell_text ));
            } else {
                mRowNotification.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                mTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.black ));
                mDaysAgo.setTextColor(ContextCompat.getColor(getContext(),R.color.default_gray_text ));
            }

            // Display how many days ago
            String strDays = Utils.daysCalculation(Long.parseLong(data.getTimestamp()));
            // The day count is text that is later passed to Integer.parseInt. "0" and "1" get
            // string resources, while a value such as "5" becomes "5 days ago".
            if (strDays.equalsIgnoreCase("0"))
                mDaysAgo.setText(getContext().getString(R.string.today));
            else if (strDays.equalsIgnoreCase("1")) {
                mDaysAgo.setText(getContext().getString(R.string.yesterday));
            } else {
                mDaysAgo.setText(strDays + " days ago");
            }

            // Runs after the age text is set, so the description includes the age.
            setAccessibleText();
            // Rows up to 7 days old hide the header. Of the rows over 7 days, only the first one,
            // whose row above is newer or missing, shows "older".
            if (Integer.parseInt(strDays) <= 7) {
                mSectionText.setVisibility(View.GONE);

            } else if (position == 0 || Integer.parseInt(Utils.daysCalculation(Long.parseLong(
                    ((ViewAdapter<NotificationBean>) getViewAdapter()).getData().get(position - 1).getTimestamp()))) <= 7) {
                // With ages 3, 9 and 12 at positions 0 to 2, only position 1 shows the header:
                // position 0 is within 7 days, and the row above position 2 is 9 days old.
                mSectionText.setVisibility(View.VISIBLE);
                mSectionText.setText(getContext().getString(R.string.older));

            } else {
                mSectionText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    private void openNotificationDetailPage(NotificationBean notificationBean, String notification_date) {
        // Create Bundle for passing data to fragment
        try {
            // The detail fragment receives the bean under "NotificationBean" and the age label
            // under "date".
            Bundle bundle = new Bundle();
            bundle.putSerializable("NotificationBean", notificationBean);
            bundle.putSerializable("date", notification_date);
            Fragment fg = new NotificationDetailFragment();
            fg.setArguments(bundle);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // content_frame must exist in the activity's layout. addToBackStack lets Back return
            // to the list.
            transaction.replace(R.id.content_frame, fg);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            // Failures here, such as a null activity, are logged rather than thrown.
            Print.log(e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void setAccessibleText() {
        try {
            // The content description reads the age, then the title, one per line.
            String title = mDaysAgo.getText() + "\n" + mTitle.getText();
            mRowNotification.setContentDescription(title);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }
}
