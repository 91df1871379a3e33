/*
 * Holds one course's progress row: name, duration, completion and score percentages, and
 * completion status, each as a string fixed at construction and changeable through setters.
 */
package com.norvinor.app.Entries;

public class SummaryCourseProgressEntries {

    String course_name;
    String duration;
    String per_completion;
    /**
     * per_completion and per_score are text, so any arithmetic or comparison needs parsing, and
     * nothing checks their range.
     */
    String per_score;
    String completion_status;

    /**
     * Parameters are assigned by position in the order name, duration, per_completion, per_score,
     * completion_status; all are strings, so swapping two still compiles.
     */
    public SummaryCourseProgressEntries(String course_name, String duration, String per_completion, String per_score, String completion_status) {
        this.course_name = course_name;
        this.duration = duration;
        this.per_completion = per_completion;
        this.per_score = per_score;
        this.completion_status = completion_status;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCompletion_status() {
        return completion_status;
    }

    public void setCompletion_status(String completion_status) {
        this.completion_status = completion_status;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPer_completion() {
        return per_completion;
    }

    public void setPer_completion(String per_completion) {
        this.per_completion = per_completion;
    }

    public String getPer_score() {
        return per_score;
    }

    public void setPer_score(String per_score) {
        this.per_score = per_score;
    }


}
