/*
 * Changes the account phone number after SMS verification. To get a code, the phone is validated,
 * CaptchaHelper runs a captcha, and only on its success is ApiUser.sendAuthCode called; a
 * successful send stores the send time in UserPreferences and starts a countdown. The countdown is
 * driven by the handler re-posting VERIFICATION_CODE to itself every second while count drops, and
 * the stored send time lets a reopened screen resume the remaining seconds. Saving validates the
 * phone and a four-character code, calls ApiUser.updateUserName, and on success clears the send
 * time, writes the new number into stored user data and finishes with RESULT_OK.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.TLog;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.CaptchaHelper;

public class UserDetailPhoneModifyActivity extends BaseActivity {
    EditText et_user_phone;
    EditText et_user_auth_code;
    TextView tv_user_send_auth_code;
    TextView btn_user_save;

    /**
     * Seconds left in the resend countdown; reset to 60 when it reaches zero, or set from the
     * stored send time when the screen opens mid-countdown.
     */
    private int count = 60;
    /**
     * The only message kind the handler acts on, and the one removed in onDestroy.
     */
    private static final int VERIFICATION_CODE = 0x001;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail_phone_modify;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("修改手机号", true);
        et_user_phone = $(R.id.et_user_phone);
        et_user_auth_code = $(R.id.et_user_auth_code);
        tv_user_send_auth_code = $(R.id.tv_user_send_auth_code);
        btn_user_save = $(R.id.btn_user_save);

        tv_user_send_auth_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum = et_user_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    mToast.showMessage(R.string.shoujikong);
                    return;
                }

                if (!ValidateUtil.validateMobileNO(phoneNum)) {
                    mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
                    return;
                }

                // A code is requested only after the captcha succeeds; a captcha failure does
                // nothing here.
                new CaptchaHelper(mContext, mDialog, new Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // phoneNum is captured when the button is clicked, so later edits to the
                        // field do not change the number the code is sent to.
                        sendAuthCode_(phoneNum);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }
                }).captcha();
            }
        });

        btn_user_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_user_phone.getText().toString().trim();
                String authCode = et_user_auth_code.getText().toString().trim();
                if (validateParams(phone, authCode)) {
                    updatePhone(phone, authCode);
                }
            }
        });


        //处理已失焦的验证码倒计时
        long authCodeSendTime = UserPreferences.getAuthCodeSendTime();//发送短信验证码的时间，用于验证码倒计时
        // Whole seconds since the last code was sent. Example: sent 15,400 ms ago gives 15, which
        // is under 60, so count becomes 45 and the send button stays disabled.
        long interval = (System.currentTimeMillis() - authCodeSendTime) / 1000;
        TLog.i(TAG_LOG, "interval --- " + interval);
        if (interval < 60) {
            // The handler decrements before it shows the value, so with count 45 the first label
            // reads 44s.
            count = (int) (60L - interval);
            tv_user_send_auth_code.setClickable(false);
            // Starts the ticking at once; each further tick is posted by the handler itself.
            handler.sendEmptyMessage(VERIFICATION_CODE);
        }
    }
    /**
     * 参数检测
     */
    private boolean validateParams(String phoneNum, String authCode) {
        // The checks run in order and stop at the first failure, each with its own toast; the
        // phone checks repeat those of the send button because the field may have changed since
        // then.
        if (TextUtils.isEmpty(phoneNum)) {
            mToast.showMessage(R.string.shoujikong);
            return false;
        }

        if (!ValidateUtil.validateMobileNO(phoneNum)) {
            mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(authCode)) {
            mToast.showMessage(R.string.empty_auth_code);
            return false;
        }

        // The code must be exactly four characters after trimming.
        if (authCode.length() != 4) {
            mToast.showMessage(R.string.error_auth_code);
            return false;
        }

        return true;
    }

    //---------------------------------获取验证码-start-----------------------------------------------------//

    /**
     * 获取验证码
     */
    private void sendAuthCode_(String phoneNum) {
        mDialog.showLoadingDialog();
        ApiUser.sendAuthCode(mContext, phoneNum, 4, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object res) {
                mDialog.closeDialog();
                mToast.showMessage("发送成功");
                // The button is disabled and the countdown started only after the server accepts
                // the request; on failure the button stays clickable.
                tv_user_send_auth_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);
                // Persisted so that initViewsAndEvents can resume the countdown if the screen is
                // reopened within 60 seconds.
                UserPreferences.setAuthCodeSendTime(System.currentTimeMillis());//记录短信验证码的发送时间，用于验证码倒计时
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }


    /**
     * 更新手机号
     */
    private void updatePhone(final String phoneNum, String authCode) {
        mDialog.showLoadingDialog();
        ApiUser.updateUserName(mContext, phoneNum, authCode, new ApiBase.ResponseMoldel<Object>() {
        @Override
        public void onSuccess(Object o) {
            mDialog.closeDialog();
            mToast.showMessage("修改成功");

            // Cleared so that a later visit does not resume a countdown for a code already used.
            UserPreferences.removeAuthCodeSendTime();
            // The stored user model gets the new number as its account number and is saved back,
            // and the phone is also stored on its own.
            UserModel userModel = UserPreferences.getUserInfo();
            userModel.setAccountNo(phoneNum);
            UserPreferences.setUserInfo(userModel);
            UserPreferences.setUserPhone(phoneNum);

            // The head portrait is stored against the new number, using the image URL from the
            // stored user info.
            UserPreferences.setUserHeadPortrait(phoneNum, userModel.getImageUrl());

            Intent intent = new Intent();
            // The intent carries no data; the caller learns only the outcome through RESULT_OK.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailure(int ret, String msg) {
            mDialog.closeDialog();
            mDialog.showMsgDialog(null, msg);
        }
    });
}

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, which
     * lets it update the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFICATION_CODE) {
                // Each tick lowers count; at zero it resets to 60 and re-enables the button,
                // otherwise it shows the seconds left and posts the next tick one second later.
                // Example: count 2 becomes 1 and shows 1s, and the next tick reaches 0 and stops.
                count--;
                if (count == 0) {
                    count = 60;
                    tv_user_send_auth_code.setText("重新发送");
                    tv_user_send_auth_code.setClickable(true);
                } else {
                    tv_user_send_auth_code.setText(count + "s" + "重新发送");
                    handler.sendEmptyMessageDelayed(VERIFICATION_CODE, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the handler from touching the views after the activity
        // is destroyed.
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
//---------------------------------获取验证码-end-----------------------------------------------------//

}
