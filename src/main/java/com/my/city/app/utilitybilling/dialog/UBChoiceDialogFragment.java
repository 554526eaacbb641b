package com.my.city.app.utilitybilling.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.Print;

import java.util.ArrayList;

/**
 * A titled list of choices shown in place of a spinner: the chosen item's text is written into the
 * field that opened it, and the listener gets its position and the item.
 */
public abstract class UBChoiceDialogFragment<T> extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object data);

        void onNothingSelected();
    }

    private ArrayList<T> items = new ArrayList<>();
    private String title = "";
    private TextView textView;
    private int lastPosition = -1;
    private OnItemSelectedListener listener;

    /** The item's row in the list. */
    protected abstract String label(T item);

    /** The text the chosen item writes into the field; its row by default. */
    protected String shownText(T item) {
        return label(item);
    }

    public void setData(ArrayList<T> items, String title) {
        this.items = items != null ? items : new ArrayList<>();
        this.title = title;
    }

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
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(items.get(i));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(labels, lastPosition, (dialog, which) -> {
                    try {
                        if (textView != null) {
                            textView.setText(shownText(items.get(which)));
                        }
                        if (listener != null) {
                            listener.onItemSelected(which, items.get(which));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    dismiss();
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onNothingSelected();
        }
    }
}
