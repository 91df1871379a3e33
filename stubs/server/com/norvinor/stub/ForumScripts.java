// Part of the server stand-in: the discussion forum. Topics and replies are kept per company in the
// store's discussion_topic and discussion_reply tables, each user's reports in
// discussion_topic_abuse and discussion_reply_abuse. Lists mark the asking user's own posts
// ("reply"/"user" "0") and the posts that user has reported ("spam"/"reply_spam" "1").
// Update and delete requests carry no user id: the stand-in takes them as coming from the user the
// device last named in a forum request (the app loads the list or the thread, with user_id, before
// it offers Edit or Delete) and refuses them for a post of anyone else.
package com.norvinor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class ForumScripts {
    private static final int PAGE = 5;

    private ForumScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        String[] asker = {""};
        server.script(AccountScripts.SCRIPTS + "get_discussions.php", request -> {
            JSONObject user = asker(store, request, asker);
            if (user == null) {
                return AccountScripts.reply(true, "error1");
            }
            List<JSONObject> topics = store.where("discussion_topic", "company_id", user.getString("company_id"));
            topics.sort(Comparator.comparing((JSONObject topic) -> topic.optString("last_updated_ts")).reversed());
            JSONArray discussions = new JSONArray();
            for (JSONObject topic : topics) {
                discussions.put(author(store, topic).put("reply", flag(!mine(topic, asker)))
                        .put("spam", flag(reported(store, "discussion_topic_abuse", "topic_id", topic, asker))));
            }
            return AccountScripts.reply(false, "success1").put("discussions", discussions);
        });
        server.script(AccountScripts.SCRIPTS + "get_discussion_topic.php", request -> {
            asker(store, request, asker);
            List<JSONObject> assignments = store.where("course_assignment", "user_id", asker[0]);
            TreeSet<String> names = new TreeSet<>(SyncScripts.values(SyncScripts.in(store, "course_offering", "offering_id",
                    SyncScripts.values(assignments, "offering_id")), "course_name"));
            JSONArray topics = new JSONArray();
            for (String name : names) {
                topics.put(new JSONObject().put("course_name", name));
            }
            return AccountScripts.reply(false, "success1").put("topics", topics);
        });
        server.script(AccountScripts.SCRIPTS + "put_question.php", request -> {
            JSONObject user = asker(store, request, asker);
            if (user == null) {
                return AccountScripts.reply(true, "error1");
            }
            store.insert("discussion_topic", new JSONObject().put("topic_id", store.nextId("discussion_topic", "topic_id"))
                    .put("company_id", user.getString("company_id")).put("user_id", asker[0])
                    .put("topic_name", request.get("topic_name")).put("topic_title", request.get("topic_title"))
                    .put("topic_desc", request.get("topic_desc")).put("last_updated_ts", Store.now()));
            return AccountScripts.reply(false, "success1");
        });
        server.script(AccountScripts.SCRIPTS + "update_question.php",
                request -> edit(store, "discussion_topic", "topic_id", request, asker, "topic_name", "topic_title", "topic_desc"));
        server.script(AccountScripts.SCRIPTS + "delete_question.php", request -> {
            JSONObject topic = store.first("discussion_topic", "topic_id", request.get("topic_id"), "user_id", asker[0]);
            if (topic == null) {
                return AccountScripts.reply(true, "error1");
            }
            for (JSONObject reply : store.where("discussion_reply", "topic_id", topic.getString("topic_id"))) {
                deleteReply(store, reply);
            }
            deleteAll(store, "discussion_topic_abuse", "topic_id", topic.getString("topic_id"));
            store.delete("discussion_topic", topic);
            return AccountScripts.reply(false, "success1");
        });
        server.script(AccountScripts.SCRIPTS + "abuse_unabuse_question.php", request -> {
            asker(store, request, asker);
            return report(store, "discussion_topic_abuse", "topic_id",
                    store.first("discussion_topic", "topic_id", request.get("topic_id")), request.get("is_abusive"), asker);
        });
        server.script(AccountScripts.SCRIPTS + "get_discussion_replies.php", request -> {
            JSONObject topic = topic(store, request, asker);
            if (topic == null) {
                return AccountScripts.reply(true, "error1");
            }
            JSONArray replies = new JSONArray();
            for (JSONObject reply : store.where("discussion_reply", "topic_id", topic.getString("topic_id"))) {
                replies.put(author(store, reply).put("user", flag(!mine(reply, asker)))
                        .put("reply_spam", flag(reported(store, "discussion_reply_abuse", "response_id", reply, asker))));
            }
            return AccountScripts.reply(false, "success1").put("discussion_topic", new JSONArray().put(author(store, topic)))
                    .put("discussions", replies);
        });
        server.script(AccountScripts.SCRIPTS + "put_question_reply.php", request -> {
            JSONObject topic = topic(store, request, asker);
            if (topic == null) {
                return AccountScripts.reply(true, "error1");
            }
            store.insert("discussion_reply", new JSONObject().put("response_id", store.nextId("discussion_reply", "response_id"))
                    .put("topic_id", topic.getString("topic_id")).put("user_id", asker[0])
                    .put("response_desc", request.get("response_desc")).put("last_updated_ts", Store.now()));
            return AccountScripts.reply(false, "success1");
        });
        server.script(AccountScripts.SCRIPTS + "update_question_reply.php",
                request -> edit(store, "discussion_reply", "response_id", request, asker, "response_desc"));
        server.script(AccountScripts.SCRIPTS + "delete_question_reply.php", request -> {
            JSONObject reply = store.first("discussion_reply", "response_id", request.get("response_id"), "user_id", asker[0]);
            if (reply == null) {
                return AccountScripts.reply(true, "error1");
            }
            deleteReply(store, reply);
            return AccountScripts.reply(false, "success1");
        });
        server.script(AccountScripts.SCRIPTS + "abuse_unabuse_question_reply.php", request -> {
            asker(store, request, asker);
            return report(store, "discussion_reply_abuse", "response_id", store.first("discussion_reply",
                    "response_id", request.get("response_id"), "topic_id", request.get("topic_id")), request.get("is_abusive"), asker);
        });
        server.script(AccountScripts.SCRIPTS + "search_discussion.php", request -> {
            JSONObject user = asker(store, request, asker);
            if (user == null) {
                return AccountScripts.reply(true, "error1");
            }
            String text = request.get("s").toLowerCase(Locale.ROOT);
            List<JSONObject> topics = store.where("discussion_topic", "company_id", user.getString("company_id"));
            topics.sort(Comparator.comparingLong((JSONObject topic) -> topic.optLong("topic_id")).reversed());
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject topic : topics) {
                String id = topic.getString("topic_id");
                for (String field : new String[] {"topic_title", "topic_desc"}) {
                    if (topic.getString(field).toLowerCase(Locale.ROOT).contains(text)) {
                        hits.add(new JSONObject().put("topic_id", id).put("type", "Question").put("desc", topic.getString(field)));
                        break;
                    }
                }
                for (JSONObject reply : store.where("discussion_reply", "topic_id", id)) {
                    if (reply.getString("response_desc").toLowerCase(Locale.ROOT).contains(text)) {
                        hits.add(new JSONObject().put("topic_id", id).put("type", "Reply").put("desc", reply.getString("response_desc")));
                    }
                }
            }
            int start = Integer.parseInt(request.get("start_limit"));
            JSONArray page = new JSONArray();
            for (int i = start; i < Math.min(start + PAGE, hits.size()); i++) {
                page.put(hits.get(i));
            }
            return AccountScripts.reply(false, "success1").put("search_result", page);
        });
    }

    /** Remembers the user the request names as the one asking and returns that user's row, or null. */
    private static JSONObject asker(Store store, StubServer.Request request, String[] asker) {
        asker[0] = request.get("user_id");
        return store.first("users", "user_id", asker[0]);
    }

    /** The topic the request names if it belongs to the asking user's company, or null. */
    private static JSONObject topic(Store store, StubServer.Request request, String[] asker) throws Exception {
        JSONObject user = asker(store, request, asker);
        return user == null ? null
                : store.first("discussion_topic", "topic_id", request.get("topic_id"), "company_id", user.getString("company_id"));
    }

    /** A copy of the post with its author's name and picture. */
    private static JSONObject author(Store store, JSONObject post) throws Exception {
        JSONObject user = store.first("users", "user_id", post.getString("user_id"));
        return SyncScripts.copy(post, "company_id").put("user_name", user.getString("first_name") + " " + user.getString("last_name"))
                .put("user_image", user.isNull("user_image") ? "" : user.getString("user_image"));
    }

    private static boolean mine(JSONObject post, String[] asker) {
        return post.optString("user_id").equals(asker[0]);
    }

    private static boolean reported(Store store, String table, String field, JSONObject post, String[] asker) {
        return store.first(table, field, post.optString(field), "user_id", asker[0]) != null;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** Changes the named fields of the asker's own post, named by its id field; a post of anyone else is refused. */
    private static JSONObject edit(Store store, String table, String id, StubServer.Request request, String[] asker,
            String... fields) throws Exception {
        JSONObject post = store.first(table, id, request.get(id), "user_id", asker[0]);
        if (post == null) {
            return AccountScripts.reply(true, "error1");
        }
        for (String field : fields) {
            post.put(field, request.get(field));
        }
        post.put("last_updated_ts", Store.now());
        return AccountScripts.reply(false, "success1");
    }

    /** Files (is_abusive "1") or withdraws ("0") the asker's report on a post of someone else. */
    private static JSONObject report(Store store, String table, String field, JSONObject post, String abusive, String[] asker)
            throws Exception {
        JSONObject report = post == null ? null : store.first(table, field, post.getString(field), "user_id", asker[0]);
        if (abusive.equals("1")) {
            if (post == null || report != null || mine(post, asker)) {
                return AccountScripts.reply(true, "error1");
            }
            store.insert(table, new JSONObject().put(field, post.getString(field)).put("user_id", asker[0]));
            return AccountScripts.reply(false, "success1");
        }
        if (report == null) {
            return AccountScripts.reply(true, "error2");
        }
        store.delete(table, report);
        return AccountScripts.reply(false, "success2");
    }

    private static void deleteReply(Store store, JSONObject reply) throws Exception {
        deleteAll(store, "discussion_reply_abuse", "response_id", reply.getString("response_id"));
        store.delete("discussion_reply", reply);
    }

    private static void deleteAll(Store store, String table, String field, String value) throws Exception {
        for (JSONObject row : store.where(table, field, value)) {
            store.delete(table, row);
        }
    }
}
