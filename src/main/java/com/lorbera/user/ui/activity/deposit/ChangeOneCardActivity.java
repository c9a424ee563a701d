/*
 * Card-replacement screen: on start it loads the student's current card number, and the commit
 * button sends a new number through ApiUser.checkCardChangeCard, finishing on success. The entered
 * number is trimmed and rejected when it is empty or equal to the loaded old number. The title
 * bar's right action shows a card-number explanation image in a dialog. It fetches the image URL
 * first when it is not already held in cardExplainImage.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;

/**
 * 换一卡通
 */
public class ChangeOneCardActivity extends BaseActivity {


    protected TextView tv_old_card_num;
    protected EditText et_new_card_num;

    /**
     * Stays null until getStudentCard succeeds. While it is null, the equality check on commit
     * never matches, so any non-empty number is sent.
     */
    private String oldCardNum;   //原卡号
    /**
     * Cached image URL. Once it is set, later taps show the dialog without another request.
     */
    private String cardExplainImage; //卡号说明图片


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_change_one_card;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("换一卡通", true);
        // With no cached URL, getCardImage(true) fetches it and then opens the dialog itself.
        mTitleBarView.setRightText("卡号说明", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断缓存是否为空
                if (!TextUtils.isEmpty(cardExplainImage)) {
                    showDialogCardExplain();
                } else {
                    // 请求图片
                    getCardImage(true);
                }

            }
        });
        tv_old_card_num = $(R.id.tv_old_card_num);
        et_new_card_num = $(R.id.et_new_card_num);

        initEvent();

        // Called after the views are found, because the success callback writes into
        // tv_old_card_num.
        getCurrentStudentCard();
    }

    private void initEvent() {
        $(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input of only spaces counts as empty.
                String newCardNum = et_new_card_num.getText().toString().trim();
                // 输入是否为空，
                if (TextUtils.isEmpty(newCardNum)) {
                    mToast.showMessage("请重输入一卡通卡号");
                    return;
                }
                // 新号是否与原号相同，判断输入的卡号与显示的卡号是否相同： 对比oldCardNum、newCardNum
                if (newCardNum.equals(oldCardNum)) {
                    mToast.showMessage("新卡号不能与原卡号相同，请重新输入");
                    return;
                }

                // 去换卡
                changeCard(newCardNum);
            }
        });
    }

    /**
     * 获取当前学生卡号
     */
    private void getCurrentStudentCard() {
        mDialog.showLoadingDialog();
        ApiUser.getStudentCard(mContext, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String cardNum) {
                mDialog.closeDialog();
                oldCardNum = cardNum;
                tv_old_card_num.setText("原卡号：" + cardNum);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 改卡
     */
    private void changeCard(String newCardNum) {
        mDialog.showLoadingDialog();
        // Only a successful response closes the screen. On failure the server message is shown and
        // the input is kept for another try.
        ApiUser.checkCardChangeCard(mContext, newCardNum, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                mDialog.closeDialog();
                mToast.showMessage("换卡成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 卡号说明图片
     */
    private void getCardImage(final boolean showLoading) {
        // showLoading controls both the loading dialog and whether the explanation dialog opens
        // after the fetch. With false, the URL is only cached, but a failure still shows its
        // message.
        if (showLoading) {
            mDialog.showLoadingDialog();
        }
        ApiUser.getCardImage(mContext, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object url) {
                if (showLoading) {
                    mDialog.closeDialog();
                }
                // The result is cast to String and cached for later taps.
                cardExplainImage = (String) url;
                if (showLoading) {
                    showDialogCardExplain();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (showLoading) {
                    mDialog.closeDialog();
                }
                mDialog.showMsgDialog(null, msg);
            }
        });
    }


    /**
     * 卡号说明弹框
     */
    private void showDialogCardExplain() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        mFollowDialog.show();
        // The dialog cannot be dismissed by an outside touch or the back key, so only the close
        // image below dismisses it.
        mFollowDialog.setCanceledOnTouchOutside(false);
        mFollowDialog.setCancelable(false);
        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_card_explain);       //设置弹出框加载的布局
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Fixed at 300dp wide; the height wraps the image.
        window.setLayout(DensityUtil.dip2px(mContext, 300), ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView iv_dialog_card_explain = (ImageView) window.findViewById(R.id.iv_dialog_card_explain);
        ImageLoaderHelper.displayImage(cardExplainImage, iv_dialog_card_explain, 0);

        ImageView iv_dialog_close = (ImageView) window.findViewById(R.id.iv_dialog_close);
        iv_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });

    }
}
