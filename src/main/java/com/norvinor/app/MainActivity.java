/*
 * Hosts the signed-in screens: each drawer choice builds a new fragment and puts it into
 * R.id.frame, while settings and logout leave the shown fragment alone. onCreate applies the
 * stored theme colour and logo, then chooses the first fragment only when there is no saved state,
 * because the fragment manager restores the previous one itself after a recreate. The locale read
 * in onCreate is compared again in onResume, so a language change made while this screen was in
 * the background recreates it.
 */
package com.norvinor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Fragments.AboutFragment;
import com.norvinor.app.Fragments.AnnouncementsFragment;
import com.norvinor.app.Fragments.CoursesFragment;
import com.norvinor.app.Fragments.ForumFragment;
import com.norvinor.app.Fragments.HelpFragment;
import com.norvinor.app.Fragments.HomeFragment;
import com.norvinor.app.Fragments.ProfileFragment;
import com.norvinor.app.Fragments.ReferenceMaterialsFragment;
import com.norvinor.app.Fragments.SurveyFragment;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen after sign-in: a toolbar, the navigation drawer and the container "frame" that
 * every screen fragment replaces. It opens on the start page chosen in the settings, or on the
 * survey list (extra "survey") or the course tabs (extra "move_main_course").
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    NavigationView navigationView;
    Toolbar toolbar;
    LoginManager loginManager;
    DatabaseHelper databaseHelper;
    StatusBarColorchange statusBarColorchange;
    /**
     * The locale persisted when this activity was created; onResume compares against it to detect
     * a change.
     */
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_main);
        loginManager = new LoginManager(this);
        databaseHelper = new DatabaseHelper(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match whether the drawer is currently open or closed.
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        setTitle(R.string.title_home);
        uiChanges();
        loadLogo();
        // After a configuration change the fragment manager brings back the fragment that was
        // shown, so a new one is added only on a fresh start.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // When both extras are set, the survey extra wins over move_main_course.
            if (intent.getBooleanExtra("survey", false)) {
                show(new SurveyFragment());
            } else if (intent.getBooleanExtra("move_main_course", false)) {
                // ResultActivity has already chosen the course tab
                show(new CoursesFragment());
            } else {
                // A missing preference falls back to "home", and any value not matched in showPage
                // also ends on HomeFragment.
                showPage(PreferenceManager.getDefaultSharedPreferences(this).getString("defaultpage", "home"));
            }
        }
    }

    /** Opens the start page chosen in the settings (the values of the pageValues array). */
    private void showPage(String page) {
        // For example "forum" opens ForumFragment, while "" or any value outside the listed cases
        // shows HomeFragment through the default branch.
        switch (page) {
            case "courses":
                showCourses();
                break;
            case "forum":
                show(new ForumFragment());
                break;
            case "announcements":
                show(new AnnouncementsFragment());
                break;
            case "reference":
                show(new ReferenceMaterialsFragment());
                break;
            case "survey":
                show(new SurveyFragment());
                break;
            case "profile":
                show(new ProfileFragment());
                break;
            default:
                show(new HomeFragment());
                break;
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in the frame, and no back stack entry is added, so
        // Back leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    /** CoursesFragment reads the course tab from OfferingEntries; opened from here it starts on Active. */
    private void showCourses() {
        // Runs before the fragment is created, so the tab is already set when CoursesFragment
        // reads it.
        new OfferingEntries().setMode("Active");
        show(new CoursesFragment());
    }

    /**
     * Shows the customer logo that the sync saved under Download/files_cust_comp/ in the drawer
     * header, or the bundled logo when there is none.
     */
    public void loadLogo() {
        ImageView logo = navigationView.getHeaderView(0).findViewById(R.id.logo);
        // Index 1 of the customer company list is used as the logo file name; a list with fewer
        // than two elements or an empty name falls to the bundled logo.
        ArrayList<String> company = databaseHelper.getCustCompany();
        if (company.size() > 1 && !company.get(1).equals("")) {
            // CUST_COMPANY_LOGO_URL is joined directly to the file name with no separator added,
            // so the prefix supplies its own trailing slash.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Constants.CUST_COMPANY_LOGO_URL + company.get(1));
            // NO_CACHE makes Picasso read the file again each time, so a logo replaced by a later
            // sync shows up; a missing or unreadable file falls back to the bundled logo.
            Picasso.get().load(file).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.logo).into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closed first so the drawer shuts for every item, including settings and logout.
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                show(new HomeFragment());
                return true;
            case R.id.nav_courses:
                showCourses();
                return true;
            case R.id.nav_discussion_forum:
                show(new ForumFragment());
                return true;
            case R.id.nav_notice_board:
                show(new AnnouncementsFragment());
                return true;
            case R.id.nav_reference_materials:
                show(new ReferenceMaterialsFragment());
                return true;
            case R.id.nav_survey:
                show(new SurveyFragment());
                return true;
            case R.id.nav_profile:
                show(new ProfileFragment());
                return true;
            case R.id.nav_settings:
                startActivity(new Intent(this, DefaultPagePreference.class));
                // Returning false leaves the item unchecked in the drawer, since settings opens
                // another activity rather than a page in the frame.
                return false;
            case R.id.nav_help:
                show(new HelpFragment());
                return true;
            case R.id.nav_about:
                show(new AboutFragment());
                return true;
            case R.id.nav_logout:
                logout();
                return false;
            default:
                return false;
        }
    }

    private void logout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.logout_confirmation)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is cleared before LoginActivity starts, so its isLoggedIn
                        // check shows the form instead of sending the user straight back here.
                        loginManager.logoutUser();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(R.string.label_no, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer shut, Back gets the default handling; since fragments are never put
            // on the back stack, this leaves the screen.
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is loaded, so strings and layouts use the
        // persisted language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a language changed since onCreate triggers recreate, which runs onCreate again and
        // re-reads initialLocale; a null stored locale never recreates.
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }

    private void uiChanges() {
        // Color.parseColor throws IllegalArgumentException when the stored primary colour is not a
        // valid colour string, which would stop onCreate.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
    }
}
