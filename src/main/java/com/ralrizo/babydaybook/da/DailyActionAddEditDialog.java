package com.ralrizo.babydaybook.da;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.da.groups.GroupSelectDialog;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.data.sqlite.GroupStatic;
import com.ralrizo.babydaybook.events.ActiveBabyChangedEvent;
import com.ralrizo.babydaybook.events.DASideChangedFromNotificationEvent;
import com.ralrizo.babydaybook.events.DaGroupSelectedEvent;
import com.ralrizo.babydaybook.events.StorageDataChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.generaldialogs.DurationPickerDialog;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.generaldialogs.MyTimePickerDialog;
import com.ralrizo.babydaybook.settings.PrefsMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.CustomTextWatcher;
import com.ralrizo.babydaybook.utils.DecimalDigitsInputFilter;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Three fields define the dialog's state: da, the record being edited; forgot, which marks
 * after-the-fact entry; and daSaved. Most UI decisions come from three predicates built on them:
 * isItNewDa, hasEndTimeAndIsInProgress and hasEndTimeAndIsEnded.
 */
public class DailyActionAddEditDialog extends BaseDialogFragment {

    /**
     * Every view listener writes into this object as soon as the user edits. Cancel or Hide only
     * closes the dialog, so edits since the last saveDa are dropped, while times already saved
     * stay in storage.
     */
    public DailyAction da;
    /**
     * When true, a new record starts with end equal to start, so it counts as ended, and start,
     * stop, resume and add-new controls are not offered. It must be set through setForgot before
     * the dialog is shown, because onCreateDialog reads it on first creation; after recreation it
     * comes from the saved bundle.
     */
    public boolean forgot;
    /**
     * Together with the uid argument it decides isItNewDa. It turns true after the first
     * successful saveDa, or when onCreateDialog picks up a record already in progress, and it is
     * kept across recreation.
     */
    private boolean daSaved;// for new daily actions without rowId in args

    /**
     * Replaced on each startTimer call and cancelled in onPause, so at most one timer is kept in
     * this field.
     */
    private Timer refreshTimer;

    /**
     * Kept after creation because updateActionButtons and updateHeaderColor still call into the
     * builder for the add-new button and the header color.
     */
    private QustomDialogBuilder dialogBuilder;
    private AlertDialog alertDialog;

    /**
     * Only given its please-wait placeholder in this class; nothing here updates it afterwards.
     */
    public TextView statusLineTextView;

    public TextView lastActionLineTextView;

    private View leftRightLayout;
    private TextView leftSideButton;
    private TextView rightSideButton;
    public TextView resumeProgressTextView;

    private TextView startProgressButton;
    private TextView stopProgressButton;

    private TextView startDateTextView;
    private TextView startTimeTextView;
    private TextView endDateTextView;
    private TextView endTimeTextView;
    public TextView durationTextView;
    public TextView durationErrorTextView;

    private EditText volumeEditText;
    private TextView volumeUnitsTextView;

    private EditText temperatureEditText;
    private TextView temperatureUnitsTextView;

    private TextView groupTitleTextView;
    private CheckBox peeCheckBox;
    private TextView peeLabelTextView;
    private CheckBox pooCheckBox;
    private TextView pooLabelTextView;
    private CheckBox hairWashCheckBox;

    private EditText notesEditText;

    /**
     * Stays null until updateActionButtons first fetches it. The date and time listeners make it
     * unclickable after an edit, and only updateActionButtons makes it clickable again.
     */
    public Button positiveButton;
    private Button cancelButton;
    private Button deleteButton;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; use
     * newInstance to supply arguments.
     */
    public DailyActionAddEditDialog() {
        super(true);// Required empty public constructor
    }

    /**
     * A null daUid means a new record, and isItNewDa checks for that null. The baby uid is put
     * under its own key, but this class never reads that key; it uses the inherited babyUid field.
     */
    public static DailyActionAddEditDialog newInstance(String daUid, String daType, String babyUid) {

        Bundle args = new Bundle();
        args.putString("ROW_UID_ARG_KEY", daUid);
        args.putString("DA_TYPE_ARG_KEY", daType);
        args.putString("BABY_UID_ARG_KEY", babyUid);

        DailyActionAddEditDialog fragment = new DailyActionAddEditDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creation and recreation take different paths. On first creation the record comes from the
     * arguments; on recreation it comes from the bundle, and the arguments are ignored apart from
     * the uid check in isItNewDa.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState == null) {

            String daUid = getArguments().getString("ROW_UID_ARG_KEY");
            String daType = getArguments().getString("DA_TYPE_ARG_KEY");

            // If the record was deleted before the dialog opened, the dialog is dismissed and the
            // base dialog is returned, so none of the view setup below runs with a null da.
            if (daUid != null) {
                da = mUiDataCtrl.getDailyActionFromSqlite(daUid);
                if (da == null) {
                    dismiss();
                    return super.onCreateDialog(savedInstanceState);
                }
            } else {
                // For a timed type, outside forgot mode, the record already running for this baby
                // and type is reused instead of starting a second one. daSaved is set so it is
                // treated as an existing record, for example showing Stop instead of Start.
                if (!forgot) {
                    if (DailyActionStatic.hasEndTime(daType)) {
                        da = MyApp.getInstance().uiDataCtrl.getCurrentDaInProgressIfExists(babyUid,daType);
                        if (da != null)
                            daSaved = true;
                    }
                }

                // A fresh record gets a random uid and the current baby. Only its type is set
                // here; populateFields fills in start time, volume, temperature and group.
                if (da == null) {
                    da = new DailyAction(Static.generateRandomUid(), babyUid);
                    da.setType(daType);
                }
            }

        } else {
            // The bundle's record includes unsaved edits, and with daSaved and forgot restored,
            // isItNewDa and the view states come back as they were.
            daSaved = savedInstanceState.getBoolean("DA_SAVED_STATE_KEY");
            da = savedInstanceState.getParcelable("DA_STATE_KEY");
            forgot = savedInstanceState.getBoolean("FORGOT_STATE_KEY");
        }


        dialogBuilder = new QustomDialogBuilder(getActivity());

        // A lookup result of -1 means the type has no title resource, so the header is left
        // without a title; the same applies to the icon on the next check.
        if(DailyActionStatic.getTitleResId(da.getType())!=-1) dialogBuilder.setTitle(DailyActionStatic.getTitleResId(da.getType()));

        if(DailyActionStatic.getIcon24dp(da.getType())!=-1) dialogBuilder.setIcon(DailyActionStatic.getIcon24dp(da.getType()));

        dialogBuilder.setCustomView(R.layout.daily_action_add_edit_dialog);

        View customView = dialogBuilder.getCustomView();

        // STATUS LINE
        statusLineTextView = (TextView)customView.findViewById(R.id.status_line);
        statusLineTextView.setText(String.format("%s…", getString(R.string.please_wait)));
        statusLineTextView.setBackgroundColor(getResources().getColor(R.color.grey_900));

