/* Stand-in for MPAndroidChart 2.2's YAxis (served by no registry here); the plain chart keeps no axis styling. */
package com.github.mikephil.charting.components;

public class YAxis {
    public void setTextSize(float size) {
    }

    public void setDrawLabels(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }
}
