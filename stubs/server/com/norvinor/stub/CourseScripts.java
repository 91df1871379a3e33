// Part of the server stand-in: the scripts behind one course: the learner's notes and rating, and
// its contents: opening and downloading one, the time spent on it, a video watched to the end,
// marking it complete (which updates the assignment's content completion), the SCORM and xAPI
// results, and the two player pages that frame a package's start page. All of it is read from
// and written to the store; the content files themselves are served from stubs/files.
package com.norvinor.stub;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CourseScripts {
    private static final String[] TRACK = {"completed", "total_time", "time_diff", "content_progress", "prev_status",
            "last_viewed_ts", "last_downloaded_ts"};

    private CourseScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "get_notes.php", request -> {
            JSONObject note = store.first("course_notes", "offering_id", request.get("offering_id"), "user_id", request.get("user_id"));
            return new JSONObject().put("notes", note == null ? "" : note.getString("notes"));
        });
        server.script(AccountScripts.SCRIPTS + "put_notes.php", request -> {
            JSONObject note = own(store, "course_notes", request);
            if (note == null) {
                return AccountScripts.reply(true, "error1");
            }
            note.put("notes", request.get("notes")).put("last_updated_ts", Store.now());
            return AccountScripts.reply(false, "success1");
        });
        server.script(AccountScripts.SCRIPTS + "get_rating.php", request -> new JSONObject().put("rating",
                SyncScripts.rows(store.where("course_rating", "offering_id", request.get("offering_id"), "user_id", request.get("user_id")))));
        // one rating per learner and course: a new one is added, a later one replaces it
        server.script(AccountScripts.SCRIPTS + "put_rating.php", request -> {
            JSONObject rating = own(store, "course_rating", request, "rating_id", store.nextId("course_rating", "rating_id"), "status", "Active");
            if (rating == null) {
                return AccountScripts.reply(true, "error1");
            }
            rating.put("rating_value", request.get("rating_value")).put("comments", request.get("comments"));
            return AccountScripts.reply(false, "success1").put("rating_id", rating.getString("rating_id"));
        });
        server.script(AccountScripts.SCRIPTS + "put_view_ts.php", request -> {
            JSONObject track = track(store, request);
            if (track == null) {
                return AccountScripts.reply(true, "error2");
            }
            track.put("last_viewed_ts", Store.now());
            return AccountScripts.reply(false, "success1");
        });
        server.script(AccountScripts.SCRIPTS + "put_download_ts.php", request -> {
            JSONObject track = track(store, request);
            if (track == null) {
                return AccountScripts.reply(true, "error2");
            }
            track.put("last_downloaded_ts", Store.now());
            return AccountScripts.reply(false, "success1").put("dts", track.getString("last_downloaded_ts"));
        });
        server.script(AccountScripts.SCRIPTS + "check_content_status.php", request -> {
            JSONArray statuses = new JSONArray();
            for (JSONObject content : store.where("offering_content", "contentdtl_id", request.get("contentdtl_id"))) {
                statuses.put(new JSONObject().put("status", content.getString("status")));
            }
            return new JSONObject().put("content_status", statuses);
        });
        server.script(AccountScripts.SCRIPTS + "get_scorm_result.php", request -> new JSONObject().put("result", SyncScripts.rows(store.where("scorm_result",
                "offering_id", request.get("offering_id"), "user_id", request.get("user_id"), "scorm_id", request.get("scorm_id")))));
        server.script(AccountScripts.SCRIPTS + "get_xapi_result.php", request -> new JSONObject().put("result", SyncScripts.rows(store.where("xapi_result",
                "offering_id", request.get("offering_id"), "user_id", request.get("user_id"), "xapi_id", request.get("xapi_id")))));
        server.script("scorm/rte.php", request -> player(store, request, "SCORM"));
        server.script("xapi/data.php", request -> player(store, request, "xAPI"));
        // the seconds just spent are added to the total; a video also keeps its position
        server.script(AccountScripts.SCRIPTS + "update_content_time.php", request -> {
            JSONObject track = track(store, request);
            if (track == null) {
                return AccountScripts.reply(true, "error2");
            }
            track.put("total_time", HomeScripts.clock(HomeScripts.seconds(track.optString("total_time")) + HomeScripts.seconds(request.get("total_time"))));
            if (type(store, track).equals("1")) {
                track.put("time_diff", HomeScripts.clock((long) Double.parseDouble(request.get("time_diff"))));
            }
            return standing(store, track, AccountScripts.reply(false, "success1"));
        });
        server.script(AccountScripts.SCRIPTS + "put_prev_status.php", request -> {
            JSONObject track = track(store, request);
            if (track == null) {
                return AccountScripts.reply(true, "This content is not available to you.");
            }
            track.put("prev_status", "Y");
            return AccountScripts.reply(false, "The video has been watched to the end.")
                    .put("content_track", SyncScripts.rows(List.of(track)));
        });
        // packages report their own result and an online video must be watched to the end first
        server.script(AccountScripts.SCRIPTS + "update_content_complete.php", request -> {
            JSONObject track = track(store, request);
            if (track == null) {
                return AccountScripts.reply(true, "error1");
            }
            JSONObject content = store.first("content_details", "contentdtl_id", track.getString("contentdtl_id"));
            JSONObject offering = store.first("course_offering", "offering_id", track.getString("offering_id"));
            boolean unwatched = type(store, track).equals("1") && offering.getString("online").equals("Y") && !track.optString("prev_status").equals("Y");
            if (!content.getString("scorm_id").equals("0") || !content.getString("xapi_id").equals("0") || unwatched) {
                return AccountScripts.reply(true, "error2");
            }
            String now = Store.now();
            track.put("completed", request.get("complete"));
            List<JSONObject> contents = store.where("offering_content", "offering_id", track.getString("offering_id"), "status", "Active");
            int done = 0;
            for (JSONObject each : contents) {
                JSONObject eachTrack = store.first("content_track", "offering_id", track.getString("offering_id"),
                        "user_id", track.getString("user_id"), "contentdtl_id", each.getString("contentdtl_id"));
                done += eachTrack != null && eachTrack.optString("completed").equals("Y") ? 1 : 0;
            }
            store.first("course_assignment", "offering_id", track.getString("offering_id"), "user_id", track.getString("user_id"))
                    .put("content_completion", String.valueOf(Math.round(100f * done / contents.size()))).put("last_updated_ts", now);
            return standing(store, track, AccountScripts.reply(false, "success1"));
        });
    }

    /**
     * The user's row of the table for the request's offering (offering_id, user_id), added with the
     * given other fields when there is none; null when the user is not assigned the offering.
     */
    private static JSONObject own(Store store, String table, StubServer.Request request, String... fields) throws Exception {
        String offering = request.get("offering_id");
        String uid = request.get("user_id");
        if (store.first("course_assignment", "offering_id", offering, "user_id", uid) == null) {
            return null;
        }
        JSONObject row = store.first(table, "offering_id", offering, "user_id", uid);
        if (row == null) {
            row = store.insert(table, new JSONObject().put("offering_id", offering).put("user_id", uid));
            for (int i = 0; i < fields.length; i += 2) {
                row.put(fields[i], fields[i + 1]);
            }
        }
        return row;
    }

    /**
     * The user's track of one content of an offering (offering_id, user_id, contentdtl_id), made on
     * first use; null when the user is not assigned the offering or it holds no such active content.
     */
    private static JSONObject track(Store store, StubServer.Request request) throws Exception {
        String offering = request.get("offering_id");
        String uid = request.get("user_id");
        String content = request.get("contentdtl_id");
        if (store.first("course_assignment", "offering_id", offering, "user_id", uid) == null
                || store.first("offering_content", "offering_id", offering, "contentdtl_id", content, "status", "Active") == null) {
            return null;
        }
        JSONObject track = store.first("content_track", "offering_id", offering, "user_id", uid, "contentdtl_id", content);
        if (track == null) {
            track = new JSONObject().put("offering_id", offering).put("user_id", uid).put("contentdtl_id", content);
            for (String field : TRACK) {
                track.put(field, JSONObject.NULL);
            }
            store.insert("content_track", track);
        }
        return track;
    }

    private static String type(Store store, JSONObject track) throws Exception {
        return store.first("content_details", "contentdtl_id", track.getString("contentdtl_id")).getString("content_type_id");
    }

    /** The reply's assignment of the track's offering, the track itself and the user's points. */
    private static JSONObject standing(Store store, JSONObject track, JSONObject reply) throws Exception {
        String offering = track.getString("offering_id");
        String uid = track.getString("user_id");
        JSONObject user = store.first("users", "user_id", uid);
        return reply.put("assignments", SyncScripts.rows(store.where("course_assignment", "offering_id", offering, "user_id", uid)))
                .put("content_track", SyncScripts.rows(List.of(track)))
                .put("user_account", new JSONArray().put(new JSONObject().put("total_completion_points", user.get("total_completion_points"))));
    }

    /** The player page of a package: its start page (under the content files at "path") in a frame. */
    private static StubServer.Raw player(Store store, StubServer.Request request, String kind) throws Exception {
        JSONObject content = store.first("content_details", "contentdtl_id", request.get("contentdtl_id"));
        if (content == null) {
            return null;
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + kind + ": " + content.getString("content_title")
                + "</title></head><body style=\"margin:0\"><iframe src=\"/admin/files_content/" + request.get("path")
                + content.getString("start_page") + "\" style=\"border:0;width:100%;height:100vh\"></iframe></body></html>";
        return new StubServer.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
