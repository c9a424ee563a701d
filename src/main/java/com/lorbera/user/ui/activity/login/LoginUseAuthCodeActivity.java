/*
 * Signs a user in with a phone number and a one-time code instead of a password. Sending a code
 * first requires a valid number and a passed CaptchaHelper check. The server call then starts a
 * one-second countdown driven by handler, and the send time is stored in UserPreferences. That
 * stored time lets a reopened screen resume the countdown instead of allowing an immediate resend.
 * Logging in checks the inputs and the agreement box, saves the returned user, phone and avatar,
 * and refreshes the shared request parameters. It then makes sure the storage and phone-state
 * permissions are granted. Finally handleActionByStudents routes by student count: none goes to
 * card binding, one goes straight to the main page, and several go to ChoiceStudentActivity.
 */
package com.lorbera.user.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.BaseActivityLoginRelated;
import com.lorbera.user.ui.activity.card.CardBindWhenRegistActivity;
import com.lorbera.user.ui.activity.regist.PrivatePolicyActivity;
import com.lorbera.user.ui.activity.regist.RegistActivity;
import com.lorbera.user.ui.activity.regist.RegistProtocolActivity;
import com.lorbera.user.utils.CaptchaHelper;
import com.lorbera.user.utils.JpushHelper;

import java.util.List;

public class LoginUseAuthCodeActivity extends BaseActivityLoginRelated {
    /**
     * Filled from the "phoneNum" extra in getBundleExtras and used only to prefill the phone
     * field.
     */
    String phoneNum;
    EditText et_phone_num, et_login_auth_code;
    TextView tv_send_code;
    TextView tv_login_phone_hint;
    TextView tv_login_pwd_hint;
    ImageView iv_login_phone_clear;

    public int REQUEST_CODE_PERMISSION = 100;
    /**
     * These are requested after a successful login, before routing onward.
     */
    private String permissions[] = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    private static final int VERIFICATION_CODE = 0x01;

    /**
     * This is the number of seconds left before a resend is allowed. It is reset to 60 whenever
     * the countdown reaches zero.
     */
    private int count = 60; //验证码倒计时，默认 60 秒

    private CheckBox cb_protocol;
    private TextView tv_protocol,tv_private;
    /**
     * Holds the students returned by the login response until handleActionByStudents runs. That
     * may happen later, from onRequestPermissionsResult.
     */
    List<StudentModel> students;

