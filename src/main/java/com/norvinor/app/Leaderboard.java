/*
 * Shows the top three ranks of a course offering's leaderboard, with the course name and the
 * current time, for the logged-in user. onCreate binds the views and starts leaderBoardTask, which
 * fetches the leaderboard off the main thread. The task fills four field lists, list_position,
 * list_score, list_leaders and user_images, so that one index always refers to one rank across all
 * four. onPostExecute then reads those lists on the main thread and fills the slots for ranks "1",
 * "2" and "3"; a rank shared by several leaders shows a group icon, and tapping it opens
 * showMultipleLeaders. On resume, the activity recreates itself if the saved locale has changed
 * since it was created.
 */
package com.norvinor.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norvinor.app.Adapters.LeaderBoardMutiple;
import com.norvinor.app.Utils.CircleTransform;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leaderboard extends AppCompatActivity {

    /**
     * Spinner shown while the leaderboard loads; onPostExecute hides it whether or not the request
     * succeeded.
     */
    ProgressBar pDialog;
    HttpJsonParser parser;
    /**
     * Rank keys in the order they were parsed; index i here matches index i in list_score,
     * list_leaders and user_images.
     */
    ArrayList<String> list_position = new ArrayList<>();
    ArrayList<String> list_score = new ArrayList<>();
    /**
     * For each rank, the names of everyone who shares it; more than one name turns that podium
     * slot into a group.
     */
    ArrayList<ArrayList<String>> list_leaders = new ArrayList<>();
    /**
     * For each rank, image file names aligned with the names in list_leaders; an empty string
     * means the person has no picture.
     */
    ArrayList<ArrayList<String>> user_images = new ArrayList<>();
    /**
     * Holds the rank key being parsed; only doInBackground's loop uses it.
     */
    String position;
    private LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;
    TextView leader_name, leader_name2, leader_name3,lb_course_name,lb_current_time,leader_score,leader_score2,leader_score3;
    ImageView leader_image, leader_image2, leader_image3;
    /**
     * Locale saved when the activity was created; onResume compares against it to detect a
     * language change made elsewhere.
     */
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first so that onResume has a baseline to compare against, even if the user leaves
        // at once and changes the language.
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_leaderboard);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        // Must come after loginManager and statusBarColorchange are created, because uiChanges
        // reads both.
        uiChanges();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_leader_board);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        parser = new HttpJsonParser();
        pDialog = (ProgressBar) findViewById(R.id.pDialog);
        lb_course_name = (TextView)findViewById(R.id.lb_course_name);
        lb_current_time = (TextView)findViewById(R.id.lb_current_time);
        leader_name = (TextView) findViewById(R.id.leader_name);
        leader_name2 = (TextView) findViewById(R.id.leader_name2);
        leader_name3 = (TextView) findViewById(R.id.leader_name3);
        leader_score = (TextView) findViewById(R.id.leader_score);
        leader_score2 = (TextView) findViewById(R.id.leader_score2);
        leader_score3 = (TextView) findViewById(R.id.leader_score3);
        leader_image = (ImageView) findViewById(R.id.leader_image);
        leader_image2 = (ImageView) findViewById(R.id.leader_image2);
        leader_image3 = (ImageView) findViewById(R.id.leader_image3);
        // The course name and the offering_id sent by the task both come from the launching
        // Intent; a missing name extra leaves this label blank.
        lb_course_name.setText(getIntent().getStringExtra("course_name"));
        // Timestamp shown under the title: day, short English month name, year and 12-hour time
        // with AM/PM, in a fixed time zone rather than the device's own.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a" , Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date();
        lb_current_time.setText("As of " + dateFormat.format(date));
        // Runs once per creation; a recreate after a locale change fetches the leaderboard again
        // into the new instance's empty lists.
        leaderBoardTask leaderBoardTask = new leaderBoardTask();
        leaderBoardTask.execute();
    }

    /**
     * Fetches and parses the leaderboard in the background, then fills the podium views on the
     * main thread in onPostExecute.
     */
    private class leaderBoardTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request parameters are the offering from the Intent and the logged-in user's id,
            // sent with GET.
            HashMap<String, String> map = new HashMap<>();
            map.put("offering_id", getIntent().getStringExtra("offering_id"));
            map.put("user_id", loginManager.getUserId());
            // Any network or JSON failure is only printed; onPostExecute then shows whatever ranks
            // were parsed, which may be none.
            try {
                JSONObject job = parser.makeHttpRequest(Constants.URL_GET_LEADER_BOARD, "GET", map);
                job = job.getJSONObject("data");
                // Expected shape: data.leaderboard is an array of objects, each keyed by rank.
                JSONArray jsonArray = job.getJSONArray("leaderboard");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // each entry maps a rank key ("1", "2", ...) to its marks, leaders and images
                    JSONObject jo = jsonArray.getJSONObject(i);
                    Iterator<String> keys = jo.keys();
                    while (keys.hasNext()) {
                        position = keys.next();
                        // A rank value that is not an object, or that lacks "leaders" or
                        // "user_image", throws. Parsing then stops, but ranks already added stay
                        // in the lists. The rank itself is listed last, once its leaders and
                        // images are in, so list_position never runs ahead of them.
                        JSONObject jsonObject = jo.optJSONObject(position);
                        // One score per rank, "" without "marks", so list_score shares
                        // list_position's index.
                        list_score.add(jsonObject.optString("marks"));
                        JSONArray langArray = jsonObject.optJSONArray("leaders");
                        ArrayList<String> leaders = new ArrayList<>();
                        // Names are copied in server order, and the group dialog lists them in
                        // that same order.
                        for (int j = 0; j < langArray.length(); j++) {
                            leaders.add(langArray.getString(j));
                        }
                        list_leaders.add(leaders);
                        JSONArray persist = jsonObject.optJSONArray("user_image");
                        ArrayList<String> user_image = new ArrayList<>();
                        for (int j = 0; j < persist.length(); j++) {
                            user_image.add(persist.getString(j));
                        }
                        user_images.add(user_image);
                        list_position.add(position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.setVisibility(View.GONE);

            // Walks every parsed rank. Keys other than "1", "2" and "3" match no branch and are
            // dropped, and if a rank appears again later it overwrites the earlier one in the same
            // slot.
            for (int i = 0; i < list_position.size(); i++) {

                if (list_position.get(i).equals("1")) {

                    //add text to textView
                    if (list_score.size() != 0) {
                        // Score for this rank, looked up by the shared index.
                        leader_score.setText(list_score.get(i));
                    }
                    // Exactly one leader shows that person directly; any other count takes the
                    // group branch. For example, leaders ["A","B"] at rank "1" show the group icon
                    // and the multiple label, and a tap lists A and B.
                    if (list_leaders.get(i).size() == 1) {
                        // An empty image name uses the bundled placeholder instead of loading from
                        // the network.
                        if (user_images.get(i).get(0).equals("")) {
                            leader_image.setImageResource(R.drawable.user);
                        } else {
                            // Picasso loads the file from the user-image base path, scales it to
                            // fit the view and crops it to a circle.
                            Picasso.get().load(Constants.USER_IMAGE_PATH + user_images.get(i).get(0)).fit().transform(new CircleTransform()).into(leader_image);
                        }

                        leader_name.setText(list_leaders.get(i).get(0));

                    } else {

                        leader_image.setImageResource(R.drawable.ic_group);
                        // Copied into a final local so the listeners can capture it; the lists are
                        // read when the user taps, not now.
                        final int index = i;
                        leader_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMultipleLeaders(list_leaders.get(index), user_images.get(index));
                            }
                        });
                        leader_name.setText(R.string.label_multiple);
                        // Coloured differently from a single leader's name; this label opens the
                        // same dialog as the group icon.
                        leader_name.setTextColor(getResources().getColor(R.color.colorBlueJeansDark));
                        leader_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMultipleLeaders(list_leaders.get(index), user_images.get(index));
                            }
                        });
                    }
                } else if (list_position.get(i).equals("2")) {

                    //add text to textView
                    if (list_score.size() != 0) {
                        leader_score2.setText(list_score.get(i));
                    }
                    if (list_leaders.get(i).size() == 1) {
                        if (user_images.get(i).get(0).equals("")) {
                            leader_image2.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get().load(Constants.USER_IMAGE_PATH + user_images.get(i).get(0)).fit().transform(new CircleTransform()).into(leader_image2);
                        }

                        leader_name2.setText(list_leaders.get(i).get(0));
                    } else {

                        leader_image2.setImageResource(R.drawable.ic_group);
                        final int index = i;
                        leader_image2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMultipleLeaders(list_leaders.get(index), user_images.get(index));
                            }
                        });
                        leader_name2.setText(R.string.label_multiple);
                        leader_name2.setTextColor(getResources().getColor(R.color.colorBlueJeansDark));
                        leader_name2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMultipleLeaders(list_leaders.get(index), user_images.get(index));
                            }
                        });
                    }
                } else if (list_position.get(i).equals("3")) {

                    //add text to textView
                    if (list_score.size() != 0) {
                        leader_score3.setText(list_score.get(i));
                    }
                    if (list_leaders.get(i).size() == 1) {
                        if (user_images.get(i).get(0).equals("")) {
                            leader_image3.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get().load(Constants.USER_IMAGE_PATH + user_images.get(i).get(0)).fit().transform(new CircleTransform()).into(leader_image3);
                        }

                        leader_name3.setText(list_leaders.get(i).get(0));

                    } else {
                        leader_image3.setImageResource(R.drawable.ic_group);
                        final int index = i;

                        leader_image3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMultipleLeaders(list_leaders.get(index), user_images.get(index));
                            }
                        });
                        leader_name3.setText(R.string.label_multiple);
                        leader_name3.setTextColor(getResources().getColor(R.color.colorBlueJeansDark));
                        leader_name3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMultipleLeaders(list_leaders.get(index), user_images.get(index));
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Opens a wide dialog that lists everyone sharing one rank, with their images, through a
     * LeaderBoardMutiple adapter; the two lists must be index-aligned. The parameters shadow the
     * fields of the same name, so only this rank's entries are shown.
     */
    private void showMultipleLeaders(ArrayList<String> list_leaders, ArrayList<String> user_images) {

        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setContentView(R.layout.leader_board_multiple_dialog);
        ProgressBar pDialog;
        pDialog = (ProgressBar) dialog.findViewById(R.id.pDialog);
        ListView multiple_users = (ListView) dialog.findViewById(R.id.multiple_users);
        LeaderBoardMutiple leaderBoardMutiple = new LeaderBoardMutiple(this, R.layout.leader_board_multiple_user, list_leaders, user_images);
        leaderBoardMutiple.notifyDataSetChanged();
        multiple_users.setAdapter(leaderBoardMutiple);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper so that resources resolve in the saved
        // language from the start.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A different saved locale means the language changed while this screen was hidden;
        // recreate rebuilds the screen, which also fetches the leaderboard again.
        if (initialLocale !=null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }
    /**
     * Colours the status bar with the user's primary colour; Color.parseColor throws
     * IllegalArgumentException if that string is not a valid colour.
     */
    private void uiChanges() {

        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));

    }

}
