/*
 * Runs a quiz screen in one of two modes: "cyu", whose questions come from the local database, and
 * "final_assmt", whose questions arrive in the launching intent. It shows one page of questions at
 * a time through an adapter and moves between pages with next and previous buttons. Answers are
 * read back from SharedPreferences keys built from a type prefix, the offering id, the assessment
 * id and the question id, and the next button checks them before it lets the learner go on. In
 * final mode a countdown runs. When it ends, or when the learner confirms, submitResult gathers
 * answers and times through DatabaseHelper and an AsyncTask sends them to the server. The task
 * then stores the returned scores, clears the saved answers and opens the result screen.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Adapters.AssessmentAdapter;
import com.norvinor.app.Adapters.CYUAdapter;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.norvinor.app.Utils.Syncing;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging state lives in increment, the zero-based page index, which the button listeners, loadList
 * and CheckEnable all read and change.
 */
public class AssessmentActivity extends AppCompatActivity {
    ConnectionDetector cd;
    HttpJsonParser parser;
    Syncing syncing;
    DatabaseHelper db;
    OfferingEntries of;
    /**
     * Refreshed from ConnectionDetector just before each confirmed submission.
     */
    private boolean isInternetPresent = false;
    ProgressDialog pDialog;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * off_id and assmt_id are copied from OfferingEntries in onCreate and form the middle of every
     * answer and timer key.
     */
    private String off_id="";
    private String assmt_id="";
    /**
     * Locale saved when the screen was created; onResume compares the current persisted locale
     * against it.
     */
    private String initialLocale;
    /**
     * With NUM_ITEMS_PAGE at 1, the page index is also the index of the shown question in data.
     */
    private int increment = 0;
    /**
     * Set to 1 the first time the countdown drops below ten seconds, so onTick starts blink only
     * once.
     */
    private int blink_flag = 0;
    /**
     * Static, so the flag is shared by every instance and keeps its value until checkshow changes
     * it; in cyu mode next advances only when it is true.
     */
    public static boolean check_ans = false;
    /**
     * Set on every tick and cleared on finish or forced submission; onDestroy cancels the
     * countdown only while it is set.
     */
    private boolean isRunning = false;
    /**
     * Chooses the DatabaseHelper calls in submitResult: the ForceSubmit variants, which also take
     * the question id list, when true.
     */
    private boolean forsesubmit = false;
    /**
     * Set to 1 once the timer text has turned red, so the colour is applied a single time.
     */
    private int colour_flag = 0;
    /**
     * Number of questions in data, fixed in onCreate.
     */
    public int TOTAL_LIST_ITEMS;
    /**
     * Questions per page; the page count and the slice taken by loadList both come from it.
     */
    public int NUM_ITEMS_PAGE = 1;
    /**
     * Ceiling of TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE, worked out in onCreate.
     */
    private int pageCount;
    TextView timer;
    CountDownTimer assmt_dur;
    MaterialButton submit_assessment;
    MaterialButton btn_next,btn_prev;
    ListView rowList;
    ImageView back_button;
    /**
     * Filled by submitResult from DatabaseHelper; their values become the comma-joined answers and
     * times parameters.
     */
    HashMap<String, String> ans,time;
    /**
     * data_st and data1_st collect rows parsed from the server response, quiz scores and course
     * assignments, before they are written to the database.
     */
    ArrayList<HashMap<String, String>> value,value2,data_st,data1_st;
    LoginManager loginManager;
    StatusBarColorchange statusBarColorchange;

    /**
     * Question ids gathered for a forced submission; each forced call appends to the same list.
     */
    ArrayList<String> questions;
    /**
     * One inner list per question; the checks below read index 0 as the question id, index 1 as a
     * type code, and entries from index 4 onward in groups of three.
     */
    ArrayList<List<String>> data = new ArrayList<>();
    /**
     * Page source for loadList; onCreate fills it with the same inner lists held by data.
     */
    ArrayList<List<String>> data1 = new ArrayList<>();

    /**
     * Counts onPause calls and is sent to the server as screen_count.
     */
    private int screen_count;
    AssessmentAdapter quizListAdapter;
    /**
     * A tenth of the duration in milliseconds; below it the timer text turns red.
     */
    private double assmt_time10per;
    /**
     * Full duration in milliseconds; zero means no countdown is created.
     */
    private long assmt_time;


