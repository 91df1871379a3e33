// Part of the server stand-in: the announcement views and the surveys. put_noticeview_ts.php stamps
// the user's first view of a notice; get_survey.php lists the surveys open to the user that the
// user has not answered yet; get_survey_question.php sends a survey's questions with their
// options, a group a page in the "group" format and all in one group otherwise; put_surveyResult.php
// gets every answer entry the app holds and keeps, for each open survey whose mandatory questions
// they answer, the entries that belong to that survey.
package com.norvinor.stub;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class SurveyScripts {
    /** An answer entry as the app names it: qt<type>_<survey>_<question>_<option, 0 or text>. */
    private static final Pattern ANSWER = Pattern.compile("qt(?:15|[2-8])_(\\d+)_(\\d+)_\\w+");

    private SurveyScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "put_noticeview_ts.php", request -> {
            String uid = request.get("user_id");
            String notice = request.get("notice_id");
            if (store.first("notice_board", "notice_board_id", notice) == null) {
                return AccountScripts.reply(true, "error1");
            }
            JSONObject view = store.first("notice_views", "user_id", uid, "notice_board_id", notice);
            if (view == null) {
                view = store.insert("notice_views", new JSONObject().put("user_id", uid).put("notice_board_id", notice)
                        .put("view_ts", Store.now()));
            }
            return AccountScripts.reply(false, "success1").put("notice_assignments", new JSONArray().put(SyncScripts.copy(view)));
        });
        server.script(AccountScripts.SCRIPTS + "get_survey.php", request -> {
            JSONArray surveys = SyncScripts.rows(open(store, request.get("user_id")), "company_id", "group_name");
            return AccountScripts.reply(false, "success1").put("survey_assignment", surveys);
        });
        server.script(AccountScripts.SCRIPTS + "get_survey_question.php", request -> {
            String survey = request.get("survey_id");
            List<JSONObject> questions = store.where("survey_question", "survey_id", survey);
            questions.sort(Comparator.comparingInt(question -> question.optInt("question_order")));
            JSONArray groups = new JSONArray();
            if (request.get("survey_format").equals("group")) {
                for (JSONObject group : store.where("survey_question_group", "survey_id", survey)) {
                    String id = group.getString("survey_question_group_id");
                    groups.put(group(store, group, questions.stream().filter(q -> q.optString("survey_group_id").equals(id)).toList()));
                }
            } else {
                groups.put(group(store, new JSONObject().put("survey_question_group_id", "0").put("group_name", ""), questions));
            }
            return AccountScripts.reply(false, "success1").put("question_option_group", groups);
        });
        server.script(AccountScripts.SCRIPTS + "put_surveyResult.php", request -> {
            String uid = request.get("user_id");
            JSONObject entries = new JSONObject(request.get("allanswers"));
            boolean kept = false;
            for (JSONObject survey : open(store, uid)) {
                String id = survey.getString("survey_id");
                JSONObject answers = new JSONObject();
                Set<String> answered = new HashSet<>();
                for (String key : entries.keySet()) {
                    Matcher answer = ANSWER.matcher(key);
                    if (answer.matches() && answer.group(1).equals(id)
                            && store.first("survey_question", "survey_question_id", answer.group(2), "survey_id", id) != null) {
                        answers.put(key, entries.get(key));
                        answered.add(answer.group(2));
                    }
                }
                // a survey counts as submitted when the entries answer each of its mandatory questions
                Set<String> mandatory = SyncScripts.values(store.where("survey_question", "survey_id", id, "mandatory", "Y"), "survey_question_id");
                if (answers.length() > 0 && answered.containsAll(mandatory)) {
                    store.insert("survey_answers", new JSONObject().put("user_id", uid).put("survey_id", id)
                            .put("answers", answers).put("submitted_ts", Store.now()));
                    kept = true;
                }
            }
            return AccountScripts.reply(!kept, kept ? "success" : "no answers");
        });
    }

    /** The surveys of the user's company or groups running today that the user has not answered. */
    private static List<JSONObject> open(Store store, String uid) throws Exception {
        String today = Store.date(LocalDateTime.now());
        List<JSONObject> surveys = SyncScripts.visible(store, "survey_assignment", uid);
        surveys.removeIf(survey -> survey.optString("start_date").compareTo(today) > 0 || survey.optString("end_date").compareTo(today) < 0
                || store.first("survey_answers", "user_id", uid, "survey_id", survey.optString("survey_id")) != null);
        return surveys;
    }

    /** The group with its questions, each with its options. */
    private static JSONObject group(Store store, JSONObject group, List<JSONObject> questions) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject question : questions) {
            List<JSONObject> options = store.where("survey_question_option", "survey_question_id", question.getString("survey_question_id"));
            list.put(SyncScripts.copy(question, "survey_id").put("options", SyncScripts.rows(options, "survey_question_id")));
        }
        return SyncScripts.copy(group, "survey_id").put("questions", list);
    }
}
