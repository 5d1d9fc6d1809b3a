/*
 * A screen that builds an HTML report of the active baby's entries for a chosen date range and
 * shows it in a WebView. When a baby is active, onCreateView or onResume calls setUpContent to
 * fill fromDt, toDt and daType and wire the views, then starts CreateHtmlAsync. The date pickers,
 * the interval dialog and the type event each change that shared state, refresh the labels and
 * restart the task, which cancels the previous one. Save and share copy the task's temp file, and
 * print renders the WebView. Dialog listeners are reattached by tag after recreation, and EventBus
 * events arrive only between onStart and onStop.
 */
package com.ralrizo.babydaybook.exporttofile;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.controllers.AvailableInProCtrl;
import com.ralrizo.babydaybook.da.DaTypeSelectDialog;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.NoBabyFoundViewClickedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.events.StatsDaTypeSelectedEvent;
import com.ralrizo.babydaybook.exporttofile.CreateHtmlAsync;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.generaldialogs.OptionsDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.KeyValuePair;
import com.ralrizo.babydaybook.utils.PermissionsUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class ExportToFileFragment extends Fragment {

    /**
     * Bundle keys for the range and type. The range is stored as epoch millis, so restoring
     * rebuilds the DateTime in the device's default zone.
     */
    private final static String STATE_FROM_MILLIS = "FROM_MILLIS_STATE_KEY";
    private final static String STATE_TO_MILLIS = "TO_MILLIS_STATE_KEY";
    private final static String STATE_DA_TYPE = "DA_TYPE_STATE_KEY";

    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private ViewGroup noBabyView;

    private TextView fromDateView;
    private TextView toDateView;
    private TextView daTypeView;
    /**
     * Both range ends are start-of-day values. The defaults, the interval options and the picker
     * callbacks all keep that form.
     */
    public DateTime fromDt;
    public DateTime toDt;
    private String daType;

    /**
     * Type keys for the active baby, filled by setUpContent. A null value means setUpContent has
     * not run yet, and onResume relies on that.
     */
    private ArrayList<String> daTypes;

    private WebView webView;

    /**
     * The most recent report task. save, share and print read its temp file or the WebView it
     * fills.
     */
    private CreateHtmlAsync createHtmlTask;

    private AvailableInProCtrl availableInProCtrl;

    /**
     * The bundle becomes the fragment arguments, so the framework can recreate the fragment with
     * the same arguments.
     */
    public static ExportToFileFragment newInstance(Bundle bundle) {
        ExportToFileFragment exportToFileFragment = new ExportToFileFragment();

        exportToFileFragment.setArguments(bundle);

        return exportToFileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = (ViewGroup) inflater.inflate(R.layout.export_to_file_fragment, container, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container);
        // The pro-upsell controller is built before the baby check. onResume, onPause and
        // onDestroy call it whether or not a baby is active.
        availableInProCtrl = new AvailableInProCtrl(getContext(), rootView, R.drawable.ic_send_file_white_96dp, 2);

        noBabyView = (ViewGroup) rootView.findViewById(R.id.no_baby);
        // The first child of the no-baby view is the tappable part. The click is sent as an event,
        // so whatever handles baby selection can react.
        noBabyView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NoBabyFoundViewClickedEvent());
            }
        });

        // With no active baby, the content is not set up here and all fields stay null. onResume
        // builds it once a baby is chosen.
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            setUpContent(savedInstanceState);
            executeCreateHtmlAsync();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-null bundle means the fragment was recreated. Any dialogs still shown were
        // restored without the listeners that were set from here.
        if (savedInstanceState != null) {
            restoreDatePickerDialogs();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.export_to_file_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // These items are shown only when a baby is active. Without a baby, setUpContent never ran
        // and there is no webView or report task.
        menu.findItem(R.id.item_save).setVisible(ActiveBabyMgr.getInstance().isActiveBabySet());
        menu.findItem(R.id.item_share).setVisible(ActiveBabyMgr.getInstance().isActiveBabySet());
        // Print also needs Lollipop, because WebView.createPrintDocumentAdapter(String) exists
        // only from API 21.
        menu.findItem(R.id.item_print).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ActiveBabyMgr.getInstance().isActiveBabySet());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.item_save:
                if (Static.isPro()) {
                    // Writing to the shared storage path needs the runtime permission. When it is
                    // missing, this branch only asks for it with request code 100, and saving
                    // waits for a later tap.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveHtmlFile();
                    } else {
                        PermissionsUtils.askForPermission((AppCompatActivity) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                100, "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
                    }
                } else {
                    Snackbar.make(rootView, R.string.available_in_pro, Snackbar.LENGTH_SHORT).show();
                }

                return true;
            case R.id.item_share:
                if (Static.isPro()) {
                    shareHtmlFile();
                } else {
                    Snackbar.make(rootView, R.string.available_in_pro, Snackbar.LENGTH_SHORT).show();
                }

                return true;
            case R.id.item_print:
                if (Static.isPro()) {
                    print();
                } else {
                    Snackbar.make(rootView, R.string.available_in_pro, Snackbar.LENGTH_SHORT).show();
                }

                return true;
        }

        return false;

    }

    /**
     * This prints whatever the WebView holds at this moment. The job name is the app name plus "
     * Print", and the adapter gets a millis-stamped name ending in .pdf.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void print() {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        String fileName = "BabyDaybook_export_" + System.currentTimeMillis() + ".pdf";
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(fileName);

        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Print";
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * The previous task is cancelled first, so an older range cannot overwrite the WebView after a
     * newer one is chosen. Replacing createHtmlTask also points hasTempFile and copyTempFileTo at
     * the newest task. This needs webView to be set, which setUpContent does.
     */
    public void executeCreateHtmlAsync() {
        cancelCreateHtmlAsync();

        createHtmlTask = new CreateHtmlAsync(webView, fromDt, toDt);
        Static.startMyTask(createHtmlTask);
    }

    public void cancelCreateHtmlAsync() {
        if (createHtmlTask != null) {
            // cancel(true) also allows the running work to be interrupted. The field keeps the
            // cancelled task until executeCreateHtmlAsync replaces it.
            createHtmlTask.cancel(true);
        }
    }

    /**
     * This is run on every resume, because the active baby can change while the fragment is in the
     * background.
     */
    private void updateContentVisibility() {
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            contentContainer.setVisibility(View.VISIBLE);
            noBabyView.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.GONE);
            noBabyView.setVisibility(View.VISIBLE);
        }
    }

    private void setUpContent(Bundle savedInstanceState) {
        // daType defaults to the first key, so this list must not be empty for the default path.
        daTypes = BabyStatic.getFullDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());

        // If the state was saved while no baby was active, the keys are absent. getString then
        // gives null and getLong gives 0, so both ends become the epoch instant.
        if (savedInstanceState != null) {
            daType = savedInstanceState.getString(STATE_DA_TYPE);
            fromDt = new DateTime(savedInstanceState.getLong(STATE_FROM_MILLIS));
            toDt = new DateTime(savedInstanceState.getLong(STATE_TO_MILLIS));
        } else {
            // Set date field defaults
            daType = daTypes.get(0);
            // The default range is seven days including today: if today is day 10, toDt is day 10
            // at midnight and fromDt is day 4.
            toDt = new DateTime().withTimeAtStartOfDay();
            fromDt = toDt.minusDays(6);
            // The start is clamped to the birthday. For a baby born 3 days ago, fromDt becomes the
            // birthday instead of 6 days back, so the range starts no earlier than the birth.
            if (fromDt.getMillis() < ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis()) {
                fromDt = ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt();
            }
        }

        // The click listener goes on the parent row, so the whole row opens the picker, not just
        // the text.
        fromDateView = (TextView) rootView.findViewById(R.id.from_date);
        ((ViewGroup) fromDateView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("DIALOG_FROM_DATE_PICKER", fromDt.getYear(), fromDt.getMonthOfYear(), fromDt.getDayOfMonth());
            }
        });

        toDateView = (TextView) rootView.findViewById(R.id.to_date);
        ((ViewGroup) toDateView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("DIALOG_TO_DATE_PICKER", toDt.getYear(), toDt.getMonthOfYear(), toDt.getDayOfMonth());
            }
        });

        View timeIntervalView = rootView.findViewById(R.id.time_interval);
        timeIntervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeIntervalDialog();
            }
        });

        daTypeView = (TextView) rootView.findViewById(R.id.da_type);
        // The type label starts hidden. It is still kept current by updateDaTypeView and by the
        // type event handler.
        daTypeView.setVisibility(View.GONE);
        daTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDaTypeDialog();
            }
        });

        updateDateViews();
        updateDaTypeView();

        // UTF-8 is used to decode content that declares no charset. A plain WebViewClient makes
        // link loads stay inside this WebView instead of going to an external app.
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * The tags here must match the ones used when the dialogs were shown. Only the date and
     * interval dialogs get a listener back. The type dialog takes none, because daType changes
     * through onStatsDaTypeSelectedEvent.
     */
    private void restoreDatePickerDialogs() {
        MyDatePickerDialog fromDateDialog = (MyDatePickerDialog) getFragmentManager()
                .findFragmentByTag("DIALOG_FROM_DATE_PICKER");
        if (fromDateDialog != null) {
            setDatePickerListener("DIALOG_FROM_DATE_PICKER", fromDateDialog);
        }

        MyDatePickerDialog toDateDialog = (MyDatePickerDialog) getFragmentManager()
                .findFragmentByTag("DIALOG_TO_DATE_PICKER");
        if (toDateDialog != null) {
            setDatePickerListener("DIALOG_TO_DATE_PICKER", toDateDialog);
        }

        OptionsDialog timeIntervalDialog = (OptionsDialog) getFragmentManager().findFragmentByTag("DIALOG_SELECT_TIME_INTERVAL");
        if (timeIntervalDialog != null) {
            setTimeIntervalListener(timeIntervalDialog);
        }
    }

    private void updateDaTypeView() {
        daTypeView.setCompoundDrawablesWithIntrinsicBounds(
                DailyActionStatic.getIcon24dp(daType), 0, 0, 0);
        daTypeView.setText(DailyActionStatic.getTitleResId(daType));
    }

    private void updateDateViews() {
        // The short month title and the day go on the first line and the year on the second. Both
        // date labels use the same layout.
        fromDateView.setText(String.format("%s %d\n%d",
                Static.getMonthShortTitle(fromDt.getMonthOfYear()),
                fromDt.getDayOfMonth(), fromDt.getYear()));

        toDateView.setText(String.format("%s %d\n%d",
                Static.getMonthShortTitle(toDt.getMonthOfYear()),
                toDt.getDayOfMonth(), toDt.getYear()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means events arrive only while the fragment
        // is started. MAIN mode delivers them on the UI thread, so handlers can touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        availableInProCtrl.resumeVideoAd(getContext());
        // The tag sent here is the same string handed to DaTypeSelectDialog.setFragmentTag.
        EventBus.getDefault().post(new ContentFragmentChangedEvent("EXPORT_TO_FILE_FRAGMENT_TAG"));
        updateContentVisibility();
        availableInProCtrl.updateAvailableInProView();

        // This covers the case where no baby was active during onCreateView, so setUpContent never
        // ran, and a baby has been chosen since. The daTypes null check keeps the views from being
        // wired twice. It builds the content and then starts the HTML task.
        if (ActiveBabyMgr.getInstance().isActiveBabySet() && daTypes == null) {
            setUpContent(null);
            executeCreateHtmlAsync();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_DA_TYPE, daType);
        // Both range ends can still be null when no baby was active, so those keys are skipped
        // rather than dereferenced.
        if (fromDt != null) {
            outState.putLong(STATE_FROM_MILLIS, fromDt.getMillis());
        }
        if (toDt != null) {
            outState.putLong(STATE_TO_MILLIS, toDt.getMillis());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // pauseVideoAd here and destroyVideoAd in onDestroy pair with the resumeVideoAd call in
        // onResume.
        availableInProCtrl.pauseVideoAd(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        availableInProCtrl.destroyVideoAd(getContext());
    }

    private void showDatePicker(final String dialogTag, int selectedYear, int selectedMonth, int selectedDay) {
        // A dialog cannot be shown after the activity has saved its state, because
        // DialogFragment.show commits a transaction that the FragmentManager rejects at that
        // point.
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        Fragment prevDialog = fragmentManager.findFragmentByTag(dialogTag);
        // If a dialog with this tag already exists, a quick second tap does not stack a second
        // picker.
        if (prevDialog != null) {
            return;
        }

        MyDatePickerDialog newDialog = new MyDatePickerDialog();
        newDialog.setSelectedDate(selectedYear, selectedMonth, selectedDay);
        newDialog.setShowTodayButton(true);

        // The limits keep the range ordered. The start picker allows the birthday up to the
        // current end, and the end picker allows the current start onward, with no upper limit set
        // here.
        if (dialogTag.equals("DIALOG_FROM_DATE_PICKER")) {
            newDialog
                    .setMinDateMillis(ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis());
            newDialog.setMaxDateMillis(toDt.withTimeAtStartOfDay().getMillis());
        } else if (dialogTag.equals("DIALOG_TO_DATE_PICKER")) {
            newDialog.setMinDateMillis(fromDt.withTimeAtStartOfDay().getMillis());
        }

        newDialog.setColor(0);
        newDialog.show(fragmentManager, dialogTag);

        // The listener is attached after show. A recreated dialog gets it back through
        // restoreDatePickerDialogs instead.
        setDatePickerListener(dialogTag, newDialog);
    }

    private void setDatePickerListener(final String dialogTag, MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int year, int month, int day) {
                // A dialog can report a date after the fragment is detached. The isAdded check
                // skips the update in that case, because the views and the task need an attached
                // fragment.
                if (isAdded()) {
                    if (dialogTag.equals("DIALOG_FROM_DATE_PICKER")) {
                        // withDate changes only the calendar date and keeps the existing midnight
                        // time. The month from the dialog goes straight in as a 1-based value, the
                        // same form passed out through getMonthOfYear.
                        fromDt = fromDt.withDate(year, month, day);
                    } else if (dialogTag.equals("DIALOG_TO_DATE_PICKER")) {
                        toDt = toDt.withDate(year, month, day);
                    }

                    updateDateViews();

                    executeCreateHtmlAsync();
                }
            }
        });
    }

    private void showDaTypeDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String dialogTag = "DIALOG_DA_TYPE_SELECT";
        FragmentManager fragmentManager = getFragmentManager();

        Fragment prevDialog = fragmentManager.findFragmentByTag(dialogTag);
        if (prevDialog != null) {
            return;
        }

        int selectedDaTypePosition = 0;
        ArrayList<KeyValuePair> options = buildDaTypeOptions();

        // The loop finds the index of the current type. It stays at 0 when nothing matches, and
        // with duplicate keys the last match wins.
        for (int i = 0; i < options.size(); i++) {
            KeyValuePair option = options.get(i);
            if (StringUtils.equals(option.key, daType)) {
                selectedDaTypePosition = i;
            }
        }

        DaTypeSelectDialog newDialog = new DaTypeSelectDialog();
        newDialog.setFragmentTag("EXPORT_TO_FILE_FRAGMENT_TAG");
        newDialog.setTitle(getString(R.string.select_activity_type));
        newDialog.setIcon(R.drawable.ic_send_file_white_24dp);
        newDialog.setSelectedIndex(selectedDaTypePosition);
        newDialog.setShowOptionAll();
        newDialog.show(fragmentManager, dialogTag);
    }

    private ArrayList<KeyValuePair> buildDaTypeOptions() {
        // Build selection list
        ArrayList<KeyValuePair> options = new ArrayList<>();
        // Each option pairs a type key with its localized title. The titles come from the
        // application context, not from this fragment.
        for (String option : daTypes) {
            options.add(new KeyValuePair(option, MyApp.getInstance()
                    .getString(DailyActionStatic.getTitleResId(option))));
        }

        return options;
    }

    private void showTimeIntervalDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String dialogTag = "DIALOG_SELECT_TIME_INTERVAL";
        FragmentManager fragmentManager = getFragmentManager();

        Fragment prevDialog = fragmentManager.findFragmentByTag(dialogTag);
        if (prevDialog != null) {
            return;
        }

        // No entry is marked as selected, because an interval is not stored; only the resulting
        // dates are.
        int selectedOptionIndex = -1;
        ArrayList<String> optionTitles = new ArrayList<>();
        ArrayList<KeyValuePair> options = buildTimeIntervalOptions();
        // Build title list for dialog
        for (int i = 0; i < options.size(); i++) {
            KeyValuePair option = options.get(i);

            optionTitles.add(option.value);
        }

        OptionsDialog newDialog = new OptionsDialog();
        newDialog.setIcon(R.drawable.ic_more_white_24dp);
        newDialog.setTitle(getString(R.string.time_interval));
        newDialog.setColor(Color.TRANSPARENT);
        newDialog.setItemsTitles(optionTitles);
        newDialog.setSelectedIndex(selectedOptionIndex);
        newDialog.show(fragmentManager, dialogTag);

        setTimeIntervalListener(newDialog);
    }

    private void setTimeIntervalListener(final OptionsDialog dialog) {
        dialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int selectedIndex) {
                if (isAdded()) {
                    // The switch works on the option key, not the visible title, so translations
                    // do not affect which range is chosen.
                    String timeInterval = buildTimeIntervalOptions().get(selectedIndex).key;

                    switch (timeInterval) {
                        case "last_7_days":
                            toDt = new DateTime().withTimeAtStartOfDay();
                            // minusDays(N-1) gives N days including today. For example, today at
                            // day 30 minus 13 gives day 17, which is 14 days.
                            fromDt = toDt.minusDays(6);
                            break;
                        case "last_14_days":
                            toDt = new DateTime().withTimeAtStartOfDay();
                            fromDt = toDt.minusDays(13);
                            break;
                        case "last_30_days":
                            toDt = new DateTime().withTimeAtStartOfDay();
                            fromDt = toDt.minusDays(29);
                            break;
                        case "this_month":
                            toDt = new DateTime().withTimeAtStartOfDay();
                            // The range runs from the first of the current month to today. On the
                            // 1st, both ends fall on the same day.
                            fromDt = toDt.withDayOfMonth(1);
                            break;
                        case "last_month":
                            // The first of the previous month is taken, then end of range is one
                            // month later minus a day. From February 1 that gives March 1 minus 1,
                            // so February 28 or 29. Setting the day before the time keeps both
                            // values at midnight.
                            fromDt = new DateTime().minusMonths(1).withDayOfMonth(1).withTimeAtStartOfDay();
                            toDt = fromDt.plusMonths(1).minusDays(1);
                            break;
                        case "since_birthday":
                            fromDt = ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt();
                            toDt = new DateTime().withTimeAtStartOfDay();
                            break;
                    }

                    updateDateViews();

                    executeCreateHtmlAsync();

                    // The listener dismisses the dialog itself after applying the range.
                    dialog.dismiss();
                }
            }
        });
    }

    private ArrayList<KeyValuePair> buildTimeIntervalOptions() {
        ArrayList<KeyValuePair> result = new ArrayList<KeyValuePair>();
        result.add(new KeyValuePair("last_7_days", MyApp.getInstance().getString(R.string.last_7_days)));
        result.add(new KeyValuePair("last_14_days", MyApp.getInstance().getString(R.string.last_14_days)));
        result.add(new KeyValuePair("last_30_days", MyApp.getInstance().getString(R.string.last_30_days)));
        result.add(new KeyValuePair("this_month", MyApp.getInstance().getString(R.string.this_month)));
        result.add(new KeyValuePair("last_month", MyApp.getInstance().getString(R.string.last_month)));
        result.add(new KeyValuePair("since_birthday", MyApp.getInstance().getString(R.string.since_birthday)));

        return result;
    }

    private void saveHtmlFile() {
        // This returns without a message when the task has not produced its temp file yet, or when
        // no task exists.
        if (!hasTempFile()) {
            return;
        }

        // The result of mkdirs is ignored. If the folder cannot be made, the copy fails and the
        // catch shows the error in a toast.
        File file = new File(Static.PATH_SD_HTML_FILES);
        file.mkdirs();

        // The millis timestamp gives each save its own name, so earlier exports are not
        // overwritten.
        String fileName = "BabyDaybook_export_" + System.currentTimeMillis() + ".html";

        try {
            copyTempFileTo(String.format("%s/%s", file.getPath(), fileName));
            Static.showToast(String.format(getString(R.string.saved_to),
                    file.getPath() + "/" + fileName), Toast.LENGTH_LONG);
        } catch (Exception e) {
            Static.showToast(String.format("%s: %s", MyApp.getInstance().getString(R.string.unable_to_create_file), e),
                    Toast.LENGTH_LONG);
        }
    }

    private void shareHtmlFile() {
        if (!hasTempFile()) {
            return;
        }

        String fileName = "BabyDaybook_export_" + System.currentTimeMillis() + ".html";
        // getExternalCacheDir returns null when shared storage is unavailable. That case is turned
        // into an exception so it reaches the same error toast as a failed copy.
        File file = MyApp.getInstance().getExternalCacheDir();

        try {
            if (file == null) {
                throw new Exception("Cache directory not found");
            }

            file = new File(String.format("%s/%s", file.getPath(), fileName));

            copyTempFileTo(file.getPath());

            // A file URI to the cached copy is sent as EXTRA_STREAM with type text/html, and the
            // chooser lets the user pick the receiving app.
            Uri uri = Uri.fromFile(file);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/html");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            share = Intent.createChooser(share, getText(R.string.share));

            startActivityForResult(share, 5);
        } catch (Exception e) {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file)
                    + ": " + e, Toast.LENGTH_LONG);
        }
    }

    private boolean hasTempFile() {
        // The check is false until the current task has written a regular file at its temp path.
        return createHtmlTask != null && createHtmlTask.getTempFile().isFile();
    }

    /**
     * Callers must have passed hasTempFile first, because createHtmlTask is dereferenced without a
     * check. Copy errors are passed up to the caller's catch.
     */
    private void copyTempFileTo(String newFilePath) throws Exception {
        AppLog.d("filePath: " + newFilePath);

        Static.copyFileOrDirectory(createHtmlTask.getTempFile(), new File(newFilePath));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatsDaTypeSelectedEvent(StatsDaTypeSelectedEvent event) {
        // A newly selected type updates the label and restarts the report task for the current
        // range.
        daType = event.selectedDaType;

        updateDaTypeView();
        executeCreateHtmlAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent event) {
        // Only the upsell view is refreshed here. The menu actions check Static.isPro each time
        // they are tapped.
        availableInProCtrl.updateAvailableInProView();
    }

}
