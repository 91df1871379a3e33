/*
 * Pairs an option id with its description text, both set in the constructor and replaceable
 * through setters.
 */
package com.norvinor.app.Entries;

public class SurveyQuestionOption {

    String option_id;
    String option_desc;

    /**
     * Stores both values as given, with no check for null or empty text.
     */
    public SurveyQuestionOption(String option_id, String option_desc) {
        this.option_id = option_id;
        this.option_desc = option_desc;
    }

    public String getOption_desc() {
        return option_desc;
    }

    public void setOption_desc(String option_desc) {
        this.option_desc = option_desc;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }
}
