/*
 * Keeps the signed-in user's settings for each baby in memory and writes the whole structure to a
 * shared pref on every store, so restarts and signed-out use see the same data. Local edits go
 * through the typed update methods: each finds the existing setting of that type (and daType) or
 * makes a new uid, marks it svt -2 and stores it. Firebase changes reach the callback through one
 * child listener per baby. Each store converts params to their model class, rewrites the pref and
 * then notifies the callback with the baby uid. Because of that conversion, the typed getters can
 * cast params directly.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.DaTypesConfig;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.NotificationsEnabledSetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.QuickAddNotification;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in user's settings per baby: baby uid to a map of setting uid to BabySetting. The
 * whole map is kept in the "user_babies_settings" pref, so settings also work signed out. Params
 * read from the pref or from Firebase come as plain maps and are turned into the model of their
 * setting type when stored.
 */
public class UserBabySettingsCache {

    private final DatabaseReference rootRef;
    private final FirebaseCacheCallbacks.SignedInUserCallback callback;
    /**
     * The outer key is the baby uid and the inner key is the setting uid. This is the exact shape
     * serialized to the pref, so changing it changes the stored format.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, BabySetting>> settingsByBaby;
    /**
     * Keyed by baby uid, like listeners. The two maps are filled and emptied together, so each
     * listener is removed from the same ref it was added to.
     */
    private final ConcurrentHashMap<String, DatabaseReference> listenedRefs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ChildEventListener> listeners = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public UserBabySettingsCache(DatabaseReference rootRef, FirebaseCacheCallbacks.SignedInUserCallback callback) {
        this.rootRef = rootRef;
        this.callback = callback;
        ConcurrentHashMap<String, ConcurrentHashMap<String, BabySetting>> loaded = null;
        // Null or unparsable JSON leaves loaded null, and the cache starts empty. A parse failure
        // is only logged.
        String json = PrefsMgr.getInstance().getSharedPrefString(PrefsMgr.PREF_USER_BABIES_SETTINGS);
        try {
            loaded = gson.fromJson(json, new TypeToken<ConcurrentHashMap<String, ConcurrentHashMap<String, BabySetting>>>() {}.getType());
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }
        settingsByBaby = loaded != null ? loaded : new ConcurrentHashMap<String, ConcurrentHashMap<String, BabySetting>>();
        // Settings loaded from the pref are converted here once, so the casts in
        // getReminderForDaType and getStickyNotificationForDaType also hold for them.
        for (ConcurrentHashMap<String, BabySetting> settings : settingsByBaby.values()) {
            for (BabySetting setting : settings.values()) {
                typeParams(setting);
            }
        }
    }

