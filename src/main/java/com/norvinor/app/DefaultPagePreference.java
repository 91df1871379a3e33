/*
 * Settings screen, inflated from XML, for choosing a default page and a storage location, with a
 * language preference that re-applies the locale. Storage choices are built at runtime: primary
 * external storage first, then each path listed in the SECONDARY_STORAGE environment variable.
 * Both list preferences fall back to their first entry when nothing valid is stored, and keep
 * their summary in step with the chosen entry. A toolbar is inserted by hand into the framework's
 * view tree, because PreferenceActivity provides none. The language listener is registered only
 * between onResume and onPause.
 */
package com.norvinor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultPagePreference extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";
    public static final String SD_CARD = "Internal Storage";
    public static final String EXTERNAL_SD_CARD = "SD Card";
    public static final String KEY_PREF_LANGUAGE = "pref_key_language";
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;

    /**
     * Returns label-to-path pairs in insertion order; for SECONDARY_STORAGE "/x:/y" the result is
     * Internal Storage, then "SD Card" to /x, then "SD Card_1" to /y.
     */
    public static Map<String, String> getAllStorageLocations() {
        Map<String, String> map = new LinkedHashMap<>(10);

        // Added first so it sits at index 0, which the storage preference falls back to.
        map.put(SD_CARD, Environment.getExternalStorageDirectory().toString());

        String rawSecondaryStorage = System.getenv(ENV_SECONDARY_STORAGE);

        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // All Secondary SD-CARDs split into array
            String[] rawSecondaryStorages = rawSecondaryStorage.split(":");

            // Add all secondary storages; the first has no suffix, later ones get _1, _2, ...
            int i = 0;
            String mPath;
            for (String item : rawSecondaryStorages) {
                mPath = item;
                // The ternary reads i before i++ runs, so the first item gets no suffix and later
                // ones get _1, _2; the path is normalized by java.io.File.
                map.put(EXTERNAL_SD_CARD + String.format(i == 0 ? "" : "_%d", i++), new File(mPath).toString());
            }
        }

        return map;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_default_page);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        uiChanges();
        final ListPreference listPreference = (ListPreference) findPreference("defaultpage");
        // With no stored value, getEntry would be null and the summary line below would throw, so
        // the first entry is selected.
        if (listPreference.getValue() == null) {
            listPreference.setValueIndex(0);
        }
        listPreference.setSummary(listPreference.getEntry().toString());
        listPreference.setOnPreferenceChangeListener
                (new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The change listener runs before the preference stores newValue, so it is
                        // set here first to let getEntry return the newly chosen label.
                        listPreference.setValue(newValue.toString());
                        preference.setSummary(listPreference.getEntry());
                        return true;
                    }
                });
        final ListPreference lp=(ListPreference)findPreference("storagelocation");
        Map<String, String> entriesMap = getAllStorageLocations();

        // keySet and values of a LinkedHashMap iterate in the same order, so labels and paths stay
        // paired by index.
        String[] entries = entriesMap.keySet().toArray(new String[entriesMap.size()]);
        String[] values = entriesMap.values().toArray(new String[entriesMap.size()]);

        lp.setEntries(entries);
        lp.setEntryValues(values);
        // Also resets when the stored path is no longer among the current locations, for example
        // after storage is removed.
        if (lp.getValue() == null || lp.findIndexOfValue(lp.getValue()) < 0) {
            lp.setValueIndex(0);
        }
        lp.setSummary(lp.getEntry().toString());
        lp.setOnPreferenceChangeListener
                (new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        lp.setValue(newValue.toString());
                        preference.setSummary(lp.getEntry());
                        return true;
                    }
                });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Relies on the framework layout nesting the list three levels below a LinearLayout;
        // another nesting would throw ClassCastException.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this)
                .inflate(R.layout.toolbar_settings, root, false);
        // Index 0 places the toolbar above the preference list.
        root.addView(bar, 0);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the language key triggers work: the chosen locale is applied to the application
        // context and the screen is recreated to show it.
        switch (key) {
            case KEY_PREF_LANGUAGE:
                LocaleHelper.setLocale(getApplicationContext(), PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString(key, ""));
                recreate();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference changes are only observed while
        // the screen is in front.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void uiChanges() {
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
    }
}
