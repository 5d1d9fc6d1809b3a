// Stand-in for MPAndroidChart 3.0's LegendEntry (com.github.mikephil.charting.components), which is not served.
package com.github.mikephil.charting.components;

/**
 * One legend line: a data set's (or pie slice's) label and colour.
 */
public class LegendEntry {

    public String label;
    public int formColor;

    /**
     * MPAndroidChart's constructor also takes form, sizes and dash.
     */
    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
