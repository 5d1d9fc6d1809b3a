// Stand-in for MPAndroidChart 3.0's Legend (com.github.mikephil.charting.components), which is not served.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * The chart's legend: its entries (filled by the chart from its data) and where it is drawn.
 */
public class Legend extends ComponentBase {

    /**
     * MPAndroidChart's LegendForm also has NONE, EMPTY, SQUARE, CIRCLE and LINE, and its legend
     * defaults to SQUARE.
     */
    public enum LegendForm { DEFAULT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    /**
     * Unlike MPAndroidChart, these alignment enums have no CENTER value.
     */
    public enum LegendHorizontalAlignment { LEFT, RIGHT }

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    private LegendEntry[] entries = new LegendEntry[0];
    private LegendForm form = LegendForm.DEFAULT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private boolean drawInside;

    public LegendEntry[] getEntries() {
        return entries;
    }

    public void setEntries(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
    }

    /**
     * Kept only: every entry is drawn as a square.
     */
    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }
}
