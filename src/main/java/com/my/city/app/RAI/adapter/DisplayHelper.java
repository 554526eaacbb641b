/*
 * Converts density-independent pixels to whole pixels for a context's display.
 */
package com.my.city.app.RAI.adapter;

import android.content.Context;
import android.util.TypedValue;

public class DisplayHelper {

    public static int convertDpToPx(Context context, float dp) {
        // The int cast drops the fraction, for example 10.5 becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
