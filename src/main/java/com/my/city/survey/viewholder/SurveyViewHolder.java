/*
 * Binds one Survey into a list row and turns a tap on that row into an interaction event for the
 * list. getInstance inflates the row layout, builds the holder and gives it the activity,
 * fragment, adapter and view type. onBindViewHolder keeps the survey it was given and fills in the
 * texts. onClick puts whatever survey was last bound to this recycled holder into the bundle it
 * sends.
 */
package com.my.city.survey.viewholder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Survey;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.survey.adapter.SurveyListAdapter;

/**
 * A survey row: title and its open and close dates. A tap reports the survey under "data".
 */
public class SurveyViewHolder extends BaseViewHolder<Survey> implements View.OnClickListener {
    private final TextView title;
    private final TextView dates;
    /**
     * Replaced on every bind so that a click reports the row's current survey. It is null until
     * the first bind.
     */
    private Survey survey;

    public SurveyViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.survey_title);
        dates = view.findViewById(R.id.survey_dates);
        // The listener is set only once. When the holder is recycled it keeps this listener, and
        // only the survey field changes.
        view.findViewById(R.id.survey_row).setOnClickListener(this);
    }

    public static BaseViewHolder getInstance(ViewGroup parent, int viewType, AppCompatActivity activity, Fragment fragment, SurveyListAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_survey_row, parent, false);
        SurveyViewHolder holder = new SurveyViewHolder(view);
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Survey data) {
        try {
            survey = data;
            title.setText(data.getTitle());
            // Both dates use the pattern MMM d, yyyy and are put into the survey_dates string. If
            // anything here throws, the error is only printed and the row keeps whatever text it
            // showed before.
            dates.setText(getContext().getString(R.string.survey_dates, data.getOpenDate("MMM d, yyyy"), data.getCloseDate("MMM d, yyyy")));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // If no interaction listener is set, the tap is ignored.
            if (getInteractionListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", survey);
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
