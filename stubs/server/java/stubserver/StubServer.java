// The stand-in for the app's servers, used in tests: it answers the app's endpoints on the address that the hosts
// file gives the app's hosts (127.0.0.1), port 80 (http) and 443 (https), from the tables in stubs/server/data and the request, and keeps what the app uploads.
// Start: stubserver.StubServer.start() (once per test JVM, cwd = project root, JVM flags as in pom.xml);
// StubServer.stop() makes it unreachable until the next start().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StubServer {

    /** One request: its path, its query parameters (names case-insensitive) and its body. */
    record Req(String path, Map<String, String> q, String body) {
        String p(String name) {
            return q.getOrDefault(name, "");
        }
    }

    static final Path DATA = Path.of("stubs/server/data");
    static final Map<String, Function<Req, String>> ROUTES = new HashMap<>();
    static final Map<String, List<Map<String, String>>> UPLOADS = new HashMap<>();
    static Map<String, List<Map<String, String>>> tables;
    static HttpServer http;
    static HttpsServer https;
    static ExecutorService pool;

    static {
        route("/mobileapi/User/GetUserStudy", StubServer::userStudy);
        route("/MobileApi/User/GetUserStudyPrompt", StubServer::studyPrompt);
        route("/mobileapi/User/GetUserStudyCourse", r -> {
            Map<String, String> s = enrolled(r);
            return s == null ? fail("无此科目") : courses(s.get("studyId"), r.p("uid"));
        });
        route("/mobileapi/Area/GetAreaStudyCourse", r -> {
            Map<String, String> s = one("subjects", "agentID", r.p("agentID"), "studyId", r.p("studyId"));
            return s == null || differs(r.p("areaId"), s.get("areaId")) ? fail("无此科目") : courses(s.get("studyId"), null);
        });
        route("/mobileapi/User/GetUserStudyCourseRecord", StubServer::courseRecord);
        route("/MobileApi/JxjyPoint/GetCoursePointTK", StubServer::pointTk);
        route("/MobileApi/JxjyUpload/SetHistory", r -> upload("SetHistory", r));
        route("/MobileApi/JxjyUpload/SetPointLogin", r -> upload("SetPointLogin", r));
        HistoryEndpoints.register();
        OldEndpoints.register();
        PersonalEndpoints.register();
        PlayerEndpoints.register();
        ExamEndpoints.register();
        MainEndpoints.register();
        CourseEndpoints.register();
    }

    static void route(String path, Function<Req, String> handler) {
        ROUTES.put(path.toLowerCase(Locale.ROOT), handler);
    }

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            load();
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : List.of(http, https)) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : new HttpServer[] {http, https}) {
            if (s != null) {
                s.stop(0);
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = null;
        https = null;
        pool = null;
    }

    /** What the app uploaded to an endpoint (e.g. "SetHistory"): one map per Node, the <ret> fields included, names case-insensitive. */
    public static List<Map<String, String>> uploaded(String endpoint) {
        synchronized (UPLOADS) {
            return List.copyOf(UPLOADS.getOrDefault(endpoint.toLowerCase(Locale.ROOT), List.of()));
        }
    }

    /** Back to the data as shipped, with nothing uploaded: each test starts from here. */
    public static void reset() {
        synchronized (UPLOADS) {
            UPLOADS.clear();
        }
        synchronized (StubServer.class) {
            tables = null;
            load();
        }
        synchronized (ExamEndpoints.ATTEMPTS) {
            ExamEndpoints.ATTEMPTS.clear();
        }
        CourseEndpoints.holdLessons(false);
    }

    /** The live users.tsv row of uid (tests may change it, e.g. put("isPay", "1")), or null. */
    public static Map<String, String> user(String uid) {
        load();
        return one("users", "uid", uid);
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Function<Req, String> handler = ROUTES.get(path.toLowerCase(Locale.ROOT));
            String out = handler == null ? "no stand-in for " + path : handler.apply(new Req(path, q, body));
            if (handler == null) {
                System.err.println("stubserver: " + out);
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (out.startsWith("<") ? "text/xml" : out.startsWith("{")
                    ? "application/json" : "text/plain") + "; charset=utf-8");
            ex.sendResponseHeaders(handler == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    static String userStudy(Req r) {
        Map<String, String> u = account(r);
        if (u == null) {
            return fail("用户不存在");
        }
        List<Map<String, String>> subjects = new ArrayList<>();
        for (Map<String, String> us : all("user_subjects", "uid", u.get("uid"))) {
            Map<String, String> s = new LinkedHashMap<>(one("subjects", "studyId", us.get("studyId")));
            s.put("endDate", us.get("endDate"));
            subjects.add(s);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : sorted(subjects)) {
            int sec = subjectSeconds(u.get("uid"), s.get("studyId"));
            list.add(obj("endDate", s.get("endDate"), "showOrder", s.get("showOrder"), "studyId", s.get("studyId"),
                    "studyName", s.get("studyName"), "studyNeed", s.get("studyNeed"),
                    "userProgress", String.valueOf(progress(sec, s)), "userStudy", hours(sec)));
        }
        return json(obj("code", "1", "subjectList", list));
    }

    static String studyPrompt(Req r) {
        Map<String, String> s = enrolled(r);
        if (s == null) {
            return fail("无此科目");
        }
        int progress = progress(subjectSeconds(r.p("uid"), s.get("studyId")), s);
        Map<String, String> prompt = null;
        for (Map<String, String> p : all("prompts", "studyId", s.get("studyId"))) {
            int from = Integer.parseInt(p.get("fromProgress"));
            if (from <= progress && (prompt == null || from > Integer.parseInt(prompt.get("fromProgress")))) {
                prompt = p;
            }
        }
        return prompt == null ? json(obj("code", "1", "canExam", "0", "tittle", "", "msg", ""))
                : json(obj("code", "1", "canExam", prompt.get("canExam"), "tittle", prompt.get("tittle"), "msg", prompt.get("msg")));
    }

    /** courseClass of a subject; with a uid each course also carries the user's study hours. */
    static String courses(String studyId, String uid) {
        List<Object> classes = new ArrayList<>();
        for (Map<String, String> c : sorted(all("classes", "studyId", studyId))) {
            List<Object> cwares = new ArrayList<>();
            for (Map<String, String> w : sorted(all("cwares", "classId", c.get("classId")))) {
                Map<String, Object> o = new LinkedHashMap<>(w);
                o.remove("classId");
                o.put("showOrder", Integer.parseInt(w.get("showOrder")));
                if (uid != null) {
                    o.put("userStudy", hours(seconds(uid, w.get("cwId"))));
                }
                cwares.add(o);
            }
            classes.add(obj("classId", c.get("classId"), "className", c.get("className"),
                    "showOrder", Integer.parseInt(c.get("showOrder")), "courseList", cwares));
        }
        return json(obj("code", "1", "courseClass", classes));
    }

    static String courseRecord(Req r) {
        Map<String, String> s = enrolled(r);
        if (s == null) {
            return fail("无此科目");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> w : cwares(s.get("studyId"))) {
            int sec = seconds(r.p("uid"), w.get("cwId"));
            if (sec > 0) {
                list.add(obj("cwId", w.get("cwId"), "courseName", w.get("courseName"), "studyTime",
                        String.valueOf(sec / 60), "historyOrder", 0, "lastTime", lastTime(r.p("uid"), w.get("cwId"))));
            }
        }
        list.sort(Comparator.comparing(m -> (String) m.get("lastTime"), Comparator.reverseOrder()));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("historyOrder", i + 1);
        }
        return json(obj("code", "1", "historyList", list));
    }

    static String pointTk(Req r) {
        Map<String, String> point = one("points", "cwId", r.p("scid"), "PointID", r.p("Pointid"));
        String testId = r.p("TestID");
        if (point == null || !testId.isEmpty() && !testId.equals("0") && !testId.equals(point.get("TestID"))) {
            return "<ret><code>-1</code><msg>无此知识点</msg></ret>";
        }
        List<Map<String, String>> questions = all("questions", "PointID", point.get("PointID"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ret><code>0</code><msg></msg><totalRecord>")
                .append(questions.size()).append("</totalRecord><items>");
        for (Map<String, String> q : questions) {
            xml.append("<record>");
            q.forEach((k, v) -> {
                if (!k.equals("PointID")) {
                    xml.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>');
                }
            });
            xml.append("</record>");
        }
        return xml.append("</items></ret>").toString();
    }

    /** Keeps each <Node> of an upload (with the scalar <ret> fields); success is a reply without <msg>. */
    static String upload(String endpoint, Req r) {
        List<Map<String, String>> nodes = new ArrayList<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = f.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(r.body().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Map<String, String> top = fields(root);
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals("Node")) {
                    Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    m.putAll(top);
                    m.putAll(fields((Element) n));
                    nodes.add(Collections.unmodifiableMap(m));
                }
            }
        } catch (Exception e) {
            return "<ret><msg>数据格式错误</msg></ret>";
        }
        if (nodes.isEmpty()) {
            return "<ret><msg>没有可上传的记录</msg></ret>";
        }
        for (Map<String, String> n : nodes) {
            if (one("users", "uid", n.getOrDefault("uid", "")) == null) {
                return "<ret><msg>用户不存在</msg></ret>";
            }
        }
        synchronized (UPLOADS) {
            UPLOADS.computeIfAbsent(endpoint.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).addAll(nodes);
        }
        return "<ret><code>1</code><time>" + now() + "</time></ret>";
    }

    // ---- study time: records.tsv plus the uploaded SetHistory Nodes (Time in seconds) ----

    static int seconds(String uid, String cwId) {
        int sec = 0;
        for (Map<String, String> rec : all("records", "uid", uid, "cwId", cwId)) {
            sec += Integer.parseInt(rec.get("studyMinutes")) * 60;
        }
        for (Map<String, String> n : uploaded("SetHistory")) {
            if (uid.equals(n.get("UID")) && cwId.equals(n.get("courseid"))) {
                sec += toInt(n.get("Time"));
            }
        }
        return sec;
    }

    static String lastTime(String uid, String cwId) {
        String last = "";
        for (Map<String, String> rec : all("records", "uid", uid, "cwId", cwId)) {
            last = max(last, rec.get("lastTime"));
        }
        for (Map<String, String> n : uploaded("SetHistory")) {
            if (uid.equals(n.get("UID")) && cwId.equals(n.get("courseid"))) {
                last = max(last, n.getOrDefault("CreateTime", ""));
            }
        }
        return last;
    }

    static int subjectSeconds(String uid, String studyId) {
        int sec = 0;
        for (Map<String, String> w : cwares(studyId)) {
            sec += seconds(uid, w.get("cwId"));
        }
        return sec;
    }

    static int progress(int seconds, Map<String, String> subject) {
        int need = Integer.parseInt(subject.get("studyNeed")) * 3600;
        return need <= 0 ? 100 : (int) Math.min(100, seconds * 100L / need);
    }

    static String hours(int seconds) {
        return String.format(Locale.ROOT, "%.1f", seconds / 3600.0);
    }

    // ---- lookups ----

    /** The users row of the request's uid, unless a sent agentID/areaId differs from it. */
    static Map<String, String> account(Req r) {
        Map<String, String> u = one("users", "uid", r.p("uid"));
        return u == null || differs(r.p("agentID"), u.get("agentID")) || differs(r.p("areaId"), u.get("areaId")) ? null : u;
    }

    /** The subjects row of the request's studyId when the request's user has that subject, else null. */
    static Map<String, String> enrolled(Req r) {
        Map<String, String> u = account(r);
        return u == null || one("user_subjects", "uid", u.get("uid"), "studyId", r.p("studyId")) == null ? null
                : one("subjects", "studyId", r.p("studyId"));
    }

    static List<Map<String, String>> cwares(String studyId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : sorted(all("classes", "studyId", studyId))) {
            out.addAll(sorted(all("cwares", "classId", c.get("classId"))));
        }
        return out;
    }

    static List<Map<String, String>> all(String table, String... keyValues) {
        List<Map<String, String>> out = new ArrayList<>();
        rows:
        for (Map<String, String> row : tables.getOrDefault(table, List.of())) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!keyValues[i + 1].equals(row.get(keyValues[i]))) {
                    continue rows;
                }
            }
            out.add(row);
        }
        return out;
    }

    static Map<String, String> one(String table, String... keyValues) {
        List<Map<String, String>> rows = all(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** By showOrder, then studyId, both descending: the order in which the app reads its cached lists back. */
    static List<Map<String, String>> sorted(List<Map<String, String>> rows) {
        rows.sort(Comparator.comparingInt((Map<String, String> m) -> Integer.parseInt(m.get("showOrder")))
                .thenComparing(m -> m.getOrDefault("studyId", "")).reversed());
        return rows;
    }

    /** Reads every data/*.tsv once: a header line, then tab-separated rows. */
    static synchronized void load() {
        if (tables != null) {
            return;
        }
        Map<String, List<Map<String, String>>> t = new HashMap<>();
        try (Stream<Path> files = Files.list(DATA)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".tsv"))::iterator) {
                List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                String[] head = lines.get(0).split("\t", -1);
                List<Map<String, String>> rows = new ArrayList<>();
                for (String line : lines.subList(1, lines.size())) {
                    if (!line.isBlank()) {
                        String[] cells = line.split("\t", -1);
                        Map<String, String> row = new LinkedHashMap<>();
                        for (int i = 0; i < head.length; i++) {
                            row.put(head[i], i < cells.length ? cells[i] : "");
                        }
                        rows.add(row);
                    }
                }
                t.put(file.getFileName().toString().replace(".tsv", ""), rows);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server data not readable in " + DATA.toAbsolutePath(), e);
        }
        tables = t;
    }

    // ---- small helpers ----

    static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static Map<String, String> fields(Element e) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !n.getNodeName().equals("Node")) {
                m.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        return m;
    }

    static boolean differs(String sent, String known) {
        return !sent.isEmpty() && !sent.equals(known);
    }

    static String fail(String msg) {
        return json(obj("code", "-1", "msg", msg));
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> list) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            list.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof Number) {
            return o.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String max(String a, String b) {
        return b != null && b.compareTo(a) > 0 ? b : a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private StubServer() {
    }
}
