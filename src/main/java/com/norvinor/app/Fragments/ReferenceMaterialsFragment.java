/*
 * Lists the logged-in user's reference materials from the local database. Tapping a row either
 * opens a file already on disk in an external viewer or starts downloading it. When online,
 * onCreateView first runs the Syncing reference material task and loads the list once that
 * finishes, whatever the outcome; offline it loads straight from the database. The progress dialog
 * shown on creation is dismissed only in fetchOffering, so every path must reach that method. Each
 * tapped row becomes an id, file name and "RF" triple, which drives the file-exists check, the
 * DatabaseHelper download-id lookup, the DownloadManager status check and the download request.
 */
package com.norvinor.app.Fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvinor.app.Adapters.ReferenceMaterialAdapter;
import com.norvinor.app.Entries.DownloadEntries;
import com.norvinor.app.Entries.ReferenceMaterialEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.UIcomponents.ErrorView;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.FileDownloader;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.OnEventListener;
import com.norvinor.app.Utils.Syncing;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReferenceMaterialsFragment extends Fragment {

    ListView reference_materials;
    private ProgressDialog pDialog;
    HttpJsonParser parser;
    Syncing syncing;

    DatabaseHelper databaseHelper;
    /**
     * Rows returned by getReferenceMaterial, keyed by the column names read in fetchOffering; each
     * load replaces the whole list.
     */
    ArrayList<HashMap<String, String>> offering;
    ArrayList<HashMap<String, String>> data;
    ErrorView mErrorView;


    private List<ReferenceMaterialEntries> customList;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    int error=0;
    private LoginManager loginManager;
    /**
     * Assigned on each CheckDownloadStatus call rather than at creation.
     */
    private DownloadManager downloadManager;

    public ReferenceMaterialsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reference_materials, container, false);

        reference_materials = (ListView) rootView.findViewById(R.id.reference);
        loginManager = new LoginManager(getActivity());

        databaseHelper=new DatabaseHelper(getActivity());
        cd=new ConnectionDetector(getActivity());
        parser = new HttpJsonParser();
        data = new ArrayList<HashMap<String, String>>();

        mErrorView = (ErrorView) rootView.findViewById(R.id.error_view);

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getString(R.string.label_loading));
        // Not cancelable, so the user cannot close it; fetchOffering dismisses it once the list is
        // loaded or found empty.
        pDialog.setCancelable(false);
        pDialog.show();

        //Initialize Syncing
        syncing=new Syncing(getActivity());

        // Needs mErrorView and loginManager, so it must run after both are assigned above.
        uiChanges();
        if (cd.isConnectingToInternet()) {
            // Both callbacks call fetchOffering, so the list is loaded and the dialog closed
            // whether the sync succeeds or fails.
            syncing.new referenceMaterialTask(new OnEventListener() {
                @Override
                public void onSuccess(Object object) {
                    fetchOffering();
                }

                @Override
                public void onFailure(Exception e) {
                    fetchOffering();
                }
            }).execute();
        }else {
            fetchOffering();
        }

        reference_materials.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id and file name are read from the row's own TextViews rather than from
                // customList, so the adapter must bind them into these views.
                TextView Ref_Mat = (TextView) view.findViewById(R.id.reference_material_id);
                String ref_mat_id =Ref_Mat.getText().toString();
                TextView Ref_Title = (TextView) view.findViewById(R.id.reference_filename);
                String ref_title =Ref_Title.getText().toString();
                final ArrayList<String> complete=new ArrayList<>();
                complete.add(ref_mat_id);
                complete.add(ref_title);
                // The list holds one triple in the order id, file name, "RF"; the loop and
                // getRMDownloadStatus rely on that order.
                complete.add("RF");
                // A copy whose entries are removed when the file is already on disk, so an empty
                // copy means every file named in complete exists.
                final ArrayList<String> files_array=(ArrayList<String>)complete.clone();

                File path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                for(int i=1;i<complete.size();i=i+3){
                    File file = new File(path.getAbsolutePath()+"/reference_material/"+ref_mat_id+"/"+complete.get(i));
                    if (file.exists()) {
                        files_array.remove(complete.get(i-1));
                        files_array.remove(complete.get(i));
                        files_array.remove(complete.get(i+1));
                    }

                }

                // The file is on disk, but a download may still be writing to it, so its status is
                // checked before the file is opened.
                if(files_array.size()==0){
                    ArrayList<Long> download_id=databaseHelper.getRMDownloadStatus(complete);
                    ArrayList<Long> download_id1=new ArrayList<>();
                    download_id1.add((long)0);
                    // removeAll drops every id equal to 0, so only nonzero ids are queried.
                    download_id.removeAll(download_id1);
                    ArrayList<String> FinalResult=CheckDownloadStatus(download_id);
                    // Only RUNNING or PAUSED block opening here. SUCCESSFUL, FAILED, PENDING, NA
                    // or an empty status list all fall through to open the file.
                    if(FinalResult.contains("RUNNING") || FinalResult.contains("PAUSED")){
                        Toast.makeText(getActivity(),getString(R.string.text_wait_for_download), Toast.LENGTH_SHORT).show();

                    }else {
                        File file1 = new File(path.getAbsolutePath()+"/reference_material/"+ref_mat_id+"/"+ref_title);
                        Uri file=Uri.fromFile(file1);
                        // Get Mime Type
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // For a name such as "Notes.PDF", index is 5 and ext becomes "pdf". A name
                        // with no dot, or a dot only at position 0, gives an empty extension and
                        // so no MIME type.
                        int index = ref_title.lastIndexOf('.');
                        String ext = (index > 0 ? ref_title.substring(index + 1) : "").toLowerCase();
                        String type = mime.getMimeTypeFromExtension(ext);

                        if (type == null)
                            type = "*/*";
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);

                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri apkURI = FileProvider.getUriForFile(
                                        getContext(),
                                        "com.norvinor.app.fileProvider", file1);
                                intent.setDataAndType(apkURI, type);
                            } else {
                                intent.setDataAndType(file, type);
                            }
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // The MIME prefix picks which store package the dialog suggests
                            // installing.
                            if(type.contains("video/")){
                                showDialog("MX Player","com.mxtech.videoplayer.ad");
                            }else if(type.contains("image/")){
                                showDialog("Google Photos","com.google.android.apps.photos");
                            }else if(type.contains("audio/")){
                                showDialog("Audio Player","music.musicplayer");
                            }else if(type.contains("application/")){
                                showDialog("Polaris Office - Word, Docs, Sheets + PDF Reader","com.infraware.office.link");
                            }
                        }
                    }

                }else {
                    // The file is missing, so a connection is needed before anything can be done.
                    isInternetPresent=cd.isConnectingToInternet();
                    if(!isInternetPresent){
                        Toast.makeText(getActivity(),getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }else {
                        ArrayList<Long> download_id=databaseHelper.getRMDownloadStatus(complete);
                        ArrayList<Long> download_id1=new ArrayList<>();
                        download_id1.add((long)0);
                        download_id.removeAll(download_id1);
                        ArrayList<String> FinalResult=CheckDownloadStatus(download_id);
                        // PENDING also blocks here, so a queued download is not requested a second
                        // time.
                        if(FinalResult.contains("RUNNING") || FinalResult.contains("PAUSED") || FinalResult.contains("PENDING")){
                            Toast.makeText(getActivity(),getString(R.string.text_wait_for_download), Toast.LENGTH_SHORT).show();
                        }else {
                            // Connectivity is checked again just before the request is made.
                            isInternetPresent=cd.isConnectingToInternet();
                            if(!isInternetPresent){
                                Toast.makeText(getActivity(),getString(R.string.no_internet_download), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            FileDownloader downloader=new FileDownloader(getActivity());
                            // These static setters on DownloadEntries run before DownloadFileList,
                            // which receives the id, file name and "RF" triple.
                            DownloadEntries.setDownload_url(Constants.REFERENCE_MAT_DOWNLOAD_URL);
                            DownloadEntries.setFile_src_path(ref_mat_id+"/");
                            DownloadEntries.setFile_dest_path("/reference_material/"+ref_mat_id);
                            downloader.DownloadFileList(complete);
                            Toast.makeText(getActivity(),getString(R.string.text_files_downloading), Toast.LENGTH_SHORT).show();

                        }
                    }

                }
            }
        });

        return rootView;
    }

    public void showDialog(String app,final String app_path){
        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(getString(R.string.no_app))
                .setMessage(String.format(getString(R.string.no_app_in_device,app)))
                .setPositiveButton(getString(R.string.label_download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent GoToPlayStore=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+app_path));
                        startActivity(GoToPlayStore);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    @Override
    public void onResume(){
        super.onResume();

        // The title and key listener are set again on every resume, because another fragment may
        // have changed them while this one was hidden.
        getActivity().setTitle(getString(R.string.label_reference_material));
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Matching only ACTION_UP handles each press once instead of on both down and up.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // With an empty back stack, Back replaces the frame with HomeFragment and
                    // consumes the event; otherwise it returns false so the normal back handling
                    // pops the stack.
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

    public void fetchOffering() {

        // A fresh list on each call, so reloading never appends duplicate rows.
        customList = new ArrayList<>();

        offering = databaseHelper.getReferenceMaterial(loginManager.getUserId());

        // With no rows the error view is shown and no adapter is set.
        if (offering.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
        }else {
            for (int i = 0; i < offering.size(); i++) {
                String refId = offering.get(i).get("reference_material_id");
                String refTitle = offering.get(i).get("reference_title");
                String refDesc = offering.get(i).get("reference_desc");
                String refFile=offering.get(i).get("reference_filename");
                String groupName=offering.get(i).get("group_name");

                customList.add(new ReferenceMaterialEntries(refId,refTitle,refDesc,refFile,groupName));

            }

            ReferenceMaterialAdapter offeringAdapter = new ReferenceMaterialAdapter(getActivity(), R.layout.row_reference_material, customList);
            offeringAdapter.notifyDataSetChanged();
            reference_materials.setAdapter(offeringAdapter);
        }
        // Runs after both branches, so the dialog closes whether or not any rows were found.
        pDialog.dismiss();
    }

    /**
     * Returns one status string per id whose query finds a row. Ids with no row add nothing, so
     * the result can be shorter than the input, and an empty input gives an empty list.
     */
    private ArrayList<String> CheckDownloadStatus(ArrayList<Long> download_id) {

        ArrayList<String> Status=new ArrayList<String>();
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        for (int i=0;i<download_id.size();i++){
            DownloadManager.Query q = new DownloadManager.Query();
            // Filters on a single id, so each cursor holds at most one row.
            q.setFilterById(download_id.get(i));

            Cursor cursor = downloadManager.query(q);
            if (cursor.moveToFirst()) {
                int status = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                switch (status){
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Status.add("SUCCESSFUL");
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Status.add("FAILED");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        Status.add("RUNNING");
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        Status.add("PAUSED");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Status.add("PENDING");
                        break;
                    default:
                        Status.add("NA");

                }

            }
            // Closed on every iteration, including when the query returned no row.
            cursor.close();
        }

        return Status;
    }

    private void uiChanges(){
        // Tints the error image with the colour string from LoginManager; Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        mErrorView.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }

}
