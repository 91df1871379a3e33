/*
 * onAttach reads the saved language code, falling back to the default_locale string, and hands it
 * to setLocale. setLocale stores it again, makes it the JVM default locale and returns a context
 * whose configuration uses it, for an activity to attach in place of its base context.
 */
package com.norvinor.app.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.norvinor.app.DefaultPagePreference;
import com.norvinor.app.R;

import java.util.Locale;

/**
 * Keeps the language chosen in the settings (default preferences, key pref_key_language) and
 * applies it to each activity's context.
 */
public class LocaleHelper {

    public static Context onAttach(Context base) {
        return setLocale(base, getPersistedLocale(base));
    }

    public static String getPersistedLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DefaultPagePreference.KEY_PREF_LANGUAGE, context.getString(R.string.default_locale));
    }

    public static Context setLocale(Context context, String language) {
        // Saving here keeps a language picked at run time across restarts, since onAttach reads
        // this same key.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultPagePreference.KEY_PREF_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
