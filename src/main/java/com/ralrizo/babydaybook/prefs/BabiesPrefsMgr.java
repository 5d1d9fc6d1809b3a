/*
 * Stores per-baby settings in the private "BabyDaybook_babies" preferences file through one
 * instance made at class load. Each key joins the baby uid, an underscore and a setting name. The
 * filtered activity-type list is read back as a list copy and written as a set, and every write
 * posts a FilteredDaTypesChangedEvent carrying the uid.
 */
package com.ralrizo.babydaybook.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.events.FilteredDaTypesChangedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class BabiesPrefsMgr {

    public static final String PREF_FILTERED_DA_TYPES = "filtered_da_types";

    public final SharedPreferences prefs;
    private static BabiesPrefsMgr instance = new BabiesPrefsMgr();

    public static BabiesPrefsMgr getInstance() {
        return instance;
    }

    public BabiesPrefsMgr() {
        prefs = MyApp.getInstance().getSharedPreferences("BabyDaybook_babies", Context.MODE_PRIVATE);
    }

    private String toKeyPrefix(String babyUid) {
        // Uid "abc" gives the key "abc_filtered_da_types"; a null uid yields the prefix "null_".
        return babyUid + "_";
    }

    public ArrayList<String> getPrefFilteredDaTypes(String babyUid) {
        Set<String> set = prefs.getStringSet(toKeyPrefix(babyUid) + PREF_FILTERED_DA_TYPES, new HashSet<String>());
        ArrayList<String> list = new ArrayList<>();
        // Copied into a list so the set from getStringSet is never changed; set order is not kept.
        list.addAll(set);
        return list;
    }

    public void setPrefFilteredDaTypes(String babyUid, ArrayList<String> daTypes) {
        // The HashSet drops duplicate entries; the event is posted after apply, whose in-memory
        // update is immediate, so listeners see the new value.
        prefs.edit().putStringSet(toKeyPrefix(babyUid) + PREF_FILTERED_DA_TYPES, new HashSet<String>(daTypes)).apply();
        EventBus.getDefault().post(new FilteredDaTypesChangedEvent(babyUid));
    }

}
