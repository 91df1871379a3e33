/*
 * Stores the signed-in user's session, profile, theme colours and per-category sync timestamps in
 * one private SharedPreferences file, and reads them back. The constructor opens the file and
 * creates a single editor that every setter shares. Each setter, along with setLogin, setProfile
 * and logoutUser, ends with a synchronous commit, so a value is on disk before the call returns.
 * setProfile writes the whole profile in one commit and logoutUser clears it in one commit. Sync
 * timestamps, first-time flags and the profile date are kept across logout.
 */
package com.norvinor.app;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginManager {
	/**
	 * Read side of the preferences file named by PREF_NAME; every getter reads through it with its
	 * own default for an absent key.
	 */
	SharedPreferences pref;
    /**
     * One editor, created in the constructor and reused by every write. Every method that stages
     * values ends with commit, so no staged change is left waiting for a later call.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    private static String TAG = LoginManager.class.getSimpleName();
    // Sharedpref file name
    private static final String PREF_NAME = "login_pref";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_COMPANY_NAME = "company_name";
    private static final String KEY_DEPARTMENT_NAME = "department_name";
    private static final String KEY_COMPANYID = "company_id";
    private static final String KEY_DEPARTMENTID = "department_id";
    private static final String KEY_MOBILE_NO = "mobile_no";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL_ID = "email_id";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DESIGNATION = "designation";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_PROJECT = "project";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_DEPARTMENT = "department";
    private static final String KEY_USER_IMAGE = "user_image";
    private static final String KEY_TOTAL_COMPLETION_POINTS = "total_completion_points";
    private static final String KEY_COMPANY_LAST_SYNC = "company_last_sync"; 

    /**
     * Each of these timestamp keys, like KEY_COMPANY_LAST_SYNC above, has its own getter that
     * returns a zero timestamp string when nothing has been stored yet.
     */
    private static final String KEY_COURSE_LAST_SYNC = "course_last_sync";
    private static final String KEY_CONTENT_LAST_SYNC = "content_last_sync";
    private static final String KEY_ASSESSMENT_LAST_SYNC = "assessment_last_sync";
    private static final String KEY_ANNOUNCEMENT_LAST_SYNC = "announcement_last_sync";
    private static final String KEY_REF_MATERIAL_LAST_SYNC = "ref_material_last_sync";

    /**
     * Both flags are left in place by logoutUser, so they survive a user switching accounts.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "isFirstTime";
    private static final String IS_FIRST_TIME_SYNC = "isFirstTimeSync";
    
    // Theme Color
    private static final String KEY_PRIMARY_COLOR = "primary_color";
    private static final String KEY_SECONDARY_COLOR = "secondary_color";
    private static final String KEY_PRIMARY_COLOR_OPACITY1 = "primary_color_opacity1";
    private static final String KEY_SECONDARY_COLOR_OPACITY1 = "secondary_color_opacity1";
    private static final String KEY_PRIMARY_COLOR_OPACITY2 = "primary_color_opacity2";
    
    // learning path certificate
    private static final String KEY_LEARNINGPATH_CERTIFICATE = "learingpath_certificate";
    
    private static final String LAST_UPDATED_PROFILE_TS = "last_updated_profile_ts";

    /**
     * Every instance opens the same file by name, so instances created from different contexts
     * read and write the same values.
     */
    public LoginManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * commit writes synchronously on the calling thread. It returns a boolean that is discarded
     * here, so a failed write goes unreported.
     */
    public void setLogin(boolean isLoggedIn) {
    	
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit changes
        editor.commit();
    }
    
    /**
     * Stages all 23 values and commits them together, so a reader never sees one part of a new
     * profile beside another part of the old one. Passing null for any argument removes that key.
     * A later getter then returns its default, for example " " from getDepartmentName.
     * KEY_DEPARTMENT is not among the keys written here.
     */
    public void setProfile(String uid, String firstName,String lastName, String loginId, String mobileNo, String emailId, String status, String userImage, String designation, String grade, String project, String location, String companyName, String departmentName, String companyId, String departmentId, String total_completion_points, String primaryColor, String primaryColorOpacity1, String primaryColorOpacity2, String secondaryColor, String secondaryColorOpacity1, String learingpathCertificate) {
        editor.putString(KEY_USER_ID, uid);
        editor.putString(KEY_FIRST_NAME, firstName);
        editor.putString(KEY_LAST_NAME, lastName);
        editor.putString(KEY_LOGIN_ID, loginId);
        editor.putString(KEY_MOBILE_NO, mobileNo);
        editor.putString(KEY_EMAIL_ID, emailId);
        editor.putString(KEY_STATUS, status);
        editor.putString(KEY_USER_IMAGE, userImage);
        editor.putString(KEY_DESIGNATION, designation);
        editor.putString(KEY_GRADE, grade);
        editor.putString(KEY_PROJECT, project);
        editor.putString(KEY_LOCATION, location);
        editor.putString(KEY_COMPANYID, companyId);
        editor.putString(KEY_DEPARTMENTID, departmentId);
        editor.putString(KEY_COMPANY_NAME, companyName);
        editor.putString(KEY_DEPARTMENT_NAME, departmentName);
        editor.putString(KEY_TOTAL_COMPLETION_POINTS, total_completion_points);
        editor.putString(KEY_PRIMARY_COLOR, primaryColor);
        editor.putString(KEY_PRIMARY_COLOR_OPACITY1, primaryColorOpacity1);
        editor.putString(KEY_PRIMARY_COLOR_OPACITY2, primaryColorOpacity2);
        editor.putString(KEY_SECONDARY_COLOR, secondaryColor);
        editor.putString(KEY_SECONDARY_COLOR_OPACITY1, secondaryColorOpacity1);
        editor.putString(KEY_LEARNINGPATH_CERTIFICATE, learingpathCertificate);

        editor.commit();
    }

    /**
     * The stored string is returned unchanged by getProfileDate, which yields null until the first
     * call. logoutUser does not clear it.
     */
    public void setProfileDate(String date){
    	
    	editor.putString(LAST_UPDATED_PROFILE_TS, date);
    	editor.commit();
    	
    }

    public String getProfileDate(){

    	return pref.getString(LAST_UPDATED_PROFILE_TS, null);
    }
    
    /**
     * Writes false for the login flag and removes each profile and theme key in one commit.
     * KEY_LOGIN_ID, LAST_UPDATED_PROFILE_TS, the *_LAST_SYNC timestamps and both first-time flags
     * are not touched, so they persist for the next login.
     */
    public void logoutUser() {

        editor.putBoolean(KEY_IS_LOGGEDIN, false);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_FIRST_NAME);
        editor.remove(KEY_LAST_NAME);
        editor.remove(KEY_MOBILE_NO);
        editor.remove(KEY_EMAIL_ID);
        editor.remove(KEY_STATUS);
        editor.remove(KEY_USER_IMAGE);
        editor.remove(KEY_DESIGNATION);
        editor.remove(KEY_GRADE);
        editor.remove(KEY_DEPARTMENT);
        editor.remove(KEY_PROJECT);
        editor.remove(KEY_LOCATION);
        editor.remove(KEY_COMPANYID);
        editor.remove(KEY_DEPARTMENTID);
        editor.remove(KEY_COMPANY_NAME);
        editor.remove(KEY_DEPARTMENT_NAME);
        editor.remove(KEY_TOTAL_COMPLETION_POINTS);

        editor.remove(KEY_PRIMARY_COLOR);
        editor.remove(KEY_PRIMARY_COLOR_OPACITY1);
        editor.remove(KEY_PRIMARY_COLOR_OPACITY2);
        editor.remove(KEY_SECONDARY_COLOR);
        editor.remove(KEY_SECONDARY_COLOR_OPACITY1);
        editor.remove(KEY_LEARNINGPATH_CERTIFICATE);

        editor.commit();
    }

    /**
     * Returns false both after logoutUser and on a fresh install where the key was never written.
     */
    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
    
    public String getUserId() {
        return pref.getString(KEY_USER_ID, null);
    }
    public void setUserId(String value) {
    	editor.putString(KEY_USER_ID, value);
        editor.commit();
    }

    public String getCompanyName() {
        return pref.getString(KEY_COMPANY_NAME, null);
    }
    public void setCompanyName(String value) {
    	editor.putString(KEY_COMPANY_NAME, value);
        editor.commit();
    }

    /**
     * Unlike the other profile getters, this one defaults to a single space rather than null.
     * Callers can concatenate the result without a null check, but they cannot use null to tell
     * whether a value was ever stored.
     */
    public String getDepartmentName() {
        return pref.getString(KEY_DEPARTMENT_NAME, " ");
    }
    public void setDepartmentName(String value) {
    	editor.putString(KEY_DEPARTMENT_NAME, value);
        editor.commit();
    }

    public String getCompanyId() {
        return pref.getString(KEY_COMPANYID, null);
    }
    public void setCompanyId(String value) {
    	editor.putString(KEY_COMPANYID, value);
        editor.commit();
    }

    public String getDepartmentId() {
        return pref.getString(KEY_DEPARTMENTID, null);
    }
    public void setDepartmentId(String value) {
    	editor.putString(KEY_DEPARTMENTID, value);
        editor.commit();
    }

    public String getMobileNo() {
        return pref.getString(KEY_MOBILE_NO, null);
    }
    public void setMobileNo(String value) {
    	editor.putString(KEY_MOBILE_NO, value);
        editor.commit();
    }

    public String getFirstName() {
        return pref.getString(KEY_FIRST_NAME, null);
    }
    public void setFirstName(String value) {
    	editor.putString(KEY_FIRST_NAME, value);
        editor.commit();
    }

    public String getLastName() {
        return pref.getString(KEY_LAST_NAME, null);
    }
    public void setLastName(String value) {
    	editor.putString(KEY_LAST_NAME, value);
        editor.commit();
    }

    public String getEmailId() {
        return pref.getString(KEY_EMAIL_ID, null);
    }
    public void setEmailId(String value) {
    	editor.putString(KEY_EMAIL_ID, value);
        editor.commit();
    }

    public String getStatus() {
        return pref.getString(KEY_STATUS, null);
    }
    public void setStatus(String value) {
    	editor.putString(KEY_STATUS, value);
        editor.commit();
    }

    public String getUserImage() {
        return pref.getString(KEY_USER_IMAGE, null);
    }
    public void setUserImage(String value) {
    	editor.putString(KEY_USER_IMAGE, value);
        editor.commit();
    }

    /**
     * No setter exists for this key other than setProfile, and logoutUser does not remove it.
     */
    public String getLoginId() {
        return pref.getString(KEY_LOGIN_ID, null);
    }
    public String getDesignation() {
        return pref.getString(KEY_DESIGNATION, null);
    }

    public String getGrade() {
        return pref.getString(KEY_GRADE, null);
    }

    public String getProject() {
        return pref.getString(KEY_PROJECT, null);
    }

    /**
     * KEY_DEPARTMENT is removed by logoutUser, but no method here writes it. Without another
     * writer this returns null.
     */
    public String getDepartment() {
        return pref.getString(KEY_DEPARTMENT, null);
    }

    public String getLocation() {
        return pref.getString(KEY_LOCATION, null);
    }

    /**
     * The default "0000-00-00 00:00:00" has the same shape as a stored timestamp. A caller that
     * sends it as a since-value gets the zero timestamp on the first sync, before any
     * setCourseLastSync call.
     */
    public String getCourseLastSync() {
        return pref.getString(KEY_COURSE_LAST_SYNC, "0000-00-00 00:00:00");
    }
    /**
     * The value is stored exactly as given, with no format check. getCourseLastSync returns it
     * unchanged.
     */
    public void setCourseLastSync(String value) {
    	editor.putString(KEY_COURSE_LAST_SYNC, value);
        editor.commit();
    }

    public String getContentLastSync() {
        return pref.getString(KEY_CONTENT_LAST_SYNC, "0000-00-00 00:00:00");
    }
    public void setContentLastSync(String value) {
    	editor.putString(KEY_CONTENT_LAST_SYNC, value);
        editor.commit();
    }

    public String getAssessmentLastSync() {
        return pref.getString(KEY_ASSESSMENT_LAST_SYNC, "0000-00-00 00:00:00");
    }
    public void setAssessmentLastSync(String value) {
    	editor.putString(KEY_ASSESSMENT_LAST_SYNC, value);
        editor.commit();
    }

    public String getAnnouncementLastSync() {
        return pref.getString(KEY_ANNOUNCEMENT_LAST_SYNC, "0000-00-00 00:00:00");
    }
    public void setAnnouncementLastSync(String value) {
    	editor.putString(KEY_ANNOUNCEMENT_LAST_SYNC, value);
        editor.commit();
    }

    public String getRefMaterialLastSync() {
        return pref.getString(KEY_REF_MATERIAL_LAST_SYNC, "0000-00-00 00:00:00");
    }
    public void setRefMaterialLastSync(String value) {
    	editor.putString(KEY_REF_MATERIAL_LAST_SYNC, value);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install reports "not first launch" until
     * setFirstTimeLaunch(true) is called.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, false);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    /**
     * Same default as isFirstTimeLaunch: false until setFirstTimeSync(true) has been committed.
     */
    public boolean isFirstTimeSync() {
        return pref.getBoolean(IS_FIRST_TIME_SYNC, false);
    }

    public void setFirstTimeSync(boolean isFirstTimeSync) {
        editor.putBoolean(IS_FIRST_TIME_SYNC, isFirstTimeSync);
        editor.commit();
    }

    /**
     * Shares the zero-timestamp default of the other *_LAST_SYNC getters and is also kept through
     * logoutUser.
     */
    public String getCompanyLastSync() {
        return pref.getString(KEY_COMPANY_LAST_SYNC, "0000-00-00 00:00:00");
    }
    public void setCompanyLastSync(String companyLastSync) {
    	editor.putString(KEY_COMPANY_LAST_SYNC, companyLastSync);
        editor.commit();
    }

    /**
     * Stored as a string by both setProfile and this setter. Callers that need a number must parse
     * it and handle null after logout.
     */
    public String getTotalCompletionPoints() {
    	return pref.getString(KEY_TOTAL_COMPLETION_POINTS, null);
    }
    public void setTotalCompletionPoints(String total_completion_points) {
    	editor.putString(KEY_TOTAL_COMPLETION_POINTS, total_completion_points);
        editor.commit();
    }

    
    public String getPrimaryColor() {
        return pref.getString(KEY_PRIMARY_COLOR, null);
    }
    /**
     * Writes the same key that setProfile fills from primaryColor and that logoutUser removes.
     */
    public void setPrimayColor(String primary_color) {
    	editor.putString(KEY_PRIMARY_COLOR, primary_color);
        editor.commit();
    }

    public String getPrimaryColorOpacity1() {
        return pref.getString(KEY_PRIMARY_COLOR_OPACITY1, null);
    }
    public void setPrimaryColorOpacity1(String primary_color_opacity1) {
    	editor.putString(KEY_PRIMARY_COLOR_OPACITY1, primary_color_opacity1);
        editor.commit();
    }

    public String getPrimaryColorOpacity2() {
        return pref.getString(KEY_PRIMARY_COLOR_OPACITY2, null);
    }
    public void setPrimaryColorOpacity2(String primary_color_opacity2) {
    	editor.putString(KEY_PRIMARY_COLOR_OPACITY2, primary_color_opacity2);
        editor.commit();
    }

    public String getSecondaryColor() {
        return pref.getString(KEY_SECONDARY_COLOR, null);
    }
    public void setSecondaryColor(String secondary_color) {
    	editor.putString(KEY_SECONDARY_COLOR, secondary_color);
        editor.commit();
    }

    public String getSecondaryColorOpacity1() {
        return pref.getString(KEY_SECONDARY_COLOR_OPACITY1, null);
    }
    public void setSecondaryColorOpacity1(String secondary_color_opacity1) {
    	editor.putString(KEY_SECONDARY_COLOR_OPACITY1, secondary_color_opacity1);
        editor.commit();
    }

    public String getLearningpathCertificate() {
        return pref.getString(KEY_LEARNINGPATH_CERTIFICATE, null);
    }
    /**
     * Writes the key set by the last argument of setProfile. Its string literal is
     * "learingpath_certificate", and that literal is the on-disk name.
     */
    public void setLearningpathCertificate(String learningpath_certificate) {
    	editor.putString(KEY_LEARNINGPATH_CERTIFICATE, learningpath_certificate);
        editor.commit();
    }

    /**
     * Writes the key that getDesignation reads and that setProfile also sets. The last call to
     * commit wins.
     */
    public void setDesignation(String value) {
    	editor.putString(KEY_DESIGNATION, value);
        editor.commit();
    }
    


}