        // LEFT/RIGHT
        leftRightLayout = customView.findViewById(R.id.left_right);
        // The side buttons are looked up and wired only for side types. For other types
        // leftSideButton and rightSideButton stay null, which is why markActiveSide and
        // updateLeftRightSideButtons check hasLeftRightSide before touching them.
        if(DailyActionStatic.hasLeftRightSide(da.getType())) {
            leftSideButton = (TextView) customView.findViewById(R.id.left_side_button);
            leftSideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSideClicked("left");
                }
            });
            rightSideButton = (TextView) customView.findViewById(R.id.right_side_button);
            rightSideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSideClicked("right");
                }
            });
        }

        // Most click listeners go on the parent row rather than the text view, so a tap anywhere
        // in the row counts.
        startProgressButton = (TextView)customView.findViewById(R.id.start_progress_button);
        ((ViewGroup)startProgressButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgress();
            }
        });
        stopProgressButton = (TextView)customView.findViewById(R.id.stop_progress_button);
        ((ViewGroup)stopProgressButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopProgress();
            }
        });
        resumeProgressTextView = (TextView)customView.findViewById(R.id.resume_progress_button);
        ((ViewGroup)resumeProgressTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeProgress();
            }
        });

        // Start Date
        startDateTextView = (TextView)customView.findViewById(R.id.start_date);
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens on the current start date; Joda's getMonthOfYear is 1 to
                // 12.
                showDatePicker("DIALOG_START_DATE_PICKER", da.getStartDt().getYear(), da.getStartDt().getMonthOfYear(), da.getStartDt().getDayOfMonth());
            }
        });
        // Start Time
        startTimeTextView = (TextView)customView.findViewById(R.id.start_time);
        ((ViewGroup)startTimeTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker("DIALOG_START_TIME_PICKER", da.getStartDt().getHourOfDay(), da.getStartDt().getMinuteOfHour());
            }
        });
        // End Date
        endDateTextView = (TextView)customView.findViewById(R.id.end_date);
        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end of 0 means the record has no end yet (running or not started), so the end
                // date and time cannot be edited; their rows are also hidden in that case.
                if(da.getEndMillis()==0) return;
                showDatePicker("DIALOG_END_DATE_PICKER", da.getEndDt().getYear(), da.getEndDt().getMonthOfYear(), da.getEndDt().getDayOfMonth());
            }
        });
        // End Time
        endTimeTextView = (TextView)customView.findViewById(R.id.end_time);
        ((ViewGroup)endTimeTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(da.getEndMillis()==0) return;
                showTimePicker("DIALOG_END_TIME_PICKER", da.getEndDt().getHourOfDay(), da.getEndDt().getMinuteOfHour());
            }
        });
        // Duration
        durationTextView = (TextView)customView.findViewById(R.id.duration);
        ((ViewGroup)durationTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationPicker();
            }
        });
        durationErrorTextView = (TextView)customView.findViewById(R.id.duration_error);

        volumeEditText = (EditText)customView.findViewById(R.id.volume);
        if (MyUnits.isUnitsSystemImperial("units_system")) {
            volumeEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        } else {
            // 3 digits and 2 decimals
            volumeEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        }

        volumeUnitsTextView = (TextView)customView.findViewById(R.id.volume_units);

        temperatureEditText = (EditText)customView.findViewById(R.id.temperature);

        if (MyUnits.isTemperatureCelsius()) {
            temperatureEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        } else {
            // 3 digit and 2 decimals
            temperatureEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        }

        temperatureUnitsTextView = (TextView)customView.findViewById(R.id.temperature_units);

        groupTitleTextView = (TextView)customView.findViewById(R.id.group_title);
        ((ViewGroup)groupTitleTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupSelect();
            }
        });
        // Tapping the row calls performClick on the checkbox, which toggles it and fires the
        // onCheckedChanged listener that updates da.
        peeCheckBox = (CheckBox)customView.findViewById(R.id.pee);
        ((ViewGroup)peeCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peeCheckBox.performClick();
            }
        });
        // The cast depends on the label being the row's first child; if the layout order changes,
        // this cast fails when the dialog is created.
        peeLabelTextView = (TextView)((ViewGroup)peeCheckBox.getParent()).getChildAt(0);// label is the first child

        pooCheckBox = (CheckBox)customView.findViewById(R.id.poo);
        ((ViewGroup)pooCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pooCheckBox.performClick();
            }
        });
        pooLabelTextView = (TextView)((ViewGroup)pooCheckBox.getParent()).getChildAt(0);// label is the first child

        hairWashCheckBox = (CheckBox)customView.findViewById(R.id.hair_wash);
        ((ViewGroup)hairWashCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hairWashCheckBox.performClick();
            }
        });

        notesEditText = (EditText)customView.findViewById(R.id.notes);

        // The positive and negative buttons get no text here. updateActionButtons later sets their
        // visibility, text and listeners; the neutral button starts as a please-wait placeholder
        // and later becomes Delete.
        dialogBuilder.setPositiveButton(null, null);
        dialogBuilder.setNeutralButton(String.format("%s…", getString(R.string.please_wait)), null);
        dialogBuilder.setNegativeButton(null, null);

        alertDialog = dialogBuilder.create();


        // populateFields runs before setupListeners, so its setText and setChecked calls do not
        // pass back through the text watchers and checkbox listeners into da.
        populateFields(savedInstanceState);


        // Must be looked up before updateHeaderColor, which sets this view's background, and
        // before the first refreshUi.
        lastActionLineTextView = (TextView)customView.findViewById(R.id.last_action_line);

        updateHeaderColor();

        setupListeners();

        // A child picker restored after recreation comes back without the listener this fragment
        // had set in code, so each one found by tag gets it again.
        if(savedInstanceState!=null) restoreChildDialogs();

        return alertDialog;
    }

    /**
     * Does work only on first creation. On recreation da comes from the bundle and the input
     * fields are left as the framework restores them.
     */
    private void populateFields(Bundle savedInstanceState) {

        if (savedInstanceState==null) {

            if(isItNewDa()) {

                if(DailyActionStatic.hasVolume(da.getType())) {
                    // Pre-fills the last volume saved for this baby and type, which saveDa stores;
                    // when none is stored, the empty default goes to the parser.
                    String defaultValue = PrefsMgr.getInstance().sharedPrefs.getString(DailyActionStatic.getLastVolumePrefName(da.getBabyUid(), da.getType()), "");
                    da.setVolume(MyUnits.parseStringToDouble(defaultValue));
                }
                if(DailyActionStatic.isTypeTemperature(da.getType())) {
                    da.setTemperature(MyUnits.getDefaultTemperatureValue());
                }
                // Reuses the last group chosen for this type; when none is stored, the group uid
                // is the empty string.
                da.setGroupUid(PrefsMgr.getInstance().sharedPrefs.getString(DailyActionStatic.getLastGroupPrefName(babyUid, da.getType()), ""));

                da.setStartMillis(DateTime.now().getMillis());

                // Runs before the checkbox is set from da below, so it copies the checkbox's
                // initial layout state into the record.
                da.setPee(peeCheckBox.isChecked() ? 1 : 0);

                // In forgot mode the record is given zero length (end equal to start), so
                // endMillis is above 0 and the record counts as ended. The user then adjusts the
                // times with the pickers.
                if(forgot) {
                    da.setStartMillis(DateTime.now().getMillis());
                    da.setEndMillis(da.getStartMillis());
                }
            }

            setVolumeText(da.getVolume());
            setTemperatureText(da.getTemperature());

            peeCheckBox.setChecked(da.getPee()==1);
            pooCheckBox.setChecked(da.getPoo()==1);
            hairWashCheckBox.setChecked(da.getHairWash()==1);
            setNotesText(da.getNotes());

        }
    }

    /**
     * Each listener copies its view's value into da as soon as it changes; nothing is persisted
     * until saveDa runs.
     */
    private void setupListeners() {
        volumeEditText.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void onTextChanged(String newValue) {
                // Clearing the field stores 0, which isVolumeValid accepts.
                if(newValue.equals("")) newValue = "0";
                da.setVolume(MyUnits.parseStringToDouble(newValue));
            }
        });
        // When focus leaves the field, its text is rewritten in the formatted form of the stored
        // value. The text watcher then parses that same value back.
        volumeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setVolumeText(da.getVolume());
                }
            }
        });
        temperatureEditText.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void onTextChanged(String newValue) {
                // An empty field or a lone decimal point falls back to the default temperature
                // rather than being parsed.
                if(newValue.equals("") || newValue.equals(".")) newValue = String.valueOf(MyUnits.getDefaultTemperatureValue());
                da.setTemperature(MyUnits.parseStringToDouble(newValue));
            }
        });
        temperatureEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setTemperatureText(da.getTemperature());
                }
            }
        });
        // The checkboxes are stored as 1 or 0, matching the getPee() == 1 checks in
        // populateFields.
        peeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                da.setPee(isChecked ? 1 : 0);
            }
        });
        pooCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                da.setPoo(isChecked ? 1 : 0);
            }
        });
        hairWashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                da.setHairWash(isChecked ? 1 : 0);
            }
        });
        notesEditText.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void onTextChanged(String newValue) {
                da.setNotes(newValue);
            }
        });
    }

    /**
     * Example: after newInstance(null, ...) this is true until the first save, for instance
     * startProgress leading to saveDa, sets daSaved. A dialog opened with a uid is never new, even
     * before it saves anything.
     */
    public boolean isItNewDa(){
        return getArguments().getString("ROW_UID_ARG_KEY")==null && !daSaved;
    }

    /**
     * Only the HSV value is scaled by 0.8, keeping hue and saturation. For example, a color with
     * value 1.0 becomes 0.8, so pure white becomes a grey of about 204 per channel.
     */
    private int darkenColor(int uiColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(uiColor, hsv);
        hsv[2] *= 0.8f;// value component
        return Color.HSVToColor(hsv);
    }

    /**
     * The tags here must match the ones the show methods use. Each restored child dialog gets the
     * same listener a freshly shown one would get.
     */
    private void restoreChildDialogs() {
        ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_DAILY_ACTION_DELETE");
        if (confirmDialog != null) {
            setDeleteConfirmListener(confirmDialog);
        }
        MyDatePickerDialog startDateDialog = (MyDatePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_START_DATE_PICKER");
        if (startDateDialog != null) {
            setDatePickerListener("DIALOG_START_DATE_PICKER", startDateDialog);
        }
        MyTimePickerDialog startTimeDialog = (MyTimePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_START_TIME_PICKER");
        if (startTimeDialog != null) {
            setTimePickerListener("DIALOG_START_TIME_PICKER", startTimeDialog);
        }
        MyDatePickerDialog endDateDialog = (MyDatePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_END_DATE_PICKER");
        if (endDateDialog != null) {
            setDatePickerListener("DIALOG_END_DATE_PICKER", endDateDialog);
        }
        MyTimePickerDialog endTimeDialog = (MyTimePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_END_TIME_PICKER");
        if (endTimeDialog != null) {
            setTimePickerListener("DIALOG_END_TIME_PICKER", endTimeDialog);
        }
        DurationPickerDialog durationPickerDialog = (DurationPickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_DURATION_PICKER_STYLE");
        if (durationPickerDialog != null) {
            setDurationPickerListener(durationPickerDialog);
        }
    }

    /**
     * Also called after any time edit or start, so the last-action line no longer shows once the
     * user has acted.
     */
    private void hideLastActionLine() {
        if(lastActionLineTextView.isShown())
            lastActionLineTextView.setVisibility(View.GONE);
    }

    /**
     * For breastfeeding, a tap on a new record picks the side and, unless in forgot mode, starts
     * it at once. Tapping while it runs stops it, and a tap on the other side also opens a new
     * running record for that side. When resume is available, the same side resumes and the other
     * side moves the ended record to that side and saves. In all other cases the tap only sets the
     * side in memory.
     */
    private void onSideClicked(String side) {
        AppLog.d("da: "+da+", side: "+da.getSide()+", clickedSide: "+side);
        if(DailyActionStatic.isTypeBreastfeeding(da.getType())) {
            if(isItNewDa()) {
                da.setSide(side);
                if(!forgot) startProgress();
            } else if(hasEndTimeAndIsInProgress()) {
                stopProgress();
                // A running side record always has a side here, because saveDa rejects side types
                // with no side, so equals is not called on null.
                if(!da.getSide().equals(side)) {
                    startOtherSide();
                }
            } else if(isResumeAvailable()) {
                if(da.getSide().equals(side)) {
                    resumeProgress();
                } else {
                    da.setSide(side);
                    saveDa(false);
                }
            } else {
                da.setSide(side);
            }
        } else if(DailyActionStatic.isTypePump(da.getType())) {
            // For pumping, each button toggles its own side. For example, "left" plus a right tap
            // gives "both", then a left tap gives "right", and a right tap on "right" clears the
            // side to null.
            if(da.getSide()!=null && da.getSide().equals("both")) {
                if(side.equals("left")) {
                    da.setSide("right");
                } else if(side.equals("right")) {
                    da.setSide("left");
                }
            } else if(da.getSide()!=null && da.getSide().equals("left")) {
                if(side.equals("left")) {
                    da.setSide(null);
                } else if(side.equals("right")) {
                    da.setSide("both");
                }
            } else if(da.getSide()!=null && da.getSide().equals("right")) {
                if(side.equals("left")) {
                    da.setSide("both");
                } else if(side.equals("right")) {
                    da.setSide(null);
                }
            } else {
                da.setSide(side);
            }
        }
        // Repaints the highlighted side at once; when a save ran, refreshUi has already done the
        // rest.
        markActiveSide();
    }

    /**
     * Runs after stopProgress has ended the current record. The new record copies only the group
     * and type, gets the opposite side and starts now. It is written at once, and this dialog is
     * replaced by one editing the new record.
     */
    private void startOtherSide() {
        DailyAction dailyAction = new DailyAction(Static.generateRandomUid(), babyUid);
        dailyAction.setStartMillis(DateTime.now().getMillis());
        dailyAction.setGroupUid(da.getGroupUid());
        dailyAction.setType(da.getType());
        dailyAction.setSide(da.getSide().equals("left") ? "right" : "left");

        mUiDataCtrl.updateOrCreateDailyActionNow(dailyAction);

        showRowDialog(DailyActionStatic.getDialogTag(dailyAction.getType()), dailyAction.getUid());
    }

    /**
     * Sets the start to now; saveDa then marks the record as saved, so it is no longer new and,
     * with an end of 0, counts as in progress.
     */
    private void startProgress() {
        hideLastActionLine();

        da.setStartMillis(DateTime.now().getMillis());

        saveDa(false);
    }

    /**
     * Moves the start forward by the pause so the elapsed time still equals the earlier duration,
     * then clears the end. Example: start 10:00, end 10:20, resumed at 10:25, so the start becomes
     * 10:05 and 20 minutes have passed. An end in the future is first clamped to now, so the shift
     * is never negative.
     */
    private void resumeProgress() {
        if(da.getEndDt().getMillis() > DateTime.now().getMillis()) {
            da.setEndMillis(DateTime.now().getMillis());
        }
        int addMillis = (int)(DateTime.now().getMillis() - da.getEndMillis());

        da.setStartMillis(da.getStartDt().plusMillis(addMillis).getMillis());
        da.setEndMillis(0);

        saveDa(false);
    }

    /**
     * Ends the record at the current time and saves it while the dialog stays open, so the view
     * switches to showing the end time and duration.
     */
    private void stopProgress() {
        da.setEndMillis(DateTime.now().getMillis());

        saveDa(false);
    }

    /**
     * Taps outside the dialog do not close it; it closes only through its own buttons or when it
     * is dismissed in code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(getDialog()!=null) getDialog().setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing once the fragment is detached, since the timer and events can still call it.
     * isResumeAvailable is computed once and shared by the resume row and the side buttons. The
     * timer is restarted at the end, so each refresh starts a new one-second cycle.
     */
    private void refreshUi() {
        AppLog.d("");

        if(!isAdded()) return;

        updateLastActionLine();
        updateProgressButtons();
        updateDateTimeViews();
        updateVolumeUnits();
        updateTemperatureUnits();
        updateGroupTitle();
        updatePeeCheckBox();
        updatePooCheckBox();
        updateHairWashCheckBox();
        updateNotesField();
        updateActionButtons();

        boolean isResumeAvailable = isResumeAvailable();
        AppLog.d("isResumeAvailable: "+isResumeAvailable);
        updateResumeButton(isResumeAvailable);
        updateLeftRightSideButtons(isResumeAvailable);

        startTimer();
    }

    /**
     * The last-action line is offered only before a new record is started, and never in forgot
     * mode.
     */
    private void updateLastActionLine() {
        if(isItNewDa() && !forgot) {
            lastActionLineTextView.setVisibility(View.VISIBLE);
        } else {
            lastActionLineTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if the activity has already saved its state, because a fragment transaction
     * after that point throws. Otherwise it closes this dialog and shows a new, non-forgot
     * instance for rowUid on the parent fragment manager.
     */
    private void showRowDialog(String dialogTag, @NonNull String rowUid) {

        if(Static.isActivityStateAlreadySaved(getActivity())) return;

        hideDialog();

        DailyActionAddEditDialog dialog = newInstance(rowUid, da.getType(), babyUid);
        dialog.setForgot(false);

        dialog.show(getFragmentManager(), dialogTag);

        AppLog.d("dialogTag: "+dialogTag+", daType: "+da.getType());
    }

    /**
     * An existing record is saved first, so changes on the running record are kept before this
     * dialog closes. A new forgot-mode dialog for the same type is then opened with no uid.
     */
    private void showForgotDialog(String dialogTag) {

        if(Static.isActivityStateAlreadySaved(getActivity())) return;

        if(!isItNewDa()) saveDa(false);

        hideDialog();

        DailyActionAddEditDialog dialog = DailyActionAddEditDialog.newInstance(null, da.getType(), babyUid);
        dialog.setForgot(true);

        dialog.show(getFragmentManager(), dialogTag);

        AppLog.d("dialogTag: "+dialogTag+", daType: "+da.getType());
    }

    /**
     * The keyboard is hidden through the notes field, since any view of the window will do, before
     * the dialog is dismissed.
     */
    private void hideDialog() {
        Static.hideSoftKeyboard(notesEditText);
        alertDialog.dismiss();
    }

    /**
     * Only for timed types without sides; side types use the side buttons instead. Start is shown
     * for a new record outside forgot mode, Stop for a running one, and neither for an ended one.
     */
    private void updateProgressButtons() {
        if(DailyActionStatic.hasEndTime(da.getType()) && !DailyActionStatic.hasLeftRightSide(da.getType())) {// Treat left/right separately
            boolean showStartButton = false;
            boolean showStopButton = false;

            if (!forgot && isItNewDa()) {
                showStartButton = true;
            } else if (hasEndTimeAndIsInProgress()) {
                showStopButton = true;
            }

            ((ViewGroup)startProgressButton.getParent()).setVisibility(showStartButton ? View.VISIBLE : View.GONE);
            ((ViewGroup)stopProgressButton.getParent()).setVisibility(showStopButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Side types offer resume through the side button text in setResumeSideText instead of this
     * row.
     */
    public void updateResumeButton(boolean isResumeAvailable) {
        if(!DailyActionStatic.hasLeftRightSide(da.getType())) {// Treat left/right separately
            ((ViewGroup)resumeProgressTextView.getParent()).setVisibility(isResumeAvailable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resume is offered when an ended record stopped between 0 and 9 minutes ago and resuming
     * would not overlap another record. Example: end 10:20 and now 10:27 gives 7 minutes, so it is
     * available; at 10:30 it gives 10, so it is not. A negative period (end in the future) is
     * excluded.
     */
    public boolean isResumeAvailable() {
        if(!forgot && hasEndTimeAndIsEnded() && da.getEndMillis() > da.getStartMillis()) {
            int periodMinutes = Static.getPeriodMinutes(da.getEndMillis(), DateTime.now().getMillis());
            if(periodMinutes >= 0 && periodMinutes < 10 && !isOverlappingInProgress()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resuming would extend the record from its start up to now, so that range is the one checked
     * against other records.
     */
    private boolean isOverlappingInProgress() {
       return DailyActionStatic.hasEndTime(da.getType()) && isOverlapping(da.getStartMillis(), DateTime.now().getMillis());
    }

    /**
     * The add-new button, which opens a forgot-mode entry, is offered only for timed records with
     * no end yet and outside forgot mode. The dialog's buttons are fetched here rather than in
     * onCreateDialog, and each is wired only the first time.
     */
    private void updateActionButtons() {

        if (!isAdded()) return;

        if (forgot || !DailyActionStatic.hasEndTime(da.getType()) || da.getEndMillis()!=0) {
            dialogBuilder.hideAddNewButton();
        } else {
            dialogBuilder.setAddNewButtonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForgotDialog(DailyActionStatic.getDialogTag(da.getType()));
                }
            });
        }
        if (positiveButton == null) {
            positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.save);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDa(true);
                }
            });
        }
        // Re-enables Save after a date or time picker disabled it.
        positiveButton.setClickable(true);
        if (deleteButton == null) {
            deleteButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            deleteButton.setText(R.string.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
        // A record never saved has nothing to delete, so Delete is shown only for existing ones.
        if(!isItNewDa()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        if (cancelButton == null) {
            cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });
        }
        // While a timed record is running, closing leaves it running in storage, so the button
        // reads Hide instead of Cancel.
        if(hasEndTimeAndIsInProgress()) {
            cancelButton.setText(R.string.hide);
        } else {
            cancelButton.setText(R.string.cancel);
        }
    }

    /**
     * The three predicates split timed types into three states. Not started means new; in progress
     * means saved with end 0; ended means saved with end above 0.
     */
    public boolean hasEndTimeAndNotStarted() {
        return DailyActionStatic.hasEndTime(da.getType()) && isItNewDa();
    }

    public boolean hasEndTimeAndIsInProgress() {
        return DailyActionStatic.hasEndTime(da.getType()) && !isItNewDa() && da.getEndMillis()==0;
    }

    public boolean hasEndTimeAndIsEnded() {
        return DailyActionStatic.hasEndTime(da.getType()) && !isItNewDa() && da.getEndMillis()>0;
    }

    /**
     * With resume available, the stopped side shows Resume and the other side shows its plain
     * label. A new record outside forgot mode shows Start on both sides; a running record shows
     * Stop on its side and Start on the other; otherwise both show plain labels. The highlight is
     * then repainted.
     */
    public void updateLeftRightSideButtons(boolean isResumeAvailable) {
        if(DailyActionStatic.hasLeftRightSide(da.getType())) {
            leftRightLayout.setVisibility(View.VISIBLE);

            if(isResumeAvailable) {
                setResumeSideText();

                if(da.getSide().equals("left")) {
                    showDefaultLeftRightSideButton("right");
                } else if(da.getSide().equals("right")) {
                    showDefaultLeftRightSideButton("left");
                }
            } else if(hasEndTimeAndNotStarted() && !forgot) {
                showStartButton("left");
                showStartButton("right");
            } else if (hasEndTimeAndIsInProgress()) {
                if (da.getSide().equals("left")) {
                    showStartButton("right");
                    showStopButton("left");
                } else if (da.getSide().equals("right")) {
                    showStartButton("left");
                    showStopButton("right");
                }
            } else {
                showDefaultLeftRightSideButton("left");
                showDefaultLeftRightSideButton("right");
            }

            markActiveSide();
        }
    }

    /**
     * Puts the button back to plain 16sp text with no icon; the action variants use 14sp with an
     * icon.
     */
    public void showDefaultLeftRightSideButton(String side) {
        if (side.equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            leftSideButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftSideButton.setText(R.string.left);
        } else if (side.equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rightSideButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightSideButton.setText(R.string.right);
        }
    }

    /**
     * "both" highlights both buttons in the baby's color; null or any other value leaves a button
     * grey.
     */
    public void markActiveSide() {
        if(DailyActionStatic.hasLeftRightSide(da.getType())) {
            if (da.getSide()!=null && (da.getSide().equals("left") || da.getSide().equals("both"))) {
                leftSideButton.setTextColor(Color.WHITE);
                leftSideButton.setBackgroundColor(BabyStatic.getActiveBabyUiColor());
            } else {
                leftSideButton.setTextColor(getResources().getColor(R.color.grey_600));
                leftSideButton.setBackgroundResource(R.drawable.grey_900_ripple);
            }
            if (da.getSide()!=null && (da.getSide().equals("right") || da.getSide().equals("both"))) {
                rightSideButton.setTextColor(Color.WHITE);
                rightSideButton.setBackgroundColor(BabyStatic.getActiveBabyUiColor());
            } else {
                rightSideButton.setTextColor(getResources().getColor(R.color.grey_600));
                rightSideButton.setBackgroundResource(R.drawable.grey_900_ripple);
            }
        }
    }

    private void showStartButton(String side) {
        if (side.equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            leftSideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_white_24dp, 0, 0, 0);
            leftSideButton.setText(getLeftRightButtonSpanned(R.string.start_caps, R.string.left));
        } else if (side.equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rightSideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_white_24dp, 0, 0, 0);
            rightSideButton.setText(getLeftRightButtonSpanned(R.string.start_caps, R.string.right));
        }
    }

    private void showStopButton(String side) {
        if (side.equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            leftSideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop_white_24dp, 0, 0, 0);
            leftSideButton.setText(getLeftRightButtonSpanned(R.string.stop_caps, R.string.left));
        } else if (side.equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rightSideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop_white_24dp, 0, 0, 0);
            rightSideButton.setText(getLeftRightButtonSpanned(R.string.stop_caps, R.string.right));
        }
    }

    private void setResumeSideText() {
        if(da.getSide().equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            leftSideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_white_24dp, 0, 0, 0);
            leftSideButton.setText(getLeftRightButtonSpanned(R.string.resume_caps, R.string.left));
        } else if(da.getSide().equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rightSideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_white_24dp, 0, 0, 0);
            rightSideButton.setText(getLeftRightButtonSpanned(R.string.resume_caps, R.string.right));
        }
    }

    /**
     * Produces two lines: the action in bold, then the side label, for example a bold START over
     * LEFT.
     */
    public Spanned getLeftRightButtonSpanned(int actionRes, int sideRes) {
        return Html.fromHtml("<b>"+getString(actionRes)+"</b>"+"<br/>"+getString(sideRes));
    }

    /**
     * The start row is hidden only for a new timed record outside forgot mode, because its start
     * time is set when it starts. For untimed types the row's label becomes a plain time with a
     * clock icon. End and duration rows appear only for timed records with a nonzero end.
     */
    private void updateDateTimeViews() {
        AppLog.d("");

        if(forgot || !DailyActionStatic.hasEndTime(da.getType()) || (DailyActionStatic.hasEndTime(da.getType()) && !isItNewDa())) {
            ((ViewGroup)startTimeTextView.getParent()).setVisibility(View.VISIBLE);

            if(!DailyActionStatic.hasEndTime(da.getType())) {
                TextView startDateLabelTextView = (TextView)((ViewGroup)startTimeTextView.getParent()).getChildAt(0);
                startDateLabelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_white_24dp, 0, 0, 0);
                startDateLabelTextView.setText(R.string.time);
            }

            startDateTextView.setText(Static.getMonthShortTitle(da.getStartDt().getMonthOfYear()) + " " + da.getStartDt().getDayOfMonth() + "\n" + da.getStartDt().getYear());
            startTimeTextView.setText(da.getStartDt().toString(Static.getTimeFormat(false)));
        } else {
            ((ViewGroup)startTimeTextView.getParent()).setVisibility(View.GONE);
        }
        if(!DailyActionStatic.hasEndTime(da.getType()) || da.getEndMillis()== 0) {
            ((ViewGroup)endTimeTextView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup)endTimeTextView.getParent()).setVisibility(View.VISIBLE);

            String endDateText = Static.getMonthShortTitle(da.getEndDt().getMonthOfYear()) + " " +
                    da.getEndDt().getDayOfMonth() + "\n" + da.getEndDt().getYear();

            endDateTextView.setText(endDateText);
            endTimeTextView.setText(da.getEndDt().toString(Static.getTimeFormat(false)));
        }
        if(!DailyActionStatic.hasEndTime(da.getType()) || da.getEndMillis()== 0) {
            ((ViewGroup) durationTextView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) durationTextView.getParent()).setVisibility(View.VISIBLE);
            // The duration is end minus start in milliseconds, formatted by
            // Static.getPeriodTimeText.
            String durationStr = Static.getPeriodTimeText(da.getEndMillis() - da.getStartMillis(), false, true);
            durationTextView.setText(durationStr);
        }
    }

    /**
     * The group row is shown for every type.
     */
    private void updateGroupTitle() {
        ((ViewGroup)groupTitleTextView.getParent()).setVisibility(View.VISIBLE);
        groupTitleTextView.setText(GroupStatic.getGroupTitle(da.getGroupUid(), true));
    }

    /**
     * This method and the checkbox methods below only make rows visible; none of them hides a row,
     * so a row stays visible once shown.
     */
    private void updateVolumeUnits() {
        if( DailyActionStatic.hasVolume(da.getType())) {
            ((ViewGroup) volumeEditText.getParent()).setVisibility(View.VISIBLE);
            volumeUnitsTextView.setText(MyUnits.getVolumeUnits("units_system"));
        }
    }

    private void updateTemperatureUnits() {
        if(DailyActionStatic.isTypeTemperature(da.getType())) {
            ((ViewGroup) temperatureEditText.getParent()).setVisibility(View.VISIBLE);
            temperatureUnitsTextView.setText(MyUnits.getTemperatureUnits());
        }
    }

    /**
     * Diaper changes label the first box as wet and potty entries label it as pee; the poo box
     * follows the same pattern with dirty and poo.
     */
    private void updatePeeCheckBox() {
        if(DailyActionStatic.isTypeDiaperChange(da.getType())) {
            ((ViewGroup)peeCheckBox.getParent()).setVisibility(View.VISIBLE);
            peeLabelTextView.setText(R.string.wet);
        }
        if(DailyActionStatic.isTypePotty(da.getType())) {
            ((ViewGroup)peeCheckBox.getParent()).setVisibility(View.VISIBLE);
            peeLabelTextView.setText(R.string.pee);
        }
    }

    private void updatePooCheckBox() {
        if(DailyActionStatic.isTypeDiaperChange(da.getType())) {
            ((ViewGroup)pooCheckBox.getParent()).setVisibility(View.VISIBLE);
            pooLabelTextView.setText(R.string.dirty);
        }
        if(DailyActionStatic.isTypePotty(da.getType())) {
            ((ViewGroup)pooCheckBox.getParent()).setVisibility(View.VISIBLE);
            pooLabelTextView.setText(R.string.poo);
        }
    }

    private void updateHairWashCheckBox() {
        if (DailyActionStatic.isTypeBath(da.getType())) {
            ((ViewGroup)hairWashCheckBox.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown under the same condition as the start row, with the cursor moved to the end of any
     * existing text.
     */
    private void updateNotesField() {
        if(forgot || !DailyActionStatic.hasEndTime(da.getType()) || (DailyActionStatic.hasEndTime(da.getType()) && !isItNewDa())) {
            notesEditText.setVisibility(View.VISIBLE);
          notesEditText.setSelection(notesEditText.length());
        }
    }

    private void setNotesText(String text) {
        notesEditText.setText(text);
    }

    private void setVolumeText(Double volume) {
        volumeEditText.setText(MyUnits.getFormattedDoubleAsString(volume));
    }

    /**
     * Any non-negative volume passes, including the 0 stored when the field is cleared.
     */
    private boolean isVolumeValid(double value) {
        return value >= 0;
    }

    private void setTemperatureText(Double temperature) {
        temperatureEditText.setText(MyUnits.getFormattedDoubleAsString(temperature));
    }

    /**
     * The ranges are inclusive, 30 to 45 in Celsius and 90 to 110 otherwise. For example, 37.5 and
     * 98.6 pass while 29.9 Celsius fails.
     */
    private boolean isTemperatureValid(double value) {
        int min = MyUnits.isTemperatureCelsius() ? 30 : 90;
        int max = MyUnits.isTemperatureCelsius() ? 45 : 110;
        return value>=min && value<=max;
    }

    /**
     * Stops the refresh timer while the dialog is not in the foreground; onResume starts it again
     * through refreshUi.
     */
    @Override
    public void onPause() {
        super.onPause();

        cancelTimer();
    }

    /**
     * refreshUi runs once either way: reloadDaFromDb calls it itself when it returns true.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!reloadDaFromDb()) {
            refreshUi();
        }
    }

    private void saveDa(boolean dismissDialog) {
        AppLog.d("dismissDialog: "+dismissDialog);

        // Validation runs in a fixed order: side, then volume, then temperature. Only the first
        // failing check shows its toast, and nothing is written until all pass. For side types
        // a missing or empty side fails this check.
        if( DailyActionStatic.hasLeftRightSide(da.getType()) && (da.getSide() == null || da.getSide().equals(""))) {
            Static.showToast(getString(R.string.side_not_chosen), 0);
        } else if(DailyActionStatic.hasVolume(da.getType()) && !isVolumeValid(da.getVolume())) {
            Static.showToast(getString(R.string.volume_incorrect), 0);
        } else if(DailyActionStatic.isTypeTemperature(da.getType()) && !isTemperatureValid(da.getTemperature())) {
            Static.showToast(getString(R.string.temperature_incorrect), 0);
        } else {

            // limit the duration to 24 hours
            if(DailyActionStatic.hasEndTime(da.getType()) && Static.getPeriodMinutes(da.getStartMillis(), da.getEndMillis()) > 1440) {
                // A record longer than a day is cut to exactly 24 hours. Example: start 08:00, end
                // 09:00 the next day is 1500 minutes, more than 1440, so the end becomes 08:00 the
                // next day.
                da.setEndMillis(da.getStartDt().plusHours(24).getMillis());
            }

            mUiDataCtrl.updateOrCreateDailyActionNow(da);

            // From here on isItNewDa is false, even though the dialog was opened without a uid.
            daSaved = true;

            // The group is stored even when empty, so the next new record of this type for this
            // baby starts with the same group.
            GroupStatic.setLastGroupUidPref(babyUid, da.getType(), da.getGroupUid());

            if(DailyActionStatic.hasVolume(da.getType())) {
                // Stored as the double's string form (120.0 becomes "120.0") and read back by
                // populateFields for the next new record.
                PrefsMgr.getInstance().sharedPrefs.edit().putString(DailyActionStatic.getLastVolumePrefName(babyUid, da.getType()), String.valueOf(da.getVolume())).apply();
            }

            if(dismissDialog) hideDialog();
            else refreshUi();
        }
    }

    /**
     * Must be called before the dialog is shown, since onCreateDialog reads the flag on first
     * creation.
     */
    public void setForgot(boolean forgot) {
        this.forgot = forgot;
    }

    /**
     * The bundle carries the record with unsaved edits and both flags, which onCreateDialog reads
     * back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("DA_STATE_KEY", da);
        outState.putBoolean("FORGOT_STATE_KEY", forgot);

        outState.putBoolean("DA_SAVED_STATE_KEY", daSaved);
    }

    /**
     * Also cancels the async job that the timer hands off to AsyncsMgr.
     */
    private void cancelTimer() {
        AppLog.d("");
        if(refreshTimer!=null) {
            refreshTimer.cancel();
        }
        AsyncsMgr.getInstance().cancelDialogTimerAsync();
    }

    /**
     * Cancelling first keeps a single timer running. The task runs immediately and then every
     * second on the Timer's own thread, and it passes the fragment to AsyncsMgr only if that job
     * is not already running.
     */
    private void startTimer() {
        cancelTimer();
        AppLog.d("");

        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                if(!isAdded()) return;
                AsyncsMgr.getInstance().executeIfNotRunningDialogTimerAsync(DailyActionAddEditDialog.this);
            }
        };

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(refreshTask,0, 1000L);
    }

    /**
     * The tag check keeps a single confirmation dialog open at a time. Its listener is set after
     * show and set again in restoreChildDialogs after recreation.
     */
    private void confirmDelete(){
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        String tag = "DIALOG_CONFIRM_DAILY_ACTION_DELETE";
        if(getChildFragmentManager().findFragmentByTag(tag)==null) {
            ConfirmDialog purchaseDialog = new ConfirmDialog();
            purchaseDialog.setIcon(R.drawable.ic_delete_white_24dp);
            purchaseDialog.setTitle(getString(R.string.delete));
            purchaseDialog.setColor(0);

            purchaseDialog.setMessage(getString(R.string.delete_daily_action_confirm));

            purchaseDialog.show(getChildFragmentManager(), tag);
            setDeleteConfirmListener(purchaseDialog);
        }
    }

    /**
     * Deletes by uid and closes this dialog; nothing happens if the fragment is no longer
     * attached.
     */
    private void setDeleteConfirmListener(ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if(!isAdded()) return;

                mUiDataCtrl.deleteDailyAction(da.getUid());

                hideDialog();
            }
        });
    }

    /**
     * The earliest selectable date is the active baby's birthday at start of day. While the record
     * runs, dates after today cannot be chosen, because the start cannot be in the future.
     */
    private void showDatePicker(final String tag, int year, int monthOfYear, int dayOfMonth) {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        if(getChildFragmentManager().findFragmentByTag(tag)==null) {
            MyDatePickerDialog datePickerDialog = new MyDatePickerDialog();
            datePickerDialog.setSelectedDate(year, monthOfYear, dayOfMonth);
            datePickerDialog.setShowTodayButton(true);
            datePickerDialog.setMinDateMillis(ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis());
            if(hasEndTimeAndIsInProgress()) {
                datePickerDialog.setMaxDateMillis(DateTime.now().withTimeAtStartOfDay().getMillis());
            }
            datePickerDialog.setColor(0);

            datePickerDialog.show(getChildFragmentManager(), tag);
            setDatePickerListener(tag, datePickerDialog);
        }
    }

    /**
     * The new date keeps the time of day. For a running record, a future start is rejected with a
     * toast, while an overlap only warns and is still applied. The end date is taken as is, and
     * the change is not saved here; saveDa caps any duration over 24 hours.
     */
    private void setDatePickerListener(final String tag, MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int year, int monthOfYear, int dayOfMonth) {
                if (!isAdded()) return;

                long nowMillis = new DateTime().getMillis();

                DailyActionAddEditDialog.this.positiveButton.setClickable(false);
                if (tag.equals("DIALOG_START_DATE_PICKER")) {
                    DateTime startDateTime = da.getStartDt().withDate(year, monthOfYear, dayOfMonth);
                    long startDateMillis = startDateTime.getMillis();
                    if (hasEndTimeAndIsInProgress()) {
                        if (startDateMillis > nowMillis) {
                            Static.showToast(getString(R.string.time_cannot_be_in_the_future), 0);
                        } else {
                            if(isOverlapping(startDateMillis, nowMillis)) Static.showToast(getString(R.string.duration_is_overlapping), 0);
                            da.setStartMillis(startDateMillis);
                        }
                    } else {
                        da.setStartMillis(startDateMillis);
                    }
                } else if (tag.equals("DIALOG_END_DATE_PICKER")) {
                        da.setEndMillis(da.getEndDt().withDate(year, monthOfYear, dayOfMonth).getMillis());
                }
                updateDateTimeViews();
                hideLastActionLine();
                startTimer();
            }
        });
    }

    /**
     * Only one picker per tag is opened; its listener is set after show and set again by
     * restoreChildDialogs after recreation.
     */
    private void showTimePicker(final String tag, int hour, int minute) {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        if(getChildFragmentManager().findFragmentByTag(tag)== null) {
            MyTimePickerDialog timePickerDialog = new MyTimePickerDialog();
            timePickerDialog.setSelectedTime(hour, minute);
            timePickerDialog.setColor(0);

            timePickerDialog.show(getChildFragmentManager(), tag);
            setTimePickerListener(tag, timePickerDialog);
        }
    }

    /**
     * On a running record, a start time that is not in the future is applied and saved at once
     * with saveDa(false); otherwise the change stays in memory. The end time is applied without
     * checks and is not saved here.
     */
    private void setTimePickerListener(final String tag, MyTimePickerDialog dialog) {
        dialog.setDialogTimeSetListener(new MyTimePickerDialog.OnDialogTimeSetListener() {
            @Override
            public void onDialogTimeSet(int hour, int minute) {
                if (!isAdded()) return;

                long nowMillis = new DateTime().getMillis();
                DailyActionAddEditDialog.this.positiveButton.setClickable(false);
                if (tag.equals("DIALOG_START_TIME_PICKER")) {
                    // The start gets its seconds and milliseconds from the end time, and the end
                    // gets them from the start, so only hour and minute come from the picker.
                    int seconds = da.getEndDt().getSecondOfMinute();
                    int milliseconds = da.getEndDt().getMillisOfSecond();
                    DateTime dtDateTime;
                    // Joda's withTime throws when the local time does not exist, such as a
                    // clock-change gap, so the fallback uses the same minute one hour later; for
                    // example, 02:30 becomes 03:30.
                    try {
                        dtDateTime = da.getStartDt().withTime(hour, minute, seconds, milliseconds);
                    } catch (Exception e) {
                        dtDateTime = da.getStartDt().withTime(hour + 1, minute, seconds, milliseconds);// retry one hour later if the time is invalid
                    }
                    long startTimeMillis = dtDateTime.getMillis();
                    if (hasEndTimeAndIsInProgress()) {
                        if (startTimeMillis > nowMillis) {
                            Static.showToast(getString(R.string.time_cannot_be_in_the_future), 0);
                        } else {
                            if(isOverlapping(startTimeMillis, nowMillis)) Static.showToast(getString(R.string.duration_is_overlapping), 0);
                            da.setStartMillis(startTimeMillis);
                            saveDa(false);
                        }
                    } else {
                        da.setStartMillis(startTimeMillis);
                    }
                } else if (tag.equals("DIALOG_END_TIME_PICKER")) {
                    int seconds = da.getStartDt().getSecondOfMinute();
                    int milliseconds = da.getStartDt().getMillisOfSecond();
                        da.setEndMillis(da.getEndDt().withTime(hour, minute, seconds, milliseconds).getMillis());
                }
                updateDateTimeViews();
                hideLastActionLine();
                startTimer();
            }
        });
    }

    /**
     * The picker starts at the current duration split into hours and minutes, for example 95
     * minutes as 1 h 35 m. Durations over 1440 minutes show as 23:59, and zero or negative ones as
     * 0:00.
     */
    private void showDurationPicker() {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        String tag = "DIALOG_DURATION_PICKER_STYLE";
        if(getChildFragmentManager().findFragmentByTag(tag)== null) {
            int hour = 0;
            int minute = 0;
            int minutes = Static.getPeriodMinutes(da.getStartMillis(), da.getEndMillis());

            if(minutes>1440) {
                hour = 23;
                minute = 59;
            } else if(minutes>0){
                hour = (int)Math.floor(minutes / 60);
                minute = minutes - (hour * 60);
            }

            DurationPickerDialog durationPickerDialog = new DurationPickerDialog();
            durationPickerDialog.setDuration(hour, minute);
            durationPickerDialog.setColor(0);

            durationPickerDialog.show(getChildFragmentManager(), tag);
            setDurationPickerListener(durationPickerDialog);
        }
    }

    /**
     * Sets the end to start plus the chosen duration, for example 10:00 plus 1 h 35 m gives 11:35.
     * The change updates the views but is not saved until saveDa runs.
     */
    private void setDurationPickerListener(DurationPickerDialog dialog) {
        dialog.setDialogDurationSetListener(new DurationPickerDialog.OnDialogDurationSetListener() {
            @Override
            public void onDialogDurationSet(int hour, int minute) {
                if (!isAdded()) return;

                    da.setEndMillis(da.getStartDt().plusHours(hour).plusMinutes(minute).getMillis());
                updateDateTimeViews();
            }
        });
    }

    /**
     * Passes this record's uid, type and baby along with the range to the data controller, which
     * decides whether another record overlaps.
     */
    public boolean isOverlapping(long startDateMillis, long endDateMillis) {
       return mUiDataCtrl.isDaOverlapping(babyUid, da.getUid(), da.getType(), startDateMillis, endDateMillis);
    }

    /**
     * No listener is attached here; this class receives a choice through onDaGroupSelectedEvent.
     */
    private void showGroupSelect() {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        String tag = "DIALOG_SELECT_GROUP";
        if(getChildFragmentManager().findFragmentByTag(tag)== null) {
            GroupSelectDialog groupsDialog = GroupSelectDialog.newInstance(babyUid);
            groupsDialog.setFragmentTag("DAILY_ACTIONS_FRAGMENT_TAG");
            groupsDialog.setDaType(da.getType());
            groupsDialog.setSelectedGroupUid(da.getGroupUid());
            groupsDialog.show(getChildFragmentManager(), tag);
        }
    }

    /**
     * Both header colors follow the active baby's color, with the last-action line a darker shade;
     * the side highlight is repainted to match.
     */
    private void updateHeaderColor() {
        dialogBuilder.setHeaderBackgroundColor(BabyStatic.getActiveBabyUiColor());
        lastActionLineTextView.setBackgroundColor(darkenColor(BabyStatic.getActiveBabyUiColor()));
        markActiveSide();
    }

    /**
     * Updates only the in-memory group and its title; it is stored on the next saveDa.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaGroupSelectedEvent(DaGroupSelectedEvent event) {
        da.setGroupUid(event.selectedGroupUid);
        updateGroupTitle();
    }

    /**
     * Picks up changes to this record's times made outside the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageDataChangedEvent(StorageDataChangedEvent event) {
        reloadDaFromDb();
    }

    /**
     * return true if something changed
     */
    private boolean reloadDaFromDb(){
        // Only start and end are copied from storage, so other unsaved edits stay as they are. A
        // record that was never saved is not found, and nothing changes.
        DailyAction daFromDb = mUiDataCtrl.getDailyActionFromSqlite(da.getUid());

        if(daFromDb!=null && (da.getStartMillis()!=daFromDb.getStartMillis() || da.getEndMillis() != daFromDb.getEndMillis())) {
            da.setStartMillis(daFromDb.getStartMillis());
            da.setEndMillis(daFromDb.getEndMillis());
            refreshUi();
            return true;
        }

        return false;
    }

    /**
     * If the active baby changes to another baby, the dialog closes; otherwise only the colors are
     * refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActiveBabyChangedEvent(ActiveBabyChangedEvent event) {
        if(!BabyStatic.isItActiveBaby(babyUid)) dismiss();
        else updateHeaderColor();
    }

    /**
     * When the baby matches, this dialog is replaced by one editing the row named in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaSideChangedFromNotificationEvent(DASideChangedFromNotificationEvent event) {
        if(da.getBabyUid().equals(event.getBabyUid())) showRowDialog(DailyActionStatic.getDialogTag(da.getType()), event.getRowUid());
    }
}
