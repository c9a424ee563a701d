/*
 * Lets the user pick a deposit option and pay for it. initViewsAndEvents binds the views and click
 * handlers, then getDepositType fetches the deposit list and bindViews fills up to three rows from
 * it. Rows 1 and 2 map to list items 0 and 1, and row 3 combines both by joining their ids with a
 * comma and summing their prices. The pay button checks that a row and the agreement box are
 * ticked, places an order, and hands the returned order to PayModeActivity. A RESULT_OK reply
 * closes the screen. depositList is shared state: only the list request sets it, and every click
 * handler reads it by index.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.PriceUtil;
import com.lorbera.paylib.activity.PayModeActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.DepositOrderModel;
import com.lorbera.user.model.StudentDepositModel;
import com.lorbera.user.model.StudentDepositResultModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 押金类型
 */
public class DepositTypeActivity extends BaseActivity {

    /**
     * Passed to PayModeActivity when payment starts, and matched again in onActivityResult to
     * recognise the payment reply.
     */
    private final int REQUEST_CODE_TO_PAY = 100;

    private LinearLayout ll_deposit_1, ll_deposit_2, ll_deposit_3;
    private TextView tv_price_1, tv_price_2, tv_price_3;
    private TextView tv_card_name_1, tv_card_name_2, tv_card_name_3;
    private CheckBox cb_deposit_1, cb_deposit_2, cb_deposit_3;
    private CheckBox cb_protocol;
    private TextView tv_protocol;
    private TextView tv_total_price;
    private Button btn_pay;
    private DecimalFormat mDecimalFormat;
    /**
     * Null until the list request succeeds. The row and pay handlers index into it without checks,
     * so they assume it is loaded. Rows 2 and 3 also read index 1, so they need at least two
     * items.
     */
    private List<StudentDepositModel> depositList;   //押金类型列表
    /**
     * Agreement HTML taken from the list response and sent as the "agreement" extra to
     * EquipmentProtocolActivity. It stays empty if the list never loads or comes back empty.
     */
    private String mDepositAgreement = "";

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_deposit_pay;
    }

    @Override
    protected void initViewsAndEvents() {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 99.5 formats as "99.5"
        // and 100.0 as "100". The same formatter is passed to every PriceUtil.format call here,
        // for both the row prices and the total.
        mDecimalFormat = new DecimalFormat("#.##");
        initTitleBar("押金类型", true);
        initView();
        initEvent();
        // The list request is started last, after the handlers are attached. Until it returns,
        // depositList is null.
        getDepositType();
    }

    private void initView() {
        ll_deposit_1 = $(R.id.ll_deposit_1);
        ll_deposit_2 = $(R.id.ll_deposit_2);
        ll_deposit_3 = $(R.id.ll_deposit_3);
        tv_price_1 = $(R.id.tv_price_1);
        tv_price_2 = $(R.id.tv_price_2);
        tv_price_3 = $(R.id.tv_price_3);
        tv_card_name_1 = $(R.id.tv_card_name_1);
        tv_card_name_2 = $(R.id.tv_card_name_2);
        tv_card_name_3 = $(R.id.tv_card_name_3);
        cb_deposit_1 = $(R.id.cb_deposit_1);
        cb_deposit_2 = $(R.id.cb_deposit_2);
        cb_deposit_3 = $(R.id.cb_deposit_3);
        cb_protocol = $(R.id.cb_protocol);
        tv_protocol = $(R.id.tv_protocol);
        tv_total_price = $(R.id.tv_total_price);
        btn_pay = $(R.id.btn_pay);
    }

    private void initEvent() {
        // Each row handler ticks its own box and clears the other two, so the three boxes behave
        // as a single choice. It also writes that option's price into the total.
        ll_deposit_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_deposit_1.setChecked(true);
                cb_deposit_2.setChecked(false);
                cb_deposit_3.setChecked(false);
                StudentDepositModel model = depositList.get(0);
                tv_total_price.setText(PriceUtil.format(mDecimalFormat, model.getPrice()));
            }
        });
        ll_deposit_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_deposit_1.setChecked(false);
                cb_deposit_2.setChecked(true);
                cb_deposit_3.setChecked(false);
                StudentDepositModel model = depositList.get(1);
                tv_total_price.setText(PriceUtil.format(mDecimalFormat, model.getPrice()));
            }
        });
        // For the combined option the total is the sum of items 0 and 1. For example, prices 200
        // and 100 show a total of 300.
        ll_deposit_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_deposit_1.setChecked(false);
                cb_deposit_2.setChecked(false);
                cb_deposit_3.setChecked(true);
                StudentDepositModel model1 = depositList.get(0);
                StudentDepositModel model2 = depositList.get(1);
                tv_total_price.setText(PriceUtil.format(mDecimalFormat, model1.getPrice() + model2.getPrice()));
            }
        });
        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EquipmentProtocolActivity.class);
                intent.putExtra("agreement", mDepositAgreement);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deposit choice is checked before the agreement box. When neither is ticked,
                // the user sees the deposit-type message first.
                if (!(cb_deposit_1.isChecked() || cb_deposit_2.isChecked() || cb_deposit_3.isChecked())) {
                    mToast.showMessage("请选择押金类型");
                    return;
                }
                if (!cb_protocol.isChecked()) {
                    mToast.showMessage("请阅读并同意《设备押金协议》");
                    return;
                }
                // The row handlers keep at most one box ticked, so only one branch applies. The
                // combined option sends "id0,id1" with the summed price.
                String ids = "";
                double totalPrice = 0;
                if (cb_deposit_1.isChecked()) {
                    StudentDepositModel model = depositList.get(0);
                    ids = model.getId();
                    totalPrice = model.getPrice();
                } else if (cb_deposit_2.isChecked()) {
                    StudentDepositModel model = depositList.get(1);
                    ids = model.getId();
                    totalPrice = model.getPrice();
                } else if (cb_deposit_3.isChecked()) {
                    StudentDepositModel model1 = depositList.get(0);
                    StudentDepositModel model2 = depositList.get(1);
                    ids = model1.getId() + "," + model2.getId();
                    totalPrice = model1.getPrice() + model2.getPrice();
                }
                placeOrder(ids, totalPrice);
            }
        });
    }

    /**
     * 押金类型获取
     */
    private void getDepositType() {
        // The loading dialog is closed in both the success and the failure callback.
        mDialog.showLoadingDialog();
        ApiDeposit.listDepositType(mContext, new ApiBase.ResponseMoldel<StudentDepositResultModel>() {
            @Override
            public void onSuccess(StudentDepositResultModel studentDepositResultModel) {
                mDialog.closeDialog();
                depositList = studentDepositResultModel.getDepositList();
                // A missing or empty list is reported to CrashReportUtil and the rows are left
                // unfilled. depositList then holds that null or empty value, and mDepositAgreement
                // stays empty.
                if (depositList == null || depositList.size() == 0) {
                    CrashReportUtil.postCatchedException("depositList == null");
                    return;
                }
                mDepositAgreement = studentDepositResultModel.getDepositAgreement();
                bindViews();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errMsg);
            }
        });
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Row 1 is always filled from item 0. Row 2 and the combined row 3 are shown only when a
        // second item exists and its state equals STATE_NOT_PAY. Row 3's name joins both type
        // names with "+" and its price is the sum of both.
        ll_deposit_1.setVisibility(View.VISIBLE);
        StudentDepositModel model1 = depositList.get(0);
        tv_price_1.setText(PriceUtil.format(mDecimalFormat, model1.getPrice()));
        tv_card_name_1.setText(model1.getType_name());
        if (depositList.size() > 1) {
            StudentDepositModel model2 = depositList.get(1);
            // getState returns a reference type, so null is ruled out before the state is compared
            // with STATE_NOT_PAY.
            if (model2.getState() != null && model2.getState() == StudentDepositModel.STATE_NOT_PAY) {
                ll_deposit_2.setVisibility(View.VISIBLE);
                ll_deposit_3.setVisibility(View.VISIBLE);
                tv_card_name_2.setText(model2.getType_name());
                tv_price_2.setText(PriceUtil.format(mDecimalFormat, model2.getPrice()));
                tv_card_name_3.setText(model1.getType_name() + "+" + model2.getType_name());
                tv_price_3.setText(PriceUtil.format(mDecimalFormat, model1.getPrice() + model2.getPrice()));
            }
        }
    }

    /**
     * 下单请求
     *
     * @param ids
     * @param totalPrice
     */
    private void placeOrder(String ids, double totalPrice) {
        mDialog.showLoadingDialog();
        // Sends the comma-joined ids and the total. On success, the order number and price passed
        // to payment come from the returned order, not from the local total.
        ApiDeposit.placeOrderDeposit(mContext, ids, totalPrice, new ApiBase.ResponseMoldel<DepositOrderModel>() {
            @Override
            public void onSuccess(final DepositOrderModel orderModel) {
                mDialog.closeDialog();
                toPayActivity(orderModel);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errMsg);
            }
        });
    }

    /**
     * 跳转到支付页面
     *
     * @param orderModel
     */
    private void toPayActivity(DepositOrderModel orderModel) {
        // Opens the payment screen for a result under REQUEST_CODE_TO_PAY, passing the same fixed
        // string for both descriptive text arguments.
        PayModeActivity.actionStart(
                this,
                REQUEST_CODE_TO_PAY,
                "一卡通，学习机，押金",
                "一卡通，学习机，押金",
                orderModel.getOrderNumber(),
                orderModel.getPrice(),
                false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the payment request code shows the success toast and finishes. A
        // cancelled payment or any other code leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TO_PAY:
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }
}
