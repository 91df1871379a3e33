/*
 * Holds the fixed address strings the app's network code uses: web service scripts under
 * SERVER_URL, file folders under SERVER_ADMIN_URL, and a few pages and players under the site
 * root. Every value is computed once, when the class is first initialized, because the root comes
 * from a system property read at that moment, and changing the property afterwards leaves every
 * field as it was. For the same reason none of these fields is a compile-time constant, so none
 * can serve as a switch case label or an annotation value.
 */
package com.norvinor.app.Utils;

/**
 * Server addresses shared across the app. Every address is built on SERVER_CLIENT_URL, the site
 * root, which the JVM system property "norvinor.server" sets (default "https://training.example/").
 * Every base address, the root included, ends in "/" so a file or script name can be appended
 * directly. Removing that slash joins the names, e.g.
 * "android-mobituteauth_login.php".
 */
public class Constants {
    /**
     * Declared first because every other field is built from it, and Java rejects a simple-name
     * reference to a static field declared further down, so moving it lower breaks compilation.
     */
    public static final String SERVER_CLIENT_URL = System.getProperty("norvinor.server", "https://training.example/");
    public static final String PRIVACY_POLICY =SERVER_CLIENT_URL + "privacypolicy.html" ;
    public static final String SERVER_URL = SERVER_CLIENT_URL + "android-norvinor/";
    public static final String SERVER_ADMIN_URL =SERVER_CLIENT_URL + "admin/";
    /**
     * FILE_DOWNLOAD_URL and CONTENT_PATH hold the same string, so a change to this folder name
     * must be made in both to keep them equal.
     */
    public static final String FILE_DOWNLOAD_URL = SERVER_ADMIN_URL + "files_content/";
    public static final String CONTENT_PATH = SERVER_ADMIN_URL + "files_content/";
    public static final String CYU_DOWNLOAD_URL =SERVER_ADMIN_URL + "files_assessment/" ;
    public static final String REFERENCE_MAT_DOWNLOAD_URL =SERVER_ADMIN_URL + "files_reference_material/" ;
    public static final String CUST_COMPANY_LOGO_DOWNLOAD_URL = SERVER_ADMIN_URL + "files_cust_comp/";
    /**
     * Unlike the neighbouring download addresses, this and CUST_COMPANY_BANNER_URL are bare
     * relative folder names with no host, matching the tail of the corresponding full address, so
     * callers must prefix a base themselves.
     */
    public static final String CUST_COMPANY_LOGO_URL = "files_cust_comp/";
    public static final String CUST_COMPANY_BANNER_DOWNLOAD_URL = SERVER_ADMIN_URL + "files_cust_comp_banner/";
    public static final String CUST_COMPANY_BANNER_URL="files_cust_comp_banner/";
    public static final String BADGE_PATH=SERVER_ADMIN_URL + "files_badge/";
    public static final String COMPANY_PROFILE_PATH=SERVER_ADMIN_URL + "files_comp_profile/";
    /**
     * USER_IMAGE_PATH names a folder, while URL_GET_USER_IMAGE and URL_PUT_USER_IMAGE below are
     * request addresses, so folder paths and request paths should stay apart when editing.
     */
    public static final String USER_IMAGE_PATH=SERVER_ADMIN_URL + "files_user_profile/";

