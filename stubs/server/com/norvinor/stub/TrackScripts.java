// Part of the server stand-in: sync_assignment_track.php, the user's current standing in one
// offering: the assignment with its quiz scores and assessment window, or with the track of one
// content.
package com.norvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class TrackScripts {
    private TrackScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "sync_assignment_track.php", request -> {
            String offering = request.get("offering_id");
            String uid = request.get("user_id");
            JSONObject data = AccountScripts.reply(false, "success1")
                    .put("assignments", SyncScripts.rows(store.where("course_assignment", "offering_id", offering, "user_id", uid)));
            if (request.params.containsKey("contentdtl_id")) {
                return data.put("content_track", SyncScripts.rows(store.where("content_track",
                        "offering_id", offering, "user_id", uid, "contentdtl_id", request.get("contentdtl_id"))));
            }
            JSONObject course = store.first("course_offering", "offering_id", offering);
            return data.put("quiz_score", SyncScripts.rows(store.where("quiz_score", "offering_id", offering, "user_id", uid)))
                    .put("offering_detail", new JSONArray().put(new JSONObject()
                            .put("assmt_startdate", course.get("assmt_startdate"))
                            .put("assmt_enddate", course.get("assmt_enddate"))));
        });
    }
}
