/*
 * Robolectric tests for the discussion forum: its topic list inside MainActivity, the thread
 * screen ForumReplyActivity and ForumSearchActivity, with changes checked in the views and in the
 * fake server's store. The helpers detect a reload by identity. A reload of the topic list
 * replaces its ListView, and a reload of a thread replaces its adapter, so each action first
 * captures the current list or adapter and then waits for a different one. rows scrolls every
 * position into view, because a ListView only has child views for the rows on screen. Every toast
 * check resets ShadowToast before its click so that an older toast cannot satisfy the wait.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppTestCase {

    /** Once the first sync has filled the home screen, picks the forum in the drawer. */
    private static void drawer(MainActivity main) {
        // The drawer item is picked only after the home list has items, that is, after the first
        // sync has filled it.
        RecyclerView home = main.findViewById(R.id.home_container);
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_discussion_forum, 0);
    }

    /** Opens the forum from the drawer and returns its topic list once loaded. */
    private static ListView openForum(MainActivity main) {
        drawer(main);
        // With null as the previous list, the first loaded topic list is accepted.
        return topics(main, null);
    }

    /** The loaded topic list of the forum that replaced the one showing the list before. */
    private static ListView topics(MainActivity main, ListView before) {
        // A one-element array lets the lambda keep the ListView it found, so the same object is
        // returned once the condition holds.
        ListView[] list = new ListView[1];
        // The list must be a different object from before, must exist, and must have an adapter,
        // because a reload replaces the ListView itself.
        waitUntil(() -> (list[0] = main.findViewById(R.id.discussions)) != before && list[0] != null && list[0].getAdapter() != null);
        return list[0];
    }

    /** The thread's reply list once a load after the one that set the adapter before has ended. */
    private static ListView replies(ForumReplyActivity thread, ListAdapter before) {
        ListView list = thread.findViewById(R.id.discussion_replies);
        // With before null, any adapter counts. Otherwise only a new adapter object does, which
        // marks a finished reload.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list;
    }

    /** Every row of the list, scrolled into view one by one as a user would. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // setSelection scrolls position i into view, and idling the main looper runs the
            // layout that creates its child. The child index is the position minus the first
            // visible position: selecting 7 with 5 first visible gives child 2.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            rows.add(list.getChildAt(i - list.getFirstVisiblePosition()));
        }
        return rows;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * Returns the first row whose text in the given view matches exactly. An AssertionError
     * reports the missing text.
     */
    private static View row(ListView list, int id, String text) {
        for (View row : rows(list)) {
            if (text(row, id).equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks a button in the row of the topic with the given title. */
    private static void tap(ListView topics, String title, int button) {
        row(topics, R.id.dforum_topic_title, title).findViewById(button).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Expected toasts and labels are read from the app's resources, so the tests do not depend on
     * their wording.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks the button and waits for the toast the task ends with. */
    private static String clickForToast(View button) {
        ShadowToast.reset();
        button.performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The positive button of the latest dialog, which is the confirm step of delete and report
     * actions. The cast fails if the latest dialog is not an androidx AlertDialog.
     */
    private static View positive() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Clicks the button of a change in the thread and returns its toast once the thread has reloaded. */
    private static String changeThread(ForumReplyActivity thread, View button) {
        // The adapter is captured before the click so that replies can wait for the one the reload
        // sets.
        ListAdapter before = ((ListView) thread.findViewById(R.id.discussion_replies)).getAdapter();
        String toast = clickForToast(button);
        replies(thread, before);
        return toast;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling the main looper runs the spinner's selection listener before the caller reads the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row and opens the thread it starts, once loaded. */
    private static ForumReplyActivity openThread(MainActivity main, View row) {
        row.performClick();
        ForumReplyActivity thread = open(ForumReplyActivity.class, shadowOf(main).getNextStartedActivity());
        // Passing null waits for the first adapter the thread sets.
        replies(thread, null);
        return thread;
    }

    /** Clicks the search or Load more button and waits until the page has arrived. */
    private static void searchPage(ForumSearchActivity search, int button) {
        search.findViewById(button).performClick();
        // The page is taken to have arrived once the pDialog view is GONE.
        waitUntil(() -> search.findViewById(R.id.pDialog).getVisibility() == View.GONE);
    }

    @Test
    public void theListMarksOwnAndReportedTopicsAndFilters() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ListView list = openForum(main);
        // Four topics in this order. Positions 0 to 3 are used below.
        assertEquals(List.of("Refund without a receipt", "Shift swaps", "Display models", "Angry customers"),
                texts(list, R.id.dforum_topic_title));
        View own = row(list, R.id.dforum_topic_title, "Display models");
        // The user's own question shows the edit button and hides the report button.
        assertEquals(View.VISIBLE, own.findViewById(R.id.topic_edit).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.topic_abuse_unabuse).getVisibility());
        View other = row(list, R.id.dforum_topic_title, "Angry customers");
        assertEquals("Kiran Shah", text(other, R.id.dforum_user_name));
        // Another user's question hides the edit button and offers the title_abuse label.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.topic_edit).getVisibility());
        assertEquals(string(R.string.title_abuse), text(other, R.id.topic_abuse_unabuse));
        // A question this user has already reported offers title_unabuse, which withdraws the
        // report.
        assertEquals(string(R.string.title_unabuse), text(row(list, R.id.dforum_topic_title, "Shift swaps"), R.id.topic_abuse_unabuse));

        Spinner topic = main.findViewById(R.id.forum_filter);
        assertEquals(4, topic.getCount());
        assertEquals("Customer Service Basics", topic.getItemAtPosition(2));
        select(topic, 2);
        assertEquals(List.of("Refund without a receipt", "Angry customers"), texts(list, R.id.dforum_topic_title));
        ((CheckBox) main.findViewById(R.id.my_questions)).setChecked(true);
        // Course 2 combined with "my questions" matches nothing, so the adapter is empty and the
        // error view shows.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_view).getVisibility());
        select(topic, 0);
        // With the course filter at position 0, "my questions" alone leaves the user's one
        // question.
        assertEquals(List.of("Display models"), texts(list, R.id.dforum_topic_title));
        ((CheckBox) main.findViewById(R.id.my_questions)).setChecked(false);
        // The search box lives in the options menu that Robolectric captured for the activity. A
        // lowercase query matches "Shift swaps", so the search ignores case.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.course_search).getActionView();
        search.setQuery("shift", false);
        assertEquals(List.of("Shift swaps"), texts(list, R.id.dforum_topic_title));
    }

    @Test
    public void aPostedQuestionHeadsTheList() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ListView list = openForum(main);
        main.findViewById(R.id.new_topic).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Spinner choices = sheet.findViewById(R.id.topics);
        // The spinner in the sheet is filled after the sheet opens, so the test waits for its
        // adapter.
        waitUntil(() -> choices.getAdapter() != null);
        // a placeholder, General, then the names of asha's seven courses
        assertEquals(9, choices.getCount());
        assertEquals("Compliance Quiz", choices.getItemAtPosition(3));
        // Position 3 is Compliance Quiz, the entry the new question is filed under.
        choices.setSelection(3);
        ((EditText) sheet.findViewById(R.id.add_topic_title)).setText("Quiz time limit");
        ((EditText) sheet.findViewById(R.id.add_topic)).setText("How long do we get for the compliance quiz?");
        assertEquals(string(R.string.success_qus1), clickForToast(sheet.findViewById(R.id.submit)));

        // Posting reloads the forum into a new ListView, and the new question is the first row.
        View first = rows(topics(main, list)).get(0);
        assertEquals("Quiz time limit", text(first, R.id.dforum_topic_title));
        assertEquals("Compliance Quiz", text(first, R.id.dforum_topic_name));
        // The new question belongs to this user, so its delete button shows.
        assertEquals(View.VISIBLE, first.findViewById(R.id.topic_delete).getVisibility());
    }

    @Test
    public void anOwnQuestionIsEdited() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ListView list = openForum(main);
        tap(list, "Display models", R.id.topic_edit);
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText title = sheet.findViewById(R.id.add_topic_title);
        // The edit sheet opens filled with the question's current title.
        assertEquals("Display models", title.getText().toString());
        title.setText("Warranty on display models");
        assertEquals(string(R.string.success_qus_update1), clickForToast(sheet.findViewById(R.id.submit)));

        // After the reload, the edited question is row 0 even though it was third before.
        View edited = rows(topics(main, list)).get(0);
        assertEquals("Warranty on display models", text(edited, R.id.dforum_topic_title));
        // Only the title changed. The description keeps its stored text.
        assertEquals("Do display models carry the full warranty?", text(edited, R.id.dforum_topic_desc));
    }

    @Test
    public void anOwnQuestionIsDeletedWithItsReplies() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ListView list = openForum(main);
        tap(list, "Display models", R.id.topic_delete);
        // The confirm button of the dialog opened by the delete tap is clicked.
        assertEquals(string(R.string.success_qus_delete1), clickForToast(positive()));

        assertEquals(List.of("Refund without a receipt", "Shift swaps", "Angry customers"),
                texts(topics(main, list), R.id.dforum_topic_title));
        // No discussion_reply row with topic_id 2 remains, so deleting a question also removes its
        // replies from the store.
        assertNull(server.store.first("discussion_reply", "topic_id", "2"));
    }

    @Test
    public void questionsAndRepliesAreReportedAndReportsWithdrawn() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ListView list = openForum(main);
        tap(list, "Angry customers", R.id.topic_abuse_unabuse);
        assertEquals(string(R.string.success_qus_abuse_unabuse1), clickForToast(positive()));
        // The reload replaces the ListView, so the variable is reassigned to avoid reading the old
        // rows.
        list = topics(main, list);
        assertEquals(string(R.string.title_unabuse), text(row(list, R.id.dforum_topic_title, "Angry customers"), R.id.topic_abuse_unabuse));

        tap(list, "Shift swaps", R.id.topic_abuse_unabuse);
        // Withdrawing a report ends with a different toast, success_qus_abuse_unabuse2.
        assertEquals(string(R.string.success_qus_abuse_unabuse2), clickForToast(positive()));
        list = topics(main, list);
        assertEquals(string(R.string.title_abuse), text(row(list, R.id.dforum_topic_title, "Shift swaps"), R.id.topic_abuse_unabuse));

        ForumReplyActivity thread = openThread(main, row(list, R.id.dforum_topic_title, "Refund without a receipt"));
        // A thread reload swaps only the adapter, so this ListView reference stays valid after
        // changeThread.
        ListView replies = thread.findViewById(R.id.discussion_replies);
        String kirans = "The refund policy is in the reference materials.";
        // The reply is found by its text because the rows are not identified by any id here.
        row(replies, R.id.dforum_reply_topic_desc, kirans).findViewById(R.id.reply_abuse_unabuse).performClick();
        assertEquals(string(R.string.success_qus_abuse_unabuse1), changeThread(thread, positive()));
        assertEquals(string(R.string.title_unabuse), text(row(replies, R.id.dforum_reply_topic_desc, kirans), R.id.reply_abuse_unabuse));
    }

    @Test
    public void aThreadShowsItsRepliesAndTakesANewOne() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ForumReplyActivity thread = openThread(main, row(openForum(main), R.id.dforum_topic_title, "Angry customers"));
        // The thread screen repeats the question's title and author above the replies.
        assertEquals("Angry customers", ((TextView) thread.findViewById(R.id.dforum_topic_title)).getText().toString());
        assertEquals("Kiran Shah", ((TextView) thread.findViewById(R.id.dforum_user_name)).getText().toString());
        ListView replies = thread.findViewById(R.id.discussion_replies);
        List<View> rows = rows(replies);
        assertEquals(2, rows.size());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.reply_edit).getVisibility());
        // Reply rows use GONE for the edit button of another user's reply, while topic rows use
        // INVISIBLE.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.reply_edit).getVisibility());

        thread.findViewById(R.id.reply_topic).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.add_reply)).setText("  Stay calm and keep your voice low. ");
        assertEquals(string(R.string.success_qus_reply1), changeThread(thread, sheet.findViewById(R.id.reply_submit)));
        // The new reply is appended after the two existing ones.
        assertEquals(List.of("Listen first, then offer a refund or an exchange.", "Apologise and ask what went wrong.",
                "Stay calm and keep your voice low."), texts(replies, R.id.dforum_reply_topic_desc));
    }

    @Test
    public void anOwnReplyIsEditedAndDeleted() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ForumReplyActivity thread = openThread(main, row(openForum(main), R.id.dforum_topic_title, "Refund without a receipt"));
        ListView replies = thread.findViewById(R.id.discussion_replies);
        // Row 0 is the user's own reply, so its edit and delete buttons are present.
        rows(replies).get(0).findViewById(R.id.reply_edit).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.add_reply)).setText("Store credit only.");
        assertEquals(string(R.string.success_qus_reply_update1), changeThread(thread, sheet.findViewById(R.id.reply_submit)));
        // rows is called again because the reload set a new adapter, so the rows captured earlier
        // are stale.
        assertEquals("Store credit only.", text(rows(replies).get(0), R.id.dforum_reply_topic_desc));

        rows(replies).get(0).findViewById(R.id.reply_delete).performClick();
        // Deleting the user's own reply leaves the two replies from other users, in their order.
        assertEquals(string(R.string.success_qus_reply_delete1), changeThread(thread, positive()));
        assertEquals(List.of("The refund policy is in the reference materials.", "A refund to the original card needs the receipt."),
                texts(replies, R.id.dforum_reply_topic_desc));
    }

    @Test
    public void theSearchPagesByFiveAndOpensAThread() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        openForum(main);
        main.findViewById(R.id.search_all).performClick();
        ForumSearchActivity search = open(ForumSearchActivity.class, shadowOf(main).getNextStartedActivity());
        EditText text = search.findViewById(R.id.search_text);
        // the user taps the box to type (Robolectric keeps the activity's focus apart from the views')
        shadowOf(search).setCurrentFocus(text);
        text.setText("refund");
        // The first page holds five results, and load_more shows while more may follow.
        searchPage(search, R.id.search_submit);
        ListView results = search.findViewById(R.id.discussion_search);
        assertEquals(5, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.load_more).getVisibility());

        // The second page adds one result. Load more then hides and no_more shows.
        searchPage(search, R.id.load_more);
        // six entries: two questions and four replies
        assertEquals(List.of("Question", "Reply", "Reply", "Reply", "Question", "Reply"), texts(results, R.id.forum_type));
        assertEquals(View.GONE, search.findViewById(R.id.load_more).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_more).getVisibility());

        View last = rows(results).get(5);
        // Passes the row's view with position and id 5, as a tap on the sixth result would.
        results.performItemClick(last, 5, 5);
        Intent thread = shadowOf(search).getNextStartedActivity();
        assertEquals(ForumReplyActivity.class.getName(), thread.getComponent().getClassName());
        // The reply in the last result belongs to topic 1, and the thread screen is opened with
        // that id as a string extra.
        assertEquals("1", thread.getStringExtra("topic_id"));
    }

    @Test
    public void searchingAForumWithoutDiscussionsKeepsTheEmptyView() throws Exception {
        MainActivity main = signInToMain("asha", "Asha@2024");
        // Every topic of company 1 is removed from the store before the forum is opened, so its
        // first load is empty.
        for (JSONObject topic : server.store.where("discussion_topic", "company_id", "1")) {
            server.store.delete("discussion_topic", topic);
        }
        drawer(main);
        // The list view must exist before waiting for the load tasks. Otherwise there is nothing
        // to check yet.
        waitUntil(() -> main.findViewById(R.id.discussions) != null);
        waitForTasks();
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_view).getVisibility());
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.course_search).getActionView();
        search.setQuery("shift", false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_view).getVisibility());
        // Searching an empty forum keeps the error view and never sets an adapter.
        assertNull(((ListView) main.findViewById(R.id.discussions)).getAdapter());
    }

    @Test
    public void aFailedLoadIsFollowedByTheListOnTheNextResume() throws Exception {
        // A controller is kept instead of using signInToMain so that the test can pause and resume
        // the activity later. signIn's result is the intent the activity is built with.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, signIn(openLogin(), "asha", "Asha@2024")).setup();
        JSONObject asha = server.store.first("users", "user_id", "101");
        // Removing the user's row makes the forum load fail, and it ends with the
        // error_loading_forum1 toast.
        server.store.delete("users", asha);
        ShadowToast.reset();
        drawer(controller.get());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.error_loading_forum1), ShadowToast.getTextOfLatestToast());
        ListView list = controller.get().findViewById(R.id.discussions);
        // A failed load leaves the list without an adapter.
        assertNull(list.getAdapter());

        // The same JSON row is put back so that the next load succeeds.
        server.store.insert("users", asha);
        // Pausing and resuming triggers a new load into the same ListView, which then has all four
        // topics.
        controller.pause().resume();
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
    }
}
