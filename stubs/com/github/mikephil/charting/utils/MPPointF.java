// Stand-in for MPAndroidChart 3.0's MPPointF (com.github.mikephil.charting.utils), which is not served.
package com.github.mikephil.charting.utils;

/**
 * A point in pixels, e.g. a marker's offset from the value it points at.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
