/*
 * Renders survey questions as list rows and saves each answer to the private "sharedPrefs" store
 * as soon as it changes. When a row is drawn, getView builds input widgets chosen by the
 * question's type code, restores earlier answers from the store, and then attaches listeners that
 * write new answers back. Every key follows "qt<code>_<surveyId>_<questionId>_<suffix>", where the
 * suffix is an option id, "0" for a single-value answer, or "text" for typed "other" answers. All
 * listeners write through the shared editor field and commit each change at once, so answers
 * outlive row redraws and the adapter itself.
 */
package com.norvinor.app.Adapters;

import android.annotation.SuppressLint;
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
import java.util.Map;

/**
 * Answers are kept only in SharedPreferences and are never written back into the SurveyQuestion
 * items, so every redraw rebuilds widget state from the stored keys.
 */
public class SurveySingleAdapter  extends ArrayAdapter<SurveyQuestion> {

    public final int count[] = {0};
    Context context;
    List<SurveyQuestion> item;
    /**
     * Second segment of every answer key, so answers to the same question id in different surveys
     * stay apart.
     */
    String survey_id;
    int val, pageCount;
    /**
     * Opened in the constructor and read by every restore step in getView.
     */
    SharedPreferences sharedPrefs;
    /**
     * Shared by all listeners. The listeners read this field when they fire, so they use whichever
     * editor the field holds at that moment.
     */
    SharedPreferences.Editor editor;
    /**
     * Static, so every instance shows the page number passed to the most recently constructed
     * adapter.
     */
    private static int currentPage;
    private SurveySingleAdapter adapter;
    /**
     * Only used to supply the primary colour of the type 7 refresh button.
     */
    LoginManager loginManager;

    private static class ViewHolder {
        TextView quiz_question, quiz_question_no, is_multiple;
        LinearLayout parentLayout;
        EditText text_others;
    }

