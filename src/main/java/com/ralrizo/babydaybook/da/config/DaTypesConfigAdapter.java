/*
 * Backs a drag-reorderable checklist of daily-action types, where each row is an id/type pair and
 * the checked rows are those whose type is in a list shared with the caller. Binding sets each
 * row's label, icon, checked state and text color from that shared list. A tap adds or removes the
 * type in the list itself, so the caller's list changes with every toggle. getCheckedItems maps
 * the list back onto the rows' current positions, so the caller can read both the chosen types and
 * their dragged order.
 */
package com.ralrizo.babydaybook.da.config;

import android.content.Context;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class DaTypesConfigAdapter extends DragItemAdapter<Pair<Long, String>, DaTypesConfigAdapter.DaTypeViewHolder> {

    /**
     * Holds the caller's list itself, not a copy. Row taps add and remove type strings here, and
     * every checked state is worked out with contains() on this list.
     */
    private ArrayList<String> enabledDaTypes;


    public DaTypesConfigAdapter(Context context, ArrayList<Pair<Long, String>> itemsArrayList, ArrayList<String> daTypesConfigArrayList) {
        enabledDaTypes = daTypesConfigArrayList;

        // Ids come from each pair's first value (see getItemId), so they must be unique per item
        // for a row to be tracked while it moves.
        setHasStableIds(true);
        setItemList(itemsArrayList);
    }

    @Override
    public long getItemId(int position) {
        // The dialog sets this id to the type's starting index, so the id stays with its type
        // after the row is dragged elsewhere.
        return mItemList.get(position).first;
    }

    @Override
    public DaTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_list_item, parent, false);
        return new DaTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DaTypeViewHolder holder, int position) {
        // Lets DragItemAdapter do its own binding for the holder before the row content is set.
        super.onBindViewHolder(holder, position);

        final String daType = getItemList().get(position).second;
        holder.titleView.setText(DailyActionStatic.getTitleResId(daType));
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(DailyActionStatic.getIcon24dp(daType), 0, 0, 0);

        // Checked state is worked out again on every bind because recycled holders still carry the
        // state of a previous row.
        if (enabledDaTypes.contains(daType)) {
            holder.titleView.setChecked(true);
        } else {
            holder.titleView.setChecked(false);
        }

        // Must run after setChecked, because getTextColorResId reads the view's checked state: a
        // checked row gets white text and an unchecked one grey_600.
        holder.titleView.setTextColor(MyApp.getInstance().getResources().getColor(getTextColorResId(holder.titleView)));

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decision is made at tap time from the shared list, not from the state at
                // bind time.
                if (enabledDaTypes.contains(daType)) {
                    enabledDaTypes.remove(daType);
                    holder.titleView.setChecked(false);
                } else {
                    enabledDaTypes.add(daType);
                    holder.titleView.setChecked(true);
                }
                // Rebinding the row refreshes its text color, which setChecked alone does not
                // change. getAdapterPosition is used because the row may have been dragged since
                // it was bound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    private int getTextColorResId(CheckedTextView titleView) {
        int colorResId = R.color.grey_600;
        if (titleView.isChecked()) {
            colorResId = android.R.color.white;
        }
        return colorResId;
    }

    /**
     * Keys are current row positions in dragged order, and only enabled rows are stored, so get(i)
     * is false for the others. Example: rows [A, B, C] with only C enabled give {2: true}.
     */
    public SparseBooleanArray getCheckedItems() {
        SparseBooleanArray booleanArray = new SparseBooleanArray();
        for (int i = 0; i < getItemCount(); i++) {
            if (enabledDaTypes.contains(mItemList.get(i).second)) {
                booleanArray.put(i, true);
            }
        }
        return booleanArray;
    }

    class DaTypeViewHolder extends DragItemAdapter.ViewHolder {
        CheckedTextView titleView;

        public DaTypeViewHolder(final View itemView) {
            // Dragging starts from the view with id drag_handle.
            super(itemView, R.id.drag_handle, false);
            titleView = (CheckedTextView) itemView.findViewById(R.id.title);
        }

    }
}
