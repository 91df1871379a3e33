/*
 * Builds one list row per course content item: it picks an icon from the content type and file
 * extension, and it sets up a mark-as-complete checkbox. getView reads stored state through
 * DatabaseHelper and LoginManager to decide whether that checkbox is hidden, shown disabled or
 * shown enabled, and how it is labelled and coloured. Clicking the checkbox either redraws the
 * stored state when there is no connection, or starts ContentCompleteTask. That task sends the
 * change, stores the returned assignment, content-track and points data when the reply has no
 * error, and updates the row on the UI thread. One progress dialog and one enable flag are shared
 * by all rows and tasks.
 */
package com.norvinor.app.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.norvinor.app.Entries.ContentEntries;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleColorchange;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.Syncing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field below is shared by all rows and all tasks this adapter creates. A per-row value kept
 * in a field must therefore be set again for each row.
 */
public class ContentListAdapter extends ArrayAdapter<ContentEntries> {
    Context mContext;
    CircleColorchange circleColorchange;
    DatabaseHelper databaseHelper;
    OfferingEntries of;
    LoginManager loginManager;
    /**
     * Assigned only inside the click handler, right before it chooses between the offline branch
     * and the server task. Its initial false is never read.
     */
    Boolean isInternetPresent = false;
    HttpJsonParser parser;
    Syncing syncing;
    String data_user;
    /**
     * One dialog serves every ContentCompleteTask. It is built once in the constructor with a
     * title only.
     */
    private ProgressDialog pDialog;
    ConnectionDetector cd;
    /**
     * Holds the result of the visibility rules for the row being built. False means the checkbox
     * was disabled, and that selects the grey colours instead of green or primary.
     */
    boolean iscontenttrackenable=true;
    /**
     * Rows parsed from server replies by ContentCompleteTask and handed to DatabaseHelper. They
     * belong to the adapter, not to a single task.
     */
    ArrayList<HashMap<String, String>> data_course_assignment;
    ArrayList<HashMap<String, String>> data_content_track;

    /**
     * Creates the helpers that getView and the task use later. The dialog is built from the given
     * context, so showing it needs a context that can host a window, such as an Activity.
     */
    public ContentListAdapter(@NonNull Context context, int resource, @NonNull List<ContentEntries> objects) {
        super(context, resource, objects);
        mContext = context;
        databaseHelper = new DatabaseHelper(getContext());
        of = new OfferingEntries();
        loginManager = new LoginManager(getContext());
        databaseHelper = new DatabaseHelper(getContext());
        parser = new HttpJsonParser();
        syncing = new Syncing(getContext());
        cd = new ConnectionDetector(getContext());
        pDialog = new ProgressDialog(mContext);
        pDialog.setTitle(R.string.label_wait);
        data_course_assignment = new ArrayList<HashMap<String, String>>();
        data_content_track = new ArrayList<HashMap<String, String>>();
    }

