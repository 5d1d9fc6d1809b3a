/*
 * Declares the callback contract through which the cache layer hands out its lookup interfaces,
 * plus the three cache interfaces themselves. An implementer of FirebaseInterfaces receives each
 * cache interface through the matching on...Created method. Through those interfaces it can look
 * up users and babies by uid, or read and change the signed-in user's cached data. That data
 * covers created babies, accepted and pending invites, per-baby settings keyed by daType,
 * reminders, sticky notifications and notification switches.
 */
package com.ralrizo.babydaybook.data.firebase.interfaces;

import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each callback passes one of the nested cache interfaces below to the implementer.
 */
public interface FirebaseInterfaces {

    void onUsersCacheInterfaceCreated(UsersCacheInterface cacheInterface);

    void onBabiesCacheInterfaceCreated(BabiesCacheInterface cacheInterface);

    void onSignedInUserCacheInterfaceCreated(SignedInUserCacheInterface cacheInterface);

    interface UsersCacheInterface {
        User getUserFromCache(String userUid);
    }

    interface BabiesCacheInterface {
        Baby getBabyFromCache(String babyUid);
    }

    /**
     * The three map getters return ConcurrentHashMap, a type that allows reads and writes from
     * several threads without external locking. Their keys are baby uids and their values are svt
     * longs, matching the add methods that take a babyUid and an svt.
     */
    interface SignedInUserCacheInterface {
        ConcurrentHashMap<String, Long> getUserCreatedBabiesCacheMap();
        ConcurrentHashMap<String, Long> getUserAcceptedInvitesCacheMap();
        ConcurrentHashMap<String, Long> getUserPendingInvitesCacheMap();
        void addToSignedInUserCreatedBabiesCacheMap(String babyUid, long svt);
        void addToSignedInUserAcceptedInvitesCacheMap(String babyUid, long svt);
        void removeFromSignedInUserAcceptedInvitesCacheMap(String babyUid);
        void removeFromSignedInUserPendingInvitesCacheMap(String babyUid);
        void addFirebaseListenersForSignedInUser(String signedInUserUid, String emailMd5);
        ConcurrentHashMap<String, BabySetting> getBabySettingsForBaby(String babyUid);
        long getBabySettingSvtFromPref(String babyUid, String daType);
        void updateOrCreateBabySetting(String babyUid, String daType, BabySetting babySetting);
        BabySetting getBabySettingFromMap(String babyUid, String daType);
        Map.Entry<String, BabySetting> getBabySettingEntryFromMap(String babyUid, String daType, String SettingName);
        void addFirebaseBabySettingsListener(String babyUid, String daType);
        String updateDaTypesConfigForBaby(String babyUid, String newDaTypeConfig);
        String getDaTypesConfigForBaby(String babyUid);
        String updateNotificationsEnabled(String uid, boolean enabled);
        boolean isNotificationsEnabled(String uid);
        String updateSingleActionNotificationEnabled(String uid, boolean enabled);
        Reminder getReminderForDaType(String babyUid, String daType);
        String updateOrCreateReminder(String babyUid, String daType, Reminder reminder);
        StickyNotification getStickyNotificationForDaType(String babyUid, String daType);
        String updateOrCreateStickyNotification(String babyUid, String daType, StickyNotification notification);
        boolean isStickyNotificationEnabledForDaType(String babyUid, String daType);
        boolean isQuickAddNotificationEnabled(String babyUid);
    }

}
