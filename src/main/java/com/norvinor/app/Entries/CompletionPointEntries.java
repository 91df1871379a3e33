/*
 * Holds four strings for one course record, set by the constructor and kept as given, with
 * completion_points as text rather than a number.
 */
package com.norvinor.app.Entries;

public class CompletionPointEntries {
    String course_name, id, attended_date, completion_points;

    /**
     * Argument order is id, course_name, attended_date, completion_points, which differs from the
     * field order above.
     */
    public CompletionPointEntries(String id, String course_name,  String attended_date, String completion_points) {
        this.id = id;
        this.course_name = course_name;
        this.attended_date = attended_date;
        this.completion_points= completion_points;
    }

    /**
     * Returns the text as stored, such as "10", so a caller adding up points must parse it first.
     */
    public String getCompletion_points() {
        return completion_points;
    }

    public void setCompletion_points(String completion_points) {
        this.completion_points = completion_points;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }


    public String getAttended_date() {
        return attended_date;
    }

    public void setAttended_date(String attended_date) {
        this.attended_date = attended_date;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
