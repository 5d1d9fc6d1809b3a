/*
 * Writes an HTML report of the active baby's daily actions for a date range into a cache file on a
 * background thread, then shows it in a WebView. onPreExecute puts a waiting message in the
 * WebView, doInBackground runs createHtmlFile, and onPostExecute loads the finished file or shows
 * a toast with the error. createHtmlFile writes a header, one block per day from toDate back to
 * fromDate, and the closing tags, all through one shared output stream. Photos and icons are
 * loaded synchronously with Glide, compressed and inlined as base64 data, so the page needs no
 * separate image files.
 */
package com.ralrizo.babydaybook.exporttofile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.da.DayDaSummary;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.glide.GlideCircleTransform;
import com.ralrizo.babydaybook.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class CreateHtmlAsync extends AsyncTask<Object, String, Boolean> {

    /**
     * Inclusive range of days to export; toDate is the first day written and fromDate the last.
     */
    private final DateTime fromDate, toDate;
    private final RequestManager glideManager;
    private WebView webView;
    private File tempFile;
    /**
     * Opened by createHtmlFile and shared by every write call until it is closed at the end of
     * that method.
     */
    private FileOutputStream outputStream;
    /**
     * errorMessage holds the failure text for the toast; uiColorHex and smallPhotoData are
     * computed once per export and reused for every day block.
     */
    private String errorMessage, uiColorHex, smallPhotoData;
    /**
     * Rebuilt for each day by writeDaySummary, so afterwards it holds only the last day's summary.
     */
    private DayDaSummary daySummary;

    public CreateHtmlAsync(WebView webView, DateTime fromDate, DateTime toDate){
        this.webView = webView;
        this.fromDate = fromDate;
        this.toDate = toDate;
        // Uses the application context so the Glide manager is not bound to an activity lifecycle;
        // its blocking loads run on the worker thread.
        this.glideManager = Glide.with(MyApp.getInstance());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows a waiting message in the WebView on the main thread until the finished file
        // replaces it.
        showLoadingPlaceholder();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // Elapsed time is measured only for the debug log.
            long startMs = SystemClock.uptimeMillis();
            createHtmlFile();
            long endMs = SystemClock.uptimeMillis();
            AppLog.d("duration: "+(endMs - startMs)+" ms");
        }
        catch (Exception ex){
            AppLog.e("Exception: "+ex);
            // Any exception fails the whole export; getMessage can be null, so toString, which
            // includes the exception class, is the fallback for the toast text.
            errorMessage = ex.getMessage();
            if(errorMessage == null) errorMessage = ex.toString();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // The null check avoids unboxing a null Boolean.
        if(success != null && success){
            // tempFile is set at this point because a true result only comes after createHtmlFile
            // finished writing and closed the stream.
            webView.loadUrl("file:///" + tempFile.getPath());
        }
        else {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file) + ": " + errorMessage, Toast.LENGTH_SHORT);
        }
    }

    private void showLoadingPlaceholder(){
        String loadingStr = "<table style='width:100%; height:100%;'><tr><td border='0' style='text-align:center; vertical-align:middle;'>" +
                MyApp.getInstance().getString(R.string.please_wait) + "…" +
                "</td></tr></table>";
        // A null base URL is enough because the placeholder refers to no other resources.
        webView.loadDataWithBaseURL(null, loadingStr, "text/html", "utf-8", null);
    }

    public void createHtmlFile() throws Exception {
        // Computed before any day is written, since every day block embeds this same photo string.
        smallPhotoData = getSmallPhotoData();

        // The ARGB int becomes hex: an opaque colour such as 0xFF2196F3 gives "#ff2196f3", nine
        // characters, and dropping "#ff" yields "#2196f3"; other alpha values keep their alpha
        // digits.
        uiColorHex = "#"+ Integer.toHexString(BabyStatic.getActiveBabyUiColor());
        if(uiColorHex.length() == 9) uiColorHex = uiColorHex.replace("#ff", "#");

        // A new uniquely named file in the app cache directory; append is false, so writing starts
        // from an empty file.
        tempFile = File.createTempFile("tmp_export", "html", MyApp.getInstance().getCacheDir());
        outputStream = new FileOutputStream(tempFile, false);

        writeHeader();

        // Example: fromDate on day 1 and toDate on day 3 give daysBetween 2, so three days; if
        // toDate is before fromDate the count is zero or less and only the header and closing tags
        // are written.
        int days = Days.daysBetween(fromDate, toDate).getDays() + 1; // + 1 because Days.daysBetween give 0 for the same date
        for(int i = 0; i < days; i++) {
            // Counting back from toDate writes the newest day first.
            DateTime day = toDate.minusDays(i);
            writeDay(day);
        }

        // Closes the outer table opened in the header, then the document.
        write("</table>\n</body>\n</html>");
        outputStream.close();
    }

    private void writeHeader() throws Exception {
        // The baby name is HTML-escaped because it is user text; the large photo, birthday and
        // date range head the page.
        String headerStr = "<html>\n" +
                "<head><meta charset='UTF-8'></head>\n" +
                "<style>\n" +
                getStyles() +
                "</style>\n" +
                "<body style='padding:0; margin:0;'>\n" +
                "<table border='0' bordercolor='#f1f1f1'; cellpadding='3' cellspacing='0' style='width:100%; margin:auto; padding:25px 0;'>\n" +
                "<tr><td colspan='2' style='text-align:center;'><img style='max-width:100px; max-height:100px;' src='data:image/jpeg;base64," + getLargePhotoData() + "'/>" +
                "<br/><br/><b>"+ TextUtils.htmlEncode(ActiveBabyMgr.getInstance().getActiveBaby().getName())+"</b>" +
                "<br/>"+ MyApp.getInstance().getString(R.string.birthday)+": "+ Static.getFormattedDate(ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt(), false)+
                "<br/><br/><div style='font-size:12px; color:#9e9e9e;'>"+Static.getFormattedDate(fromDate, true)+" - "+Static.getFormattedDate(toDate, true)+"</div>" +
                "</td></tr>\n";

        write(headerStr);
    }

    private void writeDay(DateTime day) throws Exception {
        // The window starts at day's own instant, which keeps toDate's time of day, and spans
        // exactly one day, e.g. 0 to 86,399,999 ms after that start.
        long dateFrom = day.getMillis();
        long dateTo = day.plusDays(1).getMillis() - 1; // -1 to not overlap next day

        // days before the baby's birthday are not written to the html file
        if(dateFrom < ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis()) {
            return;
        }

        // Actions are read for the active baby using both bounds of this day's window.
        ArrayList<DailyAction> daArrayList = MyApp.getInstance().uiDataCtrl.getDailyActionsForExportFromSqlite(ActiveBabyMgr.getInstance().getActiveBaby().getUid(), dateFrom, dateTo);

        // A day with no actions writes nothing at all, not even its date line.
        if(daArrayList.size() > 0){
            write("<tr><td colspan='2' style='height:25px;'></td></tr>\n");
            write("<tr><td colspan='2' class='day_line'><b>" + Static.getFormattedDate(day, false) + "</b></td></tr>\n");
            // Left cell: the shared small photo with the baby's age on that day laid over its
            // bottom edge via the baby_photo_div and baby_age styles; the right cell is filled by
            // the summary.
            write("<tr><td style='width:80px; vertical-align:top;'><div class='baby_photo_div'><img style='max-width:80px; max-height:50px;' src='data:image/jpeg;base64,"+smallPhotoData+"'/><div class='baby_age'>"+Static.getBabyAge(ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis(), dateFrom)+"</div></div></td><td style='vertical-align:top;'>");
            writeDaySummary(day);
            write("</td></tr>\n");
            write("<tr><td colspan='2'><table border='0' cellpadding='0' cellspacing='1' style='width:100%; margin-top:10px;'>\n");
            for(int i = 0; i < daArrayList.size(); i++) {
                DailyAction dailyAction = daArrayList.get(i);
                writeDailyAction(day, dailyAction);

                // A 4px spacer row follows only the last action of the day.
                if(i == daArrayList.size()-1){
                    write("<tr><td colspan='2' style='height:4px; font-size:0px;'></td></tr>");
                }
            }
            write("</table>\n" +
                    "</td></tr>");
        }
    }

    private void writeDaySummary(DateTime day) throws Exception {
        // The summary for this day decides between per-type rows and the no-activities table.
        daySummary = new DayDaSummary(day);

        if(daySummary.isAnythingInSummary()) {

            // Rows follow the order of the baby's full type list; each type takes the first
            // matching branch, and a type matching none writes nothing.
            ArrayList<String> DA_TYPES = BabyStatic.getFullDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
            for (String daType : DA_TYPES) {

                if (DailyActionStatic.isTypeBreastfeeding(daType)) {
                    writeSummaryRow(daySummary.breastfeedingSummary, "breastfeeding");
                }
                else if (DailyActionStatic.isTypePump(daType)) {
                    writeSummaryRow(daySummary.pumpSummary, "pump");
                }
                else if (DailyActionStatic.isTypeBottle(daType)) {
                    writeSummaryRow(daySummary.bottleSummary, "bottle");
                }
                else if (DailyActionStatic.isTypeDrink(daType)) {
                    writeSummaryRow(daySummary.drinkSummary, "drink");
                }
                else if (DailyActionStatic.isTypeFood(daType)) {
                    writeSummaryRow(daySummary.foodSummary, "food");
                }
                else if (DailyActionStatic.isTypeDiaperChange(daType)) {
                    writeSummaryRow(daySummary.diaperChangeSummary, "diaper_change");
                }
                else if (DailyActionStatic.isTypePotty(daType)) {
                    writeSummaryRow(daySummary.pottySummary, "potty");
                }
                else if (DailyActionStatic.isTypeSleeping(daType)) {
                    writeSummaryRow(daySummary.sleepingSummary, "sleeping");
                }
                else if (DailyActionStatic.isTypeBath(daType)) {
                    writeSummaryRow(daySummary.bathSummary, "bath");
                }
                else if (DailyActionStatic.isTypeMedicine(daType)) {
                    writeSummaryRow(daySummary.medicineSummary, "medicine");
                }
                else if (DailyActionStatic.isTypeTemperature(daType)) {
                    writeSummaryRow(daySummary.temperatureSummary, "temperature");
                }
                else if (DailyActionStatic.isTypeTummyTime(daType)) {
                    writeSummaryRow(daySummary.tummyTimeSummary, "tummy_time");
                }
                else if (DailyActionStatic.isTypePlaytime(daType)) {
                    writeSummaryRow(daySummary.playtimeSummary, "playtime");
                }
                else if (DailyActionStatic.isTypeWalkingOutside(daType)) {
                    writeSummaryRow(daySummary.walkingOutsideSummary, "walking_outside");
                }
                else if (DailyActionStatic.isTypeOtherActivity(daType)) {
                    writeSummaryRow(daySummary.otherActivitySummary, "other");
                }
            }
        }
        else {
            write("<table border='0' bordercolor='#f1f1f1'; cellpadding='0' cellspacing='0' style='width:100%;'>\n"+
            "<tr><td class='no_activities_found'>"+ MyApp.getInstance().getString(R.string.no_activities_found) +"</td></tr>\n" +
            "</table>");
        }
    }

    private void writeSummaryRow(String summaryString, String daType) throws Exception {
        // A null summary means no row for that type.
        if(summaryString != null) {
            write("<table border='0' bordercolor='#f1f1f1'; cellpadding='1' cellspacing='0' style='width:100%;'>\n" +
                    "<tr>" +
                    "<td style='width:20px;'><div style='background-color:#333; padding:1px;'><img style='width:18px; height:18px;' src='data:image/jpeg;base64," + encodeResource(DailyActionStatic.getIcon18dp(daType), Static.getPixels(18), Static.getPixels(18)) + "'/></div></td>" +
                    "<td style='font-size:12px; color:#333; height:20px; vertical-align:center;'>" + summaryString + "</td>" +
                    "</tr>\n" +
                    "</table>");
        }
    }

    private void writeDailyAction(DateTime dateDt, DailyAction da) throws Exception {
        // One row per action: a 36dp type icon on a dark cell beside its time, title and optional
        // notes.
        write(
                "<tr>" +
                        "<td style='width:40px; vertical-align:top; background-color:#333;'>" +
                        "<div style='padding:2px;'><img style='width:36px; height:36px;' src='data:image/jpeg;base64,"+encodeResource(DailyActionStatic.getIcon36dp(da.getType()), Static.getPixels(36), Static.getPixels(36))+"'/></div>" +
                        "</td>" +
                        "<td class='daily_action_info'>" +
                            "<div>"+ DailyActionStatic.getTimeHtml(da, dateDt)+"</div>" +
                            "<div style='font-size:12px;'>" + DailyActionStatic.getFormattedTitle(da,true)+"</div>" +
                            ((da.getNotes().equals("")) ? "" : "<div style='font-size:12px; color:#9e9e9e;'>" + TextUtils.htmlEncode(da.getNotes()).replace("\n", "<br/>") + "</div>") +
                        "</td>" +
                    "</tr>\n"
        );
    }

    private String getStyles() {
        // day_line uses uiColorHex, so createHtmlFile must set it before writeHeader calls this.
        return  "body { font-family: sans-serif; }\n" +
                ".baby_age { position:absolute; bottom:0; width:76px; padding:2px; font-size:11px; color:#fff; background-color: rgba(66,65,66,0.5); }\n" +
                ".day_line { text-align:center; color:#fff; background-color:" + uiColorHex + "; }\n" +
                ".baby_photo_div { position:relative; width:80px; height:50px; text-align:center; }\n" +
                ".daily_action_info { background-color:#f1f1f1; font-size:14px; color:#333; height:40px; padding:5px; vertical-align:center; }\n" +
                ".no_activities_found { height:50px; text-align:center; vertical-align:center; font-size:12px; color:#333; }\n";
    }

    private void write(String str) throws Exception {
        // getBytes uses the platform default charset, which on Android is UTF-8, matching the meta
        // charset in the header.
        outputStream.write(str.getBytes());
    }

    private String getLargePhotoData() throws Exception {
        // Returns a base64 circular photo for the page head, or a grey placeholder icon when the
        // baby has no photo.
        byte[] photoBytes = ActiveBabyMgr.getInstance().getActiveBaby().getPhotoBytes();

        if(photoBytes != null) {
            // The cache signature uses the byte count with a "circle_" prefix so this circular
            // crop is cached apart from the small rectangular crop; get blocks until the bitmap is
            // ready, which is why this runs on the worker thread.
            return encodeBitmap(glideManager.load(photoBytes).asBitmap().signature(new StringSignature("circle_"+String.valueOf(photoBytes.length))).override(Static.getPixels(100), Static.getPixels(100)).centerCrop().transform(new GlideCircleTransform(MyApp.getInstance())).skipMemoryCache(false).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
        }
        else {
            return encodeResource(R.drawable.ic_baby_room_grey600_96dp, Static.getPixels(100), Static.getPixels(100));
        }
    }

    private String getSmallPhotoData() throws Exception {
        byte[] photoBytes = ActiveBabyMgr.getInstance().getActiveBaby().getPhotoBytes();

        if(photoBytes != null) {
            // Cropped to 80 by 50 dp to fit the photo cell of each day block.
            return encodeBitmap(glideManager.load(photoBytes).asBitmap().signature(new StringSignature(String.valueOf(photoBytes.length))).override(Static.getPixels(80), Static.getPixels(50)).centerCrop().skipMemoryCache(false).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
        }
        else {
            return encodeResource(R.drawable.ic_babyroom_grey600_24dp, Static.getPixels(80), Static.getPixels(50));
        }
    }

    private String encodeBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the bytes are then base64
        // encoded for data URIs.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    private String encodeResource(int resourceId, int width, int height) throws Exception {
        // An icon id of -1 yields null instead of loading anything.
        if(resourceId == -1) return null;
        return encodeBitmap(glideManager.load(resourceId).asBitmap().override(width, height).fitCenter().skipMemoryCache(false).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
    }

    public File getTempFile(){
        // Null until createHtmlFile has created the file.
        return tempFile;
    }
}
