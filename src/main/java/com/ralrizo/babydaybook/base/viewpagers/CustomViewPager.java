/*
 * A ViewPager whose touch paging can be switched off through setSwipingEnabled. While it is off,
 * touch events are neither consumed nor intercepted.
 */
package com.ralrizo.babydaybook.base.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralrizo.babydaybook.log.AppLog;

public class CustomViewPager extends ViewPager {
    private boolean swipingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views instead of turning pages.
        if (swipingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setSwipingEnabled(boolean enabled) {
        AppLog.d("value: " + enabled);
        this.swipingEnabled = enabled;
    }
}
