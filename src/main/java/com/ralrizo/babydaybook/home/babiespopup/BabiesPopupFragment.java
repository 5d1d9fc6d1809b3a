/*
 * Shows a popup list of babies anchored to a view and reports the pick or the dismissal to the
 * hosting activity. The host must implement BabiesPopupFragmentCallbacks and call setAnchor before
 * the list arrives. The view model supplies the list through BabiesPopupLiveData. The first
 * emission that finds callbacks and an anchor builds the popup window; later emissions only
 * replace its items. updateUi hands the current baby to the live data.
 */
package com.ralrizo.babydaybook.home.babiespopup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.PopupWindow;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;

import java.util.ArrayList;

public class BabiesPopupFragment extends BaseBabyRelatedFragment implements BabiesPopupAdapter.BabyClickCallbacks  {

    private View anchor;
    private BabiesPopupWindow popup;

    private BabiesPopupFragmentCallbacks callbacks;
    private BabiesPopupViewModel viewModel;

    /**
     * The uid is stored in the arguments under ARG_BABY_UID.
     */
    public static BabiesPopupFragment newInstance(String babyUid) {
        Bundle args = new Bundle();
        args.putString("ARG_BABY_UID", babyUid);
        BabiesPopupFragment fragment = new BabiesPopupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before the first list emission. Without an anchor no popup is built, but a later
     * emission tries again because popup stays null.
     */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = (BabiesPopupViewModel) ViewModelProviders.of(this).get(BabiesPopupViewModel.class);
        viewModel.getBabiesPopupLiveData().observe(this, new LiveDataObserver<ArrayList<Baby>>() {
            @Override
            public void onChanged(ArrayList<Baby> babies) {
                onBabiesChanged(babies);
            }

            public void onBabiesChanged(ArrayList<Baby> babies) {
                // After a pick or a detach, callbacks is null, so late emissions neither create
                // nor update the popup.
                if(callbacks == null)
                    return;

                if(popup == null) {
                    if(anchor != null) {
                        popup = new BabiesPopupWindow(getContext(), anchor, babies, BabiesPopupFragment.this);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Dismissal is reported only while the host is attached and its
                                // state is not yet saved.
                                if(callbacks != null && !Static.isActivityStateAlreadySaved(getActivity()))
                                    callbacks.onPopupDismissed();
                            }
                        });
                    }
                } else {
                    popup.setBabies(babies);
                }
            }
        });
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);
        // viewModel is created in onActivityCreated, so updateUi must not run before that.
        viewModel.getBabiesPopupLiveData().setBaby(baby);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the callbacks interface; any other context fails at
        // once with a RuntimeException.
        if (context instanceof BabiesPopupFragmentCallbacks) {
            callbacks = (BabiesPopupFragmentCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onBabyClicked(Baby baby) {
        // Clearing callbacks before dismiss stops the dismiss listener from also sending
        // onPopupDismissed, so the host gets exactly one of the two events for a pick.
        if(callbacks != null) {
            callbacks.onBabyItemClicked(baby);
            callbacks = null;
        }
        popup.dismiss();
    }

    public interface BabiesPopupFragmentCallbacks {
        void onBabyItemClicked(Baby baby);
        void onPopupDismissed();
    }
}
