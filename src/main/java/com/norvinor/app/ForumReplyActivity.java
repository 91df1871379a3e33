/*
 * Shows one forum topic with its replies and lets the user post a new reply. onCreate wires the
 * views and starts discussionReplyTask, which GETs the topic header and reply rows for the
 * intent's "topic_id" and the logged-in user id. Its onPostExecute fills the header views and
 * binds the rows through a new DiscussionReplyAdapter. The reply bottom sheet stores the typed
 * text in new_reply_value and runs submitTask, which POSTs it and, on success, closes the sheet
 * and runs discussionReplyTask again. The background steps write shared fields (message, error,
 * error1, topic_detail), and the matching onPostExecute reads them on the main thread.
 */
package com.norvinor.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.norvinor.app.Adapters.DiscussionReplyAdapter;
import com.norvinor.app.Entries.DiscussionReplyEntries;
import com.norvinor.app.Utils.CircleTransform;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.LocaleHelper;
import com.norvinor.app.Utils.StatusBarColorchange;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumReplyActivity extends AppCompatActivity {
    TextView dforum1_user_name, dforum1_topic_name, dforum1_topic_desc, dforum1_topic_title, dforum1_date;
    ImageView dforum1_user_image;
    ListView discussion_replies;
    ConnectionDetector cd;
    DiscussionReplyAdapter adapter;
    private ProgressDialog pDialog;
    /**
     * Outcome text of the last reply submission: set in submitTask's background step and shown as
     * a toast in its onPostExecute.
     */
    String message = "";
    /**
     * Load outcome of discussionReplyTask: 0 means parsed without an exception, 1 means it failed
     * while a connection was reported, 2 means it failed with no connection.
     */
    int error = 0;
    private List<DiscussionReplyEntries> customList;
    /**
     * Topic header values from the latest load, under the keys user_name, user_image, topic_name,
     * topic_title, topic_desc and last_updated_ts.
     */
    HashMap<String, String> topic_detail;
    ExtendedFloatingActionButton new_reply;
    /**
     * Carries the reply text from the submit click to submitTask, because the task takes no
     * arguments.
     */
    HashMap<String, String> new_reply_value;
    HttpJsonParser parser;
    LoginManager loginManager;
    /**
     * The reply sheet currently open; ShowNewReplyDialog replaces it each time, and submitTask
     * cancels whichever one is current.
     */
    Dialog d;
    /**
     * Set on both the success path and the exception path of submitTask.doInBackground before
     * onPostExecute reads it.
     */
    Boolean error1;
    /**
     * Language in effect when the screen was built; onResume compares it with the persisted one to
     * decide whether to recreate.
     */
    private String initialLocale;
    StatusBarColorchange statusBarColorchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLocale = LocaleHelper.getPersistedLocale(this);
        setContentView(R.layout.activity_forum_reply);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_discussion_forum);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        new_reply_value = new HashMap<>();
        discussion_replies = findViewById(R.id.discussion_replies);
        dforum1_topic_name = findViewById(R.id.dforum_topic_name);
        dforum1_topic_title = findViewById(R.id.dforum_topic_title);
        dforum1_topic_desc = findViewById(R.id.dforum_topic_desc);
        dforum1_user_name = findViewById(R.id.dforum_user_name);
        dforum1_user_image = findViewById(R.id.dforum_user_image);
        dforum1_date = findViewById(R.id.dforum_date);
        new_reply = findViewById(R.id.reply_topic);
        // The loading dialog cannot be cancelled, so it stays up until discussionReplyTask's
        // onPostExecute or onDestroy calls hideDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(R.string.label_loading_forum);
        pDialog.setCancelable(false);
        parser = new HttpJsonParser();
        customList = new ArrayList<>();
        cd = new ConnectionDetector(this);
        topic_detail = new HashMap<>();
        loginManager = new LoginManager(this);
        statusBarColorchange = new StatusBarColorchange(getWindow());
        // Must run after new_reply and dforum1_topic_name are looked up, because it colours those
        // views.
        uiChanges();
        // First load of the topic and its replies; later loads come from a successful submit or
        // refreshActivity.
        new discussionReplyTask().execute();
        new_reply.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowNewReplyDialog();
                    }
                });
    }
    /**
     * The isShowing guard lets a reload start while the dialog is already up without showing it a
     * second time.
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
        // Dismisses the dialog before the window goes away, so it is not left attached to a
        // destroyed activity.
        hideDialog();
        super.onDestroy();
    }

    /**
     * Builds a fresh bottom sheet on every call; the close button cancels it and asks for the soft
     * keyboard to be hidden.
     */
    public void ShowNewReplyDialog(){
        d = new BottomSheetDialog(this);
        d.setContentView(R.layout.forum_topic_reply);
        RelativeLayout toolbar = d.findViewById(R.id.new_topic_toolbar);
        ImageButton b = d.findViewById(R.id.close_reply);
        b.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.cancel();
                        getWindow()
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
        final EditText add_reply = d.findViewById(R.id.add_reply);
        d.show();
        MaterialButton reply_submit = d.findViewById(R.id.reply_submit);
        // The sheet's header and submit button take the primary colour string stored by
        // LoginManager, parsed with Color.parseColor.
        toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        reply_submit.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        reply_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, then blank input is rejected: "   " trims to ""
                // and shows the error toast instead of sending.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(ForumReplyActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }else {
                    if(add_reply.getText().toString().trim().equals("")){
                        Toast.makeText(ForumReplyActivity.this, R.string.error_ques_reply, Toast.LENGTH_SHORT).show();
                    }else {
                        String message = add_reply.getText().toString().trim();
                        new_reply_value.put("response_desc",message);
                        new submitTask().execute();
                    }
                }
            }
        });


    }

    /**
     * Posts the reply for the current topic and user, then reports through the message and error1
     * fields.
     */
    private class submitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            HashMap<String, String> params_array = new HashMap<>();
            // The topic id comes from the launching intent; ForumSearchActivity, for example, puts
            // it there as the "topic_id" extra.
            params_array.put("topic_id",getIntent().getStringExtra("topic_id"));
            params_array.put("user_id", loginManager.getUserId());
            params_array.put("response_desc", new_reply_value.get("response_desc"));
            try {
                JSONObject json = parser.makeHttpRequest(Constants.URL_PUT_QUESTION_REPLY, "POST", params_array);
                // The server's data object carries message and error; optBoolean yields false when
                // "error" is absent.
                JSONObject jsonResponse = json.optJSONObject("data");
                message = jsonResponse.optString("message");
                error1 = jsonResponse.optBoolean("error");
                // The codes "success1" and "error1" are swapped for localized strings; any other
                // message text is shown as received.
                if(message.equals("success1"))
                    message = getString(R.string.success_qus_reply1);
                else if(message.equals("error1"))
                    message = getString(R.string.error_qus_reply1);
            } catch (Exception e) {
                // Any failure, including a null response or a missing data object, marks the
                // submit as failed and shows a generic error.
                e.printStackTrace();
                error1 = true;
                message = getString(R.string.error_in_insert_qus_reply);
            }

            // The result travels through message and error1, so the returned value is unused.
            return null;
        }
        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // On success the sheet closes, the keyboard is hidden and the whole topic reloads to
            // show the new reply; on failure the sheet stays open with its text so the user can
            // retry.
            if(!error1)
            {
                d.cancel();
                Toast.makeText(ForumReplyActivity.this, message, Toast.LENGTH_SHORT).show();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                new discussionReplyTask().execute();
            }else
            {
                Toast.makeText(ForumReplyActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Starts a fresh load of the topic header and replies, the same as after a successful submit.
     */
    public void refreshActivity(Context context) {
        new discussionReplyTask().execute();
    }

    private class discussionReplyTask extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread and handed to the shown customList in onPostExecute.
        private final ArrayList<DiscussionReplyEntries> fetched = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Reset at the start of every load, so an earlier failure does not carry over.
            error = 0;
            HashMap<String, String> params_array = new HashMap<>();
            params_array.put("topic_id",getIntent().getStringExtra("topic_id"));
            params_array.put("user_id", loginManager.getUserId());

            try {
                JSONObject json = parser.makeHttpRequest(Constants.URL_GET_DISCUSSION_REPLIES, "GET", params_array);
                final JSONObject jsonResponse = json.optJSONObject("data");
                JSONArray topics = jsonResponse.optJSONArray("discussion_topic");
                // Each object writes the same keys, so when several arrive only the last one's
                // values stay in topic_detail.
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject json_dis = topics.optJSONObject(i);
                    String user_name = json_dis.optString("user_name");
                    String user_image = json_dis.optString("user_image");
                    String topic_name = json_dis.optString("topic_name");
                    String topic_title = json_dis.optString("topic_title");
                    String topic_desc = json_dis.optString("topic_desc");
                    String last_updated_ts = json_dis.optString("last_updated_ts");
                    topic_detail.put("user_name", user_name);
                    topic_detail.put("user_image", user_image);
                    topic_detail.put("topic_name", topic_name);
                    topic_detail.put("topic_title", topic_title);
                    topic_detail.put("topic_desc", topic_desc);
                    topic_detail.put("last_updated_ts", last_updated_ts);
                }
                JSONArray discussions = jsonResponse.optJSONArray("discussions");
                for (int i = 0; i < discussions.length(); i++) {
                    JSONObject json_discussion = discussions.optJSONObject(i);
                    String response_id = json_discussion.optString("response_id");
                    String user_id = json_discussion.optString("user_id");
                    String user_image = json_discussion.optString("user_image");
                    String user_name = json_discussion.optString("user_name");
                    String response_desc = json_discussion.optString("response_desc");
                    String last_updated_ts = json_discussion.optString("last_updated_ts");
                    String user = json_discussion.optString("user");
                    String reply_spam = json_discussion.optString("reply_spam");
                    // Each reply row also gets the topic id from the intent.
                    fetched.add(new DiscussionReplyEntries(response_id,getIntent().getStringExtra("topic_id"), user_id, user_name,user_image,response_desc,last_updated_ts,user,reply_spam));
                }
            }catch (Exception e) {
                e.printStackTrace();
                if(cd.isConnectingToInternet())
                    error = 1;
                else
                    error = 2;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            // The shown list is replaced even after a failure, with whatever rows were parsed
            // before the exception.
            customList.clear();
            customList.addAll(fetched);
            // The adapter exists only after an earlier successful load; before that there is
            // nothing bound to notify.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            hideDialog();
            if(error==1){
                Toast.makeText(ForumReplyActivity.this, R.string.error_loading_forum1, Toast.LENGTH_SHORT).show();
            }else if(error==2){
                Toast.makeText(ForumReplyActivity.this, R.string.error_loading_forum2, Toast.LENGTH_SHORT).show();
            }else if(error==0){
                dforum1_topic_name.setText(topic_detail.get("topic_name"));
                dforum1_topic_desc.setText(topic_detail.get("topic_desc"));
                dforum1_topic_title.setText(topic_detail.get("topic_title"));
                dforum1_user_name.setText(topic_detail.get("user_name"));
                // A missing or empty image name shows the bundled placeholder; otherwise Picasso
                // loads USER_IMAGE_PATH plus the name, fitted and cropped to a circle.
                if (topic_detail.get("user_image") == null || topic_detail.get("user_image").equals("")) {
                    dforum1_user_image.setImageDrawable(getResources().getDrawable(R.drawable.user));
                } else {
                    Picasso.get().load(Constants.USER_IMAGE_PATH + topic_detail.get("user_image")).fit().transform(new CircleTransform()).into(dforum1_user_image);
                }
                dforum1_date.setText(topic_detail.get("last_updated_ts"));
                adapter = new DiscussionReplyAdapter(ForumReplyActivity.this, R.layout.row_forum_reply, customList);
                adapter.notifyDataSetChanged();
                discussion_replies.setAdapter(adapter);
            }
        }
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
    /**
     * Applies the stored primary colour to the status bar, the reply button and the topic name.
     */
    private void uiChanges(){
        statusBarColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()));
        new_reply.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        dforum1_topic_name.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
    }
}
