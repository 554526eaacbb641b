/* Stand-in for MPAndroidChart 2.2's BarEntry (served by no registry here): a value at an x index. */
package com.github.mikephil.charting.data;

public class BarEntry {
    public final float value;
    private final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
