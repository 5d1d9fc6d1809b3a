/*
 * Fills the quick-add notification for one baby with its name, photo and a row of tiles. There is
 * one QuickAddDaTypeRemoteView per configured type, in configured order, and each is given that
 * type's latest action and today's count from the two maps.
 */
package com.ralrizo.babydaybook.notifications.remoteviews;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.remoteviews.BaseBabyRelatedRemoteView;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;

import java.util.ArrayList;
import java.util.Map;

public class QuickAddNotificationRemoteView extends BaseBabyRelatedRemoteView {

    public QuickAddNotificationRemoteView(String packageName, Baby baby, Map<String, DailyAction> lastDaByType, Map<String, Integer> todayCounts) {
        super(packageName, R.layout.remote_quick_add_notification, baby);

        setupBabyNameText(baby.getName());
        setupBabyPhoto(baby.getPhotoBytes());

        // Cleared first so that the row holds only the tiles added below.
        removeAllViews(R.id.da_types_line);

        ArrayList<String> daTabsList = BabyStatic.getDaTypesConfigList(baby);
        for (int i = 0; i < daTabsList.size(); i++) {
            // At most five tiles are added, and types after the fifth are not shown.
            if (i == 5) {
                break;
            }

            String daType =
                    daTabsList.get(i);
            // A type missing from the maps gets no last action and a count of 0.
            DailyAction lastDa = lastDaByType.containsKey(daType) ? lastDaByType.get(daType) : null;
            int todayCount = todayCounts.containsKey(daType) ? todayCounts.get(daType) : 0;

            addView(R.id.da_types_line, new QuickAddDaTypeRemoteView(packageName, daType, baby, lastDa, todayCount));
        }
    }
}
