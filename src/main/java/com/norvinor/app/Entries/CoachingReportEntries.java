/*
 * Holds one assessment attempt as eleven strings, filled by the constructor and read or replaced
 * through getter and setter pairs. Nothing is parsed, checked or computed, so scores and dates
 * stay as the text given, and any comparison, such as score against passing_score, is up to the
 * caller.
 */
package com.norvinor.app.Entries;

public class CoachingReportEntries {
    String attempt_no, assessment_name, assessment_no, offering_id, score, total_score, passing_score, weightage, attended_date, o_score, n_score;


    /**
     * Arguments run attempt_no, assessment_name, assessment_no, offering_id, score, o_score,
     * total_score, n_score, passing_score, weightage, attended_date; all are String, so the
     * compiler won't catch two swapped arguments and callers must keep this order.
     */
    public CoachingReportEntries(String attempt_no, String assessment_name, String assessment_no, String offering_id, String score, String o_score, String total_score,
                                 String n_score, String passing_score, String weightage, String attended_date) {
        this.attempt_no = attempt_no;
        this.assessment_name = assessment_name;
        this.assessment_no = assessment_no;
        this.offering_id = offering_id;
        this.score = score;
        this.o_score = o_score;
        this.total_score = total_score;
        this.n_score = n_score;
        this.passing_score = passing_score;
        this.weightage = weightage;
        this.attended_date = attended_date;
    }

    public String getAttempt_no() {
        return attempt_no;
    }

    public void setAttempt_no(String attempt_no) {
        this.attempt_no = attempt_no;
    }

    public String getAssessment_name() {
        return assessment_name;
    }

    public void setAssessment_name(String assessment_name) {
        this.assessment_name = assessment_name;
    }

    public String getAssessment_no() {
        return assessment_no;
    }

    public void setAssessment_no(String assessment_no) {
        this.assessment_no = assessment_no;
    }

    public String getOffering_id() {
        return offering_id;
    }

    public void setOffering_id(String offering_id) {
        this.offering_id = offering_id;
    }

    /**
     * Returned exactly as stored, for example "45" rather than a number.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getPassing_score() {
        return passing_score;
    }

    public void setPassing_score(String passing_score) {
        this.passing_score = passing_score;
    }

    public String getWeightage() {
        return weightage;
    }

    public void setWeightage(String weightage) {
        this.weightage = weightage;
    }


    /**
     * Filled from the sixth constructor argument, between score and total_score.
     */
    public String getO_score() {
        return o_score;
    }

    public void setO_score(String o_score) {
        this.o_score = o_score;
    }

    /**
     * Filled from the eighth constructor argument, between total_score and passing_score.
     */
    public String getN_score() {
        return n_score;
    }

    public void setN_score(String n_score) {
        this.n_score = n_score;
    }


    public String getAttended_date() {
        return attended_date;
    }

    public void setAttended_date(String attended_date) {
        this.attended_date = attended_date;
    }
}
