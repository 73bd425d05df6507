// Stand-in for the app's web backend, which is not in the repo; JDK only, Java 8 source level.
package com.calrovan.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the endpoints named in com.calrovan.warmline.helper.URLs on localhost. Users come from
 * a CSV file and are kept in memory; records and queued pushes are kept in memory for read-back.
 */
public class BackendServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String FALSE = "{\"status\":\"false\"}";
    private static final String OK = "{\"status\":\"true\"}";

    /** One row of users.csv; androidId changes when a login binds a device. */
    private static final class User {
        String androidId, identifier, fullname, mobile, district, level, password;
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<User> users;
    private final List<Map<String, String>> callRecords = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> messageRecords = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> outbox = new ArrayList<Map<String, String>>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private volatile boolean verbose;

    private BackendServer(HttpServer server, ExecutorService pool, List<User> users) {
        this.server = server;
        this.pool = pool;
        this.users = users;
    }

    /** Starts the server on localhost:port (0 picks a free port, see port()). */
    public static BackendServer start(int port, String usersFile) {
        try {
            List<User> users = loadUsers(usersFile);
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stub");
                    t.setDaemon(true);
                    return t;
                }
            });
            final BackendServer backend = new BackendServer(http, pool, users);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    backend.handle(exchange);
                }
            });
            http.setExecutor(pool);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The port actually bound (useful after start(0, ...)). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Args: [port] [usersFile]; defaults 8089 and stubs/backend/users.csv. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/backend/users.csv";
        BackendServer backend = start(port, file);
        backend.verbose = true;
        System.out.println("Backend stand-in listening on http://localhost:" + backend.port() + "/");
        Thread.currentThread().join();
    }

    // ---- read-back, all thread-safe copies ----

    public synchronized List<Map<String, String>> callRecords() {
        return copy(callRecords);
    }

    public synchronized List<Map<String, String>> messageRecords() {
        return copy(messageRecords);
    }

    public synchronized List<Map<String, String>> outbox() {
        return copy(outbox);
    }

    /** Requests that reached a path; accepts "/contacts", "contacts" or a full URL. */
    public synchronized int requests(String path) {
        Integer n = requestCounts.get(normalize(path));
        return n == null ? 0 : n;
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            // Form body overrides the query string (rasline's reload sends identifier in both).
            params.putAll(parseForm(readBody(ex.getRequestBody())));
            synchronized (this) {
                Integer n = requestCounts.get(path);
                requestCounts.put(path, n == null ? 1 : n + 1);
            }
            if (verbose) {
                System.out.println(method + " " + path + " " + params);
            }
            boolean get = "GET".equals(method);
            boolean post = "POST".equals(method);
            if (path.equals("/device")) {
                if (get) send(ex, 200, JSON, device(params.get("android_id"))); else notAllowed(ex, "GET");
            } else if (path.equals("/login")) {
                if (post) send(ex, 200, JSON, login(params)); else notAllowed(ex, "POST");
            } else if (path.equals("/contacts")) {
                if (get) send(ex, 200, JSON, contacts(params.get("identifier"))); else notAllowed(ex, "GET");
            } else if (path.equals("/call_record")) {
                if (post) send(ex, 200, JSON, store(callRecords, params)); else notAllowed(ex, "POST");
            } else if (path.equals("/message_record")) {
                if (post) send(ex, 200, JSON, store(messageRecords, params)); else notAllowed(ex, "POST");
            } else if (path.equals("/message_record/update")) {
                if (post) send(ex, 200, JSON, updateMessage(params)); else notAllowed(ex, "POST");
            } else if (path.equals("/gcm/reload")) {
                if (post) send(ex, 200, TEXT, push(params, "Reload", "")); else notAllowed(ex, "POST");
            } else if (path.equals("/gcm/call")) {
                if (post) send(ex, 200, TEXT, push(params, "Call", params.get("call_id"))); else notAllowed(ex, "POST");
            } else if (path.equals("/gcm/message")) {
                if (post) send(ex, 200, TEXT, push(params, "Message", params.get("message"))); else notAllowed(ex, "POST");
            } else {
                send(ex, 404, TEXT, "Not Found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, TEXT, "Internal Server Error");
        } finally {
            ex.close();
        }
    }

    private synchronized String device(String androidId) {
        User u = byAndroidId(androidId);
        return u == null ? FALSE : loginJson(u);
    }

    private synchronized String login(Map<String, String> p) {
        String mobile = trim(p.get("mobile"));
        String password = p.get("password");
        String androidId = trim(p.get("android_id"));
        for (User u : users) {
            if (u.mobile.equals(mobile) && u.password.equals(password)) {
                if (!androidId.isEmpty()) {
                    // One device belongs to one user: unbind it elsewhere, then bind it here.
                    for (User other : users) {
                        if (androidId.equals(other.androidId)) other.androidId = "";
                    }
                    u.androidId = androidId;
                }
                return loginJson(u);
            }
        }
        return FALSE;
    }

    private synchronized String contacts(String identifier) {
        User me = byIdentifier(trim(identifier));
        StringBuilder sb = new StringBuilder("[");
        if (me != null) {
            int id = 0;
            for (User u : users) {
                if (u == me || !u.district.equals(me.district)) continue;
                Map<String, String> m = new LinkedHashMap<String, String>();
                m.put("id", String.valueOf(++id));
                m.put("identifier", u.identifier);
                m.put("mobile", u.mobile);
                m.put("fullname", u.fullname);
                m.put("level", u.level);
                if (id > 1) sb.append(',');
                sb.append(json(m));
            }
        }
        return sb.append(']').toString();
    }

    private synchronized String store(List<Map<String, String>> list, Map<String, String> p) {
        list.add(new LinkedHashMap<String, String>(p));
        return OK;
    }

    private synchronized String updateMessage(Map<String, String> p) {
        String messageId = p.get("messageId");
        boolean found = false;
        for (Map<String, String> r : messageRecords) {
            if (messageId != null && messageId.equals(r.get("messageId"))) {
                if (p.containsKey("deliveredTime")) r.put("deliveredTime", p.get("deliveredTime"));
                if (p.containsKey("deliveryStatus")) r.put("deliveryStatus", p.get("deliveryStatus"));
                found = true;
            }
        }
        return found ? OK : FALSE;
    }

    /** Queues what GCM would carry: title "<identifier> <type>", message payload, target gcm_id. */
    private synchronized String push(Map<String, String> p, String type, String message) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("title", trim(p.get("identifier")) + " " + type);
        m.put("message", message == null ? "" : message);
        if (p.containsKey("gcm_id")) m.put("gcm_id", p.get("gcm_id"));
        // Only queued in memory for read-back through outbox(): nothing is sent to GCM or to a
        // device, unlike the backend whose /gcm endpoints this imitates, so a test delivers the
        // push itself, for example with Phone.push.
        outbox.add(m);
        return "OK";
    }

    private User byAndroidId(String androidId) {
        if (androidId == null || androidId.isEmpty()) return null;
        for (User u : users) if (androidId.equals(u.androidId)) return u;
        return null;
    }

    private User byIdentifier(String identifier) {
        for (User u : users) if (u.identifier.equals(identifier)) return u;
        return null;
    }

    private static String loginJson(User u) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("status", "true");
        m.put("fullname", u.fullname);
        m.put("district_name", u.district);
        m.put("level", u.level);
        m.put("identifier", u.identifier);
        m.put("device_id", u.androidId);
        return json(m);
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void notAllowed(HttpExchange ex, String allow) throws IOException {
        ex.getResponseHeaders().set("Allow", allow);
        send(ex, 405, TEXT, "Method Not Allowed");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    /** Parses application/x-www-form-urlencoded text (UTF-8); later keys win. */
    static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    /** A flat JSON object of strings, escaped per RFC 8259. */
    static String json(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            quote(sb, e.getKey()).append(':');
            quote(sb, e.getValue() == null ? "" : e.getValue());
        }
        return sb.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"');
    }

    private static String normalize(String path) {
        if (path == null) return "/";
        if (path.contains("://")) path = URI.create(path).getPath();
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        return path.startsWith("/") ? path : "/" + path;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : list) out.add(new LinkedHashMap<String, String>(m));
        return out;
    }

    /** Header line, then android_id,identifier,fullname,mobile,district,level,password. */
    private static List<User> loadUsers(String file) throws IOException {
        List<User> users = new ArrayList<User>();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line = r.readLine(); // header
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                String[] f = line.split(",", -1);
                if (f.length < 7) throw new IOException("Bad line in " + file + ": " + line);
                User u = new User();
                u.androidId = f[0].trim();
                u.identifier = f[1].trim();
                u.fullname = f[2].trim();
                u.mobile = f[3].trim();
                u.district = f[4].trim();
                u.level = f[5].trim();
                u.password = f[6].trim();
                users.add(u);
            }
        } finally {
            r.close();
        }
        return users;
    }
}
