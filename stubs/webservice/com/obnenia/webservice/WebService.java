// Stand-in for the app's web service back end (the original cannot be had). A small JDK HttpServer whose data
// live in an in-memory H2 database built from webservice.sql (schema + seed data). It answers the app's requests
// the way the app reads them: {"W":[{"Status":"true"|"false"}, row, ...]}, every value a string.
// Actions live in handler classes (CoreActions, ...) that register themselves in registerActions() below.
package com.obnenia.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class WebService {

    /** One action of the API: reads the request parameters, answers with a Reply. */
    public interface Action {
        Reply run(Req r) throws Exception;
    }

    static {
        // createIssue carries a Base64 thumbnail in the query string: allow long request lines (JDK default 384 KB).
        if (System.getProperty("sun.net.httpserver.maxReqHeaderSize") == null)
            System.setProperty("sun.net.httpserver.maxReqHeaderSize", String.valueOf(16 << 20));
    }

    private static final AtomicInteger DB_COUNT = new AtomicInteger();
    public static final String FILES_PATH = "/webservice/imagesuploaded/";
    public static final String NO_IMAGE = "noimage.gif";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Connection db;
    private final Map<String, Action> actions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private WebService(int port) throws IOException, SQLException {
        db = new org.h2.Driver().connect(
                "jdbc:h2:mem:webservice" + DB_COUNT.incrementAndGet() + "_" + System.nanoTime() + ";DB_CLOSE_DELAY=-1",
                new Properties());
        try (InputStream in = WebService.class.getResourceAsStream("webservice.sql")) {
            if (in == null) throw new IOException("webservice.sql not found on the class path");
            org.h2.tools.RunScript.execute(db, new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        registerActions();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webservice");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/webservice/", this::handle);
        server.start();
    }

    /** Every handler class adds its actions here; add one line per new class. */
    private void registerActions() {
        CoreActions.register(this);
        FriendActions.register(this);
        IssueActions.register(this);
        NotificationActions.register(this);
    }

    /** Adds (or replaces) the handler of an action name. */
    public void action(String name, Action a) {
        actions.put(name, a);
    }

    public static WebService start(int port) {
        try {
            return new WebService(port);
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("web service did not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/webservice/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (this) {
            try (Statement st = db.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException ignored) {
                // already closed
            }
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WebService ws = start(port);
        System.out.println("[webservice] listening on " + ws.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring("/webservice/".length());
            if (name.equals("webservices.php") || name.equals("webservices_mh.php")
                    || name.equals("webservices") || name.equals("webservices_mh")) {
                send(ex, 200, "application/json; charset=utf-8", api(ex).json().getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("upload") || name.equals("upload.php")) {
                send(ex, 200, "application/json; charset=utf-8", upload(ex).json().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(FILES_PATH)) {
                String file = basename(name.substring("imagesuploaded/".length()));
                byte[] data = file(file);
                if (data == null) send(ex, 404, "text/plain", ("not found: " + file).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(file), data);
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("[webservice] " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private Reply api(HttpExchange ex) throws IOException {
        Req r = new Req(this, host(ex));
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            for (Part p : multipart(type, body)) if (p.filename == null) r.params.put(p.name, p.text());
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String name = r.p("action");
        Action a = name == null ? null : actions.get(name);
        if (a == null) return Reply.fail("Unknown action: " + name);
        synchronized (this) {
            try {
                return a.run(r);
            } catch (Exception e) {
                System.err.println("[webservice] action " + name + " failed: " + e);
                return Reply.fail("Error: " + e.getMessage());
            }
        }
    }

    private Reply upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/")) return Reply.fail("multipart/form-data expected");
        byte[] data = null;
        String name = null, filename = null;
        for (Part p : multipart(type, ex.getRequestBody().readAllBytes())) {
            if (p.name.equals("file")) {
                data = p.data;
                filename = p.filename;
            } else if (p.name.equals("name")) {
                name = p.text();
            }
        }
        if (name == null || name.isEmpty()) name = filename;
        name = name == null ? "" : basename(name);
        if (data == null || name.isEmpty()) return Reply.fail("file and name are required");
        putFile(name, data);
        return Reply.ok().add(Reply.row("Result", fileUrl(host(ex), name)));
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? "localhost:" + port() : h;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final class Part {
        String name = "", filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                p.name = attr(line, "name");
                p.filename = attr(line, "filename");
            }
            int end = next - 2; // the CRLF before the delimiter
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ request and reply

    /** The parameters of one call: query string, then form body; the last value of a key wins. */
    public static final class Req {
        public final WebService ws;
        /** host:port of the request, for absolute URLs. */
        public final String host;
        public final Map<String, String> params = new LinkedHashMap<>();

        Req(WebService ws, String host) {
            this.ws = ws;
            this.host = host;
        }

        /** The value of a parameter, or null when absent, "" or "null". */
        public String p(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        public int num(String key, int def) {
            String v = p(key);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String fileUrl(String file) {
            return WebService.fileUrl(host, file);
        }
    }

    /** {"W":[{"Status":...}, row, ...]}; a row is an ordered map, its values written as JSON strings (null as null). */
    public static final class Reply {
        public final boolean ok;
        public final List<Map<String, Object>> rows = new ArrayList<>();

        private Reply(boolean ok) {
            this.ok = ok;
        }

        public static Reply ok() {
            return new Reply(true);
        }

        public static Reply ok(List<Map<String, Object>> rows) {
            Reply r = new Reply(true);
            r.rows.addAll(rows);
            return r;
        }

        /** Status "false" with a {"Result": message} row (none when message is null). */
        public static Reply fail(String message) {
            Reply r = new Reply(false);
            return message == null ? r : r.add(row("Result", message));
        }

        /** Status true with a {"Result": message} row. */
        public static Reply result(String message) {
            return ok().add(row("Result", message));
        }

        public Reply add(Map<String, Object> row) {
            rows.add(row);
            return this;
        }

        /** row("k1", v1, "k2", v2, ...) */
        public static Map<String, Object> row(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        public String json() {
            StringBuilder sb = new StringBuilder("{\"W\":[{\"Status\":\"").append(ok).append("\"}");
            for (Map<String, Object> row : rows) {
                sb.append(",{");
                boolean first = true;
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, e.getKey()).append(':');
                    if (e.getValue() == null) sb.append("null");
                    else quote(sb, str(e.getValue()));
                }
                sb.append('}');
            }
            return sb.append("]}").toString();
        }
    }

    /** Writes s as a JSON string literal. */
    public static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"');
    }

    /** The text of a stored value as the app reads it: counts as plain decimals, times "yyyy-MM-dd HH:mm:ss". */
    public static String str(Object v) {
        if (v == null) return null;
        if (v instanceof Timestamp) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Timestamp) v);
        if (v instanceof java.math.BigDecimal) return ((java.math.BigDecimal) v).toPlainString();
        if (v instanceof java.time.temporal.TemporalAccessor)
            return v.toString().replace('T', ' ');
        return v.toString();
    }

    // ------------------------------------------------------------------ database helpers (values as parameters)

    private PreparedStatement prepare(String sql, Object[] args, boolean keys) throws SQLException {
        PreparedStatement ps = keys ? db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** Rows as ordered maps keyed by the lower-case column label. */
    public synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (int c = 1; c <= md.getColumnCount(); c++)
                    m.put(md.getColumnLabel(c).toLowerCase(Locale.ROOT), rs.getObject(c));
                rows.add(m);
            }
        }
        return rows;
    }

    /** The first row, or null. */
    public Map<String, Object> one(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row as a long (0 when none): for COUNT(*). */
    public long count(String sql, Object... args) throws SQLException {
        Map<String, Object> row = one(sql, args);
        if (row == null) return 0;
        Object v = row.values().iterator().next();
        return v == null ? 0 : ((Number) v).longValue();
    }

    public synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args, false)) {
            return ps.executeUpdate();
        }
    }

    /** Runs an INSERT and returns the generated id. */
    public synchronized long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args, true)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    // ------------------------------------------------------------------ files

    /** Absolute URL of a stored file: http://<host>/webservice/imagesuploaded/<file>. */
    public static String fileUrl(String host, String file) {
        return "http://" + host + FILES_PATH + URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The last path segment of a name (no directories, no "..") */
    public static String basename(String name) {
        String n = name.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        return n.equals("..") || n.equals(".") ? "" : n;
    }

    public void putFile(String name, byte[] data) {
        files.put(basename(name), data);
    }

    /** A stored file, the placeholder for noimage.gif, or null. */
    public byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null && name.equals(NO_IMAGE)) {
            data = placeholder();
            files.put(NO_IMAGE, data);
        }
        return data;
    }

    private static byte[] placeholder() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xDDDDDD));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0x999999));
        g.fillOval(22, 10, 20, 20);
        g.fillOval(12, 34, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "gif", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String contentType(String file) {
        String f = file.toLowerCase(Locale.ROOT);
        if (f.endsWith(".jpg") || f.endsWith(".jpeg")) return "image/jpeg";
        if (f.endsWith(".png")) return "image/png";
        if (f.endsWith(".gif")) return "image/gif";
        if (f.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** What the real service would send by SMS or mail: written to stdout. */
    public static void log(String message) {
        System.out.println("[webservice] " + message);
    }
}
