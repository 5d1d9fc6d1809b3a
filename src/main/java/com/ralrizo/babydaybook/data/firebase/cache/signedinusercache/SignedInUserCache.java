/*
 * Acts as a facade for the signed-in user's cached Firebase data, splitting it across four
 * sub-caches: accepted invites, pending invites, created babies and per-baby settings. All four
 * are built from the same DatabaseReference and report to the same SignedInUserCallback. Listeners
 * are attached in two ways: addFirebaseListenersForSignedInUser starts the invite and
 * created-babies listeners, while settings listeners are added one baby at a time through
 * addFirebaseBabySettingsListener. removeFirebaseListeners reaches all four. The typed readers
 * look up a BabySetting entry by baby id and setting type, cast its params to the matching model,
 * and fall back to a fixed default when anything along the way is missing.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache;

import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.DaTypesConfig;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.NotificationsEnabledSetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.QuickAddNotification;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.firebase.interfaces.FirebaseInterfaces;
import com.google.firebase.database.DatabaseReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignedInUserCache implements FirebaseInterfaces.SignedInUserCacheInterface {

    /**
     * The four sub-caches are final and created once in the constructor. Most public methods below
     * forward to a single one of them.
     */
    private final UserAcceptedInvitesCache acceptedInvitesCache;
    private final UserPendingInvitesCache pendingInvitesCache;
    private final UserCreatedBabiesCache createdBabiesCache;
    private final UserBabySettingsCache babySettingsCache;

    /**
     * Construction only wires the sub-caches to the reference and callback. This class attaches
     * listeners only through addFirebaseListenersForSignedInUser and
     * addFirebaseBabySettingsListener.
     */
    public SignedInUserCache(DatabaseReference databaseReference,
                             FirebaseCacheCallbacks.SignedInUserCallback callback) {

        acceptedInvitesCache = new UserAcceptedInvitesCache(databaseReference, callback);
        pendingInvitesCache = new UserPendingInvitesCache(databaseReference, callback);
        createdBabiesCache = new UserCreatedBabiesCache(databaseReference, callback);
        babySettingsCache = new UserBabySettingsCache(databaseReference, callback);
    }

    /**
     * The two ids are used differently: createdBabiesUserId keys both the accepted-invites and
     * created-babies listeners, while allBabiesUserId keys only the pending-invites listener. The
     * baby settings cache is left alone here because its listeners are added per baby.
     */
    private void attachFirebaseListeners(String createdBabiesUserId,
                                         String allBabiesUserId) {

        acceptedInvitesCache.addFirebaseListener(createdBabiesUserId);
        pendingInvitesCache.addFirebaseListener(allBabiesUserId);
        createdBabiesCache.addFirebaseListener(createdBabiesUserId);
    }

    /**
     * Unlike attachFirebaseListeners, this also reaches the baby settings cache. That call uses
     * the plural form removeFirebaseListeners.
     */
    public void removeFirebaseListeners() {

        acceptedInvitesCache.removeFirebaseListener();
        pendingInvitesCache.removeFirebaseListener();
        createdBabiesCache.removeFirebaseListener();
        babySettingsCache.removeFirebaseListeners();
    }

    /**
     * Keys are baby ids, as the add method below shows by passing a babyId with its svt.
     */
    @Override
    public ConcurrentHashMap<String, Long> getUserCreatedBabiesCacheMap() {

        return createdBabiesCache.getCacheMap();
    }

    @Override
    public void addToSignedInUserCreatedBabiesCacheMap(String babyId,
                                                       long babyIdSvt) {

        createdBabiesCache.addToCacheMap(babyId, babyIdSvt);
    }

    @Override
    public void addToSignedInUserAcceptedInvitesCacheMap(String babyId,
                                                         long svt) {

        acceptedInvitesCache.addToCacheMap(babyId, svt);
    }

    @Override
    public void removeFromSignedInUserAcceptedInvitesCacheMap(String babyId) {

        acceptedInvitesCache.removeFromCacheMap(babyId);
    }

    /**
     * Removal here takes the signed-in user's email rather than a baby id, unlike the
     * accepted-invites removal above.
     */
    @Override
    public void removeFromSignedInUserPendingInvitesCacheMap(String signedInUserEmail) {

        pendingInvitesCache.removeFromCacheMap(signedInUserEmail);
    }

    /**
     * These update methods return whatever String the settings cache produces. This layer adds no
     * checks on babyId or the values.
     */
    @Override
    public String updateNotificationsEnabled(String babyId,
                                             boolean isEnabled) {

        return babySettingsCache.updateNotificationsEnabled(babyId, isEnabled);
    }

    @Override
    public String updateSingleActionNotificationEnabled(String babyId,
                                                        boolean isEnabled) {

        return babySettingsCache.updateSingleActionNotificationEnabled(babyId, isEnabled);
    }

    @Override
    public String updateDaTypesConfigForBaby(String babyId,
                                             String daTypesConfig) {

        return babySettingsCache.updateDaTypesConfigForBaby(babyId, daTypesConfig);
    }

    /**
     * Reminder and sticky notification reads are per baby and per daily action type, so both
     * arguments go to the settings cache unchanged.
     */
    @Override
    public Reminder getReminderForDaType(String babyId,
                                         String daType) {

        return babySettingsCache.getReminderForDaType(babyId, daType);
    }

    @Override
    public StickyNotification getStickyNotificationForDaType(String babyId,
                                                             String daType) {

        return babySettingsCache.getStickyNotificationForDaType(babyId, daType);
    }

    @Override
    public String updateOrCreateReminder(String babyId,
                                         String daType,
                                         Reminder reminder) {

        return babySettingsCache.updateOrCreateReminder(babyId, daType, reminder);
    }

    @Override
    public String updateOrCreateStickyNotification(String babyId,
                                                   String daType,
                                                   StickyNotification stickyNotification) {

        return babySettingsCache.updateOrCreateStickyNotification(babyId, daType, stickyNotification);
    }

    /**
     * Returns the DaTypesConfig's comma-separated string. It returns null when babyId is null,
     * when no DA_TYPES_CONFIG entry exists, or when its params are null. The cast expects the
     * entry's params to hold a DaTypesConfig, and the null daType argument means this setting is
     * looked up per baby, not per daily action type.
     */
    @Override
    public String getDaTypesConfigForBaby(String babyId) {

        if (null != babyId) {
            Map.Entry<String, BabySetting> babySettingEntry =
                    babySettingsCache.getBabySettingEntryFromMap(babyId, BabySetting.SETTING_TYPE_DA_TYPES_CONFIG, null);

            if (babySettingEntry != null) {
                DaTypesConfig daTypesConfig = (DaTypesConfig) babySettingEntry.getValue().getParams();

                if (daTypesConfig != null) {
                    return daTypesConfig.getDaTypesConfig();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isNotificationsEnabled(String babyId) {

        // Defaults to true, so notifications stay on for a null babyId, a baby with no stored
        // setting, or null params. Only a stored setting whose flag is false turns them off.
        boolean isNotificationsEnabled = true;

        if (null != babyId) {
            Map.Entry<String, BabySetting> babySettingEntry =
                    babySettingsCache.getBabySettingEntryFromMap(babyId, BabySetting.SETTING_TYPE_NOTIFICATIONS, null);

            if (babySettingEntry != null) {
                NotificationsEnabledSetting notificationsEnabledSetting =
                        (NotificationsEnabledSetting) babySettingEntry.getValue().getParams();

                if (notificationsEnabledSetting != null) {
                    isNotificationsEnabled = notificationsEnabledSetting.isNotificationsEnabled();
                }
            }
        }
        return isNotificationsEnabled;
    }

    @Override
    public boolean isStickyNotificationEnabledForDaType(String babyId,
                                                        String daType) {

        // Defaults to false, the opposite of isNotificationsEnabled, so a missing entry means the
        // sticky notification is off. The lookup includes daType, so each daily action type has
        // its own entry, and one type being enabled says nothing about another.
        boolean isStickyNotificationEnabled = false;

        if (null != babyId) {

            Map.Entry<String, BabySetting> babySettingEntry =
                    babySettingsCache.getBabySettingEntryFromMap(babyId,
                            BabySetting.SETTING_TYPE_STICKY_NOTIFICATION,
                            daType);
            if (babySettingEntry != null) {
                StickyNotification stickyNotification =
                        (StickyNotification) babySettingEntry.getValue().getParams();

                if (stickyNotification != null) {

                    isStickyNotificationEnabled = stickyNotification.isEnabled();
                }
            }
        }
        return isStickyNotificationEnabled;
    }

    @Override
    public boolean isQuickAddNotificationEnabled(String babyId) {

        // Also defaults to false. Unlike the sticky lookup, it passes null for daType, so a single
        // quick-add setting covers the whole baby.
        boolean isQuickAddNotificationEnabled = false;

        if (null != babyId) {
            Map.Entry<String, BabySetting> babySettingEntry =
                    babySettingsCache.getBabySettingEntryFromMap(babyId,
                            BabySetting.SETTING_TYPE_QUICK_ADD_NOTIFICATION,
                            null);

            if (babySettingEntry != null) {
                QuickAddNotification quickAddNotification =
                        (QuickAddNotification) babySettingEntry.getValue().getParams();

                if (quickAddNotification != null) {

                    isQuickAddNotificationEnabled = quickAddNotification.isEnabled();
                }
            }
        }
        return isQuickAddNotificationEnabled;
    }

    /**
     * Settings listeners are attached here per baby rather than in attachFirebaseListeners, so
     * callers add one for each baby they need.
     */
    @Override
    public void addFirebaseBabySettingsListener(String signedInUserId,
                                                String babyId) {

        babySettingsCache.addFirebaseBabySettingsListener(signedInUserId, babyId);
    }

    @Override
    public Map.Entry<String, BabySetting> getBabySettingEntryFromMap(String babyId,
                                                                     String babySettingType,
                                                                     String daType) {

        return babySettingsCache.getBabySettingEntryFromMap(babyId, babySettingType, daType);
    }

    /**
     * Takes a user email and a setting type rather than a baby id, so it does not go through the
     * per-baby map lookups used above.
     */
    @Override
    public long getBabySettingSvtFromPref(String userEmail,
                                           String babySettingType) {

        return babySettingsCache.getBabySettingSvtFromPref(userEmail, babySettingType);
    }

    /**
     * Looks up by parent reference path instead of by setting type and daType, for callers that
     * already hold that path.
     */
    @Override
    public BabySetting getBabySettingFromMap(String babyId,
                                             String parentRefPath) {

        return babySettingsCache.getBabySettingFromMap(babyId, parentRefPath);
    }

    @Override
    public void updateOrCreateBabySetting(String babyId,
                                          String babySettingType,
                                          BabySetting babySetting) {

        babySettingsCache.updateOrCreateBabySetting(babyId, babySettingType, babySetting);
    }

    @Override
    public ConcurrentHashMap<String, BabySetting> getBabySettingsForBaby(String babyId) {

        return babySettingsCache.getBabySettingsForBaby(babyId);
    }

    @Override
    public ConcurrentHashMap<String, Long> getUserAcceptedInvitesCacheMap() {

        return acceptedInvitesCache.getCacheMap();
    }

    /**
     * Public entry point for attachFirebaseListeners. It starts three of the four sub-cache
     * listeners, and removeFirebaseListeners later reaches all four.
     */
    @Override
    public void addFirebaseListenersForSignedInUser(String createdBabiesSignedInUserId,
                                                    String allBabiesSignedInUserId) {

        attachFirebaseListeners(createdBabiesSignedInUserId, allBabiesSignedInUserId);
    }

    @Override
    public ConcurrentHashMap<String, Long> getUserPendingInvitesCacheMap() {

        return pendingInvitesCache.getCacheMap();
    }
}
