/*
 * Ticks only while started and attached are both true. Every change to either flag goes through
 * updateRunning, which cancels any pending tick and, when both are true, posts a new one a second
 * later. The tick runnable posts itself again, so ticks continue until updateRunning removes it.
 * setTextIfDifferent lets the listener write the text every second without calling setText when
 * nothing changed.
 */
package com.ralrizo.babydaybook.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that calls its listener once a second while started and attached; the listener
 * sets the text, which is only replaced when it changes.
 */
public class MyChronometer extends AppCompatTextView {

    public interface OnChronometerTickListener {
        void onChronometerTick(MyChronometer chronometer);
    }

    private OnChronometerTickListener onChronometerTickListener;
    private boolean started;
    private boolean attached;

    /**
     * The first call comes one second after start, not at once, so the caller sets the first text
     * itself.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (onChronometerTickListener != null) {
                onChronometerTickListener.onChronometerTick(MyChronometer.this);
            }
            // Posted again even with no listener, so a listener set later still gets ticks.
            postDelayed(this, 1000);
        }
    };

    public MyChronometer(Context context) {
        super(context);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        onChronometerTickListener = listener;
    }

    public void setTextIfDifferent(String text) {
        // contentEquals compares characters only, so a styled text with the same characters counts
        // as unchanged.
        if (!text.contentEquals(getText())) {
            setText(text);
        }
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateRunning();
    }

    private void updateRunning() {
        // Removing first means repeated start calls never queue a second runnable, which would
        // double the tick rate.
        removeCallbacks(tickRunnable);
        if (started && attached) {
            postDelayed(tickRunnable, 1000);
        }
    }
}
