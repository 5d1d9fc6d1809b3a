/*
 * Builds the quick-add notification for one baby: the name and photo from the base class helpers,
 * then a row of item views, one per daily action type. Each item view carries its own click
 * intent.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.content.Context;

import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.models.QuickAddNotificationDetails;
import com.ralrizo.plugins.baby_daybook_notifications.models.QuickAddNotificationItem;

public class QuickAddNotificationRemoteView extends BaseBabyRelatedRemoteView {

    public QuickAddNotificationRemoteView(Context context, QuickAddNotificationDetails details) {
        super(context, R.layout.quick_add_notification, details.getBaby());

        setupBabyNameText(details.getBaby().getName());
        setupBabyPhoto(details.getBaby().getPhotoBytes());

        // Clearing the container first means the row holds only the views added below, in list
        // order. An empty list leaves it empty.
        removeAllViews(R.id.da_types_line);
        for (int i = 0; i < details.getQuickAddNotificationItems().size(); i++) {
            // Show at most five daily action types
            if (i == 5) {
                break;
            }

            QuickAddNotificationItem quickAddNotificationItem = details.getQuickAddNotificationItems().get(i);

            QuickAddNotificationItemRemoteView quickAddNotificationItemRemoteView
                    = new QuickAddNotificationItemRemoteView(context,
                    details.getBaby().getUid(), quickAddNotificationItem);
            addView(R.id.da_types_line, quickAddNotificationItemRemoteView);
        }
    }

}
