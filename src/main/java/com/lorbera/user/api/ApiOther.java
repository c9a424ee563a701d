/*
 * Handles uploads in two steps: getAliyunOSSAuthorization fetches an AliyunOssAuthModel through
 * the usual build-and-post path, and uploadFile then uses that model's dir and securityToken as
 * query parameters for a raw POST of the file bytes. The upload runs on its own thread using
 * HttpURLConnection and Gson. A Handler on the main Looper hands the result to the callback, and
 * success depends only on whether a URL was obtained.
 */
package com.lorbera.user.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.AliyunOssAuthModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Object storage (OSS): an upload authorisation from the server, then the file itself, which the
 * server keeps and serves under the URL it returns.
 */
public class ApiOther {

    public static void getAliyunOSSAuthorization(Context context, ApiBase.ResponseMoldel<AliyunOssAuthModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER + "/sx/parent/oss/authorization", map, responseMoldel);
    }

    /**
     * Sends the file's bytes off the main thread; the reply (envelope, data = the file's URL) is
     * delivered on the main thread.
     */
    public static void uploadFile(final AliyunOssAuthModel auth, final File file, final ApiBase.ResponseMoldel<String> responseMoldel) {
        // The Handler is bound to the main looper rather than to the calling thread's looper, so
        // uploadFile can be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These are the values reported when no reply is parsed, for example when the
                // status is not 200.
                int code = ApiBase.CODE_NET_ERROR;
                String msg = "上传失败，请检查网络";
                String url = null;
                try {
                    // dir, the file name and the token are URL-encoded as UTF-8, so spaces or "&"
                    // in them cannot break the query string.
                    HttpURLConnection conn = (HttpURLConnection) new URL(BaseRequestConst.HOST_SERVER + "/sx/parent/oss/upload?dir="
                            + URLEncoder.encode(auth.getDir(), "UTF-8") + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")
                            + "&securityToken=" + URLEncoder.encode(auth.getSecurityToken(), "UTF-8")).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = conn.getOutputStream();
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    // Copies the file in 8 KB chunks; with a non-empty buffer, read returns at
                    // least 1 until it returns -1 at end of file, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    // Closing the output stream completes the request body; getResponseCode then
                    // waits for the server's reply.
                    out.close();
                    // Any status other than 200 leaves the defaults in place, so the callback
                    // receives CODE_NET_ERROR and the network message.
                    if (conn.getResponseCode() == 200) {
                        JsonObject reply = new JsonParser().parse(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
                        code = reply.get("code").getAsInt();
                        // msg becomes null when the key is absent or holds JSON null.
                        msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : null;
                        // The URL is taken only on CODE_SUCCESS; any other reply code is forwarded
                        // with url left null.
                        url = code == ApiBase.CODE_SUCCESS ? reply.get("data").getAsString() : null;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any exception, such as an I/O error, malformed JSON or a missing field, ends
                    // as a failure because url is null.
                    url = null;
                }
                final int fCode = code;
                final String fMsg = msg;
                final String fUrl = url;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a reply with code CODE_SUCCESS and a string in data calls
                        // onSuccess with that string, while a reply with code 500 calls
                        // onFailure(500, msg).
                        if (fUrl != null) {
                            responseMoldel.onSuccess(fUrl);
                        } else {
                            responseMoldel.onFailure(fCode, fMsg);
                        }
                    }
                });
            }
        }).start();
    }
}
