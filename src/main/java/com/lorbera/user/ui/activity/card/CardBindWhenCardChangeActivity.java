/*
 * Card replacement screen: it reuses the base layout with a submit label and a visible old-card
 * line, loads the student's current card number on start, and on submit sends a new number after
 * checking that it is non-empty and differs from the old one. Success shows a toast and closes the
 * screen; failures show the server message.
 */
package com.lorbera.user.ui.activity.card;

import android.text.TextUtils;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.user.api.ApiUser;

/**
 * 补卡----->提交的页面
 */
public class CardBindWhenCardChangeActivity extends BaseCardBindActivity {

    /**
     * Null until getCurrentStudentCard succeeds; while it is null equals never matches, so any
     * non-empty number passes the same-card check.
     */
    private String oldCardNum;

    @Override
    protected void initViewsAndEvents() {
        // The base setup must run first because it looks up btn_next and tv_old_card_num, which
        // are used below.
        super.initViewsAndEvents();
        btn_next.setText("提交");
        tv_old_card_num.setVisibility(View.VISIBLE);

        getCurrentStudentCard();
    }

    @Override
    protected void commitBtnClick() {
        //获取新卡号
        String newCard = et_card_num.getText().toString().trim();
        //校验新卡号
        if (TextUtils.isEmpty(newCard)) {
            // Uses its own message instead of cardNotEmpty, with the same trimmed-empty rule.
            mToast.showMessage("请重输入一卡通卡号");
            return;
        }
        //新卡号不能与原卡号相同
        if (newCard.equals(oldCardNum)) {
            mToast.showMessage("新卡号不能与原卡号相同，请重新输入");
            return;
        }

        changeCard(newCard);

    }

    /**
     * 获取当前绑定的一卡通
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
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 换卡
     */
    private void changeCard(String newCard) {
        mDialog.showLoadingDialog();
        ApiUser.checkCardChangeCard(mContext, newCard, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {
                mDialog.closeDialog();
                mToast.showMessage("换卡成功");
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }
}
