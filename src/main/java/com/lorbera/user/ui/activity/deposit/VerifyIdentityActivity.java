/*
 * Verifies the user with a code before submitting a refund application built from the reason,
 * payType and type extras. It shows the account number masked. The send button first runs a
 * captcha check, then requests a code, disables itself and drives a countdown through handler,
 * which counts down in count and re-enables the button when it reaches zero. The commit button
 * requires a non-blank code, sends it with the extras to refundApply and opens the success screen
 * on success. onDestroy drops any pending countdown tick.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.Callback;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.CaptchaHelper;

public class VerifyIdentityActivity extends BaseActivity implements View.OnClickListener {

    private final static int VERIFICATION_CODE = 0;
    private TextView tv_send_auth_code;//发送验证码
    private TextView tv_phone_number;//收到验证的手机号
    private EditText et_code;//验证码
    private TextView tv_code_notice;//语音验证提醒
    private Button btn_commit;//确认
    /**
     * Starts at 60 but is decremented before display, so the label first reads 59 and the button
     * re-enables about 59 seconds after a send; it is reset to 60 for the next round.
     */
    private int count = 60;//秒


    private int mReason;
    private int mPayType;
    private String mType;

    public static void startActivity(Context context, int reason, int payType, String type) {
        Intent intent = new Intent(context, VerifyIdentityActivity.class);
        intent.putExtra("reason", reason);
        intent.putExtra("payType", payType);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The casts unbox, so all three extras must be present; startActivity puts them all.
        mReason = (int) extras.get("reason");
        mPayType = (int) extras.get("payType");
        mType = (String) extras.get("type");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_test_identity;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("验证身份", true);
        tv_send_auth_code = $(R.id.tv_send_auth_code);
        tv_phone_number = $(R.id.tv_phone_number);
        et_code = $(R.id.et_code);
        tv_code_notice = $(R.id.tv_code_notice);
        btn_commit = $(R.id.btn_commit);

        tv_send_auth_code.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        initData();
    }


    private void initData() {
        UserModel userModel = UserPreferences.getUserInfo();
        if (userModel != null && !TextUtils.isEmpty(userModel.getAccountNo())) {
            String accountNo = userModel.getAccountNo();
            // Needs at least 11 characters or substring throws; keeps the first three and
            // characters 8 to 11, e.g. 12345678901 shows as 123****8901.
            String phone = accountNo.substring(0, 3) + "****" + accountNo.substring(7, 11);
            tv_phone_number.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_auth_code) {
            // The code is requested only after the captcha check succeeds; a failed check requests
            // nothing.
            new CaptchaHelper(mContext, mDialog, new Callback() {
                @Override
                public void onSuccess(Object response) {
                    getCode();
                }

                @Override
                public void onFailure(int responseCode, String msg) {
                }
            }).captcha();
        } else if (v.getId() == R.id.btn_commit) {
            // Whitespace-only input counts as empty, and the same trimmed text is sent in apply.
            if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                mToast.showMessage("请输入验证码");
                return;
            }
            apply();
        }
    }

    private void getCode() {
        ApiDeposit.getCode(mContext, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                mToast.showMessage("发送成功");
                // Disabled until the countdown ends, so no second code can be requested meanwhile.
                tv_send_auth_code.setClickable(false);
                tv_send_auth_code.setBackground(getResources().getDrawable(R.drawable.border_globle_code));
                //设置字体颜色
                tv_send_auth_code.setTextColor(getResources().getColor(R.color.text_default_color_gray_light));
                // Sent with no delay, so the first tick runs at once and changes the label to
                // 重新获取(59).
                handler.sendEmptyMessage(VERIFICATION_CODE);
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    Handler handler = new Handler() {//每秒提示
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFICATION_CODE) {
                count--;
                // At zero the count resets for the next send, and the button gets back its enabled
                // look and clickability.
                if (count == 0) {
                    count = 60;
                    tv_send_auth_code.setText("重新获取");
                    tv_send_auth_code.setBackground(getResources().getDrawable(R.drawable.border_globle));
                    //设置字体颜色
                    tv_send_auth_code.setTextColor(getResources().getColor(R.color.global_color));
                    tv_send_auth_code.setClickable(true);
                } else {
                    tv_send_auth_code.setText(String.format("%s(%d)", "重新获取", count));
                    // Each non-final tick schedules the next one a second later, so a single
                    // message chain drives the countdown.
                    handler.sendEmptyMessageDelayed(VERIFICATION_CODE, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    private void apply() {
        mDialog.showLoadingDialog();
        ApiDeposit.refundApply(mContext, mReason, et_code.getText().toString().trim(), mPayType, mType, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                Intent intent = new Intent(mContext, ApplyRefundSuccessActivity.class);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so handler does not update the views of a destroyed activity.
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
