// Part of the server stand-in: the coaching reports of final assessments, computed from the user's
// quiz scores, the answers stored for each question of an attempt (quiz_answers: the option ids,
// "<left>-<right>" pairs or typed texts joined by "_", the time taken and the marks awarded) and
// the question bank.
package com.norvinor.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CoachingScripts {
    /** The report's name of each question type of the bank, by question_type_id. */
    private static final String[] TYPES = {"", "MC", "MR", "MF", "FIB-E", "FIB-A", "S-AI", "S-AD"};

    private CoachingScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "get_coaching_report_attempt.php", request -> {
            String offering = request.get("offering_id"), uid = request.get("user_id");
            JSONObject criteria = store.first("result_criteria", "offering_id", offering);
            JSONArray attempts = new JSONArray();
            for (JSONObject score : store.where("quiz_score", "offering_id", offering, "user_id", uid)) {
                String assessment = score.getString("assessment_id");
                int marks = 0, total = 0;
                for (JSONObject answer : store.where("quiz_answers", "offering_id", offering, "assessment_id", assessment,
                        "user_id", uid, "attempt_no", score.getString("attempt_no"))) {
                    marks += answer.getInt("marks");
                }
                for (JSONObject question : store.where("assessment_qp", "assessment_id", assessment)) {
                    total += question.getInt("question_marks");
                }
                attempts.put(new JSONObject().put("attempt_no", score.getString("attempt_no"))
                        .put("assessment_name", store.first("assessment", "assessment_id", assessment).getString("assessment_name"))
                        .put("assessment_id", assessment).put("score1", score.getString("score")).put("score", String.valueOf(marks))
                        .put("total_score", String.valueOf(total)).put("passing_score", score.getString("passing_score"))
                        .put("weightage", criteria == null ? JSONObject.NULL : criteria.get("weightage"))
                        .put("attended_date", score.getString("last_updated_ts")));
            }
            return new JSONObject().put("coaching_att", attempts);
        });
        server.script(AccountScripts.SCRIPTS + "get_coaching_report_details.php", request -> {
            String offering = request.get("offering_id"), uid = request.get("user_id");
            String assessment = request.get("assessment_no"), attempt = request.get("attempt_no");
            List<JSONObject> paper = store.where("assessment_qp", "assessment_id", assessment);
            paper.sort(Comparator.comparingInt(item -> item.optInt("sequence_id")));
            JSONArray questions = new JSONArray(), times = new JSONArray();
            for (JSONObject item : paper) {
                String id = item.getString("question_id");
                JSONObject question = store.first("question_bank", "question_id", id);
                JSONObject answer = store.first("quiz_answers", "offering_id", offering, "assessment_id", assessment,
                        "user_id", uid, "attempt_no", attempt, "question_id", id);
                int marks = answer == null ? 0 : answer.getInt("marks");
                String type = TYPES[question.getInt("question_type_id")];
                questions.put(new JSONObject().put("question_text", question.getString("question_text")).put("question_type", type)
                        .put("question_marks", item.getString("question_marks")).put("marks", String.valueOf(marks))
                        .put("question_image", question.optString("question_image"))
                        .put("verify", marks >= item.getInt("question_marks") ? 1 : 0)
                        .put("option", options(store.where("question_options", "question_id", id), type,
                                answer == null ? "" : answer.getString("answer"))));
                times.put(new JSONObject().put("sequence_id", item.getString("sequence_id"))
                        .put("time", answer == null ? "00:00:00" : answer.getString("time")));
            }
            return new JSONObject().put("question", questions).put("times", times)
                    .put("course_name", store.first("course_offering", "offering_id", offering).getString("course_name"));
        });
    }

    /**
     * The options as the report reads them for the question type: choices marked "Y" where chosen;
     * matching pairs as 1-based positions in Section A (the options keyed with their match) followed
     * by Section B; each blank's typed text, right when it equals the option text but for case; the
     * written answer on a descriptive question's options.
     */
    private static JSONArray options(List<JSONObject> options, String type, String answer) throws JSONException {
        String[] parts = answer.split("_", -1);
        JSONArray shown = new JSONArray();
        if (type.equals("MF")) {
            List<JSONObject> ordered = new ArrayList<>(options);
            ordered.sort(Comparator.comparing(option -> option.optString("answer_option").equals("N")));
            Map<String, String> positions = new HashMap<>(), matched = new HashMap<>();
            for (int i = 0; i < ordered.size(); i++) {
                positions.put(ordered.get(i).getString("option_id"), String.valueOf(i + 1));
            }
            for (String pair : parts) {
                int dash = pair.indexOf('-');
                if (dash > 0) {
                    matched.put(pair.substring(0, dash), pair.substring(dash + 1));
                }
            }
            for (JSONObject option : ordered) {
                boolean left = !option.getString("answer_option").equals("N");
                shown.put(option(option, left ? positions.getOrDefault(matched.get(option.getString("option_id")), "") : "",
                        left ? positions.get(option.getString("answer_option")) : "", "", ""));
            }
            return shown;
        }
        for (int i = 0; i < options.size(); i++) {
            JSONObject option = options.get(i);
            if (type.startsWith("M")) {
                shown.put(option(option, Arrays.asList(parts).contains(option.getString("option_id")) ? "Y" : "N",
                        option.getString("answer_option"), "", ""));
            } else if (type.startsWith("FIB")) {
                String typed = i < parts.length ? parts[i] : "";
                boolean right = !typed.isEmpty() && typed.trim().equalsIgnoreCase(option.getString("option_desc").trim());
                shown.put(option(option, "", right ? "Y" : "N", typed, ""));
            } else {
                shown.put(option(option, "", option.getString("answer_option"), "", answer));
            }
        }
        return shown;
    }

    private static JSONObject option(JSONObject option, String response, String key, String typed, String written) throws JSONException {
        return new JSONObject().put("option_id", option.getString("option_id")).put("option_desc", option.getString("option_desc"))
                .put("user_response", response).put("fib_answer", typed).put("answer_option", key)
                .put("subjective_answer", written).put("option_image", option.optString("option_image"));
    }
}
