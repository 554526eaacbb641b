/* Stand-in for MPAndroidChart 2.2's BarData (served by no registry here): x labels and data sets. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    public final List<String> xValues;
    public final List<IBarDataSet> dataSets;

    public BarData(List<String> xValues, List<IBarDataSet> dataSets) {
        this.xValues = xValues;
        this.dataSets = dataSets;
    }

    /** The largest value of all sets, the chart's top. */
    public float max() {
        float max = 0;
        for (IBarDataSet set : dataSets) {
            for (BarEntry entry : ((BarDataSet) set).entries) {
                max = Math.max(max, entry.value);
            }
        }
        return max;
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean draw) {
    }
}
