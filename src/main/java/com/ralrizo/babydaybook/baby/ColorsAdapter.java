/*
 * Binds a list of colour code strings to circular swatches in a RecyclerView. Each bind draws a
 * new oval filled with the parsed code and checks the swatch that matches selectedColor. A tap
 * changes selectedColor, rebinds every item so the old check mark clears, and then reports the
 * code to the callbacks. The adapter is the only holder of the current selection.
 */
package com.ralrizo.babydaybook.baby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrizo.babydaybook.R;

import java.util.ArrayList;

/**
 * Grid of UI colour circles; the selected one carries a check mark. A tap selects the colour and
 * reports its code.
 */
public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ColorViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Each code is given to Color.parseColor, so an entry it cannot parse, such as one without a
     * leading "#", throws IllegalArgumentException during binding.
     */
    private final ArrayList<String> palette;
    private final ColorsAdapterCallbacks callbacks;
    /**
     * May be null or absent from the palette, in which case no swatch is checked.
     */
    private String selectedColor;

    public ColorsAdapter(Context context, ArrayList<String> palette, String selectedColor,
            ColorsAdapterCallbacks callbacks) {
        this.inflater = LayoutInflater.from(context);
        this.palette = palette;
        this.selectedColor = selectedColor;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(R.layout.list_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        final String colorCode = palette.get(position);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(colorCode));
        holder.colorView.setBackground(circle);
        // Codes are compared ignoring case, since stored codes may differ in letter case.
        holder.colorView.setImageResource(colorCode.equalsIgnoreCase(selectedColor) ?
                R.drawable.ic_checkmark_white : 0);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is rebound because the previously checked position is not
                // tracked; the selection is updated before the callback runs.
                selectedColor = colorCode;
                notifyDataSetChanged();
                callbacks.onColorPicked(colorCode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return palette.size();
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        /**
         * The circle is the view's background and the check mark its image, so both show at once.
         */
        final ImageView colorView;

        ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
        }
    }
}
