/*
 * Robolectric tests of the settings activity, DefaultPagePreference: the chosen start page and a
 * change of language. signedIn keeps the ActivityController so a test can pause and resume the
 * main activity around a settings change, as when settings sits on top of it. choose drives a list
 * preference through its own dialog, so the preference's normal change handling runs rather than a
 * direct write.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestCase {

    /**
     * Builds MainActivity from the intent that signIn returns for the login screen, giving a
     * signed-in main screen whose lifecycle the caller can still drive.
     */
    private static ActivityController<MainActivity> signedIn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                signIn(openLogin(), "asha", "Asha@2024")).setup();
        waitForTasks();
        return main;
    }

    private static DefaultPagePreference openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Opens the settings activity from the intent the drawer item started.
        return open(DefaultPagePreference.class, shadowOf(main).getNextStartedActivity());
    }

    /** Taps the list setting and picks one of its entries, as the user does. */
    private static void choose(DefaultPagePreference settings, String key, int entry) {
        ListView list = settings.getListView();
        ListPreference preference = (ListPreference) settings.findPreference(key);
        // Finds the preference's row by identity in the settings list and clicks it to open its
        // dialog. If no row matches, nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // entry is an index into the preference's entries, in the order the dialog shows them.
        shadowOf(dialog).clickOnItem(entry);
        // the list posts its dismiss to the dialog's window, which Robolectric leaves unattached
        dialog.dismiss();
        // Idling runs the change listeners and summary update that the choice posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenStartPageOpensWhenTheAppStartsAgain() {
        DefaultPagePreference settings = openSettings(signedIn().get());
        // Entry 6 of defaultpage is the profile page, as the summary check below confirms.
        choose(settings, "defaultpage", 6);
        assertEquals(settings.getString(R.string.label_profile), settings.findPreference("defaultpage").getSummary());

        // A new MainActivity with no extras reads the saved start page, so it opens on Profile.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTasks();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ProfileFragment);
    }

    @Test
    public void aNewLanguageRecreatesTheScreensOnReturn() {
        ActivityController<MainActivity> main = signedIn();
        MainActivity before = main.get();
        DefaultPagePreference settings = openSettings(before);
        // Pausing puts main in the state it has behind settings, so the language change is picked
        // up when it resumes.
        main.pause();
        choose(settings, DefaultPagePreference.KEY_PREF_LANGUAGE, 1);
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Resuming after the change recreates the activity, so the controller now holds a new
        // instance.
        assertNotSame(before, main.get());
        // Entry 1 of the language list yields the hi locale, and the drawer titles are reloaded in
        // that language.
        assertEquals("hi", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("पाठ्यक्रम", ((NavigationView) main.get().findViewById(R.id.navigationView)).getMenu()
                .findItem(R.id.nav_courses).getTitle().toString());
    }
}
