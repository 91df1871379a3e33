/*
 * Keeps one notice's subject, description and expiry date in static fields, so a single notice is
 * shared by all callers and each setter replaces it for everyone; the expiry date is kept as text
 * and is never checked here.
 */
package com.norvinor.app.Entries;

public class NoticeEntries {
    static String notice_subject, notice_desc, expiry_date;


    public static String getNotice_subject() {
        return notice_subject;
    }

    public static void setNotice_subject(String notice_subject) {
        NoticeEntries.notice_subject = notice_subject;
    }

    public static String getNotice_desc() {
        return notice_desc;
    }

    public static void setNotice_desc(String notice_desc) {
        NoticeEntries.notice_desc = notice_desc;
    }

    public static String getExpiry_date() {
        return expiry_date;
    }

    public static void setExpiry_date(String expiry_date) {
        NoticeEntries.expiry_date = expiry_date;
    }
}