    /**
     * Returns the backing list size unchanged, so each ContentEntries passed to the constructor
     * yields one row.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a fresh row, so every row starts from the layout's own defaults. The
        // branches below only hide, disable or set views and never undo changes, so nothing from
        // an earlier row carries over.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_content, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.content_title = convertView.findViewById(R.id.content_title);
        holder.content_path = convertView.findViewById(R.id.content_path);
        holder.contentdtl_id = convertView.findViewById(R.id.contentdtl_id);
        holder.content_img = convertView.findViewById(R.id.content_img);
        holder.content_track_complete = convertView.findViewById(R.id.content_track_complete);
        holder.content_track_complete_bar = convertView.findViewById(R.id.content_track_complete_bar);
        // Replaced on every call so that it wraps this row's image view. uiChanges reads this
        // field, so the assignment must come before that call.
        circleColorchange=new CircleColorchange(holder.content_img);
        convertView.setTag(holder);
        uiChanges();

        // The item at this position supplies the content id and type used by every lookup below.
        final ContentEntries list = getItem(position);
        // The numeric content type drives both the checkbox rules and the icon choice. A
        // non-numeric id makes parseInt throw NumberFormatException, and the row is not built.
        int k = Integer.parseInt(list.getContent_type_id());

        // Reset because the field is shared; otherwise a disabled earlier row would leave this row
        // drawn with grey colours.
        iscontenttrackenable=true;

        // Rules are checked in order. An outdated offering ("Y") hides the checkbox. Next, a
        // stored overall result other than the text "null" is examined; the text "null" falls to
        // the last branch. Example: result "awaited", no lesson dependency, no future offering and
        // type 2 leaves the checkbox visible and enabled.
        if (databaseHelper.getOutdatestatus(of.getOffering_id()).equals("Y")){
            holder.content_track_complete_bar.setVisibility(View.GONE);
            holder.content_track_complete.setVisibility(View.GONE);
        }
        else if(!databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("null")){
            if(databaseHelper.getOverallResult(of.getOffering_id(), loginManager.getUserId()).equals("awaited")){
                // Lesson dependency "Y" or a future offering hides both the checkbox and its bar
                // for every content type.
                if (of.getLesson_dependency().equals("Y")|| databaseHelper.checkFutureOffering(of.getOffering_id())){
                    holder.content_track_complete_bar.setVisibility(View.GONE);
                    holder.content_track_complete.setVisibility(View.GONE);
                }else{
                    // Types 5 and 9 are always shown but disabled, so completion can't be set by
                    // hand from these rows.
                    if(k==5){
                        holder.content_track_complete.setEnabled(false);
                        iscontenttrackenable=false;
                        holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                        holder.content_track_complete.setVisibility(View.VISIBLE);
                    }else if(k==1){ //If video content then the student must watch this video before marked as complete
                        // A video row is disabled only when the offering is online ("Y") and the
                        // stored previous status is null, empty or the text "null". Offline
                        // offerings, or any other status, leave it enabled. The null test comes
                        // first, so equals is never called on null.
                        if (of.getOnline().equals("Y") && (databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id())==null || databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()).equals("") || databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()).equals("null"))){
                            holder.content_track_complete.setEnabled(false);
                            iscontenttrackenable=false;
                            holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                            holder.content_track_complete.setVisibility(View.VISIBLE);
                        }else{
                            holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                            holder.content_track_complete.setVisibility(View.VISIBLE);
                        }
                    }else if(k==9){ //If it is 9, the student must complete this content through xapi. So it is controlled from the app. Default setting is mark as complete is disabled
                        holder.content_track_complete.setEnabled(false);
                        iscontenttrackenable=false;
                        holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                        holder.content_track_complete.setVisibility(View.VISIBLE);
                    }else{
                        holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                        holder.content_track_complete.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                // Any overall result other than "awaited" or "null" shows the checkbox but
                // disables it for every content type.
                holder.content_track_complete.setEnabled(false);
                iscontenttrackenable=false;
                holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                holder.content_track_complete.setVisibility(View.VISIBLE);
            }
        }
        else{
            // Applies the same per-type rules as the "awaited" branch above, used when no overall
            // result is stored.
            if (of.getLesson_dependency().equals("Y")|| databaseHelper.checkFutureOffering(of.getOffering_id())){
                holder.content_track_complete_bar.setVisibility(View.GONE);
                holder.content_track_complete.setVisibility(View.GONE);
            }else{
                if(k==5){
                    holder.content_track_complete.setEnabled(false);
                    iscontenttrackenable=false;
                    holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                    holder.content_track_complete.setVisibility(View.VISIBLE);
                }else if(k==1){ //If video content then the student must watch this video before marked as complete
                    if (of.getOnline().equals("Y") && (databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id())==null || databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()).equals("") || databaseHelper.getVideoPrevStatus(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()).equals("null"))){
                        holder.content_track_complete.setEnabled(false);
                        iscontenttrackenable=false;
                        holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                        holder.content_track_complete.setVisibility(View.VISIBLE);
                    }else{
                        holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                        holder.content_track_complete.setVisibility(View.VISIBLE);
                    }
                }else if(k==9){ //If it is 9, the student must complete this content through xapi. So it is controlled from the app. Default setting is mark as complete is disabled
                    holder.content_track_complete.setEnabled(false);
                    iscontenttrackenable=false;
                    holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                    holder.content_track_complete.setVisibility(View.VISIBLE);
                }else{
                    holder.content_track_complete_bar.setVisibility(View.VISIBLE);
                    holder.content_track_complete.setVisibility(View.VISIBLE);
                }
            }
        }

        // The checked state and label come from the stored completion flag, with the null test
        // before equals. Colour is a two-by-two choice: completed and disabled gives grey_500,
        // completed and enabled gives green_700, not completed and disabled gives grey_200, and
        // not completed and enabled gives colorPrimary.
        if(!(databaseHelper.checkContentComplete(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id())==null) && databaseHelper.checkContentComplete(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()).equals("Y")) {
            holder.content_track_complete.setChecked(true);
            holder.content_track_complete.setText(mContext.getString(R.string.label_completed));
            if(!iscontenttrackenable){
                holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.grey_500));
                // setButtonTintList on CompoundButton exists from API 21 (Lollipop), so older
                // devices go through CompoundButtonCompat. The same split repeats wherever a tint
                // is set below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.grey_500)));
                } else {
                    holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.grey_500)));
                }
            }else{
                holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.green_700));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_700)));
                } else {
                    holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_700)));
                }
            }
        }else{
            holder.content_track_complete.setText(mContext.getString(R.string.mark_as_complete));
            holder.content_track_complete.setChecked(false);
            if(!iscontenttrackenable){
                holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.grey_200));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.grey_200)));
                } else {
                    holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.grey_200)));
                }
            }else{
                holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                } else {
                    holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                }
            }
        }

        // Visible texts come straight from the item; the content id is also shown in its own view.
        holder.content_title.setText(list.getContent_title());
        holder.content_path.setText(list.getContent_path());
        holder.contentdtl_id.setText(list.getContentdtl_id());

        // Both values are looked up by content id. path must be non-null for lastIndexOf, and link
        // is only read for type 7.
        String path = databaseHelper.getContentPath(list.getContentdtl_id());
        String link = databaseHelper.getLinkType(list.getContentdtl_id());

        // The extension is the text after the last dot, taken only when that dot is not the first
        // character. Example: "docs/unit.v2.PDF" gives ext "PDF" and the PDF icon; ".pdf" and
        // "readme" both leave ext empty.
        int dotcom = path.lastIndexOf('.');
        String ext = "";
        if (dotcom > 0) {
            ext = path.substring(dotcom + 1);
        }

        // set icon based on content type and file extension
        if (k == 1 || k == 2 || k == 3 || k==4) {
            // Extensions match only all-lowercase or all-uppercase text. Mixed case such as "Pdf",
            // or an empty ext, falls through to the unknown icon.
            if (ext.equals("pdf") || ext.equals("PDF")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_pdf));
            }else if (ext.equals("mp4") || ext.equals("MP4")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_mp4));
            }else if (ext.equals("avi") || ext.equals("AVI")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_avi));
            }else if (ext.equals("flv") || ext.equals("FLV")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_flv));
            }else if (ext.equals("wmv") || ext.equals("WMV")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_wmv));
            }else if (ext.equals("mov") || ext.equals("MOV")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_mov));
            }else if (ext.equals("3gp") || ext.equals("3GP")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_threegp));
            }else if (ext.equals("wav") || ext.equals("WAV")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_wav));
            }else if (ext.equals("mpg") || ext.equals("MPG")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_mpg));
            }else if (ext.equals("vob") || ext.equals("VOB")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_vob));
            }else if (ext.equals("m4v") || ext.equals("M4V")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_m4v));
            }else if (ext.equals("ppt") || ext.equals("PPT")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_ppt));
            }else if (ext.equals("pptx") || ext.equals("PPTX")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_pptx));
            }else if (ext.equals("doc") || ext.equals("DOC")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_doc));
            }else if (ext.equals("docx") || ext.equals("DOCX")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_docx));
            }else if (ext.equals("xls") || ext.equals("XLS")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_xls));
            } else if (ext.equals("xlsx") || ext.equals("XLSX")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_xlsx));
            } else if (ext.equals("csv") || ext.equals("CSV")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_csv));
            } else if (ext.equals("txt") || ext.equals("TXT")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_txt));
            } else if (ext.equals("png") || ext.equals("PNG")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_png));
            } else if (ext.equals("jpg") || ext.equals("JPG")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_jpg));
            } else if (ext.equals("bmp") || ext.equals("BMP")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_bmp));
            } else if (ext.equals("gif") || ext.equals("GIF")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_gif));
            } else if (ext.equals("mp3") || ext.equals("MP3")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_mp3));
            } else if (ext.equals("m4a") || ext.equals("M4A")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_m4a));
            } else if (ext.equals("wma") || ext.equals("WMA")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_wma));
            } else {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_unknown));
            }
        }
        else if (k == 5 || k == 6) {
            // Types 5 and 6 show the SCORM icon when a non-zero SCORM id is stored, or else the
            // HTML icon when a start page exists. With neither, the layout's icon stays. startPage
            // must be non-null for equals.
            int value=databaseHelper.getScorm_id(list.getContentdtl_id());
            String startPage=databaseHelper.getStartPage(list.getContentdtl_id());
            if (value != 0) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_scorm));
            }else if (!startPage.equals("")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_html));
            }
        }
        else if (k == 7) {
            // Link names match case-sensitively. Any other value keeps the layout's icon, as does
            // any type not handled here, such as 8.
            if (link.equals("YouTube")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_youtube));
            }else if (link.equals("Vimeo")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_vimeo));
            }else if (link.equals("SlideShare")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_slideshare));
            }else if (link.equals("Scribd")) {
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_scribd));
            }else if (link.equals("Wikipedia")){
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_wikipedia));
            }
            else if (link.equals("Others")){
                holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_unknown));
            }
        }
        else if (k == 9) {
            holder.content_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_xapi));
        }



        // The listener captures this row's holder and item, so replies from the task update the
        // row that started it.
        holder.content_track_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String get_complete;
                // CompoundButton toggles its checked state before click listeners run, so
                // isChecked is the state the user just asked for. Checking yields "Y" and
                // unchecking yields "N".
                if (((CheckBox) v).isChecked()) {
                    get_complete = "Y";
                } else {
                    get_complete = "N";
                }

                isInternetPresent = cd.isConnectingToInternet();

                // check for Internet status
                if (!isInternetPresent) {
                    if("Y".equals(databaseHelper.checkContentComplete(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()))) {
                        holder.content_track_complete.setChecked(true);
                        holder.content_track_complete.setText(mContext.getString(R.string.label_completed));
                        holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.green_700));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_700)));
                        } else {
                            holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_700)));
                        }
                    }else{
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                        } else {
                            holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                        }
                        holder.content_track_complete.setText(mContext.getString(R.string.mark_as_complete));
                        holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                        holder.content_track_complete.setChecked(false);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }else{
                    // Online, the task sends the requested state. It shows the dialog first, and
                    // onPostExecute runs on the UI thread after doInBackground returns.
                    new ContentCompleteTask(of.getOffering_id(), list.getContentdtl_id(), get_complete){
                        @Override
                        protected void onPostExecute(ArrayList<String> response) {
                            super.onPostExecute(response);
                            // Index 0 "true" means the server or the parse failed. The checkbox is
                            // reset from the stored flag and the message at index 1 is shown.
                            // Example: an exception in doInBackground yields ["true",
                            // error_in_exception1], and the toggle is undone unless the stored
                            // flag changed.
                            if (response.get(0).equals("true")) {
                                if("Y".equals(databaseHelper.checkContentComplete(of.getOffering_id(), loginManager.getUserId(), list.getContentdtl_id()))) {
                                    holder.content_track_complete.setChecked(true);
                                }else{
                                    holder.content_track_complete.setChecked(false);
                                }
                                hideDialog();
                                Toast.makeText(mContext, response.get(1), Toast.LENGTH_SHORT).show();
                            } else {
                                hideDialog();
                                // On success the checked state stays as the click left it. Only
                                // the label and colour are set to match the requested value.
                                if (get_complete.equals("Y")) {
                                    holder.content_track_complete.setText(mContext.getString(R.string.label_completed));
                                    holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.green_700));
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_700)));
                                    } else {
                                        holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.green_700)));
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        CompoundButtonCompat.setButtonTintList(holder.content_track_complete, ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                                    } else {
                                        holder.content_track_complete.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                                    }
                                    holder.content_track_complete.setText(mContext.getString(R.string.mark_as_complete));
                                    holder.content_track_complete.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                }
                            }
                        }
                    }.execute();
                }
            }
        });

        return convertView;

    }

    /**
     * Holds the views of one row. getView fills a new holder on each call and attaches it with
     * setTag.
     */
    public static class ViewHolder {
        TextView contentdtl_id = null;
        TextView content_title = null;
        TextView content_path = null;
        ImageView content_img = null;
        MaterialCheckBox content_track_complete = null;
        View content_track_complete_bar=null;
    }

