/*
 * A text view whose typeface can be swapped at run time for a font file in the app's assets; the
 * constructors only pass through to AppCompatTextView.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.my.city.app.Print;

/**
 * A text view whose font can be set from a font file in the assets.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTypeFace(String fontFile) {
        try {
            // A missing or unreadable font file makes createFromAsset throw; the error is only
            // logged and the view keeps the typeface it had.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontFile));
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
