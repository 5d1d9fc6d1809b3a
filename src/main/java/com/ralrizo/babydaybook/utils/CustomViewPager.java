/*
 * A ViewPager whose user paging can be switched off at runtime. While the flag is false, both
 * touch handlers return false without passing the event to ViewPager, so swipes never turn the
 * page.
 */
package com.ralrizo.babydaybook.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean swipingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swiping starts enabled until setSwipingEnabled(false) is called.
        swipingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here as well means the pager never claims the gesture, so touches still
        // reach the child views of the current page while paging is blocked.
        return this.swipingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setSwipingEnabled(boolean value) {
        AppLog.d("value: " + value);
        swipingEnabled = value;
    }
}
