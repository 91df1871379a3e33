/*
 * Builds the on-screen form for a list of assessment questions, where each record is a list of
 * strings: question id, a type code, question text, an image file name, then repeating triples of
 * option id, option text and option image name. getView inflates a row, then for each record adds
 * widgets chosen by the type code (radio buttons, check boxes, a drag-to-match table, or text
 * fields). It restores earlier answers from a private SharedPreferences file and attaches
 * listeners that write each change back under keys built from a prefix, the offering id, the
 * assessment id, the question id and the option id. A show-answer button is added last; it starts
 * disabled and is enabled when saved or entered answers are found, and clicking it queries
 * DatabaseHelper for correct results and feedback, locks the inputs and marks options with correct
 * or wrong icons. The show-answer paths find widgets by their child position, so the order in
 * which views are added must be kept.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.AssessmentActivity;
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.UIcomponents.ChoiceDragListener;
import com.norvinor.app.UIcomponents.ChoiceTouchListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each element of the backing list is one question record as a List<String>; the adapter reads it
 * by fixed indexes, so a record needs at least four entries, with option data in groups of three
 * after them.
 */
public class CYUAdapter extends ArrayAdapter<List<String>> {

    Context context;
    /**
     * Same list passed to the superclass; getView walks it directly rather than reading only the
     * item at the given position.
     */
    List<List<String>> item;

    /**
     * Reference to this adapter for the anonymous listeners below, which use it to call
     * notifyDataSetChanged and to reach the shared view lists and result.
     */
    private final CYUAdapter adapter;
    /**
     * Private preference store holding the saved answers; the editor is fetched again at the start
     * of each getView and shared by every listener created there.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    /**
     * Static, so every instance shows the number passed to the most recent constructor call in its
     * "Question n/total" header.
     */
    private static int questionNumber = 0;
    /**
     * pageCount is the total printed after the slash in the header.
     */
    int pageCount, val;

    // Set colour theme for show answer
    LoginManager loginManager;


    //Store radio button result
    ArrayList<String> result;

    //Store drawable
    List<Drawable> drawables = new ArrayList<>();

    // Create list to store drop targets for matching
    List<TextView> allEds = new ArrayList<TextView>();

    // Create list to store draggable option views
    List<TextView> allEds1 = new ArrayList<TextView>();
    /**
     * Right-hand option views of the matching layout; with allEds1 they are collected so the
     * show-answer step can remove their touch listeners and stop further dragging.
     */
    List<TextView> allEds2 = new ArrayList<TextView>();


    /**
     * Database access used by show answer for correct results, feedback and text-answer checks.
     */
    DatabaseHelper databaseHelper;
    /**
     * Offering and assessment ids are read from a new OfferingEntries once, here in the
     * constructor; both go into every preference key, and assmt_id also names the image folder.
     */
    OfferingEntries of;
    String off_id, assmt_id;


