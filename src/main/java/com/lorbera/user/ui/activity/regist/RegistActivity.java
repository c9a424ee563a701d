/*
 * Drives the sign-up screen, where a phone number, a four-character code sent by SMS and a
 * password register a new account. Requesting a code first passes a captcha, then calls
 * ApiUser.sendAuthCode, and the send time is saved in UserPreferences so that a 60-second resend
 * countdown, run by a Handler ticking once a second, carries over when the screen is reopened. The
 * register button is enabled only while all three fields are filled and the agreement box is
 * checked. A successful ApiUser.register saves the user and then routes on the student count: none
 * opens card binding, one goes to the main page after a storage permission check, and several open
 * student selection.
 */
package com.lorbera.user.ui.activity.regist;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.BaseActivityLoginRelated;
import com.lorbera.user.ui.activity.card.CardBindWhenRegistActivity;
import com.lorbera.user.ui.activity.login.ChoiceStudentActivity;
import com.lorbera.user.utils.CaptchaHelper;
import com.lorbera.user.utils.JpushHelper;

import java.util.List;

/**
 * BaseActivityLoginRelated receives this screen's layout, bundle handling and view setup through
 * the three overrides below.
 */
public class RegistActivity extends BaseActivityLoginRelated {

    /**
     * Passed to requestPermissions. onRequestPermissionsResult does not compare against it, so any
     * permission result goes on to the main page.
     */
    public int REQUEST_CODE_PERMISSION = 100;
    /**
     * Checked only on the single-student path after registration.
     */
    private String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TextView btn_regist;

    private EditText et_phone;
    private EditText et_regist_code;
    private EditText et_pwd;

    private TextView tv_phone_hint;
    private TextView tv_code_hint;
    private TextView tv_pwd_hint;

    private ImageView iv_phone_clear;
    private ImageView iv_pwd_clear;
    private CheckBox cb_pwd_status;
    private TextView tv_send_code;

    private CheckBox cb_protocol;
    private TextView tv_protocol;
    private TextView tv_private;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_regist;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        // Shows the title bar with an empty title and back navigation, and hides its divider line.
        initTitleBar("", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);

        et_phone = $(R.id.et_phone);
        et_regist_code = $(R.id.et_regist_code);
        et_pwd = $(R.id.et_pwd);

        tv_phone_hint = $(R.id.tv_phone_hint);
        tv_code_hint = $(R.id.tv_regist_code_hint);
        tv_pwd_hint = $(R.id.tv_pwd_hint);

        iv_phone_clear = $(R.id.iv_phone_clear);
        iv_pwd_clear = $(R.id.iv_pwd_clear);

        cb_pwd_status = $(R.id.cb_pwd_status);
        tv_send_code = $(R.id.tv_send_code);

        cb_protocol = $(R.id.cb_protocol);
        tv_protocol = $(R.id.tv_protocol);
        tv_private = $(R.id.tv_private);

        btn_regist = $(R.id.btn_regist);

