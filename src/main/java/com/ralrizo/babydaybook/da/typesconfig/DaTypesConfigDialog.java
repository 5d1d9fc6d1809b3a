/*
 * Shows a dialog where the user ticks and drags daily action types for the current baby, then
 * saves that choice or resets it. onCreateDialog builds the view and buttons. init wires the drag
 * list to an adapter and observes the view model's live data. updateUi receives the baby, attaches
 * the button handlers and hands the baby to the live data. Each delivered value hides the
 * preloader and fills the adapter; saving joins the checked types, disables reminders for
 * unchecked ones, stores the result and closes the dialog.
 */
package com.ralrizo.babydaybook.da.typesconfig;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;
import com.woxthebox.draglistview.DragListView;

public class DaTypesConfigDialog extends BaseBabyRelatedDialogFragment {

    private DaTypesConfigViewModel viewModel;
    private DragListView listView;
    private View contentView;
    private DaTypesAdapter adapter;

    public static DaTypesConfigDialog newInstance() {
        return new DaTypesConfigDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder.setIcon(R.drawable.ic_edit_grid_white);

        builder.setTitle(getString(R.string.configuration));

        builder.setCustomView(R.layout.dialog_da_types_config);

        contentView = builder.getCustomView();

        // All three buttons get null listeners here. The neutral and positive ones receive their
        // real handlers in updateUi once the baby is known, and those handlers close the dialog
        // themselves through saveDaTypesConfig.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.initial, null);
        builder.setPositiveButton(R.string.save, null);


        dialog = builder.create();

        return dialog;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        listView = (DragListView) contentView.findViewById(R.id.da_types_config_listview);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        listView.setCanDragHorizontally(false);

        adapter = new DaTypesAdapter(getContext());

        listView.setAdapter(adapter, true);


        // The view model owns the live data, and clearing the view model clears the live data,
        // which unregisters it from the event bus.
        viewModel = (DaTypesConfigViewModel) ViewModelProviders.of(this).get(DaTypesConfigViewModel.class);

        viewModel.getDaTypesConfigLiveData().observe(this, new LiveDataObserver() {

            @Override
            public void onChanged(Object o) {
                applyConfigData((DaTypesConfigData) o);
            }

            public void applyConfigData(DaTypesConfigData configData) {
                // Each delivered config hides the preloader, then sets the checked types before
                // the item list.
                hidePreloader();

                adapter.setCheckedDaTypes(configData.getDaTypesConfigList());

                adapter.setItemList(configData.getItemList());
            }
        });
    }

    @Override
    protected void updateUi(final Baby baby) {
        super.updateUi(baby);

        builder.setSubtitle(baby.getName());

        dialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveDaTypesConfig(baby, true);
            }
        });


        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveDaTypesConfig(baby, false);
            }
        });


        // Passing the baby to the live data is what gives loadData and the settings-changed event
        // a baby to work with; the button handlers are already attached by this point.
        viewModel.getDaTypesConfigLiveData().setBaby(baby);

    }

    /**
     * With initialResetRequired true, nothing is gathered: an empty string is stored and no
     * reminder is disabled. Otherwise the items are walked in the adapter's list order. For types
     * A, B, C with positions 0 and 2 checked, the stored string is "A,C" and the reminder for B is
     * disabled.
     */
    private void saveDaTypesConfig(Baby baby, boolean initialResetRequired) {
        AppLog.d("getBaby().getUid(): " + baby.getUid());

        StringBuilder checkedDaTypesSb = new StringBuilder();
        if (!initialResetRequired) {
            SparseBooleanArray checkedItemPositionsMap = adapter.getCheckedItemPositions();

            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (checkedItemPositionsMap.get(i)) {
                    // A comma is added only before the second and later types, so the string never
                    // starts or ends with a separator.
                    if (checkedDaTypesSb.length() > 0)
                        checkedDaTypesSb.append(",");

                    checkedDaTypesSb.append((String) ((Pair) adapter.getItemList().get(i)).second);

                } else {
                    MyApp.getInstance().uiDataCtrl.disableReminder(baby.getUid(), (String) ((Pair) adapter.getItemList().get(i)).second);
                }
            }
        }

        AppLog.d("checkedDaTypesSb.toString(): " + checkedDaTypesSb.toString());

        MyApp.getInstance().uiDataCtrl.updateDaTypesConfig(baby, checkedDaTypesSb.toString());

        dialog.dismiss();
    }


    private void hidePreloader() {
        contentView.findViewById(R.id.da_types_config_preloader).setVisibility(View.GONE);
    }
}
