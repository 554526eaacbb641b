/* Stand-in for MPAndroidChart 2.2's XAxis (served by no registry here); the plain chart keeps no axis styling. */
package com.github.mikephil.charting.components;

public class XAxis extends YAxis {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public void setLabelRotationAngle(float angle) {
    }

    public void setLabelsToSkip(int count) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setPosition(XAxisPosition position) {
    }
}
