/*
 * Shows a dialog for adding or editing one growth record (date, weight, height, head size and
 * notes) for a baby, and saves or deletes it through uiDataCtrl. onCreate finds the record by the
 * uid argument, restores it from saved state, or makes a new one dated now with a random uid. init
 * wires the inputs, and updateUi fills them either from the record or from the baby's last record.
 * parseWeight, parseHeight and parseHeadSize turn the typed text into stored values, and the
 * set*Field methods turn stored values back into text; both directions depend on the unit
 * preferences and on convertUnits. The delete-confirm and date-picker child dialogs are found
 * again by tag after recreation so their listeners can be reattached.
 */
package com.ralrizo.babydaybook.growth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.DecimalDigitsInputFilter;
import com.ralrizo.babydaybook.utils.MyUnits;

import org.joda.time.DateTime;

public class GrowthAddEditDialog extends BaseBabyRelatedDialogFragment {

	/**
	 * The record being edited; the date picker and saveGrowth change it in place, and it is saved
	 * as JSON in onSaveInstanceState, so a picked but unsaved date survives recreation.
	 */
	public Growth growth;
	/**
	 * True when no stored row was found; it picks the title, decides whether a Delete button
	 * exists, and makes updateUi prefill from the baby's last record.
	 */
	private boolean isNewGrowth;

	private TextView dateText;
	private EditText weightInput;
	private EditText weightSecondaryInput;
	private EditText heightInput;
	private EditText headSizeInput;
	private EditText notesInput;

	private Button saveButton;
	private Button deleteButton;
	private Button cancelButton;
	
	/**
	 * Non-null only after recreation; updateUi then leaves the inputs as restored instead of
	 * refilling them from the record.
	 */
	private Bundle savedState;
	private View customView;
	
	/**
	 * Copied from the baby in updateUi and kept in saved state; every parse and set*Field call
	 * uses it to choose whether values are converted.
	 */
	private boolean convertUnits;
	/**
	 * Start of the baby's birthday; it is the earliest date the picker allows and the base for the
	 * age subtitle.
	 */
	private long babyBirthdayMillis;

	/**
	 * A null uid gives a new record, because onCreate then finds nothing to load.
	 */
	public static GrowthAddEditDialog newInstance(String dataRowUid ) {		
		Bundle args = new Bundle();
		args.putString( "ARG_ROW_UID", dataRowUid );
		
		GrowthAddEditDialog fragment = new GrowthAddEditDialog();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taps outside the dialog do not close it, so typed values are only lost through Cancel.
		getDialog().setCanceledOnTouchOutside(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    this.savedState = savedInstanceState;
		// On a fresh start the record is loaded from SQLite; after recreation all four values come
		// back from the keys written in onSaveInstanceState, so those keys must stay identical.
		if(savedInstanceState == null) {
			String dataRowUid = getArguments().getString( "ARG_ROW_UID" );
			if(dataRowUid != null) {
				growth = MyApp.getInstance().uiDataCtrl.getGrowthFromSqlite(dataRowUid);
			}
		} else {
			isNewGrowth = savedInstanceState.getBoolean("STATE_KEY_IS_NEW_GROWTH");
			growth = Growth.fromJsonString(savedInstanceState.getString("STATE_KEY_GROWTH"));
			babyBirthdayMillis = savedInstanceState.getLong("STATE_KEY_BABY_BIRTHDAY_MILLIS");
			convertUnits = savedInstanceState.getBoolean("STATE_KEY_CONVERT_UNITS_ENABLED");
		}

		// Covers both a null uid and a uid with no stored row; in the second case a new record
		// with a new uid is created instead.
		if(growth == null) {
			isNewGrowth = true;
			growth = new Growth();
			growth.setUid( Static.generateRandomUid() );
			growth.setDateMillis(new DateTime().getMillis());
		}
    }

	@NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {

	    builder.setTitle(isNewGrowth ? R.string.add_new : R.string.edit);
		builder.setIcon(R.drawable.ic_length_white );
		builder.setSubtitle("");
		builder.setCustomView(R.layout.dialog_growth_add_edit);
		this.customView = builder.getCustomView();

		// No listeners are passed here; updateButtons sets handlers on the button views, so Save
		// closes the dialog only after saveGrowth's checks pass.
		builder.setPositiveButton(R.string.save, null);
		if( !isNewGrowth ) {
			builder.setNeutralButton(R.string.delete, null);
		}
		builder.setNegativeButton(R.string.cancel, null);

	    dialog = builder.create();
		return dialog;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// The click listener sits on the date's parent so the whole row opens the picker, preset
		// to the record's current date.
		dateText = (TextView) customView.findViewById(R.id.date);
		((ViewGroup) dateText.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTime dt = new DateTime( growth.getDateMillis() );
				showDatePicker( dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth() );
			}
		});

