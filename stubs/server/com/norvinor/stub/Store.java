// Part of the server stand-in: its data, loaded from stubs/seed.json (one array of rows per table)
// and the files under stubs/files/, kept in memory and changed by the scripts. Dates in the seed
// are written relative to the day it is loaded: {today+10} is a yyyy-MM-dd date, {now-2} a
// yyyy-MM-dd HH:mm:ss time, so offerings stay current whenever the data is loaded.
package com.norvinor.stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    private final File dir;
    private JSONObject tables;
    private final Map<String, byte[]> files = new HashMap<>();

    Store(File dir) throws Exception {
        this.dir = dir;
        reset();
    }

    /** Throws away every change and reloads the seed data and files. */
    public synchronized void reset() throws Exception {
        String seed = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), "UTF-8");
        Matcher date = Pattern.compile("\\{(today|now)([+-]\\d+)?\\}").matcher(seed);
        StringBuffer expanded = new StringBuffer();
        while (date.find()) {
            LocalDateTime when = LocalDateTime.now().plusDays(date.group(2) == null ? 0 : Integer.parseInt(date.group(2)));
            date.appendReplacement(expanded, date.group(1).equals("today") ? date(when) : time(when));
        }
        tables = new JSONObject(date.appendTail(expanded).toString());
        files.clear();
        Path root = new File(dir, "files").toPath();
        if (Files.isDirectory(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    files.put(root.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
                }
            }
        }
    }

    public static String date(LocalDateTime when) {
        return when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    /** The current time as the scripts stamp rows. */
    public static String now() {
        return time(LocalDateTime.now());
    }

    public static String time(LocalDateTime when) {
        return when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The rows of a table, as live objects: changing one changes the store. */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = tables.optJSONArray(table);
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    /** The rows whose fields equal the given name/value pairs. */
    public synchronized List<JSONObject> where(String table, String... namesAndValues) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < namesAndValues.length; i += 2) {
                match &= namesAndValues[i + 1].equals(row.optString(namesAndValues[i], null));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row matching, or null. */
    public synchronized JSONObject first(String table, String... namesAndValues) {
        List<JSONObject> found = where(table, namesAndValues);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        if (!tables.has(table)) {
            tables.put(table, new JSONArray());
        }
        tables.getJSONArray(table).put(row);
        return row;
    }

    public synchronized void delete(String table, JSONObject row) throws JSONException {
        JSONArray array = tables.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    /** One more than the largest numeric value of the field in the table. */
    public synchronized String nextId(String table, String field) {
        long max = 0;
        for (JSONObject row : rows(table)) {
            max = Math.max(max, row.optLong(field));
        }
        return String.valueOf(max + 1);
    }

    /** A file served by path below the root, e.g. "admin/files_badge/gold.png", or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public synchronized boolean deleteFile(String path) {
        return files.remove(path) != null;
    }
}
