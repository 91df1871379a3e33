/*
 * Binds course entries to RecyclerView rows showing the id, name, image, an assessment marker and
 * a progress or score line. Each row's image comes from a Base64 string decoded into a bitmap,
 * with a bundled picture as the fallback. The listview mode string set at construction decides
 * what the progress line shows. In "active" mode it shows content completion, if the local
 * database says the offering has content for the logged-in user. In any other mode it shows the
 * score or a result notice. Taps go through each ViewHolder to an optional ItemClickListener, set
 * with setClickListener, along with the tapped position.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.app.Entries.CourseEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {
    private List<CourseEntries> courses;
    /**
     * Copy of the constructor's list, taken once; the item count and every bind read it, so
     * entries added to or removed from the caller's list afterwards do not change the rows.
     */
    private ArrayList<CourseEntries> arraylist;
    private Context context;
    LayoutInflater inflater;
    private ItemClickListener clickListener;
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    /**
     * Only the exact value "active" selects the content-progress display; any other value, null
     * included, selects the score display.
     */
    String listview;
    public HomeListAdapter(Context context, int textViewResourceId, List<CourseEntries> courses,String listview) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context);
        this.loginManager = new LoginManager(context);
        this.courses = courses;
        this.arraylist = new ArrayList<CourseEntries>();
        this.arraylist.addAll(courses);
        inflater = LayoutInflater.from(context);
        this.listview = listview;
    }

    @Override
    public HomeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view =inflater.inflate(R.layout.row_home_course,parent,false);
        return new HomeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeListAdapter.ViewHolder holder, int position) {
        holder.offering_id.setText(arraylist.get(position).getOffering_id());
        holder.course_name.setText(arraylist.get(position).getCourse_name());
        // The media path holds Base64 image data; null, empty and the literal text "null" fall
        // back to the bundled cimage_one drawable.
        if(arraylist.get(position).getMedia_path()!=null && !arraylist.get(position).getMedia_path().equals("")  && !arraylist.get(position).getMedia_path().equals("null")){
            byte[] decodedString = Base64.decode(arraylist.get(position).getMedia_path(), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not a decodable image, which leaves
            // the ImageView with no bitmap.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.course_image.setImageBitmap(decodedByte);
        }else {
            holder.course_image.setImageResource(R.drawable.cimage_one);
        }

        // The offering type must be non-null; "A" shows the assessment marker, and anything else
        // hides it with GONE so it takes no space.
        if(arraylist.get(position).getOffering_type().equals("A")) {
            holder.assmt_course.setVisibility(View.VISIBLE);
        } else {
            holder.assmt_course.setVisibility(View.GONE);
        }
        /* active courses show content progress, the others show the score */
        if("active".equals(listview)) {
            // Without content for this user, the bar is made INVISIBLE so its space is kept, and a
            // red no-contents label is shown instead.
            if (databaseHelper.checkCourseHasContent(arraylist.get(position).getOffering_id(), loginManager.getUserId())) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                // Content completion must be an integer string: "40" sets the bar to 40 and the
                // label to "40% " plus the progress text, while a non-numeric value throws
                // NumberFormatException.
                holder.progressBar.setProgress(Integer.parseInt(arraylist.get(position).getContent_completion()));
                holder.progressValue.setText(arraylist.get(position).getContent_completion() + "% "+context.getString(R.string.label_progress));
                holder.progressValue.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                holder.progressValue.setText(context.getString(R.string.no_contents));
                holder.progressValue.setTextColor(context.getResources().getColor(R.color.red_500));
            }
        }else {
            // A score is shown only when the score flag is exactly "Yes"; otherwise the
            // result-criteria lookup for the offering chooses between a red result-not-shown label
            // and nothing at all.
            if(!arraylist.get(position).getScore_flag().equals("Yes")) {
                if (databaseHelper.checkResultCriteria(arraylist.get(position).getOffering_id())) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.progressValue.setVisibility(View.VISIBLE);
                    holder.progressValue.setText(context.getString(R.string.result_not_shown));
                    holder.progressValue.setTextColor(context.getResources().getColor(R.color.red_500));
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.progressValue.setVisibility(View.INVISIBLE);
                }
            }else {
                // An empty score hides both bar and label; a non-empty one must parse as an
                // integer, e.g. "85" fills the bar to 85 and reads "85% Score".
                if(arraylist.get(position).getScore().equals("")){
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.progressValue.setVisibility(View.INVISIBLE);
                }else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressValue.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(Integer.parseInt(arraylist.get(position).getScore()));
                    holder.progressValue.setText(arraylist.get(position).getScore() + "% Score");
                    // SRC_IN replaces the colour of the bar's drawable with green while keeping
                    // its shape.
                    holder.progressBar.getProgressDrawable().setColorFilter(
                            context.getResources().getColor(R.color.green_700), PorterDuff.Mode.SRC_IN);
                    holder.progressValue.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView offering_id=null;
        TextView course_name=null;
        TextView progressValue=null;
        ImageView course_image=null;
        ProgressBar progressBar;
        TextView assmt_course;
        public ViewHolder(View itemView) {
            super(itemView);
            course_image = itemView.findViewById(R.id.course_image);
            course_name =  itemView.findViewById(R.id.course_name);
            offering_id = itemView.findViewById(R.id.offering_id);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressValue = itemView.findViewById(R.id.progressValue);
            assmt_course = itemView.findViewById(R.id.assmt_course);
            // The tag is the row view itself, not the holder.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps do nothing; getAdapterPosition gives NO_POSITION (-1) when
            // the holder is no longer bound to an adapter item.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());

        }
    }
}
