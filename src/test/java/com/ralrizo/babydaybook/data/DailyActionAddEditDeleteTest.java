/*
 * Drives a bottle daily action through add, edit and delete with UiDataCtrl, checking the change
 * events and isDaOverlapping. The overlap checks run against the stored 10:00 to 11:00 bottle.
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

/**
 * Adds, edits and deletes a daily action through the app's controller, with the overlap check the
 * add/edit dialog makes.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyActionAddEditDeleteTest {

    @Test
    public void addEditDeleteDailyActionWithOverlapCheck() {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // Created after the baby is saved, so only daily action events are counted.
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();
        // 10:00 today; hour is one hour in milliseconds.
        long start = DateTime.now().withTimeAtStartOfDay().plusHours(10).getMillis();
        long hour = 3600000;

        DailyAction da = new DailyAction("da1", baby.getUid());
        da.setType("bottle");
        da.setStartMillis(start);
        da.setEndMillis(start + hour);
        da.setVolume(120);
        ctrl.updateOrCreateDailyAction(da);
        DataTestUtil.flush();
        assertEquals(120, ctrl.getDailyActionFromSqlite("da1").getVolume(), 0);
        assertEquals(1, recorder.of(DaOrGroupDataChangedEvent.class).size());

        // The second stored bottle group.
        Group formula = ctrl.getGroupsListFromSqlite(baby.getUid(), "bottle").get(1);
        da.setNotes("warm");
        da.setGroupUid(formula.getUid());
        ctrl.updateOrCreateDailyAction(da);
        DataTestUtil.flush();
        DailyAction edited = ctrl.getDailyActionWithGroupTitleFromSqlite("da1");
        assertEquals("warm", edited.getNotes());
        assertEquals(formula.getTitle(), edited.getGroupTitle());
        // Saving the same uid again updates the row instead of adding one.
        assertEquals(1, ctrl.getDailyActionsCountFromSqlite());

        // 10:30 to 12:00 overlaps; a null uid leaves no stored action out.
        assertTrue(ctrl.isDaOverlapping(baby.getUid(), null, "bottle", start + hour / 2, start + hour * 2));
        // 9:00 to one millisecond past 10:00 overlaps by that one millisecond; an empty uid also
        // leaves nothing out here.
        assertTrue(ctrl.isDaOverlapping(baby.getUid(), "", "bottle", start - hour, start + 1));
        // Passing da1 leaves the action itself out, so its own range does not overlap.
        assertFalse(ctrl.isDaOverlapping(baby.getUid(), "da1", "bottle", start, start + hour));
        // Ranges that only touch at 11:00, or at 10:00 on the next check, do not overlap.
        assertFalse(ctrl.isDaOverlapping(baby.getUid(), null, "bottle", start + hour, start + hour * 2));
        assertFalse(ctrl.isDaOverlapping(baby.getUid(), null, "bottle", start - hour, start));
        // Only actions of the same type are compared.
        assertFalse(ctrl.isDaOverlapping(baby.getUid(), null, "food", start, start + hour));

        recorder.events.clear();
        ctrl.deleteDailyAction("da1");
        DataTestUtil.flush();
        assertNull(ctrl.getDailyActionFromSqlite("da1"));
        // The delete posts one change event.
        assertEquals(1, recorder.of(DaOrGroupDataChangedEvent.class).size());
    }
}
