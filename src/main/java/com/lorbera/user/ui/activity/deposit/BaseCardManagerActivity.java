/*
 * Base screen for device deposit management: it loads the deposit type list from the server into
 * depositList and leaves drawing it to subclasses through bindViews. initViewsAndEvents sets up
 * the number format, the title bar with an order-center action, and the card views with their
 * click handlers, then starts the load. Subclasses that override initViews or initEvent must keep
 * the shared views assigned before initEvent attaches listeners. The request codes and card type
 * constants are shared so that subclasses can match results from the pay, reapply and refund
 * screens.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.StudentDepositModel;
import com.lorbera.user.model.StudentDepositResultModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 设备押金管理
 */

public abstract class BaseCardManagerActivity extends BaseActivity {

    public static final int REQUESTCODE_TO_CHANGE_SCHOOL = 102;

    /**
     * Request codes for screens started for a result; this class itself only uses
     * REQUEST_CODE_REAPPLY_CARD.
     */
    protected final int REQUEST_CODE_TO_PAY = 100;
    protected final int REQUEST_CODE_REAPPLY_CARD = 300;
    protected final int REQUEST_CODE_APPLY_REFUND = 400;

    /**
     * Card type values handed to ReapplyCardActivity.
     */
    protected final int TYPE_ONE_CARD = 1;
    protected final int TYPE_POSITION_CARD = 2;

    /**
     * Null until the first successful getDepositType and replaced by each later successful load;
     * bindViews runs only after it is set.
     */
    protected List<StudentDepositModel> depositList;
    protected TextView tv_change_on_card;
    protected TextView tv_change_positioning_card;
    protected TextView tv_reapply_new_card;
    protected TextView tv_change_shool;
    protected TextView tv_meal_manage;

    /**
     * The pattern #.## prints at most two decimals and drops trailing zeros, for example 12.50 as
     * "12.5" and 12.0 as "12".
     */
    protected DecimalFormat mDecimalFormat;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_card_manager_online;
    }

    @Override
    protected void initViewsAndEvents() {
        // Created before the load starts, so it exists by the time getDepositType's callback
        // reaches bindViews.
        mDecimalFormat = new DecimalFormat("#.##");

        initTitleBar("设备押金管理", true);

        mTitleBarView.setRightText("订单中心", R.color.text_default_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderCenterActivity.startActivity(mContext);
            }
        });

        // Order matters: initEvent attaches listeners to the views that initViews looks up.
        initViews();
        initEvent();
        getDepositType();
    }

    protected void initViews() {
        tv_change_on_card = (TextView) $(R.id.tv_change_on_card);
        tv_change_positioning_card = (TextView) $(R.id.tv_change_positioning_card);
        tv_reapply_new_card = (TextView) $(R.id.tv_reapply_new_card);
        tv_change_shool = (TextView) $(R.id.tv_change_shool);
    }

    protected void initEvent() {
        tv_change_on_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ChangeOneCardActivity.class));
            }
        });

        tv_change_positioning_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positioning card is changed through a native web page keyed by
                // "user-bind-location-card", not through a local activity.
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "user-bind-location-card", null);
            }
        });

        tv_reapply_new_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This link always requests a one-card reapply; the result returns under
                // REQUEST_CODE_REAPPLY_CARD.
                ReapplyCardActivity.startActivityForResult(BaseCardManagerActivity.this, TYPE_ONE_CARD, REQUEST_CODE_REAPPLY_CARD);
            }
        });
    }

    /**
     * 获取押金类型列表
     */
    protected void getDepositType() {
        // Each call opens the loading dialog, and both success and failure close it; a failure
        // shows the error while depositList keeps its earlier value.
        mDialog.showLoadingDialog();
        ApiDeposit.listDepositType(mContext, new ApiBase.ResponseMoldel<StudentDepositResultModel>() {
            @Override
            public void onSuccess(StudentDepositResultModel data) {
                mDialog.closeDialog();

                depositList = data.getDepositList();
                bindViews();
            }

            @Override
            public void onFailure(int code, String error) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, error);
            }
        });
    }

    /**
     * 更新押金类型
     */
    protected void updateDepositType(){
        // Reloading is a full refetch, which ends in bindViews again.
        getDepositType();
    }

    protected abstract void bindViews();

    /**
     * Redraws from the current depositList without a network call.
     */
    protected void reBindViews(){
        bindViews();
    }

    /**
     * Offers both card types; a tap on either closes the dialog and starts ReapplyCardActivity
     * with that type under the same request code.
     */
    private void showDialogChoiceCardType() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(true);
        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_reapply_new_card);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dip2px(mContext, 210), WindowManager.LayoutParams.WRAP_CONTENT);

        final TextView oneCardView = (TextView) window.findViewById(R.id.tv_one_card);
        final TextView positionCardView = (TextView) window.findViewById(R.id.tv_position_card);

        oneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
                ReapplyCardActivity.startActivityForResult(BaseCardManagerActivity.this, TYPE_ONE_CARD, REQUEST_CODE_REAPPLY_CARD);
            }
        });

        positionCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
                ReapplyCardActivity.startActivityForResult(BaseCardManagerActivity.this, TYPE_POSITION_CARD, REQUEST_CODE_REAPPLY_CARD);
            }
        });
    }

    /**
     * A plain message dialog whose single button only dismisses it.
     */
    protected void showDialogReapplyCardSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.reapply_card_success_hint);

        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
