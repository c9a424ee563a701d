/*
 * Lists the parent's activity orders in a RecyclerView, one two-line row per order. The adapter is
 * attached first, then ApiActivityOrder.orderList runs under a loading dialog and its reply fills
 * the adapter. A failure only closes the dialog and shows the message.
 */
package com.lorbera.charge_activityes.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.charge_activityes.api.ApiActivityOrder;
import com.lorbera.charge_activityes.model.ChargeActivityOrderModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.kyd_charge_activities.R;

import java.util.List;

/**
 * 活动订单: the parent's after-school activity orders with their payment state; an unpaid
 * submission lands here.
 */
public class ChargeActivityesOrderActivity extends BaseActivity {

    private BaseAdapter<ChargeActivityOrderModel> mAdapter;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_charge_activityes_order;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.charge_activity_orders, true);
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BaseAdapter<ChargeActivityOrderModel>(mContext) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row itself; passing
                // parent still gives the row layout parameters of the right type.
                return new OrderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_text_two_lines, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                OrderHolder holder = (OrderHolder) viewHolder;
                ChargeActivityOrderModel order = mList.get(position);
                holder.tv_item_title.setText(order.getActivity_title());
                // Example: code A1, price 12.0 and state 0 give "A1  12.0元  待支付". A double prints
                // with its decimal part, and any state other than 1 counts as unpaid.
                holder.tv_item_desc.setText(order.getOrder_code() + "  " + order.getPrice() + "元  "
                        + (order.getState() == 1 ? "已支付" : "待支付"));
            }
        };
        recyclerView.setAdapter(mAdapter);

        // Both callbacks close this dialog, so it does not stay up on either outcome.
        mDialog.showLoadingDialog();
        ApiActivityOrder.orderList(mContext, new ApiBase.ResponseMoldel<List<ChargeActivityOrderModel>>() {
            @Override
            public void onSuccess(List<ChargeActivityOrderModel> data) {
                mDialog.closeDialog();
                mAdapter.setList(data);
                // The empty hint is set only on success; after a failure it keeps the visibility
                // from the layout.
                $(R.id.tv_empty).setVisibility(mAdapter.getList().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * Static, so a row holder keeps no reference to the activity.
     */
    static class OrderHolder extends RecyclerView.ViewHolder {
        TextView tv_item_title;
        TextView tv_item_desc;

        OrderHolder(View view) {
            super(view);
            tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
            tv_item_desc = (TextView) view.findViewById(R.id.tv_item_desc);
        }
    }
}
