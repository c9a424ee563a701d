/*
 * Shows the product service agreement in a WebView. On start it configures the WebView and
 * requests the agreement HTML through ApiVip.productServiceAgreement under a loading dialog.
 * Success closes the dialog and renders the HTML; failure closes it and shows the returned error
 * message.
 */
package com.sx.smartcampus.ui.activity.lookme;

import android.os.Bundle;
import android.webkit.WebView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiVip;

public class LookmeAgreementActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_rules;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("《示例家长端“看我”产品服务协议》", true);
        webView = $(R.id.webView);
        // JavaScript in the returned HTML can run, and pinch zoom stays available while the
        // on-screen zoom buttons are hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        getChargeRule();
    }

    //获取产品服务协议
    private void getChargeRule() {
        mDialog.showLoadingDialog();
        ApiVip.productServiceAgreement(mContext,new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String datas) {
                mDialog.closeDialog();
                bindView(datas);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void bindView(String datas) {
        // The response is rendered as an HTML string, not loaded from a URL; with a null base URL,
        // relative references in it resolve against about:blank.
        webView.loadDataWithBaseURL(null,datas,"text/html","UTF-8",null);

    }
}
