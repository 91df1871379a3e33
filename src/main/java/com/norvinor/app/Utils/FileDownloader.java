/*
 * Queues file downloads with the Android DownloadManager and records queued request ids through
 * DatabaseHelper. Source and destination paths come from static getters on DownloadEntries, read
 * at call time. DownloadData fetches one file per call, and DownloadFileList walks a flat list in
 * groups of three.
 */
package com.norvinor.app.Utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.norvinor.app.Entries.DownloadEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.R;

import java.util.ArrayList;

public class FileDownloader {
    private DownloadManager downloadManager;
    private long downloadReferenceId;
    private Context context;
    DatabaseHelper databaseHelper;
    /**
     * Grows by one id per enqueued request and is never cleared in this class.
     */
    ArrayList<Long> ReferenceIdlist = new ArrayList<>();


    public FileDownloader(Context context) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
    }

    public void DownloadData(String ContentId, String LessonId, String fileName) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Builds base + source path + "/" + ContentId + "/" + fileName and replaces only spaces,
        // so "My File.pdf" becomes "My%20File.pdf" and other reserved characters pass through
        // unchanged.
        Uri uri = Uri.parse((DownloadEntries.getDownload_url()+DownloadEntries.getFile_src_path()+ "/" +ContentId+"/"+fileName).replaceAll(" ","%20"));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allow both wifi and mobile data, but not roaming
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(false);
        //Setting title of request
        request.setTitle(context.getString(R.string.app_name) + ":" + fileName);
        request.setDescription(context.getString(R.string.label_downloading) + " " + fileName);
        //Set the local destination for the downloaded file to a path within the applications's external files directory
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + DownloadEntries.getFile_dest_path() + ContentId, fileName);
        downloadReferenceId = downloadManager.enqueue(request);
        ReferenceIdlist.add(downloadReferenceId);
        // The numeric request id is stored as a string against LessonId and fileName.
        databaseHelper.putDownloadStatus(LessonId, fileName, downloadReferenceId + "");
    }

    public void DownloadFileList(ArrayList<String> filelist) {
        // Entries are read in groups of three with the file path in the middle, so for a six-entry
        // list i is 1 and then 4. The list length must be a multiple of three, since i+1 is read
        // for each group.
        for (int i = 1; i < filelist.size(); i = i + 3) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // No "/" is inserted here, unlike in DownloadData, so each list entry must carry any
            // separator it needs.
            Uri uri = Uri.parse((DownloadEntries.getDownload_url()+DownloadEntries.getFile_src_path()+ "" +filelist.get(i)).replaceAll(" ","%20"));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allow both wifi and mobile data, but not roaming
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setVisibleInDownloadsUi(false);
            //Setting title of request
            request.setTitle(context.getString(R.string.app_name) + ":" + filelist.get(i));
            request.setDescription(context.getString(R.string.label_downloading) + " " + filelist.get(i));
            //Set the local destination for the downloaded file to a path within the applications's external files directory
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + DownloadEntries.getFile_dest_path(), filelist.get(i));
            downloadReferenceId = downloadManager.enqueue(request);
            ReferenceIdlist.add(downloadReferenceId);
            // Only groups whose third entry equals "RF" are recorded, keyed by the group's first
            // entry, while other types are still downloaded but not stored.
            if(filelist.get(i+1).equals("RF")){
                databaseHelper.putRMDownloadStatus(filelist.get(i -1), filelist.get(i), downloadReferenceId + "");
            }

        }
    }
}
