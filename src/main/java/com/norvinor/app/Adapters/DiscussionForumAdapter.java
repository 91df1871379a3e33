/*
 * Binds forum topic entries into list rows and lets the viewer edit, delete, or flag and unflag a
 * topic, and narrow the shown list by topic name, free-text search and author. The constructor
 * copies the incoming list into a second list. Each filter method clears the live list, refills it
 * from that copy, notifies the view, and stores the search term that getView highlights in red.
 * Row buttons open a confirmation dialog or a bottom sheet, check connectivity, and then run an
 * AsyncTask against the server; on success the forum fragment in the activity's frame is replaced
 * so the list reloads. The edit flow passes its inputs to its task through the shared map field,
 * and that task reports back through the shared message and error fields, so the context must be a
 * FragmentActivity for the casts used in the keyboard and fragment calls.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Entries.DiscussionForumEntries;
import com.norvinor.app.ForumReplyActivity;
import com.norvinor.app.Fragments.ForumFragment;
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds two lists: the live one the view shows, which is also the list handed to ArrayAdapter, and
 * a full copy that every filter rebuilds from.
 */
public class DiscussionForumAdapter extends ArrayAdapter<DiscussionForumEntries> {
    private Context mContext;
    /**
     * Same list object the caller passed in and the one given to super, so the filter methods'
     * clear and add calls change the caller's list too.
     */
    private List<DiscussionForumEntries> discussions;
    /**
     * Unfiltered copy taken once in the constructor; each filter method restores from it, never
     * from the live list.
     */
    private ArrayList<DiscussionForumEntries> arraylist;
    /**
     * Term highlighted by getView; an empty string turns highlighting off.
     */
    String searchText = "";
    /**
     * Written by the edit dialog's submit button and read by submitTask on its background thread.
     */
    HashMap<String, String> edit_topic_value;

    ConnectionDetector cd;
    HttpJsonParser parser;
    /**
     * The edit bottom sheet currently open; reassigned on each ShowEditTopicDialog call and
     * cancelled by submitTask on success.
     */
    BottomSheetDialog d;
    /**
     * Result text for submitTask, set in doInBackground and shown in onPostExecute.
     */
    String message = "";
    /**
     * Set on both the normal and exception paths of submitTask.doInBackground; false selects the
     * success branch in onPostExecute.
     */
    Boolean error1;
    LoginManager loginManager;

    /**
     * Copies the entries before any filtering can clear the shared list, so the full set can be
     * restored later.
     */
    public DiscussionForumAdapter(Context context, int resource, List<DiscussionForumEntries> discussionForumEntries) {
        super(context, resource, discussionForumEntries);
        this.mContext = context;

        this.discussions = discussionForumEntries;
        arraylist = new ArrayList<DiscussionForumEntries>();
        arraylist.addAll(discussions);
        edit_topic_value = new HashMap<>();
        cd = new ConnectionDetector(this.mContext);
        parser = new HttpJsonParser();
        loginManager = new LoginManager(mContext);

    }

    @Override
    public int getCount() {
        // Counts the live list, so the count follows the current filter.
        return discussions.size();
    }

    @Override
    public DiscussionForumEntries getItem(int position) {
        return discussions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever a filter changes the list.
        return position;
    }

    /**
     * Views of one row, filled once per getView call and also stored as the row's tag.
     */
    public static class ViewHolder {
        TextView dforum_user_name = null;
        ImageView dforum_user_image = null;
        TextView dforum_topic_name = null;
        TextView dforum_topic_title = null;
        TextView dforum_topic_desc = null;
        TextView dforum_date = null;
        TextView topic_id = null;
        MaterialButton topic_edit = null;
        MaterialButton topic_delete = null;
        MaterialButton topic_abuse_unabuse = null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // Each call inflates a new row and does not use the view argument passed in.
        View row = LayoutInflater.from(mContext).inflate(R.layout.row_forums, parent, false);
        holder = new ViewHolder();

        holder.dforum_user_name = (TextView) row.findViewById(R.id.dforum_user_name);
        holder.dforum_user_image = (ImageView) row.findViewById(R.id.dforum_user_image);
        holder.dforum_topic_name = (TextView) row.findViewById(R.id.dforum_topic_name);
        holder.dforum_topic_title = (TextView) row.findViewById(R.id.dforum_topic_title);
        holder.dforum_topic_desc = (TextView) row.findViewById(R.id.dforum_topic_desc);
        holder.dforum_date = (TextView) row.findViewById(R.id.dforum_date);
        holder.topic_id = (TextView) row.findViewById(R.id.topic_id);
        holder.topic_edit = (MaterialButton) row.findViewById(R.id.topic_edit);
        holder.topic_delete = (MaterialButton) row.findViewById(R.id.topic_delete);
        holder.topic_abuse_unabuse = (MaterialButton) row.findViewById(R.id.topic_abuse_unabuse);


