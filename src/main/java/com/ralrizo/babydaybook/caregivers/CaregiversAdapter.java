/*
 * Shows a baby's caregivers and pending invites as rows, each with the person's name, email and
 * photo, and turns taps on a row's buttons into calls on a listener that the host sets. Rows are
 * filled through clearItems, addItem or addItems. Each bind works out from the signed-in user and
 * the row's user which buttons show, and the click listeners pass on the user of the row that was
 * bound.
 */
package com.ralrizo.babydaybook.caregivers;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.User;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Rows of a baby's caregivers. A user without uid is a pending invite known only by email. Only
 * the baby's creator gets the buttons: withdraw an invite, remove a caregiver, or make another
 * caregiver primary.
 */
public class CaregiversAdapter extends RecyclerView.Adapter<CaregiversAdapter.CaregiverViewHolder> {
    private final Activity activity;
    private final String babyUid;
    private final int itemLayoutId;
    private final ArrayList<User> users = new ArrayList<>();
    /**
     * May be null, and clicks are then ignored; each click reads it anew, so it can be set after
     * rows are bound.
     */
    private CaregiversAdapterListener listener;

    public CaregiversAdapter(Activity activity, String babyUid, int itemLayoutId) {
        this.activity = activity;
        this.babyUid = babyUid;
        this.itemLayoutId = itemLayoutId;
    }

    public void setListener(CaregiversAdapterListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        users.clear();
        notifyDataSetChanged();
    }

    public void addItem(User user) {
        users.add(user);
        // Only the new last row is announced, so rows already shown stay in place.
        notifyItemInserted(users.size() - 1);
    }

    public void addItems(ArrayList<User> newUsers) {
        users.addAll(newUsers);
        // A whole refresh is announced, since several rows arrive at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CaregiverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the layout id passed in, which must contain all six views the holder looks
        // up.
        return new CaregiverViewHolder(activity.getLayoutInflater().inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CaregiverViewHolder holder, int position) {
        final User user = users.get(position);
        // Read on every bind rather than stored, so a change of signed-in user shows at the next
        // rebind.
        boolean isCreator = UserStatic.isSignedInUserBabyCreator(babyUid);
        // An empty or null uid marks a pending invite; for example uid "" gives isInvite true, so
        // only the withdraw button can show on that row.
        boolean isInvite = StringUtils.isEmpty(user.getUid());

        holder.displayName.setText(user.getDisplayName());
        holder.info.setText(user.getEmail());
        UserStatic.showUserPhoto24dp(activity, user.getProfilePhotoUrl(), holder.photo);

        // Every button's visibility is set on each bind, since rows are recycled.
        holder.declineButton.setVisibility(isCreator && isInvite ? View.VISIBLE : View.GONE);
        holder.removeButton.setVisibility(isCreator && !isInvite ? View.VISIBLE : View.GONE);
        // The creator cannot make himself primary.
        holder.setAsPrimaryButton.setVisibility(isCreator && !isInvite
                && !StringUtils.equals(user.getUid(), FirebaseAuthMgr.getInstance().getUserUid()) ?
                View.VISIBLE : View.GONE);

        // Listeners are replaced on each bind, so a recycled row never acts on the user it showed
        // before.
        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Invites have no uid, so they are identified by email.
                    listener.onRemoveInviteClicked(user.getEmail());
                }
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRemoveCaregiverClicked(user);
                }
            }
        });
        holder.setAsPrimaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSetAsPrimaryCaregiverClicked(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class CaregiverViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView displayName;
        final TextView info;
        final ImageView setAsPrimaryButton;
        final ImageView declineButton;
        final ImageView removeButton;

        CaregiverViewHolder(@NonNull View view) {
            super(view);
            photo = view.findViewById(R.id.caregiver_photo);
            displayName = view.findViewById(R.id.caregiver_display_name);
            info = view.findViewById(R.id.caregiver_info);
            setAsPrimaryButton = view.findViewById(R.id.set_as_primary_caregiver);
            declineButton = view.findViewById(R.id.decline);
            removeButton = view.findViewById(R.id.remove_caregiver);
        }
    }

    public interface CaregiversAdapterListener {
        void onSetAsPrimaryCaregiverClicked(User user);

        void onRemoveCaregiverClicked(User user);

        void onRemoveInviteClicked(String email);
    }
}
