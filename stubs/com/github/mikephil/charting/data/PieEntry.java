// Stand-in for MPAndroidChart 3.0's PieEntry (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

/**
 * One pie slice: its value (held as y) and label.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    /**
     * MPAndroidChart's PieEntry also offers getValue.
     */
    public String getLabel() {
        return label;
    }
}
