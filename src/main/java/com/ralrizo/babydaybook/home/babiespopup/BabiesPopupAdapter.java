/*
 * Shows each baby as one list row and reports a tapped row's baby through BabyClickCallbacks.
 * setBabies replaces the whole backing list and redraws every row. onCreateViewHolder inflates a
 * row, and its holder looks up the photo container and the two text views once. onBindViewHolder
 * fills those views from the baby at that position and installs a click listener that passes the
 * same baby to the callbacks.
 */
package com.ralrizo.babydaybook.home.babiespopup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyPhotoView;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.models.Baby;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Rows of the babies popup: photo, name and age of each baby; a tap reports the baby.
 */
public class BabiesPopupAdapter extends RecyclerView.Adapter<BabiesPopupAdapter.BabyViewHolder> {

    private final LayoutInflater inflater;
    private final BabyClickCallbacks callbacks;
    /**
     * Starts empty, so getItemCount is 0 until setBabies is called.
     */
    private ArrayList<Baby> babies = new ArrayList<>();

    BabiesPopupAdapter(Context context, BabyClickCallbacks callbacks) {
        this.inflater = LayoutInflater.from(context);
        this.callbacks = callbacks;
    }

    void setBabies(ArrayList<Baby> babies) {
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never read
        // a null list.
        this.babies = babies != null ? babies : new ArrayList<Baby>();
        // Every row is rebound, because the new list may differ from the old one in any position.
        notifyDataSetChanged();
    }

    @Override
    public BabyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BabyViewHolder(inflater.inflate(R.layout.list_item_popup_baby, parent, false));
    }

    @Override
    public void onBindViewHolder(BabyViewHolder holder, int position) {
        final Baby baby = babies.get(position);
        // The photo view is created with the first baby bound to this row and reloaded after that.
        if (holder.photoContainer.getChildCount() == 0) {
            holder.photoContainer.addView(new BabyPhotoView(holder.itemView.getContext(), baby, true));
        } else {
            ((BabyPhotoView) holder.photoContainer.getChildAt(0)).loadPhoto(baby);
        }
        holder.nameText.setText(baby.getName());
        // The reference time is midnight at the start of today in the device's default time zone,
        // so the age shown does not change with the time of day.
        holder.ageText.setText(BabyStatic.getBabyAge(baby.getBirthdayMillis(), DateTime.now().withTimeAtStartOfDay().getMillis()));
        // A new listener is made on every bind and captures this baby, so a recycled row reports
        // the baby it shows now, not the one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onBabyClicked(baby);
            }
        });
    }

    @Override
    public int getItemCount() {
        return babies.size();
    }

    static class BabyViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup photoContainer;
        final TextView nameText, ageText;

        BabyViewHolder(View itemView) {
            super(itemView);
            photoContainer = itemView.findViewById(R.id.baby_photo_container);
            nameText = itemView.findViewById(R.id.baby_name);
            ageText = itemView.findViewById(R.id.baby_age);
        }
    }

    /**
     * Implemented by the popup's owner; the adapter calls it without a null check, so it must not
     * be null.
     */
    public interface BabyClickCallbacks {
        void onBabyClicked(Baby baby);
    }
}
