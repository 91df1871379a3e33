/*
 * Lists the lessons of the current offering from the local database, shows course progress, and
 * runs the final-assessment flow. Tapping the assessment card starts syncAssignment, which
 * refreshes assignment, quiz-score and date rows from the server. It then applies local rules
 * (result, attempts, pass mark, lesson dependency, start dates) and either refuses with a dialog
 * or reaches openDialog, sometimes through checkAssessmentStartAndEndDateTime. Confirming chains
 * syncTask_Assessment, which loads questions into data_assmnt, and attemptTask, which sends the
 * attempt and may open AssessmentActivity. The tasks share pDialog, the list fields and values
 * kept on of, so each step relies on what the earlier one set.
 */
package com.norvinor.app.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Adapters.LessonListAdapter;
import com.norvinor.app.AssessmentActivity;
import com.norvinor.app.CourseDetailActivity;
import com.norvinor.app.CourseNotesActivity;
import com.norvinor.app.Entries.LessonEntries;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.ResultActivity;
import com.norvinor.app.UIcomponents.CircularProgressBar;
import com.norvinor.app.Utils.CircleColorchange;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.Syncing;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonFragment extends Fragment {
    ListView lesson_list;
    /**
     * data_course_assignment and data_QS are filled by the two sync tasks, and data and data1 by
     * attemptTask. Each task clears its own lists before filling them, so rows never pile up
     * across runs. fetchOfferingLessons replaces offering_lessons outright.
     */
    ArrayList<HashMap<String, String>> data_course_assignment,data_QS,data,data1,offering_lessons;
    /**
     * Holds one inner list per question, in server order. Indices 0 to 3 are the question id, type
     * id, text and image, followed by three entries per option (id, description, image). A
     * question with two options gives 4 + 2 × 3 = 10 entries. The whole list is handed to
     * AssessmentActivity as a Serializable extra.
     */
    ArrayList<List<String>> data_assmnt = new ArrayList<>();
    String courseName = "";
    /**
     * Holds the start and end text of the assessment window, as read from the database in
     * syncAssignment.onPostExecute. The text "null" in the start entry means no window is set.
     */
    HashMap<String, String> assmt_datetime;
    /**
     * Holds the row from getContentcompletion, read in onResume. Index 1 holds the course title
     * and index 2 the completion percentage as an integer string.
     */
    ArrayList<String> offering;

    DatabaseHelper databaseHelper;
    OfferingEntries of;
    LoginManager loginManager;
    private List<LessonEntries> customList;

    ConnectionDetector cd;
    /**
     * Sampled once in onCreateView. The click handlers call cd.isConnectingToInternet() again at
     * click time instead of reading this.
     */
    Boolean isInternetPresent = false;
    HttpJsonParser parser;


    CircleColorchange circleColorchange,circleColorchange1;
    CircularProgressBar circularprogressbar;
    LinearLayout course_details,course_notes,course_progressdet;
    /**
     * Shared by every task in this fragment. syncTask_Assessment sets the wait title again before
     * showing it, because checkAssessmentStartAndEndDateTime puts its own title on the same
     * dialog.
     */
    private ProgressDialog pDialog;
    TextView no_lesson;
    ImageView coursedet_imageview,coursenotes_imageview;
    /**
     * Its DownloadFile task is started in syncTask_Assessment.onPostExecute with the list of
     * assessment image URLs.
     */
    Syncing syncing;


    /**
     * Inflates the layout, builds the lesson list and the assessment card, and wires the click
     * listeners. Everything here reads from the local database. Nothing goes to the server until
     * the user taps the assessment card or the report icon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lesson, container, false);
        loginManager = new LoginManager(getActivity());
        lesson_list = (ListView) v.findViewById(R.id.lesson_list);
        no_lesson = (TextView) v.findViewById(R.id.no_lesson);
        course_details = (LinearLayout) v.findViewById(R.id.course_details);
        coursedet_imageview = (ImageView) v.findViewById(R.id.coursedet_imageview);
        coursenotes_imageview = (ImageView) v.findViewById(R.id.coursenotes_imageview);

        // Each wrapper tints one of the two icons. uiChanges applies the primary colour through
        // them, so both must exist before it runs.
        circleColorchange = new CircleColorchange(coursedet_imageview);
        circleColorchange1 = new CircleColorchange(coursenotes_imageview);

        course_progressdet = (LinearLayout) v.findViewById(R.id.course_progressdet);
        course_notes = (LinearLayout) v.findViewById(R.id.course_notes);

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        databaseHelper = new DatabaseHelper(getActivity());
        of = new OfferingEntries();
        customList = new ArrayList<>();
        offering_lessons = new ArrayList<HashMap<String, String>>();
        parser = new HttpJsonParser();

        // Made non-cancelable so the user cannot dismiss it while a task chain is still running.
        // Only hideDialog closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.label_wait);
        pDialog.setCancelable(false);
        data=new ArrayList<>();
        data1=new ArrayList<>();

        syncing = new Syncing(getActivity());

        data_course_assignment = new ArrayList<>();
        data_QS = new ArrayList<>();
        data_assmnt = new ArrayList<>();

        circularprogressbar = (CircularProgressBar) v.findViewById(R.id.circularprogressbar);

        offering = new ArrayList<>();

        // Order matters here. fetchOfferingLessons needs lesson_list and no_lesson, and uiChanges
        // needs circleColorchange, circleColorchange1 and circularprogressbar, all assigned above.
        fetchOfferingLessons();
        uiChanges();

        // A stored overall result of "complete" switches the mode to "Completed" before the check
        // further down. That check only builds the assessment card when the mode is "Active".
        if (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("complete")) {
            of.setMode("Completed");
        }

        // The course-detail screen gets the offering id under the extra key "offer_id", while the
        // notes screen below gets it under "offering_id".
        course_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), CourseDetailActivity.class);
                i.putExtra("offer_id", of.getOffering_id());
                getContext().startActivity(i);
            }
        });

        course_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), CourseNotesActivity.class);
                i.putExtra("offering_id", of.getOffering_id());
                getContext().startActivity(i);
            }
        });

        // The lesson id is read from the lesson_id view inside the tapped row, not looked up in
        // customList by position. The footer was added as not selectable, so taps on it never
        // reach this listener.
        lesson_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String lesson_id = ((TextView) view.findViewById(R.id.lesson_id)).getText().toString();
                of.setLesson_id(lesson_id);

                Bundle bundle = new Bundle();
                bundle.putString("lessonName", ((TextView) view.findViewById(R.id.lesson_name)).getText().toString());

                // ContentFragment replaces whatever R.id.frame shows and the transaction goes on
                // the back stack, so Back returns to this lesson list.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = new ContentFragment();
                fragment.setArguments(bundle);
                ft.replace(R.id.frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // An empty map means the offering has no final assessment, and none of the assessment
        // views below is touched.
        HashMap<String,String > assmt_details = new HashMap<>();
        assmt_details = databaseHelper.getFinalAsstId(of.getOffering_id());

        if(assmt_details.size() != 0){
            if (of.getMode().equals("Active")){
                LinearLayout assmt_layout =(LinearLayout) v.findViewById(R.id.assmt_layout);
                assmt_layout.setVisibility(View.VISIBLE);
                TextView assessment_header = (TextView) v.findViewById(R.id.assessment_header);
                ImageView assmt_report = (ImageView) v.findViewById(R.id.assmt_report);
                CardView assmt = (CardView) v.findViewById(R.id.assmt);
                TextView assmt_start_end_datetime = (TextView) v.findViewById(R.id.assmt_start_end_datetime);
                TextView assmt_name = (TextView) v.findViewById(R.id.assmt_name);
                // Color.parseColor throws IllegalArgumentException if the stored primary colour is
                // not a colour string it accepts, such as "#RRGGBB".
                assessment_header.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                assmt_name.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

                assmt_name.setText(assmt_details.get("assessment_name"));
                // The final assessment id is set on of here. Every later step reads it back
                // through of.getFinal_assmt_id(): the attempt count, the question download, the
                // attempt upload and the answer cleanup.
                of.setFinal_assmt_id(assmt_details.get("final_assmt_id"));
                // The stored start date is the text "null" or empty when no assessment window
                // exists, and then the date line stays hidden. Both dates go through ConvertDate, so
                // they must be in yyyy-MM-dd HH:mm:ss form.
                if (!assmt_details.get("assmt_startdate").equals("null") && !assmt_details.get("assmt_startdate").isEmpty()) {
                    assmt_start_end_datetime.setVisibility(View.VISIBLE);
                    String newsmt_startdate = ConvertDate(assmt_details.get("assmt_startdate"));
                    String assmt_enddate = ConvertDate(assmt_details.get("assmt_enddate"));
                    assmt_start_end_datetime.setText("(" + newsmt_startdate + " - " + assmt_enddate + ")");
                }
                // The report icon only appears once at least one attempt is stored locally for
                // this offering, user and assessment.
                if (databaseHelper.getAttempts(of.getOffering_id(), loginManager.getUserId(), of.getFinal_assmt_id()) ==0){
                    assmt_report.setVisibility(View.GONE);
                } else {
                    assmt_report.setVisibility(View.VISIBLE);
                    assmt_report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Online, syncAssignment_score refreshes scores first and opens
                            // ResultActivity itself. Offline, ResultActivity opens straight away
                            // on whatever is already stored. Both paths pass report "Y".
                            if (cd.isConnectingToInternet()) {
                                // AsyncTask
                                new syncAssignment_score().execute();
                            } else {
                                Intent i = new Intent(getContext(), ResultActivity.class);
                                i.putExtra("report", "Y");
                                startActivity(i);
                            }
                        }
                    });
                }

                assmt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pDialog is shown here because syncAssignment shows nothing in its
                        // onPreExecute. Each branch of syncAssignment.onPostExecute either hides
                        // it or hands over to checkAssessmentStartAndEndDateTime, which hides it
                        // when done.
                        if (cd.isConnectingToInternet()) {
                            showDialog();
                            new syncAssignment().execute();
                        } else {
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }}
        return v;
    }

    /**
     * Reloads the title and progress every time the fragment comes back to the front, for example
     * after ContentFragment is popped off the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();

        offering = databaseHelper.getContentcompletion(of.getOffering_id(),loginManager.getUserId());
        // Index 1 becomes the screen title. When the course has content, index 2 is read as well,
        // so the list must then hold at least three entries.
        courseName=offering.get(1);

        // Courses without content hide the progress block. Otherwise index 2 must be a whole
        // number, since Integer.parseInt throws NumberFormatException on text such as "45.5".
        if(databaseHelper.checkCourseHasContent(of.getOffering_id(),loginManager.getUserId())) {
            // getDimension returns pixels, and dividing by density turns that back into dp, with
            // the cast dropping any fraction. A dimension of 10 px at density 2.0 gives a stroke
            // width of 5.
            int horizontal_width = (int) (getContext().getResources().getDimension(R.dimen.margin_5) /getContext().getResources().getDisplayMetrics().density);
            circularprogressbar.setStrokeWidth(horizontal_width);
            circularprogressbar.setTitleSize(getContext().getResources().getDimension(R.dimen.text_size_15));
            circularprogressbar.setProgress(Integer.parseInt(offering.get(2)));
            circularprogressbar.setTitle(offering.get(2) + "%");
        }else{
            course_progressdet.setVisibility(View.GONE);
        }
        getActivity().setTitle(courseName);

        // Lets the root view take focus in touch mode, so after resume the focus sits on it rather
        // than on a child view.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    /**
     * Rebuilds customList from the displayLessons rows, reading the offering_id, lesson_id,
     * lesson_no and lesson_name keys, and binds it to lesson_list. The layout_assessment footer is
     * added in both branches and before setAdapter, because older Android versions reject
     * addFooterView once an adapter is set. Each call adds one more footer to the same ListView.
     */
    public void fetchOfferingLessons() {
        customList = new ArrayList<LessonEntries>();
        offering_lessons = databaseHelper.displayLessons(of.getOffering_id());
        // With no lessons, no_lesson is shown and an empty adapter is still set, so the footer
        // still appears under the message.
        if(offering_lessons.size() == 0){
            no_lesson.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View footerView = inflater.inflate(R.layout.layout_assessment, null, false);
            // Passing false for isSelectable keeps the footer out of item clicks, so onItemClick
            // never gets a row without a lesson_id view.
            lesson_list.addFooterView(footerView, null, false);
            LessonListAdapter adapter = new LessonListAdapter(getActivity(), R.layout.row_lesson, customList);
            lesson_list.setAdapter(adapter);
        } else{
            for (int i = 0; i < offering_lessons.size(); i++) {
                String offering_id = offering_lessons.get(i).get("offering_id");
                String lesson_id = offering_lessons.get(i).get("lesson_id");
                String lesson_no = offering_lessons.get(i).get("lesson_no");
                String lesson_name = offering_lessons.get(i).get("lesson_name");
                customList.add(new LessonEntries(offering_id, lesson_id, lesson_no, lesson_name));
            }

            LessonListAdapter adapter = new LessonListAdapter(getActivity(), R.layout.row_lesson, customList);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View footerView = inflater.inflate(R.layout.layout_assessment, null, false);
            lesson_list.addFooterView(footerView, null, false);
            adapter.notifyDataSetChanged();
            lesson_list.setAdapter(adapter);
        }
    }

    /**
     * Shows the confirm dialog for the final assessment with the attempt number, attempt limit,
     * passing score, question count and time value. Confirming dismisses it and, when online,
     * starts syncTask_Assessment. Without a connection only a toast appears and nothing is
     * downloaded. Called from syncAssignment and from checkAssessmentStartAndEndDateTime.
     */
    public void openDialog(int attempt_no,int max_attempts,int passing_score,int no_of_qs,int time){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_take_assessment);

        TextView total_attempts = (TextView) dialog.findViewById(R.id.total_attempts);
        TextView current_attempt = (TextView) dialog.findViewById(R.id.current_attempt);
        TextView no_of_qs2 = (TextView) dialog.findViewById(R.id.no_of_qs);
        TextView percentage = (TextView) dialog.findViewById(R.id.percentage);
        TextView time2 = (TextView) dialog.findViewById(R.id.time);
        LinearLayout time_layout = (LinearLayout) dialog.findViewById(R.id.time_layout);
        MaterialButton take_test = (MaterialButton) dialog.findViewById(R.id.take_test);
        MaterialButton cancel = (MaterialButton) dialog.findViewById(R.id.cancel);

        // Each int is joined to "" because TextView.setText(int) would treat the number as a
        // string resource id.
        total_attempts.setText("" + max_attempts);
        current_attempt.setText("" + attempt_no);
        percentage.setText("" + passing_score);
        no_of_qs2.setText("" + no_of_qs);
        time2.setText(""+time);
        // A time of 0 removes the time row entirely. Any other value is shown as it is.
        if(time==0){
            time_layout.setVisibility(View.GONE);
        }

//set color for material buttons
        take_test.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        cancel.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColor())));


