/*
 * Shows one announcement: on creation it tints the status bar with the user's stored primary
 * color, sets up a toolbar whose up arrow closes the screen, and fills three text views from the
 * static getters of NoticeEntries.
 */
package com.norvinor.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norvinor.app.Entries.NoticeEntries;
import com.norvinor.app.Utils.StatusBarColorchange;

public class AnnouncementActivity extends AppCompatActivity {
    TextView notice_subject,notice_desc,expiry_date;
    private Toolbar toolbar;
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        // uiChanges reads both of these fields, so they must be assigned before it is called.
        loginManager =new LoginManager(this);
        statusBarColorchange=new StatusBarColorchange(getWindow());
        uiChanges();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.label_announcement));
        notice_subject = (TextView) findViewById(R.id.txt_primary_notice);
        notice_desc = (TextView) findViewById(R.id.txt_secondary_notice);
        expiry_date = (TextView) findViewById(R.id.end_date);
        // Each getter result has toString called on it, so a null subject, description or expiry
        // date throws here instead of leaving the view blank.
        notice_subject.setText(NoticeEntries.getNotice_subject().toString());
        notice_desc.setText(NoticeEntries.getNotice_desc().toString());
        expiry_date.setText(NoticeEntries.getExpiry_date().toString());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void uiChanges() {
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for a
        // string it cannot parse.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
    }


}
