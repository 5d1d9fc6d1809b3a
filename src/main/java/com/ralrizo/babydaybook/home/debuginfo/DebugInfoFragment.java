/*
 * Shows debug text about the current baby and the app build in two text views. onCreateView must
 * run first, because init looks its views up in the stored root view. init writes the version line
 * once, then gets the view model and observes its live data, so each loaded DebugInfoLoaderData is
 * formatted into the baby text. updateUi passes the baby to that live data, whose loadData reads
 * it for counts and the creator's name.
 */
package com.ralrizo.babydaybook.home.debuginfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.DebugEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A {@link BaseBabyRelatedFragment} subclass used for debugging.
 * Displays debug information about the active baby and the app version.
 */
public class DebugInfoFragment extends BaseBabyRelatedFragment {

    public static DebugInfoFragment newInstance() {
        return new DebugInfoFragment();
    }

    /**
     * Set in onCreateView and read in init; init needs it to be non-null.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_debug_info, container, false);
        return rootView;
    }

    private TextView babyInfoText;
    private TextView appVersionText;

    @Override
    protected void init(Bundle state) {
        super.init(state);

        // debug_info_1 receives the baby block and debug_info_3 the version line.
        babyInfoText = (TextView) rootView.findViewById(R.id.debug_info_1);
        appVersionText = (TextView) rootView.findViewById(R.id.debug_info_3);

        bindAppVersion();

        viewModel = ViewModelProviders.of(this).get(DebugInfoViewModel.class);
        viewModel.getDebugInfoLiveData().observe(this, new LiveDataObserver<DebugInfoLoaderData>() {
            @Override
            public void onChanged(DebugInfoLoaderData data) {
                onDebugInfoLoaded(data);
            }

            public void onDebugInfoLoaded(DebugInfoLoaderData data) {
                bindDebugInfo(data);
            }
        });
    }

    /**
     * Assigned in init and read in updateUi, so updateUi must not run before init.
     */
    private DebugInfoViewModel viewModel;

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);
        // loadData in DebugInfoLiveData reads this baby's uid and user uid.
        viewModel.getDebugInfoLiveData().setBaby(baby);
    }

    private void bindDebugInfo(DebugInfoLoaderData data) {
        // %n is the platform line separator. For example, uid b1, user u1, name X and counts 3 and
        // 10 give "baby uid: b1", "creator: u1 (X)" and "daily actions: 3 / 10". An uncached user
        // shows as "u1 ()".
        final String debug_info = Static.getFormattedString(
                "baby uid: %s%n" +
                "creator: %s (%s)%n" +
                "daily actions: %s / %s"
                ,
                data.getBaby().getUid(),
                data.getBaby().getUserUid(),
                data.getUserDisplayName(),
                data.getDaCount(),
                data.getTotalDaCount()

        );
        babyInfoText.setText(debug_info);
    }

    private void bindAppVersion() {
        appVersionText.setText("");
        // For example, version name 1.2 and code 12 with logging on give "1.2 (12), Logging: ON,
        // prod".
        final String appVersion = Static.getFormattedString(
                "%s (%s), Logging: %s, %s",
                Static.getAppVersionName(),
                Static.getAppVersionCode(),
                AppConfig.isFlavorLog() ? "ON" : "OFF",
                "prod"
        );
        appVersionText.setText(appVersion);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onDebugEvent(DebugEvent event) {
        refresh();
    }

    private void refresh() {

    }

}
