/*
 * Shows a list of year strings in a RecyclerView with one row highlighted as selected. The
 * selected index comes from the constructor. A tap first reports the tapped position to the
 * registered listener, then moves the highlight to that row and rebinds every row.
 */
package com.my.city.app.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.utils.Constants;

import java.util.List;

public class CalendarYearRecyclerViewAdapter extends RecyclerView.Adapter<CalendarYearRecyclerViewAdapter.ViewHolder> {

    private List<String> data;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Index into data of the highlighted row; a value outside 0..size-1 highlights nothing.
     */
    private int selectedItemPosition;

    // data is passed into the constructor
    public CalendarYearRecyclerViewAdapter(Context context, List<String> data, int selectedItemPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.selectedItemPosition = selectedItemPosition;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.simple_textview_item_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = data.get(position);
        holder.dataTextView.setText(item);

        // Both branches set the background and text color because holders are recycled; without
        // the else, a reused row could keep an old highlight.
        if (position == this.selectedItemPosition) {
            GradientDrawable selectedYearBackground = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.rounded_selected_year_background);
            selectedYearBackground.setColor(Constants.topBar_Color);
            holder.dataTextView.setBackground(selectedYearBackground);
            holder.dataTextView.setTextColor(Constants.font_color);
        } else {
            holder.dataTextView.setBackground(null);
            holder.dataTextView.setTextColor(ContextCompat.getColor(context, R.color.default_gray_text));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dataTextView;

        ViewHolder(View itemView) {
            super(itemView);
            dataTextView = ((TextView) itemView.findViewById(R.id.dataTextView));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets the position before selectedItemPosition changes. If the holder is
            // unbound, getAdapterPosition returns NO_POSITION (-1), which matches no row.
            if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
            CalendarYearRecyclerViewAdapter.this.selectedItemPosition = getAdapterPosition();
            // A full rebind repaints the new row and also resets the previously highlighted one.
            notifyDataSetChanged();
        }
    }

    /**
     * Same lookup as binding; an index outside the list throws, as List.get does.
     */
    public String getItem(int position) {
        return data.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
