/*
 * Lists the user's orders. initViewsAndEvents sets up a vertical RecyclerView with spacing,
 * attaches the adapter and its click listener, then getListOrder fetches orders through
 * ApiDeposit. A non-empty result is stored in mList and given to the adapter; an empty one swaps
 * the list for the empty view. Tapping an item opens OrderDetailActivity with the order at that
 * position in mList.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.OrderModel;
import com.lorbera.user.ui.adapter.OrderListAdapter;

import java.util.List;

/**
 * 描述：订单中心
 */

public class OrderCenterActivity extends BaseActivity {

    private RecyclerView mRecyclerview;
    private OrderListAdapter mAdapter;
    private View view_empty;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OrderCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_order_center;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("订单中心", true);
        mRecyclerview = $(R.id.ry_order);
        view_empty = $(R.id.view_empty);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        // The 15dp gap is converted to pixels by DensityUtil before it is given to the decoration.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        mRecyclerview.setNestedScrollingEnabled(false);
        mAdapter = new OrderListAdapter(mContext);
        mAdapter.setmOnItemClickListener(new OrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // mList stays null until a non-empty result arrives, so taps before then do
                // nothing.
                if(ArrayUtil.isEmpty(mList)){
                    return;
                }
                OrderDetailActivity.startActivity(mContext,mList.get(position));
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        getListOrder();
    }

    /**
     * Set only from a non-empty result, the same list handed to the adapter, so adapter positions
     * index it directly.
     */
    private List<OrderModel> mList;
    private void getListOrder() {
        ApiDeposit.getListOrder(mContext, new ApiBase.ResponseMoldel<List<OrderModel>>() {
            @Override
            public void onSuccess(List<OrderModel> result) {
                // An empty result only changes visibility. mList and the adapter keep whatever
                // they held before.
                if (ArrayUtil.isEmpty(result)) {
                    view_empty.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                } else {
                    mList = result;
                    mAdapter.setList(result);
                    mAdapter.notifyDataSetChanged();
                    view_empty.setVisibility(View.GONE);
                    mRecyclerview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failure only shows a toast. The empty view and the list keep their current
                // visibility.
                mToast.showMessage(errMsg);
            }
        });
    }

    /**
     * Gives every item a bottom gap of space and the first item a top gap as well. With 15dp,
     * items sit 15dp apart, and the list has 15dp above the first item and below the last.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;

            // getChildLayoutPosition is 0 only for the first item, so only it receives the top
            // gap.
            if(parent.getChildLayoutPosition(view) == 0){
                outRect.top = space;
            }
        }
    }
}
