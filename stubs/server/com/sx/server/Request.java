package com.sx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Backend stand-in: one request to an Endpoint (its JSON body, typed getters, the state, the caller). */
public class Request {
    public final StandInServer server;
    /** The JSON body (empty when the body is not a JSON object). */
    public final JsonObject body;
    /** The body's bytes, and the URL's query params (for uploads). */
    public final byte[] raw;
    public final Map<String, String> query;
    /** http://host:port as the client reached the server, for URLs put into replies. */
    public final String baseUrl;

    Request(StandInServer server, JsonObject body, byte[] raw, Map<String, String> query, String baseUrl) {
        this.server = server;
        this.body = body;
        this.raw = raw;
        this.query = query;
        this.baseUrl = baseUrl;
    }

    public JsonObject state() {
        return server.state();
    }

    public boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull();
    }

    /** The value as a string (numbers as written), or null when absent. */
    public String str(String key) {
        return has(key) ? (body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : body.get(key).toString()) : null;
    }

    /** A non-empty string, else ApiError "参数错误". */
    public String need(String key) {
        String v = str(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("参数错误：" + key);
        }
        return v.trim();
    }

    public int num(String key, int def) {
        try {
            return has(key) ? body.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            throw new ApiError("参数错误：" + key);
        }
    }

    public double dbl(String key, double def) {
        try {
            return has(key) ? body.get(key).getAsDouble() : def;
        } catch (RuntimeException e) {
            throw new ApiError("参数错误：" + key);
        }
    }

    /** The parent whose token the request carries; ApiError 401 when missing or unknown. */
    public JsonObject parent() {
        String token = str("token");
        if (token != null && !token.isEmpty()) {
            for (JsonElement p : server.list("parents")) {
                if (token.equals(StandInServer.s(p.getAsJsonObject(), "token"))) {
                    return p.getAsJsonObject();
                }
            }
        }
        throw ApiError.tokenInvalid();
    }

    /**
     * The current student of the caller: the common param studentId when it is one of the parent's
     * students, else the parent's first; its link {studentId, relation} in parent.students.
     * ApiError when the parent has none.
     */
    public JsonObject studentLink() {
        JsonArray links = parent().getAsJsonArray("students");
        String id = str("studentId");
        for (JsonElement l : links) {
            if (l.getAsJsonObject().get("studentId").getAsString().equals(id)) {
                return l.getAsJsonObject();
            }
        }
        if (links.size() == 0) {
            throw new ApiError("请先绑定学生");
        }
        return links.get(0).getAsJsonObject();
    }

    /** The current student's record in state.students (see studentLink). */
    public JsonObject student() {
        return server.find("students", "studentId", studentLink().get("studentId").getAsString());
    }
}
