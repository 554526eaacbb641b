/*
 * Shows surveys in a list and lets them be filtered by title. setData feeds both the displayed
 * list held by the superclass and an unfiltered copy. getFilter hands out a single ItemFilter.
 * That filter does a case-insensitive substring match on titles over the unfiltered copy, then
 * replaces the displayed list and redraws.
 */
package com.my.city.survey.adapter;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Survey;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.survey.viewholder.SurveyViewHolder;

import java.util.ArrayList;

/**
 * mOrginalList holds the full list last set, while data holds only what is shown, so each filter
 * runs against the full set rather than the previous result.
 */
public class SurveyListAdapter extends ViewAdapter<Survey> implements Filterable {

    private ArrayList<Survey> mOrginalList;
    /**
     * Created once and returned by every getFilter call, so all callers share one filter instance.
     */
    private ItemFilter mFilter = new ItemFilter();

    public SurveyListAdapter(Fragment fragment) {
        super(fragment);
        mOrginalList = new ArrayList<>();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The activity is cast to AppCompatActivity, so the adapter must be attached to a fragment
        // inside such an activity, or this throws ClassCastException.
        return SurveyViewHolder.
                getInstance(parent, viewType, (AppCompatActivity) getActivity(), getFragment(), this);
    }

    @Override
    public void setData(ArrayList<Survey> data) throws Exception {
        super.setData(data);
        // Replaces the unfiltered copy, so it holds only the list passed to the latest setData call.
        mOrginalList.clear();
        mOrginalList.addAll(data);
    }

    @Override
    public String getTag() {
        return "SurveyListAdapter";
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and each title are lowercased before contains, so "Park" matches "City
            // Parks Survey". An empty query matches every survey, because every string contains
            // "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();

            // Reads the unfiltered copy directly, with no snapshot, and builds matches into a new
            // list so the copy is never changed.
            final ArrayList<Survey> list = mOrginalList;
            int count = list.size();
            final ArrayList<Survey> nlist = new ArrayList<Survey>();
            Survey surveyModel;
            for (int i = 0; i < count; i++) {
                surveyModel = list.get(i);
                String filterableString = surveyModel.getTitle();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(surveyModel);
                }
            }
            filterResults.values = nlist;
            filterResults.count = nlist.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list reference with the new match list, leaving mOrginalList
            // intact for the next query.
            data = (ArrayList<Survey>) results.values;
            notifyDataSetChanged();
        }

    }

}
