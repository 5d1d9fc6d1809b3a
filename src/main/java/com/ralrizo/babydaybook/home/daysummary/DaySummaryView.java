/*
 * Shows one summary row per daily-action type for a single baby and day, laid out vertically when
 * expanded and horizontally when collapsed. setBaby inflates a tagged row for each type in the
 * baby's sorted type list. setDaTypeSummariesList then shows and fills the rows that have
 * summaries and hides the rest, so setBaby must come first. setDayDt must also come first, because
 * running actions are measured from the start of the day. Tapping a row adds its type to, or
 * removes it from, the baby's saved filter list. Rows with a running action get a chronometer
 * whose ticks rebuild their text.
 */
package com.ralrizo.babydaybook.home.daysummary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.BabiesPrefsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyChronometer;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class DaySummaryView extends LinearLayout {

    private Baby baby;
    private long dayStartMillis;
    private long dayEndMillis;
    private ArrayList<DaTypeSummary> daTypeSummaries = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The row list that was built last; it is null until setBaby has run.
     */
    private ArrayList<String> sortedDaTypes;
    /**
     * Loaded again from preferences on each update; the row click listeners change this same list.
     */
    private ArrayList<String> filteredDaTypes;
    private int primaryTextColor;
    private int secondaryTextColor;

    public DaySummaryView(Context context) {
        super(context);
        init(null);
    }

    public DaySummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DaySummaryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        inflater = LayoutInflater.from(getContext());
        primaryTextColor = ThemeUtils.getTextPrimaryColor(getContext());
        secondaryTextColor = ThemeUtils.getTextSecondaryColor(getContext());
    }

    /**
     * The rebuild is skipped when the new type list's string has the same hash as the current one,
     * so existing rows and their listeners survive repeated setBaby calls.
     */
    private void refreshSummaryViews() {
        if (sortedDaTypes != null &&
                sortedDaTypes.toString().hashCode() == BabyStatic.getFullSortedDaTypesList(baby).toString().hashCode()) {
            // No change
            return;
        }
        removeAllViews();
        sortedDaTypes = BabyStatic.getFullSortedDaTypesList(baby);
        for (final String daType : sortedDaTypes) {
            View viewForDaType = inflater.inflate(R.layout.list_item_summary, this, false);
            // updateSummaries finds rows by this tag, so each type must appear only once in the
            // list.
            viewForDaType.setTag(getSummaryItemTag(daType));
            addView(viewForDaType);
        }
    }

    private String getSummaryItemTag(String daType) {
        return "summary_item_" + daType;
    }

    public void setBaby(Baby baby) {
        this.baby = baby;
        refreshSummaryViews();
    }

    public void setDayDt(DateTime dayDt) {
        // Adding one calendar day with Joda-Time gives the end of the day, which is used to clip
        // pause time for running actions.
        dayStartMillis = dayDt.getMillis();
        dayEndMillis = dayDt.plusDays(1).getMillis();
    }

    /**
     * If the argument is null, the list is still cleared, but the rows are not touched and keep
     * their old content.
     */
    public void setDaTypeSummariesList(ArrayList<DaTypeSummary> daTypeSummariesList) {
        daTypeSummaries.clear();
        AppLog.d("daTypeSummariesList: " + daTypeSummariesList);
        if (daTypeSummariesList != null) {
            this.daTypeSummaries = new ArrayList<>(daTypeSummariesList);
            // The saved preference chooses both the orientation and how much text each row shows.
            if (PrefsMgr.getInstance().isPrefShowSummaryExpanded()) {
                this.setOrientation(VERTICAL);
                updateSummaries(true);
            } else {
                this.setOrientation(HORIZONTAL);
                updateSummaries(false);
            }
        }
    }

    private void updateSummaries(final boolean expanded) {
        filteredDaTypes = BabiesPrefsMgr.getInstance().getPrefFilteredDaTypes(baby.getUid());

        // Make summary views visible and correct
        ViewGroup summaryItemView;

        // Hide unused summary views
        for (final String daType : sortedDaTypes) {
            // A row whose type has no summary is hidden, not removed, so it can be shown again
            // later without inflating it again.
            if (!hasDaType(daType)) {
                summaryItemView = (ViewGroup) findViewWithTag(getSummaryItemTag(daType));
                summaryItemView.setVisibility(View.GONE);
            }
        }
        // Add/show/update
        for (final DaTypeSummary daTypeSummary : daTypeSummaries) {
            final String daType = daTypeSummary.getDaType();
            // Set visible, onClickListener and icon color
            summaryItemView = (ViewGroup) findViewWithTag(getSummaryItemTag(daType));
            summaryItemView.setVisibility(View.VISIBLE);
            // The tap only saves the toggled filter; recoloring happens on the next call to
            // updateSummaries.
            summaryItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (filteredDaTypes.contains(daType)) {
                        filteredDaTypes.remove(daType);
                    } else {
                        filteredDaTypes.add(daType);
                    }
                    BabiesPrefsMgr.getInstance().setPrefFilteredDaTypes(baby.getUid(), filteredDaTypes);
                }
            });
            ImageView summaryIcon = (ImageView) summaryItemView.findViewById(R.id.da_summary_icon);
            summaryIcon.setImageResource(DailyActionStatic.getWhiteIcon(daTypeSummary.getDaType()));
            // Set chronometer single line
            MyChronometer chronometer = (MyChronometer) summaryItemView.findViewById(R.id.da_summary_chronometer);
            // Stops ticking left over from an earlier update; only rows that are still running
            // start it again below.
            chronometer.stop();
            // The chronometer text is kept to one line only in collapsed mode.
            chronometer.setSingleLine(!expanded);
            // Set background and text color
            int iconNormalColor = ContextCompat.getColor(getContext(), R.color.icon_color);
            int iconFilteredColor = DailyActionStatic.getColor(daTypeSummary.getDaType());
            boolean hasFilters = (filteredDaTypes != null && !filteredDaTypes.isEmpty());
            // When any filter is set, filtered types get a white icon on a background in the
            // type's color, and the other types are dimmed to the normal icon color and secondary
            // text. With no filter, every icon uses its type color and primary text.
            if (hasFilters) {
                if (filteredDaTypes.contains(daType)) {
                    summaryIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    summaryIcon.getBackground().setColorFilter(iconFilteredColor, PorterDuff.Mode.SRC_IN);
                    chronometer.setTextColor(primaryTextColor);
                } else {
                    summaryIcon.setColorFilter(iconNormalColor, PorterDuff.Mode.SRC_IN);
                    summaryIcon.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                    chronometer.setTextColor(secondaryTextColor);
                }
            } else {
                summaryIcon.setColorFilter(iconFilteredColor, PorterDuff.Mode.SRC_IN);
                summaryIcon.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                chronometer.setTextColor(primaryTextColor);
            }

            // Text
            StringBuilder formattedText = new StringBuilder();
            // Expanded rows start with "Title: count"; collapsed rows show only the count.
            if (expanded) {
                formattedText.append(getSummaryTitle(daTypeSummary));
            } else {
                formattedText.append(String.valueOf(daTypeSummary.getDaCount()));
            }
            if (expanded) {
                if (DailyActionStatic.isTypeBreastfeeding(daType)) {
                    if (daTypeSummary.getLeftInProgressDa() != null || daTypeSummary.getRightInProgressDa() != null) {
                        // Breastfeeding is in-progress
                        updateInProgressText(chronometer, daTypeSummary);
                        startChronometer(chronometer, daTypeSummary);
                        // The row text was already set by updateInProgressText, so continue skips
                        // the final setTextIfDifferent, which would replace the live text with the
                        // static total.
                        continue; // Go to next iteration
                    }
                    formattedText.append(" (");
                    formattedText.append(getDurationsText(daTypeSummary));
                    formattedText.append(")");
                } else if (DailyActionStatic.hasEndTime(daType)) {
                    if (daTypeSummary.getInProgressDa() != null) {
                        // One da is in-progress
                        updateInProgressText(chronometer, daTypeSummary);
                        startChronometer(chronometer, daTypeSummary);
                        continue; // Go to next iteration
                    }
                    formattedText.append(" (");
                    formattedText.append(DailyActionStatic.getFormattedDuration(daTypeSummary.getDurationMillis(), true, false, false));
                    formattedText.append(")");
                } else if (DailyActionStatic.hasVolume(daType)) {
                    // The volume is converted only when the baby has unit conversion enabled, and
                    // is then labeled with the current unit.
                    formattedText.append(Static.getFormattedString(" (%s%s)",
                            MyUnits.getFormattedVolumeAsString(MyUnits.getConvertedVolume(daTypeSummary.getVolume(), baby.isConvertUnitsEnabled())),
                            MyUnits.getVolumeUnitsLabel()));
                } else if (DailyActionStatic.isTypeDiaperChange(daType)) {
                    formattedText.append(Static.getFormattedString(" (%s %s, %s %s)",
                            getContext().getString(R.string.wet), daTypeSummary.getPee(),
                            getContext().getString(R.string.dirty), daTypeSummary.getPoo()));
                } else if (DailyActionStatic.isTypePotty(daType)) {
                    formattedText.append(Static.getFormattedString(" (%s %s, %s %s)",
                            getContext().getString(R.string.pee), daTypeSummary.getPee(),
                            getContext().getString(R.string.poo), daTypeSummary.getPoo()));
                } else if (DailyActionStatic.isTypeBath(daType)) {
                    formattedText.append(Static.getFormattedString(" (%s %s)",
                            getContext().getString(R.string.hair_wash), daTypeSummary.getHairWashCount()));
                } else if (DailyActionStatic.isTypeTemperature(daType)) {
                    formattedText.append(Static.getFormattedString(" (%s %s%s)",
                            getContext().getString(R.string.max),
                            MyUnits.getFormattedTemperatureAsString(MyUnits.getConvertedTemperature(daTypeSummary.getMaxTemperature(), baby.isConvertUnitsEnabled())),
                            MyUnits.getTemperatureUnitsLabel()));
                }
            }
            // The text is written only when it differs from what is shown.
            chronometer.setTextIfDifferent(formattedText.toString());
        }
    }

    private String getSummaryTitle(DaTypeSummary daTypeSummary) {
        // For example, a type title with three actions gives "Title: 3".
        return getContext().getString(DailyActionStatic.getDaTypeTitleResId(daTypeSummary.getDaType())) + ": " + String.valueOf(daTypeSummary.getDaCount());
    }

    /**
     * Builds "left X, right Y" from the localized labels; a side that is still running shows its
     * live total instead of the stored one.
     */
    private String getDurationsText(DaTypeSummary daTypeSummary) {
        StringBuilder durationsText = new StringBuilder();
        if (daTypeSummary.getLeftInProgressDa() != null) {
            // Left is in-progress
            durationsText.append(getInProgressDurationText(daTypeSummary.getLeftDurationMillis(), daTypeSummary.getLeftInProgressDa(), R.string.left));
        } else {
            durationsText.append(Static.getFormattedString("%s %s",
                    getContext().getString(R.string.left), DailyActionStatic.getFormattedDuration(daTypeSummary.getLeftDurationMillis(), true, false, false, false, true)));
        }
        durationsText.append(", ");
        if (daTypeSummary.getRightInProgressDa() != null) {
            // Right is in-progress
            durationsText.append(getInProgressDurationText(daTypeSummary.getRightDurationMillis(), daTypeSummary.getRightInProgressDa(), R.string.right));
        } else {
            durationsText.append(Static.getFormattedString("%s %s",
                    getContext().getString(R.string.right), DailyActionStatic.getFormattedDuration(daTypeSummary.getRightDurationMillis(), true, false, false, false, true)));
        }
        return durationsText.toString();
    }

    private String getInProgressDurationText(long completedDurationMillis, DailyAction inProgressDailyAction, int labelStringId) {
        StringBuilder inProgressDurationText = new StringBuilder();
        long nowMillis = DateTime.now().getMillis();
        long pauseProportionMillis = DailyActionStatic.getDayPauseProportionMillis(inProgressDailyAction.getStartMillis(),
                inProgressDailyAction.getEndMillis(), inProgressDailyAction.getPauseMillis(), dayStartMillis, dayEndMillis);
        // The start is clipped to the start of the day, so an action begun the evening before
        // counts only from midnight.
        long start = (inProgressDailyAction.getStartMillis() < dayStartMillis) ? dayStartMillis : inProgressDailyAction.getStartMillis();
        // For example, with 10 min already completed, a start at 09:00, the time now 09:20 and 5
        // min paused today, this gives 10 + (20 − 5) = 25 min.
        long inProgressDurationMillis = completedDurationMillis + (nowMillis - start - pauseProportionMillis);
        // A label id of 0 means the duration is shown without a label prefix.
        inProgressDurationText.append((labelStringId == 0)
                ? DailyActionStatic.getFormattedDuration(inProgressDurationMillis, true, false, false, false, true)
                : Static.getFormattedString("%s %s",
                getContext().getString(labelStringId), DailyActionStatic.getFormattedDuration(inProgressDurationMillis, true, false, false, false, true)));
        return inProgressDurationText.toString();
    }

    /**
     * Linear search through the summaries; the lists hold about one entry per type.
     */
    private boolean hasDaType(String daType) {
        for (DaTypeSummary daTypeSummary : daTypeSummaries) {
            if (daType.equals(daTypeSummary.getDaType())) {
                return true;
            }
        }
        return false;
    }

    private void startChronometer(final MyChronometer chronometer, final DaTypeSummary daTypeSummary) {
        chronometer.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(MyChronometer chronometer) {
                updateInProgressText(chronometer, daTypeSummary);
            }
        });
        // Posting puts start on the view's message queue, so the chronometer begins after the
        // current update pass ends.
        post(new Runnable() {
            @Override
            public void run() {
                chronometer.start();
            }
        });
    }

    private void updateInProgressText(MyChronometer chronometer, DaTypeSummary daTypeSummary) {
        StringBuilder formattedText = new StringBuilder();
        formattedText.append(getSummaryTitle(daTypeSummary));
        formattedText.append(" (");
        // The string "breastfeeding" picks the two-sided text; any other type uses the single
        // in-progress action, which must not be null here.
        switch (daTypeSummary.getDaType()) {
            case "breastfeeding":
                formattedText.append(getDurationsText(daTypeSummary));
                break;
            default:
                formattedText.append(getInProgressDurationText(daTypeSummary.getDurationMillis(), daTypeSummary.getInProgressDa(), 0));
                break;

        }
        formattedText.append(")");
        chronometer.setTextIfDifferent(formattedText.toString());
    }
}
