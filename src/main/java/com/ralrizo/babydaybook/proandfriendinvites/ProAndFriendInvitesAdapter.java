/*
 * Pager adapter for the pro and friend-invites dialog with exactly two pages, whose positions are
 * the dialog's PRO_TAB and INVITES_TAB constants. It builds a new fragment for each page and
 * titles the tabs from string resources.
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.proandfriendinvites.friendinvites.FriendInvitesFragment;
import com.ralrizo.babydaybook.proandfriendinvites.pro.ProFragment;

public class ProAndFriendInvitesAdapter extends FragmentPagerAdapter {

    public ProAndFriendInvitesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        AppLog.d("index: " + position);
        // Any position other than the two tab constants yields null, here and in getPageTitle.
        switch (position) {
            case ProAndFriendInvitesDialog.PRO_TAB:
                return ProFragment.newInstance();
            case ProAndFriendInvitesDialog.INVITES_TAB:
                return FriendInvitesFragment.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case ProAndFriendInvitesDialog.PRO_TAB:
                return MyApp.getInstance().getString(R.string.upgrade_to_pro);
            case ProAndFriendInvitesDialog.INVITES_TAB:
                return MyApp.getInstance().getString(R.string.invite_friends);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as moved whenever
     * notifyDataSetChanged is called, so it rebuilds its pages instead of keeping them in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
