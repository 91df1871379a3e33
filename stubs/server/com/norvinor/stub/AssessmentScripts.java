// Part of the server stand-in: the final assessment. check_assessment_date_and_time.php compares
// now with the offering's window, sync_assessment.php sends the paper, put_attempt.php records a
// started attempt and put_result.php marks the answers the app sends against the question bank,
// then records the attempt's score, the assignment's result and the answers (table quiz_answers).
package com.norvinor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class AssessmentScripts {
    private AssessmentScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "check_assessment_date_and_time.php", request -> {
            JSONObject course = store.first("course_offering", "offering_id", request.get("offering_id"));
            if (course == null) {
                return AccountScripts.reply(true, "error1");
            }
            if (course.isNull("assmt_startdate")) {
                return AccountScripts.reply(false, "success1");
            }
            String now = Store.now();
            boolean open = course.getString("assmt_startdate").compareTo(now) <= 0 && course.getString("assmt_enddate").compareTo(now) >= 0;
            // an empty message lets the app name the window itself
            return AccountScripts.reply(!open, open ? "success1" : "");
        });
        server.script(AccountScripts.SCRIPTS + "sync_assessment.php", request -> {
            JSONArray questions = new JSONArray();
            for (JSONObject question : paper(store, request.get("assessment_id"))) {
                // the expected text of a typed answer stays on the server
                boolean typed = question.getInt("question_type_id") >= 4;
                JSONArray options = new JSONArray();
                for (JSONObject option : store.where("question_options", "question_id", question.getString("question_id"))) {
                    options.put(new JSONObject().put("option_id", option.getString("option_id"))
                            .put("option_desc", typed ? "" : option.getString("option_desc"))
                            .put("option_image", option.getString("option_image")));
                }
                questions.put(SyncScripts.copy(question, "complexity_type_id", "last_updated_ts", "question_marks").put("options", options));
            }
            return AccountScripts.reply(false, "success1").put("question_option", questions);
        });
        server.script(AccountScripts.SCRIPTS + "put_attempt.php", request -> {
            String offering = request.get("offering_id");
            String assessment = request.get("assessment_id");
            String uid = request.get("user_id");
            JSONObject user = store.first("users", "user_id", uid);
            JSONObject course = store.first("course_offering", "offering_id", offering);
            int used = store.where("quiz_score", "offering_id", offering, "assessment_id", assessment, "user_id", uid).size();
            String message = "success1";
            if (!user.getString("status").equals("Active")) {
                message = "error3";
            } else if (used >= course.getInt("max_attempts")) {
                message = "error2";
            } else if (Integer.parseInt(request.get("attempt_no")) != used + 1) {
                message = "error1";
            } else {
                store.insert("quiz_score", new JSONObject().put("offering_id", offering).put("assessment_id", assessment)
                        .put("user_id", uid).put("attempt_no", request.get("attempt_no")).put("score", "0")
                        .put("passing_score", request.get("passing_score")).put("last_updated_ts", Store.now()));
            }
            return standing(store, user, offering, message);
        });
        server.script(AccountScripts.SCRIPTS + "put_result.php", request -> {
            String offering = request.get("offering_id");
            String assessment = request.get("assessment_id");
            String uid = request.get("user_id");
            String attemptNo = request.get("attempt_no");
            JSONObject user = store.first("users", "user_id", uid);
            JSONObject attempt = store.first("quiz_score", "offering_id", offering, "assessment_id", assessment,
                    "user_id", uid, "attempt_no", attemptNo);
            Map<String, String> answers = entries(request.get("answers"));
            Map<String, String> times = entries(request.get("times"));
            List<JSONObject> paper = paper(store, assessment);
            Set<String> asked = SyncScripts.values(paper, "question_id");
            if (!user.getString("status").equals("Active")) {
                return standing(store, user, offering, "error3");
            }
            if (attempt == null || !asked.containsAll(answers.keySet()) || !asked.containsAll(times.keySet())) {
                return standing(store, user, offering, "error1");
            }
            if (store.first("quiz_answers", "offering_id", offering, "assessment_id", assessment, "user_id", uid, "attempt_no", attemptNo) != null) {
                return standing(store, user, offering, "error2");
            }
            int total = 0;
            int awarded = 0;
            boolean freeText = false;
            for (JSONObject question : paper) {
                String id = question.getString("question_id");
                int type = question.getInt("question_type_id");
                String answer = answers.getOrDefault(id, "");
                int marks = question.getInt("question_marks");
                // free text waits for a reviewer
                freeText |= type >= 6;
                boolean right = type < 6 && correct(store.where("question_options", "question_id", id), type, answer);
                total += marks;
                awarded += right ? marks : 0;
                store.insert("quiz_answers", new JSONObject().put("offering_id", offering).put("assessment_id", assessment)
                        .put("user_id", uid).put("attempt_no", attemptNo).put("question_id", id)
                        .put("answer", type >= 4 ? unescape(answer) : answer)
                        .put("time", times.getOrDefault(id, "00:00:00")).put("marks", String.valueOf(right ? marks : 0)));
            }
            int score = total == 0 ? 0 : Math.round(100f * awarded / total);
            String now = Store.now();
            attempt.put("score", String.valueOf(score)).put("last_updated_ts", now);
            JSONObject course = store.first("course_offering", "offering_id", offering);
            JSONObject assignment = store.first("course_assignment", "offering_id", offering, "user_id", uid);
            assignment.put("score", String.valueOf(score)).put("attended_date", now).put("last_updated_ts", now);
            if (freeText) {
                assignment.put("result", "awaited");
            } else if (score >= attempt.getInt("passing_score")) {
                int points = course.getInt("completion_points");
                assignment.put("result", "complete").put("completion_points", String.valueOf(points));
                user.put("total_completion_points", String.valueOf(user.getInt("total_completion_points") + points));
            } else if (attempt.getInt("attempt_no") >= course.getInt("max_attempts")) {
                assignment.put("result", "incomplete");
            }
            return standing(store, user, offering, freeText ? "awaited" : "success1");
        });
    }

    /** The questions of an assessment in their order, each with its marks. */
    private static List<JSONObject> paper(Store store, String assessment) throws Exception {
        List<JSONObject> rows = store.where("assessment_qp", "assessment_id", assessment);
        rows.sort(Comparator.comparingInt(row -> row.optInt("sequence_id")));
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject row : rows) {
            questions.add(SyncScripts.copy(store.first("question_bank", "question_id", row.getString("question_id")))
                    .put("question_marks", row.getString("question_marks")));
        }
        return questions;
    }

    /** "<question id>_<rest>" entries joined by commas, by question id. */
    private static Map<String, String> entries(String joined) {
        Map<String, String> entries = new HashMap<>();
        for (String entry : joined.split(",")) {
            int cut = entry.indexOf('_');
            entries.put(cut < 0 ? entry : entry.substring(0, cut), cut < 0 ? "" : entry.substring(cut + 1));
        }
        entries.remove("");
        return entries;
    }

    /** Whether an answer as the app sends it matches the question's options. */
    private static boolean correct(List<JSONObject> options, int type, String answer) {
        Set<String> given = new HashSet<>(List.of(answer.split("_")));
        given.remove("");
        Set<String> expected = new HashSet<>();
        List<String> blanks = new ArrayList<>();
        options.sort(Comparator.comparing(option -> option.optString("option_id")));
        for (JSONObject option : options) {
            String key = option.optString("answer_option");
            if (type <= 2 && key.equals("Y")) {
                expected.add(option.optString("option_id"));
            } else if (type == 3 && !key.isEmpty() && !key.equals("N")) {
                // a left item's key is the id of its right match
                expected.add(option.optString("option_id") + "-" + key);
            } else if (type >= 4) {
                blanks.add(option.optString("option_desc"));
            }
        }
        if (type <= 3) {
            return given.equals(expected);
        }
        String[] typed = answer.split("_", -1);
        for (int i = 0; i < blanks.size(); i++) {
            if (i >= typed.length || !unescape(typed[i]).equalsIgnoreCase(blanks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Undoes the escapes a forced submit puts into typed answers. */
    private static String unescape(String text) {
        return text.replace("%comma", ",").replace("%amp", "&").replace("%hash", "#").replace("%plus", "+")
                .replace("%underscore", "_");
    }

    /** The reply of both attempt scripts: the user's status, scores, assignment and points. */
    private static JSONObject standing(Store store, JSONObject user, String offering, String message) throws Exception {
        String uid = user.getString("user_id");
        return AccountScripts.reply(!message.equals("success1") && !message.equals("awaited"), message)
                .put("status", user.getString("status"))
                .put("quiz_score", SyncScripts.rows(store.where("quiz_score", "offering_id", offering, "user_id", uid)))
                .put("assignments", SyncScripts.rows(store.where("course_assignment", "offering_id", offering, "user_id", uid)))
                .put("user_account", new JSONArray().put(new JSONObject()
                        .put("total_completion_points", user.getString("total_completion_points"))));
    }
}