    /**
     * The isShowing guard keeps a second task from calling show on a dialog that is already
     * visible.
     */
    public void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Called from onPostExecute on both outcomes; the guard skips dismiss when the dialog is
     * already closed.
     */
    public void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts one completion change and stores what the server sends back. The result list uses a
     * fixed layout. Index 0 is the server "error" value, where "true" means failure. Index 1 is a
     * message for the user, an unknown server code as it came. onPostExecute always reads index 0
     * and reads index 1 only on failure.
     */
    private class ContentCompleteTask extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * These values are captured when the click happens, so the request always uses that row's
         * offering, content and requested state.
         */
        String offering_id;
        String contentdtl_id;
        String get_complete;

        public ContentCompleteTask(String offering_id, String contentdtl_id, String get_complete) {
            this.offering_id = offering_id;
            this.contentdtl_id = contentdtl_id;
            this.get_complete = get_complete;
        }

        /**
         * onPreExecute runs on the UI thread before the background work, which is why the dialog
         * can be shown here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // After any path through this method, the list ends with exactly two entries. The
            // success path adds two, and the catch clears the list before adding two.
            ArrayList<String> list = new ArrayList();
            HashMap<String, String> postdata = new HashMap<String, String>();
            postdata.put("user_id", loginManager.getUserId());
            postdata.put("offering_id", offering_id);
            postdata.put("contentdtl_id", contentdtl_id);
            postdata.put("complete", get_complete);

            try {

                // Sends the user, offering, content id and requested state with the GET method.
                // The reply's "data" object carries the error flag, the message and, on success,
                // the refreshed records.
                JSONObject jObj = parser.makeHttpRequest(Constants.URL_UPDATE_CONTENT_COMPLETE, "GET", postdata);

                // A missing "data" object makes optJSONObject return null, so the next call throws
                // and the catch reports failure.
                JSONObject complete_obj = jObj.optJSONObject("data");
                String err = complete_obj.optString("error");
                list.add(err);
                String compmsg = complete_obj.optString("message");

                // Two server codes are replaced with localized strings; any other message passes
                // through unchanged.
                if (compmsg.equals("error1")) {
                    list.add(mContext.getString(R.string.system_error));
                } else if (compmsg.equals("error2")) {
                    list.add(mContext.getString(R.string.error_content_complete1));
                } else {
                    list.add(compmsg);
                }

                // On an error reply nothing is stored locally, and the two entries are returned as
                // they are.
                if (complete_obj.optString("error").equals("true")) {
                    return list;
                } else {

                    //Parsing Course assignment
                    JSONArray course_assignment_jsonarray = complete_obj.optJSONArray("assignments");
                    // optJSONArray returns null for an absent key. A reply without "assignments",
                    // "content_track" or "user_account" therefore fails at length() and lands in
                    // the catch. Rows already handed to DatabaseHelper before that point stay
                    // stored.
                    for (int i = 0; i < course_assignment_jsonarray.length(); i++) {
                        JSONObject thisObj = course_assignment_jsonarray.optJSONObject(i);
                        String assignment_offering_id = thisObj.optString("offering_id");
                        String assignment_user_id = thisObj.optString("user_id");
                        String group_name = thisObj.optString("group_name");
                        String result = thisObj.optString("result");
                        String score = thisObj.optString("score");
                        String completion = thisObj.optString("completion");
                        String content_completion = thisObj.optString("content_completion");
                        String attended_date = thisObj.optString("attended_date");
                        String last_updated_ts = thisObj.optString("last_updated_ts");
                        String completion_points = thisObj.optString("completion_points");
                        String status = thisObj.optString("status");
                        String offering_startdate = thisObj.optString("offering_startdate");
                        String offering_enddate = thisObj.optString("offering_enddate");

                        // Each assignment becomes a map keyed by the same names as the JSON. All
                        // of them go to addCourseAssignment in one call after the loop.
                        HashMap<String, String> course_assignment_list = new HashMap<String, String>();
                        course_assignment_list.put("offering_id", assignment_offering_id);
                        course_assignment_list.put("user_id", assignment_user_id);
                        course_assignment_list.put("group_name", group_name);
                        course_assignment_list.put("attended_date", attended_date);
                        course_assignment_list.put("result", result);
                        course_assignment_list.put("score", score);
                        course_assignment_list.put("completion", completion);
                        course_assignment_list.put("content_completion", content_completion);
                        course_assignment_list.put("last_updated_ts", last_updated_ts);
                        course_assignment_list.put("completion_points", completion_points);
                        course_assignment_list.put("status", status);
                        course_assignment_list.put("offering_startdate", offering_startdate);
                        course_assignment_list.put("offering_enddate", offering_enddate);
                        data_course_assignment.add(course_assignment_list);
                    }
                    databaseHelper.addCourseAssignment(data_course_assignment);

                    // Parsing Content Track
                    JSONArray course_content_jsonarray = complete_obj.optJSONArray("content_track");
                    for (int i = 0; i < course_content_jsonarray.length(); i++) {
                        // getJSONObject throws on an entry that is not an object. In the loop
                        // above, optJSONObject would return null and the next optString would
                        // throw. Both cases end in the catch.
                        JSONObject thisObj = course_content_jsonarray.getJSONObject(i);
                        // These locals shadow the task fields offering_id and contentdtl_id inside
                        // the loop only. The fields keep the values that were sent.
                        String offering_id = thisObj.optString("offering_id");
                        String user_id = thisObj.optString("user_id");
                        String contentdtl_id = thisObj.optString("contentdtl_id");
                        String completed = thisObj.optString("completed");
                        String total_time = thisObj.optString("total_time");
                        String time_diff = thisObj.optString("time_diff");
                        String content_progress = thisObj.optString("content_progress");
                        String prev_status = thisObj.optString("prev_status");
                        String last_viewed_ts = thisObj.optString("last_viewed_ts");
                        String last_downloaded_ts = thisObj.optString("last_downloaded_ts");

                        HashMap<String, String> course_content_list = new HashMap<String, String>();
                        course_content_list.put("offering_id", offering_id);
                        course_content_list.put("user_id", user_id);
                        course_content_list.put("contentdtl_id", contentdtl_id);
                        course_content_list.put("completed", completed);
                        course_content_list.put("total_time", total_time);
                        course_content_list.put("time_diff", time_diff);
                        course_content_list.put("content_progress", content_progress);
                        course_content_list.put("prev_status", prev_status);
                        course_content_list.put("last_viewed_ts", last_viewed_ts);
                        course_content_list.put("last_downloaded_ts", last_downloaded_ts);
                        data_content_track.add(course_content_list);
                    }
                    databaseHelper.addContentTrack(data_content_track);

                    //Parsing the completion points
                    JSONArray user_acnt;
                    user_acnt = complete_obj.optJSONArray("user_account");

                    // Each entry overwrites the stored total, so the last one wins: entries "40"
                    // then "55" leave "55". An empty array leaves the total unchanged.
                    for (int i = 0; i < user_acnt.length(); i++) {
                        JSONObject user_acnt_obj = user_acnt.getJSONObject(i);
                        String total_completion_points = user_acnt_obj.optString("total_completion_points");
                        loginManager.setTotalCompletionPoints(total_completion_points);
                    }
                }

            } catch (Exception e) {

                // Any exception, from JSON handling or the request, discards partial results and
                // reports failure with a generic message. onPostExecute therefore never sees a
                // half-filled list.
                e.printStackTrace();
                list.clear();
                list.add("true");
                list.add(mContext.getString(R.string.error_in_exception1));
            }
            return list;
        }
    }

    private void uiChanges()
    {
        // Tints the current row's image with the user's primary colour. getPrimaryColor must
        // return a string Color.parseColor accepts, such as "#1E88E5"; otherwise
        // IllegalArgumentException is thrown while the row is being built.
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()),"image");
    }

}
