/*
 * Pages through days from the baby's birthday, one new DayFragment per day. The page count runs up
 * to one year past today and is recomputed on every getCount call. DaysPagerFragment sets the
 * birthday.
 */
package com.ralrizo.babydaybook.home.dalist;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.CustomFragmentStatePagerAdapter;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DaysPagerAdapter extends CustomFragmentStatePagerAdapter {

    private DateTime babyBirthday;
    private int count;

    public DaysPagerAdapter(FragmentManager fm) {
        super(fm);
        count = 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        AppLog.d("");
    }

    @Override
    public int getCount() {
        // For example, a birthday 100 days ago gives 100 plus the days in the coming year, so 465
        // or 466 pages.
        int daysCount = daysSinceBirth(DateTime.now().withTimeAtStartOfDay().plusYears(1));

        if (daysCount != count) {
            AppLog.d("Count has changed from " + count + " to " + daysCount);
            count = daysCount;
            // The pager is told about a changed count, such as when a new day begins or the
            // birthday changes.
            notifyDataSetChanged();
        }

        return count;
    }

    @Override
    public DayFragment getItem(int pos) {
        AppLog.d("position: " + pos);

        return DayFragment.newInstance(pos);
    }

    @Override
    public int getItemPosition(Object object) {
        DayFragment dayFragment = (DayFragment) object;
        if (dayFragment != null) {
            // The fragment's own day index is returned, so existing fragments keep their pages
            // after a data change.
            return dayFragment.getNum();
        } else {
            return PagerAdapter.POSITION_NONE;
        }
    }

    int daysSinceBirth(DateTime date) {
        if (babyBirthday == null) {
            AppLog.d("babyBirthdayDt == null, dt: " + date);

            // Without a birthday there are no pages, and scrolling goes to position 0.
            return 0;
        } else {
            return Days.daysBetween(babyBirthday, date).getDays();
        }
    }

    void setBabyBirthday(DateTime babyBirthday) {
        this.babyBirthday = babyBirthday;
    }
}
