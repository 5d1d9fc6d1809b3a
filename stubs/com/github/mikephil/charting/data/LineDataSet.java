// Stand-in for MPAndroidChart 3.0's LineDataSet (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Entries joined by a line, optionally dashed, with circles on the points.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Starts at 1 dp here; MPAndroidChart's line data sets start at 2.5 dp.
     */
    private float lineWidth = Utils.convertDpToPixel(1f);
    private DashPathEffect lineDash;
    private boolean drawCircles = true;
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = Utils.convertDpToPixel(8f);
    private boolean drawCircleHole = true;
    private float circleHoleRadius = Utils.convertDpToPixel(4f);
    private int circleColorHole = Color.WHITE;
    private boolean drawHighlightIndicators = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private DashPathEffect highlightDash;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * The width is given in dp.
     */
    public void setLineWidth(float width) {
        // No bounds here; MPAndroidChart's setLineWidth keeps the width between 0 and 10 dp.
        lineWidth = Utils.convertDpToPixel(width);
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        lineDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        // Any radius is taken here; MPAndroidChart ignores radii under 1 dp.
        circleRadius = Utils.convertDpToPixel(radius);
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = Utils.convertDpToPixel(radius);
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * Draws the line through the entries in list order; y is scaled by phaseY while animating.
     */
    public void draw(Canvas canvas, Paint paint, Transformer t, float phaseY) {
        if (values.isEmpty()) return;
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            if (i == 0) path.moveTo(t.px(e.getX()), t.py(e.getY() * phaseY));
            else path.lineTo(t.px(e.getX()), t.py(e.getY() * phaseY));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        // The whole line takes the first colour here; MPAndroidChart colours each segment by its
        // own index when a set has several colours.
        paint.setColor(getColor(0));
        paint.setPathEffect(lineDash);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        if (!drawCircles) return;
        for (Entry e : values) {
            float x = t.px(e.getX()), y = t.py(e.getY() * phaseY);
            paint.setColor(circleColor);
            canvas.drawCircle(x, y, circleRadius, paint);
            if (drawCircleHole && circleHoleRadius < circleRadius) {
                paint.setColor(circleColorHole);
                canvas.drawCircle(x, y, circleHoleRadius, paint);
            }
        }
    }

    /**
     * Crossing lines through the selected entry, when highlight indicators are on.
     */
    public void drawHighlight(Canvas canvas, Paint paint, Transformer t, Entry e) {
        if (!drawHighlightIndicators) return;
        RectF content = t.getContent();
        float x = t.px(e.getX()), y = t.py(e.getY());
        paint.setStyle(Paint.Style.STROKE);
        // Fixed at 1 dp here; MPAndroidChart uses the set's highlight line width, 0.5 dp by
        // default.
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        paint.setColor(highLightColor);
        paint.setPathEffect(highlightDash);
        Path path = new Path();
        path.moveTo(x, content.top);
        path.lineTo(x, content.bottom);
        path.moveTo(content.left, y);
        path.lineTo(content.right, y);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
    }
}
