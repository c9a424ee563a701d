/*
 * A screen that sets a new password after SMS code verification, in one of two modes chosen by the
 * "resetPwd" extra. In reset mode the phone number comes from the stored user info and is shown
 * masked and locked. Otherwise the user types it in. Sending a code first passes a captcha, then
 * calls sendAuthCode, which starts a 60-second countdown driven by self-reposting Handler messages
 * and stores the send time so a reopened screen resumes the countdown. Saving validates every
 * field locally, then both modes call the same updatePassword API. Only the non-reset path hands
 * the phone number back to the caller as an activity result.
 */
package com.lorbera.user.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.CaptchaHelper;

public class SetPwdActivity extends BaseActivity {
    /**
     * The message "what" value for each one-second countdown tick; the only value the handler acts
     * on.
     */
    private static final int VERIFICATION_CODE = 0;

    EditText et_phone_num;
    EditText et_user_auth_code;
    TextView tv_send_code;
    EditText et_user_new_pwd;
    CheckBox cb_pwd_status;
    ImageView iv_pwd_clear;
    EditText et_user_new_pwd_2;
    CheckBox cb_pwd_status_2;
    ImageView iv_pwd_clear_2;
    TextView btn_user_save;

    private boolean isResetPwd;

    /**
     * Seconds left before the code can be sent again. It is shared by the resume logic in
     * initViewsAndEvents, the send-success callback and the handler, and goes back to 60 when a
     * countdown ends.
     */
    private int count = 60;

    /**
     * Each tick decrements count once. If count is not yet zero, the tick posts another one a
     * second later, so a single sendEmptyMessage starts a loop that runs until zero. For example,
     * starting from 60, the first tick shows "59s重新发送". At zero the button text resets and the
     * button becomes clickable again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VERIFICATION_CODE:
                    if (msg.what == VERIFICATION_CODE) {
                        count--;
                        if (count == 0) {
                            count = 60;
                            tv_send_code.setText("重新发送");
                            tv_send_code.setClickable(true);
                        }else{
                            tv_send_code.setText(count+ "s重新发送");
                            // This repost is what keeps the countdown alive; without it the label
                            // would freeze after one tick.
                            handler.sendEmptyMessageDelayed(VERIFICATION_CODE, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void getBundleExtras(Bundle extras) {
        // getBoolean returns false when the key is absent, so a missing extra selects the
        // non-reset mode.
        isResetPwd = extras.getBoolean("resetPwd");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_lose_pwd;
    }

    @Override
    protected void initViewsAndEvents() {
        if (isResetPwd) {
            initTitleBar("设置密码",true);
        } else {
            initTitleBar("设置密码",true);
        }

        et_phone_num = (EditText) $(R.id.et_user_phone);
        et_user_auth_code = (EditText) $(R.id.et_user_auth_code);
        tv_send_code = (TextView) $(R.id.tv_user_send_auth_code);
        et_user_new_pwd = (EditText) $(R.id.et_user_new_pwd);
        cb_pwd_status = (CheckBox) $(R.id.cb_pwd_status);
        iv_pwd_clear = (ImageView) $(R.id.iv_pwd_clear);
        et_user_new_pwd_2 = (EditText) $(R.id.et_user_new_pwd_2);
        cb_pwd_status_2 = (CheckBox) $(R.id.cb_pwd_status_2);
        iv_pwd_clear_2 = (ImageView) $(R.id.iv_pwd_clear_2);
        btn_user_save = (TextView) $(R.id.btn_user_save);

        // Both password fields start masked; the checkboxes below toggle between masked and
        // visible.
        et_user_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_user_new_pwd_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (isResetPwd) {
            UserModel userInfo = UserPreferences.getUserInfo();
            if (userInfo != null && userInfo.getAccountNo() != null) {
                String phoneSting = userInfo.getAccountNo();
                // Keeps the first three and last four characters, e.g. "13812345678" becomes
                // "138****5678". substring(7, 11) needs an account number of at least 11
                // characters.
                String formatPhoneSting = phoneSting.substring(0, 3)
                        + "****"
                        + phoneSting.substring(7, 11);
                et_phone_num.setText(formatPhoneSting);
                et_phone_num.setTextColor(getResources().getColor(R.color.text_default_color_gray));
                // The field is disabled and its masked text is never read in reset mode; sending
                // and saving take the account number from UserPreferences instead.
                et_phone_num.setEnabled(false);
            }
        }
        initEvent();

        // resume the countdown if a code was sent less than a minute ago
        long sendAuthCodeTime = UserPreferences.getAuthCodeSendTime();
        // Elapsed whole seconds since the last successful send. For example, a send 15 s ago gives
        // differTime 15, so count becomes 45 and the first tick shows "44s重新发送".
        long differTime = (System.currentTimeMillis() - sendAuthCodeTime) / 1000;
        if (differTime < 60) {
            count = (int) (60 - differTime);
            tv_send_code.setClickable(false);
            // The first tick is sent immediately rather than delayed, so the label updates as soon
            // as the screen opens.
            handler.sendEmptyMessage(VERIFICATION_CODE);
        }
    }

    private void initEvent() {
        cb_pwd_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_user_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_user_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                et_user_new_pwd.setSelection(et_user_new_pwd.getText().toString().length());
            }
        });
        cb_pwd_status_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_user_new_pwd_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_user_new_pwd_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                et_user_new_pwd_2.setSelection(et_user_new_pwd_2.getText().toString().length());
            }
        });

        iv_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user_new_pwd.setText("");
                // The watcher below would also hide the icon once the text becomes empty; this
                // hides it directly as well.
                iv_pwd_clear.setVisibility(View.GONE);
            }
        });
        iv_pwd_clear_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user_new_pwd_2.setText("");
                iv_pwd_clear_2.setVisibility(View.GONE);
            }
        });

        et_user_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds at least one character.
                if (s.length() > 0) {
                    iv_pwd_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_pwd_clear.setVisibility(View.GONE);
                }
            }
        });

        et_user_new_pwd_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    iv_pwd_clear_2.setVisibility(View.VISIBLE);
                } else {
                    iv_pwd_clear_2.setVisibility(View.GONE);
                }
            }
        });


        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum;
                // Reset mode skips the empty and format checks and uses the stored account number
                // as is.
                if (isResetPwd) {
                    phoneNum = UserPreferences.getUserInfo().getAccountNo();
                } else {
                    phoneNum = et_phone_num.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNum)) {
                        mToast.showMessage(R.string.shoujikong);
                        return;
                    } else {
                        if (!ValidateUtil.validateMobileNO(phoneNum)) {
                            mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }

                // A code is requested only after the captcha succeeds. On captcha failure nothing
                // happens and the send button stays clickable.
                new CaptchaHelper(mContext, mDialog, new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        sendAuthCode(phoneNum);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {

                    }
                }).captcha();


            }
        });


        btn_user_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is chosen the same way as in the send-code handler, so both
                // requests use the same number in either mode.
                String phoneNum;
                if (isResetPwd) {
                    phoneNum = UserPreferences.getUserInfo().getAccountNo();
                } else {
                    phoneNum = et_phone_num.getText().toString().trim();
                }
                String authCode = et_user_auth_code.getText().toString().trim();
                String newPwd = et_user_new_pwd.getText().toString().trim();
                String newPwd2 = et_user_new_pwd_2.getText().toString().trim();
                // validateParams toasts the first failing rule and stops; no request is made
                // unless every check passes.
                if (!validateParams(phoneNum, authCode, newPwd, newPwd2)) return;
                // Both branches call the same API. They differ only in the success message and in
                // whether a result is returned to the caller.
                if (isResetPwd) {
                    resetPwd(phoneNum, authCode, newPwd, newPwd2);
                } else {
                    findPwd(phoneNum, authCode, newPwd, newPwd2);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Phone checks apply only outside
     * reset mode. The code must be exactly four characters after trimming. The new password must
     * pass ValidateUtil.validatePassword. The confirmation must match it exactly, so "abc123"
     * against "abc124" fails with the "notsame" message.
     */
    private boolean validateParams(String phoneNum, String authCode, String newPwd, String newPwdFinfirm) {
        if (!isResetPwd) {
            if (TextUtils.isEmpty(phoneNum)) {
                mToast.showMessage(R.string.shoujikong);
                return false;
            }
            if (!ValidateUtil.validateMobileNO(phoneNum)) {
                mToast.showMessage(R.string.shoujigeshicuowu);
                return false;
            }
        }
        if (TextUtils.isEmpty(authCode)) {
            mToast.showMessage(R.string.empty_auth_code);
            return false;
        }
        if (authCode.length() != 4) {
            mToast.showMessage(R.string.error_auth_code);
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            mToast.showMessage(R.string.mimakong);
            return false;
        }
        if (!ValidateUtil.validatePassword(newPwd)) {
            mToast.showMessage(R.string.mimanumber);
            return false;
        }
        if (TextUtils.isEmpty(newPwdFinfirm)) {
            mToast.showMessage(R.string.empty_pwd_finfirm);
            return false;
        }
        if (!newPwd.equals(newPwdFinfirm)) {
            mToast.showMessage(R.string.notsame);
            return false;
        }
        return true;
    }

