/*
 * Holds the current offering, lesson, content and result values in static fields, set and read
 * through static accessors, so one copy is shared across the whole process. Any caller that sets a
 * value changes it for every later reader, and values persist until overwritten; there is no
 * reset. String fields start null and int fields start at 0 until a setter runs.
 */
package com.norvinor.app.Entries;

/**
 * Creating an instance adds no state of its own, since every field is static.
 */
public class OfferingEntries {

    /**
     * These static fields are package-private, so code in the same package can read or write them
     * directly without going through the setters.
     */
    static String course_id;
    static String offering_id;
    static String start_date;
    static String end_date;
    static String final_assmt_id;
    /**
     * attempt_no and max_attempts are separate ints; nothing here ties one to the other, and both
     * read 0 until set.
     */
    static int attempt_no;
    static int max_attempts;
    static String assmt_type;
    static String lesson_id;
    static String lesson_dependency;
    static String online;
    static String content_id;
    static String contentdtl_id;
    static String content_path;
    static String web_link;
    static String link_type;
    /**
     * mode is static like the rest, even though its accessors below are instance methods.
     */
    static String mode;
    static int content_type;
    static int force_submit;
    static String result;
    static String question_id;
    static int percentage_obtained;
    static int scorm_or_video;

    /**
     * This instance method reads the static field, so every instance returns the same value, which
     * may have been set through another instance.
     */
    public String getMode() {
        return mode;
    }

    /**
     * Writes the shared static field, not a per-object copy: calling setMode on one instance
     * changes getMode for all instances.
     */
    public void setMode(String mode) {
        OfferingEntries.mode = mode;
    }

    /**
     * Returns null if nothing has assigned course_id yet.
     */
    public static String getCourse_id() {
        return course_id;
    }

    public static void setCourse_id(String course_id) {
        OfferingEntries.course_id = course_id;
    }

    public static String getOffering_id() {
        return offering_id;
    }

    public static void setOffering_id(String offering_id) {
        OfferingEntries.offering_id = offering_id;
    }

    public static String getStart_date() {
        return start_date;
    }

    public static void setStart_date(String start_date) {
        OfferingEntries.start_date = start_date;
    }

    public static String getEnd_date() {
        return end_date;
    }

    public static void setEnd_date(String end_date) {
        OfferingEntries.end_date = end_date;
    }

    public static String getFinal_assmt_id() {
        return final_assmt_id;
    }

    public static void setFinal_assmt_id(String final_assmt_id) {
        OfferingEntries.final_assmt_id = final_assmt_id;
    }

    /**
     * Returns 0 until set, which cannot be told apart from a stored 0.
     */
    public static int getAttempt_no() {
        return attempt_no;
    }

    public static void setAttempt_no(int attempt_no) {
        OfferingEntries.attempt_no = attempt_no;
    }

    public static int getMax_attempts() {
        return max_attempts;
    }

    public static void setMax_attempts(int max_attempts) {
        OfferingEntries.max_attempts = max_attempts;
    }

    public static String getAssmt_type() {
        return assmt_type;
    }

    public static void setAssmt_type(String assmt_type) {
        OfferingEntries.assmt_type = assmt_type;
    }

    public static String getLesson_id() {
        return lesson_id;
    }

    public static void setLesson_id(String lesson_id) {
        OfferingEntries.lesson_id = lesson_id;
    }

    public static String getLesson_dependency() {
        return lesson_dependency;
    }

    public static void setLesson_dependency(String lesson_dependency) {
        OfferingEntries.lesson_dependency = lesson_dependency;
    }

    public static String getOnline() {
        return online;
    }

    public static void setOnline(String online) {
        OfferingEntries.online = online;
    }

    public static String getContent_id() {
        return content_id;
    }

    public static void setContent_id(String content_id) {
        OfferingEntries.content_id = content_id;
    }

    public static String getContentdtl_id() {
        return contentdtl_id;
    }

    public static void setContentdtl_id(String contentdtl_id) {
        OfferingEntries.contentdtl_id = contentdtl_id;
    }

    public static String getContent_path() {
        return content_path;
    }

    public static void setContent_path(String content_path) {
        OfferingEntries.content_path = content_path;
    }

    public static String getWeb_link() {
        return web_link;
    }

    public static void setWeb_link(String web_link) {
        OfferingEntries.web_link = web_link;
    }

    public static String getLink_type() {
        return link_type;
    }

    public static void setLink_type(String link_type) {
        OfferingEntries.link_type = link_type;
    }

    public static int getContent_type() {
        return content_type;
    }

    public static void setContent_type(int content_type) {
        OfferingEntries.content_type = content_type;
    }

    public static int getForce_submit() {
        return force_submit;
    }

    public static void setForce_submit(int force_submit) {
        OfferingEntries.force_submit = force_submit;
    }

    /**
     * result is kept as text while percentage_obtained is an int; nothing here derives one from
     * the other.
     */
    public static String getResult() {
        return result;
    }

    public static void setResult(String result) {
        OfferingEntries.result = result;
    }

    public static int getPercentage_obtained() {
        return percentage_obtained;
    }

    /**
     * Any int is stored as given, with no bounds check.
     */
    public static void setPercentage_obtained(int percentage_obtained) {
        OfferingEntries.percentage_obtained = percentage_obtained;
    }

    public static String getQuestion_id() {
        return question_id;
    }

    public static void setQuestion_id(String question_id) {
        OfferingEntries.question_id = question_id;
    }

    public static int getScorm_or_video() {
        return scorm_or_video;
    }

    /**
     * Stores any int; the class does not limit it to particular values.
     */
    public static void setScorm_or_video(int scorm_or_video) {
        OfferingEntries.scorm_or_video = scorm_or_video;
    }
}
