/*
 * Serves the app's HTTPS and HTTP requests from an in-memory store inside the test JVM. The tests
 * use its public methods to reset the store, read OTPs and survey records, and seed cards and
 * versions. Each public method goes through call(), which registers one Local with the platform
 * MBean server, so copies of this class in other class loaders share one server and one store.
 * read() parses each request into a Req, route() picks a handler by host and path while holding
 * LOCK, and exchange() writes the resulting Resp.
 */
package com.evvotra.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app maker's HTTPS backend, which cannot be had: the website and its start-up
 * calls (map_key.php, app_version.php, primer_card.php), the civic complaints API (users, OTPs,
 * complaints, categories, comments, vote-ups, status changes, uploads, notifications, follows),
 * the volunteering-events service, the announcements and ER events, and the ward-quality survey
 * service. It also stands in for the outside web services the app calls by URL: Google Places
 * autocomplete, Directions and static maps, and the Facebook Graph "me" call.
 *
 * A JDK HttpsServer on 127.0.0.1:443 (and a plain HttpServer on 127.0.0.1:80 for the one http URL,
 * the static map) with one in-memory store. Every answer is computed from what was stored; only
 * what the app cannot create itself is seeded (cities and wards, complaint and event categories,
 * roads with their segments and landmarks, published announcements and ER events, the app config).
 * The app's JVM reaches it through settings, not code: -Djdk.net.hosts.file (every host the code
 * names mapped to 127.0.0.1) and -Djavax.net.ssl.trustStore (a certificate naming those hosts),
 * both written by build/backend-settings.sh into target/backend, where the server also finds its
 * keystore.p12.
 *
 * One server per JVM: Robolectric loads test classes again in each sandbox class loader, so the
 * public methods here reach the first copy of this class through the platform MBean server.
 */
public final class Backend {

    static final Object LOCK = new Object();
    static Store db = new Store();
    private static HttpsServer https;
    private static HttpServer http;

    private Backend() {
    }

    /** Starts the server once per JVM (daemon threads); later calls, from any class loader, do nothing. */
    public static void start() {
        call("start");
    }

    /** Forgets everything stored and seeds afresh. */
    public static void reset() {
        call("reset");
    }

    /** The last OTP sent to a login id (mobile number or email), as the SMS gateway delivered it; null if none. */
    public static String lastOtp(String loginId) {
        return (String) call("lastOtp", loginId);
    }

    /** Publishes a new release of the app: app_version.php announces its version code. */
    public static void publishVersion(String versionCode) {
        call("publishVersion", versionCode);
    }

    /** A Facebook account that the Graph "me" call answers for the given access token. */
    public static void facebookUser(String accessToken, String name, String email) {
        call("facebookUser", accessToken, name, email);
    }

    /** What the survey service stored, one line a record (see Survey.records). */
    public static String surveyRecords() {
        return (String) call("surveyRecords");
    }

    /** A primer card of the app's config (primer_card.php), as the maker's site publishes it. */
    public static void primerCard(String title, String imageUrl, String redirectUrl) {
        call("primerCard", title, imageUrl, redirectUrl);
    }

    /** A promotion card that heads the first page of every home feed (action: post_complaint, update_profile or a URL). */
    public static void promoCard(String action, String imageUrl) {
        call("promoCard", action, imageUrl);
    }

    /** The operations that the first copy of this class in the JVM offers to every class loader. */
    public interface Control {
        void start() throws Exception;

        void reset();

        String lastOtp(String loginId);

        void publishVersion(String versionCode);

        void facebookUser(String accessToken, String name, String email);

        String surveyRecords();

        void primerCard(String title, String imageUrl, String redirectUrl);

        void promoCard(String action, String imageUrl);
    }

    private static final class Local implements Control {
        @Override
        public void start() throws Exception {
            synchronized (Backend.class) {
                if (https == null) open();
            }
        }

        @Override
        public void reset() {
            synchronized (LOCK) {
                db = new Store();
            }
        }

        @Override
        public String lastOtp(String loginId) {
            synchronized (LOCK) {
                return db.outbox.get(loginId);
            }
        }

        @Override
        public void publishVersion(String versionCode) {
            synchronized (LOCK) {
                db.publishedVersion = Integer.parseInt(versionCode);
            }
        }

        @Override
        public void facebookUser(String accessToken, String name, String email) {
            synchronized (LOCK) {
                db.facebookAccount(accessToken, name, email);
            }
        }

        @Override
        public String surveyRecords() {
            synchronized (LOCK) {
                return Survey.records();
            }
        }

        @Override
        public void primerCard(String title, String imageUrl, String redirectUrl) {
            synchronized (LOCK) {
                db.primerCards.add(Json.obj("title", title, "imageURL", imageUrl, "redirectUrl", redirectUrl,
                        "showTitle", true, "imageHeight", 120, "textColor", "#212121"));
            }
        }

        @Override
        public void promoCard(String action, String imageUrl) {
            synchronized (LOCK) {
                db.promoCards.add(Json.obj("feed", Json.obj("module_id", "10", "feed_type", "10", "description", action),
                        "action", action, "image", imageUrl));
            }
        }
    }

    /**
     * Runs an operation on the JVM's one copy: the first copy of this class to get here registers
     * its Control with the platform MBean server, which every class loader shares.
     */
    private static Object call(String operation, String... args) {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        String[] signature = new String[args.length];
        Arrays.fill(signature, String.class.getName());
        try {
            ObjectName name = new ObjectName("com.evvotra.backend:type=Backend");
            synchronized (server) {
                if (!server.isRegistered(name)) server.registerMBean(new StandardMBean(new Local(), Control.class), name);
            }
            return server.invoke(name, operation, args, signature);
        } catch (MBeanException | RuntimeMBeanException e) {
            throw new IllegalStateException("backend stand-in: " + operation, e.getCause());
        } catch (JMException e) {
            throw new IllegalStateException("backend stand-in: " + operation, e);
        }
    }

