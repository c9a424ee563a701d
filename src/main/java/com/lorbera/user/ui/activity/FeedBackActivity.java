/*
 * Shows a feedback form that takes a message and a contact, which is either an e-mail address or a
 * mobile number. initViewsAndEvents binds both input fields and wires the save button to save().
 * save() validates the input and then submits it through ApiUser.appNewAddFeedBack. On success a
 * confirmation dialog is shown and the activity finishes from the dialog's callback; on failure
 * the server's message is shown and the form stays open.
 */
package com.lorbera.user.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.Utils;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;

public class FeedBackActivity extends BaseActivity {
    /**
     * Assigned in initViewsAndEvents; save() depends on that having run first.
     */
    private EditText et_content;
    private EditText et_phone;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("意见反馈", true);
        et_content = (EditText) $(R.id.et_content);
        et_phone = (EditText) $(R.id.et_phone);

        $(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }


    private void save() {
        // Trimming makes whitespace-only input count as empty, so "   " is rejected just like "".
        String content = et_content.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // The user id is read when the form is submitted, not when the screen opens.
        String realUserId = UserPreferences.getUserInfo().getRealUserId();

        if (TextUtils.isEmpty(content)) {
            mToast.showMessage("请填写意见");
            return;
        }
        // The same message covers all three contact failures: empty, bad e-mail and bad mobile
        // number.
        if (TextUtils.isEmpty(phone)) {
            mToast.showMessage("请正确填写电子邮箱或联系方式");
            return;
        }
        // the contact field accepts either an e-mail address or a mobile number
        if (phone.contains("@")) {
            if (!Utils.isEmail(phone)) {
                mToast.showMessage("请正确填写电子邮箱或联系方式");
                return;
            }
        } else {
            if (!Utils.isMobileNO(phone)) {
                mToast.showMessage("请正确填写电子邮箱或联系方式");
                return;
            }
        }

        // Sent unchanged with every submission; nothing on this screen derives them.
        int appCode = 0;
        int appType = 3;

        ApiUser.appNewAddFeedBack(mContext, realUserId, appCode, appType, content, phone, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                // finish() runs only from the dialog's callback, so the user sees the confirmation
                // before the screen closes.
                mDialog.showMsgDialog(null, "提交成功", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // The entered text is kept, so the user can press save again to retry.
                mDialog.showMsgDialog(null, msg);
            }
        });

    }


}
