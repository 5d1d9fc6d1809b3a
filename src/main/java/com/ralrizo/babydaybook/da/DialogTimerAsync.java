/*
 * Refreshes the add/edit dialog's timer area in two stages. The background stage computes the
 * last-action text, the status text and colour, the duration error and whether resume is
 * available. The UI-thread stage then applies them to the dialog's views and enables or disables
 * the positive button. The constructor keeps the dialog only if it is added. Otherwise the dialog
 * stays null and the background call ends in the catch, returning false, so nothing is applied.
 * The UI stage applies texts only when they were computed, so views keep their earlier text
 * otherwise.
 */
package com.ralrizo.babydaybook.da;

import android.os.AsyncTask;
import android.view.View;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.utils.AppLog;

import org.joda.time.DateTime;

/** AsyncTask class for Timer. */
public class DialogTimerAsync extends AsyncTask<Object, String, Boolean> {

    private DailyActionAddEditDialog dialog;
    private String lastActionText;
    private boolean lastActionShown;
    private String statusText;
    private String durationErrorText;
    private boolean hasDurationError;
    private int statusColor;
    private long nowMillis;
    private boolean resumeAvailable;

    public DialogTimerAsync(DailyActionAddEditDialog dailyActionAddEditDialog) {
        if (dailyActionAddEditDialog.isAdded()) {
            this.dialog = dailyActionAddEditDialog;
            this.statusColor = dialog.getResources().getColor(android.R.color.white);
            // Read on the calling thread at construction. It decides whether the background stage
            // builds the last-action text or the time-since status.
            this.lastActionShown = dialog.lastActionLineTextView.isShown();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // A missing dialog or no active baby ends in the catch and returns false, so
            // onPostExecute skips all view updates.
            if (!dialog.isAdded() || !ActiveBabyMgr.getInstance().isActiveBabySet()) {
                throw new Exception();
            }

            // background thread...

            nowMillis = DateTime.now().getMillis();
            // Worked out in the background and applied later to both the side buttons and the
            // resume button.
            resumeAvailable = dialog.isResumeAvailable();
            if (lastActionShown) {
                updateLastActionText();
            }
            updateStatusAndDuration();

        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Checks again that the dialog is still added, since it may have been removed while the
        // background stage ran.
        if (result != null && result && dialog.isAdded()) {
            try {
                // UI thread...

                dialog.updateLeftRightSideButtons(resumeAvailable);
                dialog.updateResumeButton(resumeAvailable);
                if (lastActionText != null) {
                    dialog.lastActionLineTextView.setText(lastActionText);
                }
                if (statusText != null) {
                    dialog.statusLineTextView.setText(statusText);
                    dialog.statusLineTextView.setTextColor(statusColor);
                }

                if (durationErrorText != null) {
                    dialog.durationErrorTextView.setVisibility(View.VISIBLE);
                    dialog.durationErrorTextView.setText(durationErrorText);
                } else {
                    dialog.durationErrorTextView.setVisibility(View.GONE);
                }

                // The && binds tighter than ||, so the button is disabled when there is a duration
                // error, or when a timed action has not started and forgot is not set. An overlap
                // sets only the error text, not hasDurationError, so it shows a warning but leaves
                // the button enabled.
                if (hasDurationError || dialog.hasEndTimeAndNotStarted() && !dialog.forgot) {
                    dialog.positiveButton.setEnabled(false);
                    dialog.positiveButton.setClickable(false);
                } else {
                    dialog.positiveButton.setEnabled(true);
                    dialog.positiveButton.setClickable(true);
                }
            } catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
        }
    }

    private void updateLastActionText() {
        // Only new actions get a last-action line; when editing, lastActionText stays null and the
        // view keeps its text.
        if (dialog.isItNewDa()) {
            DailyAction lastDa = MyApp.getInstance().uiDataCtrl.getLastDaForTypeFromSqlite(dialog.babyUid, nowMillis, dialog.da.getType());
            if (lastDa == null) {
                lastActionText = dialog.getString(R.string.last) + ": " + dialog.getString(R.string.never);
            } else {
                // The reference time for the previous action comes from
                // DailyActionStatic.getSinceMillis. The text reads, for example, "Last: " followed
                // by the formatted period inside the "time ago" template.
                long sinceMillis = DailyActionStatic.getSinceMillis(lastDa);
                long diffMillis = nowMillis - sinceMillis;
                lastActionText = Static.getPeriodFullText(diffMillis);
                lastActionText = String.format(dialog.getString(R.string.time_ago), lastActionText);
                lastActionText = dialog.getString(R.string.last) + ": " + lastActionText;

                // last action text for left/right breastfeeding etc.
                if (DailyActionStatic.hasLeftRightSide(dialog.da.getType())) {
                    // left/right sides
                    switch (lastDa.getSide()) {
                        // Only "both", "left" and "right" add a side note; any other side leaves
                        // the text unchanged.
                        case "both":
                            // both
                            lastActionText = lastActionText + " (" + dialog.getString(R.string.both_sides) + ")";
                            break;
                        case "left":
                            // left
                            lastActionText = lastActionText + " (" + dialog.getString(R.string.left) + ")";
                            break;
                        case "right":
                            // right
                            lastActionText = lastActionText + " (" + dialog.getString(R.string.right) + ")";
                            break;
                    }
                }
            }
        }
    }

    private void updateStatusAndDuration() {
        // For an action that is running, the status uses the active baby's UI colour. Otherwise
        // the colour stays white, as set in the constructor.
        if (dialog.hasEndTimeAndIsInProgress()) {
            // In progress
            statusColor = BabyStatic.getActiveBabyUiColor();
            long diffMillis = nowMillis - dialog.da.getStartMillis();
            statusText = dialog.getString(R.string.in_progress) + ": " + Static.getPeriodTimeText(diffMillis, true, false);

        } else {
            /////////////////////////////////////////////////////////////////////////////

            // Time since start/end
            if (isTimeInFuture()) {
                statusText = dialog.getString(R.string.time_is_in_the_future);
            } else if (!lastActionShown) {
                // When the last-action line is hidden, the status shows time since the start, or
                // since the end for types counted from their end. Timed types get a "Started" or
                // "Ended" prefix, and others get no prefix.
                long sinceMillis = dialog.da.getStartMillis();
                String prefix = "";

                // Prefix is "Ended: " when the time is counted since the end
                if (DailyActionStatic.shouldCalculateTimeSinceEnd(dialog.da.getType())) {
                    sinceMillis = dialog.da.getEndMillis();
                    prefix = dialog.getString(R.string.ended) + ": ";
                } else if (DailyActionStatic.hasEndTime(dialog.da.getType())) {
                    prefix = dialog.getString(R.string.started) + ": ";
                }

                long diffMillis = nowMillis - sinceMillis;
                String timeAgo = Static.getPeriodFullText(diffMillis);
                timeAgo = String.format(dialog.getString(R.string.time_ago), timeAgo);
                statusText = prefix + timeAgo;
            }

            // Duration
            if (DailyActionStatic.hasEndTime(dialog.da.getType()) && dialog.da.getEndMillis() != 0) {
                // duration of Started/Ended
                long startMillis = dialog.da.getStartMillis();
                long endMillis = dialog.da.getEndMillis();

                // Checked in order, and only the first match sets a message. 1440 minutes is 24
                // hours, so an action longer than one day is rejected.
                if ((endMillis - startMillis) < 0) {
                    // duration is negative
                    durationErrorText = dialog.getString(R.string.duration_negative);
                    hasDurationError = true;
                } else if (Static.getPeriodMinutes(startMillis, endMillis) > 1440) {
                    // longer than a day
                    durationErrorText = dialog.getString(R.string.duration_too_long);
                    hasDurationError = true;
                } else if (dialog.isOverlapping(startMillis, endMillis)) {
                    // duration is overlapping
                    durationErrorText = dialog.getString(R.string.duration_is_overlapping);
                }
            }
        }
    }

    private boolean isTimeInFuture() {
        // Allows 59 seconds of tolerance. A start or end 30 seconds ahead of now is not treated as
        // future, but 2 minutes ahead is. The end is checked only when it is set.
        return dialog.da.getStartDt().minusSeconds(59).getMillis() > nowMillis || (dialog.da.getEndMillis() != 0 && dialog.da.getEndDt().minusSeconds(59).getMillis() > nowMillis);
    }
}