    /**
     * Sets up views and helpers, loads the questions for the current mode, shows page 0, starts
     * the countdown in final mode and then attaches the listeners. The first page has to be loaded
     * before any listener or the timer reads quizListAdapter.count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so onResume can tell whether the language changed while the screen was in
        // the background.
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_assessment);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays during the
        // quiz.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        loginManager = new LoginManager(AssessmentActivity.this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        rowList = (ListView) findViewById(R.id.rowList);
        btn_prev = (MaterialButton) findViewById(R.id.prev);
        btn_next = (MaterialButton) findViewById(R.id.next);
        timer = (TextView) findViewById(R.id.timer);

        submit_assessment = (MaterialButton) findViewById(R.id.submit_assessment);
        db = new DatabaseHelper(this);
        of = new OfferingEntries();
        parser = new HttpJsonParser();
        syncing = new Syncing(AssessmentActivity.this);
        // Same preferences file that removeAttempt clears and that the answer keys are read from.
        sharedPrefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        cd = new ConnectionDetector(this);

        // Not cancelable, so the progress dialog stays until hideDialog dismisses it after the
        // request.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(R.string.label_submit);
        pDialog.setMessage(getResources().getString(R.string.label_wait));
        pDialog.setCancelable(false);

        ans = new HashMap<>();
        time = new HashMap<>();

        value = new ArrayList<>();
        value2 = new ArrayList<>();

        screen_count = 0;

        // Must run after loginManager is created and the three buttons are found, because it
        // colours them.
        uiChanges();

        questions = new ArrayList<>();
        data_st = new ArrayList<>();
        data1_st = new ArrayList<>();

        back_button = findViewById(R.id.back_button);

        //loading data on basis of assessment type
        if (OfferingEntries.getAssmt_type().equals("cyu")) {
            // cyu questions are loaded by the final assessment id held in OfferingEntries.
            data = db.getCYU_QandO(of.getFinal_assmt_id());
        } else if (OfferingEntries.getAssmt_type().equals("final_assmt")) {
            // final_assmt questions come from the "data" extra; any other type leaves data empty,
            // with zero pages.
            Bundle extras = getIntent().getExtras();
            data = (ArrayList) extras.getSerializable("data");
        }
        off_id = of.getOffering_id();
        assmt_id = of.getFinal_assmt_id();
        // page count
        TOTAL_LIST_ITEMS = data.size();
        // Rounds the page count up. For 7 questions at 3 per page, 7 % 3 = 1 gives val 1 and
        // pageCount = 2 + 1 = 3; at 1 per page, 7 % 1 = 0 and pageCount = 7.
        int val = TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE;
        val = val == 0 ? 0 : 1;
        pageCount = TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE + val;
        // increment is still 0 here, so the previous button starts hidden.
        if (increment == 0) {
            btn_prev.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < TOTAL_LIST_ITEMS; i++) {
            data1.add(data.get(i));
        }
        // Shows the first page and, in final mode, creates quizListAdapter, which the countdown
        // and listeners read.
        loadList(0);
        // timer for final assessment
        if (OfferingEntries.getAssmt_type().equals("final_assmt")) {
            submit_assessment.setVisibility(View.VISIBLE);
            // getTime gives minutes here, since the value is converted with MINUTES.toMillis. For
            // 30 minutes, assmt_time is 1,800,000 ms and the integer tenth is 180,000 ms.
            int time = db.getTime(of.getOffering_id());
            assmt_time = TimeUnit.MINUTES.toMillis(time);
            assmt_time10per = time*60*1000/10;
            // A duration of zero leaves the timer hidden and starts no countdown, so the attempt
            // is untimed.
            if (assmt_time != 0) {
                timer.setVisibility(View.VISIBLE);
                // Ticks every 1000 ms.
                assmt_dur = new CountDownTimer(assmt_time, 1000) {
                    public void onTick(long millisUntilFinished) {
                        isRunning = true;
                        // Shows minutes and the leftover seconds. For 125,000 ms, toMinutes gives
                        // 2 and toSeconds gives 125 − 120 = 5, shown as "02:05".
                        timer.setText("" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                        if (millisUntilFinished < 10000 && blink_flag != 1) {
                            blink_flag = 1;
                            blink();
                        }
                        // For a 30-minute test this turns the text red once fewer than 180,000 ms,
                        // or three minutes, remain.
                        if (millisUntilFinished < assmt_time10per && colour_flag != 1) {
                            colour_flag = 1;
                            timer.setTextColor(Color.parseColor("#D50000"));
                        }
                    }

                    // When time runs out, the current question's adapter counter is saved under
                    // its TIMER_ key, then the attempt is submitted with the force path.
                    public void onFinish() {
                        editor.putString("TIMER_" + off_id + "_" + assmt_id + "_" + of.getQuestion_id(), String.valueOf(quizListAdapter.count[0]));
                        editor.commit();
                        isRunning = false;
                        forsesubmit = true;
                        submitResult();
                    }
                }.start();
            }
        }

        //functionality of next button
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In final mode the current question's counter is saved before leaving the page,
                // so its time survives the page change.
                if (OfferingEntries.getAssmt_type().equals("final_assmt")) {

                    editor.putString("TIMER_" + off_id + "_" + assmt_id + "_" + of.getQuestion_id(), String.valueOf(quizListAdapter.count[0]));
                    editor.commit();
                }

                // checks that the current question is answered before moving on
                if (!OfferingEntries.getAssmt_type().equals("final_assmt")) {
                    List<String> object = new ArrayList<>();
                    boolean cbCheck = false;
                    // Each pass copies data.get(increment) into object and runs the check for its
                    // type; a failed check ends the loop.
                    for (int i = 0; i < data.get(increment).size(); i++) {
                        object.clear();
                        object.addAll(data.get(increment));

                        //for matching question type
                        String Question_type = object.get(1).toString();
                        if (Question_type.equals("3")) {
                            List<String> Question_matching = new ArrayList<>();
                            List<String> Answer_matching = new ArrayList<>();
                            // Splits a matching question in half after the four header entries.
                            // For 16 entries, rem = 16 / 2 + 2 = 10: entries 4–9 are the left
                            // items and 10–15 the right items, in groups of three.
                            int rem = object.size() / 2 + 2;
                            Question_matching = object.subList(4, rem);
                            Answer_matching = object.subList(rem, object.size());

                            cbCheck = false;
                            // Every left item needs a stored MT_ answer equal to the first entry
                            // of some right group; the first item without one stops the check with
                            // false.
                            for (int j = 0; j < Question_matching.size(); j = j + 3) {
                                String Ans_mt = sharedPrefs.getString("MT_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + Question_matching.get(j).toString(), "");
                                cbCheck = false;
                                for (int k = 0; k < Answer_matching.size(); k = k + 3) {
                                    if (Ans_mt.equals(Answer_matching.get(k).toString())) {
                                        cbCheck = true;
                                    }
                                }
                                if (!cbCheck) {
                                    break;
                                }
                            }
                        }
                        // for true / false and multi choice single selection
                        else if (Question_type.equals("1")) {
                            cbCheck = false;
                            // Passes if, for any option, the stored MC_ value equals the option's
                            // first entry or the entry after it.
                            for (int j = 4; j < object.size(); j = j + 3) {
                                //getting student selected answer
                                String Ans_single = sharedPrefs.getString("MC_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + object.get(j).toString(), "");
                                if (Ans_single.equals(object.get(j).toString()) || Ans_single.equals(object.get(j + 1).toString())) {
                                    cbCheck = true;
                                }
                            }
                        } //for multi choice multi selection
                        else if (Question_type.equals("2")) {
                            cbCheck = false;
                            // Same test as single choice, but on MR_ keys.
                            for (int j = 4; j < object.size(); j = j + 3) {
                                //getting student selected answer
                                String Ans_single = sharedPrefs.getString("MR_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + object.get(j).toString(), "");
                                if (Ans_single.equals(object.get(j).toString()) || Ans_single.equals(object.get(j + 1).toString())) {
                                    cbCheck = true;
                                }
                            }
                        }
                        // for fill in the blanks and subjective type
                        else if (Question_type.equals("4") || Question_type.equals("5")) {
                            cbCheck = false;
                            // cbCheck is overwritten on each pass, so only the last group's FIB_
                            // key decides whether the question counts as answered.
                            for (int j = 4; j < object.size(); j = j + 3) {
                                String Ans_single = sharedPrefs.getString("FIB_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + object.get(j).toString(), "");
                                cbCheck = !Ans_single.equals("");
                            }
                        } else {
                            // Any other type code, including 6 and 7 in this mode, counts as
                            // unanswered and blocks the next button.
                            cbCheck = false;
                        }
                        if (!cbCheck) {
                            break;
                        }
                    }

                    if (!cbCheck) {
                        Toast.makeText(AssessmentActivity.this, getString(R.string.label_select_option), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Moving on also needs check_ans set through checkshow; without it a hint
                    // toast is shown instead.
                    if (check_ans) {
                        // On the last cyu page, next goes to confirmCloseActivity, which simply
                        // finishes in cyu mode.
                        if (increment + 1 == pageCount) {
                            confirmCloseActivity();
                        } else {
                            increment++;
                            loadList(increment);
                            // Button states are refreshed after each page change.
                            CheckEnable();
                            if (increment == 0) {
                                btn_prev.setVisibility(View.INVISIBLE);
                            } else {
                                btn_prev.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Toast.makeText(AssessmentActivity.this, getString(R.string.label_show_answer), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //following is for the final assessment
                else {
                    // In final mode answers are checked only on the last page, and then for every
                    // question.
                    if (increment + 1 == pageCount) {
                        List<String> object = new ArrayList<>();
                        boolean cbCheck = false;
                        // Stops at the first unanswered question, so cbCheck ends false if any
                        // question fails.
                        for (int i = 0; i < data.size(); i++) {
                            object.clear();
                            object.addAll(data.get(i));

                            String Question_type = object.get(1).toString();
                            if (Question_type.equals("3")) {
                                List<String> Question_matching = new ArrayList<>();
                                List<String> Answer_matching = new ArrayList<>();
                                int rem = object.size() / 2 + 2;
                                Question_matching = object.subList(4, rem);
                                Answer_matching = object.subList(rem, object.size());

                                cbCheck = false;
                                for (int j = 0; j < Question_matching.size(); j = j + 3) {
                                    String Ans_mt = sharedPrefs.getString("MT_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + Question_matching.get(j).toString(), "");
                                    cbCheck = false;
                                    for (int k = 0; k < Answer_matching.size(); k = k + 3) {
                                        if (Ans_mt.equals(Answer_matching.get(k).toString())) {
                                            cbCheck = true;
                                        }
                                    }
                                    if (!cbCheck) {
                                        break;
                                    }
                                }
                            } else if (Question_type.equals("1")) {
                                cbCheck = false;
                                for (int j = 4; j < object.size(); j = j + 3) {
                                    String Ans_single = sharedPrefs.getString("MC_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + object.get(j).toString(), "");
                                    if (Ans_single.equals(object.get(j).toString()) || Ans_single.equals(object.get(j + 1).toString())) {
                                        cbCheck = true;
                                    }
                                }
                            } else if (Question_type.equals("2")) {
                                cbCheck = false;
                                for (int j = 4; j < object.size(); j = j + 3) {
                                    String Ans_single = sharedPrefs.getString("MR_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + object.get(j).toString(), "");
                                    if (Ans_single.equals(object.get(j).toString()) || Ans_single.equals(object.get(j + 1).toString())) {
                                        cbCheck = true;
                                    }
                                }
                            }
                            // for fill in the blanks and subjective
                            else if (Question_type.equals("4") || Question_type.equals("5")) {
                                cbCheck = false;
                                for (int j = 4; j < object.size(); j = j + 3) {
                                    String Ans_single = sharedPrefs.getString("FIB_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + object.get(j).toString(), "");
                                    // As in cyu mode, only the last group's FIB_ key decides.
                                    if (Ans_single.equals("")) {
                                        cbCheck = false;
                                    } else {
                                        cbCheck = true;
                                    }
                                }
                            }
                            // for standard
                            else if (Question_type.equals("6") || Question_type.equals("7")) {
                                // Types 6 and 7 store one answer, under the question's SQ_ key
                                // with suffix "0".
                                String Ans_standard = sharedPrefs.getString("SQ_" + off_id + "_" + assmt_id + "_" + object.get(0).toString() + "_" + "0", "");
                                cbCheck = !Ans_standard.equals("");
                            } else {
                                cbCheck = false;
                            }
                            if (!cbCheck) {
                                break;
                            }
                        }
                        // A single unanswered question blocks submission with a toast.
                        if (!cbCheck) {
                            Toast.makeText(AssessmentActivity.this, R.string.answer_all, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // last page: confirm and submit
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AssessmentActivity.this);
                        alertDialog.setMessage(R.string.proceed_quiz)
                                .setCancelable(false)
                                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        isInternetPresent = cd.isConnectingToInternet();
                                        if (!isInternetPresent) {
                                            Toast.makeText(AssessmentActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A regular submission reads answers through getResult
                                            // and getTime, without the question id list.
                                            forsesubmit = false;
                                            submitResult();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.label_no, null).show();
                    } else {
                        // following is for next button of the test's other pages
                        increment++;
                        // Final-mode pages other than the last advance with no answer check.
                        loadList(increment);
                        CheckEnable();
                        if (increment == 0) {
                            btn_prev.setVisibility(View.INVISIBLE);
                        } else {
                            btn_prev.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        //Following is for previous button of test
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current question's counter before the page changes, as the next button
                // does.
                if (OfferingEntries.getAssmt_type().equals("final_assmt")) {
                    editor.putString("TIMER_" + off_id + "_" + assmt_id + "_" + of.getQuestion_id(), String.valueOf(quizListAdapter.count[0]));
                    editor.commit();
                }
                // There is no lower-bound check here; on page 0 the button is hidden, which keeps
                // increment from going below 0.
                increment--;
                loadList(increment);
                CheckEnable();
                if (increment == 0) {
                    btn_prev.setVisibility(View.INVISIBLE);
                } else {
                    btn_prev.setVisibility(View.VISIBLE);
                }
            }
        });
        submit_assessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button acts only in final mode. It submits immediately after confirmation,
                // skipping the answered check and using the ForceSubmit lookups.
                if (OfferingEntries.getAssmt_type().equals("final_assmt")) {
                    editor.putString("TIMER_" + off_id + "_" + assmt_id + "_" + of.getQuestion_id(), String.valueOf(quizListAdapter.count[0]));
                    editor.commit();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AssessmentActivity.this);
                    alertDialog.setMessage(R.string.proceed_quiz)
                            .setCancelable(false)
                            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    isInternetPresent = cd.isConnectingToInternet();
                                    if (!isInternetPresent) {
                                        Toast.makeText(AssessmentActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    } else {
                                        isRunning = false;
                                        forsesubmit = true;
                                        submitResult();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.label_no, null).show();
                }
            }
        });
        //Functionality of back button
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the system back key.
                confirmCloseActivity();
            }
        });
    }

    //for changing value of check ans
    public static void checkshow(boolean Boolean) {
        // The next button reads this flag in cyu mode.
        check_ans =Boolean;
    }
    //for enabling and disabling previous and next button
    private void CheckEnable() {
        // On the last page only the previous button is enabled and the next button keeps its
        // state. With a single page, increment 0 takes this branch, so previous is enabled while
        // still hidden.
        if(increment+1 == pageCount) {
            btn_prev.setEnabled(true);
        } else if (increment == 0) {
            btn_prev.setEnabled(false);
            btn_next.setEnabled(true);
        } else {
            btn_prev.setEnabled(true);
            btn_next.setEnabled(true);
        }
    }

    /**
     * Takes the slice [number × NUM_ITEMS_PAGE, + NUM_ITEMS_PAGE) of data1, cut short at its end,
     * and binds a new adapter for it. For page 2 at 1 per page, that is index 2 alone. Each call
     * replaces quizListAdapter, so count[0] always refers to the page on screen.
     */
    private void loadList(int number) {
        ArrayList<List<String>> sort = new ArrayList<>();
        CYUAdapter cyu;
        int start = number * NUM_ITEMS_PAGE;
        for (int i = start; i < (start) + NUM_ITEMS_PAGE; i++) {
            if (i < data1.size()) {
                sort.add(data1.get(i));
            } else {
                break;
            }
        }

        if (OfferingEntries.getAssmt_type().equals("cyu")) {
            // The adapter gets the slice plus its absolute start and end indexes and the total
            // page count.
            cyu = new CYUAdapter(this, R.layout.row_assessment_question, sort, start, sort.size() + start, pageCount);
            rowList.setAdapter(cyu);
        } else if (OfferingEntries.getAssmt_type().equals("final_assmt")) {
            quizListAdapter = new AssessmentAdapter(this, R.layout.row_assessment_question, sort, start, sort.size() + start, pageCount);
            rowList.setAdapter(quizListAdapter);
        }
    }

