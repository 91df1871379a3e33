/*
 * Lists courses with their completion points, one row per entry showing its id, name, attended
 * date and points. getView inflates a fresh row on each call and fills it from getItem. The
 * attended date passes through convertatt_date, which turns a full timestamp into a short
 * day-month-year form and leaves any text it cannot parse unchanged.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvinor.app.Entries.CompletionPointEntries;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CompletionPointsAdapter extends ArrayAdapter<CompletionPointEntries> {
    ConnectionDetector cd;
    /**
     * Refers to the constructor's list, the same one given to super; getCourse_points returns it.
     */
    private List<CompletionPointEntries> course_points = new ArrayList<CompletionPointEntries>();
    private ArrayList<CompletionPointEntries> arraylist;
    public CompletionPointsAdapter(Context context, int resource, List<CompletionPointEntries> objects) {
        super(context, resource, objects);
        cd = new ConnectionDetector(context.getApplicationContext());
        this.course_points = objects;
        this.arraylist = new ArrayList<CompletionPointEntries>();
        this.arraylist.addAll(course_points);

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public List<CompletionPointEntries> getCourse_points() {
        return course_points;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Built fresh on every call, so no text from another row can carry over.
        final View customView = inflater.inflate(R.layout.row_course_completion_points, parent, false);

        CompletionPointsAdapter.ViewHolder viewHolder = new CompletionPointsAdapter.ViewHolder();

        viewHolder.cc_id = (TextView)customView.findViewById(R.id.cc_course_id);
        viewHolder.cc_course_name = (TextView)customView.findViewById(R.id.cc_course_name);
        viewHolder.cc_attended_date = (TextView)customView.findViewById(R.id.cc_attended);
        viewHolder.cc_completion_points = (TextView)customView.findViewById(R.id.cc_completion_points);
        customView.setTag(viewHolder);

        final CompletionPointEntries completionPointEntries = getItem(position);

        viewHolder.cc_id.setText(completionPointEntries.getId());
        viewHolder.cc_course_name.setText(completionPointEntries.getCourse_name());
        viewHolder.cc_attended_date.setText(convertatt_date(completionPointEntries.getAttended_date()));
        viewHolder.cc_completion_points.setText(completionPointEntries.getCompletion_points());

        return customView;
    }

    public static class ViewHolder {
        TextView cc_id;
        TextView cc_course_name = null;
        TextView cc_attended_date = null;
        TextView cc_completion_points = null;
    }

    /**
     * Parses with the pattern "yyyy-MM-dd HH:mm:ss" and formats as "dd-MMM-yyyy", so a month of 03
     * comes out as "Mar". Locale.ENGLISH keeps the month abbreviation in English whatever the
     * device language. Text that does not match the input pattern raises ParseException, which is
     * caught, and the raw string is shown instead.
     */
    private String convertatt_date(String attended_date){
        String old_format = "yyyy-MM-dd HH:mm:ss";
        String new_format = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(old_format, Locale.ENGLISH);
        Date test = null;
        try {
            // parse reads from the start of the string and ignores any trailing text, so extra
            // characters after the seconds still parse.
            test = sdf.parse(attended_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return attended_date;
        }
        SimpleDateFormat format = new SimpleDateFormat(new_format, Locale.ENGLISH);
        String finalDateString = format.format(test);
        return finalDateString;
    }

}
