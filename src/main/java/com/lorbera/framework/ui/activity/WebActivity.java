/*
 * Shows a web page in a WebView inside a BaseActivity screen. actionStart puts the address in the
 * intent, and getBundleExtras copies it into mUrl. initViewsAndEvents then sets up the WebView and
 * loads getLoadUrl(), so mUrl must already be set by then. Subclasses override getLoadUrl to
 * change the address. The back key walks back through the page history before it leaves the
 * screen, and onDestroy releases the WebView.
 */
package com.lorbera.framework.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.R;

/** Shows a web page in the app, titled with the page's own title. */
public class WebActivity extends BaseActivity {
    /**
     * Intent key under which the page address is stored.
     */
    public static final String EXTRA_URL = "url";

    /**
     * Protected so that subclasses building their own address in getLoadUrl can read it.
     */
    protected String mUrl;
    private WebView mWebView;

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mUrl = extras.getString(EXTRA_URL);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.framework_activity_web;
    }

    @Override
    protected void initViewsAndEvents() {
        // Starts with an empty title; onReceivedTitle below fills it in once the page reports its
        // own title.
        initTitleBar("", true);
        mWebView = $(R.id.framework_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleBarView.setTitleText(title);
            }
        });
        mWebView.loadUrl(getLoadUrl());
    }

    /**
     * Hook for subclasses. The base class loads mUrl as it is.
     */
    protected String getLoadUrl() {
        return mUrl;
    }

    @Override
    public void onBackPressed() {
        // mWebView is null if the views were never set up, so back then simply closes the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity finishes being destroyed. It is
        // skipped when the views were never set up.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
