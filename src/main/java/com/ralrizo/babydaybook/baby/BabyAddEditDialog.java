/*
 * Shows a form dialog for adding a new baby or editing an existing one, covering name, gender,
 * birthday, a premature flag with an expected birthday, a photo and a UI colour. onCreateDialog
 * builds the custom AlertDialog and fills it from the stored record or from saved state. onStart
 * then wires the three buttons, and saveBaby checks the name before writing the record through
 * mUiDataCtrl. Date pickers, the colour chooser and the delete confirmation open as tagged child
 * fragments, and their listeners are reattached by tag after recreation. The chosen colour comes
 * back as an event rather than through a listener.
 */
package com.ralrizo.babydaybook.baby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.events.BabyUiColorSelectedEvent;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.PermissionsUtils;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * A null babyUid means add mode throughout: it sets the "add" title, hides the delete button and
 * makes saveBaby generate a new uid.
 */
public class BabyAddEditDialog extends BaseDialogFragment {
    private AlertDialog alertDialog;
    private QustomDialogBuilder dialogBuilder;
    private View rootView;
    /**
     * The stored record looked up in onCreateDialog, or null when adding or when the uid is not
     * found. It is used to prefill the form and to build the delete confirmation.
     */
    private Baby baby;
    private EditText nameEditText;
    private Spinner genderSpinner;
    private TextView birthdayTextView;
    private ImageView uiColorPreview;
    /**
     * Always held at start of day. It is written to saved state so that a date the user picked
     * survives recreation.
     */
    private DateTime birthday;
    /**
     * Defaults to the birthday and is only shown to the user while the premature box is checked.
     */
    private DateTime expectedBirthday;
    private TextView ageLine;
    private ImageView photoImageView;
    /**
     * Set only when the user picks a new image. A non-null value marks a photo still to be scaled
     * and saved, and it takes priority over the stored photo bytes.
     */
    private String photoFilePath;
    private CheckBox prematureCheckBox;
    private ViewGroup prematureLayout;
    private TextView expectedBirthdayTextView;
    /**
     * An empty string means the default UI colour is used.
     */
    private String uiColorCode = "";

    public BabyAddEditDialog() {
        super(true);
    }

