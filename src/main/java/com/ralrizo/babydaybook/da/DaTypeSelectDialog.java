/*
 * Lets the user pick a daily action type for a baby, with an optional leading entry for all types.
 * showDaTypeSelectDialog works out the preselected index from the baby's sorted type list and
 * passes icon, title, index and flag through fragment arguments. onCreateDialog reads them back
 * and builds a dialog around a custom list layout. init wires item clicks, and updateUi fills or
 * refreshes the adapter when baby data arrives. onAttach picks who receives the chosen type: the
 * parent fragment, or else the activity.
 */
package com.ralrizo.babydaybook.da;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.KeyValuePair;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DaTypeSelectDialog extends BaseBabyRelatedDialogFragment {

    private static final String ARG_ICON = "ARG_ICON";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";
    private static final String ARG_SHOW_OPTION_ALL = "ARG_SHOW_OPTION_ALL";

    private int icon = -1;
    private String title;
    private int selectedIndex;
    private boolean showOptionAll;

    private ListView listView;
    private View contentView;

    private DaTypeSelectAdapter adapter;

    public DaTypeSelectCallback mCallbacks;
    public interface DaTypeSelectCallback {
        void onDaTypeSelected(String type);
    }

    public static void showDaTypeSelectDialog(Activity act, FragmentManager fm, Baby baby, String defaultType, boolean showOptionAll) {
        // Once the activity has saved its state, a fragment transaction throws, so the request is
        // dropped.
        if (Static.isActivityStateAlreadySaved(act))
            return;

        // The tag lookup keeps repeated calls from stacking a second copy of the dialog.
        if (fm.findFragmentByTag("DaTypeSelectDialog") == null) {
            ArrayList<KeyValuePair> list = applyBaby(baby);
            int selectedIndex = 0;
            // The last matching key wins, and the index stays 0 when nothing matches. For example,
            // keys [a, b, c] with defaultType "b" give index 1.
            for (int i = 0; i < list.size(); ++i) {
                if (StringUtils.equals(list.get(i).key, defaultType))
                    selectedIndex = i;
            }
            DaTypeSelectDialog dialog = DaTypeSelectDialog.newInstance(R.drawable.ic_brick_white, act.getString(R.string.select_activity_type), selectedIndex, showOptionAll);
            dialog.show(fm, "DaTypeSelectDialog");
        }
    }

    /**
     * Pairs each type key with its localized title. Only the keys are read when the preselected
     * index is chosen.
     */
    private static ArrayList<KeyValuePair> applyBaby(Baby baby) {
        ArrayList<KeyValuePair> keyValuePairs = new ArrayList<>();
        ArrayList<String> daTypes = BabyStatic.getFullSortedDaTypesList(baby);
        for (String da : daTypes) {
            keyValuePairs.add(new KeyValuePair(da, MyApp.getInstance().getString(DailyActionStatic.getDaTypeTitleResId(da))));
        }
        return keyValuePairs;
    }

    /**
     * The values go into the argument Bundle, so a fragment the system recreates can read them
     * back in onCreateDialog.
     */
    public static DaTypeSelectDialog newInstance(int icon, String title, int selectedIndex, boolean showOptionAll) {
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, icon);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_SELECTED_INDEX, selectedIndex);
        args.putBoolean(ARG_SHOW_OPTION_ALL, showOptionAll);
        DaTypeSelectDialog fragment = new DaTypeSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        icon = getArguments().getInt(ARG_ICON);
        title = getArguments().getString(ARG_TITLE);
        selectedIndex = getArguments().getInt(ARG_SELECTED_INDEX);
        showOptionAll = getArguments().getBoolean(ARG_SHOW_OPTION_ALL);

        // A null title or the -1 icon leaves that part of the dialog unset.
        if (title != null)
            builder.setTitle(title);
        if (icon != -1)
            builder.setIcon(icon);

        builder.setCustomView(R.layout.dialog_da_type_select);
        // The inflated view is kept so init can find the list inside it.
        contentView = builder.getCustomView();

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();
        return dialog;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        listView = (ListView) contentView.findViewById(R.id.da_types_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLog.d("position: " + position);
                // The adapter item at the clicked position is cast to String and handed to the
                // callback, and then the dialog closes.
                mCallbacks.onDaTypeSelected((String) adapter.getItem(position));
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);

        ArrayList<String> daTypes = BabyStatic.getFullSortedDaTypesList(baby);
        // The first baby update builds the adapter. Later updates only swap the type list, so the
        // list view keeps its adapter.
        if (adapter == null) {
            setupAdapter(baby, daTypes);
        } else {
            adapter.setDaTypes(daTypes);
        }
    }

    // on attach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements the callback takes priority. Otherwise the activity
        // must implement it, or attaching fails with a RuntimeException.
        if (getParentFragment() instanceof DaTypeSelectCallback) {
            mCallbacks = (DaTypeSelectCallback) getParentFragment();
        } else {
            if (!(getActivity() instanceof DaTypeSelectCallback)) {
                throw new RuntimeException(context.toString() + " must implement callbacks");
            }
            mCallbacks = (DaTypeSelectCallback) getActivity();
        }
    }

    // adapter

    private void setupAdapter(Baby baby, ArrayList<String> daTypes) {
        if (showOptionAll) {
            // A null at index 0 stands for the all-types entry and shifts every real type down by
            // one position.
            daTypes.add(0, null);
        }
        adapter = new DaTypeSelectAdapter(getActivity(), R.layout.list_item_select_da_type, this, baby, daTypes, selectedIndex);
        listView.setAdapter(adapter);
    }

}
