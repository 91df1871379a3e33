/*
 * Binds each coaching-report question to a row that shows the question text, an optional image,
 * the options laid out for its question type, a right or wrong badge and a score. getView inflates
 * a fresh row and collects its child views in a ViewHolder. It then branches on the question type
 * string: "MC"/"MR" build bordered option boxes, "MF" builds a matching table, "FIB-E"/"FIB-A"
 * list the filled blanks with correct answers, and "S-AI"/"S-AD" show the written answer beside a
 * sample. Question and option images are loaded with Picasso from Constants.CYU_DOWNLOAD_URL, the
 * assessment number and the URL-encoded file name.
 */
package com.norvinor.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvinor.app.Entries.CoachingReportQuEntries;
import com.norvinor.app.Entries.CoachingReportQuOpEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter over question entries; the same list is handed to the superclass, so getCount
 * and getItem read from it, and it is also kept in coaching_report_qu.
 */
public class CoachingReportAdapter extends ArrayAdapter<CoachingReportQuEntries> {
    private Context context;
    /**
     * Holds the list object passed to the constructor, not a copy, and getCoaching_report_qu
     * returns that same reference.
     */
    private List<CoachingReportQuEntries> coaching_report_qu;
    DatabaseHelper databaseHelper;
    /**
     * In the code here it is used only to read the primary color that fills the MF header cells.
     */
    LoginManager loginManager;
    ConnectionDetector cd;
    /**
     * Becomes the folder part of every image URL: CYU_DOWNLOAD_URL + assessment_no + "/" + encoded
     * file name.
     */
    String assessment_no;
    // Constructor
    public CoachingReportAdapter(Context context, int resId, List<CoachingReportQuEntries> coaching_report_qu,String assessment_no) {
        // resId is passed on to ArrayAdapter, but getView inflates R.layout.row_coaching_report
        // itself, so resId does not decide the row layout here.
        super(context, resId, coaching_report_qu);
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        loginManager = new LoginManager(context);
        this.coaching_report_qu = coaching_report_qu;
        cd = new ConnectionDetector(context);
        this.assessment_no = assessment_no;
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, so the row count is the size of the list given to the
        // constructor.
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter's default uses the position itself as the id.
        return super.getItemId(position);
    }

    /**
     * Lets callers read the entries backing the adapter, including any options state they hold.
     */
    public List<CoachingReportQuEntries> getCoaching_report_qu() {
        return coaching_report_qu;
    }

