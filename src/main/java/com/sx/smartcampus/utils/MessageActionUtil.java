package com.sx.smartcampus.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.news.ui.NewsDetailActivcity;

import java.util.Map;

/**
 * Opens what a message's action names: "news" opens the news item params.id, a url opens that web
 * page, any other action key opens the H5 page of that name with the params.
 */
public class MessageActionUtil {

    /**
     * extra and requestCode are part of the listener's call; no action here returns a result.
     */
    public static void handleMessgeAction(Context context, String actionType, String url, Map<String, String> params,
                                          Object extra, int requestCode) {
        if ("news".equals(actionType) && params != null && params.get("id") != null) {
            NewsDetailActivcity.startActivity(context, params.get("id"));
        } else if (!TextUtils.isEmpty(url)) {
            WebActivity.actionStart(context, url);
        } else if (!TextUtils.isEmpty(actionType)) {
            WebStart.startAppWeb(context, actionType, params);
        }
    }
}
