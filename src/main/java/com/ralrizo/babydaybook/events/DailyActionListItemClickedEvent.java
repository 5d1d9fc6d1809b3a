/*
 * Carries one DailyAction in a final field; the constructor stores the given reference, so the
 * object is shared with the sender.
 */
package com.ralrizo.babydaybook.events;

import com.ralrizo.babydaybook.data.models.DailyAction;

public class DailyActionListItemClickedEvent {

    public final DailyAction dailyAction;

    public DailyActionListItemClickedEvent(DailyAction dailyAction) {
        this.dailyAction = dailyAction;
    }
}