		weightInput = (EditText) customView.findViewById(R.id.weight1);
		InputFilter inputFilter = new DecimalDigitsInputFilter(3, 0);
		weightInput.setFilters(new InputFilter[] { inputFilter });

		TextView weightUnitInput1 = (TextView) customView.findViewById(R.id.weight1_units);
		String kg = MyUnits.getGrowthWeightUnitsLabel();
		weightUnitInput1.setText(kg);

		// The filter differs by unit, because setWeightFields writes ounces with three decimals
		// but grams as whole numbers.
		weightSecondaryInput = (EditText) customView.findViewById(R.id.weight2);
		if( PrefsMgr.getInstance().isPrefGrowthWeightUnitsPoundsAndOunces() ) {
			InputFilter inputFilter2 = new DecimalDigitsInputFilter(2, 3);
			weightSecondaryInput.setFilters(new InputFilter[] { inputFilter2 });
		} else {
			InputFilter inputFilter2 = new DecimalDigitsInputFilter(3, 0);
			weightSecondaryInput.setFilters(new InputFilter[] { inputFilter2 });
		}

		TextView weightUnitInput2 = (TextView) customView.findViewById(R.id.weight2_units);
		if( PrefsMgr.getInstance().isPrefGrowthWeightUnitsPoundsAndOunces() ) {
			weightUnitInput2.setText("oz");
		} else {
			String g = "g";
			weightUnitInput2.setText(g);
		}

