// Stand-in for MPAndroidChart 3.0's ViewPortHandler (com.github.mikephil.charting.utils), which is not served.
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of IValueFormatter here: the chart stand-ins pass null, as the app's own calls do.
 */
public class ViewPortHandler {
}
