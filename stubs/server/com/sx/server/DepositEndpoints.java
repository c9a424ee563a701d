package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend stand-in: ApiDeposit's endpoints (deposit types per student, deposit and reissue orders,
 * refund applications with their progress, SMS codes for the identity check).
 * Seed key read and kept: deposit {types [{id, type_name, price, description, bgUrl}] (id "1"
 * one-card, "2" positioning card; an order's type is the id), agreement (HTML), imageUrl (popup
 * image), supply [{type, totalPrice, noticeUp, noticeDown}] (card reissue), students [{studentId,
 * states {typeId: state}, cardReturnToSchool (1 allows a school change)}] (absent: every type
 * unpaid, change allowed), orders [{id, studentId, type, name, price, order_no, pic, pay_type,
 * pay_time, status, pay_state, supply (a reissue), rates [{title, desc, time}]}]}.
 * Deposit states as StudentDepositModel: 0 not paid, 1 paid, 2 refunding, 3 refunded. Order
 * pay_state: 0 to pay, 1 refunding, 2 refunded, 4 paid. Payment is not rebuilt: orders stay to pay.
 */
public class DepositEndpoints {
    private static final String D = "/sx/parent/deposit";
    /** SMS code type of the refund identity check. */
    public static final int SMS_REFUND = 10;
    static final int NOT_PAY = 0, APPLY_FOR_REFUND = 2;
    static final int ORDER_TO_PAY = 0, ORDER_REFUNDING = 1, ORDER_PAID = 4;

