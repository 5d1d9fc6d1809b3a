// Stand-in for the DragListView library's DragListView (com.woxthebox.draglistview), which is not served.
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A RecyclerView list whose rows are dragged into a new order by their handle.
 */
public class DragListView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final ItemTouchHelper touchHelper;
    private boolean canDragHorizontally = true;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | (canDragHorizontally ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
                return makeMovementFlags(dragFlags, 0);
            }

            // Each drag step reorders the adapter at once, and nothing reports when a drag starts
            // or ends: this stub has no DragListListener, unlike the library's DragListView, whose
            // listener is told when a drag starts and ends.
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                ((DragItemAdapter<?, ?>) rv.getAdapter()).moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            // drags start from the row's handle only (see DragItemAdapter.onBindViewHolder)
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    /**
     * Shows the adapter's items; hasFixedItemSize tells the list that rows never change size.
     */
    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        recyclerView.setHasFixedSize(hasFixedItemSize);
        adapter.setTouchHelper(touchHelper);
        recyclerView.setAdapter(adapter);
    }
}
