/*
 * Shows the details of one course offering, read from the local database through the "offer_id"
 * intent extra, in a collapsing-toolbar screen. onCreate fetches a list of strings and fills each
 * TextView from a fixed index; empty values fall back to placeholder strings, and the header image
 * is decoded from Base64 or falls back to a bundled drawable. Status bar and toolbar scrims take
 * the primary colour from LoginManager. The locale in effect at creation is remembered, and
 * onResume recreates the screen if the persisted locale has changed since then.
 */
package com.norvinor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CourseDetailActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    HttpJsonParser parser;
    TextView dispcourse_name,dispcourse_duration,dispcourse_dtnpd,dispcourse_startdate,dispcourse_enddate,dispcourse_category,dispcourse_object,dispcourse_desc,dispcourse_prereq,dispoffering_id;
    View displayview_prereq;
    ConnectionDetector cd;
    LoginManager loginManager;
    int error=0;
    ArrayList<String> data;
    LinearLayout duration_layout;
    StatusBarColorchange statusBarColorchange;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    ImageView imageView;
    /**
     * Persisted locale captured in onCreate; onResume compares against it to detect a language
     * change made on another screen.
     */
    private String initialLocale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_course_detail);
        loginManager=new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        imageView = (ImageView) findViewById(R.id.c_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getString(R.string.label_overview));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after collapsingToolbar is assigned above, because uiChanges sets its scrim
        // colours.
        uiChanges();
        cd = new ConnectionDetector(this);
        parser=new HttpJsonParser();
        dispoffering_id=(TextView)findViewById(R.id.offering_id);
        dispcourse_name=(TextView)findViewById(R.id.dispcourse_name);
        dispcourse_duration=(TextView)findViewById(R.id.dispcourse_duration);
        dispcourse_dtnpd=(TextView)findViewById(R.id.dispcourse_dtnpd);
        dispcourse_startdate=(TextView)findViewById(R.id.dispcourse_startdate);
        dispcourse_enddate=(TextView)findViewById(R.id.dispcourse_enddate);
        dispcourse_category=(TextView)findViewById(R.id.dispcourse_category);
        dispcourse_object=(TextView)findViewById(R.id.dispcourse_object);
        dispcourse_desc=(TextView)findViewById(R.id.dispcourse_desc);
        dispcourse_prereq=(TextView)findViewById(R.id.dispcourse_prereq);
        duration_layout=(LinearLayout)findViewById(R.id.duration_layout);
        data=new ArrayList<>();
        databaseHelper=new DatabaseHelper(this);
        // The code below reads indices 0 through 10, so the returned list must hold at least 11
        // entries or get() throws.
        data=databaseHelper.displayOfferdesc(getIntent().getStringExtra("offer_id"));
        dispoffering_id.setText(getIntent().getStringExtra("offer_id"));
        dispcourse_name.setText(data.get(0));
        // When index 10 equals "A", the whole duration block is hidden; any other value shows
        // total hours and hours per day.
        if(data.get(10).equals("A")){
            duration_layout.setVisibility(View.GONE);
        }else {
            dispcourse_duration.setText(data.get(1)+" Hours");
            dispcourse_dtnpd.setText(data.get(2)+" Hours Per Day");
        }
        dispcourse_startdate.setText(ConvertDate(data.get(3)));
        dispcourse_enddate.setText(ConvertDate(data.get(4)));
        dispcourse_category.setText(data.get(5));
        // Empty description and objective fall back to localized placeholder text instead of a
        // blank field.
        if(data.get(6).equals("")){
            dispcourse_desc.setText(getString(R.string.label_no_description));
        }else{
            dispcourse_desc.setText(data.get(6));
        }
        if(data.get(7).equals("")){
            dispcourse_object.setText(getString(R.string.label_no_objective));
        }else{
            dispcourse_object.setText(data.get(7));
        }
        // The prerequisite also treats the literal string "null" as absent, as stored values may
        // carry it.
        if(data.get(8).equals("") || data.get(8).equals("null")){
            dispcourse_prereq.setText(getString(R.string.label_no_prereq));
        }else{
            dispcourse_prereq.setText(data.get(8));
        }
        // Index 9 is checked for Java null, empty and the string "null" before decoding; any of
        // these uses the default drawable.
        if(data.get(9)== null || data.get(9).equals("") || data.get(9).equals("null")) {
            imageView.setImageResource(R.drawable.cimage_one);
        }
        else
        {
            // Flag 0 is Base64.DEFAULT; decodeByteArray returns null for bytes that are not a
            // decodable image, leaving the ImageView empty.
            byte[] decodedByte = Base64.decode(data.get(9), 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            imageView.setImageBitmap(bitmap);
        }

    }
    /**
     * Reformats a yyyy-MM-dd string as day, three-letter English month and four-digit year; if
     * parsing fails, the input is returned unchanged.
     */
    public static String ConvertDate(String dataDate) {
        String convTime = null;

        String givenDateFormat = "yyyy-MM-dd";
        String myFormat = "dd MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(givenDateFormat, Locale.ENGLISH);
        Date date1 = null;
        try {
            date1 = sdf.parse(dataDate);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        // A null date1 means the parse failed, so the raw text is shown rather than a formatted
        // one.
        convTime = date1 == null ? dataDate : sdf2.format(date1);

        return convTime;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the persisted locale before any layout is
        // inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }
    /**
     * Color.parseColor throws IllegalArgumentException if the stored primary colour string is not
     * a recognised colour format.
     */
    private void uiChanges() {
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        collapsingToolbar.setStatusBarScrimColor(Color.parseColor(loginManager.getPrimaryColor()));
        collapsingToolbar.setContentScrimColor(Color.parseColor(loginManager.getPrimaryColor()));
    }

}
