// Stand-in for MPAndroidChart 3.0's Description (com.github.mikephil.charting.components), which is not served.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.MPPointF;

/**
 * The chart's title text; drawn at the given position, or at the bottom right when none is set.
 */
public class Description extends ComponentBase {

    /**
     * Starts empty here; MPAndroidChart's Description starts with the text "Description Label".
     */
    private String text = "";
    private MPPointF position;
    private Paint.Align textAlign = Paint.Align.RIGHT;

    public Description() {
        setTextSize(8f);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * In pixels, relative to the chart view.
     */
    public void setPosition(float x, float y) {
        position = new MPPointF(x, y);
    }

    public MPPointF getPosition() {
        return position;
    }

    public void setTextAlign(Paint.Align align) {
        textAlign = align;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }
}
