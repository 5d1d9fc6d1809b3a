// Stand-in for MPAndroidChart 3.0's CombinedData (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Line data and bar data shown in one chart. Its data sets are the line sets followed by the bar
 * sets, which is also the legend order.
 */
public class CombinedData extends ChartData<IDataSet> {

    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        lineData = data;
        collectDataSets();
    }

    public void setData(BarData data) {
        barData = data;
        collectDataSets();
    }

    /**
     * The line data and the bar data, those that are set, in that order; a highlight's data index
     * points into this list.
     */
    public List<ChartData<?>> getAllData() {
        List<ChartData<?>> all = new ArrayList<>();
        if (lineData != null) all.add(lineData);
        // Only line and bar data here; MPAndroidChart's CombinedData also holds scatter, candle
        // and bubble data, listed after the bar data.
        if (barData != null) all.add(barData);
        return all;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        List<ChartData<?>> all = getAllData();
        return h.getDataIndex() < all.size() ? all.get(h.getDataIndex()).getEntryForHighlight(h) : null;
    }

    private void collectDataSets() {
        dataSets.clear();
        for (ChartData<?> data : getAllData()) dataSets.addAll(data.getDataSets());
    }
}
