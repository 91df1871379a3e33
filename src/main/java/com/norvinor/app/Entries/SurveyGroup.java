package com.norvinor.app.Entries;

import java.util.List;

/**
 * The questions of one survey group. The questions list is kept as the given reference.
 */
public class SurveyGroup {
    String survey_id, group_id, group_name;
    List<SurveyQuestion> questions;

    public SurveyGroup(String survey_id, String group_id, String group_name, List<SurveyQuestion> questions) {
        this.survey_id = survey_id;
        this.group_id = group_id;
        this.group_name = group_name;
        this.questions = questions;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }
}
