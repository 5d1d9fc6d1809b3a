package com.ralrizo.babydaybook.generaldialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Single-choice list dialog. A tap reports the item's index and closes the dialog; the listener is
 * not kept through recreation, so callers attach it again by tag.
 */
public class OptionsDialog extends BaseDialogFragment {

    private String title;
    private int iconResId;
    private String tip;
    private ArrayList<String> itemsTitles = new ArrayList<>();
    /**
     * -1 shows no item as selected.
     */
    private int selectedIndex = -1;

    private OnDialogItemClickListener itemClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("STATE_KEY_TITLE");
            iconResId = savedInstanceState.getInt("STATE_KEY_ICON");
            tip = savedInstanceState.getString("STATE_KEY_TIP");
            itemsTitles = savedInstanceState.getStringArrayList("STATE_KEY_ITEMS_TITLES");
            selectedIndex = savedInstanceState.getInt("STATE_KEY_SELECTED_INDEX");
        }

        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setCustomView(R.layout.dialog_options);
        View customView = builder.getCustomView();

        ListView listView = (ListView) customView.findViewById(R.id.options_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, itemsTitles));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (selectedIndex >= 0) {
            listView.setItemChecked(selectedIndex, true);
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first; a listener that dismisses the dialog too does no harm.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onDialogItemClick(position);
                }
            }
        });

        if (tip != null) {
            TextView tipView = (TextView) customView.findViewById(R.id.options_tip);
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_KEY_TITLE", title);
        outState.putInt("STATE_KEY_ICON", iconResId);
        outState.putString("STATE_KEY_TIP", tip);
        outState.putStringArrayList("STATE_KEY_ITEMS_TITLES", itemsTitles);
        outState.putInt("STATE_KEY_SELECTED_INDEX", selectedIndex);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * A note shown under the list; web links in it are clickable.
     */
    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setItemsTitlesList(ArrayList<String> itemsTitles) {
        this.itemsTitles = itemsTitles;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDialogItemClickListener(OnDialogItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnDialogItemClickListener {
        void onDialogItemClick(int index);
    }
}
