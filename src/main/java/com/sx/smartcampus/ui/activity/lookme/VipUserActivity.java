/*
 * Shows the user's camera membership status and lets them buy or renew it. getVipInfo loads a
 * CameraVipUseModel under a loading dialog. setDatas then shows an active view with the remaining
 * days, an expired view, or the empty layout when there is no end time. The buy button opens the
 * purchase screen for a result, and a RESULT_OK return carrying REQUEST_CODE_RECHARGE reloads the
 * status.
 */
package com.sx.smartcampus.ui.activity.lookme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiVip;
import com.sx.smartcampus.model.CameraVipUseModel;
import com.sx.smartcampus.ui.activity.lookme.buy.BaseVipBuyActivity;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseLookmeDetailActivity;

import java.text.DecimalFormat;

public class VipUserActivity extends BaseActivity {
    private LinearLayout ll_vip_cantainer, ll_lookme_empty_contaner;
    private Button btn_buy;
    private TextView tv_status, tv_end_time;
    private ImageView iv_status;
    /**
     * Request code shared by the buy button and onActivityResult to recognise the purchase
     * screen's result.
     */
    private final int REQUEST_CODE_RECHARGE = 1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_vip_user;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("我的套餐", true);
        ll_vip_cantainer = $(R.id.ll_vip_cantainer);
        ll_lookme_empty_contaner = $(R.id.ll_lookme_empty_contaner);

        tv_status = $(R.id.tv_status);
        tv_end_time = $(R.id.tv_end_time);
        iv_status = $(R.id.iv_status);

        btn_buy = $(R.id.btn_buy);

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseVipBuyActivity.startActivityForResult(VipUserActivity.this, REQUEST_CODE_RECHARGE);
            }
        });
        getVipInfo();


    }

    private void getVipInfo() {
        mDialog.showLoadingDialog();
        ApiVip.getCameraVipUser(mContext, new ApiBase.ResponseMoldel<CameraVipUseModel>() {
            @Override
            public void onSuccess(CameraVipUseModel datas) {
                mDialog.closeDialog();
                setDatas(datas);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void setDatas(CameraVipUseModel datas) {
        Double days = datas.getDays();
        // Server-given days take priority: any positive value is shown as active whatever end_time
        // says. A null or non-positive value falls through to working from end_time.
        if (null != days && days > 0) {
            bindViewForVip(datas, days);
        } else {
            String end_time = datas.getEnd_time();
            // With no end time, only the empty layout is made visible.
            if (TextUtils.isEmpty(end_time)) {
                ll_lookme_empty_contaner.setVisibility(View.VISIBLE);
            } else {
                // end_time is turned into epoch milliseconds by
                // BaseLookmeDetailActivity.dateToStamp and compared with the device clock.
                long timeStamp = BaseLookmeDetailActivity.dateToStamp(end_time);
                if (System.currentTimeMillis() < timeStamp) {
                    // Remaining days are the milliseconds left divided by 86,400,000. For example,
                    // 36 hours left gives 1.5 days, which is shown as 2.
                    bindViewForVip(datas, (timeStamp - System.currentTimeMillis()) / (24 * 3600 * 1000d));
                } else {
                    ll_vip_cantainer.setVisibility(View.VISIBLE);
                    tv_status.setText("会员过期");
                    iv_status.setImageResource(R.drawable.lookme_vip_0);
                    tv_end_time.setText(end_time + "到期");
                }
            }

        }
    }

    private void bindViewForVip(CameraVipUseModel datas, Double days) {
        ll_vip_cantainer.setVisibility(View.VISIBLE);
        tv_status.setText("剩余" + getRemainingDaysStr(days) + "天");
        iv_status.setImageResource(R.drawable.lookme_vip_1);
        tv_end_time.setText(datas.getEnd_time() + "到期");
    }

    /**
     * From one day upward the value is rounded up to whole days: 1.2 gives 2 and 3.0 gives 3.
     * Below one day it keeps at most one decimal digit. The comparison unboxes the argument, so it
     * must not be null.
     */
    public static String getRemainingDaysStr(Double remainingDays) {
        String daysStr;
        if (remainingDays >= 1) {
            remainingDays = Math.ceil(remainingDays);
            DecimalFormat decimalFormat = new DecimalFormat("###");
            daysStr = decimalFormat.format(remainingDays);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("###.#");
            daysStr = decimalFormat.format(remainingDays);
        }
        return daysStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the purchase screen triggers a reload; cancelling leaves
        // the current view as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_RECHARGE) {
            getVipInfo();
        }
    }

}
