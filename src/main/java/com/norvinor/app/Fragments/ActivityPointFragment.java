/*
 * Shows a user's activity-points summary for a date range: one row per activity with its
 * course-level and earned points, plus a footer with the total. onCreateView reads start_date and
 * end_date from the arguments, tints the three column headers with the login's primary colour and,
 * when online, starts SummaryReportTask. The task fetches the report in the background, filling
 * activitypoint and tt_pts, and its onPostExecute builds the adapter, the footer and the
 * empty-state text on the UI thread.
 */
package com.norvinor.app.Fragments;

import android.annotation.SuppressLint;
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

import com.norvinor.app.Adapters.SummaryActivityPointsAdapter;
import com.norvinor.app.Entries.SummaryActivityPointsEntries;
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

//This fragment is for points & activity points summary report
public class ActivityPointFragment extends Fragment {
    /**
     * Filled by SummaryReportTask off the UI thread and read only after it finishes, in
     * onPostExecute.
     */
    private List<SummaryActivityPointsEntries> activitypoint;
    HashMap<String, String> course_progressreport;
    /**
     * Total points as text from the server; stays null if the request or parsing fails before it
     * is set.
     */
    String tt_pts;
    HashMap<String, String> activity_pointreport;
    ConnectionDetector cd;
    TextView no_activitypoints;


    SummaryActivityPointsAdapter adapter;

    LoginManager loginManager;
    ListView activitypoints;

    LinearLayout linearLayout;

    TextView header_activity;
    TextView header_courselevelpoints;
    TextView header_points;

    TextView tt_activityPoints;

    LinearLayout total_points;

    HttpJsonParser parser;
    ProgressBar pDialog;

    /**
     * Both come from the fragment arguments and are sent unchanged as request parameters.
     */
    String start_date;
    String end_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_point, container, false);
        pDialog = (ProgressBar) view.findViewById(R.id.pDialog);
        linearLayout = (LinearLayout) view.findViewById(R.id.activity_Summary);
        no_activitypoints = (TextView) view.findViewById(R.id.no_activitypoints);
        activitypoints = (ListView) view.findViewById(R.id.activitypoints);

        parser = new HttpJsonParser();
        course_progressreport = new HashMap<>();
        activity_pointreport = new HashMap<>();
        activitypoint = new ArrayList<>();
        cd = new ConnectionDetector(getActivity());

        loginManager = new LoginManager(getActivity());

        //Retrieve start date and end date from Bundle and assign them to the variables
        Bundle b = getArguments();
        // The caller passes the reporting range in the fragment arguments under these two keys.
        start_date = b.getString("start_date");
        end_date = b.getString("end_date");

        header_activity = (TextView) view.findViewById(R.id.header_activity);
        header_courselevelpoints = (TextView) view.findViewById(R.id.header_courselevelpoints);
        header_points = (TextView) view.findViewById(R.id.header_points);

        //to set the primary color opacity 2 for  header_activity, header_courselevelpoints, header_points
        header_activity.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));
        header_courselevelpoints.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));
        header_points.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColorOpacity2()));

        //cd.isConnectingToInternet() this will be true if internet is connected
        if (cd.isConnectingToInternet()) {
            new SummaryReportTask().execute();
        } else {
            // Offline, no request is made, and the progress bar stays as laid out, since only
            // onPostExecute hides it.
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return view;

    }

    //This asynchronous class is used for activity points summary report
    private class SummaryReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The server filters the report by the logged-in user and by the date range from the
            // arguments.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", loginManager.getUserId());

            requestParams.put("start_date", start_date);
            requestParams.put("end_date", end_date);
            try {
                String url = Constants.URL_GET_SUMMARY_REPORT;
                JSONObject json = parser.makeHttpRequest(url, "GET", requestParams);
                // The rows and the total both sit under the top-level data object.
                json = json.optJSONObject("data");

                JSONArray activity_points = json.optJSONArray("activity_points");
                // Each array item becomes one row, in server order; optString gives an empty
                // string for a missing field.
                for (int i = 0; i < activity_points.length(); i++) {
                    JSONObject actItem = activity_points.optJSONObject(i);
                    String activity_name = actItem.optString("activity_name");
                    String courselevelpoints = actItem.optString("courselevelpoints");
                    String earnedpoints = actItem.optString("earnedpoints");
                    activitypoint.add(new SummaryActivityPointsEntries(activity_name, courselevelpoints, earnedpoints));
                }
                tt_pts = json.optString("total_points");


            } catch (Exception e) {
                // Errors are only logged; onPostExecute then works with whatever rows and total
                // were set before the failure.
                e.printStackTrace();

            }
            return null;
        }


        @SuppressLint("SetTextI18n")
        protected void onPostExecute(Void result) {
            // The fragment may have been detached while the request ran; with no activity there is
            // nothing to inflate into, so the result is dropped.
            if (getActivity() == null) return;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View footerView = inflater.inflate(R.layout.layout_total_points, null, false);
            // Added before setAdapter is called; the false flag keeps the total row from being
            // selectable.
            activitypoints.addFooterView(footerView, null, false);

            adapter = new SummaryActivityPointsAdapter(getContext(), R.layout.row_activitypoint_summaryreport, activitypoint);
            adapter.notifyDataSetChanged();
            pDialog.setVisibility(View.GONE); //To hide the progressdialog
            // A missing total or a total of exactly "0" shows the empty-state text and leaves the
            // list without an adapter; a total of "0.0" would still show the list.
            if (tt_pts == null || tt_pts.equals("0")) {
                no_activitypoints.setVisibility(View.VISIBLE);
            } else {
                activitypoints.setAdapter(adapter);
            }
            //footer
            total_points = (LinearLayout) footerView.findViewById(R.id.total_points);
            tt_activityPoints = (TextView) footerView.findViewById(R.id.tt_activityPoints);
            // The footer total is set in both branches, and a null total shows as empty text.
            tt_activityPoints.setText(tt_pts);
        }
    }
}
