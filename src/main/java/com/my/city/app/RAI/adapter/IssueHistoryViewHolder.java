/*
 * A RecyclerView row for one history entry of an issue, showing the title, staff name, details, a
 * formatted time, and a horizontal gallery of images uploaded by staff. onBindViewHolder stores
 * the entry in historyObject, which the attachment button, gallery taps and row actions all read
 * later. Delete, sync and open-external clicks go to the adapter's interaction listener with an
 * "action" string, the entry and its position. Attachment and gallery taps instead open
 * PhotoViewerActivity directly. Most methods catch and print exceptions, so a failure partway
 * through a bind leaves the remaining views as they were.
 */
package com.my.city.app.RAI.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.RAI.PhotoViewerActivity;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IssueHistoryViewHolder extends BaseViewHolder<HistoryObject> implements View.OnClickListener {
    private ArrayList<String> photoGalleryList;
    private HistoryObject historyObject;
    private CustomTextView tvHistoryTitle, tvDisplaYDate, tvStaffName, tvDetails;
    private View tv_historyDetailsContainer;
    private ImageButton ib_attachment, ib_shareCitizen;
    private RecyclerView gallery;
    private View ib_syncFailedView, ib_delete, openExternal;

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    /**
     * Abbreviated month, day, two spaces, then 12-hour time with an AM/PM marker, using the
     * default locale and time zone.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM dd  hh:mm a");


    public IssueHistoryViewHolder(View itemView) {
        super(itemView);
        initUI(itemView);
    }

    private void initUI(View itemView) {
        try {
            tvHistoryTitle = itemView.findViewById(R.id.tv_historyTitle);
            tvDisplaYDate = itemView.findViewById(R.id.tv_historyDisplayDate);
            tvStaffName = itemView.findViewById(R.id.tv_historyStaffName);
            tvDetails = itemView.findViewById(R.id.tv_historyDetails);
            tv_historyDetailsContainer = itemView.findViewById(R.id.tv_historyDetailsContainer);
            ib_attachment = itemView.findViewById(R.id.ib_attachment);
            ib_shareCitizen = itemView.findViewById(R.id.ib_shareCitizen);
            gallery = itemView.findViewById(R.id.gallery);
            ib_syncFailedView = itemView.findViewById(R.id.ib_syncFailed);
            ib_delete = itemView.findViewById(R.id.ib_delete);
            openExternal = itemView.findViewById(R.id.openExternal);
            // A horizontal layout manager lets the staff upload thumbnails scroll sideways inside
            // the row.
            LinearLayoutManager layoutManager_ = new LinearLayoutManager(getContext());
            layoutManager_.setOrientation(LinearLayoutManager.HORIZONTAL);
            gallery.setLayoutManager(layoutManager_);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position_, HistoryObject data) {
        try {
            // Rebound on every bind because recycled holders are reused for different entries. The
            // historyObject assignment below is what the clicks later read.
            ib_delete.setOnClickListener(this);
            openExternal.setOnClickListener(this);
            ib_syncFailedView.setOnClickListener(this);
            historyObject = data;
            // Synced entries hide delete and unsynced entries show it, while the sync-failed view
            // is hidden either way.
            if (data.getIsSync()) {
                ib_syncFailedView.setVisibility(View.GONE);
                ib_delete.setVisibility(View.GONE);
            } else {
                ib_syncFailedView.setVisibility(View.GONE);
                ib_delete.setVisibility(View.VISIBLE);
            }
            // Reads historyObject, so it must run after the assignment above.
            setAttachement();
            // Uses the same non-empty uploads test as the gallery, so the attachment button and
            // the gallery appear together.
            if (data.getArrStaffUpload() != null && data.getArrStaffUpload().size() > 0) {
                ib_attachment.setVisibility(View.VISIBLE);
            } else {
                ib_attachment.setVisibility(View.GONE);
            }
            ib_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("HistoryObject", historyObject);
                    if (getViewAdapter() instanceof IssueHistoryAdapter) {
                        // The toolbar title is the issue's report id when the row belongs to an
                        // IssueHistoryAdapter, and empty otherwise.
                        bundle.putString("toolbarTitle", ((IssueHistoryAdapter) getViewAdapter()).getIssue().getReport_id());
                    } else {
                        bundle.putString("toolbarTitle", "");
                    }
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
            if (data != null) {
                tvHistoryTitle.setText(data.getHistoryTitle().trim());
                // The timestamp is in seconds. Multiplying by the long 1000L keeps the maths in
                // long, so 2,147,484 seconds gives 2,147,484,000 ms instead of wrapping as an int
                // would.
                String res[] = Functions.parseMillis(data.getTimestamp() * 1000L);
                tvDisplaYDate.setText((res[0] + ", " + res[1]).toUpperCase());
                tvStaffName.setText(data.getHistorystaffName().trim());
                tvDetails.setText(data.getHistoryDetails().trim());
                if (data.getShare_citizen() != null && data.getShare_citizen().equalsIgnoreCase("yes")) {
                    ib_shareCitizen.setVisibility(View.GONE);
                } else {
                    ib_shareCitizen.setVisibility(View.GONE);
                }

                // This dateFormat2 text is what the row finally shows, replacing the value set
                // from parseMillis above.
                tvDisplaYDate.setText(dateFormat2.format(new Date(data.getTimestamp() * 1000L)));

                // Checks the text view after it is set, so details that are only whitespace also
                // hide the container.
                if (tvDetails.getText().toString().trim().length() == 0) {
                    tv_historyDetailsContainer.setVisibility(View.GONE);
                } else {
                    tv_historyDetailsContainer.setVisibility(View.VISIBLE);
                }
                if (data.hasExternalURL()) {
                    openExternal.setVisibility(View.VISIBLE);
                } else {
                    openExternal.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the gallery and builds its adapter only when the entry has uploads. Otherwise the
     * gallery is hidden and any earlier adapter stays attached.
     */
    private void setAttachement() {
        try {
            photoGalleryList = historyObject.getArrStaffUpload();
            if (photoGalleryList != null && photoGalleryList.size() > 0) {
                gallery.setVisibility(View.VISIBLE);
                setGalleryAdapter();
            } else {
                gallery.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new GalleryAdapter is built on each bind, with the upload address strings as its items.
     */
    private void setGalleryAdapter() {
        try {
            GalleryAdapter galleryAdapter = new GalleryAdapter(getActivity());
            galleryAdapter.setData(photoGalleryList);
            galleryAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter viewAdapter, Bundle bundle_) {
                    try {
                        Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
                        // The bundle that arrives from the gallery row is reused, with the entry
                        // and toolbar title added before PhotoViewerActivity starts.
                        bundle_.putSerializable("HistoryObject", historyObject);
                        if (getViewAdapter() instanceof IssueHistoryAdapter) {
                            bundle_.putString("toolbarTitle", ((IssueHistoryAdapter) getViewAdapter()).getIssue().getReport_id());
                        } else {
                            bundle_.putString("toolbarTitle", "");
                        }
                        intent.putExtras(bundle_);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            gallery.setAdapter(galleryAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static IssueHistoryViewHolder getInstance(ViewGroup parent, int viewType,
                                                     FragmentActivity activity,
                                                     Fragment fragment,
                                                     RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_item_history_issue, parent, false);
        IssueHistoryViewHolder viewHolder = new IssueHistoryViewHolder(holderView);
        viewHolder.setActivity(activity);
        viewHolder.setFragment(fragment);
        viewHolder.setViewAdapter(viewAdapter);
        viewHolder.setViewType(viewType);
        return viewHolder;
    }

    /**
     * The action is chosen by view id, and any other id sends no "action" key. "data" carries the
     * entry and "pos" the adapter position as an int.
     */
    @Override
    public void onClick(View v) {
        try {
            if (getInteractionListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", historyObject);
                if (v.getId() == R.id.ib_delete) {
                    bundle.putString("action", "remove");
                } else if (v.getId() == R.id.ib_syncFailed) {
                    bundle.putString("action", "sync");
                } else if (v.getId() == R.id.openExternal) {
                    bundle.putString("action", "openExternal");
                }
                bundle.putInt("pos", getAdapterPosition());
                getInteractionListener().onInteraction(((ViewAdapter) getViewAdapter()), bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
