/*
 * Bends a vertical AbsListView into a half circle by shifting each row's content sideways, based
 * on how far the row's center sits from the list's vertical middle. The constructor writes tablet
 * radius ratios into static HalfCircle fields, so it changes the geometry for every later
 * applyToView call. The row index is read from the key_position tag, the same key PackageAdapter
 * sets.
 */
package com.my.city.app.circularlist;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.my.city.app.HalfCircle;
import com.my.city.app.Print;
import com.my.city.app.R;

public class CircularViewModifier extends ViewModifier {
    static public float SOME_DIGITS;
    static public float DEGTORAD;
     static public float TRANSLATION_RATIO = 0.09f;
     static public float XY_RADIUS_RATIO = 1.38f;
    private static int CIRCLE_OFFSET = 900;

    public CircularViewModifier(Context context) {
        try {
            // When the tablet flag is false, the HalfCircle ratios keep their existing values; a
            // failed resource lookup is logged and leaves them unchanged too.
            boolean tabletSize = context.getResources().getBoolean(R.bool.is_tablet); // isTablet()
            boolean largeTablet = context.getResources().getBoolean(R.bool.is_tablet_2); // isLargeTablet()
            if(tabletSize) {
                //handle specific things for tablets here;
                if(largeTablet) {
                    HalfCircle.OUTER_RADIUS_WIDTH_RATIO = 0.58f;
                    HalfCircle.INNER_RADIUS_WIDTH_RADIO = 0.48f;
                } else{
                    HalfCircle.OUTER_RADIUS_WIDTH_RATIO = 0.62f;
                    HalfCircle.INNER_RADIUS_WIDTH_RADIO = 0.48f;
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    void applyToView(View v, AbsListView listView){
        // position is used to introduce extra space between items in the list
        int position = Integer.parseInt(v.getTag(R.id.key_position).toString());
        int height = v.getHeight();
        float listHeight = listView.getHeight() * 0.5f;
        float distance = 0;
        float xyRadius = (HalfCircle.INNER_RADIUS_WIDTH_RADIO +
                HalfCircle.OUTER_RADIUS_WIDTH_RATIO) / 2;
        float xradius = listView.getWidth() * xyRadius;

        View coverView = listView.getChildAt(0);
        // Pixels scrolled so far, derived from the first visible child's offset and height, so it
        // holds only while rows share one height.
        float scrollPosition = -(coverView.getY() - listView.getFirstVisiblePosition()
                * coverView.getHeight());

        // 'y' value for currently animated view
        float deltaPageCurrent = v.getHeight() * position + v.getHeight()/2f - scrollPosition;
        // Example: list 1000x1000, ratios 0.58/0.48, row height 100, position 2, no scroll gives
        // deltaListBottom 250, distance about 0.431, xradius 530, x about 229185 and a scroll of
        // about -479 px.
        float deltaListBottom = (listHeight - deltaPageCurrent);
        distance = deltaListBottom / (listView.getWidth()
                * HalfCircle.OUTER_RADIUS_WIDTH_RATIO);

        // First item is invisible aat the beginning it will blink, so just set max sin Value
        if(scrollPosition == 0 && position == 0 && distance >= 1.0f) {
            distance = 0.9961947f;
        }
        float x = (float) Math.pow(Math.abs(deltaListBottom),2) + (float) Math.pow(xradius,2) -
                Math.abs(deltaListBottom) * 2 * xradius * Math.abs(distance);
        float xVal = (float) Math.sqrt(x);
        // A negative x makes the root NaN; the negated root of its magnitude is used instead,
        // shifting the row the other way.
        if(Double.isNaN(xVal) || xVal == 0) {
            xVal = (float) Math.sqrt(Math.abs(x)) * -1;
        }
        if(position == 0)
            Print.printMessage("Circle", " angle "+distance);
        v.scrollTo((int) (-xVal), 0 );
    }
}
