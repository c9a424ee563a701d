package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Backend stand-in: the main screen's endpoints (home menu, the action reward, the daily camera-VIP
 * promo; the cameras of the class are LookmeEndpoints'). Seed keys read: homeMenus [HomeMenuModel],
 * actionRewards [{action, number, info}], vipActivity {image}. Kept at run time on the parent:
 * rewarded ["action@date"], promoShownOn (date); a reward adds a walletFlow (productType 1).
 */
public class HomeEndpoints {

    public static void register(StandInServer s) {
        s.on("/sx/parent/user/getHomepageButton", req -> {
            req.parent();
            return s.list("homeMenus");
        });
        s.on("/sx/parent/newuser/actionReward", req -> {
            JsonObject p = req.parent(), rule = s.find("actionRewards", "action", req.need("action"));
            if (!p.has("rewarded")) p.add("rewarded", new JsonArray());
            JsonPrimitive key = new JsonPrimitive(req.need("action") + "@" + LocalDate.now());
            boolean give = rule != null && !p.getAsJsonArray("rewarded").contains(key);
            JsonObject r = new JsonObject();
            r.addProperty("number", give ? rule.get("number").getAsInt() : 0);
            r.addProperty("info", rule == null ? "" : StandInServer.s(rule, "info"));
            if (give) {
                p.getAsJsonArray("rewarded").add(key);
                JsonObject flow = new JsonObject();
                flow.addProperty("userId", StandInServer.s(p, "userId"));
                flow.addProperty("title", StandInServer.s(rule, "info"));
                flow.addProperty("kBi", rule.get("number").getAsInt());
                flow.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                flow.addProperty("productType", 1);
                s.list("walletFlows").add(flow);
            }
            return r;
        });
        s.on("/sx/platform/cameraVipApp/getCameraVipActivity", req -> {
            JsonObject p = req.parent(), a = s.state().getAsJsonObject("vipActivity"), r = new JsonObject();
            String today = LocalDate.now().toString();
            r.addProperty("pushToday", today.equals(StandInServer.s(p, "promoShownOn")) ? 1 : 0);
            r.addProperty("image", a == null ? null : StandInServer.s(a, "image"));
            p.addProperty("promoShownOn", today);
            return r;
        });
    }
}
