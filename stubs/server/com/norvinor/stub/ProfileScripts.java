// Part of the server stand-in: admin/ClientUserProfile, which keeps each user's own picture. A
// multipart POST stores the file under admin/files_user_profile/ (where the forum, the leaderboard
// and the sync fetch it) and names it in users.user_image; mode=delete removes it again. Success is
// an empty body, as the app reads it.
package com.norvinor.stub;

import org.json.JSONObject;

final class ProfileScripts {
    private static final String PICTURES = "admin/files_user_profile/";

    private ProfileScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script("admin/ClientUserProfile", request -> {
            JSONObject user = store.first("users", "user_id", request.opt("user_id", ""));
            if (request.opt("mode", "").equals("delete")) {
                if (user == null) {
                    return AccountScripts.reply(true, "error1");
                }
                if (request.get("file_name").equals(user.optString("user_image"))) {
                    store.deleteFile(PICTURES + user.getString("user_image"));
                    user.put("user_image", JSONObject.NULL);
                }
                return new StubServer.Raw("");
            }
            byte[] picture = request.files.get("file");
            if (user == null || picture == null) {
                return new StubServer.Raw("The picture was not saved.");
            }
            if (!user.isNull("user_image")) {
                store.deleteFile(PICTURES + user.getString("user_image"));
            }
            String name = request.fileNames.get("file");
            store.putFile(PICTURES + name, picture);
            user.put("user_image", name);
            return new StubServer.Raw("");
        });
    }
}
