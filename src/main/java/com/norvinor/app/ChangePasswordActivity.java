/*
 * Lets a user set a new password. The done button validates the two inputs, and when they pass and
 * a connection exists it starts a background task that encrypts the password with AESCrypt,
 * hex-encodes it and posts it with the user id. On a successful reply the session is marked logged
 * in, a toast confirms it and MainActivity replaces this screen; otherwise a centered snackbar
 * shows the problem. A progress dialog spans the request and is also dismissed when the activity
 * is destroyed. The back key must be pressed twice within two seconds to leave.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Utils.AESCrypt;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    MaterialButton done_button;
    TextView edge_text,knest_text;
    CheckBox box;
    String newpassword,confirmpassword;
    private EditText inputNewPassword, inputConfirmPassword;
    private ProgressDialog pDialog;
    private LoginManager session;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    LinearLayout parent;
    AESCrypt aesCrypt;
    HttpJsonParser parser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        parent=findViewById(R.id.parent);
        inputNewPassword = (EditText) findViewById(R.id.new_password);
        inputConfirmPassword = (EditText) findViewById(R.id.confirm_password);
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request runs; hideDialog closes
        // it in onPostExecute.
        pDialog.setCancelable(false);
        parser=new HttpJsonParser();
        cd=new ConnectionDetector(this);
        session = new LoginManager(getApplicationContext());
        aesCrypt=new AESCrypt();
        done_button=(MaterialButton)findViewById(R.id.done_button);
        knest_text=(TextView)findViewById(R.id.knest_text);
        edge_text=(TextView)findViewById(R.id.edge_text);
        // LinkMovementMethod makes links inside these texts respond to taps.
        knest_text.setMovementMethod(LinkMovementMethod.getInstance());
        edge_text.setMovementMethod(LinkMovementMethod.getInstance());
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus, and its window token would
                // otherwise be read from null.
                if(getCurrentFocus()!=null) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                newpassword = inputNewPassword.getText().toString();
                confirmpassword = inputConfirmPassword.getText().toString();
                // The rule check, the match check and the connection check must all pass before
                // any request starts; the length test matches the pattern's own six-character
                // minimum.
                if (newpassword.length() >= 6 && isValidPassword(newpassword) && newpassword.equals(confirmpassword)) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (!isInternetPresent) {
                        showSnackBar(getString(R.string.no_internet));
                    }else{
                        new changePassword().execute();
                    }
                } else {
                    // When the passwords differ the mismatch message wins, even if the new
                    // password also breaks the rules; only matching but invalid input gets the
                    // rule message.
                    if (!newpassword.equals(confirmpassword))
                    {
                        showSnackBar(getString(R.string.mach_error));
                    }
                    else{
                        showSnackBar(getString(R.string.pw_rule_error));
                    }

                }

            }
        });
    }

    /**
     * Returns true when the whole string has at least one digit, one uppercase and one lowercase
     * letter and six or more characters: Abc123 passes, abc123 fails for lacking an uppercase
     * letter, Ab1 fails on length.
     */
    public static boolean isValidPassword(String newPasword) {

        Pattern pattern;
        Matcher matcher;


        final String PASSWORD_PATTERN = "^(?=.*\\d)(?=.*[A-Z])(?=.*[a-z]).{6,}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(newPasword);

        return matcher.matches();
    }

    /**
     * Sends the new password and converts the server reply, or any failure, into a UserEntries
     * holding an error flag and a message for onPostExecute.
     */
    private class changePassword extends AsyncTask<Void, Void, UserEntries> {

        public changePassword() {

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up before the
            // request begins.
            pDialog.setTitle(R.string.label_updating_password);
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected UserEntries doInBackground(Void... params) {

            HashMap<String, String> arrayList = new HashMap<>();
            arrayList.put("user_id",session.getUserId());
            try {
                // The password travels as hex text of the encrypted bytes; if encryption throws,
                // the failure is only logged and the map is sent without a password entry.
                arrayList.put("password", AESCrypt.bytesToHex(aesCrypt.encrypt(newpassword)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            UserEntries changePasswordEntries=new UserEntries();
            JSONObject jsonObject= null;
            String url=Constants.URL_CONFIRM_PASSWORD;
            try {
                jsonObject = parser.makeHttpRequest(url,"POST",arrayList);
                JSONObject data=jsonObject.optJSONObject("data");
                // optBoolean returns false when the key is missing, so a data object without error
                // counts as success; a missing data object makes this line throw and leads to the
                // catch.
                changePasswordEntries.error = data.optBoolean("error");
                if(changePasswordEntries.error==false) {
                    changePasswordEntries.message = getResources().getString(R.string.success_change_password);
                    // Marks the session logged in only after the server accepts the new password.
                    session.setLogin(true);
                }else{
                    changePasswordEntries.message = getResources().getString(R.string.new_pw_updt_problem);
                }
            } catch (Exception e) {
                // Any request or parsing failure is reported with the same update-problem message
                // as a server-side error.
                changePasswordEntries.error = true;
                changePasswordEntries.message = getResources().getString(R.string.new_pw_updt_problem);
                e.printStackTrace();
            }

            return changePasswordEntries;
        }

        @Override
        protected void onPostExecute(UserEntries success) {
            // On success the next screen starts and this one finishes; on error the user stays
            // here to retry.
            if(success.error==false){
                Toast.makeText(getApplicationContext(),success.message,Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ChangePasswordActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }else{
                showSnackBar(success.message);
            }
            // Dismissed in both branches, after the result has been shown.
            hideDialog();
        }
    }

    // Display Process Dialog
    private void showDialog() {
        // The isShowing checks let both helpers be called repeatedly without showing the dialog
        // twice or dismissing one already closed.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Hide Process Dialog
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-open dialog so it is not left attached to a destroyed window.
        hideDialog();
        super.onDestroy();
    }

    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists from API 17, so older versions center the text with gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.back_press, Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the reset runs there after 2000 ms; a
        // second press before then calls super.onBackPressed and leaves.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
