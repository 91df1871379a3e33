/*
 * Robolectric tests of surveys: which open surveys are listed, how each of the three layouts walks
 * through its questions, validation and navigation, and what is stored on submit or dropped on
 * abandon. take opens a survey from the list, going through SurveyMessageActivity when that is the
 * screen started, then waits for the question list. The other helpers reach answer widgets by
 * position: answers scrolls one question of the row list into view, groupAnswers reads the nested
 * list of the page's group, and rank and others reach inside a question. Answers in progress live
 * in the sharedPrefs preferences, while assertStored checks the submitted record in the server's
 * store.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SurveyTest extends AppTestCase {

    /** Signs asha in and opens the survey list from the drawer. */
    private static ListView surveyList() {
        // Waits for Home to list its courses, a sign that the first sync is done, before leaving
        // Home for the survey list.
        MainActivity main = signInToMain("asha", "Asha@2024");
        RecyclerView home = main.findViewById(R.id.home_container);
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_survey, 0);
        return surveys(main);
    }

    private static ListView surveys(MainActivity main) {
        // Waits until the survey list has laid out at least one child, since titles and tap read
        // child views rather than the adapter.
        waitUntil(() -> main.findViewById(R.id.surveys) instanceof ListView && ((ListView) main.findViewById(R.id.surveys)).getChildCount() > 0);
        return main.findViewById(R.id.surveys);
    }

    /** Leaves the survey by Back and confirms. */
    private static void abandon(SurveyActivity survey) {
        // Back asks for confirmation. The positive button leaves the survey, and idling runs what
        // that posts.
        survey.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only laid-out children are read, so titles scrolled out of view would be missed.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the survey in the list and returns the screen it starts. */
    private static Intent tap(ListView list, String title) {
        // The position counts from the first child, which matches the adapter position only while
        // the list is unscrolled.
        int position = titles(list).indexOf(title);
        // The loop body is empty: each getNextStartedActivity call removes one intent, until the
        // queue is empty.
        while (shadowOf((MainActivity) list.getContext()).getNextStartedActivity() != null) {
            // screens started before the tap (Home's permission request) are not its result
        }
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
    }

    /** Opens the survey from the list, through its welcome message when it has one. */
    private static SurveyActivity take(String title) {
        Intent next = tap(surveyList(), title);
        // Surveys with a welcome message start SurveyMessageActivity first, and its command button
        // then starts the questions screen.
        if (next.getComponent().getClassName().equals(SurveyMessageActivity.class.getName())) {
            SurveyMessageActivity welcome = open(SurveyMessageActivity.class, next);
            welcome.findViewById(R.id.btn_command).performClick();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        SurveyActivity survey = open(SurveyActivity.class, next);
        // Waits for the first question row to be laid out before any answer widget is read.
        waitUntil(() -> ((ListView) survey.findViewById(R.id.rowList)).getChildCount() > 0);
        return survey;
    }

    /** The answer widgets of the question at the position of the list, scrolled into view. */
    private static ViewGroup answers(SurveyActivity survey, int position) {
        ListView list = survey.findViewById(R.id.rowList);
        // setSelection brings the position into view, and idling lays it out, so the child index
        // is the position minus the first visible one.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.quiz_row);
    }

    /** The answer widgets of question i of the group on the page. */
    private static ViewGroup groupAnswers(SurveyActivity survey, int i) {
        // Child 0 is the page's single row, and its nested list holds the group's questions in
        // order.
        ViewGroup questions = ((ListView) survey.findViewById(R.id.rowList)).getChildAt(0).findViewById(R.id.list);
        return questions.getChildAt(i).findViewById(R.id.quiz_row);
    }

    private static void click(SurveyActivity survey, int button) {
        survey.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rank field or spinner (column 0) of option row i of a ranking question. */
    private static View rank(ViewGroup answers, int table, int i) {
        // table picks which TableLayout inside the question is used. The first cell of each option
        // row is an EditText in the single survey and a Spinner in the all-on-one-page survey.
        return ((TableRow) ((TableLayout) answers.getChildAt(table)).getChildAt(i)).getChildAt(0);
    }

    private static EditText others(ViewGroup answers) {
        // The others field sits next to the answer widgets, inside their parent view, not among
        // them.
        return ((View) answers.getParent()).findViewById(R.id.text_others);
    }

    /** Submits and confirms. */
    private static void submit(SurveyActivity survey) {
        // Confirms the submit dialog, then waits for either outcome: the screen finishing, or the
        // screen starting its end message.
        click(survey, R.id.survey_submit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> survey.isFinishing() || shadowOf(survey).peekNextStartedActivity() != null);
    }

    /** Checks that the stand-in stored exactly these answers of asha for the survey. */
    private void assertStored(String survey, String... keysAndValues) throws Exception {
        // The two key/value pairs select the record of user 101 for this survey.
        JSONObject answers = server.store.first("survey_answers", "user_id", "101", "survey_id", survey).getJSONObject("answers");
        // The key count must match too, so an extra stored answer also fails the check.
        assertEquals(keysAndValues.length / 2, answers.length());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], answers.getString(keysAndValues[i]));
        }
    }

    private static SharedPreferences answersKept() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void theListShowsTheOpenSurveysAndLeadsToTheWelcomeOrTheQuestions() {
        ListView list = surveyList();
        // survey 4 is for another group, survey 5 was answered
        assertEquals(List.of("Store visit feedback", "Training feedback", "Team climate"), titles(list));
        // A survey with a welcome message starts SurveyMessageActivity, with command start and the
        // message as extras.
        Intent welcome = tap(list, "Store visit feedback");
        assertEquals(SurveyMessageActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("start", welcome.getStringExtra("command"));
        assertEquals("Welcome! This survey takes two minutes.", welcome.getStringExtra("welcome_msg"));
        // A survey without one goes straight to SurveyActivity, with its layout passed as
        // survey_format.
        Intent questions = tap(list, "Training feedback");
        assertEquals(SurveyActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals("all", questions.getStringExtra("survey_format"));
    }

    @Test
    public void aSingleSurveyGoesQuestionByQuestionToItsEndMessage() throws Exception {
        SurveyActivity survey = take("Store visit feedback");
        // On the first question there is nowhere to go back to, so prev is invisible.
        assertEquals(View.INVISIBLE, survey.findViewById(R.id.prev).getVisibility());
        ((EditText) answers(survey, 0).getChildAt(0)).setText("Friendly staff");
        // This survey shows one question at a time, so after next the new question again sits at
        // list position 0.
        click(survey, R.id.next);
        ViewGroup radio = (ViewGroup) answers(survey, 0).getChildAt(0);
        // Picks the third radio option, the one that brings up the others field filled in on the
        // next line.
        radio.getChildAt(2).performClick();
        others(answers(survey, 0)).setText("Radio");
        click(survey, R.id.next);
        // rank by tap: Service 1, Price 2, then reset and move on
        rank(answers(survey, 0), 1, 1).performClick();
        // Each tap gives the next free rank, so row 0, tapped second, reads 2.
        rank(answers(survey, 0), 1, 0).performClick();
        assertEquals("2", ((EditText) rank(answers(survey, 0), 1, 0)).getText().toString());
        // Child 0 of the question resets its ranks before moving on.
        answers(survey, 0).getChildAt(0).performClick();
        click(survey, R.id.next);
        // Going back shows the ranking as it was left, so the reset is kept and the earlier taps
        // are gone.
        click(survey, R.id.prev);
        assertEquals("", ((EditText) rank(answers(survey, 0), 1, 1)).getText().toString());
        // The final ranking taps row 2 and then row 0, stored as ranks 1 and 2 in the check below.
        rank(answers(survey, 0), 1, 2).performClick();
        rank(answers(survey, 0), 1, 0).performClick();
        click(survey, R.id.next);
        // On the last question, submit is shown in place of next.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.survey_submit).getVisibility());
        ((SeekBar) answers(survey, 0).getChildAt(0)).setProgress(4);
        submit(survey);

        // This survey has an end message, so submitting starts SurveyMessageActivity with command
        // end instead of only finishing.
        Intent end = shadowOf(survey).getNextStartedActivity();
        assertEquals(SurveyMessageActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("end", end.getStringExtra("command"));
        assertEquals("Thank you for your feedback.", end.getStringExtra("end_msg"));
        assertStored("1", "qt15_1_101_0", "Friendly staff", "qt2_1_102_1003", "others", "qt2_1_102_text", "Radio",
                "qt7_1_103_1006", "1", "qt7_1_103_1004", "2", "qt8_1_104_0", "4");
        // Submitting clears every answer kept in progress.
        assertTrue(answersKept().getAll().isEmpty());
        Intent list = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("survey", true);
        // The answered survey drops out of the list when it is opened again.
        assertFalse(titles(surveys(open(MainActivity.class, list))).contains("Store visit feedback"));
    }

    @Test
    public void anAllSurveyShowsEveryQuestionOnOnePage() throws Exception {
        SurveyActivity survey = take("Training feedback");
        // Picks entry 2 of the first question's spinner, stored as its text.
        choose((Spinner) answers(survey, 0).getChildAt(0), 2);
        ViewGroup topics = answers(survey, 1);
        // Child 2 is the others option; its text goes to the others field next to the question.
        topics.getChildAt(2).performClick();
        others(topics).setText("Store tours");
        // a regular topic keeps the "others" text
        topics.getChildAt(0).performClick();
        // The others field stays shown, and both the others choice and the regular topic are
        // stored, with the text.
        assertEquals(View.VISIBLE, others(answers(survey, 1)).getVisibility());
        ((EditText) answers(survey, 2).getChildAt(0)).setText("More role play");
        // rank 1 given to Videos and taken back is free for Reading
        ViewGroup formats = answers(survey, 3);
        // Spinner position equals rank. Row 0 takes 1 and then 0 (no rank), row 1 takes the freed
        // 1, and row 0 ends with 2.
        choose((Spinner) rank(formats, 0, 0), 1);
        choose((Spinner) rank(formats, 0, 0), 0);
        choose((Spinner) rank(formats, 0, 1), 1);
        choose((Spinner) rank(formats, 0, 0), 2);
        ((SeekBar) answers(survey, 4).getChildAt(0)).setProgress(5);
        submit(survey);

        // This survey has no end message, so it finishes with a toast instead.
        assertTrue(survey.isFinishing());
        assertEquals(survey.getString(R.string.label_survey_submitted), ShadowToast.getTextOfLatestToast());
        assertStored("12", "qt3_12_121_0", "Product Knowledge", "qt4_12_122_1206", "others", "qt4_12_122_1204", "1204",
                "qt4_12_122_text", "Store tours", "qt15_12_123_0", "More role play", "qt6_12_124_1207", "2",
                "qt6_12_124_1208", "1", "qt8_12_125_0", "5");
    }

    @Test
    public void aGroupSurveyShowsAGroupAPage() throws Exception {
        SurveyActivity survey = take("Team climate");
        // survey_group shows the title of the group on the current page.
        assertEquals("About you", ((TextView) survey.findViewById(R.id.survey_group)).getText().toString());
        ((ViewGroup) groupAnswers(survey, 0).getChildAt(0)).getChildAt(2).performClick();
        others(groupAnswers(survey, 0)).setText("Trainer");
        ((EditText) groupAnswers(survey, 1).getChildAt(0)).setText("8");
        // Moves to the second group, so groupAnswers now reads that group's questions.
        click(survey, R.id.next);
        assertEquals("Your team", ((TextView) survey.findViewById(R.id.survey_group)).getText().toString());
        groupAnswers(survey, 0).getChildAt(0).performClick();
        ((SeekBar) groupAnswers(survey, 1).getChildAt(0)).setProgress(3);
        submit(survey);

        // The group survey ends on its own end message.
        assertEquals("Thanks for taking part.", shadowOf(survey).getNextStartedActivity().getStringExtra("end_msg"));
        assertStored("3", "qt2_3_131_1303", "others", "qt2_3_131_text", "Trainer", "qt15_3_132_0", "8",
                "qt4_3_133_1304", "1304", "qt8_3_134_0", "3");
    }

    @Test
    public void aSurveyWithAnEndDateInAnotherFormIsListedWithTheOthers() throws Exception {
        // Only the format of survey 12's end date changes, and the listed titles must be the same
        // as without the change.
        server.store.first("survey_assignment", "survey_id", "12").put("end_date", "31/12/2099");
        assertEquals(List.of("Store visit feedback", "Training feedback", "Team climate"), titles(surveyList()));
    }

    @Test
    public void goingBackToTheFirstGroupShowsNextAgainInsteadOfSubmit() {
        SurveyActivity survey = take("Team climate");
        ((ViewGroup) groupAnswers(survey, 0).getChildAt(0)).getChildAt(2).performClick();
        others(groupAnswers(survey, 0)).setText("Trainer");
        ((EditText) groupAnswers(survey, 1).getChildAt(0)).setText("8");
        click(survey, R.id.next);
        // prev from the second group returns to the first group.
        click(survey, R.id.prev);
        assertEquals("About you", ((TextView) survey.findViewById(R.id.survey_group)).getText().toString());
        // the second group's mandatory questions cannot be skipped by submitting from the first
        assertEquals(View.VISIBLE, survey.findViewById(R.id.next).getVisibility());
        assertEquals(View.INVISIBLE, survey.findViewById(R.id.survey_submit).getVisibility());
    }

    @Test
    public void aMandatoryQuestionMustBeAnsweredBeforeMovingOn() {
        SurveyActivity survey = take("Store visit feedback");
        click(survey, R.id.next);
        // With question 1 left empty, next shows the answer prompt and stays on question 1, so
        // prev stays hidden.
        assertEquals(survey.getString(R.string.label_answer_survey), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, survey.findViewById(R.id.prev).getVisibility());
    }

    @Test
    public void abandoningASurveyDiscardsItsAnswersAndKeepsThoseOfAnother() {
        // Seeds a kept answer of survey 12 before survey 1 is opened and abandoned.
        answersKept().edit().putString("qt15_12_123_0", "Half written").commit();
        SurveyActivity survey = take("Store visit feedback");
        ((EditText) answers(survey, 0).getChildAt(0)).setText("Friendly staff");
        abandon(survey);

        // Abandoning returns to MainActivity with the survey extra, which opens the survey list.
        Intent list = shadowOf(survey).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("survey", false));
        // survey 1's keys do not take those of survey 12 along
        assertEquals("{qt15_12_123_0=Half written}", answersKept().getAll().toString());
        // Nothing is sent to the server for the abandoned survey.
        assertNull(server.store.first("survey_answers", "user_id", "101", "survey_id", "1"));
    }
}
