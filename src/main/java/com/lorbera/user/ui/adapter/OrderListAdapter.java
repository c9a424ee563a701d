/*
 * Binds a caller-supplied list of OrderModel into rows of image, name, price and status, and
 * forwards row taps to an optional listener. setList keeps the caller's list reference and tells
 * the RecyclerView nothing, so the caller notifies the adapter after changing it.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.OrderModel;

import java.util.List;

/**
 * 订单中心列表：each row shows an order's picture, name, price and status. A tap reports only the
 * row position; the caller maps it back into its own list.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ItemViewHolder> {

    /**
     * Null until setmOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Null until setList is called; getItemCount treats null as empty.
     */
    private List<OrderModel> mList;

    private LayoutInflater mLayoutInflater;

    public OrderListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setList(List<OrderModel> list) {
        // There is no notify call here, so the RecyclerView keeps showing the old rows until the
        // caller notifies it.
        mList = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_order_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        OrderModel order = mList.get(position);
        ImageLoaderHelper.displayImage(order.getPic(), holder.iv_img, 0);
        holder.tv_title.setText(order.getName());
        holder.tv_money.setText(order.getPrice());
        holder.tv_pay_status.setText(order.getStatus());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_img;
        TextView tv_title;
        TextView tv_money;
        TextView tv_pay_status;

        public ItemViewHolder(View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_pay_status = (TextView) view.findViewById(R.id.tv_pay_status);
            // The listener is attached once per holder, and the position is read at tap time, so a
            // recycled holder reports its current row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives only the position, not the OrderModel.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
