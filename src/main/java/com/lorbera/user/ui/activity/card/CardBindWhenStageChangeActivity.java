/*
 * Lets a student moving up a school stage keep the original card or bind a new one. Opening the
 * screen loads the current card number into oldCardNum and shows it. Submitting checks either the
 * typed number or that original number with the server, then hands off to StudentBindActivity. It
 * builds on BaseCardBindActivity and reuses its views, dialogs, card check and request code.
 */
package com.lorbera.user.ui.activity.card;

import android.text.TextUtils;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.ui.activity.StudentBindActivity;

/**
 * 特殊情况:学生升学, 通过原学生卡号变更绑卡 或 新卡绑卡 的方式
 *
 */

public class CardBindWhenStageChangeActivity extends BaseCardBindActivity {

    /**
     * Null until getCurrentStudentCard succeeds, and it stays null if that call fails, so
     * submitting then needs a typed number.
     */
    private String oldCardNum; // 原卡号

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        // Made visible so that the original number fetched below has a place to appear.
        tv_old_card_num.setVisibility(View.VISIBLE);

        // 获取当前卡号
        getCurrentStudentCard();
    }

    @Override
    protected void commitBtnClick() {
        String newCardNum = et_card_num.getText().toString().trim();
        // A blank input means the student keeps the original card, so the old number is checked
        // instead. Until the original number has loaded, a card number has to be typed.
        if (oldCardNum == null && !cardNotEmpty()) {
            return;
        }
        // Example: with a blank input and oldCardNum "123", "123" is checked; typing "456" sends
        // "456" whatever the original is.
        changeStage(TextUtils.isEmpty(newCardNum) ? oldCardNum : newCardNum);
    }

    /**
     * 获取当前卡号
     */
    private void getCurrentStudentCard() {
        mDialog.showLoadingDialog();
        ApiUser.getStudentCard(mContext, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String cardNo) {
                mDialog.closeDialog();
                oldCardNum = cardNo;
                tv_old_card_num.setText("原卡号：" + cardNo);
            }

            @Override
            public void onFailure(int code, String error) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, error);
            }
        });
    }

    /**
     * 验证卡号，升学换卡
     * @param newCardNum
     */
    private void changeStage(final String newCardNum) {
        mDialog.showLoadingDialog();
        ApiUser.checkCardChangeStage(mContext, newCardNum, new ApiBase.ResponseMoldel<StudentInfoAboutCardModel>() {
            @Override
            public void onSuccess(StudentInfoAboutCardModel data) {
                mDialog.closeDialog();
                // The number that passed the check goes along with the returned student data, so
                // the bind screen works on the same card; its result comes back under
                // REQUESTCODE_TO_BIND_STUDENT.
                StudentBindActivity.actionStartForResult(CardBindWhenStageChangeActivity.this, data, newCardNum, StudentBindActivity.BIND_TYPE_CHANGE_STAGE, REQUESTCODE_TO_BIND_STUDENT);
            }

            @Override
            public void onFailure(int code, String error) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, error);
            }
        });
    }
}
