/*
 * Fills the custom layout of an ongoing-activity notification. Subclasses call the package-private
 * setters from their constructors to set the title, baby name, start time with a running
 * chronometer, a tinted activity icon, the baby photo and the matching button group. The base
 * constructor runs first and starts a Glide load of the recording user's photo. When that bitmap
 * arrives, it is cropped to a round shape, put into the view, and the notification is posted again
 * through the given builder under the same id so the photo appears. The baby photo, by contrast,
 * is loaded by blocking on the Glide result.
 */
package com.ralrizo.babydaybook.remoteviews;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.models.User;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.utils.AppLog;

import org.joda.time.DateTime;

public abstract class BaseDARemoteView extends RemoteViews {
    /**
     * Broadcast action that both subclasses put on their stop buttons.
     */
    public static final String ACTION_STOP_DA = "com.ralrizo.babydaybook.ACTION_STOP_DA";
    /**
     * Serves both as the square size Glide resizes the user photo to and as part of its cache
     * signature, so a different size gives a separate cache entry.
     */
    private static final int userPhotoSize = Static.getPixels(24);

    BaseDARemoteView(String packageName, int layoutId, DailyAction dailyAction, final int notificationId, final NotificationCompat.Builder builder) {
        super(packageName, layoutId);
        // Runs before any subclass constructor code. The builder passed in must be the one that
        // shows this view, because it is rebuilt when the photo arrives.
        loadUserPhoto(dailyAction, notificationId, builder);
    }

    /**
     * Fills a transparent ARGB_8888 bitmap of the same size with an anti-aliased rounded-rect
     * mask, then draws the source through it. For the square photos produced by loadUserPhoto, a
     * corner radius of 100 px covers half of any side up to 200 px, so the mask is a circle.
     */
    private static Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        float roundPx = 100;

        paint.setAntiAlias(true);
        // Clears to fully transparent so the pixels outside the mask stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask was drawn, which cuts away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Shows only one of the two button groups. The other keeps whatever visibility the layout
     * gives it.
     */
    void showButtonsForType(String type) {
        if (DailyActionStatic.isTypeBreastfeeding(type)) {
            setViewVisibility(R.id.remote_buttons_breastfeeding, View.VISIBLE);
        } else {
            setViewVisibility(R.id.remote_buttons_not_breastfeeding, View.VISIBLE);
        }
    }

    void setInProgressTitle(String type) {
        setTextViewText(R.id.remote_in_progress, MyApp.getInstance().getString(DailyActionStatic.getTitleResId(type)) + ":");
    }

    void setBabyName(String babyName) {
        setTextViewText(R.id.remote_baby_name, babyName);
    }

    /**
     * Example: a start 90000 ms ago gives a base of elapsedRealtime minus 90000, so the
     * chronometer shows 1:30 and keeps counting.
     */
    void setStartTime(long startMillis) {
        setTextViewText(R.id.remote_start_time, new DateTime(startMillis).toString(Static.getTimeFormat(false)));
        // chronometer base is in elapsed-realtime terms, shifted back by the time already passed
        setChronometer(R.id.remote_progress_chronometer,
                SystemClock.elapsedRealtime() - (DateTime.now().getMillis() - startMillis),
                null, true);
    }

    /**
     * Reads textColor from the RemotePrimaryText style, falling back to black, and recycles the
     * TypedArray before using the value.
     */
    void setDaIcon(String type) {
        int[] attrs = new int[]{android.R.attr.textColor};
        TypedArray ta = MyApp.getInstance().obtainStyledAttributes(R.style.RemotePrimaryText, attrs);
        int textColor = ta.getColor(0, Color.BLACK);
        ta.recycle();

        setImageViewResource(R.id.remote_da_icon, DailyActionStatic.getNotificationIcon(type));
        // Tints the icon through the reflective setColorFilter call so it matches the primary text
        // color.
        setInt(R.id.remote_da_icon, "setColorFilter", textColor);
    }

    private void loadUserPhoto(DailyAction da, final int notificationId, final NotificationCompat.Builder builder) {
        // The user is looked up only in the in-memory cache by uid. A miss hides the photo slot
        // instead of fetching.
        final User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(da.getUserUid());
        if (user != null) {
            AppLog.d("loading user photo");
            // The signature is the URL plus the size, so a new URL or size bypasses the cached
            // bitmap. override with centerCrop yields a square bitmap, which toRoundBitmap
            // expects.
            Glide.with(MyApp.getInstance()).load(user.getProfilePhotoUrl()).asBitmap()
                    .signature(new StringSignature(user.getProfilePhotoUrl() + userPhotoSize)).override(userPhotoSize, userPhotoSize).centerCrop().
                    listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            AppLog.d("failed to load user photo. Hiding view. Cause: " + e);
                            setViewVisibility(R.id.user_photo_icon, View.GONE);
                            // Returning false lets Glide go on with its default failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            AppLog.d("onResourceReady: " + resource + ", isFromMemoryCache: " +
                                    isFromMemoryCache + ", user.getProfilePhotoUrl(): " + user.getProfilePhotoUrl());
                            // Only changes this RemoteViews object. The notification shows it
                            // after the notify call below.
                            setImageViewBitmap(R.id.user_photo_icon, toRoundBitmap(resource));
                            // refresh the notification only if it is still shown
                            if (NotificationsMgr.getInstance().allNotificationsMap.get(notificationId) != null) {
                                try {
                                    // Rebuilding from the builder posts the updated view. Any
                                    // exception is printed and swallowed so the load callback does
                                    // not fail.
                                    NotificationsMgr.getInstance().notificationManager.notify(notificationId, builder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                    })
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        } else {
            AppLog.d("User doesn't exist. Unable to load photo. Hiding view");
            setViewVisibility(R.id.user_photo_icon, View.GONE);
        }
    }

    /**
     * get() blocks until decoding finishes. A null array or any failure leaves the photo view as
     * the layout sets it. The cache signature is the byte count.
     */
    void loadBabyPhoto(byte[] photoBytes) {
        if (photoBytes != null) {
            try {
                Bitmap babyPhotoBitmap = Glide.with(MyApp.getInstance()).load(photoBytes).asBitmap()
                        .signature(new StringSignature(String.valueOf(photoBytes.length))).
                                override(Static.getPixels(52), Static.getPixels(39)).centerCrop().skipMemoryCache(false).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                setImageViewBitmap(R.id.remote_baby_photo, babyPhotoBitmap);
            } catch (Exception ignored) {
            }
        }
    }
}
