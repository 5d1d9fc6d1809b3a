/*
 * Static helpers for the Baby model: getContentValues and getBabyFromCursor map the same SQLite
 * column names in both directions. Other methods derive the baby's list of types from its config
 * string, its UI color and an age label, and one scales a chosen photo file in the background and
 * saves it as base64. Lookups and saves go through the uiDataCtrl of the MyApp instance, so these
 * methods expect the application object to exist.
 */
package com.ralrizo.babydaybook.baby;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.sqlite.Tables;
import com.ralrizo.babydaybook.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class BabyStatic {
    /**
     * Keys must match the column names read back in getBabyFromCursor; both birthdays are stored
     * as millisecond longs.
     */
    public static ContentValues getContentValues(Baby baby) {
        ContentValues values = new ContentValues();
        values.put("uid", baby.getUid());
        values.put("user_uid", baby.getUserUid());
        values.put("name", baby.getName());
        values.put("gender", baby.getGender());
        values.put("birthday", baby.getBirthdayMillis());
        values.put("is_premature", baby.getIsPremature());
        values.put("expected_birthday", baby.getExpectedBirthdayMillis());
        values.put("ui_color", baby.getUiColorCode());
        values.put("photo_base64", baby.getPhotoBase64());
        values.put("da_types_config", baby.getDaTypesConfig());
        values.put("convert_units", baby.getConvertUnits());
        values.put("svt", baby.getSvt());
        return values;
    }

    /**
     * A null baby gives an empty list, but a config string with no non-empty entries falls back to
     * the default list. For example "a,,b" gives [a, b] because the empty piece between the commas
     * is skipped.
     */
    public static ArrayList<String> getDaTypesConfigList(Baby baby) {
        ArrayList<String> daTypes = new ArrayList<>();
        if (baby == null) {
            return daTypes;
        }

        for (String type : TextUtils.split(MyApp.getInstance().uiDataCtrl.getDaTypesConfigForBaby(baby), ",")) {
            if (!type.equals("")) {
                daTypes.add(type);
            }
        }

        return daTypes.isEmpty() ? getDefaultDaTypesList() : daTypes;
    }

    public static ArrayList<String> getDefaultDaTypesList() {
        return new ArrayList<>(Arrays.asList(Tables.DEFAULT_DA_TYPES_ARRAY));
    }

    /**
     * Configured types come first in their saved order, then each default type missing from the
     * config is appended in default order. For a null baby the config list is empty, so the result
     * is the whole default list.
     */
    public static ArrayList<String> getFullSortedDaTypesList(Baby baby) {
        ArrayList<String> daTypesConfigList = getDaTypesConfigList(baby);
        ArrayList<String> fullDaTypesList = new ArrayList<>(daTypesConfigList);

        ArrayList<String> defaultDaTypesList = getDefaultDaTypesList();
        for (String daType : defaultDaTypesList) {
            if (!daTypesConfigList.contains(daType)) {
                fullDaTypesList.add(daType);
            }
        }
        return fullDaTypesList;
    }

    /**
     * Starts from the default color resource and keeps it when baby is null or when parsing the
     * stored code throws, so callers always get a color int.
     */
    public static int getBabyUiColor(Baby baby) {
        int color = ContextCompat.getColor(MyApp.getInstance(), R.color.default_ui_color);
        if (baby != null) {
            try {
                color = Color.parseColor(baby.getUiColorCode());
            } catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
        }
        return color;
    }

    public static Baby getBabyByUidFromSqlite(String babyUid) {
        if (babyUid == null) {
            return null;
        }

        return MyApp.getInstance().uiDataCtrl.getBabyFromSqlite(babyUid);
    }

    /**
     * Runs on the executor's background thread because target.get() blocks until Glide has decoded
     * and scaled the file. The image is fit inside 480 by 480 pixels keeping its aspect ratio,
     * then JPEG-encoded, turned into base64 and saved for the baby. A null path, a missing file or
     * any exception ends the task without saving.
     */
    public static void scaleAndSaveBabyPhotoInBackground(final String babyUid, final String photoPath) {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                if (photoPath == null) {
                    return;
                }

                File file = new File(photoPath);
                if (!file.exists())
                    return;

                try {
                    final int sizePx = 480;
                    RequestOptions options =
                            new RequestOptions()
                                    .signature(new ObjectKey(babyUid + "-" + String.valueOf(file.length()) + String.valueOf(sizePx)))
                                    .override(sizePx, sizePx)
                                    .fitCenter();

                    FutureTarget<Bitmap> target =
                            Glide.with(MyApp.getInstance())
                                    .asBitmap()
                                    .load(file)
                                    .apply(options)
                                    .submit(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL);
                    Bitmap scaledBitmap = target.get();

                    String base64String = encodeBitmapToBase64(scaledBitmap);
                    // Clearing after encoding lets Glide take the bitmap back only once its bytes
                    // have been copied out.
                    Glide.with(MyApp.getInstance()).clear(target);

                    if (base64String == null) {
                        // something failed if encoding function returned null
                        return;
                    }

                    MyApp.getInstance().uiDataCtrl.saveBabyPhoto(babyUid, base64String);
                } catch (Exception e) {
                    AppLog.e("Exception: " + e);
                }
            }
        });
    }

    /**
     * JPEG at quality 80; NO_WRAP keeps the base64 text on one line with no newline characters.
     */
    private static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Fills the given Baby in place from the cursor's current row; the caller must have moved the
     * cursor onto a row, and the query must include every column named here.
     */
    public static void getBabyFromCursor(Cursor cursor, Baby baby) {
        baby.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        baby.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
        baby.setName(cursor.getString(cursor.getColumnIndex("name")));
        baby.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        baby.setBirthdayMillis(cursor.getLong(cursor.getColumnIndex("birthday")));
        baby.setIsPremature(cursor.getInt(cursor.getColumnIndex("is_premature")));
        baby.setExpectedBirthdayMillis(cursor.getLong(cursor.getColumnIndex("expected_birthday")));
        baby.setPhotoBase64(cursor.getString(cursor.getColumnIndex("photo_base64")));
        baby.setUiColorCode(cursor.getString(cursor.getColumnIndex("ui_color")));
        baby.setDaTypesConfig(cursor.getString(cursor.getColumnIndex("da_types_config")));
        baby.setConvertUnits(cursor.getInt(cursor.getColumnIndex("convert_units")));
        baby.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
    }

    /**
     * Builds a label from the span between the two instants, using a year-month-day period for the
     * main text and a year-week-day period for the week number. Years and months appear only when
     * positive, and days appear when positive or when nothing was written yet. Under one full year
     * a week label is added with weeks plus one, so days 0 to 6 count as week 1; a span of 10 days
     * gives the days part 10 and week 2.
     */
    public static String getBabyAge(long birthDate, long expectedDate) {
        StringBuilder babyAge = new StringBuilder();
        DateTime birthdayDateTime = new DateTime(birthDate);
        DateTime todayDateTime = new DateTime(expectedDate);

        Period weekPeriod = new Period(birthdayDateTime, todayDateTime, PeriodType.yearWeekDay());
        Period monthPeriod = new Period(birthdayDateTime, todayDateTime, PeriodType.yearMonthDay());

        if (monthPeriod.getYears() > 0) {
            babyAge.append(Static.getSpace(babyAge));
            babyAge.append(monthPeriod.getYears());
            babyAge.append(MyApp.getInstance().getString(R.string.year_short));
        }

        if (monthPeriod.getMonths() > 0) {
            babyAge.append(Static.getSpace(babyAge));
            babyAge.append(monthPeriod.getMonths());
            babyAge.append(MyApp.getInstance().getString(R.string.month_short));
        }

        if (babyAge.length() == 0 || monthPeriod.getDays() > 0) {
            babyAge.append(Static.getSpace(babyAge));
            babyAge.append(monthPeriod.getDays());
            babyAge.append(MyApp.getInstance().getString(R.string.day_short));
        }

        if (babyAge.length() == 0) {
            babyAge.append(MyApp.getInstance().getString(R.string.not_yet_born));
        } else if (weekPeriod.getYears() < 1) {
            babyAge.append(Static.getSpace(babyAge));
            babyAge.append("(");
            babyAge.append(
                    Static.getFormattedString(MyApp.getInstance().getString(R.string.baby_week), weekPeriod.getWeeks() + 1));
            babyAge.append(")");
        }
        return babyAge.toString();
    }
}
