/*
 * Lists learning-path certificates from string maps keyed path_name, course_name, view and
 * path_id. Only rows whose view value is "View" react to taps. The label opens
 * ViewCertificateActivity for the path, and the icon downloads the PDF through the system
 * DownloadManager; with no connection, both show a toast instead. A download tap stores its URL
 * and name in fields. That lets the activity's later call to onRequestPermissionsResult start the
 * same download once storage permission is granted.
 */
package com.norvinor.app.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.ViewCertificateActivity;

import java.util.HashMap;
import java.util.List;

public class LearningCertificateAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    ConnectionDetector cd;
    LoginManager loginManager;
    Boolean isInternetPresent = false;
    /**
     * Written by each download tap and read by startdownload; the most recent tap decides what a
     * permission callback downloads.
     */
    String pdfurl, pdfname;
    /**
     * Request code that pairs the permission request with onRequestPermissionsResult.
     */
    private final static int PERMISSION_STORAGE_CODE = 1000;

    public LearningCertificateAdapter(Context context, int resource, List<HashMap<String,String>> certificate) {
        super(context, resource, certificate);
        this.context = context;
        cd =  new ConnectionDetector(context);
        loginManager = new LoginManager(context);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public static class ViewHolder {
        TextView learningpath_name = null;
        TextView course_name = null;
        TextView view_certificate = null;
        ImageView downloadpath = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, ignoring convertView.
        convertView=LayoutInflater.from(getContext()).inflate(R.layout.row_learning_certificate,parent,false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.learningpath_name = convertView.findViewById(R.id.learning_name);
        viewHolder.course_name = convertView.findViewById(R.id.course_name);
        viewHolder.view_certificate = convertView.findViewById(R.id.view_certificate);
        viewHolder.downloadpath = convertView.findViewById(R.id.downloadpath);
        convertView.setTag(viewHolder);

        final HashMap<String, String> list = getItem(position);

        viewHolder.learningpath_name.setText(list.get("path_name"));
        // Html.fromHtml turns markup in the course name into plain text, so entities such as &amp;
        // show as &.
        viewHolder.course_name.setText(Html.fromHtml(list.get("course_name")).toString());
        viewHolder.view_certificate.setText(list.get("view"));
        // The "view" value must be present, as equals is called on it; for rows other than "View",
        // the icon keeps whatever visibility the layout gives it.
        if(list.get("view").equals("View"))
            viewHolder.downloadpath.setVisibility(View.VISIBLE);

        viewHolder.downloadpath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.get("view").equals("View")) {
                    if (!cd.isConnectingToInternet()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        // The path id and the logged-in user id are appended as query values, e.g.
                        // path 7 and user 3 give the constant base followed by id=7&uid=3.
                        pdfurl = Constants.VIEW_LEARNINGPATH_CERTIFICATE_URL+"id="+list.get("path_id")+"&uid="+loginManager.getUserId();
                        pdfname = list.get("path_name");
                        // Without storage write permission it is asked for first; the activity
                        // hands the answer to onRequestPermissionsResult, which then downloads.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            startdownload(pdfname);
                        } else {
                            // The cast requires the adapter's context to be an Activity.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_CODE);
                        }
                    }
                }
            }
        });

        viewHolder.view_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.get("view").equals("View")) {
                    if (!cd.isConnectingToInternet()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        // Opens the certificate viewer in mode "l", passing the path id under the
                        // offering_id key.
                        Intent courses_intent = new Intent(getContext(), ViewCertificateActivity.class);
                        courses_intent.putExtra("mode", "l");
                        courses_intent.putExtra("offering_id", list.get("path_id"));
                        getContext().startActivity(courses_intent);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * The name arrives as a parameter but the URL comes from the pdfurl field, so pdfurl must be
     * set before this runs.
     */
    private void startdownload(String pname) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfurl));
        // The download may run over Wi-Fi or mobile data, and its notification stays after it
        // completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("Certificate_"+pname);
        request.setDescription("downloading...");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String onlyfileName = "Certificate_"+pname;
        onlyfileName += ".pdf";
        // Saves to the public Downloads folder as Certificate_<name>.pdf, e.g. path name "Safety"
        // gives Certificate_Safety.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,""+onlyfileName);
        DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue hands the request to the system service, which downloads in the background; the
        // toast only reports that it was queued.
        manager.enqueue(request);
        Toast.makeText(context, getContext().getString(R.string.text_files_downloading), Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads the certificate whose download asked for storage permission, once it is granted.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Acts only on this adapter's request code with the first result granted; a denial, or a
        // cancelled request whose grantResults is empty, does nothing.
        if (requestCode == PERMISSION_STORAGE_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startdownload(pdfname);
        }
    }
}
