/*
 * Draws one day's actions on a 24-hour strip, laid out horizontally or vertically by a preference,
 * with faint separators at each hour. setDaListAndDay sets the day bounds and action list and
 * requests a redraw. onDraw then paints hour lines, then durations, then point actions, drawn
 * either as icons in two lanes or as thin bars. Each drawn item records its bounds with its uid in
 * clickableRects, which the touch listener searches on finger-up to report an item tap or a plain
 * timeline tap through the callback. Horizontal positions are mirrored for right-to-left layouts.
 */
package com.ralrizo.babydaybook.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CustomTimelineView extends FrameLayout {
    public static final int NUMBER_OF_HOURS_TO_SHOW = 12;
    public static final int ICON_SIZE = Static.getPixels(12);
    public static final int DURATION_ITEM_HEIGHT = Static.getPixels(14);
    public static final String ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";
    public static final String ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";
    /**
     * Smallest extent along the time axis, in pixels, given to bars and durations so that very
     * short items still show and can be tapped.
     */
    private static final int minItemWidth = Static.getPixels(1);
    public interface CustomTimelineViewCallbacks {
        void onTimelineDayDaClicked(String daUid);
        void onTimelineClicked();
    }

    protected int backgroundColor;
    protected int separatorColor;

    /**
     * Rebuilt on every draw. Each entry pairs an action uid with the rectangle it was drawn in, in
     * drawing order.
     */
    private ArrayList<Pair<String, Rect>> clickableRects = new ArrayList<>();
    private ArrayList<TimelineDailyAction> daActions;
    private Paint evenLinePaint;
    private Paint oddLinePaint;
    private Paint itemPaint;
    /**
     * Holds four floats per line (start x, start y, end x, end y) for drawLines. The odd hours 1
     * to 23 fill all 48 slots; the even hours 2 to 22 fill the first 44.
     */
    private float[] evenLineCoords = new float[12*4];
    private float[] oddLineCoords = new float[12*4];
    private String selectedDaUid;

    /**
     * Extent along the time axis and across it, in pixels, read from the canvas on each draw.
     */
    private int timelineLength;
    private int timelineThickness;
    private long dayStartMillis;
    private long dayEndMillis;
    /**
     * Span from the day's first to last millisecond, used as the divisor that maps a time to a
     * position.
     */
    private long dayLengthMillis;
    private long nowMillis;
    /**
     * Length, thickness and orientation the cached line coordinates were built for. Any difference
     * triggers a recompute.
     */
    private int linesLength;
    private int linesThickness;
    private String linesOrientation;

    /**
     * Read from preferences in setDaListAndDay. True draws point actions as icons; false draws
     * them as thin bars.
     */
    private boolean showIcons;

    private CustomTimelineViewCallbacks clickCallback;

    public CustomTimelineView(Context context) {
        super(context);
        init(null);
    }

    public CustomTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTimelineView(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(@Nullable AttributeSet set) {
        Context context = getContext();
        if (set != null) {
            // Index 0 is the background color and index 1 the separator color, both defaulting to
            // 0. Without attributes, both stay 0. The TypedArray is recycled after reading.
            TypedArray a = context.obtainStyledAttributes(set, R.styleable.CustomTimelineView, 0, 0);
            backgroundColor = a.getColor(0, 0);
            separatorColor = a.getColor(1, 0);
            a.recycle();
        }

        setBackgroundColor(backgroundColor);

        evenLinePaint = new Paint();
        evenLinePaint.setColor(separatorColor);
        evenLinePaint.setAlpha(100);
        evenLinePaint.setStrokeWidth(Static.getPixels(1));

        oddLinePaint = new Paint();
        oddLinePaint.setColor(separatorColor);
        // Odd-hour lines are fainter (alpha 60) than even-hour lines (alpha 100).
        oddLinePaint.setAlpha(60);
        oddLinePaint.setStrokeWidth(Static.getPixels(1));

        itemPaint = new Paint();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
                if (action == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // create touch detector
                    Rect touchRect = touchRect(motionEvent);

                    // find item under touch
                    Pair<String, Rect> intersecting = null;
                    // There is no break, so the last intersecting rect wins. That is the item
                    // drawn last, which sits on top. Because durations are drawn before point
                    // items, a point item over a duration takes the tap.
                    for (Pair<String, Rect> clickableRect : clickableRects) {
                        if (Rect.intersects(clickableRect.second, touchRect)) {
                            intersecting = clickableRect;
                        }
                    }

                    if (intersecting != null) {
                        // item was touched
                        if (clickCallback != null) {
                            clickCallback.onTimelineDayDaClicked(intersecting.first);
                        }
                        // An item tap also fires performClick and returns its result. A tap on
                        // empty timeline reports onTimelineClicked and returns false.
                        return performClick();
                    } else {
                        // timeline was touched
                        if (clickCallback != null) {
                            clickCallback.onTimelineClicked();
                        }
                        return false;
                    }

                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Builds a 2×2 pixel square around the touch point so Rect.intersects can test it against item
     * bounds.
     */
    private Rect touchRect(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        return new Rect(x - 1, y - 1, x + 1, y + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Horizontal takes the full parent width and a fixed thickness. Vertical swaps the two and
        // takes the full parent height.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        String orientation = getOrientation();
        if (orientation.equals(ORIENTATION_HORIZONTAL)) {
            setMeasuredDimension(parentWidth, getParentLayoutHeight());
        } else {
            setMeasuredDimension(getParentLayoutHeight(), parentHeight);
        }
    }

    /**
     * Fixed thickness: two icon lanes of ICON_SIZE each, plus one duration strip.
     */
    protected int getParentLayoutHeight() {
        return ICON_SIZE * 2 + DURATION_ITEM_HEIGHT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        timelineLength = getOrientation().equals(ORIENTATION_HORIZONTAL) ? canvas.getWidth() : canvas.getHeight();
        timelineThickness = getOrientation().equals(ORIENTATION_HORIZONTAL) ? canvas.getHeight() : canvas.getWidth();

        drawHourLines(canvas);

        drawDaTimeline(canvas);
    }

    /**
     * Mirrors a position along the time axis in right-to-left layouts; otherwise returns it
     * unchanged. For example, with a length of 1000, position 100 becomes 900.
     */
    protected int checkRtl(int absolutePositionLowToHigh) {
        if (Static.isRtl()) {
            return timelineLength - absolutePositionLowToHigh;
        }
        return absolutePositionLowToHigh;
    }

    private void drawHourLines(Canvas canvas) {
        String orientation = getOrientation();
        // compute line coordinates once per length, thickness and orientation
        if (linesLength != timelineLength || linesThickness != timelineThickness
                || !orientation.equals(linesOrientation)) {
            int evenCount = -1;
            int oddCount = -1;
            // Draws 23 interior lines, one per hour boundary, with i+1 as the hour. For example, a
            // length of 480 puts hour 1 at 20 and hour 12 at 240.
            for (int i = 0; i < 23; i++) {
                int x = (int) ((timelineLength / 24f) * (i+1));
                // Horizontal lines cross the thickness at x; vertical lines cross the width at y =
                // x.
                if ((i+1) % 2 == 0) {
                    // even hours
                    evenLineCoords[++evenCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? x : 0;
                    evenLineCoords[++evenCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? 0 : x;
                    evenLineCoords[++evenCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? x : timelineThickness;
                    evenLineCoords[++evenCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? timelineThickness : x;
                } else {
                    // odd hours
                    oddLineCoords[++oddCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? x : 0;
                    oddLineCoords[++oddCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? 0 : x;
                    oddLineCoords[++oddCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? x : timelineThickness;
                    oddLineCoords[++oddCount] = orientation.equals(ORIENTATION_HORIZONTAL) ? timelineThickness : x;
                }
            }

            linesLength = timelineLength;
            linesThickness = timelineThickness;
            linesOrientation = orientation;
        }

        // draw lines
        canvas.drawLines(evenLineCoords, evenLinePaint);
        canvas.drawLines(oddLineCoords, oddLinePaint);
    }

    public void setItemClickCallback(CustomTimelineViewCallbacks callback) {
        this.clickCallback = callback;
    }

    public void setDaListAndDay(ArrayList<TimelineDailyAction> dailyActionList, DateTime day) {
        dayStartMillis = day.getMillis();
        // The DateTime is taken as the day's start. Subtracting one gives the last millisecond, so
        // a 24-hour day has dayLengthMillis of 86,399,999.
        dayEndMillis = day.plusDays(1).getMillis() - 1; // last millisecond of the day
        dayLengthMillis = dayEndMillis - dayStartMillis;
        daActions = dailyActionList;
        // The icon preference is only read here, so a change appears after the next call.
        showIcons = PrefsMgr.getInstance().isPrefShowIconsInTimelineEnabled();
        invalidate();
    }

    protected boolean isTodayDate() {
        // True only when the day passed in starts exactly at today's start of day.
        return dayStartMillis == DateTime.now().withTimeAtStartOfDay().getMillis();
    }

    /**
     * Returns -1 for types with an end time, which are drawn as durations instead. Lane 0 holds
     * bottle, drink, diaper change, medicine and other activity; lane 1 holds everything else.
     */
    private int getDaLane(String daType) {
        if (DailyActionStatic.hasEndTime(daType)) {
            return -1;
        }
        if (DailyActionStatic.isTypeBottle(daType) ||
                DailyActionStatic.isTypeDrink(daType) ||
                DailyActionStatic.isTypeDiaperChange(daType) ||
                DailyActionStatic.isTypeMedicine(daType) ||
                DailyActionStatic.isTypeOtherActivity(daType)) {
            return 0;
        } else {
            return 1;
        }
    }

    private void drawDaLane(Canvas canvas, TimelineDailyAction da, int lane) {
        if (showIcons) {
            drawDaIcon(canvas, da, lane);
        } else {
            drawDaBar(canvas, da);
        }
    }

    private void drawDaTimeline(Canvas canvas) {
        // Cleared first so hit testing only sees what this draw paints.
        clickableRects.clear();
        if (daActions != null) {
            // Taken once per draw so all unfinished durations end at the same instant.
            nowMillis = DateTime.now().getMillis();

            // draw durations first
            for (TimelineDailyAction da : daActions) {
                if (DailyActionStatic.hasEndTime(da.getDaType())) {
                    drawDaDuration(canvas, da);
                }
            }

            // draw da items second
            for (TimelineDailyAction da : daActions) {
                int daLane = getDaLane(da.getDaType());
                // Lane -1 matches no case, so the timed actions drawn above are not drawn again.
                switch (daLane) {
                    case 0:
                        // first lane
                        drawDaLane(canvas, da, 0);
                        break;
                    case 1:
                        // second lane
                        drawDaLane(canvas, da, 1);
                        break;
                }
            }

        }
    }

    private void drawDaIcon(Canvas canvas, TimelineDailyAction da, int lane) {
        // Lane 0 sits at the edge; lane 1 sits one icon further in.
        int leftOffset = lane == 0 ? 0 : ICON_SIZE;
        // timelineLength/scaleFactor is the length times the share of the day left after the
        // start, so x becomes the elapsed share. For example, with a length of 1200 and a start at
        // noon, x is about 600; it is then shifted back half an icon to center the icon.
        float scaleFactor = (float) dayLengthMillis / (dayEndMillis - da.getStartMillis());
        int xRightToLeft = timelineLength - (int) (timelineLength/scaleFactor) - ICON_SIZE/2;
        int xLeftToRight = ICON_SIZE + xRightToLeft;

        // get drawable
        String daSubtype = "";
        // A poo flag takes precedence over a hair wash flag when picking the icon variant.
        if (da.getPoo() == 1) {
            daSubtype = "poo";
        } else if (da.getHairWash() == 1) {
            daSubtype = "hair_wash";
        }
        Drawable drawable;
        if (da.getUid().equals(selectedDaUid)) {
            drawable = DailyActionStatic.getSelectedDrawableForTimeline(getContext(), da.getDaType(), daSubtype);
        } else {
            drawable = DailyActionStatic.getDrawableForTimeline(getContext(), da.getDaType(), daSubtype);
        }

        // create bounds
        Rect b;
        if (getOrientation().equals(ORIENTATION_HORIZONTAL)) {
            int left = xRightToLeft;
            int right = xLeftToRight;
            // In right-to-left layouts, mirroring reverses the two edges, so they are swapped
            // first to keep left below right after checkRtl.
            if (checkRtl(xRightToLeft) > checkRtl(xLeftToRight)) {
                left = xLeftToRight;
                right = xRightToLeft;
            }
            left = checkRtl(left);
            right = checkRtl(right);
            b = new Rect(left,
                    leftOffset,
                    right,
                    ICON_SIZE + leftOffset);
        } else {
            // Vertical layout puts time on the y axis and does not mirror for right-to-left.
            b = new Rect(leftOffset,
                    xRightToLeft,
                    ICON_SIZE + leftOffset,
                    xLeftToRight);
        }
        drawable.setBounds(b);

        drawable.draw(canvas);

        // add to clickables rect
        clickableRects.add(new Pair<>(da.getUid(), b));

    }

    private void drawDaBar(Canvas canvas, TimelineDailyAction da) {
        float scaleFactor = (float) dayLengthMillis / (dayEndMillis - da.getStartMillis());

        // Uses the same elapsed-share mapping as the icon, but the bar starts exactly at the
        // position and is minItemWidth wide.
        int xRightToLeft = timelineLength - (int) (timelineLength/scaleFactor);
        int xLeftToRight = minItemWidth + xRightToLeft;

        // The selected action uses the theme's primary text color; the others use the color of
        // their type.
        if (da.getUid().equals(selectedDaUid)) {
            itemPaint.setColor(ThemeUtils.getTextPrimaryColor(getContext()));
        } else {
            itemPaint.setColor(DailyActionStatic.getColor(da.getDaType()));
        }

        // create bounds
        Rect b;
        if (getOrientation().equals(ORIENTATION_HORIZONTAL)) {
            int left = xRightToLeft;
            int right = xLeftToRight;
            if (checkRtl(xRightToLeft) > checkRtl(xLeftToRight)) {
                left = xLeftToRight;
                right = xRightToLeft;
            }
            left = checkRtl(left);
            right = checkRtl(right);
            b = new Rect(left,
                    0,
                    right,
                    timelineThickness - getItemHeightModifier());
        } else {
            b = new Rect(0,
                    xRightToLeft,
                    timelineThickness - getItemHeightModifier(),
                    xLeftToRight);
        }

        canvas.drawRect(b, itemPaint);

        // add to clickables rect
        clickableRects.add(new Pair<>(da.getUid(), b));
    }

    private void drawDaDuration(Canvas canvas, TimelineDailyAction da) {
        // With icons shown, durations sit past the two icon lanes in a strip of
        // DURATION_ITEM_HEIGHT. Without icons, they take the full thickness.
        int leftOffset = showIcons ? ICON_SIZE*2 : 0;
        float scaleFactor = (float) dayLengthMillis / (dayEndMillis - da.getStartMillis());
        int startXRightToLeft = timelineLength - (int) (timelineLength/scaleFactor);

        // calculate endXRightToLeft
        // check if now is the same day
        boolean runningDay = nowMillis > dayStartMillis && nowMillis <= dayEndMillis;
        // An end of 0 marks an unfinished action. It runs to now on the current day, or to the
        // day's end on any other day. For example, a length of 2400, a start at 06:00 and now at
        // 09:00 give a span of about 600 to 900.
        long endMillis = da.getEndMillis() != 0 ? da.getEndMillis()
                : runningDay ? nowMillis
                : dayEndMillis;
        float endScaleFactor = (float) dayLengthMillis / (dayEndMillis - endMillis);
        int endXRightToLeft = timelineLength - (int) (timelineLength/endScaleFactor);
        // Very short durations are widened to minItemWidth so they stay visible and can be tapped.
        if (endXRightToLeft - startXRightToLeft < minItemWidth) {
            endXRightToLeft = minItemWidth + startXRightToLeft;
        }

        if (da.getUid().equals(selectedDaUid)) {
            itemPaint.setColor(ThemeUtils.getTextPrimaryColor(getContext()));
        } else {
            itemPaint.setColor(DailyActionStatic.getColor(da.getDaType()));
        }

        // create bounds
        Rect b;
        if (getOrientation().equals(ORIENTATION_HORIZONTAL)) {
            int left = startXRightToLeft;
            int right = endXRightToLeft;
            if (checkRtl(startXRightToLeft) > checkRtl(endXRightToLeft)) {
                left = endXRightToLeft;
                right = startXRightToLeft;
            }
            left = checkRtl(left);
            right = checkRtl(right);
            b = new Rect(left,
                    leftOffset,
                    right,
                    leftOffset + (showIcons ? DURATION_ITEM_HEIGHT : timelineThickness - getItemHeightModifier()));
        } else {
            b = new Rect(leftOffset,
                    startXRightToLeft,
                    leftOffset + (showIcons ? DURATION_ITEM_HEIGHT : timelineThickness - getItemHeightModifier()),
                    endXRightToLeft);
        }

        canvas.drawRect(b, itemPaint);

        // add to clickables rect
        clickableRects.add(new Pair<>(da.getUid(), b));
    }

    /**
     * Read from preferences on every call, so an orientation change applies on the next measure
     * and draw.
     */
    protected String getOrientation() {
        return PrefsMgr.getInstance().getPrefTimelineOrientation();
    }

    /**
     * Only stores the uid and does not request a redraw, so the highlight appears on the next
     * draw.
     */
    public void setSelectedDaUid(String selectedDaUid) {
        this.selectedDaUid = selectedDaUid;
    }

    /**
     * Amount taken off the item thickness. It is 0 here, so items fill the full thickness.
     */
    protected int getItemHeightModifier() {
        return 0;
    }
}