        // The holder is attached to the row, but getView does not read it back.
        row.setTag(holder);

        // Applies the primary colour to the text and outlines before any data is bound.
        uiChanges(holder);

        final DiscussionForumEntries entry = getItem(position);

        holder.dforum_user_name.setText(entry.getUser_name());

        // An empty image name shows the bundled user drawable; otherwise Picasso loads the image
        // path plus the file name, fitted to the view and cropped to a circle.
        if (entry.getUser_image().equals("")) {
            holder.dforum_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user));
        } else {
            Picasso.get().load(Constants.USER_IMAGE_PATH + entry.getUser_image()).fit().transform(new CircleTransform()).into(holder.dforum_user_image);
        }

        holder.dforum_topic_name.setText(entry.getTopic_name());
        holder.dforum_topic_title.setText(entry.getTopic_title());
        holder.dforum_topic_desc.setText(entry.getTopic_desc());
        holder.dforum_date.setText(entry.getLast_updated_ts());

        holder.topic_id.setText(entry.getTopic_id());

        // Runs only after a search, replacing the plain text just set with spanned text; only the
        // topic name and description get highlighting, not the title.
        if (!searchText.equals("")) {
            setSearchTextHighlightSimpleSpannable(holder.dforum_topic_name, entry.getTopic_name(), searchText);
            setSearchTextHighlightSimpleSpannable(holder.dforum_topic_desc, entry.getTopic_desc(), searchText);
        }

        // A reply value of "0" shows edit and delete with their handlers, "1" hides both, and any
        // other value leaves the layout's default visibility with no handlers attached.
        if (entry.getReply().equals("0")) {
            holder.topic_edit.setVisibility(View.VISIBLE);
            holder.topic_delete.setVisibility(View.VISIBLE);

            holder.topic_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the edit sheet prefilled with this entry's current values.
                    ShowEditTopicDialog(entry.getTopic_id(), entry.getTopic_name(), entry.getTopic_title(), entry.getTopic_desc());
                }
            });

            holder.topic_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation dialog; the server call happens only from its positive button.
                    AlertDialog.Builder ad = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.label_delete)).setMessage(mContext.getString(R.string.confirm_delete)).setIcon(R.drawable.ic_delete);

                    ad.setPositiveButton(mContext.getString(R.string.label_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // No network
                            if (!cd.isConnectingToInternet()) {
                                Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            } else {
                                // Overrides onPostExecute per click to use the entry and dialog in
                                // scope. Index 0 of the result is the server's error flag as text
                                // and index 1 is the message; any flag other than "true" counts as
                                // success, so the dialog closes and the fragment reloads.
                                new DeleteTask(entry.getTopic_id()) {
                                    @Override
                                    protected void onPostExecute(ArrayList<String> success_message) {
                                        super.onPostExecute(success_message);
                                        if (!success_message.get(0).equals("true")) {
                                            Toast.makeText(mContext, success_message.get(1), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();

                                            // Replaces the whole forum fragment instead of
                                            // updating this adapter, so the list is fetched again;
                                            // commitAllowingStateLoss lets the commit go through
                                            // even after the activity has saved its state.
                                            FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.frame, new ForumFragment());
                                            transaction.commitAllowingStateLoss();
                                        } else {
                                            Toast.makeText(mContext, success_message.get(1), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }.execute();
                            }

                        }
                    });

                    ad.setNegativeButton(mContext.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    ad.show();
                }
            });

        } else if (entry.getReply().equals("1")) {
            // INVISIBLE rather than GONE keeps the buttons' space in the row.
            holder.topic_edit.setVisibility(View.INVISIBLE);
            holder.topic_delete.setVisibility(View.INVISIBLE);
        }

        // Declared final because the click listener below captures them; each branch assigns all
        // three.
        final String abuse_unabuse_title;
        final String abuse_unabuse_text;
        final int is_abusive;
        // Three cases: a topic flagged as spam offers unflagging with is_abusive 0; another user's
        // unflagged topic offers flagging with 1; the viewer's own unflagged topic hides the
        // button and leaves empty dialog texts.
        if (entry.getSpam().equals("1")) {
            holder.topic_abuse_unabuse.setVisibility(View.VISIBLE);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_unabuse);
            // The icon is tinted with the stored primary colour string, which Color.parseColor
            // must be able to read or it throws IllegalArgumentException.
            drawable.setTint(Color.parseColor(loginManager.getPrimaryColor()));
            holder.topic_abuse_unabuse.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.topic_abuse_unabuse.setText(mContext.getString(R.string.title_unabuse));
            abuse_unabuse_title = mContext.getString(R.string.title_unabuse);
            abuse_unabuse_text = mContext.getString(R.string.confirm_unabuse);
            is_abusive = 0;

        } else {
            // Compares the entry's author id with the logged-in user's id from LoginManager.
            if (!entry.getUser_id().equals(loginManager.getUserId())) {
                holder.topic_abuse_unabuse.setVisibility(View.VISIBLE);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_abuse);
                drawable.setTint(Color.parseColor(loginManager.getPrimaryColor()));
                holder.topic_abuse_unabuse.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                holder.topic_abuse_unabuse.setText(mContext.getString(R.string.title_abuse));
                abuse_unabuse_title = mContext.getString(R.string.title_abuse);
                abuse_unabuse_text = mContext.getString(R.string.confirm_abuse);
                is_abusive = 1;
            } else {
                holder.topic_abuse_unabuse.setVisibility(View.INVISIBLE);
                abuse_unabuse_title = "";
                abuse_unabuse_text = "";
                is_abusive = 0;
            }
        }

        // Attached in all three cases; in the own-topic case the button is invisible, so it cannot
        // be clicked.
        holder.topic_abuse_unabuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(mContext).setTitle(abuse_unabuse_title).setMessage(abuse_unabuse_text).setIcon(R.drawable.ic_delete);

                ad.setPositiveButton(mContext.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // No network
                        if (!cd.isConnectingToInternet()) {
                            Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            // Sends the flag chosen above. On success the codes "success1" and
                            // "success2" map to localized toasts, and any other message shows no
                            // toast but still reloads. On failure "error1" and "error2" map to
                            // localized toasts, and anything else is shown as returned.
                            new Abuse_UnabuseTask(entry.getTopic_id(), is_abusive) {
                                @Override
                                protected void onPostExecute(ArrayList<String> success_message) {
                                    super.onPostExecute(success_message);
                                    if (!success_message.get(0).equals("true")) {

                                        if (success_message.get(1).equals("success1")) {
                                            Toast.makeText(mContext, R.string.success_qus_abuse_unabuse1, Toast.LENGTH_SHORT).show();
                                        } else if(success_message.get(1).equals("success2")) {
                                            Toast.makeText(mContext, R.string.success_qus_abuse_unabuse2, Toast.LENGTH_SHORT).show();
                                        }

                                        dialog.dismiss();

                                        FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.frame, new ForumFragment());
                                        transaction.commitAllowingStateLoss();
                                    } else {

                                        if (success_message.get(1).equals("error1")) {
                                            Toast.makeText(mContext, R.string.error_qus_abuse_unabuse1, Toast.LENGTH_SHORT).show();
                                        } else if (success_message.get(1).equals("error2")) {
                                            Toast.makeText(mContext, R.string.error_qus_abuse_unabuse2, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, success_message.get(1), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }
                            }.execute();
                        }

                    }
                });

                ad.setNegativeButton(mContext.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                ad.show();

            }
        });

        // Tapping the row body opens the reply screen for this topic, passing its id and a fixed
        // criteria value of "logo"; without a connection only a toast is shown.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(mContext, ForumReplyActivity.class);
                    intent.putExtra("topic_id", entry.getTopic_id());
                    intent.putExtra("criteria", "logo");
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return row;
    }

    //search
    public void filter(String filterText, String search_text, String filterUserId) {
        // The search term is remembered for highlighting. Selection: with a topic filter, the name
        // must equal filterText ignoring case, and the name or description must contain the search
        // term; without one, only the contains test applies. A user id other than "0" also
        // requires that author. For example, ("General", "bug", "0") keeps entries named "general"
        // whose name or description contains "bug". An empty search term matches every entry,
        // because every string contains "".
        searchText = search_text;

        String text = filterText.toLowerCase(Locale.getDefault());
        String search_text_lower = search_text.toLowerCase(Locale.getDefault());

        discussions.clear();
        // All three criteria empty or "0" restores the full copy without scanning.
        if (text.length() == 0 && search_text_lower.length() == 0 && filterUserId.equals("0")) {
            discussions.addAll(arraylist);
        } else {
            if (!text.equals("")) {
                for (DiscussionForumEntries discussionForumEntries : arraylist) {
                    // Exact whole-name match, not a substring, so the topic filter works like a
                    // category picker.
                    if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).equals(text)) {
                        if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(search_text_lower) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(search_text_lower)) {
                            if (!filterUserId.equals("0")) {
                                if (discussionForumEntries.getUser_id().equals(filterUserId)) {
                                    discussions.add(discussionForumEntries);
                                }
                            } else {
                                discussions.add(discussionForumEntries);
                            }
                        }
                    }
                }
            } else {
                for (DiscussionForumEntries discussionForumEntries : arraylist) {
                    if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(search_text_lower) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(search_text_lower)) {
                        if (!filterUserId.equals("0")) {
                            if (discussionForumEntries.getUser_id().equals(filterUserId)) {
                                discussions.add(discussionForumEntries);
                            }
                        } else {
                            discussions.add(discussionForumEntries);
                        }
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    public void filterAll(String filterText, String search_text, String filterUserId) {
        // Same scheme as filter with the two text roles swapped: filterText is the substring term
        // and is the one highlighted, while search_text must equal the topic name. For example,
        // ("crash", "Support", "0") keeps entries named "support" that mention "crash".
        searchText = filterText;

        String text = filterText.toLowerCase(Locale.getDefault());
        String search_text_lower = search_text.toLowerCase(Locale.getDefault());

        discussions.clear();
        if (text.length() == 0 && search_text_lower.length() == 0 && filterUserId.equals("0")) {
            discussions.addAll(arraylist);
        } else {
            if (!search_text_lower.equals("")) {
                for (DiscussionForumEntries discussionForumEntries : arraylist) {
                    if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(text) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(text)) {
                        if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).equals(search_text_lower)) {
                            if (!filterUserId.equals("0")) {
                                if (discussionForumEntries.getUser_id().equals(filterUserId)) {
                                    discussions.add(discussionForumEntries);
                                }
                            } else {
                                discussions.add(discussionForumEntries);
                            }
                        }
                    }
                }
            } else {
                for (DiscussionForumEntries discussionForumEntries : arraylist) {
                    if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(text) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(text)) {
                        if (!filterUserId.equals("0")) {
                            if (discussionForumEntries.getUser_id().equals(filterUserId)) {
                                discussions.add(discussionForumEntries);
                            }
                        } else {
                            discussions.add(discussionForumEntries);
                        }
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    //Highlights the search text
    public static void setSearchTextHighlightSimpleSpannable(TextView mTextView, String contentText, String mSearchText) {
        // Apostrophes are removed from the term only, so "it's" becomes "its" and no longer
        // matches content that contains "it's".
        mSearchText = mSearchText.replace("'", "");
        if (mSearchText != null && !mSearchText.isEmpty()) {
            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(contentText);
            // Pattern.quote makes regex characters in the term literal, and CASE_INSENSITIVE lets
            // "BUG" match "bug".
            Pattern mPattern = Pattern.compile(Pattern.quote(mSearchText), Pattern.CASE_INSENSITIVE);
            Matcher mMatcher = mPattern.matcher(contentText);
            // Each match gets its own red span; for example, "Bug in bug tracker" with term "bug"
            // colours the ranges 0 to 3 and 7 to 10.
            while (mMatcher.find()) {
                int mStart = mMatcher.start();
                int mEnd = mMatcher.end();
                ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.RED);
                mSpannableStringBuilder.setSpan(mForegroundColorSpan, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // SPANNABLE buffer type keeps the colour spans when the text is set.
            mTextView.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
        } else {
            // With no usable term the plain text is shown, which clears any earlier highlight.
            mTextView.setText(contentText);
        }
    }

    //Filter on user
    public void filterUser(String filterUserId, String search_text, String filterText) {
        // Takes the same inputs as filter in a different order and selects the same entries:
        // author first when the id is not "0", then an exact name match if filterText is set, and
        // the search-term contains test in every case.
        searchText = search_text;
        String search_text_lower = search_text.toLowerCase(Locale.getDefault());
        String text = filterText.toLowerCase(Locale.getDefault());

        discussions.clear();
        if (text.length() == 0 && search_text_lower.length() == 0 && filterUserId.equals("0")) {
            discussions.addAll(arraylist);
        } else {
            discussions.clear();
            if (!filterUserId.equals("0")) {
                for (DiscussionForumEntries discussionForumEntries : arraylist) {
                    if (discussionForumEntries.getUser_id().equals(filterUserId)) {
                        if (!text.equals("")) {
                            if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(search_text_lower) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(search_text_lower)) {
                                if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).equals(text)) {
                                    discussions.add(discussionForumEntries);
                                }
                            }
                        } else {
                            if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(search_text_lower) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(search_text_lower)) {
                                discussions.add(discussionForumEntries);
                            }
                        }
                    }
                }
            } else {
                for (DiscussionForumEntries discussionForumEntries : arraylist) {
                    if (!text.equals("")) {
                        if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(search_text_lower) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(search_text_lower)) {
                            if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).equals(text)) {
                                discussions.add(discussionForumEntries);
                            }
                        }
                    } else {
                        if (discussionForumEntries.getTopic_name().toLowerCase(Locale.getDefault()).contains(search_text_lower) || discussionForumEntries.getTopic_desc().toLowerCase(Locale.getDefault()).contains(search_text_lower)) {
                            discussions.add(discussionForumEntries);
                        }
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    public void ShowEditTopicDialog(final String topic_id, String topic_name, String topic_title, String topic_desc) {
        // Builds a fresh bottom sheet on each call, reusing the new-topic layout with its
        // edit-only section shown.
        d = new BottomSheetDialog(getContext());
        d.setContentView(R.layout.forum_new_topic);
        final ProgressBar pd = d.findViewById(R.id.pDialog);
        final LinearLayout topic_body = d.findViewById(R.id.new_topic_body);
        RelativeLayout topic_toolbar = d.findViewById(R.id.new_topic_toolbar);

        ImageButton close_new_topic = d.findViewById(R.id.close_topic);
        close_new_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the sheet and hides the soft keyboard, which the cast needs a
                // FragmentActivity context for.
                d.cancel();
                Utils.hideKeyboard((FragmentActivity) mContext);
            }
        });

        RelativeLayout edit_topic_selection = d.findViewById(R.id.edit_topic_selection);
        edit_topic_selection.setVisibility(View.VISIBLE);

        final TextView topic_title_display = d.findViewById(R.id.topic_title_display);
        final EditText add_topic = d.findViewById(R.id.add_topic);
        final EditText add_topic_title = d.findViewById(R.id.add_topic_title);

        // The description and title are editable fields, but the topic name goes into a TextView
        // and is sent back unchanged.
        add_topic.setText(topic_desc);
        add_topic_title.setText(topic_title);
        topic_title_display.setText(topic_name);

        // Hides the progress bar and shows the form at once, because the values are already known
        // and nothing loads.
        pd.setVisibility(View.GONE);
        topic_body.setVisibility(View.VISIBLE);
        d.show();

        MaterialButton submit = d.findViewById(R.id.submit);
        // The toolbar and submit button take the stored primary colour.
        topic_toolbar.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        submit.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    // Title is checked before description, so an empty title is reported first;
                    // whitespace-only input counts as empty.
                    if (add_topic_title.getText().toString().trim().equals("")) {
                        Toast.makeText(mContext, mContext.getString(R.string.error_ques_title), Toast.LENGTH_SHORT).show();
                    } else if (add_topic.getText().toString().trim().equals("")) {
                        Toast.makeText(mContext, mContext.getString(R.string.error_ques), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the name is trimmed; description and title are stored as typed.
                        String name = topic_title_display.getText().toString().trim();
                        String desc = add_topic.getText().toString();
                        String title = add_topic_title.getText().toString();


                        //Pass values to parser
                        edit_topic_value.put("topic_id", topic_id);
                        // The map is shared and read only when the task's background step runs, so
                        // each click overwrites the previous values.
                        edit_topic_value.put("topic_name", name);
                        edit_topic_value.put("topic_title", title);
                        edit_topic_value.put("topic_desc", desc);

                        new submitTask().execute();
                    }
                }
            }
        });
    }

    //Task for updating the topic with parser
    private class submitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Copies the four shared values into a new parameter map for the request.
            HashMap<String, String> qus_update_params = new HashMap<>();
            qus_update_params.put("topic_id", edit_topic_value.get("topic_id"));
            qus_update_params.put("topic_name", edit_topic_value.get("topic_name"));
            qus_update_params.put("topic_title", edit_topic_value.get("topic_title"));
            qus_update_params.put("topic_desc", edit_topic_value.get("topic_desc"));

            try {
                // POSTs the edit and reads the server's "data" object. The codes "success1" and
                // "error1" are replaced with localized text, and any other message is kept as
                // sent. Any exception, such as NullPointerException when "data" is absent because
                // optJSONObject returns null, sets the error flag and a generic update-failure
                // text.
                JSONObject json = parser.makeHttpRequest(Constants.URL_UPDATE_QUESTION, "POST", qus_update_params);

                JSONObject data = json.optJSONObject("data");
                message = data.optString("message");
                error1 = data.optBoolean("error");

                if (message.equals("success1")) {
                    message = mContext.getString(R.string.success_qus_update1);
                } else if (message.equals("error1")) {
                    message = mContext.getString(R.string.error_qus_update1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error1 = true;
                message = mContext.getString(R.string.error_in_update_qus);
            }

            // The result travels through the message and error fields, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the sheet closes, the keyboard hides and the fragment reloads; on failure
            // the sheet stays open with its input so the user can submit again.
            if (error1 == false) {
                d.cancel();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                Utils.hideKeyboard((FragmentActivity) mContext);

                FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, new ForumFragment());
                transaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes one topic by id and returns a two-part result that the onPostExecute override in
     * getView reads.
     */
    private class DeleteTask extends AsyncTask<String, Void, ArrayList<String>> {
        String topic_id;

        public DeleteTask(String topic_id) {
            this.topic_id = topic_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> server_response = new ArrayList<>();

            HashMap<String, String> delete_params = new HashMap<>();
            delete_params.put("topic_id", topic_id);

            try {
                // Sends the delete as a GET with only the topic id.
                JSONObject json = parser.makeHttpRequest(Constants.URL_DELETE_QUESTION, "GET", delete_params);

                JSONObject data = json.optJSONObject("data");
                // optString turns the boolean flag into "true" or "false", which the caller
                // compares as text.
                server_response.add(data.optString("error"));

                String success_message = data.optString("message");
                // "success1" and "error1" become localized messages, and other messages pass
                // through unchanged.
                if (success_message.equals("success1")) {
                    server_response.add(mContext.getString(R.string.success_qus_delete1));
                } else if (success_message.equals("error1")) {
                    server_response.add(mContext.getString(R.string.error_qus_delete1));
                } else {
                    server_response.add(success_message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception reports "true" as the flag with a generic delete-failure message,
                // so the caller stays on its failure branch.
                server_response.add("true");
                server_response.add(mContext.getString(R.string.error_in_delete_qus));
            }
            return server_response;
        }
    }

    /**
     * Marks a topic as abusive with flag 1 or clears the mark with 0, on behalf of the logged-in
     * user.
     */
    private class Abuse_UnabuseTask extends AsyncTask<String, Void, ArrayList<String>> {
        String topic_id;
        int is_abusive;

        public Abuse_UnabuseTask(String topic_id,int is_abusive) {
            this.topic_id = topic_id;
            this.is_abusive = is_abusive;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> server_response = new ArrayList<>();

            HashMap<String, String> abuse_unabuse_params = new HashMap<>();
            abuse_unabuse_params.put("topic_id", topic_id);
            // The user id is read from LoginManager on the background thread at request time.
            abuse_unabuse_params.put("user_id", loginManager.getUserId());
            abuse_unabuse_params.put("is_abusive", String.valueOf(is_abusive));

            try {
                JSONObject json = parser.makeHttpRequest(Constants.URL_ABUSE_UNABUSE_QUESTION, "POST", abuse_unabuse_params);

                JSONObject data = json.optJSONObject("data");
                server_response.add(data.optString("error"));
                // The message is returned as the raw server code; the caller maps the codes to
                // localized text.
                server_response.add(data.optString("message"));

            } catch (Exception e) {
                e.printStackTrace();
                // An exception reports "true" with a generic message, which falls through to the
                // caller's raw-message toast.
                server_response.add("true");
                server_response.add(mContext.getString(R.string.error_in_exception1));
            }
            return server_response;
        }
    }

    /**
     * Colours the topic name and the text and outlines of all three buttons; the abuse button's
     * icon is tinted in getView, and each call parses the colour string again.
     */
    private void uiChanges(ViewHolder holder){
        holder.dforum_topic_name.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.topic_edit.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.topic_edit.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.topic_edit.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.topic_delete.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.topic_delete.setIconTint(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.topic_delete.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        holder.topic_abuse_unabuse.setTextColor(Color.parseColor(loginManager.getPrimaryColor()));
        holder.topic_abuse_unabuse.setStrokeColor(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
    }
}