    /**
     * questionNo replaces the static questionNumber for all instances; val and pageCount are kept
     * per instance.
     */
    public CYUAdapter(Context context, int questionRes, ArrayList<List<String>> arrayList, int val, int questionNo, int pageCount)  {

        super(context, questionRes, arrayList);
        this.context = context;
        this.item = arrayList;
        this.val = val;
        CYUAdapter.questionNumber = questionNo;
        this.pageCount = pageCount;

        // Answers persist in the private file "sharedPrefs", so they survive the adapter and its
        // rows being rebuilt.
        sharedPrefs = context.getSharedPreferences("sharedPrefs", context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        of = new OfferingEntries();
        off_id = of.getOffering_id();
        assmt_id = of.getFinal_assmt_id();
        adapter = this;

        // DatabaseHelper and LoginManager are built from getContext(), the same context the
        // superclass received.
        databaseHelper = new DatabaseHelper(getContext());
        // result is replaced by each show-answer query; the type "3" path reads it through
        // adapter.result.
        result = new ArrayList<>();
        loginManager = new LoginManager(getContext());
    }

    /**
     * Returns the size of the list passed to the superclass, one row per question record.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }


    /**
     * Holder for the views found in the inflated row; getView creates a new one on each call and
     * stores it as the row's tag.
     */
    private static class ViewHolder {
        TextView quiz_question;
        TextView is_multiple;
        TextView quiz_question_no;
        LinearLayout parentLayout;
        ImageView question_image;

    }

    // Load drawable from a local file
    public static Drawable LoadImageFromFile(String path)
    {
        // Any failure, including a missing file, returns null. Callers pass that to
        // setCompoundDrawablesWithIntrinsicBounds, which then draws nothing on that side.
        try (FileInputStream stream = new FileInputStream(path))
        {
            // The stream is closed by try-with-resources once the drawable is decoded; "src" is
            // only the source name handed to Drawable.createFromStream.
            return Drawable.createFromStream(stream, "src");
        }
        catch (Exception e) {return null; }
    }

    /**
     * Ignores any recycled convertView and inflates a fresh row each time, so widgets and
     * listeners added below never pile up on a reused row; each call rebuilds its state from
     * SharedPreferences.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the list adds the returned view to its parent itself.
        convertView = inflater.inflate(R.layout.row_assessment_question, parent, false);

        viewHolder.quiz_question = (TextView) convertView.findViewById(R.id.quiz_question);
        viewHolder.quiz_question_no = (TextView) convertView.findViewById(R.id.quiz_question_no);
        viewHolder.is_multiple = (TextView) convertView.findViewById(R.id.is_multiple);
        viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.quiz_row);
        viewHolder.question_image = (ImageView) convertView.findViewById(R.id.question_image);

        convertView.setTag(viewHolder);

        // A fresh editor per call; all listeners of this row share it, and each write is applied
        // or committed right after the put or remove.
        editor = sharedPrefs.edit();


        // Set button theme
        MaterialButton customBtn = new MaterialButton(context);
        // The show-answer button starts at half opacity and disabled; the branch for each type
        // raises it to full opacity and enables it when a saved or complete answer is found.
        customBtn.setAlpha((float) 0.5);
        customBtn.setEnabled(false);

        // Temp array to store data
        List<String> temp = new ArrayList<>();

        // Walks every record in the list; each pass writes the header and appends its widgets to
        // the same parentLayout of this row.
        for (int i = 0; i < item.size(); i++) {
            // Set to default
            AssessmentActivity.checkshow(false);
            temp.clear();
            // Copies the record into temp, which the type branches read by index.
            temp.addAll(item.get(i));

            // With questionNumber 3 and pageCount 10 the header reads "Question 3/10".
            viewHolder.quiz_question_no.setText("Question " + questionNumber + "/" + pageCount);
            // Index 2 holds the question text, index 3 the question image file name and index 1
            // the type code.
            viewHolder.quiz_question.setText(temp.get(2).toString());

            // Check if the question contains images
            if(temp.get(3).equals("")){
                // An empty file name hides the image view with GONE so it takes no space.
                viewHolder.question_image.setVisibility(View.GONE);
            }else{
                viewHolder.question_image.setVisibility(View.VISIBLE);
                // Image files live under the app's external Downloads directory in
                // file_cyu/<assessment id>/; Picasso loads the file asynchronously into the view.
                String path  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_cyu/" + assmt_id + File.separator + temp.get(3).toString();
                File file = new File(path);
                Picasso.get().load(file).into(viewHolder.question_image);
            }


            // Go through the options
            RadioGroup rg = new RadioGroup(getContext());

            // Created for every type but only filled by type "3"; the show-answer click clears it
            // whatever the type.
            TableLayout drop_table = new TableLayout(getContext());

            // Get question type
            String question_type = temp.get(1).toString();

            // Type "1": one RadioGroup holding a radio button and a hidden feedback view for each
            // option.
            if(question_type.equals("1")){

                // Get options
                drawables = new ArrayList<>();

                // Options start at index 4 in steps of 3: a record of 13 entries gives options at
                // 4, 7 and 10, with text at j+1 and image name at j+2.
                for (int j = 4; j < temp.size(); j+=3) {
                    RadioButton radioBtn = new RadioButton(context);
                    radioBtn.setPadding(20, 20, 20, 20);
                    radioBtn.setText(temp.get(j + 1).toString());
                    // The option id becomes the view id, so it must parse as an int; a non-numeric
                    // id throws NumberFormatException.
                    radioBtn.setId(Integer.parseInt(temp.get(j).toString()));

                    // Check if it has image
                    if(!temp.get(j+2).toString().equals("")){
                        String  path  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_cyu/" + assmt_id + "/" + temp.get(j+2).toString();
                        Drawable d = LoadImageFromFile(path);
                        // Any option image is drawn left of the text; a null drawable from
                        // LoadImageFromFile leaves that side empty.
                        radioBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                        // drawables gets one entry per child added to the group, so
                        // drawables.get(d) lines up with finalRg.getChildAt(d) when show answer
                        // re-applies the image.
                        drawables.add(d);
                    }else{
                        drawables.add(null);
                    }

                    rg.addView(radioBtn);


                    // Display feedback
                    TextView quiz_feedback = new TextView(context);
                    quiz_feedback.setPadding(10,0,10,5);
                    // The feedback view shares the option's id and sits right after its button, so
                    // the group's children alternate button and feedback; show answer walks them
                    // in pairs.
                    quiz_feedback.setId(Integer.parseInt(temp.get(j).toString()));
                    quiz_feedback.setVisibility(View.GONE);
                    rg.addView(quiz_feedback);
                    // Null entry for the feedback view keeps drawables aligned with the group's
                    // children.
                    drawables.add(null);

                    // Check if previously assessment has been filled
                    String keyValue = sharedPrefs.getString("MC_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(j).toString(), "");


                    // Only an option whose own key holds its own id counts as previously chosen.
                    if (keyValue.equals(temp.get(j).toString())) {
                        // Enable show answer button
                        customBtn.setAlpha((float) 1.0);
                        customBtn.setEnabled(true);

                        // Restore previous selection
                        radioBtn.setChecked(true);
                    }

                    // The listener is attached only after the restoring setChecked above, so
                    // restoring a selection writes nothing; finalJ is an effectively final copy of
                    // j for the anonymous class.
                    int finalJ = j;

                    // When one of the options is being checked
                    radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Enable show answer button
                            customBtn.setAlpha((float) 1.0);
                            customBtn.setEnabled(true);

                            // An unchecked option removes its key and a checked one writes it,
                            // so only the chosen option stays stored.
                            if(!isChecked){

                                // Remove saved answer
                                editor.remove("MC_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(finalJ).toString());
                                // Checking another option in the group unchecks the old one, which
                                // arrives here with isChecked false; apply persists the removal
                                // asynchronously.
                                editor.apply();

                            }else{
                                // Save into shared preference
                                editor.putString("MC_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(finalJ).toString(), temp.get(finalJ).toString());
                                // commit writes synchronously, so the chosen option is saved
                                // before the handler returns.
                                editor.commit();

                            }
                        }
                    });

                }

                // Add RadioGroup
                viewHolder.parentLayout.addView(rg);

            }else if(question_type.equals("2")){

                // Get options
                drawables = new ArrayList<>();
                // Type "2": check boxes are added straight to parentLayout, each followed by its
                // hidden feedback view, and the is_multiple label is shown.
                viewHolder.is_multiple.setVisibility(View.VISIBLE);

                // Get count
                int check_count = 0;


                // Same option triples as type "1"; children of parentLayout therefore alternate
                // check box and feedback view, which the show-answer branch reads in pairs from
                // child 0.
                for (int j = 4; j < temp.size(); j+=3) {
                    CheckBox checkBtn = new CheckBox(getContext());
                    checkBtn.setPadding(20,20,20,20);
                    checkBtn.setText(temp.get(j + 1).toString());
                    // Option id as view id, as for the radio buttons, so it must parse as an int.
                    checkBtn.setId(Integer.parseInt(temp.get(j).toString()));

                    // Check if it has image
                    if(!temp.get(j+2).toString().equals("")){
                        String  path  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_cyu/" + assmt_id + "/" + temp.get(j+2).toString();
                        Drawable d = LoadImageFromFile(path);
                        checkBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                        // As with radio buttons, one drawables entry per child keeps
                        // drawables.get(a) aligned with parentLayout.getChildAt(a).
                        drawables.add(d);

                    }else{
                        drawables.add(null);
                    }

                    viewHolder.parentLayout.addView(checkBtn);

                    // Display feedback
                    TextView quiz_feedback1 = new TextView(getContext());
                    quiz_feedback1.setPadding(10,0,10,5);
                    quiz_feedback1.setId(Integer.parseInt(temp.get(j).toString()));
                    quiz_feedback1.setVisibility(View.GONE);
                    // Null entry for the feedback view that follows the check box.
                    drawables.add(null);

                    viewHolder.parentLayout.addView(quiz_feedback1);

                    // Check if previously assessment has been filled
                    String keyValue = sharedPrefs.getString("MR_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(j).toString(), "");



                    // Key prefix "MR_"; a stored value equal to the option id marks the box as
                    // previously ticked.
                    if (keyValue.equals(temp.get(j).toString())) {

                        // Enable show answer button
                        customBtn.setAlpha((float) 1.0);
                        customBtn.setEnabled(true);

                        // Restore previous selection
                        checkBtn.setChecked(true);

                        // Counts restored ticks; zero leaves the button disabled after the loop.
                        check_count+=1;
                    }

                    // The listener is attached after the restore, so setChecked above writes
                    // nothing; finalJ is the captured index.
                    int finalJ = j;

                    // When one of the options is being checked
                    checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Enable show answer button
                            customBtn.setAlpha((float) 1.0);
                            customBtn.setEnabled(true);

                            // Refresh the list
                            adapter.notifyDataSetChanged();

                            // keyValue was read when the row was built: if this option was stored
                            // then, any change removes its key, otherwise the change stores it.
                            if(keyValue.equals(temp.get(finalJ).toString())){

                                // Remove saved answer
                                editor.remove("MR_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(finalJ).toString());
                                editor.apply();

                            }else{
                                // Save into shared preference
                                editor.putString("MR_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(finalJ).toString(), temp.get(finalJ).toString());
                                editor.commit();

                            }
                        }
                    });

                }

                // If nothing is answered
                if(check_count == 0){
                    // change color
                    customBtn.setAlpha((float) 0.5);
                    customBtn.setEnabled(false);
                }

            }else if(question_type.equals("3")){

                // Get options
                drawables = new ArrayList<>();

                // Drop targets from an earlier build of this row are replaced by the new ones.
                allEds.clear();

                // Margin
                LinearLayout.LayoutParams editTextParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gravity RIGHT in the LinearLayout params places the refresh button at the right
                // edge of the row.
                editTextParam.gravity= Gravity.RIGHT;


                // Refresh Button
                MaterialButton refresh_Btn = new MaterialButton(context);
                refresh_Btn.setLayoutParams(editTextParam);
                refresh_Btn.setText(context.getString(R.string.label_refresh));
                refresh_Btn.setTextColor(context.getResources().getColor(R.color.white));
                refresh_Btn.setAllCaps(false);
                refresh_Btn.setTextSize((float) 14.0);
                refresh_Btn.setPadding(30, 0, 30, 0);
                // getPrimaryColor must return a string Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException.
                refresh_Btn.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

                // Alias of temp used inside the refresh listener.
                List<String> mainData = temp;

                // Refresh removes the "MT_" key for every option id of the question and redraws,
                // so every drop target is rebuilt empty and every option visible again.
                refresh_Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int j = 4; j < mainData.size(); j+=3) {

                            allEds.clear();

                            // Remove value in sharedPreference
                            editor.remove("MT_" + off_id + "_" + assmt_id + "_" + mainData.get(0).toString() + "_" + mainData.get(j).toString());
                            // Keys that were never written are simply absent, so removing the ids
                            // of right-hand options changes nothing.
                            editor.apply();

                            adapter.notifyDataSetChanged();

                        }
                    }
                });

                // Add refresh button
                viewHolder.parentLayout.addView(refresh_Btn);

                /** Create Questions **/

                // Make first half to be in the left (X)
                // Make second half to be in the right (Y)


                TableLayout table_layout = new TableLayout(context);

                // Header row: two section labels with a narrow divider column between them.
                TableRow tableRow = new TableRow(context);
                tableRow.setPadding(0, 0 , 0,20);

                TextView header = new TextView(context);
                // Width 0 with a weight splits the row by weight, 1 : 0.05 : 1 for label, divider
                // and label.
                header.setLayoutParams(new TableRow.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                header.setPadding(20,20,20,20);
                header.setGravity(Gravity.CENTER);
                header.setTextColor(context.getResources().getColor(R.color.white));
                header.setText(context.getString(R.string.label_section_a));
                header.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

                TextView divide1 = new TextView(context);
                divide1.setLayoutParams(new TableRow.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, (float) 0.05));

                TextView header2 = new TextView(context);
                header2.setLayoutParams(new TableRow.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                header2.setPadding(20,20,20,20);
                header2.setText(context.getString(R.string.label_section_b));
                header2.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                header2.setGravity(Gravity.CENTER);
                header2.setTextColor(context.getResources().getColor(R.color.white));

                tableRow.addView(header);
                tableRow.addView(divide1);
                tableRow.addView(header2);

                table_layout.addView(tableRow);

                // Count for correct
                int[] correct = new int[]{0};


                // Store value one and two
                ArrayList<String> labels = new ArrayList<>();
                ArrayList<String> options = new ArrayList<>();

                // half
                int half = (temp.size()/2) + 2;

                // For a record of 4 + 6n entries, half = 4 + 3n, so leftSide holds the first n
                // option triples and rightSide the other n; with 22 entries half is 13, left
                // covers 4..12 and right 13..21. Both are subList views backed by temp.
                List<String> leftSide = temp.subList(4, half);
                List<String> rightSide = temp.subList(half, temp.size());


                // One table row per left-hand item: its label, a divider and a drop target; j
                // indexes leftSide, so leftSide.get(j) is the item's id.
                for (int j = 0; j < leftSide.size(); j+=3) {

                    TableRow tr = new TableRow(getContext());
                    tr.setPadding(0,0,0,20);

                    TextView label = new TextView(context);
                    label.setLayoutParams(new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 1.0));
                    label.setPadding(20,20,20,20);
                    label.setBackgroundResource(R.drawable.border);
                    label.setGravity(Gravity.CENTER);
                    label.setText(leftSide.get(j+1).toString());

                    // Check if it has image
                    if(!leftSide.get(j+2).toString().equals("")){
                        String  path  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_cyu/" + assmt_id + "/" + leftSide.get(j+2).toString();
                        Drawable d = LoadImageFromFile(path);
                        label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                        drawables.add(d);
                    }else{
                        drawables.add(null);
                    }

                    // Create Divider
                    TextView divide2 = new TextView(context);

                    divide2.setLayoutParams(new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 0.05));

                    // Create drop target
                    TextView drop = new TextView(context);
                    // Drop targets are kept in row order; show answer compares them by position
                    // with the expected answers.
                    allEds.add(drop);
                    // The drag listener is set so the target can take a dragged option; it is
                    // removed once the target holds one.
                    drop.setOnDragListener(new ChoiceDragListener());
                    drop.setLayoutParams(new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 1.0));
                    drop.setPadding(20,20,20,20);
                    drop.setHint(context.getString(R.string.hint_text_fill));
                    drop.setBackgroundResource(R.drawable.border);
                    drop.setGravity(Gravity.CENTER);