    /** Opens the servers from a daemon thread: their dispatcher threads take its daemon flag. */
    private static void open() throws Exception {
        final Exception[] failure = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                listen();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        t.join();
        if (failure[0] != null) throw failure[0];
    }

    private static void listen() throws Exception {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        File dir = trustStore != null ? new File(trustStore).getAbsoluteFile().getParentFile() : new File("target/backend");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Listens where the hosts setting points the app's host names (127.0.0.1 unless BACKEND_IP says otherwise).
        InetAddress address = InetAddress.getByName("www.civic-app.example");
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address, 443), 64);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", Backend::exchange);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        HttpServer p = HttpServer.create(new InetSocketAddress(address, 80), 64);
        p.createContext("/", Backend::exchange);
        p.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        p.start();
        https = s;
        http = p;
    }

    // ------------------------------------------------------------------------------------------
    // Requests and answers

    static final class Part {
        String name, filename, type;
        byte[] bytes;
    }

    static final class Req {
        String method, host, path;
        String scheme;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        Map<String, List<String>> headers;
        Object json;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The first of the given params that is not blank, or "". */
        String first(String... keys) {
            for (String k : keys) if (!p(k).trim().isEmpty()) return p(k).trim();
            return "";
        }

        /** Values of name[0], name[1], ... in index order. */
        List<String> indexed(String name) {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 100; i++) if (has(name + "[" + i + "]")) out.add(p(name + "[" + i + "]"));
            return out;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page").trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /** The base URL under which this request's host serves files. */
        String base() {
            return scheme + "://" + host;
        }
    }

    static final class Resp {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        String location;
    }

    static Resp json(int status, Object body) {
        Resp r = new Resp();
        r.status = status;
        r.body = Json.write(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** The backend's envelope, sent with the same HTTP status as its httpCode. */
    static Resp env(int code, String message, Object data) {
        return env(code, code, message, data);
    }

    static Resp env(int status, int code, String message, Object data) {
        Map<String, Object> m = Json.obj("success", code < 400, "httpCode", code, "message", message);
        if (data != null) m.put("data", data);
        return json(status, m);
    }

    /** The envelope with more fields at its top level (answers read without a "data" wrapper). */
    static Resp top(int code, String message, Map<String, Object> fields) {
        Map<String, Object> m = Json.obj("success", code < 400, "httpCode", code, "message", message);
        m.putAll(fields);
        return json(code, m);
    }

    static Resp bytes(int status, String type, byte[] body) {
        Resp r = new Resp();
        r.status = status;
        r.type = type;
        r.body = body;
        return r;
    }

    static Resp notFound(String what) {
        return env(404, what + " not found", null);
    }

    private static void exchange(HttpExchange x) {
        Resp out;
        try {
            Req r = read(x);
            synchronized (LOCK) {
                out = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = env(500, "Server error: " + e, null);
        }
        try {
            x.getResponseHeaders().set("Content-Type", out.type);
            if (out.location != null) x.getResponseHeaders().set("Location", out.location);
            x.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            if (out.body.length > 0) try (OutputStream os = x.getResponseBody()) {
                os.write(out.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private static Resp route(Req r) {
        String h = r.host;
        if (h.equals("maps.googleapis.com") || h.equals("maps.google.com")) return Web.google(r);
        if (h.equals("graph.facebook.com")) return Web.facebook(r);
        if (r.path.startsWith("uploads/")) return Web.upload(r);
        if (h.startsWith("www.")) return Web.site(r);
        if (r.path.startsWith("api/v1/")) return Civic.route(r, r.path.substring("api/v1/".length()));
        Resp s = Survey.route(r);
        if (s != null) return s;
        String tail = strip(r.path);
        if (h.startsWith("events.") || r.path.startsWith("icmyc/")) return Events.route(r, tail);
        return Web.er(r, tail);
    }

    private static String strip(String path) {
        String[] prefixes = {"api/er/v1/", "api/", "rest/", "portal/", "app/", "icmyc/"};
        for (boolean again = true; again; ) {
            again = false;
            for (String p : prefixes) {
                if (path.startsWith(p) || path.equals(p.substring(0, p.length() - 1))) {
                    path = path.length() > p.length() ? path.substring(p.length()) : "";
                    again = true;
                }
            }
        }
        return path;
    }

    private static Req read(HttpExchange x) throws Exception {
        Req r = new Req();
        r.method = x.getRequestMethod().toUpperCase();
        String override = x.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) r.method = override.toUpperCase();
        r.headers = x.getRequestHeaders();
        r.scheme = x instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        String host = x.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        String path = x.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        form(x.getRequestURI().getRawQuery(), r.query);
        r.params.putAll(r.query);

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = x.getRequestBody()) {
            in.transferTo(buf);
        }
        byte[] body = buf.toByteArray();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (text.startsWith("{") || text.startsWith("[")) {
            r.json = Json.parse(text);
            if (r.json instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) r.json).entrySet()) {
                Object v = e.getValue();
                r.params.put((String) e.getKey(), v == null ? "" : v instanceof String ? (String) v : Json.write(v));
            }
        } else if (!text.isEmpty()) {
            form(text, r.params);
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delimiter, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "[;\\s]name=\"([^\"]*)\"");
            String filename = attribute(head, "filename=\"([^\"]*)\"");
            if (filename == null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.filename = filename;
                String type = attribute(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                part.type = type == null ? "application/octet-stream" : type.trim();
                part.bytes = content;
                r.files.add(part);
            }
            pos = next;
        }
    }

    private static String attribute(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
