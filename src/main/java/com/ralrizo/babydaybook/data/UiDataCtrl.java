/*
 * Connects user actions and incoming Firebase changes to the local SQLite store and the Firebase
 * adapter. Entity saves and deletes first stamp the current user uid and an svt value of -3, then
 * run later on dataHandler through the base class. Snapshots arriving through the
 * FirebaseCallbacks methods are queued on handler and applied by the base class's apply methods.
 * Baby settings are always updated in the adapter's map, and they are uploaded only when
 * isFirebaseEnabled() is true. Starting, resuming, switching and stopping a daily action read the
 * row from SQLite and write it back on the caller's thread through updateOrCreateDailyActionNow.
 */
package com.ralrizo.babydaybook.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.backuprestore.BackupRestoreActivity;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseConnectionMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.events.DASideChangedFromNotificationEvent;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.ralrizo.babydaybook.remindersandstickynotifications.reminders.ReminderAlarm;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class UiDataCtrl extends BaseDataCtrl implements FirebaseCallbacks {

    /**
     * If Firebase is not authenticated when the controller is built, the cached preferences are
     * cleared before any other call can read them. An authenticated session keeps its cache.
     */
    public UiDataCtrl(DataAdapters adapters) {
        super(adapters);

        if (!FirebaseAuthMgr.getInstance().isAuthenticated()) {
            CachedPrefsMgr.getInstance().clearCachedPrefs();
        }
    }

    /**
     * An empty string is returned while unauthenticated, and every save below stamps this value as
     * the owner. Records made offline therefore carry "" as their owner, and updateDaTypesConfig
     * treats that as a baby with no owner that anyone may edit.
     */
    private String getUserUidOrEmpty() {
        if (FirebaseAuthMgr.getInstance().isAuthenticated()) {
            return FirebaseAuthMgr.getInstance().getUserUid();
        } else {
            return "";
        }
    }

    /**
     * The runnable reads and changes the baby object only when dataHandler runs it. Changes the
     * caller makes to the same object after posting can therefore be saved too, and nothing is
     * stored when this method returns.
     */
    public void updateOrCreateBaby(final Baby baby) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                baby.setUserUid(getUserUidOrEmpty());
                baby.setSvt(-3L);

                // The backup is written before saveBaby, so the file holds the data as it was
                // before conversion. Moving the save ahead of this line would back up the
                // converted values instead.
                if (baby.wasUnitConversionTurnedOn()) {
                    // Create a backup of data pre unit-conversion
                    BackupRestoreActivity.createBackupFile(false, "pre_unit_conversion");
                }

                // Inside the anonymous Runnable, UiDataCtrl.super is needed to reach the base
                // implementation rather than a method of the Runnable or an override in this
                // class.
                UiDataCtrl.super.saveBaby(baby, false);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * This override only queues the work. Callers that need the row written before they continue
     * use updateOrCreateDailyActionNow instead.
     */
    @Override
    public void updateOrCreateDailyAction(final DailyAction da) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateOrCreateDailyActionNow(da);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * Runs on the caller's thread. It calls super explicitly because the unqualified call would
     * dispatch to the override above, which would post another runnable instead of saving.
     * onDailyActionUpdated is called only after the save, with the baby uid and type of the action
     * that was written.
     */
    public void updateOrCreateDailyActionNow(DailyAction da) {
        da.setUserUid(getUserUidOrEmpty());
        da.setSvt(-3L);
        super.updateOrCreateDailyAction(da);

        onDailyActionUpdated(da.getBabyUid(), da.getType());
    }

    public void updateOrCreateGroup(final Group group) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                group.setUserUid(getUserUidOrEmpty());
                group.setSvt(-3L);

                UiDataCtrl.super.saveGroup(group, false);
            }
        };

        dataHandler.post(runnable);
    }

    public void updateOrCreateGrowth(final Growth growth) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                growth.setUserUid(getUserUidOrEmpty());
                growth.setSvt(-3L);

                UiDataCtrl.super.saveGrowth(growth, false);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * Both the baby and its data are removed by the base class on dataHandler. The cache flag
     * passes straight through, and false is the same final argument that every UI-side save and
     * remove in this class passes.
     */
    public void deleteBabyAndItsData(final String babyUid, final boolean clearCacheAndRemoveStickyNotifications) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.super.deleteBabyData(babyUid, clearCacheAndRemoveStickyNotifications, false);
            }
        };

        dataHandler.post(runnable);
    }

    public void deleteDailyAction(final String daUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.super.removeDailyAction(daUid, false);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * groupUid must not be null. The base removeGroup runs later on dataHandler, so the group
     * still exists when this method returns.
     */
    public void deleteGroupAndUpdateDailyActions(final @NonNull String groupUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.super.removeGroup(groupUid, false);
            }
        };

        dataHandler.post(runnable);
    }

    public void deleteGrowth(final String growthUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.super.removeGrowth(growthUid, false);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * A snapshot whose value is null is passed on as null, so applyBabySnapshot can tell an empty
     * node from one with data. The snapshot's own key is not used, because it names a child of the
     * baby node.
     */
    private void handleBabySnapshot(final DataSnapshot snapshot) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshotWithValue = null;
                if (snapshot.getValue() != null) {
                    snapshotWithValue = snapshot;
                }

                // The parent node's key is the baby UID
                DatabaseReference babyRef = snapshot.getRef().getParent();
                UiDataCtrl.this.applyBabySnapshot(snapshotWithValue, babyRef.getKey());
            }
        };

        handler.post(runnable);
    }

    /**
     * Unlike the baby handler, the daily action, group and growth handlers pass the snapshot even
     * when its value is null, and each uses the snapshot's own key as the record uid.
     */
    private void handleDailyActionSnapshot(final DataSnapshot snapshot) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.this.applyDailyActionSnapshot(snapshot, snapshot.getKey());
            }
        };

        handler.post(runnable);
    }

    private void handleGroupSnapshot(final DataSnapshot snapshot) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.this.applyGroupSnapshot(snapshot, snapshot.getKey());
            }
        };

        handler.post(runnable);
    }

    private void handleGrowthSnapshot(final DataSnapshot snapshot) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.this.applyGrowthSnapshot(snapshot, snapshot.getKey());
            }
        };

        handler.post(runnable);
    }

    /**
     * The baby uid comes from the callback rather than from the snapshot path. The snapshot key is
     * passed as the setting key.
     */
    private void handleBabySettingSnapshot(final String babyUid, final DataSnapshot snapshot) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UiDataCtrl.this.applyBabySettingSnapshot(babyUid, snapshot.getKey(), snapshot);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onBabyUpdatedInFirebase(DataSnapshot dataSnapshot) {
        // The log line prints the whole snapshot, including its values.
        AppLog.d("dataSnapshot: " + dataSnapshot);
        handleBabySnapshot(dataSnapshot);
    }

    @Override
    public void onDailyActionUpdatedInFirebase(DataSnapshot dataSnapshot) {
        handleDailyActionSnapshot(dataSnapshot);
    }

    @Override
    public void onGroupUpdatedInFirebase(DataSnapshot dataSnapshot) {
        handleGroupSnapshot(dataSnapshot);
    }

    @Override
    public void onGrowthUpdatedInFirebase(DataSnapshot dataSnapshot) {
        handleGrowthSnapshot(dataSnapshot);
    }

    /**
     * Runs synchronously, just before a batch map is written to Firebase. Every SQLite row in the
     * table named by dbRef whose id is in the set has its svt set to 1.
     */
    @Override
    public void onBeforeUpdateChildrenSaveMapToFirebase(String dbRef, Set<String> idsUpdateMap) {
        getSqliteAdapter().updateRowsSvt(dbRef, idsUpdateMap, 1);
    }

    /**
     * All baby data listeners are removed first and then added again in the background, so the set
     * of watched babies is rebuilt from the changed invites cache.
     */
    @Override
    public void onSignedInUserInvitesCacheChanged() {
        removeFirebaseDataListenersForAllBabies();
        addFirebaseDataListenersForAllBabiesInBackground();
    }

    @Override
    public void onUserBabySettingUpdatedInFirebase(String babyUid, DataSnapshot dataSnapshot) {
        handleBabySettingSnapshot(babyUid, dataSnapshot);
    }

    /**
     * The adapter's map is updated and its key postfix is returned whatever the sign-in state, and
     * only the upload depends on isFirebaseEnabled(). The local baby row changes only when the
     * permission check below passes. In that case the baby is saved with svt -3, and this
     * controller is passed as the callback.
     */
    public void updateDaTypesConfig(final Baby baby, final String dtc) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //If Firebase enabled, backup settings to it.
                String settingKeyPostfix = getFirebaseAdapter().updateDaTypesConfig(baby.getUid(), dtc);
                if (isFirebaseEnabled()) {
                    BabySetting setting = getFirebaseAdapter().getBabySettingFromMap(baby.getUid(), settingKeyPostfix);
                    getFirebaseAdapter().saveBabySetting(FirebaseAuthMgr.getInstance().getUserUid(), baby.getUid(), settingKeyPostfix, setting);
                }

                //Allow user to update daTypesConfig setting if the baby has no owner, if they are the creator of this baby or if they are neither signed in nor authenticated.
                if (baby.getUserUid().equals("") || UserStatic.isSignedInUserBabyCreator(baby.getUid())
                        || (!UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated())) {
                    baby.setDaTypesConfig(dtc);
                    baby.setSvt(-3L);
                    getSqliteAdapter().updateOrCreateBaby(baby, UiDataCtrl.this, false);
                }
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * Unlike updateDaTypesConfig, this method runs entirely on the caller's thread and never
     * touches the SQLite baby row. It only updates the settings map and, when Firebase is enabled,
     * uploads the one setting named by the returned postfix.
     */
    public void updateNotificationsEnabledForBaby(String babyUid, boolean enabled) {
        //If Firebase enabled, backup settings to it.
        String settingKeyPostfix = getFirebaseAdapter().updateNotificationsEnabled(babyUid, enabled);
        if (isFirebaseEnabled()) {
            BabySetting setting = getFirebaseAdapter().getBabySettingFromMap(babyUid, settingKeyPostfix);
            getFirebaseAdapter().saveBabySetting(FirebaseAuthMgr.getInstance().getUserUid(), babyUid, settingKeyPostfix, setting);
        }
    }

    /**
     * Follows the same pattern as updateNotificationsEnabledForBaby, on the caller's thread, for
     * the single-action notification flag.
     */
    public void updateSingleActionNotificationEnabled(String babyUid, boolean enabled) {
        //If Firebase enabled, backup settings to it.
        String settingKeyPostfix = getFirebaseAdapter().updateSingleActionNotificationEnabled(babyUid, enabled);
        if (isFirebaseEnabled()) {
            BabySetting setting = getFirebaseAdapter().getBabySettingFromMap(babyUid, settingKeyPostfix);
            getFirebaseAdapter().saveBabySetting(FirebaseAuthMgr.getInstance().getUserUid(), babyUid, settingKeyPostfix, setting);
        }
    }

    /**
     * The two Firebase writes are wrapped between addToMap and removeFromMap with the same tag, so
     * the pair must stay together around them. The acceptance time goes into the accepted-invites
     * cache. With no uid, no write happens and only a toast is shown, from the dataHandler
     * runnable.
     */
    public void acceptPendingInvite(final String babyUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String uid = FirebaseAuthMgr.getInstance().getUserUid();
                if (uid != null) {
                    String acceptedInviteRef = "TAG_ACCEPT_INVITE";
                    FirebaseConnectionMgr.getInstance().addToMap(acceptedInviteRef);

                    getFirebaseAdapter().updateChildrenAcceptInvite(babyUid, uid);
                    getFirebaseAdapter().addToSignedInUserAcceptedInvitesCacheMap(babyUid, DateTime.now().getMillis());

                    FirebaseConnectionMgr.getInstance().removeFromMap(acceptedInviteRef);
                } else {
                    String error = MyApp.getInstance().getString(R.string.error_occurred_try_again);
                    Static.showToast(error, Toast.LENGTH_SHORT);
                }
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * Uses the same tag bracketing as acceptPendingInvite, but with no uid check. The decline
     * write happens even when the user uid is unavailable.
     */
    public void declinePendingInvite(final String babyUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String declinedInviteRef = "TAG_DECLINE_INVITE";
                FirebaseConnectionMgr.getInstance().addToMap(declinedInviteRef);

                getFirebaseAdapter().updateChildrenDeclineInvite(babyUid);

                FirebaseConnectionMgr.getInstance().removeFromMap(declinedInviteRef);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * The photo name is written straight to the SQLite baby row on dataHandler, with this
     * controller as the callback. No uid or svt stamping takes place here.
     */
    public void saveBabyPhoto(final String babyUid, final String photoName) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getSqliteAdapter().updateBabyPhoto(babyUid, photoName, UiDataCtrl.this);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * deleteBabyAndItsData posts a second runnable onto dataHandler. The local deletion therefore
     * runs only after this runnable finishes, with the cache-clearing flag set to false.
     */
    public void removeSelfFromCaregiversOfBaby(final String babyUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFirebaseAdapter().removeSelfFromCaregiversOfBaby(babyUid);
                deleteBabyAndItsData(babyUid, false);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * An end time of 0 marks a running action, and resume, changeDailyActionSide and
     * stopDailyAction all test it. A side is set only for breastfeeding types: "right" when
     * rightSideBreastfeeding is true, otherwise "left". The write is synchronous.
     */
    public void startNewDailyAction(String daType, String babyUid, boolean rightSideBreastfeeding) {
        DailyAction da = new DailyAction();
        da.setUid(Static.generateRandomUid());
        da.setType(daType);
        da.setBabyUid(babyUid);
        da.setStartMillis(DateTime.now().getMillis());
        da.setEndMillis(0);

        if (DailyActionStatic.isTypeBreastfeeding(daType)) {
            da.setSide(rightSideBreastfeeding ? "right" : "left");
        }

        updateOrCreateDailyActionNow(da);
    }

    /**
     * Only a stopped action (end time not 0) is resumed, and a missing or running one is ignored.
     * The time since it stopped is added to its pause total. For example, if it ended at 10:00:00,
     * it is now 10:05:00 and 60000 ms were already paused, the pause total becomes 360000 and the
     * end time goes back to 0.
     */
    public void resumeDailyAction(String daUid) {
        DailyAction oldDa = getDailyActionFromSqlite(daUid);

        if (oldDa != null && oldDa.getEndMillis() != 0) {
            long pauseDurationMillis = DateTime.now().getMillis() - oldDa.getEndMillis();
            long accumulatedPauseMillis = oldDa.getPauseMillis() + pauseDurationMillis;
            oldDa.setPauseMillis(accumulatedPauseMillis);
            //We do not reset startMillis since this DA is being continued.
            oldDa.setEndMillis(0);

            updateOrCreateDailyActionNow(oldDa);
        }
    }

    public void changeDailyActionSide(String daUid) {
        AppLog.d("daUid: " + daUid);
        DailyAction oldDa = getDailyActionFromSqlite(daUid);

        //Only a running DA can change sides: it is stopped and continued as a new DA on the other side.
        if (oldDa != null && oldDa.getEndMillis() == 0) {
            oldDa.setEndMillis(DateTime.now().getMillis());
            // The first save stores the stopped action under its original uid. The same object is
            // then given a fresh uid, so the second save creates a new row instead of overwriting
            // the stopped one.
            updateOrCreateDailyActionNow(oldDa);

            oldDa.setUid(Static.generateRandomUid());
            oldDa.setStartMillis(DateTime.now().getMillis());
            oldDa.setEndMillis(0);
            oldDa.setPauseMillis(0);
            // Any side other than "left", "right" included, becomes "left".
            oldDa.setSide(oldDa.getSide().equals("left") ? "right" : "left");
            oldDa.setNotes("");

            updateOrCreateDailyActionNow(oldDa);

            // The event carries the new action's uid, baby and side, not those of the stopped row.
            EventBus.getDefault().post(new DASideChangedFromNotificationEvent(oldDa.getUid(), oldDa.getBabyUid(), oldDa.getSide()));
        }
    }

    /**
     * The only precondition is that the row exists. An action that was already stopped gets its
     * end time overwritten with the current time.
     */
    public void stopDailyAction(String daUid) {
        DailyAction oldDa = getDailyActionFromSqlite(daUid);
        if (oldDa != null) {
            oldDa.setEndMillis(DateTime.now().getMillis());
            updateOrCreateDailyActionNow(oldDa);
        }
    }

    public void saveToSignedInUserInfo() {
        getFirebaseAdapter().saveToSignedInUserInfo();
    }

    /**
     * This method, removeSentInvite and removeUserFromCaregiversList only queue a single Firebase
     * adapter call on dataHandler, and nothing local is changed here.
     */
    public void setUserAsPrimaryCaregiverInFirebase(final String babyUid, final String userUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFirebaseAdapter().setUserAsPrimaryCaregiver(babyUid, userUid);
            }
        };

        dataHandler.post(runnable);
    }

    public void removeSentInvite(final String babyUid, final String invitedEmailAddress) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFirebaseAdapter().updateChildrenRemoveSentInvite(babyUid, invitedEmailAddress);
            }
        };

        dataHandler.post(runnable);
    }

    public void removeUserFromCaregiversList(final String babyUid, final String userUid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFirebaseAdapter().removeUserFromCaregiversList(babyUid, userUid);
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * The checks run in order on the caller's thread, and the first one that fails shows its own
     * toast and returns false. For example, a valid address equal to the signed-in user's email
     * never reaches the caregiver check. A return of true means only that the invite write was
     * queued, not that it was written.
     */
    public boolean checkEmailAndSendInviteToCaregiver(Context ctx, final String babyUid, final String email) {
        if (!Static.isValidEmail(email)) {
            Static.showToast(ctx.getString(R.string.invalid_email_address), Toast.LENGTH_SHORT);
            return false;

        } else if (email.equals(FirebaseAuthMgr.getInstance().getUserEmail())) {
            Static.showToast(ctx.getString(R.string.cannot_invite_yourself), Toast.LENGTH_SHORT);
            return false;

        } else if (getFirebaseAdapter().isUserAlreadyCaregiver(babyUid, email)) {
            Static.showToast(ctx.getString(R.string.caregiver_already_exists), Toast.LENGTH_SHORT);
            return false;

        } else if (getFirebaseAdapter().userAlreadyHasPendingInvite(babyUid, email)) {
            Static.showToast(ctx.getString(R.string.invite_already_sent), Toast.LENGTH_SHORT);
            return false;

        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getFirebaseAdapter().updateChildrenAddNewPendingInvite(babyUid, email);
                }
            };

            dataHandler.post(runnable);
            return true;
        }
    }

    /**
     * Going online is allowed before authentication is attempted, and the status event is posted
     * last, after that attempt has been started.
     */
    public void onUserSignInSuccess() {
        FirebaseConnectionMgr.getInstance().setGoOnlineAllowed(true);

        AppLog.d("isAuthenticated(): " + FirebaseAuthMgr.getInstance().isAuthenticated());
        if (!FirebaseAuthMgr.getInstance().isAuthenticated()) {
            UserMgr.getInstance().authenticateWithFirebase();
        }

        EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
    }

    /**
     * The status event is posted before Firebase is unauthenticated.
     */
    public void onUserSignInFailed() {
        EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
        FirebaseAuthMgr.getInstance().unauthenticateFirebase();
    }

    public void setSignedInUserRef(String babyRef) {
        getFirebaseAdapter().setSignedInUserRef(babyRef);
    }

    public boolean isSignedInUserBabyCreator(String babyUid) {
        return getFirebaseAdapter().isSignedInUserBabyCreator(babyUid);
    }

    public boolean isSignedInUserBabyCaregiver(String babyUid) {
        return getFirebaseAdapter().isSignedInUserBabyCaregiver(babyUid);
    }

    public boolean isNotificationsEnabled(String babyUid) {
        return getFirebaseAdapter().isNotificationsEnabled(babyUid);
    }

    public boolean isStickyNotificationEnabledForDaType(String babyUid, String daType) {
        return getFirebaseAdapter().isStickyNotificationEnabledForDaType(babyUid, daType);
    }

    public boolean isQuickAddNotificationEnabled(String babyUid) {
        return getFirebaseAdapter().isQuickAddNotificationEnabled(babyUid);
    }

    public void addFirebaseUiListeners() {
        getFirebaseAdapter().addFirebaseUiListeners();
    }

    public void removeFirebaseUiListeners() {
        getFirebaseAdapter().removeFirebaseUiListeners();
    }

    /**
     * The UI and data listeners are removed and going online is disallowed before the restore, and
     * this happens only when signed in or authenticated. onUserSignInSuccess is the shown path
     * that allows going online again. Clearing handler drops any snapshot applications still
     * queued, so they cannot run against the restored data.
     */
    public void restoreDataFromBackupFile(final String backupFilePath) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (UserMgr.getInstance().isSignedIn() || FirebaseAuthMgr.getInstance().isAuthenticated()) {
                    getFirebaseAdapter().removeFirebaseUiListeners();
                    removeFirebaseDataListenersForAllBabies();

                    FirebaseConnectionMgr.getInstance().setGoOnlineAllowed(false);
                }

                handler.removeCallbacksAndMessages(null);
                AsyncsMgr.getInstance().cancelDaNotificationsAsync();

                getSqliteAdapter().restoreDataFromBackupFile(backupFilePath);
            }
        };

        dataHandler.post(runnable);
    }

    public void recreateFirebaseDataInstance() {
        getFirebaseAdapter().recreateFirebaseDataInstance();
    }

    /**
     * Follows the same map-then-upload pattern as the other settings, but runs on dataHandler. The
     * sticky notification is updated in the adapter's map even when Firebase is disabled.
     */
    public void updateOrCreateStickyNotification(final String babyUid, final String daType, final StickyNotification stickyNotification) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //If Firebase enabled, backup settings to it.
                String settingKeyPostfix = getFirebaseAdapter().updateOrCreateStickyNotification(babyUid, daType, stickyNotification);
                if (isFirebaseEnabled()) {
                    BabySetting setting = getFirebaseAdapter().getBabySettingFromMap(babyUid, settingKeyPostfix);
                    getFirebaseAdapter().saveBabySetting(FirebaseAuthMgr.getInstance().getUserUid(), babyUid, settingKeyPostfix, setting);
                }
            }
        };

        dataHandler.post(runnable);
    }

    /**
     * An existing reminder keeps its other fields, and only the interval and repeat flag change.
     * Otherwise a new Reminder is built from the type, interval and repeat flag. Both paths save
     * through updateOrCreateReminder.
     */
    public void updateReminderInterval(String babyUid, String daType, long intervalInMillis, boolean repeat) {
        Reminder reminder = getReminderForDaType(babyUid, daType);
        if (reminder != null) {
            reminder.setMillis(intervalInMillis);
            reminder.setRepeat(repeat);

        } else {
            reminder = new Reminder(daType, intervalInMillis, repeat);
        }

        updateOrCreateReminder(babyUid, daType, reminder);
    }

    /**
     * Does nothing when no reminder exists for the type. Otherwise the disabled reminder is saved
     * and then its scheduled alarm is cancelled.
     */
    public void disableReminder(String babyUid, String daType) {
        Reminder reminder = getReminderForDaType(babyUid, daType);
        if (reminder != null) {
            reminder.setEnabled(false);
            updateOrCreateReminder(babyUid, daType, reminder);

            ReminderAlarm.cancelReminder(MyApp.getInstance(), babyUid, daType);
        }
    }

    public Map.Entry<String, BabySetting> getBabyNotificationsSetting(String babyUid) {
        return getFirebaseAdapter().getBabyNotificationsSetting(babyUid);
    }

    public Map<String, Integer> getTodayDaCountsMapFromSqlite(String babyUid, ArrayList<String> daTypesArrayList) {
        // The window runs from local midnight to 59 seconds past now. For example, at 14:30:10 it
        // covers 00:00:00 to 14:31:09 of the same day. Whether the ends are inclusive is up to
        // getDaCountsMapForPeriod.
        long todayStartMillis = DateTime.now().withTimeAtStartOfDay().getMillis();
        long todayEndMillis = DateTime.now().plusSeconds(59).getMillis();

        //Get today's DA counts map.
        return getSqliteAdapter().getDaCountsMapForPeriod(babyUid, daTypesArrayList, todayStartMillis, todayEndMillis);
    }

    /**
     * Unlike the user saves, sample generation is posted to handler, not dataHandler, so it is
     * ordered with the snapshot applications rather than with the saves.
     */
    public void generateSampleDailyActions(final Baby sampleBaby, final int count, final boolean randomNotes) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getSqliteAdapter().generateSampleDailyActions(sampleBaby, count, randomNotes);
            }
        };

        handler.post(runnable);
    }

    /**
     * The daily actions and growth of each baby in SQLite are truncated in Firebase first, and the
     * screenshot sample data is generated afterwards, all within one handler runnable.
     */
    public void generateSampleDataForScreenshots() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ArrayList<Baby> babiesList = getSqliteAdapter().getBabiesList();
                for (Baby baby : babiesList) {
                    getFirebaseAdapter().truncateDailyActionsAndGrowthForBaby(baby.getUid());
                }

                getSqliteAdapter().generateSampleDataForScreenshots();
            }
        };

        handler.post(runnable);
    }
}
