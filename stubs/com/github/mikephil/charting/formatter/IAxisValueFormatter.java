// Stand-in for MPAndroidChart 3.0's IAxisValueFormatter (com.github.mikephil.charting.formatter), which is not served.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into its label.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
