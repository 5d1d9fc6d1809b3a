// Stand-in for MPAndroidChart 3.0's PieDataSet (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Pie slices, drawn clockwise from the top, each its own colour, with its icon, value and label.
 */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    private float getYSum() {
        float sum = 0;
        for (PieEntry e : values) sum += e.getY();
        return sum;
    }

    /**
     * Draws the slices as a ring from innerRadius out to the oval; the highlighted slice (-1 for
     * none) reaches shift pixels further out. Icons, values and labels sit halfway across the ring.
     */
    public void draw(Canvas canvas, Paint paint, RectF oval, float innerRadius, float phaseY, int highlighted,
                     float shift, boolean drawLabels) {
        // Slices are drawn by the data set here; MPAndroidChart draws pies in its
        // PieChartRenderer.
        float sum = getYSum();
        if (sum <= 0) return;
        float cx = oval.centerX(), cy = oval.centerY(), radius = oval.width() / 2;
        float angle = 270f;
        for (int i = 0; i < values.size(); i++) {
            PieEntry e = values.get(i);
            float sweep = e.getY() / sum * 360f * phaseY;
            float outer = radius + (i == highlighted ? shift : 0);
            float ringRadius = (outer + innerRadius) / 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outer - innerRadius);
            paint.setColor(getColor(i));
            canvas.drawArc(new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius), angle, sweep, false, paint);
            paint.setStyle(Paint.Style.FILL);

            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) (Math.cos(mid) * ringRadius), y = cy + (float) (Math.sin(mid) * ringRadius);
            Drawable icon = e.getIcon();
            if (drawIcons && icon != null) {
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds((int) x - w / 2, (int) y - h / 2, (int) x + w - w / 2, (int) y + h - h / 2);
                icon.draw(canvas);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(valueTextSize);
            if (drawValues) {
                paint.setColor(valueTextColor);
                // A null view port is passed here, where MPAndroidChart passes the chart's
                // ViewPortHandler.
                String text = valueFormatter == null ? String.valueOf(e.getY()) : valueFormatter.getFormattedValue(e.getY(), e, 0, null);
                canvas.drawText(text, x, y + valueTextSize * 1.4f, paint);
            }
            if (drawLabels && e.getLabel() != null) {
                paint.setColor(valueTextColor);
                canvas.drawText(e.getLabel(), x, y - valueTextSize * 0.6f, paint);
            }
            angle += sweep;
        }
    }

    /**
     * The slice at the given clockwise angle from the top, or -1.
     */
    public int getIndexForAngle(float angle) {
        // MPAndroidChart keeps getIndexForAngle on PieChart and subtracts the chart's rotation
        // first; here the angle must already be measured from the top.
        float sum = getYSum(), start = 0;
        for (int i = 0; i < values.size(); i++) {
            start += values.get(i).getY() / sum * 360f;
            if (angle < start) return i;
        }
        return -1;
    }
}
