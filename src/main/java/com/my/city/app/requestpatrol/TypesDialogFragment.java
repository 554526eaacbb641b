/*
 * Shows the request types from a string array as a single-choice dialog. The caller first passes
 * the text view to update and the position to preselect, and may set a listener. A tap writes the
 * type's name to the view, reports its position and name, and closes the dialog. Cancel reports
 * that nothing was chosen.
 */
package com.my.city.app.requestpatrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.R;

/**
 * Picks the request type the request-patrol list is filtered by. The chosen name is written to
 * the given text view and its position handed to the listener.
 */
public class TypesDialogFragment extends DialogFragment {
    private TextView textView;
    /**
     * The index preselected in the array; -1 leaves no item checked, as AlertDialog does for a
     * negative checked item.
     */
    private int lastPosition;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object data);

        void onNothingSelected();
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads both values. They
     * are plain fields and are not kept when the dialog is recreated.
     */
    public void setTextViewRefAndLastPosition(TextView textView, int lastPosition) {
        this.textView = textView;
        this.lastPosition = lastPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] types = getResources().getStringArray(R.array.rp_request_types);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.type)
                .setSingleChoiceItems(types, lastPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (textView != null) {
                            textView.setText(types[which]);
                        }
                        if (listener != null) {
                            listener.onItemSelected(which, types[which]);
                        }
                        // The dialog closes right after the first tap, so a choice needs no OK
                        // button.
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button reports onNothingSelected; closing the dialog by
                        // back or by an outside tap reports nothing.
                        if (listener != null) {
                            listener.onNothingSelected();
                        }
                    }
                })
                .create();
    }
}
