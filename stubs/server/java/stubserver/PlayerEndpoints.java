// Part of the stand-in for the app's servers: the player's handouts (GetKcjy.aspx, and the older getKcjy.ashx with
// getTime.ashx), the studied length of lessons (GetStudySectionLength) and the lesson files it streams.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PlayerEndpoints {

    static void register() {
        StubServer.route("/Netwangxiao/api/GetKcjy.aspx", PlayerEndpoints::handout);
        StubServer.route("/netwangxiao/api/getKcjy.ashx", r -> {
            StringBuilder html = new StringBuilder();
            for (Map<String, String> n : oldNodes(r)) {
                html.append(n.get("nodeText"));
            }
            return html.toString();
        });
        StubServer.route("/netwangxiao/api/getTime.ashx", r -> {
            List<Map<String, String>> nodes = oldNodes(r);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ret>");
            for (int i = 0; i < nodes.size(); i++) {
                int end = i + 1 < nodes.size() ? StubServer.toInt(nodes.get(i + 1).get("videotime")) : 0;
                xml.append("<timeNode><timestart>").append(time(StubServer.toInt(nodes.get(i).get("videotime"))))
                        .append("</timestart><timeEnd>").append(time(end)).append("</timeEnd><id>")
                        .append(nodes.get(i).get("nodeid")).append("</id></timeNode>");
            }
            return xml.append("</ret>").toString();
        });
        StubServer.route("/MobileApi/JxjyStudyTime/GetStudySectionLength", PlayerEndpoints::studyLength);
        StubServer.load();
        for (Map<String, String> lesson : StubServer.all("player_lessons")) {
            StubServer.route(lesson.get("path"), r -> ("OBDERA-LESSON " + lesson.get("cwId") + "/" + lesson.get("VideoID") + "\n").repeat(64));
        }
    }

    /** New handout: code 1 with the nodes, 2 when the lesson's handout is only on the old interface, 0 for none. */
    static String handout(StubServer.Req r) {
        Map<String, String> lesson = StubServer.one("player_lessons", "cwareID", r.p("cwareID"), "VideoID", r.p("id"));
        String code = lesson == null ? "0" : lesson.get("newApi").equals("1") ? "1" : "2";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ReturnCode>").append(code)
                .append("</ReturnCode><ReturnHTML>");
        if (code.equals("1")) {
            for (Map<String, String> n : StubServer.all("player_handouts", "VideoID", lesson.get("VideoID"))) {
                xml.append("<node><nodeid>").append(n.get("nodeid")).append("</nodeid><timestart>")
                        .append(time(StubServer.toInt(n.get("videotime")))).append("</timestart><videotime>")
                        .append(n.get("videotime")).append("</videotime><nodeText>").append(StubServer.esc(n.get("nodeText")))
                        .append("</nodeText></node>");
            }
        }
        return xml.append("</ReturnHTML></root>").toString();
    }

    /** The handout nodes of the old interface's lesson (id), when a pathurl sent is its courseware's. */
    static List<Map<String, String>> oldNodes(StubServer.Req r) {
        Map<String, String> lesson = StubServer.one("player_lessons", "VideoID", r.p("id"));
        Map<String, String> cware = lesson == null ? null : StubServer.one("cwares", "cwId", lesson.get("cwId"));
        return cware == null || StubServer.differs(r.p("pathurl"), cware.get("pathurl")) ? new ArrayList<>()
                : StubServer.all("player_handouts", "VideoID", lesson.get("VideoID"));
    }

    /** Seconds studied per lesson of a courseware (or of one videoID): the user's uploaded SetHistory time. */
    static String studyLength(StubServer.Req r) {
        Map<String, String> u = StubServer.account(r);
        if (u == null || StubServer.one("user_subjects", "uid", u.get("uid"), "studyId", r.p("sid")) == null) {
            return StubServer.fail("无此科目");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> lesson : StubServer.all("player_lessons", "cwId", r.p("coursewareID"))) {
            if (r.p("videoID").isEmpty() || r.p("videoID").equals(lesson.get("VideoID"))) {
                int sec = 0;
                for (Map<String, String> n : StubServer.uploaded("SetHistory")) {
                    if (u.get("uid").equals(n.get("UID")) && lesson.get("cwId").equals(n.get("courseid"))
                            && lesson.get("VideoID").equals(n.get("VideoID"))) {
                        sec += StubServer.toInt(n.get("Time"));
                    }
                }
                list.add(StubServer.obj("nodeID", lesson.get("VideoID"), "studyLength", sec));
            }
        }
        return StubServer.json(StubServer.obj("code", 1, "courseware", list));
    }

    static String time(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private PlayerEndpoints() {
    }
}
