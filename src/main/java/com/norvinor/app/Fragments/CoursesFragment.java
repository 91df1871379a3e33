/*
 * Shows the user's course offerings in three tabs (active, completed and incomplete), reads them
 * from the local database, and narrows them with a category spinner and a search box. A tapped
 * course goes either to LessonFragment or, for an active offering of type "A", into the
 * final-assessment flow. Tab, spinner, search and resume callbacks each rebuild the full list with
 * a fetch method and then narrow it into the courses list, which the adapters display and click
 * positions index. The shared OfferingEntries object carries the tab mode and the tapped offering
 * through every step. The assessment flow chains background tasks: syncAssignment refreshes local
 * records and may start checkAssessmentStartAndEndDateTime, either may open the attempt dialog,
 * and its confirm runs syncTask_Assessment, then attemptTask, which may open AssessmentActivity;
 * one progress dialog is shared across the chain.
 */
package com.norvinor.app.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.norvinor.app.Adapters.ActiveListAdapter;
import com.norvinor.app.Adapters.CompletedIncompleteListAdapter;
import com.norvinor.app.AssessmentActivity;
import com.norvinor.app.Entries.CategoryEntries;
import com.norvinor.app.Entries.CourseEntries;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.ItemClickListener;
import com.norvinor.app.Utils.Syncing;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener of each list adapter and as the category spinner's selection
 * listener, so onClick and onItemSelected are how list taps and category changes reach this
 * fragment.
 */
