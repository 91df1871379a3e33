/*
 * Robolectric tests that sign a user in, walk from the main screen to course certificates,
 * learning-path certificates and coaching reports, and check what each screen shows against the
 * test server's data. tapOnFirstCourse drives the navigation drawer and the course tabs, binds the
 * first row by hand and returns the intent its button starts. assertViewerShows opens the
 * certificate viewer with such an intent and checks the text drawn in its PDF. The tests call
 * waitForTasks between steps so that sync and loading finish before anything is asserted. One test
 * locks the shared server store to hold back the first sync.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

/** Course and learning-path certificates and coaching reports. */
public class CertificateAndCoachingTest extends AppTestCase {

    /** Opens the course tabs on the tab given, taps the button on its first row and returns what it starts. */
    private static Intent tapOnFirstCourse(MainActivity main, int tab, int button) {
        waitForTasks(); // the first sync, before Home is left
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_courses, 0);
        // Waits for the courses screen to load before a tab is chosen on it.
        waitForTasks();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        RecyclerView list = main.findViewById(R.id.main_container);
        // Creating and binding a holder through the adapter gives a row view for position 0
        // without relying on the list having laid out its children.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only activities started after this one.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the certificate viewer the tap started, in the mode given, and checks its PDF view shows each line on one page. */
    private static void assertViewerShows(Intent intent, String mode, String... expected) {
        // The tests pass "c" when the viewer is started from a course certificate and "l" when it
        // is started from a learning-path certificate.
        assertEquals(mode, intent.getStringExtra("mode"));
        PDFView pdf = open(ViewCertificateActivity.class, intent).findViewById(R.id.pdf1);
        waitForTasks();
        // The first entry drawnText returns is the page count, so "1 page" means the whole
        // certificate fits on a single page.
        List<String> lines = drawnText(pdf);
        assertEquals("1 page", lines.get(0));
        for (String line : expected) {
            // Each expected line only has to appear somewhere in the list, in any order and among
            // other text; the whole list is the failure message, so a failure shows everything
            // that was drawn.
            assertTrue(lines.toString(), lines.contains(line));
        }
    }

    @Test
    public void aCompletedCourseShowsItsGradeBadgeAndCertificate() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        // Tab 1 holds the completed course, and its trophy button starts the certificate screen.
        Intent intent = tapOnFirstCourse(main, 1, R.id.trophy);
        CertificateActivity certificate = open(CertificateActivity.class, intent);
        waitForTasks();
        assertEquals("Product Knowledge", ((TextView) certificate.findViewById(R.id.cert_coursename)).getText().toString());
        assertEquals("A", ((TextView) certificate.findViewById(R.id.id_grade_disp)).getText().toString());
        ImageView badge = certificate.findViewById(R.id.id_res_img);
        // Picasso hands its results over in batches 200 ms apart: let the clock run
        waitUntil(() -> {
            // Each pass moves the main looper on by 200 ms so the next batch is delivered;
            // waitUntil repeats the pass until the badge has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return badge.getDrawable() != null;
        });
        // For this graded course the plain result text stays hidden, and the view link below is
        // what the user taps.
        assertEquals(View.GONE, certificate.findViewById(R.id.id_result_disp).getVisibility());

