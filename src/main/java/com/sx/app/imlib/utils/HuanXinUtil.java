/*
 * Wraps the IM client's login so the shared status in IMLibManager moves from logging to logged
 * in, or back to not logged in, and forwards each result, including progress, to the caller's
 * callback. Logout sets the status first and then hands the caller's callback to the client.
 */
package com.sx.app.imlib.utils;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lorbera.framework.eventbus.EventCenter;
import com.sx.app.imlib.IMLibManager;

import de.greenrobot.event.EventBus;

/**
 * Chat login, logout and unread count over the IM client. The login status is kept in
 * IMLibManager; a login that succeeds posts event 19002 (chat ready), on which the main screen
 * starts push.
 */
public class HuanXinUtil {
    public static final int EVENT_IM_LOGIN = 19002;

    public static void login(Context context, String userName, String password, final EMCallBack callBack) {
        IMLibManager.setHuanxinLoginStatus(IMLibManager.STATUS_LOGGING);
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                IMLibManager.setHuanxinLoginStatus(IMLibManager.STATUS_LOGIN);
                // The event is posted before the caller's onSuccess runs.
                EventBus.getDefault().post(new EventCenter(EVENT_IM_LOGIN));
                callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                IMLibManager.setHuanxinLoginStatus(IMLibManager.STATUS_NOT_LOGIN);
                callBack.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                callBack.onProgress(progress, status);
            }
        });
    }

    public static void logout(EMCallBack callBack) {
        // The status drops to not logged in before the client reports the logout result, whatever
        // that result is.
        IMLibManager.setHuanxinLoginStatus(IMLibManager.STATUS_NOT_LOGIN);
        EMClient.getInstance().logout(true, callBack);
    }

    public static int getUnreadMessageCount() {
        return EMClient.getInstance().chatManager().getUnreadMessageCount();
    }
}
