/*
 * Builds one row per type string from a copy of the caller's list. getView fills each row's icon,
 * tint, title and radio state, and setDaTypes swaps in the whole list with a single notification.
 */
package com.ralrizo.babydaybook.da;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.models.Baby;

import java.util.ArrayList;

/**
 * Rows of daily action types for DaTypeSelectDialog: icon, title and a radio mark on the row at
 * selectedIndex. A null type is the "all types" row and is drawn with the baby's colour.
 */
public class DaTypeSelectAdapter extends ArrayAdapter<String> {

    private final int layoutResId;
    private final int selectedIndex;
    private final int babyColor;

    public DaTypeSelectAdapter(Context context, int layoutResId, DaTypeSelectDialog dialog, Baby baby, ArrayList<String> daTypes, int selectedIndex) {
        // The list is copied, so later changes to the caller's list do not reach the rows.
        super(context, layoutResId, new ArrayList<>(daTypes));
        this.layoutResId = layoutResId;
        this.selectedIndex = selectedIndex;
        this.babyColor = BabyStatic.getBabyUiColor(baby);
    }

    /**
     * Replaces all rows; the selected index stays the same position.
     */
    public void setDaTypes(ArrayList<String> daTypes) {
        // Without this, clear and addAll would each notify the list view; notifyDataSetChanged
        // below sends one notice and turns automatic notification back on.
        setNotifyOnChange(false);
        clear();
        addAll(daTypes);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Recycled rows are reused; both branches below set every view, so nothing from an earlier
        // type stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        String daType = getItem(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);

        if (daType == null) {
            iconView.setImageResource(R.drawable.ic_brick_white);
            // SRC_IN keeps the white icon's shape and paints it in the given colour.
            iconView.setColorFilter(babyColor, PorterDuff.Mode.SRC_IN);
            titleView.setText(R.string.all_activity_types);
        } else {
            iconView.setImageResource(DailyActionStatic.getWhiteIcon(daType));
            iconView.setColorFilter(DailyActionStatic.getColor(daType), PorterDuff.Mode.SRC_IN);
            titleView.setText(DailyActionStatic.getDaTypeTitleResId(daType));
        }
        // Example: with selectedIndex 0 and a null type at position 0, the "all types" row is the
        // one checked.
        radioButton.setChecked(position == selectedIndex);

        return convertView;
    }
}
