// Stand-in for MPAndroidChart 3.0's Transformer (com.github.mikephil.charting.utils), which is not served.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps chart values to pixels inside the content rectangle for one draw pass.
 */
public class Transformer {

    private final RectF content;
    private final float xMin, xMax, yMin, yMax;

    public Transformer(RectF content, float xMin, float xMax, float yMin, float yMax) {
        this.content = content;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    public RectF getContent() {
        return content;
    }

    public float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    public float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }
}
