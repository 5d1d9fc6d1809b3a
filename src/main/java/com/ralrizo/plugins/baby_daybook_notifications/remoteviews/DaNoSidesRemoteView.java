/*
 * Draws the one-button notification for a timed daily action type, setting the button's icon, fill
 * and click broadcast from the action's state. Each state override pairs setupButton for the look
 * with setupButtonIntent for the broadcast to NotificationActionsBrReceiver. A running action gets
 * a filled stop button, and a stopped or paused one gets an outlined play or resume button.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.NotificationActionsBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDetails;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DaNoSidesRemoteView extends BaseDaWithEndTimeRemoteView {


    public DaNoSidesRemoteView(Context context, NotificationDetails details) {
        super(context, R.layout.da_notification, details);
    }


    @Override
    public void initDaParams() {
        setViewVisibility(R.id.remote_action_button, View.VISIBLE);

        setupDaViewByState();
    }


    @Override
    public void setupStoppedDaView() {
        setupButton(R.drawable.play, false);

        // No daily action is referenced here, so the request code is keyed by baby and type uid,
        // giving one start PendingIntent per baby and type.
        setupButtonIntent("BABY_DAYBOOK.ACTION_START_DA",
                ("108" + mBaby.getUid() + mDetails.getDaType().getUid()).hashCode());
    }


    @Override
    public void setupPausedDaView() {
        // Requires mDetails.getDa() to be non-null, because its uid goes into the request code.
        setupButton(R.drawable.resume, false);

        setupButtonIntent("BABY_DAYBOOK.ACTION_START_DA",
                ("108" + mDetails.getDa().getUid() + mBaby.getUid()).hashCode());
    }


    @Override
    public void setupInProgressDaView() {
        setupButton(R.drawable.stop, true);

        // The different prefix keeps this stop PendingIntent apart from the start one built for
        // the same action.
        setupButtonIntent("BABY_DAYBOOK.ACTION_STOP_DA",
                ("105" + mDetails.getDa().getUid() + mBaby.getUid()).hashCode());
    }


    private void setupButton(int buttonIcon, boolean buttonFilled) {
        setButtonIcon(buttonIcon, buttonFilled);
        setButtonBackground(mDaType.getColor(), buttonFilled);
    }


    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
     * code and intent, so a rebuilt notification always sends the current extras.
     */
    private void setupButtonIntent(String action, int requestCode) {
        Intent buttonIntent = new Intent(action);
        buttonIntent.setClass(mContext, NotificationActionsBrReceiver.class);
        setDefaultButtonIntentExtras(buttonIntent);

        if (mDetails.getDa() != null) {
            // The duration runs from the action's end to now, and getStandardMinutes truncates: an
            // end 12 min 50 s ago counts as 12. An end of 0 spans from the epoch, so a running
            // action passes only through the first test.
            Duration duration = new Duration(mDetails.getDa().getEndMillis(), DateTime.now().getMillis());
            // Pass the existing daily action only while it runs or if it ended less than 20 minutes ago
            if (mDetails.getDa().getEndMillis() == 0 || duration.getStandardMinutes() < Utils.RESUME_ALLOWED_MINUTES) {
                buttonIntent.putExtra("da_uid", mDetails.getDa().getUid());
            }
        }

        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(mContext, requestCode,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.remote_action_button, buttonPendingIntent);
    }


    /**
     * A running action gets a filled oval and any other state a ring outline, both tinted with the
     * type colour.
     */
    private void setButtonBackground(int daTypeColor, boolean startedDa) {
        if (startedDa) {
            setInt(R.id.remote_action_button_oval, "setImageResource", R.drawable.oval_orange);
        } else {
            setInt(R.id.remote_action_button_oval, "setImageResource", R.drawable.ring_stroke);
        }
        setInt(R.id.remote_action_button_oval, "setColorFilter", daTypeColor);
    }


    /**
     * The icon is white on the filled oval and uses the primary text colour on the ring, so it
     * stays readable on either background.
     */
    private void setButtonIcon(int buttonIcon, boolean startedDa) {
        Utils.setRemoteViewImageResource(mContext, this, R.id.remote_action_button_ic, buttonIcon);
        if (startedDa) {
            setInt(R.id.remote_action_button_ic, "setColorFilter", Color.WHITE);
        } else {
            setInt(R.id.remote_action_button_ic, "setColorFilter", mPrimaryTextColor);
        }
    }

}