		heightInput = (EditText) customView.findViewById(R.id.height);
		// Height gets a different filter when the preference is inches.
		if( PrefsMgr.getInstance().isPrefGrowthHeightUnitsInches() ) {
			heightInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 1) });
		} else {
			heightInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(3, 1) });
		}

		TextView heightUnit = (TextView) customView.findViewById(R.id.height_units);
		String cm = MyUnits.getGrowthHeightUnitsLabel();
		heightUnit.setText(cm);

		headSizeInput = (EditText) customView.findViewById(R.id.head_size);
		headSizeInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 1) });

		TextView headSizeUnit = (TextView) customView.findViewById(R.id.head_size_units);
		String cm2 = MyUnits.getGrowthHeadSizeUnitsLabel();
		headSizeUnit.setText(cm2);

		notesInput = (EditText) customView.findViewById(R.id.notes);

		// Must run last, since the listeners use all four input fields assigned above.
		setupFocusListeners();
	}

	@Override
	protected void restoreDialogListeners() {
		super.restoreDialogListeners();
		
		// Child dialogs still open when this dialog was recreated are found by tag, so their
		// callbacks reach this instance again.
		ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_GROWTH_DELETE");
		if(confirmDialog != null) {
			setDeleteConfirmListener( confirmDialog );
		}
		
		MyDatePickerDialog datePickerDialog = (MyDatePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER");
		if(datePickerDialog != null) {
			setDatePickerListener( datePickerDialog );
		}
	}
	
	@Override
	protected void updateUi(Baby baby) {
		super.updateUi(baby);

		// Refreshed on every update so the subtitle and the picker's lower bound follow the
		// current baby.
		this.babyBirthdayMillis = baby.getBirthdayStartOfDayDt().getMillis();
		this.convertUnits = baby.isConvertUnitsEnabled();

		// Inputs are filled only on first creation. A new record gets the baby uid here and is
		// prefilled from the baby's last measurement, or with zeros if there is none; notes are
		// not copied. After recreation the babyUid is already in the restored JSON.
		if( savedState == null ) {
			if(isNewGrowth) {
				growth.setBabyUid(baby.getUid());

				Growth lastGrowth = MyApp.getInstance().uiDataCtrl.getLastGrowthFromSqlite(baby.getUid());
				if(lastGrowth != null) {
					setWeightFields( lastGrowth.getWeight() );
					setHeightField(lastGrowth.getHeight());
					setHeadSizeField(lastGrowth.getHeadSize());
				} else {
					setWeightFields( 0.0 );
					setHeightField(0.0);
					setHeadSizeField(0.0);
				}
			} else {  // edit growth, not new
				setWeightFields( growth.getWeight() );
				setHeightField( growth.getHeight() );
				setHeadSizeField( growth.getHeadSize() );
				this.setNotesText( growth.getNotes() );
			}
		}

		// These run on every update because the date, the birthday or the started state may have
		// changed.
		updateDateAndSubtitle();
		moveCursorToNotesEnd();
		updateButtons();
	}

	private void setupFocusListeners() {

		weightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				// When focus leaves an empty or lone "." field, the weight fields get a literal
				// "0", while height and head size are rewritten through setHeightField or
				// setHeadSizeField with 0.0 so that units and formatting are applied.
				if( !focused ) {
					if(!isValidInput((EditText) view)) {
						weightInput.setText("0");
					}
				}
			}
		});

		weightSecondaryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if( !focused ) {
					if(!isValidInput((EditText) view)) {
						weightSecondaryInput.setText("0");
					}
				}
			}
		});

		heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if( !focused ) {
					if(!isValidInput((EditText) view)) {
						setHeightField(0.0);
					}
				}
			}
		});

		headSizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if( !focused ) {
					if(!isValidInput((EditText) view)) {
						setHeadSizeField(0.0);
					}
				}
			}
		});
	}

	private boolean isValidInput(EditText editText) {
		String input = editText.getText().toString();
		// Only empty text and a lone dot are rejected; any other text is left for
		// MyUnits.parseStringToDouble.
		return !input.equals("") && !input.equals(".");
	}

	@Override
	public void onStart() {
		super.onStart();
		updateButtons();
	}

	/**
	 * Called from both onStart and updateUi and does nothing until isStarted, because the buttons
	 * are looked up on the created dialog. Each button is fetched and wired only once and then
	 * cached in its field; only the Delete visibility is reapplied each time.
	 */
	private void updateButtons() {

		if(!isStarted){
			return;
		}

		AppLog.d("");

		if(saveButton == null) {
			saveButton = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
			saveButton.setText(R.string.save);
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					// The keyboard is hidden before saving because a successful save dismisses the
					// dialog.
					hideKeyboard();
					saveGrowth();
				}
			});
		}

		if(deleteButton == null) {
			deleteButton = dialog.getButton( DialogInterface.BUTTON_NEUTRAL );
			deleteButton.setText(R.string.delete);
			deleteButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					hideKeyboard();
					showGrowthDeleteConfirmDialog(); // does not dismiss dialog
				}
			});
		}

		// Delete shows only when editing: in new mode no neutral button was added to the builder.
		if( !isNewGrowth ) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		if(cancelButton == null) {
			cancelButton = dialog.getButton( DialogInterface.BUTTON_NEGATIVE );
			cancelButton.setText(R.string.cancel);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideKeyboard();
					dialog.dismiss();
				}
			});
		}
    }

	/**
	 * The date is shown as month and day, with the year on a second line; the subtitle is the
	 * baby's age on that date, measured from babyBirthdayMillis.
	 */
	private void updateDateAndSubtitle() {
		DateTime dt = new DateTime( growth.getDateMillis() );
		dateText.setText( dt.toString("MMM dd\nyyyy") );

		long growthDateMillis = dt.getMillis();
		String monthSubtitle = BabyStatic.getBabyAge(babyBirthdayMillis, growthDateMillis);
		String subtitle = Static.getFormattedString("%s: %s", getString(R.string.age), monthSubtitle);
		builder.updateSubtitleText(subtitle);
	}

	private void moveCursorToNotesEnd() {
		notesInput.setSelection( notesInput.length() );
	}
	
	/**
	 * These getters read the current text and return values in stored units; saveGrowth calls each
	 * one twice, once to check it and once to store it.
	 */
	private double getWeightValue() {
		String input1 = weightInput.getText().toString();
		String input2 = weightSecondaryInput.getText().toString();
		return parseWeight( input1, input2, this.convertUnits );
	}
	
	private double getHeightValue() {
		String input1 = heightInput.getText().toString();
		return parseHeight( input1, this.convertUnits );
	}
	
	private double getHeadSizeValue() {
		String input = headSizeInput.getText().toString();
		return parseHeadSize( input, this.convertUnits );
	}

	/**
	 * The parameter names fit only pounds-and-ounces mode; in metric mode they hold kilograms and
	 * grams, so "3" and "250" give 3 + 250/1000 = 3.25. In imperial mode the pounds are cut to an
	 * int, then combined with ounces into kilograms when converting or into decimal pounds
	 * otherwise.
	 */
	private double parseWeight(String inputPounds, String inputOunces, boolean convertMeasurements) {
		double pounds = MyUnits.parseStringToDouble(inputPounds);
		double ounces = MyUnits.parseStringToDouble(inputOunces);

		if( PrefsMgr.getInstance().isPrefGrowthWeightUnitsPoundsAndOunces() ) {
			if( convertMeasurements ) {
				return MyUnits.lbOzToKg( (int) pounds, ounces );
			} else {
				return MyUnits.lbOzToLbs( (int) pounds, ounces );
			}
		} else {
			// input = kilograms and grams, value = kilograms
			return pounds + (ounces / 1000);
		}
	}

	/**
	 * Converted to centimetres only when conversion is on and the preference is inches; otherwise
	 * the typed number is stored as is. parseHeadSize follows the same rule with its own
	 * preference.
	 */
	private double parseHeight( String inputString, boolean convertMeasurements ) {
		double height = MyUnits.parseStringToDouble( inputString );

		if(convertMeasurements && PrefsMgr.getInstance().isPrefGrowthHeightUnitsInches()) {
			return MyUnits.inToCm(height);
		} else {
			return height;
		}
	}

	private double parseHeadSize( String headSizeInput, boolean convertMeasurements ) {
		double headSize  = MyUnits.parseStringToDouble(headSizeInput);

		if(convertMeasurements && PrefsMgr.getInstance().isPrefGrowthHeadSizeUnitsInches()) {
			return MyUnits.inToCm(headSize);
		} else {
			return headSize;
		}
	}

	/**
	 * The reverse of parseWeight. In imperial mode the stored value is first converted according
	 * to convertUnits and then split into whole pounds and ounces (written with three decimals).
	 * In metric mode it is split into whole kilograms and grams with no conversion step.
	 */
	private void setWeightFields( Double weight ) {
		if( PrefsMgr.getInstance().isPrefGrowthWeightUnitsPoundsAndOunces() ) {
			double weightConverted = MyUnits.getConvertedGrowthWeight(weight, convertUnits);
			Pair<Integer, Double> pair = MyUnits.lbsToLbOz( weightConverted );
			weightInput.setText( MyUnits.getFormattedDoubleAsString( pair.first.doubleValue(), 0 ) );
			weightSecondaryInput.setText( MyUnits.getFormattedDoubleAsString(pair.second, 3) );
		} else {
			Pair<Integer, Integer> pair = MyUnits.kgsToKgG(weight);
			AppLog.d("pair: " + pair);
			weightInput.setText( MyUnits.getFormattedDoubleAsString( pair.first.doubleValue(), 0 ) );
			weightSecondaryInput.setText( MyUnits.getFormattedDoubleAsString( pair.second.doubleValue(), 0 ) );
		}
	}

	private void setHeightField(Double height) {
		double heightConverted = MyUnits.getConvertedGrowthHeight(height, convertUnits);
		heightInput.setText( MyUnits.getFormattedGrowthHeightAsString(heightConverted) );
	}

	private void setHeadSizeField(Double headSize) {
		double headSizeConverted = MyUnits.getConvertedGrowthHeadSize(headSize, convertUnits);
		headSizeInput.setText(MyUnits.getFormattedGrowthHeadSizeAsString(headSizeConverted));
	}

	public String getNotesText() {
		return notesInput.getText().toString();
	}
	
	public void setNotesText( String notes) {
		notesInput.setText(notes);
	}

	private void hideKeyboard() {
		// Only a focused EditText is handled; focus on any other view, or no focus, leaves the
		// keyboard alone.
		View focused = builder.getDialogView().findFocus();
		if (focused != null ) {
			if (focused instanceof EditText) {
				Static.hideSoftKeyboard((EditText) focused);
			}
		}
	}
	
	private void saveGrowth() {
		// Weight, then height, then head size are checked; the first failure shows a toast and
		// keeps the dialog open with nothing written. On success notes are trimmed, and
		// updateOrCreateGrowth stores both new and edited records.
		if(!isValidWeight(getWeightValue())) {
			Static.showToast( getString(R.string.weight_incorrect), Toast.LENGTH_SHORT );
			
		} else if(!isValidHeight(getHeightValue())) {
			Static.showToast( getString(R.string.height_incorrect), Toast.LENGTH_SHORT );
			
		} else if(!isValidHeadSize(getHeadSizeValue())) {
			Static.showToast( getString(R.string.head_size_incorrect), Toast.LENGTH_SHORT );
			
		} else {
			growth.setWeight(getWeightValue());
			growth.setHeight(getHeightValue());
			growth.setHeadSize(getHeadSizeValue());
			growth.setNotes( getNotesText().trim() );

			MyApp.getInstance().uiDataCtrl.updateOrCreateGrowth(growth);
			
			dialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_KEY_IS_NEW_GROWTH", isNewGrowth);
		outState.putString("STATE_KEY_GROWTH", growth.toJsonString());
		outState.putLong("STATE_KEY_BABY_BIRTHDAY_MILLIS", babyBirthdayMillis);
		outState.putBoolean("STATE_KEY_CONVERT_UNITS_ENABLED", convertUnits);
	}
	
	public void showGrowthDeleteConfirmDialog() {
		// Nothing is shown once the activity state has been saved, since a fragment transaction at
		// that point throws. The tag check stops a second confirm dialog from stacking up on
		// repeated taps.
		if (Static.isActivityStateAlreadySaved(getActivity())) {
			return;
		}
		if(getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_GROWTH_DELETE") == null) {
			ConfirmDialog dialog = new ConfirmDialog();
			dialog.setIcon(R.drawable.ic_delete_white);
			dialog.setTitle( getString(R.string.delete) );
			dialog.setMessage(getString(R.string.delete_growth_confirm));
			dialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_GROWTH_DELETE");
			// The same setter is used by restoreDialogListeners, so a confirm dialog created here
			// and one found after recreation behave the same way.
			setDeleteConfirmListener(dialog);
		}
	}

	private void setDeleteConfirmListener(ConfirmDialog dialog) {
		dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
			@Override
			public void onDialogPositiveClick() {
				// A callback arriving after this dialog is detached is ignored.
				if(!isAdded()) {
					return;
				}
				MyApp.getInstance().uiDataCtrl.deleteGrowth(growth.getUid());
				// The outer class is named explicitly because the parameter dialog shadows the
				// field; this closes the edit dialog, not the confirm dialog.
				GrowthAddEditDialog.this.dialog.dismiss();
			}
		});
	}

	private void showDatePicker( int year, int month, int day ) {
		if (Static.isActivityStateAlreadySaved(getActivity())) {
			return;
		}		
		if(getChildFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER") == null) {
			MyDatePickerDialog d = new MyDatePickerDialog();
			d.setSelectedDate(year, month, day);
			d.setShowTodayButton(true);
			// Dates can be picked from the baby's birthday up to now.
			d.setMinDt( new DateTime( babyBirthdayMillis ) );
			d.setMaxDt( DateTime.now() );
			d.show(getChildFragmentManager(), "DIALOG_DATE_PICKER");
			setDatePickerListener(d);
		}
	}

	private void setDatePickerListener(MyDatePickerDialog d) {
		d.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
			@Override
			public void onDialogDateSet( int year, int month, int day ) {
				if(!isAdded()) {
					return;
				}

				// The picked day is stored at its start in the default zone, so a new record loses
				// the time of day it got in onCreate once a date is picked.
				DateTime dt = new DateTime();
				dt = dt.withDate(year, month, day).withTimeAtStartOfDay();

				growth.setDateMillis(dt.getMillis());
				updateDateAndSubtitle();
			}
		});
	}
	
	/**
	 * Zero passes all three checks, so a record whose fields are zero or were reset to "0" can
	 * still be saved.
	 */
	private boolean isValidWeight(double weight) {
		return weight >= 0;	
	}
	
	private boolean isValidHeight(double height) {
		return height >= 0;
	}
	
	private boolean isValidHeadSize(double headSize) {
		return headSize >= 0;
	}
}
