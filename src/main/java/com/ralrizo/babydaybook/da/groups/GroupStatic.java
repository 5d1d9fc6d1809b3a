/*
 * Static helpers for the group table and for the last-used group preference, which is kept per
 * baby and per daily action type. getContentValues and getGroupFromCursor map the same six columns
 * in opposite directions.
 */
package com.ralrizo.babydaybook.da.groups;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

public class GroupStatic
{
	/**
	 * Maps a Group to the group table columns.
	 */
	public static ContentValues getContentValues(Group group)
	{
		ContentValues values = new ContentValues();
		values.put("uid", group.getUid());
		values.put("user_uid", group.getUserUid());
		values.put("baby_uid", group.getBabyUid());
		values.put("daily_action_type", group.getDaType());
		values.put("title", group.getTitle());
		values.put("svt", group.getSvt());
		return values;
	}

	public static String getLastGroupUidPref(String babyUid, String daType)
	{
		// Returns "" when nothing is stored, the same value that clearing the preference writes.
		return PrefsMgr.getInstance().prefs.getString(DailyActionStatic.getLastGroupPrefName(babyUid, daType), "");
	}

	public static void setLastGroupUidPref(String babyUid, String daType, String groupUid)
	{
		PrefsMgr.getInstance().prefs.edit().putString(DailyActionStatic.getLastGroupPrefName(babyUid, daType), groupUid).apply();
	}

	/**
	 * Fills the given group in place; the cursor must be on a row that includes all six columns.
	 */
	public static void getGroupFromCursor(Cursor cursor, Group group)
	{
		group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		group.setSvt(cursor.getLong(cursor.getColumnIndex("svt")));
		group.setUserUid(cursor.getString(cursor.getColumnIndex("user_uid")));
		group.setBabyUid(cursor.getString(cursor.getColumnIndex("baby_uid")));
		group.setDaType(cursor.getString(cursor.getColumnIndex("daily_action_type")));
		group.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	}
}
