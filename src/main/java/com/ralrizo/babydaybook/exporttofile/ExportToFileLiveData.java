/*
 * Renders a baby's records for a date range into an HTML file in the external cache directory and
 * publishes that file as this LiveData's value. loadData drives notifyObservers, which opens a
 * temp file, writes the header through requestLoad, then calls writeDay once per day from endDate
 * back to startDate. Each day gets a heading, one summary line per type from writeDaySummaries,
 * and one row per record read from a cursor. Every image is embedded inline as base64, and type
 * icons are cached by type. setDaTypeFilter and setDateRange change the shared state and trigger
 * reloadData.
 */
package com.ralrizo.babydaybook.exporttofile;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.daysummary.DaTypeSummary;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Loads on the base class's data path and hands the finished file to onDataLoaded through the
 * DataCallbacks interface.
 */
public class ExportToFileLiveData extends BabyRelatedLiveData<File> implements LiveData.DataCallbacks<File> {

    /**
     * Both dates stay null until setDateRange runs, and canLoadData refuses to load until both are
     * set.
     */
    private DateTime startDate;
    private DateTime endDate;
    /**
     * A null filter exports every type. Otherwise only this one type appears in the records, the
     * summaries and the header icon.
     */
    private String daTypeFilter;

    /**
     * The query-side form of daTypeFilter, rebuilt on each export: a one-element list, or null for
     * no filtering.
     */
    private ArrayList<String> daTypeFilterList;
    /**
     * Fixes the order of summary lines when no filter is set.
     */
    private ArrayList<String> sortedDaTypes;

    /**
     * Captured once per export so every in-progress duration in the file is measured against the
     * same instant.
     */
    private long nowMillis;

    /**
     * Opened and closed inside notifyObservers. writeText writes through it, so no writing can
     * happen outside that window.
     */
    private FileOutputStream outputStream;
    private File tempFile;

    /**
     * Maps a type to its encoded icon. The map lives as long as this object, so later exports
     * reuse icons rendered earlier.
     */
    private ConcurrentHashMap<String, String> whiteIconCache = new ConcurrentHashMap<>();

    /**
     * Reloads even when the new filter equals the old one.
     */
    void setDaTypeFilter(String daType) {
        this.daTypeFilter = daType;
        reloadData();
    }

    /**
     * Dates are compared by their toString form, which includes the zone offset. Reloading is
     * skipped only when both strings match the stored ones.
     */
    void setDateRange(DateTime startDt, DateTime endDt) {
        if (this.startDate == null || this.endDate == null || !this.startDate.toString().equals(startDt.toString())
                || !this.endDate.toString().equals(endDt.toString())) {

            this.startDate = startDt;
            this.endDate = endDt;
            reloadData();
        }
    }

    @Override
    protected boolean canLoadData() {
        // Adds the date requirement on top of the base class's own conditions.
        return super.canLoadData() && startDate != null && endDate != null;
    }

    @Override
    public File loadData() {
        long startTimeMillis = SystemClock.uptimeMillis();

        // Any exception while writing is logged, and null is returned in place of the file.
        try {
            notifyObservers();
            AppLog.d("duration: " + (SystemClock.uptimeMillis() - startTimeMillis) + " ms");

        } catch (Exception exc) {
            AppLog.e("Exception: " + exc);
            return null;
        }

        return getTempFile();
    }

    private void notifyObservers() throws Exception {
        // A new file is created for each export.
        tempFile = File.createTempFile("tmp_export", "html",
                MyApp.getInstance().getExternalCacheDir());

        // The false flag truncates rather than appends.
        outputStream = new FileOutputStream(tempFile, false);

        // The header must come first because it opens the outer table that the day rows and the
        // closing tags below rely on.
        requestLoad();

        // nowMillis and the type list must be set before writeDay, which reads both through the
        // summary methods.
        this.nowMillis = DateTime.now().getMillis();
        sortedDaTypes = BabyStatic.getFullSortedDaTypesList(baby);
        if (daTypeFilter != null) {
            daTypeFilterList = new ArrayList<>(1);
            daTypeFilterList.add(daTypeFilter);
        } else {
            daTypeFilterList = null;
        }

        // The loop is inclusive, so it covers daysCount + 1 days, newest first. For a start day D
        // and an end day D+2, daysBetween gives 2, and the days are written as D+2, D+1, D.
        int daysCount = Days.daysBetween(startDate, endDate).getDays();

        for (int i = 0; i <= daysCount; i++) {
            writeDay(endDate.minusDays(i));
        }

        writeText("</table>\n" +
                "</body>\n" +
                "</html>");

        // The file is complete only after this close. loadData returns tempFile afterwards.
        outputStream.close();
    }

