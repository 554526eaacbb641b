/*
 * Stand-in for MPAndroidChart 2.2's BarChart (served by no registry here): a plain view that draws
 * each data set's bars side by side at their x index, scaled to the largest value. No zoom,
 * animation, axes or labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint();
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.xValues.isEmpty() || data.max() <= 0) {
            return;
        }
        float slot = (float) getWidth() / data.xValues.size();
        float bar = slot / (data.dataSets.size() + 1);
        for (int s = 0; s < data.dataSets.size(); s++) {
            BarDataSet set = (BarDataSet) data.dataSets.get(s);
            paint.setColor(set.color);
            for (BarEntry entry : set.entries) {
                float left = entry.getXIndex() * slot + bar * (s + 0.5f);
                float top = getHeight() * (1 - entry.value / data.max());
                canvas.drawRect(left, top, left + bar, getHeight(), paint);
            }
        }
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, where the text is drawn on the chart.
     */
    public void setDescription(String description) {
    }

    public void setMinOffset(float offset) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    /**
     * Does nothing in this stub, unlike MPAndroidChart, which animates the bars along the y axis
     * over the given milliseconds.
     */
    public void animateY(int millis) {
    }

    public void setVisibleXRangeMaximum(float range) {
    }
}
