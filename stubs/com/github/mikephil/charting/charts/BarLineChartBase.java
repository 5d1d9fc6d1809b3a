// Stand-in for MPAndroidChart 3.0's BarLineChartBase (com.github.mikephil.charting.charts), which is not served.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.Collections;
import java.util.List;

/**
 * A chart with an x axis and a left and right y axis, drawing bar sets and then line sets. The
 * value ranges are the axes' fixed limits or else the data's (with 10% room above and below for
 * y, and half a bar either side for bars). It neither zooms nor pans: those settings are only
 * kept.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean scaleEnabled = true, dragEnabled = true, pinchZoom, doubleTapToZoom = true;
    private Transformer transformer;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /**
     * Resets draw-time tracking; this stand-in keeps none.
     */
    /** Never zooms, so it is always fully zoomed out. */
    public boolean isFullyZoomedOut() {
        return true;
    }

    public void resetZoom() {
        invalidate();
    }

    public void resetTracking() {
    }

    private List<ChartData<?>> getParts() {
        return mData instanceof CombinedData ? ((CombinedData) mData).getAllData() : Collections.<ChartData<?>>singletonList(mData);
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<ChartData<?>> parts = getParts();
        boolean hasBars = false;
        for (ChartData<?> part : parts) hasBars |= part instanceof BarData;
        XAxis xAxis = getXAxis();
        // Only one y axis is drawn, and every set is scaled against it: the left axis when it is
        // enabled, otherwise the right. MPAndroidChart draws both axes and scales each set by its
        // own axis dependency.
        YAxis yAxis = axisLeft.isEnabled() ? axisLeft : axisRight;

        float xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : mData.getXMin() - (hasBars ? 0.5f : 0);
        float xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : mData.getXMax() + (hasBars ? 0.5f : 0);
        // With a single x value and no bars (say x = 3), the range becomes 3 to 4, leaving the
        // point on the left edge; MPAndroidChart's axis widens a zero range by 1 on each side
        // instead.
        if (xMax <= xMin) xMax = xMin + 1;
        float yRange = mData.getYMax() - mData.getYMin();
        float yMin = yAxis.isAxisMinCustom() ? yAxis.getAxisMinimum() : mData.getYMin() - yRange * 0.1f;
        float yMax = yAxis.isAxisMaxCustom() ? yAxis.getAxisMaximum() : mData.getYMax() + yRange * 0.1f;
        // When all y values are equal (say all 5), the range is 0 and this gives 5 to 6, so the
        // values sit on the bottom edge; MPAndroidChart widens such a range to 4 to 6 before
        // adding its spacing.
        if (yMax <= yMin) yMax = yMin + 1;
        float[] xLabels = xAxis.computeEntries(xMin, xMax);
        float[] yLabels = yAxis.computeEntries(yMin, yMax);

        // content rectangle: view minus padding, extra offsets, legend and axis labels
        contentRect.set(padding + extraOffsets[0], padding + extraOffsets[1],
                getWidth() - padding - extraOffsets[2], getHeight() - padding - extraOffsets[3]);
        if (getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP)
            contentRect.top += getLegendOffset();
        else
            contentRect.bottom -= getLegendOffset();
        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled()) {
            float width = maxLabelWidth(yAxis, yLabels) + padding;
            if (yAxis == axisLeft) contentRect.left += width;
            else contentRect.right -= width;
        }
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float xLabelsHeight = 0;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            xLabelsHeight = xAxis.getTextSize() + (float) Math.abs(Math.sin(angle)) * maxLabelWidth(xAxis, xLabels) + padding;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) contentRect.bottom -= xLabelsHeight;
            else contentRect.top += xLabelsHeight;
        }
        if (contentRect.width() <= 0 || contentRect.height() <= 0) return;
        transformer = new Transformer(contentRect, xMin, xMax, yMin, yMax);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentRect, paint);
        }
        drawYAxis(canvas, yAxis, yLabels);
        drawXAxis(canvas, xAxis, xLabels, xLabelsHeight);

        int saveId = canvas.save();
        canvas.clipRect(contentRect);
        for (ChartData<?> part : parts) {
            for (IDataSet set : part.getDataSets())
                if (set instanceof BarDataSet) ((BarDataSet) set).draw(canvas, paint, transformer, phaseY, ((BarData) part).getBarWidth());
        }
        for (ChartData<?> part : parts) {
            for (IDataSet set : part.getDataSets())
                if (set instanceof LineDataSet) ((LineDataSet) set).draw(canvas, paint, transformer, phaseY);
        }
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                if (h.getDataIndex() >= parts.size()) continue;
                ChartData<?> part = parts.get(h.getDataIndex());
                IDataSet set = part.getDataSetByIndex(h.getDataSetIndex());
                Entry e = part.getEntryForHighlight(h);
                if (e == null) continue;
                if (set instanceof LineDataSet) ((LineDataSet) set).drawHighlight(canvas, paint, transformer, e);
                else if (set instanceof BarDataSet) ((BarDataSet) set).drawHighlight(canvas, paint, transformer, e, ((BarData) part).getBarWidth());
            }
        }
        canvas.restoreToCount(saveId);

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(contentRect, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    private float maxLabelWidth(AxisBase axis, float[] labels) {
        paint.setTextSize(axis.getTextSize());
        float width = 0;
        for (float v : labels) width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels) {
        if (!axis.isEnabled()) return;
        boolean left = axis == axisLeft;
        float axisX = left ? contentRect.left : contentRect.right;
        paint.setTextSize(axis.getTextSize());
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : labels) {
            float y = transformer.py(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                paint.setStrokeWidth(axis.getGridLineWidth());
                canvas.drawLine(contentRect.left, y, contentRect.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), axisX + (left ? -padding / 2 : padding / 2), y + axis.getTextSize() / 3, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getGridColor());
            canvas.drawLine(axisX, contentRect.top, axisX, contentRect.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, XAxis axis, float[] labels, float labelsHeight) {
        if (!axis.isEnabled()) return;
        boolean bottom = axis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? contentRect.bottom : contentRect.top;
        float angle = axis.getLabelRotationAngle();
        paint.setTextSize(axis.getTextSize());
        for (float v : labels) {
            float x = transformer.px(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                paint.setStrokeWidth(axis.getGridLineWidth());
                canvas.drawLine(x, contentRect.top, x, contentRect.bottom, paint);
            }
            if (!axis.isDrawLabelsEnabled()) continue;
            paint.setColor(axis.getTextColor());
            String text = axis.getValueFormatter().getFormattedValue(v, axis);
            float y = bottom ? axisY + padding / 2 : axisY - labelsHeight + padding / 2;
            if (angle == 0) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, y + axis.getTextSize(), paint);
            } else {
                // rotated labels end at the axis and run away from it
                int saveId = canvas.save();
                canvas.rotate(-angle, x, y);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, x, y + axis.getTextSize() / 3, paint);
                canvas.restoreToCount(saveId);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getGridColor());
            canvas.drawLine(contentRect.left, axisY, contentRect.right, axisY, paint);
        }
    }

    /**
     * The entry nearest to the tap, in pixels, among the sets that allow highlighting.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (transformer == null || mData == null) return null;
        List<ChartData<?>> parts = getParts();
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int p = 0; p < parts.size(); p++) {
            for (int s = 0; s < parts.get(p).getDataSetCount(); s++) {
                IDataSet set = parts.get(p).getDataSetByIndex(s);
                if (!set.isHighlightEnabled()) continue;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    // Measures straight pixel distance to every entry, with no maximum distance.
                    // MPAndroidChart's highlighter first finds the nearest x value, then the
                    // closest set at it, and ignores taps beyond its maximum highlight distance.
                    double distance = Math.hypot(transformer.px(e.getX()) - x, transformer.py(e.getY()) - y);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new Highlight(e.getX(), e.getY(), s);
                        best.setDataIndex(p);
                    }
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return transformer == null ? new float[]{0, 0} : new float[]{transformer.px(h.getX()), transformer.py(h.getY())};
    }
}