        TextView view = certificate.findViewById(R.id.id_result1_disp);
        assertEquals(certificate.getString(R.string.label_view), view.getText().toString());
        view.performClick();
        assertViewerShows(shadowOf(certificate).getNextStartedActivity(), "c", "Asha Rao", "Product Knowledge", "with grade A (score 85%)");
    }

    @Test
    public void learningPathCertificatesAreListedViewedAndDownloaded() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        waitForTasks(); // the first sync fills the paths
        main.findViewById(R.id.learning_path_certificate).performClick();
        LearningCertificateActivity paths = open(LearningCertificateActivity.class, shadowOf(main).getNextStartedActivity());
        waitForTasks();
        assertEquals("Sales Executive", ((TextView) paths.findViewById(R.id.designation)).getText().toString());
        ListView list = paths.findViewById(R.id.learningcertificate);
        // This user has three learning paths.
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for each call.
        View first = list.getAdapter().getView(0, null, list);
        // course_name lists every course of the path with its state, separated by blank lines;
        // trim drops the trailing whitespace the joined text leaves.
        assertEquals("Product Knowledge (Completed) \n\nWorkplace Safety (Incomplete) \n\nAdvanced Negotiation (Incomplete)",
                ((TextView) first.findViewById(R.id.course_name)).getText().toString().trim());
        // The first path still has incomplete courses, so it offers no download; the row at
        // position 2 is the completed path.
        assertEquals(View.GONE, first.findViewById(R.id.downloadpath).getVisibility());
        View completed = list.getAdapter().getView(2, null, list);
        assertEquals("Product Expert", ((TextView) completed.findViewById(R.id.learning_name)).getText().toString());

        completed.findViewById(R.id.view_certificate).performClick();
        assertViewerShows(shadowOf(paths).getNextStartedActivity(), "l",
                "Asha Rao", "has completed the learning path", "Product Expert", "Product Knowledge: score 85%");

        // no storage permission yet: it is asked for, and the download follows the grant
        completed.findViewById(R.id.downloadpath).performClick();
        // The recorded request keeps its code and permissions, so the test can answer it the way
        // the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(paths).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) paths.getSystemService(Context.DOWNLOAD_SERVICE));
        // No download request exists before the grant, which shows that the download waits for the
        // permission.
        assertEquals(0, downloads.getRequestCount());
        // The grant is recorded before the callback is invoked, so any permission check made
        // inside the callback passes as well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paths.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The download address carries the path id 3 and the user id 101.
        assertEquals(server.root() + "certificate/template/learningApp.php?id=3&uid=101", shadowOf(request).getUri().toString());
        // Only the end of the path is compared, because the storage root depends on the
        // environment.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Certificate_Product Expert.pdf"));
    }

    @Test
    public void learningPathCertificatesOpenedBeforeTheFirstSyncAreListedOnceFetched() {
        // signIn returns the intent for the next screen without opening it, so Home can be opened
        // while the lock is held.
        Intent next = signIn(openLogin(), "asha", "Asha@2024");
        LearningCertificateActivity paths;
        // the server holds the first sync's reply, so the screen finds no paths stored yet
        synchronized (server.store) {
            MainActivity main = open(MainActivity.class, next);
            // Drains every activity Home has started, so the next getNextStartedActivity returns
            // the one started by the tap below.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // Home's permission request
            }
            main.findViewById(R.id.learning_path_certificate).performClick();
            paths = open(LearningCertificateActivity.class, shadowOf(main).getNextStartedActivity());
            // With no paths stored yet, the screen shows its error view instead of the list.
            assertEquals(View.VISIBLE, paths.findViewById(R.id.error_view).getVisibility());
        }
        // After the lock is released the held reply goes out; once the sync finishes, the open
        // screen fills its list without being reopened.
        waitForTasks();
        ListView list = paths.findViewById(R.id.learningcertificate);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, paths.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void aCoachingReportListsTheAttemptsAndShowsOneWithItsTimes() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        // Tab 2's first row has the coaching-report button.
        CoachingReportsActivity attempts = open(CoachingReportsActivity.class, tapOnFirstCourse(main, 2, R.id.coachingReport));
        waitForTasks();
        ListView list = attempts.findViewById(R.id.coaching_reportlist);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Workplace Safety Final", ((TextView) first.findViewById(R.id.assessment_name)).getText().toString());
        // The attempt's result shows as incomplete even though it has a score of 30.
        assertEquals(attempts.getString(R.string.label_incomplete), ((TextView) first.findViewById(R.id.result)).getText().toString());
        assertEquals("30", ((TextView) first.findViewById(R.id.id_score)).getText().toString());

        first.findViewById(R.id.coaching_report_row).performClick();
        CoachingReportActivity report = open(CoachingReportActivity.class, shadowOf(attempts).getNextStartedActivity());
        waitForTasks();
        assertEquals("Workplace Safety", ((TextView) report.findViewById(R.id.course_nameofcoaching)).getText().toString());
        // Marks read as earned over possible, here none of 2.
        assertEquals("0/2", ((TextView) report.findViewById(R.id.marks_ofcoaching)).getText().toString());
        assertEquals("Incomplete", ((TextView) report.findViewById(R.id.result_ofcoaching)).getText().toString());
        ListView questions = report.findViewById(R.id.coaching_qs_details);
        // The questions list has a header, so its adapter is a HeaderViewListAdapter; position 0
        // of the wrapped adapter is the first question, not the header.
        View question = ((HeaderViewListAdapter) questions.getAdapter()).getWrappedAdapter().getView(0, null, questions);
        assertEquals("Where is the first-aid kit kept?", ((TextView) question.findViewById(R.id.question_text)).getText().toString());
        assertEquals("0/2", ((TextView) question.findViewById(R.id.question_marks)).getText().toString());
        // With 0 of 2 marks, the question shows its wrong-answer mark.
        assertEquals(View.VISIBLE, question.findViewById(R.id.question_opt_verifywrong).getVisibility());

        LineChart chart = report.findViewById(R.id.lineChart);
        assertNotNull(chart.getData());
        // The first data set of the chart holds this attempt's times: a single point at x 1 and y
        // 65.
        List<Entry> times = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(1, times.size());
        assertEquals(1f, times.get(0).getX(), 0f);
        assertEquals(65f, times.get(0).getY(), 0f);
    }
}
