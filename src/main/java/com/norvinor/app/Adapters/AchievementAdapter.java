/*
 * Lists achievements as rows that hold one or two badge cards, each built from a string map, and
 * opens a detail dialog when a card is tapped. getView reads one map per row: the plain keys fill
 * the first card and the keys ending in 1 fill the second. The second card is only filled and made
 * tappable when grade_name1 is present. A tap first runs the connectivity check; only when a
 * connection is reported does it open a dialog that shows the same badge, grade name and course
 * name again. That dialog's toolbar is tinted with the user's stored primary color.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.card.MaterialCardView;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class AchievementAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    /**
     * Shared by both card listeners of every row; each click overwrites it with a fresh
     * connectivity check before reading it, so a value left by an earlier click is never acted on.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    LoginManager loginManager;

    /**
     * The layout id is only handed to ArrayAdapter; getView always inflates
     * R.layout.row_achievement itself.
     */
    public AchievementAdapter(Context context, int resouce, List<HashMap<String, String>> objects) {
        super(context, resouce, objects);
        this.context = context;
        cd = new ConnectionDetector(this.context);
        loginManager = new LoginManager(context);
    }

    /**
     * Delegates to ArrayAdapter, so there is one row per map in the list, and a row shows one or
     * two achievements.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is discarded and a new row is inflated on every call, so state set for
        // another position, such as the second card being GONE, can never carry over to this one.
        convertView = inflater.inflate(R.layout.row_achievement, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.grade_image = (ImageView) convertView.findViewById(R.id.grade_image);
        holder.grade_image1 = (ImageView) convertView.findViewById(R.id.grade_image1);
        holder.grade_name = (TextView) convertView.findViewById(R.id.grade_name);
        holder.grade_name1 = (TextView) convertView.findViewById(R.id.grade_name1);
        holder.ach_course_name = (TextView) convertView.findViewById(R.id.ach_course_name);
        holder.ach_course_name1 = (TextView) convertView.findViewById(R.id.ach_course_name1);
        holder.parent_achv_layout = (MaterialCardView) convertView.findViewById(R.id.parent_achv_layout);
        holder.parent_achv_layout1 = (MaterialCardView) convertView.findViewById(R.id.parent_achv_layout1);
        convertView.setTag(holder);
        // Raw map read by string key with each value cast to CharSequence; e.g. grade, grade_name
        // and course_name describe the first card, while grade1, grade_name1 and course_name1
        // describe the second.
        final HashMap list = getItem(position);
        holder.grade_name.setText((CharSequence) list.get("grade_name"));
        holder.ach_course_name.setText((CharSequence) list.get("course_name"));

        // The badge URL is the base path with the grade value appended; Picasso loads it
        // asynchronously into the card image.
        Picasso.get().load(Constants.BADGE_PATH + list.get("grade")).into(holder.grade_image);
        holder.parent_achv_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not at bind time; without a connection only
                // a short toast appears and no dialog is built.
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.WideDialog);
                    // The empty FrameLayout is set as the dialog view before create(); inflating
                    // the item layout with the frame as root attaches it inside the frame, so the
                    // lookups below search within it.
                    FrameLayout frameView = new FrameLayout(context);
                    builder.setView(frameView);
                    final AlertDialog alterDialog = builder.create();

                    LayoutInflater inflater = alterDialog.getLayoutInflater();
                    final View view = inflater.inflate(R.layout.achievement_view_item, frameView);

                    RelativeLayout achievement_toolbar = (RelativeLayout) view.findViewById(R.id.achievement_toolbar);
                    // Color.parseColor throws IllegalArgumentException when the stored primary
                    // color is not a valid color string such as #RRGGBB.
                    achievement_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                    ImageButton close_achievement = (ImageButton) view.findViewById(R.id.close_achievement1);
                    close_achievement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alterDialog.cancel();
                        }
                    });

                    ImageView grade_image = view.findViewById(R.id.view_ach_grade_image);
                    TextView grade_name = view.findViewById(R.id.view_ach_grade_name);
                    TextView ach_course_name = view.findViewById(R.id.view_ach_course_name);

                    // The dialog repeats the card's badge and texts from the same map, which the
                    // listener captures through the final variable list.
                    Picasso.get().load(Constants.BADGE_PATH + list.get("grade")).into(grade_image);
                    grade_name.setText((CharSequence) list.get("grade_name"));
                    ach_course_name.setText((CharSequence) list.get("course_name"));
                    alterDialog.show();
                }
            }
        });
        // The second card is shown only when the row has a second badge.
        if (list.get("grade_name1") != null) {
            holder.grade_name1.setText((CharSequence) list.get("grade_name1"));
            holder.ach_course_name1.setText((CharSequence) list.get("course_name1"));
            Picasso.get().load(Constants.BADGE_PATH + list.get("grade1")).into(holder.grade_image1);
            // Filled with details of second index.
            holder.parent_achv_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the first card's listener, but every lookup uses the keys
                    // ending in 1, so any change to the dialog has to be made in both listeners.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (!isInternetPresent) {
                        Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.WideDialog);
                        FrameLayout frameView = new FrameLayout(context);
                        builder.setView(frameView);
                        final AlertDialog alterDialog = builder.create();

                        LayoutInflater inflater = alterDialog.getLayoutInflater();
                        final View view = inflater.inflate(R.layout.achievement_view_item, frameView);

                        RelativeLayout achievement_toolbar = (RelativeLayout) view.findViewById(R.id.achievement_toolbar);
                        achievement_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                        ImageButton close_achievement = (ImageButton) view.findViewById(R.id.close_achievement1);
                        close_achievement.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alterDialog.cancel();
                            }
                        });

                        ImageView grade_image = view.findViewById(R.id.view_ach_grade_image);
                        TextView grade_name = view.findViewById(R.id.view_ach_grade_name);
                        TextView ach_course_name = view.findViewById(R.id.view_ach_course_name);

                        Picasso.get().load(Constants.BADGE_PATH + list.get("grade1")).into(grade_image);
                        grade_name.setText((CharSequence) list.get("grade_name1"));
                        ach_course_name.setText((CharSequence) list.get("course_name1"));
                        alterDialog.show();
                    }
                }
            });

        } else {
            // For example, a map with grade_name but without grade_name1 collapses the second card
            // and shows a single achievement in the row.
            holder.parent_achv_layout1.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the eight views looked up for each row; the fields ending in 1 belong to the second
     * card.
     */
    public static class ViewHolder {
        ImageView grade_image = null;
        ImageView grade_image1 = null;
        TextView grade_name = null;
        TextView grade_name1 = null;
        TextView ach_course_name = null;
        TextView ach_course_name1 = null;
        MaterialCardView parent_achv_layout = null;
        MaterialCardView parent_achv_layout1 = null;
    }
}
