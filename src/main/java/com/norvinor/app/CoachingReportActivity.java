/*
 * Loads the per-question coaching report for one assessment attempt and shows it as a list, a
 * header with the attempt details, and a line chart of time per sequence. onCreate sets up the
 * views and empty collections, then starts the background task. The task's doInBackground fills
 * coachingqulist, seq_no, time, coursenametxt and error from the server response. AsyncTask runs
 * onPostExecute on the UI thread only after doInBackground returns, so those fields are complete
 * when it reads them to build the adapter, header, footer and chart. Attempt details such as
 * scores, the date and the attempt number come from the launching intent's extras, not from the
 * response.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.norvinor.app.Adapters.CoachingReportAdapter;
import com.norvinor.app.Entries.CoachingReportQuEntries;
import com.norvinor.app.Entries.CoachingReportQuOpEntries;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachingReportActivity extends AppCompatActivity {
    LinearLayout linear_layout_scroll, coursename_layout;
    TextView course_nameofcoaching,assessment_nameofcoaching,attempt_noofcoaching,
    marks_ofcoaching,result_ofcoaching,attempt_dateofcoaching;
    HttpJsonParser parser;
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    /**
     * Holds one entry per question, in response order; the background task fills it and
     * onPostExecute hands it to the adapter.
     */
    private List<CoachingReportQuEntries> coachingqulist;
    ListView coaching_qs_details;
    /**
     * Kept in step with the time field: both get one value per "times" element in the same loop,
     * so index i of one pairs with index i of the other when plotting.
     */
    ArrayList<String> seq_no;

    CoachingReportAdapter adapter;
    HashMap coachingqu, display_quvalue;
    ArrayList<String>time;
    LineChart lineChart;
    LineData lineData;
    String coursenametxt;
    ErrorView errorView;
    /**
     * Outcome code read by onPostExecute: 0 means the parse finished, 1 means it failed while a
     * connection was present, and 2 means it failed with no connection.
     */
    int error=0;
    StatusBarColorchange statusBarColorchange ;
    LoginManager loginManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_report);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_coaching_report);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        display_quvalue = new HashMap();
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(R.string.label_loading_coaching);
        pDialog.setCancelable(false);
        parser = new HttpJsonParser();
        coachingqulist = new ArrayList<>();
        cd = new ConnectionDetector(this);
        coachingqu = new HashMap();
        linear_layout_scroll = findViewById(R.id.linear_layout_scroll);
        coaching_qs_details =  findViewById(R.id.coaching_qs_details);
        errorView =  findViewById(R.id.error_view);
        seq_no = new ArrayList<>();
        time = new ArrayList<String>();
        // Applies the status bar colour and error image tint; both parse colour strings from
        // loginManager with Color.parseColor.
        uiChanges();
        // Started last, because onPostExecute uses the views and collections set up above.
        new diplaycoachingqu_Report().execute();
    }

    private void uiChanges(){
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        errorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }

    // Formats a value in seconds as HH:MM:SS
    private class MyAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            int sec,min,hour;
            // The cast truncates any fraction. For 3725, sec = 5, min = 62 % 60 = 2 and hour = 62
            // / 60 = 1, giving "01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
            int total = (int) value;
            sec = total%60;
            min = (total/60)%60;
            hour = (total/60)/60;
            String ret = String.format("%02d:%02d:%02d", hour, min, sec);
            return ret;
        }
    }

    /**
     * Fetches and parses the report off the UI thread, then builds the screen in onPostExecute.
     */
    private class diplaycoachingqu_Report extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The attempt is identified by the logged-in user id plus the offering, assessment and
            // attempt numbers passed in the launching intent.
            HashMap<String,String> param = new HashMap<>();
            param.put("user_id", loginManager.getUserId());
            param.put("offering_id",getIntent().getStringExtra("offering_id"));
            param.put("assessment_no",getIntent().getStringExtra("assessment_no"));
            param.put("attempt_no",getIntent().getStringExtra("attempt_no"));
            try{
                String post_url = Constants.URL_COACHING_REPORT;
                // Any exception from here to the end of the try, including a missing "data" object
                // or array, is caught below and turned into an error code.
                JSONObject json = parser.makeHttpRequest(post_url, "GET", param);
                JSONObject jsonobject = json.optJSONObject("data");
                JSONArray coachingquobject = jsonobject.optJSONArray("question");
                for(int i = 0;i<coachingquobject.length();i++){
                    JSONObject coachingqulist_qu = coachingquobject.optJSONObject(i);
                    String qu_txt = coachingqulist_qu.optString("question_text");
                    String quid = coachingqulist_qu.optString("question_type");
                    String qu_marks = coachingqulist_qu.optString("question_marks");
                    String score = coachingqulist_qu.optString("marks");
                    String qu_image = coachingqulist_qu.optString("question_image");
                    // optInt yields 0 when "verify" is absent, so a missing flag is shown with the
                    // wrong-answer label; any non-zero value gets the correct-answer label.
                    int verify = coachingqulist_qu.optInt("verify");
                    String display_result;
                    if (verify != 0){
                        display_result = getString(R.string.label_correct_answer);
                    }else
                    {
                        display_result = getString(R.string.label_wrong_answer);
                    }
                    List<CoachingReportQuOpEntries > coachinglistqu = new ArrayList<>();
                    JSONArray coachingOption = coachingqulist_qu.optJSONArray("option");
                    // Unlike the question fields, these use getString, which throws JSONException
                    // if a key is missing. That sends control to the catch block, and questions
                    // already added stay in coachingqulist.
                    for (int j=0;j<coachingOption.length();j++){
                        JSONObject coachingoption_qu = coachingOption.optJSONObject(j);
                        String option_id = coachingoption_qu.getString("option_id");
                        String option_desc = coachingoption_qu.getString("option_desc");
                        String user_response = coachingoption_qu.getString("user_response");
                        String fib_answer = coachingoption_qu.getString("fib_answer");
                        String answer_option = coachingoption_qu.getString("answer_option");
                        String subjective_answer = coachingoption_qu.getString("subjective_answer");
                        String option_img = coachingoption_qu.getString("option_image");
                        coachinglistqu.add(new CoachingReportQuOpEntries(option_id,option_desc,user_response,answer_option,option_img, fib_answer, subjective_answer));
                    }
                    // The displayed question number is 1-based, taken from the loop position
                    // rather than from the response.
                    coachingqulist.add(new CoachingReportQuEntries((i+1),qu_txt,quid,qu_marks,score
                            ,qu_image, display_result, coachinglistqu));
                }
                // optString returns an empty string when the key is missing; the header hides the
                // course row in that case.
                coursenametxt = jsonobject.optString("course_name");
                JSONArray coaching = jsonobject.optJSONArray("times");
                // Each element adds one sequence id and one HH:MM:SS time string. The chart parses
                // both later, on the UI thread.
                for(int s=0;s<coaching.length();s++){
                    JSONObject sequence = coaching.optJSONObject(s);
                    String sequence_id= sequence.optString("sequence_id");
                    String time_id= sequence.optString("time");
                    seq_no.add(sequence_id);
                    time.add(time_id);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                // The connection check runs only after a failure, and decides which message
                // onPostExecute shows.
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
            super.onPostExecute(result);
            if (error == 1){
                Toast.makeText(CoachingReportActivity.this,getResources().getString(R.string.error_loading_coaching_report),Toast.LENGTH_SHORT).show();
            }
            else if (error ==2){
                Toast.makeText(CoachingReportActivity.this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            }
            else if (error == 0){
                // An empty question list shows the error view, and no header, footer or chart is
                // built.
                if (coachingqulist.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                else {
                    adapter = new CoachingReportAdapter(CoachingReportActivity.this, R.layout.row_coaching_report, coachingqulist, getIntent().getStringExtra("assessment_no"));
                    LayoutInflater inflater = (LayoutInflater)CoachingReportActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The header and footer are both added to the ListView before setAdapter is
                    // called at the end of this branch. The header is passed as non-selectable.
                    View view = inflater.inflate(R.layout.coaching_report_header, null,false);
                    coaching_qs_details.addHeaderView(view,null,false);

                    coursename_layout = view.findViewById(R.id.coursename_layout);
                    course_nameofcoaching = view.findViewById(R.id.course_nameofcoaching);
                    assessment_nameofcoaching = view.findViewById(R.id.assessment_nameofcoaching);
                    attempt_noofcoaching = view.findViewById(R.id.attempt_noofcoaching);
                    marks_ofcoaching = view.findViewById(R.id.marks_ofcoaching);
                    result_ofcoaching = view.findViewById(R.id.result_ofcoaching);
                    attempt_dateofcoaching = view.findViewById(R.id.attempt_dateofcoaching);
                    // Compares against "" so that a course name missing from the response, left
                    // empty by optString, collapses the whole course row.
                    if(!"".equals(coursenametxt)){
                        course_nameofcoaching.setText(coursenametxt);
                    }else{
                        coursename_layout.setVisibility(View.GONE);
                    }
                    assessment_nameofcoaching.setText(getIntent().getStringExtra("assessment_name"));
                    attempt_noofcoaching.setText(getIntent().getStringExtra("attempt_no"));
                    Date convertedDate = null;
                    String attended_date=getIntent().getStringExtra("attended_date");
                    // Converts the intent's 24-hour "yyyy-MM-dd HH:mm:ss" text into "dd-MMM-yyyy
                    // hh:mm aa" with English month names and AM/PM. A missing extra or a
                    // ParseException leaves convertedDate null, so the date field is set to an
                    // empty string.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
                    try {
                        if (attended_date != null) {
                            convertedDate = sdf.parse(attended_date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sdfnewformat = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa", java.util.Locale.ENGLISH);
                    String finalDateString = convertedDate != null ? sdfnewformat.format(convertedDate) : "";
                    attempt_dateofcoaching.setText(finalDateString);
                    // Shows the score as "n_score/total_score". A missing extra appears as the
                    // text "null".
                    marks_ofcoaching.setText(getIntent().getStringExtra("n_score")+"/"+
                            getIntent().getStringExtra("total_score"));
                    // Both extras must be integer strings, or parseInt throws. Equal values count
                    // as passing, so an o_score of 40 against a passing_score of 40 gives
                    // "Complete".
                    int passing_score = Integer.parseInt(getIntent().getStringExtra("passing_score"));
                    int o_score = Integer.parseInt(getIntent().getStringExtra("o_score"));
                    if (o_score >= passing_score) {
                        result_ofcoaching.setText("Complete");
                    }
                    else{
                        result_ofcoaching.setText("Incomplete");
                    }
                    LayoutInflater inflater_footer = (LayoutInflater)CoachingReportActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View footer = inflater_footer.inflate(R.layout.coaching_report_footer, null,false);
                    coaching_qs_details.addFooterView(footer,null,false);
                    adapter.notifyDataSetChanged();
                    coaching_qs_details.setAdapter(adapter);

                    // The chart is read-only: pinch zoom and scaling are off, but taps can still
                    // highlight a point.
                    lineChart = (LineChart)findViewById(R.id.lineChart);
                    lineChart.getDescription().setEnabled(false);
                    lineChart.setPinchZoom(false);
                    lineChart.setDrawGridBackground(false);
                    lineChart.setScaleEnabled(false);

                    YAxis rightYAxis = lineChart.getAxisRight();
                    rightYAxis.setEnabled(false);
                    // Each point uses the parsed sequence id as x and the elapsed time in seconds
                    // as y.
                    ArrayList<Entry> yValues = new ArrayList<>();
                    for (int i = 0;i<seq_no.size();i++){
                        int seq_id = Integer.parseInt(seq_no.get(i));
                        String time2 = time.get(i);
                        // Time is given as HH:MM:SS; plot it in seconds
                        String[] dateParts = time2.split(":");
                        // A time without exactly three colon-separated parts is skipped, so
                        // yValues can be shorter than seq_no.
                        if (dateParts.length != 3) {
                            continue;
                        }
                        String strHour = dateParts[0];
                        String strMin = dateParts[1];
                        String strSec = dateParts[2];
                        int hour = Integer.parseInt(strHour);
                        int minute = Integer.parseInt(strMin);
                        int sec = Integer.parseInt(strSec);
                        // For example, "01:02:05" becomes 1*3600 + 2*60 + 5 = 3725 seconds, which
                        // MyAxisFormatter turns back into "01:02:05".
                        int totalsec = hour*60*60+minute*60+sec;
                        yValues.add(new Entry(seq_id, totalsec));
                    }
                    XAxis xAxis = lineChart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    // Forces one x-axis label per plotted point; the granularity of 1 keeps labels
                    // at whole sequence numbers.
                    xAxis.setLabelCount(yValues.size(),true);
                    xAxis.setGranularity(1f);
                    YAxis yAxis = lineChart.getAxisLeft();
                    yAxis.setGranularity(1f);
                    // The same seconds-to-HH:MM:SS formatter is used for the y-axis labels and,
                    // below, for the value label drawn at each point.
                    yAxis.setValueFormatter(new MyAxisFormatter());
                    lineChart.setHighlightPerTapEnabled(true);
                    lineChart.setTouchEnabled(true);
                    LineDataSet set1 = new LineDataSet(yValues, getString(R.string.label_time));
                    set1.setValueTextSize(8f);
                    set1.setColor(Color.BLUE);
                    set1.setCircleColor(Color.BLUE);
                    set1.setCircleRadius(5f);
                    set1.setLineWidth(3f);
                    set1.setValueTextColor(Color.BLACK);
                    set1.setFillAlpha(110);
                    set1.setDrawFilled(true);
                    set1.setValueFormatter(new MyAxisFormatter());
                    lineChart.setDrawBorders(true);
                    lineData = new LineData(set1);
                    lineChart.setData(lineData);
                    // Redraws the chart with the data just set.
                    lineChart.invalidate();
                }
            }
        }
    }
}
