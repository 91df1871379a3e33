/*
 * Lets the user pick a date range and shows one report for it in R.id.summaryframe. The two date
 * TextViews are the only store of the range: they are filled on start, rewritten by the picker,
 * and read as text by showReport, which passes them to the fragment as "start_date" and "end_date"
 * strings in yyyy-MM-dd form. showPoints chooses which fragment is built; the report button keeps
 * the current choice, while the two view buttons switch it before refreshing.
 */
package com.norvinor.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Fragments.ActivityPointFragment;
import com.norvinor.app.Fragments.CourseProgressFragment;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The summary report of a date range: course performance or activity points, each in its own
 * fragment, for the start and end dates picked here (the last month by default).
 */
public class SummaryReportActivity extends AppCompatActivity {
    /**
     * One formatter handles display, parsing and the picker result; Locale.ENGLISH keeps ASCII
     * digits whatever the app language, so the fragments get plain yyyy-MM-dd text.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    TextView start_date, end_date;
    MaterialButton report, view_course_progress, view_reports;
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;
    /**
     * false by default, so the first report shown is course progress.
     */
    private boolean showPoints;
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_summary_report);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.label_summaryreport);
        start_date = findViewById(R.id.start_date);
        end_date = findViewById(R.id.end_date);
        report = findViewById(R.id.report);
        view_course_progress = findViewById(R.id.view_course_progress);
        view_reports = findViewById(R.id.view_reports);
        uiChanges(toolbar);

        Calendar calendar = Calendar.getInstance();
        end_date.setText(format.format(calendar.getTime()));
        // Calendar.add clamps the day to the length of the earlier month, so the 31st becomes the
        // 30th when the month before has 30 days.
        calendar.add(Calendar.MONTH, -1);
        start_date.setText(format.format(calendar.getTime()));
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(start_date);
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(end_date);
            }
        });
        // Refreshes with the dates now in the fields, keeping whichever report type was chosen
        // last.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport();
            }
        });
        view_course_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoints = false;
                showReport();
            }
        });
        view_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoints = true;
                showReport();
            }
        });
        // Runs once with the default range so a report appears before any click.
        showReport();
    }

    private void pickDate(final TextView field) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If the text does not parse, the calendar stays at the current date and the picker
            // opens there.
            calendar.setTime(format.parse(field.getText().toString()));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // The dialog uses zero-based months like Calendar, so its month goes straight into
        // Calendar.set without adjustment.
        new DatePickerDialog(this, R.style.DatePicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                // Only the field text changes; the shown report stays as it is until a button is
                // pressed.
                field.setText(format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Shows the chosen table for the dates in the two fields. */
    private void showReport() {
        Bundle bundle = new Bundle();
        bundle.putString("start_date", start_date.getText().toString());
        bundle.putString("end_date", end_date.getText().toString());
        // A new fragment is built on every call and replaces the previous one entirely.
        Fragment fragment = showPoints ? new ActivityPointFragment() : new CourseProgressFragment();
        fragment.setArguments(bundle);
        // No back stack entry is added, so Back leaves the activity instead of stepping through
        // earlier reports.
        getSupportFragmentManager().beginTransaction().replace(R.id.summaryframe, fragment).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates only when the persisted language has changed since onCreate, so the dates and
        // report are rebuilt in the new language.
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }

    private void uiChanges(Toolbar toolbar) {
        // Parsed once and reused for the three primary-coloured views; the secondary colour is
        // parsed separately for each of the two buttons.
        int primary = Color.parseColor(loginManager.getPrimaryColor());
        statusBarColorchange.colorChange(primary);
        toolbar.setBackgroundColor(primary);
        report.setBackgroundColor(primary);
        view_course_progress.setBackgroundColor(Color.parseColor(loginManager.getSecondaryColor()));
        view_reports.setBackgroundColor(Color.parseColor(loginManager.getSecondaryColor()));
    }
}
