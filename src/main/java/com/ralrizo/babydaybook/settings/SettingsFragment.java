/*
 * Builds the app's settings screen from the preferences XML resource, fills each entry's summary
 * from the values PrefsMgr reports, and handles taps by opening option dialogs or toggling
 * checkboxes. Choice entries follow one pattern. A setup method reads the stored key, shows its
 * label through findValueByKey and captures the key for preselection. A dialog is then shown under
 * a fixed child-fragment tag, and its listener writes the chosen key into PrefsMgr.prefs, reruns
 * the setup method and, for several entries, posts an EventBus event. After recreation,
 * restoreDialogListeners reattaches listeners to dialogs found by those same tags, while a
 * language change stores the locale and closes the settings activity with result code 200.
 */
package com.ralrizo.babydaybook.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.DisplayMetrics;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.LocaleMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.events.DayTimelinePrefChangedEvent;
import com.ralrizo.babydaybook.events.GrowthUnitsPrefChangedEvent;
import com.ralrizo.babydaybook.events.LastBreastfeedingFromStartPrefChangedEvent;
import com.ralrizo.babydaybook.events.UnitsPrefChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.ChangelogDialog;
import com.ralrizo.babydaybook.generaldialogs.OptionsDialog;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.KeyValuePair;
import com.ralrizo.babydaybook.utils.MyDevice;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no fields of its own. All state lives in PrefsMgr, LocaleMgr and the child fragment
 * manager, so any setup method can be rerun at any time to refresh its entry.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Passes args to setArguments unchanged; nothing in this class reads them back.
     */
    public static SettingsFragment newInstance(Bundle args) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before the setup calls, because each one looks up its entry with findPreference
        // and needs the inflated hierarchy to find it.
        addPreferencesFromResource(R.xml.preferences);

        // Each setup method only touches its own entry, so their relative order does not matter.
        // The date and time setups may remove their entries on older platforms.
        setupLocalePref();
        setupUnitPrefs();
        setupDatePickerPref();
        setupTimePickerPref();
        setupBreastfeedingPref();
        setupDayTimelinePref();
        setupShowIconsPref();
        setupDaIconsPref();
        setupChangelogPref();
        setupRatePref();
        setupFeedbackPref();
        setupFacebookPref();

        // A non-null bundle means the fragment is being recreated. Dialogs shown earlier may then
        // be back in the child fragment manager without listeners from this new instance.
        if(savedInstanceState != null) {
            restoreDialogListeners();
        }
    }

    /**
     * Looks up each option dialog by the tag its show method used and attaches a listener bound to
     * this fragment. Unit dialogs get a new object from the get...Listener factories. The locale,
     * picker-style and DaIcons dialogs go through set...Listener, whose listeners also dismiss the
     * dialog and therefore need the dialog reference. A tag renamed in a show method must be
     * renamed here too, or a dialog restored after rotation gets no listener from this fragment.
     */
    private void restoreDialogListeners() {
        OptionsDialog localeDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_LOCALE");
        if(localeDialog != null) {
            setLocaleDialogListener(localeDialog);
        }

        OptionsDialog datePickerStyleDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER_STYLE");
        if(datePickerStyleDialog != null) {
            setDatePickerListener(datePickerStyleDialog);
        }

        OptionsDialog timePickerStyleDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_TIME_PICKER_STYLE");
        if(timePickerStyleDialog != null) {
            setTimePickerListener(timePickerStyleDialog);
        }

        OptionsDialog temperatureDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_TEMPERATURE_UNITS");
        if(temperatureDialog != null) {
            temperatureDialog.setDialogItemClickListener(getTemperatureListener());
        }

        OptionsDialog volumeDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_VOLUME_UNITS");
        if(volumeDialog != null) {
            volumeDialog.setDialogItemClickListener(getVolumeListener());
        }

        OptionsDialog growthWeightDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_GROWTH_WEIGHT_UNITS");
        if(growthWeightDialog != null) {
            growthWeightDialog.setDialogItemClickListener(getGrowthWeightListener());
        }

        OptionsDialog growthHeightDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_GROWTH_HEIGHT_UNITS");
        if(growthHeightDialog != null) {
            growthHeightDialog.setDialogItemClickListener(getGrowthHeightListener());
        }

        OptionsDialog headSizeDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_GROWTH_HEAD_SIZE_UNITS");
        if(headSizeDialog != null) {
            headSizeDialog.setDialogItemClickListener(getHeadSizeListener());
        }

        OptionsDialog daIconsDialog = (OptionsDialog) getChildFragmentManager().findFragmentByTag("DIALOG_DA_ICONS_POSITION");
        if(daIconsDialog != null) {
            setDaIconsListener(daIconsDialog);
        }
    }

    /**
     * Maps a stored key to its display label by linear search. A key with no match yields the
     * first option's label; for example, the key "kelvin" against the temperature options returns
     * the Celsius label. The list must not be empty, because the fallback reads index 0.
     */
    private String findValueByKey(ArrayList<KeyValuePair> options, String key) {
        for(int i=0; i<options.size(); i++) {
            KeyValuePair item = options.get(i);

            if(item.key.equals(key)) {
                return item.value;
            }
        }

        return options.get(0).value; //first one
    }

    //--------------------------- Locale --------------------------------
    /**
     * Setups locale preference
     */
    private void setupLocalePref() {
        // The index is computed once here and captured by the click handler. The dialog therefore
        // preselects the locale active when this entry was set up; a real locale change finishes
        // the activity instead of refreshing this entry.
        Preference preference = findPreference("LOCALE");
        final int localeIndex = findLocaleIndex();

        // The summary shows the English language name taken from getLocaleOptions, not a
        // translated string resource.
        preference.setSummary(getLocaleOptions().get(localeIndex).value);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLocaleDialog(localeIndex);
                return true;
            }
        });
    }

    /**
     * Returns index of the current locale from the locale options
     * @return index of the current locale from the locale options
     */
    private int findLocaleIndex() {
        // Uses two passes: an exact key match first, then a match on the first two characters. For
        // example, the app locale "de_AT" has no exact entry, so the prefix "de" matches "de" at
        // index 11. "en_AU" takes the prefix "en" and lands on "en_US" at index 5, because that
        // entry is listed before "en_GB". With neither match the result is 0, the first entry.
        String currentLocale = LocaleMgr.getInstance().getAppLocale();
        ArrayList<KeyValuePair> options = getLocaleOptions();

        for(int i=0; i<options.size(); i++) {
            String optionKey = options.get(i).key;

            if(optionKey.equals(currentLocale)) {
                return i;
            }
        }

        //not found
        String languageKey = currentLocale.substring(0, 2); //first 2 letters

        // The prefix pass returns the first option whose key starts with the language code, so
        // list order decides between entries such as "pt" and "pt_BR".
        for(int i=0; i<options.size(); i++) {
            String optionKey = options.get(i).key;

            if(optionKey.startsWith(languageKey)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Shows translated locale options as app UI language options
     */
    @SuppressLint("StringFormatInvalid")
    private void showLocaleDialog(int preselectedIndex) {
        // Skips showing once the activity has saved its state, because a fragment commit after
        // state saving throws. A tap arriving at that moment is simply ignored.
        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        // If a dialog with this tag is already attached, for example after a double tap, no second
        // dialog is shown.
        if(getChildFragmentManager().findFragmentByTag("DIALOG_LOCALE") != null) {
            return;
        }

        ArrayList<String> itemsTitles = new ArrayList<>();
        final ArrayList<KeyValuePair> options = getLocaleOptions();

        // Titles come straight from the option values, so dialog index i corresponds to
        // getLocaleOptions().get(i). The listener relies on this when it maps the clicked index
        // back to a key.
        for(int i=0; i<options.size(); i++) {
            String item = options.get(i).value;
            itemsTitles.add(item);
        }

        OptionsDialog dialog = new OptionsDialog();
        dialog.setTitle(getString(R.string.language));
        // The tip is built by formatting the translation-help string with the URL string resource
        // as its argument. Lint's StringFormatInvalid check is suppressed for this method because
        // of this call.
        dialog.setTip(Static.getFormattedString(getString(R.string.help_translate_tip), getString(R.string.translate_url)));

        dialog.setItemsTitlesList(itemsTitles);
        dialog.setSelectedIndex(preselectedIndex);

        dialog.show(getChildFragmentManager(), "DIALOG_LOCALE");

        // The listener is attached after show. restoreDialogListeners repeats this step when the
        // dialog comes back after recreation.
        setLocaleDialogListener(dialog);
    }

    /**
     * Shared by fresh dialogs and restored ones. The chosen key is stored and the app's resources
     * are updated before the notification refresh runs, so that refresh happens with the new
     * locale already in place.
     */
    private void setLocaleDialogListener(final OptionsDialog dialog) {
        dialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                // Ignores a click delivered after this fragment has been detached, when
                // getActivity would return nothing usable.
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getLocaleOptions();
                String newPrefLocale = options.get(index).key;
                String oldPrefLocale = PrefsMgr.getInstance().getPrefLocale();

                // Reselecting the stored locale does nothing. An empty stored value counts as no
                // explicit choice yet. In that case, picking the entry that findLocaleIndex
                // preselected still stores it and closes the screen.
                if(!oldPrefLocale.isEmpty()
                        && newPrefLocale.equals(oldPrefLocale)) { //same as old -> skip
                    return;
                }

                // Stores the raw option key, for example "pt_BR", under the preference name
                // "locale".
                PrefsMgr.getInstance().prefs.edit().putString("locale", newPrefLocale).apply();
                LocaleMgr.getInstance().updateResourcesLocale(MyApp.getInstance());

                NotificationsMgr.getInstance().refreshDaNotifications();

                dialog.dismiss();

                //apply language changes and finish settings
                getActivity().setResult(200);
                // Settings is closed rather than refreshed, so its summaries are never shown in
                // the old language. Result code 200 lets the activity that opened settings see
                // that the language changed.
                getActivity().finish();
            }
        });
    }

    /**
     * Builds a new list on every call. Keys are locale codes, either a language alone or
     * language_REGION, and values are the English names shown in the dialog and summary. The order
     * is both the dialog order and the index space used by findLocaleIndex and the listener, so
     * inserting an entry shifts every later index.
     */
    private ArrayList<KeyValuePair> getLocaleOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("ar", "Arabic"));
        options.add(new KeyValuePair("hy", "Armenian"));
        options.add(new KeyValuePair("bg_BG", "Bulgarian"));
        options.add(new KeyValuePair("zh_CN", "Chinese Simplified"));
        options.add(new KeyValuePair("cs", "Czech"));
        options.add(new KeyValuePair("en_US", "English"));
        options.add(new KeyValuePair("en_GB", "English (United Kingdom)"));
        options.add(new KeyValuePair("et_EE", "Estonian"));
        options.add(new KeyValuePair("da", "Danish"));
        options.add(new KeyValuePair("nl", "Dutch"));
        options.add(new KeyValuePair("fr", "French"));
        options.add(new KeyValuePair("de", "German"));
        options.add(new KeyValuePair("el", "Greek"));
        options.add(new KeyValuePair("iw", "Hebrew"));
        options.add(new KeyValuePair("hu", "Hungarian"));
        options.add(new KeyValuePair("it", "Italian"));
        options.add(new KeyValuePair("ko", "Korean"));
        options.add(new KeyValuePair("lv_LV", "Latvian"));
        options.add(new KeyValuePair("lt_LT", "Lithuanian"));
        options.add(new KeyValuePair("no", "Norwegian"));
        options.add(new KeyValuePair("pl", "Polish"));
        options.add(new KeyValuePair("pt", "Portuguese"));
        options.add(new KeyValuePair("pt_BR", "Portuguese (Brazil)"));
        options.add(new KeyValuePair("ro", "Romanian"));
        options.add(new KeyValuePair("ru", "Russian"));
        options.add(new KeyValuePair("sr", "Serbian"));
        options.add(new KeyValuePair("sk", "Slovak"));
        options.add(new KeyValuePair("es", "Spanish"));
        options.add(new KeyValuePair("sv", "Swedish"));
        options.add(new KeyValuePair("ta", "Tamil"));
        options.add(new KeyValuePair("ta_IN", "Tamil (India)"));
        options.add(new KeyValuePair("tr", "Turkish"));
        options.add(new KeyValuePair("uk", "Ukrainian"));

        return options;
    }

    //---------------------------- Units ---------------------------
    private void setupUnitPrefs() {
        // Each unit setup reads its stored key from PrefsMgr and wires its own dialog. They share
        // showOptionsDialog and differ only in tag, option list, title and listener.
        setupTemperaturePref();
        setupVolumePref();
        setupGrowthWeightPref();
        setupGrowthHeightPref();
        setupHeadSizePref();
    }

    /**
     * Generic dialog builder for the five unit entries. It has the same saved-state and
     * duplicate-tag guards as the locale dialog, so the caller only supplies the tag, options,
     * preselected key, title and listener.
     */
    private void showOptionsDialog(String dialogTag, ArrayList<KeyValuePair> options, String preselectedUnits, String title, OptionsDialog.OnDialogItemClickListener listener) {
        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if(getChildFragmentManager().findFragmentByTag(dialogTag) != null) {
            return;
        }

        ArrayList<String> itemsTitles = new ArrayList<>();
        // Stays 0 when preselectedUnits matches no key, so an unrecognized stored unit opens with
        // the first option highlighted, matching the summary findValueByKey shows. For example,
        // "fluid_ounces" with the volume options gives two titles and index 1.
        int selectedIndex = 0;

        for(int i=0; i<options.size(); i++) {
            KeyValuePair item = options.get(i);
            itemsTitles.add(item.value);

            if(item.key.equals(preselectedUnits)) {
                selectedIndex = i;
            }
        }

        OptionsDialog dialog = new OptionsDialog();
        dialog.setTitle(title);

        dialog.setItemsTitlesList(itemsTitles);
        dialog.setSelectedIndex(selectedIndex);

        dialog.show(getChildFragmentManager(), dialogTag);

        // restoreDialogListeners uses the same listener factory, so fresh and restored dialogs
        // behave alike.
        dialog.setDialogItemClickListener(listener);
    }

    //------------------------- Temperature units --------------------------
    /**
     * Setups temperature units preference
     */
    private void setupTemperaturePref() {
        // The current key is captured in a final local so the click handler can preselect it.
        // Rerunning this method after a change replaces both the summary and the click handler,
        // which is how the next dialog opens on the new value.
        Preference preference = findPreference("TEMPERATURE_UNITS");
        final String temperatureUnits = PrefsMgr.getInstance().getPrefTemperatureUnits();

        String temperatureUnitsString = findValueByKey(getTemperatureOptions(), temperatureUnits);
        preference.setSummary(temperatureUnitsString);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTemperatureDialog(temperatureUnits);
                return true;
            }
        });
    }

    private void showTemperatureDialog(String preselectedUnits) {
        showOptionsDialog("DIALOG_TEMPERATURE_UNITS", getTemperatureOptions(), preselectedUnits, getString(R.string.temperature), getTemperatureListener());
    }

    /**
     * Returns a new listener on each call, which lets restoreDialogListeners use it for a restored
     * dialog. A click maps the index back to its key, stores it under "temperature_units",
     * refreshes this entry and posts UnitsPrefChangedEvent.
     */
    private OptionsDialog.OnDialogItemClickListener getTemperatureListener() {
        return new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getTemperatureOptions();
                // The index and the list agree because the dialog titles were built from this same
                // option order.
                String newValue = options.get(index).key;

                PrefsMgr.getInstance().prefs.edit().putString("temperature_units", newValue).apply();
                setupTemperaturePref();

                // Posted only after the new key has been written, so subscribers are notified of a
                // change that is already stored.
                EventBus.getDefault().post(new UnitsPrefChangedEvent());
            }
        };
    }

    private ArrayList<KeyValuePair> getTemperatureOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("celsius", getString(R.string.celsius) + " (\u00B0C)"));
        options.add(new KeyValuePair("fahrenheit", getString(R.string.fahrenheit) + " (\u00B0F)"));

        return options;
    }

    //--------------------------- Volume units --------------------------
    /**
     * Setups volume units preference
     */
    private void setupVolumePref() {
        // Same flow as temperature: capture the stored key, show its label, and reopen the dialog
        // with the captured key.
        Preference preference = findPreference("VOLUME_UNITS");
        final String volumeUnits = PrefsMgr.getInstance().getPrefVolumeUnits();

        String volumeUnitsString = findValueByKey(getVolumeOptions(), volumeUnits);
        preference.setSummary(volumeUnitsString);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showVolumeDialog(volumeUnits);
                return true;
            }
        });
    }

    private void showVolumeDialog(String preselectedUnits) {
        showOptionsDialog("DIALOG_VOLUME_UNITS", getVolumeOptions(), preselectedUnits, getString(R.string.volume), getVolumeListener());
    }

    private OptionsDialog.OnDialogItemClickListener getVolumeListener() {
        return new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getVolumeOptions();
                String newValue = options.get(index).key;

                // Volume shares UnitsPrefChangedEvent with temperature, while the three growth
                // measures post GrowthUnitsPrefChangedEvent instead.
                PrefsMgr.getInstance().prefs.edit().putString("volume_units", newValue).apply();
                setupVolumePref();

                EventBus.getDefault().post(new UnitsPrefChangedEvent());
            }
        };
    }

    private ArrayList<KeyValuePair> getVolumeOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("milliliters", getString(R.string.milliliters) + " (ml)"));
        options.add(new KeyValuePair("fluid_ounces", getString(R.string.fluid_ounces) + " (fl oz)"));

        return options;
    }

    //---------------------------- Growth weight units -------------------------
    /**
     * Setups growth weight units preference
     */
    private void setupGrowthWeightPref() {
        Preference preference = findPreference("GROWTH_WEIGHT_UNITS");
        // Captured for preselection; setupGrowthWeightPref is rerun by its listener so this
        // capture stays current.
        final String growthWeightUnits = PrefsMgr.getInstance().getPrefGrowthWeightUnits();

        String growthWeightUnitsString = findValueByKey(getGrowthWeightOptions(), growthWeightUnits);
        preference.setSummary(growthWeightUnitsString);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showGrowthWeightDialog(growthWeightUnits);
                return true;
            }
        });
    }

    private void showGrowthWeightDialog(String preselectedUnits) {
        showOptionsDialog("DIALOG_GROWTH_WEIGHT_UNITS", getGrowthWeightOptions(), preselectedUnits, getString(R.string.weight), getGrowthWeightListener());
    }

    private OptionsDialog.OnDialogItemClickListener getGrowthWeightListener() {
        return new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getGrowthWeightOptions();
                String newValue = options.get(index).key;

                PrefsMgr.getInstance().prefs.edit().putString("growth_weight_units", newValue).apply();

                // The event is created with no arguments, so it signals only that some growth unit
                // changed, not which of the three. Here it is posted before the entry is
                // refreshed.
                EventBus.getDefault().post(new GrowthUnitsPrefChangedEvent());

                setupGrowthWeightPref();
            }
        };
    }

    private ArrayList<KeyValuePair> getGrowthWeightOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        // "pounds_and_ounces" names a compound unit, so its label lists both symbols.
        options.add(new KeyValuePair("kilograms", getString(R.string.kilograms) + " (kg)"));
        options.add(new KeyValuePair("pounds_and_ounces", getString(R.string.pounds_and_ounces) + " (lb, oz)"));

        return options;
    }

    //------------------------- Growth height units -----------------------------
    /**
     * Setups growth height units preference
     */
    private void setupGrowthHeightPref() {
        Preference preference = findPreference("GROWTH_HEIGHT_UNITS");
        // Same capture-and-summary steps as the weight entry, for the key stored under
        // "growth_height_units".
        final String growthHeightUnits = PrefsMgr.getInstance().getPrefGrowthHeightUnits();

        String growthHeightUnitsString = findValueByKey(getGrowthHeightOptions(), growthHeightUnits);
        preference.setSummary(growthHeightUnitsString);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showGrowthHeightDialog(growthHeightUnits);
                return true;
            }
        });
    }

    private void showGrowthHeightDialog(String preselectedUnits) {
        showOptionsDialog("DIALOG_GROWTH_HEIGHT_UNITS", getGrowthHeightOptions(), preselectedUnits, getString(R.string.height), getGrowthHeightListener());
    }

    private OptionsDialog.OnDialogItemClickListener getGrowthHeightListener() {
        return new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getGrowthHeightOptions();
                String newValue = options.get(index).key;

                // Written under "growth_height_units", separate from the head-size key even though
                // both use the same option keys.
                PrefsMgr.getInstance().prefs.edit().putString("growth_height_units", newValue).apply();

                EventBus.getDefault().post(new GrowthUnitsPrefChangedEvent());

                setupGrowthHeightPref();
            }
        };
    }

    private ArrayList<KeyValuePair> getGrowthHeightOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("centimeters", getString(R.string.centimeters) + " (cm)"));
        options.add(new KeyValuePair("inches", getString(R.string.inches) + " (in)"));

        return options;
    }

    //------------------------- Head size units --------------------------------
    /**
     * Setups head size units preference
     */
    private void setupHeadSizePref() {
        Preference preference = findPreference("GROWTH_HEAD_SIZE_UNITS");
        // Captured for preselection; refreshed by rerunning this method from the head-size
        // listener.
        final String headSizeUnits = PrefsMgr.getInstance().getPrefGrowthHeadSizeUnits();

        String headSizeUnitsString = findValueByKey(getHeadSizeOptions(), headSizeUnits);
        preference.setSummary(headSizeUnitsString);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showHeadSizeDialog(headSizeUnits);
                return true;
            }
        });
    }

    private void showHeadSizeDialog(String preselectedUnits) {
        showOptionsDialog("DIALOG_GROWTH_HEAD_SIZE_UNITS", getHeadSizeOptions(), preselectedUnits, getString(R.string.head_size), getHeadSizeListener());
    }

    private OptionsDialog.OnDialogItemClickListener getHeadSizeListener() {
        return new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getHeadSizeOptions();
                String newValue = options.get(index).key;

                // Stored separately from height, so height and head size can use different units.
                PrefsMgr.getInstance().prefs.edit().putString("growth_head_size_units", newValue).apply();

                EventBus.getDefault().post(new GrowthUnitsPrefChangedEvent());

                setupHeadSizePref();
            }
        };
    }

    /**
     * Same keys and labels as the height options, but a separate list builder, so changing one
     * does not affect the other.
     */
    private ArrayList<KeyValuePair> getHeadSizeOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("centimeters", getString(R.string.centimeters) + " (cm)"));
        options.add(new KeyValuePair("inches", getString(R.string.inches) + " (in)"));

        return options;
    }

    //----------------------------- Preferences --------------------------------
    private void setupDatePickerPref() {
        // Read before the platform check; on older platforms the value goes unused.
        final String datePickerStyle = PrefsMgr.getInstance().getPrefDatePickerStyle();

        Preference preference = findPreference("DATE_PICKER_STYLE");

        // Below API 21 (Lollipop) the entry is removed from CATEGORY_PREFERENCES and no click
        // handler is set, so the stored style is neither shown nor editable there.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PreferenceCategory preferences = (PreferenceCategory) findPreference("CATEGORY_PREFERENCES");
            preferences.removePreference(preference);
        } else {
            // An unknown stored style shows the first option's label, the calendar one.
            String currentDatePickerStyle = findValueByKey(getDatePickerOptions(), datePickerStyle);
            preference.setSummary(currentDatePickerStyle);

            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showDatePickerDialog(datePickerStyle);
                    return true;
                }
            });
        }
    }

    /**
     * Same steps as showOptionsDialog, but with its own title and a listener that needs the dialog
     * reference so it can dismiss it.
     */
    private void showDatePickerDialog(String preselectedValue) {
        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if(getChildFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER_STYLE") != null) {
            return;
        }

        ArrayList<String> itemsTitles = new ArrayList<>();
        ArrayList<KeyValuePair> options = getDatePickerOptions();
        int selectedIndex = 0;

        // An unknown stored style leaves selectedIndex at 0, the calendar option.
        for(int i=0; i<options.size(); i++) {
            KeyValuePair item = options.get(i);
            itemsTitles.add(item.value);

            if(item.key.equals(preselectedValue)) {
                selectedIndex = i;
            }
        }

        OptionsDialog dialog = new OptionsDialog();
        dialog.setTitle(getString(R.string.date_picker_style));

        dialog.setItemsTitlesList(itemsTitles);
        dialog.setSelectedIndex(selectedIndex);

        dialog.show(getChildFragmentManager(), "DIALOG_DATE_PICKER_STYLE");

        setDatePickerListener(dialog);
    }

    /**
     * Stores the chosen key under "date_picker_style", then reruns setupDatePickerPref to refresh
     * the summary and the captured value, then dismisses the dialog. No event is posted for this
     * change.
     */
    private void setDatePickerListener(final OptionsDialog dialog) {
        dialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getDatePickerOptions();
                String newValue = options.get(index).key;

                PrefsMgr.getInstance().prefs.edit().putString("date_picker_style", newValue).apply();
                setupDatePickerPref();
                dialog.dismiss();
            }
        });
    }

    /**
     * Both picker lists use the keys "material" and "spinners". Only the first label differs:
     * calendar here, clock for the time picker.
     */
    private ArrayList<KeyValuePair> getDatePickerOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("material", getString(R.string.calendar)));
        options.add(new KeyValuePair("spinners", getString(R.string.spinners)));

        return options;
    }

    /**
     * Mirrors setupDatePickerPref for the time picker, with its own key and dialog tag.
     */
    private void setupTimePickerPref() {
        final String timePickerStyle = PrefsMgr.getInstance().getPrefTimePickerStyle();

        Preference preference = findPreference("TIME_PICKER_STYLE");

        // The same API 21 cut-off as the date picker, removing this entry from the same category.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PreferenceCategory preferences = (PreferenceCategory) findPreference("CATEGORY_PREFERENCES");
            preferences.removePreference(preference);
        } else {
            String currentTimePickerStyle = findValueByKey(getTimePickerOptions(), timePickerStyle);
            preference.setSummary(currentTimePickerStyle);

            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePickerDialog(timePickerStyle);
                    return true;
                }
            });
        }
    }

    /**
     * Same flow as showDatePickerDialog, using the "DIALOG_TIME_PICKER_STYLE" tag that
     * restoreDialogListeners also looks up.
     */
    private void showTimePickerDialog(String preselectedValue) {
        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if(getChildFragmentManager().findFragmentByTag("DIALOG_TIME_PICKER_STYLE") != null) {
            return;
        }

        ArrayList<String> itemsTitles = new ArrayList<>();
        ArrayList<KeyValuePair> options = getTimePickerOptions();
        int selectedIndex = 0;

        for(int i=0; i<options.size(); i++) {
            KeyValuePair item = options.get(i);
            itemsTitles.add(item.value);

            // An unknown stored style leaves selectedIndex at 0, the clock option.
            if(item.key.equals(preselectedValue)) {
                selectedIndex = i;
            }
        }

        OptionsDialog dialog = new OptionsDialog();
        dialog.setTitle(getString(R.string.time_picker_style));

        dialog.setItemsTitlesList(itemsTitles);
        dialog.setSelectedIndex(selectedIndex);

        dialog.show(getChildFragmentManager(), "DIALOG_TIME_PICKER_STYLE");

        setTimePickerListener(dialog);
    }

    /**
     * Stores the key under "time_picker_style", reruns the setup so the summary and captured value
     * update, then dismisses.
     */
    private void setTimePickerListener(final OptionsDialog dialog) {
        dialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getTimePickerOptions();
                String newValue = options.get(index).key;

                PrefsMgr.getInstance().prefs.edit().putString("time_picker_style", newValue).apply();

                setupTimePickerPref();
                dialog.dismiss();
            }
        });
    }

    private ArrayList<KeyValuePair> getTimePickerOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("material", getString(R.string.clock)));
        options.add(new KeyValuePair("spinners", getString(R.string.spinners)));

        return options;
    }

    /**
     * The change listener writes the new Boolean under "last_breastfeeding_from_start" itself. It
     * refreshes notifications after the write, then posts
     * LastBreastfeedingFromStartPrefChangedEvent.
     */
    private void setupBreastfeedingPref() {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("LAST_BREASTFEEDING_FROM_START");

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast holds because a CheckBoxPreference reports its new state as a Boolean.
                PrefsMgr.getInstance().prefs.edit().putBoolean("last_breastfeeding_from_start", (Boolean) newValue).apply();
                NotificationsMgr.getInstance().refreshDaNotifications();

                EventBus.getDefault().post(new LastBreastfeedingFromStartPrefChangedEvent());
                // Returning true lets the checkbox take the new state; returning false would leave
                // it unchanged even though the value was already written.
                return true;
            }
        });

        // Set after the listener is installed, so the box shows what PrefsMgr reports rather than
        // only the XML default.
        preference.setChecked(PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart());
    }

    private void setupDayTimelinePref() {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("DAY_TIMELINE_ENABLED");

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stored under "day_timeline_enabled" before the event is posted.
                PrefsMgr.getInstance().prefs.edit().putBoolean("day_timeline_enabled", (Boolean) newValue).apply();

                // The show-icons checkbox posts this same event, so a single subscriber handles
                // both timeline settings.
                EventBus.getDefault().post(new DayTimelinePrefChangedEvent());
                return true;
            }
        });

        preference.setChecked(PrefsMgr.getInstance().isPrefDayTimelineEnabled());
    }

    private void setupShowIconsPref() {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("SHOW_ICONS_IN_TIMELINE");

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefsMgr.getInstance().prefs.edit().putBoolean("show_icons_in_timeline", (Boolean) newValue).apply();

                EventBus.getDefault().post(new DayTimelinePrefChangedEvent());
                return true;
            }
        });

        // The initial state again comes from PrefsMgr, this time through
        // isPrefShowIconsInTimelineEnabled.
        preference.setChecked(PrefsMgr.getInstance().isPrefShowIconsInTimelineEnabled());
    }

    private void setupDaIconsPref() {
        // Captured for preselection in the dialog; the stored keys are "top" and "bottom".
        final String daIconsPosition = PrefsMgr.getInstance().getPrefDaIconsPosition();

        Preference preference = findPreference("DAILY_ACTIVITY_ICONS_POSITION");

        // An unrecognized stored position shows the "top" label, the first option.
        String currentDaIconsPosition = findValueByKey(getDaIconsOptions(), daIconsPosition);
        preference.setSummary(currentDaIconsPosition);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDaIconsDialog(daIconsPosition);
                return true;
            }
        });
    }

    /**
     * The listener for this tag is reattached in restoreDialogListeners.
     */
    private void showDaIconsDialog(String preselectedValue) {
        // Same saved-state guard as the other dialogs.
        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if(getChildFragmentManager().findFragmentByTag("DIALOG_DA_ICONS_POSITION") != null) {
            return;
        }

        ArrayList<String> itemsTitles = new ArrayList<>();
        ArrayList<KeyValuePair> options = getDaIconsOptions();
        int selectedIndex = 0;

        for(int i=0; i<options.size(); i++) {
            KeyValuePair item = options.get(i);
            itemsTitles.add(item.value);

            // An unrecognized stored position leaves selectedIndex at 0, which is "top".
            if(item.key.equals(preselectedValue)) {
                selectedIndex = i;
            }
        }

        OptionsDialog dialog = new OptionsDialog();
        dialog.setTitle(getString(R.string.daily_activity_icons_position));

        dialog.setItemsTitlesList(itemsTitles);
        dialog.setSelectedIndex(selectedIndex);

        dialog.show(getChildFragmentManager(), "DIALOG_DA_ICONS_POSITION");

        setDaIconsListener(dialog);
    }

    /**
     * Stores the key under "daily_activity_icons_position" with no event posted, then refreshes
     * the entry and dismisses the dialog.
     */
    private void setDaIconsListener(final OptionsDialog dialog) {
        dialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int index) {
                if(!isAdded()) {
                    return;
                }

                ArrayList<KeyValuePair> options = getDaIconsOptions();
                String newValue = options.get(index).key;

                PrefsMgr.getInstance().prefs.edit().putString("daily_activity_icons_position", newValue).apply();
                setupDaIconsPref();
                dialog.dismiss();
            }
        });
    }

    private ArrayList<KeyValuePair> getDaIconsOptions() {
        ArrayList<KeyValuePair> options = new ArrayList<>();

        options.add(new KeyValuePair("top", getString(R.string.at_the_top)));
        options.add(new KeyValuePair("bottom", getString(R.string.at_the_bottom)));

        return options;
    }

    private void setupChangelogPref() {
        // Both values come from Static.
        String appVersion = Static.getAppVersionName();
        int appVersionCode = Static.getAppVersionCode();

        Preference preference = findPreference("CHANGE_LOG");
        // The summary reads as the localized Version label, a colon, the version name, then the
        // version code in parentheses.
        preference.setSummary(getString(R.string.version) + ": " + appVersion + " (" + appVersionCode + ")");

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showChangelog();
                return true;
            }
        });
    }

    /**
     * Uses the same saved-state and duplicate-tag guards as the option dialogs. This dialog gets
     * no listener, which is why restoreDialogListeners does not look up its tag.
     */
    private void showChangelog() {
        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if(getChildFragmentManager().findFragmentByTag("ChangelogDialog") != null) {
            return;
        }

        ChangelogDialog dialog = new ChangelogDialog();
        dialog.setTitle(R.string.changelog);

        dialog.show(getChildFragmentManager(), "ChangelogDialog");
    }

    private void setupRatePref() {
        Preference preference = findPreference("RATE_APP");
        // The title is the rate string formatted with the app name as its argument.
        preference.setTitle(Static.getFormattedString(getString(R.string.rate_app), getString(R.string.app_name)));

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Hands the host activity to Static.openAppInAppstore, which opens the app's store
                // page.
                Static.openAppInAppstore(getActivity());
                return true;
            }
        });
    }

    private void setupFeedbackPref() {
        Preference preference = findPreference("SEND_FEEDBACK");

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendFeedbackEmail();
                return true;
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent addressed to the support_email string resource. The subject
     * holds the app name, "v" plus MyDevice's version, optional suffixes, and the app locale in
     * parentheses. The body starts with the device name, OS, screen size in pixels and density,
     * followed by a separator line.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String to[] = {getString(R.string.support_email)};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        // Suffixes accumulate. With pro on and AppConfig's build flag set, both are appended, "
        // (PRO)" first.
        String version = "";

        if(PrefsMgr.getInstance().isProOn()) {
            version += " (PRO)";
        }

        if(AppConfig.isAmazonBuild()) {
            version += " (Amazon)";
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v" + MyDevice.getInstance().appVersion + version + " (" + LocaleMgr.getInstance().getAppLocale() + ")");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width and height come from the current DisplayMetrics, so they reflect the present
        // orientation; for example, landscape reports the longer side as width.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Device: " + MyDevice.getInstance().deviceName + " (" + MyDevice.getInstance().deviceOS + " ," + dm.widthPixels + "x" + dm.heightPixels + ", " + dm.densityDpi + "dpi)" +
                "\n" + "- - - - -" + "\n\n");

        // The message/rfc822 type steers the chooser toward apps that handle email messages.
        emailIntent.setType("message/rfc822");

        // createChooser shows the app picker every time, even when a default handler is set.
        // Request code 3 accompanies the launch.
        startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.send_feedback)), 3);
    }

    /**
     * Tapping hands the host activity to Static.openFacebookPage to open the page.
     */
    private void setupFacebookPref() {
        Preference preference = findPreference("FACEBOOK_PAGE");

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Static.openFacebookPage(getActivity());
                return true;
            }
        });

    }
}
