// The stand-in server's endpoints of the main flow: regions (GetArea), login types (GetLoginType), the login address of each
// type, the choice among several member accounts (LoginForManyAccounts), the free subjects of a region (GetAreaStudy) and the
// count of offline messages (countOfflineMsg). Pkey/sign are not checked (the salts are placeholders).
package stubserver;

import static stubserver.StubServer.all;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.one;
import static stubserver.StubServer.route;
import static stubserver.StubServer.sorted;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MainEndpoints {

    static void register() {
        route("/MobileApi/JxjyLogin/GetArea", r -> {
            StringBuilder xml = new StringBuilder("<ret><code>0</code>");
            for (Map<String, String> p : all("main_provinces")) {
                xml.append("<a><id>").append(p.get("id")).append("</id><index>").append(p.get("index"))
                        .append("</index><title>").append(esc(p.get("title"))).append("</title><acode/><isExam>")
                        .append(p.get("isExam")).append("</isExam><isSimulation>").append(p.get("isSimulation"))
                        .append("</isSimulation><alist>");
                for (Map<String, String> a : all("main_regions", "pid", p.get("id"))) {
                    xml.append("<aShow><id>").append(a.get("id")).append("</id><isFree>").append(a.get("isFree"))
                            .append("</isFree><areaId>").append(a.get("areaId")).append("</areaId><title>")
                            .append(esc(a.get("title"))).append("</title><acode/><isExam>").append(a.get("isExam"))
                            .append("</isExam><isSimulation>").append(a.get("isSimulation")).append("</isSimulation></aShow>");
                }
                xml.append("</alist></a>");
            }
            return xml.append("</ret>").toString();
        });
        route("/MobileApi/jxjyLogin/GetLoginType", r -> {
            List<Map<String, String>> types = all("main_login_types", "agentID", r.p("agentID"));
            if (types.isEmpty()) {
                return "<ret><code>-1</code><msg>无此地区</msg></ret>";
            }
            StringBuilder xml = new StringBuilder("<ret><code>0</code><logintype>");
            for (Map<String, String> t : types) {
                xml.append("<xtype>");
                for (String k : new String[] {"loginTypeID", "agentID", "typename", "shortname", "loginurl", "loginmemo",
                        "LockScreenSecond", "StudyMemo"}) {
                    xml.append('<').append(k).append('>').append(esc(t.get(k))).append("</").append(k).append('>');
                }
                xml.append("<fieldlist>");
                for (String f : t.get("fields").split(";")) {
                    String[] tol = f.split("/");
                    xml.append("<Field type=\"").append(tol[0]).append("\" order=\"").append(tol[1]).append("\">")
                            .append(esc(tol[2])).append("</Field>");
                }
                xml.append("</fieldlist></xtype>");
            }
            return xml.append("</logintype></ret>").toString();
        });
        route("/MobileApi/jxjyLogin/Login", r -> login(r, "userID"));
        route("/MobileApi/jxjyLogin/LoginByMember", r -> login(r, "MemberID"));
        route("/MobileApi/jxjyLogin/LoginForManyAccounts", r -> {
            Map<String, String> u = one("users", "uid", r.p("UID"), "userID", r.p("UserID"), "MemberID", r.p("MemberID"),
                    "agentID", r.p("agentID"));
            return u == null ? "<ret><code>-2</code><moreInfo>账号不存在</moreInfo></ret>" : "<ret>" + account(u) + "</ret>";
        });
        route("/mobileapi/Area/GetAreaStudy", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> s : sorted(all("subjects", "agentID", r.p("agentID"), "areaId", r.p("areaId")))) {
                list.add(obj("showOrder", s.get("showOrder"), "studyId", s.get("studyId"), "studyName", s.get("studyName"),
                        "studyNeed", s.get("studyNeed")));
            }
            return list.isEmpty() ? fail("无试听科目") : json(obj("code", "1", "subjectList", list));
        });
        route("/interface/countOfflineMsg.shtm", r -> one("users", "uid", r.p("uid")) == null
                ? json(obj("status", "0", "msg", "用户不存在"))
                : json(obj("status", "1", "data", String.valueOf(all("main_offline_msgs", "uid", r.p("uid")).size()))));
    }

    /**
     * A login with f1 (the users column nameColumn) and f2 (password): -2 for an unknown region or missing fields, -3 for a
     * wrong name or password; else code 0 with the first account's fields and every account of that login in ulist.
     */
    static String login(StubServer.Req r, String nameColumn) {
        if (one("main_regions", "id", r.p("agentID")) == null || r.p("f1").isEmpty() || r.p("f2").isEmpty()) {
            return "<ret><code>-2</code></ret>";
        }
        List<Map<String, String>> accounts = new ArrayList<>();
        for (Map<String, String> u : all("users", "agentID", r.p("agentID"), nameColumn, r.p("f1"))) {
            if (u.get("password").equals(r.p("f2"))) {
                accounts.add(u);
            }
        }
        if (accounts.isEmpty()) {
            return "<ret><code>-3</code></ret>";
        }
        StringBuilder xml = new StringBuilder("<ret>").append(account(accounts.get(0))).append("<ulist>");
        for (Map<String, String> u : accounts) {
            StringBuilder open = new StringBuilder();
            for (Map<String, String> us : all("user_subjects", "uid", u.get("uid"))) {
                open.append(open.length() == 0 ? "" : "、").append(one("subjects", "studyId", us.get("studyId")).get("studyName"));
            }
            xml.append("<user><uid>").append(u.get("uid")).append("</uid><areaId>").append(u.get("areaId"))
                    .append("</areaId><userID>").append(esc(u.get("userID"))).append("</userID><MemberID>")
                    .append(u.get("MemberID")).append("</MemberID><isPay>").append(u.get("isPay"))
                    .append("</isPay><OpenStudy>").append(esc("<font color=\"#008ee8\">已开通：</font>" + open))
                    .append("</OpenStudy></user>");
        }
        return xml.append("</ulist></ret>").toString();
    }

    static String account(Map<String, String> u) {
        return "<code>0</code><uid>" + u.get("uid") + "</uid><areaId>" + u.get("areaId") + "</areaId><userId>"
                + esc(u.get("userID")) + "</userId><MemberID>" + u.get("MemberID") + "</MemberID><isPay>" + u.get("isPay")
                + "</isPay><OpenCourse>" + u.get("OpenCourse") + "</OpenCourse><moreInfo></moreInfo>";
    }

    private MainEndpoints() {
    }
}
