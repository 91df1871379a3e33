/*
 * Holds one survey question: its id, type, text, group, flags and limits as strings, plus the list
 * of answer options it offers. The constructor stores every value, including the options list
 * reference, and setters replace single fields later.
 */
package com.norvinor.app.Entries;

import java.util.List;

public class SurveyQuestion {

    String question_id;
    String question_type;
    String question_text;
    String survey_group_id;
    /**
     * mandatory is a string, not a boolean, so testing it means comparing text.
     */
    String mandatory;
    /**
     * question_order, max_char, max_rank and total_opt are numeric-looking strings; ordering them
     * as text puts "10" before "9", so parse them before sorting or comparing.
     */
    String question_order;
    String max_char;
    String max_rank;
    /**
     * total_opt is stored independently of options; nothing keeps it equal to options.size().
     */
    String total_opt;
    List<SurveyQuestionOption> options;

    /**
     * Keeps the given options list itself, not a copy, so later changes made through the caller's
     * reference show up in this question.
     */
    public SurveyQuestion(String question_id, String question_type, String question_text, String survey_group_id, String mandatory, String question_order, String max_char, String max_rank, String total_opt, List<SurveyQuestionOption> options) {
        this.question_id = question_id;
        this.question_type = question_type;
        this.question_text = question_text;
        this.survey_group_id = survey_group_id;
        this.mandatory = mandatory;
        this.question_order = question_order;
        this.max_char = max_char;
        this.max_rank = max_rank;
        this.total_opt = total_opt;
        this.options = options;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getQuestion_text() {
        return question_text;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
    }

    public String getSurvey_group_id() {
        return survey_group_id;
    }

    public void setSurvey_group_id(String survey_group_id) {
        this.survey_group_id = survey_group_id;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getQuestion_order() {
        return question_order;
    }

    public void setQuestion_order(String question_order) {
        this.question_order = question_order;
    }

    public String getMax_char() {
        return max_char;
    }

    public void setMax_char(String max_char) {
        this.max_char = max_char;
    }

    public String getMax_rank() {
        return max_rank;
    }

    public void setMax_rank(String max_rank) {
        this.max_rank = max_rank;
    }

    public String getTotal_opt() {
        return total_opt;
    }

    public void setTotal_opt(String total_opt) {
        this.total_opt = total_opt;
    }

    /**
     * Returns the stored list reference; modifying it changes this question's options, and it is
     * null if null was passed in.
     */
    public List<SurveyQuestionOption> getOptions() {
        return options;
    }

    public void setOptions(List<SurveyQuestionOption> options) {
        this.options = options;
    }
}
