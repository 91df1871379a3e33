// Part of the server stand-in: the sync scripts. sync.php sends every row the signed-in user's
// device should hold, table by table under the app's own column names; the other three send one
// lesson's quiz, the user's current notices (also part of sync.php) and the user's reference materials.
package com.norvinor.stub;

import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers four scripts that build their replies from the Store through small helpers. values
 * gathers a field's values, in picks rows whose field is in such a set, and visible narrows a
 * table to the user's company and groups. copy and rows turn live store rows into separate JSON
 * copies without the named fields, so a reply does not share objects with the store. sync.php
 * chains these selections from the user's assignments to offerings, lessons, contents and
 * assessments, and adds the courses and assessments named by the user's learning paths; it answers
 * error1 for an unknown user_id. The survey scripts also call visible, values, copy and rows.
 */
final class SyncScripts {
    private SyncScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "sync.php", request -> {
            String uid = request.get("user_id");
            JSONObject user = store.first("users", "user_id", uid);
            if (user == null) {
                return AccountScripts.reply(true, "error1");
            }
            JSONObject data = AccountScripts.reply(false, "success1");
            List<JSONObject> assignments = store.where("course_assignment", "user_id", uid);
            Set<String> offerings = values(assignments, "offering_id");
            List<JSONObject> offeringRows = in(store, "course_offering", "offering_id", offerings);
            List<JSONObject> lessons = in(store, "offering_lesson", "offering_id", offerings);
            List<JSONObject> contents = in(store, "offering_content", "offering_id", offerings);
            Set<String> finals = values(offeringRows, "final_assmt_id");
            Set<String> assessments = new HashSet<>(finals);
            assessments.addAll(values(lessons, "assessment_id"));
            data.put("course_assignment", rows(assignments));
            data.put("course_assignment_date", rows(store.where("course_assignment_date", "user_id", uid)));
            data.put("course_offering", rows(offeringRows));
            JSONArray previews = new JSONArray();
            for (JSONObject preview : in(store, "offering_preview", "offering_id", offerings)) {
                byte[] image = store.file("admin/files_offering_preview/" + preview.getString("media_path"));
                previews.put(new JSONObject(preview.toString())
                        .put("media_path_encode", image == null ? "" : Base64.getEncoder().encodeToString(image)));
            }
            data.put("offering_preview", previews);
            data.put("offering_lesson", rows(lessons));
            data.put("lesson", rows(in(store, "lesson", "lesson_id", values(lessons, "lesson_id"))));
            data.put("offering_content", rows(contents));
            data.put("content_details", rows(in(store, "content_details", "contentdtl_id", values(contents, "contentdtl_id"))));
            data.put("result_criteria", rows(in(store, "result_criteria", "offering_id", offerings)));
            data.put("assessment_criteria", rows(in(store, "assessment_criteria", "offering_id", offerings)));
            data.put("assessment_qp", rows(in(store, "assessment_qp", "assessment_id", finals)));
            data.put("quiz_score", rows(store.where("quiz_score", "user_id", uid)));
            data.put("content_track", rows(store.where("content_track", "user_id", uid)));
            data.put("company_profile", rows(store.rows("company_profile")));
            data.put("cust_company", rows(store.where("cust_company", "company_id", user.getString("company_id")), "company_id"));
            data.put("user_group", rows(store.where("user_group", "user_id", uid), "user_id"));
            data.put("user_role", rows(store.where("user_role", "user_id", uid), "user_id"));
            List<JSONObject> paths = store.where("learning_path", "user_id", uid);
            Set<String> pathIds = values(paths, "learning_path_id");
            data.put("learning_path", rows(paths));
            List<JSONObject> pathItems = in(store, "learning_path_assignment", "learning_path_id", pathIds);
            data.put("learning_path_assignment", rows(pathItems));
            // the courses and assessments of the user's paths are named even where not assigned
            Set<String> courses = values(offeringRows, "course_id");
            for (JSONObject item : pathItems) {
                (item.getString("assignment_type").equals("c") ? courses : assessments).add(item.getString("ca_id"));
            }
            data.put("course", rows(in(store, "course", "course_id", courses)));
            data.put("assessment", rows(in(store, "assessment", "assessment_id", assessments)));
            data.put("learning_path_certificate", rows(in(store, "learning_path_certificate", "learning_path_id", pathIds)));
            data.put("learning_path_user", rows(store.where("learning_path_user", "user_id", uid)));
            data.put("learning_path_user_completed", rows(store.where("learning_path_user_completed", "user_id", uid)));
            data.put("notice_board", notices(store, uid));
            data.put("user_details", AccountScripts.profile(store, user));
            return data.put("sync_ts", Store.now());
        });
        server.script(AccountScripts.SCRIPTS + "sync_cyu.php", request -> {
            Set<String> assessment = Set.of(request.get("assessment_id"));
            List<JSONObject> papers = in(store, "assessment_qp", "assessment_id", assessment);
            Set<String> questions = values(papers, "question_id");
            return AccountScripts.reply(false, "success1")
                    .put("assessment", rows(in(store, "assessment", "assessment_id", assessment)))
                    .put("assessment_qp", rows(papers))
                    .put("question_bank", rows(in(store, "question_bank", "question_id", questions)))
                    .put("question_options", rows(in(store, "question_options", "question_id", questions)));
        });
        server.script(AccountScripts.SCRIPTS + "get_notice_board.php", request ->
                AccountScripts.reply(false, "success1").put("notice_board", notices(store, request.get("user_id"))).put("sync_ts", Store.now()));
        server.script(AccountScripts.SCRIPTS + "get_reference_material.php", request -> {
            String uid = request.get("user_id");
            JSONArray materials = new JSONArray();
            for (JSONObject material : visible(store, "reference_material", uid)) {
                materials.put(copy(material, "company_id").put("user_id", uid).put("group_name", group(material)));
            }
            return AccountScripts.reply(false, "success1").put("reference_material", materials).put("sync_ts", Store.now());
        });
    }

    /** The user's current notices, each with the time the user read it or null. */
    static JSONArray notices(Store store, String uid) throws Exception {
        String today = Store.date(LocalDateTime.now());
        JSONArray notices = new JSONArray();
        for (JSONObject notice : visible(store, "notice_board", uid)) {
            if (notice.getString("start_date").compareTo(today) <= 0 && notice.getString("end_date").compareTo(today) >= 0) {
                JSONObject view = store.first("notice_views", "user_id", uid, "notice_board_id", notice.getString("notice_board_id"));
                notices.put(copy(notice, "company_id").put("user_id", uid).put("group_name", group(notice))
                        .put("view_ts", view == null ? JSONObject.NULL : view.get("view_ts")));
            }
        }
        return notices;
    }

    /** The rows of the user's company meant for everyone ("0" or no group) or for one of the user's groups. */
    static List<JSONObject> visible(Store store, String table, String uid) throws Exception {
        JSONObject user = store.first("users", "user_id", uid);
        Set<String> groups = values(store.where("user_group", "user_id", uid), "group_name");
        List<JSONObject> rows = store.where(table, "company_id", user.getString("company_id"));
        rows.removeIf(row -> !group(row).isEmpty() && !groups.contains(group(row)));
        return rows;
    }

    /** The row's group as the reply names it: "" for everyone ("0" or no group). */
    private static String group(JSONObject row) {
        return row.isNull("group_name") || row.optString("group_name").equals("0") ? "" : row.optString("group_name");
    }

    static Set<String> values(List<JSONObject> rows, String field) {
        Set<String> values = new HashSet<>();
        for (JSONObject row : rows) {
            values.add(row.optString(field));
        }
        return values;
    }

    static List<JSONObject> in(Store store, String table, String field, Set<String> values) {
        List<JSONObject> rows = store.rows(table);
        rows.removeIf(row -> !values.contains(row.optString(field)));
        return rows;
    }

    /** A copy of the row without the server-side fields named. */
    static JSONObject copy(JSONObject row, String... drop) throws Exception {
        JSONObject copy = new JSONObject(row.toString());
        for (String field : drop) {
            copy.remove(field);
        }
        return copy;
    }

    static JSONArray rows(List<JSONObject> rows, String... drop) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(copy(row, drop));
        }
        return array;
    }
}
