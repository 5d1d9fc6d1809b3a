/*
 * Builds the rows of a pending-invites list. Each item is a map entry whose String key is looked
 * up as a baby uid in the app's babies cache; the Long value is not read here. Rows are recycled
 * through a BabyViewHolder kept in the view's tag. A cached baby fills the name, gender and age,
 * the photo, a colour tint, the linked user's icon and a discard button, and clicks are posted to
 * the EventBus for subscribers to handle. Glide loads are tied to the ProfileDialog passed in, so
 * that dialog must exist before rows are drawn.
 */
package com.ralrizo.babydaybook.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.events.DeclinePendingInviteClickedEvent;
import com.ralrizo.babydaybook.events.UserPhotoIconClickedEvent;
import com.ralrizo.babydaybook.models.User;
import com.ralrizo.babydaybook.profile.ProfileDialog;
import com.ralrizo.babydaybook.viewholders.BabyViewHolder;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class PendingInvitesAdapter extends ArrayAdapter<Map.Entry<String, Long>> {

    private int layoutResId;
    private LayoutInflater layoutInflater;
    /**
     * Used as the Glide lifecycle owner and, through getActivity(), as the host for loading the
     * user's photo icon.
     */
    public ProfileDialog mProfileDialog;

    /**
     * The context is cast to Activity to get its inflater, so passing any other Context type
     * throws ClassCastException.
     */
    public PendingInvitesAdapter(Context context, ProfileDialog profileDialog, int viewResourceId) {
        super(context, viewResourceId);
        layoutResId = viewResourceId;
        this.mProfileDialog = profileDialog;
        this.layoutInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null baby clears the row's baby data and decline listener, so a reused view never shows
        // the previous baby's data.
        final Baby baby = MyApp.getInstance().uiDataCtrl.getBabyFromBabiesCacheMap(getItem(position).getKey());
        BabyViewHolder viewHolder;

        if (convertView == null) {
            // The row is inflated without attaching it, because the list view adds the returned
            // view itself.
            convertView = layoutInflater.inflate(layoutResId, parent, false);
            viewHolder = new BabyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BabyViewHolder) convertView.getTag();
        }

        // The baby may not be in the cache
        if(baby != null) {

            viewHolder.babyNameTextView.setText(baby.getName());

            String gender;
            // Any gender other than exactly "boy" shows the girl label, and getGender() must not
            // be null because equals is called on it.
            if (baby.getGender().equals("boy")) {
                gender = MyApp.getInstance().getString(R.string.boy);
            } else {
                gender = MyApp.getInstance().getString(R.string.girl);
            }
            // Today's local midnight is used as "now", so the age text changes only when the
            // calendar day changes, not with the time of day.
            long currentTimeMillis = new DateTime().withTimeAtStartOfDay().getMillis();
            String age = Static.getBabyAge(baby.getBirthdayMillis(), currentTimeMillis);
            viewHolder.babyInfoTextView.setText(String.format("%s, %s", gender, age));

            byte[] photoBytes = baby.getPhotoBytes();
            if (photoBytes != null) {
                // The Glide cache key includes the photo's byte length, so a replaced photo of a
                // different size is decoded again rather than taken from the cache; the image is
                // cropped to 80x48 dp converted to pixels.
                Glide.with(mProfileDialog)
                        .load(photoBytes)
                        .signature(new StringSignature(String.valueOf(photoBytes.length)))
                        .override(Static.getPixels(80), Static.getPixels(48))
                        .centerCrop()
                        .skipMemoryCache(false)
                        .into(viewHolder.babyPhotoImageView);

            } else {
                Glide.with(mProfileDialog)
                        .load(R.drawable.ic_babyroom_grey600_24dp)
                        .into(viewHolder.babyPhotoImageView);
            }

            String babyColor;
            // An empty colour code falls back to the app's default UI colour string.
            if (baby.getUiColorCode().equals("")) {
                babyColor = Static.getColorString(R.color.default_ui_color);
            } else {
                babyColor = baby.getUiColorCode();
            }

            // Strings of length 0 or 1 are skipped so that Color.parseColor is never handed one.
            if (babyColor.length() > 1) {
                viewHolder.babyUiColorImageView.setColorFilter(Color.parseColor(babyColor), PorterDuff.Mode.SRC_ATOP);
            }

            // user
            viewHolder.userPhotoImageView.setVisibility(View.GONE);
            // The icon stays hidden unless the user recorded on the baby is in the users cache, so
            // a recycled row never keeps an earlier user's icon.
            final User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid());
            if(user != null) {
                viewHolder.userPhotoImageView.setVisibility(View.VISIBLE);
                UserStatic.showUserPhotoIcon(mProfileDialog.getActivity(), user.getProfilePhotoUrl(), viewHolder.userPhotoImageView);
                viewHolder.userPhotoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new UserPhotoIconClickedEvent(user));
                    }
                });
            }

            // baby action
            viewHolder.babyActionImageView.setImageResource(R.drawable.ic_discard_white_24dp);
            viewHolder.babyActionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is captured when the row is bound, so declining posts the baby uid
                    // only if that user was cached at bind time.
                    if(user != null) {
                        EventBus.getDefault().post(new DeclinePendingInviteClickedEvent(baby.getUid()));
                    }
                }
            });

            // The active baby's texts take the active baby colour and every other baby's texts are
            // grey, so a selection change shows once rows are rebound.
            if (ActiveBabyMgr.getInstance().isActiveBabySet() && BabyStatic.isItActiveBaby(baby.getUid())) {
                viewHolder.babyNameTextView.setTextColor(BabyStatic.getActiveBabyUiColor());
                viewHolder.babyInfoTextView.setTextColor(BabyStatic.getActiveBabyUiColor());
            } else {
                viewHolder.babyNameTextView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.grey_300));
                viewHolder.babyInfoTextView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.grey_300));
            }
        } else {
            viewHolder.babyNameTextView.setText("");
            viewHolder.babyInfoTextView.setText("");
            // Clearing cancels any pending Glide load into this view and drops its image, so a
            // photo still loading for an earlier baby cannot land on this row.
            Glide.clear(viewHolder.babyPhotoImageView);
            viewHolder.userPhotoImageView.setVisibility(View.GONE);
            viewHolder.babyActionImageView.setOnClickListener(null);
        }

        return convertView;
    }
}
