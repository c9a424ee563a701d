/*
 * Card screen for the school-change flow: after the empty check it sends the number to the
 * school-change check and, on a non-null reply, always opens the bind screen with the
 * change-school type for a result, with no verify-screen branch. A RESULT_OK from that screen
 * closes this one through the base class.
 */
package com.lorbera.user.ui.activity.card;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.ui.activity.StudentBindActivity;

/**
 * 补卡-----补充学校信息的绑卡
 */
public class CardBindWhenSchoolChangeActivity extends BaseCardBindActivity {

    @Override
    protected void commitBtnClick() {
        if(cardNotEmpty()){
            changeSchool();
        }
    }

    private void changeSchool() {
        final String cardNum=et_card_num.getText().toString().trim();
        mDialog.showLoadingDialog();
        ApiUser.checkCardChangeSchool(mContext, cardNum, new ApiBase.ResponseMoldel<StudentInfoAboutCardModel>() {
            @Override
            public void onSuccess(StudentInfoAboutCardModel cardCheckModel) {
                mDialog.closeDialog();

                // A null reply is reported and the user stays on this screen.
                if (cardCheckModel == null) {
                    CrashReportUtil.postCatchedException("cardCheckModel == null");
                    return;
                }


                StudentBindActivity.actionStartForResult(CardBindWhenSchoolChangeActivity.this, cardCheckModel, cardNum,StudentBindActivity.BIND_TYPE_CHANGE_SCHOOL,REQUESTCODE_TO_BIND_STUDENT);

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }
}
