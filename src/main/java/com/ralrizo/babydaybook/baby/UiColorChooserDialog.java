/*
 * Shows a grid of preset colors for a baby's UI color, with the current color marked by a check
 * icon and also tinting the dialog header. Tapping a swatch posts a BabyUiColorSelectedEvent with
 * that color's string and closes the dialog. The current color is passed in through setUiColorCode
 * before the dialog is shown and is saved in the instance state bundle so it survives recreation.
 */
package com.ralrizo.babydaybook.baby;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.events.BabyUiColorSelectedEvent;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class UiColorChooserDialog extends BaseDialogFragment {
    private static final String UI_COLOR_CODE_STATE_KEY = "UI_COLOR_CODE_STATE_KEY";

    /**
     * The current color string. It is compared with each swatch's string and parsed for the header
     * tint.
     */
    private String uiColorCode;
    private ArrayList<String> colorCodes = new ArrayList<>();

    public UiColorChooserDialog() {
        super(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved value replaces the one given to setUiColorCode, because the
        // fragment is rebuilt without that setter call.
        if (savedInstanceState != null) {
            uiColorCode = savedInstanceState.getString(UI_COLOR_CODE_STATE_KEY);
        }
        QustomDialogBuilder builder = new QustomDialogBuilder(getActivity());
        builder.setIcon(R.drawable.ic_palette_white_24dp);
        builder.setTitle(getString(R.string.ui_color));
        // The header is tinted only when a color code is set; otherwise the builder keeps its
        // default header.
        if (StringUtils.isNotEmpty(uiColorCode)) {
            builder.setHeaderBackgroundColor(Color.parseColor(uiColorCode));
        }
        builder.setCustomView(R.layout.ui_color_chooser_dialog);
        View customView = builder.getCustomView();
        // The list must be filled before ColorsAdapter is created, because the adapter is built
        // directly on colorCodes.
        addColorCodes();
        GridView colorsGridView = (GridView) customView.findViewById(R.id.colors_gridview);
        ColorsAdapter colorsAdapter = new ColorsAdapter();
        colorsGridView.setAdapter(colorsAdapter);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    private void addColorCodes() {
        // The order of these adds is the grid order: 12 swatches in light and dark pairs, starting
        // with orange and ending with light pink.
        colorCodes.add(Static.getColorString(R.color.android_orange));
        colorCodes.add(Static.getColorString(R.color.android_orange_light));
        colorCodes.add(Static.getColorString(R.color.android_blue));
        colorCodes.add(Static.getColorString(R.color.android_blue_light));
        colorCodes.add(Static.getColorString(R.color.android_green));
        colorCodes.add(Static.getColorString(R.color.android_green_light));
        colorCodes.add(Static.getColorString(R.color.android_purple));
        colorCodes.add(Static.getColorString(R.color.android_purple_light));
        colorCodes.add(Static.getColorString(R.color.android_red));
        colorCodes.add(Static.getColorString(R.color.android_red_light));
        colorCodes.add(Static.getColorString(R.color.pink));
        colorCodes.add(Static.getColorString(R.color.pink_light));
    }

    /**
     * Must be called before the dialog is created for the current color to be marked and used for
     * the header.
     */
    public void setUiColorCode(String uiColorCode) {
        this.uiColorCode = uiColorCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the code lets onCreateDialog restore the current color and the check mark after
        // recreation.
        outState.putString(UI_COLOR_CODE_STATE_KEY, uiColorCode);
    }

    public class ColorsAdapter extends ArrayAdapter<String> {
        private LayoutInflater layoutInflater;

        public ColorsAdapter() {
            // The adapter is built on the dialog's own colorCodes list, so getView reads the same
            // strings the adapter counts.
            super(getActivity(), R.layout.ui_color, colorCodes);
            layoutInflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView colorView;
            // A recycled swatch view is reused when one is available; otherwise a new one is
            // inflated from the color layout.
            if (convertView == null) {
                colorView = (ImageView) layoutInflater.inflate(R.layout.ui_color, parent, false);
            } else {
                colorView = (ImageView) convertView;
            }
            final String colorCode = colorCodes.get(position);
            // Marking uses exact string equality, so the stored code has to be in the same format
            // that Static.getColorString produces for the check to appear.
            if (colorCode.equals(uiColorCode)) {
                colorView.setImageResource(R.drawable.ic_ok_white_24dp);
            } else {
                // Clearing the image is needed because a recycled view may still show the check
                // from another position.
                colorView.setImageDrawable(null);
            }
            Drawable bgDrawable = colorView.getBackground();
            // SRC_ATOP tints the swatch's background drawable with its color while keeping the
            // drawable's shape.
            bgDrawable.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_ATOP);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The color string captured for this row is sent with the event, and the
                    // dialog is then dismissed.
                    EventBus.getDefault().post(new BabyUiColorSelectedEvent(colorCode));
                    dismiss();
                }
            });
            return colorView;
        }
    }
}
