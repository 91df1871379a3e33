/*
 * Displays a user's result for one course offering. The course name comes from the launching
 * intent, and a background task fetches certificate details for that offering and user from the
 * server. The task stores the last received entry in the shared certificate map and sets medal and
 * error, which onPostExecute then reads on the main thread to show the grade, a badge image or a
 * placeholder, and a view link. Tapping that link while online opens ViewCertificateActivity in
 * mode c for the same offering_id. If no template is returned, the result layout is hidden and an
 * error view says no certificate was found.
 */
package com.norvinor.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateActivity extends AppCompatActivity {

    TextView cert_coursename,id_grade_disp,id_result_disp,id_result1_disp;
    ImageView id_res_img;
    ConnectionDetector cd;
    /**
     * Outcome code written by the background task and read in onPostExecute: 0 means success, 1 a
     * failure while a connection was present, 2 a failure with no connection.
     */
    int error=0;
    HttpJsonParser parser;

    ErrorView errorView;
    LoginManager loginManager;
    String grade=null,template_id=null,grade_type=null,badge_id=null,cut_off=null,gold_file,silver_file,bronze_file;
    StatusBarColorchange statusBarColorchange;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only after
     * doInBackground returns, so the reads see the completed values.
     */
    HashMap<String,String>  certificate;
    ArrayList list;
    LinearLayout lin;
    /**
     * Becomes true only once at least one certificate_det entry is parsed; an empty array or a
     * blank template_id leaves it false and leads to the not-found view.
     */
    boolean medal = false;
    String chk_template_id=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);

        //toolbar Showing
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_certificate);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        errorView=findViewById(R.id.errorview);
        loginManager=new LoginManager(this);
        statusBarColorchange=new StatusBarColorchange(getWindow());
        // Called after loginManager and statusBarColorchange are created, since uiChanges uses
        // both.
        uiChanges();

        //object creation

        parser=new HttpJsonParser();
        cd=new ConnectionDetector(this);
        certificate=new HashMap<>();

        //initialise views
        cert_coursename=findViewById(R.id.cert_coursename);
        id_grade_disp=findViewById(R.id.id_grade_disp);
        id_result_disp=findViewById(R.id.id_result_disp);
        id_result1_disp=findViewById(R.id.id_result1_disp);
        lin=findViewById(R.id.lin);
        id_res_img=findViewById(R.id.id_res_img);

        //setting textview value
        cert_coursename.setText(getIntent().getStringExtra("offering_name"));


        list=new ArrayList();
        id_result1_disp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked at tap time, so the link refuses to open if the device
                // has gone offline since the result loaded.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(CertificateActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {

                    Intent i = new Intent(CertificateActivity.this, ViewCertificateActivity.class);
                    // The viewer receives the same offering_id this screen was launched with, plus
                    // a mode flag set to c.
                    i.putExtra("mode", "c");
                    i.putExtra("offering_id", getIntent().getStringExtra("offering_id"));
                    startActivity(i);
                }
            }
        });
        //start asynctask
        new diplay_Report().execute();
    }

    /**
     * Fetches the certificate details off the main thread and turns them into the medal flag, the
     * certificate map and the error code.
     */
    private class diplay_Report extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request carries the offering from the intent and the logged-in user's id.
            HashMap<String, String> params = new HashMap<>();
            params.put("offering_id", getIntent().getStringExtra("offering_id"));
            params.put("user_id", loginManager.getUserId());
            String url= Constants.URL_DISPLAY_VIEW_CERTIFICATE;
            JSONObject temp_object = new JSONObject();
            JSONObject data = null;
            try {
                temp_object = parser.makeHttpRequest(url,"GET",params);
                // If the response has no data object, optJSONObject returns null and the next line
                // throws; that and any request failure end in the catch block below.
                data=temp_object.optJSONObject("data");
                chk_template_id=data.optString("template_id");
                // optString yields an empty string for a missing key, so an absent or empty
                // template_id counts as no certificate.
                if(!chk_template_id.equals("")) {
                    JSONArray response = data.optJSONArray("certificate_det");
                    // Every pass overwrites the same fields and the same map, so after the loop
                    // they hold the last array entry; for two entries graded A then B, grade ends
                    // as B.
                    for (int i = 0; i < response.length(); i++) {
                        medal = true;
                        JSONObject object = response.optJSONObject(i);
                        cut_off = object.optString("cut_off");
                        grade = object.optString("grade");
                        template_id = object.optString("template_id");
                        badge_id = object.optString("badge_id");
                        grade_type=object.optString("grade_type");
                        gold_file=object.optString("gold_file");
                        silver_file=object.optString("silver_file");
                        bronze_file=object.optString("bronze_file");
                        certificate.put("chk_template_id",chk_template_id);
                        certificate.put("gold_file",gold_file);
                        certificate.put("silver_file",silver_file);
                        certificate.put("bronze_file",bronze_file);
                        certificate.put("cut_off", cut_off);
                        certificate.put("grade", grade);
                        certificate.put("template_id", template_id);
                        certificate.put("grade_type", grade_type);
                        certificate.put("badge_id", badge_id);
                        list.add(certificate);
                    }
                }else{
                    medal =false;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                // Connectivity is checked after the failure to tell the causes apart: still online
                // means the server reply or parsing failed (1), offline means no internet (2).
                if (cd.isConnectingToInternet()) {
                    error = 1;

                } else {
                    error = 2;

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only error 0 touches the result views; either error code shows a toast and leaves
            // the layout as inflated.
            if(error==1){
                Toast.makeText(CertificateActivity.this, getString(R.string.error_loading_certificate), Toast.LENGTH_SHORT).show();
            }else if (error==2){
                Toast.makeText(CertificateActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }else if(error==0){
                if(medal) {
                    id_grade_disp.setText(certificate.get("grade"));

                    // The badge image is shown only when grade_type is not Default and badge_id is
                    // not 0; either other case falls back to -- placeholder text.
                    if(!certificate.get("grade_type").equals("Default")){
                        if(!certificate.get("badge_id").equals("0")) {

                            String badg_file = "";

                            // The file is chosen by grade type; a type other than Gold, Silver or
                            // Bronze leaves it empty, so the URL ends at the badge id folder.
                            if(certificate.get("grade_type").equals("Gold")) {
                                badg_file = certificate.get("gold_file");
                            }else if(certificate.get("grade_type").equals("Silver")) {
                                badg_file = certificate.get("silver_file");
                            }else if(certificate.get("grade_type").equals("Bronze")) {
                                badg_file = certificate.get("bronze_file");
                            }
                            id_result_disp.setVisibility(View.GONE);
                            id_res_img.setVisibility(View.VISIBLE);
                            try {
                              // URLEncoder produces form encoding, where a space becomes +;
                              // swapping + for %20 gives path encoding, so gold badge.png becomes
                              // gold%20badge.png, while a literal + was already turned into %2B.
                              badg_file=URLEncoder.encode(badg_file,"UTF-8").replace("+","%20");

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // For badge id 7 and the file above this yields BADGE_PATH followed by
                            // 7/gold%20badge.png.
                            String url=Constants.BADGE_PATH+certificate.get("badge_id")+"/"+badg_file;

                            URI strurl = null;
                            try {
                                // Parsing through URI and then URL checks the address syntax;
                                // failures are only logged.
                                strurl = new URI(url);

                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            URL aurl = null;
                            try {
                                aurl = strurl.toURL();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            String badge_file_url=String.valueOf(aurl);
                            // Picasso downloads the image in the background and sets it on the
                            // view when it arrives.
                            Picasso.get().load(badge_file_url).into(id_res_img);

                        }else{
                            id_res_img.setVisibility(View.GONE);
                            id_result_disp.setVisibility(View.VISIBLE);
                            id_result_disp.setText("--");
                            id_result_disp.setPadding(10,10,10,10);
                        }
                    }else{
                        id_res_img.setVisibility(View.GONE);
                        id_result_disp.setVisibility(View.VISIBLE);
                        id_result_disp.setText("--");
                        id_result_disp.setPadding(10,10,10,10);
                    }

                    // A template id of 0 means no certificate to view, so the link text becomes
                    // --; otherwise it is styled as a bold link in the primary color. The click
                    // listener from onCreate stays attached in both cases.
                    if(!certificate.get("template_id").equals("0")) {
                        id_result1_disp.setText(getString(R.string.label_view));
                        id_result1_disp.setTextColor(ContextCompat.getColor(CertificateActivity.this, R.color.colorPrimary));
                        id_result1_disp.setTypeface(id_result1_disp.getTypeface(), Typeface.BOLD);
                    }else{
                        id_result1_disp.setText("--");
                    }
                }
                // Reached when the template id was blank or certificate_det was empty: the result
                // layout is hidden and the error view explains that no certificate exists.
                if(!medal){
                    lin.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setTitle(getString(R.string.label_cert_not_found));
                }
            }
        }
    }

    /**
     * Shows a plain Snackbar anchored to the given view with the given text and duration.
     */
    public void showSnackbar(View view, final String message,final int duration)
    {
        Snackbar snackbar = Snackbar.make(view,message, duration);
        snackbar.show();
    }

    private void uiChanges() {
        // Tints the status bar with the user's stored primary color; Color.parseColor throws on a
        // string it cannot parse.
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
    }


}
