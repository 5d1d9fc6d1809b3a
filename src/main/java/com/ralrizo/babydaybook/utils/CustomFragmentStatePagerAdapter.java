/*
 * Keeps one fragment per ViewPager page in fragments and the state of pages taken off screen in
 * savedStates, both keyed by position. instantiateItem and destroyItem queue adds and removes on
 * one shared transaction that finishUpdate commits, so ViewPager's startUpdate and finishUpdate
 * calls must wrap them. notifyDataSetChanged re-keys the live fragments by what getItemPosition
 * reports before ViewPager repopulates. saveState and restoreState carry both maps through a
 * Bundle under "s" and "f" keys.
 */
package com.ralrizo.babydaybook.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Like FragmentStatePagerAdapter, but live fragments are moved to the position getItemPosition
 * reports when the data set changes, so a fragment is never shown or saved under another
 * fragment's position; saved states of pages off screen are dropped when positions change.
 */
public abstract class CustomFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction;
    /**
     * Position to live fragment; after notifyDataSetChanged a fragment may sit under a new key,
     * and instantiateItem hands back whatever is stored here.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Position to the state saved when that page was destroyed; a null entry means the page was
     * never added and starts fresh.
     */
    private SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();
    private Fragment currentPrimaryItem;

    public CustomFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void notifyDataSetChanged() {
        SparseArray<Fragment> moved = new SparseArray<>();
        boolean positionsChanged = false;
        // Keys come out in ascending order, so if two fragments report the same new position, the
        // later one overwrites the earlier in moved.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            int position = getItemPosition(fragment);
            // POSITION_UNCHANGED keeps the old key; POSITION_NONE is negative, so the check below
            // leaves that fragment out of the new map.
            if (position == POSITION_UNCHANGED) {
                position = fragments.keyAt(i);
            }
            // E.g. inserting a page at 0 moves the fragment at key 3 to 4, which turns
            // positionsChanged true.
            positionsChanged |= position != fragments.keyAt(i);
            if (position >= 0) {
                moved.put(position, fragment);
            }
        }
        // The saved states of pages off screen have no fragment to ask for its new position, so
        // they are dropped when positions change rather than restored into another page.
        if (positionsChanged) {
            savedStates.clear();
        }
        fragments = moved;
        // Runs after the re-keying, because ViewPager's update calls getItemPosition and
        // instantiateItem, which must see the new keys.
        super.notifyDataSetChanged();
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // instantiateItem adds fragments into the container by its id, so a pager without an id
        // has nowhere to put them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fragment kept across notifyDataSetChanged or restoreState is handed back instead of a
        // new one being made.
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        // One transaction collects all adds and removes until finishUpdate commits it.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState savedState = savedStates.get(position);
        // Set before the fragment is added, since a fragment takes an initial saved state only
        // while not yet added.
        if (savedState != null) {
            fragment.setInitialSavedState(savedState);
        }
        // Hidden until setPrimaryItem picks it, so off-screen pages show no menu items.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(position, fragment);
        // A tag per position, so each page gets its own view models (they are keyed by tag).
        curTransaction.add(container.getId(), fragment, "f" + position);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Saved before the remove is queued; a fragment never added gets null, which replaces any
        // older state for this position.
        savedStates.put(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // After re-keying, another fragment may already be stored at this position, so only this
        // fragment's own entry is removed.
        if (fragments.get(position) == fragment) {
            fragments.remove(position);
        }
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility and the visible hint switch only when the primary page changes.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Runs the queued adds and removes before returning instead of later on the main
            // thread; allowing state loss keeps it from throwing after the activity has saved its
            // state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < savedStates.size(); i++) {
            // Keys are "s" plus the position; restoreState cuts off the first character to get it
            // back, e.g. "s4" gives 4.
            state.putParcelable("s" + savedStates.keyAt(i), savedStates.valueAt(i));
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            // Only added fragments can be stored through the fragment manager, so others are left
            // out.
            if (fragment.isAdded()) {
                fragmentManager.putFragment(state, "f" + fragments.keyAt(i), fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) return;
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        // Both maps are rebuilt from the bundle alone; any key not starting with "s" is read as an
        // "f" fragment key.
        savedStates.clear();
        fragments.clear();
        for (String key : bundle.keySet()) {
            int position = Integer.parseInt(key.substring(1));
            if (key.startsWith("s")) {
                savedStates.put(position, (Fragment.SavedState) bundle.getParcelable(key));
            } else {
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    // Restored fragments stay hidden until setPrimaryItem picks one again.
                    fragment.setMenuVisibility(false);
                    fragments.put(position, fragment);
                }
            }
        }
    }
}
