/*
 * Static helpers with no state of their own, grouped by concern. Most reach the application
 * context through MyApp.getInstance, so they work only after MyApp.onCreate has run. The file
 * helpers recurse through directory trees, and the version helpers share one PackageManager lookup
 * that yields null on failure. Store and web links all go through startViewIntent, which reports
 * whether an activity took the intent, so openStorePage can fall back from the store app to the
 * web page. Errors are logged and turned into neutral return values; only copyFileOrDirectory and
 * throwIfNotConnectedToInternet throw.
 */
package com.ralrizo.babydaybook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.backuprestore.BackupFile;
import com.ralrizo.babydaybook.base.activities.BaseActivity;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: files, versions, ids, formatting, toasts and small UI chores.
 */
public class Static {

    public static final String APP_PACKAGE_NAME = "com.ralrizo.babydaybook";
    /**
     * Computed once at class load from the primary external storage directory; the backup, log and
     * timeline folders all sit under it.
     */
    private static final String PATH_SD_ROOT = Environment.getExternalStorageDirectory().getPath() + "/BabyDaybook";
    public static final String PATH_SD_BACKUP = PATH_SD_ROOT + "/backup";
    public static final String PATH_SD_LOG = PATH_SD_ROOT + "/log";
    public static final String PATH_SD_TIMELINE = PATH_SD_ROOT + "/timeline";
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/FACEBOOK_PAGE_ID_PLACEHOLDER";

    /*
     * Files
     */

