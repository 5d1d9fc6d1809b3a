/*
 * Renders action types that have an end time in one of three states: not started, running, or
 * ended. An ended action counts as paused while it ended no more than
 * Constants.RESUME_ALLOWED_MINUTES ago, and as stopped after that. The constructor and update
 * redraw the common views, recompute the button colors, then call the subclass hook initDaParams.
 * Subclasses call setupDaViewByState, which fills the shared rows and calls one of their three
 * state hooks. Button intents get their extras from setDefaultButtonIntentExtras.
 */
package com.ralrizo.babydaybook.base.remoteviews;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class BaseDaWithEndTimeRemoteView extends BaseDaRemoteView {

    /**
     * The running color is the type's color and the stopped color is grey_500. Both are recomputed
     * on every construction and update.
     */
    protected int inProgressDaButtonColor;
    protected int stoppedDaButtonColor;

    public BaseDaWithEndTimeRemoteView(String packageName, int layoutId, Baby baby, DailyAction daily, String daType, int todayCount, int notificationId) {
        super(packageName, layoutId, baby, daily, daType, todayCount, notificationId);

        initColorsAndParams();
    }

    @Override
    public void update(Baby baby, DailyAction daily, int todayCount, int notificationId) {
        super.update(baby, daily, todayCount, notificationId);

        initColorsAndParams();
    }

    /**
     * initDaParams is called last, so a subclass can read both colors.
     */
    private void initColorsAndParams() {
        stoppedDaButtonColor = ContextCompat.getColor(MyApp.getInstance(), R.color.grey_500);
        inProgressDaButtonColor = DailyActionStatic.getColor(mDaType);

        initDaParams();
    }

    abstract public void initDaParams();
    abstract public void setupInProgressDaView();
    abstract public void setupPausedDaView();
    abstract public void setupStoppedDaView();


    /**
     * A null action counts as not started, and an end time of 0 as running. Otherwise the time
     * since the end decides between the paused and stopped hooks. The reminder row is filled only
     * when nothing is running, because the running state reuses it for the start time.
     */
    protected void setupDaViewByState() {

        setupUserPhotoIfExists();

        // DA is not started
        if(mDa == null) {

            setupReminderLayout();
            setupStoppedDaView();

            // DA in progress
        } else if(mDa.getEndMillis() == 0) {
            // Running state: the chronometer replaces the last-action row.
            setupInProgressChronometer();
            setupStartTimeLayout();
            setupInProgressDaView();

            // DA paused/stopped
        } else {

            setupLastDaLayout();
            setupReminderLayout();

            // getStandardMinutes truncates, so an action that ended 90 s ago counts as 1 minute.
            // Because the comparison is <=, an action is still paused for up to the limit plus 59
            // seconds.
            long pausedTime = new Duration(mDa.getEndMillis(), DateTime.now().getMillis()).getStandardMinutes();

            if(pausedTime <= Constants.RESUME_ALLOWED_MINUTES) {
                setupPausedDaView();

            } else {
                setupStoppedDaView();
            }
        }
    }


    /**
     * The action's uid is added only while the action is running or still within the resume
     * window. A stopped action therefore sends only the baby, the type and the notification id.
     */
    protected void setDefaultButtonIntentExtras(Intent intent) {

        intent.putExtra("EXTRA_BABY_UID", mBaby.getUid());
        intent.putExtra("EXTRA_DA_TYPE", mDaType);

        if(mDa != null) {

            // For a running action, the end time is 0 and this span is huge, but the
            // getEndMillis() == 0 check already admits that case.
            long minutesPaused = new Duration(mDa.getEndMillis(), DateTime.now().getMillis()).getStandardMinutes();

            if(mDa.getEndMillis() == 0 || minutesPaused <= Constants.RESUME_ALLOWED_MINUTES) {
                intent.putExtra("EXTRA_DA_UID", mDa.getUid());
            }
        }

        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
    }

    private void setupLastDaLayout() {
        setViewVisibility(R.id.remote_progress_chronometer, View.GONE);

        // Breastfeeding counted from its start time
        if(DailyActionStatic.isTypeBreastfeeding(mDaType) && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart()) {
            ThemeUtils.setRemoteViewImageResource(this, R.id.remote_last_da_first_ic, R.drawable.ic_time_white);
        } else {
            ThemeUtils.setRemoteViewImageResource(this, R.id.remote_last_da_first_ic, R.drawable.ic_finish_white);
        }
        setInt(R.id.remote_last_da_first_ic, "setColorFilter", Color.GRAY);

        setViewVisibility(R.id.remote_last_da_layout, View.VISIBLE);

        DateTime daDt;

        // The same preference test as the icon above. With it set, the start time is shown;
        // otherwise the end time.
        if(DailyActionStatic.isTypeBreastfeeding(mDaType) && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart()) {
            daDt = mDa.getStartDt();

        } else {
            daDt = mDa.getEndDt();
        }

        setTextViewText(R.id.remote_last_da_first_text,
                TimeUtils.getFormattedDateTimeForNotification(daDt, true));

        if(DailyActionStatic.isTypeBreastfeeding(mDaType)) {

            // "left" shows the left string; any other value shows the right string.
            String sideString = (mDa.getSide().equals("left")) ?
                    MyApp.getInstance().getString(R.string.left) :
                    MyApp.getInstance().getString(R.string.right);

            String breastSide = Static.getFormattedString("%s: %s",
                    MyApp.getInstance().getString(R.string.last), sideString);

            setTextViewText(R.id.remote_last_da_second_text, breastSide);

        } else {
            // Other types show their formatted title, using the baby's unit-conversion setting.
            setTextViewText(R.id.remote_last_da_second_text, DailyActionStatic.getFormattedDaTitle(mDa, mBaby.isConvertUnitsEnabled(), false, false));
        }

    }

    /**
     * Shows the start time in the row that otherwise holds the reminder, with a clock icon in
     * place of the bell.
     */
    private void setupStartTimeLayout() {
        setViewVisibility(R.id.remote_start_time_reminder_layout, View.VISIBLE);
        setTextViewText(R.id.remote_start_time_reminder_text,
                TimeUtils.getFormattedDateTimeForNotification(mDa.getStartDt(), false));
        setInt(R.id.remote_start_time_reminder_ic, "setColorFilter", Color.GRAY);

        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_start_time_reminder_ic, R.drawable.ic_time_white);
    }

    private void setupInProgressChronometer() {
        setViewVisibility(R.id.remote_last_da_layout, View.GONE);
        setViewVisibility(R.id.remote_progress_chronometer, View.VISIBLE);

        // The chronometer base is on the elapsedRealtime clock. Active time is now minus start
        // minus paused time, and the base is set that far in the past. For example, a start 20 min
        // ago with 5 min paused gives a base 15 min back, so the chronometer counts up from 15:00.
        setChronometer(R.id.remote_progress_chronometer,
                SystemClock.elapsedRealtime() - (DateTime.now().getMillis() - mDa.getStartMillis() - mDa.getPauseMillis()),
                null, true);
    }


}
