/*
 * Builds the toolbar content that shows the active baby's photo and name, an optional subtitle and
 * a drop-down arrow. Every constructor ends in inflateViews, which attaches the layout and caches
 * its child views, so all setters work right after construction. The photo view is created on the
 * first setBaby call and is only reloaded after that.
 */
package com.ralrizo.babydaybook.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyPhotoView;
import com.ralrizo.babydaybook.data.models.Baby;

public class CustomToolbarView extends FrameLayout {

    private View container;
    private ViewGroup photoContainer;
    private TextView nameText;
    private TextView subtitleText;
    private ImageView arrowButton;

    private BabyPhotoView photoView;

    public CustomToolbarView(Context context) {
        this(context, null);
    }

    public CustomToolbarView(Context context, AttributeSet attrs) {
        // Uses the theme's toolbarStyle attribute as the default style unless another style is
        // given.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(LayoutInflater.from(context));
    }

    private void inflateViews(LayoutInflater inflater) {
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below find them.
        inflater.inflate(R.layout.custom_toolbar_view, this, true);
        container = findViewById(R.id.custom_toolbar_container);
        photoContainer = findViewById(R.id.baby_photo_container);
        nameText = findViewById(R.id.baby_name);
        subtitleText = findViewById(R.id.toolbar_subtitle);
        arrowButton = findViewById(R.id.drop_down_arrow);
    }

    /**
     * The first call creates the BabyPhotoView with hasOnboardingFinished and adds it to the
     * container. Later calls only call loadPhoto, so a changed hasOnboardingFinished value has no
     * effect after the first call.
     */
    public void setBaby(Baby baby, boolean hasOnboardingFinished) {
        if(photoView == null) {
            photoView = new BabyPhotoView(getContext(), baby, hasOnboardingFinished);
            photoContainer.addView(photoView);
        } else {
            photoView.loadPhoto(baby);
        }
        nameText.setText(baby.getName());
    }

    public void setOnBabyClickListener(View.OnClickListener onClickListener) {
        // A null listener also clears clickability, because View.setOnClickListener makes a view
        // clickable and passing null alone leaves it clickable.
        if(onClickListener == null) {
            container.setOnClickListener(null);
            container.setClickable(false);
        } else {
            container.setOnClickListener(onClickListener);
        }
    }

    /**
     * Always makes the subtitle visible, even for empty text.
     */
    public void setSubtitle(String text) {
        subtitleText.setVisibility(VISIBLE);
        subtitleText.setText(text);
    }

    public void toggleArrowButton(boolean visible) {
        arrowButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Only the value 2 turns the arrow to -90 degrees; every other value, including 0 and
     * negatives, resets it to 0 degrees.
     */
    public void setArrowButtonRotation(int rotation) {
        switch(rotation) {
            case 2:
                arrowButton.setRotation(-90f);
                break;
            default:
                arrowButton.setRotation(0f);
                break;
        }
    }
}
