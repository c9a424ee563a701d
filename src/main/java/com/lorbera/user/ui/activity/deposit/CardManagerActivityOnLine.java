/*
 * Online-payment card-management screen: it lists each StudentDepositModel in the inherited
 * depositList, lets unpaid cards be paid, and gates school changes on deposit state. An unpaid row
 * calls placeOrder, which creates a deposit order through ApiDeposit and opens PayModeActivity
 * with request code 100, and the result handler then reloads deposits. The change-school action
 * goes straight to CardBindWhenSchoolChangeActivity when there are no deposits. It is blocked
 * while any deposit is refunding, offers a refund when deposit "1" is paid, and otherwise asks the
 * server first. A finished school change posts EventCenter code 109 and closes the screen.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.PriceUtil;
import com.lorbera.paylib.activity.PayModeActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.DepositOrderModel;
import com.lorbera.user.model.OrderModel;
import com.lorbera.user.model.StudentDepositModel;
import com.lorbera.user.ui.activity.card.CardBindWhenSchoolChangeActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 在线缴费：卡片管理
 */
public class CardManagerActivityOnLine extends BaseCardManagerActivity {

    private ListView listView;
    /**
     * The adapter reads depositList directly, so refreshing the list only needs
     * notifyDataSetChanged.
     */
    private ListAdapter adapter;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_card_manager_online;
    }

    @Override
    protected void initViews() {
        super.initViews();
        adapter = new ListAdapter();
        listView = $(R.id.listView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // 转校
        tv_change_shool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True when depositList is null or empty; with no deposits the school change
                // starts without any refund or server check.
                if (!(depositList != null && depositList.size() != 0)) {
                    Intent intent = new Intent(mContext, CardBindWhenSchoolChangeActivity.class);
                    startActivityForResult(intent, REQUESTCODE_TO_CHANGE_SCHOOL);
                } else {
                    // Refunding is checked before the paid case, so a list holding one refunding
                    // card and one paid card gets the toast, not the refund dialog.
                    if (isDepositRefunding()) {
                        mToast.showMessage("退款完成后才能继续转校哦！");
                    } else {
                        //在转校时，1号卡押金已支付则弹出提示
                        if (isOneCardDepositPaid()) {
                            showDialogChangeSchoolDepositPaid();
                        } else {
                            checkCardReturnToSchool();
                        }
                    }
                }
            }
        });
    }

    /**
     * 校验卡片是否可以转校
     */
    private void checkCardReturnToSchool() {
        mDialog.showLoadingDialog();
        // The loading dialog is closed on both success and failure before anything else is shown.
        ApiDeposit.checkCardReturnToSchool(mContext, new ApiBase.ResponseMoldel<Integer>() {
            @Override
            public void onSuccess(Integer checkNum) {
                mDialog.closeDialog();
                // Only a non-null value of exactly 1 opens the school-change screen. Null, 0 or
                // any other number shows the hint dialog instead.
                if (checkNum != null && checkNum == 1) {
                    //改学籍卡
                    Intent intent = new Intent(mContext, CardBindWhenSchoolChangeActivity.class);
                    startActivityForResult(intent, REQUESTCODE_TO_CHANGE_SCHOOL);
                } else {
                    //显示提示信息
                    showDialogCardReturnToSchool();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 是否有正在退款的押金
     */
    private boolean isDepositRefunding() {
        // Entries whose state is null are skipped. The first refunding entry ends the scan with
        // true.
        if (depositList != null && depositList.size() != 0) {
            for (StudentDepositModel model : depositList) {
                if (model.getState() != null && model.getState() == StudentDepositModel.STATE_APPLY_FOR_REFUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有1号卡押金已支付
     */
    private boolean isOneCardDepositPaid() {
        // Matches only the deposit whose id is the string "1" and whose state is already paid. The
        // first match returns true.
        if (depositList != null && depositList.size() > 0) {
            for (StudentDepositModel model : depositList) {
                if ("1".equals(model.getId()) && model.getState() == StudentDepositModel.STATE_ALREADY_PAY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 1号卡押金已支付，转校提示
     */
    private void showDialogChangeSchoolDepositPaid() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        // show() runs before the window content is set, so the layout, transparent background and
        // size below are applied to the already-shown dialog window.
        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(true);
        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_change_school_deposit_paid);       //设置弹出框加载的布局
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 260dp is converted to pixels for the width; the height wraps the layout.
        int width = DensityUtil.dip2px(mContext, 260);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel); // 取消
        Button btn_apply = (Button) window.findViewById(R.id.btn_apply);   // 立即退款
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });
        // The dialog closes first, then getListOrder looks up the deposit order and opens
        // ApplyRefundActivity for it.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
                // 跳转至申请退款
                getListOrder();
            }
        });
    }

    /**
     * 学籍卡不能回校提示
     */
    private void showDialogCardReturnToSchool() {
        mDialog.showMsgDialog("温馨提示", getString(R.string.change_school_hint_3),  "知道了");
    }

    /**
     * 下单
     *
     * @param cId   id
     * @param price 价格
     */
    private void placeOrder(String cId, double price) {
        // Request code 100 ties the payment result back to case 100 in onActivityResult, which
        // reloads the deposits.
        mDialog.showLoadingDialog();
        ApiDeposit.placeOrderDeposit(mContext, cId, price, new ApiBase.ResponseMoldel<DepositOrderModel>() {
            @Override
            public void onSuccess(DepositOrderModel model) {
                mDialog.closeDialog();
                toPayActivity(model, 100);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 支付
     *
     * @param model
     * @param requestCode
     */
    private void toPayActivity(DepositOrderModel model, int requestCode) {
        // The same text is passed twice, followed by the order number and price returned by the
        // server.
        PayModeActivity.actionStart(this, requestCode, "一卡通，学习机，押金", "一卡通，学习机，押金", model.getOrderNumber(), model.getPrice(), false);
    }

    @Override
    protected void bindViews() {

        // The list is hidden when there are no deposits. notifyDataSetChanged still runs so the
        // adapter re-reads the count, which is 0 for a null list.
        if (depositList != null && depositList.size() != 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 支付成功
                case 100:
                    // After payment the full deposit list is fetched again, so the paid row
                    // switches to its paid status text.
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    getDepositType();
                    break;
                case REQUEST_CODE_REAPPLY_CARD:
                    updateDepositType();
                    showDialogReapplyCardSuccess();
                    break;
                // A submitted refund request refreshes the deposit type so the row can show the
                // refunding text.
                case REQUEST_CODE_APPLY_REFUND:
                    updateDepositType();
                    break;
                case REQUESTCODE_TO_CHANGE_SCHOOL:
                    EventBus.getDefault().post(new EventCenter(109));
                    finish();
                    break;
            }
        }
    }

    /**
     * 查询押金订单
     */
    private void getListOrder() {
        // No loading dialog is shown here; a failure shows the server message.
        ApiDeposit.getListOrder(mContext, new ApiBase.ResponseMoldel<List<OrderModel>>() {
            @Override
            public void onSuccess(List<OrderModel> models) {
                if (!ArrayUtil.isEmpty(models)) {
                    for (int i = 0; i < models.size(); i++) {
                        // Only the first order whose type is "1" is opened. If the list is empty
                        // or nothing matches, nothing happens.
                        if ("1".equals(models.get(i).getType()) && models.get(i) != null) {
                            ApplyRefundActivity.startActivity(mContext, models.get(i));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.showMsgDialog(null, msg);
            }
        });
    }


    /**
     * Each call reads the outer depositList, so the rows reflect whatever list the base class last
     * loaded.
     */
    public class ListAdapter extends BaseAdapter {

        int bgHeight = 0;

        public ListAdapter() {
            // Screen width minus 25dp on each side, scaled by 286/650. For example, at 1080px
            // width and 3x density: (1080 - 150) * 286 / 650 = 265980 / 650 = 409px. Multiplying
            // before dividing keeps the integer result close.
            bgHeight = (DensityUtil.getDisplayWidth(mContext) - DensityUtil.dip2px(mContext, 25) * 2) * 286 / 650;
        }

        @Override
        public int getCount() {
            return depositList == null ? 0 : depositList.size();
        }

        @Override
        public Object getItem(int position) {
            return depositList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated only when there is no recycled view. Its ViewHolder is stored as
            // the tag, so later calls reuse the found subviews.
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_card_manager_online, null);
                view.setTag(new ViewHolder(view));
            }

            final ViewHolder holder = (ViewHolder) view.getTag();
            final StudentDepositModel data = depositList.get(position);
            // The divider is hidden under the last row only.
            if (position != depositList.size() - 1) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
            holder.tv_desc.setText(data.getDescription());
            // The price is formatted with mDecimalFormat, which is inherited from the base class.
            String price = PriceUtil.format(mDecimalFormat, data.getPrice());

            ViewGroup.LayoutParams layoutParams = holder.iv_bg.getLayoutParams();
            // The computed height is applied only when the image already has layout params.
            if (layoutParams != null) {
                //屏幕宽度 - 两侧间距  按照比例（650：286）得到高度
                layoutParams.height = bgHeight;
                holder.iv_bg.setLayoutParams(layoutParams);
            }
            //显示图片
            ImageLoaderHelper.displayImage(data.getBgUrl(), holder.iv_bg, R.drawable.default_big_rect_image);

            // An unpaid row shows the price area and becomes tappable. Tapping places an order for
            // this deposit's id and price.
            if (data.getState() == StudentDepositModel.STATE_NOT_PAY) {
                holder.tv_status_on.setVisibility(View.GONE);
                holder.ll_status_off.setVisibility(View.VISIBLE);
                holder.tv_status_off_price.setText(price);
                holder.view.setClickable(true);
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        placeOrder(data.getId(), data.getPrice());
                    }
                });
            } else if (data.getState() == StudentDepositModel.STATE_ALREADY_PAY || data.getState() == StudentDepositModel.STATE_ALREADY_REFUND || data.getState() == StudentDepositModel.STATE_APPLY_FOR_REFUND) {
                holder.tv_status_on.setVisibility(View.VISIBLE);
                holder.ll_status_off.setVisibility(View.GONE);

                // 状态
                if (data.getState() == StudentDepositModel.STATE_ALREADY_PAY) {
                    // 已支付
                    holder.tv_status_on.setText("已交纳押金" + price + "元");
                } else if (data.getState() == StudentDepositModel.STATE_APPLY_FOR_REFUND) {
                    // 退款中
                    holder.tv_status_on.setText(R.string.deposit_refunding);
                } else if (data.getState() == StudentDepositModel.STATE_ALREADY_REFUND) {
                    // 已退款
                    holder.tv_status_on.setText("已退款");
                }
                holder.view.setClickable(false);
            }

            return view;
        }
    }

    /**
     * Looks up the row's subviews once per inflated row. Taps are handled on the whole row view,
     * not on btn_status_off_pay.
     */
    public class ViewHolder {
        View view;
        LinearLayout ll_status_off;
        ImageView iv_bg;
        TextView tv_desc;
        TextView tv_status_on;
        TextView tv_status_off_price;
        Button btn_status_off_pay;
        View line;

        public ViewHolder(View convertView) {
            view = convertView;
            ll_status_off = (LinearLayout) convertView
                    .findViewById(R.id.ll_status_off);
            iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
            tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            tv_status_on = (TextView) convertView.findViewById(R.id.tv_status_on);
            tv_status_off_price = (TextView) convertView
                    .findViewById(R.id.tv_status_off_price);
            btn_status_off_pay = (Button) convertView.findViewById(R.id.btn_status_off_pay);

            line = convertView.findViewById(R.id.line);
        }
    }
}
