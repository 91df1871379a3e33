/*
 * Each public task extends the inner Task, which runs sync in the background and passes a thrown
 * exception across to onPostExecute. A sync posts its parameters through request and flattens each
 * table of the reply's data object into string maps with rows. It then finds the local ids the
 * server no longer returns by matching tuples against DatabaseHelper lists in gone, deletes those,
 * adds the new rows and saves the reply's sync_ts as the next last-sync time. Files go through
 * download into the app's external Downloads folder. The constructor also sets the static
 * FULL_PATH, which syncTask uses for the profile picture.
 */
package com.norvinor.app.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.norvinor.app.Entries.OfferingEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the local database in step with the server: the full sync after sign-in, the quiz of one
 * lesson, the notice board and the reference materials. Each task runs its request in the
 * background and reports "1" or the failure to its listener on the main thread. Rows travel with
 * the column names as keys; a missing value arrives as the text "null".
 */
public class Syncing {
    /** Folder of the user's own picture, the same one ProfileFragment writes. */
    public static String FULL_PATH;
    private final Context context;
    private final LoginManager loginManager;
    private final DatabaseHelper databaseHelper;
    /**
     * One parser serves every task of this instance; HttpJsonParser holds no per-request state, so
     * sharing it is harmless.
     */
    private final HttpJsonParser parser = new HttpJsonParser();

    public Syncing(Context context) {
        this.context = context;
        loginManager = new LoginManager(context);
        databaseHelper = new DatabaseHelper(context);
        // FULL_PATH is static, so each new Syncing overwrites it, and it stays null until the
        // first one is built. The trailing slash lets a file name be appended directly.
        FULL_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/files/user_profile/";
    }

    /**
     * Stores the profile of a sign-in or sync reply. A designation the server leaves out is kept as
     * "null" and a missing picture as "", as the screens read them.
     */
    public static void storeProfile(LoginManager session, JSONObject profile) throws JSONException {
        // optString gives "" for a missing key but the text "null" for a JSON null. That is why
        // the picture is tested against "null" and the designation against "".
        String designation = profile.optString("designation");
        String userImage = profile.optString("user_image");
        // user_id is read with getString, so a profile without it throws JSONException, the sync
        // fails and nothing is stored in the session.
        session.setProfile(profile.getString("user_id"), profile.optString("first_name"), profile.optString("last_name"),
                profile.optString("login_id"), profile.optString("mobile_no"), profile.optString("email_id"),
                profile.optString("status"), userImage.equals("null") ? "" : userImage,
                designation.equals("") ? "null" : designation, profile.optString("grade"),
                profile.optString("project"), profile.optString("location"), profile.optString("company_name"),
                profile.optString("department_name"), profile.optString("company_id"),
                profile.optString("department_id"), profile.optString("total_completion_points"),
                profile.optString("primary_color"), profile.optString("primary_color_opacity1"),
                profile.optString("primary_color_opacity2"), profile.optString("secondary_color"),
                profile.optString("secondary_color_opacity1"), profile.optString("learningpath_certificate"));
    }

    private File downloads() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Posts the request and returns its "data"; no reply or an error flag fails the task. */
    private JSONObject request(String url, HashMap<String, String> params) throws IOException {
        JSONObject reply = parser.makeHttpRequest(url, "POST", params);
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        // The reply must have the form {"data": {...}}. A data object whose error field is true
        // fails the task just like a missing reply; makeHttpRequest already folds network, status
        // and JSON failures into that null.
        if (data == null || data.optBoolean("error")) {
            throw new IOException("sync refused by " + url);
        }
        return data;
    }

