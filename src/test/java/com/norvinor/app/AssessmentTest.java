/*
 * Runs the lesson quiz and final assessment flows end to end: opening a course, starting an
 * attempt from the summary dialog, answering each question type, and reading the result, with
 * scores and answers checked in server.store. AssessmentActivity shows one question per page.
 * Answers in progress sit in the app's sharedPrefs file under keys made of a type prefix,
 * offering, assessment and question, which several tests seed or inspect. The helpers chain from
 * sign-in to tapCourse or openLessons, then takeTest, then page or next. page and next return the
 * current question's view group, which must be fetched again after any tap that rebuilds it. Some
 * tests edit the store before sign-in to set the assessment window, the attempts used or the
 * question bank.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.stub.Store;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AssessmentTest extends AppTestCase {

    /**
     * Opens the preference file where answers in progress are kept, so tests can seed keys and
     * check what the quiz stored or removed.
     */
    private static SharedPreferences answers() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    /** The next screen of the given kind the app starts; others (the permission request) are passed over. */
    private static Intent nextStarted(Activity activity, Class<? extends Activity> kind) {
        // A one-element array lets the lambda keep the intent it took; each poll consumes one
        // started intent, so intents for other screens are dropped until the wanted kind comes.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(kind.getName()));
        return next[0];
    }

    private static String title(Dialog dialog) {
        TextView title = dialog.findViewById(R.id.alertTitle);
        // A dialog without an alertTitle view gives "", so callers can poll until a titled dialog
        // is up.
        return title == null ? "" : title.getText().toString();
    }

    /** Scrolls the course list to the offering's card and taps it. */
    private static void tapCourse(RecyclerView list, String offeringId) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The RecyclerView binds only cards near the visible area, so each position is
            // scrolled to and laid out before its view holder is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) card.findViewById(R.id.offering_id)).getText().toString().equals(offeringId)) {
                card.performClick();
                return;
            }
        }
        // Reached only when no card shows that offering id.
        fail("no card for " + offeringId);
    }

    /**
     * Signs Asha in and waits for the first sync. The server holds its reply until the main screen
     * is up: the reply sets the notice badge of the home menu, which the screen makes as it is shown.
     */
    private MainActivity signInAsAsha() {
        Intent next = signIn(openLogin(), "asha", "Asha@2024");
        MainActivity main;
        // The lock on server.store is held only while MainActivity is set up; once it is released
        // the held reply goes out and Home fills with cards.
        synchronized (server.store) {
            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        }
        RecyclerView home = main.findViewById(R.id.home_container);
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Home, then the course's lessons. */
    private MainActivity openLessons(String offeringId) {
        MainActivity main = signInAsAsha();
        tapCourse(main.findViewById(R.id.home_container), offeringId);
        // Waits for the lesson loading started by the card tap.
        waitForTasks();
        return main;
    }

    /** Taps "Take test" in the attempt dialog and opens the questions the app starts. */
    private static AssessmentActivity takeTest(Activity host) {
        // The summary is recognised by its take_test button, since another dialog may be showing
        // first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.take_test) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_test).performClick();
        return open(AssessmentActivity.class, nextStarted(host, AssessmentActivity.class));
    }

    /** The first final-assessment attempt of Customer Service Basics, from the lesson footer. */
    private AssessmentActivity startCustomerService() {
        MainActivity main = openLessons("1001");
        main.findViewById(R.id.assmt).performClick();
        return takeTest(main);
    }

    /** The views of the question on the page shown. */
    private static ViewGroup page(Activity quiz) {
        ListView list = quiz.findViewById(R.id.rowList);
        waitUntil(() -> list.getChildCount() > 0);
        // Only rowList's first child is read: the page's single question row.
        return list.getChildAt(0).findViewById(R.id.quiz_row);
    }

    private static ViewGroup next(Activity quiz) {
        quiz.findViewById(R.id.next).performClick();
        // Idling lets the following page be drawn before page() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return page(quiz);
    }

    private static TextView withText(View root, String text) {
        // Depth-first in child order: returns the first TextView whose text equals the given text,
        // or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The slot beside the match question's n-th left item (0-based). */
    private static TextView slot(ViewGroup question, int n) {
        // Child 1 of the question is the match table; left item n sits in row n + 1, skipping row
        // 0, and column 2 of that row is its drop slot.
        return (TextView) ((TableRow) ((TableLayout) question.getChildAt(1)).getChildAt(n + 1)).getChildAt(2);
    }

    /** Drops the option with that text on the slot, as the drag started by ChoiceTouchListener ends. */
    private static void drop(ViewGroup question, String option, TextView slot) {
        // The option's view goes in as the event's local state, as the drag started on it would
        // carry it.
        DragEvent event = DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, withText(question, option), null, null, null, null, false);
        slot.dispatchDragEvent(event);
    }

    private static void showAnswer(ViewGroup question) {
        // The question's last child is its show-answer button, which must be enabled before it is
        // tapped.
        View button = question.getChildAt(question.getChildCount() - 1);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private static int icon(TextView view, int side) {
        // side indexes getCompoundDrawables as 0 left, 1 top, 2 right, 3 bottom; the shadow gives
        // the resource id the icon was made from.
        return shadowOf(view.getCompoundDrawables()[side]).getCreatedFromResId();
    }

    private String answerOf(String question, String attempt) {
        // first() picks the first row matching question, attempt and user 101; optString gives ""
        // when it has no answer field.
        return server.store.first("quiz_answers", "question_id", question, "attempt_no", attempt, "user_id", "101").optString("answer");
    }

    @Test
    public void aLessonQuizShowsTheAnswersOfEveryQuestionType() {
        MainActivity main = openLessons("1001");
        ListView lessons = main.findViewById(R.id.lesson_list);
        waitUntil(() -> lessons.getChildCount() > 0);
        // Opens the first lesson, whose cyu button then starts the lesson quiz.
        lessons.performItemClick(lessons.getChildAt(0), 0, 0);
        waitForTasks();
        main.findViewById(R.id.cyu).performClick();
        AssessmentActivity quiz = open(AssessmentActivity.class, nextStarted(main, AssessmentActivity.class));

        // single choice: switching answers keeps only the last one
        ViewGroup rg = (ViewGroup) page(quiz).getChildAt(0);
        rg.getChildAt(2).performClick();
        rg.getChildAt(0).performClick();
        // Each tap is written to the preferences at once, here value 1 under the key ending in _1.
        assertEquals("1", answers().getString("MC_1001_6001_8001_1", null));
        assertFalse(answers().contains("MC_1001_6001_8001_2"));
        // In a lesson quiz, Next is refused with label_show_answer until the answer has been
        // shown, so page(quiz) below is still the same question.
        quiz.findViewById(R.id.next).performClick();
        assertEquals(quiz.getString(R.string.label_show_answer), ShadowToast.getTextOfLatestToast());
        showAnswer(page(quiz));
        // The chosen option now carries the correct icon on its right side.
        assertEquals(R.drawable.ic_correct, icon((TextView) rg.getChildAt(0), 2));
        assertEquals("Friendly and open.", ((TextView) rg.getChildAt(1)).getText().toString());

        // multiple choice: each tick rebuilds the row
        next(quiz).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again through page() after each tick, because the tap replaces its
        // views.
        page(quiz).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup multiple = page(quiz);
        showAnswer(multiple);
        assertEquals(R.drawable.ic_correct, icon((TextView) multiple.getChildAt(2), 2));
        assertEquals("Puts people at ease.", ((TextView) multiple.getChildAt(3)).getText().toString());

        // match: both phrases dropped on their situations
        ViewGroup match = next(quiz);
        drop(match, "Welcome!", slot(match, 0));
        drop(match, "Thank you for visiting!", slot(match, 1));
        // The pairing is saved under a key naming the question and a left item, with the dropped
        // option's id as the value.
        assertEquals("8034", answers().getString("MT_1001_6001_8003_8032", null));
        showAnswer(match);
        assertEquals(R.drawable.ic_correct, icon(slot(match, 0), 0));
        assertEquals(R.drawable.ic_correct, icon(slot(match, 1), 0));
        // Showing the answer also makes the question's hint text visible.
        assertTrue(withText(match, "Greet first.").isShown());

        // fill in the blank, checked without regard to case
        ViewGroup blank = next(quiz);
        ((EditText) blank.getChildAt(0)).setText("Smile");
        showAnswer(blank);
        // For a blank, the correct icon sits at the start of the field.
        assertEquals(R.drawable.ic_correct, icon((TextView) blank.getChildAt(0), 0));
        assertEquals("A smile sets the tone.", ((TextView) blank.getChildAt(2)).getText().toString());
        quiz.findViewById(R.id.next).performClick();
        // After the last question, Next closes the quiz instead of starting a result screen.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void anAssessmentOnlyCourseStartsFromHomeAndAFreeTextAnswerAwaitsReview() throws Exception {
        // the assessment window is open now
        server.store.first("course_offering", "offering_id", "1004")
                .put("assmt_startdate", Store.time(LocalDateTime.now().minusDays(1)))
                .put("assmt_enddate", Store.time(LocalDateTime.now().plusDays(1)));
        // With the window set above, from yesterday to tomorrow through Store.time, the course's
        // test can open from Home.
        MainActivity main = signInAsAsha();
        tapCourse(main.findViewById(R.id.home_container), "1004");
        // For this course the card tap goes straight to the attempt summary, not to lessons.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.take_test) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) summary.findViewById(R.id.current_attempt)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.total_attempts)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.no_of_qs)).getText().toString());
        assertEquals("5", ((TextView) summary.findViewById(R.id.time)).getText().toString());
        AssessmentActivity quiz = takeTest(main);
        // Starting the attempt already stores a quiz_score row with score 0, before any answer is
        // sent.
        assertEquals("0", server.store.first("quiz_score", "offering_id", "1004", "attempt_no", "1").getString("score"));

        ((ViewGroup) page(quiz).getChildAt(0)).getChildAt(0).performClick();
        ((EditText) next(quiz).getChildAt(0)).setText("I would tell my manager, then step back.");
        // Submitting asks for confirmation first; its positive button sends the answers.
        quiz.findViewById(R.id.submit_assessment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ResultActivity result = open(ResultActivity.class, nextStarted(quiz, ResultActivity.class));

        // With a free-text answer the assignment result becomes "awaited", and the text is stored
        // as typed for review.
        assertEquals("awaited", server.store.first("course_assignment", "offering_id", "1004", "user_id", "101").getString("result"));
        assertEquals("I would tell my manager, then step back.", answerOf("7302", "1"));
        // No percentage is shown while the result awaits review.
        assertEquals(View.GONE, result.findViewById(R.id.tv_perecentage).getVisibility());
        assertEquals(result.getString(R.string.label_awaited_status1), ((TextView) result.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void noAttemptStartsOnceAllAreUsed() throws Exception {
        // two attempts started and left unsubmitted
        for (String attempt : new String[]{"1", "2"}) {
            // Rows for attempts 1 and 2 use up both attempts the summary offers for this course.
            server.store.insert("quiz_score", new JSONObject().put("offering_id", "1004").put("assessment_id", "5004")
                    .put("user_id", "101").put("attempt_no", attempt).put("score", "0").put("passing_score", "50")
                    .put("last_updated_ts", Store.time(LocalDateTime.now())));
        }
        MainActivity main = signInAsAsha();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_courses, 0);
        waitForTasks();
        tapCourse(main.findViewById(R.id.main_container), "1004");
        // Polls until a titled dialog is up.
        waitUntil(() -> !title(ShadowDialog.getLatestDialog()).isEmpty());
        assertEquals(main.getString(R.string.attempts_exhausted), title(ShadowDialog.getLatestDialog()));
        // No third row is created, so the refusal comes before any attempt is recorded.
        assertEquals(2, server.store.where("quiz_score", "offering_id", "1004").size());
    }

    @Test
    public void aPaperThatCannotBeFetchedStartsNoAttempt() throws Exception {
        // a question of the paper is gone from the bank, so the server cannot send the paper
        server.store.delete("question_bank", server.store.first("question_bank", "question_id", "7302"));
        MainActivity main = signInAsAsha();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_courses, 0);
        waitForTasks();
        tapCourse(main.findViewById(R.id.main_container), "1004");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.take_test) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_test).performClick();
        // Lets the paper request fail and its outcome reach the main thread.
        waitForTasks();

        assertEquals(main.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
        // The failed fetch leaves no quiz_score row, so no attempt is used up.
        assertTrue(server.store.where("quiz_score", "offering_id", "1004").isEmpty());
        // Drains every started intent; none may be AssessmentActivity.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(main, AssessmentActivity.class), started.getComponent());
        }
    }

    @Test
    public void answersSubmittedByTheLastNextAreScoredByTheServer() throws Exception {
        // a survey answer waits in the same file
        answers().edit().putString("qt2_12_5_3", "3").commit();
        MainActivity main = openLessons("1001");
        main.findViewById(R.id.assmt).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.take_test) != null);
        // This paper has five questions.
        assertEquals("5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_of_qs)).getText().toString());
        AssessmentActivity quiz = takeTest(main);

        ((ViewGroup) page(quiz).getChildAt(0)).getChildAt(0).performClick();
        ViewGroup multiple = next(quiz);
        multiple.getChildAt(0).performClick();
        multiple.getChildAt(1).performClick();
        ViewGroup match = next(quiz);
        drop(match, "Stay calm and apologise", slot(match, 0));
        drop(match, "Explain step by step", slot(match, 1));
        // Three drops fill all three slots of the match question.
        drop(match, "Thank them", slot(match, 2));
        ((EditText) next(quiz).getChildAt(0)).setText("Welcome");
        ((EditText) next(quiz).getChildAt(0)).setText("12, or sooner");
        // On the last page Next submits the attempt, with the same confirmation as the submit
        // button.
        quiz.findViewById(R.id.next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ResultActivity result = open(ResultActivity.class, nextStarted(quiz, ResultActivity.class));

        // four of five questions right, two marks each
        assertEquals("80", server.store.first("quiz_score", "offering_id", "1001", "attempt_no", "1").getString("score"));
        // Match answers are sent as itemId-optionId pairs joined by underscores, in slot order.
        assertEquals("7031-7034_7032-7035_7033-7036", answerOf("7003", "1"));
        // The short answer earns 0 marks but is kept as typed; 4 right × 2 marks gives 8 of 10,
        // hence the score of 80.
        assertEquals("0", server.store.first("quiz_answers", "question_id", "7005").optString("marks"));
        assertEquals("12, or sooner", answerOf("7005", "1"));
        JSONObject assignment = server.store.first("course_assignment", "offering_id", "1001", "user_id", "101");
        assertEquals("complete", assignment.optString("result"));
        // The reply marks the assignment complete with 50 completion points, and the session's
        // total then reads 90.
        assertEquals("50", assignment.optString("completion_points"));
        assertEquals("90", new LoginManager(result).getTotalCompletionPoints());
        // the assignment stored from the reply keeps its score for the completed-course list
        for (HashMap<String, String> course : new DatabaseHelper(result).getCompletedCourses("101")) {
            // Only the row for offering 1001 among the completed courses is checked.
            if (course.get("offering_id").equals("1001")) {
                assertEquals("80", course.get("score"));
            }
        }
        // The score shows with a percent sign, together with the congratulations label.
        assertEquals("80%", ((TextView) result.findViewById(R.id.tv_perecentage)).getText().toString());
        assertEquals(result.getString(R.string.label_congrats), ((TextView) result.findViewById(R.id.text1)).getText().toString());

        result.findViewById(R.id.goto_home).performClick();
        Intent home = nextStarted(result, MainActivity.class);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home starts MainActivity with move_main_course set to true.
        assertTrue(home.getBooleanExtra("move_main_course", false));
    }

    @Test
    public void theAttemptIsSubmittedWhenTimeRunsOut() throws Exception {
        AssessmentActivity quiz = startCustomerService();
        ((ViewGroup) page(quiz).getChildAt(0)).getChildAt(0).performClick();
        // Advancing the main looper's clock by ten minutes lets the attempt's timer run out while
        // the screen is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        ResultActivity result = open(ResultActivity.class, nextStarted(quiz, ResultActivity.class));

        List<JSONObject> sent = server.store.where("quiz_answers", "offering_id", "1001", "attempt_no", "1");
        // All five questions are sent, answered or not.
        assertEquals(5, sent.size());
        assertEquals("1", answerOf("7001", "1"));
        // An unanswered question goes out with an empty answer and a time of 00:00:00.
        assertEquals("", answerOf("7004", "1"));
        assertEquals("00:00:00", server.store.first("quiz_answers", "question_id", "7004").optString("time"));
        // one of five right: a first attempt that failed leaves the course open
        assertEquals("20", server.store.first("quiz_score", "offering_id", "1001", "attempt_no", "1").optString("score"));
        // One right of five gives 20, shown as 20% with msg_try_again_assmnt.
        assertEquals("20%", ((TextView) result.findViewById(R.id.tv_perecentage)).getText().toString());
        assertEquals(result.getString(R.string.msg_try_again_assmnt), ((TextView) result.findViewById(R.id.text2)).getText().toString());

        // the timer blinking through the last ten seconds stops with the screen
        assertTrue(quiz.isFinishing());
        // Destroys the finishing activity through the instrumentation, as the system would once it
        // is gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(quiz);
        TextView timer = quiz.findViewById(R.id.timer);
        shadowOf(Looper.getMainLooper()).idle();
        // Visibility is captured after destruction and compared after a one-second wait; a blink
        // still running would have changed it.
        int shown = timer.getVisibility();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, timer.getVisibility());
    }

    @Test
    public void theReportIconShowsTheLastScore() throws Exception {
        // Seeds a failed earlier attempt: score 40 against a passing score of 60.
        server.store.insert("quiz_score", new JSONObject().put("offering_id", "1001").put("assessment_id", "5001")
                .put("user_id", "101").put("attempt_no", "1").put("score", "40").put("passing_score", "60")
                .put("last_updated_ts", Store.time(LocalDateTime.now())));
        MainActivity main = openLessons("1001");
        main.findViewById(R.id.assmt_report).performClick();
        Intent report = nextStarted(main, ResultActivity.class);
        // The report icon marks its intent with report set to Y.
        assertEquals("Y", report.getStringExtra("report"));
        ResultActivity result = open(ResultActivity.class, report);
        assertEquals("40%", ((TextView) result.findViewById(R.id.tv_perecentage)).getText().toString());
        // A score of 40, below the pass mark of 60, gives label_unsuccess_attempt.
        assertEquals(result.getString(R.string.label_unsuccess_attempt), ((TextView) result.findViewById(R.id.text1)).getText().toString());

        while (shadowOf(result).getNextStartedActivity() != null) {
            // screens started before this one
        }
        result.findViewById(R.id.goto_home).performClick();
        // In report mode goto_home only finishes the screen; the drained queue shows it starts
        // nothing.
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void answersOfAnEarlierAttemptDoNotCarryIntoTheNext() {
        // left by an attempt the app never finished
        answers().edit().putString("MC_1001_5001_7001_2", "2").putString("FIB_1001_5001_7004_1", "welcome")
                .putString("SQ_1001_5001_7005_0", "24").putString("TIMER_1001_5001_7001", "30").commit();
        AssessmentActivity quiz = startCustomerService();
        // Starting the attempt removes every key left for offering 1001 and assessment 5001, the
        // timer key included.
        assertTrue(leftFor1001().isEmpty());

        ((ViewGroup) page(quiz).getChildAt(0)).getChildAt(0).performClick();
        next(quiz);
        // Answering and moving on writes the attempt's keys again.
        assertFalse(leftFor1001().isEmpty());
        // Back asks to leave; confirming finishes the quiz and deletes the attempt's keys.
        quiz.findViewById(R.id.back_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiz.isFinishing());
        assertTrue(leftFor1001().isEmpty());
    }

    private static List<String> leftFor1001() {
        // Copies the key set into a list owned here, so removeIf does not touch the map returned
        // by getAll; keys of any prefix are kept if they name offering 1001 and assessment 5001.
        List<String> keys = new ArrayList<>(answers().getAll().keySet());
        keys.removeIf(key -> !key.contains("_1001_5001_"));
        return keys;
    }
}
