/*
 * Shows activity statistics for the active baby as two bar charts. The charts cover one
 * daily-action type, a date range and an optional group filter. The state lives in daType,
 * groupUid, fromDt and toDt. Date pickers, a time-interval options dialog, and EventBus events
 * from the type and group selection dialogs change that state, and each change redraws the
 * affected labels and rebuilds both charts. The views are bound in initViews, which runs from
 * onCreateView or onResume only when an active baby exists, so the update methods must not run
 * before it. The state survives recreation through the saved Bundle, and the dialog listeners are
 * reattached in onActivityCreated.
 */
package com.ralrizo.babydaybook.stats;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.controllers.AvailableInProCtrl;
import com.ralrizo.babydaybook.da.DaTypeSelectDialog;
import com.ralrizo.babydaybook.da.groups.GroupSelectDialog;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.data.sqlite.GroupStatic;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.NoBabyFoundViewClickedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.events.StatsDaTypeSelectedEvent;
import com.ralrizo.babydaybook.events.StatsGroupSelectedEvent;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.generaldialogs.OptionsDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.KeyValuePair;
import com.ralrizo.babydaybook.utils.PermissionsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class StatsFragment extends Fragment {
    /**
     * Bundle keys written in onSaveInstanceState and read back in initViews when the fragment is
     * recreated.
     */
    private static final String DA_TYPE_STATE_KEY = "DA_TYPE_STATE_KEY";
    private static final String GROUP_UID_STATE_KEY = "GROUP_UID_STATE_KEY";
    private static final String FROM_MILLIS_STATE_KEY = "FROM_MILLIS_STATE_KEY";
    private static final String TO_MILLIS_STATE_KEY = "TO_MILLIS_STATE_KEY";

    /**
     * Identifies this fragment in ContentFragmentChangedEvent and to the selection dialogs. The
     * dialog tags below let findFragmentByTag detect an open dialog, so a second one is not
     * stacked and a recreated one can get its listener back.
     */
    private static final String STATS_FRAGMENT_TAG = "STATS_FRAGMENT_TAG";
    private static final String FROM_DATE_PICKER_TAG = "DIALOG_FROM_DATE_PICKER";
    private static final String TO_DATE_PICKER_TAG = "DIALOG_TO_DATE_PICKER";
    private static final String SELECT_TIME_INTERVAL_DIALOG_TAG = "DIALOG_SELECT_TIME_INTERVAL";
    private static final String SELECT_DA_TYPE_DIALOG_TAG = "DIALOG_DA_TYPE_SELECT";
    private static final String SELECT_GROUP_DIALOG_TAG = "DIALOG_SELECT_GROUP";

    /**
     * Request code passed with the share chooser in startActivityForResult.
     */
    private static final int PICK_CONTACT_REQUEST = 5;

    private ViewGroup rootView;
    private ViewGroup noBabyContainer;
    private ViewGroup fragmentContainer;
    private AvailableInProCtrl availableInProCtrl;

    private TextView fromDateView;
    private TextView toDateView;
    private ViewGroup chart1Container;
    private ViewGroup chart2Container;
    private ViewGroup chart1Holder;
    private ViewGroup chart2Holder;
    private TextView chart1Averages;
    private TextView chart2Averages;
    private ImageButton saveChart1Button;
    private ImageButton saveChart2Button;
    private ImageButton shareChart1Button;
    private ImageButton shareChart2Button;

    private TextView daTypeView;
    private TextView groupView;
    /**
     * Inclusive bounds of the charted range. Every path that sets them from user input or defaults
     * normalizes them to start of day.
     */
    public DateTime fromDt;
    public DateTime toDt;
    /**
     * Stays null until initViews runs, and onResume uses that null to tell that the views were
     * never bound. A null groupUid means all groups.
     */
    private String daType;
    private String groupUid;

    /**
     * Both charts are rebuilt as new views on every state change rather than updated in place.
     */
    private StatsBarChart chart1;
    private StatsBarChart chart2;


    public StatsFragment() { }

    /**
     * Standard fragment factory. The bundle travels as the fragment arguments, so the system can
     * recreate the fragment with the no-arg constructor.
     */
    public static StatsFragment newInstance(Bundle bundle) {
        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        AppLog.d("savedInstanceState: " + savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.stats_fragment,
                container, false);
        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container);
        availableInProCtrl = new AvailableInProCtrl(getContext(), rootView, R.drawable.ic_combo_white_96dp, 1);

        noBabyContainer = (ViewGroup) rootView.findViewById(R.id.no_baby);
        // The first child of the no-baby placeholder is the tap target. The tap is broadcast on
        // EventBus for other components to handle.
        noBabyContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EventBus.getDefault().post(new NoBabyFoundViewClickedEvent());
            }
        });

        // With no active baby the chart views stay unbound. onResume binds them later once a baby
        // is set and daType is still null.
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            initViews(savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.d("savedInstanceState: " + savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores open dialogs, but not the anonymous
            // listeners that pointed at the old fragment instance, so they are reattached here.
            restoreDialogListeners();
        }
    }

    /**
     * Toggles between the stats content and the no-baby placeholder. onResume calls it so the
     * screen follows changes made elsewhere while the fragment was paused.
     */
    private void updateVisibility() {
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            fragmentContainer.setVisibility(View.VISIBLE);
            noBabyContainer.setVisibility(View.GONE);
        } else {
            fragmentContainer.setVisibility(View.GONE);
            noBabyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(final Bundle savedInstanceState) {
        // Restore path. If a date was null at save time its key is absent, and Bundle.getLong then
        // returns 0, which gives the epoch instant.
        if (savedInstanceState != null) {
            daType = savedInstanceState.getString(DA_TYPE_STATE_KEY);
            groupUid = savedInstanceState.getString(GROUP_UID_STATE_KEY);
            fromDt = new DateTime(savedInstanceState.getLong(FROM_MILLIS_STATE_KEY));
            toDt = new DateTime(savedInstanceState.getLong(TO_MILLIS_STATE_KEY));

        } else {
            // The first entry of the baby's full type list is the default. get(0) throws
            // IndexOutOfBoundsException if that list is empty.
            ArrayList<String> fullDaTypesArray = BabyStatic.getFullDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
            daType = fullDaTypesArray.get(0);
            groupUid = null;

            // The default range is seven calendar days ending yesterday. If today is day N, toDt
            // is day N-1 at 00:00 and fromDt is day N-7.
            toDt = new DateTime().withTimeAtStartOfDay().minusDays(1);
            fromDt = toDt.minusDays(6);
        }
        AppLog.d("savedInstanceState: " + savedInstanceState + ", daType: " + daType);

        fromDateView = (TextView) rootView.findViewById(R.id.from_date);
        // The listener is on the parent container so the whole date area is tappable. The picker
        // is seeded with the current bound, and Joda's 1-based month is passed unchanged.
        ViewGroup fromDateContainer = (ViewGroup) fromDateView.getParent();
        fromDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(FROM_DATE_PICKER_TAG, fromDt.getYear(), fromDt.getMonthOfYear(), fromDt.getDayOfMonth());
            }
        });

        toDateView = (TextView) rootView.findViewById(R.id.to_date);
        ViewGroup toDateContainer = (ViewGroup) toDateView.getParent();
        toDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(TO_DATE_PICKER_TAG, toDt.getYear(), toDt.getMonthOfYear(), toDt.getDayOfMonth());
            }
        });

        chart1Container = (ViewGroup) rootView.findViewById(R.id.chart1_container);
        chart2Container = (ViewGroup) rootView.findViewById(R.id.chart2_container);

        // Both chart containers reuse the same child ids, so each lookup is scoped to its own
        // container instead of rootView.
        chart1Holder = (ViewGroup) chart1Container.findViewById(R.id.chart);
        chart2Holder = (ViewGroup) chart2Container.findViewById(R.id.chart);

        chart1Averages = (TextView) chart1Container.findViewById(R.id.averages);
        chart2Averages = (TextView) chart2Container.findViewById(R.id.averages);

        saveChart1Button = (ImageButton) chart1Container.findViewById(R.id.save_chart);
        saveChart1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chart is saved only if write permission is already granted. Otherwise the
                // permission request is started with code 100, and this listener does not call
                // saveChart on that path, so the user taps again after granting.
                int result = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    saveChart(chart1);
                } else {
                    PermissionsUtils.askForPermission((AppCompatActivity) getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, 100,
                            "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
                }
            }
        });
        // Same permission gate as the first chart, applied to chart2.
        saveChart2Button = (ImageButton) chart2Container.findViewById(R.id.save_chart);
        saveChart2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int result = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    saveChart(chart2);
                } else {
                    PermissionsUtils.askForPermission((AppCompatActivity) getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, 100,
                            "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
                }
            }
        });

        // Sharing writes to the app's external cache directory and does not go through the storage
        // permission check used for saving.
        shareChart1Button = (ImageButton) chart1Container.findViewById(R.id.share_chart);
        shareChart1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareChart(chart1);
            }
        });
        shareChart2Button = (ImageButton) chart2Container.findViewById(R.id.share_chart);
        shareChart2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareChart(chart2);
            }
        });

        View timeIntervalButton = (View) rootView.findViewById(R.id.time_interval);
        timeIntervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeIntervalDialog();
            }
        });

        daTypeView = (TextView) rootView.findViewById(R.id.da_type);
        daTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDaTypeDialog();
            }
        });

        groupView = (TextView) rootView.findViewById(R.id.group);
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupDialog();
            }
        });

        // Order matters: every view field is assigned above before these updates read it, and the
        // charts read the freshly set daType, groupUid and date range.
        updateDateViews();
        updateDaTypeView();
        updateGroupView();
        updateChart1();
        updateChart2();
    }

    /**
     * Creates the charts directory and has the chart write itself under a millisecond timestamp
     * name. The toast shows the full path with a .png suffix on success, or an error message if
     * saveToPath reports failure.
     */
    private void saveChart(StatsBarChart chart) {
        File chartsDir = new File(Static.PATH_SD_CHARTS);
        chartsDir.mkdirs();

        // The timestamp keeps names unique across saves made in different milliseconds.
        String fileName = "BabyDaybook_chart_" + System.currentTimeMillis();

        boolean didSave = chart.saveToPath(fileName, "/BabyDaybook/charts");
        if (didSave) {
            Static.showToast(String.format(getString(R.string.saved_to), chartsDir.getPath() + "/" + fileName + ".png"), Toast.LENGTH_LONG);
        } else {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file), Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes the chart to a PNG in external cache, then offers it through an ACTION_SEND chooser
     * with a file Uri. getExternalCacheDir returns null when shared storage is unavailable; the
     * resulting NullPointerException lands in the catch and is shown in the toast.
     */
    private void shareChart(StatsBarChart chart) {
        String fileName = "BabyDaybook_chart_" + System.currentTimeMillis() + ".png";
        File appFilesDir = MyApp.getInstance().getExternalCacheDir();

        try {
            File chartFile = new File(appFilesDir.getPath() + "/" + fileName);
            writeChartToFile(chartFile.getPath(), chart);

            Uri uriToImage = Uri.fromFile(chartFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            startActivityForResult(
                    Intent.createChooser(shareIntent, getText(R.string.share)),
                    PICK_CONTACT_REQUEST);

        } catch (Exception ex) {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file) + ": " + ex, Toast.LENGTH_LONG);
        }
    }

    /**
     * Any exception from opening the stream or compressing the bitmap is printed and swallowed
     * here. Only a failure in close() reaches the caller, so shareChart can go on with an empty or
     * partial file.
     */
    private void writeChartToFile(final String filePath, StatsBarChart chart) throws Exception {
        AppLog.d("filePath: " + filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            Bitmap chartBitmap = chart.getChartBitmap();
            // The quality argument has no effect on PNG, which is lossless.
            chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Only the date pickers and the time-interval dialog use direct listeners. The type and group
     * dialogs report back through EventBus, so they need no reattachment.
     */
    private void restoreDialogListeners() {
        MyDatePickerDialog fromDatePickerDialog = (MyDatePickerDialog) getFragmentManager().findFragmentByTag(FROM_DATE_PICKER_TAG);
        if (fromDatePickerDialog != null) {
            setDatePickerListener(FROM_DATE_PICKER_TAG, fromDatePickerDialog);
        }
        MyDatePickerDialog toDatePickerDialog = (MyDatePickerDialog) getFragmentManager().findFragmentByTag(TO_DATE_PICKER_TAG);
        if (toDatePickerDialog != null) {
            setDatePickerListener(TO_DATE_PICKER_TAG, toDatePickerDialog);
        }
        OptionsDialog timeIntervalDialog = (OptionsDialog) getFragmentManager().findFragmentByTag(SELECT_TIME_INTERVAL_DIALOG_TAG);
        if (timeIntervalDialog != null) {
            setTimeIntervalListener(timeIntervalDialog);
        }
    }

    /**
     * The type's 24dp icon goes in the left compound-drawable slot, next to its localized title.
     */
    private void updateDaTypeView() {
        daTypeView.setCompoundDrawablesWithIntrinsicBounds(DailyActionStatic.getIcon24dp(daType), 0, 0, 0);
        daTypeView.setText(DailyActionStatic.getTitleResId(daType));
    }

    /**
     * Each date is rendered on two lines: the short month title with the day, then the year.
     */
    private void updateDateViews() {
        fromDateView.setText(String.format("%s %d\n%d",
                Static.getMonthShortTitle(fromDt.getMonthOfYear()), fromDt.getDayOfMonth(), fromDt.getYear()));
        toDateView.setText(String.format("%s %d\n%d",
                Static.getMonthShortTitle(toDt.getMonthOfYear()), toDt.getDayOfMonth(), toDt.getYear()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is limited to the started state, pairing with the unregister in onStop.
        // Handlers therefore never touch views while the fragment is stopped.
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
        AppLog.d("");
        // The ad lifecycle in availableInProCtrl follows the fragment: resumed here, paused in
        // onPause, destroyed in onDestroy.
        availableInProCtrl.resumeVideoAd(getContext());

        // Announces that the stats screen is now the visible content.
        EventBus.getDefault().post(new ContentFragmentChangedEvent(STATS_FRAGMENT_TAG));

        updateVisibility();
        availableInProCtrl.updateAvailableInProView();
        // Covers a baby becoming active after the view was built without one. daType is still null
        // then, so the views are bound with default state.
        if (ActiveBabyMgr.getInstance().isActiveBabySet() && daType == null) {
            initViews(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dates are written only when set. The group uid is stored even when null, which restores
        // as all groups.
        if (outState != null) {
            AppLog.d("daType: " + daType);
            outState.putString(DA_TYPE_STATE_KEY, daType);
            outState.putString(GROUP_UID_STATE_KEY, groupUid);
            if (fromDt != null) {
                outState.putLong(FROM_MILLIS_STATE_KEY, fromDt.getMillis());
            }
            if (toDt != null) {
                outState.putLong(TO_MILLIS_STATE_KEY, toDt.getMillis());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        availableInProCtrl.pauseVideoAd(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        availableInProCtrl.destroyVideoAd(getContext());
    }

    /**
     * Does nothing once Static.isActivityStateAlreadySaved reports true, since showing a dialog
     * fragment commits a fragment transaction.
     */
    private void showDatePicker(String tag, int startYear, int startMonth, int startDay) {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();

        // The tag lookup stops repeated taps from opening a second picker.
        Fragment existingDialog = fragmentManager.findFragmentByTag(tag);
        if (existingDialog == null) {
            MyDatePickerDialog dialog = new MyDatePickerDialog();

            dialog.setSelectedDate(startYear, startMonth, startDay);
            dialog.setShowTodayButton(true);

            // The start date is limited to the range from the baby's birthday to the current end
            // date. The end date gets only a minimum of the current start date and no maximum
            // here.
            if (tag.equals(FROM_DATE_PICKER_TAG)) {
                long babyBirthdayMillis = ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis();
                dialog.setMinDateMillis(babyBirthdayMillis);
                dialog.setMaxDateMillis(toDt.withTimeAtStartOfDay().getMillis());

            } else if (tag.equals(TO_DATE_PICKER_TAG)) {
                dialog.setMinDateMillis(fromDt.withTimeAtStartOfDay().getMillis());
            }

            dialog.setColor(0);
            dialog.show(fragmentManager, tag);
            // The listener is set right after show. restoreDialogListeners sets it again when the
            // dialog survives recreation.
            setDatePickerListener(tag, dialog);
        }
    }

    private void setDatePickerListener(final String tag, MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int year, int monthOfYear, int dayOfMonth) {
                // The callback can arrive after the fragment is detached. isAdded skips it so
                // nothing touches views or resources then.
                if (isAdded()) {
                    // The range is capped at 60 days by moving the other bound. Example: toDt is
                    // day 100 and the user picks day 30 as start. daysBetween is 70, which exceeds
                    // 60, so toDt becomes day 90 and a warning toast shows. An inverted range
                    // gives a negative count and is not adjusted here.
                    final int maxDays = 60;
                    if (tag.equals(FROM_DATE_PICKER_TAG)) {
                        // withDate keeps the old time of day, so the result is normalized to 00:00
                        // again to keep whole-day arithmetic.
                        fromDt = fromDt.withDate(year, monthOfYear, dayOfMonth).withTimeAtStartOfDay();

                        int daysBetween = Days.daysBetween(fromDt, toDt).getDays();
                        if (daysBetween > maxDays) {
                            toDt = fromDt.plusDays(maxDays).withTimeAtStartOfDay();
                            showDateIntervalWarning(maxDays);
                        }

                    } else if (tag.equals(TO_DATE_PICKER_TAG)) {
                        // This mirrors the start-date case: moving the end date past the cap pulls
                        // fromDt to 60 days before it.
                        toDt = toDt.withDate(year, monthOfYear, dayOfMonth).withTimeAtStartOfDay();

                        int daysBetween = Days.daysBetween(fromDt, toDt).getDays();
                        if (daysBetween > maxDays) {
                            fromDt = toDt.minusDays(maxDays).withTimeAtStartOfDay();
                            showDateIntervalWarning(maxDays);
                        }
                    }

                    updateDateViews();
                    updateChart1();
                    updateChart2();
                }
            }
        });
    }

    /**
     * The localized warning is formatted with the cap value.
     */
    private void showDateIntervalWarning(int maxDays) {
        Static.showToast(String.format(getString(R.string.stats_date_interval_warning), maxDays), Toast.LENGTH_SHORT);
    }

    /**
     * The first chart appears only for types with a volume, an end time or a temperature. For
     * other types its container is hidden and chart1 keeps its previous instance.
     */
    private void updateChart1() {
        if (!DailyActionStatic.hasVolume(daType) && !DailyActionStatic.hasEndTime(daType)
                && !DailyActionStatic.isTypeTemperature(daType)) {
            chart1Container.setVisibility(View.GONE);

        } else {
            chart1 = new StatsBarChart(getActivity(), fromDt, toDt, daType, groupUid, false);
            // The old chart view is removed so the holder contains just the new chart.
            chart1Holder.removeAllViews();
            chart1Holder.addView(chart1);

            chart1Averages.setText(chart1.getAveragesText());
            chart1Container.setVisibility(View.VISIBLE);
        }
    }

    private void updateChart2() {
        // The second chart is always shown. It differs from the first only in the final
        // constructor flag, which is true here.
        chart2 = new StatsBarChart(getActivity(), fromDt, toDt, daType, groupUid, true);
        chart2Holder.removeAllViews();
        chart2Holder.addView(chart2);

        chart2Averages.setText(chart2.getAveragesText());
    }

    private void showDaTypeDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity()))
            return;

        FragmentManager fragmentManager = getFragmentManager();

        Fragment existingDialog = fragmentManager.findFragmentByTag(SELECT_DA_TYPE_DIALOG_TAG);
        if (existingDialog == null) {
            // The current type is preselected by matching its key. The index stays 0 if there is
            // no match, and the last match wins if keys repeat.
            int selectedIndex = 0;
            ArrayList<KeyValuePair> options = buildDaTypeOptions();
            for (int i = 0; i < options.size(); i++) {
                KeyValuePair option = options.get(i);
                if (option.key.equals(daType)) {
                    selectedIndex = i;
                }
            }

            // No result listener is set here. The fragment's type changes in
            // onStatsDaTypeSelectedEvent, and this fragment's tag is handed to the dialog.
            DaTypeSelectDialog dialog = new DaTypeSelectDialog();
            dialog.setFragmentTag(STATS_FRAGMENT_TAG);
            dialog.setTitle(getString(R.string.select_activity_type));
            dialog.setIcon(R.drawable.ic_combo_white_24dp);
            dialog.setSelectedIndex(selectedIndex);
            dialog.show(fragmentManager, SELECT_DA_TYPE_DIALOG_TAG);
        }
    }

    /**
     * Builds one option per type, in the order of the baby's full type list, with the type as key
     * and its localized title as value.
     */
    private ArrayList<KeyValuePair> buildDaTypeOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();
        ArrayList<String> fullDaTypesArray = BabyStatic.getFullDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
        for (String daType : fullDaTypesArray) {
            options.add(new KeyValuePair(daType, MyApp.getInstance().getString(DailyActionStatic.getTitleResId(daType))));
        }

        return options;
    }

    private void showTimeIntervalDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity()))
            return;

        FragmentManager fragmentManager = getFragmentManager();

        Fragment existingDialog = fragmentManager.findFragmentByTag(SELECT_TIME_INTERVAL_DIALOG_TAG);
        if (existingDialog == null) {
            // -1 means no item is preselected, because the current range is not mapped back to a
            // preset.
            int initialItemIndex = -1;
            ArrayList<String> options = new ArrayList<>();
            ArrayList<KeyValuePair> dataArray = buildTimeIntervalOptions();
            // Only the titles reach the dialog. The listener maps the clicked index back to a key
            // by rebuilding the same list, so both must keep the same order.
            for (int i = 0; i < dataArray.size(); i++) {
                KeyValuePair option = dataArray.get(i);
                options.add(option.value);
            }

            OptionsDialog dialog = new OptionsDialog();
            dialog.setIcon(R.drawable.ic_more_white_24dp);
            dialog.setTitle(getString(R.string.time_interval));
            dialog.setColor(0);
            dialog.setItemsTitles(options);
            dialog.setSelectedIndex(initialItemIndex);
            dialog.show(fragmentManager, SELECT_TIME_INTERVAL_DIALOG_TAG);
            setTimeIntervalListener(dialog);
        }
    }

    /**
     * The clicked index is resolved against a freshly built option list. Each preset replaces both
     * bounds and then redraws the labels and both charts.
     */
    private void setTimeIntervalListener(final OptionsDialog dialog) {
        dialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int selectedItem) {
                if (isAdded()) {
                    ArrayList<KeyValuePair> optionsArray = buildTimeIntervalOptions();
                    KeyValuePair selectedOption = optionsArray.get(selectedItem);
                    switch (selectedOption.key) {
                        // Rolling presets end today at 00:00, unlike the initViews default, which
                        // ends yesterday. last_7_days gives today minus 6 through today, which is
                        // seven days.
                        case "last_7_days":
                            toDt = new DateTime().withTimeAtStartOfDay();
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
                        // Runs from the first of the current month through today.
                        case "this_month":
                            toDt = new DateTime().withTimeAtStartOfDay();
                            fromDt = toDt.withDayOfMonth(1);
                            break;
                        // Runs from the first day of the previous month to its last day. Adding
                        // one month and subtracting one day gives day 30 for a 30-day month. No
                        // preset exceeds 31 days, so the 60-day cap is never needed here.
                        case "last_month":
                            fromDt = new DateTime().minusMonths(1).withDayOfMonth(1).withTimeAtStartOfDay();
                            toDt = fromDt.plusMonths(1).minusDays(1);
                            break;
                    }

                    updateDateViews();
                    updateChart1();
                    updateChart2();

                    // The dialog is dismissed explicitly after the new range is applied.
                    dialog.dismiss();
                }
            }
        });
    }

    private ArrayList<KeyValuePair> buildTimeIntervalOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("last_7_days", MyApp.getInstance().getString(R.string.last_7_days)));
        options.add(new KeyValuePair("last_14_days", MyApp.getInstance().getString(R.string.last_14_days)));
        options.add(new KeyValuePair("last_30_days", MyApp.getInstance().getString(R.string.last_30_days)));
        options.add(new KeyValuePair("this_month", MyApp.getInstance().getString(R.string.this_month)));
        options.add(new KeyValuePair("last_month", MyApp.getInstance().getString(R.string.last_month)));

        return options;
    }


    private void showGroupDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity()))
            return;

        FragmentManager fragmentManager = getFragmentManager();

        Fragment existingDialog = fragmentManager.findFragmentByTag(SELECT_GROUP_DIALOG_TAG);
        if (existingDialog == null) {
            // The picker is scoped to the active baby and the current type, opens in select-only
            // mode, and starts on the current group.
            GroupSelectDialog dialog = GroupSelectDialog.newInstance(ActiveBabyMgr.getInstance().getActiveBaby().getUid());
            dialog.setFragmentTag(STATS_FRAGMENT_TAG);
            dialog.setDaType(daType);
            dialog.setIsSelectOnly(true);
            dialog.setSelectedGroupUid(groupUid);
            dialog.show(fragmentManager, SELECT_GROUP_DIALOG_TAG);
        }
    }

    private void updateGroupView() {
        // A null uid is shown as the all-groups label. Otherwise the group's title is looked up.
        if (groupUid == null) {
            groupView.setText(R.string.all_groups);
        } else {
            groupView.setText(GroupStatic.getGroupTitle(groupUid, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatsDaTypeSelectedEvent(StatsDaTypeSelectedEvent event) {
        daType = event.selectedDaType;
        groupUid = null;

        updateDaTypeView();
        updateGroupView();
        updateChart1();
        updateChart2();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatsGroupSelectedEvent(StatsGroupSelectedEvent event) {
        // The selected uid replaces the filter, and both charts are rebuilt for it.
        groupUid = event.selectedGroupUid;

        updateGroupView();
        updateChart1();
        updateChart2();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent event) {
        availableInProCtrl.updateAvailableInProView();
    }

}
