/*
 * Robolectric tests of the screens that show account and app details: profile contents, changing
 * and deleting the profile picture, About, and Help. openFromDrawer is the shared setup: it signs
 * in, waits for the first sync, answers the permission request made there, picks a drawer item and
 * waits again. The picture tests check three places together: the image name kept by LoginManager,
 * the user record and uploaded file in the server's store, and the local file under
 * Syncing.FULL_PATH.
 */
package com.norvinor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.norvinor.app.Utils.Syncing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

    /**
     * Signs in, lets the first sync finish, allows the permissions it asks for (a result still owed
     * would take the place of the next one a fragment waits for) and opens a screen from the drawer.
     */
    private static MainActivity openFromDrawer(String loginId, String password, int item) {
        MainActivity main = signInToMain(loginId, password);
        waitForTasks();
        // Takes the most recent permission request. Both the application shadow's grant and the
        // callback result are set, so the app's own check and its callback agree.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // Waits again for whatever the chosen fragment loads in the background before the caller
        // reads its views.
        waitForTasks();
        return main;
    }

    /**
     * Reads the current text of a TextView in the activity's layout; a view of another type makes
     * the cast fail.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUsersDetailsAndLinksToTheSummaryReport() {
        MainActivity main = openFromDrawer("asha", "Asha@2024", R.id.nav_profile);
        assertEquals("Asha Rao", text(main, R.id.profile_name));
        assertEquals("asha", text(main, R.id.profile_username));
        assertEquals("9876500001", text(main, R.id.profile_phone));
        assertEquals("asha.rao@acme.example", text(main, R.id.profile_email));
        assertEquals("Sales Executive", text(main, R.id.profile_designation));
        assertEquals("Acme Learning", text(main, R.id.profile_companyname));
        assertEquals("Sales", text(main, R.id.profile_departmentname));
        // This account has no stored picture yet, so the delete control stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.profile_image_delete).getVisibility());

        // The summary link leaves the main activity for SummaryReportActivity.
        main.findViewById(R.id.summary_report).performClick();
        assertEquals(SummaryReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPictureFromTheGalleryIsSavedAndUploaded() throws Exception {
        MainActivity main = openFromDrawer("asha", "Asha@2024", R.id.nav_profile);
        main.findViewById(R.id.profile_image_changes).performClick();
        // The picker intent is only captured here; its result is delivered by hand below.
        Intent chooser = shadowOf(main).getNextStartedActivity();

        // Writes a real 8 by 8 PNG into the public Pictures directory, so the app has a decodable
        // image to take as the chosen picture.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png");
        picked.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        // receiveResult routes the result to the request the chooser was started for, as if the
        // user had picked this file.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForTasks();

        assertEquals(main.getString(R.string.success_user_image1), ShadowToast.getTextOfLatestToast());
        String name = new LoginManager(main).getUserImage();
        // The kept name must be fourteen digits, then 101, then .jpg, whatever the picked file was
        // called. 101 is this account's id, the same one used in the server lookup below.
        assertTrue(name.matches("\\d{14}101\\.jpg"));
        assertEquals(name, server.store.first("users", "user_id", "101").getString("user_image"));
        // The uploaded bytes must equal the local copy byte for byte, so the server holds the same
        // file the phone shows.
        assertArrayEquals(Files.readAllBytes(new File(Syncing.FULL_PATH, name).toPath()),
                server.store.file("admin/files_user_profile/" + name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_image_delete).getVisibility());
    }

    @Test
    public void deletingThePictureRemovesItOnThePhoneAndTheServer() throws Exception {
        MainActivity main = openFromDrawer("kiran", "Kiran@2024", R.id.nav_profile);
        // The second account already has its picture in FULL_PATH after signing in, which is what
        // makes the delete control usable.
        File local = new File(Syncing.FULL_PATH, "kiran.png");
        assertTrue(local.exists());

        main.findViewById(R.id.profile_image_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();

        assertEquals(main.getString(R.string.success_user_image_delete1), ShadowToast.getTextOfLatestToast());
        assertFalse(local.exists());
        // LoginManager marks "no picture" with an empty string, while the server record holds JSON
        // null for user_image.
        assertEquals("", new LoginManager(main).getUserImage());
        JSONObject user = server.store.first("users", "user_id", "104");
        assertTrue(user.isNull("user_image"));
        // The file itself is removed from the server's store, not only unlinked from the user
        // record.
        assertNull(server.store.file("admin/files_user_profile/kiran.png"));
        assertEquals(View.GONE, main.findViewById(R.id.profile_image_delete).getVisibility());
    }

    @Test
    public void aboutShowsTheCompanyItsLogoAndTheVersion() {
        MainActivity main = openFromDrawer("asha", "Asha@2024", R.id.nav_about);
        assertEquals("Acme Learning", text(main, R.id.name));
        assertEquals(main.getString(R.string.version_no), text(main, R.id.version));
        // The logo is looked up inside the shown fragment's own view tree.
        ImageView logo = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.logo);
        // Picasso clears the bundled logo, then shows the one the sync saved once its batch delay has passed
        waitUntil(() -> {
            // Each poll advances the main looper clock by 200 ms so delayed posts can run,
            // repeating until a drawable is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return logo.getDrawable() != null;
        });
    }

    @Test
    public void helpLoadsItsPage() {
        MainActivity main = openFromDrawer("asha", "Asha@2024", R.id.nav_help);
        WebView page = main.findViewById(R.id.web);
        // Only the URL handed to the WebView is checked, since Robolectric does not render the
        // page.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
    }
}
