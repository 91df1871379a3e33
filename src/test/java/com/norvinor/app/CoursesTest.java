/*
 * Robolectric tests that drive the course screens of MainActivity through their views and then
 * check the rows the fake backend's store holds. openCourses signs in, waits until the home list
 * has items, and then picks the courses item in the drawer. The card helpers force a layout so
 * every adapter position has a bound view holder, and each lookup by course goes through the
 * course_name text on the card. openCourse and toastAfter are static and not private, and each
 * test builds its own screen through them and openRating.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norvinor.app.Entries.CategoryEntries;
import com.norvinor.app.Fragments.LessonFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CoursesTest extends AppTestCase {

    /** Signs asha in, lets the first sync fill Home, then opens the course tabs from the drawer. */
    static MainActivity openCourses() {
        // Every expected course name, rating and note below comes from the store's data for this
        // user. The user row is user_id 101, which the store queries at the end of the file use.
        MainActivity main = signInToMain("asha", "Asha@2024");
        RecyclerView home = main.findViewById(R.id.home_container);
        // The drawer item is tapped only once the home list has at least one item, so the course
        // screen opens after the sync that fills Home.
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_courses, 0);
        // Lets the work started by the drawer action finish before callers read the course list.
        waitForTasks();
        return main;
    }

    /** The course cards the list shows, laid out so every card is bound. */
    private static List<View> cards(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.main_container);
        // The exact 1080 by 20000 pixel size is tall enough for the RecyclerView to bind every
        // card at once. Without it, findViewHolderForAdapterPosition returns null for unbound
        // positions and the loop below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> cards = new ArrayList<>();
        // The adapter is checked on every pass, so a list that has no adapter yields an empty
        // result instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            cards.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return cards;
    }

    /**
     * Returns a set, so neither card order nor duplicates are compared. Two cards with the same
     * name count once.
     */
    private static Set<String> names(MainActivity main) {
        Set<String> names = new HashSet<>();
        for (View card : cards(main)) {
            names.add(((TextView) card.findViewById(R.id.course_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first card whose name matches exactly, including case. An AssertionError makes a
     * missing card fail the test with its name.
     */
    private static View card(MainActivity main, String name) {
        for (View card : cards(main)) {
            if (((TextView) card.findViewById(R.id.course_name)).getText().toString().equals(name)) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * getTabAt returns null for a position past the last tab, so a bad index fails here with a
     * NullPointerException.
     */
    private static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        waitForTasks();
    }

    /** Taps the course's card and returns the lesson screen it opens. */
    static MainActivity openCourse(MainActivity main, String name) {
        card(main, name).performClick();
        waitForTasks();
        // Callers fail at this point if the tap did not put a LessonFragment in the frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LessonFragment);
        return main;
    }

    /** Taps the control and returns the toast its work ends with. */
    static String toastAfter(View control) {
        // Clearing earlier toasts means the wait below can only end on a toast shown after this
        // click.
        ShadowToast.reset();
        control.performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void theTabsSearchAndCategoryNarrowTheCourses() {
        MainActivity main = openCourses();
        // Tab 0 holds five of the user's courses, and tabs 1 and 2 hold one each.
        assertEquals(set("Customer Service Basics", "Compliance Quiz", "Sales Skills", "Advanced Negotiation", "Leadership Basics"), names(main));
        tab(main, 1);
        assertEquals(set("Product Knowledge"), names(main));
        tab(main, 2);
        assertEquals(set("Workplace Safety"), names(main));
        tab(main, 0);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.course_search).getActionView();
        // The query is lowercase yet matches "Sales Skills", so the search ignores case. Passing
        // false sets the text without submitting it.
        search.setQuery("sales", false);
        assertEquals(set("Sales Skills"), names(main));
        // Clearing the query restores the full tab so that the category filter is checked on its
        // own.
        search.setQuery("", false);

        // category 1 keeps its own courses only, not those of categories 10 and 12
        Spinner categories = main.findViewById(R.id.category_filter);
        // Matches category_id by string equality. If no entry had "1", the selection would stay
        // unchanged and the assertion below would fail.
        for (int i = 0; i < categories.getCount(); i++) {
            if (((CategoryEntries) categories.getItemAtPosition(i)).getCategory_id().equals("1")) {
                categories.setSelection(i);
            }
        }
        // Lets the spinner's selection callback and any load it starts run before the names are
        // read.
        waitForTasks();
        assertEquals(set("Customer Service Basics", "Sales Skills"), names(main));
    }

    @Test
    public void aCourseShowsItsLessonsProgressAndDetails() {
        MainActivity main = openCourse(openCourses(), "Customer Service Basics");
        assertEquals("Customer Service Basics", main.getTitle().toString());
        ListView lessons = main.findViewById(R.id.lesson_list);
        // The adapter count includes footer views, so they are subtracted to count lessons. Here
        // that gives two lessons.
        assertEquals(2, lessons.getAdapter().getCount() - lessons.getFooterViewsCount());
        // A null convertView makes the adapter build a fresh row for position 1, the second
        // lesson, without a layout pass.
        assertEquals("Handling complaints", ((TextView) lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.lesson_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.course_progressdet).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.assmt_layout).getVisibility());

        main.findViewById(R.id.course_details).performClick();
        // Robolectric records the intent the click started. open builds CourseDetailActivity from
        // it.
        Intent next = shadowOf(main).getNextStartedActivity();
        CourseDetailActivity details = open(CourseDetailActivity.class, next);
        assertEquals("Customer Service Basics", ((TextView) details.findViewById(R.id.dispcourse_name)).getText().toString());
        assertEquals("Customer Care", ((TextView) details.findViewById(R.id.dispcourse_category)).getText().toString());
        assertEquals("4 Hours", ((TextView) details.findViewById(R.id.dispcourse_duration)).getText().toString());
        assertEquals("1 Hours Per Day", ((TextView) details.findViewById(R.id.dispcourse_dtnpd)).getText().toString());
        assertEquals("Understand and apply customer service basics at work.", ((TextView) details.findViewById(R.id.dispcourse_object)).getText().toString());
        // A course without prerequisites shows the label_no_prereq string. Comparing with the
        // resource keeps the test free of its wording.
        assertEquals(details.getString(R.string.label_no_prereq), ((TextView) details.findViewById(R.id.dispcourse_prereq)).getText().toString());
    }

    @Test
    public void courseNotesAreLoadedAndSaved() throws Exception {
        MainActivity main = openCourse(openCourses(), "Customer Service Basics");
        main.findViewById(R.id.course_notes).performClick();
        CourseNotesActivity notes = open(CourseNotesActivity.class, shadowOf(main).getNextStartedActivity());
        EditText note = notes.findViewById(R.id.notes);
        // The stored note loads after the screen opens, so the test waits for its exact text to
        // appear.
        waitUntil(() -> note.getText().toString().equals("Greet every customer within ten seconds."));

        // A note of only spaces is rejected. The toast is read without waiting, so the check
        // happens on the click itself, before any request.
        note.setText("   ");
        notes.findViewById(R.id.button).performClick();
        assertEquals(notes.getString(R.string.error_enternotes), ShadowToast.getTextOfLatestToast());

        // The leading and trailing spaces are trimmed before saving, as the stored value below
        // shows.
        note.setText(" Use the customer's name. ");
        assertEquals(notes.getString(R.string.success_notes), toastAfter(notes.findViewById(R.id.button)));
        // The saved note is looked up by offering 1001 and user 101.
        assertEquals("Use the customer's name.", server.store.first("course_notes", "offering_id", "1001", "user_id", "101").getString("notes"));
    }

    /**
     * Selects the tab that holds the course, taps the feedback button on its card, and opens
     * RatingActivity from the intent that tap recorded.
     */
    private RatingActivity openRating(String course, int tab) {
        MainActivity main = openCourses();
        tab(main, tab);
        card(main, course).findViewById(R.id.feedback).performClick();
        return open(RatingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aRatingIsLoadedAndChanged() throws Exception {
        RatingActivity rating = openRating("Product Knowledge", 1);
        RatingBar stars = rating.findViewById(R.id.ratingBar);
        EditText comment = rating.findViewById(R.id.comment);
        // Waits for the stored four-star rating to reach the bar before the comment is read.
        waitUntil(() -> stars.getRating() == 4.0f);
        assertEquals("Clear and useful.", comment.getText().toString());

        stars.setRating(5);
        comment.setText("Even better the second time.");
        assertEquals(rating.getString(R.string.success_rating1), toastAfter(rating.findViewById(R.id.button)));
        JSONObject saved = server.store.first("course_rating", "offering_id", "1002", "user_id", "101");
        // rating_id stays "1", so saving changes the existing row instead of adding a new one.
        assertEquals("1", saved.getString("rating_id"));
        // A bar value of 5 is stored as the string "5.0".
        assertEquals("5.0", saved.getString("rating_value"));
        assertEquals("Even better the second time.", saved.getString("comments"));
    }

    @Test
    public void aFirstRatingNeedsStarsAndIsAdded() throws Exception {
        // Workplace Safety on tab 2 has no stored rating for this user.
        RatingActivity rating = openRating("Workplace Safety", 2);
        // Lets the empty rating load end so that the submit below is not racing it.
        waitForTasks();
        // Submitting with zero stars is refused with the rating_empty toast.
        assertEquals(rating.getString(R.string.rating_empty), toastAfter(rating.findViewById(R.id.button)));

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        assertEquals(rating.getString(R.string.success_rating1), toastAfter(rating.findViewById(R.id.button)));
        // The first rating is added as a new row, and three stars are stored as "3.0".
        assertEquals("3.0", server.store.first("course_rating", "offering_id", "1003", "user_id", "101").getString("rating_value"));
    }
}
