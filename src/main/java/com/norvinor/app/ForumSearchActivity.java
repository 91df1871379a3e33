/*
 * Searches forum topics by text and shows the results in pages of 5, opening a tapped result in
 * ForumReplyActivity. A new search resets the paging state (offset 0, last topic id "0", empty
 * list) and runs SearchTask. Load more raises the offset by 5, sends the id of the last row shown
 * and runs the task again. SearchTask fetches one page in the background, and its onPostExecute
 * appends it to customList, rebinds the list and chooses between showing Load more and the
 * end-of-results label. The click handlers and the task share the paging fields text, start_limit,
 * last_topic_id and no_more_data.
 */
package com.norvinor.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norvinor.app.Adapters.DisscussionSearchAdapter;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumSearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    ConnectionDetector cd;
    HttpJsonParser parser;
    /**
     * A ProgressBar used as the busy indicator, shown in onPreExecute and hidden once a request
     * finishes.
     */
    ProgressBar pDialog;
    /**
     * All result rows received across pages, each a map with the keys topic_id, type and desc.
     */
    ArrayList<HashMap<String, String>> customList;
    ListView discussion_search;
    Button search_submit,load_more;
    EditText search_text;
    private String initialLocale;
    LoginManager loginManager;
    /**
     * Term of the last accepted search; Load more reuses it, so later pages follow that search
     * even if the field was edited since.
     */
    String text = "";
    /**
     * Sent with every request: "0" for the first page of a search, then the topic_id of the last
     * row shown.
     */
    String last_topic_id = "";
    /**
     * Offset of the page being requested; it moves in steps of 5 and steps back when a later page
     * fails.
     */
    int start_limit = 0;
    /**
     * Set by SearchTask: true when the latest page came back empty.
     */
    boolean no_more_data = false;
    TextView no_more;
    StatusBarColorchange statusBarColorchange;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_forum_search);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_search);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        cd = new ConnectionDetector(this);
        parser = new HttpJsonParser();
        pDialog = findViewById(R.id.pDialog);
        // Hidden until the first request starts.
        pDialog.setVisibility(View.GONE);
        customList = new ArrayList<>();
        discussion_search = findViewById(R.id.discussion_search);
        search_text = findViewById(R.id.search_text);
        search_submit = findViewById(R.id.search_submit);
        load_more = findViewById(R.id.load_more);
        no_more = findViewById(R.id.no_more);
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        uiChanges();


        load_more.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before the next page loads.
                        inputMethodManager.hideSoftInputFromWindow(ForumSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                        // Pages advance by 5, so the offset goes 0, 5, 10, and so on. Reading the
                        // last row needs a non-empty list; onPostExecute shows this button only
                        // when the last page came back full, or after a failed page with rows shown.
                        load_more.setVisibility(View.GONE);
                        start_limit = start_limit + 5;
                        int position = customList.size();
                        last_topic_id = customList.get(position - 1).get("topic_id");
                        new SearchTask().execute();
                    }
                });

        search_submit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The term is trimmed, so whitespace-only input counts as empty and is
                        // refused with a toast.
                        text = search_text.getText().toString().trim();
                        if(text.equals("")){
                            Toast.makeText(ForumSearchActivity.this, R.string.error_enter_search_text, Toast.LENGTH_SHORT).show();
                        }else {
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(ForumSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                            // Clears the paging state left by the previous search before the first
                            // page of the new one.
                            no_more_data = false;
                            start_limit = 0;
                            last_topic_id = "0";
                            no_more.setVisibility(View.GONE);
                            customList.clear();
                            // Detaching the adapter empties the visible list right away while the
                            // new search loads.
                            discussion_search.setAdapter(null);
                            new SearchTask().execute();
                        }
                    }
                });

        discussion_search.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // A result opens only while a connection is reported.
                        if (!cd.isConnectingToInternet()) {
                            Toast.makeText(ForumSearchActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }else {
                            // The topic id is read from the tapped row's hidden id view and passed
                            // on together with criteria "search".
                            String topic_id = ((TextView)view.findViewById(R.id.search_topic_id)).getText().toString();
                            Intent details = new Intent(ForumSearchActivity.this, ForumReplyActivity.class);
                            details.putExtra("topic_id", topic_id);
                            details.putExtra("criteria", "search");
                            startActivity(details);
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the persisted language changed while this screen was in the background, it is rebuilt
        // so attachBaseContext applies the new locale.
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }
    private void uiChanges(){
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        search_submit.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
    }

    /**
     * Fetches a page into a list of its own; onPostExecute appends it to the shown customList.
     */
    private class SearchTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        /**
         * Set only in doInBackground's exception handler; onPostExecute checks it before touching
         * the list.
         */
        private boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
            ArrayList<HashMap<String, String>> page = new ArrayList<>();
            HashMap<String, String> params_array = new HashMap<>();
            params_array.put("user_id", loginManager.getUserId());
            params_array.put("s", text);
            // Request parameters are strings, so the offset is sent as its decimal text, for
            // example "10" for the third page.
            params_array.put("start_limit", String.valueOf(start_limit));
            params_array.put("last_topic_id", last_topic_id);
            try {
                JSONObject json = parser.makeHttpRequest(Constants.URL_GET_DISCUSSION_SEARCH, "GET", params_array);
                JSONObject jsonResponse = json.optJSONObject("data");
                JSONArray search_result = jsonResponse.optJSONArray("search_result");
                // An empty page marks the end of the results. Exceptions are logged and flagged, so a
                // failed request leaves no_more_data as it was before it.
                if(search_result.length()==0){
                    no_more_data = true;
                }else {
                    no_more_data = false;
                    for (int i = 0; i < search_result.length(); i++) {
                        HashMap<String, String> topics = new HashMap<>();
                        // getJSONObject throws when an element is not an object, which sends the
                        // whole page to the exception handler.
                        JSONObject json_search = search_result.getJSONObject(i);
                        String topic_id = json_search.optString("topic_id");
                        String type = json_search.optString("type");
                        String desc = json_search.optString("desc");

                        topics.put("topic_id", topic_id);
                        topics.put("type", type);
                        topics.put("desc", desc);
                        page.add(topics);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            // After an exception the page may hold some rows, but onPostExecute returns early and
            // appends none of them.
            return page;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
            super.onPostExecute(list);
            // The toast depends on whether a connection is reported; with rows already shown, the
            // offset steps back so Load more asks for the same page again, e.g. 10 falls to 5 and
            // the next click sends 10 again.
            if (failed) {
                pDialog.setVisibility(View.GONE);
                Toast.makeText(ForumSearchActivity.this, cd.isConnectingToInternet() ? R.string.error_loading_forum1 : R.string.error_loading_forum2, Toast.LENGTH_SHORT).show();
                if (!customList.isEmpty()) {
                    start_limit = start_limit - 5;
                    load_more.setVisibility(View.VISIBLE);
                }
                no_more.setVisibility(View.GONE);
                return;
            }
            // The page is appended before the end check; after an empty page nothing is added and
            // the earlier rows stay bound.
            customList.addAll(list);
            pDialog.setVisibility(View.GONE);
            // An empty page ends paging: Load more is hidden and the end-of-results label shown; a
            // first search with no hits leaves an empty list with that label.
            if(no_more_data){
                load_more.setVisibility(View.GONE);
                no_more.setVisibility(View.VISIBLE);
            }else{
                DisscussionSearchAdapter adapter;
                // A new adapter is bound over the whole accumulated list after each non-empty
                // page.
                adapter = new DisscussionSearchAdapter(ForumSearchActivity.this, R.layout.row_forum_search, customList);
                adapter.notifyDataSetChanged();
                discussion_search.setAdapter(adapter);
                // The count is the total across all pages: Load more is shown only when the latest
                // page filled its 5 rows, so start_limit + 5 rows have arrived.
                if (adapter.getCount() < start_limit + 5) {
                    load_more.setVisibility(View.GONE);
                    no_more.setVisibility(View.VISIBLE);
                } else {
                    load_more.setVisibility(View.VISIBLE);
                    no_more.setVisibility(View.GONE);
                }
            }
        }
    }
}
