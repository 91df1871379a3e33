/*
 * Lets the user view and save a personal note for one course offering, keyed by the "offering_id"
 * intent extra and the logged-in user id. On creation a background task fetches any existing note
 * and prefills the text field. The save button trims the input, rejects empty text, checks
 * connectivity, then posts the note in another background task. Both tasks share the error,
 * message and notes fields, writing them in doInBackground and reading them in onPostExecute. They
 * also share a single non-cancelable progress dialog that is shown before each request and
 * dismissed after it.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import org.json.JSONObject;

public class CourseNotesActivity extends AppCompatActivity {
    MaterialButton button,cancel;
    EditText note;
    /**
     * Reset to false by each task's onPreExecute and set true when its request throws.
     */
    Boolean error;
    /**
     * message holds the text shown in the result toast; notes holds the note text fetched from the
     * server.
     */
    String message="",notes="";
    HttpJsonParser parser;
    ConnectionDetector cd;
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    private String initialLocale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_course_notes);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.label_coursenotes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        note=(EditText)findViewById(R.id.notes);
        button=(MaterialButton) findViewById(R.id.button);
        cancel=(MaterialButton) findViewById(R.id.cancel);

        pDialog=new ProgressDialog(this);
        pDialog.setTitle(getResources().getString(R.string.label_wait));
        // Non-cancelable so the user cannot dismiss it mid-request; only hideDialog in
        // onPostExecute removes it.
        pDialog.setCancelable(false);
        parser=new HttpJsonParser();
        cd=new ConnectionDetector(this);
        loginManager=new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        // Called after button and cancel are looked up above, since it sets their background
        // colours.
        uiChanges();
        // Fetches the stored note right away so the field is prefilled once the request finishes.
        new getNotesTask().execute();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when no view holds focus, so the keyboard is only
                // hidden when there is a window token to use.
                if(getCurrentFocus()!=null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
                }
                String note_data=note.getText().toString().trim();
                // Whitespace-only input trims to "" and is rejected with a toast, so no request is
                // sent.
                if(!note_data.equals("")){
                    if(!cd.isConnectingToInternet()){
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }else{
                        new submitNotes().execute(note_data);
                    }
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.error_enternotes),Toast.LENGTH_LONG).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(getCurrentFocus()!=null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
        finish();
    }
    /**
     * Guards keep a second show or dismiss from acting on a dialog already in that state.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Posts the note and turns the server's reply into a user-facing message.
     */
    private class submitNotes extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            error=false;
            message="";
            pDialog.setTitle(R.string.label_loading);
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The note text passed to execute() by the save button.
            String note=params[0];
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("user_id",loginManager.getUserId());
            nameValuePairs.put("offering_id",getIntent().getStringExtra("offering_id"));
            nameValuePairs.put("notes",note);
            try{
                JSONObject myObj1 = parser.makeHttpRequest(
                        Constants.URL_PUT_NOTES, "POST",
                        nameValuePairs);
                // If the response lacks a "data" object, jobj is null and the next line throws;
                // the catch then reports the generic error.
                JSONObject jobj = myObj1.optJSONObject("data");
                message=jobj.optString("message");
                error=jobj.optBoolean("error");
                // Server codes "success1" and "error1" map to localized strings; any other message
                // text is shown as received.
                if(message.equals("success1")) {
                    message=getString(R.string.success_notes);
                }else if(message.equals("error1")){
                    message=getString(R.string.error_notes);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                error = true;
                message=getString(R.string.error_in_exception2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success_data) {
            // The toast shows message whichever way error is set, then the dialog is dismissed.
            if(!error){
                Toast.makeText(CourseNotesActivity.this,message,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(CourseNotesActivity.this,message,Toast.LENGTH_SHORT).show();
            }
            hideDialog();
        }
    }
    /**
     * Loads the previously saved note for this user and offering.
     */
    public class getNotesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            error=false;
            message="";
            pDialog.setTitle(R.string.label_loading);
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("offering_id",getIntent().getStringExtra("offering_id"));
            nameValuePairs.put("user_id",loginManager.getUserId());
            try{
                JSONObject myObj1 = parser.makeHttpRequest(
                        Constants.URL_GET_NOTES, "GET",
                        nameValuePairs);
                JSONObject jobj = myObj1.optJSONObject("data");
                // optString yields "" when the key is absent, which onPostExecute treats as no
                // saved note.
                notes=jobj.optString("notes");
            }catch (Exception ex){
                ex.printStackTrace();
                error = true;
                message=getResources().getString(R.string.error_in_exception2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success_data) {

            if(!error){
                // Only a non-empty fetched note replaces the field; on failure or an empty note
                // the field stays as it is and no toast appears.
                if(!notes.equals("")) {
                    note.setText(notes);
                }
            }
            hideDialog();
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
        button.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        // The cancel button uses the secondary colour, while save uses the primary one.
        cancel.setBackgroundColor(Color.parseColor(loginManager.getSecondaryColor()));
    }
}
