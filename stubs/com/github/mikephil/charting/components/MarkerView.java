// Stand-in for MPAndroidChart 3.0's MarkerView (com.github.mikephil.charting.components), which is not served.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A popup view inflated from a layout and drawn by the chart over a selected value. Subclasses
 * fill it in refreshContent and place it with getOffset.
 */
public class MarkerView extends RelativeLayout {

    /**
     * A strong reference here; MPAndroidChart's MarkerView holds the chart through a weak
     * reference.
     */
    private Chart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    public void setChartView(Chart chart) {
        chartView = chart;
    }

    public Chart getChartView() {
        return chartView;
    }

    /**
     * Offset in pixels from the selected point to the marker's top left corner.
     */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /**
     * Lays the view out again for its new content.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /**
     * Draws the marker at the point, moved by the offset and kept inside the chart.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float x = posX + offset.x;
        float y = posY + offset.y;
        if (chartView != null) x = Math.max(0, Math.min(x, chartView.getWidth() - getWidth()));
        // Only the top edge is enforced here; MPAndroidChart's MarkerView also keeps the marker
        // above the chart's bottom edge, and stops x at 0 even without a chart.
        y = Math.max(0, y);
        int saveId = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
