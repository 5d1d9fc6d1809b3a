// Stand-in for MPAndroidChart 3.0's YAxis (com.github.mikephil.charting.components), which is not served.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or the right of a bar/line chart.
 */
public class YAxis extends AxisBase {
}
