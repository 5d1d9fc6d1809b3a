// Stand-in for MPAndroidChart 3.0's PieChart (com.github.mikephil.charting.charts), which is not served.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/**
 * A pie (or ring, with a hole) of one pie data set, with a text in the centre. A selected slice
 * sticks out a little. Radii are in percent of the pie's radius. It does not rotate by touch: that
 * setting is only kept.
 */
public class PieChart extends Chart<PieData> {

    private final float selectionShift = Utils.convertDpToPixel(12f);
    private final RectF oval = new RectF();
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = Utils.convertDpToPixel(12f);
    private float centerTextRadiusPercent = 100f;
    private int centerTextColor = Color.BLACK;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    /**
     * The size is given in dp.
     */
    public void setCenterTextSize(float size) {
        centerTextSize = Utils.convertDpToPixel(size);
    }

    public void setCenterTextRadiusPercent(float percent) {
        centerTextRadiusPercent = percent;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        contentRect.set(padding + extraOffsets[0], padding + extraOffsets[1] + getLegendOffset(),
                getWidth() - padding - extraOffsets[2], getHeight() - padding - extraOffsets[3]);
        float radius = Math.min(contentRect.width(), contentRect.height()) / 2 - selectionShift;
        if (radius <= 0) return;
        float cx = contentRect.centerX(), cy = contentRect.centerY();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float hole = drawHole ? radius * holeRadius / 100f : 0;

        PieDataSet set = mData.getDataSet();
        // Only the first highlight's slice is pushed out here, while the library shifts every
        // highlighted slice.
        int selected = highlighted != null && highlighted.length > 0 ? (int) highlighted[0].getX() : -1;
        if (set != null) set.draw(canvas, paint, oval, hole, phaseY, selected, selectionShift, drawEntryLabels);

        if (drawHole) {
            float transparent = radius * transparentCircleRadius / 100f;
            if (transparent > hole) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(transparent - hole);
                paint.setColor(transparentCircleColor);
                paint.setAlpha(100);
                canvas.drawCircle(cx, cy, (transparent + hole) / 2, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        if (drawCenterText && centerText.length() > 0) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(centerTextSize);
            textPaint.setColor(centerTextColor);
            // the text box is the square inside the (hole) circle
            int width = (int) ((drawHole ? hole : radius) * 2 * centerTextRadiusPercent / 100f / Math.sqrt(2));
            if (width <= 0) return;
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            int saveId = canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restoreToCount(saveId);
        }
    }

    /**
     * The slice under the tap; its x is the slice index. Taps in the hole or outside hit nothing.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        if (set == null || oval.isEmpty()) return null;
        float dx = x - oval.centerX(), dy = y - oval.centerY();
        double distance = Math.hypot(dx, dy), radius = oval.width() / 2;
        if (distance > radius + selectionShift || (drawHole && distance < radius * holeRadius / 100f)) return null;
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - 270 + 720) % 360);
        int index = set.getIndexForAngle(angle);
        return index < 0 ? null : new Highlight(index, set.getEntryForIndex(index).getY(), 0);
    }

    /**
     * A marker points at the pie's centre.
     */
    @Override
    protected float[] getMarkerPosition(Highlight h) {
        // The library does not point a pie marker at the centre: it places it partway out along
        // the middle angle of the highlighted slice.
        return new float[]{oval.centerX(), oval.centerY()};
    }
}
