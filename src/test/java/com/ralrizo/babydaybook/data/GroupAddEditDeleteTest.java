/*
 * Checks the group lifecycle through UiDataCtrl. It creates a food group, tests the
 * duplicate-title check, renames the group while a daily action points at it, then deletes it.
 * After each phase it flushes, reads SQLite, and counts DaOrGroupDataChangedEvent. Clearing the
 * recorder between phases keeps the delete's count separate.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adds, renames and deletes a group; deleting it ungroups its daily actions. */
@RunWith(RobolectricTestRunner.class)
public class GroupAddEditDeleteTest {

    @Test
    public void addEditDeleteGroup() {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();

        Group group = new Group("grp1", "Rice");
        group.setBabyUid(baby.getUid());
        group.setDaType("food");
        ctrl.updateOrCreateGroup(group);
        DataTestUtil.flush();
        // The count of six includes food groups that were already there, not only the one this
        // test added.
        assertEquals(6, ctrl.getGroupsListFromSqlite(baby.getUid(), "food").size());
        // The dialog refuses a second group of the same title, in any case.
        assertTrue(ctrl.sameGroupExistsInSqlite("new", baby.getUid(), "food", "rice"));
        // Passing the group's own uid with its own title is not a duplicate, so editing a group
        // without changing its title stays allowed.
        assertFalse(ctrl.sameGroupExistsInSqlite("grp1", baby.getUid(), "food", "Rice"));

        // The rename and the daily action are flushed together, so the action's group title is
        // read after the rename is stored.
        group.setTitle("Porridge");
        ctrl.updateOrCreateGroup(group);
        DailyAction da = new DailyAction("da1", baby.getUid());
        da.setType("food");
        da.setStartMillis(DateTime.now().getMillis());
        da.setEndMillis(DateTime.now().getMillis());
        da.setGroupUid("grp1");
        ctrl.updateOrCreateDailyAction(da);
        DataTestUtil.flush();
        assertEquals("Porridge", ctrl.getGroupFromSqlite("grp1").getTitle());
        assertEquals("Porridge", ctrl.getDailyActionWithGroupTitleFromSqlite("da1").getGroupTitle());
        // One event per controller write: the create, the rename and the daily action save.
        assertEquals(3, recorder.of(DaOrGroupDataChangedEvent.class).size());

        // Cleared so the next count covers only the delete.
        recorder.events.clear();
        ctrl.deleteGroupAndUpdateDailyActions("grp1");
        DataTestUtil.flush();
        assertNull(ctrl.getGroupFromSqlite("grp1"));
        DailyAction ungrouped = ctrl.getDailyActionFromSqlite("da1");
        // The action stays in SQLite with an empty group uid rather than null, and its svt is -2.
        assertEquals("", ungrouped.getGroupUid());
        assertEquals(-2L, (long) ungrouped.getSvt());
        // Removing the group and rewriting its daily actions yields a single event.
        assertEquals(1, recorder.of(DaOrGroupDataChangedEvent.class).size());
    }
}