    /**
     * pageNumber and totalQuestions feed only the header text. The store and its editor must be
     * ready before the first getView call, which is why they are opened here.
     */
    public SurveySingleAdapter(Context context, int resource, List<SurveyQuestion> question_amount, int position,
                               int pageNumber, int totalQuestions, String id) {
        super(context, resource, question_amount);
        this.context = context;
        this.item = question_amount;
        this.val = position;
        this.survey_id = id;
        this.currentPage = pageNumber;
        this.pageCount = totalQuestions;
        sharedPrefs = context.getSharedPreferences(
                "sharedPrefs", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        adapter = this;
        this.loginManager = new LoginManager(getContext());
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is never reused. The type branches
        // below add child views to parentLayout, so a reused row would still hold the previous
        // question's widgets.
        row = inflater.inflate(R.layout.row_survey_questions, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.quiz_question = row.findViewById(R.id.quiz_question);
        viewHolder.quiz_question_no = row.findViewById(R.id.quiz_question_no);
        viewHolder.is_multiple = row.findViewById(R.id.is_multiple);
        viewHolder.parentLayout = row.findViewById(R.id.quiz_row);
        viewHolder.text_others = row.findViewById(R.id.text_others);
        row.setTag(viewHolder);

        // A fresh editor per row. Every listener created below commits its own change, so no edit
        // stays pending between rows.
        editor = sharedPrefs.edit();
        SurveyQuestion question_amount1 = getItem(position);
        // For example, pageNumber 2 and totalQuestions 10 give the hint text followed by " 2 of
        // 10".
        viewHolder.quiz_question_no.setText(context.getString(R.string.hint_text_discussion) + " " + currentPage + " of " + pageCount);
        String questionId = question_amount1.getQuestion_id();

        // Only the exact value "Y" marks a question as mandatory. It appends a red asterisk,
        // rendered through Html.fromHtml. Any other value, including "y", shows the plain text.
        if(question_amount1.getMandatory().equals("Y"))
        {
            String question = question_amount1.getQuestion_text() +
                    "<font color=#FF0000> *</font>";
            viewHolder.quiz_question.setText(Html.fromHtml(question));
        }
        else
        {
            viewHolder.quiz_question.setText(question_amount1.getQuestion_text());
        }

        // The type code picks the widget set. A code outside "1" to "8" leaves the row showing
        // only the header and question text.
        String type = question_amount1.getQuestion_type();
        // Single choice. Each option has its own key, for example "qt2_S1_Q3_O2". It holds the
        // option id, or "others" for an "other" option. Typed text goes under "qt2_S1_Q3_text".
        if (type.equals("2")) {
            RadioGroup radioGroup = new RadioGroup(getContext());
            List<SurveyQuestionOption> question_options = question_amount1.getOptions();
            for (int j = 0; j < question_options.size(); j++) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setPadding(20, 20, 20, 20);
                radioButton.setText(question_options.get(j).getOption_desc());
                radioGroup.addView(radioButton);
                // Restoring happens before the listener is attached, so the setChecked calls here
                // do not write back to the store.
                String radioMemory = sharedPrefs.getString("qt2_" + survey_id + "_" + question_amount1.getQuestion_id() + "_" + question_options.get(j).getOption_id(), "");
                if (radioMemory.equals(question_options.get(j).getOption_id())) {
                    radioButton.setChecked(true);
                }
                // A stored "others" marker checks the button and also shows and fills the free
                // text box.
                if (radioMemory.equals("others")) {
                    radioButton.setChecked(true);
                    viewHolder.text_others.setVisibility(View.VISIBLE);
                    viewHolder.text_others.setText(sharedPrefs.getString("qt2_" + survey_id + "_" + question_amount1.getQuestion_id() + "_" + "text", ""));
                }

                int finalJ = j;
                int finalJ1 = j;
                List<SurveyQuestionOption> finalQuestion_options = question_options;
                ViewHolder finalViewHolder = viewHolder;
                // Fires both when this button is checked and when the group unchecks it. Either
                // way, this option's key and the shared text key are removed first, and a new
                // value is written only when b is true.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (sharedPrefs.contains("qt2_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id())) {
                            editor.remove("qt2_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id());
                            editor.remove("qt2_" + survey_id + "_" + questionId + "_" + "text");
                            editor.commit();
                        }
                        if(b)
                        {
                            // Matches "other" or "others" in any case. Such options store the
                            // marker "others" instead of their id, so a restore knows to reveal
                            // the text box.
                            if(finalQuestion_options.get(finalJ1).getOption_desc().toLowerCase(Locale.ROOT).equals("others")
                                    || finalQuestion_options.get(finalJ1).getOption_desc().toLowerCase(Locale.ROOT).equals("other")
                            ){
                                finalViewHolder.text_others.setVisibility(View.VISIBLE);
                                editor.putString("qt2_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ1).getOption_id(), "others");
                                editor.commit();
                            }
                            else
                            {
                                // Picking a normal option throws away any typed text and hides the
                                // box.
                                editor.remove("qt2_" + survey_id + "_" + questionId + "_" + "text");
                                editor.putString("qt2_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ1).getOption_id(), finalQuestion_options.get(finalJ1).getOption_id());
                                editor.commit();
                                finalViewHolder.text_others.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

            // Each edit overwrites the text key, including with an empty string. The key is
            // removed only through the option listeners above.
            viewHolder.text_others.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    editor.putString("qt2_" + survey_id + "_" + questionId + "_" + "text", String.valueOf(editable));
                    editor.commit();
                }
            });

            // All buttons were added to the one RadioGroup, which makes them mutually exclusive.
            // The group is placed in the row only after the loop.
            viewHolder.parentLayout.addView(radioGroup);
        } else if (type.equals("4")) {
            viewHolder.is_multiple.setVisibility(View.VISIBLE);
            List<SurveyQuestionOption> question_options = question_amount1.getOptions();
            for (int j = 0; j < question_options.size(); j++) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setPadding(20, 20, 20, 20);
                checkBox.setText(question_options.get(j).getOption_desc());
                viewHolder.parentLayout.addView(checkBox);

                String checkboxMemory = sharedPrefs.getString("qt4_" + survey_id + "_" + question_amount1.getQuestion_id() + "_" + question_options.get(j).getOption_id(), "");
                if (checkboxMemory.equals(question_options.get(j).getOption_id())) {
                    checkBox.setChecked(true);
                }

                if (checkboxMemory.equals("others")) {
                    checkBox.setChecked(true);
                    viewHolder.text_others.setVisibility(View.VISIBLE);
                    viewHolder.text_others.setText(sharedPrefs.getString("qt4_" + survey_id + "_" + question_amount1.getQuestion_id() + "_" + "text", ""));
                }

                int finalJ = j;
                List<SurveyQuestionOption> finalQuestion_options = question_options;
                int finalJ1 = j;
                ViewHolder finalViewHolder = viewHolder;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Unchecking removes only this option's key. The typed text under
                        // "qt4_..._text" stays stored.
                        if (sharedPrefs.contains("qt4_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id())) {
                            editor.remove("qt4_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id());
                            editor.commit();
                        }
                        if (b == true) {
                            if(finalQuestion_options.get(finalJ1).getOption_desc().toLowerCase(Locale.ROOT).equals("others")
                                    || finalQuestion_options.get(finalJ1).getOption_desc().toLowerCase(Locale.ROOT).equals("other")){
                                finalViewHolder.text_others.setVisibility(View.VISIBLE);
                                editor.putString("qt4_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ1).getOption_id(), "others");
                                editor.commit();
                            }
                            else {
                                editor.putString("qt4_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ1).getOption_id(), finalQuestion_options.get(finalJ1).getOption_id());
                                editor.commit();
                            }
                        }
                    }
                });

                // Added inside the option loop, so the same text box gets one watcher per option.
                // Each of them writes the same value to the same key.
                viewHolder.text_others.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        editor.putString("qt4_" + survey_id + "_" + questionId + "_" + "text", String.valueOf(editable));
                        editor.commit();
                    }
                });
            }

        } else if (type.equals("3")) {
            // Dropdown entries are a placeholder followed by total_opt descriptions. For example,
            // total_opt 3 gives ["-Select an option-", d1, d2, d3]. total_opt must parse as an
            // integer and must not exceed the option count, or get(i) throws.
            String[] strings = new String[Integer.parseInt(question_amount1.getTotal_opt()) + 1];
            List<SurveyQuestionOption> question_options = question_amount1.getOptions();
            strings[0] = "-Select an option-";
            for(int i = 0; i < Integer.parseInt(question_amount1.getTotal_opt()); i++)
            {
                strings[i + 1] = question_options.get(i).getOption_desc();
            }
            Spinner spinner = new Spinner(getContext());
            spinner.setBackgroundResource(R.drawable.border);
            spinner.setPadding(20,20,20,20);
            viewHolder.parentLayout.addView(spinner);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, strings);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // One key with suffix 0 holds the chosen option's description, not its id. So
            // restoring matches by text through getPosition.
            String val = sharedPrefs.getString("qt3_" + survey_id + "_" + questionId
                    + "_" +  0, "");
            if(!val.equals("")) {
                // getPosition returns -1 when no entry equals the stored text, for example after
                // an option's description has changed.
                int spinnerPosition = dataAdapter.getPosition(val);
                spinner.setSelection(spinnerPosition);
            }
            // The "others" answer is stored as the literal "others". Re-selecting it looks for the
            // option whose description is "others" or "other" in any case.
            if(val.equals("others") || val.equals("other"))
            {
                int spinnerPosition = dataAdapter.getPosition(val);
                for(int i = 1; i < strings.length; i++)
                {
                    if(strings[i].toLowerCase(Locale.ROOT).equals("others")
                            || strings[i].toLowerCase(Locale.ROOT).equals("other"))
                    {
                        spinnerPosition = i;
                        break;
                    }
                }
                spinner.setSelection(spinnerPosition);
                viewHolder.text_others.setVisibility(View.VISIBLE);
                viewHolder.text_others.setText(sharedPrefs.getString("qt3_" + survey_id + "_" + questionId + "_" + "text", ""));
            }
            ViewHolder finalViewHolder = viewHolder;
            // Spinner index i maps to option i-1 because of the placeholder at index 0. Choosing
            // the placeholder changes nothing in the store.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // position 0 is the "-Select an option-" placeholder
                    if(i != 0)
                    {
                        if(question_options.get(i-1).getOption_desc().toLowerCase(Locale.ROOT).equals("others")
                                || question_options.get(i-1).getOption_desc().toLowerCase(Locale.ROOT).equals("other")){
                            finalViewHolder.text_others.setVisibility(View.VISIBLE);
                            // The marker "others" is stored whatever the option's actual casing
                            // is. The restore loop above relies on this marker.
                            editor.putString("qt3_" + survey_id + "_" + questionId + "_" + 0, "others");
                            editor.commit();
                        }
                        else
                        {
                            // A normal option removes the typed text, stores the description and
                            // hides the text box.
                            editor.remove("qt3_" + survey_id + "_" + questionId + "_" + "text");
                            editor.putString("qt3_" + survey_id + "_" + questionId + "_" + 0,
                                    question_options.get(i-1).getOption_desc());
                            editor.commit();
                            finalViewHolder.text_others.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            viewHolder.text_others.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    editor.putString("qt3_" + survey_id + "_" + questionId + "_" + "text", String.valueOf(editable));
                    editor.commit();
                }
            });
        } else if (type.equals("1") || type.equals("5")) {

            // Free text. Types "1" and "5" share one widget and the single prefix "qt15", so an
            // answer is stored as, for example, "qt15_S1_Q3_0".
            EditText text = new EditText(getContext());
            text.setPadding(20, 20, 20, 20);
            viewHolder.parentLayout.addView(text);
            // max_char must parse as an integer. The LengthFilter also applies to setText, so a
            // restored value longer than the limit is cut.
            int maxLength = Integer.parseInt(question_amount1.getMax_char());
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            String val = sharedPrefs.getString("qt15_" + survey_id + "_" +
                    questionId + "_" + 0, "");
            if(!val.equals("")) {
                text.setText(val);
            }
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the box removes the key, so an emptied answer reads as unanswered
                    // rather than as an empty string. The removal uses apply, which writes in the
                    // background, while saves use commit.
                    if(!String.valueOf(editable).equals("")){
                        editor.putString("qt15_" + survey_id + "_" +
                                questionId + "_" + 0,
                                String.valueOf(editable));
                        editor.commit();
                    }else {
                        editor.remove("qt15_" + survey_id + "_" +
                                questionId + "_" + 0);
                        editor.apply();
                    }
                }
            });
        } else if (type.equals("6")) {
            // Ranking by dropdown. Each option gets its own spinner offering ranks 1 to total_opt,
            // and each option's rank is stored under "qt6_..._<optionId>".
            List<SurveyQuestionOption> question_options = question_amount1.getOptions();
            TableLayout stk = new TableLayout(context);
            // rank chosen for each option, used to reject duplicate ranks
            int[] ranking = new int[Integer.parseInt(question_amount1.getTotal_opt())];
            for(int j = 0; j < question_options.size(); j++){
                TableRow tbrow = new TableRow(context);
                tbrow.setPadding(0, 0, 0, 20);

                // For total_opt 4 the entries are placeholder, "1", "2", "3", "4". So a spinner
                // index equals the rank it shows, which lets the duplicate check compare ranking
                // against i directly.
                String[] strings = new String[Integer.parseInt(question_amount1.getTotal_opt()) + 1];
                strings[0] = "-Select an option-";
                for(int m = 0; m < Integer.parseInt(question_amount1.getTotal_opt()); m++)
                {
                    strings[m + 1] = String.valueOf(m + 1);
                }
                Spinner spinner = new Spinner(getContext());
                spinner.setPadding(20,20,20,20);
                spinner.setLayoutParams(new TableRow.LayoutParams(0, -1,1));
                spinner.setBackgroundResource(R.drawable.border);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, strings);
                dataAdapter.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
                tbrow.addView(spinner);

                TextView t2v = new TextView(getContext());
                t2v.setPadding(20,20,20,20);
                t2v.setLayoutParams(new TableRow.LayoutParams(0, -1,1));
                t2v.setText(question_options.get(j).getOption_desc());
                t2v.setBackgroundResource(R.drawable.border);
                tbrow.addView(t2v);
                stk.addView(tbrow);
                // The stored value is the rank text, so getPosition("3") returns index 3.
                String val = sharedPrefs.getString("qt6_" + survey_id + "_" + questionId
                        + "_" + question_options.get(j).getOption_id(), "");
                if(!val.equals("")) {
                    int spinnerPosition = dataAdapter.getPosition(val);
                    spinner.setSelection(spinnerPosition);
                }

                int finalJ = j;
                List<SurveyQuestionOption> finalQuestion_options = question_options;
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // This option's stored rank and its ranking slot are cleared first.
                        // Otherwise picking a new rank could collide with the option's own
                        // previous rank.
                        if(sharedPrefs.contains("qt6_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id()))
                        {
                            editor.remove("qt6_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id());
                            editor.commit();
                        }
                        ranking[finalJ] = 0;

                        if(i != 0)
                        {
                            // For example, option A already holds rank 2 and option B picks 2.
                            // ranking[A] equals 2, so B gets a toast and is reset to the
                            // placeholder, while its key stays removed and ranking[B] stays 0.
                            boolean isChosen = false;
                            for(int m = 0; m < ranking.length; m++)
                            {
                                if(ranking[m] == i)
                                {
                                    isChosen = true;
                                }
                            }
                            if(isChosen == true)
                            {
                                Toast.makeText(getContext(), R.string.label_answer_another, Toast.LENGTH_SHORT).show();
                                spinner.setSelection(0);
                            }
                            else
                            {
                                ranking[finalJ] = i;
                                editor.putString("qt6_" + survey_id + "_" + questionId + "_" + finalQuestion_options.get(finalJ).getOption_id(),
                                        (String) spinner.getItemAtPosition(i));
                                editor.commit();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
            viewHolder.parentLayout.addView(stk);

        }else if(type.equals("7")) {
            // Ranking by tapping. Each option has a read-only box, and each tap fills it with the
            // next rank in order. The refresh button clears every rank of this question.
            List<SurveyQuestionOption> ques_opt = question_amount1.getOptions();
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.RIGHT;
            MaterialButton refreshButton = new MaterialButton(context);
            refreshButton.setLayoutParams(lparams);
            refreshButton.setText(context.getString(R.string.label_refresh));
            refreshButton.setTextColor(context.getResources().getColor(R.color.white));
            refreshButton.setAllCaps(false);
            refreshButton.setTextSize(14);
            refreshButton.setPadding(30,0,30,0);
            // The colour string comes from loginManager. Color.parseColor throws
            // IllegalArgumentException if it does not recognise the format.
            refreshButton.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
            viewHolder.parentLayout.addView(refreshButton);

            TableLayout stk = new TableLayout(context);
            // number of options ranked so far; each tap assigns the next rank
            final int[] counter_7 = {0};
            counter_7[0] = 1;
            counter_7[0] = 0;
            ArrayList<EditText> q7_text = new ArrayList<>();

            for(int n = 0; n < ques_opt.size(); n++){
                TableRow tbrow = new TableRow(context);
                tbrow.setPadding(0, 0, 0, 20);
                EditText t1v = new EditText(getContext());
                t1v.setPadding(20,20,20,20);
                t1v.setLayoutParams(new TableRow.LayoutParams(0, -1,1));
                t1v.setBackgroundResource(R.drawable.border);
                // Not focusable, so tapping never opens the keyboard and the box is filled only by
                // the click listener.
                t1v.setFocusable(false);
                q7_text.add(t1v);
                tbrow.addView(t1v);

                TextView t2v = new TextView(getContext());
                t2v.setPadding(20,20,20,20);
                t2v.setLayoutParams(new TableRow.LayoutParams(0, -1,1));
                t2v.setBackgroundResource(R.drawable.border);
                t2v.setText(ques_opt.get(n).getOption_desc());
                tbrow.addView(t2v);
                stk.addView(tbrow);

                String val = sharedPrefs.getString("qt7_" + survey_id + "_" + question_amount1.getQuestion_id()
                        + "_" + ques_opt.get(n).getOption_id(), "");

                // Each restored rank adds one to the counter, so the next tap continues after
                // them. For example, with "1" and "2" stored the counter is 2, and the next tap
                // assigns "3". It counts stored ranks and does not take their maximum.
                if(!val.equals("")){
                    t1v.setText(val);
                    t1v.setEnabled(false);
                    counter_7[0] = counter_7[0] + 1;

                    // This loop reaches only the boxes created so far, which is why the same check
                    // is repeated after the loop.
                    if(Integer.parseInt(question_amount1.getMax_rank()) == counter_7[0]) {
                        for (int m = 0; m < q7_text.size(); m++) {
                            q7_text.get(m).setEnabled(false);

                        }
                    }
                    t1v.setTextColor(Color.BLACK);
                }

                int finalN = n;
                ArrayList<EditText> finalQ7_text = q7_text;
                int[] finalCounter_ = counter_7;
                SurveyQuestion finalQuestion_amount = question_amount1;
                List<SurveyQuestionOption> finalQ_opt = ques_opt;
                t1v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The counter rises before the comparison. With max_rank 3, the first tap
                        // gives counter 1, which is below 3, so the box shows "1" and is disabled.
                        // The third tap gives 3, which equals max_rank, so "3" is shown and every
                        // box is disabled. A disabled box takes no more clicks.
                        finalCounter_[0] = finalCounter_[0] + 1;
                        if (Integer.parseInt(finalQuestion_amount.getMax_rank()) > finalCounter_[0]) {

                            t1v.setText(String.valueOf(finalCounter_[0]));
                            t1v.setEnabled(false);
                            t1v.setTextColor(Color.BLACK);
                            if(t1v.getText().toString() != "") {
                                editor.putString("qt7_" + survey_id + "_" + questionId + "_"
                                        + finalQ_opt.get(finalN).getOption_id(), String.valueOf(finalCounter_[0]));
                                editor.commit();
                            }
                        } else if (Integer.parseInt(finalQuestion_amount.getMax_rank()) == finalCounter_[0]) {
                            t1v.setText(String.valueOf(finalCounter_[0]));
                            for (int m = 0; m < finalQ7_text.size(); m++) {
                                finalQ7_text.get(m).setEnabled(false);

                            }
                            t1v.setTextColor(Color.BLACK);
                            if(t1v.getText().toString() != "") {
                                editor.putString("qt7_" + survey_id + "_" + questionId + "_"
                                        + finalQ_opt.get(finalN).getOption_id(), String.valueOf(finalCounter_[0]));
                                editor.commit();
                            }
                        }
                    }
                });


            }
            // Runs after all boxes exist, so that a fully restored ranking locks every box,
            // including those created after the limit was reached.
            if(Integer.parseInt(question_amount1.getMax_rank()) == counter_7[0]) {
                for (int m = 0; m < q7_text.size(); m++) {
                    q7_text.get(m).setEnabled(false);
                }
            }
            ArrayList<EditText> finalQ7_text1 = q7_text;
            int[] finalCounter_1 = counter_7;

            // Empties and re-enables every box and resets the counter to 0. It then drops all
            // stored ranks of this question, so tapping starts again from 1.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < finalQ7_text1.size(); j++) {
                        finalQ7_text1.get(j).setText("");
                        finalQ7_text1.get(j).setEnabled(true);
                    }
                    finalCounter_1[0] = 0;
                    // The removals are queued on the editor and take effect only at the single
                    // commit after the loop, so the map being iterated is not changed while the
                    // loop runs.
                    Map<String,?> keys = sharedPrefs.getAll();

                    for(Map.Entry<String,?> entry : keys.entrySet()){
                        // Prefix match on the question's type 7 key drops every option rank of
                        // this question at once; the trailing "_" keeps question 12's keys.
                        String checkQuestionID = "qt7_" + survey_id + "_" + question_amount1.getQuestion_id() + "_";
                        if(entry.getKey().startsWith(checkQuestionID))
                        {
                            editor.remove(entry.getKey());
                        }
                    }
                    editor.commit();
                }
            });
            viewHolder.parentLayout.addView(stk);

        }else if(type.equals("8") ) {
            // Scale answer. A SeekBar runs from 0 to total_opt, with a row of number labels
            // beneath it.
            List<SurveyQuestionOption> ques_opt = question_amount1.getOptions();
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(0,10,0,0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(25,10,25,0);

            ll.setLayoutParams(layoutParams);
            // The root of the base_seek layout must be a SeekBar, or the cast throws
            // ClassCastException.
            SeekBar seekBar = (SeekBar) LayoutInflater.from(getContext()).inflate(R.layout.base_seek, null);
            seekBar.setMax(Integer.parseInt(question_amount1.getTotal_opt()));
            seekBar.setProgress(0);
            int maxOption = Integer.parseInt(question_amount1.getTotal_opt());

            // For total_opt 5 this creates six labels, 0 to 5. All but the last get weight 1,
            // which spreads them across the row, and the last keeps weight 0 so it sits at the
            // end.
            for (int i = 0; i <= maxOption; i++ ){
                TextView textView = new TextView(getContext());
                textView.setText(String.valueOf(i));
                textView.setPadding(20,0, 20, 0);
                textView.setTextColor(context.getResources().getColor(R.color.orange_700));
                textView.setTextSize(18);
                ll.addView(textView);
                textView.setLayoutParams(i != maxOption ? getLayoutParams(1) : getLayoutParams(0));
            }

            viewHolder.parentLayout.addView(seekBar);
            viewHolder.parentLayout.addView(ll);

            // The key here is "qt8_<surveyId>_<questionId>_0". The progress is restored before the
            // listener is attached, so restoring does not write back.
            String val = sharedPrefs.getString("qt" + type + "_" + survey_id + "_" +
                    questionId + "_" +  0, "");
            if(!val.equals("")) {
                seekBar.setProgress(Integer.parseInt(val));
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Progress 0 counts as unanswered and removes the key. Any other value is
                    // stored as its decimal text.
                    if(i == 0){
                        editor.remove("qt" + type + "_" + survey_id + "_" +
                                questionId + "_" +  0);
                        editor.commit();
                    }else {
                        editor.putString("qt" + type + "_" + survey_id + "_" +
                                questionId + "_" +  0, String.valueOf(i));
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

        return row;
    }
    /**
     * Wrap-content size with the given layout weight. It is used for the scale labels of type 8.
     */
    LinearLayout.LayoutParams getLayoutParams (float weight) {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                weight
        );
    }
}
