package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.beans.LanguageInfo;
import com.my.city.app.languagesetting.LanguageSettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists languages and reports the tapped one to the hosting LanguageSettingFragment, keeping only
 * the tapped row highlighted.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    // creating a variable for array list and the created item views.
    private List<LanguageInfo> languageRVModalArrayList;
    /**
     * Every row view inflated so far, so a click can repaint all of them; it grows with each
     * onCreateViewHolder call and is never cleared.
     */
    List<View> itemViewList = new ArrayList<>();

    // adapter position of the last tapped language, used to repaint rows when they are rebound.
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Must be a LanguageSettingFragment, because the click handler casts it to that type.
     */
    Fragment frg;

    // creating a constructor class.
    public LanguageAdapter(List<LanguageInfo> languageRVModalArrayList, Context context,
                           Fragment frg) {
        // The caller's list is kept, not copied, so getItemCount and binding always read its
        // current contents.
        this.languageRVModalArrayList = languageRVModalArrayList;
        this.frg = frg;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // below line is to inflate our layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
        ViewHolder myViewHolder = new ViewHolder(view);
        itemViewList.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the one matching view turns grey and fires the selection callback; every
                // other recorded row is set transparent.
                for (View it : itemViewList) {

                    if (view == it) { // highlight the clicked item, clear the others

                        selectedPosition = myViewHolder.getAdapterPosition();

                        it.setBackgroundResource(R.color.light_grey);
                        // here on item click we are getting our item from array list
                        // and passing the data to our modal class.
                        ((LanguageSettingFragment) frg).performSelectionLanguageClick(
                                languageRVModalArrayList.get(myViewHolder.getAdapterPosition()).getLanguageCode(),
                                languageRVModalArrayList.get(myViewHolder.getAdapterPosition()).getLanguageName(),
                                languageRVModalArrayList.get(myViewHolder.getAdapterPosition()).getTranslatePopupMessageMain()
                        );
                    } else {
                        it.setBackgroundResource(R.color.transparent);
                    }
                }
            }
        });

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // below line of code is used to set our text to our text view.
        holder.lngTV.setText(languageRVModalArrayList.get(position).getLanguageName());
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.light_grey : R.color.transparent);

    }

    @Override
    public int getItemCount() {
        return languageRVModalArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        // creating a variable for our
        // text view and item layout.
        private TextView lngTV;
        private LinearLayout ll_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // initializing our text view and item layout.
            lngTV = itemView.findViewById(R.id.tv_language);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }


}
