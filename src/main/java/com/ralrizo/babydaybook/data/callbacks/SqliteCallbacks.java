/*
 * Declares the listeners through which SQLite-side data operations report their outcomes: nested
 * interfaces carry per-entity results for babies, groups, daily actions and growth, while the
 * outer methods report a batch daily-action update and backup restore success or failure.
 */
package com.ralrizo.babydaybook.data.callbacks;

import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.data.models.Growth;

public interface SqliteCallbacks {

    interface BabiesCallback {
        /**
         * Two flags: whether the deletion succeeded and whether the baby was the current one.
         */
        void onDeleteBabyAndItsDataTransactionCompleted(Baby baby, boolean deleted, boolean isCurrentBaby);

        void onBabyUpdated(Baby baby, boolean updated);
    }

    interface GroupsCallback {
        void onGroupUpdated(Group group, boolean updated);
        void onDeleteGroupAndUpdateDailyActionsTransactionCompleted(String groupId, String groupName, boolean deleted);
    }

    interface DailyActionsCallback {
        void onDailyActionUpdated(DailyAction dailyAction);
        void onDailyActionDeleted(String babyId, String dailyActionId, boolean deleted);
    }

    interface GrowthCallback {
        void onGrowthUpdated(Growth growth, boolean updated);
        void onGrowthDeleted(String babyId, String growthId, boolean deleted);
    }

    /**
     * Receives only a count, not the updated rows.
     */
    void onUpdateDailyActionsTransactionCompleted(int updatedCount);

    void onRestoreDataFromBackupFileFailed(String errorMsg);

    void onRestoreDataFromBackupFileSuccessful();
}
