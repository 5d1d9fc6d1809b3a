// Stand-in for the DragListView library's DragItemAdapter (com.woxthebox.draglistview), which is not served.
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Adapter of a DragListView: holds the item list, which a drag reorders, and starts a drag from a
 * row's handle (on touch, or on long press when the row asks for it). Item ids are stable.
 */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList;
    private ItemTouchHelper touchHelper;

    public DragItemAdapter() {
        setHasStableIds(true);
    }

    /**
     * A stable id for the item at the position, which follows the item while it is dragged.
     */
    public abstract long getUniqueItemId(int position);

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public List<T> getItemList() {
        return mItemList;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * The library drags rows through DragListView's own touch handling, not an ItemTouchHelper;
     * until this is set, touching a handle starts no drag.
     */
    void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    /**
     * Moves one item in the list as a drag passes over another row.
     */
    void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || mItemList == null) return;
        mItemList.add(toPosition, mItemList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Subclasses call this first to wire the row's handle.
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (holder.dragOnLongPress) {
            holder.mGrabView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (touchHelper != null) touchHelper.startDrag(holder);
                    return true;
                }
            });
        } else {
            holder.mGrabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null)
                        touchHelper.startDrag(holder);
                    return false;
                }
            });
        }
    }

    /**
     * A row with a drag handle; the whole row is the handle when handleResId is not found in it.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public View mGrabView;
        final boolean dragOnLongPress;

        /**
         * The library's ViewHolder also routes clicks and long clicks to overridable onItemClicked
         * and onItemLongClicked; this one wires only the drag handle.
         */
        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            mGrabView = handle != null ? handle : itemView;
            this.dragOnLongPress = dragOnLongPress;
        }
    }
}
