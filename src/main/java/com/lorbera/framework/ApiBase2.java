/*
 * Runs each POST on a shared pool of background threads, then hands the outcome to the callback on
 * the main thread. request does the HTTP exchange and reads the reply envelope. dataType and
 * parseData turn its data into the callback's T. deliver picks onSuccess or onFailure, and calls
 * the app's tokenOut first on a token-invalid code. Transport and parsing failures reach the
 * callback as CODE_NET_ERROR or CODE_DATA_ERROR.
 */
package com.lorbera.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbera.framework.utils.TLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts the map as JSON off the main thread and hands the parsed reply to the callback on the
 * main thread.
 */
public class ApiBase2 {
    private static final String TAG_LOG = "ApiBase2";
    private static final Gson gson = new Gson();
    /**
     * Cached pool: threads are created as needed and reused, and as daemons they do not keep the
     * JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiBase2");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * With no context, a token-invalid reply reaches tokenOut with the application context
     * instead.
     */
    public static <T> void post(String url, Map<String, Object> params, ApiBase.ResponseMoldel<T> responseMoldel) {
        post(null, url, params, responseMoldel);
    }

    public static <T> void post(final Context context, final String url, final Map<String, Object> params,
                                final ApiBase.ResponseMoldel<T> responseMoldel) {
        // The body is serialised on the caller's thread before the hop, so changes made to params
        // after this call do not reach the request.
        final String body = gson.toJson(params);
        // A handler on the main looper makes both callbacks run on the UI thread, whichever thread
        // called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = request(url, body, responseMoldel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(context, result, responseMoldel);
                    }
                });
            }
        });
    }

    /**
     * Outcome carried from the worker to the main thread; data is set only when the code is
     * CODE_SUCCESS.
     */
    private static class Result {
        int code;
        String msg;
        Object data;
    }

    /**
     * Two stages with separate failure codes: any exception while connecting, sending or reading
     * gives CODE_NET_ERROR, and any exception while reading the envelope or its data gives
     * CODE_DATA_ERROR.
     */
    private static Result request(String url, String body, ApiBase.ResponseMoldel<?> responseMoldel) {
        Result result = new Result();
        String text;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Waits up to 15 seconds to connect and 30 seconds between reads.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // A non-200 status is reported with its number in the message, e.g. 500 gives
            // 网络错误(500); the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                result.code = ApiBase.CODE_NET_ERROR;
                result.msg = "网络错误(" + status + ")";
                return result;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            text = bytes.toString("UTF-8");
        } catch (Exception e) {
            TLog.i(TAG_LOG, "post " + url + " failed: " + e);
            result.code = ApiBase.CODE_NET_ERROR;
            result.msg = "网络连接失败，请检查网络";
            return result;
        }
        try {
            JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
            JsonElement code = reply.get("code");
            JsonElement msg = reply.get("msg");
            // A reply without a code counts as a data error; a missing msg stays null and reaches
            // the callback as null.
            result.code = code == null || code.isJsonNull() ? ApiBase.CODE_DATA_ERROR : code.getAsInt();
            result.msg = msg == null || msg.isJsonNull() ? null : msg.getAsString();
            if (result.code == ApiBase.CODE_SUCCESS) {
                // Data is parsed only for a success code; any other code, 401 included, carries
                // just the message.
                result.data = parseData(reply.get("data"), dataType(responseMoldel));
            }
        } catch (Exception e) {
            TLog.i(TAG_LOG, "reply of " + url + " unreadable: " + e);
            result.code = ApiBase.CODE_DATA_ERROR;
            result.msg = "数据解析错误";
        }
        return result;
    }

    /** T of the anonymous ResponseMoldel subclass; Object when it cannot be read. */
    private static Type dataType(ApiBase.ResponseMoldel<?> responseMoldel) {
        Class<?> clazz = responseMoldel.getClass();
        // Climbs to the class whose direct superclass is ResponseMoldel, so a subclass of a
        // subclass also works; the loop ends on null if there is no such class.
        while (clazz != null && clazz.getSuperclass() != ApiBase.ResponseMoldel.class) {
            clazz = clazz.getSuperclass();
        }
        if (clazz != null && clazz.getGenericSuperclass() instanceof ParameterizedType) {
            // Example: new ResponseMoldel<List<ChargeActivityOrderModel>>() {} yields a
            // ParameterizedType for that list, which Gson can fill; a type variable such as T
            // fails both tests and falls back to Object.
            Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            if (type instanceof Class || type instanceof ParameterizedType) {
                return type;
            }
        }
        return Object.class;
    }

    private static Object parseData(JsonElement data, Type type) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // A String target takes a JSON string or number unquoted, and keeps an object or array as
        // its JSON text, e.g. {"a":1} stays that text.
        if (type == String.class) {
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        // With Object as the type, Gson builds maps, lists, strings, doubles and booleans.
        return gson.fromJson(data, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Context context, Result result, ApiBase.ResponseMoldel<T> responseMoldel) {
        if (result.code == ApiBase.CODE_SUCCESS) {
            // Unchecked: the value has the type dataType read, or is null when the reply's data
            // was absent or null.
            responseMoldel.onSuccess((T) result.data);
            return;
        }
        // tokenOut runs before onFailure, and only when the app has registered a listener.
        if (result.code == ApiBase.CODE_TOKEN_INVALID && FrameworkLibManager.getLibListener() != null) {
            FrameworkLibManager.getLibListener().tokenOut(
                    context != null ? context : FrameworkLibManager.getAppContext(), result.msg);
        }
        // Every non-success code reaches onFailure, including the token-invalid one after
        // tokenOut.
        responseMoldel.onFailure(result.code, result.msg);
    }
}
