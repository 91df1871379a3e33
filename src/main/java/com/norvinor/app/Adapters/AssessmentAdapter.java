/*
 * Renders assessment questions into list rows and saves each answer to SharedPreferences as the
 * learner edits it. Each question is a flat string list: id, type code, text and image file name,
 * then option triples of id, label and image file name. getView builds controls by type code
 * (radio buttons, check boxes, a drag-to-match table or text fields) and restores their state from
 * keys made of a prefix, offering id, assessment id, question id and option id. It then attaches
 * listeners that rewrite those keys. It also seeds the public count from a saved TIMER_ value and
 * starts one thread that adds one to it about once a second on the UI thread.
 */
package com.norvinor.app.Adapters;

import android.app.Activity;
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
import android.widget.AdapterView;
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
import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.UIcomponents.ChoiceDragListener;
import com.norvinor.app.UIcomponents.ChoiceTouchListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssessmentAdapter extends ArrayAdapter<List<String>> {

    /**
     * Backing list shared with ArrayAdapter; getView renders from this list directly rather than
     * from getItem(position).
     */
    List<List<String>> item;
    SharedPreferences sharedPrefs;
    /**
     * One editor shared by every listener. getView replaces it on each call, and listeners read
     * the field when they fire, so they always use the newest editor.
     */
    SharedPreferences.Editor editor;
    Context context;
    int val;
    /**
     * Shown only in the row header as "Question questionNumber/pageCount", e.g. "Question 3/10";
     * both come from the caller, not from item.
     */
    private final int questionNumber;
    int pageCount;
    /**
     * Self reference for the anonymous classes: reset uses it to trigger a redraw, and the ticker
     * uses it to tell whether the list still shows this adapter.
     */
    private final AssessmentAdapter adapter;
    /**
     * Counter readable by other code, held in a one-element array so anonymous classes can change
     * it; getView and the posted increment both write it on the UI thread.
     */
    public final int[] count = {0};
    private Thread ticker;
    /**
     * Read once in the constructor and embedded in every preference key, so answers for different
     * offerings or assessments land under different keys.
     */
    String off_id, assmt_id;
    LoginManager loginManager;
    OfferingEntries offeringEntries;

    public AssessmentAdapter(Context context, int resource, ArrayList<List<String>> item, int val, int questionNumber, int pageCount) {
        super(context, resource, item);
        this.context = context;
        this.item = item;
        this.val = val;
        this.questionNumber = questionNumber;
        this.pageCount = pageCount;
        sharedPrefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        offeringEntries = new OfferingEntries();
        // Captured as strings here, so the keys use the values the getters return at construction
        // time.
        off_id = offeringEntries.getOffering_id();
        assmt_id = offeringEntries.getFinal_assmt_id();
        adapter = this;
        loginManager = new LoginManager(getContext());
    }

    @Override
    public int getCount() {
        // Plain delegation, so the row count is the size of the backing list.
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is ignored, so controls are never
        // reused and each rebuild reads the saved answers afresh.
        View rowView = inflater.inflate(R.layout.row_assessment_question, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.quiz_question = (TextView) rowView.findViewById(R.id.quiz_question);
        holder.quiz_question_no = (TextView) rowView.findViewById(R.id.quiz_question_no);
        holder.is_multiple = (TextView) rowView.findViewById(R.id.is_multiple);
        holder.parentLayout = (LinearLayout) rowView.findViewById(R.id.quiz_row);
        holder.question_image = (ImageView) rowView.findViewById(R.id.question_image);
        // The tag is set, but nothing in this class reads it back.
        rowView.setTag(holder);

        editor = sharedPrefs.edit();

        // One list is reused for every entry: each pass clears and refills it, and the listeners
        // below hold this same list object, not a copy.
        List<String> question = new ArrayList<>();

        // Every entry of item is rendered into this one row, whatever position is. The header text
        // is overwritten on each pass, and controls accumulate in parentLayout.
        for (int i = 0; i < item.size(); i++) {
            question.clear();
            question.addAll(item.get(i));

            holder.quiz_question_no.setText("Question " + questionNumber + "/" + pageCount);
            holder.quiz_question.setText(question.get(2).toString());
            // Index 3 is the question image name; when it is empty the image view is removed from
            // the layout.
            if (question.get(3).equals(""))
                holder.question_image.setVisibility(View.GONE);
            else {
                holder.question_image.setVisibility(View.VISIBLE);
                // Images live under the app's external Downloads folder in
                // file_assessment/<assessment id>/, and Picasso loads them into the view
                // asynchronously.
                String filepath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_assessment/" + assmt_id + File.separator + question.get(3).toString();
                File imageFile = new File(filepath);
                Picasso.get().load(imageFile).into(holder.question_image);
            }

            String qType = question.get(1).toString();
            // Type codes as handled below: 1 radio group, 2 check boxes, 3 matching table, 4 or 5
            // one field per option, 6 or 7 a single free-text field.
            if (qType.equals("1")) {
                RadioGroup linearLayout = new RadioGroup(getContext());
                // Options start at index 4 in triples: j is the option id, j+1 its label and j+2
                // its image name. With 10 entries, j takes 4 and 7, giving two options.
                for (int j = 4; j < question.size(); j += 3) {
                    RadioButton secondLayout = new RadioButton(getContext());
                    secondLayout.setPadding(20, 20, 20, 20);
                    secondLayout.setText(question.get(j + 1).toString());
                    if (!question.get(j + 2).toString().equals("")) {
                        String mFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_assessment/" + assmt_id + "/" + question.get(j + 2).toString();
                        Drawable d;
                        d = LoadImageFromFile(mFile);
                        secondLayout.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }
                    linearLayout.addView(secondLayout);
                    // A saved MC_ key holds the option id itself, so a value equal to this
                    // option's id marks it chosen.
                    String answer = sharedPrefs.getString("MC_" + off_id + "_" + assmt_id + "_" + question.get(0).toString() + "_" + question.get(j).toString(), "");
                    // The button is checked before its listener is attached, so restoring state
                    // writes nothing back.
                    if (answer.equals(question.get(j).toString()))
                        secondLayout.setChecked(true);

                    int finalJ = j;
                    List finalQuestion = question;
                    // Inside the RadioGroup, checking one button unchecks the previous one, which
                    // fires this with isChecked false and removes that key, so one MC_ key remains
                    // per question.
                    secondLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The key is cleared first and written only when checked, so
                            // unchecking deletes it rather than storing a false value.
                            if (sharedPrefs.contains("MC_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString())) {
                                editor.remove("MC_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString());
                                // commit writes synchronously, so the value is on disk before the
                                // callback returns.
                                editor.commit();
                            }
                            if (isChecked) {
                                editor.putString("MC_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString(), finalQuestion.get(finalJ).toString());
                                editor.commit();
                            }
                        }
                    });
                }
                holder.parentLayout.addView(linearLayout);
            } else if (qType.equals("2")) {
                // Reveals the multiple-answer hint that the layout holds for this type.
                holder.is_multiple.setVisibility(View.VISIBLE);
                for (int j = 4; j < question.size(); j += 3) {
                    // Check boxes are independent of each other, so each chosen option keeps its
                    // own MR_ key under the same clear-then-write rule as the radio buttons.
                    CheckBox secondLayout = new CheckBox(getContext());
                    secondLayout.setPadding(20, 20, 20, 20);
                    secondLayout.setText(question.get(j + 1).toString());
                    if (!question.get(j + 2).toString().equals("")) {
                        String mFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_assessment/" + assmt_id + "/" + question.get(j + 2).toString();
                        Drawable d;
                        d = LoadImageFromFile(mFile);
                        secondLayout.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }
                    holder.parentLayout.addView(secondLayout);
                    String answer = sharedPrefs.getString("MR_" + off_id + "_" + assmt_id + "_" + question.get(0).toString() + "_" + question.get(j).toString(), "");
                    if (answer.equals(question.get(j).toString()))
                        secondLayout.setChecked(true);
                    int finalJ = j;
                    List finalQuestion = question;
                    secondLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (sharedPrefs.contains("MR_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString())) {
                                editor.remove("MR_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString());
                                editor.commit();
                            }
                            if (isChecked) {
                                editor.putString("MR_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString(), finalQuestion.get(finalJ).toString());
                                editor.commit();
                            }
                        }
                    });
                }
            } else if (qType.equals("3")) {
                // Matching type: a reset button, then a table that pairs each left option with a
                // drop target, then a pool of right-hand options.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                MaterialButton reset = new MaterialButton(context);
                reset.setLayoutParams(layoutParams);
                reset.setText(context.getString(R.string.label_refresh));
                reset.setTextColor(context.getResources().getColor(R.color.white));
                reset.setAllCaps(false);
                reset.setTextSize(14);
                reset.setPadding(30, 0, 30, 0);
                reset.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                List finalQuestion = question;
                // Deletes the MT_ key for every option id in the entry. notifyDataSetChanged then
                // makes the list call getView again, which rebuilds empty targets and a full pool;
                // apply updates the in-memory values at once, so that rebuild already sees the
                // removals.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 4; i < finalQuestion.size(); i += 3) {
                            editor.remove("MT_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(i).toString());
                            editor.apply();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                holder.parentLayout.addView(reset);
                // The header row has two equal-weight section cells separated by a 0.05-weight
                // spacer, matching the widths of the rows below.
                TableLayout linearLayout = new TableLayout(context);
                TableRow row = new TableRow(context);
                row.setPadding(0, 0, 0, 20);
                TextView tv = new TextView(context);
                tv.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                tv.setPadding(20, 20, 20, 20);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(context.getResources().getColor(R.color.white));
                tv.setText(context.getString(R.string.label_section_a));
                tv.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

                TextView tv1 = new TextView(context);
                tv1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.05f));

                TextView tv2 = new TextView(context);
                tv2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                tv2.setPadding(20, 20, 20, 20);
                tv2.setText(context.getString(R.string.label_section_b));
                tv2.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
                tv2.setGravity(Gravity.CENTER);
                tv2.setTextColor(context.getResources().getColor(R.color.white));

                row.addView(tv);
                row.addView(tv1);
                row.addView(tv2);

                linearLayout.addView(row);

                List<String> newList = new ArrayList<>();
                List<String> newList1 = new ArrayList<>();

                List finalQuestion1 = question;
                // The split assumes equal halves: 4 header entries, n left triples and n right
                // triples give a size of 4+6n, and size/2+2 is 4+3n. With n = 2, size 16 splits at
                // 10: left holds indices 4–9 and right 10–15. Both halves are views of question,
                // not copies.
                List finalQuestion2 = question.subList(4, (question.size() / 2) + 2);
                List finalQuestion3 = question.subList((question.size() / 2) + 2, question.size());

                // One table row per left triple: its label cell, a spacer and a drop target.
                for (int k = 0; k < finalQuestion2.size(); k += 3) {
                    TableRow row1 = new TableRow(getContext());
                    row1.setPadding(0, 0, 0, 20);

                    TextView tv3 = new TextView(context);
                    tv3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    tv3.setPadding(20, 20, 20, 20);
                    tv3.setBackgroundResource(R.drawable.border);
                    tv3.setGravity(Gravity.CENTER);

                    tv3.setText(finalQuestion2.get(k + 1).toString());
                    if (!finalQuestion2.get(k + 2).toString().equals("")) {
                        String mFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "file_assessment/" + assmt_id + "/" + finalQuestion2.get(k + 2).toString();
                        Drawable d;
                        d = LoadImageFromFile(mFile);
                        tv3.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }

                    TextView tv4 = new TextView(context);
                    tv4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.05f));
                    TextView tv5 = new TextView(context);
                    tv5.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    tv5.setPadding(20, 20, 20, 20);
                    tv5.setHint(context.getResources().getString(R.string.hint_text_fill));
                    tv5.setBackgroundResource(R.drawable.border);
                    tv5.setGravity(Gravity.CENTER);

                    // The target takes drops through ChoiceDragListener until it holds an answer.
                    tv5.setOnDragListener(new ChoiceDragListener());
                    // Key per left option; its value is the id of the right option matched to it.
                    String keyValue = "MT_" + off_id + "_" + assmt_id + "_" + question.get(0).toString() + "_" + finalQuestion2.get(k).toString();

                    String keyid = sharedPrefs.getString(keyValue, "");
                    // Restore: show the matched right option's label and drop the drag listener,
                    // so a filled target takes no further drops.
                    for (int l = 0; l < finalQuestion3.size(); l += 3) {
                        if (keyid.equals(finalQuestion3.get(l).toString())) {
                            tv5.setText(finalQuestion3.get(l + 1).toString());
                            tv5.setOnDragListener(null);
                        }
                    }

                    List finalQuestion4 = finalQuestion1;
                    int finalK = k;
                    // The watcher is added after the restore above, so showing a saved match does
                    // not write it again.
                    tv5.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any text change fills the target for good; only a rebuild, such as
                            // the reset button's, makes it droppable again.
                            tv5.setOnDragListener(null);
                            // Finds the view id that tv5 carries when its text changes among the
                            // right-hand entries; get(num) then returns that same id string, which
                            // is saved as this left option's match.
                            int num = finalQuestion3.indexOf(String.valueOf(tv5.getId()));

                            if (keyValue.equals(tv5.getId())) {
                                editor.remove("MT_" + off_id + "_" + assmt_id + "_" + finalQuestion4.get(0).toString() + "_" + finalQuestion2.get(finalK).toString());
                                editor.apply();
                            } else {
                                editor.putString("MT_" + off_id + "_" + assmt_id + "_" + finalQuestion4.get(0).toString() + "_" + finalQuestion2.get(finalK).toString(), finalQuestion3.get(num).toString());
                                editor.commit();
                            }
                        }
                    });

                    row1.addView(tv3);
                    row1.addView(tv4);
                    row1.addView(tv5);
                    linearLayout.addView(row1);
                }
                holder.parentLayout.addView(linearLayout);

                // Label shown above the pool of right-hand options.
                TextView textView = new TextView(context);
                textView.setText(context.getResources().getString(R.string.hint_text_option));
                textView.setPadding(10, 10, 20, 8);
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                textView.setTextSize(16);
                holder.parentLayout.addView(textView);

                TableLayout linearLayout3 = new TableLayout(getContext());
                // Pool rows hold two right options each, so k steps by 6: tv6 takes the triple at
                // k and tv8 the one at k+3. An empty id ends the pool early.
                for (int k = 0; k < finalQuestion3.size(); k += 6) {
                    TableRow row3 = new TableRow(getContext());
                    row3.setPadding(0, 0, 0, 20);
                    if (finalQuestion3.get(k).toString().equals("")) {
                        break;
                    }
                    TextView tv6 = new TextView(context);
                    tv6.setBackgroundResource(R.drawable.border);
                    tv6.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    tv6.setPadding(20, 20, 20, 20);

                    // The option id becomes the view id; afterTextChanged on a target later looks
                    // this id up among the right-hand entries.
                    tv6.setId(Integer.parseInt(finalQuestion3.get(k).toString()));
                    tv6.setText(finalQuestion3.get(k + 1).toString());
                    tv6.setOnTouchListener(new ChoiceTouchListener());
                    tv6.setGravity(Gravity.CENTER);

                    TextView tv7 = new TextView(context);
                    tv7.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.05f));

                    TextView tv8 = new TextView(context);
                    tv8.setBackgroundResource(R.drawable.border);
                    tv8.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    tv8.setPadding(20, 20, 20, 20);
                    tv8.setGravity(Gravity.CENTER);

                    // With an odd count the last row has no second triple: for 3 options the size
                    // is 9, and k = 6 gives k+3 = 9, so tv8 stays blank and is hidden below.
                    if (k + 3 != finalQuestion3.size()) {
                        tv8.setId(Integer.parseInt(finalQuestion3.get(k + 3).toString()));
                        tv8.setText(finalQuestion3.get(k + 4).toString());
                        tv8.setOnTouchListener(new ChoiceTouchListener());
                    }

                    // INVISIBLE keeps the empty cell's width, so the filled cell does not stretch
                    // across the row.
                    if (tv8.getText().equals("")) {
                        tv8.setVisibility(View.INVISIBLE);
                    }
                    row3.addView(tv6);
                    row3.addView(tv7);
                    row3.addView(tv8);
                    linearLayout3.addView(row3);

                    // Hides each pool option already saved as some left option's match, leaving
                    // only unused options available to drag.
                    for (int l = 0; l < finalQuestion2.size(); l += 3) {
                        String keyValue = "MT_" + off_id + "_" + assmt_id + "_" + question.get(0).toString() + "_" + finalQuestion2.get(l).toString();
                        String keyid = sharedPrefs.getString(keyValue, "");
                        if (keyid.equals(finalQuestion3.get(k).toString())) {
                            tv6.setVisibility(View.INVISIBLE);
                        }
                        if (k + 3 != finalQuestion3.size()) {
                            if (keyid.equals(finalQuestion3.get(k + 3).toString())) {
                                tv8.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                holder.parentLayout.addView(linearLayout3);
            } else if (qType.equals("4") || qType.equals("5")) {
                // One text field per option triple, saved under FIB_ with that option's id; only
                // the id is used, so the option label and image are not shown.
                for (int j = 4; j < question.size(); j += 3) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 10);

                    EditText newEditText = new EditText(getContext());
                    newEditText.setPadding(20, 20, 20, 20);
                    newEditText.setLayoutParams(layoutParams);
                    newEditText.setBackgroundResource(R.drawable.border);
                    holder.parentLayout.addView(newEditText);

                    String myValue = sharedPrefs.getString("FIB_" + off_id + "_" + assmt_id + "_" + question.get(0).toString() + "_" + question.get(j).toString(), "");
                    // setText runs before the watcher is attached, so restoring a saved value does
                    // not write it back.
                    if (!myValue.equals(""))
                        newEditText.setText(myValue);
                    int finalJ = j;
                    List finalQuestion = question;
                    newEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Empty text deletes the key, so a cleared field reads as unanswered
                            // instead of storing an empty string.
                            if (!String.valueOf(s).equals("")) {
                                editor.putString("FIB_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString(), String.valueOf(s));
                                editor.commit();
                            } else {
                                editor.remove("FIB_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + finalQuestion.get(finalJ).toString());
                                editor.apply();
                            }
                        }
                    });
                }
            } else if (qType.equals("6") || qType.equals("7")) {
                // A single answer field saved under SQ_ with a fixed suffix of 0, since this type
                // has no option ids to key by.
                EditText editText = new EditText(getContext());
                editText.setPadding(20, 20, 20, 20);
                editText.setBackgroundResource(R.drawable.border);
                holder.parentLayout.addView(editText);
                List finalQuestion = question;
                String myValue = sharedPrefs.getString("SQ_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + "0", "");
                if (!myValue.equals(""))
                    editText.setText(myValue);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!String.valueOf(s).equals("")) {
                            editor.putString("SQ_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + "0", String.valueOf(s));
                            editor.commit();
                        } else {
                            editor.remove("SQ_" + off_id + "_" + assmt_id + "_" + finalQuestion.get(0).toString() + "_" + "0");
                            editor.apply();
                        }
                    }
                });
            }
        }

        // After the loop, question holds the last entry of item, so the question id set here and
        // the timer key come from that entry.
        offeringEntries.setQuestion_id(question.get(0).toString());
        String timer = question.get(0).toString();

        // TIMER_ holds a decimal string. A missing key starts at 0, and count[0] is reset on every
        // call, including rebuilds triggered by notifyDataSetChanged.
        String val_timer = sharedPrefs.getString("TIMER_" + off_id + "_" + assmt_id + "_" + question.get(0).toString(), null);

        if (val_timer == null) {
            count[0] = 0;
        } else
            count[0] = Integer.parseInt(val_timer);

        // One counting thread per adapter, however often the list asks for the row. It ends once
        // the list shows another page's adapter or the activity is gone.
        if (ticker != null) {
            return rowView;
        }
        // The loop re-checks its exit conditions each second. parent must be an AdapterView and
        // context an Activity, or the casts throw on this thread.
        ticker = new Thread() {
            @Override
            public void run() {
                while (((AdapterView<?>) parent).getAdapter() == adapter && !((Activity) context).isDestroyed()) {
                    try {
                        // The thread only sleeps and then posts the increment, so every write to
                        // count[0] happens on the UI thread, the same thread where getView sets
                        // it.
                        Thread.sleep(1000);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                count[0] += 1;
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupt is logged and the loop continues, so only the two exit
                        // conditions end the thread.
                        e.printStackTrace();
                    }
                }
            }
        };
        ticker.start();
        return rowView;
    }

    /**
     * Holds the inflated row's fixed views; parentLayout receives every control built for the
     * questions.
     */
    private static class ViewHolder {
        TextView quiz_question, quiz_question_no, is_multiple;
        LinearLayout parentLayout;
        ImageView question_image;
    }

    /**
     * Reads a local file path. Any failure returns null, and a null compound drawable draws no
     * icon, so a missing file leaves the option text-only.
     */
    public static Drawable LoadImageFromFile(String path) {
        // The inner try closes the stream whether decoding succeeds or throws, and the outer catch
        // turns any failure into null.
        try {
            try (InputStream is = new FileInputStream(path)) {
                return Drawable.createFromStream(is, "src");
            }
        } catch (Exception e) {
            return null;
        }
    }
}
