/*
 * Holds one reply as nine strings: its own id, a topic_id, the author's id, name and image, the
 * reply text, a last-updated timestamp, and two more values, user and reply_spam. All are set by
 * the constructor and kept as text.
 */
package com.norvinor.app.Entries;

public class DiscussionReplyEntries {
    String user_id, user_name, topic_id, response_id, response_desc, user, last_updated_ts, reply_spam;
    String user_image;


    /**
     * Argument order is response_id, topic_id, user_id, user_name, user_image, response_desc,
     * last_updated_ts, user, reply_spam; every parameter is String, so callers must keep this
     * order.
     */
    public DiscussionReplyEntries(String response_id, String topic_id, String user_id, String user_name, String user_image,
                                  String response_desc, String last_updated_ts, String user, String reply_spam) {
        this.response_id = response_id;
        this.topic_id = topic_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.response_desc = response_desc;
        this.last_updated_ts = last_updated_ts;
        this.user = user;
        this.reply_spam = reply_spam;
    }

    public String getResponse_id() {
        return response_id;
    }

    public void setResponse_id(String response_id) {
        this.response_id = response_id;
    }

    /**
     * Stored as given; nothing here checks it against a DiscussionForumEntries object.
     */
    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getResponse_desc() {
        return response_desc;
    }

    public void setResponse_desc(String response_desc) {
        this.response_desc = response_desc;
    }

    public String getLast_updated_ts() {
        return last_updated_ts;
    }

    public void setLast_updated_ts(String last_updated_ts) {
        this.last_updated_ts = last_updated_ts;
    }


    /**
     * user is held apart from user_id and user_name, and nothing here relates the three.
     */
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getReply_spam() {
        return reply_spam;
    }

    public void setReply_spam(String reply_spam) {
        this.reply_spam = reply_spam;
    }
}
