/*
 * Builds alert dialogs on a custom inflated layout instead of the builder's stock title, message
 * and icon areas. The constructor inflates the layout, sets it as the dialog view and looks up its
 * parts once. The overridden setters write into those parts and make them visible without calling
 * the superclass versions. They return this type, so chains keep access to the extra methods.
 * Header extras (a baby photo, a subtitle chronometer, add-new and stats buttons, a switch and a
 * custom content area) are each made visible by their own setter.
 */
package com.ralrizo.babydaybook.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyPhotoView;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.utils.MyChronometer;

public class QustomDialogBuilder extends AlertDialog.Builder {
    private View dialogView;
    private View headerView;
    private final ImageView iconView;
    private final ViewGroup babyPhotoContainer;
    private TextView titleView;
    private TextView titleSmView;
    private MyChronometer subtitleChronometer;
    private TextView messageView;
    private View addNewButton;
    private View statsButton;
    private SwitchCompat headerSwitch;
    private ViewGroup customViewContainer;
    private BabyPhotoView babyPhotoView;

    public QustomDialogBuilder(Context context) {
        super(context);

        dialogView = View.inflate(context, R.layout.dialog_qustom, null);
        // Setting the view here means every later setter edits the layout that the built dialog
        // will show.
        setView(dialogView);

        headerView = dialogView.findViewById(R.id.top_panel);
        iconView = (ImageView) dialogView.findViewById(R.id.icon);
        babyPhotoContainer = (ViewGroup) dialogView.findViewById(R.id.baby_photo_container);
        titleView = (TextView) dialogView.findViewById(R.id.title);
        titleSmView = (TextView) dialogView.findViewById(R.id.title_sm);
        subtitleChronometer = (MyChronometer) dialogView.findViewById(R.id.subtitle_chronometer);
        addNewButton = dialogView.findViewById(R.id.add_new);
        statsButton = dialogView.findViewById(R.id.stats);
        headerSwitch = (SwitchCompat) dialogView.findViewById(R.id.header_switch);
        messageView = (TextView) dialogView.findViewById(R.id.message);
        customViewContainer = (ViewGroup) dialogView.findViewById(R.id.custom_view_container);
    }


    public QustomDialogBuilder setDialogBackgroundColor(int color) {
        dialogView.setBackgroundColor(color);
        return this;
    }


    public QustomDialogBuilder setHeaderBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
        return this;
    }

    public QustomDialogBuilder setBabyPhoto(Baby baby) {
        babyPhotoContainer.setVisibility(View.VISIBLE);
        // The photo view is created once and then reused; later calls reload it for the new baby
        // instead of adding another view.
        if (babyPhotoView == null) {
            babyPhotoView = new BabyPhotoView(getContext(), baby, true);
            babyPhotoContainer.addView(babyPhotoView);
        } else {
            babyPhotoView.loadPhoto(baby);
        }
        return this;
    }

    @Override
    public QustomDialogBuilder setTitle(int textResourceId) {
        // Shows the header and writes to the layout's title view; the builder's own title stays
        // unset.
        headerView.setVisibility(View.VISIBLE);
        titleView.setText(textResourceId);
        return this;
    }


    @Override
    public QustomDialogBuilder setTitle(CharSequence title) {
        headerView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }


    public QustomDialogBuilder setSubtitle(CharSequence subtitle) {
        headerView.setVisibility(View.VISIBLE);
        // Switches the header to its compact form by hiding the big title and copying its current
        // text into the small title, so setTitle must run before setSubtitle. The subtitle must be
        // non-null.
        titleView.setVisibility(View.GONE);
        ((View) titleSmView.getParent()).setVisibility(View.VISIBLE);
        titleSmView.setText(titleView.getText());
        subtitleChronometer.setTextIfDifferent(subtitle.toString());
        return this;
    }


    public MyChronometer getSubtitleChronometer() {
        return subtitleChronometer;
    }

    /**
     * Updates the shown subtitle the same way setSubtitle does, but leaves the title layout
     * untouched.
     */
    public void updateSubtitleText(String text) {
        subtitleChronometer.setTextIfDifferent(text);
    }

    @Override
    public QustomDialogBuilder setMessage(int textResourceId) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(textResourceId);
        return this;
    }


    @Override
    public QustomDialogBuilder setMessage(CharSequence message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }


    @Override
    public QustomDialogBuilder setIcon(int drawableResId) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(drawableResId);
        return this;
    }


    @Override
    public QustomDialogBuilder setIcon(Drawable icon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(icon);
        return this;
    }


    /**
     * Returns void, so this call ends a builder chain.
     */
    public void setAddNewButtonOnClick(View.OnClickListener onClickListener) {
        addNewButton.setVisibility(View.VISIBLE);
        addNewButton.setOnClickListener(onClickListener);
    }


    public void setStatsButtonOnClick(View.OnClickListener onClickListener) {
        statsButton.setVisibility(View.VISIBLE);
        statsButton.setOnClickListener(onClickListener);
    }

    public void setHeaderSwitchOnCheckedChangedListener(String switchText, CompoundButton.OnCheckedChangeListener onCheckedChangedListener) {
        headerSwitch.setText(switchText);
        headerSwitch.setVisibility(View.VISIBLE);
        headerSwitch.setOnCheckedChangeListener(onCheckedChangedListener);
    }

    public SwitchCompat getHeaderSwitch() {
        return headerSwitch;
    }

    public void hideAddNewButton() {
        addNewButton.setVisibility(View.GONE);
    }

    /**
     * Returns the container, not the inflated child, so callers search inside it for their views.
     */
    public View getCustomView() {
        return customViewContainer;
    }

    public QustomDialogBuilder setCustomView(int layoutResId) {
        customViewContainer.setVisibility(View.VISIBLE);

        // Add custom view
        View customView = View.inflate(getContext(), layoutResId, null);
        // Each call adds another inflated view, so repeated calls stack layouts in the container.
        customViewContainer.addView(customView);

        return this;
    }


    public View getDialogView() {
        return dialogView;
    }
}
