/*
 * Shows a list of coaching report attempts, one card per entry, and opens a detail screen for the
 * tapped attempt. The constructor builds database, login and connectivity helpers from the
 * context. getView inflates a fresh row, tints the attempt number with the login's primary color
 * through uiChanges, and labels the attempt completed or incomplete by comparing its score with
 * the passing score. A tap on the card checks connectivity first and only then starts
 * CoachingReportActivity with the entry's fields as intent extras.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.norvinor.app.CoachingReportActivity;
import com.norvinor.app.Entries.CoachingReportEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleColorchange;
import com.norvinor.app.Utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class CoachingReportsAdapter extends ArrayAdapter<CoachingReportEntries> {
    Context context;
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    CircleColorchange circleColorchange;
    /**
     * Refers to the same list object passed to super, so getItem and getCoaching_report work on
     * the same entries.
     */
    private List<CoachingReportEntries> coaching_report = new ArrayList<CoachingReportEntries>();
    private ArrayList<CoachingReportEntries> arraylist;
    ConnectionDetector cd;

    public CoachingReportsAdapter(final Context context, int resource, List<CoachingReportEntries> objects) {
        super(context, resource, objects);
        this.context = context;
        this.databaseHelper = new DatabaseHelper(this.getContext());
        this.loginManager =new LoginManager(this.getContext());
        this.coaching_report = objects;
        this.arraylist = new ArrayList<CoachingReportEntries>();
        this.arraylist.addAll(coaching_report);
        cd = new ConnectionDetector(this.getContext());
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Returns the constructor's list itself, not a copy; it is also the list ArrayAdapter reads
     * from.
     */
    public List<CoachingReportEntries> getCoaching_report() {
        return coaching_report;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call instead of reusing convertView, so each row starts
        // from the layout's defaults.
        final View customView = inflater.inflate(R.layout.row_coaching_reports, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.attempt_no = (TextView)customView.findViewById(R.id.attempt_no);
        viewHolder.assessment_name =(TextView) customView.findViewById(R.id.assessment_name);
        viewHolder.coaching_report_row = (MaterialCardView) customView.findViewById(R.id.coaching_report_row);
        viewHolder.result = (TextView) customView.findViewById(R.id.result);
        viewHolder.id_score = (TextView) customView.findViewById(R.id.id_score);
        // circleColorchange is a field that is replaced on each getView call; it must be assigned
        // here, before uiChanges reads it.
        circleColorchange = new CircleColorchange(viewHolder.attempt_no);

        customView.setTag(viewHolder);

        uiChanges();

        final CoachingReportEntries coachingReportEntries = getItem(position);
        viewHolder.attempt_no.setText(coachingReportEntries.getAttempt_no());
        viewHolder.assessment_name.setText(coachingReportEntries.getAssessment_name());

        // Both scores must be integer text; a non-numeric or null value makes parseInt throw, and
        // the row is not built.
        int pass_score =  Integer.parseInt(coachingReportEntries.getPassing_score());
        int o_score =  Integer.parseInt(coachingReportEntries.getO_score());


        // A score equal to the passing score counts as completed: with a passing score of 60, a
        // score of 60 shows the completed label in green, and 59 shows incomplete in red.
        if(o_score >= pass_score)
        {
            viewHolder.result.setText(getContext().getString(R.string.label_completed));
            viewHolder.result.setTextColor(ContextCompat.getColor(context, R.color.green_700));
        }else{
            viewHolder.result.setText(getContext().getString(R.string.label_incomplete));
            viewHolder.result.setTextColor(ContextCompat.getColor(context, R.color.red_700));
        }


        viewHolder.id_score.setText(coachingReportEntries.getO_score());

        viewHolder.coaching_report_row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Connectivity is checked when the card is tapped, not when it is bound, so the
                // same card can show the toast or open the report depending on the network at that
                // moment.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }else{
                    // Each extra is keyed by name, so the started activity can read the values
                    // back only under these exact keys.
                    Intent intent = new Intent(getContext(),CoachingReportActivity.class);
                    intent.putExtra("offering_id", coachingReportEntries.getOffering_id());
                    intent.putExtra("attempt_no", coachingReportEntries.getAttempt_no());
                    intent.putExtra("assessment_name", coachingReportEntries.getAssessment_name());
                    intent.putExtra("assessment_no", coachingReportEntries.getAssessment_no());
                    intent.putExtra("n_score", coachingReportEntries.getN_score());
                    intent.putExtra("o_score", coachingReportEntries.getO_score());
                    intent.putExtra("total_score", coachingReportEntries.getTotal_score());
                    intent.putExtra("passing_score", coachingReportEntries.getPassing_score());
                    intent.putExtra("weightage", coachingReportEntries.getWeightage());
                    intent.putExtra("attended_date", coachingReportEntries.getAttended_date());
                    getContext().startActivity(intent);
                }

            }
        });
        return customView;
    }

    /**
     * Holds the row's views; getView stores it as the row's tag but creates a new one on every
     * call.
     */
    public static class ViewHolder {
        TextView attempt_no = null;
        TextView assessment_name = null;
        TextView result;
        TextView id_score;
        MaterialCardView coaching_report_row;
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the saved primary color is not a valid
     * color string, such as a "#RRGGBB" value.
     */
    private void uiChanges(){

        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()), "text");

    }
}
