/* Stand-in for MPAndroidChart 2.2's bar data set interface (MPAndroidChart is served by no registry here). */
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
