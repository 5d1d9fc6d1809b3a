/*
 * Handles record types that have an end time. setupDaViewByState picks one of three states, in
 * progress, paused or stopped, from the record and its end time, and hands each to an abstract
 * subclass method. In-progress views get a live chronometer and the start time, ended ones show
 * the last time. Button intents carry the baby, type and notification ids.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDetails;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class BaseDaWithEndTimeRemoteView extends BaseDaRemoteView {

    BaseDaWithEndTimeRemoteView(Context context, int layoutId, NotificationDetails details) {
        super(context, layoutId, details);
        // initDaParams runs here, during construction, before any subclass field initializer or
        // constructor body, so subclass fields still hold their defaults inside it.
        init();
    }

    private void init() {
        initDaParams();
    }

    void setupDaViewByState() {
        setupUserPhotoIfExists();
        if (mDetails.getDa() == null) {
            setupReminderLayout();
            setupStoppedDaView();
        } else {
            if (mDetails.getDa().getEndMillis() == 0) {
                // The reminder must be set before setupStartTimeLayout, which reuses the same
                // layout views and overwrites their text and icon with the start time.
                setupReminderLayout();
                setupInProgressChronometer();
                setupStartTimeLayout();
                setupInProgressDaView();
            } else {
                setupReminderLayout();
                setupLastDaLayout();
                // Activities ended less than 20 minutes ago are shown as paused
                Duration duration = new Duration(mDetails.getDa().getEndMillis(), DateTime.now().getMillis());
                // getStandardMinutes truncates, so an end 4 minutes 59 seconds ago counts as 4.
                if (duration.getStandardMinutes() < Utils.RESUME_ALLOWED_MINUTES) {
                    setupPausedDaView();
                } else {
                    setupStoppedDaView();
                }
            }
        }
    }

    void setDefaultButtonIntentExtras(Intent intent) {
        intent.putExtra("baby_uid", mBaby.getUid());
        intent.putExtra("da_type_uid", mDaType.getUid());
        intent.putExtra("notification_id", mDetails.getNotificationId());
    }

    private void setupLastDaLayout() {
        setViewVisibility(R.id.remote_progress_chronometer, View.GONE);
        if (mDetails.isLastBreastfeedingFromStart()) {
            Utils.setRemoteViewImageResource(mContext, this, R.id.remote_last_da_first_ic, R.drawable.clock);
        } else {
            Utils.setRemoteViewImageResource(mContext, this, R.id.remote_last_da_first_ic, R.drawable.flag_finish);
        }
        setInt(R.id.remote_last_da_first_ic, "setColorFilter", Color.GRAY);
        setViewVisibility(R.id.remote_last_da_layout, View.VISIBLE);
        setTextViewText(R.id.remote_last_da_first_text, mDetails.getFormattedDateTime());
    }

    private void setupStartTimeLayout() {
        setViewVisibility(R.id.remote_start_time_reminder_layout, View.VISIBLE);
        setTextViewText(R.id.remote_start_time_reminder_text, mDetails.getFormattedDateTime());
        Utils.setRemoteViewImageResource(mContext, this, R.id.remote_start_time_reminder_ic, R.drawable.clock);
        setInt(R.id.remote_start_time_reminder_ic, "setColorFilter", Color.GRAY);
    }

    private void setupInProgressChronometer() {
        setViewVisibility(R.id.remote_last_da_layout, View.GONE);
        setViewVisibility(R.id.remote_progress_chronometer, View.VISIBLE);
        // Maps wall time elapsed since the start onto the elapsedRealtime clock the chronometer
        // uses. A start 90000 ms ago gives a base of elapsedRealtime minus 90000, so the
        // chronometer shows 01:30 and keeps counting.
        long timerBaseMillis = DateTime.now().getMillis() - mDetails.getDa().getTimerStartMillis();
        setChronometer(R.id.remote_progress_chronometer, SystemClock.elapsedRealtime() - timerBaseMillis, null, true);
    }

    public abstract void initDaParams();

    public abstract void setupInProgressDaView();

    public abstract void setupPausedDaView();

    public abstract void setupStoppedDaView();
}
