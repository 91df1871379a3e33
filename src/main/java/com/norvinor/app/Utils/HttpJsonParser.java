/*
 * makeHttpRequest url-encodes the parameter map with encode and opens either a POST with a form
 * body or a GET with the query appended. It then passes the connection to read, which demands
 * status 200 and returns the body as UTF-8 text, parsed here as one JSON object.
 * makeHttpRequestImage writes its own multipart body instead, returns the raw text and lets
 * IOException reach its caller. Both methods use the same timeouts and the read helper, which
 * disconnects when done.
 */
package com.norvinor.app.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one request to the server and hands back its reply. GET carries the parameters in the
 * query string, POST as a form body. Every reply of the scripts is one JSON object; any failure
 * (network, status or parsing) gives null, so callers test the result instead of catching.
 */
public class HttpJsonParser {
    /**
     * In milliseconds, applied as both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        try {
            String query = encode(params);
            HttpURLConnection connection;
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                // getOutputStream connects, so the method, headers and timeouts must all be set
                // before this write.
                connection.getOutputStream().write(query.getBytes("UTF-8"));
            } else {
                // An empty map leaves the URL unchanged, with no bare "?"; for example {id=5}
                // turns url into url?id=5. Any method other than "POST" ends up here as a GET.
                connection = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
            }
            // The body must be a single JSON object; an array or plain text throws JSONException,
            // which the catch turns into null like any other failure.
            return new JSONObject(read(connection));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the parameters and the file at filePath as multipart/form-data (the file under the
     * field "file") and returns the raw reply body.
     */
    public String makeHttpRequestImage(String url, String method, Map<String, String> params, String filePath) throws IOException {
        // The timestamp varies the boundary from request to request; the boundary text must not
        // occur inside a field value or the file bytes.
        String boundary = "----norvinor" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            // Closing this stream ends the request body before read asks for the response code.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
                    // Values go out as UTF-8 bytes, but writeBytes keeps only the low byte of each
                    // char, so parameter names and the file name must be ASCII.
                    out.write(param.getValue().getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
                File file = new File(filePath);
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.writeBytes("\r\n--" + boundary + "--\r\n");
                out.flush();
            }
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The '&' goes only between pairs, so {a=1, b=x y} gives "a=1&b=x+y", in the map's
            // iteration order.
            if (query.length() > 0) {
                query.append('&');
            }
            // String.valueOf turns a null value into the text "null" instead of failing.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Any status but 200, including other 2xx codes, counts as an error.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Decoding only after the whole body is buffered keeps multi-byte UTF-8 characters
            // intact when they are split across reads.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
