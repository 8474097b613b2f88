// The stand-in's course endpoints: a courseware's knowledge points (GetCourseVideoPoint, XML from points.tsv), its
// chapters and lessons (getVideoChapter, from history_videos.tsv, "ret" as Base64 of the UTF-8 JSON) and the lesson
// files those lessons name (their videourl/audiourl paths, unless another endpoint already serves that path).
package stubserver;

import static stubserver.StubServer.all;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CourseEndpoints {

    private static final Object GATE = new Object();
    private static boolean held;

    static void register() {
        StubServer.route("/MobileApi/JxjyPoint/GetCourseVideoPoint", r -> {
            List<Map<String, String>> points = all("points", "cwId", r.p("scid"));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ret><code>1</code><msg></msg><totalRecord>")
                    .append(points.size()).append("</totalRecord><items>");
            for (Map<String, String> p : points) {
                xml.append("<record>");
                for (String k : new String[] {"PointID", "VideoID", "PointName", "PointTime", "backTime", "TestID"}) {
                    xml.append('<').append(k).append('>').append(esc(p.get(k))).append("</").append(k).append('>');
                }
                xml.append("</record>");
            }
            return xml.append("</items></ret>").toString();
        });
        StubServer.route("/mapi/school/course/getVideoChapter", CourseEndpoints::chapters);
        StubServer.load();
        for (Map<String, String> lesson : all("history_videos")) {
            for (String url : new String[] {lesson.get("videourl"), lesson.get("audiourl")}) {
                String path = url.isEmpty() ? "" : URI.create(url).getPath();
                if (!path.isEmpty() && !StubServer.ROUTES.containsKey(path.toLowerCase(Locale.ROOT))) {
                    StubServer.route(path, r -> file(lesson));
                }
            }
        }
    }

    /** The lessons of courseware cwID (its id after the "-"), grouped by chapter, chapters by descending order (as the app reads them back). */
    static String chapters(StubServer.Req r) {
        Map<String, Map<String, Object>> chapters = new LinkedHashMap<>();
        for (Map<String, String> v : all("history_videos")) {
            String cwId = v.get("cwId");
            if (!cwId.substring(cwId.indexOf('-') + 1).equals(r.p("cwID"))) {
                continue;
            }
            Map<String, Object> chapter = chapters.computeIfAbsent(v.get("chapterId"), id -> obj("chapterid", id,
                    "chaptertname", v.get("chapterName"), "order", v.get("chapterOrder"), "videoChapterList", new ArrayList<>()));
            @SuppressWarnings("unchecked")
            List<Object> videos = (List<Object>) chapter.get("videoChapterList");
            videos.add(obj("videoname", "", "title", v.get("title"), "demotype", v.get("demotype"), "videoOrder",
                    String.valueOf(videos.size() + 1), "chapterid", v.get("chapterId"), "audiourl", v.get("audiourl"),
                    "videourl", v.get("videourl"), "NodeID", v.get("NodeID"), "length", v.get("length")));
        }
        if (chapters.isEmpty()) {
            return StubServer.fail("无此课件");
        }
        List<Object> list = new ArrayList<>(chapters.values());
        list.sort((a, b) -> Integer.parseInt((String) ((Map<?, ?>) b).get("order"))
                - Integer.parseInt((String) ((Map<?, ?>) a).get("order")));
        String ret = json(obj("updateTime", StubServer.now(), "chapterlist", list));
        return json(obj("code", 1, "ret", Base64.getEncoder().encodeToString(ret.getBytes(StandardCharsets.UTF_8))));
    }

    /** A lesson file: its name line repeated (about 110 KB); while tests hold the files back, the answer waits. */
    static String file(Map<String, String> lesson) {
        synchronized (GATE) {
            long end = System.currentTimeMillis() + 20000;
            while (held && System.currentTimeMillis() < end) {
                try {
                    GATE.wait(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return ("OBDERA-LESSON " + lesson.get("cwId") + "/" + lesson.get("NodeID") + "\n").repeat(4000);
    }

    /** Tests: true holds back the answers of lesson files until false is set (at most 20 s). */
    public static void holdLessons(boolean hold) {
        synchronized (GATE) {
            held = hold;
            GATE.notifyAll();
        }
    }

    private CourseEndpoints() {
    }
}
