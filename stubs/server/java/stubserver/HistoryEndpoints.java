// The stand-in's history endpoints: the sync statistics of the history screens, computed from records.tsv and
// the uploaded SetHistory Nodes, and the courseware detail (chapters and lessons) from history_videos.tsv. The
// detail screen's GetStudySectionLength is the player's (PlayerEndpoints).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class HistoryEndpoints {

    static void register() {
        StubServer.route("/MobileApi/JxjyStudyTime/GetHistoryStatistics", HistoryEndpoints::statistics);
        StubServer.route("/Course/getCourseDetail", HistoryEndpoints::courseDetail);
    }

    /** The lessons (courseware) and chapters (chapterlist) of courseware classid (the cwId after its "-"), as XML. */
    static String courseDetail(StubServer.Req r) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ret>");
        Map<String, String> chapters = new LinkedHashMap<>();
        for (Map<String, String> v : StubServer.all("history_videos")) {
            if (!v.get("cwId").substring(v.get("cwId").indexOf('-') + 1).equals(r.p("classid"))) {
                continue;
            }
            xml.append("<courseware><NodeID>").append(v.get("NodeID")).append("</NodeID><chapterid>").append(v.get("chapterId"))
                    .append("</chapterid><videourl>").append(StubServer.esc(v.get("videourl"))).append("</videourl><audiourl>")
                    .append(StubServer.esc(v.get("audiourl"))).append("</audiourl><title>").append(StubServer.esc(v.get("title")))
                    .append("</title><length>").append(v.get("length")).append("</length></courseware>");
            chapters.put(v.get("chapterId"), "<c><chapterid>" + v.get("chapterId") + "</chapterid><chaptertname>"
                    + StubServer.esc(v.get("chapterName")) + "</chaptertname><order>" + v.get("chapterOrder") + "</order></c>");
        }
        return xml.append("<chapterlist>").append(String.join("", chapters.values())).append("</chapterlist></ret>").toString();
    }

    /**
     * The user's synced study time of subject sid, grouped by the time it was studied (a records.tsv row at its
     * lastTime, an uploaded Node at its CreateTime), newest first; the groups from..to (0-based, inclusive).
     */
    static String statistics(StubServer.Req r) {
        Map<String, String> u = StubServer.account(r);
        if (u == null || StubServer.one("user_subjects", "uid", u.get("uid"), "studyId", r.p("sid")) == null) {
            return StubServer.json(StubServer.obj("Code", 0, "Msg", "无此科目"));
        }
        String uid = u.get("uid");
        Map<String, String> names = new HashMap<>();
        for (Map<String, String> w : StubServer.cwares(r.p("sid"))) {
            names.put(w.get("cwId"), w.get("courseName"));
        }
        // time -> cwId -> {valid, invalid} seconds
        TreeMap<String, Map<String, int[]>> groups = new TreeMap<>(Comparator.reverseOrder());
        for (Map<String, String> rec : StubServer.all("records", "uid", uid)) {
            if (names.containsKey(rec.get("cwId"))) {
                add(groups, rec.get("lastTime"), rec.get("cwId"), Integer.parseInt(rec.get("studyMinutes")) * 60, 0);
            }
        }
        for (Map.Entry<Map<String, String>, Integer> e : valid(uid)) {
            Map<String, String> n = e.getKey();
            if (names.containsKey(n.get("courseid"))) {
                add(groups, n.get("CreateTime"), n.get("courseid"), e.getValue(), StubServer.toInt(n.get("Time")) - e.getValue());
            }
        }
        int validAll = 0, invalidAll = 0, i = 0;
        int from = StubServer.toInt(r.p("from")), to = StubServer.toInt(r.p("to"));
        List<Object> page = new ArrayList<>();
        for (Map.Entry<String, Map<String, int[]>> g : groups.entrySet()) {
            List<Object> courses = new ArrayList<>();
            for (Map.Entry<String, int[]> c : g.getValue().entrySet()) {
                validAll += c.getValue()[0];
                invalidAll += c.getValue()[1];
                courses.add(StubServer.obj("CwareName", names.get(c.getKey()), "ValidTime", c.getValue()[0],
                        "InvalidTime", c.getValue()[1], "Time", g.getKey()));
            }
            if (i >= from && i <= to) {
                page.add(StubServer.obj("Time", g.getKey(), "CourseList", courses));
            }
            i++;
        }
        return StubServer.json(StubServer.obj("Code", 1, "InvalidTimeAll", invalidAll, "ValidTimeAll", validAll,
                "TimeList", page));
    }

    static void add(TreeMap<String, Map<String, int[]>> groups, String time, String cwId, int valid, int invalid) {
        int[] sums = groups.computeIfAbsent(time, k -> new LinkedHashMap<>()).computeIfAbsent(cwId, k -> new int[2]);
        sums[0] += valid;
        sums[1] += invalid;
    }

    /**
     * The valid seconds of each Node the user uploaded, in the order studied: a lesson counts up to its length
     * (history_videos.tsv), time past it is invalid (studying a lesson again adds no time).
     */
    static List<Map.Entry<Map<String, String>, Integer>> valid(String uid) {
        List<Map<String, String>> nodes = new ArrayList<>();
        for (Map<String, String> n : StubServer.uploaded("SetHistory")) {
            if (uid.equals(n.get("UID"))) {
                nodes.add(n);
            }
        }
        nodes.sort(Comparator.comparing(n -> n.getOrDefault("CreateTime", "")));
        List<Map.Entry<Map<String, String>, Integer>> valid = new ArrayList<>();
        Map<String, Integer> studied = new HashMap<>();
        for (Map<String, String> n : nodes) {
            String key = n.get("courseid") + "/" + n.get("VideoID");
            Map<String, String> video = StubServer.one("history_videos", "cwId", n.get("courseid"), "NodeID", n.get("VideoID"));
            int left = video == null ? Integer.MAX_VALUE : Integer.parseInt(video.get("length")) - studied.getOrDefault(key, 0);
            int v = Math.max(0, Math.min(StubServer.toInt(n.get("Time")), left));
            studied.merge(key, v, Integer::sum);
            valid.add(Map.entry(n, v));
        }
        return valid;
    }

    private HistoryEndpoints() {
    }
}
