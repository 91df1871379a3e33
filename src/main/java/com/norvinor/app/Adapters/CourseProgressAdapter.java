/*
 * Shows each course's content-view progress and completion figure from string maps, and opens a
 * leaderboard for courses that have one. Each item is a map keyed by course_name, total_content,
 * view_progress, is_reference, completion and offering_id. getView needs each of these keys to be
 * present, because a missing key gives null and the equals calls then throw. The leaderboard icon
 * takes taps only on rows whose is_reference is not "0", and a tap first checks connectivity.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvinor.app.Leaderboard;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;

import java.util.HashMap;
import java.util.List;

public class CourseProgressAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    /**
     * Shared by every row and overwritten on each tap with the current connectivity result.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    public CourseProgressAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
        super(context, resource, objects);
        this.context = context;
        cd = new ConnectionDetector(this.context);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row view is inflated on every call, so hiding the icon in one row never affects
        // another row.
        final View customView = inflater.inflate(R.layout.row_courseprogress, parent, false);

        CourseProgressAdapter.ViewHolder viewHolder = new CourseProgressAdapter.ViewHolder();
        viewHolder.cp_course_name = (TextView)customView.findViewById(R.id.cp_course_name);
        viewHolder.cp_course_view = (TextView) customView.findViewById(R.id.cp_course_view);
        viewHolder.cp_compl_participants = (TextView) customView.findViewById(R.id.cp_compl_participants);
        viewHolder.cp_top_performers = (ImageView )customView.findViewById(R.id.cp_top_performers);
        customView.setTag(viewHolder);

        final HashMap<String, String> map = getItem(position);
        viewHolder.cp_course_name.setText(map.get("course_name"));

        // A total_content of "0" takes precedence: the row reports no content even if
        // view_progress has a value. With some content, an empty view_progress shows "0".
        if(map.get("total_content").equals("0")){
            viewHolder.cp_course_view.setText(context.getString(R.string.no_contents));
        }else if(map.get("view_progress").equals("")){
            viewHolder.cp_course_view.setText("0");
        }else{
            viewHolder.cp_course_view.setText(map.get("view_progress"));
        }

        // An is_reference of "0" shows the not-applicable label and hides the icon with INVISIBLE,
        // which keeps its space; no click listener is attached in that case.
        if(map.get("is_reference").equals("0")){
            viewHolder.cp_compl_participants.setText(context.getString(R.string.label_not_applicable));
            viewHolder.cp_top_performers.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.cp_compl_participants.setText(map.get("completion"));
            viewHolder.cp_top_performers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    isInternetPresent = cd.isConnectingToInternet();

                    if (! isInternetPresent) {
                        Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }else{
                        // The leaderboard receives the offering_id and course_name from the map
                        // captured for this row.
                        Intent topLeaders = new Intent(getContext(), Leaderboard.class);
                        topLeaders.putExtra("offering_id", map.get("offering_id"));
                        topLeaders.putExtra("course_name", map.get("course_name"));
                        getContext().startActivity(topLeaders);
                    }
                }
            });
        }



return customView;
    }




    public static class ViewHolder {
        TextView cp_course_name = null;
        TextView cp_course_view = null;
        TextView cp_compl_participants = null;
        ImageView cp_top_performers = null;
    }
}
