/*
 * Backs the list where a user reorders daily action types by dragging and switches each one on or
 * off by tapping its title. The row order lives in the library's item list and the on/off state in
 * checkedDaTypes. The host fills rows through setItemList and setCheckedDaTypes, then reads the
 * result from the item order and getCheckedItemPositions.
 */
package com.ralrizo.babydaybook.da.typesconfig;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag list rows of (stable id, type) pairs; tapping a row toggles whether the type is enabled.
 * The checked set is kept by type, so it follows rows as they are dragged.
 */
public class DaTypesAdapter extends DragItemAdapter<Pair<Long, String>, DaTypesAdapter.DaTypeViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<String> checkedDaTypes = new ArrayList<>();

    public DaTypesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Starts with an empty list, so mItemList is never null before the host sets the real
        // rows.
        setItemList(new ArrayList<Pair<Long, String>>());
    }

    public void setCheckedDaTypes(List<String> daTypes) {
        checkedDaTypes.clear();
        checkedDaTypes.addAll(daTypes);
        notifyDataSetChanged();
    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's first value is the row's stable id, which the drag library uses to follow a
        // row while it moves.
        return mItemList.get(position).first;
    }

    @Override
    public DaTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DaTypeViewHolder(inflater.inflate(R.layout.list_item_da_types_config, parent, false));
    }

    @Override
    public void onBindViewHolder(final DaTypeViewHolder holder, int position) {
        // Lets the drag library prepare the row before its contents are set.
        super.onBindViewHolder(holder, position);

        final String daType = mItemList.get(position).second;
        holder.iconView.setImageResource(DailyActionStatic.getWhiteIcon(daType));
        holder.iconView.setColorFilter(DailyActionStatic.getColor(daType), PorterDuff.Mode.SRC_IN);
        holder.titleView.setText(DailyActionStatic.getDaTypeTitleResId(daType));
        holder.titleView.setChecked(checkedDaTypes.contains(daType));
        Context context = holder.titleView.getContext();
        holder.titleView.setTextColor(holder.titleView.isChecked()
                ? ThemeUtils.getTextPrimaryColor(context) : ThemeUtils.getTextSecondaryColor(context));

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove returns false when the type was absent, so one tap flips it either way. A
                // type that appears in two rows flips in both.
                if (!checkedDaTypes.remove(daType)) checkedDaTypes.add(daType);
                // The holder's current position is used, since the row may have moved after it was
                // bound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Keys are current list positions, so after a drag they follow the new order.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        SparseBooleanArray positions = new SparseBooleanArray();
        for (int i = 0; i < getItemCount(); i++) {
            // Example: rows (1,A),(2,B),(3,C) with B checked give {1:true}; after B is dragged to
            // the top they give {0:true}.
            if (checkedDaTypes.contains(mItemList.get(i).second)) positions.put(i, true);
        }
        return positions;
    }

    static class DaTypeViewHolder extends DragItemAdapter.ViewHolder {
        ImageView iconView;
        CheckedTextView titleView;

        DaTypeViewHolder(View itemView) {
            // Only the handle starts a drag, so a tap on the title just toggles it.
            super(itemView, R.id.drag_handle, false);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (CheckedTextView) itemView.findViewById(R.id.title);
        }
    }
}
