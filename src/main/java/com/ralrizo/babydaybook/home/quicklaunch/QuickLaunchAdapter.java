/*
 * Shows one row per daily-action type plus a trailing configure button, and recomputes each row's
 * text on every chronometer tick. updateDaTypes swaps in the list. Binding a row tints its icon,
 * restarts its reminder countdown and renders its text through updateChronometer. The text is the
 * type title, a live elapsed time for an ongoing action, or a "time ago" since the last one. The
 * reminder badge is grey while counting down and red once due. The configure button is tinted from
 * the baby held when its holder is created.
 */
package com.ralrizo.babydaybook.home.quicklaunch;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyChronometer;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class QuickLaunchAdapter extends RecyclerView.Adapter<QuickLaunchAdapter.DaTypeViewHolder> {
    private final Context context;
    private QuickLaunchAdapterCallbacks callbacks;
    private LayoutInflater inflater;
    /**
     * Replaced by reference in updateDaTypes. Entry i is shown at position i, and the configure
     * button sits at index daTypes.size().
     */
    private ArrayList<QuickLaunchDaType> daTypes = new ArrayList<>();
    /**
     * Cached once so the chronometer can be reset to it after an ongoing row painted the text with
     * the type color.
     */
    private int primaryTextColor;
    private Baby baby;

    public QuickLaunchAdapter(Context context, QuickLaunchAdapterCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        inflater = LayoutInflater.from(context);
        primaryTextColor = ThemeUtils.getTextPrimaryColor(context);
        // Stable ids come from getItemId: 0 for the configure button, and the type string's hash
        // code for rows.
        setHasStableIds(true);
    }

    /**
     * A null list empties the adapter, which then reports zero items, so the configure button
     * disappears too. notifyDataSetChanged rebinds everything because no diff is computed.
     */
    void updateDaTypes(ArrayList<QuickLaunchDaType> quickLaunchDaTypesList) {
        if (quickLaunchDaTypesList != null)  {
            daTypes = quickLaunchDaTypesList;
            AppLog.d("quickLaunchDaTypesList.size(): " + quickLaunchDaTypesList.size());
        } else {
            daTypes.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public DaTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the configure button, which getItemViewType gives only to the last
        // position; every other position gets the action-type layout.
        if (viewType == 0) {
            return new DaTypeViewHolder(inflater.inflate(R.layout.list_item_quick_launch_config,
                            parent, false));
        } else {
            return new DaTypeViewHolder(inflater.inflate(R.layout.list_item_quick_launch,
                            parent, false));
        }
    }

    @Override
    public void onBindViewHolder(DaTypeViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: // holder is the config button
                return;
            default: // holder is a daily action type item
                QuickLaunchDaType quickLaunchDaType = getDaTypeAt(position);

                // The background is tinted with the type color while the image is the white icon
                // variant, so the glyph sits on a colored shape.
                holder.iconView.getBackground().setColorFilter(DailyActionStatic.getColor(quickLaunchDaType.getDaType()),
                        PorterDuff.Mode.SRC_IN);

                holder.iconView.setImageResource(DailyActionStatic.getWhiteIcon(quickLaunchDaType.getDaType()));

                // Holders are recycled, so the timer from the previous binding is cancelled first;
                // otherwise an old countdown could later tint this badge for a different type.
                if (holder.reminderTimer != null) {
                    holder.reminderTimer.cancel();
                }

                // The returned timer is kept even when it was never started, so the next bind can
                // cancel it; it is null when the type has no enabled reminder.
                holder.reminderTimer = startReminderTimer(quickLaunchDaType, holder.reminderBadge);

                updateChronometer(holder.chronometer, quickLaunchDaType);
        }
    }

    /**
     * Picks one of three texts. A start of -1 means no recorded action, so the type title is
     * shown. An end-time type whose end is 0 is ongoing and shows elapsed time minus pauses, in
     * the type color. Otherwise it shows the time since the relevant moment, inserted into the
     * time_ago string.
     */
    private void updateChronometer(MyChronometer chronometer, QuickLaunchDaType quickLaunchDaType) {
        chronometer.setTextColor(primaryTextColor);

        if (quickLaunchDaType.getTopDaStartMillis() == -1) {
            chronometer.setTextIfDifferent(context.getString(DailyActionStatic.getDaTypeTitleResId(quickLaunchDaType.getDaType())));
        } else {
            String sideAddon = "";
            if (DailyActionStatic.hasLeftRightSide(quickLaunchDaType.getDaType())) {
                sideAddon = DailyActionStatic.getSideAddonString(quickLaunchDaType.getTopDaSide());
            }

            if (DailyActionStatic.hasEndTime(quickLaunchDaType.getDaType())
                    && quickLaunchDaType.getTopDaEndMillis() == 0) {
                // Example: a start 600000 ms ago with 120000 ms paused gives a duration of 480000
                // ms (eight minutes), followed by the side suffix when the type has sides.
                long duration = DateTime.now().getMillis()
                        - quickLaunchDaType.getTopDaStartMillis()
                        - quickLaunchDaType.getTopDaPauseMillis();
                chronometer.setTextIfDifferent(
                        DailyActionStatic.getFormattedDuration(
                                duration,
                                true, false, true)
                                + sideAddon);

                // The colored text marks the row as in progress. The primary color set at the top
                // of this method restores the normal color on the next call once the action has
                // ended.
                chronometer.setTextColor(DailyActionStatic.getColor(quickLaunchDaType.getDaType()));
            } else {
                // Time since is measured from the end for types with an end time, except
                // breastfeeding when shouldCalculateTimeSinceEnd is false, which measures from the
                // start.
                long relatedStartMillis = quickLaunchDaType.getTopDaStartMillis();

                if (DailyActionStatic.hasEndTime(quickLaunchDaType.getDaType())) {
                    relatedStartMillis = quickLaunchDaType.getTopDaEndMillis();

                    if (DailyActionStatic.isTypeBreastfeeding(quickLaunchDaType.getDaType())
                            && !DailyActionStatic.shouldCalculateTimeSinceEnd(quickLaunchDaType.getDaType())) {
                        relatedStartMillis = quickLaunchDaType.getTopDaStartMillis();
                    }
                }

                String formatted = DailyActionStatic.getFormattedDuration(
                        DailyActionStatic.getDurationAllowingTimeDifference(
                                DateTime.now().getMillis() - relatedStartMillis),
                        false, false, false);
                String timeAgo = context.getString(R.string.time_ago);
                // Formatted durations shorter than nine characters are split over two lines by
                // turning the space beside the %1$s placeholder into a newline; longer ones stay
                // on one line.
                if (formatted.length() < 9) {
                    // two lines
                    timeAgo = timeAgo.replace(" %1$s", "\n%1$s").replace("%1$s ", " %1$s\n");
                }
                chronometer.setTextIfDifferent(Static.getFormattedString(timeAgo, formatted)
                        + sideAddon);
            }
        }
    }

    /**
     * Returns a countdown to the reminder, or null with the badge hidden when there is no enabled
     * reminder. A one-off reminder's millis is an absolute time. A repeating reminder's millis is
     * an interval counted from the last action's start. For end-time types it is counted from the
     * end instead, unless the type is breastfeeding and the last-breastfeeding-from-start
     * preference is on.
     */
    private CountDownTimer startReminderTimer(QuickLaunchDaType quickLaunchDaType, final ImageView reminderBadge) {
        if (quickLaunchDaType.getDaReminder() != null && quickLaunchDaType.getDaReminder().isEnabled()) {
            long now = DateTime.now().getMillis();
            // Stays 0 for a repeating reminder with no recorded action, which turns the badge red
            // at once further down.
            long reminderDiff = 0;
            if (!quickLaunchDaType.getDaReminder().isRepeat()) {
                reminderDiff = quickLaunchDaType.getDaReminder().getMillis() - now;
            } else {
                if (quickLaunchDaType.getTopDaStartMillis() != -1) {
                    long relatedStartMillis = quickLaunchDaType.getTopDaStartMillis();

                    if (DailyActionStatic.hasEndTime(quickLaunchDaType.getDaType())
                            && (!DailyActionStatic.isTypeBreastfeeding(quickLaunchDaType.getDaType())
                            || !PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart())) {
                        relatedStartMillis = quickLaunchDaType.getTopDaEndMillis();
                    }

                    // Example: an interval of 10800000 ms (three hours) and a last action that
                    // ended 3600000 ms ago leave 7200000 ms (two hours) on the countdown.
                    reminderDiff = quickLaunchDaType.getDaReminder().getMillis() - (now - relatedStartMillis);
                }
            }


            // A negative difference is clamped to 0; the timer ticks every second.
            final CountDownTimer reminderTimer = new CountDownTimer(reminderDiff < 0 ? 0 : reminderDiff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Re-shows the badge in grey if it is GONE when a tick arrives.
                    if (reminderBadge.getVisibility() == View.GONE) {
                        setGreyTint(reminderBadge);
                        reminderBadge.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    setRedTint(reminderBadge);
                }
            };

            // Every enabled reminder starts with a visible grey badge; the branches below decide
            // whether it turns red now or when the countdown finishes.
            setGreyTint(reminderBadge);
            reminderBadge.setVisibility(View.VISIBLE);

            // this is to show a red bell after finish, important when is not repeat
            if (!quickLaunchDaType.getDaReminder().isRepeat()) {
                if (reminderDiff >= 0) {
                    reminderTimer.start();
                } else {
                    setRedTint(reminderBadge);
                }
            } else { // is repeat
                // For a repeating reminder on an ongoing action (recorded start, end-time type,
                // end not set), no countdown runs and the badge stays grey.
                if (quickLaunchDaType.getTopDaStartMillis() == -1
                        || !DailyActionStatic.hasEndTime(quickLaunchDaType.getDaType())
                        || quickLaunchDaType.getTopDaEndMillis() > 0) { // no data or not ongoing da
                    // A difference of exactly 0, including the no-data case, goes straight to red
                    // here.
                    if (reminderDiff > 0) {
                        reminderTimer.start();
                    } else {
                        setRedTint(reminderBadge);
                    }
                }
            }

            return reminderTimer;
        } else {
            reminderBadge.setVisibility(View.GONE);
            return null;
        }
    }

    private void setGreyTint(ImageView reminderBadge) {
        reminderBadge.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.grey_500), PorterDuff.Mode.SRC_IN);
    }

    private void setRedTint(ImageView reminderBadge) {
        reminderBadge.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.android_red_light), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the configure button (type 0); all others are rows (-1). An empty
        // list has no positions.
        return position == getItemCount() - 1
                ? 0
                : -1;
    }

    @Override
    public long getItemId(int position) {
        // Ids derive from type strings, so two entries with the same type would share an id.
        return position == getItemCount() - 1
                ? 0
                : daTypes.get(position).getDaType().hashCode();
    }

    @Override
    public int getItemCount() {
        // The configure button is added only when at least one type is present, so an empty list
        // shows nothing at all.
        if (daTypes.isEmpty()) {
            return 0;
        } else {
            return daTypes.size() + 1;
        }
    }

    /**
     * Read only when a configure-button holder is created; existing holders keep their tint.
     */
    public void setBaby(Baby baby) {
        this.baby = baby;
    }

    private QuickLaunchDaType getDaTypeAt(int position) {
        return daTypes.get(position);
    }

    /**
     * Serves both layouts. The configure layout has no chronometer, and the constructor uses that,
     * not the view type, to tell them apart.
     */
    class DaTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView reminderBadge;
        MyChronometer chronometer;
        CountDownTimer reminderTimer;

        DaTypeViewHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.da_type_icon);
            reminderBadge = (ImageView) itemView.findViewById(R.id.da_type_reminder_badge);
            chronometer = (MyChronometer) itemView.findViewById(R.id.da_type_chronometer);
            AppLog.d("getItemViewType(): " + getItemViewType());
            if (chronometer == null) { // the configure list button
                // Uses the adapter's baby field as it stands when this holder is built.
                iconView.getBackground().setColorFilter(
                        BabyStatic.getBabyUiColor(baby),
                        PorterDuff.Mode.SRC_IN);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onDaTypesConfigClicked();
                    }
                });
            } else {
                // Each tick re-renders the text from the item now at this holder's position, so
                // running and "time ago" texts stay current without rebinding. Ticks are skipped
                // while the holder has no adapter position.
                chronometer.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(MyChronometer chronometer) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)  {
                            return;
                        }

                        updateChronometer(chronometer, getDaTypeAt(getAdapterPosition()));
                    }
                });

                // Started once, when the holder is created, and not stopped here, so ticking
                // continues across rebinds.
                chronometer.start();

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same position guard as the tick listener, so a click on a detached or
                        // pending holder does nothing.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)  {
                            callbacks.onDaTypeClicked(getDaTypeAt(getAdapterPosition()).getDaType());
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host to receive the clicked type string or the configure-button click.
     */
    public interface QuickLaunchAdapterCallbacks {
        void onDaTypeClicked(String daType);

        void onDaTypesConfigClicked();
    }
}
