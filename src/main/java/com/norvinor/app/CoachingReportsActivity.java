/*
 * Lists every recorded attempt of the coaching assessments for one offering. onCreate finds the
 * views and starts a background task. The task requests the attempts for the logged-in user and
 * the intent's offering_id, and builds one CoachingReportEntries per attempt. It sets flag once at
 * least one attempt is parsed and records a failure in error. onPostExecute then either attaches
 * the adapter, shows a no-attempts error view, or shows a toast. The error handling follows the
 * same 0/1/2 scheme as CoachingReportActivity.
 */
package com.norvinor.app;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.norvinor.app.Adapters.CoachingReportsAdapter;
import com.norvinor.app.Entries.CoachingReportEntries;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachingReportsActivity extends AppCompatActivity {
    TextView assessment_name, attempt_no,score_id;
    ListView coaching_reportlist;
    HttpJsonParser parser;
    ConnectionDetector cd;
    private List<CoachingReportEntries> coachinglist;

    /**
     * coaching_details is rewritten with the same keys for every attempt, so after the loop it
     * holds only the last attempt's values.
     */
    HashMap coaching,coaching_details,display_value;
    CoachingReportsAdapter adapter;
    ErrorView errorView;
    /**
     * 0 means the parse finished, 1 means it failed while a connection was present, and 2 means it
     * failed with no connection.
     */
    int error = 0;
    LoginManager loginManager;
    /**
     * Becomes true only inside the parse loop, so it stays false when the "coaching_att" array is
     * empty.
     */
    boolean flag = false;
    StatusBarColorchange statusBarColorchange ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_reports);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_attempts);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        errorView = (ErrorView) findViewById(R.id.error_view);
        display_value = new HashMap();
        coaching_reportlist = findViewById(R.id.coaching_reportlist);
        attempt_no = findViewById(R.id.attempt_no);
        assessment_name = findViewById(R.id.assessment_name);
        score_id = findViewById(R.id.id_score);
        coaching_details = new HashMap();
        parser = new HttpJsonParser();
        coachinglist = new ArrayList<>();
        cd = new ConnectionDetector(this);
        coaching = new HashMap();
        uiChanges();
        // Started after the views and collections exist, since onPostExecute uses them.
        new diplaycoaching_Report().execute();
    }

    /**
     * Shows a Snackbar anchored to the given view, with the given text and duration.
     */
    public void showSnackbar(View view, String text, int length) {
        Snackbar.make(view, text, length).show();
    }

    private void uiChanges(){
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        errorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }

    private class diplaycoaching_Report extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The attempt list depends only on the user id and the offering passed in the
            // launching intent.
            HashMap<String,String> param = new HashMap<>();
            param.put("user_id", loginManager.getUserId());
            param.put("offering_id",getIntent().getStringExtra("offering_id"));
            try{
                String post_url = Constants.URL_COACHING_REPORT_ATTEMPT;
                JSONObject json = parser.makeHttpRequest(post_url, "GET", param);
                JSONObject jsonobject = json.optJSONObject("data");
                JSONArray coachingobject = jsonobject.optJSONArray("coaching_att");
                for(int i = 0;i<coachingobject.length();i++){
                    // Set on every pass, but only the first matters: it records that the array was
                    // non-empty.
                    flag = true;
                    JSONObject coachinglist_qu = coachingobject.optJSONObject(i);
                    String attempt_no = coachinglist_qu.optString("attempt_no");
                    String assessment_name = coachinglist_qu.optString("assessment_name");
                    String assessment_id = coachinglist_qu.optString("assessment_id");
                    String offering_id = getIntent().getStringExtra("offering_id");
                    // "score1" is stored as o_score and "score" as n_score. These are the same
                    // names as the intent extras that CoachingReportActivity reads for its pass
                    // check and its marks text.
                    String o_score=coachinglist_qu.optString("score1");
                    String total_score=coachinglist_qu.optString("total_score");
                    String n_score = coachinglist_qu.optString("score");
                    String passing_score=coachinglist_qu.optString("passing_score");
                    String weightage = coachinglist_qu.optString("weightage");
                    String attended_date =  coachinglist_qu.optString("attended_date");

                    coaching_details.put("attempt_no",attempt_no);
                    coaching_details.put("assessment_id",assessment_id);
                    coaching_details.put("assessment_name",assessment_name);
                    coaching_details.put("offering_id",offering_id);
                    coaching_details.put("o_score",o_score);
                    coaching_details.put("total_score",total_score);
                    coaching_details.put("n_score",n_score);
                    coaching_details.put("passing_score",passing_score);
                    coaching_details.put("weightage",weightage);
                    coaching_details.put("attended_date",attended_date);
                    coachinglist.add(new CoachingReportEntries(attempt_no,
                            assessment_name,
                            assessment_id,
                            offering_id,
                            getIntent().getStringExtra("score"),
                            o_score,
                            total_score,
                            n_score,
                            passing_score,
                            weightage,
                            attended_date
                    ));
                }
                }
            catch (Exception e){
                e.printStackTrace();
                // The connection check runs only after a failure, and picks the message shown in
                // onPostExecute.
                if (cd.isConnectingToInternet()){
                    error=1;
                }
                else{
                    error=2;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (error == 1){
                Toast.makeText(CoachingReportsActivity.this,getString(R.string.error_loading_coaching_report),Toast.LENGTH_SHORT).show();
            }
            else if (error ==2){
                Toast.makeText(CoachingReportsActivity.this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            }
            else if (error == 0){
                // When nothing was parsed, the list is hidden and the error view gets the
                // no-attempts title in place of an empty list.
                if (flag) {
                    adapter = new CoachingReportsAdapter(CoachingReportsActivity.this, R.layout.row_coaching_reports, coachinglist);
                    adapter.notifyDataSetChanged();
                    coaching_reportlist.setAdapter(adapter);
                }
                else{
                    coaching_reportlist.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setTitle(getString(R.string.label_no_attempts));
                }
            }
        }
    }
}
