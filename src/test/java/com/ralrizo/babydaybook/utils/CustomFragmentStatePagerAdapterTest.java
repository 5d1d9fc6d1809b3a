/*
 * Puts six labeled pages in a ViewPager, moves to page 3 so the pages far from it are destroyed
 * and their states saved, then inserts a page at 0 and moves there. PageFragment writes its label
 * into its saved state and reads it back in onCreate, so a restoredLabel of "A" at position 0
 * would show A's saved state landing on the new page.
 */
package com.ralrizo.babydaybook.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page inserted before pages whose state was saved off screen starts fresh, not with another page's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomFragmentStatePagerAdapterTest {

    public static class PageFragment extends Fragment {
        /**
         * Null when created without saved state; otherwise the label the earlier fragment saved.
         */
        String restoredLabel;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            restoredLabel = savedInstanceState == null ? null : savedInstanceState.getString("label");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the argument label, so a restored fragment reveals whose state it got.
            outState.putString("label", getArguments().getString("label"));
        }
    }

    @Test
    public void insertedPageIsNotRestoredWithAnotherPagesState() {
        final List<String> labels = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        CustomFragmentStatePagerAdapter adapter = new CustomFragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("label", labels.get(position));
                PageFragment fragment = new PageFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Finds a live page by its label, so after the insert C, D and E report positions
                // 3, 4 and 5.
                int position = labels.indexOf(((Fragment) object).getArguments().getString("label"));
                return position < 0 ? POSITION_NONE : position;
            }
        };
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // With ViewPager's default of one page kept on each side, pages 2 to 4 stay live and pages
        // 0 and 1 are destroyed, leaving saved states at 0 and 1.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();

        labels.add(0, "new");
        // Re-keys the live fragments to 3, 4 and 5 and drops the saved states at 0 and 1, so "new"
        // at 0 can't pick up A's.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Goes through the adapter's map for position 0, so it sees the fragment the pager made
        // there.
        PageFragment inserted = (PageFragment) adapter.instantiateItem(pager, 0);
        assertEquals("new", inserted.getArguments().getString("label"));
        assertEquals(null, inserted.restoredLabel);
    }
}
