// Part of the server stand-in: the certificates. get_display_view_certificate.php gives the grade a
// completed offering's score reaches and its badge; temp.php and learningApp.php make the
// certificate of such an offering or of a completed learning path as a one-page PDF naming the
// user, the course or path and the grade or scores; get_learning_path_certificate_1.php lists the
// user's learning paths with the standing of each of their courses and assessments.
package com.norvinor.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CertificateScripts {
    private static final String TEMPLATES = "certificate/template/";

    private CertificateScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(AccountScripts.SCRIPTS + "get_display_view_certificate.php", request -> {
            String offering = request.get("offering_id");
            JSONObject grade = grade(store, offering, request.get("user_id"));
            if (grade == null) {
                return new JSONObject().put("template_id", "");
            }
            JSONObject certificate = store.first("offering_certificate", "offering_id", offering);
            JSONObject badge = store.first("badge", "badge_id", certificate.getString("badge_id"));
            JSONObject detail = new JSONObject().put("cut_off", grade.getString("cut_off")).put("grade", grade.getString("grade"))
                    .put("template_id", certificate.getString("template_id")).put("badge_id", certificate.getString("badge_id"))
                    .put("grade_type", grade.getString("grade_type"));
            for (String file : new String[]{"gold_file", "silver_file", "bronze_file"}) {
                detail.put(file, badge == null ? "" : badge.getString(file));
            }
            return new JSONObject().put("template_id", certificate.getString("template_id"))
                    .put("certificate_det", new JSONArray().put(detail));
        });
        server.script(TEMPLATES + "temp.php", request -> {
            String offering = request.get("id"), uid = request.get("uid");
            JSONObject grade = grade(store, offering, uid);
            if (grade == null || store.first("offering_certificate", "offering_id", offering).getString("template_id").equals("0")) {
                return null;
            }
            JSONObject assignment = store.first("course_assignment", "offering_id", offering, "user_id", uid);
            return new StubServer.Raw(pdf(name(store, uid), "has completed the course",
                    store.first("course_offering", "offering_id", offering).getString("course_name"),
                    "with grade " + grade.getString("grade") + " (score " + assignment.getString("score") + "%)"), "application/pdf");
        });
        server.script(AccountScripts.SCRIPTS + "get_learning_path_certificate_1.php", request -> {
            String uid = request.get("user_id");
            JSONArray certificates = new JSONArray();
            for (JSONObject path : store.where("learning_path", "user_id", uid, "status", "Active")) {
                String id = path.getString("learning_path_id");
                boolean completed = store.first("learning_path_user_completed", "learning_path_id", id, "user_id", uid) != null;
                List<JSONObject> members = store.where("learning_path_assignment", "learning_path_id", id);
                members.sort(Comparator.comparingInt(member -> member.optInt("learning_seq_no")));
                StringBuilder names = new StringBuilder();
                for (JSONObject member : members) {
                    names.append(memberName(store, member)).append(" (").append(completed ? "Completed" : standing(store, member, uid))
                            .append(") <br/><br/>");
                }
                String view = !completed ? "" : store.first("learning_path_certificate", "learning_path_id", id) == null ? "---" : "View";
                certificates.put(new JSONObject().put("learning_path_name", path.getString("learning_path_name"))
                        .put("learning_path_id", id).put("course_name", names.toString()).put("view", view));
            }
            return new JSONObject().put("error", false).put("certificate", certificates)
                    .put("designation_name", store.first("users", "user_id", uid).get("designation"));
        });
        server.script(TEMPLATES + "learningApp.php", request -> {
            String id = request.get("id"), uid = request.get("uid");
            JSONObject path = store.first("learning_path", "learning_path_id", id, "user_id", uid);
            if (path == null || store.first("learning_path_user_completed", "learning_path_id", id, "user_id", uid) == null
                    || store.first("learning_path_certificate", "learning_path_id", id) == null) {
                return null;
            }
            List<String> lines = new ArrayList<>(List.of(name(store, uid), "has completed the learning path", path.getString("learning_path_name")));
            for (JSONObject member : store.where("learning_path_user", "learning_path_id", id, "user_id", uid)) {
                JSONObject assignment = store.first("course_assignment", "offering_id", member.getString("offering_id"), "user_id", uid);
                lines.add(memberName(store, member) + ": score " + (assignment == null ? "-" : assignment.optString("score")) + "%");
            }
            return new StubServer.Raw(pdf(lines.toArray(new String[0])), "application/pdf");
        });
    }

    /**
     * The grade row the user's score reaches in an offering the user completed and that gives a
     * certificate (the one with the highest cut-off at or below the score), or null.
     */
    private static JSONObject grade(Store store, String offering, String uid) throws Exception {
        JSONObject assignment = store.first("course_assignment", "offering_id", offering, "user_id", uid);
        if (assignment == null || !assignment.optString("result").equals("complete")
                || store.first("offering_certificate", "offering_id", offering) == null) {
            return null;
        }
        int score = Integer.parseInt(assignment.getString("score"));
        JSONObject reached = null;
        for (JSONObject grade : store.where("certificate_grade", "offering_id", offering)) {
            if (grade.getInt("cut_off") <= score && (reached == null || grade.getInt("cut_off") > reached.getInt("cut_off"))) {
                reached = grade;
            }
        }
        return reached;
    }

    private static String name(Store store, String uid) throws Exception {
        JSONObject user = store.first("users", "user_id", uid);
        return user.getString("first_name") + " " + user.getString("last_name");
    }

    /** The course ("c") or assessment ("a") a learning-path row names. */
    private static String memberName(Store store, JSONObject member) throws Exception {
        return member.getString("assignment_type").equals("c")
                ? store.first("course", "course_id", member.getString("ca_id")).getString("course_name")
                : store.first("assessment", "assessment_id", member.getString("ca_id")).getString("assessment_name");
    }

    /** The user's standing in a course or assessment of a learning path not yet completed. */
    private static String standing(Store store, JSONObject member, String uid) throws Exception {
        boolean course = member.getString("assignment_type").equals("c");
        boolean assigned = false;
        for (JSONObject offering : store.where("course_offering", course ? "course_id" : "final_assmt_id", member.getString("ca_id"))) {
            if (course != offering.isNull("offering_type")) {
                continue;
            }
            JSONObject assignment = store.first("course_assignment", "offering_id", offering.getString("offering_id"), "user_id", uid);
            if (assignment != null && assignment.optString("result").equals("complete")) {
                return "Completed";
            }
            assigned |= assignment != null;
        }
        return assigned ? "Incomplete" : member.getString("learning_dependency").equals("Y") ? "Not-assigned due to dependency" : "Not-assigned";
    }

    /** A valid one-page PDF document whose page shows the lines of text, one under the other. */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 760 Td");
        for (int i = 0; i < lines.length; i++) {
            String literal = lines[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append(i == 0 ? " (" : " 0 -28 Td (").append(literal).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
