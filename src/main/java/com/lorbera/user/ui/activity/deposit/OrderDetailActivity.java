/*
 * Shows one order, passed as a serialized "orderModel" extra. setTopData fills the header fields
 * and status colour. For type "1" orders it either shows the refund entry or loads a progress
 * timeline. getRateList fetches the timeline entries and addRateView inflates one item_rate row
 * per entry into ll_add_rate. The refund row opens ApplyRefundActivity with the same order.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.OrderModel;
import com.lorbera.user.model.RateModel;

import java.util.List;

/**
 * 描述：订单详情
 */

public class OrderDetailActivity extends BaseActivity {

    private ImageView iv_img;
    private TextView tv_title;
    private TextView tv_money;
    private TextView tv_pay_type;
    private TextView tv_pay_time;
    private TextView tv_pay_status;
    private TextView tv_order_num;
    private LinearLayout ll_refund,ll_rate;
    private LinearLayout ll_add_rate;
    private OrderModel mOrderModel;

    /**
     * The order travels as a Serializable extra and is read back with getSerializable in
     * getBundleExtras.
     */
    public static void startActivity(Context context, OrderModel orderModel) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderModel", orderModel);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Null when the extra is absent. setTopData and the refund click both return early in that
        // case.
        mOrderModel = (OrderModel) extras.getSerializable("orderModel");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("订单详情", true);
        iv_img = $(R.id.iv_img);
        tv_title = $(R.id.tv_title);
        tv_money = $(R.id.tv_money);
        tv_pay_type = $(R.id.tv_pay_type);
        tv_pay_time = $(R.id.tv_pay_time);
        tv_pay_status = $(R.id.tv_pay_status);
        tv_order_num = $(R.id.tv_order_num);
        ll_refund = $(R.id.ll_refund);
        ll_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOrderModel == null){
                    return;
                }
                //跳转到申请退款
                ApplyRefundActivity.startActivity(mContext,mOrderModel);
            }
        });
        ll_rate = $(R.id.ll_rate);
        ll_add_rate = $(R.id.ll_add_rate);
        setTopData();
    }

    private void setTopData() {
        if (mOrderModel == null) {
            return;
        }
        ImageLoaderHelper.displayImage(mOrderModel.getPic(), iv_img, null);
        tv_title.setText(mOrderModel.getName());
        tv_money.setText(mOrderModel.getPrice());
        tv_pay_type.setText(mOrderModel.getPay_type());
        tv_pay_time.setText(mOrderModel.getPay_time());
        tv_pay_status.setText(mOrderModel.getStatus());
        tv_order_num.setText(mOrderModel.getOrder_no());
        setStatusTextColor(mOrderModel.getPay_state());
        // Only type "1" orders get the refund or progress section. Other types show just the
        // header fields.
        if(mOrderModel.getType().equals("1")) {
            //如果是申请退款就显示 否则 其他的都不显示 只显示进度
            if(mOrderModel.getPay_state() == 4){
                ll_refund.setVisibility(View.VISIBLE);
                ll_rate.setVisibility(View.GONE);
            }else{
                getRateList();
            }
        }
    }

    private void getRateList(){
        ApiDeposit.getRateList(mContext, mOrderModel.getType(), mOrderModel.getId(), new ApiBase.ResponseMoldel<List<RateModel>>() {
            @Override
            public void onSuccess(List<RateModel> rateModelList) {
                // An empty timeline leaves both sections as the layout set them.
                if(ArrayUtil.isEmpty(rateModelList)){
                    return;
                }
                addRateView(rateModelList);
                ll_refund.setVisibility(View.GONE);
                ll_rate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failure hides the progress section and leaves the refund entry unchanged.
                ll_rate.setVisibility(View.GONE);
            }
        });
    }

    private void addRateView(List<RateModel> mList){
        // Clears earlier rows so that a repeated call does not stack duplicate entries.
        ll_add_rate.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            // Inflated without a parent, so layout params are created and set explicitly below.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_rate, null);

            ImageView iv_img = linearLayout.findViewById(R.id.iv_img);
            TextView tv_title = linearLayout.findViewById(R.id.tv_title);
            TextView tv_msg = linearLayout.findViewById(R.id.tv_msg);
            TextView tv_time= linearLayout.findViewById(R.id.tv_time);

            tv_title.setText(mList.get(i).getTitle());
            tv_msg.setText(mList.get(i).getDesc());
            tv_time.setText(mList.get(i).getTime());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row after the first is pulled up by 5dp, overlapping the row above.
            if(i != 0){
                params.setMargins(0,DensityUtil.dip2px(mContext,-5),0,0);
            }
            // With two or more entries, the last row's dot becomes dian_blue. A single entry keeps
            // the layout's default image.
            if(mList.size()>1){
                if(i == mList.size()-1){
                    iv_img.setImageResource(R.drawable.dian_blue);
                }
            }
            linearLayout.setLayoutParams(params);
            ll_add_rate.addView(linearLayout);
        }

    }

    private void setStatusTextColor(int statesValue) {
        // States 0 and 1 are blue, 2 is red and 4 is green. State 3 and any other value keep the
        // layout's text colour.
        switch (statesValue) {
            case 0:
            case 1:
                tv_pay_status.setTextColor(getResources().getColor(R.color.order_blue));
                break;
            case 2:
                tv_pay_status.setTextColor(getResources().getColor(R.color.order_red));
                break;
            case 4:
                tv_pay_status.setTextColor(getResources().getColor(R.color.order_green));
                break;
        }
    }
}
