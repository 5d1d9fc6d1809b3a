// Stand-in for MPAndroidChart 3.0's DataSet/BaseDataSet (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with the colours and value-text settings they are drawn with.
 */
public abstract class DataSet<E extends Entry> implements IDataSet {

    final List<E> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    IValueFormatter valueFormatter;
    boolean drawValues = true;
    int valueTextColor = Color.BLACK;
    /**
     * Starts at 10 dp here; MPAndroidChart's data sets start at 17 dp.
     */
    float valueTextSize = Utils.convertDpToPixel(10f);
    boolean drawIcons = true;
    private boolean highlightEnabled = true;

    DataSet(List<E> values, String label) {
        this.values = values == null ? new ArrayList<E>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) this.colors.add(color);
    }

    /**
     * Colours repeat when there are fewer colours than entries.
     */
    @Override
    public int getColor(int index) {
        return colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
    }

    public void setValueFormatter(IValueFormatter formatter) {
        // Null is stored here; MPAndroidChart's setValueFormatter ignores a null formatter.
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        // Null until set here; MPAndroidChart's getValueFormatter falls back to a default
        // formatter.
        return valueFormatter;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /**
     * The size is given in dp.
     */
    public void setValueTextSize(float size) {
        valueTextSize = Utils.convertDpToPixel(size);
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }
}