    /**
     * If the persisted locale differs from the one captured in onCreate, the activity is recreated
     * so its text is reloaded in the new language.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (initialLocale != null) {
            String newLocale = LocaleHelper.getPersistedLocale(this);
            if (!initialLocale.equals(newLocale))
            {
                recreate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmCloseActivity();
    }

    /**
     * In final mode leaving must be confirmed, and OK clears every saved answer and timer for the
     * attempt. cyu mode finishes at once; other types do nothing.
     */
    private void confirmCloseActivity() {
        if (OfferingEntries.getAssmt_type().equals("final_assmt")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AssessmentActivity.this);
            builder.setTitle(R.string.are_you_sure);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving clears the stored answers and times for this offering and
                    // assessment.
                    removeAttempt(of.getOffering_id(), of.getFinal_assmt_id());
                    finish();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } else if (OfferingEntries.getAssmt_type().equals("cyu")) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the default state is saved; page index and answers are not put in the bundle.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Toggles the timer's visibility every 300 ms by reposting itself, until the screen is
     * destroyed. The Handler is created on the calling thread, the main thread when called from
     * onTick, so view changes run there.
     */
    private void blink() {
        // The Handler is bound to the calling thread's looper, so posted work runs on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits 300 ms on a background thread; an interrupt is ignored and the toggle
                    // still runs.
                    Thread.sleep(300);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        // Ends the chain once the activity is destroyed, so no further posts touch
                        // its views.
                        if (isDestroyed()) {
                            return;
                        }
                        if (timer.getVisibility() == View.VISIBLE) {
                            timer.setVisibility(View.INVISIBLE);
                        } else {
                            timer.setVisibility(View.VISIBLE);
                        }
                        // Calls blink again to schedule the next toggle, repeating every 300 ms.
                        blink();
                    }
                });
            }
        }).start();
    }



    @Override
    public void onPause() {
        super.onPause();
        // Incremented on each pause, then reported as screen_count with the submission.
        screen_count += 1;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so onFinish cannot submit after the screen is gone; skipped when
        // isRunning is false.
        if (isRunning) {
            assmt_dur.cancel();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper so resources load in the persisted language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Builds the answer and time maps for the server and starts the upload task. It must run on
     * the main thread, since it starts an AsyncTask.
     */
    public void submitResult() {
        // The countdown stops here, so it cannot submit the attempt a second time.
        if (assmt_dur != null) {
            assmt_dur.cancel();
        }
        Map<String, ?> keys = sharedPrefs.getAll();
        // Two sorted copies of every stored preference, ordered by key, one for each
        // DatabaseHelper call.
        Map map = new TreeMap(keys);
        Map map1 = new TreeMap(keys);
        if (forsesubmit) {
            for (int i = 0; i < data.size(); i++) {
                List<String> object = new ArrayList<String>();
                object.addAll(data.get(i));
                // Question ids are appended from data in question order for the ForceSubmit
                // lookups.
                questions.add(object.get(0).toString());
            }
            ans = db.getResult_ForceSubmit(of.getOffering_id(), map, questions);
            time = db.getTime_ForceSubmit(of.getOffering_id(), map1, questions);
        } else {
            ans = db.getResult(of.getOffering_id(), map);
            time = db.getTime(of.getOffering_id(), map1);
        }
        new submitTask().execute();
    }

    /**
     * Sends the attempt to the server off the main thread. It then writes the returned scores,
     * assignments and completion points locally and moves to the result screen or closes on error.
     */
    private class submitTask extends AsyncTask<Void, Void, UserEntries> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the blocking progress dialog before the request starts.
            showDialog();
        }

        @Override
        protected UserEntries doInBackground(Void... params) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // Values are joined with commas, in HashMap iteration order.
            String ans_value = String.join(",", ans.values());
            String time_value = String.join(",", time.values());
            hashMap.put("offering_id", of.getOffering_id());
            hashMap.put("user_id", loginManager.getUserId());
            hashMap.put("assessment_id", of.getFinal_assmt_id());
            hashMap.put("attempt_no", "" + of.getAttempt_no());
            hashMap.put("answers", ans_value);
            hashMap.put("times", time_value);
            hashMap.put("screen_count", String.valueOf(screen_count));
            UserEntries entry = new UserEntries();
            try {
                // Sends the parameters with a GET request and reads the "data" object. A missing
                // object, or a missing array read below, raises an exception that the catch block
                // turns into an error entry.
                JSONObject object = parser.makeHttpRequest(Constants.URL_PUT_RESULT, "GET", hashMap).optJSONObject("data");
                // Any status other than "Inactive" marks the user active.
                if (object.optString("status").equals("Inactive")) {
                    loginManager.setStatus("Inactive");
                } else {
                    loginManager.setStatus("Active");
                }
                String message = object.optString("message");
                Boolean error = object.optBoolean("error");
                entry.error = object.optBoolean("error");
                // Server message codes are mapped to local strings; "success1" and "awaited" share
                // one text. An unknown code leaves entry.message unchanged.
                if (message.equals("success1")) {
                    entry.message = getString(R.string.success_assessment_result1);
                } else if (message.equals("awaited")) {
                    entry.message = getString(R.string.success_assessment_result1);
                } else if (message.equals("error1")) {
                    entry.message = getString(R.string.error_assessment_result1);
                } else if (message.equals("error2")) {
                    entry.message = getString(R.string.error_assessment_result2);
                } else if (message.equals("error3")) {
                    entry.message = getString(R.string.inactive_user);
                }
                // Local tables are updated only when the server reports no error.
                if (!error) {
                    JSONArray quiz_score = object.optJSONArray("quiz_score");
                    for (int i = 0; i < quiz_score.length(); i++) {
                        JSONObject quiz = quiz_score.getJSONObject(i);
                        String offering_id = quiz.optString("offering_id");
                        String assessment_id = quiz.optString("assessment_id");
                        String user_id = quiz.optString("user_id");
                        String attempt_no = quiz.optString("attempt_no");
                        String score = quiz.optString("score");
                        String passing_score = quiz.optString("passing_score");
                        String last_updated_ts = quiz.optString("last_updated_ts");
                        HashMap<String, String> mapValue = new HashMap<String, String>();
                        mapValue.put("offering_id", offering_id);
                        mapValue.put("assessment_id", assessment_id);
                        mapValue.put("user_id", user_id);
                        mapValue.put("attempt_no", attempt_no);
                        mapValue.put("score", score);
                        mapValue.put("passing_score", passing_score);
                        mapValue.put("last_updated_ts", last_updated_ts);
                        data_st.add(mapValue);
                    }
                    // Written once, after every quiz_score row has been parsed.
                    db.addQuizScore(data_st);

                    JSONArray list_size = object.optJSONArray("assignments");
                    for (int j = 0; j < list_size.length(); j++) {
                        JSONObject list = list_size.optJSONObject(j);
                        String offering_id = list.optString("offering_id");
                        String user_id = list.optString("user_id");
                        String group_id = list.optString("group_id");
                        String group_name = list.optString("group_name");
                        String result = list.optString("result");
                        String score = list.optString("score");
                        String attended_date = list.optString("attended_date");
                        String content_completion = list.optString("content_completion");
                        String last_updated_ts = list.optString("last_updated_ts");
                        String completion_points = list.optString("completion_points");
                        String status = list.optString("status");
                        String offering_startdate = list.optString("offering_startdate");
                        String offering_enddate = list.optString("offering_enddate");
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("offering_id", offering_id);
                        values.put("user_id", user_id);
                        values.put("group_id", group_id);
                        values.put("group_name", group_name);
                        values.put("attended_date", attended_date);
                        values.put("result", result);
                        values.put("score", score);
                        // "completion" is read straight from the row, without a local variable
                        // like the other fields.
                        values.put("completion", list.optString("completion"));
                        values.put("content_completion", content_completion);
                        values.put("last_updated_ts", last_updated_ts);
                        values.put("completion_points",completion_points);
                        values.put("status", status);
                        values.put("offering_startdate", offering_startdate);
                        values.put("offering_enddate", offering_enddate);
                        data1_st.add(values);
                    }
                    db.addCourseAssignment(data1_st);

                    JSONArray user_account = object.optJSONArray("user_account");
                    // Each element overwrites the stored total, so the last one wins.
                    for (int i = 0; i < user_account.length(); i++) {
                        JSONObject quiz = user_account.getJSONObject(i);
                        String total_completion_points= quiz.optString("total_completion_points");
                        loginManager.setTotalCompletionPoints(total_completion_points);
                    }
                }
                return entry;
            } catch (Exception e) {
                e.printStackTrace();
                entry.error = true;
                entry.message = getString(R.string.error_submitting_quiz);
                return entry;
            }
        }

        @Override
        protected void onPostExecute(UserEntries entry) {
            // Both success branches take the same steps: delete downloaded images, clear saved
            // answers, show the message, open ResultActivity with report "N" and finish.
            if (!entry.error) {
                if (entry.message.equals("awaited")) {
                    deleteAssessmentImages();
                    removeAttempt(of.getOffering_id(), of.getFinal_assmt_id());
                    Toast.makeText(AssessmentActivity.this, entry.message, Toast.LENGTH_SHORT).show();
                    hideDialog();
                    Intent intent_result = new Intent(AssessmentActivity.this, ResultActivity.class);
                    intent_result.putExtra("report", "N");
                    startActivity(intent_result);
                    AssessmentActivity.this.finish();
                }else {
                    deleteAssessmentImages();
                    removeAttempt(of.getOffering_id(), of.getFinal_assmt_id());
                    Toast.makeText(AssessmentActivity.this, entry.message, Toast.LENGTH_SHORT).show();
                    hideDialog();
                    Intent intent_result = new Intent(AssessmentActivity.this, ResultActivity.class);
                    intent_result.putExtra("report", "N");
                    startActivity(intent_result);
                    AssessmentActivity.this.finish();
                }
            } else {
                // On error the screen closes without removeAttempt, so the saved answers and
                // timers stay in preferences.
                Toast.makeText(AssessmentActivity.this, entry.message, Toast.LENGTH_SHORT).show();
                hideDialog();
                AssessmentActivity.this.finish();
            }
            // Runs after finish has been requested. An inactive user gets a modal notice whose OK
            // calls finish again.
            if(loginManager.getStatus().equals("Inactive")){
                if(pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                showStatusDialog();
            }
        }
    }

    private void showDialog() {
        // Shows the dialog only if it is not already showing, so repeated calls do not stack it.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Non-cancelable notice that the account is inactive; its only button closes the screen.
     */
    public void showStatusDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AssessmentActivity.this);
        alertDialog
                .setMessage(R.string.inactive_user)
                .setCancelable(false)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .show();
    }

    private void hideDialog() {
        // Dismisses only a dialog that is showing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Clears stored answers and timers for one offering and assessment. It iterates a getAll
     * snapshot, so removing keys through the editor does not disturb the loop, and commit writes
     * them all at once.
     */
    private void removeAttempt(String offering_id, String assmt_id) {
        SharedPreferences sharedPrefs = getSharedPreferences(
                "sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Map<String, ?> keys = sharedPrefs.getAll();
        for (String key : keys.keySet()) {
            // The answer and timer keys for this offering and assessment are removed (MT_, MC_,
            // MR_, FIB_, SQ_, TIMER_).
            if (key.startsWith("MT_" + offering_id + "_" + assmt_id) || key.startsWith("MC_" + offering_id + "_" + assmt_id) || key.startsWith("MR_" + offering_id + "_" + assmt_id) || key.startsWith("FIB_" + offering_id + "_" + assmt_id) || key.startsWith("SQ_" + offering_id + "_" + assmt_id) || key.startsWith("TIMER_" + offering_id + "_" + assmt_id)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    private void deleteAssessmentImages() {
        // Image folder for the current assessment, under the app's external Downloads directory.
        String rootPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_assessment/" + of.getFinal_assmt_id();

        File file = new File(rootPath);

        List<File> listFiles = new LinkedList<>();
        listFiles.add(file);
        // Deletes the tree without recursion. A folder with contents is re-queued after its
        // children, and is deleted once they are gone. For folder A holding file f, the queue goes
        // [A] → [f, A] → f deleted → [A] → A is empty and deleted.
        while (!listFiles.isEmpty()) {
            File dir = listFiles.remove(0);
            File[] entries = dir.listFiles();
            // A plain file gives null from listFiles, and a missing path does too, so both go
            // straight to delete.
            if (entries == null || entries.length==0) {
                dir.delete();
            } else {
                listFiles.addAll(Arrays.asList(entries));
                listFiles.add(dir);
            }
        }
    }

    /**
     * Applies the account's primary colour to the status bar and buttons; the submit button is
     * coloured only in final mode. Color.parseColor throws if the stored colour string is not a
     * valid colour.
     */
    private void uiChanges(){
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        btn_next.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        btn_prev.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        if(OfferingEntries.getAssmt_type().equals("final_assmt")){
            submit_assessment.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        }
    }

}
