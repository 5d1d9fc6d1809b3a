/*
 * Binds one baby to a remote-view layout. The constructor stores the baby and makes the container
 * open the main activity with the baby's uid. Subclasses then call setupBabyNameText and
 * setupBabyPhoto to fill the name and photo views, tinted with the baby's UI color. The photo is
 * decoded synchronously through Glide into a circular bitmap. photoBytesLength remembers the last
 * decoded byte count, so a later call with an array of the same length skips decoding.
 */
package com.ralrizo.babydaybook.base.remoteviews;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.ThemeUtils;

public abstract class BaseBabyRelatedRemoteView extends RemoteViews {

    public Baby mBaby;

    /**
     * Byte length of the photo last decoded into the view. It is 0 while the placeholder is
     * showing, which makes the next non-empty array decode.
     */
    private long photoBytesLength;

    public Baby getBaby() {
        return mBaby;
    }

    public BaseBabyRelatedRemoteView(String packageName, int layoutId, Baby baby) {
        super(packageName, layoutId);

        mBaby = baby;

        init();
    }

    /**
     * Only swaps the baby reference. The click intent built in the constructor keeps the uid it
     * was created with.
     */
    public void update(Baby baby) {
        mBaby = baby;
    }

    private void init() {
        setupClickIntent();
    }

    private void setupClickIntent() {

        Intent intent = new Intent(MyApp.getInstance(), AppMainActivity.class);
        intent.putExtra("EXTRA_BABY_UID", mBaby.getUid());

        // The request code is the uid's hash, so each baby gets its own PendingIntent even though
        // the intents differ only in extras. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing match.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.getInstance(),
                mBaby.getUid().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        setOnClickPendingIntent(R.id.remote_baby_container, pendingIntent);
    }

    protected void setupBabyNameText(String name) {
        setTextViewText(R.id.remote_baby_name, name);
        setInt(R.id.baby_name_bg_oval, "setColorFilter", BabyStatic.getBabyUiColor(mBaby));
    }

    /**
     * Blocks on Glide's submit().get(), so it has to run off the main thread.
     */
    protected void setupBabyPhoto(byte[] byteArray) {

        setInt(R.id.remote_baby_photo_stroke, "setColorFilter", BabyStatic.getBabyUiColor(mBaby));


        boolean photoLoaded = false;

        if(byteArray != null) {

            try {

                // Reload only when the photo size changed
                if(byteArray.length != photoBytesLength) {

                    photoBytesLength = byteArray.length;

                    AppLog.d("babyPhotoBytesLength: " + photoBytesLength);

                    int size = Static.getPixels(40);

                    // The cache signature joins the uid, the byte length and "40" with no
                    // separator; for example uid "a" and 5120 bytes give "a-512040". A changed
                    // photo of a new length therefore misses the cache.
                    RequestOptions options = new RequestOptions()
                            .signature(new ObjectKey(mBaby.getUid() + "-" + String.valueOf(byteArray.length) + "40"))
                            .override(size, size)
                            .circleCrop();

                    // The override in the options sets the decoded size; the SIZE_ORIGINAL
                    // arguments to submit do not.
                    Bitmap bitmap = Glide.with(MyApp.getInstance())
                            .asBitmap()
                            .load(byteArray)
                            .apply(options)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();

                    // Clears the tint that the placeholder branch applies, so the photo keeps its
                    // own colors.
                    setInt(R.id.remote_baby_photo, "setColorFilter", 0);
                    setImageViewBitmap(R.id.remote_baby_photo, bitmap);
                }


                // Also reached when the length is unchanged, which leaves the bitmap already in
                // the view in place.
                photoLoaded = true;


            } catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
        }

        AppLog.d("photoLoaded: " + photoLoaded);

        // Covers a null array or a failed decode. Resetting the length to 0 makes the next
        // non-empty array load again.
        if(!photoLoaded) {
            setInt(R.id.remote_baby_photo, "setColorFilter", BabyStatic.getBabyUiColor(mBaby));
            ThemeUtils.setRemoteViewImageResource(this, R.id.remote_baby_photo, R.drawable.ic_baby_room_white);

            photoBytesLength = 0;
        }

    }


}
