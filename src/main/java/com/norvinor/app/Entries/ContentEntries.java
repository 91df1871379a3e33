/*
 * Holds five strings describing one content item, set by the constructor and changed through
 * setters; nothing is parsed or checked, so content_type_id stays text.
 */
package com.norvinor.app.Entries;

public class ContentEntries {

    String contentdtl_id;
    String content_title;
    String content_path;
    String content_type_id;
    String content_id;

    /**
     * content_id comes fourth and content_type_id fifth, after content_path; all five are String,
     * so a swapped pair would still compile.
     */
    public ContentEntries(String contentdtl_id, String content_title, String content_path, String content_id, String content_type_id) {
        this.contentdtl_id = contentdtl_id;
        this.content_path = content_path;
        this.content_title = content_title;
        this.content_id = content_id;
        this.content_type_id = content_type_id;
    }

    public void setContentdtl_id(String contentdtl_id) {
        this.contentdtl_id = contentdtl_id;
    }

    public String getContent_id() {
        return content_id;
    }

    /**
     * Returned as given; nothing here resolves or validates the path.
     */
    public String getContent_path() {
        return content_path;
    }

    public void setContent_path(String content_path) {
        this.content_path = content_path;
    }

    public String getContentdtl_id() {
        return contentdtl_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getContent_title() {
        return content_title;
    }

    public void setContent_title(String content_title) {
        this.content_title = content_title;
    }

    /**
     * Held as text, so a caller comparing it to a number has to parse it first.
     */
    public String getContent_type_id() {
        return content_type_id;
    }

    public void setContent_type_id(String content_type_id) {
        this.content_type_id = content_type_id;
    }
}