    /**
     * Passes each setting of the baby that is added or changed in Firebase to the callback, which
     * decides whether it is newer than the cached one. One listener per baby.
     */
    public void addFirebaseBabySettingsListener(String signedInUserUid, final String babyUid) {
        // Returns early for a baby that is already listened to, so repeated calls deliver nothing
        // twice. The signedInUserUid of a later call is then ignored until removeFirebaseListeners
        // runs.
        if (listeners.containsKey(babyUid)) {
            return;
        }
        ChildEventListener listener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The first load delivers every existing setting as added, so added and changed
                // children go through the same path.
                callback.onUserBabySettingUpdatedInFirebase(babyUid, dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                callback.onUserBabySettingUpdatedInFirebase(babyUid, dataSnapshot);
            }

            // Removals are not reported, so a setting deleted in Firebase stays in the cache and
            // the pref.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppLog.d("babyUid: " + babyUid + ", databaseError: " + databaseError);
            }
        };
        // Settings live per user and per baby under babiesSettings/{userUid}/babyUid_{babyUid}.
        DatabaseReference ref = rootRef.child("babiesSettings").child(signedInUserUid).child("babyUid_" + babyUid);
        // Both maps are filled before the listener is attached, so removeFirebaseListeners can
        // find the pair even if delivery starts at once.
        listenedRefs.put(babyUid, ref);
        listeners.put(babyUid, listener);
        ref.addChildEventListener(listener);
    }

    public void removeFirebaseListeners() {
        // A ConcurrentHashMap key set may be iterated while entries are removed. Each baby's ref
        // and listener are removed together, and both maps end empty, so listeners can be attached
        // again after a new sign-in.
        for (String babyUid : listeners.keySet()) {
            listenedRefs.remove(babyUid).removeEventListener(listeners.remove(babyUid));
        }
    }

    public ConcurrentHashMap<String, BabySetting> getBabySettingsForBaby(String babyUid) {
        ConcurrentHashMap<String, BabySetting> settings = settingsByBaby.get(babyUid);
        // A missing baby gets a fresh empty map that is not stored, so writes into it are not
        // kept. New settings go through updateOrCreateBabySetting.
        return settings != null ? settings : new ConcurrentHashMap<String, BabySetting>();
    }

    public BabySetting getBabySettingFromMap(String babyUid, String settingUid) {
        return getBabySettingsForBaby(babyUid).get(settingUid);
    }

    /**
     * Finds the baby's setting of the given type; a non-null daType also has to match the daType
     * of its params (reminders and sticky notifications).
     */
    public Map.Entry<String, BabySetting> getBabySettingEntryFromMap(String babyUid, String settingType, String daType) {
        // A linear scan over the baby's settings. updateSetting reuses a matching uid, which keeps
        // one setting per type and daType.
        for (Map.Entry<String, BabySetting> entry : getBabySettingsForBaby(babyUid).entrySet()) {
            BabySetting setting = entry.getValue();
            if (StringUtils.equals(setting.getSettingType(), settingType)
                    && (daType == null || daType.equals(getParamsDaType(setting.getParams())))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The svt of the cached setting, -1 when there is none.
     */
    public long getBabySettingSvtFromPref(String babyUid, String settingUid) {
        BabySetting setting = getBabySettingFromMap(babyUid, settingUid);
        // Example: with no cached setting this returns -1; a local edit not yet synced returns -2.
        return setting == null ? -1 : setting.getSvt();
    }

    public void updateOrCreateBabySetting(String babyUid, String settingUid, BabySetting babySetting) {
        // Params from Firebase snapshots arrive untyped too, so they are converted here just like
        // loaded ones.
        typeParams(babySetting);
        ConcurrentHashMap<String, BabySetting> settings = settingsByBaby.get(babyUid);
        if (settings == null) {
            settings = new ConcurrentHashMap<>();
            settingsByBaby.put(babyUid, settings);
        }
        settings.put(settingUid, babySetting);
        // The whole nested map for every baby is rewritten on each store, not just the changed
        // entry.
        PrefsMgr.getInstance().setSharedPrefString(PrefsMgr.PREF_USER_BABIES_SETTINGS, gson.toJson(settingsByBaby));
        // Notified after the pref write, so a reader of the pref already sees the new setting.
        callback.onUserBabiesSettingsCacheChanged(babyUid);
    }

    public String updateDaTypesConfigForBaby(String babyUid, String daTypesConfig) {
        // No daType is passed, so a baby has only one DaTypesConfig setting, found by type alone.
        return updateSetting(babyUid, BabySetting.SETTING_TYPE_DA_TYPES_CONFIG, null, new DaTypesConfig(daTypesConfig));
    }

    public String updateNotificationsEnabled(String babyUid, boolean enabled) {
        NotificationsEnabledSetting setting = new NotificationsEnabledSetting();
        setting.setNotificationsEnabled(enabled);
        return updateSetting(babyUid, BabySetting.SETTING_TYPE_NOTIFICATIONS, null, setting);
    }

    public String updateSingleActionNotificationEnabled(String babyUid, boolean enabled) {
        return updateSetting(babyUid, BabySetting.SETTING_TYPE_QUICK_ADD_NOTIFICATION, null, new QuickAddNotification(enabled));
    }

    public Reminder getReminderForDaType(String babyUid, String daType) {
        Map.Entry<String, BabySetting> entry = getBabySettingEntryFromMap(babyUid, BabySetting.SETTING_TYPE_REMINDER, daType);
        // Null when the baby has no reminder for that daType. The cast holds because typeParams
        // ran when the setting was stored.
        return entry == null ? null : (Reminder) entry.getValue().getParams();
    }

    public String updateOrCreateReminder(String babyUid, String daType, Reminder reminder) {
        return updateSetting(babyUid, BabySetting.SETTING_TYPE_REMINDER, daType, reminder);
    }

    public StickyNotification getStickyNotificationForDaType(String babyUid, String daType) {
        Map.Entry<String, BabySetting> entry = getBabySettingEntryFromMap(babyUid, BabySetting.SETTING_TYPE_STICKY_NOTIFICATION, daType);
        return entry == null ? null : (StickyNotification) entry.getValue().getParams();
    }

    public String updateOrCreateStickyNotification(String babyUid, String daType, StickyNotification stickyNotification) {
        return updateSetting(babyUid, BabySetting.SETTING_TYPE_STICKY_NOTIFICATION, daType, stickyNotification);
    }

    /**
     * Replaces the params of the existing setting of this type, or creates one under a new uid,
     * marked unsynced (svt -2). Returns the setting uid, under which the caller saves it to
     * Firebase.
     */
    private String updateSetting(String babyUid, String settingType, String daType, Object params) {
        Map.Entry<String, BabySetting> entry = getBabySettingEntryFromMap(babyUid, settingType, daType);
        // Reusing the found uid makes an edit overwrite the same setting instead of adding a
        // sibling with the same type and daType.
        String settingUid = entry != null ? entry.getKey() : Static.generateRandomUid();
        // A new BabySetting replaces the old one, so nothing but the type and params carries over
        // from it.
        BabySetting setting = new BabySetting(settingType, params);
        setting.setSvt(-2L);
        updateOrCreateBabySetting(babyUid, settingUid, setting);
        return settingUid;
    }

    /**
     * Only reminders and sticky notifications have a daType. Other params give null, so a non-null
     * daType never matches them.
     */
    private static String getParamsDaType(Object params) {
        if (params instanceof Reminder) {
            return ((Reminder) params).getDaType();
        }
        if (params instanceof StickyNotification) {
            return ((StickyNotification) params).getDaType();
        }
        return null;
    }

    /**
     * Turns plain-map params into the model of the setting type, going through JSON.
     */
    private void typeParams(BabySetting setting) {
        // An unknown or null type gives no class, and the params are left as they are.
        Class<?> paramsClass = getParamsClass(setting.getSettingType());
        Object params = setting.getParams();
        // Params that already have the model class are skipped, so calling this again on a stored
        // setting changes nothing.
        if (paramsClass != null && params != null && !paramsClass.isInstance(params)) {
            // The map is written as a JSON tree and read back by field name into the model. Fields
            // missing from the map keep the model defaults; for example, a map without enabled
            // gives a QuickAddNotification with enabled false.
            setting.setParams(gson.fromJson(gson.toJsonTree(params), paramsClass));
        }
    }

    private static Class<?> getParamsClass(String settingType) {
        if (settingType == null) {
            return null;
        }
        // Null is screened out above because a switch on a null String throws
        // NullPointerException.
        switch (settingType) {
            case BabySetting.SETTING_TYPE_NOTIFICATIONS:
                return NotificationsEnabledSetting.class;
            case BabySetting.SETTING_TYPE_DA_TYPES_CONFIG:
                return DaTypesConfig.class;
            case BabySetting.SETTING_TYPE_REMINDER:
                return Reminder.class;
            case BabySetting.SETTING_TYPE_STICKY_NOTIFICATION:
                return StickyNotification.class;
            case BabySetting.SETTING_TYPE_QUICK_ADD_NOTIFICATION:
                return QuickAddNotification.class;
        }
        return null;
    }
}
