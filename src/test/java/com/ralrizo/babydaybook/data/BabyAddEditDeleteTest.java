/*
 * Checks the baby lifecycle through UiDataCtrl. Adding a baby stores it with its default groups,
 * an update renames it, and deleting removes the baby together with its daily actions, growth
 * entries and groups. An EventRecorder counts the change events posted along the way, and each
 * write is flushed before its result is read back.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.GrowthDataChangedEvent;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adds, renames and deletes a baby through the app's controller; its data goes with it. */
@RunWith(RobolectricTestRunner.class)
public class BabyAddEditDeleteTest {

    @Test
    public void addEditDeleteBabyWithItsData() {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        // Created before the baby is saved, so the creation event is recorded.
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();

        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        assertEquals("Emma", ctrl.getBabyFromSqlite(baby.getUid()).getName());
        // A new baby gets the default groups, e.g. five foods.
        assertEquals(5, ctrl.getGroupsListFromSqlite(baby.getUid(), "food").size());
        // The first baby event carries the new baby's uid.
        assertEquals(baby.getUid(), recorder.of(BabyDataChangedEvent.class).get(0).babyUid);

        baby.setName("Emily");
        ctrl.updateOrCreateBaby(baby);
        DataTestUtil.flush();
        assertEquals("Emily", ctrl.getBabyFromSqlite(baby.getUid()).getName());
        assertEquals(1, ctrl.getBabiesCountFromSqlite());
        // One event for creating the baby and one for the rename.
        assertEquals(2, recorder.of(BabyDataChangedEvent.class).size());

        DailyAction da = new DailyAction("da1", baby.getUid());
        da.setType("bath");
        da.setStartMillis(DateTime.now().minusHours(1).getMillis());
        da.setEndMillis(DateTime.now().getMillis());
        ctrl.updateOrCreateDailyAction(da);
        Growth growth = new Growth();
        growth.setUid("g1");
        growth.setBabyUid(baby.getUid());
        growth.setWeight(4.2);
        growth.setNotes("");
        ctrl.updateOrCreateGrowth(growth);
        DataTestUtil.flush();
        // One daily action and one growth entry now belong to the baby.
        assertEquals(1, ctrl.getBabyDaCountFromSqlite(baby.getUid()));
        assertEquals(1, ctrl.getGrowthList(baby.getUid()).size());

        // Cleared so that only the events of the delete are counted below.
        recorder.events.clear();
        ctrl.deleteBabyAndItsData(baby.getUid(), false);
        DataTestUtil.flush();
        assertNull(ctrl.getBabyFromSqlite(baby.getUid()));
        // The count is over all daily actions, so none remain for any baby.
        assertEquals(0, ctrl.getDailyActionsCountFromSqlite());
        assertNull(ctrl.getGrowthFromSqlite("g1"));
        assertTrue(ctrl.getGroupsListFromSqlite(baby.getUid(), "food").isEmpty());
        assertEquals(baby.getUid(), recorder.of(BabyDataChangedEvent.class).get(0).babyUid);
        // The delete posts one daily action or group event and one growth event.
        assertEquals(1, recorder.of(DaOrGroupDataChangedEvent.class).size());
        assertEquals(1, recorder.of(GrowthDataChangedEvent.class).size());
    }
}
