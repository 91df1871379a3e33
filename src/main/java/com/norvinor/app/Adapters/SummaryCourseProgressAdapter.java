/*
 * Shows a course progress summary report, one row per course with name, duration, completion
 * percentage, score percentage and status. Rows are taken from the list given to the constructor,
 * which getCourse_progressSummary returns. Each getView inflates a new row and writes only
 * meaningful values: a text "null" or "0" is skipped, so that field keeps the layout's own text.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvinor.app.Entries.SummaryCourseProgressEntries;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class SummaryCourseProgressAdapter extends ArrayAdapter<SummaryCourseProgressEntries> {
    ConnectionDetector cd;
    /**
     * Replaced in the constructor by the caller's list, the same object the ArrayAdapter serves
     * rows from.
     */
    private List<SummaryCourseProgressEntries> course_progressSummary = new ArrayList<>();
    /**
     * A copy taken at construction; getView reads through getItem instead.
     */
    private ArrayList<SummaryCourseProgressEntries> arraylist;

    public SummaryCourseProgressAdapter(Context context, int resource,
                                      List<SummaryCourseProgressEntries> summary) {
        super(context, resource, summary);
        cd = new ConnectionDetector(context.getApplicationContext());
        this.course_progressSummary = summary;
        this.arraylist = new ArrayList<SummaryCourseProgressEntries>();
        this.arraylist.addAll(course_progressSummary);
    }

    public static class ViewHolder {
        TextView cps_course_name;
        TextView cps_duration;
        TextView cps_percompletion;
        TextView cps_perscore;
        TextView cps_status;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public List<SummaryCourseProgressEntries> getCourse_progressSummary() {
        return course_progressSummary;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so skipped fields never show an earlier course's
        // values.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_courseprogress_summaryreport, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.cps_course_name = convertView.findViewById(R.id.cps_course_name);
        viewHolder.cps_duration = convertView.findViewById(R.id.cps_duration);
        viewHolder.cps_percompletion = convertView.findViewById(R.id.cps_percompletion);
        viewHolder.cps_perscore = convertView.findViewById(R.id.cps_perscore);
        viewHolder.cps_status = convertView.findViewById(R.id.cps_status);
        convertView.setTag(viewHolder);
        final SummaryCourseProgressEntries list = getItem(position);
        viewHolder.cps_course_name.setText(list.getCourse_name());
        // With the constant first this test cannot throw: the text "null" is skipped, while a real
        // null passes and setText shows it as empty.
        if(!"null".equals(list.getDuration())) {
            viewHolder.cps_duration.setText(list.getDuration());
        }
        // Completion must be non-null; "0" is left out, while e.g. "75" is shown as is.
        if(!list.getPer_completion().equals("0") ) {
            viewHolder.cps_percompletion.setText(list.getPer_completion());
        }
        // Score must be non-null; "0" is left out the same way.
        if(!list.getPer_score().equals("0")) {
            viewHolder.cps_perscore.setText(list.getPer_score());
        }
        // Status must be non-null; the text "null" is skipped and any other value is shown.
        if(!list.getCompletion_status().equals("null")) {
            viewHolder.cps_status.setText(list.getCompletion_status());
        }
        return convertView;
    }
}
