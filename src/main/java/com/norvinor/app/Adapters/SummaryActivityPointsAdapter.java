/*
 * Shows a summary report of activity points, one row per activity with its name, course-level
 * points and earned points. The list given to the constructor is the one the ArrayAdapter serves,
 * and getActivitypointsSummary returns that same list. Values that mean nothing, the text "null"
 * or a zero, are not written, so those fields keep the layout's own text.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvinor.app.Entries.SummaryActivityPointsEntries;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class SummaryActivityPointsAdapter extends ArrayAdapter<SummaryActivityPointsEntries> {
    ConnectionDetector cd;
    /**
     * Replaced in the constructor by the caller's list, which is the same object the ArrayAdapter
     * serves rows from.
     */
    private List<SummaryActivityPointsEntries> activitypointsSummary = new ArrayList<>();
    /**
     * A copy taken at construction; getView reads rows through getItem, not from this copy.
     */
    private ArrayList<SummaryActivityPointsEntries> arraylist;

    public SummaryActivityPointsAdapter(Context context, int resource,
                                      List<SummaryActivityPointsEntries> summary) {
        super(context, resource, summary);
        cd = new ConnectionDetector(context.getApplicationContext());
        this.activitypointsSummary = summary;
        this.arraylist = new ArrayList<SummaryActivityPointsEntries>();
        this.arraylist.addAll(activitypointsSummary);
    }

    public static class ViewHolder {
        TextView aps_activityname;
        TextView aps_courselevelpoints;
        TextView aps_earnedpoints;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public List<SummaryActivityPointsEntries> getActivitypointsSummary() {
        return activitypointsSummary;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, ignoring convertView, so a skipped field never
        // shows an earlier row's value.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_activitypoint_summaryreport, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.aps_activityname = convertView.findViewById(R.id.aps_activityname);
        viewHolder.aps_courselevelpoints = convertView.findViewById(R.id.aps_courselevelpoints);
        viewHolder.aps_earnedpoints = convertView.findViewById(R.id.aps_earnedpoints);
        convertView.setTag(viewHolder);
        final SummaryActivityPointsEntries list = getItem(position);
        viewHolder.aps_activityname.setText(list.getActivity_name());
        // Course-level points may contain markup, which fromHtml strips; an empty value is
        // skipped.
        if(!list.getCourselevelpoints().equals("")) {
            viewHolder.aps_courselevelpoints.setText(Html.fromHtml(list.getCourselevelpoints()).toString());
        }
        // Earned points must be non-null; "12" is shown, while "0" or the text "null" leave the
        // field as the layout has it.
        if(!list.getEarnedpoints().equals("null") && !list.getEarnedpoints().equals("0")) {
            viewHolder.aps_earnedpoints.setText(list.getEarnedpoints());
        }
        return convertView;
    }
}
