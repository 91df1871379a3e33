package com.norvinor.app.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.norvinor.app.Adapters.AchievementAdapter;
import com.norvinor.app.Adapters.CompletionPointsAdapter;
import com.norvinor.app.Adapters.CourseProgressAdapter;
import com.norvinor.app.Adapters.HomeListAdapter;
import com.norvinor.app.AssessmentActivity;
import com.norvinor.app.Entries.CategoryEntries;
import com.norvinor.app.Entries.CompletionPointEntries;
import com.norvinor.app.Entries.CourseEntries;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LearningCertificateActivity;
import com.norvinor.app.LoginManager;
import com.norvinor.app.MainActivity;
import com.norvinor.app.R;
import com.norvinor.app.SummaryReportActivity;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.CircleColorchange;
import com.norvinor.app.Utils.CircleTransform;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.ItemClickListener;
import com.norvinor.app.Utils.OnEventListener;
import com.norvinor.app.Utils.Syncing;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ItemClickListener so that HomeListAdapter rows report taps to onClick(View, int) with
 * the adapter position, which indexes customList.
 */
public class HomeFragment extends Fragment implements ItemClickListener {

    /**
     * Holds the fragment most recently created by a menu choice or a course tap, just before it is
     * handed to loadFragment.
     */
    Fragment fragment = null;

    TextView user_name,course_progress, achievement, course_stats, comp_name, points,summary_report,learning_path_certificate;
    LinearLayout points_layout;
    ImageView points_imageview;
    MenuItem menu_notice, menu_survey;
    RecyclerView home_container;
    RelativeLayout achievement_toolbar, course_stats_toolbar, course_progress_toolbar, points_toolbar;
    ListView dialog_course_progress,dialog_achievements,dialog_course_points;

