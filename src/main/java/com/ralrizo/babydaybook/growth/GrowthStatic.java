/*
 * Maps growth records between the SQLite columns and the Growth model in both directions. One
 * method fills an existing Growth from the cursor's current row; the other builds ContentValues
 * for writing. Both use the same nine column names, so renaming a column means changing both
 * methods.
 */
package com.ralrizo.babydaybook.growth;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrizo.babydaybook.data.models.Growth;

public class GrowthStatic
{
    /**
     * Reads only the row the cursor is currently on, so the caller must move the cursor first.
     * Every field of the given Growth is overwritten.
     */
    public static void getGrowthFromCursor(Cursor cursor, Growth growth)
    {
        growth.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        growth.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
        growth.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
        growth.setBabyUid(cursor.getString(cursor.getColumnIndex("baby_uid")));
        growth.setDateMillis(cursor.getLong(cursor.getColumnIndex("date_millis")));
        growth.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
        growth.setHeight(cursor.getDouble(cursor.getColumnIndex("height")));
        growth.setHeadSize(cursor.getDouble(cursor.getColumnIndex("head_size")));
        growth.setNotes(cursor.getString(cursor.getColumnIndex("notes")));

    }

    public static ContentValues getContentValues(Growth growth)
    {
        ContentValues cv = new ContentValues();

        cv.put("uid", growth.getUid());
        cv.put("user_uid", growth.getUserUid());
        cv.put("baby_uid", growth.getBabyUid());
        cv.put("date_millis", growth.getDateMillis());
        cv.put("weight", growth.getWeight());
        cv.put("height", growth.getHeight());
        cv.put("head_size", growth.getHeadSize());
        cv.put("notes", growth.getNotes());
        // svt is stored along with the measurements, so reading the row back returns it as well.
        cv.put("svt", growth.getSvt());

        return cv;
    }
}
