/*
 * Settles the server address once in onCreate and then serves it through getHostServerAddr and
 * getH5ServerAddr, so both follow the same choice. The other methods are the hooks that the
 * framework and user modules call: page classes, web and banner routing through WebStart, message
 * actions through MessageActionUtil, push alias and tags through JPush, and chat login and logout
 * through HuanXinUtil. imCallBack turns the chat callbacks into the modules' response type.
 * tokenOut ends a session by clearing the stored user and student and returning to login.
 */
package com.sx.smartcampus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.news.ui.NewsCollectActivity;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.login.LoginActivity;
import com.sx.app.imlib.utils.HuanXinUtil;
import com.sx.smartcampus.ui.activity.DevPageActivity;
import com.sx.smartcampus.ui.activity.MainActivity;
import com.sx.smartcampus.utils.MessageActionUtil;
import com.sx.smartcampus.utils.WebStart;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's start: points the requests at the backend named by the settings (the system property
 * smartcampus.server, else the string host_server), starts the image loader and answers what the
 * framework and the user module ask of the app.
 */
public class SmartCampusApplication extends Application implements FrameworkLibManager.LibListener,
        UserLibManager.LibListener {

    @Override
    public void onCreate() {
        super.onCreate();
        String host = System.getProperty("smartcampus.server");
        // An empty or missing property falls back to the string resource; a property value H makes
        // every request and getH5ServerAddr use H.
        BaseRequestConst.HOST_SERVER = TextUtils.isEmpty(host) ? getString(R.string.host_server) : host;
        ImageLoaderHelper.init(this);
        FrameworkLibManager.init(this, this);
        UserLibManager.setLibListener(this);
        UserLibManager.updateRequestCommonParams();
    }

    @Override
    public Class<?> getMainPage() {
        return MainActivity.class;
    }

    @Override
    public void tokenOut(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        UserPreferences.removeUserInfo();
        UserPreferences.removeCurrentStudent();
        // Recomputed after the stored user and student are removed, so it sees them gone.
        UserLibManager.updateRequestCommonParams();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // removes every screen below the login page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The calling screen is finished too; a context that is not an activity is left alone.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void startNativeWeb(Context context, String page, Map<String, String> params) {
        WebStart.startAppWeb(context, page, params);
    }

    @Override
    public String getH5ServerAddr() {
        // A host H gives H/h5; no slash is added or removed.
        return BaseRequestConst.HOST_SERVER + "/h5";
    }

    @Override
    public String getHostServerAddr() {
        return BaseRequestConst.HOST_SERVER;
    }

    @Override
    public void refreshContacts(Context context) {
        // The IM stand-in keeps no contacts: nothing to refresh.
    }

    @Override
    public void bannerClick(Context context, Integer businessType, String relevance) {
        Map<String, String> params = new HashMap<>();
        // A null businessType is sent as the text "null" by String.valueOf.
        params.put("businessType", String.valueOf(businessType));
        params.put("relevance", relevance);
        WebStart.startAppWeb(context, "banner-business", params);
    }

    @Override
    public void handleMessgeAction(Context context, String typeKey, String url, Map<String, String> params,
                                   Object extra, int requestCode) {
        MessageActionUtil.handleMessgeAction(context, typeKey, url, params, extra, requestCode);
    }

    @Override
    public String getServerType() {
        return getString(R.string.server_type);
    }

    @Override
    public boolean useOnlineServer() {
        // Exact, case-sensitive match: only a server_type of "online" counts.
        return "online".equals(getServerType());
    }

    @Override
    public Class<?> getUserCollectedActivity() {
        return NewsCollectActivity.class;
    }

    @Override
    public void setJpushAliasAndTag(String alias, Set<String> tags) {
        // The alias uses sequence 1 and the tags use sequence 2; clearJpushAliasAndTag uses the
        // same pair.
        JPushInterface.setAlias(this, 1, alias);
        JPushInterface.setTags(this, 2, tags);
    }

    @Override
    public void clearJpushAliasAndTag() {
        JPushInterface.deleteAlias(this, 1);
        JPushInterface.cleanTags(this, 2);
    }

    @Override
    public void onImLogin(Context context, String userId, String password, final ApiBase.ResponseMoldel<Boolean> responseMoldel) {
        HuanXinUtil.login(context, userId, password, imCallBack(responseMoldel));
    }

    @Override
    public void onImLogOut(ApiBase.ResponseMoldel<Boolean> responseMoldel) {
        HuanXinUtil.logout(imCallBack(responseMoldel));
    }

    @Override
    public Class<?> getDevPage() {
        return DevPageActivity.class;
    }

    /**
     * Adapts the IM callback to the modules' response. Success becomes onSuccess(true), errors
     * pass their code and text through, progress is dropped, and a null response is allowed.
     */
    private EMCallBack imCallBack(final ApiBase.ResponseMoldel<Boolean> responseMoldel) {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                if (responseMoldel != null) responseMoldel.onSuccess(true);
            }

            @Override
            public void onError(int code, String error) {
                if (responseMoldel != null) responseMoldel.onFailure(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        };
    }
}
