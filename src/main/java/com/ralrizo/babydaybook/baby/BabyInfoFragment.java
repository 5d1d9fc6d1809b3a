/*
 * Edits one baby's profile: name, gender, birthday, premature flag with expected birthday, UI
 * color, units conversion and photo. When the activity is created, the baby comes from one of
 * three places: a fresh Baby with defaults when no uid argument is given, a load from SQLite by
 * uid, or the JSON saved in instance state. Every view listener then mutates that one Baby
 * instance in place, and nothing is persisted until the host calls saveBaby. A newly picked
 * photo's path is kept apart from the Baby and only scaled and stored after a successful save.
 * Optional BabyInfoCallbacks and BabySlideCallbacks let the hosting screen react to color,
 * birthday, premature and permission events.
 */
package com.ralrizo.babydaybook.baby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.intro.IntroActivity;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.PermissionsUtils;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Implements ColorsAdapterCallbacks so the color grid's adapter reports picks back through
 * onColorPicked.
 */
public class BabyInfoFragment extends Fragment implements ColorsAdapterCallbacks {

    /**
     * When this argument is absent or null, the fragment creates a new baby instead of editing a
     * stored one.
     */
    private static final String ARG_BABY_UID = "ARG_BABY_UID";
    /**
     * The Baby is saved as a JSON string under this key, so unsaved edits survive recreation.
     */
    private static final String STATE_KEY_BABY = "STATE_KEY_BABY";
    private static final String STATE_KEY_IS_NEW_BABY = "STATE_KEY_IS_NEW_BABY";
    private static final String STATE_KEY_PHOTO_FILEPATH = "STATE_KEY_PHOTO_FILEPATH";

    /**
     * Request code for the image chooser; onActivityResult ignores results with any other code.
     */
    private static final int REQ_CODE_CHOOSE_PHOTO_FILE = 4;
    private static final int REQ_CODE_PERMISSION_STORAGE = 1000;

    /**
     * The same tag is used to show the rationale dialog and to find it again after recreation.
     */
    private static final String CONFIRM_RATIONALE_DIALOG_TAG_STORAGE = "DIALOG_CONFIRM_RATIONALE_STORAGE";

    /**
     * Picker tags serve twice: to refuse a second identical picker and to reattach listeners after
     * recreation.
     */
    private static final String TAG_BIRTHDAY_DATE_PICKER = "DIALOG_BIRTHDAY_DATE_PICKER";
    private static final String TAG_EXP_BIRTHDAY_DATE_PICKER = "DIALOG_EXP_BIRTHDAY_DATE_PICKER";

    private ViewGroup boyLayout;
    private ViewGroup girlLayout;
    private TextView birthdayView;
    private View rootView;
    /**
     * Working copy edited by every listener; it only reaches the database through saveBaby.
     */
    private Baby baby;
    /**
     * True only when no uid argument was given; saveBaby then makes the baby the active one.
     */
    private boolean isNewBaby;
    /**
     * May be null; when it is, the initial color push, birthday notifications and the storage
     * check in saveBaby are all skipped.
     */
    private BabyInfoCallbacks callbacks;
    private EditText nameEditText;
    private ViewGroup prematureExtendedLayout;
    private CheckBox prematureCheckBox;
    private TextView expectedBirthdayView;
    private BabySlideCallbacks slideCallbacks;
    private CheckBox unitsConversionCheckBox;
    private ImageView photoView;
    /**
     * Path of a photo picked but not yet saved; when set, it is shown in preference to the stored
     * photo bytes.
     */
    private String photoFilePath;

    /**
     * Pass null to open the screen for a new baby.
     */
    public static BabyInfoFragment newInstance(String babyUid) {
        Bundle args = new Bundle();
        args.putString(ARG_BABY_UID, babyUid);
        BabyInfoFragment fragment = new BabyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because all view lookups happen later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_baby_info, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLog.d("isIntroActivity(): " + isIntroActivity());

        String babyUid = null;
        // Arguments are read only on first creation; after recreation the saved state wins,
        // including any unsaved edits.
        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey(ARG_BABY_UID)) {
                babyUid = getArguments().getString(ARG_BABY_UID);
            }