    //验证码倒计时的 handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message decrements count first and then displays it. Starting from 60 right
            // after a send, the first tick shows "59s后可重发". Each later tick reschedules itself one
            // second ahead until count hits 0, when the resend label is restored and made
            // clickable.
            if (msg.what == VERIFICATION_CODE) {
                count--;
                if (count == 0) {
                    count = 60;
                    tv_send_code.setText("重新发送");
                    tv_send_code.setClickable(true);
                } else {
                    tv_send_code.setText(count + "s后可重发");
                    handler.sendEmptyMessageDelayed(VERIFICATION_CODE, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_login) {
                login();
            } else if (id == R.id.tv_login_use_pwd) {
                finish();
            } else if (id == R.id.iv_login_phone_clear) {
                et_phone_num.setText("");
                iv_login_phone_clear.setVisibility(View.GONE);
            } else if (id == R.id.tv_to_regist) {
                startActivity(new Intent(mContext, RegistActivity.class));
            } else if (id == R.id.iv_login_close) {
                finish();
            }
        }
    };

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginUseAuthCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // This assumes a non-null extras bundle is always delivered. actionStart passes no extras.
        phoneNum = extras.getString("phoneNum");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login_use_auth_code;
    }

    @Override
    protected void initViewsAndEvents() {
        StatusBarUtil.setLightMode(this);
        initViews();
        initEvent();

        //判断登录60秒内是否发送过验证码，否则提示用户从新发送
        long lastTime = UserPreferences.getAuthCodeSendTimeAboutLogin();
        // Example: a code sent 15 seconds ago gives disparity 15, so count is 45 and the first
        // tick shows 44. Integer division rounds down: at 59.9 seconds, disparity is 59 and count
        // is 1, so the first tick reaches 0 and re-enables sending at once.
        long disparity = (System.currentTimeMillis() - lastTime) / 1000;
        if (disparity < 60) {
            count = (int) (60 - disparity);
            tv_send_code.setClickable(false);
            handler.sendEmptyMessage(VERIFICATION_CODE);
        }
    }

    private void initViews() {
        RelativeLayout rl_login_top = $(R.id.rl_login_top);
        // On API 23 and above, the header is grown by the status bar height and padded by the same
        // amount. This keeps its 160dp content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
            ViewGroup.LayoutParams layoutParams = rl_login_top.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(mContext, 160) + statusBarHeight;
            rl_login_top.setLayoutParams(layoutParams);
            rl_login_top.setPadding(0, statusBarHeight, 0, 0);
        }

        et_phone_num = $(R.id.et_login_phone);
        et_login_auth_code = $(R.id.et_login_auth_code);
        iv_login_phone_clear = $(R.id.iv_login_phone_clear);
        tv_login_phone_hint = $(R.id.tv_login_phone_hint);
        tv_login_pwd_hint = $(R.id.tv_login_pwd_hint);
        tv_send_code = $(R.id.tv_send_code);
        cb_protocol = $(R.id.cb_protocol);
        tv_protocol = $(R.id.tv_protocol);
        tv_private = $(R.id.tv_private);

        // A prefilled number also shows the clear button and the hint, matching what the phone
        // field's text watcher does when text is typed.
        if (!TextUtils.isEmpty(phoneNum)) {
            et_phone_num.setText(phoneNum);
            iv_login_phone_clear.setVisibility(View.VISIBLE);
            tv_login_phone_hint.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        $(R.id.tv_login).setOnClickListener(onClick);
        $(R.id.tv_login_use_pwd).setOnClickListener(onClick);
        $(R.id.tv_to_regist).setOnClickListener(onClick);
        $(R.id.iv_login_close).setOnClickListener(onClick);
        iv_login_phone_clear.setOnClickListener(onClick);

        //发送验证码
        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The number is trimmed here before validation, unlike in login, which reads the
                // field untrimmed.
                final String phoneNum = et_phone_num.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    mToast.showMessage(R.string.shoujikong);
                } else {
                    if (!ValidateUtil.validateMobileNO(phoneNum)) {
                        mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
                    } else {
                        //人机验证
                        CaptchaHelper captchaHelper = new CaptchaHelper(mContext, mDialog, new Callback() {
                            @Override
                            public void onSuccess(Object result) {
                                sendAuthCode(phoneNum);
                            }

                            @Override
                            public void onFailure(int code, String message) {

                            }
                        });
                        captchaHelper.captcha();
                    }
                }
            }
        });

        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is removed from layout when the field is empty, but the hint
                // only becomes INVISIBLE, so it keeps its space.
                if (s.length() > 0) {
                    iv_login_phone_clear.setVisibility(View.VISIBLE);
                    tv_login_phone_hint.setVisibility(View.VISIBLE);
                } else {
                    iv_login_phone_clear.setVisibility(View.GONE);
                    tv_login_phone_hint.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_login_auth_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tv_login_pwd_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_login_pwd_hint.setVisibility(View.INVISIBLE);
                }
            }
        });

        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                startActivity(intent);
            }
        });

        tv_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendAuthCode(final String phone) {
        mDialog.showLoadingDialog();
        // Type 3 is passed as given. Elsewhere, login uses 2 for its login type.
        ApiUser.sendAuthCode(mContext, phone, 3, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object result) {
                mDialog.closeDialog();
                mToast.showMessage("发送成功");
                // The button stays disabled until the countdown ends. Storing the send time lets
                // initViewsAndEvents resume the countdown if the screen is reopened.
                tv_send_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);
                UserPreferences.setAuthCodeSendTimeAboutLogin(System.currentTimeMillis());
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * 登录
     */
    public void login() {
        String phoneNum = et_phone_num.getText().toString();
        String authCode = et_login_auth_code.getText().toString();

        // Only the first failing check sets toastId, in this order: empty phone, bad phone format,
        // empty code, then a code whose length is not 4.
        int toastId = 0;
        if (ValidateUtil.isEmpty(phoneNum)) {
            toastId = R.string.shoujikong;
        } else if (!ValidateUtil.validateMobileNO(phoneNum)) {
            toastId = R.string.shoujigeshicuowu;
        } else if (TextUtils.isEmpty(authCode)) {
            toastId = R.string.empty_auth_code;
        } else if (authCode.length() != 4) {
            toastId = R.string.error_auth_code;
        }

        // The agreement check runs before any toastId message is shown. So with an empty phone and
        // the box unchecked, only the agreement message appears.
        if (!cb_protocol.isChecked()){
            mToast.showMessage("请阅读并同意《用户服务协议》和《隐私政策》");
            return;
        }

        if (toastId != 0) {
            mToast.showMessage(getContext().getString(toastId), Toast.LENGTH_SHORT);
            return;
        }

        mDialog.showLoadingDialog();

        // Type 2 with a null password and the code selects code-based login in ApiUser.login.
        ApiUser.login(mContext, phoneNum, 2, null, authCode, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel data) {
                mDialog.closeDialog();
                //保存用户登陆信息
                UserPreferences.setUserInfo(data);
                //保存手机号和头像
                UserPreferences.setUserPhone(data.getAccountNo());
                // Both the phone and avatar values are keyed by the account number from the
                // response, not by what was typed.
                UserPreferences.setUserHeadPortrait(data.getAccountNo(), data.getImageUrl());

                //更新全局的请求参数
                UserLibManager.updateRequestCommonParams();
                students = data.getStudents();

                //先询问读取内存卡权限
                if (LoginActivity.checkPermissionAllGranted(mContext, permissions)) {
                    handleActionByStudents();
                } else {
                    ActivityCompat.requestPermissions(LoginUseAuthCodeActivity.this, permissions, REQUEST_CODE_PERMISSION);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    private void handleActionByStudents() {
        // A null list and an empty list are treated the same way, and both lead to card binding.
        // None of the three branches finishes this screen.
        if (students == null || students.size() == 0) {
            startActivity(new Intent(mContext, CardBindWhenRegistActivity.class));
        } else if (students.size() == 1) {
            toMainActivity();
        } else {
            startActivity(new Intent(mContext, ChoiceStudentActivity.class));
        }
    }

    private void toMainActivity() {
        //将第一个学生作为当前选择的学生
        UserPreferences.setCurrentStudent(students.get(0));
        //设置jpush的标签
        JpushHelper.setJpushTagsAndAlias(UserPreferences.getUserInfo());
        //登录环信 sdk
        String hxPassword = AESUtils.decrypt(UserPreferences.getUserInfo().getHxPassword());
        loginHx(UserPreferences.getUserInfo().getUserId(), hxPassword);

        //跳转至主界面
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
        intent.putExtra("from_login", true);
        startActivity(intent);
        // This screen finishes only on this path, after the main page is started with the
        // from_login flag.
        finish();
    }

    //登录即时通讯
    private void loginHx(String username, String password) {
        // Both callbacks are empty, so a failed IM login does not stop or delay the move to the
        // main page.
        UserLibManager.getLibListener().onImLogin(this, username, password, new ApiBase.ResponseMoldel<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routing continues whatever the grant results are, so a denied permission still leads on
        // to the next screen.
        handleActionByStudents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result that carries a non-empty "phoneNum" extra replaces the typed number.
        // Any other result leaves the field untouched.
        if (resultCode == RESULT_OK && data != null) {
            String phoneNum = data.getStringExtra("phoneNum");
            if (!TextUtils.isEmpty(phoneNum)) {
                this.et_phone_num.setText(phoneNum);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed so that no tick updates views after the screen is
        // gone.
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