    /*URLs*/
    public static final String URL_LOGIN = SERVER_URL + "auth_login.php";
    /**
     * The SCORM and xAPI endpoints sit directly under the site root rather than under the
     * android-norvinor script folder.
     */
    public static final String SCORM_PATH=  SERVER_CLIENT_URL + "scorm/rte.php";
    public static final String XAPI_PATH = SERVER_CLIENT_URL + "xapi/data.php";
    /**
     * SYNC_CONTENT_TRACK is separate from the SYNC, SYNC_CYU and SYNC_ASSESSMENT addresses
     * declared near the end, though all four sit under SERVER_URL.
     */
    public static final String SYNC_CONTENT_TRACK = SERVER_URL + "sync_content_track.php";
    public static final String URL_GET_COURSE_PROGRESS = SERVER_URL + "get_course_progress.php";
    public static final String URL_GET_LEARNING_PATH =SERVER_URL + "get_learning_path.php";
    public static final String URL_GET_COURSE_OFFERING = SERVER_URL + "get_course_offering.php";
    public static final String URL_GET_SUMMARY_REPORT = SERVER_URL + "get_summary_report.php";
    public static final String URL_GET_OFFERING_CONTENT = SERVER_URL + "get_offering_content.php";
    public static final String URL_GET_CONTENT = SERVER_URL + "get_content.php";
    public static final String URL_GET_LESSON = SERVER_URL + "get_lesson.php";
    public static final String URL_GET_OFFERING_LESSON = SERVER_URL + "get_offering_lesson.php";
    public static final String URL_VIEW_TS = SERVER_URL + "put_view_ts.php";
    public static final String URL_DLD_TS = SERVER_URL + "put_download_ts.php";
    public static final String URL_GET_USER_DETAILS = SERVER_URL + "get_user_details.php";
    public static final String URL_GET_USER_IMAGE = SERVER_URL + "get_user_image.php";
    public static final String URL_FORGOT_USERNAME = SERVER_URL + "auth_forgot_username.php";
    public static final String URL_FORGOT_PASSWORD = SERVER_URL + "auth_forgot_password.php";
    public static final String URL_CONFIRM_PASSWORD = SERVER_URL + "auth_confirm_password.php";
    public static final String URL_GET_RATING=SERVER_URL+"get_rating.php";
    public static final String URL_PUT_RATING=SERVER_URL+"put_rating.php";
    public static final String URL_GET_QUIZ_SCORE = SERVER_URL + "get_quiz_score.php";
    public static final String URL_GET_COMPANY_PROFILE = SERVER_URL + "get_company_profile.php";
    public static final String URL_GET_REFERENCE_MATERIAL = SERVER_URL + "get_reference_material.php";
    public static final String URL_GET_CRITERIA=SERVER_URL+"get_result_criteria.php";
    public static final String URL_GET_USER_PERMISSION=SERVER_URL+"get_user_permissions.php";
    /**
     * This and URL_DELETE_USER_IMAGE are the same admin path with no script extension, so the two
     * names give an identical string.
     */
    public static final String URL_PUT_USER_IMAGE=SERVER_ADMIN_URL+"ClientUserProfile";
    public static final String URL_DELETE_USER_IMAGE=SERVER_ADMIN_URL+"ClientUserProfile";

    /**
     * In the discussion scripts, questions and their replies each have put, update, delete and
     * abuse-toggle addresses plus a fetch.
     */
    public static final String URL_GET_DISCUSSION_TOPIC =SERVER_URL +"get_discussion_topic.php";
    public static final String URL_PUT_QUESTION =SERVER_URL +"put_question.php";
    public static final String URL_GET_DISCUSSIONS =SERVER_URL +"get_discussions.php";
    public static final String URL_ABUSE_UNABUSE_QUESTION =SERVER_URL +"abuse_unabuse_question.php";
    public static final String URL_UPDATE_QUESTION =SERVER_URL+"update_question.php";
    public static final String URL_DELETE_QUESTION =SERVER_URL+"delete_question.php";
    public static final String URL_GET_DISCUSSION_REPLIES =SERVER_URL +"get_discussion_replies.php";
    public static final String URL_PUT_QUESTION_REPLY =SERVER_URL +"put_question_reply.php";
    public static final String URL_ABUSE_UNABUSE_QUESTION_REPLY =SERVER_URL +"abuse_unabuse_question_reply.php";
    public static final String URL_DELETE_QUESTION_REPLY =SERVER_URL +"delete_question_reply.php";
    public static final String URL_UPDATE_QUESTION_REPLY =SERVER_URL +"update_question_reply.php";

    public static final String URL_NOTICEVIEW_TS = SERVER_URL + "put_noticeview_ts.php";
    public static final String URL_PUT_PREV_STATUS = SERVER_URL + "put_prev_status.php";

