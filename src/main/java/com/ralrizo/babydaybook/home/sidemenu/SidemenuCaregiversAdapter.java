/*
 * Fills a horizontal set of caregiver cells for one side menu baby. setSidemenuBaby stores the
 * baby and takes its prepared list of SidemenuUser entries; each entry's caregiver type picks how
 * its cell is drawn. All cells share one layout with a photo and a text view. Binding therefore
 * resets both views before the type-specific step, because a recycled cell may last have shown
 * another type. Every cell forwards a tap to the listener with the baby's uid.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.User;

import java.util.ArrayList;

/**
 * Caregiver avatars of one baby row: photos for the creator (type 0) and caregivers or pending
 * invites (type 1), a "+N" counter (type 2) and an add button (type 3). Any tap opens the
 * caregivers of the baby.
 */
class SidemenuCaregiversAdapter extends RecyclerView.Adapter<SidemenuCaregiversAdapter.CaregiverViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private SidemenuBaby sidemenuBaby;
    /**
     * Empty until setSidemenuBaby runs, so the adapter can be attached before any baby is set.
     */
    private ArrayList<SidemenuUser> caregivers = new ArrayList<>();
    private CaregiversListener caregiversListener;

    SidemenuCaregiversAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    void setSidemenuBaby(SidemenuBaby sidemenuBaby) {
        this.sidemenuBaby = sidemenuBaby;
        // The list is used by reference, and sidemenuBaby must not be null here.
        caregivers = sidemenuBaby.getCaregiversList();
        notifyDataSetChanged();
    }

    void setCaregiversListener(CaregiversListener caregiversListener) {
        this.caregiversListener = caregiversListener;
    }

    @Override
    public CaregiverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so all four caregiver types share one holder type and
        // holders move freely between them.
        return new CaregiverViewHolder(inflater.inflate(R.layout.list_item_sidemenu_caregiver, parent, false));
    }

    @Override
    public void onBindViewHolder(CaregiverViewHolder holder, int position) {
        SidemenuUser sidemenuUser = caregivers.get(position);
        // Reset first: a cell that last showed a counter would otherwise keep its photo hidden.
        holder.moreText.setVisibility(View.GONE);
        holder.photo.setVisibility(View.VISIBLE);
        switch (sidemenuUser.getCaregiverType()) {
            case 2:
                holder.photo.setVisibility(View.GONE);
                holder.moreText.setVisibility(View.VISIBLE);
                // For example, a count of 5 shows "+5".
                holder.moreText.setText("+" + sidemenuUser.getMoreCaregiversCount());
                break;
            case 3:
                // The photo stays visible from the reset and shows the add icon instead of a user
                // picture.
                holder.photo.setImageResource(R.drawable.ic_add_white);
                break;
            default:
                // The creator may be missing from the users cache; the default icon is shown then.
                User user = sidemenuUser.getUser();
                UserStatic.showUserPhoto24dp(context, user == null ? null : user.getProfilePhotoUrl(), holder.photo);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one a tap does nothing.
                if (caregiversListener != null) {
                    // The uid is read when the tap happens, so after setSidemenuBaby the cells
                    // report the new baby.
                    caregiversListener.onCaregiversClicked(sidemenuBaby.getBaby().getUid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return caregivers.size();
    }

    static class CaregiverViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView moreText;

        CaregiverViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.caregiver_photo);
            moreText = itemView.findViewById(R.id.caregiver_more);
        }
    }

    interface CaregiversListener {
        void onCaregiversClicked(String babyUid);
    }
}
