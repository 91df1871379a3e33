/*
 * Robolectric tests for the home screen of MainActivity: the course cards, the points badge, the
 * notice bell and toolbar items, the progress, statistics and achievement dialogs, the
 * leaderboard, and the checks made when a course card is tapped. Several tests edit server.store
 * before signing in, so the first sync already reflects the change. courses waits for cards and
 * then lays the list out so card can search its child views. tile and row read list rows from
 * dialogs through the adapter.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Fragments.AnnouncementsFragment;
import com.norvinor.app.Fragments.LessonFragment;
import com.norvinor.app.Fragments.SurveyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

    private static RecyclerView courses(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.home_container);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A fixed 1080 by 8000 pixel layout makes every card a child view, because card scans
        // children rather than adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The card of the named course. */
    private static View card(RecyclerView list, String course) {
        // Only laid-out children are searched, so callers must pass a list from courses.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (text(card, R.id.course_name).equals(course)) {
                return card;
            }
        }
        throw new AssertionError("no card for " + course);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a home tile and returns the dialog it opens once its list has been filled. */
    private static Dialog tile(MainActivity main, int tile, int list) {
        main.findViewById(tile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list is filled after it opens, so the test waits for an adapter.
        ListView rows = dialog.findViewById(list);
        waitUntil(() -> rows.getAdapter() != null);
        return dialog;
    }

    private static View row(Dialog dialog, int list, int position) {
        ListView rows = dialog.findViewById(list);
        // A null convertView makes the adapter build the row for the position without the dialog
        // being laid out.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Taps an assessment course and returns the attempt number the dialog its sync opens offers. */
    private static String attemptOffered(View card) {
        card.performClick();
        // The wait ends once the latest dialog holds a current_attempt view, and the number is
        // then read from its decor view.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.current_attempt) != null);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.current_attempt);
    }

    @Test
    public void theCourseListShowsProgressAndMarksOnlyAssessmentCourses() {
        RecyclerView list = courses(signInToMain("asha", "Asha@2024"));
        assertEquals(5, list.getAdapter().getItemCount());
        // An active course shows its progress as "N% complete". A course without content shows the
        // fixed text instead.
        assertEquals("11% complete", text(card(list, "Customer Service Basics"), R.id.progressValue));
        assertEquals("No contents yet", text(card(list, "Compliance Quiz"), R.id.progressValue));

        // a card that showed the assessment label loses it when it is bound to another course
        RecyclerView.ViewHolder holder = list.getChildViewHolder(card(list, "Compliance Quiz"));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.assmt_course).getVisibility());
        int other = list.getChildAdapterPosition(card(list, "Sales Skills"));
        list.getAdapter().bindViewHolder(holder, other);
        // Binding must hide the assessment label again. A holder that keeps VISIBLE from its last
        // course fails here.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.assmt_course).getVisibility());
    }

    @Test
    public void withoutActiveCoursesTheListShowsCompletedOnesWithTheirScore() throws Exception {
        // Offering 1002's end date is moved into the past before this user signs in.
        server.store.first("course_offering", "offering_id", "1002").put("end_date", "2020-01-31");
        RecyclerView list = courses(signInToMain("kiran", "Kiran@2024"));
        // Only the completed course remains on the list, and it shows its score instead of
        // progress.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("90% Score", text(card(list, "Product Knowledge"), R.id.progressValue));
    }

    @Test
    public void thePointsBadgeOpensTheCompletionPoints() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        courses(main);
        // The badge shows the user's point total, and the dialog below repeats it per completed
        // course.
        assertEquals("40", text(main.findViewById(R.id.points_layout), R.id.points));
        main.findViewById(R.id.points_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations! You have earned 40 points.", text(dialog.getWindow().getDecorView(), R.id.complete_points));
        assertEquals(1, ((ListView) dialog.findViewById(R.id.course_completion)).getAdapter().getCount());
        View row = row(dialog, R.id.course_completion, 0);
        assertEquals("Product Knowledge", text(row, R.id.cc_course_name));
        assertEquals("40", text(row, R.id.cc_completion_points));
    }

    @Test
    public void theNoticeBellCountsUnreadNoticesAndTheToolbarOpensNoticesAndSurveys() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        courses(main);
        NavigationView drawer = main.findViewById(R.id.navigationView);
        // the first sync brings the notice board
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The bell is the action view of the notices item, and its count is the number of unread
        // notices.
        View bell = toolbar.getMenu().findItem(R.id.notices).getActionView();
        assertEquals("2", text(bell, R.id.notice_count));

        bell.performClick();
        waitForTasks();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AnnouncementsFragment);
        // Returns to Home through the drawer before the survey item is clicked on the options
        // menu.
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        waitForTasks();
        shadowOf(main).clickMenuItem(R.id.survey);
        waitForTasks();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SurveyFragment);
    }

    @Test
    public void theProgressDialogLeadsToTheTopThreeWithATie() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        courses(main);
        // The dialog's list has the same id as the home tile that opens it.
        Dialog dialog = tile(main, R.id.course_progress, R.id.course_progress);
        View quiz = row(dialog, R.id.course_progress, 3);
        assertEquals("Compliance Quiz", text(quiz, R.id.cp_course_name));
        assertEquals("No contents yet", text(quiz, R.id.cp_course_view));
        // A course without content shows fixed texts in both of its columns.
        assertEquals("Not applicable", text(quiz, R.id.cp_compl_participants));
        View product = row(dialog, R.id.course_progress, 1);
        assertEquals("Product Knowledge", text(product, R.id.cp_course_name));
        assertEquals("100%", text(product, R.id.cp_course_view));
        assertEquals("100%", text(product, R.id.cp_compl_participants));

        product.findViewById(R.id.cp_top_performers).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The top performers button passes the row's offering_id as a string extra.
        assertEquals("1002", intent.getStringExtra("offering_id"));
        Leaderboard board = open(Leaderboard.class, intent);
        View ranks = board.getWindow().getDecorView();
        // Scores load after the leaderboard opens, so the test waits for the first one to be
        // non-empty.
        waitUntil(() -> text(ranks, R.id.leader_score).length() > 0);
        assertEquals("Kiran Shah", text(ranks, R.id.leader_name));
        assertEquals("90", text(ranks, R.id.leader_score));
        // Users tied for second place are shown as "Multiple" with their shared score.
        assertEquals("Multiple", text(ranks, R.id.leader_name2));
        assertEquals("85", text(ranks, R.id.leader_score2));
        assertEquals("Neha Iyer", text(ranks, R.id.leader_name3));
        assertEquals("70", text(ranks, R.id.leader_score3));

        board.findViewById(R.id.leader_name2).performClick();
        // Tapping the "Multiple" entry opens a dialog that lists the tied users.
        ListView tied = ShadowDialog.getLatestDialog().findViewById(R.id.multiple_users);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tied.getAdapter().getCount(); i++) {
            names.add(text(tied.getAdapter().getView(i, null, tied), R.id.user_name));
        }
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), names);
    }

    @Test
    public void theStatisticsChartCountsIncompleteCompletedAndActiveCourses() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        courses(main);
        main.findViewById(R.id.course_stats).performClick();
        HorizontalBarChart chart = ShadowDialog.getLatestDialog().findViewById(R.id.course_stats);
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : ((BarDataSet) chart.getData().getDataSets().get(0)).getEntries()) {
            values.add(entry.getY());
        }
        // Entry values in set order: one incomplete, one completed and five active courses,
        // following the test name.
        assertEquals(List.of(1f, 1f, 5f), values);
    }

    @Test
    public void achievementsShowTheBadgeEarnedAndOpenItLarge() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        courses(main);
        Dialog dialog = tile(main, R.id.achievement, R.id.achievements);
        assertEquals(1, ((ListView) dialog.findViewById(R.id.achievements)).getAdapter().getCount());
        View badges = row(dialog, R.id.achievements, 0);
        assertEquals("Gold", text(badges, R.id.grade_name));
        assertEquals("Product Knowledge", text(badges, R.id.ach_course_name));
        // With a single badge, the row's second badge layout is GONE.
        assertEquals(View.GONE, badges.findViewById(R.id.parent_achv_layout1).getVisibility());

        badges.findViewById(R.id.parent_achv_layout).performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        assertEquals("Gold", text(large.getWindow().getDecorView(), R.id.view_ach_grade_name));
    }

    @Test
    public void aCourseWithAnUnattemptedPrerequisiteTellsWhichToTakeFirst() throws Exception {
        // Clearing the result of offering 1003 for user 101 leaves that prerequisite unattempted.
        server.store.first("course_assignment", "offering_id", "1003", "user_id", "101").put("result", JSONObject.NULL);
        MainActivity main = signInToMain("asha", "Asha@2024");
        RecyclerView list = courses(main);
        card(list, "Advanced Negotiation").performClick();
        // The toast is read without waiting, so the check runs on the tap itself and names the
        // course to take first.
        assertEquals("Please complete these courses of the learning path first: Workplace Safety", ShadowToast.getTextOfLatestToast());

        // A course without an unmet prerequisite opens its lessons as usual.
        card(list, "Customer Service Basics").performClick();
        waitForTasks();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LessonFragment);
    }

    @Test
    public void aSecondTapDoesNotBringBackAnAttemptTheServerDropped() throws Exception {
        // A stored attempt 1 for offering 1004 makes the dialog offer attempt 2.
        JSONObject attempt = server.store.insert("quiz_score", new JSONObject().put("offering_id", "1004").put("assessment_id", "5004")
                .put("user_id", "101").put("attempt_no", "1").put("score", "0").put("passing_score", "50").put("last_updated_ts", "2026-01-05 10:00:00"));
        MainActivity main = signInToMain("asha", "Asha@2024");
        RecyclerView list = courses(main);
        assertEquals("2", attemptOffered(card(list, "Compliance Quiz")));
        // Closes the first attempt dialog before the second tap.
        ShadowDialog.getLatestDialog().dismiss();

        // Once the stored attempt is removed, a second tap offers attempt 1 again, so the count
        // comes from the store at each tap and not from the earlier result.
        server.store.delete("quiz_score", attempt);
        assertEquals("1", attemptOffered(card(list, "Compliance Quiz")));
    }
}
