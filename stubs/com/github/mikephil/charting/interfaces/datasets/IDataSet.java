// Stand-in for MPAndroidChart 3.0's IDataSet (com.github.mikephil.charting.interfaces.datasets), which is not served.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * What a chart reads from any data set: its label, entries and colours.
 */
public interface IDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor(int index);

    boolean isHighlightEnabled();
}