    /**
     * Builds a new row on every call and ignores convertView. Option views are appended to
     * question_option_display with addView, so a reused row would still hold the previous
     * question's options on top of the new ones.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Inflate the layout for each row
        @SuppressLint("ViewHolder")
                View rowView = LayoutInflater.from(context).inflate(R.layout.row_coaching_report, parent, false);

        // Initialize the ViewHolder object
        ViewHolder viewHolder = new ViewHolder();
        // The ids below must exist in row_coaching_report. findViewById returns null for a missing
        // id, and the setText and addView calls further down would then fail.
        viewHolder.question_no = rowView.findViewById(R.id.question_no);
        viewHolder.question_text = rowView.findViewById(R.id.question_text);
        viewHolder.question_opt_verify = rowView.findViewById(R.id.question_opt_verify);
        viewHolder.question_opt_verifywrong = rowView.findViewById(R.id.question_opt_verifywrong);
        viewHolder.question_marks = rowView.findViewById(R.id.question_marks);
        viewHolder.question_image = rowView.findViewById(R.id.coachingrp_question_image);
        viewHolder.question_option_display = rowView.findViewById(R.id.question_option_display);

        // Set the ViewHolder to the row view
        rowView.setTag(viewHolder);

        // Get the data for the current row
        CoachingReportQuEntries coachingReportQuEntries = getItem(position);
        // The options list must not be null. The S-AI/S-AD branch reads index 0, so those
        // questions need at least one option entry.
        List<CoachingReportQuOpEntries> coachingReportOpEntries = coachingReportQuEntries.getOptions();
        int questionNumber = coachingReportQuEntries.getQuestion_no();

        // Bind the data to the views
        viewHolder.question_no.setText("Question : " + questionNumber);
        viewHolder.question_text.setText(coachingReportQuEntries.getQuestion_txt());
        // Expects a non-null image name; an empty string hides the image view, and any other value
        // is treated as a file name under the assessment folder.
        if(coachingReportQuEntries.getQuestion_image().equals("")){
            viewHolder.question_image.setVisibility(View.GONE);
        }
        else{

            viewHolder.question_image.setVisibility(View.VISIBLE);
            String question_img = coachingReportQuEntries.getQuestion_image();
            try {
                // URLEncoder turns spaces into '+', and replacing '+' with %20 gives a path-style
                // escape, so "my pic.png" becomes "my%20pic.png". A literal '+' in a name was
                // already escaped to %2B, so it is not affected.
                question_img = java.net.URLEncoder.encode(question_img, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // For assessment "12" and file "a%20b.png" this gives CYU_DOWNLOAD_URL +
            // "12/a%20b.png".
            String qu_file_url = Constants.CYU_DOWNLOAD_URL+assessment_no+"/"+question_img;

            URI url = null;
            try {
                url = new URI(qu_file_url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            URL url1 = null;
            try {
                // The string goes through URI first so that its syntax is checked before it
                // becomes a URL.
                url1 = url.toURL();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Picasso fetches the image in the background and sets it into the view when it
            // arrives, so the row is returned before the image appears.
            Picasso.get().load(String.valueOf(url1)).into(viewHolder.question_image);
        }
        // Starts true, and each graded branch sets it false on the first mismatch. It decides
        // which badge shows and, for MC, MR and MF, whether the score is full or zero.
        Boolean alloptionCorrect = true;
        //---------------Multiple Choice Options Layout
        if(coachingReportQuEntries.getQuestion_type().equals("MC") || coachingReportQuEntries.getQuestion_type().equals("MR")){

            // 97 is the character code of 'a'. The cast below turns it into the letters a, b, c
            // and so on, giving labels like "a .Paris".
            int opt_c = 97;
            for(int j=0;j<coachingReportOpEntries.size();j++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Margins are raw pixels, not dp, so the 5-pixel gap looks smaller on dense
                // screens.
                params.setMargins(0, 0, 0, 5); // Set bottom margin
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(10, 10, 10, 10);
                ll.setLayoutParams(params);

                TextView textView = new TextView(context);
                textView.setPadding(10, 10, 10, 10);
                textView.setText((char) opt_c + " ." + coachingReportOpEntries.get(j).getOption_desc());
                textView.setTextSize(14);
                textView.setTextColor(context.getResources().getColor(R.color.black));

                // Highlight the selected option if the user has marked it as "Y"
                if (coachingReportOpEntries.get(j).getUser_response().equals("Y")) {
                    // Style 1 is Typeface.BOLD, so every option the user picked is bold whether or
                    // not it is right.
                    textView.setTypeface(textView.getTypeface(), 1);

                    // In this branch user_response is "Y", so this really tests whether
                    // answer_option is also "Y": a picked correct option gets a green border and a
                    // tick.
                    if (coachingReportOpEntries.get(j).getUser_response().equals(coachingReportOpEntries.get(j).getAnswer_option())) {
                        ll.setBackgroundResource(R.drawable.border);
                        ll.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_700)));
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                    } else {
                        ll.setBackgroundResource(R.drawable.border);
                        ll.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_700)));
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                        // A picked option that is not a correct answer fails the whole question.
                        alloptionCorrect = false;
                    }
                } else {
                    // A correct option the user left unpicked gets a tick but no border, and the
                    // question still fails. For answers Y,N,Y with only option a picked, option c
                    // lands here and clears the flag.
                    if(coachingReportOpEntries.get(j).getAnswer_option().equals("Y")){
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                        alloptionCorrect = false;
                    }
                }
                ll.addView(textView);

                // The option image sits under its text inside the same box, and only a non-empty
                // name adds it.
                if(!coachingReportOpEntries.get(j).getOption_image().equals("")) {
                    // The height is a fixed 80 pixels; the width wraps the loaded image.
                    LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,  // Width
                            80   // Height
                    );
                    ImageView image = new ImageView(context);
                    image.setLayoutParams(params_image);

                    String option_img = coachingReportOpEntries.get(j).getOption_image();
                    try {
                        option_img = java.net.URLEncoder.encode(option_img, "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String qu_file_url = Constants.CYU_DOWNLOAD_URL+assessment_no+"/"+option_img;

                    URI url2 = null;
                    try {
                        url2 = new URI(qu_file_url);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    URL url3 = null;
                    try {
                        url3 = url2.toURL();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // The option image URL is built the same way as the question image URL, with
                    // the same encoding and the same assessment folder.
                    Picasso.get().load(String.valueOf(url3)).into(image);
                    ll.addView(image);
                }

                // The letter advances once per option, whether or not it has an image.
                opt_c++;
                // The option boxes are appended in list order, so the letters follow the order of
                // the options list.
                viewHolder.question_option_display.addView(ll);
            }

            // MC/MR scoring is all or nothing: a pass shows question_marks/question_marks and a
            // fail shows 0/question_marks. getMarks is not read in this branch.
            if(alloptionCorrect == true){
                viewHolder.question_opt_verify.setVisibility(View.VISIBLE);
                viewHolder.question_opt_verifywrong.setVisibility(View.GONE);
                viewHolder.question_marks.setText(coachingReportQuEntries.getQuestion_marks() + "/" + coachingReportQuEntries.getQuestion_marks());
            }
            else{
                viewHolder.question_opt_verifywrong.setVisibility(View.VISIBLE);
                viewHolder.question_opt_verify.setVisibility(View.GONE);
                viewHolder.question_marks.setText("0/" + coachingReportQuEntries.getQuestion_marks());
            }
        }
        //--------------End Multiple Choice Options
        //==========================================//
        //-------------Section A / Section B Matching Options
        else if(coachingReportQuEntries.getQuestion_type().equals("MF")){

            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The matching table has one header row and then one row per section A item.
            TableLayout table = new TableLayout(getContext());

            TableRow tableRow1 = new TableRow(getContext());
            tableRow1.setLayoutParams(params);
            tableRow1.setPadding(0,0,0,20);

            TextView empty_textviewa = new TextView(context);
            empty_textviewa.setBackground(context.getDrawable(R.drawable.border));
            // Width 0 with weights 1, 0.05, 1, 0.05, 1 splits the row into three equal columns
            // with thin gaps between them.
            empty_textviewa.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
            empty_textviewa.setPadding(20,20,20,20);
            empty_textviewa.setGravity(Gravity.CENTER);
            empty_textviewa.setTextColor(context.getResources().getColor(R.color.white));
            empty_textviewa.setText(context.getString(R.string.label_section_a));
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
            // stored primary color must be a value like "#RRGGBB".
            empty_textviewa.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

            TextView empty_textviewb0 = new TextView(context);
            // A spacer with no text, weighted 0.05, that keeps a gap between the Section A and
            // Section B headers.
            empty_textviewb0.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,0.05f));

            TextView empty_textviewb1 = new TextView(context);
            empty_textviewb1.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
            empty_textviewb1.setPadding(20,20,20,20);
            empty_textviewb1.setText(context.getString(R.string.label_section_b));
            empty_textviewb1.setBackground(context.getDrawable(R.drawable.border));
            empty_textviewb1.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            empty_textviewb1.setGravity(Gravity.CENTER);
            empty_textviewb1.setTextColor(context.getResources().getColor(R.color.white));

            TextView empty_textviewb2 = new TextView(context);
            empty_textviewb2.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,0.05f));

            TextView empty_textviewb3 = new TextView(context);
            empty_textviewb3.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
            empty_textviewb3.setPadding(20,20,20,20);
            empty_textviewb3.setBackground(context.getDrawable(R.drawable.border));
            empty_textviewb3.setText(context.getString(R.string.label_answer));
            empty_textviewb3.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            empty_textviewb3.setGravity(Gravity.CENTER);
            empty_textviewb3.setTextColor(context.getResources().getColor(R.color.white));

            tableRow1.addView(empty_textviewa);
            tableRow1.addView(empty_textviewb0);
            tableRow1.addView(empty_textviewb1);
            tableRow1.addView(empty_textviewb2);
            tableRow1.addView(empty_textviewb3);

            table.addView(tableRow1);

            List<CoachingReportQuOpEntries> mf = new ArrayList<>();
            // The first half of the options form section A and the second half section B. With 6
            // options mf holds indexes 0 to 2; with 5 it holds 0 and 1, since the division rounds
            // down. subList is a view of the same list, not a copy.
            mf = coachingReportOpEntries.subList(0, coachingReportOpEntries.size()/2);

            for(int u = 0;u < mf.size();u++){

                TableRow tableRow = new TableRow(context);
                tableRow.setPadding(0,0,0,20);
                // Each data row lines up with the header: section A item, spacer, the user's
                // match, spacer, then the correct match.
                tableRow.setGravity(Gravity.LEFT);

                LinearLayout mf_a = new LinearLayout(context);
                mf_a.setOrientation(LinearLayout.VERTICAL);
                mf_a.setPadding(10,10,10,10);
                mf_a.setBackgroundResource(R.drawable.border);
                mf_a.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));

                TextView user = new TextView(context);
                user.setText(mf.get(u).getOption_desc());
                user.setTextColor(Color.BLACK);
                user.setGravity(Gravity.LEFT);
                user.setPadding(20,20,20,20);

                mf_a.addView(user);

                if(!mf.get(u).getOption_image().equals("")) {

                    try {
                        ImageView image = new ImageView(context);
                        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,160));

                        // This reads the full list at u rather than mf, which is the same entry
                        // because the sublist starts at index 0.
                        String encodedFileName = URLEncoder.encode(coachingReportOpEntries.get(u).getOption_image(), "UTF-8");
                        // Use %20 for spaces
                        encodedFileName = encodedFileName.replace("+", "%20");

                        // Create the full URL string
                        String urlString = Constants.CYU_DOWNLOAD_URL + assessment_no + "/" + encodedFileName;

                        // Convert the URL string to a URL object
                        URL url = new URI(urlString).toURL();

                        // Use the URL object directly (e.g., with Picasso)
                        Picasso.get().load(String.valueOf(url)).into(image);

                        // The image is added only when the encoding and URL steps all succeed; any
                        // caught exception skips the image and keeps the text.
                        mf_a.addView(image);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                // Add view to the row
                tableRow.addView(mf_a);

                TextView empty_textviewNA = new TextView(context);
                // The spacer width matches the header's 0.05 weight so the cells stay under their
                // headers.
                empty_textviewNA.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,0.05f));
                tableRow.addView(empty_textviewNA);

                TextView mf_b = new TextView(context);
                mf_b.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
                mf_b.setBackgroundResource(R.drawable.border);
                mf_b.setGravity(Gravity.LEFT);
                mf_b.setPadding(20,20,20,20);

                // answer_option and user_response hold 1-based positions in the full options list,
                // given as strings. With 6 options, a value of "5" points to index 4, the second
                // item of section B.
                if (coachingReportOpEntries.get(u).getUser_response().equals(coachingReportOpEntries.get(u).getAnswer_option())) {
                    // If both values are empty they count as equal: the cell shows dashes but
                    // still gets the tick, and the flag stays unchanged.
                    if (!coachingReportOpEntries.get(u).getAnswer_option().equals("")) {
                        // Integer.parseInt throws NumberFormatException for non-numeric text, and
                        // the value minus one must be a valid index in the options list.
                        int user_ans = Integer.parseInt(coachingReportOpEntries.get(u).getAnswer_option());
                        user_ans--;
                        mf_b.setText(coachingReportOpEntries.get(user_ans).getOption_desc());
                    } else {
                        mf_b.setText("------");
                    }
                    mf_b.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                    mf_b.setTypeface(mf_b.getTypeface(), 1);
                } else {
                    // A wrong but non-empty answer shows the option the user picked, with a cross.
                    if (!coachingReportOpEntries.get(u).getUser_response().equals("")) {
                        mf_b.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        // The same rule holds here: user_response must be a number from 1 to the
                        // size of the options list.
                        int marked_ans = Integer.parseInt(coachingReportOpEntries.get(u).getUser_response());
                        marked_ans--;
                        mf_b.setText(coachingReportOpEntries.get(marked_ans).getOption_desc());
                        mf_b.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                        mf_b.setTypeface(mf_b.getTypeface(), 1);
                    } else {
                        // No answer at all shows dashes with a cross.
                        mf_b.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        mf_b.setText("------");
                        mf_b.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                        mf_b.setTypeface(mf_b.getTypeface(), 1);
                    }
                    // Any mismatch, whether a wrong pick or a blank, fails the whole question.
                    alloptionCorrect = false;
                }
                tableRow.addView(mf_b);

                TextView empty_textviewNB = new TextView(context);
                empty_textviewNB.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,0.05f));
                tableRow.addView(empty_textviewNB);

                // With no correct answer the correct-match cell is left out, so that row has only
                // four cells.
                if (coachingReportOpEntries.get(u).getAnswer_option().equals("")) {

                } else {

                    TextView correct = new TextView(context);
                    correct.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
                    // Converts the 1-based answer to an index; an answer of "4" shows the text of
                    // the option at index 3.
                    int correct_ans = Integer.parseInt(coachingReportOpEntries.get(u).getAnswer_option());
                    correct_ans--;
                    correct.setText(coachingReportOpEntries.get(correct_ans).getOption_desc());
                    correct.setTextSize(13);
                    correct.setTextColor(Color.BLACK);
                    correct.setBackgroundResource(R.drawable.border);
                    correct.setGravity(Gravity.LEFT);
                    correct.setPadding(15, 20, 5, 20);

                    tableRow.addView(correct);
                }

                table.addView(tableRow);
            }

            // The whole table is added as a single child of question_option_display.
            viewHolder.question_option_display.addView(table);
            
            // A pass shows getMarks over question_marks, while a fail always shows 0 over
            // question_marks, whatever getMarks holds.
            if(alloptionCorrect == true){
                viewHolder.question_opt_verify.setVisibility(View.VISIBLE);
                viewHolder.question_opt_verifywrong.setVisibility(View.GONE);
                viewHolder.question_marks.setText(coachingReportQuEntries.getMarks() + "/" + coachingReportQuEntries.getQuestion_marks());
            }
            else{
                viewHolder.question_opt_verifywrong.setVisibility(View.VISIBLE);
                viewHolder.question_opt_verify.setVisibility(View.GONE);
                viewHolder.question_marks.setText(  "0" + "/" + coachingReportQuEntries.getQuestion_marks());
            }
        }
        //============Fill in the Blanks Options Layout
        else if(coachingReportQuEntries.getQuestion_type().equals("FIB-E") || coachingReportQuEntries.getQuestion_type().equals("FIB-A")){
            // Because opt_c is a char here, string concatenation prints the letter itself, so the
            // first blank is labelled "a .".
            char opt_c = 97;
            for(int k = 0; k < coachingReportOpEntries.size(); k++){

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, 0, 0, 5); // Set bottom margin

                TextView user = new TextView(context);
                user.setPadding(10,10,10,0);
                user.setLayoutParams(params);
                user.setTextColor(Color.BLACK);

                TextView correct = new TextView(context);
                correct.setPadding(10,10,10,0);

                    // fib_answer is the text the user typed for this blank, and an empty string
                    // means the blank was left unanswered.
                    if (!coachingReportOpEntries.get(k).getFib_answer().equals("")) {

                        user.setText(opt_c + " ." + coachingReportOpEntries.get(k).getFib_answer());

                        // answer_option "Y" means this blank was graded right. The empty correct
                        // view is still added, so each blank always adds two views.
                        if (coachingReportOpEntries.get(k).getAnswer_option().equals("Y")) {
                            user.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                            user.setTextColor(Color.BLACK);
                            viewHolder.question_option_display.addView(user);
                            viewHolder.question_option_display.addView(correct);
                        } else {
                            user.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                            // For a wrong blank, option_desc supplies the expected answer, shown
                            // in bold.
                            correct.setText("Correct Answer : " + coachingReportOpEntries.get(k).getOption_desc());
                            correct.setTextColor(Color.BLACK);
                            correct.setTypeface(correct.getTypeface(), 1);
                            viewHolder.question_option_display.addView(user);
                            viewHolder.question_option_display.addView(correct);
                            alloptionCorrect = false;
                        }
                    } else {
                        // A blank that was left empty shows dashes, the expected answer and a
                        // cross, and it fails the question.
                        user.setText(opt_c + " .-----");
                        correct.setText("Correct Answer : " + coachingReportOpEntries.get(k).getOption_desc());
                        correct.setTextColor(Color.BLACK);
                        correct.setTypeface(correct.getTypeface(), 1);
                        user.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                        viewHolder.question_option_display.addView(user);
                        viewHolder.question_option_display.addView(correct);
                        alloptionCorrect = false;
                    }
                opt_c++;
            }
            // Both branches show getMarks/question_marks, so for fill-in-the-blank questions only
            // the badge depends on the flag, and partial marks can appear.
            if(alloptionCorrect == true){
                viewHolder.question_opt_verify.setVisibility(View.VISIBLE);
                viewHolder.question_opt_verifywrong.setVisibility(View.GONE);
                viewHolder.question_marks.setText(coachingReportQuEntries.getMarks() + "/" + coachingReportQuEntries.getQuestion_marks());
            }
            else{
                viewHolder.question_opt_verifywrong.setVisibility(View.VISIBLE);
                viewHolder.question_opt_verify.setVisibility(View.GONE);
                viewHolder.question_marks.setText(coachingReportQuEntries.getMarks() + "/" + coachingReportQuEntries.getQuestion_marks());
            }
        }
        //========================= Descriptive Options Layout
        else if(coachingReportQuEntries.getQuestion_type().equals("S-AI") || coachingReportQuEntries.getQuestion_type().equals("S-AD")){

            // Descriptive answers use one option entry, holding the user's text and a sample
            // answer.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 0, 5); // Set bottom margin
            TextView user_answer = new TextView(context);
            user_answer.setPadding(10,10,10,0);
            user_answer.setTextColor(Color.BLACK);
            user_answer.setLayoutParams(params);

            TextView sample_answer = new TextView(context);
            sample_answer.setPadding(10,10,10,0);

            // Only the first option entry is read. An empty subjective_answer falls to the dashes
            // branch below.
            if(!coachingReportOpEntries.get(0).getSubjective_answer().equals("")) {
                user_answer.setText("Your Answer : " + coachingReportOpEntries.get(0).getSubjective_answer());
                if (coachingReportOpEntries.get(0).getAnswer_option().equals("Y")) {
                    // The sample answer is shown only when option_desc is neither null nor the
                    // literal text "null". Both answer_option cases render it the same way.
                    if (coachingReportOpEntries.get(0).getOption_desc() != null && !"null".equals(coachingReportOpEntries.get(0).getOption_desc())) {
                        sample_answer.setText("Sample Answer : " + coachingReportOpEntries.get(0).getOption_desc());
                        sample_answer.setTextColor(Color.BLACK);
                        sample_answer.setTypeface(sample_answer.getTypeface(), 1);
                    }
                } else {
                    if (coachingReportOpEntries.get(0).getOption_desc() != null && !"null".equals(coachingReportOpEntries.get(0).getOption_desc())) {
                        sample_answer.setText("Sample Answer : " + coachingReportOpEntries.get(0).getOption_desc());
                        sample_answer.setTextColor(Color.BLACK);
                        sample_answer.setTypeface(sample_answer.getTypeface(), 1);
                    }
                }
            }
   else{
       // An unanswered descriptive question still shows the sample answer when one exists.
       user_answer.setText("Your Answer : " + "-----");
       if (coachingReportOpEntries.get(0).getOption_desc() != null && !"null".equals(coachingReportOpEntries.get(0).getOption_desc())) {
           sample_answer.setText("Sample Answer : " + coachingReportOpEntries.get(0).getOption_desc());
           sample_answer.setTextColor(Color.BLACK);
           sample_answer.setTypeface(sample_answer.getTypeface(), 1);
       }
   }
            // Both views are always added, so when there is no sample answer the sample view is
            // left empty.
            viewHolder.question_option_display.addView(user_answer);
            viewHolder.question_option_display.addView(sample_answer);

            // The verify badges are not touched here, so they keep whatever state the inflated
            // layout gives them, and the score is getMarks over question_marks.
            viewHolder.question_marks.setText(coachingReportQuEntries.getMarks() + "/" + coachingReportQuEntries.getQuestion_marks());
        }
        // Return the row view

        return rowView;
    }

    // ViewHolder object

    public static class ViewHolder {
        /**
         * Holds the row's views so that getView can look each one up once. The tag is set on the
         * row, but the code here never reads it back.
         */
        TextView question_no = null;
        TextView question_text = null;
        LinearLayout question_option_display = null;
        TextView question_marks = null;
        TextView question_opt_verify = null;
        TextView question_opt_verifywrong = null;
        ImageView question_image;
    }

}
