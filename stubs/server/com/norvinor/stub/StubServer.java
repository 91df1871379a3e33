// Stand-in for the app's server: a small HTTPS server on localhost that answers the scripts the app
// calls from its own store (stubs/seed.json, kept in memory and changed by the requests) and serves
// the files under stubs/files/. It is started by the tests and the launcher, never by the app.
package com.norvinor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Answers every HTTPS request through one handler. The query string and any form or multipart body
 * are read into a Request, and the path picks a registered Script, or else a stored file. The
 * reply becomes a 404, the file bytes with a type guessed from the path, a Raw body, or a JSON
 * object whose "data" holds the script's result; an exception gives a 500 with its text. Scripts
 * run while holding the Store's lock, so one runs at a time. start builds one instance per JVM,
 * which loads the store and keystore, registers the script groups and listens on a free localhost
 * port that root reports.
 */
public final class StubServer {
    /** One script of the server: gets the request, returns the "data" object or a Raw reply. */
    public interface Script {
        Object run(Request request) throws Exception;
    }

    /** A reply sent as it is, not wrapped in {"data": ...}. */
    public static final class Raw {
        final byte[] body;
        final String type;

        public Raw(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }

        public Raw(String body) {
            this(body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    /** The parameters of a request: query string, form body or multipart fields and files. */
    public static final class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public final String method;

        Request(String method) {
            this.method = method;
        }

        public String get(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new IllegalArgumentException("missing parameter " + name);
            }
            return value;
        }

        public String opt(String name, String fallback) {
            return params.getOrDefault(name, fallback);
        }
    }

    private static StubServer instance;
    public final Store store;
    private final HttpsServer server;
    private final Map<String, Script> scripts = new HashMap<>();

    /**
     * Starts the server once per JVM (later calls return the running one) and points the app at it
     * through the system property norvinor.server. Call it before any app class reads Constants.
     */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer(new File(System.getProperty("stub.dir", "stubs")));
            System.setProperty("norvinor.server", instance.root());
        }
        return instance;
    }

    private StubServer(File dir) throws Exception {
        store = new Store(dir);
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        AccountScripts.register(this);
        SyncScripts.register(this);
        HomeScripts.register(this);
        AssessmentScripts.register(this);
        ForumScripts.register(this);
        CourseScripts.register(this);
        TrackScripts.register(this);
        ProfileScripts.register(this);
        CertificateScripts.register(this);
        CoachingScripts.register(this);
        SurveyScripts.register(this);
        server.start();
    }

    public String root() {
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Registers a script under its path below the root, e.g. "android-norvinor/auth_login.php". */
    void script(String path, Script script) {
        scripts.put("/" + path, script);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Request request = parse(exchange);
            String path = exchange.getRequestURI().getPath();
            Script script = scripts.get(path);
            Object reply;
            synchronized (store) {
                reply = script != null ? script.run(request) : store.file(path.substring(1));
            }
            if (reply == null) {
                status = 404;
                body = ("no such file: " + path).getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                body = (byte[]) reply;
                String guessed = URLConnection.guessContentTypeFromName(path);
                type = guessed != null ? guessed : "application/octet-stream";
            } else if (reply instanceof Raw) {
                body = ((Raw) reply).body;
                type = ((Raw) reply).type;
            } else {
                body = new JSONObject().put("data", reply).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod());
        decode(exchange.getRequestURI().getRawQuery(), request.params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(buffer);
        byte[] body = buffer.toByteArray();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            decode(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void decode(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
