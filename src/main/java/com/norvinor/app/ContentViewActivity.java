/*
 * Shows one piece of course content in a WebView or a PDFView, chosen by the content type read
 * from `of`, and reports time spent and progress to the server. onCreate configures the WebView
 * and, when online, starts contentStatusCheck; its onPostExecute either shows the purge error view
 * or branches by content type, sometimes through scorm_result, xapi_result or RetrivePDFfromUrl,
 * which build the final URL or stream. CustomWebViewClient.onPageFinished then runs a script
 * chosen by the shared `type` field, using `urlString` set earlier in that chain. A timer thread
 * counts seconds into `count[0]` between onResume and onPause, and onStop sends that count through
 * putContentTime or runs syncAssignmentAndTrack. Both store the returned rows through
 * databaseHelper.
 */
package com.norvinor.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.norvinor.app.Utils.Syncing;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between the lifecycle callbacks, the WebView callbacks and the
 * AsyncTask inner classes, which read and write them directly instead of passing values along.
 */
public class ContentViewActivity extends AppCompatActivity {
    WebView webView;
    HttpJsonParser parser;
    OfferingEntries of;
    DatabaseHelper databaseHelper;
    Syncing syncing;
    ErrorView error_view_content_perge;
    /**
     * Created once in onCreate; each task appends parsed rows to one of these lists and then hands
     * the whole list to databaseHelper.
     */
    ArrayList<HashMap<String, String>> data_content_track, data_xapi_track, data_course_assignment;
    /**
     * Bound to the main thread's looper in onCreate; it runs the self-reposting RptUpdater, and
     * onDestroy clears every pending post on it.
     */
    private Handler repeatUpdateHandler;
    /**
     * Incremented once per second by RptUpdater from the moment non-purged content starts loading.
     */
    public int mValue;
    /**
     * Locale persisted when the activity was created; onResume compares it with the current
     * persisted locale to decide whether to recreate.
     */
    private String initialLocale;
    ConnectionDetector cd;
    /**
     * Layout progress bar, hidden by onPageFinished, by a finished PDF load or by a failed PDF
     * fetch.
     */
    ProgressBar pDialog;
    /**
     * end_date is copied from `of` just before a player URL is built; result1 holds the "Y" or "N"
     * flag sent as the rslt parameter.
     */
    String end_date = "", result1 = "";
    LoginManager loginManager;
    /**
     * Id looked up by content detail id; for content types 5 and 6 a value of 0 means the start
     * page is loaded directly instead of through scorm_result.
     */
    int s_id = 0;
    /**
     * urlString is the last content URL built and is reused by the type 3 init script; index_path
     * is the content path with its extension removed.
     */
    String urlString = "", index_path = "";
    /**
     * Modal wait dialog; updateVideoPrevStatusTask replaces it with a fresh instance each run, and
     * onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog pDialog1;
    /**
     * A one-element final array so the anonymous Runnable in onResume can change it; it holds
     * whole seconds counted while resumed, is reset in onStart and is sent as total_time.
     */
    public final int count[] = {0};
    /**
     * A new thread is created in every onResume and interrupted in onPause.
     */
    private Thread timer;
    /**
     * "0" means the page has not reported a value through receiveValueFromJs; in that case
     * putContentTime falls back to the stored value.
     */
    public String time_diff = "0";
    StatusBarColorchange statusBarColorchange;
    Boolean isInternetPresent = false;
    /**
     * Selects the script onPageFinished runs: 1 for the document viewer, 2 for audio, 3 for the
     * video asset page; 0 runs nothing.
     */
    int type = 0;
    PDFView pdfView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before anything else so onResume can detect a locale change made while this
        // screen was in the background.
        initialLocale = LocaleHelper.getPersistedLocale(this);
        // FLAG_SECURE keeps the window out of screenshots and recordings and hides its contents in
        // the recent apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_content_view);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        // Must run after loginManager and statusBarColorchange are created, because uiChanges
        // reads from both.
        uiChanges();
        of = new OfferingEntries();
        pDialog = findViewById(R.id.pDialog);
        // Created here so the isShowing check in onDestroy has an object even if no task ever
        // replaced it.
        pDialog1 = new ProgressDialog(this);
        pDialog1.setTitle(R.string.label_wait);
        parser = new HttpJsonParser();
        databaseHelper = new DatabaseHelper(this);
        syncing = new Syncing(this);
        cd = new ConnectionDetector(this);
        webView = findViewById(R.id.web_view);
        error_view_content_perge = findViewById(R.id.error_view_content_perge);
        pdfView = (PDFView) findViewById(R.id.idPDFView);
        repeatUpdateHandler = new Handler();
        // Handles link navigation and the scripts run after each page finishes loading.
        webView.setWebViewClient(new CustomWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is required for the injected scripts in onPageFinished and for the init call
        // on the video asset page.
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network rather than serve a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setSaveFormData(false);
        webSettings.setBuiltInZoomControls(true);

        // Shows page alert() calls as a native dialog that cannot be cancelled; result.confirm()
        // lets the page's alert call return, and returning true tells the WebView the alert was
        // handled. The audio branch later replaces this client with a plain WebChromeClient.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                new AlertDialog.Builder(ContentViewActivity.this)
                        .setTitle("javaScript dialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }
        });

