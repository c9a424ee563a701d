package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backend stand-in: the smaller home APIs (ApiBanner, ApiAttendance, ApiExaminationPapers,
 * ApiGrowth, ApiHomework, ApiPickup, ApiFoodMenu, ApiFoodSource).
 * Seed keys read: banners [{id, type, bannerUrl}], attendances [{studentId, date (yyyy-MM-dd),
 * inTime, outTime}], examScores [{examId, studentId, subject, score}], growthRecords [{studentId,
 * date, score}], homeworks [{clazzId, type, subject, content, time}], agentRelays [{id, studentId,
 * relayDate, content, relayPicSt, state (0 waiting, 1 confirmed)}], canteenMenus [{schoolId, month
 * (yyyy-MM), content}], foodSources [{id, schoolId, name, date (yyyy-MM-dd), content, imageUrl,
 * bannerUrl}].
 */
public class MiscEndpoints {

    public static void register(StandInServer s) {
        s.on("/sx/parent/banner/getAppBannerList", req -> {
            JsonArray r = new JsonArray();
            for (JsonElement e : s.list("banners")) {
                if (req.need("type").equals(StandInServer.s(e.getAsJsonObject(), "type"))) r.add(e);
            }
            return r;
        });
        s.on("/sx/parent/cockingIn/getClockingInNowDay", req -> {
            String id = StandInServer.s(req.studentLink(), "studentId");
            for (JsonElement e : s.list("attendances")) {
                JsonObject a = e.getAsJsonObject();
                if (id.equals(StandInServer.s(a, "studentId")) && LocalDate.now().toString().equals(StandInServer.s(a, "date"))) return a;
            }
            return null;
        });
        s.on("/exam/examinationPapers/getExaminationAnalysis", req -> {
            String id = ownStudent(req);
            JsonArray r = new JsonArray();
            for (JsonElement e : s.list("examScores")) {
                JsonObject mine = e.getAsJsonObject();
                if (!id.equals(StandInServer.s(mine, "studentId"))) continue;
                double sum = 0;
                int n = 0;
                for (JsonElement o : s.list("examScores")) {
                    JsonObject other = o.getAsJsonObject();
                    if (same(mine, other, "examId") && same(mine, other, "subject")) {
                        sum += other.get("score").getAsDouble();
                        n++;
                    }
                }
                JsonObject a = new JsonObject();
                a.addProperty("subject", StandInServer.s(mine, "subject"));
                a.add("score", mine.get("score"));
                a.addProperty("averageScore", Math.round(sum / n * 100) / 100.0);
                r.add(a);
            }
            return r;
        });
        s.on("/parent/growthRecord/getStudentAverageRecordFive", req -> {
            String id = ownStudent(req);
            Map<String, double[]> byDate = new TreeMap<>();
            for (JsonElement e : s.list("growthRecords")) {
                JsonObject g = e.getAsJsonObject();
                if (!id.equals(StandInServer.s(g, "studentId"))) continue;
                double[] sn = byDate.computeIfAbsent(StandInServer.s(g, "date"), k -> new double[2]);
                sn[0] += g.get("score").getAsDouble();
                sn[1]++;
            }
            List<Double> averages = new ArrayList<>();
            for (double[] sn : byDate.values()) averages.add(Math.round(sn[0] / sn[1] * 100) / 100.0);
            JsonArray records = new JsonArray();
            for (Double d : averages.subList(Math.max(0, averages.size() - 5), averages.size())) records.add(d);
            JsonObject r = new JsonObject();
            r.add("records", records);
            return r;
        });
        s.on("/parent/homework/getSubjectHomework", req -> {
            String clazzId = StandInServer.s(req.student(), "clazzId");
            JsonArray r = new JsonArray();
            for (JsonElement e : s.list("homeworks")) {
                JsonObject h = e.getAsJsonObject();
                if (clazzId.equals(StandInServer.s(h, "clazzId")) && req.need("type").equals(StandInServer.s(h, "type"))) r.add(h);
            }
            return r;
        });
        s.on("/parent/agentRelay/selectAgentRelayList", req -> {
            String id = ownStudent(req);
            List<JsonObject> list = new ArrayList<>();
            JsonArray relays = s.list("agentRelays");
            for (int i = relays.size() - 1; i >= 0; i--) {
                if (id.equals(StandInServer.s(relays.get(i).getAsJsonObject(), "studentId"))) list.add(relays.get(i).getAsJsonObject());
            }
            return NewsEndpoints.page(list, req.num("page", 1), req.num("count", 10));
        });
        s.on("/parent/agentRelay/insertAgentRelay", req -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", s.newId());
            a.addProperty("studentId", StandInServer.s(req.studentLink(), "studentId"));
            a.addProperty("relayDate", req.need("relayDate"));
            a.addProperty("content", req.need("content"));
            a.addProperty("relayPicSt", req.str("relayPicSt"));
            a.addProperty("state", 0);
            s.list("agentRelays").add(a);
            return null;
        });
        s.on("/parent/agentRelay/confirmAgentRelay", req -> {
            JsonObject a = s.find("agentRelays", "id", req.need("id"));
            if (a == null || !ownsStudent(req, StandInServer.s(a, "studentId"))) throw new ApiError("接送记录不存在");
            if (a.get("state").getAsInt() == 1) throw new ApiError("该接送已确认");
            a.addProperty("state", 1);
            return null;
        });
        s.on("/sx/parent/canteenMenu/getCanteenMenuByMonth", req -> {
            String schoolId = schoolId(s, req);
            for (JsonElement e : s.list("canteenMenus")) {
                JsonObject m = e.getAsJsonObject();
                if (schoolId.equals(StandInServer.s(m, "schoolId")) && req.need("month").equals(StandInServer.s(m, "month"))) return m;
            }
            return null;
        });
        s.on("/sx/parent/foodSource/pageFoodSource", req -> {
            String schoolId = schoolId(s, req);
            String start = req.str("startTime"), end = req.str("endTime");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("foodSources")) {
                JsonObject f = e.getAsJsonObject();
                String date = StandInServer.s(f, "date");
                if (schoolId.equals(StandInServer.s(f, "schoolId")) && (start == null || end == null
                        || date.compareTo(start) >= 0 && date.compareTo(end) <= 0)) {
                    list.add(f);
                }
            }
            return NewsEndpoints.page(list, req.num("page", 1), req.num("count", 10));
        });
        s.on("/sx/parent/foodSource/getFoodSourceDetails", req -> {
            JsonObject f = s.find("foodSources", "id", req.need("id"));
            if (f == null || !schoolId(s, req).equals(StandInServer.s(f, "schoolId"))) throw new ApiError("食材不存在");
            return f;
        });
    }

    static boolean same(JsonObject a, JsonObject b, String f) {
        return String.valueOf(StandInServer.s(a, f)).equals(StandInServer.s(b, f));
    }

    static boolean ownsStudent(Request req, String studentId) {
        return LoginEndpoints.relation(req.parent(), studentId) != null;
    }

    /** The studentId the request names, when it is one of the caller's students. */
    static String ownStudent(Request req) {
        String id = req.need("studentId");
        if (!ownsStudent(req, id)) throw new ApiError("无权查看该学生");
        return id;
    }

    static String schoolId(StandInServer s, Request req) {
        return StandInServer.s(UserEndpoints.studentModel(s, req.studentLink()), "schoolId");
    }
}
