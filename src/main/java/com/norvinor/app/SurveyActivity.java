/*
 * Runs one survey screen: it picks a layout from the "survey_format" extra ("single", "group" or
 * "all"), downloads the survey's groups, questions and options in a background task into sg, and
 * pages them into a ListView through one of three adapters. Answers are read from the
 * "sharedPrefs" preferences file under keys shaped qt<type>_<survey id>_<question id>_<option id
 * or 0>. mandatoryCheck reads those keys to block moving on or submitting while a mandatory
 * question in view is unanswered. On submit a second task sends every preferences entry as JSON,
 * then this survey's keys are deleted; they are also deleted when the user confirms leaving.
 * Paging state lives in increment and pageCount, which loadList and CheckEnable read and update.
 */
package com.norvinor.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Adapters.SurveySingleAdapter;
import com.norvinor.app.Adapters.SurveyallAdapter;
import com.norvinor.app.Adapters.SurveygroupAdapter;
import com.norvinor.app.Entries.SurveyGroup;
import com.norvinor.app.Entries.SurveyQuestion;
import com.norvinor.app.Entries.SurveyQuestionOption;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyActivity extends AppCompatActivity {

    /**
     * One loading dialog reused by both tasks; each task's onPreExecute retitles and shows it and
     * its onPostExecute hides it.
     */
    private ProgressDialog pDialog;

    StatusBarColorchange statusBarColorchange;
    LoginManager loginManager;
    private Toolbar toolbar;
    ConnectionDetector cd;

    /**
     * survey_id is part of every answer key and of the removal prefixes; display_group_name is
     * passed only to the group adapter.
     */
    String survey_id, display_group_name;
    /**
     * Filled by syncTask_SurveyQuestion from the server reply. "single" and "all" use only its
     * first group's questions, while "group" pages over the groups themselves.
     */
    List<SurveyGroup> sg = new ArrayList<>();

    SurveySingleAdapter adapter;
    /**
     * Number of pageable items, reset on each loadList call: questions of the first group in
     * "single" and "all", groups in "group".
     */
    public int TOTAL_LIST_ITEMS;
    /**
     * Zero-based page index for "single" and "group". Next raises it, previous lowers it, and
     * mandatoryCheck reads the question or group at this index.
     */
    private int increment = 0;

    /**
     * Items per page. With 1, each page holds exactly one question or one group, so the page index
     * equals the item index that mandatoryCheck uses.
     */
    public int NUM_ITEMS_PAGE = 1;

    SurveyallAdapter adapter_all;
    SurveygroupAdapter adapter_group;

    HttpJsonParser parser;

    /**
     * Answer store read by mandatoryCheck, scanned and serialised on submit, and pruned by
     * removeValues.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    /**
     * allanswers is set on the UI thread just before insertSurvey starts and is read in its
     * doInBackground. status is written there and read in onPostExecute, where null means no
     * usable reply.
     */
    String allanswers, status;

    /**
     * Page total, the ceiling of TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE, computed in loadList and
     * compared against increment in CheckEnable.
     */
    private int pageCount;

    ArrayList<HashMap<String, String>> data1 = new ArrayList<>();
    ArrayList<List<String>> data = new ArrayList<>();

    ListView Survey_qs;

    MaterialButton btn_prev;

    MaterialButton btn_next;

    MaterialButton survey_submit;

    private String initialLocale;


    /**
     * Reads the survey extras, inflates the layout for the format, styles and wires the toolbar,
     * then starts the question download. "survey_format" is compared with equals on every branch,
     * so it must be present and be one of the three values for the views below to be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey_id = getIntent().getStringExtra("survey_id");
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(this.getWindow());
        display_group_name= getIntent().getStringExtra("display_group_name");

        // "single" and "group" layouts carry prev/next buttons. "all" has only a submit button, so
        // btn_prev and btn_next stay null in that format.
        if(getIntent().getStringExtra("survey_format").equals("single")){
            setContentView(R.layout.activity_survey_single);
            Survey_qs = (ListView)findViewById(R.id.rowList);
            btn_prev = (MaterialButton)findViewById(R.id.prev);
            btn_next = (MaterialButton)findViewById(R.id.next);
            survey_submit = (MaterialButton)findViewById(R.id.survey_submit);
        }
        else if(getIntent().getStringExtra("survey_format").equals("all")){
            setContentView(R.layout.activity_survey_all);
            Survey_qs = (ListView)findViewById(R.id.rowList);
            survey_submit = (MaterialButton)findViewById(R.id.survey_submit);
        }
        else if(getIntent().getStringExtra("survey_format").equals("group")){
            setContentView(R.layout.activity_survey_group);
            Survey_qs = (ListView)findViewById(R.id.rowList);
            btn_prev = (MaterialButton)findViewById(R.id.prev);
            btn_next = (MaterialButton)findViewById(R.id.next);
            survey_submit = (MaterialButton)findViewById(R.id.survey_submit);
        }

        // Runs after setContentView because it colours buttons that must already be bound.
        uiChanges();

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow leads to the same confirmation as the back key.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.label_survey));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCloseActivity();
            }
        });


        // Not cancelable, so only hideDialog dismisses it: in a task's onPostExecute, or at once
        // when offline.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(getString(R.string.label_loading));
        pDialog.setCancelable(false);
        pDialog.show();

        cd = new ConnectionDetector(this);

        // removeValues reopens the same "sharedPrefs" file by name, so both see the same answers.
        sharedPrefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        editor = sharedPrefs.edit();

        parser = new HttpJsonParser();

        // Fetching current locale
        initialLocale = LocaleHelper.getPersistedLocale(this);

        // finish() does not end onCreate, so when offline the listener setup below still runs on
        // the closing activity.
        if (cd.isConnectingToInternet()) {
            new syncTask_SurveyQuestion().execute();
        } else {
            hideDialog();
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Prev and next exist only outside "all", so their listeners are attached only there.
        if(!getIntent().getStringExtra("survey_format").equals("all")) {

            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mandatoryCheck returns true when something mandatory is unanswered, so true
                    // blocks the move. The message differs because "single" checks one question
                    // while "group" checks a whole group.
                    boolean checkval = mandatoryCheck();
                    if (checkval) {
                        if(getIntent().getStringExtra("survey_format").equals("single"))
                            Toast.makeText(SurveyActivity.this, R.string.label_answer_survey, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(SurveyActivity.this, R.string.label_answer_survey_all, Toast.LENGTH_SHORT).show();
                    } else if (!checkval) {
                        // Advance first, then rebuild the list for the new page, whose CheckEnable
                        // call decides whether next or submit shows. Example: with 4 questions,
                        // moving from page 2 makes increment 3, the last page.
                        increment++;
                        loadList(increment);
                        if (increment == 0) {
                            btn_prev.setVisibility(View.INVISIBLE);
                        } else {
                            btn_prev.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            btn_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Going back skips mandatoryCheck entirely.
                    increment--;
                    loadList(increment);
                    if (increment == 0) {
                        btn_prev.setVisibility(View.INVISIBLE);
                    } else {
                        btn_prev.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        survey_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In "single" and "group" this validates only the current page; in "all" it
                // validates every question.
                boolean checkval = mandatoryCheck();
                if (checkval) {
                    if(getIntent().getStringExtra("survey_format").equals("single"))
                        Toast.makeText(SurveyActivity.this, R.string.label_answer_survey, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SurveyActivity.this, R.string.label_answer_survey_all, Toast.LENGTH_SHORT).show();
                } else if (!checkval) {
                    Map<String, ?> keys = sharedPrefs.getAll();
                    // Set to 1 as soon as any key matches one of this survey's prefixes.
                    int result=0;
                    for (String key : keys.keySet()){
                        // Submitting needs at least one stored key for this survey under any of
                        // the seven type prefixes. The stored value itself is not inspected. The
                        // trailing "_" keeps survey 1 from matching the keys of survey 12.
                        if(key.startsWith("qt15_"+survey_id+"_") || key.startsWith("qt2_"+survey_id+"_") || key.startsWith("qt3_"+survey_id+"_") || key.startsWith("qt4_"+survey_id+"_") || key.startsWith("qt6_"+survey_id+"_") || key.startsWith("qt7_"+survey_id+"_") || key.startsWith("qt8_"+survey_id+"_"))
                            result=1;
                    }
                    if(result==0){
                        Toast.makeText(SurveyActivity.this, R.string.label_atleast_one, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The confirmation is not cancelable by back or touching outside; only yes
                        // or no closes it.
                        AlertDialog.Builder groupop = new AlertDialog.Builder(SurveyActivity.this)
                                .setMessage(R.string.label_proceed_survey)
                                .setCancelable(false)
                                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked again because time may have
                                        // passed since onCreate.
                                        if (!cd.isConnectingToInternet()) {
                                            Toast.makeText(SurveyActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Every entry in the preferences file, whatever its
                                            // prefix, becomes one field of the JSON object,
                                            // serialised into allanswers for the task.
                                            Map<String, ?> keys = sharedPrefs.getAll();
                                            JSONObject jsonObject = new JSONObject(keys);
                                            allanswers = jsonObject.toString();

                                            // The task reads allanswers, so it must be assigned
                                            // before execute.
                                            new insertSurvey().execute();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.label_no, null);

                        groupop.show();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back goes through the same confirmation as the toolbar arrow rather than closing at
        // once.
        confirmCloseActivity();
    }

    /**
     * Asks before leaving. On OK this survey's stored answers are deleted and MainActivity is
     * started as the root of a new cleared task with the "survey" extra set, which discards this
     * activity and anything under it. Cancel only closes the dialog.
     */
    private void confirmCloseActivity() {
        AlertDialog.Builder adb = new AlertDialog.Builder(SurveyActivity.this);
        adb.setTitle(R.string.are_you_sure);
        adb.setCancelable(true);
        adb.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                removeValues(survey_id);

                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent intentdata = new Intent(SurveyActivity.this, MainActivity.class);
                intentdata.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentdata.putExtra("survey", true);
                // Zero transition resources plus FLAG_ACTIVITY_NO_ANIMATION suppress the switch
                // animation.
                overridePendingTransition(0, 0);
                intentdata.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intentdata);
            }

        });
        adb.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * The guards avoid showing a visible dialog twice or dismissing a hidden one, since onCreate
     * and both tasks call these.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity if it closes while
        // a task is running.
        hideDialog();
        super.onDestroy();
    }

    /**
     * Downloads the survey structure with a GET carrying survey_id and survey_format, then builds
     * sg from data.question_option_group[], each with questions[], each with options[].
     */
    private class syncTask_SurveyQuestion extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle(R.string.label_wait);
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so another run does not append to old groups.
            sg.clear();
            HashMap<String, String> map = new HashMap<>();
            // Request values come straight from the intent, not from the fields set in onCreate.
            map.put("survey_id", getIntent().getStringExtra("survey_id"));
            map.put("survey_format", getIntent().getStringExtra("survey_format"));

            try{
                JSONObject json = parser.makeHttpRequest(Constants.URL_GET_SURVEY_QUESTION, "GET", map);
                // A null reply leaves sg empty. A missing "data" or array makes the opt call
                // return null and the next access throws; the catch absorbs it and keeps any
                // groups already added.
                if (json != null) {

                    JSONObject jsonObject = json.optJSONObject("data");

                    JSONArray array = jsonObject.optJSONArray("question_option_group");

                    for (int i=0; i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);

                        String qgroup_id = object.optString("survey_question_group_id");
                        String qgroup_name = object.optString("group_name");
                        List<SurveyQuestion> sq = new ArrayList<>();

                        JSONArray array1 = object.optJSONArray("questions");
                        for(int j=0;j<array1.length();j++){
                            JSONObject object1 = array1.getJSONObject(j);

                            String question_id = object1.optString("survey_question_id");
                            String question_type_id = object1.optString("question_type_id");
                            String question_text = object1.optString("question_text");
                            String survey_group_id = object1.optString("survey_group_id");
                            String mandatory = object1.optString("mandatory");
                            String question_order = object1.optString("question_order");
                            String max_char = object1.optString("max_char");
                            String max_rank = object1.optString("max_rank");
                            String total_opt = object1.optString("total_opt");

                            List<SurveyQuestionOption> qo = new ArrayList<>();
                            JSONArray array2 = object1.optJSONArray("options");
                            for(int k=0;k<array2.length();k++){
                                JSONObject object2 = array2.getJSONObject(k);

                                String option_id = object2.optString("option_id");
                                String option_desc = object2.optString("option_desc");

                                qo.add(new SurveyQuestionOption(option_id, option_desc));
                            }

                            sq.add(new SurveyQuestion(question_id, question_type_id, question_text, survey_group_id, mandatory, question_order,max_char, max_rank, total_opt, qo));
                        }

                        // Each group carries the activity's survey_id, not a value from the reply.
                        sg.add(new SurveyGroup(survey_id, qgroup_id, qgroup_name, sq));
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();
            // An empty sg means nothing usable arrived, and loadList and mandatoryCheck index
            // sg.get(0), so the screen closes instead.
            if (sg.isEmpty()) {
                Toast.makeText(SurveyActivity.this, getString(R.string.error_in_exception1), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Show the first page; increment is still 0 here.
            loadList(0);

        }
    }

    /**
     * Sends user_id and the serialised answers as a GET to the result URL and stores data.message
     * in status.
     */
    private class insertSurvey extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle(R.string.label_wait);
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            sg.clear();
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", loginManager.getUserId());
            map.put("allanswers", allanswers);

            try {
                JSONObject json = parser.makeHttpRequest(Constants.URL_PUT_SURVEY_RESULT, "GET", map);
                if (json != null) {

                    JSONObject jsonObject = json.optJSONObject("data");
                    // status keeps its prior value, null at first, when the reply is null or an
                    // exception is thrown.
                    status = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();

            // The literal comes first so a null status falls to the error branch instead of
            // throwing.
            if ("success".equals(status)) {

                    // Stored answers for this survey are deleted only after the server reports
                    // success.
                    removeValues(survey_id);

                    // A non-empty "end_msg" extra opens SurveyMessageActivity with the "end"
                    // command, and this activity is not finished on that path. The extra must be
                    // present, since equals is called on it.
                    if(!getIntent().getStringExtra("end_msg").equals("")){
                        Intent i = new Intent(SurveyActivity.this, SurveyMessageActivity.class);
                        i.putExtra("end_msg",getIntent().getStringExtra("end_msg") );
                        i.putExtra("command", "end");
                        startActivity(i);
                    }else{
                        Toast.makeText(SurveyActivity.this, getString(R.string.label_survey_submitted), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
             else {
                // On failure the answers are still deleted and the user returns to a fresh
                // MainActivity task, as in confirmCloseActivity.
                Toast.makeText(SurveyActivity.this, getString(R.string.error_in_exception1), Toast.LENGTH_SHORT).show();

                removeValues(survey_id);

                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent intentdata = new Intent(SurveyActivity.this, MainActivity.class);
                intentdata.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentdata.putExtra("survey", true);
                overridePendingTransition(0, 0);
                intentdata.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intentdata);
            }

        }
    }

    /**
     * Deletes this survey's stored answers by key prefix "qt<type>_<id>_", using the same seven
     * prefixes the submit check counts.
     */
    private void removeValues(String id){
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> keys = prefs.getAll();
        for (String key : keys.keySet()){
            if(key.startsWith("qt15_"+id+"_") || key.startsWith("qt2_"+id+"_") || key.startsWith("qt3_"+id+"_") || key.startsWith("qt4_"+id+"_") || key.startsWith("qt6_"+id+"_") || key.startsWith("qt7_"+id+"_") || key.startsWith("qt8_"+id+"_"))
                editor.remove(key);
        }
        // commit writes synchronously, so the keys are gone before callers start the next
        // activity.
        editor.commit();
    }

    /**
     * Sets prev, next and submit for the page at increment. Last page: next hidden, submit shown.
     * First page: prev hidden, and a one-item list shows submit instead of next. Any other page:
     * next shown, submit hidden. Example with 3 items: increment 0 shows next, 1 takes the middle
     * branch, 2 gives (2+1)==3 and shows submit.
     */
    private void CheckEnable() {
        if ((increment + 1) == pageCount) {
            btn_prev.setEnabled(true);
            btn_next.setVisibility(View.INVISIBLE);
            survey_submit.setVisibility(View.VISIBLE);
        } else if (increment == 0) {
            btn_prev.setVisibility(View.INVISIBLE);
            if(TOTAL_LIST_ITEMS == 1){
                btn_next.setVisibility(View.INVISIBLE);
                survey_submit.setVisibility(View.VISIBLE);
            }
            else {
                btn_next.setEnabled(true);
                btn_next.setVisibility(View.VISIBLE);
                survey_submit.setVisibility(View.INVISIBLE);
            }
        } else {
            btn_prev.setEnabled(true);
            btn_next.setEnabled(true);
            btn_next.setVisibility(View.VISIBLE);
            survey_submit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the adapter for page number. "single" slices the first group's questions, "group"
     * slices sg itself, and "all" lists the first group's questions from number on. In the paged
     * formats start = number * NUM_ITEMS_PAGE, and to ends one past the last item taken.
     */
    private void loadList(int number) {

        if(getIntent().getStringExtra("survey_format").equals("single")) {
            List<SurveyQuestion> sq = sg.get(0).getQuestions();

            TOTAL_LIST_ITEMS = sq.size();
            final ArrayList<SurveyQuestion> sortedList = new ArrayList<>();
            int to;

            int start = number * NUM_ITEMS_PAGE;
            CheckEnable();

            // Ceiling division: 5 items at 2 per page gives 5/2 = 2 with remainder 1, so 3 pages.
            pageCount = TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE;
            if (TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE != 0) {
                pageCount++;
            }

            // The slice stops early at the list's end: page 2 of 5 items at 2 per page takes only
            // index 4 and leaves to at 5.
            for (to = start; to < (start + NUM_ITEMS_PAGE); to++) {

                if (to < sq.size()) {
                    sortedList.add(sq.get(to));

                } else {
                    break;
                }
            }

            // The adapter receives the slice bounds and page total along with survey_id.
            adapter = new SurveySingleAdapter(this, R.layout.activity_survey_single, sortedList, start, to, pageCount, survey_id);
            adapter.notifyDataSetChanged();
            Survey_qs.setAdapter(adapter);
        } else if(getIntent().getStringExtra("survey_format").equals("group")){

            TOTAL_LIST_ITEMS = sg.size();
            final ArrayList<SurveyGroup> sortedList = new ArrayList<>();
            int to;

            int start = number * NUM_ITEMS_PAGE;
            CheckEnable();

            pageCount = TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE;
            if (TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE != 0) {
                pageCount++;
            }

            for (to = start; to < (start + NUM_ITEMS_PAGE); to++) {

                if (to < sg.size()) {
                    sortedList.add(sg.get(to));

                } else {
                    break;
                }
            }

            // The group adapter gets display_group_name where the question adapters get survey_id.
            adapter_group = new SurveygroupAdapter(this, R.layout.activity_survey_group, sortedList, start, to, pageCount, display_group_name);
            adapter_group.notifyDataSetChanged();
            Survey_qs.setAdapter(adapter_group);

        }else if(getIntent().getStringExtra("survey_format").equals("all")) {

            List<SurveyQuestion> sq = sg.get(0).getQuestions();

            TOTAL_LIST_ITEMS = sq.size();

            final ArrayList<SurveyQuestion> sortedList = new ArrayList<>();

            // Only the download task calls this for "all", always with 0, so every question of the
            // first group is listed.
            int start = number;
            int size = Math.min(TOTAL_LIST_ITEMS, sq.size());
            for (int i = start; i < size; i++) {
                sortedList.add(sq.get(i));
            }

            adapter_all = new SurveyallAdapter(this, R.layout.activity_survey_all, sortedList, survey_id);
            adapter_all.notifyDataSetChanged();
            Survey_qs.setAdapter(adapter_all);

        }
    }

    /**
     * Returns true when a mandatory ("Y") question in view has no answer, so true means blocked.
     * "single" checks the question at increment, "group" every question of group increment, "all"
     * every question of the first group, returning at the first gap. By type: 2 and 4 need an
     * option key holding its own option id or "others"; 1, 3, 5 and 8 need a non-empty "_0" key; 6
     * needs every option key non-empty; 7 needs exactly max_rank non-empty option keys.
     */
    private boolean mandatoryCheck(){

        if(getIntent().getStringExtra("survey_format").equals("single")) {

            boolean result=false;

            List<SurveyQuestion> sq = sg.get(0).getQuestions();

            String question_type = sq.get(increment).getQuestion_type();

            if(question_type.equals("2")){

                List<SurveyQuestionOption> qo = sq.get(increment).getOptions();
                for(int i=0;i<qo.size();i++){
                    String value = sharedPrefs.getString("qt2_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                    // Only a value equal to the option id or "others" counts as selected, and one
                    // match is enough.
                    if(value.equals(qo.get(i).getOption_id()) || value.equals("others")){
                        result=true;
                    }
                }

            } else if(question_type.equals("4")){

                List<SurveyQuestionOption> qo = sq.get(increment).getOptions();
                for(int i=0;i<qo.size();i++){
                    String value = sharedPrefs.getString("qt4_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                    if(value.equals(qo.get(i).getOption_id()) || value.equals("others")){
                        result=true;
                    }
                }

            } else if(question_type.equals("3")){

                List<SurveyQuestionOption> qo = sq.get(increment).getOptions();
                String value;
                value = sharedPrefs.getString("qt3_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_0", "");
                if(value.equals("")){
                    result=false;
                }
                else {
                    result=true;
                }


            } else if(question_type.equals("1") || question_type.equals("5")){

                // Types 1 and 5 share the qt15 prefix and a single "_0" key.
                String value = sharedPrefs.getString("qt15_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_0", "");
                if(value.equals(""))
                    result=false;
                else result=true;

            } else if(question_type.equals("6")){

                List<SurveyQuestionOption> qo = sq.get(increment).getOptions();
                // Every option needs a value, and the loop stops at the first empty one. With no
                // options the loop never runs and result stays false.
                for (int i=0;i<qo.size();i++){
                    String value = sharedPrefs.getString("qt6_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                    if(value.equals(""))
                        result=false;
                    else
                        result=true;

                    if(result==false){
                        break;
                    }
                }

            }else if(question_type.equals("7")){

                List<SurveyQuestionOption> qo = sq.get(increment).getOptions();
                int count=0;
                for (int i=0;i<qo.size();i++){
                    String value = sharedPrefs.getString("qt7_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                    if(!value.equals(""))
                        count++;
                }
                // Example: max_rank "3" with values under two of five options gives count 2, so
                // the question counts as unanswered. max_rank must parse as an integer or
                // NumberFormatException is thrown.
                if(Integer.parseInt(sq.get(increment).getMax_rank())!=count)
                    result=false;
                else
                    result=true;

            }else if(question_type.equals("8")){

                List<SurveyQuestionOption> qo = sq.get(increment).getOptions();
                String value;
                value = sharedPrefs.getString("qt8_"+survey_id+"_"+sq.get(increment).getQuestion_id()+"_0", "");
                if(value.equals("")){
                    result=false;
                }
                else {
                    result=true;
                }

            }

            // An unknown type leaves result false, so like any unanswered question it blocks only
            // when mandatory is exactly "Y".
            if (!result && sq.get(increment).getMandatory().equals("Y")) return true;

        }
        else if(getIntent().getStringExtra("survey_format").equals("group")) {

            // Takes the group at increment, which matches the page shown because each page holds
            // one group.
            List<SurveyQuestion> sq = sg.get(increment).getQuestions();
            for (int j=0; j<sq.size(); j++) {
                boolean result=false;
                String question_type = sq.get(j).getQuestion_type();

                if (question_type.equals("2")) {

                    List<SurveyQuestionOption> qo = sq.get(j).getOptions();
                    for(int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt2_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(value.equals(qo.get(i).getOption_id()) || value.equals("others")){
                            result=true;
                        }
                    }

                } else if (question_type.equals("4")) {

                    List<SurveyQuestionOption> qo = sq.get(j).getOptions();
                    for(int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt4_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(value.equals(qo.get(i).getOption_id()) || value.equals("others")){
                            result=true;
                        }
                    }

                } else if (question_type.equals("3")) {

                    List<SurveyQuestionOption> qo = sq.get(j).getOptions();
                    String value;
                    value = sharedPrefs.getString("qt3_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_0", "");
                    if(value.equals("")){
                        result=false;
                    }
                    else {
                        result=true;
                    }


                } else if(question_type.equals("1") || question_type.equals("5")){

                    String value = sharedPrefs.getString("qt15_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_0", "");
                    if(value.equals(""))
                        result=false;
                    else result=true;

                }else if (question_type.equals("6")) {

                    List<SurveyQuestionOption> qo = sq.get(j).getOptions();
                    for (int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt6_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(value.equals(""))
                            result=false;
                        else
                            result=true;

                        if(result==false){
                            break;
                        }
                    }
                }else if(question_type.equals("7")){

                    List<SurveyQuestionOption> qo = sq.get(j).getOptions();

                    int count=0;
                    for (int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt7_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(!value.equals(""))
                            count++;
                    }
                    if(Integer.parseInt(sq.get(j).getMax_rank())!=count)
                        result=false;
                    else
                        result=true;

                }else if(question_type.equals("8")){

                    List<SurveyQuestionOption> qo = sq.get(j).getOptions();
                    String value;
                    value = sharedPrefs.getString("qt8_"+survey_id+"_"+sq.get(j).getQuestion_id()+"_0", "");
                    if(value.equals("")){
                        result=false;
                    }
                    else {
                        result=true;
                    }

                }

                // Returns at the first mandatory gap, so later questions in the group are not
                // checked.
                if (!result && sq.get(j).getMandatory().equals("Y")) return true;
            }
        }
        else if(getIntent().getStringExtra("survey_format").equals("all")) {

            // All questions of the first group are checked at once, matching the single unpaged
            // list shown in this format.
            List<SurveyQuestion> sqs = sg.get(0).getQuestions();
            for (int j=0; j<sqs.size(); j++) {
                boolean x=false;
                String question_type = sqs.get(j).getQuestion_type();

                if (question_type.equals("2")) {

                    List<SurveyQuestionOption> qo = sqs.get(j).getOptions();
                    for(int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt2_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(value.equals(qo.get(i).getOption_id()) || value.equals("others")){
                            x=true;
                        }
                    }

                } else if (question_type.equals("4")) {

                    List<SurveyQuestionOption> qo = sqs.get(j).getOptions();
                    for(int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt4_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(value.equals(qo.get(i).getOption_id()) || value.equals("others")){
                            x=true;
                        }
                    }

                } else if (question_type.equals("3")) {

                    // The single "_0" key is checked once, whether or not the question has options.
                    String value;
                    value = sharedPrefs.getString("qt3_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_0", "");
                    if(value.equals("")){
                        x=false;
                    }
                    else {
                        x=true;
                    }


                } else if(question_type.equals("1") || question_type.equals("5")){

                    String value = sharedPrefs.getString("qt15_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_0", "");
                    if(value.equals(""))
                        x=false;
                    else x=true;

                }else if (question_type.equals("6")) {

                    List<SurveyQuestionOption> qo = sqs.get(j).getOptions();
                    for (int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt6_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(value.equals(""))
                            x=false;
                        else
                            x=true;

                        if(x==false){
                            break;
                        }
                    }
                }else if(question_type.equals("7")){

                    List<SurveyQuestionOption> qo = sqs.get(j).getOptions();

                    int count=0;
                    for (int i=0;i<qo.size();i++){
                        String value = sharedPrefs.getString("qt7_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_"+qo.get(i).getOption_id(), "");
                        if(!value.equals(""))
                            count++;
                    }
                    if(Integer.parseInt(sqs.get(j).getMax_rank())!=count)
                        x=false;
                    else
                        x=true;

                }else if(question_type.equals("8")){

                    String value;
                    value = sharedPrefs.getString("qt8_"+survey_id+"_"+sqs.get(j).getQuestion_id()+"_0", "");
                    if(value.equals("")){
                        x=false;
                    }
                    else {
                        x=true;
                    }

                }

                // As in the other formats, the first mandatory gap decides the result.
                if (!x && sqs.get(j).getMandatory().equals("Y")) return true;
            }

        }
        // Reached when nothing mandatory is missing, and also for a format that matches none of
        // the three names.
        return false;
    }

    /**
     * Colours the status bar and buttons with the primary colour from loginManager;
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. In "all" only
     * the submit button exists, so only it is coloured.
     */
    private void uiChanges(){
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));

        if(getIntent().getStringExtra("survey_format").equals("all")) {
            survey_submit.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        }else {
            btn_next.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            btn_prev.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            survey_submit.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        }
    }
}
