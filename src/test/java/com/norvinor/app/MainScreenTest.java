/*
 * Robolectric tests of the main screen after sign-in: which fragment fills the frame after the
 * first sync, after each drawer item and for each launch extra, plus the summary report's two
 * tables. Each test signs in through signInToMain. Fragment checks go through shown, which first
 * drains pending background work so the check sees a settled screen. homeCourses waits until
 * Home's list has at least one item, so counts read after it come from a finished sync.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Fragments.AboutFragment;
import com.norvinor.app.Fragments.ActivityPointFragment;
import com.norvinor.app.Fragments.AnnouncementsFragment;
import com.norvinor.app.Fragments.CourseProgressFragment;
import com.norvinor.app.Fragments.CoursesFragment;
import com.norvinor.app.Fragments.ForumFragment;
import com.norvinor.app.Fragments.HelpFragment;
import com.norvinor.app.Fragments.HomeFragment;
import com.norvinor.app.Fragments.ProfileFragment;
import com.norvinor.app.Fragments.ReferenceMaterialsFragment;
import com.norvinor.app.Fragments.SurveyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestCase {

    /**
     * Runs waitForTasks before the lookup so a queued transaction or load cannot leave the
     * previous fragment in the frame. The lookup gives null when the frame holds no fragment.
     */
    private static Fragment shown(MainActivity main) {
        waitForTasks();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Polls until the adapter exists and is non-empty. A user with no courses would never meet the
     * condition, so this suits only accounts that have courses.
     */
    private static RecyclerView homeCourses(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.home_container);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void theFirstSyncFillsHomeForEachUserThatSignsIn() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        assertTrue(shown(main) instanceof HomeFragment);
        // The first account gets five courses on Home from its first sync.
        assertEquals(5, homeCourses(main).getAdapter().getItemCount());

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the logout confirmation posted, so the next
        // sign-in starts from the signed-out state.
        shadowOf(Looper.getMainLooper()).idle();

        // A second account signed in after logout gets its own one-course list, not the five of
        // the account before.
        MainActivity other = signInToMain("kiran", "Kiran@2024");
        assertEquals(1, homeCourses(other).getAdapter().getItemCount());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        // Lets the first sync fill Home before navigating, so the loop starts from a settled
        // screen.
        homeCourses(main);
        NavigationView drawer = main.findViewById(R.id.navigationView);
        // Each pair is a menu item id and the fragment class it must show. Home comes last, so
        // returning to it after the other screens is also covered.
        Object[][] items = {
                {R.id.nav_courses, CoursesFragment.class}, {R.id.nav_discussion_forum, ForumFragment.class},
                {R.id.nav_notice_board, AnnouncementsFragment.class}, {R.id.nav_reference_materials, ReferenceMaterialsFragment.class},
                {R.id.nav_survey, SurveyFragment.class}, {R.id.nav_profile, ProfileFragment.class},
                {R.id.nav_help, HelpFragment.class}, {R.id.nav_about, AboutFragment.class}, {R.id.nav_home, HomeFragment.class}};
        // shown waits for pending tasks on each pass, so each item's fragment is compared only
        // after its transaction has run.
        for (Object[] item : items) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(item[1], shown(main).getClass());
        }
        // Settings is a separate activity rather than a fragment, so it is checked through the
        // next started intent.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(DefaultPagePreference.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extrasOpenTheSurveyListOrTheCourseTabs() {
        signInToMain("asha", "Asha@2024");
        // Both launches reuse the signed-in state from above, and each boolean extra alone selects
        // the fragment shown at start.
        Intent survey = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("survey", true);
        assertTrue(shown(open(MainActivity.class, survey)) instanceof SurveyFragment);
        Intent courses = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("move_main_course", true);
        assertTrue(shown(open(MainActivity.class, courses)) instanceof CoursesFragment);
    }

    @Test
    public void theSummaryReportShowsBothTablesForTheDates() {
        signInToMain("asha", "Asha@2024");
        // Built directly rather than through the profile link. It relies on the sign-in above for
        // its data, and setup drives it through create, start and resume.
        SummaryReportActivity report = Robolectric.buildActivity(SummaryReportActivity.class).setup().get();
        assertTrue(report.getSupportFragmentManager().findFragmentById(R.id.summaryframe) instanceof CourseProgressFragment);
        ListView courses = report.findViewById(R.id.courseProgressReport);
        // The adapter is set once the background load finishes, so its presence marks the table as
        // filled.
        waitUntil(() -> courses.getAdapter() != null);
        // six offerings ran during the last month; the footer is the seventh row
        assertEquals(7, courses.getAdapter().getCount());

        // The view_reports button swaps the report frame to the activity-point fragment, and
        // idling runs that transaction.
        report.findViewById(R.id.view_reports).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.getSupportFragmentManager().findFragmentById(R.id.summaryframe) instanceof ActivityPointFragment);
        ListView points = report.findViewById(R.id.activitypoints);
        waitUntil(() -> points.getAdapter() != null);
        // Two activity-point rows, and the separate total field reads 40.
        assertEquals(2, points.getAdapter().getCount());
        assertEquals("40", ((TextView) report.findViewById(R.id.tt_activityPoints)).getText().toString());
    }
}
