/*
 * An AlertDialog builder that puts its own inflated layout into the dialog and fills that layout
 * instead of the built-in title, message and icon areas. The constructor looks up each part of the
 * layout once and keeps it in a field. Each overridden setter writes into one of those views,
 * makes it visible and returns the builder for chaining. setSubtitle copies whatever title text is
 * already set, so setTitle has to be called first. Custom content is added into a container view
 * rather than replacing the whole dialog.
 */
package com.ralrizo.babydaybook.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;

public class QustomDialogBuilder extends AlertDialog.Builder {
    private View dialogView;
    private Context context;
    private View topPanel;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView smallTitleTextView;
    private TextView subtitleTextView;
    private ImageButton addNewButton;
    private View titleDivider;
    private TextView messageTextView;
    private ViewGroup customViewContainer;

    public QustomDialogBuilder(Context context) {
        super(context);
        this.context = context;

        dialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);
        // The overridden setters below never call super, so the framework's own title and message
        // views stay unused and all content goes into this layout.
        setView(dialogView);

        topPanel = dialogView.findViewById(R.id.top_panel);

        iconImageView = (ImageView)dialogView.findViewById(R.id.icon);
        titleTextView = (TextView)dialogView.findViewById(R.id.title);
        smallTitleTextView = (TextView)dialogView.findViewById(R.id.title_sm);
        subtitleTextView = (TextView)dialogView.findViewById(R.id.subtitle);
        addNewButton = (ImageButton)dialogView.findViewById(R.id.add_new);
        titleDivider = dialogView.findViewById(R.id.title_divider);

        messageTextView = (TextView)dialogView.findViewById(R.id.message);

        customViewContainer = (ViewGroup)dialogView.findViewById(R.id.custom_view_container);
    }

    public QustomDialogBuilder setDividerColor(String colorString) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for a string it cannot parse.
        titleDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    public QustomDialogBuilder setHeaderBackgroundColor(int color) {
        topPanel.setBackgroundColor(color);
        return this;
    }

    @Override
    public QustomDialogBuilder setTitle(int titleId) {
        // Every header setter makes the top panel visible, so setting a title, subtitle or icon is
        // enough to show the header.
        topPanel.setVisibility(View.VISIBLE);
        titleTextView.setText(titleId);
        return this;
    }

    @Override
    public QustomDialogBuilder setTitle(CharSequence text) {
        topPanel.setVisibility(View.VISIBLE);
        titleTextView.setText(text);
        return this;
    }

    public QustomDialogBuilder setSubtitle(CharSequence text){
        topPanel.setVisibility(View.VISIBLE);
        // The large title is hidden and its current text is copied into the small title beside the
        // subtitle. A later setTitle call only changes the hidden view, not the small title.
        titleTextView.setVisibility(View.GONE);
        ((View)smallTitleTextView.getParent()).setVisibility(View.VISIBLE);
        smallTitleTextView.setText(titleTextView.getText());
        subtitleTextView.setText(text);
        return this;
    }

    @Override
    public QustomDialogBuilder setMessage(int textResId) {
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(textResId);
        return this;
    }

    @Override
    public QustomDialogBuilder setMessage(CharSequence text) {
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(text);
        return this;
    }

    @Override
    public QustomDialogBuilder setIcon(int drawableResId) {
        iconImageView.setVisibility(View.VISIBLE);
        iconImageView.setImageResource(drawableResId);
        return this;
    }

    @Override
    public QustomDialogBuilder setIcon(Drawable icon) {
        iconImageView.setVisibility(View.VISIBLE);
        iconImageView.setImageDrawable(icon);
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be part of a call chain.
     */
    public void setAddNewButtonOnClick(View.OnClickListener onClickListener) {
        addNewButton.setVisibility(View.VISIBLE);
        addNewButton.setOnClickListener(onClickListener);
    }

    public void hideAddNewButton() {
        addNewButton.setVisibility(View.GONE);
    }

    /**
     * Returns the container rather than the inflated child, so callers find their views inside it
     * with findViewById.
     */
    public View getCustomView() {
        return customViewContainer;
    }

    public QustomDialogBuilder setCustomView(int resId) {
        customViewContainer.setVisibility(View.VISIBLE);
        // Inflating with a null parent means the layout_* attributes on the root of the resource
        // are ignored, and addView gives the view default layout parameters instead.
        View customView = View.inflate(context, resId, null);
        // Each call adds one more view to the container, so calling this twice stacks two layouts.
        customViewContainer.addView(customView);
        return this;
    }
}