public class CoursesFragment extends Fragment implements ItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Tabs 0, 1 and 2 map to the modes Active, Completed and Incomplete. The same position-to-mode
     * mapping is repeated in onTabSelected and onResume, so the two must stay in step.
     */
    TabLayout tabLayout;
    /**
     * Shared state for the current tab mode and the tapped offering. onClick fills it, and every
     * assessment task and dialog below reads from it, so its offering fields must be set before
     * any of those tasks runs.
     */
    OfferingEntries of;
    ConnectionDetector cd;
    /**
     * Raw rows from the last database query, one map per offering keyed by column name; each fetch
     * method replaces it.
     */
    ArrayList<HashMap<String, String>> offering;
    /**
     * The filtered list handed to the visible adapter. onClick reads courses.get(position), so
     * this must always be the same list the adapter shows, or a tap would open a different
     * offering.
     */
    private List<CourseEntries> courses;
    /**
     * Unfiltered entries for the current tab, rebuilt by each fetch method; FilterList only reads
     * it.
     */
    private List<CourseEntries> customList;
    /**
     * One adapter per tab: adapter for Active, adapter1 for Completed and adapter2 for Incomplete.
     * A fetch that finds no rows leaves its field holding whatever adapter it held before.
     */
    ActiveListAdapter adapter;
    CompletedIncompleteListAdapter adapter1;
    CompletedIncompleteListAdapter adapter2;
    RecyclerView main_container;
    /**
     * The current search text and selected category id, where "0" is the all-categories entry that
     * FilterList treats as no category filter. Both survive tab switches and menu recreation, so
     * filters carry over between tabs.
     */
    String search_text = "", category_text = "0";
    private LoginManager loginManager;
    private SearchView searchView = null;
    Fragment fragment = null;
    DatabaseHelper databaseHelper;
    Spinner course_filter;
    ArrayList<CategoryEntries> categories;
    /**
     * Assessment open and close values read from the database by syncAssignment; the text "null"
     * under assmt_startdate means no start time is set.
     */
    HashMap<String, String> assmt_datetime;
    MenuItem menu_search, menu_filter;
    HttpJsonParser parser;
    private ProgressDialog pDialog;
    ErrorView mErrorView;
    MaterialCardView tabcard;
    /**
     * data collects the quiz-score rows and data1 the course-assignment rows that attemptTask
     * parses before saving them.
     */
    ArrayList<HashMap<String, String>> data, data1;
    Syncing syncing;
    /**
     * Assignment and quiz-score rows parsed by syncAssignment, cleared at the start of each run.
     */
    ArrayList<HashMap<String, String>> data_course_assignment;
    ArrayList<HashMap<String, String>> data_QS;
    /**
     * Questions of the final assessment parsed by syncTask_Assessment, one list of strings per
     * question; attemptTask passes it on to AssessmentActivity.
     */
    ArrayList<List<String>> data_assmnt = new ArrayList<>();
    Boolean isInternetPresent = false;

    /**
     * Builds the three tabs, creates the helpers, applies the colour scheme and fills the category
     * spinner. No list is loaded here: the first fetch happens in onResume, which selects the tab
     * for the current mode and refreshes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_courses, container, false);
        // Required so that onCreateOptionsMenu is called for this fragment and the search and
        // filter items appear.
        setHasOptionsMenu(true);
        //Initialize the variables
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // The tabs are added before the selection listener is attached, so TabLayout's automatic
        // selection of the first added tab does not trigger a fetch.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_active)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_completed)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_incomplete)));
        tabcard = (MaterialCardView) rootView.findViewById(R.id.tabcard);
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        of = new OfferingEntries();
        offering = new ArrayList<>();
        customList = new ArrayList<>();
        courses = new ArrayList<>();
        mErrorView = (ErrorView) rootView.findViewById(R.id.error_view);
        main_container = (RecyclerView) rootView.findViewById(R.id.main_container);
        loginManager = new LoginManager(getActivity());
        databaseHelper = new DatabaseHelper(getActivity());
        course_filter = (Spinner) rootView.findViewById(R.id.category_filter);
        categories = new ArrayList<>();
        parser = new HttpJsonParser();
        // One progress dialog that the user cannot cancel, shared by every task below; it stays up
        // until some step in the chain hides it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.label_wait);
        pDialog.setCancelable(false);
        data = new ArrayList<>();
        data1 = new ArrayList<>();
        syncing = new Syncing(getActivity());
        data_course_assignment = new ArrayList<>();
        data_QS = new ArrayList<>();
        data_assmnt = new ArrayList<>();

        //Method to adjust the UI according to the color scheme from login manager
        uiChanges();

        // Each tab change re-reads the list from the database and re-applies the current category
        // and search text. The fetch must run before the filter call, because the filter does
        // nothing until the tab's adapter exists and it reads the list that the fetch has just
        // rebuilt.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    main_container.setEnabled(true);
                    fetchActiveOffering();
                    // These mode strings are compared exactly in onResume, onItemSelected, the
                    // search listener and onClick.
                    of.setMode("Active");
                    getActivity().setTitle(getString(R.string.label_active_course));
                    filterActive(category_text, search_text);
                } else if (tab.getPosition() == 1) {
                    main_container.setEnabled(true);
                    fetchCompleteOffering();
                    of.setMode("Completed");
                    getActivity().setTitle(getString(R.string.label_completed_course));
                    filterComplete(category_text, search_text);
                } else if (tab.getPosition() == 2) {
                    main_container.setEnabled(true);
                    fetchIncompleteOffering();
                    of.setMode("Incomplete");
                    getActivity().setTitle(getString(R.string.label_incomplete_course));
                    filterIncomplete(category_text, search_text);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The list returned by the helper replaces the field. An all-categories entry with id "0"
        // is then put at position 0, so it is the spinner's initial selection.
        categories.clear();
        categories = databaseHelper.getDistinctCategories(loginManager.getUserId());
        CategoryEntries e = new CategoryEntries("0", getString(R.string.label_all_categories));
        categories.add(0, e);
        ArrayAdapter<CategoryEntries> content = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, categories);
        content.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        course_filter.setAdapter(content);
        // Android reports the initial selection once after layout, so onItemSelected runs with
        // category "0" when the view first appears.
        course_filter.setOnItemSelectedListener(this);


        return rootView;

    }

    /**
     * Both dialog helpers check the current state first, so calling them more than once in a row
     * is harmless; the chained tasks rely on this, because several branches hide or show the
     * dialog repeatedly.
     */
    private void showDialog() {

        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Narrows the active list. It lower-cases the search text with the default locale, empties
     * courses, refills it through FilterList and hands it to the adapter. It does nothing until
     * fetchActiveOffering has created an adapter.
     */
    private void filterActive(String cat_id, String text) {
        if (adapter != null) {
            String new_text = text.toLowerCase(Locale.getDefault());
            courses.clear();
            FilterList(cat_id, new_text);
            adapter.setFilterdList(courses);
        }
    }

    /**
     * Same steps as filterActive for the completed tab, using adapter1.
     */
    private void filterComplete(String cat_id, String text) {
        if (adapter1 != null) {
            String new_text = text.toLowerCase(Locale.getDefault());
            courses.clear();
            FilterList(cat_id, new_text);
            adapter1.setFilterdList(courses);
        }
    }

    /**
     * Same steps as filterActive for the incomplete tab, using adapter2.
     */
    private void filterIncomplete(String cat_id, String text) {
        if (adapter2 != null) {
            String new_text = text.toLowerCase(Locale.getDefault());
            courses.clear();
            FilterList(cat_id, new_text);
            adapter2.setFilterdList(courses);
        }
    }

    /**
     * Restores the title and list for the remembered mode each time the fragment resumes, so the
     * list is re-read from the database after any screen placed on top of it closes. It also
     * installs the back-key handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This generic title is replaced just below whenever the mode is one of the three known
        // values.
        getActivity().setTitle("Courses");
        // The root view needs focus to receive the key events handled by the listener set at the
        // end of this method.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        if (of.getMode().equals("Active")) {
            getActivity().setTitle(getString(R.string.label_active_course));
            // When this tab is already selected, select() only reaches the empty onTabReselected,
            // so the explicit fetch and filter below are what refresh the list. If the tab was not
            // selected, the tab listener fetches once as well.
            tabLayout.getTabAt(0).select();
            fetchActiveOffering();
            filterActive(category_text, search_text);
        } else if (of.getMode().equals("Completed")) {
            getActivity().setTitle(getString(R.string.label_completed_course));
            tabLayout.getTabAt(1).select();
            fetchCompleteOffering();
            filterComplete(category_text, search_text);
        } else if (of.getMode().equals("Incomplete")) {
            getActivity().setTitle(getString(R.string.label_incomplete_course));
            tabLayout.getTabAt(2).select();
            fetchIncompleteOffering();
            filterIncomplete(category_text, search_text);
        }


        // Reacting only to ACTION_UP makes one back press act once. With an empty back stack, the
        // fragment is replaced by HomeFragment without adding a back-stack entry, and the event is
        // consumed; otherwise false leaves the press to the default handling.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                        if (count <= 0) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Fragment fragment = new HomeFragment();
                            fragmentTransaction.replace(R.id.frame, fragment);
                            fragmentTransaction.commit();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clears any items already in the menu, inflates course_menu and wires the search view. A
     * search text kept from earlier is put back into the box before the listener is attached, so
     * restoring it raises no change callback; the filter already holds that text.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        menu.clear();
        inflater.inflate(R.menu.course_menu, menu);
        menu_search = menu.findItem(R.id.course_search);
        menu_filter = menu.findItem(R.id.course_filter);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (menu_search != null) {
            searchView = (SearchView) menu_search.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Each keystroke stores the text and refilters the tab named by the mode, so the list
            // updates live without a submit.
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {


                    // The text is stored even when no mode branch below matches, so the next tab
                    // switch, spinner change or resume still applies it.
                    search_text = s;

                    if (of.getMode() == "Active") filterActive(category_text, search_text);
                    else if (of.getMode().equals("Completed"))
                        filterComplete(category_text, search_text);
                    else if (of.getMode().equals("Incomplete"))
                        filterIncomplete(category_text, search_text);

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting only drops focus, since filtering already happened on each
                    // change. Returning true marks the query as handled.
                    searchView.clearFocus();

                    return true;
                }
            };


            if (!search_text.equals("")) {
                searchView.setQuery(search_text, true);
                searchView.setIconified(false);
                searchView.clearFocus();
            }
            searchView.setOnQueryTextListener(queryTextListener);


        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The search item returns false so the default handling expands its action view. The filter
     * item opens the category spinner's dropdown through performClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { /*get selected item in menu*/
        switch (item.getItemId()) {
            case R.id.course_search:
                return false;
            case R.id.course_filter:
                course_filter.performClick();
                return false;
        }
        // Reached only for items other than search and filter; the search listener is attached
        // again before the default handling.
        searchView.setOnQueryTextListener(queryTextListener);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds customList from the user's active courses and binds a fresh single-column
     * ActiveListAdapter, with this fragment as its click listener. The old adapter is detached and
     * the error view hidden first, so an empty result shows only the no-active-course message. No
     * filter is applied here; every caller follows it with filterActive.
     */
    public void fetchActiveOffering() {
        main_container.setAdapter(null);
        mErrorView.setVisibility(View.INVISIBLE);
        customList.clear();
        offering = databaseHelper.getActiveCourses(loginManager.getUserId());
        if (offering.size() == 0) {

            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setTitle(getString(R.string.no_active_course));

        } else {
            for (int i = 0; i < offering.size(); i++) {
                String offering_id = offering.get(i).get("offering_id");
                String category_id = offering.get(i).get("category_id");
                String category_name = offering.get(i).get("category_name");
                String course_id = offering.get(i).get("course_id");
                String course_name = offering.get(i).get("course_name");
                String group_name = offering.get(i).get("group_name");
                String content_completion = offering.get(i).get("content_completion");
                // Date fields are reformatted for display by ConvertDate; a value that does not
                // parse is kept unchanged.
                String start_date = ConvertDate(offering.get(i).get("start_date"));
                String end_date = ConvertDate(offering.get(i).get("end_date"));
                String online = offering.get(i).get("online");
                String score = offering.get(i).get("score");
                String points = offering.get(i).get("completion_points");
                String media_path = offering.get(i).get("media_path_encode");
                String offering_type = offering.get(i).get("offering_type");

                String offering_startdate = ConvertDate(offering.get(i).get("offering_startdate"));
                String offering_enddate = ConvertDate(offering.get(i).get("offering_enddate"));

                customList.add(new CourseEntries(offering_id, category_id, category_name, course_id, course_name, group_name, content_completion, start_date, end_date, online, score, points, media_path, offering_type, offering_startdate, offering_enddate));

            }

            adapter = new ActiveListAdapter(getActivity(), R.layout.row_active_courses, customList);
            // A GridLayoutManager with one column and vertical orientation lays the rows out as a
            // plain vertical list.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
            main_container.setLayoutManager(mGridLayoutManager);
            main_container.setAdapter(adapter);
            adapter.setClickListener(this);
        }
    }

    /**
     * Same shape as fetchActiveOffering, but for completed courses. Each entry also carries the
     * attendance text, result, coaching flag and score visibility, and the list uses
     * CompletedIncompleteListAdapter stored in adapter1.
     */
    public void fetchCompleteOffering() {
        main_container.setAdapter(null);
        mErrorView.setVisibility(View.INVISIBLE);
        customList.clear();
        offering = databaseHelper.getCompletedCourses(loginManager.getUserId());

        if (offering.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setTitle(getString(R.string.no_completed_course));
        } else {

            String attended_date, attended_date_text;

            for (int i = 0; i < offering.size(); i++) {

                String offering_id = offering.get(i).get("offering_id");
                String category_id = offering.get(i).get("category_id");
                String category_name = offering.get(i).get("category_name");
                String course_id = offering.get(i).get("course_id");
                String course_name = offering.get(i).get("course_name");


                String group_name = offering.get(i).get("group_name");
                String start_date = ConvertDate(offering.get(i).get("start_date"));
                String end_date = ConvertDate(offering.get(i).get("end_date"));


                String score_flag, score;


                attended_date = offering.get(i).get("attended_date");
                // The row holds the text "null" when there is no attendance date; in that case the
                // entry shows the not-attended label instead of a date.
                if (!attended_date.equals("null")) {
                    attended_date_text = ConvertDate(attended_date);
                } else {
                    attended_date_text = getString(R.string.not_attended);
                }

                String result = offering.get(i).get("result");
                String online = offering.get(i).get("online");
                String coaching_flag = offering.get(i).get("coaching_flag");

                score_flag = offering.get(i).get("score_flag");
                // The score is passed through only when score_flag is exactly "Yes"; any other
                // value gives the entry an empty score.
                if (score_flag.equals("Yes")) {
                    score = offering.get(i).get("score");
                } else {
                    score = "";
                }

                String points = offering.get(i).get("completion_points");

                String media_path = offering.get(i).get("media_path_encode");
                String offering_type = offering.get(i).get("offering_type");

                String offering_startdate = ConvertDate(offering.get(i).get("offering_startdate"));
                String offering_enddate = ConvertDate(offering.get(i).get("offering_enddate"));

                // This 19-argument constructor differs from the one used for active entries, so
                // its argument order must match; the incomplete tab builds its entries the same
                // way.
                customList.add(new CourseEntries(offering_id, category_id, category_name, course_id, course_name, group_name, start_date, end_date, attended_date_text, result, score, online, score_flag, coaching_flag, points, media_path, offering_type, offering_startdate, offering_enddate));

            }
            adapter1 = new CompletedIncompleteListAdapter(getActivity(), R.layout.row_complete_incomplete_courses, customList);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
            main_container.setLayoutManager(mGridLayoutManager);
            main_container.setAdapter(adapter1);
            adapter1.setClickListener(this);
        }

    }

    /**
     * Same as fetchCompleteOffering apart from the query, the empty-list message and storing the
     * adapter in adapter2.
     */
    public void fetchIncompleteOffering() {
        main_container.setAdapter(null);
        mErrorView.setVisibility(View.INVISIBLE);
        customList.clear();
        offering = databaseHelper.getIncompleteCourses(loginManager.getUserId());
        if (offering.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setTitle(getString(R.string.no_incomplete_course));
        } else {
            String attended_date, attended_date_text;
            for (int i = 0; i < offering.size(); i++) {
                String offering_id = offering.get(i).get("offering_id");
                String category_id = offering.get(i).get("category_id");
                String category_name = offering.get(i).get("category_name");
                String course_id = offering.get(i).get("course_id");
                String course_name = offering.get(i).get("course_name");
                String group_name = offering.get(i).get("group_name");
                String start_date = ConvertDate(offering.get(i).get("start_date"));
                String end_date = ConvertDate(offering.get(i).get("end_date"));
                String score_flag, score;


                attended_date = offering.get(i).get("attended_date");
                if (!attended_date.equals("null")) {
                    attended_date_text = ConvertDate(attended_date);
                } else {
                    attended_date_text = getString(R.string.not_attended);
                }


                String result = offering.get(i).get("result");
                String online = offering.get(i).get("online");
                String coaching_flag = offering.get(i).get("coaching_flag");

                score_flag = offering.get(i).get("score_flag");
                if (score_flag.equals("Yes")) {
                    score = offering.get(i).get("score");
                } else {
                    score = "";
                }
                String points = offering.get(i).get("completion_points");

                String media_path = offering.get(i).get("media_path_encode");
                String offering_type = offering.get(i).get("offering_type");


                String offering_startdate = ConvertDate(offering.get(i).get("offering_startdate"));
                String offering_enddate = ConvertDate(offering.get(i).get("offering_enddate"));


                customList.add(new CourseEntries(offering_id, category_id, category_name, course_id, course_name, group_name, start_date, end_date, attended_date_text, result, score, online, score_flag, coaching_flag, points, media_path, offering_type, offering_startdate, offering_enddate));
            }
            adapter2 = new CompletedIncompleteListAdapter(getActivity(), R.layout.row_complete_incomplete_courses, customList);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
            main_container.setLayoutManager(mGridLayoutManager);
            main_container.setAdapter(adapter2);
            adapter2.setClickListener(this);
        }

    }

    //method to filter the list based on categories and search bar
    public void FilterList(String cat_id, String text) {
        // Category "0" with empty text copies every entry. Otherwise a working copy is trimmed
        // twice, first by name and then by category id, so an entry must pass both tests to stay.
        // Example: entries Alpha in category 3 and Beta in category 5, with text "be" and category
        // "0", leave only Beta; the same text with category "3" leaves nothing.
        if (cat_id.equals("0") && text.length() == 0) {
            courses.addAll(customList);
        } else {
            ArrayList<CourseEntries> new_list1 = new ArrayList<>();
            new_list1.addAll(customList);

            if (!text.equals("")) {
                for (CourseEntries c : customList) {
                    // The match is a case-insensitive substring test. Only the name is lower-cased
                    // here, so the text must already be lower-cased, which the three filter
                    // methods do.
                    if (!c.getCourse_name().toLowerCase(Locale.getDefault()).contains(text)) {
                        // Removals go to the copy while customList is being iterated, so the list
                        // under iteration is never modified.
                        new_list1.remove(c);
                    }
                }
            }
            if (!cat_id.equals("0")) {
                for (CourseEntries cp : customList) {
                    if (!cp.getCategory_id().equals(cat_id)) {
                        new_list1.remove(cp);
                    }
                }
            }


            for (CourseEntries course_info : new_list1) {
                courses.add(course_info);
            }
        }
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        main_container.setLayoutManager(mGridLayoutManager);
    }

    /**
     * Turns a year-month-day string into day, abbreviated English month and year; for example,
     * month 4 prints as "Apr". DateFormat.parse reads from the start of the text and ignores
     * anything after a full match, so a value with a time appended converts to its date alone.
     * When parsing fails the input is returned unchanged, so a value such as "null" passes through
     * as is.
     */
    public static String ConvertDate(String date) {
        Date d = null;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            d = format1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /*format formatted date in required format*/
        SimpleDateFormat new_format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        return d == null ? date : new_format.format(d);
    }

    /**
     * Reverses ConvertDate, turning the display form back into year-month-day. onClick uses it to
     * store the end date in that form, while the start date keeps its display form.
     */
    public static String ConvertDate1(String date) {
        Date d = null;
        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        try {
            d = format1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /*format formatted date in required format*/
        SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return new_format.format(d);
    }

    /**
     * Handles a tap at the given position in courses, the filtered list. It copies the offering's
     * id, course, dates and online flag into of, checks learning-path prerequisites, and then
     * either opens LessonFragment or, for an active offering of type "A", starts the assessment
     * flow.
     */
    @Override
    public void onClick(View view, int position) {

        of.setOffering_id(courses.get(position).getOffering_id());
        of.setCourse_id(courses.get(position).getCourse_id());
        of.setStart_date(courses.get(position).getStart_date());
        of.setEnd_date(ConvertDate1(courses.get(position).getEnd_date()));
        of.setOnline(courses.get(position).getOnline());
        Boolean flag_for_prerequisite_check = false;
        Set<String> pending_courses = new HashSet<>();
        String pending = "";
        Set<String> pending_lp = new HashSet<>();
        ArrayList<HashMap<String,String>> lp_data;


        //check pending learning path prerequisites
        String result = databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId());
        // Prerequisites are checked only while the offering has no overall result, stored as the
        // text "null", and the user's designation is not "null". A learning-path row with count 0
        // adds a learning-path course name to pending_lp. A row with a non-zero count whose result
        // is "null" adds its course name to pending_courses. Any such row blocks the tap.
        if (result.equals("null") && !loginManager.getDesignation().equals("null")) {
            lp_data = databaseHelper.getLearning_path(of.getOffering_id(),loginManager.getUserId());

            for (int i = 0; i < lp_data.size(); i++) {
                int c_status = Integer.parseInt(lp_data.get(i).get("count"));
                String complete_description = lp_data.get(i).get("course_name");
                String in_description = lp_data.get(i).get("result");
                String learningpathId = lp_data.get(i).get("learning_path_id");
                String sequence_no = lp_data.get(i).get("seq_no");


                if (c_status == 0) {
                    pending_lp.add(databaseHelper.getLearningPath_courseName(learningpathId,sequence_no));
                    flag_for_prerequisite_check = true;
                } else {
                    if (in_description.equals("null")) {
                        pending_courses.add(complete_description);
                        flag_for_prerequisite_check = true;
                    }
                }
            }
        }
        if (!flag_for_prerequisite_check) {
            // Every case except an active offering of type "A" goes straight to LessonFragment.
            // That case needs the network, because syncAssignment refreshes the assignment,
            // quiz-score and assessment-date records before deciding whether an attempt may start.
            if (!(courses.get(position).getOffering_type().equals("A") && of.getMode().equals("Active"))) {
                fragment = new LessonFragment();
                loadFragment(fragment);
            } else {

                if (cd.isConnectingToInternet()) {

                    // The progress dialog stays up until syncAssignment's onPostExecute hides it.
                    showDialog();
                    syncAssignment sa = new syncAssignment();
                    sa.execute();
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }

            }

        } else {

            // The toast lists pending course names when there are any; learning-path names are
            // reported only when no course is pending. The names come from HashSets, so duplicates
            // appear once and their order in the message is not fixed. learning_error2 receives
            // the same joined list for both of its arguments.
            String description = "";
            if (pending_courses.size() > 0) {
                String[] test = pending_courses.toArray(new String[pending_courses.size()]);
                pending = String.join(", ", test);
                description = String.format(getString(R.string.learning_error1), pending);
            } else if (pending_lp.size() > 0) {
                String[] test_lp = pending_lp.toArray(new String[pending_lp.size()]);
                description = String.format(getString(R.string.learning_error2), String.join(", ", test_lp), String.join(", ", test_lp));
            }
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();

        }

    }

    //method to open next fragment
    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        // Adding the transaction to the back stack under "course" lets the back button return to
        // this list.
        fragmentTransaction.addToBackStack("course");
        fragmentTransaction.commit();
    }

    /**
     * Stores the chosen category id and refilters the tab named by the mode with the current
     * search text. It also fires once for the initial selection after the spinner is laid out.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        category_text = (((CategoryEntries) parent.getSelectedItem())).getCategory_id();

        if (of.getMode().equals("Active")) {
            filterActive(category_text, search_text);
        } else if (of.getMode().equals("Completed")) {
            filterComplete(category_text, search_text);
        } else if (of.getMode().equals("Incomplete")) {
            filterIncomplete(category_text, search_text);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Kept as a field so onOptionsItemSelected can attach it again; it stays null until
     * onCreateOptionsMenu creates it.
     */
    private SearchView.OnQueryTextListener queryTextListener;

    /**
     * Shows the summary shown before an attempt: attempt number out of the maximum, passing
     * percentage, question count and time. A time of 0 hides the time row. Confirming marks of as
     * a final-assessment attempt and, when online, fetches the questions with syncTask_Assessment;
     * cancel only closes the dialog.
     */
    public void openDialog(int attempt_no, int max_attempt, int percentage, int noof_qs, int time) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_take_assessment);

        final TextView total_attempts = (TextView) dialog.findViewById(R.id.total_attempts);
        final TextView current_attempt = (TextView) dialog.findViewById(R.id.current_attempt);
        final TextView no_of_qs = (TextView) dialog.findViewById(R.id.no_of_qs);
        final TextView percent = (TextView) dialog.findViewById(R.id.percentage);
        final TextView assmt_time = (TextView) dialog.findViewById(R.id.time);
        final LinearLayout time_layout = (LinearLayout) dialog.findViewById(R.id.time_layout);
        final MaterialButton take_test = (MaterialButton) dialog.findViewById(R.id.take_test);
        final MaterialButton cancel = (MaterialButton) dialog.findViewById(R.id.cancel);

        // Numbers are appended to an empty string because setText with an int would treat it as a
        // string resource id.
        total_attempts.setText(max_attempt + "");
        current_attempt.setText(attempt_no + "");
        percent.setText(percentage + "");
        no_of_qs.setText(noof_qs + "");
        assmt_time.setText(time + "");
        if (time == 0) {
            time_layout.setVisibility(View.GONE);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // login manager's colours must be valid colour strings.
        take_test.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getPrimaryColor())));
        cancel.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loginManager.getSecondaryColor())));

        take_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set before the network check, so of is marked as a final-assessment attempt even
                // when the toast below ends the flow.
                of.setAssmt_type("final_assmt");
                dialog.dismiss();

                if (cd.isConnectingToInternet()) {
                    syncTask_Assessment st = new syncTask_Assessment();
                    st.execute();
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Fetches the final assessment's questions and options for the offering in of, flattens them
     * into data_assmnt and gathers the image file names. On success it starts downloading those
     * images, clears the saved attempt state and hands over to attemptTask, while the progress
     * dialog stays up.
     */
    private class syncTask_Assessment extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The title is reset here because checkAssessmentStartAndEndDateTime changes it on the
            // shared dialog.
            pDialog.setTitle(R.string.label_wait);
            showDialog();
        }


        /**
         * Per-run set of image file names, so an image used by several questions or options is
         * queued once. failed records a null response or any exception in doInBackground for
         * onPostExecute.
         */
        HashSet<String> images = new HashSet<>();
        boolean failed = false;

        @Override
        protected Void doInBackground(Void... voids) {

            // Cleared first so a repeated run does not append to questions from an earlier one.
            data_assmnt.clear();
            HashMap<String, String> param = new HashMap<>();
            param.put("assessment_id", of.getFinal_assmt_id());
            param.put("offering_id", of.getOffering_id());


            try {


                JSONObject object = parser.makeHttpRequest(Constants.SYNC_ASSESSMENT, "GET", param);

                failed = object == null;
                if (object != null) {

                    JSONObject obj = object.optJSONObject("data");
                    JSONArray arr_1 = obj.optJSONArray("question_option");
                    for (int i = 0; i < arr_1.length(); i++) {
                        JSONObject obj_quest = arr_1.getJSONObject(i);
                        String question_id, question_type_id, question_text_ori,
                                question_image, option_id, option_desc_ori, option_image;

                        question_id = obj_quest.optString("question_id");
                        question_type_id = obj_quest.optString("question_type_id");
                        question_text_ori = obj_quest.optString("question_text");
                        question_image = obj_quest.optString("question_image");
                        // Each question list holds the question id at index 0, the question type
                        // id at 1, the text at 2 and the image name at 3, followed by three
                        // entries per option. A question with two options has 4 + 2 × 3 = 10
                        // entries, and its second option sits at indexes 7, 8 and 9.
                        List<String> temp = new ArrayList<>();
                        temp.add(0, question_id);
                        temp.add(1, question_type_id);
                        temp.add(2, question_text_ori);
                        temp.add(3, question_image);


                        // optString returns an empty string for a missing key, so an empty name
                        // means there is no image to download.
                        if (!question_image.equals("")) {
                            images.add(question_image);
                        }

                        // options follow the question fields as id, description, image triples
                        int k = 4;
                        JSONArray arr_option = obj_quest.optJSONArray("options");
                        for (int j = 0; j < arr_option.length(); j++) {
                            JSONObject obj_option = arr_option.getJSONObject(j);
                            option_id = obj_option.optString("option_id");
                            option_desc_ori = obj_option.optString("option_desc");
                            option_image = obj_option.optString("option_image");
                            temp.add(k, option_id);
                            k++;
                            temp.add(k, option_desc_ori);
                            k++;
                            temp.add(k, option_image);
                            k++;

                            if (!((option_image.equals("")))) {
                                images.add(option_image);
                            }
                        }
                        data_assmnt.add(temp);


                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parsing exception marks the run as failed; questions parsed
                // before the exception stay in data_assmnt.
                failed = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure the chain stops here: the dialog is hidden, a system error is shown, and
            // no attempt is registered.
            if (failed) {
                hideDialog();
                Toast.makeText(getActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Images are saved under file_assessment in the app's external Downloads directory,
            // which is created when missing.
            String path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File directory_assessment = new File(path, "/file_assessment");
            if (!directory_assessment.exists()) {
                directory_assessment.mkdirs();
            }
            ArrayList<String> copy_images_assessment = new ArrayList<>();
            Iterator<String> iterator_assessment = images.iterator();
            while (iterator_assessment.hasNext()) {
                // Each download URL is the base download URL, then the final assessment id, a
                // slash and the image file name.
                copy_images_assessment.add(Constants.CYU_DOWNLOAD_URL + of.getFinal_assmt_id() + "/" + iterator_assessment.next());
            }

            Syncing.DownloadFile downloadFileAssessment = syncing.new DownloadFile("file_assessment");
            downloadFileAssessment.execute(copy_images_assessment);
            removeAttempt(of.getOffering_id(), of.getFinal_assmt_id());
            attemptTask f = new attemptTask();
            f.execute();

        }
    }

    /**
     * Registers the attempt number held in of with the server, sending the offering's passing
     * score. It saves the quiz scores, course assignments and total completion points that come
     * back and updates the user's active or inactive status. Afterwards it either reports that the
     * assessment is already cleared or opens AssessmentActivity with the questions in data_assmnt.
     */
    private class attemptTask extends AsyncTask<Void, Void, UserEntries> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected UserEntries doInBackground(Void... voids) {
            // Cleared so that a repeated attempt does not save rows from an earlier response
            // again.
            data.clear();
            data1.clear();
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id", of.getOffering_id());
            param.put("user_id", loginManager.getUserId());
            param.put("assessment_id", of.getFinal_assmt_id());
            param.put("attempt_no", String.valueOf(of.getAttempt_no()));
            param.put("passing_score", String.valueOf(databaseHelper.getPassingScore(of.getOffering_id())));


            UserEntries loginEntries = new UserEntries();
            String result = "";
            try {
                JSONObject json = parser.makeHttpRequest(Constants.URL_PUT_ATTEMPT, "GET", param);
                JSONObject json_data = json.optJSONObject("data");


                // Any status other than "Inactive", including a missing one, sets the user to
                // Active.
                if (json_data.optString("status").equals("Inactive")) {
                    loginManager.setStatus("Inactive");
                } else {
                    loginManager.setStatus("Active");
                }

                result = json_data.optString("message");
                loginEntries.error = json_data.optBoolean("error");
                // Server codes map to localized texts: success1 includes the attempt number, and
                // error1, error2 and error3 each map to a fixed string, error3 being the
                // inactive-user text. Any other code leaves message as it was.
                if (result.equals("success1")) {
                    loginEntries.message = String.format(getString(R.string.success_assessment1, of.getAttempt_no()));
                } else if (result.equals("error1"))
                    loginEntries.message = getString(R.string.error_assessment1);
                else if (result.equals("error2"))
                    loginEntries.message = getString(R.string.error_assessment2);
                else if (result.equals("error3"))
                    loginEntries.message = getString(R.string.user_inactive);

                // If the response lacks any of the three arrays, optJSONArray returns null and the
                // length call throws. The catch then marks the whole outcome as an error, even
                // though sections parsed earlier may already be saved.
                JSONArray arr1 = json_data.optJSONArray("quiz_score");
                for (int i = 0; i < arr1.length(); i++) {
                    JSONObject quiz = arr1.getJSONObject(i);
                    String offering_id, assessment_id, user_id, attempt_no, score, passing_score, last_updated_ts;

                    offering_id = quiz.optString("offering_id");
                    assessment_id = quiz.optString("assessment_id");
                    user_id = quiz.optString("user_id");
                    attempt_no = quiz.optString("attempt_no");
                    score = quiz.optString("score");
                    passing_score = quiz.optString("passing_score");
                    last_updated_ts = quiz.optString("last_updated_ts");

                    HashMap<String, String> quiz_map = new HashMap<>();
                    quiz_map.put("offering_id", offering_id);
                    quiz_map.put("assessment_id", assessment_id);
                    quiz_map.put("user_id", user_id);
                    quiz_map.put("attempt_no", attempt_no);
                    quiz_map.put("score", score);
                    quiz_map.put("passing_score", passing_score);
                    quiz_map.put("last_updated_ts", last_updated_ts);

                    data.add(quiz_map);
                }

                // Scores are saved before the assignments are parsed, so a later failure still
                // leaves them stored.
                databaseHelper.addQuizScore(data);


                JSONArray arr_offering = json_data.optJSONArray("assignments");
                for (int i = 0; i < arr_offering.length(); i++) {
                    JSONObject offering_obj = arr_offering.optJSONObject(i);

                    String offering_id, user_id, group_name, attended_date, result_assignment, content_completion,
                            last_updated_ts, completion_points, status, offering_startdate,
                            offering_enddate;
                    offering_id = offering_obj.optString("offering_id");
                    user_id = offering_obj.optString("user_id");
                    group_name = offering_obj.optString("group_name");
                    result_assignment = offering_obj.optString("result");
                    attended_date = offering_obj.optString("attended_date");
                    content_completion = offering_obj.optString("content_completion");
                    last_updated_ts = offering_obj.optString("last_updated_ts");
                    completion_points = offering_obj.optString("completion_points");
                    status = offering_obj.optString("status");
                    offering_startdate = offering_obj.optString("offering_startdate");
                    offering_enddate = offering_obj.optString("offering_enddate");

                    HashMap<String, String> courseAssignmentMap = new HashMap<>();
                    courseAssignmentMap.put("offering_id", offering_id);
                    courseAssignmentMap.put("user_id", user_id);
                    courseAssignmentMap.put("group_name", group_name);
                    courseAssignmentMap.put("attended_date", attended_date);
                    courseAssignmentMap.put("result", result_assignment);
                    courseAssignmentMap.put("score", offering_obj.optString("score"));
                    courseAssignmentMap.put("completion", offering_obj.optString("completion"));
                    courseAssignmentMap.put("content_completion", content_completion);
                    courseAssignmentMap.put("last_updated_ts", last_updated_ts);
                    courseAssignmentMap.put("completion_points", completion_points);
                    courseAssignmentMap.put("status", status);
                    courseAssignmentMap.put("offering_startdate", offering_startdate);
                    courseAssignmentMap.put("offering_enddate", offering_enddate);

                    data1.add(courseAssignmentMap);

                }
                databaseHelper.addCourseAssignment(data1);


                JSONArray arr2 = json_data.optJSONArray("user_account");
                // Only the last user_account entry's points remain, because each entry overwrites
                // the value in the login manager.
                for (int i = 0; i < arr2.length(); i++) {
                    JSONObject user = arr2.getJSONObject(i);
                    String total_completion_points;

                    total_completion_points = user.optString("total_completion_points");
                    loginManager.setTotalCompletionPoints(total_completion_points);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one caused by a null response, replaces the outcome
                // with a generic error, even after a success message was set.
                loginEntries.error = true;
                loginEntries.message = getString(R.string.error_in_exception1);

            }

            return loginEntries;
        }

        @Override
        protected void onPostExecute(UserEntries loginEntries) {

            // On success the threshold is the quiz-specific passing score when it is non-zero,
            // otherwise the offering's passing score. Example: an offering score of 60, a quiz
            // score of 0 and marks of 55 give a threshold of 60, so 55 < 60 opens
            // AssessmentActivity; marks of 70 show the cleared alert instead.
            if (!loginEntries.error) {
                Toast.makeText(getActivity(), loginEntries.message, Toast.LENGTH_SHORT).show();
                hideDialog();
                AlertDialog.Builder builder;
                int percentage = databaseHelper.getPassingScore(of.getOffering_id());
                int quiz_percentage = databaseHelper.getPassingScore_quiz(of.getOffering_id(), loginManager.getUserId());
                int get_marks = databaseHelper.getMarks(of.getOffering_id(), loginManager.getUserId());
                builder = new AlertDialog.Builder(getActivity());
                if (quiz_percentage != 0)
                    percentage = quiz_percentage;
                if (get_marks >= percentage) {
                    builder.setTitle(getString(R.string.assessment_cleared));
                    builder.setPositiveButton(getString(R.string.label_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();

                } else {
                    Bundle args = new Bundle();
                    // data_assmnt travels as a Serializable extra under the key "data"; it and its
                    // inner lists are ArrayLists, which are serializable.
                    args.putSerializable("data", data_assmnt);
                    Intent intent = new Intent(getActivity(), AssessmentActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), loginEntries.message, Toast.LENGTH_SHORT).show();
                hideDialog();
            }
            // Checked after either branch, so an inactive user also sees the status dialog after
            // an error toast, or while AssessmentActivity is being opened.
            if (loginManager.getStatus().equals("Inactive")) {
                hideDialog();
                showStatusDialog();
            }
        }
    }

    /**
     * A dialog that cannot be dismissed by the back key or an outside tap; its only button
     * finishes the host activity.
     */
    public void showStatusDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.user_inactive))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Works on the private preferences file named sharedPrefs. getAll supplies the keys to
     * inspect, while removals are queued on one editor and applied together after the loop, so the
     * map being iterated does not change during the loop.
     */
    private void removeAttempt(String offering_id, String assessment_id) {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Map<String, ?> keys = sharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Clears the saved per-attempt entries for this offering and assessment before a fresh
            // attempt is registered. A key matches when it starts with one of the six prefixes
            // followed by offering_id, "_" and assessment_id. commit() writes synchronously, so
            // the removals are on disk before attemptTask starts.
            if (entry.getKey().startsWith("MT_" + offering_id + "_" + assessment_id) || entry.getKey().startsWith("MC_" + offering_id + "_" + assessment_id) || entry.getKey().startsWith("MR_" + offering_id + "_" + assessment_id) || entry.getKey().startsWith("FIB_" + offering_id + "_" + assessment_id) || entry.getKey().startsWith("SQ_" + offering_id + "_" + assessment_id) || entry.getKey().startsWith("TIMER_" + offering_id + "_" + assessment_id)) {
                edit.remove(entry.getKey());
            }

        }
        edit.commit();
    }

    /**
     * Pulls the latest assignment records, quiz scores and assessment open and close times for the
     * tapped offering into the local database, then decides from local data whether an attempt may
     * begin. Network or parsing errors are only logged, so the decision then rests on whatever the
     * database already held, plus any sections saved before the error.
     */
    private class syncAssignment extends AsyncTask<Void, Void, String> {

        String assmt_startdate = null, assmt_enddate = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The defaults are the text "null", which is what gets stored when the response has no
            // offering_detail rows. Later code tests for that text to mean that no start time is
            // set.
            assmt_startdate = "null";
            assmt_enddate = "null";


        }


        @Override
        protected String doInBackground(Void... voids) {
            data_course_assignment.clear();
            data_QS.clear();
            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id", of.getOffering_id());
            param.put("user_id", loginManager.getUserId());
            param.put("quiz_score", "true");

            try {


                JSONObject object = parser.makeHttpRequest(Constants.URL_SYNC_ASSIGNMENT_TRACK, "GET", param);

                JSONObject obj = object.optJSONObject("data");


                JSONArray arr_offering = obj.optJSONArray("assignments");

                for (int i = 0; i < arr_offering.length(); i++) {
                    JSONObject offering_obj = arr_offering.optJSONObject(i);

                    String offering_id, score, result, user_id, group_name, attended_date, completion,
                            content_completion, last_updated_ts,
                            status, completion_points, offering_startdate, offering_enddate;

                    offering_id = offering_obj.optString("offering_id");
                    user_id = offering_obj.optString("user_id");
                    group_name = offering_obj.optString("group_name");
                    result = offering_obj.optString("result");
                    score = offering_obj.optString("score");
                    completion = offering_obj.optString("completion");
                    content_completion = offering_obj.optString("content_completion");
                    attended_date = offering_obj.optString("attended_date");
                    last_updated_ts = offering_obj.optString("last_updated_ts");
                    completion_points = offering_obj.optString("completion_points");
                    status = offering_obj.optString("status");
                    offering_startdate = offering_obj.optString("offering_startdate");
                    offering_enddate = offering_obj.optString("offering_enddate");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("offering_id", offering_id);
                    map.put("user_id", user_id);
                    map.put("group_name", group_name);
                    map.put("attended_date", attended_date);
                    map.put("result", result);
                    map.put("score", score);
                    map.put("completion", completion);
                    map.put("content_completion", content_completion);
                    map.put("last_updated_ts", last_updated_ts);
                    map.put("completion_points", completion_points);
                    map.put("status", status);
                    map.put("offering_startdate", offering_startdate);
                    map.put("offering_enddate", offering_enddate);

                    data_course_assignment.add(map);


                }


                databaseHelper.addCourseAssignment(data_course_assignment);

                JSONArray arr_QS = obj.optJSONArray("quiz_score");
                for (int i = 0; i < arr_QS.length(); i++) {
                    JSONObject arr_QS_item = arr_QS.getJSONObject(i);
                    String offering_id, assessment_id, user_id, attempt_no, score, passing_score, last_updated_ts;

                    offering_id = arr_QS_item.optString("offering_id");
                    assessment_id = arr_QS_item.optString("assessment_id");
                    user_id = arr_QS_item.optString("user_id");
                    attempt_no = arr_QS_item.optString("attempt_no");
                    score = arr_QS_item.optString("score");
                    passing_score = arr_QS_item.optString("passing_score");
                    last_updated_ts = arr_QS_item.optString("last_updated_ts");

                    HashMap<String, String> QS_map = new HashMap<>();
                    QS_map.put("offering_id", offering_id);
                    QS_map.put("assessment_id", assessment_id);
                    QS_map.put("user_id", user_id);
                    QS_map.put("attempt_no", attempt_no);
                    QS_map.put("score", score);
                    QS_map.put("passing_score", passing_score);
                    QS_map.put("last_updated_ts", last_updated_ts);

                    data_QS.add(QS_map);

                }

                // Existing quiz scores for the offering are deleted before the fresh ones are
                // inserted, so the stored scores match this response; an empty array leaves the
                // offering with no scores.
                databaseHelper.deleteQuizScoreById(of.getOffering_id());
                databaseHelper.addQuizScore(data_QS);

                JSONArray dates_json = obj.optJSONArray("offering_detail");
                // When several detail rows arrive, the dates from the last one are stored.
                for (int i = 0; i < dates_json.length(); i++) {
                    JSONObject date_obj = dates_json.getJSONObject(i);
                    assmt_startdate = date_obj.optString("assmt_startdate");
                    assmt_enddate = date_obj.optString("assmt_enddate");
                }

                databaseHelper.updateAssessmentStartAndEndDateTime(of.getOffering_id(), assmt_startdate, assmt_enddate);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden before the decision below, so the later hideDialog calls in each branch
            // change nothing.
            hideDialog();
            HashMap<String, String> final_assmt_details = new HashMap<>();
            final_assmt_details = databaseHelper.getFinalAsstId(of.getOffering_id());

            // If the offering has no final assessment row, of keeps whatever final assessment id
            // it already held.
            if (final_assmt_details.size() != 0) {
                of.setFinal_assmt_id(final_assmt_details.get("final_assmt_id"));
            }

            String exam_status = databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId());

            //check max attempts
            if (exam_status.equals("null")) {

                // These attempt checks apply only while the overall result is the text "null"; a
                // stored result leads to the messages at the end of this method.
                int current_attempt = databaseHelper.getAttempts(of.getOffering_id(), loginManager.getUserId(), of.getFinal_assmt_id());
                // The next attempt number is the stored attempt count plus one, kept in of for the
                // dialog and for attemptTask.
                of.setAttempt_no(current_attempt + 1);
                int max_attempts = databaseHelper.getMaxAttempts(of.getOffering_id());
                of.setMax_attempts(max_attempts);

                int percentage = databaseHelper.getPassingScore(of.getOffering_id());
                int get_marks = databaseHelper.getMarks(of.getOffering_id(), loginManager.getUserId());
                int quiz_percentage = databaseHelper.getPassingScore_quiz(of.getOffering_id(), loginManager.getUserId());
                int noof_qs = databaseHelper.getQuestionCount(of.getOffering_id(), of.getFinal_assmt_id());
                int time = databaseHelper.getTime(of.getOffering_id());
                AlertDialog.Builder builder;
                assmt_datetime = new HashMap<>();
                assmt_datetime = databaseHelper.getAssessmentStartAndEndDateTime(of.getOffering_id());
                builder = new AlertDialog.Builder(getActivity());
                // The quiz-specific passing score is used when it is non-zero; otherwise the
                // offering's passing score applies.
                if (quiz_percentage == 0)
                    quiz_percentage = percentage;
                // Example: 3 attempts taken with a maximum of 3 gives 4 > 3, so only the exhausted
                // message shows; with 2 attempts taken the check passes and the marks are compared
                // next.
                if (current_attempt + 1 > max_attempts) {
                    hideDialog();
                    builder.setTitle(getString(R.string.attempts_exhausted));
                    builder.setPositiveButton(getString(R.string.label_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {

                    // Marks at or above the threshold mean the assessment is already cleared, so
                    // no new attempt is offered.
                    if (get_marks >= quiz_percentage) {

                        hideDialog();
                        builder.setTitle(getString(R.string.assessment_cleared));
                        builder.setPositiveButton(getString(R.string.label_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();

                    } else {

                        String assmt_dependency = "";


                        assmt_dependency = databaseHelper.getAssessmentDependency(of.getOffering_id());
                        // With a dependency of "Y", the date checks run only when the two counts
                        // returned by getAllLessonCompleteCheck are equal. Any other dependency
                        // value skips the lesson check.
                        if (assmt_dependency.equals("Y")) {

                            ArrayList<String> check_all_lesson_complete = new ArrayList<>();
                            check_all_lesson_complete = databaseHelper.getAllLessonCompleteCheck(of.getOffering_id(), loginManager.getUserId());
                            if (Integer.parseInt(check_all_lesson_complete.get(0)) == Integer.parseInt(check_all_lesson_complete.get(1))) {

                                //check assmt dates and times
                                if (!databaseHelper.checkFutureOffering(of.getOffering_id())) {
                                    // When no assessment start time is stored, the attempt dialog
                                    // opens at once. Otherwise checkAssessmentStartAndEndDateTime
                                    // asks the server whether the window is open now, and that
                                    // task opens the dialog. A true result from
                                    // checkFutureOffering instead leads to the opens-after message
                                    // below.
                                    if (assmt_datetime.get("assmt_startdate").equals("null")) {
                                        hideDialog();
                                        // The dialog is given the offering's passing score, while
                                        // the clear check above used quiz_percentage.
                                        openDialog(of.getAttempt_no(), of.getMax_attempts(), percentage, noof_qs, time);
                                    } else {
                                        checkAssessmentStartAndEndDateTime csa = new checkAssessmentStartAndEndDateTime();
                                        csa.execute();
                                    }
                                } else {
                                    hideDialog();
                                    builder.setTitle(getString(R.string.text_cannot_take_assmnt));

                                    String text_start_date = "";
                                    // The message uses the start date already in display form from
                                    // onClick, or the stored assessment start time formatted by
                                    // ConvertAssessmentDate.
                                    if (assmt_datetime.get("assmt_startdate").equals("null")) {
                                        text_start_date = of.getStart_date();
                                    } else
                                        text_start_date = ConvertAssessmentDate(assmt_datetime.get("assmt_startdate"));

                                    builder.setMessage(getString(R.string.opens_after) + " " + text_start_date);
                                    builder.setCancelable(true);

                                    builder.setPositiveButton(getString(R.string.label_cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog alert11 = builder.create();
                                    alert11.show();
                                }


                            } else {
                                // Shown when the dependency is "Y" and the two lesson counts
                                // differ.
                                hideDialog();
                                builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                                builder.setMessage(getString(R.string.msg_cannot_take_assmnt));
                                builder.setCancelable(true);

                                builder.setPositiveButton(getString(R.string.label_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }
                        } else {
                            //check assmt dates and times
                            if (!databaseHelper.checkFutureOffering(of.getOffering_id())) {
                                // Same date checks as in the dependency branch, without the lesson
                                // requirement.
                                if (assmt_datetime.get("assmt_startdate").equals("null")) {
                                    hideDialog();
                                    openDialog(of.getAttempt_no(), of.getMax_attempts(), percentage, noof_qs, time);
                                } else {
                                    checkAssessmentStartAndEndDateTime csa = new checkAssessmentStartAndEndDateTime();
                                    csa.execute();
                                }
                            } else {
                                hideDialog();
                                builder.setTitle(getString(R.string.text_cannot_take_assmnt));

                                String text_start_date = "";
                                if (assmt_datetime.get("assmt_startdate").equals("null")) {
                                    text_start_date = of.getStart_date();
                                } else
                                    text_start_date = ConvertAssessmentDate(assmt_datetime.get("assmt_startdate"));

                                builder.setMessage(getString(R.string.opens_after) + " " + text_start_date);
                                builder.setCancelable(true);

                                builder.setPositiveButton(getString(R.string.label_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }
                        }
                    }
                }
            } else {
                // A stored result of "awaited" gets its own message; any other result that is not
                // "null" is reported as a completed course.
                if (databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited")) {
                    hideDialog();
                    AlertDialog.Builder builder;
                    Context context = getContext();
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                    builder.setMessage(getString(R.string.label_taketest_awaited));
                    builder.setCancelable(true);

                    builder.setPositiveButton(getString(R.string.label_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    hideDialog();
                    AlertDialog.Builder builder;
                    Context context = getContext();
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.text_cannot_take_assmnt));
                    builder.setMessage(getString(R.string.msg_cannot_take_assmnt_course_complete));
                    builder.setCancelable(true);

                    builder.setPositiveButton(getString(R.string.label_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        }
    }

    /**
     * Asks the server whether the assessment for the offering in of is open now. A false error
     * flag opens the attempt dialog with values from the database; otherwise an explanation dialog
     * is shown.
     */
    private class checkAssessmentStartAndEndDateTime extends AsyncTask<Void, Void, String> {

        Boolean error = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This title stays on the shared progress dialog after the task ends;
            // syncTask_Assessment sets its own title again before showing the dialog.
            pDialog.setTitle(R.string.check_assmnt_dateandtime);
            showDialog();
            error = false;
            message = "";
        }

        @Override
        protected String doInBackground(Void... voids) {

            HashMap<String, String> param = new HashMap<>();
            param.put("offering_id", of.getOffering_id());

            try {

                JSONObject object = parser.makeHttpRequest(Constants.URL_CHECK_ASSESSMENT_DATE_AND_TIME, "GET", param);
                JSONObject obj = object.optJSONObject("data");
                // optBoolean returns false when the key is missing, so a response without an error
                // field counts as open.
                error = obj.optBoolean("error");
                if (obj.optString("message") != null) {
                    message = obj.optString("message");
                }

            } catch (Exception e) {
                // Network and parsing failures are reported through the same dialog, with the
                // system error text.
                e.printStackTrace();
                error = true;
                message = getString(R.string.system_error);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideDialog();
            if (!error) {


                int percentage = databaseHelper.getPassingScore(of.getOffering_id());
                int noof_qs = databaseHelper.getQuestionCount(of.getOffering_id(), of.getFinal_assmt_id());
                int time = databaseHelper.getTime(of.getOffering_id());
                openDialog(of.getAttempt_no(), of.getMax_attempts(), percentage, noof_qs, time);
            } else {
                String text_message;
                // An empty message shows the stored window through message_assmnt_dateandtime,
                // with ConvertDate keeping only the date part of each value. The code error1 maps
                // to a fixed text, and any other server message is shown as received.
                if (message.equals("")) {
                    HashMap<String, String> date = new HashMap<>();
                    date = databaseHelper.getAssessmentStartAndEndDateTime(of.getOffering_id());
                    text_message = String.format(getString(R.string.message_assmnt_dateandtime, ConvertDate(date.get("assmt_startdate")), ConvertDate(date.get("assmt_enddate"))));
                } else if (message.equals("error1")) {
                    text_message = getString(R.string.message_assmnt_dateandtime2);
                } else {
                    text_message = message;
                }
                AlertDialog.Builder builder;
                Context context = getActivity();
                builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.text_assmnt_not_open));
                builder.setMessage(text_message);
                builder.setCancelable(true);

                builder.setPositiveButton(getString(R.string.label_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();

            }
        }
    }

    /**
     * Turns a stored year-month-day hour:minute:second value into day, short month and year with a
     * 12-hour time and AM or PM; an hour of 14 and a minute of 30 print as 02:30 PM. It is used
     * for the opens-after message.
     */
    private String ConvertAssessmentDate(String assessment_date) {
        Date d = null;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            d = format1.parse(assessment_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /*format formatted date in required format*/

        SimpleDateFormat new_format = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH);


        return new_format.format(d);
    }

    /**
     * Applies the colours held by the login manager. The tab indicator and unselected tab text use
     * the primary colour, selected tab text is white, the tab card stroke uses the primary colour,
     * and the error view's image is tinted with the colour from getPrimaryColorOpacity1.
     */
    private void uiChanges() {
        //tab layout colors
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(loginManager.getPrimaryColor()));
        tabLayout.setTabTextColors(Color.parseColor(loginManager.getPrimaryColor()), Color.WHITE);

        //card stroke color
        tabcard.setStrokeColor(Color.parseColor(loginManager.getPrimaryColor()));
        mErrorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }
}