    /**
     * Writes the document head and the stylesheet, then the first table row: photo, HTML-encoded
     * name, birthday, the formatted date range and, when filtered, that type's icon.
     */
    private void requestLoad() throws Exception {
        writeText("<html>\n" +
                "<head><meta charset='UTF-8'></head>\n" +
                "<style>\n" + getStyleSheet() + "</style>\n" +
                "<body style='padding:0; margin:0;'>\n" +
                "<table border='0' bordercolor='#f1f1f1'; cellpadding='3' cellspacing='0' style='width:100%; " +
                "margin:auto; padding:25px 0;'>\n" +
                "<tr><td colspan='2' style='text-align:center;'>" +
                "<img style='max-width:100px; max-height:100px;' " +
                "src='data:image/jpeg;base64," + getBabyPhotoBase64() + "'/>" +
                "<br/><br/>" +
                "<b>" + TextUtils.htmlEncode(baby.getName()) + "</b>" +
                "<br/>" + MyApp.getInstance().getString(R.string.birthday)
                + ": " + TimeUtils.getFormattedDate(baby.getBirthdayStartOfDayDt(), false) +

                "<br/>" +
                "<br/>" +
                "<div style='font-size:12px; color:#9e9e9e;'>" +
                TimeUtils.getFormattedDate(startDate, true) +
                " - " +
                TimeUtils.getFormattedDate(endDate, true) +
                "</div>" +
                getDaTypeIconTagOrEmpty(daTypeFilter) +
                "</td></tr>\n");
    }

    private String getDaTypeIconTagOrEmpty(String daType) {
        if (daType != null) {
            return buildDaTypeIconTag(daType);

        } else {
            return "";
        }
    }

    /**
     * Returns an empty string when the type has no icon (resource id 0) or when rendering throws,
     * so one bad icon leaves the rest of the export intact.
     */
    private String buildDaTypeIconTag(String daType) {
        if (daType == null || DailyActionStatic.getWhiteIcon(daType) == 0) {
            return "";
        }

        try {
            return "<img style='width:36px; height:36px;' " +
                    "src='data:image/jpeg;base64," + getDaTypeIconBase64(daType) + "' />";
        } catch (Exception exc) {
            AppLog.e("Exception: " + exc);
            exc.printStackTrace();
            return "";
        }
    }

    /**
     * Queries the closed interval from the day's start to one millisecond before the next day's
     * start. A day with no matching records writes nothing at all.
     */
    private void writeDay(DateTime dayDt) throws Exception {
        long startDayMillis = dayDt.getMillis();
        long endDayMillis = dayDt.plusDays(1).getMillis() - 1;

        // Days that begin before the baby's birthday are skipped without querying.
        if (startDayMillis < baby.getBirthdayStartOfDayDt().getMillis()) {
            return;
        }

        Cursor cursor = MyApp.getInstance().uiDataCtrl.getDailyActionsCursorWithGroup(baby.getUid(),
                startDayMillis, endDayMillis, daTypeFilterList);

        if (cursor.getCount() > 0) {
            writeText("<tr><td colspan='2' style='height:25px;'></td></tr>\n");

            // The age is computed from the birthday's start of day to this day's start.
            writeText("<tr><td colspan='2' class='day_line'>" +
                    "<b>" + TimeUtils.getFormattedDate(dayDt, false) + "</b>" +
                    "<br/><span class='baby_age'>" +
                    BabyStatic.getBabyAge(baby.getBirthdayStartOfDayDt().getMillis(),
                            startDayMillis) + "</span>" +
                    "</td></tr>\n");

            writeText("<tr><td>");

            // All summary tables for the day go inside this single cell.
            writeDaySummaries(dayDt);

            writeText("</td></tr>\n");

            writeText("<tr><td colspan='2' style='padding:0px; height:1px; " +
                    "background-color: #e0e0e0;'>\n</td></tr>\n");

            writeText("<tr><td colspan='2'><table border='0' cellpadding='0' cellspacing='1' " +
                    "style='width:100%; margin-top:10px;'>\n");

            // Each cursor row becomes a DailyAction and one table row. After the last row, a small
            // spacer row is added before the inner table closes.
            while (cursor.moveToNext()) {
                writeDailyAction(dayDt, DailyActionStatic.getDaFromCursor(cursor));

                if (cursor.isLast()) {
                    writeText("<tr><td colspan='2' style='height:4px; font-size:0px;'></td></tr>");
                }
            }

            writeText("</table>\n" +
                    "</td></tr>");
        }

        // Reached whether or not the cursor had rows.
        cursor.close();
    }