    /**
     * Copies a file, or a directory with all its content, creating missing parent folders.
     */
    public static void copyFileOrDirectory(File src, File dst) throws IOException {
        // For a directory, the target is created and each child copied by recursion. list()
        // returns null for an unreadable folder, and then nothing is copied.
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyFileOrDirectory(new File(src, child), new File(dst, child));
                }
            }
            return;
        }
        // A bare name such as new File("x") has no parent, hence the null check.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // The nested try/finally blocks close the output before the input, and still close the
        // input when opening the output throws.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of stream; with a non-empty buffer it does not return 0,
                // so the loop ends only at end of file.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns true only when the file or directory, with everything inside, is gone.
     */
    public static boolean deleteFileOrDirectory(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. A child
        // that cannot be deleted is not reported directly, but it leaves the directory non-empty,
        // so the final delete returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        return file.delete();
    }

    /**
     * Sums file lengths recursively; a missing or unreadable folder counts as 0, and directory
     * entries add nothing themselves.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Text after the last dot, lower case; "" when the name has no dot.
     */
    public static String getFileExtension(String fileName) {
        // Examples: "photo.JPG" gives "jpg", "a.tar.gz" gives "gz", "notes" gives "". Locale.US
        // keeps the lower-casing independent of the device language.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) return "0 B";
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the base-1024 logarithm, rounded down and capped at TB. For 1536 the
        // log is about 1.06, so the group is 1 and the value is 1536 / 1024 = 1.5. For 500 the
        // group is 0, giving "500 B".
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        // The pattern keeps at most one decimal and adds grouping separators, both in the default
        // locale's symbols.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Newest backup first: backup names start with their date, so a reverse name order is a
     * reverse date order.
     */
    public static class ComparatorByFileNameDesc implements Comparator<BackupFile> {
        @Override
        public int compare(BackupFile f1, BackupFile f2) {
            // The arguments are swapped to invert String's natural order.
            return f2.fileName.compareTo(f1.fileName);
        }
    }

    /*
     * App / version
     */

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up the app's own package with no flags; NameNotFoundException is logged and turned
     * into null, which the two callers map to 0 and "".
     */
    private static PackageInfo getPackageInfo() {
        try {
            return MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e("Exception: " + e);
            return null;
        }
    }

    /*
     * Ids / strings
     */

    public static String generateRandomUid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            // Any failure, such as an unavailable algorithm or encoding, is logged and yields ""
            // instead of an exception.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff"; the 16-byte
                // digest gives 32 characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            return "";
        }
    }

    public static String getFormattedString(String format, Object... args) {
        // Uses the default locale, which LocaleMgr.updateResourcesLocale sets to the app locale,
        // so the formatted numbers follow the chosen language.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * A separating space, but only when something is already in the builder.
     */
    public static String getSpace(StringBuilder builder) {
        return builder.length() > 0 ? " " : "";
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns null, not an empty array, for an empty set; entries that are not JSON objects are
     * skipped.
     */
    public static JSONArray getJSONArrayFromStringSet(Set<String> set) {
        if (set == null || set.isEmpty()) {
            return null;
        }
        // Each string is parsed on its own, so a bad entry loses only itself; a set with only bad
        // entries gives an empty array, not null.
        JSONArray array = new JSONArray();
        for (String jsonString : set) {
            try {
                array.put(new JSONObject(jsonString));
            } catch (JSONException e) {
                AppLog.e("Exception: " + e);
            }
        }
        return array;
    }

    /*
     * UI
     */

    public static int getPixels(int dp) {
        // Example: 16 dp at density 2.0 gives 32.0 px. Adding 0.5 before the int cast rounds
        // positive values to the nearest whole number, so 2.25 px becomes 2 and 2.5 px becomes 3.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                MyApp.getInstance().getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }

    /**
     * Safe from any thread: the toast is always shown on the main thread.
     */
    public static void showToast(final String text, final int duration) {
        // A Handler on the main looper is created for each call, and the application context is
        // used, so no activity is held by the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.getInstance(), text, duration).show();
            }
        });
    }

    /**
     * Names the user who created an item, after an optional prefix such as "Primary caregiver".
     */
    public static void showToastOnCreatorPhotoClick(String prefix, User user) {
        // Falls back to the email when no display name is set. An empty prefix gives just the
        // name; otherwise the text reads "prefix: name".
        String name = user.getDisplayName() != null ? user.getDisplayName() : user.getEmail();
        showToast(prefix.isEmpty() ? name : getFormattedString("%s: %s", prefix, name), Toast.LENGTH_SHORT);
    }

    /**
     * True when fragment transactions can no longer be committed, or there is no activity.
     */
    public static boolean isActivityStateAlreadySaved(Activity activity) {
        // A missing or finishing activity counts as saved, so callers skip fragment work on it.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // BaseActivity keeps its own flag; other fragment activities ask their fragment manager,
        // and any other activity counts as not saved.
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isStateAlreadySaved;
        }
        return activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved();
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) MyApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(EditText editText) {
        // Focus is requested first because the input method attaches to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) MyApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView textView, int start, int top, int end, int bottom) {
        // Resource ids, with 0 for none, go to the relative start/end form, which mirrors in
        // right-to-left layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * Widens a dialog to 90% of the screen width.
     */
    public static void resizeDialog(Dialog dialog) {
        // Returns without change when there is no dialog or no window yet.
        if (dialog == null || dialog.getWindow() == null) return;
        DisplayMetrics metrics = MyApp.getInstance().getResources().getDisplayMetrics();
        // Example: a width of 1080 px gives 972 px; the height still wraps the content.
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static boolean isRtl() {
        // Reads the application's resources, not those of an activity.
        return MyApp.getInstance().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Resolves a picked image to a file path: file Uris directly, content Uris through the media
     * store. Null when the path cannot be found.
     */
    public static String getPhotoFilePathFromUri(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            // A file Uri already holds the path.
            return uri.getPath();
        }
        // Other Uris are asked for the DATA column and the first row's value is returned. An
        // exception, an empty result or a missing column all end in null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = MyApp.getInstance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        } finally {
            // Closed in finally, so the cursor is released on every path, including the early
            // return inside the try.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /*
     * Google Play services
     */

    public static void showGooglePlayServicesUpdateDialog(int playServicesIssue, Context context, FragmentManager fragmentManager) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(context.getString(R.string.google_play_services_update_title));
        dialog.setMessage(context.getString(R.string.google_play_services_update_message));
        // The listener is set before showing. After recreation the dialog is found by its tag, and
        // setGooglePlayServicesUpdateListener is called again with -1.
        setGooglePlayServicesUpdateListener(dialog, playServicesIssue);
        dialog.show(fragmentManager, "DIALOG_PLAY_SERVICES_UPDATE");
    }

    /**
     * The issue code is only logged (it is -1 when the listener is restored after recreation); the
     * fix is always the Play services store page.
     */
    public static void setGooglePlayServicesUpdateListener(ConfirmDialog dialog, final int playServicesIssue) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                AppLog.d("playServicesIssue: " + playServicesIssue);
                // Opens the store page of the Play services package; openStorePage picks the store
                // by build type.
                openStorePage(MyApp.getInstance(), "com.google.android.gms");
            }
        });
    }

    /*
     * Other
     */

    /**
     * The ad-free period runs AD_FREE_DAYS from the first launch; with no recorded first launch
     * it counts as expired.
     */
    public static boolean isAdFreeTrialPeriodExpired() {
        String firstLaunchDate = PrefsMgr.getInstance().getPrefAppFirstLaunchDate();
        if (firstLaunchDate == null) {
            return true;
        }
        try {
            // The stored text is parsed by Joda's default string conversion. The period has
            // expired once first launch plus AD_FREE_DAYS lies in the past; an unparsable date
            // also counts as expired.
            return new DateTime(firstLaunchDate).plusDays(Constants.AD_FREE_DAYS).isBeforeNow();
        } catch (IllegalArgumentException e) {
            AppLog.e("Exception: " + e);
            return true;
        }
    }

    public static void makePause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag, so it is set again for callers
            // further up; the pause may end early.
            Thread.currentThread().interrupt();
        }
    }

    public static void throwIfNotConnectedToInternet() throws Exception {
        if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
            // A plain Exception with a fixed message is thrown, so callers have to catch Exception
            // itself.
            throw new Exception("No internet connection");
        }
    }

    public static void openAppInAppstore(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    public static void openFacebookPage(Activity activity) {
        startViewIntent(activity, Uri.parse(FACEBOOK_PAGE_URL));
    }

    /**
     * Opens the store app (Amazon or Google Play, by build) at a package's page, or its web page
     * when no store app is installed.
     */
    private static void openStorePage(Context context, String packageName) {
        Uri storeUri = Uri.parse(AppConfig.isAmazonBuild() ?
                "amzn://apps/android?p=" + packageName : "market://details?id=" + packageName);
        Uri webUri = Uri.parse(AppConfig.isAmazonBuild() ?
                "https://www.amazon.com/gp/mas/dl/android?p=" + packageName :
                "https://play.google.com/store/apps/details?id=" + packageName);
        // The web page is tried only when no activity handles the store Uri; a second failure is
        // only logged.
        if (!startViewIntent(context, storeUri)) {
            startViewIntent(context, webUri);
        }
    }

    private static boolean startViewIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an activity, such as the application
        // used in setGooglePlayServicesUpdateListener, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Returns true once the activity has started, and false only on
            // ActivityNotFoundException; other exceptions propagate.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AppLog.e("Exception: " + e);
            return false;
        }
    }
}
