/*
 * Shows the surveys assigned to the logged-in user, fetched from the server each time the fragment
 * resumes while online, and opens the chosen survey in an activity. onCreateView builds the views
 * and shows a progress dialog. onResume then starts a syncTask_Survey: its background step turns
 * the JSON response into row maps, and onPostExecute hides the dialog and installs a new adapter.
 * The click listener looks up rows in data_surveys by position, so that list must stay the one the
 * adapter displays. Offline, the dialog is dismissed and a toast is shown instead.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvinor.app.Adapters.SurveyAdapter;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.SurveyActivity;
import com.norvinor.app.SurveyMessageActivity;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.Syncing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyFragment extends Fragment {

    ListView surveys;
    int error=0;
    ArrayList<HashMap<String, String>> data;
    private LoginManager loginManager;
    DatabaseHelper databaseHelper;
    Syncing syncing;
    ConnectionDetector cd;
    SurveyAdapter adapter;
    HttpJsonParser parser;


    private ProgressDialog pDialog;
    ErrorView mErrorView;
    ArrayList<HashMap<String, String>> data_survey;
    /**
     * Starts empty and is replaced wholesale by each sync that finds rows; item clicks look up
     * rows in it by list position.
     */
    ArrayList<HashMap<String, String>> data_surveys = new ArrayList<HashMap<String,String>>();
    ArrayList<HashMap<String, String>> offering;




    public SurveyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_survey, container, false);
        surveys = (ListView)rootView.findViewById(R.id.surveys);

        loginManager=new LoginManager(getActivity());
        databaseHelper=new DatabaseHelper(getActivity());
        cd = new ConnectionDetector(getActivity());
        parser = new HttpJsonParser();
        data = new ArrayList<HashMap<String, String>>();

        mErrorView = (ErrorView) rootView.findViewById(R.id.error_view);

        syncing=new Syncing(getActivity());
        data_survey = new ArrayList<HashMap<String, String>>();

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getString(R.string.label_loading));
        pDialog.setCancelable(false);
        // Hidden again by onPostExecute, by onDestroyView, or by the offline branch of onResume.
        pDialog.show();

        uiChanges();
        surveys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent;
                // A non-empty welcome_msg opens the message screen with command "start"; an empty
                // one opens the survey directly. It is also empty when the JSON lacked the key,
                // because optString returns "".
                if(!data_surveys.get(position).get("welcome_msg").equals("")){
                    intent=new Intent(getContext(),SurveyMessageActivity.class);
                    intent.putExtra("command","start");
                }else{
                    intent=new Intent(getContext(),SurveyActivity.class);
                }
                // The same extras are passed to either activity.
                intent.putExtra("survey_id",data_surveys.get(position).get("survey_id"));
                intent.putExtra("welcome_msg",data_surveys.get(position).get("welcome_msg"));
                intent.putExtra("end_msg",data_surveys.get(position).get("end_msg"));
                intent.putExtra("survey_format",data_surveys.get(position).get("survey_format"));
                intent.putExtra("display_group_name",data_surveys.get(position).get("display_group_name"));
                startActivity(intent);



            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hides the dialog before the view is torn down, so it is not left showing over a fragment
        // that no longer has a view.
        hideDialog();
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Every resume while online starts a new task, so returning to this screen refetches the
        // list from the server.
        if(cd.isConnectingToInternet()) {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            new syncTask_Survey().execute();

        } else {
            // No task runs offline, so the dialog opened in onCreateView is closed here.
            pDialog.dismiss();
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        getActivity().setTitle(getString(R.string.label_survey));
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Same rule as elsewhere: Back goes to HomeFragment only when the back stack is
                // empty, otherwise default handling applies.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if ( getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0 )
                    {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame, new HomeFragment());
                        fragmentTransaction.commit();
                        return true;
                    }
                }
                return false;
            }
        } );

    }

    public class syncTask_Survey extends AsyncTask<Void, Void, Void>{

        // Each task fills its own list, so repeated resumes do not append duplicate rows.
        ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            //Url
            String url_all = Constants.URL_GET_SURVEY;

            // Building Parameters
            HashMap<String, String> params1 = new HashMap<String, String>();
            params1.put("user_id", loginManager.getUserId());

            try{
                // Sends a GET with the user_id parameter; the result must hold a "data" object
                // containing a "survey_assignment" array.
                JSONObject json_all = parser.makeHttpRequest(url_all, "GET", params1);

                // optJSONObject returns null for a missing key; the dereference below then throws
                // and the catch block ends parsing.
                JSONObject object_data = json_all.optJSONObject("data");

                JSONArray assignment = object_data.optJSONArray("survey_assignment");
                for (int i = 0; i < assignment.length(); i++){
                    JSONObject c = assignment.optJSONObject(i);

                    // Storing each json item in variable
                    String survey_publish_id = c.optString("survey_publish_id");
                    String survey_id = c.optString("survey_id");
                    String survey_title = c.optString("survey_title");
                    String survey_description = c.optString("survey_description");
                    // Dates are reformatted for display here, in the background, rather than in
                    // the adapter.
                    String startDate = ConvertDate(c.optString("start_date"));
                    String endDate = ConvertDate(c.optString("end_date"));
                    String created_ts = c.optString("created_ts");
                    String welcomemsg = c.optString("welcome_msg");
                    String endmsg = c.optString("end_msg");
                    String survey_format = c.optString("survey_format");
                    String display_group_name=c.optString("display_group_name");

                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("survey_publish_id", survey_publish_id);
                    map.put("survey_id", survey_id);
                    map.put("survey_title", survey_title);
                    map.put("survey_description", survey_description);
                    map.put("start_date", startDate);
                    map.put("end_date", endDate);
                    map.put("created_ts", created_ts);
                    map.put("welcome_msg",welcomemsg);
                    map.put("end_msg",endmsg);
                    map.put("survey_format",survey_format);
                    map.put("display_group_name",display_group_name);

                    loaded.add(map);

                }

            }catch(Exception e){
                // Any exception stops parsing, and rows already added stay in loaded, so a partial
                // list can still be shown.
                e.printStackTrace();
            }


            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid){
            super.onPostExecute(aVoid);
            hideDialog();
            // With no rows the error view is shown and the previous adapter is left in place.
            if(loaded.size()==0){
                mErrorView.setVisibility(View.VISIBLE);
            }else if (getActivity() != null) {
                mErrorView.setVisibility(View.GONE);
                // The task's own list replaces the shared one, so the click listener and adapter
                // always read the same rows.
                data_surveys = loaded;
                adapter = new SurveyAdapter(getActivity(), R.layout.row_surveys, data_surveys);
                adapter.notifyDataSetChanged();
                surveys.setAdapter(adapter);
            }
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Checks isShowing first, so calling it twice is harmless.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Reformats a "yyyy-MM-dd" date as "dd MMM yyyy" with English month names, so a month field of
     * 04 becomes "Apr".
     */
    private String ConvertDate(String UrlDate){
        String date1 = UrlDate;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Date date = null;
        try
        {
            date = (Date)formatter1.parse(date1);
        }
        catch (final ParseException e)
        {
            e.printStackTrace();
        }
        if (date == null) {
            // When parsing fails, for example on an empty string, the input is returned unchanged.
            return date1;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        String output = formatter.format(date);

        return output;
    }
    private void uiChanges() {
        // Same tint as the other list screens: the primary colour from LoginManager applied to the
        // error image.
        mErrorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }

}
