/*
 * Lets the user rate a course offering with stars and a comment, loading any rating already saved
 * for that user and offering. onCreate wires the views, applies the account colours and starts
 * getRatingTask, which fills the bar and comment box from the server. The submit button starts
 * submitRating with the current stars and trimmed comment. Both tasks share the activity's error,
 * message and rating_id fields and the one progress dialog. A rating already loaded is sent back
 * by its id, and a new one's id is kept after a successful submit.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    RatingBar ratingbar;
    ConnectionDetector cd;
    EditText comment;
    MaterialButton button;
    MaterialButton cancel;
    private ProgressDialog pDialog;
    LoginManager loginManager;
    HttpJsonParser parser;
    StatusBarColorchange statusBarColorchange;
    /**
     * Each task resets message and error in onPreExecute, writes them on the background thread and
     * reads them in onPostExecute, so the two tasks share this state.
     */
    String message = "";
    Boolean error;
    /**
     * "0" means no saved rating is known; getRatingTask replaces it with the server's id, and
     * submitRating sends it and then stores the id returned on success.
     */
    String rating_id = "0";
    String rating_value = "";
    String comments = "";
    String status = "";
    /**
     * Locale in force when the screen was built, compared in onResume to catch a language change
     * made elsewhere.
     */
    private String initialLocale;
    TextView feedback_coursename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_rating);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.label_feedback);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ratingbar = (RatingBar) findViewById(R.id.ratingBar);
        comment = (EditText) findViewById(R.id.comment);
        feedback_coursename = (TextView) findViewById(R.id.feedback_coursename);
        button = (MaterialButton) findViewById(R.id.button);
        cancel = (MaterialButton) findViewById(R.id.cancel);

        pDialog = new ProgressDialog(this);
        pDialog.setTitle(getResources().getString(R.string.label_wait));
        pDialog.setCancelable(false);
        parser = new HttpJsonParser();
        cd = new ConnectionDetector(this);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());

        // Must run after the buttons, rating bar and loginManager are assigned, since it colours
        // them from the stored account colours.
        uiChanges();

        feedback_coursename.setText(getIntent().getStringExtra("coursename"));
        // The loaded rating reaches the views only in onPostExecute, so a rating the user sets
        // before the load finishes can be overwritten.
        new getRatingTask().execute();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    // getRating returns a float, so an empty bar gives "0.0" and half a star gives
                    // "0.5"; both zero spellings are rejected.
                    String rating_value = String.valueOf(ratingbar.getRating());
                    if (rating_value.equals("0") || rating_value.equals("0.0")) {
                        Toast.makeText(RatingActivity.this, getString(R.string.rating_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        String comment_value = comment.getText().toString().trim();
                        // Argument order matters: submitRating reads args[0] as the rating and
                        // args[1] as the comment.
                        new submitRating().execute(rating_value, comment_value);
                    }
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the keyboard is then hidden for the
        // focused view, if any.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }

    /**
     * The isShowing checks let both tasks call show and hide without stacking or double-dismissing
     * the shared dialog.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A persisted locale that differs from the one captured in onCreate rebuilds the activity
        // so attachBaseContext applies the new language.
        if (initialLocale!=null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))){
            recreate();
        }
    }

    private void uiChanges() {
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // the stored colours must be valid colour strings.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        button.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        cancel.setBackgroundColor(Color.parseColor(loginManager.getSecondaryColor()));
        ratingbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
    }

    /**
     * Fetches the user's existing rating for the offering named by the launching intent's
     * "offering_id" extra.
     */
    public class getRatingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            error = false;
            message = "";
            pDialog.setTitle(R.string.label_loading);
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("offering_id", getIntent().getStringExtra("offering_id"));
            params.put("user_id", loginManager.getUserId());
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_GET_RATING, "GET", params);
                // If "data" or "rating" is absent, the opt calls return null and the next call
                // throws; the catch then sets error and the screen stays empty.
                jsonObject = jsonObject.optJSONObject("data");
                JSONArray jsonArray = jsonObject.optJSONArray("rating");
                // With several entries, each overwrites the fields, so the last entry's values
                // remain.
                for (int location = 0; location < jsonArray.length(); location++) {
                    JSONObject json_data = jsonArray.getJSONObject(location);
                    rating_id = json_data.optString("rating_id");
                    rating_value = json_data.optString("rating_value");
                    comments = json_data.optString("comments");
                    status = json_data.optString("status");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                error = true;
                message = getResources().getString(R.string.error_in_exception2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Only a found rating is shown, e.g. rating_value "4.0" sets four stars; parseFloat
            // would throw on a non-numeric value.
            if (!error && !rating_id.equals("0")) {
                ratingbar.setRating(Float.parseFloat(rating_value));
                comment.setText(comments);
            }
            hideDialog();
        }
    }

    /**
     * Posts the rating, comment and current rating_id, so a rating loaded earlier is sent with its
     * id rather than as "0".
     */
    private class submitRating extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            error = false;
            message = "";
            pDialog.setTitle(R.string.label_loading);
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", loginManager.getUserId());
            params.put("offering_id", getIntent().getStringExtra("offering_id"));
            params.put("rating_id", rating_id);
            params.put("rating_value", args[0]);
            params.put("comments", args[1]);
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_PUT_RATING, "POST", params);
                jsonObject = jsonObject.optJSONObject("data");
                message = jsonObject.optString("message");
                error = jsonObject.optBoolean("error");

                // The server codes "success1" and "error1" become localized strings; any other
                // message is shown as the server sent it.
                if (message.equals("success1")){
                    message = getString(R.string.success_rating1);
                }
                else if (message.equals("error1")){
                    message = getString(R.string.error_rating1);
                }

                // Keeping the returned id makes a second submit from the same screen carry that id
                // instead of "0".
                if (!error) {
                    rating_id = jsonObject.optString("rating_id");
                }
            }
            catch (Exception e) {
                error = true;
                e.printStackTrace();
                message = getString(R.string.error_in_exception2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The result goes out as a short toast, whether it reports success or failure.
            if (!error) {
                Toast.makeText(RatingActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RatingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            hideDialog();
        }
    }

}
