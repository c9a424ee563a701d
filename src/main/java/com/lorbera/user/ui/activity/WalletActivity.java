/*
 * Shows the wallet balance and pages through its flow records. On start it shows the cached
 * balance, then fetches the fresh balance and the first page together. A scroll listener requests
 * the next page once the list can no longer scroll down. The fields page, total and loading are
 * shared between that listener and the request callbacks, and they decide whether another page is
 * fetched.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.AllBalanceModel;
import com.lorbera.user.model.KmoneyResultMoudel;

/**
 * The K-coin wallet: the balance (kept in UserPreferences, and RESULT_OK once it is fresh, so the
 * "me" tab shows it) and the flow of the wallet, a page at a time as the list reaches its end.
 */
public class WalletActivity extends BaseActivity {
    /**
     * Rows requested per page. With a total of 45, pages 1, 2 and 3 bring the list to 20, 40 and
     * 45 rows, and then paging stops because the count is no longer below total.
     */
    private static final int PAGE_SIZE = 20;
    /** productType 0: the flow of every product. */
    private static final int PRODUCT_TYPE_ALL = 0;

    private TextView tv_wallet_balance;
    private FlowAdapter flowAdapter;
    /**
     * The last page that loaded successfully; it is 0 until the first page arrives.
     */
    private int page = 0;
    /**
     * The row count reported by the server. While it is 0, before the first reply, the scroll
     * listener never requests a page.
     */
    private int total;
    /**
     * True while a flow request is in flight, so further scrolling does not start a second
     * request.
     */
    private boolean loading;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.user_wallet, true);
        tv_wallet_balance = (TextView) $(R.id.tv_wallet_balance);
        // Shows the stored balance at once; getBalance replaces it when the fresh value arrives.
        tv_wallet_balance.setText(UserPreferences.getUserBalance());
        RecyclerView recyclerView = (RecyclerView) $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        flowAdapter = new FlowAdapter(mContext);
        recyclerView.setAdapter(flowAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) returning false means the bottom has been reached. A next
                // page is fetched only when no request is running and fewer rows are shown than
                // total.
                if (!view.canScrollVertically(1) && !loading && flowAdapter.getItemCount() < total) {
                    // page moves forward only in onSuccess, so after a failure the next scroll
                    // asks for the same page again.
                    loadFlow(page + 1);
                }
            }
        });
        getBalance();
        loadFlow(1);
    }

    private void getBalance() {
        ApiUser.getParentPrice(mContext, new ApiBase.ResponseMoldel<AllBalanceModel>() {
            @Override
            public void onSuccess(AllBalanceModel model) {
                UserPreferences.setUserBalance(String.valueOf(model.getkBi()));
                tv_wallet_balance.setText(String.valueOf(model.getkBi()));
                // A failed fetch shows a toast and leaves the activity result unset.
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    private void loadFlow(final int pageNum) {
        // Set before the request and cleared in both callbacks, so a failed request does not block
        // later paging.
        loading = true;
        mDialog.showLoadingDialog();
        ApiUser.pageParentWalletFlowing(mContext, pageNum, PAGE_SIZE, PRODUCT_TYPE_ALL, new ApiBase.ResponseMoldel<KmoneyResultMoudel>() {
            @Override
            public void onSuccess(KmoneyResultMoudel model) {
                mDialog.closeDialog();
                loading = false;
                // Recorded only on success, so the next scroll asks for pageNum + 1.
                page = pageNum;
                total = model.getTotal();
                // The page goes to the adapter's addList, and the listener compares that adapter's
                // item count with total.
                flowAdapter.addList(model.getDatas());
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                loading = false;
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * Binds each flow record's title, creation time and getkBi value into an item_wallet_flow row.
     */
    class FlowAdapter extends BaseAdapter<KmoneyResultMoudel.KmoneyFlow> {
        FlowAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FlowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wallet_flow, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FlowHolder holder = (FlowHolder) viewHolder;
            KmoneyResultMoudel.KmoneyFlow flow = mList.get(position);
            holder.tv_flow_name.setText(flow.getTitle());
            holder.tv_flow_time.setText(flow.getCreateTime());
            holder.tv_flow_money.setText(flow.getkBi());
        }
    }

    static class FlowHolder extends RecyclerView.ViewHolder {
        TextView tv_flow_name, tv_flow_time, tv_flow_money;

        FlowHolder(View view) {
            super(view);
            tv_flow_name = (TextView) view.findViewById(R.id.tv_flow_name);
            tv_flow_time = (TextView) view.findViewById(R.id.tv_flow_time);
            tv_flow_money = (TextView) view.findViewById(R.id.tv_flow_money);
        }
    }
}
