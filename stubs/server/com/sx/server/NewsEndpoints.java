package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Backend stand-in: news (ApiNews), messages (ApiMessage) and after-school activity orders
 * (ApiActivityOrder).
 * Seed keys read: news [{id, type, title, imageUrl, content, categoryId, tagIds [..], likes [userId],
 * collects [userId]}], newsComments [{id, headlineId, commentId ("" top level), userId, content,
 * toName, likes [userId]}], newsTags [{id, name, concerns [userId]}], msgTypes [{type, typeName}],
 * messages [{id, type, studentId ("0": every student), title, content, create_time, type_key, url,
 * params_map, businessType, relevance}] (kept at run time: readBy, deletedBy [userId]), activities
 * [{id, activity_title, student_price, parent_price, student_number, student_discount,
 * parent_number, parent_discount}]. Kept at run time: activityOrders.
 */
public class NewsEndpoints {
    private static final String H = "/sx/parent/headline";
    private static final String M = "/sx/parent/message";
    private static final String A = "/sx/parent/activityOrder";

    public static void register(StandInServer s) {
        // news
        s.on(H + "/page", req -> {
            String uid = uid(req);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("news")) {
                if (req.num("type", 1) == StandInServer.num(e.getAsJsonObject(), "type")) list.add(newsModel(e.getAsJsonObject(), uid));
            }
            return page(list, req.num("page", 1), req.num("rows", 10));
        });
        s.on(H + "/collect/page", req -> {
            String uid = uid(req);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("news")) {
                if (has(e.getAsJsonObject(), "collects", uid)) list.add(newsModel(e.getAsJsonObject(), uid));
            }
            return page(list, req.num("page", 1), req.num("rows", 10));
        });
        s.on(H + "/detail", req -> {
            String uid = uid(req);
            JsonObject n = news(s, req);
            JsonObject d = newsModel(n, uid);
            d.addProperty("content", StandInServer.s(n, "content"));
            d.addProperty("if_like", has(n, "likes", uid) ? 1 : 0);
            d.addProperty("if_collect", has(n, "collects", uid) ? 1 : 0);
            return d;
        });
        s.on(H + "/like", req -> toggle(news(s, req), "likes", uid(req)));
        s.on(H + "/collect", req -> toggle(news(s, req), "collects", uid(req)));
        s.on(H + "/comment/insert", req -> {
            String uid = uid(req);
            JsonObject n = news(s, req);
            String parentId = req.str("commentId") == null ? "" : req.str("commentId");
            if (!parentId.isEmpty() && comment(s, parentId) == null) throw new ApiError("评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.newId());
            c.addProperty("headlineId", StandInServer.s(n, "id"));
            c.addProperty("commentId", parentId);
            c.addProperty("userId", uid);
            c.addProperty("content", req.need("content"));
            c.addProperty("toName", req.str("toName") == null ? "" : req.str("toName"));
            c.add("likes", new JsonArray());
            s.list("newsComments").add(c);
            JsonObject r = new JsonObject();
            r.addProperty("id", StandInServer.s(c, "id"));
            return r;
        });
        s.on(H + "/comment/page", req -> {
            String uid = uid(req);
            String headlineId = StandInServer.s(news(s, req), "id");
            String parentId = req.str("commentId") == null ? "" : req.str("commentId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("newsComments")) {
                JsonObject c = e.getAsJsonObject();
                if (headlineId.equals(StandInServer.s(c, "headlineId")) && parentId.equals(StandInServer.s(c, "commentId"))) {
                    JsonObject m = c.deepCopy();
                    m.remove("likes");
                    m.addProperty("likeCount", c.getAsJsonArray("likes").size());
                    m.addProperty("if_like", has(c, "likes", uid) ? 1 : 0);
                    list.add(m);
                }
            }
            return page(list, req.num("page", 1), req.num("rows", 10));
        });
        s.on(H + "/comment/like", req -> toggle(commentOf(s, req), "likes", uid(req)));
        s.on(H + "/comment/delete", req -> {
            JsonObject c = commentOf(s, req);
            if (!uid(req).equals(StandInServer.s(c, "userId"))) throw new ApiError("只能删除自己的评论");
            String id = StandInServer.s(c, "id");
            JsonArray comments = s.list("newsComments");
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject o = comments.get(i).getAsJsonObject();
                if (id.equals(StandInServer.s(o, "id")) || id.equals(StandInServer.s(o, "commentId"))) comments.remove(i);
            }
            return null;
        });
        s.on(H + "/tag/myList", req -> {
            String uid = uid(req);
            JsonArray tags = new JsonArray();
            for (JsonElement e : s.list("newsTags")) {
                if (has(e.getAsJsonObject(), "concerns", uid)) tags.add(tagModel(e.getAsJsonObject()));
            }
            return tags;
        });
        s.on(H + "/tag/concern", req -> toggle(tag(s, req), "concerns", uid(req)));
        s.on(H + "/tag/detail", req -> {
            String uid = uid(req);
            JsonObject tag = tag(s, req);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("news")) {
                if (e.getAsJsonObject().getAsJsonArray("tagIds").contains(tag.get("id"))) list.add(newsModel(e.getAsJsonObject(), uid));
            }
            JsonObject r = page(list, req.num("page", 1), req.num("rows", 10));
            r.addProperty("id", StandInServer.s(tag, "id"));
            r.addProperty("name", StandInServer.s(tag, "name"));
            return r;
        });
        s.on(H + "/category/detail", req -> {
            String uid = uid(req);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("news")) {
                if (req.need("categoryId").equals(StandInServer.s(e.getAsJsonObject(), "categoryId"))) list.add(newsModel(e.getAsJsonObject(), uid));
            }
            return page(list, req.num("page", 1), req.num("rows", 10));
        });
        s.on(H + "/recommend", req -> {
            String uid = uid(req);
            JsonObject n = news(s, req);
            JsonArray r = new JsonArray();
            for (JsonElement e : s.list("news")) {
                JsonObject o = e.getAsJsonObject();
                boolean sameTag = false;
                for (JsonElement t : o.getAsJsonArray("tagIds")) sameTag |= n.getAsJsonArray("tagIds").contains(t);
                if (o != n && (sameTag || StandInServer.s(n, "categoryId").equals(StandInServer.s(o, "categoryId")))) r.add(newsModel(o, uid));
            }
            return r;
        });

        // messages
        s.on(M + "/getUnreadCount", req -> {
            int count = 0;
            for (JsonObject m : messages(s, req, null)) count += read(m, uid(req)) ? 0 : 1;
            JsonObject r = new JsonObject();
            r.addProperty("rightCount", count);
            return r;
        });
        s.on(M + "/getMessageTypeList", req -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : s.list("msgTypes")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                int count = 0;
                for (JsonObject m : messages(s, req, StandInServer.s(t, "type"))) count += read(m, uid(req)) ? 0 : 1;
                t.addProperty("count", count);
                types.add(t);
            }
            JsonObject r = new JsonObject();
            r.add("typeList0", types);
            return r;
        });
        Endpoint pageList = req -> {
            String uid = uid(req);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : messages(s, req, req.need("type"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "content", "create_time", "type_key", "url", "businessType", "relevance"}) {
                    o.add(k, m.get(k));
                }
                o.add("params_map", m.get("params_map"));
                o.addProperty("student_id", StandInServer.s(m, "studentId"));
                o.addProperty("if_read", read(m, uid) ? 1 : 0);
                list.add(o);
            }
            Collections.reverse(list);
            return page(list, req.num("page", 1), req.num("count", 20));
        };
        s.on(M + "/appMessagePageList", pageList);
        s.on(M + "/getMessageDetailList234", pageList);
        s.on(M + "/setAllReaded", req -> {
            for (JsonObject m : messages(s, req, req.need("type"))) mark(m, "readBy", uid(req));
            return null;
        });
        s.on(M + "/setReaded", req -> {
            mark(message(s, req), "readBy", uid(req));
            return null;
        });
        s.on(M + "/deleteMessage", req -> {
            mark(message(s, req), "deletedBy", uid(req));
            return null;
        });

        // after-school activity orders
        s.on(A + "/afterSchoolActivitiesOrder", req -> {
            JsonObject p = req.parent();
            String orderNo = req.need("order_no");
            if (s.find("activityOrders", "order_no", orderNo) != null) throw new ApiError("订单已提交，请勿重复提交");
            JsonObject act = s.find("activities", "id", req.need("activity_id"));
            if (act == null) throw new ApiError("活动不存在");
            if (!req.need("phone").matches("1\\d{10}")) throw new ApiError("手机号格式错误");
            int sn = req.num("student_number", 0), pn = req.num("parent_number", 0);
            if (sn < 0 || pn < 0 || sn + pn == 0) throw new ApiError("参加活动人数不能为0");
            if (req.dbl("student_price", -1) != dbl(act, "student_price") || req.dbl("parent_price", -1) != dbl(act, "parent_price")) {
                throw new ApiError("活动价格已变动，请重新下单");
            }
            double price = part(act, "student", sn) + part(act, "parent", pn);
            price = Math.round(price * 100) / 100.0;
            if (Math.abs(req.dbl("price", -1) - price) > 0.001) throw new ApiError("订单金额有误");
            JsonObject o = new JsonObject();
            o.addProperty("order_code", "HD" + s.newId());
            o.addProperty("order_no", orderNo);
            o.addProperty("userId", StandInServer.s(p, "userId"));
            o.addProperty("activity_id", StandInServer.s(act, "id"));
            o.addProperty("activity_title", StandInServer.s(act, "activity_title"));
            o.addProperty("studentId", StandInServer.s(req.studentLink(), "studentId"));
            o.addProperty("student_name", req.str("student_name"));
            o.addProperty("phone", req.str("phone"));
            o.addProperty("student_number", sn);
            o.addProperty("parent_number", pn);
            o.addProperty("price", price);
            o.addProperty("state", 0);
            s.list("activityOrders").add(o);
            return o;
        });
        s.on(A + "/orderList", req -> {
            String uid = uid(req);
            JsonArray r = new JsonArray();
            JsonArray orders = s.list("activityOrders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (uid.equals(StandInServer.s(orders.get(i).getAsJsonObject(), "userId"))) r.add(orders.get(i));
            }
            return r;
        });
    }

    /** The total of one group: count x price, times discount % once the count reaches the package number. */
    static double part(JsonObject act, String who, int count) {
        double total = count * dbl(act, who + "_price");
        int number = StandInServer.num(act, who + "_number");
        double discount = dbl(act, who + "_discount");
        return number > 0 && discount > 0 && count >= number ? total * discount / 100 : total;
    }

    /** The caller's userId (401 without a valid token). */
    static String uid(Request req) {
        return StandInServer.s(req.parent(), "userId");
    }

    /** {datas: the rows of 1-based page, total}. */
    static JsonObject page(List<JsonObject> all, int page, int rows) {
        JsonArray datas = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < all.size() && i < page * rows; i++) datas.add(all.get(i));
        JsonObject r = new JsonObject();
        r.add("datas", datas);
        r.addProperty("total", all.size());
        return r;
    }

    static boolean has(JsonObject o, String list, String uid) {
        return o.has(list) && o.getAsJsonArray(list).contains(new JsonPrimitive(uid));
    }

    static void mark(JsonObject o, String list, String uid) {
        if (!o.has(list)) o.add(list, new JsonArray());
        if (!has(o, list, uid)) o.getAsJsonArray(list).add(uid);
    }

    /** Adds or removes uid in o.list; replies {state: 1 now in / 0 now out, count}. */
    static JsonObject toggle(JsonObject o, String list, String uid) {
        boolean in = has(o, list, uid);
        if (in) o.getAsJsonArray(list).remove(new JsonPrimitive(uid));
        else mark(o, list, uid);
        JsonObject r = new JsonObject();
        r.addProperty("state", in ? 0 : 1);
        r.addProperty("count", o.getAsJsonArray(list).size());
        return r;
    }

    static double dbl(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsDouble() : 0;
    }

    static JsonObject newsModel(JsonObject n, String uid) {
        JsonObject m = new JsonObject();
        m.addProperty("id", StandInServer.s(n, "id"));
        m.addProperty("title", StandInServer.s(n, "title"));
        m.addProperty("imageUrl", StandInServer.s(n, "imageUrl"));
        m.addProperty("likeCount", n.has("likes") ? n.getAsJsonArray("likes").size() : 0);
        return m;
    }

    static JsonObject tagModel(JsonObject t) {
        JsonObject m = new JsonObject();
        m.addProperty("id", StandInServer.s(t, "id"));
        m.addProperty("name", StandInServer.s(t, "name"));
        return m;
    }

    static JsonObject news(StandInServer s, Request req) {
        JsonObject n = s.find("news", "id", req.need("headlineId"));
        if (n == null) throw new ApiError("新闻不存在");
        return n;
    }

    static JsonObject comment(StandInServer s, String id) {
        return s.find("newsComments", "id", id);
    }

    static JsonObject commentOf(StandInServer s, Request req) {
        JsonObject c = comment(s, req.need("commentId"));
        if (c == null) throw new ApiError("评论不存在");
        return c;
    }

    static JsonObject tag(StandInServer s, Request req) {
        JsonObject t = s.find("newsTags", "id", req.need("tagId"));
        if (t == null) throw new ApiError("标签不存在");
        return t;
    }

    static boolean read(JsonObject m, String uid) {
        return has(m, "readBy", uid);
    }

    /** The caller's messages (of type, when given): for one of the parent's students or for all, not deleted by the caller. */
    static List<JsonObject> messages(StandInServer s, Request req, String type) {
        JsonObject p = req.parent();
        String uid = StandInServer.s(p, "userId");
        List<String> students = new ArrayList<>();
        for (JsonElement l : p.getAsJsonArray("students")) students.add(StandInServer.s(l.getAsJsonObject(), "studentId"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            String st = StandInServer.s(m, "studentId");
            if ((type == null || type.equals(StandInServer.s(m, "type"))) && ("0".equals(st) || students.contains(st)) && !has(m, "deletedBy", uid)) {
                list.add(m);
            }
        }
        return list;
    }

    static JsonObject message(StandInServer s, Request req) {
        for (JsonObject m : messages(s, req, null)) {
            if (req.need("id").equals(StandInServer.s(m, "id"))) return m;
        }
        throw new ApiError("消息不存在");
    }
}
