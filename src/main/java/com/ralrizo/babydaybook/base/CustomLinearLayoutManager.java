package com.ralrizo.babydaybook.base;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Vertical or horizontal LinearLayoutManager that can turn off vertical scrolling and use its own
 * slower smooth scroll. The smooth scroll snaps the target item to the top of the list.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private PositionSmoothScroller smoothScroller;
    private boolean scrollEnabled = true;

    /**
     * Creates a vertical LinearLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    public CustomLinearLayoutManager(Context context) {
        super(context);
        smoothScroller = new PositionSmoothScroller(context);
    }

    /**
     * @param context       Current context, will be used to access resources.
     * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link
     *                      #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        smoothScroller = new PositionSmoothScroller(context);
    }


    public void setScrollEnabled(boolean isEnabled) {
        scrollEnabled = isEnabled;
    }


    @Override
    public boolean canScrollVertically() {
        // Turning scrolling off affects only vertical scrolling. Horizontal scrolling is left to
        // the superclass.
        return scrollEnabled && super.canScrollVertically();
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        AppLog.d("");
        // One scroller instance is reused for every call, and its target is reset each time before
        // the scroll starts.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private class PositionSmoothScroller extends LinearSmoothScroller {
        PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        //This returns the milliseconds it takes to
        //scroll one pixel.
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // About 50ms per inch: at 160 dpi that is roughly 0.31ms for each pixel. A larger
            // number gives a slower scroll.
            return 50f / displayMetrics.densityDpi;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
