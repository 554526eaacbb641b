/*
 * Reformats a watched field's text after each edit. afterTextChanged strips every non-digit,
 * format regroups the digits, and the result replaces the whole text. The cursor is then put at
 * the end. The formatting flag stops the edit that s.replace makes from being formatted a second
 * time. The weak reference lets the watcher return early once its field is gone.
 */
package com.my.city.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Formats a US phone number as it is typed: (555) 555-0100, further digits after a space.
 */
public class UsPhoneNumberFormatter implements TextWatcher {
    private final WeakReference<EditText> editText;
    /**
     * Set only while afterTextChanged rewrites the text, so the nested callback that s.replace
     * raises returns at once.
     */
    private boolean formatting;

    public UsPhoneNumberFormatter(WeakReference<EditText> editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText view = editText.get();
        if (formatting || view == null) {
            return;
        }
        formatting = true;
        // Typing "(555) 5550" gives the digits "5555550", which format turns into "(555) 555-0".
        String formatted = format(s.toString().replaceAll("\\D", ""));
        s.replace(0, s.length(), formatted);
        // Replacing the text can change its length, so the cursor is placed at the new end.
        view.setSelection(s.length());
        formatting = false;
    }

    /**
     * Puts a separator before the digit at index 0, 3, 6 and 10. Eleven digits "55555501001" give
     * "(555) 555-0100 1". An empty string gives an empty string.
     */
    static String format(String digits) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 0) {
                out.append('(');
            } else if (i == 3) {
                out.append(") ");
            } else if (i == 6) {
                out.append('-');
            } else if (i == 10) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
