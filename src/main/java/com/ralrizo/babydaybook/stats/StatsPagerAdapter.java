/*
 * Supplies a fragment pager with three fixed tabs. Positions 0, 1 and 2 map to period, day and
 * activity StatsTabFragment instances, each tagged by a type string, and to matching localized
 * titles read through the application instance.
 */
package com.ralrizo.babydaybook.stats;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;

public class StatsPagerAdapter extends FragmentPagerAdapter {

    StatsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return StatsTabFragment.newInstance("period_tab");
            case 1:
                return StatsTabFragment.newInstance("day_tab");
            case 2:
                return StatsTabFragment.newInstance("activity_tab");
            // Positions outside 0 to 2 return null; getCount keeps the pager inside that range.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return MyApp.getInstance().getString(R.string.period);
            case 1:
                return MyApp.getInstance().getString(R.string.day);
            case 2:
                return MyApp.getInstance().getString(R.string.activity);
        }
        return null;
    }
}
