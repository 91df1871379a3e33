/*
 * Lists the user's notices from the local database and opens AnnouncementActivity for a tapped
 * notice. onCreateView shows a blocking progress dialog and, when online, runs Syncing's
 * noticesTask first; on success or failure it then calls fetchOffering, which builds the list from
 * DatabaseHelper.getNotices and closes the dialog. Tapping a notice hands its subject, description
 * and expiry date to NoticeEntries' static setters; a notice not yet viewed first goes through
 * InsertViewtsTask, which records the view on the server and in the database before opening the
 * activity. The offering list, the adapter and nId are shared between the list, the click handler
 * and the task.
 */
package com.norvinor.app.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvinor.app.Adapters.AnnouncementListAdapter;
import com.norvinor.app.AnnouncementActivity;
import com.norvinor.app.Entries.NoticeBoardEntries;
import com.norvinor.app.Entries.NoticeEntries;
import com.norvinor.app.Entries.UserEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.OnEventListener;
import com.norvinor.app.Utils.Syncing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/*
This fragment is for notice board (announcements)
*/
public class AnnouncementsFragment extends Fragment {
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    int error = 0;
    ListView notices;
    AnnouncementListAdapter adapter;
    HttpJsonParser parser;
    ArrayList<HashMap<String, String>> data;
    /**
     * Rows for the adapter, rebuilt from offering on every fetchOffering call.
     */
    private List<NoticeBoardEntries> customList;
    private ProgressDialog pDialog;
    DatabaseHelper databaseHelper;
    /**
     * Raw notice rows from the database, in the same order as the list, so one list position
     * indexes both this and the adapter.
     */
    ArrayList<HashMap<String, String>> offering;
    ArrayList<HashMap<String, String>> data_notice_board;
    ErrorView mErrorView;
    Syncing syncing;
    /**
     * Notice id of the last tapped unviewed notice, read by InsertViewtsTask in the background.
     */
    String nId;
    private LoginManager loginManager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcements, container, false);

        notices = (ListView) view.findViewById(R.id.notices);
        loginManager = new LoginManager(getActivity());

        databaseHelper = new DatabaseHelper(getActivity());
        cd = new ConnectionDetector(getActivity()); //Connection detector  which check the status of Internet connection
        parser = new HttpJsonParser();// This HttpJsonParser class has parser methods used to to get Json data
        data = new ArrayList<>();
        mErrorView = (ErrorView) view.findViewById(R.id.error_view);
        syncing = new Syncing(getActivity());

        data_notice_board = new ArrayList<>();
        pDialog = new ProgressDialog(getActivity()); //For showing the progress bar
        pDialog.setTitle(getString(R.string.label_loading));
        pDialog.setCancelable(false);
        // Shown before loading; fetchOffering dismisses it once the list is built, whichever path
        // calls it.
        pDialog.show();
        //cd.isConnectingToInternet() this will be true if internet is connected
        if (cd.isConnectingToInternet()) {
            // Both callbacks load from the database, so a failed sync still shows the notices
            // stored earlier.
            syncing.new noticesTask(new OnEventListener() {
                @Override
                public void onSuccess(Object object) {
                    fetchOffering();
                }

                @Override
                public void onFailure(Exception e) {
                    fetchOffering();
                }
            }).execute();
        } else {
            // Offline, the stored notices are shown without syncing.
            fetchOffering();
        }

        uiChanges();

        /*this method is used for getting the notice_subject,notice_desc,
start_date from notice list and set to NoticeEntries, then start the AnnouncementActivity class*/
        notices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Details reach AnnouncementActivity through NoticeEntries' static setters, read
                // from the row's text; the expiry date comes from the notice itself, since the
                // row's date is blank for a notice sharing the date of the row above.
                String n_sub = ((TextView) view.findViewById(R.id.txt_primary)).getText().toString();
                String n_desc = ((TextView) view.findViewById(R.id.txt_secondary)).getText().toString();
                String e_date = ConvertDate(offering.get(position).get("end_date"));
                NoticeEntries.setNotice_subject(n_sub);
                NoticeEntries.setNotice_desc(n_desc);
                NoticeEntries.setExpiry_date(e_date);
                // The list and the adapter share positions, so the same position gives the
                // notice's id and view time.
                nId = adapter.getItem(position).getNotice_id();
                String view_ts = adapter.getItem(position).getView_ts();
                // A view_ts that is empty or the text "null" marks a notice not yet viewed; the
                // activity then opens only after InsertViewtsTask succeeds.
                if (view_ts.equals("") || view_ts.equals("null")) {
                    if (cd.isConnectingToInternet()) {
                        new InsertViewtsTask().execute();
                    } else {
                        // Offline, an unviewed notice is not opened at all, so a view is never
                        // shown without being recorded on the server.
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), AnnouncementActivity.class));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.label_announcements));
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on release and with an empty back stack; otherwise false lets normal
                // back handling run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                        && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame, new HomeFragment());
                    transaction.commit();
                    return true;
                }
                return false;
            }
        });
        // Reloading here rebuilds the list from the database on return from AnnouncementActivity,
        // so a view_ts stored by InsertViewtsTask is shown. While the first sync runs, its
        // callback loads the list and closes the dialog.
        if (!pDialog.isShowing()) fetchOffering();

    }

    /**
     * Rebuilds the whole list from the local database for the logged-in user; called after
     * syncing, when offline and from onResume, and ends by dismissing the progress dialog.
     */
    public void fetchOffering() {
        customList = new ArrayList<>();
        offering = databaseHelper.getNotices(loginManager.getUserId());

        // With no notices only the empty-state view is shown and no adapter is built.
        if (offering.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mErrorView.setVisibility(View.GONE);
            // Holds the end date of the previous row, so only adjacent notices sharing a date
            // collapse: end dates A, A, B show as A, blank, B.
            String prev_date = "";
            for (int i = 0; i < offering.size(); i++) {
                String notice_id = offering.get(i).get("notice_board_id");

                String notice_subject = offering.get(i).get("notice_subject");
                String notice_desc = offering.get(i).get("notice_desc");
                String group_name = offering.get(i).get("group_name");
                String expiry_date = offering.get(i).get("end_date");
                String expire_date = "";
                // Only show the date on the first notice of each expiry date
                if (expiry_date == null || !expiry_date.equals(prev_date)) {
                    // A null end date gives a blank date and sets prev_date to null, so the next
                    // dated notice shows its date.
                    expire_date = ConvertDate(expiry_date);
                    prev_date = expiry_date;
                }
                String view_ts = offering.get(i).get("view_ts");
                NoticeBoardEntries entry = new NoticeBoardEntries(notice_id, notice_subject, notice_desc, group_name, expire_date, view_ts);
                customList.add(entry);
            }
            // A new adapter is set on each call, replacing the old one and its rows.
            adapter = new AnnouncementListAdapter(getActivity(), R.layout.row_announcement, customList);
            adapter.notifyDataSetChanged();
            notices.setAdapter(adapter);
        }
        pDialog.dismiss();

    }

    //Method for converting the date format
    private String ConvertDate(String updatedDate) {
        // Converts yyyy-MM-dd to dd MMM yyyy; null gives an empty string and text that does not
        // parse is returned unchanged.
        if (updatedDate == null) return "";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        try {
            // parse reads only the leading date, so a value with a time after the date still
            // converts.
            date = parser.parse(updatedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) return updatedDate;
        // Locale.ENGLISH keeps the month abbreviation independent of the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return formatter.format(date);
    }

    // To change the color of the  empty notices image tint color based on color opacity1
    private void uiChanges() {
        // The colour string must be one Color.parseColor accepts, or it throws.
        mErrorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }

    /**
     * Records that the user viewed notice nId: the server returns the notice's assignment, its
     * view_ts is written to the local database, and on success the announcement opens.
     */
    private class InsertViewtsTask extends AsyncTask<Void, Void, UserEntries> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserEntries doInBackground(Void... voids) {
            // Sends the tapped notice and the logged-in user.
            HashMap<String, String> requestParam = new HashMap<>();
            requestParam.put("notice_id", nId);
            requestParam.put("user_id", loginManager.getUserId());
            UserEntries user = new UserEntries();
            JSONArray notice_assignments = null;
            String user_id = null, notice_board_id = null, view_ts = null;
            try {
                String url = Constants.URL_NOTICEVIEW_TS;
                JSONObject jsonObject = parser.makeHttpRequest(url, "GET", requestParam);
                jsonObject = jsonObject.optJSONObject("data");
                notice_assignments = jsonObject.optJSONArray("notice_assignments");
                // Each item overwrites the three values, so the update uses the last item's
                // fields; an empty array leaves them null.
                for (int i = 0; i < notice_assignments.length(); i++) {
                    JSONObject jsonObject_sync = notice_assignments.optJSONObject(i);
                    user_id = jsonObject_sync.optString("user_id");
                    notice_board_id = jsonObject_sync.optString("notice_board_id");
                    view_ts = jsonObject_sync.optString("view_ts");
                }
                databaseHelper.UpdateNoticeBoard(user_id, notice_board_id, view_ts);
            } catch (Exception e) {
                // Any failure, including a missing data object or array, is reported through the
                // returned UserEntries instead of being thrown.
                user.error = true;
                user.message = getString(R.string.error_in_exception1);
            }
            return user;
        }

        protected void onPostExecute(final UserEntries user) {
            if (!user.error) {
                // The adapter's rows are not reread here; the stored view_ts appears when onResume
                // reloads the list after the activity closes.
                adapter.notifyDataSetChanged();
                startActivity(new Intent(getActivity(), AnnouncementActivity.class));
            } else {
                // On failure the announcement is not opened and only the message is shown.
                Toast.makeText(getActivity(), user.message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
