/*
 * Robolectric test of the reference materials screen from start to finish: the list, a first tap
 * that queues a download, and a second tap that opens the downloaded file. The DownloadManager
 * shadow only records requests, so the test fetches the requested URI over HTTPS itself and writes
 * it to the request's destination. The second tap depends on that file existing on disk; without
 * it the tap would queue another download instead of opening anything.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Reference materials from the drawer: list, download, open. */
public class ReferenceTest extends AppTestCase {

    @Test
    public void aReferenceMaterialIsDownloadedThenOpened() throws Exception {
        // Changed before sign-in so that the first sync already carries material 2, which gives
        // the list two rows.
        server.store.first("reference_material", "reference_material_id", "2").put("group_name", "0"); // for everyone
        MainActivity main = signInToMain("asha", "Asha@2024");
        waitForTasks(); // the first sync, before Home is left
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_reference_materials, 0);
        // Waits for the fragment's load before the list adapter is read.
        waitForTasks();
        ListView list = main.findViewById(R.id.reference);
        assertEquals(2, list.getAdapter().getCount());
        // newest first: the returns policy is the second row
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sales Team", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        // Row 0 hides its group label entirely, while row 1 shows the group name.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.group_name).getVisibility());

        // With no file on disk yet, the click queues one download and shows a toast instead of
        // opening anything.
        list.performItemClick(row, 1, 1);
        assertEquals(main.getString(R.string.text_files_downloading), ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        String address = shadowOf(request).getUri().toString();
        // The space in the file name is percent-encoded in the request URI but stays literal in
        // the destination path checked below.
        assertEquals(server.root() + "admin/files_reference_material/1/returns%20policy.pdf", address);

        // the download manager's part: fetch the file into the destination
        File file = new File(shadowOf(request).getDestination().getPath());
        assertTrue(file.getPath().endsWith("/Download/reference_material/1/returns policy.pdf"));
        file.getParentFile().mkdirs();
        // Reads the file from the server over HTTPS, so the bytes written are the ones the server
        // holds.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
        try (InputStream in = connection.getInputStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }

        // The same row clicked again now finds the file and opens it through a content URI from
        // the file provider, with read permission for the viewing app.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://com.norvinor.app.fileProvider/downloads/reference_material/1/returns%20policy.pdf",
                opened.getData().toString());
        // Masking isolates the read-grant bit, since other flags may also be set on the intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
