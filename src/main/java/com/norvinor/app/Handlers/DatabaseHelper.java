/*
 * Keeps an on-device SQLite copy of learning data (course assignments and offerings, lessons and
 * their content, assessments with questions and options, quiz scores, notices, reference material,
 * company details, user groups and roles, content tracking and learning paths) and answers the
 * app's queries over it. Sync code passes lists of string maps to the add methods, which write one
 * row per map with replace, and passes comma-separated id lists or parenthesised tuple strings to
 * the delete methods. The get methods build SQL by string concatenation, read cursors into
 * strings, maps and lists, and most of them close the shared connection before returning. Many
 * status and result filters compare against the literal text 'null' rather than SQL NULL, so
 * writers and readers must agree on that text. The answer-formatting methods read a map of keyed
 * answers and getResult removes its timer keys, so getTime has to see the map before getResult
 * does.
 */
package com.norvinor.app.Handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvinor.app.Entries.CategoryEntries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * SQLiteOpenHelper opens the file lazily: the first getReadableDatabase or getWritableDatabase
 * call runs onCreate for a new file, or onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Later calls reuse the open connection until close is called, after which the
 * next call opens it again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    //Database Version
    private static final int DATABASE_VERSION = 51;

    //Database Name
    private static final String DATABASE_NAME = "norvinor_lms_data.sql";

    //Table Names
    private static final String TABLE_COURSE_ASSIGNMENT = "course_assignment";
    private static final String TABLE_COURSE_OFFERING = "course_offering";
    private static final String TABLE_OFFERING_LESSON = "offering_lesson";
    private static final String TABLE_OFFERING_CONTENT = "offering_content";
    private static final String TABLE_CONTENT_DETAILS = "content_details";
    private static final String TABLE_LESSON = "lesson";
    private static final String TABLE_ASST = "assessment";
    private static final String TABLE_ASST_QP = "assessment_qp";
    private static final String TABLE_Q_BANK = "question_bank";
    private static final String TABLE_Q_OPTIONS = "question_options";
    private static final String TABLE_RESULT_CRITERIA = "result_criteria";
    private static final String TABLE_ASSESSMENT_CRITERIA = "assessment_criteria";
    private static final String TABLE_QUIZ_SCORE = "quiz_score";
    private static final String TABLE_NOTICE_BOARD = "notice_board";
    private static final String TABLE_REFERENCE_MATERIAL = "reference_material";
    /**
     * Table with one row per recorded download of a reference file, written by putRMDownloadStatus
     * and read by getRMDownloadStatus.
     */
    private static final String TABLE_REF_M_DOWNLOAD_STATUS = "ref_mt_download_status";
    private static final String TABLE_COMPANY_PROFILE = "company_profile";
    private static final String TABLE_USER_GROUP = "user_group";
    private static final String TABLE_USER_ROLE = "user_role";
    private static final String TABLE_CONTENT_TRACK = "content_track";
    /**
     * Table with one row per recorded download of a content item, written by putDownloadStatus and
     * read by getDownloadStatus.
     */
    private static final String TABLE_CONTENT_DOWNLOAD_STATUS = "content_download_status";
    private static final String TABLE_COURSE_ASSIGNMENT_DATE = "course_assignment_date";
    private static final String TABLE_OFFERING_PREVIEW = "offering_preview";
    private static final String TABLE_LEARNING_PATH = "learning_path";
    private static final String TABLE_LEARNING_PATH_ASSIGNMENT = "learning_path_assignment";
    private static final String TABLE_LEARNING_PATH_CERTIFICATE = "learning_path_certificate";
    private static final String TABLE_LEARNING_PATH_USER = "learning_path_user";
    private static final String TABLE_LEARNING_PATH_USER_COMPLETED = "learning_path_user_completed";
    private static final String TABLE_COURSE = "course";
    private static final String TABLE_CUST_COMPANY = "cust_company";

    //columns names
    private static final String USER_ID = "user_id";
    private static final String GROUP_NAME = "group_name";
    private static final String ATTENDED_DATE = "attended_date";
    private static final String RESULT = "result";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String OFFER_STARTDATE = "offering_startdate";
    private static final String OFFER_ENDDATE = "offering_enddate";
    private static final String SCORE = "score";
    private static final String PASSING_SCORE = "passing_score";
    private static final String COMPLETION = "completion";
    private static final String OUTDATED = "outdated";
    private static final String OFFERING_TYPE = "offering_type";
    private static final String CONTENT_COMPLETION = "content_completion";
    private static final String LAST_UPDATED_TS = "last_updated_ts";
    private static final String COMPLETION_POINTS = "completion_points";
    private static final String STATUS = "status";
    private static final String OFFERING_ID = "offering_id";
    private static final String OFFERING_NAME = "offering_name";
    private static final String COURSE_ID = "course_id";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String COURSE_NAME = "course_name";
    private static final String COURSE_DURATION = "course_duration";
    private static final String DAILY_STUDY_HOUR = "daily_study_hours";
    private static final String COACHING_FLAG = "coaching_flag";
    private static final String ASSESSMENT_DEPENDENCY = "assessment_dependency";
    private static final String IS_SCORM = "is_scorm";
    private static final String ONLINE = "online";
    private static final String SCORE_FLAG = "score_flag";
    private static final String START_PAGE = "start_page";
    private static final String COMPLETED = "completed";
    private static final String TOTAL_TIME = "total_time";
    private static final String TIME_DIFF = "time_diff";
    private static final String CONTENT_PROGRESS = "content_progress";
    private static final String PREV_STATUS = "prev_status";
    private static final String LAST_VIEWED_TS = "last_viewed_ts";
    private static final String LAST_DOWNLOADED_TS = "last_downloaded_ts";
    private static final String ASSMT_DURATION = "assmt_duration";
    private static final String ASSMT_STARTDATE = "assmt_startdate";
    private static final String ASSMT_ENDDATE = "assmt_enddate";
    private static final String FINAL_ASST_ID = "final_assmt_id";
    private static final String ASSIGNMENT_TYPE = "assignment_type";
    private static final String LEARNING_SEQ_NO = "learning_seq_no";
    private static final String LEARNING_DEPENDENCY = "learning_dependency";
    private static final String LEARNING_PATH_NAME = "learning_path_name";
    private static final String LEARNING_PATH_ID = "learning_path_id";
    private static final String CA_ID = "ca_id";
    private static final String TEMPLATE_ID = "template_id";
    private static final String CMP_ID = "cmp_id";
    private static final String NOTICE_BOARD_ID = "notice_board_id";
    private static final String NOTICE_SUBJECT = "notice_subject";
    private static final String NOTICE_DESC = "notice_desc";
    private static final String REFERENCE_MATERIAL_ID = "reference_material_id";
    private static final String REFERENCE_TITLE = "reference_title";
    private static final String REFERENCE_DESC = "reference_desc";
    private static final String REFERENCE_FILENAME = "reference_filename";
    private static final String DOWNLOAD_STATUS = "download_status";
    private static final String ROLE_NAME = "role_name";
    /**
     * The column is literally called "name"; company_profile and cust_company both use it, and
     * their add methods read it from the map key "name".
     */
    private static final String COMPANY_NAME = "name";
    /**
     * Column "logo_path", shared by both company tables and read from the map key "logo_path".
     */
    private static final String COMPANY_PATH = "logo_path";
    private static final String VERSION = "version";
    private static final String ATTEMPT_NO = "attempt_no";
    private static final String ASSESSMENT_ID = "assessment_id";
    private static final String WEIGHTAGE = "weightage";
    private static final String COMPLEXITY_TYPE_ID = "complexity_type_id";
    private static final String QUESTION_COUNT = "question_count";
    private static final String COURSE_DESCRIPTION = "course_description";
    private static final String COURSE_OBJECTIVE = "course_objective";
    private static final String COURSE_PREREQUISITES = "course_prerequisites";
    private static final String ASSESSMENT_NAME = "assessment_name";
    private static final String ASSESSMENT_SCORE = "assessment_score";
    private static final String VIEW_TS = "view_ts";
    private static final String CONTENT_ID = "content_id";
    private static final String CONTENT_TYPE_ID = "content_type_id";
    private static final String SCORM_ID = "scorm_id";
    private static final String XAPI_ID = "xapi_id";
    private static final String CONTENT_TITLE = "content_title";
    private static final String CONTENT_PATH = "content_path";
    private static final String LINK_TYPE = "link_type";
    private static final String WEB_LINK = "web_link";
    private static final String LESSON_ID = "lesson_id";
    private static final String LESSON_NO = "lesson_no";
    private static final String LESSON_NAME = "lesson_name";
    private static final String LESSON_DEPENDENCY = "lesson_dependency";
    private static final String SEQ_NO = "seq_no";
    private static final String CONTENTDTL_ID = "contentdtl_id";
    private static final String QUESTION_ID = "question_id";
    private static final String SEQUENCE_ID = "sequence_id";
    private static final String QUESTION_MARKS = "question_marks";
    private static final String QUESTION_TYPE_ID = "question_type_id";
    private static final String QUESTION_TEXT = "question_text";
    private static final String QUESTION_IMAGE = "question_image";
    private static final String OPTION_ID = "option_id";
    private static final String OPTION_DESC = "option_desc";
    private static final String OPTION_IMAGE = "option_image";
    private static final String FEEDBACK = "feedback";
    private static final String ANSWER_OPTION = "answer_option";
    private static final String MAX_ATTEMPTS = "max_attempts";
    private static final String MEDIA_PATH = "media_path";
    private static final String MEDIA_PATH_ENCODE = "media_path_encode";

    /**
     * One row per offering per user, so addCourseAssignment overwrites a user's existing row for
     * the same offering. result, status and the completion columns are text; the course lists
     * match status against the text 'null' and result against 'null', 'awaited', 'complete' or
     * 'incomplete'.
     */
    String CREATE_TABLE_COURSE_ASSIGNMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE_ASSIGNMENT + "(" + OFFERING_ID + " INTEGER,"
            + USER_ID + " INTEGER," + GROUP_NAME + " TEXT DEFAULT ''," + ATTENDED_DATE + " TEXT DEFAULT null," + RESULT + " TEXT DEFAULT null," +
            SCORE + " TEXT DEFAULT '',"+ COMPLETION + " TEXT DEFAULT ''," + CONTENT_COMPLETION + " TEXT DEFAULT null," +
            LAST_UPDATED_TS + " TEXT DEFAULT ''," + COMPLETION_POINTS + " TEXT DEFAULT null,"
            + STATUS + " TEXT DEFAULT null,"+ OFFER_STARTDATE + " TEXT DEFAULT ''," + OFFER_ENDDATE + " TEXT DEFAULT '',"
            + "PRIMARY KEY (" + OFFERING_ID + ", " + USER_ID + "))";

    /**
     * One row per offering. final_assmt_id points at assessment.assessment_id and is how the final
     * assessment, its questions and its attempts are found. passing_score, max_attempts and
     * assmt_duration are read back as integers, and status 'Active' is required by every course
     * list and count.
     */
    String CREATE_TABLE_COURSE_OFFERING = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE_OFFERING + "(" + OFFERING_ID + " INTEGER PRIMARY KEY ,"
            + COURSE_ID + " INTEGER," + FINAL_ASST_ID + " INTEGER," + OFFERING_NAME + " TEXT DEFAULT ''," + CATEGORY_ID + " INTEGER," +
            CATEGORY_NAME + " TEXT DEFAULT ''," + COURSE_NAME + " TEXT DEFAULT ''," + COURSE_DURATION + " TEXT DEFAULT ''," + COURSE_OBJECTIVE + " TEXT DEFAULT '', "
            + COURSE_DESCRIPTION + " TEXT DEFAULT '', " + COURSE_PREREQUISITES + " TEXT DEFAULT '', "
            + COMPLETION_POINTS + " TEXT DEFAULT null," + START_DATE + " TEXT DEFAULT ''," + END_DATE + " TEXT DEFAULT '',"
            +  OUTDATED + " TEXT DEFAULT ''," + PASSING_SCORE + " INTEGER," + MAX_ATTEMPTS + " INTEGER," + ASSMT_DURATION + " INTEGER,"
            + ASSMT_STARTDATE + " TEXT DEFAULT ''," + ASSMT_ENDDATE + " TEXT DEFAULT ''," +  SCORE_FLAG + " TEXT DEFAULT ''," + COACHING_FLAG + " TEXT DEFAULT ''," + IS_SCORM + "  TEXT DEFAULT '' ," +
            STATUS + "  TEXT DEFAULT '' ," + ONLINE + "  TEXT DEFAULT '' ," + OFFERING_TYPE + "  TEXT DEFAULT null ," + DAILY_STUDY_HOUR + "  TEXT DEFAULT null ,"
            + ASSESSMENT_DEPENDENCY + "  TEXT DEFAULT '' ," + LAST_UPDATED_TS + " TEXT DEFAULT '')";

    /**
     * Places lessons in an offering, keyed by (offering_id, lesson_id). seq_no orders the lessons
     * and decides which lessons come before another in the dependency checks; assessment_id, when
     * set, is the lesson's own assessment read by getCYU and getCYUId.
     */
    String CREATE_TABLE_OFFERING_LESSON = "CREATE TABLE IF NOT EXISTS "
            + TABLE_OFFERING_LESSON + "(" + OFFERING_ID + " INTEGER," + LESSON_ID + " INTEGER," + ASSESSMENT_ID + " INTEGER," + SEQ_NO + " INTEGER," +
            LESSON_DEPENDENCY + " TEXT DEFAULT ''," + STATUS + " TEXT DEFAULT ''," +  LAST_UPDATED_TS + " TEXT DEFAULT ''," + " PRIMARY KEY (" + OFFERING_ID + ", " + LESSON_ID + "))";

    /**
     * Places a content detail inside a lesson of an offering. All four ids form the key, and that
     * is also the tuple shape getOfferingContents returns and deleteOfferingContent accepts.
     */
    String CREATE_TABLE_OFFERING_CONTENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_OFFERING_CONTENT + "(" + OFFERING_ID + " INTEGER," + LESSON_ID + " INTEGER," + CONTENT_ID + " INTEGER ,"
            + CONTENTDTL_ID + " INTEGER," + SEQ_NO + " INTEGER," + STATUS + " TEXT DEFAULT ''," + LAST_UPDATED_TS + " TEXT DEFAULT ''," +
            " PRIMARY KEY (" + OFFERING_ID + ", " + LESSON_ID + ", "+ CONTENT_ID + ", " + CONTENTDTL_ID + "))";

    /**
     * Course names by course_id, used by the learning path queries to name a course step.
     */
    String CREATE_TABLE_COURSE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE + "(" + COURSE_ID + " INTEGER PRIMARY KEY ,"
            + COURSE_NAME + " TEXT DEFAULT '' )";

    /**
     * Assessment headers; assessment_name is joined into the lesson, final assessment and learning
     * path lookups.
     */
    String CREATE_TABLE_ASST = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ASST + "(" + ASSESSMENT_ID + " INTEGER PRIMARY KEY ,"
            + ASSESSMENT_NAME + " TEXT DEFAULT '',"
            + ASSESSMENT_SCORE + " INTEGER," + LAST_UPDATED_TS + " TEXT DEFAULT '')";

    /**
     * Links questions to assessments. sequence_id orders the questions, and its highest value
     * stands in as the question count in getQuestionCount when no criteria rows sum above zero.
     */
    String CREATE_TABLE_ASST_QP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ASST_QP + "(" + QUESTION_ID + " INTEGER ,"
            + ASSESSMENT_ID + " INTEGER ," + SEQUENCE_ID + " INTEGER ," + QUESTION_MARKS
            + " INTEGER," + LAST_UPDATED_TS + " TEXT DEFAULT ''," + " PRIMARY KEY (" + QUESTION_ID + ", " + ASSESSMENT_ID + "))";

    /**
     * One row per question. question_type_id decides in getCYUResult whether correct answers are
     * returned as option ids (types "1" and "2") or as option texts with feedback.
     */
    String CREATE_TABLE_Q_BANK = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Q_BANK + "(" + QUESTION_ID + " INTEGER PRIMARY KEY,"
            + QUESTION_TYPE_ID + " INTEGER,"
            + QUESTION_TEXT + " TEXT DEFAULT ''," + QUESTION_IMAGE + " TEXT DEFAULT ''," + COMPLEXITY_TYPE_ID + " INTEGER," +  LAST_UPDATED_TS + " TEXT DEFAULT '')";

    /**
     * Options keyed by (question_id, option_id). answer_option holds 'Y' on correct choices; for
     * other question types getCYUResult treats a non-empty answer_option as the option_id of
     * another option of the same question.
     */
    String CREATE_TABLE_Q_OPTIONS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Q_OPTIONS + "(" + QUESTION_ID + " INTEGER ,"
            + OPTION_ID + " INTEGER ," + OPTION_DESC + " TEXT DEFAULT ''," + OPTION_IMAGE + " TEXT DEFAULT '',"
            +  FEEDBACK + " TEXT DEFAULT ''," + ANSWER_OPTION + " TEXT DEFAULT ''," + LAST_UPDATED_TS + " TEXT DEFAULT ''," + " PRIMARY KEY (" + QUESTION_ID + ", " + OPTION_ID + "))";

    /**
     * Lesson names and numbers, joined to offering_lesson by lesson_id.
     */
    String CREATE_TABLE_LESSON = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LESSON + "(" + LESSON_ID + " INTEGER PRIMARY KEY,"
            + LESSON_NO + " INTEGER,"
            + COURSE_ID + " INTEGER,"
            + LESSON_NAME + " TEXT DEFAULT '',"+ LAST_UPDATED_TS + " TEXT DEFAULT '')";

    /**
     * One row per content detail with its path, start page, link type, web link, scorm_id and
     * xapi_id. addContent never sets download_status, so each replace resets it to the empty
     * default.
     */
    String CREATE_TABLE_CONTENT_DETAILS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTENT_DETAILS + "(" + CONTENTDTL_ID + " INTEGER PRIMARY KEY ,"
            + CONTENT_ID + " INTEGER ,"
            + CONTENT_TYPE_ID + " INTEGER," + SCORM_ID + " INTEGER,"+ XAPI_ID + " INTEGER," + CONTENT_TITLE + " TEXT DEFAULT ''," + CONTENT_PATH + " TEXT DEFAULT ''," +
            START_PAGE + " TEXT DEFAULT ''," + LINK_TYPE + " TEXT DEFAULT ''," + WEB_LINK + " TEXT DEFAULT ''," + DOWNLOAD_STATUS + " TEXT DEFAULT ''," +
            LAST_UPDATED_TS + " TEXT DEFAULT '')";

    /**
     * Result weighting per offering; checkResultCriteria only asks whether an offering has any
     * row. xapi_id is not part of the key, so two rows that differ only in xapi_id replace each
     * other.
     */
    String CREATE_RESULT_CRITERIA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_RESULT_CRITERIA + "(" + OFFERING_ID + " INTEGER,"
            + SCORM_ID + " INTEGER,"+  XAPI_ID + " INTEGER," + FINAL_ASST_ID + " INTEGER," + WEIGHTAGE + " TEXT DEFAULT ''," + LAST_UPDATED_TS + " TEXT DEFAULT '', "
            + " PRIMARY KEY (" + OFFERING_ID + ", " + SCORM_ID + "," + FINAL_ASST_ID + "))";

    /**
     * Question counts per complexity level of an offering's assessment; getQuestionCount adds
     * question_count over all levels.
     */
    String CREATE_ASSESSMENT_CRITERIA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ASSESSMENT_CRITERIA + "(" + OFFERING_ID + " INTEGER," + ASSESSMENT_ID + " INTEGER," + COMPLEXITY_TYPE_ID + " INTEGER,"
            + QUESTION_COUNT+ " INTEGER,"+ LAST_UPDATED_TS + " TEXT DEFAULT '', " + " PRIMARY KEY (" + OFFERING_ID + ", " + ASSESSMENT_ID +  "," + COMPLEXITY_TYPE_ID + "))";

    /**
     * One row per attempt, keyed by offering, assessment, user and attempt_no. The latest attempt
     * is the row with the highest attempt_no, which getAttempts, getMarks and getPassingScore_quiz
     * rely on.
     */
    String CREATE_TABLE_QUIZ_SCORE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_QUIZ_SCORE + "(" + OFFERING_ID + " INTEGER,"
            + ASSESSMENT_ID + " INTEGER,"+ USER_ID + " INTEGER," + ATTEMPT_NO + " INTEGER,"
            + SCORE + " INTEGER," + PASSING_SCORE + " INTEGER,"+ LAST_UPDATED_TS + " TEXT DEFAULT '', "+ " PRIMARY KEY (" + OFFERING_ID + ", " + ASSESSMENT_ID + ", " + USER_ID + ", " + ATTEMPT_NO + "))";

    /**
     * Notices keyed by notice_board_id, with user_id stored as text. view_ts holds the text 'null'
     * until a view date is stored, and getnotice_unread counts rows still at 'null' for the user
     * or for user_id 0.
     */
    String CREATE_TABLE_NOTICE_BOARD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NOTICE_BOARD + "(" + USER_ID + " TEXT DEFAULT '',"
            + NOTICE_BOARD_ID + " INTEGER PRIMARY KEY ,"
            + NOTICE_SUBJECT + " TEXT DEFAULT '',"
            + NOTICE_DESC + " TEXT DEFAULT '',"
            + START_DATE+ " TEXT DEFAULT '',"
            + END_DATE+ " TEXT DEFAULT '',"
            + GROUP_NAME + " TEXT DEFAULT '',"
            + LAST_UPDATED_TS + " TEXT DEFAULT '',"
            + VIEW_TS + " TEXT DEFAULT ''" + ")";

    /**
     * Reference materials keyed by their id; getReferenceMaterial lists a user's rows with the
     * highest id first.
     */
    String CREATE_TABLE_REFERENCE_MATERIAL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_REFERENCE_MATERIAL + "(" + USER_ID + " TEXT DEFAULT '',"
            + REFERENCE_MATERIAL_ID + " INTEGER PRIMARY KEY ,"
            + REFERENCE_TITLE + " TEXT DEFAULT '',"
            + REFERENCE_DESC + " TEXT DEFAULT '',"
            + REFERENCE_FILENAME + " TEXT DEFAULT '',"
            + GROUP_NAME + " TEXT DEFAULT '',"
            + LAST_UPDATED_TS + " TEXT DEFAULT ''" + ")";

    /**
     * This table has no key, so putRMDownloadStatus appends and one material can collect several
     * rows. The declared type LONG gives the column numeric affinity, so a numeric string is
     * stored as an integer and read back with getLong.
     */
    String CREATE_TABLE_REF_M_DOWNLOAD_STATUS ="CREATE TABLE IF NOT EXISTS "
            +TABLE_REF_M_DOWNLOAD_STATUS+"("+REFERENCE_MATERIAL_ID+" TEXT DEFAULT '',"
            +REFERENCE_FILENAME+" TEXT DEFAULT '',"
            +DOWNLOAD_STATUS+" LONG"+")";

    /**
     * Company name, logo path and version with no key; replace therefore appends, and
     * deleteCompanyprofile empties the table so that the first row getCompanyprofile reads is the
     * latest one added.
     */
    String CREATE_TABLE_COMPANY_PROFILE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COMPANY_PROFILE + "(" + COMPANY_NAME + " TEXT DEFAULT '',"
            + COMPANY_PATH + " TEXT DEFAULT '',"+ VERSION + " TEXT DEFAULT ''" + ")";

    /**
     * Group names and statuses with no key; replace appends here, and deleteUserGoupInformation
     * empties the table.
     */
    String CREATE_TABLE_USER_GROUP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER_GROUP + "(" + GROUP_NAME + " TEXT DEFAULT '',"
            + STATUS + " TEXT DEFAULT ''" + ")";

    /**
     * Role names and statuses with no key; replace appends here, and deleteUserRoleInformation
     * empties the table.
     */
    String CREATE_TABLE_USER_ROLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER_ROLE + "(" + ROLE_NAME + " TEXT DEFAULT '',"
            + STATUS + " TEXT DEFAULT ''" + ")";

    /**
     * Viewing progress per offering, user and content detail; every tracking column defaults to
     * SQL NULL. completed = 'Y' is what the lesson dependency and completion checks count as
     * finished.
     */
    String CREATE_TABLE_CONTENT_TRACK = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTENT_TRACK + "(" + OFFERING_ID + " INTEGER,"
            + USER_ID + " INTEGER,"+ CONTENTDTL_ID + " INTEGER," + COMPLETED + " TEXT DEFAULT null," + TOTAL_TIME + " TEXT DEFAULT null," +
            TIME_DIFF + " TEXT DEFAULT null," + CONTENT_PROGRESS + " TEXT DEFAULT null," + PREV_STATUS + " TEXT DEFAULT null,"
            + LAST_VIEWED_TS + " TEXT DEFAULT null," + LAST_DOWNLOADED_TS+ " TEXT DEFAULT null," + " PRIMARY KEY (" + OFFERING_ID + ", " + USER_ID + ","+ CONTENTDTL_ID+ "))";

    /**
     * Content download ids with no key; putDownloadStatus appends, so one content detail can hold
     * several rows.
     */
    String CREATE_TABLE_CONTENT_DOWNLOAD_STATUS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTENT_DOWNLOAD_STATUS + "(" + CONTENTDTL_ID + " TEXT DEFAULT '',"
            + CONTENT_PATH + " TEXT DEFAULT '',"+ DOWNLOAD_STATUS + " LONG" + ")";

    /**
     * Customer company rows keyed by cmp_id, which addCustCompany numbers 1, 2, 3 in list order.
     */
    String CREATE_TABLE_CUST_COMPANY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CUST_COMPANY + "(" + CMP_ID + " INTEGER,"
            + COMPANY_NAME + " TEXT DEFAULT '',"
            + COMPANY_PATH + " TEXT DEFAULT ''," + " PRIMARY KEY (" + CMP_ID + "))";

    /**
     * Per-user start and end dates of an offering. The course list queries inner-join this table,
     * so an assignment without a row here is left out of those lists.
     */
    String CREATE_TABLE_COURSE_ASSIGNMENT_DATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE_ASSIGNMENT_DATE + "(" + OFFERING_ID + " INTEGER,"
            + USER_ID + " INTEGER,"+ START_DATE + " TEXT DEFAULT '',"+ END_DATE + " TEXT DEFAULT ''," + LAST_UPDATED_TS + " TEXT DEFAULT ''," + " PRIMARY KEY (" + OFFERING_ID + ", " + USER_ID + "))";

    /**
     * One preview image per offering. The course list queries left-join it, so a missing row gives
     * a null media_path_encode instead of dropping the course.
     */
    String CREATE_TABLE_OFFERING_PREVIEW = "CREATE TABLE IF NOT EXISTS "
            + TABLE_OFFERING_PREVIEW + "(" + OFFERING_ID + " INTEGER,"
            + MEDIA_PATH + " TEXT DEFAULT ''," + MEDIA_PATH_ENCODE + " TEXT DEFAULT '', PRIMARY KEY (" + OFFERING_ID + "))";

    /**
     * Learning paths per user; getLearning_Certificate lists only rows whose status is 'Active'.
     */
    String CREATE_TABLE_LEARNING_PATH = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LEARNING_PATH + "(" + LEARNING_PATH_ID + " INTEGER,"
            + USER_ID + " INTEGER,"+ LEARNING_PATH_NAME + " TEXT DEFAULT '',"
            + STATUS + " TEXT DEFAULT ''," + " PRIMARY KEY (" + LEARNING_PATH_ID + ", " + USER_ID + "))";

    /**
     * Steps of a learning path: ca_id is a course_id when assignment_type is 'c' and an assessment
     * id otherwise, learning_seq_no orders the steps, and learning_dependency 'Y' marks a step
     * that waits for the one before it.
     */
    String CREATE_TABLE_LEARNING_PATH_ASSIGNMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LEARNING_PATH_ASSIGNMENT + "(" + LEARNING_PATH_ID + " INTEGER,"
            + CA_ID + " INTEGER,"+ ASSIGNMENT_TYPE + " TEXT DEFAULT '',"
            + LEARNING_SEQ_NO + " INTEGER,"+ LEARNING_DEPENDENCY + " TEXT DEFAULT '' ," + " PRIMARY KEY (" + LEARNING_PATH_ID + ", " + CA_ID + "))";

    /**
     * Certificate template per learning path; a row here turns a completed path's view value into
     * "View".
     */
    String CREATE_TABLE_LEARNING_PATH_CERTIFICATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LEARNING_PATH_CERTIFICATE + "(" + LEARNING_PATH_ID + " INTEGER,"
            + TEMPLATE_ID + " INTEGER,"+ " PRIMARY KEY (" + LEARNING_PATH_ID +"))";

    /**
     * Which course or assessment steps of a path each user holds; read once the user has completed
     * the path, to list what was finished.
     */
    String CREATE_TABLE_LEARNING_PATH_USER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LEARNING_PATH_USER + "(" + LEARNING_PATH_ID + " INTEGER,"
            + CA_ID + " INTEGER,"+ OFFERING_ID + " INTEGER," + USER_ID + " INTEGER,"
            + ASSIGNMENT_TYPE + " TEXT DEFAULT ''," + " PRIMARY KEY (" + LEARNING_PATH_ID + ", " + CA_ID + "," + USER_ID + "))";

    /**
     * Marks a path as completed for a user; any row here makes getLearning_Certificate list
     * finished items instead of a status per step.
     */
    String CREATE_TABLE_LEARNING_PATH_USER_COMPLETED = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LEARNING_PATH_USER_COMPLETED + "(" + LEARNING_PATH_ID + " INTEGER,"
            + USER_ID + " INTEGER,"+ STATUS + " TEXT DEFAULT ''," + " PRIMARY KEY (" + LEARNING_PATH_ID + "," + USER_ID + "))";


    /*SQL Alter Statements*/

    private static final String ALTER_TABLE_RESULT_CRITERIA ="ALTER TABLE " + TABLE_RESULT_CRITERIA + " ADD COLUMN " + XAPI_ID + " INTEGER" + ";" ;
    /**
     * These add xapi_id to result_criteria and content_details in older files. SQLite rejects ADD
     * COLUMN when the column already exists, so they may only run on files that were built before
     * the CREATE strings gained the column.
     */
    private static final String ALTER_TABLE_CONTENT_DETAILS ="ALTER TABLE " + TABLE_CONTENT_DETAILS + " ADD COLUMN " + XAPI_ID + " INTEGER" + ";" ;

    /**
     * Only records the file name and version; nothing is opened until a get...Database call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once for a new file and creates every table in the current layout, so the CREATE
     * strings alone must describe the latest schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_COURSE_ASSIGNMENT);
        db.execSQL(CREATE_TABLE_COURSE_OFFERING);
        db.execSQL(CREATE_TABLE_OFFERING_LESSON);
        db.execSQL(CREATE_TABLE_OFFERING_CONTENT);
        db.execSQL(CREATE_TABLE_ASST);
        db.execSQL(CREATE_TABLE_ASST_QP);
        db.execSQL(CREATE_TABLE_Q_BANK);
        db.execSQL(CREATE_TABLE_Q_OPTIONS);
        db.execSQL(CREATE_TABLE_LESSON);
        db.execSQL(CREATE_TABLE_CONTENT_DETAILS);
        db.execSQL(CREATE_RESULT_CRITERIA);
        db.execSQL(CREATE_ASSESSMENT_CRITERIA);
        db.execSQL(CREATE_TABLE_QUIZ_SCORE);
        db.execSQL(CREATE_TABLE_NOTICE_BOARD);
        db.execSQL(CREATE_TABLE_REFERENCE_MATERIAL);
        db.execSQL(CREATE_TABLE_REF_M_DOWNLOAD_STATUS);
        db.execSQL(CREATE_TABLE_COMPANY_PROFILE);
        db.execSQL(CREATE_TABLE_USER_GROUP);
        db.execSQL(CREATE_TABLE_USER_ROLE);
        db.execSQL(CREATE_TABLE_CONTENT_TRACK);
        db.execSQL(CREATE_TABLE_CONTENT_DOWNLOAD_STATUS);
        // assessment_criteria was already created above; IF NOT EXISTS turns this second run into
        // a no-op.
        db.execSQL(CREATE_ASSESSMENT_CRITERIA);
        db.execSQL(CREATE_TABLE_CUST_COMPANY);
        db.execSQL(CREATE_TABLE_COURSE_ASSIGNMENT_DATE);
        db.execSQL(CREATE_TABLE_OFFERING_PREVIEW);
        db.execSQL(CREATE_TABLE_LEARNING_PATH);
        db.execSQL(CREATE_TABLE_LEARNING_PATH_ASSIGNMENT);
        db.execSQL(CREATE_TABLE_LEARNING_PATH_CERTIFICATE);
        db.execSQL(CREATE_TABLE_LEARNING_PATH_USER);
        db.execSQL(CREATE_TABLE_LEARNING_PATH_USER_COMPLETED);
        db.execSQL(CREATE_TABLE_COURSE);
    }


    /**
     * Receives the stored version as i and the target version as i1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        int oldVersion = i;
        int newVersion = i1;

        if (newVersion > oldVersion) {
            // The cases fall through: from version 38 the preview table is created and then both
            // xapi_id columns are added; from 39, 40, 41 or 47 only the columns are added. Every
            // other old version reaches default and changes nothing.
            switch (oldVersion) {
                case 38:
                    sqLiteDatabase.execSQL(CREATE_TABLE_OFFERING_PREVIEW);
                case 39:
                case 40:
                case 41:
                case 47:
                    sqLiteDatabase.execSQL(ALTER_TABLE_RESULT_CRITERIA);
                    sqLiteDatabase.execSQL(ALTER_TABLE_CONTENT_DETAILS);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the ids of offerings assigned to the user that also exist in course_offering, or an
     * empty list. user_id is pasted into the SQL without quotes, so it must be a numeric string.
     */
    public ArrayList<String> getOfferings(String user_id) {
        ArrayList<String> offeringsList = new ArrayList<>();
        String selectQuery = "SELECT co."+OFFERING_ID+" FROM " + TABLE_COURSE_ASSIGNMENT + " as ca, " + TABLE_COURSE_OFFERING + " as co "
                + "WHERE co."+OFFERING_ID+"=ca."+OFFERING_ID+" AND " + USER_ID + "=" + user_id ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                offeringsList.add(cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
            } while (cursor.moveToNext());
        }
        // Closing releases the helper's shared connection; the next get...Database call opens it
        // again.
        db.close();
        return offeringsList;
    }

    /**
     * Returns, as strings, every offering id that has a preview row.
     */
    public ArrayList<String> getOfferingImages() {
        ArrayList<String> imageList = new ArrayList<>();
        String selectQuery = "SELECT "+OFFERING_ID+" FROM " + TABLE_OFFERING_PREVIEW ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                imageList.add(cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
            } while (cursor.moveToNext());
        }
        db.close();
        return imageList;
    }

    /**
     * Returns which ids in assessments (a comma-separated list pasted into IN (...)) are assigned
     * to the user, either as the final assessment of an assigned offering or as a lesson
     * assessment inside one. Both queries add to one set, so an id found both ways appears once.
     * Example: assessments "4,7,9", with 4 final and 9 in a lesson, gives {4, 9}.
     */
    public Set<String> getAssessments(String user_id, String assessments) {
        Set<String> isAssigned = new HashSet<>();
        String selectQuery = "SELECT DISTINCT a." + ASSESSMENT_ID + " FROM " + TABLE_ASST + " as a," +
                TABLE_COURSE_ASSIGNMENT + " as ca," + TABLE_COURSE_OFFERING + " as co " +
                "WHERE ca." + USER_ID + "=" + user_id + " and co." + OFFERING_ID + "=ca." + OFFERING_ID + " and co." + FINAL_ASST_ID + "=a." + ASSESSMENT_ID + " and " +
                "a." + ASSESSMENT_ID + " in (" + assessments + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                isAssigned.add(cursor.getString(cursor.getColumnIndex(ASSESSMENT_ID)));
            } while (cursor.moveToNext());
        }
        // Second pass for lesson-level assessments, run on the same connection before it is
        // closed.
        selectQuery = "SELECT DISTINCT ol." + ASSESSMENT_ID + " FROM " + TABLE_ASST + " as a," +
                TABLE_COURSE_ASSIGNMENT + " as ca," + TABLE_OFFERING_LESSON + " as ol " +
                "WHERE ca." + USER_ID + "=" + user_id + " and ol." + OFFERING_ID + "=ca." + OFFERING_ID + " and ol." + ASSESSMENT_ID + "=a." + ASSESSMENT_ID + " and " +
                "a." + ASSESSMENT_ID + " in (" + assessments + ")";
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                isAssigned.add(cursor.getString(cursor.getColumnIndex(ASSESSMENT_ID)));
            } while (cursor.moveToNext());
        }
        db.close();
        return isAssigned;
    }

    /**
     * Returns each tracked pair for the user as text like "(12,305)" (offering, content detail),
     * the same tuple form that deleteCourseTrack places inside IN (VALUES ...).
     */
    public ArrayList<String> getContentTracks(String user_id) {
        ArrayList<String> contentTracks = new ArrayList<>();
        String selectQuery = "SELECT " + OFFERING_ID + "," + CONTENTDTL_ID + " FROM " + TABLE_CONTENT_TRACK + " WHERE " + USER_ID + "=" + user_id ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                contentTracks.add("(" + cursor.getString(cursor.getColumnIndex(OFFERING_ID)) + "," + cursor.getString(cursor.getColumnIndex(CONTENTDTL_ID)) + ")");
            } while (cursor.moveToNext());
        }
        db.close();
        return contentTracks;
    }

    /**
     * Returns the content placements of the listed offerings (comma-separated ids) as
     * "(offering,lesson,content,contentdtl)" strings, matching the tuple list
     * deleteOfferingContent takes.
     */
    public ArrayList<String> getOfferingContents(String linked_offerings) {
        ArrayList<String> contentDetails = new ArrayList<>();
        String selectQuery = "SELECT " + OFFERING_ID + "," + LESSON_ID + "," + CONTENT_ID + "," + CONTENTDTL_ID + " FROM " + TABLE_OFFERING_CONTENT + " WHERE " + OFFERING_ID + " in(" + linked_offerings + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                contentDetails.add("(" + cursor.getString(cursor.getColumnIndex(OFFERING_ID)) + "," + cursor.getString(cursor.getColumnIndex(LESSON_ID)) + "," + cursor.getString(cursor.getColumnIndex(CONTENT_ID)) + "," + cursor.getString(cursor.getColumnIndex(CONTENTDTL_ID)) + ")");
            } while (cursor.moveToNext());
        }
        db.close();
        return contentDetails;
    }

    /**
     * Returns the ids of the notices stored for the user, as strings.
     */
    public ArrayList<String> getNoticesSync(String user_id) {
        ArrayList<String> noticeIds = new ArrayList<>();
        String selectQuery = "SELECT " + NOTICE_BOARD_ID + " FROM " + TABLE_NOTICE_BOARD  + " WHERE " + USER_ID + "=" + user_id ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                noticeIds.add(cursor.getString(cursor.getColumnIndex(NOTICE_BOARD_ID)));
            } while (cursor.moveToNext());
        }
        db.close();
        return noticeIds;
    }

    /**
     * Returns the ids of the reference materials stored for the user, as strings.
     */
    public ArrayList<String> getRefMaterialsSync(String user_id){
        ArrayList<String> referenceMaterialIds = new ArrayList<>();
        String selectQuery = "SELECT " + REFERENCE_MATERIAL_ID + " FROM " + TABLE_REFERENCE_MATERIAL + " WHERE " + USER_ID + "=" + user_id ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                referenceMaterialIds.add(cursor.getString(cursor.getColumnIndex(REFERENCE_MATERIAL_ID)));
            } while (cursor.moveToNext());
        }
        db.close();
        return referenceMaterialIds;
    }

    /**
     * Inserting rows into course_assignment table
     */

    public void addCourseAssignment(ArrayList<HashMap<String, String>> courseAssignment) {
        // Writes each map as one course_assignment row. One ContentValues is reused; this works
        // because every column is put again on each pass, and a missing map key puts null. replace
        // deletes any row with the same (offering_id, user_id) and inserts the new one; the
        // connection stays open.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < courseAssignment.size(); i++){
            values.put(OFFERING_ID, courseAssignment.get(i).get("offering_id"));
            values.put(USER_ID, courseAssignment.get(i).get("user_id"));
            values.put(GROUP_NAME,courseAssignment.get(i).get("group_name"));
            values.put(ATTENDED_DATE,courseAssignment.get(i).get("attended_date"));
            values.put(RESULT,courseAssignment.get(i).get("result"));
            values.put(SCORE,courseAssignment.get(i).get("score"));
            values.put(COMPLETION,courseAssignment.get(i).get("completion"));
            values.put(CONTENT_COMPLETION,courseAssignment.get(i).get("content_completion"));
            values.put(LAST_UPDATED_TS,courseAssignment.get(i).get("last_updated_ts"));
            values.put(COMPLETION_POINTS,courseAssignment.get(i).get("completion_points"));
            values.put(STATUS,courseAssignment.get(i).get("status"));
            values.put(OFFER_STARTDATE,courseAssignment.get(i).get("offering_startdate"));
            values.put(OFFER_ENDDATE,courseAssignment.get(i).get("offering_enddate"));
            db.replace(TABLE_COURSE_ASSIGNMENT, null, values);
        }
    }

    /**
     * Deletes every user's assignment rows for the listed offering ids (comma-separated). SQLite
     * errors are printed and swallowed, so the caller sees no failure.
     */
    public void deleteCourseAssignment(String assignments) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_COURSE_ASSIGNMENT + " where " + OFFERING_ID + " in(" + assignments + ")");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserting rows into course_offering table
     */

    public void addCourseOffering(ArrayList<HashMap<String, String>> courseOffering) {
        // Writes offerings by offering_id. Every column is written, so a later sync overwrites
        // values changed on the device, such as the assessment dates stored by
        // updateAssessmentStartAndEndDateTime.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < courseOffering.size(); i++){
            values.put(OFFERING_ID, courseOffering.get(i).get("offering_id"));
            values.put(COURSE_ID, courseOffering.get(i).get("course_id"));
            values.put(OFFERING_NAME,courseOffering.get(i).get("offering_name"));
            values.put(CATEGORY_ID,courseOffering.get(i).get("category_id"));
            values.put(CATEGORY_NAME,courseOffering.get(i).get("category_name"));
            values.put(COURSE_NAME,courseOffering.get(i).get("course_name"));
            values.put(COURSE_DURATION,courseOffering.get(i).get("course_duration"));
            values.put(COURSE_OBJECTIVE,courseOffering.get(i).get("course_objective"));
            values.put(COURSE_DESCRIPTION,courseOffering.get(i).get("course_description"));
            values.put(COURSE_PREREQUISITES,courseOffering.get(i).get("course_prerequisites"));
            values.put(COMPLETION_POINTS,courseOffering.get(i).get("completion_points"));
            values.put(FINAL_ASST_ID,courseOffering.get(i).get("final_assmt_id"));
            values.put(START_DATE,courseOffering.get(i).get("start_date"));
            values.put(END_DATE,courseOffering.get(i).get("end_date"));
            values.put(OUTDATED,courseOffering.get(i).get("outdated"));
            values.put(PASSING_SCORE,courseOffering.get(i).get("passing_score"));
            values.put(MAX_ATTEMPTS,courseOffering.get(i).get("max_attempts"));
            values.put(ASSMT_DURATION,courseOffering.get(i).get("assmt_duration"));
            values.put(ASSMT_STARTDATE,courseOffering.get(i).get("assmt_startdate"));
            values.put(ASSMT_ENDDATE,courseOffering.get(i).get("assmt_enddate"));
            values.put(SCORE_FLAG, courseOffering.get(i).get("score_flag"));
            values.put(COACHING_FLAG, courseOffering.get(i).get("coaching_flag"));
            values.put(IS_SCORM, courseOffering.get(i).get("is_scorm"));
            values.put(STATUS, courseOffering.get(i).get("status"));
            values.put(ONLINE, courseOffering.get(i).get("online"));
            values.put(OFFERING_TYPE, courseOffering.get(i).get("offering_type"));
            values.put(DAILY_STUDY_HOUR, courseOffering.get(i).get("daily_study_hours"));
            values.put(ASSESSMENT_DEPENDENCY,  courseOffering.get(i).get("assessment_dependency"));
            values.put(LAST_UPDATED_TS,courseOffering.get(i).get("last_updated_ts"));

            db.replace(TABLE_COURSE_OFFERING, null, values);
        }
    }

    /**
     * Inserting rows into offering_lesson table
     */

    public void addOfferingLesson(ArrayList<HashMap<String, String>> offeringLesson) {
        // Writes lesson placements; a row with the same (offering_id, lesson_id) is replaced
        // whole.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < offeringLesson.size(); i++){
            values.put(OFFERING_ID, offeringLesson.get(i).get("offering_id"));
            values.put(LESSON_ID, offeringLesson.get(i).get("lesson_id"));
            values.put(ASSESSMENT_ID,offeringLesson.get(i).get("assessment_id"));
            values.put(SEQ_NO,offeringLesson.get(i).get("seq_no"));
            values.put(LESSON_DEPENDENCY,offeringLesson.get(i).get("lesson_dependency"));
            values.put(STATUS,offeringLesson.get(i).get("status"));
            values.put(LAST_UPDATED_TS,offeringLesson.get(i).get("last_updated_ts"));
            db.replace(TABLE_OFFERING_LESSON, null, values);
        }
    }

    /**
     * Inserting rows into offering_content table
     */

    public void addOfferingContent(ArrayList<HashMap<String, String>> offeringContent) {
        // Writes content placements; a row with the same four ids is replaced whole.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < offeringContent.size(); i++){
            values.put(OFFERING_ID, offeringContent.get(i).get("offering_id"));
            values.put(LESSON_ID, offeringContent.get(i).get("lesson_id"));
            values.put(CONTENT_ID, offeringContent.get(i).get("content_id"));
            values.put(CONTENTDTL_ID, offeringContent.get(i).get("contentdtl_id"));
            values.put(SEQ_NO,offeringContent.get(i).get("seq_no"));
            values.put(STATUS,offeringContent.get(i).get("status"));
            values.put(LAST_UPDATED_TS,offeringContent.get(i).get("last_updated_ts"));
            db.replace(TABLE_OFFERING_CONTENT, null, values);
        }
    }

    /**
     * Takes a tuple list like "(1,2,3,4),(1,2,3,5)", which becomes WHERE (offering_id, lesson_id,
     * content_id, contentdtl_id) IN (VALUES (1,2,3,4),(1,2,3,5)). "VALUES" is joined straight to
     * the argument, so the string must start with its first parenthesis.
     */
    public void deleteOfferingContent(String offerlessoncont) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_OFFERING_CONTENT + " where (" + OFFERING_ID + "," + LESSON_ID + "," + CONTENT_ID + "," + CONTENTDTL_ID + ") in(VALUES" + offerlessoncont + ")");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserting rows into assessment table
     */

    public void addAssessment(ArrayList<HashMap<String, String>> assessment) {
        // Writes assessment headers by assessment_id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < assessment.size(); i++){
            values.put(ASSESSMENT_ID, assessment.get(i).get("assessment_id"));
            values.put(ASSESSMENT_NAME, assessment.get(i).get("assessment_name"));
            values.put(ASSESSMENT_SCORE, assessment.get(i).get("assessment_score"));
            values.put(LAST_UPDATED_TS,assessment.get(i).get("last_updated_ts"));
            db.replace(TABLE_ASST, null, values);
        }
    }

    /**
     * Inserting rows into course table
     */

    public void addCourse(ArrayList<HashMap<String, String>> course) {
        // Writes course names by course_id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < course.size(); i++){
            values.put(COURSE_ID, course.get(i).get("course_id"));
            values.put(COURSE_NAME, course.get(i).get("course_name"));
            db.replace(TABLE_COURSE, null, values);
        }
    }


    /**
     * Removes the listed assessments (comma-separated ids) together with their question bank and
     * option rows. The question ids are found through assessment_qp, so its rows are deleted last;
     * deleting them first would leave nothing to find.
     */
    public void deleteAssessment(String assessment) {
        try {
            // Both handles come from the same helper; reads go through db and writes through db1.
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteDatabase db1 = this.getWritableDatabase();

            db1.execSQL("DELETE FROM "+TABLE_ASST + " where " + ASSESSMENT_ID + " in(" + assessment + ")");

            // The inner joins with question_bank and question_options collect only questions that
            // have at least one option, and a question id repeats once per option, which does no
            // harm inside IN.
            String selectQuery ="SELECT aqp."+QUESTION_ID+" FROM "+TABLE_ASST_QP+" as aqp,"+TABLE_Q_BANK
                    +" as qb,"+TABLE_Q_OPTIONS+" as qo"
                    + " WHERE aqp."+ASSESSMENT_ID+" in("+ assessment + ")"
                    +" and aqp."+QUESTION_ID+"=qb."+QUESTION_ID+" and qb."+QUESTION_ID+"=qo."+QUESTION_ID;
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Builds a list like "11,12,12," and then drops the trailing comma; when no question
            // matched, both question deletes are skipped.
            String questions = "";
            if (cursor.moveToFirst()) {
                do {
                    questions = questions + cursor.getString(cursor.getColumnIndex(QUESTION_ID)) + ",";
                } while (cursor.moveToNext());
            }
            if (!questions.equals("")) {
                if (questions.endsWith(",")) {
                    questions = questions.substring(0, questions.length() - 1);
                }
                db1.execSQL("DELETE FROM "+TABLE_Q_BANK + " where " + QUESTION_ID + " in(" + questions + ")");
                db1.execSQL("DELETE FROM "+TABLE_Q_OPTIONS + " where " + QUESTION_ID + " in(" + questions + ")");
            }
            // The deletes run without a transaction; an exception stops the remaining steps and is
            // only printed.
            db1.execSQL("DELETE FROM "+TABLE_ASST_QP + " where " + ASSESSMENT_ID + " in(" + assessment + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserting rows into assessment_qp
     */

    public void addAssessmentQp(ArrayList<HashMap<String, String>> assessmentQp) {
        // Writes question links by (question_id, assessment_id).
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < assessmentQp.size(); i++){
            values.put(QUESTION_ID, assessmentQp.get(i).get("question_id"));
            values.put(ASSESSMENT_ID, assessmentQp.get(i).get("assessment_id"));
            values.put(SEQUENCE_ID, assessmentQp.get(i).get("sequence_id"));
            values.put(QUESTION_MARKS, assessmentQp.get(i).get("question_marks"));
            values.put(LAST_UPDATED_TS, assessmentQp.get(i).get("last_updated_ts"));
            db.replace(TABLE_ASST_QP, null, values);
        }
    }

    /**
     * Inserting rows into question_bank
     */

    public void addQuestionBank(ArrayList<HashMap<String, String>> questionBank) {
        // Writes questions by question_id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < questionBank.size(); i++){
            values.put(QUESTION_ID, questionBank.get(i).get("question_id"));
            values.put(QUESTION_TYPE_ID, questionBank.get(i).get("question_type_id"));
            values.put(QUESTION_TEXT, questionBank.get(i).get("question_text"));
            values.put(QUESTION_IMAGE, questionBank.get(i).get("question_image"));
            values.put(COMPLEXITY_TYPE_ID, questionBank.get(i).get("complexity_type_id"));
            values.put(LAST_UPDATED_TS, questionBank.get(i).get("last_updated_ts"));

            db.replace(TABLE_Q_BANK, null, values);
        }
    }

    /**
     * Inserting rows into question_options
     */

    public void addQuestionOptions(ArrayList<HashMap<String, String>> questionOptions) {
        // Writes options by (question_id, option_id); answer_option is stored as received.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < questionOptions.size(); i++){
            values.put(QUESTION_ID, questionOptions.get(i).get("question_id"));
            values.put(OPTION_ID, questionOptions.get(i).get("option_id"));
            values.put(OPTION_DESC, questionOptions.get(i).get("option_desc"));
            values.put(OPTION_IMAGE, questionOptions.get(i).get("option_image"));
            values.put(FEEDBACK, questionOptions.get(i).get("feedback"));
            values.put(ANSWER_OPTION, questionOptions.get(i).get("answer_option"));
            values.put(LAST_UPDATED_TS, questionOptions.get(i).get("last_updated_ts"));

            db.replace(TABLE_Q_OPTIONS, null, values);
        }
    }

    /**
     * Inserting rows into lesson
     */

    public void addLesson(ArrayList<HashMap<String, String>> lesson) {
        // Writes lessons by lesson_id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < lesson.size(); i++){
            values.put(LESSON_ID, lesson.get(i).get("lesson_id"));
            values.put(LESSON_NO, lesson.get(i).get("lesson_no"));
            values.put(COURSE_ID, lesson.get(i).get("course_id"));
            values.put(LESSON_NAME, lesson.get(i).get("lesson_name"));
            values.put(LAST_UPDATED_TS, lesson.get(i).get("last_updated_ts"));
            db.replace(TABLE_LESSON, null, values);
        }
    }

    /**
     * Inserting rows into content_details
     */

    public void addContent(ArrayList<HashMap<String, String>> content) {
        // Writes content details by contentdtl_id. download_status is not put, so replace leaves
        // it at its default '' on every row written here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < content.size(); i++){
            values.put(CONTENTDTL_ID, content.get(i).get("contentdtl_id"));
            values.put(CONTENT_ID, content.get(i).get("content_id"));
            values.put(CONTENT_TYPE_ID, content.get(i).get("content_type_id"));
            values.put(SCORM_ID, content.get(i).get("scorm_id"));
            values.put(XAPI_ID, content.get(i).get("xapi_id"));
            values.put(CONTENT_TITLE, content.get(i).get("content_title"));
            values.put(CONTENT_PATH, content.get(i).get("content_path"));
            values.put(START_PAGE, content.get(i).get("start_page"));
            values.put(LINK_TYPE, content.get(i).get("link_type"));
            values.put(WEB_LINK, content.get(i).get("web_link"));
            values.put(LAST_UPDATED_TS, content.get(i).get("last_updated_ts"));
            db.replace(TABLE_CONTENT_DETAILS, null, values);
        }

    }

    /**
     * Inserting rows into result criteria
     */

    public void addCriteria(ArrayList<HashMap<String, String>> criteria) {
        // Writes result criteria; a row with the same offering, scorm_id and final assessment is
        // replaced.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < criteria.size(); i++){
            values.put(OFFERING_ID, criteria.get(i).get("offering_id"));
            values.put(SCORM_ID, criteria.get(i).get("scorm_id"));
            values.put(XAPI_ID, criteria.get(i).get("xapi_id"));
            values.put(FINAL_ASST_ID, criteria.get(i).get("final_assmt_id"));
            values.put(WEIGHTAGE, criteria.get(i).get("weightage"));
            values.put(LAST_UPDATED_TS, criteria.get(i).get("last_updated_ts"));

            db.replace(TABLE_RESULT_CRITERIA, null, values);
        }
    }

    /**
     * Inserting rows into quiz score
     */

    public void addQuizScore(ArrayList<HashMap<String, String>> quizScore) {
        // Writes quiz attempts; a row with the same offering, assessment, user and attempt_no is
        // replaced.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < quizScore.size(); i++){
            values.put(OFFERING_ID, quizScore.get(i).get("offering_id"));
            values.put(ASSESSMENT_ID, quizScore.get(i).get("assessment_id"));
            values.put(USER_ID, quizScore.get(i).get("user_id"));
            values.put(ATTEMPT_NO, quizScore.get(i).get("attempt_no"));
            values.put(SCORE, quizScore.get(i).get("score"));
            values.put(PASSING_SCORE, quizScore.get(i).get("passing_score"));
            values.put(LAST_UPDATED_TS, quizScore.get(i).get("last_updated_ts"));

            db.replace(TABLE_QUIZ_SCORE, null, values);
        }
    }

    /**
     * Empties quiz_score for every offering and user.
     */
    public void deleteQuizScore() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_QUIZ_SCORE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every attempt of every user for one offering; the id is passed as a bound argument.
     */
    public void deleteQuizScoreById(String offering_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_QUIZ_SCORE+" WHERE "+OFFERING_ID+"=?", new Object[]{offering_id});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes notices by notice_board_id. view_ts is taken from the map too, so a sync replaces a
     * view date stored on the device.
     */
    public void addNoticeBoard(ArrayList<HashMap<String, String>> noticeBoard) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < noticeBoard.size(); i++){
            values.put(USER_ID, noticeBoard.get(i).get("user_id"));
            values.put(NOTICE_BOARD_ID, noticeBoard.get(i).get("notice_board_id"));
            values.put(NOTICE_SUBJECT, noticeBoard.get(i).get("notice_subject"));
            values.put(NOTICE_DESC, noticeBoard.get(i).get("notice_desc"));
            values.put(START_DATE, noticeBoard.get(i).get("start_date"));
            values.put(END_DATE, noticeBoard.get(i).get("end_date"));
            values.put(GROUP_NAME, noticeBoard.get(i).get("group_name"));
            values.put(LAST_UPDATED_TS, noticeBoard.get(i).get("last_updated_ts"));
            values.put(VIEW_TS, noticeBoard.get(i).get("view_ts"));
            db.replace(TABLE_NOTICE_BOARD, null, values);
        }
    }

    /**
     * Deletes the listed notice ids (comma-separated); any exception is printed and swallowed.
     */
    public void deleteNoticeBoard(String noticeBoardId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_NOTICE_BOARD+" where "+ NOTICE_BOARD_ID +" in(" + noticeBoardId + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes reference materials by their id.
     */
    public void addReferenceMaterial(ArrayList<HashMap<String, String>> referenceMaterial) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < referenceMaterial.size(); i++){
            values.put(USER_ID, referenceMaterial.get(i).get("user_id"));
            values.put(REFERENCE_MATERIAL_ID, referenceMaterial.get(i).get("reference_material_id"));
            values.put(REFERENCE_TITLE, referenceMaterial.get(i).get("reference_title"));
            values.put(REFERENCE_DESC, referenceMaterial.get(i).get("reference_desc"));
            values.put(REFERENCE_FILENAME, referenceMaterial.get(i).get("reference_filename"));
            values.put(GROUP_NAME, referenceMaterial.get(i).get("group_name"));
            values.put(LAST_UPDATED_TS, referenceMaterial.get(i).get("last_updated_ts"));

            db.replace(TABLE_REFERENCE_MATERIAL, null, values);
        }
    }

    /**
     * Deletes the listed reference material ids (comma-separated).
     */
    public void deleteReferenceMaterial(String referenceMaterialId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_REFERENCE_MATERIAL+" where "+ REFERENCE_MATERIAL_ID +" in(" + referenceMaterialId + ")");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends company profile rows; the table has no key, so callers empty it first with
     * deleteCompanyprofile.
     */
    public void addCompanyprofile(ArrayList<HashMap<String, String>> companyProfile){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < companyProfile.size(); i++){
            values.put(COMPANY_NAME, companyProfile.get(i).get("name"));
            values.put(COMPANY_PATH, companyProfile.get(i).get("logo_path"));
            values.put(VERSION, companyProfile.get(i).get("version"));
            db.replace(TABLE_COMPANY_PROFILE, null, values);
        }
    }

    /**
     * Empties company_profile.
     */
    public void deleteCompanyprofile() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_COMPANY_PROFILE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers the companies in list order, j starting at 1, and ignores any id in the maps.
     * Example: two maps become cmp_id 1 and 2, replacing whatever rows already held those ids.
     */
    public void addCustCompany(ArrayList<HashMap<String, String>> custComp){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0,j=1; i < custComp.size(); i++,j++){
            values.put(CMP_ID, j);
            values.put(COMPANY_NAME, custComp.get(i).get("name"));
            values.put(COMPANY_PATH, custComp.get(i).get("logo_path"));
            db.replace(TABLE_CUST_COMPANY, null, values);
        }
    }

    /**
     * Empties cust_company.
     */
    public void deleteCustCompany() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+ TABLE_CUST_COMPANY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes per-user offering dates; a row with the same (offering_id, user_id) is replaced.
     */
    public void addCourseAssignmentDate(ArrayList<HashMap<String, String>> CADate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < CADate.size(); i++){
            values.put(OFFERING_ID, CADate.get(i).get("offering_id"));
            values.put(USER_ID, CADate.get(i).get("user_id"));
            values.put(START_DATE,CADate.get(i).get("start_date"));
            values.put(END_DATE,CADate.get(i).get("end_date"));
            values.put(LAST_UPDATED_TS,CADate.get(i).get("last_updated_ts"));
            db.replace(TABLE_COURSE_ASSIGNMENT_DATE, null, values);
        }
    }

    /**
     * Writes learning paths by (learning_path_id, user_id).
     */
    public void addLearningpath(ArrayList<HashMap<String, String>> learningpath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < learningpath.size(); i++){
            values.put(LEARNING_PATH_ID, learningpath.get(i).get("learning_path_id"));
            values.put(LEARNING_PATH_NAME, learningpath.get(i).get("learning_path_name"));
            values.put(STATUS,learningpath.get(i).get("status"));
            values.put(USER_ID, learningpath.get(i).get("user_id"));
            db.replace(TABLE_LEARNING_PATH, null, values);
        }
    }

    /**
     * Writes path steps by (learning_path_id, ca_id).
     */
    public void addLearningpath_assignment(ArrayList<HashMap<String, String>> learningpath_assignment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < learningpath_assignment.size(); i++){
            values.put(LEARNING_PATH_ID, learningpath_assignment.get(i).get("learning_path_id"));
            values.put(CA_ID, learningpath_assignment.get(i).get("ca_id"));
            values.put(ASSIGNMENT_TYPE,learningpath_assignment.get(i).get("assignment_type"));
            values.put(LEARNING_SEQ_NO,learningpath_assignment.get(i).get("learning_seq_no"));
            values.put(LEARNING_DEPENDENCY,learningpath_assignment.get(i).get("learning_dependency"));
            db.replace(TABLE_LEARNING_PATH_ASSIGNMENT, null, values);
        }
    }

    /**
     * Writes one certificate template per learning path.
     */
    public void addLearningpath_certificate(ArrayList<HashMap<String, String>> learningpath_certificate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < learningpath_certificate.size(); i++){
            values.put(LEARNING_PATH_ID, learningpath_certificate.get(i).get("learning_path_id"));
            values.put(TEMPLATE_ID, learningpath_certificate.get(i).get("template_id"));
            db.replace(TABLE_LEARNING_PATH_CERTIFICATE, null, values);
        }
    }

    /**
     * Writes the steps a user holds, keyed by path, ca_id and user.
     */
    public void addLearningpath_user(ArrayList<HashMap<String, String>> learningpath_user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < learningpath_user.size(); i++){
            values.put(LEARNING_PATH_ID, learningpath_user.get(i).get("learning_path_id"));
            values.put(OFFERING_ID, learningpath_user.get(i).get("offering_id"));
            values.put(CA_ID,learningpath_user.get(i).get("ca_id"));
            values.put(ASSIGNMENT_TYPE, learningpath_user.get(i).get("assignment_type"));
            values.put(USER_ID, learningpath_user.get(i).get("user_id"));
            db.replace(TABLE_LEARNING_PATH_USER, null, values);
        }
    }

    /**
     * Writes path completion rows by (learning_path_id, user_id).
     */
    public void addLearningpath_userCompleted(ArrayList<HashMap<String, String>> learningpath_userCompleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < learningpath_userCompleted.size(); i++){
            values.put(LEARNING_PATH_ID, learningpath_userCompleted.get(i).get("learning_path_id"));
            values.put(STATUS, learningpath_userCompleted.get(i).get("status"));
            values.put(USER_ID, learningpath_userCompleted.get(i).get("user_id"));
            db.replace(TABLE_LEARNING_PATH_USER_COMPLETED, null, values);
        }
    }

    /**
     * Lists the user's active courses, one map per row keyed by the column names.
     */
    public ArrayList<HashMap<String, String>> getActiveCourses(String user_id) {
        ArrayList<HashMap<String, String>> course_list = new ArrayList<>();
        // Inner-joins assignment, offering and course_assignment_date, and left-joins the preview
        // on cad.offering_id so courses without an image stay in. A row counts as active when the
        // offering status is 'Active', the assignment status is the text 'null' and the result is
        // the text 'null' or 'awaited'. Ordering is by end_date as text, then by course_name
        // ignoring case.
        String selectQuery = "SELECT co." + OFFERING_ID + ",co." + CATEGORY_ID + ",co." + CATEGORY_NAME + ",co." + COURSE_ID + ",ca." + GROUP_NAME + ",ca." + CONTENT_COMPLETION + ",co." + COURSE_NAME + ",co." + START_DATE + ",co." + END_DATE + ","
                + "co." + ONLINE + ",co." + OFFERING_TYPE + ",co." + COMPLETION_POINTS + "," + "op." + MEDIA_PATH_ENCODE + "," + "ca." + OFFER_STARTDATE + ",ca." + OFFER_ENDDATE + " "
                + " FROM " + TABLE_COURSE_ASSIGNMENT + " AS ca," + TABLE_COURSE_OFFERING + " AS co, " + TABLE_COURSE_ASSIGNMENT_DATE + " as cad"
                + " LEFT JOIN "
                + TABLE_OFFERING_PREVIEW + " as op ON op." + OFFERING_ID + "=cad." + OFFERING_ID + " WHERE  ca." + USER_ID + "='" + user_id + "' AND "
                + "ca." + OFFERING_ID + "=co." + OFFERING_ID + " AND " + "co." + STATUS + "='" + "Active" + "' and (ca." + RESULT + "='"
                + "null" + "' or ca." + RESULT + "='" + "awaited" + "') " + "" + "and " + "ca." + STATUS + "='" + "null" + "'" +
                "AND ca." + OFFERING_ID + "=cad." + OFFERING_ID + " AND ca." + USER_ID + "=cad." + USER_ID +
                " ORDER BY co." + END_DATE + ",co." + COURSE_NAME + " collate nocase ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // media_path_encode is null for courses that have no preview row.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("offering_id", cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
                map.put("category_id", cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                map.put("category_name", cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                map.put("course_id", cursor.getString(cursor.getColumnIndex(COURSE_ID)));
                map.put("course_name", cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                map.put("group_name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                map.put("content_completion", cursor.getString(cursor.getColumnIndex(CONTENT_COMPLETION)));
                map.put("start_date", cursor.getString(cursor.getColumnIndex(START_DATE)));
                map.put("end_date", cursor.getString(cursor.getColumnIndex(END_DATE)));
                map.put("online", cursor.getString(cursor.getColumnIndex(ONLINE)));
                map.put("completion_points", cursor.getString(cursor.getColumnIndex(COMPLETION_POINTS)));
                map.put("media_path_encode", cursor.getString(cursor.getColumnIndex(MEDIA_PATH_ENCODE)));
                map.put("offering_type", cursor.getString(cursor.getColumnIndex(OFFERING_TYPE)));
                map.put("offering_startdate", cursor.getString(cursor.getColumnIndex(OFFER_STARTDATE)));
                map.put("offering_enddate", cursor.getString(cursor.getColumnIndex(OFFER_ENDDATE)));
                course_list.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return course_list;
    }

    /**
     * Same columns and joins as getActiveCourses but with no result filter, keeping only offerings
     * where start_date <= curnt_date <= end_date. The bounds are compared as text, so curnt_date
     * must use the same date format as the stored dates for the comparison to follow calendar
     * order.
     */
    public ArrayList<HashMap<String, String>> getActiveCourses_home(String user_id,String curnt_date) {
        ArrayList<HashMap<String, String>> course_list = new ArrayList<>();
        String selectQuery = "SELECT co." + OFFERING_ID + ",co." + CATEGORY_ID + ",co." + CATEGORY_NAME + ",co." + COURSE_ID + ",ca." + GROUP_NAME + ",ca." + CONTENT_COMPLETION + ",co." + COURSE_NAME + ",co." + START_DATE + ",co." + END_DATE + ","
                + "co." + ONLINE + ",co." + OFFERING_TYPE + ",co." + COMPLETION_POINTS + "," + "op." + MEDIA_PATH_ENCODE + "," + "ca." + OFFER_STARTDATE + ",ca." + OFFER_ENDDATE + " "
                + " FROM " + TABLE_COURSE_ASSIGNMENT + " AS ca," + TABLE_COURSE_OFFERING + " AS co, " + TABLE_COURSE_ASSIGNMENT_DATE + " as cad"
                + " LEFT JOIN "
                + TABLE_OFFERING_PREVIEW + " as op ON op." + OFFERING_ID + "=cad." + OFFERING_ID + " WHERE  ca." + USER_ID + "='" + user_id + "' AND "
                + "ca." + OFFERING_ID + "=co." + OFFERING_ID + " AND " + "co." + STATUS + "='" + "Active" + "' and "
                + "ca." + STATUS + "='" + "null" + "' " +
                "AND ca." + OFFERING_ID + "=cad." + OFFERING_ID + " AND ca." + USER_ID + "=cad." + USER_ID +" AND co."+START_DATE+"<='"+curnt_date+"' AND co."+END_DATE+">='"+curnt_date+"' "+
                " ORDER BY co." + END_DATE + " collate nocase ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("offering_id", cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
                map.put("category_id", cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                map.put("category_name", cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                map.put("course_id", cursor.getString(cursor.getColumnIndex(COURSE_ID)));
                map.put("course_name", cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                map.put("group_name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                map.put("content_completion", cursor.getString(cursor.getColumnIndex(CONTENT_COMPLETION)));
                map.put("start_date", cursor.getString(cursor.getColumnIndex(START_DATE)));
                map.put("end_date", cursor.getString(cursor.getColumnIndex(END_DATE)));
                map.put("online", cursor.getString(cursor.getColumnIndex(ONLINE)));
                map.put("completion_points", cursor.getString(cursor.getColumnIndex(COMPLETION_POINTS)));
                map.put("media_path_encode", cursor.getString(cursor.getColumnIndex(MEDIA_PATH_ENCODE)));
                map.put("offering_type", cursor.getString(cursor.getColumnIndex(OFFERING_TYPE)));
                map.put("offering_startdate", cursor.getString(cursor.getColumnIndex(OFFER_STARTDATE)));
                map.put("offering_enddate", cursor.getString(cursor.getColumnIndex(OFFER_ENDDATE)));
                course_list.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return course_list;
    }

    /**
     * Lists the user's courses whose result is 'complete', with the offering 'Active' and the
     * assignment status the text 'null'.
     */
    public ArrayList<HashMap<String, String>> getCompletedCourses(String user_id) {
        ArrayList<HashMap<String, String>> completed_course_list = new ArrayList<>();
        // The ORDER BY CASE uses attended_date when it is not the text 'null' and offering_id
        // otherwise, all descending. In SQLite text sorts above integers, so descending order puts
        // rows that have an attended date before rows that fall back to the integer offering_id.
        String selectQuery = "SELECT ca." + SCORE + ",ca." + RESULT + ",ca." + ATTENDED_DATE + ",ca." + GROUP_NAME + ",co." + COURSE_NAME + ","
                + "co." + START_DATE + ",co." + END_DATE + ",co." + OFFERING_ID + ",co." + SCORE_FLAG + ",co." + COACHING_FLAG + ",co." + CATEGORY_ID + ",co." + CATEGORY_NAME + ","
                + "co." + COURSE_ID + ",co." + ONLINE + ",co." + OFFERING_TYPE + ",ca." + COMPLETION_POINTS + "," + "op." + MEDIA_PATH_ENCODE + "," + "ca." + OFFER_STARTDATE + ",ca." + OFFER_ENDDATE
                + "  FROM " + TABLE_COURSE_ASSIGNMENT + " as ca,"+ TABLE_COURSE_OFFERING + " as co,"+
                TABLE_COURSE_ASSIGNMENT_DATE+" as cad"
                + " LEFT JOIN "
                + TABLE_OFFERING_PREVIEW + " as op ON op." + OFFERING_ID + "=cad." + OFFERING_ID + " WHERE ca." + USER_ID + "='" + user_id + "' AND ca." + OFFERING_ID + "=co." + OFFERING_ID + " AND ca." + RESULT + "='complete'" + " AND co." + STATUS + "='" + "Active" +
                "' AND ca." + STATUS + "='" + "null" +"' "+"AND ca." + OFFERING_ID + "=cad." + OFFERING_ID + " AND ca." + USER_ID +
                "=cad." + USER_ID + " order by case when ca." + ATTENDED_DATE + "!='" + "null" + "' then ca." + ATTENDED_DATE + " when ca." + ATTENDED_DATE + " == '" + "null" + "' then co." + OFFERING_ID + " End DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("offering_id", cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
                map.put("category_id", cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                map.put("category_name", cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                map.put("course_id", cursor.getString(cursor.getColumnIndex(COURSE_ID)));
                map.put("course_name", cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                map.put("group_name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                map.put("start_date", cursor.getString(cursor.getColumnIndex(START_DATE)));
                map.put("end_date", cursor.getString(cursor.getColumnIndex(END_DATE)));
                map.put("attended_date", cursor.getString(cursor.getColumnIndex(ATTENDED_DATE)));
                map.put("result", cursor.getString(cursor.getColumnIndex(RESULT)));
                map.put("score", cursor.getString(cursor.getColumnIndex(SCORE)));
                map.put("score_flag", cursor.getString(cursor.getColumnIndex(SCORE_FLAG)));
                map.put("coaching_flag", cursor.getString(cursor.getColumnIndex(COACHING_FLAG)));
                map.put("online", cursor.getString(cursor.getColumnIndex(ONLINE)));
                map.put("completion_points", cursor.getString(cursor.getColumnIndex(COMPLETION_POINTS)));
                map.put("media_path_encode", cursor.getString(cursor.getColumnIndex(MEDIA_PATH_ENCODE)));
                map.put("offering_type", cursor.getString(cursor.getColumnIndex(OFFERING_TYPE)));
                map.put("offering_startdate", cursor.getString(cursor.getColumnIndex(OFFER_STARTDATE)));
                map.put("offering_enddate", cursor.getString(cursor.getColumnIndex(OFFER_ENDDATE)));

                completed_course_list.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return completed_course_list;

    }

    /**
     * Lists the user's courses whose result is 'incomplete', with the same joins and ordering
     * rules as getActiveCourses; these maps have no completion_points key.
     */
    public ArrayList<HashMap<String, String>> getIncompleteCourses(String user_id) {
        ArrayList<HashMap<String, String>> incomplete_course_list = new ArrayList<>();
        String selectQuery = "SELECT ca.score, ca.result, ca.attended_date, ca.group_name,co.start_date, co.end_date, " +
                "co.offering_id,co."+CATEGORY_ID +",co."+CATEGORY_NAME +",co.score_flag,co.coaching_flag,co.course_name,co." + COURSE_ID + ",co." + ONLINE + ",co." + OFFERING_TYPE + "," + "op." + MEDIA_PATH_ENCODE + "," + "ca." + OFFER_STARTDATE + ",ca." + OFFER_ENDDATE
                + "  FROM " +
                TABLE_COURSE_ASSIGNMENT + " AS ca, " +
                TABLE_COURSE_OFFERING + " AS co,"+TABLE_COURSE_ASSIGNMENT_DATE+" as cad"
                + " LEFT JOIN "
                + TABLE_OFFERING_PREVIEW + " as op ON op." + OFFERING_ID + "=cad." + OFFERING_ID + " WHERE ca." +
                USER_ID + " ='" + user_id + "' AND ca." + OFFERING_ID + " = co." + OFFERING_ID + " AND co." + STATUS + "='" + "Active" + "' AND ca." + RESULT + "='" + "incomplete" + "' AND ca."
                + OFFERING_ID + "=cad." + OFFERING_ID + " AND ca." + USER_ID + "=cad." + USER_ID+" AND ca." + STATUS + "='" + "null" + "'" +
                " ORDER BY  co." + END_DATE + ",co." + COURSE_NAME + " collate nocase ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("offering_id", cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
                map.put("category_id", cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                map.put("category_name", cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                map.put("course_id", cursor.getString(cursor.getColumnIndex(COURSE_ID)));
                map.put("course_name", cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                map.put("group_name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                map.put("start_date", cursor.getString(cursor.getColumnIndex(START_DATE)));
                map.put("end_date", cursor.getString(cursor.getColumnIndex(END_DATE)));
                map.put("attended_date", cursor.getString(cursor.getColumnIndex(ATTENDED_DATE)));
                map.put("result", cursor.getString(cursor.getColumnIndex(RESULT)));
                map.put("score", cursor.getString(cursor.getColumnIndex(SCORE)));
                map.put("score_flag", cursor.getString(cursor.getColumnIndex(SCORE_FLAG)));
                map.put("coaching_flag", cursor.getString(cursor.getColumnIndex(COACHING_FLAG)));
                map.put("online", cursor.getString(cursor.getColumnIndex(ONLINE)));
                map.put("media_path_encode", cursor.getString(cursor.getColumnIndex(MEDIA_PATH_ENCODE)));
                map.put("offering_type", cursor.getString(cursor.getColumnIndex(OFFERING_TYPE)));
                map.put("offering_startdate", cursor.getString(cursor.getColumnIndex(OFFER_STARTDATE)));
                map.put("offering_enddate", cursor.getString(cursor.getColumnIndex(OFFER_ENDDATE)));
                incomplete_course_list.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return incomplete_course_list;

    }

    /**
     * The count is aliased offering_id so it can be read by that column name. COUNT always returns
     * one row, so moveToFirst succeeds and the result is 0 when nothing matches. This count does
     * not join course_assignment_date, so it can exceed the size of getActiveCourses' list.
     */
    public int getActiveCourseCount(String user_id) {

        int active_course_count = 0;
        String countQuery = "SELECT count(co." + OFFERING_ID + ") as offering_id FROM " + TABLE_COURSE_ASSIGNMENT + " AS ca," + TABLE_COURSE_OFFERING + " AS co WHERE ca." + USER_ID + "='" + user_id + "' AND " + "ca." + OFFERING_ID + "=co." + OFFERING_ID + " AND " + "co." + STATUS + "='" + "Active" + "' and (ca." + RESULT + "='" + "null" + "' or ca." + RESULT + "='" + "awaited" + "') " + "and " + "ca." + STATUS + "='" + "null" + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            active_course_count = cursor.getInt(cursor.getColumnIndex(OFFERING_ID));
        }
        db.close();
        return active_course_count;

    }

    /**
     * Counts the user's 'complete' assignments in 'Active' offerings whose assignment status is
     * the text 'null'; the course_assignment_date join is not required here.
     */
    public int getCompletedCourseCount(String user_id) {

        int completed_course_count = 0;
        String countQuery = "SELECT count(co." + OFFERING_ID + ") as offering_id FROM "
                + TABLE_COURSE_ASSIGNMENT + " as ca," + TABLE_COURSE_OFFERING + " as co WHERE ca."
                + USER_ID + "='" + user_id + "' AND ca." + OFFERING_ID + "=co." + OFFERING_ID + " AND ca." +
                RESULT + "='" + "complete" + "'" + " AND co." + STATUS + "='" + "Active" + "'" + " and ca."+STATUS+"='"+"null"+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            completed_course_count = cursor.getInt(cursor.getColumnIndex(OFFERING_ID));
        }
        db.close();
        return completed_course_count;
    }

    /**
     * Counts the user's 'incomplete' assignments under the same rules as the other two counts.
     */
    public int getIncompleteCourseCount(String user_id) {

        int incomplete_course_count = 0;
        String countQuery = "SELECT count(co." + OFFERING_ID + ") AS offering_id FROM " + TABLE_COURSE_ASSIGNMENT + " AS ca, " + TABLE_COURSE_OFFERING + " AS co WHERE ca." + USER_ID + " ='" + user_id + "' AND ca." + OFFERING_ID + " = co." + OFFERING_ID + " AND co." + STATUS + "='" + "Active" + "' AND ca." + RESULT + "='" + "incomplete" + "' and ca."+STATUS+"='"+"null"+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            incomplete_course_count = cursor.getInt(cursor.getColumnIndex(OFFERING_ID));
        }
        db.close();
        return incomplete_course_count;
    }

    /**
     * Adds up the user's completion points from completed assignments. Non-numeric text such as
     * 'null' counts as 0, and text inputs make SUM return a floating-point value, so "10" and "5"
     * give a string like "15.0". SUM is NULL when no row matches.
     */
    public String getpoints_ass(String user_id) {

        String complete_points = "";
        String selectQuery = "SELECT  sum(ca."+COMPLETION_POINTS+") as completion_points FROM "+TABLE_COURSE_ASSIGNMENT+
                " as ca, "+TABLE_COURSE_OFFERING+" as co WHERE user_id="+user_id
                +" AND "+RESULT+"='complete'" +" and ca.status='null' and co.offering_id=ca.offering_id";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            complete_points   = cursor.getString(cursor.getColumnIndex(COMPLETION_POINTS));
        }
        db.close();
        return complete_points;
    }

    /**
     * Counts notices for the user or for user_id 0 whose view_ts is still the text 'null'. COUNT
     * returns one row, which is read as a string and parsed.
     */
    public int getnotice_unread(String user_id){

        int count = 0;
        String countQuery = "SELECT count("+NOTICE_BOARD_ID+") as count FROM "+TABLE_NOTICE_BOARD+" WHERE ("+USER_ID+"="+user_id+" or "+USER_ID+" = 0) AND "
                +VIEW_TS+"= 'null'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            count   = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
        }
        db.close();
        return count;
    }

    /**
     * Lists the user's notices, latest start_date first by text order. Unlike getnotice_unread,
     * rows with user_id 0 are not included.
     */
    public ArrayList<HashMap<String, String>> getNotices(String user_id){
        ArrayList<HashMap<String, String>> noticeList = new ArrayList<>();
        String selectQuery = "select " + NOTICE_BOARD_ID + "," + NOTICE_SUBJECT + "," + NOTICE_DESC + "," + GROUP_NAME + "," + END_DATE + "," + VIEW_TS + " from " +
                TABLE_NOTICE_BOARD + " where " + USER_ID + "='" + user_id + "' order by " + " start_date DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("notice_board_id", cursor.getString(cursor.getColumnIndex(NOTICE_BOARD_ID)));
                map.put("notice_subject", cursor.getString(cursor.getColumnIndex(NOTICE_SUBJECT)));
                map.put("notice_desc", cursor.getString(cursor.getColumnIndex(NOTICE_DESC)));
                map.put("group_name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                map.put("end_date", cursor.getString(cursor.getColumnIndex(END_DATE)));
                map.put("view_ts", cursor.getString(cursor.getColumnIndex(VIEW_TS)));
                noticeList.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return noticeList;
    }

    /**
     * Lists the user's reference materials with the highest id first.
     */
    public ArrayList<HashMap<String, String>> getReferenceMaterial(String user_id){
        ArrayList<HashMap<String, String>> rmlist = new ArrayList<>();
        String selectQuery = "select " + REFERENCE_MATERIAL_ID + "," + REFERENCE_TITLE + "," + REFERENCE_DESC + "," + REFERENCE_FILENAME + "," + GROUP_NAME
                + " from " + TABLE_REFERENCE_MATERIAL + " where " + USER_ID + "='" + user_id + "' order by " + REFERENCE_MATERIAL_ID + " desc";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("reference_material_id", cursor.getString(cursor.getColumnIndex(REFERENCE_MATERIAL_ID)));
                map.put("reference_title", cursor.getString(cursor.getColumnIndex(REFERENCE_TITLE)));
                map.put("reference_desc", cursor.getString(cursor.getColumnIndex(REFERENCE_DESC)));
                map.put("reference_filename", cursor.getString(cursor.getColumnIndex(REFERENCE_FILENAME)));
                map.put("group_name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                rmlist.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return rmlist;
    }

    /**
     * Reads only the first row, giving [name, logo_path], or an empty list when the table is
     * empty.
     */
    public ArrayList<String> getCustCompany(){
        ArrayList<String> names = new ArrayList<>();
        String selectQuery = "SELECT "+COMPANY_NAME+","+COMPANY_PATH+" FROM "+TABLE_CUST_COMPANY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            names.add(cursor.getString(cursor.getColumnIndex(COMPANY_NAME)));
            names.add(cursor.getString(cursor.getColumnIndex(COMPANY_PATH)));
        }
        db.close();
        return names;
    }

    /**
     * Reads only the first row, giving [name, logo_path, version]; the list order differs from the
     * SELECT order.
     */
    public ArrayList<String> getCompanyprofile(){
        ArrayList<String> names = new ArrayList<>();
        String selectQuery = "SELECT "+COMPANY_NAME+","+VERSION+","+COMPANY_PATH+" FROM "+TABLE_COMPANY_PROFILE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            names.add(cursor.getString(cursor.getColumnIndex(COMPANY_NAME)));
            names.add(cursor.getString(cursor.getColumnIndex(COMPANY_PATH)));
            names.add(cursor.getString(cursor.getColumnIndex(VERSION)));
        }
        db.close();
        return names;
    }

    /**
     * Appends group rows; the table has no key, so callers empty it first with
     * deleteUserGoupInformation.
     */
    public void addUserGoupInformation(ArrayList<HashMap<String, String>> group){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < group.size(); i++){
            values.put(GROUP_NAME,group.get(i).get("group_name"));
            values.put(STATUS,group.get(i).get("status"));
            db.replace(TABLE_USER_GROUP, null, values);
        }
    }

    /**
     * Empties user_group; any exception is printed and swallowed.
     */
    public void deleteUserGoupInformation() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_USER_GROUP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends role rows; the table has no key, so callers empty it first with
     * deleteUserRoleInformation.
     */
    public void addUserRoleInformation(ArrayList<HashMap<String, String>> role){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < role.size(); i++){
            values.put(ROLE_NAME,role.get(i).get("role_name"));
            values.put(STATUS,role.get(i).get("status"));
            db.replace(TABLE_USER_ROLE, null, values);
        }
    }

    /**
     * Empties user_role; any exception is printed and swallowed.
     */
    public void deleteUserRoleInformation() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_USER_ROLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes tracking rows by (offering_id, user_id, contentdtl_id). Unlike the other add methods,
     * this one closes the connection when done.
     */
    public void addContentTrack(ArrayList<HashMap<String, String>> contentTrack) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < contentTrack.size(); i++){
            values.put(OFFERING_ID, contentTrack.get(i).get("offering_id"));
            values.put(USER_ID, contentTrack.get(i).get("user_id"));
            values.put(CONTENTDTL_ID, contentTrack.get(i).get("contentdtl_id"));
            values.put(COMPLETED,contentTrack.get(i).get("completed"));
            values.put(TOTAL_TIME,contentTrack.get(i).get("total_time"));
            values.put(TIME_DIFF,contentTrack.get(i).get("time_diff"));
            values.put(CONTENT_PROGRESS,contentTrack.get(i).get("content_progress"));
            values.put(PREV_STATUS, contentTrack.get(i).get("prev_status"));
            values.put(LAST_VIEWED_TS,contentTrack.get(i).get("last_viewed_ts"));
            values.put(LAST_DOWNLOADED_TS,contentTrack.get(i).get("last_downloaded_ts"));
            db.replace(TABLE_CONTENT_TRACK, null, values);
        }
        db.close();
    }

    /**
     * Returns time_diff for one tracked item; "" when there is no row, and null when the row's
     * value is SQL NULL.
     */
    public String gettime_diff(String offering_id, String user_id,String contentdtl_id) {

        String time_diff = "";
        String selectQuery = "SELECT  "+TIME_DIFF+" FROM "+TABLE_CONTENT_TRACK+
                " WHERE "+OFFERING_ID+"="+offering_id+" AND "
                +USER_ID+"="+user_id+" AND "+CONTENTDTL_ID+"="+contentdtl_id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            time_diff   = cursor.getString(cursor.getColumnIndex(TIME_DIFF));
        }
        db.close();
        return time_diff;
    }

    /**
     * Returns completed for one tracked item; "" when there is no row.
     */
    public String getCompletedcontent(String offering_id, String user_id,String contentdtl_id) {

        String completed = "";
        String selectQuery = "SELECT  "+COMPLETED+" FROM "+TABLE_CONTENT_TRACK+
                " WHERE "+OFFERING_ID+"="+offering_id+" AND "
                +USER_ID+"="+user_id+" AND "+CONTENTDTL_ID+"="+contentdtl_id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            completed   = cursor.getString(cursor.getColumnIndex(COMPLETED));
        }
        db.close();
        return completed;
    }

    /**
     * Deletes tracking rows listed as "(offering,contentdtl),(...)", the form getContentTracks
     * returns. The user is not part of the match, so the pairs are removed for every user.
     */
    public void deleteCourseTrack(String course_tracks) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_CONTENT_TRACK+" where (" + OFFERING_ID + "," + CONTENTDTL_ID + ") in(VALUES" + course_tracks + ")");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists an offering's 'Active' lessons with their names. cast(seq_no as int) sorts
     * numerically, so "10" follows "9" instead of "1". The key "lesson_no" carries seq_no, not
     * lesson.lesson_no.
     */
    public ArrayList<HashMap<String, String>> displayLessons(String offering_id) {
        ArrayList<HashMap<String, String>> lesson_detail = new ArrayList<>();
        String selectQuery = "select " + TABLE_OFFERING_LESSON + "." + OFFERING_ID + "," + TABLE_OFFERING_LESSON + "." + LESSON_ID + "," + TABLE_OFFERING_LESSON + "." + SEQ_NO + "," + TABLE_LESSON + "." + LESSON_NAME +
                " from " + TABLE_OFFERING_LESSON + "," + TABLE_LESSON +
                " where " + TABLE_OFFERING_LESSON + "." + OFFERING_ID + "='" + offering_id + "' and " + TABLE_OFFERING_LESSON + "." + LESSON_ID + "=" + TABLE_LESSON + "." + LESSON_ID + " " +
                "and " + TABLE_OFFERING_LESSON + ".status='" + "Active" + "' order by cast(" + TABLE_OFFERING_LESSON + "." + SEQ_NO + " as int) ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("offering_id", cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
                map.put("lesson_id", cursor.getString(cursor.getColumnIndex(LESSON_ID)));
                map.put("lesson_no", cursor.getString(cursor.getColumnIndex(SEQ_NO)));
                map.put("lesson_name", cursor.getString(cursor.getColumnIndex(LESSON_NAME)));
                lesson_detail.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return lesson_detail;
    }

    /**
     * Lists the 'Active' content of one lesson in an offering, ordered numerically by seq_no, with
     * title, path and type taken from content_details.
     */
    public ArrayList<HashMap<String, String>> displayContent(String offering_id, String lesson_id) {
        ArrayList<HashMap<String, String>> content_detail = new ArrayList<>();
        String selectQuery = "select " + TABLE_OFFERING_CONTENT + "." + CONTENTDTL_ID + "," + TABLE_CONTENT_DETAILS + "." + CONTENT_TITLE + "," + TABLE_CONTENT_DETAILS + "." + CONTENT_PATH + "," +
                TABLE_CONTENT_DETAILS + "." + CONTENT_ID + "," + TABLE_CONTENT_DETAILS + "." + CONTENT_TYPE_ID +
                " from " + TABLE_OFFERING_CONTENT + "," + TABLE_CONTENT_DETAILS +
                " where " + TABLE_CONTENT_DETAILS + "." + CONTENTDTL_ID + "=" + TABLE_OFFERING_CONTENT + "." + CONTENTDTL_ID + " and " + TABLE_OFFERING_CONTENT + "." + OFFERING_ID + "='" + offering_id + "'" +
                " and " + TABLE_OFFERING_CONTENT + "." + LESSON_ID + "=" + lesson_id + " " + "and " + TABLE_OFFERING_CONTENT + ".status='" + "Active" + "' order by cast(" + TABLE_OFFERING_CONTENT + "." + SEQ_NO + " as int) ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("contentdtl_id", cursor.getString(cursor.getColumnIndex(CONTENTDTL_ID)));
                map.put("content_title", cursor.getString(cursor.getColumnIndex(CONTENT_TITLE)));
                map.put("content_path", cursor.getString(cursor.getColumnIndex(CONTENT_PATH)));
                map.put("content_id", cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
                map.put("content_type_id", cursor.getString(cursor.getColumnIndex(CONTENT_TYPE_ID)));
                content_detail.add(map);
            } while (cursor.moveToNext());
        }
        db.close();
        return content_detail;
    }

    /**
     * Returns the assessment id and name of a lesson's assessment. When several rows match, each
     * overwrites the map, so the last one wins; the map is empty when the lesson has none.
     */
    public HashMap<String, String> getCYU(String offering_id, String lesson_id) {
        HashMap<String, String> cyuDetails = new HashMap<>();
        String selectQuery = "select " + TABLE_OFFERING_LESSON + "." + ASSESSMENT_ID + "," + TABLE_ASST + "." + ASSESSMENT_NAME +
                " from " + TABLE_OFFERING_LESSON + "," + TABLE_ASST +
                " where " + TABLE_OFFERING_LESSON + "." + ASSESSMENT_ID + "=" + TABLE_ASST + "." + ASSESSMENT_ID + " and " +
                ""+ OFFERING_ID + "='" + offering_id + "' and " + LESSON_ID + "='"+lesson_id+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                cyuDetails.put("assessment_id", cursor.getString(cursor.getColumnIndex(ASSESSMENT_ID)));
                cyuDetails.put("assessment_name", cursor.getString(cursor.getColumnIndex(ASSESSMENT_NAME)));

            } while (cursor.moveToNext());
        }
        db.close();
        return cyuDetails;
    }

    /**
     * Returns the lesson's assessment_id, "0" when no lesson row exists, or null when the stored
     * value is SQL NULL.
     */
    public String getCYUId(String offering_id, String lesson_id) {
        String cyuId = "0";
        String selectQuery = "select "+ASSESSMENT_ID+" from "+TABLE_OFFERING_LESSON+
                " where "+OFFERING_ID+"='"+offering_id+"' and "+LESSON_ID+"='"+lesson_id+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                cyuId = cursor.getString(cursor.getColumnIndex(ASSESSMENT_ID));
            } while (cursor.moveToNext());
        }
        db.close();
        return cyuId;
    }

    /**
     * Returns [start_date, end_date] for the user's offering; extra rows would add more pairs, and
     * the list is empty when none match.
     */
    public ArrayList<String> getOfferingUserStartEndDate(String offering_id, String user_id) {
        ArrayList<String> startEndDate = new ArrayList<>();
        String selectQuery = "select " + START_DATE + "," + END_DATE +
                " from " + TABLE_COURSE_ASSIGNMENT_DATE +
                " where " + OFFERING_ID + "='" + offering_id + "' and " +
                "" + USER_ID + "='" + user_id + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                startEndDate.add(cursor.getString(cursor.getColumnIndex(START_DATE)));
                startEndDate.add(cursor.getString(cursor.getColumnIndex(END_DATE)));

            } while (cursor.moveToNext());
        }
        db.close();
        return startEndDate;
    }

    /**
     * Returns a question id of the lesson's assessment (the last row read), or "0" when the
     * assessment has no questions in question_bank, so callers can test for "0".
     */
    public String checkCYUId(String offering_id, String lesson_id) {
        String checkCYUId = "0";
        String selectQuery = "select " + TABLE_Q_BANK + "." + QUESTION_ID + " from " + TABLE_ASST_QP + "," + TABLE_Q_BANK + "," + TABLE_OFFERING_LESSON +
                " where " + TABLE_OFFERING_LESSON + "." + OFFERING_ID + "='" + offering_id + "' and "+TABLE_OFFERING_LESSON+"."+LESSON_ID+"='"+lesson_id+"' "
                + "and " + TABLE_ASST_QP + "." + ASSESSMENT_ID + "=" + TABLE_OFFERING_LESSON + "." + ASSESSMENT_ID + " "
                + "AND " + TABLE_ASST_QP + "." + QUESTION_ID + "=" + TABLE_Q_BANK + "." + QUESTION_ID;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                checkCYUId = cursor.getString(cursor.getColumnIndex(QUESTION_ID));
            } while (cursor.moveToNext());
        }
        db.close();
        return checkCYUId;
    }

    /**
     * Appends a download record with bound values; repeated calls for one material add more rows.
     */
    public void putRMDownloadStatus(String reference_material_id, String reference_filename, String download_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        String insertQuery = "INSERT INTO "+TABLE_REF_M_DOWNLOAD_STATUS+" ("+REFERENCE_MATERIAL_ID+","+REFERENCE_FILENAME+","+DOWNLOAD_STATUS+")"+
                " values (?,?,?)";
        db.execSQL(insertQuery, new Object[]{reference_material_id, reference_filename, download_status});
    }

    /**
     * Reads only entries 0, 3, 6 … of the list, so it expects groups of three with the material id
     * first. Every download id found for each of those materials is added, so the result can hold
     * more or fewer entries than the groups.
     */
    public ArrayList<Long> getRMDownloadStatus(ArrayList<String> referenceMaterialIds) {
        ArrayList<Long> downloadIds = new ArrayList<>();
        for(int i = 0; i < referenceMaterialIds.size(); i+=3) {
            String selectQuery = "select "+ DOWNLOAD_STATUS +" from "+TABLE_REF_M_DOWNLOAD_STATUS+
                    " where "+ REFERENCE_MATERIAL_ID +"=?";
            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{referenceMaterialIds.get(i)});
            if (cursor.moveToFirst()) {
                do {
                    downloadIds.add(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_STATUS)));
                } while (cursor.moveToNext());
            }
        }
        return downloadIds;
    }

    /**
     * Returns offering ids whose end_date is earlier than date('now'), which gives today's UTC
     * date as YYYY-MM-DD; the comparison is text, so stored end dates need that same form.
     */
    public ArrayList<Integer> memoryManagement() {
        ArrayList<Integer> offeringIdsForMemoryClean = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String memorymangCheck = "select " + OFFERING_ID + " from " + TABLE_COURSE_OFFERING + " where " + END_DATE +" < date('now')";
        Cursor cursor = db.rawQuery(memorymangCheck, null);
        if (cursor.moveToFirst()) {
            do {
                offeringIdsForMemoryClean.add(cursor.getInt(cursor.getColumnIndex(OFFERING_ID)));
            } while (cursor.moveToNext());
        }
        db.close();
        return offeringIdsForMemoryClean;
    }

    /**
     * True when the user is assigned to the offering and the offering has at least one content
     * placement; the finally block closes the cursor and connection on both returns.
     */
    public boolean checkCourseHasContent(String offering_id, String user_id) {
        String statusQuery = "select oc."+OFFERING_ID+" from "+TABLE_COURSE_ASSIGNMENT+" as ca,"+TABLE_OFFERING_CONTENT+" as oc " +
                "where ca."+OFFERING_ID+"='"+offering_id+"' and ca."+USER_ID+"='"+user_id+"' and ca."+OFFERING_ID+"=oc."+OFFERING_ID;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(statusQuery, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * True when result_criteria has any row for the offering.
     */
    public boolean checkResultCriteria(String offering_id) {
        String statusQuery = "select "+OFFERING_ID+" from "+TABLE_RESULT_CRITERIA+
                " where "+OFFERING_ID+"='"+offering_id+"' ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(statusQuery, null);
        if (cursor.moveToFirst()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the offering's final assessment id, its start and end dates and the assessment name;
     * the map is empty when the offering or its assessment row is missing.
     */
    public HashMap<String, String> getFinalAsstId(String offering_id) {
        HashMap<String, String> cyuDetails = new HashMap<>();
        String selectQuery = "select co." + FINAL_ASST_ID + ",co." + ASSMT_STARTDATE + ",co." + ASSMT_ENDDATE + ",a." + ASSESSMENT_NAME +
                " from " + TABLE_COURSE_OFFERING + " as co," + TABLE_ASST + " as a" +
                " where co." + OFFERING_ID + "='" + offering_id + "' and co." + FINAL_ASST_ID + "=a." + ASSESSMENT_ID;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                cyuDetails.put("final_assmt_id", cursor.getString(cursor.getColumnIndex(FINAL_ASST_ID)));
                cyuDetails.put("assmt_startdate", cursor.getString(cursor.getColumnIndex(ASSMT_STARTDATE)));
                cyuDetails.put("assmt_enddate", cursor.getString(cursor.getColumnIndex(ASSMT_ENDDATE)));
                cyuDetails.put("assessment_name", cursor.getString(cursor.getColumnIndex(ASSESSMENT_NAME)));
            } while (cursor.moveToNext());
        }
        db.close();
        return cyuDetails;
    }

    /**
     * Returns the highest attempt_no the user has for this offering and assessment. MAX returns
     * one row even when there are no attempts, with a NULL value in that case.
     */
    public int getAttempts(String offering_id, String user_id, String assessment_id) {
        int attempt = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select max(" + ATTEMPT_NO + ") as attempt_no from " + TABLE_QUIZ_SCORE + " where " + OFFERING_ID + "=" + offering_id + " and "
                + USER_ID + "=" + user_id + " and " + ASSESSMENT_ID + "=" + assessment_id;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            attempt = cursor.getInt(cursor.getColumnIndex(ATTEMPT_NO));
        }
        db.close();
        return attempt;
    }

    /**
     * Returns max_attempts, or 0 when the offering is missing or the value is SQL NULL.
     */
    public int getMaxAttempts(String offering_id) {
        int maxAttempt = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select "+MAX_ATTEMPTS+" from " + TABLE_COURSE_OFFERING + " where " + OFFERING_ID + "='" + offering_id + "'";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex(MAX_ATTEMPTS))) {
            maxAttempt = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MAX_ATTEMPTS)));
        }
        db.close();
        return maxAttempt;    }

    /**
     * Returns the offering's passing_score parsed from its string form, or 0 when the offering is
     * missing.
     */
    public int getPassingScore(String offering_id){
        int passing_score = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String passQuery = "select co."+PASSING_SCORE +" from "+TABLE_COURSE_OFFERING+" as co where co."+OFFERING_ID+"='"+offering_id+"'";
        Cursor cursor = db.rawQuery(passQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            passing_score = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PASSING_SCORE)));
        }
        db.close();
        return passing_score;
    }

    /**
     * Returns the passing score stored with the user's latest attempt (highest attempt_no) for the
     * offering, or 0 when there is none.
     */
    public int getPassingScore_quiz(String offering_id, String user_id){
        int passingScore_quiz = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String passQuery = "select " + PASSING_SCORE + " from " + TABLE_QUIZ_SCORE + " where " + OFFERING_ID + "='" + offering_id + "'" +
                 " and " + USER_ID + "='" + user_id + "'" + " order by " + ATTEMPT_NO + " desc limit 1";
        Cursor cursor = db.rawQuery(passQuery, null);
        if (cursor.moveToFirst()) {
            passingScore_quiz = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PASSING_SCORE)));
        }
        db.close();
        return passingScore_quiz;
    }

    /**
     * Returns the score of the user's latest attempt for the offering, or 0 when there is none.
     */
    public int getMarks(String offering_id,String user_id){
        int marks = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String passQuery = "select "+SCORE+" from "+TABLE_QUIZ_SCORE+" where "+OFFERING_ID+"='"+offering_id+"'"+
                " and "+USER_ID+"='"+user_id+"'"+" order by "+ATTEMPT_NO+" desc limit 1";
        Cursor cursor = db.rawQuery(passQuery, null);
        if (cursor.moveToFirst()) {
            marks = cursor.getInt(cursor.getColumnIndex(SCORE));
        }
        db.close();
        return marks;
    }

    /**
     * Adds question_count over the criteria rows; SUM returns one row, NULL when none match, which
     * leaves the count at 0.
     */
    public int getQuestionCount(String offering_id, String assessment_id) {
        int questionCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT sum("+QUESTION_COUNT+") as count FROM " + TABLE_ASSESSMENT_CRITERIA + " WHERE "
                + OFFERING_ID + "=" + offering_id + " AND " + ASSESSMENT_ID + "=" + assessment_id ;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            if (cursor.getString(cursor.getColumnIndex("count")) != null) {
                questionCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
            }
        }
        // When the criteria give 0 or nothing, the highest sequence_id of the assessment's
        // questions is used instead. Example: questions at sequence 1..12 and no criteria rows
        // give 12.
        if (questionCount == 0) {
            String countQuery1 = "SELECT " + SEQUENCE_ID + " FROM " + TABLE_ASST_QP + " WHERE " +
                    ASSESSMENT_ID + "='" + assessment_id + "' order by " + SEQUENCE_ID + " desc limit 1";
            Cursor cursor1 = db.rawQuery(countQuery1, null);
            if (cursor1 != null && cursor1.moveToFirst()) {
                questionCount = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex(SEQUENCE_ID)));
            }
        }
        db.close();
        return questionCount;
    }

    /**
     * Returns the offering's assmt_duration, or 0 when the offering is missing.
     */
    public int getTime(String offering_id){
        int time = 0;
        String selectQuery = "select "+ASSMT_DURATION+" from "+ TABLE_COURSE_OFFERING + " where " + OFFERING_ID + "='" + offering_id + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            time = cursor.getInt(cursor.getColumnIndex(ASSMT_DURATION));
        }
        db.close();
        return time;
    }

    /**
     * Reads content_path for one content detail by a bound id; the id must exist, because the
     * value is read whatever moveToFirst returns. The link type, web link, scorm_id and xapi_id
     * getters below follow the same pattern.
     */
    public String getContentPath(String contentDetail_id) {
        String contentPath = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select c."+CONTENT_PATH+" from "+TABLE_CONTENT_DETAILS+" as c " +
                "where c."+ CONTENTDTL_ID +"=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{contentDetail_id});
        if (cursor != null) {
            cursor.moveToFirst();
            contentPath = cursor.getString(cursor.getColumnIndex(CONTENT_PATH));
        }
        db.close();
        return contentPath;
    }

    public String getLinkType(String contentDetail_id) {
        String linkType = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select c."+LINK_TYPE+" from "+TABLE_CONTENT_DETAILS+" as c " +
                "where c."+ CONTENTDTL_ID +"=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{contentDetail_id});
        if (cursor != null) {
            cursor.moveToFirst();
            linkType = cursor.getString(cursor.getColumnIndex(LINK_TYPE));
        }
        db.close();
        return linkType;
    }

    public String getWebLink(String contentDetail_id) {
        String webLink = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select c."+WEB_LINK+" from "+TABLE_CONTENT_DETAILS+" as c " +
                "where c."+ CONTENTDTL_ID +"=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{contentDetail_id});
        if (cursor != null) {
            cursor.moveToFirst();
            webLink = cursor.getString(cursor.getColumnIndex(WEB_LINK));
        }
        db.close();
        return webLink;
    }


    public int getScorm_id(String contentDetail_id) {
        int scorm_id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select c."+SCORM_ID+" from "+TABLE_CONTENT_DETAILS+" as c " +
                "where c."+ CONTENTDTL_ID +"=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{contentDetail_id});
        if (cursor != null) {
            cursor.moveToFirst();
            scorm_id = cursor.getInt(cursor.getColumnIndex(SCORM_ID));
        }
        db.close();
        return scorm_id;
    }

    public int getXapi_id(String contentDetail_id) {
        int xapi_id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select c." + XAPI_ID + " from " + TABLE_CONTENT_DETAILS + " as c " +
                "where c." + CONTENTDTL_ID + "=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{contentDetail_id});
        if (cursor != null) {
            cursor.moveToFirst();
            xapi_id = cursor.getInt(cursor.getColumnIndex(XAPI_ID));
        }
        db.close();
        return xapi_id;
    }

    /**
     * Same lookup for start_page, but returns "" when the id has no row.
     */
    public String getStartPage(String contentDetail_id) {
        String start_page = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select c."+START_PAGE+" from "+TABLE_CONTENT_DETAILS+" as c " +
                "where c."+ CONTENTDTL_ID +"=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{contentDetail_id});
        if (cursor != null && cursor.moveToFirst()) {
            start_page = cursor.getString(cursor.getColumnIndex(START_PAGE));
        }
        db.close();
        return start_page;
    }

    /**
     * Returns "Y" when the lesson is locked: its lesson_dependency is 'Y' and some active content
     * in active lessons with a lower seq_no is not completed by the user. It returns "N" when the
     * lesson row is missing, the dependency is not 'Y', or all earlier content is completed.
     */
    public String getLessonDependency(String offering_id, String lesson_id,String user_id){
        String dependency = "Y";
        SQLiteDatabase db = this.getReadableDatabase();
        String countquery = "select ol."+LESSON_DEPENDENCY+",ol."+SEQ_NO+" from "+TABLE_OFFERING_LESSON+" as ol where ol."
                +OFFERING_ID+"='"+offering_id+"' and ol."+LESSON_ID+"='"+lesson_id+"'";
        Cursor cursor = db.rawQuery(countquery, null);
        if (cursor != null && cursor.moveToFirst()) {
            String lesson_dependency = cursor.getString(cursor.getColumnIndex(LESSON_DEPENDENCY));
            String seq_no = cursor.getString(cursor.getColumnIndex(SEQ_NO));
            if(lesson_dependency.equals("Y")){
                Cursor cursor1 = null;
                // COUNT(oc.contentdtl_id) counts every earlier active content item; the left join
                // matches a tracking row only when it belongs to the user and has completed 'Y',
                // so COUNT(ct.contentdtl_id) counts the finished ones.
                String query1 = "select COUNT(oc."+CONTENTDTL_ID+") AS total_content,COUNT(ct."+CONTENTDTL_ID+")" +
                        " AS viewed_content from "+TABLE_OFFERING_CONTENT+" as oc LEFT JOIN "+TABLE_CONTENT_TRACK+" as ct ON oc."+OFFERING_ID+"=" +
                        "ct."+OFFERING_ID+" " +
                        "AND oc."+CONTENTDTL_ID+"=ct."+CONTENTDTL_ID+" AND ct."+USER_ID+"="+user_id+" and ct."+COMPLETED+"='Y'" +
                        " where oc."+OFFERING_ID+"='"+offering_id+"' AND oc."+STATUS+"='Active' and oc."+LESSON_ID+" in (SELECT "+LESSON_ID+" FROM "+TABLE_OFFERING_LESSON+
                        " WHERE "+SEQ_NO+"<"+seq_no+" AND "+OFFERING_ID+"="+offering_id+" and "+STATUS+"='Active')";
                cursor1 = db.rawQuery(query1, null);
                if(cursor1 != null){
                    cursor1.moveToFirst();
                    int total_content = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("total_content")));
                    int viewed_content = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("viewed_content")));
                    // Example: 5 earlier items with 3 completed gives 5 != 3 and the lesson stays
                    // "Y"; 5 of 5 gives "N". With no earlier lessons both counts are 0 and the
                    // result is "N".
                    if(total_content == viewed_content) {
                        dependency = "N";
                    }
                }else {
                    dependency = "N";
                }
            }else {
                dependency = "N";
            }
        }else {
            dependency ="N";
        }
        db.close();
        return dependency;

    }

    /**
     * Lists the content in active lessons before this one (lower seq_no) that the user has not
     * finished; an empty list when the lesson row is missing or nothing is pending.
     */
    public ArrayList<HashMap<String, String>> getPendingContents(String offering_id,String lesson_id,String user_id){
        ArrayList<HashMap<String, String>> lesson_detail = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countquery = "select ol."+SEQ_NO+" from "+TABLE_OFFERING_LESSON+" as ol where ol."
                +OFFERING_ID+"='"+offering_id+"' and ol."+LESSON_ID+"='"+lesson_id+"'";
        Cursor cursor = db.rawQuery(countquery, null);
        if (cursor.moveToFirst()) {
            // The left join keeps a tracking row only when completed is not NULL, so content
            // without such a row comes back with completed NULL.
            String selectQuery = "select l."+LESSON_NAME+",ol."+LESSON_ID+",cd."+CONTENTDTL_ID+",cd."+CONTENT_TITLE+",ct."+COMPLETED+
                    " from "+TABLE_CONTENT_DETAILS +" as cd JOIN "+TABLE_OFFERING_CONTENT+" as oc JOIN "+TABLE_OFFERING_LESSON+
                    " AS ol JOIN "+TABLE_LESSON+" AS l LEFT JOIN "+TABLE_CONTENT_TRACK+" as ct ON oc."+OFFERING_ID+"=ct."+OFFERING_ID+
                    " AND oc."+CONTENTDTL_ID+"=ct."+CONTENTDTL_ID+
                    " AND ct."+COMPLETED+" is not null and ct."+USER_ID+"="+user_id+
                    " where oc."+OFFERING_ID+"='"+offering_id+"' and cd."+CONTENTDTL_ID+"=oc."+CONTENTDTL_ID+
                    " and ol."+OFFERING_ID+"=oc."+OFFERING_ID+" AND ol."+LESSON_ID+"=l."+LESSON_ID+
                    " and oc."+LESSON_ID+"=ol."+LESSON_ID+" AND ol."+STATUS+"='Active' AND oc."+STATUS+"='Active' and l."+LESSON_ID+" in (SELECT "+LESSON_ID+" FROM "+TABLE_OFFERING_LESSON+
                    " WHERE "+SEQ_NO+"<"+cursor.getString(cursor.getColumnIndex(SEQ_NO))+" AND "+OFFERING_ID+"="+offering_id+" and "+STATUS+"='Active')";
            Cursor c = db.rawQuery(selectQuery, null);
            if(c.moveToFirst()) {
                do {
                    // A row is pending when completed is SQL NULL or the text 'null'; any other
                    // value, for example 'N', counts as not pending here.
                    if(c.getString(c.getColumnIndex(COMPLETED)) == null || c.getString(c.getColumnIndex(COMPLETED)).equals("null")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("lesson_name", c.getString(c.getColumnIndex(LESSON_NAME)));
                        map.put("lesson_id", c.getString(c.getColumnIndex(LESSON_ID)));
                        map.put("contentdtl_id", c.getString(c.getColumnIndex(CONTENTDTL_ID)));
                        map.put("content_title", c.getString(c.getColumnIndex(CONTENT_TITLE)));
                        lesson_detail.add(map);
                    }
                } while (c.moveToNext());
            }
        }
        db.close();
        return lesson_detail;
    }

    /**
     * Returns a flat list of four strings per matching row, in this order: offering_id,
     * course_name, content_completion, result. Example: one row gives indexes 0..3.
     */
    public ArrayList<String> getContentcompletion(String offering_id,String user_id){
        ArrayList<String> result = new ArrayList<>();
        String selectQuery = "SELECT co."+OFFERING_ID+",ca."+ CONTENT_COMPLETION +",co."+COURSE_NAME +",ca."+RESULT+" FROM "+TABLE_COURSE_ASSIGNMENT+" AS ca,"+TABLE_COURSE_OFFERING+
                " AS co,"+TABLE_COURSE_ASSIGNMENT_DATE +" as cad"+" WHERE ca."+USER_ID+"='"+user_id+"' AND " +
                "ca."+OFFERING_ID+"='"+offering_id+"' AND ca."+OFFERING_ID+"=co."+OFFERING_ID+" AND " +
                "co."+STATUS+"='"+"Active"+"' and ca."+STATUS+"='"+"null"+"'" +
                "AND ca."+OFFERING_ID+"=cad."+OFFERING_ID+" AND ca."+USER_ID+"=cad."+ USER_ID +
                " ORDER BY co."+END_DATE+",co."+COURSE_NAME+" collate nocase ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                result.add(cursor.getString(cursor.getColumnIndex(OFFERING_ID)));
                result.add(cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                result.add(cursor.getString(cursor.getColumnIndex(CONTENT_COMPLETION)));
                result.add(cursor.getString(cursor.getColumnIndex(RESULT)));
            }while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Returns completed for one tracked item; "" when there is no row.
     */
    public String checkContentComplete(String offering_id, String user_id,String contentDetail_id) {
        String completed = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select "+COMPLETED+" from "+TABLE_CONTENT_TRACK+" where "+OFFERING_ID+"="+offering_id
                +" and "+USER_ID+"="+user_id+" and "+CONTENTDTL_ID+"="+contentDetail_id;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            completed = cursor.getString(cursor.getColumnIndex(COMPLETED));
        }
        db.close();
        return completed;
    }

    /**
     * Appends a content download record with bound values; repeated calls add more rows.
     */
    public void putDownloadStatus(String contentdtl_id,String content_path, String download_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        String insertQuery = "INSERT INTO "+TABLE_CONTENT_DOWNLOAD_STATUS+" ("+CONTENTDTL_ID+","+CONTENT_PATH+","+DOWNLOAD_STATUS+")"+
                " values (?,?,?)";
        db.execSQL(insertQuery, new Object[]{contentdtl_id, content_path, download_status});
    }

    /**
     * Returns every download id stored for the content detail, in row order; the connection is
     * left open.
     */
    public ArrayList<Long> getDownloadStatus(String contentdtl_id) {
        ArrayList<Long> downloadIds = new ArrayList<>();
        String selectQuery = "select "+ DOWNLOAD_STATUS +" from "+TABLE_CONTENT_DOWNLOAD_STATUS+
                " where "+ CONTENTDTL_ID +"=?";
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{contentdtl_id});
        if (cursor.moveToFirst()) {
            do {
                downloadIds.add(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_STATUS)));
            } while (cursor.moveToNext());
        }
        return downloadIds;
    }

    /**
     * Returns the assignment's result text; "" when the user has no assignment for the offering.
     */
    public String getOverallResult(String offering_id, String userId) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select "+RESULT+" from "+TABLE_COURSE_ASSIGNMENT+" where "+OFFERING_ID+"="+offering_id
                +" and "+USER_ID+"="+userId;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(RESULT));
        }
        db.close();
        return result;
    }

    /**
     * Returns the offering's outdated value; "" when the offering is missing.
     */
    public String getOutdatestatus(String offering_id) {
        String outdate = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "select "+OUTDATED+" from "+TABLE_COURSE_OFFERING+" where "+OFFERING_ID+"="+offering_id;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            outdate = cursor.getString(cursor.getColumnIndex(OUTDATED));
        }
        db.close();
        return outdate;
    }

    /**
     * Builds one list per question of the assessment: [question_id, question_type_id, text,
     * image], followed by option_id, option_desc and option_image for each option. Example: a
     * question with two options gives 10 entries.
     */
    public ArrayList<List<String>> getCYU_QandO(String assessment_id) {
        ArrayList<List<String>> questionList = new ArrayList<>();
        String query = "select aqp."+ QUESTION_ID+ ",qb."+ QUESTION_TYPE_ID+",qb."+QUESTION_TEXT+",qb."+QUESTION_IMAGE+
                " from "+TABLE_ASST_QP +" as aqp," + TABLE_Q_BANK
                +" as qb where aqp."+ ASSESSMENT_ID +"=? AND aqp."+QUESTION_ID+"=qb."+ QUESTION_ID;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{assessment_id});
        if (cursor.moveToFirst()) {
            do {
                List<String> questions = new ArrayList<>();
                String questionId = cursor.getString(cursor.getColumnIndex(QUESTION_ID));
                String questionTypeId = cursor.getString(cursor.getColumnIndex(QUESTION_TYPE_ID));
                String questionDescription = cursor.getString(cursor.getColumnIndex(QUESTION_TEXT));
                String questionImage = cursor.getString(cursor.getColumnIndex(QUESTION_IMAGE));
                // Option triples start at index 4, after the four question fields.
                int i = 4;
                questions.add(0, questionId);
                questions.add(1, questionTypeId);
                questions.add(2, questionDescription);
                questions.add(3, questionImage);
                String q1 = "select qo."+ OPTION_ID+",qo."+ OPTION_DESC+",qo."+OPTION_IMAGE+
                        " from "+ TABLE_Q_OPTIONS +" as qo where qo."+ QUESTION_ID +"=?";
                SQLiteDatabase db1 = getWritableDatabase();
                Cursor cursor1 = db1.rawQuery(q1, new String[]{questionId});
                if (cursor1.moveToFirst()) {
                    do {
                        String optionId = cursor1.getString(cursor1.getColumnIndex(OPTION_ID));
                        String optionDesc = cursor1.getString(cursor1.getColumnIndex(OPTION_DESC));
                        String optionImage = cursor1.getString(cursor1.getColumnIndex(OPTION_IMAGE));
                        questions.add(i++, optionId);
                        questions.add(i++, optionDesc);
                        questions.add(i++, optionImage);
                    } while (cursor1.moveToNext());
                    // A question is added only when it has at least one option; questions without
                    // options are left out.
                    questionList.add(questions);
                }
                cursor1.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionList;
    }

    /**
     * For questions of type "1" or "2", returns the ids of options with answer_option 'Y'. For
     * other types it returns triples of option_desc, option_image and feedback. The type is read
     * only through an option marked 'Y', so a question with no such option falls to the second
     * branch.
     */
    public ArrayList<String> getCYUResult(int questId) {
        ArrayList<String> results = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String questionType1 = "Select qb."+QUESTION_TYPE_ID +
                " from "+TABLE_Q_OPTIONS +" as qp,"+ TABLE_Q_BANK +" as qb where " +
                "qp."+ QUESTION_ID +"="+questId+" and qp."+ANSWER_OPTION+"='Y' and qp."+QUESTION_ID+"=qb."+QUESTION_ID;
        Cursor c = db.rawQuery(questionType1, null);
        String s = "";
        if (c.moveToFirst()) {
            s = c.getString(c.getColumnIndex(QUESTION_TYPE_ID));
        }
        if (s.equals("1") || s.equals("2")) {
            String q = "Select qp."+ OPTION_ID+
                    " from "+TABLE_Q_OPTIONS +" as qp where qp."+ QUESTION_ID +"="+questId+" and qp."+ ANSWER_OPTION +"='Y'";
            Cursor c1 = db.rawQuery(q, null);
            if (c1.moveToFirst()) {
                do {
                    results.add(c1.getString(c1.getColumnIndex(OPTION_ID)));
                } while (c1.moveToNext());
            }
        } else {
            // Reads every option whose answer_option is not empty and adds its own triple first.
            String q = "Select qp."+OPTION_DESC+",qp."+ANSWER_OPTION+",qp."+OPTION_IMAGE+",qp."+FEEDBACK+""
                    + " from "+ TABLE_Q_OPTIONS +" as qp where qp."+ QUESTION_ID +"="+questId+" and qp."+ANSWER_OPTION+"!=''";
            Cursor c1 = db.rawQuery(q, null);
            if (c1.moveToFirst()) {
                do {
                    results.add(c1.getString(c1.getColumnIndex(OPTION_DESC)));
                    results.add(c1.getString(c1.getColumnIndex(OPTION_IMAGE)));
                    results.add(c1.getString(c1.getColumnIndex(FEEDBACK)));
                } while (c1.moveToNext());
            }

            // Walks the same rows again and treats each answer_option as an option_id of this
            // question, adding that option's triple. Example: one row with answer_option "3" adds
            // its own triple and then option 3's triple, six entries in total.
            if (c1.moveToFirst()) {
                do {
                    String r = c1.getString(c1.getColumnIndex(ANSWER_OPTION));
                    String q1 = "Select qp."+OPTION_DESC+",qp."+ OPTION_IMAGE+",qp."+FEEDBACK+""
                            + " from "+ TABLE_Q_OPTIONS +" as qp where qp."+ QUESTION_ID +"="+questId
                            +" and qp."+OPTION_ID+"=?";
                    Cursor c2 = db.rawQuery(q1, new String[]{r});
                    if (c2.moveToFirst()) {
                        do {
                            results.add(c2.getString(c2.getColumnIndex(OPTION_DESC)));
                            results.add(c2.getString(c2.getColumnIndex(OPTION_IMAGE)));
                            results.add(c2.getString(c2.getColumnIndex(FEEDBACK)));
                        } while (c2.moveToNext());
                    }
                } while (c1.moveToNext());
            }
        }
        db.close();
        return results;
    }

    /**
     * Checks one blank of a fill-in question against the stored option text, ignoring case.
     */
    public ArrayList<String> getCYUResultFIB(int quesId,int optionId, String answer) {
        ArrayList<String> results = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // the typed answer is bound as a parameter so quotes in it cannot break the query
        String fibQry = "Select qo."+OPTION_ID+",CASE WHEN count(qo."+OPTION_ID+")=0 THEN (select option_desc from question_options where question_id="+quesId+" and option_id="+optionId+") ELSE '' END as result" +
                " from "+ TABLE_Q_BANK +" as qb, "+ TABLE_Q_OPTIONS +" as qo" +
                " where qb."+ QUESTION_ID+"="+quesId+" AND qb."+QUESTION_ID+"=qo."+QUESTION_ID+" " +
                "AND qo."+ OPTION_ID +"="+optionId+" AND UPPER(qo."+OPTION_DESC+")=UPPER(?)";
        // The aggregate makes the query return exactly one row. On a match, option_id is set,
        // giving ["Y", ""]; with no match, option_id is NULL and the CASE looks up the correct
        // text, giving ["N", option_desc]. The connection is not closed here.
        Cursor c3 = db.rawQuery(fibQry, new String[]{String.valueOf(answer)});
        if (c3.moveToFirst()) {
            do {
                if(c3.getString(c3.getColumnIndex(OPTION_ID))!= null){
                    results.add("Y");
                }else {
                    results.add("N");
                }
                results.add(c3.getString(c3.getColumnIndex("result")));
            } while (c3.moveToNext());
        }
        return results;
    }

    /**
     * Returns the feedback of one option by bound ids; the option must exist, because the value is
     * read whatever moveToFirst returns.
     */
    public String getCYUFeedback(String questId, String optId) {
        String feedback = "";
        SQLiteDatabase db = getReadableDatabase();
        String getfeedback = "select "+ FEEDBACK +" from "+ TABLE_Q_OPTIONS +" where "+ QUESTION_ID +"=?"
                +" and "+ OPTION_ID +"=?";
        Cursor cursor = db.rawQuery(getfeedback, new String[]{questId, optId});
        if (cursor != null) {
            cursor.moveToFirst();
            feedback = cursor.getString(cursor.getColumnIndex(FEEDBACK));
        }
        db.close();
        return feedback;
    }

    /**
     * Returns the offering's score_flag; the offering must exist for the read after moveToFirst.
     */
    public String getScore_flag(String offering_id) {
        String scoreFlag = null;
        String selectQuery = "select "+SCORE_FLAG+" from "+TABLE_COURSE_OFFERING+" where "+OFFERING_ID+"='"+offering_id+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            scoreFlag = cursor.getString(cursor.getColumnIndex(SCORE_FLAG));
        }
        db.close();
        return scoreFlag;
    }

    /**
     * Lists groups as maps with the keys "name" and "status".
     */
    public ArrayList<HashMap<String, String>> getUserGroups(){
        ArrayList<HashMap<String, String>> groupList = new ArrayList<>();
        String selectQuery = "select "+ GROUP_NAME +","+STATUS+" from "+TABLE_USER_GROUP;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> groups = new HashMap<>();
                groups.put("name", cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                groups.put("status", cursor.getString(cursor.getColumnIndex(STATUS)));
                groupList.add(groups);
            } while (cursor.moveToNext());
        }
        db.close();
        return groupList;
    }

    /**
     * Lists roles as maps with the keys "name" and "status".
     */
    public ArrayList<HashMap<String, String>> getUserRoles(){
        ArrayList<HashMap<String, String>> roleList = new ArrayList<>();
        String selectQuery = "select "+ ROLE_NAME +","+STATUS+" from "+TABLE_USER_ROLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> roles = new HashMap<>();
                roles.put("name", cursor.getString(cursor.getColumnIndex(ROLE_NAME)));
                roles.put("status", cursor.getString(cursor.getColumnIndex(STATUS)));
                roleList.add(roles);
            } while (cursor.moveToNext());
        }
        db.close();
        return roleList;
    }

    /**
     * Returns the offering's assessment_dependency; "" when the offering is missing.
     */
    public String getAssessmentDependency(String offering_id) {
        String assmtDep = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  "+ASSESSMENT_DEPENDENCY+" FROM "
                +TABLE_COURSE_OFFERING+ " WHERE "+OFFERING_ID
                +"='"+offering_id+"'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            assmtDep = cursor.getString(cursor.getColumnIndex(ASSESSMENT_DEPENDENCY));
        }
        db.close();
        return assmtDep;
    }

    /**
     * Returns [all content count, content the user has completed with 'Y'] for the offering.
     * Unlike getLessonDependency, placements of every status are counted. COUNT returns one row,
     * so the list always has two entries.
     */
    public ArrayList<String> getAllLessonCompleteCheck(String offering_id, String user_id) {
        ArrayList<String> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(oc."+CONTENTDTL_ID+") AS oc_count_all,COUNT(ct."+CONTENTDTL_ID+")" +
                " AS ct_count_all FROM "+TABLE_OFFERING_CONTENT+" as oc LEFT JOIN "+TABLE_CONTENT_TRACK+" as ct ON oc."+OFFERING_ID+"=" +
                "ct."+OFFERING_ID+
                " AND oc."+CONTENTDTL_ID+"=ct."+CONTENTDTL_ID+" AND ct."+USER_ID+ "='"+ user_id +"' AND ct."+COMPLETED+"='Y'" +
                " WHERE oc."+ OFFERING_ID +"='"+offering_id+"'" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result.add(cursor.getString(cursor.getColumnIndex("oc_count_all")));
            result.add(cursor.getString(cursor.getColumnIndex("ct_count_all")));
        }
        db.close();
        return result;
    }

    /**
     * True when no row has this offering id with start_date <= today (date('now') as text); an
     * unknown offering id therefore also returns true.
     */
    public boolean checkFutureOffering(String offering_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  "+ OFFERING_ID +" FROM "
                + TABLE_COURSE_OFFERING + " WHERE "+ OFFERING_ID +"='"+offering_id
                +"' AND "+START_DATE+"<=date('now')";
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean check = !cursor.moveToFirst();
        db.close();
        return check;
    }

    /**
     * Formats the final assessment answers found in QandA into one "questionId_answer_answer…"
     * string per question of the offering's final assessment.
     */
    public HashMap<String, String> getResult(String offering_id, Map<String, ?> QandA) {
        HashMap<String, String> answers = new HashMap<>();
        String countQuery = "SELECT aqp.question_id,co.final_assmt_id FROM course_offering as co," +
                "assessment_qp as aqp where co.offering_id='"+offering_id+"' and co.final_assmt_id=aqp.assessment_id";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        LinkedList<String> toRemove = new LinkedList<>();
        // Keys containing "TIMER" are removed from the caller's map itself, so getTime on the same
        // map afterwards finds no timing keys.
        for (Map.Entry<String, ?> entry : QandA.entrySet()) {
            if (entry.getKey().contains("TIMER")) {
                toRemove.add(entry.getKey());
            }
        }
        for (String key : toRemove) {
            QandA.remove(key);
        }
        if(cursor.moveToFirst()) {
            do {
                String qid = cursor.getString(cursor.getColumnIndex("question_id"));
                String ft_id = cursor.getString(cursor.getColumnIndex("final_assmt_id"));
                Map<String, String> FIBAnswers = new TreeMap<>();
                List<String> MCMR = new ArrayList<>();
                for (Map.Entry<String, ?> entry : QandA.entrySet()) {
                    String key = entry.getKey();
                    String answer1 = entry.getValue().toString();
                    // Keys look like "MC_12_40_305_1": answer type, offering id, final assessment
                    // id, question id and a last part that orders the entries of the other answer
                    // types.
                    String[] keys = key.split("_");
                    // Only the assessments' answer keys have five parts; the survey answers kept
                    // in the same file have four and are skipped.
                    if (keys.length != 5) {
                        continue;
                    }
                    String value = keys[0];
                    String oid = keys[1];
                    String fid = keys[2];
                    String qid1 = keys[3];
                    String length = keys[4];
                    // An entry counts only when its offering and assessment match this offering's
                    // final assessment and its question matches the current row.
                    if (qid1.equals(qid) && oid.equals(offering_id) && fid.equals(ft_id)) {
                        // Characters that the joined string uses, or that are escaped, are
                        // replaced with markers first. Example: "a,b_c" becomes
                        // "a%commab%underscorec", so the "_" separators stay unambiguous. These
                        // answers are joined in the input map's iteration order.
                        if (value.equals("MC") || value.equals("MR") || value.equals("FIB") || value.equals("SQ")) {
                            answer1 = answer1.replace(",", "%comma");
                            answer1 = answer1.replace("&", "%amp");
                            answer1 = answer1.replace("#", "%hash");
                            answer1 = answer1.replace("+", "%plus");
                            answer1 = answer1.replace("_", "%underscore");
                            MCMR.add(answer1);
                        } else {
                            // Other answer types are stored as "part-answer" in a TreeMap keyed by
                            // the last key part. The keys sort as text, so "10" comes before "2".
                            String answer = length + "-" + answer1;
                            FIBAnswers.put(length, answer);
                        }
                    }
                }
                // Example: parts 1 and 2 with answers "x" and "y" for question 305 give
                // "305_1-x_2-y".
                if (!FIBAnswers.isEmpty()) {
                    List<String> FBAnswer = new ArrayList<>(FIBAnswers.values());
                    String outputFIB = qid;
                    for (int i = 0; i < FBAnswer.size(); i++) {
                        String UserAnswer = FBAnswer.get(i);
                        outputFIB = outputFIB + "_" + UserAnswer;
                    }
                    answers.put(qid, outputFIB);
                }
                // When a question has entries of both kinds, this second put replaces the first
                // one. Example: MR answers "3" and "4" give "305_3_4".
                if (!MCMR.isEmpty()) {
                    String output = qid;
                    for (int i = 0; i < MCMR.size(); i++) {
                        String UserAnswer = MCMR.get(i);
                        output = output + "_" + UserAnswer;
                    }
                    answers.put(qid, output);
                }
            } while (cursor.moveToNext());
        }
        return answers;
    }

    /**
     * Collects per-question time spent from QandA entries whose type is "TIMER" and formats each
     * as "hh:mm:ss" after the question id; every key must split on "_" into at least four parts.
     */
    public HashMap<String, String> getTime(String offering_id, Map<String, ?> QandA) {
        HashMap<String, String> timeAnswers = new HashMap<>();
        String logupQuery = "SELECT aqp.question_id,co.final_assmt_id FROM course_offering as co," +
                "assessment_qp as aqp where co.offering_id='"+offering_id+"' and co.final_assmt_id=aqp.assessment_id";
        Cursor logupCursor = getReadableDatabase().rawQuery(logupQuery, null);
        if(logupCursor.moveToFirst()){
           do{
               String ques_id = logupCursor.getString(logupCursor.getColumnIndex("question_id"));
               String f_id = logupCursor.getString(logupCursor.getColumnIndex("final_assmt_id"));
               List<String> time = new ArrayList<>();
               for (Map.Entry<String, ?> entry : QandA.entrySet()) {
                   String key = entry.getKey();
                   String answer = entry.getValue().toString();
                   String[] keys = key.split("_");
                   String value = keys[0];
                   String o_id = keys[1];
                   String s_id = keys[2];
                   String q_id = keys[3];
                   if (q_id.equals(ques_id) && o_id.equals(offering_id) && s_id.equals(f_id) && value .equals("TIMER")) {
                       // Example: 3725 seconds gives seconds 5, then 62 minutes, which become 2
                       // minutes and 1 hour, so "01:02:05".
                       int time1 = Integer.parseInt(answer);
                       int seconds = time1 % 60;
                       time1 = time1 / 60;
                       int minutes = time1 % 60;
                       time1 = time1 / 60;
                       String formattedTime = String.format("%02d:%02d:%02d", time1, minutes, seconds);
                       time.add(formattedTime);
                   }
               }
               // Several timer entries for one question are joined in map order, as in
               // "305_00:01:10_00:00:40".
               if (!time.isEmpty()) {
                   String outputTime = ques_id;
                   for (int i = 0; i < time.size(); i++) {
                       String formattedTime = time.get(i);
                       outputTime = outputTime + "_" + formattedTime;
                   }
                   timeAnswers.put(ques_id, outputTime);
               }
           }while(logupCursor.moveToNext());
        }
        return timeAnswers;
    }

    /**
     * Works like getResult, then gives each id in questionIds that got no answer an empty entry
     * "id_". questionIds is changed in place by removeAll.
     */
    public HashMap<String, String> getResult_ForceSubmit(String offering_id, Map<String, ?> QandA, ArrayList<String> questionIds) {
        HashMap<String, String> answers = new HashMap<>();
        String countQuery = "SELECT aqp.question_id,co.final_assmt_id FROM course_offering as co," +
                "assessment_qp as aqp where co.offering_id='"+offering_id+"' and co.final_assmt_id=aqp.assessment_id";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        List<String> ansQueIds = new ArrayList<>();
        LinkedList<String> toRemove = new LinkedList<>();
        for (Map.Entry<String, ?> entry : QandA.entrySet()) {
            if (entry.getKey().contains("TIMER")) {
                toRemove.add(entry.getKey());
            }
        }
        for (String key : toRemove) {
            QandA.remove(key);
        }
        if(cursor.moveToFirst()){
            do{
                String qid = cursor.getString(cursor.getColumnIndex("question_id"));
                String ftid = cursor.getString(cursor.getColumnIndex("final_assmt_id"));
                Map<String, String> FIBAnswers = new TreeMap<>();
                List<String> MCMR = new ArrayList<>();
                for (Map.Entry<String, ?> entry : QandA.entrySet()) {
                    String key = entry.getKey();
                    String answer1 = entry.getValue().toString();
                    String[] keys = key.split("_");
                    // Only the assessments' answer keys have five parts; the survey answers kept
                    // in the same file have four and are skipped.
                    if (keys.length != 5) {
                        continue;
                    }
                    String value = keys[0];
                    String oid1 = keys[1];
                    String fid1 = keys[2];
                    String qid1 = keys[3];
                    String length = keys[4];
                    if (qid1.equals(qid) && oid1.equals(offering_id) && fid1.equals(ftid)) {
                        if (value.equals("MC") || value.equals("MR") || value.equals("FIB") || value.equals("SQ")) {
                            ansQueIds.add(qid);
                            answer1 = answer1.replace(",", "%comma");
                            answer1 = answer1.replace("&", "%amp");
                            answer1 = answer1.replace("#", "%hash");
                            answer1 = answer1.replace("+", "%plus");
                            answer1 = answer1.replace("_", "%underscore");
                            MCMR.add(answer1);
                        } else {
                            ansQueIds.add(qid);
                            String answer = length + "-" + answer1;
                            FIBAnswers.put(length, answer);
                        }
                    }
                }
                if (!FIBAnswers.isEmpty()) {
                    List<String> FBAnswer = new ArrayList<>(FIBAnswers.values());
                    String outputFIB = qid;
                    for (int i = 0; i < FBAnswer.size(); i++) {
                        String UserAnswer = FBAnswer.get(i);
                        outputFIB = outputFIB + "_" + UserAnswer;
                    }
                    answers.put(qid, outputFIB);
                }
                if (!MCMR.isEmpty()) {
                    String output = qid;
                    for (int i = 0; i < MCMR.size(); i++) {
                        String UserAnswer = MCMR.get(i);
                        output = output + "_" + UserAnswer;
                    }
                    answers.put(qid, output);
                }
            }while(cursor.moveToNext());
            // Runs only when the assessment has questions; afterwards questionIds holds just the
            // unanswered ids. Example: ids [1,2,3] with 2 answered leaves [1,3], giving "1_" and
            // "3_".
            questionIds.removeAll(ansQueIds);
            for (int k = 0; k < questionIds.size(); k++) {
                String emptyAnswer = questionIds.get(k) + "_";
                answers.put(questionIds.get(k), emptyAnswer);
            }
        }
        return answers;
    }

    /**
     * Works like getTime, then fills "id_00:00:00" for each id in questionIds with no timer entry;
     * questionIds is changed in place. Timer keys must still be in QandA, so this has to run
     * before getResult_ForceSubmit removes them.
     */
    public HashMap<String, String> getTime_ForceSubmit(String offering_id, Map<String, ?> QandA, ArrayList<String> questionIds) {
        HashMap<String, String> timeAnswers = new HashMap<>();
        String logupQuery = "SELECT aqp.question_id,co.final_assmt_id FROM course_offering as co," +
                "assessment_qp as aqp where co.offering_id='"+offering_id+"' and co.final_assmt_id=aqp.assessment_id";
        Cursor logupCursor = getReadableDatabase().rawQuery(logupQuery, null);
        List<String> ansQueIds = new ArrayList<>();
        if(logupCursor.moveToFirst()){
            do{
                String ques_id = logupCursor.getString(logupCursor.getColumnIndex("question_id"));
                String f_id = logupCursor.getString(logupCursor.getColumnIndex("final_assmt_id"));
                List<String> time = new ArrayList<>();
                for (Map.Entry<String, ?> entry : QandA.entrySet()) {
                    String key = entry.getKey();
                    String answer = entry.getValue().toString();
                    String[] keys = key.split("_");
                    String value = keys[0];
                    String o_id = keys[1];
                    String s_id = keys[2];
                    String q_id = keys[3];
                    if (q_id.equals(ques_id) && o_id.equals(offering_id) && s_id.equals(f_id) && value .equals("TIMER")) {
                        ansQueIds.add(ques_id);
                        int time1 = Integer.parseInt(answer);
                        int seconds = time1 % 60;
                        time1 = time1 / 60;
                        int minutes = time1 % 60;
                        time1 = time1 / 60;
                        String formattedTime = String.format("%02d:%02d:%02d", time1, minutes, seconds);
                        time.add(formattedTime);
                    }
                }
                if (!time.isEmpty()) {
                    String outputTime = ques_id;
                    for (int i = 0; i < time.size(); i++) {
                        String formattedTime = time.get(i);
                        outputTime = outputTime + "_" + formattedTime;
                    }
                    timeAnswers.put(ques_id, outputTime);
                }
            }while(logupCursor.moveToNext());
            questionIds.removeAll(ansQueIds);
            for (int k = 0; k < questionIds.size(); k++) {
                String emptyAnswer = questionIds.get(k) + "_" + "00:00:00";
                timeAnswers.put(questionIds.get(k), emptyAnswer);
            }
        }
        return timeAnswers;
    }

    /**
     * Lists distinct categories of the user's 'Active' assigned offerings, skipping category_id
     * '0', ordered by name.
     */
    public ArrayList<CategoryEntries> getDistinctCategories(String user_id) {
        ArrayList<CategoryEntries> categories = new ArrayList<>();
        String selectQuery = "select distinct " + CATEGORY_ID + "," + CATEGORY_NAME +
                " from " + TABLE_COURSE_OFFERING + " as co," + TABLE_COURSE_ASSIGNMENT + " as ca" +
                " where " + CATEGORY_ID + "!='0' AND ca."+ USER_ID +"="+user_id+" AND co."+STATUS+"='"+"Active"+"'" +
                " AND ca."+OFFERING_ID+"=co."+OFFERING_ID+" order by "+CATEGORY_NAME+" asc";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                categories.add(new CategoryEntries(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)),
                        cursor.getString(cursor.getColumnIndex(CATEGORY_NAME))));
            } while (cursor.moveToNext());
        }
        db.close();
        return categories;
    }

    /**
     * Writes assessment criteria; a row with the same offering, assessment and complexity level is
     * replaced.
     */
    public void addAssessmentCriteria(ArrayList<HashMap<String, String>> assessmentCriteria) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < assessmentCriteria.size(); i++){
            values.put(OFFERING_ID, assessmentCriteria.get(i).get("offering_id"));
            values.put(ASSESSMENT_ID, assessmentCriteria.get(i).get("assessment_id"));
            values.put(COMPLEXITY_TYPE_ID,assessmentCriteria.get(i).get("complexity_type_id"));
            values.put(QUESTION_COUNT,assessmentCriteria.get(i).get("question_count"));
            values.put(LAST_UPDATED_TS,assessmentCriteria.get(i).get("last_updated_ts"));
            db.replace(TABLE_ASSESSMENT_CRITERIA, null, values);
        }
    }

    /**
     * Deletes the criteria rows of the listed offering ids (comma-separated).
     */
    public void deleteCriteria(String offer_ids) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+ TABLE_ASSESSMENT_CRITERIA +" WHERE "
                    + OFFERING_ID +" in (" + offer_ids + ")");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the assessment window with bound values; a later addCourseOffering for the same
     * offering overwrites it.
     */
    public void updateAssessmentStartAndEndDateTime(String offering_id, String startDate, String endDate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE "+TABLE_COURSE_OFFERING+" SET "+ASSMT_STARTDATE+"=?, "
                    +ASSMT_ENDDATE+"=? WHERE "
                    +OFFERING_ID+"=?", new Object[]{startDate, endDate, offering_id});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored assessment start and end dates; the map is empty when the offering is
     * missing.
     */
    public HashMap<String, String> getAssessmentStartAndEndDateTime(String offering_id) {
        HashMap<String, String> cyuDetails = new HashMap<>();
        String selectQuery = "select co." + FINAL_ASST_ID + ",co." + ASSMT_STARTDATE + ",co." + ASSMT_ENDDATE
                +" from "+TABLE_COURSE_OFFERING+" as co where co."+OFFERING_ID+"="+offering_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                cyuDetails.put("assmt_startdate", cursor.getString(cursor.getColumnIndex(ASSMT_STARTDATE)));
                cyuDetails.put("assmt_enddate", cursor.getString(cursor.getColumnIndex(ASSMT_ENDDATE)));
            } while (cursor.moveToNext());
        }
        db.close();
        return cyuDetails;
    }

    /**
     * Returns eleven strings per row, in this order: name, duration, daily study hours, start,
     * end, category, description, objective, prerequisites, media_path_encode, offering_type. The
     * last two are swapped relative to the SELECT; the left join leaves the media entry null when
     * there is no preview.
     */
    public ArrayList<String> displayOfferdesc(String offering_id) {
        ArrayList<String> lesson_detail = new ArrayList<>();
        String selectQuery = "SELECT co." + COURSE_NAME+ ",co."+COURSE_DURATION+",co."+DAILY_STUDY_HOUR+
                ",co."+START_DATE+",co."+END_DATE+",co."+CATEGORY_NAME+",co."+COURSE_DESCRIPTION+",co."+COURSE_OBJECTIVE+",co."+COURSE_PREREQUISITES+",co."+OFFERING_TYPE+",op."+MEDIA_PATH_ENCODE+
                " FROM " + TABLE_COURSE_OFFERING + " AS co LEFT JOIN " +TABLE_OFFERING_PREVIEW+" as op "
                +"ON op."+OFFERING_ID+"=co."+OFFERING_ID+" WHERE co."+ OFFERING_ID +"='"+offering_id+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(COURSE_DURATION)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(DAILY_STUDY_HOUR)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(START_DATE)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(END_DATE)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(COURSE_DESCRIPTION)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(COURSE_OBJECTIVE)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(COURSE_PREREQUISITES)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(MEDIA_PATH_ENCODE)));
                lesson_detail.add(cursor.getString(cursor.getColumnIndex(OFFERING_TYPE)));
            } while (cursor.moveToNext());
        }
        db.close();
        return lesson_detail;
    }

    /**
     * Returns prev_status for one tracked item; "" when there is no row.
     */
    public String getVideoPrevStatus(String offering_id, String user_id,String contentDetail_id) {

        String prev_status = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  "+PREV_STATUS+" FROM "
                +TABLE_CONTENT_TRACK+ " WHERE "+OFFERING_ID
                +"="+offering_id+" AND "+USER_ID+"="+user_id
                +" AND "+CONTENTDTL_ID+"="+contentDetail_id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            prev_status = cursor.getString(cursor.getColumnIndex(PREV_STATUS));
        }
        db.close();
        return prev_status;
    }

    /**
     * Lists completed, point-bearing courses of the user, latest attended_date first;
     * completion_points comes from the assignment row through ca.*, and rows whose points are the
     * text 'null' are skipped.
     */
    public ArrayList<HashMap<String, String>> getCompletionPoint(String user_id) {

        ArrayList<HashMap<String, String>> point_list = new ArrayList<>();
        String selectQuery = "SELECT co." + OFFERING_ID+ ",co."+COURSE_NAME+",ca.*" +
                " FROM "+TABLE_COURSE_ASSIGNMENT+" AS ca,"+TABLE_COURSE_OFFERING+
                " AS co WHERE ca."+USER_ID+"='"+user_id+"' AND " +
                "ca."+OFFERING_ID+"=co."+OFFERING_ID+" AND " +"co."+STATUS+"='"+"Active"+"' and "
                +"ca."+RESULT+"='"+"complete"+"' and "+"ca."+STATUS+"='"+"null"
                +"' AND ca."+COMPLETION_POINTS+" !='"+"null"+"' ORDER BY ca."+
                ATTENDED_DATE+" DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> points = new HashMap<>();
                points.put("course_name", cursor.getString(cursor.getColumnIndex(COURSE_NAME)));
                points.put("attended_date", cursor.getString(cursor.getColumnIndex(ATTENDED_DATE)));
                points.put("completion_points", cursor.getString(cursor.getColumnIndex(COMPLETION_POINTS)));
                point_list.add(points);
            } while (cursor.moveToNext());
        }
        db.close();
        return point_list;
    }

    /**
     * Stores the view date and user on a notice. Setting user_id also ties a user_id 0 notice to
     * this user, and a stored date takes the notice out of getnotice_unread's count.
     */
    public void UpdateNoticeBoard(String user_id, String notice_board_id, String currentdate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE "+TABLE_NOTICE_BOARD+" SET "+VIEW_TS+"=?, "
                    +USER_ID+"=? WHERE "
                    +NOTICE_BOARD_ID+"=?", new Object[]{currentdate, user_id, notice_board_id});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes preview images; a row with the same offering_id is replaced.
     */
    public void addOfferingImage(ArrayList<HashMap<String, String>> offeringImage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < offeringImage.size(); i++){
            values.put(OFFERING_ID, offeringImage.get(i).get("offering_id"));
            values.put(MEDIA_PATH, offeringImage.get(i).get("media_path"));
            values.put(MEDIA_PATH_ENCODE,offeringImage.get(i).get("media_path_encode"));
            db.replace(TABLE_OFFERING_PREVIEW, null, values);
        }
    }

    /**
     * Deletes the preview rows of the listed offering ids (comma-separated).
     */
    public void deleteOfferingImage(String imageList) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_OFFERING_PREVIEW + " where " + OFFERING_ID + " in(" + imageList + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ids of the user's learning paths, as strings.
     */
    public ArrayList<String> getLearnings(String user_id){
        ArrayList<String> learningPathIds = new ArrayList<>();
        String selectQuery = "SELECT " + LEARNING_PATH_ID+ " FROM " + TABLE_LEARNING_PATH  + " WHERE " + USER_ID + "=" + user_id ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                learningPathIds.add(cursor.getString(cursor.getColumnIndex(LEARNING_PATH_ID)));
            } while (cursor.moveToNext());
        }
        db.close();
        return learningPathIds;
    }

    /**
     * Deletes the listed path ids (comma-separated) for this user only.
     */
    public void deleteLearningPath(String learning_path,String user_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM "+TABLE_LEARNING_PATH + " where " + LEARNING_PATH_ID + " in(" + learning_path + ") and user_id="+user_id+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports, for an offering that is a dependent step of a learning path, how far the user is
     * with the step before it.
     */
    public ArrayList<HashMap<String, String>> getLearning_path(String offering_id, String user_id) {

        ArrayList<HashMap<String, String>> learning_path = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Finds the path step pointing at this offering, by course_id or by final_assmt_id when
        // the offering's course_id is 0, and only steps with learning_dependency 'Y'. Only the
        // first matching row is used.
        String countQuery = "SELECT lpa." + LEARNING_PATH_ID + ",lpa." + LEARNING_DEPENDENCY + ",lpa." + LEARNING_SEQ_NO +
                " FROM " + TABLE_LEARNING_PATH_ASSIGNMENT + " as lpa," + TABLE_COURSE_OFFERING +
                " as co WHERE (lpa." + CA_ID + "=co." + COURSE_ID + " OR (lpa." + CA_ID + "=co." + FINAL_ASST_ID + " AND co." + COURSE_ID + "=0))" +
                " AND co." + OFFERING_ID + "='" + offering_id + "' AND lpa." + LEARNING_DEPENDENCY + "='Y' ";
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            String l_id = cursor.getString(cursor.getColumnIndex(LEARNING_PATH_ID));
            // Looks at the previous step: a step at learning_seq_no 3 checks step 2.
            int seq_no = Integer.parseInt(cursor.getString(cursor.getColumnIndex(LEARNING_SEQ_NO))) - 1;
            // COUNT(*) without GROUP BY always gives one row; when the user has no assignment for
            // that step, count is "0" and the other columns are null. The CASE compares course_id
            // for 'c' steps and final_assmt_id for the others.
            String selectQuery = "SELECT count(*) as count,lpa." + CA_ID + ",result"+","+"co." + COURSE_NAME + " " +
                    " FROM " + TABLE_LEARNING_PATH_ASSIGNMENT + " as lpa," + TABLE_COURSE_OFFERING + " co," + TABLE_COURSE_ASSIGNMENT + " as ca " +
                    " WHERE lpa." + LEARNING_PATH_ID + "='" + l_id + "' AND lpa." + LEARNING_SEQ_NO + "='" + seq_no + "' AND " +
                    " CASE WHEN lpa." + ASSIGNMENT_TYPE + "='c' THEN co." + COURSE_ID + "=lpa." + CA_ID + " ELSE co." + FINAL_ASST_ID + "=lpa." + CA_ID + " END " +
                    " AND co." + OFFERING_ID + "=ca." + OFFERING_ID + " AND ca." + USER_ID + "='" + user_id + "'";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> path = new HashMap<>();
                    path.put("count", c.getString(c.getColumnIndex("count")));
                    path.put("course_name",c.getString(c.getColumnIndex(COURSE_NAME)));
                    path.put("result",c.getString(c.getColumnIndex(RESULT)));
                    // The map also carries the path id and the previous step's number under the
                    // keys "learning_path_id" and "seq_no".
                    path.put(LEARNING_PATH_ID,l_id);
                    path.put(SEQ_NO,String.valueOf(seq_no));
                    learning_path.add(path);
                } while (c.moveToNext());
            }
        }
        db.close();
        return learning_path;
    }

    /**
     * Names the step at seq_no of a path, taking the course name for 'c' steps and the assessment
     * name otherwise; "" when no step has that number.
     */
    public String getLearningPath_courseName(String l_id,String seq_no) {
        String courseName = "";
        String countQuery = "SELECT " +
                "CASE WHEN lpa." + ASSIGNMENT_TYPE + "='c' " +
                " THEN (SELECT course_name FROM course where course_id=lpa."+CA_ID+") " +
                " ELSE (SELECT assessment_name FROM assessment where assessment_id=lpa."+CA_ID+") " +
                "END as course_name " +
                " FROM " + TABLE_LEARNING_PATH_ASSIGNMENT + " as lpa " +
                " WHERE lpa." + LEARNING_PATH_ID + "='" + l_id + "' AND " +
                "lpa." + LEARNING_SEQ_NO + "='" + seq_no + "' ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            courseName = cursor.getString(cursor.getColumnIndex(COURSE_NAME));
        }
        db.close();
        return courseName;
    }

    /**
     * Builds one map per 'Active' path of the user: path_id, path_name, a course_name string of
     * step names with statuses separated by "<br/><br/>", and view. view is "View" or "---" for
     * completed paths (with or without a certificate template) and "" otherwise.
     */
    public ArrayList<HashMap<String, String>> getLearning_Certificate(String user_id){
        ArrayList<HashMap<String, String>> learn_path = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String countquery = "SELECT learning_path_id,learning_path_name FROM "+TABLE_LEARNING_PATH +" where user_id='"
                +user_id+"' and status ='Active'";
        Cursor cursor = db.rawQuery(countquery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                HashMap<String, String> learnPath = new HashMap<>();
                learnPath.put("path_id", cursor.getString(cursor.getColumnIndex(LEARNING_PATH_ID)));
                learnPath.put("path_name", cursor.getString(cursor.getColumnIndex(LEARNING_PATH_NAME)));

                String learn_id = cursor.getString(cursor.getColumnIndex(LEARNING_PATH_ID));
                String comple_query = "SELECT l."+LEARNING_PATH_ID+" FROM "+TABLE_LEARNING_PATH_USER_COMPLETED +" as lpuc,"+
                        TABLE_LEARNING_PATH+" as l WHERE l."+LEARNING_PATH_ID+"=lpuc."+LEARNING_PATH_ID+" AND lpuc."+LEARNING_PATH_ID+"='"+learn_id
                        +"' AND lpuc."+USER_ID+"='"+user_id+"' ";
                Cursor complete = db.rawQuery(comple_query, null);
                // Any completion row for this path and user selects the completed listing below.
                int c = complete.getCount();
                complete.close();
                String names = "";
                int courseCount =0;
                int assessmentCount = 0;
                int view = 0;
                // For a completed path, every course and assessment step the user holds is listed
                // with "(Completed)", and view is set to 1.
                if(c>0){
                    String course_query = "SELECT c.course_name FROM "+TABLE_COURSE+" as c,"+TABLE_LEARNING_PATH_USER+
                            " as lpa WHERE lpa."+CA_ID+"=c."+COURSE_ID+" AND lpa."+ASSIGNMENT_TYPE+"='"+"c"+"' AND lpa."+LEARNING_PATH_ID
                            +"='"+learn_id+"' and lpa."+USER_ID+" ='"+user_id+"' ";
                    Cursor course_com = db.rawQuery(course_query, null);
                    courseCount = course_com.getCount();
                    if(courseCount > 0) {
                        if (course_com.moveToFirst()) {
                            do {
                                names = names + course_com.getString(course_com.getColumnIndex(COURSE_NAME)) + " (Completed) <br/><br/>";
                            } while (course_com.moveToNext());
                        }
                    }
                    course_com.close();
                    String assess_query = "SELECT a.assessment_name FROM "+TABLE_ASST+" as a,"+TABLE_LEARNING_PATH_USER+
                            " as lpa WHERE lpa."+CA_ID+"=a.assessment_id AND lpa."+ASSIGNMENT_TYPE+"='"+"a"+"' AND lpa."+LEARNING_PATH_ID
                            +"='"+learn_id+"' and lpa."+USER_ID+" ='"+user_id+"' ";
                    Cursor assess_com = db.rawQuery(assess_query, null);
                    assessmentCount = assess_com.getCount();
                    if(assessmentCount > 0) {
                        if (assess_com.moveToFirst()) {
                            do {
                                names = names + assess_com.getString(assess_com.getColumnIndex(ASSESSMENT_NAME)) + " (Completed) <br/><br/>";
                            } while (assess_com.moveToNext());
                        }
                    }
                    assess_com.close();
                    view = 1;
                }else {
                    // For a path not yet completed, each course step gets a status from the user's
                    // assignments to offerings of that course whose offering_type is the text
                    // 'null'.
                    String course_query = "SELECT c.course_id,c.course_name,lpa."+LEARNING_DEPENDENCY+
                            " FROM "+TABLE_COURSE+" as c,"+TABLE_LEARNING_PATH_ASSIGNMENT+
                            " as lpa WHERE lpa."+CA_ID+"=c."+COURSE_ID+" AND lpa."+ASSIGNMENT_TYPE+"='"+"c"+"' AND lpa."+LEARNING_PATH_ID
                            +" ='"+learn_id+"' ";
                    Cursor course_com =db.rawQuery(course_query, null);
                    courseCount = course_com.getCount();
                    if(courseCount > 0) {
                        if (course_com.moveToFirst()) {
                            // status is declared outside the loop, so a step that sets no new
                            // value shows the previous step's status.
                            String status ="";
                            do {
                                String cname = course_com.getString(course_com.getColumnIndex(COURSE_NAME));
                                String cid = course_com.getString(course_com.getColumnIndex(COURSE_ID));
                                String depend = course_com.getString(course_com.getColumnIndex(LEARNING_DEPENDENCY));
                                // The SUM query returns one row; with no matching assignments both
                                // sums are NULL, which leads to "Not-assigned".
                                String course_offer = "SELECT SUM(CASE WHEN ca."+RESULT+" = "+"'incomplete'"+" OR ca."+RESULT+" = "+"'awaited'"+" OR ca."+RESULT+" = 'null' " + " THEN 1 ELSE 0 end ) as incomplete, " +
                                        "SUM(CASE WHEN ca."+RESULT+" = "+"'complete'"+" THEN 1 ELSE 0 end) AS complete " +
                                        " FROM "+TABLE_COURSE_OFFERING+" as co,"+TABLE_COURSE_ASSIGNMENT+" as ca WHERE co."+OFFERING_ID+"=ca."+OFFERING_ID+
                                        " AND co."+COURSE_ID+"='"+cid+"' AND ca."+USER_ID+"='"+user_id+"' AND co."+OFFERING_TYPE+" = 'null'";
                                Cursor course_offer_com = db.rawQuery(course_offer, null);
                                int course_offer_count = course_offer_com.getCount();
                                if(course_offer_count>0){
                                    if(course_offer_com.moveToFirst()){
                                        do{
                                            // Completed wins over Incomplete. Example: complete 1
                                            // and incomplete 2 gives "Completed"; complete 0 and
                                            // incomplete 1 gives "Incomplete".
                                            if(course_offer_com.getString(course_offer_com.getColumnIndex("complete")) != null && !course_offer_com.getString(course_offer_com.getColumnIndex("complete")).equals("0")){
                                                status = "Completed";
                                            }else if(course_offer_com.getString(course_offer_com.getColumnIndex("incomplete")) != null && !course_offer_com.getString(course_offer_com.getColumnIndex("incomplete")).equals("0")){
                                                status = "Incomplete";
                                            }else {
                                                status = "Not-assigned";
                                            }
                                        }while (course_offer_com.moveToNext());
                                    }

                                }else if(depend.equals("Y")){
                                    status = "Not-assigned due to dependency";
                                }
                                course_offer_com.close();
                                names = names + cname +" (" +status+") "+ "<br/><br/>";
                            } while (course_com.moveToNext());
                        }
                    }
                    course_com.close();
                    // Assessment steps are handled the same way, using offerings whose
                    // final_assmt_id is the step's assessment and whose offering_type is 'A'.
                    String assess_query = "SELECT a.assessment_id,a.assessment_name,lpa."+LEARNING_DEPENDENCY+
                            " FROM "+TABLE_ASST+" as a,"+TABLE_LEARNING_PATH_ASSIGNMENT+
                            " as lpa WHERE lpa."+CA_ID+"=a.assessment_id AND lpa."+ASSIGNMENT_TYPE+"='"+"a"+"' AND lpa."+LEARNING_PATH_ID
                            +"='"+learn_id+"' ";
                    Cursor assess_com = db.rawQuery(assess_query, null);
                    assessmentCount = assess_com.getCount();
                    if(assessmentCount > 0) {
                        if (assess_com.moveToFirst()) {
                            String status="";
                            do {
                                String assessName = assess_com.getString(assess_com.getColumnIndex(ASSESSMENT_NAME));
                                String assessId = assess_com.getString(assess_com.getColumnIndex(ASSESSMENT_ID));
                                String depend = assess_com.getString(assess_com.getColumnIndex(LEARNING_DEPENDENCY));
                                String assess_offer = "SELECT SUM(CASE WHEN ca."+RESULT+" = "+"'incomplete'"+" OR ca."+RESULT+" = "+"'awaited'"+" OR ca."+RESULT+" = 'null' " + " THEN 1 ELSE 0 end ) as incomplete," +
                                        "SUM(CASE WHEN ca."+RESULT+" = "+"'complete'"+" THEN 1 ELSE 0 end) AS complete" +
                                        " FROM "+TABLE_COURSE_OFFERING+" as co,"+TABLE_COURSE_ASSIGNMENT+" as ca WHERE co."+OFFERING_ID+"=ca."+OFFERING_ID+
                                        " AND co."+FINAL_ASST_ID+"='"+assessId+"' AND ca."+USER_ID+"='"+user_id+"' "+"" +
                                        " AND co."+OFFERING_TYPE+"='A' ";
                                Cursor assess_offer_com = db.rawQuery(assess_offer, null);
                                int assess_offer_count = assess_offer_com.getCount();
                                if(assess_offer_count > 0){
                                    if(assess_offer_com.moveToFirst()){
                                        do{
                                            if(assess_offer_com.getString(assess_offer_com.getColumnIndex("complete")) != null && !assess_offer_com.getString(assess_offer_com.getColumnIndex("complete")).equals("0")){
                                                status = "Completed";
                                            }else if(assess_offer_com.getString(assess_offer_com.getColumnIndex("incomplete")) != null && !assess_offer_com.getString(assess_offer_com.getColumnIndex("incomplete")).equals("0")){
                                                status = "Incomplete";
                                            }else {
                                                status = "Not-assigned";
                                            }
                                        }while (assess_offer_com.moveToNext());
                                    }

                                }else if(depend.equals("Y")){
                                    status="Not-assigned due to dependency";
                                }
                                assess_offer_com.close();
                                names = names + assessName + " ("+status+") " + "<br/><br/>";
                            } while (assess_com.moveToNext());
                        }
                    }
                    assess_com.close();
                }
                // A path with no completion row and no course or assessment steps gets a fixed
                // message and an empty view value.
                if((c==0) && (courseCount==0) && (assessmentCount==0)){
                    names = names+"No courses/Assessments Attched";
                    view=0;
                }
                learnPath.put("course_name", names);
                // The certificate lookup runs only for completed paths; a template row gives
                // "View", otherwise "---".
                if(view != 0) {
                    String query = "SELECT template_id FROM " + TABLE_LEARNING_PATH_CERTIFICATE + " WHERE learning_path_id = '" + learn_id + "' ";
                    Cursor cursor1 = db.rawQuery(query, null);
                    int count = cursor1.getCount();
                    cursor1.close();
                    if (count > 0) {
                        learnPath.put("view", "View");
                    }else {
                        learnPath.put("view", "---");
                    }
                }else {
                    learnPath.put("view", "");
                }
                learn_path.add(learnPath);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return learn_path;
    }
}
