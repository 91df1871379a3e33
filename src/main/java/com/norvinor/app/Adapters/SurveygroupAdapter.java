/*
 * Builds one list row per survey group, adding one question block per question and choosing the
 * input widgets from the question's type code. Each widget restores its earlier answer from the
 * private "sharedPrefs" store before its listener is attached, then writes every change back at
 * once. Answer keys join a type prefix, the survey id, the question id and either an option id or
 * a fixed suffix such as "_0" or "_text". Because getView reads state only from the preferences,
 * answers survive every rebuild of a row. The "other" text field, the rank arrays and the tap-rank
 * counter are local to one question block and shared only by that block's listeners.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.norvinor.app.Entries.SurveyGroup;
import com.norvinor.app.Entries.SurveyQuestion;
import com.norvinor.app.Entries.SurveyQuestionOption;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SurveygroupAdapter extends ArrayAdapter<SurveyGroup> {
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    Context context;
    /**
     * The same list reference that is passed to the superclass. getView indexes it by position, so
     * it must hold at least getCount() entries, and each group's question list must not be null.
     */
    List<SurveyGroup> item;
    int val;

    /**
     * Only the exact value "Y" shows the group-name header. Any other value leaves the header as
     * the row layout defines it. It must not be null, because equals is called on it.
     */
    String display_group_name;
    public final int[] count = new int[]{0};
    int pageCount;
    private SurveygroupAdapter adapter;

    /**
     * Static, so every instance shares the mode passed to the most recent constructor call.
     */
    private static int mode;

    /**
     * The answer store read and written by every listener in this adapter. Opening the name
     * "sharedPrefs" elsewhere reaches the same answers.
     */
    SharedPreferences sharedPrefs;
    /**
     * Listeners read this field when they fire, not when they are created. A listener built by an
     * earlier getView call therefore writes through whichever editor was assigned last.
     */
    SharedPreferences.Editor editor;
    LinearLayout.LayoutParams params, params1;
    /**
     * Supplies the primary color string that Color.parseColor turns into the background of the
     * tap-ranking refresh button. parseColor throws IllegalArgumentException if that string is not
     * a color it understands.
     */
    LoginManager loginManager;

    /**
     * resourceId goes only to the superclass, because getView inflates its own layouts. The
     * preferences, the editor and the two margin layout params are set up once here and reused by
     * every getView call.
     */
    public SurveygroupAdapter(Context context, int resourceId,
                              List<SurveyGroup> items, int val, int mode, int pageCount,
                              String display_group_name) {
        super(context, resourceId, items);
        item = new ArrayList<SurveyGroup>();

        this.context = context;
        this.item = items;
        this.val = val;
        SurveygroupAdapter.mode = mode;
        this.pageCount = pageCount;
        sharedPrefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // Both param sets use pixel margins of 10 left, 20 top, 10 right and 10 bottom. They
        // differ only in width: full width here and wrap-content for params1.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,20,10,10);
        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(10,20,10,10);

        adapter = this;
        this.display_group_name = display_group_name;

        loginManager = new LoginManager(
                getContext());
    }

    /**
     * Holds the container and the header found in each inflated row. getView sets it as the row
     * tag but builds a fresh row on every call.
     */
    private static class ViewHolder {

        LinearLayout listView;
        TextView survey_group;

    }

    /**
     * Inflates a new row on every call and ignores any recycled convertView. Each call therefore
     * rebuilds all question blocks and attaches new listeners, and earlier answers come back only
     * through the preference reads below.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        convertView = mInflater.inflate(R.layout.row_survey_group_list, parent,
                false);
        holder = new ViewHolder();

        holder.listView = (LinearLayout) convertView.findViewById(R.id.list);
        holder.survey_group = (TextView) convertView.findViewById(R.id.survey_group);

        convertView.setTag(holder);

        // Takes a new editor for this pass. Listeners created here, and those kept from earlier
        // passes, all write through this field.
        editor = sharedPrefs.edit(); // initialize here

        // Every preference key built below starts with this survey id. Answers to the same
        // question id under different surveys therefore never collide.
        String survey_id = item.get(position).getSurvey_id();

        // Without "Y" the header text is never set, so nothing from an earlier group can show in
        // it.
        if (display_group_name.equals("Y")) {
            holder.survey_group.setVisibility(View.VISIBLE);
            holder.survey_group.setText(item.get(position).getGroup_name());
        }

        /*
         * gets the list of ques and ans
         */
        for (int i = 0, j = 1; j <= item.get(position).getQuestions().size(); i++, j++) {

            // Inside the loop, i is the zero-based index into the question list and j is the
            // one-based number shown to the user. For a group of 3 questions the labels read
            // "<hint> 1 of 3" through "<hint> 3 of 3". Each pass inflates one question block that
            // is appended to the row at the end of the pass.
            View survey_question_layout = mInflater.inflate(
                    R.layout.row_survey_questions, parent, false);
            TextView txtTitle = (TextView) survey_question_layout
                    .findViewById(R.id.quiz_question);
            TextView txtQuesNo = (TextView) survey_question_layout
                    .findViewById(R.id.quiz_question_no); // Question no
            TextView isMultiple = (TextView) survey_question_layout
                    .findViewById(R.id.is_multiple); // Multiple Choice
            EditText text_others = (EditText) survey_question_layout
                    .findViewById(R.id.text_others); // Other Text
            LinearLayout questionRow = (LinearLayout) survey_question_layout
                    .findViewById(R.id.quiz_row);

            // Display question no vs total ques
            txtQuesNo.setText(context
                    .getString(R.string.hint_text_discussion)
                    + " "
                    + String.valueOf(j)
                    + " of "
                    + item.get(position).getQuestions().size());

            /*
             * Display Mandatory
             */
            if (item.get(position).getQuestions().get(i).getMandatory()
                    .equals("Y")) {
                // Mandatory questions go through Html.fromHtml so a red asterisk can be appended.
                // Only here is markup in the question text rendered; non-mandatory text is shown
                // as it is.
                txtTitle.setText(Html.fromHtml(item.get(position).getQuestions()
                        .get(i).getQuestion_text() + "<font color=#FF0000> *</font>"));
            } else {
                txtTitle.setText(item.get(position).getQuestions().get(i).getQuestion_text());
            }


            /*
             * Determine ques layout based on the type of question
             * 1, 5 = text, 2 = Single choice, 3 = Drop down, 4 = Multiple choice,
             * 6 = ranking by drop down, 7 = ranking by tap, 8 = rating scale
             */
            String question_type = item.get(position).getQuestions().get(i)
                    .getQuestion_type();

            // This id and the survey id form the middle part of every answer key for the question.
            String question_id = item.get(position).getQuestions().get(i)
                    .getQuestion_id();


            // Single choice. Each option has its own key "qt2_<survey>_<question>_<optionId>",
            // which holds the option id, or the literal "others" for an option described as other
            // or others. The free text is kept in "qt2_<survey>_<question>_text".
            if (question_type.equals("2")) {
                RadioGroup radioGroup = new RadioGroup(getContext());
                List<SurveyQuestionOption> options = item.get(position)
                        .getQuestions().get(i).getOptions();

                for (int j2 = 0; j2 < options.size(); j2++) {
                    final RadioButton radioButton = new RadioButton(getContext());
                    radioButton.setPadding(20, 20, 20, 20);
                    radioButton.setText(options.get(j2).getOption_desc());
                    radioGroup.addView(radioButton);

                    // The checked state is set from the stored value before the change listener is
                    // attached, so restoring an answer does not write it back.
                    String sel_opt = sharedPrefs.getString("qt2_" + survey_id + "_" + question_id + "_" + options.get(j2).getOption_id(), "");
                    if (sel_opt.equals(options.get(j2).getOption_id())) {
                        radioButton.setChecked(true);
                    }
                    // "others" is stored in place of an id when the option's description is other
                    // or others. Restoring it also shows the free-text field and refills it from
                    // the "_text" key.
                    if (sel_opt.equals("others")) {
                        radioButton.setChecked(true);
                        text_others.setVisibility(View.VISIBLE);
                        text_others.setText(sharedPrefs.getString("qt2_" + survey_id + "_" + question_id + "_text", ""));
                    }

                    // Fixed copies of the loop values for the anonymous listener, so each button
                    // writes the key of its own option.
                    final int finalJ2 = j2;
                    final EditText finalText_others = text_others;
                    String finalSurvey_id = survey_id;
                    String finalQuestion_id = question_id;
                    List<SurveyQuestionOption> finalOptions = options;

                    // On any change, this button's key and the shared "_text" key are removed
                    // first, if the option key exists. When the group moves the check to another
                    // button, the old button clears its own entry and the new one writes its own.
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (sharedPrefs.contains("qt2_" + finalSurvey_id + "_" + finalQuestion_id + "_" + finalOptions.get(finalJ2).getOption_id())) {
                                editor.remove("qt2_" + finalSurvey_id + "_" + finalQuestion_id + "_" + finalOptions.get(finalJ2).getOption_id());
                                editor.remove("qt2_" + finalSurvey_id + "_" + finalQuestion_id + "_text");
                                editor.commit();
                            }

                            if (isChecked) {
                                // Locale.ROOT lowercasing makes the match case-insensitive while
                                // keeping the device locale out of it. "Other", "OTHERS" and
                                // "others" all count as the free-text choice.
                                String myString = finalOptions.get(finalJ2).getOption_desc().toLowerCase(Locale.ROOT);
                                if (myString.equals("others") || myString.equals("other")) {
                                    finalText_others.setVisibility(View.VISIBLE);
                                    editor.putString("qt2_" + finalSurvey_id + "_" + finalQuestion_id + "_" + finalOptions.get(finalJ2).getOption_id(), "others");
                                    editor.commit();
                                } else {
                                    // Choosing an ordinary option drops any saved free text and
                                    // hides the field. This keeps "_text" present only while an
                                    // "other" choice is stored.
                                    editor.remove("qt2_" + finalSurvey_id + "_" + finalQuestion_id + "_text");
                                    editor.putString("qt2_" + finalSurvey_id + "_" + finalQuestion_id + "_" + finalOptions.get(finalJ2).getOption_id(), finalOptions.get(finalJ2).getOption_id());
                                    editor.commit();
                                    finalText_others.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }

                // Every edit saves the whole current text. The field's text is restored before
                // this watcher is added, so the restore itself is not saved again.
                text_others.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        editor.putString("qt2_" + survey_id + "_" + question_id + "_text", String.valueOf(editable));
                        editor.commit();
                    }
                });

                // The group is added after all its buttons, so it lays them out together and
                // allows only one of them to be checked.
                questionRow.addView(radioGroup);

            } else if (question_type.equals("4")) {
                // Multiple choice. Every checked option keeps its own
                // "qt4_<survey>_<question>_<optionId>" key, so several answers can be stored at
                // once. An unchecked option simply has no key.
                isMultiple.setVisibility(View.VISIBLE);
                final List<SurveyQuestionOption> options = item.get(position)
                        .getQuestions().get(i).getOptions();
                for (int j2 = 0; j2 < options.size(); j2++) {
                    final CheckBox checkBox = new CheckBox(getContext());
                    checkBox.setPadding(20, 20, 20, 20);
                    checkBox.setText(options.get(j2).getOption_desc());
                    questionRow.addView(checkBox);

                    // The key built with getQuestion_id() here matches the question_id used by the
                    // listener below. Restore and save therefore address the same entry.
                    String sel_opt = sharedPrefs.getString("qt4_" + survey_id + "_" + item.get(position).getQuestions().get(i).getQuestion_id() + "_" + options.get(j2).getOption_id(), "");
                    if (sel_opt.equals(options.get(j2).getOption_id())) {
                        checkBox.setChecked(true);
                    }

                    if (sel_opt.equals("others")) {
                        checkBox.setChecked(true);
                        text_others.setVisibility(View.VISIBLE);
                        text_others.setText(sharedPrefs.getString("qt4_" + survey_id + "_" + question_id + "_text", ""));
                    }

                    final int finalJ2 = j2;
                    final EditText finalText_others1 = text_others;
                    String finalSurvey_id1 = survey_id;
                    String finalQuestion_id1 = question_id;
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unchecking removes only this option's key. Unlike the single-choice
                            // branch, the "_text" key is left as it is.
                            if (sharedPrefs.contains("qt4_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ2).getOption_id())) {
                                editor.remove("qt4_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ2).getOption_id());
                                editor.commit();
                            }

                            if (isChecked) {
                                String myString = options.get(finalJ2).getOption_desc().toLowerCase(Locale.ROOT);
                                if (myString.equals("others") || myString.equals("other")) {
                                    finalText_others1.setVisibility(View.VISIBLE);
                                    editor.putString("qt4_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ2).getOption_id(), "others");
                                    editor.commit();
                                } else {
                                    editor.putString("qt4_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ2).getOption_id(), options.get(finalJ2).getOption_id());
                                    editor.commit();
                                }
                            }
                        }
                    });

                    // This watcher is added once per option. With N options, N watchers sit on the
                    // same field, and each writes the same full text to
                    // "qt4_<survey>_<question>_text".
                    text_others.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            editor.putString("qt4_" + survey_id + "_" + question_id + "_text", String.valueOf(editable));
                            editor.commit();
                        }
                    });
                }

            } else if (question_type.equals("3")) {

                // The array holds one more slot than total_opt, for the placeholder at index 0.
                // With total_opt "3" it becomes ["-Select an option-", d1, d2, d3]. total_opt must
                // parse as an int, and options must hold at least that many entries.
                String[] spinner_list = new String[Integer
                        .parseInt(item.get(position).getQuestions().get(i)
                                .getTotal_opt()) + 1];
                List<SurveyQuestionOption> options = item.get(position)
                        .getQuestions().get(i).getOptions();

                spinner_list[0] = "-Select an option-";

                for (int l = 0; l < Integer.parseInt(item.get(position)
                        .getQuestions().get(i).getTotal_opt()); l++) {
                    // l+1 because spinner position 1 indicates the first value
                    // of the array. Array index starts with 0.
                    spinner_list[l + 1] = options.get(l).getOption_desc();
                }

                Spinner spinner = new Spinner(getContext());
                spinner.setPadding(20, 20, 20, 20);
                spinner.setBackgroundResource(R.drawable.border);
                questionRow.addView(spinner);

                // This local adapter only feeds the spinner. It hides the adapter field of the
                // same name inside this branch.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.simple_spinner_item,
                        spinner_list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                // This key stores the chosen option's description rather than its id, or "others".
                // The description is mapped back to a spinner position through getPosition.
                String sel_opt = sharedPrefs.getString("qt3_" + survey_id + "_" + item.get(position).getQuestions().get(i).getQuestion_id() + "_0", "");
                if (!sel_opt.equals("")) {
                    spinner.setSelection(adapter.getPosition(sel_opt));
                }

                // A stored "others" is not one of the listed descriptions. The scan instead
                // selects the first entry, after the placeholder, whose lowercased description is
                // other or others, and then restores the free text.
                if (sel_opt.equals("others") || sel_opt.equals("other")) {
                    for (int l = 1; l < spinner_list.length; l++) {
                        String desc = spinner_list[l].toLowerCase(Locale.ROOT);
                        if (desc.equals("others") || desc.equals("other")) {
                            spinner.setSelection(l);
                            break;
                        }
                    }
                    text_others.setVisibility(View.VISIBLE);
                    text_others.setText(sharedPrefs.getString("qt3_" + survey_id + "_" + question_id + "_text", ""));
                }

                final EditText finalText_others2 = text_others;
                String finalSurvey_id2 = survey_id;
                String finalQuestion_id2 = question_id;
                // Spinner position p maps to options[p-1] because of the placeholder shift.
                // Position 0 changes nothing, so the last stored answer stays in place.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                        if (pos != 0) {
                            String myString = options.get(pos - 1).getOption_desc().toLowerCase(Locale.ROOT);

                            if (myString.equals("others") || myString.equals("other")) {
                                finalText_others2.setVisibility(View.VISIBLE);
                                // The literal "others" is stored instead of the description. The
                                // restore step above relies on this to find the entry again and
                                // show the free-text field.
                                editor.putString("qt3_" + finalSurvey_id2 + "_" + finalQuestion_id2 + "_0", "others");
                                editor.commit();
                            } else {
                                // Choosing a listed option discards any saved free text before it
                                // stores the description. Only the key for this question's "other"
                                // text is affected.
                                editor.remove("qt3_" + finalSurvey_id2 + "_" + finalQuestion_id2 + "_text");
                                editor.putString("qt3_" + finalSurvey_id2 + "_" + finalQuestion_id2 + "_0", options.get(pos - 1).getOption_desc());
                                editor.commit();
                                finalText_others2.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                String finalSurvey_id3 = survey_id;
                String finalQuestion_id3 = question_id;
                // Saves the free text on every edit, under the same "qt3_<survey>_<question>_text"
                // key the restore step reads.
                text_others.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        editor.putString("qt3_" + finalSurvey_id3 + "_" + finalQuestion_id3 + "_text", String.valueOf(editable));
                        editor.commit();
                    }
                });

            } else if (question_type.equals("1")
                    || question_type.equals("5")) {

                // Text answer, for type 1 or 5. Both types share the key
                // "qt15_<survey>_<question>_0".
                final String finalQuestion_id7 = question_id;

                EditText input_ans = new EditText(getContext());
                input_ans.setPadding(20, 20, 20, 20);
                questionRow.addView(input_ans);

                // max_char must parse as an int. The LengthFilter then caps typed and pasted input
                // at that many characters.
                int max_char = Integer.parseInt(item.get(position).getQuestions().get(i).getMax_char());

                input_ans.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(max_char)
                });

                // The text is restored before the watcher is attached, so loading a saved answer
                // does not trigger a write.
                String sel_opt = sharedPrefs.getString("qt15_" + survey_id + "_" + finalQuestion_id7 + "_0", "");
                if (!sel_opt.equals("")) {
                    input_ans.setText(sel_opt);
                }

                String finalSurvey_id = survey_id;
                input_ans.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // A non-empty field saves its text with commit. Clearing the field removes
                        // the key with apply, which writes asynchronously, so an empty answer is
                        // never stored.
                        if (!String.valueOf(editable).equals("")) {
                            editor.putString("qt15_" + finalSurvey_id + "_" + finalQuestion_id7 + "_0", String.valueOf(editable));
                            editor.commit();
                        } else {
                            editor.remove("qt15_" + finalSurvey_id + "_" + finalQuestion_id7 + "_0");
                            editor.apply();
                        }
                    }
                });

            } else if (question_type.equals("6")) {
                // Ranking by dropdown. Each option gets a row with a spinner of ranks 1..total_opt
                // next to its description, and the chosen rank text is stored under
                // "qt6_<survey>_<question>_<optionId>".
                final List<SurveyQuestionOption> options = item.get(position)
                        .getQuestions().get(i).getOptions();

                TableLayout tableLayout = new TableLayout(context);
                // One slot per option holds the spinner position it currently has, which equals
                // its rank, with 0 meaning none. Its length is total_opt, so options.size() must
                // not exceed total_opt.
                final int[] selectedPositions = new int[Integer.parseInt(item.get(position).getQuestions().get(i).getTotal_opt())];

                for (int j6 = 0; j6 < options.size(); j6++) {
                    TableRow row = new TableRow(context);
                    row.setPadding(0, 0, 0, 20);

                    // Every row gets the same list: a placeholder followed by "1".."total_opt".
                    // For total_opt 3 that is ["-Select an option-", "1", "2", "3"].
                    String[] spinner_list = new String[Integer
                            .parseInt(item.get(position).getQuestions().get(i)
                                    .getTotal_opt()) + 1];

                    spinner_list[0] = "-Select an option-";

                    int k;
                    for (k = 0; k < Integer.parseInt(item.get(position)
                            .getQuestions().get(i).getTotal_opt()); k++) {
                        spinner_list[k + 1] = String.valueOf(k + 1);
                    }

                    Spinner spinner = new Spinner(getContext());
                    spinner.setPadding(20, 20, 20, 20);
                    spinner.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    spinner.setBackgroundResource(R.drawable.border);

                    //Creating the ArrayAdapter instance having the rank list
                    ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinner_list);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Setting the ArrayAdapter data on the Spinner
                    spinner.setAdapter(aa);

                    row.addView(spinner);

                    final TextView choice = new TextView(getContext());
                    choice.setPadding(20, 20, 20, 20);
                    choice.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    choice.setText(options.get(j6).getOption_desc());
                    choice.setBackgroundResource(R.drawable.border);
                    row.addView(choice);

                    // The stored value is the rank text, so getPosition turns it back into its
                    // spinner index. The selection is set before the listener is attached.
                    String sel_opt = sharedPrefs.getString("qt6_" + survey_id + "_" + question_id + "_" + options.get(j6).getOption_id(), "");
                    if (!sel_opt.equals("")) {
                        spinner.setSelection(aa.getPosition(sel_opt));
                    }

                    final int finalJ1 = j6;
                    final Spinner finalSpinner = spinner;
                    String finalSurvey_id1 = survey_id;
                    String finalQuestion_id1 = question_id;
                    final int[] finalKs = selectedPositions;
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                            // Before any new choice is checked, this option's saved rank and its
                            // slot in the shared array are both cleared. A row re-choosing its own
                            // rank therefore never counts as a duplicate.
                            if (sharedPrefs.contains("qt6_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ1).getOption_id())) {
                                editor.remove("qt6_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ1).getOption_id());
                                editor.commit();
                            }
                            finalKs[finalJ1] = 0;

                            // Prevents giving the same rank to more than one option
                            if (pos != 0) {

                                // The same rank cannot go to two options. With slots [2,0,0],
                                // picking 2 in row 1 finds a match, shows the toast and resets the
                                // row to the placeholder. Picking 3 instead gives [2,3,0] and
                                // stores "3".
                                int count = 0;
                                for (int k = 0; k < finalKs.length; k++) {
                                    if (finalKs[k] == pos) {
                                        count = 1;
                                    }
                                }
                                if (count == 1) {
                                    Toast.makeText(getContext(), R.string.label_answer_another, Toast.LENGTH_SHORT).show();
                                    finalSpinner.setSelection(0);
                                } else {
                                    finalKs[finalJ1] = pos;
                                    // The stored string is the spinner item at pos, which is the
                                    // rank as text ("3" for position 3). This is the value
                                    // getPosition looks up on restore.
                                    editor.putString("qt6_" + finalSurvey_id1 + "_" + finalQuestion_id1 + "_" + options.get(finalJ1).getOption_id(), (String) finalSpinner.getItemAtPosition(pos));
                                    editor.commit();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

                    tableLayout.addView(row);
                }

                questionRow.addView(tableLayout);
            } else if (question_type.equals("7")) {
                // Ranking by tap. Each tap on an empty rank field gives it the next rank number. A
                // refresh button clears every rank of this question, and max_rank limits how many
                // options can be ranked.
                final List<SurveyQuestionOption> options = item.get(position)
                        .getQuestions().get(i).getOptions();

                LinearLayout.LayoutParams refresh_btn = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                refresh_btn.gravity = Gravity.RIGHT;

                MaterialButton refresh = new MaterialButton(context);
                refresh.setLayoutParams(refresh_btn);
                refresh.setText(context.getString(R.string.label_refresh));
                refresh.setTextColor(context.getResources().getColor(R.color.white));
                refresh.setAllCaps(false);
                refresh.setTextSize(14);
                refresh.setPadding(30, 0, 30, 0);
                refresh.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));

                questionRow.addView(refresh);

                TableLayout tableLayout = new TableLayout(context);

                // Counts the ranks given so far in this question. This local array hides the field
                // of the same name and is shared by the row listeners and the refresh button.
                final int[] count = new int[]{0};
                // Collects every rank field of this question, so reaching max_rank can disable all
                // of them and refresh can clear all of them.
                final ArrayList<EditText> optionTexts = new ArrayList<>();

                for (int j7 = 0; j7 < options.size(); j7++) {
                    TableRow row = new TableRow(context);
                    row.setPadding(0, 0, 0, 20);

                    final EditText choice_rank = new EditText(getContext());
                    choice_rank.setPadding(20, 20, 20, 20);
                    choice_rank.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    choice_rank.setBackgroundResource(R.drawable.border);
                    // Not focusable, so a tap fires the click listener instead of opening the
                    // keyboard for editing.
                    choice_rank.setFocusable(false);
                    optionTexts.add(choice_rank);
                    row.addView(choice_rank);

                    TextView choice = new TextView(getContext());
                    choice.setPadding(20, 20, 20, 20);
                    choice.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    choice.setBackgroundResource(R.drawable.border);
                    choice.setText(options.get(j7).getOption_desc());
                    row.addView(choice);

                    // Each saved rank is shown, its field disabled and the counter increased. Once
                    // the counter equals max_rank, the fields built so far are disabled. The check
                    // after the loop covers the rows built later.
                    String sel_opt = sharedPrefs.getString("qt7_" + survey_id + "_" + question_id + "_" + options.get(j7).getOption_id(), "");

                    if (!sel_opt.equals("")) {
                        choice_rank.setText(sel_opt);
                        choice_rank.setEnabled(false);
                        count[0]++;
                        if (Integer.parseInt(item.get(position).getQuestions().get(i).getMax_rank()) == count[0]) {
                            for (int m = 0; m < optionTexts.size(); m++) {
                                optionTexts.get(m).setEnabled(false);
                            }
                        }
                        choice_rank.setTextColor(Color.BLACK);
                    }

                    final int finalI = i;
                    final int finalJ = j7;
                    final String finalQuestion_id = question_id;
                    final String finalSurvey_id = survey_id;
                    final ArrayList<EditText> finalOptionTexts1 = optionTexts;
                    final int[] finalCount = count;
                    choice_rank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The counter goes up before the comparison, so the number shown is
                            // the new count. With max_rank 3, three taps show "1", "2" and "3".
                            // The third tap takes the equality branch and disables every rank
                            // field, including those still empty.
                            ++finalCount[0];
                            if (Integer.parseInt(item.get(position).getQuestions().get(finalI).getMax_rank()) > finalCount[0]) {
                                choice_rank.setText(String.valueOf(finalCount[0]));
                                choice_rank.setEnabled(false);
                                choice_rank.setTextColor(Color.BLACK);
                                String val = choice_rank.getText().toString();
                                if (val != "") {
                                    editor.putString("qt7_" + finalSurvey_id + "_" + finalQuestion_id + "_" + options.get(finalJ).getOption_id(), String.valueOf(finalCount[0]));
                                    editor.commit();
                                }
                            } else if (Integer.parseInt(item.get(position).getQuestions().get(finalI).getMax_rank()) == finalCount[0]) {
                                choice_rank.setText(String.valueOf(finalCount[0]));
                                for (int n = 0; n < finalOptionTexts1.size(); n++) {
                                    finalOptionTexts1.get(n).setEnabled(false);
                                }
                                choice_rank.setTextColor(Color.BLACK);
                                String val = choice_rank.getText().toString();
                                if (val != "") {
                                    editor.putString("qt7_" + finalSurvey_id + "_" + finalQuestion_id + "_" + options.get(finalJ).getOption_id(), String.valueOf(finalCount[0]));
                                    editor.commit();
                                }
                            }
                        }
                    });
                    tableLayout.addView(row);

                }

                // Repeats the max_rank check once all rows exist. Saved answers that reached the
                // limit early would otherwise leave later rows enabled.
                if (Integer.parseInt(item.get(position).getQuestions().get(i).getMax_rank()) == count[0]) {
                    for (int m = 0; m < optionTexts.size(); m++) {
                        optionTexts.get(m).setEnabled(false);
                    }
                }

                final ArrayList<EditText> finalOptionTexts = optionTexts;
                final int[] finalCount1 = count;
                final String finalSurvey_id3 = survey_id;
                final String finalQuestion_id3 = question_id;
                // Clears and re-enables every rank field, resets the counter and deletes all keys
                // that start with "qt7_<survey>_<question>_". The trailing underscore keeps
                // question "1" from matching keys of question "12". Keys are gathered first and
                // removed afterwards, with a single commit at the end.
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int l = 0; l < finalOptionTexts.size(); l++) {
                            finalOptionTexts.get(l).setText("");
                            finalOptionTexts.get(l).setEnabled(true);
                        }
                        finalCount1[0] = 0;
                        Map<String, ?> sharedPreferencesMap = sharedPrefs.getAll();
                        Set<String> keysToRemove = new HashSet<>();
                        for (String key : sharedPreferencesMap.keySet()) {
                            if (key.startsWith("qt7_" + finalSurvey_id3 + "_" + finalQuestion_id3 + "_")) {
                                keysToRemove.add(key);
                            }
                        }
                        for (String keyToRemove : keysToRemove) {
                            editor.remove(keyToRemove);
                        }
                        editor.commit();
                    }
                });

                questionRow.addView(tableLayout);

            } else if (question_type.equals("8")) {
                // Rating scale. A seek bar runs from 0 to total_opt, with one numeric label under
                // each step. The value is stored under "qt8_<survey>_<question>_0".
                final List<SurveyQuestionOption> options = item.get(position)
                        .getQuestions().get(i).getOptions();

                LinearLayout rating_timeline = new LinearLayout(getContext());
                rating_timeline.setOrientation(LinearLayout.HORIZONTAL);
                rating_timeline.setPadding(0, 10, 0, 0);

                LayoutInflater inflater = LayoutInflater.from(getContext());

                // Inflated without a parent, so the seek bar takes its look from
                // R.layout.base_seek and its layout params from the question row it is added to.
                final SeekBar seekBar = (SeekBar) inflater.inflate(R.layout.base_seek, null);
                seekBar.setMax(Integer.parseInt(item.get(position).getQuestions().get(i).getTotal_opt()));
                seekBar.setProgress(0);
                int total = Integer.parseInt(item.get(position).getQuestions().get(i).getTotal_opt());

                // The loop includes both ends, so total_opt 5 gives six labels, "0" through "5",
                // one for each seek bar step.
                for (int o = 0; o <= total; o++) {
                    TextView text = new TextView(getContext());
                    text.setText(String.valueOf(o));
                    text.setPadding(20, 0, 20, 0);
                    text.setTextColor(context.getResources().getColor(R.color.orange_700));
                    text.setTextSize(16);
                    rating_timeline.addView(text);

                    LinearLayout.LayoutParams params;
                    // The last label gets weight 0 and every earlier label weight 1. The spare
                    // width is split among the earlier labels, and the last one keeps its natural
                    // width at the right end.
                    if (o == total) {
                        params = getLayoutParams(0f);
                    } else {
                        params = getLayoutParams(1f);
                    }

                    text.setLayoutParams(params);
                }

                questionRow.addView(seekBar);
                questionRow.addView(rating_timeline);

                // The saved value is parsed back to an int and applied before the listener is
                // attached, so restoring does not rewrite it.
                String sel_opt = sharedPrefs.getString("qt8_" + survey_id + "_" + question_id + "_0", "");
                if (!sel_opt.equals("")) {
                    seekBar.setProgress(Integer.parseInt(sel_opt));
                }

                String finalSurvey_id3 = survey_id;
                String finalQuestion_id3 = question_id;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Progress 0 counts as no answer and removes the key. Any other value is
                        // stored as its decimal text, for example "4".
                        if (i == 0) {
                            editor.remove("qt8_" + finalSurvey_id3 + "_" + finalQuestion_id3 + "_0");
                            editor.commit();
                        } else {
                            editor.putString("qt8_" + finalSurvey_id3 + "_" + finalQuestion_id3 + "_0", String.valueOf(i));
                            editor.commit();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
            // Each finished question block is appended to the group's container in question order.
            holder.listView.addView(survey_question_layout);
        }
        return convertView;
    }

    /**
     * Wrap-content params with weight f. The rating labels use weight 1 to take a share of the
     * spare width and weight 0 to stay at their natural width.
     */
    LinearLayout.LayoutParams getLayoutParams(float f) {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, f);
    }
}
