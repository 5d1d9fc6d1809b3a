/*
 * Static helpers that map a Baby to and from SQLite rows, work out its record types and UI color,
 * and store a scaled photo. getContentValues and getBabyFromCursor use the same column names, so a
 * row written by one reads back through the other. Color lookups fall back to the default color
 * resource. The photo path runs on a background executor and ends with a Base64 JPEG handed to the
 * data controller.
 */
package com.ralrizo.babydaybook.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class BabyStatic {
    
    /**
     * Keys must match the column names read in getBabyFromCursor; svt is stored as a long.
     */
    public static ContentValues getContentValues(Baby baby) {
        ContentValues cv = new ContentValues();
        cv.put("uid", baby.getUid());
        cv.put("user_uid", baby.getUserUid());
        cv.put("name", baby.getName());
        cv.put("gender", baby.getGender());
        cv.put("birthday", baby.getBirthdayMillis());
        cv.put("is_premature", baby.getIsPremature());
        cv.put("expected_birthday", baby.getExpectedBirthdayMillis());
        cv.put("ui_color", baby.getUiColorCode());
        cv.put("da_types_config", baby.getDaTypesConfig());
        cv.put("photo_base64", baby.getPhotoBase64());
        cv.put("svt", baby.getSvtLong());
        return cv;
    }
    
    /**
     * Splits the comma-separated config from the data controller and drops empty tokens, so "X,,Y"
     * yields [X, Y]. A null config, an empty string or a config of only commas leaves the list
     * empty, and the defaults are used instead.
     */
    public static ArrayList<String> getEnabledDaTypesArrayList(Baby baby) {
        ArrayList<String> enabledDaTypesArrayList = new ArrayList<>();

        String daTypesConfig = MyApp.getInstance().uiDataCtrl.getEnabledDaTypesConfigForBaby(baby);

        if (daTypesConfig != null) {
            String[] daTypesConfigArray = TextUtils.split(daTypesConfig, ",");
            for (String daType : daTypesConfigArray) {
                if (!daType.equals("")) {
                    enabledDaTypesArrayList.add(daType);
                }
            }
        }
        // Fall back to the default types when none are configured
        if (enabledDaTypesArrayList.isEmpty()) {
            enabledDaTypesArrayList = new ArrayList<>(Arrays.asList(Tables.DEFAULT_DA_TYPES));
        }

        return enabledDaTypesArrayList;
    }
    
    /**
     * Returns the enabled types in their configured order, then appends every default type not
     * already enabled. With enabled [Y] and defaults [X, Y, Z], the result is [Y, X, Z]. When the
     * enabled list itself fell back to the defaults, the result equals the defaults.
     */
    public static ArrayList<String> getFullDaTypesArrayList(Baby baby) {
        ArrayList<String> fullDaTypesArrayList = new ArrayList<>(BabyStatic.getEnabledDaTypesArrayList(baby));
        ArrayList<String> defaultDaTypesArrayList = new ArrayList<>(Arrays.asList(Tables.DEFAULT_DA_TYPES));

        for (String daType : defaultDaTypesArrayList) {
            // The enabled list is rebuilt through the data controller for each default type rather
            // than reusing fullDaTypesArrayList.
            if (!BabyStatic.getEnabledDaTypesArrayList(baby).contains(daType)) {
                fullDaTypesArrayList.add(daType);
            }
        }

        return fullDaTypesArrayList;
    }
    
    @ColorInt
    public static int getActiveBabyUiColor() {

        // The default color stays in place when no baby is active.
        int color = MyApp.getInstance().getResources().getColor(R.color.default_ui_color);

        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {

            color = getParsedBabyUiColor(ActiveBabyMgr.getInstance().getActiveBaby().getUiColorCode());
        }

        return color;
    }
    
    /**
     * Any exception from Color.parseColor, such as from a malformed or missing code, keeps the
     * default resource color instead of failing.
     */
    @ColorInt
    public static int getParsedBabyUiColor(String uiColorCode) {
        int color = MyApp.getInstance().getResources().getColor(R.color.default_ui_color);
        try {
            color = Color.parseColor(uiColorCode);
        } catch (Exception e) {
            // leave default color
        }
        return color;
    }
    
    public static Baby getBabyByUid(@NonNull String babyUid) {
        return MyApp.getInstance().uiDataCtrl.getBabyFromSqlite(babyUid);
    }
    
    public static boolean isItActiveBaby(@NonNull String babyUid) {
        // StringUtils.equals compares null-safely, and the isActiveBabySet check comes first so
        // getActiveBaby is only read when a baby is set.
        return ActiveBabyMgr.getInstance().isActiveBabySet() && StringUtils.equals(ActiveBabyMgr.getInstance().getActiveBaby().getUid(), babyUid);
    }
    
    /**
     * Returns at once and does the work on a background thread, because futureTarget.get() blocks
     * until Glide decodes the image. A null path or a missing file does nothing. Any load or
     * encode error is logged, and no photo is saved.
     */
    public static void scaleAndSaveBabyPhotoInBackground(String babyUid, String photoFilePath) {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                if (photoFilePath != null) {
                    File photoFile = new File(photoFilePath);

                    if (photoFile.exists()) {
                        try {
                            FutureTarget<Bitmap> futureTarget = Glide.with(MyApp.getInstance())
                                    .load(photoFile)
                                    .asBitmap()
                                    .signature(new StringSignature(String.valueOf(photoFile.length())))
                                    .override(480, 480)
                                    .fitCenter()
                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE);

                            Bitmap bitmap = futureTarget.get();

                            String scaledBabyPhotoBase64 = bitmapToBase64(bitmap);
                            
                            if (scaledBabyPhotoBase64 != null) {
                                MyApp.getInstance().uiDataCtrl.saveBabyPhoto(babyUid, scaledBabyPhotoBase64);
                            }

                        } catch (Exception e) {
                            AppLog.e("Exception: " + e);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Compresses to JPEG at quality 80, then recycles the bitmap, so the caller must not touch the
     * bitmap afterwards. NO_WRAP yields one Base64 line with no newline characters.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        bitmap.recycle();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Fills the given Baby from the cursor's current row, so the cursor must already be positioned
     * on a row.
     */
    public static void getBabyFromCursor(Cursor cursor, Baby baby) {
        baby.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        baby.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
        baby.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
        baby.setName(cursor.getString(cursor.getColumnIndex("name")));
        baby.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        baby.setBirthdayMillis(cursor.getLong(cursor.getColumnIndex("birthday")));
        baby.setIsPremature(cursor.getInt(cursor.getColumnIndex("is_premature")));
        baby.setExpectedBirthdayMillis(cursor.getLong(cursor.getColumnIndex("expected_birthday")));
        baby.setPhotoBase64(cursor.getString(cursor.getColumnIndex("photo_base64")));
        baby.setUiColorCode(cursor.getString(cursor.getColumnIndex("ui_color")));
        baby.setDaTypesConfig(cursor.getString(cursor.getColumnIndex("da_types_config")));
    }
    
}
