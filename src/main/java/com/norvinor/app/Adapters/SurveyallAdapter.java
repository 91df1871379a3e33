/*
 * Shows each survey question as a list row and saves the user's answers in the app-private
 * "sharedPrefs" preferences file as they are entered. getView inflates a fresh row, fills in the
 * number and question text, then branches on the question type string to build radio buttons,
 * check boxes, a dropdown, a text field, a table of rank dropdowns, a tap-to-rank table or a
 * slider. Each control first restores its state from keys shaped like
 * "qt<type>_<survey_id>_<question_id>_<suffix>". It then attaches a listener that writes back to
 * the same key through the shared editor. The radio, check box and dropdown types also reveal the
 * row's extra text field when an option described as "other" or "others" is chosen, and store its
 * content under the "_text" suffix.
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
import com.norvinor.app.Entries.SurveyQuestion;
import com.norvinor.app.Entries.SurveyQuestionOption;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SurveyallAdapter extends ArrayAdapter<SurveyQuestion> {
    Context context;
    /**
     * Because the list is static, every instance shares it, and each constructor call replaces it
     * with that adapter's items.
     */
    static List<SurveyQuestion> item = new ArrayList<>();
    LinearLayout.LayoutParams params, params1;
    int pageCount;
    public final int[] count = {0};
    /**
     * Listeners from all rows write through the editor field, so whichever editor is in the field
     * when a listener fires is the one used.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    private List<SurveyQuestion> survey_qus;
    String survey_id;
    private SurveyallAdapter adapter;
    LoginManager loginManager;

    /**
     * The same items list goes to the base ArrayAdapter and to both fields, so getItem(position)
     * reads from it. survey_id is built into every preference key, so answers to different surveys
     * sharing one file never collide.
     */
    public SurveyallAdapter(Context context, int resource, List<SurveyQuestion> items, String survey_id) {
        super(context, resource, items);
        this.context = context;
        this.item = items;
        this.survey_id = survey_id;
        this.survey_qus = items;
        // Answers are kept in the private preferences file named "sharedPrefs", so they outlast
        // the adapter and the row views built from it.
        sharedPrefs = context.getSharedPreferences(
                "sharedPrefs", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 20, 10, 10);
        params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(10, 20, 10, 10);
        adapter = this;
        // The LoginManager supplies the primary color string used for the type 7 refresh button.
        loginManager = new LoginManager(getContext());
    }

    /**
     * Delegates to ArrayAdapter, so the count is the size of the list given to the constructor.
     */
    @Override
    public int getCount() {

        return super.getCount();
    }

    /**
     * ArrayAdapter returns the position itself as the id.
     */
    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Each call inflates a new row instead of reusing the recycled view. The answer controls
        // are appended to parentLayout further down, so a reused row would still hold the previous
        // question's controls.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_survey_questions, parent, false);
        // view lookup cache stored in tag
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.quiz_question = convertView.findViewById(R.id.quiz_question);
        viewHolder.quiz_question_no = convertView.findViewById(R.id.quiz_question_no);
        viewHolder.is_multiple = convertView.findViewById(R.id.is_multiple);
        viewHolder.parentLayout = convertView.findViewById(R.id.quiz_row);
        viewHolder.text_others = convertView.findViewById(R.id.text_others);
        convertView.setTag(viewHolder);
        SurveyQuestion all_quiz = getItem(position);
        // A new editor is fetched for every row. The listeners read the editor field only when
        // they fire, so they use the most recently fetched editor.
        editor = sharedPrefs.edit();

        // The question number is 1-based, so position 0 shows the hint label followed by "1".
        viewHolder.quiz_question_no.setText(context.getString(R.string.hint_text_discussion) + " " + (position + 1));
        String ques_id = all_quiz.getQuestion_id();
        // Only the exact flag "Y" marks a question as mandatory. Html.fromHtml turns the font tag
        // into a red span, which means the question text itself is also parsed as HTML.
        if (all_quiz.getMandatory().equals("Y")) {
            String full = (all_quiz.getQuestion_text() + "<font color=#FF0000> *</font>");
            viewHolder.quiz_question.setText(Html.fromHtml(full));
        } else {
            viewHolder.quiz_question.setText((all_quiz.getQuestion_text()));
        }

        // The type code selects the controls: "2" radio, "4" check boxes, "3" dropdown, "1" and
        // "5" text, "6" rank dropdowns, "7" tap ranking, "8" slider. Any other code leaves the row
        // with only the question.
        String question_type = all_quiz.getQuestion_type();
        if (question_type.equals("2")) {
            List<SurveyQuestionOption> sqo = all_quiz.getOptions();
            RadioGroup rg = new RadioGroup(getContext());

            for (int j = 0; j < sqo.size(); j++) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setPadding(20, 20, 20, 20);
                radioButton.setText(sqo.get(j).getOption_desc());

                rg.addView(radioButton);
                // There is one key per option. Its value is the option id for a plain choice, or
                // the marker "others" for an other-type choice. For example, survey "S1", question
                // "Q3", option "7" gives the key qt2_S1_Q3_7 with the value "7".
                String getpref = sharedPrefs.getString("qt2_" + survey_id + "_" + ques_id + "_" + sqo.get(j).getOption_id(), "");
                if (getpref.equals(sqo.get(j).getOption_id())) {
                    radioButton.setChecked(true);
                }
                // A stored "others" marker also re-opens the extra text field and fills it with
                // the saved "_text" answer.
                if (getpref.equals("others")) {
                    radioButton.setChecked(true);
                    viewHolder.text_others.setVisibility(View.VISIBLE);
                    String otherpref = sharedPrefs.getString("qt2_" + survey_id + "_" + ques_id + "_text", "");
                    viewHolder.text_others.setText(otherpref);
                }
                int finalJ = j;
                // When the group moves the check from one button to another, both buttons report
                // here. The unchecked one clears its key, and the checked one writes its own.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Any stored value for this option is removed first, together with the
                        // typed other text. An uncheck therefore leaves nothing behind, and a
                        // check starts from an empty key.
                        if (sharedPrefs.contains("qt2_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ).getOption_id())) {
                            editor.remove("qt2_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ).getOption_id());
                            editor.remove("qt2_" + survey_id + "_" + ques_id + "_text");
                            editor.commit();
                        }
                        if (b == true) {
                            // Matching uses the lower-cased description, so "Other" and "OTHERS"
                            // both count. Such an option stores the marker "others" rather than
                            // its id, and that marker is what the restore code above looks for.
                            String answer = sqo.get(finalJ).getOption_desc().toLowerCase(Locale.ROOT);
                            if (answer.equals("others") || answer.equals("other")) {
                                viewHolder.text_others.setVisibility(View.VISIBLE);
                                editor.putString("qt2_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ).getOption_id(), "others");
                                editor.commit();


                            } else {
                                // Choosing a plain option drops any typed other text and hides the
                                // field, so no other answer stays attached to a plain choice.
                                editor.remove("qt2_" + survey_id + "_" + ques_id + "_text");
                                editor.putString("qt2_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ).getOption_id(), sqo.get(finalJ).getOption_id());
                                editor.commit();
                                viewHolder.text_others.setVisibility(View.GONE);
                            }

                        }
                    }
                });

            }

            // The watcher is added after the restore loop, so the setText there does not write the
            // restored text back. Every edit after that overwrites the single "_text" key.
            viewHolder.text_others.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    editor.putString("qt2_" + survey_id + "_" + ques_id + "_text", String.valueOf(s));
                    editor.commit();
                }

            });

            // The group is attached only after all buttons are added, so they share one exclusive
            // selection.
            viewHolder.parentLayout.addView(rg);


        } else if (question_type.equals("4")) {
            // This label tells the user that several options may be picked.
            viewHolder.is_multiple.setVisibility(View.VISIBLE);
            List<SurveyQuestionOption> sqo = all_quiz.getOptions();
            CompoundButton.OnCheckedChangeListener checkListener;

            for (int j = 0; j < sqo.size(); j++) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setPadding(20, 20, 20, 20);
                checkBox.setText(sqo.get(j).getOption_desc());
                // The check boxes are added straight to the row with no group, so each can be
                // checked on its own and keeps its own key.
                viewHolder.parentLayout.addView(checkBox);
                // The key and value follow the radio scheme under the "qt4_" prefix: the option id
                // for a plain option, or "others" for an other option.
                String getpref = sharedPrefs.getString("qt4_" + survey_id + "_" + all_quiz.getQuestion_id() + "_" + sqo.get(j).getOption_id(), "");
                if (getpref.equals(sqo.get(j).getOption_id())) {
                    checkBox.setChecked(true);
                }
                if (getpref.equals("others")) {
                    checkBox.setChecked(true);
                    viewHolder.text_others.setVisibility(View.VISIBLE);
                    String otherpref = sharedPrefs.getString("qt4_" + survey_id + "_" + ques_id + "_text", "");
                    viewHolder.text_others.setText(otherpref);
                }
                SurveyQuestion list_qu = all_quiz;
                int finalJ1 = j;

                // Only this option's key is removed and rewritten, so the other checked options
                // keep their stored answers.
                checkBox.setOnCheckedChangeListener(checkListener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Unchecking leaves the "_text" key in place.
                                if (sharedPrefs.contains("qt4_" + survey_id + "_" + list_qu.getQuestion_id() + "_" + sqo.get(finalJ1).getOption_id())) {
                                    editor.remove("qt4_" + survey_id + "_" + list_qu.getQuestion_id() + "_" + sqo.get(finalJ1).getOption_id());
                                    editor.commit();
                                }

                                if (b == true) {
                                    String answer = sqo.get(finalJ1).getOption_desc().toLowerCase(Locale.ROOT);
                                    if (answer.equals("others") || answer.equals("other")) {
                                        viewHolder.text_others.setVisibility(View.VISIBLE);
                                        editor.putString("qt4_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ1).getOption_id(), "others");
                                        editor.commit();


                                    } else {
                                        editor.putString("qt4_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ1).getOption_id(), sqo.get(finalJ1).getOption_id());
                                        editor.commit();
                                    }

                                }

                            }
                        }
                );

                // This runs once per option, so the field ends up with one watcher for each
                // option. All of them write the same value to the same "_text" key.
                viewHolder.text_others.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        editor.putString("qt4_" + survey_id + "_" + ques_id + "_text", String.valueOf(s));
                        editor.commit();
                    }

                });
            }
        } else if (question_type.equals("3")) {

            // Entry 0 is a placeholder, so the array is one longer than total_opt. total_opt must
            // parse as an integer and must not exceed the number of options. For example, "3"
            // gives the placeholder followed by the first three descriptions.
            String[] spinnerData = new String[Integer.parseInt(all_quiz.getTotal_opt()) + 1];
            List<SurveyQuestionOption> sqo = all_quiz.getOptions();
            spinnerData[0] = "-Select an option-";
            for (int j = 0; j < Integer.parseInt(all_quiz.getTotal_opt()); j++) {
                spinnerData[j + 1] = sqo.get(j).getOption_desc();

            }
            Spinner spinAnswer = new Spinner(getContext());
            spinAnswer.setBackgroundResource(R.drawable.border);
            spinAnswer.setPadding(20, 20, 20, 20);
            viewHolder.parentLayout.addView(spinAnswer);
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, spinnerData);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinAnswer.setAdapter(spinnerArrayAdapter);
            // The dropdown has a single key with suffix 0. It holds the chosen option's
            // description rather than its id, so getPosition finds the entry by its text.
            String getpref = sharedPrefs.getString("qt3_" + survey_id + "_" + ques_id + "_" + 0, "");
            if (!getpref.equals("")) {
                int spinnerPosition = spinnerArrayAdapter.getPosition(getpref);
                spinAnswer.setSelection(spinnerPosition);
            }
            // The marker "others" is looked up by scanning the descriptions for an other-type
            // option. The index is shifted by one to skip the placeholder.
            if (getpref.equals("others")) {
                for (int j = 0; j < Integer.parseInt(all_quiz.getTotal_opt()); j++) {
                    String desc = sqo.get(j).getOption_desc().toLowerCase(Locale.ROOT);
                    if (desc.equals("others") || desc.equals("other")) {
                        spinAnswer.setSelection(j + 1);
                        break;
                    }
                }
                viewHolder.text_others.setVisibility(View.VISIBLE);
                String otherpref = sharedPrefs.getString("qt3_" + survey_id + "_" + ques_id + "_text", "");
                viewHolder.text_others.setText(otherpref);
            }
            spinAnswer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is the placeholder and is ignored, so selecting it again leaves
                    // the stored answer as it was.
                    if (position != 0) {

                        // Subtracting one maps the dropdown position back to the option index. For
                        // example, position 2 is sqo.get(1).
                        if (sqo.get(position - 1).getOption_desc().toLowerCase(Locale.ROOT).equals("others") || sqo.get(position - 1).getOption_desc().toLowerCase(Locale.ROOT).equals("other")) {
                            viewHolder.text_others.setVisibility(View.VISIBLE);
                            editor.putString("qt3_" + survey_id + "_" + ques_id + "_" + 0, "others");
                            editor.commit();


                        } else {
                            // A plain choice stores its description and discards any typed other
                            // text, matching how the restore above looks the value up.
                            editor.remove("qt3_" + survey_id + "_" + ques_id + "_text");
                            editor.putString("qt3_" + survey_id + "_" + ques_id + "_" + 0, sqo.get(position - 1).getOption_desc());
                            editor.commit();
                            viewHolder.text_others.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The watcher is added after the restore, so restoring the other text does not trigger
            // a write.
            viewHolder.text_others.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    editor.putString("qt3_" + survey_id + "_" + ques_id + "_text", String.valueOf(s));
                    editor.commit();
                }

            });

        } else if (question_type.equals("1") || question_type.equals("5")) {
            // Types "1" and "5" share one text field and the "qt15_" key prefix, with suffix 0.
            SurveyQuestion list_qu = all_quiz;
            EditText editText = new EditText(getContext());
            editText.setPadding(20, 20, 20, 20);
            viewHolder.parentLayout.addView(editText);
            // max_char must parse as an integer. The LengthFilter then caps both typed text and
            // restored text at that many characters.
            int m = Integer.parseInt(list_qu.getMax_char());
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(m);
            editText.setFilters(FilterArray);
            String get15pref = sharedPrefs.getString("qt15_" + survey_id + "_" + ques_id + "_" + 0, "");
            if (!get15pref.equals("")) {
                editText.setText(get15pref);

            }
            // The watcher is registered after the restore, so setting the saved text does not
            // write it back.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the field removes the key instead of storing an empty string, so a
                    // cleared answer reads back as absent.
                    if (!String.valueOf(s).equals("")) {
                        editor.putString("qt15_" + survey_id + "_" + list_qu.getQuestion_id() + "_" + 0, String.valueOf(s));
                        editor.commit();
                    } else {
                        editor.remove("qt15_" + survey_id + "_" + list_qu.getQuestion_id() + "_" + 0);
                        editor.apply();
                    }
                }

            });
        } else if (question_type.equals("6")) {
            // Each option gets a table row that pairs a dropdown of ranks 1 to total_opt with the
            // option's description.
            List<SurveyQuestionOption> sqo = all_quiz.getOptions();
            TableLayout tableLayout = new TableLayout(context);
            // selectedid holds the rank position chosen for each option, with 0 meaning none. It
            // is shared by every row listener of this question and indexed by option position, so
            // total_opt must be at least the option count.
            final int[] selectedid = new int[Integer.parseInt(all_quiz.getTotal_opt())];

            for (int j = 0; j < sqo.size(); j++) {
                TableRow tableRow = new TableRow(context);
                tableRow.setPadding(0, 0, 0, 20);

                // The position of a rank in this array equals its number. For example, total_opt
                // "3" gives the placeholder, "1", "2", "3", so rank 2 sits at position 2.
                String[] spinnerData = new String[Integer.parseInt(all_quiz.getTotal_opt()) + 1];
                spinnerData[0] = "-Select an option-";
                for (int k = 0; k < Integer.parseInt(all_quiz.getTotal_opt()); k++) {
                    spinnerData[k + 1] = String.valueOf(k + 1);
                }

                Spinner spinAnswer = new Spinner(getContext());
                spinAnswer.setPadding(20, 20, 20, 20);
                spinAnswer.setLayoutParams(new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
                spinAnswer.setBackgroundResource(R.drawable.border);
                ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, spinnerData);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinAnswer.setAdapter(spinnerArrayAdapter);
                tableRow.addView(spinAnswer);

                TextView textView = new TextView(getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setLayoutParams(new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
                textView.setText(sqo.get(j).getOption_desc());
                textView.setBackgroundResource(R.drawable.border);
                tableRow.addView(textView);

                // The stored value is the rank text, for example "2", which getPosition maps back
                // to position 2.
                String getpref = sharedPrefs.getString("qt6_" + survey_id + "_" + ques_id + "_" + sqo.get(j).getOption_id(), "");
                if (!getpref.equals("")) {
                    int spinnerPosition = spinnerArrayAdapter.getPosition(getpref);
                    spinAnswer.setSelection(spinnerPosition);
                }
                int finalJ2 = j;
                AdapterView.OnItemSelectedListener spinnerListener;

                spinAnswer.setOnItemSelectedListener(spinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The option's old rank is cleared from both the preferences and
                        // selectedid before the new choice is checked, so its own previous rank
                        // never counts as taken.
                        if (sharedPrefs.contains("qt6_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ2).getOption_id())) {
                            editor.remove("qt6_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ2).getOption_id());
                            editor.commit();
                        }
                        selectedid[finalJ2] = 0;
                        if (position != 0) {
                            // a rank may only be given to one option
                            boolean alreadyChecked = false;
                            // A position already held by another option is refused. A toast is
                            // shown and the spinner goes back to the placeholder.
                            for (int k = 0; k < selectedid.length; k++) {
                                // For example, if option 0 holds rank 2, then selectedid[0] is 2,
                                // and option 1 choosing position 2 is refused. Resetting to
                                // position 0 fires this listener again, and that call only clears
                                // option 1's slot.
                                if (selectedid[k] == position) {
                                    alreadyChecked = true;
                                }
                            }
                            if (alreadyChecked == true) {
                                Toast.makeText(getContext(), R.string.label_answer_another, Toast.LENGTH_SHORT).show();
                                spinAnswer.setSelection(0);
                            } else {
                                selectedid[finalJ2] = position;

                                // The rank's text is stored, for example "3", which is what the
                                // restore above searches for.
                                editor.putString("qt6_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ2).getOption_id(), (String) spinAnswer.getItemAtPosition(position));
                                editor.commit();
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                tableLayout.addView(tableRow);
            }
            viewHolder.parentLayout.addView(tableLayout);

        } else if (question_type.equals("7")) {
            // Each tap on an option's field assigns the next rank number until max_rank ranks are
            // given. The button above the table clears all ranks of this question.
            List<SurveyQuestionOption> sqo = all_quiz.getOptions();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            MaterialButton button = new MaterialButton(context);
            button.setLayoutParams(layoutParams);
            button.setText(context.getString(R.string.label_refresh));
            button.setTextColor(context.getResources().getColor(R.color.white));
            button.setAllCaps(false);
            button.setTextSize(14f);
            button.setPadding(30, 0, 30, 0);
            // Color.parseColor throws IllegalArgumentException when the primary color string is
            // not a valid color.
            button.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            viewHolder.parentLayout.addView(button);

            TableLayout tableLayout = new TableLayout(context);

            // counter holds the number of ranks handed out so far and starts at 0. It is a
            // one-element array so the anonymous listeners can change it.
            final int[] counter = {1};
            counter[0] = 0;
            ArrayList<EditText> texts = new ArrayList<>();
            for (int j = 0; j < sqo.size(); j++) {
                TableRow tableRow = new TableRow(context);
                tableRow.setPadding(0, 0, 0, 20);
                final EditText editText = new EditText(getContext());
                editText.setPadding(20, 20, 20, 20);
                editText.setLayoutParams(new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
                editText.setBackgroundResource(R.drawable.border);
                // The field is not focusable, so a tap reaches the click listener instead of
                // opening the keyboard. The field acts as a button that shows its rank.
                editText.setFocusable(false);
                texts.add(editText);
                tableRow.addView(editText);

                TextView textView = new TextView(getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setLayoutParams(new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
                textView.setBackgroundResource(R.drawable.border);
                textView.setText(sqo.get(j).getOption_desc());
                tableRow.addView(textView);

                String getpref = sharedPrefs.getString("qt7_" + survey_id + "_" + ques_id + "_" + sqo.get(j).getOption_id(), "");

                // Each restored rank locks its field and raises counter, so the next tap continues
                // after them. For example, with two saved ranks counter is 2, and the next tap
                // gives 3.
                if (!getpref.equals("")) {
                    editText.setText(getpref);
                    editText.setEnabled(false);
                    counter[0]++;
                    // When the restored count reaches max_rank, the fields built so far are
                    // disabled. The check after the loop covers rows built later.
                    if (Integer.parseInt(all_quiz.getMax_rank()) == counter[0]) {
                        for (int p = 0; p < texts.size(); p++) {
                            EditText m = texts.get(p);
                            m.setEnabled(false);
                        }
                    }
                    editText.setTextColor(Color.BLACK);
                }
                int finalJ2 = j;
                ArrayList<EditText> finalTexts = texts;
                SurveyQuestion list_qu = all_quiz;
                int[] finalCounter = counter;
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The counter is raised before the comparison. With max_rank "3", the
                        // first two taps take the first branch and give 1 and 2. The third tap
                        // reaches 3, matches the second branch, and disables every field, which
                        // blocks further taps.
                        finalCounter[0]++;

                        if (Integer.parseInt(list_qu.getMax_rank()) > finalCounter[0]) {
                            editText.setText(String.valueOf(finalCounter[0]));
                            editText.setEnabled(false);
                            editText.setTextColor(Color.BLACK);
                            if (!editText.getText().toString().equals("")) {
                                editor.putString("qt7_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ2).getOption_id(), String.valueOf(finalCounter[0]));
                                editor.commit();
                            }
                        } else if (Integer.parseInt(list_qu.getMax_rank()) == finalCounter[0]) {
                            editText.setText(String.valueOf(finalCounter[0]));

                            for (int m = 0; m < finalTexts.size(); m++) {
                                EditText p = finalTexts.get(m);
                                p.setEnabled(false);
                            }
                            editText.setTextColor(Color.BLACK);
                            if (!editText.getText().toString().equals("")) {
                                editor.putString("qt7_" + survey_id + "_" + ques_id + "_" + sqo.get(finalJ2).getOption_id(), String.valueOf(finalCounter[0]));
                                editor.commit();
                            }
                        }


                    }
                });

                tableLayout.addView(tableRow);
            }

            // Repeating the check after all rows exist disables the fields created after the
            // restored count reached max_rank.
            if (Integer.parseInt(all_quiz.getMax_rank()) == counter[0]) {
                for (int p = 0; p < texts.size(); p++) {
                    texts.get(p).setEnabled(false);
                }
            }

            // finalCounter1 is the same array object as counter, so resetting it here also
            // restarts the numbering used by the tap listeners.
            int[] finalCounter1 = counter;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int k = 0; k < texts.size(); k++) {
                        texts.get(k).setText("");
                        texts.get(k).setEnabled(true);
                    }
                    finalCounter1[0] = 0;

                    // clear all stored ranks of this question
                    for (String m : sharedPrefs.getAll().keySet()) {
                        // The trailing underscore limits the match to this question. For example,
                        // the prefix "qt7_S1_3_" does not match the key "qt7_S1_31_5".
                        if (m.startsWith("qt7_" + survey_id + "_" + ques_id + "_")) {
                            editor.remove(m);
                        }
                    }
                    // A single commit after the loop writes all removals together.
                    editor.commit();
                }
            });

            viewHolder.parentLayout.addView(tableLayout);

        } else if (question_type.equals("8")) {
            // A slider from 0 to total_opt, with a row of number labels beneath it, gives a single
            // numeric answer under suffix 0.
            List<SurveyQuestionOption> sqo = all_quiz.getOptions();
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(0, 10, 0, 0);
            SeekBar seekBar = (SeekBar) LayoutInflater.from(getContext()).inflate(R.layout.base_seek, null);
            // total_opt must parse as an integer and becomes the slider maximum.
            seekBar.setMax(Integer.parseInt(all_quiz.getTotal_opt()));
            seekBar.setProgress(0);

            int k = Integer.parseInt(all_quiz.getTotal_opt());
            for (int j = 0; j <= k; j++) {
                TextView textView = new TextView(getContext());
                textView.setText(String.valueOf(j));
                textView.setPadding(20, 0, 20, 0);
                textView.setTextColor(context.getResources().getColor(R.color.orange_700));
                textView.setTextSize((float) 18);
                linearLayout.addView(textView);
                // All labels but the last get weight 1 and share the spare width, while the last
                // gets weight 0. For example, total_opt "5" gives six labels, 0 to 5, and the
                // first five spread out across the row.
                if (j != k) {
                    textView.setLayoutParams(getLayoutParams(1));
                } else {
                    textView.setLayoutParams(getLayoutParams(0));
                }

            }

            viewHolder.parentLayout.addView(seekBar);
            viewHolder.parentLayout.addView(linearLayout);

            String getpref = sharedPrefs.getString("qt8_" + survey_id + "_" + all_quiz.getQuestion_id() + "_" + 0, "");
            if (!getpref.equals("")) {
                // The saved value is set before the listener is attached, so restoring it does not
                // trigger a write.
                seekBar.setProgress(Integer.parseInt(getpref));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    // Progress 0 counts as no answer and removes the key. Any other value is
                    // stored as its decimal string, for example "4".
                    if (arg1 == 0) {
                        editor.remove("qt8_" + survey_id + "_" + ques_id + "_" + 0);
                        editor.commit();
                    } else {
                        editor.putString("qt8_" + survey_id + "_" + ques_id + "_" + 0, String.valueOf(arg1));
                        editor.commit();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });
        }
        return convertView;
    }

    /**
     * With WRAP_CONTENT width inside a horizontal LinearLayout, the weight decides how much of the
     * leftover width each label receives.
     */
    LinearLayout.LayoutParams getLayoutParams(float weight) {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
    }

    /**
     * Holds the fixed views of one inflated row. The instance is stored in the row's tag, but
     * getView always builds a new holder.
     */
    private static class ViewHolder {
        TextView quiz_question;
        TextView quiz_question_no;
        TextView is_multiple;
        LinearLayout parentLayout;
        EditText text_others;
    }
}
