package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: the "me" tab's endpoints (menu grid, wallet, profile, profile visibility, phone
 * change, feedback). Seed keys read: babyButtons {highList, lowList}, walletFlows [{userId, title, kBi (signed int), createTime,
 * productType}] (the balance is their sum), profiles [{userId, workUnit, familyAddress, introduce}],
 * userWhites [{userId, type (1 profile, 2 work unit, 3 address), state (1 shown, 0 hidden; 1 when
 * absent)}]. Kept at run time: feedbacks [{userId, type, platformType, fundBackDesc, userPhone}].
 */
public class MeEndpoints {
    private static final String N = "/sx/parent/newuser";
    private static final String U = "/sx/parent/user";
    private static final String F = "/sx/parent/familySchool";

    public static void register(StandInServer s) {
        s.on(N + "/getBabyButton", req -> {
            req.parent();
            return s.state().get("babyButtons");
        });
        s.on(N + "/getParentPrice", req -> {
            JsonObject b = new JsonObject();
            b.addProperty("kBi", String.valueOf(balance(s, req.parent())));
            return b;
        });
        s.on(N + "/pageParentWalletFlowing", req -> {
            String userId = StandInServer.s(req.parent(), "userId");
            int page = Math.max(1, req.num("page", 1)), count = Math.max(1, req.num("count", 20)), type = req.num("productType", 0);
            List<JsonObject> flows = new ArrayList<>();
            for (JsonElement e : s.list("walletFlows")) {
                JsonObject f = e.getAsJsonObject();
                if (userId.equals(StandInServer.s(f, "userId")) && (type == 0 || type == f.get("productType").getAsInt())) {
                    flows.add(f);
                }
            }
            JsonArray datas = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(flows.size(), page * count); i++) {
                JsonObject f = flows.get(i), d = new JsonObject();
                int kBi = f.get("kBi").getAsInt();
                d.addProperty("title", StandInServer.s(f, "title"));
                d.addProperty("kBi", (kBi > 0 ? "+" : "") + kBi);
                d.addProperty("createTime", StandInServer.s(f, "createTime"));
                datas.add(d);
            }
            JsonObject r = new JsonObject();
            r.addProperty("total", flows.size());
            r.add("datas", datas);
            return r;
        });
        s.on(U + "/getParent", req -> {
            JsonObject p = req.parent(), pr = profile(s, p), d = new JsonObject();
            d.addProperty("image_url", StandInServer.s(p, "imageUrl"));
            d.addProperty("username", StandInServer.s(p, "phone"));
            d.addProperty("work_unit", StandInServer.s(pr, "workUnit"));
            d.addProperty("family_address", StandInServer.s(pr, "familyAddress"));
            d.addProperty("introduce", StandInServer.s(pr, "introduce"));
            return d;
        });
        s.on(U + "/updateParent", req -> {
            JsonObject p = req.parent(), pr = profile(s, p);
            p.addProperty("imageUrl", value(req, "imageUrl"));
            pr.addProperty("workUnit", value(req, "workPlace"));
            pr.addProperty("familyAddress", value(req, "familyAddress"));
            pr.addProperty("introduce", value(req, "introduce"));
            return null;
        });
        s.on(U + "/updateUserName", req -> {
            JsonObject p = req.parent();
            String phone = req.need("userName");
            if (s.find("parents", "phone", phone) != null) {
                throw new ApiError("该手机号已注册");
            }
            if (!s.checkSms(phone, UserEndpoints.SMS_PHONE, req.str("code"))) {
                throw new ApiError("验证码错误或已失效");
            }
            p.addProperty("phone", phone);
            return null;
        });
        s.on(F + "/getUserWhite", req -> {
            JsonObject w = white(s, req.parent(), type(req)), r = new JsonObject();
            r.add("state", w.get("state"));
            return r;
        });
        s.on(F + "/updateUserWhite", req -> {
            JsonObject w = white(s, req.parent(), type(req));
            int state = req.num("state", -1);
            if (state != 0 && state != 1) {
                throw new ApiError("参数错误：state");
            }
            w.addProperty("state", state);
            return null;
        });
        s.on("/sx/parent/feedBack/appAddFeedBack", req -> {
            JsonObject f = new JsonObject();
            f.addProperty("userId", StandInServer.s(req.parent(), "userId"));
            f.addProperty("type", req.num("type", 0));
            f.addProperty("platformType", req.num("platformType", 0));
            f.addProperty("fundBackDesc", req.need("fundBackDesc"));
            f.addProperty("userPhone", req.str("userPhone"));
            s.list("feedbacks").add(f);
            return null;
        });
    }

    /** The K-coin balance of a parent: the sum of its wallet flow. */
    static int balance(StandInServer s, JsonObject parent) {
        int sum = 0;
        for (JsonElement e : s.list("walletFlows")) {
            if (StandInServer.s(parent, "userId").equals(StandInServer.s(e.getAsJsonObject(), "userId"))) {
                sum += e.getAsJsonObject().get("kBi").getAsInt();
            }
        }
        return sum;
    }

    private static String value(Request req, String key) {
        String v = req.str(key);
        return v == null ? "" : v;
    }

    private static int type(Request req) {
        int type = req.num("type", 0);
        if (type < 1 || type > 3) {
            throw new ApiError("参数错误：type");
        }
        return type;
    }

    /** The parent's profile record (made when absent). */
    private static JsonObject profile(StandInServer s, JsonObject parent) {
        String userId = StandInServer.s(parent, "userId");
        JsonObject pr = s.find("profiles", "userId", userId);
        if (pr == null) {
            pr = new JsonObject();
            pr.addProperty("userId", userId);
            s.list("profiles").add(pr);
        }
        return pr;
    }

    /** The parent's visibility record of a type (made, shown, when absent). */
    private static JsonObject white(StandInServer s, JsonObject parent, int type) {
        String userId = StandInServer.s(parent, "userId");
        for (JsonElement e : s.list("userWhites")) {
            JsonObject w = e.getAsJsonObject();
            if (userId.equals(StandInServer.s(w, "userId")) && w.get("type").getAsInt() == type) {
                return w;
            }
        }
        JsonObject w = new JsonObject();
        w.addProperty("userId", userId);
        w.addProperty("type", type);
        w.addProperty("state", 1);
        s.list("userWhites").add(w);
        return w;
    }
}
