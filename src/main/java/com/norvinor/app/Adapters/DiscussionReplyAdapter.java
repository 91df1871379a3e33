/*
 * Shows one row per forum reply and lets the user edit, delete, or flag and unflag a reply through
 * server calls. getView builds each row and decides which buttons appear from the reply's fields
 * and the logged-in user. Each action asks for confirmation, checks connectivity, then runs an
 * AsyncTask; on success it calls refreshActivity on the hosting ForumReplyActivity, so the context
 * must be that activity or the cast fails. The edit flow shares state across calls:
 * ShowEditReplyDialog sets the dialog field d and the edit_reply_value map, submitTask reads both,
 * and it writes message and error1 for its own onPostExecute.
 */
package com.norvinor.app.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Entries.DiscussionReplyEntries;
import com.norvinor.app.ForumReplyActivity;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleTransform;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DiscussionReplyAdapter extends ArrayAdapter<DiscussionReplyEntries> {
    /**
     * Filled by submitTask.doInBackground with the text to show in the toast, and read back in its
     * onPostExecute.
     */
    String message = "";
    /**
     * The edit sheet opened by ShowEditReplyDialog; submitTask cancels it on success, so a newer
     * dialog replaces the one referenced here.
     */
    Dialog d;
    /**
     * Set by submitTask: false on a server success, true on a server error or an exception;
     * onPostExecute unboxes it, so it must be set before then.
     */
    Boolean error1;
    /**
     * Holds "response_id" and "response_desc" between the submit click and submitTask, which reads
     * them on its background thread.
     */
    HashMap<String, String> edit_reply_value;

    /**
     * Same list instance handed to the superclass, so getCount and getItem read the caller's live
     * list.
     */
    private List<DiscussionReplyEntries> discussions;

    private ArrayList<DiscussionReplyEntries> arraylist;
    Context mContext;

    ConnectionDetector cd;
    HttpJsonParser parser;

    LoginManager loginManager;

    /**
     * The connection checker, parser and login manager are created once here and shared by every
     * row and task.
     */
    public DiscussionReplyAdapter(Context context, int resource, List<DiscussionReplyEntries> objects) {
        super(context, resource, objects);
        mContext = context;
        this.discussions = objects;
        this.arraylist = new ArrayList<DiscussionReplyEntries>();
        this.arraylist.addAll(objects);

        this.edit_reply_value = new HashMap<String, String>();

        cd = new ConnectionDetector(mContext);
        parser = new HttpJsonParser();
        loginManager = new LoginManager(mContext);
    }

    @Override
    public int getCount() {
        return discussions.size();
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id; no stable id comes from the reply data.
        return position;
    }

    @Override
    public DiscussionReplyEntries getItem(int position) {
        return discussions.get(position);
    }

    /**
     * Groups the seven views of one row so that getView and uiChanges can pass them together.
     */
    public static class ViewHolder {
        TextView dforum_reply_user_name = null;
        TextView dforum_reply_desc = null;
        TextView dforum_reply_date = null;
        ImageView dforum_reply_user_image = null;
        MaterialButton reply_edit = null;
        MaterialButton reply_delete = null;
        MaterialButton reply_abuse_unabuse = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so no button
        // visibility or listener from another reply carries over.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_forum_reply, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.dforum_reply_user_name = convertView.findViewById(R.id.dforum_reply_user_name);
        holder.dforum_reply_user_image = convertView.findViewById(R.id.dforum_reply_user_image);
        holder.dforum_reply_desc = convertView.findViewById(R.id.dforum_reply_topic_desc);
        holder.dforum_reply_date = convertView.findViewById(R.id.dforum_reply_date);
        holder.reply_edit = convertView.findViewById(R.id.reply_edit);
        holder.reply_delete = convertView.findViewById(R.id.reply_delete);
        holder.reply_abuse_unabuse = convertView.findViewById(R.id.reply_abuse_unabuse);
        convertView.setTag(holder);

        // Colours must be applied before the buttons are shown or hidden below, since the
        // colouring is the same for all rows.
        uiChanges(holder);

        final DiscussionReplyEntries list = getItem(position);

        holder.dforum_reply_user_name.setText(list.getUser_name());
        // An empty image name falls back to the bundled user drawable; otherwise Picasso loads
        // USER_IMAGE_PATH plus the name, fitted to the view and cropped to a circle.
        if (list.getUser_image().equals("")) {
            holder.dforum_reply_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user));
        } else {
            Picasso.get().load(Constants.USER_IMAGE_PATH + list.getUser_image())
                    .fit().transform(new CircleTransform()).into(holder.dforum_reply_user_image);
        }
        holder.dforum_reply_desc.setText(list.getResponse_desc());
        holder.dforum_reply_date.setText(list.getLast_updated_ts());

        // One-element arrays let each branch below assign the dialog title, message and flag; they
        // are copied to final locals before the click listener captures them.
        final String[] abuse_unabuse_title = new String[1];
        final int[] is_abusive = new int[1];
        final String[] abuse_unabuse_text = new String[1];
        // Edit and delete are shown and wired only when getUser() is "0"; for any other value both
        // keep the visibility set in the layout.
        if (list.getUser().equals("0")) {
            holder.reply_edit.setVisibility(View.VISIBLE);
            holder.reply_delete.setVisibility(View.VISIBLE);

            holder.reply_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowEditReplyDialog(list.getResponse_id(), list.getResponse_desc());
                }
            });

            holder.reply_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert_box = new AlertDialog.Builder(mContext).
                            setTitle(mContext.getString(R.string.label_delete)).
                            setMessage(mContext.getString(R.string.confirm_delete)).
                            setIcon(R.drawable.ic_delete);

                    alert_box.setPositiveButton(mContext.getString(R.string.label_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!cd.isConnectingToInternet()) {
                                Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            } else {
                                // The anonymous subclass handles the result on the UI thread:
                                // index 0 is the server's error string and index 1 is the message
                                // to show.
                                new DeleteTask(list.getResponse_id()) {
                                    @Override
                                    protected void onPostExecute(ArrayList<String> result) {
                                        super.onPostExecute(result);

                                        // Any value other than "true" counts as success, so the
                                        // dialog closes and the activity reloads the list; on
                                        // "true" only the message is shown.
                                        if (!result.get(0).equals("true")) {
                                            Toast.makeText(mContext, result.get(1), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            ((ForumReplyActivity) mContext).refreshActivity(mContext);
                                        } else {
                                            Toast.makeText(mContext, result.get(1), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        }
                    });

                    alert_box.setNegativeButton(mContext.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alert_box.show();
                }
            });
        }

        // Three cases: a reply already flagged ("1") gets the unflag button and sends is_abusive
        // 0; someone else's unflagged reply gets the flag button and sends 1; the user's own
        // unflagged reply gets no visible button.
        if (list.getReply_spam().equals("1")) {
            holder.reply_abuse_unabuse.setVisibility(View.VISIBLE);
            final Drawable unabusetint = getContext().getResources().getDrawable(R.drawable.ic_unabuse);
            // The login manager's primary colour string is parsed on every bind, so a value
            // Color.parseColor cannot read throws here.
            unabusetint.setTint(Color.parseColor(loginManager.getPrimaryColor()));
            holder.reply_abuse_unabuse.setCompoundDrawablesWithIntrinsicBounds(unabusetint, null, null, null);
            holder.reply_abuse_unabuse.setText(mContext.getString(R.string.title_unabuse));
            abuse_unabuse_title[0] = mContext.getString(R.string.title_unabuse);
            abuse_unabuse_text[0] = mContext.getString(R.string.confirm_reply_unabuse);
            is_abusive[0] = 0;
        } else {
            if (!list.getUser_id().equals(loginManager.getUserId())) {
                holder.reply_abuse_unabuse.setVisibility(View.VISIBLE);
                final Drawable abusetint = getContext().getResources().getDrawable(R.drawable.ic_abuse);
                abusetint.setTint(Color.parseColor(loginManager.getPrimaryColor()));
                holder.reply_abuse_unabuse.setCompoundDrawablesWithIntrinsicBounds(abusetint, null, null, null);
                holder.reply_abuse_unabuse.setText(mContext.getString(R.string.title_abuse));
                abuse_unabuse_title[0] = mContext.getString(R.string.title_abuse);
                abuse_unabuse_text[0] = mContext.getString(R.string.confirm_reply_abuse);
                is_abusive[0] = 1;
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the row, and an invisible
                // view receives no clicks, so the empty title and text are never shown.
                holder.reply_abuse_unabuse.setVisibility(View.INVISIBLE);
                abuse_unabuse_title[0] = "";
                abuse_unabuse_text[0] = "";
                is_abusive[0] = 0;
            }
        }

        final String finalAbuse_unabuse_title = abuse_unabuse_title[0];
        final String finalAbuse_unabuse_text = abuse_unabuse_text[0];
        final int finalIs_abusive = is_abusive[0];
        holder.reply_abuse_unabuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(mContext).
                        setTitle(finalAbuse_unabuse_title).
                        setMessage(finalAbuse_unabuse_text).
                        setIcon(R.drawable.ic_delete);

                alert_box.setPositiveButton(mContext.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!cd.isConnectingToInternet()) {
                            Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            // The topic id, reply id and the flag chosen above are captured when
                            // the row is bound, not when the dialog is confirmed.
                            new Abuse_UnabuseTask(list.getTopic_id(), list.getResponse_id(), finalIs_abusive) {
                                @Override
                                protected void onPostExecute(ArrayList<String> result) {
                                    super.onPostExecute(result);

                                    // On success, server codes success1 and success2 map to their
                                    // own toasts, and any other message closes the dialog and
                                    // refreshes without a toast.
                                    if (!result.get(0).equals("true")) {
                                        if (result.get(1).equals("success1"))
                                            Toast.makeText(mContext, R.string.success_qus_abuse_unabuse1, Toast.LENGTH_SHORT).show();
                                        else if (result.get(1).equals("success2"))
                                            Toast.makeText(mContext, R.string.success_qus_abuse_unabuse2, Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        ((ForumReplyActivity) mContext).refreshActivity(mContext);
                                    } else {
                                        // Known error codes error1 and error2 map to string
                                        // resources; any other error text from the server is shown
                                        // as is.
                                        if (result.get(1).equals("error1"))
                                            Toast.makeText(mContext, R.string.error_qus_abuse_unabuse1, Toast.LENGTH_SHORT).show();
                                        else if (result.get(1).equals("error2"))
                                            Toast.makeText(mContext, R.string.error_qus_abuse_unabuse2, Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(mContext, result.get(1), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }
                });

                alert_box.setNegativeButton(mContext.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert_box.show();
            }
        });

        return convertView;
    }

    /**
     * Sends a GET with only response_id and returns a two-item list: the server's error string,
     * then a message already turned into display text.
     */
    private class DeleteTask extends AsyncTask<String, Void, ArrayList<String>> {
        String response_id;

        public DeleteTask(String response_id) {
            this.response_id = response_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            // The varargs are ignored; the reply id comes from the constructor, so execute() is
            // called with no arguments.
            ArrayList<String> result = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("response_id", response_id);

            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_DELETE_QUESTION_REPLY, "GET", map);
                // If the response has no "data" object this is null and the next line throws,
                // which the catch turns into the generic delete error.
                JSONObject data = jsonObject.optJSONObject("data");

                result.add(data.optString("error"));
                String message = data.optString("message");
                // success1 and error1 become localized strings here; any other message passes
                // through unchanged.
                if (message.equals("success1"))
                    result.add(mContext.getString(R.string.success_qus_reply_delete1));
                else if (message.equals("error1"))
                    result.add(mContext.getString(R.string.error_qus_reply_delete1));
                else
                    result.add(message);

            } catch (Exception e) {
                e.printStackTrace();
                // The catch adds "true" so callers treat every exception as a failure.
                result.add("true");
                result.add(mContext.getString(R.string.error_in_delete_qus_reply));
            }
            return result;
        }
    }

    /**
     * Sends a POST with the topic, the reply, the logged-in user's id and the flag, 1 to flag and
     * 0 to unflag, and returns the raw error and message strings for onPostExecute to translate.
     */
    private class Abuse_UnabuseTask extends AsyncTask<String, Void, ArrayList<String>> {
        String topic_id, response_id;
        int is_abusive;

        public Abuse_UnabuseTask(String topic_id, String response_id, int is_abusive) {
            this.topic_id = topic_id;
            this.response_id = response_id;
            this.is_abusive = is_abusive;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> result = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("topic_id", topic_id);
            map.put("response_id", response_id);
            map.put("user_id", loginManager.getUserId());
            map.put("is_abusive", String.valueOf(is_abusive));

            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_ABUSE_UNABUSE_QUESTION_REPLY, "POST", map);
                JSONObject data = jsonObject.optJSONObject("data");

                result.add(data.optString("error"));
                result.add(data.optString("message"));
            } catch (Exception e) {
                e.printStackTrace();
                result.add("true");
                // As with deletion, any exception, including a missing "data" object, is reported
                // as "true" with a generic message.
                result.add(mContext.getString(R.string.error_in_exception1));
            }
            return result;
        }
    }

    /**
     * Opens a bottom sheet pre-filled with the current text; submitting validates the input and
     * hands the id and trimmed text to submitTask through edit_reply_value.
     */
    public void ShowEditReplyDialog(String response_id, String description) {
        d = new BottomSheetDialog(getContext());
        d.setContentView(R.layout.forum_topic_reply);
        RelativeLayout new_topic_toolbar = d.findViewById(R.id.new_topic_toolbar);
        ImageButton close_reply = d.findViewById(R.id.close_reply);

        close_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
                // The context is cast to Activity so the keyboard can be hidden after the sheet is
                // cancelled.
                Utils.hideKeyboard((Activity) mContext);
            }
        });

        final EditText add_reply = d.findViewById(R.id.add_reply);
        add_reply.setText(description);
        // The sheet is shown before the toolbar and submit button are coloured; both steps run in
        // the same call, so the colours apply before the next frame.
        d.show();
        Button submit = d.findViewById(R.id.reply_submit);

        new_topic_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        submit.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: no connection, then blank text after trimming, for example
                // "   " is rejected; only text that passes both is stored and submitted.
                if (!cd.isConnectingToInternet())
                    Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                else if (add_reply.getText().toString().trim().equals(""))
                    Toast.makeText(mContext, mContext.getString(R.string.error_ques_reply), Toast.LENGTH_SHORT).show();
                else {
                    String response_desc = add_reply.getText().toString().trim();
                    edit_reply_value.put("response_id", response_id);
                    edit_reply_value.put("response_desc", response_desc);
                    new submitTask().execute();
                }
            }
        });
    }

    /**
     * Posts the stored reply id and new text; doInBackground returns null, and the outcome travels
     * through the message and error1 fields.
     */
    private class submitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> map = new HashMap<>();
            map.put("response_id", edit_reply_value.get("response_id"));
            map.put("response_desc", edit_reply_value.get("response_desc"));
            try {
                JSONObject jsonObject = parser.makeHttpRequest(Constants.URL_UPDATE_QUESTION_REPLY, "POST", map);
                JSONObject data = jsonObject.optJSONObject("data");

                message = data.optString("message");
                // optBoolean yields false when "error" is absent, so a response without that key
                // counts as success.
                error1 = data.optBoolean("error");
                // success1 and error1 map to localized strings; any other message stays as the
                // server sent it.
                if (message.equals("success1"))
                    message = mContext.getString(R.string.success_qus_reply_update1);
                else if (message.equals("error1"))
                    message = mContext.getString(R.string.error_qus_reply_update1);
            } catch (Exception e) {
                e.printStackTrace();
                error1 = true;
                message = mContext.getString(R.string.error_in_update_qus_reply);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the sheet is cancelled and the activity reloads the list; on failure the
            // sheet stays open so the text can be resubmitted.
            if (!error1) {
                d.cancel();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                ((ForumReplyActivity) mContext).refreshActivity(mContext);
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tints the text, icon and outline of all three buttons with the login manager's primary
     * colour, parsing the same string nine times per row.
     */
    private void uiChanges(ViewHolder holder) {
        holder.reply_edit.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.reply_edit.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.reply_edit.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));

        holder.reply_delete.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.reply_delete.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.reply_delete.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));

        holder.reply_abuse_unabuse.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.reply_abuse_unabuse.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.reply_abuse_unabuse.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
    }
}
