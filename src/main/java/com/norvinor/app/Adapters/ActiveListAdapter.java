/*
 * Binds course entries to row_active_courses cards in a RecyclerView. Each card shows the course
 * name and group, a Base64-encoded cover image and the end date, an assessment marker, and either
 * a completion bar or a no-contents notice. Rows are read from a private copy of the list, which
 * setFilterdList replaces before asking the view to rebind everything. On every bind the local
 * database is asked whether the course has content for the logged-in user. Row taps are forwarded
 * with their position to an optional ItemClickListener.
 */
package com.norvinor.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.app.Entries.CourseEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActiveListAdapter extends RecyclerView.Adapter<ActiveListAdapter.ViewHolder> {
    private Context context;
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    private List<CourseEntries> courses;
    /**
     * Copy used for binding and for the item count; later changes to the caller's list are not
     * seen until setFilterdList supplies a new one.
     */
    private ArrayList<CourseEntries> arraylist;
    ConnectionDetector cd;
    LayoutInflater inflater;
    private ItemClickListener clickListener;


    /**
     * resource is not used; rows always inflate row_active_courses.
     */
    public ActiveListAdapter(Context context, int resource, List<CourseEntries> courses) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context);
        this.loginManager = new LoginManager(context);
        this.courses = courses;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(courses);
        cd = new ConnectionDetector(context);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the bound data wholesale and rebinds every visible row; an empty list leaves the
     * view with no rows.
     */
    public void setFilterdList(List<CourseEntries> filterdList) {
        this.arraylist = new ArrayList<>();
        this.courses = filterdList;
        arraylist.addAll(filterdList);
        cd = new ConnectionDetector(this.context);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_active_courses, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"ResourceType", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Because holders are recycled, each branch below sets both the shown and the hidden
        // state; setting only one of them would leave a previous course's state on the reused row.
        holder.offering_id.setText(arraylist.get(position).getOffering_id());

        // Course Name
        holder.course_name.setText(arraylist.get(position).getCourse_name());

        // Group Name
        if (!arraylist.get(position).getGroup_name().equals("0")) {
            holder.group_name.setVisibility(View.VISIBLE);
            holder.group_name.setText(arraylist.get(position).getGroup_name());
        } else {
            holder.group_name.setVisibility(View.GONE);
        }

        // Course Image
        if (arraylist.get(position).getMedia_path() != null && !arraylist.get(position).getMedia_path().equals("") &&
                !arraylist.get(position).getMedia_path().equals("null")) {

            // Malformed Base64 makes decode throw IllegalArgumentException; bytes that are not an
            // image make decodeByteArray return null, which leaves the view without a bitmap.
            byte[] decodedString = Base64.decode(arraylist.get(position).getMedia_path(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.course_image.setImageBitmap(decodedByte);

        } else {
            holder.course_image.setImageResource(R.drawable.cimage_one);
        }

        // End date
        holder.end_date.setText(arraylist.get(position).getOffering_enddate());

        // Offering Type A - Assessment Course
        if (arraylist.get(position).getOffering_type().equals("A")) {
            holder.assmt_course.setVisibility(View.VISIBLE);
        } else {
            holder.assmt_course.setVisibility(View.GONE);
        }

        // Check for Progress Bar
        if (databaseHelper.checkCourseHasContent(arraylist.get(position).getOffering_id(), loginManager.getUserId())) {
            // Has Content
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressValue.setVisibility(View.VISIBLE);
            // Completion must be an integer string: "45" sets the bar to 45 and the label to "45%
            // " followed by the progress label, while a non-numeric value throws
            // NumberFormatException during binding.
            holder.progressBar.setProgress(Integer.parseInt(arraylist.get(position).getContent_completion()));
            holder.progressValue.setText(arraylist.get(position).getContent_completion() + "% " + context.getString(R.string.label_progress));
            holder.progressValue.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            // INVISIBLE hides the bar but keeps its space reserved in the layout.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressValue.setVisibility(View.VISIBLE);
            holder.progressValue.setText(context.getString(R.string.no_contents));
            holder.progressValue.setTextColor(context.getResources().getColor(R.color.red_500));
        }

    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView course_image = null;
        TextView course_name, group_name, start_date, end_date, progressValue, assmt_course;
        TextView offering_id = null;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            course_image = itemView.findViewById(R.id.course_image);
            course_name = itemView.findViewById(R.id.course_name);
            offering_id = itemView.findViewById(R.id.offering_id);
            end_date = itemView.findViewById(R.id.end_date);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressValue = itemView.findViewById(R.id.progressValue);
            group_name = itemView.findViewById(R.id.group_name);
            assmt_course = itemView.findViewById(R.id.assmt_course);
            itemView.setTag(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may return RecyclerView.NO_POSITION (-1) while an update is
            // pending, and that value is passed on unchanged.
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Can be set at any time; taps that happen while the listener is null are ignored.
     */
    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }
}
