// Part of the server stand-in: the scripts behind the home screen's reports (summary report,
// course progress, leaderboard, achievements), computed from the assignments, content tracks,
// offerings, users and badges in the store.
package com.norvinor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeScripts {
    private HomeScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "get_summary_report.php", request -> {
            String uid = request.get("user_id");
            String from = request.get("start_date");
            String to = request.get("end_date");
            JSONArray courses = new JSONArray();
            JSONArray activities = new JSONArray();
            long totalSeconds = 0;
            int totalPoints = 0;
            for (JSONObject assignment : store.where("course_assignment", "user_id", uid)) {
                JSONObject offering = store.first("course_offering", "offering_id", assignment.getString("offering_id"));
                // offerings that ran during the period
                if (offering.getString("start_date").compareTo(to) > 0 || offering.getString("end_date").compareTo(from) < 0) {
                    continue;
                }
                long seconds = 0;
                for (JSONObject track : store.where("content_track", "user_id", uid, "offering_id", offering.getString("offering_id"))) {
                    seconds += seconds(track.optString("total_time"));
                }
                totalSeconds += seconds;
                courses.put(new JSONObject().put("course_name", offering.getString("course_name"))
                        .put("total_time", clock(seconds))
                        .put("content_completion", assignment.optString("content_completion", "0") + "%")
                        .put("score", assignment.optString("score"))
                        .put("result", resultText(assignment.optString("result"))));
                String attended = assignment.optString("attended_date");
                if (assignment.optString("result").equals("complete") && !assignment.isNull("completion_points")
                        && attended.compareTo(from) >= 0 && attended.substring(0, 10).compareTo(to) <= 0) {
                    int earned = assignment.getInt("completion_points");
                    totalPoints += earned;
                    activities.put(new JSONObject().put("activity_name", offering.getString("course_name"))
                            .put("courselevelpoints", offering.optString("completion_points"))
                            .put("earnedpoints", String.valueOf(earned)));
                }
            }
            return new JSONObject().put("course_performance", courses).put("total_duration", clock(totalSeconds))
                    .put("activity_points", activities).put("total_points", String.valueOf(totalPoints));
        });
        server.script(AccountScripts.SCRIPTS + "get_course_progress.php", request -> {
            String uid = request.get("user_id");
            JSONArray progress = new JSONArray();
            for (JSONObject assignment : store.where("course_assignment", "user_id", uid)) {
                String id = assignment.getString("offering_id");
                JSONObject offering = store.first("course_offering", "offering_id", id);
                int contents = store.where("offering_content", "offering_id", id).size();
                int viewed = store.where("content_track", "offering_id", id, "user_id", uid, "completed", "Y").size();
                int learners = store.where("course_assignment", "offering_id", id).size();
                int completed = store.where("course_assignment", "offering_id", id, "result", "complete").size();
                // completion and a top three apply to offerings whose scores are shown
                progress.put(new JSONObject().put("offering_id", id).put("course_name", offering.getString("course_name"))
                        .put("total_content", String.valueOf(contents)).put("view_progress", percent(viewed, contents))
                        .put("is_reference", offering.optString("score_flag").equals("Yes") ? "1" : "0")
                        .put("completion", percent(completed, learners)));
            }
            return new JSONObject().put("courprogress", progress);
        });
        server.script(AccountScripts.SCRIPTS + "get_leader_board.php", request -> {
            List<JSONObject> scored = new ArrayList<>();
            for (JSONObject assignment : store.where("course_assignment", "offering_id", request.get("offering_id"))) {
                if (!assignment.optString("score").isEmpty()) {
                    scored.add(assignment);
                }
            }
            scored.sort(Comparator.comparingInt((JSONObject assignment) -> assignment.optInt("score")).reversed());
            // ranks "1" to "3" by score, learners with the same score sharing one rank
            JSONArray board = new JSONArray();
            JSONObject rank = null;
            for (JSONObject assignment : scored) {
                if (rank == null || rank.getInt("marks") != assignment.getInt("score")) {
                    if (board.length() == 3) {
                        break;
                    }
                    rank = new JSONObject().put("marks", assignment.getString("score"))
                            .put("leaders", new JSONArray()).put("user_image", new JSONArray());
                    board.put(new JSONObject().put(String.valueOf(board.length() + 1), rank));
                }
                JSONObject user = store.first("users", "user_id", assignment.getString("user_id"));
                rank.getJSONArray("leaders").put(user.getString("first_name") + " " + user.getString("last_name"));
                rank.getJSONArray("user_image").put(user.isNull("user_image") ? "" : user.getString("user_image"));
            }
            return new JSONObject().put("leaderboard", board);
        });
        server.script(AccountScripts.SCRIPTS + "get_achievements.php", request -> {
            JSONArray earned = new JSONArray();
            for (JSONObject assignment : store.where("course_assignment", "user_id", request.get("user_id"), "result", "complete")) {
                // badge rows run from the highest minimum score down: the first reached is earned
                for (JSONObject badge : store.rows("achievement_badge")) {
                    if (assignment.optInt("score") >= badge.getInt("min_score")) {
                        earned.put(new JSONObject().put("grade_name", badge.getString("grade_name"))
                                .put("course_name", store.first("course_offering", "offering_id", assignment.getString("offering_id")).getString("course_name"))
                                .put("grade", badge.getString("grade")));
                        break;
                    }
                }
            }
            return new JSONObject().put("achievement", earned);
        });
    }

    /** part of whole as a whole percent, "0%" of nothing */
    private static String percent(int part, int whole) {
        return (whole == 0 ? 0 : part * 100 / whole) + "%";
    }

    static String resultText(String result) {
        switch (result) {
            case "complete":
                return "Completed";
            case "incomplete":
                return "Incomplete";
            case "awaited":
                return "Awaited";
            default:
                return "Not attempted";
        }
    }

    /** Seconds of an "HH:mm:ss" time; anything else counts as none. */
    static long seconds(String clock) {
        String[] parts = clock.split(":");
        if (parts.length != 3) {
            return 0;
        }
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    static String clock(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