    private LoginManager loginManager;
    /**
     * The offering the user picked: onClick fills its ids and dates, the two fetch methods and
     * onClick set its mode, and the assessment tasks read and extend it (final assessment id,
     * attempt number, max attempts, assessment type).
     */
    OfferingEntries of;
    HttpJsonParser parser;
    HomeListAdapter adapter;
    DatabaseHelper databaseHelper;
    /**
     * Row lists shared across methods: offering holds database rows for the home list, course_comp
     * holds rows for the points dialog, customList1 holds the result of both achievementTask and
     * courseProgressTask, data and data1 belong to attemptTask, and data_course_assignment and
     * data_QS belong to syncAssignment; each task clears its lists before refilling them.
     */
    ArrayList<HashMap<String, String>> offering,course_comp,customList1,data,data1,data_course_assignment,data_QS;
    ArrayList<CategoryEntries> categories;
    /**
     * Backs the RecyclerView adapter; onClick reads it by adapter position, so it must be the same
     * list object the current HomeListAdapter was built with, which is why the fetch methods clear
     * and refill it rather than replace it.
     */
    private List<CourseEntries> customList;
    /**
     * One list per question from syncTask_Assessment: question id, type id, text and image at
     * indexes 0 to 3, then one triple of option id, description and image per option; passed whole
     * to AssessmentActivity as the "data" extra.
     */
    ArrayList<List<String>> data_assmnt = new ArrayList<>();
    ErrorView mErrorView;
    CircleColorchange circleColorchange;
    ConnectionDetector cd;
    /**
     * Re-read from ConnectionDetector before each network tile, so it reflects the connection at
     * tap time rather than at view creation.
     */
    Boolean isInternetPresent = false;
    ArrayList<String> company_data;
    /**
     * Assessment window read from the database, looked up by the key "assmt_startdate"; the string
     * "null" there means the offering has no assessment start time.
     */
    HashMap<String, String> assmt_datetime;
    TextView header_course,header_myprogress,header_completionall,header_top3,header_sno,
            header_pcoursename,header_earnon,header_ppoints,notice_count;
    ShapeableImageView user_image;
    /**
     * One progress dialog serves the first sync and all assessment tasks; each task sets its own
     * title before showing it, so the title shown is whatever was set most recently.
     */
    private ProgressDialog pDialog;
    int task_count;
    Syncing syncing;
    /**
     * Both stamps are taken once in onCreateView with a fixed English locale, so the "active
     * today" filter uses the date the view was created, not the date of a later reload.
     */
    String currentDateandTime,currentDate;
    CompletionPointsAdapter adapter_points;
    ArrayList<CompletionPointEntries> course_comp_list;
    /**
     * Request code passed with the permission request so the permission result can be matched to
     * it.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;

    /**
     * Builds the home view, creates helpers and data lists, tints the tiles, then fills the screen
     * either after a first-time sync or directly from the database, and finally wires every tile
     * to its dialog or activity.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this call the fragment is never asked to build its menu, so the notice badge and
        // survey item would not appear.
        setHasOptionsMenu(true);

        // LoginManager supplies the user id, names, colours and sync flag that nearly every later
        // step reads, so it is created before any of them.
        loginManager = new LoginManager(getActivity());

        syncing = new Syncing(getActivity());

        course_progress = view.findViewById(R.id.course_progress);
        course_stats = view.findViewById(R.id.course_stats);
        achievement = view.findViewById(R.id.achievement);
        summary_report = view.findViewById(R.id.summary_report);
        learning_path_certificate = view.findViewById(R.id.learning_path_certificate);

        home_container = view.findViewById(R.id.home_container);

        user_name = view.findViewById(R.id.user_name);
        user_image = view.findViewById(R.id.user_image_home);
        comp_name = view.findViewById(R.id.comp_name);
        points = view.findViewById(R.id.points);
        points_layout = view.findViewById(R.id.points_layout);
        points_imageview = view.findViewById(R.id.points_imageview);
        // The first CircleColorchange wraps the points image for uiChanges; onCreateOptionsMenu
        // later points the field at the notice badge instead.
        circleColorchange = new CircleColorchange(points_imageview);

        parser = new HttpJsonParser();
        of = new OfferingEntries();
        offering = new ArrayList<>();
        customList = new ArrayList<CourseEntries>();
        databaseHelper = new DatabaseHelper(getActivity());
        categories = new ArrayList<CategoryEntries>();

        mErrorView = view.findViewById(R.id.error_view);
        customList1 = new ArrayList<>();

        cd = new ConnectionDetector(getActivity());
        company_data = new ArrayList<>();

        // Not cancelable, so the user cannot dismiss it and use the screen while the first sync or
        // an assessment task is running.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getString(R.string.label_sync));
        pDialog.setCancelable(false);

        // Locale.ENGLISH keeps ASCII digits whatever the device language, so the yyyy-MM-dd date
        // compares against stored dates in the same form ConvertDate parses.
        currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

        isInternetPresent = cd.isConnectingToInternet();

        course_comp = new ArrayList<>();
        course_comp_list = new ArrayList<CompletionPointEntries>();
        data = new ArrayList<>();
        data1 = new ArrayList<>();
        data_course_assignment = new ArrayList<>();
        data_QS = new ArrayList<>();
        data_assmnt = new ArrayList<List<String>>();
        // uiChanges tints views found above using colours from loginManager, so it must run after
        // both exist; Color.parseColor throws for a colour string it cannot read.
        uiChanges();
        // The flag is set to true before the sync finishes, so a failed first sync is not retried
        // on the next launch; the failure callback still fills the screen from whatever the
        // database already holds.
        if(!loginManager.isFirstTimeSync()){
            showDialog();
            loginManager.setFirstTimeSync(true);
            task_count = 1;

            checkPermission();
            // syncTask is an inner class of Syncing, hence the qualified new; its callbacks run
            // after the background work and are where the screen gets filled on first launch.
            syncing.new syncTask(new OnEventListener<String>() {
                @Override
                public void onSuccess(String result) {
                    // Both branches make the same calls (notice count, points, offering list,
                    // profile image, activity logo) in a slightly different order and then drop
                    // the blocking dialog; the value of result changes only that order.
                    if(result.equals("1")){
                        setnotice_count();
                        setupcount();
                        fetchActiveOffering();
                        fetchUserProfileImage();
                        ((MainActivity)getActivity()).loadLogo();
                        hideDialog();
                      }
                    else{
                        setupcount();
                        fetchActiveOffering();
                        fetchUserProfileImage();
                        setnotice_count();
                        ((MainActivity)getActivity()).loadLogo();
                        hideDialog();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the screen is still built from local data, so a user who is
                    // offline on first launch sees what was stored before.
                    setnotice_count();
                    setupcount();
                    fetchActiveOffering();
                    ((MainActivity)getActivity()).loadLogo();
                    fetchUserProfileImage();
                    hideDialog();
                }
            }).execute();

        }
        else{
            // Later launches skip the network entirely; the list, points and profile come straight
            // from the database.
            setupcount();
            fetchActiveOffering();
            fetchUserProfileImage();
        }

        // Course progress comes from the server, so the tile does nothing but show a toast when
        // there is no connection.
        course_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A new Dialog and a new task are built on every tap because an AsyncTask can
                    // be executed only once.
                    final Dialog dialog = new Dialog(getActivity(), R.style.WideDialog);
                    dialog.setContentView(R.layout.course_progress);
                    final ProgressBar progressBar= dialog.findViewById(R.id.pDialog);
                    course_progress_toolbar = dialog.findViewById(R.id.course_progress_toolbar);
                    header_course = dialog.findViewById(R.id.header_course);
                    header_myprogress = dialog.findViewById(R.id.header_myprogress);
                    header_completionall = dialog.findViewById(R.id.header_completionall);
                    header_top3 = dialog.findViewById(R.id.header_top3);
                    // Toolbar and column headers take the user's primary colour and its lighter
                    // variant; each string must be a form Color.parseColor accepts.
                    course_progress_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                    header_course.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                    header_myprogress.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                    header_completionall.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                    header_top3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));

                    dialog_course_progress = dialog.findViewById(R.id.course_progress);
                    ImageButton close = dialog.findViewById(R.id.close_course_progress);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    // The anonymous subclass adds the UI step to courseProgressTask: the
                    // background part fetches rows and this onPostExecute fills the dialog's list.
                    final courseProgressTask task = new courseProgressTask() {
                        @Override
                        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                            super.onPostExecute(result);
                            // An empty result, which is also what a failed request returns because
                            // courseProgressTask catches its exceptions, hides the list and shows
                            // the "no course progress" text.
                            if(result.size()==0){
                                dialog_course_progress.setVisibility(View.GONE);
                                TextView no_course_progress = dialog.findViewById(R.id.no_course_progress);
                                no_course_progress.setVisibility(View.VISIBLE);
                            }
                            else{
                                CourseProgressAdapter adapter_progress = new CourseProgressAdapter(getActivity(), R.layout.row_courseprogress, result);
                                adapter_progress.notifyDataSetChanged();
                                dialog_course_progress.setAdapter(adapter_progress);
                            }
                            // The spinner is hidden in both branches, so the dialog never keeps
                            // loading after a result arrives.
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    // The request starts only once the dialog is on screen; onDismiss cancels it,
                    // and a cancelled AsyncTask never calls onPostExecute, so a closed dialog is
                    // not updated.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            task.execute();
                        }
                    });
                    dialog.setOnDismissListener(new  DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            task.cancel(true);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Course stats need no network: the three counts come from the local database each time
        // the tile is tapped.
        course_stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.WideDialog);
                dialog.setContentView(R.layout.coursestats);
                course_stats_toolbar = dialog.findViewById(R.id.course_stats_toolbar);
                course_stats_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                HorizontalBarChart chart = dialog.findViewById(R.id.course_stats);
                ImageButton close = dialog.findViewById(R.id.close_course_stats);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                // Label order must match the x positions of the BarEntry values below: index 0
                // incomplete, 1 completed, 2 active.
                final ArrayList<String> xLabel = new ArrayList<>();
                xLabel.add(getString(R.string.label_incomplete));
                xLabel.add(getString(R.string.label_completed));
                xLabel.add(getString(R.string.label_active));

                chart.setDrawBarShadow(false);
                chart.getDescription().setEnabled(false);
                chart.setPinchZoom(false);
                chart.setDrawGridBackground(false);
                chart.setDrawValueAboveBar(true);
                chart.setScaleEnabled(false);

                XAxis xLabels = chart.getXAxis();
                xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
                xLabels.setDrawAxisLine(true);
                xLabels.setDrawGridLines(false);
                // IndexAxisValueFormatter maps x value 0, 1, 2 to the label at that index;
                // granularity 1 stops the chart adding fractional ticks that would repeat labels.
                xLabels.setValueFormatter(new IndexAxisValueFormatter(xLabel));
                xLabels.setGranularity(1f);

                YAxis yLabelsleft = chart.getAxisLeft();
                yLabelsleft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
                yLabelsleft.setDrawGridLines(false);
                // Both y axes are hidden but pinned at 0, so bar lengths start from zero and stay
                // comparable between counts.
                yLabelsleft.setEnabled(false);
                yLabelsleft.setAxisMinimum(0f);

                YAxis yLabelsright = chart.getAxisRight();
                yLabelsright.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
                yLabelsright.setDrawGridLines(false);
                yLabelsright.setEnabled(false);
                yLabelsright.setAxisMinimum(0f);

                ArrayList<BarEntry> yValue = new ArrayList<>();
                // Each BarEntry pairs an x index with one count for the current user; a count of 0
                // draws no bar, but its value label is still printed.
                yValue.add(new BarEntry(0f, databaseHelper.getIncompleteCourseCount(loginManager.getUserId())));
                yValue.add(new BarEntry(1f, databaseHelper.getCompletedCourseCount(loginManager.getUserId())));
                yValue.add(new BarEntry(2f, databaseHelper.getActiveCourseCount(loginManager.getUserId())));

                BarDataSet set1 = new BarDataSet(yValue,"");
                // This overload takes colour resource ids and resolves them through the context,
                // giving one colour per bar in the same order as the labels.
                set1.setColors(new int[] {R.color.colorGrapeFruitDark,R.color.colorGrassDark,R.color.colorPrimary},getActivity());
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                BarData data = new BarData(dataSets);
                data.setValueTextSize(10f);
                // Each bar takes 0.9 of the one-unit slot its x index gets, leaving a small gap
                // between bars.
                data.setBarWidth(0.9f);
                // Counts arrive as floats; the formatter prints them without decimals, so 3.0 is
                // shown as "3".
                data.setValueFormatter(new HomeFragment.WholeNumberFormatter());
                chart.setData(data);
                Legend mLegend = chart.getLegend();
                mLegend.setEnabled(false);
                dialog.show();
            }
        });

        // Achievements, like course progress, come from the server and are refused with a toast
        // when offline.
        achievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    final Dialog dialog = new Dialog(getActivity(), R.style.WideDialog);
                    dialog.setContentView(R.layout.achievement);
                    final ProgressBar progressBar= dialog.findViewById(R.id.pDialog);

                    achievement_toolbar = dialog.findViewById(R.id.achievement_toolbar);
                    achievement_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                    dialog_achievements = dialog.findViewById(R.id.achievements);
                    ImageButton close = dialog.findViewById(R.id.close_achievement);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    // Same pattern as course progress: the subclass fills the dialog from the
                    // task's result and the dismiss listener cancels the request.
                    final achievementTask task = new achievementTask() {
                        @Override
                        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                            super.onPostExecute(result);
                            // An empty list, whether from no achievements or a failed request,
                            // shows the "no achievements" text instead of the list.
                            if(result.size()==0){
                                dialog_achievements.setVisibility(View.GONE);
                                TextView no_course_progress = dialog.findViewById(R.id.no_achievements);
                                no_course_progress.setVisibility(View.VISIBLE);
                            }
                            else{
                                AchievementAdapter adapter_achivement = new AchievementAdapter(getActivity(), R.layout.row_achievement, result);
                                adapter_achivement.notifyDataSetChanged();
                                dialog_achievements.setAdapter(adapter_achivement);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            task.execute();
                        }
                    });
                    dialog.setOnDismissListener(new  DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            task.cancel(true);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // The points table is built from the local database, so it opens without a connection.
        points_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity(), R.style.WideDialog);
                dialog.setContentView(R.layout.points);
                final ProgressBar progressBar= dialog.findViewById(R.id.pDialog);

                points_toolbar = dialog.findViewById(R.id.points_toolbar);
                header_sno = dialog.findViewById(R.id.header_sno);
                header_pcoursename = dialog.findViewById(R.id.header_pcoursename);
                header_earnon = dialog.findViewById(R.id.header_earnon);
                header_ppoints = dialog.findViewById(R.id.header_ppoints);

                points_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                header_sno.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                header_pcoursename.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                header_earnon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                header_ppoints.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColorOpacity2())));
                TextView complete_points = dialog.findViewById(R.id.complete_points);
                dialog_course_points = dialog.findViewById(R.id.course_completion);
                ImageButton close = dialog.findViewById(R.id.close_coursepoints);

                complete_points.setTextColor(getResources().getColor(R.color.green_700));
                // The headline reads the user's total points from getpoints_ass, the same value
                // setupcount uses to decide whether this tile is visible at all.
                complete_points.setText(getString(R.string.label_congratulation)+" "+getString(R.string.label_Yougot)+" "+databaseHelper.getpoints_ass(loginManager.getUserId())+" "+getString(R.string.label_Points));
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                // Cleared first because the list is a field and is reused on every tap; without
                // this each opening would append another copy of every row.
                course_comp_list.clear();

                course_comp = databaseHelper.getCompletionPoint(loginManager.getUserId());

                if(course_comp.size()==0){
                    dialog_course_points.setVisibility(View.GONE);
                }
                else{
                    // Serial numbers start at 1, so the row at index 2 shows "3".
                    for(int i=0;i<course_comp.size();i++)
                    {
                        int serial_no=i+1;
                        String course_name=course_comp.get(i).get("course_name");
                        String attended_date=course_comp.get(i).get("attended_date");
                        String completion_points=course_comp.get(i).get("completion_points");

                        course_comp_list.add(new CompletionPointEntries(String.valueOf(serial_no), course_name,attended_date,completion_points));

                    }
                    // The adapter is rebuilt each time over the refilled list, so the dialog
                    // always shows the current database rows.
                    adapter_points = new CompletionPointsAdapter(getActivity(),R.layout.row_course_completion_points , course_comp_list);
                    adapter_points.notifyDataSetChanged();
                    dialog_course_points.setAdapter(adapter_points);
                    progressBar.setVisibility(View.GONE);
                }

                dialog.show();
            }

        });

        // Both report tiles open separate activities and check the connection first.
        summary_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    Intent act2 = new Intent(getActivity(), SummaryReportActivity.class);
                    startActivity(act2);
                }
                else{
                    Toast.makeText(getActivity(),R.string.no_internet,Toast.LENGTH_SHORT).show();
                }
            }
        });

        learning_path_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    Intent act2 = new Intent(getActivity(), LearningCertificateActivity.class);
                    startActivity(act2);
                }
                else{
                    Toast.makeText(getActivity(),R.string.no_internet,Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Sets the activity title each time the fragment returns to the foreground and gives focus to
     * its root view.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.label_home));
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

    }


    /**
     * Clears any items already in the menu before inflating the home menu, so items do not pile up
     * when the menu is rebuilt.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);

        menu_notice = menu.findItem(R.id.notices);
        menu_survey = menu.findItem(R.id.survey);
        // The notice item uses a custom action view holding the badge; taps on such a view do not
        // reach onOptionsItemSelected on their own, hence the listener below that forwards them.
        View notices = MenuItemCompat.getActionView(menu_notice);
        MenuItemCompat.getActionView(menu_survey);
        notice_count = notices.findViewById(R.id.notice_count);
        // CircleColorchange now wraps the badge, tinting its circle with the primary colour; the
        // earlier instance on the points image is no longer referenced.
        circleColorchange = new CircleColorchange(notice_count);
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()), "text");
        // menu_notice was assigned just above, so this call gets past the null guard in
        // setnotice_count and sets the badge.
        setnotice_count();
        notices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menu_notice);
            }
        });
    }

    /**
     * Notices open AnnouncementsFragment and survey opens SurveyFragment, both without a back
     * stack entry; any other item returns false so default handling can take it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.notices) {
            fragment = new AnnouncementsFragment();
            loadFragment(fragment, false);
            return true;
        } else if (itemId == R.id.survey) {
            fragment = new SurveyFragment();
            loadFragment(fragment, false);
            return true;
        }
        return false;
    }


    /**
     * Fills the home list with offerings active on currentDate; if the user has none, it shows
     * completed offerings instead.
     */
    public void fetchActiveOffering() {

        // The adapter is detached and the error view hidden before reloading, so a stale list or
        // error cannot show while the new data is built.
        home_container.setAdapter(null);
        mErrorView.setVisibility(View.INVISIBLE);

        customList.clear();

        offering = databaseHelper.getActiveCourses_home(loginManager.getUserId(),currentDate);

        if (offering.size() == 0) {
            fetchCompleteOffering();
        } else {
            // Marks the shared offering object as Active; onClick sets the mode again from the
            // stored result before it is used.
            of.setMode("Active");
            for (int i = 0; i < offering.size(); i++) {
                String offering_id = offering.get(i).get("offering_id");
                String category_id = offering.get(i).get("category_id");
                String category_name = offering.get(i).get("category_name");
                String course_id = offering.get(i).get("course_id");
                String course_name = offering.get(i).get("course_name");
                String group = offering.get(i).get("group_name");
                String content_compl = offering.get(i).get("content_completion");
                // Dates are turned from yyyy-MM-dd into the dd MMM yyyy display form; a value that
                // does not parse, such as the string "null", is kept unchanged.
                String start_date = ConvertDate(offering.get(i).get("start_date"));
                String end_date = ConvertDate(offering.get(i).get("end_date"));
                String coaching = offering.get(i).get("online");
                String score = offering.get(i).get("score");
                String completion_points = offering.get(i).get("completion_points");
                String media_path_encode = offering.get(i).get("media_path_encode");
                String offering_type = offering.get(i).get("offering_type");
                String offering_startdate = ConvertDate(offering.get(i).get("offering_startdate"));
                String offering_enddate = ConvertDate(offering.get(i).get("offering_enddate"));

                // Active rows use the constructor without attended date, result or flags;
                // HomeListAdapter is told "active" so it can render that shape.
                customList.add(new CourseEntries(offering_id, category_id, category_name, course_id, course_name, group, content_compl,
                        start_date, end_date, coaching,score,completion_points,media_path_encode,offering_type,offering_startdate,offering_enddate));
            }
            adapter = new HomeListAdapter(getActivity(), R.layout.row_home_course, customList, "active");
            // A grid with span count 1 in vertical orientation lays the rows out as a single
            // column.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
            home_container.setLayoutManager(layoutManager);
            home_container.setAdapter(adapter);
            // From here on, row taps reach onClick(View, int) with the position in customList.
            adapter.setClickListener(this);
        }
    }

