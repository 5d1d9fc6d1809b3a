/*
 * Maps pager positions to calendar days counted from the active baby's birthday at the start of
 * the day: position n is the birthday plus n days. The count runs up to one year after today. The
 * adapter creates a day fragment for each position from that day's millis, titles pages with the
 * day's prefix, short weekday and date, and reports a fragment's stored number as its position.
 * The birthday is read once in the constructor, so this instance does not follow later changes of
 * the active baby.
 */
package com.ralrizo.babydaybook.da;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.CustomFragmentStatePagerAdapter;

import org.joda.time.DateTime;
import org.joda.time.Days;

/** Pager Adapter for Day Fragments. */
public class DaysPagerAdapter extends CustomFragmentStatePagerAdapter {

    private DateTime birthdayStartDt;
    /**
     * The last count returned, compared on each getCount call so that a change triggers a data-set
     * notification.
     */
    private int cachedCount = 0;
    /////////////////////////////////////////////////////////////////////////////

    public DaysPagerAdapter(FragmentManager fm) {
        super(fm);
        AppLog.d("fm: " + fm);

        birthdayStartDt = ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt();
    }

    /**
     * You can call this to force the ViewPager to be re-created based on the
     * full set of fragments returned in {@link #getCount()}.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        AppLog.d("");
    }

    @Override
    public int getCount() {
        // 1 year after today.
        int daysCount = getItemPositionByDateTime(new DateTime().withTimeAtStartOfDay().plusYears(1));
        // The count is the number of whole days from the birthday to the start of the day one year
        // from today. Example: a birthday 10 days ago gives 10 plus 365 or 366. It is recomputed
        // on each call, so it grows after midnight. The cache is updated before notifying, so any
        // getCount call made during the notification finds no change.
        if (daysCount != cachedCount) {
            cachedCount = daysCount;
            // Notify only when the count has changed.
            notifyDataSetChanged();
        }
        return cachedCount;
    }

    public DateTime getMaxDateTime() {
        // The last position is count minus 1, which is the day before the date one year after
        // today.
        return getDateTimeByPosition(getCount() - 1);
    }

    @Override
    public Fragment getItem(int position) {
        AppLog.d("position: " + position);

        long millis = getDateTimeByPosition(position).getMillis();
        // The fragment gets its position and the day's start millis, derived from the birthday
        // plus the position.
        return DayDaFragment.newInstance(position, millis);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AppLog.d("position: " + position);

        DateTime dt = getDateTimeByPosition(position);
        return Static.getDayPrefix(dt) + Static.getDayOfWeekShortTitle(dt.getDayOfWeek()) + ", " + Static.getFormattedDate(dt, true);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the number the fragment was created with, which is its position, so a surviving
        // fragment keeps its page. A null object gives POSITION_NONE.
        return ((DayDaFragment) object) != null ? ((DayDaFragment) object).getNum() : POSITION_NONE;
    }

    public int getItemPositionByDateTime(DateTime dt) {
        // Counts whole days with Joda's Days.daysBetween, so any time on the birthday gives 0 and
        // dates before the birthday give negative positions.
        return Days.daysBetween(birthdayStartDt, dt).getDays();
    }

    public DateTime getDateTimeByPosition(int position) {
        return birthdayStartDt.plusDays(position);
    }
}