//set actions
        take_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the connection check, so the type is "final_assmt" even when the
                // offline toast is all that follows.
                of.setAssmt_type("final_assmt");
                dialog.dismiss();

                if(cd.isConnectingToInternet()){
                    //AsyncTask
                    new syncTask_Assessment().execute();
                }else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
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
     * Turns stored text in the "yyyy-MM-dd HH:mm:ss" pattern into "dd/MM/yyyy hh:mm aa". A 24-hour
     * time of 14:30:00 comes out as 02:30 PM. Locale.ENGLISH keeps the AM/PM markers the same
     * whatever the device language. Input must be in the parse pattern, since a ParseException is
     * only logged.
     */
    private String ConvertDate(String date) {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date convertedDate = null;
        try {
            convertedDate = dff.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa",Locale.ENGLISH);
        return format.format(convertedDate);
    }

    /**
     * Uses the same parse as ConvertDate, but the output spells out the month, so month 03 becomes
     * "Mar" in "dd MMM yyyy hh:mm aa". It feeds the "opens after" messages in syncAssignment.
     */
    private String ConvertAssessmentDate(String date) {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date convertedDate = null;
        try {
            convertedDate = dff.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa",Locale.ENGLISH);
        return sdf.format(convertedDate);
    }

    /**
     * Deletes every saved answer and timer entry of one assessment from the "sharedPrefs" file, so
     * nothing from a previous attempt remains. Removals are queued on the editor and only take
     * effect at commit, so the map being looped over does not change meanwhile. commit writes
     * synchronously, so the keys are gone before the caller starts attemptTask.
     */
    private void removeAttempt(String offerId, String asmtId) {
        SharedPreferences flagsPrefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = flagsPrefs.edit();
        Map<String, ?> keysToRemove = flagsPrefs.getAll();
        for (String key : keysToRemove.keySet()) {
            // Keys for one assessment start with MT_, MC_, MR_, FIB_, SQ_ or TIMER_ followed by
            // offerId_asmtId; any key beginning with that prefix is removed, whatever follows it.
            if (key.startsWith("MT_" + offerId + "_" + asmtId) || key.startsWith("MC_" + offerId + "_" + asmtId) || key.startsWith("MR_" + offerId + "_" + asmtId) || key.startsWith("FIB_" + offerId + "_" + asmtId) || key.startsWith("SQ_" + offerId + "_" + asmtId) || key.startsWith("TIMER_" + offerId + "_" + asmtId)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Guarded so that a click handler and a task's onPreExecute can both call it without showing
     * the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded so the repeated hide calls in one chain, and the call in syncAssignment_score when
     * nothing was shown, do no harm.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Runs as the first step after the confirm dialog. It fetches the final assessment's questions
     * into data_assmnt and collects the image names. On success it queues the image downloads,
     * clears stored answers and starts attemptTask. images is a set, so a file named by several
     * questions or options is requested only once.
     */
    private class syncTask_Assessment extends AsyncTask<Void, Void, Void> {
        HashSet<String> images = new HashSet<>();
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the wait title back, since checkAssessmentStartAndEndDateTime may have left its
            // own title on the shared dialog.
            pDialog.setTitle(R.string.label_wait);
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so a second run does not append the same questions again. If the
            // request fails or returns null, onPostExecute shows a system error and stops the
            // chain.
            data_assmnt.clear();
            HashMap<String, String> assessment_id = new HashMap<>();
            // Both values come from of: the final assessment id set in onCreateView, and the
            // offering id.
            assessment_id.put("assessment_id", of.getFinal_assmt_id());
            assessment_id.put("offering_id", of.getOffering_id());
            try {
                JSONObject jsonObj = parser.makeHttpRequest(Constants.SYNC_ASSESSMENT, "GET", assessment_id);
                failed = jsonObj == null;
                if (jsonObj != null) {
                    JSONObject jsonData = jsonObj.optJSONObject("data");
                    // A reply without "data" or "question_option" makes the next call throw on
                    // null. The catch below turns that into failed = true, just like a missing
                    // "options" array.
                    JSONArray QuestionArray = jsonData.optJSONArray("question_option");
                    for (int i = 0; i < QuestionArray.length(); i++) {
                        JSONObject jobj = QuestionArray.getJSONObject(i);
                        String question_id = jobj.optString("question_id");
                        String question_type_id = jobj.optString("question_type_id");
                        String question_text = jobj.optString("question_text");
                        String question_image = jobj.optString("question_image");

                        List<String> assmnt_details = new ArrayList<>();
                        assmnt_details.add(0, question_id);
                        assmnt_details.add(1, question_type_id);
                        assmnt_details.add(2, question_text);
                        assmnt_details.add(3, question_image);

                        // An empty image name means the question has no picture, so nothing is
                        // queued for it.
                        if (!question_image.equals("")) {
                            images.add(question_image);
                        }

                        // j is the next free index, starting after the four question fields.
                        // Option k fills indices 4 + 3k to 6 + 3k, so the third option (k = 2)
                        // sits at 10, 11 and 12.
                        int j = 4;
                        JSONArray OptionArray = jobj.optJSONArray("options");
                        for (int k = 0; k < OptionArray.length(); k++) {
                            JSONObject jobj1 = OptionArray.getJSONObject(k);
                            String option_id = jobj1.optString("option_id");
                            String option_desc = jobj1.optString("option_desc");
                            String option_image = jobj1.optString("option_image");
                            assmnt_details.add(j, option_id);
                            j++;
                            assmnt_details.add(j, option_desc);
                            j++;
                            assmnt_details.add(j, option_image);
                            j++;
                            if (!option_image.equals("")) {
                                images.add(option_image);
                            }
                        }
                        data_assmnt.add(assmnt_details);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure the chain stops here: no downloads, no answer cleanup and no attempt is
            // sent.
            if (failed) {
                hideDialog();
                Toast.makeText(getActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Images are stored in a file_assessment folder under the app's external Downloads
            // directory, which is created if it does not exist yet.
            String root = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File myDir = new File(root, "/file_assessment");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            ArrayList<String> strings = new ArrayList<>();
            // Each URL is CYU_DOWNLOAD_URL + final assessment id + "/" + file name.
            for (String imgname : images) {
                strings.add(Constants.CYU_DOWNLOAD_URL + of.getFinal_assmt_id() + "/" + imgname);
            }
            syncing.new DownloadFile("file_assessment").execute(strings);

            // Stored answers and timers for this offering and assessment are removed before the
            // attempt is sent, so none from a previous attempt is left.
            removeAttempt(of.getOffering_id(), of.getFinal_assmt_id());
            new attemptTask().execute();
        }
    }


    /**
     * Sends the attempt to the server and stores the quiz scores, course assignment rows and
     * completion points it returns. It then either reports the assessment as already cleared or
     * opens AssessmentActivity with data_assmnt. pDialog is still showing from syncTask_Assessment
     * and is hidden here.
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
            HashMap<String, String> user = new HashMap<>();
            user.put("offering_id", of.getOffering_id());
            user.put("user_id", loginManager.getUserId());
            user.put("assessment_id", of.getFinal_assmt_id());
            // attempt_no was set in syncAssignment.onPostExecute as one more than the stored
            // attempts.
            user.put("attempt_no", String.valueOf(of.getAttempt_no()));
            user.put("passing_score", String.valueOf(databaseHelper.getPassingScore(of.getOffering_id())));

            UserEntries ue = new UserEntries();

            try {
                JSONObject jsonObj = parser.makeHttpRequest
                        (Constants.URL_PUT_ATTEMPT, "GET", user);
                // A null reply, a missing data object or a missing array all throw into the catch.
                // The catch marks the result as an error with a generic message, and anything
                // stored before the throw stays stored.
                JSONObject jsonData = jsonObj.optJSONObject("data");
                String status = jsonData.optString("status");
                // Any status other than "Inactive", including a missing one that reads as "", is
                // stored as "Active". onPostExecute checks this value last.
                if (status.equals("Inactive")){
                    loginManager.setStatus("Inactive");
                }else{
                    loginManager.setStatus("Active");
                }
                String message = jsonData.optString("message");
                ue.error = jsonData.optBoolean("error");
                // Known server codes map to string resources, and success1 fills in the attempt
                // number.
                if (message.equals("success1")) {
                    ue.message = String.format(getString(R.string.success_assessment1, of.getAttempt_no()));
                } else if (message.equals("error1")) {
                    ue.message = getString(R.string.error_assessment1);
                } else if (message.equals("error2")) {
                    ue.message = getString(R.string.error_assessment2);
                }else if (message.equals("error3")) {
                    ue.message = getString(R.string.user_inactive);
                }

                JSONArray QuizArray = jsonData.optJSONArray("quiz_score");
                // Each quiz_score entry is copied key by key into a map with the seven keys that
                // addQuizScore receives.
                for (int i = 0; i < QuizArray.length(); i++) {
                    JSONObject jobj = QuizArray.getJSONObject(i);
                    String offering_id = jobj.optString("offering_id");
                    String assessment_id = jobj.optString("assessment_id");
                    String user_id = jobj.optString("user_id");
                    String attempt_no = jobj.optString("attempt_no");
                    String score = jobj.optString("score");
                    String passing_score = jobj.optString("passing_score");
                    String last_updated_ts = jobj.optString("last_updated_ts");

                    HashMap<String, String> dataq = new HashMap<>();
                    dataq.put("offering_id",offering_id);
                    dataq.put("assessment_id", assessment_id);
                    dataq.put("user_id", user_id);
                    dataq.put("attempt_no",attempt_no);
                    dataq.put("score",score);
                    dataq.put("passing_score",passing_score);
                    dataq.put("last_updated_ts",last_updated_ts);
                    data.add(dataq);
                }

                databaseHelper.addQuizScore(data);

                JSONArray AssignmentArray = jsonData.optJSONArray("assignments");
                // The assignment rows use the same thirteen keys as in the sync tasks. score and
                // completion are read inline rather than through locals.
                for (int i = 0; i < AssignmentArray.length(); i++) {
                    JSONObject jobj = AssignmentArray.optJSONObject(i);
                    String offering_id_coursedet = jobj.optString("offering_id");
                    String user_id_coursedet = jobj.optString("user_id");
                    String group_name_coursedet = jobj.optString("group_name");
                    String result_coursedet = jobj.optString("result");
                    String attended_date_coursedet = jobj.optString("attended_date");
                    String content_completion_coursedet = jobj.optString("content_completion");
                    String last_updated_ts_coursedet = jobj.optString("last_updated_ts");
                    String completion_points = jobj.optString("completion_points");
                    String status_coursedet = jobj.optString("status");
                    String offering_startdate = jobj.optString("offering_startdate");
                    String offering_enddate = jobj.optString("offering_enddate");

                    HashMap<String, String> ass = new HashMap<>();
                    ass.put("offering_id",offering_id_coursedet);
                    ass.put("user_id",user_id_coursedet);
                    ass.put("group_name",group_name_coursedet);
                    ass.put("attended_date",attended_date_coursedet);
                    ass.put("result",result_coursedet);
                    ass.put("score", jobj.optString("score"));
                    ass.put("completion", jobj.optString("completion"));
                    ass.put("content_completion",content_completion_coursedet);
                    ass.put("last_updated_ts",last_updated_ts_coursedet);
                    ass.put("completion_points",completion_points);
                    ass.put("status",status_coursedet);
                    ass.put("offering_startdate",offering_startdate);
                    ass.put("offering_enddate",offering_enddate);
                    data1.add(ass);
                }

                databaseHelper.addCourseAssignment(data1);

                JSONArray jarry = jsonData.optJSONArray("user_account");
                // If several user_account entries arrive, loginManager keeps the
                // total_completion_points of the last one.
                for (int i = 0; i < jarry.length(); i++) {
                    JSONObject jobj = jarry.getJSONObject(i);
                    String total_completion_points = jobj.optString("total_completion_points");
                    loginManager.setTotalCompletionPoints(total_completion_points);

                }
            } catch (Exception e) {
                e.printStackTrace();
                ue.error = true;
                ue.message = getString(R.string.error_in_exception1);
            }
            return ue;
        }

        @Override
        protected void onPostExecute(UserEntries aue) {
            // On success the toast shows the mapped message, and the stored marks decide the next
            // screen. A quiz passing score other than 0 replaces the offering's passing score.
            // With an offering score of 60, a quiz score of 0 and 70 marks, 70 ≥ 60, so the
            // cleared dialog shows. With 40 marks, AssessmentActivity opens.
            if (!aue.error) {
                Toast.makeText(getActivity(), aue.message, Toast.LENGTH_SHORT).show();
                hideDialog();
                int max_marks = databaseHelper.getPassingScore(of.getOffering_id());
                int max_marks_quiz = databaseHelper.getPassingScore_quiz(of.getOffering_id(),loginManager.getUserId());
                int marks_obtained = databaseHelper.getMarks(of.getOffering_id(),loginManager.getUserId());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                if (max_marks_quiz != 0) {
                    max_marks = max_marks_quiz;
                }
                if (marks_obtained >= max_marks) {
                    // Cleared Assessment
                    alertDialog.setTitle(getString(R.string.assessment_cleared));
                    alertDialog.setPositiveButton(getString(R.string.label_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.create().show();

                }else {
                    Bundle args = new Bundle();
                    // data_assmnt goes as a Serializable extra. It is an ArrayList whose entries
                    // are the ArrayLists built in syncTask_Assessment.
                    args.putSerializable("data", data_assmnt);
                    Intent test = new Intent(getActivity(), AssessmentActivity.class);
                    test.putExtras(args);
                    startActivity(test);
                }
            } else {
                // On error the toast shows the mapped or generic message, and no assessment screen
                // opens.
                Toast.makeText(getActivity(), aue.message, Toast.LENGTH_SHORT).show();
                hideDialog();
            }
            // Runs after either branch. The status read is the one stored by this task, or the
            // earlier one if the reply failed before it was set.
            if (loginManager.getStatus().equals("Inactive")){
                hideDialog();
                showStatusDialog();
            }
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the host activity.
     */
    public void showStatusDialog(){
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.user_inactive))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                }).show();
    }


    /**
     * Paints both icons, the progress ring and its title in the primary colour from loginManager.
     */
    private void uiChanges() {
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()),"image");
        circleColorchange1.colorChange(Color.parseColor(loginManager.getPrimaryColor()),"image");
        circularprogressbar.setProgressColor(Color.parseColor(loginManager.getPrimaryColor()));
        circularprogressbar.setTitleColor(Color.parseColor(loginManager.getPrimaryColor()));

    }

    /**
     * Asks the server whether the assessment window is open now. If error is false, the confirm
     * dialog opens with local values; otherwise an explanation dialog opens. An empty message is
     * replaced by the stored start and end dates run through ConvertDate, and "error1" by a fixed
     * string. Any other message is shown as it arrived.
     */
    private class checkAssessmentStartAndEndDateTime extends AsyncTask<Void, Void, String> {
        Boolean error = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets its own title on the shared dialog, and syncTask_Assessment sets the wait title
            // back later.
            pDialog.setTitle(R.string.check_assmnt_dateandtime);
            showDialog();
            // error and message are reset before the request, so only this run's result decides
            // what onPostExecute shows.
            error = false;
            message = "";
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> offering_id = new HashMap<>();
            offering_id.put("offering_id", of.getOffering_id());
            try {

                JSONObject jsonObj = parser.makeHttpRequest(Constants.URL_CHECK_ASSESSMENT_DATE_AND_TIME, "GET", offering_id);
                JSONObject jsonData = jsonObj.optJSONObject("data");
                // A missing error flag reads as false, which lets the confirm dialog open.
                error = jsonData.optBoolean("error");
                if( jsonData.optString("message") != null){
                    message = jsonData.optString("message");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // An exception, including one from a null reply, sets the system error text. That
                // text is then shown as it is, since it is neither empty nor "error1".
                error = true;
                message = getString(R.string.system_error) ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            hideDialog();

            if (!error) {
                int max_marks = databaseHelper.getPassingScore(of.getOffering_id());
                int no_of_qs = databaseHelper.getQuestionCount(of.getOffering_id(), of.getFinal_assmt_id());
                int time = databaseHelper.getTime(of.getOffering_id());
                // The attempt number and limit come from of, as set in
                // syncAssignment.onPostExecute. The passing score, question count and time come
                // from the database.
                openDialog(of.getAttempt_no(), of.getMax_attempts(), max_marks, no_of_qs,time);
            }else{
                if (message.equals("")){
                    HashMap<String, String> dates = new HashMap<>();
                    dates = databaseHelper.getAssessmentStartAndEndDateTime(of.getOffering_id());
                    // Both stored dates must be in the ConvertDate input pattern, since they are
                    // formatted into the message here.
                    message = String.format(getString(R.string.message_assmnt_dateandtime, ConvertDate(dates.get("assmt_startdate")), ConvertDate(dates.get("assmt_enddate"))));
                }else if (message.equals("error1")){
                    message = getString(R.string.message_assmnt_dateandtime2);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.text_assmnt_not_open));
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.label_ok),
                        new DialogInterface.OnClickListener() {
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
     * Runs from the report icon when online. It refreshes assignment rows, quiz scores and the
     * assessment window from the server, then opens ResultActivity. Exceptions are swallowed, so
     * ResultActivity opens on local data even if the sync stopped part way.
     */
    private class syncAssignment_score extends AsyncTask<Void, Void, String> {
        String assmt_startdate = null;
        String assmt_enddate = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The text "null", not a null reference, is the marker the rest of the code tests for
            // a missing window.
            assmt_startdate = "null";
            assmt_enddate = "null";
        }

        @Override
        protected String doInBackground(Void... params) {
            data_course_assignment.clear();
            data_QS.clear();

            HashMap<String, String> user_offering = new HashMap<>();
            user_offering.put("offering_id", of.getOffering_id());
            user_offering.put("user_id", loginManager.getUserId());
            user_offering.put("quiz_score", "true");
            try {
                JSONObject jsonObj = parser.makeHttpRequest(Constants.URL_SYNC_ASSIGNMENT_TRACK, "GET", user_offering);
                JSONObject jsonData = jsonObj.optJSONObject("data");
                JSONArray AssignmentArray = jsonData.optJSONArray("assignments");
                for (int i = 0; i < AssignmentArray.length(); i++) {
                    JSONObject jobj = AssignmentArray.optJSONObject(i);
                    String offering_id_coursedet = jobj.optString("offering_id");
                    String user_id_coursedet = jobj.optString("user_id");
                    String group_name_coursedet = jobj.optString("group_name");
                    String result_coursedet = jobj.optString("result");
                    String score_coursedet = jobj.optString("score");
                    String completion_coursedet = jobj.optString("completion");
                    String content_completion_coursedet = jobj.optString("content_completion");
                    String attended_date_coursedet = jobj.optString("attended_date");
                    String last_updated_ts_coursedet = jobj.optString("last_updated_ts");
                    String completion_points = jobj.optString("completion_points");
                    String status = jobj.optString("status");
                    String offering_startdate = jobj.optString("offering_startdate");
                    String offering_enddate = jobj.optString("offering_enddate");

                    HashMap<String, String> ass = new HashMap<>();
                    ass.put("offering_id",offering_id_coursedet);
                    ass.put("user_id",user_id_coursedet);
                    ass.put("group_name",group_name_coursedet);
                    ass.put("attended_date",attended_date_coursedet);
                    ass.put("result",result_coursedet);
                    ass.put("score",score_coursedet);
                    ass.put("completion",completion_coursedet);
                    ass.put("content_completion",content_completion_coursedet);
                    ass.put("last_updated_ts",last_updated_ts_coursedet);
                    ass.put("completion_points",completion_points);
                    ass.put("status",status);
                    ass.put("offering_startdate",offering_startdate);
                    ass.put("offering_enddate",offering_enddate);
                    data_course_assignment.add(ass);
                }

                // The rows are stored before the quiz-score array is parsed, so they stay saved
                // even if a later step throws.
                databaseHelper.addCourseAssignment(data_course_assignment);

                //Quiz score array
                JSONArray QuizArray = jsonData.optJSONArray("quiz_score");
                for (int i = 0; i < QuizArray.length(); i++) {
                    JSONObject jobj = QuizArray.getJSONObject(i);
                    String offering_id = jobj.optString("offering_id");
                    String assessment_id = jobj.optString("assessment_id");
                    String user_id = jobj.optString("user_id");
                    String attempt_no = jobj.optString("attempt_no");
                    String score = jobj.optString("score");
                    String passing_score = jobj.optString("passing_score");
                    String last_updated_ts = jobj.optString("last_updated_ts");


                    HashMap<String, String> hashQuiz = new HashMap<>();
                    hashQuiz.put("offering_id", offering_id);
                    hashQuiz.put("assessment_id", assessment_id);
                    hashQuiz.put("user_id", user_id);
                    hashQuiz.put("attempt_no", attempt_no);
                    hashQuiz.put("score", score);
                    hashQuiz.put("passing_score", passing_score);
                    hashQuiz.put("last_updated_ts", last_updated_ts);

                    data_QS.add(hashQuiz);
                }

                // Scores for the offering are deleted before the fresh ones are added, so the
                // local table holds only what this reply carried. An empty array leaves none.
                databaseHelper.deleteQuizScoreById(of.getOffering_id());
                databaseHelper.addQuizScore(data_QS);

                // If several offering_detail entries arrive, the last one wins. With none, the
                // dates passed on stay the text "null" set in onPreExecute.
                JSONArray OfferingArray = jsonData.optJSONArray("offering_detail");
                for (int i = 0; i < OfferingArray.length(); i++) {
                    JSONObject jobj = OfferingArray.getJSONObject(i);
                    assmt_startdate = jobj.optString("assmt_startdate");
                    assmt_enddate = jobj.optString("assmt_enddate");
                }
                databaseHelper.updateAssessmentStartAndEndDateTime(of.getOffering_id(),assmt_startdate,assmt_enddate);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // Nothing showed pDialog on this path, and the guard in hideDialog makes the call
            // harmless.
            hideDialog();
            // Go to assignment (Result) Page
            Intent i = new Intent(getContext(), ResultActivity.class);
            i.putExtra("report", "Y");
            startActivity(i);
        }
    }

    /**
     * Started by the assessment card. It runs the same sync as syncAssignment_score, then the
     * checks that decide whether a new attempt may start.
     */
    private class syncAssignment extends AsyncTask<Void, Void, String> {
        String assmt_startdate = null;
        String assmt_enddate = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            assmt_startdate = "null";
            assmt_enddate = "null";
        }

        @Override
        protected String doInBackground(Void... params) {
            data_course_assignment.clear();
            data_QS.clear();
            HashMap<String, String> user_offering = new HashMap<>();
            user_offering.put("offering_id", of.getOffering_id());
            user_offering.put("user_id", loginManager.getUserId());
            user_offering.put("quiz_score", "true");
            try {
                JSONObject jsonObj = parser.makeHttpRequest(Constants.URL_SYNC_ASSIGNMENT_TRACK, "GET", user_offering);
                JSONObject jsonData = jsonObj.optJSONObject("data");
                JSONArray AssignmentArray = jsonData.optJSONArray("assignments");
                for (int i = 0; i < AssignmentArray.length(); i++) {
                    JSONObject jobj = AssignmentArray.optJSONObject(i);
                    String offering_id_coursedet = jobj.optString("offering_id");
                    String user_id_coursedet = jobj.optString("user_id");
                    String group_name_coursedet = jobj.optString("group_name");
                    String result_coursedet = jobj.optString("result");
                    String score_coursedet = jobj.optString("score");
                    String completion_coursedet = jobj.optString("completion");
                    String content_completion_coursedet = jobj.optString("content_completion");
                    String attended_date_coursedet = jobj.optString("attended_date");
                    String last_updated_ts_coursedet = jobj.optString("last_updated_ts");
                    String completion_points = jobj.optString("completion_points");
                    String status = jobj.optString("status");
                    String offering_startdate = jobj.optString("offering_startdate");
                    String offering_enddate = jobj.optString("offering_enddate");

                    HashMap<String, String> ass = new HashMap<>();
                    ass.put("offering_id",offering_id_coursedet);
                    ass.put("user_id",user_id_coursedet);
                    ass.put("group_name",group_name_coursedet);
                    ass.put("attended_date",attended_date_coursedet);
                    ass.put("result",result_coursedet);
                    ass.put("score",score_coursedet);
                    ass.put("completion",completion_coursedet);
                    ass.put("content_completion",content_completion_coursedet);
                    ass.put("last_updated_ts",last_updated_ts_coursedet);
                    ass.put("completion_points",completion_points);
                    ass.put("status",status);
                    ass.put("offering_startdate",offering_startdate);
                    ass.put("offering_enddate",offering_enddate);
                    data_course_assignment.add(ass);
                }
                databaseHelper.addCourseAssignment(data_course_assignment);

                JSONArray quiz_score = jsonData.optJSONArray("quiz_score");
                for (int i = 0; i < quiz_score.length(); i++) {
                    JSONObject jobj = quiz_score.getJSONObject(i);
                    String offering_id = jobj.optString("offering_id");
                    String assessment_id = jobj.optString("assessment_id");
                    String user_id = jobj.optString("user_id");
                    String attempt_no = jobj.optString("attempt_no");
                    String score = jobj.optString("score");
                    String passing_score = jobj.optString("passing_score");
                    String last_updated_ts = jobj.optString("last_updated_ts");

                    HashMap<String, String> hashQuiz = new HashMap<>();
                    hashQuiz.put("offering_id", offering_id);
                    hashQuiz.put("assessment_id", assessment_id);
                    hashQuiz.put("user_id", user_id);
                    hashQuiz.put("attempt_no", attempt_no);
                    hashQuiz.put("score", score);
                    hashQuiz.put("passing_score", passing_score);
                    hashQuiz.put("last_updated_ts", last_updated_ts);
                    data_QS.add(hashQuiz);
                }

                databaseHelper.deleteQuizScoreById(of.getOffering_id());
                databaseHelper.addQuizScore(data_QS);

                // Last offering_detail entry wins; with none, the text "null" from onPreExecute
                // is stored.
                JSONArray OfferingArray = jsonData.optJSONArray("offering_detail");
                for (int i = 0; i < OfferingArray.length(); i++) {
                    JSONObject jobj = OfferingArray.getJSONObject(i);
                    assmt_startdate = jobj.optString("assmt_startdate");
                    assmt_enddate = jobj.optString("assmt_enddate");
                }
                databaseHelper.updateAssessmentStartAndEndDateTime(of.getOffering_id(),assmt_startdate,assmt_enddate);
            } catch (Exception e) {
                // Returning here skips the rest of the sync, including the window update, so the
                // previously stored window stays. onPostExecute still runs on whatever is stored.
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // A stored overall result of "null" means no final result yet, so a new attempt may be
            // possible. Any other value goes to the refusal dialogs at the end.
            if (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")) {
                // Two stored attempts give attempt 3. With a limit of 3 the checks go on; with a
                // limit of 2 the exhausted dialog shows.
                int attempt_no = 1 + databaseHelper.getAttempts(of.getOffering_id(),loginManager.getUserId(),of.getFinal_assmt_id());
                of.setAttempt_no(attempt_no);
                int max_attempts = databaseHelper.getMaxAttempts(of.getOffering_id());
                of.setMax_attempts(max_attempts);
                int max_marks = databaseHelper.getPassingScore(of.getOffering_id());
                int marks_obtained = databaseHelper.getMarks(of.getOffering_id(), loginManager.getUserId());
                int max_marks_quiz = databaseHelper.getPassingScore_quiz(of.getOffering_id(),loginManager.getUserId());
                int no_of_qs = databaseHelper.getQuestionCount(of.getOffering_id(), of.getFinal_assmt_id());
                int time = databaseHelper.getTime(of.getOffering_id());
                assmt_datetime = new HashMap<>();
                assmt_datetime = databaseHelper.getAssessmentStartAndEndDateTime(of.getOffering_id());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // A quiz passing score of 0 falls back to the offering's score. With 60 and 0,
                // marks of exactly 60 already count as cleared, because the test is >=.
                if (max_marks_quiz == 0){
                    max_marks_quiz = max_marks;
                }

                if (attempt_no > max_attempts) {
                    // Exhausted
                    hideDialog();
                    alertDialog.setTitle(getString(R.string.attempts_exhausted));
                    alertDialog.setPositiveButton(getString(R.string.label_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.create().show();
                } else {
                    if (marks_obtained >= max_marks_quiz) {
                        // Cleared Assessment
                        hideDialog();
                        alertDialog.setTitle(getString(R.string.assessment_cleared));
                        alertDialog.setPositiveButton(getString(R.string.label_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.create().show();
                    } else {
                        // Assessment Not Cleared; Verify Dependency
                        if (databaseHelper.getAssessmentDependency(of.getOffering_id()).equals("Y")) {
                            // Verify if all the lessons are completed
                            ArrayList<String> lessoncompletioncheck = new ArrayList<>();
                            // Dependency "Y" requires the two counts at index 0 and 1 to be equal.
                            // Both are parsed as integers, so "4" and "4" pass, while "3" and "4"
                            // block the attempt.
                            lessoncompletioncheck = databaseHelper.getAllLessonCompleteCheck(of.getOffering_id(),loginManager.getUserId());

                            if (Integer.parseInt(lessoncompletioncheck.get(0)) != Integer.parseInt(lessoncompletioncheck.get(1))) {
                                // Not all lessons completed
                                hideDialog();
                                alertDialog.setTitle(getString(R.string.text_cannot_take_assmnt));
                                alertDialog.setMessage(getString(R.string.msg_cannot_take_assmnt));
                                alertDialog.setCancelable(true);
                                alertDialog.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.create().show();
                            } else {
                                //Check offering Start date is not in future
                                if (databaseHelper.checkFutureOffering(of.getOffering_id())) {
                                    //Cannot take assessment. Course date is not open.
                                    hideDialog();
                                    alertDialog.setTitle(getString(R.string.text_cannot_take_assmnt));
                                    // The date in the message is the offering start date from of,
                                    // used as it is, when no window is stored. Otherwise it is the
                                    // window start run through ConvertAssessmentDate.
                                    String startdate = "";
                                    if (assmt_datetime.get("assmt_startdate").equals("null")) {
                                        startdate = of.getStart_date();
                                    } else {
                                        startdate = ConvertAssessmentDate(assmt_datetime.get("assmt_startdate"));
                                    }
                                    alertDialog.setMessage(getString(R.string.opens_after) + " " + startdate);
                                    alertDialog.setCancelable(true);
                                    alertDialog.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    alertDialog.create().show();
                                } else {
                                    // With no window stored, the confirm dialog opens straight
                                    // away and shows max_marks, the offering's passing score, not
                                    // the quiz value. A stored window is checked with the server
                                    // first, and that task opens the dialog only if the server
                                    // reports no error.
                                    if (assmt_datetime.get("assmt_startdate").equals("null")){
                                        hideDialog();
                                        openDialog(of.getAttempt_no(),of.getMax_attempts(),max_marks,no_of_qs,time);
                                    }else {
                                        //Check assessment start date start time
                                        new checkAssessmentStartAndEndDateTime().execute();
                                    }
                                }
                            }
                        } else {
                            //Check if offering start date is not in the future
                            if (databaseHelper.checkFutureOffering(of.getOffering_id())) {
                                // Cannot take assessment. Course start date is not open.
                                hideDialog();
                                alertDialog.setTitle(getString(R.string.text_cannot_take_assmnt));
                                String startdate = "";
                                if (assmt_datetime.get("assmt_startdate").equals("null")) {
                                    startdate = of.getStart_date();
                                } else {
                                    startdate = ConvertAssessmentDate(assmt_datetime.get("assmt_startdate"));
                                }
                                alertDialog.setMessage(getString(R.string.opens_after) + " " + startdate);
                                alertDialog.setCancelable(true);
                                alertDialog.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.create().show();
                            } else {
                                // Applies the same rule as in the dependency branch above.
                                if (assmt_datetime.get("assmt_startdate").equals("null")){
                                    hideDialog();
                                    openDialog(of.getAttempt_no(),of.getMax_attempts(),max_marks,no_of_qs,time);
                                }else {
                                    //Check assessment start date start time
                                    new checkAssessmentStartAndEndDateTime().execute();
                                }

                            }
                        }
                    }
                }
            }else{
                // Assessment taken before
                if (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited")) {
                    // Result awaited
                    hideDialog();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle(getString(R.string.text_cannot_take_assmnt));
                    alertDialog.setMessage(getString(R.string.label_taketest_awaited));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    // Any result other than "null" and "awaited" is treated as a completed course,
                    // and no attempt is allowed.
                    hideDialog();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle(getString(R.string.text_cannot_take_assmnt));
                    alertDialog.setMessage(getString(R.string.msg_cannot_take_assmnt_course_complete));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                }
            }
        }
    }
}
