/*
 * Shows the deposit agreement HTML, received as the "agreement" extra, in a WebView with
 * JavaScript enabled. A script defining jumpPrivacyPolicy is appended to the page. It posts to a
 * webkit message handler when one exists; otherwise it calls the object registered as "android",
 * which is this activity, and its jumpPrivacyPolicy method opens PrivatePolicyActivity.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.ui.activity.regist.PrivatePolicyActivity;

/**
 * 设备押金协议
 */
public class EquipmentProtocolActivity extends BaseActivity {

    private String mDepositAgreement;
    private WebView wv_webview;

    /**
     * Appended after the agreement HTML so that script in the page can call jumpPrivacyPolicy() on
     * either platform bridge.
     */
    private String addHtml = "<script>" +
            "function jumpPrivacyPolicy(){" +
            "if(window[\'webkit\']&&window[\'webkit\'][\'messageHandlers\']){" +
            "window[\'webkit\'][\'messageHandlers\'][\'jumpPrivacyPolicy\'].postMessage(\'\')" +
            "}" +
            "else if(window[\'android\']){" +
            "window[\'android\'][\'jumpPrivacyPolicy\'](\'\')" +
            "}" +
            "}" +
            "</script>";


    @Override
    protected void getBundleExtras(Bundle extras) {
        mDepositAgreement = extras.getString("agreement");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_regist_protocol;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("设备押金协议", true);
        wv_webview = $(R.id.wv_webview);
        wv_webview.getSettings().setJavaScriptEnabled(true);
        wv_webview.getSettings().setBuiltInZoomControls(true);
        wv_webview.getSettings().setDisplayZoomControls(false);
        wv_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Registers this activity under the name the appended script looks up, window['android'].
        wv_webview.addJavascriptInterface(this, "android");
        setData();
    }

    private void setData() {
        // Nothing is loaded when the extra is missing or empty, so the WebView stays blank.
        if (!TextUtils.isEmpty(mDepositAgreement)){
            // The host server address is used as the base URL, so relative links and resources in
            // the agreement resolve against it.
            wv_webview.loadDataWithBaseURL(FrameworkLibManager.getLibListener().getHostServerAddr(), mDepositAgreement + addHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Called from JavaScript on a WebView background thread rather than the main thread. The
     * string argument is ignored.
     */
    @JavascriptInterface
    public void jumpPrivacyPolicy(String jsonStr) {
        startActivity(new Intent(mContext, PrivatePolicyActivity.class));
    }
}
