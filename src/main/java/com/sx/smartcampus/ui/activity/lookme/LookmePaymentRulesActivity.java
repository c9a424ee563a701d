/*
 * Shows the camera service charge rules as HTML, with a button that opens the purchase screen. On
 * start the WebView is configured, the button listener is attached, and ApiLookme.getChargeRule is
 * called under a loading dialog. On success the rule's service_know HTML is rendered; on failure
 * the error message is shown in a dialog.
 */
package com.sx.smartcampus.ui.activity.lookme;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.LookmeChargeRule;
import com.sx.smartcampus.ui.activity.lookme.buy.BaseVipBuyActivity;

public class LookmePaymentRulesActivity extends BaseActivity {
    private WebView webView;
    private Button btn_buy;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_payment_rules;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.lookme_payment_rules, true);
        webView = $(R.id.webView);
        btn_buy = $(R.id.btn_buy);

        // Scripts in the rule HTML may run, and zoom works by gesture while the on-screen buttons
        // are hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        initEvent();
        getChargeRule();
    }

    private void initEvent(){
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase screen without asking for a result, so this page is not
                // refreshed after a purchase.
                BaseVipBuyActivity.startActivity(mContext);
            }
        });
    }

    //获取收费规则
    private void getChargeRule() {
        mDialog.showLoadingDialog();
        ApiLookme.getChargeRule(mContext,new ApiBase.ResponseMoldel<LookmeChargeRule>() {
            @Override
            public void onSuccess(LookmeChargeRule chargeRule) {
                mDialog.closeDialog();
                bindView(chargeRule);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void bindView(LookmeChargeRule chargeRule) {
        // Only the service_know field of LookmeChargeRule is shown. It is loaded as an HTML string
        // with a null base URL, not fetched from a URL.
        webView.loadDataWithBaseURL(null,chargeRule.getService_know(),"text/html","UTF-8",null);

    }
}
