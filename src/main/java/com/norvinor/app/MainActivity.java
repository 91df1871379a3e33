package com.norvinor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen after sign-in: a toolbar, the navigation drawer and the container "frame" that
 * every screen fragment replaces.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    NavigationView navigationView;
    Toolbar toolbar;
    LoginManager loginManager;
    DatabaseHelper databaseHelper;
    StatusBarColorchange statusBarColorchange;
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
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        setTitle(R.string.title_home);
        uiChanges();
        loadLogo();
    }

    /**
     * Shows the customer logo that the sync saved under Download/files_cust_comp/ in the drawer
     * header, or the bundled logo when there is none.
     */
    public void loadLogo() {
        ImageView logo = navigationView.getHeaderView(0).findViewById(R.id.logo);
        ArrayList<String> company = databaseHelper.getCustCompany();
        if (company.size() > 1 && !company.get(1).equals("")) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "files_cust_comp" + File.separator + company.get(1));
            Picasso.get().load(file).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.logo).into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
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
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }

    private void uiChanges() {
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
    }
}
