/*
 * Shows a per-course progress summary for the logged-in user over a date range passed in the
 * fragment's arguments. onCreateView inflates the layout, tints the five column headers with the
 * login manager's color and, when a connection is reported, starts SummaryReportTask; otherwise it
 * only shows a toast. The task sends a GET request with the user id and both dates, appends one
 * entry per course_performance element to the shared courseprogress list, and stores
 * total_duration in tt_vt. Back on the main thread it adds a duration footer, hides the progress
 * bar, then either shows the empty message or binds the adapter.
 */
package com.norvinor.app.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvinor.app.Adapters.SummaryCourseProgressAdapter;
import com.norvinor.app.Entries.SummaryCourseProgressEntries;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseProgressFragment extends Fragment {

    /**
     * Loading indicator; it is hidden only in onPostExecute, once the request has finished.
     */
    ProgressBar pDialog;

    HttpJsonParser parser;
    HashMap<String, String> course_progressreport;
    HashMap<String, String> activity_pointreport;

    String start_date;
    String end_date;

    TextView tt_viewTime;
    ConnectionDetector cd;
    LoginManager loginManager;
    LinearLayout total_view;

    TextView no_coursepoints,header_coursename,header_duration,header_completion,header_score,header_status;

    ListView courseProgressReport;

    SummaryCourseProgressAdapter adapter;

    /**
     * Filled on the background thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private List<SummaryCourseProgressEntries> courseprogress;

    /**
     * Total duration text from the response, or null if the request failed before reaching it.
     */
    String tt_vt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_progress, container, false);

        pDialog = (ProgressBar) view.findViewById(R.id.pDialog);
        no_coursepoints = (TextView) view.findViewById(R.id.no_coursepoints);

        courseProgressReport = (ListView) view.findViewById(R.id.courseProgressReport);

        parser = new HttpJsonParser();
        course_progressreport = new HashMap<String, String>();
        activity_pointreport = new HashMap<String, String>();

        courseprogress = new ArrayList<SummaryCourseProgressEntries>();
        cd = new ConnectionDetector(getActivity());

        loginManager = new LoginManager(getActivity());

        // The fragment must be created with arguments holding start_date and end_date; without a
        // bundle this dereference throws.
        Bundle bundle = this.getArguments();
        start_date = bundle.getString("start_date");
        end_date = bundle.getString("end_date");

        header_coursename =(TextView) view.findViewById(R.id.header_coursename);
        header_duration =(TextView) view.findViewById(R.id.header_duration);
        header_completion =(TextView) view.findViewById(R.id.header_completion);
        header_score =(TextView) view.findViewById(R.id.header_score);
        header_status =(TextView) view.findViewById(R.id.header_status);

        // Color.parseColor throws IllegalArgumentException unless the stored value is a color
        // string such as "#RRGGBB" or "#AARRGGBB".
        header_coursename.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));
        header_duration.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));
        header_completion.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));
        header_score.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));
        header_status.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));


        if (cd.isConnectingToInternet()) {
            new SummaryReportTask().execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


        return view;
    }

    private class SummaryReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any failure here is caught below, including a missing "data" object or array, which
            // leaves json_obj or array null. Entries parsed before the failure stay in the list
            // and tt_vt keeps its previous value.
            JSONObject json_obj = null;
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", loginManager.getUserId());
            param.put("start_date", start_date);
            param.put("end_date", end_date);

            try {
                json_obj = parser.makeHttpRequest(Constants.URL_GET_SUMMARY_REPORT, "GET", param)
                        .optJSONObject("data");
                JSONArray array = json_obj.optJSONArray("course_performance");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.optJSONObject(i);

                    // optString returns an empty string for a missing key, so absent fields become
                    // blank cells rather than errors.
                    String cname = data.optString("course_name");
                    String ct = data.optString("total_time");
                    String cper = data.optString("content_completion");
                    String score = data.optString("score");
                    String status = data.optString("result");

                    courseprogress.add(new SummaryCourseProgressEntries(cname, ct, cper, score, status));

                }
                tt_vt = json_obj.optString("total_duration");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops when the fragment is no longer attached, so no views or context are touched
            // after detachment.
            if (getActivity() == null) return;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View footerview = inflater.inflate(R.layout.layout_view_duration, null, false);

            // The footer is added before setAdapter, the order ListView requires on older platform
            // versions; passing false keeps it unselectable.
            courseProgressReport.addFooterView(footerview, null, false);

            adapter = new SummaryCourseProgressAdapter(getContext(), R.layout.row_courseprogress_summaryreport, courseprogress);
            adapter.notifyDataSetChanged();

            pDialog.setVisibility(View.GONE);


            // With zero parsed courses, including after a failed request, the empty-state message
            // is shown and the list gets no adapter.
            if (adapter.getCount() == 0) {
                no_coursepoints.setVisibility(View.VISIBLE);
            }else {
                courseProgressReport.setAdapter(adapter);
            }

            total_view = (LinearLayout) footerview.findViewById(R.id.total_view);
            tt_viewTime = (TextView) footerview.findViewById(R.id.tt_viewTime);

            // If tt_vt is null, setText shows an empty footer value.
            tt_viewTime.setText(tt_vt);


        }

    }
}
