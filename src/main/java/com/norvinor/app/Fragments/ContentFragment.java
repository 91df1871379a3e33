/*
 * Lists the contents of one lesson from the local database and decides on each tap whether an item
 * can be opened yet, must be viewed online, must be downloaded, or can be opened from device
 * storage with another app. The offering and lesson context lives on OfferingEntries. The tapped
 * item's ids are copied onto it before a background task records a view or download timestamp with
 * the server and then opens the viewer or starts FileDownloader. A second card, shown only when
 * the database holds a CYU assessment for the lesson, opens AssessmentActivity, syncing it first
 * when online. Download state is read back from the system DownloadManager using the ids the
 * database keeps per content detail, and one ProgressDialog is shared by every background step.
 */
package com.norvinor.app.Fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.norvinor.app.Adapters.ContentListAdapter;
import com.norvinor.app.AssessmentActivity;
import com.norvinor.app.ContentViewActivity;
import com.norvinor.app.Entries.ContentEntries;
import com.norvinor.app.Entries.DownloadEntries;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Entries.UserEntries;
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

import org.json.JSONObject;

/**
 * Both click listeners and the two AsyncTask inner classes read the fields assigned in
 * onCreateView, so those fields must be set before any tap or task can run.
 */
public class ContentFragment extends Fragment {
    HttpJsonParser parser;
    /**
     * Holds the result of the most recent connectivity check; it is refreshed just before each
     * network action rather than once at start.
     */
    Boolean isInternetPresent = false; // Connection detector
    ConnectionDetector cd;
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    OfferingEntries of;
    /**
     * Raw database rows for this lesson, one map per content, keyed by contentdtl_id,
     * content_title, content_path, content_id and content_type_id.
     */
    ArrayList<HashMap<String, String>> offering;
    /**
     * Filled on demand for the pending-contents table; each map must supply lesson_name and
     * content_title.
     */
    ArrayList<HashMap<String, String>> pending_contents;

    //Download Manager
    private DownloadManager downloadManager;

    ListView content_list;
    ErrorView error_view_content;

    Bundle bundle;
    ContentListAdapter adapter;

