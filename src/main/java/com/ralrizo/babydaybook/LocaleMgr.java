/*
 * Works out the app's locale key from the preferences, falling back to the device configuration,
 * and applies it in one pass. updateResourcesLocale splits the key into a Locale and makes it the
 * JVM default. It then updates the given context's resources and returns a new context built on
 * the same configuration, for the caller to wrap in attachBaseContext.
 */
package com.ralrizo.babydaybook;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.Locale;

/**
 * Applies the language chosen in settings; with none chosen the device language is used.
 */
public class LocaleMgr {

    /**
     * Created eagerly and never replaced; the class holds no state, so all callers share the same
     * behaviour.
     */
    private static LocaleMgr instance = new LocaleMgr();

    public static LocaleMgr getInstance() {
        return instance;
    }

    /**
     * The chosen locale key, such as "en_US" or "ar", or the device locale when none is set.
     */
    public String getAppLocale() {
        String prefLocale = PrefsMgr.getInstance().getPrefLocale();
        // An empty preference means no choice was made, so the device locale string, for example
        // "en_US", is used instead.
        return prefLocale.isEmpty() ? Resources.getSystem().getConfiguration().locale.toString() : prefLocale;
    }

    /**
     * Sets the app locale as the default and on the context's resources, and returns a context
     * built on it for attachBaseContext.
     */
    public Context updateResourcesLocale(Context context) {
        // Only the first two underscore parts are used: "en_US" gives language en and country US,
        // "ar" gives a language-only locale, and anything after a second underscore is dropped.
        String[] parts = getAppLocale().split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Both steps are kept: the old context's resources are updated in place, and a separate
        // context is built from the same configuration and returned.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
