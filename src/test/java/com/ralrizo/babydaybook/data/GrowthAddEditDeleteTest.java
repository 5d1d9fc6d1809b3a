/*
 * Adds two growth records, edits one and deletes it, all through UiDataCtrl. Each phase flushes
 * before reading SQLite, and GrowthDataChangedEvent is counted once per write. It also checks
 * which record counts as the latest.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.events.GrowthDataChangedEvent;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adds, edits and deletes growth records through the app's controller. */
@RunWith(RobolectricTestRunner.class)
public class GrowthAddEditDeleteTest {

    @Test
    public void addEditDeleteGrowth() {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();
        DateTime today = DateTime.now().withTimeAtStartOfDay();

        // Both saves are queued before a single flush. The record dated 20 days back is older than
        // the one dated today.
        ctrl.updateOrCreateGrowth(growth("gr1", baby, today.minusDays(20), 3.4));
        Growth newer = growth("gr2", baby, today, 4.1);
        ctrl.updateOrCreateGrowth(newer);
        DataTestUtil.flush();
        assertEquals(2, ctrl.getGrowthList(baby.getUid()).size());
        // gr2 is both the later date and the later save.
        assertEquals("gr2", ctrl.getLastGrowthFromSqlite(baby.getUid()).getUid());
        assertEquals(2, recorder.of(GrowthDataChangedEvent.class).size());

        // The same object is saved again, so its weight of 4.1 must survive alongside the new
        // height and notes.
        newer.setHeight(55.5);
        newer.setNotes("check-up");
        ctrl.updateOrCreateGrowth(newer);
        DataTestUtil.flush();
        Growth edited = ctrl.getGrowthFromSqlite("gr2");
        assertEquals(55.5, edited.getHeight(), 0);
        assertEquals("check-up", edited.getNotes());
        assertEquals(4.1, edited.getWeight(), 0);

        // Cleared so only the delete's event is counted.
        recorder.events.clear();
        ctrl.deleteGrowth("gr2");
        DataTestUtil.flush();
        assertNull(ctrl.getGrowthFromSqlite("gr2"));
        // With gr2 gone, the record from 20 days back becomes the latest.
        assertEquals("gr1", ctrl.getLastGrowthFromSqlite(baby.getUid()).getUid());
        assertEquals(1, recorder.of(GrowthDataChangedEvent.class).size());
    }

    /**
     * Sets no height or head size. Notes are "" rather than null.
     */
    private static Growth growth(String uid, Baby baby, DateTime date, double weight) {
        Growth growth = new Growth();
        growth.setUid(uid);
        growth.setBabyUid(baby.getUid());
        growth.setDateMillis(date.getMillis());
        growth.setWeight(weight);
        growth.setNotes("");
        return growth;
    }
}