    /**
     * Backs the adapter; ListView positions map straight to indexes here because the list has no
     * header view.
     */
    private List<ContentEntries> customList;
    /**
     * Shared by putViewTs, putDownloadTs and the CYU sync; its cancelable flag persists from one
     * use to the next.
     */
    private ProgressDialog pDialog;
    Syncing syncing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_content, container, false);
        setHasOptionsMenu(true);

        of = new OfferingEntries();

        loginManager = new LoginManager(getActivity());

        content_list = (ListView) rootview.findViewById(R.id.content_list);
        cd = new ConnectionDetector(getActivity());
        databaseHelper = new DatabaseHelper(getActivity());

        parser = new HttpJsonParser();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.label_wait);

        syncing = new Syncing(getActivity());

        bundle = this.getArguments();

        //Error View
        error_view_content = (ErrorView) rootview.findViewById(R.id.error_view_content);

        // The dependency flag is loaded once per view creation and stored statically on
        // OfferingEntries, so both click listeners read this value instead of querying again.
        OfferingEntries.setLesson_dependency(databaseHelper.getLessonDependency(OfferingEntries.getOffering_id(), OfferingEntries.getLesson_id(), loginManager.getUserId()));
        // This must run before any tap can arrive, since the item listener reads content fields
        // from the adapter created here.
        fetchOfferingContents();
        uiChanges();

        content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // checkFutureOffering returning true means the offering has not started; that case
                // falls through to the final else, which only shows the start date.
                if (!databaseHelper.checkFutureOffering(OfferingEntries.getOffering_id())) {
                    //here offering has started
                    if (OfferingEntries.getLesson_dependency().equals("Y")) {
                        // The overall result is stored as text: the literal "null" or "awaited"
                        // means the lesson is not yet attended, so a dependent lesson is blocked
                        // and the pending list shown. Any other result lets the tap go on as if
                        // the lesson were independent.
                        if (databaseHelper.getOverallResult(OfferingEntries.getOffering_id(), loginManager.getUserId()).equals("null") || databaseHelper.getOverallResult(OfferingEntries.getOffering_id(), loginManager.getUserId()).equals("awaited")) {
                            //here lesson is dependent and lesson has not been attended

                            pending_contents = new ArrayList<>();
                            pending_contents = databaseHelper.getPendingContents(OfferingEntries.getOffering_id(), OfferingEntries.getLesson_id(), loginManager.getUserId());

                            // Builds a small HTML page: a heading, then a bordered table with one
                            // header row followed by one row per pending content.
                            String text_table = "<h4 style='margin-bottom:5px;'>" + getString(R.string.text_lesson_content_pending) + "</h4>";
                            text_table += "<table border=1>";
                            text_table += "<tr><td class='bold'>";
                            text_table += getString(R.string.label_lesson_name);
                            text_table += "</td><td class='bold'>";
                            text_table += getString(R.string.label_content_name);
                            text_table += "</td></tr>";

                            for (int i = 0; i < pending_contents.size(); i++) {
                                text_table += "<tr><td>";
                                // htmlEncode escapes markup in names, so "Intro & Setup" becomes
                                // "Intro &amp; Setup". A missing key turns into the text "null"
                                // through String.valueOf, and an empty pending list leaves only
                                // the header row.
                                text_table += TextUtils.htmlEncode(String.valueOf(pending_contents.get(i).get("lesson_name")));
                                text_table += "</td><td>";
                                text_table += TextUtils.htmlEncode(String.valueOf(pending_contents.get(i).get("content_title")));
                                text_table += "</td></tr>";
                            }

                            text_table += "</table>";


                            // A WebView is used as the dialog body so the HTML table renders; the
                            // OK button has no listener and just dismisses the dialog.
                            WebView wv = new WebView(getActivity());
                            wv.loadData(text_table, "text/html", "utf-8");
                            wv.getSettings().setJavaScriptEnabled(true);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                                    .setView(wv)
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.label_ok), null);

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                            // Returning here stops the tap before any content fields are copied
                            // onto of.
                            return;
                        }
                    }

                    // The tapped item's ids go onto the shared offering context, where putViewTs
                    // and putDownloadTs read them later, so this copy must precede either task.
                    // The footer is not selectable, so position is always a valid adapter index.
                    of.setContent_id(adapter.getItem(position).getContent_id());
                    of.setContentdtl_id(adapter.getItem(position).getContentdtl_id());
                    of.setContent_path(adapter.getItem(position).getContent_path());
                    // The content type id must be numeric text, or parseInt throws
                    // NumberFormatException out of the click handler.
                    of.setContent_type(Integer.parseInt(adapter.getItem(position).getContent_type_id()));

                    // When the offering is online ("Y"), every content goes through putViewTs:
                    // internet is required, a view timestamp is recorded, and the viewer opens
                    // only on success.
                    if (of.getOnline().equals("Y")) {
                        //Online

                        isInternetPresent = cd.isConnectingToInternet();
                        if (!isInternetPresent) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            new putViewTs().execute();
                        }

                    } else {
                        //Offline

                        int content_type = Integer.parseInt(adapter.getItem(position).getContent_type_id());
                        if (content_type == 5 || content_type == 6 || content_type == 7 || content_type == 9) {
                            //These content types are viewed online, so the viewing timestamp is recorded first

                            isInternetPresent = cd.isConnectingToInternet();
                            if (!isInternetPresent) {
                                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            } else {
                                new putViewTs().execute();
                            }
                        } else {
                            // Any other content type is treated as a file kept under the app's
                            // external downloads directory.
                            String file_name = adapter.getItem(position).getContent_path();
                            String external_path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                            // Worked example: offering 12, lesson 3, content 45 and name
                            // "notes.pdf" give <external files dir>/Download/12/3/45/notes.pdf. A
                            // file stored anywhere else counts as not downloaded.
                            String path = external_path + "/" + of.getOffering_id() + "/" + of.getLesson_id() + "/" + adapter.getItem(position).getContent_id() + "/" + file_name;

                            File file = new File(path);

                            boolean file_available = false; //If file is available on device
                            // A file that exists but cannot be read shows a toast and is still
                            // treated as missing, so the download branch below may start as well.
                            if (file.exists()) {
                                if (file.canRead()) {
                                    file_available = true;
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_file_not_downloaded), Toast.LENGTH_SHORT).show();
                                }
                            }

                            if (!file_available) {
                                //If file is not available on device
                                ArrayList<Long> content_path_index_array = databaseHelper.getDownloadStatus(adapter.getItem(position).getContentdtl_id());

                                // This one-element list of 0 makes removeAll drop every 0 id. For
                                // example, [0, 17, 0, 23] becomes [17, 23], so only real download
                                // ids are queried.
                                ArrayList<Long> content_path_index_array_copy = new ArrayList<>();
                                content_path_index_array_copy.add(0L);

                                content_path_index_array.removeAll(content_path_index_array_copy);

                                // Ids with no DownloadManager row add no status, so if every id is
                                // gone the list is empty and the download is allowed.
                                ArrayList<String> statusMessage = CheckDownloadStatus(content_path_index_array);

                                // RUNNING, PAUSED and PENDING block here. FAILED or
                                // SUCCESSFUL entries, or an empty list, let the download be
                                // requested again.
                                if (statusMessage.contains("RUNNING") || statusMessage.contains("PAUSED") || statusMessage.contains("PENDING")) {
                                    //Check whether any of the file is currently being downloaded/paused in which case a msg must be shown to wait
                                    Toast.makeText(getActivity(), getString(R.string.text_wait_for_download), Toast.LENGTH_SHORT).show();
                                } else {
                                    //If no download is running/paused, then the file can be downloaded
                                    isInternetPresent = cd.isConnectingToInternet();
                                    if (!isInternetPresent) {
                                        Toast.makeText(getActivity(), getString(R.string.no_internet_download), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The timestamp is recorded with the server before
                                        // FileDownloader is started; a server error stops the
                                        // download.
                                        new putDownloadTs().execute();
                                    }
                                }
                            } else {
                                //if file is available on device

                                ArrayList<Long> content_path_index_array = databaseHelper.getDownloadStatus(adapter.getItem(position).getContentdtl_id());

                                ArrayList<Long> content_path_index_array_copy = new ArrayList<>();
                                content_path_index_array_copy.add(0L);

                                content_path_index_array.removeAll(content_path_index_array_copy);

                                ArrayList<String> statusMessage = CheckDownloadStatus(content_path_index_array);

                                // Unlike the missing-file branch, PENDING does not block here;
                                // only RUNNING or PAUSED prevent opening the file already on the
                                // device.
                                if (statusMessage.contains("RUNNING") || statusMessage.contains("PAUSED")) {
                                    //Check whether any of the file is currently being downloaded/paused in which case a msg must be shown to wait
                                    Toast.makeText(getActivity(), getString(R.string.text_wait_for_download), Toast.LENGTH_SHORT).show();
                                } else {
                                    //If no download is running/paused, then the file can be opened

                                    //To get the file extension, empty if the name has none
                                    final String extension = (file_name.lastIndexOf('.') > 0 ? file_name.substring(file_name.lastIndexOf('.') + 1) : "").toLowerCase();
                                    //Getting the file type
                                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                    // Worked example: "notes.PDF" gives "pdf" and then
                                    // application/pdf. ".hidden" and "readme" both give "" because
                                    // the dot must sit past index 0. An extension with no known
                                    // type yields null, which is replaced here with a wildcard
                                    // type.
                                    if (mimetype == null) {
                                        // handle errors
                                        mimetype = "*/*";
                                    }

                                    try { // to show with installed application (if any)
                                        Intent i = new Intent();
                                        i.setAction(android.content.Intent.ACTION_VIEW);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.norvinor.app.fileProvider", file);
                                            i.setDataAndType(contentUri, mimetype);
                                        } else {
                                            i.setDataAndType(Uri.fromFile(file), mimetype);
                                        }

                                        startActivity(i);
                                    } catch (ActivityNotFoundException anfe) {
                                        // With no app to handle the file, a store suggestion is
                                        // picked by MIME prefix: video, image, audio or
                                        // application. Any other type, including the wildcard
                                        // fallback, shows nothing.
                                        if (mimetype.contains("video/")) {
                                            //MX Player
                                            showContentDialog("MX Player", "com.mxtech.videoplayer.ad");
                                        } else if (mimetype.contains("image/")) {
                                            //Google Photos Apps
                                            showContentDialog("Google Photos", "com.google.android.apps.photos");
                                        } else if (mimetype.contains("audio/")) {
                                            //Audio Player
                                            showContentDialog("Audio Player", "music.musicplayer");
                                        } else if (mimetype.contains("application/")) {
                                            //Docs, Xls, Ppt etc.
                                            showContentDialog("Polaris Office - Word, Docs, Sheets + PDF Reader", "com.infraware.office.link");
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    //here offering yet to start
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle(getString(R.string.error_open_content));
                    // The start date comes from of, not from a fresh database read.
                    alertDialogBuilder.setMessage(getString(R.string.opens_after) + " " + of.getStart_date());
                    alertDialogBuilder
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.label_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            }
        });

        //Set CYU Block
        HashMap<String, String> cyu = new HashMap<>();
        // Fetches the CYU row for this offering and lesson; an empty map skips all card setup, so
        // the card never gets a click listener.
        cyu = databaseHelper.getCYU(of.getOffering_id(), of.getLesson_id());
        if (cyu.size() != 0) {
            (rootview.findViewById(R.id.cyu_layout)).setVisibility(View.VISIBLE);
            CardView cyuCard = (CardView) rootview.findViewById(R.id.cyu);
            TextView cyu_header = (TextView) rootview.findViewById(R.id.cyu_header);
            TextView cyu_name = (TextView) rootview.findViewById(R.id.cyu_name);
            // Color.parseColor throws IllegalArgumentException if the stored primary colour is not
            // a valid colour string such as "#3F51B5".
            cyu_header.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            cyu_name.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            cyu_name.setText(cyu.get("assessment_name"));
            // The assessment id stored here is replaced by getCYUId's value on each tap, before
            // the assessment is launched.
            of.setFinal_assmt_id(cyu.get("assessment_id"));
            cyuCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //here check whether offering has started
                   if(!databaseHelper.checkFutureOffering(of.getOffering_id())) {
                       // The overall result is not consulted here: for a dependent lesson the card
                       // always shows the pending table and never opens the assessment.
                       if (of.getLesson_dependency().equals("Y")) {
                           pending_contents = new ArrayList<>();
                           pending_contents = databaseHelper.getPendingContents(of.getOffering_id(), of.getLesson_id(), loginManager.getUserId());

                           String text_table = "<h4 style='margin-bottom:5px;'>" + getString(R.string.text_lesson_content_pending) + "</h4>";
                           text_table += "<table border=1>";
                           text_table += "<tr><td class='bold'>";
                           text_table += getString(R.string.label_lesson_name);
                           text_table += "</td><td class='bold'>";
                           text_table += getString(R.string.label_content_name);
                           text_table += "</td></tr>";

                           for (int i = 0; i < pending_contents.size(); i++) {
                               text_table += "<tr><td>";
                               text_table += TextUtils.htmlEncode(String.valueOf(pending_contents.get(i).get("lesson_name")));
                               text_table += "</td><td>";
                               text_table += TextUtils.htmlEncode(String.valueOf(pending_contents.get(i).get("content_title")));
                               text_table += "</td></tr>";
                           }

                           text_table += "</table>";


                           WebView wv = new WebView(getActivity());
                           wv.loadData(text_table, "text/html", "utf-8");
                           wv.getSettings().setJavaScriptEnabled(true);

                           AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                                   .setView(wv)
                                   .setCancelable(true)
                                   .setPositiveButton(getString(R.string.label_ok), null);

                           // create alert dialog
                           AlertDialog alertDialog = alertDialogBuilder.create();

                           // show it
                           alertDialog.show();
                       } else {
                           // Connectivity decides between opening the copy already synced to the
                           // device and syncing first.
                           isInternetPresent = cd.isConnectingToInternet();

                           if (!isInternetPresent) {
                               //Offline
                               String cyu_id = databaseHelper.checkCYUId(of.getOffering_id(), of.getLesson_id());
                               // A "0" from checkCYUId means the assessment is not on the device,
                               // so nothing can be opened offline.
                               if (cyu_id.equals("0")) {
                                   //here assessment hasn't been synced to the device
                                   Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                               } else {
                                   // The assessment type and id are left on of; the intent carries
                                   // no extras.
                                   of.setAssmt_type("cyu");
                                   String final_assmt_id = databaseHelper.getCYUId(of.getOffering_id(), of.getLesson_id());
                                   of.setFinal_assmt_id(final_assmt_id);
                                   Intent intent = new Intent(getActivity(), AssessmentActivity.class);
                                   startActivity(intent);
                               }
                           } else {
                               //Online
                               showDialog();
                               // The dialog is made non-cancelable so it stays up while the sync
                               // runs; the flag stays on the shared dialog afterwards.
                               pDialog.setCancelable(false);

                               // syncTask_CYU is an inner class of Syncing, created against this
                               // instance; its outcome comes back through the OnEventListener
                               // callbacks.
                               syncing.new syncTask_CYU(new OnEventListener() {
                                   @Override
                                   public void onSuccess(Object object) {
                                       // Only the exact value "1" counts as success, and any other
                                       // value shows a system error. The object must be non-null,
                                       // or equals throws.
                                       if (object.equals("1")) {
                                           hideDialog();

                                           of.setAssmt_type("cyu");
                                           String final_assmt_id = databaseHelper.getCYUId(of.getOffering_id(), of.getLesson_id());
                                           of.setFinal_assmt_id(final_assmt_id);
                                           Intent intent = new Intent(getActivity(), AssessmentActivity.class);
                                           startActivity(intent);
                                       } else {
                                           hideDialog();
                                           Toast.makeText(getActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                                       }
                                   }

                                   @Override
                                   public void onFailure(Exception e) {
                                       // On failure the dialog is closed and a system error is
                                       // shown to the user.
                                       hideDialog();
                                       Toast.makeText(getActivity(), R.string.system_error, Toast.LENGTH_SHORT).show();
                                   }
                               }).execute();
                           }
                       }
                   }else{
                       // Same not-yet-started dialog as the content list, with the CYU-specific
                       // title.
                       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                       alertDialogBuilder.setTitle(getString(R.string.error_open_cyu));
                       alertDialogBuilder.setMessage(getString(R.string.opens_after) + " " + of.getStart_date());
                       alertDialogBuilder
                               .setCancelable(true)
                               .setPositiveButton(getString(R.string.label_cancel),
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               dialog.cancel();
                                           }
                                       });

                       // create alert dialog
                       AlertDialog alertDialog = alertDialogBuilder.create();

                       // show it
                       alertDialog.show();
                   }

                }
            });
        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment must be created with arguments, since getArguments() is dereferenced here
        // to read the "lessonName" title.
        getActivity().setTitle(getArguments().getString("lessonName"));

        // Making the root view focusable in touch mode and requesting focus lets it receive key
        // events while this fragment is showing.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        //Refresh list for the content viewed
        if (of.getScorm_or_video() == 1) {
            // A scorm_or_video value of 1 triggers one redraw of the rows; it is reset to 0 so
            // later resumes skip the refresh.
            adapter.notifyDataSetChanged();
            of.setScorm_or_video(0);
        }
    }

    public void fetchOfferingContents() {
        customList = new ArrayList<>();

        offering = databaseHelper.displayContent(of.getOffering_id(), of.getLesson_id());
        // An empty result shows the error view, but the adapter and footer are still attached,
        // with an empty list.
        if (offering.size() == 0) {
            error_view_content.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < offering.size(); i++) {
                String contentdtl_id = offering.get(i).get("contentdtl_id");
                String content_title = offering.get(i).get("content_title");
                String content_path = offering.get(i).get("content_path");
                String content_id = offering.get(i).get("content_id");
                String content_type_id = offering.get(i).get("content_type_id");
                // The constructor takes contentdtl_id, title, path, content_id and type id, in
                // that order.
                customList.add(new ContentEntries(contentdtl_id, content_title, content_path, content_id, content_type_id));
            }
        }

        adapter = new ContentListAdapter(getActivity(),R.layout.row_content, customList);

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The CYU card layout becomes a non-selectable footer, so taps on it never reach the item
        // listener and positions stay valid for getItem.
        View v = vi.inflate(R.layout.layout_cyu, null,false);
        // The footer is added before setAdapter, which older platform versions require for
        // ListView footers.
        content_list.addFooterView(v,null,false);

        adapter.notifyDataSetChanged();
        content_list.setAdapter(adapter);
    }

    private ArrayList<String> CheckDownloadStatus(ArrayList<Long> downloadIds){
        ArrayList<String> downloadStatuses = new ArrayList<String>();
        // Each id gets its own filtered query.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        for(int i=0; i<downloadIds.size();i++) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadIds.get(i));
            Cursor c = downloadManager.query(query);
            // An id unknown to DownloadManager gives an empty cursor and adds nothing, so the
            // result can be shorter than the input.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:

                        downloadStatuses.add("PAUSED");
                        break;
                    case DownloadManager.STATUS_PENDING:

                        downloadStatuses.add("PENDING");
                        break;
                    case DownloadManager.STATUS_RUNNING:

                        downloadStatuses.add("RUNNING");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:

                        downloadStatuses.add("SUCCESSFUL");
                        break;
                    case DownloadManager.STATUS_FAILED:

                        downloadStatuses.add("FAILED");
                        break;
                    default:

                        // Any other status value is recorded as "NA", which neither caller treats
                        // as blocking.
                        downloadStatuses.add("NA");

                }
            }
            // The cursor is closed on every iteration, whether or not it had a row.
            c.close();
        }
        return downloadStatuses;
    }

    public void showDialog() {
        // If the dialog is missing, it is recreated here without the title set in onCreateView.
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
        }
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    public void hideDialog() {
        // This assumes pDialog is non-null; it is created in onCreateView before any task can run.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void showContentDialog(String title, final String appname) {
        AlertDialog.Builder builder;
        //Show dialog for the files that cannot be opened in the app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Material light alert theme is used from Lollipop on; earlier versions use the
            // default dialog theme.
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        // The app title is placed into the no_app_in_device format string.
        builder.setTitle(getString(R.string.no_app))
                .setMessage(String.format(getString(R.string.no_app_in_device, title)))
                .setPositiveButton(getString(R.string.label_download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname));
                        ContentFragment.this.startActivity(intent);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void uiChanges(){
        // Tints the error view's icon with the low-opacity variant of the primary colour.
        error_view_content.setImageTint(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
    }

    /**
     * Records a view timestamp with the server and, on success, opens ContentViewActivity for the
     * tapped content.
     */
    private class putViewTs extends AsyncTask<Void, Void, UserEntries> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
            pDialog.setCancelable(false);
        }

        @Override
        protected UserEntries doInBackground(Void... args) {
            //To put viewing time of that content
            HashMap<String, String> params = new HashMap<>();
            // The parameters are read from of when the task runs, so they reflect the most
            // recently tapped item.
            params.put("offering_id", of.getOffering_id());
            params.put("user_id", loginManager.getUserId());
            params.put("contentdtl_id", of.getContentdtl_id());

            UserEntries model = new UserEntries();

            try {
                String url = Constants.URL_VIEW_TS;

                // Sends a GET request; the JSON response is expected to wrap its result in a
                // "data" object.
                JSONObject jObj = parser.makeHttpRequest(url, "GET", params);

                JSONObject data = jObj.optJSONObject("data");

                // optBoolean returns false when the key is absent, so a missing error flag counts
                // as success.
                Boolean error = data.optBoolean("error");
                String msg = data.optString("message");

                model.error = error;

                // Server codes are mapped to localized strings; an unmatched code leaves message
                // at whatever UserEntries starts with.
                if (msg.equals("success1")) {
                    model.message = getString(R.string.success_content1);
                } else if (msg.equals("error1")) {
                    model.message = getString(R.string.error_content1);
                } else if (msg.equals("error2")) {
                    model.message = getString(R.string.error_content2);
                }
            } catch (Exception e) {
                // Any exception, including a network failure or a missing "data" object that
                // causes a NullPointerException, is reported as an error with a generic message.
                model.error = true;
                model.message = getString(R.string.error_in_exception1);
            }

            return model;
        }

        @Override
        protected void onPostExecute(UserEntries model) {
            if (!model.error) {
                hideDialog();
                String content_id = of.getContentdtl_id();
                // The web link and link type are looked up locally by contentdtl_id and stored on
                // of; the intent carries no extras.
                String content_url = databaseHelper.getWebLink(content_id);
                String link_type = databaseHelper.getLinkType(content_id);
                of.setWeb_link(content_url);
                of.setLink_type(link_type);
                Intent intent = new Intent(getActivity(), ContentViewActivity.class);
                startActivity(intent);
            } else {
                hideDialog();
                Toast.makeText(getActivity(), model.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counterpart of putViewTs for downloads. It does not set the dialog's cancelable flag itself,
     * so the flag stays as the last user left it.
     */
    private class putDownloadTs extends AsyncTask<Void, Void, UserEntries> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected UserEntries doInBackground(Void... args) {
            //To put timestamp of that content
            HashMap<String, String> params = new HashMap<>();
            params.put("offering_id", of.getOffering_id());
            params.put("user_id", loginManager.getUserId());
            params.put("contentdtl_id", of.getContentdtl_id());

            UserEntries model = new UserEntries();

            try {
                String url = Constants.URL_DLD_TS;

                JSONObject jObj = parser.makeHttpRequest(url, "GET", params);

                JSONObject data = jObj.optJSONObject("data");

                Boolean error = data.optBoolean("error");
                String msg = data.optString("message");

                model.error = error;

                if (msg.equals("success1")) {
                    model.message = getString(R.string.success_content1);
                    // The dts value is read only for "success1" and is not used in onPostExecute.
                    model.dts = data.optString("dts");
                } else if (msg.equals("error1")) {
                    model.message = getString(R.string.error_content1);
                } else if (msg.equals("error2")) {
                    model.message = getString(R.string.error_content2);
                }
            } catch (Exception e) {
                model.error = true;
                model.message = getString(R.string.error_in_exception1);
            }

            return model;
        }

        @Override
        protected void onPostExecute(UserEntries model) {
            if (!model.error) {
                // The rows are redrawn before the download starts.
                adapter.notifyDataSetChanged();
                hideDialog();
                FileDownloader downloader = new FileDownloader(getActivity());
                // The static DownloadEntries paths must be set before DownloadData is called. For
                // example, course 7, lesson 3 and offering 12 give a source of "7/3" and a
                // destination of "/12/3/".
                DownloadEntries.setDownload_url(Constants.FILE_DOWNLOAD_URL);
                DownloadEntries.setFile_src_path(of.getCourse_id()+"/"+of.getLesson_id());
                DownloadEntries.setFile_dest_path("/"+of.getOffering_id()+"/"+of.getLesson_id()+"/");
                downloader.DownloadData(of.getContent_id(), of.getContentdtl_id(), of.getContent_path());
                // This toast is shown as soon as DownloadData returns; it does not wait for the
                // download to finish.
                Toast.makeText(getActivity(), getString(R.string.text_files_downloading), Toast.LENGTH_SHORT).show();
            } else {
                hideDialog();
                // Server and exception messages use a long toast here, while putViewTs uses a
                // short one.
                Toast.makeText(getActivity(), model.message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
