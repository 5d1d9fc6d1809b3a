/*
 * Converts Group records to ContentValues and back from cursor rows, resolves a group uid to its
 * display title, and stores the last group chosen per baby and action type in shared preferences.
 * The preference key comes from DailyActionStatic.getLastGroupPrefName, so any reader of that
 * value must build the key with the same helper.
 */
package com.ralrizo.babydaybook.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.settings.PrefsMgr;

import org.apache.commons.lang3.StringUtils;

public class GroupStatic {

    public static ContentValues getContentValues(Group group) {
        ContentValues cv = new ContentValues();
        cv.put("uid", group.getUid());
        cv.put("user_uid", group.getUserUid());
        cv.put("baby_uid", group.getBabyUid());
        cv.put("daily_action_type", group.getDaType());
        cv.put("title", group.getTitle());
        cv.put("svt", group.getSvtLong());
        return cv;
    }

    /**
     * The fallback is the localized "other" text when showOther is set, otherwise an empty string.
     * It is kept for an empty uid or when the lookup finds no group.
     */
    public static String getGroupTitle(String groupUid, boolean showOther) {
        String groupTitle = showOther ? MyApp.getInstance().getString(R.string.other) : "";
        if (StringUtils.isNotEmpty(groupUid)) {
            Group group = MyApp.getInstance().uiDataCtrl.getGroupFromSqlite(groupUid);
            if (group != null) {
                groupTitle = group.getTitle();
            }
        }
        return groupTitle;
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    public static void setLastGroupUidPref(String babyUid, String daType, String groupUid) {
        PrefsMgr.getInstance().sharedPrefs
                .edit()
                .putString(DailyActionStatic.getLastGroupPrefName(babyUid, daType), groupUid)
                .apply();
    }

    /**
     * Fills the given Group in place and returns nothing. All six columns read here must be in the
     * cursor's projection.
     */
    public static void getGroupFromCursor(Cursor cursor, Group group) {
        group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        group.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
        group.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
        group.setBabyUid(cursor.getString(cursor.getColumnIndex("baby_uid")));
        group.setDaType(cursor.getString(cursor.getColumnIndex("daily_action_type")));
        group.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    }
}