    public static final String URL_GET_COURSE_ASSIGNMENT = SERVER_URL + "get_course_assignment.php";
    public static final String URL_CHECK_CONTENT_STATUS = SERVER_URL + "check_content_status.php";

    public static final String URL_CHECK_ASSESSMENT_DATE_AND_TIME = SERVER_URL +"check_assessment_date_and_time.php" ;
    public static final String URL_GET_ASSESSMENT_QP =SERVER_URL+ "get_assessment_qp.php";
    public static final String URL_PUT_ATTEMPT =SERVER_URL+ "put_attempt.php";
    public static final String URL_GET_RESULT_SCORM =SERVER_URL+ "get_scorm_result.php";
    public static final String URL_GET_RESULT_XAPI =SERVER_URL+ "get_xapi_result.php";
    public static final String URL_GET_ASSESSMENT_CRITERIA =SERVER_URL+ "get_assessment_criteria.php";
    public static final String URL_PUT_RESULT =SERVER_URL+ "put_result.php";
    public static final String URL_GET_ASSESSMENT =SERVER_URL+ "get_assessment.php";
    public static final String URL_SYNC_ASSIGNMENT_TRACK =SERVER_URL+ "sync_assignment_track.php";
    public static final String URL_UPDATE_CONTENT_COMPLETE =SERVER_URL+ "update_content_complete.php";
    public static final String URL_UPDATE_CONTENT_TIME =SERVER_URL+ "update_content_time.php";
    public static final String URL_PUT_SURVEY_RESULT =SERVER_URL+ "put_surveyResult.php";
    public static final String URL_GET_SURVEY =SERVER_URL+ "get_survey.php";
    public static final String URL_GET_SURVEY_QUESTION =SERVER_URL+ "get_survey_question.php";
    public static final String URL_PUT_NOTES =SERVER_URL+ "put_notes.php";
    public static final String URL_GET_NOTES =SERVER_URL+ "get_notes.php";

    public static final String URL_GET_CUST_COMPANY =SERVER_URL+ "get_cust_company.php";
    public static final String URL_GET_NOTICE_BOARD =SERVER_URL+ "get_notice_board.php";
    public static final String URL_GET_ACHIEVEMENTS=SERVER_URL+ "get_achievements.php";
    public static final String URL_GET_LEADER_BOARD=SERVER_URL+ "get_leader_board.php";
    /**
     * The script name here ends in "_1", and it must match the server file name exactly.
     */
    public static final String URL_GET_LEARNING_PATH_CERTIFICATE=SERVER_URL+ "get_learning_path_certificate_1.php";
    public static final String URL_GET_DISCUSSION_SEARCH =SERVER_URL + "search_discussion.php";
    public static final String URL_COACHING_REPORT =SERVER_URL + "get_coaching_report_details.php";
    public static final String URL_COACHING_REPORT_ATTEMPT =SERVER_URL + "get_coaching_report_attempt.php";

    public static final String URL_DISPLAY_VIEW_CERTIFICATE =SERVER_URL + "get_display_view_certificate.php";
    public static final String VIEW_CERTIFICATE_URL =SERVER_CLIENT_URL + "certificate/template/temp.php?";
    public static final String VIEW_LEARNINGPATH_CERTIFICATE_URL =SERVER_CLIENT_URL + "certificate/template/learningApp.php?";
    public static final String VIEW_SUMMARYREPORT_DOWNLOAD=SERVER_CLIENT_URL + "certificate/template/download_reportApp.php?";
    public static final String SYNC=SERVER_URL + "sync.php";
    public static final String SYNC_CYU=SERVER_URL + "sync_cyu.php";
    public static final String SYNC_ASSESSMENT=SERVER_URL + "sync_assessment.php";
    public static final String URL_CHECK_LICENSE =SERVER_URL + "check_license.php";
    /**
     * Differs from URL_GET_SUMMARY_REPORT only by the "_pdf" suffix, and from
     * VIEW_SUMMARYREPORT_DOWNLOAD by living under SERVER_URL rather than the certificate
     * templates.
     */
    public static final String URL_GET_SUMMARY_REPORT_PDF =SERVER_URL + "get_summary_report_pdf.php";
}