        // Listeners are attached before the countdown is restored, so the restored ticks only
        // change the send button's text and clickability.
        initEvent();
        long authCodeSendTime = UserPreferences.getAuthCodeSendTimeAboutRegist();
        // Whole seconds since the last saved send. For example, a code sent 15 s ago gives
        // subtract 15 and count 45; the first tick lowers count to 44 and shows "44s后可重发". If
        // nothing was ever saved, the difference is large and no countdown starts.
        long subtract = (System.currentTimeMillis() - authCodeSendTime) / 1000;
        if (subtract < 60) {
            count = (int) (60 - subtract);
            // Blocks a new request until the handler counts down to zero and makes the view
            // clickable again.
            tv_send_code.setClickable(false);
            handler.sendEmptyMessage(VERIFICATION_CODE);
        }

    }

    private void initEvent() {
        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone number is checked here as well as in validateParams, so a bad number
                // is rejected before the captcha appears.
                final String phoneNum = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    mToast.showMessage(R.string.shoujikong);
                    return;
                }

                if (!ValidateUtil.validateMobileNO(phoneNum)) {
                    mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
                    return;
                }
                // The SMS request goes out only after the captcha succeeds. On failure nothing
                // happens and the send button stays clickable.
                CaptchaHelper captchaHelper = new CaptchaHelper(mContext, mDialog, new Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        sendAuthCode(phoneNum);

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {

                    }
                });
                captchaHelper.captcha();

            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked on every edit, so clearing a field disables the register button at
                // once.
                isCanClick();
                if (s.length() > 0) {
                    tv_phone_hint.setVisibility(View.VISIBLE);
                    iv_phone_clear.setVisibility(View.VISIBLE);
                } else {
                    // The hint becomes INVISIBLE and keeps its space, while the clear icon becomes
                    // GONE and collapses.
                    tv_phone_hint.setVisibility(View.INVISIBLE);
                    iv_phone_clear.setVisibility(View.GONE);
                }
            }
        });

        et_regist_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanClick();
                if (s.length() > 0) {
                    tv_code_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_code_hint.setVisibility(View.INVISIBLE);
                }
            }
        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanClick();
                if (s.length() > 0) {
                    tv_pwd_hint.setVisibility(View.VISIBLE);
                    iv_pwd_clear.setVisibility(View.VISIBLE);
                } else {
                    tv_pwd_hint.setVisibility(View.INVISIBLE);
                    iv_pwd_clear.setVisibility(View.GONE);
                }
            }
        });

        cb_pwd_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Switches between a visible and a masked password variation. Both keep
                    // TYPE_CLASS_TEXT.
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        btn_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed here, but isCanClick tests the raw text. A field holding only
                // spaces therefore enables the button, and validateParams then rejects it as
                // empty.
                final String phone = et_phone.getText().toString().trim();
                final String code = et_regist_code.getText().toString().trim();
                final String password = et_pwd.getText().toString().trim();
                if(!validateParams(phone,code,password)){
                    return;
                }
                // Shows the agreement prompt as a toast before any network call.
                if (!cb_protocol.isChecked()) {
                    mToast.showMessage("请阅读并同意《用户服务协议》和《隐私政策》");
                    return;
                }
                regist(phone,code,password);
            }
        });

        iv_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires the watcher, which hides the icon and disables the
                // register button.
                et_pwd.setText("");
                iv_pwd_clear.setVisibility(View.GONE);
            }
        });

        iv_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_phone.setText("");
                iv_phone_clear.setVisibility(View.GONE);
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

        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking or unticking the agreement box is one of the inputs to whether the
                // register button is enabled.
                isCanClick();
            }
        });

    }


    /**
     * Enables the register button only when phone, password and code are all non-empty and the
     * agreement box is checked; otherwise it disables it.
     */
    private void isCanClick() {
        if ( !et_phone.getText().toString().isEmpty() &&
                !et_pwd.getText().toString().isEmpty() && !et_regist_code.getText().toString().isEmpty() &&
                cb_protocol.isChecked()) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    private static final int VERIFICATION_CODE = 3;

    /**
     * Seconds left before a resend. It is reset to 60 when the countdown ends, so the next send
     * starts a full minute.
     */
    private int count = 60;

    /**
     * Each VERIFICATION_CODE message lowers count and reposts itself one second later until count
     * reaches zero. A fresh send with count at 60 first shows 59s.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFICATION_CODE) {
                count--;
                // At zero the text changes to the resend label, the view becomes clickable, and no
                // further message is posted, which ends the loop.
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


    /**
     * Shows a loading dialog while the code is requested. The 1 is passed to ApiUser.sendAuthCode
     * as it stands.
     */
    private void sendAuthCode(String phoneNum){
        mDialog.showLoadingDialog();
        ApiUser.sendAuthCode(mContext, phoneNum, 1, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                mToast.showMessage("发送成功");
                // Clickability is turned off before the first tick, so the button cannot be
                // pressed during the countdown.
                tv_send_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);
                //注册发送验证码时间
                UserPreferences.setAuthCodeSendTimeAboutRegist(System.currentTimeMillis());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                mDialog.closeDialog();
                // On failure the server message appears in a dialog and no countdown starts, so
                // the user can retry at once.
                mDialog.showMsgDialog(null, errorMessage);
            }
        });
    }


    /**
     * Registers with the trimmed, already validated values and then routes the user according to
     * the returned student list.
     */
    private void regist(String phoneNum,String authCode,String pwd){
        mDialog.showLoadingDialog();
        ApiUser.register(mContext, phoneNum, authCode, pwd, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel user) {
                mDialog.closeDialog();
                // The user and phone are saved before the common request parameters are refreshed,
                // and toMainActivity later reads the user back from UserPreferences.
                UserPreferences.setUserInfo(user);
                UserPreferences.setUserPhone(user.getAccountNo());
                //刷新请求参数
                UserLibManager.updateRequestCommonParams();

                // With no students this screen stays on the back stack under card binding, because
                // finish is not called here.
                if (user.getStudents() == null || user.getStudents().size() == 0) {
                    //没有学生，则进入到卡绑定
                    Intent intent = new Intent(mContext, CardBindWhenRegistActivity.class);
                    startActivity(intent);
                } else {
                    //保存头像
                    UserPreferences.setUserHeadPortrait(user.getAccountNo(), user.getImageUrl());
                    //如果有学生
                    List<StudentModel> students = user.getStudents();
                    if (students == null || students.size() == 0) {
                        //没有学生，进入卡绑定
                        Intent intent = new Intent(mContext, CardBindWhenRegistActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // Exactly one student becomes the current student before the storage
                    // permission check.
                    if (students.size() == 1) {
                        //如果是一个，进入主页
                        UserPreferences.setCurrentStudent(students.get(0));
                        //判断存储权限
                        if (checkPermissionAllGranted(mContext, requestPermissions)) {
                            toMainActivity();
                        } else {
                            // The flow continues in onRequestPermissionsResult, which opens the
                            // main page.
                            ActivityCompat.requestPermissions(RegistActivity.this, requestPermissions, REQUEST_CODE_PERMISSION);
                        }
                    } else {
                        //多个孩子,去选择
                        Intent intent = new Intent(mContext, ChoiceStudentActivity.class);
                        // With two or more students the choice screen takes over, and this screen
                        // is closed.
                        startActivity(intent);
                        finish();
                    }

                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMessage);
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false. The
     * phone must be non-empty and pass validateMobileNO, the code must be exactly four characters,
     * and the password must be non-empty and pass validatePassword.
     */
    private boolean validateParams(String phoneNum,String authCode,String pwd){
        if (TextUtils.isEmpty(phoneNum)) {
            mToast.showMessage(R.string.shoujikong);
            return false;
        }

        if (!ValidateUtil.validateMobileNO(phoneNum)) {
            mToast.showMessage(R.string.shoujigeshicuowu);
            return false;
        }

        if (TextUtils.isEmpty(authCode)) {
            mToast.showMessage(R.string.empty_auth_code);
            return false;
        }

        if (authCode.length() != 4) {
            mToast.showMessage(R.string.error_auth_code);
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            mToast.showMessage(R.string.mimakong);
            return false;
        }

        if (!ValidateUtil.validatePassword(pwd)) {
            mToast.showMessage(R.string.mimanumber);
            return false;
        }
        return true;
    }

    private void toMainActivity() {
        // Depends on regist having saved the user, because the tags, the decrypted password and
        // the user id all come from UserPreferences.getUserInfo().
        JpushHelper.setJpushTagsAndAlias(UserPreferences.getUserInfo());
        //登录环信
        String loginPwd = AESUtils.decrypt(UserPreferences.getUserInfo().getHxPassword());
        loginHx(UserPreferences.getUserInfo().getUserId(), loginPwd);

        // The main page class comes from the framework listener, and from_login=true marks the
        // arrival for that page.
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
        intent.putExtra("from_login", true);
        startActivity(intent);
        finish();
    }

    private void loginHx(String userId, String imPassWord) {
        // Both callbacks are empty, so navigation to the main page does not wait for this login
        // and its outcome is not reported.
        UserLibManager.getLibListener().onImLogin(this, userId, imPassWord, new ApiBase.ResponseMoldel<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }


    /**
     * Returns true below API 23, where permissions are granted at install. Otherwise it returns
     * false at the first permission not granted, and true when all are granted or the array is
     * empty.
     */
    public static boolean checkPermissionAllGranted(Context context,String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 系统版本低于23，无需动态申请权限
            return true;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Goes to the main page whatever the grant results or request code are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        toMainActivity();
    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed so the handler does not change views after the
        // activity is destroyed.
        super.onDestroy();
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
