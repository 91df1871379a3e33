/*
 * Keeps one download URL, source path and destination path in static fields, so all callers share
 * a single set and each setter overwrites the value for everyone; no instance is needed.
 */
package com.norvinor.app.Entries;

public class DownloadEntries {
    /**
     * Null until its setter runs.
     */
    static String download_url;
    static String file_src_path;
    static String file_dest_path;


    public static String getDownload_url() {
        return download_url;
    }

    public static void setDownload_url(String download_url) {
        DownloadEntries.download_url = download_url;
    }


    public static String getFile_src_path() {
        return file_src_path;
    }

    public static void setFile_src_path(String file_src_path) {
        DownloadEntries.file_src_path = file_src_path;
    }

    public static String getFile_dest_path() {
        return file_dest_path;
    }

    public static void setFile_dest_path(String file_dest_path) {
        DownloadEntries.file_dest_path = file_dest_path;
    }
}
