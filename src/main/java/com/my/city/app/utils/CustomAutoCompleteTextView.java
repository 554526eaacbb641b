/*
 * An AutoCompleteTextView with a search icon on the left that takes focus and shows its cursor
 * when touched, and gives up focus on back. A touch listener clears the text when a right-side
 * icon is present and the finger lifts over the right padding, and records that in justCleared.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.my.city.app.R;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Field initialisers run after the superclass constructor and before init(), so getResources()
     * is usable here and both icons exist when init() uses them.
     */
    public Drawable imgCloseButton = getResources().getDrawable(R.drawable.ximage);
    public Drawable imgSearchButton = getResources().getDrawable(R.drawable.search_img);
    public boolean justCleared = false;

    public CustomAutoCompleteTextView(Context context) {
        super(context);

        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    void init() {
        this.setCompoundDrawablesWithIntrinsicBounds(imgSearchButton, null,
                null, null);

        clrButtonHandler();

        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final CustomAutoCompleteTextView et = CustomAutoCompleteTextView.this;

                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Only a lift inside the right padding strip counts. The listener returns false,
                // so the normal touch handling still runs.
                if (event.getX() > et.getWidth() - et.getPaddingRight()) {
                    et.setText("");
                    clrButtonHandler();
                    justCleared = true;
                }
                return false;
            }
        });

    }

    /**
     * Both branches put the search icon on the left. The empty-text branch uses
     * setCompoundDrawables, which relies on the bounds this same Drawable already got from the
     * intrinsic-bounds call in init().
     */
    public void clrButtonHandler() {

        if (getText().toString().equals("") || getText().toString().length() == 0) {
            this.setCompoundDrawables(imgSearchButton, null, null, null);

        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(imgSearchButton, null,
                    null, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        this.setFocusable(true);
        this.setCursorVisible(true);
        requestFocus();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Focus is dropped before the event is passed on, so the keyboard still handles back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_9)) {
            this.clearFocus();
            this.setCursorVisible(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
