package com.lorbera.framework;

import android.content.Context;

import java.util.Map;
import java.util.Set;

/**
 * Joins the framework to the app: the Application registers its listener and context here.
 */
public class FrameworkLibManager {
    private static LibListener libListener;
    private static Context appContext;

    public static void init(Context context, LibListener listener) {
        appContext = context.getApplicationContext();
        libListener = listener;
    }

    public static LibListener getLibListener() {
        return libListener;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** What the framework and the libraries ask of the app. */
    public interface LibListener {
        Class<?> getMainPage();

        /** The session is over (token invalid or no student): back to login. */
        void tokenOut(Context context, String msg);

        void startNativeWeb(Context context, String page, Map<String, String> params);

        String getH5ServerAddr();

        String getHostServerAddr();

        void refreshContacts(Context context);

        void bannerClick(Context context, Integer businessType, String relevance);

        void handleMessgeAction(Context context, String typeKey, String url, Map<String, String> params,
                                Object extra, int requestCode);

        String getServerType();

        boolean useOnlineServer();

        Class<?> getUserCollectedActivity();

        void setJpushAliasAndTag(String alias, Set<String> tags);

        void clearJpushAliasAndTag();
    }
}
