/*
 * Horizontal day timeline that extends CustomTimelineView with a band of hour labels along its
 * bottom edge and, for today's date, a vertical line at the current time. The extra label height
 * is added to both the parent layout height and the item height modifier, so the superclass leaves
 * room for the band. onDraw draws the superclass content first, then the labels over it, then the
 * now line. While the view is attached and shows today, a self-reposting runnable on the main
 * looper invalidates it every minute so the line moves.
 */
package com.ralrizo.babydaybook.home.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.timeline.CustomTimelineView;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.joda.time.DateTime;

public class DayCustomTimelineView extends CustomTimelineView {

    /**
     * Sets the text size of every label and the height of the label band that sits above the small
     * bottom margin.
     */
    private static final int labelSize = Static.getPixels(11);

    /**
     * Paint used to draw 24h style text and pm hours.
     */
    private Paint secondaryPaint;
    /**
     * Paint used to draw am hours.
     */
    private Paint primaryPaint;

    private Paint backgroundPaint;

    private int canvasHeight;
    private int canvasWidth;
    private int textBaseline;

    private int bandTop;

    private Paint nowLinePaint;

    /**
     * Bound to the main looper so the refresh runnable's invalidate runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();

            // Reposts itself, forming a loop that runs until stopRefresh removes it.
            handler.postDelayed(this, 60000);
        }
    };

    public DayCustomTimelineView(Context context) {
        super(context);
    }

    public DayCustomTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getParentLayoutHeight() {
        return super.getParentLayoutHeight() + getAdditionalHeight();
    }

    @Override
    protected void init(@Nullable AttributeSet attrs) {
        super.init(attrs);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setColor(ThemeUtils.getTextSecondaryColor(getContext()));
        secondaryPaint.setTextSize(labelSize);

        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setColor(ThemeUtils.getTextPrimaryColor(getContext()));
        primaryPaint.setTextSize(labelSize);

        backgroundPaint = new Paint();
        // A zero backgroundColor from the superclass counts as unset and falls back to
        // card_bg_color; this paint blanks the area behind each label.
        backgroundPaint.setColor(!(backgroundColor == 0) ? backgroundColor : ContextCompat.getColor(getContext(), R.color.card_bg_color));
        backgroundPaint.setStyle(Paint.Style.FILL);

        nowLinePaint = new Paint();
        nowLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.day_timeline_now_line));
    }

    private int getAdditionalHeight() {
        return labelSize + Static.getPixels(3);
    }

    @Override
    protected int getItemHeightModifier() {
        return getAdditionalHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawHourLabels must run before any label helper because it fills the canvas geometry
        // fields those helpers read.
        drawHourLabels(canvas);

        drawHourLines(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //start refresh runnable
        startRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //stop refresh runnable
        stopRefresh();
    }

    private void drawHourLabels(Canvas canvas) {
        canvasHeight = canvas.getHeight();
        textBaseline = canvasHeight - Static.getPixels(3);
        bandTop = textBaseline - labelSize;
        canvasWidth = canvas.getWidth();

        boolean is24 = TimeUtils.is24HourFormat();

        // Hours 1 to 23 are visited, but only even ones get a label: 2, 4, ..., 22, eleven in all.
        // Hours 0 and 24 at the edges never get one.
        for (int i = 0; i < 23; ++i) {
            int hour = i + 1;
            if (hour % 2 == 0) {
                if (is24) {
                    drawHourLabel24(canvas, hour);
                } else {
                    drawHourLabelAmPm(canvas, hour);
                }
            }
        }
    }

    private void drawHourLabel24(Canvas canvas, int hour) {
        Rect txtBound = new Rect();
        String text = String.valueOf(hour);

        secondaryPaint.getTextBounds(text, 0, text.length(), txtBound);
        // Centres the label on the hour's x position: with a 480-wide canvas and hour 6 the centre
        // is 480 / 24 × 6 = 120, so a label 10 wide spans 115 to 125.
        int startX = (int) (canvasWidth / 24f * hour - txtBound.width() / 2f);
        int endX = startX + txtBound.width();

        int start = checkRtl(startX);
        int end = checkRtl(endX);

        // checkRtl may reverse the order of the two ends, so they are swapped back to keep start
        // as the left edge for both the rect and the text.
        if (start > end) {
            int start2 = start;
            start = end;
            end = start2;
        }
        canvas.drawRect(new Rect(start, bandTop, end, canvasHeight), backgroundPaint);

        canvas.drawText(text, start, textBaseline, secondaryPaint);
    }

    private void drawHourLabelAmPm(Canvas canvas, int hour) {
        Rect txtBound = new Rect();
        // Only the hour number is kept once the am and pm markers are removed; hours before 12 use
        // the primary paint and later hours the secondary one.
        String text = TimeUtils.getAmPmHoursFrom24h(hour)
                .replace("am", "")
                .replace("pm", "");

        if (hour < 12) {
            primaryPaint.getTextBounds(text, 0, text.length(), txtBound);
        } else {
            secondaryPaint.getTextBounds(text, 0, text.length(), txtBound);
        }

        int startX = (int) (canvasWidth / 24f * hour - txtBound.width() / 2f);
        int endX = startX + txtBound.width();

        int start = checkRtl(startX);
        int end = checkRtl(endX);

        // This ordering is the opposite of drawHourLabel24's: after the swap, end is the left edge
        // and start the right, which the rect and text below rely on.
        if (start <= end) {
            int start2 = start;
            start = end;
            end = start2;
        }
        canvas.drawRect(new Rect(end, bandTop, start, canvasHeight), backgroundPaint);

        if (hour < 12) {
            canvas.drawText(text, end, textBaseline, primaryPaint);
        } else {
            canvas.drawText(text, end, textBaseline, secondaryPaint);
        }
    }

    private void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    private void startRefresh() {
        // Only today's timeline needs the minute refresh; any pending post is removed first so
        // repeated attaches never run two loops.
        if (isTodayDate()) {
            stopRefresh();
            handler.postDelayed(refreshRunnable, 60000);
        }
    }

    private void drawHourLines(Canvas canvas) {
        if (!isTodayDate()) {
            return;
        }
        
        // Uses the measured view width rather than the canvas width used by the labels.
        int parentWidth = getMeasuredWidth();
        DateTime now = DateTime.now();

        long startOfDay = now.withTimeAtStartOfDay().getMillis();
        long endOfDay = now.withTimeAtStartOfDay().plusDays(1).getMillis() - 1;

        // percentTotalDay is the day length divided by the time remaining, so parentWidth /
        // percentTotalDay is the width of the remaining part and left is the elapsed share of the
        // width. At noon with a width of 480 the ratio is about 2, so left is about 480 - 240 =
        // 240.
        float percentTotalDay = (float) (endOfDay - startOfDay) / (float) (endOfDay - now.getMillis());
        int left = (int) ((float) parentWidth - ((float) parentWidth / percentTotalDay));
        canvas.drawRect(new Rect(left, 0, left + Static.getPixels(1), canvas.getHeight()), nowLinePaint);
    }

    @Override
    protected String getOrientation() {
        return "ORIENTATION_HORIZONTAL";
    }
}
