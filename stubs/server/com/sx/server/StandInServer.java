package com.sx.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbera.framework.ApiBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Backend stand-in for the app's server (the real one cannot be had): JDK HttpServer + Gson, state in
 * memory, loaded from one seed file (system property server.seed, default stubs/server/seed.json).
 * Start: {@code mvn -q test-compile exec:java} (port: system property server.port, default 8088).
 *
 * Protocol: POST path, JSON body = the request map (common params token, userId,
 * studentId, clazzId, schoolId + the call's keys); reply {"code", "msg", "data"} with the codes of
 * ApiBase (0 success, 401 token invalid) and business codes (ApiError.BUSINESS 1000 and the ones the
 * app names: 1201 captcha, 1010 VIP price changed). Unknown path: HTTP 404.
 *
 * API for area files: each area has {@code <Area>Endpoints.java} with {@code static void
 * register(StandInServer s)}, listed in AREAS below. In register: {@code s.on("/sx/...", req -> data)}.
 * The Endpoint gets a {@link Request}: {@code req.body} (JsonObject), {@code str/need/num/dbl/has},
 * {@code req.parent()} (the parent of the token; throws 401 when missing/unknown, so an endpoint that
 * never calls it is public), {@code req.student()}/{@code studentLink()} (current student and its
 * {studentId, relation} link), {@code req.state()}, {@code req.baseUrl}; for a non-JSON upload (any
 * method but GET) {@code req.raw} (the body's bytes) and {@code req.query} (URL query params). It
 * returns the data (any Gson-serialisable object) or throws {@code new ApiError([code,] msg)}. Calls
 * run one at a time. State helpers: {@link #list}, {@link #find}, {@link #s}/{@link #num}, {@link #newId}, {@link #digits},
 * {@link #sendSms}/{@link #checkSms}, {@link #putFile}; seed keys: see seed.json and UserEndpoints.
 * The text "${host}" in any reply (e.g. seed image URLs) becomes the base URL.
 * GET /h5?page=..&..: a plain page naming the page and its parameters (also /h5/<page>).
 * GET /files/<name>: bytes stored by putFile, else the file stubs/server/files/<name>.
 */
public class StandInServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Area endpoint files; each adds its own paths. */
    private static final String[] AREAS = {"UserEndpoints", "MeEndpoints", "NewsEndpoints", "MiscEndpoints", "LoginEndpoints", "HomeEndpoints", "DepositEndpoints", "LookmeEndpoints"};

    private final File seed;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private JsonObject state;
    private int ids;

    private StandInServer(File seed) {
        this.seed = seed;
        reset();
        for (String area : AREAS) {
            try {
                Class.forName(StandInServer.class.getPackage().getName() + "." + area)
                        .getMethod("register", StandInServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
    }

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer(new File(System.getProperty("server.seed", "stubs/server/seed.json")));
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(Integer.parseInt(System.getProperty("server.port", "8088")));
        System.out.println("Stand-in server on port " + s.port() + " (seed " + s.seed + ")");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the seed; tokens, SMS codes, captchas and stored files are dropped. */
    public synchronized void reset() {
        try {
            state = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seed.getAbsolutePath(), e);
        }
        files.clear();
        smsCodes.clear();
    }

    public void on(String path, Endpoint e) {
        if (endpoints.put(path, e) != null) {
            throw new IllegalStateException("two endpoints for " + path);
        }
    }

    public JsonObject state() {
        return state;
    }

    /** The top-level array `key` of the state (made empty when absent). */
    public JsonArray list(String key) {
        if (!state.has(key)) {
            state.add(key, new JsonArray());
        }
        return state.getAsJsonArray(key);
    }

    /** The first object of list(key) whose `field` equals value (as a string), or null. */
    public JsonObject find(String key, String field, String value) {
        return find(list(key), field, value);
    }

    /** The first object of list whose `field` equals value (as a string), or null. */
    public static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(s(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new id, unique in this run. */
    public synchronized String newId() {
        return String.valueOf(900000 + ++ids);
    }

    /** A random string of `n` digits. */
    public synchronized String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    /** Makes and keeps a 4-digit SMS code for phone and type, and prints it (the SMS gateway's stand-in). */
    public synchronized String sendSms(String phone, int type) {
        String code = digits(4);
        smsCodes.put(phone + ":" + type, code);
        System.out.println("[SMS] " + phone + " " + type + " " + code);
        return code;
    }

    /** True when code is the kept code of phone and type; a matching code is used up. */
    public synchronized boolean checkSms(String phone, int type, String code) {
        boolean ok = code != null && code.equals(smsCodes.get(phone + ":" + type));
        if (ok) {
            smsCodes.remove(phone + ":" + type);
        }
        return ok;
    }

    /** Keeps bytes to serve under GET /files/name; returns that path (prefix req.baseUrl for a URL). */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return "/files/" + name;
    }

    /** The string value of obj.field, or null. */
    public static String s(JsonObject obj, String field) {
        JsonElement e = obj.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The int value of obj.field, or 0. */
    public static int num(JsonObject obj, String field) {
        JsonElement e = obj.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(7));
                }
                File f = new File(seed.getParentFile(), "files/" + path.substring(7));
                if (b == null && f.isFile() && !path.contains("..")) {
                    b = Files.readAllBytes(f.toPath());
                }
                send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", b == null ? new byte[0] : b);
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/h5")) {
                send(ex, 200, "text/html; charset=utf-8", h5(path, ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (!"GET".equals(ex.getRequestMethod()) && endpoints.containsKey(path)) {
                byte[] raw = readAll(ex.getRequestBody());
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                Map<String, Object> reply = new LinkedHashMap<>();
                synchronized (this) {
                    try {
                        Object data = endpoints.get(path).handle(new Request(this, body, raw, params(ex.getRequestURI().getRawQuery()), base));
                        reply.put("code", ApiBase.CODE_SUCCESS);
                        reply.put("msg", "成功");
                        reply.put("data", data);
                    } catch (ApiError e) {
                        reply.put("code", e.code);
                        reply.put("msg", e.getMessage());
                        reply.put("data", null);
                    }
                }
                System.out.println("[API] " + path + " -> " + reply.get("code"));
                String json = GSON.toJson(reply).replace("${host}", base);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String h5(String path, String query) throws UnsupportedEncodingException {
        Map<String, String> params = params(query);
        String page = params.containsKey("page") ? params.remove("page") : path.substring(3).replaceFirst("^/", "");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(page)).append("</title></head><body><h1>").append(esc(page)).append("</h1><ul>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
