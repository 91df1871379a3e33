package com.norvinor.app.Entries;

/**
 * This class has a constructor, but every field is static. Each new instance overwrites the values
 * for all earlier ones. A list of these objects therefore reports only the most recently
 * constructed or set values.
 */
public class SurveyListEntries {

    static String survey_publish_id;
    static String survey_id;
    static String survey_title;
    static String survey_desc;
    static String start_date;
    static String end_date;
    static String created_ts;
    static String welcome_msg;
    static String end_msg;
    static String survey_format;
    static String display_group_name;

    /**
     * The eleven string parameters are assigned by position to static fields, so a swapped
     * argument still compiles. The static getters and setters work on these same shared values.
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

    public static String getSurvey_publish_id() {
        return survey_publish_id;
    }

    public static void setSurvey_publish_id(String survey_publish_id) {
        SurveyListEntries.survey_publish_id = survey_publish_id;
    }

    public static String getSurvey_id() {
        return survey_id;
    }

    public static void setSurvey_id(String survey_id) {
        SurveyListEntries.survey_id = survey_id;
    }

    public static String getSurvey_title() {
        return survey_title;
    }

    public static void setSurvey_title(String survey_title) {
        SurveyListEntries.survey_title = survey_title;
    }

    public static String getSurvey_desc() {
        return survey_desc;
    }

    public static void setSurvey_desc(String survey_desc) {
        SurveyListEntries.survey_desc = survey_desc;
    }

    public static String getStart_date() {
        return start_date;
    }

    public static void setStart_date(String start_date) {
        SurveyListEntries.start_date = start_date;
    }

    public static String getEnd_date() {
        return end_date;
    }

    public static void setEnd_date(String end_date) {
        SurveyListEntries.end_date = end_date;
    }

    public static String getCreated_ts() {
        return created_ts;
    }

    public static void setCreated_ts(String created_ts) {
        SurveyListEntries.created_ts = created_ts;
    }

    public static String getWelcome_msg() {
        return welcome_msg;
    }

    public static void setWelcome_msg(String welcome_msg) {
        SurveyListEntries.welcome_msg = welcome_msg;
    }

    public static String getEnd_msg() {
        return end_msg;
    }

    public static void setEnd_msg(String end_msg) {
        SurveyListEntries.end_msg = end_msg;
    }

    public static String getSurvey_format() {
        return survey_format;
    }

    public static void setSurvey_format(String survey_format) {
        SurveyListEntries.survey_format = survey_format;
    }

    public static String getDisplay_group_name() {
        return display_group_name;
    }

    public static void setDisplay_group_name(String display_group_name) {
        SurveyListEntries.display_group_name = display_group_name;
    }
}
