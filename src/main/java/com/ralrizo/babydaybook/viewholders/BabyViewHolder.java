/*
 * Holds the six child views of one baby entry: name, info, photo, colour, user photo and action.
 * They are looked up once by id from the given view and kept in final fields, so callers can fill
 * them without repeating findViewById.
 */
package com.ralrizo.babydaybook.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;

public class BabyViewHolder {
    public final TextView babyNameTextView;
    public final TextView babyInfoTextView;
    public final ImageView babyPhotoImageView;
    public final ImageView babyUiColorImageView;
    public final ImageView userPhotoImageView;
    public final ImageView babyActionImageView;

    /**
     * The view must contain all six ids. A missing id leaves its field null, and a widget of the
     * wrong type throws ClassCastException here.
     */
    public BabyViewHolder(View view) {
        babyNameTextView = (TextView) view.findViewById(R.id.baby_name);
        babyInfoTextView = (TextView) view.findViewById(R.id.baby_info);
        babyPhotoImageView = (ImageView) view.findViewById(R.id.baby_photo);
        babyUiColorImageView = (ImageView) view.findViewById(R.id.baby_ui_color);
        userPhotoImageView = (ImageView) view.findViewById(R.id.user_photo_icon);
        babyActionImageView = (ImageView) view.findViewById(R.id.baby_action);
    }
}
