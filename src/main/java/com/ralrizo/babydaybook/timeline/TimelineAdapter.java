/*
 * Binds one RecyclerView row per calendar day, with position 0 at today's start of day and each
 * later position one day earlier, down to the baby's birthday. A row's id is its day-start millis,
 * and onBindViewHolder uses that same value as the key into the map that setTimelineActions fills,
 * so loaded days and rows meet on identical millis. todayDt is captured at construction and moved
 * only by refresh, so positions, ids and the item count stay consistent between refreshes. The row
 * orientation and the Pro flag are read from PrefsMgr at create or bind time, and every click goes
 * to the listener given to setOnTimelineItemListener.
 */
package com.ralrizo.babydaybook.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * One row per day, from today at position 0 back to the baby's birthday. Days older than
 * FREE_DAYS are locked for users without Pro. The item id of a row is its day-start millis.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    /**
     * Callbacks for the kinds of row click: the date label, one action inside a day, the timeline
     * view as a whole, and any clickable part of a locked row.
     */
    public interface OnTimelineItemListener {
        void onTimelineItemDayClicked(long dayMillis);

        void onTimelineItemDaClicked(String daUid);

        void onTimelineItemClicked();

        void onLockedTimelineItemClicked();
    }

    /**
     * Days shown without Pro, counting today.
     */
    private static final int FREE_DAYS = 7;

    private final LayoutInflater inflater;
    /**
     * Width of the date label in horizontal rows and its height in vertical rows, in pixels; it is
     * computed once, from the screen width.
     */
    private final int dateSize;
    private Baby baby;
    private String selectedDaUid;
    private OnTimelineItemListener listener;
    /**
     * Day-start millis mapped to that day's actions; a day missing from the map is bound with an
     * empty list.
     */
    private Map<Long, ArrayList<TimelineDailyAction>> dayActionsMap = new HashMap<>();
    /**
     * Start of the day at position 0; only refresh moves it, so after midnight position 0 stays on
     * the previous day until refresh is called.
     */
    private DateTime todayDt = DateTime.now().withTimeAtStartOfDay();

    static class TimelineViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        CustomTimelineView timelineView;
        TextView lockedView;

        TimelineViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.text_timeline_date);
            timelineView = (CustomTimelineView) itemView.findViewById(R.id.custom_timeline_view);
            lockedView = (TextView) itemView.findViewById(R.id.text_timeline_locked);
        }
    }

    public TimelineAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Stable ids keep each row matched to its day across notifyDataSetChanged, and getItemId
        // gives every position a distinct day start.
        setHasStableIds(true);

        // Same size as the activity's top date label, so the rest of the row is a whole multiple
        // of 24 and lines up with the hour labels.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int requiredWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_date_width);
        // Rounds the rest of the width down to a multiple of 24 and gives the leftover pixels to
        // the label, so dateSize is never below requiredWidth. Example: width 1080 and required
        // 130 gives (950 / 24) * 24 = 936, so dateSize is 144.
        dateSize = screenWidth - ((screenWidth - requiredWidth) / 24) * 24;
    }

    public void setBaby(Baby baby) {
        this.baby = baby;
        // The item count depends on the birthday, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void setSelectedDaUid(String selectedDaUid) {
        // Does not notify; the new selection reaches a row on its next bind.
        this.selectedDaUid = selectedDaUid;
    }

    public void setOnTimelineItemListener(OnTimelineItemListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the loaded days; days outside the loaded range are drawn empty.
     */
    public void setTimelineActions(ArrayList<DayTimeline> dayTimelines) {
        // Cleared first, so days missing from the new load fall back to empty rows.
        dayActionsMap.clear();
        for (DayTimeline dayTimeline : dayTimelines) {
            dayActionsMap.put(dayTimeline.getDayMillis(), dayTimeline.getDayTimelineDaList());
        }
        notifyDataSetChanged();
    }

    /**
     * Moves position 0 to the current day and redraws, so running actions reach the current time.
     */
    public void refresh() {
        todayDt = DateTime.now().withTimeAtStartOfDay();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (baby == null) {
            return 0;
        }
        // Counts both ends, so a baby born today has one row and one born 3 days ago has 4 rows
        // (positions 0 to 3); a birthday after todayDt also gives one row because of the max with
        // 0.
        return Math.max(0, Days.daysBetween(baby.getBirthdayStartOfDayDt(), todayDt).getDays()) + 1;
    }

    @Override
    public long getItemId(int position) {
        // Position 2 is the start of the day two days before todayDt; onBindViewHolder reuses this
        // value as the map key.
        return todayDt.minusDays(position).getMillis();
    }

    /**
     * The view type follows the orientation preference, so rows of the other orientation are never
     * reused.
     */
    @Override
    public int getItemViewType(int position) {
        // 0 means horizontal and 1 vertical; onCreateViewHolder branches on these two values.
        return isHorizontal() ? 0 : 1;
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.list_item_timeline, parent, false);
        TimelineViewHolder holder = new TimelineViewHolder(row);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Horizontal: the label takes dateSize of the width, and the timeline and the lock text
        // share the rest by weight 1; only one of them is visible at a time.
        if (viewType == 0) {
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(match, wrap));
            holder.dateView.setLayoutParams(new LinearLayout.LayoutParams(dateSize, match));
            holder.timelineView.setLayoutParams(new LinearLayout.LayoutParams(0, wrap, 1));
            holder.lockedView.setLayoutParams(new LinearLayout.LayoutParams(0, match, 1));
        } else {
            // Vertical: the same split along the height, with the row filling the list's height.
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(wrap, match));
            holder.dateView.setLayoutParams(new LinearLayout.LayoutParams(match, dateSize));
            holder.timelineView.setLayoutParams(new LinearLayout.LayoutParams(wrap, 0, 1));
            holder.lockedView.setLayoutParams(new LinearLayout.LayoutParams(match, 0, 1));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        final long dayMillis = getItemId(position);
        DateTime dayDt = new DateTime(dayMillis);
        // Joda pattern: abbreviated weekday, a line break, then the day of the month without
        // padding.
        holder.dateView.setText(dayDt.toString("EEE\nd"));

        // Positions 0 to FREE_DAYS - 1 (today and the six days before it) are always open; older
        // days lock unless Pro is on. The flag is read at bind time, so a change to Pro shows once
        // rows rebind.
        boolean locked = position >= FREE_DAYS && !PrefsMgr.getInstance().isProOn();
        holder.timelineView.setVisibility(locked ? View.GONE : View.VISIBLE);
        holder.lockedView.setVisibility(locked ? View.VISIBLE : View.GONE);

        if (locked) {
            // A locked row answers only on its date label and its lock text, because the timeline
            // view is gone.
            View.OnClickListener lockedClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLockedTimelineItemClicked();
                }
            };
            holder.dateView.setOnClickListener(lockedClickListener);
            holder.lockedView.setOnClickListener(lockedClickListener);
            return;
        }

        // Replaces any locked-row listener left on a recycled holder.
        holder.dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimelineItemDayClicked(dayMillis);
            }
        });

        // dayMillis is the same millis the load used as its key; outside the loaded range get
        // returns null and an empty list is drawn.
        ArrayList<TimelineDailyAction> dayActions = dayActionsMap.get(dayMillis);
        holder.timelineView.setSelectedDaUid(selectedDaUid);
        holder.timelineView.setDaListAndDay(dayActions != null ? dayActions : new ArrayList<TimelineDailyAction>(), dayDt);
        holder.timelineView.setItemClickCallback(new CustomTimelineView.CustomTimelineViewCallbacks() {
            @Override
            public void onTimelineDayDaClicked(String daUid) {
                listener.onTimelineItemDaClicked(daUid);
            }

            @Override
            public void onTimelineClicked() {
                listener.onTimelineItemClicked();
            }
        });
    }

    private boolean isHorizontal() {
        // Any stored value other than the horizontal constant counts as vertical.
        return PrefsMgr.getInstance().getPrefTimelineOrientation().equals(CustomTimelineView.ORIENTATION_HORIZONTAL);
    }
}
