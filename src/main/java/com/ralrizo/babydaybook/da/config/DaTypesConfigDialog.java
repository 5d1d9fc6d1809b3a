/*
 * Lets the user choose and order the daily-action types shown for one baby. onCreateDialog loads
 * the baby, builds a vertical drag list and fills it through populateDaTypes, whose adapter edits
 * the baby's enabled-type list directly. Save walks the adapter rows in their current order and
 * joins the enabled types into a comma-separated string, while Initial sends an empty string
 * instead. Either string goes to updateDaTypesConfig and then the dialog is dismissed. Cancel
 * closes the dialog without saving.
 */
package com.ralrizo.babydaybook.da.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class DaTypesConfigDialog extends BaseDialogFragment {

    private View customView;
    private DragListView dragListView;
    private DaTypesConfigAdapter adapter;
    private Baby baby;
    private AlertDialog dialog;

    public static DaTypesConfigDialog newInstance(String babyUid) {
        Bundle args = new Bundle();
        // The uid is kept in the arguments bundle, so it survives when the framework recreates the
        // fragment.
        args.putString("BABY_UID_ARG_KEY", babyUid);

        DaTypesConfigDialog fragment = new DaTypesConfigDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public DaTypesConfigDialog() {
        super(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must be set before populateDaTypes and saveDaTypesConfig run, since both use the baby.
        baby = BabyStatic.getBabyByUid(babyUid);

        QustomDialogBuilder builder = new QustomDialogBuilder(getActivity());

        builder.setTitle(getString(R.string.configuration));
        builder.setIcon(R.drawable.ic_more_white_24dp);
        builder.setHeaderBackgroundColor(BabyStatic.getActiveBabyUiColor());
        builder.setCustomView(R.layout.da_types_config_dialog);

        // Read after setCustomView so that the list view can be looked up inside it.
        customView = builder.getCustomView();

        dragListView = (DragListView) customView.findViewById(R.id.da_types_listview);
        dragListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows can only be reordered vertically.
        dragListView.setCanDragHorizontally(false);

        populateDaTypes();

        // A null listener means Cancel just closes the dialog and saves nothing.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.initial, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passing true skips reading the rows, so an empty string is saved.
                saveDaTypesConfig(true);
            }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveDaTypesConfig(false);
            }
        });

        // Kept in a field so saveDaTypesConfig can dismiss it.
        dialog = builder.create();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tap outside the dialog does not close it, so the dialog ends through its buttons.
        getDialog().setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("NewApi")
    private void populateDaTypes() {
        // This list goes to the adapter, which changes it in place as rows are toggled.
        ArrayList<String> daTypesConfigArrayList = BabyStatic.getEnabledDaTypesArrayList(baby);
        ArrayList<String> fullDaTypesArrayList = BabyStatic.getFullDaTypesArrayList(baby);

        ArrayList<Pair<Long, String>> daTypesList = new ArrayList<>();
        // Each type is paired with its starting index as a stable id. Example: [A, B] becomes (0,
        // A) and (1, B), and after B is dragged first the ids stay 1 and 0.
        for (int i = 0; i < fullDaTypesArrayList.size(); i++) {
            daTypesList.add(new Pair<>((long) i, fullDaTypesArrayList.get(i)));
        }

        adapter = new DaTypesConfigAdapter(getActivity(), daTypesList, daTypesConfigArrayList);

        dragListView.setAdapter(adapter, true);
    }

    @SuppressLint("NewApi")
    private void saveDaTypesConfig(boolean resetToDefault) {
        AppLog.d("babyUid: " + babyUid);

        // Stays empty when resetting to default.
        String checkedDaTypesString = "";

        if (!resetToDefault) {
            SparseBooleanArray checkedItemPositions = adapter.getCheckedItems();
            // Walks rows in their current order, so the saved string keeps the dragged order.
            // Example: rows [B, A, C] with A and C enabled give "A,C".
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (checkedItemPositions.get(i)) {
                    // Adds a comma only between entries, so the string never starts with one.
                    if (!checkedDaTypesString.equals("")) checkedDaTypesString += ",";
                    checkedDaTypesString += adapter.getItemList().get(i).second;
                }
            }
        }

        AppLog.d("checkedDaTypesString: " + checkedDaTypesString);

        // Both the Save and Initial buttons reach this call, which differs only in the string it
        // passes.
        mUiDataCtrl.updateDaTypesConfig(baby, checkedDaTypesString);

        dialog.dismiss();
    }
}
