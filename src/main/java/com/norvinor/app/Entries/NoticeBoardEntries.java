package com.norvinor.app.Entries;

/**
 * One row of the notice board. notice_date is the formatted end date, or "" when it repeats the
 * row above; an empty or "null" view_ts marks an unread notice.
 */
public class NoticeBoardEntries {
    String notice_id, notice_title, notice_desc, group_name, notice_date, view_ts;

    public NoticeBoardEntries(String notice_id, String notice_title, String notice_desc, String group_name, String notice_date, String view_ts) {
        this.notice_id = notice_id;
        this.notice_title = notice_title;
        this.notice_desc = notice_desc;
        this.group_name = group_name;
        this.notice_date = notice_date;
        this.view_ts = view_ts;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_desc() {
        return notice_desc;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getNotice_date() {
        return notice_date;
    }

    public String getView_ts() {
        return view_ts;
    }
}
