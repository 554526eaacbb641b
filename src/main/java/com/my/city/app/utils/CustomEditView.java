package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An EditText in the app's font, as CustomTextView is for text.
 */
public class CustomEditView extends androidx.appcompat.widget.AppCompatEditText {
    public CustomEditView(Context context) {
        super(context);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
