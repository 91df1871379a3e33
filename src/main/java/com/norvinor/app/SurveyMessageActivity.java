/*
 * Acts as a gate before and after a survey, driven wholly by the launching Intent. With command
 * "start" the welcome text is shown and the button forwards survey_id, end_msg, survey_format and
 * display_group_name to SurveyActivity. Any other command shows end_msg, and the button returns to
 * MainActivity with the survey extra set, which opens the survey list.
 */
package com.norvinor.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

/**
 * Shows a survey's welcome message before it starts (extra "command" = "start") or its closing
 * message after a successful submit ("end"). Start opens the survey with the extras it needs;
 * end returns to the survey list.
 */
public class SurveyMessageActivity extends AppCompatActivity {
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_survey_message);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        setTitle(R.string.label_survey);
        TextView message = findViewById(R.id.survey_message);
        MaterialButton command = findViewById(R.id.btn_command);
        command.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

        // Declared final so the click listener can read its extras when the button is pressed.
        final Intent intent = getIntent();
        // A missing command extra makes getStringExtra return null and this call throw; any value
        // other than "start", such as "end", takes the closing branch.
        if (intent.getStringExtra("command").equals("start")) {
            message.setText(intent.getStringExtra("welcome_msg"));
            command.setText(R.string.label_start_survey);
            command.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent survey = new Intent(SurveyMessageActivity.this, SurveyActivity.class);
                    survey.putExtra("survey_id", intent.getStringExtra("survey_id"));
                    survey.putExtra("end_msg", intent.getStringExtra("end_msg"));
                    survey.putExtra("survey_format", intent.getStringExtra("survey_format"));
                    survey.putExtra("display_group_name", intent.getStringExtra("display_group_name"));
                    startActivity(survey);
                    // Finishing removes this message screen, so Back from the survey does not come
                    // back here.
                    finish();
                }
            });
        } else {
            message.setText(intent.getStringExtra("end_msg"));
            command.setText(R.string.label_end_survey);
            command.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent list = new Intent(SurveyMessageActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity of the task, so the finished
                    // survey screens cannot be reached with Back and MainActivity starts fresh on
                    // the survey list.
                    list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    list.putExtra("survey", true);
                    startActivity(list);
                    finish();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates only when the persisted language has changed since onCreate, so the message
        // and button text are reloaded in the new language.
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }
}
