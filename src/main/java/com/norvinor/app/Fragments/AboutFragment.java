/*
 * Shows the customer company's name, the app version and the logo, read from the local database
 * through DatabaseHelper, and sends the back key to HomeFragment. onCreateView binds the widgets,
 * makes the two link texts clickable, prepares a progress dialog, then fills the views from the
 * first two entries of the company list. onResume sets the title and installs the back-key
 * listener each time the fragment comes to the front.
 */
package com.norvinor.app.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.Syncing;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

//This class is used to show the content of the About fragment
public class AboutFragment extends Fragment  {

    TextView name, version;
    ImageView logo;

    /**
     * Holds the row from getCustCompany: index 0 is the display name and index 1 the logo file
     * name, which is empty when there is no logo.
     */
    ArrayList<String> data = new ArrayList<>();

    DatabaseHelper databaseHelper;

    /**
     * Hidden together with the logo when the database holds no company data.
     */
    LinearLayout company_name_layout;

    ConnectionDetector cd;

    TextView knest_text, edge_text;

    private ProgressDialog pDialog;
    Syncing syncing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Set the ids of the different widgets of the layout .
        name = (TextView) view.findViewById(R.id.name);
        logo = (ImageView) view.findViewById(R.id.logo);
        version = (TextView) view.findViewById(R.id.version);
        company_name_layout = (LinearLayout) view.findViewById(R.id.company_name_layout);

        databaseHelper = new DatabaseHelper(getActivity());
        //Connection detector  which check the status of Internet connection
        cd = new ConnectionDetector(getActivity());

        syncing = new Syncing(getActivity());

        knest_text = (TextView) view.findViewById(R.id.knest_text);
        edge_text = (TextView) view.findViewById(R.id.edge_text);

        //Make the hyperlinks clickable
        knest_text.setMovementMethod(LinkMovementMethod.getInstance());
        edge_text.setMovementMethod(LinkMovementMethod.getInstance());

        //For showing the progress bar
        pDialog = new ProgressDialog(getActivity());
        // Not cancelable, so a back press cannot close it while it is shown.
        pDialog.setTitle(R.string.label_loading);
        pDialog.setCancelable(false);

        // Code for fetching company profile.
        fetchCompanyProfile();
        return view;
    }

    //This method fetch company profile data.
    private void fetchCompanyProfile() {
        // Reads from the local database only, so this screen is filled the same way online and
        // offline.
        data = databaseHelper.getCustCompany();
        // Check whether company data is empty.
        if (data.size() == 0) {
            company_name_layout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        } else {
            // When company detail available this will be shown
            name.setText(data.get(0));
            // The version text comes from a string resource, not from the database row.
            version.setText(getString(R.string.version_no));
            // An empty logo name selects the bundled drawable instead of a downloaded file.
            if (!data.get(1).equals("")) {
                // With a logo name of a.png the path is <app external Downloads
                // dir>/<CUST_COMPANY_LOGO_URL>/a.png.
                String logo_url = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + Constants.CUST_COMPANY_LOGO_URL + File.separator + data.get(1);
                // NO_CACHE makes Picasso neither read nor keep the bitmap in its memory cache, so
                // a logo file replaced under the same name is shown.
                Picasso.get().load(new File(logo_url)).memoryPolicy(MemoryPolicy.NO_CACHE).into(logo);
            } else {
                logo.setImageResource(R.drawable.logo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the title and go back to the home fragment when back button is pressed.
        getActivity().setTitle(R.string.label_about);
        // The view must be focusable and hold focus, or its key listener gets no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release and only with an empty back stack; otherwise returning
                // false lets the activity handle back as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                        && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replaces the container rather than popping, since nothing is on the back
                    // stack to return to.
                    transaction.replace(R.id.frame, new HomeFragment());
                    transaction.commit();
                    return true;
                }
                return false;
            }
        });
    }
}
