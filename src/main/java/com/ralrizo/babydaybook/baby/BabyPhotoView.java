/*
 * Shows a baby's photo cropped to a circle, optionally with a stroke image tinted in the baby's UI
 * color, loading the photo bytes through Glide. The three-argument constructor picks the layout,
 * sets the size and does the first load. Callers may then call loadPhoto again as the baby
 * changes: it always reapplies the tint, but it skips the Glide load when the photo bytes are
 * unchanged.
 */
package com.ralrizo.babydaybook.baby;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.Arrays;

public class BabyPhotoView extends FrameLayout {
    private Context context;
    private ImageView photoView;

    private boolean withStroke;
    /**
     * Last bytes handed to Glide, compared by content on each loadPhoto call to decide whether a
     * reload is needed.
     */
    private byte[] photoBytes;
    private int photoSizeDp;

    /**
     * Leaves context, photoView and photoSizeDp unset, so loadPhoto cannot be used on a view built
     * this way.
     */
    public BabyPhotoView(Context context) {
        super(context);
    }

    public BabyPhotoView(Context context, Baby baby, boolean withStroke) {
        super(context);
        this.context = context;
        this.withStroke = withStroke;

        AppLog.d("baby.getUid(): " + baby.getUid() + ", withStroke: " + withStroke);

        LayoutInflater.from(context).inflate(withStroke ? R.layout.view_baby_photo_with_stroke : R.layout.view_baby_photo, this, true);

        photoView = findViewById(R.id.baby_photo);
        // With the stroke layout the size is fixed at 32; otherwise it comes from the dimension
        // resource, and either value is later passed to Static.getPixels.
        photoSizeDp = this.withStroke ?
                32 : (int) context.getResources().getDimension(R.dimen.baby_photo_size);

        loadPhoto(baby);
    }

    public void loadPhoto(Baby baby) {
        if (withStroke) {
            ImageView photoStroke = findViewById(R.id.baby_photo_stroke);
            photoStroke.setColorFilter(BabyStatic.getBabyUiColor(baby), PorterDuff.Mode.SRC_IN);
        }

        // The tint above runs before this check, so a color change shows even when the photo is
        // the same. A null old value never matches, so a baby without a photo gets the placeholder
        // set again on every call.
        if (photoBytes != null && Arrays.equals(photoBytes, baby.getPhotoBytes()))
            return;
        AppLog.d("sizeDp: " + photoSizeDp + ", photoBytes: " + photoBytes +
                ", baby.getPhotoBytes(): " + baby.getPhotoBytes());

        photoBytes = baby.getPhotoBytes();
        if (photoBytes != null) {
            final int sizePx = Static.getPixels(photoSizeDp);

            // signature changes with photo length and size, so a cached image is not reused for a changed photo
            RequestOptions options =
                    new RequestOptions()
                            .signature(new ObjectKey(baby.getUid() + "-" + String.valueOf(photoBytes.length) + String.valueOf(photoSizeDp)))
                            .override(sizePx, sizePx)
                            .circleCrop();

            Glide
                    .with(context)
                    .load(photoBytes)
                    .apply(options)
                    .into(photoView);
        } else {
            // No photo: clear the background color and show the placeholder icon instead.
            photoView.setBackgroundColor(0);
            photoView.setImageResource(R.drawable.ic_baby_room_white);
        }
    }
}
