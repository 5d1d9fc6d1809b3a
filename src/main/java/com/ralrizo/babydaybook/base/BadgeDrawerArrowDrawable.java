/*
 * Draws the drawer-arrow icon and, while enabled, a filled circle badge near its top-right corner
 * with optional centred text on top. The defaults are a red circle and white bold text sized to
 * 40% of the drawable's intrinsic height. Each setter calls invalidateSelf only when the value
 * actually changes, so a redraw happens only on change.
 */
package com.ralrizo.babydaybook.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private boolean enabled = true;
    private Paint backgroundPaint = new Paint();
    private Paint textPaint;
    private String text;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        backgroundPaint.setColor(0xffff0000);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getIntrinsicHeight() * 0.4f);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!enabled)
            return;

        Rect bounds = getBounds();
        // For 100x100 bounds, the circle is centred at (85, 15) with radius 30, so it reaches past
        // the top edge.
        float x = bounds.width() * 0.85f;
        float y = bounds.height() * 0.15f;

        canvas.drawCircle(x, y, bounds.width() * 0.3f, backgroundPaint);

        // The circle is still drawn when there is no text, leaving a plain dot.
        if (text == null || text.length() == 0) {
            return;
        }

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Text is centre-aligned on x, and the baseline is moved down by half the measured text
        // height to centre it vertically on the circle.
        canvas.drawText(text, x, y + textBounds.height() / 2, textPaint);
    }


    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        // A null current text always counts as a change; otherwise an equal string skips the
        // redraw.
        if (this.text == null || !this.text.equals(text)) {
            this.text = text;
            invalidateSelf();
        }
    }


    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }


    public void setBackgroundColor(int color) {
        if (backgroundPaint.getColor() != color) {
            backgroundPaint.setColor(color);
            invalidateSelf();
        }
    }


    public int getTextColor() {
        return textPaint.getColor();
    }


    public void setTextColor(int color) {
        if (textPaint.getColor() != color) {
            textPaint.setColor(color);
            invalidateSelf();
        }
    }
}
