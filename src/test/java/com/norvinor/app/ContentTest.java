/*
 * Robolectric tests for lesson contents: opening each kind of content in ContentViewActivity,
 * checking the address it loads and fetching that address from the test server, counting viewing
 * time, finishing a video, downloading an offline course's file and marking content complete. The
 * helpers reach a lesson through CoursesTest's navigation, tap rows of the content list and build
 * the viewer with an ActivityController, so the tests can drive its lifecycle step by step. The
 * server's content_track rows for user 101 are seeded by completed before sign-in and read back
 * with track, mostly after close has torn the viewer down and waited for its work.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;
import com.norvinor.app.Handlers.DatabaseHelper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalTime;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ContentTest extends AppTestCase {
    /** Opens the course from the course tabs and then its lesson, as the user taps them. */
    private static MainActivity openLesson(String course, int lesson) {
        // Reuses CoursesTest's navigation, so the lesson list is reached by the same taps that
        // test makes.
        MainActivity main = CoursesTest.openCourse(CoursesTest.openCourses(), course);
        lesson(main, lesson);
        return main;
    }

    private static void lesson(MainActivity main, int lesson) {
        ListView lessons = main.findViewById(R.id.lesson_list);
        // The clicked view comes straight from the adapter, and the position is also passed as the
        // id, so the list needs no layout.
        lessons.performItemClick(lessons.getAdapter().getView(lesson, null, lessons), lesson, lesson);
        // Lets the lesson's contents load before rows are read.
        waitForTasks();
    }

    private static View row(MainActivity main, int position) {
        ListView contents = main.findViewById(R.id.content_list);
        // Each call inflates a new, unattached row from the adapter's current data; listeners set
        // on that row still run when it is clicked.
        return contents.getAdapter().getView(position, null, contents);
    }

    private static void tap(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.content_list)).performItemClick(row(main, position), position, position);
    }

    /** Taps the content and shows the viewer it starts, once the viewer shows the content. */
    private static ActivityController<ContentViewActivity> view(MainActivity main, int position) {
        tap(main, position);
        // The viewer can start after background work, so the test waits until a start is queued;
        // peek leaves the intent on the queue for getNextStartedActivity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The controller is returned rather than the activity, so callers can pause, stop, restart
        // and destroy the viewer.
        ActivityController<ContentViewActivity> viewer = Robolectric.buildActivity(ContentViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ShadowWebView web = shadowOf((WebView) viewer.get().findViewById(R.id.web_view));
        View pdf = viewer.get().findViewById(R.id.idPDFView);
        // Content is shown in one of three ways: a URL loaded in the web view, HTML passed in as
        // data, or the PDF view made visible.
        waitUntil(() -> web.getLastLoadedUrl() != null || web.getLastLoadData() != null || pdf.getVisibility() == View.VISIBLE);
        return viewer;
    }

    private static String loaded(ActivityController<ContentViewActivity> viewer) {
        // This is null when the viewer passed the web view data instead of a URL.
        return shadowOf((WebView) viewer.get().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static void close(ActivityController<ContentViewActivity> viewer) {
        // A full teardown followed by waitForTasks, so work started when the viewer stops has
        // finished before the server's rows are read.
        viewer.pause().stop().destroy();
        waitForTasks();
    }

    private static byte[] fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Any status other than 200 fails the test, with the address as the message.
        assertEquals(address, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Marks contents of Customer Service Basics complete for asha on the server, before she signs in. */
    private void completed(String... contents) throws Exception {
        for (String content : contents) {
            // One completed row per content for offering 1001 and user 101, with a minute of total
            // time and every other tracked column set to JSON null.
            server.store.insert("content_track", new JSONObject().put("offering_id", "1001").put("user_id", "101")
                    .put("contentdtl_id", content).put("completed", "Y").put("total_time", "00:01:00").put("time_diff", JSONObject.NULL)
                    .put("content_progress", JSONObject.NULL).put("prev_status", JSONObject.NULL)
                    .put("last_viewed_ts", JSONObject.NULL).put("last_downloaded_ts", JSONObject.NULL));
        }
    }

    private JSONObject track(String offering, String content) {
        return server.store.first("content_track", "offering_id", offering, "user_id", "101", "contentdtl_id", content);
    }

    @Test
    public void theFilesOfALessonOpenInTheViewer() throws Exception {
        MainActivity main = openLesson("Customer Service Basics", 0);
        // Each content's files sit in their own numbered folder under the lesson's folder.
        String files = server.root() + "admin/files_content/1/2001/";

        ActivityController<ContentViewActivity> video = view(main, 0);
        // A video first loads the bundled player page; Robolectric's WebView runs no page, so the
        // test calls the client's onPageFinished itself to get the player started.
        assertEquals("file:///android_asset/video.html", loaded(video));
        WebView player = video.get().findViewById(R.id.web_view);
        shadowOf(player).getWebViewClient().onPageFinished(player, loaded(video));
        // The player's init call receives the file address, the duration 00:02:10 and "Yes".
        assertEquals("javascript:init('" + files + "4001/welcome.mp4','00:02:10','Yes')", loaded(video));
        fetch(files + "4001/welcome.mp4");
        close(video);

        ActivityController<ContentViewActivity> audio = view(main, 1);
        // Audio is shown as HTML data with a source tag rather than as a loaded URL.
        String page = shadowOf((WebView) audio.get().findViewById(R.id.web_view)).getLastLoadData().data;
        assertTrue(page, page.contains("<source src='" + files + "4002/phrases.mp3'>"));
        fetch(files + "4002/phrases.mp3");
        close(audio);

        ActivityController<ContentViewActivity> web = view(main, 2);
        // A web page content is loaded directly from the server's files.
        assertEquals(files + "4003/checklist.html", loaded(web));
        String checklist = new String(fetch(loaded(web)), "UTF-8");
        assertTrue(checklist, checklist.contains("<h1>Service checklist</h1>"));
        close(web);

        ActivityController<ContentViewActivity> pdf = view(main, 3);
        PDFView document = pdf.get().findViewById(R.id.idPDFView);
        assertEquals(View.VISIBLE, document.getVisibility());
        // A PDF is rendered in the app's own PDF view, which shows a single page.
        assertEquals("1 page", drawnText(document).get(0));
        close(pdf);

        ActivityController<ContentViewActivity> slides = view(main, 4);
        // Slides are shown through the embedded Google Docs viewer, with the file address as its
        // url parameter.
        assertEquals("https://docs.google.com/viewer?url=" + files + "4005/slides.pptx&embedded=true", loaded(slides));
        fetch(files + "4005/slides.pptx");
        close(slides);
        // After the slides are closed, the server records a view time for content 3005.
        assertFalse(track("1001", "3005").isNull("last_viewed_ts"));
    }

    /** The player page the viewer loaded frames the package's start page, which the server has. */
    private void framesStartPage(ActivityController<ContentViewActivity> viewer, String start) throws Exception {
        // The player page refers to the start page by a path from the server root, and the server
        // has to serve that page too.
        assertTrue(new String(fetch(loaded(viewer)), "UTF-8").contains("src=\"/" + start + "\""));
        fetch(server.root() + start);
        close(viewer);
    }

    @Test
    public void thePackagesAndLinksOfALessonOpenInTheViewer() throws Exception {
        // These contents are seeded as complete so that the second lesson can be opened, as it is
        // once the first lesson is done.
        completed("3002", "3003", "3004", "3005");
        MainActivity main = openLesson("Customer Service Basics", 1);
        // The end date is read from the store, so the expected addresses match whatever the store
        // holds.
        String end = server.store.first("course_offering", "offering_id", "1001").getString("end_date");

        ActivityController<ContentViewActivity> html = view(main, 0);
        assertEquals(server.root() + "admin/files_content/1/2002/4006/roleplay/index.html", loaded(html));
        fetch(loaded(html));
        close(html);

        ActivityController<ContentViewActivity> scorm = view(main, 1);
        // The SCORM player address carries the package id, content, offering, user, end date, a
        // result flag N and the package's folder.
        assertEquals(server.root() + "scorm/rte.php?scorm_id=71&contentdtl_id=3007&oid=1001&uid=101&end_date=" + end
                + "&rslt=N&path=1/2002/4007/complaints/", loaded(scorm));
        framesStartPage(scorm, "admin/files_content/1/2002/4007/complaints/index.html");

        ActivityController<ContentViewActivity> link = view(main, 2);
        assertEquals("https://www.youtube.com/embed/x7Yv2Lq1Abc", loaded(link));
        // A link content turns the viewer to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, link.get().getRequestedOrientation());
        close(link);

        ActivityController<ContentViewActivity> xapi = view(main, 3);
        // The xAPI address carries the same parameters as the SCORM one, plus coid=1.
        assertEquals(server.root() + "xapi/data.php?xapi_id=81&contentdtl_id=3009&oid=1001&uid=101&end_date=" + end
                + "&rslt=N&coid=1&path=1/2002/4009/empathy/", loaded(xapi));
        framesStartPage(xapi, "admin/files_content/1/2002/4009/empathy/index.html");
    }

    @Test
    public void aVideoWatchedToTheEndKeepsItsResumePosition() throws Exception {
        track("1001", "3001").put("prev_status", JSONObject.NULL);
        MainActivity main = openLesson("Customer Service Basics", 0);
        ActivityController<ContentViewActivity> video = view(main, 0);
        WebView web = video.get().findViewById(R.id.web_view);
        // The reset means the wait below sees only a toast raised by this call.
        ShadowToast.reset();
        ((ContentViewActivity.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("app")).updateVideoEnded();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The video has been watched to the end.", ShadowToast.getTextOfLatestToast());
        DatabaseHelper db = new DatabaseHelper(main);
        // The local database now has the video marked as watched, with its duration 00:02:10 as
        // time_diff; the server gets the same value once the viewer closes.
        assertEquals("Y", db.getVideoPrevStatus("1001", "101", "3001"));
        assertEquals("00:02:10", db.gettime_diff("1001", "101", "3001"));
        close(video);
        assertEquals("00:02:10", track("1001", "3001").getString("time_diff"));
    }

    private static void spend(long millis) {
        // Waits on the wall clock, so time measured with System.currentTimeMillis really passes.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Waits until the viewer's time reaches the server and returns the checklist's seconds there. */
    private long secondsAfter(long before) {
        // The time reaches the server in the background, so the test waits until the total grows
        // past the value it had before.
        waitUntil(() -> seconds() > before);
        return seconds();
    }

    private long seconds() {
        JSONObject track = track("1001", "3003");
        // total_time is read as hours, minutes and seconds, so "00:01:00" gives 60; a null total
        // counts as 0.
        return track.isNull("total_time") ? 0 : LocalTime.parse(track.optString("total_time")).toSecondOfDay();
    }

    @Test
    public void viewingTimeCountsOnlyWhileTheViewerIsShown() {
        MainActivity main = openLesson("Customer Service Basics", 0);
        ActivityController<ContentViewActivity> viewer = view(main, 2);
        // 2.5 s shown, 2 s paused, then 2.5 s shown again: 5 s should count, and the check allows
        // 4 to 5 s for rounding.
        spend(2500);
        viewer.pause();
        spend(2000);
        viewer.resume();
        spend(2500);
        viewer.pause().stop();
        long first = secondsAfter(0);
        assertTrue(first + " s", first >= 4 && first <= 5);

        // Restarted from stopped for another 2.5 s, which should add 2 to 3 s to the server's
        // total.
        viewer.restart().resume();
        spend(2500);
        viewer.pause().stop().destroy();
        long more = secondsAfter(first) - first;
        assertTrue(more + " s more", more >= 2 && more <= 3);
    }

    @Test
    public void anOfflineCoursesFileIsDownloadedThenOpens() throws Exception {
        // Files of this course are downloaded instead of opened in the viewer.
        MainActivity main = openLesson("Sales Skills", 0);
        ShadowToast.reset();
        tap(main, 0);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.text_files_downloading), ShadowToast.getTextOfLatestToast());
        // The tap alone sets the download time on the server.
        assertFalse(track("1005", "3012").isNull("last_downloaded_ts"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The local database keeps a download id for each content, and that id is used to look up
        // the request.
        long id = new DatabaseHelper(main).getDownloadStatus("3012").get(0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(server.root() + "admin/files_content/5/2005/4012/playbook.pdf", request.getUri().toString());
        File file = new File(request.getDestination().getPath());
        // The file is stored under Download, in the offering's, lesson's and content's folders.
        assertTrue(file.getPath(), file.getPath().endsWith("Download/1005/2005/4012/playbook.pdf"));

        // the system's download manager fetches the file
        file.getParentFile().mkdirs();
        // The fetched bytes are written where the download manager would put them, so the next tap
        // finds the file.
        Files.write(file.toPath(), fetch(request.getUri().toString()));
        // With the file in place, the same tap opens it in another app instead of downloading it
        // again.
        tap(main, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is shared through the app's FileProvider address, not as a file path.
        assertEquals("content://com.norvinor.app.fileProvider/downloads/1005/2005/4012/playbook.pdf", open.getData().toString());
        assertEquals("application/pdf", open.getType());
        // The read grant lets the app that opens the file read it through that address.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void markingContentCompleteUpdatesProgressExceptForTheScormModule() throws Exception {
        completed("3003", "3004", "3005");
        MainActivity main = openLesson("Customer Service Basics", 0);
        CheckBox audio = row(main, 1).findViewById(R.id.content_track_complete);
        assertEquals(main.getString(R.string.mark_as_complete), audio.getText().toString());
        audio.performClick();
        waitUntil(() -> audio.getText().toString().equals(main.getString(R.string.label_completed)));
        assertEquals("Y", track("1001", "3002").getString("completed"));
        // Ticking one content updates the course's completion percentage on the server.
        assertEquals("56", server.store.first("course_assignment", "offering_id", "1001", "user_id", "101").getString("content_completion"));
        // Item 2 of the local record holds the same completion percentage.
        assertEquals("56", new DatabaseHelper(main).getContentcompletion("1001", "101").get(2));

        // the first lesson done opens the second: its HTML package is ticked by hand, its SCORM module reports its own completion
        main.getSupportFragmentManager().popBackStackImmediate();
        lesson(main, 1);
        // The HTML package's box can be ticked by hand.
        assertTrue(row(main, 0).findViewById(R.id.content_track_complete).isEnabled());
        CheckBox scorm = row(main, 1).findViewById(R.id.content_track_complete);
        assertEquals(View.VISIBLE, scorm.getVisibility());
        // The SCORM module's box is shown but disabled and unchecked, because the module reports
        // its completion itself.
        assertFalse(scorm.isEnabled());
        assertFalse(scorm.isChecked());
    }
}
