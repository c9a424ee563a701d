/*
 * Shows a refund request for the passed order and lets the user pick one of two reasons. After a
 * confirmation dialog it opens VerifyIdentityActivity with the reason, pay type and order type.
 * The order arrives as a Serializable extra through startActivity and fills the header in
 * initData. The 退款须知 title action opens RefondNoticeActivity.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.OrderModel;

import de.greenrobot.event.Subscribe;

/**
 * 申请退款
 */

public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_top_view;
    private TextView tv_title;
    private TextView tv_money;
    private TextView tv_order_num;
    private RadioButton rb_1;
    private RadioButton rb_2;

    /**
     * Reason code sent onward: 1 for rb_1 and 2 for rb_2, set again on each press of the next
     * button.
     */
    private int mReason = 1;

    private int mPayType;
    /**
     * Null when the extra is missing, and initData then leaves the header unfilled.
     */
    private OrderModel mOrderModel;
    private String zfbAuthInfo;

    /**
     * getBundleExtras reads the model back with getSerializable, so OrderModel has to travel as a
     * Serializable.
     */
    public static void startActivity(Context context, OrderModel model) {
        Intent intent = new Intent(context, ApplyRefundActivity.class);
        intent.putExtra("orderModel", model);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mOrderModel = (OrderModel) extras.getSerializable("orderModel");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_apply_refund;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("申请退款", true);
        mTitleBarView.setRightText("退款须知", R.color.text_default_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefondNoticeActivity.startActivity(mContext);
            }
        });

        ll_top_view = (LinearLayout) $(R.id.ll_top_view);
        tv_title = (TextView) $(R.id.tv_title);
        tv_money = (TextView) $(R.id.tv_money);
        tv_order_num = (TextView) $(R.id.tv_order_num);
        rb_1 = (RadioButton) $(R.id.rb_1);
        rb_2 = (RadioButton) $(R.id.rb_2);
        $(R.id.btn_next).setOnClickListener(this);

        initData();
    }

    /**
     * Stores non-empty auth info from the server in zfbAuthInfo; empty replies and failures leave
     * the earlier value in place.
     */
    private void getAccountAuth() {
        ApiDeposit.getAccountAuth(mContext, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String info) {
                if (TextUtils.isEmpty(info)) {
                    return;
                }

                zfbAuthInfo = info;
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void initData() {
        if (mOrderModel != null) {
            // Order type "2" gets the 定位卡 background, and every other type value gets the other
            // background.
            if (mOrderModel.getType().equals("2")) {
                // 定位卡
                ll_top_view.setBackground(getResources().getDrawable(R.drawable.bg_dingweika));
            } else {
                ll_top_view.setBackground(getResources().getDrawable(R.drawable.bg_yikatong));
            }

            // Example: an order named X with order_no 123 shows "X退款" and "订单编号：123"; the price
            // string is shown as it is.
            tv_title.setText(String.format("%s退款", mOrderModel.getName()));
            tv_money.setText(mOrderModel.getPrice());
            tv_order_num.setText(String.format("订单编号：%s", mOrderModel.getOrder_no()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // With neither radio checked no reason has been chosen, so a toast asks for one and no
            // dialog opens.
            if (!rb_1.isChecked() && !rb_2.isChecked()) {
                mToast.showMessage("请选择退款原因");
            } else {
                mReason = rb_1.isChecked() ? 1 : 2;
                showDialog();
            }
        }
    }

    @Override
    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null
                && eventCenter.getEventCode() == -120
                && TextUtils.isEmpty((String) eventCenter.getData())) {
        }
    }

    /**
     * The layout dialog_refund is applied after show(), because AlertDialog installs its own
     * content when it is first shown. The width is fixed at 260dp converted to pixels, and the
     * height wraps.
     */
    private void showDialog() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(this).create();
        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(true);
        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_refund);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dip2px(mContext, 260), WindowManager.LayoutParams.WRAP_CONTENT);

        final Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
        final Button applyButton = (Button) window.findViewById(R.id.btn_apply);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });

        // Apply closes the dialog first, then passes the reason chosen in onClick, mPayType and
        // the order type to VerifyIdentityActivity.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();

                VerifyIdentityActivity.startActivity(mContext, mReason, mPayType, mOrderModel.getType());
            }
        });
    }
}
