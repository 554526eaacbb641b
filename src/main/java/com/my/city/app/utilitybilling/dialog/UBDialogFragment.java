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
 * A titled list of choices shown in place of a spinner: the chosen text is written into the field
 * that opened it, and the listener gets its position.
 */
public class UBDialogFragment extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object data);

        void onNothingSelected();
    }

    private ArrayList<String> items = new ArrayList<>();
    private String title = "";
    private TextView textView;
    private int lastPosition = -1;
    private OnItemSelectedListener listener;

    public void setData(ArrayList<String> items, String title) {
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
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), lastPosition, (dialog, which) -> {
                    try {
                        if (textView != null) {
                            textView.setText(items.get(which));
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