    /**
     * Fallback list of completed offerings; when there are none, the error view shows the "no
     * course" title.
     */
    public void fetchCompleteOffering() {

        home_container.setAdapter(null);
        mErrorView.setVisibility(View.INVISIBLE);

        customList.clear();

        offering = databaseHelper.getCompletedCourses(loginManager.getUserId());

        if (offering.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setTitle(getString(R.string.label_no_course));
        } else {
            of.setMode("Completed");
            for (int i = 0; i < offering.size(); i++) {
                String offering_id = offering.get(i).get("offering_id");
                String category_id = offering.get(i).get("category_id");
                String category_name = offering.get(i).get("category_name");
                String course_id = offering.get(i).get("course_id");
                String course_name = offering.get(i).get("course_name");
                String group = offering.get(i).get("group_name");
                String start_date = ConvertDate(offering.get(i).get("start_date"));
                String end_date = ConvertDate(offering.get(i).get("end_date"));
                String attended_date = offering.get(i).get("attended_date");

                // The stored string "null" marks an offering the user never attended; it is
                // replaced with a localized label, and any other value is formatted like the other
                // dates.
                if (!attended_date.equals("null")) {
                    attended_date = ConvertDate(attended_date);
                } else {
                    attended_date = getString(R.string.not_attended);
                }
                String score_flag = offering.get(i).get("score_flag");
                String result = offering.get(i).get("result");
                String coaching = offering.get(i).get("online");
                String coaching_flag = offering.get(i).get("coaching_flag");
                String score;
                // The score is shown only when score_flag is "Yes"; otherwise an empty string
                // reaches the row.
                if (score_flag.equals("Yes")) {
                    score = offering.get(i).get("score");
                } else {
                    score = "";
                }
                String completion_points = offering.get(i).get("completion_points");
                String media_path_encode = offering.get(i).get("media_path_encode");
                String offering_type = offering.get(i).get("offering_type");
                String offering_startdate = ConvertDate(offering.get(i).get("offering_startdate"));
                String offering_enddate = ConvertDate(offering.get(i).get("offering_enddate"));

                // Completed rows use the longer constructor that carries attended date, result and
                // both flags, and the adapter is told "completed".
                customList.add(new CourseEntries(offering_id, category_id, category_name, course_id, course_name, group, start_date,
                        end_date, attended_date, result, score, coaching, score_flag,coaching_flag,completion_points,media_path_encode,
                        offering_type,offering_startdate,offering_enddate));
            }
            adapter = new HomeListAdapter(getActivity(), R.layout.row_home_course, customList, "completed");
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
            home_container.setLayoutManager(layoutManager);
            home_container.setAdapter(adapter);
            adapter.setClickListener(this);
        }

    }

