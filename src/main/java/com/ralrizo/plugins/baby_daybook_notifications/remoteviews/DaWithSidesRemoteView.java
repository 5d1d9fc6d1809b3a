/*
 * Draws the two-button notification for a timed daily action type that records a left or right
 * side. initDaParams fills the side labels, sets both buttons' look through the base class's state
 * handling, then builds both click intents. The look and the intents are decided separately: the
 * state overrides only style the buttons, and setupButtonsIntents reads the action's end time and
 * side itself. In every state the buttons broadcast to NotificationActionsBrReceiver with a
 * "da_side" extra.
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

public class DaWithSidesRemoteView extends BaseDaWithEndTimeRemoteView {

    /**
     * This is the action given to the idle side's button while the other side is running.
     */
    public static final String ACTION_START_OTHER_SIDE = "BABY_DAYBOOK.ACTION_START_OTHER_SIDE";


    public DaWithSidesRemoteView(Context context, NotificationDetails details) {
        super(context, R.layout.da_notification, details);
    }


    /**
     * Intents are built after the visual state and do not depend on it, so the two steps can be
     * changed independently.
     */
    @Override
    public void initDaParams() {
        setTextViewText(R.id.remote_action_left_button_text, mDetails.getLeftSideString());
        setTextViewText(R.id.remote_action_right_button_text, mDetails.getRightSideString());
        setViewVisibility(R.id.remote_actions_with_sides_container, View.VISIBLE);

        setupDaViewByState();
        setupButtonsIntents();
    }


    @Override
    public void setupStoppedDaView() {
        setupLeftSideButton(R.drawable.play, false);
        setupRightSideButton(R.drawable.play, false);
    }


    @Override
    public void setupPausedDaView() {
        setupLeftSideButton(R.drawable.resume, false);
        setupRightSideButton(R.drawable.resume, false);
    }


    /**
     * Only the exact side "left" fills the left button. Any other side value, "right" included,
     * fills the right button, and getSide() must not be null.
     */
    @Override
    public void setupInProgressDaView() {
        if (mDetails.getDa().getSide().equals("left")) {
            setupLeftSideButton(R.drawable.stop, true);
            setupRightSideButton(R.drawable.resume, false);
        } else {
            setupLeftSideButton(R.drawable.resume, false);
            setupRightSideButton(R.drawable.stop, true);
        }
    }


    private void setupLeftSideButton(int sideButtonIcon, boolean fillSideButton) {
        setupSideButtonBackground(R.id.remote_action_left_button_oval, fillSideButton);
        setupSideButtonIcon(R.id.remote_action_left_button_ic, sideButtonIcon, fillSideButton);
        setupSideButtonText(R.id.remote_action_left_button_text, fillSideButton);
        setupSideButtonLastSide(R.id.remote_action_left_button_last_side, "left", fillSideButton);
    }


    private void setupRightSideButton(int sideButtonIcon, boolean fillSideButton) {
        setupSideButtonBackground(R.id.remote_action_right_button_oval, fillSideButton);
        setupSideButtonIcon(R.id.remote_action_right_button_ic, sideButtonIcon, fillSideButton);
        setupSideButtonText(R.id.remote_action_right_button_text, fillSideButton);
        setupSideButtonLastSide(R.id.remote_action_right_button_last_side, "right", fillSideButton);
    }


    private void setupSideButtonBackground(int buttonId, boolean fillSideButton) {
        if (fillSideButton) {
            setInt(buttonId, "setImageResource", R.drawable.oval_orange);
        } else {
            setInt(buttonId, "setImageResource", R.drawable.ring_stroke);
        }
        setInt(buttonId, "setColorFilter", mDaType.getColor());
    }


    private void setupSideButtonIcon(int iconId, int sideButtonIcon, boolean fillSideButton) {
        Utils.setRemoteViewImageResource(mContext, this, iconId, sideButtonIcon);

        if (fillSideButton) {
            setInt(iconId, "setColorFilter", Color.WHITE);
        } else {
            setInt(iconId, "setColorFilter", mPrimaryTextColor);
        }
    }


    /**
     * The last-side marker shows only on an unfilled button whose side matches the action's
     * recorded side. For example, after a left session ends, the left ring shows the marker and
     * the right one does not. While an action runs, the filled button never shows it, and with no
     * action both stay hidden.
     */
    private void setupSideButtonLastSide(int iconId, String side, boolean fillSideButton) {
        boolean showSideIcon = !fillSideButton && (mDetails.getDa() != null
                && mDetails.getDa().getSide().equals(side));

        setViewVisibility(iconId, showSideIcon ? View.VISIBLE : View.GONE);

        setInt(iconId, "setColorFilter", mDaType.getColor());
    }


    private void setupSideButtonText(int textViewId, boolean fillSideButton) {
        if (fillSideButton) {
            setTextColor(textViewId, Color.WHITE);
        } else {
            setTextColor(textViewId, mPrimaryTextColor);
        }
    }


    /**
     * Both buttons start as start-action broadcasts, with request codes keyed by baby, type and
     * side. The branches below then adjust them from the existing action's timing.
     */
    private void setupButtonsIntents() {
        Intent leftButtonIntent = new Intent("BABY_DAYBOOK.ACTION_START_DA");
        leftButtonIntent.setClass(mContext, NotificationActionsBrReceiver.class);
        setDefaultButtonIntentExtras(leftButtonIntent);
        leftButtonIntent.putExtra("da_side", "left");

        Intent rightButtonIntent = new Intent("BABY_DAYBOOK.ACTION_START_DA");
        rightButtonIntent.setClass(mContext, NotificationActionsBrReceiver.class);
        setDefaultButtonIntentExtras(rightButtonIntent);
        rightButtonIntent.putExtra("da_side", "right");

        int leftButtonRequestCode = ("108" + mBaby.getUid()
                + mDetails.getDaType().getUid() + "left").hashCode();
        int rightButtonRequestCode = ("108" + mBaby.getUid()
                + mDetails.getDaType().getUid() + "right").hashCode();

        if (mDetails.getDa() != null) {
            leftButtonIntent.putExtra("da_uid", mDetails.getDa().getUid());
            rightButtonIntent.putExtra("da_uid", mDetails.getDa().getUid());

            // For a running action (end 0), the duration is counted from the epoch and is never
            // below the limit, so control reaches the running branch. A recent end keeps da_uid,
            // and an older end removes it.
            Duration duration = new Duration(mDetails.getDa().getEndMillis(), DateTime.now().getMillis());
            // An action that ended less than 20 minutes ago is continued instead of starting a new one
            if (duration.getStandardMinutes() < Utils.RESUME_ALLOWED_MINUTES) {
                // While resuming is allowed, the codes are keyed by the action uid instead of the
                // type uid, so they differ from the stopped-state PendingIntents.
                leftButtonRequestCode = ("108" + mBaby.getUid()
                        + mDetails.getDa().getUid() + "left").hashCode();
                rightButtonRequestCode = ("108" + mBaby.getUid()
                        + mDetails.getDa().getUid() + "right").hashCode();
            } else if (mDetails.getDa().getEndMillis() == 0) {
                // The running side's button stops the action and the other side's button switches
                // sides. Their different prefixes keep the two PendingIntents from matching each
                // other.
                if (mDetails.getDa().getSide().equals("left")) {
                    leftButtonIntent.setAction("BABY_DAYBOOK.ACTION_STOP_DA");
                    rightButtonIntent.setAction(ACTION_START_OTHER_SIDE);
                    leftButtonRequestCode = ("105" + mBaby.getUid()
                            + mDetails.getDa().getUid()).hashCode();
                    rightButtonRequestCode = ("104" + mBaby.getUid()
                            + mDetails.getDa().getUid()).hashCode();
                } else {
                    leftButtonIntent.setAction(ACTION_START_OTHER_SIDE);
                    rightButtonIntent.setAction("BABY_DAYBOOK.ACTION_STOP_DA");
                    leftButtonRequestCode = ("104" + mBaby.getUid()
                            + mDetails.getDa().getUid()).hashCode();
                    rightButtonRequestCode = ("105" + mBaby.getUid()
                            + mDetails.getDa().getUid()).hashCode();
                }
            } else {
                // An old finished action is not sent, so both intents end up like the stopped case
                // but keep their type-keyed codes.
                leftButtonIntent.removeExtra("da_uid");
                rightButtonIntent.removeExtra("da_uid");
            }
        }


        // FLAG_UPDATE_CURRENT refreshes the extras of matching PendingIntents, so rebuilt
        // notifications carry the current da_uid and side.
        PendingIntent leftButtonPendingIntent = PendingIntent.getBroadcast(mContext, leftButtonRequestCode,
                leftButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent rightButtonPendingIntent = PendingIntent.getBroadcast(mContext, rightButtonRequestCode,
                rightButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        setOnClickPendingIntent(R.id.remote_action_left_button, leftButtonPendingIntent);
        setOnClickPendingIntent(R.id.remote_action_right_button, rightButtonPendingIntent);
    }

}
