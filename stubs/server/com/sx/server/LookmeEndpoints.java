package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Backend stand-in: the class cameras, their replays and the camera VIP (ApiLookme, ApiVip but
 * getCameraVipActivity). Seed keys read: cameraGroups [title, in order], cameras [{id, name,
 * schoolId, clazzId (none: whole school), group, liveUrl, liveCover}], lookBack {days, times
 * ["HH:mm"]}, cameraPrice (per minute), vipTypes [CameraVipTypeModel], vipUsers [{userId
 * (realUserId), endTime}], lookmeTexts {agreement, chargeRule}. Kept at run time: vipOrders,
 * cameraOrders, lookmeLooks. An order stays unpaid (the payment stand-in never pays).
 */
public class LookmeEndpoints {
    static final String C = "/sx/parent/cameraPlatfrom", V = "/sx/platform/cameraVipApp";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(StandInServer s) {
        s.on(C + "/appGetCameraPlatformListNew", req -> groups(s, req, StandInServer.s(req.student(), "clazzId")));
        s.on(C + "/appGetCameraPlatformListByReturn", req -> groups(s, req, req.need("classId")));
        s.on(C + "/appGetCameraPlatformListPage", req -> {
            JsonObject r = new JsonObject();
            r.add("classCameraPlatfromList", new JsonArray());
            r.add("otherCameraPlatfromList", new JsonArray());
            for (JsonElement c : cameras(s, req, req.need("classId"))) {
                r.getAsJsonArray(c.getAsJsonObject().has("clazzId") ? "classCameraPlatfromList" : "otherCameraPlatfromList").add(c);
            }
            return r;
        });
        s.on(C + "/getLookingBackDate", req -> {
            req.parent();
            JsonArray r = new JsonArray();
            for (int i = 0; i < s.state().getAsJsonObject("lookBack").get("days").getAsInt(); i++) {
                r.add(time(LocalDate.now().minusDays(i).toString()));
            }
            return r;
        });
        s.on(C + "/getLookingBackMinute", req -> {
            req.parent();
            JsonArray r = new JsonArray();
            for (JsonElement t : s.state().getAsJsonObject("lookBack").getAsJsonArray("times")) {
                r.add(time(t.getAsString()));
            }
            return r;
        });
        s.on(C + "/getLookingBack", req -> {
            JsonObject camera = visibleCamera(s, req, req.need("serialNumber"));
            LocalDateTime start = parse(req.need("startTime")), end = parse(req.need("endTime"));
            int days = s.state().getAsJsonObject("lookBack").get("days").getAsInt();
            if (!start.isBefore(end) || start.toLocalDate().isBefore(LocalDate.now().minusDays(days - 1)) || start.isAfter(LocalDateTime.now())) {
                throw new ApiError("该时段没有回看录像");
            }
            if (vipEnd(s, req) == null) {
                throw new ApiError("开通看我会员后才能观看回看");
            }
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            return req.baseUrl + "/files/replay/" + StandInServer.s(camera, "id") + "_" + start.format(f) + "_" + end.format(f) + ".mp4";
        });
        s.on(C + "/appGetCameraPlatformOrder", req -> {
            JsonObject camera = visibleCamera(s, req, req.need("cameraId"));
            int time = req.num("time", 0);
            if (time <= 0) {
                throw new ApiError("参数错误：time");
            }
            JsonObject order = s.find("cameraOrders", "key", req.need("key"));
            if (order == null) {
                order = newOrder(s, "cameraOrders", req);
                order.addProperty("cameraId", StandInServer.s(camera, "id"));
                order.addProperty("time", time);
                order.addProperty("userIds", req.str("userId"));
                order.addProperty("price", time * s.state().get("cameraPrice").getAsDouble());
            }
            return reply(order);
        });
        s.on(C + "/appCheckCameraPlatformOrder", req -> {
            LocalDateTime end = vipEnd(s, req);
            if (end == null) {
                return null;
            }
            JsonObject r = new JsonObject();
            r.addProperty("orderNumber", "VIP" + StandInServer.s(req.parent(), "realUserId"));
            r.addProperty("price", 0);
            return r;
        });
        s.on(C + "/getChapterRule", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("service_know", StandInServer.s(s.state().getAsJsonObject("lookmeTexts"), "chargeRule"));
            return r;
        });
        s.on(C + "/updateliveCover", req -> {
            visibleCamera(s, req, req.need("id")).addProperty("liveCover", req.need("liveCover"));
            return null;
        });
        s.on(C + "/addUserlook", req -> {
            JsonObject look = new JsonObject();
            look.addProperty("userId", StandInServer.s(req.parent(), "realUserId"));
            look.addProperty("studentId", StandInServer.s(req.studentLink(), "studentId"));
            look.addProperty("time", LocalDateTime.now().format(TIME));
            s.list("lookmeLooks").add(look);
            return null;
        });

