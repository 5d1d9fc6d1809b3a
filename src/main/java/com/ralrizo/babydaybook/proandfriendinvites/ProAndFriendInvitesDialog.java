/*
 * Dialog offering the pro upgrade and friend invites, either as two tabs over a pager or, in two
 * specific cases, as a single fragment added straight into a container. The static helper creates
 * and shows it once per fragment manager. onCreateDialog builds the tabbed view, onCreateView adds
 * the single fragment, and both read activeTab, which must be set before show. While started, it
 * listens for pro-status events and closes once pro is on; ProFragment can ask it to switch to the
 * invites tab.
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.base.fragments.BaseDialogFragment;
import com.ralrizo.babydaybook.base.viewpagers.CustomDialogViewPager;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.friendinvites.FriendInvitesFragment;
import com.ralrizo.babydaybook.proandfriendinvites.pro.ProFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProAndFriendInvitesDialog extends BaseDialogFragment implements ProFragment.ProFragmentCallbacks {

    public static final int PRO_TAB = 0;
    public static final int INVITES_TAB = 1;

    private ProAndFriendInvitesAdapter pagerAdapter;

    private CustomDialogViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Index of the tab to open, PRO_TAB or INVITES_TAB. It defaults to 0, the pro tab.
     */
    private int activeTab;

    public static void showProAndInvitesDialog(FragmentManager fragmentManager, int activeTab, String source) {

        // A null source shows the dialog without logging an analytics event.
        if (source != null) {
            AnalyticsMgr.getInstance().logUpgradeToProClickedEvent(source);
        }

        // The tag check stops a second copy from being shown while one is already attached.
        if (fragmentManager.findFragmentByTag("ProAndFriendInvitesDialog") == null) {
            ProAndFriendInvitesDialog proAndFriendInvitesDialog = new ProAndFriendInvitesDialog();
            // The pager does not exist yet, so this only stores the index that onCreateDialog and
            // onCreateView read later.
            proAndFriendInvitesDialog.setActiveTab(activeTab);
            proAndFriendInvitesDialog.show(fragmentManager, "ProAndFriendInvitesDialog");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder.setCustomView(R.layout.dialog_pro_and_invites);

        View customView = builder.getCustomView();

        tabLayout = (TabLayout) customView.findViewById(R.id.pai_tab_layout);
        viewPager = (CustomDialogViewPager) customView.findViewById(R.id.pai_pager);

        // Pro users and Amazon builds get no tabs; any content for them comes from onCreateView
        // instead.
        if (PrefsMgr.getInstance().isProOn() || AppConfig.isAmazonBuild()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {

        	tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        	// Uses the child fragment manager because the pages are fragments nested inside this
        	// dialog fragment.
        	pagerAdapter = new ProAndFriendInvitesAdapter(getChildFragmentManager());

        	//important to set corresponding views to allow custom scrolling
        	viewPager.setDialogViews(builder.getDialogView(), null);
        	viewPager.setAdapter(pagerAdapter);

        	tabLayout.setupWithViewPager(viewPager);
        	viewPager.setCurrentItem(activeTab);

        	// Must follow setupWithViewPager, which creates the tabs from the adapter's titles.
        	// Before that, getTabAt returns null and no icon is set.
        	setTabIcons();
        }

        dialog = builder.create();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fragments are added only on first creation. On restore, the child fragment manager
        // re-creates the fragments it already held.
        if (savedInstanceState == null) {
            //show only invites fragment on google play for pro user when invites tab is active
            if (PrefsMgr.getInstance().isProOn() && AppConfig.isGooglePlayBuild() && activeTab == INVITES_TAB) {
                // commitNow adds the fragment synchronously, so the following findFragmentByTag
                // finds it and its top padding can be zeroed.
                getChildFragmentManager().beginTransaction().
                        add(R.id.pro_and_invites_container, FriendInvitesFragment.newInstance(), "TAG_INVITES_FRAGMENT").
                        commitNow();
                FriendInvitesFragment friendInvitesFragment = ((FriendInvitesFragment) getChildFragmentManager().
                        findFragmentByTag("TAG_INVITES_FRAGMENT"));
                friendInvitesFragment.setPaddingTop(0);
                //show only pro fragment on amazon for non-pro user when pro tab is active
            } else if (!PrefsMgr.getInstance().isProOn() && AppConfig.isAmazonBuild() && activeTab == PRO_TAB) {
                getChildFragmentManager().beginTransaction().
                        add(R.id.pro_and_invites_container, ProFragment.newInstance(), "PRO_FRAGMENT").
                        commitNow();
                ProFragment proFragment = ((ProFragment) getChildFragmentManager().
                        findFragmentByTag("PRO_FRAGMENT"));
                proFragment.setPaddingTop(0);
            }
        }
        // The view comes from the builder that onCreateDialog filled, because DialogFragment calls
        // onCreateDialog before onCreateView.
        return builder.getDialogView();
    }

    public void setActiveTab(int activeTab) {
        this.activeTab = activeTab;
        if (viewPager != null) {
            viewPager.setCurrentItem(activeTab);
        }
    }

    private void setTabIcons() {

        TabLayout.Tab tabOne = tabLayout.getTabAt(PRO_TAB);
        if (tabOne != null) {
            tabOne.setIcon(R.drawable.ic_rocket_white);
        }

        TabLayout.Tab tabTwo = tabLayout.getTabAt(INVITES_TAB);
        if (tabTwo != null) {
            tabTwo.setIcon(R.drawable.ic_invitation_white);
        }
    }

    @Override
    public void onStart() {
        // The dialog is registered only between onStart and onStop, so pro-status events posted
        // while it is stopped are not delivered here.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent proStatusChangedEvent) {
        // Checks the stored pro status rather than the event's contents, and closes only when pro
        // is now on.
        if (PrefsMgr.getInstance().isProOn()) {
            dismiss();
        }
    }

    /**
     * Called back by ProFragment; it records the invites tab and moves the pager to it.
     */
    @Override
    public void onGetDiscountButtonClicked() {
        setActiveTab(INVITES_TAB);
    }
}
