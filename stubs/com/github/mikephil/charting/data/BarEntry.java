// Stand-in for MPAndroidChart 3.0's BarEntry (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

/**
 * One bar: its x position and height.
 */
public class BarEntry extends Entry {

    /**
     * Unlike MPAndroidChart's BarEntry, no stacked-value constructors.
     */
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
