/*
 * Shows the discussion forum list fetched from the server, lets the user narrow it by topic, by
 * their own questions and by search text, and lets them post a new question. Each onResume starts
 * a discussionTask, which parses the response off the main thread. Its onPostExecute refills
 * customList, rebuilds the topic spinner and attaches a new DiscussionForumAdapter. The spinner,
 * the my-questions checkbox and the search view share the selected spinner position,
 * is_my_question and search_text, and each passes all three to the adapter so the filters combine.
 * Posting goes through ShowNewTopicDialog, newTopicNameTask and submitTask, and a successful post
 * replaces the fragment with a fresh one so the list reloads.
 */
package com.norvinor.app.Fragments;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.norvinor.app.Adapters.DiscussionForumAdapter;
import com.norvinor.app.Entries.DiscussionForumEntries;
import com.norvinor.app.ForumSearchActivity;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for its own topic spinner's selection, so onItemSelected below drives topic filtering.
 */
public class ForumFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    View view;
    ListView discussions;
    CheckBox my_questions;
    ExtendedFloatingActionButton new_topic;
    DiscussionForumAdapter adapter;
    Spinner topic_names;
    CardView first_forum;
    BottomSheetDialog topicDialog;
    TextView search_all;

    /**
     * Backing list handed to DiscussionForumAdapter. It is cleared and refilled in place on the
     * main thread, so the adapter keeps seeing the same list object.
     */
    private List<DiscussionForumEntries> customList;
    /**
     * Items for the new-topic dialog's spinner. newTopicNameTask clears it and refills it with two
     * fixed labels followed by server names.
     */
    ArrayList<String> new_topic_names;
    ErrorView errorView;

    /**
     * Distinct topic names gathered from every successful fetch. It is only added to or pruned,
     * never cleared, so names from earlier loads stay in the filter.
     */
    Set<String> topicSet;
    /**
     * Spinner items: "All Topics" at index 0, "General" at index 1, then the remaining names in
     * case-insensitive order.
     */
    List<String> topicList;

    /**
     * Outcome of submitTask: true when the server reports an error or the request or parsing
     * throws.
     */
    Boolean error1;


    MenuItem menu_search;
    MenuItem menu_filter;

    private ProgressDialog pDialog;
    private SearchView.OnQueryTextListener queryTextListener;
    HashMap<String, String> new_topic_value;

    private SearchView searchView = null;
    /**
     * Static, but reassigned in every onCreateView; the inner tasks reach it directly.
     */
    static HttpJsonParser parser;
    ConnectionDetector connectionDetector;
    /**
     * Result of the last discussionTask: 0 success, 1 failure while a connection was reported, 2
     * failure with no connection.
     */
    int error = 0;
    static LoginManager loginManager;


    /**
     * "0" means no user filter. While the checkbox is ticked it holds the logged-in user id.
     */
    String is_my_question = "0";
    String message = "";
    /**
     * Latest search query, reused by the spinner and checkbox filters so they keep the typed text
     * applied.
     */
    String search_text = "";



    public ForumFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates the layout, creates the helpers and shows a non-cancelable progress dialog. The
     * data load itself starts in onResume, and the dialog is dismissed when that load finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        view = inflater.inflate(R.layout.fragment_forum, container, false);
        // Without this, onCreateOptionsMenu is not called and the search and filter items never
        // appear.
        setHasOptionsMenu(true);
        // Keeps the soft keyboard hidden when the forum opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        discussions = view.findViewById(R.id.discussions);
        topic_names = view.findViewById(R.id.forum_filter);
        new_topic = view.findViewById(R.id.new_topic);
        my_questions = view.findViewById(R.id.my_questions);
        search_all = view.findViewById(R.id.search_all);



        parser = new HttpJsonParser();
        customList = new ArrayList<>();
        new_topic_names = new ArrayList<>();
        connectionDetector = new ConnectionDetector(getActivity());
        pDialog = new ProgressDialog(getActivity());
        new_topic_value = new HashMap<>();

        loginManager = new LoginManager(getActivity());
        topicSet = new HashSet<>();
        topicList = new ArrayList<>();

        pDialog.setTitle(R.string.label_loading_forum);
        pDialog.setCancelable(false);
        // Stays up until discussionTask's onPostExecute calls hideDialog, whether the fetch
        // succeeds or fails.
        pDialog.show();
        errorView = view.findViewById(R.id.error_view);


        new_topic = view.findViewById(R.id.new_topic);



        // Must run after new_topic and errorView are found, because it tints both.
        uiChanges();


        new_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity before opening the sheet; without a connection it only shows
                // a toast.
                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.no_internet,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ShowNewTopicDialog();

                }
            }
        });

        // A spinner change is handled by onItemSelected further down.
        topic_names.setOnItemSelectedListener(this);

        my_questions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking tints the box with the secondary color and filters by the user id;
                // unticking restores grey and "0".
                if(isChecked){
                    my_questions.setButtonTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColor())));
                    is_my_question = loginManager.getUserId();
                }else{
                    my_questions.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_700)));
                    is_my_question = "0";
                }

                // Before a successful fetch there is no adapter. The new is_my_question value is
                // still kept, so the next filter applies it.
                if(adapter==null) return;
                // Position 0 is "All Topics", so an empty topic is passed. filterUser takes its
                // arguments in the order user, search, topic.
                if((topic_names.getSelectedItemPosition())==0){
                    adapter.filterUser(is_my_question,search_text,"");
                    // Shows the empty view whenever the filter leaves zero rows.
                    if(adapter.getCount()==0){
                        errorView.setVisibility(View.VISIBLE);
                    }else{
                        errorView.setVisibility(View.GONE);
                    }
                }else{
                    // Spinner labels are lowercased with the default locale before filtering, so
                    // "General" becomes "general".
                    String topicName = topic_names.getSelectedItem().toString().toLowerCase(Locale.getDefault());
                    adapter.filterUser(is_my_question,search_text,topicName);
                    if(adapter.getCount()==0){
                        errorView.setVisibility(View.VISIBLE);
                    }else{
                        errorView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Opens the separate search screen rather than filtering this list.
        search_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(getActivity(), ForumSearchActivity.class);
                startActivity(search);
            }
        });



        return view;
    }

    /**
     * Sets the title, takes focus so the key listener receives the back key, and starts a fresh
     * fetch every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getString(R.string.label_discussion_forum));

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // A new task instance is needed each time, since an AsyncTask runs only once.
        new discussionTask().execute();


        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                // Acts only on release of the back key and only when the back stack is empty. It
                // then swaps in HomeFragment and consumes the event; otherwise it returns false so
                // default handling applies.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, new HomeFragment());
                        transaction.commit();
                        return true;
                    }

                }
                return false;
            }
        });
    }


    /**
     * Reuses course_menu. The search item's action view gets a listener that filters the list on
     * each keystroke.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.course_menu, menu);
        menu_search = menu.findItem(R.id.course_search);
        menu_filter = menu.findItem(R.id.course_filter);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (menu_search != null)
            searchView = (SearchView) menu_search.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks submit as handled; filtering already happened while
                    // typing.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {

                    // Stored before the adapter check, so text typed before the list loads still
                    // applies to later filters.
                    search_text = query;
                    if(adapter==null) return true;
                    // filterAll takes its arguments in the order query, topic, user; position 0
                    // means no topic.
                    if(topic_names.getSelectedItemPosition()==0){
                        adapter.filterAll(query,"",is_my_question);
                    }else{
                        String topicName = topic_names.getSelectedItem().toString().toLowerCase(Locale.getDefault());
                        adapter.filterAll(query,topicName,is_my_question);
                    }


                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The filter item opens the topic spinner's dropdown instead of a menu of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.course_search:
                return false;
            case R.id.course_filter:
                topic_names.performClick();
                return false;
            default:
                break;
        }

        // Reached only for items other than search and filter; it reattaches the query listener
        // before default handling.
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }



    /**
     * The isShowing checks make both helpers safe to call repeatedly.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts the question held in new_topic_value with the current user id. It closes the sheet and
     * reloads on success, and keeps the sheet open for a retry on failure.
     */
    private class submitTask extends AsyncTask<Void, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before each run so a previous attempt's result cannot carry over.
            message = "";
            error1 = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = Constants.URL_PUT_QUESTION;
            HashMap<String,String> HashMapParams = new HashMap<String,String>();
            HashMapParams.put("topic_name", new_topic_value.get("topic_name"));
            HashMapParams.put("topic_title", new_topic_value.get("topic_title"));
            HashMapParams.put("user_id", loginManager.getUserId());
            HashMapParams.put("topic_desc", new_topic_value.get("topic_desc"));

            try{
                JSONObject jsonObject = parser.makeHttpRequest(url,"POST",HashMapParams);
                // The known codes "success1" and "error1" become localized strings; any other
                // server message is shown as it is.
                JSONObject dataResponse = jsonObject.optJSONObject("data");
                message = dataResponse.optString("message");
                error1  = dataResponse.optBoolean("error");
                if(message.equals("success1")){
                    message = getString(R.string.success_qus1);
                }else if(message.equals("error1")){
                    message = getString(R.string.error_qus1);
                }
            }catch (Exception e){
                e.printStackTrace();
                error1 = true;
                message = getString(R.string.error_in_insert_qus);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the fragment replaces itself with a new ForumFragment, so onResume
            // fetches the list again with the new question included.
            if (!error1) {
                topicDialog.cancel();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, new ForumFragment());
                transaction.commit();

            } else {
                Toast.makeText(getActivity(),message,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Fetches every discussion visible to the user. The results are built in task-local lists and
     * published to the shared state only in onPostExecute.
     */
    private class discussionTask extends AsyncTask<Void,Void,Void>{

        String URL = Constants.URL_GET_DISCUSSIONS;
        // Filled off the main thread and handed to the shown customList in onPostExecute.
        private final List<DiscussionForumEntries> fetched = new ArrayList<>();
        // Topic names of this fetch, handed to topicSet in onPostExecute.
        private final List<String> fetchedTopics = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reset at the start of each run, so an old error code does not affect this one.
            error = 0;
            HashMap<String,String> HashMapParams = new HashMap<String,String>();
            HashMapParams.put("user_id",loginManager.getUserId());
            try{
                JSONObject jsonObject = parser.makeHttpRequest(URL,"GET",HashMapParams);
                JSONObject dataResponse = jsonObject.optJSONObject("data");
                JSONArray courseArray = dataResponse.optJSONArray("discussions");
                // Each array element becomes one entry with ten string fields. optString yields an
                // empty string for a missing key.
                for(int i=0;i<courseArray.length();i++){
                    JSONObject discussionObj = courseArray.optJSONObject(i);

                    String topic_id = discussionObj.optString("topic_id");
                    String user_id = discussionObj.optString("user_id");
                    String user_name = discussionObj.optString("user_name");
                    String user_image = discussionObj.optString("user_image");
                    String topic_name = discussionObj.optString("topic_name");
                    String topic_title = discussionObj.optString("topic_title");
                    String topic_desc = discussionObj.optString("topic_desc");
                    String last_updated = discussionObj.optString("last_updated_ts");
                    String reply = discussionObj.optString("reply");
                    String spam = discussionObj.optString("spam");

                    // Names are collected in fetchedTopics. onPostExecute moves them into
                    // topicSet and rebuilds topicList.
                    fetchedTopics.add(topic_name);
                    fetched.add(new DiscussionForumEntries(topic_id,user_id,user_name,user_image,topic_name,topic_title,topic_desc,
                            last_updated,reply,spam));
                }
            }catch (Exception e){
                e.printStackTrace();
                if(connectionDetector.isConnectingToInternet())
                    error = 1;
                else
                    error = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs even after a failure. In that case customList holds whatever was parsed before
            // the exception, possibly nothing.
            customList.clear();
            customList.addAll(fetched);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            hideDialog();

            if(error==1){
                if(getActivity()!=null)
                    Toast.makeText(getActivity(), R.string.error_loading_forum1,
                            Toast.LENGTH_SHORT).show();
            }else if(error==2){
                if(getActivity()!=null)
                    Toast.makeText(getActivity(),R.string.error_loading_forum2,
                            Toast.LENGTH_SHORT).show();
            }else if(error==0){
                // A successful but empty fetch shows the empty view and disables the checkbox and
                // search-all.
                if (customList.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    my_questions.setEnabled(false);
                    search_all.setEnabled(false);
                } else {


                        // Example: fetched names Math, art, Math give set {Math, art}. After
                        // sorting this is [art, Math], and after the inserts it is [All Topics,
                        // General, art, Math].
                        topicSet.addAll(fetchedTopics);
                        topicList.clear();

                        // The general label is dropped from the set; the fixed entries are added
                        // only after sorting.
                        if(topicSet.contains(view.getContext().getString(R.string.label_general_topic)))
                            topicSet.remove(view.getContext().getString(R.string.label_general_topic));

                        topicList.addAll(topicSet);
                        // Entries equal to the all-topics label are also removed before sorting.
                        for(int i=0;i<topicList.size();i++){
                            if(topicList.get(i).equals(view.getContext().getString(R.string.label_all_topics))){
                                topicList.remove(i);
                            }
                        }
                        Collections.sort(topicList,String.CASE_INSENSITIVE_ORDER);
                        topicList.add(0,"All Topics");
                        topicList.add(1,"General");



                    // The fragment may be detached by the time the fetch ends; without an activity
                    // no adapters are built.
                    if(getActivity()!=null){
                        // This local adapter shadows the field, hence the explicit
                        // ForumFragment.this.adapter below.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, topicList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        adapter.notifyDataSetChanged();
                        topic_names.setAdapter(adapter);

                        // A new list adapter is created over the same customList on every
                        // successful, non-empty fetch.
                        ForumFragment.this.adapter = new DiscussionForumAdapter(getActivity(), R.layout.row_forums, customList);
                        ForumFragment.this.adapter.notifyDataSetChanged();

                        discussions.setAdapter(ForumFragment.this.adapter);
                    }
                }
            }
        }
    }



    /**
     * Index 0 is "All Topics", so the topic is empty. filter takes its arguments in the order
     * topic, search, user.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(i==0){
            adapter.filter("",search_text,is_my_question);
        }else{
            String topicName = topic_names.getSelectedItem().toString().toLowerCase(Locale.getDefault());
            adapter.filter(topicName,search_text,is_my_question);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the new-question bottom sheet. Topic names load when it is shown and the load is
     * cancelled when it is dismissed. The submit button validates the form and starts submitTask.
     */
    public void ShowNewTopicDialog() {
        topicDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.forum_new_topic, null);
        topicDialog.setContentView(view);

        // This local ProgressBar shadows the pDialog field and stays visible until the topic names
        // arrive.
        ProgressBar pDialog = topicDialog.findViewById(R.id.pDialog);
        LinearLayout new_topic_body = topicDialog.findViewById(R.id.new_topic_body);

        RelativeLayout newTopicToolbar = topicDialog.findViewById(R.id.new_topic_toolbar);

        ImageButton close = topicDialog.findViewById(R.id.close_topic);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topicDialog.dismiss();
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });



        LinearLayout new_topic_selection = topicDialog.findViewById(R.id.new_topic_selection);
        new_topic_selection.setVisibility(View.VISIBLE);

        final Spinner topics = topicDialog.findViewById(R.id.topics);
        final EditText add_topic = topicDialog.findViewById(R.id.add_topic);
        final EditText add_topic_title = topicDialog.findViewById(R.id.add_topic_title);

        // The anonymous subclass fills the sheet's spinner and reveals the form body when names
        // arrive.
        newTopicNameTask topicNameTask = new newTopicNameTask(){
            @Override
            protected void onPostExecute(ArrayList<String> strings) {
                super.onPostExecute(strings);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, strings);
                adapter.notifyDataSetChanged();
                adapter.setDropDownViewResource(R.layout.spinner_item);
                topics.setAdapter(adapter);

                pDialog.setVisibility(View.GONE);
                new_topic_body.setVisibility(View.VISIBLE);
            }
        };

        // The load starts only once the sheet is visible. Cancelling on dismiss means
        // onPostExecute does not run after the sheet is gone.
        topicDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                topicNameTask.execute();
            }
        });

        topicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                topicNameTask.cancel(true);
            }
        });

        topicDialog.show();

        // Looked up after show(); the toolbar and button take the primary color.
        MaterialButton button = topicDialog.findViewById(R.id.submit);
        newTopicToolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        button.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: connection, a real topic (index 0 is the placeholder), a
                // non-blank title, then a non-blank description. The first failure shows a toast
                // and stops.
                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                } else if (topics.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_select_topic),
                            Toast.LENGTH_SHORT).show();
                } else if (add_topic_title.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_ques_title),
                            Toast.LENGTH_SHORT).show();
                } else if (add_topic.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_ques),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Only the topic name is trimmed; the title and description are stored exactly
                    // as typed.
                    String topic_name = topics.getSelectedItem().toString().trim();
                    String topic_desc = add_topic.getText().toString();
                    String topic_title = add_topic_title.getText().toString();

                    new_topic_value.put("topic_name",topic_name);
                    new_topic_value.put("topic_title",topic_title);
                    new_topic_value.put("topic_desc",topic_desc);

                    new submitTask().execute();
                }





            }
        });
    }


    /**
     * Loads the topics available for a new question into new_topic_names and returns that same
     * list.
     */
    public class newTopicNameTask extends AsyncTask<Void,Void,ArrayList<String>>{
        String URL = Constants.URL_GET_DISCUSSION_TOPIC;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // The placeholder label comes first and the general topic second, which is why submit
            // rejects position 0.
            new_topic_names.clear();
            new_topic_names.add(getString(R.string.label_select_topic));
            new_topic_names.add(getString(R.string.label_general_topic));

            HashMap<String,String> HashMapParams = new HashMap<String,String>();
            HashMapParams.put("user_id",loginManager.getUserId());
            try{
                JSONObject jsonObject = parser.makeHttpRequest(URL,"GET",HashMapParams);
                JSONObject dataResponse = jsonObject.optJSONObject("data");
                JSONArray courseArray = dataResponse.optJSONArray("topics");
                // Each element adds its "course_name". On failure the list keeps the two fixed
                // labels plus any names parsed before the exception.
                for(int i=0;i<courseArray.length();i++){
                    JSONObject courseObj = courseArray.getJSONObject(i);
                    String course_name = courseObj.optString("course_name");
                    new_topic_names.add(course_name);
                }
            }catch (Exception e){
                e.printStackTrace();

            }
            return new_topic_names;
        }

    }

    /**
     * Tints the new-topic button with the primary color and the empty-view image with the
     * primary-opacity color from loginManager.
     */
    private void uiChanges(){
        new_topic.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        errorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }
}
