/*
 * Hosts the quick-launch strip as a horizontal RecyclerView fed from QuickLaunchViewModel's live
 * data. The hosting context must implement QuickLaunchFragmentCallbacks. Row and configure clicks
 * travel from the adapter through this fragment to the host. updateUi hands the active baby to the
 * adapter, for the configure tint, and to the live data, whose loadData reads it. The item
 * animator is withheld until the list has content, so the first fill appears without animation.
 */
package com.ralrizo.babydaybook.home.quicklaunch;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.interfaces.ActiveBabyChangeListener;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;

public class QuickLaunchFragment extends BaseBabyRelatedFragment
        implements ActiveBabyChangeListener, QuickLaunchAdapter.QuickLaunchAdapterCallbacks {
    private View rootView;
    private RecyclerView recycler;
    private RecyclerView.ItemAnimator itemAnimator;
    private QuickLaunchAdapter adapter;
    private QuickLaunchFragmentCallbacks callbacks;
    private QuickLaunchViewModel viewModel;

    public QuickLaunchFragment() {
    }

    public static QuickLaunchFragment newInstance() {
        return new QuickLaunchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init looks up the recycler in it.
        rootView = inflater.inflate(R.layout.fragment_quick_launch, container, false);

        return rootView;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        adapter = new QuickLaunchAdapter(getContext(), this);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_da_types);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler.setHasFixedSize(true);
        // The default animator is saved here so it can be restored after the first non-empty
        // update.
        itemAnimator = recycler.getItemAnimator();
        // disable animation when change from empty list
        recycler.setItemAnimator(null);
        recycler.setAdapter(adapter);

        viewModel = (QuickLaunchViewModel) ViewModelProviders.of(this).get(QuickLaunchViewModel.class);

        viewModel.getQuickLaunchLiveData().observe(this, new LiveDataObserver<ArrayList<QuickLaunchDaType>>() {
            @Override
            public void onChanged(ArrayList<QuickLaunchDaType> quickLaunchDaTypesList) {
                updateAdapter(quickLaunchDaTypesList);
            }

            public void updateAdapter(ArrayList<QuickLaunchDaType> quickLaunchDaTypesList) {
                // The count is checked before the update, so the animator comes back only once a
                // list was already shown; the change from empty to filled is applied without
                // animation.
                if (adapter.getItemCount() > 0 && recycler.getItemAnimator() == null) {
                    recycler.setItemAnimator(itemAnimator);
                }
                adapter.updateDaTypes(quickLaunchDaTypesList);
            }
        });
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);

        adapter.setBaby(baby);
        // Passes the baby to the live data, whose loadData reads the baby's uid and configured
        // types.
        viewModel.getQuickLaunchLiveData().setBaby(baby);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, not at the first click, when the host lacks the interface.
        if (!(context instanceof QuickLaunchFragmentCallbacks)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + "callbacks");
        }
        callbacks = (QuickLaunchFragmentCallbacks) context;
        AppLog.d("mCallbacks: " + callbacks);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host.
        callbacks = null;
    }

    @Override
    public void onDaTypeClicked(String daType) {
        AppLog.d("daType: " + daType + ", mCallbacks: " + callbacks);
        callbacks.onDaTypeClicked(daType);
    }

    @Override
    public void onDaTypesConfigClicked() {
        callbacks.onDaTypesConfigClicked();
    }

    @Override
    public void onActiveBabyChanged() {
        AppLog.d("");
        // Returns the strip to its first row when the active baby changes.
        recycler.smoothScrollToPosition(0);
    }

    /**
     * Must be implemented by the host Context, as checked in onAttach.
     */
    public interface QuickLaunchFragmentCallbacks {
        void onDaTypeClicked(String daType);

        void onDaTypesConfigClicked();
    }
}
