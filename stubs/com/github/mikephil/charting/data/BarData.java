// Stand-in for MPAndroidChart 3.0's BarData (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Data of bar data sets, with the bar width in x units.
 */
public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Places the bars of the same index side by side: group i spans one group width from
     * fromX + i * groupWidth, where groupWidth = sets * (barWidth + barSpace) + groupSpace. This
     * moves the entries' x values.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Any number of sets is grouped here; MPAndroidChart's groupBars throws when fewer than
        // two bar data sets are held.
        float groupWidth = dataSets.size() * (barWidth + barSpace) + groupSpace;
        for (int s = 0; s < dataSets.size(); s++) {
            BarDataSet set = dataSets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                set.getEntryForIndex(i).setX(fromX + i * groupWidth + groupSpace / 2 + s * (barWidth + barSpace) + barSpace / 2 + barWidth / 2);
            }
        }
    }
}
