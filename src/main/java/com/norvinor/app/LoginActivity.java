/*
 * Signs a user in against the server and sends them on to the next screen. The click handler
 * copies the form into the username and password fields, which the background task then reads, so
 * those fields must be set before the task runs. The task encrypts the password, posts it, and on
 * success stores the returned profile in the LoginManager session. onPostExecute, back on the UI
 * thread, shows the resulting message and picks the next screen from login_flag.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Utils.AESCrypt;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.Syncing;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The first screen. A signed-in user goes straight on to MainActivity; anyone else sees the user
 * agreement and then signs in with login id and password. A user whose password must be changed
 * (login_flag "0") goes on to ChangePasswordActivity before the login flag is set.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText inputUsername, inputPassword;
    private MaterialButton loginButton;
    private TextView forgotPassword, forgotUsername;
    private ProgressDialog pDialog;
    private LoginManager session;
    private ConnectionDetector cd;
    private HttpJsonParser parser;
    private AESCrypt aesCrypt;
    private String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new LoginManager(getApplicationContext());
        // Checked before setContentView, so a signed-in user never inflates the login layout; the
        // return keeps the rest of onCreate from running on a finishing activity.
        if (session.isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        inputUsername = findViewById(R.id.login_username);
        inputPassword = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        forgotPassword = findViewById(R.id.forgot_password);
        forgotUsername = findViewById(R.id.forgot_username);
        // One dialog serves every login attempt; because it cannot be cancelled, the user cannot
        // dismiss it while the request is running.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        cd = new ConnectionDetector(this);
        parser = new HttpJsonParser();
        aesCrypt = new AESCrypt();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login id is trimmed; the password is taken exactly as typed, spaces
                // included.
                username = inputUsername.getText().toString().trim();
                password = inputPassword.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.provide_login_credential, Toast.LENGTH_LONG).show();
                } else if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                } else {
                    // A new task is created on each click because an AsyncTask instance can be
                    // executed only once.
                    new login().execute();
                }
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                finish();
            }
        });
        forgotUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotUsernameActivity.class));
                finish();
            }
        });

        // Shown each time the form is reached, after all listeners are attached.
        new UserAgreementDialog(this).show();
    }

    private class login extends AsyncTask<Void, Void, UserEntries> {
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(R.string.label_login_pgrs);
            pDialog.show();
        }

        @Override
        protected UserEntries doInBackground(Void... voids) {
            UserEntries user = new UserEntries();
            HashMap<String, String> params = new HashMap<>();
            params.put("login_id", username);
            try {
                // The password leaves the device only as the hex string of its AES encryption, not
                // as typed.
                params.put("password", AESCrypt.bytesToHex(aesCrypt.encrypt(password)));
                // optJSONObject returns null when there is no "data" object, so the next line then
                // throws and the catch reports a login problem.
                JSONObject data = parser.makeHttpRequest(Constants.URL_LOGIN, "POST", params).optJSONObject("data");
                user.error = data.optBoolean("error");
                String message = data.optString("message");
                if (user.error) {
                    // Only the server message "error2" gets its own text; every other error
                    // message shows the generic login error.
                    user.message = getString(message.equals("error2") ? R.string.company_deactive : R.string.error_login);
                    return user;
                }
                // getJSONObject throws when user_details is missing, which also ends in the catch
                // below.
                JSONObject profile = data.getJSONObject("user_details");
                user.login_flag = profile.optString("login_flag");
                Syncing.storeProfile(session, profile);
                // a new user's data is fetched by the first sync on the home screen
                session.setFirstTimeSync(false);
                user.message = getString(R.string.success_login);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception thrown above ends as an error carrying the generic login-problem
                // message.
                user.error = true;
                user.message = getString(R.string.login_problem);
            }
            return user;
        }

        @Override
        protected void onPostExecute(UserEntries user) {
            // Closed before routing, so the dialog is gone before finish() runs.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), user.message, Toast.LENGTH_LONG).show();
            if (user.error) {
                return;
            }
            // login_flag is read only when error is false, so it came from the profile; optString
            // gives "" for a missing flag, which takes the else branch.
            if (user.login_flag.equals("0")) {
                // setLogin is not called on this path, so the session is not yet marked as logged
                // in.
                startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));
            } else {
                session.setLogin(true);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
            finish();
        }
    }
}
