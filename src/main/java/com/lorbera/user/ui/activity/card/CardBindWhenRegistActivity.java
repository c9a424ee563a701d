/*
 * Card-number screen after registration: it checks the card with the server, then opens the bind
 * screen when the reply's ifEmpty is 1 or the verify screen otherwise, both with the register bind
 * type. Unlike the add-child flow these are plain starts, so the base onActivityResult never fires
 * for them and this screen stays open beneath them. It adds itself to ActivityManagerLoginRelated
 * on create and removes itself on destroy.
 */
package com.lorbera.user.ui.activity.card;

import android.os.Bundle;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.user.ActivityManagerLoginRelated;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.ui.activity.StudentBindActivity;

/**
 * 绑定一卡通
 * 用于注册后的绑卡
 */
public class CardBindWhenRegistActivity extends BaseCardBindActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerLoginRelated.getInstance().pushActivity(this);
    }

    @Override
    protected void commitBtnClick() {
        if(cardNotEmpty()){
            bindCardAddStudent();
        }
    }

    private void bindCardAddStudent() {
        // Trimmed and captured as final so the callback forwards exactly the number that was
        // checked.
        final String cardNum=et_card_num.getText().toString().trim();
        mDialog.showLoadingDialog();
        ApiUser.checkCardAdd(mContext, cardNum, new ApiBase.ResponseMoldel<StudentInfoAboutCardModel>() {
            @Override
            public void onSuccess(StudentInfoAboutCardModel cardCheckModel) {
                mDialog.closeDialog();

                // A null reply is reported and nothing is opened.
                if (cardCheckModel == null) {
                    CrashReportUtil.postCatchedException("cardCheckModel == null");
                    return;
                }

                //ifEmpty为1时直接绑定学生，否则先验证学生
                if (cardCheckModel.getIfEmpty() == 1) {
                    StudentBindActivity.actionStart(CardBindWhenRegistActivity.this, cardCheckModel, cardNum,StudentBindActivity.BIND_TYPE_REGIST);
                } else {
                    CardValidaStudentActivity.actionStart(mContext, cardNum,CardValidaStudentActivity.BIND_TYPE_REGIST);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityManagerLoginRelated.getInstance().popActivity(this);
    }
}
