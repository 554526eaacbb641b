/*
 * Shows the options as a single-choice AlertDialog with the given position checked. newInstance
 * stores the options, the selection and the listener as plain fields. A tap dismisses the dialog
 * first, then hands the tapped text and its index to the listener.
 */
package com.my.city.app.wastercalendar.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Picks one of the user's waste addresses (or "+ add address" at position 0); the listener gets
 * the chosen text and position.
 */
public class WasteAccountSelectFragment extends DialogFragment {

    public interface OptionSelectListener {
        void filterOptionSelected(String value, int position);
    }

    private int selected;
    private ArrayList<String> options = new ArrayList<>();
    private OptionSelectListener listener;

    public static WasteAccountSelectFragment newInstance(int selected, ArrayList<String> options, OptionSelectListener listener) {
        WasteAccountSelectFragment fragment = new WasteAccountSelectFragment();
        fragment.selected = selected;
        fragment.options = options;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setSingleChoiceItems(options.toArray(new String[0]), selected, (dialog, which) -> {
                    dialog.dismiss();
                    // which indexes the same options list the dialog was built from, so the text
                    // and the position always agree.
                    if (listener != null) listener.filterOptionSelected(options.get(which), which);
                })
                .create();
    }
}
