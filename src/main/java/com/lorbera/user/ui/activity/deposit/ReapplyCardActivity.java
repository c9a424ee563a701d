/*
 * Lets the user pay to replace a lost or damaged card of the type passed in the cardType extra. On
 * start it requests the deposit status for that type, stores it in depositStatus and fills the
 * notices and price from it. The pay button reads the price from that stored status, asks for
 * confirmation, places a supply order, then opens the payment screen with the order number and the
 * order's own price. When the payment screen returns RESULT_OK, this screen passes RESULT_OK back
 * to its caller and closes.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.PriceUtil;
import com.lorbera.paylib.activity.PayModeActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.DepositOrderModel;
import com.lorbera.user.model.DepositStatusModel;

import java.text.DecimalFormat;

public class ReapplyCardActivity extends BaseActivity {
    /**
     * Request codes for the payment screen; onActivityResult handles both the same way, so they
     * only tell the card types apart.
     */
    private final int REQUEST_CODE_TO_PAY_ONE_CARD = 100;
    private final int REQUEST_CODE_TO_PAY_POSITION_CARD = 200;

    public static final int TYPE_ONE_CARD = 1;
    public static final int TYPE_POSITION_CARD = 2;

    TextView tv_notice_up;
    TextView tv_notice_down;
    TextView tv_total_price;
    Button btn_pay;

    private DecimalFormat mDecimalFormat;

    private DepositStatusModel depositStatus;
    private int cardType; // 1 一卡通 2 定位卡

    /**
     * Passes cardType as an extra that getBundleExtras reads back; the caller gets RESULT_OK in
     * its onActivityResult once payment succeeds.
     */
    public static void startActivityForResult(Activity activity, int cardType, int requestCode){
        Intent intent = new Intent(activity, ReapplyCardActivity.class);
        intent.putExtra("cardType",cardType);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        cardType = extras.getInt("cardType");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reapply_card;
    }

    @Override
    protected void initViewsAndEvents() {
        // Keeps at most two decimals and drops trailing zeros, e.g. 12.50 formats as 12.5 and 3.00
        // as 3.
        mDecimalFormat = new DecimalFormat("#.##");
        //cardType: 1 一卡通 2 定位卡
        initTitleBar("补办"+(cardType == TYPE_ONE_CARD ? "一卡通" : "定位卡"),true);

        tv_notice_up = $(R.id.tv_notice_up);
        tv_notice_down = $(R.id.tv_notice_down);
        tv_total_price = $(R.id.tv_total_price);
        btn_pay = $(R.id.btn_pay);

        tv_notice_down.setMovementMethod(ScrollingMovementMethod.getInstance());

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // depositStatus is set only by the status request's success callback in
                // getDepositStatus.
                final Double totalPrice = depositStatus.getTotalPrice();
                if(totalPrice != null && totalPrice > 0){
                    mDialog.showConfirmDialog("温馨提示", "为保证信息安全，补卡费用支付后不可退款，请再次确认您的卡片已经遗失或损毁！", "继续", "取消", new Runnable() {
                        @Override
                        public void run() {
                            // Any cardType other than TYPE_ONE_CARD maps to TYPE_POSITION_CARD,
                            // e.g. 0 becomes 2.
                            int type = cardType == TYPE_ONE_CARD ? TYPE_ONE_CARD : TYPE_POSITION_CARD;
                            placeOrder(type,totalPrice);
                        }
                    });
                }else{
                    // A null, zero or negative price opens no dialog and places no order; the
                    // value is only reported.
                    CrashReportUtil.postCatchedException("totalPrice: " + totalPrice);
                }
            }
        });

        // Runs last, so the views that bindViews fills are already looked up.
        getDepositStatus();
    }

    private void getDepositStatus(){
        mDialog.showLoadingDialog();
        ApiDeposit.getDepositStatus(mContext, cardType, new ApiBase.ResponseMoldel<DepositStatusModel>() {
            @Override
            public void onSuccess(DepositStatusModel depositStatusModel) {
                mDialog.closeDialog();
                depositStatus = depositStatusModel;
                bindViews();
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                mDialog.closeDialog();
                // The dialog's action finishes the screen, since without status data there is no
                // price to pay.
                mDialog.showMsgDialog(null, msg, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    private void bindViews(){
        String noticeUp = depositStatus.getNoticeUp();
        if(!TextUtils.isEmpty(noticeUp)){
            tv_notice_up.setText(noticeUp);
        }else{
            // An empty upper notice hides its view, but an empty lower notice leaves the layout's
            // text in place.
            tv_notice_up.setVisibility(View.GONE);
        }

        String noticeDown = depositStatus.getNoticeDown();
        if(!TextUtils.isEmpty(noticeDown)){
            if(noticeDown.contains("|")){
                // Each | becomes a blank line, e.g. A|B shows as A, an empty line, then B.
                noticeDown = noticeDown.replace("|","\n\n");
            }
            tv_notice_down.setText(noticeDown);
        }

        String totalPrice = PriceUtil.format(mDecimalFormat,depositStatus.getTotalPrice());
        tv_total_price.setText(totalPrice);
    }

    private void placeOrder(int type, double price){
        mDialog.showLoadingDialog();
        ApiDeposit.PlaceOrderSupply(mContext, type, price, new ApiBase.ResponseMoldel<DepositOrderModel>() {
            @Override
            public void onSuccess(DepositOrderModel response) {
                mDialog.closeDialog();

                int requestCode = cardType == TYPE_ONE_CARD ? REQUEST_CODE_TO_PAY_ONE_CARD : REQUEST_CODE_TO_PAY_POSITION_CARD;
                toPayActivity(response,requestCode);
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null,msg);
            }
        });
    }

    private void toPayActivity(DepositOrderModel orderInfo, int requestCode){
        String projectName = "一卡通，学习机，补卡";
        String describe = "一卡通，学习机，补卡";
        // The amount charged is the order's price from the server response, not the totalPrice the
        // user confirmed.
        PayModeActivity.actionStart(this, requestCode,
                projectName,
                describe,
                orderInfo.getOrderNumber(),
                orderInfo.getPrice().doubleValue(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; a cancelled payment leaves this screen open so the user can pay
        // again.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