    /**
     * Puts the uid into the fragment arguments, which Android keeps across recreation of the
     * fragment.
     */
    public static BabyAddEditDialog newInstance(String babyUid) {
        Bundle args = new Bundle();
        args.putString("BABY_UID_ARG_KEY", babyUid);
        BabyAddEditDialog fragment = new BabyAddEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Defaults are today at midnight for both dates. The saved bundle below overrides them,
        // and on a fresh open the baby's stored values do.
        birthday = new DateTime().withTimeAtStartOfDay();
        expectedBirthday = birthday;
        if (savedInstanceState != null) {
            birthday = new DateTime(savedInstanceState.getLong("BIRTHDAY_MILLIS_STATE_KEY"));
            expectedBirthday = new DateTime(savedInstanceState.getLong("EXPECTED_BIRTHDAY_MILLIS_STATE_KEY"));
            photoFilePath = savedInstanceState.getString("PHOTO_FILEPATH_STATE_KEY");
            uiColorCode = savedInstanceState.getString("UI_COLOR_CODE_STATE_KEY");
        }

        // Returns null when adding, so the edit branch further down is skipped.
        baby = BabyStatic.getBabyByUid(babyUid);

        //instantiate QustomDialogBuilder
        dialogBuilder = new QustomDialogBuilder(getActivity());
        //set icon
        dialogBuilder.setIcon(R.drawable.ic_babyroom_white_24dp);
        //set title
        if (babyUid == null) {
            dialogBuilder.setTitle(getString(R.string.add_baby));
        } else {
            dialogBuilder.setTitle(getString(R.string.edit_baby));
        }

        //set custom view
        dialogBuilder.setCustomView(R.layout.baby_add_edit_dialog);
        rootView = dialogBuilder.getCustomView();

        ageLine = (TextView) rootView.findViewById(R.id.baby_age_line);
        ageLine.setBackgroundColor(getResources().getColor(R.color.grey_900));

        photoImageView = (ImageView) rootView.findViewById(R.id.baby_photo);
        photoImageView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoChooser();
                    }
                }
        );

        nameEditText = (EditText) rootView.findViewById(R.id.user_display_name);
        genderSpinner = (Spinner) rootView.findViewById(R.id.gender);
        // List order matters: index 0 is boy and index 1 is girl, which the edit prefill and
        // saveBaby both rely on.
        List<String> genderSpinnerArray = new ArrayList<>();
        genderSpinnerArray.add(getString(R.string.boy));
        genderSpinnerArray.add(getString(R.string.girl));
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, genderSpinnerArray);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        birthdayTextView = (TextView) rootView.findViewById(R.id.baby_birthday);
        ((ViewGroup) birthdayTextView.getParent()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBirthdayPicker();
                    }
                }
        );

        uiColorPreview = (ImageView) rootView.findViewById(R.id.ui_color_preview);
        ((ViewGroup) uiColorPreview.getParent()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUiColorChooserDialog();
                    }
                }
        );

        prematureLayout = (ViewGroup) rootView.findViewById(R.id.premature_extended_layout);
        prematureCheckBox = (CheckBox) rootView.findViewById(R.id.premature);
        ((ViewGroup) prematureCheckBox.getParent()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // performClick toggles the box and fires the checked-change listener
                        // below, so a tap on the row behaves like a tap on the box itself.
                        prematureCheckBox.performClick();
                    }
                }
        );
        prematureCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The expected-birthday section is visible only while the box is checked.
                        prematureLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                }
        );

        expectedBirthdayTextView = (TextView) rootView.findViewById(R.id.expected_birthday);
        ((ViewGroup) expectedBirthdayTextView.getParent()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExpectedBirthdayPicker();
                    }
                }
        );

        if (baby != null) {
            //edit
            nameEditText.requestFocus();
            nameEditText.setText(baby.getName());
            // Puts the cursor at the end of the prefilled name.
            nameEditText.setSelection(nameEditText.length());
            // Genders are stored as the plain strings "boy" and "girl", and anything other than
            // "girl" leaves the spinner at index 0.
            if (baby.getGender().equals("girl")) {
                genderSpinner.setSelection(1);
            }
            // Stored values are applied only on a fresh open, so that after rotation the dates and
            // colour the user picked, restored above, are not overwritten.
            if (savedInstanceState == null) {
                birthday = new DateTime(baby.getBirthdayMillis()).withTimeAtStartOfDay();
                expectedBirthday = birthday;
                if(baby.getIsPremature() == 1) {
                    prematureCheckBox.setChecked(true);
                    // A stored expected birthday of 0 counts as unset and falls back to the
                    // birthday. For example, a stored 0 with a birthday of March 3 shows March 3.
                    expectedBirthday = baby.getExpectedBirthdayMillis() == 0 ? birthday : new DateTime(baby.getExpectedBirthdayMillis()).withTimeAtStartOfDay();
                }
                uiColorCode = baby.getUiColorCode();
            }

            // The stored photo is shown only when no newly picked file is pending.
            if (photoFilePath == null && baby.getPhotoBase64() != null) {
                loadPhotoBytes(baby.getPhotoBytes());
            }
        }

        updateBirthdayText();
        updateExpectedBirthdayText();
        if (photoFilePath != null) {
            loadPhotoFile(photoFilePath);
        }
        updateHeaderColor();
        updateUiColorPreview();

        // Null listeners here are replaced in onStart, where handlers set on the buttons
        // themselves stop the dialog from dismissing automatically, for example when validation
        // fails.
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNeutralButton(R.string.delete, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);

        alertDialog = dialogBuilder.create();
        AppLog.d("dialog: " + alertDialog);

        // After recreation, child dialogs restored by the fragment manager have lost their
        // anonymous listeners, so those listeners are attached again here.
        if (savedInstanceState != null) {
            restoreChildDialogListeners();
        }

        return alertDialog;
    }

    private void updateHeaderColor() {
        // Color.parseColor needs a colour string such as "#RRGGBB", so an empty code falls back to
        // the default colour resource.
        String colorString = StringUtils.isEmpty(uiColorCode) ? Static.getColorString(R.color.default_ui_color) : uiColorCode;
        dialogBuilder.setHeaderBackgroundColor(Color.parseColor(colorString));
    }

    private void restoreChildDialogListeners() {
        // Each lookup returns null unless that child dialog was open before recreation. The colour
        // chooser needs no reattachment because it reports back through an event.
        MyDatePickerDialog birthdayDatePickerDialog = (MyDatePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_BIRTHDAY_DATE_PICKER");
        if(birthdayDatePickerDialog != null) {
            setBirthdayDateListener(birthdayDatePickerDialog);
        }
        ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BABY_DELETE");
        if (confirmDialog != null) {
            setDeleteConfirmListener(confirmDialog);
        }
        MyDatePickerDialog expectedBirthdayDatePickerDialog = (MyDatePickerDialog) getChildFragmentManager().findFragmentByTag("DIALOG_EXPECTED_BIRTHDAY_DATE_PICKER");
        if(expectedBirthdayDatePickerDialog != null) {
            setExpectedBirthdayDateListener(expectedBirthdayDatePickerDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //don't dismiss on touch outside
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Override the Fragment.onStart() method to wire up our button clicks
    @Override
    public void onStart() {
        super.onStart();

        // Buttons are available only once the dialog has been shown, which super.onStart does, so
        // they are wired here rather than in onCreateDialog.
        Button saveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        saveButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Static.hideSoftKeyboard(nameEditText);

                        saveBaby();
                    }
                }
        );

        Button deleteButton = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
        // In add mode there is nothing to delete, so the neutral button is hidden.
        if (babyUid == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Static.hideSoftKeyboard(nameEditText);

                            showBabyDeleteConfirmDialog();
                        }
                    }
            );
        }

        Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Static.hideSoftKeyboard(nameEditText);

                        alertDialog.dismiss();
                    }
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("BIRTHDAY_MILLIS_STATE_KEY", birthday.getMillis());
        outState.putLong("EXPECTED_BIRTHDAY_MILLIS_STATE_KEY", expectedBirthday.getMillis());
        outState.putString("PHOTO_FILEPATH_STATE_KEY", photoFilePath);
        outState.putString("UI_COLOR_CODE_STATE_KEY", uiColorCode);
    }

    private void saveBaby() {
        AppLog.d("babyUid: " + babyUid);

        String babyName = nameEditText.getText().toString().trim();
        // Validation runs in order: an empty trimmed name shows a toast, then a same-named baby,
        // checked by mUiDataCtrl against babyUid, shows another toast. In both cases the dialog
        // stays open.
        if (babyName.equals("")) {
            Static.showToast(getString(R.string.baby_name_not_entered), Toast.LENGTH_SHORT);
        } else if (mUiDataCtrl.sameBabyExists(babyUid, babyName)) {
            Static.showToast(getString(R.string.baby_with_same_name_exists), Toast.LENGTH_SHORT);
        } else {
            Baby baby = new Baby();
            if (babyUid != null) {
                //edit
                baby = mUiDataCtrl.getBabyFromSqlite(babyUid);
            }

            // A null result here means the baby was removed while the dialog was open, so the
            // dialog closes without saving.
            if (baby == null) {
                //editing but no longer exists
                alertDialog.dismiss();
            } else {
                baby.setName(nameEditText.getText().toString());
                String gender = "boy";
                String selectedGender = genderSpinner.getSelectedItem().toString();
                // Gender is recovered by comparing the selected label with the localized "girl"
                // string, and any other label saves as "boy".
                if (selectedGender.equals(getString(R.string.girl))) {
                    gender = "girl";
                }
                baby.setGender(gender);
                baby.setBirthdayMillis(birthday.getMillis());
                baby.setIsPremature(prematureCheckBox.isChecked() ? 1 : 0);
                // The expected birthday is saved even when the premature box is unchecked.
                baby.setExpectedBirthdayMillis(expectedBirthday.getMillis());
                baby.setUiColorCode(uiColorCode);

                if (babyUid == null) {
                    //add
                    baby.setUid(Static.generateRandomUid());
                }

                mUiDataCtrl.updateOrCreateBaby(baby);

                AppLog.d("babyUid: " + babyUid + ", photoFilePath: " + photoFilePath);
                // The photo is processed after the record is written and is keyed by the record's
                // uid, which for a new baby was only just generated.
                if(photoFilePath != null) {
                    BabyStatic.scaleAndSaveBabyPhotoInBackground(baby.getUid(), photoFilePath);
                }

                alertDialog.dismiss();
            }
        }
    }

    private void updateBirthdayText() {
        // The isAdded guard matters because this also runs from picker callbacks, which can arrive
        // after the fragment has been detached.
        if (isAdded()) {
            birthdayTextView.setText(Static.getFormattedDate(birthday, true));
            // Age is measured from the birthday to today's midnight.
            ageLine.setText(String.format("%s: %s", getString(R.string.age), Static.getBabyAge(birthday.getMillis(), new DateTime().withTimeAtStartOfDay().getMillis())));
        }
    }

    private void updateExpectedBirthdayText() {
        if (isAdded()) {
            expectedBirthdayTextView.setText(Static.getFormattedDate(expectedBirthday, true));
        }
    }

    private void showBirthdayPicker() {
        // Showing a fragment after the activity has saved its state would throw, so the picker is
        // not opened at all in that case.
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String dialogTag = "DIALOG_BIRTHDAY_DATE_PICKER";
        // The tag check stops a double tap from opening two pickers.
        if (getChildFragmentManager().findFragmentByTag(dialogTag) == null) {
            MyDatePickerDialog dialog = new MyDatePickerDialog();
            dialog.setSelectedDate(birthday.getYear(), birthday.getMonthOfYear(), birthday.getDayOfMonth());
            dialog.setShowTodayButton(true);
            // Caps the picker at today, so a birthday cannot be set in the future.
            dialog.setMaxDateMillis(new DateTime().withTimeAtStartOfDay().getMillis());
            if(babyUid != null) {
                //edit baby so change color
                dialog.setColor(0);
            }
            dialog.show(getChildFragmentManager(), dialogTag);

            // The listener is attached after show and is attached again from
            // restoreChildDialogListeners after recreation.
            setBirthdayDateListener(dialog);
        }
    }

    private void setBirthdayDateListener(MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(
                new MyDatePickerDialog.OnDialogDateSetListener() {
                    @Override
                    public void onDialogDateSet(int year, int month, int day) {
                        if (isAdded()) {
                            long nowMillis = new DateTime().getMillis();
                            // The month is passed to Joda's withDate as 1 to 12, which matches
                            // getMonthOfYear used to seed the picker.
                            DateTime newDt = new DateTime().withTimeAtStartOfDay().withDate(year, month, day);
                            long newMillis = newDt.getMillis();
                            // This compares the picked day's midnight against the current moment.
                            // For example, at 10:00, picking today gives midnight, which is not
                            // after now, so it is accepted. Picking tomorrow gives a later
                            // midnight, which shows the toast and keeps the old birthday.
                            if (newMillis > nowMillis) {
                                Static.showToast(getString(R.string.time_cannot_be_in_the_future), Toast.LENGTH_SHORT);
                            } else {
                                birthday = newDt;
                            }
                            updateBirthdayText();
                        }
                    }
                }
        );
    }

    private void showExpectedBirthdayPicker() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String dialogTag = "DIALOG_EXPECTED_BIRTHDAY_DATE_PICKER";
        if (getChildFragmentManager().findFragmentByTag(dialogTag) == null) {
            MyDatePickerDialog dialog = new MyDatePickerDialog();
            dialog.setSelectedDate(expectedBirthday.getYear(), expectedBirthday.getMonthOfYear(), expectedBirthday.getDayOfMonth());
            dialog.setShowTodayButton(true);
            // The picker is limited to the window from the birthday to five months after it. For
            // example, a birthday of January 10 allows January 10 through June 10.
            dialog.setMinDateMillis(birthday.withTimeAtStartOfDay().getMillis());
            dialog.setMaxDateMillis(birthday.withTimeAtStartOfDay().plusMonths(5).getMillis());
            if(babyUid != null) {
                //edit baby so change color
                dialog.setColor(0);
            }
            dialog.show(getChildFragmentManager(), dialogTag);

            setExpectedBirthdayDateListener(dialog);
        }
    }

    private void setExpectedBirthdayDateListener(MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(
                new MyDatePickerDialog.OnDialogDateSetListener() {
                    @Override
                    public void onDialogDateSet(int year, int month, int day) {
                        if (isAdded()) {
                            // No future check is made here, because only the picker's range limits
                            // this date.
                            DateTime newDt = new DateTime().withTimeAtStartOfDay().withDate(year, month, day);
                            expectedBirthday = newDt;
                            updateExpectedBirthdayText();
                        }
                    }
                }
        );
    }

    public void showPhotoChooser() {
        // The storage permission gates the image picker. Without it, a permission request is made
        // with code 100 and a rationale dialog, and no chooser is shown.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, getText(R.string.select_photo)), 4);
        } else {
            PermissionsUtils.askForPermission((AppCompatActivity) getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    100, "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, so the current photo stays as it is.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            //Select Photo
            Uri uri = data.getData();
            // The path resolved from the content Uri replaces any earlier pick. If it is null,
            // photoFilePath becomes null, so no new photo is saved and an error toast is shown.
            photoFilePath = Static.getPhotoFilePathFromUri(uri);
            AppLog.d("photoFilePath: " + photoFilePath);
            if (photoFilePath == null) {
                Static.showToast(getString(R.string.error_adding_photo), Toast.LENGTH_SHORT);
            } else {
                loadPhotoFile(photoFilePath);
            }
        }
    }

    private void loadPhotoFile(String filePath) {
        AppLog.d("filePath: " + filePath);
        // A missing or vanished file falls back to the camera placeholder icon.
        if (filePath != null && new File(filePath).exists()) {
            File photoFile = new File(filePath);
            Glide.with(getActivity())
                    .load(photoFile)
                    .signature(new StringSignature(String.valueOf(photoFile.length())))
                    .override(Static.getPixels(84), Static.getPixels(50))
                    .centerCrop_2()
                    .skipMemoryCache(false)
                    .into(photoImageView);
        } else {
            photoImageView.setImageResource(R.drawable.ic_camera_white_24dp);
        }
    }

    private void loadPhotoBytes(byte[] photoBytes) {
        AppLog.d("photoBytes: " + photoBytes);
        // Null bytes show the camera placeholder. Otherwise the byte count serves as the cache
        // signature, in the same way as the file length above.
        if (photoBytes != null) {
            Glide.with(getActivity())
                    .load(photoBytes)
                    .signature(new StringSignature(String.valueOf(photoBytes.length)))
                    .override(Static.getPixels(84), Static.getPixels(50))
                    .centerCrop_2()
                    .skipMemoryCache(false)
                    .into(photoImageView);
        } else {
            photoImageView.setImageResource(R.drawable.ic_camera_white_24dp);
        }
    }

    private void updateUiColorPreview() {
        String colorString = StringUtils.isEmpty(uiColorCode) ? Static.getColorString(R.color.default_ui_color) : uiColorCode;
        // SRC_ATOP tints only the image's opaque pixels with the chosen colour.
        uiColorPreview.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_ATOP);
    }

    public void showUiColorChooserDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String dialogTag = "DIALOG_UI_COLOR_CHOOSER";
        if (getChildFragmentManager().findFragmentByTag(dialogTag) == null) {
            // The chooser is seeded with the current code. The user's choice arrives later in
            // onBabyUiColorSelectedEvent rather than through a listener.
            UiColorChooserDialog dialog = new UiColorChooserDialog();
            dialog.setUiColorCode(uiColorCode);
            dialog.show(getChildFragmentManager(), dialogTag);
        }
    }

    public void showBabyDeleteConfirmDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        AppLog.d("baby: " + baby);
        // Nothing happens when there is no loaded record to name in the confirmation message.
        if (baby != null) {
            String dialogTag = "DIALOG_CONFIRM_BABY_DELETE";
            if (getChildFragmentManager().findFragmentByTag(dialogTag) == null) {
                ConfirmDialog dialog = new ConfirmDialog();
                // The uid is stored on the confirm dialog and read back from it by the delete
                // listener.
                dialog.setCustomString(babyUid);
                dialog.setIcon(R.drawable.ic_delete_white_24dp);
                dialog.setTitle(getString(R.string.delete));
                // The confirmation uses the stored colour, not any colour picked but not yet
                // saved.
                dialog.setColor(BabyStatic.getParsedBabyUiColor(baby.getUiColorCode()));
                String message = String.format(getString(R.string.delete_baby_confirm), baby.getName());
                dialog.setMessage(message);
                dialog.show(getChildFragmentManager(), dialogTag);

                setDeleteConfirmListener(dialog);
            }
        }
    }

    private void setDeleteConfirmListener(final ConfirmDialog confirmDialog) {
        confirmDialog.setDialogPositiveClickListener(
                new ConfirmDialog.OnDialogPositiveClickListener() {
                    @Override
                    public void onDialogPositiveClick() {
                        if (isAdded()) {
                            // Deletes the baby together with its related data, then closes this
                            // dialog as well.
                            mUiDataCtrl.deleteBabyAndItsData(confirmDialog.getCustomString(), true);
                            alertDialog.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Delivered on the main thread because it updates views. It changes only the in-memory code,
     * which is persisted on save or through saved state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyUiColorSelectedEvent(BabyUiColorSelectedEvent event) {
        uiColorCode = event.colorCode;
        updateHeaderColor();
        updateUiColorPreview();
    }
}
