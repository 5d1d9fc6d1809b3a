// Stand-in for MPAndroidChart 3.0's ILineDataSet (com.github.mikephil.charting.interfaces.datasets), which is not served.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set drawn as a line (LineDataSet).
 */
public interface ILineDataSet extends IDataSet {
}
