/*
 * Shows a dialog for adding or editing one daily action record of a given type for a baby, with
 * optional sections for end time and duration, left/right side buttons, volume, temperature, pee
 * and poo, and hair wash. newInstance packs the row uid, type and forgot flag; onCreateDialog
 * builds the empty shell; init restores state and observes the view model. The first record that
 * arrives, or the one restored from saved state, is shown by populateFromDailyAction, which fills
 * the views, wires the listeners and runs refreshAll. Form listeners write straight into da, and
 * saveDailyAction validates it and persists it. To switch rows, resetForRow or onAddNewClicked
 * marks the view model as loaded and dismisses the dialog, and onDismiss then opens a fresh
 * instance.
 */
package com.ralrizo.babydaybook.da;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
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
import android.widget.Toast;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.CustomTextWatcher;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.da.groups.GroupSelectDialog;
import com.ralrizo.babydaybook.da.groups.GroupStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.events.DASideChangedFromNotificationEvent;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.generaldialogs.DateTimePickerDialog;
import com.ralrizo.babydaybook.generaldialogs.DurationPickerDialog;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.stats.StatsActivity;
import com.ralrizo.babydaybook.utils.DecimalDigitsInputFilter;
import com.ralrizo.babydaybook.utils.MyChronometer;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Implements the group select callbacks so that a GroupSelectDialog shown by showGroupSelect as a
 * child fragment reports its choice back through onGroupSelected.
 */
@SuppressWarnings("WeakerAccess")
public class DaAddEditDialog extends BaseBabyRelatedDialogFragment implements GroupSelectDialog.GroupSelectDialogCallbacks {

    /**
     * Argument keys written by newInstance. The row uid is also read by isNewRecord, so a null uid
     * argument is what marks a dialog opened for a new record.
     */
    private static final String ARG_ROW_UID = "ARG_ROW_UID";
    private static final String ARG_DA_TYPE = "ARG_DA_TYPE";
    private static final String ARG_FORGOT = "ARG_FORGOT";

    /**
     * Keys for saved instance state. The working record is stored as a JSON string so that unsaved
     * edits survive recreation.
     */
    private static final String STATE_KEY_FORGOT = "STATE_KEY_FORGOT";
    private static final String STATE_KEY_DA = "STATE_KEY_DA";

    /**
     * Tags for child dialogs. The show methods look these up to avoid opening a second copy, and
     * restoreDialogListeners uses them to find restored dialogs and attach fresh listeners.
     */
    private static final String DIALOG_CONFIRM_DA_DELETE = "DIALOG_CONFIRM_DA_DELETE";
    private static final String DIALOG_START_DATE_PICKER = "DIALOG_START_DATE_PICKER";
    private static final String DIALOG_END_DATE_PICKER = "DIALOG_END_DATE_PICKER";
    private static final String DIALOG_DURATION_PICKER_STYLE = "DIALOG_DURATION_PICKER_STYLE";
    private static final String DIALOG_CHOOSE_GROUP = "GroupSelectDialog";

    /**
     * Custom view taken from the builder in onCreateDialog. Every findViewById in this class goes
     * through it, so it must be set before findViews runs.
     */
    private View dialogView;

    /**
     * Working copy of the record being edited. It stays null until the first live data value or
     * restored state arrives, which is why many listeners return early. Form edits change it in
     * memory, and only saveDailyAction writes it to storage.
     */
    public DailyAction da;
    private DaViewModel viewModel;

    /**
     * True when da was restored from saved state, so its values are kept instead of defaults
     */
    private boolean restoredFromState;

    /**
     * Type read from the arguments. It decides which optional sections findViews inflates and
     * which branches each update method takes.
     */
    private String daType;
    /**
     * When true, the start and end sections are shown for manual entry, the start progress button
     * stays hidden, a new record gets start and end set to the same current instant, and
     * validateDuration always checks the times. It is kept across recreation in saved state.
     */
    public boolean forgot;

    /**
     * Parent for form
     */
    private View daParent;

    /**
     * Section with end date and time
     */
    private ViewGroup endSectionGroup;

    /**
     * Left side button for breast feeding duration action
     */
    private TextView leftSideButton;

    /**
     * Right side button for breast feeding and pumping action
     */
    private TextView rightSideButton;

    /**
     * Wraps start section view group
     */
    private ViewGroup startSectionGroup;

    /**
     * Text view with start date, opens date picker when clicked
     */
    private TextView startDateTextView;

    /**
     * Text view with start time
     */
    private TextView startTimeTextView;

    /**
     * Parent of the start time text. A click opens the start picker on tab 1, and for types
     * without an end time its first child is retitled in updateTimeViews.
     */
    private ViewGroup startTimeGroup;

    /**
     * Text view with end date, opens date picker when clicked
     */
    private TextView endDateTextView;

    /**
     * Text view with end time
     */
    private TextView endTimeTextView;

    /**
     * Parent of the end time text. A click opens the end picker on tab 1, but only once an end
     * time exists.
     */
    private ViewGroup endTimeGroup;

    /**
     * Holds textview with duration calculated between start and end of actions
     */
    public TextView durationTextView;

    /**
     * Holds error message for validated duration
     */
    public TextView durationErrorTextView;

    /**
     * Holds button for picking group
     */
    private TextView groupTitleTextView;

    /**
     * Holds button for starting progress chronometers
     */
    private CardView startProgressButton;

    /**
     * Holds button for stopping progress chronometers
     */
    private CardView stopProgressButton;

    /**
     * Holds button for resuming ended progress chronometers
     */
    private CardView resumeProgressButton;

    /**
     * Container for the in progress duration
     */
    private View progressTimeContainer;

    /**
     * Holds duration of started action if not ended
     */
    private MyChronometer progressChronometer;

    /**
     * Holds input field for notes in form
     */
    private EditText notesEditText;

    /**
     * Holds input field for volume
     */
    private EditText volumeEditText;

    /**
     * Holds label for displaying units for volume
     */
    private TextView volumeUnitsTextView;

    /**
     * Temperature input and its unit label. They exist only for the temperature type, and the
     * input shows the stored metric value converted for display.
     */
    private EditText temperatureEditText;
    private TextView temperatureUnitsTextView;

    /**
     * Pee and poo checkboxes. They exist only for types with pee and poo, and each writes 1 or 0
     * into da when toggled.
     */
    private CheckBox peeCheckBox;
    private CheckBox pooCheckBox;

    /**
     * Labels found as the first child of each checkbox's parent. updatePeeLabels and
     * updatePooLabels retitle them by type.
     */
    private TextView peeLabelTextView;
    private TextView pooLabelTextView;

    private CheckBox hairWashCheckBox;

    /**
     * Dialog buttons. updateButtons fetches each one from the created dialog the first time it
     * runs and attaches its listener once; later calls only change visibility and text.
     */
    private Button deleteButton;
    private Button cancelButton;
    public Button positiveButton;

