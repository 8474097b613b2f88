// Part of the stand-in for the app's servers: the video-server address requests of the player's older code, and the
// older screens' study time (GetUserStudyTime) and trial account (GetExperience).
package stubserver;

import java.util.Map;

final class OldEndpoints {

    static void register() {
        StubServer.route("/analysisApi/getiplist.shtm", r -> {
            Map<String, String> s = server(r);
            return s == null ? StubServer.fail("无此学校") : StubServer.json(StubServer.obj("code", 1, "ip", s.get("ip")));
        });
        StubServer.route("/analysisApi/getServerIP.shtm", r -> {
            Map<String, String> s = server(r);
            return s == null ? StubServer.fail("无此学校") : StubServer.json(StubServer.obj("code", 1,
                    "serverIp", s.get("serverIp"), "timeParam", StubServer.json(StubServer.obj("msg", s.get("timeMsg")))));
        });
        // The user's studied minutes over all their subjects (records.tsv plus uploaded SetHistory time).
        StubServer.route("/MobileApi/JxjyStudyTime/GetUserStudyTime", r -> {
            Map<String, String> u = StubServer.account(r);
            if (u == null) {
                return StubServer.fail("用户不存在");
            }
            int seconds = 0;
            for (Map<String, String> us : StubServer.all("user_subjects", "uid", u.get("uid"))) {
                seconds += StubServer.subjectSeconds(u.get("uid"), us.get("studyId"));
            }
            return StubServer.json(StubServer.obj("code", "1", "studyTime", String.valueOf(seconds / 60)));
        });
        // A trial account for the device that asks (old_trial.tsv).
        StubServer.route("/MobileApi/JxjyLogin/GetExperience", r -> {
            Map<String, String> t = StubServer.one("old_trial");
            return r.p("driverID").isEmpty() || t == null ? StubServer.fail("无法识别设备")
                    : StubServer.json(StubServer.obj("code", "1", "uid", t.get("uid"), "agentID", t.get("agentID"),
                            "areaId", t.get("areaId"), "MemberID", t.get("MemberID"), "msg", ""));
        });
    }

    /** The site's server row; a school sent must be the row's (the IP-list request sends none). */
    private static Map<String, String> server(StubServer.Req r) {
        Map<String, String> s = StubServer.one("servers", "siteID", r.p("siteID"));
        return s == null || StubServer.differs(r.p("schoolID"), s.get("schoolID")) ? null : s;
    }

    private OldEndpoints() {
    }
}
