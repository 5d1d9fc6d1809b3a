/*
 * Drives PrefsMgr.setPrefActiveBabyUid over two saved babies, counting ActiveBabyChangedEvent
 * posts with an EventRecorder. An explicit uid is stored and counts as one event. A null uid falls
 * back to Adam, the first by name, and counts as a second. Deleting both babies adds exactly one
 * more event. A null uid with no babies left stores nothing and posts no event.
 */
package com.ralrizo.babydaybook.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.events.ActiveBabyChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting the active baby stores its uid and tells the screens; with no uid given, the first baby
 * by name is taken, and with no baby at all nothing is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveBabyPrefTest {

    @Test
    public void setActiveBabyStoresItAndPostsEvent() {
        PrefsMgr prefs = PrefsMgr.getInstance();
        DataTestUtil.saveBaby("Zoe", "girl");
        DataTestUtil.saveBaby("Adam", "boy");
        // The recorder counts only events posted after it is created, so the counts start from
        // zero here.
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();

        prefs.setPrefActiveBabyUid("zoe_uid", true);
        assertEquals("zoe_uid", prefs.prefs.getString(PrefsMgr.PREF_ACTIVE_BABY_UID, null));
        assertTrue(prefs.isItActiveBaby("zoe_uid"));
        assertEquals(1, recorder.of(ActiveBabyChangedEvent.class).size());

        prefs.setPrefActiveBabyUid(null, true);
        // "Adam" sorts before "Zoe", so the null fallback picks adam_uid.
        assertEquals("adam_uid", prefs.getPrefActiveBabyUid());
        assertEquals(2, recorder.of(ActiveBabyChangedEvent.class).size());

        MyApp.getInstance().uiDataCtrl.deleteBabyAndItsData("adam_uid", false);
        MyApp.getInstance().uiDataCtrl.deleteBabyAndItsData("zoe_uid", false);
        // The deletes finish on data threads; flush waits for them before events are counted.
        DataTestUtil.flush();
        // Deleting the active baby made the other one active, then none was left.
        assertEquals(3, recorder.of(ActiveBabyChangedEvent.class).size());
        prefs.setPrefActiveBabyUid(null, true);
        assertNull(prefs.getPrefActiveBabyUid());
        assertFalse(prefs.isItActiveBaby("adam_uid"));
        // Still 3: with no baby left, the null fallback posts nothing.
        assertEquals(3, recorder.of(ActiveBabyChangedEvent.class).size());
    }
}
