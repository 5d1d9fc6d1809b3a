/*
 * Shows a single action type as a notification with a tinted add button that opens AppMainActivity
 * for the type and baby, plus a row describing the latest action when there is one. init runs
 * after construction and again after every update. As a result, the icon, row, reminder layout and
 * click target reflect the values last passed in.
 */
package com.ralrizo.babydaybook.notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.remoteviews.BaseDaRemoteView;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.joda.time.DateTime;

public class SingleDaRemoteView extends BaseDaRemoteView {

    public SingleDaRemoteView(String packageName, DailyAction da, String daType, Baby baby, int notificationId, int todayCount) {
        super(packageName, R.layout.remote_da_notification, baby, da, daType, notificationId, todayCount);
        init();
    }

    @Override
    public void update(Baby baby, DailyAction da, int notificationId, int todayCount) {
        super.update(baby, da, notificationId, todayCount);
        init();
    }

    private void init() {
        setupIconAndTitle();
        // With no action, the last-action row is not filled and its visibility stays as it was.
        if (mDa != null) {
            setupClickIntent();
        }
        setupReminderLayout();

        // Unlike the quick-add tile, this intent sends no action uid, only type and baby.
        Intent aIntent = new Intent(MyApp.getInstance(), AppMainActivity.class);
        aIntent.putExtra("EXTRA_DA_TYPE", mDaType);
        aIntent.putExtra("EXTRA_BABY_UID", mBaby.getUid());

        // The 106 prefix keeps these codes apart from the quick-add tile's 107 codes built from
        // the same type and baby.
        int requestCode = ("106" + mDaType + mBaby.getUid()).hashCode();
        PendingIntent pIntent = PendingIntent.getActivity(MyApp.getInstance(), requestCode, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.remote_action_button, pIntent);
    }

    /**
     * Fills the last-action row with the user photo if present, a clock with the action's start
     * time, and the action's formatted title.
     */
    private void setupClickIntent() {
        setupUserPhotoIfExists();

        DateTime dt = this.mDa.getStartDt();

        setViewVisibility(R.id.remote_last_da_layout, View.VISIBLE);
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_last_da_first_ic, R.drawable.ic_clock_white);
        setInt(R.id.remote_last_da_first_ic, "setColorFilter", ThemeUtils.getTextSecondaryColor(MyApp.getInstance()));
        setTextViewText(R.id.remote_last_da_first_text, TimeUtils.getFormattedDateTimeForNotification(dt, true));
        // The second icon is only tinted here; its image is not set in this method.
        setInt(R.id.remote_last_da_second_ic, "setColorFilter", ThemeUtils.getTextSecondaryColor(MyApp.getInstance()));
        setTextViewText(R.id.remote_last_da_second_text, DailyActionStatic.getFormattedDaTitle(mDa, mBaby.isConvertUnitsEnabled(), false,
                false));
    }

    private void setupIconAndTitle() {
        setInt(R.id.remote_action_button_oval, "setColorFilter", DailyActionStatic.getColor(mDaType));
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_action_button_ic, R.drawable.ic_add_white);

        setViewVisibility(R.id.remote_action_button, View.VISIBLE);
    }

}
