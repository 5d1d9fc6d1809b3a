/*
 * Adds one record type to the baby view. On construction it draws the baby photo and name, the
 * type's tinted icon and title, and the day's count badge, all from a NotificationDetails.
 * Subclasses call the reminder and user-photo helpers when they lay out a state. The user photo is
 * loaded synchronously through Glide and cached by URL on the instance, so an unchanged URL is not
 * fetched again.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDaType;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDetails;

public abstract class BaseDaRemoteView extends BaseBabyRelatedRemoteView {

    /**
     * Public action strings for stop and start intents; the receiving side must compare against
     * these exact values.
     */
    public static final String ACTION_STOP_DA = "BABY_DAYBOOK.ACTION_STOP_DA";
    public static final String ACTION_START_DA = "BABY_DAYBOOK.ACTION_START_DA";

    final NotificationDetails mDetails;
    final NotificationDaType mDaType;
    private String userProfilePhotoUrl;

    /**
     * init dereferences both the baby and the type, so details must carry both.
     */
    BaseDaRemoteView(Context context, int layoutId, NotificationDetails details) {
        super(context, layoutId, details.getBaby());
        mDetails = details;
        mDaType = details.getDaType();
        init();
    }

    private void init() {
        setupBabyPhoto(mBaby.getPhotoBytes());
        setupBabyNameText(mBaby.getName());
        setupDaIconAndText();
        setupDaCountBadge();
    }

    private void setupDaCountBadge() {
        setTextViewText(R.id.today_count, String.valueOf(mDetails.getDayDaCount()));
        // The badge oval takes the type's color, parsed from its string on each call.
        setInt(R.id.today_count_oval, "setColorFilter", mDaType.getColor());
    }

    private void setupDaIconAndText() {
        Utils.setRemoteViewImageResource(mContext, this, R.id.remote_da_icon, Utils.getNotificationIcon(mContext, mDaType.getIconName()));
        setInt(R.id.remote_da_icon, "setColorFilter", mDaType.getColor());
        if (mDetails.isDaInProgress()) {
            // An ellipsis marks a timed record that is still running, so a title Nap becomes Nap….
            String updatedTitle = mDaType.getTitle() + "…";
            setTextViewText(R.id.remote_da_title, updatedTitle);
        } else {
            setTextViewText(R.id.remote_da_title, mDaType.getTitle());
        }
    }

    void setupReminderLayout() {
        // INVISIBLE keeps the layout's space reserved, so nearby views do not shift when there is
        // no record or no reminder.
        if (mDetails.getDa() == null || mDetails.getReminder() == null) {
            setViewVisibility(R.id.remote_start_time_reminder_layout, View.INVISIBLE);
            return;
        }
        setViewVisibility(R.id.remote_start_time_reminder_layout, View.VISIBLE);
        setTextViewText(R.id.remote_start_time_reminder_text, mDetails.getReminder().getFormattedDateTime());
        // Only the tint differs between the branches: red when expired is set, white otherwise.
        if (mDetails.getReminder().isExpired()) {
            Utils.setRemoteViewImageResource(mContext, this, R.id.remote_start_time_reminder_ic, R.drawable.bell_filled);
            setInt(R.id.remote_start_time_reminder_ic, "setColorFilter", Color.RED);
        } else {
            Utils.setRemoteViewImageResource(mContext, this, R.id.remote_start_time_reminder_ic, R.drawable.bell_filled);
            setInt(R.id.remote_start_time_reminder_ic, "setColorFilter", Color.WHITE);
        }
    }

    void setupUserPhotoIfExists() {
        if (mDetails.getDa() == null) {
            setViewVisibility(R.id.remote_user_photo_icon, View.INVISIBLE);
            return;
        }
        if (mDetails.getUserPhotoUrl() != null) {
            try {
                // When the URL matches the cached one, the fetch is skipped and the bitmap and
                // visibility set earlier on this view stay in place.
                if (!mDetails.getUserPhotoUrl().equals(userProfilePhotoUrl)) {
                    userProfilePhotoUrl = mDetails.getUserPhotoUrl();
                    int widthHeight = Utils.getPixels(mContext, 18);
                    RequestOptions requestOptions = new RequestOptions()
                            .signature(new ObjectKey(userProfilePhotoUrl + "18"))
                            .override(widthHeight, widthHeight)
                            .circleCrop();
                    // Blocks the calling thread until the circle-cropped bitmap at
                    // Utils.getPixels(mContext, 18) pixels is ready.
                    Bitmap bitmap = Glide.with(mContext)
                            .asBitmap().load(userProfilePhotoUrl)
                            .apply(requestOptions)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    setImageViewBitmap(R.id.remote_user_photo_icon, bitmap);
                    setViewVisibility(R.id.remote_user_photo_icon, View.VISIBLE);
                }
            } catch (Exception e) {
                setViewVisibility(R.id.remote_user_photo_icon, View.INVISIBLE);
                // Clearing the cache makes the next call retry the same URL instead of skipping
                // it.
                userProfilePhotoUrl = null;
            }
        } else {
            setViewVisibility(R.id.remote_user_photo_icon, View.INVISIBLE);
        }
    }
}
