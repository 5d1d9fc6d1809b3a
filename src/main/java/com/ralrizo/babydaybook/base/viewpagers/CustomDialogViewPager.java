/*
 * A ViewPager whose swiping can be switched off and which can size itself to its tallest page
 * inside a dialog. When dialog views are set, onMeasure measures every child at unconstrained
 * height. It then fixes the pager's height to the tallest child if that fits in the dialog's
 * height minus the footer's. Otherwise the parent's spec is kept.
 */
package com.ralrizo.babydaybook.base.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrizo.babydaybook.log.AppLog;

public class CustomDialogViewPager extends ViewPager {
    private boolean swipingEnabled = true;
    private View dialogView;
    private View dialogFooterView;

    public CustomDialogViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off, touches are neither handled nor intercepted, so drags do not turn
        // pages.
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

    public void setSwipingEnabled(boolean swipingEnabled) {
        AppLog.d("swipingEnabled: " + swipingEnabled);
        this.swipingEnabled = swipingEnabled;
    }

    /**
     * Custom implementation of how to compute the view's height.
     * When dialog views are set, the height is set to the tallest child,
     * as long as it fits in the dialog view minus the footer.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dialogView != null) {
            int h = 0;

            // Leave room for the footer view
            if (dialogFooterView != null) {
                h += dialogFooterView.getMeasuredHeight();
            }

            // Uses the heights the dialog and footer last measured to; for example, a dialog of
            // 800 px with a 100 px footer leaves 700 px.
            int dialogViewMaxHeight = dialogView.getMeasuredHeight() - h;
            int childBiggestHeight = 0;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height spec gives each page its natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = child.getMeasuredHeight();
                if (childHeight > childBiggestHeight) {
                    childBiggestHeight = childHeight;
                }
            }

            // Children of 300 and 550 px against 700 px give an exact height of 550; a 750 px
            // child exceeds 700 and leaves heightMeasureSpec unchanged.
            if (childBiggestHeight <= dialogViewMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childBiggestHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null dialogView turns the custom measuring off; a null footer reserves no room.
     */
    public void setDialogViews(View dialogView, View dialogFooterView) {
        this.dialogView = dialogView;
        this.dialogFooterView = dialogFooterView;
    }
}
