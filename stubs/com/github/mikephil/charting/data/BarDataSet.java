// Stand-in for MPAndroidChart 3.0's BarDataSet (com.github.mikephil.charting.data), which is not served.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/**
 * Entries drawn as bars rising from zero.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /**
     * Draws each bar barWidth wide (in x units), centred on its x; heights are scaled by phaseY.
     */
    public void draw(Canvas canvas, Paint paint, Transformer t, float phaseY, float barWidth) {
        // Bars are drawn by the data set here; MPAndroidChart draws them in its BarChartRenderer
        // instead.
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            paint.setColor(getColor(i));
            drawBar(canvas, paint, t, values.get(i), phaseY, barWidth);
        }
    }

    /**
     * Darkens the selected bar.
     */
    public void drawHighlight(Canvas canvas, Paint paint, Transformer t, Entry e, float barWidth) {
        paint.setColor(Color.argb(120, 0, 0, 0));
        drawBar(canvas, paint, t, e, 1f, barWidth);
    }

    private void drawBar(Canvas canvas, Paint paint, Transformer t, Entry e, float phaseY, float barWidth) {
        float top = t.py(e.getY() * phaseY), base = t.py(0);
        canvas.drawRect(t.px(e.getX() - barWidth / 2), Math.min(top, base), t.px(e.getX() + barWidth / 2), Math.max(top, base), paint);
    }
}
