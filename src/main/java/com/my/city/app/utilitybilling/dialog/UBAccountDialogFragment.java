package com.my.city.app.utilitybilling.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.Print;
import com.my.city.app.beans.Account;

import java.util.ArrayList;

/**
 * The user's utility accounts to choose from (name and number): the chosen account's name is
 * written into the field that opened it, and the listener gets its position and the account.
 */
public class UBAccountDialogFragment extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object data);

        void onNothingSelected();
    }

    private ArrayList<Account> accounts = new ArrayList<>();
    private String title = "";
    private TextView textView;
    private int lastPosition = -1;
    private OnItemSelectedListener listener;

    public void setData(ArrayList<Account> accounts, String title) {
        this.accounts = accounts != null ? accounts : new ArrayList<>();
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
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getDisplayName() + " (" + accounts.get(i).getAccountNumber() + ")";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(names, lastPosition, (dialog, which) -> {
                    try {
                        if (textView != null) {
                            textView.setText(accounts.get(which).getDisplayName());
                        }
                        if (listener != null) {
                            listener.onItemSelected(which, accounts.get(which));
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
