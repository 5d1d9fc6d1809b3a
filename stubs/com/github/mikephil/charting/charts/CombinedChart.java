// Stand-in for MPAndroidChart 3.0's CombinedChart (com.github.mikephil.charting.charts), which is not served.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

/**
 * A chart of bar and line data together: bars first, lines over them.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
