/*
 * Holds one question of a report: its number as an int, its text fields as strings, and a list of
 * CoachingReportQuOpEntries for its options. Values are stored as passed, and no field is checked
 * or derived.
 */
package com.norvinor.app.Entries;

import java.util.List;

public class CoachingReportQuEntries {
    int question_no;
    String question_txt, question_type, question_marks, marks, verify, question_image;
    List<CoachingReportQuOpEntries> options;

    /**
     * question_image comes before verify in the arguments, though the fields list them the other
     * way round; both are String, so a swap would compile unnoticed.
     */
    public CoachingReportQuEntries(int question_no, String question_txt, String question_type, String question_marks, String marks, String question_image, String verify, List<CoachingReportQuOpEntries> options) {
        this.question_no = question_no;
        this.question_type = question_type;
        this.question_marks = question_marks;
        this.marks = marks;
        this.verify = verify;
        this.question_txt = question_txt;
        // The caller's list is kept by reference, so later changes to it show through getOptions.
        this.options = options;
        this.question_image = question_image;
    }


    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getQuestion_image() {
        return question_image;
    }

    public void setQuestion_image(String question_image) {
        this.question_image = question_image;
    }

    public String getQuestion_marks() {
        return question_marks;
    }

    public void setQuestion_marks(String question_marks) {
        this.question_marks = question_marks;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public int getQuestion_no() {
        return question_no;
    }

    public void setQuestion_no(int question_no) {
        this.question_no = question_no;
    }


    public String getQuestion_txt() {
        return question_txt;
    }

    public void setQuestion_txt(String question_txt) {
        this.question_txt = question_txt;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }


    /**
     * There is no setter for options; the list is set through the constructor.
     */
    public List<CoachingReportQuOpEntries> getOptions() {
        return options;
    }


}
