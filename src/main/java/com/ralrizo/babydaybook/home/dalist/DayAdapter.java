/*
 * Lists one day's entries in a RecyclerView: an optional timeline header, a summary header, then
 * the day's actions, interleaved with time-between rows when any are given. setData copies the
 * four lists, reads the timeline preference again and refreshes everything. setDay, setBaby,
 * setSummaryExpanded and setShowDaDetails only store values that are used on the next bind.
 * getItemViewType maps each position to one of four view types, getPositionForType maps it back to
 * an index into dailyActions or timeBetweens, and getItemId turns both into stable ids. Row taps
 * go out through DayAdapterCallbacks, while the summary buttons write preferences.
 */
package com.ralrizo.babydaybook.home.dalist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.viewholders.DaViewHolder;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.ShowDaySummaryChangedEvent;
import com.ralrizo.babydaybook.home.daysummary.DaTypeSummary;
import com.ralrizo.babydaybook.home.daysummary.DaySummaryView;
import com.ralrizo.babydaybook.home.timeline.DayCustomTimelineView;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.BabiesPrefsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.timeline.CustomTimelineView;
import com.ralrizo.babydaybook.timeline.TimelineDailyAction;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DailyAction> dailyActions = new ArrayList<>();
    private ArrayList<TimelineDailyAction> timelineActions = new ArrayList<>();
    private ArrayList<DaTypeSummary> summaries = new ArrayList<>();
    private ArrayList<TimeBetween> timeBetweens = new ArrayList<>();
    private DateTime day;
    private Baby baby;
    /**
     * Starts true and is set false by setData; while it is true, getItemCount counts at most the
     * timeline row.
     */
    private boolean loaded = true;
    /**
     * Decides whether the clear-filters button is shown on a non-empty summary.
     */
    private boolean summaryExpanded;
    /**
     * Read from preferences in the constructor and in each setData. It decides whether a timeline
     * row comes first, which shifts every other position by one.
     */
    private boolean timelineEnabled;

    private boolean showDaDetails;

    private final DayAdapterCallbacks callbacks;

    protected Context mContext;
    protected LayoutInflater inflater;

    DayAdapter(Context context, DayAdapterCallbacks callbacks) {
        this.mContext = context;
        this.callbacks = callbacks;
        inflater = LayoutInflater.from(mContext);
        timelineEnabled = PrefsMgr.getInstance().isPrefDayTimelineEnabled();
        // Stable ids let RecyclerView match rows across notifyDataSetChanged, so getItemId has to
        // give each row its own id.
        setHasStableIds(true);
    }

    void setSummaryExpanded(boolean summaryExpanded) {
        this.summaryExpanded = summaryExpanded;
    }

    void setDay(DateTime day) {
        this.day = day;
    }

    /**
     * The lists are copied, so later changes to the caller's lists don't reach the adapter until
     * the next setData. The timeline preference is read before notifyDataSetChanged so counts and
     * types use the new header layout. The interleaving in getItemViewType assumes one
     * time-between entry before each daily action.
     */
    void setData(ArrayList<DailyAction> dailyActions, ArrayList<TimelineDailyAction> timelineActions, ArrayList<DaTypeSummary> summaries, ArrayList<TimeBetween> timeBetweens) {
        timelineEnabled = PrefsMgr.getInstance().isPrefDayTimelineEnabled();

        loaded = false;

        this.dailyActions = new ArrayList<>(dailyActions);
        this.timelineActions = new ArrayList<>(timelineActions);
        this.summaries = new ArrayList<>(summaries);
        this.timeBetweens = new ArrayList<>(timeBetweens);
        AppLog.d("dayDt: " + day);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are 0 timeline, 1 summary, 2 daily action and 3 time between; any other value
        // returns null.
        switch (viewType) {
            case 0:
                View dayTimelineView = inflater.inflate(R.layout.list_item_day_timeline, parent, false);
                return new DayTimelineViewHolder(dayTimelineView);
            case 1:
                View dayV = inflater.inflate(R.layout.list_item_day_summary, parent, false);
                return new DaySummaryViewHolder(dayV);
            case 2:
                View daV = inflater.inflate(R.layout.list_item_da, parent, false);
                return new DaViewHolder(daV);
            case 3:
                View view = inflater.inflate(R.layout.list_item_time_between, parent, false);
                return new TimeBetweenViewHolder(view);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindTimeline((DayTimelineViewHolder) holder);
                break;
            case 1:
                bindSummary((DaySummaryViewHolder) holder);
                break;
            case 2:
                bindDa((DaViewHolder) holder, position);
                break;
            case 3:
                bindTimeBetween((TimeBetweenViewHolder) holder, position);
                break;
        }
    }

    private void bindTimeline(DayTimelineViewHolder holder) {
        // Timeline, summary and action rows skip binding while day is null and stay blank until
        // they are bound again after setDay.
        if (day == null)
            return;

        // Taps on the timeline background do nothing; only a tap on an action passes its uid to
        // the host.
        holder.timelineView.setItemClickCallback(new CustomTimelineView.CustomTimelineViewCallbacks() {
            @Override
            public void onTimelineClicked() {

            }

            @Override
            public void onTimelineDayDaClicked(String daUid) {
                callbacks.onTimelineDaClicked(daUid);
            }
        });
        holder.timelineView.setDaListAndDay(timelineActions, day);
    }

    private void bindSummary(DaySummaryViewHolder holder) {
        if (day == null) {
            return;
        }

        holder.summaryView.setBaby(baby);
        holder.summaryView.setDayDt(day);
        holder.summaryView.setDaTypeSummariesList(summaries);
        // An empty summary list shows the no-activities view and hides both buttons. Otherwise
        // clear-filters appears only when the summary is expanded.
        if (summaries.isEmpty()) {
            holder.noActivitiesView.setVisibility(View.VISIBLE);
            holder.clearFilters.setVisibility(View.GONE);
            holder.summaryArrow.setVisibility(View.GONE);
        } else {
            holder.noActivitiesView.setVisibility(View.GONE);
            holder.clearFilters.setVisibility(summaryExpanded ? View.VISIBLE : View.GONE);
            holder.summaryArrow.setVisibility(View.VISIBLE);
        }
    }

    private void bindDa(DaViewHolder holder, int position) {
        if (day == null)
            return;

        // With the timeline and time-between rows, position 5 maps to (5 - 2) / 2 = 1 in
        // dailyActions.
        final DailyAction dailyAction = dailyActions.get(getPositionForType(position, 2));

        holder.daContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.d("da: " + String.valueOf(dailyAction));
                callbacks.onDaClicked(dailyAction);
            }
        });
        // baby must already be set through setBaby, because its unit-conversion flag is read here.
        DaViewHolder.setupDaListItem(mContext, baby.isConvertUnitsEnabled(), day, dailyAction, holder, showDaDetails);
    }

    private void bindTimeBetween(TimeBetweenViewHolder holder, int position) {
        int timeBetweenPosition = getPositionForType(position, 3);
        TimeBetween timeBetween = timeBetweens.get(timeBetweenPosition);

        // New params are built on every bind because holders are recycled: a row shrunk to zero
        // must get full size back when it is reused for a non-empty entry.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // An empty text hides the row and shrinks it to 0x0, so it takes no space while its
        // position still counts for the interleaving.
        if (timeBetween.getTimeBetweenFormatted().equals("")) {
            layoutParams = new LinearLayoutCompat.LayoutParams(
                    0,
                    0
            );
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.timeBetweenText.setText(timeBetween.getTimeBetweenFormatted());
            holder.itemView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Integer division runs before Math.ceil, so the result is the floor. Without the timeline,
     * time-between position 3 gives (3 - 1) / 2 = 1 and action position 4 gives (4 - 1) / 2 = 1.
     * Other view types return -1.
     */
    private int getPositionForType(int itemViewPosition, int viewType) {
        switch (viewType) {
            case 2:
                //it doesn't include header(timeline + summary)
                int position = itemViewPosition - getHeaderCount();
                //it doesn't include time between items => fixing the position:
                return !timeBetweens.isEmpty() ? (int) Math.ceil(position / 2) : position;
            case 3:
                //it doesn't include header and day actions => fixing the position:
                return (int) Math.ceil((itemViewPosition - getHeaderCount()) / 2);
            default:
                return -1;
        }
    }

    private int getHeaderCount() {
        // The summary header is always present; the timeline adds one more.
        return timelineEnabled ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With the timeline, positions 0 and 1 are the timeline and the summary; without it,
        // position 0 is the summary.
        if (timelineEnabled) {
            if (position == 0)
                return 0;
            if (position == 1)
                return 1;
        }

        if (position == 0)
            return 1;


        if (!timeBetweens.isEmpty()) {
            /** timeBetween items alternate with da items like so: time between - da - time between - da etc */
            boolean isInsertTimeBetweenPosition = position % 2 == (timelineEnabled ? 0 : 1);
            if (isInsertTimeBetweenPosition) {
                return 3;
            }
        }

        return 2;
    }

    @Override
    public int getItemCount() {
        // Before setData, the count is 1 if the timeline is enabled and 0 otherwise. Afterwards
        // headers, actions and time-between rows are summed, so 3 actions, 3 time-betweens and the
        // timeline give 8.
        return !loaded ?
                dailyActions.size() + (timelineEnabled ? 2 : 1) + timeBetweens.size() :
                timelineEnabled ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // Headers use the fixed ids 0 and 1. Actions use their uid's hashCode and time-between
        // rows their own hash, so ids follow content rather than position.
        switch (getItemViewType(position)) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return dailyActions.get(getPositionForType(position, 2)).getUid().hashCode();
            case 3:
                return timeBetweens.get(getPositionForType(position, 3)).getHashCode();
        }
        return RecyclerView.NO_ID;
    }

    boolean getShowDaDetails() {
        return showDaDetails;
    }

    void setShowDaDetails(boolean showDaDetails) {
        this.showDaDetails = showDaDetails;
    }

    public void setBaby(Baby baby) {
        this.baby = baby;
    }

    private static class DayTimelineViewHolder extends RecyclerView.ViewHolder {

        DayCustomTimelineView timelineView;

        DayTimelineViewHolder(View itemView) {
            super(itemView);
            timelineView = itemView.findViewById(R.id.day_timeline_view);
        }
    }

    /**
     * Not static, because the click handlers read the adapter's baby and mContext.
     */
    private class DaySummaryViewHolder extends RecyclerView.ViewHolder {

        View noActivitiesView;
        ViewGroup summaryContainer;
        ImageView clearFilters;
        DaySummaryView summaryView;
        ImageView summaryArrow;

        DaySummaryViewHolder(View itemView) {
            super(itemView);
            final Context context = itemView.getContext();
            summaryContainer = itemView.findViewById(R.id.day_summary_container);
            noActivitiesView = itemView.findViewById(R.id.no_activities_found);
            clearFilters = itemView.findViewById(R.id.clear_filters);
            clearFilters.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.android_red_light), PorterDuff.Mode.SRC_IN);
            clearFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the baby's type filters by saving an empty list; baby is read at
                    // click time, so it is the adapter's current baby.
                    BabiesPrefsMgr.getInstance().setPrefFilteredDaTypes(baby.getUid(), new ArrayList<>(0));
                }
            });
            summaryArrow = itemView.findViewById(R.id.summary_arrow);
            summaryArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored expanded flag and posts ShowDaySummaryChangedEvent; the
                    // adapter itself does not change here.
                    PrefsMgr.getInstance().prefs.edit().putBoolean("show_day_summary_expanded", !PrefsMgr.getInstance().isPrefShowSummaryExpanded()).apply();
                    EventBus.getDefault().post(new ShowDaySummaryChangedEvent());
                }
            });
            setupSummary(context);
        }

        /**
         * Runs once per holder from the constructor, so the arrow icon reflects the expanded
         * preference at creation time and is not updated by later binds.
         */
        private void setupSummary(Context context) {
            AppLog.d("isPrefShowSummaryExpanded(): " + PrefsMgr.getInstance().isPrefShowSummaryExpanded());
            // Clears the container first so only the new DaySummaryView is inside it.
            summaryContainer.removeAllViews();
            ViewGroup.LayoutParams daySummaryLp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            summaryView = new DaySummaryView(context);
            summaryView.setLayoutParams(daySummaryLp);

            if (PrefsMgr.getInstance().isPrefShowSummaryExpanded())
                summaryArrow.setImageResource(R.drawable.ic_collapse_arrow);
            else
                summaryArrow.setImageResource(R.drawable.ic_expand_arrow);

            summaryContainer.addView(summaryView);
        }
    }

    private static class TimeBetweenViewHolder extends RecyclerView.ViewHolder {

        TextView timeBetweenText;

        TimeBetweenViewHolder(View itemView) {
            super(itemView);
            timeBetweenText = itemView.findViewById(R.id.time_between_text);
        }
    }

    /**
     * Implemented by the owner passed to the constructor. onDaClicked gets the tapped list action,
     * and onTimelineDaClicked gets only the uid of an action tapped in the timeline.
     */
    interface DayAdapterCallbacks {

        void onDaClicked(DailyAction daily);

        void onTimelineDaClicked(String daUid);
    }
}
