/*
 * Shows the code and price of an order passed in by actionStart, and leads on to
 * ChargeActivityesOrderActivity.
 */
package com.lorbera.charge_activityes.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbera.charge_activityes.model.ChargeActivityOrderModel;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.kyd_charge_activities.R;

/**
 * 支付成功: the paid activity order's code and price, with a way to the order list.
 */
public class ChargeActivityesPaySuccessActivity extends BaseActivity {

    private ChargeActivityOrderModel order;

    public static void actionStart(Context context, ChargeActivityOrderModel order) {
        Intent intent = new Intent(context, ChargeActivityesPaySuccessActivity.class);
        // The key must match the one read in getBundleExtras.
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // BaseActivity calls this only when the intent has extras; if the order is missing from
        // them, the field stays null.
        order = (ChargeActivityOrderModel) extras.getSerializable("order");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_charge_activityes_pay_success;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.charge_activity_pay_success, true);
        // Without an order, the two texts keep what the layout holds.
        if (order != null) {
            ((TextView) $(R.id.tv_order_code)).setText("订单号：" + order.getOrder_code());
            ((TextView) $(R.id.tv_order_price)).setText("支付金额：" + order.getPrice() + "元");
        }
        $(R.id.btn_to_orders, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ChargeActivityesOrderActivity.class));
                // Finishing takes this screen off the back stack, so Back from the order list does
                // not return to it.
                finish();
            }
        });
    }
}
