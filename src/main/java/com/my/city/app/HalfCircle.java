package com.my.city.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.my.city.app.utils.Constants;

/**
 * The ring behind the home's circular menu: a half circle on the left edge, its radii given as
 * shares of the view's width. The menu's rows run between the two radii.
 */
public class HalfCircle extends View {
    public static float OUTER_RADIUS_WIDTH_RATIO = 0.65f;
    public static float INNER_RADIUS_WIDTH_RADIO = 0.45f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HalfCircle(Context context) {
        super(context);
    }

    public HalfCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setColor(Constants.topBar_Color);
        canvas.drawCircle(0, centerY, getWidth() * OUTER_RADIUS_WIDTH_RATIO, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(0, centerY, getWidth() * INNER_RADIUS_WIDTH_RADIO, paint);
    }
}
