// Part of the stand-in for the app's servers: the video-server address requests of the player's older code.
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
    }

    /** The site's server row; a school sent must be the row's (the IP-list request sends none). */
    private static Map<String, String> server(StubServer.Req r) {
        Map<String, String> s = StubServer.one("servers", "siteID", r.p("siteID"));
        return s == null || StubServer.differs(r.p("schoolID"), s.get("schoolID")) ? null : s;
    }

    private OldEndpoints() {
    }
}
