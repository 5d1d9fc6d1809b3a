/*
 * Shows a popup over a highlighted chart point with a date line and a "series: value" line,
 * anchored centered above the point. The constructor inflates the marker layout and keeps the unit
 * used for values. refreshContent takes the date text from the chart's x-axis formatter and the
 * series name from the chart legend.
 */
package com.ralrizo.babydaybook.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

@SuppressLint("ViewConstructor")
public class StatsMarkerView extends MarkerView {

    private TextView dateView;
    private TextView contentView;
    private String valueUnit;

    public StatsMarkerView(Context context, String valueUnit) {
        super(context, R.layout.chart_marker_view);
        this.valueUnit = valueUnit;
        dateView = findViewById(R.id.tv_date);
        contentView = findViewById(R.id.tv_content);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // A highlighted value of zero hides the whole content box (the parent of the content text)
        // and returns before super.refreshContent, so neither text is updated.
        if (highlight.getY() == 0) {
            ((View)contentView.getParent()).setVisibility(View.GONE);
            return;
        }
        ((View)contentView.getParent()).setVisibility(View.VISIBLE);

        int dataSetIndex = highlight.getDataSetIndex();
        // With more than one data set, an entry from a bar set reads the legend entry one slot
        // past its data-set index; for example, bar data set 0 takes its label from legend entry
        // 1.
        if (getChartView().getData().getDataSetCount() > 1 &&
                getChartView().getData().getDataSetForEntry(e) instanceof BarDataSet) {
            dataSetIndex++;
        }

        // Rounds x to the nearest whole value before formatting, so a highlight at 2.6 is labelled
        // as position 3.
        float xValue = Math.round(highlight.getX());
        dateView.setText(getChartView().getXAxis().getValueFormatter().getFormattedValue(xValue, null));
        LegendEntry[] entries = getChartView().getLegend().getEntries();
        contentView.setText(String.format("%s: %s", entries[dataSetIndex].label, new StatsValueFormatter(valueUnit).format(highlight.getY())));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Minus half the width and minus the full height put the marker's bottom centre on the
        // touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

}
