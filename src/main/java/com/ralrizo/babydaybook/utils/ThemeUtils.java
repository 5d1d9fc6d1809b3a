/*
 * Reads single colour attributes from a context's theme, scales a colour's brightness, tints
 * drawables without touching the shared resource state, turns a colour resource into a hex string,
 * and sets images on RemoteViews. All theme getters share one attribute lookup that falls back to
 * grey. The hex and RemoteViews helpers use the application instance instead of a passed context,
 * so they read app resources and not an activity's theme.
 */
package com.ralrizo.babydaybook.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.ralrizo.babydaybook.MyApp;

import java.util.Locale;

/**
 * Colours read from the current theme, colour arithmetic and icon tinting.
 */
public class ThemeUtils {

    public static int getTextPrimaryColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorPrimary);
    }

    public static int getTextSecondaryColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorSecondary);
    }

    public static int getInactiveIconColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorHint);
    }

    public static int getBackgroundColor(Context context) {
        return getThemeColor(context, android.R.attr.colorBackground);
    }

    private static int getThemeColor(Context context, int attr) {
        // The attribute is resolved against this context's theme, so an activity and the
        // application can give different colours for the same attribute.
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Grey is returned when the attribute is missing or is not a colour. Recycling in
            // finally returns the array even if getColor throws.
            return array.getColor(0, Color.GRAY);
        } finally {
            array.recycle();
        }
    }

    public static int getDarkerColor(int color) {
        // With factor 0.8, a brightness of 0.5 becomes 0.4, while hue and saturation stay the
        // same.
        return getModifiedColor(color, 0.8f);
    }

    /**
     * Scales the brightness (HSV value) of a colour, keeping its alpha; below 1 darkens.
     */
    public static int getModifiedColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The clamp keeps brightness within HSV's 0–1 range. For example, factor 1.5 on brightness
        // 0.8 gives 1.2, which is stored as 1.0.
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * A mutated copy, so the shared drawable from resources keeps its own colour.
     */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return getTintedDrawable(ContextCompat.getDrawable(context, resId), color);
    }

    private static Drawable getTintedDrawable(Drawable source, int color) {
        // The drawable is mutated first, so the tint does not spread to other users of the same
        // drawable state. Wrapping lets setTint work on older platforms too.
        Drawable drawable = DrawableCompat.wrap(source.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Tints the image's current drawable, so the tint goes with it when another image is set.
     */
    public static void tintImageView(ImageView imageView, int color) {
        imageView.setImageDrawable(getTintedDrawable(imageView.getDrawable(), color));
    }

    /**
     * A colour resource as "#RRGGBB", the form baby colours are stored in.
     */
    public static String getColorString(int colorRes) {
        // The mask drops the alpha byte and %06X pads to six upper-case digits, so 0xFF0000FF
        // becomes "#0000FF".
        return String.format(Locale.US, "#%06X", 0xFFFFFF & ContextCompat.getColor(MyApp.getInstance(), colorRes));
    }

    /**
     * Below Lollipop a vector drawable cannot be set on RemoteViews, so it is drawn to a bitmap.
     */
    public static void setRemoteViewImageResource(RemoteViews remoteViews, int viewId, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewResource(viewId, resId);
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(MyApp.getInstance(), resId);
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes that are
        // not positive, so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing. Stretching them to the canvas makes the drawing fill
        // the bitmap exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        remoteViews.setImageViewBitmap(viewId, bitmap);
    }
}
