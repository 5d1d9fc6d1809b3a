// Stand-in for MPAndroidChart 3.0's Chart (com.github.mikephil.charting.charts), which is not served.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its data plainly: subclasses draw the data into the content rectangle; this
 * class draws the no-data text, legend, description and marker, and turns a tap into a selection.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    protected T mData;
    protected Highlight[] highlighted;
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF contentRect = new RectF();
    protected final float[] extraOffsets = new float[4];
    protected final float padding = Utils.convertDpToPixel(5f);

    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the data and fills contentRect.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * The value under a tap, or null.
     */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /**
     * Where the marker of a highlight points, in pixels.
     */
    protected abstract float[] getMarkerPosition(Highlight h);

    /**
     * Sets new data, clears the selection and fills the legend from the data sets.
     */
    public void setData(T data) {
        mData = data;
        highlighted = null;
        List<LegendEntry> entries = new ArrayList<>();
        // Null data throws here, unlike the library's setData, which accepts null and then shows
        // the no-data text.
        for (IDataSet set : data.getDataSets()) {
            if (set instanceof PieDataSet) {
                for (int i = 0; i < set.getEntryCount(); i++)
                    entries.add(new LegendEntry(((PieEntry) set.getEntryForIndex(i)).getLabel(), set.getColor(i)));
            } else {
                entries.add(new LegendEntry(set.getLabel(), set.getColor(0)));
            }
        }
        legend.setEntries(entries);
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        highlighted = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /**
     * Offsets in dp added around the content.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = Utils.convertDpToPixel(left);
        extraOffsets[1] = Utils.convertDpToPixel(top);
        extraOffsets[2] = Utils.convertDpToPixel(right);
        extraOffsets[3] = Utils.convertDpToPixel(bottom);
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Selects the given values (null clears) without telling the listener.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /**
     * Grows the values from zero over the given time.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * The chart as drawn now, on its background or on white.
     */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = getBackground();
        if (background != null) background.draw(canvas);
        else canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /**
     * A tap selects the value under it, or clears the selection when it hits nothing or the
     * selected value again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) return super.onTouchEvent(event);
        // Only the finger lift is acted on, as a tap. The library's touch listeners also drag,
        // pinch-zoom, fling and double-tap-zoom line and combined charts, and rotate pie charts;
        // this stub does none of that.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            Entry e = h == null ? null : mData.getEntryForHighlight(h);
            if (e == null || (highlighted != null && highlighted.length > 0 && h.equalTo(highlighted[0]))) {
                highlighted = null;
                if (selectionListener != null) selectionListener.onNothingSelected();
            } else {
                highlighted = new Highlight[]{h};
                if (selectionListener != null) selectionListener.onValueSelected(e, h);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(Utils.convertDpToPixel(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        if (marker == null || highlighted == null) return;
        for (Highlight h : highlighted) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) continue;
            float[] pos = getMarkerPosition(h);
            marker.refreshContent(e, h);
            marker.draw(canvas, pos[0], pos[1]);
        }
    }

    /**
     * Height the legend takes above or below the content, 0 when it is off or drawn inside.
     */
    protected float getLegendOffset() {
        return legend.isEnabled() && !legend.isDrawInsideEnabled() && legend.getEntries().length > 0 ? legendSize()[1] + padding : 0;
    }

    private float[] legendSize() {
        paint.setTextSize(legend.getTextSize());
        float form = legend.getTextSize(), line = legend.getTextSize() * 1.4f, width = 0, rowWidth = 0;
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        for (LegendEntry entry : legend.getEntries()) {
            float w = form * 1.5f + paint.measureText(entry.label == null ? "" : entry.label);
            if (vertical) width = Math.max(width, w);
            else rowWidth += w + form;
        }
        return new float[]{vertical ? width : rowWidth, vertical ? line * legend.getEntries().length : line};
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legend.getEntries().length == 0) return;
        float[] size = legendSize();
        RectF area = legend.isDrawInsideEnabled() ? contentRect : new RectF(0, 0, getWidth(), getHeight());
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? area.left + padding : area.right - padding - size[0];
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? area.top + padding : area.bottom - padding - size[1];
        float form = legend.getTextSize(), line = form * 1.4f;
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        paint.setTextAlign(Paint.Align.LEFT);
        for (LegendEntry entry : legend.getEntries()) {
            String label = entry.label == null ? "" : entry.label;
            paint.setColor(entry.formColor);
            // Every legend form is drawn here as a filled square, while the library draws the form
            // shape the legend is set to, such as a circle or a line.
            canvas.drawRect(x, y + (line - form) / 2, x + form, y + (line + form) / 2, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x + form * 1.5f, y + (line + form) / 2 - form * 0.1f, paint);
            if (vertical) y += line;
            else x += form * 2.5f + paint.measureText(label);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!description.isEnabled() || description.getText() == null || description.getText().isEmpty()) return;
        paint.setColor(description.getTextColor());
        paint.setTextSize(description.getTextSize());
        paint.setTextAlign(description.getTextAlign());
        MPPointF position = description.getPosition();
        if (position != null) canvas.drawText(description.getText(), position.x, position.y, paint);
        else canvas.drawText(description.getText(), getWidth() - padding, getHeight() - padding, paint);
    }
}