    /** The rows of one table in the reply, every field as text. */
    private static ArrayList<HashMap<String, String>> rows(JSONObject data, String table) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // A missing table gives an empty list rather than an error, and gone then reports every
        // local entry of that table as removed.
        JSONArray array = data.optJSONArray(table);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Numbers and booleans become their text, so 12 is stored as "12".
                map.put(key, row.optString(key));
            }
            rows.add(map);
        }
        return rows;
    }

    /** "(a,b,...)" tuples of the given fields of each row, as DatabaseHelper writes them. */
    private static Set<String> tuples(ArrayList<HashMap<String, String>> rows, String... fields) {
        Set<String> tuples = new HashSet<>();
        for (HashMap<String, String> row : rows) {
            StringBuilder tuple = new StringBuilder();
            for (String field : fields) {
                // Fields are joined in the order given; a field the row lacks makes row.get return
                // null, which StringBuilder appends as "null".
                tuple.append(tuple.length() == 0 ? "(" : ",").append(row.get(field));
            }
            // One field drops the leading "(" and yields the bare value, such as "7"; several give
            // "(7,3)". This must match the strings DatabaseHelper returns, or every local entry
            // counts as gone. The set also merges duplicate tuples.
            tuples.add(fields.length == 1 ? tuple.substring(1) : tuple.append(")").toString());
        }
        return tuples;
    }

    /** The local entries the server no longer lists, comma-joined, or "" when there are none. */
    private static String gone(List<String> local, Set<String> server) {
        StringBuilder gone = new StringBuilder();
        for (String entry : local) {
            if (!server.contains(entry)) {
                // Local order is kept and commas go only between entries, so local [3, 5, 8]
                // against server {5} gives "3,8".
                gone.append(gone.length() == 0 ? "" : ",").append(entry);
            }
        }
        return gone.toString();
    }

    /** Saves the file at url to target; a file the server lacks is left out. */
    private static void download(String url, File target) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request; a file the server does not return with 200 is
            // skipped without any error reaching the task.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return;
            }
            // Folders are created first so FileOutputStream can open the target. Every caller
            // passes a path inside a folder, so getParentFile is not null.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The partial file is removed so no truncated copy stays at target. The exception
                // is rethrown only to the outer catch, which logs it, so a failed download never
                // fails a sync.
                target.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The user's notice board in the reply; notices the server no longer lists are removed. */
    private void storeNotices(String uid, JSONObject data) {
        ArrayList<HashMap<String, String>> notices = rows(data, "notice_board");
        // Local notices are compared as bare notice_board_id values, one field per tuple.
        String gone = gone(databaseHelper.getNoticesSync(uid), tuples(notices, "notice_board_id"));
        if (!gone.isEmpty()) {
            databaseHelper.deleteNoticeBoard(gone);
        }
        databaseHelper.addNoticeBoard(notices);
    }

    /**
     * Children are deleted first because File.delete removes only empty folders; listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /**
     * The result type is Exception, so doInBackground can hand a failure to the UI thread, where
     * onPostExecute picks the callback.
     */
    private abstract class Task extends AsyncTask<Void, Void, Exception> {
        private final OnEventListener<String> listener;

        Task(OnEventListener<String> listener) {
            this.listener = listener;
        }

        /**
         * Runs on the background thread; anything it throws becomes onFailure.
         */
        abstract void sync() throws Exception;

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                sync();
                // null means success to onPostExecute.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception failure) {
            if (failure == null) {
                listener.onSuccess("1");
            } else {
                listener.onFailure(failure);
            }
        }
    }

    /** The full sync of the signed-in user's courses, contents, assessments, paths, company and notices. */
    public class syncTask extends Task {
        public syncTask(OnEventListener<String> listener) {
            super(listener);
        }

        @Override
        void sync() throws Exception {
            String uid = loginManager.getUserId();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", uid);
            // The four last-sync values let the server limit its reply to changes since the
            // previous sync; all four are set to the same sync_ts at the end.
            params.put("course_last_sync", loginManager.getCourseLastSync());
            params.put("content_last_sync", loginManager.getContentLastSync());
            params.put("assessment_last_sync", loginManager.getAssessmentLastSync());
            params.put("company_last_sync", loginManager.getCompanyLastSync());
            JSONObject data = request(Constants.SYNC, params);

            ArrayList<HashMap<String, String>> assignments = rows(data, "course_assignment");
            // This set of assigned offering ids is reused below to limit getOfferingContents and
            // to clear criteria.
            Set<String> offerings = tuples(assignments, "offering_id");
            String goneOfferings = gone(databaseHelper.getOfferings(uid), offerings);
            if (!goneOfferings.isEmpty()) {
                databaseHelper.deleteCourseAssignment(goneOfferings);
            }
            ArrayList<HashMap<String, String>> images = rows(data, "offering_preview");
            String goneImages = gone(databaseHelper.getOfferingImages(), tuples(images, "offering_id"));
            if (!goneImages.isEmpty()) {
                databaseHelper.deleteOfferingImage(goneImages);
            }
            ArrayList<HashMap<String, String>> contents = rows(data, "offering_content");
            // With no offering assigned, the content and criteria step is skipped, because joining
            // an empty set would give an empty id list.
            if (!offerings.isEmpty()) {
                // Only the contents of offerings the server still assigns are fetched locally, and
                // they are compared as (offering, lesson, content, contentdtl) tuples such as
                // "(4,2,9,31)".
                String goneContents = gone(databaseHelper.getOfferingContents(String.join(",", offerings)),
                        tuples(contents, "offering_id", "lesson_id", "content_id", "contentdtl_id"));
                if (!goneContents.isEmpty()) {
                    databaseHelper.deleteOfferingContent(goneContents);
                }
                // The criteria of every assigned offering are cleared here and rewritten from
                // result_criteria below.
                databaseHelper.deleteCriteria(String.join(",", offerings));
            }
            ArrayList<HashMap<String, String>> tracks = rows(data, "content_track");
            String goneTracks = gone(databaseHelper.getContentTracks(uid), tuples(tracks, "offering_id", "contentdtl_id"));
            if (!goneTracks.isEmpty()) {
                databaseHelper.deleteCourseTrack(goneTracks);
            }
            ArrayList<HashMap<String, String>> paths = rows(data, "learning_path");
            String gonePaths = gone(databaseHelper.getLearnings(uid), tuples(paths, "learning_path_id"));
            if (!gonePaths.isEmpty()) {
                databaseHelper.deleteLearningPath(gonePaths, uid);
            }
            // These tables are not compared row by row: they are emptied and then refilled in full
            // from this reply.
            databaseHelper.deleteQuizScore();
            databaseHelper.deleteCompanyprofile();
            databaseHelper.deleteCustCompany();
            databaseHelper.deleteUserGoupInformation();
            databaseHelper.deleteUserRoleInformation();

            // The adds run only after all deletions, so rows the server still lists are written
            // again and rows it dropped stay removed.
            databaseHelper.addCourseOffering(rows(data, "course_offering"));
            databaseHelper.addCourse(rows(data, "course"));
            databaseHelper.addCourseAssignment(assignments);
            databaseHelper.addCourseAssignmentDate(rows(data, "course_assignment_date"));
            databaseHelper.addOfferingImage(images);
            databaseHelper.addOfferingLesson(rows(data, "offering_lesson"));
            databaseHelper.addLesson(rows(data, "lesson"));
            databaseHelper.addOfferingContent(contents);
            databaseHelper.addContent(rows(data, "content_details"));
            databaseHelper.addCriteria(rows(data, "result_criteria"));
            databaseHelper.addAssessmentCriteria(rows(data, "assessment_criteria"));
            databaseHelper.addAssessment(rows(data, "assessment"));
            databaseHelper.addAssessmentQp(rows(data, "assessment_qp"));
            databaseHelper.addQuizScore(rows(data, "quiz_score"));
            databaseHelper.addContentTrack(tracks);
            databaseHelper.addCompanyprofile(rows(data, "company_profile"));
            ArrayList<HashMap<String, String>> customers = rows(data, "cust_company");
            databaseHelper.addCustCompany(customers);
            databaseHelper.addUserGoupInformation(rows(data, "user_group"));
            databaseHelper.addUserRoleInformation(rows(data, "user_role"));
            databaseHelper.addLearningpath(paths);
            databaseHelper.addLearningpath_assignment(rows(data, "learning_path_assignment"));
            databaseHelper.addLearningpath_certificate(rows(data, "learning_path_certificate"));
            databaseHelper.addLearningpath_user(rows(data, "learning_path_user"));
            databaseHelper.addLearningpath_userCompleted(rows(data, "learning_path_user_completed"));
            // Uses the same removal logic as noticesTask, but the announcement last-sync time is
            // left unchanged.
            storeNotices(uid, data);

            // The profile is stored before the picture check so that the name read from
            // loginManager is the new one.
            storeProfile(loginManager, data.getJSONObject("user_details"));
            // An empty name, which storeProfile makes from a "null" picture, means there is
            // nothing to download.
            if (!loginManager.getUserImage().equals("")) {
                download(Constants.USER_IMAGE_PATH + loginManager.getUserImage(), new File(FULL_PATH + loginManager.getUserImage()));
            }
            // Only the first cust_company row's logo is fetched.
            if (!customers.isEmpty() && !customers.get(0).get("logo_path").equals("")) {
                String logo = customers.get(0).get("logo_path");
                download(Constants.CUST_COMPANY_LOGO_DOWNLOAD_URL + logo, new File(downloads(), Constants.CUST_COMPANY_LOGO_URL + logo));
            }
            // downloaded contents of offerings that have ended are removed
            for (Integer offering : databaseHelper.memoryManagement()) {
                // Each id that memoryManagement returns names a folder directly under Downloads,
                // which is removed with everything inside it.
                deleteTree(new File(downloads(), String.valueOf(offering)));
            }
            // sync_ts is read only after every write has succeeded. If it is missing, getString
            // throws and all four last-sync times keep their old values, so the next sync asks for
            // the same changes again.
            String syncedAt = data.getString("sync_ts");
            loginManager.setCourseLastSync(syncedAt);
            loginManager.setContentLastSync(syncedAt);
            loginManager.setAssessmentLastSync(syncedAt);
            loginManager.setCompanyLastSync(syncedAt);
        }
    }

    /** The check-your-understanding quiz of the current offering's lesson, with its images. */
    public class syncTask_CYU extends Task {
        public syncTask_CYU(OnEventListener<String> listener) {
            super(listener);
        }

        @Override
        void sync() throws Exception {
            // The offering and lesson come from the static OfferingEntries, so both must be set
            // before this task runs.
            String assessmentId = databaseHelper.getCYUId(OfferingEntries.getOffering_id(), OfferingEntries.getLesson_id());
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", loginManager.getUserId());
            params.put("offering_id", OfferingEntries.getOffering_id());
            params.put("lesson_id", OfferingEntries.getLesson_id());
            // The assessment id also names the server folder and the local file_cyu folder that
            // hold the images.
            params.put("assessment_id", assessmentId);
            JSONObject data = request(Constants.SYNC_CYU, params);
            ArrayList<HashMap<String, String>> questions = rows(data, "question_bank");
            ArrayList<HashMap<String, String>> options = rows(data, "question_options");
            databaseHelper.addAssessment(rows(data, "assessment"));
            databaseHelper.addAssessmentQp(rows(data, "assessment_qp"));
            databaseHelper.addQuestionBank(questions);
            databaseHelper.addQuestionOptions(options);
            // Image names from questions and options are merged into one set, so an image used
            // twice is downloaded once.
            Set<String> images = tuples(questions, "question_image");
            images.addAll(tuples(options, "option_image"));
            for (String image : images) {
                // Rows without an image carry "" or the text "null"; both are skipped.
                if (!image.equals("") && !image.equals("null")) {
                    download(Constants.CYU_DOWNLOAD_URL + assessmentId + "/" + image,
                            new File(downloads(), "file_cyu/" + assessmentId + "/" + image));
                }
            }
        }
    }

    /** The notices of the signed-in user; notices the server no longer lists are removed. */
    public class noticesTask extends Task {
        public noticesTask(OnEventListener<String> listener) {
            super(listener);
        }

        @Override
        void sync() throws Exception {
            String uid = loginManager.getUserId();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", uid);
            // Only the announcement last-sync time is sent here, and only it is advanced below.
            params.put("last_sync", loginManager.getAnnouncementLastSync());
            JSONObject data = request(Constants.URL_GET_NOTICE_BOARD, params);
            storeNotices(uid, data);
            loginManager.setAnnouncementLastSync(data.getString("sync_ts"));
        }
    }

    /** The reference materials of the signed-in user; a missing group is stored as "". */
    public class referenceMaterialTask extends Task {
        public referenceMaterialTask(OnEventListener<String> listener) {
            super(listener);
        }

        @Override
        void sync() throws Exception {
            String uid = loginManager.getUserId();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", uid);
            params.put("last_sync", loginManager.getRefMaterialLastSync());
            JSONObject data = request(Constants.URL_GET_REFERENCE_MATERIAL, params);
            ArrayList<HashMap<String, String>> materials = rows(data, "reference_material");
            for (HashMap<String, String> material : materials) {
                // rows turns a JSON null into the text "null", which is blanked here before
                // storing.
                if (material.get("group_name").equals("null")) {
                    material.put("group_name", "");
                }
            }
            String gone = gone(databaseHelper.getRefMaterialsSync(uid), tuples(materials, "reference_material_id"));
            if (!gone.isEmpty()) {
                databaseHelper.deleteReferenceMaterial(gone);
            }
            databaseHelper.addReferenceMaterial(materials);
            // Saved last, so a failed write keeps the previous time and the next run asks for the
            // same materials again.
            loginManager.setRefMaterialLastSync(data.getString("sync_ts"));
        }
    }

    /**
     * Saves files of the assessment folder on the server, ".../<assessment id>/<name>", to
     * Download/<folder>/<assessment id>/<name>.
     */
    public class DownloadFile extends AsyncTask<ArrayList<String>, Void, Void> {
        /**
         * Relative path under the Downloads folder that receives the files.
         */
        private final String folder;

        public DownloadFile(String folder) {
            this.folder = folder;
        }

        @Override
        protected Void doInBackground(ArrayList<String>... urls) {
            // Only the first list passed to execute is read, and download only logs its failures,
            // so nothing reports them.
            for (String url : urls[0]) {
                // The last two path segments become the local path: ".../12/q1.png" with folder
                // "file_cyu" is saved as file_cyu/12/q1.png under Downloads.
                String[] parts = url.split("/");
                download(url, new File(downloads(), folder + "/" + parts[parts.length - 2] + "/" + parts[parts.length - 1]));
            }
            return null;
        }
    }
}
