/*
 * Holds a lesson's offering_id, lesson_id, lesson_no and lesson_name as strings, built either by a
 * four-argument constructor or by a name-only one.
 */
package com.norvinor.app.Entries;

public class LessonEntries {
    String offering_id, lesson_id, lesson_no, lesson_name;

    public LessonEntries(String offering_id, String lesson_id, String lesson_no, String lesson_name) {
        this.offering_id = offering_id;
        this.lesson_id = lesson_id;
        this.lesson_no = lesson_no;
        this.lesson_name = lesson_name;
    }

    /**
     * Sets lesson_name alone; offering_id, lesson_id and lesson_no stay null until their setters
     * are called.
     */
    public LessonEntries(String lesson_name) {

        this.lesson_name = lesson_name;
    }

    public String getLesson_name() {
        return lesson_name;
    }

    public void setLesson_name(String lesson_name) {
        this.lesson_name = lesson_name;
    }


    public String getlesson_id() {
        return lesson_id;
    }

    public void setlesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    /**
     * lesson_no is text, so ordering numerically, with "10" after "9", needs parsing first.
     */
    public String getlesson_no() {
        return lesson_no;
    }

    public void setlesson_no(String lesson_no) {
        this.lesson_no = lesson_no;
    }

    public String getOffering_id() {
        return offering_id;
    }

    public void setOffering_id(String offering_id) {
        this.offering_id = offering_id;
    }
}
