/*
 * Lists the baby's daily action types as tappable icons, and keeps the timeline filter in
 * PrefsMgr. refresh reads the types and the saved filter, and each tap toggles one type in that
 * list and saves it. An icon has its type colour when the filter is empty or holds that type, and
 * the inactive colour otherwise.
 */
package com.ralrizo.babydaybook.timeline;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.ArrayList;

/**
 * Strip of the baby's daily action types that filters the timeline. A tap adds the type to the
 * filter or removes it; an empty filter shows every type, so then every icon has its type colour.
 */
public class DaTypesAdapter extends RecyclerView.Adapter<DaTypesAdapter.DaTypeViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Colour used for the icons of types that the filter hides.
     */
    private final int inactiveColor;
    private Baby baby;
    private ArrayList<String> daTypes = new ArrayList<>();
    /**
     * The list read from PrefsMgr, which taps change in place before saving it back.
     */
    private ArrayList<String> filteredDaTypes = new ArrayList<>();

    static class DaTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        DaTypeViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.da_type_icon);
            titleView = (TextView) itemView.findViewById(R.id.da_type_title);
        }
    }

    public DaTypesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        inactiveColor = ContextCompat.getColor(context, R.color.icon_color);
    }

    public void setBaby(Baby baby) {
        this.baby = baby;
        // A new baby rereads both lists, so the strip always follows the current baby.
        refresh();
    }

    /**
     * Rereads the baby's types and the filter.
     */
    public void refresh() {
        daTypes = BabyStatic.getDaTypesConfigList(baby);
        filteredDaTypes = PrefsMgr.getInstance().getPrefFilteredTimelineDaTypes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return daTypes.size();
    }

    @Override
    public DaTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DaTypeViewHolder(inflater.inflate(R.layout.list_item_timeline_da_type, parent, false));
    }

    @Override
    public void onBindViewHolder(DaTypeViewHolder holder, int position) {
        final String daType = daTypes.get(position);
        // Example: with the filter empty all icons are coloured; with only type A in it, only A is
        // coloured.
        boolean shown = filteredDaTypes.isEmpty() || filteredDaTypes.contains(daType);

        holder.iconView.setImageResource(DailyActionStatic.getWhiteIcon(daType));
        holder.iconView.setColorFilter(shown ? DailyActionStatic.getColor(daType) : inactiveColor, PorterDuff.Mode.SRC_IN);
        holder.titleView.setText(DailyActionStatic.getDaTypeTitleResId(daType));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From an empty filter the first tap adds its type, so the view narrows to that
                // one type. Removing the last type empties the filter, and every type shows again.
                if (filteredDaTypes.contains(daType)) {
                    filteredDaTypes.remove(daType);
                } else {
                    filteredDaTypes.add(daType);
                }
                // Saving posts the event that reloads the timeline.
                PrefsMgr.getInstance().setPrefFilteredTimelineDaTypes(filteredDaTypes);
                // One tap can switch the filter between empty and not empty, which recolours every
                // icon, so all rows are redrawn.
                notifyDataSetChanged();
            }
        });
    }
}
