/*
 * Holds one forum topic as ten strings: the author's id, name and image, the topic's text fields,
 * a last-updated timestamp, and reply and spam values. All are set by the constructor and can be
 * replaced by setters, and nothing is parsed, so the timestamp and the reply and spam values stay
 * text.
 */
package com.norvinor.app.Entries;

public class DiscussionForumEntries {
    String user_id, user_name, topic_id, topic_desc, topic_title, topic_name, last_updated_ts, reply, spam;
    String user_image;


    /**
     * Arguments start with topic_id, then user_id, user_name and user_image, then topic_name,
     * topic_title, topic_desc, last_updated_ts, reply and spam; all are String, so swapped
     * arguments would compile.
     */
    public DiscussionForumEntries(String topic_id, String user_id, String user_name, String user_image, String topic_name,
                                  String topic_title, String topic_desc, String last_updated_ts, String reply, String spam) {
        this.topic_id = topic_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.topic_name = topic_name;
        this.topic_title = topic_title;
        this.topic_desc = topic_desc;
        this.last_updated_ts = last_updated_ts;
        this.reply = reply;
        this.spam = spam;
    }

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

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getTopic_desc() {
        return topic_desc;
    }

    public void setTopic_desc(String topic_desc) {
        this.topic_desc = topic_desc;
    }


    public String getTopic_title() {
        return topic_title;
    }

    /**
     * Returned as text; sorting on it as a string follows time order only if every value uses the
     * same fixed-width format.
     */
    public String getLast_updated_ts() {
        return last_updated_ts;
    }

    public void setLast_updated_ts(String last_updated_ts) {
        this.last_updated_ts = last_updated_ts;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    /**
     * Held as text; deciding whether a topic counts as spam is up to the caller.
     */
    public String getSpam() {
        return spam;
    }

    public void setSpam(String spam) {
        this.spam = spam;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }
}
