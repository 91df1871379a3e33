/*
 * Lets a user have their username recovered by entering a mobile number. The button handler checks
 * for an empty field and for a connection, then runs a background task that POSTs the number to
 * the forgot-username endpoint. The reply's "message" code is mapped to a localized string, which
 * is shown in a centred Snackbar once the request ends, and a non-cancelable "wait" dialog covers
 * the request. The mobile field is set on the UI thread before the task is started and is read by
 * the task on its worker thread. The back link opens the login screen and finishes this activity.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotUsernameActivity extends AppCompatActivity {
    private MaterialButton fu_button;
    private LinearLayout parent;

    private EditText fu_mobile;

    private TextView fu_back_to_login;
    /**
     * Shared between the click handler, which writes the trimmed input, and doInBackground, which
     * sends it as "mobile_no".
     */
    private String mobile = "";
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;
    private ProgressDialog pDialog;
    private HttpJsonParser parser;

    TextView knest_text, edge_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity is torn down keeps it from being left attached
        // to a destroyed window while a request is still pending.
        hideDialog();
        super.onDestroy();
    }

    private void initView() {
        parent = findViewById(R.id.fu_parent);

        fu_mobile = findViewById(R.id.login_username);

        fu_button = findViewById(R.id.forgot_username);

        fu_back_to_login = findViewById(R.id.login_button);


        cd = new ConnectionDetector(ForgotUsernameActivity.this);
        pDialog = new ProgressDialog(ForgotUsernameActivity.this);
        // Non-cancelable, so the dialog stays until hideDialog runs after the request or when the
        // activity is destroyed.
        pDialog.setCancelable(false);
        parser = new HttpJsonParser();

        knest_text = findViewById(R.id.knest_text);
        edge_text = findViewById(R.id.edge_text);

        knest_text.setMovementMethod(LinkMovementMethod.getInstance());
        edge_text.setMovementMethod(LinkMovementMethod.getInstance());

        fu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  hide soft keyboard after click
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard can only be hidden with a window token from a focused view, so the
                // call is skipped when nothing has focus.
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                mobile = fu_mobile.getText().toString().trim();
                // After trimming, blank or space-only input shows the error Snackbar and no
                // request is made.
                if (mobile.length() == 0) {
                    showSnackBar(getString(R.string.error_fw_mobile_email));
                } else {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (!isInternetPresent) {
                        showSnackBar(getString(R.string.no_internet));
                    } else {
                        // Each click creates a fresh task, since an AsyncTask may be executed only
                        // once.
                        new ForgotUsernameActivity.forgotUsername().execute();
                    }
                }
            }
        });

        fu_back_to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ForgotUsernameActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    public void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(parent, msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        // Centring uses setTextAlignment on API 17 and later and falls back to horizontal gravity
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            txtv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            txtv.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private class forgotUsername extends AsyncTask<Void, Void, UserEntries> {
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(R.string.label_wait);
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected UserEntries doInBackground(Void... voids) {
            String urlPath = Constants.URL_FORGOT_USERNAME;
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_no", mobile);

            JSONObject obj = null;
            UserEntries userEntries = new UserEntries();

            try {
                obj = parser.makeHttpRequest(urlPath, "POST", params);
                // A null response or a missing "data" object makes the following call throw, so
                // the catch branch returns error true with the generic exception string.
                JSONObject feedback = obj.optJSONObject("data");
                boolean error = feedback.optBoolean("error");
                String message1 = feedback.optString("message");

                userEntries.error = error;

                // Codes map to strings as written here: "error2" uses error_forgot_password3 and
                // "error3" uses error_forgot_username, which differs from the password screen; an
                // unlisted code leaves message unset by this code.
                if (message1.equals("success1")) {
                    userEntries.message = getString(R.string.success_forgot_username);
                } else if (message1.equals("error1")) {
                    userEntries.message = getString(R.string.error_forgot_password1);
                } else if (message1.equals("error2")) {
                    userEntries.message = getString(R.string.error_forgot_password3);
                } else if (message1.equals("error3")) {
                    userEntries.message = getString(R.string.error_forgot_username);
                } else if (message1.equals("error4")) {
                    userEntries.message = getString(R.string.error_forgot_password4);
                }
            } catch (Exception ex) {
                userEntries.error = true;
                userEntries.message = getResources().getString(R.string.error_in_exception1);
                ex.printStackTrace();
            }
            return userEntries;

        }

        @Override
        protected void onPostExecute(UserEntries user) {
            super.onPostExecute(user);
            // The message is shown whatever the error flag says, and the dialog is then dismissed
            // on the UI thread.
            showSnackBar(user.message);
            hideDialog();
        }
    }

}
