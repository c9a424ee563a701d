/*
 * Loads the package list, keeps the selected index and the buy count, and calls the subclass at
 * fixed points. bindOtherView runs after each non-empty load, loadOtherData once on the first such
 * load and bindPriceView on later ones. buyNumChanged runs when the count changes,
 * packageListItemClicked when the selection moves, and placeOrder from the buy button.
 * toPayActivity remembers the request code, so onActivityResult reacts only to that payment.
 */
package com.sx.smartcampus.ui.activity.lookme.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.paylib.activity.PayModeActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiVip;
import com.sx.smartcampus.model.CameraVipTypeModel;
import com.sx.smartcampus.model.LookmeVipOrderModel;
import com.sx.smartcampus.ui.activity.lookme.LookmeAgreementActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Buying camera VIP: the packages (one chosen, listVipPrice.get(currentIndex)), the number of
 * packages to buy (1 to the package's max_num) and the price; the subclass binds the price, adds
 * its own data and places the order, which goes to payment. A paid order ends the screen with
 * RESULT_OK.
 */
public abstract class BaseVipBuyActivity extends BaseActivity {
    /**
     * Holds the buy count as text; changeBuyNum parses it, so it has to contain a whole number.
     */
    protected TextView tv_package_num_to_buy;
    protected TextView tv_total_price_real;
    /**
     * At most two decimals and no trailing zeros: 30.0 shows as "30" and 12.5 as "12.5".
     */
    protected DecimalFormat mDecimalFormat = new DecimalFormat("0.##");
    protected List<CameraVipTypeModel> listVipPrice = new ArrayList<>();
    /**
     * Index into listVipPrice of the selected package; it is reset to 0 when a reload leaves it
     * out of range.
     */
    protected int currentIndex = 0;
    /** Key of the order being placed; the same key is sent again until a reply arrives. */
    protected String keyForPlaceOrder;

    private PackageAdapter mPackageAdapter;
    /**
     * Stays false until the first load that returns packages, so loadOtherData runs at most once.
     */
    private boolean otherDataLoaded;
    /**
     * Stays -1 until toPayActivity runs, so results that arrive before a payment starts are
     * ignored.
     */
    private int payRequestCode = -1;

    /**
     * Both entry points open VipBuySpecialActivity.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VipBuySpecialActivity.class));
    }

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VipBuySpecialActivity.class), requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.lookme_vip_buy, true);
        // initView comes first because the adapter it creates is used by updateVipPrice's
        // callback.
        initView();
        initEvent();
        updateVipPrice();
    }

    protected void initView() {
        tv_package_num_to_buy = $(R.id.tv_package_num_to_buy);
        tv_total_price_real = $(R.id.tv_total_price_real);
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mPackageAdapter = new PackageAdapter();
        recyclerView.setAdapter(mPackageAdapter);
    }

    protected void initEvent() {
        $(R.id.tv_num_minus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBuyNum(-1);
            }
        });
        $(R.id.tv_num_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBuyNum(1);
            }
        });
        $(R.id.tv_agreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LookmeAgreementActivity.class));
            }
        });
        $(R.id.btn_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until packages have loaded.
                if (!listVipPrice.isEmpty()) {
                    placeOrder();
                }
            }
        });
    }

    private void changeBuyNum(int step) {
        if (listVipPrice.isEmpty()) {
            return;
        }
        Integer maxNum = listVipPrice.get(currentIndex).getMax_num();
        int num = Integer.parseInt(tv_package_num_to_buy.getText().toString().trim()) + step;
        // A null max_num allows only 1. With max_num 3, add at 3 gives 4 and is ignored; minus at
        // 1 gives 0 and is ignored.
        if (num < 1 || num > (maxNum == null ? 1 : maxNum)) {
            return;
        }
        tv_package_num_to_buy.setText(String.valueOf(num));
        // The subclass is told only after the new count is on screen.
        buyNumChanged();
    }

    /** Loads the packages: the first time then loadOtherData, later (prices changed) bindPriceView. */
    protected void updateVipPrice() {
        mDialog.showLoadingDialog();
        ApiVip.getCameraVipTypeList(mContext, new ApiBase.ResponseMoldel<List<CameraVipTypeModel>>() {
            @Override
            public void onSuccess(List<CameraVipTypeModel> data) {
                mDialog.closeDialog();
                listVipPrice.clear();
                if (data != null) {
                    listVipPrice.addAll(data);
                }
                // Runs even when the list is empty, so stale rows disappear.
                mPackageAdapter.notifyDataSetChanged();
                if (listVipPrice.isEmpty()) {
                    // An empty list stops here with nothing bound, and otherDataLoaded stays false
                    // for the next load.
                    return;
                }
                if (currentIndex >= listVipPrice.size()) {
                    currentIndex = 0;
                }
                bindOtherView();
                if (otherDataLoaded) {
                    bindPriceView();
                } else {
                    // Set before loadOtherData so any later reload takes the bindPriceView path.
                    otherDataLoaded = true;
                    loadOtherData();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                // On failure, the list and the selection keep their previous values.
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /** flag: PayModeActivity's last argument (1 = true). */
    protected void toPayActivity(LookmeVipOrderModel order, int requestCode, int flag) {
        payRequestCode = requestCode;
        // The same string fills both title arguments; the order's number and price go to payment.
        PayModeActivity.actionStart(this, requestCode, getString(R.string.lookme_vip_buy), getString(R.string.lookme_vip_buy),
                order.getOrderNumber(), order.getPrice(), flag == 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == payRequestCode && resultCode == RESULT_OK) {
            mToast.showMessage("支付成功");
            // RESULT_OK reaches a caller that used startActivityForResult.
            setResult(RESULT_OK);
            finish();
        }
    }

    protected abstract void loadOtherData();

    protected abstract void bindPriceView();

    protected abstract void bindOtherView();

    protected abstract void buyNumChanged();

    protected abstract void packageListItemClicked(CameraVipTypeModel packageBean);

    /**
     * Called only from the buy button, and only with at least one package loaded.
     */
    protected abstract void placeOrder();

    private class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lookme_vip_package, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            CameraVipTypeModel model = listVipPrice.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(model.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_price)).setText("￥" + mDecimalFormat.format(model.getPrice()));
            // The row at currentIndex is highlighted; notifyDataSetChanged in the click handler
            // moves the highlight.
            holder.itemView.setBackgroundResource(position == currentIndex ? R.color.lookme_selected : R.color.lookme_unselected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the one bound earlier can be
                    // stale; NO_POSITION means the row has no adapter position right now.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position == currentIndex) {
                        return;
                    }
                    currentIndex = position;
                    notifyDataSetChanged();
                    // The count goes back to 1 on every new choice, since the new package may
                    // allow fewer.
                    tv_package_num_to_buy.setText("1");
                    packageListItemClicked(listVipPrice.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return listVipPrice.size();
        }
    }
}
