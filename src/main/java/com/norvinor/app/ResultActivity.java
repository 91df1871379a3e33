/*
 * Shows the user's outcome for the current offering, built only from local database values:
 * overall result, marks, passing score and whether a score is shown. onCreate reads these, then
 * picks between a coloured percentage bar, a plain pass or fail label, or nothing while the result
 * is awaited. showData sets two message lines from the result string. Back, the toolbar and the
 * home button all go through confirmCloseActivity. It either just finishes, when opened as a
 * report, or clears the task and reopens MainActivity after setting a mode on OfferingEntries that
 * matches the result.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultActivity extends AppCompatActivity {
    LinearProgressIndicator score_in_result;
    MaterialButton goto_home;
    TextView tv_percentage;
    DatabaseHelper databaseHelper;
    OfferingEntries of;
    /**
     * passing_percentage is the offering's pass mark, and passing_percentage_qz is the user's quiz
     * pass mark, which falls back to the offering's when zero.
     */
    int passing_percentage, passing_percentage_qz;
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;
    TextView text1, text2;
    /**
     * Overall result string from the database; the code reacts to "complete", "incomplete",
     * "awaited" and "null".
     */
    String result;
    int marks;
    HttpJsonParser parser;
    ArrayList<HashMap<String, String>> data, data1;
    private ProgressDialog pDialog;
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_result);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCloseActivity();
            }
        });

        score_in_result = (LinearProgressIndicator) findViewById(R.id.score_in_result);
        goto_home = (MaterialButton) findViewById(R.id.goto_home);
        tv_percentage = (TextView) findViewById(R.id.tv_perecentage);
        databaseHelper = new DatabaseHelper(this);
        of = new OfferingEntries();
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        parser = new HttpJsonParser();
        data = new ArrayList<>();
        data1 = new ArrayList<>();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.setCancelable(false);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);

        // Each value is read synchronously from the local DatabaseHelper, keyed by the current
        // offering id and, for the user-specific values, the logged-in user's id.
        String score_flag = databaseHelper.getScore_flag(OfferingEntries.getOffering_id());
        passing_percentage = databaseHelper.getPassingScore(OfferingEntries.getOffering_id());
        passing_percentage_qz = databaseHelper.getPassingScore_quiz(OfferingEntries.getOffering_id(), loginManager.getUserId());
        result = databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId());
        marks = databaseHelper.getMarks(of.getOffering_id(), loginManager.getUserId());
        uiChanges();

        // A zero quiz pass mark falls back to the offering-level one, e.g. 0 becomes 60, so marks
        // of 45 then count as a fail.
        if (passing_percentage_qz == 0) {
            passing_percentage_qz = passing_percentage;
        }

        goto_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCloseActivity();
            }
        });

        // While the result is awaited, neither a score nor pass/fail is shown; both views are
        // removed from the layout.
        if (!result.equals("awaited")) {
            if (score_flag.equals("Yes")) {
                // Marks strictly below the pass mark are red, and equal marks pass: pass 60 with
                // marks 60 is green, with marks 59 red.
                if (passing_percentage_qz > marks) {
                    // Marks serve directly as progress, so they are a percentage in the
                    // indicator's range.
                    score_in_result.setProgress(marks);
                    tv_percentage.setText(marks + "%");
                    score_in_result.setIndicatorColor(ContextCompat.getColor(this, R.color.red_700));
                    tv_percentage.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                } else {
                    score_in_result.setProgress(marks);
                    tv_percentage.setText(marks + "%");
                    score_in_result.setIndicatorColor(ContextCompat.getColor(this, R.color.green_700));
                    tv_percentage.setTextColor(ContextCompat.getColor(this, R.color.green_700));
                }
            } else {
                // Without a score flag of "Yes", the bar is hidden but keeps its space, and only a
                // pass or fail label is shown.
                if (passing_percentage_qz > marks) {
                    score_in_result.setVisibility(View.INVISIBLE);
                    tv_percentage.setText(getString(R.string.label_fail));
                    tv_percentage.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                } else {
                    score_in_result.setVisibility(View.INVISIBLE);
                    tv_percentage.setText(getString(R.string.label_pass));
                    tv_percentage.setTextColor(ContextCompat.getColor(this, R.color.green_700));
                }
            }
        } else {
            tv_percentage.setVisibility(View.GONE);
            score_in_result.setVisibility(View.GONE);
        }

        showData();
    }

    @Override
    public void onBackPressed() {
        confirmCloseActivity();
    }

    /**
     * Every exit from the screen goes through here. The launching intent must carry a "report"
     * extra, because its value is compared with "Y" directly.
     */
    private void confirmCloseActivity() {

        // Opened as a report, the screen just closes and returns to whatever launched it.
        if (getIntent().getStringExtra("report").equals("Y")) {
            finish();
        } else if (result.equals("complete")) {
            OfferingEntries of = new OfferingEntries();
            // Sets the mode on an OfferingEntries instance before MainActivity starts; each result
            // maps to one mode: complete to "Completed", incomplete to "Incomplete", awaited to
            // "Active".
            of.setMode("Completed");
            // Pops every fragment back-stack entry, then starts MainActivity with NEW_TASK and
            // CLEAR_TASK so no earlier screen remains; move_main_course asks MainActivity to open
            // the course view.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Intent intent = new Intent(ResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("move_main_course", true);
            // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition so the jump
            // to MainActivity appears instant.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        } else if (result.equals("incomplete")) {
            OfferingEntries of = new OfferingEntries();
            of.setMode("Incomplete");
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Intent intent = new Intent(ResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("move_main_course", true);
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        } else if (result.equals("awaited")) {
            OfferingEntries of = new OfferingEntries();
            of.setMode("Active");
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Intent intent = new Intent(ResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("move_main_course", true);
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        } else {
            // Any other result, including "null", only finishes without restarting MainActivity.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the screen when the persisted language has changed since onCreate.
        if (initialLocale!=null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))){
            recreate();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Fills the two message lines: red for a failed or exhausted attempt, green for a clear, blue
     * while awaited.
     */
    private void showData() {
        if (result.equals("incomplete")) {
            text1.setTextColor(ContextCompat.getColor(this, R.color.red_700));
            text2.setTextColor(ContextCompat.getColor(this, R.color.red_700));
            text1.setText(getString(R.string.label_unsuccess_attempt));
            text2.setText(getString(R.string.attempts_exhausted2));
        } else if (result.equals("complete")) {
            text1.setTextColor(ContextCompat.getColor(this, R.color.green_700));
            text2.setTextColor(ContextCompat.getColor(this, R.color.green_700));
            text1.setText(getString(R.string.label_congrats));
            text2.setText(getString(R.string.assessment_cleared));
        } else if (result.equals("awaited")) {
            text1.setTextColor(Color.parseColor("#4B68BF"));
            text2.setTextColor(Color.parseColor("#4B68BF"));
            text1.setText(getString(R.string.label_awaited_status1));
            text2.setText(getString(R.string.label_awaited_status2));
        } else if (result.equals("null")) {
            if (passing_percentage_qz > marks) {
                text1.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                text2.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                text1.setText(getString(R.string.label_unsuccess_attempt));
                text2.setText(getString(R.string.msg_try_again_assmnt));
            } else {
                text1.setTextColor(ContextCompat.getColor(this, R.color.green_700));
                text2.setTextColor(ContextCompat.getColor(this, R.color.green_700));
                text1.setText(getString(R.string.label_congrats));
                text2.setText(getString(R.string.assessment_cleared));
            }
        }
        // Dismisses the loading dialog only if it is showing, so calling this with the dialog
        // hidden does nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void uiChanges() {
        // Colours the status bar and home button from the account's primary colour string, which
        // Color.parseColor must be able to parse.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        goto_home.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
    }
}
