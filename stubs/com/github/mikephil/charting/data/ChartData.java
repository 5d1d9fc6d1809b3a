// Stand-in for MPAndroidChart 3.0's ChartData (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a chart shows, with their value ranges (0 when there are no entries).
 */
public class ChartData<T extends IDataSet> {

    final List<T> dataSets;

    public ChartData() {
        dataSets = new ArrayList<>();
    }

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * The data set that holds this very entry object, or null.
     */
    public T getDataSetForEntry(Entry e) {
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i) == e) return set;
            }
        }
        return null;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /**
     * The entry a highlight points at: same data set index, x and y.
     */
    public Entry getEntryForHighlight(Highlight h) {
        T set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            // An exact x and y match is needed here; MPAndroidChart's ChartData looks the entry up
            // by closest x instead.
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }

    public float getXMin() {
        return range(true, false);
    }

    public float getXMax() {
        return range(true, true);
    }

    public float getYMin() {
        return range(false, false);
    }

    public float getYMax() {
        return range(false, true);
    }

    private float range(boolean x, boolean max) {
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                result = max ? Math.max(result, v) : Math.min(result, v);
                any = true;
            }
        }
        // Empty data gives 0 here; MPAndroidChart caches its bounds on notifyDataChanged and
        // leaves them at the float extremes when there are no entries.
        return any ? result : 0;
    }
}