                    // Key "MT_" plus the left item's id; the stored value is the id of the
                    // right-hand option placed on it.
                    String keyValue = sharedPrefs.getString("MT_" + off_id + "_" + assmt_id + "_" + temp.get(0).toString() + "_" + leftSide.get(j).toString(), "");

                    // Check if the value is set
                    for (int k = 0; k < rightSide.size(); k+=3) {

                        // Scans right triples by id; on a match the target shows that option's
                        // text, stops taking drops, and correct[0] counts one more filled target.
                        if(keyValue.equals(rightSide.get(k).toString())){
                            correct[0]++;
                            drop.setText(rightSide.get(k+1).toString());

                            drop.setOnDragListener(null);
                        }
                    }

                    // The watcher is added after the restore, so setText above neither counts
                    // twice nor rewrites the key; finalJ is the captured row index.
                    int finalJ = j;

                    // Whenever any drop has been changed.
                    // Enable the button once every drop is filled
                    drop.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Each text change counts as one more filled target and locks it
                            // against further drops.
                            correct[0]++;
                            drop.setOnDragListener(null);

                            // get_index locates the target's id, as a string, among rightSide's
                            // elements; the element at that position is the value stored below.
                            int get_index = rightSide.indexOf(String.valueOf(drop.getId()));


                            if(keyValue.equals(drop.getId())){
                                // Remove into sharedPreference
                                editor.remove("MT_" + off_id + "_" + assmt_id + "_" + temp.get(0) + "_" + leftSide.get(finalJ));
                                editor.apply();

                            }else{
                                // Save into sharedPreference
                                editor.putString("MT_" + off_id + "_" + assmt_id + "_" + temp.get(0) + "_" + leftSide.get(finalJ), rightSide.get(get_index));
                                editor.commit();
                            }