    private void sendAuthCode(final String phoneNum) {
        // The loading dialog is closed in both callbacks, so every request path dismisses it.
        mDialog.showLoadingDialog();

        ApiUser.sendAuthCode(mContext, phoneNum, 2, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mToast.showMessage("发送成功");
                // The button is locked and the countdown started only after the server reports
                // success, so a failed send leaves the button clickable.
                tv_send_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);
                // The stored send time is what lets a later opening of this screen resume the
                // countdown.
                UserPreferences.setAuthCodeSendTime(System.currentTimeMillis());
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                // The server-provided message is shown in a dialog, and the countdown is not
                // started.
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    private void findPwd(final String phoneNum, String authCode, String newPwd, String newPwdFinfirm) {
        mDialog.showLoadingDialog();

        ApiUser.updatePassword(mContext, phoneNum, authCode, newPwd, newPwdFinfirm, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mToast.showMessage("密码设置成功，请登录");
                // Clearing the stored send time stops a later opening of this screen from resuming
                // a stale countdown.
                UserPreferences.removeAuthCodeSendTime();
                Intent intent = new Intent();
                // Returns the phone number with RESULT_OK so the calling screen can use it, as the
                // success text asks the user to log in.
                intent.putExtra("phoneNum", phoneNum);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    private void resetPwd(String phoneNum, String authCode, String newPwd, String newPwdFinfirm) {
        mDialog.showLoadingDialog();

        ApiUser.updatePassword(mContext, phoneNum, authCode, newPwd, newPwdFinfirm, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mToast.showMessage("密码设置成功");
                // Reset mode clears the send time too, but finishes without setting a result.
                UserPreferences.removeAuthCodeSendTime();
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending tick stops the countdown loop from updating views after the
        // activity is destroyed.
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