    /**
     * Copies the tapped row into `of`, checks learning-path prerequisites, then routes to the
     * assessment flow, the lesson screen or an explanatory toast.
     */
    @Override
    public void onClick(View v, int position) {
        of.setOffering_id(customList.get(position).getOffering_id());
        of.setCourse_id(customList.get(position).getCourse_id());
        of.setStart_date(customList.get(position).getStart_date());
        // The end date is turned back from the display form into yyyy-MM-dd by ConvertDate1, while
        // the start date stays in display form and is later shown as is in the "opens after"
        // message.
        of.setEnd_date(ConvertDate1(customList.get(position).getEnd_date()));
        of.setOnline(customList.get(position).getOnline());

        Set<String> uncompleted = new HashSet<>();
        Set<String> learningpath_name = new HashSet<>();
        boolean uncompl_courses = false;

        // The string "null" means no overall result has been recorded; prerequisites are checked
        // only then, and only when the user's designation is not "null".
        String result = databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId());
        if (result.equals("null") && !loginManager.getDesignation().equals("null")) {
            ArrayList<HashMap<String, String>> learning_path = new ArrayList<HashMap<String, String>>();
            learning_path = databaseHelper.getLearning_path(of.getOffering_id(), loginManager.getUserId());

            for (int j = 0; j < learning_path.size(); j++) {
                // Each learning-path row carries a count, a course name, a result and its path id
                // and sequence number; count 0 flags a prerequisite whose name is looked up by
                // path and sequence, while a row with result "null" names a course the user has
                // not finished.
                int lp_count = Integer.parseInt(learning_path.get(j).get("count"));
                String lp_course_name = learning_path.get(j).get("course_name");
                String lp_result = learning_path.get(j).get("result");
                String learning_path_id = learning_path.get(j).get("learning_path_id");
                String seq_no = learning_path.get(j).get("seq_no");

                if (lp_count == 0) {
                    String lp_name = databaseHelper.getLearningPath_courseName(learning_path_id, seq_no);
                    learningpath_name.add(lp_name);
                    uncompl_courses = true;
                } else if (lp_result.equals("null")) {
                    uncompleted.add(lp_course_name);
                    uncompl_courses = true;
                }
            }
        }

