// Stand-in for MPAndroidChart 3.0's ComponentBase (com.github.mikephil.charting.components), which is not served.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

/**
 * Shared state of axes, legend and description: shown or not, text colour and size (pixels).
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = Utils.convertDpToPixel(10f);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The size is given in dp and kept in pixels.
     */
    public void setTextSize(float size) {
        // Any size is taken here; MPAndroidChart's setTextSize keeps it between 6 and 24 dp.
        textSize = Utils.convertDpToPixel(size);
    }

    public float getTextSize() {
        return textSize;
    }
}
