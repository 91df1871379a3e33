/*
 * Displays a certificate PDF downloaded for the current user. onCreate sets up the toolbar and
 * status bar colour, then builds the download URL from the intent's offering id and mode plus the
 * stored user id. It starts a background task that fetches the stream off the main thread. That
 * task hands the result to onPostExecute, which either feeds it to the PDF view or shows an error
 * toast.
 */
package com.norvinor.app;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ViewCertificateActivity extends AppCompatActivity {

    PDFView pdfView;
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_certificate);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_certificate);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before uiChanges, which reads the primary colour from it, and before the user id
        // is read.
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        uiChanges();
        String offeringid = getIntent().getStringExtra("offering_id");
        String userId = loginManager.getUserId();


        pdfView = (PDFView) findViewById(R.id.pdf1);

        String url;
        String mode = getIntent().getStringExtra("mode");
        // Mode "l" selects the learning-path certificate endpoint, and any other value uses the
        // regular one. For offering id 42 and user id 7, the query appended to either base is
        // id=42&uid=7.
        if (mode.equals("l")) {
            url = Constants.VIEW_LEARNINGPATH_CERTIFICATE_URL + "id=" + offeringid + "&uid=" + userId;
        } else {
            url = Constants.VIEW_CERTIFICATE_URL + "id=" + offeringid + "&uid=" + userId;
        }
        new RetrivePDFfromUrl().execute(url);

    }

    private void uiChanges() {
        // The stored colour string, for example "#3F51B5", is parsed with Color.parseColor and
        // applied to the status bar.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
    }


    /**
     * Runs the download in doInBackground, then delivers the resulting stream to onPostExecute on
     * the main thread.
     */
    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Only HTTP 200 yields a stream; any other status disconnects and leaves the
                // result null, which onPostExecute reports as a load error.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                // A network failure also yields null, so both failure kinds reach the same error
                // toast.
                e.printStackTrace();
                return null;

            }
            return inputStream;

        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null) {
                Toast.makeText(ViewCertificateActivity.this, R.string.error_loading_certificate, Toast.LENGTH_LONG).show();
                return;
            }
            // The open stream goes to the PDF view, which reads the document from it.
            pdfView.fromStream(inputStream).load();
        }
    }
}