    /**
     * Builds the same one-element filter as notifyObservers and asks for per-type summaries of
     * this day, with nowMillis as the cutoff for running entries.
     */
    private void writeDaySummaries(DateTime dayDt) throws Exception {
        ArrayList<String> filterList = null;
        if (daTypeFilter != null) {
            filterList = new ArrayList<>();
            filterList.add(daTypeFilter);
        }

        Map<String, DaTypeSummary> daTypesSummariesMap = DailyActionStatic.getDayDaTypesSummariesMap(
                baby.getUid(), filterList, dayDt, nowMillis);

        AppLog.d("dayDt: " + dayDt + ", daTypesSummariesMap.size(): " + daTypesSummariesMap.size());

        if (daTypeFilter == null) {
            // Follows the full sorted type list. Types missing from the map give null, and
            // writeDaTypeSummary skips them.
            for (String daType : sortedDaTypes) {
                writeDaTypeSummary(dayDt, daTypesSummariesMap.get(daType));
            }

        } else {
            final DaTypeSummary daTypeSummary = daTypesSummariesMap.get(daTypeFilter);
            writeDaTypeSummary(dayDt, daTypeSummary);
        }
    }

    private void writeDaTypeSummary(DateTime dayDt, DaTypeSummary daTypeSummary)
            throws Exception {
        // A type with no summary for the day produces no output.
        if (daTypeSummary == null) {
            return;
        }

        // Draws a small square filled with the type's colour, holding its icon, next to the
        // summary text. The mask keeps only the RGB bits, so a colour of 0xFF2196F3 becomes
        // "#2196F3".
        writeText("<table border='0' bordercolor='#f1f1f1'; cellpadding='1'" +
                " cellspacing='0' style='width:100%;'>\n" +
                "<tr><td style='width:20px;'>" +

                "<div style='padding:1px; background-color:" + String.format(Locale.US, "#%06X",
                        0xFFFFFF & DailyActionStatic.getColor(daTypeSummary.getDaType())) + ";'>" +

                "<img style='width:18px; height:18px;' " +
                "src='data:image/jpeg;base64," +
                getDaTypeIconBase64(daTypeSummary.getDaType()) + "'/>" +

                "</div>" +

                "</td><td style='font-size:12px; color:#333; padding-top:2px; " +
                "vertical-align:middle;'>" +
                buildSummaryText(dayDt, daTypeSummary) + "</td></tr>\n" +
                "</table>");
    }

