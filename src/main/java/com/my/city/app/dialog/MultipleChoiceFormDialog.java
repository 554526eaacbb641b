/*
 * The caller fills the options with setChoiceOptions or setFormData, sets multiple and the
 * listener, then shows the dialog. onCreateDialog copies each option's label and flag into local
 * arrays. Taps change only those arrays. OK copies the flags back onto the option objects and
 * calls the listener, while Cancel calls it without touching the options.
 */
package com.my.city.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.R;
import com.my.city.app.beans.ChoiceOption;

import java.util.ArrayList;

/**
 * Lets the user pick one option, or several when multiple, of a question's choices. OK reports
 * success with the options, each flagged selected or not; Cancel reports no success and leaves the
 * flags as they were.
 */
public class MultipleChoiceFormDialog extends DialogFragment {

    public interface OnSelected {
        /**
         * On OK both lists are the same options list with its updated flags; on Cancel the second
         * list is a new empty one.
         */
        void onCancelDone(boolean isSuccess, ArrayList<ChoiceOption> switchAlertOptions, ArrayList<ChoiceOption> selectedIds);
    }

    private ArrayList<ChoiceOption> choiceOptions = new ArrayList<>();
    private boolean multiple;
    private OnSelected onSelected;

    public void setChoiceOptions(ArrayList<ChoiceOption> choiceOptions) {
        this.choiceOptions = choiceOptions;
    }

    /**
     * The options of a report form's choice question: its json_string is an array of
     * {"id", "title"} (or "value") objects; the ids in its captionvalue ("4,9") start ticked.
     */
    public void setFormData(com.my.city.app.beans.FormData formData) {
        ArrayList<ChoiceOption> options = new ArrayList<>();
        try {
            // "4,9" splits into "4" and "9", matched exactly against each row id; a null
            // captionvalue throws here and the catch leaves the options empty.
            java.util.List<String> chosen = java.util.Arrays.asList(formData.getCaptionvalue().split(","));
            org.json.JSONArray array = new org.json.JSONArray(formData.getJson_string());
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject row = array.optJSONObject(i);
                if (row == null) continue;
                // The title falls back to the row's value, and to an empty string when neither key
                // is present.
                ChoiceOption option = new ChoiceOption(row.optString("id"), row.optString("title", row.optString("value")));
                option.setSelected(chosen.contains(option.getId()));
                options.add(option);
            }
        } catch (Exception e) {
            com.my.city.app.Print.log(e);
        }
        // If parsing fails partway, the rows read before the failure are still kept.
        this.choiceOptions = options;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setOnSelectListener(OnSelected onSelected) {
        this.onSelected = onSelected;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[choiceOptions.size()];
        boolean[] checked = new boolean[choiceOptions.size()];
        // The first ticked index is the single-choice starting mark, or -1 for none; flags false,
        // true, true give 1.
        int chosen = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = choiceOptions.get(i).getData();
            checked[i] = choiceOptions.get(i).isSelected();
            if (checked[i] && chosen < 0) {
                chosen = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.survey_choose);
        if (multiple) {
            // Ticks change only the local array, so Cancel leaves the option flags unchanged.
            builder.setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        } else {
            builder.setSingleChoiceItems(labels, chosen, (dialog, which) -> {
                for (int i = 0; i < checked.length; i++) {
                    // A tap clears every other flag, so exactly one flag stays set in
                    // single-choice mode.
                    checked[i] = i == which;
                }
            });
        }
        builder.setPositiveButton(R.string.survey_ok, (dialog, which) -> {
            for (int i = 0; i < checked.length; i++) {
                // Writes the choices back into the same option objects the caller handed in, so
                // the caller's list changes as well.
                choiceOptions.get(i).setSelected(checked[i]);
            }
            if (onSelected != null) {
                onSelected.onCancelDone(true, choiceOptions, choiceOptions);
            }
        });
        builder.setNegativeButton(R.string.survey_cancel, (dialog, which) -> {
            if (onSelected != null) {
                onSelected.onCancelDone(false, choiceOptions, new ArrayList<>());
            }
        });
        return builder.create();
    }
}
