/*
 * Holds seven strings for one option of a question, all set by the constructor and read or
 * replaced through getter and setter pairs. Values are returned unchanged, and nothing here checks
 * which of them apply to a given question type.
 */
package com.norvinor.app.Entries;

public class CoachingReportQuOpEntries {
    String option_id, option_desc, user_response, answer_option, option_image, fib_answer, subjective_answer;

    /**
     * Arguments follow the field order: option_id, option_desc, user_response, answer_option,
     * option_image, fib_answer, subjective_answer; all are String, so callers must keep this
     * order.
     */
    public CoachingReportQuOpEntries(String option_id, String option_desc, String user_response, String answer_option,
                                     String option_image, String fib_answer, String subjective_answer) {
        this.option_id = option_id;
        this.option_desc = option_desc;
        this.user_response = user_response;
        this.answer_option = answer_option;
        this.option_image = option_image;
        this.fib_answer = fib_answer;
        this.subjective_answer = subjective_answer;
    }

    public String getSubjective_answer() {
        return subjective_answer;
    }

    public void setSubjective_answer(String subjective_answer) {
        this.subjective_answer = subjective_answer;
    }

    public String getOption_image() {
        return option_image;
    }

    public void setOption_image(String option_image) {
        this.option_image = option_image;
    }

    /**
     * user_response and answer_option are separate strings; comparing them is left to the caller.
     */
    public String getUser_response() {
        return user_response;
    }

    public void setUser_response(String user_response) {
        this.user_response = user_response;
    }


    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getOption_desc() {
        return option_desc;
    }

    public void setOption_desc(String option_desc) {
        this.option_desc = option_desc;
    }

    public String getAnswer_option() {
        return answer_option;
    }

    public void setAnswer_option(String answer_option) {
        this.answer_option = answer_option;
    }



    public String getFib_answer() {
        return fib_answer;
    }

    public void setFib_answer(String fib_answer) {
        this.fib_answer = fib_answer;
    }

}
