/*
 * Seeds one baby with three actions that differ in type or day, and opens the main activity only
 * as a lifecycle owner for observers. It then drives ExportToFileViewModel by hand: the loaded
 * baby is forwarded into the export live data, the type and date filters are set, and the live
 * data must emit an HTML file. The file must contain the baby's name and the in-range bottle note,
 * but neither the diaper note nor the out-of-range bottle note.
 */
package com.ralrizo.babydaybook.exporttofile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The view model exports only the baby's actions of the chosen type inside the date range. */
@RunWith(RobolectricTestRunner.class)
public class ExportToHtmlTest {

    @Test
    public void exportHoldsFilteredActionsOfTheRange() throws Exception {
        final Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        saveDa(baby, "bottle", today.minusDays(2), "milkinrange");
        saveDa(baby, "diaper_change", today.minusDays(2), "diaperinrange");
        saveDa(baby, "bottle", today.minusDays(10), "milkbefore");
        // Set before the activity is built, since the activity is created during setup().
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();

        ExportToFileViewModel viewModel = new ExportToFileViewModel();
        final ExportToFileLiveData export = viewModel.getLiveData();
        final File[] html = new File[1];
        // Observers attach before the baby uid is set, so no emission is missed. The emitted file
        // goes into a one-slot array because a local captured by the anonymous class must be
        // effectively final.
        export.observe(main, new LiveDataObserver<File>() {
            @Override
            public void onChanged(File file) {
                html[0] = file;
            }
        });
        viewModel.getBabyLiveData().observe(main, new LiveDataObserver<Baby>() {
            @Override
            public void onChanged(Baby loaded) {
                export.setBaby(loaded);
            }
        });
        // Loading this uid makes the baby observer call setBaby. Together with the type and range
        // set below, this gives the export what it needs to write the file.
        viewModel.getBabyLiveData().setBabyUid(baby.getUid(), true);
        export.setDaTypeFilter("bottle");
        export.setDateRange(today.minusDays(5), today);
        // Polls up to 100 rounds of 50 ms, about five seconds, flushing pending work each round
        // until a file arrives.
        for (int i = 0; i < 100 && html[0] == null; i++) {
            Thread.sleep(50);
            DataTestUtil.flush();
        }

        assertNotNull(html[0]);
        String text = new String(Files.readAllBytes(html[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<b>Emma</b>"));
        assertTrue(text.contains("milkinrange"));
        assertTrue(text.contains("background-color:#24A7E7;"));
        assertFalse(text.contains("diaperinrange"));
        assertFalse(text.contains("milkbefore"));
    }

    private static void saveDa(Baby baby, String type, DateTime start, String notes) {
        // The uid joins type and start millis, so each type and day pair gives a distinct action.
        DailyAction da = new DailyAction(type + start.getMillis(), baby.getUid());
        da.setType(type);
        // Nine hours after midnight keeps each action inside its day. The minusDays(2) actions
        // fall inside the five-day range and the minusDays(10) one falls outside it.
        da.setStartMillis(start.plusHours(9).getMillis());
        da.setNotes(notes);
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(da);
        DataTestUtil.flush();
    }
}
