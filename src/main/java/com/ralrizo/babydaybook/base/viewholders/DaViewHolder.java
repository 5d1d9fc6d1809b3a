/*
 * Binds one daily-action record to the views of a list row. The constructor looks up each child
 * view once, and the static setupDaListItem fills them from a DailyAction for a given day. It
 * tints the type icon, colours the title, and sets the notes, debug info, creator photo and sync
 * indicator to visible or gone. Those four views are set in both branches, so a reused holder
 * never keeps the previous item's visibility.
 */
package com.ralrizo.babydaybook.base.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import org.joda.time.DateTime;

public class DaViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup daContainerView;
    private ImageView iconView;
    public TextView daTimeTextView;
    private TextView titleTextView;
    private TextView notesTextView;
    private TextView debugInfoTextView;
    private ImageView userPhotoView;
    private ImageView syncIndicatorView;

    public DaViewHolder(View v) {
        super(v);
        daContainerView = (ViewGroup) v.findViewById(R.id.da_container);
        iconView = (ImageView) v.findViewById(R.id.da_icon);
        daTimeTextView = (TextView) v.findViewById(R.id.da_time);
        titleTextView = (TextView) v.findViewById(R.id.da_title);
        notesTextView = (TextView) v.findViewById(R.id.da_notes);
        debugInfoTextView = (TextView) v.findViewById(R.id.da_debug_info);
        userPhotoView = (ImageView) v.findViewById(R.id.user_photo);
        syncIndicatorView = (ImageView) v.findViewById(R.id.da_sync_indicator);
    }

    public static void setupDaListItem(final Context ctx, boolean isMultiUserMode,
                                       DateTime dayDt, DailyAction da, DaViewHolder holder,
                                       boolean withSyncIndicator) {

        // When the icon lookup yields -1 the icon view is left as it is; otherwise SRC_IN keeps
        // the white icon's shape and paints it with the type's colour.
        if (DailyActionStatic.getWhiteIcon(da.getType()) != -1) {
            holder.iconView.setImageResource(DailyActionStatic.getWhiteIcon(da.getType()));
            holder.iconView.setColorFilter(DailyActionStatic.getColor(da.getType()), PorterDuff.Mode.SRC_IN);
        }

        String daTime = DailyActionStatic.getFormattedDaTime(da, dayDt);
        holder.daTimeTextView.setText(daTime);

        String titleTxt = DailyActionStatic.getFormattedDaTitle(
                da, isMultiUserMode, true, true);
        holder.titleTextView.setText(titleTxt);

        int titleTextColor = 0;

        // A type that has an end time but whose end millis is still 0 gets its type colour; every
        // other action uses the theme's primary text colour.
        if (DailyActionStatic.hasEndTime(da.getType()) && da.getEndMillis() == 0) {
            titleTextColor = DailyActionStatic.getColor(da.getType());
        } else {
            titleTextColor = ThemeUtils.getTextPrimaryColor(ctx);
        }

        holder.titleTextView.setTextColor(titleTextColor);

        // Notes: shown only when not empty
        String notes = da.getNotes();
        // getNotes must not return null here, because equals is called on it.
        if (notes.equals("")) {
            holder.notesTextView.setVisibility(View.GONE);
        } else {
            holder.notesTextView.setText(notes);
            holder.notesTextView.setVisibility(View.VISIBLE);
        }

        if (PrefsMgr.getInstance().isDebugOn()) {
            holder.debugInfoTextView.setVisibility(View.VISIBLE);
            // Three lines separated by %n: the record uid, the owning user uid and svt.
            String debugInfo = Static.getFormattedString("uid: %s%nuser: %s%nsvt: %s",
                    da.getUid(), da.getUserUid(), da.getSvt());
            holder.debugInfoTextView.setText(debugInfo);
        } else {
            holder.debugInfoTextView.setVisibility(View.GONE);
        }

        // photo
        final User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(da.getUserUid());
        if (user != null) {
            holder.userPhotoView.setVisibility(View.VISIBLE);
            UserStatic.showUserPhoto24dp(ctx, user.getProfilePhotoUrl(), holder.userPhotoView);
            // The listener captures the final user, so each row's click reports the user bound at
            // this call.
            holder.userPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Static.showToastOnCreatorPhotoClick("", user);
                }
            });
        } else {
            holder.userPhotoView.setVisibility(View.GONE);
        }

        // Sync indicator
        if (withSyncIndicator) {
            // With the indicator enabled, an svt of 0 or below shows it and any positive svt hides
            // it.
            if (da.getSvt() <= 0) {
                holder.syncIndicatorView.setVisibility(View.VISIBLE); // sync indicator visible
            } else {
                holder.syncIndicatorView.setVisibility(View.GONE); // sync indicator hidden
            }
        } else { // do not show sync indicator at all
            holder.syncIndicatorView.setVisibility(View.GONE);
        }

    }

}
