/*
 * Shared constants and static helpers for the notification plugin. The constants are request codes
 * and keys, and the keys serve both as intent extras and as map keys passed to the plugin channel.
 * The helpers resolve the launcher activity, parse colors, convert dp to pixels and pick
 * notification icons by drawable name. Every icon lookup goes through one resolver that falls back
 * to the baby_face drawable. Below Lollipop the small icons are always that fallback, and image
 * views get a bitmap drawn from the resource instead of a resource id.
 */
package com.ralrizo.plugins.baby_daybook_notifications;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatDrawableManager;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Integer request codes. The midnight code is the one shown in use, as the PendingIntent
     * request code for the daily refresh alarm.
     */
    public static final int REQUEST_ADD_NEW_DA_FROM_REMINDER = 106;
    public static final int REQUEST_ADD_NEW_DA_FROM_STICKY = 107;
    static final int REQUEST_INVITES_NOTIFICATION = 100;
    static final int REQUEST_INVITE_ACCEPTED = 101;
    static final int REQUEST_INVITE_DECLINED = 102;
    static final int REQUEST_GOT_IT = 103;
    public static final int REQUEST_START_OTHER_SIDE = 104;
    public static final int REQUEST_STOP_DAILY_ACTION = 105;
    public static final int REQUEST_START_DAILY_ACTION = 108;
    public static final int REQUEST_MID_NIGHT_RECEIVER = 109;

    /**
     * Keys shared by intent extras and by the maps that receivers forward to the plugin channel,
     * so a value stored under a key is read back under the same name.
     */
    public static final String ARG_DA_TYPE_UID = "da_type_uid";
    public static final String ARG_DA_UID = "da_uid";
    public static final String ARG_DA_SIDE = "da_side";
    public static final String DA_SIDE_LEFT = "left";
    public static final String DA_SIDE_RIGHT = "right";

    static final String ARG_INTENT_ACTION = "intent_action";

    public static final String OPEN_DA_EDIT_SCREEN = "OPEN_DA_EDIT_SCREEN";
    public static final String OPEN_WITH_ACTIVE_BABY = "OPEN_WITH_ACTIVE_BABY";
    public static final String ARG_NOTIFICATION_ID = "notification_id";
    public static final String ARG_EXPIRED_REMINDER = "expired_reminder";
    /**
     * Minutes after an activity ends during which resuming stays allowed. ResumeAllowedBrReceiver
     * turns 20 into 20 * 60 * 1000 = 1,200,000 ms for its alarm.
     */
    public static final int RESUME_ALLOWED_MINUTES = 20;
    public static final String ARG_BABY_UID = "baby_uid";

    /**
     * Loads the app's launcher activity class by name. Any failure, including a package without a
     * launch intent or a class that cannot be loaded, is logged and returns null, so callers must
     * check for null.
     */
    public static Class getMainActivityClass(Context context) {
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            String className = launchIntent.getComponent().getClassName();
            return Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0, which is fully transparent black, instead of throwing when the hex string cannot
     * be parsed.
     */
    public static int getBabyUiColor(String colorHex) {
        try {
            return Color.parseColor(colorHex);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Below Lollipop the drawable is drawn into a bitmap here and sent as pixels; newer platforms
     * receive the resource id and load the drawable themselves.
     */
    public static void setRemoteViewImageResource(Context context,
                                                 RemoteViews remoteViews,
                                                 int viewId,
                                                 int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewBitmap(viewId, vectorToBitmap(context, resId));
        } else {
            remoteViews.setImageViewResource(viewId, resId);
        }
    }

    public static int getPixels(Context context, int dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
        // which becomes 5.
        return (int) (px + 0.5f);
    }

    /**
     * Renders the drawable into an ARGB bitmap of its intrinsic size, with bounds set to the whole
     * canvas so the drawable fills the bitmap.
     */
    private static Bitmap vectorToBitmap(Context context, int resId) {
        AppCompatDrawableManager adm = AppCompatDrawableManager.get();
        Drawable vectorDrawable = adm.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }


    /**
     * The packageName argument is used as a drawable name. Below Lollipop the baby_face drawable
     * is returned regardless of it.
     */
    public static int getNotificationSmallIcon(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getNotificationIcon(context, packageName);
        } else {
            return getIconFromResources(context, "baby_face");
        }
    }

    public static int getInProgressNotificationSmallIcon(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Appends a suffix, so "foo" looks up the drawable foo_in_progress, which falls back
            // to baby_face when absent.
            return getNotificationIcon(context, packageName + "_in_progress");
        } else {
            return getIconFromResources(context, "baby_face");
        }
    }

    public static int getNotificationIcon(Context context, String packageName) {
        return getIconFromResources(context, packageName);
    }

    private static int getIconFromResources(Context context, String packageName) {
        // falls back to the default icon when the named drawable is missing
        int resourceId = context.getResources().getIdentifier(packageName, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name. The fallback can itself be 0 if baby_face
        // is not a drawable in the app.
        if (resourceId == 0) {
            return context.getResources().getIdentifier("baby_face", "drawable", context.getPackageName());
        }
        return resourceId;
    }

    /**
     * Parses each string as a JSON object. An empty set yields null rather than an empty array.
     * Strings that fail to parse are logged and skipped, so the array can be shorter than the set,
     * and element order follows the set's iteration order.
     */
    static JSONArray getJSONArrayFromStringSet(Set<String> set) {
        if (set.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String jsonString : set) {
            try {
                array.put(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
