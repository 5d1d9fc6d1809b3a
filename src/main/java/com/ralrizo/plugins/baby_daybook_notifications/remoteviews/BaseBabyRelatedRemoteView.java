/*
 * Base for notification layouts that show a baby. It binds a tap on the baby container to open the
 * app's main activity for that baby. It also offers helpers that show the name on a tinted oval
 * and a circular photo or a tinted placeholder. The photo helper keeps the byte length of the last
 * loaded photo on the instance, so repeated calls can skip decoding.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.plugins.baby_daybook_notifications.GlideApp;
import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationBaby;

abstract class BaseBabyRelatedRemoteView extends RemoteViews {

    private static final String TAG = "BabyRelatedRV";

    final NotificationBaby mBaby;
    final Context mContext;
    int mPrimaryTextColor;

    private long babyPhotoBytesLength;

    BaseBabyRelatedRemoteView(Context context, int layoutId, NotificationBaby baby) {
        super(context.getPackageName(), layoutId);
        mBaby = baby;
        mContext = context;
        mPrimaryTextColor = getPrimaryTextColor();
        init();
    }

    private void init() {
        setupBabyContainerIntent();
    }

    private void setupBabyContainerIntent() {
        Class<?> mainActivityClass = Utils.getMainActivityClass(mContext);
        // With no main activity class, the container gets no click handler and the view still
        // builds.
        if (mainActivityClass == null) return;
        Intent openBabyIntent = new Intent(mContext, mainActivityClass);
        openBabyIntent.setAction("OPEN_WITH_ACTIVE_BABY");
        openBabyIntent.putExtra("baby_uid", mBaby.getUid());
        // The uid's hash is the request code, so each baby gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
        PendingIntent openBabyPi = PendingIntent.getActivity(mContext, mBaby.getUid().hashCode(), openBabyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.remote_baby_container, openBabyPi);
    }

    void setupBabyNameText(String babyName) {
        setTextViewText(R.id.remote_baby_name, babyName);
        setInt(R.id.baby_name_bg_oval, "setColorFilter", Utils.getBabyUiColor(mBaby.getUiColorCode()));
    }

    void setupBabyPhoto(byte[] babyPhotoBytes) {
        setInt(R.id.remote_baby_photo_stroke, "setColorFilter", Utils.getBabyUiColor(mBaby.getUiColorCode()));
        boolean isBabyPhotoSet = false;
        if (babyPhotoBytes != null) {
            try {
                // Reload the bitmap only when the photo size changed
                if (babyPhotoBytes.length != babyPhotoBytesLength) {
                    // The length is stored before the load. If the load throws, isBabyPhotoSet
                    // stays false and the fallback below resets the length to 0.
                    babyPhotoBytesLength = babyPhotoBytes.length;
                    int widthHeight = Utils.getPixels(mContext, 38);
                    RequestOptions requestOptions = new RequestOptions()
                            .signature(new ObjectKey(mBaby.getUid() + "-" + babyPhotoBytes.length + "40"))
                            .override(widthHeight, widthHeight)
                            .circleCrop();
                    // submit().get() blocks the calling thread until Glide has decoded and
                    // circle-cropped the bytes to a square of Utils.getPixels(mContext, 38)
                    // pixels.
                    Bitmap bitmap = GlideApp.with(mContext).asBitmap()
                            .load(babyPhotoBytes)
                            .apply(requestOptions)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // Clears the tint left by the placeholder branch, which would otherwise color
                    // over the photo.
                    setInt(R.id.remote_baby_photo, "setColorFilter", 0x00000000);
                    setImageViewBitmap(R.id.remote_baby_photo, bitmap);
                }
                // Also reached when the length matches, which keeps the bitmap set by an earlier
                // call; 12000 bytes passed twice loads only once.
                isBabyPhotoSet = true;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
        if (!isBabyPhotoSet) {
            setInt(R.id.remote_baby_photo, "setColorFilter", Utils.getBabyUiColor(mBaby.getUiColorCode()));
            Utils.setRemoteViewImageResource(mContext, this, R.id.remote_baby_photo, R.drawable.baby_face);
            // Resetting to 0 makes the next non-null photo load whatever its length.
            babyPhotoBytesLength = 0;
        }
    }

    int getPrimaryTextColor() {
        ColorStateList textColor;
        // Reads android:textColor from the NotificationPrimaryText style, recycles the TypedArray,
        // then returns the color list's default color.
        TypedArray a = mContext.obtainStyledAttributes(R.style.NotificationPrimaryText, R.styleable.TextAppearance);
        textColor = a.getColorStateList(R.styleable.TextAppearance_android_textColor);
        a.recycle();
        return textColor.getDefaultColor();
    }
}
