/*
 * Runs the login screen, which offers password login and SMS-code login as two panels switched by
 * a radio group. Password login goes from handleLoginEvent through local checks and
 * ApiUser.checkLogin, with a captcha step on error 1201, to login(phone, password). Code login
 * first requests a code through a captcha and sendAuthCode, which starts a countdown held in the
 * Handler and count field, then calls login(). Both successful logins store the user in
 * UserPreferences, keep the returned students, make sure the runtime permissions are granted, and
 * let handleActionByStudents pick the next screen.
 */
package com.lorbera.user.ui.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TTAdManagerHolder;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.framework.utils.encrypt.AES256Encryption;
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

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivityLoginRelated {
    /**
     * Both panels stay in the layout the whole time and only their visibility changes, so the
     * password-mode views (et_phone, et_pwd, cb_protocol, tv_login) and the code-mode views
     * (et_code_phone, et_login_auth_code, cb_code_protocol, tv_code_login) each keep their own
     * input and agreement state when the user switches modes.
     */
    private EditText et_phone;
    private EditText et_pwd;
    private EditText et_login_auth_code;
    private TextView tv_login_phone_hint;
    private TextView tv_pwd_hint;
    private ImageView iv_login_phone_clear;
    private ImageView iv_pwd_clear;
    private CheckBox cb_pwd_status;
    private CheckBox cb_protocol;
    private TextView tv_protocol;
    private TextView tv_private;
    private TextView tv_login;
    private RadioButton rb_password;
    private RadioButton rb_code;
    private LinearLayout ll_password_login;
    private LinearLayout ll_code_login;
    private TextView tv_to_regist;
    private EditText et_code_phone;
    private ImageView iv_code_phone_clear;
    private TextView tv_code_phone_hint;
    private TextView tv_code_pwd_hint;
    private CheckBox cb_code_protocol;
    private TextView tv_code_protocol;
    private TextView tv_code_private;
    private TextView tv_code_login;
    private TextView tv_code_to_regist;
    /**
     * Package-private because the countdown Handler also writes to it: it is disabled once a code
     * is sent and clickable again when the countdown ends.
     */
    TextView tv_send_code;
    /**
     * Filled by whichever login succeeds, from UserModel.getStudents(). It is read later by
     * handleActionByStudents, possibly only after the permission dialog returns, so it must
     * outlive the login callback.
     */
    List<StudentModel> students;

    /**
     * The same value goes to ActivityCompat.requestPermissions and, as a literal 100, to the
     * forgot-password startActivityForResult call. The result handlers below never compare request
     * codes.
     */
    public int REQUEST_CODE_PERMISSION = 100;

    /**
     * One list is used both to check and to request, so the check and the request always cover the
     * same permissions.
     */
    private String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Seconds left before another code may be sent. It is reset to 60 only when the countdown
     * reaches zero, so a restart always begins from a full count.
     */
    private int count = 60;
    private final static int VERIFICATION_CODE = 1;
    /**
     * Each VERIFICATION_CODE message takes one second off count, updates the send button and posts
     * itself again one second later until count reaches zero. The chain starts when sendAuthCode
     * succeeds and stops in onDestroy.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFICATION_CODE) {
                count--;
                // Example: the first message, sent with no delay, turns 60 into 59 and shows
                // "59s后可重发". The 60th message, about 59 seconds later, turns 1 into 0, shows
                // "重新发送" and restores the click, leaving count at 60 for the next send.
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
     * 登录入口
     */
    public static void actionStart(Context context) {
        // Adds no flags or extras, so the caller's task simply gets a new login screen on top of
        // it.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }

    /**
     * The screen reads nothing from its launching intent.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {//沉浸式状态栏
        // On API 23 and later, the top area is made taller by the status-bar height plus 128dp and
        // is padded down by the same status-bar height. Its content then starts below the status
        // bar while the background shows behind it.
        StatusBarUtil.setLightMode(this);
        RelativeLayout rlRoot = (RelativeLayout) $(R.id.rl_login_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(mContext);
            ViewGroup.LayoutParams layoutParams = rlRoot.getLayoutParams();
            layoutParams.height = statusHeight + DensityUtil.dip2px(mContext, 128);
            rlRoot.setLayoutParams(layoutParams);
            rlRoot.setPadding(0, statusHeight, 0, 0);
        }
        // initViews must run first because bindViews and initEvent use the fields it fills.
        initViews();
        bindViews();
        initEvent();

        try {
            // Tells the IM listener to log out each time this screen opens, so no earlier IM
            // session is left active. The result is ignored, and any exception is only printed so
            // the screen still opens.
            UserLibManager.getLibListener().onImLogOut(new ApiBase.ResponseMoldel<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only a build that is not using the online server shows a toast naming its server type,
        // with fixed text for "dev" and "test" and the raw type string for anything else.
        if (!FrameworkLibManager.getLibListener().useOnlineServer()) {
            String  serverType=FrameworkLibManager.getLibListener().getServerType();
            if (serverType.equals("dev")){
                mToast.showMessage("当前为开发版本");
            }else if (serverType.equals("test")){
                mToast.showMessage("当前为测试版本");
            }else {
                mToast.showMessage("当前为"+serverType+"版本");
            }
        }
    }

    private void initViews() {
        et_phone = $(R.id.et_login_phone);
        et_pwd = $(R.id.et_login_pwd);
        // Starts masked, which matches cb_pwd_status being unchecked; the checkbox listener below
        // switches between this type and the visible-password type.
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD//密码
        );
        tv_login_phone_hint = $(R.id.tv_login_phone_hint);
        tv_pwd_hint = $(R.id.tv_login_pwd_hint);
        iv_login_phone_clear = $(R.id.iv_login_phone_clear);
        iv_pwd_clear = $(R.id.iv_login_pwd_clear);
        cb_pwd_status = $(R.id.cb_login_pwd_status);
        cb_protocol = $(R.id.cb_protocol);
        tv_protocol = $(R.id.tv_protocol);
        tv_private = $(R.id.tv_private);
        tv_login = $(R.id.tv_login);
        rb_password = $(R.id.rb_password);
        rb_code = $(R.id.rb_code);
        ll_password_login = $(R.id.ll_password_login);
        ll_code_login = $(R.id.ll_code_login);
        tv_to_regist = $(R.id.tv_to_regist);
        tv_send_code = $(R.id.tv_send_code);
        et_code_phone = $(R.id.et_code_phone);
        et_login_auth_code = $(R.id.et_login_auth_code);
        iv_code_phone_clear = $(R.id.iv_code_phone_clear);
        tv_code_phone_hint = $(R.id.tv_code_phone_hint);
        tv_code_pwd_hint = $(R.id.tv_code_pwd_hint);
        cb_code_protocol = $(R.id.cb_code_protocol);
        tv_code_protocol = $(R.id.tv_code_protocol);
        tv_code_private = $(R.id.tv_code_private);
        tv_code_login = $(R.id.tv_code_login);
        tv_code_to_regist = $(R.id.tv_code_to_regist);
    }

    private void bindViews() {
        // This runs before initEvent adds the text watchers, so setText here fires no watcher, and
        // the hint and clear icons have to be shown by hand for the prefilled number.
        String phone = UserPreferences.getUserPhone();
        if (!TextUtils.isEmpty(phone)) {//自动填充号码
            et_phone.setText(phone);
            et_code_phone.setText(phone);
            iv_code_phone_clear.setVisibility(View.VISIBLE);
            tv_code_phone_hint.setVisibility(View.VISIBLE);
            iv_login_phone_clear.setVisibility(View.VISIBLE);
            tv_login_phone_hint.setVisibility(View.VISIBLE);
        }
        // Colours characters 3 and 4 of the register prompt red (end index 5 is exclusive); for
        // example, in a seven-character text only the fourth and fifth characters change. The text
        // must be at least five characters long or setSpan fails. The same spannable is reused for
        // the code panel's prompt, so both show the text of tv_to_regist.
        SpannableString spannableString = new SpannableString(tv_to_regist.getText().toString());
        ForegroundColorSpan texts = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        spannableString.setSpan(texts, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_to_regist.setText(spannableString);
        tv_code_to_regist.setText(spannableString);
    }

    private void initEvent() {
        // Every button sent to the shared onClick listener is told apart there by view id, so a
        // new button needs a matching branch in it.
        $(R.id.tv_login).setOnClickListener(onClick);
        $(R.id.tv_forget_pwd).setOnClickListener(onClick);
        iv_login_phone_clear.setOnClickListener(onClick);
        iv_pwd_clear.setOnClickListener(onClick);
        $(R.id.tv_to_regist).setOnClickListener(onClick);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {//输入监听
                // Recomputes whether the password login button is enabled and shows the floating
                // hint and clear icon only while the field has text. The password watcher below
                // does the same for its own views.
                isCanClick();
                if (s.length() == 0) {
                    tv_login_phone_hint.setVisibility(View.INVISIBLE);
                    iv_login_phone_clear.setVisibility(View.GONE);
                } else {
                    tv_login_phone_hint.setVisibility(View.VISIBLE);
                    iv_login_phone_clear.setVisibility(View.VISIBLE);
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
        // Switches the field between visible and masked text; only the input type changes, not the
        // text itself.
        cb_pwd_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//可视密码
                } else {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密码
                }
            }
        });
        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跳转协议
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                startActivity(intent);
            }
        });

        tv_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
                startActivity(intent);
            }
        });

        // Changing the agreement checkbox also re-evaluates the login button, since the agreement
        // is one of its three conditions.
        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCanClick();
            }
        });


        // Shows the chosen panel and marks the selected tab with 24sp bold text, setting the other
        // tab to 18sp normal. Any id other than rb_password counts as code mode.
        RadioGroup rg_islogin_switch = $(R.id.rg_islogin_switch);
        rg_islogin_switch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_password) {
                    ll_password_login.setVisibility(View.VISIBLE);
                    ll_code_login.setVisibility(View.GONE);
                    rb_password.setTextSize(24);
                    rb_password.setTypeface(Typeface.DEFAULT_BOLD);
                    rb_code.setTextSize(18);
                    rb_code.setTypeface(Typeface.DEFAULT);
                } else {
                    ll_password_login.setVisibility(View.GONE);
                    ll_code_login.setVisibility(View.VISIBLE);
                    rb_password.setTextSize(18);
                    rb_password.setTypeface(Typeface.DEFAULT);
                    rb_code.setTextSize(24);
                    rb_code.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });


        $(R.id.tv_code_login).setOnClickListener(onClick);
        $(R.id.tv_code_to_regist).setOnClickListener(onClick);
        iv_code_phone_clear.setOnClickListener(onClick);

        //发送验证码
        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed and checked for emptiness and mobile format before any
                // captcha is shown, so an invalid number never reaches the server.
                final String phoneNum = et_code_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    mToast.showMessage(R.string.shoujikong);
                    return;
                }
                if (!ValidateUtil.validateMobileNO(phoneNum)) {
                    mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
                    return;
                }
                // A code is requested only after CaptchaHelper reports success; a captcha failure
                // does nothing.
                new CaptchaHelper(mContext, mDialog, new Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        sendAuthCode(phoneNum);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                }).captcha();
            }
        });

        et_code_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code-mode counterpart of the password watchers: it re-evaluates the code login
                // button through isCodeCanClick.
                isCodeCanClick();
                if (s.length() > 0) {
                    iv_code_phone_clear.setVisibility(View.VISIBLE);
                    tv_code_phone_hint.setVisibility(View.VISIBLE);
                } else {
                    iv_code_phone_clear.setVisibility(View.GONE);
                    tv_code_phone_hint.setVisibility(View.INVISIBLE);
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
                isCodeCanClick();
                if (s.length() > 0) {
                    tv_code_pwd_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_code_pwd_hint.setVisibility(View.INVISIBLE);
                }
            }
        });
        tv_code_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                startActivity(intent);
            }
        });

        tv_code_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
                startActivity(intent);
            }
        });
        cb_code_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCodeCanClick();
            }
        });
    }

    private void isCodeCanClick() {
        // Code login is enabled only when the phone and code fields both hold text and the
        // code-mode agreement is checked. Format checks are left to login().
        if (et_code_phone.getText().toString().isEmpty() || et_login_auth_code.getText().toString().isEmpty() || !cb_code_protocol.isChecked()) {
            tv_code_login.setEnabled(false);
        } else {
            tv_code_login.setEnabled(true);
        }
    }

    private void isCanClick() {
        // Same rule for password mode: both fields must be non-empty and cb_protocol must be
        // checked. The stricter checks are done by paramVerificationFailed at click time.
        if (et_phone.getText().toString().isEmpty() || et_pwd.getText().toString().isEmpty() || !cb_protocol.isChecked()) {
            tv_login.setEnabled(false);
        } else {
            tv_login.setEnabled(true);
        }
    }

    private void sendAuthCode(String phoneNum) {
        mDialog.showLoadingDialog();
        // Sends the number with type 3. The loading dialog opened just before is closed in both
        // callbacks.
        ApiUser.sendAuthCode(mContext, phoneNum, 3, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {//发送验证码成功
                mDialog.closeDialog();
                mToast.showMessage("发送成功");
                // Disables the button and starts the countdown chain at once; the Handler restores
                // the click when the count runs out. The send time is also saved in
                // UserPreferences.
                tv_send_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);
                // 获取验证码按钮时间间隔
                UserPreferences.setAuthCodeSendTimeAboutLogin(System.currentTimeMillis());

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });

    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Single click dispatcher for the buttons registered in initEvent; ids with no branch
            // are ignored.
            int id = v.getId();
            if (id == R.id.tv_login) {
                handleLoginEvent();
            } else if (id == R.id.tv_forget_pwd) {//忘记密码跳转设置密码页面
                // SetPwdActivity may return a phone number, which onActivityResult copies into the
                // password-mode phone field.
                startActivityForResult(new Intent(LoginActivity.this, SetPwdActivity.class), 100);
            } else if (id == R.id.iv_login_phone_clear) {
                et_phone.setText("");
                iv_login_phone_clear.setVisibility(View.GONE);
            } else if (id == R.id.iv_login_pwd_clear) {
                et_pwd.setText("");
                iv_pwd_clear.setVisibility(View.GONE);
            } else if (id == R.id.tv_to_regist) {//先跳转到注册界面
                startActivity(new Intent(mContext, RegistActivity.class));
            } else if (id == R.id.tv_code_login) {
                login();
            } else if (id == R.id.iv_code_phone_clear) {
                et_code_phone.setText("");
                iv_code_phone_clear.setVisibility(View.GONE);
            } else if (id == R.id.tv_code_to_regist) {
                startActivity(new Intent(mContext, RegistActivity.class));
            }
        }
    };

    public void login() {
        String phoneNum = et_code_phone.getText().toString();
        String authCode = et_login_auth_code.getText().toString();
        // Only the first failing check sets toastId; for example, an empty phone with an empty
        // code reports shoujikong only. Codes must be exactly four characters long.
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
        // The agreement check comes before the toast for a failed field check, so an unchecked
        // agreement always shows the agreement message, even when a field check has also failed.
        if (!cb_code_protocol.isChecked()) {
            mToast.showMessage("请阅读并同意《用户服务协议》和《隐私政策》");
            return;
        }
        if (toastId != 0) {
            mToast.showMessage(getContext().getString(toastId), Toast.LENGTH_SHORT);
            return;
        }

        mDialog.showLoadingDialog();
        // Code login sends type 2 with a null password and the entered code. The success path
        // matches the password login except for the TTAdManagerHolder call.
        ApiUser.login(mContext, phoneNum, 2, null, authCode, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel data) {
                mDialog.closeDialog();
                UserPreferences.setUserInfo(data);
                UserPreferences.setUserPhone(data.getAccountNo());
                UserPreferences.setUserHeadPortrait(data.getAccountNo(), data.getImageUrl());
                UserLibManager.updateRequestCommonParams();
                students = data.getStudents();
                // If permissions are missing, routing waits for onRequestPermissionsResult, which
                // then calls handleActionByStudents with the stored students.
                if (checkPermissionAllGranted(mContext, requestPermissions)) {
                    handleActionByStudents();
                } else {
                    ActivityCompat.requestPermissions(LoginActivity.this, requestPermissions, REQUEST_CODE_PERMISSION);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }


    private void handleLoginEvent() {
        // Fields are read without trimming and marked final because the checkLogin and captcha
        // callbacks below use them.
        final String phoneNum = et_phone.getText().toString();
        final String password = et_pwd.getText().toString();


        if (paramVerificationFailed(phoneNum, password)) {
            return;
        }

        mDialog.showLoadingDialog();
        // The server check decides whether a captcha is needed before the real login; on success
        // it goes straight to login(phone, password).
        ApiUser.checkLogin(mContext, phoneNum, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                login(phoneNum, password);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Error 1201 leads to a captcha, and a passed captcha continues to the same login.
                // The loading dialog is given to CaptchaHelper instead of being closed here. Any
                // other error closes the dialog and shows the server message.
                if (errorCode == 1201) {
                    new CaptchaHelper(mContext, mDialog, new Callback() {
                        @Override
                        public void onSuccess(Object obj) {
                            login(phoneNum, password);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {

                        }
                    }).captcha();
                } else {
                    mDialog.closeDialog();
                    mDialog.showMsgDialog(null, msg);
                }
            }
        });
    }

    public void login(String phoneNum, String password) {
        mDialog.showLoadingDialog();
        // The password is sent encrypted by AES256Encryption.appEncrypt, with type 1 and a null
        // code.
        String pwd = AES256Encryption.appEncrypt(password);
        ApiUser.login(mContext, phoneNum, 1, pwd, null, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(final UserModel data) {
                mDialog.closeDialog();
                UserPreferences.setUserInfo(data);
                UserPreferences.setUserPhone(data.getAccountNo());
                UserPreferences.setUserHeadPortrait(data.getAccountNo(), data.getImageUrl());
                UserLibManager.updateRequestCommonParams();
                students = data.getStudents();
                // Only password login calls requestPermissionIfNecessary; the code-login path does
                // not.
                TTAdManagerHolder.get().requestPermissionIfNecessary(LoginActivity.this);
                if (checkPermissionAllGranted(mContext, requestPermissions)) {
                    handleActionByStudents();
                } else {
                    ActivityCompat.requestPermissions(LoginActivity.this, requestPermissions, REQUEST_CODE_PERMISSION);

                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private boolean paramVerificationFailed(final String phoneNum, final String password) {
        int toastId = 0;
        // Checks run in a fixed order: empty phone, empty password, password format, then phone
        // format. The first failure decides the message; for example, a valid phone with a bad
        // password reports pwd_less_than_six. Returns true when login must not go on.
        if (ValidateUtil.isEmpty(phoneNum)) {
            toastId = R.string.shoujikong;
        } else if (ValidateUtil.isEmpty(password)) {
            toastId = R.string.mimakong;
        } else if (!ValidateUtil.validatePasswordInLogin(password)) {
            toastId = R.string.pwd_less_than_six;
        } else if (!ValidateUtil.validateMobileNO(phoneNum)) {
            toastId = R.string.shoujigeshicuowu;
        }

        if (toastId != 0) {
            mToast.showMessage(getContext().getString(toastId), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    private void handleActionByStudents() {
        // Routes by student count: none (or null) opens CardBindWhenRegistActivity, exactly one
        // goes to the main page, and more than one opens ChoiceStudentActivity. Only the
        // single-student route finishes this activity.
        if (students == null || students.size() == 0) {
            startActivity(new Intent(mContext, CardBindWhenRegistActivity.class));
        } else {
            if (students.size() == 1) {
                toMainActivity();
            } else {
                startActivity(new Intent(mContext, ChoiceStudentActivity.class));
            }
        }
    }

    private void toMainActivity() {
        // 设置缺省学生
        UserPreferences.setCurrentStudent(students.get(0));
        JpushHelper.setJpushTagsAndAlias(UserPreferences.getUserInfo());

        // The stored IM password is decrypted with AESUtils before the IM login, which runs
        // alongside the switch to the main page because its result is ignored.
        String hxPassword = AESUtils.decrypt(UserPreferences.getUserInfo().getHxPassword());
        loginHx(UserPreferences.getUserInfo().getUserId(), hxPassword);

        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
        // The main page class comes from the framework listener, and the extra tells it that it
        // was opened from login. finish removes this screen from the back stack.
        intent.putExtra("from_login", true);
        startActivity(intent);
        finish();
    }

    private void loginHx(final String accountId, final String password) {
        // Both callbacks are empty, so an IM login failure never reaches the user or stops the
        // main page from opening.
        UserLibManager.getLibListener()
                .onImLogin(this, accountId, password, new ApiBase.ResponseMoldel<Boolean>() {
                    @Override
                    public void onSuccess(Boolean obj) {
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any RESULT_OK result that carries a non-empty phoneNum
        // fills the password-mode phone field. That setText fires its watcher, which updates the
        // hint, the clear icon and the login button.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String phoneNum = data.getStringExtra("phoneNum");
                if (!TextUtils.isEmpty(phoneNum)) {
                    et_phone.setText(phoneNum);
                }
            }
        }
    }

    public static boolean checkPermissionAllGranted(@NonNull Context context, @NonNull String[] permissions) {
        // Below API 23, permissions are granted at install time, so this returns true. From API 23
        // on, it returns false at the first missing permission, and an empty array gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下不需要动态申请权限
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues routing whatever the user granted or denied and whatever the request code, so
        // login never stops at the permission dialog.
        handleActionByStudents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending countdown messages stops the Handler from posting again or updating
        // tv_send_code after the activity is destroyed.
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
