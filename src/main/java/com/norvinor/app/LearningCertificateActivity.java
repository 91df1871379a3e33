/*
 * Shows the logged-in user's learning-path certificates. onCreate first fills the list from the
 * local database, then starts the LearningCertificate task, which fetches the list from the server
 * and swaps in a new adapter when the reply succeeds. If the stored designation is the text
 * "null", both steps are skipped and the error view is shown instead. The task and the activity
 * share certificateList and the error flag as fields: the task builds certificateList in the
 * background, and onPostExecute reads it on the main thread.
 */
package com.norvinor.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norvinor.app.Adapters.LearningCertificateAdapter;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists learning-path certificates for the logged-in user, read from the local database and then
 * refreshed from the server.
 */
public class LearningCertificateActivity extends AppCompatActivity {
    TextView designation,header_learningpath,header_coursename,header_certificate;
    StatusBarColorchange statusBarColorchange;
    LinearLayout lin;
    ErrorView errorView;
    LoginManager loginManager;
    /**
     * Rows fed to LearningCertificateAdapter; rows built by the task carry the keys path_name,
     * path_id, course_name and view.
     */
    ArrayList<HashMap<String, String>> certificateList;
    /**
     * Error flag reported by the server; it stays false unless a reply sets it.
     */
    Boolean error = false;
    HttpJsonParser parser;
    DatabaseHelper databaseHelper;
    ListView learningcertificate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_certificate);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_certificate);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginManager = new LoginManager(LearningCertificateActivity.this);
        databaseHelper = new DatabaseHelper(LearningCertificateActivity.this);
        statusBarColorchange = new StatusBarColorchange(LearningCertificateActivity.this.getWindow());
        designation = (TextView)findViewById(R.id.designation);
        learningcertificate = (ListView)findViewById(R.id.learningcertificate);
        lin = (LinearLayout)findViewById(R.id.lin);
        certificateList = new ArrayList<>();
        errorView = (ErrorView)findViewById(R.id.error_view);

        parser = new HttpJsonParser();

        header_learningpath = (TextView)findViewById(R.id.header_learningpath);
        header_coursename= (TextView)findViewById(R.id.header_coursename);
        header_certificate = (TextView)findViewById(R.id.header_certificate);

        // Needs errorView and the three header views already bound, so it must stay after those
        // findViewById calls.
        uiChanges();
        // A designation equal to the text "null" is treated as no designation: nothing is loaded
        // and only the error view shows.
        if(!loginManager.getDesignation().equals("null")) {
            designation.setText(loginManager.getDesignation());
            // Cached rows are shown at once, so the screen is not empty while the server request
            // runs.
            certificateList = databaseHelper.getLearning_Certificate(loginManager.getUserId());
            if (certificateList.size() == 0) {
                errorView.setVisibility(View.VISIBLE);
                lin.setVisibility(View.GONE);
                learningcertificate.setVisibility(View.GONE);
            } else {
                LearningCertificateAdapter adapter = new LearningCertificateAdapter(LearningCertificateActivity.this,R.layout.row_learning_certificate,certificateList);
                adapter.notifyDataSetChanged();
                learningcertificate.setAdapter(adapter);
            }
            // Runs even when the cache is empty; a non-empty successful reply then brings the list
            // back into view.
            new LearningCertificate().execute();
        }
        else
        {
            errorView.setVisibility(View.VISIBLE);
            lin.setVisibility(View.GONE);
            learningcertificate.setVisibility(View.GONE);
        }
    }
    /**
     * The status bar, error image and three column headers take the user's theme colours; any
     * invalid colour string makes Color.parseColor throw IllegalArgumentException.
     */
    private void uiChanges() {

        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        errorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));

        header_learningpath.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
        header_certificate.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
        header_coursename.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
    }

    private class LearningCertificate extends AsyncTask<Void,Void,Void>{
        /**
         * Set only when the request or parsing threw; it tells onPostExecute to keep the cached
         * rows on screen.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A new list, so a rerun replaces the rows instead of appending to them and the list
            // on screen is not changed off the main thread.
            certificateList = new ArrayList<>();
            HashMap<String,String> map = new HashMap<>();
            map.put("user_id",loginManager.getUserId());
            try{
                JSONObject job = parser.makeHttpRequest(Constants.URL_GET_LEARNING_PATH_CERTIFICATE , "GET" , map);
                // If "data" is absent this yields null, and the next line throws. The catch then
                // marks the request as failed.
                job = job.optJSONObject("data");
                // optBoolean returns false when "error" is absent, so a reply without it counts as
                // success.
                error = job.optBoolean("error");

                if(!error) {
                    // Each entry's fields are copied under shorter keys; a missing field becomes
                    // an empty string.
                    JSONArray jsonArray = job.optJSONArray("certificate");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> certMap = new HashMap<>();
                        JSONObject certObj = jsonArray.optJSONObject(i);
                        certMap.put("path_name", certObj.optString("learning_path_name"));
                        certMap.put("path_id", certObj.optString("learning_path_id"));
                        certMap.put("course_name", certObj.optString("course_name"));
                        certMap.put("view", certObj.optString("view"));
                        certificateList.add(certMap);
                    }
                    // The server's designation replaces the cached one; setText must run on the UI
                    // thread, so it goes through runOnUiThread from this background method.
                    final String designationName = job.optString("designation_name");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            designation.setText(designationName);
                        }
                    });
                }

            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // A failed request leaves the certificates read from the local database on screen.
            if (failed) {
                return;
            }
            if(error){
                errorView.setVisibility(View.VISIBLE);
                lin.setVisibility(View.GONE);
                learningcertificate.setVisibility(View.GONE);
            } else {
                LearningCertificateAdapter adapter = new LearningCertificateAdapter(LearningCertificateActivity.this,R.layout.row_learning_certificate,certificateList);
                adapter.notifyDataSetChanged();
                learningcertificate.setAdapter(adapter);
                // An empty successful reply sets an empty adapter but leaves visibility as
                // onCreate set it, so an empty cache keeps the error view showing.
                if (certificateList.size() > 0) {
                    errorView.setVisibility(View.GONE);
                    lin.setVisibility(View.VISIBLE);
                    learningcertificate.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Passes the permission result to the list's current adapter, through the adapter's own method
     * that takes only the request code and grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((LearningCertificateAdapter) learningcertificate.getAdapter()).onRequestPermissionsResult(requestCode, grantResults);
    }
}
