/*
 * Keeps one survey's id, title, description and dates in static fields shared across the process,
 * read and written through static accessors. A later setter call overwrites the value for every
 * reader, and each field stays null until set.
 */
package com.norvinor.app.Entries;

public class SurveyEntries {

    static String survey_id;
    static String survey_title;
    static String survey_desc;
    /**
     * These dates are separate from OfferingEntries' start_date and end_date, despite the same
     * names.
     */
    static String start_date;
    static String end_date;

    public static String getSurvey_id() {
        return survey_id;
    }

    public static void setSurvey_id(String survey_id) {
        SurveyEntries.survey_id = survey_id;
    }

    public static String getSurvey_title() {
        return survey_title;
    }

    public static void setSurvey_title(String survey_title) {
        SurveyEntries.survey_title = survey_title;
    }

    public static String getSurvey_desc() {
        return survey_desc;
    }

    public static void setSurvey_desc(String survey_desc) {
        SurveyEntries.survey_desc = survey_desc;
    }

    public static String getStart_date() {
        return start_date;
    }

    public static void setStart_date(String start_date) {
        SurveyEntries.start_date = start_date;
    }

    public static String getEnd_date() {
        return end_date;
    }

    public static void setEnd_date(String end_date) {
        SurveyEntries.end_date = end_date;
    }

}
