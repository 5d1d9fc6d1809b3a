/*
 * Builds an in-memory list of release entries and immediately renders it into the given container
 * as plain TextViews. The constructor fills the list newest first and then calls populateViews, so
 * the views exist as soon as construction returns. Each release becomes a bold header line
 * followed by one view per note line. Construct it on the UI thread when the container is
 * attached, because it adds child views.
 */
package com.ralrizo.babydaybook;

import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Changelog {

    /**
     * Held in insertion order, which is also the display order. Only populateViews reads it.
     */
    private ArrayList<Release> entries;

    public Changelog(ViewGroup container) {
        // Today at midnight in the default zone. Each entry swaps in its own year, month and day
        // with withDate, which keeps the midnight time, so only the date part matters once
        // formatted. Joda months are 1-based, so the middle argument is the calendar month as
        // read.
        DateTime dateTime = DateTime.now().withTimeAtStartOfDay();

        entries = new ArrayList<>();
        // Newest release first, so the first add ends up at the top of the container. Within a
        // note string, "\n" separates lines that become separate views.
        entries.add(new Release("3.2.10", dateTime.withDate(2018, 11, 10),
                "A major app update and iOS version is coming!\nIn the meantime, we're fixing bugs and making some minor improvements for the current version."));
        entries.add(new Release("3.1.39", dateTime.withDate(2018, 7, 12),
                "Added option to compare babies in growth window;\nAdded Arabic, Chinese Simplified, Korean and Romanian languages;\nPerformance improvements and bug fixes."));
        entries.add(new Release("3.0.18", dateTime.withDate(2017, 11, 21),
                "Redesigned user interface;\nQuicker access to baby profiles in sidebar;\nHighly improved statistics window;\nRedesigned timeline window;\nAdded timeline rotate option;\nEnable daily timeline and change its style in settings;\nDaily summary now has a mini version;\nFilter list by multiple activity types;\nShows time intervals between the same type activities;\nAdded light theme;\nAdded Armenian and Serbian languages;\nSupport for Android Oreo;\nFixes and improvements."));
        entries.add(new Release("2.8.7", dateTime.withDate(2017, 7, 31),
                "Added highly customizable sticky (lock screen) notification widgets;\nPro features partially unlocked in free version;\nShows unsynced daily activities indicator in the list;\nAdded Tamil and Tamil (India) languages;\nFixes and improvements."));
        entries.add(new Release("2.7.12", dateTime.withDate(2017, 5, 19),
                "New app icon;\nAdded reminders;\nWHO Growth charts extended to show 5 years;\nDate/Time picker in one window;\nInvite friends to give Pro version discount to them and yourself;\nAdded Greek language;\nFixes and improvements."));
        entries.add(new Release("2.6.6", dateTime.withDate(2017, 3, 27),
                "Try Pro features for Free!\nNew beautiful colored icons;\nMore attractive UI design;\nAutomatic units conversion (enable in baby edit window);\nFixes and improvements."));
        entries.add(new Release("2.5.17", dateTime.withDate(2017, 3, 13),
                "Fixed and improved data sync;\nCaregiver can see baby's caregivers list;\nReduced battery usage;\nAdded Estonian language;\nFixes and improvements."));
        entries.add(new Release("2.3.11", dateTime.withDate(2017, 1, 2),
                "Sends invitation emails to new caregivers;\nAlways visible action buttons in active notifications;\nAdded Ukrainian language;\nFixes and improvements."));
        entries.add(new Release("2.2.0", dateTime.withDate(2016, 11, 11),
                "Action buttons in active notifications;\nFixes and improvements."));
        entries.add(new Release("2.1.0", dateTime.withDate(2016, 9, 30),
                "Change baby's primary caregiver;\nEach caregiver can manage activity icons;\nTurn off background sync;\nFixes and improvements."));
        entries.add(new Release("2.0.19", dateTime.withDate(2016, 6, 13),
                "Syncs data even the app is in background;\nFixes and improvements."));
        entries.add(new Release("2.0.16", dateTime.withDate(2016, 6, 6),
                "Sync data with Firebase using Google/Facebook sign in (the latest version of Google Play Services is required);\nAdd multiple caregivers for each baby;\nShows baby photo in active notifications;\nFixes and improvements."));
        entries.add(new Release("1.6.1", dateTime.withDate(2016, 1, 15),
                "Fixes and improvements."));
        entries.add(new Release("1.6.0", dateTime.withDate(2016, 1, 9),
                "Added splash screen;\nPinch to zoom in timeline;\nSave / Share timeline;\nAllows to clean up Dropbox Datastore when full;\nFixes and improvements."));
        entries.add(new Release("1.5.9", dateTime.withDate(2015, 12, 8),
                "Fixes and improvements."));
        // This note has no "\n", so it renders as a single line with its trailing semicolon
        // included.
        entries.add(new Release("1.5.6", dateTime.withDate(2015, 11, 24),
                "Syncs files only when connected to Wi-Fi;"));
        entries.add(new Release("1.5.5", dateTime.withDate(2015, 11, 20),
                "Fixes and improvements."));
        entries.add(new Release("1.5.4", dateTime.withDate(2015, 11, 18),
                "Android Marshmallow support."));
        entries.add(new Release("1.5.3", dateTime.withDate(2015, 11, 12),
                "Change units system for Growth section in settings;\nChange Daily activity icons position in settings;\nFixes and improvements."));
        entries.add(new Release("1.5.2", dateTime.withDate(2015, 11, 11),
                "Added adjusted age growth chart for premature babies;\nAttach photos to forum posts;\nFixes and improvements."));
        entries.add(new Release("1.5.1", dateTime.withDate(2015, 11, 4),
                "Allows to zoom growth chart;\nFixes and improvements."));
        entries.add(new Release("1.5.0", dateTime.withDate(2015, 10, 31),
                "Timeline improvements."));
        entries.add(new Release("1.4.9", dateTime.withDate(2015, 10, 30),
                "Allows to enter growth weight in ounces in Imperial system;\nAllows to leave growth measurement field empty."));
        entries.add(new Release("1.4.8", dateTime.withDate(2015, 10, 30),
                "Fixed growth chart units calculation in Imperial system."));
        entries.add(new Release("1.4.7", dateTime.withDate(2015, 10, 29),
                "Added baby growth tracking;\nAdded Czech and Slovak languages;\nFixes and performance improvements."));
        entries.add(new Release("1.4.6", dateTime.withDate(2015, 7, 28),
                "Added timeline to see baby's patterns (Pro version)."));
        entries.add(new Release("1.4.5", dateTime.withDate(2015, 7, 23),
                "Reported bug fixes."));
        entries.add(new Release("1.4.4", dateTime.withDate(2015, 7, 22),
                "Fixed FC after app update."));
        entries.add(new Release("1.4.3", dateTime.withDate(2015, 7, 22),
                "Added potty activity;\nAdded Turkish language;\nFixes and performance improvements."));
        entries.add(new Release("1.4.2", dateTime.withDate(2015, 7, 6),
                "Fixed issue with breastfeeding end time."));
        entries.add(new Release("1.4.1", dateTime.withDate(2015, 7, 2),
                "Fixed some user reported bugs."));
        entries.add(new Release("1.4.0", dateTime.withDate(2015, 6, 30),
                "Fixed breast pump statistics issue."));
        entries.add(new Release("1.3.9", dateTime.withDate(2015, 6, 29),
                "Fixed baby photo issue (set photo again if not displayed)."));
        entries.add(new Release("1.3.8", dateTime.withDate(2015, 6, 29),
                "Small fix."));
        entries.add(new Release("1.3.7", dateTime.withDate(2015, 6, 28),
                "Small improvements."));
        entries.add(new Release("1.3.6", dateTime.withDate(2015, 6, 27),
                "Improved statistics;\nChange last breastfeeding time counting in settings;\nBug fixes."));
        entries.add(new Release("1.3.5", dateTime.withDate(2015, 5, 27),
                "Shows activity notes in a HTML file."));
        entries.add(new Release("1.3.4", dateTime.withDate(2015, 5, 20),
                "Fixed temperature issue and other small improvements."));
        entries.add(new Release("1.3.3", dateTime.withDate(2015, 5, 19),
                "Fixed portrait baby photo display issue."));
        entries.add(new Release("1.3.2", dateTime.withDate(2015, 5, 18),
                "Choose date and time pickers style in settings (Lollipop only);\nSmall fixes."));
        entries.add(new Release("1.3.1", dateTime.withDate(2015, 5, 17),
                "Export data to a HTML file (Pro version);\nMore Material style;\nChanged date and time pickers style to spinners;\nAdded Hungarian and Norwegian languages;\nOther fixes and improvements."));
        entries.add(new Release("1.3.0", dateTime.withDate(2015, 2, 17),
                "Small fixes."));
        entries.add(new Release("1.2.9", dateTime.withDate(2015, 2, 16),
                "Added statistics (Pro version);\nAllows to hide ongoing notifications;\nFixed forum sign in;\nAdded Latvian and Swedish languages;\nOther fixes and improvements."));
        entries.add(new Release("1.2.8", dateTime.withDate(2014, 12, 28),
                "Fixed incorrect time of last activities on some devices."));
        entries.add(new Release("1.2.7", dateTime.withDate(2014, 12, 24),
                "Dropbox sync is now free!\nAdded forum;\nLock screen orientation;\nAdded Italian and Polish languages;\nImproved performance;\nOther fixes and improvements."));
        entries.add(new Release("1.2.6", dateTime.withDate(2014, 11, 19),
                "Small improvements."));
        entries.add(new Release("1.2.5", dateTime.withDate(2014, 11, 18),
                "Added temperature, tummy time, playtime, walking outside and other activity types;\nAdded groups to all activity types;\nAdded start/stop/resume button;\nImproved sync;\nIncreased app speed;\nUpdated UI icons;\nAdded Danish and Dutch languages;\nFixed date and time pickers bugs;\nOther bug fixes."));
        entries.add(new Release("1.2.4", dateTime.withDate(2014, 10, 21),
                "Fixed FC when updating from 1.1.1 version."));
        entries.add(new Release("1.2.3", dateTime.withDate(2014, 10, 20),
                "Added wet option to diaper change;\nFixed several user reported bugs."));
        entries.add(new Release("1.2.2", dateTime.withDate(2014, 10, 19),
                "Fixed issue with daylight savings time."));
        entries.add(new Release("1.2.1", dateTime.withDate(2014, 10, 18),
                "Small fixes."));
        entries.add(new Release("1.2.0", dateTime.withDate(2014, 10, 18),
                "Added Dropbox sync;\nAdded data Backup & Restore;\nAuto data backup on every app update;\nConfigure activity types for each baby;\nSwitch babies with a single tap;\nInitial change to Material design;\nAdded French, Hebrew, Russian and Spanish languages;\nBug fixes."));
        entries.add(new Release("1.1.1", dateTime.withDate(2014, 7, 5),
                "Calculates breast pump summary separately for left and right side."));
        entries.add(new Release("1.1.0", dateTime.withDate(2014, 7, 4),
                "Added breast pump and drink activities;\nManage drink, food and medicine groups;\nAdded Portuguese language;\nOther small improvements and fixes."));
        entries.add(new Release("1.0.9", dateTime.withDate(2014, 6, 1),
                "Shows time ago since baby woke up;\nAdded German language;\nSmall fixes."));
        entries.add(new Release("1.0.8", dateTime.withDate(2014, 5, 29),
                "We need your help to make Baby Daybook app popular. Follow us on social.example/infantjournal and share it with your friends."));
        entries.add(new Release("1.0.7", dateTime.withDate(2014, 5, 28),
                "Fixed critical app crash."));
        entries.add(new Release("1.0.6", dateTime.withDate(2014, 5, 27),
                "Fixed some user reported bugs."));
        entries.add(new Release("1.0.5", dateTime.withDate(2014, 5, 24),
                "Stability improvements."));
        entries.add(new Release("1.0.4", dateTime.withDate(2014, 5, 23),
                "Fixed several app crashes."));
        entries.add(new Release("1.0.3", dateTime.withDate(2014, 5, 22),
                "Added food and medicine groups;\nFixed user reported bug on tablets."));
        entries.add(new Release("1.0.2", dateTime.withDate(2014, 5, 16),
                "Small fixes."));
        entries.add(new Release("1.0.1", dateTime.withDate(2014, 5, 11),
                "Added Lithuanian language;\nBug fixes."));
        // This is the last add, so the oldest release is rendered at the bottom.
        entries.add(new Release("1.0.0", dateTime.withDate(2014, 5, 4),
                "This is the first release. The app will be updated regularly to give you the best experience. Happy Mother's Day!"));

        // Rendering happens inside the constructor, so every entry must be added before this call.
        populateViews(container);
    }

    private void populateViews(ViewGroup container) {
        TextView tvVersion, tvNote;
        // These values are computed once outside the loop and reused for every view. padding10
        // spaces releases apart and padding2 spaces note lines apart.
        int padding10 = Static.getPixels(10);
        int padding2 = Static.getPixels(2);
        // Full width, with height wrapping the text. This one instance is shared by every header
        // view.
        ViewGroup.LayoutParams lpMatch = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0, count = entries.size(); i < count; i++) {
            Release release = entries.get(i);

            // The header is built from the version and the formatted date through "%s (%s)", e.g.
            // "2.2.0 (<formatted date>)".
            tvVersion = new TextView(container.getContext());
            tvVersion.setLayoutParams(lpMatch);
            tvVersion.setPadding(0, padding10, 0, 0);
            tvVersion.setTextColor(ThemeUtils.getTextPrimaryColor(container.getContext()));
            tvVersion.setTypeface(null, Typeface.BOLD);
            tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvVersion.setText(Static.getFormattedString("%s (%s)",
                    release.version, TimeUtils.getFormattedDate(release.date, false)));
            container.addView(tvVersion);

            // For example, "Action buttons in active notifications;\nFixes and improvements."
            // splits into two note views. String.split drops trailing empty strings, so a note
            // ending in "\n" adds no blank view. An empty line in the middle still produces an
            // empty view.
            for (String note : release.notes.split("\n")) {
                tvNote = new TextView(container.getContext());
                // Each note gets its own copy of the width and height from lpMatch rather than the
                // shared instance.
                tvNote.setLayoutParams(new ViewGroup.LayoutParams(lpMatch));
                // setTextDirection exists only from API 17, so older devices keep the default
                // direction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The direction follows Static.isRtl() rather than the note's own text, so
                    // every note line aligns the same way.
                    tvNote.setTextDirection(Static.isRtl() ? View.TEXT_DIRECTION_RTL :
                            View.TEXT_DIRECTION_LTR);
                }
                tvNote.setPadding(0, padding2, 0, 0);
                tvNote.setTextColor(ThemeUtils.getTextSecondaryColor(container.getContext()));
                tvNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvNote.setText(note);
                container.addView(tvNote);
            }
        }
    }


    /**
     * Immutable holder for one release: the version label, the date shown in the header, and notes
     * whose lines are separated by "\n".
     */
    private static class Release {
        final DateTime date;
        final String version, notes;

        Release(String version, DateTime date, String notes) {
            this.version = version;
            this.date = date;
            this.notes = notes;
        }
    }
}