                            // Set button as enable
                            if(correct[0] == (rightSide.size()/3)){

                                // Enable Button
                                customBtn.setAlpha((float) 1.0);
                                customBtn.setEnabled(true);
                            }

                        }
                    });



                    tr.addView(label);
                    tr.addView(divide2);
                    tr.addView(drop);

                    table_layout.addView(tr);

                }

                // SEt table layout into quiz
                viewHolder.parentLayout.addView(table_layout);


                // Set label
                TextView label = new TextView(context);
                // Caption above the pool of draggable options.
                label.setText(context.getString(R.string.hint_text_option));
                label.setPadding(10,10,20,8);
                label.setTextColor(getContext().getResources().getColor(R.color.black));
                label.setTextSize(16);

                viewHolder.parentLayout.addView(label);

                // Two right options per row, so k steps by 6: with 9 right entries, k = 0 shows
                // options 0 and 1, and k = 6 shows option 2 with an empty second cell because k +
                // 3 equals the size.
                for (int k = 0; k < rightSide.size(); k+=6) {

                    TableRow tableRow2 = new TableRow(getContext());
                    tableRow2.setPadding(0,0,0,20);

                    // An empty option id ends the pool early.
                    if(rightSide.get(k).toString().equals("")){
                        break;
                    }

                    // Set TextView
                    TextView textView1 = new TextView(context);
                    // Left cell of the row, kept in allEds1 so show answer can remove its touch
                    // listener.
                    allEds1.add(textView1);
                    textView1.setBackgroundResource(R.drawable.border);
                    textView1.setLayoutParams(new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 1.0));
                    textView1.setPadding(20,20,20,20);
                    textView1.setText(rightSide.get(k+1).toString());
                    // The view id is the option id and must parse as an int; ChoiceTouchListener
                    // handles touches on the cell.
                    textView1.setId(Integer.parseInt(rightSide.get(k).toString()));
                    textView1.setOnTouchListener(new ChoiceTouchListener());
                    textView1.setGravity(Gravity.CENTER);

                    // Divider
                    TextView divide = new TextView(context);

                    divide.setLayoutParams(new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 0.05));


                    // Set TextView
                    TextView textView2 = new TextView(context);
                    // Right cell, collected in allEds2 for the same reason as allEds1.
                    allEds2.add(textView2);
                    textView2.setBackgroundResource(R.drawable.border);


                    textView2.setLayoutParams(new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 1.0));
                    textView2.setPadding(20,20,20,20);

                    // Align to center
                    textView2.setGravity(Gravity.CENTER);


                    // Filled only when a second option exists; k + 3 equal to the size means the
                    // pool has an odd count.
                    if(k+3 != rightSide.size()){
                        textView2.setId(Integer.parseInt(rightSide.get(k+3).toString()));
                        textView2.setText(rightSide.get(k+4).toString());
                        textView2.setOnTouchListener(new ChoiceTouchListener());
                    }

                    // INVISIBLE rather than GONE keeps the empty cell's space, so the lone option
                    // stays at half width.
                    if(textView2.getText().equals("")){
                        textView2.setVisibility(View.INVISIBLE);
                    }

                    // Add into tableRow
                    tableRow2.addView(textView1);
                    tableRow2.addView(divide);
                    tableRow2.addView(textView2);

                    drop_table.addView(tableRow2);

                    // Hide options that have already been dropped
                    for (int l = 0; l < leftSide.size(); l+=3) {
                        // Reads each left item's stored option id to see whether an option of this
                        // row is already placed.
                        String keyValue = sharedPrefs.getString("MT_" + off_id + "_" + assmt_id + "_" + temp.get(0).toString() + "_" + leftSide.get(l).toString(), "");

                        // A placed option is hidden with INVISIBLE so the grid keeps its shape.
                        if(keyValue.equals(rightSide.get(k).toString())){
                            textView1.setVisibility(View.INVISIBLE);
                        }

                        // The last row of an odd pool has no second option to compare.
                        if(k+3 == rightSide.size()){

                        }else{
                            if(keyValue.equals(rightSide.get(k+3).toString())){
                                textView2.setVisibility(View.INVISIBLE);
                            }
                        }


                    }
                }

                // Add option table into Quiz_Row
                viewHolder.parentLayout.addView(drop_table);


                // If match all answer
                if(correct[0] == rightSide.size()/3){

                    // Clear the option table
                    drop_table.removeAllViews();

                    // Enable Button
                    customBtn.setAlpha((float) 1.0);
                    // Reached when every target was filled from preferences at build time; the
                    // pool was emptied just above because nothing is left to drag.
                    customBtn.setEnabled(true);

                }

            }else if(question_type.equals("4") || question_type.equals("5")){

                // Types "4" and "5" share this branch: one text field per option triple, of which
                // only the id at j is used.
                List<String> mainData = temp;


                // Count filled answers
                int count = 0;

                // Per option three children are added in order, the field, a hidden correct-answer
                // view and a hidden feedback view; show answer reads them in groups of three.
                for (int j = 4; j < temp.size(); j+=3) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 10 px bottom margin between fields.
                    layoutParams.setMargins(0,0,0,10);

                    // Create editText
                    EditText editText = new EditText(getContext());
                    editText.setPadding(20,20,20,20);
                    editText.setLayoutParams(layoutParams);
                    editText.setBackgroundResource(R.drawable.border);
                    // Field id is the option id, later passed to getCYUResultFIB.
                    editText.setId(Integer.parseInt(temp.get(j).toString()));
                    viewHolder.parentLayout.addView(editText);

                    // Key prefix "FIB_"; here the stored value is the typed text rather than an
                    // id.
                    String keyValue = sharedPrefs.getString("FIB_" + off_id + "_" + assmt_id + "_"  + temp.get(0).toString() + "_" + temp.get(j).toString() , "");

                    // Non-empty text is restored before the watcher is attached, so restoring
                    // writes nothing back; count tracks restored fields.
                    if(!keyValue.equals("")){
                        editText.setText(keyValue);
                        count += 1;
                    }

                    // Display correct answer for wrong ans
                    TextView quiz_feedback1 = new TextView(getContext());
                    quiz_feedback1.setPadding(10,0,10,5);
                    // Correct-answer and feedback views share the field's id; show answer fetches
                    // feedback by this id.
                    quiz_feedback1.setId(Integer.parseInt(temp.get(j).toString()));
                    quiz_feedback1.setVisibility(View.GONE);
                    viewHolder.parentLayout.addView(quiz_feedback1);

                    // Display feedback
                    TextView alt_answer = new TextView(getContext());
                    alt_answer.setPadding(10,0,10,5);
                    alt_answer.setId(Integer.parseInt(temp.get(j).toString()));
                    alt_answer.setVisibility(View.GONE);
                    viewHolder.parentLayout.addView(alt_answer);

                    int finalJ = j;

                    // When editText changes
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                                // Clearing a field removes its key, so an emptied field counts as
                                // unanswered in the check below.
                                if(!String.valueOf(s).equals("")){

                                    // Save into sharedPreference
                                    editor.putString("FIB_" + off_id + "_" + assmt_id + "_" + mainData.get(0).toString() + "_" + mainData.get(finalJ).toString(), String.valueOf(s));
                                    editor.commit();

                                }else{

                                    // Remove from sharedPreference
                                    editor.remove("FIB_" + off_id + "_" + assmt_id + "_" + mainData.get(0).toString() + "_" + mainData.get(finalJ).toString());
                                    editor.apply();

                                }


                            // Allow button clicked
                            boolean clicked = false;

                            // clicked ends true only if every field's key is non-empty: the first
                            // empty one sets false and stops the loop, and a record with no fields
                            // leaves it false.
                            for(int k = 4; k<mainData.size(); k+=3){

                                String hasEditText =  sharedPrefs.getString("FIB_" + off_id + "_" + assmt_id + "_"  + mainData.get(0).toString() + "_" + mainData.get(k).toString(), "");

                                if(hasEditText.equals("")){
                                    clicked = false;
                                    break;
                                }else{
                                    clicked = true;
                                }

                            }

                            // Unlike the other types, this branch disables the button again when a
                            // field is emptied.
                            if(!clicked){
                                customBtn.setAlpha((float) 0.5);
                                customBtn.setEnabled(false);
                            }else{
                                customBtn.setAlpha((float) 1.0);
                                customBtn.setEnabled(true);
                            }
                        }
                    });


                }

                // If number of editText == count, enable button
                if(count == (temp.size()-4)/3){

                    // Enable Button
                    customBtn.setAlpha((float) 1.0);
                    // (temp.size()-4)/3 is the field count: with 10 entries, (10-4)/3 = 2, so both
                    // fields must have restored text.
                    customBtn.setEnabled(true);

                }



            }

            // To handle show answer

            LinearLayout.LayoutParams linearParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 20 px top margin and centred placement for the show-answer button.
            linearParam.setMargins(0,20,0,0);
            linearParam.gravity= Gravity.CENTER;


            // Custom Button
            customBtn.setLayoutParams(linearParam);
            customBtn.setText(context.getString(R.string.hint_show_answer));
            customBtn.setTextSize(14);
            customBtn.setAllCaps(false);
            customBtn.setTextColor(getContext().getResources().getColor(R.color.white));
            customBtn.setCornerRadius(20);

            customBtn.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

            // Added last, so the show-answer loops stop at getChildCount()-1 to leave it out.
            viewHolder.parentLayout.addView(customBtn);

            // When click on show answer
            final boolean[] showAnswer = {false};

            // Effectively final copies for the click listener below.
            TableLayout finalDrop_table = drop_table;

            String finalQuestion_type = question_type;
            List<String> finalMainData = temp;
            RadioGroup finalRg = rg;
            customBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // showAnswer is a one-element array so the listener can set it; once true,
                    // further clicks do nothing and marking runs once per built row.
                    if(!showAnswer[0]) {
                        showAnswer[0] = true;

                        // Set true
                        AssessmentActivity.checkshow(true);

                        // Remove drop table
                        finalDrop_table.removeAllViews();

                        // Type "1": entries of result are compared with option ids as strings.
                        if (finalQuestion_type.equals("1")){

                            result = databaseHelper.getCYUResult(Integer.parseInt(finalMainData.get(0).toString()));

                            for (int a = 0; a < viewHolder.parentLayout.getChildCount()-1; a++){
                                // Even children of the group are the radio buttons; each is
                                // disabled and set to black text.
                                for(int b = 0; b < finalRg.getChildCount(); b+=2){
                                    ((RadioButton)finalRg.getChildAt(b)).setTextColor(getContext().getResources().getColor(R.color.black));
                                    ((RadioButton)finalRg.getChildAt(b)).setEnabled(false);
                                }

                                // For each id in result, walks button and feedback pairs at d and
                                // d + 1; the matching button gets the tick on the right, keeping
                                // its left image from drawables.get(d).
                                for (int c = 0; c < result.size(); c++){
                                    for (int d = 0; d < finalRg.getChildCount(); d+=2){

                                        View v = finalRg.getChildAt(d);
                                        View q = finalRg.getChildAt(d+1);

                                        RadioButton r = ((RadioButton)v);

                                        if(String.valueOf(r.getId()).equals(result.get(c))){
                                            if(drawables.get(d) !=null){
                                                r.setCompoundDrawablesWithIntrinsicBounds(drawables.get(d), null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                                            }else{
                                                // In the int overload, 0 means no drawable on that
                                                // side.
                                                r.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_correct, 0);
                                            }
                                            r.setCompoundDrawablePadding(10);
                                        }

                                        // For the checked button, the tick or cross depends on
                                        // whether its id equals the result entry in hand, and
                                        // feedback is fetched by the feedback view's id, which
                                        // equals the option id.
                                        if(r.isChecked()) {
                                            String value = String.valueOf(r.getId());
                                            String valueFeed1 = String.valueOf(((TextView) q).getId());
                                            String feedback1 = databaseHelper.getCYUFeedback(finalMainData.get(0).toString(), valueFeed1);

                                            if (value.equals(result.get(c))) {
                                                if(drawables.get(d) !=null){
                                                    r.setCompoundDrawablesWithIntrinsicBounds(drawables.get(d), null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                                                }else{
                                                    r.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                                                }
                                                r.setCompoundDrawablePadding(10);

                                            } else {
                                                if(drawables.get(d) !=null){
                                                    r.setCompoundDrawablesWithIntrinsicBounds(drawables.get(d), null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                                                }else{
                                                    r.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                                                }
                                                r.setCompoundDrawablePadding(10);
                                            }

                                            // Empty feedback leaves the view hidden.
                                            if (!feedback1.equals("")){
                                                // Display feedback
                                                ((TextView) q).setText(feedback1);
                                                ((TextView) q).setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }


                        }else if (finalQuestion_type.equals("2")){

                            // Type "2": result again lists ids that are compared with check box
                            // ids.
                            result = databaseHelper.getCYUResult(Integer.parseInt(finalMainData.get(0).toString()));

                            // Children come in pairs from 0, check box then feedback;
                            // drawables.get(a) is the box's own image.
                            for(int a = 0; a < viewHolder.parentLayout.getChildCount()-1; a+=2){

                                View v1 = viewHolder.parentLayout.getChildAt(a);
                                View q1 = viewHolder.parentLayout.getChildAt(a+ 1);

                                CheckBox c = (CheckBox) v1;
                                // Not clickable
                                ((CheckBox) v1).setTextColor(getContext().getResources().getColor(R.color.black));
                                ((CheckBox) v1).setEnabled(false);

                                // A box whose id is in result gets the tick, plus its feedback if
                                // ticked, and then the scan for that box stops.
                                for(int b = 0; b < result.size(); b++) {
                                    if (String.valueOf(c.getId()).equals(result.get(b))) {
                                        if(drawables.get(a) !=null){
                                            c.setCompoundDrawablesWithIntrinsicBounds(drawables.get(a), null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                                        }else {
                                            c.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_correct, 0);
                                        }
                                        c.setCompoundDrawablePadding(10);


                                        if(c.isChecked()){
                                            String value1 = String.valueOf(((TextView) q1).getId());
                                            String feedback1 = databaseHelper.getCYUFeedback(finalMainData.get(0).toString(), value1);

                                            if(!feedback1.equals("")){
                                                // Display feedback
                                                ((TextView) q1).setText(feedback1);
                                                ((TextView) q1).setVisibility(View.VISIBLE);
                                            }

                                        }

                                        break;

                                    } else{
                                        // A ticked box that differs from this entry gets the
                                        // cross; a later matching entry replaces it with the tick
                                        // before the break. With result ["12", "15"] and box 15
                                        // ticked, b = 0 sets the cross and b = 1 the tick.
                                        if(c.isChecked()){

                                            String value = String.valueOf(c.getId());
                                            String valueFeed = String.valueOf(((TextView) q1).getId());
                                            String feedback = databaseHelper.getCYUFeedback(finalMainData.get(0).toString(), valueFeed);

                                            if (value.equals(result.get(b))) {
                                                if(drawables.get(a) !=null){
                                                    c.setCompoundDrawablesWithIntrinsicBounds(drawables.get(a), null, context.getResources().getDrawable(R.drawable.ic_correct), null);
                                                }else{
                                                    c.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_correct, 0);
                                                }
                                                c.setCompoundDrawablePadding(10);
                                            } else {
                                                if(drawables.get(a) !=null){
                                                    c.setCompoundDrawablesWithIntrinsicBounds(drawables.get(a), null, context.getResources().getDrawable(R.drawable.ic_wrong), null);
                                                }else{
                                                    c.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_wrong, 0);
                                                }
                                                c.setCompoundDrawablePadding(10);
                                            }

                                            if (!feedback.equals("")){
                                                // Display feedback
                                                ((TextView) q1).setText(feedback);
                                                ((TextView) q1).setVisibility(View.VISIBLE);
                                            }
                                        }


                                    }
                                }
                            }

                        } else if(finalQuestion_type.equals("3")){

                            // Type "3": result is read in two halves by the loops below.
                            result = databaseHelper.getCYUResult(Integer.parseInt(finalMainData.get(0).toString()));

                            // Remove on drag
                            for (int a = 0; a < adapter.allEds1.size(); a++) {
                                adapter.allEds1.get(a).setOnTouchListener(null);
                            }

                            for (int b = 0; b < adapter.allEds2.size(); b++) {
                                adapter.allEds2.get(b).setOnTouchListener(null);
                            }

                            // Get index from result
                            int index = 0;
                            // counter1 starts at the second half of result and moves by 3; with 12
                            // entries it reads result[6] then result[9], compared with the text of
                            // drop targets 0 and 1.
                            int counter1 = adapter.result.size() / 2;


                            for (int c = 0; c < adapter.result.size()/2; c+=3) {
                                if (counter1 < adapter.result.size()) {
                                    // A target showing the expected text gets the tick on its
                                    // left, otherwise the cross.
                                    if (adapter.allEds.get(index).getText().toString().equals(adapter.result.get(counter1))) {
                                        adapter.allEds.get(index).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_correct, 0, 0, 0);
                                        adapter.allEds.get(index).setCompoundDrawablePadding(10);
                                    } else {
                                        adapter.allEds.get(index).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong, 0, 0, 0);
                                        adapter.allEds.get(index).setCompoundDrawablePadding(10);
                                    }
                                    index += 1;
                                    counter1 += 3;
                                }

                            }

                            // Display label - Answer
                            TextView answer_label = new TextView(context);
                            // Caption over the answer table that follows.
                            answer_label.setText(context.getString(R.string.hint_text_answer));
                            answer_label.setPadding(20,10,20,0);
                            answer_label.setTextColor(getContext().getResources().getColor(R.color.black));
                            answer_label.setTextSize(16);
                            viewHolder.parentLayout.addView(answer_label);


                            TableLayout.LayoutParams tableRowParam=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                            TableLayout table_layout2 = new TableLayout(getContext());
                            int counter = 0;
                            int count1 = adapter.result.size()/2;

                            // Rows read result in step: question text at counter, its image name
                            // at counter + 1, expected answer at count1 in the second half, and
                            // the third column at x + 2; counter equals x throughout.
                            for (int x = 0; x < adapter.result.size()/2; x+=3) {
                                if (count1 < adapter.result.size()) {

                                    TableRow tableRow = new TableRow(getContext());
                                    tableRow.setLayoutParams(tableRowParam);
                                    tableRow.setPadding(0, 0, 0, 20);

                                    // Create Question
                                    TextView question = new TextView(context);
                                    question.setLayoutParams(new TableRow.LayoutParams(0,
                                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                                    question.setPadding(20, 20, 20, 20);
                                    tableRow.setGravity(Gravity.CENTER);
                                    question.setText(adapter.result.get(counter).toString());
                                    question.setBackgroundResource(R.drawable.border);

                                    // Check if it has image
                                    if (!adapter.result.get(counter + 1).toString().equals("")) {
                                        // Same image folder as the question images.
                                        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_cyu/" + assmt_id + "/" + adapter.result.get(counter + 1).toString();
                                        Drawable d = LoadImageFromFile(path);

                                        question.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                                    }

                                    // Divider
                                    TextView divide1 = new TextView(context);
                                    divide1.setLayoutParams(new TableRow.LayoutParams(0,
                                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 0.05));

                                    // Add Answer
                                    TextView answer = new TextView(context);
                                    answer.setLayoutParams(new TableRow.LayoutParams(0,
                                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                                    answer.setPadding(20, 20, 0, 20);

                                    answer.setGravity(Gravity.CENTER);
                                    answer.setText(adapter.result.get(count1).toString());
                                    answer.setBackgroundResource(R.drawable.border);


                                    // Divider
                                    TextView divide2 = new TextView(context);
                                    divide2.setLayoutParams(new TableRow.LayoutParams(0,
                                            ViewGroup.LayoutParams.MATCH_PARENT, (float) 0.05));

                                    // Add Answer
                                    TextView feedback = new TextView(context);
                                    feedback.setLayoutParams(new TableRow.LayoutParams(0,
                                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                                    feedback.setPadding(0, 20, 0, 20);

                                    feedback.setGravity(Gravity.CENTER);
                                    feedback.setText(adapter.result.get(x + 2).toString());
                                    feedback.setBackgroundResource(R.drawable.border);

                                    tableRow.addView(question);
                                    tableRow.addView(divide1);
                                    tableRow.addView(answer);
                                    tableRow.addView(divide2);
                                    tableRow.addView(feedback);

                                    table_layout2.addView(tableRow);

                                    count1 += 3;
                                    counter += 3;
                                }
                            }

                            // The answer table is appended after the button.
                            viewHolder.parentLayout.addView(table_layout2);

                        }else if(finalQuestion_type.equals("4") || finalQuestion_type.equals("5")){

                            // Groups of three children from 0: field, correct-answer view,
                            // feedback view; the -1 leaves out the button.
                            for(int a = 0; a < viewHolder.parentLayout.getChildCount()-1; a+=3){

                                View v1 = viewHolder.parentLayout.getChildAt(a);
                                View q1 = viewHolder.parentLayout.getChildAt(a+ 1);
                                View feedback1 = viewHolder.parentLayout.getChildAt(a+ 2);

                                EditText editText1 = (EditText)v1;

                                editText1.setTextColor(getContext().getResources().getColor(R.color.black));
                                // Fields are locked with black text before marking.
                                editText1.setEnabled(false);

                                int editText_Id = editText1.getId();

                                String editText_value = String.valueOf(((EditText)v1).getText());
                                // Checks the typed text for this question and field id; result[0]
                                // equal to "Y" gives the tick, otherwise the cross, and result[1],
                                // when not empty, is shown as the correct answer.
                                result = databaseHelper.getCYUResultFIB(Integer.parseInt(finalMainData.get(0).toString()), editText_Id, editText_value);

                                if(result.get(0).equals("Y")){
                                    editText1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_correct, 0, 0, 0);
                                    editText1.setCompoundDrawablePadding(10);
                                }else{
                                    editText1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong, 0, 0, 0);
                                    editText1.setCompoundDrawablePadding(10);

                                    if(!result.get(1).equals("")){
                                        // Display correct answer
                                        ((TextView) q1).setText("Correct Answer: " + result.get(1));
                                        ((TextView) q1).setVisibility(View.VISIBLE);
                                    }

                                }

                                // Feedback is looked up by the feedback view's id, which is the
                                // field's option id.
                                String value2 = String.valueOf(((TextView) feedback1).getId());
                                String feedback_ans1 = databaseHelper.getCYUFeedback(finalMainData.get(0).toString(), value2);

                                if(!feedback_ans1.equals("")){
                                    // Display feedback
                                    ((TextView) feedback1).setText(feedback_ans1);
                                    ((TextView) feedback1).setVisibility(View.VISIBLE);
                                }

                            }


                        }
                    }
                }
            });
        }

        // The returned row holds the widgets for every record walked above.
        return convertView;
    }
}