            // New-baby defaults: random uid, convertUnits 1, gender boy, and birthday at today's
            // midnight. The expected birthday equals the birthday, so the two dates carry no gap.
            if (babyUid == null) {
                isNewBaby = true;
                baby = new Baby();
                baby.setUid(Static.generateRandomUid());
                baby.setConvertUnits(1);
                baby.setGender("boy");
                baby.setBirthdayMillis(DateTime.now().withTimeAtStartOfDay().getMillis());
                baby.setExpectedBirthdayMillis(baby.getBirthdayMillis());
            } else {
                baby = BabyStatic.getBabyByUidFromSqlite(babyUid);
                // The uid no longer matches a stored baby, so the activity is closed and no views
                // are bound.
                if (baby == null) {
                    getActivity().finish();
                    return;
                }
            }
        } else {
            isNewBaby = savedInstanceState.getBoolean(STATE_KEY_IS_NEW_BABY);
            baby = Baby.fromJsonString(savedInstanceState.getString(STATE_KEY_BABY));
            // Restoring the path keeps a picked but unsaved photo visible after rotation.
            photoFilePath = savedInstanceState.getString(STATE_KEY_PHOTO_FILEPATH);
        }

        photoView = rootView.findViewById(R.id.baby_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoChooser();
            }
        });
        // A picked path takes precedence; with no path and no stored base64 photo, the view keeps
        // its layout default.
        if (photoFilePath == null) {
            if (baby.getPhotoBase64() != null) {
                loadPhotoFromBytes(baby.getPhotoBytes());
            }
        } else {
            loadPhotoFromPath(photoFilePath);
        }

        nameEditText = rootView.findViewById(R.id.baby_name);
        nameEditText.setText(baby.getName());
        // Puts the cursor after the existing name.
        nameEditText.setSelection(nameEditText.length());

        boyLayout = rootView.findViewById(R.id.boy_layout);
        boyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baby.setGender("boy");
                updateGenderViews();
            }
        });
        girlLayout = rootView.findViewById(R.id.girl_layout);
        girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baby.setGender("girl");
                updateGenderViews();
            }
        });
        updateGenderViews();
        birthdayView = rootView.findViewById(R.id.baby_birthday);
        ((ViewGroup) birthdayView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
        updateBirthdayText();

        // An empty code is replaced with the default color, so the grid starts with a selection.
        if (baby.getUiColorCode().equals("")) {
            baby.setUiColorCode(ThemeUtils.getColorString(R.color.default_ui_color));
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.colors_gridview);
        // Six columns over the 12-color palette give two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recyclerView.setAdapter(new ColorsAdapter(getContext(), getUiColorPalette(),
                baby.getUiColorCode(), this));
        // Pushes the starting color to the host. This only happens when setCallbacks ran before
        // this point.
        if (callbacks != null) {
            onColorPicked(baby.getUiColorCode());
        }

        prematureExtendedLayout = rootView.findViewById(R.id.premature_extended_layout);
        prematureCheckBox = rootView.findViewById(R.id.premature);
        ((ViewGroup) prematureCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards row clicks to the checkbox; performClick toggles it and fires the
                // change listener below.
                prematureCheckBox.performClick();
            }
        });
        prematureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton,
                    final boolean isChecked) {
                // The change is applied 300 ms later, using the captured isChecked value. Until
                // then, the model flag and the expanded layout lag behind the checkbox.
                compoundButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        baby.setIsPremature(isChecked ? 1 : 0);
                        prematureExtendedLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        // The slide callback fires only when the box becomes checked, never when
                        // it is cleared.
                        if (isChecked && slideCallbacks != null) {
                            slideCallbacks.onPrematureCheckboxChecked();
                        }
                    }
                }, 300);
            }
        });
        // On first creation only, setChecked fires the listener above, which sets the flag and
        // reveals the expected-birthday section after the delay.
        if (savedInstanceState == null && baby.getIsPremature() == 1) {
            // Retrieved IsPremature value from the baby object
            prematureCheckBox.setChecked(true);
        }

        expectedBirthdayView = rootView.findViewById(R.id.expected_birthday);
        ((ViewGroup) expectedBirthdayView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpectedBirthdayPicker();
            }
        });
        updateExpectedBirthdayText();

        unitsConversionCheckBox = rootView.findViewById(R.id.units_conversion);
        ((ViewGroup) unitsConversionCheckBox.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitsConversionCheckBox.performClick();
            }
        });
        unitsConversionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton,
                    final boolean isChecked) {
                compoundButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The extended section is taken to be the second child of the checkbox
                        // row's parent, so this depends on the layout's nesting.
                        View convertUnitsExtendedLayout =
                                ((ViewGroup) unitsConversionCheckBox.getParent().getParent())
                                        .getChildAt(1);
                        convertUnitsExtendedLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                }, 300);
            }
        });

        // The conversion section is shown only when the baby does not already have conversion
        // enabled.
        if (!baby.isConvertUnitsEnabled()) {
            View convertUnitsLayout =
                    (View) unitsConversionCheckBox.getParent().getParent();
            convertUnitsLayout.setVisibility(View.VISIBLE);
        }

        // Intro styling: the photo background is tinted a darker shade of the default color,
        // labels are recolored and icons are added.
        if (isIntroActivity()) {
            photoView.getBackground().setColorFilter(ThemeUtils.getDarkerColor(
                    ContextCompat.getColor(getContext(), R.color.default_ui_color)),
                    PorterDuff.Mode.SRC_IN);

            setLabelTextColor(R.color.baby_slide_label_text_color);
            setLabelIcons();
        }

        // Date pickers and the rationale dialog return from the fragment manager without the
        // listeners set through their setters, so those listeners are attached again here.
        if (savedInstanceState != null) {
            restoreDialogListeners();
        }
    }

    /**
     * Finds each dialog by its tag; a dialog that is not showing is simply skipped.
     */
    private void restoreDialogListeners() {
        MyDatePickerDialog datePickerDialog =
                (MyDatePickerDialog) getChildFragmentManager()
                        .findFragmentByTag(TAG_BIRTHDAY_DATE_PICKER);
        if (datePickerDialog != null) {
            setBirthdayDateListener(datePickerDialog);
        }

        ConfirmDialog confirmRationaleStorageDialog =
                (ConfirmDialog) getChildFragmentManager()
                        .findFragmentByTag(CONFIRM_RATIONALE_DIALOG_TAG_STORAGE);
        if (confirmRationaleStorageDialog != null) {
            PermissionsUtils
                    .setConfirmRationaleDialogListenerFromFragment(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            REQ_CODE_PERMISSION_STORAGE, confirmRationaleStorageDialog);
        }

        MyDatePickerDialog expectedBirthdayDatePickerDialog =
                (MyDatePickerDialog) getChildFragmentManager()
                        .findFragmentByTag(TAG_EXP_BIRTHDAY_DATE_PICKER);
        if (expectedBirthdayDatePickerDialog != null) {
            setExpectedBirthdayDateListener(expectedBirthdayDatePickerDialog);
        }
    }

    private boolean isIntroActivity() {
        // Intro hosting changes label colors, icons, the photo tint and the unselected gender
        // color.
        return getActivity() instanceof IntroActivity;
    }

    /**
     * In each gender layout, child 0 is taken as the image and child 1 as the label. The selected
     * side gets the colored drawable and primary text color; the other side is tinted with the
     * unselected color.
     */
    private void updateGenderViews() {
        boolean isBoy = baby.getGender().equals("boy");
        AppLog.d("isBoy: " + isBoy);
        ((TextView) boyLayout.getChildAt(1))
                .setTextColor(getSelectionTextColor(isBoy));
        ((TextView) girlLayout.getChildAt(1))
                .setTextColor(getSelectionTextColor(!isBoy));
        if (isBoy) {
            // Set colored boy image, grey girl image
            ThemeUtils.tintImageView(((ImageView) girlLayout.getChildAt(0)),
                    getSelectionTextColor(false));
            ((ImageView) boyLayout.getChildAt(0))
                    .setImageResource(R.drawable.ic_boy_color);
        } else {
            // Set colored girl image, grey boy image
            ThemeUtils.tintImageView(((ImageView) boyLayout.getChildAt(0)),
                    getSelectionTextColor(false));
            ((ImageView) girlLayout.getChildAt(0))
                    .setImageResource(R.drawable.ic_girl_color);
        }
    }

    /**
     * Selected uses the theme's primary text color; unselected uses the intro label color inside
     * IntroActivity, otherwise grey_500.
     */
    private int getSelectionTextColor(boolean isSelected) {
        if (isSelected) {
            return ThemeUtils.getTextPrimaryColor(getContext());
        }
        return isIntroActivity() ?
                ContextCompat.getColor(getContext(), R.color.baby_slide_label_text_color) :
                ContextCompat.getColor(getContext(), R.color.grey_500);
    }

    /**
     * Order here fixes each color's position in the grid.
     */
    private ArrayList<String> getUiColorPalette() {
        ArrayList<String> list = new ArrayList<>();

        list.add(ThemeUtils.getColorString(R.color.android_orange));
        list.add(ThemeUtils.getColorString(R.color.android_orange_light));
        list.add(ThemeUtils.getColorString(R.color.android_blue));
        list.add(ThemeUtils.getColorString(R.color.android_blue_light));
        list.add(ThemeUtils.getColorString(R.color.android_green));
        list.add(ThemeUtils.getColorString(R.color.android_green_light));
        list.add(ThemeUtils.getColorString(R.color.android_purple));
        list.add(ThemeUtils.getColorString(R.color.android_purple_light));
        list.add(ThemeUtils.getColorString(R.color.android_red));
        list.add(ThemeUtils.getColorString(R.color.android_red_light));
        list.add(ThemeUtils.getColorString(R.color.android_pink));
        list.add(ThemeUtils.getColorString(R.color.android_pink_light));

        return list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_KEY_IS_NEW_BABY, isNewBaby);
        // Stores the whole edited Baby, not just its uid, so unsaved changes are restored.
        outState.putString(STATE_KEY_BABY, baby.toJsonString());
        outState.putString(STATE_KEY_PHOTO_FILEPATH, photoFilePath);
    }

    /**
     * Must be called before onActivityCreated for the initial color push to reach the host.
     */
    public void setCallbacks(BabyInfoCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setParamsForBabySlide(BabySlideCallbacks callbacks) {
        this.slideCallbacks = callbacks;
    }

    /**
     * Relies on the first child of each row's parent being that row's label.
     */
    private void setLabelTextColor(int colorRes) {
        ((TextView) ((ViewGroup) birthdayView.getParent()).getChildAt(0))
                .setTextColor(ContextCompat.getColor(getContext(), colorRes));
        ((TextView) ((ViewGroup) prematureCheckBox.getParent()).getChildAt(0))
                .setTextColor(ContextCompat.getColor(getContext(), colorRes));
        ((TextView) ((ViewGroup) expectedBirthdayView.getParent()).getChildAt(0))
                .setTextColor(ContextCompat.getColor(getContext(), colorRes));
        ((TextView) rootView.findViewById(R.id.ui_color_label))
                .setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void setLabelIcons() {
        Static.setCompoundDrawablesRelativeWithIntrinsicBounds(
                (TextView) rootView.findViewById(R.id.birthday_label),
                R.drawable.wrapped_ic_birthday_cake_white, 0, 0, 0);
        Static.setCompoundDrawablesRelativeWithIntrinsicBounds(
                (TextView) rootView.findViewById(R.id.ui_color_label),
                R.drawable.wrapped_ic_palette_white, 0, 0, 0);
        Static.setCompoundDrawablesRelativeWithIntrinsicBounds(
                (TextView) rootView.findViewById(R.id.premature_label),
                R.drawable.wrapped_ic_palette_white, 0, 0, 0);
        Static.setCompoundDrawablesRelativeWithIntrinsicBounds(
                (TextView) rootView.findViewById(R.id.expected_birthday_label),
                R.drawable.wrapped_ic_birthday_cake_white, 0, 0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, so it doesn't stay open over the next screen.
        Static.hideSoftKeyboard(nameEditText);
    }

    /**
     * Saves baby to the db if the data is OK.
     *
     * @return true if data is OK and baby was successfully saved to the db.
     */
    public boolean saveBaby(boolean showErrors) {
        AppLog.d("isNewBaby: " + isNewBaby + ", baby: " + baby);

        // Trimmed, so a name of only spaces counts as empty.
        String babyName = nameEditText.getText().toString().trim();
        if (babyName.equals("")) {
            if (showErrors) {
                Static.showToast(getString(R.string.baby_name_not_entered), Toast.LENGTH_SHORT);
            }
            return false;
        } else if (MyApp.getInstance().uiDataCtrl.sameBabyExistsInSqlite(baby.getUid(), babyName)) {
            if (showErrors) {
                Static.showToast(getString(R.string.baby_with_same_name_exists),
                        Toast.LENGTH_SHORT);
            }
            return false;
        }

        // Storage permission is demanded only when a host is attached and conversion is checked;
        // returning false here leaves the database untouched.
        if (callbacks != null) {
            if (unitsConversionCheckBox.isChecked()) {
                if (!callbacks.checkIfStoragePermissionIsGranted()) {
                    return false;
                }
            }
        }

        // The name is copied into the model only after all checks pass.
        baby.setName(babyName);

        if (unitsConversionCheckBox.isChecked()) {
            baby.setWasUnitConversionTurnedOn();
        }

        MyApp.getInstance().uiDataCtrl.updateOrCreateBaby(baby);

        // A newly created baby becomes the active baby right after it is written.
        if (isNewBaby) {
            // Set newly created baby as active
            PrefsMgr.getInstance().setPrefActiveBabyUid(baby.getUid(), true);

        }

        AppLog.d("baby.getUid(): " + baby.getUid() + ", photoFilePath: " + photoFilePath);
        // The photo is stored under the baby's uid after the baby row exists. Without a newly
        // picked path, the stored photo is left as is.
        if (photoFilePath != null) {
            BabyStatic.scaleAndSaveBabyPhotoInBackground(baby.getUid(), photoFilePath);
        }

        return true;
    }

    public Baby getBaby() {
        return baby;
    }

    /**
     * Unlike the expected-birthday update, this also notifies the host of the new date.
     */
    private void updateBirthdayText() {
        DateTime dt = baby.getBirthdayStartOfDayDt();
        birthdayView.setText(TimeUtils.getFormattedDate(dt, true));
        if (callbacks != null) {
            callbacks.onBirthdayButtonUpdated(dt);
        }
    }

    private void updateExpectedBirthdayText() {
        DateTime dt = baby.getExpectedBirthdayStartOfDayDt();
        expectedBirthdayView.setText(TimeUtils.getFormattedDate(dt, true));
    }

    /**
     * Showing a dialog after the activity saved its state would commit a fragment transaction too
     * late, so the request is dropped.
     */
    private void showBirthdayPicker() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if (getChildFragmentManager().findFragmentByTag(TAG_BIRTHDAY_DATE_PICKER) != null) {
            // Prevent occurring two identical dialogs
            return;
        }

        DateTime birthDateTime = baby.getBirthdayStartOfDayDt();

        MyDatePickerDialog dialog = new MyDatePickerDialog();
        dialog.setSelectedDate(birthDateTime.getYear(),
                birthDateTime.getMonthOfYear(),
                birthDateTime.getDayOfMonth());
        dialog.setShowTodayButton(true);
        // The picker stops at today; the listener still checks again.
        dialog.setMaxDt(DateTime.now());

        dialog.show(getChildFragmentManager(), TAG_BIRTHDAY_DATE_PICKER);

        // The listener is attached after show; restoreDialogListeners reuses the same method after
        // recreation.
        setBirthdayDateListener(dialog);
    }

    private void setBirthdayDateListener(MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int year, int monthOfYear, int dayOfMonth) {
                // Ignores results that arrive after the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }

                long nowInMillis = DateTime.now().getMillis();
                // The result is midnight of the chosen day, so choosing today passes the future
                // check below (midnight is not after now) while tomorrow is rejected.
                DateTime newBirthDateTime = DateTime
                        .now()
                        .withTimeAtStartOfDay()
                        .withDate(year, monthOfYear, dayOfMonth);

                if (newBirthDateTime.getMillis() > nowInMillis) {
                    // Birth day cannot be in the future
                    Static.showToast(getString(R.string.time_cannot_be_in_the_future),
                            Toast.LENGTH_SHORT);
                } else {
                    // User has set correct birth day, so, we should update the values and
                    // expected date if needed
                    baby.setBirthdayMillis(newBirthDateTime.getMillis());
                    updateBirthdayText();

                    // The expected birthday follows the birthday when the baby is not premature,
                    // or when the birthday moves past it. For example, a premature baby whose
                    // birthday is moved 10 days beyond the expected date gets its expected date
                    // moved to the same day.
                    if (baby.getBirthdayMillis() > baby.getExpectedBirthdayMillis() ||
                            baby.getIsPremature() == 0) {
                        baby.setExpectedBirthdayMillis(baby.getBirthdayMillis());
                        updateExpectedBirthdayText();
                    }
                }
            }
        });
    }

    private void showExpectedBirthdayPicker() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if (getChildFragmentManager().findFragmentByTag(TAG_EXP_BIRTHDAY_DATE_PICKER) != null) {
            // Prevent occurring two identical dialogs
            return;
        }

        DateTime birthDateTime = baby.getBirthdayStartOfDayDt();
        DateTime expectedBirthdayDateTime = baby.getExpectedBirthdayStartOfDayDt();

        MyDatePickerDialog dialog = new MyDatePickerDialog();
        dialog.setSelectedDate(expectedBirthdayDateTime.getYear(),
                expectedBirthdayDateTime.getMonthOfYear(),
                expectedBirthdayDateTime.getDayOfMonth());
        dialog.setShowTodayButton(true);
        // The expected birthday may range from the birthday up to five months after it.
        dialog.setMinDt(birthDateTime);
        dialog.setMaxDt(birthDateTime.plusMonths(5));

        dialog.show(getChildFragmentManager(), TAG_EXP_BIRTHDAY_DATE_PICKER);

        setExpectedBirthdayDateListener(dialog);
    }

    private void setExpectedBirthdayDateListener(MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int year, int monthOfYear, int dayOfMonth) {
                if (!isAdded()) {
                    return;
                }

                // No range check here; the listener relies on the picker's min and max limits.
                DateTime newExpectedBirthDateTime = DateTime
                        .now()
                        .withTimeAtStartOfDay()
                        .withDate(year, monthOfYear, dayOfMonth);

                baby.setExpectedBirthdayMillis(newExpectedBirthDateTime.getMillis());
                updateExpectedBirthdayText();
            }
        });
    }

    /**
     * Without the permission, a request is started instead; a grant arrives in
     * onRequestPermissionsResult, which calls this method again to open the chooser.
     */
    public void showPhotoChooser() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Display an intent to pick an image from the library
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The picked image comes back to onActivityResult with REQ_CODE_CHOOSE_PHOTO_FILE.
            startActivityForResult(Intent.createChooser(intent,
                    getText(R.string.select_photo)), REQ_CODE_CHOOSE_PHOTO_FILE);
        } else {
            PermissionsUtils.askForPermissionFromFragment(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, REQ_CODE_PERMISSION_STORAGE,
                    CONFIRM_RATIONALE_DIALOG_TAG_STORAGE, R.string.storage_permission_rationale_text);
        }
    }

    public EditText getBabyNameText() {
        return nameEditText;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_CODE_PERMISSION_STORAGE) {
            if (!isAdded()) {
                return;
            }

            // An empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoChooser();

                if (slideCallbacks != null) {
                    slideCallbacks.onStoragePermissionGranted();
                }
            } else {
                Static.showToast(
                        getString(R.string.unable_to_access_storage), Toast.LENGTH_LONG);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_CHOOSE_PHOTO_FILE && resultCode == Activity.RESULT_OK) {
            // The field is overwritten before the null check, so a failed resolution also drops
            // any previously picked path.
            photoFilePath = Static.getPhotoFilePathFromUri(data.getData());
            AppLog.d("photoFilePath: " + photoFilePath);
            if (photoFilePath == null) {
                Static.showToast(getString(R.string.error_adding_photo), Toast.LENGTH_SHORT);
                return;
            }

            loadPhotoFromPath(photoFilePath);
        }
    }

    private void loadPhotoFromPath(String photoFilePath) {
        AppLog.d("filePath: " + photoFilePath);
        // A null or missing file falls back to the camera placeholder.
        if (photoFilePath == null || !new File(photoFilePath).exists()) {
            photoView.setImageResource(R.drawable.ic_camera_white);
        } else {
            File photoFile = new File(photoFilePath);
            Glide.with(getContext())
                    .load(photoFile)
                    .apply(createPhotoRequestOptions(photoFile.length()))
                    .into(photoView);
        }
    }

    private void loadPhotoFromBytes(byte[] photoBytes) {
        if (photoBytes != null) {
            Glide.with(getContext())
                    .load(photoBytes)
                    .apply(createPhotoRequestOptions(photoBytes.length))
                    .into(photoView);
        } else {
            photoView.setImageResource(R.drawable.ic_camera_white);
        }
    }

    /**
     * The cache signature joins uid, "-", the photo size and "84": for uid "abc" and 52344 bytes
     * it is "abc-5234484". A new photo of a different size therefore bypasses the cached image.
     * The image is fitted to a Static.getPixels(84) square and cropped to a circle.
     */
    private RequestOptions createPhotoRequestOptions(long photoSize) {
        int size = Static.getPixels(84);

        String babyUid = baby == null ? null : baby.getUid();

        return new RequestOptions()
                .signature(
                        new ObjectKey(babyUid + "-" + String.valueOf(photoSize) + "84"))
                .override(size, size)
                .circleCrop();
    }

    @Override
    public void onColorPicked(String uiColorCode) {
        baby.setUiColorCode(uiColorCode);
        if (callbacks != null) {
            callbacks.onUiColorUpdated(uiColorCode);
        }
    }


    interface BabyInfoCallbacks {
        void onUiColorUpdated(String uiColorCode);

        void onBirthdayButtonUpdated(DateTime birthdayDt);

        /**
         * Returning false makes saveBaby abort without saving.
         */
        boolean checkIfStoragePermissionIsGranted();
    }

    public interface BabySlideCallbacks {
        void onPrematureCheckboxChecked();

        void onStoragePermissionGranted();
    }
}
