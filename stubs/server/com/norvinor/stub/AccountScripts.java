// Part of the server stand-in: sign-in, password change and the two recovery scripts. Passwords
// arrive AES-encrypted with the key the app shares with the server; recovery messages go to the
// store's "outbox" table instead of an SMS gateway.
package com.norvinor.stub;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class AccountScripts {
    static final String SCRIPTS = "android-norvinor/";
    private static final String[] PROFILE = {"user_id", "first_name", "last_name", "login_id", "mobile_no", "email_id",
            "status", "user_image", "designation", "grade", "project", "location", "company_id", "department_id",
            "department_name", "total_completion_points", "learningpath_certificate", "login_flag"};
    private static final String[] THEME = {"company_name", "primary_color", "primary_color_opacity1",
            "primary_color_opacity2", "secondary_color", "secondary_color_opacity1"};

    private AccountScripts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.script(SCRIPTS + "auth_login.php", request -> {
            JSONObject user = store.first("users", "login_id", request.get("login_id"));
            if (user == null || !user.getString("password").equals(decrypt(request.get("password")))) {
                return reply(true, "error1");
            }
            if (!user.getString("status").equals("Active")) {
                return reply(true, "error2");
            }
            return reply(false, "success1").put("user_details", profile(store, user));
        });
        server.script(SCRIPTS + "auth_confirm_password.php", request -> {
            JSONObject user = store.first("users", "user_id", request.opt("user_id", ""));
            String password = request.opt("password", "");
            if (user == null || password.isEmpty()) {
                return reply(true, "error1");
            }
            user.put("password", decrypt(password)).put("login_flag", "1");
            return reply(false, "success1");
        });
        server.script(SCRIPTS + "auth_forgot_password.php", request -> {
            List<JSONObject> users = store.where("users", "mobile_no", request.get("mobile_no"));
            if (users.isEmpty()) {
                return reply(true, "error1");
            }
            if (users.size() > 1) {
                return reply(true, "error2");
            }
            JSONObject user = users.get(0);
            if (!user.getString("status").equals("Active")) {
                return reply(true, "error3");
            }
            String password = newPassword();
            user.put("password", password).put("login_flag", "0");
            send(store, user, "Your new Norvinor password is " + password);
            return reply(false, "success1");
        });
        server.script(SCRIPTS + "auth_forgot_username.php", request -> {
            List<JSONObject> users = store.where("users", "mobile_no", request.get("mobile_no"));
            if (users.isEmpty()) {
                return reply(true, "error1");
            }
            if (users.size() > 1) {
                return reply(true, "error3");
            }
            JSONObject user = users.get(0);
            if (!user.getString("status").equals("Active")) {
                return reply(true, "error2");
            }
            send(store, user, "Your Norvinor login id is " + user.getString("login_id"));
            return reply(false, "success1");
        });
    }

    /** The profile and company theme of a user, as sign-in and sync send them. */
    static JSONObject profile(Store store, JSONObject user) throws Exception {
        JSONObject profile = new JSONObject();
        for (String field : PROFILE) {
            profile.put(field, user.opt(field));
        }
        JSONObject company = store.first("companies", "company_id", user.getString("company_id"));
        for (String field : THEME) {
            profile.put(field, company.opt(field));
        }
        return profile;
    }

    static JSONObject reply(boolean error, String message) throws Exception {
        return new JSONObject().put("error", error).put("message", message);
    }

    private static void send(Store store, JSONObject user, String text) throws Exception {
        store.insert("outbox", new JSONObject().put("mobile_no", user.getString("mobile_no")).put("text", text));
    }

    private static String newPassword() {
        SecureRandom random = new SecureRandom();
        return "Nv" + (100000 + random.nextInt(900000)) + "x";
    }

    /** Undoes AESCrypt: AES/CBC/PKCS5Padding over the hex text, with the shared key and IV. */
    static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("N0rv1n0rL34rn1ng".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("n0rv1n0r1v3ct0r5".getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