    public static void register(StandInServer s) {
        s.on(D + "/checkDeposit", req -> {
            JsonObject r = new JsonObject();
            boolean unpaid = false;
            for (JsonElement t : deposit(s).getAsJsonArray("types")) {
                unpaid |= state(s, req, StandInServer.s(t.getAsJsonObject(), "id")) == NOT_PAY;
            }
            r.addProperty("ifPush", unpaid ? "1" : "0");
            r.addProperty("imageUrl", StandInServer.s(deposit(s), "imageUrl"));
            return r;
        });
        s.on(D + "/listDepositType", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement t : deposit(s).getAsJsonArray("types")) {
                JsonObject d = t.getAsJsonObject().deepCopy();
                d.addProperty("state", state(s, req, StandInServer.s(d, "id")));
                list.add(d);
            }
            JsonObject r = new JsonObject();
            r.add("depositList", list);
            r.addProperty("depositAgreement", StandInServer.s(deposit(s), "agreement"));
            return r;
        });
        s.on(D + "/checkCardReturnToSchool", req -> {
            JsonElement allowed = student(s, req).get("cardReturnToSchool");
            return allowed == null ? 1 : allowed.getAsInt();
        });
        s.on(D + "/placeOrderDeposit", req -> {
            double sum = 0;
            String[] ids = req.need("ids").split(",");
            for (String id : ids) {
                JsonObject type = StandInServer.find(deposit(s).getAsJsonArray("types"), "id", id);
                if (type == null) {
                    throw new ApiError("押金类型不存在");
                }
                if (state(s, req, id) != NOT_PAY) {
                    throw new ApiError(StandInServer.s(type, "type_name") + "押金已交纳");
                }
                sum += type.get("price").getAsDouble();
            }
            checkPrice(req, sum);
            String orderNumber = "D" + s.newId();
            for (String id : ids) {
                JsonObject type = StandInServer.find(deposit(s).getAsJsonArray("types"), "id", id);
                addOrder(s, req, id, StandInServer.s(type, "type_name") + "押金", type.get("price").getAsDouble(), orderNumber, false);
            }
            return orderReply(orderNumber, sum);
        });
        s.on(D + "/getListOrder", req -> {
            String studentId = studentId(req);
            JsonArray r = new JsonArray();
            JsonArray orders = orders(s);
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (studentId.equals(StandInServer.s(orders.get(i).getAsJsonObject(), "studentId"))) {
                    r.add(orders.get(i));
                }
            }
            return r;
        });
        s.on(D + "/getRateList", req -> {
            JsonObject order = StandInServer.find(orders(s), "id", req.need("id"));
            if (order == null || !studentId(req).equals(StandInServer.s(order, "studentId")) || !req.need("type").equals(StandInServer.s(order, "type"))) {
                throw new ApiError("订单不存在");
            }
            return order.has("rates") ? order.get("rates") : new JsonArray();
        });
        s.on(D + "/getDepositStatus", req -> {
            JsonObject supply = StandInServer.find(deposit(s).getAsJsonArray("supply"), "type", String.valueOf(req.num("type", 0)));
            if (supply == null) {
                throw new ApiError("该卡片暂不支持补办");
            }
            return supply;
        });
        s.on(D + "/placeOrderSupply", req -> {
            int type = req.num("type", 0);
            JsonObject supply = StandInServer.find(deposit(s).getAsJsonArray("supply"), "type", String.valueOf(type));
            if (supply == null) {
                throw new ApiError("该卡片暂不支持补办");
            }
            double price = supply.get("totalPrice").getAsDouble();
            checkPrice(req, price);
            String orderNumber = "S" + s.newId();
            addOrder(s, req, String.valueOf(type), type == 1 ? "补办一卡通" : "补办定位卡", price, orderNumber, true);
            return orderReply(orderNumber, price);
        });
        s.on(D + "/getCode", req -> {
            s.sendSms(StandInServer.s(req.parent(), "phone"), SMS_REFUND);
            return null;
        });
        s.on(D + "/refundApply", req -> {
            String type = req.need("type");
            if (!s.checkSms(StandInServer.s(req.parent(), "phone"), SMS_REFUND, req.need("code"))) {
                throw new ApiError("验证码错误");
            }
            JsonObject order = null;
            for (JsonElement e : orders(s)) {
                JsonObject o = e.getAsJsonObject();
                if (studentId(req).equals(StandInServer.s(o, "studentId")) && type.equals(StandInServer.s(o, "type"))
                        && o.get("pay_state").getAsInt() == ORDER_PAID && !(o.has("supply") && o.get("supply").getAsBoolean())) {
                    order = o;
                }
            }
            if (order == null) {
                throw new ApiError("没有可退款的押金订单");
            }
            order.addProperty("pay_state", ORDER_REFUNDING);
            order.addProperty("status", "退款中");
            JsonArray rates = new JsonArray();
            rates.add(rate("提交申请", "退款原因：" + (req.num("reason", 1) == 1 ? "转学或离校" : "其他原因"), now()));
            // No endpoint here completes the school review step, so it keeps an empty time. After
            // an application the student's state stays 2 and the order's pay_state stays 1. The
            // refunded values, 3 for the student and 2 for the order, only appear when the seed
            // holds them.
            rates.add(rate("学校审核", "审核通过后押金将原路退回", ""));
            order.add("rates", rates);
            student(s, req).getAsJsonObject("states").addProperty(type, APPLY_FOR_REFUND);
            return null;
        });
    }

    private static JsonObject deposit(StandInServer s) {
        return s.state().getAsJsonObject("deposit");
    }

    private static JsonArray orders(StandInServer s) {
        if (!deposit(s).has("orders")) {
            deposit(s).add("orders", new JsonArray());
        }
        return deposit(s).getAsJsonArray("orders");
    }

    private static String studentId(Request req) {
        return StandInServer.s(req.studentLink(), "studentId");
    }

    /** The current student's deposit record, made (every type unpaid) when absent. */
    private static JsonObject student(StandInServer s, Request req) {
        JsonArray students = deposit(s).getAsJsonArray("students");
        JsonObject st = StandInServer.find(students, "studentId", studentId(req));
        if (st == null) {
            st = new JsonObject();
            st.addProperty("studentId", studentId(req));
            students.add(st);
        }
        if (!st.has("states")) {
            st.add("states", new JsonObject());
        }
        return st;
    }

    private static int state(StandInServer s, Request req, String typeId) {
        JsonElement state = student(s, req).getAsJsonObject("states").get(typeId);
        return state == null ? NOT_PAY : state.getAsInt();
    }

    /** The price the app sends must be the one the state gives. */
    private static void checkPrice(Request req, double price) {
        if (Math.abs(req.dbl("price", -1) - price) > 0.001) {
            throw new ApiError("价格已变动，请刷新后重试");
        }
    }

    private static void addOrder(StandInServer s, Request req, String type, String name, double price, String orderNumber, boolean supply) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.newId());
        o.addProperty("studentId", studentId(req));
        o.addProperty("type", type);
        o.addProperty("name", name);
        o.addProperty("price", new DecimalFormat("#.##").format(price));
        o.addProperty("order_no", orderNumber);
        o.addProperty("pic", "");
        o.addProperty("pay_type", "");
        o.addProperty("pay_time", "");
        o.addProperty("status", "待支付");
        o.addProperty("pay_state", ORDER_TO_PAY);
        o.addProperty("supply", supply);
        orders(s).add(o);
    }

    private static JsonObject orderReply(String orderNumber, double price) {
        JsonObject r = new JsonObject();
        r.addProperty("orderNumber", orderNumber);
        r.addProperty("price", price);
        return r;
    }

    private static JsonObject rate(String title, String desc, String time) {
        JsonObject r = new JsonObject();
        r.addProperty("title", title);
        r.addProperty("desc", desc);
        r.addProperty("time", time);
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