        s.on(V + "/productServiceAgreement", req -> StandInServer.s(s.state().getAsJsonObject("lookmeTexts"), "agreement"));
        s.on(V + "/getCameraVipTypeList", req -> {
            req.parent();
            return s.list("vipTypes");
        });
        s.on(V + "/getCameraVipUser", req -> {
            JsonObject vip = s.find("vipUsers", "userId", StandInServer.s(req.parent(), "realUserId"));
            JsonObject r = new JsonObject();
            if (vip != null) {
                LocalDateTime end = parse(StandInServer.s(vip, "endTime"));
                double days = ChronoUnit.MINUTES.between(LocalDateTime.now(), end) / 1440d;
                r.addProperty("days", Math.max(0, Math.round(days * 10) / 10d));
                r.addProperty("end_time", StandInServer.s(vip, "endTime"));
            }
            return r;
        });
        s.on(V + "/appGetCameraVipTypeOrder", req -> {
            JsonObject order = s.find("vipOrders", "key", req.need("key"));
            if (order != null) {
                return reply(order);
            }
            JsonObject type = s.find("vipTypes", "id", req.need("cameraVipTypeId"));
            if (type == null) {
                throw new ApiError("套餐不存在");
            }
            double unitPrice = type.get("price").getAsDouble();
            int num = req.num("num", 1), maxNum = type.has("max_num") ? type.get("max_num").getAsInt() : 1;
            String[] userIds = req.has("userIds") ? req.need("userIds").split(",") : new String[]{StandInServer.s(req.parent(), "realUserId")};
            if (num < 1 || num > maxNum) {
                throw new ApiError("购买数量超出限制");
            }
            for (String userId : userIds) {
                if (!familyOf(s, req).contains(userId)) {
                    throw new ApiError("只能为孩子的家庭成员购买");
                }
            }
            // the price rule: per package unit, price·members less the discount of the largest tier reached
            double discount = 0;
            for (JsonElement tier : type.getAsJsonArray("vipSchoolPriceDiscountDTO")) {
                if (tier.getAsJsonObject().get("number").getAsInt() <= userIds.length) {
                    discount = tier.getAsJsonObject().get("discountPrice").getAsDouble();
                }
            }
            double price = (unitPrice * userIds.length - discount) * num;
            if (Math.abs(req.dbl("unitPrice", -1) - unitPrice) > 0.001 || Math.abs(req.dbl("price", -1) - price) > 0.001) {
                throw new ApiError(1010, "套餐价格已变更，请确认新价格后重新下单");
            }
            order = newOrder(s, "vipOrders", req);
            order.addProperty("cameraVipTypeId", StandInServer.s(type, "id"));
            order.addProperty("unitPrice", unitPrice);
            order.addProperty("num", num);
            order.addProperty("userIds", String.join(",", userIds));
            order.addProperty("price", price);
            return reply(order);
        });
    }

    /** The camera groups (cameraGroups order) of the school of classId, each with its cameras. */
    private static JsonArray groups(StandInServer s, Request req, String classId) {
        JsonArray r = new JsonArray();
        JsonArray cameras = cameras(s, req, classId);
        for (JsonElement title : s.list("cameraGroups")) {
            JsonObject g = new JsonObject();
            g.addProperty("title", title.getAsString());
            g.add("classCameraPlatfromList", new JsonArray());
            for (JsonElement c : cameras) {
                if (title.getAsString().equals(StandInServer.s(c.getAsJsonObject(), "group"))) {
                    g.getAsJsonArray("classCameraPlatfromList").add(c);
                }
            }
            r.add(g);
        }
        return cameras.size() == 0 ? new JsonArray() : r;
    }

    /** The cameras a class sees: its own and its school's shared ones. */
    private static JsonArray cameras(StandInServer s, Request req, String classId) {
        req.parent();
        JsonObject clazz = s.find("clazzes", "clazzId", classId);
        if (clazz == null) {
            throw new ApiError("班级不存在");
        }
        String schoolId = StandInServer.s(s.find("grades", "gradeId", StandInServer.s(clazz, "gradeId")), "schoolId");
        JsonArray r = new JsonArray();
        for (JsonElement e : s.list("cameras")) {
            JsonObject c = e.getAsJsonObject();
            if (schoolId.equals(StandInServer.s(c, "schoolId")) && (!c.has("clazzId") || classId.equals(StandInServer.s(c, "clazzId")))) {
                r.add(c);
            }
        }
        return r;
    }

    private static JsonObject visibleCamera(StandInServer s, Request req, String id) {
        for (JsonElement c : cameras(s, req, StandInServer.s(req.student(), "clazzId"))) {
            if (id.equals(StandInServer.s(c.getAsJsonObject(), "id"))) {
                return c.getAsJsonObject();
            }
        }
        throw new ApiError("摄像头不存在");
    }

    /** The end of the caller's VIP when still ahead, else null. */
    private static LocalDateTime vipEnd(StandInServer s, Request req) {
        JsonObject vip = s.find("vipUsers", "userId", StandInServer.s(req.parent(), "realUserId"));
        LocalDateTime end = vip == null ? null : parse(StandInServer.s(vip, "endTime"));
        return end != null && end.isAfter(LocalDateTime.now()) ? end : null;
    }

    /** realUserIds of the parents of the caller's current student. */
    private static java.util.List<String> familyOf(StandInServer s, Request req) {
        java.util.List<String> r = new java.util.ArrayList<>();
        for (JsonObject p : LoginEndpoints.parentsOf(s, StandInServer.s(req.studentLink(), "studentId"))) {
            r.add(StandInServer.s(p, "realUserId"));
        }
        return r;
    }

    private static JsonObject newOrder(StandInServer s, String list, Request req) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNumber", "LM" + s.newId());
        order.addProperty("key", req.need("key"));
        order.addProperty("userId", StandInServer.s(req.parent(), "realUserId"));
        order.addProperty("studentId", StandInServer.s(req.studentLink(), "studentId"));
        order.addProperty("state", 0);
        order.addProperty("createTime", LocalDateTime.now().format(TIME));
        s.list(list).add(order);
        return order;
    }

    private static JsonObject reply(JsonObject order) {
        JsonObject r = new JsonObject();
        r.addProperty("orderNumber", StandInServer.s(order, "orderNumber"));
        r.addProperty("price", order.get("price").getAsDouble());
        return r;
    }

    private static JsonObject time(String time) {
        JsonObject r = new JsonObject();
        r.addProperty("time", time);
        return r;
    }

    private static LocalDateTime parse(String time) {
        try {
            return LocalDateTime.parse(time, TIME);
        } catch (RuntimeException e) {
            throw new ApiError("时间格式错误：" + time);
        }
    }
}
