/*
 * Shows a bottom-anchored option sheet that the user can't dismiss by cancelling, built from an
 * array of titles. newInstance puts the titles in the arguments, onCreate reads them back, and
 * onCreateDialog adds one styled Button per title to layout_buttons. Each button reports its
 * position to the registered OnButtonsClickListener, and the cancel button reports to onCancel.
 * When no listener is set, both just dismiss. The listener is set through the setter after
 * construction and is not kept in the arguments.
 */
package com.my.city.app.RAI.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.R;
import com.my.city.app.utils.Utils;

public class BottomMenuDialogFragment extends DialogFragment {
    private OnButtonsClickListener mOnButtonsClickListener;
    /**
     * Self reference that the click listeners pass to the callbacks as the dialog argument.
     */
    private BottomMenuDialogFragment mDialogFragment = this;
    private String[] otherButtons;

    public static BottomMenuDialogFragment newInstance(String[] itemTitles) {
        BottomMenuDialogFragment fragment = new BottomMenuDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("OTHER_BUTTONS", itemTitles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was created through newInstance or given
        // arguments some other way.
        otherButtons = getArguments().getStringArray("OTHER_BUTTONS");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is forced to full width, wrapped height and bottom gravity, with a
        // transparent background so only the layout's own drawing shows.
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(R.layout.layout_option_menu);
        Utils.applyDisplayCutouts(dialog.findViewById(R.id.ll_main));
        // Back presses and outside touches do nothing, so the sheet closes only through its
        // buttons or the listener.
        setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final LinearLayout listButtonsLayout = (LinearLayout) dialog.findViewById(R.id.layout_buttons);
        final View cancelButton = dialog.findViewById(R.id.btn_cancel);

        if (otherButtons != null && otherButtons.length > 0) {
            // i matches the title's place in the array. For example, titles {"Camera", "Gallery"}
            // give indices 0 and 1.
            int i = 0;
            for (String title : otherButtons) {
                Button button = new Button(getContext());
                button.setText(title);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                button.setAllCaps(true);
                // 12dp of padding and 5dp of margin are converted to pixels for the screen
                // density.
                int convertDpToPx = DisplayHelper.convertDpToPx(getContext(), 12);
                button.setPadding(convertDpToPx, convertDpToPx, convertDpToPx, convertDpToPx);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                convertDpToPx = DisplayHelper.convertDpToPx(getContext(), 5);
                layoutParams.setMargins(convertDpToPx, convertDpToPx, convertDpToPx, convertDpToPx);
                button.setLayoutParams(layoutParams);
                button.setOnClickListener(new ButtonClickListener(i));
                listButtonsLayout.addView(button);
                i++;
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonsClickListener == null) {
                    dialog.dismiss();
                } else {
                    mOnButtonsClickListener.onCancel(mDialogFragment);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        mOnButtonsClickListener = listener;
    }

    /**
     * whichButton is the zero-based index into the titles array. When a listener is set, this
     * class does not dismiss, so the listener must do it.
     */
    public interface OnButtonsClickListener {
        void onButtons(DialogFragment dialog, int whichButton);

        void onCancel(DialogFragment dialog);
    }

    /**
     * A non-static inner class, so each click reads whichever listener is current at that moment.
     */
    public class ButtonClickListener implements View.OnClickListener {
        int mIndex;

        ButtonClickListener(int i) {
            mIndex = i;
        }

        @Override
        public void onClick(View v) {
            if (mOnButtonsClickListener == null) {
                dismiss();
            } else {
                mOnButtonsClickListener.onButtons(mDialogFragment, mIndex);
            }
        }
    }
}
