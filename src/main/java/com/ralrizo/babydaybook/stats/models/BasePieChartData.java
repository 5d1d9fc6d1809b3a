/*
 * Holds the shared logic for a pie chart of one action type with up to two slices. Subclasses add
 * slice labels in setupDataSetsLabels and build firstSum and secondSum in addDaToChart.
 * setupChartData passes each positive sum through getUpdatedYValue, turns it into a slice with an
 * icon, styles the set and stores it in pieData. getChartData then wraps pieData with a subtitle
 * and total, so setupChartData must run first or the chart holds no data.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;

public abstract class BasePieChartData implements StatsPieChart {

    protected Context mContext;
    protected String mDaType;
    /**
     * Optional; when it is null or not positive, sums are shown as they are.
     */
    Integer divisor;
    float firstSum;
    float secondSum;
    ArrayList<String> labels;
    PieData pieData;
    private ArrayList<PieEntry> entries;

    BasePieChartData(Context context, String daType) {
        initialize(context, daType);
    }
    BasePieChartData(Context context, String daType, int divisor) {
        this.divisor = divisor;
        initialize(context, daType);
    }

    /**
     * Runs setupDataSetsLabels from the constructor, before subclass fields are assigned, so that
     * hook may use only mContext and mDaType.
     */
    private void initialize(Context context, String daType) {
        labels = new ArrayList<>();
        pieData = new PieData();
        entries = new ArrayList<>();
        mContext = context;
        mDaType = daType;
        setupDataSetsLabels();
    }

    private int[] getSliceColors(PieDataSet dataSet) {
        int[] colors = new int[labels.size()];

        // A single slice takes the base color. With two labels, the first series takes the 0.8
        // shade and the second the 0.6 shade.
        if (labels.size() == 1) {
            colors[0] = DailyActionStatic.getColor(mDaType);
        } else if (labels.size() == 2) {
            if (DailyActionStatic.hasLeftRightSide(mDaType)) {
                // If the first entry is not the first label, the first sum was zero and only the
                // second slice exists, so that slice keeps its 0.6 shade.
                if (dataSet.getEntryForIndex(0).getLabel().equals(labels.get(0))) {
                    colors[0] = ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.8f);
                    colors[1] = ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.6f);
                } else {
                    colors[0] = ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.6f);
                }
            } else {
                if (dataSet.getEntryForIndex(0).getLabel().equals(labels.get(0))) {
                    colors[0] = ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.8f);
                    colors[1] = ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.6f);
                } else {
                    colors[0] = ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.6f);
                }
            }
        }

        return colors;
    }

    private void styleDataSet(PieDataSet dataSet) {
        // Colors are set only when there is an entry, because getSliceColors reads the entry at
        // index 0.
        if (dataSet.getEntryCount() > 0) {
            dataSet.setColors(getSliceColors(dataSet));
        }
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(13f);
        dataSet.setValueFormatter(getValueFormatter());
        dataSet.setDrawValues(true);
        // The last text color set wins, so the value text is transparent while the icons are
        // drawn.
        dataSet.setValueTextColor(Color.TRANSPARENT);
        dataSet.setDrawIcons(true);
    }

    protected float getUpdatedYValue(float yValue) {
        // For example, a divisor of 7 turns a sum of 21 into a slice of 3.
        if (hasDivisor()) return yValue / divisor;
        else return yValue;
    }

    @Override
    public void setupChartData() {
        // A sum of zero or below produces no slice, so a period with no data gives an empty data
        // set.
        if (firstSum > 0) {
            PieEntry firstPie = new PieEntry(getUpdatedYValue(firstSum), labels.get(0));
            firstPie.setIcon(createLabelIcon(firstPie.getLabel()));
            entries.add(firstPie);
        }

        if (labels.size() > 1 && secondSum > 0) {
            PieEntry secondPie = new PieEntry(getUpdatedYValue(secondSum), labels.get(1));
            secondPie.setIcon(createLabelIcon(secondPie.getLabel()));
            entries.add(secondPie);
        }

        PieDataSet pieDataSet = new PieDataSet(entries, getChartTitle());
        styleDataSet(pieDataSet);
        pieData.setDataSet(pieDataSet);
    }

    private Drawable createLabelIcon(String label) {

        // Edge length, in pixels, of every icon this method returns.
        final int size = Static.getPixels(12);

        // Side labels get their first character drawn in white bold text instead of an image.
        if (label.equals(mContext.getString(R.string.left)) || label.equals(mContext.getString(R.string.right))) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(size);
            // Filling with the paint and then clearing leaves the bitmap fully transparent before
            // the letter is drawn.
            canvas.drawPaint(paint);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCenteredText(canvas, paint, String.valueOf(label.charAt(0)));
            return new BitmapDrawable(mContext.getResources(), bitmap);
        }

        int resId = 0;
        if (label.equals(mContext.getString(R.string.wet)) || label.equals(mContext.getString(R.string.pee))) {
            resId = R.drawable.ic_wet;
        } else if (label.equals(mContext.getString(R.string.dirty)) || label.equals(mContext.getString(R.string.poo))) {
            resId = R.drawable.ic_poo;
        } else if (label.equals(mContext.getString(R.string.hair_wash))) {
            resId = R.drawable.ic_hair_washing_sink;
        }
        // A label with no matching icon returns null, so its slice gets no icon.
        if (resId == 0) return null;

        Drawable drawable;

        // Before Lollipop, vector resources are loaded through VectorDrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = ContextCompat.getDrawable(mContext, resId);
        } else {
            drawable = VectorDrawableCompat.create(mContext.getResources(), resId, null);
        }
        if (drawable == null) return null;

        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // The drawable is drawn at its intrinsic size and then scaled to size, so every icon
        // matches the letter icons.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    private void drawCenteredText(Canvas canvas, Paint paint, String text) {
        Rect r = new Rect();
        canvas.getClipBounds(r);
        int canvasHeight = r.height();
        int canvasWidth = r.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        // Subtracting the text bounds' left and bottom offsets centers the glyph itself. For
        // example, a 12 px canvas and a glyph 8 px wide with left 1 give x = 6 - 4 - 1 = 1.
        float x = canvasWidth / 2f - r.width() / 2f - r.left;
        float y = canvasHeight / 2f + r.height() / 2f - r.bottom;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void onDayChanged() {}

    protected abstract String getChartTitle();
    protected abstract IValueFormatter getValueFormatter();
    protected abstract void setupDataSetsLabels();

    boolean hasDivisor() {
        return divisor != null && divisor > 0;
    }

    float getTotalYValue() {
        // The default total is the sum of the slices; the average charts override it with a mean.
        return pieData.getYValueSum();
    }

    @Override
    public PieChartData getChartData() {
        return new PieChartData(getSubtitle(), getTotalYValue(), pieData);
    }

    String getSubtitle() {
        // There is no subtitle unless a subclass overrides this.
        return null;
    }
}
