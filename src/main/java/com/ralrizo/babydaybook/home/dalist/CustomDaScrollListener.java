/*
 * Turns RecyclerView scroll deltas into onScrollUp and onScrollDown calls, each fired once per
 * change of direction; subclasses implement the two hooks.
 */
package com.ralrizo.babydaybook.home.dalist;

import android.support.v7.widget.RecyclerView;

public abstract class CustomDaScrollListener extends RecyclerView.OnScrollListener {
    private int scrollDistance = 0;
    private boolean scrolledUp = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only movement in the awaited direction is summed. For example, from the start state dy
        // 15 then 10 gives 25, which is above 20, so onScrollUp fires; after that any single
        // negative dy fires onScrollDown at once.
        if ((scrolledUp && dy > 0) || (!scrolledUp && dy < 0))
            scrollDistance += dy;

        if (scrollDistance > 20 && scrolledUp) {
            onScrollUp();
            scrolledUp = false;
            scrollDistance = 0;
        } else if (scrollDistance < 0 && !scrolledUp) {
            onScrollDown();
            scrolledUp = true;
            scrollDistance = 0;
        }
    }

    /**
     * Fires onScrollDown and restores the start state, so the next onScrollUp again needs more
     * than 20 pixels.
     */
    public void resetFlags() {
        onScrollDown();
        scrollDistance = 0;
        scrolledUp = true;
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();
}
