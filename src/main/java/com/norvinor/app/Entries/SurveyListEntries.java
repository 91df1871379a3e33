/*
 * Holds one published survey's identifiers, texts, dates, messages, format and display group name
 * as instance strings, so a list can keep many surveys side by side, unlike the static
 * SurveyEntries. All values come in through the constructor and can be replaced one by one through
 * setters; nothing is validated or parsed.
 */
package com.norvinor.app.Entries;

/**
 * One survey of a list, with its own values.
 */
public class SurveyListEntries {

    /**
     * Both ids are kept; two entries may share a survey_id while having different
     * survey_publish_id values, since nothing here enforces uniqueness.
     */
    String survey_publish_id;
    String survey_id;
    String survey_title;
    String survey_desc;
    /**
     * The dates and created_ts are plain strings, so comparing or sorting them as text only
     * matches time order if every value uses one fixed-width format.
     */
    String start_date;
    String end_date;
    String created_ts;
    /**
     * welcome_msg and end_msg are stored as given; empty or null messages are accepted.
     */
    String welcome_msg;
    String end_msg;
    String survey_format;
    String display_group_name;

    /**
     * The eleven string parameters are assigned by position, so a swapped argument still compiles.
     */
    public SurveyListEntries(String survey_publish_id, String survey_id, String survey_title, String survey_desc, String start_date, String end_date, String created_ts, String welcome_msg, String end_msg, String survey_format, String display_group_name) {
        this.survey_publish_id = survey_publish_id;
        this.survey_id = survey_id;
        this.survey_title = survey_title;
        this.survey_desc = survey_desc;
        this.start_date = start_date;
        this.end_date = end_date;
        this.created_ts = created_ts;
        this.welcome_msg = welcome_msg;
        this.end_msg = end_msg;
        this.survey_format = survey_format;
        this.display_group_name = display_group_name;
    }

    public String getSurvey_publish_id() {
        return survey_publish_id;
    }

    public void setSurvey_publish_id(String survey_publish_id) {
        this.survey_publish_id = survey_publish_id;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getSurvey_title() {
        return survey_title;
    }

    public void setSurvey_title(String survey_title) {
        this.survey_title = survey_title;
    }

    public String getSurvey_desc() {
        return survey_desc;
    }

    public void setSurvey_desc(String survey_desc) {
        this.survey_desc = survey_desc;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    /**
     * Setting end_date does not check it against start_date, so an end before the start is stored
     * as is.
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCreated_ts() {
        return created_ts;
    }

    public void setCreated_ts(String created_ts) {
        this.created_ts = created_ts;
    }

    public String getWelcome_msg() {
        return welcome_msg;
    }

    public void setWelcome_msg(String welcome_msg) {
        this.welcome_msg = welcome_msg;
    }

    public String getEnd_msg() {
        return end_msg;
    }

    public void setEnd_msg(String end_msg) {
        this.end_msg = end_msg;
    }

    public String getSurvey_format() {
        return survey_format;
    }

    public void setSurvey_format(String survey_format) {
        this.survey_format = survey_format;
    }

    public String getDisplay_group_name() {
        return display_group_name;
    }

    /**
     * Each setter replaces only its own field; the other values set by the constructor stay
     * unchanged.
     */
    public void setDisplay_group_name(String display_group_name) {
        this.display_group_name = display_group_name;
    }
}