    /**
     * Starts with "title: count " and then appends a type-specific parenthesised detail. The
     * checks run in order, so breastfeeding is matched before the generic end-time case, and a
     * type matching none of them gets no detail.
     */
    private String buildSummaryText(DateTime dayDt, DaTypeSummary daTypeSummary) {
        AppLog.d("daTypeSummary: " + daTypeSummary);

        String daType = daTypeSummary.getDaType();

        StringBuilder sb = new StringBuilder();
        sb.append(MyApp.getInstance().getString(DailyActionStatic.getDaTypeTitleResId(daType)));
        sb.append(": ");
        sb.append(daTypeSummary.getDaCount());
        sb.append(" ");

        if (DailyActionStatic.isTypeBreastfeeding(daType)) {
            String leftTime = null;
            String rightTime = null;

            // A side is listed when it has recorded time or an entry still running.
            if (daTypeSummary.getLeftDurationMillis() > 0 || daTypeSummary.getLeftInProgressDa() != null) {
                leftTime = formatDurationWithLabel(dayDt, R.string.left,
                        daTypeSummary.getLeftDurationMillis(), daTypeSummary.getLeftInProgressDa());
            }

            if (daTypeSummary.getRightDurationMillis() > 0 || daTypeSummary.getRightInProgressDa() != null) {
                rightTime = formatDurationWithLabel(dayDt, R.string.right,
                        daTypeSummary.getRightDurationMillis(), daTypeSummary.getRightInProgressDa());
            }

            // With only the right side present, the result is "(<right label>: <duration>)". With
            // both present, the sides are joined by ", ".
            if (leftTime != null || rightTime != null) {
                sb.append("(");

                if (leftTime != null) {
                    sb.append(leftTime);
                }

                if (rightTime != null) {
                    if (leftTime != null) {
                        sb.append(", ");
                    }

                    sb.append(rightTime);
                }

                sb.append(")");
            }

        } else if (DailyActionStatic.hasEndTime(daType)) {
            // The parenthesis is omitted when nothing was recorded and nothing is running.
            if (daTypeSummary.getDurationMillis() > 0 || daTypeSummary.getInProgressDa() != null) {
                sb.append("(");
                sb.append(formatDurationWithLabel(dayDt, 0, daTypeSummary.getDurationMillis(),
                        daTypeSummary.getInProgressDa()));
                sb.append(")");
            }

        } else if (DailyActionStatic.hasVolume(daType)) {
            // The volume is converted according to the baby's unit setting before it is formatted.
            sb.append("(");
            sb.append(
                    Static.getFormattedString("%s%s",
                            MyUnits.getFormattedVolumeAsString(MyUnits.getConvertedVolume(daTypeSummary.getVolume(),
                                    baby.isConvertUnitsEnabled())),
                            MyUnits.getVolumeUnitsLabel()));
            sb.append(")");

        } else if (DailyActionStatic.isTypeDiaperChange(daType)) {
            sb.append("(");

            sb.append(
                    Static.getFormattedString("%s: %s",
                            MyApp.getInstance().getString(R.string.wet), daTypeSummary.getPee()));

            sb.append(", ");

            sb.append(
                    Static.getFormattedString("%s: %s",
                            MyApp.getInstance().getString(R.string.dirty), daTypeSummary.getPoo()));

            sb.append(")");

        } else if (DailyActionStatic.isTypePotty(daType)) {
            sb.append("(");
            sb.append(
                    Static.getFormattedString("%s: %s",
                            MyApp.getInstance().getString(R.string.pee), daTypeSummary.getPee()));

            sb.append(",");
            sb.append(
                    Static.getFormattedString("%s: %s",
                            MyApp.getInstance().getString(R.string.poo), daTypeSummary.getPoo()));

            sb.append(")");

        } else if (DailyActionStatic.isTypeBath(daType)) {
            sb.append("(");
            sb.append(
                    Static.getFormattedString("%s: %s",
                            MyApp.getInstance().getString(R.string.hair_wash),
                            daTypeSummary.getHairWashCount()));
            sb.append(")");

        } else if (DailyActionStatic.isTypeTemperature(daType)) {
            sb.append("(");
            sb.append(
                    Static.getFormattedString("%s: %s%s",
                            MyApp.getInstance().getString(R.string.max),
                            daTypeSummary.getMaxTemperature(),
                            MyUnits.getTemperatureUnitsLabel()));
            sb.append(")");

        }

        return sb.toString();
    }

    /**
     * Adds the elapsed time of any running entry to the recorded total. A labelResId of 0 returns
     * the bare duration, with no label.
     */
    private String formatDurationWithLabel(DateTime dayDt, int labelResId, long durationMillis,
                                           DailyAction inProgressDa) {
        long dayStartMillis = dayDt.getMillis();
        long dayEndMillis = dayDt.plusDays(1).getMillis();

        // Elapsed time of the running action within this day, minus its pauses
        long inProgressDurationMillis = inProgressDa == null
                ? 0
                : (nowMillis - (inProgressDa.getStartMillis() >= dayStartMillis
                ? inProgressDa.getStartMillis() : dayStartMillis)
                - DailyActionStatic.getDayPauseProportionMillis(inProgressDa.getStartMillis(),
                inProgressDa.getEndMillis(), inProgressDa.getPauseMillis(),
                dayStartMillis, dayEndMillis));

        // Example: recorded total 30 min; a running entry started 1 h before the day start;
        // nowMillis is 2 h after the day start; the pause share is 10 min. Counting from the day
        // start gives 2 h − 10 min = 1 h 50 min, so the total is 2 h 20 min.
        long summaryDuration = durationMillis + inProgressDurationMillis;

        return labelResId == 0
                ? DailyActionStatic.getFormattedDuration(summaryDuration, true, false, false)
                : Static.getFormattedString("%s: %s",
                MyApp.getInstance().getString(labelResId),
                DailyActionStatic.getFormattedDuration(summaryDuration,
                        true, false, false));

    }