    /**
     * A null rowUid opens the dialog for a new record of daType. forgot is passed through
     * unchanged and becomes the forgot field in init.
     */
    public static DaAddEditDialog newInstance(String rowUid, String daType, boolean forgot) {
        Bundle args = new Bundle();
        args.putString(ARG_ROW_UID, rowUid);
        args.putString(ARG_DA_TYPE, daType);
        args.putBoolean(ARG_FORGOT, forgot);

        DaAddEditDialog fragment = new DaAddEditDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A DialogFragment builds its dialog before it creates its view, so dialogView from
     * onCreateDialog is already set when findViews runs here. Touches outside are ignored so the
     * form cannot be lost by accident.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(false);
        findViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the dialog shell before any record is loaded. The subtitle shows a please-wait text
     * until data arrives, and the subtitle chronometer, started in applyData, rebuilds the "time
     * ago" subtitle on each tick. The isAdded check drops ticks that arrive after the fragment is
     * detached.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder.setCustomView(R.layout.dialog_da_add_edit);

        dialogView = builder.getCustomView();
        // The type is read here rather than in init because the title and header colour need it
        // while the dialog is being built.
        assert getArguments() != null;
        daType = getArguments().getString(ARG_DA_TYPE);

        builder.setTitle(DailyActionStatic.getDaTypeTitleResId(daType));
        builder.setSubtitle(Static.getFormattedString("%s…", getString(R.string.please_wait)));
        builder.getSubtitleChronometer().setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(MyChronometer chronometer) {
                if (!isAdded()) return;

                updateSubtitle();
            }
        });

        builder.setHeaderBackgroundColor(DailyActionStatic.getColor(daType));

        /* Buttons are set up later in updateButtons() */
        builder.setPositiveButton(null, null);
        builder.setNeutralButton(Static.getFormattedString("%s…", getString(R.string.please_wait)), null);
        builder.setNegativeButton(null, null);

        dialog = builder.create();
        return dialog;
    }

    /**
     * Sets up state in this order: forgot comes from the arguments or from saved state, da is
     * rebuilt from JSON if it was saved, and then the view model observers are registered, keyed
     * by row uid, type and forgot.
     */
    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        super.init(savedInstanceState);

        assert getArguments() != null;
        if (savedInstanceState == null) {
            forgot = getArguments().getBoolean(ARG_FORGOT);
        } else {
            forgot = savedInstanceState.getBoolean(STATE_KEY_FORGOT);

            da = DailyAction.fromJsonString(savedInstanceState.getString(STATE_KEY_DA));
            AppLog.d("da: " + da);
        }

        String rowUid;
        // After recreation the restored record's own uid is used instead of the argument. For
        // example, a new feeding started with the start button has already been saved under a
        // generated uid while the argument is still null, and that uid is the one that must be
        // reloaded.
        if (da == null) rowUid = getArguments().getString(ARG_ROW_UID);
        else rowUid = da.getUid();
        AppLog.d("rowUid: " + rowUid);

        viewModel = ViewModelProviders.of(this).get(DaViewModel.class);
        viewModel.getDaLiveData().setParams(rowUid, daType, forgot);
        viewModel.getDaLiveData().observe(this, new LiveDataObserver<DailyAction>() {
            @Override
            public void onChanged(@Nullable DailyAction daFromDb) {
                applyData(daFromDb);
            }

            // A null result dismisses the dialog, for example when the row no longer exists. The
            // first non-null value becomes da and fills the form. Later values replace only start,
            // end, pause and group, and only when group title, start or end differ, so unsaved
            // notes, volume and side edits are kept.
            private void applyData(@Nullable DailyAction daFromDb) {
                AppLog.d("data: " + daFromDb);
                if (daFromDb == null) {
                    dismissDialog();
                    return;
                }

                AppLog.d("da: " + da);
                if (da == null) {
                    da = daFromDb;
                    populateFromDailyAction();
                    builder.getSubtitleChronometer().start();
                } else if (!da.getGroupTitle().equals(daFromDb.getGroupTitle()) ||
                        da.getStartMillis() != daFromDb.getStartMillis() ||
                        da.getEndMillis() != daFromDb.getEndMillis()) {
                    AppLog.d("");
                    da.setStartMillis(daFromDb.getStartMillis());
                    da.setEndMillis(daFromDb.getEndMillis());
                    da.setPauseMillis(daFromDb.getPauseMillis());
                    da.setGroupUid(daFromDb.getGroupUid());
                    da.setGroupTitle(daFromDb.getGroupTitle());

                    refreshAll();
                }
            }
        });

        viewModel.getLastDaLiveData().observe(this, new LiveDataObserver<DailyAction>() {
            @Override
            public void onChanged(@Nullable DailyAction lastDa) {
                applyAction(lastDa);
            }

            // Stores the latest action of this type in the view model. buildSubtitleText reads it
            // as the "last" entry when the dialog is adding a new record.
            private void applyAction(@Nullable DailyAction lastDa) {
                viewModel.setCurrentDa(lastDa);

                if (da == null) return;

                updateSubtitle();
            }
        });

        viewModel.getOverlappingDaLiveData().observe(this, new LiveDataObserver<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean overlappingDa) {
                applyOverlapping(overlappingDa);
            }

            // The overlap flag is kept in the view model as its dirty state, which
            // validateDuration reads back. It is shown in the warning colour because false is
            // passed for the error colour.
            private void applyOverlapping(@Nullable Boolean overlappingDa) {
                viewModel.setDirty(overlappingDa);
                showDurationError(overlappingDa ? getString(R.string.duration_is_overlapping) : null, false);
            }
        });

        // The in-progress observer is registered only when not in forgot mode. It sets the editing
        // flag that isResumeAvailable reads, then refreshes the resume buttons.
        if (!forgot) {
            viewModel.getAnotherDaInProgressLiveData().observe(this, new LiveDataObserver<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean anotherDaInProgress) {
                    applyInProgress(anotherDaInProgress);
                }

                private void applyInProgress(@Nullable Boolean anotherDaInProgress) {
                    viewModel.setEditing(anotherDaInProgress);
                    updateResumeState();
                }
            });
        }

        // A restored record fills the form right away without waiting for storage.
        // restoredFromState stops populateFromDailyAction from overwriting the restored values
        // with defaults, and applyData later merges only changed times and group.
        if (savedInstanceState != null) {
            if (da != null) {
                restoredFromState = true;
                populateFromDailyAction();
            }
        }
    }

    /**
     * Runs from populateFromDailyAction once da exists. It repeats findViews' type checks, so only
     * views that were inflated for this type get listeners, and views for other types, which
     * remain null, are never touched.
     */
    private void setupListeners() {
        if (DailyActionStatic.hasEndTime(daType) || DailyActionStatic.isTypePump(daType)) {
            // For side types the whole card around each side label is the click target, and both
            // sides go through handleSideClick.
            if (DailyActionStatic.hasLeftRightSide(daType)) {
                ((ViewGroup) leftSideButton.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSideClick("left");
                    }
                });

                ((ViewGroup) rightSideButton.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSideClick("right");
                    }
                });
            } else {
                startProgressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProgressNow();
                    }
                });

                stopProgressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopProgress();
                    }
                });

                resumeProgressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeProgress();
                    }
                });
            }

            // The end pickers open only when an end time is set, so a running action, whose end is
            // 0, cannot get an end from here. Tab 0 opens on the date and tab 1 on the time.
            endDateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (da == null) return;

                    if (da.getEndMillis() != 0) {
                        showDatePicker(DIALOG_END_DATE_PICKER, da.getEndDt(), 0);
                    }
                }
            });

            endTimeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (da == null) return;

                    if (da.getEndMillis() != 0) {
                        showDatePicker(DIALOG_END_DATE_PICKER, da.getEndDt(), 1);
                    }
                }
            });

            ((ViewGroup) durationTextView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDurationPicker();
                }
            });

            // Each tick redraws the elapsed time of a running action. updateProgressChronometer
            // starts and stops the ticking.
            progressChronometer.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(MyChronometer chronometer) {
                    updateChronometerText(chronometer);
                }
            });
        }

        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (da == null) return;

                showDatePicker(DIALOG_START_DATE_PICKER, da.getStartDt(), 0);
            }
        });

        startTimeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (da == null) return;

                showDatePicker(DIALOG_START_DATE_PICKER, da.getStartDt(), 1);
            }
        });

        ((ViewGroup) groupTitleTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (da == null) return;

                showGroupSelect();
            }
        });

        // An empty field counts as 0. The number typed in display units is converted to metric
        // before it is stored, so da always holds metric volume. Losing focus rewrites the field
        // from the stored value, which normalises what was typed.
        if (DailyActionStatic.hasVolume(daType)) {
            volumeEditText.addTextChangedListener(new CustomTextWatcher() {
                @Override
                public void onTextChanged(String volumeString) {
                    if (da == null) return;

                    if (volumeString.equals("")) {
                        volumeString = "0";
                    }

                    da.setVolume(MyUnits.convertVolumeToMetric(MyUnits.parseStringToDouble(volumeString), isConvertUnitsEnabled()));
                }
            });

            volumeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (da == null) return;

                    if (!hasFocus) {
                        updateVolumeText(da.getVolume());
                    }
                }
            });
        }

        // An empty field or a lone decimal point falls back to the default temperature. The
        // default is converted to display units here and back to metric below, so the field stores
        // the default rather than 0.
        if (DailyActionStatic.isTypeTemperature(daType)) {
            temperatureEditText.addTextChangedListener(new CustomTextWatcher() {
                @Override
                public void onTextChanged(String temperatureString) {
                    if (da == null) return;

                    if (temperatureString.equals("") || temperatureString.equals(".")) {
                        temperatureString = String.valueOf(MyUnits.getConvertedTemperature(MyUnits.getDefaultTemperatureValue(isConvertUnitsEnabled()), isConvertUnitsEnabled()));
                    }

                    da.setTemperature(MyUnits.convertTemperatureToMetric(MyUnits.parseStringToDouble(temperatureString), isConvertUnitsEnabled()));
                }
            });

            temperatureEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (da == null) return;

                        updateTemperatureText(da.getTemperature());
                    }
                }
            });
        }

        // Clicking anywhere on a pee or poo row toggles its checkbox through performClick, which
        // then fires the checked listener that writes 1 or 0 into da.
        if (DailyActionStatic.hasPeeAndPoo(daType)) {
            ((ViewGroup) peeCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    peeCheckBox.performClick();
                }
            });

            ((ViewGroup) pooCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pooCheckBox.performClick();
                }
            });

            peeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (da == null) return;

                    da.setPee(isChecked ? 1 : 0);
                }
            });

            pooCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (da == null) return;

                    da.setPoo(isChecked ? 1 : 0);
                }
            });
        }

        // Same row click pattern for hair wash, stored as 1 or 0.
        if (DailyActionStatic.isTypeBath(daType)) {
            ((ViewGroup) hairWashCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hairWashCheckBox.performClick();
                }
            });

            hairWashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (da == null) return;

                    da.setHairWash(isChecked ? 1 : 0);
                }
            });
        }

        // Change notes text when input edited
        notesEditText.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                if (da == null) return;

                da.setNotes(text);
            }
        });
    }

    /**
     * Child dialogs recreated by the fragment manager lose their anonymous listeners, so each one
     * still open is found by tag and given a new listener. Group selection needs no step here
     * because it reports through the callback interface.
     */
    @Override
    protected void restoreDialogListeners() {
        super.restoreDialogListeners();

        /* Confirm dialog listeners */
        ConfirmDialog deleteConfirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(DIALOG_CONFIRM_DA_DELETE);
        if (deleteConfirmDialog != null) setConfirmDeleteListener(deleteConfirmDialog);

        /* Date, time and duration picker dialog listeners */
        DateTimePickerDialog startDatePickerDialog = (DateTimePickerDialog) getChildFragmentManager().findFragmentByTag(DIALOG_START_DATE_PICKER);
        if (startDatePickerDialog != null) setDatePickerListener(DIALOG_START_DATE_PICKER, startDatePickerDialog);

        DateTimePickerDialog endDatePickerDialog = (DateTimePickerDialog) getChildFragmentManager().findFragmentByTag(DIALOG_END_DATE_PICKER);
        if (endDatePickerDialog != null) setDatePickerListener(DIALOG_END_DATE_PICKER, endDatePickerDialog);

        DurationPickerDialog durationPickerDialog = (DurationPickerDialog) getChildFragmentManager().findFragmentByTag(DIALOG_DURATION_PICKER_STYLE);
        if (durationPickerDialog != null) setDurationPickerListener(durationPickerDialog);
    }

    /**
     * Runs when the baby is known. babyUid comes from the base class and is passed, with the type,
     * to the last-action and overlap live data, while the record live data gets the baby itself.
     */
    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);

        builder.setBabyPhoto(baby);

        viewModel.getLastDaLiveData().setParams(babyUid, daType);
        viewModel.getOverlappingDaLiveData().setBabyUidAndDaType(babyUid, daType);
        viewModel.getDaLiveData().setBaby(baby);
    }

    /**
     * Refreshes subtitle, time views, group title and buttons
     */
    private void refreshAll() {
        // Refreshes everything derived from da after a load, a save or a merge from storage.
        // updateButtons ends by calling refreshValidation, which covers the progress, resume and
        // duration error state.
        updateSubtitle();
        updateTimeViews();
        updateGroupTitle();
        updateButtons();

        // Pump types get their side buttons refreshed here with resume off.
        if (DailyActionStatic.isTypePump(daType)) updateLeftRightSideButtons(false);
    }

    /**
     * Sets the elapsed duration of the action as text of specified chronometer
     *
     * @param chronometer MyChronometer to which to set text
     */
    private void updateChronometerText(MyChronometer chronometer) {
        // Elapsed time is now minus start minus total pause. For example, started at 10:00 with 5
        // minutes paused and now 10:30, the text shows 25 minutes. The formatted duration is
        // parsed as HTML before it is set.
        chronometer.setText(
                Html.fromHtml(
                        DailyActionStatic.getFormattedDuration(
                                DateTime.now().getMillis() - da.getStartMillis() - da.getPauseMillis(),
                                true,
                                true,
                                true,
                                true
                        )
                )
        );
    }

    /**
     * Finds added view references and applies proper layouts and view settings for form
     */
    private void findViews() {
        // Builds the form for the type. The buttons and the end and duration section are added
        // first; then volume, temperature, pee and poo, and hair wash sections are each inserted
        // at the current index of the notes field, so each one lands just above notes in the order
        // added.
        daParent = dialogView.findViewById(R.id.da_parent);

        if (DailyActionStatic.hasEndTime(daType) || DailyActionStatic.isTypePump(daType)) {
            // Add layout into form for entering daily action end and duration
            ViewGroup daButtonsContainer = (ViewGroup) dialogView.findViewById(R.id.da_buttons);

            if (DailyActionStatic.hasLeftRightSide(daType)) {
                addLeftRightButtons(daButtonsContainer);
            } else {
                addProgressButtons(daButtonsContainer);
            }

            addEndDurationViews();
        }

        startDateTextView = (TextView) dialogView.findViewById(R.id.start_date);
        startTimeTextView = (TextView) dialogView.findViewById(R.id.start_time);

        // Hold parent layouts to hide them if needed
        startTimeGroup = (ViewGroup) startTimeTextView.getParent();
        startSectionGroup = (ViewGroup) startTimeGroup.getParent();

        groupTitleTextView = (TextView) dialogView.findViewById(R.id.group_title);

        // This local ViewGroup shadows the field of the same name and is used only as the
        // container for the inserted sections.
        ViewGroup daParent = (ViewGroup) dialogView.findViewById(R.id.da_parent);

        if (DailyActionStatic.hasVolume(daType)) addVolumeViews(daParent);

        if (DailyActionStatic.isTypeTemperature(daType)) addTemperatureViews(daParent);

        if (DailyActionStatic.hasPeeAndPoo(daType)) addPeeAndPooViews(daParent);

        if (DailyActionStatic.isTypeBath(daType)) addHairWashViews(daParent);

        notesEditText = (EditText) dialogView.findViewById(R.id.notes);
    }

    private void addHairWashViews(ViewGroup daParent) {
        // The section is inflated without a parent and then added at the notes index, which is
        // looked up again at each insert so that stacked sections keep their order.
        View hairWashView = getLayoutInflater().inflate(R.layout.da_add_edit_hair_wash, null);

        daParent.addView(
                hairWashView,
                daParent.indexOfChild(dialogView.findViewById(R.id.notes))
        );

        hairWashCheckBox = (CheckBox) dialogView.findViewById(R.id.hair_wash);
    }

    private void addPeeAndPooViews(ViewGroup daParent) {
        View peeAndPooView = getLayoutInflater().inflate(R.layout.da_add_edit_pee_poo, null);

        daParent.addView(
                peeAndPooView,
                daParent.indexOfChild(dialogView.findViewById(R.id.notes))
        );

        peeCheckBox = (CheckBox) dialogView.findViewById(R.id.pee);
        // The label is taken as child 0 of the checkbox's parent, so the layout must keep the
        // label first in that row.
        peeLabelTextView = (TextView) ((ViewGroup) peeCheckBox.getParent()).getChildAt(0);

        pooCheckBox = (CheckBox) dialogView.findViewById(R.id.poo);
        pooLabelTextView = (TextView) ((ViewGroup) pooCheckBox.getParent()).getChildAt(0);
    }

    private void addTemperatureViews(ViewGroup daParent) {
        View temperatureView = getLayoutInflater().inflate(R.layout.da_add_edit_temperature, null);

        daParent.addView(
                temperatureView,
                daParent.indexOfChild(dialogView.findViewById(R.id.notes))
        );

        temperatureEditText = (EditText) dialogView.findViewById(R.id.temperature);
        // The decimal input filter parameters depend on whether temperature is shown in
        // Fahrenheit.
        if (PrefsMgr.getInstance().isPrefTemperatureFahrenheit()) {
            temperatureEditText.setFilters(new InputFilter[] {
                    new DecimalDigitsInputFilter(3, 1)
            });
        } else {
            temperatureEditText.setFilters(new InputFilter[] {
                    new DecimalDigitsInputFilter(2, 1)
            });
        }

        temperatureUnitsTextView = (TextView) dialogView.findViewById(R.id.temperature_units);
    }

    private void addVolumeViews(ViewGroup daParent) {
        View volumeView = getLayoutInflater().inflate(R.layout.da_add_edit_volume, null);

        daParent.addView(
                volumeView,
                daParent.indexOfChild(dialogView.findViewById(R.id.notes))
        );

        volumeEditText = (EditText) dialogView.findViewById(R.id.volume);
        // The decimal input filter parameters depend on whether volume is shown in fluid ounces.
        if (PrefsMgr.getInstance().isPrefVolumeUnitsFluidOunces()) {
            volumeEditText.setFilters(new InputFilter[] {
                    new DecimalDigitsInputFilter(3, 3)
            });
        } else {
            volumeEditText.setFilters(new InputFilter[] {
                    new DecimalDigitsInputFilter(3, 1)
            });
        }

        volumeUnitsTextView = (TextView) dialogView.findViewById(R.id.volume_units);
    }

    /**
     * Adds section with date and time for end of action, and duration
     */
    private void addEndDurationViews() {
        // Inflates the end and duration layout into its placeholder, then keeps references to the
        // end fields, the duration text and error, and the in-progress chronometer.
        ViewGroup endDurationSection = (ViewGroup) dialogView.findViewById(R.id.da_end_duration);

        getLayoutInflater().inflate(R.layout.da_add_edit_end_duration, endDurationSection, true);

        endDateTextView = (TextView) dialogView.findViewById(R.id.end_date);
        endTimeTextView = (TextView) dialogView.findViewById(R.id.end_time);

        // Hold parent layouts to hide them if needed
        endTimeGroup = (ViewGroup) endTimeTextView.getParent();
        endSectionGroup = (ViewGroup) endTimeGroup.getParent();

        durationTextView = (TextView) dialogView.findViewById(R.id.duration);
        durationErrorTextView = (TextView) dialogView.findViewById(R.id.duration_error);

        progressTimeContainer = dialogView.findViewById(R.id.progress_time_container);
        progressChronometer = (MyChronometer) dialogView.findViewById(R.id.progress_time_chronometer);
    }

    /**
     * Start, stop and resume cards for timed types without sides; their visibility is set in
     * updateProgressButtons and updateResumeButton.
     */
    private void addProgressButtons(ViewGroup daButtonsContainer) {
        // Add start and stop progress buttons layout
        getLayoutInflater().inflate(R.layout.da_add_edit_buttons, daButtonsContainer, true);

        startProgressButton = (CardView) dialogView.findViewById(R.id.start_progress_button);
        stopProgressButton = (CardView) dialogView.findViewById(R.id.stop_progress_button);
        resumeProgressButton = (CardView) dialogView.findViewById(R.id.resume_progress_button);
    }

    /**
     * Side cards for types with left and right; their text and icon are set in
     * updateLeftRightSideButtons and their colour in markActiveSide.
     */
    private void addLeftRightButtons(ViewGroup daButtonsContainer) {
        getLayoutInflater().inflate(R.layout.da_add_edit_lr_buttons, daButtonsContainer, true);

        leftSideButton = (TextView) dialogView.findViewById(R.id.left_side_button);
        rightSideButton = (TextView) dialogView.findViewById(R.id.right_side_button);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so side change events from notifications reach
        // onDaSideChangedFromNotificationEvent only in that window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the form from da. A brand new record that was not restored first gets defaults: last
     * volume from preferences keyed by baby and type, the default temperature, pee checked, and in
     * forgot mode start and end both set to now, which gives zero duration. Views are filled
     * before setupListeners, so setting their text does not fire the listeners.
     */
    private void populateFromDailyAction() {
        if (isNewRecord() && !restoredFromState) {
            if (DailyActionStatic.hasVolume(daType)) {
                String lastVolumeString = PrefsMgr.getInstance().prefs.getString(DailyActionStatic.getLastVolumePrefName(da.getBabyUid(), daType), "");
                da.setVolume(MyUnits.parseStringToDouble(lastVolumeString));
            }

            if (DailyActionStatic.isTypeTemperature(daType)) {
                da.setTemperature(MyUnits.getDefaultTemperatureValue(isConvertUnitsEnabled()));
            }

            if (DailyActionStatic.hasPeeAndPoo(daType)) {
                da.setPee(1);
            }

            if (forgot) {
                da.setStartMillis(DateTime.now().getMillis());
                da.setEndMillis(da.getStartMillis());
            }
        }

        if (DailyActionStatic.hasVolume(daType)) {
            updateVolumeText(da.getVolume());
            updateVolumeUnits();
        }

        if (DailyActionStatic.isTypeTemperature(daType)) {
            updateTemperatureText(da.getTemperature());
            updateTemperatureUnits();
        }

        if (DailyActionStatic.hasPeeAndPoo(daType)) {
            peeCheckBox.setChecked((da.getPee() == 1));
            pooCheckBox.setChecked((da.getPoo() == 1));

            updatePeeLabels();
            updatePooLabels();
        }

        if (DailyActionStatic.isTypeBath(daType)) {
            hairWashCheckBox.setChecked((da.getHairWash() == 1));
        }

        setNotesText(da.getNotes());

        updateNotesFocus();

        setupListeners();

        refreshAll();

        if (DailyActionStatic.hasLeftRightSide(daType)) markActiveSide();

        // The form stays hidden until a record has been shown.
        daParent.setVisibility(View.VISIBLE);
    }

    /**
     * A record counts as new only while there is no row uid argument and da has no uid. Once
     * saveDailyAction assigns a uid, the same dialog treats the record as existing; for example, a
     * feeding started with the start button turns into an in-progress record without the dialog
     * reopening.
     */
    private boolean isNewRecord() {
        assert getArguments() != null;

        return getArguments().getString(ARG_ROW_UID) == null && (da == null || da.getUid() == null);
    }

    /**
     * For breastfeeding, clicks on a new record set the side and start timing unless in forgot
     * mode. On a running record they stop it and, if the other side was clicked, start a new
     * action for that side. When resume is available, the same side resumes and the other side
     * just changes the saved side. Otherwise the side is only set in memory.
     */
    private void handleSideClick(String sideClicked) {
        AppLog.d("da: " + da + ", side: " + da.getSide() + ", clickedSide: " + sideClicked);

        if (DailyActionStatic.isTypeBreastfeeding(daType)) {
            if (isNewRecord()) {
                da.setSide(sideClicked);

                if (!forgot) startProgressNow();
            } else if (hasEndTimeAndIsInProgress()) {
                stopProgress();

                if (!da.getSide().equals(sideClicked)) startOppositeSideAction();
            } else if (isResumeAvailable()) {
                if (da.getSide().equals(sideClicked)) {
                    resumeProgress();
                } else {
                    da.setSide(sideClicked);

                    saveDailyAction(false);
                }
            } else {
                da.setSide(sideClicked);
            }
        } else if (DailyActionStatic.isTypePump(daType)) {
            if (da.getSide() != null && da.getSide().equals("both")) {
                if (sideClicked.equals("left")) {
                    da.setSide("right");
                } else if (sideClicked.equals("right")) {
                    da.setSide("left");
                }
            } else if (da.getSide() != null && da.getSide().equals("left")) {
                if (sideClicked.equals("left")) {
                    da.setSide(null);
                } else if (sideClicked.equals("right")) {
                    da.setSide("both");
                }
            } else if (da.getSide() != null && da.getSide().equals("right")) {
                if (sideClicked.equals("left")) {
                    da.setSide("both");
                } else if (sideClicked.equals("right")) {
                    da.setSide(null);
                }
            } else {
                da.setSide(sideClicked);
            }
        }

        markActiveSide();
    }

    /**
     * Creates and starts an action for the opposite side and reopens the dialog for it
     */
    private void startOppositeSideAction() {
        // Builds a new record with a generated uid, started now with no pause, in the same group
        // and type, on the side opposite the action just stopped. It is written at once, and
        // resetForRow then closes this dialog so that it reopens on the new row.
        DailyAction daOpposite = new DailyAction(Static.generateRandomUid(), babyUid);
        daOpposite.setStartMillis(DateTime.now().getMillis());
        daOpposite.setPauseMillis(0);
        daOpposite.setGroupUid(da.getGroupUid());
        daOpposite.setType(daType);
        daOpposite.setSide(da.getSide().equals("left") ? "right" : "left");
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyActionNow(daOpposite);

        AppLog.d("uid: " + daOpposite.getUid());

        resetForRow(DailyActionStatic.getDialogTag(daType), daOpposite.getUid());
    }

    /**
     * Marks current time as start time and saves action
     */
    private void startProgressNow() {
        // Saving without dismissing gives a new record its uid, points the live data at it and
        // refreshes, so the form switches to the in-progress state.
        progressTimeContainer.setVisibility(View.VISIBLE);

        da.setStartMillis(DateTime.now().getMillis());
        saveDailyAction(false);
    }

    /**
     * Resumes an ended action, adding the time since its end to the pause duration
     */
    private void resumeProgress() {
        // Worked example: started 10:00, ended 10:20, resumed at 10:25, so the pause grows by 5
        // minutes and the end is cleared. The chronometer then shows now minus start minus pause.
        // An end later than now is clamped to now first, so the added pause is never negative. An
        // action that is already running returns without changes.
        progressTimeContainer.setVisibility(View.VISIBLE);

        if (da.getEndMillis() == 0) return;
        if (da.getEndDt().getMillis() > DateTime.now().getMillis()) da.setEndMillis(DateTime.now().getMillis());
        da.setPauseMillis(da.getPauseMillis() + (DateTime.now().getMillis() - da.getEndMillis()));
        da.setEndMillis(0);

        AppLog.d("pauseMillis: " + da.getPauseMillis());

        saveDailyAction(false);
    }

    /**
     * Sets current time as action end time and saves daily action
     */
    private void stopProgress() {
        // Ends the action now and saves it without closing; refreshAll then shows the end and
        // duration fields.
        da.setEndMillis(DateTime.now().getMillis());

        saveDailyAction(false);
    }

    /**
     * Updates text for in progress duration and starts or stops chronometer based on in progress state
     */
    private void updateProgressChronometer() {
        // Shows and runs the chronometer only for a running timed record; otherwise it is hidden,
        // stopped and its text cleared.
        if (hasEndTimeAndIsInProgress()) {
            progressTimeContainer.setVisibility(View.VISIBLE);
            updateChronometerText(progressChronometer);

            progressChronometer.start();
        } else {
            progressTimeContainer.setVisibility(View.GONE);
            progressChronometer.stop();
            progressChronometer.setTextIfDifferent("");
        }
    }

    /**
     * Returns error if current start and end are invalid otherwise returns null
     *
     * @return current validation error as String or null if there is no error with duration
     */
    @Nullable
    private String validateDuration() {
        // Checks only ended timed records, or any record in forgot mode. The checks run in order:
        // a negative span, a span over 1440 minutes, which is 24 hours, and then overlap. The
        // overlap answer comes from the dirty flag that the overlap observer writes.
        if (!hasEndTimeAndIsEnded() && !forgot) return null;

        long startMillis = da.getStartMillis();
        long endMillis = da.getEndMillis();

        if (endMillis - startMillis < 0) {
            return getString(R.string.duration_negative);
        } else if (DailyActionStatic.getDurationInMinutes(startMillis, endMillis) > 1440) {
            return getString(R.string.duration_too_long);
        }

        viewModel.getOverlappingDaLiveData().checkOverlapping(da.getUid(), startMillis, endMillis);
        if (viewModel.isDirty()) {
            return getString(R.string.duration_is_overlapping);
        }

        return null;
    }

    /**
     * Enables or disables save button based on duration result
     *
     * @param durationInvalid boolean whether duration is invalid
     */
    private void updateSaveButtonEnabled(boolean durationInvalid) {
        // Read as durationInvalid OR (not started AND not forgot): a new timed record outside
        // forgot mode cannot be saved until it is started with the start button. Too-long and
        // overlapping spans do not disable saving.
        if (durationInvalid || hasEndTimeAndNotStarted() && !forgot) {
            positiveButton.setEnabled(false);
            positiveButton.setClickable(false);
        } else {
            positiveButton.setEnabled(true);
            positiveButton.setClickable(true);
        }
    }

    /**
     * Displays assigned error text if not null
     *
     * @param errorString   error String to display or null to hide error text
     * @param setErrorColor boolean whether to set error color, false to set warning
     */
    private void showDurationError(@Nullable String errorString, boolean setErrorColor) {
        // Errors use the red colour and warnings the orange one; a null text hides the error line.
        if (errorString != null) {
            durationErrorTextView.setTextColor(
                    ContextCompat.getColor(
                            getContext(), setErrorColor ? R.color.android_red_light : R.color.android_orange_light
                    )
            );
            durationErrorTextView.setVisibility(View.VISIBLE);

            durationErrorTextView.setText(errorString);
        } else {
            durationErrorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates text of subtitle based on selected fields
     */
    private void updateSubtitle() {
        builder.updateSubtitleText(buildSubtitleText());
    }

    /**
     * Builds subtitle text based on fields
     *
     * @return Subtitle text of dialog
     */
    private String buildSubtitleText() {
        // Checked in order of priority: running, then future times, then a "time ago" text. For a
        // new record it is measured from the latest action of this type, or shows never, or in
        // progress when that action has no end. For an existing record it is measured from this
        // record, with an ended or started prefix by type. Side types add the side text.
        long currentMillis = DateTime.now().getMillis();

        if (hasEndTimeAndIsInProgress()) return Static.getFormattedString("%s…", getString(R.string.in_progress));

        if (isStartOrEndInFuture(currentMillis)) return getString(R.string.time_is_in_the_future);

        String prefixString = "";
        DailyAction daLast = viewModel.getCurrentDa();
        if (isNewRecord()) {
            prefixString = getString(R.string.last) + ": ";

            if (daLast == null) return prefixString + getString(R.string.never);

            if (DailyActionStatic.hasEndTime(daType) && daLast.getEndMillis() == 0) {
                return prefixString + getString(R.string.in_progress);
            }
        } else {
            daLast = da;

            if (DailyActionStatic.shouldCalculateTimeSinceEnd(daType)) {
                prefixString = getString(R.string.ended) + ": ";
            } else if (DailyActionStatic.hasEndTime(daType)) {
                prefixString = getString(R.string.started) + ": ";
            }
        }

        long sinceMillis = DailyActionStatic.getSinceMillis(daLast);

        long durationMillis = currentMillis - sinceMillis;
        durationMillis = DailyActionStatic.getDurationAllowingTimeDifference(durationMillis);

        String duration = DailyActionStatic.getFormattedDuration(durationMillis, false, false, false);
        String subtitleBottom = DailyActionStatic.hasLeftRightSide(daType) ? DailyActionStatic.getSideAddonString(daLast.getSide()) : "";

        return prefixString + Static.getFormattedString(getString(R.string.time_ago), duration) + subtitleBottom;
    }

    /**
     * Only types with an end time are validated. Only a negative span counts as invalid, which
     * shows red and disables Save; too-long and overlap messages show in the warning colour. The
     * positive button may not be fetched yet, because picker callbacks can run this before
     * updateButtons.
     */
    private void refreshValidation() {
        if (!DailyActionStatic.hasEndTime(daType)) return;

        updateProgressButtons();
        updateResumeState();

        updateProgressChronometer();
        String durationErrorString = validateDuration();
        boolean durationInvalid = durationErrorString != null && durationErrorString.equals(getString(R.string.duration_negative));
        if (positiveButton != null) updateSaveButtonEnabled(durationInvalid);
        showDurationError(durationErrorString, durationInvalid);
    }

    /**
     * Recomputes resume availability and applies it to both the resume card and the side buttons.
     */
    private void updateResumeState() {
        boolean resumeAvailable = isResumeAvailable();
        AppLog.d("isResumeAvailable: " + resumeAvailable);

        updateResumeButton(resumeAvailable);

        updateLeftRightSideButtons(resumeAvailable);
    }

    /**
     * Skips the switch once the activity has saved its state, and the other show paths do the
     * same. Otherwise it dismisses and stores the target row in the view model, and onDismiss
     * reads it to open a dialog for that row.
     */
    @SuppressWarnings("SameParameterValue")
    private void resetForRow(String dialogTag, @NonNull String rowUid) {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        dismissDialog();

        viewModel.markDataLoaded();
        viewModel.setRowUid(rowUid);

        AppLog.d("dialogTag: " + dialogTag + ", daType: " + daType);
    }

    /**
     * When a reopen was requested through the view model, a new dialog is shown under the type's
     * tag for the stored row, with the view model's finished flag passed as forgot.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (viewModel.isDataLoaded()) {
            // Reopen the dialog for the row set in the view model
            DaAddEditDialog newDialog = DaAddEditDialog.newInstance(
                    viewModel.getRowUid(),
                    daType,
                    viewModel.isFinished()
            );

            if (getFragmentManager() != null) {
                newDialog.show(getFragmentManager(), DailyActionStatic.getDialogTag(daType));
            }
        }
    }

    /**
     * Saves the current action if it already exists, closes the dialog and lets it
     * reopen for adding another daily action of the same type
     */
    private void onAddNewClicked() {
        // Reached only from the add-new button, which is shown for a running timed action. It
        // saves the existing record without closing it, then dismisses, and marks the view model
        // finished so the reopened dialog starts in forgot mode.
        if (Static.isActivityStateAlreadySaved(getActivity())) return;
        if (!isNewRecord()) saveDailyAction(false);

        dismissDialog();

        viewModel.markDataLoaded();
        viewModel.markFinished();
    }

    private void dismissDialog() {
        // The keyboard is hidden through the notes field before the dialog goes away.
        Static.hideSoftKeyboard(notesEditText);

        dialog.dismiss();
    }

    private void updateCardColor(CardView cardView) {
        // Cards use the type colour while the record is running and the neutral button colour
        // otherwise.
        cardView.setCardBackgroundColor(hasEndTimeAndIsInProgress() ? DailyActionStatic.getColor(daType) : ContextCompat.getColor(getContext(), R.color.da_start_stop_button));
    }

    private void updateProgressButtons() {
        if (!DailyActionStatic.hasEndTime(daType) || DailyActionStatic.hasLeftRightSide(daType)) return;

        // Start is shown only for a new record outside forgot mode, and stop only for a running
        // existing record.
        boolean showStartButton = !forgot && isNewRecord();
        boolean showStopButton = !isNewRecord() && hasEndTimeAndIsInProgress();

        startProgressButton.setVisibility(showStartButton ? View.VISIBLE : View.GONE);
        updateCardColor(startProgressButton);

        stopProgressButton.setVisibility(showStopButton ? View.VISIBLE : View.GONE);
        updateCardColor(stopProgressButton);
    }

    public void updateResumeButton(boolean resumeAvailable) {
        if (DailyActionStatic.hasLeftRightSide(daType)) return;

        resumeProgressButton.setVisibility(resumeAvailable ? View.VISIBLE : View.GONE);
        updateCardColor(resumeProgressButton);
    }

    /**
     * Resume is offered only outside forgot mode, for an ended record whose end is not before its
     * start, and within the allowed minutes after the end. The forgot check comes first, so the
     * editing flag, which is only observed outside forgot mode, is never read then. It points the
     * in-progress live data at this baby and type, and its answer comes from the editing flag that
     * observer writes.
     */
    public boolean isResumeAvailable() {
        if (forgot || !hasEndTimeAndIsEnded() || da.getEndMillis() < da.getStartMillis()) return false;

        long nowMillis = DateTime.now().getMillis();
        long durationFromLastEndMins = DailyActionStatic.getDurationInMinutes(da.getEndMillis(), nowMillis);

        if (durationFromLastEndMins < 0 || durationFromLastEndMins >= Constants.RESUME_ALLOWED_MINUTES) return false;

        viewModel.getAnotherDaInProgressLiveData().setBabyUidAndDaType(babyUid, daType);
        return !viewModel.isEditing();
    }

    /**
     * The add-new button appears only for a running timed record outside forgot mode. Positive,
     * neutral and negative buttons are set up once; the neutral one becomes delete and is visible
     * only for existing records, and cancel reads hide while the action runs, because closing
     * leaves it running.
     */
    private void updateButtons() {
        if (!forgot && DailyActionStatic.hasEndTime(daType) && da.getEndMillis() == 0) {
            builder.setAddNewButtonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddNewClicked();
                }
            });
        } else {
            builder.hideAddNewButton();
        }

        builder.setStatsButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), StatsActivity.class);
                intent.putExtra("EXTRA_BABY_UID", babyUid);
                intent.putExtra("EXTRA_DA_TYPE", daType);
                startActivity(intent);
            }
        });

        if (positiveButton == null) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.save);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveDailyAction(true);
                }
            });
        }

        if (deleteButton == null) {
            deleteButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            deleteButton.setText(R.string.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteConfirm();
                }
            });
        }

        if (!isNewRecord()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        if (cancelButton == null) {
            cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });
        }

        if (hasEndTimeAndIsInProgress()) {
            cancelButton.setText(R.string.hide);
        } else {
            cancelButton.setText(R.string.cancel);
        }

        refreshValidation();
    }

    /**
     * A timed type has three states: not started while the record is new, in progress while its
     * end is 0, and ended once its end is positive.
     */
    public boolean hasEndTimeAndNotStarted() {
        return DailyActionStatic.hasEndTime(daType) && isNewRecord();
    }

    public boolean hasEndTimeAndIsInProgress() {
        return DailyActionStatic.hasEndTime(daType) && !isNewRecord() && da.getEndMillis() == 0;
    }

    public boolean hasEndTimeAndIsEnded() {
        return DailyActionStatic.hasEndTime(daType) && !isNewRecord() && da.getEndMillis() > 0;
    }

    /**
     * Picks the side labels: resume on the saved side with a plain label on the other; start on
     * both for a new record outside forgot mode; start on the free side and stop on the running
     * one; plain labels otherwise. The highlight is then reapplied.
     */
    public void updateLeftRightSideButtons(boolean resumeAvailable) {
        if (!DailyActionStatic.hasLeftRightSide(daType)) return;

        if (resumeAvailable) {
            updateResumeSideButton();

            if (da.getSide().equals("left")) {
                showDefaultLeftRightSideButton("right");
            } else if (da.getSide().equals("right")) {
                showDefaultLeftRightSideButton("left");
            }
        } else if (hasEndTimeAndNotStarted() && !forgot) {
            showStartLeftRightButton("left");
            showStartLeftRightButton("right");
        } else if (hasEndTimeAndIsInProgress()) {
            if (da.getSide().equals("left")) {
                showStartLeftRightButton("right");
                showStopLeftRightButton("left");
            } else if (da.getSide().equals("right")) {
                showStartLeftRightButton("left");
                showStopLeftRightButton("right");
            }
        } else {
            showDefaultLeftRightSideButton("left");
            showDefaultLeftRightSideButton("right");
        }

        markActiveSide();
    }

    /**
     * A plain side label uses 16sp text with no icon; the start, stop and resume styles use 14sp
     * with an icon.
     */
    public void showDefaultLeftRightSideButton(String side) {
        if (side.equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(leftSideButton, 0, 0, 0, 0);
            leftSideButton.setText(R.string.left);
        } else if (side.equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(rightSideButton , 0, 0, 0, 0);
            rightSideButton.setText(R.string.right);
        }
    }

    /**
     * A side is highlighted in the type colour when it is the saved side or when the side is both;
     * otherwise its card uses the neutral colour. The text stays white either way.
     */
    public void markActiveSide() {
        if (da.getSide() != null && (da.getSide().equals("left") || da.getSide().equals("both"))) {
            leftSideButton.setTextColor(Color.WHITE);
            ((CardView) leftSideButton.getParent()).setCardBackgroundColor(DailyActionStatic.getColor(daType));
        } else {
            leftSideButton.setTextColor(Color.WHITE);
            ((CardView) leftSideButton.getParent()).setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.da_start_stop_button));
        }

        if (da.getSide() != null && (da.getSide().equals("right") || da.getSide().equals("both"))) {
            rightSideButton.setTextColor(Color.WHITE);
            ((CardView) rightSideButton.getParent()).setCardBackgroundColor(DailyActionStatic.getColor(daType));
        } else {
            rightSideButton.setTextColor(Color.WHITE);
            ((CardView) rightSideButton.getParent()).setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.da_start_stop_button));
        }
    }

    /**
     * The button text is built by getLeftRightButtonSpanned, a bold action word over the side
     * name.
     */
    private void showStartLeftRightButton(String side) {
        if (side.equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(leftSideButton, R.drawable.ic_play_white, 0, 0, 0);
            leftSideButton.setText(getLeftRightButtonSpanned(R.string.start_caps, R.string.left));
        } else if (side.equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(rightSideButton, R.drawable.ic_play_white, 0, 0, 0);
            rightSideButton.setText(getLeftRightButtonSpanned(R.string.start_caps, R.string.right));
        }
    }

    private void showStopLeftRightButton(String side) {
        if (side.equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(leftSideButton, R.drawable.ic_stop_white, 0, 0, 0);

            leftSideButton.setText(getLeftRightButtonSpanned(R.string.stop_caps, R.string.left));
        } else if (side.equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(rightSideButton, R.drawable.ic_stop_white, 0, 0, 0);
            rightSideButton.setText(getLeftRightButtonSpanned(R.string.stop_caps, R.string.right));
        }
    }

    /**
     * Shows resume only on the saved side; the other side is set by the caller.
     */
    private void updateResumeSideButton() {
        if (da.getSide().equals("left")) {
            leftSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(leftSideButton, R.drawable.ic_resume_white, 0, 0, 0);
            leftSideButton.setText(getLeftRightButtonSpanned(R.string.resume_caps, R.string.left));
        } else if (da.getSide().equals("right")) {
            rightSideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            Static.setCompoundDrawablesRelativeWithIntrinsicBounds(rightSideButton, R.drawable.ic_resume_white, 0, 0, 0);
            rightSideButton.setText(getLeftRightButtonSpanned(R.string.resume_caps, R.string.right));
        }
    }

    /**
     * Builds two lines from HTML: the first resource in bold, then a line break and the second
     * resource.
     */
    public Spanned getLeftRightButtonSpanned(int textToBoldResId, int textToShowResID) {
        return Html.fromHtml("<b>" + getString(textToBoldResId) + "</b>" + "<br/>" + getString(textToShowResID));
    }

    /**
     * The start section shows in forgot mode, for types without an end time, and for existing
     * timed records; a new timed record outside forgot mode starts from the button instead. A
     * missing start is set to now. Types without an end time retitle the start row with a clock
     * icon.
     */
    private void updateTimeViews() {
        AppLog.d("forgot: " + forgot);
        if (forgot || !DailyActionStatic.hasEndTime(daType) || (DailyActionStatic.hasEndTime(daType) && !isNewRecord())) {
            startSectionGroup.setVisibility(View.VISIBLE);
            if (!DailyActionStatic.hasEndTime(daType)) {
                TextView startTitleTextView = (TextView) startTimeGroup.getChildAt(0);
                Static.setCompoundDrawablesRelativeWithIntrinsicBounds(startTitleTextView, R.drawable.ic_clock, 0, 0, 0);
                startTitleTextView.setText(R.string.time);
            }

            if (da.getStartMillis() == 0) da.setStartMillis(DateTime.now().getMillis());

            startDateTextView.setText(da.getStartDt().toString("MMM dd\nyyyy"));
            startTimeTextView.setText(da.getStartDt().toString(TimeUtils.getTimeFormat(false)));
        } else {
            startSectionGroup.setVisibility(View.GONE);
        }

        if (DailyActionStatic.hasEndTime(daType)) {
            // The end section shows in forgot mode or once an end is set. Duration is end minus
            // start minus pause; for example 10:00 to 10:45 with 5 minutes paused shows 40
            // minutes.
            if (forgot || (!DailyActionStatic.hasEndTime(daType) || da.getEndMillis() != 0)) {
                endSectionGroup.setVisibility(View.VISIBLE);

                endDateTextView.setText(da.getEndDt().toString("MMM dd\nyyyy"));
                endTimeTextView.setText(da.getEndDt().toString(TimeUtils.getTimeFormat(false)));
            } else {
                endSectionGroup.setVisibility(View.GONE);
            }

            if (DailyActionStatic.hasEndTime(daType) && da.getEndMillis() != 0) {
                ((ViewGroup) durationTextView.getParent()).setVisibility(View.VISIBLE);

                long durationMillis = da.getEndMillis() - da.getStartMillis() - da.getPauseMillis();

                String fullFormattedDuration = DailyActionStatic.getFormattedDuration(durationMillis, true, false, true);
                durationTextView.setText(fullFormattedDuration);
            } else {
                ((ViewGroup) durationTextView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    private void updateGroupTitle() {
        // An empty group title shows the "other" label instead.
        groupTitleTextView.setText(da.getGroupTitle().equals("") ? getContext().getString(R.string.other) : da.getGroupTitle());
    }

    private void updateVolumeUnits() {
        volumeUnitsTextView.setText(MyUnits.getVolumeUnitsLabel());
    }

    private void updateTemperatureUnits() {
        temperatureUnitsTextView.setText(MyUnits.getTemperatureUnitsLabel());
    }

    private void updatePeeLabels() {
        // The labels are set only for diaper change and potty types; other types keep the layout's
        // own text.
        if (DailyActionStatic.isTypeDiaperChange(daType)) peeLabelTextView.setText(R.string.wet);
        if (DailyActionStatic.isTypePotty(daType)) peeLabelTextView.setText(R.string.pee);
    }

    private void updatePooLabels() {
        if (DailyActionStatic.isTypeDiaperChange(daType)) pooLabelTextView.setText(R.string.dirty);
        if (DailyActionStatic.isTypePotty(daType)) pooLabelTextView.setText(R.string.poo);
    }

    /**
     * Focus is switched off while the notes field is shown and its cursor moved to the end, then
     * switched back on. The field is made visible in forgot mode, for types without an end time,
     * and for existing records.
     */
    private void updateNotesFocus() {
        notesEditText.setFocusable(false);
        notesEditText.setFocusableInTouchMode(false);

        if (forgot || !DailyActionStatic.hasEndTime(daType) || !isNewRecord()) {
            notesEditText.setVisibility(View.VISIBLE);

            notesEditText.setSelection(notesEditText.length());
        }

        notesEditText.setFocusable(true);
        notesEditText.setFocusableInTouchMode(true);
    }

    private void setNotesText(String text) {
        notesEditText.setText(text);
    }

    /**
     * The stored metric volume is converted and formatted for the display units.
     */
    private void updateVolumeText(Double volume) {
        AppLog.d("volume: " + volume);

        volumeEditText.setText(MyUnits.getFormattedVolumeAsString(MyUnits.getConvertedVolume(volume, isConvertUnitsEnabled())));
    }

    /**
     * The stored metric temperature is converted and formatted for the display units.
     */
    private void updateTemperatureText(Double degrees) {
        temperatureEditText.setText(MyUnits.getFormattedTemperatureAsString(MyUnits.getConvertedTemperature(degrees, isConvertUnitsEnabled())));
    }

    private boolean isTemperatureInRange(double temperature) {
        // Both limits are inclusive and use the units the value is stored in.
        return temperature >= MyUnits.getMinTemperatureValue(isConvertUnitsEnabled()) && temperature <= MyUnits.getMaxTemperatureValue(isConvertUnitsEnabled());
    }

    /**
     * Validates and saves the daily action, optionally dismissing the dialog
     */
    private void saveDailyAction(boolean dismissDialog) {
        AppLog.d("dismissDialog: " + dismissDialog);

        if (DailyActionStatic.hasLeftRightSide(daType) && (da.getSide() == null || da.getSide().equals(""))) {
            Static.showToast(getString(R.string.side_not_chosen), Toast.LENGTH_SHORT);
        } else if (DailyActionStatic.hasVolume(daType) && !isNonNegative(da.getVolume())) {
            Static.showToast(getString(R.string.volume_incorrect), Toast.LENGTH_SHORT);
        } else if (DailyActionStatic.isTypeTemperature(daType) && !isTemperatureInRange(da.getTemperature())) {
            Static.showToast(getString(R.string.temperature_incorrect), Toast.LENGTH_SHORT);
        } else {
            if (da.getUid() == null) da.setUid(Static.generateRandomUid());
            if (da.getStartMillis() == 0) da.setStartMillis(DateTime.now().getMillis());

            MyApp.getInstance().uiDataCtrl.updateOrCreateDailyActionNow(da);

            GroupStatic.setLastGroupUidPref(babyUid, daType, da.getGroupUid());

            if (DailyActionStatic.hasVolume(daType)) {
                PrefsMgr.getInstance().prefs.edit()
                        .putString(DailyActionStatic.getLastVolumePrefName(babyUid, daType), String.valueOf(da.getVolume()))
                        .apply();
            }

            if (dismissDialog) {
                dismissDialog();
                // After a closing save from the main activity, an interstitial is shown when ads
                // are present.
                if ((getActivity() instanceof AppMainActivity) && ((AppMainActivity) getActivity()).getAds() != null) {
                    ((AppMainActivity) getActivity()).getAds().displayInterstitial();
                }
            } else {
                viewModel.getDaLiveData().setRowUid(da.getUid());
                refreshAll();
                updateNotesFocus();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The in-memory record is saved, including unsaved edits, and init restores it in
        // preference to storage.
        if (da != null) outState.putString(STATE_KEY_DA, da.toJsonString());
        outState.putBoolean(STATE_KEY_FORGOT, forgot);
    }

    /* Dialogs */

    /**
     * Shows simple confirmation dialog for daily action deletion
     */
    private void showDeleteConfirm() {
        // The delete dialog is created only if none is open under its tag.
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        ConfirmDialog deleteConfirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(DIALOG_CONFIRM_DA_DELETE);
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new ConfirmDialog();

            deleteConfirmDialog.setIcon(R.drawable.ic_delete_white);
            deleteConfirmDialog.setTitle(getString(R.string.delete));
            deleteConfirmDialog.setMessage(getString(R.string.delete_daily_action_confirm));

            deleteConfirmDialog.show(getChildFragmentManager(), DIALOG_CONFIRM_DA_DELETE);

            setConfirmDeleteListener(deleteConfirmDialog);
        }
    }

    private void setConfirmDeleteListener(ConfirmDialog confirmDialog) {
        // Deletes by uid and closes; the isAdded check drops clicks that arrive after this dialog
        // is detached.
        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if (!isAdded()) return;

                MyApp.getInstance().uiDataCtrl.deleteDailyAction(da.getUid());
                dismissDialog();
            }
        });
    }

    /**
     * The picker cannot go before the baby's birthday, and while the record runs it cannot go past
     * now. Tab 0 opens on the date and tab 1 on the time.
     */
    private void showDatePicker(final String dialogTag, DateTime datetime, int selectedTab) {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        DateTimePickerDialog dateTimePickerDialog = (DateTimePickerDialog) getChildFragmentManager().findFragmentByTag(dialogTag);
        if (dateTimePickerDialog == null) {
            dateTimePickerDialog = new DateTimePickerDialog();
            dateTimePickerDialog.setSelectedDateTime(datetime);
            dateTimePickerDialog.setSelectedTab(selectedTab);
            dateTimePickerDialog.setShowNowButton(true);

            dateTimePickerDialog.setMinDateMillis(getBabyBirthdayMillis());
            if (hasEndTimeAndIsInProgress()) dateTimePickerDialog.setMaxDateMillis(DateTime.now().getMillis());

            dateTimePickerDialog.show(getChildFragmentManager(), dialogTag);
            setDatePickerListener(dialogTag, dateTimePickerDialog);
        }
    }

    private void setDatePickerListener(final String dialogTag, DateTimePickerDialog datePicker) {
        // After a start or end is chosen, time views, subtitle and validation are refreshed.
        datePicker.setDialogDateSetListener(new DateTimePickerDialog.OnDialogDateTimeSetListener() {
            @Override
            public void onDialogDateTimeSet(final DateTime result) {
                if (!isAdded()) return;

                if (dialogTag.equals(DIALOG_START_DATE_PICKER)) {
                    applyStartTime(result);
                } else if (dialogTag.equals(DIALOG_END_DATE_PICKER)) {
                    applyEndTime(result);
                }

                updateTimeViews();

                updateSubtitle();

                refreshValidation();
            }
        });
    }

    /**
     * For a running record a future start is refused with a toast; otherwise it is saved at once,
     * since running records are stored as they change. In every other state the new start stays in
     * memory until Save. The pause is reset each time because it no longer fits the new times.
     */
    private void applyStartTime(DateTime selectedStartDatetime) {
        long nowMillis = DateTime.now().getMillis();
        if (hasEndTimeAndIsInProgress()) {
            if (selectedStartDatetime.getMillis() > nowMillis) {
                Static.showToast(getString(R.string.time_cannot_be_in_the_future), Toast.LENGTH_SHORT);
            } else {
                da.setStartMillis(selectedStartDatetime.getMillis());
                da.setPauseMillis(0);

                saveDailyAction(false);
            }
        } else {
            da.setStartMillis(selectedStartDatetime.getMillis());
            da.setPauseMillis(0);
        }
    }

    /**
     * The end stays in memory until Save, and the pause is reset.
     */
    private void applyEndTime(DateTime selectedEndDatetime) {
        da.setEndMillis(selectedEndDatetime.getMillis());
        da.setPauseMillis(0);
    }

    private void showDurationPicker() {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        DurationPickerDialog durationPickerDialog = (DurationPickerDialog) getChildFragmentManager().findFragmentByTag(DIALOG_DURATION_PICKER_STYLE);
        if (durationPickerDialog == null) {
            int currentDurationHours = 0;
            int currentDurationMins = 0;

            // Prefills the picker from the current span: 135 minutes gives 2 h 15 min, more than
            // 1440 minutes is capped at 23 h 59 min, and a zero or negative span gives 0 h 0 min.
            long durationMins = DailyActionStatic.getDurationInMinutes(da.getStartMillis(), da.getEndMillis());
            if (durationMins > 60 * 24) {
                currentDurationHours = 23;
                currentDurationMins = 59;
            } else if (durationMins > 0) {
                currentDurationHours = (int) Math.floor(durationMins / 60);
                currentDurationMins = (int) (durationMins - (currentDurationHours * 60));
            }

            durationPickerDialog = new DurationPickerDialog();
            durationPickerDialog.setDuration(currentDurationHours, currentDurationMins);

            durationPickerDialog.show(getChildFragmentManager(), DIALOG_DURATION_PICKER_STYLE);

            setDurationPickerListener(durationPickerDialog);
        }
    }

    private void setDurationPickerListener(DurationPickerDialog durationPickerDialog) {
        durationPickerDialog.setDialogDurationSetListener(new DurationPickerDialog.OnDialogDurationSetListener() {
            @Override
            public void onDialogDurationSet(int resultHours, int resultMins) {
                if (!isAdded()) return;

                // End is start plus the picked duration, with pause reset; for example 9:50 plus 1
                // h 20 min gives 11:10.
                da.setEndMillis(da.getStartDt().plusHours(resultHours).plusMinutes(resultMins).getMillis());
                da.setPauseMillis(0);

                updateTimeViews();

                updateSubtitle();

                refreshValidation();
            }
        });
    }

    private void showGroupSelect() {
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        // The picker reports back through onGroupSelected.
        if (getChildFragmentManager().findFragmentByTag(DIALOG_CHOOSE_GROUP) == null) {
            GroupSelectDialog.newInstance(da.getUid(), daType, da.getGroupUid(), false)
                    .show(getChildFragmentManager(), DIALOG_CHOOSE_GROUP);
        }
    }

    /**
     * A 59-second grace applies. Now 10:00:00 with start 10:00:30 gives 9:59:31 after the shift,
     * which is not after now, so it is not future. The end is checked only once it is set.
     */
    private boolean isStartOrEndInFuture(long nowMillis) {
        // Starts in future
        return ((da.getStartDt().minusSeconds(59).getMillis() > nowMillis) ||
                // Ends in future
                (da.getEndMillis() != 0 && (da.getEndDt().minusSeconds(59).getMillis() > nowMillis)));
    }

    @Override
    public void onGroupSelected(Group group) {
        // The group change stays in memory until Save.
        da.setGroupUid(group.getUid());
        da.setGroupTitle(group.getTitle());
        updateGroupTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaSideChangedFromNotificationEvent(DASideChangedFromNotificationEvent event) {
        // Runs on the main thread; an event for the same baby reopens the dialog on the row it
        // names.
        if (da.getBabyUid().equals(event.getBabyUid())) {
            resetForRow(DailyActionStatic.getDialogTag(daType), event.getRowUid());
        }
    }

    private boolean isNonNegative(double volume) {
        // Zero is accepted as a valid volume.
        return volume >= 0;
    }
}
