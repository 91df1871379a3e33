// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no registry here serves: only what the app calls, shown plainly.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Shows a PDF document plainly: its page count, then the text lines of its first page (read from
 * the page's content stream, plain or Flate-compressed). Page graphics are not rendered. A null
 * stream, or one that cannot be read, shows nothing.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s*\\[?\\s*(\\d+)\\s+(\\d+)\\s+R");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mLines = new ArrayList<>();
    private int mPageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream mStream;

        private Configurator(InputStream stream) {
            mStream = stream;
        }

        /**
         * Reads the whole stream on the calling thread and closes it, then shows the document.
         */
        public void load() {
            mLines.clear();
            mPageCount = 0;
            byte[] document = null;
            if (mStream != null) {
                try (InputStream in = mStream) {
                    document = readAll(in);
                } catch (IOException e) {
                    document = null;
                }
            }
            if (document != null) {
                show(new String(document, StandardCharsets.ISO_8859_1));
            }
            invalidate();
        }
    }

    private void show(String pdf) {
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            mPageCount++;
        }
        mLines.add(mPageCount + (mPageCount == 1 ? " page" : " pages"));
        if (!page.find(0)) {
            return;
        }
        // the dictionary of the first page object, and its (first) content stream
        int start = pdf.lastIndexOf("obj", page.start()), end = pdf.indexOf("endobj", page.end());
        Matcher contents = CONTENTS.matcher(pdf.substring(Math.max(start, 0), end < 0 ? pdf.length() : end));
        if (!contents.find()) {
            return;
        }
        Matcher object = Pattern.compile("(?<![0-9])" + contents.group(1) + "\\s+" + contents.group(2) + "\\s+obj").matcher(pdf);
        if (!object.find()) {
            return;
        }
        int streamAt = pdf.indexOf("stream", object.end()), endStream = pdf.indexOf("endstream", streamAt + 1);
        if (streamAt < 0 || endStream < 0) {
            return;
        }
        int dataAt = streamAt + 6;
        if (pdf.startsWith("\r", dataAt)) {
            dataAt++;
        }
        if (pdf.startsWith("\n", dataAt)) {
            dataAt++;
        }
        String data = pdf.substring(dataAt, endStream);
        if (pdf.substring(object.end(), streamAt).contains("/FlateDecode")) {
            data = inflate(data);
        }
        mLines.addAll(textLines(data));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The inflated data, or "" when it is not valid Flate data.
     */
    private static String inflate(String data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * The literal strings of a content stream's text operators, one line per text line: the
     * operators that move to a new line (Td, TD, T*) and the end of a text object (ET) start the
     * next one; ' and " move to a new line before showing their string.
     */
    private static List<String> textLines(String content) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        int i = 0, length = content.length(), stringStart = 0;
        while (i < length) {
            char c = content.charAt(i);
            if (c == '(') {
                stringStart = line.length();
                int depth = 1;
                for (i++; i < length && depth > 0; i++) {
                    c = content.charAt(i);
                    if (c == '\\' && i + 1 < length) {
                        char escaped = content.charAt(++i);
                        line.append(escaped == 'n' || escaped == 'r' || escaped == 't' ? ' ' : escaped);
                        continue;
                    }
                    depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                    if (depth > 0) {
                        line.append(c);
                    }
                }
            } else if (Character.isWhitespace(c) || "[]<>/{}".indexOf(c) >= 0) {
                i++;
            } else {
                int tokenStart = i;
                while (i < length && !Character.isWhitespace(content.charAt(i)) && "()[]<>/{}".indexOf(content.charAt(i)) < 0) {
                    i++;
                }
                String token = content.substring(tokenStart, i);
                if (token.matches("Td|TD|T\\*|ET")) {
                    addLine(lines, line.toString());
                    line.setLength(0);
                } else if (token.matches("'|\"")) {
                    int split = Math.min(stringStart, line.length());
                    addLine(lines, line.substring(0, split));
                    line.delete(0, split);
                }
            }
        }
        addLine(lines, line.toString());
        return lines;
    }

    private static void addLine(List<String> lines, String line) {
        if (!line.trim().isEmpty()) {
            lines.add(line.trim());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = mPaint.getFontSpacing(), y = getPaddingTop() + lineHeight;
        for (String line : mLines) {
            canvas.drawText(line, getPaddingLeft(), y, mPaint);
            y += lineHeight;
        }
    }
}
