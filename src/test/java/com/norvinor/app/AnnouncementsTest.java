/*
 * Checks three things about the notice board: the order and look of its rows, the unread count on
 * Home's bell as notices are read, and how a notice's end date is shown. Each test signs in and
 * waits for Home's cards, so the sign-in sync has delivered the notices, then opens the board from
 * the drawer. The bell is read by reopening Home. Expected dates are built relative to today, and
 * reads are recorded on the server in notice_views.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

public class AnnouncementsTest extends AppTestCase {

    /**
     * Formats the day that many days from today as "dd MMM yyyy" in English, the form that rows
     * and the detail screen are compared against, since the expected dates move with the run date.
     */
    private static String inDays(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    /** The unread count on Home's bell, after opening Home from the drawer. */
    private static String bell(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Waiting for tasks lets Home refresh the count before it is read.
        waitForTasks();
        // The count lives in the custom action view of the toolbar's notices item.
        View bell = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notices).getActionView();
        return ((TextView) bell.findViewById(R.id.notice_count)).getText().toString();
    }

    private static ListView notices(MainActivity main) {
        // R.id.notices names both the toolbar item and the board's list, so the wait lasts until
        // the view found under it is a ListView with all three rows laid out.
        waitUntil(() -> main.findViewById(R.id.notices) instanceof ListView && ((ListView) main.findViewById(R.id.notices)).getChildCount() == 3);
        return main.findViewById(R.id.notices);
    }

    @Test
    public void noticesAreListedByDateAndOpeningOneMarksItRead() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        RecyclerView home = main.findViewById(R.id.home_container);
        // Waiting for Home's cards first ensures the sign-in sync has finished before leaving
        // Home.
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_notice_board, 0);
        ListView list = notices(main);
        // newest first; the second notice ends on the same day as the first, so its date is not repeated
        String[] subjects = {"New product launch", "Store opening hours", "Safety drill"};
        // null marks a row whose date block is hidden.
        String[] dates = {inDays(10), null, inDays(3)};
        // notices for everyone carry no group
        String[] groups = {"", "Sales Team", ""};
        // Unread subjects are drawn in the primary colour; the loop expects the first two rows in
        // it and the third not.
        int primary = main.getColor(R.color.colorPrimary);
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(subjects[i], ((TextView) row.findViewById(R.id.txt_primary)).getText().toString());
            assertEquals(groups[i], ((TextView) row.findViewById(R.id.group_name)).getText().toString());
            assertEquals(dates[i] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.date_layout).getVisibility());
            if (dates[i] != null) {
                assertEquals(dates[i], ((TextView) row.findViewById(R.id.start_date)).getText().toString());
            }
            // notice 3 was read before
            assertEquals(i < 2, ((TextView) row.findViewById(R.id.txt_primary)).getCurrentTextColor() == primary);
        }
        // With notices present, the empty-state error view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.error_view).getVisibility());
        // Two of the three notices are unread.
        assertEquals("2", bell(main));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notices).getActionView().performClick();
        list = notices(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the tap (Home's permission request) are not its result
        }
        // Taps the second row; opening it both records the read on the server and starts
        // AnnouncementActivity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The read is stored as a notice_views row for user 101 and notice 1 by the time the
        // detail screen starts.
        assertNotNull(server.store.first("notice_views", "user_id", "101", "notice_board_id", "1"));
        AnnouncementActivity notice = open(AnnouncementActivity.class, detail);
        assertEquals("Store opening hours", ((TextView) notice.findViewById(R.id.txt_primary_notice)).getText().toString());
        assertEquals("From next week the store opens at 9 am.", ((TextView) notice.findViewById(R.id.txt_secondary_notice)).getText().toString());
        // The detail screen shows the notice's end date in full, although the list left it out for
        // this row.
        assertEquals(inDays(10), ((TextView) notice.findViewById(R.id.end_date)).getText().toString());
        notice.finish();

        // After the read, the bell drops from 2 to 1.
        assertEquals("1", bell(main));
    }

    @Test
    public void aNoticeWithAnEndDateInAnotherFormShowsTheDateAsItCame() throws Exception {
        // Changed before sign-in, so the app receives this day/month/year string on its first
        // sync.
        server.store.first("notice_board", "notice_board_id", "3").put("end_date", "31/12/2099");
        MainActivity main = signInToMain("asha", "Asha@2024");
        RecyclerView home = main.findViewById(R.id.home_container);
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_notice_board, 0);
        View row = notices(main).getChildAt(2);
        assertEquals("Safety drill", ((TextView) row.findViewById(R.id.txt_primary)).getText().toString());
        // A date the app does not turn into its own form is shown exactly as it came.
        assertEquals("31/12/2099", ((TextView) row.findViewById(R.id.start_date)).getText().toString());
    }
}
