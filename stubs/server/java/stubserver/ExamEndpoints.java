// Part of the stand-in for the app's servers: the exams. Papers per study (exam_papers.tsv), their questions with
// the right answers (exam_questions.tsv), the attempts a user had before (exam_attempts.tsv) plus those uploaded.
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ExamEndpoints {

    /** Attempts uploaded since the start, by uid + "/" + examID. */
    static final Map<String, Integer> ATTEMPTS = new HashMap<>();

    static void register() {
        StubServer.route("/mobileApi/JxjyExam/GetExam", ExamEndpoints::papers);
        StubServer.route("/mobileApi/JxjyExam/GetExamTikuContent", ExamEndpoints::questions);
        StubServer.route("/mobileApi/JxjyUpload/SetExamData", ExamEndpoints::score);
    }

    /** The papers of the study sid, each with the user's attempt count. */
    static String papers(StubServer.Req r) {
        Map<String, String> u = StubServer.account(r);
        if (u == null || StubServer.one("user_subjects", "uid", u.get("uid"), "studyId", r.p("sid")) == null) {
            return "<ret><code>-1</code><msg>无此科目</msg></ret>";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ret>");
        for (Map<String, String> p : StubServer.all("exam_papers", "studyId", r.p("sid"))) {
            xml.append("<exam>");
            tag(xml, "title", p.get("title"));
            tag(xml, "examID", p.get("examID"));
            tag(xml, "isCanExam", p.get("isCanExam"));
            tag(xml, "examTotalTime", p.get("examTotalTime"));
            tag(xml, "moreInfo", p.get("moreInfo"));
            tag(xml, "examType", p.get("examType"));
            tag(xml, "ExamMaxNum", p.get("ExamMaxNum"));
            tag(xml, "UserExamNum", String.valueOf(attempts(u.get("uid"), p.get("examID"))));
            tag(xml, "ExamShuoming", p.get("ExamShuoming"));
            xml.append("</exam>");
        }
        return xml.append("</ret>").toString();
    }

    /** The questions of a paper of one of the user's studies, without their answers. */
    static String questions(StubServer.Req r) {
        Map<String, String> p = paper(r, r.p("uid"), r.p("examID"));
        if (p == null) {
            return "<ret><code>-1</code><msg>无此试卷</msg></ret>";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ret>");
        for (Map<String, String> q : StubServer.all("exam_questions", "examID", p.get("examID"))) {
            xml.append("<Question>");
            for (String k : new String[] {"QID", "QType", "QScore", "QContent", "OptionNum"}) {
                tag(xml, k, q.get(k));
            }
            xml.append("</Question>");
        }
        return xml.append("</ret>").toString();
    }

    /**
     * Scores an answer sheet: each uploaded Question (QID, QAnswer) against the paper's answer; the right answers
     * come back in upload order. A paper whose attempts are used up or that is locked is refused (UserScore -1).
     */
    static String score(StubServer.Req r) {
        Map<String, String> top = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        NodeList sheet;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = f.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(r.body().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            top.putAll(StubServer.fields(root));
            sheet = root.getElementsByTagName("Question");
        } catch (Exception e) {
            return refuse("数据格式错误");
        }
        String uid = top.getOrDefault("Uid", "");
        Map<String, String> p = paper(new StubServer.Req(r.path(), top, ""), uid, top.getOrDefault("examID", ""));
        if (p == null) {
            return refuse("无此试卷");
        }
        if ("0".equals(p.get("isCanExam"))) {
            return refuse(p.get("moreInfo"));
        }
        if (attempts(uid, p.get("examID")) >= Integer.parseInt(p.get("ExamMaxNum"))) {
            return refuse("您的考试次数已用完");
        }
        float score = 0;
        float full = 0;
        for (Map<String, String> q : StubServer.all("exam_questions", "examID", p.get("examID"))) {
            full += Float.parseFloat(q.get("QScore"));
        }
        StringJoiner right = new StringJoiner("$");
        StringJoiner sent = new StringJoiner("$");
        for (int i = 0; i < sheet.getLength(); i++) {
            Map<String, String> a = StubServer.fields((Element) sheet.item(i));
            Map<String, String> q = StubServer.one("exam_questions", "examID", p.get("examID"), "QID", a.getOrDefault("QID", ""));
            if (q == null) {
                return refuse("试题不属于此试卷");
            }
            if (q.get("answer").equals(a.getOrDefault("QAnswer", ""))) {
                score += Float.parseFloat(q.get("QScore"));
            }
            right.add(q.get("QID") + "," + q.get("answer"));
            sent.add(q.get("QID") + "," + a.getOrDefault("QAnswer", ""));
        }
        synchronized (ATTEMPTS) {
            ATTEMPTS.merge(uid + "/" + p.get("examID"), 1, Integer::sum);
        }
        Map<String, String> kept = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        kept.putAll(top);
        kept.put("answers", sent.toString());
        kept.put("score", String.valueOf(score));
        synchronized (StubServer.UPLOADS) {
            StubServer.UPLOADS.computeIfAbsent("setexamdata", k -> new java.util.ArrayList<>()).add(kept);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ret><UserScore>" + score + "</UserScore><FullMarks>" + full
                + "</FullMarks><Msg></Msg><RightAnswer>" + right + "</RightAnswer></ret>";
    }

    /** The paper examID when the request's account has its study, else null. */
    static Map<String, String> paper(StubServer.Req r, String uid, String examID) {
        Map<String, String> p = StubServer.one("exam_papers", "examID", examID);
        Map<String, String> u = StubServer.one("users", "uid", uid);
        return p == null || u == null || StubServer.differs(r.p("agentID"), u.get("agentID"))
                || StubServer.one("user_subjects", "uid", uid, "studyId", p.get("studyId")) == null ? null : p;
    }

    static int attempts(String uid, String examID) {
        Map<String, String> before = StubServer.one("exam_attempts", "uid", uid, "examID", examID);
        synchronized (ATTEMPTS) {
            return (before == null ? 0 : Integer.parseInt(before.get("UserExamNum")))
                    + ATTEMPTS.getOrDefault(uid + "/" + examID, 0);
        }
    }

    static String refuse(String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ret><UserScore>-1</UserScore><FullMarks>0</FullMarks><Msg>"
                + StubServer.esc(msg) + "</Msg><RightAnswer></RightAnswer></ret>";
    }

    static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(StubServer.esc(value == null ? "" : value)).append("</")
                .append(name).append('>');
    }

    private ExamEndpoints() {
    }
}