        // The stored result picks the mode: "null" or "awaited" gives Active, "complete" gives
        // Completed, "incomplete" gives Incomplete; any other value leaves the mode set by the
        // last fetch.
        if (uncompl_courses == false) {
            if (result.equals("null") || result.equals("awaited")) {
                of.setMode("Active");
            }
            else if(result.equals("complete")){
                of.setMode("Completed");
            }
            else if(result.equals("incomplete")){
                of.setMode("Incomplete");
            }

            // Only an active offering of type "A" goes to the online assessment flow, which needs
            // a connection; every other case opens LessonFragment with a back stack entry so Back
            // returns home.
            if (customList.get(position).getOffering_type().equals("A") && of.getMode().equals("Active")) {
                if(cd.isConnectingToInternet()){
                    showDialog();
                    new syncAssignment().execute();
                }
                else{
                    Toast.makeText(getActivity(),R.string.no_internet,Toast.LENGTH_SHORT).show();
                }
            } else {
                fragment = new LessonFragment();
                loadFragment(fragment, true);
            }
        } else { // Learning path prerequisites are not completed
            String message = "";
            // Unfinished courses take precedence over missing prerequisites; names come from
            // HashSets, so duplicates collapse and the join order is not fixed, e.g. {"B", "A"}
            // may read "A, B" or "B, A".
            if (uncompleted.size() > 0) {
                String toShow = String.join(", ", uncompleted);
                message += String.format(getString(R.string.learning_error1), toShow);
            } else if (learningpath_name.size() > 0) {
                String toShow = String.join(", ", learningpath_name);
                // learning_error2 receives the same joined list twice, once for each placeholder
                // in that string.
                message += String.format(getString(R.string.learning_error2), toShow, toShow);
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFragment(Fragment fragment, Boolean flag) { // flag - True (Back Stack) False (No back stack)
        // load fragment
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replaces whatever sits in the activity's R.id.frame container; the back stack entry is
        // named "home".
        fragmentTransaction.replace(R.id.frame, fragment);
        if (flag) {
            fragmentTransaction.addToBackStack("home");
        }
        fragmentTransaction.commit();
    }

    /**
     * Fills name and company from loginManager, then loads the stored image through Picasso with
     * CircleTransform; the default user drawable is used when the image folder, the saved image
     * name or the file itself is missing.
     */
    private void fetchUserProfileImage(){
        user_name.setText(loginManager.getFirstName()+" "+loginManager.getLastName());
        comp_name.setText(loginManager.getCompanyName());
        File file = new File(Syncing.FULL_PATH);
        if (file.exists()) {
            String user_image_name = loginManager.getUserImage();
            if(!user_image_name.equals("")){
                // The path is Syncing.FULL_PATH with the file name appended directly, with no
                // separator added here.
                File img = new File(Syncing.FULL_PATH + user_image_name);
                if(img.exists()){
                    Picasso.get()
                            .load(img)
                            .transform(new CircleTransform())
                            .into(user_image);
                }
                else{

                    user_image.setImageResource(R.drawable.user);
                }
            }
            else{
                user_image.setImageResource(R.drawable.user);
            }
        }
        else{
            user_image.setImageResource(R.drawable.user);
        }
    }

    /**
     * Both helpers check isShowing first, so the several code paths that hide the dialog may
     * overlap without a double dismiss or a second show.
     */
    private void showDialog(){
        if(!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog(){
        if(pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Asks for storage, media-image and camera permissions in one request under
     * PERMISSIONS_MULTIPLE_REQUEST; it runs only on the first-sync path.
     */
    private void checkPermission() {
        Log.d("home","home");
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        requestPermissions(PERMISSIONS, PERMISSIONS_MULTIPLE_REQUEST);
    }

    /**
     * Hides the points tile when the stored total is null, empty, the string "null" or a number
     * equal to zero; otherwise shows it with the text as stored, e.g. "0.0" hides the tile and
     * "12" shows "12". Any other value must parse as a float.
     */
    public void setupcount(){
        if(databaseHelper.getpoints_ass(loginManager.getUserId())==null){
            points_layout.setVisibility(View.GONE);
        }
        else if(databaseHelper.getpoints_ass(loginManager.getUserId()).isEmpty() || databaseHelper.getpoints_ass(loginManager.getUserId()).equals("null")){
            points_layout.setVisibility(View.GONE);
        }
        else if(Float.parseFloat(databaseHelper.getpoints_ass(loginManager.getUserId())) == 0){
            points_layout.setVisibility(View.GONE);
        }
        else{
            points_layout.setVisibility(View.VISIBLE);
            points.setText(databaseHelper.getpoints_ass(loginManager.getUserId()));
        }

    }

    /**
     * With no unread notices the whole notice menu item is hidden, not just the badge. Until
     * onCreateOptionsMenu has built the menu there is nothing to set; it calls this itself.
     */
    public void setnotice_count(){
        if (menu_notice == null) {
            return;
        }
        // Unread notices are counted for the current user only; the count is shown as plain text
        // in the badge.
        int count = databaseHelper.getnotice_unread(loginManager.getUserId());
        if(count == 0){
            notice_count.setVisibility(View.GONE);
            menu_notice.setVisible(false);
        }
        else{
            menu_notice.setVisible(true);
            notice_count.setVisibility(View.VISIBLE);
            notice_count.setText(String.valueOf(count));
        }
    }

    /**
     * Before an assessment, refreshes this offering's assignment track, quiz scores and assessment
     * window from the server into the database, then decides on the UI thread whether the user may
     * start an attempt.
     */
    private class syncAssignment extends AsyncTask<Void, Void, String> {
        String assmt_startdate = null, assmt_enddate = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset to the string "null" on each run; that value is what onPostExecute and the
            // database treat as "no assessment window".
            assmt_startdate = "null";
            assmt_enddate = "null";
        }

        @Override
        protected String doInBackground(Void... params) {
            data_course_assignment.clear();
            data_QS.clear();
            // The request is scoped to the chosen offering and user; quiz_score "true" asks the
            // server to include quiz scores in the reply.
            HashMap<String, String> params1 = new HashMap();
            params1.put("offering_id", of.getOffering_id());
            params1.put("user_id", loginManager.getUserId());
            params1.put("quiz_score", "true");
            try {
                // A missing "data" object or array makes the next call throw; the catch below then
                // ends the sync early and later steps, such as storing quiz scores, are skipped
                // for that run.
                JSONObject jsonObj = parser.makeHttpRequest(Constants.URL_SYNC_ASSIGNMENT_TRACK, "GET", params1);
                JSONObject data = jsonObj.optJSONObject("data");
                JSONArray assignment_content = data.optJSONArray("assignments");
                for (int i = 0; i < assignment_content.length(); i++) {
                    JSONObject assignment_track = assignment_content.optJSONObject(i);
                    String offering_id = assignment_track.optString("offering_id");
                    String user_id = assignment_track.optString("user_id");
                    String group_name = assignment_track.optString("group_name");
                    String evaluation = assignment_track.optString("result");
                    String score = assignment_track.optString("score");
                    String completion = assignment_track.optString("completion");
                    String content_completion=assignment_track.optString("content_completion");
                    String attended_date = assignment_track.optString("attended_date");
                    String last_updated_ts = assignment_track.optString("last_updated_ts");
                    String completion_points=assignment_track.optString("completion_points");
                    String status=assignment_track.optString("status");
                    String offeringstartdate=assignment_track.optString("offering_startdate");
                    String offeringenddate=assignment_track.optString("offering_enddate");
                    HashMap<String, String> assignment_row = new HashMap<>();
                    assignment_row.put("offering_id", offering_id);
                    assignment_row.put("user_id", user_id);
                    assignment_row.put("group_name", group_name);
                    assignment_row.put("attended_date", attended_date);
                    assignment_row.put("result", evaluation);
                    assignment_row.put("score", score);
                    assignment_row.put("completion", completion);
                    assignment_row.put("content_completion", content_completion);
                    assignment_row.put("last_updated_ts", last_updated_ts);
                    assignment_row.put("completion_points",completion_points);
                    assignment_row.put("status",status);
                    assignment_row.put("offering_startdate",offeringstartdate);
                    assignment_row.put("offering_enddate",offeringenddate);
                    data_course_assignment.add(assignment_row);
                }
                // All assignment rows are written in one call after the loop, so a parse failure
                // halfway leaves the database as it was.
                databaseHelper.addCourseAssignment(data_course_assignment);

                JSONArray quiz_score = data.optJSONArray("quiz_score");
                for (int i = 0; i < quiz_score.length(); i++) {
                    JSONObject quiz_track = quiz_score.getJSONObject(i);
                    String offering_id = quiz_track.optString("offering_id");
                    String assessment_id = quiz_track.optString("assessment_id");
                    String user_id = quiz_track.optString("user_id");
                    String attempt_no = quiz_track.optString("attempt_no");
                    String score = quiz_track.optString("score");
                    String passing_score = quiz_track.optString("passing_score");
                    String last_updated_ts = quiz_track.optString("last_updated_ts");
                    HashMap<String, String> quiz_row = new HashMap<>();
                    quiz_row.put("offering_id", offering_id);
                    quiz_row.put("assessment_id", assessment_id);
                    quiz_row.put("user_id", user_id);
                    quiz_row.put("attempt_no", attempt_no);
                    quiz_row.put("score", score);
                    quiz_row.put("passing_score", passing_score);
                    quiz_row.put("last_updated_ts", last_updated_ts);
                    data_QS.add(quiz_row);
                }
                // Old quiz scores for the offering are deleted before inserting the server's, so
                // the local scores match the server instead of piling up.
                databaseHelper.deleteQuizScoreById(of.getOffering_id());
                databaseHelper.addQuizScore(data_QS);

                // Only the last offering_detail entry's dates are kept. With an empty array both
                // stay "null" as set in onPreExecute.
                JSONArray jsonArray = data.optJSONArray("offering_detail");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject assignment_offeringdetail = jsonArray.getJSONObject(i);
                    assmt_startdate = assignment_offeringdetail.optString("assmt_startdate");
                    assmt_enddate = assignment_offeringdetail.optString("assmt_enddate");
                }
                databaseHelper.updateAssessmentStartAndEndDateTime(of.getOffering_id(), assmt_startdate, assmt_enddate);

            } catch (Exception ex) {
                // on failure the locally stored data is used as it is
            }
            return null;
        }

        /**
         * Runs whether or not the sync succeeded and bases every decision on the database, so an
         * offline or failed sync falls back to the last stored data.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideDialog();
            HashMap<String, String> final_assmt_id = new HashMap<>();
            // When no final assessment id is stored, `of` keeps whatever id it already held.
            final_assmt_id = databaseHelper.getFinalAsstId(of.getOffering_id());
            if (final_assmt_id.size() != 0) {
                of.setFinal_assmt_id(final_assmt_id.get("final_assmt_id"));
            }

            String overall_result = databaseHelper.getOverallResult(of.getOffering_id(),loginManager.getUserId());
            // Only offerings with no overall result may take the assessment; "awaited" and
            // finished results are handled in the else branch.
            if(overall_result.equals("null"))
            {
                int attempt_no = databaseHelper.getAttempts(of.getOffering_id(),loginManager.getUserId(), of.getFinal_assmt_id());
                // The next attempt is the stored attempt count plus one: with 2 attempts stored
                // and a maximum of 2, attempt 3 exceeds the limit and the "attempts exhausted"
                // dialog appears; with a maximum of 3 it goes ahead.
                attempt_no = attempt_no + 1;
                of.setAttempt_no(attempt_no);
                int max_attempt = databaseHelper.getMaxAttempts(of.getOffering_id());
                of.setMax_attempts(max_attempt);
                int passing_score = databaseHelper.getPassingScore(of.getOffering_id());
                int score_quiz = databaseHelper.getMarks(of.getOffering_id(),loginManager.getUserId());
                int passing_score_quiz = databaseHelper.getPassingScore_quiz(of.getOffering_id(),loginManager.getUserId());
                int total_qs = databaseHelper.getQuestionCount(of.getOffering_id(),of.getFinal_assmt_id());
                int time = databaseHelper.getTime(of.getOffering_id());
                assmt_datetime = new HashMap<String, String>();
                assmt_datetime = databaseHelper.getAssessmentStartAndEndDateTime(of.getOffering_id());

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The quiz-level passing score wins unless it is 0, in which case the offering's
                // is used: offering 60 and quiz 0 give 60, offering 60 and quiz 70 give 70.
                int ps = (passing_score_quiz == 0 ? passing_score : passing_score_quiz);
                if (attempt_no > max_attempt) {
                    hideDialog();
                    builder.setTitle(getString(R.string.attempts_exhausted));
                    builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if ((score_quiz >= ps)) {
                    hideDialog();
                    builder.setTitle(getString(R.string.assessment_cleared));
                    builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    String assmt_dependency = databaseHelper.getAssessmentDependency(of.getOffering_id());
                    // With dependency "Y" the two lesson counts from getAllLessonCompleteCheck
                    // must be equal before the assessment may open; any difference blocks it with
                    // an explanation.
                    if (assmt_dependency.equals("Y"))  // Dependency
                    {
                        ArrayList<String> lesson_check = new ArrayList<String>();
                        lesson_check = databaseHelper.getAllLessonCompleteCheck(of.getOffering_id(),loginManager.getUserId());

                        if (Integer.parseInt(lesson_check.get(0)) != Integer.parseInt(lesson_check.get(1))) {
                            hideDialog();
                            builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                            builder.setMessage(getString(R.string.msg_cannot_take_assmnt));
                            builder.setCancelable(true);
                            builder.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else {
                            if (databaseHelper.checkFutureOffering(of.getOffering_id())) {
                                hideDialog();
                                builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                                // The opening date shown is the stored assessment start converted
                                // to date and time, or, when none is stored, the offering's start
                                // date already in display form.
                                String assmt_date = (assmt_datetime.get("assmt_startdate").equals("null") ? of.getStart_date() : ConvertAssessmentDate(assmt_datetime.get("assmt_startdate")));
                                builder.setMessage(getString(R.string.opens_after) + " " + assmt_date);
                                builder.setCancelable(true);
                                builder.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            } else {
                                // Without a stored assessment window the attempt dialog opens at
                                // once; with one, the server is asked whether the window is open
                                // now.
                                if(assmt_datetime.get("assmt_startdate").equals("null")){
                                    hideDialog();
                                    openDialog(of.getAttempt_no(), of.getMax_attempts(), passing_score, total_qs, time);
                                }
                                else{
                                    new checkAssessmentStartAndEndDateTime().execute();
                                }
                            }
                        }
                    } else // Independent
                    {
                        if (databaseHelper.checkFutureOffering(of.getOffering_id())) {
                            hideDialog();
                            builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                            String assmt_date = (assmt_datetime.get("assmt_startdate").equals("null") ? of.getStart_date():ConvertAssessmentDate(assmt_datetime.get("assmt_startdate")));
                            builder.setMessage(getString(R.string.opens_after) + " " + assmt_date);
                            builder.setCancelable(true);
                            builder.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else {
                            if(assmt_datetime.get("assmt_startdate").equals("null")){
                                hideDialog();
                                openDialog(of.getAttempt_no(), of.getMax_attempts(), passing_score, total_qs, time);
                            }
                            else{
                                new checkAssessmentStartAndEndDateTime().execute();
                            }
                        }
                    }
                }
            }
            else{
                // The result is read again to tell "awaited", where evaluation is still pending,
                // from a finished course; both cases end with an explanation dialog and no
                // attempt.
                String result1 = databaseHelper.getOverallResult(of.getOffering_id(),loginManager.getUserId());
                if(result1.equals("awaited")){
                    hideDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                    builder.setMessage(getString(R.string.label_taketest_awaited));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                else{
                    hideDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                    builder.setMessage(getString(R.string.msg_cannot_take_assmnt_course_complete));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Shows attempt number, attempt limit, passing score, question count and time limit; a time of
     * 0 hides the time row, and "Take test" starts the question download when online.
     */
    public void openDialog(int attempt_no, int max_attempt, int passing_score, int total_qs,int time) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_take_assessment);

        TextView tv_total_attempts = dialog.findViewById(R.id.total_attempts);
        TextView tv_attempt_count = dialog.findViewById(R.id.current_attempt);
        TextView tv_no_qs = dialog.findViewById(R.id.no_of_qs);
        TextView tv_percentage = dialog.findViewById(R.id.percentage);
        TextView tv_time = (TextView) dialog.findViewById(R.id.time);
        LinearLayout time_layout = (LinearLayout) dialog.findViewById(R.id.time_layout);
        MaterialButton take_test = dialog.findViewById(R.id.take_test);
        MaterialButton cancel = dialog.findViewById(R.id.cancel);

        tv_total_attempts.setText(max_attempt + "");
        tv_attempt_count.setText(attempt_no + "");
        tv_percentage.setText(passing_score + "");
        tv_no_qs.setText(total_qs + "");
        tv_time.setText(time  + "");
        if (time == 0)
            time_layout.setVisibility(View.GONE);

        take_test.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        cancel.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColor())));

        take_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assessment type is set before the download so the assessment screen knows
                // this is the final assessment; the dialog closes even when the connection check
                // then fails.
                of.setAssmt_type("final_assmt");
                dialog.dismiss();
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                else{
                    new syncTask_Assessment().execute();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server whether the offering's assessment window is open now; if so it shows the
     * attempt dialog, otherwise an explanation built from the server's message or the stored
     * window.
     */
    private class checkAssessmentStartAndEndDateTime extends AsyncTask<Void, Void, String> {
        Boolean error = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle(R.string.check_assmnt_dateandtime);
            showDialog();
            // Fields are reset on each run so a previous task's error cannot leak into this one.
            error = false;
            message = "";
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> paramsDate = new HashMap<>();
            paramsDate.put("offering_id", of.getOffering_id());
            try {
                JSONObject assmt_startandenddate = parser.makeHttpRequest(Constants.URL_CHECK_ASSESSMENT_DATE_AND_TIME, "GET", paramsDate);
                JSONObject data_obj = assmt_startandenddate.optJSONObject("data");
                // error and message come from the server's "data" object; the server's boolean
                // error decides which branch onPostExecute takes.
                error = data_obj.optBoolean("error");
                message = (data_obj.optString("message") != null ? data_obj.optString("message") : "");
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parse failure counts as a closed window with a generic system
                // error message, so the attempt dialog is not opened.
                error = true;
                message = getString(R.string.system_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideDialog();
            if (!error) {
                // Passing score, question count and time are read again from the database here
                // because this path starts from a fresh task without the values computed in
                // syncAssignment.
                int passing_score1 = databaseHelper.getPassingScore(of.getOffering_id());
                int total_qs1 = databaseHelper.getQuestionCount(of.getOffering_id(), of.getFinal_assmt_id());
                int time1 = databaseHelper.getTime(of.getOffering_id());

                openDialog(of.getAttempt_no(), of.getMax_attempts(), passing_score1, total_qs1, time1);
            } else {
                // An empty server message is replaced by the stored start and end dates; "error1"
                // maps to a fixed text; any other message is shown as the server sent it.
                if (message.equals("")) {
                    HashMap<String, String> assmt_datetime = new HashMap<>();
                    assmt_datetime = databaseHelper.getAssessmentStartAndEndDateTime(of.getOffering_id());
                    // ConvertDate reads only the leading yyyy-MM-dd, since DateFormat.parse
                    // ignores trailing text, so a stored date-time is shown here as its date
                    // alone.
                    message = String.format(getString(R.string.message_assmnt_dateandtime, ConvertDate(assmt_datetime.get("assmt_startdate")), ConvertDate(assmt_datetime.get("assmt_enddate"))));
                } else if (message.equals("error1")) {
                    message = getString(R.string.message_assmnt_dateandtime2);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.text_assmnt_not_open));
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Downloads the final assessment's questions and options for the chosen offering, collects the
     * image file names they use, then starts the image downloads, clears saved progress and
     * registers the attempt.
     */
    private class syncTask_Assessment extends AsyncTask<Void, Void, Void> {
        HashSet<String> image_links = new HashSet<>();
        boolean loaded = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle(R.string.label_wait);
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared because the list is a field reused by every run; AssessmentActivity receives
            // whatever this run leaves in it.
            data_assmnt.clear();
            HashMap<String, String> paramsforAssessment = new HashMap<>();
            paramsforAssessment.put("assessment_id", of.getFinal_assmt_id());
            paramsforAssessment.put("offering_id", of.getOffering_id());
            try {
                JSONObject assessment = parser.makeHttpRequest(Constants.SYNC_ASSESSMENT, "GET", paramsforAssessment);
                if (assessment != null) {
                    JSONObject assessment_data = assessment.optJSONObject("data");
                    JSONArray questions = assessment_data.optJSONArray("question_option");
                    for (int i = 0; i < questions.length(); i++) {
                        JSONObject question = questions.getJSONObject(i);
                        String question_id = question.optString("question_id");
                        String question_type_id = question.optString("question_type_id");
                        String question_desc = question.optString("question_text");
                        String question_image = question.optString("question_image");
                        List<String> result = new ArrayList<>();
                        // Fixed positions let the assessment screen read a question by index: with
                        // 2 options the list has 4 + 2 × 3 = 10 entries, the second option's image
                        // at index 9.
                        result.add(0, question_id);
                        result.add(1, question_type_id);
                        result.add(2, question_desc);
                        result.add(3, question_image);
                        // An empty string means no image; the HashSet keeps each file name once
                        // even when several questions share an image.
                        if (!question_image.equals("")) {
                            image_links.add(question_image);
                        }
                        int k = 4;
                        JSONArray options = question.optJSONArray("options");
                        for (int j = 0; j < options.length(); j++) {
                            JSONObject option = options.getJSONObject(j);
                            String option_id = option.optString("option_id");
                            String option_desc = option.optString("option_desc");
                            String option_image = option.optString("option_image");
                            result.add(k, option_id);
                            k++;
                            result.add(k, option_desc);
                            k++;
                            result.add(k, option_image);
                            k++;
                            if (!option_image.equals("")) {
                                image_links.add(option_image);
                            }
                        }
                        data_assmnt.add(result);
                    }
                    // Set only after every question has parsed; any exception or a null reply
                    // leaves it false, and onPostExecute then shows a system error instead of
                    // starting an attempt.
                    loaded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (!loaded) {
                hideDialog();
                Toast.makeText(getActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Images go to file_assessment in the app's own Downloads directory on external
            // storage, which is created when missing.
            String extPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File mediaStorageDir1 = new File(extPath, "/file_assessment");
            if (!mediaStorageDir1.exists()) {
                mediaStorageDir1.mkdirs();
            }
            ArrayList<String> list_image = new ArrayList<>();
            Iterator<String> iterator = image_links.iterator();
            while (iterator.hasNext()) {
                // Each download URL is CYU_DOWNLOAD_URL, then the final assessment id, a slash and
                // the file name.
                list_image.add(Constants.CYU_DOWNLOAD_URL + of.getFinal_assmt_id() + "/" + iterator.next());
            }
            // The download is started but not waited for; removeAttempt and attemptTask follow at
            // once.
            syncing.new DownloadFile("file_assessment").execute(list_image);
            removeAttempt(of.getOffering_id(), of.getFinal_assmt_id());
            new attemptTask().execute();
        }
    }

    /**
     * Clears the saved in-progress state of an assessment: every preference key that starts with
     * MT_, MC_, MR_, FIB_, SQ_ or TIMER_ followed by the offering id, an underscore and the
     * assessment id.
     * commit() writes synchronously, so the keys are gone before attemptTask runs.
     */
    private void removeAttempt(String offering_id, String assessment_id) {
        SharedPreferences myPrefs = this.getActivity().getSharedPreferences("sharedPrefs", this.getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        Set<String> ids = myPrefs.getAll().keySet();
        for (String id : ids) {
            if (id.startsWith("MT_" + offering_id + "_" + assessment_id) || id.startsWith("MC_" + offering_id + "_" + assessment_id) || id.startsWith("MR_" + offering_id + "_" + assessment_id) || id.startsWith("FIB_" + offering_id + "_" + assessment_id) || id.startsWith("SQ_" + offering_id + "_" + assessment_id) || id.startsWith("TIMER_" + offering_id + "_" + assessment_id)) {
                editor.remove(id);
            }
        }
        editor.commit();
    }

    /**
     * Bar value labels print counts as whole numbers with Math.round, which rounds halves up: 2.5
     * shows "3" and 2.4 shows "2".
     */
    public class WholeNumberFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // The one-argument form delegates with null context values, so both overloads produce
            // the same text.
            return getFormattedValue(value, null, 0, null);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            value = (value == 0.0) ? 0 : value;
            return "" + Math.round(value);
        }
    }

    /**
     * Registers the new attempt with the server, stores the returned quiz scores, assignment rows,
     * total points and account status, then opens AssessmentActivity unless the stored score
     * already meets the passing mark.
     */
    private class attemptTask extends AsyncTask<Void, Void, UserEntries> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserEntries doInBackground(Void... params) {
            data.clear();
            data1.clear();
            HashMap<String, String> parameters3 = new HashMap<>();
            parameters3.put("offering_id", of.getOffering_id());
            parameters3.put("user_id", loginManager.getUserId());
            parameters3.put("assessment_id", of.getFinal_assmt_id());
            parameters3.put("attempt_no", String.valueOf(of.getAttempt_no()));
            // The offering-level passing score is sent with the attempt, not the quiz-level one
            // used in the local pass check.
            parameters3.put("passing_score", String.valueOf(databaseHelper.getPassingScore(of.getOffering_id())));

            UserEntries ue = new UserEntries();
            try {
                JSONObject json2 = parser.makeHttpRequest(Constants.URL_PUT_ATTEMPT, "GET", parameters3);
                JSONObject data_obj = json2.optJSONObject("data");

                String user_status = data_obj.optString("status");
                // Any status other than "Inactive" is stored as "Active"; onPostExecute reads the
                // stored value to decide whether to force the user out.
                if (user_status.equals("Inactive")) {
                    loginManager.setStatus("Inactive");
                } else {
                    loginManager.setStatus("Active");
                }

                String message = data_obj.optString("message");
                ue.error = data_obj.optBoolean("error");

                // Server message codes map to localized texts, with success1 carrying the attempt
                // number; any other code leaves ue.message untouched.
                if (message.equals("success1")) {
                    ue.message = String.format(getString(R.string.success_assessment1, of.getAttempt_no()));
                } else if (message.equals("error1")) {
                    ue.message = getString(R.string.error_assessment1);
                } else if (message.equals("error2")) {
                    ue.message = getString(R.string.error_assessment2);
                } else if (message.equals("error3")) {
                    ue.message = getString(R.string.user_inactive);
                }

                JSONArray quiz_score = data_obj.optJSONArray("quiz_score");
                for (int i = 0; i < quiz_score.length(); i++) {
                    JSONObject quiz_track = quiz_score.getJSONObject(i);
                    String offering_id = quiz_track.optString("offering_id");
                    String assessment_id = quiz_track.optString("assessment_id");
                    String user_id = quiz_track.optString("user_id");
                    String attempt_no = quiz_track.optString("attempt_no");
                    String score = quiz_track.optString("score");
                    String passing_score = quiz_track.optString("passing_score");
                    String last_updated_ts = quiz_track.optString("last_updated_ts");
                    HashMap<String, String> quiz_row = new HashMap<>();
                    quiz_row.put("offering_id", offering_id);
                    quiz_row.put("assessment_id", assessment_id);
                    quiz_row.put("user_id", user_id);
                    quiz_row.put("attempt_no", attempt_no);
                    quiz_row.put("score", score);
                    quiz_row.put("passing_score", passing_score);
                    quiz_row.put("last_updated_ts", last_updated_ts);
                    data.add(quiz_row);
                }
                // Unlike syncAssignment, no delete runs first; the returned rows are handed to
                // addQuizScore as they are.
                databaseHelper.addQuizScore(data);

                JSONArray assignments = data_obj.optJSONArray("assignments");
                for(int i = 0; i < assignments.length(); i++){
                    JSONObject json_course_assignment_track = assignments.optJSONObject(i);
                    String offering_id1 = json_course_assignment_track.optString("offering_id");
                    String user_id1 = json_course_assignment_track.optString("user_id");
                    String group_name = json_course_assignment_track.optString("group_name");
                    String result = json_course_assignment_track.optString("result");
                    String attended_date = json_course_assignment_track.optString("attended_date");
                    String content_completion = json_course_assignment_track.optString("content_completion");
                    String last_updated_ts = json_course_assignment_track.optString("last_updated_ts");
                    String completion_points = json_course_assignment_track.optString("completion_points");
                    String status = json_course_assignment_track.optString("status");
                    String offering_startdate = json_course_assignment_track.optString("offering_startdate");
                    String offering_enddate = json_course_assignment_track.optString("offering_enddate");
                    HashMap<String, String> data2 = new HashMap<>();
                    data2.put("offering_id", offering_id1);
                    data2.put("user_id", user_id1);
                    data2.put("group_name", group_name);
                    data2.put("attended_date", attended_date);
                    data2.put("result", result);
                    data2.put("score", json_course_assignment_track.optString("score"));
                    data2.put("completion", json_course_assignment_track.optString("completion"));
                    data2.put("content_completion", content_completion);
                    data2.put("last_updated_ts", last_updated_ts);
                    data2.put("completion_points",completion_points);
                    data2.put("status",status);
                    data2.put("offering_startdate",offering_startdate);
                    data2.put("offering_enddate",offering_enddate);
                    data1.add(data2);
                }
                databaseHelper.addCourseAssignment(data1);

                JSONArray user_account = data_obj.optJSONArray("user_account");
                // Every entry overwrites the stored total, so with several entries the last one
                // wins.
                for(int i = 0; i < user_account.length(); i++){
                    JSONObject json_user_account = user_account.getJSONObject(i);
                    String total_completion_points = json_user_account.optString("total_completion_points");
                    loginManager.setTotalCompletionPoints(total_completion_points);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure anywhere in the request or parsing is reported as an error with a
                // generic message, and no assessment screen opens.
                ue.error = true;
                ue.message = getString(R.string.error_in_exception1);
            }
            return ue;
        }

        @Override
        protected void onPostExecute(UserEntries result) {
            // The pass check is repeated with the freshly stored scores, because the server may
            // already hold a passing score for this user and offering.
            if (!result.error) {

                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                hideDialog();

                int passing_score = databaseHelper.getPassingScore(of.getOffering_id());
                int passing_score_quiz = databaseHelper.getPassingScore_quiz(of.getOffering_id(),loginManager.getUserId());
                int score = databaseHelper.getMarks(of.getOffering_id(),loginManager.getUserId());

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                int ps = (passing_score_quiz == 0 ? passing_score : passing_score_quiz);
                if (score >= ps) {
                    builder.setTitle(getString(R.string.assessment_cleared));
                    builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Bundle bundle1 = new Bundle();
                    // The question list goes to AssessmentActivity as a Serializable under "data",
                    // in the layout built by syncTask_Assessment.
                    bundle1.putSerializable("data", data_assmnt);
                    Intent intent = new Intent(getActivity(), AssessmentActivity.class);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                hideDialog();
            }
            // Checked after both branches, so an account marked inactive always ends in the
            // blocking status dialog.
            if (loginManager.getStatus().equals("Inactive")) {
                hideDialog();
                showStatusDialog();
            }
        }
    }

    /**
     * Not cancelable; its only button finishes the host activity, so an inactive user cannot go on
     * using the screen.
     */
    public void showStatusDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.user_inactive))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Fetches the user's achievements and packs them in pairs per row: 5 achievements give 3 rows,
     * the last holding only the unsuffixed keys and no keys ending in "1".
     */
    private class achievementTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            // customList1 is shared with courseProgressTask; each task clears it and returns that
            // same list object to its dialog.
            customList1.clear();
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("user_id", loginManager.getUserId());
            try {
                JSONObject jsonObject_course_progress = parser.makeHttpRequest(Constants.URL_GET_ACHIEVEMENTS, "GET", params1);
                JSONObject jsonObject_data = jsonObject_course_progress.optJSONObject("data");
                JSONArray jsonArray = jsonObject_data.optJSONArray("achievement");

                // two achievements are packed into each row
                for (int i = 0; i < jsonArray.length(); i += 2) {
                    HashMap<String, String> data = new HashMap<>();

                    JSONObject achievement = jsonArray.getJSONObject(i);
                    String grade_name = achievement.optString("grade_name");
                    String course_name = achievement.optString("course_name");
                    String grade = achievement.optString("grade");

                    data.put("grade_name", grade_name);
                    data.put("course_name", course_name);
                    data.put("grade", grade);

                    if (jsonArray.length() > (i + 1)) {
                        JSONObject achievement1 = jsonArray.getJSONObject(i + 1);
                        String grade_name1 = achievement1.optString("grade_name");
                        String course_name1 = achievement1.optString("course_name");
                        String grade1 = achievement1.optString("grade");

                        data.put("grade_name1", grade_name1);
                        data.put("course_name1", course_name1);
                        data.put("grade1", grade1);
                    }
                    customList1.add(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return customList1;
        }
    }

    /**
     * Fetches per-offering progress rows for the user, one map per entry with six string keys, for
     * CourseProgressAdapter.
     */
    private class courseProgressTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>>  doInBackground(Void... params) {
            customList1.clear();
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("user_id", loginManager.getUserId());
            try {
                JSONObject jsonObj = parser.makeHttpRequest(Constants.URL_GET_COURSE_PROGRESS, "GET", params1);
                JSONObject data = jsonObj.optJSONObject("data");
                JSONArray courprogress_array = data.optJSONArray("courprogress");
                for (int i = 0; i < courprogress_array.length(); i++) {
                    HashMap<String, String> data1 = new HashMap<>();
                    JSONObject courprogress = courprogress_array.getJSONObject(i);
                    String offering_id = courprogress.optString("offering_id");
                    String course_name = courprogress.optString("course_name");
                    String total_content = courprogress.optString("total_content");
                    String is_reference = courprogress.optString("is_reference");
                    String view_progress = courprogress.optString("view_progress");
                    String completion = courprogress.optString("completion");
                    data1.put("offering_id", offering_id);
                    data1.put("course_name", course_name);
                    data1.put("total_content", total_content);
                    data1.put("is_reference", is_reference);
                    data1.put("view_progress", view_progress);
                    data1.put("completion", completion);
                    customList1.add(data1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return customList1;
        }
    }

    /**
     * Turns yyyy-MM-dd into dd MMM yyyy with English month names; text that does not parse, such
     * as the string "null", is returned unchanged.
     */
    public static String ConvertDate(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date convertedDate = null;
        String requiredDate = null;
        try {
            convertedDate = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        requiredDate = convertedDate == null ? dateString : simpleDateFormat.format(convertedDate);
        return requiredDate;
    }

    /**
     * Inverse of ConvertDate, from dd MMM yyyy back to yyyy-MM-dd; unlike ConvertDate it has no
     * fallback, so the input must already be in display form.
     */
    public static String ConvertDate1(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Date convertedDate = null;
        String requiredDate = null;
        try {
            convertedDate = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        requiredDate = simpleDateFormat.format(convertedDate);
        return requiredDate;
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss stamp into a 12-hour display with AM or PM, so 14:30:00 becomes
     * 02:30 PM after the date; the input must parse.
     */
    private String ConvertAssessmentDate(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date convertedDate = null;
        String requiredDate = null;
        try {
            convertedDate = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH);
        requiredDate = simpleDateFormat.format(convertedDate);
        return requiredDate;
    }

    /**
     * Applies the user's colour scheme: the primary colour to the points circle, its lighter
     * variant to the error image, and the lighter secondary colour to all five tiles.
     */
    private void uiChanges() {
        /* Colors in Java */
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()), "image");
        mErrorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));

        achievement.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColorOpacity1())));
        course_stats.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColorOpacity1())));
        course_progress.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColorOpacity1())));
        summary_report.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColorOpacity1())));
        learning_path_certificate.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColorOpacity1())));
    }
}
