/*
 * Binds one list row per User for the caregivers dialog. A user with an empty uid stands for a
 * pending invite and shows its email, while a user with a uid is an accepted caregiver. Button
 * visibility depends on whether the signed-in user created the baby whose uid is held by the
 * owning dialog. Clicks are not handled here: each one posts an EventBus event carrying the row's
 * user or email, which the dialog's subscribers turn into confirmation prompts.
 */
package com.ralrizo.babydaybook.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.events.RemoveCaregiverClickedEvent;
import com.ralrizo.babydaybook.events.RemoveInviteClickedEvent;
import com.ralrizo.babydaybook.events.SetAsPrimaryCaregiverClickedEvent;
import com.ralrizo.babydaybook.models.User;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class CaregiversAdapter extends ArrayAdapter<User> {
    /**
     * Layout inflated for every row; it is also handed to ArrayAdapter as its resource id.
     */
    private int itemLayoutId;
    /**
     * Read on every bind to get babyUid for the creator checks.
     */
    public CaregiversDialog mCaregiversDialog;
    private LayoutInflater layoutInflater;

    public CaregiversAdapter(Context context, CaregiversDialog dialog, int textViewResourceId) {
        super(context, textViewResourceId);
        itemLayoutId = textViewResourceId;
        mCaregiversDialog = dialog;

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        layoutInflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = getItem(position);
        ViewHolder holder;

        // Rows are recycled. A new row is inflated and tagged with its holder only once, and later
        // binds reuse the tag instead of looking the views up again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(itemLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (user != null) {
            holder.displayName.setText(user.getDisplayName());
            holder.info.setText(user.getEmail());

            String displayPhotoUrl = user.getProfilePhotoUrl();
            UserStatic.showUserPhotoIcon(getContext(), displayPhotoUrl, holder.photo);

            // An empty uid marks a pending invite (the dialog builds these from emails alone).
            // Only the creator may cancel it, and promote or remove make no sense without a uid.
            if (StringUtils.isEmpty(user.getUid())) {
                holder.setAsPrimaryButton.setVisibility(View.GONE);
                if (UserStatic.isSignedInUserBabyCreator(mCaregiversDialog.babyUid)) {
                    holder.declineButton.setVisibility(View.VISIBLE);
                } else {
                    holder.declineButton.setVisibility(View.GONE);
                }
                holder.removeButton.setVisibility(View.GONE);

                // The listener is set again on every bind because a recycled row would otherwise
                // post the email of the item it showed before.
                holder.declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new RemoveInviteClickedEvent(user.getEmail()));
                    }
                });
            } else {
                // On the creator's own row the set-as-primary button is hidden, since the creator
                // already holds that role.
                if (UserStatic.isSignedInUserBabyCreator(mCaregiversDialog.babyUid) &&
                        StringUtils.equals(user.getUid(), FirebaseAuthMgr.getInstance().getUserUid())) {
                    holder.setAsPrimaryButton.setVisibility(View.GONE);
                } else {
                    if (UserStatic.isSignedInUserBabyCreator(mCaregiversDialog.babyUid)) {
                        holder.setAsPrimaryButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.setAsPrimaryButton.setVisibility(View.GONE);
                    }

                    holder.setAsPrimaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new SetAsPrimaryCaregiverClickedEvent(user));
                        }
                    });
                }

                // Accepted caregivers have nothing to decline; only the creator gets the remove
                // button.
                holder.declineButton.setVisibility(View.GONE);
                if (UserStatic.isSignedInUserBabyCreator(mCaregiversDialog.babyUid)) {
                    holder.removeButton.setVisibility(View.VISIBLE);
                } else {
                    holder.removeButton.setVisibility(View.GONE);
                }

                // Set even while the button is hidden so that the captured user always matches
                // this position.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new RemoveCaregiverClickedEvent(user));
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    private static class ViewHolder {
        ImageView photo;
        TextView displayName;
        TextView info;
        ImageView setAsPrimaryButton;
        ImageView declineButton;
        ImageView removeButton;

        ViewHolder(View view) {
            photo = view.findViewById(R.id.caregiver_photo);
            displayName = view.findViewById(R.id.caregiver_display_name);
            info = view.findViewById(R.id.caregiver_info);
            setAsPrimaryButton = view.findViewById(R.id.set_as_primary_caregiver);
            declineButton = view.findViewById(R.id.decline);
            removeButton = view.findViewById(R.id.remove_caregiver);
        }
    }
}