    /**
     * The time and title are taken as already formatted. The notes are HTML-encoded with newlines
     * turned into line breaks, and the notes block is dropped when the notes are empty.
     */
    private void writeDailyAction(DateTime dayDt, DailyAction da) throws Exception {
        writeText("<tr><td style='width:40px;'>" +
                buildDaTypeIconTag(da.getType()) +
                "</td><td class='daily_action_info'><div>" +
                DailyActionStatic.getFormattedDaTime(da, dayDt) +
                "</div>" +
                "<div style='font-size:12px;'>" +
                DailyActionStatic.getFormattedDaTitle(da, baby.isConvertUnitsEnabled(),
                        true, true) +
                "</div>" +
                (da.getNotes().equals("") ? "" :
                        "<div class='wordwrap' style='font-size:12px; color:#9e9e9e;'>" +
                                TextUtils.htmlEncode(da.getNotes()).replace("\n", "<br/>") + "</div>") +
                "</td></tr>\n");
    }

    private void writeText(String value) throws Exception {
        outputStream.write(value.getBytes());
    }

    /**
     * Renders the stored photo as a circle-cropped bitmap through Glide, blocking until it is
     * ready. The cache signature combines the uid, the photo byte length and the size, so a
     * changed photo of a different length gets a new cache entry. Without a photo, a black-tinted
     * placeholder is drawn at 100dp.
     */
    private String getBabyPhotoBase64() throws Exception {
        byte[] photoBa = baby.getPhotoBytes();
        if (photoBa != null) {
            int photoSizeDp = 48;
            int pixels = Static.getPixels(photoSizeDp);
            RequestOptions glideOptions = new RequestOptions()
                    .signature(new ObjectKey(baby.getUid() + "-" + photoBa.length + photoSizeDp))
                    .override(pixels, pixels)
                    .circleCrop();

            Bitmap bitmap = Glide.with(MyApp.getInstance())
                    .asBitmap()
                    .load(photoBa)
                    .apply(glideOptions)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();

            return encodeBitmapToBase64(bitmap);

        } else {
            return drawableToBase64(R.drawable.ic_baby_room, Static.getPixels(100), Static.getPixels(100));
        }
    }

    /**
     * PNG is lossless, so the quality argument has no effect. Base64.DEFAULT wraps the output into
     * lines.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Tints the drawable black and stretches it to fill the whole bitmap.
     */
    private String drawableToBase64(int drawableResId, int width, int height) throws Exception {
        if (drawableResId == -1) {
            return null;
        }

        Drawable drawable = ThemeUtils.getTintedDrawable(MyApp.getInstance(),
                drawableResId, Color.BLACK);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return encodeBitmapToBase64(bitmap);
    }

    /**
     * Returns the cached string when one exists. Otherwise it tints the icon with the type's
     * colour, draws it at 36dp square, encodes it and stores the result in the cache.
     */
    private String getDaTypeIconBase64(String daType) throws Exception {
        int drawableResId = DailyActionStatic.getWhiteIcon(daType);
        if (drawableResId == -1) {
            return null;
        }

        if (whiteIconCache.containsKey(daType)) {
            return whiteIconCache.get(daType);
        }

        Drawable drawable = ThemeUtils.getTintedDrawable(MyApp.getInstance(),
                drawableResId, DailyActionStatic.getColor(daType));

        int width = Static.getPixels(36);
        int height = Static.getPixels(36);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        String base64 = encodeBitmapToBase64(bitmap);

        whiteIconCache.put(daType, base64);

        return base64;
    }

    private File getTempFile() {
        return tempFile;
    }

    /**
     * Publishes the file returned by loadData, which is null after a failed export.
     */
    @Override
    public void onDataLoaded(File data) {
        setValue(data);
    }

    /**
     * The class names here are the ones used by the rows that writeDay and writeDailyAction write.
     */
    private String getStyleSheet() {
        return "body { font-family: sans-serif; }\n" +
                ".baby_age { padding:4px; font-size:14px; color:#333; }\n" +
                ".day_line { text-align:center; color:#333; background-color:#e0e0e0; }\n" +
                ".daily_action_info { font-size:14px; color:#333; height:40px; padding:5px; " +
                "vertical-align:center; }\n" +
                ".no_activities_found { height:50px; text-align:center; vertical-align:center; " +
                "font-size:12px; color:#333; }\n" +
                ".wordwrap { word-break: break-all; word-wrap: break-word; }\n";
    }
}
