/*
 * Loads the user service agreement into a WebView. The URL is the H5 server address from
 * FrameworkLibManager's listener with "/regist-protocol" appended. No extras are read, and the
 * layout is shared with PrivatePolicyActivity.
 */
package com.lorbera.user.ui.activity.regist;

import android.os.Bundle;
import android.webkit.WebView;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;

/**
 * 用户服务协议: the H5 page "regist-protocol" of the server.
 */
public class RegistProtocolActivity extends BaseActivity {

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_regist_protocol;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("用户服务协议", true);
        WebView wv_webview = $(R.id.wv_webview);
        wv_webview.loadUrl(FrameworkLibManager.getLibListener().getH5ServerAddr() + "/regist-protocol");
    }
}