        // Hardware layer on KitKat (API 19) and later, software layer on older releases.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

            // The lists must exist before any task runs, since every task appends to them.
            data_content_track = new ArrayList<>();
            data_xapi_track = new ArrayList<>();
            data_course_assignment = new ArrayList<>();
            // Offline, only a toast is shown and nothing is loaded, so the layout keeps its
            // initial visibility.
            if (!cd.isConnectingToInternet()) {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            } else {
                // Starts the loading chain; every content branch is reached from its
                // onPostExecute.
                new contentStatusCheck().execute();
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Loading a blank page after finishing stops any media or script still running in the
        // current page.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A locale changed elsewhere while paused forces a recreate, so the resources are reloaded
        // in the new language.
        if(initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(ContentViewActivity.this))) {
            ContentViewActivity.this.recreate();
        }
        // A fresh Thread is needed each time because onPause interrupts the previous one and a
        // Thread cannot be started twice.
        timer = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        // Sleeps one second, then posts the increment to the UI thread, so
                        // count[0] is only written on the main thread; staying resumed for 75
                        // seconds yields 75, sent later as "00:01:15".
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                count[0]++;
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread; one arriving between
                        // sleeps is caught by the isInterrupted loop check.
                        return;
                    }
                }
            }
        };
        timer.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start but not on resume, so pause and resume cycles within one start keep
        // adding to the same total.
        count[0] = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume always runs before onPause, so timer is set here; interrupting stops the
        // per-second count.
        timer.interrupt();
    }

    protected void onStop() {
        super.onStop();
        // Progress is only sent when online; nothing is queued when offline.
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent) {
            // Skipped entirely when databaseHelper reports this offering as outdated ("Y").
            if (!databaseHelper.getOutdatestatus(of.getOffering_id()).equals("Y")) {
                // Online content whose overall result is still the text "null" or "awaited"
                // reports viewing time; otherwise content types 5 and 9 only pull fresh assignment
                // and track rows.
                if (of.getOnline().equals("Y") && ((databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")) || (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited")))) {
                    new putContentTime().execute();
                } else if ((of.getContent_type() == 5) || (of.getContent_type() == 9)) {
                    new syncAssignmentAndTrack().execute();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the RptUpdater chain, which would otherwise keep reposting
        // itself after the activity is gone.
        repeatUpdateHandler.removeCallbacksAndMessages(null);
        // Dismissing here avoids a dialog window outliving its activity.
        if (pDialog1.isShowing())
            pDialog1.dismiss();
        // Blanks the page so any media or script in it stops.
        webView.loadUrl("about:blank");
    }

    /**
     * Each run increments mValue and posts a new instance 1000 ms later, so the loop continues
     * until onDestroy clears repeatUpdateHandler.
     */
    class RptUpdater implements Runnable {
        @Override
        public void run() {
            increment();
            int startTime = 1000;
            repeatUpdateHandler.postDelayed(new RptUpdater(), startTime);
        }
    }

    public void increment(){
        mValue++;
    }

    private void value_assign(String value) {
        time_diff = value;
    }

    /**
     * Splits a second count into hours, minutes and seconds: 3725 gives sec 5, mins 62, hrs 1,
     * then mins 2, so "01:02:05"; hours do not wrap, and 100 hours or more prints three digits.
     */
    private String convertSeconds(int seconds) {
        int sec = seconds % 60;
        int mins = seconds/60;
        int hrs = mins/60;
        mins = mins % 60;
        String ret = String.format("%02d:%02d:%02d",hrs,mins,sec);
        return ret;
    }

    /**
     * Converts "HH:mm:ss" to a whole-second count as a string, for example "00:02:30" to "150".
     */
    public String ConvertTimeSec(String timeString1) {
        String no_sec = "";
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Date date1 = null;
        try {
            // Parsing midnight with the same formatter means the time-zone offset applied to both
            // dates cancels in the subtraction.
            date1 = format.parse("00:00:00");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date date2 = null;
        try {
            date2 = format.parse(timeString1);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        long difference = 0;
        assert date1 != null;
        assert date2 != null;
        // If either parse failed its date is still null and, unless assertions are enabled, this
        // subtraction throws NullPointerException.
        difference = date2.getTime() - date1.getTime();
        difference = difference / 1000;
        no_sec = Long.toString(difference);
        return no_sec;
    }

    private void uiChanges() {
        // Color.parseColor throws IllegalArgumentException if the stored primary color is not a
        // colour string it understands.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
    }

    /**
     * Exposed to page script as "app" only by the type 1 branch before it loads the video asset
     * page; its methods are called by the WebView on a background thread, not the UI thread.
     */
    public class WebViewJavaScriptInterface {
        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void receiveValueFromJs(String value) {
            // Stores the page's raw value in time_diff; once that is no longer "0", putContentTime
            // sends it instead of the stored value.
            value_assign(value);
        }

        @JavascriptInterface
        public void updateVideoEnded() {
            // Acts only while the overall result is still "null" or "awaited" and the stored
            // previous status is "null" or empty.
            if ((databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")) || (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited"))) {
                if ((databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), of.getContentdtl_id()).equals("null")) || (databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), of.getContentdtl_id()).equals(""))) {
                    // AsyncTask.execute must be called on the UI thread, and this method runs on a
                    // WebView background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new updateVideoPrevStatusTask().execute();
                        }
                    });
                }
            }
        }
    }

    private class updateVideoPrevStatusTask extends AsyncTask<Void, Void, Void> {
        String message = "";
        Boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog per run, cancellable off, so the user waits until onPostExecute
            // dismisses it.
            pDialog1 = new ProgressDialog(ContentViewActivity.this);
            pDialog1.setTitle(R.string.label_wait);
            pDialog1.setCancelable(false);
            pDialog1.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id", of.getOffering_id());
            param.put("user_id", loginManager.getUserId());
            param.put("contentdtl_id", of.getContentdtl_id());
            try {
                // Sends the offering, user and content detail ids; the response's data object
                // carries error, message and the refreshed content_track rows.
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_PUT_PREV_STATUS, "GET", param);
                JSONObject jsonResponse = jsonObject.optJSONObject("data");
                error = jsonResponse.optBoolean("error");
                message = jsonResponse.optString("message");
                if (!error) {
                    JSONArray jsonArray = jsonResponse.optJSONArray("content_track");
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject obj = jsonArray.getJSONObject(a);
                        String offering_id = obj.optString("offering_id");
                        String user_id = obj.optString("user_id");
                        String contentdtl_id = obj.optString("contentdtl_id");
                        String completed = obj.optString("completed");
                        String total_time = obj.optString("total_time");
                        String content_progress = obj.optString("content_progress");
                        String prev_status = obj.optString("prev_status");
                        String last_viewed_ts = obj.optString("last_viewed_ts");
                        String last_downloaded_ts = obj.optString("last_downloaded_ts");
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("offering_id", offering_id);
                        map1.put("user_id", user_id);
                        map1.put("contentdtl_id", contentdtl_id);
                        map1.put("completed", completed);
                        map1.put("total_time", total_time);
                        // Read straight from the response, unlike the other fields that go through
                        // locals first.
                        map1.put("time_diff", obj.optString("time_diff"));
                        map1.put("content_progress", content_progress);
                        map1.put("prev_status", prev_status);
                        map1.put("last_viewed_ts", last_viewed_ts);
                        map1.put("last_downloaded_ts", last_downloaded_ts);
                        data_content_track.add(map1);
                    }
                    // Stored only when the server reports no error.
                    databaseHelper.addContentTrack(data_content_track);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a missing data object or array causing a
                // NullPointerException, turns into the generic error message.
                error = true;
                message = getResources().getString(R.string.error_in_exception1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Shows either the server's message or the generic error, then closes the wait dialog
            // in both cases.
            Toast.makeText(ContentViewActivity.this, message, Toast.LENGTH_SHORT).show();
            pDialog1.dismiss();
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Removing the "app" bridge before loading any URL outside the bundled assets keeps
            // the newly loaded page from calling it.
            if (url == null || !url.startsWith("file:///android_asset/")) {
                view.removeJavascriptInterface("app");
            }
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * Load errors get no handling here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden after any page load finishes, whatever the type.
            pDialog.setVisibility(View.GONE);
            // Type 1 hides the first element carrying that exact class list, then reveals the
            // WebView that the type 4 branch hid before loading.
            if(type == 1) {
                webView.loadUrl(   "javascript:(function() { " +
                        "document.getElementsByClassName('ndfHFb-c4YZDc-GSQQnc-LgbsSe ndfHFb-c4YZDc-to915-LgbsSe VIpgJd-TzA9Ye-eEGnhe ndfHFb-c4YZDc-LgbsSe')[0].style.display='none'; " +
                        "})()");
                webView.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                // Type 2 starts the first audio element of the page built by the audio branch.
                webView.loadUrl(   "javascript:(function() { " +
                        "document.getElementsByTagName('audio')[0].play(); " +
                        "})()");
            } else if (type == 3) {
                // Type 3 passes the content URL, a start offset and a play flag to the page's init
                // function.
                String time_difference, play_status = "Yes";
                if(databaseHelper.getOutdatestatus(of.getOffering_id()).equals("Y")) {
                    // An outdated offering always starts from "0" instead of the stored value.
                    time_difference = "0";
                } else {
                    time_difference = databaseHelper.gettime_diff(of.getOffering_id(), loginManager.getUserId(), of.getContentdtl_id());
                }

                // play_status becomes "No" only while the overall result is "null" or "awaited"
                // and this content is not yet marked completed "Y".
                if ((databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")) || (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited"))) {
                    if (!databaseHelper.getCompletedcontent(of.getOffering_id(), loginManager.getUserId(), of.getContentdtl_id()).equals("Y"))
                        play_status = "No";
                }
                webView.loadUrl("javascript:init('" + urlString + "','" + time_difference + "','" + play_status + "')");
            }
        }
    }

    private class contentStatusCheck extends  AsyncTask<Void, Void, String> {
        boolean error = false;
        String message= "", status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {

            HashMap<String, String> param = new HashMap<>();
            // The status is checked per content detail id before anything is shown.
            param.put("contentdtl_id",of.getContentdtl_id());
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_CHECK_CONTENT_STATUS, "GET", param);
                JSONObject jsonResponse = jsonObject.optJSONObject("data");
                JSONArray jsonArray = jsonResponse.optJSONArray("content_status");

                // Only the last entry's status is kept; an empty array leaves status as "".
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject obj = jsonArray.getJSONObject(a);
                    status = obj.optString("status");
                }

            } catch (Exception e) {
                // A missing data object or array throws inside this try and lands here, so the
                // failure shows as a toast in onPostExecute.
                e.printStackTrace();
                error = true;
                message = getString(R.string.error_in_exception1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            if(!error) {
                // "Perge" replaces the content with the error view; any other value, including "",
                // goes on to load the content.
                if (status.equals("Perge")) {
                    pDialog.setVisibility(View.GONE);
                    error_view_content_perge.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    try {
                        // Starts the once-per-second RptUpdater loop for the remaining content
                        // types.
                        repeatUpdateHandler.post(new RptUpdater());

                        if((of.getContent_type() == 5)  || (of.getContent_type() == 6)) {
                            of.setScorm_or_video(1);
                            String content_dtl_id = of.getContentdtl_id();
                            String content_path = of.getContent_path();
                            // Drops the extension, so "pkg/course.zip" becomes "pkg/course"; a
                            // path with no '.' makes substring throw, the outer catch takes it,
                            // and nothing loads.
                            index_path = content_path.substring(0, content_path.lastIndexOf('.'));
                            String start_page = databaseHelper.getStartPage(content_dtl_id);
                            s_id = databaseHelper.getScorm_id(content_dtl_id);
                            // With no stored id the start page is loaded straight from
                            // CONTENT_PATH; otherwise scorm_result fetches a result first and
                            // builds the player URL.
                            if(s_id == 0) {
                                webView.setVisibility(View.VISIBLE);
                                urlString = Constants.CONTENT_PATH + of.getCourse_id() + "/" + of.getLesson_id() + "/" + of.getContent_id() + "/" + index_path + "/" + start_page;
                                webView.loadUrl(urlString);
                            } else {
                                new scorm_result().execute();
                            }
                        } else if(of.getContent_type() == 9) {
                            of.setScorm_or_video(1);
                            String content_dtl_id = of.getContentdtl_id();
                            String content_path = of.getContent_path();
                            index_path = content_path.substring(0, content_path.lastIndexOf('.'));
                            // Type 9 always goes through xapi_result, even when the looked-up id
                            // is 0.
                            s_id = databaseHelper.getXapi_id(content_dtl_id);
                            new xapi_result().execute();
                        } else if(of.getContent_type() == 7) {
                            webView.setVisibility(View.VISIBLE);
                            String link_type = of.getLink_type();
                            // YouTube and Vimeo links are wrapped in an iframe string and the
                            // regex pulls the src back out, so the loaded URL is the embed address
                            // with web_link appended; both force landscape.
                            if (link_type.equals("YouTube")) {
                                String iframe = "<iframe src=\"https://www.youtube.com/embed/"+of.getWeb_link()+"\" width=\"100%\" height=\"100%\" allow=\"autoplay; encrypted-media\" frameborder=\"0\" allowfullscreen></iframe>";
                                ContentViewActivity.this.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                Matcher matcher = Pattern.compile("src=\"([^\"]+)\"").matcher(iframe);
                                matcher.find();
                                String urls =  matcher.group(1);
                                webView.loadUrl(urls);
                            } else if (link_type.equals("Vimeo")) {
                                String iframe = "<iframe src=\"https://player.vimeo.com/video/"+of.getWeb_link()+"\" frameborder=\"0\" width=\"100%\" height=\"100%\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>";
                                ContentViewActivity.this.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                Matcher matcher = Pattern.compile("src=\"([^\"]+)\"").matcher(iframe);
                                matcher.find();
                                String urls =  matcher.group(1);
                                try {
                                    // validates the link before loading it
                                    new URL(urls);
                                    webView.loadUrl(urls);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            } else if(link_type.equals("SlideShare")) {
                                String urls = "https://www.slideshare.net/slideshow/embed_code/key/"+of.getWeb_link();
                                System.out.print(urls);
                                webView.loadUrl(urls);
                            } else if (link_type.equals("Scribd")) {
                                String urls = "https://www.scribd.com/embeds/"+of.getWeb_link()+"/content";
                                webView.loadUrl(urls);
                            } else if(link_type.equals("Wikipedia")){
                                String urls = "https://en.wikipedia.org/w/index.php?printable=yes&title="+of.getWeb_link();
                                webView.loadUrl(urls);
                            } else if ((link_type.equals("Others"))){
                                String urls = of.getWeb_link();
                                webView.loadUrl(urls);
                            }
                        } else if (of.getContent_type() == 1) {
                            of.setScorm_or_video(1);
                            webView.setVisibility(View.VISIBLE);
                            if (of.getOnline().equals("Y")) {
                                urlString = Constants.CONTENT_PATH + of.getCourse_id() + "/" + of.getLesson_id() + "/" + of.getContent_id() + "/" + of.getContent_path();
                                // Type 3 makes onPageFinished call init with urlString once
                                // video.html has loaded.
                                type = 3;
                                // The bridge is added before loadUrl so the asset page can call
                                // it; shouldOverrideUrlLoading removes it again on any navigation
                                // away from the assets.
                                webView.addJavascriptInterface(new WebViewJavaScriptInterface(ContentViewActivity.this), "app");
                                webView.loadUrl("file:///android_asset/video.html");
                            }
                        } else if (of.getContent_type() == 2) {
                            webView.setVisibility(View.VISIBLE);
                            if (of.getOnline().equals("Y")) {
                                urlString = Constants.CONTENT_PATH + of.getCourse_id() + "/" + of.getLesson_id() + "/" + of.getContent_id() + "/" + of.getContent_path();
                                type = 2;
                                // The audio page is built inline and loaded with loadData; type 2
                                // makes onPageFinished start playback.
                                String htmlData = "<audio controls controlslist='nodownload' class='audio' width=\"100%\"><source src='" + urlString + "'></audio>";
                                // Replaces the alert-handling client set in onCreate, so alerts on
                                // this page are no longer shown by onJsAlert.
                                webView.setWebChromeClient(new WebChromeClient());
                                webView.loadData(htmlData, "text/html", "UTF-8");
                            }
                        } else if (of.getContent_type() == 3) {
                            webView.setVisibility(View.VISIBLE);
                            if (of.getOnline().equals("Y")) {
                                urlString = Constants.CONTENT_PATH + of.getCourse_id() + "/" + of.getLesson_id() + "/" + of.getContent_id() + "/" + of.getContent_path();
                                webView.loadUrl(urlString);
                            }
                        } else if (of.getContent_type() == 4) {
                            if (of.getOnline().equals("Y")) {
                                String extension = of.getContent_path().trim();
                                // The extension is taken from the last '.', so "notes.pdf" gives
                                // ".pdf"; the comparison is case-sensitive, and ".PDF" goes to the
                                // viewer branch.
                                String ext = extension.substring(extension.lastIndexOf("."));
                                if(ext.equals(".pdf")) {
                                    urlString = Constants.CONTENT_PATH + of.getCourse_id() + "/" + of.getLesson_id() + "/" + of.getContent_id() + "/" + of.getContent_path();
                                    // PDFs are fetched as a stream and shown in pdfView, and the
                                    // WebView stays as it was.
                                    new RetrivePDFfromUrl().execute(urlString);
                                } else {
                                    urlString = Constants.CONTENT_PATH + of.getCourse_id() + "/" + of.getLesson_id() + "/" + of.getContent_id() + "/" + of.getContent_path();
                                    // Other documents open through the viewer with the WebView
                                    // hidden; type 1 makes onPageFinished reveal it after the
                                    // script runs.
                                    type = 1;
                                    webView.setVisibility(View.GONE);
                                    webView.loadUrl("https://docs.google.com/viewer?url=" + urlString + "&embedded=true");
                                }
                            }
                        }
                        // Returning true consumes every long press, so the WebView's own
                        // long-press handling never runs.
                        webView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                    } catch (Exception e) {
                            // Any exception from the branches above is only printed, and the
                            // screen stays as it was.
                            e.printStackTrace();
                    }
                }
            } else {
                // Shown when the status request itself failed; no content is loaded.
                Toast.makeText(ContentViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private class scorm_result extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id",of.getOffering_id());
            param.put("user_id",loginManager.getUserId());
            // s_id was set by contentStatusCheck before this task was started.
            param.put("scorm_id",String.valueOf(s_id));
            String result2 = "";
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_GET_RESULT_SCORM, "GET", param);
                JSONObject jsonResponse = jsonObject.optJSONObject("data");
                JSONArray jsonArray1 = jsonResponse.optJSONArray("result");
                // Only the last entry's result is kept; a failed request leaves result2 as "",
                // which counts as not passed.
                for (int b = 0; b < jsonArray1.length(); b++) {
                    JSONObject obj1 =jsonArray1.optJSONObject(b);
                    result2 = obj1.optString("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An overall result other than "null" or "awaited" sets the flag to "Y" regardless of
            // this result; otherwise only "Passed" or "Completed" in either shown capitalisation
            // do.
            if((databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")) || (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited"))) {
                if (!(result2.equals("Passed") || result2.equals("Completed") || result2.equals("passed") || result2.equals("completed"))) {
                    result1 = "N";
                } else {
                    result1 = "Y";
                }
            } else {
                result1 = "Y";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            webView.setVisibility(View.VISIBLE);
            end_date = of.getEnd_date();
            // The player URL carries the ids, end date, result flag and a relative content path
            // ending in "/", for example course 3, lesson 7, content 12 and index_path "pkg" give
            // path=3/7/12/pkg/.
            urlString = Constants.SCORM_PATH+"?scorm_id="+s_id+"&contentdtl_id="+of.getContentdtl_id()+"&oid="+of.getOffering_id()+"&uid="+loginManager.getUserId()+"&end_date="+end_date+"&rslt="+result1+"&path="+of.getCourse_id()+"/"+of.getLesson_id()+"/"+of.getContent_id()+"/"+ index_path + "/";
            webView.loadUrl(urlString);
        }
    }

    private class xapi_result extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id",of.getOffering_id());
            param.put("user_id",loginManager.getUserId());
            // Same request shape as scorm_result but keyed by xapi_id against the xAPI result
            // endpoint.
            param.put("xapi_id",String.valueOf(s_id));
            String result = "";
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_GET_RESULT_XAPI, "GET", param);
                JSONObject jsonResponse = jsonObject.optJSONObject("data");
                JSONArray jsonArray = jsonResponse.optJSONArray("result");
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject obj = jsonArray.optJSONObject(a);
                    result = obj.optString("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same flag rule as scorm_result: "Y" once the overall result is settled, otherwise
            // only for a passed or completed result.
            if((databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")) || (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited"))) {
                if (!(result.equals("Passed") || result.equals("Completed") || result.equals("passed") || result.equals("completed"))) {
                    result1 = "N";
                } else {
                    result1 = "Y";
                }
            } else {
                result1 = "Y";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            webView.setVisibility(View.VISIBLE);
            end_date = of.getEnd_date();
            // Same as the SCORM player URL plus coid, the course id, before path.
            urlString = Constants.XAPI_PATH+"?xapi_id="+s_id+"&contentdtl_id="+of.getContentdtl_id()+"&oid="+of.getOffering_id()+"&uid="+loginManager.getUserId()+"&end_date="+end_date+"&rslt="+result1+"&coid="+of.getCourse_id()+"&path="+of.getCourse_id()+"/"+of.getLesson_id()+"/"+of.getContent_id()+"/"+ index_path + "/";
            webView.loadUrl(urlString);
        }
    }

    private class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);
                // The connection is cast to HttpsURLConnection, so the URL is expected to use
                // https.
                urlConnection = (HttpsURLConnection) url.openConnection();
                // On 200 the connection stays open because PDFView reads the returned stream
                // later; any other code disconnects and null is returned.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            }catch (IOException e){
                e.printStackTrace();
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // A null stream hides the progress bar and shows the generic error toast instead of
            // loading.
            if (inputStream == null) {
                pDialog.setVisibility(View.GONE);
                Toast.makeText(ContentViewActivity.this, R.string.error_in_exception1, Toast.LENGTH_SHORT).show();
                return;
            }
            pdfView.fromStream(inputStream).load();
            pdfView.setVisibility(View.VISIBLE);
            pDialog.setVisibility(View.GONE);
        }
    }

    private class putContentTime extends AsyncTask<Void, Void, String> {
        Boolean error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // When the page never reported a value, the stored one is used, for example "00:02:30"
            // becomes "150"; an empty or "null" stored value gives "0".
            if("0".equals(time_diff)) {
                if (databaseHelper.gettime_diff(of.getOffering_id(), loginManager.getUserId(), of.getContentdtl_id()) != null) {
                    String time_diff1 = databaseHelper.gettime_diff(of.getOffering_id(), loginManager.getUserId(), of.getContentdtl_id());
                    if (time_diff1.isEmpty() || time_diff1.equals("null")) {
                        time_diff = "0";
                    } else {
                        time_diff = ConvertTimeSec(time_diff1);
                    }
                }
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id", of.getOffering_id());
            param.put("user_id", loginManager.getUserId());
            param.put("contentdtl_id", of.getContentdtl_id());
            // The seconds counted since onStart, formatted by convertSeconds, so 75 is sent as
            // "00:01:15".
            param.put("total_time", String.valueOf(convertSeconds(count[0])));
            param.put("time_diff", time_diff);
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_UPDATE_CONTENT_TIME, "GET", param);
                JSONObject jsonResponse = jsonObject.optJSONObject("data");
                // Assigned before any parsing, so error is never null once this task has reached
                // the request.
                error = jsonResponse.optBoolean("error");
                if (!error) {
                    // Assignment rows are stored first, then content track rows, then the user's
                    // point total; a missing array throws and skips the rest.
                    JSONArray array2 = jsonResponse.optJSONArray("assignments");
                    for (int i=0; i < array2.length(); i++ ) {
                        JSONObject obj2 = array2.optJSONObject(i);
                        String offering_id = obj2.optString("offering_id");
                        String user_id = obj2.optString("user_id");
                        String group_name = obj2.optString("group_name");
                        String result = obj2.optString("result");
                        String score = obj2.optString("score");
                        String completion = obj2.optString("completion");
                        String content_completion = obj2.optString("content_completion");
                        String attended_date = obj2.optString("attended_date");
                        String last_updated_ts = obj2.optString("last_updated_ts");
                        String completion_points = obj2.optString("completion_points");
                        String status = obj2.optString("status");
                        String offering_startdate1 = obj2.optString("offering_startdate");
                        String offering_enddate1 = obj2.optString("offering_enddate");
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("offering_id", offering_id);
                        map1.put("user_id", user_id);
                        map1.put("group_name", group_name);
                        map1.put("attended_date", attended_date);
                        map1.put("result", result);
                        map1.put("score", score);
                        map1.put("completion", completion);
                        map1.put("content_completion", content_completion);
                        map1.put("last_updated_ts", last_updated_ts);
                        map1.put("completion_points", completion_points);
                        map1.put("status", status);
                        map1.put("offering_startdate", offering_startdate1);
                        map1.put("offering_enddate", offering_enddate1);
                        data_course_assignment.add(map1);
                    }
                    databaseHelper.addCourseAssignment(data_course_assignment);
                    JSONArray jsonArray = jsonResponse.optJSONArray("content_track");
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject obj = jsonArray.getJSONObject(a);
                        String offering_id = obj.optString("offering_id");
                        String user_id = obj.optString("user_id");
                        String contentdtl_id = obj.optString("contentdtl_id");
                        String completed = obj.optString("completed");
                        String total_time = obj.optString("total_time");
                        // This local shadows the time_diff field, so the response value goes only
                        // into the map and the field keeps what was sent.
                        String time_diff = obj.optString("time_diff");
                        String content_progress = obj.optString("content_progress");
                        String prev_status = obj.optString("prev_status");
                        String last_viewed_ts = obj.optString("last_viewed_ts");
                        String last_downloaded_ts = obj.optString("last_downloaded_ts");
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("offering_id", offering_id);
                        map1.put("user_id", user_id);
                        map1.put("contentdtl_id", contentdtl_id);
                        map1.put("completed", completed);
                        map1.put("total_time", total_time);
                        map1.put("time_diff", time_diff);
                        map1.put("content_progress", content_progress);
                        map1.put("prev_status", prev_status);
                        map1.put("last_viewed_ts", last_viewed_ts);
                        map1.put("last_downloaded_ts", last_downloaded_ts);
                        data_content_track.add(map1);
                    }
                    databaseHelper.addContentTrack(data_content_track);

                    JSONArray jsonArray2 = jsonResponse.optJSONArray("user_account");
                    for(int a=0;a<jsonArray2.length();a++) {
                        JSONObject j1 = jsonArray2.getJSONObject(a);
                        String total_completion_points = j1.optString("total_completion_points");
                        // With several user_account entries the last one's total wins.
                        loginManager.setTotalCompletionPoints(total_completion_points);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing array, is reported by a toast in onPostExecute.
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            if (Boolean.TRUE.equals(error)) {
                // Uses the application context because this runs after onStop, when the activity
                // may be finishing.
                Toast.makeText(getApplicationContext(), R.string.error_in_exception1, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class syncAssignmentAndTrack extends AsyncTask<Void, Void, String> {
        Boolean error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends only the three ids, with no time values, and stores the returned assignment and
         * content track rows.
         */
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id", of.getOffering_id());
            param.put("user_id", loginManager.getUserId());
            param.put("contentdtl_id", of.getContentdtl_id());

            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_SYNC_ASSIGNMENT_TRACK, "GET", param);
                JSONObject jsonResponse = jsonObject.optJSONObject("data");

            // A missing assignments or content_track array throws and the whole sync stops at that
            // point.
            JSONArray array2 = jsonResponse.optJSONArray("assignments");
        for (int i=0; i < array2.length(); i++ ) {
            JSONObject obj2 = array2.optJSONObject(i);
            String offering_id = obj2.optString("offering_id");
            String user_id = obj2.optString("user_id");
            String group_name = obj2.optString("group_name");
            String result = obj2.optString("result");
            String score = obj2.optString("score");
            String completion = obj2.optString("completion");
            String content_completion = obj2.optString("content_completion");
            String attended_date = obj2.optString("attended_date");
            String last_updated_ts = obj2.optString("last_updated_ts");
            String completion_points = obj2.optString("completion_points");
            String status = obj2.optString("status");
            String offering_startdate = obj2.optString("offering_startdate");
            String offering_enddate = obj2.optString("offering_enddate");
            HashMap<String, String> m = new HashMap<>();
            m.put("offering_id", offering_id);
            m.put("user_id", user_id);
            m.put("group_name", group_name);
            m.put("attended_date", attended_date);
            m.put("result", result);
            m.put("score", score);
            m.put("completion", completion);
            m.put("content_completion", content_completion);
            m.put("last_updated_ts", last_updated_ts);
            m.put("completion_points", completion_points);
            m.put("status", status);
            m.put("offering_startdate", offering_startdate);
            m.put("offering_enddate", offering_enddate);
            data_course_assignment.add(m);
        }
        databaseHelper.addCourseAssignment(data_course_assignment);

        // Parse content Track
        JSONArray jsonArray = jsonResponse.optJSONArray("content_track");
        for (int a = 0; a < jsonArray.length(); a++) {
            // Stored with the same keys putContentTime uses, so both tasks feed addContentTrack
            // the same row shape.
            JSONObject obj = jsonArray.getJSONObject(a);
            String offering_id = obj.optString("offering_id");
            String user_id = obj.optString("user_id");
            String contentdtl_id = obj.optString("contentdtl_id");
            String completed = obj.optString("completed");
            String total_time = obj.optString("total_time");
            // This local shadows the time_diff field, so the response value does not change what
            // putContentTime will send later.
            String time_diff = obj.optString("time_diff");
            String content_progress = obj.optString("content_progress");
            String prev_status = obj.optString("prev_status");
            String last_viewed_ts = obj.optString("last_viewed_ts");
            String last_downloaded_ts = obj.optString("last_downloaded_ts");
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("offering_id", offering_id);
            map1.put("user_id", user_id);
            map1.put("contentdtl_id", contentdtl_id);
            map1.put("completed", completed);
            map1.put("total_time", total_time);
            map1.put("time_diff", time_diff);
            map1.put("content_progress", content_progress);
            map1.put("prev_status", prev_status);
            map1.put("last_viewed_ts", last_viewed_ts);
            map1.put("last_downloaded_ts", last_downloaded_ts);
            data_content_track.add(map1);
        }
        // Runs only if both arrays parsed; an exception anywhere above skips it and is not
        // reported.
        databaseHelper.addContentTrack(data_content_track);
    } catch (Exception e) {
    }
        return null;
}

/**
 * No result is shown to the user, whether the sync succeeded or failed.
 */
@Override
    protected void onPostExecute(String msg) {
            super.onPostExecute(msg);

    }
}
}
