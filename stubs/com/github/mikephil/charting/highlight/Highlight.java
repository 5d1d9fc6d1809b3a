// Stand-in for MPAndroidChart 3.0's Highlight (com.github.mikephil.charting.highlight), which is not served.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: its x and y, the index of its data set and, in a combined chart, the index of
 * the data (line, bar) that holds the set. A pie highlight's x is the slice index.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    /**
     * Starts at 0 here; MPAndroidChart's Highlight starts it at -1.
     */
    private int dataIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public boolean equalTo(Highlight h) {
        return h != null && h.x == x && h.y == y && h.dataSetIndex == dataSetIndex && h.dataIndex == dataIndex;
    }
}
