/*
 * Binds completed and incomplete courses into RecyclerView cards and sends each card's buttons to
 * the feedback, certificate and coaching report screens. The adapter keeps its own copy of the
 * course list in arraylist, which getItemCount and onBindViewHolder read, and setFilterdList swaps
 * in a new list and redraws. Each bind tints the two outline buttons with the login's primary
 * color, then fills the text, image, score bar, points and trophy from the entry. Button taps
 * check connectivity before starting an activity, and a tap on the row itself goes to the optional
 * ItemClickListener.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.CertificateActivity;
import com.norvinor.app.CoachingReportsActivity;
import com.norvinor.app.Entries.CourseEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.RatingActivity;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CompletedIncompleteListAdapter extends RecyclerView.Adapter<CompletedIncompleteListAdapter.ViewHolder>{

    /**
     * courses keeps the caller's list; arraylist is a separate copy and is the only list used for
     * counting and binding.
     */
    private List<CourseEntries> courses = new ArrayList<CourseEntries>();
    private ArrayList<CourseEntries> arraylist;
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    LayoutInflater inflater;
    ConnectionDetector cd;
    private Context context;
    private ItemClickListener clickListener;

    public CompletedIncompleteListAdapter(Context context, int resource, List<CourseEntries> objects){
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context);
        this.loginManager =new LoginManager(context);
        this.courses = objects;
        this.arraylist = new ArrayList<CourseEntries>();
        // Because of this copy, later changes to the caller's list do not appear until
        // setFilterdList is called with it.
        this.arraylist.addAll(courses);
        cd = new ConnectionDetector(context);
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Replaces the shown data with a fresh copy of objects and redraws every row through
     * notifyDataSetChanged; passing the same list again picks up its changes. The connectivity
     * helper is rebuilt as well.
     */
    public void setFilterdList(List<CourseEntries> objects){
        this.arraylist = new ArrayList<CourseEntries>();
        this.courses = objects;
        this.arraylist.addAll(courses);
        cd = new ConnectionDetector(context);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the view itself; the
        // parent is still passed so the row's layout params resolve against it.
        View view = inflater.inflate(R.layout.row_complete_incomplete_courses, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Tinting runs on every bind, not only when the holder is created, so a reused holder
        // takes the primary color current at bind time.
        uiChanges(viewHolder);

        viewHolder.offering_id.setText(arraylist.get(position).getOffering_id());
        viewHolder.course_name.setText(arraylist.get(position).getCourse_name());

        // A group name of "0" hides the group label. Both branches set visibility because holders
        // are recycled, and a holder would otherwise keep GONE from an earlier row. The group name
        // must not be null, or equals throws.
        if(!(arraylist.get(position).getGroup_name().equals("0"))){
            viewHolder.group_name.setVisibility(View.VISIBLE);
            viewHolder.group_name.setText(arraylist.get(position).getGroup_name());
        } else {
            viewHolder.group_name.setVisibility(View.GONE);
        }

        // The media path is decoded as Base64 and then as a bitmap; null, empty and the text
        // "null" fall back to the built-in image. If the decoded bytes are not an image,
        // decodeByteArray returns null and the view shows no image.
        if (arraylist.get(position).getMedia_path() != null && !arraylist.get(position).getMedia_path().equals("") && !(arraylist.get(position).getMedia_path().equals("null"))){
            byte[] decodedString = Base64.decode(arraylist.get(position).getMedia_path(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            viewHolder.course_image.setImageBitmap(decodedByte);
        }
        else{
            viewHolder.course_image.setImageResource(R.drawable.cimage_one);
        }

        viewHolder.end_date.setText(arraylist.get(position).getOffering_enddate());

        // Three cases set the score display. When score_flag is not "Yes", no score is shown, and
        // checkResultCriteria alone decides whether a red result-not-shown note appears. When the
        // flag is "Yes" but the score is empty, both views are hidden. Otherwise the bar and the
        // percentage are shown.
        if(!arraylist.get(position).getScore_flag().equals("Yes")){
            if(databaseHelper.checkResultCriteria(arraylist.get(position).getOffering_id())){
                // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.progressValue.setVisibility(View.VISIBLE);
                viewHolder.progressValue.setText(context.getString(R.string.result_not_shown));
                viewHolder.progressValue.setTextColor(context.getResources().getColor(R.color.red_500));
            }else{
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.progressValue.setVisibility(View.INVISIBLE);
            }
        }else if(arraylist.get(position).getScore().equals("")){
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.progressValue.setVisibility(View.INVISIBLE);
        }else{
            // Only a result of exactly "incomplete" gets a red bar; any other value gets green.
            // For example, score "75" with result "complete" sets progress 75, the text "75%
            // Score" and a green bar.
            if(arraylist.get(position).getResult().equals("incomplete")){
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressValue.setVisibility(View.VISIBLE);
                // The score must be integer text here; parseInt throws on a value such as "75.5".
                viewHolder.progressBar.setProgress(Integer.parseInt(arraylist.get(position).getScore()));
                viewHolder.progressValue.setText(arraylist.get(position).getScore() + "% Score");
                // The SRC_IN color filter replaces the progress drawable's color with the tint
                // while keeping its shape.
                viewHolder.progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.red_500), PorterDuff.Mode.SRC_IN);
                viewHolder.progressValue.setTextColor(context.getResources().getColor(R.color.black));
            }else{
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressValue.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(Integer.parseInt(arraylist.get(position).getScore()));
                viewHolder.progressValue.setText(arraylist.get(position).getScore() + "% Score");
                viewHolder.progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green_700), PorterDuff.Mode.SRC_IN);
                viewHolder.progressValue.setTextColor(context.getResources().getColor(R.color.black));
            }
        }

        // Points show only for a real value: null, the text "null", empty and "0" all hide the
        // label.
        if(arraylist.get(position).getCompletion_points() != null && !(arraylist.get(position).getCompletion_points().equals("null")) && !(arraylist.get(position).getCompletion_points().equals("")) && !(arraylist.get(position).getCompletion_points().equals("0"))) {
            viewHolder.points .setVisibility(View.VISIBLE);
            viewHolder.points .setText(arraylist.get(position).getCompletion_points() + " Points");
        }else{
            viewHolder.points .setVisibility(View.GONE);
        }

        // The trophy needs a result of exactly "complete", so a result with some other value takes
        // the green bar above but still gets no trophy.
        if(arraylist.get(position).getResult().equals("complete")){
            viewHolder.trophy .setVisibility(View.VISIBLE);
        }else{
            viewHolder.trophy .setVisibility(View.GONE);
        }


        // Each listener captures the position passed to this bind and reads the entry from
        // arraylist when it is tapped.
        viewHolder.feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, a long toast is shown and no activity is started; the certificate and
                // coaching buttons follow the same rule.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(context,RatingActivity.class);
                    intent.putExtra("offering_id", arraylist.get(position).getOffering_id());
                    intent.putExtra("coursename", arraylist.get(position).getCourse_name());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }else{

                    // The certificate screen receives the result under the key "mode", along with
                    // the id, name and score.
                    Intent intent = new Intent(context,CertificateActivity.class);
                    intent.putExtra("offering_id",arraylist.get(position).getOffering_id() );
                    intent.putExtra("offering_name",arraylist.get(position).getCourse_name() );
                    intent.putExtra("score",arraylist.get(position).getScore());
                    intent.putExtra("mode",arraylist.get(position).getResult());
                    context.startActivity(intent);

                }
            }
        });

        // The coaching button shows only when coaching_flag is exactly "Yes"; its listener is
        // still attached when the button is hidden, but a GONE view receives no taps.
        if(arraylist.get(position).getCoaching_flag().equals("Yes")){
            viewHolder.coachingReport.setVisibility(View.VISIBLE);
        }else{
            viewHolder.coachingReport.setVisibility(View.GONE);
        }
        viewHolder.coachingReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cd.isConnectingToInternet()){
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, CoachingReportsActivity.class);
                    intent.putExtra("offering_id", arraylist.get(position).getOffering_id());
                    intent.putExtra("score", arraylist.get(position).getScore());
                    context.startActivity(intent);
                }
            }
        });

    }



    @Override
    public int getItemCount() {
        // Counts the copy, so the count matches the positions onBindViewHolder reads.
        return arraylist.size();
    }

    /**
     * Optional; while no listener is set, taps on the row body do nothing.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView offering_id = null;
        TextView course_name = null;
        TextView group_name = null;
        TextView end_date = null;
        TextView progressValue = null;
        ImageView course_image = null;
        ProgressBar progressBar;
        TextView points = null;
        MaterialButton feedback;
        MaterialButton coachingReport;
        ImageView trophy = null;

        public ViewHolder(View view){
            super(view);
            course_image = view.findViewById(R.id.course_image);
            course_name = view.findViewById(R.id.course_name);
            offering_id = view.findViewById(R.id.offering_id);
            end_date = view.findViewById(R.id.end_date);
            progressBar = view.findViewById(R.id.progressBar);
            progressValue = view.findViewById(R.id.progressValue);
            group_name = view.findViewById(R.id.group_name);
            points = view.findViewById(R.id.points);
            feedback = view.findViewById(R.id.feedback);
            coachingReport = view.findViewById(R.id.coachingReport);
            trophy = view.findViewById(R.id.trophy);

            // The row's tag is the row view itself, and this holder handles clicks on the whole
            // row.
            view.setTag(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is the holder's current position and can be
            // RecyclerView.NO_POSITION (-1) while data changes are pending, so the listener may
            // receive -1.
            if(clickListener != null) clickListener.onClick(v,getAdapterPosition());

        }
    }

    /**
     * Gives both outline buttons the same primary color on their text, icon and stroke. The color
     * string is parsed on every call, and an invalid string makes Color.parseColor throw
     * IllegalArgumentException.
     */
    private void uiChanges(ViewHolder viewHolder){
        viewHolder.feedback.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        viewHolder.feedback.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        viewHolder.feedback.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));

        viewHolder.coachingReport.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        viewHolder.coachingReport.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        viewHolder.coachingReport.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
    }
}
