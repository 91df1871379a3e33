// Part of the server stand-in: the scripts behind the home screen's reports, computed from the
// user's assignments, content tracks and offerings in the store.
package com.norvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeScripts {
    private HomeScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.ROOT + "get_summary_report.php", request -> {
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
