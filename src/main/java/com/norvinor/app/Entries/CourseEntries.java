/*
 * Holds one course offering as strings, built by one of two constructors that fill different
 * subsets of the fields; getters and setters read and replace values without parsing or checks. A
 * field a constructor does not set stays null until its setter is called, so a caller reading an
 * object must know which constructor made it.
 */
package com.norvinor.app.Entries;

public class CourseEntries {
    /**
     * Dates are kept as text; nothing here converts them or compares start_date with end_date, or
     * offering_startdate with offering_enddate.
     */
    String offering_id, start_date, completion_points, media_path;
    String category_id, offering_type, course_id;
    String end_date, attended_date, group_name, result, score, score1, online, score_flag, coaching_flag;
    String category_name, course_name, content_completion, offering_startdate, offering_enddate;

    /**
     * Sixteen arguments; fills content_completion but leaves attended_date, result, score_flag and
     * coaching_flag null. For example, an object made here returns null from getResult until
     * setResult is called.
     */
    public CourseEntries(String offering_id, String category_id, String category_name, String course_id, String course_name,
                         String group_name, String content_completion, String start_date, String end_date, String online,
                         String score, String completion_points, String media_path, String offering_type, String offering_startdate, String offering_enddate) {
        this.offering_id = offering_id;
        this.category_id = category_id;
        this.category_name = category_name;
        this.course_id = course_id;
        this.course_name = course_name;
        this.group_name = group_name;
        this.content_completion = content_completion;
        this.start_date = start_date;
        this.end_date = end_date;
        this.online = online;
        this.score = score;
        this.completion_points = completion_points;
        this.media_path = media_path;
        this.offering_type = offering_type;
        this.offering_startdate = offering_startdate;
        this.offering_enddate = offering_enddate;
    }

    /**
     * Nineteen arguments; fills attended_date, result, score_flag and coaching_flag but leaves
     * content_completion null. The two overloads are told apart by argument count alone, since
     * every parameter is String.
     */
    public CourseEntries(String offering_id, String category_id, String category_name, String course_id, String course_name,
                         String group_name, String start_date, String end_date, String attended_date, String result,
                         String score, String online, String score_flag, String coaching_flag, String completion_points, String media_path, String offering_type, String offering_startdate,
                         String offering_enddate) {
        this.offering_id = offering_id;
        this.category_id = category_id;
        this.category_name = category_name;
        this.course_id = course_id;
        this.course_name = course_name;
        this.group_name = group_name;
        this.start_date = start_date;
        this.end_date = end_date;
        this.attended_date = attended_date;
        this.result = result;
        this.score = score;
        // score is the eleventh argument in both forms, but online is tenth in the
        // sixteen-argument form and twelfth here, and completion_points, media_path and
        // offering_type shift by three, so a call copied from one form to the other can swap
        // values silently.
        this.online = online;
        this.score_flag = score_flag;
        this.coaching_flag = coaching_flag;
        this.completion_points = completion_points;
        this.media_path = media_path;
        this.offering_type = offering_type;
        this.offering_startdate = offering_startdate;
        this.offering_enddate = offering_enddate;
    }

    public String getOffering_type() {
        return offering_type;
    }

    public void setOffering_type(String offering_type) {
        this.offering_type = offering_type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }


    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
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

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }


    public String getOffering_id() {
        return offering_id;
    }

    public void setOffering_id(String offering_id) {
        this.offering_id = offering_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    /**
     * Null for objects built by the sixteen-argument constructor unless setAttended_date has been
     * called.
     */
    public String getAttended_date() {
        return attended_date;
    }


    public void setAttended_date(String attended_date) {
        this.attended_date = attended_date;
    }

    /**
     * Null for objects built by the sixteen-argument constructor unless setResult has been called.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }


    /**
     * Held as text; nothing here reads it as a boolean.
     */
    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * Null for objects built by the nineteen-argument constructor unless setContent_completion has
     * been called.
     */
    public String getContent_completion() {
        return content_completion;
    }

    public void setContent_completion(String content_completion) {
        this.content_completion = content_completion;
    }

    public String getCompletion_points() {
        return completion_points;
    }

    public void setCompletion_points(String completion_points) {
        this.completion_points = completion_points;
    }


    /**
     * Of the two constructors, just the nineteen-argument one sets this and coaching_flag; from
     * the other they start null.
     */
    public String getScore_flag() {
        return score_flag;
    }

    public void setScore_flag(String score_flag) {
        this.score_flag = score_flag;
    }

    public String getCoaching_flag() {
        return coaching_flag;
    }

    public void setCoaching_flag(String coaching_flag) {
        this.coaching_flag = coaching_flag;
    }

    /**
     * Returned as stored; nothing here builds a URL or file path from it.
     */
    public String getMedia_path() {
        return media_path;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public String getOffering_startdate() {
        return offering_startdate;
    }

    public void setOffering_startdate(String offering_startdate) {
        this.offering_startdate = offering_startdate;
    }

    public String getOffering_enddate() {
        return offering_enddate;
    }

    public void setOffering_enddate(String offering_enddate) {
        this.offering_enddate = offering_enddate;
    }
}
