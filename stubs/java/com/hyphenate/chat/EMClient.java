// Plain stand-in (stubs/java) for the IM service SDK's client (the IM service is not rebuilt):
// local only. A login with a user name succeeds and is remembered for the process, the connection
// then reports connected with a fresh access token; logout forgets it. Callbacks come on the main
// thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;

import java.util.UUID;

public class EMClient {

    private static final String TAG = "EMClient";
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String currentUser;
    private String accessToken;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void login(final String userName, String password, final EMCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName)) {
                    callBack.onError(1, "no user name");
                    return;
                }
                currentUser = userName;
                accessToken = UUID.randomUUID().toString();
                Log.i(TAG, "logged in (local stand-in): " + userName);
                callBack.onSuccess();
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "logged out (local stand-in): " + currentUser);
                currentUser = null;
                accessToken = null;
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
