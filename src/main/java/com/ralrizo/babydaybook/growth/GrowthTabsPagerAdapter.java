/*
 * Supplies the three growth tabs (weight, height and head size) with their titles, each tab a
 * GrowthChartFragment for one chart type. It keeps the FragmentManager so that
 * findFragmentForPager can find the fragment already attached for the pager's current page.
 */
package com.ralrizo.babydaybook.growth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.log.AppLog;

public class GrowthTabsPagerAdapter extends FragmentPagerAdapter
{
    private final FragmentManager fragmentManager;

    GrowthTabsPagerAdapter(FragmentManager fm)
    {
        super(fm);

        AppLog.d("fm: " + fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int i)
    {
        AppLog.d("index: " + i);
        // Positions 0 to 2 map to the chart types in the same order as getPageTitle. Any other
        // index returns null, and getCount keeps the pager within 0 to 2.
        switch (i)
        {
            case 0:
                return GrowthChartFragment.newInstance(Percentiles.ChartType.WEIGHT);
            case 1:
                return GrowthChartFragment.newInstance(Percentiles.ChartType.HEIGHT);
            case 2:
                return GrowthChartFragment.newInstance(Percentiles.ChartType.HEAD_SIZE);
        }

        return null;
    }

    Fragment findFragmentForPager(ViewPager viewPager)
    {
        // tag format used by FragmentPagerAdapter for its fragments
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + getItemId(viewPager.getCurrentItem()));
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        switch (i)
        {
            case 0:
                return MyApp.getInstance().getString(R.string.weight);
            case 1:
                return MyApp.getInstance().getString(R.string.height);
            case 2:
                return MyApp.getInstance().getString(R.string.head);
        }

        return null;
    }

    @Override
    public int getCount()
    {
        // Must match the number of cases in getItem and getPageTitle.
        return 3;
    }
}
